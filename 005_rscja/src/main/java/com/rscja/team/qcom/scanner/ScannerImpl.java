/*
 * Sends commands and settings to a separate scanner app as Android broadcasts, and reads a little
 * state back from it. Nearly every public method returns quietly on a null context, builds an
 * Intent from one action constant plus a few named extras, and sends it through sendIntent without
 * waiting for any reply. getParam_zebra is the one round trip: it registers ParameterReceiver on a
 * private HandlerThread, broadcasts a request, and blocks on the shared lock for at most 500 ms
 * until the receiver stores the reply in zebraValue and notifies. The UHF working state is read
 * from a system setting rather than a broadcast, and setOnUhfWorkStateListener watches that
 * setting. close, and disableFunction with function 2, tear the receiver and its thread down, so
 * the next getParam_zebra builds them again.
 */
package com.rscja.team.qcom.scanner;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.provider.Settings;
import android.util.Log;

import com.rscja.deviceapi.entity.ScannerParameterEntity;
import com.rscja.scanner.IScanner;
import com.rscja.scanner.OnUhfWorkStateListener;
import com.rscja.scanner.utility.ScannerUtility;

/**
 * The only instance comes from getInstance, so the receiver fields, zebraValue and the UHF
 * observer are shared by every caller in the process. Methods marked synchronized share the
 * instance monitor, while the reply handshake uses the separate lock object.
 */
class ScannerImpl implements IScanner {
    /**
     * Passed only to log, whose body is empty, so changing this value changes no output.
     */
    private String LOG_TAG = "ScannerInerface";
    /**
     * volatile is what makes the double-checked locking in getInstance correct: without it,
     * another thread could see a non-null reference before the constructor's writes are visible.
     */
    private static volatile ScannerImpl instance;

    private ScannerImpl() {
    }

    /**
     * The outer null check skips locking once the instance exists. The inner check, made while
     * holding the class lock, stops two threads that both saw null from each building their own
     * instance.
     */
    static ScannerImpl getInstance() {
        if (instance == null){
            synchronized(ScannerImpl.class){
                if (instance == null){
                    instance = new ScannerImpl();
                }

            }

        }
        return instance;
    }

    /**
     * Guards some of the log calls. With its false value those branches are skipped, and log does
     * nothing in either case.
     */
    private boolean debugEnabled = false;

    // Debug logging is a no-op.
    private void log(String tag, String message) {
    }


    /**
     * Each action string is what tells the receiving package which command an intent carries. The
     * extra keys added next to it in each method make up the rest of that message, so a key
     * spelled differently is simply not seen by the receiver.
     */
    private static final String ACTION_OPEN = "com.rscja.scanner.action.OPEN_BARCODE_RFID";
    private static final String ACTION_CLOSE = "com.rscja.scanner.action.CLOSE_BARCODE_RFID";
    private static final String ACTION_ENABLE_FUNCTION = "com.rscja.scanner.action.ENABLE_FUNCTION_BARCODE_RFID";
    private static final String ACTION_DISABLE_FUNCTION = "com.rscja.scanner.action.DISABLE_FUNCTION_BARCODE_RFID";

    private static final String ACTION_START_SCAN = "com.rscja.scanner.action.START_BARCODE_RFID";
    private static final String ACTION_STOP_SCAN = "com.rscja.scanner.action.STOP_BARCODE_RFID";
    private static final String ACTION_SUCCESS_SOUND = "com.rscja.scanner.action.SUCCESS_SOUND_BARCODE_RFID";
    private static final String ACTION_FAIL_SOUND = "com.rscja.scanner.action.FAIL_SOUND_BARCODE_RFID";
    private static final String ACTION_VIBRATE = "com.rscja.scanner.action.VIBRATE_BARCODE_RFID";

    private static final String ACTION_OUTPUT_MODE = "com.rscja.scanner.action.OUTPUT_BARCODE_RFID";
    private static final String ACTION_FORMAT_BARCODE = "com.rscja.scanner.action.FORMAT_BARCODE";//条码模块 编码格式
    private static final String ACTION_FORMAT_RFID = "com.rscja.scanner.action.FORMAT_RFID";//RFID编码格式

