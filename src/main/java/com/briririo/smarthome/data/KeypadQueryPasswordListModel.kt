package com.briririo.smarthome.data

import java.io.Serializable

//列表实体类
data class KeypadQueryPasswordListModel(
    var pid: String,
    var fbid: String,
    var nickname: String,
    var type: Int,//密码类型
    var dataType: Int,//计划类型
    var status: Int,//设置状态
    var validTime: Long,//失效时间
    var startTime: Long,//开始时间
    var endTime: Long,//结束时间
    var createTime: Long,//创建时间
    var fbPwd: String,//密码
    var mid: String
) : Serializable
