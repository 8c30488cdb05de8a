/*
 * Serializable holder of a bind flag and five nullable strings, defaulting to false and null,
 * whose toString prints every field.
 */
package com.briririo.smarthome.data

import java.io.Serializable

//绑定db设备属性实体类
class AegisBindDbModel(
    var isBind: Boolean = false,
    var lockPid: String? = null,
    var fbMac: String? = null,
    var dbPid: String? = null,
    var dbName: String? = null,
    var lockName: String? = null
) : Serializable {
    override fun toString(): String {
        return "AegisBindDbModel(isBind=$isBind, lockPid=$lockPid, fbMac=$fbMac, dbPid=$dbPid, dbName=$dbName, lockName=$lockName)"
    }
}
