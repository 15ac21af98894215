/*
 * Controls a UHF RFID reader module over a serial port as one shared instance that wraps native
 * DeviceAPI commands. init powers the module, either through Module or through UHFInit, then opens
 * the UART and moves the connection status from CONNECTING to CONNECTED; free and powerOff undo
 * this. Most setters cast their arguments to char codes, send one native command and treat a zero
 * status as success. Tags come from a single inventory or from a continuous inventory whose frames
 * are pulled from a native buffer and parsed into UHFTAGInfo; the fields inventoryMode, TidLength
 * and isContainReserved decide how the trailing data is split. An InventoryThread passes each tag
 * to the inventory callback or, in location mode, passes RSSI values to a main-looper handler that
 * turns them into a 1–100 level.
 */
package com.rscja.team.qcom.deviceapi;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.rscja.deviceapi.LockCodeBuilder;
import com.rscja.deviceapi.Module;
import com.rscja.deviceapi.UhfBase;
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

/**
 * Holds the mutable reader state (power, working flag, inventory mode, parsing lengths,
 * callbacks). Caller threads and InventoryThread share this state, so the order in which fields
 * are set matters in the start and stop methods below.
 */
public class UHFUartDevice extends UhfBase implements IUHF, IUHFOfAndroidUart,ISingleAntenna,IHandheldRFID {
    private final static String TAG = StringUtility.LOG_TAG_PREFIX + "UHF";
    /**
     * Instance created on the first getInstance call; every later call returns this same object.
     */
    private static UHFUartDevice single = null;
    /**
     * Counted in words: the parsers take 2 * TidLength bytes as TID, so the default of 6 gives 12
     * bytes. setEPCAndTIDUserModeEx and setEPCAndUserReservedModeEx reassign it.
     */
    protected int TidLength = 6; //TID数据长度：默认为6,即12个字节
    /**
     * When true, both parsers shift their results after parsing: user data moves to reserved, TID
     * moves to user, and TID becomes null. Only setEPCAndUserReservedModeEx with mode 3 sets it.
     */
    private boolean isContainReserved = false;//是否需要解析reserver
    private boolean DEBUG = StringUtility.DEBUG;
    protected DeviceConfiguration_qcom config;
    /**
     * Scratch buffer reused for every frame from UHFGetReceived_EX2. readTagFromBuffer and
     * readRssi both zero it and refill it, so a parsed result is only valid until the next read.
     */
    private byte[] uhfdata = new byte[512];
    private ConnectionStatus connectionStatus = ConnectionStatus.DISCONNECTED;
    private ConnectionStatusCallback<Object> btStatusCallback = null;
    /**
     * Chooses how powerOn and powerOff work: through Module with code 3 when true, or through
     * UHFInit/UHFFree with the configured device name when false. powerOff clears it, so
     * setPowerOnBySystem must be called again before each init that should use Module.
     */
    private boolean isPowerOnBySystem = false;    //是否开启系统电源
    /**
     * Backs isInventorying. It becomes true when a start command succeeds and false in
     * stopInventory, free and stopLocation. It does not track whether InventoryThread is alive.
     */
    private boolean isWorking = false;


    /**
     * Message codes for LocationHandler. MSG_LOCATION carries a Float RSSI, and CLEAN drives the
     * decay of the level once readings stop.
     */
    private final int CLEAN = 1;
    private final int MSG_LOCATION = 0;
    private InventoryThread inventoryThread = null;     //盘点标签线程
    private LocationHandler handler = null;
    private IUHFLocationCallback locationCallback = null;
    /**
     * Last level reported to locationCallback. A reading sets it in the range 1..100, and each
     * CLEAN message lowers it by 20.
     */
    private int lastValue = 0;
    private IUHFInventoryCallback inventoryCallback = null;//连续盘存回调
    private UhfRadarLocator uhfRadarLocation_qcom = null;//雷达定位
    private boolean isLocation = false;
    private UhfMultiTagsLocator tagLocate_qcom = null;//多标签定位
    /**
     * Decides how the extra data in a tag frame is read. Mode 10 treats all of it as reserved
     * data; other modes split it into TID and user data.
     */
    private int inventoryMode = 0;//盘存模式 ,MODE_EPC=0;     MODE_EPC_TID=1; MODE_EPC_USER=2;MODE_EPC_RESERVED=10;
    /**
     * Time of the last tag seen by InventoryThread. After more than 2000 ms without tags, and with
     * no inventory running, the thread switches from 10 ms sleeps to 100 ms waits. stopLocation
     * pushes it 100 s into the future.
     */
    private long idleTime = SystemClock.elapsedRealtime();
    /**
     * Update mode recorded by the uhfJump2Boot overloads. A value of 3 makes uhfUpdating send the
     * caller's array unchanged instead of a 64-byte packet.
     */
    int type = 1;


    /**
     * UHF设备控制类
     *
     * @throws ConfigurationException
     */
    protected UHFUartDevice() throws ConfigurationException {
        Log.d(TAG, "RFIDWithUHFUART_qcom()");

        // The configuration supplies the UART path used by init and the device name used by
        // UHFInit and UHFFree.
        config = DeviceConfiguration_qcom.builderUHFConfiguration();
    }


    /**
     * 获取实例对象
     *
     * @return
     */
    public synchronized static UHFUartDevice getInstance() throws ConfigurationException {
        // Uses a check, lock, check sequence, so only the first caller builds the instance and a
        // ConfigurationException from the constructor reaches that caller.
        if (single == null) {
            synchronized (UHFUartDevice.class) {//锁的是class
                if (single == null) {
                    single = new UHFUartDevice();
                }
            }
        }
        return single;
    }



    /**
     * com.rscja.deviceapi.interfaces.IUHF.init
     *
     * @return
     */
    @Override
    public synchronized boolean init(Context context) {
        // The context is kept for the power-off receiver, the close broadcast and the Module power
        // calls that run during later init and free calls.
        this.context = context;
        return init_R2000();
    }

    /**
     * Opens the module in three steps: power on, then open the UART, then mark the connection.
     * Returns true only when both power and UART open succeed.
     */
    protected synchronized boolean init_R2000() {
        // A second init with power already on returns true without reopening the UART. powerOn is
        // only set after a successful open, so this also skips a module left half open.
        if (isPowerOn()) {
            Log.i(TAG, "uhf already initialized");
            return true;
        }

        registerUhfPowerOffReceiver(context);
        sendBroadcastCloseUHF(context);

        boolean result = false;
        int res = -1;
        if (powerOn()) {
            // A result of -1 or below means the UART open failed. Any value from 0 up counts as
            // connected and sets powerOn and the CONNECTED status.
            res = getDeviceAPI().UHFOpenAndConnect(config.getUart());

            Log.i(TAG, "init() Uart = " + config.getUart());

            if (res > -1) {
                result = true;
                setPowerOn(true);
                setConnectStatus(ConnectionStatus.CONNECTED);
            }else{
                // Closes the UART on a failed open. result stays false, so the powerOff below also
                // runs.
                getDeviceAPI().UHFCloseAndDisconnect();
            }
        } else {
            Log.e(TAG, "init() err UHFInit result:" + res);
        }
        // Each failure path ends here. powerOff also sets DISCONNECTED, so a failed init reports
        // CONNECTING followed by DISCONNECTED to the status callback.
        if (!result) {
            //上电失败或者连接失败时，断电
            powerOff();
        }
        return result;
    }

    /**
     * com.rscja.deviceapi.interfaces.IUHF.free
     *
     * @return
     */
    @Override
    public synchronized boolean free() {
        // free on a module that is not powered returns true without touching the native layer.
        if (!isPowerOn()) {
            Log.e(TAG, "free() isPowerOn false");
            return true;
        }
        // Teardown order: close the UART, clear the working flag, stop the thread, leave location
        // mode, cancel pending CLEAN decay messages, then cut power. Removing CLEAN stops the
        // handler from calling locationCallback after free.
        super.free();
        getDeviceAPI().UHFCloseAndDisconnect();
        setWorking(false);
        //关闭线程
        stopInventoryThread();
        //设置非定位状态
        isLocation = false;
        if (handler != null) {
            handler.removeMessages(CLEAN);
        }
        //关闭电源
        powerOff();

        return true;
    }

    /**
     * 获取硬件版本
     */
    @Override
    public String getHardwareVersion() {
        // Reply layout: index 0 is the status, index 1 is the payload length, and the payload
        // starts at index 2, so its last char is at v2[v2[1] + 1].
        if (!isPowerOn()) {
            return null;
        }
        char[] v2 = getDeviceAPI().UHFGetHardwareVersionType();//获取硬件版本类型
        String result = null;

        if (v2 != null && v2[0] == 0) {
            // If the last payload char is above 0x39, that char is dropped and its value minus
            // 0x30 is appended. Example: length 4 with payload 'A','B','C',0x3A gives "ABC"
            // followed by 10, i.e. "ABC10". Otherwise the whole payload is used as text.
            if (v2[v2[1] + 1] > 0x39) {
                char[] arrs = Arrays.copyOfRange(v2, 2, v2[1] + 1);
                result = new String(arrs) + (v2[v2[1] + 1] - 0x30);
            } else {
                char[] arrs = Arrays.copyOfRange(v2, 2, v2[1] + 2);
                String v = new String(arrs);
                result = v;
            }
        } else {
            Log.e(TAG, "getHardwareType() err:" + (v2 == null ? "null" : String.valueOf(v2[0])));
            return null;
        }

        return result;
    }

    /**
     * 获取版本号
     *
     * @return
     */
    @Override
    public synchronized String getVersion() {
        Log.e(TAG, "getVersion isPowerOn()=" + isPowerOn());
        // Returns null when not powered, so callers must run init first.
        if (!isPowerOn()) {
            return null;
        }
        char[] v = getDeviceAPI().UHFGetHwType();// 获取硬件版本信息
        String result = null;
        // Uses the same status, length and payload layout as getHardwareVersion. The checks below
        // read payload positions 1, 3 and 5, so the payload must be at least 6 chars long.
        if (v != null && v[0] == 0) {
            char[] arrs = Arrays.copyOfRange(v, 2, v[1] + 2);
            Log.e(TAG, "result： " + Arrays.toString(arrs));
            for (int i = 0; i < arrs.length; i++) {
                char aByte = arrs[i];
                Log.e(TAG, "index" + i + " value:" + (int) aByte);
            }
            // If positions 1, 3 and 5 are at or below 0x39, the payload is taken as text such as
            // "V5.1.2" and passed to makeVersion. Otherwise those three chars are turned into
            // numbers by subtracting 0x30 and passed to makeVersion1.
            if (arrs[1] <= 0x39 && arrs[3] <= 0x39 && arrs[5] <= 0x39) {
                result = makeVersion(arrs, new String(arrs));
            } else {
                result = makeVersion1(arrs[1] - 0x30, arrs[3] - 0x30, arrs[5] - 0x30);
            }
        } else {
            Log.e(TAG, "getHardwareType() err:" + (v == null ? "null" : String.valueOf(v[0])));
            return null;
        }

        return result;
    }

    /**
     * Builds "V" + a + "." + b + "." + c and puts a chip prefix in front for a = 3, 5 or 7.
     * Example: (7, 0, 1) gives the major-7 prefix followed by "_V7.0.1", while (2, 0, 1) gives
     * plain "V2.0.1".
     */
    private String makeVersion1(int a, int b, int c) {
        String currentVersion;
        switch (a) {
            case 3:
                currentVersion = "E310_" + "V" + a + "." + b + "." + c;
                break;
            case 5:
                currentVersion = "E510_" + "V" + a + "." + b + "." + c;
                break;
            case 7:
                currentVersion = "E710_" + "V" + a + "." + b + "." + c;
                break;
            default:
                currentVersion = "V" + a + "." + b + "." + c;
                break;
        }
        Log.e(TAG, "makeVersion1：" + currentVersion);
        return currentVersion;
    }


