package com.rscja.team.mtk.barcode.barcode2d;

import android.content.Context;
import android.util.Log;

import com.rscja.barcode.BarcodeDecoder;
import com.rscja.barcode.Barcode2DSHardwareInfo;
import com.rscja.team.mtk.utility.LogUtility_mtk;

/**
 * Barcode2D_mtk 服务总工厂类
 */
public class Barcode2DFactory_mtk {
    private static Barcode2DFactory_mtk barcode2dFactory = new Barcode2DFactory_mtk();
    private BarcodeDecoder scanBarcode = null;
    private String TAG = "Barcode2DFactory";
    private Context context = null;

    private Barcode2DFactory_mtk() {}

    public static Barcode2DFactory_mtk getInstance() {
        return barcode2dFactory;
    }

    /**
     * While the keyboard emulator is enabled it is used whatever scan head is fitted. Otherwise
     * picks the decoder singleton by comparing the manufacturer string exactly and with case, for
     * example "Zebra" against "HONYWELL". Any other value returns the decoder picked by an earlier
     * call, or null if no earlier call matched.
     */
    public BarcodeDecoder getBarcodeDecoder() {
        if (KeyboardEmulator2DDecoder.getKeyboardEmulatorEnabled()) {
            LogUtility_mtk.myLogDebug(TAG, "当前调用键盘助手!");
            scanBarcode = KeyboardEmulator2DDecoder.getInstance();
            return scanBarcode;
        }
        Log.v(TAG, Barcode2DSHardwareInfo.getInstance().getManufactor() + "----getCurrentHardwareManufactor()");
        // Each branch calls getManufactor again.
        if (Barcode2DSHardwareInfo.getInstance().getManufactor().equals("Zebra")) {
            //只通过2DHardwareInfo该类设备型号来判断是否哪款2D扫描头
            LogUtility_mtk.myLogDebug(TAG, "当前是斑马扫描头!");
            scanBarcode = Zebra2DSoftDecoder_mtk.getInstance();
        } else if (Barcode2DSHardwareInfo.getInstance().getManufactor().equals("HONYWELL")) {
            LogUtility_mtk.myLogDebug(TAG, "当前是霍尼扫描头!");
            scanBarcode = Honeywell2DSoftDecoder_mtk.getInstance();
        } else if (Barcode2DSHardwareInfo.getInstance().getManufactor().equals("COASIA")) {
            LogUtility_mtk.myLogDebug(TAG, "当前是擎亚扫描头!");
            scanBarcode = CoAsia2DSoftDecoder_mtk.getInstance();
        } else if(Barcode2DSHardwareInfo.getInstance().getManufactor().equals("IDATA")){
            LogUtility_mtk.myLogDebug(TAG, "当前是Idata扫描头!");
            scanBarcode = Idata2DSoftDecoder_mtk.getInstance();
        }else if(Barcode2DSHardwareInfo.getInstance().getManufactor().equals("NEWLAND")){
            LogUtility_mtk.myLogDebug(TAG, "当前新太路扫描头!");
            scanBarcode = DL2DSoftDecoder_mtk.getInstance();
        }else if(Barcode2DSHardwareInfo.getInstance().getManufactor().equals("MOBYDATA")){
            LogUtility_mtk.myLogDebug(TAG, "当前是MOBYDATA扫描头!");
            scanBarcode =  MobyDataDecoder_mtk.getInstance();
        }else if(Barcode2DSHardwareInfo.getInstance().getManufactor().equals("CW")){
            LogUtility_mtk.myLogDebug(TAG, "当前是CW扫描头!");
            scanBarcode = CW2DSoftDecoder_mtk.getInstance();
        } else {
            //更多扫描头请补充
            //以后用于硬解码
            LogUtility_mtk.myLogDebug(TAG, "未知的扫描头型号; 以后用于硬解码!");
        }
        return scanBarcode;
    }

}
