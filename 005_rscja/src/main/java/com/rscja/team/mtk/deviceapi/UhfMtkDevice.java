/*
 * Drives a UHF RFID reader module through native DeviceAPI calls over a serial port. It powers the
 * module up and connects, sets radio and Gen2 options, reads, writes, locks and kills tags, and
 * runs continuous inventory or RSSI-based location. One shared instance holds the power,
 * connection and working flags; init or init(Context) must succeed before the calls that check
 * isPowerOn, and free undoes both. Continuous inventory starts the module with startInventory,
 * then a background InventoryThread polls the shared uhfdata buffer. It either decodes tags
 * through readTagFromBuffer for the inventory callback, or, while locating, reads RSSI and posts
 * it to a main-looper LocationHandler that turns it into a 1–100 strength value and lets it decay.
 * Most setters return true only when the native call returns 0, and most getters return -1 or null
 * when the status char at index 0 of the reply is nonzero.
 */
package com.rscja.team.mtk.deviceapi;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.rscja.CWDeviceInfo;
import com.rscja.deviceapi.Module;
import com.rscja.deviceapi.UHFProtocolParser;
import com.rscja.deviceapi.UhfBase;
import com.rscja.deviceapi.entity.Gen2Entity;
import com.rscja.deviceapi.entity.InventoryModeEntity;
import com.rscja.deviceapi.entity.InventoryParameter;
import com.rscja.deviceapi.entity.LowBatteryEntity;
import com.rscja.deviceapi.entity.UHFTAGInfo;
import com.rscja.deviceapi.exception.ConfigurationException;
import com.rscja.deviceapi.exception.LowBatteryException;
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
import com.rscja.deviceapi.interfaces.OnLowBatteryListener;
import com.rscja.team.mtk.DeviceConfiguration_mtk;
import com.rscja.team.mtk.utility.LogUtility_mtk;
import com.rscja.team.mtk.utility.LowBatteryHelper;
import com.rscja.team.qcom.deviceapi.UhfRadarLocator;
import com.rscja.team.qcom.deviceapi.UhfMultiTagsLocator;
import com.rscja.team.qcom.utility.LogUtility_qcom;
import com.rscja.utility.NumberUtility;
import com.rscja.utility.StringUtility;
import com.rscja.utility.UhfTagUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Implements IUHF and the serial, single-antenna and handheld interfaces on top of UhfBase. The
 * mode setters change inventoryMode, TidLength and isContainReserved, and these decide how both
 * inventory parsers split the extra data that follows a tag's EPC.
 */
public class UhfMtkDevice extends UhfBase implements IUHF, IUHFOfAndroidUart, ISingleAntenna, IHandheldRFID {
    private static final String TAG = StringUtility.TAG_PREFIX + "UHF";
    /**
     * Counted in 16-bit words; both parsers take TidLength * 2 bytes as the TID, so 6 gives 12
     * bytes. The mode setters reset it to 6, to 5 for the temperature-tag mode, or to the reserved
     * length in setEPCAndUserReservedModeEx.
     */
    public int TidLength = 6;// 当前设置的TID长度，默认为6
    protected DeviceConfiguration_mtk config;
    /**
     * Single shared instance, created lazily by getInstance.
     */
    private static UhfMtkDevice single = null;
    /**
     * Receive buffer shared by readTagFromBuffer and InventoryThread.readRssi, one char per
     * received byte; each zeroes all 512 chars before the native read fills it, so bytes from a
     * longer earlier frame don't remain.
     */
    private char[] uhfdata = new char[512];
    /**
     * Changed only through setConnectStatus, which also notifies btStatusCallback.
     */
    private ConnectionStatus connectionStatus = ConnectionStatus.DISCONNECTED;
    private boolean DEBUG = StringUtility.DEBUG;
    private ConnectionStatusCallback<Object> btStatusCallback = null;
    /**
     * When true, power goes through Module (set by setPowerOnBySystem); otherwise through UHFInit
     * and UHFFree. powerOff clears it, so it has to be set again before each init that should use
     * Module power.
     */
    private boolean isPowerOnBySystem = false;
    /**
     * Backing value for isInventorying; set true once native inventory starts, false on
     * stopInventory, stopLocation and free.
     */
    private boolean isWorking = false;
    //支持保留区读取
    private boolean isContainReserved = false;

    /**
     * Loads the UHF configuration; a ConfigurationException thrown here reaches the caller of
     * getInstance.
     */
    protected UhfMtkDevice() throws ConfigurationException {
        config = DeviceConfiguration_mtk.builderUHFConfiguration();
    }

    /**
     * Creates the instance on the first call and returns the same one afterwards; if the
     * constructor throws, single stays null and the next call tries again.
     */
    public static synchronized UhfMtkDevice getInstance() throws ConfigurationException {

        if (single == null) {
            synchronized (UhfMtkDevice.class) {
                if (single == null) {
                    single = new UhfMtkDevice();
                }
            }
        }
        return single;
    }



    /**
     * Removes power by the same path powerOn used, then clears powerOn, reports DISCONNECTED and
     * resets isPowerOnBySystem. It always returns true: a ConfigurationException from Module is
     * swallowed and the UHFFree result is only logged.
     */
    private boolean powerOff() {
        if(isPowerOnBySystem){
            try {
                // Uses the context stored by setPowerOnBySystem or init(Context).
                Module.getInstance().powerOff(context, 3);
            } catch (ConfigurationException e) {
                // ignored
            }
        }else {
            int result = getDeviceAPI().UHFFree(config.getDeviceName());
            Log.i(TAG, "free()  UHFFree result:" + result);
        }
        setPowerOn(false);
        setConnectStatus(ConnectionStatus.DISCONNECTED);
        // Cleared last, so the next init takes the UHFInit path unless setPowerOnBySystem is
        // called again.
        isPowerOnBySystem = false;
        return true;
    }

    /**
     * With system power, result stays 0, so success follows from Module.powerOn alone. An
     * exception from Module is logged and counts as failure.
     */
    private boolean powerOn() {
        int result = 0;
        // Reports CONNECTING before any attempt. The Module branch resets to DISCONNECTED on
        // failure, while a nonzero UHFInit result leaves CONNECTING until the caller's powerOff
        // runs.
        setConnectStatus(ConnectionStatus.CONNECTING);
        if(isPowerOnBySystem){
            try {
                if(!Module.getInstance().powerOn(context, 3)){
                    Log.e(TAG, "uhf PowerOn fail!");
                    setConnectStatus(ConnectionStatus.DISCONNECTED);
                    return false;
                }
            } catch (ConfigurationException e) {
                Log.e(TAG, "powerOn: exception !" + e);
                setConnectStatus(ConnectionStatus.DISCONNECTED);
                return false;
            }
        }else {
            // Native init keyed by device name; 0 counts as success.
            result = getDeviceAPI().UHFInit(config.getDeviceName());
        }
        if (result == 0) {
            return true;
        }
        return false;
    }

    /**
     * Builds a version label from three numeric parts; a major part of 7, 5 or 3 gets a model
     * prefix, so (5, 1, 2) gives E510_V5.1.2 and (2, 0, 1) gives V2.0.1. getVersion calls it when
     * any of the three version chars is above '9'.
     */
    private String makeVersion1(int firstVersionIndex, int secondVersionIndex, int thirdVersionIndex) {
        String v1;
        //以下机型特殊处理
        if (firstVersionIndex == 7) {
            //7.x.x 版本号
            v1 = "E710_V" + firstVersionIndex + "." + secondVersionIndex + "." + thirdVersionIndex;
        } else if (firstVersionIndex == 5) {
            //5.x.x 版本号
            v1 = "E510_V" + firstVersionIndex + "." + secondVersionIndex + "." + thirdVersionIndex;
        } else if (firstVersionIndex == 3) {
            //3.x.x 版本号
            v1 = "E310_V" + firstVersionIndex + "." + secondVersionIndex + "." + thirdVersionIndex;
        } else {
            v1 = "V" + firstVersionIndex + "." + secondVersionIndex + "." + thirdVersionIndex;
        }
        Log.e(TAG, "makeVersion1：" + v1);
        return v1;
    }

    /**
     * Rewrites a version string whose first char is 'V' and second is '7', '5' or '3': the leading
     * V is dropped and a prefix added, so "V5.1.2" becomes "5.1.2" and then "E510_V5.1.2". Any
     * other string comes back unchanged; arrs must hold at least two chars.
     */
    private String makeVersion(char[] arrs, String v) {
        Log.e(TAG, "getHardwareType() v:" + v + " arrs[0]=" + arrs[0] + "  arrs[1]=" + arrs[1]);
        //以下机型特殊处理
        if (arrs[0] == 'V') {
            switch (arrs[1]) {
                case '7':
                    //7.x.x 版本号
                    v = v.substring(1, v.length());
                    v = "E710_V" + v;
                    break;
                case '5':
                    //5.x.x 版本号
                    v = v.substring(1, v.length());
                    v = "E510_V" + v;
                    break;
                case '3':
                    //3.x.x 版本号
                    v = v.substring(1, v.length());
                    v = "E310_V" + v;
                    break;
                default:
                    break;
            }
        }
        return v;
    }

    /**
     * Starts continuous native inventory with target, action and memory bank narrowed to chars,
     * and refuses while already working. On success it marks working and starts InventoryThread
     * only if something consumes the results (an inventory callback or location mode); otherwise
     * the caller has to poll readTagFromBuffer itself.
     */
    private synchronized boolean startInventory(int target, int action, int membank) {
        if (isInventorying()) {
            Log.e(TAG, "startInventoryTag() already start!");
            return false;
        }
        int result = getDeviceAPI().UHFInventory_EX_cnt((char) target, (char) action, (char) membank);
        if (result == 0) {
            setWorking(true);
            // A thread left from an earlier run is reused, because stopInventory leaves the thread
            // running; it only idles while not working.
            if ((inventoryCallback != null || isLocation) && inventoryThread == null) {
                inventoryThread = new InventoryThread();
                inventoryThread.start();
            }
            return true;
        }
        Log.e(TAG, "startInventory() err :" + result);
        return false;
    }

