package com.renrilin.advantage.eventlogger.model

import com.google.gson.annotations.SerializedName

// sample airconstate event JSON
//
//  {
//    "events":[
//    {
//         <- event1 ->
//    },
//    {
//         <- event2 ->
//    }]
//  }

data class EventMonthImport(
    @SerializedName("events")
    val events: MutableList<AirconStateEvent>? = null
) {
    // convert to an EventMonth, or null when there are no events
    fun toEventMonth(): EventMonth? {
        // A missing events list gives null; an empty list still gives an EventMonth.
        return events?.let({ EventMonth(it) })
    }
}
