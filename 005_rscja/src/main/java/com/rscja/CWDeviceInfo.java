/*
 * Works out once per process which chipset family the device belongs to, and keeps the answer in a
 * single instance created on first use. The constructor reads the system property ro.cw.model
 * through reflection on android.os.SystemProperties. It splits the value into platform, CPU type
 * and model, and sorts the model into TEAM_QCOM or TEAM_MTK by substring tests. It then asks the
 * matching DeviceConfiguration class for a combined model-and-CPU string. The getters only return
 * fields filled in by that constructor, so they reflect the property as it stood at the first
 * getDeviceInfo call.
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
	public static final String CW108_8781 = "CW108_8781";
	public static final String CW108_8791 = "CW108_8791";

	/**
	 * Qualcomam平台
	 */
	public static final int TEAM_QCOM=2;
	/**
	 * MTK平台
	 */
	public static final int TEAM_MTK=1;

	public static final String PLATFORM_QCOM = "qualcomm";
	public static final String PLATFORM_MTK = "mtk";

	private static CWDeviceInfo deviceInfo;
	private String TAG = "DeviceAPI_Info";

	private String model;
	private String cpuType;
	private String platform;
	/**
	 * Stays 0, matching neither team constant, when a non-empty property names a model that
	 * neither list recognises.
	 */
	private int team;
	private String modelAndCpu;

	private CWDeviceInfo() {
		String cwModel = "";
		// Any reflection failure is swallowed and leaves cwModel empty, so the device is treated
		// as Qualcomm below; a null result from the lookup is also caught by TextUtils.isEmpty.
		try {
			Class<?> c = Class.forName("android.os.SystemProperties");
			Method get = c.getDeclaredMethod("get", String.class);
			cwModel = (String) (get.invoke(null, "ro.cw.model"));
			Log.d(TAG, "cw.model:" + cwModel);
		} catch (Exception e) {
		}
		if (TextUtils.isEmpty(cwModel)) {
			team = TEAM_QCOM;
		} else {
			// The value is expected to hold at least three dot-separated parts in the order
			// platform, CPU, model; for example qualcomm.sm6115.c66p gives platform qualcomm,
			// cpuType sm6115 and model C66P, which contains C66 and so counts as Qualcomm.
			String[] s = cwModel.split("\\.");
			model = s[2].toUpperCase();
			cpuType = s[1].toLowerCase();
			platform = s[0].toLowerCase();
			// Qualcomm is tested first, so a model that matches substrings from both lists is
			// classed as Qualcomm.
			if (isQcom(platform, cpuType, model)) {
				team = TEAM_QCOM;
			} else if (isMTK(platform, cpuType, model)) {
				team = TEAM_MTK;
			} else {
				Log.d(TAG, "设备信息未知...");
			}
		}
		// Any team other than TEAM_QCOM, including the unrecognised case 0, takes its
		// model-and-CPU string from the MTK configuration.
		if (team == TEAM_QCOM) {
			modelAndCpu = DeviceConfiguration_qcom.getModel();
		} else {
			modelAndCpu = DeviceConfiguration_mtk.getModel();
		}
	}

	/**
	 * Creates the instance on the first call and returns the same one afterwards, so the property
	 * is read only once.
	 */
	public static CWDeviceInfo getDeviceInfo() {
		if (null == deviceInfo) {
			deviceInfo = new CWDeviceInfo();
		}
		return deviceInfo;
	}

	private boolean isQcom(String platform, String cpuType, String model) {
		boolean b = false;
		if (model != null) {
			// Every test is a substring test except C60, which uses matches and so applies only
			// when the whole model is exactly C60; the platform and cpuType arguments are not
			// consulted.
			b = model.contains("P80") || model.contains("C66") || model.contains("C61") || model.matches("C60")
					|| model.contains("H100Q") || model.contains("A8") || model.contains("A4") || model.contains("C4050")
					|| model.contains("MC50")|| model.contains("MC51");
		}
		return b;
	}

	private boolean isMTK(String platform, String cpuType, String model) {
		boolean b = false;
		if (model != null) {
			// Uses the same substring scheme for MTK models; the short key C5 matches any model
			// that contains it.
			b = model.contains("C70") || model.contains("C71") || model.contains("C72") || model.contains("C75")
					|| model.contains("C76") || model.contains("C6000")|| model.contains("C90")
					|| model.contains("HCE600") || model.contains("C5")
					|| model.contains("CW103") || model.contains("CW95")|| model.contains("CW102")
					|| model.contains("CW107")|| model.contains("CW108");
		}
		return b;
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
