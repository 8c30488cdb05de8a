/*
 * Holds a device's remotely reported status as a Serializable object. Most fields are nullable
 * strings that start as null, while lockStatus, doorStatus and battery are Ints with fixed
 * starting values. toString prints all sixteen properties in declaration order.
 */
package com.briririo.smarthome.data

import java.io.Serializable

class DeviceRemoteStausModel : Serializable {
    var humi /*湿度*/: String? = null
    var temp /*温度*/: String? = null
    var leave: String? = null
    var busyLeave: String? = null
    var noreplyLeave: String? = null
    /**
     * lockStatus and doorStatus start at 2 and battery starts at -1, and they keep these values
     * until something assigns them.
     */
    var lockStatus /*锁定状态*/ = 2
     var doorStatus /*门状态*/ = 2
    var battery /*电量*/ = -1
    var version: String? = null
    /**
     * modules is a plain String, and no property of this class has the Module type.
     */
    var modules: String? = null
    var currentTime : String ? = null
    var mute :String?= null
    var fingerprintScene: String? = null
    var fingerprintecordedNumber: String? = null
    var passwordEnteredNumber: String? = null
    var validTemporaryPassword: String? = null

    override fun toString(): String {
        return "DeviceRemoteStausModel(humi=$humi, temp=$temp, leave=$leave, busyLeave=$busyLeave, noreplyLeave=$noreplyLeave, lockStatus=$lockStatus, doorStatus=$doorStatus, battery=$battery, version=$version, modules=$modules, currentTime=$currentTime, mute=$mute, fingerprintScene=$fingerprintScene, fingerprintecordedNumber=$fingerprintecordedNumber, passwordEnteredNumber=$passwordEnteredNumber, validTemporaryPassword=$validTemporaryPassword)"
    }

    /**
     * Module is an inner class, so creating one needs an existing outer instance, as in
     * model.Module(). Each Module keeps a reference to that outer object. Module does not itself
     * implement Serializable.
     */
    inner class Module {
        var deviceId: String? = null
        var modelCode: String? = null
        override fun toString(): String {
            return "Module{" +
                    "deviceId='" + deviceId + '\'' +
                    ", modelCode='" + modelCode + '\'' +
                    '}'
        }
    }
}
