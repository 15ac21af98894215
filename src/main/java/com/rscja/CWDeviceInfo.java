/*
 * Identifies the handheld once per process and decides which chipset family's implementations the
 * rest of the SDK uses. The constructor reads the system property ro.cw.model by reflection and
 * splits it into platform, CPU and model. It then classifies the model as Qualcomm or MTK by
 * substring tests, and takes modelAndCpu from the matching device configuration class.
 * getDeviceInfo creates the single instance on first use, and the barcode factories call getTeam
 * on it to pick their delegate.
 */
package com.rscja;

import android.text.TextUtils;
import android.util.Log;

import com.rscja.team.mtk.DeviceConfiguration_mtk;
import com.rscja.team.qcom.DeviceConfiguration_qcom;

import java.lang.reflect.Method;

public class CWDeviceInfo {

    public static final String P80_8786_130 = "P80_8786_130";

    public static final String P80_8953 = "P80_8953";

    public static final String P80_8953_90 = "P80_8953_90";

    public static final String H100_8953 = "H100_8953";

    public static final String C66_8953 = "C66_8953";

    public static final String C66P_SM6115_110 = "C66P_SM6115_110";

    public static final String C61_SMD450_90 = "C61_SMD450_90";

    public static final String C61P_SM6115_110 = "C61P_SM6115_110";

    public static final String C66_SMD450_90 = "C66_SMD450_90";

    public static final String C60_SMD450_100 = "C60_SMD450_100";

    public static final String C60_QCM2150_100 = "C60_QCM2150_100";

    public static final String C60_MTK_6765_110 = "C60_6765_110";

    public static final String MC50_4350_120 = "MC50_4350_120";

    public static final String MC51_4350_140 = "MC51_4350_140";

    public static final String URA4_SM6115_130 = "URA4_SM6115_130";

    public static final String CW127_SM6115_130 = "CW127_SM6115_130";

    public static final String CW123_6690_160 = "CW123_6690_160";

    public static final String CW125_6225_160 = "CW125_6225_160";

    public static final String CW126_6115_160 = "CW126_6115_160";

    public static final String PLATFORM_QCOM = "qualcomm";
    public static final String PLATFORM_MTK = "mtk";

    public static String C6000_6735 = "C6000_6735";
    public static String H100_6735 = "H100_6735";
    public static String C70_6735 = "C70_6735";
    public static String C72_6735 = "C72_6735";
    public static String C76_6735 = "C76_6735";
    public static String C70_6763 = "C70_6763";
    public static String C71_6763 = "C71_6763";
    public static String C72_6763 = "C72_6763";
    public static String C70_6765 = "C70_6765";
    public static String C71_6765 = "C71_6765";
    public static String C72_6765 = "C72_6765";
    public static String C75_6765 = "C75_6765";
    public static String C76_6765 = "C76_6765";
    public static String C5_6765 = "C5_6765";
    public static String CW103_6765 = "CW103_6765";
    public static final String C6000_6762 = "C6000_6762";
    public static final String C90_6762_10 = "C90";
    public static final String CW95_6762 = "CW95_6762";
    public static final String CW102_6761 = "CW102_6761";
    public static final String CW107_6762 = "CW107_6762";
    public static final String CW107_6765 = "CW107_6765";
    public static final String CW108_8781 = "CW108_8781";
    public static final String CW108_8791 = "CW108_8791";

    /**
     * QCOM team
     */
    public static final int TEAM_QCOM = 2;
    /**
     * MTK team
     */
    public static final int TEAM_MTK = 1;


    /**
     * Stays 0 when the model matches neither family. In that case the barcode classes find no
     * delegate, while this constructor falls into the MTK branch for modelAndCpu.
     */
    private int team;

    private String cpuType;

    /**
     * Starts as an empty string rather than null, so getModel returns it when the property is
     * empty; cpuType and platform stay null in that case.
     */
    private String model = "";

    private String modelAndCpu;
    private String platform;

    private String TAG = "DeviceAPI_Info";

    private static CWDeviceInfo deviceInfo;

