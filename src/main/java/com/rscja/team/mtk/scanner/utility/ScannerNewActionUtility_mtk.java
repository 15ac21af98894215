/*
 * Turns scanner and RFID settings and commands into broadcast intents. Most IScanner methods here
 * return quietly when the context is null. Otherwise they build one Intent from an action
 * constant, add the argument values as extras, and pass it to sendBroadcast, which limits delivery
 * to the scanner package. Nothing about scanning is cached in this class. Its only state is the
 * lazily created singleton and a debug flag. isUhfWorking reads a system setting, getParam_zebra
 * hands off to BroadcastScanner, and the enable and disable calls for a function block the caller
 * for 100 ms after sending.
 */
package com.rscja.team.mtk.scanner.utility;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import com.rscja.deviceapi.TextBuilder;
import com.rscja.deviceapi.entity.ScannerParameterEntity;
import com.rscja.scanner.IScanner;
import com.rscja.scanner.OnUhfWorkStateListener;
import com.rscja.scanner.utility.ScannerUtility;
import com.rscja.team.qcom.scanner.utility.BroadcastScanner;

/**
 * Package-private implementation of IScanner. Every setter is fire-and-forget: it sends a
 * broadcast and returns without waiting for, or checking, any reply. Callers can only get an
 * instance through getScannerInerface.
 */
class ScannerNewActionUtility_mtk implements IScanner {

    /**
     * Tag passed to logI. It is an instance field rather than a constant, but nothing in this
     * class reassigns it.
     */
    private String TAG = "ScannerInerface";
    /**
     * Private and never assigned after this line, so every check on it is false. The guarded log
     * calls and the strings they build are skipped at run time.
     */
    private boolean isDebug = false;

