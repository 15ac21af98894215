/*
 * Drives a separate scanner service entirely through broadcast Intents: each IScanner method
 * builds one intent from an action constant and, usually, one extra named by the constants at the
 * end of the class, then sends it to ScannerUtility.scanner_pkg. Nearly every call returns once
 * the intent is sent, without waiting for a reply. getParam_zebra is the one round trip: it
 * registers ParameterBroadcastReceiver on a private HandlerThread, broadcasts a request, then
 * waits on lock for up to 500 ms until the receiver stores zebra_value. That receiver and thread
 * are shared state, created once and released by close or by disableFunction(FUNCTION_2D). The UHF
 * working state is read from a Settings.System key and can be watched through one ContentObserver
 * at a time.
 */
package com.rscja.team.qcom.scanner.utility;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.provider.Settings;
import android.util.Log;

import com.rscja.deviceapi.entity.ScannerParameterEntity;
import com.rscja.scanner.IScanner;
import com.rscja.scanner.OnUhfWorkStateListener;
import com.rscja.scanner.utility.ScannerUtility;
import com.rscja.team.mtk.scanner.utility.BooleanExtraIntents;
import com.rscja.team.mtk.scanner.utility.IntExtraIntents;

/**
 * Implements IScanner by messaging alone, so a setter's return says nothing about whether the
 * service applied the value.
 */
