/*
 * Process-wide singleton that picks the scan light for the current platform team: on QCOM it
 * returns the selector's chosen ScanLed, while on MTK and any other team it returns null, so
 * callers must check for null.
 */
package com.rscja.scanner.led;

import com.rscja.CWDeviceInfo;
import com.rscja.team.qcom.scanner.led.ScanLedSelector;

public class ScanLedManage {
    protected String TAG = "ScanLedManage";
    private static ScanLedManage scanLedManage = new ScanLedManage();

    private ScanLedManage() {
    }

    public static ScanLedManage getInstance() {
        return scanLedManage;
    }

    public ScanLed getScanLed() {
        // team 2: qcom, team 1: mtk
        if (CWDeviceInfo.getDeviceInfo().getTeam() == CWDeviceInfo.TEAM_QCOM) {
            return ScanLedSelector.getInstance().selectLed();
        } else if (CWDeviceInfo.getDeviceInfo().getTeam() == CWDeviceInfo.TEAM_MTK) {
            return null;
        }
        return null;
    }
}
