/*
 * Wraps the PSAM module behind one shared object whose static IPSAM delegate is chosen at
 * construction, first by model name and then by team. Only Upgrade locks on the instance; init,
 * free, executeCmd and isPowerOn forward without it.
 */
package com.rscja.deviceapi;

import com.rscja.CWDeviceInfo;
import com.rscja.deviceapi.exception.ConfigurationException;
import com.rscja.deviceapi.interfaces.IPSAM;
import com.rscja.team.mtk.deviceapi.MtkPSAM;
import com.rscja.team.qcom.deviceapi.QcomPSAM;

public class PSAM implements IPSAM {

	private static PSAM single = null;
	// 声明IPSAM对象
	private static IPSAM ipsam = null;

	/**
	 * A model name containing CW95 takes the Qcom delegate and returns before the team test. On
	 * other models, teams 1 and 2 choose the delegate, and any other team gets
	 * ConfigurationException.
	 */
	private PSAM() throws ConfigurationException {
           //qcom team
			if(CWDeviceInfo.getDeviceInfo().getModel().contains("CW95")){
				ipsam = QcomPSAM.getInstance();
				return;
			}
			if(CWDeviceInfo.getDeviceInfo().getTeam() == CWDeviceInfo.TEAM_QCOM)
				ipsam = QcomPSAM.getInstance();
			else if(CWDeviceInfo.getDeviceInfo().getTeam() == CWDeviceInfo.TEAM_MTK)
				ipsam = MtkPSAM.getInstance();
			else
				throw new ConfigurationException();
	}

	public static synchronized PSAM getInstance(){
		if(single==null){
			synchronized (PSAM.class){
				if(single==null) {
					// A ConfigurationException is printed and swallowed here, so this method
					// returns null on an unsupported device instead of throwing, and the next call
					// tries construction again.
					try {
						single = new PSAM();
					} catch (ConfigurationException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return single;
	}

	@Override
	public boolean init() {
		return ipsam.init();
	}

	@Override
	public boolean free() {
		return ipsam.free();
	}

	@Override
	public String executeCmd(String command, String path) {
		return ipsam.executeCmd(command, path);
	}

	@Override
	public synchronized boolean Upgrade(int block, int len, int count, byte[] data) {
		return ipsam.Upgrade(block, len, count, data);
	}

	@Override
	public boolean isPowerOn() {
		return ipsam.isPowerOn();
	}

}
