/*
 * Works out once, when the class loads, which model tag and serial device paths this handset uses.
 * It then hands out small objects that pair a model name with a UART path and a baud rate for each
 * peripheral. The static initializer looks for a dotted model string in three places in turn: a
 * properties file on external storage, then two system properties read through reflection. It
 * splits that string into platform, CPU and model parts and sets the shared static path fields; if
 * no usable string is found it matches substrings of Build.DISPLAY instead. The
 * builder*Configuration factories only read those static fields later, so every result depends on
 * what the initializer chose, and getPlatform reports the platform recorded during parsing or
 * infers one from the model tag.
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

public class DeviceConfiguration_qcom {
    private static final String TAG = StringUtility.b +"DeviceCon";
    public static boolean isLoadLibrary = true;
	private final static String uart_mtk = "/dev/ttyMT3";
	private final static String uart_mtk_6735 = "/dev/ttyMT2";
	private final static String uart_mtk_ttyMT0 = "/dev/ttyMT0";
	private final static String uart_Fingerprint_ttySHL0 = "/dev/ttyHSL0";
	private final static String uart_msm_ttyHS0 = "/dev/ttyHS0";
	private final static String uart_msm_ttyHS1 = "/dev/ttyHS1";
	private final static String uart_msm = "/dev/ttyHSL1";
	private final static String uart_mtk_2 = "/dev/ttyMT1";
	private final static String uart_ttyS0 = "/dev/ttyS0";
	private final static String uart_Fingerprint_mtk = "/dev/ttyMT0";
	private final static String uart_Fingerprint_msm = "/dev/ttyHSL1";
	private String deviceName;
	private String uart;
	private int baudrate;
	/**
	 * Baud rate for the 2D scanner; it stays 9600 unless the 6735/6737 C6000 branch raises it to
	 * 115200, and only builder2DConfiguration reads it.
	 */
	private static int Barcode2D_baudrate = 9600;
	/**
	 * Starts as the uppercased Build.DISPLAY and is later overwritten with a canonical tag; the
	 * raw display text survives only when no branch assigns a tag, for example the 6735 fallback
	 * branch when none of its inner substrings match.
	 */
	private static String model = Build.DISPLAY.toUpperCase();
	private static String uartPath_2D = uart_mtk;
	/**
	 * Null means builder1DConfiguration falls back to uartPath; only the 6763 branches assign it.
	 */
	private static String uartPath_1D = null;
	private static String uartPath = uart_mtk;
	/**
	 * An empty string here, and in uartPath_RFID, means "use uartPath"; both start empty rather
	 * than null, and the code only ever assigns them literal paths, so the isEmpty and equals
	 * checks in the factories never see null.
	 */
	private static String uartPath_UHF = "";
    private static String uartPath_RFID = "";
	/**
	 * Stays empty unless an A8 branch runs, and builderA8ExtendedUartConfiguration passes it on
	 * unchanged, so that factory can return an empty UART path.
	 */
	private static String uartPath_A8ExpandUart = "";
	private static String uartPath_Fingerprint = uart_Fingerprint_mtk;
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

	public static String A8_8909 = "A8_8909";
	public static String A8_8953_90 = "A8_8953_90";
	public static String A4_8953_90 = "A4_8953_90";

	/**
	 * port and ipString are set only on the instance made by builderUrx or through the setters;
	 * objects from the serial factories keep port 0 and a null IP.
	 */
	private int port;

    private String ipString;

	/**
	 * Holds the two platform names that the first part of the model string is compared against,
	 * the CPU names compared against the second part, and the platform recorded during parsing.
	 */
	public static class PlatformConstants {
		public static final String PLATFORM_QUALCOMM = "qualcomm";
		public static final String PLATFORM_MTK = "mtk";
		public static final String CPU_QCM2150 = "qcm2150";
		public static final String CPU_SMD450 = "smd450";
		public static final String CPU_SM6115 = "sm6115";
		public static final String CPU_8953 = "8953";
		public static final String CPU_6765 = "6765";//C60

		private static String defaultPlatform = null;
		/**
		 * Remains null, equal to defaultPlatform, unless the first part of the parsed model string
		 * exactly matches PLATFORM_MTK or PLATFORM_QUALCOMM; getPlatform relies on that to decide
		 * whether to infer the platform instead.
		 */
		private static String platform = defaultPlatform;	// Please use the method getPlatform() to get the current platform
	}

	static{
        String cw_model = "";

        // A non-empty model from the config file wins, and the system properties below are then
        // not queried.
        DeviceInfo deviceInfo = getDeviceInfoFromFile();
        if(deviceInfo!=null && deviceInfo.getConfigModel()!=null && deviceInfo.getConfigModel().length()>0){
            cw_model = deviceInfo.getConfigModel();
        }

        if(cw_model == null || cw_model.isEmpty()){
            try {
                // SystemProperties is not part of the public SDK, so it is reached through
                // reflection; any failure is swallowed and cw_model keeps its previous value,
                // which can also be null if the invoked call returns null.
                Class<?> c = Class.forName("android.os.SystemProperties");
                Method get = c.getDeclaredMethod("get", String.class);
                // ro.cw.model2 is tried before ro.cw.model, so a device that sets both uses
                // model2.
                cw_model = (String) get.invoke(c, "ro.cw.model2");// ro.cw.model2
                Log.d(TAG, "cw.model2:" + cw_model);
            } catch (Exception e) {

            }
        }

        //cw.model:例：qualcomm.8953.C60
        //cw.model:例：mtk.6765.C60.100
        if(cw_model == null || cw_model.isEmpty()){
            try {
                Class<?> c = Class.forName("android.os.SystemProperties");
                Method get = c.getDeclaredMethod("get", String.class);
                cw_model = (String) get.invoke(c, "ro.cw.model");
                Log.d(TAG, "cw.model:" + cw_model);
            } catch (Exception e) {

            }
        }

		Log.d(TAG, "最终cw.model:" + cw_model);
		// Parts beyond the third are ignored; for "mtk.6765.C60.100" the split gives four parts,
		// model becomes "C60" and cpuInfo "6765", and the MTK C60 branch turns this into
		// C60_6765_110 with the UHF reader on /dev/ttyS0.
		if (cw_model != null && cw_model.split("\\.").length >= 3){
            // The model string must have at least three dot-separated parts, such as
            // "qualcomm.8953.C60"; a value with fewer parts is skipped.
            String[] split = cw_model.split("\\.");

            // Only model and cpuInfo are case-normalised; split[0] and several split[1] checks
            // below compare the raw text, so, for example, "SMD450" would satisfy the cpuInfo
            // checks but not the split[1].equals("smd450") branch.
            model = split[2].toUpperCase();
            String cpuInfo = split[1].toLowerCase();
            Log.d(TAG, "cpuType:" + cpuInfo);

            // Inside this branch C60 is matched with equals while the other models use contains,
            // and a C60 on any CPU other than 6765 keeps the bare tag "C60" with the default
            // paths.
            if(split[0].equals(PlatformConstants.PLATFORM_MTK)){
                PlatformConstants.platform = PlatformConstants.PLATFORM_MTK;

                if(model.equals("C60")){
                    //接入C60的6765平台
                    if(cpuInfo.equals(PlatformConstants.CPU_6765)){
                        model = C60_MTK_6765_110;
                        uartPath_UHF = uart_ttyS0;
                    }
                }else if(split[1].equals("6735")||split[1].contains("6737")){
                    //MTK_6735 C6000
                    if (model.contains("C6000")) {
                        // On this model the main port and the 2D scanner share /dev/ttyMT2, and
                        // the 2D scanner runs at 115200 instead of 9600.
                        uartPath = uart_mtk_6735;
                        uartPath_Fingerprint = uart_mtk_ttyMT0;
                        model = C6000_6735;
                        uartPath_2D = uart_mtk_6735;
                        Barcode2D_baudrate = 115200;
                    }

                    //MTK_6735 C70
                    else if (model.contains("C70")) {
                        uartPath = uart_mtk;
                        uartPath_Fingerprint = uart_mtk;
                        model = C70_6735;
                    //MTK_6735 H100
                    } else if (model.contains("H100")) {
                        model = H100_6735;
                        //MTK_6735 C72
                    } else if (model.contains("C72")) {
                        // Giving this model its own RFID path makes builderRFIDConfiguration use
                        // /dev/ttyMT0 here instead of the main uartPath.
                        uartPath_RFID = uart_Fingerprint_mtk;
                        uartPath = uart_mtk;
                        uartPath_Fingerprint = uart_mtk;
                        model = C72_6735;
                        //MTK_6735 C75
                    } else if (model.contains("C75")) {
                        uartPath = uart_mtk;
                        model = "C75_6735";
                        //MTK_6735 C76
                    } else if (model.contains("C76")) {
                        uartPath = uart_mtk;
                        uartPath_Fingerprint = uart_mtk;
                        model = C76_6735;
                    }
                    //MTK_6582 C4000
                }else if(split[1].equals("6582")){
                if(model.contains("C4000")) {
                    model = C4000_6582;
                    uartPath = uart_mtk;
                    uartPath_Fingerprint = uart_mtk_ttyMT0;
                }
                //MTK_6582 C4050
                else if(model.contains("C4050")) {
                    model = C4050_6582;
                    uartPath = uart_mtk;
                    uartPath_Fingerprint = uart_mtk_ttyMT0;
                }
                //MTK-6577
            }else if(split[1].equals("6577")){
                model = C4000_6577;
                uartPath = uart_mtk;
                uartPath_Fingerprint = uart_mtk_ttyMT0;
            }else if(split[1].contains("6763")){
                // All three 6763 models use the same layout: main and fingerprint on /dev/ttyMT1,
                // and both barcode scanners on /dev/ttyMT0.
                if(model.contains("C70")) {
                    model = C70_6763;
                    uartPath = uart_mtk_2;
                    uartPath_Fingerprint = uart_mtk_2;
                    uartPath_2D = uart_mtk_ttyMT0;
                    uartPath_1D = uart_mtk_ttyMT0;
                }else if(model.contains("C71")) {
                    model = C71_6763;
                    uartPath = uart_mtk_2;
                    uartPath_Fingerprint = uart_mtk_2;
                    uartPath_2D = uart_mtk_ttyMT0;
                    uartPath_1D = uart_mtk_ttyMT0;
                } else if(model.contains("C72")) {
                    model = C72_6763;
                    uartPath = uart_mtk_2;
                    uartPath_Fingerprint = uart_mtk_2;
                    uartPath_2D = uart_mtk_ttyMT0;
                    uartPath_1D = uart_mtk_ttyMT0;
                }
            }

                //qualcomm   msm8909 8953
            }else if(split[0].equals(PlatformConstants.PLATFORM_QUALCOMM)){
                // The model-name checks for C60, C66 and C61 run before the CPU-number checks, so
                // a C66 on 8953 is settled inside the C66 branch through cpuInfo and never reaches
                // the split[1] checks further down.
                PlatformConstants.platform = PlatformConstants.PLATFORM_QUALCOMM;
                // The C60 sub-branches only rename the model; uartPath and the other paths keep
                // their initial defaults.
                if(model.equals("C60")){
                    if(cpuInfo.equals(PlatformConstants.CPU_QCM2150)) {
                        model = C60_QCM2150_100;
                    }else if(cpuInfo.equals(PlatformConstants.CPU_SMD450)){
                        model = C60_SMD450_100;
                    }
                }else if(model.contains("C66")){
                    if(cpuInfo.equals(PlatformConstants.CPU_SM6115)){
                        model = C66P_SM6115_110;
                        //同一平台都用HS1
                        uartPath = uart_msm_ttyHS1;
                        uartPath_Fingerprint = uart_msm_ttyHS1;
                        uartPath_UHF = uart_msm_ttyHS1;
                    }else if(cpuInfo.equals(PlatformConstants.CPU_8953)) {
                        model = C66_8953;
                        uartPath = uart_msm_ttyHS0;
                        uartPath_Fingerprint = uart_msm_ttyHS0;
                    }else if(cpuInfo.equals(PlatformConstants.CPU_SMD450)){
                        model = C66_SMD450_90;
                        uartPath = uart_msm_ttyHS0;
                        uartPath_Fingerprint = uart_msm_ttyHS0;
                        uartPath_UHF = uart_msm_ttyHS0;
                    }
                }else if(model.contains("C61")){
                    if(cpuInfo.equals(PlatformConstants.CPU_SMD450)){

                        model = C61_SMD450_90;
                        uartPath = uart_msm_ttyHS0;
                        uartPath_Fingerprint = uart_msm_ttyHS0;
                        uartPath_UHF = uart_msm_ttyHS0;
                    }else if(cpuInfo.equals(PlatformConstants.CPU_SM6115)){

                        model = C61P_SM6115_110;
                        uartPath = uart_msm_ttyHS1;
                        uartPath_Fingerprint = uart_msm_ttyHS1;
                        uartPath_UHF = uart_msm_ttyHS1;
                    }
                }else if(split[1].equals("8909")){
                    //MSM_8909 C6000
                    if(model.contains("C6000")){
                        model = C6000_8909;
                        uartPath = uart_msm;
                        uartPath_Fingerprint = uart_Fingerprint_msm;
                    }
                    //MSM_8909 C4050
                    else if(model.contains("C4050")){
                        model = C4050_8909;
                        uartPath = uart_msm;
                        uartPath_Fingerprint = uart_Fingerprint_msm;
                    }
                    else if(model.contains("A8")){
                        model = A8_8909;
                        uartPath = uart_msm;

                        // Only A8 devices get a second, expansion UART, read by
                        // builderA8ExtendedUartConfiguration.
                        uartPath_A8ExpandUart = "/dev/ttyHSL0";
                    }
                }else if(split[1].equals("8953")){
                    if(model.contains("P80")){
                        // On Android 9 the 8953 P80 moves to /dev/ttyMSM* nodes, with UHF sharing
                        // the main port; other versions keep /dev/ttyHSL0.
                        if(isAndroid90()){
                            Log.d(TAG, " cw.model3: P80_8953_90");
                            model = P80_8953_90;
                            uartPath = "/dev/ttyMSM2";
                            uartPath_Fingerprint = "/dev/ttyMSM1";
                            uartPath_UHF = "/dev/ttyMSM2";
                        }else{
                            model = P80_8953;
                            uartPath = "/dev/ttyHSL0";
                            uartPath_Fingerprint = uart_Fingerprint_ttySHL0;                    }

                    }else if(model.contains("H100Q")){
                        model = H100_8953;
                        uartPath = "/dev/ttyHSL0";
                        uartPath_Fingerprint = uart_Fingerprint_ttySHL0;
                    }else if(model.contains("A8")){
                        //8953升级到90的A8
                        if(isAndroid90()){
                            // On any version other than Android 9 this branch assigns nothing, so
                            // model stays the bare third part, such as "A8", and all paths keep
                            // their defaults.
                            model = A8_8953_90;
                            uartPath = "/dev/ttyMSM2";
                            uartPath_Fingerprint = "/dev/ttyMSM1";
                            uartPath_UHF = "/dev/ttyMSM2";

                            uartPath_A8ExpandUart = "/dev/ttyMSM1";
                        }
                    }else if(model.contains("A4")){
                        //8953升级到90的A4
                        if(isAndroid90()){
                            model = A8_8953_90;
                            uartPath = "/dev/ttyMSM2";
                            uartPath_Fingerprint = "/dev/ttyMSM1";
                            uartPath_UHF = "/dev/ttyMSM2";

                            uartPath_A8ExpandUart = "/dev/ttyMSM1";
                        }
                    }
                }else if(split[1].equals("smd450")){
                    //P80 SMD450
                    if(model.contains("P80")){
                        // This tag exists only as a literal and has no matching constant.
                        model = "P80_SMD450";
                        uartPath = "/dev/ttyHSL0";
                        uartPath_Fingerprint = uart_Fingerprint_ttySHL0;                    }
                }
            }
		}
        //未读取到cw.model时，根据Build.DISPLAY判断
        else if (model.contains("C4000")) {
            // Reached only when no model string with at least three parts was found; the checks
            // below test the uppercased Build.DISPLAY in order and the first substring match wins,
            // so a display containing both C4000 and 6735 becomes C4000_6577.
            model = C4000_6577;
            uartPath = uart_mtk;
            uartPath_Fingerprint = uart_mtk_ttyMT0;
        }
        else if (model.contains("40006577")) {
            model = C4000_6577;
            uartPath = uart_mtk;
            uartPath_Fingerprint = uart_mtk_ttyMT0;
        }
        else if (model.contains("40006582")) {
            model = C4000_6582;
            uartPath = uart_mtk;
            uartPath_Fingerprint = uart_mtk_ttyMT0;
        }
        else if (model.contains("40506582")) {
            model = C4050_6582;
            uartPath = uart_mtk;
            uartPath_Fingerprint = uart_mtk_ttyMT0;
        }
        else if (model.contains("40508909")) {
            model = C4050_8909;
            uartPath = uart_msm;
            uartPath_Fingerprint = uart_Fingerprint_msm;

        }
        else if (model.contains("60008909")) {
            model = C6000_8909;
            uartPath = uart_msm;
            uartPath_Fingerprint = uart_Fingerprint_msm;
        }
        //MTK_6735 C6000
        else if (model.contains("6735")) {
            // The order matters: "6000" is checked before "100", and "100" before "72"; a 6735
            // display matching none of the four checks keeps its raw text as model, with the
            // default paths.
            if (model.contains("6000")) {
                model = C6000_6735;
                uartPath = uart_mtk_6735;
                uartPath_Fingerprint = uart_mtk_ttyMT0;
            }
            //MTK_6735 H100
            else if (model.contains("100")) {
                model = H100_6735;
            }
            //MTK_6735 C72
            else if (model.contains("72")) {
                uartPath = uart_mtk;
                uartPath_Fingerprint = uart_mtk;
                model = C72_6735;
            }
            //MTK_6735 C70
            else if (model.contains("70S") || model.contains("70E") || model.contains("70F")) {
                uartPath = uart_mtk;
                uartPath_Fingerprint = uart_mtk;
                model = C70_6735;
            }
        } else if (model.contains("20151118")) {
            model = C4050_8909;
            uartPath = uart_msm;
            uartPath_Fingerprint = uart_Fingerprint_msm;

        }else {
            // Final fallback: any display not matched above is tagged C4000_6735, with the main
            // port on /dev/ttyMT3 and the fingerprint reader on /dev/ttyMT0.
            model = "C4000_6735";
            uartPath = uart_mtk;
            uartPath_Fingerprint = uart_mtk_ttyMT0;
        }
		// Logs the final choice once per class load; later reads of these fields come only from
		// the factories.
		Log.i(TAG, String.format("model=%s,uartPath=%s,uartPath_Fingerprint=%s,uartPath_RFID=%s,uartPath_UHF=%s",
                model,uartPath,uartPath_Fingerprint,uartPath_RFID,uartPath_UHF));

    }

	/**
	 * Returns the tag chosen at class load, mapping the exact value "i760" to "C4000"; canonical
	 * tags are already uppercase, so the uppercase call only changes raw display or config text,
	 * and every call writes a log line.
	 */
	public static String getModel() {
		if (model.equals("i760"))
			return "C4000";
		Log.i(TAG, "getModel() model=" + model);
		return model.toUpperCase();
	}

	/**
	 * The 1D scanner uses /dev/ttyMT0 on 6763 devices and the main uartPath everywhere else,
	 * always at 9600 baud.
	 */
	public static DeviceConfiguration_qcom builder1DConfiguration() throws ConfigurationException {
		if(uartPath_1D != null && uartPath_1D.length() > 0){
			return new DeviceConfiguration_qcom(getModel(), uartPath_1D, 9600);
		}else{
			return new DeviceConfiguration_qcom(getModel(), uartPath, 9600);
		}
	}

	/**
	 * uartPath_2D defaults to /dev/ttyMT3 and is changed only by the 6735 C6000 branch and the
	 * 6763 branches.
	 */
	public static DeviceConfiguration_qcom builder2DConfiguration() throws ConfigurationException {
		return new DeviceConfiguration_qcom(getModel(), uartPath_2D, Barcode2D_baudrate);
	}

	/**
	 * Falls back to the main uartPath when no RFID-specific path was set; the baud rate is 115200
	 * either way.
	 */
	public static DeviceConfiguration_qcom builderRFIDConfiguration() throws ConfigurationException {
		if (uartPath_RFID.isEmpty()) {
		    return new DeviceConfiguration_qcom(getModel(), uartPath, 115200);
        }else {
		    return new DeviceConfiguration_qcom(getModel(), uartPath_RFID, 115200);
        }

	}

	/**
	 * No fallback here, so on non-A8 devices the returned object carries an empty UART path.
	 */
	public static DeviceConfiguration_qcom builderA8ExtendedUartConfiguration() throws ConfigurationException {
		return new DeviceConfiguration_qcom(getModel(), uartPath_A8ExpandUart, 115200);
	}

	/**
	 * Same fallback rule as RFID: the main uartPath is used unless a UHF-specific path was
	 * assigned.
	 */
	public static DeviceConfiguration_qcom builderUHFConfiguration() throws ConfigurationException {
		if (uartPath_UHF.equals("")) {
			return new DeviceConfiguration_qcom(getModel(), uartPath, 115200);
		} else {
			return new DeviceConfiguration_qcom(getModel(), uartPath_UHF, 115200);
		}
	}

	public static DeviceConfiguration_qcom builderPrinterConfiguration() throws ConfigurationException {
		return new DeviceConfiguration_qcom(getModel(), uartPath, 9600);
	}

	/**
	 * The fingerprint reader is the only peripheral here run at 57600 baud.
	 */
	public static DeviceConfiguration_qcom builderFingerprintConfiguration() throws ConfigurationException {
		return new DeviceConfiguration_qcom(getModel(), uartPath_Fingerprint, 57600);
	}

	public static DeviceConfiguration_qcom builderLFConfiguration() throws ConfigurationException {
		Log.i(TAG, "builderLFConfiguration() DeviceName:" + getModel() + " Uart=" + uartPath + " Baudrate=" + 115200);
		return new DeviceConfiguration_qcom(getModel(), uartPath, 115200);
	}

	/**
	 * Uses the main uartPath only when model equals "CJ6008909" exactly; for every other model it
	 * returns the fixed /dev/ttyMT1, whatever the platform.
	 */
	public static DeviceConfiguration_qcom builderBDConfiguration() throws ConfigurationException {
	    if (model.equals("CJ6008909")){
	        return new DeviceConfiguration_qcom(getModel(), uartPath, 9600);
        }else{
            return new DeviceConfiguration_qcom(getModel(), uart_mtk_2, 9600);
        }

	}

	/**
	 * The infrared port runs at 1200 baud on the main uartPath.
	 */
	public static DeviceConfiguration_qcom builderInfraredConfiguration() throws ConfigurationException {
		return new DeviceConfiguration_qcom(getModel(), uartPath, 1200);
	}
	public static DeviceConfiguration_qcom builderDefaultConfiguration() throws ConfigurationException {
		return new DeviceConfiguration_qcom(getModel(), uartPath, 115200);
	}

	/**
	 * Private, so instances come only from the static factories, and each factory call builds a
	 * new object.
	 */
	private DeviceConfiguration_qcom(String deviceName, String uart, int baudrate) {
		this.deviceName = deviceName;
		this.uart = uart;
		this.baudrate = baudrate;
	}

	/**
	 * When parsing recorded a platform it is returned as is; otherwise it is inferred from the
	 * model tag, so C6000_8909 yields PLATFORM_QUALCOMM and C70_6763 yields PLATFORM_MTK, and any
	 * tag without 8953 or 8909, such as a raw "C60", is reported as PLATFORM_MTK.
	 */
	public static String getPlatform(){
		/** 当平台已赋值（非默认空值）时 */
		if(PlatformConstants.platform != PlatformConstants.defaultPlatform){
			Log.i(TAG, "CURRENT_PLATFORM=" + PlatformConstants.platform);
			return PlatformConstants.platform;
		}

		/** 默认平台对照规则为：当设备版本含有8953/8909时，对应平台为qualcomm，其他版本则为mtk平台 */
		String s = getModel();

		if(s.contains("8953") || s.contains("8909")){
			Log.i(TAG, "quacomm == true;");
			return PlatformConstants.PLATFORM_QUALCOMM;
		}else{
			Log.i(TAG, "mtk == true;");
			return PlatformConstants.PLATFORM_MTK;
		}
	}

	/**
	 * Holder for the values read from the config file; the static initializer reads only
	 * configModel.
	 */
	static class DeviceInfo{
		private String configModel;
		private String configUart;

		public String getConfigModel() {
			return configModel;
		}

		public void setConfigModel(String configModel) {
			this.configModel = configModel;
		}

		public String getConfigUart() {
			return configUart;
		}

		public void setConfigUart(String configUart) {
			this.configUart = configUart;
		}
	}

	/**
	 * Reads PDAConfig.txt from the external storage root as a Java properties file with keys
	 * "model" and "uart". Missing or empty keys leave the matching field null, and a missing file
	 * or a read error returns null. The static initializer calls it before it queries any system
	 * property.
	 */
	public static DeviceInfo getDeviceInfoFromFile(){
		String configPath = Environment.getExternalStorageDirectory()+ File.separator+"PDAConfig.txt";
		Log.i(TAG,"getDeviceInfoFromFile configPath="+configPath);
		File configFile = new File(configPath);
		if(!configFile.exists()){
			return null;
		}
		Properties p = new Properties();
		DeviceInfo deviceInfo = new DeviceInfo();
		FileInputStream s = null;
		try {

			s = new FileInputStream(configPath);
			p.load(s);

			String model = p.getProperty("model");
			if(model != null && !model.isEmpty()){
				deviceInfo.setConfigModel(model);
			}
			Log.i(TAG,"getDeviceInfoFromFile====> model="+ model);

			String uart = p.getProperty("uart");
			if(uart != null && !uart.isEmpty()){
				deviceInfo.setConfigUart(uart);
			}
			Log.i(TAG,"getDeviceInfoFromFile====> uart="+ uart);

			return deviceInfo;

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {

			if(s!= null){
				try {
					// The stream is closed in finally so that it is released whether loading
					// succeeded or threw.
					s.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return null;
	}

	/**
	 * True only for API level 28 exactly, so devices on later Android versions take the non-90
	 * branches above.
	 */
	private static boolean isAndroid90(){
		return (android.os.Build.VERSION.SDK_INT == Build.VERSION_CODES.P);//android 9.0
	}

	/**
	 * Builds a port-based object with port 8888; its deviceName and uart stay null and its
	 * baudrate 0.
	 */
	public static DeviceConfiguration_qcom builderUrx(){
        return  new DeviceConfiguration_qcom(8888);
    }
	private DeviceConfiguration_qcom(int port){
		this.port = port;
	}

	/**
	 * The setters change only this instance; they never touch the static path fields, so the next
	 * factory call still returns the values chosen at class load.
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
		return deviceName;
	}

	public String getUart() {
		return uart;
	}

	public int getBaudrate() {
		return baudrate;
	}

	/**
	 * Meaningful for the builderUrx object or after setPort; serial configurations return 0.
	 */
	public int getPort(){
		return port;
	}

	public void setPort(int port){
		this.port = port;
	}

    /**
     * No factory sets the IP, so it is null until setIP is called.
     */
    public String getIP() {
        return ipString;
    }

    public void setIP(String ip) {
        this.ipString = ip;
    }
}
