package com.renrilin.advantage

import android.content.Context
import android.content.pm.PackageManager
import android.content.res.Resources
import app.connectivity.ConnectionState
import app.connectivity.InternetConnectivityMonitor
import org.koin.java.KoinJavaComponent
import timber.log.Timber

class HardwareDetector : ConnectionMonitor {

    private var hasAaConfigPackage: Boolean? = null
    private var hasServicePackage: Boolean? = null
    private var isDemoBuild: Boolean? = null

    private fun isPackageInstalled(context: Context, packageName: String): Boolean {
        return try {
            context.applicationContext.packageManager.getPackageInfo(packageName, 0) != null
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }
    }

    private fun detectDemoBuild(context: Context) {
        val packageName = context.applicationContext.packageName
        // This is a substring match, so any package name containing "demo" counts.
        isDemoBuild = packageName.contains("demo")
    }

    private fun detectAaConfigPackages(context: Context) {
        // A found service package takes precedence, so the config package is reported absent even
        // when one is installed.
        if (detectServicePackages(context)) {
            hasAaConfigPackage = false
            return
        }
        // The package names checked depend on AppUtils.isAnywair().
        if (!AppUtils.isAnywair()
            && (isPackageInstalled(context, "com.renrilin.advantage.aaconfig")
                    || isPackageInstalled(context, "com.renrilin.advantage.aaconfig2")
                    || isPackageInstalled(context, "com.renrilin.advantage.aawakeupscreen"))
        ) {
            hasAaConfigPackage = true
            Timber.d("Found aaconfig or aawakeupscreen - on our own hardware")
            return
        }
        if (AppUtils.isAnywair() && isPackageInstalled(context, "com.dair.fgwakeup")) {
            hasAaConfigPackage = true
            return
        }
        hasAaConfigPackage = false
    }

    private fun detectServicePackages(context: Context): Boolean {
        // The result is cached; only refresh clears it. Suppression in SharedPreferencesStore
        // makes an installed service package count as absent.
        if (hasServicePackage == null) {
            if (!AppUtils.isAnywair()
                && ((isPackageInstalled(context, "com.renrilin.advantage.aaservice")
                        || isPackageInstalled(context, "com.renrilin.advantage.aaservice2"))
                        && !SharedPreferencesStore.isDetectionSuppressed(context))
            ) {
                Timber.d("Found aaservice - on our own hardware")
                hasServicePackage = true
            } else if (AppUtils.isAnywair()
                && (isPackageInstalled(context, "com.dair.fgassist") && !SharedPreferencesStore.isDetectionSuppressed(
                    context
                ))
            ) {
                Timber.d("Found fjservice - on our own hardware")
                hasServicePackage = true
            } else {
                Timber.d("Failed to find aaservice - not on our own hardware")
                hasServicePackage = false
            }
        }
        return hasServicePackage!!
    }

    /**
     * Order matters: detectServicePackages fills the cache first, and detectAaConfigPackages
     * reuses it. Clearing the flags first forces a fresh check of installed packages and
     * suppression.
     */
    fun refresh(app: Context) {
        hasAaConfigPackage = null
        hasServicePackage = null
        isDemoBuild = null
        detectServicePackages(app)
        detectAaConfigPackages(app)
        detectDemoBuild(app)
    }

    override fun isDemoBuildDetected(): Boolean {
        // Before the first refresh every flag is null, so each query returns false and
        // isCustomerDevice returns true.
        return isDemoBuild == true
    }

    override fun isAaConfigInstalled(): Boolean {
        return hasAaConfigPackage == true
    }

    /** Running on the wall-mounted touch screen panel, where the aaService is installed. */
    fun isTsp(): Boolean = isAaServiceInstalled()

    /** A touch screen variant: the aaConfig app is installed instead of the aaService. */
    fun isTspVariant(): Boolean = isAaConfigInstalled()

    /** A tablet-sized screen (smallest width 600 dp or more); phones get the phone layouts. */
    fun isTablet(): Boolean = Resources.getSystem().configuration.smallestScreenWidthDp >= 600

    // What the callers ask of the wall-mounted screen under other names: it has the WiFi module
    // that talks to the system and keeps the sunset time.
    fun isWallMountedScreen(): Boolean = isTsp()
    fun hasWifiModule(): Boolean = isTsp()
    fun isSupported(): Boolean = isTsp()

    /** True until the first refresh has looked at the installed packages. */
    fun isUnavailable(): Boolean = hasServicePackage == null
    /** A screen under 10 inches (smallest width below 720 dp). */
    val isSmallerThan10Inch: Boolean
        get() = Resources.getSystem().configuration.smallestScreenWidthDp < 720

    fun isCustomerDevice(): Boolean {
        return !isAaServiceInstalled() && !isDemoBuildDetected()
    }

    // Online when the last internet probe succeeded.
    override fun isOnline() =
        KoinJavaComponent.get<InternetConnectivityMonitor>(InternetConnectivityMonitor::class.java).connectionStates.value == ConnectionState.Connected

    override fun isAaServiceInstalled(): Boolean {
        return hasServicePackage == true
    }
}