    /**
     * Notifies the callback before storing the value, so a callback that calls getConnectStatus
     * still sees the previous status.
     */
    private void setConnectStatus(ConnectionStatus connectionStatus) {
        if (btStatusCallback != null) {
            btStatusCallback.getStatus(connectionStatus, "UHF UART");
        }
        this.connectionStatus = connectionStatus;
    }

    /**
     * Runs on the main looper, so location callbacks arrive on the UI thread. MSG_LOCATION
     * delivers a fresh strength and schedules CLEAN after 1 s; each CLEAN lowers the value by 20
     * and repeats every 20 ms while it stays above 0, so the strength fades out when readings
     * stop.
     */
    private class LocationHandler extends Handler {
        public LocationHandler(Context context) {
            super(context.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_LOCATION: {
                    // Cancels a pending decay so each new reading restarts the 1 s wait.
                    removeMessages(CLEAN);
                    lastValue = getValue((Float) msg.obj);

                    if (locationCallback != null) {
                        locationCallback.getLocationValue(lastValue, true);
                    }
                    sendEmptyMessageDelayed(CLEAN, 1000);
                }
                break;
                case CLEAN: {
                    // Example: 65 steps to 45, 25, 5 and then -15; the callback gets each value
                    // with false, including the last non-positive one, after which no further
                    // CLEAN is scheduled.
                    lastValue = lastValue - 20;
                    if (locationCallback != null) {
                        locationCallback.getLocationValue(lastValue, false);
                    }
                    if (lastValue > 0) {
                        sendEmptyMessageDelayed(CLEAN, 20);
                    }
                }
            }

        }
    }


    /**
     * Polls the reader until requestStop is called. In location mode it reads RSSI and posts it to
     * handler; otherwise it decodes tags and passes those with a non-empty EPC to the inventory
     * callback. When nothing arrives, inventory is off and more than 2 s have passed since the
     * last tag, it waits on monitor for up to 100 ms; otherwise it sleeps 10 ms.
     */
    class InventoryThread extends Thread {
        /**
         * Checked once per loop pass; the thread ends after the pass in which it is set.
         */
        boolean stopRequested = false;

        @Override
        public void run() {
            LogUtility_qcom.myLogDebug(TAG, "start InventoryThread!");

            while (!stopRequested) {
                if (isLocation) {
                    String rssi = readRssi();
                    if (rssi != null) {
                        // Parses readRssi's negative string, such as "-44.9", and rounds it to two
                        // places before posting.
                        float f = NumberUtility.round(2, Float.parseFloat(rssi));
                        handler.sendMessage(handler.obtainMessage(MSG_LOCATION, f));
                    } else {
                        SystemClock.sleep(10);
                    }
                } else {
                    UHFTAGInfo tag = readTagFromBuffer();
                    if (tag != null && !TextUtils.isEmpty(tag.getEPC())) {
                        // Records when the last tag was seen. stopLocation pushes this 100 s into
                        // the future, which keeps the loop on 10 ms sleeps instead of monitor
                        // waits for that time.
                        idleTime = SystemClock.elapsedRealtime();
                        if (inventoryCallback != null) {
                            inventoryCallback.callback(tag);
                        }
                    } else if (!isInventorying() && SystemClock.elapsedRealtime() - idleTime > 2000) {
                        try {
                            synchronized (monitor) {
                                // Timed wait that requestStop can cut short, so the loop rechecks
                                // stopRequested within at most 100 ms.
                                monitor.wait(100);
                            }
                        } catch (InterruptedException e) {
                            // keep looping
                        }
                    } else {
                        SystemClock.sleep(10);
                    }
                }


            }

            LogUtility_qcom.myLogDebug(TAG, "end InventoryThread!");
        }

        /**
         * Lock object for idle waits; requestStop notifies it.
         */
        Object monitor = new Object();

        /**
         * Sets the flag and wakes an idle wait so the thread exits after its current pass; it does
         * not wait for the thread to end.
         */
        private void requestStop() {
            stopRequested = true;
            synchronized (monitor) {
                monitor.notifyAll();
            }
        }

        /**
         * Reads one frame from the native receive buffer and returns its RSSI as a negative
         * string, or null when nothing was received or the value is out of range. The layout
         * matches readTagFromBuffer: [0] counts the PC and EPC bytes that follow, then come a
         * two-byte big-endian extra-data length, the extra data, and two RSSI bytes.
         */
        private String readRssi() {
            for (int i = 0; i < uhfdata.length; i++) {
                uhfdata[i] = '\0';
            }

            int result = getDeviceAPI().UHFGetReceived_EX2(uhfdata);

            int len = result;
            if (len <= 0) {
                return null;

            }

            // Example: uhfdata[0] = 14 gives PcLen 15, so the extra-data length sits at [15] and
            // [16] and any extra data starts at 17.
            int PcLen = uhfdata[0] + 1;
            int PcStartIndex = PcLen + 2;

            int epcLen = (uhfdata[PcLen] << 8) | (uhfdata[PcLen + 1]);
            int epcEndIndex = PcStartIndex + epcLen;

            int rssiStartIndex;
            int rssiEndIndex;
            // With no extra data, RSSI comes straight after the length field.
            if (epcEndIndex - PcStartIndex > 0) {
                rssiStartIndex = epcEndIndex;
                rssiEndIndex = epcEndIndex + 2;
            } else {
                rssiStartIndex = PcStartIndex;
                rssiEndIndex = PcStartIndex + 2;
            }
            char[] rssiByte = Arrays.copyOfRange(uhfdata, rssiStartIndex, rssiEndIndex);

            // RSSI is big-endian, with each char masked to 8 bits.
            int rssi = rssiByte[0] & 0xff;
            rssi = rssi << 8;
            rssi = rssi | (rssiByte[1] & 0xff);

            // Example: raw 0xFE3E (65086) gives (65535 - 65086) / 10 = 44.9, returned as "-44.9";
            // results outside the open range 0 to 100 are dropped as null.
            float f = (65535 - rssi) / 10.0f;
            if (f >= 100F || f <= 0) {
                return null;
            }

            f = NumberUtility.round(2, f);
            return "-" + f;
        }

    }

    /**
     * Strength last sent to the location callback: 1–100 from getValue, then lowered in steps by
     * CLEAN.
     */
    private int lastValue;
    /**
     * Message codes for LocationHandler; CLEAN is defined as MSG_LOCATION + 1 so the two stay
     * distinct.
     */
    private final int MSG_LOCATION = 0;
    private final int CLEAN = MSG_LOCATION + 1;
    /**
     * Created by startLocation with the context it is given, then reused by later location runs.
     */
    private LocationHandler handler;

    /**
     * Maps RSSI to a 1–100 scale as (rssi + 80) * 2, clamped at both ends: -45.5 gives 69, -20
     * gives 120 and is cut to 100, and -90 gives -20 and is raised to 1.
     */
    private int getValue(float rssi) {
        float v = NumberUtility.round(2, (rssi + 100 - 20) * 2);
        if (v > 100) {
            v = 100;
        } else if (v < 1) {
            v = 1;
        }
        return (int) v;
    }

    /**
     * Set by startLocation; when null, handler still tracks lastValue but reports nothing.
     */
    private IUHFLocationCallback locationCallback = null;
    /**
     * Switches InventoryThread between RSSI reading and tag reading; set by startLocation, cleared
     * by stopLocation, free, or a failed start.
     */
    private boolean isLocation = false;

    /**
     * Last locator made by startRadarLocation, kept so stopRadarLocation can stop it.
     */
    private UhfRadarLocator uhfRadarLocation_qcom = null;

    /**
     * Asks the thread to stop and drops the reference, so the next startInventory with a consumer
     * creates a new thread.
     */
    private void stopInventoryThread() {

        if (inventoryThread != null) {
            inventoryThread.requestStop();
            inventoryThread = null;
        }
    }

    private void setWorking(boolean isWorking) {
        this.isWorking = isWorking;
    }



    /**
     * Most native calls go through here; a subclass can override it to change which DeviceAPI they
     * use, though a few methods call DeviceAPI.getInstance directly.
     */
    protected DeviceAPI getDeviceAPI() {
        return DeviceAPI.getInstance();
    }


    /**
     * Returns null before init. The reply holds a status at [0] (0 is success), a text length at
     * [1] and the text from [2]. If the last text char is above '9', it is dropped and its value
     * minus 0x30 is appended as a decimal number; for example, text "V1.2:" ends in ':' (0x3A),
     * which gives "V1.2" + 10 = "V1.210".
     */
    @Override
    public String getHardwareVersion() {
        if (!isPowerOn()) {
            return null;
        }
        char[] arrs = getDeviceAPI().UHFGetHardwareVersionType();
        if (arrs != null && arrs[0] == 0) {
            String v = "";
            int verMinNumindx = arrs[1] + 1;
            int verMin = arrs[verMinNumindx] - 0x30;
            if (arrs[verMinNumindx] > 0x39) {
                // 末位不是数字字符时，转为数值后追加
                arrs = Arrays.copyOfRange(arrs, 2, verMinNumindx);
                v = new String(arrs) + verMin;
            } else {
                arrs = Arrays.copyOfRange(arrs, 2, 2 + arrs[1]);
                v = new String(arrs);
            }

            return v;
        }
        Log.e(TAG, "getHardwareType() err:" + (arrs == null ? "null" : String.valueOf(arrs[0])));

        return null;
    }

    /**
     * Stores the serial port for the next init and sets the device name to "unknown", which is
     * then what UHFInit receives and what uhfPowerOn_11 and uhfPowerOff_11 compare.
     */
    @Override
    public synchronized void setUart(String serialName) {
        config.setUart(serialName);
        config.setDeviceName("unknown");
    }


