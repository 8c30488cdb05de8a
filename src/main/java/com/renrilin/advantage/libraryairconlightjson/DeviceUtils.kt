/*
 * Answers which product and form factor the app runs on. Product checks test whether the package
 * name contains a marker, so more than one can hold for one package, and isEzone accepts two
 * markers. Form-factor checks combine the HardwareDetector from Koin with the system UI mode type.
 */
package com.renrilin.advantage.libraryairconlightjson

import android.content.Context
import android.content.res.Configuration
import android.content.res.Resources
import com.renrilin.advantage.AppUtils
import com.renrilin.advantage.HardwareDetector
import com.renrilin.advantage.MyApp
import org.koin.java.KoinJavaComponent

/** Which product this build is, read from its package name. */
object DeviceUtils {
    private fun packageHas(name: String) = MyApp.getPackageName2().contains(name)

    @JvmStatic fun isMyAir5() = packageHas("myair5")
    @JvmStatic fun isMyAir4() = packageHas("myair4")
    @JvmStatic fun isEzone() = packageHas("ezone") || packageHas("anywair")
    @JvmStatic fun isZone10e() = packageHas("zone10")
    @JvmStatic fun isVams() = packageHas("vams")

    /**
     * Fetched from Koin on every access, not cached.
     */
    private val hardware get() = KoinJavaComponent.get<HardwareDetector>(HardwareDetector::class.java)
    /**
     * Read from Resources.getSystem(), so it reflects the system configuration rather than an
     * activity's. The mask keeps only the type bits of uiMode.
     */
    private val uiModeType get() = Resources.getSystem().configuration.uiMode and Configuration.UI_MODE_TYPE_MASK

    /** The wall-mounted touch screen panel, where the companion service runs. */
    @JvmStatic fun isTspDevice() = hardware.isTsp()
    @JvmStatic fun isWallMountedTouchScreen() = isTspDevice()
    @JvmStatic fun isTspTablet() = isTspDevice()

    @JvmStatic fun isTv() = uiModeType == Configuration.UI_MODE_TYPE_TELEVISION
    @JvmStatic fun isWatch() = uiModeType == Configuration.UI_MODE_TYPE_WATCH
    @JvmStatic fun isTablet() = hardware.isTablet() && !isTv() && !isWatch()
    /**
     * isTablet and isPhone never both hold, and on a TV or watch both are false.
     */
    @JvmStatic fun isPhone() = !hardware.isTablet() && !isTv() && !isWatch()

    /** Locked behind the white-glove PIN. */
    @JvmStatic fun isBlocked(@Suppress("UNUSED_PARAMETER") context: Context) = AppUtils.isWhiteGloveLockActive()

    /** Only MyAir5 runs several aircons; the other products show one. */
    @JvmStatic fun isMultiAirconDevice() = isMyAir5()
}
