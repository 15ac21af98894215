/*
 * Hands out the system interface implementations through one lazily created factory instance; each
 * getter passes the context to the matching implementation's getInstance and returns the result.
 */
package com.rscja.system;

import android.content.Context;

public class SystemInterfaceFactory {
	private static SystemInterfaceFactory systemInterfaces;

	private SystemInterfaceFactory(){}

	public static SystemInterfaceFactory getInstance(){
		// The check outside the lock skips locking once the instance exists, and the second check
		// inside the lock keeps two threads from each creating one.
		if(systemInterfaces==null){
			synchronized (SystemInterfaceFactory.class) {
				if(systemInterfaces==null){
					systemInterfaces = new SystemInterfaceFactory();
				}
			}
		}
		return systemInterfaces;
	}
	

	public AppManage getAppManage(final Context context) {
		return AppManageImpl.getInstance(context);
	}
	public KeyMappingManage getKeyMappingManage(final Context context) {
		return KeyMappingManageImpl.getInstance(context);
	}
	public DeviceManage getDeviceManage(final Context context) {
		return DeviceManageImpl.getInstance(context);
	}
	public DisplayConfiguration getDisplayConfiguration(final Context context) {
		return DisplayConfigurationImpl.getInstance(context);
	}
	public ClockConfiguration getClockConfiguration(final Context context) {
		return ClockConfigurationImpl.getInstance(context);
	}
}
