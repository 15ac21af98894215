/*
 * Drives a UHF RFID reader module over a serial port through DeviceAPI's native calls, as one
 * shared instance per process. init applies power, opens the UART and reads back the module's
 * stored inventory mode; free undoes those steps in reverse. Power goes through Module when
 * setPowerOnBySystem was called, otherwise through the native init call. A continuous inventory is
 * started on the module, then an InventoryThread polls the shared 512-byte buffer, parses each
 * record with parseUHFTag and passes tags to the inventory callback, or RSSI values to a
 * main-looper LocationHandler. inventoryMode, TidLength and isContainReserved, set by the mode
 * setters, decide how parseUHFTag slices each record. Most other methods check their arguments,
 * turn hex strings into char or byte arrays and map a native result of 0 to success.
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
import com.rscja.deviceapi.UHFProtocolParser;
import com.rscja.deviceapi.Module;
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
import com.rscja.team.qcom.DeviceConfiguration_qcom;
import com.rscja.team.qcom.utility.LogUtility_qcom;
import com.rscja.utility.NumberUtility;
import com.rscja.utility.StringUtility;
import com.rscja.utility.UhfTagUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Holds the power, connection, inventory and location state that all methods share. Many public
 * methods are synchronized on the instance, which serializes their native calls; readData,
 * writeData and the other unsynchronized methods are not covered by that lock.
 */
public class UhfUartDevice extends UhfBase implements IUHF, IUHFOfAndroidUart, ISingleAntenna, IHandheldRFID {

    private final static String TAG = StringUtility.TAG_PREFIX + "UHF";
    /**
     * The single instance handed out by getInstance. The constructor is protected, so subclasses
     * can still create their own instances.
     */
    private static UhfUartDevice single = null;
    /**
     * Built once in the constructor. Its UART path and device name feed init_R2000 and the native
     * power calls.
     */
    protected DeviceConfiguration_qcom config;
    /**
     * Size of the TID slice in parseUHFTag. It is doubled to get a byte count, so the default 6
     * gives 12 bytes. setEPCAndTIDUserModeEx and setEPCAndUserReservedModeEx change it.
     */
    protected int TidLength = 6;
    /**
     * When true, parseUHFTag relabels its fields after parsing: user data becomes reserved and the
     * TID becomes user. Only setEPCAndUserReservedModeEx sets it, with mode 3.
     */
    private boolean isContainReserved = false;

    /**
     * Only reads the UHF configuration; no power or port work happens until init. A
     * ConfigurationException from the builder propagates out of getInstance.
     */
    protected UhfUartDevice() throws ConfigurationException {

        Log.d(TAG, "RFIDWithUHFUART_qcom()");
        config = DeviceConfiguration_qcom.builderUHFConfiguration();

    }

    /**
     * The method itself is synchronized on the class, so the inner check already runs under that
     * lock. The first successful call fixes the instance for the life of the process.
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
     * All device I/O in this class goes through this accessor, so a subclass can override it to
     * supply another DeviceAPI. lockMem, killTag, setLBTMode and the boot and update calls use
     * DeviceAPI.getInstance() directly instead.
     */
    protected DeviceAPI getDeviceAPI() {
        return DeviceAPI.getInstance();
    }

    /**
     * 重新设置波特率
     *
     * @param baudRate 波特率
     * @return
     */
    public boolean setBaudRate(int baudRate) {
        // The native call returns 0 on success; any other value is logged and reported as false.
        int result = getDeviceAPI().UHFSetBaudRate(baudRate);
        if (result == 0) {
            return true;
        } else {
            Log.e(TAG, "setBaudRate() err :" + result);
            return false;
        }
    }

    /**
     * The native value is returned unchanged, with no status check.
     */
    public int getBaudRate() {
        int result = getDeviceAPI().UHFGetBaudRate();
        Log.e(TAG, "getBaudRate()   :" + result);
        return result;
    }

    @Override
    public String getHardwareVersion() {
        // When the module is unpowered, the native layer is not called and null is returned.
        if (!isPowerOn()) {
            return null;
        }
        // Reply layout: [0] is the status (0 means ok) and [1] is a length L. Text starts at index
        // 2, and the char at index 1 + L is treated as the last one.
        char[] receive = getDeviceAPI().UHFGetHardwareVersionType();
        if (receive != null && receive[0] == 0x00) {
            int length = receive[1];
            // Example: L = 5, text V1.2 at indices 2 to 5, then 'A' (65) at index 6. This gives
            // V1.2 followed by 65 - 48 = 17, so the result is V1.217.
            if (receive[1 + length] > '9') {
                // 最后一个字符不是数字时，以其数值追加在版本号后
                char[] bytes = Arrays.copyOfRange(receive, 2, 1
                        + length);
                return new String(bytes) + (receive[1 + length] - 48);
            } else {
                char[] bytes = Arrays.copyOfRange(receive, 2, 2
                        + receive[1]);
                return new String(bytes);
            }
        } else {
            // This branch also runs when receive is null, which is logged as such.
            Log.e(TAG, "getHardwareType() err:" + (receive == null ? "null" : String.valueOf(receive[0])));
            return null;
        }
    }

    @Override
    public synchronized void setUart(String path) {
        // Also sets the device name to unknown, which powerOn and powerOff pass to the native init
        // and free calls. Call this before init so the new path is used.
        config.setUart(path);
        config.setDeviceName("unknown");
    }

    /**
     * 设置UHF由系统上电下电
     */
    @Override
    public synchronized void setPowerOnBySystem(Context context) {
        // The flag sends powerOn and powerOff through Module instead of the native calls. powerOff
        // clears it, so it must be set again before each init that should use it.
        isPowerOnBySystem = true;
        this.context = context;
    }

    private boolean isPowerOnBySystem = false;

    private boolean isWorking = false;  //正在盘存
    /**
     * Changed only through setPowerOn. It becomes true after a successful init_R2000 and false
     * after powerOff. Most commands do not check it before talking to the module.
     */
    protected boolean powerOn;      //RFID是否供电


    @Override
    public synchronized boolean init(Context context) {
        // The context is stored before any check, because powerOn, powerOff, openUHF and the
        // location code all use this field later.
        this.context = context;
        // On SDK level 36 and above, a null context throws. A nonzero UHFVerify result ends init
        // before any power is applied.
        if (Build.VERSION.SDK_INT >= 36) {
            if (context == null) {
                throw new IllegalArgumentException("Context cannot be null!");
            }
            if (getDeviceAPI().UHFVerify(context, "") != 0) {
                Log.d(TAG, "no permission!!!");
                return false;
            }
        }
        if (!init_R2000()) {
            return false;
        }
        // The module's stored output mode is read back so that parseUHFTag slices records the way
        // the module sends them. If the read fails, the previous inventoryMode stays.
        InventoryModeEntity mode = getEPCAndTIDUserMode();
        if (mode != null) {
            inventoryMode = mode.getMode();
        }
        return true;
    }

    /**
     * 兼容R2000的连接方式
     *
     * @return
     */
    protected synchronized boolean init_R2000() {

        // A powered device returns true without reconnecting, so repeated init calls do nothing
        // further.
        if (isPowerOn()) {
            Log.i(TAG, "uhf already initialized");
            return true;
        }
        registerUhfPowerOffReceiver(context);
        sendBroadcastCloseUHF(context);
        // Power first, then open the port. Any connectResult of 0 or more counts as connected.
        if (powerOn()) {
            int connectResult = getDeviceAPI().UHFOpenAndConnect(config.getUart());

            Log.i(TAG, "init() Uart = " + config.getUart());
            if (connectResult > -1) {

                setPowerOn(true);
                setConnectStatus(ConnectionStatus.CONNECTED);
                return true;
            } else {
                // After a failed open the port is closed, and the powerOff below removes power and
                // sets DISCONNECTED. This replaces the CONNECTING state that powerOn left behind.
                getDeviceAPI().UHFCloseAndDisconnect();
            }

        } else {
            Log.e(TAG, "init() err UHFInit result:" + -1);
        }

        powerOff();
        return false;
    }

    @Override
    public synchronized boolean free() {
        // Freeing an unpowered device returns true at once, without touching the port, the thread
        // or the handler.
        if (!isPowerOn()) {
            Log.e(TAG, "free() isPowerOn false");
            return true;
        }
        // The port is closed and the working flag cleared before the thread is told to stop.
        // Pending CLEAN messages are removed so the location callback gets no decay updates after
        // free.
        super.free();
        getDeviceAPI().UHFCloseAndDisconnect();
        setWorking(false);
        stopInventoryThread();
        isLocation = false;
        if (handler != null) {
            handler.removeMessages(CLEAN);
        }
        powerOff();
        // Clearing the list used for unique-tag filtering means the next session reports every tag
        // again.
        uhftagInfoList.clear();
        return true;
    }

    private boolean powerOff() {
        // A ConfigurationException from Module is ignored here; the local state below is reset
        // either way.
        if (isPowerOnBySystem) {
            try {
                Module.getInstance().powerOff(context, 3);
            } catch (ConfigurationException e) {
            }
        } else {
            int result = getDeviceAPI().UHFFree(config.getDeviceName());
            Log.i(TAG, "free()  UHFFree result:" + result);
        }
        // State is reset whatever the native result was. isPowerOnBySystem is cleared, so the next
        // init takes the native path unless setPowerOnBySystem is called again.
        setPowerOn(false);
        setConnectStatus(ConnectionStatus.DISCONNECTED);
        isPowerOnBySystem = false;
        return true;

    }

    /**
     * 上电
     *
     * @return
     */
    private boolean powerOn() {
        int result = 0;
        // Status becomes CONNECTING first. Each Module failure sets DISCONNECTED here. A nonzero
        // native UHFInit result leaves the status as is, and init_R2000's powerOff then sets
        // DISCONNECTED.
        setConnectStatus(ConnectionStatus.CONNECTING);
        if (isPowerOnBySystem) {
            try {
                if (Module.getInstance().powerOn(context, 3)) {
                    // If Module throws ConfigurationException, power-on is reported as failed.
                    result = 0;
                } else {
                    Log.e(TAG, "uhf PowerOn fail!");
                    setConnectStatus(ConnectionStatus.DISCONNECTED);
                    return false;
                }
            } catch (ConfigurationException e) {
                Log.e(TAG, "uhf PowerOn fail!");
                setConnectStatus(ConnectionStatus.DISCONNECTED);
                return false;
            }
        } else {
            result = getDeviceAPI().UHFInit(config.getDeviceName());
        }
        if (result == 0) {
            return true;
        } else {
            return false;
        }

    }

    /**
     * Builds a dotted version from three numbers. Types 3, 5 and 7 get the label from the switch
     * before V; any other type gets only V. Example: type 4 with 1 and 2 gives V4.1.2.
     */
    private String makeVersion1(int type, int version1, int version2) {
        String value;
        switch (type) {
            case 3:
                value = "E310_V" + type + "." + version1 + "." + version2;
                break;
            case 5:
                value = "E510_V" + type + "." + version1 + "." + version2;
                break;
            case 7:
                value = "E710_V" + type + "." + version1 + "." + version2;
                break;
            default:
                value = "V" + type + "." + version1 + "." + version2;
                break;
        }
        Log.e(TAG, "makeVersion1：" + value);
        return value;
    }

    /**
     * Rewrites only text that starts with V and has 3, 5 or 7 as its second char. It drops the
     * leading V and puts the matching label plus _V in front; any other text is returned
     * unchanged.
     */
    private String makeVersion(char v[], String value) {
        Log.e(TAG, "getHardwareType() v:" + value + " arrs[0]=" + v[0]
                + "  arrs[1]=" + v[1]);
        switch (v[0]) {
            case 'V':
                switch (v[1]) {
                    case '3':
                        value = value.substring(1, value.length());
                        value = "E310_V" + value;
                        break;
                    case '5':
                        value = value.substring(1, value.length());
                        value = "E510_V" + value;
                        break;
                    case '7':
                        value = value.substring(1, value.length());
                        value = "E710_V" + value;
                        break;

                    default:
                        break;
                }
                break;

            default:
                break;
        }
        return value;
    }

