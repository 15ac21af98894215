package com.rscja.system;

import android.content.Context;

/**
 * 按键映射管理
 */
public abstract class KeyMappingManage extends SystemBase {

    public KeyMappingManage(Context context) {
        this.context = context;
    }

    /**
     * 清除所有按键映射
     */
    public abstract void clearKeyMapping();

    /**
     * 按键映射为启动APP
     *
     * @param packageName APP包名
     * @param keyCode     按键键值
     */
    public abstract void launchApplication(String packageName, String keyCode);

    /**
     * 按键映射为发送另一个键值
     *
     * @param keyCode  按键键值
     * @param ctrlCode 映射后的键值
     */
    public abstract void sendKeyCode(String keyCode, String ctrlCode);

    /**
     * 按键映射为启动Activity
     *
     * @param keyCode 按键键值
     * @param apkInfo 要启动的Activity
     */
    public abstract void startActivity(String keyCode, ApkInfo apkInfo);
}
