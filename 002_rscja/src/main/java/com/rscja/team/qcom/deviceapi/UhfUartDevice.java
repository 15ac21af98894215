/*
 * Drives a UHF RFID module on a serial port through the native DeviceAPI singleton, covering
 * power, reader settings, tag memory access and continuous inventory. A caller gets the shared
 * instance and calls init, which powers the module, opens the UART and reads back the inventory
 * mode. It must later call free to close the port and power off. Most commands report success only
 * when the native call returns 0. Continuous inventory starts with startInventoryTag or
 * startLocation; with a callback or location active, an InventoryThread drains the module buffer
 * through readTag and parseUHFTag, and LocationHandler turns RSSI readings into a decaying value
 * on the main thread. The fields isWorking, isLocation, inventoryMode, TidLength,
 * isContainReserved and the uhfdata buffer are shared by the parsing, inventory and location
 * paths.
 */
package com.rscja.team.qcom.deviceapi;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.rscja.CWDeviceInfo;
import com.rscja.custom.LogUtil;
import com.rscja.deviceapi.LengthDivider;
import com.rscja.deviceapi.Module;
import com.rscja.deviceapi.UHFProtocolParser;
import com.rscja.deviceapi.UhfBase;
import com.rscja.deviceapi.entity.FastInventoryEntity;
import com.rscja.deviceapi.entity.FilterEntity;
import com.rscja.deviceapi.entity.Gen2Entity;
import com.rscja.deviceapi.entity.InventoryModeEntity;
import com.rscja.deviceapi.entity.InventoryParameter;
import com.rscja.deviceapi.entity.UHFTAGInfo;
import com.rscja.deviceapi.exception.ConfigurationException;
import com.rscja.deviceapi.interfaces.ConnectionStatus;
import com.rscja.deviceapi.interfaces.ConnectionStatusCallback;
import com.rscja.deviceapi.interfaces.IHandheldRFID;
import com.rscja.deviceapi.interfaces.ISingleAntenna;
import com.rscja.deviceapi.interfaces.ITagLocate;
import com.rscja.deviceapi.interfaces.IUHF;
import com.rscja.deviceapi.interfaces.IUHFInventoryCallback;
import com.rscja.deviceapi.interfaces.IUHFLocationCallback;
import com.rscja.deviceapi.interfaces.IUHFOfAndroidUart;
import com.rscja.deviceapi.interfaces.IUHFRadarLocationCallback;
import com.rscja.team.mtk.custom.ByteCountUtil;
import com.rscja.team.qcom.DeviceConfiguration_qcom;
import com.rscja.team.qcom.utility.LogUtility_qcom;
import com.rscja.utility.NumberUtility;
import com.rscja.utility.StringUtility;
import com.rscja.utility.UhfTagUtils;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * UHF manipulation class
 */
public class UhfUartDevice extends UhfBase implements IUHF, IUHFOfAndroidUart, ISingleAntenna, IHandheldRFID {

    private static final String TAG = StringUtility.TAG_PREFIX + "UHF";
    /**
     * Created lazily by getInstance; the constructor is protected, so a subclass can build its own
     * instance instead of this one.
     */
    private static UhfUartDevice single = null;
    /**
     * Supplies the UART path and the device name that the native init, open and free calls
     * receive; setUart replaces both.
     */
    protected DeviceConfiguration_qcom config;
    /**
     * TID size in words at the start of the extra data; parseUHFTag doubles it to get bytes, so
     * the default 6 means 12 bytes. Changed by setEPCAndTIDUserModeEx and
     * setEPCAndUserReservedModeEx, and only when the native call succeeds.
     */
    protected int TidLength = 6;
    /**
     * When true, parseUHFTag moves fields after parsing: user data goes to reserved, TID to user,
     * and TID becomes null. Only setEPCAndUserReservedModeEx with mode 3 turns it on.
     */
    private boolean isContainReserved = false;
    /**
     * Receive buffer shared by readTag and InventoryThread.readLocationRssi; each zeroes all 512
     * bytes before every native read so leftover bytes from an earlier record cannot be parsed.
     */
    private byte[] uhfdata = new byte[512];
    private boolean DEBUG = StringUtility.DEBUG;
    /**
     * Last status passed to setConnectionStatus2; setFilter(List) refuses to run unless this is
     * CONNECTED.
     */
    private ConnectionStatus connectionStatus = ConnectionStatus.DISCONNECTED;
    /**
     * Optional listener told of each status change, always with the label "UHF UART".
     */
    private ConnectionStatusCallback<Object> btStatusCallback = null;
    /**
     * Chooses how initDevice and releaseDevice switch power: through Module with the saved context
     * when true, otherwise through the native UHFInit and UHFFree calls. releaseDevice resets it
     * to false, so setPowerOnBySystem must be called again before each init that should use it.
     */
    private boolean isPowerOnBySystem = false;
    /**
     * Read by isInventorying; set through setWorking after a successful start and cleared by
     * stopInventory, stopLocation and free.
     */
    private boolean isWorking = false;// Whether to inventory
    /**
     * Holds the boot type last passed to uhfJump2Boot; the no-argument form resets it to 1.
     */
    int type = 1;

    /** Handler message that lowers the last location value step by step */
    private final int CLEAN = 1;

    /** Handler message carrying a new location RSSI value */
    private final int MSG_LOCATION = 0;

    /**
     * Background reader created when an inventory starts with a callback or location active; at
     * most one exists at a time, and stopInventoryThread clears the reference.
     */
    private InventoryThread inventoryThread = null;
    /**
     * Created by the first startLocation on that context's main looper and reused by later
     * location runs.
     */
    private LocationHandler handler = null;
    private IUHFLocationCallback locationCallback = null;
    /**
     * Last location value sent to the callback; each CLEAN message lowers it by 20 until it drops
     * to 0 or below.
     */
    private int lastValue = 0;
    private IUHFInventoryCallback inventoryCallback = null;
    /**
     * Most recent radar location helper, kept so stopRadarLocation can reach it.
     */
    private UhfRadarLocation_qcom uhfRadarLocation_qcom = null;
    /**
     * True between startLocation and stopLocation; it makes InventoryThread read only RSSI values
     * instead of whole tags.
     */
    private boolean isLocation = false;
    /**
     * Created on the first getTagLocate call and returned on every later call, even when another
     * context is passed.
     */
    private TagLocate_qcom tagLocate_qcom = null;
    /**
     * Time of the last tag InventoryThread saw; once inventory has stopped and more than 2000 ms
     * have passed since this time, the thread waits on its lock instead of polling every 10 ms.
     * stopLocation pushes it 100000 ms ahead.
     */
    private long idleTime = SystemClock.elapsedRealtime();
    /**
     * Set true only after the UART opens in init_R2000 and cleared by releaseDevice; init, free,
     * stopInventory, startLocation and the version queries read it through isPowerOn.
     */
    protected boolean powerOn = false;


    /**
     * Builds the instance on the first call; the method itself is synchronized, so the inner check
     * under the class lock only repeats the outer one. A ConfigurationException from the
     * constructor reaches the caller and leaves the field null for a later retry.
     */
    public static synchronized UhfUartDevice getInstance() throws ConfigurationException {
        if (single == null) {
            synchronized (UhfUartDevice.class) {
                if (single == null) {
                    single = new UhfUartDevice();
                }
            }
        }
        return single;
    }

    /**
     * Builds the UHF device configuration that later supplies the UART path and device name; a
     * ConfigurationException from it propagates to getInstance.
     */
    protected UhfUartDevice() throws ConfigurationException {
        super();
        Log.d(TAG, "RFIDWithUHFUART_qcom()");
        config = DeviceConfiguration_qcom.builderUHFConfiguration();
    }

    /**
     * Native calls go through this hook, except those that call DeviceAPI.getInstance() directly,
     * such as lockMem, killTag, the boot and update methods and setLBTMode. A subclass can
     * override it to supply another DeviceAPI for the rest.
     */
    protected DeviceAPI getDeviceAPI() {
        return DeviceAPI.getInstance();
    }

    /**
     * Reverses initDevice on the same power path, then clears powerOn, reports DISCONNECTED and
     * resets isPowerOnBySystem. A ConfigurationException from Module is swallowed, so the method
     * returns true on every path.
     */
    private boolean releaseDevice() {
        if (isPowerOnBySystem) {
            try {
                Module.getInstance().powerOff(context, 3);
            } catch (ConfigurationException e) {
            }
        } else {
            // The native free result is only logged and does not change the return value.
            int result = getDeviceAPI().UHFFree(config.getDeviceName());
            Log.i(TAG, "free()  UHFFree result:" + result);
        }
        setPowerOn(false);
        setConnectionStatus2(ConnectionStatus.DISCONNECTED);
        isPowerOnBySystem = false;
        return true;
    }

    /**
     * Reports CONNECTING and powers the module. On the system path result stays 0 after a
     * successful Module.powerOn, so the method returns true; on the native path it returns true
     * only when UHFInit gives 0. A failed UHFInit leaves the status at CONNECTING here; init_R2000
     * calls releaseDevice, which reports DISCONNECTED.
     */
    private boolean initDevice() {
        int result = 0;
        setConnectionStatus2(ConnectionStatus.CONNECTING);
        if (isPowerOnBySystem) {
            try {
                if (!Module.getInstance().powerOn(context, 3)) {
                    Log.e(TAG, "uhf PowerOn fail!");
                    setConnectionStatus2(ConnectionStatus.DISCONNECTED);
                    return false;
                }
            } catch (ConfigurationException e) {
                Log.e(TAG, "uhf PowerOn fail!");
                setConnectionStatus2(ConnectionStatus.DISCONNECTED);
                return false;
            }
        } else {
            result = getDeviceAPI().UHFInit(config.getDeviceName());
        }
        return result == 0;
    }

    /**
     * Starts a service in another package through an explicit intent carrying the enable flag and
     * fixed extras; with a null context it does nothing. startInventoryRaw and stopInventory call
     * it only on MC50 and MC51 models.
     */
    private void sendSettingsIntent(Context context, boolean enable) {
        if (context != null) {
            Intent intent = new Intent("android.intent.action.INSTALL_PKG");
            intent.setPackage("com.android.usettings");
            intent.putExtra("musicVom", enable);
            intent.putExtra("state", 28);
            context.startService(intent);
        }
    }

    /**
     * Passes the rate to the native layer unchanged; 0 means success, and any other code is logged
     * and reported as false.
     */
    public boolean setBaudRate(final int baudRate) {
        int intBaud = getDeviceAPI().UHFSetBaudRate(baudRate);
        if (intBaud == 0) {
            return true;
        } else {
            LogUtil.log("setBaudRate() err :", intBaud, TAG);
            return false;
        }
    }

    /**
     * Returns the native value as it comes, with no status check or error mapping.
     */
    public int getBaudRate() {
        int intparam = getDeviceAPI().UHFGetBaudRate();
        LogUtil.log("getBaudRate()   :", intparam, TAG);
        return intparam;
    }

    /**
     * Returns null unless the module is powered and the reply's status at index 0 is 0. The
     * payload length is at index 1 and the payload starts at index 2, so the last payload
     * character sits at index length + 1.
     */
    @Override
    public String getHardwareVersion() {
        if (!isPowerOn()) return null;
        char[] arrs = getDeviceAPI().UHFGetHardwareVersionType();
        if (arrs != null && arrs[0] == 0) {
            if (arrs[arrs[1] + 1] > '9') {// a last character above '9' is appended as its numeric value
                char[] vs = Arrays.copyOfRange(arrs, 2, arrs[1] + 1);
                // The last character is dropped from the text and appended as a number. Example:
                // length 4 and payload 'V','1','.',':' gives "V1." plus ':' minus '0', which is
                // 10, so the result is "V1.10".
                return new String(vs) + (arrs[arrs[1] + 1] - '0');
            } else {
                char[] vs = Arrays.copyOfRange(arrs, 2, arrs[1] + 2);
                return new String(vs);
            }
        } else {
            Log.e(TAG, "getHardwareType() err:" + (arrs == null ? "null" : String.valueOf(arrs[0])));
            return null;
        }
    }

    /**
     * Lets the system power the module on and off
     * @param context context used to switch the power
     */
    @Override
    public synchronized void setPowerOnBySystem(Context context) {
        // Takes effect only at the next init; releaseDevice clears the flag again.
        isPowerOnBySystem = true;
        this.context = context;
    }

    /**
     * Set UART port
     */
    @Override
    public synchronized void setUart(String sUart) {
        // initDevice and releaseDevice pass the device name to the native layer, so after setUart
        // they receive "unknown".
        config.setUart(sUart);
        config.setDeviceName("unknown");
    }


