/*
 * Works out which handheld model and chip the code runs on, and which serial device paths and baud
 * rates its built-in modules use, then hands these out as small configuration objects. The static
 * initializer reads a model string from a properties file on external storage, or else from one of
 * two system properties. It splits that string into platform, chip and model parts and rewrites
 * the shared static model and uart path fields. When no such string exists, it guesses from
 * Build.DISPLAY instead. The builder methods only read those static fields, and the JVM runs the
 * initializer before the first static method call, so builders always see the computed values.
 */
package com.rscja.team.qcom;

import android.os.Build;
import android.os.Environment;
import android.util.Log;

import com.rscja.deviceapi.exception.ConfigurationException;
import com.rscja.utility.StringUtility;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.Properties;

/**
 * 设备配置类
 * * DeviceName 保留
 * * Uart  串口路径
 * * Baudrate 波特率
 *
 */
public class DeviceConfiguration_qcom {

    private static final String TAG = StringUtility.tagPrefix + "ConfigQcom";
    public static boolean isLoadLibrary = true;

    /**
     * Starts as the upper-cased Build.DISPLAY string, and the static initializer then replaces it
     * with a composed name that getModel reads. Every value assigned to it in this class is upper
     * case, so the later upper-casing in getModel leaves it unchanged.
     */
    private static String model = android.os.Build.DISPLAY.toUpperCase();
    /**
     * Only the C6000 branch with chip 6735 raises this to 115200, and builder2DConfiguration
     * passes it through unchanged.
     */
    private static int Barcode2D_baudrate = 9600;
    private static String uartPath_2D = "/dev/ttyMT3";
    /**
     * Null means there is no dedicated 1D port, so builder1DConfiguration falls back to uartPath.
     * Only a few initializer branches give it a value.
     */
    private static String uartPath_1D = null;
    /**
     * General serial path for the printer, LF, infrared and default builders, and the fallback for
     * the 1D, RFID and UHF builders. Many initializer branches overwrite this default.
     */
    private static String uartPath = "/dev/ttyMT3";
    /**
     * Stays empty until an initializer branch assigns it, and builderUHFConfiguration reads empty
     * as "use uartPath".
     */
    private static String uartPath_UHF = "";
    private static String uartPath_PSAM = "";
    /**
     * Has no fallback in its builder; only the MC50 and MC51 branches with chip 4350 set it.
     */
    private static String uartPath_BD = "";
    /**
     * Stays empty unless the C72 branch with chip 6735 runs, and builderRFIDConfiguration then
     * uses uartPath instead.
     */
    private static String uartPath_RFID = "";
    private static String uartPath_A8ExpandUart = "";
    private static String uartPath_Fingerprint = "/dev/ttyMT0";
    /**
     * Named device paths used by the initializer branches. Some names hold the same text, for
     * example uart_msm and uart_Fingerprint_msm, so editing one constant does not change the
     * other.
     */
    private static final String uart_mtk = "/dev/ttyMT3";
    private static final String uart_mtk_6735 = "/dev/ttyMT2";
    private static final String uart_mtk_ttyMT0 = "/dev/ttyMT0";
    private static final String uart_ttyS9 = "/dev/ttyS9";
    private static final String uart_ttyS3 = "/dev/ttyS3";
    private static final String uart_mtk_2 = "/dev/ttyMT1";
    private static final String uart_ttyS1 = "/dev/ttyS1";
    private static final String uart_ttyS0 = "/dev/ttyS0";
    private static final String uart_msm = "/dev/ttyHSL1";
    private static final String uart_msm_ttyHS0 = "/dev/ttyHS0";
    private static final String uart_msm_ttyHS1 = "/dev/ttyHS1";
    private static final String uart_msm_ttyMSM0 = "/dev/ttyMSM0";
    private static final String uart_ttyHS2 = "/dev/ttyHS2";
    private static final String uart_Fingerprint_msm = "/dev/ttyHSL1";
    private static final String uart_Fingerprint_ttySHL0 = "/dev/ttyHSL0";
    private static final String uart_Fingerprint_mtk = "/dev/ttyMT0";


    public static String getModel() {
        // Maps the name I760 to C4000 and returns any other value upper-cased. Because class
        // initialization runs before this method, the result reflects the initializer's rewrite,
        // not the raw Build.DISPLAY.
        if (model.equals("I760"))
            return "C4000";
        else return model.toUpperCase();
    }

