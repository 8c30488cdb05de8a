/*
 * Describes one logged command exchange in three forms: a row of the Room table log_info, a JSON
 * object with short Gson key names, and a Parcelable passed between Android components. The parcel
 * constructor must read fields in exactly the order writeToParcel writes them.
 */
package app.log.bean

import android.os.Parcel
import android.os.Parcelable
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey
import com.google.gson.annotations.SerializedName

/**
 * occurTime is both the primary key and a unique index, so no two rows may share an occurTime
 * value.
 */
@Entity(
    tableName = "log_info",
    indices = [Index(value = ["occurTime"], unique = true)]
)
/**
 * Defaults such as platform "2" and rssi -1 apply only when a caller omits those arguments; the
 * parcel constructor always passes explicit values, including null.
 */
data class LogFileBean(
    @ColumnInfo
    @SerializedName("rt")
    var resType: Int,
    @ColumnInfo
    @SerializedName("rc")
    var resCode: String?,
    @ColumnInfo
    @SerializedName("c")
    var cmd: String?,
    @ColumnInfo
    @SerializedName("t")
    var cmdTo: String?,
    @ColumnInfo
    @SerializedName("f")
    var cmdFrom: String?,
    @ColumnInfo
    @SerializedName("ct")
    var cmdType: String?,
    @PrimaryKey
    @SerializedName("ot")
    var occurTime: Long,
    @ColumnInfo
    @SerializedName("st")
    var spendTime: Long,
    @ColumnInfo
    @SerializedName("p")
    var platform: String? = "2",
    @ColumnInfo
    @SerializedName("pv")
    var platformVersion: String? = null,
    @ColumnInfo
    @SerializedName("n")
    var carrier: String? = null,
    @ColumnInfo
    @SerializedName("o")
    var operator: String? = null,
    @ColumnInfo
    @SerializedName("rs")
    var rssi: Int? = -1,
    @ColumnInfo
    @SerializedName("i")
    var identity: String? = null,
    @ColumnInfo
    @SerializedName("tv")
    var cmdToVersion: String? = null,
    @ColumnInfo
    @SerializedName("cp")
    var cmdPara: String? = null,
    @ColumnInfo
    @SerializedName("rm")
    var resMsg: String? = null,
    @ColumnInfo
    @SerializedName("v")
    var version: String? = null,
    @ColumnInfo
    @SerializedName("mt")
    var mobileModelType: String? = null,
    @ColumnInfo
    @SerializedName("r")
    var relationId: String? = null,
    ) : Parcelable {
    // Reads the twenty values by position in the order writeToParcel writes them, with occurTime
    // and spendTime as the only longs. Adding or reordering a field on one side but not the other
    // shifts every later value.
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readLong(),
        parcel.readLong(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readValue(Int::class.java.classLoader) as? Int,
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString()
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(resType)
        parcel.writeString(resCode)
        parcel.writeString(cmd)
        parcel.writeString(cmdTo)
        parcel.writeString(cmdFrom)
        parcel.writeString(cmdType)
        parcel.writeLong(occurTime)
        parcel.writeLong(spendTime)
        parcel.writeString(platform)
        parcel.writeString(platformVersion)
        parcel.writeString(carrier)
        parcel.writeString(operator)
        // rssi is nullable, so it goes through writeValue, which lets null survive the round trip;
        // the reading side casts the result back with as? Int.
        parcel.writeValue(rssi)
        parcel.writeString(identity)
        parcel.writeString(cmdToVersion)
        parcel.writeString(cmdPara)
        parcel.writeString(resMsg)
        parcel.writeString(version)
        parcel.writeString(mobileModelType)
        parcel.writeString(relationId)
    }

    // Zero means the parcel carries no file descriptors.
    override fun describeContents(): Int {
        return 0
    }

    // Naming the companion CREATOR exposes it as the static CREATOR field that Android looks up
    // when unparceling.
    companion object CREATOR : Parcelable.Creator<LogFileBean> {
        override fun createFromParcel(parcel: Parcel): LogFileBean {
            return LogFileBean(parcel)
        }

        /**
         * Every slot starts as null until the caller fills it.
         */
        override fun newArray(size: Int): Array<LogFileBean?> {
            return arrayOfNulls(size)
        }
    }
}
