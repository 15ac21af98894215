/*
 * Turns each scanner command into an Android broadcast aimed at the package held in
 * ScannerUtility.scanner_pkg, so a separate scanner service carries out the work and this class
 * keeps no scan state of its own. Callers get the one shared instance through getScannerInerface.
 * Most commands follow the same path: return quietly on a null Context, optionally log, build an
 * Intent with one of the action strings below plus named extras, then hand it to sendBroadcast,
 * which fixes the target package. isUhfWorking is the only method that reads a value back, from a
 * system setting; getParam_zebra and getScannerParameter return fixed values.
 */
package com.rscja.team.mtk.scanner.utility;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import com.rscja.deviceapi.entity.ScannerParameterEntity;
import com.rscja.scanner.IScanner;
import com.rscja.scanner.OnUhfWorkStateListener;
import com.rscja.scanner.utility.ScannerUtility;

class ScannerNewActionUtility_mtk implements IScanner {

    /**
     * Passed as the tag to every logI call in this class.
     */
    private String TAG = "ScannerInerface";
    /**
     * Starts false, and each command that logs (except setParam_zebra) checks it first; while it
     * stays false those branches are skipped.
     */
    private boolean isDebug = false;

    private void logI(String tag, String msg) {
    }

    /**
     * Filled on the first call to getScannerInerface and reused after that, so every caller in the
     * process shares one instance.
     */
    private static ScannerNewActionUtility_mtk scannerInerface = null;

    /**
     * Private so that the only way to get an instance is getScannerInerface, which keeps the
     * single shared object.
     */
    private ScannerNewActionUtility_mtk() {

    }

    /**
     * Uses double-checked locking: the outer null test skips the lock once the instance exists,
     * and the inner test, run under the class lock, stops a second thread that also saw null from
     * building another copy.
     */
    static ScannerNewActionUtility_mtk getScannerInerface() {
        if (scannerInerface == null) {
            synchronized (ScannerNewActionUtility_mtk.class) {
                if (scannerInerface == null) {
                    scannerInerface = new ScannerNewActionUtility_mtk();
                }
            }
        }
        return scannerInerface;
    }

    /**
     * The receiving service matches intents by these exact action strings, so changing a value
     * here breaks the command that uses it unless the receiver changes too; the extras each action
     * carries are set by the method that sends it.
     */
    private static final String ACTION_OPEN = "com.rscja.scanner.action.OPEN_BARCODE_RFID";//打开键盘助手总开关
    private static final String ACTION_CLOSE = "com.rscja.scanner.action.CLOSE_BARCODE_RFID";//关闭键盘助手总开关

    /**
     * Enable and disable both carry an int extra under the key function, the same key that
     * startScan and stopScan use.
     */
    private static final String ACTION_ENABLE_FUNCTION = "com.rscja.scanner.action.ENABLE_FUNCTION_BARCODE_RFID";//打开功能模块
    private static final String ACTION_DISABLE_FUNCTION = "com.rscja.scanner.action.DISABLE_FUNCTION_BARCODE_RFID";//关闭功能模块

    /**
     * Start and stop also carry the int extra function, which selects the module to start or stop.
     */
    private static final String ACTION_START = "com.rscja.scanner.action.START_BARCODE_RFID";//开始扫描或者读卡 参数(int)
    private static final String ACTION_STOP = "com.rscja.scanner.action.STOP_BARCODE_RFID";//停止扫描 参数(int)

    private static final String ACTION_SUCCESS_SOUND = "com.rscja.scanner.action.SUCCESS_SOUND_BARCODE_RFID";//播放提示音 参数(boolean)
    private static final String ACTION_FAIL_SOUND = "com.rscja.scanner.action.FAIL_SOUND_BARCODE_RFID";//播放提示音 参数(boolean)
    private static final String ACTION_VIBRATE = "com.rscja.scanner.action.VIBRATE_BARCODE_RFID";//扫描成功是否震动提示 参数(boolean)