    /**
     * Changes the text only when it starts with 'V' and its second char is '7', '5' or '3'. It
     * then replaces the leading 'V' with the matching prefix plus "_V" and keeps the rest, so
     * "V5.1.2" becomes the major-5 prefix followed by "_V5.1.2". Any other text is returned
     * unchanged.
     */
    private String makeVersion(char[] arrs, String v) {
        Log.e(TAG, "getHardwareType() v:" + v + " arrs[0]=" + arrs[0] + "  arrs[1]=" + arrs[1]);
        if (arrs[0] == 'V') {
            switch (arrs[1]) {
                case '7':
                    v = "E710_V" + v.substring(1, v.length());
                    break;
                case '5':
                    v = "E510_V" + v.substring(1, v.length());
                    break;
                case '3':
                    v = "E310_V" + v.substring(1, v.length());
                    break;
                default:
                    break;
            }
        }
        return v;
    }

    /**
     * 设置串口
     *
     * @param uart
     */
    @Override
    public synchronized void setUart(String uart) {
        // The device name is also reset to "unknown". UHFInit and UHFFree read the name, so the
        // change applies from the next init onwards.
        config.setUart(uart);
        config.setDeviceName("unknown");
    }

    /**
     * Only sets a flag and stores the context. It takes effect at the next init, and powerOff
     * clears the flag afterwards.
     */
    @Override
    public synchronized void setPowerOnBySystem(Context context) {
        this.isPowerOnBySystem = true;
        this.context = context;
    }

    /**
     * 设置功率
     *
     * @param power
     * @return
     */
    @Override
    public synchronized boolean setPower(int power) {
        boolean result = false;
        // The power value is cast to char, so only its low 16 bits reach the module. A status of 0
        // means success.
        int res = getDeviceAPI().UHFSetPower((char) power);
        if (res == 0) {
            result = true;
        } else {
            Log.e(TAG, "setPower() err :" + res);
        }
        return result;
    }

    /**
     * 获取功率
     *
     * @return
     */
    @Override
    public synchronized int getPower() {
        int result = -1;
        char[] level = getDeviceAPI().UHFGetPower();
        // level[0] is the status and level[1] the power value. On failure this returns -1.
        if (level != null && level[0] == 0) {
            result = level[1];
        } else {
            Log.e(TAG, "getPower() err :" + (level == null ? "null" : String.valueOf((int) level[0])));
            return -1;
        }
        return result;
    }

    /**
     * 设置频点
     *
     * @param mode
     * @return
     */
    @Override
    public synchronized boolean setFrequencyMode(int mode) {
        // Maps API mode codes to module channel codes, and getFrequencyMode maps them back.
        // Example: mode 0x08 is sent as channel 0x04, and reading back 0x04 returns 0x08. A mode
        // missing from the table is sent unchanged.
        int channel = mode;
        switch (mode) {
            case 0x01:
                channel = 0x01;
                break;
            case 0x02:
                channel = 0x00;
                break;
            case 0x04:
                channel = 0x02;
                break;
            case 0x08:
                channel = 0x04;
                break;
            // These case labels are hex literals, so callers must pass 0x16, 0x32, 0x33 or 0x34
            // (22, 50, 51, 52 in decimal), not the decimal numbers 16, 32, 33 or 34.
            case 0x16:
                channel = 0x05;
                break;
            case 0x80:
                channel = 0x07;
                break;
            case 0x32:
                channel = 0x06;
                break;
            case 0x33:
                channel = 0x08;
                break;
            case 0x34:
                channel = 0x09;
                break;
        }

        boolean result = false;
        // Sends the translated channel. setFrequencyMode returns true only for status 0.
        int res = getDeviceAPI().UHFSetFrequency_EX((char) channel);
        if (res == 0) {
            result = true;
        } else {
            Log.e(TAG, "setFrequencyMode() err :" + res);
        }
        return result;
    }

    /**
     * 获取频点
     */
    @Override
    public synchronized int getFrequencyMode() {
        int result = -1;
        char[] freMode = getDeviceAPI().UHFGetFrequency_Ex();

        // freMode[0] is the status and freMode[1] the module channel code. On failure this returns
        // -1.
        if (freMode != null && freMode[0] == 0) {
            char f = freMode[1];
            Log.e(TAG, "getFrequencyMode() freMode :" + (int) f);
            result = f;
            // Inverse of the table in setFrequencyMode. A module code without a case, such as
            // 0x03, is returned as it is.
            switch (f) {
                case 0x00:
                    result = 0x02;
                    break;
                case 0x01:
                    result = 0x01;
                    break;
                case 0x02:
                    result = 0x04;
                    break;
                case 0x04:
                    result = 0x08;
                    break;
                case 0x05:
                    result = 0x16;
                    break;
                case 0x06:
                    result = 0x32;
                    break;
                case 0x07:
                    result = 0x80;
                    break;
                case 0x08:
                    result = 0x33;
                    break;
                case 0x09:
                    result = 0x34;
                    break;
            }
        } else {
            Log.e(TAG, "getFrequencyMode() err :" + (freMode == null ? "null" : String.valueOf((int) freMode[0])));
            return -1;
        }
        return result;
    }

    /**
     * 开始盘点标签,标签数据将保存在缓冲区,通过readTagFromBuffer()获取
     *
     * @return
     */
    @Override
    public synchronized boolean startInventoryTag() {

        // Clearing inventoryParameter makes readTagFromBuffer parse neither frequency nor phase
        // data for this run.
        inventoryParameter = null;
        return startInventory((char) 0, (char) 0, 0x06);
    }

    /**
     * The (resMem, resMemLen) pair asks for extra trailing fields: 0xFF/0xFE requests frequency
     * point data and 0xFF/0xFF requests phase. Phase is checked second, so it wins when both are
     * requested.
     */
    public synchronized boolean startInventoryTag(InventoryParameter inventoryParameter) {

        char resMem = 0;
        char resMemLen = 0;
        if (inventoryMode == InventoryModeEntity.MODE_EPC_RESERVED && inventoryParameter != null) {
            inventoryParameter.getResultData();
        }

        if (inventoryParameter != null && inventoryParameter.getResultData() != null) {
            if (inventoryParameter.getResultData().isNeedFrequencyPoint()) {
                resMem = 0xFF;
                resMemLen = 0xFE;
            }
            if (inventoryParameter.getResultData().isNeedPhase()) {
                resMem = 0xFF;
                resMemLen = 0xFF;
            }
        }

        // The parameter is stored only after a successful start. readTagFromBuffer then knows
        // which trailing fields the frames carry, and a failed start leaves the previous value in
        // place.
        if (startInventory(resMem, resMemLen, 0x06)) {
            this.inventoryParameter = inventoryParameter;
            return true;
        }
        return false;
    }

    private synchronized boolean startInventoryTag(int resMem, int setResMemLen, int setAdrTID) {

        inventoryParameter = null;
        return startInventory((char) 0, (char) 0, 0x06);
    }

    /**
     * Starts a timed inventory. It refuses to start while isWorking is set, and it shares the
     * thread-start rule of startInventory.
     */
    protected synchronized boolean UHFInventoryTempTag(int period) {
        boolean flag = false;
        if (this.isInventorying()) {
            Log.e(TAG, "startInventoryTag() already start!");
            return false;
        }
        char op = 1;
        char[] cycles = new char[2];
        // The period is multiplied by 100 and sent as two big-endian bytes. Example: period 5
        // gives 500 = 0x01F4, sent as {0x01, 0xF4}. Only bits 0..15 are kept, so period 700 gives
        // 70000 = 0x11170, sent as {0x11, 0x70}.
        int value = period * 100;
        int cmd_cycles_h = ((value) >> 8) & 0xFF;
        int cmd_cycles_l = (value) & 0xFF;
        cycles[0] = (char) cmd_cycles_h;
        cycles[1] = (char) cmd_cycles_l;
        int result = getDeviceAPI().UHFInventoryTempTag(op, cycles);
        if (result == 0) {
            this.setWorking(true);
            // A thread is only started when there is a callback or location mode to feed, and an
            // existing thread is reused. With neither, the caller must poll readTagFromBuffer.
            if (inventoryCallback != null || isLocation) {
                if (inventoryThread == null) {
                    inventoryThread = new InventoryThread();
                    inventoryThread.start();
                }
            }
            flag = true;
        } else {
            Log.e(TAG, "startInventory() err :" + result);
        }

        return flag;
    }

    /**
     * Single start path for continuous inventory. It refuses while isWorking is set, so a second
     * start without stopInventory returns false.
     */
    private synchronized boolean startInventory(int resMem, int setResMemLen, int setAdrTID) {
        boolean flag = false;

        if (this.isInventorying()) {
            Log.e(TAG, "startInventoryTag() already start!");
            return false;
        }

        int result = getDeviceAPI().UHFInventory_EX_cnt((char) resMem, (char) setResMemLen, (char) setAdrTID);
        if (result == 0) {
            this.setWorking(true);
            // The callback must be registered before this point for a thread to start. Calling
            // setInventoryCallback after a start that found no thread running does not start one.
            if (inventoryCallback != null || isLocation) {
                if (inventoryThread == null) {
                    inventoryThread = new InventoryThread();
                    inventoryThread.start();
                }
            }

            flag = true;
        } else {
            Log.e(TAG, "startInventory() err :" + result);
        }
        return flag;
    }

