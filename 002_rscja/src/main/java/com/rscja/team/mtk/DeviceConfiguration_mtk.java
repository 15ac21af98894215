/*
 * Works out which serial device path and baud rate the SDK uses for each peripheral on the running
 * handset. A static initializer runs once at class load. It reads a model string from a
 * PDAConfig.txt properties file on external storage, or else from the "ro.cw.model" system
 * property, and splits it as platform.chip.model. For known chip and model pairs it rewrites the
 * shared static model, platform and port fields. The static builder methods then read those fields
 * and pair the model name with a port and a fixed baud rate in a new instance; unknown strings
 * leave the defaults in place.
 */
package com.rscja.team.mtk;

import android.os.Build;
import android.os.Environment;
import android.os.SystemProperties;
import android.text.TextUtils;
import android.util.Log;

import com.rscja.deviceapi.exception.ConfigurationException;
import com.rscja.team.mtk.barcode.ScannerHardwareInfo;
import com.rscja.utility.StringUtility;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.Properties;

/**
 * SDK设备配置信息
 */
public class DeviceConfiguration_mtk {
	private static final String TAG = StringUtility.b_3+"ConfigMT";
	/**
	 * Per-instance result of a builder; the setters let a caller override the port or speed after
	 * building.
	 */
	private String deviceName;
	private String uart;
	private int baudrate;

	public static boolean isLoadLibrary = true;// 用于检测是否加载库成功

	public static class Platform {
		/**
		 * UNKNOWN is never assigned, so it stays null. CURRENT stays null unless the static
		 * initializer sees an "mtk" prefix, which makes the reference comparison in getPlatform a
		 * null test.
		 */
		private static String UNKNOWN;// 未知平台
		private static String CURRENT;// 当前平台

		public final static String MTK = "mtk";// mtk平台
		public final static String QUACOMM = "qualcomm";// 高通平台
	}

	/**
	 * This and the other static fields are declared above the static block, so their initializers
	 * run first and the block's assignments are what remain. Without a usable model string, model
	 * stays the upper-cased Build.DISPLAY.
	 */
	private static String model = Build.DISPLAY.toUpperCase();

	public static String getModel() {
		return model.toUpperCase();
	}

	// mtk平台的uart口名称
	private static final String uart_mtk = "/dev/ttyMT3";
	private static final String uart_mtk_6735 = "/dev/ttyMT2";
	// mtk平台的指纹uart口名称
	private static final String uart_Fingerprint_mtk = "/dev/ttyMT0";
	// mtk平台ttyMT0口
	private static final String uart_mtk_ttyMT0 = "/dev/ttyMT0";

	private static final String uart_mtk_2 = "/dev/ttyMT1";
	private static final String uart_mtk_6762 = "/dev/ttyS0";

	/**
	 * Only a C6000 on a 6735/6737 chip raises this to 115200; every other model keeps 9600 for the
	 * 2D scanner.
	 */
	private static int Barcode2D_baudrate = 9600;
	private static String uartPath_2D = uart_mtk;
	/**
	 * Null or empty makes builder1DConfiguration fall back to uartPath.
	 */
	private static String uartPath_1D = null;// 一维uart口，可能和二维不一样

	/**
	 * General port, used by the printer, LF, infrared and default builders, and the fallback for
	 * the 1D, UHF and RFID builders.
	 */
	private static String uartPath = uart_mtk;
	// UHF串口，为空时使用uartPath
	private static String uartPath_UHF = "";
	// RFID串口，为空时使用uartPath
	private static String uartPath_RFID = "";
	// A8拓展串口
	private static String uartPath_A8ExpandUart = "";
	// 指纹口
	private static String uartPath_Fingerprint = uart_Fingerprint_mtk;

	// mtk平台6735 各机型名称
	public static String C6000_6735 = "C6000_6735";
	public static String H100_6735 = "H100_6735";

	public static String C70_6735 = "C70_6735";
	public static String C72_6735 = "C72_6735";
	public static String C76_6735 = "C76_6735";

	// 以下为6763机型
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

	// 6762机型
	public static final String C6000_6762 = "C6000_6762";
	/**
	 * Its value is just "C90", and that is the model name a C90 on a 6762/6761 chip receives.
	 */
	public static final String C90_6762_10 = "C90";

