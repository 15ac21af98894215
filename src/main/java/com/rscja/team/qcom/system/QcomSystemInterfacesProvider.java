package com.rscja.team.qcom.system;

import android.content.Context;

import com.rscja.system.ISystemInterfaces;

/**
 * Hands out the Qcom system interfaces: NavBarQcomSystemInterface, which also tells the system UI
 * to redraw the navigation buttons after each key switch.
 */
public class QcomSystemInterfacesProvider {
    private static QcomSystemInterfacesProvider instance = new QcomSystemInterfacesProvider();

    private QcomSystemInterfacesProvider() {
    }

    public static QcomSystemInterfacesProvider getInstance() {
        return instance;
    }

    public ISystemInterfaces getSystemInterfaces(Context context) {
        return new NavBarQcomSystemInterface(context);
    }
}
