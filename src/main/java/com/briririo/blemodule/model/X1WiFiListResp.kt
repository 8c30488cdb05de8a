package com.briririo.blemodule.model

import android.os.Parcel
import android.os.Parcelable

class X1WiFiListResp : BaseModel, Parcelable {
    //SSID
    var sSid:String? = null
    //网络类型 099.端器当前连接的网络类型(1:STATION 2:SOFT AP 3:SOFT AP+STATION) 回复读取0x00, 其它(FF)值表示仅支持WIFI
    var mode:Int = -1
    //加密方式:0 无认证	1 WEP OPEN	2 WEP SHARED	3 WPA PSK TKIP	4 WPA PSK CCMP	5 WPA2 PSK TKIP	6 WPA2 PSK CCMP
    var encType:Int = -1
    //WIFI信号强度
    var signal:Int = -1
    //此AP是否为端器已连接的AP. 0: 未连接 1: 连接的AP FF: 不支持STATION功能
    var connectStatus:Int = -1


    constructor(sSid: String? = null, mode: Int = -1, encType: Int = -1, signal: Int = -1, connectStatus: Int = -1) {
        this.sSid = sSid
        this.mode = mode
        this.encType = encType
        this.signal = signal
        this.connectStatus = connectStatus
    }

    override fun toString(): String {
        return "X1WiFiListResp(sSid=$sSid, mode=$mode, encType=$encType, signal=$signal, connectStatus=$connectStatus)"
    }


    override fun describeContents(): Int {
        return 0
    }

    /**
     * Write order must match the read order in the Parcel constructor: sSid, mode, encType,
     * signal, connectStatus.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(this.sSid)
        dest.writeInt(this.mode)
        dest.writeInt(this.encType)
        dest.writeInt(this.signal)
        dest.writeInt(this.connectStatus)
    }

    /**
     * Reads in exactly the order writeToParcel writes. Reordering either side silently swaps the
     * int fields. readString may give null, which sSid accepts.
     */
    constructor(source: Parcel) : this(source.readString(), source.readInt(), source.readInt(), source.readInt(), source.readInt())

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<X1WiFiListResp> = object : Parcelable.Creator<X1WiFiListResp> {
            override fun createFromParcel(source: Parcel): X1WiFiListResp = X1WiFiListResp(source)
            override fun newArray(size: Int): Array<X1WiFiListResp?> = arrayOfNulls(size)
        }
    }
}
