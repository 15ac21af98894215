/*
 * Reads and writes Android system properties that act as device feature switches, reaching
 * android.os.SystemProperties through reflection in getSystemProperty and setSystemProperty. Each
 * feature pair maps a boolean to the strings 0 or 1 and back. For camera, OTG, Wi-Fi, volume
 * setting, Bluetooth and mobile data, enabled is stored as 0 and disabled as 1, while screenshot
 * uses the reverse, 1 for enabled. The white-list mode is stored as a decimal string, the serial
 * number is read as is, and a lazily created shared instance is offered alongside the public
 * constructor.
 */
package com.rscja.team.mtk.system;

import android.util.Log;

import com.rscja.utility.StringUtility;

import java.lang.reflect.Method;

public class SystemPropUtils {

    //保存单例的静态变量
    public static SystemPropUtils instance = null;

    //打印日志的标签
    public String tag = "SystemPropUtils";

    //system属性的Key
    public final static String cameraProp = "persist.sys.rscja.camera";//拍照设置属性
    public final static String volSettingProp = "persist.sys.rscja.volsetting";//音量设置属性
    public final static String dataProp = "persist.sys.rscja.dataable";//流量开关属性
    public final static String wifiProp = "persist.sys.rscja.wifi"; //wifi开关属性
    public final static String btProp = "persist.sys.rscja.bt";//蓝牙开关属性
    public final static String nvbShowProp = "persist.sys.rscja.nvbshow";//是否隐藏导航栏属性
	public final static String otgProp ="persist.sys.rscja.otg";//OTG开关属性
    public final static String screenshotProp ="persist.sys.rscja.screenshot";//截屏开关属性
    public final static String whiteAppProp="persist.sys.rscja.whiteapp";//应用白名单
    public final static String serialNoProp = "ro.serialno";//设备SN号属性

    //system属性的值
    public final String offValue = "0";//开关属性对应系统的关闭值
    public final String onValue = "1";//开关属性对应系统的开启值

    public SystemPropUtils() {

    }

    /**
     * 获取SystemPropUtils的单例
     *
     * @return
     */
    public static SystemPropUtils getInstance() {
        if (instance == null) {
            instance = new SystemPropUtils();
        }
        return instance;
    }

    /**
     * 设置拍照开关
     * @param value 开关值
     * @return
     */
    public boolean setCameraEnabled(boolean value) {
        // Inverted mapping: true writes 0 and false writes 1, matching isCameraEnabled, which
        // reports enabled only for 0.
        return setSystemProperty(cameraProp, value ? offValue : onValue);
    }

    /**
     * 获取拍照的开关状态值
     * @return
     */
    public boolean isCameraEnabled() {
        String value = getSystemProperty(cameraProp);
        // Any value other than exactly 0 counts as disabled; when reflection fails,
        // getSystemProperty returns 0, so this then reports enabled.
        if (offValue.equals(value)) {
            return true;//offValue对应的取值0,开启
        } else {
            return false;
        }
    }

    /**
     * 设置OTG开关
     * @param value 开关值
     * @return
     */
    public boolean setOtgEnabled(boolean value){
        return setSystemProperty(otgProp,value ? offValue : onValue);
    }

    /**
     * 获取OTG的开关状态值
     * @return
     */
    public boolean isOtgEnabled(){
        String value = getSystemProperty(otgProp);
        if (offValue.equals(value)) {
            return true;//offValue对应的取值0,开启
        } else {
            return false;
        }
    }

    /**
     * 设置app白名单模式
     * @param mode 白名单模式值
     * @return
     */
    public boolean setWhiteAppMode(int mode){
        return setSystemProperty(whiteAppProp,String.valueOf(mode));
    }

    /**
     * 获取app白名单设置模式
     * @return
     */
    public int getWhiteAppMode(){
        String value = getSystemProperty(whiteAppProp);
        // The value is parsed only when StringUtility.isOctNumberRex accepts it, and
        // Integer.parseInt reads it in base 10; anything rejected gives mode 0.
        if(StringUtility.isOctNumberRex(value)){
            return Integer.parseInt(value);
        }else{
            return 0;
        }
    }

