/*
 * Turns each IScanner call into one Android broadcast: the method picks an action constant and,
 * when it carries a value, an extra name from Params. Integer and boolean values are handed to
 * BroadcastSender or BooleanBroadcastSender with the action, key and value, while string, array
 * and two-value commands build and send the Intent here. The only shared state is the singleton
 * held in instance. The three methods that return a value give fixed results (null, false, -1),
 * and several setters have empty bodies.
 */
package com.rscja.team.qcom.scanner.utility;

import android.content.Context;
import android.content.Intent;

import com.rscja.deviceapi.entity.ScannerParameterEntity;
import com.rscja.scanner.IScanner;
import com.rscja.scanner.OnUhfWorkStateListener;
import com.rscja.team.mtk.deviceapi.BroadcastSender;
import com.rscja.team.mtk.scanner.utility.BooleanBroadcastSender;

/**
 * Drives the scanner service purely through broadcast intents: every call only sends, never waits
 * for a reply, and reads nothing back. A null Context makes any method return without sending.
 */
public class ScannerBroadcaster implements IScanner {
    public String TAG = "ScannerInerface";

    /**
     * The receiving service matches these action strings exactly, so changing one silently cuts
     * off that command.
     */
    public static final String ACTION_OPEN = "android.intent.action.OPEN_BARCODE_RFID";
    /**
     * Paired with ACTION_OPEN. Neither carries extras, so the action name alone tells the receiver
     * to open or close.
     */
    public static final String ACTION_CLOSE = "android.intent.action.CLOSE_BARCODE_RFID";
    public static final String ACTION_ENABLE_FUNCTION = "android.intent.action.ENABLE_FUNCTION_BARCODE_RFID";
    public static final String ACTION_DISABLE_FUNCTION = "android.intent.action.DISABLE_FUNCTION_BARCODE_RFID";
    public static final String ACTION_START_SCAN = "android.intent.action.START_BARCODE_RFID";
    public static final String ACTION_STOP_SCAN = "android.intent.action.STOP_BARCODE_RFID";
    public static final String ACTION_SUCCESS_SOUND = "android.intent.action.SUCCESS_SOUND_BARCODE_RFID";
    public static final String ACTION_FAIL_SOUND = "android.intent.action.FAIL_SOUND_BARCODE_RFID";
    public static final String ACTION_VIBRATE = "android.intent.action.VIBRATE_BARCODE_RFID";
    /**
     * Output, format, Enter/Tab, prefix/suffix, trim, timeout and filter actions each carry
     * exactly one extra, named in Params.
     */
    public static final String ACTION_OUTPUT_MODE = "android.intent.action.OUTPUT_BARCODE_RFID";
    public static final String ACTION_BARCODE_FORMAT = "android.intent.action.FORMAT_BARCODE";
    public static final String ACTION_RFID_FORMAT = "android.intent.action.FORMAT_RFID";
    public static final String ACTION_ENABLE_ENTER = "android.intent.action.ENABLE_ENTER_BARCODE_RFID";
    public static final String ACTION_ENABLE_TAB = "android.intent.action.ENABLE_TAB_BARCODE_RFID";
    public static final String ACTION_PREFIX = "android.intent.action.PREFIX_CHARACTER_BARCODE_RFID";
    public static final String ACTION_SUFFIX = "android.intent.action.SUFFIX_CHARACTER_BARCODE_RFID";
    public static final String ACTION_TRIM_LEFT = "android.intent.action.TRIM_LEFT_CHARACTER_BARCODE_RFID";
    public static final String ACTION_TRIM_RIGHT = "android.intent.action.TRIM_RIGHT_CHARACTER_BARCODE_RFID";
    public static final String ACTION_SCAN_OUT_TIME = "android.intent.action.TIMEOUT_BARCODE_RFID";
    public static final String ACTION_FILTER_CHARACTER = "android.intent.action.FILTER_CHARACTER_BARCODE_RFID";
    public static final String ACTION_CONTINUOUS_SCAN_BARCODE_RFID = "android.intent.action.CONTINUOUS_SCAN_BARCODE_RFID";
    public static final String ACTION_CONTINUOUS_SCAN_INTERVAL_TIME_BARCODE_RFID = "android.intent.action.CONTINUOUS_SCAN_INTERVAL_TIME_BARCODE_RFID";
    public static final String ACTION_CONTINUOUS_SCAN_TIMEOUT_BARCODE_RFID = "android.intent.action.CONTINUOUS_SCAN_TIMEOUT_BARCODE_RFID";
    /**
     * The four actions marked UHF carry RFID-only settings. The BARCODE_RFID actions above them
     * carry the same interval and timeout extras for the combined mode.
     */
    public static final String ACTION_CONTINUOUS_SCAN_RFID = "android.intent.action.CONTINUOUS_SCAN_RFID";//UHF
    public static final String ACTION_CONTINUOUS_SCAN_INTERVAL_TIME_RFID = "android.intent.action.CONTINUOUS_SCAN_INTERVAL_TIME_RFID";//UHF
    public static final String ACTION_UHF_POWER = "android.intent.action.UHF_POWER";//UHF
    public static final String ACTION_CONTINUOUS_SCAN_TIMEOUT_RFID = "android.intent.action.CONTINUOUS_SCAN_TIMEOUT_RFID";//UHF
    public static final String ACTION_RESET_CONFIG = "android.intent.action.RESET_CONFIG_BARCODE_RFID";
    public static final String ACTION_SCAN_KEY_CONFIG = "android.intent.action.SCAN_KEY_CONFIG_BARCODE_RFID";
    /**
     * Failure, release, auxiliary-light and not-repeat toggles all share the "enable" extra, so
     * only the action separates them.
     */
    public static final String ACTION_SCAN_FAILURE_BROADCAST = "android.intent.action.SCAN_FAILURE_BROADCAST";
    /**
     * These two actions tell the service which action name and data key to use for results; the
     * barcode and RFID variants are set independently.
     */
    public static final String ACTION_SCAN_RESULT_BROADCAST = "android.intent.action.SCAN_RESULT_BROADCAST";
    public static final String ACTION_SCAN_RESULT_BROADCAST_RFID = "android.intent.action.SCAN_RESULT_BROADCAST_RFID";
    public static final String ACTION_SCAN_RELEASE = "android.intent.action.SCAN_RELEASESCAN";
    public static final String ACTION_SCAN_GROUP_SEPARATOR = "android.intent.action.SCAN_GROUPSEPARATOR";
    public static final String ACTION_SCAN_AUXILIARY_LIGHT = "android.intent.action.SCAN_AUXILIARYLIGHT";
    /**
     * Carries a raw parameter id and value pair, sent by setParam_zebra.
     */
    public static final String ACTION_ZEBRA_PARAM_SET = "android.intent.action.SCAN_ZEBRA_PARAM_SET";