    /**
     * 读取缓冲区数据,仅返回一个标签数据.读取后标签将被清除
     *
     * @return
     */
    @Override
    public synchronized UHFTAGInfo readTagFromBuffer() {
        // The flags come from the parameter stored by a successful
        // startInventoryTag(InventoryParameter). After the no-argument start both are false.
        boolean isNeedFrequencyPoint = false;
        boolean isNeedPhase = false;
        if (inventoryParameter != null && inventoryParameter.getResultData() != null) {
            isNeedFrequencyPoint = inventoryParameter.getResultData().isNeedFrequencyPoint();
        }
        if (inventoryParameter != null && inventoryParameter.getResultData() != null) {
            isNeedPhase = inventoryParameter.getResultData().isNeedPhase();
        }

        // Zeroing the buffer keeps bytes from a longer earlier frame from being read as part of
        // this one.
        for (int i = 0; i < uhfdata.length; i++) {
            uhfdata[i] = 0;
        }
        // A positive result means a frame was copied into uhfdata. Per the method's own comment,
        // that frame is removed from the module buffer, so each tag is returned once.
        int result = getDeviceAPI().UHFGetReceived_EX2(uhfdata);
        if (result > 0) {
            if(LogUtility_qcom.isDebug()){
                LogUtility_qcom.myLogDebug(TAG,"data="+ StringUtility.bytesHexString(uhfdata,result));
            }
            UHFTAGInfo info = new UHFTAGInfo();
            info.setTimestamp(System.currentTimeMillis());
            // Frame layout: byte 0 is the PC+EPC length, bytes 1-2 are the PC, the EPC runs up to
            // epcOffset, and then come a 2-byte big-endian extra-data length, the extra data, 2
            // bytes of RSSI and 2 bytes of antenna. Example: byte 0 = 14 gives epcOffset 15, EPC
            // bytes 3..14 and the length at 15-16.
            int epcOffset = uhfdata[0] + 0x01;// EPC结束位置，其后2字节为附加数据长度
            int dataLengthH = uhfdata[epcOffset] & 0xFF;
            int dataLengthL = uhfdata[epcOffset + 1] & 0xFF;
            int dataLength = (dataLengthH << 0x08) | dataLengthL;
            int tidLength = 0;
            boolean isNeedFrequencyPointInfo = isNeedFrequencyPoint;//是否有频点数据
            //附加数据（TID/USER/Reserved）位置
            int dataStartIndex = epcOffset + 2;
            int dataEndIndex = dataStartIndex + dataLength;
            int rssiIndex;

            // A non-zero extra length means TID, user, reserved, frequency or phase bytes follow
            // the EPC. Otherwise RSSI comes right after the length field.
            if (dataEndIndex - dataStartIndex > 0) {
                int EpcFrequencyPointLength = 0;
                tidLength = 2 * TidLength;

                byte[] epcTemp = Arrays.copyOfRange(uhfdata, dataStartIndex, dataEndIndex);
                //是否获取频点偏移值
                if (isNeedFrequencyPoint) {
                    isNeedFrequencyPointInfo = true;
                    EpcFrequencyPointLength = 3;//频点数据：3个字节
                    // Frequency data is only present when the extra length is odd. Example: a
                    // 12-byte TID plus 3 frequency bytes is 15 bytes long, so it is parsed. An
                    // even length means the module sent no frequency bytes, and all of the data is
                    // treated as TID/user.
                    if (epcTemp.length % 2 == 0) {
                        isNeedFrequencyPointInfo = false;
                        EpcFrequencyPointLength = 0;
                    }
                }
                //是否识别预留区
                if (inventoryMode == InventoryModeEntity.MODE_EPC_RESERVED) {
                    // In reserved mode, everything except the frequency bytes is stored as
                    // reserved, and no TID or user fields are set.
                    int size = 0;
                    if (isNeedFrequencyPointInfo) {
                        size = EpcFrequencyPointLength;
                    }
                    info.setReserved(StringUtility.bytesHexString(epcTemp, epcTemp.length - size));
                } else {
                    // With TidLength 6 and 20 data bytes without frequency, bytes 0-11 become the
                    // TID and bytes 12-19 the user data. The user part is only set when something
                    // lies beyond the TID, and the TID only when the data is at least TID-sized.
                    if (epcTemp.length > tidLength + EpcFrequencyPointLength) { //用户区数据
                        byte[] userTemp = Arrays.copyOfRange(epcTemp, tidLength, epcTemp.length - EpcFrequencyPointLength); //用户区数据
                        info.setUser(StringUtility.bytesHexString(userTemp, userTemp.length));
                        info.setUserBytes(userTemp);
                    }
                    if (epcTemp.length >= tidLength + EpcFrequencyPointLength) {//TID数据
                        byte[] tidTemp = Arrays.copyOfRange(epcTemp, 0, tidLength); //tid数据
                        info.setTid(StringUtility.bytesHexString(tidTemp, tidTemp.length));
                        info.setChipInfo(UhfTagUtils.parseChipInfo(info.getTid()));
                        info.setTidBytes(tidTemp);
                    }
                }
                //频点数据
                if (isNeedFrequencyPointInfo) {
                    // The frequency point is the last 3 bytes, read as a big-endian 24-bit value
                    // divided by 1000. Example: 0x0D 0xC0 0x78 = 901240, which gives 901.24.
                    int offset = epcTemp.length - 3;
                    byte[] temp = Arrays.copyOfRange(epcTemp, offset, offset + EpcFrequencyPointLength);
                    info.setFrequencyPoint(((temp[0] & 0xFF) << 16 | (temp[1] & 0xFF) << 8 | temp[2] & 0xFF) / 1000.0F);
                }
                //相位
                if (isNeedPhase) {
                    // Phase is read from the last 2 data bytes as a big-endian unsigned value.
                    int offset = epcTemp.length - 2;
                    byte[] temp = Arrays.copyOfRange(epcTemp, offset, offset + 2);
                    info.setPhase((temp[0] & 0xFF) << 8 | temp[1] & 0xFF);
                }

                rssiIndex = dataEndIndex;
            } else {
                // A frame with only an EPC gets an empty TID string rather than null.
                info.setTid("");//盘点只有EPC时，TID需要设置空
                rssiIndex = dataStartIndex;
            }


            // The RSSI bytes sit at rssiIndex and the 2 antenna bytes right after them. Both are
            // copied from fixed offsets in uhfdata.
            byte[] ant = Arrays.copyOfRange(uhfdata, rssiIndex + 2, rssiIndex + 4);
            byte[] rssi = Arrays.copyOfRange(uhfdata, rssiIndex, rssiIndex + 2);
            byte[] pc = Arrays.copyOfRange(uhfdata, 1, 1 + 2);
            byte[] epc = Arrays.copyOfRange(uhfdata, 3, epcOffset);

            // The antenna number is stored low byte first. Example: bytes 01 00 give antenna 1.
            int Antid = (ant[1] & 0xFF) << 8 | ant[0] & 0xFF;

            String antID = "" + Antid;
            String Rssi = StringUtility.bytesHexString(rssi, rssi.length);
            String Pc = StringUtility.bytesHexString(pc, pc.length);
            String Epc = StringUtility.bytesHexString(epc, epc.length);
            int rssi_int = Integer.parseInt(Rssi, 16);
            float rssi_f = (float) (rssi_int & 0xFFFF);
            // RSSI is 0xFFFF minus the raw big-endian value, divided by 10. Example: raw 0xFD12 =
            // 64786, so 65535 - 64786 = 749, giving 74.9.
            float RSSI = (float) ((0xFFFF - rssi_f) / 10);

            String Rssi_str = "N/A";
            // Only magnitudes strictly between 0 and 200 are shown, as a negative number with two
            // decimals (74.9 becomes "-74.90"). Anything else becomes "N/A".
            if (RSSI < 200 && RSSI > 0) {
                DecimalFormat df_rssi = new DecimalFormat("##0.00");
                Rssi_str = "-" + df_rssi.format(RSSI); // 负值
            }
            info.setAnt(antID);
            info.setRssi(Rssi_str);
            info.setPc(Pc);
            info.setEPC(Epc);
            info.setEpcBytes(epc);

            // Set by reserved mode 3. Because the TID slot there holds the user data, the fields
            // are shifted up one place.
            if (isContainReserved) {
                info.setReserved(info.getUser());
                info.setUser(info.getTid());
                info.setTid(null);
            }

            return info;
        }
        return null;
    }

    /**
     * 单步识别标签
     *
     * @return
     */
    @Override
    public synchronized UHFTAGInfo inventorySingleTag() {
        return inventorySingleTag(null);
    }

    /**
     * Single-shot inventory. Its reply layout differs from the buffer frame: index 0 is the
     * status, indexes 1-2 are the big-endian payload length, index 3 is the PC+EPC length, the PC
     * sits at 4-5 and the EPC starts at 6. The antenna is a single byte.
     */
    public synchronized UHFTAGInfo inventorySingleTag(InventoryParameter parameter) {
        int resMem = 0;
        int resMemLen = 0;
        if (parameter != null && parameter.getResultData() != null) {
            if (parameter.getResultData().isNeedFrequencyPoint()) {
                resMem = 0xFF;
                resMemLen = 0xFE;
            }
            if (parameter.getResultData().isNeedPhase()) {
                resMem = 0xFF;
                resMemLen = 0xFF;
                // Asking for phase resets the shared inventoryMode to 0. That mode then stays in
                // effect for later calls, including readTagFromBuffer during continuous inventory.
                inventoryMode = 0;
            }
        }
        // A null reply or a non-zero status returns null and yields no tag info.
        char[] res = getDeviceAPI().UHFInventorySingleEPCTIDUSER(resMem, resMemLen);
        if (res == null || res[0] != 0) {
            return null;
        }
        boolean isNeedFrequencyPoint = false;
        boolean isNeedPhase = false;
        if (parameter != null && parameter.getResultData() != null) {
            isNeedFrequencyPoint = parameter.getResultData().isNeedFrequencyPoint();
        }
        if (parameter != null && parameter.getResultData() != null) {
            isNeedPhase = parameter.getResultData().isNeedPhase();
        }
        //返回数据的总长度
        int totalLength = (res[1] << 8 | res[2]) + 3;
        // totalLength adds the 3 header chars to the reported payload length, so it is the index
        // just past the last valid char. The RSSI and antenna checks below rely on it.
        Log.i(TAG, "data =" + StringUtility.chars2HexString(res, res.length));
        UHFTAGInfo info = new UHFTAGInfo();
        //EPC结束位置，其后2字节为附加数据长度
        int epcEndIndex = res[3] + 4;
        // Example: res[3] = 14 gives epcEndIndex 18, EPC chars 6..17, the extra length at 18-19,
        // and data from 20 on.
        int dataStartIndex = epcEndIndex + 2;
        int dataEndIndex = dataStartIndex + (res[epcEndIndex] << 8 | res[epcEndIndex + 1]);
        int rssiIndex;
        // The TID/user/frequency/phase split follows the same rules as in readTagFromBuffer,
        // including the odd-length test for frequency bytes. It works on a char array instead of
        // bytes.
        if (dataEndIndex - dataStartIndex > 0) {
            if (inventoryMode == InventoryModeEntity.MODE_EPC_RESERVED) {
                char[] reservedTemp = Arrays.copyOfRange(res, dataStartIndex, dataEndIndex);
                info.setReserved(StringUtility.chars2HexString(reservedTemp, reservedTemp.length));
            } else {
                int tidLength = TidLength * 2;
                char[] dataTemp = Arrays.copyOfRange(res, dataStartIndex, dataEndIndex);
                int frequencyPointLength = 0;
                if (isNeedFrequencyPoint) {
                    frequencyPointLength = 3;
                    if (dataTemp.length % 2 == 0) {
                        isNeedFrequencyPoint = false;
                        frequencyPointLength = 0;
                    }
                }
                if (dataTemp.length > tidLength + frequencyPointLength) { //用户区数据
                    char[] userTemp = Arrays.copyOfRange(dataTemp, tidLength, dataTemp.length - frequencyPointLength);
                    info.setUser(StringUtility.chars2HexString(userTemp, userTemp.length));
                    info.setUserBytes(StringUtility.charsTobytes(userTemp, userTemp.length));
                }
                if (dataTemp.length >= tidLength + frequencyPointLength) { //TID数据
                    char[] tidTemp = Arrays.copyOfRange(dataTemp, 0, tidLength);
                    info.setTid(StringUtility.chars2HexString(tidTemp, tidTemp.length));
                    info.setChipInfo(UhfTagUtils.parseChipInfo(info.getTid()));
                    info.setTidBytes(StringUtility.charsTobytes(tidTemp, tidTemp.length));
                }
                //频点数据
                if (isNeedFrequencyPoint) {
                    int offset = dataTemp.length - 3;
                    char[] temp = Arrays.copyOfRange(dataTemp, offset, offset + frequencyPointLength);
                    info.setFrequencyPoint(((temp[0] & 0xFF) << 16 | (temp[1] & 0xFF) << 8 | temp[2] & 0xFF) / 1000.0F);
                }
                //相位
                if (isNeedPhase) {
                    char[] temp = Arrays.copyOfRange(dataTemp, dataTemp.length - 2, dataTemp.length);
                    info.setPhase((temp[0] & 0xFF) << 8 | temp[1] & 0xFF);
                }
            }
            // The chip info is parsed again from the TID, also in reserved mode where no TID was
            // set.
            info.setChipInfo(UhfTagUtils.parseChipInfo(info.getTid()));
            rssiIndex = dataEndIndex;
        } else {
            info.setTid("");
            rssiIndex = dataStartIndex;
        }

        //RSSI占2个字节，天线号占1个字节，仅在数据长度足够时存在
        int rssiStart = 0;
        // RSSI needs two chars and the antenna one more within totalLength. Example: rssiIndex 20
        // needs totalLength ≥ 22 for RSSI and ≥ 23 for the antenna; otherwise the fields stay
        // empty and the RSSI becomes "N/A".
        int rssiEnd = 0;
        int antStart = 0;
        int antEnd = 0;
        if (totalLength >= rssiIndex + 2) {
            rssiStart = rssiIndex;
            rssiEnd = rssiIndex + 2;
            if (totalLength >= rssiEnd + 1) {
                antStart = rssiEnd;
                antEnd = rssiEnd + 1;
            }
        }
        // When no antenna char fits, antStart and antEnd stay 0 and the copy is empty. The antEnd
        // check below skips setAnt in that case.
        char[] ant = Arrays.copyOfRange(res, antStart, antEnd);
        String Rssi = "";
        if (rssiEnd > 0) {
            char[] rssi = Arrays.copyOfRange(res, rssiStart, rssiEnd);
            Rssi = StringUtility.chars2HexString(rssi, rssi.length);
        }
        char[] pc = Arrays.copyOfRange(res, 4, 6);
        char[] epc = Arrays.copyOfRange(res, 6, epcEndIndex);
        if (antEnd > 0) {
            info.setAnt((int) ant[0] + "");
        }
        String Pc = StringUtility.chars2HexString(pc, pc.length);
        String Epc = StringUtility.chars2HexString(epc, epc.length);
        String Rssi_str = "N/A";
        if (Rssi != null && Rssi.length() > 0) {
            // Uses the same formula and display range as readTagFromBuffer: 65535 minus the raw
            // value, divided by 10, shown negated only when strictly between 0 and 200.
            float RSSI = (65535 - Integer.parseInt(Rssi, 16)) / 10.0F;
            if (RSSI < 200 && RSSI > 0) {
                DecimalFormat df_rssi = new DecimalFormat("##0.00");
                Rssi_str = "-" + df_rssi.format(RSSI); // 负值
            }
        }
        info.setEpcBytes(StringUtility.charsTobytes(epc, epc.length));
        info.setRssi(Rssi_str);
        info.setPc(Pc);
        info.setEPC(Epc);
        if (isContainReserved) {
            info.setReserved(info.getUser());
            info.setUser(info.getTid());
            info.setTid(null);
        }
        return info;
    }

