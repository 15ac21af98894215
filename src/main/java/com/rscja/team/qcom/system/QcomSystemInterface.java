/*
 * Implements the system control interface by combining three mechanisms: system properties through
 * SystemPropHelper, integer flags in the system settings table through KeySettingsHelper, and
 * intents sent to specific packages. Reads come only from the stored property or setting, while
 * several setters also notify a package so it can apply the change. The shared context supplies
 * the content resolver, system services and broadcasts, so it must be non-null before any method
 * that uses it is called. The app whitelist is read from a content provider, and only when the
 * whitelist mode property equals 1.
 */
package com.rscja.team.qcom.system;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.util.Log;

import com.rscja.system.ISystemInterfaces;

import java.util.ArrayList;
import java.util.List;

public class QcomSystemInterface implements ISystemInterfaces {
	/**
	 * Public so that subclasses can use it for their own broadcasts.
	 */
	public Context context;

	public QcomSystemInterface(Context context) {
		this.context = context;
	}

	/**
	 * Sends a broadcast limited to one package, carrying only an action and no extras.
	 */
	private void sendActionToPackage(String action, String pkg) {
		Intent intent = new Intent();
		intent.setPackage(pkg);
		intent.setAction(action);
		context.sendBroadcast(intent);
	}

	@Override
	public boolean isEnableSystemSettingButton() {
		return SystemPropHelper.getInstance().isVolumeSettingEnabled();
	}

	@Override
	public boolean setEnableSystemSettingButton(boolean enable) {
		return SystemPropHelper.getInstance().setVolumeSettingEnabled(enable);
	}

	@Override
	public boolean isEnableNavigationBar() {
		return SystemPropHelper.getInstance().isNavigationBarEnabled();
	}

	@Override
	public boolean setEnableNavigationBar(boolean enable) {
		// The broadcast goes out before the property is written, and the method returns only the
		// result of the property write.
		String action = enable ? "com.chengwei.NavBar_ENABLE"
				: "com.chengwei.NavBar_DISABLED";
		sendActionToPackage(action, "com.android.systemui");
		return SystemPropHelper.getInstance().setNavigationBarEnabled(enable);
	}

	@Override
	public boolean isEnableHomeKey() {
		return KeySettingsHelper.getInstance().isHomeKeyEnabled(context);
	}

	@Override
	public boolean setEnableHomeKey(boolean enable) {
		return KeySettingsHelper.getInstance().setHomeKeyEnabled(context,
				enable);
	}

	@Override
	public boolean isEnablePanelBar() {
		return KeySettingsHelper.getInstance().isPanelBarEnabled(context);
	}

	@Override
	public boolean setEnablePanelBar(boolean enable) {
		return KeySettingsHelper.getInstance().setPanelBarEnabled(context,
				enable);
	}

	@Override
	public boolean setEnableWifi(boolean enable) {

		// Records the flag in the property first and then toggles the radio. The returned value
		// comes from WifiManager, not from the property write, so a failed property write still
		// returns true if the radio call succeeds.
		WifiManager wifiManager = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		if (enable) {
			SystemPropHelper.getInstance().setWifiEnabled(true);
			return wifiManager.setWifiEnabled(true);
		} else {
			SystemPropHelper.getInstance().setWifiEnabled(false);
			return wifiManager.setWifiEnabled(false);
		}
	}

	@Override
	public boolean isEnableWifi() {
		return SystemPropHelper.getInstance().isWifiEnabled();
	}

	@Override
	public boolean setEnableMenuKey(boolean enable) {
		return KeySettingsHelper.getInstance().setMenuKeyEnabled(context,
				enable);
	}

	@Override
	public boolean isEnableMenuKey() {
		return KeySettingsHelper.getInstance().isMenuKeyEnabled(context);
	}

	@Override
	public boolean setEnable4G(boolean enable) {
		// The result of the property write is ignored; both branches notify the settings package
		// and return true.
		SystemPropHelper.getInstance().setDataEnabled(enable);
		if (enable) {
			sendActionToPackage("com.chengwei.DATA_ENABLE",
					"com.android.settings");
			return true;
		} else {
			sendActionToPackage("com.chengwei.DATA_DISABLE",
					"com.android.settings");
			return true;
		}
	}

	@Override
	public boolean isEnable4G() {
		return SystemPropHelper.getInstance().isDataEnabled();
	}

	@Override
	public boolean setEnableCamera(boolean enable) {
		return SystemPropHelper.getInstance().setCameraEnabled(enable);
	}

	@Override
	public boolean isEnableCamera() {
		return SystemPropHelper.getInstance().isCameraEnabled();
	}

	/* 使能关闭蓝牙 */
	@Override
	public boolean setEnableBlueth(boolean enable) {
		// The property is written before the broadcast, and its result is what the caller gets.
		boolean isSuccess = SystemPropHelper.getInstance().setBluetoothEnabled(
				enable);
		String action = enable ? "com.chengwei.BT_ENABLE"
				: "com.chengwei.BT_DISABLE";
		sendActionToPackage(action, "com.android.settings");
		return isSuccess;
	}

	@Override
	public boolean isEnableBlueth() {
		return SystemPropHelper.getInstance().isBluetoothEnabled();
	}