    private static final String ACTION_OUTPUT = "com.rscja.scanner.action.OUTPUT_BARCODE_RFID";//输出模式 参数(int)
    private static final String ACTION_FORMAT_BARCODE = "com.rscja.scanner.action.FORMAT_BARCODE";//设置条码编码格式 参数(int)

    private static final String ACTION_FORMAT_RFID = "com.rscja.scanner.action.FORMAT_RFID";//设置RFID编码格式 参数(int)

    private static final String ACTION_ENABLE_ENTER = "com.rscja.scanner.action.ENABLE_ENTER_BARCODE_RFID";//是否启用回车 参数(boolean)
    private static final String ACTION_ENABLE_TAB = "com.rscja.scanner.action.ENABLE_TAB_BARCODE_RFID";//是否启用TAB 参数(boolean)

    private static final String ACTION_PREFIX_CHARACTER = "com.rscja.scanner.action.PREFIX_CHARACTER_BARCODE_RFID";//设置前缀 参数(String)
    private static final String ACTION_SUFFIX_CHARACTER = "com.rscja.scanner.action.SUFFIX_CHARACTER_BARCODE_RFID";//设置后缀 参数(String)

    private static final String ACTION_TRIM_LEFT_CHARACTER = "com.rscja.scanner.action.TRIM_LEFT_CHARACTER_BARCODE_RFID";//截取左边字符串 参数(int)
    private static final String ACTION_TRIM_RIGHT_CHARACTER = "com.rscja.scanner.action.TRIM_RIGHT_CHARACTER_BARCODE_RFID";//截取右边字符串 参数(int)

    private static final String ACTION_TIMEOUT = "com.rscja.scanner.action.TIMEOUT_BARCODE_RFID";//设置超时 参数(int)

    private static final String ACTION_FILTER_CHARACTER = "com.rscja.scanner.action.FILTER_CHARACTER_BARCODE_RFID";//过滤字符 参数(String)
    private static final String ACTION_CONTINUOUS_SCAN = "com.rscja.scanner.action.CONTINUOUS_SCAN_BARCODE_RFID";//设置是否连续扫描 参数(boolean)
    private static final String ACTION_CONTINUOUS_SCAN_INTERVAL_TIME = "com.rscja.scanner.action.CONTINUOUS_SCAN_INTERVAL_TIME_BARCODE_RFID";//设置连续扫描间隔时间 参数(int)
    private static final String ACTION_CONTINUOUS_SCAN_TIMEOUT = "com.rscja.scanner.action.CONTINUOUS_SCAN_TIMEOUT_BARCODE_RFID";//设置连续扫描超时时间 参数(int)

    /**
     * The RFID continuous-scan actions are separate strings from the barcode ones above, but they
     * reuse the same extra keys (isContinuous, intervalTime, timeOut), so the action alone tells
     * the receiver which setting to change.
     */
    private static final String ACTION_CONTINUOUS_SCAN_RFID = "com.rscja.scanner.action.CONTINUOUS_SCAN_RFID";//设置是否连续扫描 参数(boolean)
    private static final String ACTION_CONTINUOUS_SCAN_INTERVAL_TIME_RFID = "com.rscja.scanner.action.CONTINUOUS_SCAN_INTERVAL_TIME_RFID";//设置连续扫描间隔时间 参数(int)
    private static final String ACTION_UHF_POWER = "com.rscja.scanner.action.UHF_POWER";//设置UHF功率大小
    private static final String ACTION_CONTINUOUS_SCAN_TIMEOUT_RFID = "com.rscja.scanner.action.CONTINUOUS_SCAN_TIMEOUT_RFID";//设置连续扫描超时时间 参数(int)

    private static final String ACTION_RESET_CONFIG = "com.rscja.scanner.action.RESET_CONFIG_BARCODE_RFID";//恢复出厂设置

