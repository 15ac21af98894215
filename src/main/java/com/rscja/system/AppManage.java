package com.rscja.system;

import android.content.Context;

/**
 * 应用管理
 */
public abstract class AppManage extends SystemBase {
    /**
     * Set once by the constructor and read by the subclass when it sends commands; a null Context
     * is stored without a check.
     */
    protected Context context = null;

    /**
     * Subclasses must pass the Context they will use for every later command.
     */
    public AppManage(Context context) {
        this.context = context;
    }

    /**
     * 禁用APP
     *
     * @param packageName APP报名
     */
    public abstract void disableApp(String packageName);

    /**
     * 启用APP
     *
     * @param packageName APP报名
     */
    public abstract void enableApp(String packageName);

    /**
     * 特定的应用添加到自动启动列表，设备重启后应用在后台自动启动
     * @param packageParam 包名，如果设置多个包名，包名之间请使用“，”隔开。
     */
    public abstract void setAutoLaunchApps(String packageParam);

    /**
     * 启用禁用APP
     *
     * @param packageName APP报名
     * @param enabled     true启用、false禁用
     */
    public abstract void enableDisableApp(String packageName, boolean enabled);

    /**
     * 清空指定APP数据
     *
     * @param packageName APP报名
     */
    public abstract void clearAppData(String packageName);

    /**
     * 启动APP
     *
     * @param packageName APP报名
     */
    public abstract void launchApplication(String packageName);

    /**
     * 卸载APP
     *
     * @param packageName APP报名
     */
    public abstract void uninstallPackage(String packageName);

    /**
     * 安装APP
     *
     * @param apkFilePath APP文件完整路径
     */
    public abstract void installPackage(String apkFilePath);

    /**
     * 设置默认的Launcher
     *
     * @param packageName APP报名
     */
    public abstract void setDefaultHomeApp(String packageName);

    /**
     * 清空最近访问APP列表
     */
    public abstract void clearRecentAppList();

    /**
     * 清空所有最近访问的APP，排除指定的APP
     *
     * @param packageName 要排除的APP报名
     */
    public abstract void clearRecentAppListExcept(String packageName);

    /**
     * 设置应用权限
     *
     * @param type           权限操作类型 0不允许、1允许、2提示操作
     * @param packageName    APP报名
     * @param permissionName 权限名字
     */
    public abstract void setAppPermission(int type, String packageName, String permissionName);

    /**
     * 设置拥有 Device Owner 权限的APP，多个admin组件以;分隔
     *
     * @param type      操作 0删除、1设置
     * @param adminName admin组件全称
     */
    public abstract void setDeviceOwner(int type, String adminName);
}
