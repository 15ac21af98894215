/*
 * Works out, once when the class loads, which serial port and baud rate each peripheral (barcode,
 * UHF, RFID, fingerprint, printer and others) should use on the running handheld. The static
 * initializer reads a dotted platform.chip.model string from a PDAConfig.txt file or from system
 * properties. It then rewrites the shared static model name and the per-peripheral uart path
 * fields. Each builder*Configuration factory later wraps the current model name, one of those
 * paths and a fixed baud rate in a new instance. getPlatform reports the chip vendor from the same
 * shared state.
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
import java.util.Properties;

/**
 * Holds one peripheral's connection settings, either device name, uart path and baud rate from a
 * builder, or a port from builderUrx. All class-level uart and model state is static and shared,
 * so every builder sees whatever the static initializer left behind.
 */
public class DeviceConfiguration_qcom {
	private static final String TAG = StringUtility.TAG_PREFIX + "ConfigQcom";
	
	public static boolean isLoadLibrary = true;
	
	/**
	 * Starts as the uppercased build display string and is replaced by the static initializer only
	 * when a dotted model string with at least three parts is found. Otherwise the display string
	 * stays in use.
	 */
	private static String model = Build.DISPLAY.toUpperCase();
	/**
	 * Maps a model of i760 in any case to C4000, and uppercases everything else. Since model is
	 * already uppercased, the second call is a no-op for initializer-set values.
	 */
	public static String getModel(){
		if(model.equalsIgnoreCase("i760")){
			return "C4000";
		}
		return model.toUpperCase();
	}

	private static final String uart_mtk = "/dev/ttyMT3";
	private static final String uart_mtk_ttyMT0 = "/dev/ttyMT0";
	private static final String uart_mtk_6735 = "/dev/ttyMT2";
	private static final String uart_mtk_2 = "/dev/ttyMT1";
	private static final String uart_msm = "/dev/ttyHSL1";
	private static final String uart_Fingerprint_mtk = "/dev/ttyMT0";
	private static final String uart_Fingerprint_msm = "/dev/ttyHSL1";
	private static final String uart_Fingerprint_ttySHL0 = "/dev/ttyHSL0";
	private static final String uart_msm_ttyHS0 = "/dev/ttyHS0";
	private static final String uart_msm_ttyHS1 = "/dev/ttyHS1";
	private static final String uart_msm_ttyMSM0 = "/dev/ttyMSM0";
	private static final String uart_ttyS0 = "/dev/ttyS0";
	private static final String uart_ttyS1 = "/dev/ttyS1";
	private static final String uart_ttyHS2 = "/dev/ttyHS2";

	private static final String uart_ttyS9 = "/dev/ttyS9";
	private static final String uart_ttyS3 = "/dev/ttyS3";

	//2D模块串口
	private static int Barcode2D_baudrate = 9600;
	/**
	 * Path for the 2D barcode module, used by builder2DConfiguration at Barcode2D_baudrate. It
	 * stays on the MT3 default unless the CW95 or CW103 branch moves it to ttyS0.
	 */
	private static String uartPath_2D=uart_mtk;
	//1D模块单独串口
	private static String uartPath_1D=null;//对于部分机型,如CW95机型
	
	//接收模块串口
	private static String uartPath = "unknown";
	
	/**
	 * Instance settings: builders fill deviceName, uart and baudrate, builderUrx fills only port,
	 * and ipString is set only through setIP.
	 */
	private int baudrate;
	private String deviceName;
	private String uart;
	private String ipString;
	private int port;

	/**
	 * The empty-string default means not configured. builderUHFConfiguration and
	 * builderRFIDConfiguration test for it and fall back to uartPath.
	 */
	private static String uartPath_UHF = "";//UHF单独串口
	private static String uartPath_PSAM = "";//psam单独串口
	private static String uartPath_BD = "";//北斗高精度模块串口
	private static String uartPath_RFID = "";//RFID单独串口
	private static String uartPath_A8ExpandUart = "";//单独做的A8机型扩展uart
	private static String uartPath_Fingerprint = uart_Fingerprint_mtk;//指纹单独串口

