package com.renrilin.advantage.eventlogger.model

import b7.c_2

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
    @c_2("events")
    val events: List<AirconStateEvent>
)