	// 8909机型
	public static String C6000_8909="C6000_8909";
	public static String C4050_8909="C4050_8909";

	// 6582机型
	public static String C4000_6582 = "C4000_6582";
	public static String C4050_6582 = "C4050_6582";


	// 6577机型
	public static String C4000_6577 = "C4000_6577";


	public static String CW95_6762="CW95_6762";

	
	static {
		// Starts empty so that both a missing file entry and a failed property read lead to the
		// same fallback test below.
		String cwModelString = "";

		// An entry in the config file takes priority over the system property.
		DeviceInfo info = getDeviceInfoFromFile();
		if (info != null && info.getModel() != null && info.getModel().length() > 0) {
			cwModelString = info.getModel();
		}

		if (TextUtils.isEmpty(cwModelString)) {
			if (Build.VERSION.SDK_INT > 28) {
				// The default of null means an unset property leaves cwModelString null, which the
				// three-part test below rejects.
				cwModelString = SystemProperties.get("ro.cw.model", null);
			} else {
				// Android 9.0 及以下通过反射读取系统属性
					try {
						// Any reflection failure is swallowed and leaves cwModelString empty, so
						// the defaults remain.
						Class<?> c = Class.forName("android.os.SystemProperties");
						Method method = c.getDeclaredMethod("get", new Class[] { String.class });
						cwModelString = (String) method.invoke(null, "ro.cw.model");
						Log.d(TAG, "cw.model:" + cwModelString);
					} catch (Exception e) {
					}
			}
		}


		Log.d(TAG, "最终cw.model:" + cwModelString);

        // At least three dot-separated parts are needed. For example, "mtk.6765.C72" gives infos
        // {"mtk","6765","C72"}, so model becomes "C72", then "C72_6765". The main and fingerprint
        // ports become /dev/ttyS1 and both barcode ports /dev/ttyS0.
        if (cwModelString != null && cwModelString.split("\\.").length >= 3) {
			String[] infos = cwModelString.split("\\.");
			// model is replaced by the third part even when the platform or chip is not matched
			// below, in which case no port changes.
			model = infos[2].toUpperCase();
			Log.d(TAG, "info:" + infos[0] + ",," + infos[1] + ",," + infos[2]);
			// Only an "mtk" prefix sets Platform.CURRENT; any other prefix leaves it null for
			// getPlatform to resolve.
			if (infos[0].equals("mtk")) {
				Platform.CURRENT = "mtk";
				if (infos[1].equals("6735") || infos[1].contains("6737")) {
					// Every model test is a substring match and the first hit wins, so a name that
					// holds two of these tokens takes the earlier branch. A name that matches none
					// keeps only the upper-cased third part.
					if (model.contains("C6000")) {
						uartPath = uart_mtk_6735;
						uartPath_Fingerprint = uart_Fingerprint_mtk;
						model = "C6000_6735";
						uartPath_2D = uart_mtk_6735;

						Barcode2D_baudrate = 115200;
					} else if (model.contains("C70")) {
						uartPath = uart_mtk;
						uartPath_Fingerprint = uart_mtk;
						model = "C70_6735";
					} else if (model.contains("H100")) {
						model = "H100_6735";
					} else if (model.contains("C72")) {
						// The only branch that gives RFID its own port; every other model sends
						// RFID through uartPath.
						uartPath_RFID = uart_mtk_ttyMT0;
						uartPath = uart_mtk;
						uartPath_Fingerprint = uart_mtk;
						model = "C72_6735";
					} else if (model.contains("C75")) {
						uartPath = uart_mtk;
						model = "C75_6735";
					} else if (model.contains("C76")) {
						uartPath = uart_mtk;
						uartPath_Fingerprint = uart_mtk;
						model = "C76_6735";
					}
				} else if (infos[1].equals("6582")) {
					if (model.contains("C4000")) {
						model = "C4000_6582";
						uartPath = uart_mtk;
						uartPath_Fingerprint = uart_Fingerprint_mtk;
					} else if (model.contains("C4050")) {
						model = "C4050_6582";
						uartPath = uart_mtk;
						uartPath_Fingerprint = uart_Fingerprint_mtk;
					}
				} else if (infos[1].equals("6577")) {
					model = "C4000_6577";
					uartPath = uart_mtk;
					uartPath_Fingerprint = uart_Fingerprint_mtk;
				} else if (infos[1].contains("6763")) {
					// On 6763 the main and fingerprint ports move to /dev/ttyMT1, while both
					// barcode ports reuse the /dev/ttyMT0 constant.
					if (model.contains("C70")) {
						model = C70_6763;
						uartPath = uart_mtk_2;
						uartPath_Fingerprint = uart_mtk_2;
						uartPath_2D = uart_Fingerprint_mtk;
						uartPath_1D = uart_Fingerprint_mtk;
					} else if (model.contains("C71")) {
						model = C71_6763;
						uartPath = uart_mtk_2;
						uartPath_Fingerprint = uart_mtk_2;
						uartPath_2D = uart_Fingerprint_mtk;
						uartPath_1D = uart_Fingerprint_mtk;
					} else if (model.contains("C72")) {
						model = C72_6763;
						uartPath = uart_mtk_2;
						uartPath_Fingerprint = uart_mtk_2;
						uartPath_2D = uart_Fingerprint_mtk;
						uartPath_1D = uart_Fingerprint_mtk;
					}
				} else if (infos[1].contains("6762") || infos[1].contains("6761")) {
					if (model.contains("C6000")) {
						model = C6000_6762;
						uartPath = uart_mtk_6762;
						uartPath_Fingerprint = "/dev/ttyS1";
						uartPath_2D = uart_mtk_6762;
						uartPath_1D = "/dev/ttyS1";
					} else if (model.contains("C90")) {
						model = C90_6762_10;
						uartPath = uart_mtk_6762;
						uartPath_Fingerprint = "/dev/ttyS1";
						uartPath_2D = uart_mtk_6762;
						uartPath_1D = uart_mtk_6762;
					} else if (model.contains("CW95")) {
						model = "CW95_6762";
						uartPath = uart_mtk_6762;
						uartPath_Fingerprint = "/dev/ttyS1";
						uartPath_2D = uart_mtk_6762;
						uartPath_1D = uart_mtk_6762;
					} else if (model.contains("CW102")) {
						model = "CW102_6761";
						uartPath = uart_mtk_6762;
					} else if (model.contains("CW107")) {
						model = "CW107_6762";
						uartPath = uart_mtk_6762;
					}
				}else if (infos[1].contains("6765")){
					if (model.contains("C75")) {
						model = "C75_6765";
						uartPath = "/dev/ttyS1";
						uartPath_Fingerprint ="/dev/ttyS1";
						uartPath_2D = "/dev/ttyS0";
						uartPath_1D = "/dev/ttyS0";
					} else if (model.contains("C72")) {
						model = "C72_6765";
						uartPath = "/dev/ttyS1";
						uartPath_Fingerprint ="/dev/ttyS1";
						uartPath_2D = "/dev/ttyS0";
						uartPath_1D = "/dev/ttyS0";
					} else if (model.contains("C71")) {
						model = "C71_6765";
						uartPath = "/dev/ttyS1";
						uartPath_Fingerprint ="/dev/ttyS1";
						uartPath_2D = "/dev/ttyS0";
						uartPath_1D = "/dev/ttyS0";
					} else if (model.contains("C76")) {
						model = "C76_6765";
						uartPath = "/dev/ttyS1";
						uartPath_Fingerprint ="/dev/ttyS1";
						uartPath_2D = "/dev/ttyS0";
						uartPath_1D = "/dev/ttyS0";
					} else if (model.contains("C70")) {
						model = "C70_6765";
						uartPath = "/dev/ttyS1";
						uartPath_Fingerprint ="/dev/ttyS1";
						uartPath_2D = "/dev/ttyS0";
						uartPath_1D = "/dev/ttyS0";
					} else if (model.contains("C5")) {
						model = "C5_6765";
						uartPath = "/dev/ttyS1";
						uartPath_Fingerprint ="/dev/ttyS1";
						uartPath_2D = "/dev/ttyS0";
						uartPath_1D = "/dev/ttyS0";
					} else if (model.contains("CW103")) {
						model = "CW103_6765";
						uartPath = "/dev/ttyS1";
						uartPath_Fingerprint ="/dev/ttyS0";
						uartPath_2D = "/dev/ttyS0";
						uartPath_1D = "/dev/ttyS0";
					}

				}else if (infos[1].contains("8781")){
					// The 8781 and 8791 chips only rename the model; every port keeps its default.
					if(model.contains("CW108")){
						model = "CW108_8781";
					}
				}else if (infos[1].contains("8791")){
					if(model.contains("CW108")){
						model = "CW108_8791";
					}
				}
			}
		}

		Log.i(TAG, String.format("model=%s,uartPath=%s,uartPath_Fingerprint=%s,uartPath_RFID=%s", model, uartPath, uartPath_Fingerprint, uartPath_RFID));
	}

