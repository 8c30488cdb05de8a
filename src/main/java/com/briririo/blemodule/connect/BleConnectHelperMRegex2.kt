package com.briririo.blemodule.connect

/**
 * 蓝牙运行时过滤对象
 */
object BleConnectHelperMRegex2 : (() -> Regex) {
    /**
     * Matches any name that contains "Briririo" anywhere; the match is case-sensitive.
     */
    override fun invoke(): Regex {
        return ".*Briririo.*".toRegex()
    }
}