    /**
     * Each action string names one command for the scanner service. The value sent with a command
     * travels in extras whose key strings are fixed in the methods below. The action and the keys
     * must match what the receiving side listens for, so renaming either one breaks that setting
     * without any error here.
     */
    private static final String ACTION_OPEN = "com.rscja.scanner.action.OPEN_BARCODE_RFID";
    private static final String ACTION_CLOSE = "com.rscja.scanner.action.CLOSE_BARCODE_RFID";
    private static final String ACTION_ENABLE_FUNCTION = "com.rscja.scanner.action.ENABLE_FUNCTION_BARCODE_RFID";
    private static final String ACTION_DISABLE_FUNCTION = "com.rscja.scanner.action.DISABLE_FUNCTION_BARCODE_RFID";
    private static final String ACTION_START = "com.rscja.scanner.action.START_BARCODE_RFID";
    private static final String ACTION_STOP = "com.rscja.scanner.action.STOP_BARCODE_RFID";
    private static final String ACTION_SUCCESS_SOUND = "com.rscja.scanner.action.SUCCESS_SOUND_BARCODE_RFID";
    private static final String ACTION_FAIL_SOUND = "com.rscja.scanner.action.FAIL_SOUND_BARCODE_RFID";
    private static final String ACTION_VIBRATE = "com.rscja.scanner.action.VIBRATE_BARCODE_RFID";
    private static final String ACTION_OUTPUT = "com.rscja.scanner.action.OUTPUT_BARCODE_RFID";
    private static final String ACTION_FORMAT_BARCODE = "com.rscja.scanner.action.FORMAT_BARCODE";
    private static final String ACTION_FORMAT_RFID = "com.rscja.scanner.action.FORMAT_RFID";
    private static final String ACTION_ENABLE_ENTER = "com.rscja.scanner.action.ENABLE_ENTER_BARCODE_RFID";
    private static final String ACTION_ENABLE_TAB = "com.rscja.scanner.action.ENABLE_TAB_BARCODE_RFID";
    private static final String ACTION_PREFIX_CHARACTER = "com.rscja.scanner.action.PREFIX_CHARACTER_BARCODE_RFID";
    private static final String ACTION_SUFFIX_CHARACTER = "com.rscja.scanner.action.SUFFIX_CHARACTER_BARCODE_RFID";
    private static final String ACTION_TRIM_LEFT_CHARACTER = "com.rscja.scanner.action.TRIM_LEFT_CHARACTER_BARCODE_RFID";
    private static final String ACTION_TRIM_RIGHT_CHARACTER = "com.rscja.scanner.action.TRIM_RIGHT_CHARACTER_BARCODE_RFID";
    private static final String ACTION_TIMEOUT = "com.rscja.scanner.action.TIMEOUT_BARCODE_RFID";
    private static final String ACTION_FILTER_CHARACTER = "com.rscja.scanner.action.FILTER_CHARACTER_BARCODE_RFID";
    private static final String ACTION_CONTINUOUS_SCAN = "com.rscja.scanner.action.CONTINUOUS_SCAN_BARCODE_RFID";
    private static final String ACTION_CONTINUOUS_SCAN_INTERVAL_TIME = "com.rscja.scanner.action.CONTINUOUS_SCAN_INTERVAL_TIME_BARCODE_RFID";
    private static final String ACTION_CONTINUOUS_SCAN_TIMEOUT = "com.rscja.scanner.action.CONTINUOUS_SCAN_TIMEOUT_BARCODE_RFID";
    private static final String ACTION_CONTINUOUS_SCAN_RFID = "com.rscja.scanner.action.CONTINUOUS_SCAN_RFID";
    private static final String ACTION_CONTINUOUS_SCAN_INTERVAL_TIME_RFID = "com.rscja.scanner.action.CONTINUOUS_SCAN_INTERVAL_TIME_RFID";
    private static final String ACTION_UHF_POWER = "com.rscja.scanner.action.UHF_POWER";
    private static final String ACTION_CONTINUOUS_SCAN_TIMEOUT_RFID = "com.rscja.scanner.action.CONTINUOUS_SCAN_TIMEOUT_RFID";
    private static final String ACTION_RESET_CONFIG = "com.rscja.scanner.action.RESET_CONFIG_BARCODE_RFID";
    private static final String ACTION_SCAN_KEY_CONFIG = "com.rscja.scanner.action.SCAN_KEY_CONFIG_BARCODE_RFID";
    private static final String ACTION_SCAN_FAILURE_BROADCAST = "com.rscja.scanner.action.SCAN_FAILURE_BROADCAST";
    private static final String ACTION_SCAN_RESULT_BROADCAST = "com.rscja.scanner.action.SCAN_RESULT_BROADCAST";
    private static final String ACTION_SCAN_RESULT_BROADCAST_RFID = "com.rscja.scanner.action.SCAN_RESULT_BROADCAST_RFID";
    private static final String ACTION_SCAN_RELEASESCAN = "com.rscja.scanner.action.SCAN_RELEASESCAN";
    private static final String ACTION_SCAN_GROUPSEPARATOR = "com.rscja.scanner.action.SCAN_GROUPSEPARATOR";
    private static final String ACTION_SCAN_AUXILIARYLIGHT = "com.rscja.scanner.action.SCAN_AUXILIARYLIGHT";
    private static final String ACTION_SCAN_ZEBRA_PARAM_SET = "com.rscja.scanner.action.SCAN_ZEBRA_PARAM_SET";
    private static final String ACTION_SCAN_KEYBOARD_HELPER_PARAM_REQUEST = "com.rscja.scanner.action.SCAN_KEYBOARD_HELPER_PARAM_REQUEST";
    private static final String ACTION_SCAN_KEYBOARD_HELPER_PARAM_RESPONSE = "com.rscja.scanner.action.SCAN_KEYBOARD_HELPER_PARAM_RESPONSE";
    /**
     * The scan-begin and scan-end actions each come in two spellings: one under the scanner.action
     * prefix and one directly under com.rscja. No method in this class sends them.
     */
    private static final String ACTION_SCAN_BEGIN_SCANING = "com.rscja.scanner.action.SCAN_BEGIN_SCANING";//扫描器打开扫码开始时间
    private static final String ACTION_SCAN_BEGIN_SCANING_NEW = "com.rscja.SCAN_BEGIN_SCANING";//扫描器打开扫码开始时间--新
    private static final String ACTION_SCAN_END_SCANING = "com.rscja.scanner.action.SCAN_END_SCANING";//扫描器打开扫码结束时间
    private static final String ACTION_SCAN_END_SCANING_NEW = "com.rscja.SCAN_END_SCANING";//扫描器打开扫码结束时间--新
    private static final String ACTION_BARCODE_NOT_REPEAT = "com.rscja.scanner.action.BARCODE_NOT_REPEAT";//扫码设备不输出重复标签
    private static final String ACTION_BARCODE_PHOTO = "com.rscja.scanner.action.BARCODE_PHOTO";//扫码设备照片
    /**
     * These three action strings are public, so other code can refer to them. Changing their
     * values also affects anyone who matches on them.
     */
    public static final String ACTION_UHF_MODE = "com.rscja.scanner.action.UHF_MODE";//uhf模式
    public static final String ACTION_BARCODE_CONTINUOUS_MODE = "com.rscja.scanner.action.BARCODE_CONTINUOUS_MODE";//扫码头连续扫模式
    public static final String ACTION_BLOCK_SCANKEY = "com.rscja.scanner.action.BLOCK_SCANKEY";//拦截扫描按键

