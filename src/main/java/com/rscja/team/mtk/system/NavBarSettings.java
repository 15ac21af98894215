package com.rscja.team.mtk.system;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import androidx.annotation.RequiresApi;

/**
 * Reads and writes navigation-bar switches stored as integers, mostly in Settings.Secure, with one
 * flag in Settings.Global. Writing either table needs WRITE_SECURE_SETTINGS. Without it, putInt
 * throws a SecurityException instead of returning false.
 */
public class NavBarSettings {
    
    //保存单例的静态变量
    public static NavBarSettings instance = null;
    
    //导航栏设置内容对应的Key
    public final String homeKey = "pwm_home";//主页键的导航设置的key值 1 显示 0隐藏
    public final String menuKey = "pwm_menu";//菜单键的导航设置的key值 1 显示 0隐藏
    public final String backKey = "pwm_back";//返回键的导航设置的key值 1 显示 0隐藏
    public final String screenshotKey = "pwm_scap";//截屏键的导航设置的key值 "pwm_scap" 1 关闭 0开启
    public final String enterKey = "pwm_enter";//导航的默认的Enter键的key值
    public final String settingKey = "pwm_setting";//导航的系统设置的key值
    public final String statusBarKey = "pwm_statusbar";//状态栏的导航设置的key值 1 显示 0隐藏
    public final String touchKey = "pwm_touch";//触摸键的导航设置的key值 1 显示 0隐藏
    public final String otgKey = "pwm_otg";//OTG键的导航设置的key值 1 显示 0隐藏
    public final String navHomeName = "home";//主页键的导航设置的名字值
    public final String navBackName = "back";//返回键的导航设置的名字值
    public final String navRecentName = "recent";//最近任务的导航设置的名字值

    //打印日志的标签
    public final String navBarTag = "NavBar";
    
    //导航栏开关对应的数值
    public final int enabledValue = 1;//导航栏键值功能可用状态值
    public final int disabledValue = 0;//导航栏键值功能禁用状态值
    
    public NavBarSettings(){
        
    }
    
    /**
     * 获取NavBarSettings的单例
     * @return 
     */
    public static NavBarSettings getInstance() {
        if (instance == null) {
            instance = new NavBarSettings();
        }
        return instance;
    }

    /**
     * 获取主页键的状态
     * @param ctx Context
     * @return 主页键是开启了,还是关闭的
     */
    public boolean isHomeKeyEnabled(Context ctx){
        boolean result = false;
        // A key that was never written reads as enabledValue, so a missing setting counts as
        // enabled. The menu, status bar, back, recent and OTG readers behave the same way.
        int value = Settings.Secure.getInt(ctx.getContentResolver(), homeKey, enabledValue);
        if(value == enabledValue){
            result = true;
        }
        return result;
    }

    /**
     * 设置主页键的状态
     * @param ctx Context
     * @param enabled 是否使能主页键
     * @return
     */
    public boolean setHomeKeyEnabled(Context ctx,boolean enabled){
        // Stores 1 for enabled and 0 for disabled. The returned flag is putInt's own result.
        return Settings.Secure.putInt(ctx.getContentResolver(), homeKey,  ( enabled ? enabledValue : disabledValue) );
    }

    /**
     * 获取菜单键的状态
     * @param ctx Context
     * @return 菜单键是开启了,还是关闭的
     */
    public boolean isMenuKeyEnabled(Context ctx){
        boolean result = false;
        int value = Settings.Secure.getInt(ctx.getContentResolver(), menuKey, enabledValue);
        if(value == enabledValue){
            result = true;
        }
        return result;
    }

    /**
     * 设置菜单键的状态
     * @param ctx Context
     * @param enabled 是否使能菜单键
     * @return
     */
    public boolean setMenuKeyEnabled(Context ctx,boolean enabled){
        return Settings.Secure.putInt(ctx.getContentResolver(), menuKey,  ( enabled ? enabledValue : disabledValue) );
    }

    /**
     * 获取截屏键的状态
     * @param ctx Context
     * @return 截屏键是开启了,还是关闭的
     */
    public boolean isScreenshotKeyEnabled(Context ctx){
        boolean result = false;
        int value = Settings.Secure.getInt(ctx.getContentResolver(), screenshotKey, disabledValue);
        if(value == disabledValue){
            result = true;
        }
        return result;
    }

