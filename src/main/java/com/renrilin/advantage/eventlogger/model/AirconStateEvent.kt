package com.renrilin.advantage.eventlogger.model

import b7.c_2
import com.renrilin.advantage.libraryairconlightjson.AirconMode
import com.renrilin.advantage.libraryairconlightjson.OnOffState

// sample airconstate event JSON
//
//  {
//    "events":[
//    {
//        "aircon":"CTRL-DA",
//        "mode":"HEAT",
//        "power":"ON"
//    },
//    ]
//  }

data class AirconStateEvent(
    @c_2("aircon")
    var aircon: String,

    @c_2("power")
    var power: OnOffState,

    @c_2("mode")
    var mode: AirconMode
) : Event {
    /**
     * Declared in the body, so equals, hashCode, copy and toString ignore it.
     */
    @c_2("timeStampEpochSeconds")
    var timeStampEpochSeconds: Long = 0
}