    /**
     * Calling stop without power returns true without sending a command.
     */
    @Override
    public synchronized boolean stopInventory() {
        if (!isPowerOn()) {
            Log.e(TAG, "stopInventory() isPowerOn false");
            return true;
        }
        boolean flag = false;
        int result = getDeviceAPI().UHFStopGet();
        // The working flag is cleared whether or not the stop command succeeds. Both branches
        // return true, and a non-zero status is only logged. The InventoryThread is not stopped;
        // it keeps polling and slows down after 2 s without tags.
        this.setWorking(false);
        if (result == 0) {
            flag = true;
        } else {
            Log.e(TAG, "stopInventory() err :" + result);
            flag = true;
        }
        return flag;
    }

    /**
     * 生成锁定码
     *
     * @param setlmb     锁定对象
     * @param setLockOpt 锁定操作
     * @return
     */
    @Override
    public String generateLockCode(ArrayList<Integer> setlmb, int setLockOpt) {
        // A null or empty bank list, or a negative operation, returns null before the operation is
        // checked.
        if (setlmb == null || setlmb.size() == 0 || setLockOpt < 0) {
            return null;
        }

        // Only operation codes 16, 32, 48 and 64 are accepted. Any other non-negative value throws
        // IllegalArgumentException.
        if (setLockOpt != 16 && setLockOpt != 32
                && setLockOpt != 48 && setLockOpt != 64) {
            throw new IllegalArgumentException("lockMode error");
        }

        return LockCodeBuilder.build(setlmb, setLockOpt);
    }

    /**
     * 锁存储器操作
     *
     * @param pwd    访问密码（4个字节，8个十六进制字符）
     * @param setlmb 锁定数据（2个字节，4个十六进制字符）
     * @return
     */
    @Override
    public synchronized boolean lockMem(String pwd, String setlmb) {
        StringUtility.hexString2Chars(pwd);
        StringUtility.hexString2Chars(setlmb);
        // Uses filter bank 1 at address 0 with a bit count of 0. The full overload then replaces
        // the empty mask with "00", so no filter is applied.
        boolean result = lockMem(pwd, 1, 0, 0, "", setlmb);
        if (result) {
            return true;
        } else {
            Log.e(TAG, "lockMem() err :" + result);
            return false;
        }
    }

    /**
     * Locks memory through UHFLockMemEx. The filter mask has to cover the given bit count.
     */
    @Override
    public boolean lockMem(String accessPwd, int Membank, int Startaddr, int Bitcnt, String Mask, String Action) {
        //accessPwd:访问密码，8个十六进制字符

        //Action（2l字符），锁定指令字(16bit)：用于任意区， 6bit 标识对应的区当前的锁定权限，10bitmask 标识其中 6bit 的锁定动作(高位为 0的位不会对相应的权限进行更改)。
        //bit[15:14]保留，给 0
        //bit[13:12]Mask for Access password 锁定动作
        //bit[11:10]Mask for kill password 锁定动作
        //bit [9:8]Mask for EPC memory 锁定动作
        //bit [7:6]Mask for TID memory 锁定动作
        //bit[5:4]Mask for User memory 锁定动作

        //bit[3]Action for Access password 当前权限
        //bit[2]Action for kill password 当前权限
        //bit[1]Action for EPC memory 当前权限
        //bit[0]Action for TID memory 当前权限

        //bit[3]一般给 1，代表加锁操作
        //bit[2],bit[1],bit[0]一般给 0，代表解锁操作
        if (StringUtility.isEmpty(accessPwd))
            return false;
        if (StringUtility.isEmpty(Action))
            return false;
        // The mask must hold ceil(Bitcnt / 8) bytes of hex once spaces are removed. Example:
        // Bitcnt 12 gives n = 1 and b = 1, so at least 4 hex chars. A bit count of 0 or less
        // replaces the mask with "00".
        if (Bitcnt > 0) {
            if (StringUtility.isEmpty(Mask))
                return false;
            int n = Bitcnt / 8;
            int b = Bitcnt % 8 == 0 ? 0 : 1;
            String tmpMask = Mask.replace(" ", "");
            if (tmpMask.length() / 2 < n + b) {
                return false;
            }
        } else {
            Mask = "00";
        }
        char Filebank;
        char[] cPwrd = StringUtility.hexString2Chars(accessPwd);
        char[] cMask = StringUtility.hexString2Chars(Mask);
        char[] cAction = StringUtility.hexString2Chars(Action);
        Filebank = (char) Membank;
        // Calls DeviceAPI.getInstance() directly instead of getDeviceAPI(), so an override of
        // getDeviceAPI in a subclass does not reach this command.
        int code = DeviceAPI.getInstance().UHFLockMemEx(cPwrd, Filebank, Startaddr, Bitcnt, cMask, cAction);
        if (code == 0) {
            return true;
        } else {
            return false;
        }

    }

    /**
     * 设置过滤器
     *
     * @param areaType 0x01=EPC;0x02=TID;0x03=USER
     * @param pointer  起始地址
     * @param length   长度 bit
     * @param mask     掩码(MSB to LSB)
     * @return
     */
    @Override
    public boolean setFilter(int areaType, int pointer, int length, String mask) {
        // A negative length or pointer returns false. A length of 0 sends mask "00", which is how
        // stopLocation clears the filter.
        if (length < 0 || pointer < 0) {
            return false;
        }
        char[] c_mask;
        if (length > 0) {
            if (StringUtility.isEmpty(mask)) {
                return false;
            }
            int n = length / 8;
            int b = length % 8 == 0 ? 0 : 1;
            String tmpMask = mask.replace(" ", "");
            if (tmpMask.length() / 2 < n + b) {
                return false;
            }
        } else {
            mask = "00";
        }
        c_mask = StringUtility.hexString2Chars(mask);
        boolean flag = false;
        // The first argument is fixed at 0, and areaType selects the filter bank (per the doc
        // comment, 1 = EPC, 2 = TID, 3 = USER).
        int result = getDeviceAPI().UHFSetFilter_Ex((char) 0, (char) areaType, pointer, length, c_mask);
        if (result == 0) {
            flag = true;
        } else {
            Log.e(TAG, "setFilter() err :" + result);
            flag = false;
        }
        return flag;
    }

    /**
     * 销毁标签
     *
     * @param pwd   访问密码，4个字节，8个十六进制表示
     * @return
     */
    @Override
    public synchronized boolean killTag(String pwd) {
        if (StringUtility.isEmpty(pwd)) {
            return false;
        }
        // The short form uses filter bank 1, pointer 0, length 0 and mask "00", so it applies no
        // filter.
        return killTag(pwd, 1, 0, 0, "00");
    }

    /**
     * 销毁标签
     *
     * @param areaType 过滤区：EPC区=0x01，TID区=0x02，USER区=0x03
     * @param pointer  过滤区起始地址
     * @param length   过滤长度（BIT）
     * @param mask     过滤数据
     * @param pwd      访问密码，4个字节，8个十六进制表示
     * @return
     */
    @Override
    public boolean killTag(String pwd, int areaType, int pointer, int length, String mask) {
        if (StringUtility.isEmpty(pwd)) {
            return false;
        }
        if (length > 0) {
            if (StringUtility.isEmpty(mask)) {
                return false;
            }
            int n = length / 8;
            int b = length % 8 == 0 ? 0 : 1;
            String tmpMask = mask.replace(" ", "");
            if (tmpMask.length() / 2 < n + b) {
                return false;
            }
        } else {
            mask = "00";
        }
        boolean flag = false;
        char[] cPwrd = StringUtility.hexString2Chars(pwd);
        char[] cMask = StringUtility.hexString2Chars(mask);
        char Filebank;
        Filebank = (char) areaType;
        // Like lockMem, this calls DeviceAPI.getInstance() directly rather than getDeviceAPI().
        int result = DeviceAPI.getInstance().UHFKillTagEx(cPwrd, Filebank, pointer, length, cMask);//EPC、TID、USER
        if (result == 0) {
            flag = true;
        } else {
            flag = false;
        }

        return flag;
    }

    /**
     * 设置协议
     *
     * @param protocol 协议类型
     * @return
     */
    @Override
    public synchronized boolean setProtocol(int protocol) {
        // The protocol value is passed to the module as given. Success is status 0.
        boolean flag = false;
        int result = getDeviceAPI().UHFSetProtocolType(protocol);
        if (result == 0) {
            flag = true;
        } else {
            Log.e(TAG, "setProtocol() err :" + result);
        }
        return flag;
    }

    /**
     * 获取协议类型
     *
     * @return
     */
    @Override
    public synchronized int getProtocol() {
        // res[0] is the status and res[2] holds the protocol. Any non-zero status returns -1.
        char[] res = getDeviceAPI().UHFGetProtocolType();
        int result = -1;
        if (res[0] == 0) {
            result = res[2];
        }
        return result;
    }

    /**
     * 设置跳频
     *
     * @param f
     * @return
     */
    @Override
    public synchronized boolean setFreHop(float f) {
        boolean flag = false;
        // The input is multiplied by 1000 before being sent, so 0.2 becomes 200.
        float ms = 1000;
        // The float product is truncated to int, so anything finer than thousandths is dropped.
        // Example: 902.75 is sent as 902750.
        ms = ms * f;
        int result = getDeviceAPI().R2000_FreHopSet(((int) ms));
        if (result == 0) {
            flag = true;
        } else {
            Log.e(TAG, "setFreHop() err :" + result);
            flag = false;
        }

        return flag;
    }

    /**
     * 设置射频参数
     *
     * @return
     */
    @Override
    public synchronized boolean setRFLink(int mode) {
        boolean result = false;
        int res = getDeviceAPI().UHFSetRFLink((char) mode);
        if (res == 0) {
            result = true;
        } else {
            Log.e(TAG, "setRFLink() err :" + res);
        }
        return result;
    }

