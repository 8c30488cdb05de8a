/*
 * Gson-mapped record of one aircon's power and mode that implements Event.
 */
package com.renrilin.advantage.eventlogger.model

import com.google.gson.annotations.SerializedName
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
    @SerializedName("aircon")
    var aircon: String,

    @SerializedName("power")
    var power: OnOffState,

    @SerializedName("mode")
    var mode: AirconMode
) : Event {
    /**
     * Declared in the body, not the constructor, so data-class equals, hashCode, copy and toString
     * ignore the timestamp.
     */
    @SerializedName("timeStampEpochSeconds")
    var timeStampEpochSeconds: Long = 0
}
