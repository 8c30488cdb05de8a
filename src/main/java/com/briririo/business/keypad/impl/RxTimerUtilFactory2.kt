/*
 * Invoking it as a function returns a fresh RxTimerUtil each time.
 */
package com.briririo.business.keypad.impl

import com.briririo.smarthome.common.RxTimerUtil
import kotlin.jvm.internal.Lambda

object RxTimerUtilFactory2 : Lambda<RxTimerUtil>(0), () -> RxTimerUtil {
    override fun invoke(): RxTimerUtil = RxTimerUtil()
}