    /**
     * Chooses Module power switching for the next powerOn and stores the context it needs; call
     * before init, since powerOff resets the choice.
     */
    @Override
    public synchronized void setPowerOnBySystem(Context context) {
        isPowerOnBySystem = true;
        this.context = context;
    }
    /**
     * Drives three GPIO lines high and then waits 100 ms, only when the device name is C72_6765;
     * any other name is just logged. Exceptions, including an interrupted sleep, are logged, and
     * the result is always 0.
     */
    public synchronized int uhfPowerOn_11() {
        try
        {
            String type;
            Module module = Module.getInstance();
            type = config.getDeviceName();
            if (type.equals("C72_6765")){
                module.ioctl_gpio(165,true);
                module.ioctl_gpio(158,true);
                module.ioctl_gpio(155,true);
                Thread.sleep(100);
            }else{
                Log.e(TAG, "uhfPowerOn_11: need add gpio init, DeviceName is " + type);
            }
        } catch (Exception e) {
            Log.e(TAG, "uhfPowerOn_11: exception !" + e);
        }
        return 0;
    }
    /**
     * Drives the same three lines low in the reverse order of uhfPowerOn_11 and waits 100 ms. It
     * uses the same device-name check and always returns 0.
     */
    public synchronized int uhfPowerOff_11() {
        try
        {
            String type;
            Module module = Module.getInstance();
            type = config.getDeviceName();
            if (type.equals("C72_6765")){
                module.ioctl_gpio(155,false);
                module.ioctl_gpio(158,false);
                module.ioctl_gpio(165,false);
                Thread.sleep(100);
            }else{
                Log.e(TAG, "uhfPowerOff_11: need add gpio init, DeviceName is " + type);
            }
        } catch (Exception e) {
            Log.e(TAG, "uhfPowerOff_11: exception !" + e);
        }
        return 0;
    }
    /**
     * Returns true at once if already powered. Otherwise it powers on and opens the port with
     * UHFOpenAndConnect_Ex, where any result above -1 counts as connected. On any failure it
     * powers off, so the state ends as DISCONNECTED. Unlike init(Context), it sends no close
     * broadcast and registers no power-off receiver.
     */
    public synchronized boolean init() {
        if (isPowerOn()) {
            Log.i(TAG, "uhf already initialized");
            return true;
        }

        // Still -1 in the failure log when powerOn failed, since no connect was tried.
        int result = -1;
        if (powerOn()) {
            result = getDeviceAPI().UHFOpenAndConnect_Ex(config.getUart());
            Log.i(TAG, "init() Uart = " + config.getUart());
            if (result > -1) {
                setPowerOn(true);
                setConnectStatus(ConnectionStatus.CONNECTED);
                return true;
            } else {
                // The half-opened connection is closed before power is removed.
                getDeviceAPI().UHFCloseAndDisconnect();
                Log.e(TAG, "init() err UHFOpenAndConnect_Ex result:" + result);
            }
        } else {
            Log.e(TAG, "init() err UHFInit result:" + result);
        }
        powerOff();
        return false;
    }

    @Override
    public synchronized boolean init(Context context) {
        this.context = context;
        return init_R2000();
    }

    /**
     * Same sequence as init() except that it connects with UHFOpenAndConnect and first calls
     * UhfBase's sendBroadcastCloseUHF and registerUhfPowerOffReceiver with the stored context.
     */
    protected synchronized boolean init_R2000() {
        if (isPowerOn()) {
            Log.i(TAG, "uhf already initialized");
            return true;
        }
        sendBroadcastCloseUHF(context);
        registerUhfPowerOffReceiver(context);
        int result = -1;
        if (powerOn()) {
            result = getDeviceAPI().UHFOpenAndConnect(config.getUart());
            Log.i(TAG, "init() Uart = " + config.getUart());
            if (result > -1) {
                setPowerOn(true);
                setConnectStatus(ConnectionStatus.CONNECTED);
                return true;
            } else {
                getDeviceAPI().UHFCloseAndDisconnect();
                Log.e(TAG, "init() err UHFOpenAndConnect result:" + result);
            }
        } else {
            Log.e(TAG, "init() err UHFInit result:" + result);
        }
        powerOff();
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
        setWorking(false);
        stopInventoryThread();
        isLocation = false;
        if (handler != null) {
            handler.removeMessages(CLEAN);
        }

        powerOff();


        LowBatteryHelper.getInstance().release();
        return true;
    }

    @Override
    public synchronized String getVersion() {
        if (!isPowerOn()) {
            return null;
        }
        char[] arrs = getDeviceAPI().UHFGetHwType();
        if (arrs != null && arrs[0] == 0) {
            String v;

            arrs = Arrays.copyOfRange(arrs, 2, 2 + arrs[1]);
            Log.e(TAG, "result： " + Arrays.toString(arrs));
            for (int i = 0; i < arrs.length; i++) {
                char c = arrs[i];
                Log.e(TAG, "数组索引第" + i + "位 int值:" + (int) c);
            }
            v = new String(arrs);

            if (arrs[1] <= 0x39 && arrs[3] <= 0x39 && arrs[5] <= 0x39) {
                v = makeVersion(arrs, v);
            } else {
                v = makeVersion1(arrs[1] - 0x30, arrs[3] - 0x30, arrs[5] - 0x30);
            }

            return v;
        }
        Log.e(TAG, "getHardwareType() err:" + (arrs == null ? "null" : String.valueOf(arrs[0])));

        return null;
    }

    @Override
    public synchronized int getPower() {
        char[] arrs = getDeviceAPI().UHFGetPower();
        if (arrs != null && arrs[0] == 0) {
            int power = arrs[1];

            return power;
        }
        Log.e(TAG, "getPower() err :" + (arrs == null ? "null" : String.valueOf((int) arrs[0])));
        return -1;
    }

    @Override
    public synchronized boolean setPower(int power) {
        int result = getDeviceAPI().UHFSetPower((char) power);

        if (result == 0) {
            return true;
        }
        Log.e(TAG, "setPower() err :" + result);
        return false;
    }

    @Override
    public synchronized int getFrequencyMode() {
        char[] arrs = getDeviceAPI().UHFGetFrequency_Ex();
        if (arrs != null && arrs[0] == 0) {
            // 模块的区域编号转换为接口的频段值
            int region = arrs[1];
            switch (region) {
                case 0:
                    region = 2;
                    break;
                case 1:
                    region = 1;
                    break;
                case 2:
                    region = 4;
                    break;
                case 4:
                    region = 8;
                    break;
                case 5:
                    region = 22;
                    break;
                case 6:
                    region = 50;
                    break;
                case 7:
                    region = 128;
                    break;
                case 8:
                    region = 51;
                    break;
                case 9:
                    region = 52;
                    break;
            }
            return region;
        }
        Log.e(TAG, "getFrequencyMode() err :" + (arrs == null ? "null" : String.valueOf((int) arrs[0])));
        return -1;
    }

    @Override
    public synchronized boolean setFrequencyMode(int band) {
        // 接口的频段值转换为模块的区域编号
        switch (band) {
            case 2:
                band = 0;
                break;
            case 1:
                band = 1;
                break;
            case 4:
                band = 2;
                break;
            case 8:
                band = 4;
                break;
            case 22:
                band = 5;
                break;
            case 50:
                band = 6;
                break;
            case 128:
                band = 7;
                break;
            case 51:
                band = 8;
                break;
            case 52:
                band = 9;
                break;

        }
        int result = getDeviceAPI().UHFSetFrequency_EX((char) band);
        if (result == 0) {

            return true;
        }
        Log.e(TAG, "setFrequencyMode() err :" + result);
        return false;
    }


    /**
     * Current background reader, or null; created by startInventory and cleared by
     * stopInventoryThread.
     */
    private InventoryThread inventoryThread = null;
    /**
     * Gets each decoded tag; whether it is set also decides if startInventory starts a thread.
     */
    private IUHFInventoryCallback inventoryCallback = null;
    /**
     * Created on the first getTagLocate call with that call's context and returned on every later
     * call.
     */
    private UhfMultiTagsLocator tagLocate_qcom = null;

    @Override
    public synchronized boolean startInventoryTag() {

        inventoryParameter = null;

        return startInventory(0, 0, 6);
    }

    /**
     * Inventory mode last set through the mode setters or factoryReset. When it equals
     * MODE_EPC_RESERVED, both parsers treat all extra data as reserved data.
     */
    private int inventoryMode = 0;

    /**
     * Picks target and action codes from the result-data flags: 255/254 for frequency point and
     * 255/255 for phase, with phase winning when both are set. The parameter is stored only after
     * inventory starts, so a failed start keeps the previous one.
     */
    public synchronized boolean startInventoryTag(InventoryParameter parameter) {
        if (inventoryMode == InventoryModeEntity.MODE_EPC_RESERVED && parameter != null) {
            parameter.getResultData();
        }

        int target = 0;
        int action = 0;
        int membank = 6;
        if (parameter != null && parameter.getResultData() != null) {
            if (parameter.getResultData().isNeedFrequencyPoint()) {
                target = 255;
                action = 254;
            }
            if (parameter.getResultData().isNeedPhase()) {
                target = 255;
                action = 255;
            }
        }
        if (startInventory((char) target, (char) action, membank)) {
            this.inventoryParameter = parameter;
            return true;
        } else {
            return false;
        }
    }

    @Override
    public synchronized boolean stopInventory() {
        if (!isPowerOn()) {
            Log.e(TAG, "stopInventory() isPowerOn false");
            return false;
        }
        int result = getDeviceAPI().UHFStopGet();
        setWorking(false);
        if (result == 0) {

            return true;
        }

        Log.e(TAG, "stopInventory() err :" + result);
        return false;
    }