public class BroadcastScanner implements IScanner {
    public String tag = "ScannerInerface";
    public boolean active = false;
    //开启关闭广播
    public static final String ACTION_OPEN = "com.rscja.scanner.action.OPEN_BARCODE_RFID";
    public static final String ACTION_CLOSE = "com.rscja.scanner.action.CLOSE_BARCODE_RFID";
    //开启/关闭功能广播
    public static final String ACTION_ENABLE_FUNCTION = "com.rscja.scanner.action.ENABLE_FUNCTION_BARCODE_RFID";
    public static final String ACTION_DISABLE_FUNCTION = "com.rscja.scanner.action.DISABLE_FUNCTION_BARCODE_RFID";
    //软触发开关广播
    public static final String ACTION_START_SCAN = "com.rscja.scanner.action.START_BARCODE_RFID";
    public static final String ACTION_STOP_SCAN = "com.rscja.scanner.action.STOP_BARCODE_RFID";
    //声音和震动广播
    public static final String ACTION_SUCCESS_SOUND = "com.rscja.scanner.action.SUCCESS_SOUND_BARCODE_RFID";
    public static final String ACTION_FAIL_SOUND = "com.rscja.scanner.action.FAIL_SOUND_BARCODE_RFID";
    public static final String ACTION_VIBRATE = "com.rscja.scanner.action.VIBRATE_BARCODE_RFID";
    //输出方式广播
    public static final String ACTION_OUTPUT_MODE = "com.rscja.scanner.action.OUTPUT_BARCODE_RFID";
    //输出编码格式广播
    public static final String ACTION_FORMAT_BARCODE = "com.rscja.scanner.action.FORMAT_BARCODE";
    public static final String ACTION_FORMAT_RFID = "com.rscja.scanner.action.FORMAT_RFID";
    //回车和TAB设置广播
    public static final String ACTION_ENABLE_ENTER = "com.rscja.scanner.action.ENABLE_ENTER_BARCODE_RFID";
    public static final String ACTION_ENABLE_TAB = "com.rscja.scanner.action.ENABLE_TAB_BARCODE_RFID";
    //前缀后缀广播
    public static final String ACTION_PREFIX = "com.rscja.scanner.action.PREFIX_CHARACTER_BARCODE_RFID";
    public static final String ACTION_SUFFIX = "com.rscja.scanner.action.SUFFIX_CHARACTER_BARCODE_RFID";
    //过滤字符
    public static final String ACTION_TRIM_LEFT = "com.rscja.scanner.action.TRIM_LEFT_CHARACTER_BARCODE_RFID";
    public static final String ACTION_TRIM_RIGHT = "com.rscja.scanner.action.TRIM_RIGHT_CHARACTER_BARCODE_RFID";
    //超时时间
    public static final String ACTION_TIMEOUT = "com.rscja.scanner.action.TIMEOUT_BARCODE_RFID";
    public static final String ACTION_FILTER_CHARACTER = "com.rscja.scanner.action.FILTER_CHARACTER_BARCODE_RFID";
    //连续扫描广播
    public static final String ACTION_CONTINUOUS_SCAN_BARCODE = "com.rscja.scanner.action.CONTINUOUS_SCAN_BARCODE_RFID";
    public static final String ACTION_CONTINUOUS_SCAN_INTERVAL_BARCODE = "com.rscja.scanner.action.CONTINUOUS_SCAN_INTERVAL_TIME_BARCODE_RFID";
    public static final String ACTION_CONTINUOUS_SCAN_TIMEOUT_BARCODE = "com.rscja.scanner.action.CONTINUOUS_SCAN_TIMEOUT_BARCODE_RFID";
    //连续扫描rfid
    public static final String ACTION_CONTINUOUS_SCAN_RFID = "com.rscja.scanner.action.CONTINUOUS_SCAN_RFID";
    public static final String ACTION_CONTINUOUS_SCAN_INTERVAL_RFID = "com.rscja.scanner.action.CONTINUOUS_SCAN_INTERVAL_TIME_RFID";
    //超高频功率广播
    public static final String ACTION_UHF_POWER = "com.rscja.scanner.action.UHF_POWER";
    public static final String ACTION_CONTINUOUS_SCAN_TIMEOUT_RFID = "com.rscja.scanner.action.CONTINUOUS_SCAN_TIMEOUT_RFID";
    //恢复默认设置广播
    public static final String ACTION_RESET_CONFIG = "com.rscja.scanner.action.RESET_CONFIG_BARCODE_RFID";
    //配置扫描按钮广播
    public static final String ACTION_SCAN_KEY_CONFIG = "com.rscja.scanner.action.SCAN_KEY_CONFIG_BARCODE_RFID";
    //配置扫描结果广播
    public static final String ACTION_SCAN_FAILURE_BROADCAST = "com.rscja.scanner.action.SCAN_FAILURE_BROADCAST";
    public static final String ACTION_SCAN_RESULT_BROADCAST = "com.rscja.scanner.action.SCAN_RESULT_BROADCAST";
    public static final String ACTION_SCAN_RESULT_BROADCAST_RFID = "com.rscja.scanner.action.SCAN_RESULT_BROADCAST_RFID";
    public static final String ACTION_SCAN_RELEASE = "com.rscja.scanner.action.SCAN_RELEASESCAN";
    public static final String ACTION_SCAN_GROUP_SEPARATOR = "com.rscja.scanner.action.SCAN_GROUPSEPARATOR";
    public static final String ACTION_SCAN_AUXILIARY_LIGHT = "com.rscja.scanner.action.SCAN_AUXILIARYLIGHT";
    //zebra条形码相关参数
    public static final String ACTION_ZEBRA_PARAM_SET = "com.rscja.scanner.action.SCAN_ZEBRA_PARAM_SET";
    /**
     * Uses the scanner.barcode prefix rather than scanner.action, and it is the only action this
     * class listens for; registerReceiver filters on it alone.
     */
    public static final String ACTION_ZEBRA_PARAMETER_RESPONSE = "com.rscja.scanner.barcode.ZEBRA_PARAMETER_RESPONSE";
    //扫描服用键盘相关广播
    public static final String ACTION_SCAN_KEYBOARD_HELPER_PARAM_REQUEST = "com.rscja.scanner.action.SCAN_KEYBOARD_HELPER_PARAM_REQUEST";
    public static final String ACTION_SCAN_KEYBOARD_HELPER_PARAM_RESPONSE = "com.rscja.scanner.action.SCAN_KEYBOARD_HELPER_PARAM_RESPONSE";
    //广播扫描开始和结束
    public static final String ACTION_SCAN_BEGIN = "com.rscja.scanner.action.SCAN_BEGIN_SCANING";
    public static final String ACTION_SCAN_BEGIN_LEGACY = "com.rscja.SCAN_BEGIN_SCANING";
    public static final String ACTION_SCAN_END = "com.rscja.scanner.action.SCAN_END_SCANING";
    public static final String ACTION_SCAN_END_LEGACY = "com.rscja.SCAN_END_SCANING";
    public static final String ACTION_BARCODE_NOT_REPEAT = "com.rscja.scanner.action.BARCODE_NOT_REPEAT";
    public static final String ACTION_BARCODE_PHOTO = "com.rscja.scanner.action.BARCODE_PHOTO";
    public static final String ACTION_UHF_MODE = "com.rscja.scanner.action.UHF_MODE";
    public static final String ACTION_BARCODE_CONTINUOUS_MODE = "com.rscja.scanner.action.BARCODE_CONTINUOUS_MODE";
    // 阻断原生扫描键
    public static final String ACTION_BLOCK_SCANKEY = "com.rscja.scanner.action.BLOCK_SCANKEY";
    public static final String ACTION_REQUEST_LAST_DEC_IMAGE = "com.rscja.scanner.action.REQUEST_LAST_DEC_IMAGE";
    public static final String ACTION_SCAN_ON_RELEASE = "com.rscja.scanner.action.SCAN_ON_RELEASE";
    public static final String ACTION_VIRTUAL_SCAN_BUTTON = "com.rscja.scanner.action.VIRTUAL_SCAN_BUTTON";

