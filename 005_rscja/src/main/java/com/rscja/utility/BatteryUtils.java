/*
 * Reads battery details from sysfs text files and switches charging on or off through two proc
 * files. readFile and writeFile do all the I/O and never throw. String getters return the trimmed
 * file text, numeric getters parse it, and the two charge methods each write a pair of commands
 * separated by a short pause.
 */
package com.rscja.utility;

import android.os.SystemClock;
import android.util.Log;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.FileWriter;

public class BatteryUtils {

	private static final String TAG = "BatteryUtils";

	private static final String battery_uuid = "/sys/class/power_supply/battery/battery_uuid";
	private static final String serial_number = "/sys/class/power_supply/battery/serial_number";
	private static final String product_date = "/sys/class/power_supply/battery/product_date";
	private static final String charge_full = "/sys/class/power_supply/battery/charge_full";
	private static final String charge_full_design = "/sys/class/power_supply/battery/charge_full_design";
	private static final String charge_counter = "/sys/class/power_supply/battery/charge_counter";
	private static final String cycle_count = "/sys/class/power_supply/battery/cycle_count";
	private static final String soh = "/sys/class/power_supply/battery/soh";
	private static final String part_number = "/sys/class/power_supply/battery/part_number";
	private static final String smart_battery = "/sys/class/power_supply/battery/smart_battery";
	private static final String current_cmd = "/proc/mtk_battery_cmd/current_cmd";
	private static final String en_power_path = "/proc/mtk_battery_cmd/en_power_path";

	/**
	 * Lines are joined with no separator and then trimmed; for a missing or unreadable file the
	 * error is logged and whatever was read so far, often an empty string, is returned.
	 */
	private static String readFile(final String path) {

		final StringBuilder sb = new StringBuilder();
		try (final FileReader fr = new FileReader(path);
			 final BufferedReader br = new BufferedReader(fr)) {
			String tmp;
			while ((tmp = br.readLine()) != null) {
				sb.append(tmp);
			}
			br.close();
		} catch (final Exception e) {
			Log.e(TAG, "readFile: ", e);
		}
		return sb.toString().trim();
	}

	/**
	 * Returns false on any write error.
	 */
	private static boolean writeFile(final String path, final String data) {

		boolean ret = false;
		try (final FileWriter fw = new FileWriter(path)) {
			fw.write(data);
			// Closing before ret is set means that a failure while flushing the data also reports
			// false.
			fw.close();
			ret = true;
		} catch (final Exception e) {
			Log.e(TAG, "writeFile: ", e);
		}
		return ret;
	}

	public static String getBatteryUniqueId() {

		return readFile(battery_uuid);
	}

	public static String getSerialNumber() {

		return readFile(serial_number);
	}

	public static String getPartNumber() {

		return readFile(part_number);
	}

	public static String getManufactureDate() {

		return readFile(product_date);
	}

	/**
	 * Returns -1 when the file is missing, empty or not an integer, since parseInt then throws;
	 * the four getters below follow the same pattern.
	 */
	public static int getRatedCapacity() {

		int n = -1;
		try {
			n = Integer.parseInt(readFile(charge_full_design));
		} catch (final Exception e) {

		}
		return n;
	}

	public static int getCurrentCapacity() {

		int n = -1;
		try {
			n = Integer.parseInt(readFile(charge_full));
		} catch (final Exception e) {

		}
		return n;
	}

	public static int getCurrentCharge() {

		int n = -1;
		try {
			n = Integer.parseInt(readFile(charge_counter));
		} catch (final Exception e) {

		}
		return n;
	}

	public static int getBatteryHealth() {

		int n = -1;
		try {
			n = Integer.parseInt(readFile(soh));
		} catch (final Exception e) {

		}
		return n;
	}

	public static int getCycleCount() {

		int n = -1;
		try {
			n = Integer.parseInt(readFile(cycle_count));
		} catch (final Exception e) {

		}
		return n;
	}

	public static boolean getSmartBattery() {

		// True only when the file holds exactly "1" after trimming; a missing file reads as empty
		// and gives false.
		return readFile(smart_battery).equals("1");
	}

	public static boolean enableCharge() {

		// Both writes are attempted even if the first one fails, and the result is true only when
		// both succeed; the 100 ms pause separates the command write from the power-path write.
		final boolean b1 = writeFile(current_cmd, "0 0");
		SystemClock.sleep(100);
		final boolean b2 = writeFile(en_power_path, "1");
		return b1 && b2;
	}

	public static boolean disableCharge() {

		// Mirrors enableCharge: it writes "1 1" to the command file, then "0" to the power-path
		// file.
		final boolean b1 = writeFile(current_cmd, "1 1");
		SystemClock.sleep(100);
		final boolean b2 = writeFile(en_power_path, "0");
		return b1 && b2;
	}
}
