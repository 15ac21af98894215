/*
 * Device-control implementation that overrides most of the base class's system toggles. Read
 * methods return values from SystemPropUtils or NavBarSettings. The setters for keys, status bar,
 * menu and screenshot broadcast a custom action, and several of them also write the stored setting
 * first. The home, back and recent key setters share one enable/disable action pair and tell the
 * key apart with a "type" extra. Wi-Fi and OTG reuse the base class's broadcasts, while install,
 * uninstall and time changes go out as intents aimed at fixed packages.
 */
package com.rscja.team.mtk.system;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;

import androidx.annotation.RequiresApi;

/**
 * 自定义终端系统接口
 */
@RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
public class MtkSystemInterfaces extends SystemInterfaceBase {

    /**
     * Stores the context in the base class; every broadcast and settings lookup in this class uses
     * it.
     */
    public MtkSystemInterfaces(Context context) {
        super(context);
    }

    @Override
    public String getSN() {
        // Reads the "Serial" entry from global settings; Settings.Global.getString gives null when
        // that entry does not exist.
        return Settings.Global.getString(context.getContentResolver(), "Serial");
    }

    @Override
    public boolean isEnableSystemSettingButton() {
        return SystemPropUtils.getInstance().isVolumeSettingEnabled();
    }

    @Override
    public boolean setEnableSystemSettingButton(boolean isEnable) {
        return SystemPropUtils.getInstance().setVolumeSettingEnabled(isEnable);
    }

    @Override
    public boolean isEnableNavigationBar() {
        return NavBarSettings.getInstance().isNavBarShown(context);
    }

    /**
     * Only broadcasts the enable or disable action; no stored setting is written here, and the
     * method returns true whatever receivers do.
     */
    @Override
    public boolean setEnableNavigationBar(boolean isEnable) {
        String action;
        if (isEnable) {
            action = "android.intent.action.NavBar_ENABLE"; //指定的自定义action
        } else {
            action = "android.intent.action.NavBar_DISABLED"; //指定的自定义action
        }
        broadcastAction(action);
        return true;
    }

    /**
     * Broadcasts the bare action with no extras and no target package, so any receiver registered
     * for that action gets it.
     */
    public final void broadcastAction(String action) {
        Intent intent = new Intent(action);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.sendBroadcast(intent);
    }

    // 广播发送到指定的接收包
    public final void broadcastActionToPackage(String action, String pkg) {
        // Setting the package limits delivery to receivers in pkg. Unlike the base's
        // sendActionToPackage, this one also adds the new-task flag.
        Intent intent = new Intent(action);
        intent.setPackage(pkg);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.sendBroadcast(intent);
    }

    @Override
    public boolean isEnableHomeKey() {
        NavBarSettings.getInstance().isHomeKeyEnabled(context);
        return NavBarSettings.getInstance().isHomeKeyEnabled(context);
    }

    @Override
    public boolean setEnableHomeKey(boolean isEnable) {
        // The stored key setting is written first, and its result is what the method returns; the
        // broadcast below is sent whether or not that write succeeded.
        boolean ret = NavBarSettings.getInstance().setHomeKeyEnabled(context, isEnable);

        Intent intent;
        if (isEnable) {
            intent = new Intent("android.intent.action.NavBar_ENABLE"); //指定的自定义action
        } else {
            intent = new Intent("android.intent.action.NavBar_DISABLED"); //指定的自定义action
        }

        // Home, back and recent keys share the NavBar enable/disable actions, so this "type" value
        // is the only field telling receivers which key is meant.
        intent.putExtra("type","home");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.sendBroadcast(intent);

        return ret;
    }

    @Override
    public boolean isEnableMenuKey() {
        NavBarSettings.getInstance().isMenuKeyEnabled(context);
        return NavBarSettings.getInstance().isMenuKeyEnabled(context);
    }

    @Override
    public boolean setEnableMenuKey(boolean isEnable) {
        // The result of the stored write is not used; the menu action is broadcast and true is
        // returned in every case.
        NavBarSettings.getInstance().setMenuKeyEnabled(context, isEnable);
        String action;
        if (isEnable) {
            action = "android.intent.action.MENU_ENABLE";
        } else {
            action = "android.intent.action.MENU_DISABLED";
        }
        broadcastAction(action);
        return true;
    }

    @Override
    public boolean isEnablePanelBar() {
        NavBarSettings.getInstance().isStatusBarEnabled(context);
        return NavBarSettings.getInstance().isStatusBarEnabled(context);
    }

    @Override
    public boolean setEnablePanelBar(boolean isEnable) {
        // As with the menu key, the stored write's result is dropped, and the status bar action is
        // broadcast afterwards.
        NavBarSettings.getInstance().setStatusBarEnabled(context, isEnable);
        String action;
        if (isEnable) {
            action = "android.intent.action.STATUS_BAR_ENABLE";
        } else {
            action = "android.intent.action.STATUS_BAR_DISABLED";
        }
        broadcastAction(action);
        return true;
    }

    @Override
    public boolean isEnableWifi() {
        return SystemPropUtils.getInstance().isWifiEnabled();
    }

    @Override
    public boolean setEnableWifi(boolean isEnable) {
        // The base sends the Wi-Fi action to the settings package; its return value is discarded
        // and true is returned.
        super.setEnableWifi(isEnable);
        return true;
    }

