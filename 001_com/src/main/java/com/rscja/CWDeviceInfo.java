/*
 * Identifies the device once and exposes what it found. The constructor reads the system property
 * ro.cw.model by reflection on android.os.SystemProperties and splits it into platform, CPU and
 * model. It then places the device in the Qualcomm or MTK team by matching names in the model. The
 * result is cached in a lazily created shared instance, so the property is read only on the first
 * getDeviceInfo call. The other classes here branch on getTeam to pick a Qualcomm implementation,
 * and for that team modelAndCpu is also filled from DeviceConfiguration_qcom.
 */
package com.rscja;

import android.text.TextUtils;
import android.util.Log;

import com.rscja.team.qcom.DeviceConfiguration_qcom;

import java.lang.reflect.Method;

/**
 * <p>
 * 获取设备信息的类
 */
public class CWDeviceInfo {

    private String TAG = "DeviceInfo";
    private String cpuType;
    private String model;
    private String platform;
    /**
     * Stays 0 when the model matches neither list, a value equal to neither TEAM_MTK nor
     * TEAM_QCOM, so callers that compare against those constants take no branch.
     */
    private int team;
    private String modelAndCpu;
    public final static String P80_8786_130 = "P80_8786_130";
    public final static String P80_8953 = "P80_8953";
    public final static String P80_8953_90 = "P80_8953_90";
    public final static String H100_8953 = "H100_8953";
    public final static String C66_8953 = "C66_8953";
    public final static String C66P_SM6115_110 = "C66P_SM6115_110";
    public final static String C61_SMD450_90 = "C61_SMD450_90";
    public final static String C61P_SM6115_110 = "C61P_SM6115_110";
    public final static String C66_SMD450_90 = "C66_SMD450_90";
    public final static String C60_SMD450_100 = "C60_SMD450_100";
    public final static String C60_QCM2150_100 = "C60_QCM2150_100";
    public final static String C60_MTK_6765_110 = "C60_6765_110";
    public final static String MC50_4350_120 = "MC50_4350_120";




    public static String C6000_6735 = "C6000_6735";
    public static String H100_6735 = "H100_6735";
    public static String C70_6735 = "C70_6735";
    public static String C72_6735 = "C72_6735";
    public static String C76_6735 = "C76_6735";
    public static String C70_6763 = "C70_6763";
    public static String C71_6763 = "C71_6763";
    public static String C72_6763 = "C72_6763";
    public static String C70_6765 = "C70_6765";//mtk6765
    public static String C71_6765 = "C71_6765";//mtk6765
    public static String C72_6765 = "C72_6765";//mtk6765
    public static String C75_6765 = "C75_6765";//mtk6765
    public static String C76_6765 = "C76_6765";//mtk6765
    public static String C5_6765 = "C5_6765";
    public static String CW103_6765 = "CW103_6765";

    public final static String C6000_6762 = "C6000_6762";
    public final static String C90_6762_10 = "C90";
    public final static String CW95_6762 = "CW95_6762";
    public final static String CW102_6761 = "CW102_6761";

    public final static String CW107_6765 = "CW107_6765";

    public final static String PLATFORM_MTK = "mtk";
    public final static String PLATFORM_QCOM = "qualcomm";
    public final static int TEAM_MTK = 1;
    public final static int TEAM_QCOM = 2;

    private static CWDeviceInfo deviceInfo = null;

    private CWDeviceInfo() {
        // Starts empty so that a failed reflective lookup leaves the device on the default team
        // below; cpuType, platform and the model field then stay null.
        String model = "";

        // 读取系统属性 ro.cw.model，格式为 平台.CPU.型号
        try {
            Class<?> cl = Class.forName("android.os.SystemProperties");
            Method method = cl.getDeclaredMethod("get", String.class);
            model = (String) method.invoke(null, "ro.cw.model");
            Log.d(TAG, "cw.model:" + model);
        } catch (Exception ignored) {
        }

        // A missing or empty property puts the device on TEAM_QCOM without running either name
        // check.
        if (TextUtils.isEmpty(model)) {
            this.team = TEAM_QCOM;
        } else {
            // The property is split on literal dots: for example mtk.mt6765.c72 gives platform
            // mtk, cpuType mt6765 and model C72, which matches C72 in isMTK and yields TEAM_MTK.
            String[] modelArrays = model.split("\\.");
            this.model = modelArrays[2].toUpperCase();
            this.cpuType = modelArrays[1].toLowerCase();
            this.platform = modelArrays[0].toLowerCase();

            // isQcom is tested first, so a model matching both lists counts as Qualcomm; MC50, for
            // instance, contains C5 from the MTK list but is caught here by MC50.
            if (isQcom(platform, cpuType, this.model)) {
                this.team = TEAM_QCOM;
            } else if (isMTK(platform, cpuType, this.model)) {
                this.team = TEAM_MTK;
            } else {
                Log.d(TAG, "设备信息未知...");
            }
        }

        // Only the Qualcomm team gets modelAndCpu; for MTK or unmatched devices getModelAndCpu
        // returns null.
        if (team == TEAM_QCOM) {
            this.modelAndCpu = DeviceConfiguration_qcom.getModel();
        }
    }

    /**
     * Creates the instance on the first call and returns that same object afterwards, so team and
     * model stay fixed for the life of the process.
     */
    public static CWDeviceInfo getDeviceInfo() {
        if (deviceInfo == null) {
            deviceInfo = new CWDeviceInfo();
        }
        return deviceInfo;
    }

    /**
     * Returns true when the upper-cased model matches any of the listed names, and false for a
     * null model.
     */
    private boolean isQcom(String platform, String cpuType, String model) {
        boolean isQcom = false;
        if (model != null) {
            if (model.contains("P80") || model.contains("C66") || model.contains("C61")
                    || model.matches("C60") || model.contains("H100Q") || model.contains("A8")
                    || model.contains("A4") || model.contains("C4050") || model.contains("MC50")) {
                isQcom = true;
            }
        }
        return isQcom;
    }

    /**
     * Same rule as isQcom with the MTK name list; the constructor calls it only after isQcom has
     * returned false.
     */
    private boolean isMTK(String platform, String cpuType, String model) {
        boolean isMTK = false;
        if (model != null) {
            if (model.contains("C70") || model.contains("C71") || model.contains("C72")
                    || model.contains("C75") || model.contains("C76") || model.contains("C6000")
                    || model.contains("C90") || model.contains("HCE600") || model.contains("C5")
                    || model.contains("CW103") || model.contains("CW95") || model.contains("CW102")
                    || model.contains("CW107")
            ) {
                isMTK = true;
            }
        }
        return isMTK;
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

    public String getModelAndCpu() {
        return modelAndCpu;
    }
}
