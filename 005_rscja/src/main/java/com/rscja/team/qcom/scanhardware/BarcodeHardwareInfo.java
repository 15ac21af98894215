/*
 * Works out which 2D barcode scan engine and maker the device has by reading kernel and sysfs text
 * files, and caches the result in two string fields. The getters start detection lazily when their
 * field is still empty. Detection first branches on the platform reported by CWDeviceInfo, then on
 * the Android API level. It then either matches a model-number file exactly or searches a
 * camera/subdev name for marker substrings. Each branch ends by calling the two setters, so
 * callers see both values written by one detection pass.
 */
package com.rscja.team.qcom.scanhardware;

import android.os.Build;
import android.util.Log;

import com.rscja.CWDeviceInfo;
import com.rscja.barcode.Barcode2DSHardwareInfo;
import com.rscja.barcode.IBarcode2DSHardwareInfo;
import com.rscja.team.qcom.DeviceConfiguration_qcom;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;

/**
 * Holds no state except the detected strings, so each instance runs its own detection the first
 * time a getter finds a field empty.
 */
public class BarcodeHardwareInfo implements IBarcode2DSHardwareInfo {
    private String logTag = "DeviceAPI_2DSHardwareInfo";

    /**
     * Writes engineName and manufactor through the setters and writes nothing itself. The only
     * exception is the model-number path, which may also set engineExtras inside
     * identifyManufactor.
     */
    private void detectHardware() {
        String str;
        // MTK devices read only the camera-info proc file. Every other platform is dispatched by
        // API level below.
        if ("mtk".equals(CWDeviceInfo.getDeviceInfo().getPlatform())) {
            str = readMtkCameraInfo();

            log(logTag, "ReadMTkScanManufactor130 scantype str=" + str);

            // A missing file (null) or a blank first line is taken as a Zebra SE4710 rather than
            // unknown. Only a non-empty string with no known marker yields UNKNOWN.
            if (null == str || str.isEmpty()) {
                setEngineName("SE4710");
                setManufactor("Zebra");
                return;
            }

            // The substrings are checked in order, so a name that contains both "se47xx" and
            // "hsm_mipi" resolves to SE4710.
            if (str.contains("se47xx")) {
                setEngineName("SE4710");
                setManufactor("Zebra");
                return;
            } else if (str.contains("hsm_mipi")) {
                setEngineName("N5703");
                setManufactor("HONYWELL");
                return;
            }
            setEngineName(Barcode2DSHardwareInfo.UNKNOWN);
            setManufactor(Barcode2DSHardwareInfo.UNKNOWN);

        } else {
            // API 24 and 25 use the subdev-based reader, which sets both fields itself, so its
            // return value is not needed here.
            if (isAndroid7()) {
                readQualcommScanType70();
            } else if (isAndroid9() || isAndroid10() || isAndroid11OrLater()) {
                // The model-number file takes priority. The subdev name is read only when that
                // file is missing or holds a name identifyManufactor does not recognise.
                if (!identifyManufactor()) {
                    str = readQualcommScanType90();

                    log(logTag, "android90 scantype str=" + str);
                    // Only null is tested here. An empty string goes through the substring checks,
                    // matches none of them and also ends as SE4710.
                    if (null == str) {
                        setEngineName("SE4710");
                        setManufactor("Zebra");
                        return;
                    }

                    // "hsm_imager" is tested first, and the extra substring picks the model. For
                    // example, a name with "hsm_imager" and "6-0048" gives HONYWELL_3601, while
                    // "hsm_imager" alone gives HONYWELL_3603.
                    if (str.contains("hsm_imager")) {
                        if (str.contains("6-0018")) {
                            setEngineName("N6603");
                        } else if (str.contains("6-0048")) {
                            setEngineName("HONYWELL_3601");
                        } else {
                            setEngineName("HONYWELL_3603");
                        }
                        setManufactor("HONYWELL");
                    } else if (str.contains("qcom,se")) {
                        setEngineName("SE4710");
                        setManufactor("Zebra");
                    } else if (str.contains("6-00c0")) {
                        setEngineName("IA_400S");
                        setManufactor("COASIA");
                    } else {
                        setEngineName("SE4710");
                        setManufactor("Zebra");
                    }
                }

            } else {
                // For a model containing "8909", the id is read from the scanner-id file. Any id
                // of 0 or more maps to Zebra SE4750. The negative codes from readScannerId, -3 for
                // a missing file and -2 for a parse failure, or any other negative value, give
                // UNKNOWN.
                if (DeviceConfiguration_qcom.getModel().contains("8909")) {
                    int scannerId = readScannerId();

                    if (scannerId == 0 || scannerId == 1) {
                        setEngineName("SE4750");
                        setManufactor("Zebra");
                    } else if (scannerId > 1) {
                        setEngineName("SE4750");
                        setManufactor("Zebra");
                    } else {
                        setEngineName(Barcode2DSHardwareInfo.UNKNOWN);
                        setManufactor(Barcode2DSHardwareInfo.UNKNOWN);
                    }

                } else {
                    // readCameraInfo returns "" rather than null when the file is missing or
                    // unreadable, so the contains calls below are safe. The first matching
                    // substring wins, in the listed order.
                    str = readCameraInfo();
                    log(logTag, "-----HardwareType result=" + str);
                    if (str.contains("6603")) {//霍尼韦尔N6603
                        setEngineName("N6603");
                        setManufactor("HONYWELL");
                    } else if (str.contains("3601")) {//霍尼韦尔3601
                        setEngineName("HONYWELL_3601");
                        setManufactor("HONYWELL");
                    } else if (str.contains("4710")) {//SE4710
                        setEngineName("SE4710");
                        setManufactor("Zebra");
                    } else if (str.contains("4750")) {//SE4750
                        setEngineName("SE4750");
                        setManufactor("Zebra");
                    } else if (str.contains("2100")) {
                        setEngineName("SE2100");
                        setManufactor("Zebra");
                    } else if (str.contains("FrontCamera:ialengmipiraw")) {
                        setEngineName("IA_400S");
                        setManufactor("COASIA");
                    } else {
                        setEngineName(Barcode2DSHardwareInfo.UNKNOWN);
                        setManufactor(Barcode2DSHardwareInfo.UNKNOWN);
                    }
                }
            }
        }

        // The log runs only on paths that reach the end. Branches that return early skip it.
        log(logTag, "-----HardwareType 扫描头类型=" + engineName);
        log(logTag, "-----HardwareType 扫描头厂家=" + manufactor);
    }

