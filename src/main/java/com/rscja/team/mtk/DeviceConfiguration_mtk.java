/*
 * Works out once, when the class loads, which device model this is and which serial device path
 * and baud rate each hardware module should use, then hands those settings out through static
 * builder methods. The static initializer takes a model string from the "model" key of
 * PDAConfig.txt in external storage, or else from the ro.cw.model system property. It splits that
 * string on dots into platform, chip and model name, and the matching branch overwrites the static
 * path defaults and the model name. Each builder pairs the resolved model with one of those paths
 * and a fixed or resolved baud rate in a new instance. The instance's setters change only that
 * instance. getPlatform reports the platform the initializer recorded, or asks BarcodeHardwareInfo
 * to detect it.
 */
package com.rscja.team.mtk;

import android.os.Build;
import android.os.Environment;
import android.os.SystemProperties;
import android.text.TextUtils;
import android.util.Log;

import com.rscja.deviceapi.exception.ConfigurationException;
import com.rscja.team.mtk.barcode.BarcodeHardwareInfo;
import com.rscja.utility.StringUtility;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.Properties;

public class DeviceConfiguration_mtk {
    private final static String TAG = StringUtility.TAG_PREFIX + "ConfigMT";
    public static boolean isLoadLibrary = true;

    private String deviceName;

    /**
     * Starts as the upper-cased Build.DISPLAY. It keeps this value only when no model string with
     * at least three dot-separated parts is found. It is initialized before the static block below
     * because it is declared earlier in the class.
     */
    private static String model = Build.DISPLAY.toUpperCase();
    private int baudrate;
    private String uart;
    /**
     * Stays at 9600 except for a C6000 on a 6735/6737 chip, where the initializer raises it to
     * 115200.
     */
    private static int Barcode2D_baudrate = 9600;
    private static String uartPath_2D = "/dev/ttyMT3";//2D内置的串口
    /**
     * Null means no dedicated 1D port, so builder1DConfiguration falls back to uartPath.
     */
    private static String uartPath_1D = null;
    private static String uartPath = "/dev/ttyMT3";//默认串口
    /**
     * An empty string here, or in the RFID path below, makes the matching builder fall back to
     * uartPath.
     */
    private static String uartPath_UHF = "";//超高频RFID模块
    private static String uartPath_RFID = "";//RFID模块
    private static String uartPath_A8ExpandUart = "";
    private static String uartPath_Fingerprint = "/dev/ttyMT0";//指纹模块


    private static final String uart_mtk = "/dev/ttyMT3";
    private static final String uart_mtk_6735 = "/dev/ttyMT2";
    private static final String uart_mtk_ttyMT0 = "/dev/ttyMT0";
    private static final String uart_mtk_2 = "/dev/ttyMT1";
    private static final String uart_mtk_6762 = "/dev/ttyS0";
    private static final String uart_Fingerprint_mtk = "/dev/ttyMT0";

    /**
     * UNKNOWN and CURRENT are never given a value here, so both start as null. Only the mtk branch
     * of the static initializer sets CURRENT, to MTK.
     */
    public static class Platform {
        private static String UNKNOWN;
        private static String CURRENT;

        public final static String QUACOMM = "qualcomm";
        public final static String MTK = "mtk";

    }


    /**
     * Canonical model names that the static initializer assigns to model once it has matched the
     * chip and model name.
     */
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

    public final static String C6000_6762 = "C6000_6762";
    /**
     * Unlike the other constants, this value carries no chip suffix, so getModel returns just
     * "C90" on that device.
     */
    public final static String C90_6762_10 = "C90";

    public static String C6000_8909 = "C6000_8909";
    public static String C4050_8909 = "C4050_8909";

    public static String C4000_6582 = "C4000_6582";
    public static String C4050_6582 = "C4050_6582";
    public static String C4000_6577 = "C4000_6577";

    public static String CW95_6762 = "CW95_6762";