    /**
     * On SDK 36 and above a null context throws, and the native verify call must return 0 before
     * any power-on. After the module opens, the inventory mode is read back so parseUHFTag splits
     * extra data correctly from the first read; if that read fails, inventoryMode keeps its
     * earlier value and init still returns true.
     */
    @Override
    public synchronized boolean init(Context context) {
        Log.d(TAG, "Build.VERSION.SDK_INT=" + Build.VERSION.SDK_INT);
        this.context = context;

        if (Build.VERSION.SDK_INT >= 36) {
            if (context == null) {
                throw new IllegalArgumentException("Context cannot be null!");
            }
            if (getDeviceAPI().UHFVerify(context, "") != 0) {
                Log.d(TAG, "no permission!!!");
                return false;
            }
        }

        boolean b = this.init_R2000();
        if (!b) return b;
        InventoryModeEntity inventoryModeEntity = getEPCAndTIDUserMode();
        if (inventoryModeEntity != null) inventoryMode = inventoryModeEntity.getMode();
        return b;
    }

    /**
     * Returns true at once when already powered. Otherwise it registers the base class's power-off
     * receiver and sends its close broadcast with the saved context, then powers the module and
     * opens the configured UART. Either failure closes the port if needed and releases power,
     * leaving powerOn false and the status DISCONNECTED.
     */
    protected synchronized boolean init_R2000() {
        if (isPowerOn()) {
            Log.i(TAG, "uhf already initialized");
            return true;
        }
        registerUhfPowerOffReceiver(context);
        sendBroadcastCloseUHF(context);
        boolean bInit = initDevice();
        if (bInit) {
            int hdev = getDeviceAPI().UHFOpenAndConnect(config.getUart());
            Log.i(TAG, "init() Uart = " + config.getUart());
            // Any handle of 0 or more counts as an open port; negative values close the connection
            // before power is released.
            if (hdev > -1) {
                setPowerOn(true);
                setConnectionStatus2(ConnectionStatus.CONNECTED);
                return true;
            } else {
                getDeviceAPI().UHFCloseAndDisconnect();
            }
        } else {
            Log.e(TAG, "init() err UHFInit result:-1");
        }
        // Reached after both kinds of failure, so power is released even when only the UART open
        // failed.
        releaseDevice();
        return false;
    }

    @Override
    public synchronized boolean free() {
        if (!isPowerOn()) {
            Log.e(TAG, "free() isPowerOn false");
            return true;
        }
        super.free();
        getDeviceAPI().UHFCloseAndDisconnect();
        isWorking = false;
        stopInventoryThread();
        isLocation = false;
        if (handler != null) handler.removeMessages(CLEAN);
        releaseDevice();
        uhftagInfoList.clear();

        return true;
    }

    @Override
    public synchronized String getVersion() {
        Log.e(TAG, "getVersion isPowerOn()=" + isPowerOn());
        if (!isPowerOn()) return null;
        char[] arrs = getDeviceAPI().UHFGetHwType();
        if (arrs != null && arrs[0] == 0) {
            char[] vs = Arrays.copyOfRange(arrs, 2, arrs[1] + 2);
            Log.e(TAG, "result： " + Arrays.toString(vs));
            for (int i = 0; i < vs.length; i++)
                Log.e(TAG, "index" + i + " value:" + (int) vs[i]);
            // Example: payload "V3.1.2" passes the test and becomes "E310_V3.1.2"; payload
            // "V7.:.0" fails it on ':' and becomes 7, 10, 0, giving "E710_V7.10.0".
            if (vs[1] <= '9' && vs[3] <= '9' && vs[5] <= '9')
                return parseHardwareType(vs, new String(vs));
            else
                return makeVersionString(vs[1] - 0x30, vs[3] - 0x30, vs[5] - 0x30);
        } else {// Get version error
            Log.e(TAG, "getHardwareType() err:" + arrs[0]);
            return null;
        }
    }

    /**
     * Builds the version string, prefixed by the chip type for major versions 3, 5 and 7
     */
    private String makeVersionString(int h, int m, int l) {
        String s;
        // Example: 5, 2, 1 gives "E510_V5.2.1"; 0 and any major without its own case give the
        // plain "V5.2.1" form without a prefix.
        switch (h) {
            case 3:
                s = "E310_V" + h + "." + m + "." + l;
                break;
            case 5:
                s = "E510_V" + h + "." + m + "." + l;
                break;
            case 7:
                s = "E710_V" + h + "." + m + "." + l;
                break;
            case 0:
                s = "V" + h + "." + m + "." + l;
                break;
            default:
                s = "V" + h + "." + m + "." + l;
                break;
        }
        Log.e(TAG, "makeVersion1：" + s);
        return s;
    }

    /**
     * Only text whose first character is 'V' and second is '3', '5' or '7' gets a prefix: the
     * leading 'V' is cut off and the prefix brings its own, so "V5.2.1" becomes "E510_V5.2.1". Any
     * other input comes back unchanged.
     */
    private String parseHardwareType(char[] arrs, String v) {
        String s = v;
        Log.e(TAG, "getHardwareType() v:" + v + "" + " arrs[0]=" + arrs[0] + "  arrs[1]=" + arrs[1]);
        if (arrs[0] == 'V')
            switch (arrs[1]) {
                case '3':
                    s = v.substring(1, v.length());
                    return "E310_V" + s;
                case '5':
                    s = v.substring(1, v.length());
                    return "E510_V" + s;
                case '7':
                    s = v.substring(1, v.length());
                    return "E710_V" + s;
                default:
                    s = v;
                    return s;
            }
        return s;
    }

    /**
     * Query the power
     */
    @Override
    public synchronized int getPower() {
        // The reply holds a status at index 0 and the power value at index 1; a nonzero status is
        // logged and gives -1.
        char[] arrs = getDeviceAPI().UHFGetPower();
        if (arrs != null && arrs[0] == 0) {
            return arrs[1];
        } else {
            int result = -1;
            com.rscja.team.mtk.deviceapi.ErrorLog.log(new StringBuilder("getPower() err :"), arrs[0], TAG);
            return result;
        }
    }

    /**
     * Set the Power
     */
    @Override
    public synchronized boolean setPower(int iValue) {
        // The value is narrowed to a char, so only the low 16 bits reach the native layer; values
        // from 0 to 65535 pass through unchanged.
        int intpower = getDeviceAPI().UHFSetPower((char) iValue);
        if (intpower == 0) {
            return true;
        } else {
            LogUtil.log("setPower() err :", intpower, TAG);
            return false;
        }
    }

    /**
     * Query frequency range mode
     */
    @Override
    public synchronized int getFrequencyMode() {
        // Translates the module's frequency code into the value this API uses: 0→2, 1→1, 2→4, 4→8,
        // 5→22, 6→50, 7→128, 8→51 and 9→52. Any other code, including 3, is returned unchanged. A
        // nonzero status gives -1.
        char[] arrs = getDeviceAPI().UHFGetFrequency_Ex();
        if (arrs != null && arrs[0] == 0) {
            int result = arrs[1];
            LogUtil.log("getFrequencyMode() freMode :", result, TAG);
            switch (result) {
                case 0:
                    return 2;
                case 1:
                    return 1;
                case 2:
                    return 4;
                case 4:
                    return 8;
                case 5:
                    return 22;
                case 6:
                    return 50;
                case 7:
                    return 128;
                case 8:
                    return 51;
                case 9:
                    return 52;
                default:
                    return result;
            }
        } else {
            int result = -1;
            com.rscja.team.mtk.deviceapi.ErrorLog.log(new StringBuilder("getFrequencyMode() err :"), arrs[0], TAG);
            return result;
        }
    }

    /**
     * Set frequency range mode
     */
    @Override
    public synchronized boolean setFrequencyMode(int freMode) {
        int fre = 0;
        // Reverse of the table in getFrequencyMode for the listed values. Example: 8 is sent as
        // code 4 and 52 as code 9; anything outside the table, such as 3, is sent as it is after
        // narrowing to a char.
        switch (freMode) {
            case 1:
                fre = 1;
                break;
            case 2:
                fre = 0;
                break;
            case 4:
                fre = 2;
                break;
            case 8:
                fre = 4;
                break;
            case 22:
                fre = 5;
                break;
            case 50:
                fre = 6;
                break;
            case 128:
                fre = 7;
                break;
            case 51:
                fre = 8;
                break;
            case 52:
                fre = 9;
                break;
            default:
                fre = freMode;
                break;
        }
        int result = getDeviceAPI().UHFSetFrequency_EX((char) fre);
        if (result == 0) return true;
        LogUtil.log("setFrequencyMode() err :", result, TAG);
        return false;
    }

    /**
     * Picks extra-data flags from the result options: 255 with 253 when phase and frequency point
     * are both wanted, 255 with 254 for frequency point only, 255 with 255 for phase only, and 0
     * with 0 for neither; the third flag stays 6. The parameter is stored only after a successful
     * start, and readTag, readTagFromBuffer and InventoryThread then use it for parsing and
     * uniqueness; a failed start keeps the earlier one.
     */
    public synchronized boolean startInventoryTag(InventoryParameter inventoryParameter) {
        char prm_FV = 0, prm_FI = 0, prm_DA = 6;
        if (inventoryParameter != null && inventoryParameter.getResultData() != null) {
            if (inventoryParameter.getResultData().isNeedPhase() && inventoryParameter.getResultData().isNeedFrequencyPoint()) {
                prm_FV = 255;
                prm_FI = 253;
            } else if (inventoryParameter.getResultData().isNeedFrequencyPoint()) {
                prm_FV = 255;
                prm_FI = 254;
            } else if (inventoryParameter.getResultData().isNeedPhase()) {
                prm_FV = 255;
                prm_FI = 255;
            }
        }

        boolean b = startInventoryRaw(prm_FV, prm_FI, prm_DA);
        if (b) this.inventoryParameter = inventoryParameter;

        return b;
    }

    @Override
    public synchronized boolean startInventoryTag() {
        // Cleared before the start, so tags are parsed without phase or frequency data and
        // uniqueness filtering is off, even if the start fails.
        inventoryParameter = null;
        return startInventoryRaw((char) 0, (char) 0, (char) 6);
    }

    /**
     * Refuses a second start while isWorking is set. It clears the unique-tag list, starts the
     * native continuous inventory and, on success, marks the reader working. InventoryThread is
     * started only when a callback is registered or location is active; otherwise tags are read
     * only through readTagFromBuffer.
     */
    private synchronized boolean startInventoryRaw(char prm_FV, char prm_FI, char prm_DA) {
        if (isInventorying()) {
            Log.e(TAG, "startInventoryTag() already start!");
            return false;
        }
        // MC50/MC51 notify the settings service when an inventory starts or stops
        String model = CWDeviceInfo.getDeviceInfo().getModel();
        if (model.contains("MC50") || model.contains("MC51")) {
            if (context != null) sendSettingsIntent(context, true);
        }

        uhftagInfoList.clear();
        int result = getDeviceAPI().UHFInventory_EX_cnt(prm_FV, prm_FI, prm_DA);
        if (result == 0) {
            setWorking(true);

            if (inventoryCallback != null || isLocation) {
                // An existing thread is reused; stopInventory does not end it, only
                // stopInventoryThread and free do, so it can outlive several inventories.
                if (inventoryThread == null) {
                    inventoryThread = new InventoryThread();
                    inventoryThread.start();
                }
            }
            return true;
        } else {
            com.rscja.custom.LogUtil.log("startInventory() err :", result, TAG);
            return false;
        }
    }

    /**
     * Zeroes the shared buffer, asks the native layer for the next buffered record and parses it
     * with the current parameter, inventory mode, reserved flag and TID length. A count of 0 or
     * less means nothing was waiting and gives null; parseUHFTag can also return null when the
     * record's lengths do not fit the buffer.
     */
    private synchronized UHFTAGInfo readTag() {
        UHFTAGInfo info;
        for (int i = 0; i < uhfdata.length; i++) {
            uhfdata[i] = 0;
        }
        int result = getDeviceAPI().UHFGetReceived_EX2(uhfdata);
        if (result > 0) {
            info = parseUHFTag(uhfdata, result, inventoryParameter, inventoryMode, isContainReserved, TidLength);
        } else {
            info = null;
        }
        return info;
    }

    /**
     * The listener is told before the field changes, so a listener that calls getConnectStatus
     * still sees the old status.
     */
    private void setConnectionStatus2(ConnectionStatus cs) {
        if (btStatusCallback != null) {
            btStatusCallback.getStatus(cs, "UHF UART");
        }
        connectionStatus = cs;
    }

    /**
     * Only requests the stop; the thread leaves its loop at its next check. The field is cleared
     * at once, so a later start creates a fresh thread.
     */
    private void stopInventoryThread() {
        if (inventoryThread != null) {
            InventoryThread.stopThread(inventoryThread);
            inventoryThread = null;
        }
    }

    private void setWorking(boolean isWorking) {
        this.isWorking = isWorking;
    }

