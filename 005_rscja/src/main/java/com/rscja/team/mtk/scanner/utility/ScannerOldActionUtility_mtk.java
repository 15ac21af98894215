/*
 * Implements IScanner by turning each setting or command into an Android broadcast. A sending
 * method first checks that the Context is non-null. It then builds an Intent with one of the fixed
 * action strings below, attaches the arguments as extras under fixed key names, and sends it with
 * Context.sendBroadcast. Nothing comes back, so no sending method can tell whether any receiver
 * acted. One shared instance is created lazily by getScannerInerface and holds no per-call state,
 * so calls can come in any order and each stands alone. Several interface methods have empty
 * bodies or return fixed values (-1, false, null) and send nothing.
 */
package com.rscja.team.mtk.scanner.utility;

import android.content.Context;
import android.content.Intent;

import com.rscja.deviceapi.entity.ScannerParameterEntity;
import com.rscja.scanner.IScanner;
import com.rscja.scanner.OnUhfWorkStateListener;

class ScannerOldActionUtility_mtk implements IScanner {
    /**
     * The action strings are the message format: each sending method uses exactly one of them.
     * Changing a value means a receiver registered for the old string no longer gets that message.
     */
    private static final String ACTION_OPEN = "android.intent.action.OPEN_BARCODE_RFID";//打开
    private static final String ACTION_CLOSE = "android.intent.action.CLOSE_BARCODE_RFID";//关闭
    private static final String ACTION_ENABLE_FUNCTION = "android.intent.action.ENABLE_FUNCTION_BARCODE_RFID";//启用_功能
    private static final String ACTION_DISABLE_FUNCTION = "android.intent.action.DISABLE_FUNCTION_BARCODE_RFID";//禁用_功能
    private static final String ACTION_START = "android.intent.action.START_BARCODE_RFID";//开始扫描或者读卡
    private static final String ACTION_STOP = "android.intent.action.STOP_BARCODE_RFID";//停止扫描
    private static final String ACTION_SUCCESS_SOUND = "android.intent.action.SUCCESS_SOUND_BARCODE_RFID";//成功音
    private static final String ACTION_FAIL_SOUND = "android.intent.action.FAIL_SOUND_BARCODE_RFID";//失败音
    private static final String ACTION_VIBRATE = "android.intent.action.VIBRATE_BARCODE_RFID";//震动
    private static final String ACTION_OUTPUT = "android.intent.action.OUTPUT_BARCODE_RFID";//输出
    private static final String ACTION_FORMAT_BARCODE = "android.intent.action.FORMAT_BARCODE";//设置条码编码方式
    private static final String ACTION_FORMAT_RFID = "android.intent.action.FORMAT_RFID";//设置 RFID 编码方式
    private static final String ACTION_ENABLE_ENTER = "android.intent.action.ENABLE_ENTER_BARCODE_RFID";//是否启用回车
    private static final String ACTION_ENABLE_TAB = "android.intent.action.ENABLE_TAB_BARCODE_RFID";//是否启用TAB
    private static final String ACTION_PREFIX_CHARACTER = "android.intent.action.PREFIX_CHARACTER_BARCODE_RFID";//前缀 Prefix
    private static final String ACTION_SUFFIX_CHARACTER = "android.intent.action.SUFFIX_CHARACTER_BARCODE_RFID";//后缀 suffix
    private static final String ACTION_TRIM_LEFT_CHARACTER = "android.intent.action.TRIM_LEFT_CHARACTER_BARCODE_RFID";//截取左边字符串
    private static final String ACTION_TRIM_RIGHT_CHARACTER = "android.intent.action.TRIM_RIGHT_CHARACTER_BARCODE_RFID";//截取右边字符串
    private static final String ACTION_TIMEOUT = "android.intent.action.TIMEOUT_BARCODE_RFID";//设置超时时间
    private static final String ACTION_FILTER_CHARACTER = "android.intent.action.FILTER_CHARACTER_BARCODE_RFID";//过滤字符串
    private static final String ACTION_CONTINUOUS_SCAN = "android.intent.action.CONTINUOUS_SCAN_BARCODE_RFID";//连续扫描 barcode
    private static final String ACTION_CONTINUOUS_SCAN_INTERVAL_TIME = "android.intent.action.CONTINUOUS_SCAN_INTERVAL_TIME_BARCODE_RFID";//连续扫描间隔时间
    private static final String ACTION_CONTINUOUS_SCAN_TIMEOUT = "android.intent.action.CONTINUOUS_SCAN_TIMEOUT_BARCODE_RFID";//连续扫描超时时间
    private static final String ACTION_CONTINUOUS_SCAN_RFID = "android.intent.action.CONTINUOUS_SCAN_RFID";//连续扫描 RFID
    private static final String ACTION_CONTINUOUS_SCAN_INTERVAL_TIME_RFID = "android.intent.action.CONTINUOUS_SCAN_INTERVAL_TIME_RFID";//连续扫描间隔时间 RFID
    private static final String ACTION_UHF_POWER = "android.intent.action.UHF_POWER";//UHF 功率
    private static final String ACTION_CONTINUOUS_SCAN_TIMEOUT_RFID = "android.intent.action.CONTINUOUS_SCAN_TIMEOUT_RFID";//连续扫描超时时间(RFID)
    private static final String ACTION_RESET_CONFIG = "android.intent.action.RESET_CONFIG_BARCODE_RFID";//恢复出厂设置
    private static final String ACTION_SCAN_KEY_CONFIG = "android.intent.action.SCAN_KEY_CONFIG_BARCODE_RFID";//设置扫描按键
    private static final String ACTION_SCAN_FAILURE_BROADCAST = "android.intent.action.SCAN_FAILURE_BROADCAST";//扫描失败广播
    private static final String ACTION_SCAN_RESULT_BROADCAST = "android.intent.action.SCAN_RESULT_BROADCAST";//扫描成功广播
    private static final String ACTION_SCAN_RESULT_BROADCAST_RFID = "android.intent.action.SCAN_RESULT_BROADCAST_RFID";//RFID扫描成功广播
    private static final String ACTION_SCAN_RELEASESCAN = "android.intent.action.SCAN_RELEASESCAN";//松开扫描按键结束扫描
    private static final String ACTION_SCAN_GROUPSEPARATOR = "android.intent.action.SCAN_GROUPSEPARATOR";//是否去掉扫描分组符
    private static final String ACTION_SCAN_AUXILIARYLIGHT = "android.intent.action.SCAN_AUXILIARYLIGHT";//开启扫描辅助灯
    private static final String ACTION_SCAN_ZEBRA_PARAM_SET = "android.intent.action.SCAN_ZEBRA_PARAM_SET";// 设置参数
    private static final String ACTION_SCAN_KEYBOARD_HELPER_PARAM_REQUEST = "android.intent.action.SCAN_KEYBOARD_HELPER_PARAM_REQUEST"; //获取参数
    private static final String ACTION_SCAN_KEYBOARD_HELPER_PARAM_RESPONSE = "android.intent.action.SCAN_KEYBOARD_HELPER_PARAM_RESPONSE";