    static {
        String cwModel = "";
        // A non-empty model in the config file takes precedence, and the system property is read
        // only when the file gives none.
        DeviceInfo deviceInfoFromFile = getDeviceInfoFromFile();
        if (deviceInfoFromFile != null) {
            if (deviceInfoFromFile.getModel() != null && deviceInfoFromFile.getModel().length() > 0)
                cwModel = deviceInfoFromFile.getModel();
        }

        if (TextUtils.isEmpty(cwModel)) {
            // Above API 28 the property is read directly, with a null default that the null check
            // further down absorbs. Older releases go through reflection instead.
            if (Build.VERSION.SDK_INT > 28) {
                cwModel = SystemProperties.get("ro.cw.model", null);
            } else {
                try {
                    Class<?> systemPropertiesClass = Class.forName("android.os.SystemProperties");

                    //Parameters Types
                    Class<?>[] paramTypes = new Class<?>[1];
                    paramTypes[0] = String.class;
                    Method get = systemPropertiesClass.getDeclaredMethod("get", paramTypes);

                    //Parameters
                    Object[] params = new Object[1];
                    params[0] = new String("ro.cw.model");
                    // get is a static method, so the receiver passed to invoke is ignored. Any
                    // reflection failure is swallowed by the catch blocks below and leaves cwModel
                    // empty.
                    cwModel = (String) get.invoke(systemPropertiesClass, params);
                    Log.d(TAG, "cw.model:" + cwModel);
                } catch (IllegalArgumentException e) {
                } catch (Exception e) {
                }
            }
        }

        Log.d(TAG, "最终cw.model:" + cwModel);

        // The string must have at least three dot-separated parts. For example, "mtk.6765.C72"
        // gives platform "mtk", chip "6765" and model "C72", which lands in the 6765 C72 branch.
        // That branch sets model to C72_6765, the main and fingerprint ports to /dev/ttyS1 and the
        // 1D/2D ports to /dev/ttyS0. If the first part is not "mtk", model still becomes the
        // upper-cased third part, but no path changes.
        if (cwModel != null && cwModel.split("\\.").length >= 3) {
            String[] info = cwModel.split("\\.");
            model = info[2].toUpperCase();
            Log.d(TAG, "info:" + info[0] + ",," + info[1] + ",," + info[2]);
            if (info[0].equals("mtk")) {

                Platform.CURRENT = Platform.MTK;
                // Within each chip group the first model test that matches wins, so the order of
                // the contains checks decides the result. A name that matches none keeps the raw
                // third part as its model and keeps the default paths.
                if (info[1].equals("6735") || info[1].contains("6737")) {
                    if (model.contains("C6000")) {
                        uartPath = uart_mtk_6735;
                        uartPath_Fingerprint = uart_Fingerprint_mtk;
                        model = C6000_6735;
                        uartPath_2D = "/dev/ttyMT2";
                        Barcode2D_baudrate = 115200;

                    } else if (model.contains("C70")) {
                        uartPath = uart_mtk;
                        uartPath_Fingerprint = uart_mtk;
                        model = C70_6735;
                    } else if (model.contains("H100")) {
                        model = H100_6735;
                    } else if (model.contains("C72")) {
                        // This is the only branch that gives RFID its own port, so every other
                        // device sends RFID through uartPath.
                        uartPath_RFID = uart_mtk_ttyMT0;
                        uartPath = uart_mtk;
                        uartPath_Fingerprint = uart_mtk;
                        model = C72_6735;
                    } else if (model.contains("C75")) {
                        uartPath = uart_mtk;
                        model = "C75_6735";
                    } else if (model.contains("C76")) {
                        uartPath = uart_mtk;
                        uartPath_Fingerprint = uart_mtk;
                        model = C76_6735;
                    }
                } else if (info[1].equals("6582")) {
                    // The 6582 and 6577 chip tests use exact equality, whereas most of the other
                    // chip tests below only need a substring.
                    if (model.contains("C4000")) {
                        model = C4000_6582;
                        uartPath = uart_mtk;
                        uartPath_Fingerprint = uart_mtk_ttyMT0;
                    } else if (model.contains("C4050")) {
                        model = C4050_6582;
                        uartPath = uart_mtk;
                        uartPath_Fingerprint = uart_mtk_ttyMT0;
                    }
                } else if (info[1].equals("6577")) {
                    // Every model on a 6577 chip maps to C4000_6577, whatever the third part says.
                    model = C4000_6577;
                    uartPath = uart_mtk;
                    uartPath_Fingerprint = uart_mtk_ttyMT0;
                } else if (info[1].contains("6763")) {
                    if (model.contains("C70")) {
                        model = C70_6763;
                        uartPath = uart_mtk_2;
                        uartPath_Fingerprint = uart_mtk_2;
                        // On 6763 the 1D and 2D readers share /dev/ttyMT0, while the main and
                        // fingerprint ports share /dev/ttyMT1.
                        uartPath_2D = uart_mtk_ttyMT0;
                        uartPath_1D = uart_mtk_ttyMT0;
                    } else if (model.contains("C71")) {
                        model = C71_6763;
                        uartPath = uart_mtk_2;
                        uartPath_Fingerprint = uart_mtk_2;
                        uartPath_2D = uart_mtk_ttyMT0;
                        uartPath_1D = uart_mtk_ttyMT0;
                    } else if (model.contains("C72")) {
                        model = C72_6763;
                        uartPath = uart_mtk_2;
                        uartPath_Fingerprint = uart_mtk_2;
                        uartPath_2D = uart_mtk_ttyMT0;
                        uartPath_1D = uart_mtk_ttyMT0;
                    }
                } else if (info[1].contains("6762") || info[1].contains("6761")) {
                    if (model.contains("C6000")) {
                        model = C6000_6762;
                        uartPath = uart_mtk_6762;
                        uartPath_Fingerprint = "/dev/ttyS1";
                        uartPath_2D = uart_mtk_6762;
                        // On this model the 1D reader uses /dev/ttyS1 while the 2D reader stays on
                        // /dev/ttyS0.
                        uartPath_1D = "/dev/ttyS1";
                    } else if (model.contains("C90")) {
                        model = C90_6762_10;
                        uartPath = uart_mtk_6762;
                        uartPath_Fingerprint = "/dev/ttyS1";
                        uartPath_2D = uart_mtk_6762;
                        uartPath_1D = uart_mtk_6762;
                    } else if (model.contains("CW95")) {
                        model = CW95_6762;
                        uartPath = "/dev/ttyS0";
                        uartPath_Fingerprint = "/dev/ttyS1";
                        uartPath_2D = uart_mtk_6762;
                        uartPath_1D = uart_mtk_6762;
                    } else if (model.contains("CW102")) {
                        // CW102 and CW107 only change the main port. Their fingerprint and barcode
                        // paths keep the /dev/ttyMT defaults.
                        model = "CW102_6761";
                        uartPath = uart_mtk_6762;
                    } else if (model.contains("CW107")) {
                        model = "CW107_6762";
                        uartPath = uart_mtk_6762;
                    }
                } else if (info[1].contains("6765")) {
                    if (model.contains("C75")) {
                        model = C75_6765;
                        uartPath = "/dev/ttyS1";
                        uartPath_Fingerprint = "/dev/ttyS1";
                        uartPath_2D = "/dev/ttyS0";
                        uartPath_1D = "/dev/ttyS0";
                    } else if (model.contains("C72")) {
                        model = C72_6765;
                        uartPath = "/dev/ttyS1";
                        uartPath_Fingerprint = "/dev/ttyS1";
                        uartPath_2D = "/dev/ttyS0";
                        uartPath_1D = "/dev/ttyS0";
                    } else if (model.contains("C71")) {
                        model = C71_6765;
                        uartPath = "/dev/ttyS1";
                        uartPath_Fingerprint = "/dev/ttyS1";
                        uartPath_2D = "/dev/ttyS0";
                        uartPath_1D = "/dev/ttyS0";
                    } else if (model.contains("C76")) {
                        model = C76_6765;
                        uartPath = "/dev/ttyS1";
                        uartPath_Fingerprint = "/dev/ttyS1";
                        uartPath_2D = "/dev/ttyS0";
                        uartPath_1D = "/dev/ttyS0";
                    } else if (model.contains("C70")) {
                        model = C70_6765;
                        uartPath = "/dev/ttyS1";
                        uartPath_Fingerprint = "/dev/ttyS1";
                        uartPath_2D = "/dev/ttyS0";
                        uartPath_1D = "/dev/ttyS0";
                    } else if (model.contains("C5")) {
                        model = C5_6765;
                        uartPath = "/dev/ttyS1";
                        uartPath_Fingerprint = "/dev/ttyS1";
                        uartPath_2D = "/dev/ttyS0";
                        uartPath_1D = "/dev/ttyS0";
                    } else if (model.contains("CW103")) {
                        model = CW103_6765;
                        uartPath = "/dev/ttyS1";
                        // CW103 differs from the other 6765 models by putting the fingerprint
                        // reader on /dev/ttyS0 instead of /dev/ttyS1.
                        uartPath_Fingerprint = "/dev/ttyS0";
                        uartPath_2D = "/dev/ttyS0";
                        uartPath_1D = "/dev/ttyS0";
                    }
                } else if (info[1].contains("8781")) {
                    // The 8781 and 8791 chip branches only rename a CW108 model and leave every
                    // path at its default.
                    if (model.contains("CW108")) {
                        model = "CW108_8781";
                    }
                } else if (info[1].contains("8791")) {
                    if (model.contains("CW108")) {
                        model = "CW108_8791";
                    }
                }

            }
        }

        Log.i(TAG, String.format("model=%s,uartPath=%s,uartPath_Fingerprint=%s,uartPath_RFID=%s", model, uartPath, uartPath_Fingerprint, uartPath_RFID));

    }