    /**
     * An empty string means "not yet detected"; getEngineName uses that to decide whether to run
     * detection.
     */
    private String engineName = "";

    private void setEngineName(String engineName) {
        this.engineName = engineName;
    }

    /**
     * Same empty-means-undetected rule as engineName, checked by getManufactor.
     */
    private String manufactor = "";
    /**
     * Set only when identifyManufactor matches a Zebra model ending in DP, SR or MR. Otherwise it
     * stays "".
     */
    private String engineExtras = "";

    private void setManufactor(String manufactor) {
        this.manufactor = manufactor;
    }

    /**
     * Read only on the "8909" branch. The file's first line must parse as a decimal int.
     */
    private String scannerIdPath = "/storage/sdcard0/.2DScannerId";

    // Returns -3 if the id file is missing, -2 if it cannot be parsed.
    private int readScannerId() {
        int  scannerId = -2;

        File file = new File(scannerIdPath);
        // The missing-file case returns before any stream is opened, so it is told apart from a
        // parse failure.
        if (!file.exists()) {
            return -3;
        }

        FileInputStream fis = null;
        InputStreamReader isr = null;
        BufferedReader br = null;
        try {

            fis = new FileInputStream(file);
            isr = new InputStreamReader(fis);
            br = new BufferedReader(isr);
            String tmp = br.readLine();
            scannerId = Integer.parseInt(tmp);
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            try {
                if (null != fis) fis.close();
                if (null != isr) isr.close();
                if (null != br) br.close();
            } catch (Exception ex) {
            }
        }

        return scannerId;
    }

    /**
     * Returns the first line of the file, or "" when the file is missing, empty or throws while
     * being read. Unlike readFile, it never returns null.
     */
    private String readCameraInfo() {
        String hardwareType = "";
        File file = new File("/proc/wtk_cameraInfo");
        if (!file.exists()) {
            return hardwareType;
        }
        FileInputStream fis = null;
        InputStreamReader isr = null;
        BufferedReader br = null;
        try {

            fis = new FileInputStream("/proc/wtk_cameraInfo");
            isr = new InputStreamReader(fis);
            br = new BufferedReader(isr, 1024 * 4);
            hardwareType = br.readLine();
            log(logTag, "/proc/wtk_cameraInfo:" + hardwareType);
            // readLine returns null on an empty file. Turning that into "" keeps the contract that
            // callers receive a non-null string.
            if (null == hardwareType) {
                hardwareType = "";
            }
        } catch (Exception ex) {
        } finally {
            try {
                if (null != fis) fis.close();
                if (null != isr) isr.close();
                if (null != br) br.close();
            } catch (Exception ex) {
            }
        }

        return hardwareType;
    }