    /**
     * The private constructor means the only way to get an instance is the accessor below.
     */
    private ScannerNewActionUtility_mtk() {
    }

    /**
     * Holds the single shared instance once it has been created. It stays null until the first
     * call to getScannerInerface.
     */
    private static ScannerNewActionUtility_mtk scannerInerface;

    /**
     * Lazy creation. The first null check avoids taking the lock once the instance exists. The
     * second check, made inside the class lock, stops two threads that both saw null from creating
     * two instances.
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

    private void logI(String tag, String message) {
    }

    /**
     * The one exit point for every command this class sends. Adding a new command should go
     * through here so that it gets the same package restriction.
     */
    private void sendBroadcast(Context context, Intent intent) {
        // Setting a package makes the broadcast reach only receivers inside the app named by
        // ScannerUtility.scanner_pkg, not every app that registers for the action. If that field
        // holds the wrong package, every command is delivered nowhere and no error is raised.
        intent.setPackage(ScannerUtility.scanner_pkg);
        context.sendBroadcast(intent);
    }

    @Override
    public void open(Context context) {
        // A null context gives a silent no-op instead of an exception. Callers get no sign that
        // nothing was sent. The same guard opens most methods in this class.
        if (context == null) {
            return;
        }
        if (isDebug) logI(TAG, "打开键盘助手总开关");
        // The open command carries no extras: the action name alone is the whole message.
        sendBroadcast(context, new Intent(ACTION_OPEN));
    }

    @Override
    public void close(Context context) {
        if (context == null) {
            return;
        }
        if (isDebug) logI(TAG, "关闭键盘助手总开关");
        sendBroadcast(context, new Intent(ACTION_CLOSE));
    }

    @Override
    public void enableFunction(Context context, int function) {
        if (context == null) {
            return;
        }
        if (isDebug) logI(TAG, TextBuilder.concatWithInt("打开功能模块 function=", function));
        // The function code goes out under the key "function". The same key is used by
        // disableFunction, startScan and stopScan, so one code value means the same module in all
        // four commands.
        Intent intent = IntExtraIntents.createIntIntent(ACTION_ENABLE_FUNCTION, "function", function);
        sendBroadcast(context, intent);
        // The caller's thread is blocked for 100 ms after each send. Two enable or disable calls
        // in a row are therefore at least that far apart, and on the UI thread each call stalls
        // drawing for that time. Catching InterruptedException clears the thread's interrupt flag,
        // and the method then returns normally.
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
        if (isDebug) logI(TAG, TextBuilder.concatWithInt("关闭功能模块 function=", function));
        Intent intent = IntExtraIntents.createIntIntent(ACTION_DISABLE_FUNCTION, "function", function);
        sendBroadcast(context, intent);
        // Same 100 ms pause and interrupt handling as in enableFunction. A disable followed at
        // once by an enable on the same function is spaced by the pause before the second
        // broadcast goes out.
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
        if (isDebug) logI(TAG, TextBuilder.concatWithInt("开始扫描或者读卡 function=", function));
        // Unlike enable and disable, start and stop return straight after sending, with no pause.
        // A startScan followed at once by stopScan puts both broadcasts out back to back.
        Intent intent = IntExtraIntents.createIntIntent(ACTION_START, "function", function);
        sendBroadcast(context, intent);
    }

