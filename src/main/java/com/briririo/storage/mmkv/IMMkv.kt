/*
 * Declares the operations of an MMKV helper in which every method names the MMKV store it acts on,
 * alongside an initalize step that takes the Application.
 */
package com.briririo.storage.mmkv

import android.app.Application
import android.os.Parcelable

import com.tencent.mmkv.MMKV

/**
 * Unlike BriririoStorage, each call takes the MMKV instance explicitly, so one implementation can
 * serve several stores.
 */
interface IMMkv {
    fun initalize(application: Application)

    fun contains(mmkv: MMKV, key: String?): Boolean
    fun putString(mmkv: MMKV, key: String?, value: String?)
    /**
     * defaultValue is optional here, as in getStringSet and getBytesArray, so these can be called
     * with only the store and key; the numeric and Boolean getters need an explicit default.
     */
    fun getString(mmkv: MMKV, key: String?, defaultValue: String? = null): String?
    fun putInt(mmkv: MMKV, key: String?, value: Int?)
    fun getInt(mmkv: MMKV, key: String?, defaultValue: Int): Int
    fun putLong(mmkv: MMKV, key: String?, value: Long?)
    fun getLong(mmkv: MMKV, key: String?, defaultValue: Long): Long
    fun putBoolean(mmkv: MMKV, key: String?, value: Boolean?)
    fun getBoolean(mmkv: MMKV, key: String?, defaultValue: Boolean): Boolean
    fun putFloat(mmkv: MMKV, key: String?, value: Float?)
    fun getFloat(mmkv: MMKV, key: String?, defaultValue: Float): Float
    fun putDouble(mmkv: MMKV, key: String?, value: Double?)
    fun getDouble(mmkv: MMKV, key: String?, defaultValue: Double): Double
    fun putStringSet(mmkv: MMKV, key: String?, value: ByteArray?)
    fun getStringSet(mmkv: MMKV, key: String?, defaultValue: Set<String?>? = null): Set<String?>?
    fun putBytesArray(mmkv: MMKV, key: String?, value: ByteArray?)
    fun getBytesArray(mmkv: MMKV, key: String?, defaultValue: ByteArray? = null): ByteArray?
    fun <T : Parcelable?> getParcelable(mmkv: MMKV, key: String?, tClass: Class<T>): T?
    fun putParcelable(mmkv: MMKV, key: String?, value: Parcelable?)
    fun remove(mmkv: MMKV, key: String?)
    /**
     * A second getParcelable overload, which takes a fallback defaultVal in addition to the class
     * used to rebuild the value.
     */
    fun <T : Parcelable?> getParcelable(mmkv: MMKV, key: String?, tClass: Class<T>, defaultVal: T?): T?
}