    public static String getModel() {
        // Upper-cases again, so a model taken from Build.DISPLAY or from the third part of the
        // model string is returned in the same case as the constants.
        return model.toUpperCase();
    }

    /**
     * 获取1D模块配置
     *
     * @throws ConfigurationException
     */
    public static DeviceConfiguration_mtk builder1DConfiguration() throws ConfigurationException {
        // The 1D reader always runs at 9600 baud. It uses the dedicated 1D port when one was
        // resolved, and otherwise the main port.
        if (uartPath_1D != null && uartPath_1D.length() > 0) {
            return new DeviceConfiguration_mtk(getModel(), uartPath_1D, 9600);
        }
        return new DeviceConfiguration_mtk(getModel(), uartPath, 9600);
    }

    /**
     * 获取2D模块配置
     *
     * @throws ConfigurationException
     */
    public static DeviceConfiguration_mtk builder2DConfiguration() throws ConfigurationException {

        // Without a chip branch that overrides them, this returns the defaults /dev/ttyMT3 and
        // 9600.
        return new DeviceConfiguration_mtk(getModel(), uartPath_2D, Barcode2D_baudrate);
    }

    //获取RFID配置
    public static DeviceConfiguration_mtk builderRFIDConfiguration() throws ConfigurationException {
        // Runs at 115200. It uses the dedicated RFID port only when one was resolved, which
        // happens only for a C72 on 6735/6737.
        if (uartPath_RFID.isEmpty()) {
            return new DeviceConfiguration_mtk(getModel(), uartPath, 115200);
        } else {
            return new DeviceConfiguration_mtk(getModel(), uartPath_RFID, 115200);
        }

    }

