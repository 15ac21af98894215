/*
 * Chooses the scan LED driver for the current device. It reads the model string from
 * DeviceConfiguration_mtk and returns the matching singleton: ScanLedC6000, ScanLedC90, or
 * ScanLedC7x for the listed 6765 models. The manager itself is created eagerly, when the class
 * loads.
 */
package com.rscja.team.mtk.led;

import com.rscja.scanner.led.ScanLed;
import com.rscja.team.mtk.DeviceConfiguration_mtk;
import com.rscja.team.mtk.utility.LogUtility_mtk;

public class ScanLedManager {
    private static ScanLedManager INSTANCE = new ScanLedManager();

    public static ScanLedManager getInstance() {
        return INSTANCE;
    }

    private ScanLedManager() {

    }

    protected String  TAG="ScanLedManage";
    public ScanLed getScanLed() {
        String modeString = DeviceConfiguration_mtk.getModel();
        LogUtility_mtk.myLogInfo(TAG, "getScanLed modeString==>" + modeString);
        ScanLed scanLed = null;
        // Models are compared by exact string equality, so a model string that differs even
        // slightly falls through to no match.
        if (modeString.equals("C6000_6762")) {
            scanLed = ScanLedC6000.getInstance();
        } else if (modeString.equals("C90")) {
            // ScanLedC90 and ScanLedC7x write to the same sysfs paths. They differ only in log tag
            // and class.
            scanLed = ScanLedC90.getInstance();
        } else if (modeString.equals(DeviceConfiguration_mtk.C70_6765)||
                modeString.equals(DeviceConfiguration_mtk.C71_6765) ||
                modeString.equals(DeviceConfiguration_mtk.C72_6765) ||
                modeString.equals(DeviceConfiguration_mtk.C75_6765)||
                modeString.equals(DeviceConfiguration_mtk.C76_6765) ||
                modeString.equals(DeviceConfiguration_mtk.C5_6765)  ||
                modeString.equals(DeviceConfiguration_mtk.CW103_6765)) {
            scanLed = ScanLedC7x.getInstance();
        }
        // Returns null for any model not listed above, so callers must check for null before they
        // use the LED.
        return scanLed;
    }
}
