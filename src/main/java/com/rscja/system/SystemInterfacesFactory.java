/*
 * Lazily built singleton that hands out the ISystemInterfaces for the device's platform team. It
 * delegates to the Qcom or Mtk provider and yields null for any other team.
 */
package com.rscja.system;

import android.content.Context;

import com.rscja.CWDeviceInfo;
import com.rscja.team.mtk.system.MtkSystemInterfacesProvider;
import com.rscja.team.qcom.system.QcomSystemInterfacesProvider;

/**
 * 系统接口提供者工厂
 *
 */
public class SystemInterfacesFactory {
    private static SystemInterfacesFactory systemInterfaces;

    private SystemInterfacesFactory() {

    }

    public static SystemInterfacesFactory getInstance() {
        // Locks only while the instance is missing, and checks again inside the lock so that
        // concurrent first calls build a single factory.
        if (systemInterfaces == null) {
            synchronized (SystemInterfacesFactory.class) {
                if (systemInterfaces == null)
                    systemInterfaces = new SystemInterfacesFactory();
            }
        }
        return systemInterfaces;
    }

    public ISystemInterfaces getSystemInterfaces(Context context) {
        if (CWDeviceInfo.getDeviceInfo().getTeam() == CWDeviceInfo.TEAM_QCOM) {
            return QcomSystemInterfacesProvider.getInstance().getSystemInterfaces(context);
        } else if (CWDeviceInfo.getDeviceInfo().getTeam() == CWDeviceInfo.TEAM_MTK) {
            return MtkSystemInterfacesProvider.getInstance().getSystemInterfaces(context);
        }
        // Reached for any team other than the two constants, so callers must handle null.
        return null;
    }

}
