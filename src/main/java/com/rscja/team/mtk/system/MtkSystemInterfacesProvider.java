/*
 * Eagerly created singleton whose getSystemInterfaces builds a new system-interfaces object on
 * every call, bound to the context the caller passes.
 */
package com.rscja.team.mtk.system;

import android.content.Context;

import com.rscja.system.ISystemInterfaces;

/**
 * Hands out the Mtk system interfaces (MtkSystemInterfaces).
 */
public class MtkSystemInterfacesProvider {
    private static MtkSystemInterfacesProvider instance = new MtkSystemInterfacesProvider();

    private MtkSystemInterfacesProvider() {
    }

    public static MtkSystemInterfacesProvider getInstance() {
        return instance;
    }

    public ISystemInterfaces getSystemInterfaces(Context context) {
        // Nothing is cached, so two calls give two separate objects.
        return new MtkSystemInterfaces(context);
    }
}
