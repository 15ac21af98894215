/*
 * Implements the scanner control interface by turning each call into a broadcast Intent: a fixed
 * action string plus, for most calls, one or two extras carrying the caller's value. The single
 * shared instance comes from getScannerInerface() and keeps no scanning state between calls. Every
 * method that sends something first returns silently when the context is null. enableFunction and
 * disableFunction block the calling thread for about 100 ms after sending. The query and listener
 * methods are stubs: they return fixed values (false, null, -1) or ignore their arguments, so only
 * the sending methods affect the receiver.
 */
package com.rscja.team.mtk.scanner.utility;

import android.content.Context;
import android.content.Intent;

import com.rscja.deviceapi.TextBuilder;
import com.rscja.deviceapi.entity.ScannerParameterEntity;
import com.rscja.scanner.IScanner;
import com.rscja.scanner.OnUhfWorkStateListener;
import com.rscja.team.mtk.deviceapi.BroadcastSender;

class ScannerOldActionUtility_mtk implements IScanner {
    private static final String ACTION_OPEN = "android.intent.action.OPEN_BARCODE_RFID";          // 打开键盘助手总开关
    private static final String ACTION_CLOSE = "android.intent.action.CLOSE_BARCODE_RFID";        // 关闭键盘助手总开关
    private static final String ACTION_ENABLE_FUNCTION = "android.intent.action.ENABLE_FUNCTION_BARCODE_RFID";    // 打开功能模块
    private static final String ACTION_DISABLE_FUNCTION = "android.intent.action.DISABLE_FUNCTION_BARCODE_RFID";  // 关闭功能模块
    private static final String ACTION_START = "android.intent.action.START_BARCODE_RFID";        // 开始扫描或者读卡
    private static final String ACTION_STOP = "android.intent.action.STOP_BARCODE_RFID";          // 停止扫描
    private static final String ACTION_SUCCESS_SOUND = "android.intent.action.SUCCESS_SOUND_BARCODE_RFID";  // 播放提示音
    private static final String ACTION_FAIL_SOUND = "android.intent.action.FAIL_SOUND_BARCODE_RFID";      // 播放提示音
    private static final String ACTION_VIBRATE = "android.intent.action.VIBRATE_BARCODE_RFID";    // 扫描成功是否震动提示
    private static final String ACTION_OUTPUT = "android.intent.action.OUTPUT_BARCODE_RFID";      // 输出模式
    private static final String ACTION_FORMAT_BARCODE = "android.intent.action.FORMAT_BARCODE";    // 设置条码编码格式
    private static final String ACTION_FORMAT_RFID = "android.intent.action.FORMAT_RFID";          // 设置RFID编码格式
    private static final String ACTION_ENABLE_ENTER = "android.intent.action.ENABLE_ENTER_BARCODE_RFID";  // 是否启用回车
    private static final String ACTION_ENABLE_TAB = "android.intent.action.ENABLE_TAB_BARCODE_RFID";      // 是否启用TAB
    private static final String ACTION_PREFIX_CHARACTER = "android.intent.action.PREFIX_CHARACTER_BARCODE_RFID";  // 前缀
    private static final String ACTION_SUFFIX_CHARACTER = "android.intent.action.SUFFIX_CHARACTER_BARCODE_RFID";  // 后缀
    private static final String ACTION_TRIM_LEFT_CHARACTER = "android.intent.action.TRIM_LEFT_CHARACTER_BARCODE_RFID";      // 截取左边字符串
    private static final String ACTION_TRIM_RIGHT_CHARACTER = "android.intent.action.TRIM_RIGHT_CHARACTER_BARCODE_RFID";    // 截取右边字符串
    private static final String ACTION_TIMEOUT = "android.intent.action.TIMEOUT_BARCODE_RFID";    // 超时时间
    private static final String ACTION_FILTER_CHARACTER = "android.intent.action.FILTER_CHARACTER_BARCODE_RFID";    // 过滤字符
    private static final String ACTION_CONTINUOUS_SCAN = "android.intent.action.CONTINUOUS_SCAN_BARCODE_RFID";    // 设置连续扫描
    private static final String ACTION_CONTINUOUS_SCAN_INTERVAL_TIME = "android.intent.action.CONTINUOUS_SCAN_INTERVAL_TIME_BARCODE_RFID";    // 设置连续扫描间隔时间
    private static final String ACTION_CONTINUOUS_SCAN_TIMEOUT = "android.intent.action.CONTINUOUS_SCAN_TIMEOUT_BARCODE_RFID";  // 设置连续扫描超时时间
    private static final String ACTION_CONTINUOUS_SCAN_RFID = "android.intent.action.CONTINUOUS_SCAN_RFID";    // 设置连续扫描
    private static final String ACTION_CONTINUOUS_SCAN_INTERVAL_TIME_RFID = "android.intent.action.CONTINUOUS_SCAN_INTERVAL_TIME_RFID";    // 设置连续扫描间隔时间
    private static final String ACTION_UHF_POWER = "android.intent.action.UHF_POWER";    // 设置uhf模块功率
    private static final String ACTION_CONTINUOUS_SCAN_TIMEOUT_RFID = "android.intent.action.CONTINUOUS_SCAN_TIMEOUT_RFID";    // 设置连续扫描超时时间
    private static final String ACTION_RESET_CONFIG = "android.intent.action.RESET_CONFIG_BARCODE_RFID";    // 恢复出厂设置
    private static final String ACTION_SCAN_KEY_CONFIG = "android.intent.action.SCAN_KEY_CONFIG_BARCODE_RFID";    // 设置扫描按键
    private static final String ACTION_SCAN_FAILURE_BROADCAST = "android.intent.action.SCAN_FAILURE_BROADCAST";    //  扫描失败是否发送广播
    private static final String ACTION_SCAN_RESULT_BROADCAST = "android.intent.action.SCAN_RESULT_BROADCAST";    // 扫描结果接收广播
    private static final String ACTION_SCAN_RESULT_BROADCAST_RFID = "android.intent.action.SCAN_RESULT_BROADCAST_RFID";    // 扫描结果接收广播RFID
    private static final String ACTION_SCAN_RELEASESCAN = "android.intent.action.SCAN_RELEASESCAN";     // 松开扫描按键是否停止扫描
    private static final String ACTION_SCAN_GROUPSEPARATOR = "android.intent.action.SCAN_GROUPSEPARATOR";    // 是否去掉扫描分组符
    private static final String ACTION_SCAN_AUXILIARYLIGHT = "android.intent.action.SCAN_AUXILIARYLIGHT";   // 扫描辅助灯
    private static final String ACTION_SCAN_ZEBRA_PARAM_SET = "android.intent.action.SCAN_ZEBRA_PARAM_SET";   // Zebra引擎设置参数
    private static final String ACTION_SCAN_KEYBOARD_HELPER_PARAM_REQUEST = "android.intent.action.SCAN_KEYBOARD_HELPER_PARAM_REQUEST";//请求参数获取
    private static final String ACTION_SCAN_KEYBOARD_HELPER_PARAM_RESPONSE = "android.intent.action.SCAN_KEYBOARD_HELPER_PARAM_RESPONSE";//回调参数信息
    private static final String ACTION_SCAN_BEGIN_SCANING = "android.intent.action.SCAN_BEGIN_SCANING";   //开始扫描通知
    private static final String ACTION_SCAN_BEGIN_SCANING_NEW = "com.rscja.SCAN_BEGIN_SCANING";   //开始扫描通知
    private static final String ACTION_SCAN_END_SCANING = "android.intent.action.SCAN_END_SCANING";   //结束扫描通知
    private static final String ACTION_SCAN_END_SCANING_NEW = "com.rscja.SCAN_END_SCANING";   //结束扫描通知
    private static final String ACTION_BARCODE_NOT_REPEAT = "android.intent.action.BARCODE_NOT_REPEAT";   //是否可以输出重复标签