    @Override
    public void stopScan(Context context, int function) {
        if (context == null) {
            return;
        }
        if (isDebug) logI(TAG, TextBuilder.concatWithInt("停止扫描 function=", function));
        Intent intent = IntExtraIntents.createIntIntent(ACTION_STOP, "function", function);
        sendBroadcast(context, intent);
    }

    @Override
    public void enablePlaySuccessSound(Context context, boolean successSound) {
        if (context == null) {
            return;
        }
        if (isDebug) logI(TAG, StringBooleanUtil.appendBoolean("播放提示音 successSound=", successSound));
        // The flag goes under the key "successSound". Each boolean setter in this class uses its
        // own key name, shown in its call to BooleanExtraIntents.
        Intent intent = BooleanExtraIntents.createBooleanIntent(ACTION_SUCCESS_SOUND, "successSound", successSound);
        sendBroadcast(context, intent);
    }

    @Override
    public void enablePlayFailureSound(Context context, boolean failureSound) {
        if (context == null) {
            return;
        }
        if (isDebug) logI(TAG, StringBooleanUtil.appendBoolean("播放提示音  failureSound=", failureSound));
        Intent intent = BooleanExtraIntents.createBooleanIntent(ACTION_FAIL_SOUND, "failureSound", failureSound);
        sendBroadcast(context, intent);
    }

    @Override
    public void enableVibrate(Context context, boolean vibrate) {
        if (context == null) {
            return;
        }
        if (isDebug) logI(TAG, StringBooleanUtil.appendBoolean("扫描成功是否震动提示 vibrate=", vibrate));
        Intent intent = BooleanExtraIntents.createBooleanIntent(ACTION_VIBRATE, "vibrate", vibrate);
        sendBroadcast(context, intent);
    }

    @Override
    public void setOutputMode(Context context, int mode) {
        if (context == null) {
            return;
        }
        if (isDebug) logI(TAG, TextBuilder.concatWithInt("输出模式 mode=", mode));
        // The mode number is sent as given, with no range check here. Any int, including a
        // negative one, reaches the receiver unchanged.
        Intent intent = IntExtraIntents.createIntIntent(ACTION_OUTPUT, "mode", mode);
        sendBroadcast(context, intent);
    }

    @Override
    public void setBarcodeEncodingFormat(Context context, int format) {
        if (context == null) {
            return;
        }
        if (isDebug) logI(TAG, TextBuilder.concatWithInt("设置条码编码格式 format=", format));
        // Barcode and RFID formats use different actions but the same key, "format". The action
        // alone tells the receiver which reader the value is for.
        Intent intent = IntExtraIntents.createIntIntent(ACTION_FORMAT_BARCODE, "format", format);
        sendBroadcast(context, intent);
    }

    @Override
    public void setRFIDEncodingFormat(Context context, int format) {
        if (context == null) {
            return;
        }
        if (isDebug) logI(TAG, TextBuilder.concatWithInt("设置RFID编码格式 format=", format));
        Intent intent = IntExtraIntents.createIntIntent(ACTION_FORMAT_RFID, "format", format);
        sendBroadcast(context, intent);
    }