    @Override
    public synchronized String getVersion() {
        Log.e(TAG, "getVersion isPowerOn()=" + isPowerOn());
        if (!isPowerOn()) {
            return null;
        }

        // Reply: [0] is the status, [1] the length, and the version payload starts at index 2. The
        // test below reads payload indices 1, 3 and 5, so the payload needs at least six chars.
        char[] receive = getDeviceAPI().UHFGetHwType();
        if (receive != null && receive[0] == 0x00) {
            char[] bytes = Arrays.copyOfRange(receive, 2, 2 + receive[1]);
            Log.e(TAG, "result： " + Arrays.toString(bytes));
            for (int i = 0; i < bytes.length; i++) {
                char b = bytes[i];
                Log.e(TAG, "index" + i + " value:" + (int) b);
            }
            // If all three chars are at or below '9', the payload is handled as text. Otherwise
            // each of those chars minus 48 (the code of '0') is used as a number; for example ':'
            // (58) gives 10.
            if (bytes[1] <= '9' && bytes[3] <= '9' && bytes[5] <= '9') {
                char[] versionChars = Arrays.copyOfRange(receive, 2, 2 + receive[1]);
                return makeVersion(versionChars, new String(versionChars));
            } else {
                return makeVersion1(bytes[1] - 48, bytes[3] - 48,
                        bytes[5] - 48);
            }
        } else {
            Log.e(TAG, "getHardwareType() err:" + receive[0]);
            return null;
        }
    }

    /**
     * 获取功率
     *
     * @return -1:failed other:success
     */
    @Override
    public synchronized int getPower() {
        // Reply: [0] is the status and [1] the power value. Any other status returns -1.
        char[] result = getDeviceAPI().UHFGetPower();
        if (result != null && result[0] == 0x00) {
            return result[1];
        } else {
            Log.e(TAG, "getPower() err :" + (int) result[0]);
            return -1;
        }
    }

    /**
     * 设置功率
     *
     * @param power
     *
     * @return true:setting success false:setting failed
     */
    @Override
    public synchronized boolean setPower(int power) {
        // The int is narrowed to a char, so only its low 16 bits reach the module.
        int result = getDeviceAPI().UHFSetPower((char) power);
        if (result == 0) {
            return true;
        } else {
            Log.e(TAG, "setPower() err :" + result);
            return false;
        }
    }

    @Override
    public synchronized int getFrequencyMode() {
        // result[1] holds the module's internal code, which the switch maps to the public values
        // that setFrequencyMode accepts. The two switches must stay inverse to each other. Code 3
        // and any unlisted code are returned unchanged.
        char[] result = getDeviceAPI().UHFGetFrequency_Ex();
        if (result != null && result[0] == 0x00) {
            int freMode = result[1];
            Log.e(TAG, "getFrequencyMode() freMode :" + freMode);
            // 模块内部编码转换为对外的频率模式值
            switch (freMode) {
                case 0:
                    return 0x02;
                case 1:
                    return 0x01;
                case 2:
                    return 0x04;
                case 4:
                    return 0x08;
                case 5:
                    return 0x16;
                case 6:
                    return 0x32;
                case 7:
                    return 0x80;
                case 8:
                    return 0x33;
                case 9:
                    return 0x34;
                default:
                    return freMode;
            }
        } else {
            Log.e(TAG, "getFrequencyMode() err :" + (int) result[0]);
            return -1;
        }
    }

    /**
     * 设置频率模式
     *
     * @return true:setting success false:setting failed
     */
    @Override
    public synchronized boolean setFrequencyMode(int freMode) {
        // 对外的频率模式值转换为模块内部编码
        switch (freMode) {
            // Example: public 0x08 becomes internal 4, and getFrequencyMode turns 4 back into
            // 0x08. Values not listed fall to default and are sent as they are.
            case 0x01:
                freMode = 0x01;
                break;
            case 0x02:
                freMode = 0x00;
                break;
            case 0x04:
                freMode = 0x02;
                break;
            case 0x08:
                freMode = 0x04;
                break;
            case 0x16:
                freMode = 0x05;
                break;
            case 0x80:
                freMode = 0x07;
                break;
            case 0x32:
                freMode = 0x06;
                break;
            case 0x33:
                freMode = 0x08;
                break;
            case 0x34:
                freMode = 0x09;
                break;
            default:
                break;
        }

        int result = getDeviceAPI().UHFSetFrequency_EX((char) freMode);
        if (result == 0) {
            return true;
        } else {
            Log.e(TAG, "setFrequencyMode() err :" + result);
            return false;
        }

    }

    /**
     * Mirrors the module's output mode, and parseUHFTag uses it to decide which field the extra
     * data fills. init, the mode setters, factoryReset and inventorySingleTag (when phase is
     * requested) change it.
     */
    protected int inventoryMode;
    /**
     * One receive buffer shared by readTag and InventoryThread.readRssi. Each clears it before
     * reading, so leftover bytes from a longer earlier record cannot be parsed.
     */
    private byte[] uhfdata = new byte[512];
    /**
     * Changed only through setConnectStatus, so the status callback sees every change.
     */
    private ConnectionStatus connectionStatus = ConnectionStatus.DISCONNECTED;
    private ConnectionStatusCallback<Object> btStatusCallback = null;


    /**
     * Message code for the decay step in LocationHandler. It must differ from MSG_LOCATION, which
     * is 0.
     */
    private final int CLEAN = 1;


    /**
     * The callback gets the new status before the field is updated, so getConnectStatus called
     * inside the callback still returns the old value.
     */
    private void setConnectStatus(ConnectionStatus status) {
        if (btStatusCallback != null) {
            btStatusCallback.getStatus(status, "UHF UART");
        }
        connectionStatus = status;
    }

    /**
     * 开始盘点
     *
     * @param mask
     * @param condition
     * @param timeOut
     * @return
     */
    private synchronized boolean startInventory(int mask, int condition, int timeOut) {
        // Only one inventory may run at a time; a second start returns false without touching the
        // module.
        if (isInventorying()) {
            Log.e(TAG, "startInventoryTag() already start!");
            return false;
        }

        // On models whose name contains either of the two checked strings, a service intent is
        // sent first. stopInventory sends the matching close intent.
        if (CWDeviceInfo.getDeviceInfo().getModel().contains("MC50") || CWDeviceInfo.getDeviceInfo().getModel().contains("MC51")) {
            if (context != null) {
                openUHF(context, true);
            }
        }
        // Clearing the list lets unique-tag filtering report each tag once per session.
        uhftagInfoList.clear();
        // mask and condition select extra result data, as set up in startInventoryTag. Both
        // callers pass 6 as the third argument.
        int result = getDeviceAPI()
                .UHFInventory_EX_cnt((char) mask, (char) condition, (char) timeOut);
        if (result == 0) {
            setWorking(true);
            // The reader thread starts only if an inventory callback or location mode will consume
            // its output, and at most one exists. stopInventory does not end it; it idles until
            // free or startRadarLocation stops it. Without a callback, use readTagFromBuffer.
            if (inventoryCallback != null || isLocation) {
                if (inventoryThread == null) {
                    inventoryThread = new InventoryThread();
                    inventoryThread.start();
                }
            }


            return true;

        } else {
            Log.e(TAG, "startInventory() err :" + result);
            return false;
        }
    }


    /**
     * Asks another package's service to change state through startService. The callers fix both
     * extras; only the boolean changes.
     */
    private void openUHF(Context context, boolean open) {
        if (context != null) {
            Intent intent = new Intent("android.intent.action.INSTALL_PKG");
            intent.setPackage("com.android.usettings");

            // musicVom：true 开启，false 关闭
            intent.putExtra("musicVom", open);
            intent.putExtra("state", 28);
            context.startService(intent);
        }
    }

    private synchronized UHFTAGInfo readTag() {
        // Synchronized on the device, so a tag read cannot interleave with other synchronized
        // commands. Returns null when the native call reports a length of 0 or less.
        for (int i = 0; i < uhfdata.length; i++) {
            uhfdata[i] = 0;
        }
        int len = getDeviceAPI().UHFGetReceived_EX2(uhfdata);
        if (len <= 0) {
            return null;
        }
        return parseUHFTag(uhfdata, len, inventoryParameter, inventoryMode, isContainReserved, TidLength);
    }

