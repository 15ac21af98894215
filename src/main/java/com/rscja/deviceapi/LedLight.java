/*
 * Shares one LED controller that forwards open, close and isPowerOn to a static ILedLight taken
 * from the Qcom or MTK device class for the current team; open and close lock on the instance.
 */
package com.rscja.deviceapi;

import com.rscja.CWDeviceInfo;
import com.rscja.deviceapi.interfaces.ILedLight;
import com.rscja.team.mtk.deviceapi.LedLightDevice;
import com.rscja.team.qcom.deviceapi.QcomLedLightDevice;

public class LedLight implements ILedLight {


	private static LedLight single=null;

	private static ILedLight iLedLight = null;
	/**
	 * Public, so direct construction also reassigns the shared static delegate; on a team that is
	 * neither, nothing is assigned and no exception is thrown.
	 */
	public LedLight() {
			//qcom team
			if(CWDeviceInfo.getDeviceInfo().getTeam() == CWDeviceInfo.TEAM_QCOM)
				iLedLight = QcomLedLightDevice.getInstance();
			//mtk team
			else if(CWDeviceInfo.getDeviceInfo().getTeam() == CWDeviceInfo.TEAM_MTK)
				iLedLight = LedLightDevice.getInstance();
	}

	public static synchronized LedLight getInstance(){
		if(single==null){
			synchronized (LedLight.class){
				if(single==null){
					single = new LedLight();
				}
			}
		}
		return single;
	}

	@Override
	public synchronized boolean open() {
		return iLedLight.open();
	}

	@Override
	public synchronized boolean close() {
		return iLedLight.close();
	}

	@Override
	public boolean isPowerOn() {
		return iLedLight.isPowerOn();
	}
	

}