    /**
     * 内置1D配置
     *
     * @return
     */
    public static DeviceConfiguration_qcom builder1DConfiguration() throws ConfigurationException {

        // A non-null, non-empty dedicated 1D path wins; otherwise the general uartPath is used,
        // and both cases run at 9600 baud. Example: on the CW95 branch uartPath_1D is /dev/ttyS0
        // while uartPath is /dev/ttyS1, so /dev/ttyS0 is returned.
        if (uartPath_1D != null && uartPath_1D.length() > 0) {
            return new DeviceConfiguration_qcom(getModel(), uartPath_1D, 9600);
        } else {
            return new DeviceConfiguration_qcom(getModel(), uartPath, 9600);
        }
    }

    /**
     * 内置2D配置
     *
     * @return
     */
    public static DeviceConfiguration_qcom builder2DConfiguration() throws ConfigurationException {

        // Unlike the 1D builder there is no fallback. uartPath_2D starts as /dev/ttyMT3 and
        // changes only in initializer branches, and the rate comes from Barcode2D_baudrate.
        return new DeviceConfiguration_qcom(getModel(), uartPath_2D, Barcode2D_baudrate);
    }

    /**
     * 内置RFID配置
     *
     * @return
     */
    public static DeviceConfiguration_qcom builderRFIDConfiguration() throws ConfigurationException {
        // An empty RFID path means no dedicated port, so the general uartPath is used, and both
        // paths run at 115200 baud. This isEmpty test and the equals("") test in the UHF builder
        // check the same condition.
        if (uartPath_RFID.isEmpty())
            return new DeviceConfiguration_qcom(getModel(), uartPath, 115200);
        return new DeviceConfiguration_qcom(getModel(), uartPath_RFID, 115200);
    }


    /**
     * 内置A8扩展串口配置
     *
     * @return
     */
    public static DeviceConfiguration_qcom builderA8ExtendedUartConfiguration() throws ConfigurationException {
        // No fallback: if no initializer branch set uartPath_A8ExpandUart, the returned
        // configuration carries the empty string as its uart.
        return new DeviceConfiguration_qcom(getModel(), uartPath_A8ExpandUart, 115200);
    }

    /**
     * 内置UHF配置
     *
     * @return
     */
    public static DeviceConfiguration_qcom builderUHFConfiguration() throws ConfigurationException {
        // Same rule as the RFID builder. Example: on the C60 branch with chip 6765, uartPath_UHF
        // becomes /dev/ttyS0, so UHF uses that while uartPath keeps its /dev/ttyMT3 default.
        if (uartPath_UHF.equals("")) {
            return new DeviceConfiguration_qcom(getModel(), uartPath, 115200);
        }
        return new DeviceConfiguration_qcom(getModel(), uartPath_UHF, 115200);
    }

    /**
     * 内置Printer配置
     *
     * @return
     */
    public static DeviceConfiguration_qcom builderPrinterConfiguration() throws ConfigurationException {
        // The printer has no dedicated path and shares the general uartPath at 9600 baud.
        return new DeviceConfiguration_qcom(getModel(), uartPath, 9600);
    }

    /**
     * 内置Fingerprint配置
     *
     * @return
     */
    public static DeviceConfiguration_qcom builderFingerprintConfiguration() throws ConfigurationException {
        // Its default /dev/ttyMT0 applies whenever the matching initializer branch did not set a
        // fingerprint path.
        return new DeviceConfiguration_qcom(getModel(), uartPath_Fingerprint, 57600);
    }


    /**
     * 内置LF配置
     *
     * @return
     */
    public static DeviceConfiguration_qcom builderLFConfiguration() throws ConfigurationException {

        // Logs exactly the values it passes on; LF always uses the general uartPath at 115200
        // baud.
        Log.i(TAG, "builderLFConfiguration() " + "DeviceName:" + getModel() + "" + " Uart=" + uartPath + " Baudrate=" + 115200);
        return new DeviceConfiguration_qcom(getModel(), uartPath, 115200);
    }

    /**
     * 内置BD配置
     *
     * @return
     */
    public static DeviceConfiguration_qcom builderBDConfiguration() throws ConfigurationException {

        // Returns an empty uart on every model except those whose branch set uartPath_BD.
        return new DeviceConfiguration_qcom(getModel(), uartPath_BD, 115200);
    }

    public static DeviceConfiguration_qcom builderInfraredConfiguration() throws ConfigurationException {
        // Infrared uses the general path at 1200 baud, the lowest rate any builder here passes.
        return new DeviceConfiguration_qcom(getModel(), uartPath, 1200);
    }

    public static DeviceConfiguration_qcom builderDefaultConfiguration() throws ConfigurationException {
        // General path at 115200 baud, with no dedicated field behind it.
        return new DeviceConfiguration_qcom(getModel(), uartPath, 115200);
    }