    /**
     * Record layout: byte [0] is L, the byte count of PC plus EPC at 1..L (PC at 1..2, EPC at
     * 3..L). Bytes L+1 and L+2 hold the big-endian length N of the extra data, which starts at
     * L+3. Then come 2 RSSI bytes and 2 antenna bytes. Example: L = 14 and N = 12 put the EPC at
     * 3..14, extra data at 17..28, RSSI at 29..30 and the antenna at 31..32. len only feeds the
     * debug log.
     */
    public static UHFTAGInfo parseUHFTag(byte[] uhfdata, int len, InventoryParameter inventoryParameter, int inventoryMode, boolean isContainReserved, int tidLength) {
        if (LogUtility_qcom.isDebug()) {
            LogUtility_qcom.myLogDebug(TAG, "data=" + StringUtility.bytesHexString(uhfdata, len));
        }
        boolean isTIDFlag = false;
        int dataLengIndex = uhfdata[0];

        // TidIndex is L + 3, the first byte after the two length bytes.
        int TidIndex = dataLengIndex + 1 + 2;
        // The length bytes are combined as unsigned values.
        int RSSIIndex = TidIndex + ((uhfdata[TidIndex - 2] & 0xFF) << 8 | (uhfdata[TidIndex - 1] & 0xFF));

        byte[] logoPC = Arrays.copyOfRange(uhfdata, 1, 3);

        // N greater than 0 means extra data is present. When N is 0, RSSI starts right at
        // TidIndex.
        isTIDFlag = RSSIIndex - TidIndex > 0;
        byte[] antennaID = null;

        byte[] rssi = null;
        byte[] logoEPC = Arrays.copyOfRange(uhfdata, 3, dataLengIndex + 1);

        boolean needFrequencyPoint = false;
        boolean needPhase = false;
        // These flags must match the mask and condition the inventory was started with, because
        // the phase and frequency bytes are found by counting back from the end of the extra data.
        if (inventoryParameter != null && inventoryParameter.getResultData() != null) {
            needFrequencyPoint = inventoryParameter.getResultData().isNeedFrequencyPoint();
        }
        if (inventoryParameter != null && inventoryParameter.getResultData() != null) {
            needPhase = inventoryParameter.getResultData().isNeedPhase();
        }

        UHFTAGInfo successTagInfo = new UHFTAGInfo();
        successTagInfo.setTimestamp(System.currentTimeMillis()); //当前时间
        // The extra data holds the payload, then 2 phase bytes if requested, then 3 frequency
        // bytes if requested. The payload ends at the data length minus those counts.
        if (isTIDFlag) {

            // tidLength is doubled to a byte count; for example, 6 gives 12 bytes of TID.
            int dataLength = tidLength * 2;
            byte[] epcCacheData = Arrays.copyOfRange(uhfdata, TidIndex, RSSIIndex);
            int dataEndIndex = 0;
            int phaseDataLength = 0;
            int frequencyPointDataLength = 0;
            if (needFrequencyPoint) {
                frequencyPointDataLength = 3;
            }
            if (needPhase) {
                phaseDataLength = 2;
            }
            // If the extra data holds only phase and frequency bytes, no payload field is set.
            if ((epcCacheData.length - frequencyPointDataLength - phaseDataLength) > 0) {
                // In these single-area modes, the whole payload from index 0 goes into one field.
                if (inventoryMode == InventoryModeEntity.MODE_EPC_RESERVED) {
                    byte[] userData = Arrays.copyOfRange(epcCacheData, dataEndIndex, epcCacheData.length - frequencyPointDataLength - phaseDataLength);
                    successTagInfo.setReserved(StringUtility.bytesHexString(userData, userData.length));
                } else if (inventoryMode == InventoryModeEntity.MODE_EPC_MEMORY_BANK_EPC) {
                    byte[] userData = Arrays.copyOfRange(epcCacheData, dataEndIndex, epcCacheData.length - frequencyPointDataLength - phaseDataLength);
                    successTagInfo.setExtraData("epcArea", StringUtility.bytesHexString(userData, userData.length));
                } else if (inventoryMode == InventoryModeEntity.MODE_EPC_MEMORY_BANK_TID) {
                    byte[] userData = Arrays.copyOfRange(epcCacheData, dataEndIndex, epcCacheData.length - frequencyPointDataLength - phaseDataLength);
                    successTagInfo.setTid(StringUtility.bytesHexString(userData, userData.length));
                    successTagInfo.setTidBytes(userData);
                } else if (inventoryMode == InventoryModeEntity.MODE_EPC_MEMORY_BANK_USER) {
                    byte[] userData = Arrays.copyOfRange(epcCacheData, dataEndIndex, epcCacheData.length - frequencyPointDataLength - phaseDataLength);
                    successTagInfo.setUser(StringUtility.bytesHexString(userData, userData.length));
                    successTagInfo.setUserBytes(userData);
                } else if (inventoryMode == InventoryModeEntity.MODE_EPC_TID_RESERVED) {
                    // In this mode the TID is the first dataLength bytes and the rest of the
                    // payload is reserved data. Chip info is derived from the TID hex.
                    byte[] reserved = Arrays.copyOfRange(epcCacheData, dataLength, epcCacheData.length - frequencyPointDataLength - phaseDataLength);
                    successTagInfo.setReserved(StringUtility.bytesHexString(reserved, reserved.length));
                    byte[] tid = Arrays.copyOfRange(epcCacheData, dataEndIndex, dataLength);
                    successTagInfo.setTid(StringUtility.bytesHexString(tid, tid.length));
                    successTagInfo.setChipInfo(UhfTagUtils.parseChipInfo(successTagInfo.getTid()));
                    successTagInfo.setTidBytes(tid);
                } else if (inventoryMode == InventoryModeEntity.MODE_EPC_TID_M775AUTHENTICATION) {
                    // The authentication block must be exactly 22 bytes (44 hex digits). It is
                    // split into 16, 16 and 12 hex digits for the shortened TID, response and
                    // message. Any other size leaves it unset, while the TID below is still
                    // parsed.
                    if (epcCacheData.length > dataLength + phaseDataLength + frequencyPointDataLength) {
                        byte[] m775AuthenticationData = Arrays.copyOfRange(epcCacheData, dataLength, epcCacheData.length - frequencyPointDataLength - phaseDataLength);
                        if (LogUtility_qcom.isDebug())
                            LogUtility_qcom.myLogDebug(TAG, "user.length=" + m775AuthenticationData.length);
                        if (m775AuthenticationData != null && m775AuthenticationData.length == 22) {
                            String m775AuthenticationDataHex = StringUtility.bytesHexString(m775AuthenticationData, m775AuthenticationData.length);

                            UHFTAGInfo.M775AuthenticationInfo m775AuthenticationInfo = new UHFTAGInfo.M775AuthenticationInfo();

                            m775AuthenticationInfo.setShortenedTidHex(m775AuthenticationDataHex.substring(0, 16));
                            m775AuthenticationInfo.setResponseHex(m775AuthenticationDataHex.substring(16, 32));
                            m775AuthenticationInfo.setMessageHex(m775AuthenticationDataHex.substring(32));
                            successTagInfo.setM775AuthenticationInfo(m775AuthenticationInfo);
                        }
                    }

                    // The >= test lets a payload exactly the size of the TID set the TID with no
                    // trailing data.
                    if (epcCacheData.length >= dataLength + phaseDataLength + frequencyPointDataLength) {
                        byte[] tid = Arrays.copyOfRange(epcCacheData, 0, dataLength);
                        successTagInfo.setTid(StringUtility.bytesHexString(tid, tid.length));
                        successTagInfo.setChipInfo(UhfTagUtils.parseChipInfo(successTagInfo.getTid()));
                        successTagInfo.setTidBytes(tid);
                    }
                }else {
                    // In the default modes the TID comes first and any remaining payload is user
                    // data. Example: 20 payload bytes with tidLength 6 give a 12-byte TID and 8
                    // user bytes.
                    if (epcCacheData.length > dataLength + phaseDataLength + frequencyPointDataLength) {
                        byte[] userData = Arrays.copyOfRange(epcCacheData, dataLength, epcCacheData.length - frequencyPointDataLength - phaseDataLength);
                        successTagInfo.setUser(StringUtility.bytesHexString(userData, userData.length));
                        successTagInfo.setUserBytes(userData);
                    }
                    if (epcCacheData.length >= dataLength + phaseDataLength + frequencyPointDataLength) {
                        byte[] tid = Arrays.copyOfRange(epcCacheData, dataEndIndex, dataLength);
                        successTagInfo.setTid(StringUtility.bytesHexString(tid, tid.length));
                        successTagInfo.setChipInfo(UhfTagUtils.parseChipInfo(successTagInfo.getTid()));
                        successTagInfo.setTidBytes(tid);
                    }
                }
            }
            // Phase is a big-endian 16-bit value taken from the two bytes just before the
            // frequency bytes. When no frequency was requested, it is the last two bytes.
            if (needPhase) {
                int phaseStartIndex = epcCacheData.length - 2;
                int phaseEndIndex = epcCacheData.length;
                if (needFrequencyPoint) {
                    phaseStartIndex -= 3;
                    phaseEndIndex -= 3;
                }
                byte[] phaseData = Arrays.copyOfRange(epcCacheData, phaseStartIndex, phaseEndIndex);
                int phase = (phaseData[0] & 0xFF) << 8 | (phaseData[1] & 0xFF);
                successTagInfo.setPhase(phase);
                if (LogUtility_qcom.isDebug()) {
                    LogUtility_qcom.myLogDebug(TAG, "phase hex=" + StringUtility.bytesHexString(phaseData, phaseData.length) + " PhaseIndex=" + phaseStartIndex + " end=" + phaseEndIndex);
                }
            }

            // Frequency is the last 3 bytes as a big-endian number divided by 1000. For example,
            // 0x0E1A58 = 924248 becomes 924.248.
            if (needFrequencyPoint) {
                int frequencyIndex = epcCacheData.length - 3;
                int end = epcCacheData.length;
                byte[] frequencyPointData = Arrays.copyOfRange(epcCacheData, frequencyIndex, end);

                if (LogUtility_qcom.isDebug()) {
                    LogUtility_qcom.myLogDebug(TAG, "frequency hex=" + StringUtility.bytesHexString(frequencyPointData, frequencyPointData.length) + " frequencyIndex=" + frequencyIndex + " end=" + end);
                }
                int frequencyPoint = (frequencyPointData[0] & 0xFF) << 16 | (frequencyPointData[1] & 0xFF) << 8 | (frequencyPointData[2] & 0xFF);
                successTagInfo.setFrequencyPoint(frequencyPoint / 1000f);
            }

            // RSSI and antenna come right after the extra data.
            rssi = Arrays.copyOfRange(uhfdata, RSSIIndex, RSSIIndex + 2);
            antennaID = Arrays.copyOfRange(uhfdata, RSSIIndex + 2, RSSIIndex + 4);
        } else {
            // With no extra data, the TID is an empty string and RSSI follows the length bytes
            // directly.
            successTagInfo.setTid("");
            rssi = Arrays.copyOfRange(uhfdata, TidIndex, TidIndex + 2);
            antennaID = Arrays.copyOfRange(uhfdata, TidIndex + 2, TidIndex + 4);
        }

        // Unlike the other fields, the antenna number is little-endian: bytes 01 00 give 1.
        String antennaIDStr = ((antennaID[1] & 0xFF) << 8 | (antennaID[0] & 0xFF)) + "";
        // ////////////////////////////RSSI////////////////////////////////////
        String logoRssi = StringUtility.bytesHexString(rssi, rssi.length);
        // RSSI is stored as 65535 minus ten times its magnitude. For example, 0xFCE0 = 64736 gives
        // 79.9, shown as -79.90. Values not strictly between 0 and 200 give N/A.
        float logoInt = (65535 - Integer.parseInt(logoRssi, 16)) / 10f;
        String rssiText = "N/A";
        if (logoInt < 200 && logoInt > 0) {
            DecimalFormat df = new DecimalFormat("##0.00");
            rssiText = "-" + df.format(logoInt);
        }
        String logoEPCStr = StringUtility.bytesHexString(logoEPC, logoEPC.length);
        successTagInfo.setAnt(antennaIDStr);
        successTagInfo.setRssi(rssiText);
        successTagInfo.setPc(StringUtility.bytesHexString(logoPC, logoPC.length));
        successTagInfo.setEPC(logoEPCStr);
        successTagInfo.setEpcBytes(logoEPC); //增加数组返回

        // This relabelling runs last, after every field is filled. User becomes reserved, TID
        // becomes user, and the TID is set to null.
        if (isContainReserved) {
            successTagInfo.setReserved(successTagInfo.getUser());
            successTagInfo.setUser(successTagInfo.getTid());
            successTagInfo.setTid(null);
        }
        return successTagInfo;

    }

    /**
     * Time the thread last saw a tag. InventoryThread compares it with the clock to choose between
     * 10 ms sleeps and 100 ms waits. stopLocation moves it into the future.
     */
    private long idleTime = SystemClock.elapsedRealtime();

    /**
     * Polls the shared buffer until requestStop. In location mode it forwards RSSI to the handler;
     * otherwise it passes parsed tags to the inventory callback. isLocation, inventoryCallback and
     * inventoryParameter are read on each pass, so changes take effect on the next loop.
     */
    class InventoryThread extends Thread {

        volatile boolean stopRequested = false;

        /**
         * Monitor used only for the idle wait and the wake-up in requestStop.
         */
        Object lock = new Object();

        /**
         * 开始实时标签读取
         */
        InventoryThread() {
            super();
        }

        /**
         * 只读取一条数据中的RSSI，用于定位
         */
        private String readRssi() {
            // Uses the parseUHFTag layout but extracts only RSSI; when no extra data is present,
            // RSSI starts at the TID index. Unlike the tag path, magnitudes of 100 or more give
            // null. For example, 0xFCE0 yields 79.9 before the minus sign is added.
            for (int i = 0; i < uhfdata.length; i++) {
                uhfdata[i] = 0;
            }
            if (getDeviceAPI().UHFGetReceived_EX2(uhfdata) <= 0) {
                return null;
            }
            int tidIndex = uhfdata[0] + 1 + 2;
            int rssiIndex = tidIndex + ((uhfdata[tidIndex - 2] & 0xFF) << 8 | (uhfdata[tidIndex - 1] & 0xFF));
            if (rssiIndex - tidIndex <= 0) {
                rssiIndex = tidIndex;
            }
            byte[] rssi = Arrays.copyOfRange(uhfdata, rssiIndex, rssiIndex + 2);
            float value = (65535 - ((rssi[0] & 0xFF) << 8 | rssi[1] & 0xFF)) / 10f;
            if (value < 100 && value > 0) {
                return "-" + NumberUtility.round(2, value);
            }
            return null;
        }

        /**
         * Sets the flag and wakes a thread waiting in its 100 ms idle wait, so it exits without
         * waiting out the timeout. stopRequested is volatile.
         */
        private void requestStop() {
            stopRequested = true;
            synchronized (lock) {
                lock.notifyAll();
            }
        }

        @Override
        public void run() {
            Log.d(TAG, "start InventoryThread!");
            // idleTime is reset at start, so the first 2000 ms of idling use the short sleep.
            idleTime = SystemClock.elapsedRealtime();
            while (!stopRequested) {
                // isLocation is checked on every pass, so stopLocation switches the thread back to
                // tag mode without restarting it.
                if (isLocation) {
                    String rssi = readRssi();
                    if (rssi != null) {
                        // The string already carries its minus sign, so the float posted to the
                        // handler is negative, for example -79.9.
                        float p = NumberUtility.round(2, Float.parseFloat(rssi));
                        handler.sendMessage(handler.obtainMessage(MSG_LOCATION, p));
                    } else {
                        SystemClock.sleep(10);
                    }
                } else {
                    UHFTAGInfo info = readTag();
                    // A record without an EPC counts as no tag.
                    if (info != null && !TextUtils.isEmpty(info.getEPC())) {
                        idleTime = SystemClock.elapsedRealtime();
                        if (inventoryCallback != null) {
                            // With tagUnique set, only tags that UhfTagUtils.insertTag accepts
                            // into uhftagInfoList reach the callback. startInventory clears that
                            // list at the start of each session.
                            if (inventoryParameter != null && inventoryParameter.isTagUnique()) {
                                if (UhfTagUtils.insertTag(uhftagInfoList, info)) {
                                    inventoryCallback.callback(info);
                                }
                            } else {
                                inventoryCallback.callback(info);
                            }
                        }
                    } else if (!isInventorying()) {
                        // After inventory has stopped and no tag has arrived for over 2000 ms, the
                        // thread waits up to 100 ms on lock, and requestStop can end that wait
                        // early. Before then, and while inventory runs, it sleeps 10 ms between
                        // polls.
                        if (SystemClock.elapsedRealtime() - idleTime > 2000) {
                            try {
                                synchronized (lock) {
                                    lock.wait(100);
                                }
                            } catch (InterruptedException e) {
                            }
                        } else {
                            SystemClock.sleep(10);
                        }
                    } else {
                        SystemClock.sleep(10);
                    }
                }
            }
            Log.d(TAG, "end InventoryThread!");
        }
    }