	/**
	 * 获取1D的有关配置
	 * 
	 * @return
	 * @throws ConfigurationException
	 */

	public static DeviceConfiguration_mtk builder1DConfiguration() throws ConfigurationException {
		// The 1D scanner always runs at 9600 baud, on its own port when one was set and otherwise
		// on uartPath.
		if (uartPath_1D != null && uartPath_1D.length() > 0)
			return new DeviceConfiguration_mtk(getModel(), uartPath_1D, 9600);

		DeviceConfiguration_mtk result = new DeviceConfiguration_mtk(getModel(), uartPath, 9600);
		return result;
	}

	/**
	 * 获取2D的有关配置
	 * 
	 * @return
	 * @throws ConfigurationException
	 */

	public static DeviceConfiguration_mtk builder2DConfiguration() throws ConfigurationException {
		DeviceConfiguration_mtk result = null;

		// The port and speed both depend on the model branch taken at class load, for example
		// /dev/ttyMT2 at 115200 for C6000_6735.
		result = new DeviceConfiguration_mtk(getModel(), uartPath_2D, Barcode2D_baudrate);

		return result;
	}

	/**
	 * 获取RFID有关配置
	 * 
	 * @return
	 * @throws ConfigurationException
	 */

	public static DeviceConfiguration_mtk builderRFIDConfiguration() throws ConfigurationException {

		// uartPath_RFID starts as an empty string and is never set to null, so isEmpty is enough
		// to choose the fallback.
		if (uartPath_RFID.isEmpty())
			return new DeviceConfiguration_mtk(getModel(), uartPath, 115200);
		return new DeviceConfiguration_mtk(getModel(), uartPath_RFID, 115200);

	}

