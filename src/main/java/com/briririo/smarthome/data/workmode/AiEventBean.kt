/*
 * Describes one AI-recognised person from an external unit; every field is nullable and defaults
 * to null.
 */
package com.briririo.smarthome.data.workmode

import java.io.Serializable

data class AiEventBean(
    var subDeviceId: String? = null,//外部单元编码
    var subDeviceCode: String? = null,//外部单元通道号
    var personName: String? = null,//人员名称
    var personType: String? = null,//人员类型
    var precision: Float? = null//精准度
) : Serializable