    /**
     * Passed as the tag to logI, whose body is empty, so it never reaches any log output.
     */
    private String TAG = "ScannerInerface";
    /**
     * Nothing in this class sets this to true, so every isDebug-guarded logging step is skipped.
     */
    private boolean isDebug = false;
    /**
     * Holds the one lazily created instance that getScannerInerface returns on every later call.
     */
    private static  ScannerOldActionUtility_mtk scannerInerface;

    /**
     * Private so that instances are created only through getScannerInerface.
     */
    private ScannerOldActionUtility_mtk() {
    }

    /**
     * Creates the instance on first use under the class lock. The second null check inside the
     * lock stops two threads that both saw null from each building an instance.
     */
    static ScannerOldActionUtility_mtk getScannerInerface() {
        if (scannerInerface == null) {
            synchronized (ScannerOldActionUtility_mtk.class) {
                if(scannerInerface == null){
                    scannerInerface = new ScannerOldActionUtility_mtk();
                }
            }
        }
        return scannerInerface;
    }



    // Logging is disabled.
    private void logI(String TAG, String msg) {
    }


    /**
     * Sends the bare action with no extras; the receiver gets only the action string.
     */
    @Override
    public void open(Context context) {
        // A null context returns before anything is sent, and the caller gets no error or result
        // telling it nothing happened. The same check opens each sending method below.
        if (context == null) {
            return;
        }

        if (isDebug) {
            logI(TAG, "打开键盘助手总开关");
        }
        Intent intent = new Intent(ACTION_OPEN);
        context.sendBroadcast(intent);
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
        context.sendBroadcast(intent);
    }

