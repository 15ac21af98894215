/*
 * Eagerly created singleton that hands out the device's barcode decoder. It takes the Qualcomm
 * decoder factory's or the MTK provider's instance according to CWDeviceInfo's team, and returns
 * null when the team is neither.
 */
package com.rscja.barcode;

import com.rscja.CWDeviceInfo;
import com.rscja.team.mtk.barcode.BarcodeDecoderProvider;
import com.rscja.team.qcom.barcode.BarcodeDecoderFactory;

public class BarcodeFactory {

    private static BarcodeFactory barcodeFactory = new BarcodeFactory();

    private BarcodeFactory() {
    }

    public static BarcodeFactory getInstance() {
        return barcodeFactory;
    }

    /**
     * The team is consulted again on every call, so callers must handle a null result on
     * unclassified devices.
     */
    public BarcodeDecoder getBarcodeDecoder(){
        if (CWDeviceInfo.getDeviceInfo().getTeam() == CWDeviceInfo.TEAM_QCOM){
            return BarcodeDecoderFactory.instance.getBarcodeDecoder();
        } else if(CWDeviceInfo.getDeviceInfo().getTeam() == CWDeviceInfo.TEAM_MTK) {
            return BarcodeDecoderProvider.instance.getDecoder();
        }else {
            return null;
        }
    }

}
