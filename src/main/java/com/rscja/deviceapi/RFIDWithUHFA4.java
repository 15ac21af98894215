/*
 * Adds GPIO input and output control, plus LED and buzzer signalling, to the UHF reader behaviour
 * inherited from RfidUhfAxBase. The class is held as a single shared instance. The GPIO helper is
 * created lazily by getIUrt4Gpio, which picks URA4GpioDevice on the "rockchip" platform and
 * Ura4GpioController otherwise. init starts the GPIO state thread only after the base init
 * succeeds, and free stops that thread before the base free runs. Each output and input method
 * goes through getIUrt4Gpio, so its first use creates the helper even before init.
 */
package com.rscja.deviceapi;

import android.content.Context;
import android.util.Log;

import com.rscja.deviceapi.entity.AntennaState;
import com.rscja.deviceapi.entity.GPIStateEntity;
import com.rscja.deviceapi.exception.ConfigurationException;
import com.rscja.deviceapi.interfaces.IGPIStateCallback;
import com.rscja.deviceapi.interfaces.IRFIDWithUHFA4;
import com.rscja.deviceapi.interfaces.IUHFInventoryCallback;
import com.rscja.deviceapi.interfaces.IUHFOfAndroidUart;
import com.rscja.team.qcom.DeviceConfiguration_qcom;
import com.rscja.team.qcom.deviceapi.RfidUhfAxBase;
import com.rscja.team.qcom.urax.IURA4Gpio;
import com.rscja.team.qcom.urax.URA4GpioDevice;
import com.rscja.team.qcom.urax.Ura4GpioController;

import java.util.List;

public class RFIDWithUHFA4 extends RfidUhfAxBase implements IRFIDWithUHFA4,IUHFOfAndroidUart{

	private static String TAG = "DeviceAPI_RFIDWithUHFA8";
	private static RFIDWithUHFA4 single = null;
	/**
	 * Stays null until the first getIUrt4Gpio call; setGPIStateReverse and setGPIStateCallback
	 * depend on this.
	 */
	private IURA4Gpio iura4Gpio = null;

	protected RFIDWithUHFA4() throws ConfigurationException {
		super();
		Log.d(TAG, "RFIDWithUHF4_qcom()");
	}

	public synchronized static RFIDWithUHFA4 getInstance() throws ConfigurationException {
		if (single == null) {
			synchronized (RFIDWithUHFA4.class) {
				if (single == null) {
					single = new RFIDWithUHFA4();
				}
			}
		}
		return single;
	}

	/**
	 * Synchronized so concurrent first calls create only one helper; the platform is checked only
	 * on that first call.
	 */
	protected synchronized IURA4Gpio getIUrt4Gpio() {
		if(iura4Gpio == null) {
			if(DeviceConfiguration_qcom.getPlatform().equals("rockchip")){
				iura4Gpio = new URA4GpioDevice();
			} else {
				iura4Gpio = new Ura4GpioController();
			}
		}
		return iura4Gpio;
	}
	/**
	 * Has no effect until the helper exists, for example after init, so call it after init.
	 */
	public void setGPIStateReverse(boolean reverse) {
		if(null != iura4Gpio){
			iura4Gpio.setGPIStateReverse(reverse);
		}
	}
	public void setGPIStateCallback(IGPIStateCallback callback) {
		if(null != iura4Gpio){
			iura4Gpio.setGPIStateCallback(callback);
		}
	}


	/**
	 * The state thread is started only when the base init returns true; a failed init leaves the
	 * thread off.
	 */
	public synchronized boolean init(Context context){
		boolean result = super.init(context);
		if(result){
			this.getIUrt4Gpio().startGPIOStateThread();
		}
		return result;
	}


	/**
	 * The thread is stopped before the reader is released. Because this goes through getIUrt4Gpio,
	 * it creates the helper even if init never ran.
	 */
	public synchronized boolean free(){
		this.getIUrt4Gpio().stopGPIOStateThread();
		return super.free();
	}

	@Override
	public synchronized boolean startInventoryTag() {
		return super.startInventoryTag();
	}

	@Override
	public synchronized boolean stopInventory() {
		return super.stopInventory();
	}

	@Override
	public void setInventoryCallback(IUHFInventoryCallback callback) {
		super.setInventoryCallback(callback);
	}

	@Override
	public synchronized List<AntennaState> getANT() {
		return super.getANT();
	}

	@Override
	public synchronized boolean setANT(List<AntennaState> ant) {
		return super.setANT(ant);
	}

	/**
	 * Not synchronized on the instance; only the helper lookup itself takes the lock.
	 */
	@Override
	public boolean output2Off() {
		return this.getIUrt4Gpio().output2Off();
	}

	@Override
	public boolean output2On() {
		return this.getIUrt4Gpio().output2On();
	}

	@Override
	public boolean output1Off() {
		return this.getIUrt4Gpio().output1Off();
	}

	@Override
	public boolean output1On() {
		return this.getIUrt4Gpio().output1On();
	}

	@Override
	public List<GPIStateEntity> inputStatus() {
		return this.getIUrt4Gpio().inputStatus();
	}

	@Override
	public boolean output3On() {
		return this.getIUrt4Gpio().output3On();
	}

	@Override
	public boolean output3Off() {
		return this.getIUrt4Gpio().output3Off();
	}

	@Override
	public boolean output4On() {
		return this.getIUrt4Gpio().output4On();
	}

	@Override
	public boolean output4Off() {
		return this.getIUrt4Gpio().output4Off();
	}

	@Override
	public boolean outputWgData0On() {
		return this.getIUrt4Gpio().outputWgData0On();
	}

	@Override
	public boolean outputWgData0Off() {
		return this.getIUrt4Gpio().outputWgData0Off();
	}

	@Override
	public boolean outputWgData1On() {
		return this.getIUrt4Gpio().outputWgData1On();
	}

	@Override
	public boolean outputWgData1Off() {
		return this.getIUrt4Gpio().outputWgData1Off();
	}

	/**
	 * Signals success by running led() first and then buzzer().
	 */
	@Override
	public void successNotify() {
		this.led();
		this.buzzer();
	}
	public void led() {
		super.led();
	}

	public void buzzer() {
		super.buzzer();
	}

	@Override
	public void antLedSwitch(int position, boolean open) {
		super.antLedSwitch(position, open);
	}

	/**
	 * true opens the scan LED and false closes it.
	 */
	public void rfidLedSwitch(boolean open) {
		if(open) {
			super.openScanLed();
		}else {
			super.closeScanLed();
		}
	}

	/**
	 * true opens the work LED and false closes it.
	 */
	public void androidLedSwitch(boolean open) {
		if(open) {
			super.openWorkLed();
		}else {
			super.closeWorkLed();
		}
	}
}