    private static final String ACTION_SCAN_KEY_CONFIG = "com.rscja.scanner.action.SCAN_KEY_CONFIG_BARCODE_RFID";//设置扫描按键 int type, int[] scanKey

    private static final String ACTION_SCAN_FAILURE_BROADCAST = "com.rscja.scanner.action.SCAN_FAILURE_BROADCAST";//boolean enable 扫描失败是否发送广播

    private static final String ACTION_SCAN_RESULT_BROADCAST = "com.rscja.scanner.action.SCAN_RESULT_BROADCAST";//广播扫描结果
    private static final String ACTION_SCAN_RESULT_BROADCAST_RFID = "com.rscja.scanner.action.SCAN_RESULT_BROADCAST_RFID";//广播扫描结果RFID

    private static final String ACTION_SCAN_RELEASESCAN = "com.rscja.scanner.action.SCAN_RELEASESCAN"; //是否在松开物理扫描按键时停止扫描

    private static final String ACTION_SCAN_GROUPSEPARATOR = "com.rscja.scanner.action.SCAN_GROUPSEPARATOR"; //是否自动去掉扫描结果的分组符

    private static final String ACTION_SCAN_AUXILIARYLIGHT = "com.rscja.scanner.action.SCAN_AUXILIARYLIGHT"; //设置是否自动开启辅助灯

    private static final String ACTION_SCAN_ZEBRA_PARAM_SET = "com.rscja.scanner.action.SCAN_ZEBRA_PARAM_SET"; // 设置Zebra扫描头参数
    private static final String ACTION_SCAN_KEYBOARD_HELPER_PARAM_REQUEST = "com.rscja.scanner.action.SCAN_KEYBOARD_HELPER_PARAM_REQUEST"; //扫描参数请求
    private static final String ACTION_SCAN_KEYBOARD_HELPER_PARAM_RESPONSE = "com.rscja.scanner.action.SCAN_KEYBOARD_HELPER_PARAM_RESPONSE"; //扫描参数应答

    private static final String ACTION_SCAN_BEGIN_SCANING = "com.rscja.scanner.action.SCAN_BEGIN_SCANING"; //开始扫描
    private static final String ACTION_SCAN_BEGIN_SCANING_NEW = "com.rscja.SCAN_BEGIN_SCANING"; //开始扫描

    private static final String ACTION_SCAN_END_SCANING = "com.rscja.scanner.action.SCAN_END_SCANING"; //结束扫描
    private static final String ACTION_SCAN_END_SCANING_NEW = "com.rscja.SCAN_END_SCANING"; //结束扫描

    private static final String ACTION_BARCODE_NOT_REPEAT = "com.rscja.scanner.action.BARCODE_NOT_REPEAT"; //设置是否可以输出重复标签

    private static final String ACTION_BARCODE_PHOTO = "com.rscja.scanner.action.BARCODE_PHOTO"; //设置是否让扫描结果回传图片

    /**
     * Public, unlike the other actions, so code outside this class can read these three strings.
     */
    public static final String ACTION_UHF_MODE = "com.rscja.scanner.action.UHF_MODE"; //设置uhf模式

    public static final String ACTION_BARCODE_CONTINUOUS_MODE = "com.rscja.scanner.action.BARCODE_CONTINUOUS_MODE"; //设置扫描头连续扫描模式

    public static final String ACTION_BLOCK_SCANKEY = "com.rscja.scanner.action.BLOCK_SCANKEY"; //拦截扫描按键广播

    /**
     * setPackage makes the intent explicit to the scanner package, so only that app's receivers
     * get it and not other apps listening for the same action. Callers have already rejected a
     * null context before reaching here.
     */
    private void sendBroadcast(final Context context, Intent intent) {
        intent.setPackage(ScannerUtility.scanner_pkg);
        context.sendBroadcast(intent);
    }