    /**
     * Decodes one tag record: byte 0 is the length of PC plus EPC, bytes 1–2 are the PC, bytes 3
     * to that length are the EPC, then a two-byte extra-data length, the extra data, two RSSI
     * bytes and two antenna bytes. The extra data is split by inventoryMode and TidLength, with
     * phase and frequency bytes taken from its end when the parameter asks for them. It returns
     * null when the lengths do not fit the buffer.
     */
    public static UHFTAGInfo parseUHFTag(byte[] data, int len, InventoryParameter inventoryParameter, int inventoryMode, boolean isContainReserved, int TidLength) {
        if (LogUtility_qcom.isDebug())
            LogUtility_qcom.myLogDebug(TAG, "data=" + StringUtility.bytesHexString(data, len));
        boolean isneedFrequencyPoint = false;
        boolean isneedPhase = false;
        if (inventoryParameter != null && inventoryParameter.getResultData() != null)
            isneedFrequencyPoint = inventoryParameter.getResultData().isNeedFrequencyPoint();
        if (inventoryParameter != null && inventoryParameter.getResultData() != null)
            isneedPhase = inventoryParameter.getResultData().isNeedPhase();
        UHFTAGInfo info = new UHFTAGInfo();
        info.setTimestamp(System.currentTimeMillis());
        // Example: PC plus a 12-byte EPC gives 14 here, so the PC is bytes 1–2, the EPC bytes
        // 3–14, and the extra-data length sits at bytes 15–16.
        int pacLen = data[0] & 0xFF;
        // A length below 2 cannot hold a PC, and the two length bytes after the EPC must lie
        // inside the buffer.
        if (pacLen < 2 || pacLen + 2 >= data.length) return null;
        int pcIndex = 1;
        int start = pacLen + pcIndex;
        int EPChex = pacLen + 3;
        // Extra-data length, high byte first; with bytes 0x00 0x0C and the example above, the
        // extra data is bytes 17–28, so end is 29.
        int mDataLen = (data[start] & 0xFF) << 8 | (data[pacLen + 2] & 0xFF);
        int end = EPChex + mDataLen;
        // The two RSSI bytes after the extra data must also fit.
        if (end + 2 > data.length) return null;
        int rssiStart = EPChex;
        int RSSIIndex;
        int end2;
        if (end - EPChex > 0) {
            // TidLength is in words; the default 6 makes tidLen 12 bytes.
            int tidLen = TidLength * 2;
            byte[] MData = Arrays.copyOfRange(data, EPChex, end);
            int needphaseBytes = 0;
            // Frequency point takes the last 3 bytes of the extra data and phase 2 bytes before
            // it, or the last 2 when frequency is not wanted; these bytes are kept out of the
            // memory fields.
            if (isneedFrequencyPoint) {
                needphaseBytes = 3;
            }
            if (isneedPhase) {
                needphaseBytes = needphaseBytes + 2;
            }
            if (MData.length - needphaseBytes > 0) {
                // The single-bank modes give the whole extra data, less the trailing phase and
                // frequency bytes, to one field; the combined modes split it at tidLen.
                if (inventoryMode == InventoryModeEntity.MODE_EPC_RESERVED) {
                    byte[] reserved = Arrays.copyOfRange(MData, 0, (MData.length - needphaseBytes));
                    info.setReserved(StringUtility.bytesHexString(reserved, reserved.length));
                } else if (inventoryMode == InventoryModeEntity.MODE_EPC_MEMORY_BANK_EPC) {
                    byte[] epcArea = Arrays.copyOfRange(MData, 0, (MData.length - needphaseBytes));
                    info.setExtraData("epcArea", StringUtility.bytesHexString(epcArea, epcArea.length));
                } else if (inventoryMode == InventoryModeEntity.MODE_EPC_MEMORY_BANK_TID) {
                    byte[] tid = Arrays.copyOfRange(MData, 0, (MData.length - needphaseBytes));
                    info.setTid(StringUtility.bytesHexString(tid, tid.length));
                    info.setTidBytes(tid);
                } else if (inventoryMode == InventoryModeEntity.MODE_EPC_MEMORY_BANK_USER) {
                    byte[] user = Arrays.copyOfRange(MData, 0, (MData.length - needphaseBytes));
                    info.setUser(StringUtility.bytesHexString(user, user.length));
                    info.setUserBytes(user);
                } else if (inventoryMode == InventoryModeEntity.MODE_EPC_TID_RESERVED) {
                    // TID and reserved are set only when the data reaches tidLen; shorter data
                    // leaves both unset.
                    if (MData.length - needphaseBytes >= tidLen) {
                        byte[] reserved = Arrays.copyOfRange(MData, tidLen, (MData.length - needphaseBytes));
                        info.setReserved(StringUtility.bytesHexString(reserved, reserved.length));
                        byte[] tid = Arrays.copyOfRange(MData, 0, tidLen);
                        info.setTid(StringUtility.bytesHexString(tid, tid.length));
                        info.setChipInfo(UhfTagUtils.parseChipInfo(info.getTid()));
                        info.setTidBytes(tid);
                    }
                } else if (inventoryMode == InventoryModeEntity.MODE_EPC_TID_M775AUTHENTICATION) {//EPC+TID_M775 Authentication
                    // The part after the TID is kept only when exactly 22 bytes remain; its 44 hex
                    // characters split into 16, 16 and 12.
                    if (MData.length > tidLen + needphaseBytes) {
                        byte[] userData = Arrays.copyOfRange(MData, tidLen, (MData.length - needphaseBytes));
                        if (LogUtility_qcom.isDebug())
                            LogUtility_qcom.myLogDebug(TAG, "user.length=" + userData.length);
                        if (userData != null && userData.length == 22) {
                            String u = StringUtility.bytesHexString(userData, userData.length);
                            UHFTAGInfo.M775AuthenticationInfo e = new UHFTAGInfo.M775AuthenticationInfo();
                            e.setShortenedTidHex(u.substring(0, 16));
                            e.setResponseHex(u.substring(16, 32));
                            e.setMessageHex(u.substring(32));
                            info.setM775AuthenticationInfo(e);
                        }
                    }
                    // The TID is still set when the authentication part is missing or of another
                    // size, as long as tidLen bytes are present.
                    if (MData.length >= tidLen + needphaseBytes) {
                        byte[] tid = Arrays.copyOfRange(MData, 0, tidLen);
                        info.setTid(StringUtility.bytesHexString(tid, tid.length));
                        info.setChipInfo(UhfTagUtils.parseChipInfo(info.getTid()));
                        info.setTidBytes(tid);
                    }
                } else {
                    // Other modes: first tidLen bytes are TID and the rest user data. Example: 20
                    // bytes with no phase give a 12-byte TID and 8 bytes of user data; exactly 12
                    // bytes give the TID only.
                    if (MData.length > tidLen + needphaseBytes) {
                        byte[] user = Arrays.copyOfRange(MData, tidLen, (MData.length - needphaseBytes));
                        info.setUser(StringUtility.bytesHexString(user, user.length));
                        info.setUserBytes(user);
                    }
                    if (MData.length >= tidLen + needphaseBytes) {
                        byte[] tid = Arrays.copyOfRange(MData, 0, tidLen);
                        info.setTid(StringUtility.bytesHexString(tid, tid.length));
                        info.setChipInfo(UhfTagUtils.parseChipInfo(info.getTid()));
                        info.setTidBytes(tid);
                    }
                }
            }

            // Phase is 16 bits, high byte first, e.g. 0x01 0x2C gives 300.
            if (isneedPhase && MData.length >= needphaseBytes) {
                int PhaseIndex = MData.length - 2;
                int phaseEnd = MData.length;
                if (isneedFrequencyPoint) {
                    PhaseIndex = MData.length - 5;
                    phaseEnd = MData.length - 3;
                }
                byte[] phase = Arrays.copyOfRange(MData, PhaseIndex, phaseEnd);
                int PhaseValue = ((phase[0] & 0xFF) << 8) | (phase[1] & 0xFF);
                info.setPhase(PhaseValue);
                if (LogUtility_qcom.isDebug())
                    LogUtility_qcom.myLogDebug(TAG, "phase hex=" + StringUtility.bytesHexString(phase, phase.length) + " PhaseIndex=" + PhaseIndex + " end=" + phaseEnd);
            }

            if (isneedFrequencyPoint && MData.length >= needphaseBytes) {
                int frequencyIndex = MData.length - 3;
                int frequencyEnd = MData.length;
                byte[] frequency = Arrays.copyOfRange(MData, frequencyIndex, frequencyEnd);
                if (LogUtility_qcom.isDebug())
                    LogUtility_qcom.myLogDebug(TAG, "frequency hex=" + StringUtility.bytesHexString(frequency, frequency.length) + " frequencyIndex=" + frequencyIndex + " end=" + frequencyEnd);
                // Frequency point is 24 bits, high byte first, divided by 1000: bytes 0x0D 0xF0
                // 0x7C are 913532, stored as 913.532.
                int frequencyPointValue = ((frequency[0] & 0xFF) << 16) | ((frequency[1] & 0xFF) << 8) | (frequency[2] & 0xFF);
                info.setFrequencyPoint(((float) frequencyPointValue / 1000));
            }
            // RSSI then follows the extra data and the antenna follows the RSSI.
            RSSIIndex = end + 2;
            end2 = end + 4;
            rssiStart = end;
        } else {
            // Without extra data the TID is set to an empty string, the RSSI sits at bytes
            // length+3 and length+4, and the antenna at the next two.
            info.setTid("");
            RSSIIndex = pacLen + 5;
            end2 = pacLen + 7;
        }

        // Antenna bytes past the end of a short buffer come back as zeros from copyOfRange.
        byte[] ant = Arrays.copyOfRange(data, RSSIIndex, end2);
        byte[] rssi = Arrays.copyOfRange(data, rssiStart, RSSIIndex);
        byte[] pc = Arrays.copyOfRange(data, pcIndex, 3);
        byte[] epc = Arrays.copyOfRange(data, 3, start);

        // The antenna number is little-endian, unlike the other fields: 0x01 0x00 gives "1".
        String strAnt = ((ant[0] & 0xFF) | ((ant[1] & 0xFF) << 8)) + "";
        String strRssi = StringUtility.bytesHexString(rssi, rssi.length);
        String strPc = StringUtility.bytesHexString(pc, pc.length);
        String strEPC = StringUtility.bytesHexString(epc, epc.length);

        // RSSI is 65535 minus the 16-bit value, in tenths. Example: 0xFC7C is 64636, 65535 − 64636
        // = 899, so 89.9 is stored as "-89.90"; results outside 0 to 200 become "N/A".
        float rssidbm = (65535 - (Integer.parseInt(strRssi, 16))) / 10f;
        String strRssidBm = "N/A";
        if (rssidbm < 200 && rssidbm > 0) {
            NumberFormat format = new DecimalFormat("##0.00");
            strRssidBm = "-" + format.format(rssidbm);
        }

        info.setAnt(strAnt);
        info.setRssi(strRssidBm);
        info.setPc(strPc);
        info.setEPC(strEPC);
        info.setEpcBytes(epc);

        // Runs after all mode parsing, so with the reserved flag set the first tidLen bytes end up
        // as user data, the rest as reserved, and the TID is cleared.
        if (isContainReserved) {
            info.setReserved(info.getUser());
            info.setUser(info.getTid());
            info.setTid(null);
        }

        if (LogUtility_qcom.isDebug()) {
            StringBuilder sb = new StringBuilder();
            sb.append("info.epc=" + info.getEPC());
            sb.append(" info.tid=" + info.getTid());
            sb.append(" info.user=" + info.getUser());
            sb.append(" info.rssi=" + info.getRssi());
            LogUtility_qcom.myLogDebug(TAG, "info=" + sb.toString());
        }

        return info;
    }

    @Override
    public UHFTAGInfo readTagFromBuffer() {
        UHFTAGInfo info = readTag();

        if (inventoryParameter != null && inventoryParameter.isTagUnique()) {
            if (!UhfTagUtils.insertTag(uhftagInfoList, info)) {
                return null;
            }
        }

        return info;
    }

    @Override
    public synchronized boolean stopInventory() {
        String model = CWDeviceInfo.getDeviceInfo().getModel();
        if (model.contains("MC50") || model.contains("MC51")) {
            if (context != null) sendSettingsIntent(context, false);
        }
        if (!isPowerOn()) {
            Log.e(TAG, "stopInventory() isPowerOn false");
            return true;
        }
        int result = getDeviceAPI().UHFStopGet();

        setWorking(false);
        if (result == 0) {
            return true;
        } else {
            com.rscja.custom.LogUtil.log("stopInventory() err :", result, TAG);
            return true;
        }
    }

    @Override
    public String generateLockCode(ArrayList<Integer> maskMemBanks, int lockType) {
        if (maskMemBanks != null && maskMemBanks.size() != 0 && lockType >= 0) {
            if (lockType != 16 && lockType != 32 && lockType != 48 && lockType != 64) {
                throw new IllegalArgumentException("lockMode error");
            } else {
                return UHFProtocolParser.buildMaskHex(maskMemBanks, lockType);
            }
        } else {
            return null;
        }
    }

