/*
 * Extends the base system interface so that each read or write of the key and panel bar flags is
 * followed by a broadcast to the system UI package asking it to show the navigation buttons. The
 * flag is fetched or stored through KeySettingsHelper first and the broadcast goes out afterwards,
 * so it follows the stored state. The helper's result is what each method returns. The remaining
 * overrides pass straight to SystemPropHelper, as the base class does, and send no broadcast.
 */
package com.rscja.team.qcom.system;

import android.content.Context;
import android.content.Intent;

public class NavBarQcomSystemInterface extends QcomSystemInterface {

    public NavBarQcomSystemInterface(Context context) {
        super(context);
    }

    /**
     * Limits the intent to the system UI package so only that package receives it; the intent
     * carries only the action and no extras.
     */
    public final void sendNavigationButtonBroadcast() {
        Intent intent = new Intent();
        intent.setAction("com.chengwei.SHOW_NAVIGATION_BUTTON");
        intent.setPackage("com.android.systemui");
        context.sendBroadcast(intent);
    }

    @Override
    public boolean isEnableHomeKey() {
        // Even a plain read sends the show request after the value is fetched, so querying any key
        // flag also triggers the broadcast.
        boolean enabled = KeySettingsHelper.getInstance().isHomeKeyEnabled(context);
        sendNavigationButtonBroadcast();
        return enabled;
    }

    @Override
    public boolean setEnableHomeKey(boolean enable) {
    	// The setting is written before broadcasting. The broadcast is sent whether or not the
    	// write succeeded, and the returned value reflects only the write.
    	boolean success = KeySettingsHelper.getInstance().setHomeKeyEnabled(context, enable);
        sendNavigationButtonBroadcast();
        return success;
    }

    @Override
    public boolean isEnableMenuKey() {
    	boolean enabled = KeySettingsHelper.getInstance().isMenuKeyEnabled(context);
        sendNavigationButtonBroadcast();
        return enabled;
    }

    @Override
    public boolean setEnableMenuKey(boolean enable) {
    	boolean success = KeySettingsHelper.getInstance().setMenuKeyEnabled(context, enable);
        sendNavigationButtonBroadcast();
        return success;
    }

    @Override
    public boolean isEnablePanelBar() {
    	boolean enabled = KeySettingsHelper.getInstance().isPanelBarEnabled(context);
        sendNavigationButtonBroadcast();
        return enabled;
    }

    @Override
    public boolean setEnablePanelBar(boolean enable) {
        
    	boolean success = KeySettingsHelper.getInstance().setPanelBarEnabled(context, enable);
        sendNavigationButtonBroadcast();        
        return success;
    }

    @Override
    public boolean isEnableBackKey() {
    	boolean enabled = KeySettingsHelper.getInstance().isBackKeyEnabled(context);
        sendNavigationButtonBroadcast();
        return enabled;
    }

    @Override
    public boolean setEnableBackKey(boolean enable) {
    	boolean success = KeySettingsHelper.getInstance().setBackKeyEnabled(context, enable);
        sendNavigationButtonBroadcast();        
        return success;
    }

    @Override
    public boolean isEnableRecentKey() {
    	boolean enabled = KeySettingsHelper.getInstance().isRecentKeyEnabled(context);
        sendNavigationButtonBroadcast();
        return enabled;
    }

    @Override
    public boolean setEnableRecentKey(boolean enable) {
        
    	boolean success = KeySettingsHelper.getInstance().setRecentKeyEnabled(context, enable);
        sendNavigationButtonBroadcast();        
        return success;
    }

    /**
     * From here on the overrides delegate to SystemPropHelper without any broadcast, matching the
     * base class.
     */
    @Override
    public String getSN() {
        return SystemPropHelper.getInstance().getSN();
    }

    @Override
    public boolean isEnableScreensho() {
        // Reports true only when the screenshot property holds 1, the reverse of the other
        // properties, where 0 means enabled.
        return SystemPropHelper.getInstance().isScreenshotEnabled();
    }

    @Override
    public boolean setEnableScreensho(boolean enable) {
        return SystemPropHelper.getInstance().setScreenshotEnabled(enable);
    }

    @Override
    public boolean isEnableOtg() {
        return SystemPropHelper.getInstance().isOtgEnabled();
    }

    @Override
    public boolean setEnableOtg(boolean enable) {
        return SystemPropHelper.getInstance().setOtgEnabled(enable);
    }

    @Override
    public boolean isEnableBlueth() {
        return SystemPropHelper.getInstance().isBluetoothEnabled();
    }

    @Override
    public boolean isEnableCamera() {
        return SystemPropHelper.getInstance().isCameraEnabled();
    }

    @Override
    public boolean setEnableCamera(boolean enable) {
        return SystemPropHelper.getInstance().setCameraEnabled(enable);
    }

    @Override
    public boolean isEnable4G() {
        return SystemPropHelper.getInstance().isDataEnabled();
    }

    @Override
    public boolean isEnableWifi() {
        return SystemPropHelper.getInstance().isWifiEnabled();
    }

    @Override
    public boolean isEnableNavigationBar() {
        return SystemPropHelper.getInstance().isNavigationBarEnabled();
    }

    /**
     * The system setting button flag is stored under the volume setting property.
     */
    @Override
    public boolean setEnableSystemSettingButton(boolean enable) {
        return SystemPropHelper.getInstance().setVolumeSettingEnabled(enable);
    }

    @Override
    public boolean isEnableSystemSettingButton() {
        return SystemPropHelper.getInstance().isVolumeSettingEnabled();
    }
}
