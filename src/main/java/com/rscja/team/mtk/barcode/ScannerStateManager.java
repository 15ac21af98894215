/*
 * Gathers the scanner-state helpers, static and instance. The static ones read a camera-state file
 * and write a scanner-state file under the external storage root, and read the engine description
 * line from /proc/wtk_cameraInfo. The instance methods store the scanner mode and look up the
 * camera and flashlight types. The static paths and defaults are set once in the static block. The
 * instance methods use the stored Context's ContentResolver, and the constructor leaves it null,
 * so setContext must be called before them.
 */
package com.rscja.team.mtk.barcode;

import android.content.Context;
import android.os.Environment;
import android.os.SystemProperties;
import android.provider.Settings;
import android.util.Log;

import com.rscja.utility.StringUtility;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;

public class ScannerStateManager {
    public static String logTag;
    @Deprecated
    public static String scannerIdFile;
    @Deprecated
    public static String cameraStateFile;
    @Deprecated
    public static String scannerStateFile;
    /**
     * Copied when the class initializes, so later changes to StringUtility.DEBUG are not seen
     * here.
     */
    public static boolean DEBUG = StringUtility.DEBUG;
    public static boolean default_enable;
    public static int default_mode;
    public static boolean default_flag;
    public Context context;

    public ScannerStateManager() {
        this.context = null;
    }

    /**
     * Returns -1 when the file is missing, when its first line is absent, or when that line is not
     * a whole integer. Otherwise it returns the parsed value, e.g. a line "3" gives 3.
     */
    @Deprecated
    public static int readCameraState() {
        int state = -1;
        File fileState = new File(cameraStateFile);
        if (!fileState.exists()) {
            return state;
        } else {
            FileInputStream fis = null;
            InputStreamReader isr = null;
            BufferedReader br = null;

            try {
                fis = new FileInputStream(fileState);
                isr = new InputStreamReader(fis);
                br = new BufferedReader(isr);
                String str = br.readLine();
                state = Integer.parseInt(str);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    fis.close();
                    isr.close();
                    br.close();
                } catch (Exception ignored) {
                }

            }

            return state;
        }
    }

    /**
     * If the file is missing, it creates the file and sets it to mode 0666 by running chmod. A
     * failure there is only printed, and the write is still tried. Each call truncates the file
     * and writes one line, e.g. state 2 writes "2\n".
     */
    public static void writeScannerState(int state) {
        File fileState = new File(scannerStateFile);
        if (!fileState.exists()) {
            try {
                fileState.createNewFile();
                Runtime.getRuntime().exec("chmod 0666 " + scannerStateFile);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        FileOutputStream fos = null;

        try {
            fos = new FileOutputStream(fileState);
            fos.write((state + "\n").getBytes());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                fos.close();
            } catch (Exception ignored) {
            }

        }

    }

    /**
     * Returns only the first line of the proc file. It returns "" when the file is missing, empty
     * or unreadable, so detectHardwareType can call contains on the result without a null check.
     */
    public static String readMtkScanType() {
        Log.i(logTag, "-------ReadMTKScanType----------");
        FileInputStream fis = null;
        InputStreamReader isr = null;
        BufferedReader br = null;
        String str = "";

        try {
            if (new File("/proc/wtk_cameraInfo").exists()) {
                fis = new FileInputStream("/proc/wtk_cameraInfo");
                isr = new InputStreamReader(fis);
                br = new BufferedReader(isr, 4096);
                str = br.readLine();
                // readLine gives null on an empty file. Turning that into "" keeps the result from
                // being null.
                if (str == null) { str = ""; }
                Log.i(logTag, "ReadMTKScanType:" + str);
            }
        } catch (Exception e) {
            Log.i(logTag, "-------ReadMTKScanType----------ex=" + e.getMessage());
        } finally {
            try {
                if (fis != null) {
                    fis.close();
                }

                if (fis != null) {
                    isr.close();
                }

                if (fis != null) {
                    br.close();
                }
            } catch (Exception ignored) {
            }

        }

        return str;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * Writes the mode to both a global setting and a persistent system property, so a reader of
     * either one sees it.
     */
    public void setScannerMode(int mode) {
        Settings.Global.putInt(this.context.getContentResolver(), "rscja.Scanner", mode);
        SystemProperties.set("persist.sys.rscja.scan", mode + "");
    }

    public int getCameraType() {
        // The global setting wins. The property is read only when the setting is absent or holds
        // -1. An overall -1 means neither source has a value.
        int type = Settings.Global.getInt(this.context.getContentResolver(), "rscja.Camera", -1);
        if (type == -1) {
            type = SystemProperties.getInt("persist.sys.rscja.camera", -1);
        }

        return type;
    }

    public int getFlashlightType() {
        // Uses the same lookup order as getCameraType, with the flashlight keys.
        int type = Settings.Global.getInt(this.context.getContentResolver(), "rscja.Flashlight", -1);
        if (type == -1) {
            type = SystemProperties.getInt("persist.sys.rscja.flashlight", -1);
        }

        return type;
    }

    static {
        // Builds the paths from the external storage root once, when the class loads. The
        // default_* values get their starting values here.
        logTag = StringUtility.TAG_PREFIX + "SoftCommon";
        scannerIdFile = Environment.getExternalStorageDirectory() + File.separator + ".2DScannerId";
        cameraStateFile = Environment.getExternalStorageDirectory() + File.separator + ".2DScannerCameraState";
        scannerStateFile = Environment.getExternalStorageDirectory() + File.separator + ".2DScannerState";
        default_enable = true;
        default_mode = 1;
        default_flag = false;
    }
}
