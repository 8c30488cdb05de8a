/*
 * Stores values in one private SharedPreferences file, named "sp_cache" unless another name is
 * given. Strings and primitives use the native typed entries. Any other object is serialized with
 * ByteUtil, Base64-encoded, hex-encoded and saved as a string, and get(key) undoes those steps in
 * reverse order. Every write uses apply, so the in-memory value changes at once and the disk write
 * happens later.
 */
package com.briririo.cache;

import android.content.Context;
import android.content.SharedPreferences;

import com.briririo.cipher.Base64Utils;
import com.briririo.utils.ByteUtil;
import com.briririo.utils.HexUtil;

/**
 * 说明：SharedPreferences缓存工具
 */

public class SpCache implements ICache {
    private SharedPreferences sp;

    public SpCache(Context context) {
        this(context, "sp_cache");
    }

    public SpCache(Context context, String spName) {
        sp = context.getSharedPreferences(spName, Context.MODE_PRIVATE);
    }

    public String get(String key, String defValue) {
        return sp.getString(key, defValue);
    }

    @Override
    public Object get(String key) {
        try {
            // A missing key gives null, not an exception.
            String string = get(key, null);
            if (string == null) {
                return null;
            }
            // Bad hex, bad Base64 or bad serialized data ends in the catch, which also yields
            // null.
            return ByteUtil.byteToObject(Base64Utils.decode(HexUtil.decodeHex(string.toCharArray())));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public boolean get(String key, boolean defValue) {
        return sp.getBoolean(key, defValue);
    }

    public float get(String key, float defValue) {
        return sp.getFloat(key, defValue);
    }

    public int getInt(String key, int defValue) {
        return sp.getInt(key, defValue);
    }

    public long get(String key, long defValue) {
        return sp.getLong(key, defValue);
    }

    public void put(String key, String value) {
        // A null string deletes the key instead of storing null.
        if (value == null) {
            sp.edit().remove(key).apply();
        } else {
            sp.edit().putString(key, value).apply();
        }
    }

    @Override
    public void put(String key, Object object) {
        try {
            if (object == null) {
                sp.edit().remove(key).apply();
            } else {
                put(key, HexUtil.encodeHexStr(Base64Utils.encode(ByteUtil.objectToByte(object))));
            }
        } catch (Exception e) {
            // A serialization failure is only printed, and the previous entry for the key stays as
            // it was.
            e.printStackTrace();
        }
    }

    public void put(String key, boolean value) {
        sp.edit().putBoolean(key, value).apply();
    }

    public void put(String key, float value) {
        sp.edit().putFloat(key, value).apply();
    }

    public void putInt(String key, int value) {
        sp.edit().putInt(key, value).apply();
    }

    public void put(String key, long value) {
        sp.edit().putLong(key, value).apply();
    }

    @Override
    public void clear() {
        // Wipes every key in the file, including primitive entries written by other SpCache
        // instances that use the same name.
        sp.edit().clear().apply();
    }

    @Override
    public boolean contains(String key) {
        return sp.contains(key);
    }

    @Override
    public void remove(String key) {
        sp.edit().remove(key).apply();
    }

    public SharedPreferences getSp() {
        return sp;
    }

}
