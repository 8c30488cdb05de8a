/*
 * Declares a key-value storage contract with put and get pairs for parcelables, primitives,
 * strings, byte arrays and string sets, plus remove, contains and clearAll; each implementation
 * decides how values are kept.
 */
package com.briririo.storage

import android.os.Parcelable

interface IStorage {

    fun putParcelable(key: String?, value: Parcelable?)
    /**
     * The caller passes the concrete Class so an implementation has the type it needs to rebuild
     * the stored parcelable; this overload takes no fallback value.
     */
    fun <T : Parcelable?> getParcelable(key: String?, clazz: Class<T>): T?
    fun <T : Parcelable?> getParcelable(key: String?, clazz: Class<T>, defValue: T?): T?

    fun putBoolean(key: String?, value: Boolean?)
    /**
     * Primitive getters return non-null types, so the caller must supply a non-null default, while
     * the matching setters accept null values.
     */
    fun getBoolean(key: String?, defValue: Boolean): Boolean
    fun putInt(key: String?, value: Int?)
    fun getInt(key: String?, defValue: Int): Int
    fun putDouble(key: String?, value: Double?)
    fun getDouble(key: String?, defValue: Double): Double
    fun putFloat(key: String?, value: Float?)
    fun getFloat(key: String?, defValue: Float): Float
    fun putLong(key: String?, value: Long?)
    fun getLong(key: String?, defValue: Long): Long
    fun putString(key: String?, value: String?)
    fun getString(key: String?, defValue: String? = null): String?
    fun putBytesArray(key: String?, value: ByteArray?)
    fun getBytesArray(key: String?, defValue: ByteArray? = null): ByteArray?
    fun putStringSet(key: String?, value: ByteArray?)
    fun getStringSet(key: String?, defValue: Set<String>? = null): Set<String>?
    fun remove(key: String?)
    fun contains(key: String?): Boolean
    fun clearAll()

}