    /**
     * 获取射频参数
     *
     * @return
     */
    @Override
    public synchronized int getRFLink() {
        int result = -1;
        byte[] res = getDeviceAPI().UHFGetRFLink();
        if (res != null && res[0] == 0) {
            if (res.length > 1) {
                // The byte is widened with its sign, so a code above 0x7F is returned as a
                // negative int. A one-byte reply with status 0 returns -1.
                result = (int) res[1];
            }
        } else {
            Log.e(TAG, "getRFLink() err :" + (res == null ? "null" : String.valueOf(res[0])));
        }

        return result;
    }

    /**
     * 开启或关闭FastID
     *
     * @param isOpen
     * @return
     */
    @Override
    public synchronized boolean setFastID(boolean isOpen) {
        boolean flag = false;
        char ms = (char) (isOpen ? 1 : 0);
        int result = getDeviceAPI().UHFSetFastID(ms);
        if (result == 0) {
            flag = true;
        } else {
            Log.e(TAG, "setFastID() err :" + result);
            flag = false;
        }

        return flag;
    }

    /**
     * 开启或关闭TagFocus
     *
     * @param isOpen
     * @return
     */
    @Override
    public synchronized boolean setTagFocus(boolean isOpen) {
        boolean flag = false;
        char ms = (char) (isOpen ? 1 : 0);
        int result = getDeviceAPI().UHFSetTagFocus(ms);
        if (result == 0) {
            flag = true;

        } else {
            Log.e(TAG, "setTagFocus() err :" + result);
            flag = false;
        }

        return flag;
    }

    /**
     * 设置EPC+USER盘存模式
     *
     * @param address 用户区起始地址
     * @param length  用户区长度
     * @return
     */
    @Override
    public synchronized boolean setEPCAndTIDUserMode(int address, int length) {
        boolean flag = false;
        // inventoryMode is set to 2 before the native call and keeps that value even if the call
        // fails. The parsers read it to choose how to split extra data.
        inventoryMode = 2;
        int result = getDeviceAPI().UHFSetEPCUserMode((char) 2, address, length, 0);

        if (result == 0) {
            flag = true;

        } else {
            Log.e(TAG, "setEPCAndTIDUserMode() err :" + result);
            flag = false;
        }

        return flag;
    }

    /**
     * 设置是否盘存EPC+User标签
     *
     * @param setting 参考：com.rscja.deviceapi.entity.InventoryModeEntity.java MODE_EPC,MODE_EPC_TID,MODE_EPC_USER,MODE_EPC_RESERVED
     * @return
     */
    @Override
    public boolean setEPCAndTIDUserMode(InventoryModeEntity setting) {
        boolean flag = false;
        int start = 0;
        int length = 0;
        // Mode 2 sends the user offset and length, mode 10 the reserved offset and length, and
        // every other mode sends 0, 0.
        if (setting.getMode() == 2) {
            start = setting.getUserOffset();
            length = setting.getUserLength();
        } else if (setting.getMode() == 10) {
            start = setting.getReservedOffset();
            length = setting.getReservedLength();
        }
        // The new mode is stored before the call, so readTagFromBuffer and inventorySingleTag use
        // it even when the module rejects it.
        inventoryMode = setting.getMode();
        int result = getDeviceAPI().UHFSetEPCUserMode((char) setting.getMode(), start, length, 0);

        if (result == 0) {
            flag = true;
        } else {
            Log.e(TAG, "setEPCAndTIDUserMode() err :" + result);
            flag = false;
        }

        return flag;
    }

    /**
     * 设置是否盘存EPC+User标签
     *
     * @param inventoryMode      标签模式说明：
     *                           uInvtMode	1	1 字节		标签模式：
     *                           0x00：EPC
     *                           0x01：返回 EPC(12 字节)+TID(6 字节)
     *                           0x02：返回 EPC(12 字节)+USER
     *                           0x0A：返回 EPC+Reserved(密码区)
     * @param tidStarAddress     TID起始地址
     * @param tidReadLength      返回TID的数据长度
     * @param userStartAddress   用户区起始地址
     * @param userLength         用户区长度
     * @return
     */
    public boolean setEPCAndTIDUserModeEx(int inventoryMode, int tidStarAddress, int tidReadLength, int userStartAddress, int userLength) {
        boolean flag = false;
        // On success TidLength is set to tidReadLength, which changes where both parsers split TID
        // from user data. inventoryMode is not changed here.
        int result = getDeviceAPI().UHFSetEPCTIDUSERAddrLength((char) inventoryMode, (char) tidStarAddress, (char) tidReadLength, (char) userStartAddress, (char) userLength);

        if (result == 0) {
            flag = true;
            this.TidLength = tidReadLength;

        } else {
            Log.e(TAG, "setEPCAndTIDUserMode() err :" + result);
            flag = false;
        }

        return flag;
    }

    /**
     * 获取是否盘存EPC+User标签
     *
     * @param tidStarAddress   TID起始地址
     * @param tidReadLength    返回TID的数据长度
     * @param userStartAddress 用户区起始地址
     * @param userLength       用户区长度
     * @return -1:错误码，否则是模式(0:EPC, 1:EPC+TID, 2:EPC+USER, 10:EPC+Reserved)
     */
    public int getEPCAndTIDUserModeEx(int[] tidStarAddress, int[] tidReadLength, int[] userStartAddress, int[] userLength) {

        // Returns -1 on failure, otherwise the mode from res[2]. The output arrays are only filled
        // for modes 1 and 2, and only when they are non-null and non-empty.
        int resultCode = -1;
        char[] res = getDeviceAPI().UHFGetEPCTIDUSERAddrLength();

        if (res != null && res[0] == 0) {
            int mode = res[2];
            resultCode = mode;
            // Mode 1 fills only the TID address and length from res[3] and res[4]. Mode 2 also
            // fills the user address and length from res[5] and res[6].
            if (mode == 1) {
                if (tidStarAddress != null && tidStarAddress.length > 0)
                    tidStarAddress[0] = res[3];
                if (tidReadLength != null && tidReadLength.length > 0)
                    tidReadLength[0] = res[4];
            } else if (mode == 2) {
                if (tidStarAddress != null && tidStarAddress.length > 0)
                    tidStarAddress[0] = res[3];
                if (tidReadLength != null && tidReadLength.length > 0)
                    tidReadLength[0] = res[4];

                if (userStartAddress != null && userStartAddress.length > 0)
                    userStartAddress[0] = res[5];
                if (userLength != null && userLength.length > 0)
                    userLength[0] = res[6];
            }
        }
        return resultCode;
    }

    /**
     * 设置是否盘存EPC+User标签
     *
     * @param   inventoryMode      标签模式
     * @param   tidStarAddress     TID起始地址
     * @param   tidReadLength      返回TID的数据长度
     * @param   userStartAddress   用户区起始地址
     * @param   userLength         用户区长度
     * @return
     */
    public boolean setEPCAndUserReservedModeEx(int inventoryMode, int tidStarAddress, int tidReadLength, int userStartAddress, int userLength) {
        boolean flag = false;
        // The user address and length go into the native TID slots, and the TID arguments into the
        // user slots. The module therefore returns the user block first in the extra data.
        int result = getDeviceAPI().UHFSetEPCTIDUSERAddrLength((char) inventoryMode, (char) userStartAddress, (char) userLength, (char) tidStarAddress, (char) tidReadLength);
        if (result == 0) {
            flag = true;
            // For mode 3, TidLength is set to userLength and the reserved flag on, so the parser
            // takes the first 2 * userLength bytes as "TID" and then shifts them into user, and
            // the rest into reserved. Example: userLength 4 puts the first 8 bytes into user and
            // the remainder into reserved. Other modes restore 6 and off.
            if(inventoryMode == 3){
                this.TidLength = userLength;
                this.isContainReserved = true;
            }else{
                this.TidLength = 6;
                this.isContainReserved = false;
            }
        } else {
            Log.e(TAG, "setEPCAndUserReservedModeEx() err :" + result);
            flag = false;
        }

        return flag;
    }

    /**
     * 设置EPC盘存模式
     *
     * @return
     */
    @Override
    public synchronized boolean setEPCMode() {
        boolean flag = false;
        // Mode 0 sends only EPCs. The shared field is updated first, so parsing switches even if
        // the call fails.
        inventoryMode = 0;
        int result = getDeviceAPI().UHFSetEPCUserMode((char) 0, 0, 0, 0);

        if (result == 0) {
            flag = true;

        } else {
            Log.e(TAG, "setEPCUSERMode() err :" + result);
            flag = false;
        }

        return flag;
    }

    /**
     * 设置EPC+TID盘存模式
     *
     * @return
     */
    @Override
    public boolean setEPCAndTIDMode() {
        boolean flag = false;
        // Mode 1 adds the TID. The shared field is updated first, as in setEPCMode.
        inventoryMode = 1;
        int result = getDeviceAPI().UHFSetEPCUserMode((char) 1, 0, 0, 0);
        if (result == 0) {
            flag = true;

        } else {
            Log.e(TAG, "setEPCAndTIDMode() err :" + result);
            flag = false;
        }

        return flag;
    }
    /**
     * 获取盘存模式
     *
     * @return
     */
    @Override
    public InventoryModeEntity getEPCAndTIDUserMode() {
        InventoryModeEntity entity = null;
        char[] res = getDeviceAPI().UHFGetEPCTIDUSERMode();
        // Builds the entity from res[2] (mode) and res[3..4] (offset and length for mode 2 or 10).
        // It does not update inventoryMode, and returns null on failure.
        if (res != null && res[0] == 0) {
            InventoryModeEntity.Builder builder = new InventoryModeEntity.Builder();
            builder.setMode(res[2]);
            if (res[2] == 2) {
                builder.setUserOffset(res[3]);
                builder.setUserLength(res[4]);
            } else if (res[2] == 10) {
                builder.setReservedOffset(res[3]);
                builder.setReservedLength(res[4]);
            }
            entity = builder.build();
        } else {
            return null;
        }
        return entity;
    }

    /**
     * 获取温度
     *
     * @return
     */
    @Override
    public synchronized int getTemperature() {
        int result = -1;
        char[] res = getDeviceAPI().GetTemperature();
        if (res != null && res[0] == 0) {
            // The temperature is a two-char big-endian value in hundredths. A high char of 0xF0 or
            // more marks a negative value, computed as -((0xFFFF - raw) / 100). Example: 0xF830 =
            // 63536, so 1999 / 100 = 19, giving -19.
            if (res[1] >= 0xF0) {
                int r = Integer.valueOf(StringUtility.chars2HexString(new char[]{res[1], res[2]}, 2), 16);
                int r2 = 0xFFFF - r;
                int rt = r2 / 100;
                result = -rt;
            } else {
                // Positive values use integer division. Example: 0x0A28 = 2600 gives 26; 2699
                // would also give 26.
                result = Integer.valueOf(StringUtility.chars2HexString(new char[]{res[1], res[2]}, 2), 16) / 100;
            }
        }

        return result;
    }

