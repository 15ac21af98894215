/*
 * Adds antenna, indicator-LED, buzzer and Wiegand handling on top of a UHF UART reader. Antenna
 * enable and connect states come from the device API as a two-byte mask: the second byte holds
 * ANT1–ANT8 and the first holds ANT9–ANT16. These masks drive both reads and writes and also the
 * per-antenna LEDs, which are reached through one lazily chosen IURAxDevice. Feedback runs on
 * background workers: an LED blink thread and a buzzer thread poll pending flags and shared timing
 * fields, while on two RK3568 models tags read from the buffer are queued to an antenna-blink
 * thread that posts off/on messages to a handler thread. init lights the LEDs from the current
 * antenna state, and free stops the workers and switches the indicators off before the superclass
 * free runs.
 */
package com.rscja.team.qcom.deviceapi;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;

import com.rscja.deviceapi.entity.AntennaConnectState;
import com.rscja.deviceapi.entity.AntennaPowerEntity;
import com.rscja.deviceapi.entity.AntennaState;
import com.rscja.deviceapi.entity.UHFTAGInfo;
import com.rscja.deviceapi.enums.AntennaEnum;
import com.rscja.deviceapi.exception.ConfigurationException;
import com.rscja.deviceapi.interfaces.IURAxOfAndroidUart;
import com.rscja.team.qcom.DeviceConfiguration_qcom;
import com.rscja.team.qcom.urax.IURAxDevice;
import com.rscja.team.qcom.urax.SysfsUraDevice;
import com.rscja.team.qcom.urax.URAxDeviceController;
import com.rscja.team.qcom.urax.Ura4ApiDevice;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * UHF Developer Access
 */
public abstract class RfidUhfAxBase extends UhfUartDevice implements IURAxOfAndroidUart {

	protected RfidUhfAxBase() throws ConfigurationException {
		super();
	}

	/**
	 * Created together in startHandler; while handler is null, sendAntBlink2 posts nothing.
	 */
	private HandlerThread myHandlerThread = null;
	private Handler handler = null;
	private final int MSG_ANTBLINK = 1;

