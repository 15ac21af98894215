/*
 * Eagerly created singleton that picks the ScanLed for the device's team: team 2 gets the Qcom
 * provider's LED, and any other team gets null.
 */
package com.rscja.scanner.led;

import com.rscja.CWDeviceInfo;
import com.rscja.team.qcom.scanner.led.QcomScanLedProvider;

public class ScanLedManage {

    protected String TAG = "ScanLedManage";
    private static ScanLedManage scanLedManage = new ScanLedManage();

    private ScanLedManage() {
    }
    public static ScanLedManage getInstance(){
        return scanLedManage;
    }

    public ScanLed getScanLed(){
        // Callers must null-check the result.
        if (CWDeviceInfo.getDeviceInfo().getTeam() == 2) {
            return QcomScanLedProvider.getInstance().getScanLed();
        }else if(CWDeviceInfo.getDeviceInfo().getTeam() == 1){
        }
        return null;
    }
}
