/*
 * Reports which 2D barcode engine is fitted by forwarding to a Qualcomm or MTK hardware-info
 * implementation. The implementation is chosen from CWDeviceInfo's team when an instance is built.
 * getInstance returns one shared instance created on first use, though the public constructor can
 * still build others, and each makes the same choice. When the team is neither Qualcomm nor MTK,
 * no delegate exists and every getter returns UNKNOWN. The constants name manufacturers, engine
 * models and Zebra engine suffixes.
 */
package com.rscja.barcode;

import com.rscja.CWDeviceInfo;
import com.rscja.team.mtk.barcode.BarcodeHardwareInfo;
import com.rscja.team.qcom.barcode.QcomBarcodeHardwareInfo;

public class Barcode2DSHardwareInfo implements IBarcode2DSHardwareInfo{

    public static String UNKNOWN = "Unknown";
    public static final String MANUFACTOR_ZEBRA = "Zebra";
    public static final String MANUFACTOR_HONYWELL = "HONYWELL";
    public static final String MANUFACTOR_IA = "COASIA";
    public static final String MANUFACTOR_IDATA= "IDATA";
    public static final String MANUFACTOR_MOBYDATA= "MOBYDATA";
    public static final String MANUFACTOR_NEWLAND= "NEWLAND";
    public static final String MANUFACTOR_CW= "CW";
    public static final String MANUFACTOR_SJ = "ShiJia";
    public static final String MANUFACTOR_HST = "HST";





    /**
     * 2Dengine models
     */
    public static final String Model_ZEBRA_4100 = "SE4100";
    public static final String Model_ZEBRA_4710 = "SE4710";
    public static final String Model_ZEBRA_4750 = "SE4750";
    public static final String Model_ZEBRA_2100 = "SE2100";
    public static final String Model_ZEBRA_4850 = "SE4850";
    public static final String Model_ZEBRA_4720 = "SE4720";
    public static final String Model_ZEBRA_4770 = "SE4770";
    public static final String Model_MOTO_5500 = "SE5500";
    /**
     * Model_MOTO_4100 and Model_ZEBRA_4100 hold the same value SE4100, so a string comparison
     * cannot tell them apart.
     */
    public static final String Model_MOTO_4100 = "SE4100";
    public static final String ZEBRA_ENGINE_SUFFIX_DP = "DP";
    public static final String ZEBRA_ENGINE_SUFFIX_SR = "SR";
    public static final String ZEBRA_ENGINE_SUFFIX_MR = "MR";
    public static final String Model_HONYWELL_6603 = "N6603";
    public static final String Model_HONYWELL_3601 = "HONYWELL_3601";
    public static final String Model_HONYWELL_3603 = "HONYWELL_3603";
    public static final String Model_HONYWELL_N6703 = "N6703";
    public static final String Model_HONYWELL_N5703 = "N5703";
    public static final String Model_HONYWELL_N6803 = "N6803";
    public static final String Model_HONYWELL_N6803MR = "N6803MR";
    public static final String Model_HONYWELL_N6803FR = "N6803FR";
    public static final String Model_HONYWELL_N6803LR = "N6803LR";
    public static final String Model_HONYWELL_N6803VE = "N6803VE";
    public static final String Model_HONYWELL_EX30 = "EX30";
    public static final String Model_IA_400S="IA_400S";
    /**
     * Some values are lower case (ia100s, ds7000p, cm60_newland) while others are upper case, so a
     * case-sensitive comparison must use each value exactly as written.
     */
    public static final String Model_IA_100S="ia100s";
    public static final String Model_IA_417S="ia417s";
    public static final String Model_IA_101S="IA_101S";
    public static final String Model_IA_166S="IA_166S";
    public static final String Model_IA_171S="IA_171S";
    public static final String Model_IA_181S="IA_181S";
    public static final String Model_IDATA_DS7000 = "ds7000p";
    public static final String Model_MOBYDATA_E3200 = "e3200";
    public static final String Model_NEWLAND_CM60 = "cm60_newland";
    public static final String Model_NEWLAND_CM47 = "cm47_newland";
    public static final String Model_NEWLAND_CM30 = "cm30_newland";
    public static final String MODEL_CW_CW9281= "cw9281";
    public static final String Model_SJ_HE8601= "HE8601";
    public static final String Model_HST_TD13= "HST_TD13";



    private String TAG="DeviceAPI_2DSHardwareInfo";
    private static Barcode2DSHardwareInfo single;
    /**
     * Stays null when the team is neither QCOM nor MTK; each getter checks for this before
     * forwarding.
     */
    private IBarcode2DSHardwareInfo barcode2DSHardwareInfo = null;

    /**
     * Reads the team from the CWDeviceInfo singleton, which runs its property read if no earlier
     * call did. A team of 0 matches neither branch.
     */
    public Barcode2DSHardwareInfo() {
        if (CWDeviceInfo.getDeviceInfo().getTeam() == CWDeviceInfo.TEAM_QCOM) {
            barcode2DSHardwareInfo = new QcomBarcodeHardwareInfo();
        }else if (CWDeviceInfo.getDeviceInfo().getTeam() == CWDeviceInfo.TEAM_MTK){
            barcode2DSHardwareInfo = new BarcodeHardwareInfo();
        }

    }

    /**
     * The method is static synchronized and also locks the class inside, and both use the same
     * monitor. So the first caller alone constructs the instance and later callers get the cached
     * one.
     */
    public static synchronized Barcode2DSHardwareInfo getInstance() {
        if (single == null) {
            synchronized (Barcode2DSHardwareInfo.class) {
                if (single == null) {
                    single = new Barcode2DSHardwareInfo();
                }
            }
        }
        return single;
    }


    /**
     * All three getters forward unchanged to the delegate picked in the constructor, or return
     * UNKNOWN when there is none.
     */
    @Override
    public String getEngineName() {
        if (barcode2DSHardwareInfo == null) return UNKNOWN;
        return barcode2DSHardwareInfo.getEngineName();
    }

    @Override
    public String getManufactor() {
        if (barcode2DSHardwareInfo == null) return UNKNOWN;
        return barcode2DSHardwareInfo.getManufactor();
    }

    @Override
    public String getEngineExtrasInfo() {
        if (barcode2DSHardwareInfo == null) return UNKNOWN;
        return barcode2DSHardwareInfo.getEngineExtrasInfo();
    }

}
