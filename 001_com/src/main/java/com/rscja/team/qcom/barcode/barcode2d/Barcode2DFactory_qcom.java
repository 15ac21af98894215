/*
 * An eagerly created singleton that hands out the 2D barcode decoder. Each getBarcodeDecoder call
 * logs and returns the same KeyboardEmulator2DDecoder_qcom singleton, also keeping it in
 * scanBarcode.
 */
package com.rscja.team.qcom.barcode.barcode2d;

import android.content.Context;

import com.rscja.barcode.BarcodeDecoder;
import com.rscja.team.qcom.utility.LogUtility_qcom;

public class Barcode2DFactory_qcom {
    private static Barcode2DFactory_qcom barcode2dFactory = new Barcode2DFactory_qcom();

    private Barcode2DFactory_qcom() {

    }

    public static Barcode2DFactory_qcom getInstance() {
        return barcode2dFactory;
    }

    private BarcodeDecoder scanBarcode = null;
    private String TAG = "Barcode2DFactory";
    private Context context = null;

    /**
     *
     * 获取条码解码引擎
     *
     * @return barcodeDecoder
     */
    public BarcodeDecoder getBarcodeDecoder() {
        LogUtility_qcom.myLogDebug(TAG, "当前调用键盘助手!");
        // No condition is checked, so every call yields the same decoder instance.
        scanBarcode = KeyboardEmulator2DDecoder_qcom.getInstance();
        return scanBarcode;
    }
}
