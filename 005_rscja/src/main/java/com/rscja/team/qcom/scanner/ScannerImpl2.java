/*
 * Turns each IScanner call into an Android broadcast for a keyboard-helper scanning service: the
 * action string picks the setting, and named extras carry the argument. Callers get the one shared
 * instance from getInstance, and every method that sends something returns quietly when given a
 * null Context. Context.sendBroadcast returns without waiting for any receiver, so none of the
 * setters confirm that a setting took effect. The class holds no scanner state of its own apart
 * from the singleton and a debug flag, so calls can come in any order. Only enableFunction and
 * disableFunction block the caller, pausing for 100 ms after they send.
 */
package com.rscja.team.qcom.scanner;

import android.content.Context;
import android.content.Intent;

import com.rscja.deviceapi.entity.ScannerParameterEntity;
import com.rscja.scanner.IScanner;
import com.rscja.scanner.OnUhfWorkStateListener;

/**
 * Package-private, so code outside this package can only reach it through the IScanner interface
 * once getInstance has handed it out.
 */
class ScannerImpl2 implements IScanner {

    /**
     * Tag passed to log by every method whose log call runs; it labels messages only and changes
     * no broadcast.
     */
    private String logTag = "ScannerInerface";
    /**
     * 前缀字符
     */
    private static final String ACTION_PREFIX_CHARACTER = "android.intent.action.PREFIX_CHARACTER_BARCODE_RFID";
    /**
     * 后缀字符
     */
    private static final String ACTION_SUFFIX_CHARACTER = "android.intent.action.SUFFIX_CHARACTER_BARCODE_RFID";
    /**
     * 超时时间
     */
    private static final String ACTION_TIMEOUT = "android.intent.action.TIMEOUT_BARCODE_RFID";
    /**
     * 打开键盘助手总开关
     */
    private static final String ACTION_OPEN = "android.intent.action.OPEN_BARCODE_RFID";
    /**
     * 失败提示音
     */
    private static final String ACTION_FAIL_SOUND = "android.intent.action.FAIL_SOUND_BARCODE_RFID";
    /**
     * 扫描success是否震动
     */
    private static final String ACTION_VIBRATE = "android.intent.action.VIBRATE_BARCODE_RFID";
    /**
     * 过滤字符
     */
    private static final String ACTION_FILTER_CHARACTER = "android.intent.action.FILTER_CHARACTER_BARCODE_RFID";
    /**
     * 打开功能
     */
    private static final String ACTION_ENABLE_FUNCTION = "android.intent.action.ENABLE_FUNCTION_BARCODE_RFID";
    /**
     * 关闭功能
     */
    private static final String ACTION_DISABLE_FUNCTION = "android.intent.action.DISABLE_FUNCTION_BARCODE_RFID";
    /**
     * 启动
     */
    private static final String ACTION_START_SCAN = "android.intent.action.START_BARCODE_RFID";
    /**
     * 停止
     */
    private static final String ACTION_STOP_SCAN = "android.intent.action.STOP_BARCODE_RFID";
    /**
     * 关闭键盘助手总开关
     */
    private static final String ACTION_CLOSE = "android.intent.action.CLOSE_BARCODE_RFID";
    /**
     * 成功提示音
     */
    private static final String ACTION_SUCCESS_SOUND = "android.intent.action.SUCCESS_SOUND_BARCODE_RFID";
    /**
     * 设置输出模式
     */
    private static final String ACTION_OUTPUT_MODE = "android.intent.action.OUTPUT_BARCODE_RFID";
    /**
     * 截取左边字符串
     */
    private static final String ACTION_TRIM_LEFT_CHARACTER = "android.intent.action.TRIM_LEFT_CHARACTER_BARCODE_RFID";
    /**
     * 截取右边字符串
     */
    private static final String ACTION_TRIM_RIGHT_CHARACTER = "android.intent.action.TRIM_RIGHT_CHARACTER_BARCODE_RFID";
    /**
     * 设置条码编码格式
     */
    private static final String ACTION_FORMAT_BARCODE = "android.intent.action.FORMAT_BARCODE";
    /**
     * 设置RFID编码格式
     */
    private static final String ACTION_FORMAT_RFID = "android.intent.action.FORMAT_RFID";
    /**
     * 条码连续扫描
     */
    private static final String ACTION_CONTINUOUS_SCAN_BARCODE_RFID = "android.intent.action.CONTINUOUS_SCAN_BARCODE_RFID";
    /**
     * 条码连续扫描间隔时间
     */
    private static final String ACTION_CONTINUOUS_SCAN_INTERVAL_TIME_BARCODE_RFID = "android.intent.action.CONTINUOUS_SCAN_INTERVAL_TIME_BARCODE_RFID";
    /**
     * 条码连续扫描超时时间
     */
    private static final String ACTION_CONTINUOUS_SCAN_TIMEOUT_BARCODE_RFID = "android.intent.action.CONTINUOUS_SCAN_TIMEOUT_BARCODE_RFID";
    /**
     * rfid连续扫描
     */
    private static final String ACTION_CONTINUOUS_SCAN_RFID = "android.intent.action.CONTINUOUS_SCAN_RFID";
    /**
     * rfid连续扫描间隔时间
     */
    private static final String ACTION_CONTINUOUS_SCAN_INTERVAL_TIME_RFID = "android.intent.action.CONTINUOUS_SCAN_INTERVAL_TIME_RFID";
    /**
     * 设置UHF功率
     */
    private static final String ACTION_UHF_POWER = "android.intent.action.UHF_POWER";
    /**
     * rfid连续扫描超时时间
     */
    private static final String ACTION_CONTINUOUS_SCAN_TIMEOUT_RFID = "android.intent.action.CONTINUOUS_SCAN_TIMEOUT_RFID";
    /**
     * 出厂化设置
     */
    private static final String ACTION_RESET_CONFIG = "android.intent.action.RESET_CONFIG_BARCODE_RFID";
    /**
     * 扫描按键
     */
    private static final String ACTION_SCAN_KEY_CONFIG = "android.intent.action.SCAN_KEY_CONFIG_BARCODE_RFID";
    /**
     * 扫描失败是否发送广播
     */
    private static final String ACTION_SCAN_FAILURE_BROADCAST = "android.intent.action.SCAN_FAILURE_BROADCAST";
    /**
     * 扫描结果广播接收
     */
    private static final String ACTION_SCAN_RESULT_BROADCAST = "android.intent.action.SCAN_RESULT_BROADCAST";
    /**
     * 扫描结果广播接收（RFID）
     */
    private static final String ACTION_SCAN_RESULT_BROADCAST_RFID = "android.intent.action.SCAN_RESULT_BROADCAST_RFID";

