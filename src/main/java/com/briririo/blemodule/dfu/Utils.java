package com.briririo.blemodule.dfu;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * Values the DFU path keeps between calls (the negotiated MTU).
 */
public class Utils {

    public static int getIntSharedPreference(Context context, String key) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(key, 0);
    }

    public static void setIntSharedPreference(Context context, String key, int value) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(key, value).apply();
    }
}