    /**
     * volatile is what makes the double-checked locking in getInstance sound: without it another
     * thread could see a non-null reference to a not yet fully built object.
     */
    public static volatile BroadcastScanner instance = null;
    /**
     * The outer null check skips locking once the instance exists; the inner check stops two
     * threads that both passed the outer one from each building an object.
     */
    public static BroadcastScanner getInstance() {
        if (instance == null) {
            synchronized (BroadcastScanner.class) {
                if (instance == null) {
                    instance = new BroadcastScanner();
                }
            }
        }
        return instance;
    }

    /**
     * Setting the package makes the broadcast explicit, so it reaches only that app's receivers.
     * The caller's intent is changed in place before sending.
     */
    public final void sendIntent(Context context, Intent intent) {
        intent.setPackage(ScannerUtility.scanner_pkg);
        context.sendBroadcast(intent);
    }

    @Override
    public void open(Context context) {
        // A null context makes the call a silent no-op; the other command methods follow the same
        // rule, while isUhfWorking throws instead.
        if (context == null) return;
        Intent intent = new Intent(ACTION_OPEN);
        sendIntent(context, intent);
    }

    @Override
    synchronized public void close(Context context) {
        if (context == null) return;
        Intent intent = new Intent(ACTION_CLOSE);
        sendIntent(context, intent);
        unregisterReceiver(context);
    }