    /**
     * Serial settings of one instance, set by the private constructor and changeable through the
     * setters. A caller can override the computed path or rate on its own instance without
     * touching the shared static fields.
     */
    private String deviceName;
    private String uart;
    private int baudrate;

    /**
     * Only the static builders call this, so serial instances always start from the values the
     * initializer computed.
     */
    private DeviceConfiguration_qcom(String deviceName, String uart, int baudrate) {
        this.deviceName = deviceName;
        this.uart = uart;
        this.baudrate = baudrate;
    }

    /**
     * Holds the platform name shared with the outer class. The static initializer writes it from
     * the first part of the model string, setPlatform can overwrite it, and getPlatform reads it.
     */
    public static class Platform {
        private static String platform;
        /**
         * Never assigned in this class, so it stays null, and both getDefaultPlatform and the test
         * in getPlatform work against that null.
         */
        private static String noPlatform;

        public static final String PLATFORM_QUALCOMM = "qualcomm";
        public static final String PLATFORM_MTK = "mtk";
        public static final String PLATFORM_ROCKCHIP = "rockchip";

        /**
         * 高通芯片
         */
        public static final String CHIP_QCM2150 = "qcm2150";
        /**
         * These chip strings are compared with cpuType, which is lower-cased first, so they must
         * stay lower case to match.
         */
        public static final String CHIP_SMD450 = "smd450";
        public static final String CHIP_SM6115 = "sm6115";
        public static final String CHIP_8953 = "8953";
        public static final String CHIP_8909 = "8909";
        /**
         * mtk芯片
         */
        public static final String CHIP_4350 = "4350";
        public static final String CHIP_6225 = "6225";
        public static final String CHIP_QCM6690 = "qcm6690";
        public static final String CHIP_6765 = "6765";
        public static final String CHIP_8786 = "8786";
        public static final String CHIP_6735 = "6735";
        public static final String CHIP_6763 = "6763";
        /**
         * rockchip
         */
        public static final String CHIP_3568 = "3568";

        public static String getDefaultPlatform() {
            return noPlatform;
        }

        /**
         * Stores the given name in the shared field and echoes it back. Passing null brings back
         * the state in which getPlatform infers the platform from the model name.
         */
        public static String setPlatform(String platform) {
            Platform.platform = platform;
            return platform;
        }

        public static String getPlatform2() {
            // Returns the raw field, which is null when nothing set it. getPlatform infers a value
            // in that case instead.
            return platform;
        }
    }


    /**
     * 获取平台Qualcomm\MTK
     *
     * @return
     */
    public static String getPlatform() {
        // noPlatform is null, so this reference test passes whenever any platform string is
        // stored, even one equal to no PLATFORM_ constant, and that text is returned unchanged.
        if (Platform.platform != Platform.noPlatform) {
            Log.i(TAG, "CURRENT_PLATFORM=" + Platform.platform);
            return Platform.platform;
        } else {

            String model = getModel();
            // Infers the platform from the composed model name. For example, C6000_8909 contains
            // 8909 and yields PLATFORM_QUALCOMM, while C72_6735 matches neither test and yields
            // PLATFORM_MTK, as every other name does.
            if (model.contains("8953") || model.contains("8909")) {
                Log.i(TAG, "quacomm == true;");
                return Platform.PLATFORM_QUALCOMM;
            }

            Log.i(TAG, "mtk == true;");
            return Platform.PLATFORM_MTK;
        }
    }


    /**
     * Composed names the static initializer assigns to model. Static initialization runs in
     * textual order, so these non-final fields already hold their text when the static block below
     * reads them; moving the block above them would make it read null.
     */
    public static String C6000_6735 = "C6000_6735";
    public static String H100_6735 = "H100_6735";
    public static String C70_6735 = "C70_6735";
    public static String C72_6735 = "C72_6735";
    public static String C76_6735 = "C76_6735";

    public static String C70_6763 = "C70_6763";
    public static String C71_6763 = "C71_6763";
    public static String C72_6763 = "C72_6763";


    public static String C6000_8909 = "C6000_8909";
    public static String C4050_8909 = "C4050_8909";
    public static String C4000_6582 = "C4000_6582";
    public static String C4050_6582 = "C4050_6582";
    public static String C4000_6577 = "C4000_6577";

    /**
     * Final constants read by the static block alongside the fields above. The text of
     * C60_MTK_6765_110 lacks the MTK part of its name, so anything comparing model text must use
     * the value, not the field name.
     */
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
    public static String A8_8909 = "A8_8909";
    public static String A8_8953_90 = "A8_8953_90";
    public static String A4_8953_90 = "A4_8953_90";
    public static String A4_RK_3568_110 = "A4_RK_3568_110";
    public static String A4C8_RK_3568_110 = "A4C8_RK_3568_110";