    //keyboard-helper
    public static final String ACTION_KEYBOARD_HELPER_PARAM_REQUEST = "android.intent.action.SCAN_KEYBOARD_HELPER_PARAM_REQUEST";
    /**
     * Request and response are separate actions, so a reply would arrive as its own broadcast
     * rather than as a return value.
     */
    public static final String ACTION_KEYBOARD_HELPER_PARAM_RESPONSE = "android.intent.action.SCAN_KEYBOARD_HELPER_PARAM_RESPONSE";
    public static final String ACTION_BEGIN_SCANNING = "android.intent.action.SCAN_BEGIN_SCANING";
    /**
     * An Intent filter matches the action string exactly, so the android.intent.action and
     * com.rscja spellings of begin and end scanning are different actions to a receiver.
     */
    public static final String ACTION_RSCJA_BEGIN_SCANNING = "com.rscja.SCAN_BEGIN_SCANING";
    public static final String ACTION_END_SCANNING = "android.intent.action.SCAN_END_SCANING";
    public static final String ACTION_RSCJA_END_SCANNING = "com.rscja.SCAN_END_SCANING";

    /**
     * Sent by enableBarcodeNotRepeat with its flag under "enable".
     */
    public static final String ACTION_BARCODE_NOT_REPEAT = "android.intent.action.BARCODE_NOT_REPEAT";

    /**
     * Extra names the receiver reads; a renamed key reaches the service as a missing value.
     */
    private static class Params {