    private static final String ACTION_SCAN_BEGIN_SCANING = "android.intent.action.SCAN_BEGIN_SCANING";//开始扫描
    private static final String ACTION_SCAN_BEGIN_SCANING_NEW = "com.rscja.SCAN_BEGIN_SCANING";//开始扫描 新
    private static final String ACTION_SCAN_END_SCANING = "android.intent.action.SCAN_END_SCANING";//结束扫描
    private static final String ACTION_SCAN_END_SCANING_NEW = "com.rscja.SCAN_END_SCANING";//结束扫描 new

    private static final String ACTION_BARCODE_NOT_REPEAT = "android.intent.action.BARCODE_NOT_REPEAT";//是否可以输出重复标签

    /**
     * Passed to logI at every log call, but logI ignores its arguments, so changing it has no
     * visible effect.
     */
    private String TAG = "ScannerInerface";

    /**
     * Never assigned after this, so it stays false. The logI calls it guards in enableVibrate,
     * setContinuousScanRFID, setContinuousScanIntervalTimeRFID, setGroupSeparator, setReleaseScan
     * and enableBarcodeNotRepeat are always skipped.
     */
    private boolean isDebug = false;

    /**
     * The body is empty, so no message is written anywhere. At the unguarded call sites the
     * message strings are still concatenated before the call, which costs a little work per call.
     */
    private void logI(String tag, String content) {
    }