    @Override
    public void enableEnter(Context context, boolean enter) {
        if (context == null) {
            return;
        }
        if (isDebug) logI(TAG, StringBooleanUtil.appendBoolean("是否启用回车 enter=", enter));
        Intent intent = BooleanExtraIntents.createBooleanIntent(ACTION_ENABLE_ENTER, "enter", enter);
        sendBroadcast(context, intent);
    }

    @Override
    public void enableTAB(Context context, boolean tab) {
        if (context == null) {
            return;
        }
        if (isDebug) logI(TAG, StringBooleanUtil.appendBoolean("是否启用TAB tab=", tab));
        Intent intent = BooleanExtraIntents.createBooleanIntent(ACTION_ENABLE_TAB, "tab", tab);
        sendBroadcast(context, intent);
    }

    @Override
    public void setSuffix(Context context, String suffix) {
        if (context == null) {
            return;
        }
        if (isDebug) logI(TAG, "设置后缀字符 suffix=" + suffix);
        Intent intent = new Intent(ACTION_SUFFIX_CHARACTER);
        // The suffix string is put in as it is. A null or empty suffix is sent too; this class
        // does not reject it.
        intent.putExtra("suffix", suffix);
        sendBroadcast(context, intent);
    }

    @Override
    public void setPrefix(Context context, String prefix) {
        if (context == null) {
            return;
        }
        if (isDebug) logI(TAG, "设置前缀字符 prefix=" + prefix);
        Intent intent = new Intent(ACTION_PREFIX_CHARACTER);
        intent.putExtra("prefix", prefix);
        sendBroadcast(context, intent);
    }

    @Override
    public void interceptTrimLeft(Context context, int num) {
        if (context == null) {
            return;
        }
        if (isDebug) logI(TAG, TextBuilder.concatWithInt("截取左边字符串 num=", num));
        // Left and right trimming share the key "num" and differ only in action. The count is not
        // checked, so zero or a negative number is passed through as it is.
        Intent intent = IntExtraIntents.createIntIntent(ACTION_TRIM_LEFT_CHARACTER, "num", num);
        sendBroadcast(context, intent);
    }

    @Override
    public void interceptTrimRight(Context context, int num) {
        if (context == null) {
            return;
        }
        if (isDebug) logI(TAG, TextBuilder.concatWithInt("截取右边字符串 num=", num));
        Intent intent = IntExtraIntents.createIntIntent(ACTION_TRIM_RIGHT_CHARACTER, "num", num);
        sendBroadcast(context, intent);
    }

    @Override
    public void setScanOutTime(Context context, int time) {
        if (context == null) {
            return;
        }
        if (isDebug) logI(TAG, TextBuilder.concatWithInt("设置超时时间 time=", time));
        // The timeout value goes under "time" with no unit conversion here. Whatever unit the
        // caller uses reaches the receiver unchanged.
        Intent intent = IntExtraIntents.createIntIntent(ACTION_TIMEOUT, "time", time);
        sendBroadcast(context, intent);
    }

    @Override
    public void filterCharacter(Context context, String chars) {
        if (context == null) {
            return;
        }
        if (isDebug) logI(TAG, "过滤字符 chars=" + chars);
        Intent intent = new Intent(ACTION_FILTER_CHARACTER);
        // The characters to filter travel as one string under "chars", in the order the caller
        // gave.
        intent.putExtra("chars", chars);
        sendBroadcast(context, intent);
    }

    @Override
    public void setContinuousScan(Context context, boolean isContinuous) {
        if (context == null) {
            return;
        }
        if (isDebug) logI(TAG, StringBooleanUtil.appendBoolean("设置连续扫描 isContinuous=", isContinuous));
        // Barcode continuous-scan settings use the actions with the BARCODE_RFID suffix. The RFID
        // methods further down reuse the same keys, "isContinuous", "intervalTime" and "timeOut",
        // under actions ending in _RFID.
        Intent intent = BooleanExtraIntents.createBooleanIntent(ACTION_CONTINUOUS_SCAN, "isContinuous", isContinuous);
        sendBroadcast(context, intent);
    }