    /**
     * Runs a block permalock with an optional filter. readLock selects between reading the lock
     * state and applying it.
     */
    @Override
    public boolean uhfBlockPermalock(String accessPwd, int filterBank, int filterStartAddr, int filterLen, String filterData, int readLock, int uBank, int uPtr, int uRange, byte[] uMaskbuf) {
        char[] cAccessPwd = StringUtility.hexString2Chars(accessPwd);
        char[] cFilterData = StringUtility.hexString2Chars(filterData);
        if (DEBUG) {
            Log.i(TAG, "FilterBank=" + filterBank + " FilterStartaddr=" + filterStartAddr + " FilterLen=" + filterLen
                    + " FilterData=" + filterData + " ReadLock=" + readLock + " uBank=" + uBank + " uPtr=" + uPtr + " uMaskbuf="
                    + StringUtility.bytesHexString(uMaskbuf));
        }
        char[] res = getDeviceAPI().UHFBlockPermalock_Ex(cAccessPwd, (char) filterBank, filterStartAddr, filterLen, cFilterData,
                (char) readLock, (char) uBank, uPtr, (char) uRange, uMaskbuf);
        if (res[0] == 0) {
            //读取加锁状态时，返回锁控状态字节
            if (readLock == 0) {
                // When reading the lock state, the first two payload chars are written back into
                // the caller's uMaskbuf. That array must therefore have at least 2 elements and is
                // overwritten.
                char[] arrs = Arrays.copyOfRange(res, 2, res[1] + 2);
                uMaskbuf[0] = (byte) arrs[0];
                uMaskbuf[1] = (byte) arrs[1];
            }
            return true;
        }
        return false;
    }

    /**
     * Each parameter is cast to char and sent in this order. setGen2(Gen2Entity) and getGen2 use
     * the same positions, so values keep their meaning across the overloads.
     */
    public boolean setGen2(int target, int action, int t, int q, int startQ, int minQ, int maxQ, int dr, int coding,
            int p, int sel, int session, int g, int linkFrequency) {
        if (DEBUG) {
            StringBuilder builder = new StringBuilder();
            builder.append("target=").append(String.valueOf(target));
            builder.append(",action=").append(String.valueOf(action));
            builder.append(",t=").append(String.valueOf(t));
            builder.append(",q=").append(String.valueOf(q));
            builder.append(",startQ=").append(String.valueOf(startQ));
            builder.append(",minQ=").append(String.valueOf(minQ));
            builder.append(",maxQ=").append(String.valueOf(maxQ));
            builder.append(",dr=").append(String.valueOf(dr));
            builder.append(",coding=").append(String.valueOf(coding));
            builder.append(", p=").append(String.valueOf(p));
            builder.append(",Sel=").append(String.valueOf(sel));
            builder.append(",Session=").append(String.valueOf(session));
            builder.append(",g=").append(String.valueOf(g));
            builder.append(",linkFrequency=").append(String.valueOf(linkFrequency));
            Log.i(TAG, builder.toString());
        }
        int res = getDeviceAPI().SetGen2((char) target, (char) action, (char) t, (char) q, (char) startQ, (char) minQ,
                (char) maxQ, (char) dr, (char) coding, (char) p, (char) sel, (char) session, (char) g, (char) linkFrequency);
        if (res == 0) {
            return true;
        }
        return false;
    }

    /**
     * Maps the entity's select and query fields in order onto the same 14 native slots as the int
     * overload, from target through linkFrequency.
     */
    @Override
    public boolean setGen2(Gen2Entity entity) {
        int selectTarget = entity.getSelectTarget();
        int selectAction = entity.getSelectAction();
        int selectTruncate = entity.getSelectTruncate();
        int q = entity.getQ();
        int startQ = entity.getStartQ();
        int minQ = entity.getMinQ();
        int maxQ = entity.getMaxQ();
        int queryDR = entity.getQueryDR();
        int queryM = entity.getQueryM();
        int queryTRext = entity.getQueryTRext();
        int querySel = entity.getQuerySel();
        int querySession = entity.getQuerySession();
        int queryTarget = entity.getQueryTarget();
        int linkFrequency = entity.getLinkFrequency();
        if (DEBUG) {
            StringBuilder builder = new StringBuilder();
            builder.append("target=").append(String.valueOf(selectTarget));
            builder.append(",action=").append(String.valueOf(selectAction));
            builder.append(",t=").append(String.valueOf(selectTruncate));
            builder.append(",q=").append(String.valueOf(q));
            builder.append(",startQ=").append(String.valueOf(startQ));
            builder.append(",minQ=").append(String.valueOf(minQ));
            builder.append(",maxQ=").append(String.valueOf(maxQ));
            builder.append(",dr=").append(String.valueOf(queryDR));
            builder.append(",coding=").append(String.valueOf(queryM));
            builder.append(", p=").append(String.valueOf(queryTRext));
            builder.append(",Sel=").append(String.valueOf(querySel));
            builder.append(",Session=").append(String.valueOf(querySession));
            builder.append(",g=").append(String.valueOf(queryTarget));
            builder.append(",linkFrequency=").append(String.valueOf(linkFrequency));
            Log.i(TAG, builder.toString());
        }
        int res = getDeviceAPI().SetGen2((char) selectTarget, (char) selectAction, (char) selectTruncate, (char) q,
                (char) startQ, (char) minQ, (char) maxQ, (char) queryDR, (char) queryM, (char) queryTRext,
                (char) querySel, (char) querySession, (char) queryTarget, (char) linkFrequency);
        if (res == 0) {
            return true;
        }
        return false;
    }

    @Override
    public Gen2Entity getGen2() {
        if (DEBUG) {
            Log.i(TAG, "GetGen2()=========");
        }
        char[] res = getDeviceAPI().GetGen2();
        if (res[0] == 0) {
            if (DEBUG) {
                StringBuilder builder = new StringBuilder();
                builder.append("result data[0]=").append(String.valueOf((int) res[0]));
                builder.append("leng data[1]=").append(String.valueOf((int) res[1]));
                builder.append("target data[2]=").append(String.valueOf((int) res[2]));
                builder.append(",action data[3]=").append(String.valueOf((int) res[3]));
                builder.append(",t data[4]=").append(String.valueOf((int) res[4]));
                builder.append(",q data[5]=").append(String.valueOf((int) res[5]));
                builder.append(",startQ data[6]=").append(String.valueOf((int) res[6]));
                builder.append(",minQ data[7]=").append(String.valueOf((int) res[7]));
                builder.append(",maxQ data[8]=").append(String.valueOf((int) res[8]));
                builder.append(",dr data[9]=").append(String.valueOf((int) res[9]));
                builder.append(",coding data[10]=").append(String.valueOf((int) res[10]));
                builder.append(", p data[11]=").append(String.valueOf((int) res[11]));
                builder.append(",Sel data[12]=").append(String.valueOf((int) res[12]));
                builder.append(",Session data[13]=").append(String.valueOf((int) res[13]));
                builder.append(",g data[14]=").append(String.valueOf((int) res[14]));
                builder.append(",linkFrequency data[15]=").append(String.valueOf((int) res[15]));
                Log.i(TAG, builder.toString());
            }
            // Payload chars 0..13 are read in setGen2 order, so a returned entity can be passed
            // straight back to setGen2(Gen2Entity).
            char[] arrs = Arrays.copyOfRange(res, 2, res[1] + 2);
            Gen2Entity entity = new Gen2Entity();
            entity.setSelectTarget(arrs[0]);
            entity.setSelectAction(arrs[1]);
            entity.setSelectTruncate(arrs[2]);
            entity.setQ(arrs[3]);
            entity.setStartQ(arrs[4]);
            entity.setMinQ(arrs[5]);
            entity.setMaxQ(arrs[6]);
            entity.setQueryDR(arrs[7]);
            entity.setQueryM(arrs[8]);
            entity.setQueryTRext(arrs[9]);
            entity.setQuerySel(arrs[10]);
            entity.setQuerySession(arrs[11]);
            entity.setQueryTarget(arrs[12]);
            entity.setLinkFrequency(arrs[13]);
            return entity;
        }
        if (DEBUG) {
            Log.i(TAG, "error=" + res[0]);
        }
        return null;
    }

    /**
     * 读取数据
     *
     * @param readMem 区域,0x01=EPC,0x02=TID,0x03=USER
     * @param ptr     EPC:0x02,  TID:0x00,  USER:0x00
     * @param cnt     EPC:0x06, TID:0x06,  USER:0x08
     * @param pwd     4个字节，8个十六进制字符
     * @return
     */
    @Override
    public String readData(String pwd, int readMem, int ptr, int cnt) {
        // The password must be non-empty hex. The call delegates with filter bank 1, no bit count
        // and mask "00".
        if (StringUtility.isEmpty(pwd) || !StringUtility.isHexNumberRex(pwd)) {
            return null;
        }
        // "00" passes the mask check in the full overload, which requires a hex mask even when
        // Bitcnt is 0.
        return readData(pwd, 1, 0, 0, "00", readMem, ptr, cnt);
    }

    @Override
    public String readData(String accessPwd, int Membank, int Startaddr, int Bitcnt, String Mask, int dataBank, int startAddress, int wordCount) {

        //err:操作错误码
        //accessPwd:访问密码，8个十六进制字符
        //Membank：内存区：EPC区=0x01，TID区=0x02，USER区=0x03
        //Startaddr：起始地址
        //Bitcnt：长度（BIT）
        //Mask：数据掩码
        //dataBank : 读取的数据区，00=保留区：Reserved， 01=EPC 存储区：EPC，10=TID 存储区：TID，11=USER 存储区：USER
        //Startaddr：读取数据的起始地址,
        //readcnt：读取长度
        //data：返回读取的数据
        if (StringUtility.isEmpty(accessPwd) || !StringUtility.isHexNumberRex(accessPwd)) {
            return null;
        }
        // The mask is checked for non-empty hex before the bit count is looked at, so callers
        // without a filter must still pass a hex mask such as "00".
        if (StringUtility.isEmpty(Mask) || !StringUtility.isHexNumberRex(Mask)) {
            return null;
        }
        // The filter mask must supply ceil(Bitcnt / 8) bytes. A bit count of 0 or less is replaced
        // by 0 with mask "00".
        if (Bitcnt > 0) {
            if (StringUtility.isEmpty(Mask)) {
                return null;
            }
            int n = Bitcnt / 8;
            int b = Bitcnt % 8 == 0 ? 0 : 1;
            String tmpMask = Mask.replace(" ", "");
            if (tmpMask.length() / 2 < n + b) {
                return null;
            }
        } else {
            Mask = "00";
            Bitcnt = 0;
        }
        char[] cAccessPwd = StringUtility.hexString2Chars(accessPwd);
        char cMembank = (char) Membank;
        char[] cMask = StringUtility.hexString2Chars(Mask);
        char[] data = getDeviceAPI().UHFReadData_Ex2(cAccessPwd, cMembank, Startaddr, Bitcnt, cMask, (char) dataBank, startAddress, wordCount);

        int err = data[0];
        if (err != 0) {
            Log.e(TAG, "readData() err :" + err);
            return null;
        }

        // data[0] is the status and data[1] the count of payload chars. Only those chars, starting
        // at index 2, are converted to the hex result.
        char[] arrs = Arrays.copyOfRange(data, 2, data[1] + 2);
        String result = StringUtility.chars2HexString(arrs, arrs.length);
        return result;
    }


    /**
     * 写入数据
     *
     * @param writeData 标签要写入的数据，4个字节，8个十六进制字符
     * @param pwd       访问密码，4个字节，8个十六进制字符
     * @return
     */
    @Override
    public boolean writeData(String pwd, int readMem, int ptr, int cnt, String writeData) {
        // Delegates with filter bank 1, filter address 0x0020, bit count 0 and mask "00", so no
        // filter is applied.
        if (StringUtility.isEmpty(pwd) || StringUtility.isEmpty(writeData)) {
            return false;
        }
        return writeData(pwd, 1, 0x0020, 0, "00", readMem, ptr, cnt, writeData);
    }

