/*
 * Wraps one encrypted MMKV store behind the IStorage interface; the store is created in init from
 * the cryptKey passed to the constructor. Every getter follows the same path: it rejects a null or
 * empty key with an error log, then returns the stored value only when kv exists and already holds
 * the key, and otherwise returns the caller's default. Every setter rejects an empty key the same
 * way, then treats a null value as a delete of any existing entry rather than a write. Because kv
 * is checked before every use, a null store turns reads into defaults and turns writes, clears and
 * removals into no-ops.
 */
package com.briririo.storage

import android.os.Parcelable
import android.text.TextUtils

import com.tencent.mmkv.MMKV
import com.vise.log.ViseLog

/**
 * All value types share one string key space, and this class does not record which type was
 * written under a key, so callers must read a key with the getter that matches the put they used.
 */
class BriririoStorage(cryptKey: String) : IStorage {
    /**
     * Assigned once in init; it is nullable, so each method guards on it before calling MMKV.
     */
    private val kv: MMKV?

    override fun <T : Parcelable?> getParcelable(key: String?, tClass: Class<T>, tDefault: T?): T? {
        // An empty key never reaches MMKV, and in that case this overload returns null rather than
        // tDefault.
        if (TextUtils.isEmpty(key)) {
            ViseLog.e("MMkv key cannot be null or empty")
            return null
        }
        // Checking containsKey first means a missing key returns tDefault here without calling
        // decodeParcelable.
        return if (kv != null && kv.containsKey(key)) {
            kv.decodeParcelable(key, tClass, tDefault)
        } else tDefault
    }

    /**
     * Same lookup as the overload above but with no fallback: an empty key, a missing key or a
     * null store all yield null.
     */
    override fun <T : Parcelable?> getParcelable(key: String?, tClass: Class<T>): T? {
        if (TextUtils.isEmpty(key)) {
            ViseLog.e("MMkv key cannot be null or empty")
            return null
        }
        return if (kv != null && kv.containsKey(key)) {
            kv.decodeParcelable(key, tClass)
        } else null
    }

    /**
     * Wipes every key in this store; with no store it does nothing.
     */
    override fun clearAll() {
        if (kv != null) {
            kv.clearAll()
        }
    }

    /**
     * Unlike the getters, this does not check the key for emptiness and logs nothing; a null store
     * reports false.
     */
    override fun contains(key: String?): Boolean {
        return if (kv == null) {
            false
        } else kv.containsKey(key)
    }

    override fun getBoolean(key: String?, defaultValue: Boolean): Boolean {
        if (TextUtils.isEmpty(key)) {
            ViseLog.e("MMkv key cannot be null or empty")
            return defaultValue
        }
        // Worked case: with "dark" absent, getBoolean("dark", true) returns true from the else
        // branch; after putBoolean("dark", false) it returns false from decodeBool.
        return if (kv != null && kv.containsKey(key)) {
            kv.decodeBool(key, defaultValue)
        } else defaultValue
    }

    override fun getBytesArray(key: String?, defaultValue: ByteArray?): ByteArray? {
        if (TextUtils.isEmpty(key)) {
            ViseLog.e("MMkv key cannot be null or empty")
            return defaultValue
        }
        return if (kv != null && kv.containsKey(key)) {
            kv.decodeBytes(key, defaultValue)
        } else defaultValue
    }

    override fun getDouble(key: String?, defaultValue: Double): Double {
        if (TextUtils.isEmpty(key)) {
            ViseLog.e("MMkv key cannot be null or empty")
            return defaultValue
        }
        return if (kv != null && kv.containsKey(key)) {
            kv.decodeDouble(key, defaultValue)
        } else defaultValue
    }

    override fun getFloat(key: String?, defaultValue: Float): Float {
        if (TextUtils.isEmpty(key)) {
            ViseLog.e("MMkv key cannot be null or empty")
            return defaultValue
        }
        return if (kv != null && kv.containsKey(key)) {
            kv.decodeFloat(key, defaultValue)
        } else defaultValue
    }

    override fun getInt(key: String?, defaultValue: Int): Int {
        if (TextUtils.isEmpty(key)) {
            ViseLog.e("MMkv key cannot be null or empty")
            return defaultValue
        }
        return if (kv != null && kv.containsKey(key)) {
            kv.decodeInt(key, defaultValue)
        } else defaultValue
    }

    override fun getLong(key: String?, defaultValue: Long): Long {
        if (TextUtils.isEmpty(key)) {
            ViseLog.e("MMkv key cannot be null or empty")
            return defaultValue
        }
        return if (kv != null && kv.containsKey(key)) {
            kv.decodeLong(key, defaultValue)
        } else defaultValue
    }

    override fun getString(key: String?, defaultValue: String?): String? {
        if (TextUtils.isEmpty(key)) {
            ViseLog.e("MMkv key cannot be null or empty")
            return defaultValue
        }
        return if (kv != null && kv.containsKey(key)) {
            kv.decodeString(key, defaultValue)
        } else defaultValue
    }