    /**
     * 去掉扫描分组符
     */
    private static final String ACTION_SCAN_GROUP_SEPARATOR = "android.intent.action.SCAN_GROUPSEPARATOR";
    /**
     * 松开扫描键是否停止扫描
     */
    private static final String ACTION_SCAN_RELEASE = "android.intent.action.SCAN_RELEASESCAN";
    /**
     * 开启扫描辅助灯
     */
    private static final String ACTION_SCAN_AUXILIARY_LIGHT = "android.intent.action.SCAN_AUXILIARYLIGHT";
    /**
     * 开启键盘助手回车
     */
    private static final String ACTION_ENABLE_ENTER = "android.intent.action.ENABLE_ENTER_BARCODE_RFID";
    /**
     * 开启键盘助手tab
     */
    private static final String ACTION_ENABLE_TAB = "android.intent.action.ENABLE_TAB_BARCODE_RFID";

    /**
     * 条码是否可以输出重复
     */
    private static final String ACTION_BARCODE_NOT_REPEAT = "android.intent.action.BARCODE_NOT_REPEAT";
    /**
     * Sent by setParam_zebra with the integer extras "paramId" and "paramValue".
     */
    private static final String ACTION_SCAN_ZEBRA_PARAM_SET = "android.intent.action.SCAN_ZEBRA_PARAM_SET";

    /**
     * 开始/结束扫描
     */
    private static final String ACTION_BEGIN_SCANNING = "android.intent.action.SCAN_BEGIN_SCANING";
    private static final String ACTION_BEGIN_SCANNING_RSCJA = "com.rscja.SCAN_BEGIN_SCANING";
    private static final String ACTION_END_SCANNING = "android.intent.action.SCAN_END_SCANING";
    private static final String ACTION_END_SCANNING_RSCJA = "com.rscja.SCAN_END_SCANING";