        /**
         * One key for enable, disable, start and stop, so the same function number selects the
         * same module in all four commands.
         */
        private static final String FUNCTION = "function";
        private static final String SUCCESS_SOUND = "successSound";
        private static final String VIBRATE = "vibrate";
        private static final String FAILURE_SOUND = "failureSound";
        /**
         * Sent by setOutputMode as an int.
         */
        private static final String MODE = "mode";
        /**
         * Shared by the barcode and RFID format setters; only the action says which one the value
         * applies to.
         */
        private static final String FORMAT = "format";
        private static final String ENTER = "enter";
        private static final String TAB = "tab";
        private static final String SUFFIX = "suffix";
        private static final String PREFIX = "prefix";
        /**
         * Shared by left and right trim; the action tells them apart.
         */
        private static final String NUM = "num";
        private static final String TIME = "time";
        private static final String CHARS = "chars";
        private static final String IS_CONTINUOUS = "isContinuous";
        /**
         * Used for both the combined and the RFID-only interval actions.
         */
        private static final String INTERVAL_TIME = "intervalTime";
        /**
         * Used for both the combined and the RFID-only continuous timeout actions.
         */
        private static final String TIME_OUT = "timeOut";
        private static final String POWER = "power";
        private static final String TYPE = "type";
        private static final String SCAN_KEY = "scanKey";
        /**
         * Holds the caller's data key name in the result-broadcast commands.
         */
        private static final String DATA = "data";
        private static final String RESULT_ACTION = "resultAction";
        /**
         * Only setGroupSeparator sends under this key.
         */
        private static final String DISABLE = "disable";
        /**
         * Key for the failure-broadcast, release-scan, auxiliary-light and not-repeat flags.
         */
        private static final String ENABLE = "enable";
        /**
         * Paired with PARAM_VALUE in the one two-int command, setParam_zebra.
         */
        private static final String PARAM_ID = "paramId";
        private static final String PARAM_VALUE = "paramValue";
    }

    /**
     * volatile lets a thread that reads instance outside the lock in getInstance see a fully
     * constructed object, not a half-built one.
     */
    public static volatile ScannerBroadcaster instance;

    /**
     * Lazily creates the shared instance; the null check is repeated inside the lock so two
     * threads arriving together do not both construct one.
     */
    public static ScannerBroadcaster getInstance() {
        // Unlocked fast path: once the instance exists, later calls return it without taking the
        // class lock.
        if (instance == null) {
            synchronized (ScannerBroadcaster.class) {
                if (instance == null) {
                    instance = new ScannerBroadcaster();
                }
            }
        }
        return instance;
    }

    public boolean initialized = false;

    @Override
    public void open(Context context) {
        if (context == null) {
            return;
        }
        // Only the action is set, with no extras and no target package, so any receiver registered
        // for this action gets it.
        Intent intent = new Intent(ACTION_OPEN);
        context.sendBroadcast(intent);
    }

