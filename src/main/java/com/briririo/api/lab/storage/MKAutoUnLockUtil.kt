/*
 * Persists per-device auto-unlock settings in one MMKV-backed storage obtained from ModuleMMKv and
 * accessed through MMkvUtil: a location and a geofence as Parcelables, on/off flags, a JSON unlock
 * list and a distance. The object keeps no state and looks the storage up again on every call.
 * Most keys are a fixed prefix plus the pid, so a getter and its putter must build the same
 * string. Putting null for a Parcelable or the list removes the key. The Parcelable and list calls
 * catch exceptions, while the boolean and distance calls let them propagate.
 */
package com.briririo.api.lab.storage

import android.os.Parcelable
import com.briririo.storage.IStorage
import com.briririo.storage.mmkv.MMkvUtil
import com.briririo.storage.module.ModuleMMKv
import com.google.gson.Gson
import com.vise.log.ViseLog
import kotlin.jvm.JvmStatic

object MKAutoUnLockUtil {
    @JvmStatic
    fun <T : Parcelable?> getAutoUnLockLocation(pid: String?, clazz: Class<T>, def: T? = null): T? {
        val mmkv: IStorage = ModuleMMKv.getInstance().mmkv("aegis_auto_unlock")
        return MMkvUtil.getInstance().getParcelable(mmkv, pid,  clazz,def)
    }
    @JvmStatic
    fun getAutoUnlockAwayHome(pid: String?): Boolean {
        val mmkv: IStorage = ModuleMMKv.getInstance().mmkv("aegis_auto_unlock")
        // A null pid is appended as the text "null", as in putAutoUnlockAwayHome's template, so
        // both sides still match. For example, pid "A1" reads key_home_auto_unlock_is_away_homeA1.
        return MMkvUtil.getInstance().getBoolean(mmkv,"key_home_auto_unlock_is_away_home" + pid,false)
    }

    @JvmStatic
    fun getIsAutoUnLockOpen(pid: String?): Boolean {
        val mmkv: IStorage = ModuleMMKv.getInstance().mmkv("aegis_auto_unlock")
        return MMkvUtil.getInstance().getBoolean(mmkv,"key_home_auto_unlock_open" + pid,false)
    }

    @JvmStatic
    fun getOnStartServiceCall(): Boolean {
        val mmkv: IStorage = ModuleMMKv.getInstance().mmkv("aegis_auto_unlock")
        return MMkvUtil.getInstance().getBoolean(mmkv,"key_home_auto_unlock_on_start_call",false)
    }

    @JvmStatic
    fun <T> getUnLockList(clazz: Class<Array<T>>): Array<T>? {
        try {
            val mmkv: IStorage = ModuleMMKv.getInstance().mmkv("aegis_auto_unlock")
            val json = MMkvUtil.getInstance().getString(mmkv,"key_home_auto_unlock_unlock_list")
            // Gson reads the stored JSON array into clazz, such as Array<Foo>::class.java. A
            // missing entry gives null, and a parse failure is printed and also ends in null.
            return if (json == null) null else Gson().fromJson(json, clazz)
        }catch (e:java.lang.Exception){
            e.printStackTrace()
        }
        return null
    }
    @JvmStatic
    fun <T : Parcelable?> gutGeofence(
        devicePid: String,
        clazz: Class<T>
    ): T? {
        try {
            val mmkv: IStorage = ModuleMMKv.getInstance().mmkv("aegis_auto_unlock")
            // The fallback is null and exceptions are printed, so callers must handle a null
            // result.
            return MMkvUtil.getInstance().getParcelable(mmkv, "MK_KEY_AUTO_UNLOCK_GEOFENCE_$devicePid", clazz, null)
        }catch (e:java.lang.Exception){
            e.printStackTrace()
        }
        return null
    }

    @JvmStatic
    fun <T : Parcelable?> putAutoUnLockLocation(pid: String?, t: T?) {
        try {
            val mmkv: IStorage = ModuleMMKv.getInstance().mmkv("aegis_auto_unlock")
            // Null clears the entry instead of storing it, so a later getAutoUnLockLocation gets
            // its def.
            if (t == null) {
                MMkvUtil.getInstance().remove(mmkv,pid)
            } else {
                MMkvUtil.getInstance().putParcelable(mmkv,pid, t)
            }
        } catch (e: Exception) {
            ViseLog.e(e.toString())
        }
    }

    @JvmStatic
    fun putAutoUnlockAwayHome(pid: String?, onOff: Boolean?=false) {
        val mmkv: IStorage = ModuleMMKv.getInstance().mmkv("aegis_auto_unlock")
        MMkvUtil.getInstance().putBoolean(mmkv,"key_home_auto_unlock_is_away_home$pid", onOff)
    }

    @JvmStatic
    fun putGeofence(devicePid: String, t: Parcelable?) {
        try {
            val mmkv: IStorage = ModuleMMKv.getInstance().mmkv("aegis_auto_unlock")
            if (t == null) {
                MMkvUtil.getInstance().remove(mmkv,"MK_KEY_AUTO_UNLOCK_GEOFENCE_$devicePid")
            } else {
                MMkvUtil.getInstance().putParcelable(mmkv,"MK_KEY_AUTO_UNLOCK_GEOFENCE_$devicePid", t)
            }
        } catch (e: Exception) {
            ViseLog.e(e.toString())
        }
    }

    @JvmStatic
    fun putIsAutoUnLockOpen(pid: String?, onOff: Boolean?=false) {
        val mmkv: IStorage = ModuleMMKv.getInstance().mmkv("aegis_auto_unlock")
        MMkvUtil.getInstance().putBoolean(mmkv,"key_home_auto_unlock_open$pid", onOff)
    }

    @JvmStatic
    fun putOnStartServiceCall(onOff: Boolean?=false) {
        val mmkv: IStorage = ModuleMMKv.getInstance().mmkv("aegis_auto_unlock")
        MMkvUtil.getInstance().putBoolean(mmkv,"key_home_auto_unlock_on_start_call", onOff)
    }

    @JvmStatic
    fun <T> putUnLockList(list: List<T>?) {
        try {
            val mmkv: IStorage = ModuleMMKv.getInstance().mmkv("aegis_auto_unlock")
            if (list == null) {
                MMkvUtil.getInstance().remove(mmkv,"key_home_auto_unlock_unlock_list")
            } else {
                // The list is stored as JSON, not as a Parcelable, so its element types must be
                // serializable by Gson. getUnLockList reads it back as an array.
                val json = Gson().toJson(list)
                MMkvUtil.getInstance().putString(mmkv,"key_home_auto_unlock_unlock_list",json)
            }
        } catch (e: Exception) {
            ViseLog.e(e.toString())
        }
    }

    fun putDistance(pid: String, meter:Double) {
        val mmkv: IStorage = ModuleMMKv.getInstance().mmkv("aegis_auto_unlock")
        MMkvUtil.getInstance().putDouble(mmkv,"MK_KEY_AUTO_UNLOCK_DISTANCE_$pid", meter)
    }

    fun getDistance(pid: String) :Double {
        val mmkv: IStorage = ModuleMMKv.getInstance().mmkv("aegis_auto_unlock")
        // Returns 0.0 when no distance was stored for this pid.
        return MMkvUtil.getInstance().getDouble(mmkv,"MK_KEY_AUTO_UNLOCK_DISTANCE_$pid",0.0)
    }

}