    static {
        // The model string comes first from a non-empty model entry in the external config file,
        // then from ro.cw.model2, then from ro.cw.model. Each later source is tried only while the
        // string is still null or empty.
        DeviceInfo deviceInfoFromFile = getDeviceInfoFromFile();
        String cwModel = "";
        if (deviceInfoFromFile != null) {
            if (deviceInfoFromFile.getModel2() != null && deviceInfoFromFile.getModel2().length() > 0)
                cwModel = deviceInfoFromFile.getModel2();
        }
        if (cwModel == null || cwModel.isEmpty()) {
            try {
                // android.os.SystemProperties is hidden from the public SDK, so it is reached by
                // reflection. Any failure is swallowed, and cwModel keeps its previous value for
                // the next fallback.
                Class<?> clz = Class.forName("android.os.SystemProperties");
                Method method = clz.getDeclaredMethod("get", String.class);
                cwModel = (String) method.invoke(null, "ro.cw.model2");

                Log.d(TAG, "cw.model2:" + cwModel);
            } catch (Exception e) {

            }
        }

        if (cwModel == null || cwModel.isEmpty()) {
            try {
                Class<?> clz = Class.forName("android.os.SystemProperties");
                Method method = clz.getDeclaredMethod("get", String.class);
                cwModel = (String) method.invoke(null, "ro.cw.model");
                Log.d(TAG, "cw.model:" + cwModel);
            } catch (Exception e) {

            }
        }


        Log.d(TAG, "最终cw.modelxxx:" + cwModel);

        // Needs at least three dot-separated parts, platform, chip and model name in that order;
        // extra parts are ignored. Example: plat.6763.c71 gives platform plat, cpuType 6763 and
        // model C71. That reaches the C71 branch and becomes C71_6763, with uartPath /dev/ttyMT1
        // and both scanner paths /dev/ttyMT0.
        if (cwModel != null && !cwModel.equals("") && cwModel.split("\\.").length >= 3) {
            String cw[] = cwModel.split("\\.");
            model = cw[2].toUpperCase();
            String cpuType = cw[1].toLowerCase();
            Log.d(TAG, "cpuType:" + cpuType);
            // Stored exactly as given, without a case change, so getPlatform later returns this
            // first part verbatim.
            Platform.platform = cw[0];

            // Branches are tested in order and the first match wins. Some use equals and others
            // contains or startsWith, so the order decides overlapping names. When a branch
            // matches but the chip does not, model keeps the bare upper-cased name and the uart
            // fields keep their defaults.
            if (model.equals("CW123")) {
                if (cpuType.equals(Platform.CHIP_QCM6690)) {
                    model = "CW123_6690_160";
                }
            } else if (model.equals("CW125")) {
                if (cpuType.equals(Platform.CHIP_6225)) {
                    model = "CW125_6225_160";
                    uartPath_UHF = uart_msm_ttyMSM0;
                }
            } else if (model.equals("CW126")) {
                if (cpuType.equals(Platform.CHIP_SM6115)) {
                    model = "CW126_6115_160";
                    uartPath_UHF = uart_msm_ttyHS1;
                    uartPath_Fingerprint = uart_ttyHS2;
                }
            } else if (model.equals("CW95")) {
                // The only branch here that rewrites model and paths without checking the chip
                // type.
                model = "CW95_6762";
                uartPath = "/dev/ttyS1";
                uartPath_Fingerprint = "/dev/ttyS1";
                uartPath_2D = "/dev/ttyS0";
                uartPath_1D = "/dev/ttyS0";
            } else if (model.contains("CW108")) {
                // Tests the untouched second part with contains, so any chip text holding 8781 or
                // 8791 matches, not only an exact value.
                if (cw[1].contains("8781")) {
                    model = "CW108_8781";
                    uartPath_UHF = "/dev/ttyS0";
                    uartPath_Fingerprint = "/dev/ttyS0";
                    uartPath_PSAM = "/dev/ttyS1";
                } else if (cw[1].contains("8791")) {
                    model = "CW108_8791";
                    uartPath_UHF = "/dev/ttyS0";
                    uartPath_Fingerprint = "/dev/ttyS0";
                    uartPath_PSAM = "/dev/ttyS1";
                }

            } else if (model.equals("MC50")) {
                if (cpuType.equals(Platform.CHIP_4350)) {
                    model = MC50_4350_120;
                    uartPath_UHF = "/dev/ttyHS1";
                    uartPath_BD = "/dev/ttyHS1";
                }

            } else if (model.equals("MC51")) {
                if (cpuType.equals(Platform.CHIP_4350)) {
                    model = "MC51_4350_140";
                    uartPath_UHF = "/dev/ttyHS1";
                    uartPath_BD = "/dev/ttyHS1";
                }

            } else if (model.equals("C60")) {
                // C60 is matched with equals, so a name such as C6000 is not taken here and
                // reaches its own startsWith branch further down.
                if (cpuType.equals(Platform.CHIP_QCM2150)) {
                    model = "C60_QCM2150_100";
                } else if (cpuType.equals(Platform.CHIP_SMD450)) {
                    model = C60_SMD450_100;
                } else if (cpuType.equals(Platform.CHIP_6765)) {
                    model = C60_MTK_6765_110;
                    uartPath_UHF = "/dev/ttyS0";
                }
            } else if (model.contains("C66")) {
                // contains lets names like C66P land here too. With chip SM6115, the general, UHF
                // and fingerprint paths all move to one port.
                if (cpuType.equals(Platform.CHIP_SM6115)) {
                    model = C66P_SM6115_110;
                    uartPath = uart_msm_ttyHS1;
                    uartPath_UHF = uart_msm_ttyHS1;
                    uartPath_Fingerprint = uart_msm_ttyHS1;
                } else if (cpuType.equals(Platform.CHIP_8953)) {
                    model = C66_8953;
                    uartPath = uart_msm_ttyHS0;

                    uartPath_Fingerprint = uart_msm_ttyHS0;
                } else if (cpuType.equals(Platform.CHIP_SMD450)) {
                    model = C66_SMD450_90;
                    uartPath = uart_msm_ttyHS0;
                    uartPath_UHF = uart_msm_ttyHS0;
                    uartPath_Fingerprint = uart_msm_ttyHS0;
                }
            } else if (model.contains("C61")) {
                if (cpuType.equals(Platform.CHIP_SMD450)) {
                    model = C61_SMD450_90;
                    uartPath = uart_msm_ttyHS0;
                    uartPath_UHF = uart_msm_ttyHS0;
                    uartPath_Fingerprint = uart_msm_ttyHS0;
                } else if (cpuType.equals(Platform.CHIP_SM6115)) {
                    model = C61P_SM6115_110;
                    uartPath = uart_msm_ttyHS1;
                    uartPath_UHF = uart_msm_ttyHS1;
                    uartPath_Fingerprint = uart_msm_ttyHS1;
                }
            } else if (model.contains("A4")) {
                // Only the exact names A4, URA4 and A4C-8 are configured. Any other name
                // containing A4 stops at this branch unchanged, even if it also contains A8,
                // because the A8 test comes later.
                if (model.equals("A4") || model.equals("URA4")) {
                    if (cpuType.equals(Platform.CHIP_3568)) {
                        model = A4_RK_3568_110;
                        uartPath_UHF = "/dev/ttyS9";
                        uartPath_A8ExpandUart = "/dev/ttyS3";
                    } else if (cpuType.equals(Platform.CHIP_8953)) {
                        // With chip 8953 this branch takes the A8_8953_90 name and the same four
                        // paths as the A8 branch below.
                        model = A8_8953_90;
                        uartPath = "/dev/ttyMSM2";
                        uartPath_Fingerprint = "/dev/ttyMSM1";
                        uartPath_UHF = "/dev/ttyMSM2";
                        uartPath_A8ExpandUart = "/dev/ttyMSM1";
                    } else if (cpuType.equals(Platform.CHIP_SM6115)) {
                        model = "URA4_SM6115_130";
                        uartPath_UHF = "/dev/ttyHS0";
                        uartPath_A8ExpandUart = "/dev/ttyHS1";
                    }
                } else if (model.equals("A4C-8")) {
                    if (cpuType.equals(Platform.CHIP_3568)) {
                        model = A4C8_RK_3568_110;
                        uartPath_UHF = "/dev/ttyS9";
                        uartPath_A8ExpandUart = "/dev/ttyS3";
                    }
                }
            } else if (model.contains("CW127")) {
                if (cpuType.equals(Platform.CHIP_SM6115)) {
                    model = "CW127_SM6115_130";
                    uartPath_UHF = uart_msm_ttyHS1;
                    uartPath_A8ExpandUart = uart_ttyHS2;
                }
            } else if (model.contains("A8")) {
                if (cpuType.equals(Platform.CHIP_8953)) {
                    model = A8_8953_90;
                    uartPath = "/dev/ttyMSM2";
                    uartPath_Fingerprint = "/dev/ttyMSM1";
                    uartPath_UHF = "/dev/ttyMSM2";
                    uartPath_A8ExpandUart = "/dev/ttyMSM1";
                } else if (cpuType.equals(Platform.CHIP_8909)) {
                    model = A8_8909;
                    uartPath = "/dev/ttyHSL1";
                    uartPath_A8ExpandUart = "/dev/ttyHSL0";
                }
            } else if (model.contains("P80")) {
                if (cpuType.equals(Platform.CHIP_8953)) {
                    // Only API level 28 takes this path; any other level on chip 8953 gets
                    // P80_8953 with the ttyHSL0 path for both general and fingerprint use.
                    if (isAndroid90()) {
                        Log.d(TAG, " cw.model3: " + P80_8953_90);
                        model = P80_8953_90;
                        uartPath = "/dev/ttyMSM2";
                        uartPath_Fingerprint = "/dev/ttyMSM1";
                        uartPath_UHF = "/dev/ttyMSM2";
                    } else {
                        model = P80_8953;
                        uartPath = uart_Fingerprint_ttySHL0;
                        uartPath_Fingerprint = uart_Fingerprint_ttySHL0;
                    }
                } else if (cpuType.equals(Platform.CHIP_SMD450)) {
                    model = "P80_SMD450";
                    uartPath = uart_Fingerprint_ttySHL0;
                    uartPath_Fingerprint = uart_Fingerprint_ttySHL0;
                } else if (cpuType.equals(Platform.CHIP_8786)) {
                    model = P80_8786_130;
                    uartPath_UHF = "/dev/ttyS1";
                    uartPath_Fingerprint = "/dev/ttyS0";
                    uartPath_PSAM = "/dev/ttyS0";
                }
            } else if (model.startsWith("CW103")) {
                if (cpuType.equals(Platform.CHIP_6765)) {
                    model = "CW103_6765";
                    uartPath_UHF = uart_ttyS1;
                    uartPath_Fingerprint = uart_ttyS0;
                    uartPath_2D = uart_ttyS0;
                    uartPath_1D = uart_ttyS0;
                }

            } else if (model.startsWith("C70")) {
                if (cpuType.equals(Platform.CHIP_6735)) {
                    uartPath = uart_mtk;
                    uartPath_Fingerprint = uart_mtk;
                    model = C70_6735;
                } else if (cpuType.equals(Platform.CHIP_6763)) {
                    model = C70_6763;
                    uartPath = uart_mtk_2;
                    uartPath_Fingerprint = uart_mtk_2;
                    uartPath_2D = uart_mtk_ttyMT0;
                    uartPath_1D = uart_mtk_ttyMT0;
                }
            } else if (model.startsWith("C71")) {
                if (cpuType.equals(Platform.CHIP_6763)) {
                    model = C71_6763;
                    uartPath = uart_mtk_2;
                    uartPath_Fingerprint = uart_mtk_2;
                    uartPath_2D = uart_mtk_ttyMT0;
                    uartPath_1D = uart_mtk_ttyMT0;
                }
            } else if (model.startsWith("C72")) {
                if (cpuType.equals(Platform.CHIP_6765)) {
                    model = "C72_6765";
                    uartPath_UHF = uart_ttyS1;
                    uartPath_Fingerprint = uart_ttyS1;
                    uartPath_2D = uart_ttyS0;
                    uartPath_1D = uart_ttyS0;
                } else if (cpuType.equals(Platform.CHIP_6735)) {
                    // The only assignment of uartPath_RFID, so on every other model the RFID
                    // builder falls back to uartPath.
                    uartPath_RFID = uart_mtk_ttyMT0;
                    uartPath = uart_mtk;
                    uartPath_Fingerprint = uart_mtk;
                    model = C72_6735;
                } else if (cpuType.equals(Platform.CHIP_6763)) {
                    model = C72_6763;
                    uartPath = uart_mtk_2;
                    uartPath_Fingerprint = uart_mtk_2;
                    uartPath_2D = uart_mtk_ttyMT0;
                    uartPath_1D = uart_mtk_ttyMT0;
                }
            } else if (model.startsWith("C75")) {
                if (cpuType.equals(Platform.CHIP_6735)) {
                    uartPath = uart_mtk;
                    model = "C75_6735";
                }

            } else if (model.startsWith("C76")) {
                if (cpuType.equals(Platform.CHIP_6735)) {
                    uartPath = uart_mtk;
                    uartPath_Fingerprint = uart_mtk;
                    model = C76_6735;
                }

            } else if (model.startsWith("C6000")) {
                if (cpuType.equals(Platform.CHIP_8909)) {
                    model = C6000_8909;
                    uartPath = uart_msm;
                    uartPath_Fingerprint = uart_msm;
                } else if (cpuType.equals(Platform.CHIP_6735)) {
                    uartPath = uart_mtk_6735;
                    uartPath_Fingerprint = uart_mtk_ttyMT0;
                    model = C6000_6735;
                    uartPath_2D = uart_mtk_6735;
                    // The only change to the 2D baud rate anywhere in this class.
                    Barcode2D_baudrate = 115200;
                }
            } else if (model.contains("C4000")) {
                // Compares literal chip strings rather than Platform constants; they still have to
                // equal the lower-cased cpuType exactly.
                if (cpuType.equals("6582")) {
                    model = C4000_6582;
                    uartPath = uart_mtk;
                    uartPath_Fingerprint = uart_mtk_ttyMT0;
                } else if (cpuType.equals("6577")) {
                    model = C4000_6577;
                    uartPath = uart_mtk;
                    uartPath_Fingerprint = uart_mtk_ttyMT0;
                }
            } else if (model.contains("C4050")) {
                if (cpuType.equals("6582")) {
                    model = C4050_6582;
                    uartPath = uart_mtk;
                    uartPath_Fingerprint = uart_mtk_ttyMT0;
                } else if (cpuType.equals(Platform.CHIP_8909)) {
                    model = C4050_8909;
                    uartPath = uart_msm;
                    uartPath_Fingerprint = uart_msm;
                }
            } else if (model.contains("H100")) {
                if (cpuType.equals(Platform.CHIP_8953)) {
                    model = "H100_8953";
                    uartPath = uart_Fingerprint_ttySHL0;
                    uartPath_Fingerprint = uart_Fingerprint_ttySHL0;
                } else if (cpuType.equals(Platform.CHIP_6735)) {
                    model = H100_6735;
                }
            }
        } else {
            // Without a usable composed string, the upper-cased Build.DISPLAY is matched by
            // substrings in this order, and the first match sets model and paths.
            if (model.contains("C4000")) {
                model = C4000_6577;
                uartPath = uart_mtk;
                uartPath_Fingerprint = uart_mtk_ttyMT0;
            } else if (model.contains("40006577")) {
                model = C4000_6577;
                uartPath = uart_mtk;
                uartPath_Fingerprint = uart_mtk_ttyMT0;
            } else if (model.contains("40006582")) {
                model = C4000_6582;
                uartPath = uart_mtk;
                uartPath_Fingerprint = uart_mtk_ttyMT0;
            } else if (model.contains("40506582")) {
                model = C4050_6582;
                uartPath = uart_mtk;
                uartPath_Fingerprint = uart_mtk_ttyMT0;
            } else if (model.contains("40508909")) {
                model = C4050_8909;
                uartPath = uart_msm;
                uartPath_Fingerprint = uart_msm;
            } else if (model.contains("60008909")) {
                model = C6000_8909;
                uartPath = uart_msm;
                uartPath_Fingerprint = uart_msm;
            } else if (model.contains("6735")) {
                // Inside the 6735 case the tests run from 6000 down to 70S/70E/70F, so a display
                // holding both 6000 and 100 becomes C6000_6735. If none match, model stays the
                // display text with default paths.
                if (model.contains("6000")) {
                    model = C6000_6735;
                    uartPath = uart_mtk_6735;
                    uartPath_Fingerprint = uart_mtk_ttyMT0;
                } else if (model.contains("100")) {
                    model = H100_6735;
                } else if (model.contains("72")) {
                    uartPath = uart_mtk;
                    uartPath_Fingerprint = uart_mtk;
                    model = C72_6735;
                } else if (model.contains("70S") || model.contains("70E") || model.contains("70F")) {
                    uartPath = uart_mtk;
                    uartPath_Fingerprint = uart_mtk;
                    model = C70_6735;
                }
            } else if (model.contains("20151118")) {
                model = C4050_8909;
                uartPath = uart_msm;
                uartPath_Fingerprint = uart_msm;
            } else {
                // Catch-all: display text not matched above is treated as C4000_6735, with
                // /dev/ttyMT3 as the general path and /dev/ttyMT0 for fingerprint.
                model = "C4000_6735";
                uartPath = uart_mtk;
                uartPath_Fingerprint = uart_mtk_ttyMT0;
            }
        }

        // Logs the final state once; from here on the builders read these fields with no further
        // checks.
        Log.i(TAG, String.format("model=%s,uartPath=%s,uartPath_Fingerprint=%s,uartPath_RFID=%s,uartPath_UHF=%s", model, uartPath, uartPath_Fingerprint, uartPath_RFID, uartPath_UHF));
    }