    private static final String ACTION_SCAN_KEYBOARD_HELPER_PARAM_REQUEST = "android.intent.action.SCAN_KEYBOARD_HELPER_PARAM_REQUEST";
    private static final String ACTION_SCAN_KEYBOARD_HELPER_PARAM_RESPONSE = "android.intent.action.SCAN_KEYBOARD_HELPER_PARAM_RESPONSE";

    /**
     * Declared volatile so that a thread reading a non-null value in getInstance's first, unlocked
     * check also sees a fully built object.
     */
    private static volatile ScannerImpl2 instance = null;

    /**
     * Private so that getInstance is the only way to create the object, which keeps a single
     * instance in the process.
     */
    private ScannerImpl2() {

    }

    /**
     * Uses double-checked locking: after the first call it returns the cached object without
     * taking the class lock, and only the first callers ever synchronize.
     */
    static ScannerImpl2 getInstance() {
        if (instance == null) {
            synchronized (ScannerImpl2.class) {
                // Checked again under the lock because two threads can both pass the outer check;
                // without this, each of them would build its own instance.
                if (instance == null) {
                    instance = new ScannerImpl2();
                }
            }
        }

        return instance;
    }

    /**
     * Gates the log calls in nearly every method; it starts false and nothing in this class
     * assigns it, so those guarded calls are skipped.
     */
    private boolean debugEnabled = false;

    private void log(String TAG, String msg) {
    }

    /**
     * Sends ACTION_OPEN with no extras; the matching call is close, which sends ACTION_CLOSE.
     */
    @Override
    public void open(Context context) {
        if (context == null) {
            return;
        }
        if (debugEnabled) {
            log(logTag, "打开键盘助手总开关");
        }
        context.sendBroadcast(new Intent(ACTION_OPEN));
    }

    @Override
    public void close(Context context) {
        if (context == null) {
            return;
        }
        if (debugEnabled) {
            log(logTag, "关闭键盘助手总开关");
        }
        context.sendBroadcast(new Intent(ACTION_CLOSE));
    }

    /**
     * The function code goes out unchecked under the extra "function", so the receiver alone
     * decides what a given number means.
     */
    @Override
    public void enableFunction(Context context, int function) {
        if (context == null) {
            return;
        }
        if (debugEnabled) {
            log(logTag, "打开功能模块 function=" + function);
        }
        Intent intent = new Intent(ACTION_ENABLE_FUNCTION);
        intent.putExtra("function", function);
        context.sendBroadcast(intent);
        // Blocks the calling thread for 100 ms after each send, so three enableFunction calls in a
        // row take at least 300 ms; calling this on the UI thread stalls it for that time.
        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {
            // An interrupt during the pause is printed and swallowed, and the method then returns
            // normally, as if the pause had finished.
            e.printStackTrace();
        }
    }

