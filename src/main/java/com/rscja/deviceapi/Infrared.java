/*
 * Exposes the infrared hardware as one shared object that forwards every call to a static
 * IInfrared delegate. getInstance builds the object once, and the private constructor takes the
 * delegate from InfraredDevice only when the team is TEAM_MTK, throwing otherwise, so no instance
 * exists on other teams. The open, baud rate, close, send and LED calls lock on the instance so
 * they run one at a time, while receive, the wattmeter reads and isPowerOn skip that lock.
 */
package com.rscja.deviceapi;

import com.rscja.CWDeviceInfo;
import com.rscja.deviceapi.exception.ConfigurationException;
import com.rscja.deviceapi.interfaces.IInfrared;
import com.rscja.team.mtk.deviceapi.InfraredDevice;

/**
 * Process-wide infrared facade. Only team 1 assigns the delegate; on any other team getInstance
 * throws ConfigurationException.
 */
public class Infrared implements IInfrared {


	/**
	 * Stays null after a failed construction, so each later getInstance call runs the constructor
	 * again and throws again on an unsupported team.
	 */
	private static Infrared single = null;
	// 声明IInfrared对象
	private static IInfrared iInfrared = null;

	/**
	 * 返回红外实例对象
	 * 
	 * @throws ConfigurationException
	 */
	private Infrared() throws ConfigurationException {
		// mtk team
		if (CWDeviceInfo.getDeviceInfo().getTeam() == CWDeviceInfo.TEAM_MTK)
			iInfrared = InfraredDevice.getInstance();
		else
			throw new ConfigurationException();
	}

	public static synchronized Infrared getInstance() throws ConfigurationException {
		if (single == null) {
			// The static synchronized method already holds the Infrared.class lock, so this block
			// takes the same lock again and adds no further exclusion.
			synchronized (Infrared.class) {
				if (single == null) {
					single = new Infrared();
				}
			}
		}
		return single;
	}

	@Override
	public synchronized boolean open() {
		return iInfrared.open();
	}

	@Override
	public synchronized boolean open(int mode) {
		return iInfrared.open(mode);
	}

	@Override
	public synchronized boolean open(int port, int baudrate) {
		return iInfrared.open(port, baudrate);
	}

	@Override
	public synchronized boolean open(int port, int baudrate, int dataBits, int parity) {
		return iInfrared.open(port, baudrate, dataBits, parity);
	}

	@Override
	public synchronized boolean switchBaudrate(int mode, int port, int baudrate, int timeout) {
		return iInfrared.switchBaudrate(mode, port, baudrate, timeout);
	}

	@Override
	public synchronized boolean close() {
		return iInfrared.close();

	}

	@Override
	public synchronized boolean send(byte[] cmd) {
		return iInfrared.send(cmd);
	}

	/**
	 * Not synchronized, so a receive can run while another thread is inside send or open on the
	 * same instance.
	 */
	@Override
	public byte[] receive() {
		return iInfrared.receive();
	}

	@Override
	public String getIDAndPowerWithWattmeter() {
		return iInfrared.getIDAndPowerWithWattmeter();
	}

	@Override
	public String getIDAndPowerWithWattmeter(int delayTime) {
		return iInfrared.getIDAndPowerWithWattmeter(delayTime);
	}
	

	@Override
	public synchronized void openLED() {
		iInfrared.openLED();
	}

	@Override
	public synchronized void closeLED() {
		iInfrared.closeLED();
	}

	@Override
	public boolean isPowerOn() {
		return iInfrared.isPowerOn();
	}

}
