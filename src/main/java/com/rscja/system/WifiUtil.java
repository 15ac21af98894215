/*
 * Static helpers over the platform ConnectivityManager and WifiManager that report network
 * connectivity and wifi state, switch wifi on or off, and read the connected SSID. enableWifi and
 * disableWifi ask isWifiEnabled first and call setWifiEnabled only when a change is needed, so a
 * repeated call returns true without touching the radio. The synchronized methods all lock on the
 * class object.
 */
package com.rscja.system;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

/**
 * Wifi管理器
 */
public class WifiUtil {
    private static String TAG = "WifiUtil";
    /**
     * 网络是否可用
     */
    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // With no active network, getActiveNetworkInfo gives null and the method returns false.
        if (networkInfo != null) {
            return networkInfo.isConnected();
        }
        return false;
    }

    /**
     * 断开WIFI
     */
    public static synchronized boolean disableWifi(Context cxt) {
        // ENABLING counts as on here, so a radio that is still starting reports success without
        // being switched off.
        if (!isWifiEnabled(cxt)) {
            return true;
        } else {
            WifiManager wifiManager = (WifiManager) cxt.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            return wifiManager.setWifiEnabled(false);
        }
    }

    /**
     * 打开WIFI
     */
    public static synchronized boolean enableWifi(Context cxt) {
        if (isWifiEnabled(cxt)) {
            return true;
        } else {
            Log.e(TAG, "enableWifi 打开wifi");
            WifiManager wifiManager = (WifiManager) cxt.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            return wifiManager.setWifiEnabled(true);
        }
    }

    public static synchronized boolean isWifiEnabled(Context cxt) {
        WifiManager wifiManager = (WifiManager) cxt.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        int state = wifiManager.getWifiState();
        Log.e(TAG, "getWifiState state=" + state);
        // Treating ENABLING as enabled stops enableWifi from issuing a second switch-on while the
        // radio is still starting up.
        if (state == WifiManager.WIFI_STATE_ENABLED || state == WifiManager.WIFI_STATE_ENABLING) {
            return true;
        } else {
            return false;
        }
    }


    /**
     * 已经连接上的Wifi的SSID
     * @param context
     * @return
     */
    public static String getConnectionSSID(Context context){
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        // Only a COMPLETED supplicant state counts as connected; missing info or any other state
        // is logged, and null is returned.
        if (wifiInfo != null && wifiInfo.getSupplicantState() == SupplicantState.COMPLETED) {
            // getSSID can wrap the name in double quotes, and removing every quote turns
            // "\"Office\"" into "Office".
            String ssid = wifiInfo.getSSID().replace("\"", "");
            Log.e(TAG, "getConnectionSSID ssid=" + ssid);
            return ssid;
        } else {
            Log.e(TAG, "wifiInfo.getSupplicantState() =" + (wifiInfo == null ? null : wifiInfo.getSupplicantState()));
        }
        Log.e(TAG, "getConnectionSSID ssid=null");
        return null;
    }

    public static final String WIFI_SSID_2_4G = "AA_2.4G";
    public static final String WIFI_SSID_2_4G_PWD = "12341234";
    public static final String WIFI_SSID_5G = "AA_5GB";
    public static final String WIFI_SSID_5G_PWD = "12341234";

    /**
     * 连接Wifi热点，当前始终返回false
     */
    public static synchronized boolean connectWifi(String ssid, String password, Context cxt) {
        WifiManager wifiManager = (WifiManager) cxt.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return false;
    }
}
