/*
 * Works out which scan engine and which maker the device has by reading kernel and sysfs text
 * files, and caches the result in public string fields. The first call to getEngineName or
 * getManufactor that finds its field empty runs detectHardwareType. That method picks one branch
 * from the platform string, the SDK level or the model. Each branch reads a file and maps
 * substrings of its first line to an engine name and maker. getEngineExtrasInfo never starts
 * detection, so it returns "" until one of the other two getters has run detection.
 */
package com.rscja.team.qcom.barcode;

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

public class QcomBarcodeHardwareInfo implements IBarcode2DSHardwareInfo
{

  public String tag = "DeviceAPI_2DSHardwareInfo";
  public String engineName = "";
  public String manufactor = "";
  public String scannerIdPath = "/storage/sdcard0/.2DScannerId";
  /**
   * Set only by the Zebra branch of matchModelNumber, so every other detection path leaves it "".
   */
  public String engineExtrasInfo = "";

  private void setEngineName(String engineName) {
    this.engineName = engineName;
  }

  private void setManufactor(String manufactor) {
    this.manufactor = manufactor;
  }

  /**
   * Branch order matters: platform "mtk" wins over any SDK level, then SDK 24-25, then SDK 28 and
   * up. Everything else goes to the 8909 model check or the camera info file. An unrecognised
   * "mtk" string ends as UNKNOWN.
   */
  private void detectHardwareType() {
    String str;

    // A missing or blank /proc/wtk_cameraInfo on this platform falls back to SE4710/Zebra rather
    // than UNKNOWN.
    if ("mtk".equals(CWDeviceInfo.getDeviceInfo().getPlatform())){
      str = readMtkScanType();
      logDebug(this.tag, "ReadMTkScanManufactor130 scantype str=" + str);
      if ((str == null) || (str.isEmpty())) {
        this.engineName = "SE4710";
        this.manufactor = "Zebra";
        return;
      }
      if (str.contains("se47xx")) {
        this.engineName = "SE4710";
        this.manufactor = "Zebra";
        return;
      }
      if (str.contains("hsm_mipi")){
        this.engineName = "N5703";
        this.manufactor = "HONYWELL";
        return;
      }
      this.engineName = Barcode2DSHardwareInfo.UNKNOWN;
      this.manufactor = Barcode2DSHardwareInfo.UNKNOWN;
      // 如果有其他类型的设备，可以在这里添加
    }else if (isAndroid7()) {
      // readScanTypeAndroid7 assigns engineName and manufactor itself; the string it returns is
      // not used further here.
      str = readScanTypeAndroid7(); // 安卓7.0处理逻辑

    }else if (isAndroid9() || isAndroid10() || isAndroid11OrLater()) {
      // A recognised model number wins: matchModelNumber has already filled the fields, so the
      // sub-device names are not read.
      if (!matchModelNumber()) {
        str = readScanTypeAndroid9();
        logDebug(this.tag, "android90 scantype str=" + str);
        // Null means the sub-device 17 file is missing or the file read was empty; either case
        // defaults to Zebra.
        if (str == null) {
          this.engineName = "SE4710";
          this.manufactor = "Zebra";
          return;
        }
        // For example, "hsm_imager 6-0048" becomes HONYWELL_3601, and any other hsm_imager address
        // becomes HONYWELL_3603.
        if (str.contains("hsm_imager")) {
          if (str.contains("6-0018"))
            this.engineName = "N6603";
          else if (str.contains("6-0048"))
            this.engineName = "HONYWELL_3601";
          else {
            this.engineName = "HONYWELL_3603";
          }
          this.manufactor = "HONYWELL";
        } else if (str.contains("qcom,se")) {
          this.engineName = "SE4710";
          this.manufactor = "Zebra";
        } else if (str.contains("6-00c0")) {
          this.engineName = "IA_400S";
          this.manufactor = "COASIA";
        } else {
          this.engineName = "SE4710";
          this.manufactor = "Zebra";
        }
      }
    }else if (DeviceConfiguration_qcom.getModel().contains("8909")) {
      int scannerId = readScannerIdFile();
      // The id 0/1 case and the greater-than-1 case give the same result, so any non-negative id
      // means SE4750. The -2 and -3 error codes give UNKNOWN.
      if ((scannerId == 0) || (scannerId == 1)) {
        this.engineName = "SE4750";
        this.manufactor = "Zebra";
      } else if (scannerId > 1) {
        this.engineName = "SE4750";
        this.manufactor = "Zebra";
      } else {
        this.engineName = Barcode2DSHardwareInfo.UNKNOWN;
        this.manufactor = Barcode2DSHardwareInfo.UNKNOWN;
      }
    }else {
      // readCameraInfo returns "" rather than null, so the contains chain below needs no null
      // check.
      str = readCameraInfo();
      logDebug(this.tag, "-----HardwareType result=" + str);
      // The first match wins, so a line holding both "6603" and "4710" is reported as N6603.
      if (str.contains("6603")) {
        this.engineName = "N6603";
        this.manufactor = "HONYWELL";
      } else if (str.contains("3601")) {
        this.engineName = "HONYWELL_3601";
        this.manufactor = "HONYWELL";
      } else if (str.contains("4710")) {
        this.engineName = "SE4710";
        this.manufactor = "Zebra";
      } else if (str.contains("4750")) {
        this.engineName = "SE4750";
        this.manufactor = "Zebra";
      } else if (str.contains("2100")) {
        this.engineName = "SE2100";
        this.manufactor = "Zebra";
      } else if (str.contains("FrontCamera:ialengmipiraw")) {
        this.engineName = "IA_400S";
        this.manufactor = "COASIA";
      } else {
        this.engineName = Barcode2DSHardwareInfo.UNKNOWN;
        this.manufactor = Barcode2DSHardwareInfo.UNKNOWN;
      }
    }
    logDebug(tag,"-----HardwareType 扫描头类型="+ engineName);
    logDebug(tag,"-----HardwareType 扫描头厂家="+ manufactor);
  }