    private static final String ACTION_ENABLE_ENTER = "com.rscja.scanner.action.ENABLE_ENTER_BARCODE_RFID";
    private static final String ACTION_ENABLE_TAB = "com.rscja.scanner.action.ENABLE_TAB_BARCODE_RFID";
    private static final String ACTION_PREFIX = "com.rscja.scanner.action.PREFIX_CHARACTER_BARCODE_RFID";
    private static final String ACTION_SUFFIX = "com.rscja.scanner.action.SUFFIX_CHARACTER_BARCODE_RFID";
    private static final String ACTION_TRIM_LEFT = "com.rscja.scanner.action.TRIM_LEFT_CHARACTER_BARCODE_RFID";
    private static final String ACTION_TRIM_RIGHT = "com.rscja.scanner.action.TRIM_RIGHT_CHARACTER_BARCODE_RFID";
    private static final String ACTION_TIMEOUT = "com.rscja.scanner.action.TIMEOUT_BARCODE_RFID";
    private static final String ACTION_FILTER_CHARACTER = "com.rscja.scanner.action.FILTER_CHARACTER_BARCODE_RFID";

    private static final String ACTION_CONTINUOUS_SCAN_BARCODE = "com.rscja.scanner.action.CONTINUOUS_SCAN_BARCODE_RFID";
    private static final String ACTION_CONTINUOUS_SCAN_INTERVAL_BARCODE = "com.rscja.scanner.action.CONTINUOUS_SCAN_INTERVAL_TIME_BARCODE_RFID";
    private static final String ACTION_CONTINUOUS_SCAN_TIMEOUT_BARCODE = "com.rscja.scanner.action.CONTINUOUS_SCAN_TIMEOUT_BARCODE_RFID";

    private static final String ACTION_CONTINUOUS_SCAN_RFID = "com.rscja.scanner.action.CONTINUOUS_SCAN_RFID";
    private static final String ACTION_CONTINUOUS_SCAN_INTERVAL_RFID = "com.rscja.scanner.action.CONTINUOUS_SCAN_INTERVAL_TIME_RFID";
    private static final String ACTION_UHF_POWER = "com.rscja.scanner.action.UHF_POWER";
    private static final String ACTION_CONTINUOUS_SCAN_TIMEOUT_RFID = "com.rscja.scanner.action.CONTINUOUS_SCAN_TIMEOUT_RFID";

    private static final String ACTION_RESET_CONFIG = "com.rscja.scanner.action.RESET_CONFIG_BARCODE_RFID";
    private static final String ACTION_SCAN_KEY_CONFIG = "com.rscja.scanner.action.SCAN_KEY_CONFIG_BARCODE_RFID";
    private static final String ACTION_SCAN_FAILURE_BROADCAST = "com.rscja.scanner.action.SCAN_FAILURE_BROADCAST";
    private static final String ACTION_SCAN_RESULT_BROADCAST = "com.rscja.scanner.action.SCAN_RESULT_BROADCAST";
    private static final String ACTION_SCAN_RESULT_BROADCAST_RFID = "com.rscja.scanner.action.SCAN_RESULT_BROADCAST_RFID";
    private static final String ACTION_SCAN_RELEASE = "com.rscja.scanner.action.SCAN_RELEASESCAN";

    private static final String ACTION_SCAN_GROUP_SEPARATOR = "com.rscja.scanner.action.SCAN_GROUPSEPARATOR";
    private static final String ACTION_SCAN_AUXILIARY_LIGHT = "com.rscja.scanner.action.SCAN_AUXILIARYLIGHT";

    private static final String ACTION_SCAN_ZEBRA_PARAM_SET = "com.rscja.scanner.action.SCAN_ZEBRA_PARAM_SET";
    private static final String ACTION_SCAN_KEYBOARD_HELPER_PARAM_REQUEST = "com.rscja.scanner.action.SCAN_KEYBOARD_HELPER_PARAM_REQUEST";
    private static final String ACTION_SCAN_KEYBOARD_HELPER_PARAM_RESPONSE = "com.rscja.scanner.action.SCAN_KEYBOARD_HELPER_PARAM_RESPONSE";