	/**
	 * Prefers the dedicated 1D path when it is non-null and non-empty, which only the CW95 and
	 * CW103 branches set. Otherwise it uses the shared uartPath, always at 9600 baud.
	 */
	public static DeviceConfiguration_qcom builder1DConfiguration() throws ConfigurationException {
		if(uartPath_1D!=null && uartPath_1D.length()>0){
			return new DeviceConfiguration_qcom(getModel(), uartPath_1D, 9600);
		}
		return new DeviceConfiguration_qcom(getModel(), uartPath, 9600);
	}

	public static DeviceConfiguration_qcom builder2DConfiguration() throws ConfigurationException {
		return new DeviceConfiguration_qcom(getModel(), uartPath_2D, Barcode2D_baudrate);
	}

	/**
	 * Both RFID and UHF run at 115200 and fall back to uartPath when their own path is empty.
	 * uartPath_RFID is never assigned in the initializer, so RFID always takes the fallback here.
	 */
	public static DeviceConfiguration_qcom builderRFIDConfiguration() throws ConfigurationException {
		if(uartPath_RFID.isEmpty()) {
			return new DeviceConfiguration_qcom(getModel(), uartPath, 115200);
		}
		return new DeviceConfiguration_qcom(getModel(), uartPath_RFID, 115200);
	}

	/**
	 * Passes uartPath_A8ExpandUart as is, so on models no branch configured the result carries an
	 * empty uart path.
	 */
	public static DeviceConfiguration_qcom builderA8ExtendedUartConfiguration() throws ConfigurationException {
		return new DeviceConfiguration_qcom(getModel(), uartPath_A8ExpandUart, 115200);
	}

	public static DeviceConfiguration_qcom builderUHFConfiguration()throws ConfigurationException  {
		if(uartPath_UHF.equals("")) {
			return new DeviceConfiguration_qcom(getModel(), uartPath, 115200);
		}
		return new DeviceConfiguration_qcom(getModel(), uartPath_UHF, 115200);
	}
	public static DeviceConfiguration_qcom builderPrinterConfiguration() throws ConfigurationException {
		return new DeviceConfiguration_qcom(getModel(), uartPath, 9600);
	}
	/**
	 * Uses 57600 baud. The fingerprint path defaults to ttyMT0 and is overridden per model in the
	 * initializer.
	 */
	public static DeviceConfiguration_qcom builderFingerprintConfiguration() throws ConfigurationException {
		return new DeviceConfiguration_qcom(getModel(), uartPath_Fingerprint, 57600);
	}

	//根据具体的机型和产品型号格式做出修改,比如C4000机型对应产品型号为i760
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
	public static String A8_8909 = "A8_8909";
	public static String A8_8953_90 = "A8_8953_90";
	public static String A4_8953_90 = "A4_8953_90";
	public static String A4_RK_3568_110 = "A4_RK_3568_110";
	public static String A4C8_RK_3568_110 = "A4C8_RK_3568_110";

	/**
	 * String constants for vendor and chip names, plus the mutable platform state that the
	 * initializer and setPlatform write and getPlatform reads.
	 */
	public static class PlatformInfo {
		public final static String PLATFORM_QUALCOMM = "qualcomm";
		public final static String PLATFORM_MTK = "mtk";
		public final static String PLATFORM_ROCKCHIP = "rockchip";

		public final static String CHIP_QCM2150 = "qcm2150";
		public final static String CHIP_SMD450 = "smd450";
		public final static String CHIP_SM6115 = "sm6115";
		public final static String CHIP_8953 = "8953";
		public final static String CHIP_8909 = "8909";
		public final static String CHIP_4350 = "4350";
		public final static String CHIP_6225 = "6225";
		public final static String CHIP_QCM6690 = "qcm6690";
		public final static String CHIP_6765 = "6765";
		public final static String CHIP_8786 = "8786";
		public final static String CHIP_6735 = "6735";
		public final static String CHIP_6763 = "6763";
		public final static String CHIP_3568 = "3568";

		public static String defaultPlatform;

		/** Platform read from the device model property; compared by reference with defaultPlatform */
		public static String platform;

		public static String getDefaultPlatform() {
			return defaultPlatform;
		}
		/**
		 * Set the platform (chip model)
		 *
		 * @param platform
		 *            platform (chip model)
		 */
		public static String setPlatform(String platform) {
			// Overwrites the value the initializer parsed from the model string, and hands the
			// argument back unchanged.
			PlatformInfo.platform = platform;
			return platform;
		}