  /**
   * Shared by every step so each file read and each decision is traced under the same tag.
   */
  public static void logDebug(String tag, String message)
  {
    Log.d(tag, message);
  }

  /**
   * Only API 24 and 25 count; 26 and 27 fall through to the later branches.
   */
  private boolean isAndroid7()
  {
    int i = Build.VERSION.SDK_INT;
    return (i == 24) || (i == 25);
  }
  private boolean isAndroid9() {
    int i = Build.VERSION.SDK_INT;
    return i == 28;
  }
  private boolean isAndroid10() {
    int i = Build.VERSION.SDK_INT;
    return i == 29;
  }

  public final boolean isAndroid11OrLater() {
    int i = Build.VERSION.SDK_INT;
    return i >= 30; // Android 11 对应 SDK_INT 30 及以上
  }

  /**
   * Returns true only after setting engineName and manufactor for a recognised model string. It
   * returns false without touching either field, and also when the file is missing (null).
   */
  public final boolean matchModelNumber() {
    String modelNumber=readModelNumber();
    logDebug(this.tag, "getHardwareManufactor str=" + modelNumber);
    if (modelNumber == null)
      return false;
    // Honeywell names must match exactly, so a trailing suffix such as "N6703X" falls through to
    // the checks below.
    if ((modelNumber.equals("N6703")) || (modelNumber.equals("N6603")) || (modelNumber.equals("N5703"))
            || (modelNumber.equals("EX30")) || (modelNumber.equals("N6803"))
            || (modelNumber.equals("N6803FR")) || (modelNumber.equals("N6803MR"))
            || (modelNumber.equals("N6803LR")) || (modelNumber.equals("N6803VE")))
    {
      if (modelNumber.equals("N6703")) {
        this.engineName = "N6703";
      } else if (modelNumber.equals("N6603")) {
        this.engineName = "N6603";
      } else if (modelNumber.equals("N5703")) {
        this.engineName = "N5703";
      } else if (modelNumber.equals("EX30")) {
        this.engineName = "EX30";
      } else if (modelNumber.equals("N6803")) {
        this.engineName = "N6803";
      } else if (modelNumber.equals("N6803FR")) {
        this.engineName = "N6803FR";
      } else if (modelNumber.equals("N6803MR")) {
        this.engineName = "N6803MR";
      } else if (modelNumber.equals("N6803LR")) {
        this.engineName = "N6803LR";
      } else if (modelNumber.equals("N6803VE")) {
        this.engineName = "N6803VE";
      }
      this.manufactor = "HONYWELL";
    }
    else {
      // Zebra names are matched as substrings in the listed order. For example, "SE4750SR" sets
      // engineName SE4750, engineExtrasInfo SR and manufactor Zebra.
      if ((modelNumber.contains("SE4710")) || (modelNumber.contains("SE4750"))
              || (modelNumber.contains("SE4850")) || (modelNumber.contains("SE4720"))
              || (modelNumber.contains("SE2100")) || (modelNumber.contains("SE4770"))
              || (modelNumber.contains("SE5500")) || (modelNumber.contains("SE4100")))
      {
        if (modelNumber.contains("SE4710"))
          this.engineName = "SE4710";
        else if (modelNumber.contains("SE4750"))
          this.engineName = "SE4750";
        else if (modelNumber.contains("SE4850"))
          this.engineName = "SE4850";
        else if (modelNumber.contains("SE4720"))
          this.engineName = "SE4720";
        else if (modelNumber.contains("SE2100"))
          this.engineName = "SE2100";
        else if (modelNumber.contains("SE4770"))
          this.engineName = "SE4770";
        else if (modelNumber.contains("SE5500"))
          this.engineName = "SE5500";
        else if (modelNumber.contains("SE4100")) {
          this.engineName = "SE4100";
        }
        // Only these three suffixes are recorded; any other ending leaves engineExtrasInfo
        // unchanged.
        if (modelNumber.endsWith("DP")) {
          this.engineExtrasInfo = "DP";
        } else if (modelNumber.endsWith("SR")) {
          this.engineExtrasInfo = "SR";
        } else if (modelNumber.endsWith("MR")) {
          this.engineExtrasInfo = "MR";
        }
        this.manufactor = "Zebra";
      }
      else if (modelNumber.equals("ds7000p")) {
        this.engineName = "ds7000p";
        this.manufactor = "IDATA";
      } else if ((modelNumber.equals("ia100s")) || ("ia417s".equals(modelNumber))) {
        if ("ia417s".equals(modelNumber))
          this.engineName = "ia417s";
        else {
          this.engineName = "ia100s";
        }
        this.manufactor = "COASIA";
      }
      else if (modelNumber.equals("e3200")) {
        this.engineName = "e3200";
        this.manufactor = "MOBYDATA";
      }
      else if ((modelNumber.equals("cm60_newland")) || (modelNumber.equals("cm47_newland"))
              || (modelNumber.equals("cm30_newland"))) {
        this.engineName = modelNumber;
        this.manufactor = "NEWLAND";
      }
      else if (modelNumber.equalsIgnoreCase("cw9281")) {
        this.engineName = modelNumber;
        this.manufactor = "CW";
      } else {
        // Unrecognised models let detectHardwareType go on to read the video sub-device names.
        return false;
      }
    }
    return true;
  }