    /**
     * Writes words through UHFWriteData_Ex2. Unlike readData, the mask is only checked when Bitcnt
     * is above 0, and the data must be non-empty hex.
     */
    @Override
    public boolean writeData(String accessPwd, int Membank, int Startaddr, int Bitcnt, String Mask, int dataBank, int startAddress, int wordCount, String dataString) {
        if (StringUtility.isEmpty(accessPwd) || !StringUtility.isHexNumberRex(accessPwd)) {
            return false;
        }
        if (Bitcnt > 0) {
            if (StringUtility.isEmpty(Mask)) {
                return false;
            }
            int n = Bitcnt / 8;
            int b = Bitcnt % 8 == 0 ? 0 : 1;
            String tmpMask = Mask.replace(" ", "");
            if (tmpMask.length() / 2 < n + b) {
                return false;
            }
        } else {
            Mask = "00";
            Bitcnt = 0;
        }
        if (StringUtility.isEmpty(dataString) || !StringUtility.isHexNumberRex(dataString)) {
            return false;
        }

        char[] cAccessPwd = StringUtility.hexString2Chars(accessPwd);
        char cMembank = (char) Membank;
        char[] cMask = StringUtility.hexString2Chars(Mask);
        char cDatabank = (char) dataBank;
        // The word count is cast to char, so only its low 16 bits are sent.
        char cWordCnt = (char) wordCount;
        char[] cData = StringUtility.hexString2Chars(dataString);
        boolean result = false;
        int err = getDeviceAPI().UHFWriteData_Ex2(cAccessPwd, cMembank, Startaddr, Bitcnt, cMask, cDatabank, startAddress, cWordCnt, cData);
        if (err == 0) {
            result = true;
        } else {
            result = false;
        }

        return result;
    }

    /**
     * Has the same validation as writeData, but passes wordCount as an int to UHFBlockWriteData.
     */
    @Override
    public boolean blockWriteData(String accessPwd, int Membank, int Startaddr, int Bitcnt, String Mask, int dataBank, int startAddress, int wordCount, String dataString) {
        //err:操作错误码
        //accessPwd:访问密码，8个十六进制字符
        //Membank：内存区：EPC区=0x01，TID区=0x02，USER区=0x03
        //Startaddr：起始地址
        //Bitcnt：长度（BIT）
        //Mask：数据掩码
        //dataBank : 要写入数据的区域地址
        //Startaddr：要写入数据起始地址
        //wordCount：数据长度（4 的整数倍）
        //dataString：要写入的数据
        if (StringUtility.isEmpty(accessPwd) || !StringUtility.isHexNumberRex(accessPwd)) {
            return false;
        }
        if (Bitcnt > 0) {
            if (StringUtility.isEmpty(Mask)) {
                return false;
            }
            int n = Bitcnt / 8;
            int b = Bitcnt % 8 == 0 ? 0 : 1;
            String tmpMask = Mask.replace(" ", "");
            if (tmpMask.length() / 2 < n + b) {
                return false;
            }
        } else {
            Mask = "00";
            Bitcnt = 0;
        }
        if (StringUtility.isEmpty(dataString) || !StringUtility.isHexNumberRex(dataString)) {
            return false;
        }
        char[] cAccessPwd = StringUtility.hexString2Chars(accessPwd);
        char cMembank = (char) Membank;
        char[] cMask = StringUtility.hexString2Chars(Mask);
        char cDatabank = (char) dataBank;
        char[] cData = StringUtility.hexString2Chars(dataString);
        boolean result = false;
        int err = getDeviceAPI().UHFBlockWriteData(cAccessPwd, cMembank, Startaddr, Bitcnt, cMask, cDatabank, startAddress, wordCount, cData);
        if (err == 0) {
            result = true;
        } else {
            result = false;
        }

        return result;
    }

    /**
     * Erases with no filter: bit count 0, mask "00", filter bank 1 at address 0.
     */
    @Override
    public boolean eraseData(String accessPwd, int dataBank, int Startaddr, int wordCount) {
        //accessPwd:访问密码，8个十六进制字符
        //dataBank : 要擦除数据的区域
        //Startaddr：要擦除数据起始地址
        //wordCount：数据长度
        int Bitcnt = 0;
        String Mask = "00";

        return eraseData(accessPwd, 1, 0, Bitcnt, Mask, dataBank, Startaddr, wordCount);
    }

    @Override
    public boolean eraseData(String accessPwd, int Membank, int Startaddr, int Bitcnt, String Mask, int dataBank, int startAddress, int wordCount) {
        if (StringUtility.isEmpty(accessPwd) || !StringUtility.isHexNumberRex(accessPwd)) {
            return false;
        }
        // As in readData, the mask must be non-empty hex even when no filter bits are used.
        if (StringUtility.isEmpty(Mask) || !StringUtility.isHexNumberRex(Mask)) {
            return false;
        }
        if (Bitcnt > 0) {
            if (StringUtility.isEmpty(Mask)) {
                return false;
            }
            int n = Bitcnt / 8;
            int b = Bitcnt % 8 == 0 ? 0 : 1;
            String tmpMask = Mask.replace(" ", "");
            if (tmpMask.length() / 2 < n + b) {
                return false;
            }
        } else {
            Mask = "00";
            Bitcnt = 0;
        }
        char[] cAccessPwd = StringUtility.hexString2Chars(accessPwd);
        char cMembank = (char) Membank;
        // The bit count is cast to char before the native call, so only its low 16 bits are sent.
        char cBitcnt = (char) Bitcnt;
        char[] cMask = StringUtility.hexString2Chars(Mask);
        char cDatabank = (char) dataBank;
        boolean result = false;
        int err = getDeviceAPI().UHFEraseDataEx(cAccessPwd, cMembank, Startaddr, cBitcnt, cMask, cDatabank, startAddress, wordCount);
        if (err == 0) {
            result = true;
        } else {
            Log.e(TAG, "eraseData() err :" + err);
            result = false;
        }

        return result;
    }

    /**
     * The setting is sent as a char. Success is status 0.
     */
    @Override
    public boolean setCW(int setting) {
        int res = getDeviceAPI().UHFSetCW((char) setting);
        if (res == 0) {
            return true;
        }
        return false;
    }

    /**
     * res[0] is the status and res[1] the value. Any failure returns -1.
     */
    @Override
    public synchronized int getCW() {
        int result = -1;
        char[] res = getDeviceAPI().UHFGetCW();
        if (res[0] == 0) {
            result = res[1];
        }
        return result;
    }

    /**
     * Records update type 1, so later uhfUpdating calls send 64-byte packets.
     */
    @Override
    public synchronized boolean uhfJump2Boot() {
        this.type = 1;
        int res = DeviceAPI.getInstance().UHFJump2Boot();
        if (res == 0) {
            return true;
        }
        return false;
    }

    /**
     * The type is stored before the command is sent, so it applies to uhfUpdating even if the jump
     * fails.
     */
    @Override
    public boolean uhfJump2Boot(int type) {
        this.type = type;
        int res = DeviceAPI.getInstance().UHFToBoot(type);
        if (res == 0) {
            return true;
        }
        return false;
    }

    @Override
    public synchronized boolean uhfStartUpdate() {
        int res = DeviceAPI.getInstance().UHFStartUpdate();
        if (res == 0) {
            return true;
        }
        return false;
    }

    @Override
    public synchronized boolean uhfUpdating(byte[] data) {
        byte[] dst = new byte[64];
        // Type 3 sends the caller's array at its own length. Other types send exactly 64 bytes: a
        // 40-byte chunk is padded with 24 zero bytes, and a 100-byte chunk is cut to its first 64.
        if (type == 3) {
            dst = data;
        } else if (data.length < 64) {
            for (int i = 0; i < data.length; i++) {
                dst[i] = data[i];
            }
        } else {
            for (int i = 0; i < 64; i++) {
                dst[i] = data[i];
            }
        }
        Log.e(TAG, "uhfUpdating() data.length :" + dst.length);
        int res = DeviceAPI.getInstance().UHFUpdating(dst, dst.length);
        if (res == 0) {
            return true;
        }
        return false;
    }

    @Override
    public synchronized boolean uhfStopUpdate() {
        int res = DeviceAPI.getInstance().UHFStopUpdate();
        if (res == 0) {
            return true;
        }
        return false;
    }

    /**
     * 写EPC
     */
    @Override
    public boolean writeDataToEpc(String accessPwd, String newEpc) {
        // Delegates with filter bank 0, bit count 0 and mask "00", so no filter is applied.
        return writeDataToEpc(accessPwd, 0, 0, 0, "00", newEpc);
    }

    @Override
    public boolean writeDataToEpc(String accessPwd, int Membank, int Startaddr, int Bitcnt, String Mask, String newEpc) {
        // The EPC hex must be a non-empty multiple of 4 chars (whole 16-bit words). Otherwise this
        // throws instead of returning false.
        if (newEpc == null || newEpc.length() == 0 || newEpc.length() % 4 != 0) {
            throw new IllegalArgumentException("Write data of the length of the string must be in multiples of four!");
        }
        // The PC word puts the EPC word count, shifted left by 3, in its first byte. Example: 24
        // hex chars are 6 words, 6 << 3 = 48 = 0x30, and the PC is 0x30 followed by "00". The byte
        // cast keeps only 8 bits, so 32 or more words wrap.
        String pcData = StringUtility.byte2HexString((byte) ((newEpc.length() / 2 / 2) << 3)); //data size
        newEpc = pcData + "00" + newEpc;
        // Writes PC plus EPC to bank 1 from word 1. Example: 24 EPC chars plus the 4-char PC make
        // 28 chars, which is 7 words.
        return writeData(accessPwd, Membank, Startaddr, Bitcnt, Mask, 1, 1, newEpc.length() / 2 / 2, newEpc);
    }

    /**
     * Returns the native bytes unchanged.
     */
    public byte[] UHFVerifyVoltage() {
        return getDeviceAPI().UHFVerifyVoltage();
    }

    /**
     * 开启快速盘存
     */
    @Override
    public boolean setFastInventoryMode(boolean open) {
        // The same native pair controls fast inventory and LBT. The second and third arguments
        // select the setting: (1, 0) for fast inventory and (0, 2) for LBT.
        if (DeviceAPI.getInstance().UHFSetFastInventoryMode(open ? 1 : 0, 1, 0) == 0) {
            return true;
        }
        return false;
    }

    /**
     * 获取快速盘存状态
     */
    @Override
    public int getFastInventoryMode() {
        // The second native argument selects fast inventory (0) versus LBT (2). The raw native
        // result is returned.
        return DeviceAPI.getInstance().UHFGetFastInventoryMode(0, 0);
    }

    public int getLBTMode() {
        return DeviceAPI.getInstance().UHFGetFastInventoryMode(2, 0);
    }

    public boolean setLBTMode(boolean open) {
        if (DeviceAPI.getInstance().UHFSetFastInventoryMode(open ? 1 : 0, 0, 2) == 0) {
            return true;
        }
        return false;
    }


    /**
     * 恢复出厂设置
     */
    @Override
    public boolean factoryReset() {
        boolean result = false;
        // This command reports success as 1, not 0 like the others. On success only inventoryMode
        // is reset; TidLength and isContainReserved keep their values.
        int res = getDeviceAPI().FactoryReset();

        if (res == 1) {
            result = true;
            inventoryMode = 0;
        }
        return result;
    }

    /**
     * Returns the last status passed to setConnectStatus.
     */
    @Override
    public ConnectionStatus getConnectStatus() {
        return connectionStatus;
    }

    /**
     * 设置连接状态监听回调
     */
    @Override
    public void setConnectionStatusCallback(ConnectionStatusCallback<Object> statusCallback) {
        this.btStatusCallback = statusCallback;
    }

    /**
     * The callback runs before the field is updated, so getConnectStatus called inside the
     * callback still returns the previous status.
     */
    private void setConnectStatus(ConnectionStatus connectionStatus) {
        if (btStatusCallback != null) {
            btStatusCallback.getStatus(connectionStatus, "UHF UART");
        }
        this.connectionStatus = connectionStatus;
    }