    /**
     * Set back to null by stopInventoryThread, so the next start creates a fresh thread; a stopped
     * thread is never restarted.
     */
    private InventoryThread inventoryThread = null;

    private void setWorking(boolean working) {
        isWorking = working;
    }

    /**
     * 开始连续读标签
     *
     * @return
     */
    public synchronized boolean startInventoryTag(InventoryParameter parameter) {
        // Mask FF with condition FD requests both phase and frequency; FE requests frequency only,
        // FF phase only. With neither flag, both stay 0 and no extra data is requested.
        int mask = 0;
        int condition = 0;
        if (parameter != null && parameter.getResultData() != null) {
            if (parameter.getResultData().isNeedFrequencyPoint()
                    && parameter.getResultData().isNeedPhase()) {
                mask = 0xFF;
                condition = 0xFD;
            } else if (parameter.getResultData().isNeedFrequencyPoint()) {
                mask = 0xFF;
                condition = 0xFE;
            } else if (parameter.getResultData().isNeedPhase()) {
                mask = 0xFF;
                condition = 0xFF;
            }
        }

        // The parameter is stored only after the module accepts the start. On failure the previous
        // parameter stays.
        if (startInventory((char) mask, (char) condition, 6)) {
            inventoryParameter = parameter;
            return true;
        } else {
            return false;
        }
    }

    /**
     * 开始连续读标签
     *
     * @return
     */
    @Override
    public synchronized boolean startInventoryTag() {
        // Clearing the parameter first turns off unique filtering and the phase and frequency
        // parsing.
        inventoryParameter = null;
        return startInventory(0, 0, 6);
    }

