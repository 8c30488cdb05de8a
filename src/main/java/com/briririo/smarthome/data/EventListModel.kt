/*
 * Holds one page of EventModel results together with paging positions and totals. Every
 * constructor parameter is nullable and defaults to null, so the class can be built with no
 * arguments.
 */
package com.briririo.smarthome.data

import java.io.Serializable

data class EventListModel (var previous: Int? = null,
                           var next: Int? = null,
                           var first: Boolean? = null,
                           var last: Boolean? = null,
                           var current: Int? = null,
                           var pageCount: Int? = null,
                           var pageSize: Int? = null,
                           var total:Int?=null,
                           var sortDate: String? = null,
                           var data: List<EventModel>? = null): Serializable {

    /**
     * The output is labelled EventListBean rather than the class name. It lists the fields in a
     * different order from the constructor.
     */
    override fun toString(): String {
        return "EventListBean(current=$current, first=$first, last=$last, next=$next, pageCount=$pageCount, pageSize=$pageSize, previous=$previous, sortDate=$sortDate, total=$total, data=$data)"
    }
}