    private static final String ACTION_SCAN_BEGIN = "com.rscja.scanner.action.SCAN_BEGIN_SCANING";
    private static final String ACTION_SCAN_BEGIN_LEGACY = "com.rscja.SCAN_BEGIN_SCANING";
    private static final String ACTION_SCAN_END = "com.rscja.scanner.action.SCAN_END_SCANING";
    private static final String ACTION_SCAN_END_LEGACY = "com.rscja.SCAN_END_SCANING";

    private static final String ACTION_BARCODE_NOT_REPEAT = "com.rscja.scanner.action.BARCODE_NOT_REPEAT";
    private static final String ACTION_BARCODE_PHOTO = "com.rscja.scanner.action.BARCODE_PHOTO";

    /**
     * Unlike the private commands, these are public and can be read by other classes.
     * ACTION_ZEBRA_PARAMETER_RESPONSE is also both the receiver's filter action and the action
     * onReceive checks.
     */
    public static final String ACTION_UHF_MODE = "com.rscja.scanner.action.UHF_MODE";
    public static final String ACTION_BARCODE_CONTINUOUS_MODE = "com.rscja.scanner.action.BARCODE_CONTINUOUS_MODE";

    public static final String ACTION_BLOCK_SCANKEY = "com.rscja.scanner.action.BLOCK_SCANKEY";
    public static final String ACTION_REQUEST_LAST_DEC_IMAGE = "com.rscja.scanner.action.REQUEST_LAST_DEC_IMAGE";
    public static final String ACTION_SCAN_ON_RELEASE = "com.rscja.scanner.action.SCAN_ON_RELEASE";
    public static final String ACTION_VIRTUAL_SCAN_BUTTON = "com.rscja.scanner.action.VIRTUAL_SCAN_BUTTON";


    /**
     * This response action uses the scanner.barcode namespace, not scanner.action. It is the only
     * action ParameterReceiver reacts to.
     */
    public static final String ACTION_ZEBRA_PARAMETER_RESPONSE = "com.rscja.scanner.barcode.ZEBRA_PARAMETER_RESPONSE";

    /**
     * Every command except the zebra parameter request goes through here. setPackage changes the
     * caller's intent in place and limits delivery to the package named in
     * ScannerUtility.scanner_pkg. Since API 26, Android does not deliver implicit broadcasts to
     * manifest-declared receivers, so naming the package also lets such receivers get these
     * intents. sendBroadcast is asynchronous and returns before anything is delivered.
     */
    private void sendIntent(Context context, Intent intent) {
        intent.setPackage(ScannerUtility.scanner_pkg);
        context.sendBroadcast(intent);
    }

    @Override
    public void open(Context context) {
        if (context == null) {
            return;
        }
        log(LOG_TAG, "打开键盘助手总开关");
        Intent intent = new Intent(ACTION_OPEN);
        sendIntent(context, intent);
    }

    @Override
    public synchronized void close(Context context) {
        if (context == null) {
            return;
        }
        log(LOG_TAG, "关闭键盘助手总开关");
        Intent intent = new Intent(ACTION_CLOSE);
        sendIntent(context, intent);
        // Sent after the close broadcast, so the receiver and its HandlerThread are released even
        // though no reply is expected. A later getParam_zebra registers them again.
        unregisterParameterReceiver(context);
    }