    //获取A8扩展串口配置
    public static DeviceConfiguration_mtk builderA8ExtendedUartConfiguration() throws ConfigurationException {

        // No branch of the static initializer assigns this path, so it carries its empty default.
        return new DeviceConfiguration_mtk(getModel(), uartPath_A8ExpandUart, 115200);

    }

    //获取UHF配置
    public static DeviceConfiguration_mtk builderUHFConfiguration() throws ConfigurationException {
        // Same fallback rule as RFID. No branch of the static initializer sets a UHF path, so UHF
        // uses the main uart at 115200.
        if (uartPath_UHF.equals("")) {
            return new DeviceConfiguration_mtk(getModel(), uartPath, 115200);
        } else {
            return new DeviceConfiguration_mtk(getModel(), uartPath_UHF, 115200);
        }


    }

    /**
     * 打印机模块
     *
     * @throws ConfigurationException
     */
    public static DeviceConfiguration_mtk builderPrinterConfiguration() throws ConfigurationException {
        // Uses the main port at 9600.
        return new DeviceConfiguration_mtk(getModel(), uartPath, 9600);
    }

    /**
     * 指纹模块
     *
     * @throws ConfigurationException
     */
    public static DeviceConfiguration_mtk builderFingerprintConfiguration() throws ConfigurationException {
        // The fingerprint reader always runs at 57600, on whatever port the chip branch chose for
        // it, or on /dev/ttyMT0 by default.
        return new DeviceConfiguration_mtk(getModel(), uartPath_Fingerprint, 57600);
    }

    /**
     * 获取低频模块配置
     *
     * @throws ConfigurationException
     */
    public static DeviceConfiguration_mtk builderLFConfiguration() throws ConfigurationException {
        Log.i(TAG, "builderLFConfiguration() DeviceName:" + getModel() + " Uart=" + uartPath + " Baudrate=" + 115200);

        // Uses the main port at 115200, the same pair as builderDefaultConfiguration.
        return new DeviceConfiguration_mtk(getModel(), uartPath, 115200);
    }

