/*
 * Reports the scan engine's name, manufacturer and extra details by forwarding each query to a
 * Barcode2DSHardwareInfo_qcom delegate. The constructor creates that delegate only when
 * CWDeviceInfo places the device in the Qualcomm team. Without a delegate, each getter returns
 * UNKNOWN instead. A shared instance is available through getInstance, and the public string
 * constants list manufacturer, model and engine suffix names.
 */
package com.rscja.barcode;

import com.rscja.CWDeviceInfo;
import com.rscja.team.qcom.barcode.Barcode2DSHardwareInfo_qcom;

/**
 * <p>
 * 获取扫描引擎硬件版本信息
 */
public class Barcode2DSHardwareInfo implements IBarcode2DSHardwareInfo{

    private  String TAG="DeviceAPI_2DSHardwareInfo";

    /**
     * The fallback returned by getEngineName, getManufactor and getEngineExtrasInfo whenever no
     * platform delegate exists.
     */
    public static  String UNKNOWN = "Unknown";
    /**斑马的扫描头厂商**/
    public final static String MANUFACTOR_ZEBRA = "Zebra";
    /**霍尼韦尔的扫描头厂商**/
    public final static String MANUFACTOR_HONYWELL = "HONYWELL";
    /**巨子高科的扫描头厂商**/
    public final static String MANUFACTOR_IA = "COASIA";
    /**IDATA的扫描头厂商**/
    public final static String MANUFACTOR_IDATA = "IDATA";
    /**mobydata的扫描头厂商**/
    public final static String MANUFACTOR_MOBYDATA = "MOBYDATA";
    /**newland的扫描头厂商**/
    public final static String MANUFACTOR_NEWLAND = "NEWLAND";
    /**CW的扫描头厂商**/
    public final static String MANUFACTOR_CW = "CW";

    /**斑马扫描头SE4710**/
    public final static String Model_ZEBRA_4710 = "SE4710";
    /**斑马扫描头SE4750**/
    public final static String Model_ZEBRA_4750 = "SE4750";
    /**斑马扫描头SE2100**/
    public final static String Model_ZEBRA_2100 = "SE2100";
    /**斑马扫描头SE4850**/
    public final static String Model_ZEBRA_4850 = "SE4850";
    /**斑马扫描头SE4720**/
    public final static String Model_ZEBRA_4720 = "SE4720";
    /**斑马扫描头SE4770**/
    public final static String Model_ZEBRA_4770 = "SE4770";
    /**摩托扫描头SE5500**/
    public final static String Model_MOTO_5500 = "SE5500";

    /**斑马engine后缀 DP系列**/
    public final static String ZEBRA_ENGINE_SUFFIX_DP = "DP";
    /**斑马engine后缀SR系列**/
    public final static String ZEBRA_ENGINE_SUFFIX_SR = "SR";
    /**斑马engine后缀MR系列**/
    public final static String ZEBRA_ENGINE_SUFFIX_MR = "MR";

    /**honywell扫描头N6603**/
    public final static String Model_HONYWELL_6603 = "N6603";
    /**honywell扫描头3601**/
    public final static String Model_HONYWELL_3601 = "HONYWELL_3601";
    /**honywell扫描头3603**/
    public final static String Model_HONYWELL_3603 = "HONYWELL_3603";
    /**honywell扫描头N6703**/
    public final static String Model_HONYWELL_N6703 = "N6703";
    /**honywell扫描头N5703**/
    public final static String Model_HONYWELL_N5703 = "N5703";
    /**honywell扫描头  EX30**/
    public final static String Model_HONYWELL_EX30 = "EX30";
    /**巨子扫描头IA_400S**/
    public final static String Model_IA_400S = "IA_400S";
    /**巨子扫描头 ia100s**/
    public final static String Model_IA_100S = "ia100s";
    /**巨子扫描头 ia417s**/
    public final static String Model_IA_417S = "ia417s";
    /**巨子扫描头 IA_101S**/
    public final static String Model_IA_101S = "IA_101S";
    /**巨子扫描头 IA_166S**/
    public final static String Model_IA_166S = "IA_166S";
    /**巨子扫描头 IA_171S**/
    public final static String Model_IA_171S = "IA_171S";
    /**巨子扫描头 IA_181S**/
    public final static String Model_IA_181S = "IA_181S";
    /**IDATA扫描头 DS7000P**/
    public final static String Model_IDATA_DS7000 = "ds7000p";
    /**mobydata扫描头 E3200**/
    public final static String Model_MOBYDATA_E3200 = "e3200";
    /**newland扫描头 cm60**/
    public final static String Model_NEWLAND_CM60 = "cm60_newland";
    /**newland扫描头 cm47**/
    public final static String Model_NEWLAND_CM47 = "cm47_newland";
    /**newland扫描头 cm30**/
    public final static String Model_NEWLAND_CM30 = "cm30_newland";
    /**CW的扫描头 CW9281**/
    public final static String MODEL_CW_CW9281 = "cw9281";


    /**
     * Set at most once, in the constructor, and never reassigned, so the null check in each getter
     * gives the same branch for the whole life of the instance.
     */
    private IBarcode2DSHardwareInfo barcode2DSHardwareInfo =null;
    /**
     * Shared instance handed out by getInstance; the public constructor still lets callers build
     * separate instances, each with its own delegate.
     */
    private static Barcode2DSHardwareInfo single= null;

    /**
     * Both team checks go through CWDeviceInfo.getDeviceInfo(), which returns the same cached
     * object, so they see one consistent team value.
     */
    public Barcode2DSHardwareInfo(){
        // Only Qualcomm devices get a delegate. On MTK or unknown devices barcode2DSHardwareInfo
        // stays null, so every getter below returns UNKNOWN there.
        if(CWDeviceInfo.getDeviceInfo().getTeam() == CWDeviceInfo.TEAM_QCOM){
            // A new delegate object is built on every construction rather than shared between
            // instances of this class.
            barcode2DSHardwareInfo =new Barcode2DSHardwareInfo_qcom();
        }else if(CWDeviceInfo.getDeviceInfo().getTeam() == CWDeviceInfo.TEAM_MTK){
            // MTK 机器不创建实现，barcode2DSHardwareInfo 保持为 null
        }
    }


    /**
     * get single instance
     */
    public static synchronized Barcode2DSHardwareInfo getInstance()  {
        // Only the first call constructs the instance; every later call returns the object already
        // stored in single.
        if (single == null ){
            synchronized (Barcode2DSHardwareInfo.class){
                if (single == null )
                    single = new Barcode2DSHardwareInfo();
            }
        }
        return single;
    }



    @Override
    public String getEngineName() {
        // Engine name comes from the delegate when one exists, else UNKNOWN.
        if (barcode2DSHardwareInfo == null) return UNKNOWN;
        return barcode2DSHardwareInfo.getEngineName();
    }

    @Override
    public String getManufactor() {
        // Manufacturer string comes straight from the delegate, or UNKNOWN when none was created.
        if (barcode2DSHardwareInfo == null) return UNKNOWN;
        return barcode2DSHardwareInfo.getManufactor();
    }

    @Override
    public String getEngineExtrasInfo() {
        // Extra engine details follow the same rule: the delegate's value, or UNKNOWN.
        if (barcode2DSHardwareInfo == null) return UNKNOWN;
        return barcode2DSHardwareInfo.getEngineExtrasInfo();
    }
}