    @Override
    public void close(Context context) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(ACTION_CLOSE);
        context.sendBroadcast(intent);
    }

    @Override
    public void enableFunction(Context context, final int function) {
        if (context == null) {
            return;
        }
        // The int is sent unchanged under "function". The enable and disable pauses keep
        // consecutive enable/disable broadcasts from one thread at least 100 ms apart.
        BroadcastSender.sendIntentExtra(ACTION_ENABLE_FUNCTION, Params.FUNCTION, function, context);
        // The calling thread pauses 100 ms after the enable broadcast, so avoid calling this where
        // blocking matters. An interruption only ends the pause early.
        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {
            // The catch prints the stack trace and returns normally. The thread's interrupt flag,
            // cleared when sleep threw, stays cleared.
            e.printStackTrace();
        }
    }

    @Override
    public void disableFunction(Context context, final int function) {
        if (context == null) {
            return;
        }
        BroadcastSender.sendIntentExtra(ACTION_DISABLE_FUNCTION, Params.FUNCTION, function, context);
        // Same 100 ms pause as enableFunction; startScan and stopScan send without any pause.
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
        // Sent at once. When it follows enableFunction on the same thread, the two broadcasts are
        // at least 100 ms apart only because of that method's sleep.
        BroadcastSender.sendIntentExtra(ACTION_START_SCAN, Params.FUNCTION, function, context);
    }

    @Override
    public void stopScan(Context context, int function) {
        if (context == null) {
            return;
        }
        // Must use the same function number as the matching startScan so the receiver stops the
        // same module.
        BroadcastSender.sendIntentExtra(ACTION_STOP_SCAN, Params.FUNCTION, function, context);
    }

    @Override
    public void enablePlaySuccessSound(Context context, final boolean enable) {
        if (context == null) {
            return;
        }
        // Sent as a boolean extra under "successSound"; the call returns before the service has
        // applied it.
        BooleanBroadcastSender.sendBooleanBroadcast(ACTION_SUCCESS_SOUND, Params.SUCCESS_SOUND, enable, context);
    }

    @Override
    public void enablePlayFailureSound(Context context, final boolean enable) {
        if (context == null) {
            return;
        }
        // Same pattern as the success sound, but under the "failureSound" key.
        BooleanBroadcastSender.sendBooleanBroadcast(ACTION_FAIL_SOUND, Params.FAILURE_SOUND, enable, context);
    }

    @Override
    public void enableVibrate(Context context, final boolean vibrate) {
        if (context == null) {
            return;
        }
        // The flag travels under "vibrate", named after the parameter rather than the action.
        BooleanBroadcastSender.sendBooleanBroadcast(ACTION_VIBRATE, Params.VIBRATE, vibrate, context);
    }

    @Override
    public void setOutputMode(Context context, final int mode) {
        if (context == null) {
            return;
        }
        // The mode is not checked against any list here, so any int reaches the receiver.
        BroadcastSender.sendIntentExtra(ACTION_OUTPUT_MODE, Params.MODE, mode, context);
    }

    @Override
    public void setBarcodeEncodingFormat(Context context, int format) {
        if (context == null) {
            return;
        }
        // Same "format" key as setRFIDEncodingFormat; the receiver tells them apart only by
        // action.
        BroadcastSender.sendIntentExtra(ACTION_BARCODE_FORMAT, Params.FORMAT, format, context);
    }

    @Override
    public void setRFIDEncodingFormat(Context context, int format) {
        if (context == null) {
            return;
        }
        BroadcastSender.sendIntentExtra(ACTION_RFID_FORMAT, Params.FORMAT, format, context);
    }

    @Override
    public void enableEnter(Context context, final boolean enable) {
        if (context == null) {
            return;
        }
        // Enter and Tab are separate actions with separate keys, so turning one on does not change
        // the other.
        BooleanBroadcastSender.sendBooleanBroadcast(ACTION_ENABLE_ENTER, Params.ENTER, enable, context);
    }

    @Override
    public void enableTAB(Context context, final boolean enable) {
        if (context == null) {
            return;
        }
        BooleanBroadcastSender.sendBooleanBroadcast(ACTION_ENABLE_TAB, Params.TAB, enable, context);
    }

    @Override
    public void setSuffix(Context context, final String suffix) {
        if (context == null) {
            return;
        }
        // The suffix is sent exactly as given, including an empty string or a null extra.
        Intent intent = new Intent(ACTION_SUFFIX);
        intent.putExtra(Params.SUFFIX, suffix);
        context.sendBroadcast(intent);
    }

    @Override
    public void setPrefix(Context context, final String prefix) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(ACTION_PREFIX);
        // Same handling as setSuffix, under the "prefix" key: empty and null values are sent as
        // given.
        intent.putExtra(Params.PREFIX, prefix);
        context.sendBroadcast(intent);
    }

    @Override
    public void interceptTrimLeft(Context context, final int num) {
        if (context == null) {
            return;
        }
        // The count goes out unchecked, so a negative or oversized value is left for the receiver
        // to handle.
        BroadcastSender.sendIntentExtra(ACTION_TRIM_LEFT, Params.NUM, num, context);
    }

    @Override
    public void interceptTrimRight(Context context, final int num) {
        if (context == null) {
            return;
        }
        // Mirrors interceptTrimLeft, with the same "num" key and the count unchecked.
        BroadcastSender.sendIntentExtra(ACTION_TRIM_RIGHT, Params.NUM, num, context);
    }

    @Override
    public void setScanOutTime(Context context, final int time) {
        if (context == null) {
            return;
        }
        // The int is sent as given under "time"; no unit conversion or bounds check happens here.
        BroadcastSender.sendIntentExtra(ACTION_SCAN_OUT_TIME, Params.TIME, time, context);
    }

    @Override
    public void filterCharacter(Context context, String chars) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(ACTION_FILTER_CHARACTER);
        // The character string is passed through unchanged, so an empty or null value is left for
        // the receiver to interpret.
        intent.putExtra(Params.CHARS, chars);
        context.sendBroadcast(intent);
    }

    @Override
    public void setContinuousScanRFID(Context context, boolean isContinuous) {
        if (context == null) {
            return;
        }
        // RFID-only switch. setContinuousScan below uses the combined barcode/RFID action with the
        // same "isContinuous" extra.
        BooleanBroadcastSender.sendBooleanBroadcast(ACTION_CONTINUOUS_SCAN_RFID, Params.IS_CONTINUOUS, isContinuous, context);
    }

    @Override
    public void setContinuousScanIntervalTimeRFID(Context context, int intervalTime) {
        if (context == null) {
            return;
        }
        // RFID-only interval; the combined setting is sent by setContinuousScanIntervalTime under
        // the same "intervalTime" key.
        BroadcastSender.sendIntentExtra(ACTION_CONTINUOUS_SCAN_INTERVAL_TIME_RFID, Params.INTERVAL_TIME, intervalTime, context);
    }

    @Override
    public void setContinuousScanTimeOutRFID(Context context, int timeOut) {
        if (context == null) {
            return;
        }
        // RFID-only timeout; shares the "timeOut" key with setContinuousScanTimeOut.
        BroadcastSender.sendIntentExtra(ACTION_CONTINUOUS_SCAN_TIMEOUT_RFID, Params.TIME_OUT, timeOut, context);
    }

    @Override
    public void setUHFPower(Context context, int power) {
        if (context == null) {
            return;
        }
        // The power level goes out unchecked, so range limits are left to the receiver.
        BroadcastSender.sendIntentExtra(ACTION_UHF_POWER, Params.POWER, power, context);
    }

    @Override
    public void setContinuousScan(Context context, boolean isContinuous) {
        if (context == null) {
            return;
        }
        BooleanBroadcastSender.sendBooleanBroadcast(ACTION_CONTINUOUS_SCAN_BARCODE_RFID, Params.IS_CONTINUOUS, isContinuous, context);
    }

    @Override
    public void setContinuousScanIntervalTime(Context context, int intervalTime) {
        if (context == null) {
            return;
        }
        // Combined barcode/RFID interval; the RFID-only variant uses a different action with the
        // same key.
        BroadcastSender.sendIntentExtra(ACTION_CONTINUOUS_SCAN_INTERVAL_TIME_BARCODE_RFID, Params.INTERVAL_TIME, intervalTime, context);
    }

    @Override
    public void setContinuousScanTimeOut(Context context, int timeOut) {
        if (context == null) {
            return;
        }
        // Combined barcode/RFID timeout, sent as given under "timeOut".
        BroadcastSender.sendIntentExtra(ACTION_CONTINUOUS_SCAN_TIMEOUT_BARCODE_RFID, Params.TIME_OUT, timeOut, context);
    }

    @Override
    public void resetScan(Context context) {
        if (context == null) {
            return;
        }
        // Carries no extras; the action alone asks the service to reset its configuration.
        Intent intent = new Intent(ACTION_RESET_CONFIG);
        context.sendBroadcast(intent);
    }

    @Override
    public void setScanKey(Context context, int type, int[] scanKey) {
        if (context == null) {
            return;
        }
        // Only a two-entry array is widened, each entry sent twice: {a, b} goes out as {a, a, b,
        // b}. A null array, or one of any other length, is sent unchanged.
        if (scanKey != null && scanKey.length == 2) {
            // Both entries are read before scanKey is rebound to the new array. Only the local
            // reference changes, so the caller's array is left as it was: passing {10, 20} sends
            // {10, 10, 20, 20} and the caller still holds {10, 20}.
            int key1 = scanKey[0], key2 = scanKey[1];
            scanKey = new int[4];
            scanKey[0] = key1;
            scanKey[1] = key1;
            scanKey[2] = key2;
            scanKey[3] = key2;
        }
        Intent intent = new Intent(ACTION_SCAN_KEY_CONFIG);
        // The type goes as an int extra beside the key array, so both reach the receiver in one
        // broadcast.
        intent.putExtra(Params.TYPE, type);
        // A null array is still added under "scanKey".
        intent.putExtra(Params.SCAN_KEY, scanKey);
        context.sendBroadcast(intent);
    }

    @Override
    public void setScanFailureBroadcast(Context context, boolean enable) {
        if (context == null) {
            return;
        }
        // Unlike the group separator toggle, this flag travels under the "enable" key.
        BooleanBroadcastSender.sendBooleanBroadcast(ACTION_SCAN_FAILURE_BROADCAST, Params.ENABLE, enable, context);
    }

    @Override
    public void setScanResultBroadcast(Context context, String action, String extra) {
        if (context == null) {
            return;
        }
        // The action name goes under "resultAction" and the extra argument under "data". The RFID
        // variant uses the same extras with its own action.
        Intent intent = new Intent(ACTION_SCAN_RESULT_BROADCAST);
        intent.putExtra(Params.RESULT_ACTION, action);
        intent.putExtra(Params.DATA, extra);
        context.sendBroadcast(intent);
    }

    @Override
    public void setScanResultBroadcastRFID(Context context, String action, String extra) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(ACTION_SCAN_RESULT_BROADCAST_RFID);
        // Same "resultAction" and "data" keys as the barcode variant; only the action differs.
        intent.putExtra(Params.RESULT_ACTION, action);
        intent.putExtra(Params.DATA, extra);
        context.sendBroadcast(intent);
    }

    @Override
    public void setGroupSeparator(Context context, boolean enable) {
        if (context == null) {
            return;
        }
        // This flag travels under the "disable" key, and the value is passed through unchanged,
        // not inverted.
        BooleanBroadcastSender.sendBooleanBroadcast(ACTION_SCAN_GROUP_SEPARATOR, Params.DISABLE, enable, context);
    }

    @Override
    public void setReleaseScan(Context context, boolean enable) {
        if (context == null) {
            return;
        }
        // Shares "enable" with several toggles; the action is what separates them.
        BooleanBroadcastSender.sendBooleanBroadcast(ACTION_SCAN_RELEASE, Params.ENABLE, enable, context);
    }

    @Override
    public void enableAuxiliaryLight(Context context, boolean enable) {
        if (context == null) {
            return;
        }
        // The light flag is sent unchanged under "enable".
        BooleanBroadcastSender.sendBooleanBroadcast(ACTION_SCAN_AUXILIARY_LIGHT, Params.ENABLE, enable, context);
    }

    @Override
    public void enableBarcodeNotRepeat(Context context, boolean enable) {
        if (context == null) {
            return;
        }
        // The enable value is sent unchanged under "enable".
        BooleanBroadcastSender.sendBooleanBroadcast(ACTION_BARCODE_NOT_REPEAT, Params.ENABLE, enable, context);
    }

    /**
     * Empty body: no broadcast is sent and the mode is discarded.
     */
    @Override
    public void setUHFMode(Context context, int mode) {}

    /**
     * Always null here, so callers must handle having no parameter snapshot.
     */
    @Override
    public ScannerParameterEntity getScannerParameter(Context context) {
        return null;
    }

    /**
     * Sends nothing and delivers no image.
     */
    @Override
    public void getLastDecImage(Context context) {}

    /**
     * 设置条码连续模式
     */
    @Override
    public void setBarcodeContinuousMode(Context context, int mode) {}

    /**
     * Empty body, so the flag has no effect. setReleaseScan is the method that actually broadcasts
     * a release-related flag.
     */
    @Override
    public void enableScanOnRelease(Context context, boolean enable) {}

    /**
     * Empty body: no scan-key blocking command is sent.
     */
    @Override
    public void enableBlockScankey(Context context, boolean enable) {}

    /**
     * Always false, whatever the real UHF state.
     */
    @Override
    public boolean isUhfWorking(Context context) {
        return false;
    }

    /**
     * The listener is not stored, so it is never called.
     */
    @Override
    public void setOnUhfWorkStateListener(Context context, OnUhfWorkStateListener listener) {}

    /**
     * Empty body: the button value goes nowhere.
     */
    @Override
    public void setVirtualScanButton(Context context, int scanButton) {}

    private void reserveParam(final String action, final String extra) {}

    /**
     * ZEBRA
     */
    @Override
    public void setParam_zebra(Context context, int paramId, int paramValue) {
        // ID and value go out as plain int extras, with no range check.
        if (context == null) {
            // Like every sender here, a null context returns before the Intent is built.
            return;
        }
        Intent intent = new Intent(ACTION_ZEBRA_PARAM_SET);
        intent.putExtra(Params.PARAM_ID, paramId);
        intent.putExtra(Params.PARAM_VALUE, paramValue);
        context.sendBroadcast(intent);
    }

    @Override
    public int getParam_zebra(Context context, int paramId) {
        // Returns -1 for every paramId without sending or reading anything, so a caller cannot
        // tell one parameter's value from another's.
        return -1;
    }
}