    @Override
    public void enableFunction(Context context, int function) {
        if (context == null) {
            return;
        }
        log(LOG_TAG, "打开功能模块 function=" + function);
        Intent intent = new Intent(ACTION_ENABLE_FUNCTION);
        intent.putExtra("function", function);
        sendIntent(context, intent);
        // The broadcast is only queued at this point, so this 100 ms pause on the caller's thread
        // spaces the enable command from whatever the caller sends next.
        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    @Override
    public synchronized void disableFunction(Context context, int function) {
        if (context == null) {
            return;
        }
        log(LOG_TAG, "关闭功能模块 function=" + function);
        Intent intent = new Intent(ACTION_DISABLE_FUNCTION);
        intent.putExtra("function", function);
        sendIntent(context, intent);
        // Only function value 2 also drops the parameter receiver. Other values leave it
        // registered, so a getParam_zebra after disabling another function reuses the existing
        // thread.
        if (function == 2) {
            unregisterParameterReceiver(context);
        }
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
        log(LOG_TAG, "开始扫描或者读卡 function=" + function);
        Intent intent = new Intent(ACTION_START_SCAN);
        intent.putExtra("function", function);
        sendIntent(context, intent);
    }

    @Override
    public void stopScan(Context context, int function) {
        if (context == null) {
            return;
        }
        log(LOG_TAG, "停止扫描 function=" + function);
        Intent intent = new Intent(ACTION_STOP_SCAN);
        intent.putExtra("function", function);
        sendIntent(context, intent);
    }

    @Override
    public void enablePlaySuccessSound(Context context, boolean successSound) {
        if (context == null) {
            return;
        }
        log(LOG_TAG, "播放提示音 successSound=" + successSound);
        Intent intent = new Intent(ACTION_SUCCESS_SOUND);
        intent.putExtra("successSound", successSound);
        sendIntent(context, intent);
    }

    @Override
    public void enablePlayFailureSound(Context context, boolean failureSound) {
        if (context == null) {
            return;
        }
        log(LOG_TAG, "播放提示音  failureSound=" + failureSound);
        Intent intent = new Intent(ACTION_FAIL_SOUND);
        intent.putExtra("failureSound", failureSound);
        sendIntent(context, intent);
    }

    @Override
    public void enableVibrate(Context context, boolean vibrate) {
        if (context == null) {
            return;
        }
        log(LOG_TAG, "扫描成功是否震动提示 vibrate=" + vibrate);
        Intent intent = new Intent(ACTION_VIBRATE);
        intent.putExtra("vibrate", vibrate);
        sendIntent(context, intent);
    }

    @Override
    public void setOutputMode(Context context, int mode) {
        if (context == null) {
            return;
        }
        log(LOG_TAG, "输出模式 mode=" + mode);
        Intent intent = new Intent(ACTION_OUTPUT_MODE);
        intent.putExtra("mode", mode);
        sendIntent(context, intent);
    }

    @Override
    public void setBarcodeEncodingFormat(Context context, int format) {
        if (context == null) {
            return;
        }
        log(LOG_TAG, "设置条码编码格式 format=" + format);
        Intent intent = new Intent(ACTION_FORMAT_BARCODE);
        intent.putExtra("format", format);
        sendIntent(context, intent);
    }

    @Override
    public void setRFIDEncodingFormat(Context context, int format) {
        if (context == null) {
            return;
        }
        log(LOG_TAG, "设置RFID编码格式 format=" + format);
        Intent intent = new Intent(ACTION_FORMAT_RFID);
        intent.putExtra("format", format);
        sendIntent(context, intent);
    }

    @Override
    public void enableEnter(Context context, boolean enter) {
        if (context == null) {
            return;
        }
        log(LOG_TAG, "是否启用回车 enter=" + enter);
        Intent intent = new Intent(ACTION_ENABLE_ENTER);
        intent.putExtra("enter", enter);
        sendIntent(context, intent);
    }

    @Override
    public void enableTAB(Context context, boolean tab) {
        if (context == null) {
            return;
        }
        log(LOG_TAG, "是否启用TAB tab=" + tab);
        Intent intent = new Intent(ACTION_ENABLE_TAB);
        intent.putExtra("tab", tab);
        sendIntent(context, intent);
    }

    @Override
    public void setSuffix(Context context, String suffix) {
        if (context == null) {
            return;
        }
        log(LOG_TAG, "设置后缀字符 suffix=" + suffix);
        Intent intent = new Intent(ACTION_SUFFIX);
        intent.putExtra("suffix", suffix);
        sendIntent(context, intent);
    }

    @Override
    public void setPrefix(Context context, String prefix) {
        if (context == null) {
            return;
        }
        log(LOG_TAG, "设置前缀字符 prefix=" + prefix);
        Intent intent = new Intent(ACTION_PREFIX);
        intent.putExtra("prefix", prefix);
        sendIntent(context, intent);
    }

    @Override
    public void interceptTrimLeft(Context context, int num) {
        if (context == null) {
            return;
        }
        log(LOG_TAG, "截取左边字符串 num=" + num);
        Intent intent = new Intent(ACTION_TRIM_LEFT);
        intent.putExtra("num", num);
        sendIntent(context, intent);
    }

    @Override
    public void interceptTrimRight(Context context, int num) {
        if (context == null) {
            return;
        }
        log(LOG_TAG, "截取右边字符串 num=" + num);
        Intent intent = new Intent(ACTION_TRIM_RIGHT);
        intent.putExtra("num", num);
        sendIntent(context, intent);
    }

    @Override
    public void setScanOutTime(Context context, int time) {
        if (context == null) {
            return;
        }
        log(LOG_TAG, "设置超时时间 time=" + time);
        Intent intent = new Intent(ACTION_TIMEOUT);
        intent.putExtra("time", time);
        sendIntent(context, intent);
    }

    @Override
    public void filterCharacter(Context context, String chars) {
        if (context == null) {
            return;
        }
        log(LOG_TAG, "过滤字符 chars=" + chars);
        Intent intent = new Intent(ACTION_FILTER_CHARACTER);
        intent.putExtra("chars", chars);
        sendIntent(context, intent);
    }

    @Override
    public void setContinuousScanRFID(Context context, boolean isContinuous) {
        if (context == null) {
            return;
        }
        if (debugEnabled) {
            log(LOG_TAG, "设置连续扫描 isContinuous=" + isContinuous);
        }
        Intent intent = new Intent(ACTION_CONTINUOUS_SCAN_RFID);
        intent.putExtra("isContinuous", isContinuous);
        sendIntent(context, intent);
    }

    @Override
    public void setContinuousScanIntervalTimeRFID(Context context, int intervalTime) {
        if (context == null) {
            return;
        }
        if (debugEnabled) {
            log(LOG_TAG, "设置连续扫描间隔时间 intervalTime=" + intervalTime);
        }
        Intent intent = new Intent(ACTION_CONTINUOUS_SCAN_INTERVAL_RFID);
        intent.putExtra("intervalTime", intervalTime);
        sendIntent(context, intent);
    }

    @Override
    public void setContinuousScanTimeOutRFID(Context context, int timeOut) {
        if (context == null) {
            return;
        }
        log(LOG_TAG, "设置连续扫描超时时间 intervalTime=" + timeOut);
        Intent intent = new Intent(ACTION_CONTINUOUS_SCAN_TIMEOUT_RFID);
        intent.putExtra("timeOut", timeOut);
        sendIntent(context, intent);
    }

    @Override
    public void setUHFPower(Context context, int power) {
        if (context == null) {
            return;
        }
        log(LOG_TAG, "uhf 功率=" + power);
        Intent intent = new Intent(ACTION_UHF_POWER);
        intent.putExtra("power", power);
        sendIntent(context, intent);
    }

    @Override
    public void setContinuousScan(Context context, boolean isContinuous) {
        if (context == null) {
            return;
        }
        log(LOG_TAG, "设置连续扫描 isContinuous=" + isContinuous);
        Intent intent = new Intent(ACTION_CONTINUOUS_SCAN_BARCODE);
        intent.putExtra("isContinuous", isContinuous);
        sendIntent(context, intent);
    }

    @Override
    public void setContinuousScanIntervalTime(Context context, int intervalTime) {
        if (context == null) {
            return;
        }
        log(LOG_TAG, "设置连续扫描间隔时间 intervalTime=" + intervalTime);
        Intent intent = new Intent(ACTION_CONTINUOUS_SCAN_INTERVAL_BARCODE);
        intent.putExtra("intervalTime", intervalTime);
        sendIntent(context, intent);
    }

    @Override
    public void setContinuousScanTimeOut(Context context, int timeOut) {
        if (context == null) {
            return;
        }
        log(LOG_TAG, "设置连续扫描超时时间 intervalTime=" + timeOut);
        Intent intent = new Intent(ACTION_CONTINUOUS_SCAN_TIMEOUT_BARCODE);
        intent.putExtra("timeOut", timeOut);
        sendIntent(context, intent);
    }


    @Override
    public void resetScan(Context context) {
        if (context == null) {
            return;
        }
        log(LOG_TAG, "恢复出厂设置");
        Intent intent = new Intent(ACTION_RESET_CONFIG);
        sendIntent(context, intent);
    }

    @Override
    public void setScanKey(Context context, int type, int[] scanKey) {
        if (context == null) {
            return;
        }
        log(LOG_TAG, "设置扫描按键");
        Intent intent = new Intent(ACTION_SCAN_KEY_CONFIG);
        intent.putExtra("type", type);
        intent.putExtra("scanKey", scanKey);
        sendIntent(context, intent);
    }

    @Override
    public void setScanFailureBroadcast(Context context, boolean enable) {
        if (context == null) {
            return;
        }
        log(LOG_TAG, "扫描失败是否发送广播  enable" + enable);
        Intent intent = new Intent(ACTION_SCAN_FAILURE_BROADCAST);
        intent.putExtra("enable", enable);
        sendIntent(context, intent);
    }

    @Override
    public void setScanResultBroadcast(Context context, String resultAction, String data) {
        if (context == null) {
            return;
        }
        log(LOG_TAG, "扫描结果接收广播  broadcastAction" + resultAction + "  data=" + data);
        Intent intent = new Intent(ACTION_SCAN_RESULT_BROADCAST);
        intent.putExtra("resultAction", resultAction);
        intent.putExtra("data", data);
        sendIntent(context, intent);
    }

    @Override
    public void setScanResultBroadcastRFID(Context context, String resultAction, String data){
        if (context == null){
            return;
        }
        log(LOG_TAG, "扫描结果接收广播RFID  broadcastAction" + resultAction + "  data=" + data);
        Intent intent = new Intent(ACTION_SCAN_RESULT_BROADCAST_RFID);
        intent.putExtra("resultAction", resultAction);
        intent.putExtra("data", data);
        sendIntent(context, intent);
    }


    @Override
    public void setGroupSeparator(Context context, boolean disable) {
        if (context == null) {
            return;
        }
        if (debugEnabled) {
            log(LOG_TAG, "是否去掉扫描分组符  enable" + disable);
        }
        Intent intent = new Intent(ACTION_SCAN_GROUP_SEPARATOR);
        intent.putExtra("disable", disable);
        sendIntent(context, intent);
    }

    @Override
    public void setReleaseScan(Context context, boolean enable) {
        if (context == null) {
            return;
        }
        if (debugEnabled) {
            log(LOG_TAG, "松开扫描按键是否停止扫描  enable" + enable);
        }
        Intent intent = new Intent(ACTION_SCAN_RELEASE);
        intent.putExtra("enable", enable);
        sendIntent(context, intent);
    }

    @Override
    public void enableAuxiliaryLight(Context context, boolean enable) {
        if (context == null) {
            return;
        }
        log(LOG_TAG, "开启扫描辅助灯  enable" + enable);
        Intent intent = new Intent(ACTION_SCAN_AUXILIARY_LIGHT);
        intent.putExtra("enable", enable);
        sendIntent(context, intent);
    }

    @Override
    public void enableBarcodeNotRepeat(Context context, boolean enable) {
        if (context == null) {
            return;
        }
        if (debugEnabled) {
            log(LOG_TAG, "是否可以输出重复标签  enable" + enable);
        }
        Intent intent = new Intent(ACTION_BARCODE_NOT_REPEAT);
        intent.putExtra("enable", enable);
        sendIntent(context, intent);
    }

    private int zebraValue = -1;

    @Override
    public void setParam_zebra(Context context, int paramId, int paramValue) {
        if (context == null) {
            return;
        }
        log(LOG_TAG, "setParam_zebra paramId=" + paramId + " ,paramValue=" + paramValue);
        Intent intent = new Intent(ACTION_SCAN_ZEBRA_PARAM_SET);
        intent.putExtra("paramId", paramId);
        intent.putExtra("paramValue", paramValue);
        sendIntent(context, intent);
    }

    @Override
    public synchronized int getParam_zebra(Context context, int paramId) {
        // Reset first, so neither a null-context return nor a timed-out wait can hand back a value
        // left over from an earlier call.
        zebraValue = -1;
        if (context == null) {
            return -1;
        }
        Log.d("DeviceAPI_Scanner", "getParam_zebra()  zebra_value=" + zebraValue + " context=" + context);
            // The first call creates the HandlerThread and receiver; later calls find them in
            // place and do nothing, until close or disableFunction(…, 2) drops them.
            registerParameterReceiver(context);

            // Unlike the other commands, this request goes through context.sendBroadcast directly,
            // so no target package is set on it.
            Intent intent = new Intent("com.rscja.scanner.action.SCAN_ZEBRA_PARAM_GET");
            intent.putExtra("paramId", paramId);
            context.sendBroadcast(intent);

            // Wait up to 500 ms for the parameter response broadcast
            synchronized (lock) {
                try {
                    // Returns after 500 ms even if no response came, and zebraValue is then still
                    // -1. A response that arrives before the wait begins is still kept in
                    // zebraValue, but the call then waits out the full 500 ms. An interrupt ends
                    // the wait early, is printed, and the thread's interrupt status is restored.
                    lock.wait(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    Thread.currentThread().interrupt();
                }
            }

        // This reads whatever value the receiver last stored, or the -1 set above.
        Log.d("DeviceAPI_Scanner", "zebra_value=" + zebraValue);

        return zebraValue;
    }

    /**
     * Integer key in Settings.System: 1 means working, and any other value, including an unset key
     * read with the default 0, means not working.
     */
    final String uhfWorkingKey = "com_scanner_uhf_inventory_working";

    /**
     * The current observer registration is kept so the next setOnUhfWorkStateListener can
     * unregister it before it registers a new one.
     */
    private ContentResolver uhfResolver = null;
    private ContentObserver uhfObserver = null;

    @Override
    public void setUHFMode(Context context, int mode) {
        if (context == null) {
            return;
        }
        if (debugEnabled) {
            log(LOG_TAG, "设置uhf模式  mode" + mode);
        }
        Intent intent = new Intent(ACTION_UHF_MODE);
        intent.putExtra("mode", mode);
        sendIntent(context, intent);
    }

    @Override
    public void setBarcodeContinuousMode(Context context, int mode) {
        if (context == null) {
            return;
        }
        if (debugEnabled) {
            log(LOG_TAG, "设置扫描头连续扫描模式  mode" + mode);
        }
        Intent intent = new Intent(ACTION_BARCODE_CONTINUOUS_MODE);
        intent.putExtra("mode", mode);
        sendIntent(context, intent);
    }

    @Override
    public void enableBlockScankey(Context context, boolean enable) {
        if (context == null) {
            return;
        }
        if (debugEnabled) {
            log(LOG_TAG, "拦截扫描按键  enable=" + enable);
        }
        Intent intent = new Intent(ACTION_BLOCK_SCANKEY);
        intent.putExtra("enable", enable);
        sendIntent(context, intent);
    }

    @Override
    public boolean isUhfWorking(Context context) {
        if (context != null) {
            return Settings.System.getInt(context.getContentResolver(), uhfWorkingKey, 0) == 1;
        }
        throw new IllegalArgumentException("context is null!");
    }

    @Override
    public void setOnUhfWorkStateListener(final Context context, final OnUhfWorkStateListener listener) {
        if (context == null) {
            return;
        }
        Uri uri = Settings.System.getUriFor(uhfWorkingKey);
        // Each call replaces the observer registered by the previous call. new Handler() binds to
        // the calling thread's looper, so this must be called on a thread that has a Looper, and
        // onChange runs on that thread. Descendant URIs are observed too.
        if (uhfObserver != null) {
            // Unregisters through the resolver saved on the earlier call, which may come from a
            // different context than the one passed now.
            uhfResolver.unregisterContentObserver(uhfObserver);
        }
        uhfResolver = context.getContentResolver();
        uhfObserver = new ContentObserver(new Handler()) {
            @Override
            public void onChange(boolean selfChange) {
                // A null listener still leaves an observer registered; it just ignores changes.
                if (listener != null) {
                    listener.uhfWorkState(isUhfWorking(context));
                }
            }
        };
        uhfResolver.registerContentObserver(uri, true, uhfObserver);
    }

    @Override
    public void getLastDecImage(Context context) {
        if (context == null) {
            return;
        }
        if (debugEnabled) {
            log(LOG_TAG, "获取最后一张解码图片");
        }
        Intent intent = new Intent(ACTION_REQUEST_LAST_DEC_IMAGE);
        sendIntent(context, intent);
    }

    @Override
    public void enableScanOnRelease(Context context, boolean enable) {
        if (context == null) {
            return;
        }
        if (debugEnabled) {
            log(LOG_TAG, "松开扫描按键开始扫描  enable" + enable);
        }
        Intent intent = new Intent(ACTION_SCAN_ON_RELEASE);
        intent.putExtra("enable", enable);
        sendIntent(context, intent);
    }

    @Override
    public void setVirtualScanButton(Context context, int buttonSize) {
        if (context == null) {
            return;
        }
        if (debugEnabled) {
            log(LOG_TAG, "虚拟扫描按键  buttonSize" + buttonSize);
        }
        Intent intent = new Intent(ACTION_VIRTUAL_SCAN_BUTTON);
        intent.putExtra("buttonSize", buttonSize);
        sendIntent(context, intent);
    }

    @Override
    public ScannerParameterEntity getScannerParameter(Context context) {
        return new ScannerParameterUtility().getScannerParameter(context);
    }


    /**
     * handlerThread, parameterBroadcastReceiver and handler are created together in
     * registerParameterReceiver and cleared together in unregisterParameterReceiver; only the
     * first two are checked before creating them again.
     */
    private HandlerThread handlerThread  = null;
    private ParameterReceiver parameterBroadcastReceiver = null;
    /**
     * The reply handshake uses this object and not the instance monitor. getParam_zebra keeps
     * holding the instance monitor while it waits, so a notify on it would need that monitor too,
     * and this receiver could not take it until the wait had timed out.
     */
    private Object lock = new Object();
    /**
     * An inner class, so it writes the outer zebraValue and notifies the outer lock. Because it is
     * registered with a handler on its own thread, onReceive can run while the caller's thread,
     * even the main thread, is blocked in getParam_zebra.
     */
    class ParameterReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (ACTION_ZEBRA_PARAMETER_RESPONSE.equals(action)) {
                // A reply without a "paramValue" extra stores -1, which reads the same as a
                // timeout.
                zebraValue = intent.getIntExtra("paramValue", -1);
                Log.d("DeviceAPI_Scanner", "ParameterBroadcastReceiver onReceive zebra_value=" + zebraValue);
                // notifyAll must be called while holding lock, or Java throws
                // IllegalMonitorStateException. It wakes any thread waiting in getParam_zebra.
                synchronized (lock){
                    lock.notifyAll();
                }
            }
        }
    }