    /**
     * Mirrors enableFunction with ACTION_DISABLE_FUNCTION, including the same "function" extra and
     * the same 100 ms pause after the send.
     */
    @Override
    public void disableFunction(Context context, int function) {
        if (context == null) {
            return;
        }
        if (debugEnabled) {
            log(logTag, "关闭功能模块 function=" + function);
        }
        Intent intent = new Intent(ACTION_DISABLE_FUNCTION);
        intent.putExtra("function", function);
        context.sendBroadcast(intent);
        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike enableFunction, this returns as soon as the broadcast is queued and does not pause;
     * stopScan with the same function code is its counterpart.
     */
    @Override
    public void startScan(Context context, int function) {
        if (context == null) {
            return;
        }
        if (debugEnabled) {
            log(logTag, "开始扫描或者读卡 function=" + function);
        }
        Intent intent = new Intent(ACTION_START_SCAN);
        intent.putExtra("function", function);
        context.sendBroadcast(intent);
    }

    @Override
    public void stopScan(Context context, int function) {
        if (context == null) {
            return;
        }
        if (debugEnabled) {
            log(logTag, "停止扫描 function=" + function);
        }
        Intent intent = new Intent(ACTION_STOP_SCAN);
        intent.putExtra("function", function);
        context.sendBroadcast(intent);
    }

    /**
     * The flag goes under the extra "successSound"; enablePlayFailureSound is the separate switch
     * for the failure tone.
     */
    @Override
    public void enablePlaySuccessSound(Context context, boolean successSound) {
        if (context == null) {
            return;
        }
        if (debugEnabled) {
            log(logTag, "播放提示音 successSound=" + successSound);
        }
        Intent intent = new Intent(ACTION_SUCCESS_SOUND);
        intent.putExtra("successSound", successSound);
        context.sendBroadcast(intent);
    }

    @Override
    public void enablePlayFailureSound(Context context, boolean failureSound) {
        if (context == null) {
            return;
        }
        if (debugEnabled) {
            log(logTag, "播放提示音  failureSound=" + failureSound);
        }
        Intent intent = new Intent(ACTION_FAIL_SOUND);
        intent.putExtra("failureSound", failureSound);
        context.sendBroadcast(intent);
    }

    /**
     * Sends the vibrate flag under the extra "vibrate" on ACTION_VIBRATE.
     */
    @Override
    public void enableVibrate(Context context, boolean vibrate) {
        if (context == null) {
            return;
        }
        if (debugEnabled && debugEnabled) {
            log(logTag, "扫描成功是否震动提示 vibrate=" + vibrate);
        }
        Intent intent = new Intent(ACTION_VIBRATE);
        intent.putExtra("vibrate", vibrate);
        context.sendBroadcast(intent);
    }

    /**
     * The mode number is passed through without a range check, so any int reaches the receiver.
     */
    @Override
    public void setOutputMode(Context context, int mode) {
        if (context == null) {
            return;
        }
        if (debugEnabled) {
            log(logTag, "输出模式 mode=" + mode);
        }
        Intent intent = new Intent(ACTION_OUTPUT_MODE);
        intent.putExtra("mode", mode);
        context.sendBroadcast(intent);
    }

    /**
     * Barcode and RFID formats use separate actions but share the extra key "format".
     */
    @Override
    public void setBarcodeEncodingFormat(Context context, int format) {
        if (context == null) {
            return;
        }
        if (debugEnabled) {
            log(logTag, "设置条码编码格式 format=" + format);
        }
        Intent intent = new Intent(ACTION_FORMAT_BARCODE);
        intent.putExtra("format", format);
        context.sendBroadcast(intent);
    }

    @Override
    public void setRFIDEncodingFormat(Context context, int format) {
        if (context == null) {
            return;
        }
        if (debugEnabled) {
            log(logTag, "设置RFID编码格式 format=" + format);
        }
        Intent intent = new Intent(ACTION_FORMAT_RFID);
        intent.putExtra("format", format);
        context.sendBroadcast(intent);
    }

    /**
     * The enter and TAB switches are separate actions, each with its own boolean extra, so both
     * can be on at once.
     */
    @Override
    public void enableEnter(Context context, boolean enter) {
        if (context == null) {
            return;
        }
        if (debugEnabled) {
            log(logTag, "是否启用回车 enter=" + enter);
        }
        Intent intent = new Intent(ACTION_ENABLE_ENTER);
        intent.putExtra("enter", enter);
        context.sendBroadcast(intent);
    }

    @Override
    public void enableTAB(Context context, boolean tab) {
        if (context == null) {
            return;
        }
        if (debugEnabled) {
            log(logTag, "是否启用TAB tab=" + tab);
        }
        Intent intent = new Intent(ACTION_ENABLE_TAB);
        intent.putExtra("tab", tab);
        context.sendBroadcast(intent);
    }

    /**
     * A null suffix is still sent, stored in the extras under "suffix" as a null String.
     */
    @Override
    public void setSuffix(Context context, String suffix) {
        if (context == null) {
            return;
        }
        if (debugEnabled) {
            log(logTag, "设置后缀字符 suffix=" + suffix);
        }
        Intent intent = new Intent(ACTION_SUFFIX_CHARACTER);
        intent.putExtra("suffix", suffix);
        context.sendBroadcast(intent);
    }

    /**
     * Same pattern as setSuffix, using ACTION_PREFIX_CHARACTER and the extra "prefix".
     */
    @Override
    public void setPrefix(Context context, String prefix) {
        if (context == null) {
            return;
        }
        if (debugEnabled) {
            log(logTag, "设置前缀字符 prefix=" + prefix);
        }
        Intent intent = new Intent(ACTION_PREFIX_CHARACTER);
        intent.putExtra("prefix", prefix);
        context.sendBroadcast(intent);
    }

    /**
     * num is sent under "num" with no check, so zero or negative counts reach the receiver
     * unchanged.
     */
    @Override
    public void interceptTrimLeft(Context context, int num) {
        if (context == null) {
            return;
        }
        if (debugEnabled) {
            log(logTag, "截取左边字符串 num=" + num);
        }
        Intent intent = new Intent(ACTION_TRIM_LEFT_CHARACTER);
        intent.putExtra("num", num);
        context.sendBroadcast(intent);
    }

    /**
     * Uses the same "num" key as interceptTrimLeft; only the action tells left from right.
     */
    @Override
    public void interceptTrimRight(Context context, int num) {
        if (context == null) {
            return;
        }
        if (debugEnabled) {
            log(logTag, "截取右边字符串 num=" + num);
        }
        Intent intent = new Intent(ACTION_TRIM_RIGHT_CHARACTER);
        intent.putExtra("num", num);
        context.sendBroadcast(intent);
    }

    /**
     * The timeout goes under the extra "time"; this method attaches no unit and does no range
     * check.
     */
    @Override
    public void setScanOutTime(Context context, int time) {
        if (context == null) {
            return;
        }
        if (debugEnabled) {
            log(logTag, "设置超时时间 time=" + time);
        }
        Intent intent = new Intent(ACTION_TIMEOUT);
        intent.putExtra("time", time);
        context.sendBroadcast(intent);
    }

    /**
     * The characters go as one String under "chars"; a null or empty string is sent as given.
     */
    @Override
    public void filterCharacter(Context context, String chars) {
        if (context == null) {
            return;
        }
        if (debugEnabled) {
            log(logTag, "过滤字符 chars=" + chars);
        }
        Intent intent = new Intent(ACTION_FILTER_CHARACTER);
        intent.putExtra("chars", chars);
        context.sendBroadcast(intent);
    }

    /**
     * RFID variant: it shares the extra key "isContinuous" with setContinuousScan but uses
     * ACTION_CONTINUOUS_SCAN_RFID, so the two settings stay separate.
     */
    @Override
    public void setContinuousScanRFID(Context context, boolean isContinuous) {
        if (context == null) {
            return;
        }
        if (debugEnabled && debugEnabled) {
            log(logTag, "设置连续扫描 isContinuous=" + isContinuous);
        }
        Intent intent = new Intent(ACTION_CONTINUOUS_SCAN_RFID);
        intent.putExtra("isContinuous", isContinuous);
        context.sendBroadcast(intent);
    }

    /**
     * Pairs with setContinuousScanIntervalTime; both use the key "intervalTime", and only the
     * action differs.
     */
    @Override
    public void setContinuousScanIntervalTimeRFID(Context context, int intervalTime) {
        if (context == null) {
            return;
        }
        if (debugEnabled && debugEnabled) {
            log(logTag, "设置连续扫描间隔时间 intervalTime=" + intervalTime);
        }
        Intent intent = new Intent(ACTION_CONTINUOUS_SCAN_INTERVAL_TIME_RFID);
        intent.putExtra("intervalTime", intervalTime);
        context.sendBroadcast(intent);
    }
    /**
     * Sends the value under "timeOut", although the log text labels it intervalTime.
     */
    @Override
    public void setContinuousScanTimeOutRFID(Context context, int timeOut) {
        if (context == null) {
            return;
        }
        if (debugEnabled) {
            log(logTag, "设置连续扫描超时时间 intervalTime=" + timeOut);
        }
        Intent intent = new Intent(ACTION_CONTINUOUS_SCAN_TIMEOUT_RFID);
        intent.putExtra("timeOut", timeOut);
        context.sendBroadcast(intent);
    }

    /**
     * The power level is sent unchecked under "power".
     */
    @Override
    public void setUHFPower(Context context, int power) {
        if (context == null) {
            return;
        }
        if (debugEnabled) {
            log(logTag, "uhf 功率=" + power);
        }
        Intent intent = new Intent(ACTION_UHF_POWER);
        intent.putExtra("power", power);
        context.sendBroadcast(intent);
    }

    /**
     * The non-RFID continuous-scan switch, broadcast on ACTION_CONTINUOUS_SCAN_BARCODE_RFID.
     */
    @Override
    public void setContinuousScan(Context context, boolean isContinuous) {
        if (context == null) {
            return;
        }
        if (debugEnabled) {
            log(logTag, "设置连续扫描 isContinuous=" + isContinuous);
        }
        Intent intent = new Intent(ACTION_CONTINUOUS_SCAN_BARCODE_RFID);
        intent.putExtra("isContinuous", isContinuous);
        context.sendBroadcast(intent);
    }

    @Override
    public void setContinuousScanIntervalTime(Context context, int intervalTime) {
        if (context == null) {
            return;
        }
        if (debugEnabled) {
            log(logTag, "设置连续扫描间隔时间 intervalTime=" + intervalTime);
        }
        Intent intent = new Intent(ACTION_CONTINUOUS_SCAN_INTERVAL_TIME_BARCODE_RFID);
        intent.putExtra("intervalTime", intervalTime);
        context.sendBroadcast(intent);
    }

    /**
     * Barcode counterpart of setContinuousScanTimeOutRFID, with the same "timeOut" key on a
     * different action.
     */
    @Override
    public void setContinuousScanTimeOut(Context context, int timeOut) {
        if (context == null) {
            return;
        }
        if (debugEnabled) {
            log(logTag, "设置连续扫描超时时间 intervalTime=" + timeOut);
        }
        Intent intent = new Intent(ACTION_CONTINUOUS_SCAN_TIMEOUT_BARCODE_RFID);
        intent.putExtra("timeOut", timeOut);
        context.sendBroadcast(intent);
    }

    /**
     * Sends ACTION_RESET_CONFIG with no extras, leaving the receiver to apply its own defaults.
     */
    @Override
    public void resetScan(Context context) {
        if (context == null) {
            return;
        }
        if (debugEnabled) {
            log(logTag, "恢复出厂设置");
        }
        context.sendBroadcast(new Intent(ACTION_RESET_CONFIG));
    }

    /**
     * keyAmount goes under the extra "type" and is never compared with the length of keyCode.
     */
    @Override
    public void setScanKey(Context context, int keyAmount, int[] keyCode) {
        if (context == null) {
            return;
        }
        // 传入两个按键值时，扩展为四个：[a, b] -> [a, a, b, b]
        int[] bug = keyCode;
        // Only an array of exactly two entries is rebuilt. A null array, or one of any other
        // length, is sent exactly as given.
        if (keyCode != null && keyCode.length == 2) {
            // Built as a new array, so the caller's keyCode is not changed; for any other length,
            // the caller's own array goes into the intent.
            bug = new int[4];
            bug[0] = bug[1] = keyCode[0];
            bug[2] = bug[3] = keyCode[1];
        }

        if (debugEnabled) {
            log(logTag, "设置扫描按键");
        }
        Intent intent = new Intent(ACTION_SCAN_KEY_CONFIG);
        intent.putExtra("type", keyAmount);
        // Sent as an int[] extra under "scanKey"; when keyCode is null, the extra holds null.
        intent.putExtra("scanKey", bug);
        context.sendBroadcast(intent);
    }

    /**
     * The flag goes under "enable" on ACTION_SCAN_FAILURE_BROADCAST.
     */
    @Override
    public void setScanFailureBroadcast(Context context, boolean enable) {
        if (context == null) {
            return;
        }
        if (debugEnabled) {
            log(logTag, "扫描失败是否发送广播  enable" + enable);
        }
        Intent intent = new Intent(ACTION_SCAN_FAILURE_BROADCAST);
        intent.putExtra("enable", enable);
        context.sendBroadcast(intent);
    }

    /**
     * Sends the action name and the data string the caller wants results delivered with, under
     * "resultAction" and "data"; nulls are passed through.
     */
    @Override
    public void setScanResultBroadcast(Context context, String action, String data) {
        if (context == null) {
            return;
        }
        if (debugEnabled) {
            log(logTag, "扫描结果接收广播  broadcastAction" + action + "  data=" + data);
        }
        Intent intent = new Intent(ACTION_SCAN_RESULT_BROADCAST);
        intent.putExtra("resultAction", action);
        intent.putExtra("data", data);
        context.sendBroadcast(intent);
    }

    /**
     * Same extras as setScanResultBroadcast, sent on the RFID-specific action so barcode and RFID
     * results can be set up apart.
     */
    @Override
    public void setScanResultBroadcastRFID(Context context, String action, String data) {
        if (context == null) {
            return;
        }
        if (debugEnabled) {
            log(logTag, "扫描结果接收广播RFID  broadcastAction" + action + "  data=" + data);
        }
        Intent intent = new Intent(ACTION_SCAN_RESULT_BROADCAST_RFID);
        intent.putExtra("resultAction", action);
        intent.putExtra("data", data);
        context.sendBroadcast(intent);
    }

    @Override
    public void setGroupSeparator(Context context, boolean enable) {
        if (context == null) {
            return;
        }
        if (debugEnabled && debugEnabled) {
            log(logTag, "是否去掉扫描分组符  enable" + enable);
        }
        Intent intent = new Intent(ACTION_SCAN_GROUP_SEPARATOR);
        // The argument travels under the extra key "disable", not "enable" as in the neighbouring
        // setters, so a receiver has to read that key.
        intent.putExtra("disable", enable);
        context.sendBroadcast(intent);
    }

    /**
     * Sends the flag under "enable" on ACTION_SCAN_RELEASE.
     */
    @Override
    public void setReleaseScan(Context context, boolean enable) {
        if (context == null) {
            return;
        }
        if (debugEnabled && debugEnabled) {
            log(logTag, "松开扫描按键是否停止扫描  enable" + enable);
        }
        Intent intent = new Intent(ACTION_SCAN_RELEASE);
        intent.putExtra("enable", enable);
        context.sendBroadcast(intent);
    }

    /**
     * Sends the flag under "enable" on ACTION_SCAN_AUXILIARY_LIGHT.
     */
    @Override
    public void enableAuxiliaryLight(Context context, boolean enable) {
        if (context == null) {
            return;
        }
        if (debugEnabled) {
            log(logTag, "开启扫描辅助灯  enable" + enable);
        }
        Intent intent = new Intent(ACTION_SCAN_AUXILIARY_LIGHT);
        intent.putExtra("enable", enable);
        context.sendBroadcast(intent);
    }

    /**
     * Sends the flag under "enable" on ACTION_BARCODE_NOT_REPEAT.
     */
    @Override
    public void enableBarcodeNotRepeat(Context context, boolean enable) {
        if (context == null) {
            return;
        }
        if (debugEnabled && debugEnabled) {
            log(logTag, "是否可以输出重复标签  enable" + enable);
        }
        Intent intent = new Intent(ACTION_BARCODE_NOT_REPEAT);
        intent.putExtra("enable", enable);
        context.sendBroadcast(intent);
    }

    /**
     * Sends nothing and returns -1 for every paramCode and context.
     */
    @Override
    public int getParam_zebra(Context context, int paramCode) {
        return -1;
    }

    @Override
    public void setParam_zebra(Context context, int paramCode, int value) {
        if (context == null) {
            return;
        }
        // This log call is not gated by debugEnabled, unlike the calls in the other methods.
        log(logTag, "setParam_zebra paramId=" + paramCode + " ,paramValue=" + value);
        Intent intent = new Intent(ACTION_SCAN_ZEBRA_PARAM_SET);
        intent.putExtra("paramId", paramCode);
        intent.putExtra("paramValue", value);
        context.sendBroadcast(intent);
    }

    @Override
    public void setUHFMode(Context context, int model) {

    }

    @Override
    public void setBarcodeContinuousMode(Context context, int mode) {

    }

    @Override
    public void enableBlockScankey(Context context, boolean enable) {

    }

    /**
     * Returns false for any context, and sends no broadcast.
     */
    @Override
    public boolean isUhfWorking(Context context) {
        return false;
    }

    @Override
    public void setOnUhfWorkStateListener(Context context, OnUhfWorkStateListener mOnUhfWorkStateListener) {

    }

    @Override
    public void getLastDecImage(Context context) {

    }

    @Override
    public void enableScanOnRelease(Context context, boolean enable) {

    }

    @Override
    public void setVirtualScanButton(Context context, int virtualScanButton) {

    }

    /**
     * Returns null, so a caller reading parameters through this implementation must handle a null
     * entity.
     */
    @Override
    public ScannerParameterEntity getScannerParameter(Context context) {
        return null;
    }
}
