package com.rscja.team.mtk.utility;

import android.util.Log;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.FileWriter;

/**
 * Reads and writes the one-line value files of the kernel's device nodes (sysfs).
 */
public class SysfsFileUtility {
    private static final String TAG = "DeviceAPI_Sysfs";

    /** The first line of the file, trimmed; "" when it cannot be read. */
    public static String readFile(String path) {
        try (BufferedReader br = new BufferedReader(new FileReader(path))) {
            String line = br.readLine();
            return line == null ? "" : line.trim();
        } catch (Exception e) {
            Log.e(TAG, "readFile: " + path, e);
            return "";
        }
    }

    /** Writes value to the file, after what it holds when append is true; false on any error. */
    public static boolean writeFile(String path, String value, boolean append) {
        try (FileWriter writer = new FileWriter(path, append)) {
            writer.write(value);
            return true;
        } catch (Exception e) {
            Log.e(TAG, "writeFile: " + path, e);
            return false;
        }
    }
}
