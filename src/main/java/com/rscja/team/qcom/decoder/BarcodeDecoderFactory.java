/*
 * Chooses which barcode decoder singleton the program uses. If the keyboard-emulator API is
 * available it wins; otherwise the choice depends on the scan-head manufacturer string from
 * Barcode2DSHardwareInfo, and for Zebra heads the device model narrows it further. The factory is
 * an eagerly created singleton. getDecoder reruns the selection on every call and stores the
 * result in mDecoder before returning it.
 */
package com.rscja.team.qcom.decoder;

import android.content.Context;

import com.rscja.barcode.BarcodeDecoder;
import com.rscja.team.mtk.barcode.barcode2d.Honeywell2DSoftDecoder_mtk;
import com.rscja.team.qcom.DeviceConfiguration_qcom;
import com.rscja.team.qcom.barcode.barcode2d.KeyboardEmulator2DDecoder;
import com.rscja.barcode.Barcode2DSHardwareInfo;
import com.rscja.team.qcom.utility.LogUtility_qcom;

/**
 * 根据扫描头类型返回对应的条码解码器
 *
 */
public class BarcodeDecoderFactory {

    private static BarcodeDecoderFactory sInstance = new BarcodeDecoderFactory();
    /**
     * Holds the last decoder chosen. An unrecognised manufacturer leaves it unchanged, so
     * getDecoder then returns the earlier choice, or null if none was ever made.
     */
    private BarcodeDecoder mDecoder = null;
    private String TAG = "Barcode2DFactory";
    private Context mContext = null;

    private BarcodeDecoderFactory() {
    }

    public static BarcodeDecoderFactory getInstance() {
        return sInstance;
    }

    /**
     * The checks run in a fixed order and the first match wins, so the keyboard emulator takes
     * precedence over any scan head. Manufacturer names are compared with exact, case-sensitive
     * equals, so "Zebra" must be mixed case while "HONYWELL" must be all capitals.
     */
    public BarcodeDecoder getDecoder() {
        if (KeyboardEmulator2DDecoder.isApiSupported()) {
            LogUtility_qcom.myLogDebug(TAG, "当前调用键盘助手!");
            mDecoder = KeyboardEmulator2DDecoder.getInstance();
        } else if (Barcode2DSHardwareInfo.getInstance().getManufactor().equals("Zebra")) {
            //斑马扫描头
            if (DeviceConfiguration_qcom.getModel().equals("C60_6765_110")) {
                LogUtility_qcom.myLogDebug(TAG, "当前是斑马扫描头!6765");
                //6765
                mDecoder = SoftBarcodeDecoder.getInstance();
            } else if (DeviceConfiguration_qcom.getModel().equals("C66P_SM6115_110") || DeviceConfiguration_qcom.getModel().equals("C61P_SM6115_110")) {
                // Either of the two SM6115 model strings selects Zebra2DSoftDecoder. Any other
                // Zebra model that is not "C60_6765_110" falls through to Zebra2DDecoder.
                mDecoder = Zebra2DSoftDecoder.getInstance();
            } else {
                LogUtility_qcom.myLogDebug(TAG, "当前是斑马扫描头!");
                mDecoder = Zebra2DDecoder.getInstance();
            }
        } else if (Barcode2DSHardwareInfo.getInstance().getManufactor().equals("HONYWELL")) {
            LogUtility_qcom.myLogDebug(TAG, "当前是霍尼扫描头!");
            //霍尼扫描头
            mDecoder = Honeywell2DSoftDecoder_mtk.getInstance();
        } else if (Barcode2DSHardwareInfo.getInstance().getManufactor().equals("COASIA")) {
            //2dcoasia
            LogUtility_qcom.myLogDebug(TAG, "当前是擎亚扫描头!");
            //擎亚扫描头
            mDecoder = CoAsiaBarcodeDecoder.getInstance();
        } else if (Barcode2DSHardwareInfo.getInstance().getManufactor().equals("IDATA")) {
            LogUtility_qcom.myLogDebug(TAG, "当前是Idata扫描头!");
            // idata扫描头
            mDecoder = IdataDecoder.getInstance();
        } else if (Barcode2DSHardwareInfo.getInstance().getManufactor().equals("MOBYDATA")) {
            LogUtility_qcom.myLogDebug(TAG, "当前是MOBYDATA扫描头!");
            //moby
            mDecoder = EvlBarcodeDecoder.getInstance();
        } else if (Barcode2DSHardwareInfo.getInstance().getManufactor().equals("NEWLAND")) {
            LogUtility_qcom.myLogDebug(TAG, "当前是新大陆扫描头!");
            //newland
            mDecoder = SoftDecoder.getInstance();
        } else if (Barcode2DSHardwareInfo.getInstance().getManufactor().equals("CW")) {
            LogUtility_qcom.myLogDebug(TAG, "cw扫描头!");
            mDecoder = CwBarcodeDecoder.getInstance();
        } else {
            LogUtility_qcom.myLogDebug(TAG, "未知的扫描头型号!");

        }

        return mDecoder;
    }
}
