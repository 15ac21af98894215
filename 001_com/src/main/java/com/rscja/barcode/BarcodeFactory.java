/*
 * Returns the barcode decoder for the device's platform: on Qualcomm-team devices it forwards to
 * BarcodeFactory_qcom's shared instance, and on any other team it returns null.
 */
package com.rscja.barcode;

import com.rscja.CWDeviceInfo;
import com.rscja.team.qcom.barcode.BarcodeFactory_qcom;

/**
 * <p>
 * 按设备平台获取条码解码器
 */
public class BarcodeFactory {
    /**
     * Created eagerly at class load, so getInstance always returns this same object.
     */
    private static BarcodeFactory barcodeFactory = new BarcodeFactory();

    private BarcodeFactory() {
    }

    public static BarcodeFactory getInstance() {
        return barcodeFactory;
    }

    public BarcodeDecoder getBarcodeDecoder() {
        BarcodeDecoder barcodeDecoder = null;
        if (CWDeviceInfo.getDeviceInfo().getTeam() == CWDeviceInfo.TEAM_QCOM) {
            barcodeDecoder = BarcodeFactory_qcom.getInstance().getBarcodeDecoder();
        } else if (CWDeviceInfo.getDeviceInfo().getTeam() == CWDeviceInfo.TEAM_MTK) {

        }
        return barcodeDecoder;
    }
}