    /**
     * The single shared instance: set once by getScannerInerface and never cleared or replaced.
     */
    private static ScannerOldActionUtility_mtk scannerInerface = null;

    /**
     * Private so that getScannerInerface is the only way to obtain an instance, which keeps the
     * instance count at one.
     */
    private ScannerOldActionUtility_mtk() {
    }

    /**
     * Package-private factory. The outer null check skips locking once the instance exists. The
     * inner check, made while holding the lock on the class object, stops two threads that both
     * saw null from each creating an instance.
     */
    static ScannerOldActionUtility_mtk getScannerInerface() {
        if (null == scannerInerface) {
            synchronized (ScannerOldActionUtility_mtk.class) {
                if (null == scannerInerface) {
                    scannerInerface = new ScannerOldActionUtility_mtk();
                }
            }
        }
        return scannerInerface;
    }

    @Override
    public void open(Context context) {
        // A null context turns the call into a silent no-op: no exception is thrown and nothing is
        // sent. The same guard opens every sending method below.
        if (context == null) return;
        logI(TAG, "打开键盘助手总开关");
        // The Intent names no component or package, so it goes to any receiver registered for this
        // action string.
        Intent mIntent = new Intent(ACTION_OPEN);
        context.sendBroadcast(mIntent);
    }

    @Override
    public void close(Context context) {
        if (context == null) return;
        logI(TAG, "关闭键盘助手总开关");
        // Carries no extras; the action alone is the command, the counterpart of the one sent by
        // open.
        Intent mIntent = new Intent(ACTION_CLOSE);
        context.sendBroadcast(mIntent);
    }

