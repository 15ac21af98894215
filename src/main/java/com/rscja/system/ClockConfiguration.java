package com.rscja.system;

import android.content.Context;

/**
 * 时钟配置
 */
public abstract class ClockConfiguration extends SystemBase {
    /**
     * Stores the Context into the inherited field that the subclass's commands read.
     */
    public ClockConfiguration(Context context) {
        this.context = context;
    }

    /**
     * 设置系统时钟时间日期
     *
     * @param dateTime yyyyMMdd.HHmmss
     */
    public abstract void setDate(String dateTime);

    /**
     * 设置系统时钟时间
     *
     * @param time HHmmss
     */
    public abstract void setTime(String time);

    /**
     * 开启/关闭系统时钟自动同步
     *
     * @param enable true开启、false关闭
     */
    public abstract void setAutoTime(boolean enable);

    /**
     * 设置系统时钟时区
     *
     * @param timeZone 如：GMT+08:00
     */
    public abstract void setTimeZone(String timeZone);

    /**
     * 开启/关闭系统时钟自动同步时区
     *
     * @param enable true开启、false关闭
     */
    public abstract void setAutoTimeZone(boolean enable);

    /**
     * 设置系统时钟时间格式
     *
     * @param type 0为 12小时、1为 24小时
     */
    public abstract void setTimeFormat(String type);

    /**
     * 设置NTP服务器
     *
     * @param ntpServer NTP服务器地址
     */
    public abstract void setNtpServer(String ntpServer);

    /**
     * 设置NTP同步间隔
     *
     * @param interval 单位：小时
     */
    public abstract void setNtpSyncInterval(int interval);
}