	@Override
	public boolean setEnableOtg(boolean enable) {
		return SystemPropHelper.getInstance().setOtgEnabled(enable);
	}

	@Override
	public boolean isEnableOtg() {
		return SystemPropHelper.getInstance().isOtgEnabled();
	}

	@Override
	public boolean setEnableScreensho(boolean enable) {
		return SystemPropHelper.getInstance().setScreenshotEnabled(enable);
	}

	@Override
	public boolean isEnableScreensho() {
		return SystemPropHelper.getInstance().isScreenshotEnabled();
	}

	@Override
	public boolean isEnableBackKey() {
		return KeySettingsHelper.getInstance().isBackKeyEnabled(context);
	}

	@Override
	public boolean setEnableBackKey(boolean enable) {
		return KeySettingsHelper.getInstance().setBackKeyEnabled(context,
				enable);
	}

	@Override
	public boolean isEnableRecentKey() {
		return KeySettingsHelper.getInstance().isRecentKeyEnabled(context);
	}

	@Override
	public boolean setEnableRecentKey(boolean enable) {
		return KeySettingsHelper.getInstance().setRecentKeyEnabled(context,
				enable);
	}

	@Override
	public String getSN() {
		return SystemPropHelper.getInstance().getSN();
	}

	@Override
	public void setSystemTime(long millis) {
		// Hands the time in milliseconds to the settings package under the extra "time"; the
		// method returns without knowing whether the time was applied.
		Intent intent = new Intent("android.settings.Cw.CHANGETIME");
		intent.putExtra("time", millis);
		intent.setPackage("com.android.settings");
		context.sendBroadcast(intent);
	}

	@Override
	public void addLiveAPP(String[] pkgs) {
		Intent intent = new Intent("com.securitymanager.cw.ADD_LIVE_APP");
		// The whole array goes into one extra; removeLiveAPP uses the same extra name with a
		// different action.
		intent.putExtra("packageName", pkgs);
		intent.setPackage("com.android.securitymanager");
		context.sendBroadcast(intent);
	}

	@Override
	public void removeLiveAPP(String[] pkgs) {
		Intent intent = new Intent("com.securitymanager.cw.REMOVE_LIVE_APP");
		intent.putExtra("packageName", pkgs);
		intent.setPackage("com.android.securitymanager");
		context.sendBroadcast(intent);
	}

	/**
	 * 静默安装
	 * 
	 * @param path
	 *            --> APK 文件的路径
	 */
	@Override
	public void silentInstall(String path) {
		// Install and uninstall share one action and start a service rather than broadcasting. The
		// boolean "install" extra selects the operation, with "path" for an install and "pkg" for
		// an uninstall.
		Intent intent = new Intent("com.rscja.android.install");
		intent.putExtra("install", true);
		intent.putExtra("path", path);
		intent.setPackage("com.example.reboot");
		context.startService(intent);
	}

	/**
	 * @param pkg
	 *            --> 需要静默卸载的APK文件包名
	 */
	@Override
	public void silentUninstall(String pkg) {
		Intent intent = new Intent("com.rscja.android.install");
		intent.putExtra("install", false);
		intent.putExtra("pkg", pkg);
		intent.setPackage("com.example.reboot");
		context.startService(intent);
	}

	@Override
	public List<String> getAppWhiteList() {
		Log.e("zzz", "SystemPropValues.getInstance().getBlackWhiteListState() = "
				+ SystemPropHelper.getInstance().getWhiteAppMode());
		// Any mode other than 1, including the 0 that getWhiteAppMode returns for a value it
		// cannot parse, yields null rather than an empty list.
		if (SystemPropHelper.getInstance().getWhiteAppMode() != 1) {
			return null;
		}

		Uri uri = Uri
				.parse("content://com.android.securitymanager.provider.secProvider/whitelist");
		String nameColumn = "p_name";
		String checkColumn = "_check";
		List<String> applist = new ArrayList<String>();
		Cursor cursor = context.getContentResolver().query(uri, null, null, null,
                null);
		try {
			// A null cursor or zero rows gives an empty list. getColumnIndexOrThrow throws if
			// either column is missing, and the finally block still closes the cursor.
			if (cursor != null && cursor.getCount() > 0) {
				Log.e("zzz", " cursor.getCount() = " + cursor.getCount());
				while (cursor.moveToNext()) {
					String packageName = cursor.getString(cursor
							.getColumnIndexOrThrow(nameColumn));
					int type = cursor.getInt(cursor.getColumnIndexOrThrow(checkColumn));
					Log.e("zzz", " package_name = " + packageName + "     type="
							+ type);
					// Only rows whose check column is 1 are kept, in cursor order; duplicate names
					// are not removed.
					if (type == 1) {
						applist.add(packageName);
					}
				}
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return applist;
	}

	@Override
	public void sendContentToCursor(String content) {
		// Null or empty content is dropped without a broadcast. The intent has no target package,
		// so any receiver registered for the action gets it, and overwrite is false on every call.
		if (content == null || content.length() == 0)
			return;
		Intent intent = new Intent();
		intent.setAction("com.rscja.android.DATA_RESULT");
		intent.putExtra("data", content);
		intent.putExtra("overwrite", false);
		context.sendBroadcast(intent);
	}

}
