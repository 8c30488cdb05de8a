package com.briririo.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

/**
 * Active network type and the Wi-Fi SSID and signal strength, for log entries.
 */
public class CpNetUtil {
    private static final CpNetUtil INSTANCE = new CpNetUtil();

    public static CpNetUtil getInstance() {
        return INSTANCE;
    }

    public CpNetEnum getNetType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) return CpNetEnum.TYPE_NONE;
        return info.getType() == ConnectivityManager.TYPE_WIFI ? CpNetEnum.TYPE_WIFI : CpNetEnum.TYPE_MOBILE;
    }

    /** SSID without quotes, or "" off Wi-Fi. */
    public String getCurrentNetworkSSID(Context context) {
        WifiInfo info = wifiInfo(context);
        return info == null || info.getSSID() == null ? "" : info.getSSID().replace("\"", "");
    }

    /** Signal strength in dBm as text, or "" off Wi-Fi. */
    public String getCurrentNetworkRssi(Context context) {
        WifiInfo info = wifiInfo(context);
        return info == null ? "" : String.valueOf(info.getRssi());
    }

    private WifiInfo wifiInfo(Context context) {
        if (getNetType(context) != CpNetEnum.TYPE_WIFI) return null;
        WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return wm == null ? null : wm.getConnectionInfo();
    }
}