    @Override
    public boolean isEnableBackKey() {
        NavBarSettings.getInstance().isBackKeyEnabled(context);
        return NavBarSettings.getInstance().isBackKeyEnabled(context);
    }

    @Override
    public boolean setEnableBackKey(boolean isEnable) {
        boolean ret = NavBarSettings.getInstance().setBackKeyEnabled(context, isEnable);
        Intent intent;
        if (isEnable) {
            intent = new Intent("android.intent.action.NavBar_ENABLE"); //指定的自定义action
        } else {
            intent = new Intent("android.intent.action.NavBar_DISABLED"); //指定的自定义action
        }
        intent.putExtra("type","back");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.sendBroadcast(intent);

        return ret;
    }

    @Override
    public boolean isEnableRecentKey() {
        NavBarSettings.getInstance().isRecentKeyEnabled(context);
        return NavBarSettings.getInstance().isRecentKeyEnabled(context);
    }

    @Override
    public boolean setEnableRecentKey(boolean isEnable) {
        boolean ret = NavBarSettings.getInstance().setRecentKeyEnabled(context, isEnable);
        Intent intent;
        if (isEnable) {
            intent = new Intent("android.intent.action.NavBar_ENABLE"); //指定的自定义action
        } else {
            intent = new Intent("android.intent.action.NavBar_DISABLED"); //指定的自定义action
        }

        intent.putExtra("type","recent");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.sendBroadcast(intent);

        return ret;
    }

    @Override
    public boolean setEnable4G(boolean isEnable) {
        // Returns true once the request has been sent, whether data is being turned on or off.
        SystemPropUtils.getInstance().setDataEnabled(isEnable);

        // Both branches send to the same settings package; only the data enable or disable action
        // differs, and setDataEnabled's result above is not used.
        String pkg = "com.android.settings";
        String action = "com.chengwei.DATA_ENABLE";
        if (isEnable) {
            broadcastActionToPackage(action, pkg);
            return true;
        } else {
            action = "com.chengwei.DATA_DISABLE";
            broadcastActionToPackage(action, pkg);
            return true;
        }

    }

    @Override
    public boolean isEnable4G() {
        return SystemPropUtils.getInstance().isDataEnabled();
    }


    @Override
    public boolean isEnableCamera() {
        return SystemPropUtils.getInstance().isCameraEnabled();
    }

    @Override
    public boolean setEnableCamera(boolean isEnable) {
        return SystemPropUtils.getInstance().setCameraEnabled(isEnable);
    }

    @Override
    public boolean isEnableBlueth() {
        return SystemPropUtils.getInstance().isBluetoothEnabled();
    }

    @Override
    public boolean setEnableBlueth(boolean isEnable) {
        boolean ret = SystemPropUtils.getInstance().setBluetoothEnabled(isEnable);

        String pkg = "com.android.settings";
        String action = "com.chengwei.BT_DISABLE";
        if (isEnable) {
            action = "com.chengwei.BT_ENABLE";
        }
        // Sent to the settings package. The result comes only from the
        // property write.
        broadcastActionToPackage(action, pkg);
        return ret;
    }

    @Override
    public boolean isEnableOtg() {
        return NavBarSettings.getInstance().isOtgKeyEnabled(context);
    }

    @Override
    public boolean setEnableOtg(boolean isEnable) {
        // The base broadcasts the OTG action with no target package; true is returned regardless
        // of the outcome.
        super.setEnableOtg(isEnable);
        return true;
    }

    @Override
    public boolean setEnableScreensho(boolean isEnable) {
        // Unlike the base, which writes the screenshot property, this only broadcasts, while
        // isEnableScreensho still reads that property.
        String action = "android.intent.action.SCAP_ENABLE"; //指定的自定义action
        if (!isEnable) {
            action = "android.intent.action.SCAP_DISABLED"; //指定的自定义action
        }
        broadcastAction(action);

        return true;
    }

    @Override
    public boolean isEnableScreensho() {
        return SystemPropUtils.getInstance().isScreenshotEnabled();
    }

    @Override
    public void setSystemTime(long time) {
        // The time travels as a long extra named "time" to the settings package only; with no
        // return value, the caller cannot observe whether it was applied.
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
        // Uses a different action and a "package" extra for the APK path from the base version,
        // and sends a broadcast instead of starting a service.
        Intent intent = new Intent("com.rscja.action.SILENTINSTALL");
        intent.putExtra("install", true);
        intent.putExtra("package", apkPath);
        // Above API 26 (Build.VERSION_CODES.O) the one helper package is targeted, and on 26 and
        // below the other; so API 27 goes to the first.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O) {
            intent.setPackage("com.rscja.reboot");
        } else {
            intent.setPackage("com.example.reboot");
        }
        context.sendBroadcast(intent);
    }

    @Override
    public void silentUninstall(String pkgName) {

        // Starts a service with the same action, extras and API test as the base uninstall, but
        // without adding the new-task flag.
        Intent intent = new Intent("com.rscja.android.install");
        intent.putExtra("install", false);
        intent.putExtra("pkg", pkgName);
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O) {
            intent.setPackage("com.rscja.reboot");
        } else {
            intent.setPackage("com.example.reboot");
        }
        context.startService(intent);
    }
}