	/**
	 * @return
	 * @throws ConfigurationException
	 */
	public static DeviceConfiguration_mtk builderA8ExtendedUartConfiguration() throws ConfigurationException {
		return new DeviceConfiguration_mtk(getModel(), uartPath_A8ExpandUart, 115200);
	}

	public static DeviceConfiguration_mtk builderUHFConfiguration() throws ConfigurationException {
		// Same fallback rule as RFID: an empty UHF path means the general uartPath at 115200.
		if (uartPath_UHF.equals(""))
			return new DeviceConfiguration_mtk(getModel(), uartPath, 115200);
		return new DeviceConfiguration_mtk(getModel(), uartPath_UHF, 115200);
	}

	public static DeviceConfiguration_mtk builderPrinterConfiguration() throws ConfigurationException {
		DeviceConfiguration_mtk result = new DeviceConfiguration_mtk(getModel(), uartPath, 9600);
		return result;
	}

	public static DeviceConfiguration_mtk builderFingerprintConfiguration() throws ConfigurationException {
		// The fingerprint reader always runs at 57600 baud on the port chosen at class load.
		DeviceConfiguration_mtk result = new DeviceConfiguration_mtk(getModel(), uartPath_Fingerprint, 57600);
		return result;
	}

	/**
	 * @return LF 有关配置
	 * @throws ConfigurationException
	 */
	public static DeviceConfiguration_mtk builderLFConfiguration() throws ConfigurationException {
		Log.i(TAG, "builderLFConfiguration() DeviceName:" + getModel() + " Uart=" + uartPath + " Baudrate=" + "115200");
		DeviceConfiguration_mtk result = new DeviceConfiguration_mtk(getModel(), uartPath, 115200);
		return result;
	}

