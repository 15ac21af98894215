/*
 * Reads and writes Android system properties by finding the SystemProperties class through
 * reflection, and maps feature flags to string values on top of that. Most flags store "0" for
 * enabled and "1" for disabled; the screenshot flag stores "1" for enabled. A failed read comes
 * back as "0", which the getters that treat "0" as enabled report as enabled.
 */
package com.rscja.team.qcom.system;

import android.util.Log;

import com.rscja.utility.StringUtility;

import java.lang.reflect.Method;

public class SystemPropHelper {
	/**
	 * Lazily created shared instance, null until getInstance is first called.
	 */
	public static SystemPropHelper instance;
    public String logTag = "SystemPropUtils"; 
    
    /**
     * These values are inverted: enabled is "0" and disabled is "1" for every flag that uses these
     * two fields.
     */
    public final String enabledValue = "0";
    public final String disabledValue = "1";
    
	/**  相机 */
	public final static String CAMERA_PROP = "persist.sys.camera";

	/**  网络数据 */
    public final static String DATA_ENABLE_PROP = "persist.sys.dataable";

	/**  蓝牙使能 */
	public final static String BLUETOOTH_PROP = "persist.sys.blueth";

	/**  OTG功能使能 */
	public final static String OTG_PROP = "persist.sys.otgable";

	/**  系统设置按键使能 */
	public final static String VOLUME_SETTING_PROP = "persist.sys.volsetting";
	
    /** 屏幕截屏 */
	public final static String SCREENSHOT_PROP = "persist.sys.screenshot";
	
    /** 底部导航栏 */
	public final static String NAV_BAR_PROP = "persist.sys.nvbshow";

	/** WIFI */
	public final static String WIFI_ENABLE_PROP = "persist.sys.wifiable";

	/** 应用白名单*/
	public final static String WHITE_APP_PROP = "persist.sys.whiteapp";
	
	/** SN*/
	public final static String SN_PROP = "persist.quectel.sn";
    
	static public SystemPropHelper getInstance() {
		if (instance == null) {
			instance = new SystemPropHelper();
		}
		return instance;
	}

	/**
	 * 设置相机是否可用
	 */
	public boolean setCameraEnabled(boolean enable) {
		return setSystemProperty(CAMERA_PROP, enable ? enabledValue : disabledValue);
	}
	public boolean isCameraEnabled() {
		// Calls equals on enabledValue, so a null property value cannot throw. Any value other
		// than "0" reads as disabled, while a failed lookup returns "0" and reads as enabled.
		return enabledValue.equals(getSystemProperty(CAMERA_PROP));
	}

	/**
	 * 设置OTG是否可用
	 */
	public boolean setOtgEnabled(boolean enable) {
		return setSystemProperty(OTG_PROP, enable ? enabledValue : disabledValue);
	}

	public boolean isOtgEnabled() {
		return enabledValue.equals(getSystemProperty(OTG_PROP));
	}

	/**
	 * 设置应用白名单的模式
	 */
	public boolean setWhiteAppMode(int mode) {
		// Stores the integer as decimal text; for example, mode 1 becomes "1", which
		// getWhiteAppMode parses back to 1.
		return setSystemProperty(WHITE_APP_PROP, String.valueOf(mode));
	}

	public int getWhiteAppMode() {
		String value = getSystemProperty(WHITE_APP_PROP);
		// Only a value that StringUtility.isOctNumberRex accepts is parsed. Anything it rejects
		// gives 0, which getAppWhiteList treats as whitelist off.
		if (StringUtility.isOctNumberRex(value)) {
			return Integer.parseInt(value);
		}
		return 0;
	}
	
    /**
     * 设置wifi是否可用
     */
    public boolean setWifiEnabled(boolean enable) {
        return setSystemProperty(WIFI_ENABLE_PROP, enable ? enabledValue : disabledValue);
    }
    public boolean isWifiEnabled() {
        return enabledValue.equals(getSystemProperty(WIFI_ENABLE_PROP));
    }
    
    /**
     * 屏幕截屏
     */
    public boolean setScreenshotEnabled(boolean enable) {
        // Uses the opposite encoding from the other flags: "1" for enabled and "0" for disabled.
        return setSystemProperty(SCREENSHOT_PROP, enable ? "1" : "0");
    }
    public boolean isScreenshotEnabled() {
        return "1".equals(getSystemProperty(SCREENSHOT_PROP));
    }	
	
	/**
     * 音量设置按键
     */
    public boolean setVolumeSettingEnabled(boolean enable) {
        return setSystemProperty(VOLUME_SETTING_PROP, enable ? enabledValue : disabledValue);
    }
    public boolean isVolumeSettingEnabled() {
        return enabledValue.equals(getSystemProperty(VOLUME_SETTING_PROP));
    }
    
    /**
     * 蓝牙使能
     */
    public boolean setBluetoothEnabled(boolean enable) {
        return setSystemProperty(BLUETOOTH_PROP, enable ? enabledValue : disabledValue);
    }
    public boolean isBluetoothEnabled() {
        return enabledValue.equals(getSystemProperty(BLUETOOTH_PROP));
    }
    
    /**
     * 导航栏按键使能
     */
    public boolean isNavigationBarEnabled() {
        return enabledValue.equals(getSystemProperty(NAV_BAR_PROP));
    }
    public boolean setNavigationBarEnabled(boolean enable) {
        return setSystemProperty(NAV_BAR_PROP, enable ? enabledValue : disabledValue);
    }
    
	/**
	 * 设置数据连接是否可用
	 */
	public boolean isDataEnabled() {
		return enabledValue.equals(getSystemProperty(DATA_ENABLE_PROP));
	}
	
	public boolean setDataEnabled(boolean enable) {
		return setSystemProperty(DATA_ENABLE_PROP, enable ? enabledValue : disabledValue);
	}	
    
    /**
     * 获取设备sn
     */
    public String getSN() {
        // Returns the raw property text, or "0" if the reflective lookup fails.
        return getSystemProperty(SN_PROP);
    }    
    
    
    
	public final String getSystemProperty(String key) {
		try {
			Class<?> clazz = Class.forName("android.os.SystemProperties");
			Method get = clazz.getMethod("get", String.class);
			// get is static, so invoke receives null as its target. Any exception from the lookup
			// or the invocation becomes "0".
			return (String) get.invoke(null, key);
		} catch (Exception e) {
			return "0";
		}
	}

	public final boolean setSystemProperty(String key, String value) {
		try {
			Class<?> clazz = Class.forName("android.os.SystemProperties");
			Method set = clazz.getMethod("set", String.class, String.class);
			// The class object is passed as the target, which invoke ignores for a static method.
			// Failures are logged under logTag and reported as false.
			set.invoke(clazz, key, value);
			return true;
		} catch (Exception e) {
			Log.e(logTag, "set prop==> e:"+e.toString());
			return false;
		}
	}

}