    @Override
    public void open(Context context) {
        // A null Context drops the command silently: no broadcast, no exception and no return
        // value to signal it. Every command method except isUhfWorking and getParam_zebra follows
        // this rule.
        if (context == null) {
            return;
        }
        if (isDebug) {
            logI(TAG, "打开键盘助手总开关");
        }
        // Carries no extras; the action string alone tells the receiver what to do.
        Intent intent = new Intent(ACTION_OPEN);
        sendBroadcast(context, intent);
    }

    @Override
    public void close(Context context) {
        if (context == null) {
            return;
        }
        if (isDebug) {
            logI(TAG, "关闭键盘助手总开关");
        }
        Intent intent = new Intent(ACTION_CLOSE);
        sendBroadcast(context, intent);
    }

    @Override
    public void enableFunction(Context context, int function) {
        if (context == null) {
            return;
        }
        if (isDebug) {
            logI(TAG, "打开功能模块 function=" + function);
        }
        Intent intent = new Intent(ACTION_ENABLE_FUNCTION);
        // The int function goes through as given, with no range check here, so the receiver
        // decides how to treat unknown values.
        intent.putExtra("function", function);
        sendBroadcast(context, intent);
        // sendBroadcast returns before the receiver runs, and this 100 ms pause holds the caller
        // back before its next step, such as a startScan call. The pause blocks the calling
        // thread, so on the UI thread it stalls the interface for that time. An interrupt ends the
        // pause early and only prints the trace.
        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void disableFunction(Context context, int function) {
        if (context == null) {
            return;
        }
        if (isDebug) {
            logI(TAG, "关闭功能模块 function=" + function);
        }
        Intent intent = new Intent(ACTION_DISABLE_FUNCTION);
        intent.putExtra("function", function);
        sendBroadcast(context, intent);
        // Same 100 ms blocking pause as in enableFunction, applied after the disable broadcast.
        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void startScan(Context context, int function) {
        if (context == null) {
            return;
        }
        if (isDebug) {
            logI(TAG, "开始扫描或者读卡 function=" + function);
        }
        // Unlike enableFunction and disableFunction, start and stop return right after sending,
        // with no pause.
        Intent intent = new Intent(ACTION_START);
        intent.putExtra("function", function);
        sendBroadcast(context, intent);
    }

    @Override
    public void stopScan(Context context, int function) {
        if (context == null) {
            return;
        }
        if (isDebug) {
            logI(TAG, "停止扫描 function=" + function);
        }
        Intent intent = new Intent(ACTION_STOP);
        intent.putExtra("function", function);
        sendBroadcast(context, intent);
    }

    @Override
    public void enablePlaySuccessSound(Context context, boolean successSound) {
        if (context == null) {
            return;
        }
        if (isDebug) {
            logI(TAG, "播放提示音 successSound=" + successSound);
        }
        Intent intent = new Intent(ACTION_SUCCESS_SOUND);
        // The receiver reads values by extra key, so each key, here successSound, must stay the
        // same as the one the service expects, whatever the Java parameter is called.
        intent.putExtra("successSound", successSound);
        sendBroadcast(context, intent);
    }

    @Override
    public void enablePlayFailureSound(Context context, boolean failureSound) {
        if (context == null) {
            return;
        }
        if (isDebug) {
            logI(TAG, "播放提示音  failureSound=" + failureSound);
        }
        Intent intent = new Intent(ACTION_FAIL_SOUND);
        // Uses its own action and the key failureSound, so the success and failure sounds are
        // switched separately.
        intent.putExtra("failureSound", failureSound);
        sendBroadcast(context, intent);
    }

    @Override
    public void enableVibrate(Context context, boolean vibrate) {
        if (context == null) {
            return;
        }
        if (isDebug) {
            logI(TAG, "扫描成功是否震动提示 vibrate=" + vibrate);
        }
        Intent intent = new Intent(ACTION_VIBRATE);
        intent.putExtra("vibrate", vibrate);
        sendBroadcast(context, intent);
    }

    @Override
    public void setOutputMode(Context context, int mode) {
        if (context == null) {
            return;
        }
        if (isDebug) {
            logI(TAG, "输出模式 mode=" + mode);
        }
        Intent intent = new Intent(ACTION_OUTPUT);
        // mode is sent as given with no check; the meaning of each value is decided by the
        // receiving service.
        intent.putExtra("mode", mode);
        sendBroadcast(context, intent);
    }

    @Override
    public void setBarcodeEncodingFormat(Context context, int format) {
        if (context == null) {
            return;
        }
        if (isDebug) {
            logI(TAG, "设置条码编码格式 format=" + format);
        }
        Intent intent = new Intent(ACTION_FORMAT_BARCODE);
        // Both encoding setters use the key format and differ only in action, barcode here and
        // RFID in the next method.
        intent.putExtra("format", format);
        sendBroadcast(context, intent);
    }

    @Override
    public void setRFIDEncodingFormat(Context context, int format) {
        if (context == null) {
            return;
        }
        if (isDebug) {
            logI(TAG, "设置RFID编码格式 format=" + format);
        }
        Intent intent = new Intent(ACTION_FORMAT_RFID);
        intent.putExtra("format", format);
        sendBroadcast(context, intent);
    }

    @Override
    public void enableEnter(Context context, boolean enter) {
        if (context == null) {
            return;
        }
        if (isDebug) {
            logI(TAG, "是否启用回车 enter=" + enter);
        }
        Intent intent = new Intent(ACTION_ENABLE_ENTER);
        // enableEnter and enableTAB each send only their own flag; this class does not keep or
        // combine the two.
        intent.putExtra("enter", enter);
        sendBroadcast(context, intent);
    }

    @Override
    public void enableTAB(Context context, boolean tab) {
        if (context == null) {
            return;
        }
        if (isDebug) {
            logI(TAG, "是否启用TAB tab=" + tab);
        }
        Intent intent = new Intent(ACTION_ENABLE_TAB);
        intent.putExtra("tab", tab);
        sendBroadcast(context, intent);
    }

    @Override
    public void setSuffix(Context context, String suffix) {
        if (context == null) {
            return;
        }
        if (isDebug) {
            logI(TAG, "设置后缀字符 suffix=" + suffix);
        }
        Intent intent = new Intent(ACTION_SUFFIX_CHARACTER);
        // The string goes into the extra as is, so a null suffix is sent as a null extra rather
        // than being turned into an empty string.
        intent.putExtra("suffix", suffix);
        sendBroadcast(context, intent);
    }

    @Override
    public void setPrefix(Context context, String prefix) {
        if (context == null) {
            return;
        }
        if (isDebug) {
            logI(TAG, "设置前缀字符 prefix=" + prefix);
        }
        Intent intent = new Intent(ACTION_PREFIX_CHARACTER);
        intent.putExtra("prefix", prefix);
        sendBroadcast(context, intent);
    }

    @Override
    public void interceptTrimLeft(Context context, int num) {
        if (context == null) {
            return;
        }
        if (isDebug) {
            logI(TAG, "截取左边字符串 num=" + num);
        }
        Intent intent = new Intent(ACTION_TRIM_LEFT_CHARACTER);
        // num is not checked here, so zero or negative counts reach the receiver unchanged.
        intent.putExtra("num", num);
        sendBroadcast(context, intent);
    }

    @Override
    public void interceptTrimRight(Context context, int num) {
        if (context == null) {
            return;
        }
        if (isDebug) {
            logI(TAG, "截取右边字符串 num=" + num);
        }
        Intent intent = new Intent(ACTION_TRIM_RIGHT_CHARACTER);
        intent.putExtra("num", num);
        sendBroadcast(context, intent);
    }

    @Override
    public void setScanOutTime(Context context, int time) {
        if (context == null) {
            return;
        }
        if (isDebug) {
            logI(TAG, "设置超时时间 time=" + time);
        }
        Intent intent = new Intent(ACTION_TIMEOUT);
        // time is forwarded under the key time with no unit conversion or range check in this
        // class.
        intent.putExtra("time", time);
        sendBroadcast(context, intent);
    }

    @Override
    public void filterCharacter(Context context, String chars) {
        if (context == null) {
            return;
        }
        if (isDebug) {
            logI(TAG, "过滤字符 chars=" + chars);
        }
        Intent intent = new Intent(ACTION_FILTER_CHARACTER);
        // chars is sent as one string under the key chars; this class does not split or check it.
        intent.putExtra("chars", chars);
        sendBroadcast(context, intent);
    }

    @Override
    public void setContinuousScanRFID(Context context, boolean isContinuous) {
        if (context == null) {
            return;
        }
        if (isDebug) {
            logI(TAG, "设置连续扫描 isContinuous=" + isContinuous);
        }
        Intent intent = new Intent(ACTION_CONTINUOUS_SCAN_RFID);
        // Shares the key isContinuous with setContinuousScan; only ACTION_CONTINUOUS_SCAN_RFID
        // marks this as the RFID setting.
        intent.putExtra("isContinuous", isContinuous);
        sendBroadcast(context, intent);
    }

    @Override
    public void setContinuousScanIntervalTimeRFID(Context context, int intervalTime) {
        if (context == null) {
            return;
        }
        if (isDebug) {
            logI(TAG, "设置连续扫描间隔时间 intervalTime=" + intervalTime);
        }
        Intent intent = new Intent(ACTION_CONTINUOUS_SCAN_INTERVAL_TIME_RFID);
        intent.putExtra("intervalTime", intervalTime);
        sendBroadcast(context, intent);
    }

    @Override
    public void setContinuousScanTimeOutRFID(Context context, int timeOut) {
        if (context == null) {
            return;
        }
        if (isDebug) {
            logI(TAG, "设置连续扫描超时时间 intervalTime=" + timeOut);
        }
        Intent intent = new Intent(ACTION_CONTINUOUS_SCAN_TIMEOUT_RFID);
        // The value goes out under the key timeOut.
        intent.putExtra("timeOut", timeOut);
        sendBroadcast(context, intent);
    }

    @Override
    public void setUHFPower(Context context, int power) {
        if (context == null) {
            return;
        }
        if (isDebug) {
            logI(TAG, "uhf 功率=" + power);
        }
        Intent intent = new Intent(ACTION_UHF_POWER);
        // power is forwarded with no bounds check; any limits are left to the receiver.
        intent.putExtra("power", power);
        sendBroadcast(context, intent);
    }

    @Override
    public void setContinuousScan(Context context, boolean isContinuous) {
        if (context == null) {
            return;
        }
        if (isDebug) {
            logI(TAG, "设置连续扫描 isContinuous=" + isContinuous);
        }
        Intent intent = new Intent(ACTION_CONTINUOUS_SCAN);
        // Barcode counterpart of setContinuousScanRFID: same key, different action.
        intent.putExtra("isContinuous", isContinuous);
        sendBroadcast(context, intent);
    }

    @Override
    public void setContinuousScanIntervalTime(Context context, int intervalTime) {
        if (context == null) {
            return;
        }
        if (isDebug) {
            logI(TAG, "设置连续扫描间隔时间 intervalTime=" + intervalTime);
        }
        Intent intent = new Intent(ACTION_CONTINUOUS_SCAN_INTERVAL_TIME);
        intent.putExtra("intervalTime", intervalTime);
        sendBroadcast(context, intent);
    }

    @Override
    public void setContinuousScanTimeOut(Context context, int timeOut) {
        if (context == null) {
            return;
        }
        if (isDebug) {
            logI(TAG, "设置连续扫描超时时间 intervalTime=" + timeOut);
        }
        Intent intent = new Intent(ACTION_CONTINUOUS_SCAN_TIMEOUT);
        intent.putExtra("timeOut", timeOut);
        sendBroadcast(context, intent);
    }

    @Override
    public void resetScan(Context context) {
        if (context == null) {
            return;
        }
        if (isDebug) {
            logI(TAG, "恢复出厂设置");
        }
        // No extras; the action alone asks the receiver to restore its defaults.
        Intent intent = new Intent(ACTION_RESET_CONFIG);
        sendBroadcast(context, intent);
    }

    @Override
    public void setScanKey(Context context, int type, int[] scanKey) {
        if (context == null) {
            return;
        }
        if (isDebug) {
            logI(TAG, "设置扫描按键");
        }
        Intent intent = new Intent(ACTION_SCAN_KEY_CONFIG);
        // Sends two extras: the int type and the int array scanKey, which is placed into the
        // Intent as an int array extra.
        intent.putExtra("type", type);
        intent.putExtra("scanKey", scanKey);
        sendBroadcast(context, intent);
    }

    @Override
    public void setScanFailureBroadcast(Context context, boolean enable) {
        if (context == null) {
            return;
        }
        if (isDebug) {
            logI(TAG, "扫描失败是否发送广播  enable" + enable);
        }
        Intent intent = new Intent(ACTION_SCAN_FAILURE_BROADCAST);
        // Boolean sent under the key enable, a key that several other actions also use; the action
        // string keeps them apart.
        intent.putExtra("enable", enable);
        sendBroadcast(context, intent);
    }

    @Override
    public void setScanResultBroadcast(Context context, String broadcastAction, String data) {
        if (context == null) {
            return;
        }
        if (isDebug) {
            logI(TAG, "扫描结果接收广播  broadcastAction" + broadcastAction + "  data=" + data);
        }
        Intent intent = new Intent(ACTION_SCAN_RESULT_BROADCAST);
        // broadcastAction is sent under the key resultAction and data under data, and both are
        // strings; null values pass through unchanged.
        intent.putExtra("resultAction", broadcastAction);
        intent.putExtra("data", data);
        sendBroadcast(context, intent);
    }

    @Override
    public void setScanResultBroadcastRFID(Context context, String broadcastAction, String data) {
        if (context == null) {
            return;
        }
        if (isDebug) {
            logI(TAG, "扫描结果接收广播RFID  broadcastAction" + broadcastAction + "  data=" + data);
        }
        Intent intent = new Intent(ACTION_SCAN_RESULT_BROADCAST_RFID);
        // Same two keys as setScanResultBroadcast, but on the RFID result action, so barcode and
        // RFID settings stay separate.
        intent.putExtra("resultAction", broadcastAction);
        intent.putExtra("data", data);
        sendBroadcast(context, intent);
    }

    @Override
    public void setGroupSeparator(Context context, boolean enable) {
        if (context == null) {
            return;
        }
        if (isDebug) {
            logI(TAG, "是否去掉扫描分组符  enable" + enable);
        }
        Intent intent = new Intent(ACTION_SCAN_GROUPSEPARATOR);
        // The enable argument is put under the key disable, so the receiver reads this flag from
        // that key.
        intent.putExtra("disable", enable);
        sendBroadcast(context, intent);
    }

    @Override
    public void setReleaseScan(Context context, boolean enable) {
        if (context == null) {
            return;
        }
        if (isDebug) {
            logI(TAG, "松开扫描按键是否停止扫描  enable" + enable);
        }
        Intent intent = new Intent(ACTION_SCAN_RELEASESCAN);
        // The release-to-stop flag goes under the key enable on its own action.
        intent.putExtra("enable", enable);
        sendBroadcast(context, intent);

    }

    @Override
    public void enableAuxiliaryLight(Context context, boolean enable) {
        if (context == null) {
            return;
        }
        if (isDebug) {
            logI(TAG, "开启扫描辅助灯  enable" + enable);
        }
        Intent intent = new Intent(ACTION_SCAN_AUXILIARYLIGHT);
        // The auxiliary-light flag likewise travels under enable, on ACTION_SCAN_AUXILIARYLIGHT.
        intent.putExtra("enable", enable);
        sendBroadcast(context, intent);

    }

    @Override
    public void enableBarcodeNotRepeat(Context context, boolean enable) {
        if (context == null) {
            return;
        }
        if (isDebug) {
            logI(TAG, "是否可以输出重复标签  enable" + enable);
        }
        Intent intent = new Intent(ACTION_BARCODE_NOT_REPEAT);
        // Sent under enable on ACTION_BARCODE_NOT_REPEAT.
        intent.putExtra("enable", enable);
        sendBroadcast(context, intent);
    }

    @Override
    public void setParam_zebra(Context context, int paramId, int paramValue) {
        if (context == null) {
            return;
        }
        // Unlike the other commands, this log call does not check isDebug.
        logI(TAG, "setParam_zebra paramId=" + paramId + " ,paramValue=" + paramValue);
        Intent intent = new Intent(ACTION_SCAN_ZEBRA_PARAM_SET);
        // Both values travel as ints under paramId and paramValue; no check on either is made
        // here.
        intent.putExtra("paramId", paramId);
        intent.putExtra("paramValue", paramValue);
        sendBroadcast(context, intent);
    }

    @Override
    public int getParam_zebra(Context context, int paramId) {
        // Gives -1 for every paramId and context, null included; nothing is broadcast and no value
        // is read, so callers cannot get a real parameter through this class.
        return -1;
    }

    @Override
    public void setUHFMode(Context context, int mode) {
        if (context == null) {
            return;
        }

        if (isDebug) {
            logI(TAG, "设置uhf模式  mode" + mode);
        }

        Intent intent = new Intent(ACTION_UHF_MODE);
        // Uses the key mode, as setOutputMode does; the receiver tells them apart by action.
        intent.putExtra("mode", mode);
        sendBroadcast(context, intent);
    }

    @Override
    public void setBarcodeContinuousMode(Context context, int mode) {
        if (context == null) {
            return;
        }

        if (isDebug) {
            logI(TAG, "设置扫描头连续扫描模式  mode" + mode);
        }

        Intent intent = new Intent(ACTION_BARCODE_CONTINUOUS_MODE);
        // Again the key mode, this time on ACTION_BARCODE_CONTINUOUS_MODE.
        intent.putExtra("mode", mode);
        sendBroadcast(context, intent);
    }

    @Override
    public void enableBlockScankey(Context context, boolean enable) {
        if(context==null){
            return;
        }

        if (isDebug){
            logI(TAG,"拦截扫描按键  enable="+enable);
        }

        Intent intent = new Intent(ACTION_BLOCK_SCANKEY);
        // The flag is sent under enable on ACTION_BLOCK_SCANKEY.
        intent.putExtra("enable", enable);
        sendBroadcast(context, intent);
    }

    @Override
    public ScannerParameterEntity getScannerParameter(Context context) {
        // Gives null for every context, so callers must handle a null result.
        return null;
    }

    @Override
    public void enableScanOnRelease(Context context, boolean enable) {

    }

    @Override
    public void getLastDecImage(Context context) {

    }

    @Override
    public void setVirtualScanButton(Context context, int mode) {

    }

    @Override
    public boolean isUhfWorking(Context context) {
        if(context!=null){
            // Reads the system setting com_scanner_uhf_inventory_working, with 0 if it is absent,
            // and returns true only when it is exactly 1. For example, 1 gives true, while 0, 2 or
            // a missing setting gives false.
            return Settings.System.getInt(context.getContentResolver(),"com_scanner_uhf_inventory_working", 0)==1?true:false;
        }
        // Unlike the command methods, which return quietly on a null Context, this one throws
        // IllegalArgumentException, since it has no result to return without reading the setting.
        throw new IllegalArgumentException("context is null!");
    }

    @Override
    public void setOnUhfWorkStateListener(Context context, OnUhfWorkStateListener listener) {

    }
}