    /**
     * 设置Wifi开关
     * @param value 开关值
     * @return
     */
    public boolean setWifiEnabled(boolean value) {
        return setSystemProperty(wifiProp, value ? offValue : onValue);
    }

    /**
     * 获取Wifi开关状态
     * @return
     */
    public boolean isWifiEnabled() {
        String value = getSystemProperty(wifiProp);
        if (offValue.equals(value)) {
            return true;//offValue对应的取值0,开启
        } else {
            return false;
        }
    }

    /**
     * 设置截屏开关
     * @param value 开关值
     * @return
     */
    public boolean setScreenshotEnabled(boolean value){
        // Unlike the other switches, screenshot stores 1 for enabled and 0 for disabled.
        return setSystemProperty(screenshotProp,value ? onValue : offValue);
    }

    /**
     * 获取截屏开关状态
     * @return
     */
    public boolean isScreenshotEnabled(){
        String value = getSystemProperty(screenshotProp);
        // Only exactly 1 reports enabled, so a failed read, which returns 0, reports disabled.
        if (onValue.equals(value)) {
            return true;//onValue对应的取值1,开启
        } else {
            return false;
        }
    }

    /**
     * 设置音量条开关
     * @param value 开关值
     * @return
     */
    public boolean setVolumeSettingEnabled(boolean value) {
        return setSystemProperty(volSettingProp, value ? offValue : onValue);
    }

    /**
     * 获取音量条的开关状态值
     * @return
     */
    public boolean isVolumeSettingEnabled() {
        String value = getSystemProperty(volSettingProp);
        if (offValue.equals(value)) {
            return true;//offValue对应的取值0,开启
        } else {
            return false;
        }
    }


    /**
     * 设置蓝牙开关
     * @param value 开关值
     * @return
     */
    public boolean setBluetoothEnabled(boolean value){
        return setSystemProperty(btProp,value ? offValue : onValue);
    }

    /**
     * 获取手机蓝牙的开关状态值
     * @return
     */
    public boolean isBluetoothEnabled() {
        String value = getSystemProperty(btProp);
        if (offValue.equals(value)) {
            return true;//offValue对应的取值0,开启
        } else {
            return false;
        }
    }

    /**
     * 获取手机流量的开关状态
     * @return
     */
    public boolean isDataEnabled() {
        String value = getSystemProperty(dataProp);
        if (offValue.equals(value)) {
            return true;//offValue对应的取值0,开启
        } else {
            return false;
        }
    }

    /**
     * 设置流量开关
     * @param enabled 开关值
     * @return
     */
    public boolean setDataEnabled(boolean enabled){
        return setSystemProperty(dataProp,enabled ? offValue : onValue);
    }

    /**
     * 获取设备的SN号
     * @return
     */
    public String getSerialNumber() {
        // If reflection fails this returns 0 rather than a serial number.
        return getSystemProperty(serialNoProp);
    }

    /**
     * 查询system属性的值
     * @param prop 系统属性的关键字(属性名)
     * @return 属性对应的值
     */
    public final String getSystemProperty(String prop) {
        // Starts at offValue so that any reflection failure (class or method not found, invocation
        // error) returns 0; the exception is neither logged nor rethrown.
        String value = offValue;
        try {
            Class<?> cls = Class.forName("android.os.SystemProperties");
            // Uses the one-argument get, so no caller-supplied default is passed.
            Method method = cls.getMethod("get", String.class);
            value = (String) method.invoke(null, prop);
        } catch (Exception e) {

        }
        return value;
    }

    /**
     * 设置system属性的值
     * @param prop 系统属性的关键字(属性名)
     * @param propValue 将要设置的值
     * @return 是否设置成功
     */
    public final boolean setSystemProperty(String prop, String propValue) {
        try {
            Class<?> cls = Class.forName("android.os.SystemProperties");
            Method method = cls.getMethod("set", new Class[]{String.class,
                    String.class});
            // The first invoke argument is the Class object, which Method.invoke ignores for a
            // static method.
            method.invoke(cls, prop, propValue);
            return true;
        } catch (Exception e) {
            // Any exception from the lookup or from the set call lands here and is logged under
            // tag with a false result; true only means the call did not throw.
            Log.e(tag, "set prop==> e:" + e.toString());
            return false;
        }
    }

}
