/*
 * Chooses which ScanLed implementation drives the scan indicator on the running device. It reads
 * the model string from DeviceConfiguration_qcom and compares it against a fixed list. Each match
 * returns that class's shared singleton, so repeated lookups give the same object. Several models
 * share one implementation: two map to ScanLedBinary and two to ScanLedPwm.
 */
package com.rscja.team.qcom.led;

import com.rscja.scanner.led.ScanLed;
import com.rscja.team.qcom.DeviceConfiguration_qcom;

public class QcomScanLedProvider {

    /**
     * Created when the class loads, so getInstance needs no locking.
     */
    private static  QcomScanLedProvider instance = new QcomScanLedProvider();


    private QcomScanLedProvider() {
    }

    public static QcomScanLedProvider getInstance() {
        return instance;
    }

    /**
     * Matching uses equals, so it is exact and case-sensitive. For example, "C61P_SM6115_110" and
     * "C66P_SM6115_110" both return the one ScanLedPwm object. Any model not listed falls through
     * to null, so callers must check the result before calling on() or off().
     */
    public ScanLed getScanLed() {
        final String model = DeviceConfiguration_qcom.getModel();
        if (model.equals("C60_QCM2150_100")) {
            return ScanLedBinary.getInstance();
        } else if (model.equals("C60_SMD450_100")) {
            return ScanLedBinary.getInstance();
        } else if (model.equals("C66_SMD450_90")) {
            return Gpio44Led.getInstance();
        } else if (model.equals("C61_SMD450_90")) {
            return Gpio86Led.getInstance();
        } else if (model.equals("P80_8953_90")) {
            return BlueLedBinary.getInstance();
        } else if (model.equals("C66P_SM6115_110")) {
            return ScanLedPwm.getInstance();
        } else if (model.equals("C61P_SM6115_110")) {
            return ScanLedPwm.getInstance();
        } else if (model.equals("C60_6765_110")) {
            return Mt6370PmuLed.getInstance();
        } else if (model.equals("MC50_4350_120")) {
            return LedScanLed.getInstance();
        } else if (model.equals("P80_8786_130")) {
            return BlueLedPwm.getInstance();
        }

        return null;
    }

}
