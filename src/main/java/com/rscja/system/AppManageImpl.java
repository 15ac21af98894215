/*
 * Implements the app-management operations by turning each call into one command string shaped
 * like a function call, such as disableApp('x'), and passing it with the stored context to
 * sendCdmBroadcast. No method returns a result or checks its arguments. The text is built by plain
 * concatenation, so a null argument appears as the word null inside the quotes. Callers share the
 * single instance from getInstance, which keeps the first context it receives.
 */
package com.rscja.system;

import android.content.Context;

class AppManageImpl extends AppManage {
    private static final String TAG = "AppManageImpl";
    private static volatile AppManage getInstance = null;

    /**
     * Double-checked lazy creation: the first caller's Context is kept for the life of the process
     * and later Context arguments are ignored. The field is volatile so the unlocked check sees a
     * fully built instance, and the locked second null check stops two threads from each building one.
     */
    static AppManage getInstance(Context context) {
        if (getInstance == null) {
            synchronized (AppManageImpl.class) {
                if (getInstance == null) {
                    getInstance = new AppManageImpl(context);
                }
            }
        }
        return getInstance;
    }

    private AppManageImpl(Context context) {
        super(context);
    }

    @Override
    public void disableApp(String packageName) {
        sendCdmBroadcast(context, "disableApp('" + packageName + "')");
    }

    @Override
    public void enableApp(String packageName) {
        sendCdmBroadcast(context, "enableApp('" + packageName + "')");
    }

    @Override
    public void setAutoLaunchApps(String packageParam) {
        // packageParam is not split here: a comma-separated list of packages travels as one quoted
        // argument.
        sendCdmBroadcast(context, "setAutoLaunchApps('" + packageParam + "')");
    }

    @Override
    public void enableDisableApp(String packageName, boolean enabled) {
        // String arguments are wrapped in single quotes but the boolean is appended bare, so ("x",
        // false) yields enableDisableApp('x',false).
        sendCdmBroadcast(context, "enableDisableApp('" + packageName + "'," + enabled + ")");
    }

    @Override
    public void clearAppData(String packageName) {
        sendCdmBroadcast(context, "clearAppData('" + packageName + "')");
    }

    @Override
    public void launchApplication(String packageName) {
        sendCdmBroadcast(context, "launchApplication('" + packageName + "')");
    }

    @Override
    public void uninstallPackage(String packageName) {
        sendCdmBroadcast(context, "uninstallPackage('" + packageName + "')");
    }

    @Override
    public void installPackage(String apkFilePath) {
        // The path is passed through unchanged; nothing here checks that the file exists.
        sendCdmBroadcast(context, "installPackage('" + apkFilePath + "')");
    }

    @Override
    public void setDefaultHomeApp(String packageName) {
        sendCdmBroadcast(context, "setDefaultHomeApp('" + packageName + "')");
    }

    @Override
    public void clearRecentAppList() {
        // With no arguments, the command is always the fixed text clearRecentAppList().
        sendCdmBroadcast(context, "clearRecentAppList()");
    }

    @Override
    public void clearRecentAppListExcept(String packageName) {
        sendCdmBroadcast(context, "clearRecentAppListExcept('" + packageName + "')");
    }

    @Override
    public void setAppPermission(int type, String packageName, String permissionName) {
        // type is written as a bare number and both names are quoted, so (1, "p", "q") yields
        // setAppPermission(1,'p','q').
        sendCdmBroadcast(context, "setAppPermission(" + type + ",'" + packageName + "','" + permissionName + "')");
    }

    @Override
    public void setDeviceOwner(int type, String adminName) {
        // As with setAppPermission, the operation code goes in unquoted, so (1, "a") yields
        // setDeviceOwner(1,'a').
        sendCdmBroadcast(context, "setDeviceOwner(" + type + ",'" + adminName + "')");
    }
}
