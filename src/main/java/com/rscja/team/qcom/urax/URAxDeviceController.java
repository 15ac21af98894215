/*
 * Switches the buzzer and LEDs on or off by writing "1" or "0" to sysfs files under misc_power_en.
 * antLedSwitch maps antenna numbers to the LED files in reverse order.
 */
package com.rscja.team.qcom.urax;

import com.rscja.utility.FileUtility;

import java.io.File;

public class URAxDeviceController implements IURAxDevice {
	private String tag = "RKURAxDevice";

	/**
	 * The results of FileUtility.WriteFile are discarded here and in every other method of this
	 * class, so a failed write is not reported to the caller.
	 */
	@Override
	public void openBuzzer() {
		FileUtility.WriteFile(new File(buzzPath), "1", false);
	}

	@Override
	public void closeBuzzer() {
		FileUtility.WriteFile(new File(buzzPath), "0", false);
	}

	private final String buzzPath = "/sys/devices/platform/misc_power_en/buzz";
	@Override
	public void openWorkLed() {
		FileUtility.WriteFile(new File(ledSniffPath), "1", false);
	}

	@Override
	public void closeWorkLed() {
		FileUtility.WriteFile(new File(ledSniffPath), "0", false);
	}

	@Override
	public void openScanLed() {
		FileUtility.WriteFile(new File(ledReadPath), "1", false);
	}

	@Override
	public void closeScanLed() {
		FileUtility.WriteFile(new File(ledReadPath), "0", false);
	}

	@Override
	public void device127led(String deviceName, int pin, int ledNum, int ledLight) {

	}

	/**
	 * Antenna 1 drives uhf_led4 and antenna 4 drives uhf_led1; for example, antennaNumber 2 with
	 * open true writes "1" to uhf_led3. Any number outside 1 to 4 writes nothing.
	 */
	@Override
	public void antLedSwitch(int antennaNumber, boolean open) {
		switch (antennaNumber) {
			case 1:
				FileUtility.WriteFile(new File(led4Path), open ? "1" : "0", false);
				break;
			case 2:
				FileUtility.WriteFile(new File(led3Path), open ? "1" : "0", false);
				break;
			case 3:
				FileUtility.WriteFile(new File(led2Path), open ? "1" : "0", false);
				break;
			case 4:
				FileUtility.WriteFile(new File(led1Path), open ? "1" : "0", false);
				break;
			default:
				break;
		}
	}

	private final String led4Path = "/sys/devices/platform/misc_power_en/uhf_led4";
	private final String led3Path = "/sys/devices/platform/misc_power_en/uhf_led3";
	private final String led2Path = "/sys/devices/platform/misc_power_en/uhf_led2";
	private final String led1Path = "/sys/devices/platform/misc_power_en/uhf_led1";
	private final String ledReadPath = "/sys/devices/platform/misc_power_en/led_read";
	private final String ledSniffPath = "/sys/devices/platform/misc_power_en/led_snifff";
}