    @Override
    public void setContinuousScanIntervalTime(Context context, int intervalTime) {
        if (context == null) {
            return;
        }
        if (isDebug) logI(TAG, TextBuilder.concatWithInt("设置连续扫描间隔时间 intervalTime=", intervalTime));
        Intent intent = IntExtraIntents.createIntIntent(ACTION_CONTINUOUS_SCAN_INTERVAL_TIME, "intervalTime", intervalTime);
        sendBroadcast(context, intent);
    }

    @Override
    public void setContinuousScanTimeOut(Context context, int timeOut) {
        if (context == null) {
            return;
        }
        if (isDebug) logI(TAG, TextBuilder.concatWithInt("设置连续扫描超时时间 intervalTime=", timeOut));
        // The key here is "timeOut". The debug text says intervalTime, but that text is never
        // used, because isDebug stays false.
        Intent intent = IntExtraIntents.createIntIntent(ACTION_CONTINUOUS_SCAN_TIMEOUT, "timeOut", timeOut);
        sendBroadcast(context, intent);
    }

    @Override
    public void setContinuousScanRFID(Context context, boolean isContinuous) {
        if (context == null) {
            return;
        }
        if (isDebug)
            logI(TAG, StringBooleanUtil.appendBoolean("设置连续扫描 isContinuous=", isContinuous));
        // Same key as the barcode version. Only ACTION_CONTINUOUS_SCAN_RFID separates the two
        // settings on the receiving side.
        Intent intent = BooleanExtraIntents.createBooleanIntent(ACTION_CONTINUOUS_SCAN_RFID, "isContinuous", isContinuous);
        sendBroadcast(context, intent);
    }

    @Override
    public void setContinuousScanIntervalTimeRFID(Context context, int intervalTime) {
        if (context == null) {
            return;
        }
        if (isDebug)
            logI(TAG, TextBuilder.concatWithInt("设置连续扫描间隔时间 intervalTime=", intervalTime));
        Intent intent = IntExtraIntents.createIntIntent(ACTION_CONTINUOUS_SCAN_INTERVAL_TIME_RFID, "intervalTime", intervalTime);
        sendBroadcast(context, intent);
    }

    @Override
    public void setContinuousScanTimeOutRFID(Context context, int timeOut) {
        if (context == null) {
            return;
        }
        if (isDebug)
            logI(TAG, TextBuilder.concatWithInt("设置连续扫描超时时间 intervalTime=", timeOut));
        Intent intent = IntExtraIntents.createIntIntent(ACTION_CONTINUOUS_SCAN_TIMEOUT_RFID, "timeOut", timeOut);
        sendBroadcast(context, intent);
    }

    @Override
    public void setUHFPower(Context context, int power) {
        if (context == null) {
            return;
        }
        if (isDebug) logI(TAG, TextBuilder.concatWithInt("uhf 功率=", power));
        // The power value is not range-checked here. For example, 0 or 100 is put under "power"
        // exactly as passed.
        Intent intent = IntExtraIntents.createIntIntent(ACTION_UHF_POWER, "power", power);
        sendBroadcast(context, intent);
    }

    @Override
    public void resetScan(Context context) {
        if (context == null) {
            return;
        }
        if (isDebug) logI(TAG, "恢复出厂设置");
        // The reset command carries no extras, so the receiver acts on the action name alone.
        Intent intent = new Intent(ACTION_RESET_CONFIG);
        sendBroadcast(context, intent);
    }

    @Override
    public void setScanKey(Context context, int scanKeyType, int[] scanKey) {
        if (context == null) {
            return;
        }
        if (isDebug) logI(TAG, "设置扫描按键");
        Intent intent = new Intent(ACTION_SCAN_KEY_CONFIG);
        // Two extras go out together: an int "type" and an int array "scanKey". The array is put
        // in as an int[] extra. A null or empty array is still sent, and this class does not check
        // it.
        intent.putExtra("type", scanKeyType);
        intent.putExtra("scanKey", scanKey);
        sendBroadcast(context, intent);
    }

