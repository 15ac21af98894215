/*
 * Declares system-level controls of the terminal. Pairs of set and is methods enable or disable
 * buttons, keys, bars, radios, the camera, OTG and screenshots. Further calls cover the serial
 * number, system time, kept-alive apps, silent install and uninstall, an app whitelist and text
 * input at the cursor. The set methods report their outcome as a boolean, but the time, live-app
 * and install calls return nothing, so their outcome cannot be checked through this interface.
 */
package com.rscja.system;

import java.util.List;

/**
 * 终端系统接口: switches and queries of the terminal's system settings, handed out by
 * SystemInterfacesFactory for the device's team.
 */
public interface ISystemInterfaces {
    String getSN();

    boolean isEnableSystemSettingButton();

    boolean setEnableSystemSettingButton(boolean isEnable);

    boolean isEnableNavigationBar();

    boolean setEnableNavigationBar(boolean isEnable);

    boolean isEnableHomeKey();

    boolean setEnableHomeKey(boolean isEnable);

    boolean isEnablePanelBar();

    boolean setEnablePanelBar(boolean isEnable);

    boolean setEnableWifi(boolean isEnable);

    boolean isEnableWifi();

    boolean setEnableMenuKey(boolean isEnable);

    boolean isEnableMenuKey();

    boolean setEnable4G(boolean isEnable);

    boolean isEnable4G();

    boolean setEnableCamera(boolean isEnable);

    boolean isEnableCamera();

    boolean setEnableBlueth(boolean isEnable);

    boolean isEnableBlueth();

    boolean setEnableOtg(boolean isEnable);

    boolean isEnableOtg();

    boolean setEnableScreensho(boolean isEnable);

    boolean isEnableScreensho();

    boolean isEnableBackKey();

    boolean setEnableBackKey(boolean isEnable);

    boolean isEnableRecentKey();

    boolean setEnableRecentKey(boolean isEnable);

    void setSystemTime(long time);

    void addLiveAPP(String[] persistentApp);

    void removeLiveAPP(String[] persistentApp);

    void silentInstall(String apkPath);

    void silentUninstall(String pkgName);

    List<String> getAppWhiteList();

    void sendContentToCursor(String content);
}