    /**
     * 设置截屏键的状态
     * @param ctx Context
     * @param enabled 是否使能截屏键
     * @return
     */
    public boolean setScreenshotKeyEnabled(Context ctx,boolean enabled){
        return Settings.Secure.putInt(ctx.getContentResolver(), screenshotKey,  ( enabled ? disabledValue : enabledValue) );
    }

    /**
     * 获取状态栏的状态
     * @param ctx Context
     * @return 状态栏是开启了,还是关闭的
     */
    public boolean isStatusBarEnabled(Context ctx){
        boolean result = false;
        int value = Settings.Secure.getInt(ctx.getContentResolver(), statusBarKey, enabledValue);
        if(value == enabledValue){
            result = true;
        }
        return result;
    }

    /**
     * 设置状态栏的状态
     * @param ctx Context
     * @param enabled 是否使能状态栏
     * @return
     */
    public boolean setStatusBarEnabled(Context ctx,boolean enabled){
        return Settings.Secure.putInt(ctx.getContentResolver(), statusBarKey,  ( enabled ? enabledValue : disabledValue) );
    }

    /**
     * 获取返回键的状态
     * @param ctx Context
     * @return 返回键是开启了,还是关闭的
     */
    public boolean isBackKeyEnabled(Context ctx){
        boolean result = false;
        int value = Settings.Secure.getInt(ctx.getContentResolver(), backKey, enabledValue);
        if(value == enabledValue){
            result = true;
        }
        return result;
    }

    /**
     * 设置返回键的状态
     * @param ctx Context
     * @param enabled 是否使能返回键
     * @return
     */
    public boolean setBackKeyEnabled(Context ctx,boolean enabled){
        return Settings.Secure.putInt(ctx.getContentResolver(), backKey,  ( enabled ? enabledValue : disabledValue) );
    }

    /**
     * 获取最近任务键的状态
     * @param ctx Context
     * @return 最近任务键是开启了,还是关闭的
     */
    public boolean isRecentKeyEnabled(Context ctx){
        boolean result = false;
        // This switch lives under the plain key "recent" (navRecentName), not a "pwm_" key. The
        // reader and setter must keep using the same name.
        int value = Settings.Secure.getInt(ctx.getContentResolver(), navRecentName, enabledValue);
        if(value == enabledValue){
            result = true;
        }
        return result;
    }

    /**
     * 设置最近任务键的状态
     * @param ctx Context
     * @param enabled 是否使能最近任务键
     * @return
     */
    public boolean setRecentKeyEnabled(Context ctx,boolean enabled){
        return Settings.Secure.putInt(ctx.getContentResolver(), navRecentName,  ( enabled ? enabledValue : disabledValue) );
    }

    /**
     * 获取虚拟导航栏是否显示了
     * @param ctx Context
     * @return 虚拟导航栏是显示了,还是隐藏了
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    public boolean isNavBarShown(Context ctx){
        boolean result = false;
        // Kept in Settings.Global rather than Secure, so it applies device-wide, not per user.
        // Settings.Global needs API 17 (JELLY_BEAN_MR1), which is why the annotation is there. A
        // missing key reads as shown.
        int value = Settings.Global.getInt(ctx.getContentResolver(), "cw_show_navigationbar", enabledValue);
        if(value == enabledValue){
            result = true;
        }
        return result;
    }

    /**
     * 设置虚拟导航栏是否显示
     * @param ctx Context
     * @param enabled 是否显示虚拟导航栏
     * @return
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    public boolean setNavBarShown(Context ctx, boolean enabled){
        // Stores 1 to show and 0 to hide, matching what isNavBarShown compares against.
        return Settings.Global.putInt(ctx.getContentResolver(), "cw_show_navigationbar",  ( enabled ? enabledValue : disabledValue) );
    }

    /**
     * 获取OTG键的状态
     * @param ctx Context
     * @return OTG键是开启了,还是关闭的
     */
    public boolean isOtgKeyEnabled(Context ctx){
        boolean result = false;
        int value = Settings.Secure.getInt(ctx.getContentResolver(), otgKey, enabledValue);
        if(value == enabledValue){
            result = true;
        }
        return result;
    }

    /**
     * 设置OTG键的状态
     * @param ctx Context
     * @param enabled 是否使能OTG键
     * @return
     */
    public boolean setOtgKeyEnabled(Context ctx,boolean enabled){
        return Settings.Secure.putInt(ctx.getContentResolver(), otgKey,  ( enabled ? enabledValue : disabledValue) );
    }

}