    private Handler handler = null;
    /**
     * Synchronized, so two threads cannot both see null and start two threads or register twice.
     * Nothing happens if a receiver or thread already exists, or if context is null.
     */
    private synchronized void registerParameterReceiver(Context context) {
        Log.d("DeviceAPI_Scanner", "registerReceiver parameterBroadcastReceiver=" + parameterBroadcastReceiver + " context=" + context+ "  handlerThread=" + handlerThread);
        if (handlerThread== null && parameterBroadcastReceiver == null && context != null) {
            String threadName = " KeyboardEmulator2DReceiver";
            handlerThread = new HandlerThread(threadName);
            handlerThread.start();
            parameterBroadcastReceiver = new ParameterReceiver();
            handler = new Handler(handlerThread.getLooper());
            // The permission argument means Android only delivers the response from senders that
            // hold "com.rscja.scanner.barcode", and the handler makes onReceive run on the
            // HandlerThread's looper.
            context.registerReceiver(parameterBroadcastReceiver, new IntentFilter(ScannerImpl.ACTION_ZEBRA_PARAMETER_RESPONSE), "com.rscja.scanner.barcode", handler);
        }
    }

    /**
     * Does nothing if no receiver is registered, so repeated close calls are harmless. Android
     * throws IllegalArgumentException from unregisterReceiver when the receiver is not registered
     * with the given context.
     */
    private synchronized void unregisterParameterReceiver(Context context) {
        Log.d("DeviceAPI_Scanner", "unregisterReceiver parameterBroadcastReceiver=" + parameterBroadcastReceiver+ " context=" + context);
        if (parameterBroadcastReceiver != null && context != null) {
            context.unregisterReceiver(parameterBroadcastReceiver);
            // Cleared before the thread is stopped so the next registerParameterReceiver, which
            // checks both fields, creates fresh ones.
            parameterBroadcastReceiver = null;

            if(handlerThread != null){
                // quit stops the looper and drops any messages still queued, so a response already
                // in flight can be lost.
                handlerThread.quit();
                handlerThread = null;
            }

            handler = null;
        }
    }
}