    @Override
    public synchronized boolean lockMem(String accessPassword, String lockPassword) {
        StringUtility.hexString2Chars(accessPassword);
        StringUtility.hexString2Chars(lockPassword);
        // Locks without a mask by passing mask bank 1, start 0, length 0 and empty mask data,
        // which the six-argument form replaces with "00".
        boolean result = lockMem(accessPassword, 1, 0, 0, "", lockPassword);
        if (!result) {
            Log.e(TAG, "lockMem() err :" + result);
            return false;
        } else {
            return true;
        }
    }

    @Override
    public boolean lockMem(String accessPassword, int maskMemBank, int maskStartAddress, int maskLength, String maskData, String lockCode) {
        if (StringUtility.isEmpty(accessPassword)) return false;
        if (StringUtility.isEmpty(lockCode)) return false;
        if (maskLength > 0) {
            if (StringUtility.isEmpty(maskData)) return false;
            int len = maskLength / 8;
            int b = 0;
            if (maskLength % 8 != 0) b = 1;
            if (ByteCountUtil.countBytes(maskData, " ", "", 2) < (len + b)) return false;
        } else {
            maskData = "00";
        }
        int result = DeviceAPI.getInstance().UHFLockMemEx(StringUtility.hexString2Chars(accessPassword), (char) maskMemBank, maskStartAddress, maskLength, StringUtility.hexString2Chars(maskData), StringUtility.hexString2Chars(lockCode));
        if (result == 0) {
            return true;
        }
        return false;
    }

    @Override
    public synchronized UHFTAGInfo inventorySingleTag() {
        // Single read with no parameter, so no phase or frequency data and the current inventory
        // mode.
        return inventorySingleTag(null);
    }

    /**
     * One native inventory parsed with the same parser as continuous inventory; it does not touch
     * isWorking, the unique list or the stored parameter. Phase and frequency point are requested
     * only through the parameter passed here.
     */
    public synchronized UHFTAGInfo inventorySingleTag(InventoryParameter inventoryParameter) {
        char prm_FV = 0, prm_FI = 0;
        if (inventoryParameter != null && inventoryParameter.getResultData() != null) {
            if (inventoryParameter.getResultData().isNeedFrequencyPoint()) {
                prm_FV = 255;
                prm_FI = 254;
            }
            // With phase and frequency both requested 253 asks for both, as in startInventoryTag.
            // Phase also resets the stored inventory mode to 0 for later reads.
            if (inventoryParameter.getResultData().isNeedPhase()) {
                prm_FV = 255;
                prm_FI = (char) (inventoryParameter.getResultData().isNeedFrequencyPoint() ? 253 : 255);
                inventoryMode = 0;
            }
        }
        char[] arrs = getDeviceAPI().UHFInventorySingleEPCTIDUSER(prm_FV, prm_FI);
        if (arrs != null && arrs[0] == 0) {
            // The reply holds a status at index 0 and a big-endian length at indexes 1–2; 3 is
            // added and that many characters from index 3 are copied. Example: length bytes 0 and
            // 20 give 23, so indexes 3 to 25 are kept.
            int len = (arrs[1] << 8 | arrs[2]) + 3;
            Log.i(TAG, "data =" + StringUtility.chars2HexString(arrs, arrs.length));
            char[] vs = Arrays.copyOfRange(arrs, 3, len + 3);
            // Each char is narrowed to a byte so parseUHFTag can read the record as a byte array;
            // the length passed on is the array's own.
            byte[] bytes = StringUtility.charsTobytes(vs, vs.length);
            return parseUHFTag(bytes, bytes.length, inventoryParameter, inventoryMode, isContainReserved, TidLength);
        } else {
            return null;
        }
    }

    @Override
    public String readData(String accessPassword, int memBank, int startAddr, int length) {
        if (!StringUtility.isEmpty(accessPassword)) {
            if (StringUtility.isHexNumberRex(accessPassword))
                return readData(accessPassword, 1, 0, 0, "00", memBank, startAddr, length);
        }
        return null;
    }

    @Override
    public String readData(String accessPassword, int maskMemBank, int maskStartAddress, int eMaskCnt, String eMaskDataBuf, int readBank, int readStartAddr, int readLength) {
        if (StringUtility.isEmpty(accessPassword)) return null;
        if (!StringUtility.isHexNumberRex(accessPassword)) return null;
        if (StringUtility.isEmpty(eMaskDataBuf)) return null;
        if (!StringUtility.isHexNumberRex(eMaskDataBuf)) return null;


        if (eMaskCnt > 0) {
            if (StringUtility.isEmpty(eMaskDataBuf)) return null;
            int len = eMaskCnt / 8;
            int b = 0;
            if (eMaskCnt % 8 != 0) b = 1;
            if (ByteCountUtil.countBytes(eMaskDataBuf, " ", "", 2) < (len + b)) return null;
        } else {
            eMaskCnt = 0;
            eMaskDataBuf = "00";
        }

        char[] arrs = getDeviceAPI().UHFReadData_Ex2(StringUtility.hexString2Chars(accessPassword)
                , (char) maskMemBank, maskStartAddress, eMaskCnt, StringUtility.hexString2Chars(eMaskDataBuf)
                , (char) readBank, readStartAddr, readLength);

        String data = null;
        if (arrs != null && arrs[0] == 0) {
            char[] vs = Arrays.copyOfRange(arrs, 2, arrs[1] + 2);
            data = StringUtility.chars2HexString(vs, vs.length);
        } else {
            com.rscja.team.mtk.deviceapi.ErrorLog.log(new StringBuilder("readData() err :"), arrs[0], TAG);
            data = null;
        }
        return data;
    }

    @Override
    public boolean writeData(String accessPassword, int memBank, int startAddr, int writeDataLen, String data) {
        if (!StringUtility.isEmpty(accessPassword) && !StringUtility.isEmpty(data))
            return writeData(accessPassword, 1, 0x20, 0, "00", memBank, startAddr, writeDataLen, data);
        return false;
    }

    @Override
    public boolean writeData(String accessPassword, int maskMemBank, int maskStartAddress, int eMaskCnt, String eMaskDataBuf
            , int writeBank, int writeStartAddr, int writeLength, String writeData) {
        if (StringUtility.isEmpty(accessPassword)) return false;
        if (!StringUtility.isHexNumberRex(accessPassword)) return false;
        if (StringUtility.isEmpty(writeData)) return false;
        if (!StringUtility.isHexNumberRex(writeData)) return false;

        if (eMaskCnt > 0) {
            if (StringUtility.isEmpty(eMaskDataBuf)) return false;
            int len = eMaskCnt / 8;
            int b = 0;
            if (eMaskCnt % 8 != 0) b = 1;
            if (ByteCountUtil.countBytes(eMaskDataBuf, " ", "", 2) < (len + b)) return false;
        } else {
            eMaskCnt = 0;
            eMaskDataBuf = "00";
        }

        char[] vsdata = StringUtility.hexString2Chars(writeData);
        // The cast keeps only the low 16 bits of writeLength for this test and for the block
        // split.
        if ((char) writeLength <= 32) {
            int result = getDeviceAPI().UHFWriteData_Ex2(StringUtility.hexString2Chars(accessPassword)
                    , (char) maskMemBank, maskStartAddress, eMaskCnt, StringUtility.hexString2Chars(eMaskDataBuf)
                    , (char) writeBank, writeStartAddr, (char) writeLength, vsdata);
            if (result == 0) {
                return true;
            } else {
                return false;
            }

        } else {
            // write in blocks of 32 words
            int n = (char) writeLength / 32;
            int m = (char) writeLength % 32;
            // Example: 70 words give two 32-word writes at offsets 0 and 32, then one 6-word write
            // at 64 taken from chars 128 to 139. The first failing block returns false, and blocks
            // already written are not undone.
            for (int i = 0; i < n; i++) {
                char[] c = Arrays.copyOfRange(vsdata, (i * 32 * 2), ((i + 1) * 32 * 2));
                int result = getDeviceAPI().UHFWriteData_Ex2(StringUtility.hexString2Chars(accessPassword)
                        , (char) maskMemBank, maskStartAddress, eMaskCnt, StringUtility.hexString2Chars(eMaskDataBuf)
                        , (char) writeBank, writeStartAddr + (i * 32), 32, c);
                if (result != 0) {
                    return false;
                }
            }
            if (m > 0) {
                char[] c = Arrays.copyOfRange(vsdata, (n * 32 * 2), ((n) * 32 * 2 + (m * 2)));
                int result = getDeviceAPI().UHFWriteData_Ex2(StringUtility.hexString2Chars(accessPassword)
                        , (char) maskMemBank, maskStartAddress, eMaskCnt, StringUtility.hexString2Chars(eMaskDataBuf)
                        , (char) writeBank, writeStartAddr + (n * 32), (byte) m, c);
                if (result != 0) {
                    return false;
                }
            }
            return true;
        }

    }