    private CWDeviceInfo() {

        // A failure in the reflective lookup below is swallowed and leaves this empty, so the
        // device is then treated as Qualcomm.
        String cwModel = "";
        try {
            // SystemProperties is not part of the public Android SDK, so its static get(String) is
            // looked up and invoked by reflection with a null receiver.
            Class<?> aClass = Class.forName("android.os.SystemProperties");
            Method get = aClass.getDeclaredMethod("get", new Class[]{String.class});
            cwModel = (String) get.invoke(null, "ro.cw.model");
            Log.d(TAG, "cw.model:" + cwModel);
        } catch (Exception e) {
        }

        // An empty or unreadable property defaults to the Qualcomm team without parsing anything.
        if (TextUtils.isEmpty(cwModel)) {
            team = TEAM_QCOM;
        } else {
            // ro.cw.model is formatted as platform.cpu.model
            String[] split = cwModel.split("\\.");
            // Indices 0 to 2 are read, so the property must have at least three dot-separated
            // parts. Example: x.SM6115.c66p gives model C66P, cpuType sm6115 and platform x.
            // Upper-casing the model is what lets the upper-case entries in isQcom and isMTK
            // match.
            this.model = split[2].toUpperCase();
            this.cpuType = split[1].toLowerCase();
            this.platform = split[0].toLowerCase();
            // Qualcomm is tested first, so a model containing entries from both lists is
            // classified as Qualcomm.
            if (isQcom(platform, cpuType, model)) {
                team = TEAM_QCOM;
            } else if (isMTK(platform, cpuType, model)) {
                team = TEAM_MTK;
            } else {
                Log.d(TAG, "设备信息未知...");
            }
        }
        // An unclassified device (team 0) takes the else branch, so modelAndCpu is read from the
        // MTK configuration.
        if (team == TEAM_QCOM) {
            modelAndCpu = DeviceConfiguration_qcom.getModel();
        } else {
            modelAndCpu = DeviceConfiguration_mtk.getModel();
        }
    }

    /*********
     * custom SDK
     */
    public static boolean isCustomSDK = true;

    /**
     * The first call runs the constructor and its property read; later calls return the cached
     * object, so the classification is fixed for the life of the process.
     */
    public static CWDeviceInfo getDeviceInfo() {
        if (deviceInfo == null) {
            deviceInfo = new CWDeviceInfo();
        }
        return deviceInfo;
    }

    /**
     * Only model is examined; platform and cpuType are ignored. Each entry is a substring test
     * except C60, where matches requires the whole model to equal C60 exactly.
     */
    private boolean isQcom(String platform, String cpuType, String model) {
        if (model != null) {
            if (model.contains("P80") || model.contains("C66") || model.contains("C61")
                    || model.matches("C60") || model.contains("H100Q") || model.contains("A8")
                    || model.contains("A4") || model.contains("C4050") || model.contains("MC50")
                    || model.contains("MC51") || model.contains("CW127") || model.contains("CW125")
                    || model.contains("CW123") || model.contains("CW126")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Uses the same substring approach as isQcom and is consulted only after isQcom returns false.
     * The C5 entry accepts any model that contains those two characters in a row.
     */
    private boolean isMTK(String platform, String cpuType, String model) {
        if (model != null) {
            if (model.contains("C70") || model.contains("C71") || model.contains("C72")
                    || model.contains("C75") || model.contains("C76") || model.contains("C6000")
                    || model.contains("C90") || model.contains("HCE600") || model.contains("C5")
                    || model.contains("CW103") || model.contains("CW95") || model.contains("CW102")
                    || model.contains("CW107") || model.contains("CW108")) {
                return true;
            }
        }
        return false;
    }

    public String getCpuType() {
        return cpuType;
    }

    public String getModel() {
        return model;
    }

    public String getPlatform() {
        return platform;
    }

    public int getTeam() {
        return team;
    }

    /**
     * Comes from the chosen team's device configuration class, not from the parsed property.
     */
    public String getModelAndCpu() {
        return modelAndCpu;
    }


}
