/*
 * Default implementation of the device system-control interface, using the caller's context for
 * all its work. Getters and several setters pass straight through to the SystemPropUtils and
 * NavBarSettings singletons. The remaining setters turn a request into an intent: a broadcast to
 * any receiver, a broadcast limited to the settings package, or a service start in an install
 * helper package. getAppWhiteList reads package names from a content provider only when the
 * white-app mode is 1. sendContentToCursor broadcasts non-empty text with overwrite set to false.
 */
package com.rscja.team.mtk.system;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import androidx.annotation.RequiresApi;

import com.rscja.system.ISystemInterfaces;

import java.util.ArrayList;
import java.util.List;

/**
 * 自定义终端系统接口的基类
 */
@RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
public class SystemInterfaceBase implements ISystemInterfaces {
    /**
     * Public and non-final, so subclasses read it directly. Every method dereferences it, so a
     * null context fails on first use rather than in the constructor.
     */
    public Context context;

    public SystemInterfaceBase(Context context) {
        this.context = context;
    }
    /* 获取硬件序列号*/
    @Override
    public String getSN() {
        // Settings.Global.getString gives null when no "Serial" entry exists, so callers can
        // receive null.
        return Settings.Global.getString(context.getContentResolver(), "Serial");
    }
    /* 判断系统设置按钮的启用状态 */
    @Override
    public boolean isEnableSystemSettingButton() {
        return SystemPropUtils.getInstance().isVolumeSettingEnabled();
    }
    /* 设置系统设置按钮的启用状态*/
    @Override
    public boolean setEnableSystemSettingButton(boolean isEnable) {
        return SystemPropUtils.getInstance().setVolumeSettingEnabled(isEnable);
    }
    /* 判断导航栏的启用状态 */
    @Override
    public boolean isEnableNavigationBar() {
        return NavBarSettings.getInstance().isNavBarShown(context);
    }
    /* 设置 导航栏的启用状态*/
    @Override
    public boolean setEnableNavigationBar(boolean isEnable) {
        // Broadcast only; nothing is stored here, and true is returned whatever receivers do with
        // the action.
        String action;
        if (isEnable) {
            action = "android.intent.action.NavBar_ENABLE"; //指定的自定义action
        } else {
            action = "android.intent.action.NavBar_DISABLED"; //指定的自定义action
        }
        sendAction(action);
        return true;
    }
    /**
     * Broadcasts the bare action with the new-task flag; any app registered for the action can
     * receive it.
     */
    public final void sendAction(String action){
        Intent intent = new Intent();
        intent.setAction(action);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.sendBroadcast(intent);
    }
    /**
     * Restricting the intent to pkg means only receivers inside that package get it. Unlike
     * sendAction, no new-task flag is added here.
     */
    public final void sendActionToPackage(String action,String pkg){
        Intent intent = new Intent();
        intent.setPackage(pkg);
        intent.setAction(action);
        context.sendBroadcast(intent);
    }
    /* 判断 Home功能的启用状态 */
    @Override
    public boolean isEnableHomeKey() {
        return NavBarSettings.getInstance().isHomeKeyEnabled(context);
    }
    /* 设置 Home 功能的启用状态 */
    @Override
    public boolean setEnableHomeKey(boolean isEnable) {
        return NavBarSettings.getInstance().setHomeKeyEnabled(context, isEnable);
    }
    /* 判断 状态栏的启用状态 */
    @Override
    public boolean isEnablePanelBar() {
        return NavBarSettings.getInstance().isStatusBarEnabled(context);
    }
    /* 设置 状态栏 的启用状态 */
    @Override
    public boolean setEnablePanelBar(boolean isEnable) {
        return NavBarSettings.getInstance().setStatusBarEnabled(context, isEnable);
    }
    /* 设置 wifi的启用状态 */
    @Override
    public boolean setEnableWifi(boolean isEnable) {
        // Starts from the disable action and switches to enable only when isEnable is true, then
        // sends to the settings package alone. It returns true without learning whether Wi-Fi
        // changed.
        String pkg = "com.android.settings";
        String action = "com.chengwei.WIFI_DISABLE";
        if (isEnable) {
            action = "com.chengwei.WIFI_ENABLE";
        }
        sendActionToPackage(action,pkg);

        return true;
    }
    /* 判断  Wifi的启用状态*/
    @Override
    public boolean isEnableWifi() {
        return SystemPropUtils.getInstance().isWifiEnabled();
    }
    /*设置  Menu   键的启用状态*/
    @Override
    public boolean setEnableMenuKey(boolean isEnable) {
        return NavBarSettings.getInstance().setMenuKeyEnabled(context, isEnable);
    }
    /*判断  Menu   键的启用状态*/
    @Override
    public boolean isEnableMenuKey() {
        return NavBarSettings.getInstance().isMenuKeyEnabled(context);
    }
    /*设置 4g*/
    @Override
    public boolean setEnable4G(boolean isEnable) {
        // Returns true once the request has been sent, whether data is being turned on or off.
        SystemPropUtils.getInstance().setDataEnabled(isEnable);
        // setDataEnabled's result is discarded; the stored value is written before the broadcast
        // in both branches.
        String pkg = "com.android.settings";
        String action = "com.chengwei.DATA_ENABLE";
        if (isEnable) {
            sendActionToPackage(action, pkg);
            return true;
        } else {
            action = "com.chengwei.DATA_DISABLE";
            sendActionToPackage(action, pkg);
            return true;
        }

    }
    /*判断 4g*/
    @Override
    public boolean isEnable4G() {
        return SystemPropUtils.getInstance().isDataEnabled();
    }
    /*设置 相机 */
    @Override
    public boolean setEnableCamera(boolean isEnable) {
        return SystemPropUtils.getInstance().setCameraEnabled(isEnable);
    }
    /*判断 相机 */
    @Override
    public boolean isEnableCamera() {
        return SystemPropUtils.getInstance().isCameraEnabled();
    }
    /*设置 蓝牙 */
    @Override
    public boolean setEnableBlueth(boolean isEnable) {
        // Unlike Wi-Fi and data, the result returned is that of the property write, and the
        // Bluetooth broadcast goes out even when that write returns false.
        boolean ret = SystemPropUtils.getInstance().setBluetoothEnabled(isEnable);

        String pkg = "com.android.settings";
        String action = "com.chengwei.BT_DISABLE";
        if (isEnable) {
            action = "com.chengwei.BT_ENABLE";
        }
        sendActionToPackage(action,pkg);
        return ret;
    }
    /*判断 蓝牙 */
    @Override
    public boolean isEnableBlueth() {
        return SystemPropUtils.getInstance().isBluetoothEnabled();
    }
    /*设置otg*/
    @Override
    public boolean setEnableOtg(boolean isEnable) {
        // OTG is changed by broadcast alone with no target package; isEnableOtg reads
        // NavBarSettings, which this method does not write.
        String action;
        if (isEnable) {
            action = "android.intent.action.OTG_ENABLE"; //指定的自定义action
        } else {
            action = "android.intent.action.OTG_DISABLED"; //指定的自定义action
        }
        sendAction(action);
        return true;
    }
    /* 判断otg*/
    @Override
    public boolean isEnableOtg() {
        return NavBarSettings.getInstance().isOtgKeyEnabled(context);
    }
    /*设置截屏 */
    @Override
    public boolean setEnableScreensho(boolean isEnable) {
        // Only writes the property and sends no broadcast, so the result is the property write's
        // result.
        return SystemPropUtils.getInstance().setScreenshotEnabled(isEnable);
    }
    /*判断  截屏 */
    @Override
    public boolean isEnableScreensho() {
        return SystemPropUtils.getInstance().isScreenshotEnabled();
    }
    /*判断 返回键 */
    @Override
    public boolean isEnableBackKey() {
        return NavBarSettings.getInstance().isBackKeyEnabled(context);
    }
    /* 设置返回键 */
    @Override
    public boolean setEnableBackKey(boolean isEnable) {
        return NavBarSettings.getInstance().setBackKeyEnabled(context, isEnable);
    }
    /*判断 最近任务键 */
    @Override
    public boolean isEnableRecentKey() {
        return NavBarSettings.getInstance().isRecentKeyEnabled(context);
    }
    /* 设置 最近任务键 */
    @Override
    public boolean setEnableRecentKey(boolean isEnable) {
        return NavBarSettings.getInstance().setRecentKeyEnabled(context, isEnable);
    }
    /*设置 系统时间 */
    @Override
    public void setSystemTime(long time) {

        // The time is sent as a long extra named "time" and delivered only to the settings
        // package.
        Intent intent = new Intent("com.chengwei.CHANGETIME");
        intent.putExtra("time", time);
        intent.setPackage("com.android.settings");

        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.sendBroadcast(intent);
    }
    @Override
    public void addLiveAPP(String[] persistentApp) {

    }
    @Override
    public void removeLiveAPP(String[] persistentApp) {

    }
    @Override
    public void silentInstall(String apkPath) {
        // Starts a service in the helper package instead of broadcasting. install is set to true
        // and the APK path goes under the "path" extra. The package is the first name above API 26
        // and the second on 26 and below.
        Intent intent = new Intent("com.rscja.android.install");
        intent.putExtra("install", true);
        intent.putExtra("path", apkPath);
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O) {
            intent.setPackage("com.rscja.reboot");
        } else {
            intent.setPackage("com.example.reboot");
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startService(intent);
    }
    @Override
    public void silentUninstall(String pkgName) {
        // Uses the same action as install, so within the intent only install=false and the "pkg"
        // extra distinguish an uninstall request.
        Intent intent = new Intent("com.rscja.android.install");
        intent.putExtra("install", false);
        intent.putExtra("pkg", pkgName);
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O) {
            intent.setPackage("com.rscja.reboot");
        } else {
            intent.setPackage("com.example.reboot");
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startService(intent);
    }
    @Override
    public List<String> getAppWhiteList() {
        /*
        * 获取应用白名单列表
        * */
        Log.e("zzz", "SystemPropValues.getInstance().getBlackWhiteListState() = " + SystemPropUtils.getInstance().getWhiteAppMode());
        // Any mode other than 1 yields null rather than an empty list, so callers must handle both
        // null and an empty result.
        if (SystemPropUtils.getInstance().getWhiteAppMode() != 1) {
            return null;
        }
        // Each row from this provider holds a package name in p_name and a flag in _check that
        // decides whether the row is kept.
        Uri uri = Uri.parse("content://com.android.securitymanager.provider.secProvider/whitelist");
        String checkColumn = "_check";
        String nameColumn = "p_name";
        List<String> packageNames = new ArrayList<>();
        // ContentResolver.query can return null, for example when the provider is unavailable;
        // that case skips the loop and returns an empty list.
        Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
        try {
            if (cursor != null && cursor.getCount() > 0) {
                Log.e("zzz", " cursor.getCount() = " + cursor.getCount());
                while (cursor.moveToNext()) {
                    // getColumnIndexOrThrow throws IllegalArgumentException if a column is
                    // missing; the finally block still closes the cursor on that path.
                    String packageName = cursor.getString(cursor.getColumnIndexOrThrow(nameColumn));
                    int type = cursor.getInt(cursor.getColumnIndexOrThrow(checkColumn));
                    Log.e("zzz", " package_name = " + packageName + "     type=" + type);
                    // Only rows with _check equal to 1 are kept; for example, rows (a,1) and (b,0)
                    // give the list [a].
                    if (type == 1) {
                        packageNames.add(packageName);
                    }
                }
            }
        } finally {
            // Closing in finally releases the cursor on both normal return and exception.
            if (cursor != null) {
                cursor.close();
            }
        }
        return packageNames;
    }
    /* 输出数据到光标*/
    @Override
    public void sendContentToCursor(String content) {
        // Null or empty text is dropped silently and no broadcast is sent.
        if (content == null || content.length() == 0)
            return;

        Intent intent = new Intent();
        intent.setAction("com.rscja.android.DATA_RESULT");
        intent.putExtra("data", content);
        // overwrite is always false; no parameter lets a caller change it.
        intent.putExtra("overwrite", false);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.sendBroadcast(intent);
    }
}