		/**
		 * get platform
		 *
		 * @return platform (chip model)
		 */
		public static String getPlatform2() {
			return platform;
		}

	}

	static {
		// Resolves the dotted model string from three sources in order: the model key of
		// PDAConfig.txt, then ro.cw.model2, then ro.cw.model. Each later source is tried only
		// while the result is still null or empty.
		DeviceInfo deviceInfo;
		String model2 = "";
		if ((deviceInfo = DeviceConfiguration_qcom.getDeviceInfoFromFile()) != null && deviceInfo.getModel2() != null
				&& deviceInfo.getModel2().length() > 0) {
			model2 = deviceInfo.getModel2();
		}
		if (model2 == null || model2.isEmpty()) {
			try {
				final String SystemProperties_Get = "android.os.SystemProperties";
				final String ROAMBI = "ro.cw.model2";
				// Calls android.os.SystemProperties.get through reflection because that class is
				// hidden from the public SDK. Any failure is swallowed, leaving model2 empty so
				// the next source or the display-name default applies.
				model2 = (String) Class.forName(SystemProperties_Get).getDeclaredMethod("get", String.class).invoke(null, ROAMBI);
				Log.d(TAG, "cw.model2:" + model2);
			} catch (Exception e) {
			}
		}
		if (model2 == null || model2.isEmpty()) {
			try {
				final String SystemProperties_Get = "android.os.SystemProperties";
				final String ROAMBI = "ro.cw.model";
				model2 = (String) Class.forName(SystemProperties_Get).getDeclaredMethod("get", String.class)
						.invoke(null, ROAMBI);
				Log.d(TAG, "cw.model:" + model2);
			} catch (Exception e) {
			}
		}

		Log.d(TAG, "最终cw.modelxxx:" + model2);

		// Requires at least three dot-separated parts: vendor, chip, model. For example
		// qualcomm.sm6115.C66P gives platform qualcomm, cpuType sm6115 and model C66P, which the
		// C66 branch maps to C66P_SM6115_110 with uartPath, UHF and fingerprint all on ttyHS1.
		// Parts after the third are ignored.
		if (model2 != null && !model2.equals("") && model2.split("\\.").length > 2) {
			String[] array = model2.split("\\.");
			model = array[2].toUpperCase();
			String cpuType = array[1].toLowerCase();
			Log.d(TAG, "cpuType:" + cpuType);
			PlatformInfo.platform = array[0];
			// Branches are tried in order and the first match wins. Some use equals and others
			// contains or startsWith, so C66P reaches the C66 branch. Inside a branch, a chip not
			// listed leaves model as the bare third segment and the ports at their defaults.
			if (model.equals("CW123")) {
				if (cpuType.equals(PlatformInfo.CHIP_QCM6690)) {
					model = "CW123_6690_160";
				}
			} else if (model.equals("CW125")) {
				if (cpuType.equals(PlatformInfo.CHIP_6225)) {
					model = "CW125_6225_160";
					DeviceConfiguration_qcom.uartPath_UHF = uart_msm_ttyMSM0;
				}
			} else if (model.equals("CW126")) {
				if (cpuType.equals(PlatformInfo.CHIP_SM6115)) {
					model = "CW126_6115_160";
					DeviceConfiguration_qcom.uartPath_UHF = uart_msm_ttyHS1;
					DeviceConfiguration_qcom.uartPath_Fingerprint = uart_ttyHS2;
				}
			} else if (model.equals("CW95")) {
				model = "CW95_6762";
				uartPath = uart_ttyS1;
				DeviceConfiguration_qcom.uartPath_Fingerprint = uart_ttyS1;
				DeviceConfiguration_qcom.uartPath_2D = uart_ttyS0;
				DeviceConfiguration_qcom.uartPath_1D = uart_ttyS0;
			} else if (model.contains("CW108")) {
				// Tests the raw second segment for a substring rather than comparing the
				// lowercased cpuType, so any chip text containing 8781 or 8791 matches.
				if (array[1].contains("8781")) {
					model = "CW108_8781";
					DeviceConfiguration_qcom.uartPath_UHF = uart_ttyS0;
					DeviceConfiguration_qcom.uartPath_Fingerprint = uart_ttyS0;
					DeviceConfiguration_qcom.uartPath_PSAM = uart_ttyS1;
				} else if (array[1].contains("8791")) {
					model = "CW108_8791";
					DeviceConfiguration_qcom.uartPath_UHF = uart_ttyS0;
					DeviceConfiguration_qcom.uartPath_Fingerprint = uart_ttyS0;
					DeviceConfiguration_qcom.uartPath_PSAM = uart_ttyS1;
				}
			} else if (model.equals("MC50")) {
				if (cpuType.equals(PlatformInfo.CHIP_4350)) {
					model = MC50_4350_120;
					DeviceConfiguration_qcom.uartPath_UHF = uart_msm_ttyHS1;
					DeviceConfiguration_qcom.uartPath_BD = uart_msm_ttyHS1;
				}
			} else if (model.equals("MC51")) {
				if (cpuType.equals(PlatformInfo.CHIP_4350)) {
					model = "MC51_4350_140";
					DeviceConfiguration_qcom.uartPath_UHF = uart_msm_ttyHS1;
					DeviceConfiguration_qcom.uartPath_BD = uart_msm_ttyHS1;
				}
			} else if (model.equals("C60")) {
				if (cpuType.equals(PlatformInfo.CHIP_QCM2150)) {
					model = C60_QCM2150_100;
				} else if (cpuType.equals(PlatformInfo.CHIP_SMD450)) {
					model = C60_SMD450_100;
				} else if (cpuType.equals(PlatformInfo.CHIP_6765)) {
					model = C60_MTK_6765_110;
					DeviceConfiguration_qcom.uartPath_UHF = uart_ttyS0;
				}
			} else if (model.contains("C66")) {
				if (cpuType.equals(PlatformInfo.CHIP_SM6115)) {
					model = C66P_SM6115_110;
					uartPath = uart_msm_ttyHS1;
					DeviceConfiguration_qcom.uartPath_UHF = uart_msm_ttyHS1;
					DeviceConfiguration_qcom.uartPath_Fingerprint = uart_msm_ttyHS1;
				}else if (cpuType.equals(PlatformInfo.CHIP_8953)) {
					model = DeviceConfiguration_qcom.C66_8953;
					uartPath = uart_msm_ttyHS0;
					DeviceConfiguration_qcom.uartPath_Fingerprint = uart_msm_ttyHS0;
				}else if (cpuType.equals(PlatformInfo.CHIP_SMD450)) {
					model = C66_SMD450_90;
					uartPath = uart_msm_ttyHS0;
					DeviceConfiguration_qcom.uartPath_UHF = uart_msm_ttyHS0;
					DeviceConfiguration_qcom.uartPath_Fingerprint = uart_msm_ttyHS0;
				}
			} else if (model.contains("C61")) {
				if (cpuType.equals(PlatformInfo.CHIP_SMD450)) {
					model = C61_SMD450_90;
					uartPath = uart_msm_ttyHS0;
					DeviceConfiguration_qcom.uartPath_UHF = uart_msm_ttyHS0;
					DeviceConfiguration_qcom.uartPath_Fingerprint = uart_msm_ttyHS0;
				} else if (cpuType.equals(PlatformInfo.CHIP_SM6115)) {
					model = C61P_SM6115_110;
					uartPath = uart_msm_ttyHS1;
					DeviceConfiguration_qcom.uartPath_UHF = uart_msm_ttyHS1;
					DeviceConfiguration_qcom.uartPath_Fingerprint = uart_msm_ttyHS1;
				}
			} else if (model.contains("A4")) {
				// Only A4 and URA4 with chip 8953 are given the A8_8953_90 model name and the
				// MSM2/MSM1 port layout of the A8 branch below.
				if (model.equals("A4") || model.equals("URA4")) {
					if (cpuType.equals(PlatformInfo.CHIP_3568)) {
						model = A4_RK_3568_110;
						uartPath_UHF = uart_ttyS9;
						uartPath_A8ExpandUart = uart_ttyS3;
					} else if(cpuType.equals(PlatformInfo.CHIP_8953)){
						model = A8_8953_90;
						uartPath = "/dev/ttyMSM2";
						uartPath_Fingerprint = "/dev/ttyMSM1";
						uartPath_UHF = "/dev/ttyMSM2";
						uartPath_A8ExpandUart = "/dev/ttyMSM1";
					}else if(cpuType.equals(PlatformInfo.CHIP_SM6115)){
						model = "URA4_SM6115_130";
						uartPath_UHF = uart_msm_ttyHS1;
						uartPath_A8ExpandUart = uart_ttyHS2;
					}
				} else if (model.equals("A4C-8")) {
					if (cpuType.equals(PlatformInfo.CHIP_3568)) {
						model = A4C8_RK_3568_110;
						uartPath_UHF = uart_ttyS9;
						uartPath_A8ExpandUart = uart_ttyS3;
					}
				}
			} else if (model.contains("CW127")) {
				if (cpuType.equals(PlatformInfo.CHIP_SM6115)) {
					model = "CW127_SM6115_130";
					uartPath_UHF = uart_msm_ttyHS1;
					uartPath_A8ExpandUart = uart_ttyHS2;
				}
			} else if (model.contains("A8")) {
				if (cpuType.equals(PlatformInfo.CHIP_8953)) {
					model = A8_8953_90;
					uartPath = "/dev/ttyMSM2";
					uartPath_Fingerprint = "/dev/ttyMSM1";
					uartPath_UHF = "/dev/ttyMSM2";
					uartPath_A8ExpandUart = "/dev/ttyMSM1";
				} else if (cpuType.equals(PlatformInfo.CHIP_8909)) {
					model = A8_8909;
					uartPath = uart_Fingerprint_msm;
					uartPath_A8ExpandUart = uart_Fingerprint_ttySHL0;
				}
			} else if (model.contains("P80")) {
				// The P80 on chip 8953 picks its layout by OS level: on Android 9 it uses the
				// MSM2/MSM1 ports, otherwise HSL0 for both the shared and fingerprint ports.
				if (cpuType.equals(PlatformInfo.CHIP_8953)) {
					if (isAndroid90()) {
						Log.d(TAG, " cw.model3: P80_8953_90");
						model = P80_8953_90;
						uartPath = "/dev/ttyMSM2";
						uartPath_Fingerprint = "/dev/ttyMSM1";
						uartPath_UHF = "/dev/ttyMSM2";
					} else {
						model = P80_8953;
						uartPath = uart_Fingerprint_ttySHL0;
						uartPath_Fingerprint = uart_Fingerprint_ttySHL0;
					}
				} else if (cpuType.equals(PlatformInfo.CHIP_SMD450)) {
					model = "P80_SMD450";
					uartPath = uart_Fingerprint_ttySHL0;
					uartPath_Fingerprint = uart_Fingerprint_ttySHL0;
				} else if (cpuType.equals(PlatformInfo.CHIP_8786)) {
					model = "P80_8786_130";
					uartPath_UHF = uart_ttyS1;
					uartPath_Fingerprint = uart_ttyS0;
					uartPath_PSAM = uart_ttyS0;
				}
			} else if (model.startsWith("CW103")) {
				if(cpuType.equals(PlatformInfo.CHIP_6765)){
					model = "CW103_6765";
					uartPath_UHF = uart_ttyS1;
					uartPath_Fingerprint = uart_ttyS0;
					uartPath_2D = uart_ttyS0;
					uartPath_1D = uart_ttyS0;
				}
			}
		}

		// Logs the final model and key paths so the chosen port layout can be checked in logcat.
		Log.i(TAG, String.format("model=%s,uartPath=%s,uartPath_Fingerprint=%s," +
						"uartPath_RFID=%s,uartPath_UHF=%s",
				model, uartPath, uartPath_Fingerprint, uartPath_RFID, uartPath_UHF));
	}

