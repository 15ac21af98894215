/*
 * Maps the device model from DeviceConfiguration_qcom to the ScanLed singleton for that model's
 * LED. selectLed() compares the model with a fixed list of names and returns the matching
 * getInstance(), which builds that LED object on first use.
 */
package com.rscja.team.qcom.scanner.led;

import com.rscja.scanner.led.ScanLed;
import com.rscja.team.qcom.DeviceConfiguration_qcom;

public class ScanLedSelector {
    public static  ScanLedSelector instance=new ScanLedSelector();

    public static ScanLedSelector getInstance() {
        return instance;
    }
    /**
     * Matching is exact and case-sensitive. A model that is not listed gives null, so callers must
     * check before calling on() or off(). A null model would make the first equals call throw.
     */
    public ScanLed selectLed(){
        String model = DeviceConfiguration_qcom.getModel();

        if(model.equals("C60_QCM2150_100")){
            return ScanBrightnessLed.getInstance();
        }else if(model.equals("C60_SMD450_100")){
            return ScanBrightnessLed.getInstance();
        }else if (model.equals("C66_SMD450_90")) {
            return Gpio44Led.getInstance();
        } else if (model.equals("C61_SMD450_90")) {
            return Gpio86Led.getInstance();

        }  else if (model.equals("P80_8953_90")) {
             return BlueLedAlt.getInstance();
        } else if (model.equals("C66P_SM6115_110")) {
              return ScanMaxLed.getInstance();
        } else if (model.equals("C61P_SM6115_110")) {
            return ScanMaxLed.getInstance();
        } else if (model.equals("C60_6765_110")) {
            return Mt6370PmuLed.getInstance();
        }else if (model.equals("MC50_4350_120")) {
            return LedScanLed.getInstance();
        } else if (model.equals("P80_8786_130")) {
            return BlueLed.getInstance();
        }
        return null;
    }

}
