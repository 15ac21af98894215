/*
 * Picks the scan LED controller for the current device by comparing the model string from
 * DeviceConfiguration_mtk against known constants, and returns that controller class's single
 * instance.
 */
package com.rscja.team.mtk.scanner.led;

import com.rscja.scanner.led.ScanLed;
import com.rscja.team.mtk.DeviceConfiguration_mtk;
import com.rscja.team.mtk.utility.LogUtility_mtk;

public class ScanLedManage_mtk {
    /**
     * Created eagerly when the class loads, so getInstance needs no locking.
     */
    private static ScanLedManage_mtk scanLedManage = new ScanLedManage_mtk();
    protected String TAG = "ScanLedManage";
    /**
     * 单例
     *
     */
    public static ScanLedManage_mtk getInstance() {
        return scanLedManage;
    }

    private ScanLedManage_mtk() {

    }

    /**
     * 根据机型，获取相应的对象
     *
     */
    public ScanLed getScanLed() {
        // 获取机型
        String model = DeviceConfiguration_mtk.getModel();
        LogUtility_mtk.myLogInfo(TAG,"getScanLed modeString==>" + model);
        // The model must be non-null, because equals is called on it directly.
        if (model.equals(DeviceConfiguration_mtk.C6000_6762)) {
            return C6000_6762_ScanLed_mtk.getScanLed();
        } else if (model.equals(DeviceConfiguration_mtk.C90_6762_10)) {
            return C90_6762_ScanLed_mtk.getScanLed();
        } else if (model.equals(DeviceConfiguration_mtk.C70_6765)
                || model.equals(DeviceConfiguration_mtk.C71_6765)
                || model.equals(DeviceConfiguration_mtk.C72_6765)
                || model.equals(DeviceConfiguration_mtk.C75_6765)
                || model.equals(DeviceConfiguration_mtk.C76_6765)
                || model.equals(DeviceConfiguration_mtk.C5_6765)
                || model.equals(DeviceConfiguration_mtk.CW103_6765)) {
            // All seven models in the preceding condition share this one controller.
            return C7X_6765_ScanLed_mtk.getScanLed();
        } else {
            // Any model not matched above gets null, so callers must check the result before
            // calling on or off.
            return null;
        }
    }
}
