/*
 * Forwards every put, get and contains call to an IStorage passed in with that call, so one shared
 * helper can work against any storage instance. The lazily created singleton from getInstance
 * holds no storage of its own, and the target store is chosen per call. Only two methods add
 * behaviour: getStringSet falls back to defValue when the store returns null, and remove first
 * checks for a non-null key that is present.
 */
package com.briririo.storage.mmkv

import android.os.Parcelable
import com.briririo.storage.IStorage

class MMkvUtil private constructor() {
    fun putParcelable(kv: IStorage, key: String?, value: Parcelable?) {
        kv.putParcelable(key, value)
    }

    fun <T : Parcelable?> getParcelable(kv: IStorage, key: String?, tClass: Class<T>, defValue: T?): T? {
        return kv.getParcelable(key, tClass, defValue)
    }

    /**
     * This overload has no default, so whatever kv returns for a missing key is passed straight
     * through.
     */
    fun <T : Parcelable?> getParcelable(kv: IStorage, key: String?, tClass: Class<T>): T? {
        return kv.getParcelable(key, tClass)
    }

    fun putBoolean(kv: IStorage, key: String?, value: Boolean?) {
        kv.putBoolean(key, value)
    }

    fun getBoolean(kv: IStorage, key: String?, defValue: Boolean): Boolean {
        return kv.getBoolean(key, defValue)
    }

    fun putInt(kv: IStorage, key: String?, value: Int?) {
        kv.putInt(key, value)
    }

    fun getInt(kv: IStorage, key: String?, defValue: Int): Int {
        return kv.getInt(key, defValue)
    }

    fun putDouble(kv: IStorage, key: String?, value: Double?) {
        kv.putDouble(key, value)
    }

    fun getDouble(kv: IStorage, key: String?, defValue: Double): Double {
        return kv.getDouble(key, defValue)
    }

    fun putFloat(kv: IStorage, key: String?, value: Float?) {
        kv.putFloat(key, value)
    }

    fun getFloat(kv: IStorage, key: String?, defValue: Float): Float {
        return kv.getFloat(key, defValue)
    }

    fun putLong(kv: IStorage, key: String?, value: Long?) {
        kv.putLong(key, value)
    }

    fun getLong(kv: IStorage, key: String?, defValue: Long): Long {
        return kv.getLong(key, defValue)
    }

    fun putString(kv: IStorage, key: String?, value: String?) {
        kv.putString(key, value)
    }

    fun getString(kv: IStorage, key: String?, defValue: String? = null): String? {
        return kv.getString(key, defValue)
    }

    fun putStringSet(kv: IStorage, key: String?, value: ByteArray?) {
        kv.putStringSet(key, value)
    }

    fun getStringSet(kv: IStorage, key: String?, defValue: Set<String>? = null): Set<String>? {
        // If kv hands back null, the caller still gets defValue, so a default of setOf("a") comes
        // back as setOf("a") rather than null.
        return kv.getStringSet(key, defValue) ?: defValue
    }

    fun putBytesArray(kv: IStorage, key: String?, value: ByteArray?) {
        kv.putBytesArray(key, value)
    }

    fun getBytesArray(kv: IStorage, key: String?, defValue: ByteArray? = null): ByteArray? {
        return kv.getBytesArray(key, defValue)
    }

    fun remove(kv: IStorage, key: String?) {
        // Removal runs only for a non-null key that contains reports as present, so a null key
        // never reaches kv.remove and an absent key costs one lookup.
        if (contains(kv, key) && key != null) {
            kv.remove(key)
        }
    }

    fun contains(kv: IStorage, key: String?): Boolean {
        return kv.contains(key)
    }

    companion object {
        /**
         * Assigned on the first getInstance call; lateinit lets isInitialized test it without
         * making the type nullable.
         */
        private lateinit var instance : MMkvUtil
        @JvmField
        var mStorage: MMkvUtil? = null
        @JvmStatic
        fun getInstance(): MMkvUtil {
            // Double-checked creation: the outer check skips the lock once the instance exists,
            // and the inner check stops two threads that both passed the outer check from each
            // building an instance.
            if (!::instance.isInitialized) {
                synchronized(MMkvUtil::class.java) {
                    if (!::instance.isInitialized) {
                        instance = MMkvUtil()
                    }
                }
            }
            return instance
        }
    }


}
