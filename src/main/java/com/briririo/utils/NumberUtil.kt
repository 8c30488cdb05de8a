/*
 * Formats numbers with exactly two decimals through DecimalFormat(".00"). A zero integer part is
 * omitted, so 0.5 gives ".50".
 */
package com.briririo.utils

import java.text.DecimalFormat

/**
 * 数字相关的工具方法
 */


/**
 * 保留2位小数点
 */
fun decimalFormat(f: Float): String {
    return DecimalFormat(".00").format(f)
}


fun decimalFormat(i: Int): String {
    return DecimalFormat(".00").format(i)
}

fun decimalFormat(d: Double): String {
    return DecimalFormat(".00").format(d)
}