	/**
	 * True only for API level 28, which is Android 9. Any other level, older or newer, returns
	 * false.
	 */
	private static boolean isAndroid90(){
		if(Build.VERSION.SDK_INT==28){
			return true;
		}
		return false;
	}
	
	/**
	 * Uses uartPath_BD, which only the MC50 and MC51 branches set. On other models the uart here
	 * is empty.
	 */
	public static DeviceConfiguration_qcom builderBDConfiguration() throws ConfigurationException{
		return new DeviceConfiguration_qcom(getModel(), uartPath_BD, 115200);
	}
	
	/**
	 * The infrared port runs at 1200 baud on the shared uartPath.
	 */
	public static DeviceConfiguration_qcom builderInfraredConfiguration() throws ConfigurationException{
		return new DeviceConfiguration_qcom(getModel(), uartPath, 1200);
	}

	public static DeviceConfiguration_qcom builderLFConfiguration() throws ConfigurationException{
		Log.i(TAG, "builderLFConfiguration() DeviceName:"+getModel()
				+" Uart="+uartPath
				+" Baudrate=115200");
		return new DeviceConfiguration_qcom(getModel(), uartPath, 115200);
	}

	public static DeviceConfiguration_qcom builderDefaultConfiguration() throws ConfigurationException{
		return new DeviceConfiguration_qcom(getModel(), uartPath, 115200);
	}