    /**
     * inventoryThread内循环调用该方法
     */
    @Override
    public synchronized UHFTAGInfo readTagFromBuffer() {

        // Decodes one frame. [0] holds n, the count of PC and EPC bytes that follow: PC at [1..2]
        // and EPC at [3..n]. A big-endian extra-data length follows at [n+1..n+2], then the extra
        // data (TID, USER, reserved, frequency point or phase), then two RSSI bytes and two
        // antenna bytes. Returns null when nothing was read or decoding throws.
        int offset = 1;

        // Frequency and phase flags come from the parameter stored by
        // startInventoryTag(parameter); they stay false after the no-argument start.
        boolean isNeedFrequencyPoint = false;
        if (inventoryParameter != null && inventoryParameter.getResultData() != null) {
            isNeedFrequencyPoint = inventoryParameter.getResultData().isNeedFrequencyPoint();
        }
        boolean isNeedPhase = false;
        if (inventoryParameter != null && inventoryParameter.getResultData() != null) {
            isNeedPhase = inventoryParameter.getResultData().isNeedPhase();
        }

        for (int i = 0; i < uhfdata.length; i++) {
            uhfdata[i] = 0;
        }
        int result = getDeviceAPI().UHFGetReceived_EX2(uhfdata);

        int len = result;
        if (len <= 0) {
            return null;
        }

        if (LogUtility_mtk.isDebug()) {
            LogUtility_mtk.myLogDebug(TAG, "data=" + StringUtility.chars2HexString(uhfdata, len));
        }

        UHFTAGInfo info = new UHFTAGInfo();
        info.setTimestamp(System.currentTimeMillis());
        // uhfdata[PcLen] 起为EPC之后附加数据(TID/USER等)的长度和内容
        int PcLen = uhfdata[0] + offset;
        // Example: [0] = 14 (2 PC and 12 EPC bytes) gives PcLen 15; [15], [16] = 0x00, 0x0C means
        // 12 extra bytes at 17..28.
        int epcLen = (uhfdata[PcLen] << 8) | (uhfdata[PcLen + 1]);
        int epcStartIndex = PcLen + 2;
        int epcEndIndex = PcLen + 2 + epcLen;

        int rssiStartIndex;
        int rssiEndIndex;
        int antennaIdStartIndex;
        int antennaIdEndIndex;

        if (epcEndIndex - epcStartIndex > 0) {
            // TID size in bytes; the default 6 words give 12.
            int epcDataLen = TidLength * 2;
            char[] temp = Arrays.copyOfRange(uhfdata, epcStartIndex, epcEndIndex);
            int phaseLen = 0;
            // A three-byte frequency point is assumed only when the extra data has an odd length;
            // an even length drops the flag for this tag. For example, 12 TID bytes plus 3 make 15
            // and keep it, while 12 alone clear it.
            if (isNeedFrequencyPoint) {
                phaseLen = 3;
                if (temp.length % 2 == 0) {
                    isNeedFrequencyPoint = false;
                    phaseLen = 0;
                }
            }

            // Reserved mode takes all extra data, less any frequency point, as reserved hex and
            // leaves TID and USER unset.
            if (inventoryMode == InventoryModeEntity.MODE_EPC_RESERVED) {
                int fpLen = 0;
                if (isNeedFrequencyPoint) {
                    fpLen = 3;
                }
                char[] tempByte = Arrays.copyOfRange(uhfdata, epcStartIndex, epcEndIndex);
                int resLen = tempByte.length - fpLen;
                String reserved = StringUtility.chars2HexString(tempByte, resLen);

                info.setReserved(reserved);
            } else {

                // Bytes after the TID, less any frequency point, become USER data: with a
                // frequency point and a 12-byte TID, 15 bytes leave no USER and 19 leave 4.
                if (temp.length > epcDataLen + phaseLen) {
                    char[] tidByte = Arrays.copyOfRange(temp, epcDataLen, temp.length - phaseLen);
                    String user = StringUtility.chars2HexString(tidByte, tidByte.length);
                    info.setUser(user);
                    info.setUserBytes(StringUtility.charsTobytes(tidByte, tidByte.length));
                }
                // The TID is taken only when at least epcDataLen bytes (plus any frequency point)
                // exist, so a shorter block gives no TID.
                if (temp.length >= epcDataLen + phaseLen) {
                    char[] tidByte = Arrays.copyOfRange(temp, 0, epcDataLen);
                    String tid = StringUtility.chars2HexString(tidByte, tidByte.length);
                    info.setTid(tid);
                    info.setTidBytes(StringUtility.charsTobytes(tidByte, tidByte.length));
                    String chipInfo = UhfTagUtils.parseChipInfo(info.getTid());
                    info.setChipInfo(chipInfo);
                }
            }
            if (isNeedFrequencyPoint) {
                // Frequency point is the last three bytes, big-endian, divided by 1000: 0x0DC7A8 =
                // 903080 gives 903.08.
                char[] temByte = Arrays.copyOfRange(temp, temp.length - 3, (temp.length - 3) + phaseLen);
                int cc = temByte[0] & 0xff;
                cc = (cc << 8) | (temByte[1] & 0xff);
                cc = (cc << 8) | (temByte[2] & 0xff);
                float frequency = cc / 1000.0f;
                info.setFrequencyPoint(frequency);
            }

            if (isNeedPhase) {
                // Phase is the last two bytes big-endian, so 0x01, 0x2C gives 300.
                char[] temByte = Arrays.copyOfRange(temp, temp.length - 2, temp.length);
                int phase = temByte[0] & 0xff;
                phase = (phase << 8) | (temByte[1] & 0xff);
                info.setPhase(phase);
            }

            // RSSI follows the extra data, and the antenna follows the RSSI.
            rssiStartIndex = epcEndIndex;
            rssiEndIndex = rssiStartIndex + 2;
            antennaIdStartIndex = rssiEndIndex;
            antennaIdEndIndex = antennaIdStartIndex + 2;
        } else {
            // With no extra data, TID is set to empty and RSSI starts right after the length
            // field.
            info.setTid("");
            rssiStartIndex = epcStartIndex;
            rssiEndIndex = rssiStartIndex + 2;
            antennaIdStartIndex = rssiEndIndex;
            antennaIdEndIndex = antennaIdStartIndex + 2;

        }

        // copyOfRange pads with zeros when the end passes the buffer but throws when the start
        // does; the catch logs the frame and the method returns null.
        try {

            // Antenna
            char[] anntenaByte = Arrays.copyOfRange(uhfdata, antennaIdStartIndex, antennaIdEndIndex);

            // rssi
            char[] rssiByte = Arrays.copyOfRange(uhfdata, rssiStartIndex, rssiEndIndex);

            // PC
            char[] pcByte = Arrays.copyOfRange(uhfdata, 1, 3);

            // epc
            char[] epcByte = Arrays.copyOfRange(uhfdata, 3, PcLen);

            // 天线号低字节在前
            int cc = anntenaByte[1] & 0xff;
            // Example: bytes 0x01, 0x00 give antenna "1".
            cc = (cc << 8) | (anntenaByte[0] & 0xff);
            String d = cc + "";

            String rssi = StringUtility.chars2HexString(rssiByte, rssiByte.length);

            String pc = StringUtility.chars2HexString(pcByte, pcByte.length);

            String epc = StringUtility.chars2HexString(epcByte, epcByte.length);
            // Example: RSSI hex "FE3E" is 65086, which gives (65535 - 65086) / 10 = 44.9 and
            // "-44.90"; values outside the open range 0 to 200 give "N/A".
            int rssiDec = Integer.parseInt(rssi, 16);
            float rssiDbm = (65535 - rssiDec) / 10.0f;

            String rssiStr = "N/A";
            if (rssiDbm < 200 && rssiDbm > 0) {
                DecimalFormat df = new DecimalFormat("##0.00");
                rssiStr = "-" + df.format(rssiDbm);
            }

            info.setAnt(d);
            info.setRssi(rssiStr);
            info.setPc(pc);
            info.setEPC(epc);
            info.setEpcBytes(StringUtility.charsTobytes(epcByte, epcByte.length));

            // With the reserved option from setEPCAndUserReservedModeEx, fields shift: the block
            // parsed as USER becomes reserved, the one parsed as TID becomes USER, and TID is
            // cleared.
            if (isContainReserved) {
                info.setReserved(info.getUser());
                info.setUser(info.getTid());
                info.setTid(null);
            }

            return info;
        } catch (Exception e) {
            Log.e("CW_ERR", "exception=" + e.toString() + "  data=" + StringUtility.chars2HexString(uhfdata, result));
        }

        return null;
    }

    @Override
    public String generateLockCode(ArrayList<Integer> lockObject, int lockAction) {
        if (lockObject == null || lockObject.size() == 0 || lockAction < 0) {
            return null;
        }
        if (lockAction != 16 && lockAction != 32 &&
                lockAction != 48 && lockAction != 64) {
            throw new IllegalArgumentException("lockMode error");

        }
        return UHFProtocolParser.buildFlagsHex(lockObject, lockAction);
    }

    @Override
    public synchronized boolean lockMem(String Password, String LockCode) {
        char[] pwd = StringUtility.hexString2Chars(Password);
        char[] LockCodeChar = StringUtility.hexString2Chars(LockCode);
        boolean result = lockMem(Password, 1, 0, 0, "", LockCode);
        if (result) {

            return true;
        }

        Log.e(TAG, "lockMem() err :" + result);
        return false;
    }

    @Override
    public boolean lockMem(String pwd, int MemoryBank, int start, int len, String filterData, String LockCode) {
        if (StringUtility.isEmpty(pwd)) {
            return false;
        }
        if (StringUtility.isEmpty(LockCode)) {
            return false;
        }
        if (len > 0) {
            if (StringUtility.isEmpty(filterData)) {
                return false;
            }
            // Bits rounded up to whole bytes: 20 bits need 3 bytes, so at least 6 hex digits.
            int flen = len / 8 + (len % 8 == 0 ? 0 : 1);
            String fDataTmp = filterData.replace(" ", "");
            int tmpLen = fDataTmp.length();
            if (tmpLen / 2 < flen) {
                return false;
            }
        } else {
            filterData = "00";
        }

        char[] password = StringUtility.hexString2Chars(pwd);
        char[] pFilterData = StringUtility.hexString2Chars(filterData);
        char[] lockCode = StringUtility.hexString2Chars(LockCode);

        int result = DeviceAPI.getInstance().UHFLockMemEx(password, (char) MemoryBank, start, len, pFilterData, lockCode);
        if (result == 0) {
            return true;
        }
        return false;
    }

    @Override
    public synchronized UHFTAGInfo inventorySingleTag() {
        return inventorySingleTag(null);
    }

