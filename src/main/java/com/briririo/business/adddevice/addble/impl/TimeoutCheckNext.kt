package com.briririo.business.adddevice.addble.impl

import com.briririo.smarthome.common.RxTimerUtil

class TimeoutCheckNext(private val impl: AddBleBusinessImpl) : RxTimerUtil.IRxNext {
    /**
     * The counter is incremented before the comparison. With a maximum of N checks, ticks 1 to N
     * query and poll; tick N+1 cancels the timer and reports 13005 "time out".
     */
    override fun doNext(number: Long) {
        AddBleBusinessImpl.setSearchState(impl, AddBleBusinessImpl.getSearchState(impl) + 1)
        if (AddBleBusinessImpl.getSearchState(impl)  <= AddBleBusinessImpl.getMaxChecks(impl)) {
            AddBleBusinessImpl.queryDeviceInfoFor(impl)
            AddBleBusinessImpl.pollBindStatusFor(impl)
        } else {
            AddBleBusinessImpl.getTimerFor(impl).cancel()
            AddBleBusinessImpl.notifyBusinessResp(
                impl, 13005,
                "time out"
            )
        }
    }
}
