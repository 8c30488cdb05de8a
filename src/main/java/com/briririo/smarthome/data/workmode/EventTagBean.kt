/*
 * Groups one event type's AI events with a snapshot; count is stored, not computed from data.
 */
package com.briririo.smarthome.data.workmode

import java.io.Serializable

data class EventTagBean(
    var tagType: Int? = null,//事件类型
    var tagTypeName: String? = null,//事件类型名称
    var snapshot: String? = null,//抓拍照片
    var count: Int? = null,//抓拍到AI事件数量
    var data: MutableList<AiEventBean>? = null
) : Serializable