    /**
     * Runs one native inventory round and decodes the reply: status [0], a two-byte big-endian
     * length at [1..2], then from [3] the same tag block as a streamed frame (n at [3], PC at
     * [4..5], EPC from [6], extra-data length and data, two RSSI bytes and one antenna byte).
     * Returns null for a null reply or nonzero status.
     */
    public synchronized UHFTAGInfo inventorySingleTag(InventoryParameter parameter) {
        int target = 0;
        int action = 0;
        if (parameter != null && parameter.getResultData() != null) {
            if (parameter.getResultData().isNeedFrequencyPoint()) {
                target = 255;
                action = 254;
            }
            if (parameter.getResultData().isNeedPhase()) {
                target = 255;
                action = 255;
                // The reset outlasts this call, so later readTagFromBuffer calls also skip
                // reserved parsing.
                inventoryMode = 0;//相位优先
            }
        }

        char[] arrs = getDeviceAPI().UHFInventorySingleEPCTIDUSER(target, action);
        if (arrs == null || arrs[0] != 0) {
            return null;
        }

        boolean isNeedFrequencyPoint = false;
        if (parameter != null && parameter.getResultData() != null) {
            isNeedFrequencyPoint = parameter.getResultData().isNeedFrequencyPoint();
        }
        boolean isNeedPhase = false;
        if (parameter != null && parameter.getResultData() != null) {
            isNeedPhase = parameter.getResultData().isNeedPhase();
        }

        char[] epc;
        int lenFirst = arrs[1];
        int lenSec = arrs[2];
        int len = lenFirst << 8;
        // End index of the valid data: the reply length plus 3 for the status and length chars, so
        // a length of 0x0020 gives 35.
        len = (len | lenSec) + 3;
        int startDataIndex = 3 + 1;
        // Equals n + 4; with n = 14, EPC ends before index 18 and the extra-data length sits at
        // 18..19.
        int ePCEndIndex = arrs[3] + startDataIndex;

        // EPC之后为附加数据(TID/USER等)的长度和内容
        int temStartIndex = ePCEndIndex + 2;
        int temEndIndex = temStartIndex + ((arrs[ePCEndIndex] << 8) | arrs[ePCEndIndex + 1]);

        UHFTAGInfo info = new UHFTAGInfo();
        String temStrData = "";
        int rssiStartIndex = 0;
        int rssiEndIndex = 0;
        int startIndex = 0;
        int endIndex = 0;
        // Extra data is split exactly as in readTagFromBuffer.
        if (temEndIndex - temStartIndex > 0) {
            char[] temp = Arrays.copyOfRange(arrs, temStartIndex, temEndIndex);

            int phaseLen = 0;
            if (isNeedFrequencyPoint) {
                phaseLen = 3;
                if (temp.length % 2 == 0) {
                    isNeedFrequencyPoint = false;
                    phaseLen = 0;
                }
            }

            if (inventoryMode == InventoryModeEntity.MODE_EPC_RESERVED) {
                int fpLen = 0;
                if (isNeedFrequencyPoint) {
                    fpLen = 3;
                }
                char[] tempByte = Arrays.copyOfRange(arrs, temStartIndex, temEndIndex);
                int resLen = tempByte.length - fpLen;
                String reserved = StringUtility.chars2HexString(tempByte, resLen);

                info.setReserved(reserved);
            } else {
                int epcDataLen = TidLength * 2;
                if (temp.length > epcDataLen + phaseLen) {
                    char[] tidByte = Arrays.copyOfRange(temp, epcDataLen, temp.length - phaseLen);
                    String user = StringUtility.chars2HexString(tidByte, tidByte.length);
                    info.setUser(user);
                    info.setUserBytes(StringUtility.charsTobytes(tidByte, tidByte.length));
                }

                if (temp.length >= epcDataLen + phaseLen) {
                    char[] tidByte = Arrays.copyOfRange(temp, 0, epcDataLen);
                    String tid = StringUtility.chars2HexString(tidByte, tidByte.length);
                    info.setTid(tid);
                    String chipInfo = UhfTagUtils.parseChipInfo(info.getTid());
                    info.setChipInfo(chipInfo);
                    info.setTidBytes(StringUtility.charsTobytes(tidByte, tidByte.length));
                }

            }
            if (isNeedFrequencyPoint) {
                char[] temByte = Arrays.copyOfRange(temp, temp.length - 3, (temp.length - 3) + phaseLen);
                int cc = temByte[0] & 0xff;
                cc = (cc << 8) | (temByte[1] & 0xff);
                cc = (cc << 8) | (temByte[2] & 0xff);
                float frequency = cc / 1000.0f;
                info.setFrequencyPoint(frequency);
            }

            if (isNeedPhase) {
                char[] temByte = Arrays.copyOfRange(temp, temp.length - 2, temp.length);
                int phase = temByte[0] & 0xff;
                phase = (phase << 8) | (temByte[1] & 0xff);
                info.setPhase(phase);
            }

            // RSSI and antenna are read only when len shows they exist: two RSSI bytes need len >=
            // temEndIndex + 2, and the antenna byte needs one more; otherwise RSSI stays "N/A" and
            // the antenna unset.
            if (len >= temEndIndex + 2) {
                rssiStartIndex = temEndIndex;
                rssiEndIndex = temEndIndex + 2;
                if (len >= temEndIndex + 3) {
                    startIndex = temEndIndex + 2;
                    endIndex = temEndIndex + 3;
                }
            }
            info.setChipInfo(UhfTagUtils.parseChipInfo(info.getTid()));
        } else {
            info.setTid("");
            if (len >= temStartIndex + 2) {
                rssiStartIndex = temStartIndex;
                rssiEndIndex = temStartIndex + 2;
                if (len >= temStartIndex + 3) {
                    startIndex = temStartIndex + 2;
                    endIndex = temStartIndex + 3;
                }
            }
        }
        char[] antennaByte = Arrays.copyOfRange(arrs, startIndex, endIndex);

        if (rssiEndIndex > 0) {
            char[] rssiByte = Arrays.copyOfRange(arrs, rssiStartIndex, rssiEndIndex);
            temStrData = StringUtility.chars2HexString(rssiByte, rssiByte.length);
        }

        char[] pc = Arrays.copyOfRange(arrs, startDataIndex, 6);
        epc = Arrays.copyOfRange(arrs, 6, ePCEndIndex);

        if (endIndex > 0) {
            String ant = (int) antennaByte[0] + "";
            info.setAnt(ant);
        }

        String strPC = StringUtility.chars2HexString(pc, pc.length);
        String strEPC = StringUtility.chars2HexString(epc, epc.length);
        String strRSSI = "N/A";
        if (temStrData != null && temStrData.length() > 0) {
            int rssiDec = Integer.parseInt(temStrData, 16);
            float rssiDbm = (65535 - rssiDec) / 10.0f;
            if (rssiDbm < 200 && rssiDbm > 0) {
                DecimalFormat df = new DecimalFormat("##0.00");
                strRSSI = "-" + df.format(rssiDbm);
            }
        }

        info.setEpcBytes(StringUtility.charsTobytes(epc, epc.length));
        info.setRssi(strRSSI);
        info.setPc(strPC);
        info.setEPC(strEPC);

        // Same field shift as in readTagFromBuffer when the reserved option is on.
        if (isContainReserved) {
            info.setReserved(info.getUser());
            info.setUser(info.getTid());
            info.setTid(null);
        }

        return info;
    }

    @Override
    public String readData(String accessPwd, int bank, int ptr, int cnt) {
        if (StringUtility.isEmpty(accessPwd) || !StringUtility.isHexNumberRex(accessPwd)) {
            return null;
        }
        return readData(accessPwd, 1, 0, 0, "00", bank, ptr, cnt);
    }

    @Override
    public String readData(String accessPwd, int enum_bank, int ptr, int cnt, String startAddr, int bank, int nStartAddr, int nDataCount) {

        if (StringUtility.isEmpty(accessPwd) || !StringUtility.isHexNumberRex(accessPwd)) {
            return null;
        }

        if (StringUtility.isEmpty(startAddr) || !StringUtility.isHexNumberRex(startAddr)) {
            return null;
        }
        if (cnt > 0) {
            if (StringUtility.isEmpty(startAddr)) {
                return null;
            }
            // Same bit-to-byte rule as lockMem: cnt 20 needs 3 bytes of filter hex.
            int flen = cnt / 8 + (cnt % 8 == 0 ? 0 : 1);
            String fDataTmp = startAddr.replace(" ", "");
            int tmpLen = fDataTmp.length();
            if (tmpLen / 2 < flen) {
                return null;
            }
        } else {
            startAddr = "00";
            cnt = 0;
        }

        char[] password = StringUtility.hexString2Chars(accessPwd);
        char enumBank = (char) enum_bank;
        char[] pFilterData = StringUtility.hexString2Chars(startAddr);

        char[] arrs = getDeviceAPI().UHFReadData_Ex2(password, enumBank, ptr, cnt, pFilterData, (char) bank, nStartAddr, nDataCount);
        if (arrs[0] == 0) {
            arrs = Arrays.copyOfRange(arrs, 2, 2 + arrs[1]);
            String data = StringUtility.chars2HexString(arrs, arrs.length);
            return data;
        }
        Log.e(TAG, "readData() err :" + (int) arrs[0]);
        return null;
    }

    @Override
    public boolean writeData(String oldAccessPwd, int MemBank, int StartByteAddr, int DataLenMax, String newWord) {
        if (StringUtility.isEmpty(oldAccessPwd) || StringUtility.isEmpty(newWord)) {
            return false;
        }
        return writeData(oldAccessPwd, 1, 32, 0, "00", MemBank, StartByteAddr, DataLenMax, newWord);
    }