	public static DeviceConfiguration_mtk builderBDConfiguration() throws ConfigurationException {
		DeviceConfiguration_mtk result = null;
		// Only the exact model name "CJ6008909" uses the general port. Every other model goes to
		// /dev/ttyMT1 whatever its chip.
		if (model.equals("CJ6008909")) {
			result = new DeviceConfiguration_mtk(getModel(), uartPath, 9600);
		} else {
			result = new DeviceConfiguration_mtk(getModel(), uart_mtk_2, 9600);
		}
		return result;
	}

	public static DeviceConfiguration_mtk builderInfraredConfiguration() throws ConfigurationException {
		// Infrared uses the general port at 1200 baud, the lowest speed any builder sets.
		DeviceConfiguration_mtk result = new DeviceConfiguration_mtk(getModel(), uartPath, 1200);
		return result;
	}

	public static DeviceConfiguration_mtk builderDefaultConfiguration() throws ConfigurationException {
		DeviceConfiguration_mtk result = new DeviceConfiguration_mtk(getModel(), uartPath, 115200);
		return result;
	}

	/**
	 * Private, so instances come only from the static builders. None of these builders in this
	 * class throws the ConfigurationException they declare.
	 */
	private DeviceConfiguration_mtk(String deviceName, String uart, int baudrate) {
		this.deviceName = deviceName;
		this.uart = uart;
		this.baudrate = baudrate;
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

	/**
	 * When no "mtk" model string was seen, the scanner's hardware platform name decides: "mtk"
	 * gives MTK and "qcom" gives QUACOMM. If neither matches, CURRENT is returned, which is null.
	 */
	public static String getPlatform() {
		// 未能读取属性时，根据扫描头硬件信息判断平台
		if (Platform.CURRENT == Platform.UNKNOWN) {
			if ((ScannerHardwareInfo.getPlatformName().contains("mtk"))) {
				return Platform.MTK;
			} else if ((ScannerHardwareInfo.getPlatformName().contains("qcom"))) {
				return Platform.QUACOMM;
			}
			return Platform.CURRENT;
		} else {
			Log.i(TAG, "CURRENT_PLATFORM=" + Platform.CURRENT);
			return Platform.CURRENT;
		}
	}


	private static boolean isAndroid90() {
		if (Build.VERSION.SDK_INT == 28) {
			return true;
		}
		return false;
	}

	/**
	 * Reads PDAConfig.txt at the root of external storage as Java properties with the keys "model"
	 * and "uart", for example a line "model=mtk.6765.C72". It returns null when the file is absent
	 * or cannot be read. Otherwise it returns a DeviceInfo that sets only the non-empty keys, so
	 * both fields may be null.
	 */
	public static DeviceInfo getDeviceInfoFromFile() {

		String configPath = Environment.getExternalStorageDirectory() + File.separator + "PDAConfig.txt";
		Log.i(TAG, "getDeviceInfoFromFile configPath=" + configPath);

		File file = new File(configPath);
		if (!file.exists()) {
			return null;
		}

		DeviceInfo deviceInfo = null;
		Properties properties = new Properties();
		FileInputStream fis = null;
		try {
			deviceInfo = new DeviceInfo();
			fis = new FileInputStream(configPath);
			properties.load(fis);

			String model = properties.getProperty("model");
			String modelValue = model;
			if (!(modelValue == null || (modelValue.isEmpty())))
				deviceInfo.setModel(model);
			Log.i(TAG, "getDeviceInfoFromFile====> model=" + modelValue);

			String uart = properties.getProperty("uart");
			String uartValue = uart;
			if (!(uartValue == null || (uartValue.isEmpty())))
				deviceInfo.setUart(uart);
			Log.i(TAG, "getDeviceInfoFromFile====> uart=" + uartValue);

		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return null;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			// The stream is closed in finally, so it is released on both the success and the error
			// return paths.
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
	 * Holds the two optional values read from the config file. The static initializer uses only
	 * the model.
	 */
	public static class DeviceInfo {
		private String model;
		private String uart;

		DeviceInfo() {

		}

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
}