    /**
     * 判断是否是Android 9.0
     *
     * @return
     */
    private static boolean isAndroid90() {
        // Exact match on API level 28, so both earlier and later versions return false.
        return Build.VERSION.SDK_INT == 28;
    }


    /**
     * 从外部存储的配置文件获取设备信息
     *
     * @return
     */
    public static DeviceInfo getDeviceInfoFromFile() {
        // Looks for PDAConfig.txt directly under the external storage root. A missing file returns
        // null without opening anything.
        String configPath = Environment.getExternalStorageDirectory() + File.separator + "PDAConfig.txt";
        Log.i(TAG, "getDeviceInfoFromFile configPath=" + configPath);
        File configFile = new File(configPath);
        if (!configFile.exists()) {
            return null;
        }
        // Parsed as a Java properties file, so the keys model and uart are read from key=value
        // lines.
        Properties prop = new Properties();
        FileInputStream fis = null;
        try {
            DeviceInfo info = new DeviceInfo();
            fis = new FileInputStream(configPath);
            prop.load(fis);
            String modelString = prop.getProperty("model");
            // An absent or empty model leaves the info's model null, which the static initializer
            // treats the same as having no file.
            if (modelString == null || modelString.isEmpty()) {
            } else {
                info.setModel(modelString);
            }
            Log.i(TAG, "getDeviceInfoFromFile====> model=" + modelString);


            String uartString = prop.getProperty("uart");
            if (uartString == null || uartString.isEmpty()) {
            } else {
                // The uart entry is stored on the result, but the static initializer reads only
                // the model from it.
                info.setUart2(uartString);
            }
            Log.i(TAG, "getDeviceInfoFromFile====> uart=" + uartString);

            // Returning inside try still runs the finally block, so the stream is closed on
            // success as well as on error.
            return info;
        } catch (FileNotFoundException e) {
            // Read errors are printed and end in null, the same result a caller sees for a missing
            // file.
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fis != null) {

                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        }
        return null;
    }

