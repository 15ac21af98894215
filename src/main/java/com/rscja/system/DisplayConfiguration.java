package com.rscja.system;

import android.content.Context;

/**
 * 显示配置
 */
public abstract class DisplayConfiguration extends SystemBase {
    /**
     * Stores the Context into the inherited field that the subclass's commands read.
     */
    public DisplayConfiguration(Context context) {
        this.context = context;
    }

    /**
     * 设置屏幕亮度
     *
     * @param val [0，255]
     */
    public abstract void setBrightness(int val);

    /**
     * 开启/关闭自动调整屏幕亮度
     *
     * @param type 0关闭、1开启
     */
    public abstract void setBrightnessMode(int type);

    /**
     * 设置显示大小(仅系统应用可以配置)
     *
     * @param value 显示大小
     */
    public abstract void setDisplaySize(String value);

    /**
     * 设置字体大小(仅系统应用可以配置)
     *
     * @param value 字体大小
     */
    public abstract void setFontScale(String value);

    /**
     * 设置锁屏类型(仅系统应用可以配置)
     *
     * @param type     密码类型 0无、1滑屏、2图案、3PIN、4口令
     * @param password 只有当type为3，4可以设置密码
     */
    public abstract void setScreenLock(int type, String password);

    /**
     * 设置屏幕待机时间(仅系统应用可以配置)
     *
     * @param millis 设置屏幕待机时间
     */
    public abstract void setScreenTimeout(int millis);

}
