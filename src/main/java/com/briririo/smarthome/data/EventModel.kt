/*
 * Holds one event record as a mutable data class that implements Serializable, covering device and
 * gateway identifiers, date and time strings, alarm type, media paths, local and cloud read,
 * favorite and status flags, tags and playback state.
 */
package com.briririo.smarthome.data

import com.briririo.smarthome.data.workmode.EventTagBean

import java.io.Serializable

/**
 * Most numeric flags default to -1 rather than null. The exceptions are expectTime, which is
 * non-null and starts at 0, and playStatus and cloudChannelType, which start as null. Equality,
 * hashCode and copy cover every constructor field, including the tags list.
 */
data class EventModel(
    var deviceName: String? = null,
    var dt: String? = null,
    var tm: String? = null,
    var alarmType: String? = null,
    var alarmTypeCode: String? = null,
    var originalType: String? = null,//原始事件类型
    var filePath: String? = null,
    var smallPath: String? = null,
    var occurTime: Int? = -1,
    var expectTime: Int = 0, //预估事件
    var offset: Int? = -1,
    var devicePid: String? = null,
    var pid: String? = null,
    var endpointPid: String? = null,
    var gatewayPid: String? = null,
    var readType: Int? = -1,
    var localReadType: Int? = -1,
    var cloudReadType: Int? = -1,
    var durtTime: Int? = -1,
    var cloudFavorite: Int? = -1,
    var localFavorite: Int? = -1,
    var resultType:String?=null,
    var faceName:String?=null,
    var eventSnapUrl:String?=null,
    var cloudDays:Int?=-1,
    var cloudHours:Int?=-1,
    var localStatus:Int?=-1,
    var cloudStatus:Int?=-1,
    var familyId:String?=null,
    var streamUriFlag:Int?=-1,
    var videoPlayUrl:String?=null,
    var tags:List<EventTagBean>?=null,
    /**
     * 视频流流名
     */
    var fullStreamName:String?=null,

    //播放方式
    var playWay: String? = null,
    //本地视频状态
    var playLocalStatus: String? = null,
    //云端视频状态
    var playCloudStatus: String? = null,

    //点击事件的播放状态
    var playStatus:Byte?=null,

    var cloudChannelType:Int?=null


):Serializable{

}