    /**
     * Holder for the two values read from the config file; either stays null when its key is
     * absent or empty.
     */
    static class DeviceInfo {
        private String model;
        private String uart;

        public String getModel2() {
            return model;
        }

        public void setModel(String model) {
            this.model = model;
        }

        public String getUart2() {
            return uart;
        }

        public void setUart2(String uart) {
            this.uart = uart;
        }
    }


    /**********************************    外部配置 start      *********************************/

    /**
     * URx专用
     *
     * @return
     */
    public static DeviceConfiguration_qcom builderUrx() {
        // Builds an instance that carries only port 8888. deviceName and uart stay null and
        // baudrate stays 0 until the setters change them.
        return new DeviceConfiguration_qcom(8888);
    }

    /**
     * Set only through the port constructor and setPort. Instances from the serial builders keep
     * port at 0 and ipString null unless the setters change them.
     */
    private int port;
    private String ipString;

    private DeviceConfiguration_qcom(int port) {
        this.port = port;
    }

    /**
     * 设置设备名称
     *
     * @param deviceName
     */
    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    /**
     * 设置串口，路径名
     *
     * @param uart
     */
    public void setUart(String uart) {
        // Changes only this instance; later builder calls still read the shared static paths.
        this.uart = uart;
    }

    /**
     * 设置波特率
     *
     * @param baudrate
     */
    public void setBaudrate(int baudrate) {
        this.baudrate = baudrate;
    }

    /**
     * 获取设备名称
     *
     * @return
     */
    public String getDeviceName() {
        return deviceName;
    }

    /**
     * 获取串口
     *
     * @return
     */
    public String getUart() {
        return uart;
    }

    /**
     * 获取波特率
     *
     * @return
     */
    public int getBaudrate() {
        return baudrate;
    }

    /**
     * 获取端口
     *
     * @return
     */
    public int getPort() {
        // Returns 8888 for builderUrx instances and 0 for serial ones, unless setPort changed it.
        return port;
    }

    /**
     * 设置端口号
     *
     * @param port
     */
    public void setPort(int port) {
        this.port = port;
    }

    /**
     * 获取IP
     *
     * @return
     */
    public String getIP() {
        return ipString;
    }

    /**
     * 设置IP
     *
     * @param ipString
     */
    public void setIP(String ipString) {
        // Kept as the given text; this class does not parse it.
        this.ipString = ipString;
    }
    /**********************************    外部配置 end       *********************************/
}