    @Override
    public void enableFunction(Context context, int function) {
        if (context == null) return;
        Intent intent = IntExtraIntents.createIntIntent(ACTION_ENABLE_FUNCTION, INT_EXTRA_FUNCTION, function);
        sendIntent(context, intent);
        // Blocks the calling thread for 100 ms after sending, so a command sent right after this
        // one leaves at least that much later; an interrupt only cuts the pause short.
        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    @Override
    synchronized public void disableFunction(Context context, int function) {
        if (context == null) return;
        Intent intent = IntExtraIntents.createIntIntent(ACTION_DISABLE_FUNCTION, INT_EXTRA_FUNCTION, function);
        sendIntent(context, intent);
        // Only FUNCTION_2D also drops the zebra response receiver. Any other value leaves it
        // registered.
        if (function == FUNCTION_2D) {
            unregisterReceiver(context);
        }
        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void startScan(Context context, int function) {
        if (context == null) return;
        // function picks the engine that the soft trigger starts; stopScan sends the same extra
        // under the stop action, so start and stop are expected to be paired with the same value.
        Intent intent = IntExtraIntents.createIntIntent(ACTION_START_SCAN, INT_EXTRA_FUNCTION, function);
        sendIntent(context, intent);
    }

    @Override
    public void stopScan(Context context, int function) {
        if (context == null) return;
        Intent intent = IntExtraIntents.createIntIntent(ACTION_STOP_SCAN, INT_EXTRA_FUNCTION, function);
        sendIntent(context, intent);
    }

    @Override
    public void enablePlaySuccessSound(Context context, boolean enable) {
        if (context == null) return;
        Intent intent = BooleanExtraIntents.createBooleanIntent(ACTION_SUCCESS_SOUND, BOOLEAN_EXTRA_SUCCESS_SOUND, enable);
        sendIntent(context, intent);
    }

    @Override
    public void enablePlayFailureSound(Context context, boolean enable) {
        if (context == null) return;
        Intent intent = BooleanExtraIntents.createBooleanIntent(ACTION_FAIL_SOUND, BOOLEAN_EXTRA_FAIL_SOUND, enable);
        sendIntent(context, intent);
    }

    @Override
    public void enableVibrate(Context context, boolean enable) {
        if (context == null) return;
        Intent intent = BooleanExtraIntents.createBooleanIntent(ACTION_VIBRATE, BOOLEAN_EXTRA_VIBRATE, enable);
        sendIntent(context, intent);
    }

    @Override
    public void setOutputMode(Context context, int mode) {
        if (context == null) return;
        Intent intent = IntExtraIntents.createIntIntent(ACTION_OUTPUT_MODE, INT_EXTRA_MODE, mode);
        sendIntent(context, intent);
    }

    @Override
    public void setBarcodeEncodingFormat(Context context, int format) {
        if (context == null) return;
        Intent intent = IntExtraIntents.createIntIntent(ACTION_FORMAT_BARCODE, INT_EXTRA_FORMAT, format);
        sendIntent(context, intent);
    }

    @Override
    public void setRFIDEncodingFormat(Context context, int format) {
        if (context == null) return;
        Intent intent = IntExtraIntents.createIntIntent(ACTION_FORMAT_RFID, INT_EXTRA_FORMAT, format);
        sendIntent(context, intent);
    }

    @Override
    public void enableEnter(Context context, boolean enable) {
        if (context == null) return;
        Intent intent = BooleanExtraIntents.createBooleanIntent(ACTION_ENABLE_ENTER, BOOLEAN_EXTRA_ENTER, enable);
        sendIntent(context, intent);
    }

    @Override
    public void enableTAB(Context context, boolean enable) {
        if (context == null) return;
        Intent intent = BooleanExtraIntents.createBooleanIntent(ACTION_ENABLE_TAB, BOOLEAN_EXTRA_TAB, enable);
        sendIntent(context, intent);
    }

    @Override
    public void setSuffix(Context context, String suffix) {
        if (context == null) return;
        Intent intent = new Intent(ACTION_SUFFIX);
        // The string is sent as given; nothing here checks for an empty or null suffix. setPrefix
        // does the same for the prefix.
        intent.putExtra(STR_EXTRA_SUFFIX, suffix);
        sendIntent(context, intent);
    }

    @Override
    public void setPrefix(Context context, String prefix) {
        if (context == null) return;
        Intent intent = new Intent(ACTION_PREFIX);
        intent.putExtra(STR_EXTRA_PREFIX, prefix);
        sendIntent(context, intent);
    }

    @Override
    public void interceptTrimLeft(Context context, int num) {
        if (context == null) return;
        // num is passed unchecked, negative values included; any range check is the service's.
        Intent intent = IntExtraIntents.createIntIntent(ACTION_TRIM_LEFT, INT_EXTRA_NUM, num);
        sendIntent(context, intent);
    }

    @Override
    public void interceptTrimRight(Context context, int num) {
        if (context == null) return;
        Intent intent = IntExtraIntents.createIntIntent(ACTION_TRIM_RIGHT, INT_EXTRA_NUM, num);
        sendIntent(context, intent);
    }

    @Override
    public void setScanOutTime(Context context, int time) {
        if (context == null) return;
        Intent intent = IntExtraIntents.createIntIntent(ACTION_TIMEOUT, INT_EXTRA_TIME, time);
        sendIntent(context, intent);
    }

    @Override
    public void filterCharacter(Context context, String chars) {
        if (context == null) return;
        Intent intent = new Intent(ACTION_FILTER_CHARACTER);
        intent.putExtra(STR_EXTRA_FILTER_CHARACTER, chars);
        sendIntent(context, intent);
    }

    @Override
    public void setContinuousScanRFID(Context context, boolean isContinuous) {
        if (context == null) return;
        Intent intent = BooleanExtraIntents.createBooleanIntent(ACTION_CONTINUOUS_SCAN_RFID, BOOLEAN_EXTRA_IS_CONTINUOUS, isContinuous);
        sendIntent(context, intent);
    }

    @Override
    public void setContinuousScanIntervalTimeRFID(Context context, int time) {
        if (context == null) return;
        Intent intent = IntExtraIntents.createIntIntent(ACTION_CONTINUOUS_SCAN_INTERVAL_RFID, INT_EXTRA_INTERVAL_TIME, time);
        sendIntent(context, intent);
    }

    @Override
    public void setContinuousScanTimeOutRFID(Context context, int timeOutMilliseconds) {
        if (context == null) return;
        // Shares the "timeOut" extra name with setContinuousScanTimeOut; only the action tells the
        // service whether the value is for RFID or barcode.
        Intent intent = IntExtraIntents.createIntIntent(ACTION_CONTINUOUS_SCAN_TIMEOUT_RFID, INT_EXTRA_TIME_OUT, timeOutMilliseconds);
        sendIntent(context, intent);
    }

    @Override
    public void setUHFPower(Context context, int power) {
        if (context == null) return;
        Intent intent = IntExtraIntents.createIntIntent(ACTION_UHF_POWER, INT_EXTRA_POWER, power);
        sendIntent(context, intent);
    }

    @Override
    public void setContinuousScan(Context context, boolean isContinuous) {
        if (context == null) return;
        // Shares the "isContinuous" extra with setContinuousScanRFID, so the action alone selects
        // which engine the flag applies to.
        Intent intent = BooleanExtraIntents.createBooleanIntent(ACTION_CONTINUOUS_SCAN_BARCODE, BOOLEAN_EXTRA_IS_CONTINUOUS, isContinuous);
        sendIntent(context, intent);
    }

    @Override
    public void setContinuousScanIntervalTime(Context context, int time) {
        if (context == null) return;
        Intent intent = IntExtraIntents.createIntIntent(ACTION_CONTINUOUS_SCAN_INTERVAL_BARCODE, INT_EXTRA_INTERVAL_TIME, time);
        sendIntent(context, intent);
    }

    @Override
    public void setContinuousScanTimeOut(Context context, int timeOutMilliseconds) {
        if (context == null) return;
        Intent intent = IntExtraIntents.createIntIntent(ACTION_CONTINUOUS_SCAN_TIMEOUT_BARCODE, INT_EXTRA_TIME_OUT, timeOutMilliseconds);
        sendIntent(context, intent);
    }

    @Override
    public void resetScan(Context context) {
        if (context == null) return;
        Intent intent = new Intent(ACTION_RESET_CONFIG);
        sendIntent(context, intent);
    }

    @Override
    public void setScanKey(Context context, int key, int[] keyCode) {
        if (context == null) return;
        Intent intent = new Intent(ACTION_SCAN_KEY_CONFIG);
        intent.putExtra(INT_EXTRA_TYPE, key);
        // The key codes travel as an int[] extra; key goes in the "type" extra.
        intent.putExtra(INT_EXTRA_SCAN_KEY, keyCode);
        sendIntent(context, intent);
    }

    @Override
    public void setScanFailureBroadcast(Context context, boolean enable) {
        if (context == null) return;
        Intent intent = BooleanExtraIntents.createBooleanIntent(ACTION_SCAN_FAILURE_BROADCAST, BOOLEAN_EXTRA_PARAM_ENABLE, enable);
        sendIntent(context, intent);
    }

    @Override
    public void setScanResultBroadcast(Context context, String resultAction, String resultData) {
        if (context == null) return;
        // Sends the caller's result action and data key under "resultAction" and "data". The RFID
        // variant below differs only in its action.
        Intent intent = new Intent(ACTION_SCAN_RESULT_BROADCAST);
        intent.putExtra(STR_EXTRA_PARAM_RESULT_ACTION, resultAction);
        intent.putExtra(STR_EXTRA_PARAM_RESULT_DATA, resultData);
        sendIntent(context, intent);
    }

    @Override
    public void setScanResultBroadcastRFID(Context context, String resultAction, String resultData) {
        if (context == null) return;
        Intent intent = new Intent(ACTION_SCAN_RESULT_BROADCAST_RFID);
        intent.putExtra(STR_EXTRA_PARAM_RESULT_ACTION, resultAction);
        intent.putExtra(STR_EXTRA_PARAM_RESULT_DATA, resultData);
        sendIntent(context, intent);
    }

    @Override
    public void setGroupSeparator(Context context, boolean disable) {
        if (context == null) return;
        // The flag goes under "disable", unlike the neighbouring toggles that use "enable", so
        // passing true sets the disable flag.
        Intent intent = BooleanExtraIntents.createBooleanIntent(ACTION_SCAN_GROUP_SEPARATOR, BOOLEAN_EXTRA_PARAM_DISABLE, disable);
        sendIntent(context, intent);
    }

    @Override
    public void setReleaseScan(Context context, boolean enable) {
        if (context == null) return;
        Intent intent = BooleanExtraIntents.createBooleanIntent(ACTION_SCAN_RELEASE, BOOLEAN_EXTRA_PARAM_ENABLE, enable);
        sendIntent(context, intent);
    }

    @Override
    public void enableAuxiliaryLight(Context context, boolean enable) {
        if (context == null) return;
        Intent intent = BooleanExtraIntents.createBooleanIntent(ACTION_SCAN_AUXILIARY_LIGHT, BOOLEAN_EXTRA_PARAM_ENABLE, enable);
        sendIntent(context, intent);
    }

    @Override
    public void enableBarcodeNotRepeat(Context context, boolean enable) {
        if (context == null) return;
        Intent intent = BooleanExtraIntents.createBooleanIntent(ACTION_BARCODE_NOT_REPEAT, BOOLEAN_EXTRA_PARAM_ENABLE, enable);
        sendIntent(context, intent);
    }

    @Override
    public void setParam_zebra(Context context, int paramId, int paramValue) {
        if (context == null) return;
        // Sends the id and value as two int extras and waits for nothing; getParam_zebra is the
        // reading counterpart.
        Intent intent = new Intent(ACTION_ZEBRA_PARAM_SET);
        intent.putExtra(INT_EXTRA_PARAM_ID, paramId);
        intent.putExtra(INT_EXTRA_PARAM_VALUE, paramValue);
        sendIntent(context, intent);
    }

    /**
     * Written by ParameterBroadcastReceiver on handlerThread and read by getParam_zebra on the
     * caller's thread. -1 is returned for a null context, a timeout or a response with no
     * paramValue extra, and a real value of -1 cannot be told apart from those.
     */
    public int zebra_value = -1;

    @Override
    public synchronized int getParam_zebra(Context context, int paramId) {
        // Reset before anything else so that a timeout returns -1 and not a value left from an
        // earlier call.
        zebra_value = -1;
        if (context == null) return -1;
        Log.d("DeviceAPI_Scanner", "getParam_zebra()  zebra_value=" + zebra_value + " context=" + context);
        // Does nothing if a receiver is already registered, and the receiver stays registered
        // after this method returns, until close or disableFunction(FUNCTION_2D).
        registerReceiver(context);
        Intent intent = new Intent("com.rscja.scanner.action.SCAN_ZEBRA_PARAM_GET");
        intent.putExtra(INT_EXTRA_PARAM_ID, paramId);
        context.sendBroadcast(intent);
        // wait up to 500 ms for the response receiver to deliver the value
        synchronized (lock) {
            try {
                lock.wait(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
                // Restores the interrupt status, then falls through and returns whatever
                // zebra_value holds at that moment.
                Thread.currentThread().interrupt();
            }
        }
        Log.d("DeviceAPI_Scanner", "zebra_value=" + zebra_value);
        return zebra_value;
    }

    @Override
    public void setUHFMode(Context context, int mode) {
        if (context == null) return;
        Intent intent = IntExtraIntents.createIntIntent(ACTION_UHF_MODE, INT_EXTRA_MODE, mode);
        sendIntent(context, intent);
    }

    @Override
    public void setBarcodeContinuousMode(Context context, int mode) {
        if (context == null) return;
        Intent intent = IntExtraIntents.createIntIntent(ACTION_BARCODE_CONTINUOUS_MODE, INT_EXTRA_MODE, mode);
        sendIntent(context, intent);
    }

    @Override
    public void enableBlockScankey(Context context, boolean enable) {
        if (context == null) return;
        Intent intent = BooleanExtraIntents.createBooleanIntent(ACTION_BLOCK_SCANKEY, BOOLEAN_EXTRA_PARAM_ENABLE, enable);
        sendIntent(context, intent);
    }

    /**
     * A value of 1 under this Settings.System key means the UHF inventory is working; any other
     * value means it is not.
     */
    public final String uhfWorkingKey = "com_scanner_uhf_inventory_working";
    private ContentResolver uhfResolver = null;
    private ContentObserver uhfObserver = null;

    /**
     * 查询超高频是否工作中
     */
    @Override
    public boolean isUhfWorking(Context context) {
        if (context != null) {
            // The default of 0 makes a missing key read as not working.
            if (Settings.System.getInt(context.getContentResolver(), uhfWorkingKey, 0) == 1) {
                return true;
            } else {
                return false;
            }
        } else {
            // Unlike the command methods, a null context here is an error rather than a silent
            // no-op.
            throw new IllegalArgumentException("context is null!");
        }
    }

    /**
     * 设置UHF工作状态监听
     */
    @Override
    public void setOnUhfWorkStateListener(Context context, final OnUhfWorkStateListener listener) {
        if (context == null) return;
        Uri key = Settings.System.getUriFor(uhfWorkingKey);
        // new Handler() binds to the calling thread's Looper, so this must be called from a thread
        // that has one, and onChange runs on that thread.
        ContentObserver contentObserver = new ContentObserver(new Handler()) {
            @Override
            public void onChange(boolean selfChange) {
                if (listener != null) {
                    // Ignores selfChange and re-reads the setting, so the listener always gets the
                    // current state rather than what changed. A null listener still leaves an
                    // observer registered that does nothing.
                    listener.uhfWorkState(isUhfWorking(context));
                }
            }
        };
        // Each call replaces the observer registered by the previous call.
        if (uhfObserver != null) {
            uhfResolver.unregisterContentObserver(uhfObserver);
        }
        uhfResolver = context.getContentResolver();
        uhfObserver = contentObserver;
        // Passing true also reports changes to URIs below the key's URI.
        uhfResolver.registerContentObserver(key, true, contentObserver);
    }

    @Override
    public void getLastDecImage(Context context) {
        if (context == null) return;
        Intent intent = new Intent(ACTION_REQUEST_LAST_DEC_IMAGE);
        sendIntent(context, intent);
    }

    @Override
    public void enableScanOnRelease(Context context, boolean enable) {
        if (context == null) return;
        Intent intent = BooleanExtraIntents.createBooleanIntent(ACTION_SCAN_ON_RELEASE, BOOLEAN_EXTRA_PARAM_ENABLE, enable);
        sendIntent(context, intent);
    }

    @Override
    public void setVirtualScanButton(Context context, int size) {
        if (context == null) return;
        Intent intent = IntExtraIntents.createIntIntent(ACTION_VIRTUAL_SCAN_BUTTON, INT_EXTRA_BUTTON_SIZE, size);
        sendIntent(context, intent);
    }

    public final void logEvent(String key, String value) {

    }


    @Override
    public ScannerParameterEntity getScannerParameter(Context context) {
        // A new loader each call, so nothing is cached between calls; the context is passed on
        // without a null check here.
        ScannerParameterLoader loader = new ScannerParameterLoader();
        return loader.parseSettingsRecord(context);
    }

    /**
     * These three are all set by registerReceiver and cleared by unregisterReceiver; they are null
     * whenever no parameter receiver is registered.
     */
    public Handler handler = null;
    public HandlerThread handlerThread = null;
    public ParameterBroadcastReceiver parameterReceiver = null;

    /**
     * The early return makes repeated calls reuse one receiver and one thread. handlerThread must
     * be started before getLooper, which waits for the thread's looper and gives null for a thread
     * that was never started.
     */
    public final synchronized void registerReceiver(Context context) {
        Log.d("DeviceAPI_Scanner", "registerReceiver parameterBroadcastReceiver=" + parameterReceiver + " context=" + context + "  handlerThread=" + handlerThread);
        if (handlerThread != null || parameterReceiver != null || context == null)
            return;
        handlerThread = new HandlerThread(" KeyboardEmulator2DReceiver");
        handlerThread.start();
        parameterReceiver = new ParameterBroadcastReceiver();
        handler = new Handler(handlerThread.getLooper());
        // From Android 14 (API 34), a receiver registered at run time has to declare whether it is
        // exported. As below, only senders holding "com.rscja.scanner.barcode" are delivered, and
        // onReceive runs on handlerThread, not on the main thread of the process.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {

            context.registerReceiver(parameterReceiver,
                    new IntentFilter(ACTION_ZEBRA_PARAMETER_RESPONSE),
                    "com.rscja.scanner.barcode", handler, Context.RECEIVER_EXPORTED);
        } else {
            // Before API 34 the same filter, permission and handler are passed, with no export
            // flag.
            context.registerReceiver(parameterReceiver,
                    new IntentFilter(ACTION_ZEBRA_PARAMETER_RESPONSE),
                    "com.rscja.scanner.barcode", handler);
        }
    }

    /**
     * Only parameterReceiver is checked. Android expects the context passed here to be the one the
     * receiver was registered with.
     */
    public final synchronized void unregisterReceiver(Context context) {
        Log.d("DeviceAPI_Scanner", "unregisterReceiver parameterBroadcastReceiver=" + parameterReceiver + " context=" + context);
        if (parameterReceiver == null || context == null)
            return;
        // Unregistering before quitting the thread means no further response can be posted to a
        // looper that is shutting down.
        context.unregisterReceiver(parameterReceiver);
        parameterReceiver = null;
        if (handlerThread != null) {
            // quit drops any messages still queued on the looper, so a response already queued but
            // not yet handled is discarded.
            handlerThread.quit();
            handlerThread = null;
        }
        handler = null;
    }

    /**
     * A monitor separate from this: getParam_zebra holds this while it waits, so a receiver
     * needing this would block until the timeout.
     */
    public Object lock = new Object();

    /**
     * A non-static inner class, so it can write the enclosing instance's zebra_value and reach its
     * lock.
     */
    public class ParameterBroadcastReceiver extends BroadcastReceiver {
        //com.rscja.scanner.barcode.ZEBRA_PARAMETER_RESPONSE
        @Override
        public void onReceive(Context context, Intent intent) {
            if (ACTION_ZEBRA_PARAMETER_RESPONSE.equals(intent.getAction())) {
                // The value is stored before notifyAll, so a woken getParam_zebra always sees it;
                // without the extra, -1 is stored.
                zebra_value = intent.getIntExtra(INT_EXTRA_PARAM_VALUE, -1);
                Log.d("DeviceAPI_Scanner", "ParameterBroadcastReceiver onReceive zebra_value=" + zebra_value);
                synchronized (lock) {
                    lock.notifyAll();
                }
            }
        }
    }

    /**
     * These extra names are shared across actions: "enable" is used by six commands and "mode" by
     * three, so the action is what gives each value its meaning.
     */
    public static final String STR_EXTRA_PREFIX = "prefix";
    public static final String STR_EXTRA_SUFFIX = "suffix";
    public static final String INT_EXTRA_FUNCTION = "function";
    public static final String INT_EXTRA_NUM = "num";
    public static final String INT_EXTRA_POWER = "power";
    public static final String INT_EXTRA_TIME = "time";
    public static final String INT_EXTRA_TIME_OUT = "timeOut";
    public static final String INT_EXTRA_INTERVAL_TIME = "intervalTime";
    public static final String INT_EXTRA_MODE = "mode";
    public static final String INT_EXTRA_BUTTON_SIZE = "buttonSize";
    public static final String INT_EXTRA_PARAM_ID = "paramId";
    /**
     * Used in both directions: outbound in setParam_zebra and inbound when the receiver reads a
     * response.
     */
    public static final String INT_EXTRA_PARAM_VALUE = "paramValue";
    public static final String INT_EXTRA_FORMAT = "format";
    public static final String INT_EXTRA_TYPE = "type";
    public static final String INT_EXTRA_SCAN_KEY = "scanKey";
    public static final String STR_EXTRA_FILTER_CHARACTER = "chars";
    public static final String BOOLEAN_EXTRA_IS_CONTINUOUS = "isContinuous";
    public static final String BOOLEAN_EXTRA_TAB = "tab";
    public static final String BOOLEAN_EXTRA_ENTER = "enter";
    public static final String BOOLEAN_EXTRA_VIBRATE = "vibrate";
    public static final String BOOLEAN_EXTRA_FAIL_SOUND = "failureSound";
    public static final String BOOLEAN_EXTRA_SUCCESS_SOUND = "successSound";
    public static final String STR_EXTRA_PARAM_RESULT_ACTION = "resultAction";
    /**
     * The data key sent with the result settings goes under the plain name "data".
     */
    public static final String STR_EXTRA_PARAM_RESULT_DATA = "data";
    public static final String BOOLEAN_EXTRA_PARAM_ENABLE = "enable";
    public static final String BOOLEAN_EXTRA_PARAM_DISABLE = "disable";


}