	private DeviceConfiguration_qcom(String deviceName, String uart, int baudrate) {
		this.deviceName = deviceName;
		this.uart = uart;
		this.baudrate = baudrate;
	}

	/**
	 * When platform is a different reference from defaultPlatform, it is returned directly.
	 * Otherwise the vendor is guessed from the model name: containing 8953 or 8909 gives qualcomm
	 * and anything else gives mtk. For example, with platform unset and model A8_8909, the result
	 * is qualcomm. The fallback never returns rockchip.
	 */
	public static String getPlatform() {
		if(PlatformInfo.platform != PlatformInfo.defaultPlatform){
			Log.i(TAG, "CURRENT_PLATFORM=" + PlatformInfo.platform);
			return PlatformInfo.platform;
		}
		boolean quacomm = false;
		String model = getModel();
		if (model.contains("8953") || model.contains("8909")) {
			quacomm = true;
		}
		if (quacomm) {
			Log.i(TAG, "quacomm == true;");
			return PlatformInfo.PLATFORM_QUALCOMM;
		} else {
			Log.i(TAG, "mtk == true;");
			return PlatformInfo.PLATFORM_MTK;
		}

	}
	
	/**
	 * Reads PDAConfig.txt from the root of external storage as a Java properties file. It returns
	 * null when the file is absent or reading fails. Otherwise it returns a DeviceInfo whose model
	 * and uart stay null when their keys are missing or empty, which the static initializer treats
	 * as no value.
	 */
	public static DeviceInfo getDeviceInfoFromFile() {
		DeviceInfo deviceInfo = null;
		String configPath = Environment.getExternalStorageDirectory() + File.separator + "PDAConfig.txt";
		File configFile = null;
		Log.i(TAG, "getDeviceInfoFromFile configPath=" + configPath);
		configFile = new File(configPath);
		if (!configFile.exists()) {
			return null;
		}
		Properties properties = new Properties();
		FileInputStream fis = null;
		try {
			deviceInfo = new DeviceInfo();
			fis = new FileInputStream(configPath);
			properties.load(fis);
			String model2 = properties.getProperty("model");
			if (model2 != null && !model2.isEmpty()) {
				deviceInfo.setModel(model2);
			}
			Log.i(TAG, "getDeviceInfoFromFile====> model=" + model2);
			String uart = properties.getProperty("uart");
			if (uart != null && !uart.isEmpty()) {
				deviceInfo.setUart2(uart);
			}
			Log.i(TAG, "getDeviceInfoFromFile====> uart=" + uart);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return null;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return deviceInfo;
	}
	
	/**
	 * Builds a port-only instance on 8888. Device name, uart and IP stay null and baud rate stays
	 * zero.
	 */
	public static DeviceConfiguration_qcom builderUrx() {
		return new DeviceConfiguration_qcom(8888);
	}

	private DeviceConfiguration_qcom(int port) {
		this.port = port;
	}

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

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public String getIP() {
		return ipString;
	}

	public void setIP(String ipString) {
		this.ipString = ipString;
	}

	/**
	 * 设备信息
	 */
	public static class DeviceInfo {
		public String model;
		public String uart;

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
	
}
