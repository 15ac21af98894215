/*
 * Exposes an A4 UHF reader as one shared instance. Antenna, release and notification calls pass
 * straight to RFIDWithUHFAxBase. Every GPIO output, input and Wiegand call goes to an IURA4Gpio
 * helper that is created on first use. The helper's type depends on the platform name reported by
 * DeviceConfiguration_qcom, so that name must be available before the first GPIO call.
 */
package com.rscja.team.qcom.deviceapi;

import android.util.Log;

import com.rscja.deviceapi.entity.AntennaState;
import com.rscja.deviceapi.entity.GPIStateEntity;
import com.rscja.deviceapi.exception.ConfigurationException;
import com.rscja.deviceapi.interfaces.IRFIDWithUHFA4;
import com.rscja.deviceapi.interfaces.IUHFOfAndroidUart;
import com.rscja.team.qcom.DeviceConfiguration_qcom;
import com.rscja.team.qcom.urax.IURA4Gpio;
import com.rscja.team.qcom.urax.QcomUra4Gpio;
import com.rscja.team.qcom.urax.URA4GpioDevice;

import java.util.List;

public class RFIDWithUHFA4Qcom extends RFIDWithUHFAxBase implements IRFIDWithUHFA4, IUHFOfAndroidUart{
	private static String TAG= "DeviceAPI_RFIDWithUHFA8";
	private static RFIDWithUHFA4Qcom instance;
	
	private IURA4Gpio gpio = null;

	protected RFIDWithUHFA4Qcom() throws ConfigurationException {
		Log.d(TAG, "RFIDWithUHF4_qcom()");
	}

	/**
	 * The whole method is synchronized on the class, so concurrent first callers still end up with
	 * one instance. If the constructor throws ConfigurationException, instance stays null and the
	 * next call tries again.
	 */
	public static synchronized RFIDWithUHFA4Qcom getInstance8() throws ConfigurationException {
		if(instance == null){
			synchronized (RFIDWithUHFA4Qcom.class) {
				if(instance == null){
					instance = new RFIDWithUHFA4Qcom();
				}
			}
		}
		return instance;
	}

	/**
	 * Picks the GPIO backend once and caches it in gpio for the object's lifetime. A platform
	 * string equal to "rockchip" gets URA4GpioDevice; any other value gets QcomUra4Gpio.
	 */
	protected IURA4Gpio getIUrt4Gpio(){
		if(gpio == null){
			if(DeviceConfiguration_qcom.getPlatform().equals("rockchip")){
				gpio = new URA4GpioDevice();
			}else{
				gpio = new QcomUra4Gpio();
			}
		}
		return gpio;
	}

	@Override
	public synchronized boolean free() {
		return super.free();
	}

	@Override
	public synchronized List<AntennaState> getANT() {
		return super.getANT();
	}

	@Override
	public synchronized boolean setANT(List<AntennaState> antennaStates) {
		return super.setANT(antennaStates);
	}

	/**
	 * The output, input and Wiegand methods below return the helper's result unchanged and are not
	 * synchronized.
	 */
	@Override
	public boolean output2Off() {
		return getIUrt4Gpio().output2Off();
	}

	@Override
	public boolean output2On() {
		return getIUrt4Gpio().output2On();
	}

	@Override
	public boolean output1Off() {
		return getIUrt4Gpio().output1Off();
	}

	@Override
	public boolean output1On() {
		return getIUrt4Gpio().output1On();
	}

	@Override
	public List<GPIStateEntity> inputStatus() {
		return getIUrt4Gpio().inputStatus();
	}

	@Override
	public boolean output3On() {
		return getIUrt4Gpio().output3On();
	}

	@Override
	public boolean output3Off() {
		return getIUrt4Gpio().output3Off();
	}

	@Override
	public boolean output4On() {
		return getIUrt4Gpio().output4On();
	}

	@Override
	public boolean output4Off() {
		return getIUrt4Gpio().output4Off();
	}

	@Override
	public boolean outputWgData0On() {
		return getIUrt4Gpio().outputWgData0On();
	}

	@Override
	public boolean outputWgData0Off() {
		return getIUrt4Gpio().outputWgData0Off();
	}

	@Override
	public boolean outputWgData1On() {
		return getIUrt4Gpio().outputWgData1On();
	}

	@Override
	public boolean outputWgData1Off() {
		return getIUrt4Gpio().outputWgData1Off();
	}

	@Override
	public void successNotify() {
		super.successNotify();
	}

	@Override
	public void led() {
		super.led();
	}

	@Override
	public void buzzer() {
		super.buzzer();
	}
}