	/**
	 * Creates the looper thread once; later calls return at once. The handler turns each
	 * MSG_ANTBLINK message into one antLedSwitch call on that looper thread, so delayed on/off
	 * messages run in order off the caller's thread.
	 */
	private void startHandler() {
		if (myHandlerThread == null) {
			Log.d(TAG, "initHandler");
			myHandlerThread = new HandlerThread("handler-thread");
			myHandlerThread.start();
			handler = new Handler(myHandlerThread.getLooper()) {
				@Override
				public void handleMessage(Message msg) {
					switch (msg.what) {
						case MSG_ANTBLINK: {
							int ant = msg.arg1;
							// Any arg2 other than ON (1) switches the LED off.
							boolean on = (msg.arg2 == ON);
							antLedSwitch(ant, on);
						}
						break;
					}
				}
			};

			try {
				// 只在首次创建等待
				Thread.sleep(50);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	private LedBlinkThread ledNotifyThread = null;
	private AntBlinkThread ledAutoNotifyThread = null;
	private BuzzerBlinkThread buzzerNotifyThread = null;
	private final int ON = 1;
	private final int OFF = 0;
	private final int LED_SCAN = 101;
	private final int BUZZER = 102;
	private final int SNIFF = 103;

	/**
	 * Written by ledBlink and read by LedBlinkThread: how long the scan LED stays on, and the
	 * minimum gap after a blink before the next one, both in ms.
	 */
	private int ledNotifyTime = 50;
	private int ledInterval = 50;

	private IURAxDevice iurAxDevice = null;

	/**
	 * Chooses the indicator backend on first use and reuses it afterwards: on rockchip, the A4C8
	 * RK3568 model gets the sysfs device and other models get the controller; every other platform
	 * gets the Ura4 API device.
	 */
	protected IURAxDevice getIurAxDevice() {
		if (iurAxDevice == null) {
			if(DeviceConfiguration_qcom.getPlatform().equals("rockchip")){
				if(DeviceConfiguration_qcom.getModel().equals(DeviceConfiguration_qcom.A4C8_RK_3568_110) ){
					iurAxDevice = new SysfsUraDevice();
				}else{
					iurAxDevice = new URAxDeviceController();
				}
			} else{
				iurAxDevice = new Ura4ApiDevice();
			}
		}
		return iurAxDevice;
	}

	@Override
	public synchronized boolean init(Context context) {
		// Antenna LEDs are lit only when the base init succeeded.
		boolean result = super.init(context);
		if (result) {
			lightAntennaLeds();
			return true;
		}
		return false;
	}

	@Override
	public synchronized boolean free() {
		// Indicators are released before the superclass free, so the blink threads are stopped
		// before the base free runs.
		releaseIndicators();
		return super.free();
	}

	/**
	 * Only the first two bytes of the buffer are decoded. Bit k of state[1] maps to ANT(k+1) and
	 * bit k of state[0] maps to ANT(k+9); e.g. state[1]=0x05 and state[0]=0x01 give ANT1, ANT3 and
	 * ANT9 enabled. Returns null when the device call returns nonzero.
	 */
	public synchronized List<AntennaState> getANT() {
		byte[] state = new byte[2 * 8];
		int result = this.getDeviceAPI().UHFGetANTState(state);
		if (result != 0) {
			return null;
		}

		List<AntennaState> list = new ArrayList<>();
		list.add(new AntennaState(AntennaEnum.ANT1, (state[1] & 1) == 1));
		list.add(new AntennaState(AntennaEnum.ANT2, (state[1] & 2) == 2));
		list.add(new AntennaState(AntennaEnum.ANT3, (state[1] & 4) == 4));
		list.add(new AntennaState(AntennaEnum.ANT4, (state[1] & 8) == 8));
		list.add(new AntennaState(AntennaEnum.ANT5, (state[1] & 0x10) == 0x10));
		list.add(new AntennaState(AntennaEnum.ANT6, (state[1] & 0x20) == 0x20));
		list.add(new AntennaState(AntennaEnum.ANT7, (state[1] & 0x40) == 0x40));
		list.add(new AntennaState(AntennaEnum.ANT8, (state[1] & 0x80) == 0x80));

		list.add(new AntennaState(AntennaEnum.ANT9, (state[0] & 1) == 1));
		list.add(new AntennaState(AntennaEnum.ANT10, (state[0] & 2) == 2));
		list.add(new AntennaState(AntennaEnum.ANT11, (state[0] & 4) == 4));
		list.add(new AntennaState(AntennaEnum.ANT12, (state[0] & 8) == 8));
		list.add(new AntennaState(AntennaEnum.ANT13, (state[0] & 0x10) == 0x10));
		list.add(new AntennaState(AntennaEnum.ANT14, (state[0] & 0x20) == 0x20));
		list.add(new AntennaState(AntennaEnum.ANT15, (state[0] & 0x40) == 0x40));
		list.add(new AntennaState(AntennaEnum.ANT16, (state[0] & 0x80) == 0x80));

		return list;
	}

	/**
	 * Builds a fresh mask from the enabled entries only, so any antenna absent from the list or
	 * marked disabled ends up off. Duplicates just set the same bit again. For example, ANT2 and
	 * ANT10 enabled give state[1]=0x02 and state[0]=0x02. A null or empty list throws.
	 */
	public synchronized boolean setANT(List<AntennaState> ants) {
		if (ants == null || ants.size() == 0) {
			throw new IllegalArgumentException("The ant is illegal");
		}
		byte[] state = new byte[2];
		for (int i = 0; i < ants.size(); i++) {
			if (ants.get(i).isEnable()) {
				if (ants.get(i).getAntennaName() == AntennaEnum.ANT1) {
					state[1] |= 0x01;
				} else if (ants.get(i).getAntennaName() == AntennaEnum.ANT2) {
					state[1] |= 0x02;
				} else if (ants.get(i).getAntennaName() == AntennaEnum.ANT3) {
					state[1] |= 0x04;
				} else if (ants.get(i).getAntennaName() == AntennaEnum.ANT4) {
					state[1] |= 0x08;
				} else if (ants.get(i).getAntennaName() == AntennaEnum.ANT5) {
					state[1] |= 0x10;
				} else if (ants.get(i).getAntennaName() == AntennaEnum.ANT6) {
					state[1] |= 0x20;
				} else if (ants.get(i).getAntennaName() == AntennaEnum.ANT7) {
					state[1] |= 0x40;
				} else if (ants.get(i).getAntennaName() == AntennaEnum.ANT8) {
					state[1] |= 0x80;
				} else if (ants.get(i).getAntennaName() == AntennaEnum.ANT9) {
					state[0] |= 0x01;
				} else if (ants.get(i).getAntennaName() == AntennaEnum.ANT10) {
					state[0] |= 0x02;
				} else if (ants.get(i).getAntennaName() == AntennaEnum.ANT11) {
					state[0] |= 0x04;
				} else if (ants.get(i).getAntennaName() == AntennaEnum.ANT12) {
					state[0] |= 0x08;
				} else if (ants.get(i).getAntennaName() == AntennaEnum.ANT13) {
					state[0] |= 0x10;
				} else if (ants.get(i).getAntennaName() == AntennaEnum.ANT14) {
					state[0] |= 0x20;
				} else if (ants.get(i).getAntennaName() == AntennaEnum.ANT15) {
					state[0] |= 0x40;
				} else if (ants.get(i).getAntennaName() == AntennaEnum.ANT16) {
					state[0] |= 0x80;
				}
			}
		}

		// After a successful write the state is read back and mirrored on the LEDs. If that read
		// fails, the LEDs are left as they were but the method still returns true.
		int result = getDeviceAPI().UHFSetANT((byte) 1, state);
		if (result == 0) {
			List<AntennaState> lastAnts = getANT();
			if (lastAnts != null) {
				for (int i = 0; i < lastAnts.size(); i++) {
					AntennaState antennaState = lastAnts.get(i);
					antLedSwitch(antennaState.getAntennaName().getValue(),
							antennaState.isEnable());
				}
			}
			return true;
		}
		return false;
	}

	@Override
	public synchronized UHFTAGInfo readTagFromBuffer() {
		// Tags are queued for antenna blinking only once AntBlinkThread exists, which happens
		// after ledBlink has run on one of the RK3568 models.
		UHFTAGInfo info = super.readTagFromBuffer();
		if (info != null && ledAutoNotifyThread != null) {
			ledAutoNotifyThread.enqueue(info);
		}
		return info;
	}

	@Override
	public void successNotify() {
		led();
		buzzer();
	}

	@Override
	public void led() {
		// Requests a 100 ms blink with at least 20 ms between blinks.
		ledBlink(100, 20);
	}

	@Override
	public void buzzer() {
		// Requests a 100 ms beep with at least 20 ms between beeps.
		startBuzzer(100, 20);
	}

	String TAG = "RFIDWithUHFAxBase";

	/**
	 * Start of the buzzer play window read by BuzzerBlinkThread; set at construction and reset by
	 * buzzerOn.
	 */
	private long startTime = SystemClock.elapsedRealtime();

	/**
	 * On the two RK3568 models the arguments are ignored: the call only makes sure the handler and
	 * AntBlinkThread are running, and blinking then happens per tag. On other models both values
	 * are clamped to at least 20 ms, e.g. ledBlink(10, 5) becomes 20/20. Requests only set a
	 * pending flag, so several calls before the next blink merge into one.
	 */
	synchronized void ledBlink(int notifyTime, int interval) {
		if(DeviceConfiguration_qcom.getModel().equals(DeviceConfiguration_qcom.A4C8_RK_3568_110) ||
				DeviceConfiguration_qcom.getModel().equals(DeviceConfiguration_qcom.A4_RK_3568_110)){ // RK3568机型使用这个
			startHandler();
			if (ledAutoNotifyThread == null) {
				ledAutoNotifyThread = new AntBlinkThread();
				ledAutoNotifyThread.start();
			}
			return;
		}

		if (interval < 20) {
			interval = 20;
		}

		if (notifyTime < 20) {
			notifyTime = 20;
		}

		this.ledNotifyTime = notifyTime;
		this.ledInterval = interval;
		Log.d(TAG,
				"blink  notifyTime=" + notifyTime + "  interval=" + interval);
		if (ledNotifyThread == null) {
			Log.d(TAG, "--notifyThread.start()----");
			ledNotifyThread = new LedBlinkThread();
			ledNotifyThread.start();
		}
		ledNotifyThread.requestBlink();
	}

	private int buzzerNotifyTime = 50;
	private int buzzerInterval = 50;
	/**
	 * Length in ms of the buzzer play window. While less than this has elapsed since startTime,
	 * the buzzer thread keeps beeping even with no pending request.
	 */
	private int playTime = 0;

	/**
	 * Clamps both values to at least 20 ms, stores them for the buzzer thread, starts the thread
	 * on first use, then flags and wakes it.
	 */
	private synchronized void startBuzzer(int notifyTime, int interval) {
		if (interval < 20) {
			interval = 20;
		}

		if (notifyTime < 20) {
			notifyTime = 20;
		}

		this.buzzerNotifyTime = notifyTime;
		this.buzzerInterval = interval;
		Log.d(TAG,
				"blink  notifyTime=" + notifyTime + "  interval=" + interval);
		if (buzzerNotifyThread == null) {
			Log.d(TAG, "--notifyThread.start()----");
			buzzerNotifyThread = new BuzzerBlinkThread();
			buzzerNotifyThread.start();
		}
		buzzerNotifyThread.requestBlink();
	}

	/**
	 * Opens a timed window of repeated beeps. For example, buzzerOn(1000, 100, 50) beeps for 100
	 * ms, waits at least 50 ms, and repeats, giving a beep roughly every 150 ms for about one
	 * second.
	 */
	public void buzzerOn(int playTime, int notifyTime, int interval) {
		this.playTime = playTime;
		startTime = SystemClock.elapsedRealtime();
		startBuzzer(notifyTime, interval);
	}

	protected void openWorkLed() {
		Log.d(TAG, "--sniffLed--");
		getIurAxDevice().openWorkLed();
	}

	protected void closeWorkLed() {
		Log.d(TAG, "--sniffLed--");
		getIurAxDevice().closeWorkLed();
	}
	private void openBuzzerDevice() {
		getIurAxDevice().openBuzzer();
	}
	private void closeBuzzerDevice() {
		getIurAxDevice().closeBuzzer();
	}

	protected void openScanLed() {
		getIurAxDevice().openScanLed();
	}

	protected void closeScanLed() {
		getIurAxDevice().closeScanLed();
	}

	/**
	 * Antenna numbers are 1-based, matching AntennaEnum values as the callers pass them.
	 */
	protected void antLedSwitch(int ant, boolean on) {
		getIurAxDevice().antLedSwitch(ant, on);
	}

	/**
	 * Set antenna power (dBm)
	 *
	 * @param ant
	 * @param power
	 *
	 * @return boolean
	 */
	public boolean setAntennaPower(AntennaEnum ant, int power) {
		// Sends the same dBm value in both power arguments and succeeds only on a device result of
		// 0.
		byte antenna = (byte) ant.getValue();
		return DeviceAPI.getInstance().UHFSetANTPower(1, antenna, power, power) == 0;
	}

	/**
	 * Returns -1 when the power list can't be read or doesn't contain the antenna. Only ANT1–ANT8
	 * can be named in that list.
	 */
	public int getAntennaPower(AntennaEnum ant) {
		List<AntennaPowerEntity> powers = getAntennaPower();
		if (powers == null || powers.size() == 0) {
			return -1;
		}

		for (AntennaPowerEntity power : powers) {
			if (power.getAnt() == ant) {
				return power.getPower();
			}
		}
		return -1;
	}

	/**
	 * Send the data to the Wiegand.<p>
	 * data is 3 or 4 bytes. if other, will return false
	 *
	 * @param data
	 *
	 * @return boolean
	 */
	public boolean sendWiegandData(byte[] data) {
		// A null array or a length other than 3 or 4 is rejected before the device is called.
		if (data == null || (data.length != 3 && data.length != 4)) {
			Log.e("DeviceAPI", "data invalid!");
			return false;
		}
		return getDeviceAPI().WGSendData(config.getDeviceName(), data, data.length) == 0;
	}

	/**
	 * Get antenna power list (dBm). A power of 0 is replaced by the power of ANT1.
	 *
	 * @return the power list, or null on failure
	 */
	public List<AntennaPowerEntity> getAntennaPower() {
		// len[0] is the reply length in bytes. Each antenna takes a 3-byte record with its power
		// at offset 1, so len[0]=9 gives three entries read from buffer[1], buffer[4] and
		// buffer[7]. Records past the eighth get no antenna set. A zero power is replaced by
		// ANT1's value, e.g. ANT1=30 and ANT2=0 reports ANT2 as 30; if ANT1 itself is 0, it stays
		// 0.
		byte[] buffer = new byte[100];
		int[] len = new int[10];
		int result = DeviceAPI.getInstance().UHFGetANTPower(buffer, len);
		if (result != 0) {
			return null;
		}

		List<AntennaPowerEntity> antennaPowerEntities = new ArrayList<>();
		byte ant1Power = -1;
		for (int i = 0; i < len[0] / 3; i++) {
			AntennaPowerEntity antennaPowerEntity = new AntennaPowerEntity();
			byte power = buffer[1 + i * 3];
			switch (i) {
				case 0:
					antennaPowerEntity.setAnt(AntennaEnum.ANT1);
					ant1Power = power;
					break;
				case 1:
					antennaPowerEntity.setAnt(AntennaEnum.ANT2);
					break;
				case 2:
					antennaPowerEntity.setAnt(AntennaEnum.ANT3);
					break;
				case 3:
					antennaPowerEntity.setAnt(AntennaEnum.ANT4);
					break;
				case 4:
					antennaPowerEntity.setAnt(AntennaEnum.ANT5);
					break;
				case 5:
					antennaPowerEntity.setAnt(AntennaEnum.ANT6);
					break;
				case 6:
					antennaPowerEntity.setAnt(AntennaEnum.ANT7);
					break;
				case 7:
					antennaPowerEntity.setAnt(AntennaEnum.ANT8);
					break;
			}
			if(power == 0){
				power = ant1Power;
			}
			antennaPowerEntity.setPower(power);
			antennaPowerEntities.add(antennaPowerEntity);
		}

		return antennaPowerEntities;
	}

	@Override
	public synchronized boolean startInventoryTag() {
		// On rockchip the antenna LEDs are refreshed from the device state before each inventory
		// start.
		if(DeviceConfiguration_qcom.getPlatform().equals("rockchip")){
			syncAntennaLeds();
		}
		return super.startInventoryTag();
	}



	/**
	 * Uses the same two-byte layout as getANT, with the connect flags decoded the same way.
	 * Returns null on a nonzero device result.
	 */
	public List<AntennaConnectState> getAntennaConnectState() {
		byte[] state = new byte[2 * 8];
		int result = this.getDeviceAPI().UHFGetANTConnectState(state);
		if (result != 0) {
			return null;
		}

		List<AntennaConnectState> list = new ArrayList<>();
		list.add(new AntennaConnectState(AntennaEnum.ANT1, (state[1] & 1) == 1));
		list.add(new AntennaConnectState(AntennaEnum.ANT2, (state[1] & 2) == 2));
		list.add(new AntennaConnectState(AntennaEnum.ANT3, (state[1] & 4) == 4));
		list.add(new AntennaConnectState(AntennaEnum.ANT4, (state[1] & 8) == 8));
		list.add(new AntennaConnectState(AntennaEnum.ANT5, (state[1] & 0x10) == 0x10));
		list.add(new AntennaConnectState(AntennaEnum.ANT6, (state[1] & 0x20) == 0x20));
		list.add(new AntennaConnectState(AntennaEnum.ANT7, (state[1] & 0x40) == 0x40));
		list.add(new AntennaConnectState(AntennaEnum.ANT8, (state[1] & 0x80) == 0x80));

		list.add(new AntennaConnectState(AntennaEnum.ANT9, (state[0] & 1) == 1));
		list.add(new AntennaConnectState(AntennaEnum.ANT10, (state[0] & 2) == 2));
		list.add(new AntennaConnectState(AntennaEnum.ANT11, (state[0] & 4) == 4));
		list.add(new AntennaConnectState(AntennaEnum.ANT12, (state[0] & 8) == 8));
		list.add(new AntennaConnectState(AntennaEnum.ANT13, (state[0] & 0x10) == 0x10));
		list.add(new AntennaConnectState(AntennaEnum.ANT14, (state[0] & 0x20) == 0x20));
		list.add(new AntennaConnectState(AntennaEnum.ANT15, (state[0] & 0x40) == 0x40));
		list.add(new AntennaConnectState(AntennaEnum.ANT16, (state[0] & 0x80) == 0x80));

		return list;
	}




	/**
	 * Turns on the work LED, then sets each of the 16 antenna LEDs from its enable bit; if the
	 * state read fails, the antenna LEDs are left unchanged.
	 */
	private void lightAntennaLeds() {
		openWorkLed();
		List<AntennaState> ants = getANT();
		if (ants != null) {
			for (AntennaState ant : ants) {
				antLedSwitch(ant.getAntennaName().getValue(), ant.isEnable());
			}
		}
	}


	/**
	 * Clears ANT1–ANT8 first so stale LEDs go out, then relights only those whose bit is set in
	 * antState[1]. ANT9–ANT16 are not handled, and if the read fails all eight stay off.
	 */
	private void syncAntennaLeds() {
		for (int i = 1; i <= 8; i++) {
			antLedSwitch(i, false);
		}
		byte[] antState = new byte[2];
		int result = getDeviceAPI().UHFGetANTState(antState);
		if (result != 0) {
			return;
		}
		byte bitValue = antState[1];
		if ((bitValue & 0x01) == 0x01) antLedSwitch(1, true);
		if ((bitValue & 0x02) == 0x02) antLedSwitch(2, true);
		if ((bitValue & 0x04) == 0x04) antLedSwitch(3, true);
		if ((bitValue & 0x08) == 0x08) antLedSwitch(4, true);
		if ((bitValue & 0x10) == 0x10) antLedSwitch(5, true);
		if ((bitValue & 0x20) == 0x20) antLedSwitch(6, true);
		if ((bitValue & 0x40) == 0x40) antLedSwitch(7, true);
		if ((bitValue & 0x80) == 0x80) antLedSwitch(8, true);
	}

	/**
	 * Workers are stopped before the hardware is closed so they don't reopen a LED or the buzzer
	 * afterwards. Queued antenna messages are removed so a delayed ON can't relight an LED that
	 * this method switches off.
	 */
	private void releaseIndicators() {
		if (ledNotifyThread != null) {
			ledNotifyThread.stopThread();
			ledNotifyThread = null;
		}
		if (buzzerNotifyThread != null) {
			buzzerNotifyThread.stopThread();
			buzzerNotifyThread = null;
		}
		if (ledAutoNotifyThread != null) {
			ledAutoNotifyThread.stopThread();
			ledAutoNotifyThread = null;
		}
		if (handler != null) {
			handler.removeMessages(MSG_ANTBLINK);
		}

		closeWorkLed();
		closeBuzzerDevice();
		closeScanLed();

		for (int i = 1; i <= 8; i++) {
			antLedSwitch(i, false);
		}
	}

	/**
	 * Checks about every 10 ms. When a blink is pending and ledInterval has passed since the last
	 * one, it holds the scan LED on for ledNotifyTime, then records the time and clears the flag.
	 * A request made too soon stays pending and fires once the gap has passed.
	 */
	public class LedBlinkThread extends Thread {
		public long lastBlinkTime = 0;
		public Object lock = new Object();
		public boolean blinkPending = false;
		public boolean running = true;

		@Override
		public void run() {
			while (running) {
				try {
					if (blinkPending) {
						if ((System.currentTimeMillis() - lastBlinkTime) >= ledInterval) {
							openScanLed();
							Thread.sleep(ledNotifyTime);
							closeScanLed();
							lastBlinkTime = System.currentTimeMillis();
							blinkPending = false;
						}
					}
					synchronized (lock) {
						lock.wait(10);
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}

		/**
		 * Doesn't notify the lock; the loop notices the flag within about 10 ms.
		 */
		public void requestBlink() {
			blinkPending = true;
		}

		public void stopThread() {
			blinkPending = false;
			running = false;
			synchronized (lock) {
				lock.notifyAll();
			}
		}
	}

	/**
	 * Idles in 100 ms waits when nothing is pending and the play window is over. Otherwise it
	 * beeps whenever buzzerInterval has passed since the last beep, then polls every 5 ms. Timing
	 * uses elapsedRealtime, matching startTime.
	 */
	public class BuzzerBlinkThread extends Thread {
		public long lastBlinkTime = 0;
		public Object lock = new Object();
		public boolean blinkPending = false;
		public boolean running = true;

		@Override
		public void run() {
			while (running) {
				try {
					// 检测播放时长是否结束
					if (!blinkPending){
						// For example, with playTime=0 the window is always over, so the thread
						// only beeps on requests; with playTime=1000 it keeps beeping until one
						// second after buzzerOn.
						if(SystemClock.elapsedRealtime() - startTime >= playTime) {
							synchronized (lock) {
								lock.wait(100);
							}
							continue;
						}
					}

					if ((SystemClock.elapsedRealtime() - lastBlinkTime) >= buzzerInterval) {
						getIurAxDevice().openBuzzer();
						Thread.sleep(buzzerNotifyTime);
						getIurAxDevice().closeBuzzer();
						lastBlinkTime = SystemClock.elapsedRealtime();
						blinkPending = false;
					}

					synchronized (lock) {
						lock.wait(5);
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}

		/**
		 * The notify cuts short the 100 ms idle wait so the beep starts promptly.
		 */
		public void requestBlink() {
			blinkPending = true;
			synchronized (lock) {
				lock.notifyAll();
			}
		}

		public void stopThread() {
			blinkPending = false;
			running = false;
			synchronized (lock) {
				lock.notifyAll();
			}
		}
	}

	// RK3568机型 多通道天线指示灯处理
	public class AntBlinkThread extends Thread {
		/**
		 * Maps an antenna number to the elapsedRealtime of its last blink, so each antenna is
		 * throttled on its own.
		 */
		public HashMap<Integer,Long> lastBlinkByAnt = new HashMap<Integer, Long>();
		/**
		 * A concurrent queue because readTagFromBuffer adds tags on the caller's thread while run
		 * takes them on this thread.
		 */
		public ConcurrentLinkedQueue<UHFTAGInfo> tagQueue = new ConcurrentLinkedQueue<>();

		public Object lock = new Object();

		public boolean running = true;


		public void enqueue(UHFTAGInfo tag) {
			tagQueue.offer(tag);
		}
		@Override
		public void run() {
			// Sleeps 10 ms when the queue is empty and otherwise handles one tag per pass.
			while (running){
				try {
					if (tagQueue.isEmpty()) {
						Thread.sleep(10);
						continue;
					}
					UHFTAGInfo tag = tagQueue.poll();
					blinkIfDue(tag.getAnt());
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}

		// Blinks the antenna LED at most once every 300 ms per antenna
		public final void blinkIfDue(String antStr){
			// The antenna string is parsed as a decimal number. For example, tags on antenna 2 at
			// 0, 200 and 350 ms blink at 0 and 350; the one at 200 is skipped because 200 ms is
			// not more than 300 ms.
			if (antStr != null && !antStr.isEmpty()){
				int ant = Integer.parseInt(antStr);
				Long lastBlinkTime = null;
				lastBlinkTime = lastBlinkByAnt.get(ant);
				long now = SystemClock.elapsedRealtime();

				if(lastBlinkTime == null){
					lastBlinkByAnt.put(ant, now);
					sendAntBlink2(ant);
				}else if (now - lastBlinkTime > 300){
					lastBlinkByAnt.put(ant, now);
					sendAntBlink2(ant);
				}
			}
		}
		/**
		 * Switches the LED off now and back on 150 ms later, so a blink shows as a short dip in a
		 * lit LED.
		 */
		public final void sendAntBlink2(int ant) {
			Log.i(TAG, "sendAntBlink() ant=" + ant);
			if (handler != null) {
				Message msg = Message.obtain();
				msg.what = MSG_ANTBLINK;
				msg.arg1 = ant;
				msg.arg2 = OFF;
				handler.sendMessage(msg);

				Message msg2 = Message.obtain();
				msg2.what = MSG_ANTBLINK;
				msg2.arg1 = ant;
				msg2.arg2 = ON;
				handler.sendMessageDelayed(msg2, 150);
			}
		}

		/**
		 * Drops any queued tags, and the loop ends on its next pass.
		 */
		public void stopThread() {
			tagQueue.clear();
			running = false;
			synchronized (lock) {
				lock.notifyAll();
			}
		}
	}
}