    @Override
    public boolean writeData(String oldAccessPwd, int bank, int startcnnt, int filterlen, String startAddr, int MemBank, int StartByteAddr, int DataLenMax, String newWord) {

        if (StringUtility.isEmpty(oldAccessPwd) || !StringUtility.isHexNumberRex(oldAccessPwd)) {
            return false;
        }
        if (StringUtility.isEmpty(newWord) || !StringUtility.isHexNumberRex(newWord)) {
            return false;
        }
        if (filterlen > 0) {
            if (StringUtility.isEmpty(startAddr)) {
                return false;
            }
            // Filter bits rounded up to bytes, as in lockMem.
            int flen = filterlen / 8 + (filterlen % 8 == 0 ? 0 : 1);
            String fDataTmp = startAddr.replace(" ", "");
            int tmpLen = fDataTmp.length();
            if (tmpLen / 2 < flen) {
                return false;
            }
        } else {
            startAddr = "00";
            filterlen = 0;
        }

        char[] password = StringUtility.hexString2Chars(oldAccessPwd);
        char enumBank = (char) bank;
        char[] pFilterData = StringUtility.hexString2Chars(startAddr);
        char enumMemBank = (char) MemBank;
        char nDataCount = (char) DataLenMax;
        char[] wBuff = StringUtility.hexString2Chars(newWord);

        int result = getDeviceAPI().UHFWriteData_Ex2(password, enumBank, startcnnt, filterlen, pFilterData, enumMemBank, StartByteAddr, nDataCount, wBuff);
        if (result == 0) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean blockWriteData(String accessPwd, int bank, int ptr, int cnt,
                                  String data, int MemBank, int StartByteAddr, int DataLenMax, String newWord) {
        if (StringUtility.isEmpty(accessPwd) || !StringUtility.isHexNumberRex(accessPwd)) {
            return false;
        }
        if (StringUtility.isEmpty(newWord) || !StringUtility.isHexNumberRex(newWord)) {
            return false;
        }
        if (cnt > 0) {
            if (StringUtility.isEmpty(data)) {
                return false;
            }
            // Filter bits rounded up to bytes, as in lockMem.
            int flen = cnt / 8 + (cnt % 8 == 0 ? 0 : 1);
            String fDataTmp = data.replace(" ", "");
            int tmpLen = fDataTmp.length();
            if (tmpLen / 2 < flen) {
                return false;
            }
        } else {
            data = "00";
            cnt = 0;
        }

        char[] password = StringUtility.hexString2Chars(accessPwd);
        char filterBank = (char) bank;
        char[] pfilterData = StringUtility.hexString2Chars(data);
        char mBank = (char) MemBank;
        char[] wordBuff = StringUtility.hexString2Chars(newWord);

        int result = getDeviceAPI().UHFBlockWriteData(password, filterBank, ptr, cnt, pfilterData, mBank, StartByteAddr, DataLenMax, wordBuff);
        if (result == 0) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean eraseData(String oldAccessPwd, int MemBank, int StartByteAddr, int DataLenMax) {

        return eraseData(oldAccessPwd, 1, 0, 0, "00", MemBank, StartByteAddr, DataLenMax);
    }

    @Override
    public boolean eraseData(String oldAccessPwd, int bank, int ptr,
                             int cnt, String data, int MemBank, int StartByteAddr, int DataLenMax) {


        if (StringUtility.isEmpty(oldAccessPwd) || !StringUtility.isHexNumberRex(oldAccessPwd)) {
            return false;
        }
        if (StringUtility.isEmpty(data) || !StringUtility.isHexNumberRex(data)) {
            return false;
        }
        if (cnt > 0) {
            if (StringUtility.isEmpty(data)) {
                return false;
            }
            int flen = cnt / 8 + (cnt % 8 == 0 ? 0 : 1);
            String fDataTmp = data.replace(" ", "");
            int tmpLen = fDataTmp.length();
            if (tmpLen / 2 < flen) {
                return false;
            }
        } else {
            data = "00";
            cnt = 0;
        }

        char[] password = StringUtility.hexString2Chars(oldAccessPwd);
        char filterBank = (char) bank;
        char filterLen = (char) cnt;
        char[] fildata = StringUtility.hexString2Chars(data);

        int result = getDeviceAPI().UHFEraseDataEx(password, filterBank, ptr, filterLen, fildata, (char) MemBank, StartByteAddr, DataLenMax);
        if (result == 0) {
            return true;
        } else {
            Log.e(TAG, "eraseData() err :" + result);
            return false;
        }
    }

    @Override
    public boolean setFilter(int enumBank, int nStartAddr, int bitValue, String bitData) {

        if (bitValue < 0 || nStartAddr < 0) {
            return false;
        }
        if (bitValue > 0) {
            if (StringUtility.isEmpty(bitData)) {
                return false;
            }
            int flen = bitValue / 8 + (bitValue % 8 == 0 ? 0 : 1);
            String fDataTmp = bitData.replace(" ", "");
            int tmpLen = fDataTmp.length();
            if (tmpLen / 2 < flen) {
                return false;
            }
        } else {
            bitData = "00";
        }


        char[] pBuff = StringUtility.hexString2Chars(bitData);

        int result = getDeviceAPI().UHFSetFilter_Ex((char) 0, (char) enumBank, nStartAddr, bitValue, pBuff);
        if (result == 0) {

            return true;
        }

        Log.e(TAG, "setFilter() err :" + result);
        return false;
    }

    @Override
    public synchronized boolean killTag(String pwd) {
        if (StringUtility.isEmpty(pwd)) {
            return false;
        }
        return killTag(pwd, 1, 0, 0, "00");
    }

    @Override
    public boolean killTag(String pwd, int target, int ptr, int cnt, String data) {
        if (StringUtility.isEmpty(pwd)) {
            return false;
        }
        if (cnt > 0) {
            if (StringUtility.isEmpty(data)) {
                return false;
            }
            int flen = cnt / 8 + (cnt % 8 == 0 ? 0 : 1);
            String fDataTmp = data.replace(" ", "");
            int tmpLen = fDataTmp.length();
            if (tmpLen / 2 < flen) {
                return false;
            }
        } else {
            data = "00";
        }


        char[] password = StringUtility.hexString2Chars(pwd);
        char[] pdata = StringUtility.hexString2Chars(data);

        int result = DeviceAPI.getInstance().UHFKillTagEx(password, (char) target, ptr, cnt, pdata);
        if (result == 0) {

            return true;
        }

        return false;
    }

    @Override
    public synchronized boolean setProtocol(int protocol) {

        int result = getDeviceAPI().UHFSetProtocolType(protocol);

        if (result == 0) {

            return true;
        }

        Log.e(TAG, "setProtocol() err :" + result);
        return false;
    }

    @Override
    public synchronized int getProtocol() {
        char[] arrs = getDeviceAPI().UHFGetProtocolType();
        if (arrs[0] == 0) {
            int protocol = arrs[2];
            return protocol;
        }

        return -1;
    }

    @Override
    public synchronized boolean setFreHop(float freq) {

        int result = getDeviceAPI().R2000_FreHopSet((int) (freq * 1000));

        if (result == 0) {
            return true;
        }

        Log.e(TAG, "setFreHop() err :" + result);
        return false;
    }

    @Override
    public synchronized boolean setRFLink(int rfLink) {

        int result = getDeviceAPI().UHFSetRFLink((char) rfLink);

        if (result == 0) {

            return true;
        }

        Log.e(TAG, "setRFLink() err :" + result);
        return false;
    }

    @Override
    public synchronized int getRFLink() {
        byte[] arrs = getDeviceAPI().UHFGetRFLink();

        if (arrs != null && arrs[0] == 0) {
            int rflink = -1;
            if (arrs.length > 1) {
                rflink = (int) arrs[1];
            }
            return rflink;
        }

        Log.e(TAG, "getRFLink() err :" + (arrs == null ? "null" : String.valueOf(arrs[0])));
        return -1;
    }

    @Override
    public synchronized boolean setFastID(boolean enable) {

        int result = getDeviceAPI().UHFSetFastID((char) (enable ? 1 : 0));

        if (result == 0) {

            return true;
        }

        Log.e(TAG, "setFastID() err :" + result);
        return false;
    }

    @Override
    public synchronized boolean setTagFocus(boolean isTagFocus) {

        int result = getDeviceAPI().UHFSetTagFocus((char) (isTagFocus ? 1 : 0));

        if (result == 0) {

            return true;
        }

        Log.e(TAG, "setTagFocus() err :" + result);
        return false;
    }

    /*
     *  设置为EPC模式
     */
    @Override
    public synchronized boolean setEPCMode() {
        // inventoryMode is set before the result is checked, so it changes to 0 even when the call
        // fails.
        int result = getDeviceAPI().UHFSetEPCUserMode((char) 0, 0, 0, 0);
        inventoryMode = 0;
        if (result == 0) {

            return true;
        }

        Log.e(TAG, "setEPCUSERMode() err :" + result);
        return false;
    }

    /*
     * 设置为EPC+TID模式
     */
    @Override
    public boolean setEPCAndTIDMode() {
        // Mode 1 with TID length reset to 6 words; both are set whether or not the native call
        // succeeds.
        int result = getDeviceAPI().UHFSetEPCUserMode((char) 1, 0, 0, 0);
        inventoryMode = 1;
        TidLength = 6;
        if (result == 0) {

            return true;
        }

        Log.e(TAG, "setEPCAndTIDMode() err :" + result);
        return false;
    }

    /*
     * 设置为EPC+TID+USER模式
     * @param start
     *            USER模式，开始地址
     * @param len
     *            USER模式, 长度
     */
    @Override
    public synchronized boolean setEPCAndTIDUserMode(int start, int len) {

        // Mode 2 with the USER start and length; inventoryMode and TidLength change even if the
        // call fails.
        int result = getDeviceAPI().UHFSetEPCUserMode((char) 2, start, len, 0);
        inventoryMode = 2;
        TidLength = 6;
        if (result == 0) {

            return true;
        }

        Log.e(TAG, "setEPCAndTIDUserMode() err :" + result);
        return false;
    }

    @Override
    public boolean setEPCAndTIDUserMode(InventoryModeEntity mode) {
        int start = 0;
        int len = 0;

        if (mode.getMode() == 2) {
            start = mode.getUserOffset();
            len = mode.getUserLength();
        } else if (mode.getMode() == 10) {
            start = mode.getReservedOffset();
            len = mode.getReservedLength();
        }
        inventoryMode = mode.getMode();
        if (inventoryMode == InventoryModeEntity.MODE_TEMPERATURE_TAG) {
            TidLength = 5;
        } else {
            TidLength = 6;
        }

        int result = getDeviceAPI().UHFSetEPCUserMode((char) mode.getMode(), start, len, 0);

        if (result == 0) {

            return true;
        }

        Log.e(TAG, "setEPCAndTIDUserMode() err :" + result);
        return false;
    }

    public boolean setEPCAndUserReservedModeEx(int UTR, int userOffset, int uerLen, int userReservedOffset, int userReservedLen) {

        // Native order is UTR, reserved offset, reserved length, user offset, user length, each
        // narrowed to a char. Only on success does UTR 3 set TidLength to userReservedLen and turn
        // on the reserved field shift in both parsers; any other UTR restores 6 and turns it off.
        int result = getDeviceAPI().UHFSetEPCTIDUSERAddrLength((char) UTR, (char) userReservedOffset, (char) userReservedLen, (char) userOffset, (char) uerLen);
        if (result == 0) {
            //设置支持保留区模式
            if (UTR == 3) {
                this.TidLength = userReservedLen;
                isContainReserved = true;
            } else {
                this.TidLength = 6;
                isContainReserved = false;
            }


            return true;
        }
        Log.e(TAG, "setEPCAndUserReservedModeEx() err :" + result);
        return false;
    }

    @Override
    public synchronized int getTemperature() {
        char[] arrs = getDeviceAPI().GetTemperature();

        if (arrs == null || arrs[0] != 0) {
            return -1;
        }
        int temper;

        if (arrs[1] >= 0xF0) {
            String v = StringUtility.chars2HexString(new char[]{arrs[1], arrs[2]}, 2);
            temper = -((65535 - Integer.valueOf(v, 16)) / 100);
        } else {
            String v = StringUtility.chars2HexString(new char[]{arrs[1], arrs[2]}, 2);
            temper = Integer.valueOf(v, 16) / 100;
        }

        return temper;
    }

    @Override
    public boolean uhfBlockPermalock(String Password, int FilterParameters, int FilterAddress, int FilterDataLength, String FilterContents, int startBlock, int BlockRange, int BlockSize,
                                     int BlockSet, byte[] ProtectedStage) {
        // Arguments go to UHFBlockPermalock_Ex in order, narrowed to chars where cast. When
        // startBlock is 0 and the status is 0, the first two reply data bytes ([2] and [3]) are
        // copied into ProtectedStage, which must hold at least two bytes.
        char[] pwd = StringUtility.hexString2Chars(Password);
        char[] pData = StringUtility.hexString2Chars(FilterContents);

        if (DEBUG) {
            Log.i(TAG, "FilterBank=" + FilterParameters + " FilterStartaddr=" + FilterAddress + " FilterLen=" + FilterDataLength + " FilterData=" + FilterContents + " ReadLock=" + startBlock
                    + " uBank=" + BlockRange + " uPtr=" + BlockSize + " uMaskbuf=" + StringUtility.bytes2HexString(ProtectedStage));
        }
        char[] result = getDeviceAPI()
                .UHFBlockPermalock_Ex(pwd, (char) FilterParameters, FilterAddress, FilterDataLength, pData, (char) startBlock, (char) BlockRange, BlockSize, (char) BlockSet, ProtectedStage);

        if (result[0] == 0) {
            if (startBlock == 0) {
                char[] arrs = Arrays.copyOfRange(result, 2, 2 + (result[1]));
                ProtectedStage[0] = (byte) arrs[0];
                ProtectedStage[1] = (byte) arrs[1];
            }

            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean setGen2(Gen2Entity gen2) {
        // The entity's fourteen fields are narrowed to chars and passed to SetGen2 in the order
        // getGen2 reads them back.
        int target = gen2.getSelectTarget();
        int action = gen2.getSelectAction();
        int t = gen2.getSelectTruncate();
        int q = gen2.getQ();
        int startQ = gen2.getStartQ();
        int minQ = gen2.getMinQ();
        int maxQ = gen2.getMaxQ();
        int dr = gen2.getQueryDR();
        int coding = gen2.getQueryM();
        int trext = gen2.getQueryTRext();
        int Sel = gen2.getQuerySel();
        int Session = gen2.getQuerySession();
        int g = gen2.getQueryTarget();
        int linkFrequency = gen2.getLinkFrequency();

        if (DEBUG) {
            StringBuilder sb = new StringBuilder();
            sb.append("target=");
            sb.append(String.valueOf(target));
            sb.append(",action=");
            sb.append(String.valueOf(action));
            sb.append(",t=");
            sb.append(String.valueOf(t));
            sb.append(",q=");
            sb.append(String.valueOf(q));
            sb.append(",startQ=");
            sb.append(String.valueOf(startQ));
            sb.append(",minQ=");
            sb.append(String.valueOf(minQ));
            sb.append(",maxQ=");
            sb.append(String.valueOf(maxQ));
            sb.append(",dr=");
            sb.append(String.valueOf(dr));
            sb.append(",coding=");
            sb.append(String.valueOf(coding));
            sb.append(", p=");
            sb.append(String.valueOf(trext));
            sb.append(",Sel=");
            sb.append(String.valueOf(Sel));
            sb.append(",Session=");
            sb.append(String.valueOf(Session));
            sb.append(",g=");
            sb.append(String.valueOf(g));
            sb.append(",linkFrequency=");
            sb.append(String.valueOf(linkFrequency));
            Log.i(TAG, sb.toString());
        }

        int success = getDeviceAPI().SetGen2((char) target, (char) action, (char) t, (char) q, (char) startQ, (char) minQ, (char) maxQ, (char) dr, (char) coding, (char) trext, (char) Sel,
                (char) Session, (char) g, (char) linkFrequency);

        if (success == 0) {
            return true;
        }

        return false;
    }

    @Override
    public Gen2Entity getGen2() {
        if (DEBUG) {
            Log.i(TAG, "GetGen2()=========");
        }
        char[] arrs = getDeviceAPI().GetGen2();

        if (arrs[0] == 0) {
            if (DEBUG) {
                StringBuilder sb = new StringBuilder();
                sb.append("result data[0]=");
                sb.append(String.valueOf((int) arrs[0]));
                sb.append("leng data[1]=");
                sb.append(String.valueOf((int) arrs[1]));
                sb.append("target data[2]=");
                sb.append(String.valueOf((int) arrs[2]));
                sb.append(",action data[3]=");
                sb.append(String.valueOf((int) arrs[3]));
                sb.append(",t data[4]=");
                sb.append(String.valueOf((int) arrs[4]));
                sb.append(",q data[5]=");
                sb.append(String.valueOf((int) arrs[5]));
                sb.append(",startQ data[6]=");
                sb.append(String.valueOf((int) arrs[6]));
                sb.append(",minQ data[7]=");
                sb.append(String.valueOf((int) arrs[7]));
                sb.append(",maxQ data[8]=");
                sb.append(String.valueOf((int) arrs[8]));
                sb.append(",dr data[9]=");
                sb.append(String.valueOf((int) arrs[9]));
                sb.append(",coding data[10]=");
                sb.append(String.valueOf((int) arrs[10]));
                sb.append(", p data[11]=");
                sb.append(String.valueOf((int) arrs[11]));
                sb.append(",Sel data[12]=");
                sb.append(String.valueOf((int) arrs[12]));
                sb.append(",Session data[13]=");
                sb.append(String.valueOf((int) arrs[13]));
                sb.append(",g data[14]=");
                sb.append(String.valueOf((int) arrs[14]));
                sb.append(",linkFrequency data[15]=");
                sb.append(String.valueOf((int) arrs[15]));
                Log.i(TAG, sb.toString());
            }

            arrs = Arrays.copyOfRange(arrs, 2, 2 + arrs[1]);

            Gen2Entity gen2Entity = new Gen2Entity();
            gen2Entity.setSelectTarget(arrs[0]);
            gen2Entity.setSelectAction(arrs[1]);
            gen2Entity.setSelectTruncate(arrs[2]);
            gen2Entity.setQ(arrs[3]);
            gen2Entity.setStartQ(arrs[4]);
            gen2Entity.setMinQ(arrs[5]);
            gen2Entity.setMaxQ(arrs[6]);
            gen2Entity.setQueryDR(arrs[7]);
            gen2Entity.setQueryM(arrs[8]);
            gen2Entity.setQueryTRext(arrs[9]);
            gen2Entity.setQuerySel(arrs[10]);
            gen2Entity.setQuerySession(arrs[11]);
            gen2Entity.setQueryTarget(arrs[12]);
            gen2Entity.setLinkFrequency(arrs[13]);

            return gen2Entity;
        } else if (DEBUG) {
            Log.i(TAG, "error=" + arrs[0]);
        }

        return null;
    }

    /**
     * Boot mode from the last uhfJump2Boot call; 3 makes uhfUpdating send data as it is instead of
     * in 64-byte blocks.
     */
    int type = 1;

    @Override
    public synchronized boolean uhfJump2Boot() {
        // Resets the mode to 1, so uhfUpdating goes back to 64-byte blocks.
        type = 1;
        int result = DeviceAPI.getInstance().UHFJump2Boot();
        if (result == 0) {
            return true;
        }
        return false;
    }

    @Override
    public boolean uhfJump2Boot(int paramType) {
        // Stored before the native call, so it changes even when the call fails.
        type = paramType;
        int result = DeviceAPI.getInstance().UHFToBoot(paramType);
        if (result == 0) {
            return true;
        }
        return false;
    }

    @Override
    public synchronized boolean uhfStartUpdate() {
        int result = DeviceAPI.getInstance().UHFStartUpdate();
        if (result == 0) {
            return true;
        }
        return false;
    }

    @Override
    public synchronized boolean uhfUpdating(byte[] data) {
        byte[] temp = new byte[64];
        if (type == 3) {
            temp = data;
        } else if (data.length < 64) {
            for (int i = 0; i < data.length; i++) {
                temp[i] = data[i];
            }
        } else {
            for (int i = 0; i < 64; i++) {
                temp[i] = data[i];
            }
        }

        int result = DeviceAPI.getInstance().UHFUpdating(temp, temp.length);
        if (result == 0) {
            return true;
        }
        return false;
    }

    @Override
    public synchronized boolean uhfStopUpdate() {
        int result = DeviceAPI.getInstance().UHFStopUpdate();
        if (result == 0) {
            return true;
        }
        return false;
    }

    @Override
    public synchronized int getCW() {
        // Value at [1]; -1 on a nonzero status.
        char[] arrs = getDeviceAPI().UHFGetCW();

        if (arrs[0] == 0) {
            int cw = arrs[1];
            return cw;
        }

        return -1;
    }

    @Override
    public boolean setCW(int isOn) {
        // Narrowed to a char; true only on native result 0.
        int result = getDeviceAPI().UHFSetCW((char) isOn);
        if (result == 0) {
            return true;
        }
        return false;
    }

    @Override
    public InventoryModeEntity getEPCAndTIDUserMode() {
        InventoryModeEntity.Builder builder = null;
        // Mode at [2]; the values at [3] and [4] are the USER offset and length for mode 2, the
        // reserved ones for mode 10, and are ignored for other modes. inventoryMode is not updated
        // here.
        char[] rs = getDeviceAPI().UHFGetEPCTIDUSERMode();
        if (rs != null && rs[0] == 0) {
            builder = new InventoryModeEntity.Builder();
            builder.setMode((int) rs[2]);
            if (rs[2] == (char) 2) {
                builder.setUserOffset((int) rs[3]);
                builder.setUserLength((int) rs[4]);
            } else if (rs[2] == (char) 10) {
                builder.setReservedOffset((int) rs[3]);
                builder.setReservedLength((int) rs[4]);
            }

            return builder.build();
        }
        return null;
    }

    @Override
    public void setConnectionStatusCallback(ConnectionStatusCallback<Object> callback) {
        // The callback gets every later status change, labelled "UHF UART".
        this.btStatusCallback = callback;
    }

    @Override
    public ConnectionStatus getConnectStatus() {
        return connectionStatus;
    }

    @Override
    public boolean isInventorying() {
        // Reflects isWorking only, not whether InventoryThread is alive.
        return isWorking;
    }

    public byte[] getInputStatus() {
        // Returns the two bytes after the status byte, or null on a nonzero status.
        byte[] arrs = getDeviceAPI().UHFGetIoControl();
        if (arrs[0] == 0) {
            arrs = Arrays.copyOfRange(arrs, 1, 3);
            return arrs;
        }
        return null;
    }

    /*
     * 获取错误代码
     */
    @Override
    public int getErrCode() {

        return getDeviceAPI().GetLastError();
    }

    @Override
    public synchronized boolean startLocation(Context context, String strEPC,
                                              int memBank, int offset, IUHFLocationCallback callback) {
        // Refuses while inventory runs or power is off, and throws for a null context or empty
        // EPC. The EPC becomes a select filter of its hex length * 4 bits on memBank at offset, so
        // 24 digits give 96 bits. Location mode then starts normal inventory, whose thread posts
        // RSSI instead of tags.
        if (isInventorying()) {
            Log.e(TAG, "inventoryTag() already start!");
            return false;
        }

        if (!isPowerOn()) {
            return false;
        }

        if (context == null) {
            throw new IllegalArgumentException("context is null!");
        }
        if (TextUtils.isEmpty(strEPC)) {
            throw new IllegalArgumentException("label is null!");
        }
        if (strEPC.length() % 2 == 1) {
            // Pads to whole bytes: "ABC" becomes "ABC0", a 16-bit filter.
            strEPC += "0";
        }

        if (!setFilter(memBank, offset, strEPC.length() * 4, strEPC)) {
            Log.e(TAG, "setFilter() fail!");
            return false;
        }

        isLocation = true;
        locationCallback = callback;

        // The handler is created before inventory starts, so the first readings have a target.
        if (handler == null) {
            handler = new LocationHandler(context);
        }

        if (!startInventoryTag()) {
            // Undoes location mode so an existing thread goes back to tag reading; the filter
            // stays set.
            isLocation = false;
            return false;
        }

        return true;
    }


    @Override
    public boolean startRadarLocation(Context context, String strEPC, int memBank, int offset, IUHFRadarLocationCallback callback) {
        // Stops any inventory thread first, then hands the work to a new UhfRadarLocator bound to
        // this device.
        stopInventoryThread();
        UhfRadarLocator uhfRadarLocation = new UhfRadarLocator(context, this);
        uhfRadarLocation_qcom = uhfRadarLocation;

        return uhfRadarLocation.start(strEPC, memBank, offset, callback);
    }

    @Override
    public boolean stopRadarLocation() {
        // Stops only the most recent locator; always returns true.
        if (uhfRadarLocation_qcom != null) {
            uhfRadarLocation_qcom.stop();
        }
        return true;
    }

    @Override
    public boolean setDynamicDistance(int distance) {
        // Narrowed to a char; true only on native result 0.
        return getDeviceAPI().UHFSetPowerOnDynamic((char) distance) == 0;
    }

    @Override
    public ITagLocate getTagLocate(Context mContext) {
        // Uses the context of the first call; later contexts are ignored.
        if (tagLocate_qcom == null) {
            UhfMultiTagsLocator tagLocate = new UhfMultiTagsLocator(mContext, this);
            tagLocate_qcom = tagLocate;
        }
        return tagLocate_qcom;
    }

    /**
     * elapsedRealtime of the last tag InventoryThread saw; the thread idles on monitor only once 2
     * s have passed since it.
     */
    private long idleTime = SystemClock.elapsedRealtime();

    @Override
    public synchronized boolean stopLocation() {
        // Stops inventory if running, leaves location mode and pushes idleTime 100 s ahead. The
        // thread is stopped only when no inventory callback is set. It then waits 100 ms and
        // resets the filter to bank 1, address 0x20, length 0, and always returns true.
        if (isInventorying()) {
            setWorking(false);
            stopInventory();
        } else {
            Log.e(TAG, "startLocation() net start!");
        }

        isLocation = false;
        idleTime = SystemClock.elapsedRealtime() + 100000;
        if (inventoryCallback == null) {
            stopInventoryThread();
        }

        SystemClock.sleep(100);
        setFilter(1, 0x20, 0, "00");
        return true;
    }

    /**
     * Set true only after a successful connect in init or init_R2000 and false in powerOff;
     * several operations check it through isPowerOn.
     */
    protected boolean powerOn;

    @Override
    public boolean isPowerOn() {
        return powerOn;
    }

    protected void setPowerOn(boolean powerOn) {
        this.powerOn = powerOn;
    }

    @Override
    public void setInventoryCallback(IUHFInventoryCallback callback) {
        this.inventoryCallback = callback;
    }


    @Override
    public boolean writeDataToEpc(String hexCurrentEpcData, int bank, int start, int len, String password, String hexNewDatas) {
        // New EPC hex must be a non-empty multiple of four digits (whole words). A PC byte holding
        // the word count shifted left by 3 is prefixed with "00": 8 digits are 2 words, giving 2
        // << 3 = 16. The write goes to MemBank 1 at address 1 with the total word count, 3 in this
        // example.
        if (hexNewDatas == null || hexNewDatas.length() == 0 || hexNewDatas.length() % 4 != 0) {
            throw new IllegalArgumentException("Write data of the length of the string must be in multiples of four!");
        }
        String pc = StringUtility.byte2HexString((byte) ((hexNewDatas.length() / 2 / 2) << 3));
        hexNewDatas = pc + "00" + hexNewDatas;
        return writeData(hexCurrentEpcData, bank, start, len, password, 1, 0X01, hexNewDatas.length() / 2 / 2, hexNewDatas);
    }

    @Override
    public boolean writeDataToEpc(String hexCurrentEpcData, String hexNewDatas) {
        // Delegates with bank 0, start 0, length 0 and "00", so no filter applies.
        return writeDataToEpc(hexCurrentEpcData, 0, 0, 0, "00", hexNewDatas);
    }

    @Override
    public void setOnLowBatteryListener(Context context, LowBatteryEntity entity, OnLowBatteryListener listener) throws LowBatteryException {

        // On the CW103_6765, C5_6765 and C72_6765 models the listener is registered with
        // LowBatteryHelper, which free releases; other devices use UhfBase's handling.
        if (!CWDeviceInfo.getDeviceInfo().getModelAndCpu().equals(CWDeviceInfo.CW103_6765) &&
                !CWDeviceInfo.getDeviceInfo().getModelAndCpu().equals(CWDeviceInfo.C5_6765) &&
                !CWDeviceInfo.getDeviceInfo().getModelAndCpu().equals(CWDeviceInfo.C72_6765)) {
            super.setOnLowBatteryListener(context, entity, listener);
        } else {
            LowBatteryHelper.getInstance().register(context, listener, this);
        }
    }

    @Override
    public boolean setFastInventoryMode(boolean enable) {
        // The native setter takes (enable, 1, 0) here; setLBTMode uses the same call with (enable,
        // 0, 2).
        int result = getDeviceAPI().UHFSetFastInventoryMode(enable ? 1 : 0, 1, 0);
        if (result == 0) {
            return true;
        }
        return false;
    }

    @Override
    public int getFastInventoryMode() {
        final int FASTINVENTORYMODE_MODE = 0;
        final int FASTINVENTORYMODE_GET = 0;

        // Returns the native result directly, with no status check.
        int result = getDeviceAPI().UHFGetFastInventoryMode(FASTINVENTORYMODE_MODE, FASTINVENTORYMODE_GET);
        return result;
    }

    /*
     * 获取LBT模式状态
     */
    public int getLBTMode() {
        // Same native getter as getFastInventoryMode with first argument 2; the raw result is
        // returned.
        int result = getDeviceAPI().UHFGetFastInventoryMode(2, 0);
        return result;
    }

    /**
     * 设置LBT模式
     *
     * @param enable
     * @return false失败 true成功
     */

    public boolean setLBTMode(boolean enable) {
        int result = getDeviceAPI().UHFSetFastInventoryMode(enable ? 1 : 0, 0, 2);
        if (result == 0) {
            return true;
        }
        return false;
    }


    @Override
    public boolean factoryReset() {
        // Here success is a native result of 1, not 0; only then is inventoryMode reset to 0,
        // while TidLength and the reserved option keep their values.
        int result = getDeviceAPI().FactoryReset();

        boolean endFac = (result == 1);
        if (endFac) {
            inventoryMode = 0;
        }
        return endFac;
    }

}
