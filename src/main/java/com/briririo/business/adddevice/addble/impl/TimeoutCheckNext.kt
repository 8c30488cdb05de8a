/*
 * Handles one timer tick: it raises impl.searchState by one and polls device info and bind status
 * while that count is at most maxChecks; once it is exceeded, it cancels impl.timer and reports
 * 13005 with "time out".
 */
package com.briririo.business.adddevice.addble.impl

import com.briririo.smarthome.common.RxTimerUtil

class TimeoutCheckNext(private val impl: AddBleBusinessImpl) : RxTimerUtil.IRxNext {
    override fun doNext(number: Long) {
        impl.searchState = impl.searchState + 1
        if (impl.searchState  <= impl.maxChecks) {
            impl.queryDeviceInfo()
            impl.pollBindStatus()
        } else {
            impl.timer.cancel()
            impl.notifyListeners(13005,
                "time out"
            )
        }
    }
}
