/*
 * Gives a single shared entry point for switching the scanner's auxiliary light on and off. On
 * MTK-team devices the calls go to LedLightController; on any other team both calls do nothing.
 */
package com.rscja.deviceapi;

import android.content.Context;

import com.rscja.CWDeviceInfo;
import com.rscja.deviceapi.interfaces.IScanerLedLight;
import com.rscja.team.mtk.deviceapi.LedLightController;

public class ScanerLedLight implements IScanerLedLight {
	private static ScanerLedLight single = null;

	/**
	 * Static and set only by the constructor, so it stays null on non-MTK devices, and that null
	 * makes open and close no-ops.
	 */
	private static IScanerLedLight iScanerLedLight = null;

	public ScanerLedLight() {
		int team = CWDeviceInfo.getDeviceInfo().getTeam();
		// only TEAM_MTK has an auxiliary light implementation
		if (team == CWDeviceInfo.TEAM_MTK) {
			iScanerLedLight = LedLightController.getInstance();
		}
	}

	public static synchronized ScanerLedLight getInstance() {
		if (single == null) {
			synchronized (ScanerLedLight.class) {
				if (single == null) {
					single = new ScanerLedLight();
				}
			}
		}
		return single;
	}

	@Override
	public void openAuxiliaryLight(Context context) {
		if (iScanerLedLight != null) {
			iScanerLedLight.openAuxiliaryLight(context);
		}
	}
	@Override
	public void closeAuxiliaryLight(Context context) {
		if (iScanerLedLight != null) {
			iScanerLedLight.closeAuxiliaryLight(context);
		}
	}
}