    /**
     * The function code is forwarded unchanged under the extra key "function"; no range check is
     * done here.
     */
    @Override
    public void enableFunction(Context context, int function) {
        if (context == null) {
            return;
        }

        if (isDebug) {
            logI(TAG, TextBuilder.concatWithInt("打开功能模块 function=", function));
        }
        // Passes the action, the extra key and the int value to BroadcastSender.sendIntentExtra,
        // the helper most int-valued setters below also use.
        BroadcastSender.sendIntentExtra(ACTION_ENABLE_FUNCTION, "function", function,context);
        // Blocks the calling thread for about 100 ms after sending. For example, a startScan
        // called right after enableFunction is sent at least 100 ms later. Calling this on the UI
        // thread stalls it for that long.
        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {
            // An interrupt ends the pause early; the exception is printed and the method still
            // returns normally.
            e.printStackTrace();
        }
    }

    @Override
    public void disableFunction(Context context, int function) {
        if (context == null) {
            return;
        }

        if (isDebug) {
            logI(TAG, TextBuilder.concatWithInt("关闭功能模块 function=", function));
        }
        // Uses the same "function" key as enableFunction, but under the disable action, followed
        // by the same 100 ms pause.
        BroadcastSender.sendIntentExtra(ACTION_DISABLE_FUNCTION, "function", function,context);
        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike enableFunction, this sends and returns at once, with no pause after the broadcast.
     */
    @Override
    public void startScan(Context context, int function) {
        if (context == null) {
            return;
        }
        if (isDebug) {
            logI(TAG, TextBuilder.concatWithInt("开始扫描或者读卡 function=", function));
        }
        BroadcastSender.sendIntentExtra(ACTION_START, "function", function,context);
    }

    @Override
    public void stopScan(Context context, int function) {
        if (context == null) {
            return;
        }

        if (isDebug) {
            logI(TAG, TextBuilder.concatWithInt("停止扫描 function=", function));
        }
        // The function code is sent under "function", so a stop can target a different function
        // than the preceding start.
        BroadcastSender.sendIntentExtra(ACTION_STOP, "function", function,context);
    }

    /**
     * Does nothing, even for a non-null context; no image request is broadcast.
     */
    @Override
    public void getLastDecImage(Context context) {
        return;
    }

    @Override
    public void enablePlaySuccessSound(Context context, boolean enable) {
        if (context == null) {
            return;
        }
        if (isDebug) {
            logI(TAG, StringBooleanUtil.appendBoolean("播放提示音 successSound=", enable));
        }
        // Boolean settings go through BooleanBroadcastSender with their own extra key. Here the
        // key is "successSound"; the failure-sound variant below uses "failureSound".
        BooleanBroadcastSender.sendBooleanBroadcast(ACTION_SUCCESS_SOUND, "successSound", enable,context);
    }

    @Override
    public void enablePlayFailureSound(Context context, boolean enable) {
        if (context == null) {
            return;
        }
        if (isDebug) {
            logI(TAG, StringBooleanUtil.appendBoolean("播放提示音  failureSound=", enable));
        }

        BooleanBroadcastSender.sendBooleanBroadcast(ACTION_FAIL_SOUND, "failureSound", enable,context);
    }

    @Override
    public void enableVibrate(Context context, boolean enable) {
        if (context == null) {
            return;
        }

        if (isDebug) {
            logI(TAG, StringBooleanUtil.appendBoolean("扫描成功是否震动提示 vibrate=", enable));
        }

        BooleanBroadcastSender.sendBooleanBroadcast(ACTION_VIBRATE, "vibrate", enable,context);
    }

    @Override
    public void setOutputMode(Context context, int mode) {
        if (context == null) {
            return;
        }

        if (isDebug) {
            logI(TAG, TextBuilder.concatWithInt("输出模式 mode=", mode));
        }
        // The mode number is passed through as-is under "mode"; the class does not check which
        // values are allowed.
        BroadcastSender.sendIntentExtra(ACTION_OUTPUT, "mode", mode,context);
    }

    @Override
    public void setBarcodeEncodingFormat(Context context, int format) {
        if (context == null) {
            return;
        }

        if (isDebug) {
            logI(TAG, TextBuilder.concatWithInt("设置条码编码格式 format=", format));
        }

        // Barcode and RFID formats use the same "format" key and differ only in the action string.
        BroadcastSender.sendIntentExtra(ACTION_FORMAT_BARCODE, "format", format,context);
    }

    @Override
    public void setRFIDEncodingFormat(Context context, int format) {
        if (context == null) {
            return;
        }

        if (isDebug) {
            logI(TAG, TextBuilder.concatWithInt("设置RFID编码格式 format=", format));
        }

        BroadcastSender.sendIntentExtra(ACTION_FORMAT_RFID, "format", format,context);
    }

    @Override
    public void enableEnter(Context context, boolean enable) {
        if (context == null) {
            return;
        }

        if (isDebug) {
            logI(TAG, StringBooleanUtil.appendBoolean("是否启用回车 enter=", enable));
        }

        BooleanBroadcastSender.sendBooleanBroadcast(ACTION_ENABLE_ENTER, "enter", enable,context);
    }

    @Override
    public void enableTAB(Context context, boolean enable) {
        if (context == null) {
            return;
        }

        if (isDebug) {
            logI(TAG, StringBooleanUtil.appendBoolean("是否启用TAB tab=", enable));
        }

        BooleanBroadcastSender.sendBooleanBroadcast(ACTION_ENABLE_TAB, "tab", enable,context);
    }

    @Override
    public void setSuffix(Context context, String suffix) {
        if (context == null) {
            return;
        }

        if (isDebug) {
            logI(TAG, "设置后缀字符 suffix=" + suffix);
        }

        // Builds the Intent directly instead of using a helper, because the value is a String. A
        // null suffix is still put under "suffix" as a null String extra.
        Intent intent = new Intent(ACTION_SUFFIX_CHARACTER);
        intent.putExtra("suffix", suffix);
        context.sendBroadcast(intent);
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
        context.sendBroadcast(intent);
    }

    @Override
    public void interceptTrimLeft(Context context, int left) {
        if (context == null) {
            return;
        }

        if (isDebug) {
            logI(TAG, TextBuilder.concatWithInt("截取左边字符串 num=", left));
        }

        // The trim count goes under "num"; the right-trim variant uses the same key with its own
        // action.
        BroadcastSender.sendIntentExtra(ACTION_TRIM_LEFT_CHARACTER, "num", left,context);
    }

    @Override
    public void interceptTrimRight(Context context, int right) {
        if (context == null) {
            return;
        }

        if (isDebug) {
            logI(TAG, TextBuilder.concatWithInt("截取右边字符串 num=", right));
        }

        BroadcastSender.sendIntentExtra(ACTION_TRIM_RIGHT_CHARACTER, "num", right,context);
    }

    @Override
    public void setScanOutTime(Context context, int time) {
        if (context == null) {
            return;
        }

        if (isDebug) {
            logI(TAG, TextBuilder.concatWithInt("设置超时时间 time=", time));
        }

        // The timeout is forwarded unchanged under "time"; no unit conversion or bounds check is
        // done here.
        BroadcastSender.sendIntentExtra(ACTION_TIMEOUT, "time", time,context);
    }

    @Override
    public void filterCharacter(Context context, String characters) {
        if (context == null) {
            return;
        }

        if (isDebug) {
            logI(TAG, "过滤字符 chars=" + characters);
        }

        // The characters travel as one String under "chars"; this class does no splitting or
        // escaping.
        Intent intent = new Intent(ACTION_FILTER_CHARACTER);
        intent.putExtra("chars", characters);
        context.sendBroadcast(intent);
    }

    @Override
    public void setContinuousScanRFID(Context context, boolean isContinue) {
        if (context == null) {
            return;
        }

        if (isDebug) {
            logI(TAG, StringBooleanUtil.appendBoolean("设置连续扫描 isContinuous=", isContinue));
        }

        // RFID and barcode continuous-scan switches share the key "isContinuous" and are told
        // apart only by their action strings.
        BooleanBroadcastSender.sendBooleanBroadcast(ACTION_CONTINUOUS_SCAN_RFID, "isContinuous", isContinue,context);
    }

    @Override
    public void setContinuousScanIntervalTimeRFID(Context context, int time) {
        if (context == null) {
            return;
        }

        if (isDebug) {
            logI(TAG, TextBuilder.concatWithInt("设置连续扫描间隔时间 intervalTime=", time));
        }

        BroadcastSender.sendIntentExtra(ACTION_CONTINUOUS_SCAN_INTERVAL_TIME_RFID, "intervalTime", time,context);
    }

    @Override
    public void setContinuousScanTimeOutRFID(Context context, int timeout) {
        if (context == null) {
            return;
        }

        if (isDebug) {
            logI(TAG, TextBuilder.concatWithInt("设置连续扫描超时时间 intervalTime=", timeout));
        }

        // The key is spelled "timeOut", and the receiver matches keys exactly. The log text above
        // says intervalTime, but the value is sent under "timeOut".
        BroadcastSender.sendIntentExtra(ACTION_CONTINUOUS_SCAN_TIMEOUT_RFID, "timeOut", timeout,context);
    }

    @Override
    public void setUHFPower(Context context, int power) {
        if (context == null) {
            return;
        }

        if (isDebug) {
            logI(TAG, TextBuilder.concatWithInt("uhf 功率=", power));
        }

        // The power value is sent unchanged under "power"; this class enforces no range.
        BroadcastSender.sendIntentExtra(ACTION_UHF_POWER, "power", power,context);
    }

    /**
     * Returns false in every case and sends nothing, so callers cannot learn the UHF working state
     * through this class.
     */
    @Override
    public boolean isUhfWorking(Context context) {
        return false;
    }

    /**
     * The listener is neither stored nor called, so callbacks registered here never fire.
     */
    @Override
    public void setOnUhfWorkStateListener(Context context, OnUhfWorkStateListener onUhfWorkStateListener) {
    }

    @Override
    public void setContinuousScan(Context context, boolean enable) {
        if (context == null) {
            return;
        }

        if (isDebug) {
            logI(TAG, StringBooleanUtil.appendBoolean("设置连续扫描 isContinuous=", enable));
        }

        // Unlike setContinuousScanRFID, this uses ACTION_CONTINUOUS_SCAN, though the extra key
        // "isContinuous" is the same.
        BooleanBroadcastSender.sendBooleanBroadcast(ACTION_CONTINUOUS_SCAN, "isContinuous", enable,context);
    }

    @Override
    public void setContinuousScanIntervalTime(Context context, int time) {
        if (context == null) {
            return;
        }

        if (isDebug) {
            logI(TAG, TextBuilder.concatWithInt("设置连续扫描间隔时间 intervalTime=", time));
        }

        BroadcastSender.sendIntentExtra(ACTION_CONTINUOUS_SCAN_INTERVAL_TIME, "intervalTime", time,context);
    }

    @Override
    public void setContinuousScanTimeOut(Context context, int timeout) {
        if (context == null) {
            return;
        }

        if (isDebug) {
            logI(TAG, TextBuilder.concatWithInt("设置连续扫描超时时间 intervalTime=", timeout));
        }

        // Uses the same "timeOut" key as the RFID variant, sent under the barcode action.
        BroadcastSender.sendIntentExtra(ACTION_CONTINUOUS_SCAN_TIMEOUT, "timeOut", timeout,context);
    }

    @Override
    public void resetScan(Context context) {
        if (context == null) {
            return;
        }

        if (isDebug) {
            logI(TAG, "恢复出厂设置");
        }

        // Sends the reset action with no extras; nothing in this class holds settings that would
        // also need clearing.
        Intent intent = new Intent(ACTION_RESET_CONFIG);
        context.sendBroadcast(intent);
    }

    @Override
    public void setScanKey(Context context, int mode, int[] keys) {
        if (context == null) {
            return;
        }

        // Expand two key codes into the four-slot layout: {key1, key1, key2, key2}
        if(keys!=null&&keys.length==2){
            int key1 = keys[0];
            int key2 = keys[1];
            // The two-key form is rewritten into a fresh four-slot array, so the caller's array is
            // never modified. For example, {5, 6} is sent as {5, 5, 6, 6}. Any other array,
            // null included, is sent unchanged.
            keys = new int[4];
            keys[0]=key1;
            keys[1]=key1;
            keys[2]=key2;
            keys[3]=key2;
        }

        if (isDebug) {
            logI(TAG, "设置扫描按键");
        }

        Intent intent = new Intent(ACTION_SCAN_KEY_CONFIG);
        // The mode goes under "type" and the possibly rewritten key array under "scanKey". A null
        // keys array is still put and sent.
        intent.putExtra("type", mode);
        intent.putExtra("scanKey", keys);
        context.sendBroadcast(intent);
    }

    @Override
    public void setScanFailureBroadcast(Context context, boolean enable) {
        if (context == null) {
            return;
        }

        if (isDebug) {
            logI(TAG, StringBooleanUtil.appendBoolean("扫描失败是否发送广播  enable", enable));
        }

        // The flag is sent under the generic key "enable", which several other boolean actions
        // below also use.
        BooleanBroadcastSender.sendBooleanBroadcast(ACTION_SCAN_FAILURE_BROADCAST, "enable", enable,context);
    }

    /**
     * Returns null on every call without asking the receiver; callers must handle a null result.
     */
    @Override
    public ScannerParameterEntity getScannerParameter(Context context) {
        return null;
    }

    @Override
    public void setScanResultBroadcast(Context context, String broadcastAction, String data) {
        if (context == null) {
            return;
        }

        if (isDebug) {
            logI(TAG, "扫描结果接收广播  broadcastAction" + broadcastAction + "  data=" + data);
        }

        // Both strings are sent as given under "resultAction" and "data", and either may be null.
        // The RFID method below uses the same keys under its own action.
        Intent intent = new Intent(ACTION_SCAN_RESULT_BROADCAST);
        intent.putExtra("resultAction", broadcastAction);
        intent.putExtra("data", data);
        context.sendBroadcast(intent);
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
        intent.putExtra("resultAction", broadcastAction);
        intent.putExtra("data", data);
        context.sendBroadcast(intent);
    }

    @Override
    public void setGroupSeparator(Context context, boolean enable) {
        if (context == null) {
            return;
        }

        if (isDebug) {
            logI(TAG, StringBooleanUtil.appendBoolean("是否去掉扫描分组符  enable", enable));
        }

        // The flag is sent under the key "disable", not "enable", with the caller's value
        // unchanged.
        BooleanBroadcastSender.sendBooleanBroadcast(ACTION_SCAN_GROUPSEPARATOR, "disable", enable,context);
    }

    @Override
    public void setReleaseScan(Context context, boolean enable) {
        if (context == null) {
            return;
        }

        if (isDebug) {
            logI(TAG, StringBooleanUtil.appendBoolean("松开扫描按键是否停止扫描  enable", enable));
        }

        // Sends the caller's flag under "enable" on the release-scan action.
        BooleanBroadcastSender.sendBooleanBroadcast(ACTION_SCAN_RELEASESCAN, "enable", enable,context);
    }

    /**
     * Empty body: nothing is broadcast, so this setting has no effect through this class.
     */
    @Override
    public void enableScanOnRelease(Context context, boolean enable) {
    }

    @Override
    public void enableAuxiliaryLight(Context context, boolean enable) {
        if (context == null) {
            return;
        }

        if (isDebug) {
            logI(TAG, StringBooleanUtil.appendBoolean("开启扫描辅助灯  enable", enable));
        }

        BooleanBroadcastSender.sendBooleanBroadcast(ACTION_SCAN_AUXILIARYLIGHT, "enable", enable,context);
    }

    @Override
    public void enableBarcodeNotRepeat(Context context, boolean enable) {
        if (context == null) {
            return;
        }

        if (isDebug) {
            logI(TAG, StringBooleanUtil.appendBoolean("是否可以输出重复标签  enable", enable));
        }

        // Sends the flag under "enable" on ACTION_BARCODE_NOT_REPEAT.
        BooleanBroadcastSender.sendBooleanBroadcast(ACTION_BARCODE_NOT_REPEAT, "enable", enable,context);
    }

    @Override
    public void setParam_zebra(Context context, int paramId, int paramValue) {
        if (context == null) {
            return;
        }

        // Runs without the isDebug check, but logI has an empty body, so the string is built and
        // then discarded.
        logI(TAG, "setParam_zebra paramId=" + paramId + " ,paramValue=" + paramValue);
        Intent intent = new Intent(ACTION_SCAN_ZEBRA_PARAM_SET);
        // Both values go out as int extras, "paramId" and "paramValue", with no check against any
        // known parameter table.
        intent.putExtra("paramId", paramId);
        intent.putExtra("paramValue", paramValue);
        context.sendBroadcast(intent);
    }

    @Override
    public int getParam_zebra(Context context, int paramId) {
        return -1;
    }

    /**
     * This method and the three below it have empty bodies; they send no broadcast and ignore
     * their arguments.
     */
    @Override
    public void setUHFMode(Context context, int mode) {
    }

    @Override
    public void setBarcodeContinuousMode(Context context, int mode) {
    }

    @Override
    public void enableBlockScankey(Context context, boolean enable) {
    }

    @Override
    public void setVirtualScanButton(Context context, int keyCode) {
    }
}