    /**
     * 获取BD模块配置
     *
     * @throws ConfigurationException
     */
    public static DeviceConfiguration_mtk builderBDConfiguration() throws ConfigurationException {
        // Compares the raw model field, not the getModel result. Only an exact "CJ6008909" uses
        // the main port. Every other model gets /dev/ttyMT1, whichever chip branch ran at load.
        if (model.equals("CJ6008909")) {
            return new DeviceConfiguration_mtk(getModel(), uartPath, 9600);
        }
        return new DeviceConfiguration_mtk(getModel(), uart_mtk_2, 9600);
    }

    /**
     * 红外
     *
     * @throws ConfigurationException
     */
    public static DeviceConfiguration_mtk builderInfraredConfiguration() throws ConfigurationException {
        // Uses the main port at 1200 baud.
        return new DeviceConfiguration_mtk(getModel(), uartPath, 1200);
    }

    /**
     * 其他默认
     *
     * @throws ConfigurationException
     */
    public static DeviceConfiguration_mtk builderDefaultConfiguration() throws ConfigurationException {
        return new DeviceConfiguration_mtk(getModel(), uartPath, 115200);
    }


    /**
     * Private, so instances come only from the static builders.
     */
    private DeviceConfiguration_mtk(String deviceName, String uart, int baudrate) {
        this.deviceName = deviceName;
        this.uart = uart;
        this.baudrate = baudrate;
    }


    /**
     * 获取平台
     */
    public static String getPlatform() {
        // UNKNOWN is null, so this reference comparison only asks whether the static initializer
        // set CURRENT.
        if (Platform.CURRENT != Platform.UNKNOWN) {
            Log.i(TAG, "CURRENT_PLATFORM=" + Platform.CURRENT);
            return Platform.CURRENT;
        }

        // The detected value is not stored in CURRENT, so every call repeats the detection, up to
        // twice per call. If neither "mtk" nor "qcom" appears, the null CURRENT is returned.
        if (BarcodeHardwareInfo.detectPlatform().contains("mtk")) {
            return "mtk";
        } else if (BarcodeHardwareInfo.detectPlatform().contains("qcom")) {
            return "qualcomm";
        }
        return Platform.CURRENT;
    }

    /**
     * Holds values read from the config file. A field stays null when its key is absent or empty.
     */
    static class DeviceInfo {
        private String model;
        private String uart;

        public String getModel() {
            return model;
        }

        public void setModel(String model) {
            this.model = model;
        }

        public String getUart() {
            return uart;
        }

        public void setUart(String uart) {
            this.uart = uart;
        }
    }

    /**
     * Reads PDAConfig.txt from the external storage root as a Java properties file with "model"
     * and "uart" keys. It returns null when the file does not exist or cannot be read, and the
     * static initializer then falls back to the system property. The uart value is filled in but
     * is not read in this class.
     */
    public static DeviceInfo getDeviceInfoFromFile() {
        String path = Environment.getExternalStorageDirectory() + File.separator + "PDAConfig.txt";
        Log.i(TAG, "getDeviceInfoFromFile configPath=" + path);
        File file = new File(path);
        if (!file.exists()) return null;
        Properties prop = new Properties();//属性集合对象
        FileInputStream fis = null;
        try {
            DeviceInfo deviceInfo = new DeviceInfo();
            fis = new FileInputStream(path);
            prop.load(fis);//将属性文件流装载到Properties对象中
            String str = prop.getProperty("model");
            if (str != null && !str.isEmpty()) {
                deviceInfo.setModel(str);
            }
            Log.i(TAG, "getDeviceInfoFromFile====> model=" + str);

            str = prop.getProperty("uart");
            if (str != null && !str.isEmpty()) {
                deviceInfo.setUart(str);
            }
            Log.i(TAG, "getDeviceInfoFromFile====> uart=" + str);


            // The finally block still closes the stream after this return.
            return deviceInfo;
        } catch (FileNotFoundException e) {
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

    private static boolean isAndroid90() {

        // True only when the API level is exactly 28 (Android 9), and false for both earlier and
        // later releases.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.P) {

            return true;
        }
        return false;
    }

    /**
     * Changes only this instance. The static paths and model resolved at load stay as they are, so
     * later builder calls are unaffected.
     */
    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public void setUart(String uart) {
        this.uart = uart;
    }

    public void setBaudrate(int baudrate) {
        this.baudrate = baudrate;
    }

    public String getDeviceName() {
        return this.deviceName;
    }

    public String getUart() {
        return this.uart;
    }

    public int getBaudrate() {
        return this.baudrate;
    }

}
