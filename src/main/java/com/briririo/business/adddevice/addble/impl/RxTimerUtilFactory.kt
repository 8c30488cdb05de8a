/*
 * Stateless function object; each invocation returns a new RxTimerUtil.
 */
package com.briririo.business.adddevice.addble.impl

import com.briririo.smarthome.common.RxTimerUtil

object RxTimerUtilFactory : () -> RxTimerUtil {
    override fun invoke(): RxTimerUtil {
        return RxTimerUtil()
    }
}