    /**
     * Always returns true. The Module path ignores a ConfigurationException, and in every case the
     * power flag, the status and the system-power flag are cleared.
     */
    private boolean powerOff() {
        if (isPowerOnBySystem) {
            try {
                Module.getInstance().powerOff(context, 3);
            } catch (ConfigurationException e) {
            }
        } else {
            int res = getDeviceAPI().UHFFree(config.getDeviceName());
            Log.i(TAG, "free()  UHFFree result:" + res);
        }

        setPowerOn(false);
        setConnectStatus(ConnectionStatus.DISCONNECTED);
        isPowerOnBySystem = false;
        return true;
    }

    /**
     * Reports CONNECTING first. A Module failure reports DISCONNECTED here, while a UHFInit
     * failure leaves CONNECTING until init_R2000 calls powerOff.
     */
    private boolean powerOn() {
        boolean result = false;
        int res = 0;
        setConnectStatus(ConnectionStatus.CONNECTING);
        if (isPowerOnBySystem) {
            try {
                result = Module.getInstance().powerOn(context, 3);
                if (!result) {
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
            res = getDeviceAPI().UHFInit(config.getDeviceName());
        }

        // On the Module path res stays 0, so a successful Module power-on also reaches true here.
        // On the native path only status 0 counts as success.
        if (res == 0) {
            result = true;
        }
        return result;
    }


    /**
     * 是否正在盘点标签
     *
     * @return
     */
    @Override
    public boolean isInventorying() {
        // Returns the working flag, not the state of InventoryThread.
        return isWorking;
    }

    private void setWorking(boolean work) {
        this.isWorking = work;
    }

    /**
     * Single hook for native access used by most methods. The lock, kill, boot/update and
     * fast-inventory calls bypass it.
     */
    protected DeviceAPI getDeviceAPI() {
        return DeviceAPI.getInstance();
    }

    /**
     * Returns the last native error code.
     */
    @Override
    public int getErrCode() {
        int code = getDeviceAPI().GetLastError();
        return code;
    }

    /**
     * Checks run in this order: an inventory already running or no power returns false, then a
     * null context or empty label throws.
     */
    @Override
    public synchronized boolean startLocation(Context context, String label, int memBank, int offset, IUHFLocationCallback callback) {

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

        if (TextUtils.isEmpty(label)) {
            throw new IllegalArgumentException("label is null!");
        }
        // An odd-length label gets a trailing '0' so the filter covers whole bytes. The bit length
        // is hex chars × 4, so "ABC" becomes "ABC0", a 16-bit filter.
        if (label.length() % 2 == 1) {
            label += "0";
        }

        boolean value = setFilter(memBank, offset, label.length() * 4, label);
        if (!value) {
            Log.e(TAG, "setFilter() fail!");
            return false;
        }

        // isLocation is set before the inventory starts, so startInventory creates the thread even
        // without an inventory callback, and the thread reads RSSI instead of tags.
        isLocation = true;
        this.locationCallback = callback;

        // The handler is created once, on the main looper of the first context given. Later
        // contexts do not replace it.
        if (handler == null) {
            handler = new LocationHandler(context);
        }

        // If the start fails, location mode is turned off again.
        if (!startInventoryTag()) {
            isLocation = false;
            return false;
        }

        return true;
    }

    @Override
    public boolean startRadarLocation(Context context, String value, int areaType, int offset, IUHFRadarLocationCallback callback) {

        // Stops the inventory thread so it no longer takes frames from the buffer while the radar
        // locator runs.
        stopInventoryThread();

        // A new locator is created on each call; stopRadarLocation acts on the latest one.
        uhfRadarLocation_qcom = new UhfRadarLocator(context, this);
        return uhfRadarLocation_qcom.start(value, areaType, offset, callback);
    }

    /**
     * Always returns true. With no locator created yet it does nothing.
     */
    @Override
    public boolean stopRadarLocation() {
        if (uhfRadarLocation_qcom != null){
            uhfRadarLocation_qcom.stop();
        }
        return true;
    }

    /**
     * 开启动态功率
     *
     * @param
     * @return
     */
    @Override
    public boolean setDynamicDistance(int distance) {
        // The distance is cast to char. Success is status 0.
        int res = getDeviceAPI().UHFSetPowerOnDynamic((char) distance);
        return res == 0;
    }

    @Override
    public ITagLocate getTagLocate(Context context) {

        // Created on the first call only. The context passed to later calls is not used.
        if (tagLocate_qcom == null) {
            tagLocate_qcom = new UhfMultiTagsLocator(context, this);
        }

        return tagLocate_qcom;
    }
    /**
     * Stops the inventory if one is running, waits 100 ms, clears the filter with length 0, then
     * leaves location mode. The InventoryThread is not stopped.
     */
    @Override
    public synchronized boolean stopLocation() {
        if (isInventorying()) {
            setWorking(false);
            this.stopInventory();
        }
        else {
            Log.e(TAG, "startLocation() net start!");
        }

        SystemClock.sleep(100);

        setFilter(1, 32, 0, "00");

        // Setting idleTime 100 s ahead keeps the thread's idle time negative, so it keeps the
        // short 10 ms sleep instead of the 100 ms wait for about 102 s.
        idleTime = SystemClock.elapsedRealtime() + 100 * 1000;
        isLocation = false;

        return true;
    }

    /**
     * Runs on the main looper, so locationCallback is called on that thread and the updates arrive
     * in the order they were posted.
     */
    private class LocationHandler extends Handler {

        public LocationHandler(Context context) {
            super(context.getMainLooper());
        }

        /**
         * Adds 80 to the RSSI, doubles it, rounds with NumberUtility.round, clamps to 1..100 and
         * truncates to int. Example: -60.5 gives 19.5, then 39. -30 gives 100, and -90 gives -20,
         * clamped to 1.
         */
        private int caculateValue(float value) {
            value += 100;
            value -= 20;
            float a = NumberUtility.round(2, value * 2);
            if (a > 100) {
                a = 100;
            } else if (a < 1) {
                a = 1;
            }
            return (int) a;
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_LOCATION:
                    // Each new reading cancels the pending decay, so a steady stream of readings
                    // keeps the level from falling.
                    removeMessages(CLEAN);
                    lastValue = caculateValue((Float) msg.obj);
                    if (locationCallback != null) {
                        locationCallback.getLocationValue(lastValue, true);
                    }
                    // If no reading arrives within 1 s, CLEAN starts lowering the level.
                    sendEmptyMessageDelayed(CLEAN, 1000);
                    break;
                case CLEAN:
                    // Lowers the level by 20 every 20 ms and reports it with false until it is 0
                    // or less. Example: 39 becomes 19, then -1; the -1 is still reported, and then
                    // the decay stops.
                    lastValue -= 20;
                    if (locationCallback != null) {
                        locationCallback.getLocationValue(lastValue, false);
                    }
                    if (lastValue > 0) {
                        sendEmptyMessageDelayed(CLEAN, 20);
                    }
                    break;
            }
        }
    }

    /**
     * 连续盘点标签线程
     *
     */
    class InventoryThread extends Thread {

        /**
         * Volatile so that a stop requested from another thread is seen by the loop on its next
         * check.
         */
        volatile boolean stopRequested = false;
        /**
         * Monitor for the idle wait. requestStop notifies it, so a thread waiting up to 100 ms
         * wakes at once.
         */
        Object waitLock = new Object();

        /**
         * Parses only the RSSI from the same frame layout as readTagFromBuffer. It accepts
         * magnitudes strictly between 0 and 100, where readTagFromBuffer accepts up to 200, and
         * returns the value as a negative string.
         */
        private String readRssi() {
            for (int i = 0; i < uhfdata.length; i++) {
                uhfdata[i] = 0;
            }
            int result = getDeviceAPI().UHFGetReceived_EX2(uhfdata);
            if (result > 0) {
                int epcOffset = uhfdata[0] + 0x01;// EPC结束位置，其后2字节为附加数据长度
                int dataLength = ((uhfdata[epcOffset] & 0xFF) << 0x08) | (uhfdata[epcOffset + 1] & 0xFF);
                int dataStartIndex = epcOffset + 2;
                // Without extra data, the RSSI comes right after the 2-byte length field.
                // Otherwise it follows the extra data.
                int rssiIndex = dataLength > 0 ? dataStartIndex + dataLength : dataStartIndex;
                byte[] rssi = Arrays.copyOfRange(uhfdata, rssiIndex, rssiIndex + 2);
                float RSSI = (0xFFFF - ((rssi[0] & 0xFF) << 8 | rssi[1] & 0xFF)) / 10.0F;
                if (RSSI < 100 && RSSI > 0) {
                    float rounded = NumberUtility.round(2, RSSI);
                    return "-" + rounded; // 负值
                }
            }
            return null;
        }

        private void requestStop() {
            stopRequested = true;
            synchronized (waitLock) {
                waitLock.notifyAll();
            }
        }


        @Override
        public void run() {
            Log.d(TAG, "start InventoryThread!");
            idleTime = SystemClock.elapsedRealtime();
            // Runs until requestStop is called. stopInventory and stopLocation only clear flags,
            // so the loop keeps polling between inventories.
            while (!stopRequested) {
                // isLocation is read on every pass, so the thread switches between RSSI and tag
                // handling without being restarted.
                if (isLocation) {
                    String text = readRssi();
                    if (text != null) {
                        float value = NumberUtility.round(2, Float.parseFloat(text));
                        // The value goes back to the handler as a Float, which is the type
                        // MSG_LOCATION expects.
                        handler.sendMessage(handler.obtainMessage(MSG_LOCATION, value));
                    } else {
                        SystemClock.sleep(10);
                    }
                } else {
                    //盘点标签
                    UHFTAGInfo info = readTagFromBuffer();
                    // Only tags with a non-empty EPC count as activity. Without an inventory
                    // callback the tag is read, taken from the buffer and dropped.
                    if (info != null && !TextUtils.isEmpty(info.getEPC())) {
                        idleTime = SystemClock.elapsedRealtime();
                        if (inventoryCallback != null) {
                            inventoryCallback.callback(info);
                        }
                    } else {
                        boolean isInventory = isInventorying();
                        long timeLong = SystemClock.elapsedRealtime() - idleTime;
                        // Only after inventory has stopped and more than 2000 ms have passed
                        // without a tag does the thread wait up to 100 ms per pass; otherwise it
                        // sleeps 10 ms.
                        if (!isInventory && timeLong > 2000) {
                            try {
                                synchronized (waitLock) {
                                    waitLock.wait(100);
                                }
                            } catch (InterruptedException e) {
                            }
                        } else {
                            SystemClock.sleep(10);
                        }
                    }
                }
            }
            Log.d(TAG, "end InventoryThread!");
        }

    }

    /**
     * 停止盘点标签线程
     */
    private void stopInventoryThread() {
        // Sets the stop flag and drops the reference without waiting. The old thread may finish
        // its current pass while the next start creates a new thread.
        if (inventoryThread != null) {
            inventoryThread.requestStop();
            inventoryThread = null;
        }
    }

    /**
     * Returns the flag set after a successful init and cleared by powerOff.
     */
    @Override
    public boolean isPowerOn() {
        return powerOn;
    }

    /**
     * Set by setPowerOn; the init, free and stopInventory guards read it through isPowerOn.
     */
    protected boolean powerOn = false;

    protected void setPowerOn(boolean isOn) {
        Log.d(TAG, "----------setPowerOn on=" + isOn);
        this.powerOn = isOn;
    }


    /**
     * The callback is only read when a thread is started and on each pass of the thread. It must
     * be set before a start for a thread to be created.
     */
    @Override
    public void setInventoryCallback(IUHFInventoryCallback callback) {
        this.inventoryCallback = callback;
    }

}