    override fun getStringSet(key: String?, defaultValue: Set<String>?): Set<String>? {
        if (TextUtils.isEmpty(key)) {
            ViseLog.e("MMkv key cannot be null or empty")
            return defaultValue
        }
        return if (kv != null && kv.containsKey(key)) {
            kv.decodeStringSet(key, defaultValue)
        } else defaultValue
    }

    /**
     * A nullable value lets one call either set or clear a key: putBoolean(k, null) deletes k, so
     * a later getBoolean(k, d) falls back to d.
     */
    override fun putBoolean(key: String?, value: Boolean?) {
        if (TextUtils.isEmpty(key)) {
            ViseLog.e("MMkv key cannot be null or empty")
            return
        }
        if (kv != null) {
            if (value == null) {
                // Because of the containsKey check, removing an absent key is silent: there is no
                // MMKV call and no info log.
                if (kv.containsKey(key)) {
                    kv.removeValueForKey(key)
                    ViseLog.i("Key $key value has been removed")
                }
                return
            }
            // Reached only with a non-empty key and a non-null value; encode overwrites any
            // earlier value stored under the same key.
            kv.encode(key, value)
        }
    }

    override fun putBytesArray(key: String?, value: ByteArray?) {
        if (TextUtils.isEmpty(key)) {
            ViseLog.e("MMkv key cannot be null or empty")
            return
        }
        if (kv != null) {
            if (value == null) {
                if (kv.containsKey(key)) {
                    kv.removeValueForKey(key)
                    ViseLog.i("Key $key value has been removed")
                }
                return
            }
            kv.encode(key, value)
        }
    }

    override fun putDouble(key: String?, value: Double?) {
        if (TextUtils.isEmpty(key)) {
            ViseLog.e("MMkv key cannot be null or empty")
            return
        }
        if (kv != null) {
            if (value == null) {
                if (kv.containsKey(key)) {
                    kv.removeValueForKey(key)
                    ViseLog.i("Key $key value has been removed")
                }
                return
            }
            kv.encode(key, value)
        }
    }

    override fun putFloat(key: String?, value: Float?) {
        if (TextUtils.isEmpty(key)) {
            ViseLog.e("MMkv key cannot be null or empty")
            return
        }
        if (kv != null) {
            if (value == null) {
                if (kv.containsKey(key)) {
                    kv.removeValueForKey(key)
                    ViseLog.i("Key $key value has been removed")
                }
                return
            }
            kv.encode(key, value)
        }
    }

    override fun putInt(key: String?, value: Int?) {
        if (TextUtils.isEmpty(key)) {
            ViseLog.e("MMkv key cannot be null or empty")
            return
        }
        if (kv != null) {
            if (value == null) {
                if (kv.containsKey(key)) {
                    kv.removeValueForKey(key)
                    ViseLog.i("Key $key value has been removed")
                }
                return
            }
            kv.encode(key, value)
        }
    }

    override fun putLong(key: String?, value: Long?) {
        if (TextUtils.isEmpty(key)) {
            ViseLog.e("MMkv key cannot be null or empty")
            return
        }
        if (kv != null) {
            if (value == null) {
                if (kv.containsKey(key)) {
                    kv.removeValueForKey(key)
                    ViseLog.i("Key $key value has been removed")
                }
                return
            }
            kv.encode(key, value)
        }
    }

    /**
     * The same null-as-delete rule applies to Parcelable values, which are read back through
     * either getParcelable overload with the class needed to rebuild them.
     */
    override fun putParcelable(key: String?, value: Parcelable?) {
        if (TextUtils.isEmpty(key)) {
            ViseLog.e("MMkv key cannot be null or empty")
            return
        }
        if (kv != null) {
            if (value == null) {
                if (kv.containsKey(key)) {
                    kv.removeValueForKey(key)
                    ViseLog.i("Key $key value has been removed")
                }
                return
            }
            kv.encode(key, value)
        }
    }

    override fun putString(key: String?, value: String?) {
        if (TextUtils.isEmpty(key)) {
            ViseLog.e("MMkv key cannot be null or empty")
            return
        }
        if (kv != null) {
            if (value == null) {
                if (kv.containsKey(key)) {
                    kv.removeValueForKey(key)
                    ViseLog.i("Key $key value has been removed")
                }
                return
            }
            kv.encode(key, value)
        }
    }

    override fun putStringSet(key: String?, value: ByteArray?) {
        if (TextUtils.isEmpty(key)) {
            ViseLog.e("MMkv key cannot be null or empty")
            return
        }
        if (kv != null) {
            if (value == null) {
                if (kv.containsKey(key)) {
                    kv.removeValueForKey(key)
                    ViseLog.i("Key $key value has been removed")
                }
                return
            }
            kv.encode(key, value)
        }
    }

    /**
     * Routes through contains, so a missing key or a null store skips the MMKV call; the empty-key
     * check used by the put methods is not applied here. The kv != null test is repeated because
     * the compiler cannot infer it from the contains call.
     */
    override fun remove(key: String?) {
        if (contains(key) && kv != null) {
            kv.remove(key)
        }
    }

    /**
     * Runs at construction; cryptKey goes straight to MMKV as the store's encryption key, and MMKV
     * must already be initialized for the process before this point.
     */
    init {
        // 1 = single-process mode
        kv = MMKV.defaultMMKV(1, cryptKey)
    }
}
