/*
 * Works out which serial device path and baud rate each peripheral should use on the running
 * handheld. The peripherals are 1D/2D scanners, RFID, UHF, printer, fingerprint, LF, BD, infrared
 * and a default. The static field initializers set default ports first, then the static block runs
 * once at class load. It reads a dotted model string from a properties file on external storage
 * or, failing that, the "ro.cw.model" system property. It then overwrites the shared static port
 * fields and the normalized model name. Each builder method reads those shared fields and pairs
 * one with a fixed baud rate in a new instance.
 */
package com.rscja.team.mtk;

import android.os.Build;
import android.os.Environment;
import android.os.SystemProperties;
import android.text.TextUtils;
import android.util.Log;

import com.rscja.deviceapi.exception.ConfigurationException;
import com.rscja.team.mtk.barcode.Barcode2DSHardwareInfo_mtk;
import com.rscja.utility.StringUtility;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.Properties;

public class DeviceConfiguration_mtk {

	private static final String TAG = StringUtility.TAG_PREFIX + "DeviceCon";

	private String deviceName;
	private String uart;
	private int baudrate;

	/**
	 * Starts as the uppercased display build string and is replaced only when the dotted model
	 * string has at least three parts.
	 */
	private static String model = Build.DISPLAY.toUpperCase();

	// 默认波特率
	private static int Barcode2D_baudrate = 9600;

	// 以下是串口列表
	private static String uartPath_2D = "/dev/ttyMT3";
	/**
	 * Null means builder1DConfiguration falls back to uartPath; only the 6763, 6762 and 6765
	 * branches of the static block assign it.
	 */
	private static String uartPath_1D = null;
	private static String uartPath = "/dev/ttyMT3";
	/**
	 * An empty string here means "use uartPath" in builderUHFConfiguration; uartPath_RFID follows
	 * the same rule, and only the C72 branch on 6735 sets it.
	 */
	private static String uartPath_UHF = "";
	private static String uartPath_RFID = "";
	private static String uartPath_A8ExpandUart = "";
	private static final String uart_mtk = "/dev/ttyMT3";
	private static final String uart_mtk_2 = "/dev/ttyMT1";
	private static final String uart_mtk_ttyMT0 = "/dev/ttyMT0";
	private static final String uart_mtk_6735 = "/dev/ttyMT2";
	private static final String uart_mtk_6762 = "/dev/ttyS0";
	private static final String uart_Fingerprint_mtk = "/dev/ttyMT0";
	private static String uartPath_Fingerprint = uart_Fingerprint_mtk;

	/** 手机样机型号标识 */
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
	public static final String C6000_6762 = "C6000_6762";
	public static final String C90_6762_10 = "C90";
	public static String C6000_8909 = "C6000_8909";
	public static String C4050_8909 = "C4050_8909";
	public static String C4000_6582 = "C4000_6582";
	public static String C4050_6582 = "C4050_6582";
	public static String C4000_6577 = "C4000_6577";

	public static boolean isLoadLibrary = true;

	/**
	 * Every constant the static block can assign is already uppercase, so the second uppercase
	 * changes only a model left from the display string or the raw third part.
	 */
	public static String getModel() {
		Log.i(TAG, "getModel() model=" + model);
		return model.toUpperCase();
	}

	/**
	 * 1D扫描配置
	 */
	public static DeviceConfiguration_mtk builder1DConfiguration()
			throws ConfigurationException {
		// Example: on a C70 with chip 6763 this returns /dev/ttyMT0, while on a 6735 device
		// uartPath_1D stays null and the shared /dev/ttyMT3 is used.
		if (uartPath_1D != null && uartPath_1D.length() > 0) {
			return new DeviceConfiguration_mtk(getModel(), uartPath_1D, 9600);
		}
		return new DeviceConfiguration_mtk(getModel(), uartPath, 9600);
	}

	/**
	 * 2D扫描配置
	 */
	public static DeviceConfiguration_mtk builder2DConfiguration()
			throws ConfigurationException {
		// The rate is 9600 unless the static block matched a C6000 on 6735/6737, which raises it
		// to 115200 and moves the port to /dev/ttyMT2.
		return new DeviceConfiguration_mtk(getModel(), uartPath_2D,
				Barcode2D_baudrate);
	}

