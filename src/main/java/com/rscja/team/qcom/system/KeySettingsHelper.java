/*
 * Reads and writes on/off flags for the home, menu, back and recent keys and a panel bar in the
 * Android system settings table, through one shared, lazily created instance. Each flag is an
 * integer where 1 means enabled and 0 means disabled, and each getter treats a missing setting as
 * enabled.
 */
package com.rscja.team.qcom.system;

import android.content.Context;
import android.provider.Settings;

/**
 * 按键设置
 */
public class KeySettingsHelper {
    /**
     * Shared instance handed out by getInstance; it stays null until the first call creates it.
     */
    public static KeySettingsHelper instance;
    
    //home键
    public final String HOME_KEY_SETTING = "pwm_home";

    //menu键
    public final String MENU_KEY_SETTING = "pwm_menu";
    
    //Panel Bar
    public final String PANEL_BAR_SETTING = "PANEL_BAR_STATUS";

    //back键
    public final String BACK_KEY_SETTING = "NV_BACK";
    
    //recent键
    public final String RECENT_KEY_SETTING = "NV_RECENT";

    /**
     * Serves both as the value stored for enabled and as the default a read falls back to when the
     * setting is absent, so unset keys report enabled.
     */
    public final int ENABLED_VALUE = 1;

    public final int DISABLED_VALUE = 0;   
   
    
    public KeySettingsHelper() {
    }
    
    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    static public KeySettingsHelper getInstance() {
        if (instance == null) {
            instance = new KeySettingsHelper();
        }
        return instance;
    }
    
    public boolean isHomeKeyEnabled(Context context) {
        // Only an exact 1 counts as enabled. A stored 0 or any other number, such as 2, returns
        // false, while an absent setting yields the default 1 and returns true; the other getters
        // follow the same rule.
        if (Settings.System.getInt(context.getContentResolver(), HOME_KEY_SETTING, ENABLED_VALUE) == ENABLED_VALUE) {
            return true;
        }
        return false;
    }
    
    public boolean isMenuKeyEnabled(Context context) {
        if (Settings.System.getInt(context.getContentResolver(), MENU_KEY_SETTING, ENABLED_VALUE) == ENABLED_VALUE) {
            return true;
        }
        return false;
    }    
    
    public boolean isPanelBarEnabled(Context context) {
        if (Settings.System.getInt(context.getContentResolver(), PANEL_BAR_SETTING, ENABLED_VALUE) == ENABLED_VALUE) {
            return true;
        }
        return false;
    }    

    public boolean setHomeKeyEnabled(Context context, boolean enabled) {
       // Writes 1 for true and 0 for false and returns putInt's result, which is false when the
       // write did not succeed; the other setters work the same way.
       return Settings.System.putInt(context.getContentResolver(), HOME_KEY_SETTING, enabled ? ENABLED_VALUE : DISABLED_VALUE );
    }
    
    public boolean setMenuKeyEnabled(Context context, boolean enabled) {
        return Settings.System.putInt(context.getContentResolver(), MENU_KEY_SETTING, enabled ? ENABLED_VALUE : DISABLED_VALUE );
     }    


    public boolean setPanelBarEnabled(Context context, boolean enabled) {
        return Settings.System.putInt(context.getContentResolver(), PANEL_BAR_SETTING, enabled ? ENABLED_VALUE : DISABLED_VALUE );
     }    	

    public boolean isBackKeyEnabled(Context context) {
        if (Settings.System.getInt(context.getContentResolver(), BACK_KEY_SETTING, ENABLED_VALUE) == ENABLED_VALUE) {
            return true;
        }
        return false;
    }
    public boolean setBackKeyEnabled(Context context, boolean enabled) {
    	return Settings.System.putInt(context.getContentResolver(), BACK_KEY_SETTING, enabled ? ENABLED_VALUE : DISABLED_VALUE );
    }


    public boolean isRecentKeyEnabled(Context context) {
        if (Settings.System.getInt(context.getContentResolver(), RECENT_KEY_SETTING, ENABLED_VALUE) == ENABLED_VALUE) {
            return true;
        }
        return false;
    }    
    public boolean setRecentKeyEnabled(Context context, boolean enabled) {
        return Settings.System.putInt(context.getContentResolver(), RECENT_KEY_SETTING, enabled ? ENABLED_VALUE : DISABLED_VALUE );
     }    
}