  @Override
  public String getEngineName()
  {
    // Detection runs lazily and fills both fields, so a later getManufactor call usually finds
    // manufactor set and does not detect again.
    if ((this.engineName == null) || (this.engineName.equals(""))) {
      detectHardwareType();
    }
    return this.engineName;
  }
  @Override
  public String getManufactor() {
    // Dereferences manufactor directly, so it relies on the field still holding its non-null
    // default or a detected value.
    if (this.manufactor.equals("")) {
      detectHardwareType();
    }
    return this.manufactor;
  }

  @Override
  public String getEngineExtrasInfo() {
    // Reads the cached field only. Call getEngineName or getManufactor first for it to hold a
    // detected suffix.
    return this.engineExtrasInfo;
  }

  // Returns -3 when the file is missing and -2 when it cannot be read or parsed.
  public final int readScannerIdFile()
  {
    // Stays -2 if opening, reading or parsing fails, because the catch only logs.
    int scannerId = -2;
    File file = new File(this.scannerIdPath);
    if (!file.exists())
    {
      return -3;
    }

    FileInputStream inputStream = null;
    BufferedReader bufferedReader = null;
    InputStreamReader inputStreamReader = null;
    try {
      inputStream = new FileInputStream(file);
      inputStreamReader = new InputStreamReader(inputStream);
      bufferedReader = new BufferedReader(inputStreamReader);

      // An empty file makes readLine return null, parseInt then throws, and the result is -2.
      scannerId = Integer.parseInt(bufferedReader.readLine());
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    finally {
      try {
        inputStream.close();
        inputStreamReader.close();
        bufferedReader.close();
      }
      catch (Exception ignored)
      {
      }
    }
    return scannerId;
  }
  public final String readCameraInfo()
  {
    // "" is returned for a missing file, an empty file or a read error, so callers never get null.
    String result = "";
    String path = "/proc/wtk_cameraInfo";
    File file = new File(path);
    String line;
    if (!file.exists()) {
      return result;
    }

    FileInputStream inputStream = null;
    InputStreamReader inputStreamReader = null;
    BufferedReader bufferedReader = null;
    try {
      inputStream = new FileInputStream(path);
      inputStreamReader = new InputStreamReader(inputStream);
      bufferedReader = new BufferedReader(inputStreamReader, 4096);

      line = bufferedReader.readLine();
      logDebug(tag,"/proc/wtk_cameraInfo:" + line);
      if (line == null) {
        line = "";
      }
      result = line;
    }
    catch (Exception ignored)
    {
    }
    finally {
      try {
        if (inputStream != null)
          inputStream.close();
        if (inputStreamReader != null)
          inputStreamReader.close();
        if (bufferedReader != null)
          bufferedReader.close();
      }
      catch (Exception ignored)
      {
      }
    }
    return result;
  }
  /**
   * Reads the same /proc/wtk_cameraInfo file as readCameraInfo, but through readFile, so it can
   * return null.
   */
  public final String readMtkScanType() {
    logDebug(tag,"ReadMTkScanManufactor130");
    return readFile("/proc/wtk_cameraInfo");
  }

  public final String readModelNumber() {
    logDebug(tag,"ReadQualcommScanType90");
    return readFile("/sys/class/misc/sdl_control/model_number");
  }

  /**
   * Tries sub-device 18 first and falls back to 17 only when 18 is missing or gives nothing.
   */
  public final String readScanTypeAndroid9(){
    String str;
    logDebug(tag,"ReadQualcommScanType90");
    str=readFile("/sys/class/video4linux/v4l-subdev18/name");
    if((str==null) || str.isEmpty())
      str=readFile("/sys/class/video4linux/v4l-subdev17/name");
    return str;
  }

  /**
   * On SDK 24/25 it tries sub-device 19 first, then 18. Unlike the Android 9 reader, it sets the
   * engine fields itself.
   */
  public final String readScanTypeAndroid7(){
    String str;
    logDebug(tag,"ReadQualcommScanType70");
    str=readFile("/sys/class/video4linux/v4l-subdev19/name");
    if((str==null) || str.isEmpty())
      str=readFile("/sys/class/video4linux/v4l-subdev18/name");
    logDebug(tag,"android70 scantype str="+str);
    // With no name to inspect it defaults to SE4710/Zebra and returns null.
    if((str==null) || str.isEmpty()){
      engineName="SE4710";
      manufactor="Zebra";
      return null;
    }
    if(str.contains("hsm_imager")){
      if(str.contains("6-0018"))
        engineName="N6603";
      else if(str.contains("6-0048"))
        engineName="HONYWELL_3601";
      else
        engineName="HONYWELL_3603";
      manufactor="HONYWELL";
      return str;
    }
    else if(str.contains("qcom,enginectrl")){
      engineName="IA_400S";
      manufactor="COASIA";
      return str;
    }
    else if(str.contains("qcom,se")){
      engineName="SE4710";
      // A "qcom,se" name that also contains "2100" becomes SE2100; otherwise it stays SE4710.
      if(str.contains("2100"))
        engineName="SE2100";
      manufactor="Zebra";
      return str;
    }
    else{
      engineName="SE4710";
      manufactor="Zebra";
      return str;
    }

  }
  /**
   * Returns the first line of the file, or null if the file is missing or empty. On a read
   * exception it returns "", because str keeps its initial value.
   */
  public final String readFile(String path) {
    File file = new File(path);
    if (!file.exists()) {
      logDebug(this.tag, "ReadQualcommScanType ==> 找不到路径:" + path);
      return null;
    }

    FileInputStream inputStream = null;
    InputStreamReader inputStreamReader = null;
    BufferedReader bufferedReader = null;
    String str = "";
    try {
      inputStream = new FileInputStream(file);
      inputStreamReader = new InputStreamReader(inputStream);
      bufferedReader = new BufferedReader(inputStreamReader);

      str = bufferedReader.readLine();
      logDebug(this.tag, "ReadFile " + path + "==> data=" + str);
    }
    catch (Exception e)
    {
      logDebug(this.tag, "ReadFile " + path + "==>ex=" + e.getMessage());
      e.printStackTrace();
    }
    finally {
      try {
        if (inputStream != null)
          inputStream.close();
        if (inputStreamReader != null)
          inputStreamReader.close();
        if (bufferedReader != null)
          bufferedReader.close();
      }
      catch (Exception ignored)
      {
      }
    }
    return str;
  }
}
