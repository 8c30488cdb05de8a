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

data class EventMonth(
    @SerializedName("events")
    val events: MutableList<AirconStateEvent>
)