    /**
     * Reads the same proc file as readCameraInfo, but through readFile, so it can return null. The
     * MTK branch checks for that.
     */
    private String readMtkCameraInfo() {

        log(logTag, "ReadMTkScanManufactor130");
        return readFile("/proc/wtk_cameraInfo");
    }

    /**
     * Returns null when the model-number file does not exist. identifyManufactor treats that as
     * "not identified".
     */
    private String readModelNumber() {
        log(logTag, "ReadQualcommScanType90");
        return readFile("/sys/class/misc/sdl_control/model_number");
    }

    /**
     * subdev18 is tried first, and subdev17 is used only if it is missing or blank. The result may
     * still be null when neither file exists.
     */
    private String readQualcommScanType90() {
        log(logTag, "ReadQualcommScanType90");
        String str = readFile("/sys/class/video4linux/v4l-subdev18/name");
        if (null == str || str.isEmpty()) {
            str = readFile("/sys/class/video4linux/v4l-subdev17/name");
        }
        return str;
    }

    /**
     * Unlike the API-28+ reader, this method classifies the name itself and sets both fields. It
     * returns the raw name, or null when nothing was read.
     */
    private String readQualcommScanType70() {
        log(logTag, "ReadQualcommScanType70");
        String str = readFile("/sys/class/video4linux/v4l-subdev19/name");
        if (null == str || str.isEmpty()) {
            str = readFile("/sys/class/video4linux/v4l-subdev18/name");
        }

        log(logTag, "android70 scantype str=" + str);

        // With no readable name, the engine defaults to Zebra SE4710, matching the default used on
        // the other paths.
        if (null == str || str.isEmpty()) {
            setEngineName("SE4710");
            setManufactor("Zebra");
            return null;
        }

        // "qcom,enginectrl" is checked before "qcom,se", so a COASIA engine is not taken for
        // Zebra.
        if (str.contains("hsm_imager")) {
            if (str.contains("6-0018")) {
                setEngineName("N6603");
            } else if (str.contains("6-0048")) {
                setEngineName("HONYWELL_3601");
            } else {
                setEngineName("HONYWELL_3603");
            }
            setManufactor("HONYWELL");
        } else if (str.contains("qcom,enginectrl")) {
            setEngineName("IA_400S");
            setManufactor("COASIA");
        } else if (str.contains("qcom,se")) {
            setEngineName("SE4710");
            // Inside the Zebra case, a "2100" anywhere in the name upgrades SE4710 to SE2100. For
            // example, "qcom,se2100" gives SE2100.
            if (str.contains("2100")) {
                setEngineName("SE2100");
            }
            setManufactor("Zebra");
        } else {
            setEngineName("SE4710");
            setManufactor("Zebra");
        }

        return str;
    }

    /**
     * Returns null for a missing path, the first line for a readable file, and null again for an
     * empty file. It returns "" when reading throws before readLine returns.
     */
    private String readFile(String path) {
        String str = "";
        File file = new File(path);
        if (!file.exists()) {
            log(logTag, "ReadQualcommScanType ==> 找不到路径:" + path);
            return null;
        }

        FileInputStream fis = null;
        InputStreamReader isr = null;
        BufferedReader br = null;
        try {

            fis = new FileInputStream(file);
            isr = new InputStreamReader(fis);
            br = new BufferedReader(isr);
            // Only the first line is used. Sysfs and proc nodes read here are single-value files.
            str = br.readLine();

            log(logTag, "ReadFile " + path + "==> data=" + str);
        } catch (Exception ex) {
            log(logTag, "ReadFile " + path + "==>ex=" + ex.getMessage());
            ex.printStackTrace();
        } finally {
            try {
                if (null != fis) fis.close();
                if (null != isr) isr.close();
                if (null != br) br.close();
            } catch (Exception ex) {
            }
        }

        return str;
    }

    /**
     * Maps API 24 and 25 to the Android 7 path. API 26 and 27 are matched by none of these
     * helpers.
     */
    private boolean isAndroid7() {

        int currentapiVersion = Build.VERSION.SDK_INT;

        if (currentapiVersion == 24 || currentapiVersion == 25) {

            return true;
        } else {

            return false;
        }
    }

    private boolean isAndroid9() {
        int currentapiVersion = Build.VERSION.SDK_INT;

        if (currentapiVersion == 28) {

            return true;
        } else {

            return false;
        }
    }