	/**
	 * rfid配置
	 */
	public static DeviceConfiguration_mtk builderRFIDConfiguration()
			throws ConfigurationException {
		// An empty value means no device-specific RFID port was resolved, so the shared uartPath
		// is used at 115200.
		if (uartPath_RFID.isEmpty()) {
			return new DeviceConfiguration_mtk(getModel(), uartPath, 115200);
		} else {
			return new DeviceConfiguration_mtk(getModel(), uartPath_RFID,
					115200);
		}
	}

	/**
	 * A8扫拓展Uart(UHF配置，RFID配置)
	 */
	public static DeviceConfiguration_mtk builderA8ExtendedUartConfiguration()
			throws ConfigurationException {
		return new DeviceConfiguration_mtk(getModel(), uartPath_A8ExpandUart,
				115200);
	}

	/**
	 * UHF配置
	 */
	public static DeviceConfiguration_mtk builderUHFConfiguration()
			throws ConfigurationException {
		if (uartPath_UHF.equals("")) {
			return new DeviceConfiguration_mtk(getModel(), uartPath, 115200);
		} else {
			return new DeviceConfiguration_mtk(getModel(), uartPath_UHF, 115200);
		}
	}

	/**
	 * 打印机配置
	 */
	public static DeviceConfiguration_mtk builderPrinterConfiguration()
			throws ConfigurationException {
		return new DeviceConfiguration_mtk(getModel(), uartPath, 9600);
	}

	/**
	 * 指纹配置
	 */
	public static DeviceConfiguration_mtk builderFingerprintConfiguration()
			throws ConfigurationException {
		// The fingerprint port is /dev/ttyMT0 by default, /dev/ttyMT3 on C70/C72/C76 with 6735,
		// and /dev/ttyMT1 or /dev/ttyS1 on the newer chips.
		return new DeviceConfiguration_mtk(getModel(), uartPath_Fingerprint, 57600);
	}

	/**
	 * 低频配置
	 */
	public static DeviceConfiguration_mtk builderLFConfiguration()
			throws ConfigurationException {
		Log.i(TAG, "builderLFConfiguration() DeviceName:" + getModel()
				+ " Uart=" + uartPath + " Baudrate=" + 115200);
		return new DeviceConfiguration_mtk(getModel(), uartPath, 115200);
	}

	public static DeviceConfiguration_mtk builderBDConfiguration()
			throws ConfigurationException {
		// The check uses the resolved model, so it matches only when that string is exactly
		// "CJ6008909"; any other device gets /dev/ttyMT1 regardless of the static block's port
		// choice.
		if (model.equals("CJ6008909")) {
			return new DeviceConfiguration_mtk(getModel(), uartPath, 9600);
		}
		return new DeviceConfiguration_mtk(getModel(), "/dev/ttyMT1", 9600);
	}

	/**
	 * 红外配置
	 */
	public static DeviceConfiguration_mtk builderInfraredConfiguration()
			throws ConfigurationException {
		return new DeviceConfiguration_mtk(getModel(), uartPath, 1200);
	}

	/**
	 * 默认配置
	 */
	public static DeviceConfiguration_mtk builderDefaultConfiguration()
			throws ConfigurationException {
		return new DeviceConfiguration_mtk(getModel(), uartPath, 115200);
	}

	/**
	 * Private, so instances come only from the builders, which always pass getModel() as the
	 * device name.
	 */
	private DeviceConfiguration_mtk(String deviceName, String uart,
			int baudrate) {
		this.deviceName = deviceName;
		this.uart = uart;
		this.baudrate = baudrate;
	}

