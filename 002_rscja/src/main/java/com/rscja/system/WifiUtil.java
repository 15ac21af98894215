/*
 * Provides static helpers that query and switch Wi-Fi through WifiManager and report connectivity
 * through ConnectivityManager. The synchronized methods share the class lock, so enable, disable
 * and state checks from different threads run one at a time. enableWifi and disableWifi call
 * isWifiEnabled first and skip the request when the radio is already in the wanted state.
 */
package com.rscja.system;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

import com.rscja.custom.LogUtil;

public class WifiUtil {
    public static final String WIFI_SSID_5G = "AA_5GB";
    public static final String WIFI_SSID_2_4G = "AA_2.4G";
    public static final String WIFI_SSID_5G_PWD = "12341234";
    public static final String WIFI_SSID_2_4G_PWD = "12341234";
    private static String TAG = "WifiUtil";

    /**
     * Returns true for any connected active network, not only Wi-Fi.
     */
    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        if (ni != null && ni.isConnected()) {
            return true;
        }
        return false;
    }

    public static synchronized boolean disableWifi(Context context) {
        if (!isWifiEnabled(context)) {
            return true;
        }
        WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        boolean bl = wm.setWifiEnabled(false);
        return bl;
    }

    /**
     * isWifiEnabled counts the enabling state as on, so this returns true without a new request
     * while Wi-Fi is still starting. Otherwise it returns the result of setWifiEnabled.
     */
    public static synchronized boolean enableWifi(Context context) {
        if (isWifiEnabled(context)) {
            return true;
        } else {
            Log.e(TAG, "enableWifi 打开wifi");
            WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            return wm.setWifiEnabled(true);
        }
    }

    /**
     * Counts WIFI_STATE_ENABLING as enabled; the disabling, disabled and unknown states all give
     * false.
     */
    public static synchronized boolean isWifiEnabled(Context context) {
        WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        int state = wm.getWifiState();
        LogUtil.log("getWifiState state=", state, TAG);
        return state == WifiManager.WIFI_STATE_ENABLED || state == WifiManager.WIFI_STATE_ENABLING;
    }

    /**
     * Returns the SSID only once the supplicant reports COMPLETED, with the surrounding double
     * quotes that WifiManager adds to UTF-8 names removed. For example, a name reported in quotes
     * as Office comes back as Office. In every other state the result is null.
     */
    public static String getConnectionSSID(Context context) {
        WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wm.getConnectionInfo();
        if (wifiInfo != null && (wifiInfo.getSupplicantState() == SupplicantState.COMPLETED)) {
            String s = wifiInfo.getSSID().replace("\"", "");
            Log.e(TAG, "getConnectionSSID ssid=" + s);
            return s;
        } else {
            Log.e(TAG, "wifiInfo.getSupplicantState() =" + wifiInfo.getSupplicantState());
        }
        Log.e(TAG, "getConnectionSSID ssid=null");
        return null;
    }

    public static synchronized boolean connectWifi(String ssid, String pws, Context context) {
        WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);

        return false;
    }

}
