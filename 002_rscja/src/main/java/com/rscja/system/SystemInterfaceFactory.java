/*
 * Serves as one shared access point that hands out the system manager objects. Each getter passes
 * the context to the matching implementation's getInstance and keeps no state of its own.
 */
package com.rscja.system;

import android.content.Context;

public class SystemInterfaceFactory {
    private static SystemInterfaceFactory systemInterfaces = null;

    private SystemInterfaceFactory() {
    }

    /**
     * Creates the factory lazily. The null check is repeated inside the class lock, so two threads
     * that both pass the first check still create only one instance.
     */
    public static SystemInterfaceFactory getInstance() {
        if (systemInterfaces == null) {
            synchronized (SystemInterfaceFactory.class) {
                if (systemInterfaces == null) {
                    systemInterfaces = new SystemInterfaceFactory();
                }
            }
        }
        return systemInterfaces;
    }

    public AppManage getAppManage(Context context ) {
         return AppManageImpl.getInstance(context);
    }

    public KeyMappingManage getKeyMappingManage(Context context ) {
        return KeyMappingManageImpl.getInstance(context);
    }

    public DeviceManage getDeviceManage(Context context) {
        return DeviceManageImpl.getInstance(context);
    }

    public DisplayConfiguration getDisplayConfiguration(Context context) {
        return DisplayConfigurationImpl.getInstance(context);
    }

    public ClockConfiguration getClockConfiguration(Context context ) {
        return ClockConfigurationImpl.getInstance(context);
    }
}