	static {

		// A non-empty model from the config file takes precedence over the system property.
		DeviceInfo deviceInfo = null;
		String cwModel = "";
		if ((deviceInfo = getDeviceInfoFromFile()) != null
				&& deviceInfo.getModel() != null
				&& deviceInfo.getModel().length() > 0) {
			cwModel = deviceInfo.getModel();
		}

		if (TextUtils.isEmpty(cwModel)) {
			// Above API 28 the property is read directly with a null default, which is why the
			// later check also tests for null. Otherwise it is read by reflection, and any failure
			// leaves the empty string.
			if (Build.VERSION.SDK_INT > 28) {
				cwModel = SystemProperties.get("ro.cw.model", null);
			} else {
				try {
					Class SystemProperties = Class
							.forName("android.os.SystemProperties");
					Method get = SystemProperties.getDeclaredMethod("get",
							String.class);
					cwModel = (String) get.invoke(null, "ro.cw.model");
					Log.d(TAG, "cw.model:" + cwModel);
				} catch (Exception e) {

				}
			}
		}
		Log.d(TAG, "最终cw.model:" + cwModel);

		if (cwModel != null && cwModel.split("\\.").length >= 3) {

			// The property must have at least three dot-separated parts, platform, chip and model;
			// a value with fewer is skipped. Only the third part is kept as the model.
			String[] info = cwModel.split("\\.");
			// Example: "mtk.6763.c71" splits into mtk, 6763 and c71, so model becomes "C71". The
			// 6763 branch then renames it C71_6763, puts the main and fingerprint ports on
			// /dev/ttyMT1 and puts both scanners on /dev/ttyMT0.
			model = info[2].toUpperCase();
			Log.d(TAG, "info:" + info[0] + ",," + info[1] + ",," + info[2]);
			// If the first part is not "mtk", the ports keep their defaults and the model stays
			// the bare uppercased third part.
			if (info[0].equals(Platform.MTK)) {
				// mtk 平台
				Platform.CURRENT = Platform.MTK;
				// Chip 6735 must match exactly while 6737 and the later chips match by substring.
				// Model families also match by substring, so the first listed family that appears
				// anywhere in the third part wins.
				if (info[1].equals("6735") || info[1].contains("6737")) {
					if (model.contains("C6000")) {
						// 6735串口
						uartPath = uart_mtk_6735;
						uartPath_Fingerprint = uart_Fingerprint_mtk;
						model = C6000_6735;
						uartPath_2D = uart_mtk_6735;
						Barcode2D_baudrate = 115200;
					} else if (model.contains("C70")) {
						uartPath = uart_mtk;
						uartPath_Fingerprint = uart_mtk;
						model = C70_6735;
					} else if (model.contains("H100")) {
						// H100 only gets its model renamed and keeps the default /dev/ttyMT3
						// ports.
						model = H100_6735;
					} else if (model.contains("C72")) {
						uartPath_RFID = uart_Fingerprint_mtk;
						uartPath = uart_mtk;
						uartPath_Fingerprint = uart_mtk;
						model = C72_6735;
					} else if (model.contains("C75")) {
						uartPath = uart_mtk;
						// Uses a literal name because no public constant exists for this model.
						model = "C75_6735";
					} else if (model.contains("C76")) {
						uartPath = uart_mtk;
						uartPath_Fingerprint = uart_mtk;
						model = C76_6735;
					}
				} else if (info[1].equals("6582")) {
					if (model.contains("C4000")) {
						model = C4000_6582;
						uartPath = uart_mtk;
						uartPath_Fingerprint = uart_Fingerprint_mtk;
					} else if(model.contains("C4050")){
						model = C4050_6582;
						uartPath = uart_mtk;
						uartPath_Fingerprint = uart_Fingerprint_mtk;
					}
				} else if (info[1].equals("6577")) {
					// On 6577 the model part is not examined; every such device becomes
					// C4000_6577.
					model = C4000_6577;
					uartPath = uart_mtk;
					uartPath_Fingerprint = uart_Fingerprint_mtk;
				} else if (info[1].contains("6763")) {
					if (model.contains("C70")) {
						model = C70_6763;
						uartPath = uart_mtk_2;
						uartPath_Fingerprint = uart_mtk_2;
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
				} else if(info[1].contains("6762")){
					if (model.contains("C6000")) {
						model = C6000_6762;
						uartPath = uart_mtk_6762;
						// The fingerprint reader gets its own port, /dev/ttyS1, while the main and
						// scanner ports share /dev/ttyS0.
						uartPath_Fingerprint = "/dev/ttyS1";
						uartPath_2D = uart_mtk_6762;
						uartPath_1D = uart_mtk_6762;
					} else if (model.contains("C90")) {
						model = C90_6762_10;
						uartPath = uart_mtk_6762;
						uartPath_Fingerprint = "/dev/ttyS1";
						uartPath_2D = uart_mtk_6762;
						uartPath_1D = uart_mtk_6762;
					}
				}else if(info[1].contains("6765")){
					// All five 6765 families get the same layout: main and fingerprint on
					// /dev/ttyS1, both scanners on /dev/ttyS0. Only the model name differs.
					if (model.contains("C75")) {
						uartPath = "/dev/ttyS1";
						uartPath_Fingerprint = "/dev/ttyS1";
						uartPath_2D = "/dev/ttyS0";
						uartPath_1D = "/dev/ttyS0";
						model = C75_6765;
					}
					else if (model.contains("C72")) {
						uartPath = "/dev/ttyS1";
						uartPath_Fingerprint = "/dev/ttyS1";
						uartPath_2D = "/dev/ttyS0";
						uartPath_1D = "/dev/ttyS0";
						model = C72_6765;
					} else if (model.contains("C71")) {
						uartPath = "/dev/ttyS1";
						uartPath_Fingerprint = "/dev/ttyS1";
						uartPath_2D = "/dev/ttyS0";
						uartPath_1D = "/dev/ttyS0";
						model = C71_6765;
					}
					else if (model.contains("C76")) {
						uartPath = "/dev/ttyS1";
						uartPath_Fingerprint = "/dev/ttyS1";
						uartPath_2D = "/dev/ttyS0";
						uartPath_1D = "/dev/ttyS0";
						model = C76_6765;
					}
					else if (model.contains("C70")) {
						uartPath = "/dev/ttyS1";
						uartPath_Fingerprint = "/dev/ttyS1";
						uartPath_2D = "/dev/ttyS0";
						uartPath_1D = "/dev/ttyS0";
						model = C70_6765;
					}
				}
			}
		}
		// Logs the final resolution so the chosen ports can be checked from the log after class
		// load.
		Log.i(TAG, String.format(
				"model=%s,uartPath=%s,uartPath_Fingerprint=%s,uartPath_RFID=%s", model,
				uartPath, uartPath_Fingerprint, uartPath_RFID));
	}

	/**
	 * UNKNOWN is never assigned, so it is null and this reference test passes only after the
	 * static block set CURRENT to "mtk". Otherwise the hardware info string is checked for "mtk"
	 * before "qcom". If neither appears, CURRENT is returned unchanged.
	 */
	public static String getPlatform() {
		if (Platform.CURRENT != Platform.UNKNOWN) {
			Log.i(TAG, "CURRENT_PLATFORM=" + Platform.CURRENT);
			return Platform.CURRENT;
		}
		if (Barcode2DSHardwareInfo_mtk.getPlatform().contains("mtk")) {
			return Platform.MTK;
		} else if (Barcode2DSHardwareInfo_mtk.getPlatform().contains("qcom")) {
			return Platform.QUACOMM;
		}
		return Platform.CURRENT;
	}

	/**
	 * CURRENT is private but written by the outer class's static block, which nested-class access
	 * allows.
	 */
	public static class Platform {
		public static final String MTK = "mtk";
		public static final String QUACOMM = "qualcomm";

		private static String CURRENT;

		private static String UNKNOWN;
	}

	/**
	 * Holds the values read from the config file; the static block uses only the model.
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
	 * Reads PDAConfig.txt at the root of external storage as a Java properties file, for example a
	 * line "model=mtk.6765.c72". It returns null when the file is absent or reading fails.
	 * Otherwise it returns a holder whose fields stay null for missing or empty keys.
	 */
	public static DeviceInfo getDeviceInfoFromFile() {
		String configPath = Environment.getExternalStorageDirectory()
				+ File.separator + "PDAConfig.txt";
		Log.i(TAG, "getDeviceInfoFromFile configPath=" + configPath);
		File configFile = new File(configPath);
		if (!configFile.exists()) {
			return null;
		}

		Properties properties = new Properties();
		FileInputStream is = null;
		try {
			DeviceInfo deviceInfo = new DeviceInfo();
			is = new FileInputStream(configPath);
			properties.load(is);
			String model = properties.getProperty("model");
			if (model != null && !model.isEmpty()) {
				deviceInfo.setModel(model);
			}
			Log.i(TAG, "getDeviceInfoFromFile====> model=" + model);
			String uart = properties.getProperty("uart");
			if (uart != null && !uart.isEmpty()) {
				deviceInfo.setUart(uart);
			}
			Log.i(TAG, "getDeviceInfoFromFile====> uart=" + uart);
			// The finally block still closes the stream after this return, so a successful read
			// does not leak it.
			return deviceInfo;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return null;
	}

	private static boolean isAndroid90() {
		if (Build.VERSION.SDK_INT == 28) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * The setters let a caller change a built configuration without affecting the shared static
	 * fields that later builders read.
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
}
