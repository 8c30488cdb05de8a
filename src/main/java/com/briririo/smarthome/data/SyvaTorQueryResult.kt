/*
 * Carries one page of SyvaTorBean results with its paging fields; only data can be reassigned
 * after construction.
 */
package com.briririo.smarthome.data

import app.syvator.SyvaTorBean

data class SyvaTorQueryResult(
    val previous: Int,
    val next: Int,
    val first: Boolean,
    val last: Boolean,
    val current: Int,
    val pageSize: Int,
    val pageCount: Int,
    val total: Int,
    val sortDate: String,
    var data: List<SyvaTorBean>,
)
