/*
 * Transfers a batch of log entries through a Parcel: per is written as an Int first, then the
 * nullable entry list via writeTypedList, and the Parcel constructor reads them back in that
 * order. Each LogModel entry writes an Int, a nullable string, an Int and a nullable Long, and its
 * own constructor mirrors that sequence.
 */
package com.briririo.blemodule.model

import android.os.Parcel
import android.os.Parcelable

import java.util.ArrayList

import kotlin.jvm.JvmField

/**
 * 获取锁端Log response
 */
class AegisGetLogResp(
    var per: Int = 0,
    var slLogModels: ArrayList<LogModel>? = null
) : BaseModel(), Parcelable {
    class LogModel(
        var actType: Int = 0,
        var tinyuid: String? = null,
        var fid: Int = 0,
        var timestamp: Long? = null,
    ) : Parcelable {
        /**
         * timestamp uses readValue rather than readLong so that null survives: writeValue tags
         * each value with its type, and a null tag reads back as null, cast here to Long?.
         */
        constructor(source: Parcel) : this(
            source.readInt(),
            source.readString(),
            source.readInt(),
            source.readValue(Long::class.java.classLoader) as Long?
        )

        override fun describeContents() = 0

        override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
            writeInt(actType)
            writeString(tinyuid)
            writeInt(fid)
            // Must stay paired with readValue in the constructor; a plain writeLong could not
            // express a null timestamp and would shift the stream if mixed with readValue.
            writeValue(timestamp)
        }

        override fun toString() = "LogModel(actType=$actType, tinyuid=$tinyuid, fid=$fid, timestamp=$timestamp)"

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<LogModel> = object : Parcelable.Creator<LogModel> {
                override fun createFromParcel(source: Parcel): LogModel = LogModel(source)
                override fun newArray(size: Int): Array<LogModel?> = arrayOfNulls(size)
            }
        }
    }

    /**
     * createTypedArrayList builds each element with LogModel.CREATOR and returns null when the
     * list was written as null.
     */
    constructor(source: Parcel) : this(
        source.readInt(),
        source.createTypedArrayList(LogModel.CREATOR)
    )

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeInt(per)
        writeTypedList(slLogModels)
    }

    override fun toString() = "AegisGetLogResp(per=$per, slLogModels=$slLogModels)"

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<AegisGetLogResp> = object : Parcelable.Creator<AegisGetLogResp> {
            override fun createFromParcel(source: Parcel): AegisGetLogResp = AegisGetLogResp(source)
            override fun newArray(size: Int): Array<AegisGetLogResp?> = arrayOfNulls(size)
        }
    }
}