    @Override
    public void setScanFailureBroadcast(Context context, boolean enable) {
        if (context == null) {
            return;
        }
        if (isDebug) logI(TAG, StringBooleanUtil.appendBoolean("扫描失败是否发送广播  enable", enable));
        // The key is the generic "enable". Several boolean commands below share it, so the action
        // is what tells them apart.
        Intent intent = BooleanExtraIntents.createBooleanIntent(ACTION_SCAN_FAILURE_BROADCAST, "enable", enable);
        sendBroadcast(context, intent);
    }

    @Override
    public void setScanResultBroadcast(Context context, String broadcastAction, String data) {
        if (context == null) {
            return;
        }
        if (isDebug)
            logI(TAG, "扫描结果接收广播  broadcastAction" + broadcastAction + "  data=" + data);
        Intent intent = new Intent(ACTION_SCAN_RESULT_BROADCAST);
        // The requested result action and the data key name are sent as plain strings under
        // "resultAction" and "data". A null value for either is still put into the intent.
        intent.putExtra("resultAction", broadcastAction);
        intent.putExtra("data", data);
        sendBroadcast(context, intent);
    }

    @Override
    public void setScanResultBroadcastRFID(Context context, String broadcastAction, String data) {
        if (context == null) {
            return;
        }
        if (isDebug)
            logI(TAG, "扫描结果接收广播RFID  broadcastAction" + broadcastAction + "  data=" + data);
        // Same two keys as setScanResultBroadcast. Only the _RFID action sends the request to the
        // RFID result path instead of the barcode one.
        Intent intent = new Intent(ACTION_SCAN_RESULT_BROADCAST_RFID);
        intent.putExtra("resultAction", broadcastAction);
        intent.putExtra("data", data);
        sendBroadcast(context, intent);
    }

    @Override
    public void setGroupSeparator(Context context, boolean enable) {
        if (context == null) {
            return;
        }
        if (isDebug) logI(TAG, StringBooleanUtil.appendBoolean("是否去掉扫描分组符  enable", enable));
        // The caller's enable value is put under the key "disable", not "enable". A receiver
        // reading this intent finds the flag only under that key name.
        Intent intent = BooleanExtraIntents.createBooleanIntent(ACTION_SCAN_GROUPSEPARATOR, "disable", enable);
        sendBroadcast(context, intent);

    }

    @Override
    public void setReleaseScan(Context context, boolean enable) {
        if (context == null) {
            return;
        }
        if (isDebug) logI(TAG, StringBooleanUtil.appendBoolean("松开扫描按键是否停止扫描  enable", enable));
        // Sends the caller's flag under "enable" for the release-scan setting. The method returns
        // straight after the broadcast, like the other setters.
        Intent intent = BooleanExtraIntents.createBooleanIntent(ACTION_SCAN_RELEASESCAN, "enable", enable);
        sendBroadcast(context, intent);
    }

    @Override
    public void enableAuxiliaryLight(Context context, boolean enable) {
        if (context == null) {
            return;
        }
        if (isDebug) logI(TAG, StringBooleanUtil.appendBoolean("开启扫描辅助灯  enable", enable));
        // Same "enable" key as the other boolean toggles. The auxiliary-light action is what
        // selects this setting.
        Intent intent = BooleanExtraIntents.createBooleanIntent(ACTION_SCAN_AUXILIARYLIGHT, "enable", enable);
        sendBroadcast(context, intent);
    }

    @Override
    public void enableBarcodeNotRepeat(Context context, boolean enable) {
        if (context == null) {
            return;
        }
        if (isDebug) logI(TAG, StringBooleanUtil.appendBoolean("是否可以输出重复标签  enable", enable));
        // The caller's flag is sent as it is under "enable". Whether true allows or blocks
        // repeated output is decided by the receiver, not here.
        Intent intent = BooleanExtraIntents.createBooleanIntent(ACTION_BARCODE_NOT_REPEAT, "enable", enable);
        sendBroadcast(context, intent);
    }

