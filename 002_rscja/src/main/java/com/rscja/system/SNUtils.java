/*
 * Reads device identifiers (serial number, Bluetooth and Wi-Fi MAC addresses, and IMEIs), choosing
 * a source for each device model. Each public method compares model strings from
 * DeviceConfiguration_qcom, DeviceConfiguration_mtk or CWDeviceInfo against fixed names. It then
 * reads a hidden system property through reflection, a Settings.System or Settings.Global entry, a
 * network interface, or a standard Android API. Most paths fall back to a more generic source when
 * the first one gives nothing. Some paths first prompt another app or service to write the value
 * into settings and then sleep, so those calls block the calling thread.
 */
package com.rscja.system;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.SystemClock;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.rscja.CWDeviceInfo;
import com.rscja.team.mtk.DeviceConfiguration_mtk;
import com.rscja.team.qcom.DeviceConfiguration_qcom;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.lang.reflect.Method;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;

public class SNUtils {
    private static String TAG = "SNUtils";
    /**
     * Reads the persist.radio.sn property by calling the hidden
     * android.os.SystemProperties.get(String) through reflection. Any failure, such as the class
     * or method not being found, is printed and leaves "" as the result. getSerialNum uses it only
     * for the P80_8953_90 model.
     */
    private String getAndroid90Sn() {
        String sn = "";
        try {
            Class<?> systemClass = Class.forName("android.os.SystemProperties");
            Method get = systemClass.getDeclaredMethod("get",
                    new Class<?>[]{String.class});
            if (get != null)
                sn = (String) get.invoke(systemClass, new Object[]{"persist.radio.sn"});
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.i("SNUtils", "getAndroid90Sn>>>>>>>>>>>>>>>>>>sn=" + sn);
        return sn;
    }
    /**
     * Performs the same reflective lookup as getAndroid90Sn, but for any property key, and logs
     * the value at error level. It returns "" when the reflective call throws.
     */
    private String getSystemProperties(String para) {
        String sn = "";
        try {
            Class<?> systemClass = Class.forName("android.os.SystemProperties");
            Method get = systemClass.getDeclaredMethod("get", String.class);
            if (get != null)
                sn = (String) get.invoke(systemClass, para);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.e("SNUtils",  para+" =" + sn);
        return sn;
    }
    /**
     * Returns the serial stored in Settings.System under cw_sn_num, or null when that entry does
     * not exist.
     */
    private String getSNC60_smd450(Context context) {
        return Settings.System.getString(context.getContentResolver(), "cw_sn_num");
    }
    /**
     * Returns true when the DeviceConfiguration_mtk model or the CWDeviceInfo model-and-CPU string
     * equals one of a fixed list of names. The getters are called again for each comparison. The
     * public methods use this result to choose the Settings.Global keys.
     */
    private boolean isMtkDevice() {
        if ((DeviceConfiguration_mtk.getModel().equals(DeviceConfiguration_mtk.C70_6765)) || DeviceConfiguration_mtk.getModel().equals(DeviceConfiguration_mtk.C71_6765) || DeviceConfiguration_mtk.getModel().equals(DeviceConfiguration_mtk.C72_6765) || DeviceConfiguration_mtk.getModel().equals(DeviceConfiguration_mtk.C75_6765) || DeviceConfiguration_mtk.getModel().equals(DeviceConfiguration_mtk.C76_6765) || DeviceConfiguration_mtk.getModel().equals(DeviceConfiguration_mtk.CW103_6765) || DeviceConfiguration_mtk.getModel().equals("C6000_6762") || DeviceConfiguration_mtk.getModel().equals("C90") || DeviceConfiguration_mtk.getModel().equals(DeviceConfiguration_mtk.CW95_6762) || CWDeviceInfo.getDeviceInfo().getModelAndCpu().equals("CW102_6761") || CWDeviceInfo.getDeviceInfo().getModelAndCpu().equals("CW107_6762") || CWDeviceInfo.getDeviceInfo().getModelAndCpu().equals("CW108_8781") || CWDeviceInfo.getDeviceInfo().getModelAndCpu().equals("CW108_8791")) {
            return true;
        } else {
            return false;
        }
    }
    /**
     * Treats the package as system-signed only when its signature matches the signature of the
     * system uid. A package that is not installed reaches this check with uid -1 from getUid.
     */
    private boolean isSystemSign(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        // compares the package's signature with the system uid's signature
        if (pm.checkSignatures(getUid(context, packageName), android.os.Process.SYSTEM_UID) == PackageManager.SIGNATURE_MATCH) {
            Log.i(TAG, "isSystemApplication: true");
            return true;
        } else {
            Log.i(TAG, "isSystemApplication: false");
            return false;
        }
    }
    /**
     * Returns the package's uid, or -1 when the package manager does not know the package name.
     */
    private int getUid(Context context, String packageName) {
        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            Log.i(TAG, "ai.uid: " + ai.uid);
            return ai.uid;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return -1;
    }
    /**
     * Gives the model string used for the first comparisons in getwifiMacAddress and getImei.
     * Other branches call DeviceConfiguration_qcom.getModel() directly and get the same value.
     */
    private String getCustModle() {
        return DeviceConfiguration_qcom.getModel();
    }
    /**
     * Builds the Wi-Fi MAC from the interface named wlan0, matched in any letter case. It returns
     * "" when that interface has no hardware address. It returns the fixed text 02:00:00:00:00:00
     * when no such interface exists or the enumeration throws.
     */
    public static String getLocalMacAddress6Above() {
        try {
            List<NetworkInterface> all = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface nif : all) {
                if (!nif.getName().equalsIgnoreCase("wlan0")) continue;
                byte[] macBytes = nif.getHardwareAddress();
                if (macBytes == null) {
                    return "";
                }
                StringBuilder res1 = new StringBuilder();
                // Each byte becomes two upper-case hex digits and a colon, and negative bytes
                // print as unsigned. For example, bytes 0x0A and 0xFF give "0A:FF:", and the
                // trailing-colon removal below turns that into "0A:FF".
                for (byte b : macBytes) {
                    res1.append(String.format("%02X:", b));
                }

                if (res1.length() > 0) {
                    res1.deleteCharAt(res1.length() - 1);
                }
                return res1.toString();
            }
        } catch (Exception ex) {
            return "02:00:00:00:00:00";
        }
        return "02:00:00:00:00:00";
    }
    /**
     * Reads the MAC by running cat on the wlan0 address file in sysfs and keeping the first output
     * line, trimmed. It returns null when there is no output line or an IOException occurs. Both
     * readers are closed in finally on every path.
     */
    private String getMac() {
        String macSerial = null;
        String str = "";
        InputStreamReader inputStreamReader = null;
        LineNumberReader lineNumberReader = null;
        try {
            Process pp = Runtime.getRuntime().exec(
                    "cat /sys/class/net/wlan0/address");
            inputStreamReader = new InputStreamReader(pp.getInputStream());
            lineNumberReader = new LineNumberReader(inputStreamReader);
            while (null != str) {
                str = lineNumberReader.readLine();
                if (null != str) {
                    macSerial = str.trim();
                    break;
                }
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        } finally {
            if (null != inputStreamReader) {
                try {
                    inputStreamReader.close();
                } catch (Exception e) {
                }
            }
            if (null != lineNumberReader) {
                try {
                    lineNumberReader.close();
                } catch (Exception e) {
                }
            }
        }
        return macSerial;
    }
    /**
     * Reads both IMEIs from system properties and treats imei2 as an out-parameter. When imei2 has
     * at least one slot and the second property is non-null, slot 0 receives the second IMEI. The
     * first IMEI is returned on every branch.
     */
    private String getImeiC60(String imei2[]) {
        String imie1 = getSystemProperties("persist.quectel.imei1");
        String imie2 = getSystemProperties("persist.quectel.imei2");
        if (imie2 == null) {
            return imie1;
        } else {
            if (imei2 == null || imei2.length <= 0) {
                return imie1;
            } else {
                imei2[0] = imie2;
                return imie1;
            }
        }
    }
    /**
     * Keeps the same contract as getImeiC60, but reads the IMEIs from the Settings.System entries
     * cw_imei_one and cw_imei_two. Either entry is null when it is absent.
     */
    private String getImeiC60_smd450(String imei2[], Context context) {
        String imei1 = Settings.System.getString(context.getApplicationContext().getContentResolver(), "cw_imei_one");
        String imie2 = Settings.System.getString(context.getApplicationContext().getContentResolver(), "cw_imei_two");
        if (imie2 == null) {
            return imei1;
        } else {
            if (imei2 == null || imei2.length <= 0) {
                return imei1;
            } else {
                imei2[0] = imie2;
                return imei1;
            }
        }
    }
    /**
     * Fills slot 0 only when both Settings.Global values are non-empty, which is stricter than the
     * other IMEI helpers. If the first IMEI is empty, the second is not passed out either.
     */
    private String getImei_mtk(String imei2[], Context context) {
        String imei1 = Settings.Global.getString(context.getContentResolver(), "Imei1");
        String imie2 = Settings.Global.getString(context.getContentResolver(), "Imei2");
        if (TextUtils.isEmpty(imei1) || TextUtils.isEmpty(imie2) || imei2 == null || imei2.length <= 0) {
            return imei1;
        } else {
            imei2[0] = imie2;
            return imei1;
        }
    }
    /**
     * Chooses the serial source by model: a specific hidden property or a settings entry for known
     * models, Settings.Global "Serial" for MTK models on API 17 and up, and nothing for any other
     * model.
     */
    public String getSerialNum(Context context) {
        String sn = "";
        if (DeviceConfiguration_qcom.getModel().equals("P80_8953_90")) {
            sn =getAndroid90Sn();
        } else if (DeviceConfiguration_qcom.getModel().equals("C60_QCM2150_100") || DeviceConfiguration_qcom.getModel().equals("C61P_SM6115_110") || DeviceConfiguration_qcom.getModel().equals("C66P_SM6115_110")) {
            sn = getSystemProperties("persist.quectel.sn");
        } else if (CWDeviceInfo.getDeviceInfo().getModelAndCpu().equals("MC51_4350_140")) {
            sn = getSystemProperties("persist.sys.quectel.sn");
        } else if (CWDeviceInfo.getDeviceInfo().getModelAndCpu().equals("MC50_4350_120")) {
            sn = getSystemProperties("persist.quectel.sn");
        } else if (DeviceConfiguration_qcom.getModel().equals("C60_SMD450_100")) {
            sn = getSNC60_smd450(context);
        } else if (DeviceConfiguration_qcom.getModel().equals("C60_6765_110")) {
            sn = getSystemProperties("vendor.gsm.serial");
            // Keeps only the text before the first space of the property value, if it has one.
            int space = sn.indexOf(" ");
            // For example, "ABC123 XYZ" gives space = 6 and sn = "ABC123". Without a space,
            // indexOf gives -1 and the value stays whole.
            if (space >= 0) {
                sn = sn.substring(0, space);
            }
            Log.i(TAG, "sn=" + sn + " sn.length=" + sn.length());
        } else {
            // Settings.Global exists only from API 17 on, which is why the version is checked.
            if (isMtkDevice() && Build.VERSION.SDK_INT >= 17) {
                sn = Settings.Global.getString(context.getContentResolver(), "Serial");
            }
        }
        // Any branch that yields null or "", including models that match none of the checks, falls
        // back to Build.SERIAL.
        if (sn == null || sn.isEmpty()) {
            sn = Build.SERIAL;
            Log.i(TAG, "getSerialNum Build.getSerial=" + sn);
        }
        Log.i(TAG, "getSerialNum sn=" + sn);
        return sn;
    }
    /**
     * Returns the Bluetooth MAC, or "" when none can be read. MTK models return inside the first
     * branch and never reach the system-signature check.
     */
    public String getBluetoothAddress(Context context) {
        String address = null;
        if (isMtkDevice()) {
            BluetoothAdapter ba = BluetoothAdapter.getDefaultAdapter();
            if (ba != null) {
                // On MTK models, a disabled adapter gives "" without consulting the BtMac setting.
                if (!ba.isEnabled()) {
                    return "";
                } else {
                    if (Build.VERSION.SDK_INT >= 17) {
                        address = Settings.Global.getString(context.getContentResolver(), "BtMac");
                    }
                    // A non-empty BtMac setting is returned exactly as stored; only the adapter's
                    // own address is lower-cased.
                    if (address == null || address.isEmpty()) {
                        address = ba.getAddress();
                        if (TextUtils.isEmpty(address)) {
                            return "";
                        } else {
                            Log.e(TAG, "btMac address=" + address);
                            return address.toLowerCase();
                        }
                    } else {
                        Log.e(TAG, "btMac=" + address);
                        return address;
                    }
                }
            } else {
                return "";
            }
        }
        // Outside MTK, the adapter address is read directly only by system-signed apps or on API
        // 22 and below. In other cases, or when that address is null or the read throws, the
        // cw_bt_address system setting is used.
        boolean isSystemApp = isSystemSign(context, context.getPackageName());
        Log.i(TAG, "getBluetoothAddress isSystemApp=" + isSystemApp);
        if (isSystemApp || Build.VERSION.SDK_INT <= 22) {
            BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            Log.i(TAG, "getBluetoothAddress isSystemApp bluetooth=" + bluetoothAdapter);
            if (bluetoothAdapter != null) {
                try {
                    address = bluetoothAdapter.getAddress();
                    if (address != null) {
                        Log.i(TAG, "getBluetoothAddress isSystemApp address=" + address);
                        return address;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        address = Settings.System.getString(context.getContentResolver(), "cw_bt_address");
        Log.i(TAG, "getBluetoothAddress cw_bt_address=" + address);
        if (TextUtils.isEmpty(address)) {
            // ask the helper service to store the address, then read it again
            Intent intent = new Intent();
            intent.setPackage("com.cw.getbtmac");
            intent.setAction("com.cw.getbtmac.READ_BT_MAC");
            context.startService(intent);
            // Starting the service gives no reply, so this fixed 200 ms wait is all that separates
            // the request from the second read. If the setting is still empty afterwards, "" is
            // returned.
            SystemClock.sleep(200);
            address = Settings.System.getString(context.getContentResolver(), "cw_bt_address");
            if (TextUtils.isEmpty(address)) {
                return "";
            } else {
                return address;
            }
        } else {
            return address;
        }
    }
    /**
     * For the listed models, the MAC is requested from the settings app by broadcast and read back
     * from Settings.System cw_wifi_mac. MTK models use Settings.Global WiFiMac or the wlan0
     * interface. All other models choose a source by API level.
     */
    public String getwifiMacAddress(Context context) {
        if (getCustModle().equals("C66P_SM6115_110") ||
                getCustModle().equals("C61P_SM6115_110")||
                getCustModle().equals("C60_6765_110")||
                getCustModle().equals("P80_8953_90") || getCustModle().equals("MC50_4350_120")
                || getCustModle().equals("P80_8786_130")|| getCustModle().equals("MC51_4350_140")) {
            // When Wi-Fi is neither enabled nor enabling, it is switched on and the thread sleeps
            // 1000 ms before the request is sent.
            if (!WifiUtil.isWifiEnabled(context)) {
                WifiUtil.enableWifi(context);
                SystemClock.sleep(1000);
            }
            Intent intent = new Intent("com.chengwei.GET_MAC");
            intent.setPackage("com.android.settings");
            context.sendBroadcast(intent);
            // The broadcast returns no answer directly; the value is read from settings after 200
            // ms and can still be null or empty at that point.
            SystemClock.sleep(200);
            String cw_wifi_mac = Settings.System.getString(context.getContentResolver(), "cw_wifi_mac");
            if (cw_wifi_mac != null && cw_wifi_mac.length() > 0) {
                cw_wifi_mac = cw_wifi_mac.toUpperCase();
            }
            // Only P80_8953_90 falls back to reading the interface, so the other listed models can
            // return null or "" here.
            if (TextUtils.isEmpty(cw_wifi_mac) && getCustModle().equals("P80_8953_90")) {
                return getLocalMacAddress6Above();
            }
            return cw_wifi_mac;
        } else {
            if (isMtkDevice()) {
                try {
                    // A non-empty WiFiMac setting takes priority. Otherwise the wlan0 scan below
                    // formats the bytes exactly as getLocalMacAddress6Above does.
                    String mac = Settings.Global.getString(context.getContentResolver(), "WiFiMac");
                    if (mac == null || mac.isEmpty()) {
                        List<NetworkInterface> all = Collections.list(NetworkInterface.getNetworkInterfaces());
                        for (NetworkInterface nif : all) {
                            if (!nif.getName().equalsIgnoreCase("wlan0")) continue;
                            byte[] macBytes = nif.getHardwareAddress();
                            if (macBytes == null) {
                                return "";
                            }
                            StringBuilder res1 = new StringBuilder();
                            for (byte b : macBytes) {
                                res1.append(String.format("%02X:", b));
                            }

                            if (res1.length() > 0) {
                                res1.deleteCharAt(res1.length() - 1);
                            }
                            return res1.toString();
                        }
                    } else {
                        return mac;
                    }
                } catch (Exception ex) {
                    return "02:00:00:00:00:00";
                }
                return "02:00:00:00:00:00";
            }
            if (Build.VERSION.SDK_INT >= 23) {
                return getLocalMacAddress6Above();
            } else if (Build.VERSION.SDK_INT > 22) {
                return getMac();
            }
            // Only API 22 and below get here. They read the MAC from the current connection info
            // and return the text "NULL" when there is none.
            WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wm.getConnectionInfo();
            if (null == wifiInfo) {
                return "NULL";
            }
            return wifiInfo.getMacAddress();
        }
    }

    /**
     * Returns the first IMEI and, when imei2 has a slot, may put the second IMEI in imei2[0].
     * Sources are tried in this order: properties for C60_QCM2150_100, Settings.System for a fixed
     * model list, Settings.Global for MTK, then TelephonyManager.
     */
    @SuppressLint("MissingPermission")
    public String getImei(String[] imei2, Context context) {
        Log.e(TAG, "getImei: 349 : " );
        if (getCustModle().equals("C60_QCM2150_100")) {
            return getImeiC60(imei2);
        } else {
            if (DeviceConfiguration_qcom.getModel().equals("C60_SMD450_100") || DeviceConfiguration_qcom.getModel().equals("C60_6765_110") || DeviceConfiguration_qcom.getModel().equals("C61P_SM6115_110") || DeviceConfiguration_qcom.getModel().equals("C66P_SM6115_110") || DeviceConfiguration_qcom.getModel().equals("C66_SMD450_90") || DeviceConfiguration_qcom.getModel().equals("P80_8786_130") ||CWDeviceInfo.getDeviceInfo().getModelAndCpu().equals("MC51_4350_140") ||CWDeviceInfo.getDeviceInfo().getModelAndCpu().equals("MC50_4350_120")) {
                return getImeiC60_smd450(imei2, context);
            } else {
                if (isMtkDevice()) {
                    return getImei_mtk(imei2, context);
                }
                String imei1 = null;
                if (Build.VERSION.SDK_INT >= 23) {
                    try {
                        // getImei(int slot) is looked up by reflection
                        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                        Method getDeviceIdMethod = tm.getClass().getDeclaredMethod("getImei", int.class);
                        String imei11 = (String) getDeviceIdMethod.invoke(tm, 0);
                        String imei22 = (String) getDeviceIdMethod.invoke(tm, 1);
                        Log.i(TAG, "AppCenter model=" + getCustModle() + "  IMEI1=" + imei11 + "  imei2=" + imei22);
                        // When both slots are read, slot 1 goes into imei2[0]. When only one is
                        // read, that one is returned and imei2 is left untouched. When neither is
                        // read, or any exception occurs, the result is null.
                        if (imei11 != null && imei22 != null) {
                            if (imei2 != null && imei2.length > 0) {
                                imei2[0] = imei22;
                            }
                            return imei11;
                        } else if (imei11 != null) {
                            return imei11;
                        } else if (imei22 != null) {
                            return imei22;
                        } else {
                            return null;
                        }
                    } catch (Exception e) {
                        return null;
                    }
                } else {
                    TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                    // Below API 23, getDeviceId supplies a single IMEI and imei2 is never filled.
                    imei1 = tm.getDeviceId();
                }
                return imei1;
            }
        }
    }
}
