package com.renrilin.advantage.libraryairconlightjson

import com.renrilin.advantage.MyApp

/** Which product this build is, read from its package name. */
object DeviceUtils {
    private fun packageHas(name: String) = MyApp.getPackageName2().contains(name)

    @JvmStatic fun isMyAir5() = packageHas("myair5")
    @JvmStatic fun isMyAir4() = packageHas("myair4")
    @JvmStatic fun isEzone() = packageHas("ezone") || packageHas("anywair")
    @JvmStatic fun isZone10e() = packageHas("zone10")
    @JvmStatic fun isVams() = packageHas("vams")

    /** Only MyAir5 runs several aircons; the other products show one. */
    @JvmStatic fun isMultiAirconDevice() = isMyAir5()
}
