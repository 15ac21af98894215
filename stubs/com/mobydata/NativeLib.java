/*
 * Stand-in of the MobyData engine's native binding (libhwtoevl): it hands the decode library's
 * files to EVL and switches the engine on and off. Answers 1 on success.
 */
package com.mobydata;

import android.content.Context;

import java.io.File;

public class NativeLib {

    private boolean resourcesSet;
    private boolean enabled;

    public int SetLowLevelResourcesToEVL(Context context, String libPath, String iniPath) {
        resourcesSet = libPath != null && new File(libPath).exists();
        return resourcesSet ? 1 : 0;
    }

    public int scanEnable() {
        enabled = true;
        return 1;
    }

    public int scanDisable() {
        enabled = false;
        return 1;
    }
}
