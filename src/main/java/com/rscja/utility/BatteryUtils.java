/*
 * Reads battery details from sysfs files under the power_supply battery node, and switches
 * charging on or off by writing to two proc files. Every getter goes through readFile, which
 * returns a trimmed string, or an empty one on failure. The int getters parse that string and fall
 * back to -1, so callers must treat -1 as unavailable. The charge switches call writeFile twice in
 * a fixed order, with a 100 ms pause between the writes.
 */
package com.rscja.utility;

import android.os.SystemClock;
import android.util.Log;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.Writer;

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

    /**
     * Joins all lines with no separator and trims the result. If opening or reading fails, the
     * error is logged and whatever text was read so far, often empty, is returned, so callers
     * never get null.
     */
    private static String readFile(String file) {
        StringBuilder stringBuilder = new StringBuilder();
        try (FileReader fr = new FileReader(file);
             BufferedReader br = new BufferedReader(fr)) {
            String info = null;
            while ((info = br.readLine()) != null) {
                stringBuilder.append(info);
            }
            br.close();
        } catch (Exception e) {
            Log.e(TAG, "readFile: ", e);
        }
        return stringBuilder.toString().trim();
    }

    /**
     * FileWriter truncates the target before writing, and any exception is logged and reported as
     * false rather than thrown.
     */
    private static boolean writeFile(String file, String content) {
        try (Writer fileWriter = new FileWriter(file)) {
            fileWriter.write(content);
            fileWriter.close();
            return true;
        } catch (Exception e) {
            Log.e(TAG, "writeFile: ", e);
            return false;
        }
    }

    /**
     * @return battery unique id
     */
    public static String getBatteryUniqueId() {
        return readFile(battery_uuid);
    }

    /**
     * @return serial number
     */
    public static String getSerialNumber() {
        return readFile(serial_number);
    }

    /**
     * @return parts number
     */
    public static String getPartNumber() {
        return readFile(part_number);
    }


    public static String getManufactureDate() {
        return readFile(product_date);
    }


    /**
     * For example, a file holding " 3000\n" is read as "3000" and returns 3000. A missing file
     * gives "", which parseInt rejects, so the -1 default stays; the same holds for the other int
     * getters below.
     */
    public static int getRatedCapacity() {
        int capacity = -1;
        try {
            capacity = Integer.parseInt(readFile(charge_full_design));
        } catch (Exception e) {
        }
        return capacity;
    }

    public static int getCurrentCapacity() {
        int capacity = -1;
        try {
            capacity = Integer.parseInt(readFile(charge_full));
        } catch (Exception e) {
        }
        return capacity;
    }

    public static int getCurrentCharge() {
        int capacity = -1;
        try {
            capacity = Integer.parseInt(readFile(charge_counter));
        } catch (Exception e) {
        }
        return capacity;
    }

    public static int getBatteryHealth() {
        int health = -1;
        try {
            health = Integer.parseInt(readFile(soh));
        } catch (Exception e) {
        }
        return health;
    }

    public static int getCycleCount() {
        int cycle = -1;
        try {
            cycle = Integer.parseInt(readFile(cycle_count));
        } catch (Exception e) {
        }
        return cycle;
    }

    /**
     * True only when the trimmed content is exactly "1"; a missing file yields "" and so false.
     */
    public static boolean getSmartBattery() {
        return readFile(smart_battery).equals("1");
    }

    private static final String current_cmd = "/proc/mtk_battery_cmd/current_cmd";
    private static final String en_power_path = "/proc/mtk_battery_cmd/en_power_path";

    /**
     * Both writes are always attempted even when the first fails, and the result is true only if
     * both succeeded. The 100 ms sleep blocks the calling thread between them.
     */
    public static boolean enableCharge() {
        boolean current_cmd_flag = writeFile(current_cmd, "0 0");
        SystemClock.sleep(100);
        boolean power_path_flag = writeFile(en_power_path, "1");
        if (current_cmd_flag && power_path_flag) {
            return true;
        }
        return false;
    }

    /**
     * Mirrors enableCharge, writing the opposite values to the same two files in the same order. A
     * false result can mean only one of the two writes was applied.
     */
    public static boolean disableCharge() {
        boolean current_cmd_flag = writeFile(current_cmd, "1 1");
        SystemClock.sleep(100);
        boolean power_path_flag = writeFile(en_power_path, "0");
        if (current_cmd_flag && power_path_flag) {
            return true;
        }
        return false;
    }
}