    @Override
    public void setParam_zebra(Context context, int paramId, int paramValue) {
        if (context == null) {
            return;
        }
        // This call is not guarded by isDebug, so the concatenated message is built on every call,
        // and then passed to logI.
        logI(TAG, "setParam_zebra paramId=" + paramId + " ,paramValue=" + paramValue);
        Intent intent = new Intent(ACTION_SCAN_ZEBRA_PARAM_SET);
        // Both ids are plain ints with no check here. For example, paramId 5 with paramValue 1
        // goes out as the extras paramId=5 and paramValue=1.
        intent.putExtra("paramId", paramId);
        intent.putExtra("paramValue", paramValue);
        sendBroadcast(context, intent);
    }

    /**
     * The only getter that returns a device value. It does not send through sendBroadcast in this
     * class, so the package limit and the null-context guard used here do not apply on this path.
     */
    @Override
    public int getParam_zebra(Context context, int paramId) {
        // The same service answers the same get broadcast on both teams: ask it as QCOM does.
        return BroadcastScanner.getInstance().getParam_zebra(context, paramId);
    }

    @Override
    public void setUHFMode(Context context, int uhfMode) {
        if (context == null) {
            return;
        }
        if (isDebug) logI(TAG, TextBuilder.concatWithInt("设置uhf模式  mode", uhfMode));
        // The UHF mode number is sent under "mode". The same key name is used by setOutputMode and
        // setBarcodeContinuousMode, each under its own action.
        Intent intent = IntExtraIntents.createIntIntent(ACTION_UHF_MODE, "mode", uhfMode);
        sendBroadcast(context, intent);
    }

    @Override
    public void setBarcodeContinuousMode(Context context, int mode) {
        if (context == null) {
            return;
        }
        if (isDebug) logI(TAG, TextBuilder.concatWithInt("设置扫描头连续扫描模式  mode", mode));
        // The barcode continuous mode is an int, unlike the boolean setContinuousScan. Both
        // settings exist side by side and travel under different actions.
        Intent intent = IntExtraIntents.createIntIntent(ACTION_BARCODE_CONTINUOUS_MODE, "mode", mode);
        sendBroadcast(context, intent);
    }

    @Override
    public void enableBlockScankey(Context context, boolean enable) {
        if (context == null) {
            return;
        }
        if (isDebug) logI(TAG, StringBooleanUtil.appendBoolean("拦截扫描按键  enable=", enable));
        // Sends the flag for blocking the scan key. This constant is public and is defined
        // alongside the UHF and continuous-mode actions.
        Intent intent = BooleanExtraIntents.createBooleanIntent(ACTION_BLOCK_SCANKEY, "enable", enable);
        sendBroadcast(context, intent);
    }

    /**
     * The only method that throws on a null context, with IllegalArgumentException; the setters
     * return silently instead. It also reads the state directly, without any broadcast round trip.
     */
    @Override
    public boolean isUhfWorking(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("context is null!");
        }
        // Reads the system setting "com_scanner_uhf_inventory_working". When the setting is
        // missing, the default of 0 is returned, and that counts as not working.
        int value = Settings.System.getInt(context.getContentResolver(), "com_scanner_uhf_inventory_working", 0);
        // Only exactly 1 counts as working. For example, a stored value of 2 or -1 gives false,
        // the same as 0.
        return value == 1;
    }

    @Override
    public void setOnUhfWorkStateListener(Context context, OnUhfWorkStateListener listener) {

    }

    @Override
    public void getLastDecImage(Context context) {

    }

    @Override
    public void enableScanOnRelease(Context context, boolean enable) {

    }

    @Override
    public void setVirtualScanButton(Context context, int scanButton) {

    }

    @Override
    public ScannerParameterEntity getScannerParameter(Context context) {
        return null;
    }

}