    /**
     * 超温读标签
     *
     * @param temperature 配置超温值
     * @return
     */
    protected synchronized boolean UHFInventoryTempTag(int temperature) {
        // Uses the same running check, working flag and thread start as startInventory, but does
        // not clear the unique-tag list or send the model intent.
        if (isInventorying()) {
            Log.e(TAG, "startInventoryTag() already start!");
            return false;
        }

        // The temperature is scaled by 100 and split big-endian. For example, 45 gives 4500 =
        // 0x1194, sent as 0x11 then 0x94.
        int i = temperature * 100;
        char[] tag = new char[2];
        tag[0] = (char) (i >> 8 & 0xFF);
        tag[1] = (char) (i & 0xFF);
        int result = getDeviceAPI().UHFInventoryTempTag((char) 1, tag);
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
            Log.e(TAG, "startInventory() err :" + result);
            return false;
        }
    }

    @Override
    public UHFTAGInfo readTagFromBuffer() {
        // Returns one parsed record, or null when the buffer is empty. With tagUnique set, a tag
        // already seen also returns null.
        UHFTAGInfo info = readTag();
        if (inventoryParameter != null && inventoryParameter.isTagUnique()) {
            if (UhfTagUtils.insertTag(uhftagInfoList, info)) {
                return info;
            }
            return null;
        }
        return info;
    }

    /**
     * 连续盘点时停止
     *
     * @return
     */
    @Override
    public synchronized boolean stopInventory() {
        // The close intent is sent before the power check, so it goes out even when the module is
        // unpowered.
        if (CWDeviceInfo.getDeviceInfo().getModel().contains("MC50") || CWDeviceInfo.getDeviceInfo().getModel().contains("MC51")) {
            if (context != null) {
                openUHF(context, false);
            }
        }
        if (!isPowerOn()) {
            Log.e(TAG, "stopInventory() isPowerOn false");
            return true;
        }
        // The working flag is cleared after the stop command whatever its result, which moves the
        // reader thread into its idle branch.
        int result = getDeviceAPI().UHFStopGet();

        setWorking(false);
        if (result == 0) {
            return true;
        } else {
            Log.e(TAG, "stopInventory() err :" + result);
            return true;
        }
    }

    @Override
    public synchronized UHFTAGInfo inventorySingleTag() {
        // Same as passing null: no extra data and no unique filtering.
        return inventorySingleTag(null);
    }

    /**
     * If both options are requested, condition FD asks for both. Requesting phase resets
     * inventoryMode to 0 on this object. The reply is [status, 2-byte length, tag record in the
     * parseUHFTag layout].
     */
    public synchronized UHFTAGInfo inventorySingleTag(InventoryParameter parameter) {
        int mask = 0;
        int condition = 0;
        if (parameter != null && parameter.getResultData() != null) {
            if (parameter.getResultData().isNeedFrequencyPoint()) {
                mask = 0xFF;
                condition = 0xFE;
            }
            if (parameter.getResultData().isNeedPhase()) {
                mask = 0xFF;
                condition = parameter.getResultData().isNeedFrequencyPoint() ? 0xFD : 0xFF;
                inventoryMode = 0;
            }
        }
        // The parameter passed in decides how the reply is parsed, not the stored
        // inventoryParameter.
        char[] result = getDeviceAPI().UHFInventorySingleEPCTIDUSER(mask, condition);
        if (result != null && result[0] == 0x00) {
            int len = (result[1] << 8 | result[2]) + 3;
            Log.i(TAG, "data =" + StringUtility.chars2HexString(result, result.length));
            char[] tagData = Arrays.copyOfRange(result, 3, len + 3);
            byte[] tagBytes = StringUtility.charsTobytes(tagData, tagData.length);
            return parseUHFTag(tagBytes, tagBytes.length, parameter, inventoryMode, isContainReserved, TidLength);
        }
        return null;
    }


    /**
     * 生成锁定密码
     *
     * @param lockAccess 需要锁定的区域集合
     * @param lockMode   锁定类型
     * @return 锁定密码
     */
    @Override
    public String generateLockCode(ArrayList<Integer> lockAccess, int lockMode) {
        // Null, empty or negative input returns null. Any other mode besides 16, 32, 48 and 64
        // throws IllegalArgumentException.
        if (lockAccess == null || lockAccess.size() == 0 || lockMode < 0) {
            return null;
        }

        if (lockMode != 16 && lockMode != 32
                && lockMode != 48 && lockMode != 64) {
            throw new IllegalArgumentException("lockMode error");
        } else {
            return UHFProtocolParser.buildFlagsHex(lockAccess, lockMode);
        }
    }

    /**
     * 锁定
     *
     * @param accessPwd 访问密码
     * @param lockCode  锁定码
     * @return true:  success false:fail
     */
    @Override
    public synchronized boolean lockMem(String accessPwd, String lockCode) {

        char[] pwd = StringUtility.hexString2Chars(accessPwd);
        char[] hexlockcode = StringUtility.hexString2Chars(lockCode);

        // Delegates with filter bank 1, pointer 0 and count 0. With count 0, the overload replaces
        // the filter data with 00.
        boolean result = lockMem(accessPwd, 1, 0, 0, "", lockCode);
        if (result) {
            return true;
        } else {
            Log.e(TAG, "lockMem() err :" + result);
            return false;
        }
    }

    /**
     * 锁定
     *
     * @param accessPwd   访问密码
     * @param filterBank  过滤区 Bank_EPC,Bank_TID,Bank_USER,Bank_PC,Bank_RESERVED
     * @param filterPtr   过滤起始地址
     * @param filterCnt   过滤数据长度(位长度)
     * @param filterData  过滤数据
     * @param lockCode    锁定码
     * @return true:  success false:fail
     */
    @Override
    public boolean lockMem(String accessPwd, int filterBank, int filterPtr,
                           int filterCnt, String filterData, String lockCode) {
        if (StringUtility.isEmpty(accessPwd)) {
            return false;
        }
        if (StringUtility.isEmpty(lockCode)) {
            return false;
        }
        // filterCnt is in bits and is rounded up to whole bytes. The hex string, with spaces
        // ignored in the count, must supply at least that many bytes. Example: 20 bits need 3
        // bytes, so at least 6 hex digits.
        if (filterCnt > 0) {
            if (StringUtility.isEmpty(filterData)) {
                return false;
            }
            int len = filterCnt / 8;
            int v = filterCnt % 8 == 0 ? 0 : 1;
            if (filterData.replace(" ", "").length() / 2 < (len + v)) {
                return false;
            }
        } else {
            // With no filter, a one-byte 00 placeholder is sent.
            filterData = "00";
        }

        char[] pwd = StringUtility.hexString2Chars(accessPwd);
        char[] fData = StringUtility.hexString2Chars(filterData);
        char[] hexlockcode = StringUtility.hexString2Chars(lockCode);

        int result = DeviceAPI.getInstance().UHFLockMemEx(pwd, (char) filterBank,
                filterPtr, filterCnt, fData, hexlockcode);
        if (result == 0) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public synchronized boolean killTag(String accessPwd) {
        if (StringUtility.isEmpty(accessPwd)) {
            return false;
        }
        // Kills without a filter: bank 1, pointer 0, count 0 and placeholder 00.
        return killTag(accessPwd, 1, 0, 0, "00");
    }

    @Override
    public boolean killTag(String accessPwd, int filterBank, int filterPtr,
                           int filterCnt, String filterData) {
        if (StringUtility.isEmpty(accessPwd)) {
            return false;
        }
        // Same bit-to-byte rule as lockMem; for example, 12 bits need 2 bytes, so 4 hex digits.
        if (filterCnt > 0) {
            if (StringUtility.isEmpty(filterData)) {
                return false;
            }
            int len = filterCnt / 8;
            int v = filterCnt % 8 == 0 ? 0 : 1;
            if (filterData.replace(" ", "").length() / 2 < (len + v)) {
                return false;
            }
        } else {
            filterData = "00";
        }

        char[] pwd = StringUtility.hexString2Chars(accessPwd);
        char[] fData = StringUtility.hexString2Chars(filterData);
        int result = DeviceAPI.getInstance().UHFKillTagEx(pwd, (char) filterBank,
                filterPtr, filterCnt, fData);
        if (result == 0) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public String readData(String accessPwd, int bank, int ptr, int cnt) {
        if (StringUtility.isEmpty(accessPwd) || !StringUtility.isHexNumberRex(accessPwd)) {
            return null;
        }
        // Reads without a filter: bank 1, pointer 0, count 0 and placeholder 00.
        return readData(accessPwd, 1, 0, 0, "00", bank, ptr, cnt);
    }

    @Override
    public String readData(String accessPwd, int filterBank, int filterPtr, int filterCnt,
                           String filterData, int bank, int ptr, int cnt) {
        if (StringUtility.isEmpty(accessPwd) || !StringUtility.isHexNumberRex(accessPwd)) {
            return null;
        }
        // filterData must be non-empty hex even when filterCnt is 0, although it is then replaced
        // with 00.
        if (StringUtility.isEmpty(filterData) || !StringUtility.isHexNumberRex(filterData)) {
            return null;
        }
        if (filterCnt > 0) {
            if (StringUtility.isEmpty(filterData)) {
                return null;
            }
            int len = filterCnt / 8;
            int v = filterCnt % 8 == 0 ? 0 : 1;
            if (filterData.replace(" ", "").length() / 2 < (len + v)) {
                return null;
            }
        } else {
            filterData = "00";
            // A negative filterCnt also falls here and is set to 0.
            filterCnt = 0;
        }

        char[] pwd = StringUtility.hexString2Chars(accessPwd);
        char[] fData = StringUtility.hexString2Chars(filterData);
        char[] result = getDeviceAPI().UHFReadData_Ex2(pwd, (char) filterBank, filterPtr,
                filterCnt, fData, (char) bank, ptr, cnt);
        // Reply: [0] is the status and [1] the data length; the data starts at index 2 and is
        // returned as hex.
        if (result[0] != 0x00) {
            Log.e(TAG, "readData() err :" + (int) result[0]);
            return null;
        }
        char[] data = Arrays.copyOfRange(result, 2, result[1] + 2);
        return StringUtility.chars2HexString(data, data.length);
    }

    @Override
    public boolean writeData(String accessPwd, int bank, int ptr, int cnt, String data) {
        if (StringUtility.isEmpty(accessPwd) || StringUtility.isEmpty(data)) {
            return false;
        }
        // Writes without a filter: bank 1, pointer 32, count 0. Because the count is 0, the
        // overload replaces the filter data with 00.
        return writeData(accessPwd, 1, 32, 0, "00", bank, ptr, cnt, data);
    }

    @Override
    public boolean writeData(String accessPwd, int filterBank, int filterPtr, int filterCnt,
                             String filterData, int bank, int ptr, int cnt, String data) {
        if (StringUtility.isEmpty(accessPwd) || !StringUtility.isHexNumberRex(accessPwd)) {
            return false;
        }
        if (StringUtility.isEmpty(data) || !StringUtility.isHexNumberRex(data)) {
            return false;
        }
        if (filterCnt > 0) {
            if (StringUtility.isEmpty(filterData)) {
                return false;
            }
            int len = filterCnt / 8;
            int v = filterCnt % 8 == 0 ? 0 : 1;
            if (filterData.replace(" ", "").length() / 2 < (len + v)) {
                return false;
            }
        } else {
            filterData = "00";
            filterCnt = 0;
        }

        char[] pwd = StringUtility.hexString2Chars(accessPwd);
        char[] fData = StringUtility.hexString2Chars(filterData);
        char[] writeData = StringUtility.hexString2Chars(data);
        // cnt is narrowed to a char here, while blockWriteData passes it to its native call as an
        // int.
        int result = getDeviceAPI().UHFWriteData_Ex2(pwd, (char) filterBank, filterPtr,
                filterCnt, fData, (char) bank, ptr, (char) cnt, writeData);
        if (result == 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Same validation and filter handling as writeData, but uses the native block-write call.
     */
    @Override
    public boolean blockWriteData(String accessPwd, int filterBank, int filterPtr, int filterCnt,
                                  String filterData, int bank, int ptr, int cnt, String data) {
        if (StringUtility.isEmpty(accessPwd) || !StringUtility.isHexNumberRex(accessPwd)) {
            return false;
        }
        if (StringUtility.isEmpty(data) || !StringUtility.isHexNumberRex(data)) {
            return false;
        }
        if (filterCnt > 0) {
            if (StringUtility.isEmpty(filterData)) {
                return false;
            }
            int len = filterCnt / 8;
            int v = filterCnt % 8 == 0 ? 0 : 1;
            if (filterData.replace(" ", "").length() / 2 < (len + v)) {
                return false;
            }
        } else {
            filterData = "00";
            filterCnt = 0;
        }

        char[] pwd = StringUtility.hexString2Chars(accessPwd);
        char[] fData = StringUtility.hexString2Chars(filterData);
        char[] writeData = StringUtility.hexString2Chars(data);
        int result = getDeviceAPI().UHFBlockWriteData(pwd, (char) filterBank, filterPtr,
                filterCnt, fData, (char) bank, ptr, cnt, writeData);
        if (result == 0) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean eraseData(String accessPwd, int filterBank, int filterPtr, int filterCnt,
                             String filterData, int bank, int ptr, int cnt) {
        if (StringUtility.isEmpty(accessPwd) || !StringUtility.isHexNumberRex(accessPwd)) {
            return false;
        }
        if (StringUtility.isEmpty(filterData) || !StringUtility.isHexNumberRex(filterData)) {
            return false;
        }
        if (filterCnt > 0) {
            if (StringUtility.isEmpty(filterData)) {
                return false;
            }
            int len = filterCnt / 8;
            int v = filterCnt % 8 == 0 ? 0 : 1;
            if (filterData.replace(" ", "").length() / 2 < (len + v)) {
                return false;
            }
        } else {
            filterData = "00";
            filterCnt = 0;
        }

        char[] pwd = StringUtility.hexString2Chars(accessPwd);
        char[] fData = StringUtility.hexString2Chars(filterData);
        // filterCnt is narrowed to a char for this call, so only its low 16 bits are sent.
        int result = getDeviceAPI().UHFEraseDataEx(pwd, (char) filterBank, filterPtr,
                (char) filterCnt, fData, (char) bank, ptr, cnt);
        if (result == 0) {
            return true;
        } else {
            Log.e(TAG, "eraseData() err :" + result);
            return false;
        }
    }

    /**
     * 获取当前连接状态
     *
     * @return
     */
    @Override
    public ConnectionStatus getConnectStatus() {
        return connectionStatus;
    }

    /**
     * 是否在盘点
     *
     * @return true: start inventory 已开始盘存 false: stop inventory 已停止盘存
     */
    @Override
    public boolean isInventorying() {
        return isWorking;
    }

    @Override
    public int getErrCode() {
        // Returns the native layer's last error code; read it after a call that returned false or
        // null.
        return getDeviceAPI().GetLastError();
    }


    /**
     * Refuses to start while an inventory runs or the module is unpowered. A null context or an
     * empty value throws IllegalArgumentException.
     */
    @Override
    public synchronized boolean startLocation(Context context, String value, int match, int offset, IUHFLocationCallback callback) {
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

        if (TextUtils.isEmpty(value)) {
            throw new IllegalArgumentException("label is null!");
        }

        // An odd-length hex value gets a trailing 0, and the filter length is 4 bits per digit.
        // For example, ABC becomes ABC0 with 16 bits.
        if (value.length() % 2 == 1) {
            value = value + "0";
        }

        if (!setFilter(match, offset, value.length() * 4, value)) {
            Log.e(TAG, "setFilter() fail!");
            return false;
        }

        // isLocation is set before the start so that startInventory creates the reader thread even
        // without an inventory callback. The handler is created once, on the first context's main
        // looper, and reused after that.
        isLocation = true;
        locationCallback = callback;
        if (handler == null) {
            handler = new LocationHandler(context);
        }
        if (startInventoryTag()) {
            return true;
        } else {
            // On failure the flag is reset, but the filter set above stays on the module.
            isLocation = false;
            return false;
        }
    }

    @Override
    public boolean startRadarLocation(Context context, String value, int match,
                                      int offset, IUHFRadarLocationCallback callback) {
        // The reader thread is stopped first. A new locator is created on every call and given
        // this device.
        stopInventoryThread();
        uhfRadarLocation_qcom = new UhfRadarLocator(context, this);
        return uhfRadarLocation_qcom.start(value, match, offset, callback);
    }

    @Override
    public boolean stopRadarLocation() {
        if (uhfRadarLocation_qcom != null) {
            uhfRadarLocation_qcom.stop();
        }
        return true;
    }

    @Override

    public boolean setDynamicDistance(int value) {
        // The value is narrowed to a char; a native result of 0 means success.
        return getDeviceAPI().UHFSetPowerOnDynamic((char) value) == 0;
    }

    private UhfMultiTagsLocator tagLocate_qcom;

    @Override
    public ITagLocate getTagLocate(Context context) {
        // Created once with the first context and reused; contexts passed later are ignored.
        if (tagLocate_qcom == null) {
            tagLocate_qcom = new UhfMultiTagsLocator(context, this);
        }
        return tagLocate_qcom;
    }

    /**
     * Signals the thread and drops the reference without joining. The old thread may finish its
     * current pass after this returns.
     */
    private void stopInventoryThread() {
        if (inventoryThread != null) {
            inventoryThread.requestStop();
            inventoryThread = null;
        }
    }


    @Override
    public synchronized boolean stopLocation() {
        if (isInventorying()) {
            setWorking(false);
            stopInventory();
        } else {
            Log.e(TAG, "startLocation() net start!");
        }
        // A 100 ms pause follows the stop, then the filter is cleared with bank 1, pointer 32 and
        // length 0.
        SystemClock.sleep(100);
        setFilter(1, 32, 0, "00");
        // Moving idleTime 100000 ms ahead keeps the idle test false for about 102 s, so during
        // that time the thread polls every 10 ms instead of waiting 100 ms.
        idleTime = SystemClock.elapsedRealtime() + 100000;
        // isLocation is cleared last, so the thread can still post location messages until this
        // line runs.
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
    public void setInventoryCallback(IUHFInventoryCallback callback) {
        // Takes effect at once for a running thread. A thread is only created, though, if a
        // callback or location mode is set when inventory starts.
        inventoryCallback = callback;
    }


    @Override
    public boolean writeDataToEpc(String accessPwd, int filterBank, int filterPtr,
                                  int filterCnt, String filterData, String data) {
        // Data must be whole 16-bit words, which means a multiple of four hex digits.
        if (data == null || data.length() == 0 || (data.length() % 4) != 0) {
            throw new IllegalArgumentException(
                    "Write data of the length of the string must be in multiples of four!");
        }

        // 写入EPC区时在数据前加上PC
        String wdata = StringUtility.byte2HexString((byte) (((data.length() / 2) / 2) << 3)) + "00";
        // A PC word is put in front: the word count shifted left by 3 as the high byte, and 00 as
        // the low byte. Example: 24 hex digits are 6 words, 6 << 3 = 0x30, so 3000 is prefixed,
        // wLen is 7 and the write starts at word 1 of bank 1. Only the low 8 bits of the shifted
        // count are kept.
        wdata += data;
        int wLen = wdata.length() / 2 / 2;

        return writeData(accessPwd, filterBank, filterPtr, filterCnt, filterData, 1, 1, wLen, wdata);
    }

    @Override
    public boolean writeDataToEpc(String accessPwd, String data) {
        // Writes without a filter: bank 0, pointer 0 and count 0.
        return writeDataToEpc(accessPwd, 0, 0, 0, "00", data);
    }

    /**
     * 判断上电电压
     */
    public byte[] UHFVerifyVoltage() {
        return getDeviceAPI().UHFVerifyVoltage();
    }

    @Override
    public boolean setFastInventoryMode(final FastInventoryEntity entity) {
        // Sends a raw 4-byte command through the pass-through call, with byte 2 carrying
        // entity.getCr(). Success needs a native result of 0, at least one reply byte, and that
        // byte equal to 1.
        byte[] fastInventory = new byte[4];
        fastInventory[0] = (byte) 0x64;
        fastInventory[1] = 0x01;
        fastInventory[2] = (byte) entity.getCr();
        fastInventory[3] = 0x00;
        byte[] rev = new byte[512];
        int[] revLen = new int[1];
        int result = getDeviceAPI().UHFUnvarnishedTransmission(fastInventory, fastInventory.length, rev, revLen);
        if (result == 0 && revLen[0] > 0) {
            return rev[0] == ((byte) 0x01);
        } else {
            Log.d(TAG, "setFastInventoryMode result:" + result);
            return false;
        }
    }

    @Override
    public int getFastInventoryMode() {
        // Needs at least two reply bytes, the first equal to 1; the second, read as a signed byte,
        // is the mode. Anything else returns -1.
        byte[] getFastInventory = new byte[3];
        getFastInventory[0] = (byte) 0x66;
        getFastInventory[1] = 0x00;
        getFastInventory[2] = 0x00;
        byte[] rev = new byte[512];
        int[] revLen = new int[1];

        int result = getDeviceAPI().UHFUnvarnishedTransmission(getFastInventory, getFastInventory.length, rev, revLen);
        if (result == 0 && revLen[0] > 1) {
            if (rev[0] == ((byte) 0x01)) {
                return rev[1];
            }
        }
        Log.d(TAG, "getFastInventoryMode result:" + result);
        return -1;
    }

    public int getLBTMode() {
        // Reply: [0] is the status and [1] the mode.
        char[] rev = getDeviceAPI().UHFGetFastInventoryMode(2, 0);
        if (rev[0] == 0x00) {
            return rev[1];
        } else {
            return -1;
        }
    }

    public boolean setLBTMode(boolean open) {
        // open is sent as 1 or 0 in the second argument; the other arguments are fixed.
        int result = DeviceAPI.getInstance()
                .UHFSetFastInventoryMode(0, open ? 1 : 0, 2, 0, 0);
        if (result == 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Same pass-through exchange as setFastInventoryMode, with a 3-byte command whose second byte
     * is 1 to enable and 0 to disable.
     */
    public boolean setTxBoost(boolean isBoost) {
        byte[] fastInventory = new byte[3];
        fastInventory[0] = (byte) 0x36;
        fastInventory[1] = (byte) (isBoost ? 0x01 : 0x00);
        fastInventory[2] = 0x00;
        byte[] rev = new byte[512];
        int[] revLen = new int[1];
        int result = getDeviceAPI().UHFUnvarnishedTransmission(fastInventory, fastInventory.length, rev, revLen);
        if (result == 0 && revLen[0] > 0) {
            return rev[0] == ((byte) 0x01);
        } else {
            Log.d(TAG, "setTxBoost result:" + result);
            return false;
        }
    }

    public int getTxBoost() {
        // Mirrors getFastInventoryMode: at least two reply bytes, the first equal to 1, and the
        // second returned as a signed byte.
        byte[] getTxBoost = new byte[3];
        getTxBoost[0] = (byte) 0x38;
        getTxBoost[1] = 0x00;
        getTxBoost[2] = 0x00;
        byte[] rev = new byte[512];
        int[] revLen = new int[1];

        int result = getDeviceAPI().UHFUnvarnishedTransmission(getTxBoost, getTxBoost.length, rev, revLen);
        if (result == 0 && revLen[0] > 1) {
            if (rev[0] == ((byte) 0x01)) {
                return rev[1];
            }
        }
        Log.d(TAG, "getTxBoost result:" + result);
        return -1;
    }

    @Override
    public boolean factoryReset() {
        // Unlike most calls here, the native reset reports success with 1. inventoryMode is set
        // back to 0 only on success.
        boolean isSuccess = getDeviceAPI().FactoryReset() == 1 ? true : false;
        if (isSuccess) {
            inventoryMode = 0;
        }
        return isSuccess;
    }

    public synchronized int setDebug(boolean debug) {
        return getDeviceAPI().UHFSetDebug(debug ? 1 : 0);
    }

    /**
     * Without a filter entity the defaults are bank 0, offset 0, length 0 and data 0000. An
     * entity's data must be hex even when its length is 0.
     */
    public boolean setProtectedModeAndShortRangeMode(String password, FilterEntity filterEntity, boolean protect, boolean shortRangeMode) {
        if (StringUtility.isEmpty(password) || !StringUtility.isHexNumberRex(password)) {
            return false;
        }
        int ufCnt = 0;
        int filterBank = 0;
        int ufPtr = 0;

        String filterData = "0000";
        if (filterEntity != null) {
            filterBank = filterEntity.getFilterBank();
            ufCnt = filterEntity.getFilterLength();
            ufPtr = filterEntity.getFilterOffset();
            filterData = filterEntity.getFilterData();
        }

        if (StringUtility.isEmpty(filterData) || !StringUtility.isHexNumberRex(filterData)) {
            return false;
        }

        // A positive length reads the entity's data again and applies the bit-to-byte rule.
        // Otherwise 00 is sent with length 0.
        if (ufCnt > 0) {
            filterData = filterEntity.getFilterData();
            if (StringUtility.isEmpty(filterData)) {
                return false;
            }

            int len = ufCnt / 8;
            int v = ufCnt % 8 == 0 ? 0 : 1;
            if (filterData.replace(" ", "").length() / 2 < (len + v)) {
                return false;
            }
        } else {
            filterData = "00";
            ufCnt = 0;
        }


        char[] pwd = StringUtility.hexString2Chars(password);
        char[] filterValue = StringUtility.hexString2Chars(filterData);
        // Both switches are sent as 1 or 0.
        char myprotect = (char) (protect ? 1 : 0);
        char myshortRangeMode = (char) (shortRangeMode ? 1 : 0);

        int result = getDeviceAPI().UHFProtectedModeAndShortRangeMode(pwd, (char) filterBank, ufPtr, ufCnt, filterValue, myprotect, myshortRangeMode);
        if (result == 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Same password and filter handling as setProtectedModeAndShortRangeMode. passwordOrData is
     * converted to chars and sent together with bank, address and count.
     */
    public boolean marginRead(String password, FilterEntity filterEntity, int bank, int address, int cnt, String passwordOrData) {
        if (StringUtility.isEmpty(password) || !StringUtility.isHexNumberRex(password)) {
            return false;
        }
        int ufCnt = 0;
        int filterBank = 0;
        int ufPtr = 0;

        String filterData = "0000";
        if (filterEntity != null) {
            filterBank = filterEntity.getFilterBank();
            ufCnt = filterEntity.getFilterLength();
            ufPtr = filterEntity.getFilterOffset();
            filterData = filterEntity.getFilterData();
        }

        if (StringUtility.isEmpty(filterData) || !StringUtility.isHexNumberRex(filterData)) {
            return false;
        }

        if (ufCnt > 0) {
            filterData = filterEntity.getFilterData();
            if (StringUtility.isEmpty(filterData)) {
                return false;
            }

            int len = ufCnt / 8;
            int v = ufCnt % 8 == 0 ? 0 : 1;
            if (filterData.replace(" ", "").length() / 2 < (len + v)) {
                return false;
            }
        } else {
            filterData = "00";
            ufCnt = 0;
        }

        char[] pwd = StringUtility.hexString2Chars(password);
        char[] filterValue = StringUtility.hexString2Chars(filterData);
        char cbank = (char) bank;
        char[] pwordOrData = StringUtility.hexString2Chars(passwordOrData);

        int result = getDeviceAPI().UHFMarginRead(pwd, (char) filterBank, ufPtr, ufCnt, filterValue, cbank, address, (char) cnt, pwordOrData);
        if (result == 0) {
            return true;
        } else {
            return false;
        }
    }


    /**
     * Builds a raw pass-through request and returns the tag's response as hex, or null when the
     * exchange fails. Bad arguments throw IllegalArgumentException.
     */
    public synchronized String authenticateNxpUcodeDna(String accessPwd,
                                                       FilterEntity filter, byte IChallenge_TAM1_bit7,
                                                       String IChallenge_TAM1) {
        // ////////////////////////////////参数验证////////////////////////////////////////////////////////////////////////////////////////////

        if (accessPwd == null || accessPwd.length() != 8) {
            throw new IllegalArgumentException("accessPwd illegal !");
        } else if (IChallenge_TAM1 == null || IChallenge_TAM1.length() == 0) {
            throw new IllegalArgumentException("data is Empty!");
        } else if (IChallenge_TAM1.length() != 20) {
            throw new IllegalArgumentException(
                    "IChallenge_TAM1 data is fixed at 10 bytes!");
        } else if (!StringUtility.isHexNumberRex(IChallenge_TAM1)) {
            throw new IllegalArgumentException(
                    "IChallenge_TAM1 data is not hex number!");
        }

        // The password must be 8 characters, giving 4 bytes, and the challenge 20 hex digits,
        // giving 10 bytes; the password's hex content is not checked here.
        byte[] accessPwds = StringUtility.hexString2Bytes(accessPwd);
        // 过滤数据bank
        int filterBank = 1;
        int filterPtr = 0;
        int filterCnt = 0;
        byte[] filterBuf = null;

        // A filter is used only when its length is positive; otherwise bank 1, offset 0, length 0
        // and no data bytes are sent. The filter data must supply at least length / 4 hex digits.
        if (filter != null && filter.getFilterLength() > 0) {
            filterBank = filter.getFilterBank();
            filterPtr = filter.getFilterOffset();
            filterCnt = filter.getFilterLength();
            if (filterBank < 0 || filterPtr < 0 || filterCnt < 0) {
                throw new IllegalArgumentException(
                        "filterBank or filterPtr or filterCnt error!");
            } else if (filter.getFilterData() == null
                    || filter.getFilterData().length() * 4 < filterCnt) {
                throw new IllegalArgumentException(
                        "filtered data does not match in length!");
            } else {
                // Hex filter data is padded with one '0' when its length is odd.
                // The caller's entity is left as it is.
                String filterData = filter.getFilterData();
                if (filterData.length() % 2 != 0) {
                    filterData = filterData + "0";
                }
                filterBuf = StringUtility.hexString2Bytes(filterData);
            }
        }

        byte[] IChallenge_TAM1B = StringUtility.hexString2Bytes(IChallenge_TAM1);
        // //////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
        int[] revLen = new int[1];
        byte[] body = new byte[1024];
        int len = 0;
        byte[] rev = new byte[512];
        // Request layout: command byte, 4 password bytes, then bank, offset and length as one byte
        // each, filter bytes, the bit-7 byte and the 10 challenge bytes. Without a filter this is
        // 19 bytes. Offsets and lengths above 255 keep only their low byte.
        body[len++] = (byte) 0x8E;
        body[len++] = accessPwds[0];
        body[len++] = accessPwds[1];
        body[len++] = accessPwds[2];
        body[len++] = accessPwds[3];
        body[len++] = (byte) filterBank;
        body[len++] = (byte) filterPtr;
        body[len++] = (byte) filterCnt;

        if (filterBuf != null) {
            for (int i = 0; i < filterBuf.length; i++) {
                body[len++] = filterBuf[i];
            }
        }
        body[len++] = IChallenge_TAM1_bit7;

        for (int i = 0; i < IChallenge_TAM1B.length; i++) {
            body[len++] = IChallenge_TAM1B[i];
        }
        byte[] request = Arrays.copyOf(body, len);

        int result = getDeviceAPI().UHFUnvarnishedTransmission(request,
                request.length, rev, revLen);

        // A first reply byte of 0 means failure. Success needs at least 5 bytes starting 01 00,
        // then a big-endian word count and that many words. Example: a count of 0x0008 returns 16
        // bytes as 32 hex digits.
        if (result == 0 && revLen[0] >= 1) {
            if (LogUtility_qcom.isDebug()) {
                LogUtility_qcom.myLogDebug(TAG, "authenticateNxpUcodeDna result:" + StringUtility.bytesHexString(Arrays.copyOf(rev, revLen[0])));
            }
            int idex = 0;
            if (rev[idex] == 0x00) {
                int t = -1;
                if (revLen[0] > 1) {
                    t = rev[1];
                }
                return null;
            } else if (revLen[0] < 5 || (rev[idex++] != 0x01) || rev[idex++] != 0x00) {
                LogUtility_qcom.myLogDebug(TAG, "authenticateNxpUcodeDna result:false");
                return null;
            }

            int wordCount = (rev[idex++] & 0xFF) << 8;
            wordCount = wordCount | (rev[idex++] & 0xFF);
            byte[] Re_TAM1;
            Re_TAM1 = Arrays.copyOfRange(rev, idex, idex + wordCount * 2);

            return StringUtility.bytes2HexString(Re_TAM1);

        } else {
            return null;
        }
    }

    @Override
    public InventoryModeEntity getEPCAndTIDUserMode() {
        // Reply: [0] is the status, [2] the mode, [3] the offset and [4] the length. The offset
        // and length go to the builder fields that match the mode: mode 2 uses the user pair and
        // mode 10 the reserved pair. Other modes set only the mode.
        char[] result = getDeviceAPI().UHFGetEPCTIDUSERMode();
        if (result != null && result[0] == 0x00) {
            InventoryModeEntity.Builder builder = new InventoryModeEntity.Builder();
            builder.setMode(result[2]);
            if (result[2] == 2) {
                builder.setUserOffset(result[3]);
                builder.setUserLength(result[4]);
            } else if (result[2] == 10) {
                builder.setReservedOffset(result[3]);
                builder.setReservedLength(result[4]);
            } else if (result[2] == InventoryModeEntity.MODE_EPC_TID_RESERVED) {
                builder.setReservedOffset(result[3]);
                builder.setReservedLength(result[4]);
            } else if (result[2] == InventoryModeEntity.MODE_EPC_MEMORY_BANK_EPC) {
                builder.setEpcOffset(result[3]);
                builder.setEpcLength(result[4]);
            } else if (result[2] == InventoryModeEntity.MODE_EPC_MEMORY_BANK_TID) {
                builder.setTidOffset(result[3]);
                builder.setTidLength(result[4]);
            } else if (result[2] == InventoryModeEntity.MODE_EPC_MEMORY_BANK_USER) {
                builder.setUserOffset(result[3]);
                builder.setUserLength(result[4]);
            }

            return builder.build();
        }
        return null;
    }

    @Override
    public boolean eraseData(String accessPwdStr, int bank, int addr, int cnt) {

        // Erases without a filter: bank 1, pointer 0, count 0 and placeholder 00.
        return eraseData(accessPwdStr, 1, 0, 0, "00", bank, addr, cnt);
    }

    @Override
    public void setConnectionStatusCallback(
            ConnectionStatusCallback<Object> btStatusCallback) {
        // Receives every later status change made through setConnectStatus.
        this.btStatusCallback = btStatusCallback;

    }

    /**
     * Switches InventoryThread between RSSI reading and tag reading. startLocation sets it;
     * stopLocation, free and a failed startLocation clear it.
     */
    private boolean isLocation = false;
    private final int MSG_LOCATION = 0;
    private LocationHandler handler = null;
    private IUHFLocationCallback locationCallback = null;
    /**
     * Last level sent to the location callback. New data sets it to a value from 1 to 100, and
     * each decay step lowers it by 20.
     */
    private int lastValue = 0;
    private IUHFInventoryCallback inventoryCallback = null;
    private UhfRadarLocator uhfRadarLocation_qcom = null;

    /**
     * Maps RSSI in dBm to a level: (rssi + 80) * 2, clamped to 1..100. For example, -60 gives 40,
     * -30 gives 120 clamped to 100, and -85 gives -10 clamped to 1.
     */
    private int toValue(float data) {
        int value = (int) NumberUtility.round(2, (data + 100f - 20f)*2);
        if (value > 100) {
            value = 100;
        } else if (value < 1) {
            value = 1;
        }
        return value;
    }

    /**
     * Runs on the main looper of the context given to startLocation, so location callbacks arrive
     * on that thread.
     */
    private class LocationHandler extends Handler {
        public LocationHandler(Context context) {
            super(context.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_LOCATION) {

                // Each new reading cancels the pending decay and restarts the 1000 ms timer, so
                // decay begins only after a full second without readings.
                removeMessages(CLEAN);
                lastValue = toValue((Float) msg.obj);
                if (locationCallback != null) {
                    locationCallback.getLocationValue(lastValue, true);
                }
                sendEmptyMessageDelayed(CLEAN, 1000);
            }
            // 一段时间没有新的定位数据时，逐步降低定位值
            else if (msg.what == CLEAN) {
                // Each step lowers the level by 20 and repeats every 20 ms while the level stays
                // above 0. For example, 50 is reported as 30, 10 and then -10, and then the steps
                // stop. These steps pass false; new readings pass true.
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

    @Override
    public boolean setFilter(int flbank, int flptr, int flcnt,
                             String filterData) {
        // A negative count or pointer returns false. The count is in bits and follows the same
        // bit-to-byte rule as the tag commands. A count of 0 clears the filter with a 00
        // placeholder, and the first native argument is the literal 0.
        if (flcnt < 0 || flptr < 0) {
            return false;
        }
        if (flcnt > 0) {
            if (StringUtility.isEmpty(filterData)) {
                return false;
            }
            int len = flcnt / 8;
            int v = flcnt % 8 == 0 ? 0 : 1;
            if (filterData.replace(" ", "").length() / 2 < (len + v)) {
                return false;
            }
        } else {
            filterData = "00";
        }

        char[] field = StringUtility.hexString2Chars(filterData);

        int result = getDeviceAPI().UHFSetFilter_Ex((char) 0, (char) flbank,
                flptr, flcnt, field);
        if (result == 0) {
            return true;
        } else {
            Log.e(TAG, "setFilter() err :" + result);
            return false;
        }
    }

    public boolean setFilter(List<FilterEntity> filters) {
        // Works only while CONNECTED. A null or empty list clears the filter through the
        // single-filter setter.
        if (connectionStatus != ConnectionStatus.CONNECTED) {
            return false;
        }
        if (filters == null || filters.size() == 0) {
            return setFilter(1, 0, 0, "0000");
        }
        if (filters.size() > 8) {
            // More than 8 filters are rejected with an exception.
            throw new IllegalArgumentException("The number of filters cannot exceed 8!");
        }
        // Packet: two header bytes, then for each filter the bank, big-endian offset, big-endian
        // bit length and ceil(length / 8) data bytes. Example: bank 1, offset 32 and 20 bits of
        // ABCDE, padded to ABCDE0, give 01 00 20 00 14 AB CD E0.
        byte[] sendData = new byte[10240];
        sendData[0] = 110;
        sendData[1] = 0;
        int index = 2;
        for (int f = 0; f < filters.size(); f++) {
            FilterEntity entity = filters.get(f);
            int ufBank = entity.getFilterBank();
            int ufPtr = entity.getFilterOffset();
            int datalen = entity.getFilterLength();
            String databuf = entity.getFilterData();
            LogUtility_qcom.myLogDebug(TAG, "setFilterSendData ufBank:" + ufBank);
            LogUtility_qcom.myLogDebug(TAG, "setFilterSendData ufPtr:" + ufPtr);
            LogUtility_qcom.myLogDebug(TAG, "setFilterSendData datalen:" + datalen);
            LogUtility_qcom.myLogDebug(TAG, "setFilterSendData databuf:" + databuf);
            // A non-positive length, empty data or data shorter than the length makes the method
            // return false before anything is sent.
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
            if (databuf.length() % 2 != 0) {
                databuf = databuf + "0";
            }
            byte[] data = StringUtility.hexString2Bytes(databuf);
            sendData[index++] = (byte) ufBank;
            sendData[index++] = (byte) (ufPtr / 256);
            sendData[index++] = (byte) (ufPtr % 256);
            sendData[index++] = (byte) (datalen / 256);
            sendData[index++] = (byte) (datalen % 256);
            int i = 0;
            while (i < datalen / 8) {
                sendData[index++] = data[i];
                i++;
            }
            if (datalen % 8 > 0) {
                sendData[index++] = data[i];
            }
        }
        byte[] body = Arrays.copyOf(sendData, index);
        byte[] rev = new byte[512];
        int[] revLen = new int[1];
        int result = getDeviceAPI().UHFUnvarnishedTransmission(body, body.length, rev, revLen);
        if (result == 0 && revLen[0] > 0) {
            // Success needs a native result of 0 and a first reply byte of 1.
            return rev[0] == 1;
        }
        Log.d(TAG, "setFilter result:" + result);
        return false;
    }

    @Override
    public synchronized boolean setProtocol(int protocol) {
        int result = getDeviceAPI().UHFSetProtocolType(protocol);
        if (result == 0) {
            return true;
        } else {
            Log.e(TAG, "setProtocol() err :" + result);
            return false;
        }
    }

    @Override
    public synchronized int getProtocol() {
        char[] result = getDeviceAPI().UHFGetProtocolType();
        // Reply: [0] is the status, and the protocol value is read from index 2.
        if (result[0] == 0) {
            return result[2];
        } else
            return -1;
    }

    @Override
    public synchronized boolean setFreHop(float mhz) {
        // MHz are scaled to kHz and truncated; for example, 920.125 becomes 920125.
        int hop = (int) (mhz * 1000);
        int result = getDeviceAPI().R2000_FreHopSet(hop);
        if (result == 0) {
            return true;
        } else {
            Log.e(TAG, "setFreHop() err :" + result);
            return false;
        }
    }

    @Override
    public synchronized boolean setRFLink(int value) {
        int result = getDeviceAPI().UHFSetRFLink((char) value);
        if (result == 0) {
            return true;
        } else {
            Log.e(TAG, "setRFLink() err :" + result);
            return false;
        }
    }

    @Override
    public synchronized int getRFLink() {
        // result[1] is read as a signed byte. A reply holding only the status byte returns -1.
        byte[] result = getDeviceAPI().UHFGetRFLink();
        if (result != null && result[0] == 0) {
            if (result.length > 1)
                return result[1];
            else
                return -1;
        } else {
            Log.e(TAG, "getRFLink() err :" + (result == null ? "null" : String.valueOf(result[0])));
            return -1;
        }
    }

    @Override
    public synchronized boolean setFastID(boolean value) {
        int result = getDeviceAPI().UHFSetFastID((char) (value ? 1 : 0));
        if (result == 0) {
            return true;
        } else {
            Log.e(TAG, "setFastID() err :" + result);
            return false;
        }
    }

    @Override
    public synchronized boolean setTagFocus(boolean value) {
        int result = getDeviceAPI().UHFSetTagFocus((char) (value ? 1 : 0));
        if (result == 0) {
            return true;
        } else {
            Log.e(TAG, "setTagFocus() err :" + result);
            return false;
        }
    }

    public synchronized int getTagFocus() {
        return getDeviceAPI().UHFGetTagFocus();
    }

    public synchronized int getFastId() {
        return getDeviceAPI().UHFGetFastId();
    }

    @Override
    public synchronized boolean setEPCMode() {
        // inventoryMode is set to 0 before the result is checked, so it changes even if the module
        // rejects the command.
        int result = getDeviceAPI().UHFSetEPCUserMode((char) 0, 0, 0, 0, 0);
        inventoryMode = 0;
        if (result == 0) {
            return true;
        } else {
            Log.e(TAG, "setEPCUSERMode() err :" + result);
            return false;
        }
    }

    @Override
    public boolean setEPCAndTIDMode() {
        // As in setEPCMode, inventoryMode becomes 1 whatever the native result is.
        int result = getDeviceAPI().UHFSetEPCUserMode((char) 1, 0, 0, 0, 0);
        inventoryMode = 1;
        if (result == 0) {
            return true;
        } else {
            Log.e(TAG, "setEPCAndTIDMode() err :" + result);
            return false;
        }
    }

    @Override
    public synchronized boolean setEPCAndTIDUserMode(int userOffset, int userLength) {
        // inventoryMode becomes 2 whatever the native result is; the user offset and length go in
        // the second and third arguments.
        int result = getDeviceAPI().UHFSetEPCUserMode((char) 2, userOffset, userLength, 0, 0);
        inventoryMode = 2;
        if (result == 0) {
            return true;
        } else {
            Log.e(TAG, "setEPCAndTIDUserMode() err :" + result);
            return false;
        }

    }

    @Override
    public boolean setEPCAndTIDUserMode(InventoryModeEntity mode) {
        // Picks the offset and length pair that matches the mode. Unlisted modes send 0 and 0, and
        // the LED mode uses the reserved pair.
        int ufCnt = 0;
        int ufPtr = 0;
        if (mode.getMode() == 2) {
            ufPtr = mode.getUserOffset();
            ufCnt = mode.getUserLength();
        } else if (mode.getMode() == 10) {
            ufPtr = mode.getReservedOffset();
            ufCnt = mode.getReservedLength();
        } else if (mode.getMode() == InventoryModeEntity.MODE_EPC_TID_RESERVED) {
            ufPtr = mode.getReservedOffset();
            ufCnt = mode.getReservedLength();
        } else if (mode.getMode() == InventoryModeEntity.MODE_EPC_MEMORY_BANK_EPC) {
            ufPtr = mode.getEpcOffset();
            ufCnt = mode.getEpcLength();
        } else if (mode.getMode() == InventoryModeEntity.MODE_EPC_MEMORY_BANK_TID) {
            ufPtr = mode.getTidOffset();
            ufCnt = mode.getTidLength();
        } else if (mode.getMode() == InventoryModeEntity.MODE_EPC_MEMORY_BANK_USER) {
            ufPtr = mode.getUserOffset();
            ufCnt = mode.getUserLength();
        } else if (mode.getMode() == InventoryModeEntity.MODE_LED_TAG) {
            ufPtr = mode.getReservedOffset();
            ufCnt = mode.getReservedLength();
        }

        // The access password is used only when it is exactly 8 hex digits, packed big-endian; for
        // example, 00000001 gives 1. Anything else sends 0.
        int accessPassword = 0;
        String strAccessPassword = mode.getHexAccessPassword();
        if (strAccessPassword != null && strAccessPassword.length() == 8 && StringUtility.isHexNumberRex(strAccessPassword)) {
            byte[] pwd = StringUtility.hexString2Bytes(strAccessPassword);
            accessPassword = (pwd[0] & 0xFF) << 24 | (pwd[1] & 0xFF) << 16 | (pwd[2] & 0xFF) << 8 | (pwd[3] & 0xFF);
        }else {
            accessPassword = 0;
        }

        // inventoryMode is updated before the native call, whatever its result.
        inventoryMode = mode.getMode();

        int result = getDeviceAPI().UHFSetEPCUserMode((char) mode.getMode(),
                ufPtr, ufCnt, 0, accessPassword);
        if (result == 0) {
            return true;
        } else {
            Log.e(TAG, "setEPCAndTIDUserMode() err :" + result);
            return false;
        }
    }

    public boolean setEPCAndTIDUserModeEx(int mode, int epcLen, int tidLen, int areaOffset, int areaLen) {
        // Mode and counts are each narrowed to a char. On success, TidLength takes tidLen, so
        // parseUHFTag slices the TID to tidLen * 2 bytes.
        int result = getDeviceAPI().UHFSetEPCTIDUSERAddrLength((char) mode, (char) epcLen, (char) tidLen, (char) areaOffset, (char) areaLen);
        if (result == 0) {
            TidLength = tidLen;
            return true;
        } else {
            Log.e(TAG, "setEPCAndTIDUserMode() err :" + result);
            return false;
        }
    }

    public int getEPCAndTIDUserModeEx(int[] epcLen, int[] tidLen, int[] areaOffset, int[] areaLen) {
        // Reply: [0] is the status and [2] the mode. Mode 1 fills epcLen and tidLen from [3] and
        // [4]; mode 2 also fills areaOffset and areaLen from [5] and [6]. Null or empty arrays are
        // skipped, and other modes fill nothing but still return the mode.
        char[] result = getDeviceAPI().UHFGetEPCTIDUSERAddrLength();
        if (result != null && result[0] == 0x00) {
            if (result[2] == 1) {
                if (epcLen != null && epcLen.length > 0) {
                    epcLen[0] = result[3];
                }
                if (tidLen != null && tidLen.length > 0) {
                    tidLen[0] = result[4];
                }
            } else if (result[2] == 2) {
                if (epcLen != null && epcLen.length > 0) {
                    epcLen[0] = result[3];
                }
                if (tidLen != null && tidLen.length > 0) {
                    tidLen[0] = result[4];
                }
                if (areaOffset != null && areaOffset.length > 0) {
                    areaOffset[0] = result[5];
                }
                if (areaLen != null && areaLen.length > 0) {
                    areaLen[0] = result[6];
                }
            }
            return result[2];
        }
        return -1;
    }

    public boolean setEPCAndUserReservedModeEx(int mode, int UserOffset, int UserLength, int ReservedOffset, int ReservedLength) {
        // The reserved offset and length go in the second and third argument slots, and the user
        // pair in the last two.
        int result = getDeviceAPI().UHFSetEPCTIDUSERAddrLength((char) mode, (char) ReservedOffset, (char) ReservedLength, (char) UserOffset, (char) UserLength);
        if (result == 0) {
            // Mode 3 makes parseUHFTag use ReservedLength * 2 bytes for the TID slice and relabel
            // fields through isContainReserved. Any other mode restores 6 and false.
            if (mode == 3) {
                TidLength = ReservedLength;
                isContainReserved = true;
            } else {
                TidLength = 6;
                isContainReserved = false;
            }
            return true;
        } else {
            Log.e(TAG, "setEPCAndUserReservedModeEx() err :" + result);
            return false;
        }
    }

    @Override
    public synchronized int getTemperature() {
        // Reply: [0] is the status, and [1] and [2] form a 16-bit value that is divided by 100. A
        // high byte of 240 or more marks a negative value. For example, 0x0BB8 = 3000 gives 30,
        // and 0xFE0C gives -(65535 - 65036) / 100 = -4, since integer division truncates.
        char[] result = getDeviceAPI().GetTemperature();
        if (result == null || result[0] != 0) {
            return -1;
        } else {
            int data;
            if (result[1] >= 240) {
                data = -((0xFFFF - Integer.valueOf(StringUtility.chars2HexString(new char[]{result[1], result[2]}, 2), 16)) / 100);
            } else {
                data = Integer.valueOf(StringUtility.chars2HexString(new char[]{result[1], result[2]}, 2), 16) / 100;
            }
            return data;
        }
    }

    @Override
    public boolean uhfBlockPermalock(String accessPwd, int filterBank,
                                     int filterPtr, int filterCnt, String filterData, int readLock,
                                     int bank, int startBlock, int blockRange, byte[] mask) {
        // readLock, bank and blockRange are narrowed to chars for the native call; the reply's [0]
        // is the status.
        char[] pwd = StringUtility.hexString2Chars(accessPwd);
        char[] filterValue = StringUtility.hexString2Chars(filterData);
        if (DEBUG) {
            Log.i(TAG, "accessPwd=" + accessPwd + " FilterBank=" + filterBank
                    + " FilterStartaddr=" + filterPtr + " FilterLen=" + filterCnt
                    + " FilterData=" + filterData + " ReadLock=" + readLock + " uBank="
                    + bank + " uPtr=" + startBlock + " uMaskbuf="
                    + StringUtility.bytesHexString(mask));
        }

        char[] result = getDeviceAPI().UHFBlockPermalock_Ex(pwd,
                (char) filterBank, filterPtr, filterCnt, filterValue,
                (char) readLock, (char) bank, startBlock, (char) blockRange, mask);


        if (result[0] == 0) {

            // With readLock 0, the 2 returned bytes are written into mask[0..1]. mask must
            // therefore hold at least 2 bytes.
            if (readLock == 0) {
                char[] temp = Arrays.copyOfRange(result, 2, result[1] + 2);
                mask[0] = (byte) temp[0];
                mask[1] = (byte) temp[1];
            }
            return true;
        } else {
            return false;
        }


    }

    /**
     * Copied from StringUtility.DEBUG when the instance is created. It gates the verbose Gen2 and
     * permalock logs.
     */
    private boolean DEBUG = StringUtility.DEBUG;

    /**
     * Each argument is narrowed to a char and sent in the order shown. A native result of 0 means
     * success.
     */
    public boolean setGen2(int target, int action, int t, int q, int startQ,
                           int minQ, int maxQ, int dr, int coding, int p, int Sel,
                           int Session, int g, int linkFrequency) {
        if (DEBUG) {
            Log.i(TAG, "target=" + String.valueOf(target) + ",action="
                    + String.valueOf(action) + ",t=" + String.valueOf(t) + ",q="
                    + String.valueOf(q) + ",startQ=" + String.valueOf(startQ)
                    + ",minQ=" + String.valueOf(minQ) + ",maxQ=" + String.valueOf(maxQ)
                    + ",dr=" + String.valueOf(dr) + ",coding=" + String.valueOf(coding)
                    + ", p=" + String.valueOf(p) + ",Sel=" + String.valueOf(Sel)
                    + ",Session=" + String.valueOf(Session) + ",g="
                    + String.valueOf(g) + ",linkFrequency="
                    + String.valueOf(linkFrequency));
        }
        int result = getDeviceAPI().SetGen2((char) target, (char) action, (char) t,
                (char) q, (char) startQ, (char) minQ, (char) maxQ, (char) dr,
                (char) coding, (char) p, (char) Sel, (char) Session, (char) g,
                (char) linkFrequency);
        if (result == 0) {
            return true;
        } else {
            return false;
        }

    }

    @Override
    public boolean setGen2(Gen2Entity gen2) {
        int target = gen2.getSelectTarget();
        int action = gen2.getSelectAction();
        int t = gen2.getSelectTruncate();
        int q = gen2.getQ();
        int startQ = gen2.getStartQ();
        int minQ = gen2.getMinQ();
        int maxQ = gen2.getMaxQ();
        int dr = gen2.getQueryDR();
        int coding = gen2.getQueryM();
        int p = gen2.getQueryTRext();
        int Sel = gen2.getQuerySel();
        int Session = gen2.getQuerySession();
        int g = gen2.getQueryTarget();
        int linkFrequency = gen2.getLinkFrequency();
        if (DEBUG) {
            Log.i(TAG, "target=" + String.valueOf(target) + ",action="
                    + String.valueOf(action) + ",t=" + String.valueOf(t) + ",q="
                    + String.valueOf(q) + ",startQ=" + String.valueOf(startQ)
                    + ",minQ=" + String.valueOf(minQ) + ",maxQ=" + String.valueOf(maxQ)
                    + ",dr=" + String.valueOf(dr) + ",coding=" + String.valueOf(coding)
                    + ", p=" + String.valueOf(p) + ",Sel=" + String.valueOf(Sel)
                    + ",Session=" + String.valueOf(Session) + ",g="
                    + String.valueOf(g) + ",linkFrequency="
                    + String.valueOf(linkFrequency));
        }
        int result = getDeviceAPI().SetGen2((char) target, (char) action, (char) t,
                (char) q, (char) startQ, (char) minQ, (char) maxQ, (char) dr,
                (char) coding, (char) p, (char) Sel, (char) Session, (char) g,
                (char) linkFrequency);
        if (result == 0) {
            return true;
        } else {
            return false;
        }

    }

    @Override
    public Gen2Entity getGen2() {
        if (DEBUG) {
            Log.i(TAG, "GetGen2()=========");
        }
        // Reply: [0] is the status and [1] the length, then fourteen settings from index 2 in the
        // order setGen2 sends them.
        char[] result = getDeviceAPI().GetGen2();
        if (result[0] == 0) {
            if (DEBUG) {
                Log.i(TAG, "result data[0]=" + String.valueOf((int) result[0])
                        + "leng data[1]=" + String.valueOf((int) result[1])
                        + "target data[2]=" + String.valueOf((int) result[2])
                        + ",action data[3]=" + String.valueOf((int) result[3])
                        + ",t data[4]=" + String.valueOf((int) result[4]) + ",q data[5]="
                        + String.valueOf((int) result[5]) + ",startQ data[6]="
                        + String.valueOf((int) result[6]) + ",minQ data[7]="
                        + String.valueOf((int) result[7]) + ",maxQ data[8]="
                        + String.valueOf((int) result[8]) + ",dr data[9]="
                        + String.valueOf((int) result[9]) + ",coding data[10]="
                        + String.valueOf((int) result[10]) + ", p data[11]="
                        + String.valueOf((int) result[11]) + ",Sel data[12]="
                        + String.valueOf((int) result[12]) + ",Session data[13]="
                        + String.valueOf((int) result[13]) + ",g data[14]="
                        + String.valueOf((int) result[14]) + ",linkFrequency data[15]="
                        + String.valueOf((int) result[15]));
            }
            char[] arrayf = Arrays.copyOfRange(result, 2, result[1] + 2);
            Gen2Entity entity = new Gen2Entity();
            entity.setSelectTarget(arrayf[0]);
            entity.setSelectAction(arrayf[1]);
            entity.setSelectTruncate(arrayf[2]);
            entity.setQ(arrayf[3]);
            entity.setStartQ(arrayf[4]);
            entity.setMinQ(arrayf[5]);
            entity.setMaxQ(arrayf[6]);
            entity.setQueryDR(arrayf[7]);
            entity.setQueryM(arrayf[8]);
            entity.setQueryTRext(arrayf[9]);
            entity.setQuerySel(arrayf[10]);
            entity.setQuerySession(arrayf[11]);
            entity.setQueryTarget(arrayf[12]);
            entity.setLinkFrequency(arrayf[13]);
            return entity;
        } else {
            if (DEBUG) {
                Log.i(TAG, "error=" + String.valueOf(result[0]));
            }
            return null;
        }
    }

    /**
     * Holds the argument of the last uhfJump2Boot call, or 1 for the form with no argument.
     */
    int type = 1;

    @Override
    public synchronized boolean uhfJump2Boot() {
        type = 1;
        return DeviceAPI.getInstance().UHFJump2Boot() == 0;
    }

    @Override
    public boolean uhfJump2Boot(int year) {
        type = year;
        return DeviceAPI.getInstance().UHFToBoot(year) == 0;
    }

    @Override
    public synchronized boolean uhfStartUpdate() {
        return DeviceAPI.getInstance().UHFStartUpdate() == 0;
    }

    @Override
    public synchronized boolean uhfUpdating(byte[] programData) {
        // A null chunk, or one longer than 64 bytes, returns false without a native call.
        if (programData == null || programData.length > 64) return false;
        Log.e(TAG, "uhfUpdating() data.length :" + programData.length);
        return DeviceAPI.getInstance().UHFUpdating(programData, programData.length) == 0;
    }

    @Override
    public synchronized boolean uhfStopUpdate() {
        return DeviceAPI.getInstance().UHFStopUpdate() == 0;
    }

    @Override
    public synchronized int getCW() {
        // Reply: [0] is the status and [1] the value. Any other status returns -1.
        char[] receive = getDeviceAPI().UHFGetCW();
        if (receive[0] == 0x00) {
            return receive[1];
        } else {
            return -1;
        }
    }

    @Override
    public boolean setCW(int data) {
        int result = getDeviceAPI().UHFSetCW((char) data);
        if (result == 0) {
            return true;
        } else {
            return false;
        }
    }

}
