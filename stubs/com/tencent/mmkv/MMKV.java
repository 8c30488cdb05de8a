// Stand-in for MMKV (com.tencent.mmkv; served, but its native library can't load on a JVM): the
// called members only, keeping values in memory for the life of the process. The crypt key is
// taken but nothing is encrypted. As in the library, defaultMMKV refuses before initialize, and
// is the one default store (id "mmkv.default") whatever crypt key it is given.
package com.tencent.mmkv;

import android.content.Context;
import android.os.Parcelable;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class MMKV {
    private static final MMKV DEFAULT = new MMKV();
    private final Map<String, Object> values = new ConcurrentHashMap<>();

    private static String rootDir;

    public static String initialize(Context context) {
        rootDir = context.getFilesDir().getAbsolutePath() + "/mmkv";
        return rootDir;
    }

    public static MMKV defaultMMKV(int mode, String cryptKey) {
        if (rootDir == null) throw new IllegalStateException("You should Call MMKV.initialize() first.");
        return DEFAULT;
    }

    public boolean containsKey(String key) { return values.containsKey(key); }
    public void removeValueForKey(String key) { values.remove(key); }
    public MMKV remove(String key) { values.remove(key); return this; }
    public void clearAll() { values.clear(); }

    public boolean encode(String key, boolean v) { values.put(key, v); return true; }
    public boolean encode(String key, int v) { values.put(key, v); return true; }
    public boolean encode(String key, long v) { values.put(key, v); return true; }
    public boolean encode(String key, float v) { values.put(key, v); return true; }
    public boolean encode(String key, double v) { values.put(key, v); return true; }
    public boolean encode(String key, String v) { return put(key, v); }
    public boolean encode(String key, byte[] v) { return put(key, v == null ? null : v.clone()); }
    /**
     * Keeps the caller's set itself, so later changes to it show here; MMKV stores a serialized
     * copy.
     */
    public boolean encode(String key, Set<String> v) { return put(key, v); }
    /**
     * Keeps the object itself, while MMKV writes it to a Parcel and decodeParcelable builds a new
     * one.
     */
    public boolean encode(String key, Parcelable v) { return put(key, v); }

    private boolean put(String key, Object v) {
        if (v == null) values.remove(key); else values.put(key, v);
        return true;
    }

    @SuppressWarnings("unchecked")
    private <T> T get(String key, T def) {
        Object v = values.get(key);
        return v == null ? def : (T) v;
    }

    public boolean decodeBool(String key, boolean def) { return get(key, def); }
    public int decodeInt(String key, int def) { return get(key, def); }
    public long decodeLong(String key, long def) { return get(key, def); }
    public float decodeFloat(String key, float def) { return get(key, def); }
    public double decodeDouble(String key, double def) { return get(key, def); }
    public String decodeString(String key, String def) { return get(key, def); }
    /**
     * Returns the stored array itself, so changes a caller makes reach the store; MMKV returns a
     * fresh copy.
     */
    public byte[] decodeBytes(String key, byte[] def) { return get(key, def); }
    public Set<String> decodeStringSet(String key, Set<String> def) { return get(key, def); }
    public <T extends Parcelable> T decodeParcelable(String key, Class<T> c) { return decodeParcelable(key, c, null); }
    public <T extends Parcelable> T decodeParcelable(String key, Class<T> c, T def) {
        Object v = values.get(key);
        return c.isInstance(v) ? c.cast(v) : def;
    }
}