    @Override
    public boolean blockWriteData(String accessPassword, int maskMemBank, int maskStartAddress, int maskCnt, String maskData, int writeBank, int writeStartAddr, int writeLength, String writeData) {
        if (StringUtility.isEmpty(accessPassword)) return false;
        if (!StringUtility.isHexNumberRex(accessPassword)) return false;
        if (StringUtility.isEmpty(writeData)) return false;
        if (!StringUtility.isHexNumberRex(writeData)) return false;

        if (maskCnt > 0) {
            if (StringUtility.isEmpty(maskData)) return false;
            int len = maskCnt / 8;
            int b = 0;
            if (maskCnt % 8 != 0) b = 1;
            if (ByteCountUtil.countBytes(maskData, " ", "", 2) < (len + b)) return false;
        } else {
            maskCnt = 0;
            maskData = "00";
        }

        int result = getDeviceAPI().UHFBlockWriteData(StringUtility.hexString2Chars(accessPassword)
                , (char) maskMemBank, maskStartAddress, maskCnt, StringUtility.hexString2Chars(maskData)
                , (char) writeBank, writeStartAddr, writeLength, StringUtility.hexString2Chars(writeData));
        if (result == 0) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean eraseData(String accessPassword, int maskMemBank, int maskStartAddress, int eMaskCnt, String eMaskDataBuf, int eraseBank, int eraseStartAddr, int eraseLength) {
        if (StringUtility.isEmpty(accessPassword)) return false;
        if (!StringUtility.isHexNumberRex(accessPassword)) return false;
        if (StringUtility.isEmpty(eMaskDataBuf)) return false;
        if (!StringUtility.isHexNumberRex(eMaskDataBuf)) return false;

        if (eMaskCnt > 0) {
            if (StringUtility.isEmpty(eMaskDataBuf)) return false;
            int len = eMaskCnt / 8;
            int b = 0;
            if (eMaskCnt % 8 != 0) b = 1;
            if (ByteCountUtil.countBytes(eMaskDataBuf, " ", "", 2) < (len + b)) return false;
        } else {
            eMaskCnt = 0;
            eMaskDataBuf = "00";
        }
        int result = getDeviceAPI().UHFEraseDataEx(StringUtility.hexString2Chars(accessPassword)
                , (char) maskMemBank, maskStartAddress, (char) eMaskCnt, StringUtility.hexString2Chars(eMaskDataBuf)
                , (char) eraseBank, eraseStartAddr, eraseLength);
        if (result == 0) {
            return true;
        } else {
            com.rscja.custom.LogUtil.log("eraseData() err :", result, TAG);
            return false;
        }
    }

    @Override
    public boolean setFilter(int memBank, int startAddr, int maskLength, String maskData) {
        if (maskLength < 0 || startAddr < 0) return false;
        if (maskLength > 0) {
            if (StringUtility.isEmpty(maskData)) return false;
            int len = maskLength / 8;
            int b = 0;
            if (maskLength % 8 != 0) b = 1;
            if (ByteCountUtil.countBytes(maskData, " ", "", 2) < (len + b)) return false;
        } else {
            maskData = "00";
        }

        int result = getDeviceAPI().UHFSetFilter_Ex((char) 0, (char) memBank, startAddr, maskLength, StringUtility.hexString2Chars(maskData));
        if (result == 0) {
            return true;
        } else {
            com.rscja.custom.LogUtil.log("setFilter() err :", result, TAG);
            return false;
        }
    }

    /**
     * Sets several filters at once
     */
    public boolean setFilter(List<FilterEntity> list) {
        // Needs the CONNECTED status; a null or empty list falls back to a zero-length filter on
        // bank 1.
        if (connectionStatus != ConnectionStatus.CONNECTED) return false;
        if (list == null || list.size() == 0) return setFilter(1, 0, 0, "0000");
        if (list.size() > 8) throw new IllegalArgumentException("The number of filters cannot exceed 8!");

        // Builds one raw command: a command byte, a zero byte, then per filter its bank, 16-bit
        // offset high byte first, 16-bit bit length high byte first, and the mask bytes.
        byte[] data = new byte[10240];
        data[0] = (byte) 0x6e;
        int index = 1;
        data[index++] = 0x00;
        for (int i = 0; i < list.size(); i++) {
            FilterEntity filterEntity = list.get(i);
            int Ufbank = filterEntity.getFilterBank();
            int Uptr = filterEntity.getFilterOffset();
            int datalen = filterEntity.getFilterLength();
            String databuf = filterEntity.getFilterData();
            LogUtility_qcom.myLogDebug(TAG, "setFilterSendData ufBank:" + Ufbank);
            LogUtility_qcom.myLogDebug(TAG, "setFilterSendData ufPtr:" + Uptr);
            LogUtility_qcom.myLogDebug(TAG, "setFilterSendData datalen:" + datalen);
            LogUtility_qcom.myLogDebug(TAG, "setFilterSendData databuf:" + databuf);

            // A non-positive length, empty data or a length above four bits per hex character
            // returns false before anything is sent.
            if (datalen <= 0) {
                new IllegalArgumentException("dateLen is invalid");
                return false;
            }
            if (StringUtility.isEmpty(databuf)) {
                new IllegalArgumentException("date is invalid");
                return false;
            }
            if (datalen > databuf.length() * 4) {
                LogUtility_qcom.myLogDebug(TAG, "setFilterSendData datalen> databuf.length()*4");
                new IllegalArgumentException("dateLen is invalid");
                return false;
            }
            // An odd number of hex characters gets a trailing 0 so it converts to whole bytes.
            if (databuf.length() % 2 != 0) {
                databuf = databuf + "0";
            }
            byte[] buf = StringUtility.hexString2Bytes(databuf);
            int k = 0;
            data[index++] = (byte) Ufbank;
            data[index++] = ((byte) ((int) (Uptr / 256)));
            data[index++] = ((byte) (int) (Uptr % 256));
            data[index++] = ((byte) (int) (datalen / 256));
            data[index++] = ((byte) (int) (datalen % 256));
            // Copies length/8 whole bytes and one more for leftover bits. Example: length 20 with
            // "ABCDE" becomes "ABCDE0", and bytes AB, CD and E0 are sent.
            for (k = 0; k < datalen / 8; k++) {
                data[index++] = buf[k];
            }
            if (datalen % 8 > 0) {
                data[index++] = buf[k];
            }
        }
        byte[] vs = Arrays.copyOf(data, index);
        byte[] revData = new byte[512];
        int[] dataLen = new int[1];
        dataLen[0] = 0;
        // Success needs a native result of 0, at least one reply byte, and that byte equal to 1.
        int result = getDeviceAPI().UHFUnvarnishedTransmission(vs, vs.length, revData, dataLen);
        if (result == 0 && dataLen[0] > 0) {
            if (revData[0] == 0x1) {
                return true;
            } else {
                return false;
            }
        } else {
            com.rscja.team.mtk.deviceapi.DebugLog.log("setFilter result:", result, TAG);
        }
        return false;
    }

    @Override
    public synchronized boolean killTag(String killPassword) {
        if (StringUtility.isEmpty(killPassword)) return false;

        return killTag(killPassword, 1, 0, 0, "00");
    }

    @Override
    public boolean killTag(String killPassword, int maskMemBank, int maskStartAddress, int eMaskCnt, String eMaskDataBuf) {
        if (StringUtility.isEmpty(killPassword)) return false;
        if (eMaskCnt > 0) {
            if (StringUtility.isEmpty(eMaskDataBuf)) return false;
            int len = eMaskCnt / 8;
            int b = 0;
            if (eMaskCnt % 8 != 0) b = 1;
            if (ByteCountUtil.countBytes(eMaskDataBuf, " ", "", 2) < (len + b)) return false;
        } else {
            eMaskDataBuf = "00";
        }
        int result = DeviceAPI.getInstance().UHFKillTagEx(StringUtility.hexString2Chars(killPassword), (char) maskMemBank, maskStartAddress, eMaskCnt, StringUtility.hexString2Chars(eMaskDataBuf));
        if (result == 0) {
            return true;
        }
        return false;
    }

    @Override
    public synchronized boolean setProtocol(int type) {
        // The type goes to the native layer as an int; a nonzero result is logged and gives false.
        int result = getDeviceAPI().UHFSetProtocolType(type);
        if (result == 0) {
            return true;
        } else {
            com.rscja.custom.LogUtil.log("setProtocol() err :", result, TAG);
            return false;
        }
    }

    @Override
    public synchronized int getProtocol() {
        char[] result = getDeviceAPI().UHFGetProtocolType();
        if (result[0] == 0) {
            return result[2];
        } else {
            return -1;
        }
    }

    @Override
    public synchronized boolean setFreHop(float startFreq) {
        int intstartFreq = (int) (startFreq * 1000);
        int result = getDeviceAPI().R2000_FreHopSet(intstartFreq);

        if (result == 0) {
            return true;
        } else {
            com.rscja.custom.LogUtil.log("setFreHop() err :", result, TAG);
            return false;
        }
    }

    @Override
    public synchronized boolean setRFLink(int rfLink) {
        // The link value is narrowed to a char; a nonzero result is logged and gives false.
        int result = getDeviceAPI().UHFSetRFLink((char) rfLink);
        if (result == 0) {
            return true;
        } else {
            com.rscja.custom.LogUtil.log("setRFLink() err :", result, TAG);
            return false;
        }
    }

    @Override
    public synchronized int getRFLink() {
        byte[] result = getDeviceAPI().UHFGetRFLink();
        if (result == null) return -1;
        if (result == null || result[0] != 0) {
            com.rscja.team.mtk.deviceapi.ErrorLog.log(new StringBuilder("getRFLink() err :"), result[0], TAG);
            return -1;
        } else {
            if (result.length > 1)
                return result[1];
            else
                return -1;
        }
    }

    @Override
    public synchronized boolean setFastID(boolean isOpen) {
        // Sends 1 to turn the feature on and 0 to turn it off; a nonzero result is logged and
        // gives false.
        int result = getDeviceAPI().UHFSetFastID((char) ((isOpen) ? 1 : 0));
        if (result == 0) {
            return true;
        } else {
            com.rscja.custom.LogUtil.log("setFastID() err :", result, TAG);
            return false;
        }
    }

    /**
     * Turns the tag focus mode on or off
     */
    @Override
    public synchronized boolean setTagFocus(boolean isOpen) {
        int result = getDeviceAPI().UHFSetTagFocus((char) ((isOpen) ? 1 : 0));
        if (result == 0) {
            return true;
        } else {
            com.rscja.custom.LogUtil.log("setTagFocus() err :", result, TAG);
            return false;
        }
    }

    public synchronized int getTagFocus() {
        // Returns the native value directly, with no status check.
        return getDeviceAPI().UHFGetTagFocus();
    }

    public synchronized int getFastId() {
        // Returns the native value directly, with no status check.
        return getDeviceAPI().UHFGetFastId();
    }

    @Override
    public synchronized boolean setEPCMode() {
        // inventoryMode is set to 0 before the result is checked, so it changes whatever the
        // module answers.
        int result = getDeviceAPI().UHFSetEPCUserMode((char) 0, 0, 0, 0, 0);
        inventoryMode = 0;
        if (result == 0) {
            return true;
        } else {
            com.rscja.custom.LogUtil.log("setEPCUSERMode() err :", result, TAG);
            return false;
        }
    }

    @Override
    public boolean setEPCAndTIDMode() {
        // Stores 1 as inventoryMode whatever the native result, so parsing follows the requested
        // mode from the next read.
        int result = getDeviceAPI().UHFSetEPCUserMode((char) 1, 0, 0, 0, 0);
        inventoryMode = 1;
        if (result == 0) {
            return true;
        } else {
            com.rscja.custom.LogUtil.log("setEPCAndTIDMode() err :", result, TAG);
            return false;
        }
    }

    @Override
    public synchronized boolean setEPCAndTIDUserMode(int wordPtr, int wordCount) {
        // Mode 2 with the user-area word offset and count; inventoryMode becomes 2 whatever the
        // native result.
        int result = getDeviceAPI().UHFSetEPCUserMode((char) 2, wordPtr, wordCount, 0, 0);
        inventoryMode = 2;
        if (result == 0) {
            return true;
        } else {
            com.rscja.custom.LogUtil.log("setEPCAndTIDUserMode() err :", result, TAG);
            return false;
        }
    }

    @Override
    public boolean setEPCAndTIDUserMode(InventoryModeEntity inventoryMode) {
        // Chooses the offset and length belonging to the entity's mode: user fields for 2 and the
        // user-bank mode, reserved fields for 10, the TID-plus-reserved and LED modes, and EPC or
        // TID fields for their bank modes. Any other mode sends 0 and 0. The password is used only
        // when it is exactly eight hex characters; otherwise 0 is sent.
        int address = 0;
        int len = 0;
        if (inventoryMode.getMode() == 2) {
            address = inventoryMode.getUserOffset();
            len = inventoryMode.getUserLength();
        } else if (inventoryMode.getMode() == 10) {
            address = inventoryMode.getReservedOffset();
            len = inventoryMode.getReservedLength();
        } else if (inventoryMode.getMode() == InventoryModeEntity.MODE_EPC_TID_RESERVED) {
            address = inventoryMode.getReservedOffset();
            len = inventoryMode.getReservedLength();
        } else if (inventoryMode.getMode() == InventoryModeEntity.MODE_EPC_MEMORY_BANK_EPC) {
            address = inventoryMode.getEpcOffset();
            len = inventoryMode.getEpcLength();
        } else if (inventoryMode.getMode() == InventoryModeEntity.MODE_EPC_MEMORY_BANK_TID) {
            address = inventoryMode.getTidOffset();
            len = inventoryMode.getTidLength();
        } else if (inventoryMode.getMode() == InventoryModeEntity.MODE_EPC_MEMORY_BANK_USER) {
            address = inventoryMode.getUserOffset();
            len = inventoryMode.getUserLength();
        } else if (inventoryMode.getMode() == InventoryModeEntity.MODE_LED_TAG) {
            address = inventoryMode.getReservedOffset();
            len = inventoryMode.getReservedLength();
        }
        int intpassword = 0;
        String password = inventoryMode.getHexAccessPassword();
        if (password != null && password.length() == 8 && StringUtility.isHexNumberRex(password)) {
            byte[] byPassWord = StringUtility.hexString2Bytes(password);
            // Packs the four password bytes high byte first; each mask drops the sign extension a
            // negative byte would bring. Example: "12345678" gives 0x12345678 and "FF000000" gives
            // 0xFF000000.
            intpassword = (((int) byPassWord[0] << 24)) & 0xFF000000;
            intpassword = intpassword | (((int) byPassWord[1] << 16)) & 0x00FF0000;
            intpassword = intpassword | (((int) byPassWord[2] << 8)) & 0x0000FF00;
            intpassword = intpassword | (((int) byPassWord[3])) & 0x000000FF;
        }

        // Stored before the native call, so parsing follows the entity's mode whether or not the
        // module accepts it.
        this.inventoryMode = inventoryMode.getMode();
        int result = getDeviceAPI().UHFSetEPCUserMode((char) inventoryMode.getMode(), address, len, 0, intpassword);
        if (result == 0) {
            return true;
        } else {
            com.rscja.custom.LogUtil.log("setEPCAndTIDUserMode() err :", result, TAG);
            return false;
        }
    }

    /**
     * Mode parseUHFTag uses to split extra data; set by the mode setters, read back in init, and
     * reset to 0 by factoryReset and by a single inventory that asks for phase.
     */
    protected int inventoryMode = 0;

    public boolean setEPCAndTIDUserModeEx(int mEPCMode, int TIDAddress, int TIDLength, int UserAddress, int UserLength) {
        // All five values are narrowed to chars. Only on success does TIDLength become TidLength,
        // the TID size used for parsing; the user length is sent but not stored.
        int result = getDeviceAPI().UHFSetEPCTIDUSERAddrLength((char) mEPCMode, (char) TIDAddress, (char) TIDLength, (char) UserAddress, (char) UserLength);
        if (result == 0) {
            TidLength = TIDLength;
            return true;
        } else {
            com.rscja.custom.LogUtil.log("setEPCAndTIDUserMode() err :", result, TAG);
            return false;
        }
    }

    public int getEPCAndTIDUserModeEx(int[] mEPCMode, int[] TIDAddress, int[] TIDLength, int[] UserAddress) {
        // Returns the mode at index 2, or -1 for no reply or a nonzero status. Mode 1 fills the
        // EPC mode and TID address; mode 2 also fills the TID length and user address from indexes
        // 5 and 6. Null or empty arrays are skipped, and other modes fill nothing.
        char[] result = getDeviceAPI().UHFGetEPCTIDUSERAddrLength();
        if (result != null && result[0] == 0) {
            char EPCandTIDMode = result[2];
            if (EPCandTIDMode == 1) {
                if (mEPCMode != null && mEPCMode.length > 0) mEPCMode[0] = result[3];
                if (TIDAddress != null && TIDAddress.length > 0) {
                    TIDAddress[0] = result[4];
                }

            } else if (EPCandTIDMode == 2) {
                if (mEPCMode != null && mEPCMode.length > 0) mEPCMode[0] = result[3];
                if (TIDAddress != null && TIDAddress.length > 0) TIDAddress[0] = result[4];
                if (TIDLength != null && TIDLength.length > 0) TIDLength[0] = result[5];
                if (UserAddress != null && UserAddress.length > 0) UserAddress[0] = result[6];
            }
            return EPCandTIDMode;
        } else {
            return -1;
        }
    }

    public boolean setEPCAndUserReservedModeEx(int mEPCMode, int ReservedAddress, int ReservedLength, int UserAddress, int UserLength) {
        // User address and length go in the native TID slots and reserved address and length in
        // the user slots. With mode 3 on success, UserLength becomes TidLength and
        // isContainReserved turns on, so when parseUHFTag splits TID and user data the first
        // UserLength words end up as user data and the rest as reserved. Any other mode restores 6
        // and clears the flag.
        int result = getDeviceAPI().UHFSetEPCTIDUSERAddrLength((char) mEPCMode, (char) UserAddress, (char) UserLength, (char) ReservedAddress, (char) ReservedLength);
        if (result == 0) {
            if (mEPCMode == 3) {
                TidLength = UserLength;
                isContainReserved = true;
            } else {
                TidLength = 6;
                isContainReserved = false;
            }
            return true;
        } else {
            com.rscja.custom.LogUtil.log("setEPCAndUserReservedModeEx() err :", result, TAG);
            return false;
        }
    }

    @Override
    public synchronized int getTemperature() {
        // Reads a 16-bit value from indexes 1–2 in hundredths. A high byte of 0xF0 or more is
        // negative: 65535 minus the value, divided by 100 with truncation, then negated. Example:
        // 0xF8 0x30 is 63536, 65535 − 63536 = 1999, 1999/100 = 19, so -19; 0x0B 0xB8 (3000) gives
        // 30. A failed read gives -1.
        char[] arrs = getDeviceAPI().GetTemperature();
        if (arrs != null && arrs[0] == 0) {
            String hex;
            if (arrs[1] >= 0xF0) {// high byte from 0xF0 holds a negative value
                hex = StringUtility.chars2HexString(new char[]{arrs[1], arrs[2]}, 2);
                int utmp = Integer.valueOf(hex, 16);
                int temp = (65535 - utmp) / 100;
                int result = -temp;
                return result;
            } else {
                hex = StringUtility.chars2HexString(new char[]{arrs[1], arrs[2]}, 2);
                int temp = Integer.valueOf(hex, 16);
                int result = temp / 100;
                return result;
            }
        } else {
            return -1;
        }
    }

    @Override
    public boolean uhfBlockPermalock(String password, int maskBank, int maskAddr, int maskLen, String maskData, int block, int bank, int blockno, int BlockCount, byte[] blockData) {
        char[] passwordChars = StringUtility.hexString2Chars(password);
        char[] maskChars = StringUtility.hexString2Chars(maskData);
        if (DEBUG)
            Log.i(TAG, "accessPwd=" + password + " FilterBank=" + maskBank + " FilterStartaddr=" + maskAddr + " FilterLen=" + maskLen + " FilterData=" + maskData + " ReadLock=" + block + " uBank=" + bank + " uPtr=" + blockno + " uMaskbuf=" + StringUtility.bytesHexString(blockData));
        char[] arrs = getDeviceAPI().UHFBlockPermalock_Ex(passwordChars, (char) maskBank, maskAddr, maskLen, maskChars, (char) block, (char) bank, blockno, (char) BlockCount, blockData);
        if (arrs[0] == 0) {
            if (block == 0) {
                char[] vs = Arrays.copyOfRange(arrs, 2, arrs[1] + 2);
                blockData[0] = (byte) vs[0];
                blockData[1] = (byte) vs[1];
            }

            return true;
        } else {
            return false;
        }
    }


    /**
     * Sets the EPCGlobal UHF Class1 Gen2 protocol parameters
     */
    public boolean setGen2(int target, int action, int t, int q, int startQ, int minQ, int maxQ, int dr, int coding, int p, int Sel, int session, int g, int linkFrequency) {
        if (DEBUG)
            Log.i(TAG, "target=" + target + ",action=" + action + ",t=" + t + ",q=" + q + ",startQ=" + startQ + ",minQ=" + minQ + ",maxQ=" + maxQ + ",dr=" + dr + ",coding=" + coding + ", p=" + p + ",Sel=" + Sel + ",Session=" + session + ",g=" + g + ",linkFrequency=" + linkFrequency);

        // Every argument is narrowed to a char and passed in this order, which getGen2 reads back
        // in the same order; true only for result 0.
        int result = getDeviceAPI().SetGen2((char) target, (char) action, (char) t, (char) q, (char) startQ, (char) minQ, (char) maxQ, (char) dr, (char) coding, (char) p, (char) Sel, (char) session, (char) g, (char) linkFrequency);
        if (result == 0) {
            return true;
        } else {
            return false;
        }
    }


    @Override
    public boolean setGen2(Gen2Entity entity) {
        // Unpacks the entity into the same fourteen values, in the order the int form of setGen2
        // uses.
        int target = entity.getSelectTarget();
        int action = entity.getSelectAction();
        int t = entity.getSelectTruncate();
        int q = entity.getQ();
        int startQ = entity.getStartQ();
        int minQ = entity.getMinQ();
        int maxQ = entity.getMaxQ();
        int dr = entity.getQueryDR();
        int coding = entity.getQueryM();
        int p = entity.getQueryTRext();
        int Sel = entity.getQuerySel();
        int session = entity.getQuerySession();
        int g = entity.getQueryTarget();
        int linkFrequency = entity.getLinkFrequency();
        if (DEBUG)
            Log.i(TAG, "target=" + target + ",action=" + action + ",t=" + t + ",q=" + q + ",startQ=" + startQ + ",minQ=" + minQ + ",maxQ=" + maxQ + ",dr=" + dr + ",coding=" + coding + ", p=" + p + ",Sel=" + Sel + ",Session=" + session + ",g=" + g + ",linkFrequency=" + linkFrequency);

        int result = getDeviceAPI().SetGen2((char) target, (char) action, (char) t, (char) q, (char) startQ, (char) minQ, (char) maxQ, (char) dr, (char) coding, (char) p, (char) Sel, (char) session, (char) g, (char) linkFrequency);
        if (result == 0) {
            return true;
        } else {
            return false;
        }
    }


    /**
     * Reads the EPCGlobal UHF Class1 Gen2 protocol parameters
     */
    @Override
    public Gen2Entity getGen2() {
        if (DEBUG) Log.i(TAG, "GetGen2()=========");
        char[] arrs = getDeviceAPI().GetGen2();
        if (arrs[0] == 0) {
            if (DEBUG)
                Log.i(TAG, "result data[0]=" + (int) arrs[0] + "leng data[1]=" + (int) arrs[1] + "target data[2]=" + (int) arrs[2] + ",action data[3]=" + (int) arrs[3] + ",t data[4]=" + (int) arrs[4] + ",q data[5]=" + (int) arrs[5] + ",startQ data[6]=" + (int) arrs[6] + ",minQ data[7]=" + (int) arrs[7] + ",maxQ data[8]=" + (int) arrs[8] + ",dr data[9]=" + (int) arrs[9] + ",coding data[10]=" + (int) arrs[10] + ", p data[11]=" + (int) arrs[11] + ",Sel data[12]=" + (int) arrs[12] + ",Session data[13]=" + (int) arrs[13] + ",g data[14]=" + (int) arrs[14] + ",linkFrequency data[15]=" + (int) arrs[15]);
            // The payload starts at index 2 with its length at index 1, and the fourteen values
            // are read in the order setGen2 sends them, so the payload must hold at least fourteen
            // characters.
            char[] vs = Arrays.copyOfRange(arrs, 2, arrs[1] + 2);
            Gen2Entity entity = new Gen2Entity();
            entity.setSelectTarget(vs[0]);
            entity.setSelectAction(vs[1]);
            entity.setSelectTruncate(vs[2]);
            entity.setQ(vs[3]);
            entity.setStartQ(vs[4]);
            entity.setMinQ(vs[5]);
            entity.setMaxQ(vs[6]);
            entity.setQueryDR(vs[7]);
            entity.setQueryM(vs[8]);
            entity.setQueryTRext(vs[9]);
            entity.setQuerySel(vs[10]);
            entity.setQuerySession(vs[11]);
            entity.setQueryTarget(vs[12]);
            entity.setLinkFrequency(vs[13]);

            return entity;
        } else {
            if (DEBUG) Log.i(TAG, "error=" + arrs[0]);
            return null;
        }
    }


    @Override
    public synchronized boolean uhfJump2Boot() {
        // Resets type to 1 and uses the native jump without a type argument; true only for result
        // 0.
        type = 1;
        int UHFJump2Boot = DeviceAPI.getInstance().UHFJump2Boot();
        if (UHFJump2Boot == 0) {
            return true;
        }
        return false;
    }

    @Override
    public boolean uhfJump2Boot(int type) {
        // Records the type and passes it to the native boot call; true only for result 0.
        this.type = type;
        if (DeviceAPI.getInstance().UHFToBoot(type) == 0) return true;
        return false;
    }

    @Override
    public synchronized boolean uhfStartUpdate() {
        // Each of the three update calls returns true only when the native layer returns 0.
        int UHFStartUpdate = DeviceAPI.getInstance().UHFStartUpdate();
        if (UHFStartUpdate == 0) {
            return true;
        }
        return false;
    }


    @Override
    public synchronized boolean uhfUpdating(byte[] sdata) {
        // Rejects null and chunks over 64 bytes before calling the native layer with the chunk and
        // its length.
        if (sdata == null) return false;
        if (sdata.length > 64) return false;
        Log.e(TAG, "uhfUpdating() data.length :" + sdata.length);
        int UHFUpdating = DeviceAPI.getInstance().UHFUpdating(sdata, sdata.length);
        if (UHFUpdating == 0) {
            return true;
        }
        return false;
    }

    @Override
    public synchronized boolean uhfStopUpdate() {
        int UHFStopUpdate = DeviceAPI.getInstance().UHFStopUpdate();
        if (UHFStopUpdate == 0) {
            return true;
        }
        return false;
    }

    @Override
    public synchronized int getCW() {
        // Returns the value at index 1 when the status is 0, otherwise -1.
        char[] arrs = getDeviceAPI().UHFGetCW();
        if (arrs[0] == 0) {
            return arrs[1];
        }
        return -1;
    }

    @Override
    public boolean setCW(int cw) {
        // The value is narrowed to a char; true only for result 0.
        int SetCW = getDeviceAPI().UHFSetCW((char) cw);
        if (SetCW == 0x00) {
            return true;
        }
        return false;
    }

    @Override
    public InventoryModeEntity getEPCAndTIDUserMode() {
        // Rebuilds the mode entity from the reply: mode at index 2, offset at 3 and length at 4,
        // stored in the field pair that matches the mode, as setEPCAndTIDUserMode chooses them.
        // For the LED mode and other unlisted modes only the mode is set. No reply or a nonzero
        // status gives null.
        char[] arrs = getDeviceAPI().UHFGetEPCTIDUSERMode();
        if (arrs != null && arrs[0] == 0) {
            InventoryModeEntity.Builder builder = new InventoryModeEntity.Builder();
            builder.setMode(arrs[2]);

            if (arrs[2] == 2) {
                builder.setUserOffset(arrs[3]);
                builder.setUserLength(arrs[4]);
            } else if (arrs[2] == 10) {
                builder.setReservedOffset(arrs[3]);
                builder.setReservedLength(arrs[4]);
            } else if (arrs[2] == InventoryModeEntity.MODE_EPC_TID_RESERVED) {
                builder.setReservedOffset(arrs[3]);
                builder.setReservedLength(arrs[4]);
            } else if (arrs[2] == InventoryModeEntity.MODE_EPC_MEMORY_BANK_EPC) {
                builder.setEpcOffset(arrs[3]);
                builder.setEpcLength(arrs[4]);
            } else if (arrs[2] == InventoryModeEntity.MODE_EPC_MEMORY_BANK_TID) {
                builder.setTidOffset(arrs[3]);
                builder.setTidLength(arrs[4]);
            } else if (arrs[2] == InventoryModeEntity.MODE_EPC_MEMORY_BANK_USER) {
                builder.setUserOffset(arrs[3]);
                builder.setUserLength(arrs[4]);
            }
            return builder.build();
        } else {
            return null;
        }
    }


    @Override
    public boolean eraseData(String accessPassword, int eraseBank, int eraseStartAddr, int eraseLength) {
        // Erases without a mask: bank 1, start 0, count 0 and "00".
        return eraseData(accessPassword, 1, 0, 0, "00", eraseBank, eraseStartAddr, eraseLength);
    }

    @Override
    public boolean writeDataToEpc(String accessPassword, int maskMemBank, int maskStartAddress, int eMaskCnt, String eMaskDataBuf, String writeData) {
        // The EPC text must be a whole number of words of four hex characters. The length from
        // LengthDivider.lengthDivide is shifted left by 3 into a PC byte, followed by "00", and
        // the result is written to bank 1 from word 1. Example: when that length is 6, the PC is
        // "3000" and is written ahead of the EPC.
        if (writeData == null || writeData.length() == 0 || writeData.length() % 4 != 0)
            throw new IllegalArgumentException("Write data of the length of the string must be in multiples of four!");
        int len = LengthDivider.lengthDivide(writeData, 2, 2);
        String pc = StringUtility.byte2HexString((byte) (len << 3));
        String wData = pc + "00" + writeData;
        len = LengthDivider.lengthDivide(wData, 2, 2);
        return writeData(accessPassword, maskMemBank, maskStartAddress, eMaskCnt, eMaskDataBuf, 1, 1, len, wData);
    }

    @Override
    public boolean writeDataToEpc(String accessPassword, String writeData) {
        // Writes the EPC without a mask: mask bank 0, start 0, count 0 and "00".
        return writeDataToEpc(accessPassword, 0, 0, 0, "00", writeData);
    }

    @Override
    public void setConnectionStatusCallback(ConnectionStatusCallback<Object> callback) {
        // Only later status changes reach the callback; the current status is not replayed.
        btStatusCallback = callback;
    }

    @Override
    public ConnectionStatus getConnectStatus() {
        return connectionStatus;
    }

    @Override
    public boolean isInventorying() {
        return isWorking;
    }

    @Override
    public int getErrCode() {
        // Gives the native layer's last error code; the boolean methods here report failure only
        // as false.
        return getDeviceAPI().GetLastError();
    }

    @Override
    public synchronized boolean startLocation(Context context, String label, int bank, int ptr, IUHFLocationCallback locationCallback) {
        // Needs no running inventory and a powered module; a null context or empty label throws.
        // The label is padded to whole bytes and set as the filter at the given bank and bit
        // offset, 4 bits per hex character, so "ABC" becomes "ABC0" with a 16-bit mask. isLocation
        // is set before the start so the new InventoryThread reads RSSI values, and cleared again
        // if the start fails.
        if (isInventorying()) {
            Log.e(TAG, "inventoryTag() already start!");
            return false;
        }
        if (!isPowerOn()) return false;
        if (context == null) throw new IllegalArgumentException("context is null!");
        if (TextUtils.isEmpty(label)) throw new IllegalArgumentException("label is null!");
        if (label.length() % 2 == 1) {
            label = label.concat("0");
        }
        if (!setFilter(bank, ptr, label.length() * 4, label)) {
            Log.e(TAG, "setFilter() fail!");
            return false;
        }
        if (handler == null) {
            handler = new LocationHandler(context);
        }
        isLocation = true;
        this.locationCallback = locationCallback;
        if (startInventoryTag()) {
            return true;
        }
        isLocation = false;
        return false;
    }

    @Override
    public boolean startRadarLocation(Context context, String tag, int bank, int ptr, IUHFRadarLocationCallback callback) {
        // Stops this class's inventory thread before handing over to a new UhfRadarLocation_qcom,
        // which replaces any earlier one.
        stopInventoryThread();
        UhfRadarLocation_qcom radarLocation = new UhfRadarLocation_qcom(context, this);
        uhfRadarLocation_qcom = radarLocation;
        return radarLocation.startRadarLocation(tag, bank, ptr, callback);
    }

    @Override
    public boolean stopRadarLocation() {
        if (uhfRadarLocation_qcom != null) {
            uhfRadarLocation_qcom.stopRadarLocation();
        }
        return true;
    }

    @Override
    public boolean setDynamicDistance(int value) {
        // The value is narrowed to a char; true only for result 0.
        if (getDeviceAPI().UHFSetPowerOnDynamic((char) value) == 0) {
            return true;
        }
        return false;
    }

    @Override
    public ITagLocate getTagLocate(Context context) {
        if (tagLocate_qcom == null) {
            tagLocate_qcom = new TagLocate_qcom(context, this);
        }
        return tagLocate_qcom;
    }

    @Override
    public synchronized boolean stopLocation() {
        if (isInventorying()) {
            isWorking = false;
            stopInventory();
        } else {
            Log.e(TAG, "startLocation() net start!");
        }
        SystemClock.sleep(100L);
        setFilter(1, 32, 0, "00");
        idleTime = SystemClock.elapsedRealtime() + 100000L;
        isLocation = false;
        return true;
    }

    @Override
    public boolean isPowerOn() {
        return powerOn;
    }

    protected void setPowerOn(boolean powerOn) {
        Log.d(TAG, "----------setPowerOn on=" + powerOn);
        this.powerOn = powerOn;
    }

    @Override
    public void setInventoryCallback(IUHFInventoryCallback inventoryCallback) {
        this.inventoryCallback = inventoryCallback;
    }

    public byte[] UHFVerifyVoltage() {
        // Returns the native bytes as they come, without a status check.
        return getDeviceAPI().UHFVerifyVoltage();
    }

    @Override
    public boolean setFastInventoryMode(FastInventoryEntity entity) {
        byte cr = (byte) entity.getCr();
        byte[] data = new byte[4];
        data[0] = (byte) 0x64;
        data[1] = (byte) 0x01;
        data[2] = cr;
        data[3] = (byte) 0x00;
        byte[] revData = new byte[512];
        int[] dataLen = new int[1];
        dataLen[0] = 0;
        int result = getDeviceAPI().UHFUnvarnishedTransmission(data, data.length, revData, dataLen);
        if (result == 0 && dataLen[0] > 0) {
            if (revData[0] == 0x1) {
                return true;
            } else {
                return false;
            }
        } else {
            com.rscja.team.mtk.deviceapi.DebugLog.log("setFastInventoryMode result:", result, TAG);
        }
        return false;
    }

    @Override
    public FastInventoryEntity getFastInventoryMode() {
        byte[] data = new byte[3];
        data[0] = (byte) 0x66;
        data[1] = (byte) 0x00;
        data[2] = (byte) 0x00;
        byte[] revData = new byte[512];
        int[] dataLen = new int[1];
        dataLen[0] = 0;
        int result = getDeviceAPI().UHFUnvarnishedTransmission(data, data.length, revData, dataLen);
        if (result == 0 && dataLen[0] > 1 && revData[0] == 0x1) {
            FastInventoryEntity fastInventoryMode = new FastInventoryEntity(revData[1]);
            return fastInventoryMode;
        } else {
            com.rscja.team.mtk.deviceapi.DebugLog.log("getFastInventoryMode result:", result, TAG);
        }
        return null;
    }


    /**
     * Check the LBT mode
     * @return the LBT mode, or -1 on error
     */
    public int getLBTMode() {
        // Uses the native fast-inventory query with arguments 2 and 0; the status is at index 0
        // and the mode at index 1.
        char[] arrs = getDeviceAPI().UHFGetFastInventoryMode(2, 0);
        if (arrs[0] == 0) {
            return arrs[1];
        }
        return -1;
    }

    /**
     * Set the LBT mode
     * @param isOpen false close, true open
     * @return result
     */
    public boolean setLBTMode(boolean isOpen) {
        // The on/off flag is the second argument of the native set; true only for result 0.
        int SetFastInventoryMode = DeviceAPI.getInstance().UHFSetFastInventoryMode(0, (isOpen) ? 1 : 0, 2, 0, 0);
        if (SetFastInventoryMode == 0x00) {
            return true;
        }
        return false;
    }

    /**
     * Set the Boost mode
     * @param isOpen false close, true open
     * @return true if the module accepted the setting
     */
    public boolean setTxBoost(boolean isOpen) {
        // The on/off flag goes in the second of three raw bytes; true only when the reply's first
        // byte is 1.
        byte UHFSetFastInventoryMode = (byte) ((isOpen) ? 1 : 0);
        byte[] data = new byte[3];
        data[0] = (byte) 0x36;
        data[1] = UHFSetFastInventoryMode;
        data[2] = (byte) 0x00;
        byte[] revData = new byte[512];
        int[] dataLen = new int[1];
        dataLen[0] = 0;
        int result = getDeviceAPI().UHFUnvarnishedTransmission(data, data.length, revData, dataLen);
        if (result == 0 && dataLen[0] > 0) {
            if (revData[0] == 0x1) {
                return true;
            } else {
                return false;
            }
        } else {
            com.rscja.team.mtk.deviceapi.DebugLog.log("setTxBoost result:", result, TAG);
        }
        return false;
    }

    /**
     * Query Boost mode
     * @return the Boost mode, or -1 on error
     */
    public int getTxBoost() {
        // Returns the second reply byte when at least two bytes came back and the first is 1; the
        // byte is signed, so values above 127 come out negative.
        byte[] data = new byte[3];
        data[0] = (byte) 0x38;
        data[1] = (byte) 0x00;
        data[2] = (byte) 0x00;
        byte[] revData = new byte[512];
        int[] dataLen = new int[1];
        dataLen[0] = 0;
        int result = getDeviceAPI().UHFUnvarnishedTransmission(data, data.length, revData, dataLen);
        if (result == 0 && dataLen[0] > 1 && revData[0] == 0x1) {
            return revData[1];
        } else {
            com.rscja.team.mtk.deviceapi.DebugLog.log("getTxBoost result:", result, TAG);
        }
        return -1;
    }


    @Override
    public boolean factoryReset() {
        int out = getDeviceAPI().FactoryReset();
        boolean resetEnabled = false;
        if (out == 1) resetEnabled = true;
        if (resetEnabled) {
            inventoryMode = 0;
        }
        return resetEnabled;
    }

    /**
     * Starts a continuous inventory like startInventoryRaw, but with a temperature in hundredths
     * split into two bytes. Example: 25 becomes 2500 = 0x09C4, sent as 0x09 and 0xC4; -5 becomes
     * -500, sent as the low 16 bits 0xFE 0x0C. Unlike startInventoryRaw it does not clear the
     * unique list or the stored parameter, and sends no settings intent.
     */
    protected synchronized boolean UHFInventoryTempTag(int temp) {
        if (isInventorying()) {
            Log.e(TAG, "startInventoryTag() already start!");
            return false;
        }

        int tep = temp * 100;
        char high = (char) ((tep >> 8) & 0xFF);
        char low = (char) (tep & 0xFF);
        char[] temps = {high, low};
        int result = getDeviceAPI().UHFInventoryTempTag((char) 1, temps);
        if (result == 0) {
            setWorking(true);

            if (inventoryCallback != null || isLocation) {
                if (inventoryThread == null) {
                    inventoryThread = new InventoryThread();
                    inventoryThread.start();
                }
            }

            return true;
        } else {
            com.rscja.custom.LogUtil.log("startInventory() err :", result, TAG);
            return false;
        }
    }

    /**
     * Turns the debug output of the module on or off
     * @param type true to turn debug output on
     * @return the module's result code
     */
    public synchronized int setDebug(boolean type) {
        return getDeviceAPI().UHFSetDebug((type) ? 1 : 0);
    }

    /**
     * Needs an eight-character password and exactly 20 hex characters (10 bytes) of challenge
     * data; each failure throws IllegalArgumentException. A filter is used only when its length is
     * above 0; otherwise bank 1 with zero offset and length and no mask bytes are sent.
     */
    public synchronized String authenticateNxpUcodeDna(String password, FilterEntity filterEntity, byte appdata1, String appdata2) {
        if (password == null || password.length() != 8) throw new IllegalArgumentException("accessPwd illegal !");
        if (appdata2 == null || appdata2.length() == 0)
            throw new IllegalArgumentException("data is Empty!");
        if (appdata2.length() != 20)
            throw new IllegalArgumentException("IChallenge_TAM1 data is fixed at 10 bytes!");
        if (!StringUtility.isHexNumberRex(appdata2))
            throw new IllegalArgumentException("IChallenge_TAM1 data is not hex number!");
        byte[] bytesPwd = StringUtility.hexString2Bytes(password);

        int filterBank = 0x01, filterTdatalen = 0, filteradderes = 0;
        byte[] filterTdata = null;
        if (filterEntity != null && filterEntity.getFilterLength() > 0) {
            filterBank = filterEntity.getFilterBank();
            filteradderes = filterEntity.getFilterOffset();
            filterTdatalen = filterEntity.getFilterLength();
            if (filterBank < 0 || filteradderes < 0 || filterTdatalen < 0)
                throw new IllegalArgumentException("filterBank or filterPtr or filterCnt error!");
            if (filterEntity.getFilterData() == null || (filterEntity.getFilterData().length()) * 4 < filterTdatalen)
                throw new IllegalArgumentException("filtered data does not match in length!");
            String strfilterdata = filterEntity.getFilterData();
            if (strfilterdata.length() % 2 != 0)
                strfilterdata = strfilterdata + "0";
            filterTdata = StringUtility.hexString2Bytes(strfilterdata);
        }
        byte[] byte_iChallege_TAM1 = StringUtility.hexString2Bytes(appdata2);

        //HEX starts to build data
        byte[] datasend = new byte[1024];
        int y = 0;
        // Frame: command byte, four password bytes, filter bank, offset and bit length each as two
        // bytes high first, the filter bytes, a fixed byte, appdata1, then the ten challenge
        // bytes.
        datasend[y++] = (byte) 0x8e;
        datasend[y++] = bytesPwd[0];
        datasend[y++] = bytesPwd[1];
        datasend[y++] = bytesPwd[2];
        datasend[y++] = bytesPwd[3];
        datasend[y++] = (byte) filterBank;
        datasend[y++] = (byte) (filteradderes / 256);
        datasend[y++] = (byte) (filteradderes % 256);
        datasend[y++] = (byte) (filterTdatalen / 256);
        datasend[y++] = (byte) (filterTdatalen % 256);
        if (filterTdata != null) for (int i = 0; i < filterTdata.length; i++) {
            datasend[y++] = filterTdata[i];
        }
        datasend[y++] = (byte) 0x0B;
        datasend[y++] = appdata1;
        for (int i = 0; i < byte_iChallege_TAM1.length; i++) {
            datasend[y++] = byte_iChallege_TAM1[i];
        }
        byte[] sendData = Arrays.copyOf(datasend, y);
        byte[] persent = new byte[512];
        int[] persentlen = new int[1];
        synchronized (this) {
            int result = getDeviceAPI().UHFUnvarnishedTransmission(sendData, sendData.length, persent, persentlen);
            if (result == 0 && persentlen[0] >= 1) {
                if (LogUtility_qcom.isDebug())
                    LogUtility_qcom.myLogDebug(TAG, "authenticateNxpUcodeDna result:" + StringUtility.bytesHexString(Arrays.copyOf(persent, persentlen[0])));
                // A first reply byte of 0 gives null; success also needs at least five bytes
                // beginning 1, 0.
                if (persent[0] == 0x0) {
                    return null;
                } else {
                    if (persentlen[0] >= 5) {
                        if (persent[0] == 0x01 && persent[1] == 0x00) {

                            // Bytes 2–3 give a big-endian word count, and that many words (count ×
                            // 2 bytes) from index 4 are returned as hex. Example: 0x00 0x08
                            // returns 16 bytes as 32 hex characters.
                            int iLen = persent[2] & 0x000000FF;
                            iLen = (iLen << 8) | (persent[3] & 0x000000FF);
                            byte[] respond = Arrays.copyOfRange(persent, 4, 4 + (iLen) * 2);
                            return StringUtility.bytes2HexString(respond);
                        } else {
                            LogUtility_qcom.myLogDebug(TAG, "authenticateNxpUcodeDna result:false");
                            return null;
                        }
                    } else {
                        LogUtility_qcom.myLogDebug(TAG, "authenticateNxpUcodeDna result:false");
                        return null;
                    }
                }
            } else {
                return null;
            }
        }
    }

    public boolean marginRead(String accessPwd, FilterEntity filterEntity, int mEpcBank, int eStartaddrs, int eLen, String epcEdetDatabuf) {
        // The password must be non-empty hex. Without a filter entity the defaults are bank 0,
        // offset 0, length 0 and "0000"; the filter data must be non-empty hex in either case, and
        // a positive length follows lockMem's bit-to-byte rule. eLen is narrowed to a char; true
        // only for result 0.
        if (StringUtility.isEmpty(accessPwd)) return false;
        if (!StringUtility.isHexNumberRex(accessPwd)) return false;


        int filterBank = 0;
        int filteradderes = 0;
        int filterTdatalen = 0;
        String filterTdata = "0000";
        if (filterEntity != null) {
            filterBank = filterEntity.getFilterBank();
            filterTdatalen = filterEntity.getFilterLength();
            filteradderes = filterEntity.getFilterOffset();
            filterTdata = filterEntity.getFilterData();
        }

        if (StringUtility.isEmpty(filterTdata)) return false;
        if (!StringUtility.isHexNumberRex(filterTdata)) return false;


        if (filterTdatalen > 0) {
            if (StringUtility.isEmpty(filterTdata)) return false;
            int len = filterTdatalen / 8;
            int b = 0;
            if (filterTdatalen % 8 != 0) b = 1;
            if (ByteCountUtil.countBytes(filterTdata, " ", "", 2) < (len + b)) return false;
        } else {
            filterTdatalen = 0;
            filterTdata = "00";
        }

        int result = getDeviceAPI().UHFMarginRead(StringUtility.hexString2Chars(accessPwd), (char) filterBank, filteradderes, filterTdatalen, StringUtility.hexString2Chars(filterTdata), (char) mEpcBank, eStartaddrs, (char) eLen, StringUtility.hexString2Chars(epcEdetDatabuf));
        if (result == 0) {
            return true;
        } else {
            return false;
        }
    }

    public boolean setProtectedModeAndShortRangeMode(String accessPassword, FilterEntity filterEntity, boolean protectedMode, boolean shortRangeMode) {
        // Same password and filter checks as marginRead, with the same defaults when no entity is
        // given; the two flags reach the native call as 1 or 0.
        if (StringUtility.isEmpty(accessPassword)) return false;
        if (!StringUtility.isHexNumberRex(accessPassword)) return false;

        int filterBank = 0;
        int filteradderes = 0;
        int filterTdatalen = 0;
        String filterTdata = "0000";
        if (filterEntity != null) {
            filterBank = filterEntity.getFilterBank();
            filterTdatalen = filterEntity.getFilterLength();
            filteradderes = filterEntity.getFilterOffset();
            filterTdata = filterEntity.getFilterData();
        }

        if (StringUtility.isEmpty(filterTdata)) return false;
        if (!StringUtility.isHexNumberRex(filterTdata)) return false;


        if (filterTdatalen > 0) {
            if (StringUtility.isEmpty(filterTdata)) return false;
            int len = filterTdatalen / 8;
            int b = 0;
            if (filterTdatalen % 8 != 0) b = 1;
            if (ByteCountUtil.countBytes(filterTdata, " ", "", 2) < (len + b)) return false;
        } else {
            filterTdatalen = 0;
            filterTdata = "00";
        }


        int result = getDeviceAPI().UHFProtectedModeAndShortRangeMode(StringUtility.hexString2Chars(accessPassword)
                , (char) filterBank, filteradderes, filterTdatalen, StringUtility.hexString2Chars(filterTdata)
                , ((protectedMode) ? (char) 1 : (char) 0), ((shortRangeMode) ? (char) 1 : (char) 0));
        if (result == 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Turns the RSSI values read during location into a smoothed 1..100 value for the callback
     */
    public class LocationHandler extends Handler {
        public LocationHandler(Context context) {
            // Built on the context's main looper, so the location callback runs on the main
            // thread.
            super(context.getMainLooper());
        }

        @Override
        public void handleMessage(Message message) {
            int what = message.what;
            if (what == MSG_LOCATION) {
                handler.removeMessages(CLEAN);
                lastValue = toLocationValue((Float) message.obj);
                if (locationCallback != null) {
                    locationCallback.getLocationValue(lastValue, true);
                }
                handler.sendEmptyMessageDelayed(CLEAN, 1000L);
                return;
            }
            if (what == CLEAN) {
                lastValue = lastValue - 20;
                if (locationCallback != null) {
                    locationCallback.getLocationValue(lastValue, false);
                }
                if (lastValue > 0) {
                    handler.sendEmptyMessageDelayed(CLEAN, 20L);
                }
            }
        }

        /**
         * Maps RSSI to (rssi + 80) × 2, rounded to two places, clamped to 1..100 and truncated.
         * Example: -45.5 gives 69, -20 gives 100 after clamping 120, and -85 gives 1 after
         * clamping -10.
         */
        public final int toLocationValue(float rssi) {
            float value = NumberUtility.round(2, (rssi + 100.0F - 20.0F) * 2.0F);
            if (value > 100.0F) {
                value = 100.0F;
            } else if (value < 1.0F) {
                value = 1.0F;
            }
            return (int) value;
        }
    }

    /**
     * Reads tags from the module buffer while an inventory or a location runs
     */
    public class InventoryThread extends Thread {
        /**
         * Checked on each pass of the loop; volatile so a stop set from another thread is seen.
         */
        public volatile boolean stopped = false;
        /**
         * Monitor the idle wait uses; requestStop notifies it so a waiting thread wakes at once
         * instead of after its 100 ms timeout.
         */
        public Object lock = new Object();

        public static void stopThread(InventoryThread thread) {
            thread.requestStop();
        }

        @Override
        public void run() {
            Log.d(TAG, "start InventoryThread!");
            idleTime = SystemClock.elapsedRealtime();
            while (!stopped) {
                if (isLocation) {
                    String rssi = readLocationRssi();
                    if (rssi != null) {
                        // Parses the "-xx.x" text back into a float and rounds it to two places
                        // before posting it to the main thread.
                        float value = NumberUtility.round(2, Float.parseFloat(rssi));
                        handler.sendMessage(handler.obtainMessage(MSG_LOCATION, Float.valueOf(value)));
                        continue;
                    }
                    SystemClock.sleep(10L);
                    continue;
                }
                UHFTAGInfo info = readTag();
                // A record with an empty EPC counts as no tag and leads to the idle handling
                // below.
                if (info != null && !TextUtils.isEmpty(info.getEPC())) {
                    idleTime = SystemClock.elapsedRealtime();
                    if (inventoryCallback != null) {
                        // A tag the unique list rejects is dropped without a callback.
                        if (inventoryParameter != null && inventoryParameter.isTagUnique()) {
                            if (UhfTagUtils.insertTag(uhftagInfoList, info)) {
                                inventoryCallback.callback(info);
                            }
                            continue;
                        }
                        inventoryCallback.callback(info);
                    }
                    continue;
                }
                // after two idle seconds without inventory, wait on the lock instead of polling
                if (!isInventorying() && SystemClock.elapsedRealtime() - idleTime > 2000L) {
                    try {
                        synchronized (lock) {
                            lock.wait(100L);
                            continue;
                        }
                    } catch (InterruptedException e) {
                        continue;
                    }
                }
                SystemClock.sleep(10L);
            }
            Log.d(TAG, "end InventoryThread!");
        }

        /**
         * Reads only the RSSI of the next buffered record, with parseUHFTag's layout: after the
         * extra data when there is any, else at pacLen + 3. Values outside 0 to 100 are dropped, a
         * narrower range than parseUHFTag's 200. Example: bytes 0xFE 0x70 give (65535 − 65136) /
         * 10 = 39.9, returned as "-39.9".
         */
        public final String readLocationRssi() {
            for (int i = 0; i < uhfdata.length; i++) {
                uhfdata[i] = 0;
            }
            if (getDeviceAPI().UHFGetReceived_EX2(uhfdata) <= 0) {
                return null;
            }
            int pacLen = uhfdata[0] & 0xFF;
            if (pacLen + 2 >= uhfdata.length) {
                return null;
            }
            int rssiStart = pacLen + 3;
            int dataEnd = rssiStart + ((uhfdata[pacLen + 1] & 0xFF) << 8 | (uhfdata[pacLen + 2] & 0xFF));
            int rssiEnd;
            if (dataEnd - rssiStart > 0) {
                rssiEnd = dataEnd + 2;
                rssiStart = dataEnd;
            } else {
                rssiEnd = pacLen + 5;
            }
            if (rssiEnd > uhfdata.length) {
                return null;
            }
            byte[] rssi = Arrays.copyOfRange(uhfdata, rssiStart, rssiEnd);
            float value = (65535 - ((rssi[0] & 0xff) << 8 | rssi[1] & 0xff)) / 10.0F;
            if (value < 100.0F && value > 0.0F) {
                float rounded = NumberUtility.round(2, value);
                return "-" + rounded;
            }
            return null;
        }

        /**
         * The flag is set before the notify, so a thread woken from its wait sees it at the loop
         * check and exits.
         */
        public final void requestStop() {
            stopped = true;
            synchronized (lock) {
                lock.notifyAll();
            }
        }
    }
}