    @Override
    public void enableFunction(Context context, int function) {
        if (context == null) return;
        logI(TAG, "打开功能模块 function=" + function);
        Intent mIntent = new Intent(ACTION_ENABLE_FUNCTION);
        // The function code is sent unchanged under the key function. No range check is done here,
        // so any int, including zero or a negative value, reaches the receiver.
        mIntent.putExtra("function", function);
        context.sendBroadcast(mIntent);
        // Blocks the calling thread for 100 ms after sending, so a call on the main thread stalls
        // it for that long. An interrupt is printed and swallowed, and the method then returns
        // normally.
        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void disableFunction(Context context, int function) {
        if (context == null) return;
        logI(TAG, "关闭功能模块 function=" + function);
        Intent mIntent = new Intent(ACTION_DISABLE_FUNCTION);
        mIntent.putExtra("function", function);
        context.sendBroadcast(mIntent);
        // Same 100 ms pause and interrupt handling as enableFunction, so enabling and then
        // disabling a function keeps the caller busy for at least 200 ms.
        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void startScan(Context context, int function) {
        if (context == null) return;
        logI(TAG, "开始扫描或者读卡 function=" + function);
        // Unlike enableFunction and disableFunction, startScan and stopScan return as soon as
        // sendBroadcast returns, with no pause.
        Intent mIntent = new Intent(ACTION_START);
        mIntent.putExtra("function", function);
        context.sendBroadcast(mIntent);
    }

    @Override
    public void stopScan(Context context, int function) {
        if (context == null) return;
        logI(TAG, "停止扫描 function=" + function);
        Intent mIntent = new Intent(ACTION_STOP);
        mIntent.putExtra("function", function);
        context.sendBroadcast(mIntent);
    }

    @Override
    public void enablePlaySuccessSound(Context context, boolean successSound) {
        if (context == null) return;
        logI(TAG, "播放提示音 successSound=" + successSound);
        Intent mIntent = new Intent(ACTION_SUCCESS_SOUND);
        // Each sound, vibrate, enter and TAB setting is sent as a boolean extra under its own key.
        // Passing false still sends a broadcast that carries false; it is not the same as skipping
        // the call.
        mIntent.putExtra("successSound", successSound);
        context.sendBroadcast(mIntent);
    }

    @Override
    public void enablePlayFailureSound(Context context, boolean failureSound) {
        if (context == null) return;
        logI(TAG, "播放提示音  failureSound=" + failureSound);
        Intent mIntent = new Intent(ACTION_FAIL_SOUND);
        mIntent.putExtra("failureSound", failureSound);
        context.sendBroadcast(mIntent);
    }

    @Override
    public void enableVibrate(Context context, boolean vibrate) {
        if (context == null) return;
        if (isDebug) {
            logI(TAG, "扫描成功是否震动提示 vibrate=" + vibrate);
        }
        Intent mIntent = new Intent(ACTION_VIBRATE);
        mIntent.putExtra("vibrate", vibrate);
        context.sendBroadcast(mIntent);
    }

    @Override
    public void setOutputMode(Context context, int mode) {
        if (context == null) return;
        logI(TAG, "输出模式 mode=" + mode);
        Intent mIntent = new Intent(ACTION_OUTPUT);
        // The mode is an int code passed through as is; no set of valid codes is checked here.
        mIntent.putExtra("mode", mode);
        context.sendBroadcast(mIntent);
    }

    @Override
    public void setBarcodeEncodingFormat(Context context, int format) {
        if (context == null) return;
        logI(TAG, "设置条码编码格式 format=" + format);
        Intent mIntent = new Intent(ACTION_FORMAT_BARCODE);
        // The barcode and RFID format methods use the same key, format, with different actions, so
        // only the action tells them apart.
        mIntent.putExtra("format", format);
        context.sendBroadcast(mIntent);
    }

    @Override
    public void setRFIDEncodingFormat(Context context, int format) {
        if (context == null) return;
        logI(TAG, "设置RFID编码格式 format=" + format);
        Intent mIntent = new Intent(ACTION_FORMAT_RFID);
        mIntent.putExtra("format", format);
        context.sendBroadcast(mIntent);
    }

    @Override
    public void enableEnter(Context context, boolean enter) {
        if (context == null) return;
        logI(TAG, "是否启用回车 enter=" + enter);
        Intent mIntent = new Intent(ACTION_ENABLE_ENTER);
        mIntent.putExtra("enter", enter);
        context.sendBroadcast(mIntent);
    }

    @Override
    public void enableTAB(Context context, boolean tab) {
        if (context == null) return;
        logI(TAG, "是否启用TAB tab=" + tab);
        Intent mIntent = new Intent(ACTION_ENABLE_TAB);
        mIntent.putExtra("tab", tab);
        context.sendBroadcast(mIntent);
    }

    @Override
    public void setSuffix(Context context, String suffix) {
        if (context == null) return;
        logI(TAG, "设置后缀字符 suffix=" + suffix);
        Intent mIntent = new Intent(ACTION_SUFFIX_CHARACTER);
        // A null suffix is not skipped: it is put in as a null String extra and still broadcast.
        // setPrefix and filterCharacter behave the same way.
        mIntent.putExtra("suffix", suffix);
        context.sendBroadcast(mIntent);
    }

    @Override
    public void setPrefix(Context context, String prefix) {
        if (context == null) return;
        logI(TAG, "设置前缀字符 prefix=" + prefix);
        Intent mIntent = new Intent(ACTION_PREFIX_CHARACTER);
        mIntent.putExtra("prefix", prefix);
        context.sendBroadcast(mIntent);
    }

    @Override
    public void interceptTrimLeft(Context context, int num) {
        if (context == null) return;
        logI(TAG, "截取左边字符串 num=" + num);
        Intent mIntent = new Intent(ACTION_TRIM_LEFT_CHARACTER);
        // num goes out as given, so a zero or negative count is not rejected here. The same holds
        // for interceptTrimRight.
        mIntent.putExtra("num", num);
        context.sendBroadcast(mIntent);
    }

    @Override
    public void interceptTrimRight(Context context, int num) {
        if (context == null) return;
        logI(TAG, "截取右边字符串 num=" + num);
        Intent mIntent = new Intent(ACTION_TRIM_RIGHT_CHARACTER);
        mIntent.putExtra("num", num);
        context.sendBroadcast(mIntent);
    }

    @Override
    public void setScanOutTime(Context context, int time) {
        if (context == null) return;
        logI(TAG, "设置超时时间 time=" + time);
        Intent mIntent = new Intent(ACTION_TIMEOUT);
        // The time is sent with no unit conversion or bounds check.
        mIntent.putExtra("time", time);
        context.sendBroadcast(mIntent);
    }

    @Override
    public void filterCharacter(Context context, String chars) {
        if (context == null) return;
        logI(TAG, "过滤字符 chars=" + chars);
        Intent mIntent = new Intent(ACTION_FILTER_CHARACTER);
        mIntent.putExtra("chars", chars);
        context.sendBroadcast(mIntent);
    }

    /**
     * 设置RFID连续扫描
     *
     * @param context
     * @param isContinuous
     */
    @Override
    public void setContinuousScanRFID(Context context, boolean isContinuous) {
        if (context == null) return;
        if (isDebug) {
            logI(TAG, "设置连续扫描 isContinuous=" + isContinuous);
        }
        // Uses the same extra key, isContinuous, as setContinuousScan, so only the action string
        // separates the RFID setting from the barcode one.
        Intent mIntent = new Intent(ACTION_CONTINUOUS_SCAN_RFID);
        mIntent.putExtra("isContinuous", isContinuous);
        context.sendBroadcast(mIntent);
    }

    /**
     * 设置RFID连续扫描间隔时间
     *
     * @param context
     * @param intervalTime
     */
    @Override
    public void setContinuousScanIntervalTimeRFID(Context context, int intervalTime) {
        if (context == null) return;
        if (isDebug) {
            logI(TAG, "设置连续扫描间隔时间 intervalTime=" + intervalTime);
        }
        // intervalTime is sent unchanged. The barcode variant uses the same key with a different
        // action.
        Intent mIntent = new Intent(ACTION_CONTINUOUS_SCAN_INTERVAL_TIME_RFID);
        mIntent.putExtra("intervalTime", intervalTime);
        context.sendBroadcast(mIntent);
    }

    /**
     * 设置RFID连续扫描超时时间
     *
     * @param context
     * @param timeOut
     */
    @Override
    public void setContinuousScanTimeOutRFID(Context context, int timeOut) {
        if (context == null) return;
        logI(TAG, "设置连续扫描超时时间 intervalTime=" + timeOut);
        Intent mIntent = new Intent(ACTION_CONTINUOUS_SCAN_TIMEOUT_RFID);
        // The RFID and barcode timeout methods both put the value under timeOut and are told apart
        // only by their actions.
        mIntent.putExtra("timeOut", timeOut);
        context.sendBroadcast(mIntent);
    }

    /**
     * 设置UHF功率
     *
     * @param context
     * @param power
     */
    @Override
    public void setUHFPower(Context context, int power) {
        if (context == null) return;
        logI(TAG, "uhf 功率=" + power);
        Intent mIntent = new Intent(ACTION_UHF_POWER);
        // power passes through unchanged; no limit is applied in this class.
        mIntent.putExtra("power", power);
        context.sendBroadcast(mIntent);
    }

    /**
     * Empty body: the mode is dropped and no broadcast is sent. setBarcodeContinuousMode below is
     * the same.
     */
    @Override
    public void setUHFMode(Context context, int mode) {

    }

    @Override
    public void setBarcodeContinuousMode(Context context, int mode) {

    }


    /**
     * 设置连续扫描barcode
     *
     * @param context
     * @param isContinuous
     */
    @Override
    public void setContinuousScan(Context context, boolean isContinuous) {
        if (context == null) return;
        logI(TAG, "设置连续扫描 isContinuous=" + isContinuous);
        Intent mIntent = new Intent(ACTION_CONTINUOUS_SCAN);
        mIntent.putExtra("isContinuous", isContinuous);
        context.sendBroadcast(mIntent);
    }

    /**
     * 设置连续扫描barcode间隔时间
     *
     * @param context
     * @param intervalTime
     */
    @Override
    public void setContinuousScanIntervalTime(Context context, int intervalTime) {
        if (context == null) return;
        logI(TAG, "设置连续扫描间隔时间 intervalTime=" + intervalTime);
        // Pairs with setContinuousScan and setContinuousScanTimeOut; each is a separate broadcast,
        // so a receiver may see them in any order the caller chooses.
        Intent mIntent = new Intent(ACTION_CONTINUOUS_SCAN_INTERVAL_TIME);
        mIntent.putExtra("intervalTime", intervalTime);
        context.sendBroadcast(mIntent);
    }

    /**
     * 设置连续扫描barcode超时时间
     *
     * @param context
     * @param timeOut
     */
    @Override
    public void setContinuousScanTimeOut(Context context, int timeOut) {
        if (context == null) return;
        logI(TAG, "设置连续扫描超时时间 intervalTime=" + timeOut);
        Intent mIntent = new Intent(ACTION_CONTINUOUS_SCAN_TIMEOUT);
        mIntent.putExtra("timeOut", timeOut);
        context.sendBroadcast(mIntent);
    }

    @Override
    public void resetScan(Context context) {
        if (context == null) return;
        logI(TAG, "恢复出厂设置");
        // Sends only the action, with no extras. This class keeps no copy of earlier settings, so
        // there is nothing local to reset.
        Intent mIntent = new Intent(ACTION_RESET_CONFIG);
        context.sendBroadcast(mIntent);
    }


    /**
     * 设置扫描按键
     *
     * @param context
     * @param type
     * @param scanKey 按键键值
     */
    @Override
    public void setScanKey(Context context, int type, int[] scanKey) {
        if (context == null) return;
        // tempScanKey holds the array that is actually sent, so a two-key array can be widened
        // without writing into the caller's array.
        int[] tempScanKey = null;
        // 两个键值时各重复一次，组成4个键值
        if (scanKey != null && scanKey.length == 2) {
            // Example: scanKey {10, 20} becomes {10, 10, 20, 20}. Any other length (0, 1, 3, 4 and
            // so on) and a null array are sent unchanged through the else branch.
            tempScanKey = new int[4];
            int key1 = scanKey[0];
            int key2 = scanKey[1];
            tempScanKey[0] = key1;
            tempScanKey[1] = key1;
            tempScanKey[2] = key2;
            tempScanKey[3] = key2;
        } else {
            tempScanKey = scanKey;
        }
        logI(TAG, "设置扫描按键");
        Intent mIntent = new Intent(ACTION_SCAN_KEY_CONFIG);
        mIntent.putExtra("type", type);
        // If scanKey was null, the extra is still added with a null value, so the key is present
        // in the Intent but holds no array.
        mIntent.putExtra("scanKey", tempScanKey);
        context.sendBroadcast(mIntent);
    }

    /**
     * 扫描失败是否发送广播
     *
     * @param context
     * @param enable  true:发送
     *                false:不发送
     */
    @Override
    public void setScanFailureBroadcast(Context context, boolean enable) {
        if (context == null) return;
        logI(TAG, "扫描失败是否发送广播  enable" + enable);
        Intent mIntent = new Intent(ACTION_SCAN_FAILURE_BROADCAST);
        // A boolean that only switches the failure broadcast on or off; no action name is sent
        // with it, unlike setScanResultBroadcast.
        mIntent.putExtra("enable", enable);
        context.sendBroadcast(mIntent);
    }


    /**
     * 扫描结果接收广播
     *
     * @param context         上下文
     * @param broadcastAction 广播接收的action
     * @param data            广播接收的key
     */
    @Override
    public void setScanResultBroadcast(Context context, String broadcastAction, String data) {
        if (context == null) return;
        logI(TAG, "扫描结果接收广播  broadcastAction" + broadcastAction + "  data=" + data);
        Intent mIntent = new Intent(ACTION_SCAN_RESULT_BROADCAST);
        // broadcastAction goes under resultAction and data goes under data. Neither is checked for
        // null or empty, so either may reach the receiver as null.
        mIntent.putExtra("resultAction", broadcastAction);
        mIntent.putExtra("data", data);
        context.sendBroadcast(mIntent);
    }

    /**
     * 扫描结果接收广播 RFID
     *
     * @param context         上下文
     * @param broadcastAction 广播接收的action
     * @param data            广播接收的key
     */
    @Override
    public void setScanResultBroadcastRFID(Context context, String broadcastAction, String data) {
        if (context == null) return;
        logI(TAG, "扫描结果接收广播RFID  broadcastAction" + broadcastAction + "  data=" + data);
        Intent mIntent = new Intent(ACTION_SCAN_RESULT_BROADCAST_RFID);
        // Same keys as setScanResultBroadcast; only the action string marks this as the RFID
        // result setting.
        mIntent.putExtra("resultAction", broadcastAction);
        mIntent.putExtra("data", data);
        context.sendBroadcast(mIntent);
    }

    /**
     * 是否去掉扫描分组符
     *
     * @param context
     * @param disable true:去掉分组符
     *                false:不去掉分组符
     */
    @Override
    public void setGroupSeparator(Context context, boolean disable) {
        if (context == null) return;
        if (isDebug) {
            logI(TAG, "是否去掉扫描分组符  enable" + disable);
        }
        Intent mIntent = new Intent(ACTION_SCAN_GROUPSEPARATOR);
        // The flag is sent under the key disable, so true means the separator is removed. This is
        // the reverse sense from the enable flags nearby, which a caller changing these methods
        // must keep in mind.
        mIntent.putExtra("disable", disable);
        context.sendBroadcast(mIntent);
    }

    /**
     * 松开扫描按键是否停止扫描
     *
     * @param context
     * @param enable  true:松开扫描按键立即停掉扫描
     *                false:松开扫描按键不停掉扫描
     */
    @Override
    public void setReleaseScan(Context context, boolean enable) {
        if (context == null) return;
        if (isDebug) {
            logI(TAG, "松开扫描按键是否停止扫描  enable" + enable);
        }
        Intent mIntent = new Intent(ACTION_SCAN_RELEASESCAN);
        // true asks for scanning to stop when the scan key is released, per the method's doc. The
        // value is sent as the boolean extra enable.
        mIntent.putExtra("enable", enable);
        context.sendBroadcast(mIntent);
    }

    /**
     * 开启扫描时是否打开辅助灯
     *
     * @param context
     * @param enable  true:开启扫描打开辅助灯
     *                false:开启扫描不打开辅助灯
     */
    @Override
    public void enableAuxiliaryLight(Context context, boolean enable) {
        if (context == null) return;
        logI(TAG, "开启扫描辅助灯  enable" + enable);
        Intent mIntent = new Intent(ACTION_SCAN_AUXILIARYLIGHT);
        mIntent.putExtra("enable", enable);
        context.sendBroadcast(mIntent);
    }

    /**
     * 是否可以输出重复标签
     *
     * @param context
     * @param enable
     */
    @Override
    public void enableBarcodeNotRepeat(Context context, boolean enable) {
        if (context == null) return;
        if (isDebug) {
            logI(TAG, "是否可以输出重复标签  enable" + enable);
        }
        Intent mIntent = new Intent(ACTION_BARCODE_NOT_REPEAT);
        // Shares the key enable with several other methods, so the receiver must go by the action
        // string to know which setting the flag belongs to.
        mIntent.putExtra("enable", enable);
        context.sendBroadcast(mIntent);
    }

    /**
     * Empty body: the flag is ignored and nothing is sent.
     */
    @Override
    public void enableBlockScankey(Context context, boolean enable) {
    }

    /**
     * 设置zebra参数
     *
     * @param context
     * @param id
     * @param len
     */
    @Override
    public void setParam_zebra(Context context, int id, int len) {
        if (context == null) return;
        logI(TAG, "setParam_zebra paramId=" + id + " ,paramValue=" + len);
        // The value passed as len is sent as the parameter value under paramValue, alongside id
        // under paramId; len has no other use here.
        Intent intent = new Intent(ACTION_SCAN_ZEBRA_PARAM_SET);
        intent.putExtra("paramId", id);
        intent.putExtra("paramValue", len);
        context.sendBroadcast(intent);
    }

    @Override
    public int getParam_zebra(Context context, int id) {
        // Returns -1 for every id and sends nothing, so a -1 from this method never reflects a
        // value read from the device.
        return -1;
    }

    @Override
    public boolean isUhfWorking(Context context) {
        // Always false: no UHF state is tracked, so a caller can't learn from this class whether
        // UHF is active.
        return false;
    }

    /**
     * The listener is not stored anywhere, so it is never called back.
     */
    @Override
    public void setOnUhfWorkStateListener(Context context, OnUhfWorkStateListener listener) {

    }

    /**
     * Empty body; no image is requested and nothing is sent. enableScanOnRelease and
     * setVirtualScanButton below are empty in the same way.
     */
    @Override
    public void getLastDecImage(Context context) {

    }

    @Override
    public void enableScanOnRelease(Context context, boolean isStopScan) {

    }

    @Override
    public void setVirtualScanButton(Context context, int type) {

    }

    @Override
    public ScannerParameterEntity getScannerParameter(Context context) {
        // Always returns null, so callers must check for null before reading any parameter from
        // the result.
        return null;
    }


}
