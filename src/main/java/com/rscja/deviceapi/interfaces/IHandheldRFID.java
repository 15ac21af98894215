package com.rscja.deviceapi.interfaces;

import android.content.Context;

/**
 * Tag finding on a handheld reader: locate one tag by signal strength, radar locate with the
 * device's heading, and locate several tags at once.
 */
public interface IHandheldRFID {
    /**
     * 定位标签
     *
     * @param context  上下文
     * @param label    标签数据(hex)
     * @param bank     标签数据所在区域
     * @param ptr      起始地址(bit)
     * @param callback 定位值回调
     */
    boolean startLocation(Context context, String label, int bank, int ptr, IUHFLocationCallback callback);

    /**
     * 停止定位
     */
    boolean stopLocation();

    /**
     * 雷达定位
     *
     * @param context  上下文
     * @param tag      标签数据(hex)，为空则不过滤
     * @param bank     标签数据所在区域
     * @param ptr      起始地址(bit)
     * @param callback 定位结果和角度回调
     */
    boolean startRadarLocation(Context context, String tag, int bank, int ptr, IUHFRadarLocationCallback callback);

    /**
     * 停止雷达定位
     */
    boolean stopRadarLocation();

    /**
     * 设置雷达定位的动态距离
     */
    boolean setDynamicDistance(int value);

    /**
     * 获取多标签定位对象
     */
    ITagLocate getTagLocate(Context context);
}