    private boolean isAndroid10() {
        int currentapiVersion = Build.VERSION.SDK_INT;

        if (currentapiVersion == 29) {

            return true;
        } else {

            return false;
        }
    }

    /**
     * Open-ended, so new API levels take the model-number path by default.
     */
    private boolean isAndroid11OrLater() {
        int currentapiVersion = Build.VERSION.SDK_INT;
        if (currentapiVersion >= 30) {
            return true;
        }
        return false;
    }




    /**
     * Returns true only when the model number names a known engine, and in that case both fields
     * are already set. Returning false leaves the fields untouched for the caller's fallback.
     */
    private boolean identifyManufactor() {
        String str = readModelNumber();
        log(logTag, "getHardwareManufactor str=" + str);
        if (null == str) {
            return false;
        }
        // Honeywell names must match exactly, so "N6803FR" is matched as a whole. A longer string
        // such as "N6603X" matches none of them.
        if (str.equals("N6703") || str.equals("N6603") || str.equals("N5703") || str.equals("EX30") || str.equals("N6803") || str.equals("N6803FR") || str.equals("N6803MR")) {
            if (str.equals("N6703")) {
                setEngineName("N6703");
            } else if (str.equals("N6603")) {
                setEngineName("N6603");
            } else if (str.equals("N5703")) {
                setEngineName("N5703");
            } else if (str.equals("EX30")) {
                setEngineName("EX30");
            } else if (str.equals("N6803")) {
                setEngineName("N6803");
            } else if (str.equals("N6803FR")) {
                setEngineName("N6803FR");
            } else if (str.equals("N6803MR")) {
                setEngineName("N6803MR");
            }
            setManufactor("HONYWELL");
        } else if (str.contains("SE4710") || str.contains("SE4750") || str.contains("SE4850") || str.contains("SE4720") || str.contains("SE2100") || str.contains("SE4770") || str.contains("SE5500") || str.contains("SE4100")) {

            // Zebra names are matched by substring, and the first listed model found wins. For
            // example, "SE4750SR" gives engine SE4750, manufactor Zebra and engineExtras "SR".
            if (str.contains("SE4710")) {
                setEngineName("SE4710");
            } else if (str.contains("SE4750")) {
                setEngineName("SE4750");
            } else if (str.contains("SE4850")) {
                setEngineName("SE4850");
            } else if (str.contains("SE4720")) {
                setEngineName("SE4720");
            } else if (str.contains("SE2100")) {
                setEngineName("SE2100");
            } else if (str.contains("SE4770")) {
                setEngineName("SE4770");
            } else if (str.contains("SE5500")) {
                setEngineName("SE5500");
            } else if (str.contains("SE4100")) {
                setEngineName("SE4100");
            }
            if (str.endsWith("DP")) {
                engineExtras = "DP";
            } else if (str.endsWith("SR")) {
                engineExtras = "SR";
            } else if (str.endsWith("MR")) {
                engineExtras = "MR";
            }

            setManufactor("Zebra");

        } else if (str.equals("ds7000p")) {
            setEngineName("ds7000p");
            setManufactor("IDATA");
        } else if (str.equals("ia100s") || "ia417s".equals(str)) {
            if ("ia417s".equals(str)) {
                setEngineName("ia417s");
            } else {
                setEngineName("ia100s");
            }
            setManufactor("COASIA");
        } else if (str.equals("e3200")) {
            setEngineName("e3200");
            setManufactor("MOBYDATA");
        } else if (str.equals("cm60_newland") || str.equals("cm47_newland") || str.equals("cm30_newland")) {
            setEngineName(str);
            setManufactor("NEWLAND");
        } else if (str.equalsIgnoreCase("cw9281")) {
            setEngineName(str);
            setManufactor("CW");
        } else {
            // Unrecognised names return false before any setter is called, so detectHardware can
            // fall back to the subdev name.
            return false;
        }
        return true;
    }

    @Override
    public String getEngineName() {
        // Detection runs again on every call while the field is still empty. Once it is set, the
        // cached value is returned.
        if (engineName == null || engineName.equals("")) detectHardware();
        return engineName;
    }

    @Override
    public String getManufactor() {
        // Calls the same detectHardware as getEngineName. Whichever getter runs first fills both
        // fields.
        if (manufactor.equals("")) detectHardware();
        return manufactor;
    }

    /**
     * Debug-level logcat output under the given tag.
     */
    private static void log(String tag, String string) {
        Log.d(tag, string);
    }

    @Override
    public String getEngineExtrasInfo() {
        // Does not start detection, so it returns "" until getEngineName or getManufactor has run.
        return engineExtras;
    }

}
