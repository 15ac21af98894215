/*
 * Reads device identity values (serial number, Bluetooth and wifi MAC addresses, and IMEIs),
 * choosing a source for each by device model. Each public getter tests
 * DeviceConfiguration_qcom.getModel(), CWDeviceInfo's model-and-CPU string or isMtkDevice() in a
 * fixed order, and the first match decides the source. That source is a hidden system property
 * read by reflection, a Settings.System or Settings.Global entry, a network interface, or the
 * Bluetooth or telephony service. Some paths ask another component to publish a value into
 * Settings and then sleep before reading it, so a call can block the calling thread for up to 1.2
 * seconds. getImei returns the first IMEI and reports the second through element 0 of an array the
 * caller supplies.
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
import java.util.Iterator;
import java.util.List;

public class SNUtils {

    private static String TAG = SNUtils.class.getSimpleName();
    /**
     * Tries the source for the matched model first, then falls back to Build.SERIAL whenever that
     * source gave null or an empty string; a model that matches no branch goes straight to the
     * fallback.
     */
    public String getSerialNum(Context context) {
        String sn = "";
        if (DeviceConfiguration_qcom.getModel().equals("P80_8953_90")) {
            sn = getAndroid90Sn();
        } else if (DeviceConfiguration_qcom.getModel().equals("C60_QCM2150_100") || DeviceConfiguration_qcom.getModel().equals("C61P_SM6115_110") || DeviceConfiguration_qcom.getModel().equals("C66P_SM6115_110")) {
            // These three qcom models share one property key, while MC51_4350_140 below reads a
            // different key.
            sn = getSystemProperties("persist.quectel.sn");
        }else if (CWDeviceInfo.getDeviceInfo().getModelAndCpu().equals("MC51_4350_140")){
            sn = getSystemProperties("persist.sys.quectel.sn");
        } else if (CWDeviceInfo.getDeviceInfo().getModelAndCpu().equals("MC50_4350_120")){
            sn = getSystemProperties("persist.quectel.sn");
        }else if(DeviceConfiguration_qcom.getModel().equals("C60_SMD450_100")){
            sn = getSNC60_smd450(context);
        } else if (DeviceConfiguration_qcom.getModel().equals("C60_6765_110")){
            sn = getSystemProperties("vendor.gsm.serial");
            // the serial number is the part before the first space
            int spaceIndex = sn.indexOf(" ");
            // Example: "ABC123 extra" gives "ABC123"; with no space, indexOf returns -1 and the
            // value is kept whole.
            if (spaceIndex >= 0) {
                sn = sn.substring(0, spaceIndex);
            }
            Log.i(TAG, "sn="+sn+" sn.length="+sn.length());
        } else if (isMtkDevice()) {
            // Settings.Global exists only from API 17, so on older releases sn stays empty and the
            // Build.SERIAL fallback applies.
            if(Build.VERSION.SDK_INT >= 17) {
                sn = Settings.Global.getString(context.getContentResolver(), "Serial");
            }
        }
        // This catches both a missing Settings entry (null) and a failed or empty property read
        // ("").
        if (sn == null || sn.isEmpty()) {
            sn = Build.SERIAL;
            Log.i(TAG, "getSerialNum Build.getSerial="+sn);
        }
        Log.i(TAG, "getSerialNum sn="+sn);
        return sn;
    }

    /**
     * Reads persist.radio.sn by calling the hidden android.os.SystemProperties.get(String) through
     * reflection; any failure is printed and leaves the empty string.
     */
    private String getAndroid90Sn() {
        String sn = "";
        try {
            Class<?> spClz = Class.forName("android.os.SystemProperties");
            Method method = spClz.getDeclaredMethod("get", new Class[]{String.class});
            if (method != null) {
                sn = (String) method.invoke(null, new Object[]{"persist.radio.sn"});
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.i(TAG, "getAndroid90Sn>>>>>>>>>>>>>>>>>>sn="+sn);
        return sn;
    }

    /**
     * Returns null when the cw_sn_num entry is absent, and getSerialNum then replaces that with
     * Build.SERIAL.
     */
    private String getSNC60_smd450(Context context) {
        return Settings.System.getString(context.getContentResolver(), "cw_sn_num");
    }

    /**
     * MTK devices read the BtMac setting and then the adapter. Other devices use the adapter
     * directly when the app is platform-signed or runs on API 22 or lower. Everything else reads
     * the cw_bt_address setting and asks a helper service to fill it when it is empty. An empty
     * string, not null, comes back when nothing is found.
     */
    public String getBluetoothAddress(Context context) {
        if (isMtkDevice()) {
            BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            if (bluetoothAdapter == null) {
                return "";
            }
            String btMac = null;
			// A disabled adapter gives "" without the BtMac setting being consulted at all.
			if(!bluetoothAdapter.isEnabled()) {
                return "";
            }

            if(Build.VERSION.SDK_INT >= 17) {
                btMac = Settings.Global.getString(context.getContentResolver(), "BtMac");
            }
            // The adapter address is used only when the BtMac setting is missing or empty, and it
            // is lowercased; a stored BtMac value is returned unchanged.
            if (btMac == null || btMac.isEmpty()) {
                btMac = bluetoothAdapter.getAddress();
                if (!TextUtils.isEmpty(btMac)) {
                    Log.e(TAG, "btMac address=" + btMac);
                    btMac = btMac.toLowerCase();
                } else {
                    btMac = "";
                }
            } else {
                Log.e(TAG, "btMac=" + btMac);
            }

            return btMac;
        }

        boolean isSystemApp = isSystemSign(context, context.getPackageName());
        Log.i(TAG, "getBluetoothAddress isSystemApp=" + isSystemApp);
        // On API 22 and lower, any app reads the adapter address; above that, only a
        // platform-signed app gets here. A null address or an exception falls through to the
        // settings lookup below.
        if (isSystemApp || Build.VERSION.SDK_INT <= 22) {
            BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            Log.i(TAG, "getBluetoothAddress isSystemApp bluetooth=" + bluetoothAdapter);

            if (bluetoothAdapter != null) {
                try {
                    if (bluetoothAdapter.getAddress() != null) {
                        String address = bluetoothAdapter.getAddress();
                        Log.i(TAG, "getBluetoothAddress isSystemApp address=" + address);
                        return address;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        String btMac = Settings.System.getString(context.getContentResolver(), "cw_bt_address");
        Log.i(TAG, "getBluetoothAddress cw_bt_address=" + btMac);
        // When the setting is empty, a helper service in another package is started, and the
        // setting is read again after 200 ms; if nothing has been stored by then, the result is
        // "".
        if (TextUtils.isEmpty(btMac)) {
            Intent intent = new Intent();
            intent.setPackage("com.cw.getbtmac");
            intent.setAction("com.cw.getbtmac.READ_BT_MAC");
            context.startService(intent);
            SystemClock.sleep(200);
            btMac = Settings.System.getString(context.getContentResolver(), "cw_bt_address");
            if (TextUtils.isEmpty(btMac)) {
                btMac = "";
            }
        }

        return btMac;
    }

    /**
     * The listed qcom models ask the settings app for the address. MTK devices read
     * Settings.Global and then the wlan0 interface. Other devices read the interface on API 23 and
     * above, and use WifiManager below that.
     */
    public String getwifiMacAddress(Context context) {
        if (getCustModle().equals("C66P_SM6115_110") || getCustModle().equals("C61P_SM6115_110") ||
                getCustModle().equals("C60_6765_110") ||
                getCustModle().equals("P80_8953_90") || getCustModle().equals("MC50_4350_120") ||
                getCustModle().equals("P80_8786_130") || getCustModle().equals("MC51_4350_140")) {
            // Wifi is switched on first if it is off, with a one-second wait, and it is left on
            // afterwards.
            if (!WifiUtil.isWifiEnabled(context)) {
                WifiUtil.enableWifi(context);
                SystemClock.sleep(1000);
            }
            Intent intent = new Intent("com.chengwei.GET_MAC");
            intent.setPackage("com.android.settings");
            context.sendBroadcast(intent);

            SystemClock.sleep(200);
            // The setting is read 200 ms after the broadcast. An absent entry gives null, which is
            // returned as is for every listed model except P80_8953_90, which falls back to
            // reading the interface.
            String mac = Settings.System.getString(context.getContentResolver(), "cw_wifi_mac");
            if (mac != null && mac.length() > 0) {
                mac = mac.toUpperCase();
            }
            if(TextUtils.isEmpty(mac) && getCustModle().equals("P80_8953_90")){
                mac = getLocalMacAddress6Above();
            }
            return mac;
        } else if (isMtkDevice()) {
            try {
                String wifiMac = Settings.Global.getString(context.getContentResolver(), "WiFiMac");
                if (wifiMac != null && !wifiMac.isEmpty()) {
                    return wifiMac;
                }

                // The wlan0 lookup and formatting match getLocalMacAddress6Above; having no wlan0
                // interface, or an exception, leads to the fixed fallback address below.
                List<NetworkInterface> all = Collections.list(NetworkInterface
                        .getNetworkInterfaces());
                for (NetworkInterface nif : all) {
                    if (!nif.getName().equalsIgnoreCase("wlan0")) {
                        continue;
                    }

                    byte[] macBytes = nif.getHardwareAddress();

                    if (macBytes == null) {
                        return "";
                    }

                    StringBuilder macText = new StringBuilder();
                    for (byte b : macBytes) {
                        macText.append(String.format("%02X:", b));
                    }
                    if (macText.length() > 0) {
                        macText.deleteCharAt(macText.length() - 1);
                    }
                    return macText.toString();
                }

            } catch (Exception ex) {
                // fall back to the default address below
            }
            return "02:00:00:00:00:00";

        } else if (Build.VERSION.SDK_INT >= 23) {
            return getLocalMacAddress6Above();
        } else if (Build.VERSION.SDK_INT > 22) {
            return getMac();
        } else {
            // Before API 23 the address comes from the current connection info; when there is
            // none, the literal string "NULL" is returned.
            WifiManager wifimanage = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiinfo = wifimanage.getConnectionInfo();
            if(wifiinfo == null){
                return "NULL";
            }
            return wifiinfo.getMacAddress();
        }
    }

    /**
     * True when the MTK model, or CWDeviceInfo's model-and-CPU string, equals one of the listed
     * names; every public getter uses it to pick its MTK-specific branch.
     */
    private boolean isMtkDevice() {
        return DeviceConfiguration_mtk.getModel().equals(DeviceConfiguration_mtk.C70_6765) ||
                DeviceConfiguration_mtk.getModel().equals(DeviceConfiguration_mtk.C71_6765) ||
                DeviceConfiguration_mtk.getModel().equals(DeviceConfiguration_mtk.C72_6765) ||
                DeviceConfiguration_mtk.getModel().equals(DeviceConfiguration_mtk.C75_6765) ||
                DeviceConfiguration_mtk.getModel().equals(DeviceConfiguration_mtk.C76_6765) ||
                DeviceConfiguration_mtk.getModel().equals(DeviceConfiguration_mtk.CW103_6765) ||
                DeviceConfiguration_mtk.getModel().equals("C6000_6762") ||
                DeviceConfiguration_mtk.getModel().equals("C90") ||
                DeviceConfiguration_mtk.getModel().equals(DeviceConfiguration_mtk.CW95_6762) ||
                CWDeviceInfo.getDeviceInfo().getModelAndCpu().equals("CW102_6761") ||
                CWDeviceInfo.getDeviceInfo().getModelAndCpu().equals("CW107_6762") ||
                CWDeviceInfo.getDeviceInfo().getModelAndCpu().equals("CW108_8781") ||
				CWDeviceInfo.getDeviceInfo().getModelAndCpu().equals("CW108_8791");
    }

    /**
     * Does the same reflective read as getAndroid90Sn for any key; the result, or "" after a
     * failure, is logged at error level.
     */
    private String getSystemProperties(String key) {
        String value = "";
        try {
            Class<?> spClz = Class.forName("android.os.SystemProperties");
            Method method = spClz.getDeclaredMethod("get", new Class[]{String.class});
            if (method != null) {
                value = (String) method.invoke(null, new Object[]{key});
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.e(TAG, key + " =" + value);
        return value;
    }

    /**
     * True only when checkSignatures reports SIGNATURE_MATCH against the fixed uid; any other
     * result counts as not system-signed.
     */
    private boolean isSystemSign(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        int state = pm.checkSignatures(getUid(context, packageName), 1000);  // 1000为系统平台的签名uid
        if (state == PackageManager.SIGNATURE_MATCH) {
            Log.i(TAG , "isSystemApplication: true");
            return true;
        }
        Log.i(TAG , "isSystemApplication: false");
        return false;
    }

    private int getUid(Context context, String packageName) {
        // Stays -1 when the package is not found, and that value is passed on to checkSignatures
        // unchanged.
        int uid = -1;
        try {
            PackageManager pm = context.getPackageManager();
            ApplicationInfo ai = pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            Log.i(TAG , "ai.uid: " + ai.uid);
            uid = ai.uid;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return uid;
    }

    /**
     * Runs cat on wlan0's sysfs address file and returns its first line, trimmed; returns null
     * when no line is read or the command throws an IOException.
     */
    private String getMac() {
        String macSerial = null;
        String str = "";
        InputStreamReader ir = null;
        LineNumberReader input = null;
        try {
            Process pp = Runtime.getRuntime().exec("cat /sys/class/net/wlan0/address");
            ir = new InputStreamReader(pp.getInputStream());
            input = new LineNumberReader(ir);
            // The loop ends on the first non-null line, or at end of stream when readLine returns
            // null.
            for (; null != str; ) {
                str = input.readLine();
                if (str != null) {
                    macSerial = str.trim();
                    break;
                }
            }
            try {
                ir.close();
                input.close();
            } catch (Exception e) {
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        } finally {
            // The finally block closes both readers on every path, which also covers a read that
            // threw before the inner close ran.
            try {
                if (ir != null) {
                    ir.close();
                }
                if (input != null) {
                    input.close();
                }
            } catch (Exception e) {
            }
        }
        return macSerial;
    }

    /**
     * Finds the interface named wlan0, ignoring case. A wlan0 without a hardware address gives "",
     * while no wlan0 or any exception gives the fixed fallback address.
     */
    public static String getLocalMacAddress6Above() {
        try {
            List<NetworkInterface> all = Collections.list(NetworkInterface.getNetworkInterfaces());
            Iterator it = all.iterator();
            while (true) {
                if (!it.hasNext()) {
                    break;
                }
                NetworkInterface nif = (NetworkInterface) it.next();
                if (nif.getName().equalsIgnoreCase("wlan0")) {
                    byte[] macBytes = nif.getHardwareAddress();
                    if (macBytes == null) {
                        return "";
                    }
                    StringBuilder macText = new StringBuilder();
                    // %02X writes each byte as two uppercase hex digits, taking negative bytes as
                    // unsigned, so bytes 0x0A, 0xBC, 0x01 give "0A:BC:01:"; the trailing colon is
                    // then removed to leave "0A:BC:01".
                    for (byte b : macBytes) {
                        macText.append(String.format("%02X:", b));
                    }
                    if (macText.length() > 0) {
                        macText.deleteCharAt(macText.length() - 1);
                    }
                    return macText.toString();
                }
            }
        } catch (Exception e) {
            // fall back to the default address below
        }
        return "02:00:00:00:00:00";
    }

    /**
     * Gives the qcom model string that getwifiMacAddress and getImei compare against.
     */
    private String getCustModle() {
        return DeviceConfiguration_qcom.getModel();
    }

    /**
     * Returns the first IMEI and, when the source also has a second, stores it in imei2[0] if
     * imei2 is non-null and non-empty. Some paths leave imei2[0] untouched, so callers must not
     * assume it was set. The lint suppression covers the telephony calls made here without a
     * permission check.
     */
    @SuppressLint("MissingPermission")
    public String getImei(String[] imei2, Context context) {
        Log.e(TAG, "getImei: 349 : ");
        if(getCustModle().equals("C60_QCM2150_100")){

            return getImeiC60(imei2);
        } else if(DeviceConfiguration_qcom.getModel().equals("C60_SMD450_100") || DeviceConfiguration_qcom.getModel().equals("C60_6765_110")
        || DeviceConfiguration_qcom.getModel().equals("C61P_SM6115_110") || DeviceConfiguration_qcom.getModel().equals("C66P_SM6115_110") || DeviceConfiguration_qcom.getModel().equals("C66_SMD450_90") || DeviceConfiguration_qcom.getModel().equals("P80_8786_130") || CWDeviceInfo.getDeviceInfo().getModelAndCpu().equals("MC51_4350_140") || CWDeviceInfo.getDeviceInfo().getModelAndCpu().equals("MC50_4350_120")){
            return getImeiC60_smd450(imei2, context);
        }
          else if(isMtkDevice()){
            return getImei_mtk(imei2, context);
        }
          else {
              // Below API 23 the device id is returned and imei2 is never written.
              if(Build.VERSION.SDK_INT<23) {
                  TelephonyManager telephonyManager =  (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                  return telephonyManager.getDeviceId();
              }else {
                  try {
                      TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                  // getImei(int) is looked up reflectively on the manager's runtime class and
                  // called for slots 0 and 1.
                  Method getImeiMethod = telephonyManager.getClass().getDeclaredMethod("getImei", int.class);// (int slotId)
                  Object imei1 = getImeiMethod.invoke(telephonyManager, 0);// 卡槽一
                  Object imei2Value = getImeiMethod.invoke(telephonyManager, 1);// 卡槽二
                  Log.i(TAG, "AppCenter model="+getCustModle()+"  IMEI1=" + imei1 + "  imei2=" + imei2Value);

                  // imei2[0] is written only when both slots returned a value. Example: slot 0
                  // null and slot 1 "B" returns "B" and leaves imei2[0] unchanged.
                  if (imei1 != null && imei2Value != null) {
                      if(imei2 != null && imei2.length >0) {
                          imei2[0] = imei2Value.toString();
                      }
                      return imei1.toString();
                  } else if(imei1 != null){
                      return imei1.toString();
                  }else if(imei2Value != null){
                      return imei2Value.toString();
                  }else {
                      return null;
                  }
              } catch (Exception e) {
                  // A missing method, a failed call or a permission error raised by the service
                  // all end here and give null.
                  return null;
              }
              }
          }
    }

    private String getImeiC60(String[] imei2) {
        String imei1 = getSystemProperties("persist.quectel.imei1");//获取曲通接口的IMEI1
        String imei2Value = getSystemProperties("persist.quectel.imei2");//获取曲通接口的IMEI2
        // A failed property read yields "", which passes this null check, so "" is copied into
        // imei2[0].
        if (imei2Value != null) {
            if (imei2 != null && imei2.length > 0) {
                imei2[0] = imei2Value;
            }
        }

        return imei1;
    }

    private String getImeiC60_smd450(String[] imei2, Context context) {
        // Both values come from Settings.System through the application context. A missing entry
        // is null, so imei2[0] is written only when cw_imei_two exists, and the result is null
        // when cw_imei_one is absent.
        String imei1 = Settings.System.getString(context.getApplicationContext().getContentResolver(), "cw_imei_one");
        String imei2Value = Settings.System.getString(context.getApplicationContext().getContentResolver(), "cw_imei_two");
        if (imei2Value != null) {
            if (imei2 != null && imei2.length > 0) {
                imei2[0] = imei2Value;
            }
        }

        return imei1;
    }

    /**
     * Like the other readers, this one writes imei2[0] only when imei2 is non-null and non-empty,
     * and only when both settings values are set.
     */
    private String getImei_mtk(String[] imei2, Context context) {
        String imei1 = Settings.Global.getString(context.getContentResolver(), "Imei1");
        String imei2Value = Settings.Global.getString(context.getContentResolver(), "Imei2");
        // Example: with Imei1 missing and Imei2 "B", imei2[0] stays unchanged and null is
        // returned.
        if (!TextUtils.isEmpty(imei1) && !TextUtils.isEmpty(imei2Value)
                && imei2 != null && imei2.length > 0) {
            imei2[0] = imei2Value;
        }
        return imei1;
    }
}
