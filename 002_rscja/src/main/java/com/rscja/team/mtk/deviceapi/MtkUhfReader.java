/*
 * Controls a UHF RFID module on MTK devices through the native DeviceAPI layer, and is created
 * lazily as a single shared instance. init powers the module, either through Module power control
 * or UHFInit, then opens the UART and loads the module's stored inventory mode; free undoes each
 * step. Tag commands check hex strings and mask bit lengths, turn them into char arrays and pass
 * them to DeviceAPI, while some settings build raw byte frames for UHFUnvarnishedTransmission and
 * read the first reply byte as the status. During continuous inventory an InventoryThread either
 * reads tags for the inventory callback or reads RSSI values, which it posts to a main-looper
 * LocationHandler for the location callback. The fields isWorking, isLocation, inventoryMode,
 * TidLength and isContainReserved are shared by these paths and decide how each received frame is
 * parsed.
 */
package com.rscja.team.mtk.deviceapi;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.rscja.CWDeviceInfo;
import com.rscja.deviceapi.LengthUtil;
import com.rscja.deviceapi.Module;
import com.rscja.deviceapi.UHFProtocolParser;
import com.rscja.deviceapi.UhfBase;
import com.rscja.deviceapi.entity.FastInventoryEntity;
import com.rscja.deviceapi.entity.FilterEntity;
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
import com.rscja.team.mtk.custom.ByteCountUtil;
import com.rscja.team.mtk.utility.BatteryMonitor;
import com.rscja.team.qcom.deviceapi.MultiTagLocator;
import com.rscja.team.qcom.deviceapi.UhfRadarLocator;
import com.rscja.team.qcom.deviceapi.UhfUartDevice;
import com.rscja.team.qcom.utility.LogUtility_qcom;
import com.rscja.utility.NumberUtility;
import com.rscja.utility.StringUtility;
import com.rscja.utility.UhfTagUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Fields such as context, inventoryParameter and uhftagInfoList are not declared here, so they are
 * inherited through UhfBase and shared with its own free and listener logic.
 */
public class MtkUhfReader extends UhfBase implements IUHF, IUHFOfAndroidUart, ISingleAntenna, IHandheldRFID {

    private static final String TAG = StringUtility.TAG_PREFIX + "UHF";
    private static MtkUhfReader single = null;
    /**
     * Number of TID words handed to UhfUartDevice.parseUHFTag: 6 by default, 5 in temperature-tag
     * mode, or the reserved length chosen by setEPCAndUserReservedModeEx mode 3.
     */
    public int TidLength = 6;
    protected DeviceConfiguration_mtk config;
    /**
     * Set only by setEPCAndUserReservedModeEx, and passed to every parseUHFTag call so that
     * received frames are split with or without a reserved section.
     */
    private boolean isContainReserved = false;
    private boolean DEBUG = StringUtility.DEBUG;
    /**
     * Receive buffer shared by readTag and InventoryThread.readRssi; each of them zeroes all 512
     * bytes before asking the native layer to fill it.
     */
    private byte[] uhfdata = new byte[512];
    /**
     * Written only through notifyConnectionStatus; setFilter(List) refuses to run unless the value
     * is CONNECTED.
     */
    private ConnectionStatus connectionStatus = ConnectionStatus.DISCONNECTED;
    private ConnectionStatusCallback<Object> btStatusCallback = null;
    /**
     * Chooses the power path: true makes initDevice and releaseDevice use Module.powerOn/powerOff,
     * while false uses UHFInit/UHFFree. releaseDevice clears it, so it must be set again before
     * each init.
     */
    private boolean isPowerOnBySystem = false;
    /**
     * Inventory flag that isInventorying returns. It becomes true after a successful start and
     * false in stopInventory, stopLocation and free, and the reader thread uses it to decide when
     * to idle.
     */
    private boolean isWorking = false;

    /**
     * Message codes for LocationHandler: MSG_LOCATION carries a new RSSI reading and CLEAN steps
     * the displayed value down.
     */
    private final int CLEAN = 1;
    private final int MSG_LOCATION = 0;

    /**
     * While true, the reader thread reads RSSI values for location instead of tags, and
     * startInventory creates the thread even when no inventory callback is set.
     */
    private boolean isLocation = false;

    private LocationHandler handler = null;

    private IUHFLocationCallback locationCallback = null;
    /**
     * Last percentage sent to the location callback; CLEAN messages lower it by 20 at a time.
     */
    private int lastValue = 0;

    private UhfRadarLocator uhfRadarLocation_qcom = null;

    /**
     * Time of the last tag read. The reader thread only starts its slower 100 ms waits once
     * inventory has stopped and more than 2000 ms have passed since this time.
     */
    private long idleTime = SystemClock.elapsedRealtime();
    private InventoryThread inventoryThread = null;
    private IUHFInventoryCallback inventoryCallback = null;
    private MultiTagLocator tagLocate_qcom = null;
    /**
     * Mode number passed to parseUHFTag. init loads it from the module, the mode setters and
     * factoryReset change it, and a phase request in inventorySingleTag sets it to 0.
     */
    private int inventoryMode = 0;
    /**
     * Records the boot type last requested: 1 for the no-argument uhfJump2Boot, otherwise the
     * value given.
     */
    int type = 1;
    protected boolean powerOn = false;


    /**
     * Configuration loading can throw ConfigurationException; getInstance lets it propagate and
     * leaves the singleton unset, so a later call tries again.
     */
    protected MtkUhfReader() throws ConfigurationException {
        config = DeviceConfiguration_mtk.builderUHFConfiguration();
    }

    /**
     * Lazily builds the single reader. The method is synchronized, so the inner class lock only
     * adds a second check around construction.
     */
    public static synchronized MtkUhfReader getInstance()
            throws ConfigurationException {
        if (single == null) {
            synchronized (MtkUhfReader.class) {
                if (single == null) {
                    single = new MtkUhfReader();
                }
            }
        }
        return single;

    }

    protected DeviceAPI getDeviceAPI() {
        return DeviceAPI.getInstance();
    }

    /**
     * Mirrors initDevice: a module powered by the system is switched off with
     * Module.powerOff(context, 3), otherwise with UHFFree on the configured device name. In both
     * cases powerOn becomes false, DISCONNECTED is reported and the method returns true.
     */
    private boolean releaseDevice() {
        if (isPowerOnBySystem) {
            try {
                Module.getInstance().powerOff(context, 3);
            } catch (ConfigurationException e) {
            }
        } else {
            int result = getDeviceAPI().UHFFree(config.getDeviceName());
            Log.i(TAG, "free()  UHFFree result:" + result);
        }
        setPowerOn(false);
        notifyConnectionStatus(ConnectionStatus.DISCONNECTED);
        isPowerOnBySystem = false;
        return true;
    }

    /**
     * Adds a model prefix for major versions 3, 5 and 7. For example (3, 1, 2) gives "E310_V3.1.2"
     * and (4, 0, 1) gives "V4.0.1".
     */
    private String makeVersionString(int major, int minor, int patch) {
        String version;
        if (major == 3) {
            version = "E310_V" + major + "." + minor + "." + patch;
        } else if (major == 5) {
            version = "E510_V" + major + "." + minor + "." + patch;
        } else if (major == 7) {
            version = "E710_V" + major + "." + minor + "." + patch;
        } else {
            version = "V" + major + "." + minor + "." + patch;
        }
        Log.e(TAG, "makeVersion1：" + version);
        return version;
    }

    /**
     * Replaces a leading 'V' followed by '3', '5' or '7' with the matching prefix, for example
     * "V3.1.2" becomes "E310_V3.1.2". Other strings come back unchanged. arrs must hold at least
     * two chars.
     */
    private String parseHardwareType(char[] arrs, String v) {
        Log.e(TAG, "getHardwareType() v:" + v + " arrs[0]=" + arrs[0] + "  arrs[1]=" + arrs[1]);
        if (arrs[0] == 'V') {
            if (arrs[1] == '3') {
                return "E310_V" + v.substring(1, v.length());
            }
            if (arrs[1] == '5') {
                return "E510_V" + v.substring(1, v.length());
            }
            if (arrs[1] == '7') {
                return "E710_V" + v.substring(1, v.length());
            }
        }
        return v;
    }

    /**
     * Common start for continuous inventory, used by startInventoryTag and startLocation. It
     * refuses while isWorking is already true, and the three values are passed to
     * UHFInventory_EX_cnt as chars.
     */
    private synchronized boolean startInventory(int p1, int p2, int p3) {
        if (isInventorying()) {
            Log.e(TAG, "startInventoryTag() already start!");
            return false;
        }
        // Clears the de-duplication list at each start, so tags seen in an earlier run are
        // reported again.
        uhftagInfoList.clear();
        int result = getDeviceAPI().UHFInventory_EX_cnt((char) p1, (char) p2, (char) p3);
        Log.d(TAG, "startInventory() p1:" + p1 + " p2:" + p2 + " p3:" + p3 + "  result=" + result);
        // Zero means the module accepted the start. Only then is isWorking set and the reader
        // thread created.
        if (result == 0) {
            isWorking = true;
            Log.d(TAG, "startInventoryTag()  inventoryCallback=" + inventoryCallback);
            // the reading thread is only needed for callbacks or location
            if ((inventoryCallback != null || isLocation) && inventoryThread == null) {
                // An existing thread is reused; a new one is created only when a callback or
                // location mode needs the frames and no thread is running.
                inventoryThread = new InventoryThread();
                inventoryThread.start();
            }
            return true;
        }
        com.rscja.custom.LogUtil.log("startInventory() err :", result, TAG);
        return false;
    }

    /**
     * The callback gets the new status before the field is updated, so getConnectStatus still
     * returns the previous status if it is called from inside the callback.
     */
    private void notifyConnectionStatus(ConnectionStatus connectionStatus) {
        if (btStatusCallback != null) {
            btStatusCallback.getStatus(connectionStatus, "UHF UART");
        }
        this.connectionStatus = connectionStatus;
    }

    /**
     * Only signals the thread and drops the reference, without joining it, so a read already in
     * progress can finish after this returns.
     */
    private void stopInventoryThread() {
        if (inventoryThread != null) {
            inventoryThread.signalStop();
            inventoryThread = null;
        }
    }

    private void setWorking(boolean isWorking) {
        this.isWorking = isWorking;
    }

    /**
     * 设置模块波特率
     *
     * @param baud 波特率
     * @return true 设置成功， false 设置失败
     */
    public boolean setBaudRate(int baud) {

        // A native result of 0 means success; any other code is logged and false is returned.
        int result = getDeviceAPI().UHFSetBaudRate(baud);

        if (result == 0) {
            return true;
        }
        com.rscja.custom.LogUtil.log("setBaudRate() err :", result, TAG);
        return false;
    }

    /**
     * 获取模块波特率
     *
     * @return 波特率
     */
    public int getBaudRate() {
        int baud = getDeviceAPI().UHFGetBaudRate();
        com.rscja.custom.LogUtil.log("getBaudRate()   :", baud, TAG);
        return baud;
    }

    @Override
    public String getHardwareVersion() {
        // Returns null when the module is not powered. The reply holds a status in arrs[0], the
        // payload length in arrs[1] and the payload from arrs[2].
        if (!isPowerOn()) {
            return null;
        }
        char[] arrs = getDeviceAPI().UHFGetHardwareVersionType();
        if (arrs != null) {
            if (arrs[0] == 0) {
                char leng = arrs[1];
                char[] arrs1 = Arrays.copyOfRange(arrs, 2, (int) (leng + 2));

                // If the last payload char is above 57 (the code of '9'), it is dropped and its
                // value minus '0' is appended as a number. For example a final ':' (58) becomes
                // "10".
                if (arrs[leng + 1] > 57){
                    arrs1 = Arrays.copyOfRange(arrs, 2, (int) (leng + 1));
                    return new String(arrs1) + (arrs[leng + 1]-'0');
                }
                return new String(arrs1);
            }
        }
        Log.e(TAG, "getHardwareType() err:" + (arrs != null ? arrs[0] : "null"));
        return null;
    }

    @Override
    public synchronized void setUart(String UartName) {
        // Setting the device name to "unknown" makes UHFInit receive that name, and makes
        // uhfPowerOn_11 and uhfPowerOff_11 skip their GPIO sequence.
        config.setUart(UartName);
        config.setDeviceName("unknown");
    }

    @Override
    public synchronized void setPowerOnBySystem(Context context) {
        // Only marks the power path and stores the context; the module is powered later, when init
        // runs.
        isPowerOnBySystem = true;
        this.context = context;
    }


    /** Powers up the UHF module GPIOs on C72_6765 devices. */
    public synchronized int uhfPowerOn_11() {
        try {
            Module instance = Module.getInstance();

            String deviceName = config.getDeviceName();
            // GPIOs are switched only for C72_6765, in the order 165, 158, 155. uhfPowerOff_11
            // switches them off in the reverse order. Other device names are just logged.
            if (deviceName.equals("C72_6765")) {
                instance.ioctl_gpio(165, true);
                instance.ioctl_gpio(158, true);
                instance.ioctl_gpio(155, true);

                // Exceptions from Module or the sleep are logged and swallowed, so the method
                // returns 0 in every case.
                Thread.sleep(100);

            } else {
                Log.e(TAG, "uhfPowerOn_11: need add gpio init, DeviceName is " + deviceName);
            }
        } catch (Exception e) {
            Log.e(TAG, "uhfPowerOn_11: exception !" + e);

        }
        return 0;
    }


    /** Powers down the UHF module GPIOs on C72_6765 devices. */
    public synchronized int uhfPowerOff_11() {
        try {
            Module instance = Module.getInstance();

            String deviceName = config.getDeviceName();
            if (deviceName.equals("C72_6765")) {
                // Switches off in the reverse of the power-on order, then waits 100 ms. Exceptions
                // are logged and 0 is still returned.
                instance.ioctl_gpio(155, false);
                instance.ioctl_gpio(158, false);
                instance.ioctl_gpio(165, false);
                Thread.sleep(100);

            } else {
                Log.e(TAG, "uhfPowerOff_11: need add gpio init, DeviceName is " + deviceName);
            }
        } catch (Exception e) {
            Log.e(TAG, "uhfPowerOff_11: exception !" + e);
        }
        return 0;
    }

    @Override
    public synchronized boolean init(Context context) {
        this.context = context;
        Log.d(TAG, "Build.VERSION.SDK_INT=" + Build.VERSION.SDK_INT);
        // On SDK level 36 and above a non-null context is required, and UHFVerify must return 0
        // before any power-up is tried.
        if (Build.VERSION.SDK_INT >= 36) {
            if (context == null) {
                throw new IllegalArgumentException("Context cannot be null!");
            }
            if (getDeviceAPI().UHFVerify(context, "") != 0) {
                Log.d(TAG, "no permission!!!");
                return false;
            }
        }
        // If power-up or the UART open fails, init_R2000 has already released the device, so the
        // method just returns false.
        if (!init_R2000()) {
            return false;
        }

        // Reads the mode stored in the module so that readTag parses frames to match it. If the
        // query fails, inventoryMode keeps its previous value.
        InventoryModeEntity inventoryModeEntity = getEPCAndTIDUserMode();
        if (inventoryModeEntity != null) {
            inventoryMode = inventoryModeEntity.getMode();
        }
        return true;
    }

    protected synchronized boolean init_R2000() {
        // Returns true straight away when the module is already powered, so init can be called
        // more than once without reopening the UART.
        if (isPowerOn()) {
            Log.i(TAG, "uhf already initialized");
            return true;
        }

        // Calls the UhfBase helpers sendBroadcastCloseUHF and registerUhfPowerOffReceiver with the
        // stored context before the module is powered.
        sendBroadcastCloseUHF(context);
        registerUhfPowerOffReceiver(context);


        int result;
        // The UART is opened only after initDevice reports power; a result above -1 counts as
        // success and sets powerOn and CONNECTED.
        if (initDevice()) {
            result = getDeviceAPI().UHFOpenAndConnect(config.getUart());
            Log.i(TAG, "init() Uart = " + config.getUart());
            if (result > -1) {
                setPowerOn(true);
                notifyConnectionStatus(ConnectionStatus.CONNECTED);
                return true;
            }

            // On a failed open the UART is closed before releaseDevice powers the module down and
            // reports DISCONNECTED.
            getDeviceAPI().UHFCloseAndDisconnect();
            Log.e(TAG, "init() err UHFOpenAndConnect result:" + result);
        } else {
            Log.e(TAG, "init() err UHFInit result:-1");

        }

        releaseDevice();
        return false;
    }

    private boolean initDevice() {
        // Reports CONNECTING before powering. Module.powerOn returning false reports DISCONNECTED
        // and fails; a ConfigurationException sets result to -1, so false is returned.
        notifyConnectionStatus(ConnectionStatus.CONNECTING);

        int result = 0;
        if (isPowerOnBySystem) {
            try {
                boolean isOn = Module.getInstance().powerOn(context, 3);
                if (!isOn) {
                    Log.e(TAG, "uhf PowerOn fail!");
                    notifyConnectionStatus(ConnectionStatus.DISCONNECTED);
                    return false;
                }

            } catch (ConfigurationException e) {
                Log.e(TAG, "powerOn: exception !" + e);
                result = -1;
            }
        } else {
            result = getDeviceAPI().UHFInit(config.getDeviceName());
        }

        // On the system path, result stays 0 after a successful Module.powerOn; on the other path
        // UHFInit must return 0.
        if (result == 0) {
            return true;
        }
        return false;
    }

    @Override
    public synchronized boolean free() {
        // Returns true without doing anything when the module is not powered, so repeated calls
        // are harmless.
        if (!isPowerOn()) {
            Log.e(TAG, "free() isPowerOn false");
            return true;
        }
        // Order: base cleanup, close the UART, clear the inventory and location flags, stop the
        // thread, drop pending CLEAN fade messages, cut power, stop the battery monitor and clear
        // the tag list.
        super.free();
        getDeviceAPI().UHFCloseAndDisconnect();
        isWorking = false;
        stopInventoryThread();
        isLocation = false;
        if (handler != null) {
            handler.removeMessages(CLEAN);
        }
        releaseDevice();
        BatteryMonitor.instance.stop();
        uhftagInfoList.clear();
        return true;
    }

    @Override
    public synchronized String getVersion() {
        if (!isPowerOn()) {
            return null;
        }
        // Reply layout: status in arrs[0], payload length in arrs[1], payload from arrs[2].
        // Positions 1, 3 and 5 of the payload are read below, so the payload must be at least six
        // chars long.
        char[] arrs = getDeviceAPI().UHFGetHwType();

        if (arrs != null && arrs[0] == 0) {

            char[] result = Arrays.copyOfRange(arrs, 2, (int) (arrs[1] + 2));
            Log.e(TAG, "result： " + Arrays.toString(result));

            for (int i = 0; i < result.length; i++) {
                char data = result[i];
                Log.e(TAG, "data" + i + " :" + (int) data);
            }

            // If positions 1, 3 and 5 are all at most 57 ('9'), the payload is treated as text;
            // for example "V3.1.2" goes through parseHardwareType and gives "E310_V3.1.2".
            if (result[1] <= 57 && result[3] <= 57 && result[5] <= 57) {
                char[] result1 = Arrays.copyOfRange(arrs, 2, (int) (arrs[1] + 2));
                String v = new String(result1);

                return parseHardwareType(result1, v);
            } else {

                // Otherwise each of the three chars minus 48 ('0') becomes major, minor and patch
                // before makeVersionString is called.
                return makeVersionString(result[1] - 48, result[3] - 48, result[5] - 48);
            }
        }

        Log.e(TAG, "getHardwareType() err:" + (arrs != null ? arrs[0] : "null"));
        return null;
    }

    @Override
    public synchronized int getPower() {
        // arrs[1] holds the power value when arrs[0] is 0. An error is logged with its code and -1
        // is returned.
        char[] arrs = getDeviceAPI().UHFGetPower();
        if (arrs != null) {
            if (arrs[0] == 0) {
                return arrs[1];
            }
        }
        if (arrs != null) {
            ErrorLog.log(new StringBuilder("getPower() err :"), arrs[0], TAG);
        }
        return -1;
    }

    @Override
    public synchronized boolean setPower(int power) {
        int result = getDeviceAPI().UHFSetPower((char) power);
        if (result == 0) {
            return true;
        }
        com.rscja.custom.LogUtil.log("setPower() err :", result, TAG);
        return false;
    }

    @Override
    public synchronized int getFrequencyMode() {
        char[] arrs = getDeviceAPI().UHFGetFrequency_Ex();
        if (arrs != null) {
            if (arrs[0] == 0) {

                // module region code -> API frequency mode
                switch (arrs[1]) {
                    // Translates the module's code into this API's value: 0→2, 1→1, 2→4, 4→8,
                    // 5→22, 6→50, 7→128, 8→51, 9→52. setFrequencyMode applies the reverse table.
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

                }

                // Codes missing from the table, such as 3, are returned unchanged, just as
                // setFrequencyMode passes unknown values through.
                return arrs[1];
            }
        }
        if (arrs != null) {
            ErrorLog.log(new StringBuilder("getFrequencyMode() err :"), arrs[0], TAG);
        }
        return -1;
    }

    /**
     * 设置频率模式
     */
    @Override
    public synchronized boolean setFrequencyMode(int frequency) {
        int frequency2 = 0;
        // Reverse of the getFrequencyMode table; for example 8 is sent as 4 and 128 as 7. Values
        // not listed are sent unchanged.
        switch (frequency) {
            case 1:
                frequency2 = 1;
                break;
            case 2:
                frequency2 = 0;
                break;
            case 4:
                frequency2 = 2;
                break;
            case 8:
                frequency2 = 4;
                break;

            case 22:
                frequency2 = 5;
                break;
            case 50:
                frequency2 = 6;
                break;
            case 128:
                frequency2 = 7;
                break;
            case 51:
                frequency2 = 8;
                break;
            case 52:
                frequency2 = 9;
                break;
            default:
                frequency2 = frequency;
                break;
        }


        int result = getDeviceAPI().UHFSetFrequency_EX((char) frequency2);
        if (result == 0) {
            return true;
        }

        com.rscja.custom.LogUtil.log("setFrequencyMode() err :", result, TAG);
        return false;
    }

    /**
     * 开始盘存标签
     *
     * @param inventoryParameter 盘存参数，可选择返回相位和频点
     * @return true 成功
     */
    public synchronized boolean startInventoryTag(InventoryParameter inventoryParameter) {

        boolean needPhase = false;
        boolean needFrequencyPoint = false;
        int tagdata = 0;
        int tagdataloc = 0;

        // Chooses the extra result data: both phase and frequency point give 255/253, frequency
        // point alone gives 255/254, phase alone gives 255/255, and neither leaves 0/0.
        if (inventoryParameter != null && inventoryParameter.getResultData() != null) {
            needPhase = inventoryParameter.getResultData().isNeedPhase();
            needFrequencyPoint = inventoryParameter.getResultData().isNeedFrequencyPoint();
            if (needPhase && needFrequencyPoint) {
                tagdata = 255;
                tagdataloc = 253;
            } else if (needFrequencyPoint) {
                tagdata = 255;
                tagdataloc = 254;
            } else if (needPhase) {
                tagdata = 255;
                tagdataloc = 255;
            }
        }


        // The third argument is 6 here as well as in the no-argument start.
        boolean b = startInventory((char) tagdata, (char) tagdataloc, 6);
        if (b) {
            // The parameter is kept only after a successful start. readTag, readTagFromBuffer and
            // the reader thread use it for parsing and de-duplication.
            this.inventoryParameter = inventoryParameter;
        }
        return b;
    }

    /**
     * 盘存标签，一般和readTag同时使用
     *
     * @return true 成功
     */
    @Override
    public synchronized boolean startInventoryTag() {
        // Clearing the stored parameter turns off de-duplication and any extra phase or frequency
        // data for this run.
        inventoryParameter = null;
        return startInventory(0, 0, 6);
    }

    /**
     * 从内存中获取当前标签数据
     *
     * @return UHFTAGInfo
     */
    @Override
    public UHFTAGInfo readTagFromBuffer() {
        // With isTagUnique set, a tag already in uhftagInfoList gives null. A null from readTag is
        // passed to UhfTagUtils.insertTag unchanged.
        UHFTAGInfo tag = readTag();
        if (inventoryParameter != null && inventoryParameter.isTagUnique()) {//需要去重
            if (!UhfTagUtils.insertTag(uhftagInfoList, tag)) {//如果标签已存在，则返回null，表示标签已经存在
                return null;
            }
        }
        return tag;
    }

    /**
     * 读取标签，一般和startInventoryTag()同时使用
     */
    public synchronized UHFTAGInfo readTag() {
        // The buffer is zeroed first so that bytes left over from a longer earlier frame cannot
        // leak into this parse.
        for (int i = 0; i < uhfdata.length; i++) {
            uhfdata[i] = 0;
        }
        int ret_len = getDeviceAPI().UHFGetReceived_EX2(uhfdata);

        // Zero or a negative length means no frame was waiting, and null is returned.
        if (ret_len <= 0) {
            return null;
        }

        // Parsing depends on the current inventoryMode, isContainReserved and TidLength, so
        // changing a mode during inventory changes how later frames are split.
        return UhfUartDevice.parseUHFTag(uhfdata, ret_len, inventoryParameter, inventoryMode, isContainReserved, TidLength);
    }

    /**
     * 停止盘存
     *
     * @return true 成功
     */
    @Override
    public synchronized boolean stopInventory() {
        // Returns true when the module is not powered, so stopping a closed reader is not treated
        // as an error.
        if (!isPowerOn()) {
            Log.e(TAG, "stopInventory() isPowerOn false");
            return true;
        }

        // isWorking is cleared before the result is checked; an error from UHFStopGet is only
        // logged, and true is still returned.
        int result = getDeviceAPI().UHFStopGet();
        isWorking = false;
        if (result == 0) {
            return true;
        }
        com.rscja.custom.LogUtil.log("stopInventory() err :", result, TAG);
        return true;
    }


    @Override
    public String generateLockCode(ArrayList<Integer> itemList, int memBank) {
        // A null or empty item list, or a negative bank, gives null before the bank is checked;
        // any bank other than 16, 32, 48 or 64 throws.
        if (itemList == null || itemList.size() == 0 || memBank < 0) {
            return null;
        }
        if (memBank != 16 && memBank != 32 && memBank != 48 && memBank != 64) {
            throw new IllegalArgumentException("lockMode error");
        }

        return UHFProtocolParser.buildFlagsHex(itemList, memBank);
    }


    @Override
    public synchronized boolean lockMem(String pwdStr, String maskStr) {

        char[] pwd = StringUtility.hexString2Chars(pwdStr);
        char[] mask = StringUtility.hexString2Chars(maskStr);
        // Delegates with bank 1, offset 0, length 0 and an empty write-lock password, which the
        // longer form replaces with "00", passing maskStr as the lock data.
        boolean result = lockMem(pwdStr, 1, 0, 0, "", maskStr);
        if (result) {
            return true;
        }
        Log.e(TAG, "lockMem() err :" + result);
        return false;
    }

    @Override
    public boolean lockMem(String accessPassword, int writeLockBank, int writeLockOffset, int writeLockLen,
                           String writeLockPassword, String lockPassword) {
        // The access password and lock data must both be non-empty; when writeLockLen is above 0,
        // its hex string must also be long enough.
        if (StringUtility.isEmpty(accessPassword)) {
            return false;
        }
        if (StringUtility.isEmpty(lockPassword)) {
            return false;
        }

        if (writeLockLen > 0) {
            if (StringUtility.isEmpty(writeLockPassword)) {
                return false;
            } else {
                // Needed bytes are writeLockLen / 8, rounded up; for example 12 bits need 1 + 1 =
                // 2 bytes.
                int i = writeLockLen / 8;
                int i2 = (writeLockLen % 8 == 0) ? 0 : 1;
                int bytes = ByteCountUtil.countBytes(writeLockPassword, " ", "", 2);
                if (bytes < i + i2) {
                    return false;
                }
            }

        } else {
            // With no write-lock length, a single "00" byte is sent as the mask.
            writeLockPassword = "00";
        }

        char[] pwd = StringUtility.hexString2Chars(accessPassword);

        char[] mask = StringUtility.hexString2Chars(writeLockPassword);


        char[] data = StringUtility.hexString2Chars(lockPassword);


        // Calls DeviceAPI.getInstance() directly, so an override of getDeviceAPI does not affect
        // this call; only 0 counts as success.
        int uhfLockMemEx = DeviceAPI.getInstance().UHFLockMemEx(pwd, (char) writeLockBank, writeLockOffset, writeLockLen, mask, data);

        if (uhfLockMemEx == 0) {
            return true;
        }
        return false;
    }

    @Override
    public synchronized UHFTAGInfo inventorySingleTag() {

        return inventorySingleTag(null);
    }

    /**
     * If both are requested, the phase values 255/255 replace the frequency-point values, because
     * the phase check runs second.
     */
    public synchronized UHFTAGInfo inventorySingleTag(InventoryParameter inventoryParameter) {
        boolean needPhase = false;
        boolean needFrequencyPoint = false;
        int tagdata = 0;
        int tagdataloc = 0;
        if (inventoryParameter != null && inventoryParameter.getResultData() != null) {
            needPhase = inventoryParameter.getResultData().isNeedPhase();
            needFrequencyPoint = inventoryParameter.getResultData().isNeedFrequencyPoint();
            if (needFrequencyPoint) {
                tagdata = 255;
                tagdataloc = 254;
            }
            if (needPhase) {
                tagdata = 255;
                tagdataloc = 255;
                // Asking for phase also sets inventoryMode to 0 for this and all later parses
                // until a mode setter or init changes it.
                inventoryMode = 0;
            }

        }


        char[] data = getDeviceAPI().UHFInventorySingleEPCTIDUSER(tagdata, tagdataloc);
        if (data != null) {
            if (data[0] == 0) {
                int len = 0;
                // Reply: status in data[0], a big-endian length in data[1..2], and the frame from
                // data[3]. For example a length of 16 gives len 19 and readtaglen 22, so
                // data[3..21] is copied.
                char datalen = data[1];
                len = datalen << 8;
                len = (len | data[2]) + 3;
                int readtaglen = len + 3;
                Log.i(TAG, "data =" + StringUtility.chars2HexString(data, data.length));
                char[] data1 = Arrays.copyOfRange(data, 3, readtaglen);
                byte[] bdata = StringUtility.charsTobytes(data1, data1.length);
                // The copied chars are turned back into bytes so that the same parser as
                // continuous inventory can be used.
                UHFTAGInfo tag = UhfUartDevice.parseUHFTag(bdata, bdata.length, inventoryParameter, inventoryMode, isContainReserved, TidLength);
                return tag;
            }
        }
        return null;
    }

    @Override
    public String readData(String accessPassword, int memBank, int offset, int wordCount) {
        // The short form checks the password and then reads without a mask, using filter bank 1
        // and mask "00".
        if (StringUtility.isEmpty(accessPassword) || !StringUtility.isHexNumberRex(accessPassword)) {
            return null;
        }
        return readData(accessPassword, 1, 0, 0, "00", memBank, offset, wordCount);
    }

    @Override
    public String readData(String accessPassword, int maskMem, int maskAdr, int maskLen, String maskData, int memBank, int offset, int wordCount) {
        // maskData must be valid hex even when maskLen is 0. For example "00" is accepted and then
        // replaced with "00" below.
        if (StringUtility.isEmpty(accessPassword) || !StringUtility.isHexNumberRex(accessPassword)) {
            return null;
        }
        if (StringUtility.isEmpty(maskData) || !StringUtility.isHexNumberRex(maskData)) {
            return null;
        }
        // The mask needs maskLen / 8 bytes, rounded up; for example 96 bits need 12 bytes of mask
        // data.
        if (maskLen > 0) {
            if (StringUtility.isEmpty(maskData)) {
                return null;
            } else {
                int i = maskLen / 8;
                int i2 = (maskLen % 8 == 0) ? 0 : 1;

                int bytes = ByteCountUtil.countBytes(maskData, " ", "", 2);

                if (bytes < i + i2) {
                    return null;
                }
            }
        } else {
            maskData = "00";
            maskLen = 0;
        }

        char[] pwd = StringUtility.hexString2Chars(accessPassword);

        char[] mask = StringUtility.hexString2Chars(maskData);


        char[] arrs2 = getDeviceAPI().UHFReadData_Ex2(pwd, (char) maskMem, maskAdr, maskLen, mask, (char) memBank, offset, wordCount);

        // Reply: status in arrs2[0], byte count in arrs2[1], data from arrs2[2]; that many chars
        // are returned as hex, and a nonzero status is logged and gives null.
        if (arrs2[0] == 0) {

            char datalen = arrs2[1];
            int a = datalen;
            char[] data = Arrays.copyOfRange(arrs2, 2, (int) (datalen + 2));
            return StringUtility.chars2HexString(data, a);
        } else {
            ErrorLog.log(new StringBuilder("readData() err :"), arrs2[0], TAG);
            return null;
        }
    }

    @Override
    public boolean writeData(String accessPassword, int memBank, int offset, int wordCount, String dataStr) {
        if (StringUtility.isEmpty(accessPassword)) {
            return false;
        }
        if (StringUtility.isEmpty(dataStr)) {
            return false;
        }
        // The short form sends filter bank 1 with mask address 32 and mask length 0, so no mask
        // data is used.
        return writeData(accessPassword, 1, 32, 0, "00", memBank, offset, wordCount, dataStr);
    }

    @Override
    public boolean writeData(String accessPassword, int maskMem, int maskAdr, int maskLen, String maskData, int memBank, int offset, int wordCount, String dataStr) {
        if (StringUtility.isEmpty(accessPassword) || !StringUtility.isHexNumberRex(accessPassword)) {
            return false;
        }
        if (StringUtility.isEmpty(dataStr) || !StringUtility.isHexNumberRex(dataStr)) {
            return false;
        }
        if (maskLen > 0) {
            if (StringUtility.isEmpty(maskData)) {
                return false;
            } else {
                int i = maskLen / 8;
                int i2 = (maskLen % 8 == 0) ? 0 : 1;
                int bytes = ByteCountUtil.countBytes(maskData, " ", "", 2);
                if (bytes < i + i2) {
                    return false;
                }
            }

        } else {
            maskData = "00";
            maskLen = 0;
        }

        char[] pwd = StringUtility.hexString2Chars(accessPassword);

        char[] mask = StringUtility.hexString2Chars(maskData);


        // wordCount is cast to char before use, and it decides between a single write and several
        // writes.
        char word = (char) wordCount;

        char[] chars = StringUtility.hexString2Chars(dataStr);

        // Up to 32 words are written with one native call.
        if (word <= 32) {

            int i = getDeviceAPI().UHFWriteData_Ex2(pwd, (char) maskMem, maskAdr, maskLen, mask, (char) memBank, offset, word, chars);
            if (i == 0) {
                return true;
            }
            return false;

        } else {
            // wordCount * 2 是针对于chars
            for (int i = 0; i < word / 32; i++) {
                // Larger writes go in blocks of 32 words (64 bytes). For example 70 words write
                // bytes 0–63 at offset, then bytes 64–127 at offset+32, then the rest.
                char[] subchars = Arrays.copyOfRange(chars, i * 32 * 2, i * 32 * 2 + 32 * 2);
                int i3 = getDeviceAPI().UHFWriteData_Ex2(pwd, (char) maskMem, maskAdr, maskLen, mask, (char) memBank, offset + i * 32, 32, subchars);
                // Any block that fails stops the loop and returns false; blocks already written
                // stay on the tag.
                if (i3 != 0) {
                    return false;
                }
            }

            if (word % 32 > 0) {

                // The remainder, for example 70 % 32 = 6 words, takes bytes 128–139 and is written
                // at offset + 64.
                char[] subchars = Arrays.copyOfRange(chars, word / 32 * 32 * 2, word / 32 * 32 * 2 + word % 32 * 2);
                int i5 = getDeviceAPI().UHFWriteData_Ex2(pwd, (char) maskMem, maskAdr, maskLen, mask, (char) memBank, offset + word / 32 * 32, (byte) (word % 32), subchars);
                if (i5 != 0) {
                    return false;
                }
            }
            return true;
        }
    }

    @Override
    public boolean blockWriteData(String accessPassword, int maskMem, int maskAdr, int maskLen, String maskData, int memBank, int offset, int wordCount, String dataStr) {

        // Checks the same inputs as writeData, but sends all words in one UHFBlockWriteData call,
        // whatever the length.
        if (StringUtility.isEmpty(accessPassword) || !StringUtility.isHexNumberRex(accessPassword)) {
            return false;
        }
        if (StringUtility.isEmpty(dataStr) || !StringUtility.isHexNumberRex(dataStr)) {
            return false;
        }
        if (maskLen > 0) {
            if (StringUtility.isEmpty(maskData)) {
                return false;
            } else {
                int i = maskLen / 8;
                int i2 = (maskLen % 8 == 0) ? 0 : 1;
                int bytes = ByteCountUtil.countBytes(maskData, " ", "", 2);
                if (bytes < i + i2) {
                    return false;
                }
            }

        } else {
            maskData = "00";
            maskLen = 0;
        }


        char[] pwd = StringUtility.hexString2Chars(accessPassword);

        char[] mask = StringUtility.hexString2Chars(maskData);


        char[] data = StringUtility.hexString2Chars(dataStr);


        int i = getDeviceAPI().UHFBlockWriteData(pwd, (char) maskMem, maskAdr, maskLen, mask, (char) memBank, offset, wordCount, data);

        if (i == 0) {
            return true;
        }
        return false;
    }

    @Override
    public boolean eraseData(String accessPassword, int maskMem, int maskAdr, int maskLen, String maskData, int memBank, int offset, int wordCount) {
        // maskData must be valid hex even when maskLen is 0; the mask length rule is the same as
        // in readData.
        if (StringUtility.isEmpty(accessPassword) || !StringUtility.isHexNumberRex(accessPassword)) {
            return false;
        }
        if (StringUtility.isEmpty(maskData) || !StringUtility.isHexNumberRex(maskData)) {
            return false;
        }
        if (maskLen > 0) {
            if (StringUtility.isEmpty(maskData)) {
                return false;
            } else {
                int i = maskLen / 8;
                int i2 = (maskLen % 8 == 0) ? 0 : 1;

                int bytes = ByteCountUtil.countBytes(maskData, " ", "", 2);

                if (bytes < i + i2) {
                    return false;
                }
            }
        } else {
            maskData = "00";
            maskLen = 0;
        }

        char[] pwd = StringUtility.hexString2Chars(accessPassword);

        // The mask bit length goes to UHFEraseDataEx as a char.
        char area = (char) maskLen;

        char[] mask = StringUtility.hexString2Chars(maskData);

        int i = getDeviceAPI().UHFEraseDataEx(pwd, (char) maskMem, maskAdr, area, mask, (char) memBank, offset, wordCount);

        if (i == 0) {
            return true;
        }
        com.rscja.custom.LogUtil.log("eraseData() err :", i, TAG);
        return false;
    }

    @Override
    public boolean setFilter(int bank, int ptr, int cnt, String data) {
        // Negative pointer or count gives false. cnt is in bits and needs cnt / 8 data bytes,
        // rounded up; for example 96 bits need 12 bytes.
        if (cnt < 0 || ptr < 0) {
            return false;
        }
        if (cnt > 0) {
            if (StringUtility.isEmpty(data)) {
                return false;
            } else {
                int i = cnt / 8;
                int i2 = (cnt % 8 == 0) ? 0 : 1;
                int bytes = ByteCountUtil.countBytes(data, " ", "", 2);
                if (bytes < i + i2) {
                    return false;
                }
            }
        } else {
            // A zero count sends one "00" byte. stopLocation uses this path with bank 1 and
            // pointer 32 to clear the filter.
            data = "00";
        }

        char[] chars = StringUtility.hexString2Chars(data);

        // The first argument, 0, is passed as given; only a native result of 0 counts as success.
        int result = getDeviceAPI().UHFSetFilter_Ex((char) 0, (char) bank, ptr, cnt, chars);
        if (result == 0) {
            return true;
        }
        com.rscja.custom.LogUtil.log("setFilter() err :", result, TAG);
        return false;
    }

    public boolean setFilter(List<FilterEntity> filters) {
        // Works only while CONNECTED. An empty or null list falls back to a zero-length filter on
        // bank 1.
        if (connectionStatus != ConnectionStatus.CONNECTED) {
            return false;
        }
        if (filters == null || filters.size() == 0) {
            return setFilter(1, 0, 0, "0000");
        }

        // More than 8 entries throws IllegalArgumentException before anything is sent.
        if (filters.size() > 8) {
            throw new IllegalArgumentException("The number of filters cannot exceed 8!");
        }

        byte[] tempData = new byte[1024 * 10];
        int cmdIndex = 0;
        // The frame starts with two fixed bytes; each filter is then appended in turn into a 10 KB
        // work buffer.
        tempData[cmdIndex++] = (byte) 0x6E;
        tempData[cmdIndex++] = 0x00;

        for (int i = 0; i < filters.size(); i++) {
            FilterEntity filterEntity = filters.get(i);

            int ufBank = filterEntity.getFilterBank();
            int ufPtr = filterEntity.getFilterOffset();
            int datalen = filterEntity.getFilterLength();
            String databuf = filterEntity.getFilterData();

            LogUtility_qcom.myLogDebug(TAG, "setFilterSendData ufBank:" + ufBank);
            LogUtility_qcom.myLogDebug(TAG, "setFilterSendData ufPtr:" + ufPtr);
            LogUtility_qcom.myLogDebug(TAG, "setFilterSendData datalen:" + datalen);
            LogUtility_qcom.myLogDebug(TAG, "setFilterSendData databuf:" + databuf);

            // An entry with no length or no data makes the method return false, and nothing is
            // sent for any of the filters.
            if (datalen <= 0) {
                new IllegalArgumentException("dateLen is invalid");
                return false;
            }

            if (StringUtility.isEmpty(databuf)) {
                new IllegalArgumentException("date is invalid");
                return false;
            }
            // The bit length may not exceed four bits per hex digit; for example "ABC" allows at
            // most 12 bits.
            if (datalen > (int) databuf.length() * 4) {
                LogUtility_qcom.myLogDebug(TAG, "setFilterSendData " + "datalen> databuf.length()*4");
                new IllegalArgumentException("dateLen is invalid");
                return false;
            }
            String datatemp;
            // An odd hex string gets a trailing "0", so "ABC" is converted as "ABC0".
            if (databuf.length() % 2 != 0) {
                datatemp = databuf + "0";
            } else {
                datatemp = databuf;
            }
            //字符串转为byte数组
            byte[] bDatas = StringUtility.hexString2Bytes(datatemp);

            // Per filter: bank, then pointer and bit length as big-endian 2-byte values. For
            // example bank 1, pointer 32, 12 bits and "ABC" give 01 00 20 00 0C AB C0.
            tempData[cmdIndex++] = (byte) ufBank;
            tempData[cmdIndex++] = (byte) (ufPtr / 256);
            tempData[cmdIndex++] = (byte) (ufPtr % 256);
            tempData[cmdIndex++] = (byte) (datalen / 256);
            tempData[cmdIndex++] = (byte) (datalen % 256);

            // Only the bytes the bit length covers are copied; a partial last byte is sent whole.
            int bytesCount = datalen / 8;
            int j = 0;
            for (j = 0; j < bytesCount; j++) {
                tempData[cmdIndex++] = bDatas[j];
            }
            if (datalen % 8 > 0) {
                tempData[cmdIndex++] = bDatas[j];
            }

        }
        // Trims the work buffer to the bytes actually written before sending.
        byte[] sendData = Arrays.copyOf(tempData, cmdIndex);

        byte[] ret_Buff = new byte[512];
        int[] ret_Len = new int[1];

        int result = getDeviceAPI().UHFUnvarnishedTransmission(sendData, sendData.length, ret_Buff, ret_Len);

        // Success needs a 0 native result, a non-empty reply and 1 as the reply's first byte.
        if (result == 0 && ret_Len[0] > 0) {
            if (ret_Buff[0] == 1) {
                return true;
            }
            return false;
        } else {
            DebugLog.log("setFilter result:", result, TAG);
        }

        return false;


    }

    @Override
    public synchronized boolean killTag(String accessPassword) {
        if (StringUtility.isEmpty(accessPassword)) {
            return false;
        }
        // The short form kills without a mask, using bank 1 and "00" mask data.
        return killTag(accessPassword, 1, 0, 0, "00");
    }

    @Override
    public boolean killTag(String accessPassword, int maskMem, int maskAdr, int maskLen, String maskData) {
        if (StringUtility.isEmpty(accessPassword)) {
            return false;
        }

        if (maskLen > 0) {
            if (StringUtility.isEmpty(maskData)) {
                return false;
            } else {
                int i = maskLen / 8;
                int i2 = (maskLen % 8 == 0) ? 0 : 1;

                int bytes = ByteCountUtil.countBytes(maskData, " ", "", 2);

                if (bytes < i + i2) {
                    return false;
                }
            }
        } else {
            maskData = "00";
        }

        char[] pwd = StringUtility.hexString2Chars(accessPassword);

        char[] mask = StringUtility.hexString2Chars(maskData);

        // Calls DeviceAPI.getInstance() directly rather than getDeviceAPI(); only a result of 0
        // counts as success.
        int i = DeviceAPI.getInstance().UHFKillTagEx(pwd, (char) maskMem, maskAdr, maskLen, mask);

        if (i == 0) {
            return true;
        }
        return false;
    }


    /**
     * 设置协议
     *
     * @param protocol 协议值
     * @return true 成功
     */
    @Override
    public synchronized boolean setProtocol(int protocol) {
        int result = getDeviceAPI().UHFSetProtocolType(protocol);
        if (result == 0) {
            return true;
        }
        com.rscja.custom.LogUtil.log("setProtocol() err :", result, TAG);
        return false;
    }

    @Override
    public synchronized int getProtocol() {
        char[] arrs = getDeviceAPI().UHFGetProtocolType();
        // Returns the third element of the reply when the status in arrs[0] is 0, otherwise -1.
        if (arrs[0] == 0) {
            return arrs[2];
        }
        return -1;
    }

    @Override
    public synchronized boolean setFreHop(float frequency) {
        // Turns the frequency into an integer by multiplying by 1000 and cutting off the fraction;
        // for example 915.25 becomes 915250.
        int result = getDeviceAPI().R2000_FreHopSet((int) (frequency * 1000));
        if (result == 0) {
            return true;
        }
        com.rscja.custom.LogUtil.log("setFreHop() err :", result, TAG);

        return false;
    }

    /**
     * 设置射频链路模式
     *
     * @param rfLinkMode 射频链路模式
     */
    @Override
    public synchronized boolean setRFLink(int rfLinkMode) {
        int result = getDeviceAPI().UHFSetRFLink((char) rfLinkMode);
        if (result == 0) {
            return true;
        }
        com.rscja.custom.LogUtil.log("setRFLink() err :", result, TAG);
        return false;
    }

    @Override
    public synchronized int getRFLink() {
        // arrs[1] is returned only when the status byte is 0 and the reply has more than one byte.
        byte[] arrs = getDeviceAPI().UHFGetRFLink();
        if (arrs != null) {
            if (arrs[0] == 0) {
                if (arrs.length > 1) {
                    return arrs[1];
                } else {
                    return -1;
                }
            }
        }
        if (arrs != null) {
            ErrorLog.log(new StringBuilder("getRFLink() err :"), arrs[0], TAG);
        }
        return -1;
    }

    @Override
    public synchronized boolean setFastID(boolean isOpen) {
        // The boolean is sent as char 1 or 0; setTagFocus uses the same encoding.
        int result = getDeviceAPI().UHFSetFastID((char) (isOpen ? 1 : 0));
        if (result == 0) {
            return true;
        }
        com.rscja.custom.LogUtil.log("setFastID() err :", result, TAG);
        return false;
    }

    @Override
    public synchronized boolean setTagFocus(boolean isOpen) {
        int result = getDeviceAPI().UHFSetTagFocus((char) (isOpen ? 1 : 0));
        if (result == 0) {
            return true;
        }
        com.rscja.custom.LogUtil.log("setTagFocus() err :", result, TAG);
        return false;
    }


    /**
     * 设置为 EPC模式
     */
    @Override
    public synchronized boolean setEPCMode() {
        // inventoryMode is set before the result is checked, so parsing switches to mode 0 even
        // when the module reports an error.
        int result = getDeviceAPI().UHFSetEPCUserMode((char) 0, 0, 0, 0, 0);

        inventoryMode = 0;
        if (result == 0) {
            return true;
        }
        com.rscja.custom.LogUtil.log("setEPCUSERMode() err :", result, TAG);
        return false;
    }

    @Override
    public boolean setEPCAndTIDMode() {
        // Sets inventoryMode to 1 and TidLength to 6 before the result is checked.
        int result = getDeviceAPI().UHFSetEPCUserMode((char) 1, 0, 0, 0, 0);
        inventoryMode = 1;
        TidLength = 6;
        if (result == 0) {
            return true;
        }
        com.rscja.custom.LogUtil.log("setEPCAndTIDMode() err :", result, TAG);
        return false;
    }

    @Override
    public synchronized boolean setEPCAndTIDUserMode(int wordCount, int wordPtr) {
        // Mode 2 sends wordCount and wordPtr in that order; inventoryMode and TidLength change
        // whatever the result.
        int result = getDeviceAPI().UHFSetEPCUserMode((char) 2, wordCount, wordPtr, 0, 0);
        inventoryMode = 2;
        TidLength = 6;
        if (result == 0) {
            return true;
        }
        com.rscja.custom.LogUtil.log("setEPCAndTIDUserMode() err :", result, TAG);
        return false;
    }


    @Override
    public boolean setEPCAndTIDUserMode(InventoryModeEntity inventoryModeEntity) {
        int wordCount = 0, wordPtr = 0;
        int accessPassword_B0, accessPassword_B1, accessPassword_B2, accessPassword_B3;
        // Each mode sends the offset and length pair of the bank it selects as wordCount and
        // wordPtr; for modes not listed both stay 0.
        if (inventoryModeEntity.getMode() == 2) {
            wordCount = inventoryModeEntity.getUserOffset();
            wordPtr = inventoryModeEntity.getUserLength();
        } else if (inventoryModeEntity.getMode() == 10) {
            wordCount = inventoryModeEntity.getReservedOffset();
            wordPtr = inventoryModeEntity.getReservedLength();
        } else if (inventoryModeEntity.getMode() == InventoryModeEntity.MODE_EPC_TID_RESERVED) {
            wordCount = inventoryModeEntity.getReservedOffset();
            wordPtr = inventoryModeEntity.getReservedLength();
        } else if (inventoryModeEntity.getMode() == InventoryModeEntity.MODE_EPC_MEMORY_BANK_EPC) {
            wordCount = inventoryModeEntity.getEpcOffset();
            wordPtr = inventoryModeEntity.getEpcLength();
        } else if (inventoryModeEntity.getMode() == InventoryModeEntity.MODE_EPC_MEMORY_BANK_TID) {
            wordCount = inventoryModeEntity.getTidOffset();
            wordPtr = inventoryModeEntity.getTidLength();
        } else if (inventoryModeEntity.getMode() == InventoryModeEntity.MODE_EPC_MEMORY_BANK_USER) {
            wordCount = inventoryModeEntity.getUserOffset();
            wordPtr = inventoryModeEntity.getUserLength();
        } else if (inventoryModeEntity.getMode() == InventoryModeEntity.MODE_LED_TAG) {
            wordCount = inventoryModeEntity.getReservedOffset();
            wordPtr = inventoryModeEntity.getReservedLength();
        }
        // inventoryMode follows the entity even if the module later rejects the command.
        inventoryMode = inventoryModeEntity.getMode();

        // The temperature mode uses a 5-word TID. Other modes go back to 6 words.
        if (inventoryModeEntity.getMode() == InventoryModeEntity.MODE_TEMPERATURE_TAG) {
            // TidLength is also reset to 6 here, which undoes any reserved length set by
            // setEPCAndUserReservedModeEx.
            TidLength = 5;
        } else {
            TidLength = 6;
        }
        accessPassword_B0 = 0;
        accessPassword_B1 = 0;
        accessPassword_B2 = 0;
        accessPassword_B3 = 0;
        String accessPassword = inventoryModeEntity.getHexAccessPassword();
        // A password is used only when it has exactly 8 hex digits; otherwise 0 is sent.
        if (accessPassword != null && accessPassword.length() == 8
                && StringUtility.isHexNumberRex(accessPassword)) {
            byte[] buff = StringUtility.hexString2Bytes(accessPassword);
            accessPassword_B0 = buff[0] & 0x000000ff;
            accessPassword_B1 = buff[1] & 0x000000ff;
            accessPassword_B2 = buff[2] & 0x000000ff;
            accessPassword_B3 = buff[3] & 0x000000ff;
        }

        // The four bytes are packed big-endian, so "0A0B0C0D" becomes 0x0A0B0C0D.
        int password = (accessPassword_B0 << 24 | accessPassword_B1 << 16 | accessPassword_B2 << 8 | accessPassword_B3);

        int result = getDeviceAPI().UHFSetEPCUserMode((char) inventoryModeEntity.getMode(), wordCount, wordPtr, 0, password);
        if (result == 0) {
            return true;
        }
        com.rscja.custom.LogUtil.log("setEPCAndTIDUserMode() err :", result, TAG);
        return false;

    }

    public boolean setEPCAndUserReservedModeEx(int mode, int epcOffset, int epcLength, int tidReservedOffset,
                                               int tidReservedLength) {
        // The native argument order is TID/reserved offset and length before EPC offset and
        // length, which differs from this method's parameter order.
        int result = getDeviceAPI().UHFSetEPCTIDUSERAddrLength((char) mode, (char) tidReservedOffset,
                (char) tidReservedLength, (char) epcOffset, (char) epcLength);
        if (result == 0) {
            // Only a successful call changes the parsing state. Mode 3 takes tidReservedLength as
            // the TID length and marks frames as holding reserved data; other modes go back to 6
            // and no reserved data.
            if (mode == 3) {
                TidLength = tidReservedLength;
                isContainReserved = true;
            } else {
                TidLength = 6;
                isContainReserved = false;
            }
            return true;
        }
        com.rscja.custom.LogUtil.log("setEPCAndUserReservedModeEx() err :", result, TAG);
        return false;
    }


    /**
     * 获取温度
     *
     * @return 温度值
     */
    @Override
    public synchronized int getTemperature() {
        char[] arrs = getDeviceAPI().GetTemperature();
        if (arrs != null) {
            if (arrs[0] == 0) {
                // A high byte of 240 or more is read as negative. For example FF 38 gives 65535 −
                // 65336 = 199, and 199 / 100 gives −1.
                if (arrs[1] >= 240) {
                    char[] temp = new char[2];
                    temp[0] = arrs[1];
                    temp[1] = arrs[2];
                    int a = 65535 - Integer.valueOf(StringUtility.chars2HexString(temp, 2), 16);
                    int value = -(a / 100);
                    return value;
                } else {
                    char[] temp = new char[2];
                    temp[0] = arrs[1];
                    temp[1] = arrs[2];
                    // Positive readings are hundredths cut down to whole units; for example 0B B8
                    // (3000) gives 30.
                    return Integer.valueOf(StringUtility.chars2HexString(temp, 2), 16) / 100;
                }
            }
        }
        return -1;
    }

    @Override
    public boolean uhfBlockPermalock(String accessPassword, int maskMem, int maskAdr, int maskLen, String maskData, int readLock, int lockFlag, int lockAction, int blockRange, byte[] buff) {
        char[] password = StringUtility.hexString2Chars(accessPassword);
        char[] mask = StringUtility.hexString2Chars(maskData);
        if (DEBUG) {
            Log.i(TAG, "FilterBank=" + maskMem + " FilterStartaddr=" + maskAdr + " FilterLen=" + maskLen + " FilterData=" + maskData
                    + " ReadLock=" + readLock + " uBank=" + lockFlag + " uPtr=" + lockAction + " uMaskbuf=" + StringUtility.bytes2HexString(buff));
        }
        // The inputs are converted and sent without the hex and length checks the other tag
        // commands make.
        char[] arrs = getDeviceAPI().UHFBlockPermalock_Ex(password, (char) maskMem, maskAdr, maskLen, mask, (char) readLock, (char) lockFlag, lockAction, (char) blockRange, buff);
        if (arrs[0] == 0) {
            // When readLock is 0 the reply's first two payload bytes are copied back into buff,
            // which therefore needs at least two bytes.
            if (readLock == 0) {
                char[] result = Arrays.copyOfRange(arrs, 2, (int) (arrs[1] + 2));
                buff[0] = (byte) result[0];
                buff[1] = (byte) result[1];
            }
            return true;
        }
        return false;
    }

    @Override
    public boolean setGen2(Gen2Entity gen2Entity) {

        int selectTarget = gen2Entity.getSelectTarget();
        int selectAction = gen2Entity.getSelectAction();
        int selectTruncate = gen2Entity.getSelectTruncate();
        int q = gen2Entity.getQ();
        int startQ = gen2Entity.getStartQ();
        int minQ = gen2Entity.getMinQ();
        int maxQ = gen2Entity.getMaxQ();
        int queryDR = gen2Entity.getQueryDR();
        int queryM = gen2Entity.getQueryM();
        int queryTRext = gen2Entity.getQueryTRext();
        int querySel = gen2Entity.getQuerySel();
        int querySession = gen2Entity.getQuerySession();
        int queryTarget = gen2Entity.getQueryTarget();
        int linkFrequency = gen2Entity.getLinkFrequency();
        if (DEBUG) {
            Log.i(TAG, "target=" + selectTarget + ",action=" + selectAction + ",t=" + selectTruncate + ",q=" + q + ",startQ=" + startQ +
                    ",minQ=" + minQ + ",maxQ=" + maxQ + ",dr=" + queryDR + ",coding=" + queryM + ", p=" + queryTRext + ",Sel=" + querySel +
                    ",Session=" + querySession + ",g=" + String.valueOf(queryTarget) + ",linkFrequency=" + String.valueOf(linkFrequency));
        }
        // Each field is narrowed to a char, in the order getGen2 later reads the reply.
        int result = getDeviceAPI().SetGen2((char) selectTarget, (char) selectAction, (char) selectTruncate,
                (char) q, (char) startQ, (char) minQ, (char) maxQ, (char) queryDR,
                (char) queryM, (char) queryTRext, (char) querySel, (char) querySession, (char) queryTarget, (char) linkFrequency);
        if (result == 0) {
            return true;
        }
        return false;
    }

    @Override
    public Gen2Entity getGen2() {
        if (DEBUG) {
            Log.i(TAG, "GetGen2()=========");
        }
        char[] data = getDeviceAPI().GetGen2();
        if (data[0] == 0) {
            if (DEBUG) {
                Log.i(TAG, "result data[0]=" + data[0] + "leng data[1]=" + data[1] + "target data[2]=" + data[2] + ",action data[3]=" + data[3] +
                        ",t data[4]=" + data[4] + ",q data[5]=" + data[5] + ",startQ data[6]=" + data[6] + ",minQ data[7]=" + data[7] +
                        ",maxQ data[8]=" + data[8] + ",dr data[9]=" + data[9] + ",coding data[10]=" + data[10] + ", p data[11]=" + data[11] +
                        ",Sel data[12]=" + data[12] + ",Session data[13]=" + data[13] + ",g data[14]=" +
                        data[14] + ",linkFrequency data[15]=" + (int) data[15]);
            }
            // The payload is read from index 2 and must hold at least 14 values, which are mapped
            // in the same order as setGen2 sends them.
            char[] data1 = Arrays.copyOfRange(data, 2, (int) (data[1] + 2));
            Gen2Entity gen2 = new Gen2Entity();
            gen2.setSelectTarget((int) data1[0]);
            gen2.setSelectAction((int) data1[1]);
            gen2.setSelectTruncate((int) data1[2]);
            gen2.setQ((int) data1[3]);
            gen2.setStartQ((int) data1[4]);
            gen2.setMinQ((int) data1[5]);
            gen2.setMaxQ((int) data1[6]);
            gen2.setQueryDR((int) data1[7]);
            gen2.setQueryM((int) data1[8]);
            gen2.setQueryTRext((int) data1[9]);
            gen2.setQuerySel((int) data1[10]);
            gen2.setQuerySession((int) data1[11]);
            gen2.setQueryTarget((int) data1[12]);
            gen2.setLinkFrequency((int) data1[13]);
            return gen2;
        }
        if (DEBUG) {
            Log.i(TAG, "error=" + data[0]);
        }
        return null;
    }

    @Override
    public synchronized boolean uhfJump2Boot() {
        // The no-argument variant records type 1 and calls UHFJump2Boot instead of UHFToBoot.
        type = 1;
        int result = DeviceAPI.getInstance().UHFJump2Boot();
        if (result == 0) {
            return true;
        }
        return false;
    }

    @Override
    public boolean uhfJump2Boot(int type) {
        this.type = type;
        int result = DeviceAPI.getInstance().UHFToBoot(type);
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
    public synchronized boolean uhfUpdating(byte[] updatedate) {
        // Each chunk may be at most 64 bytes, and null is refused before the native call.
        if (updatedate == null || updatedate.length > 64) {
            return false;
        }
        int result = DeviceAPI.getInstance().UHFUpdating(updatedate, updatedate.length);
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
        char[] arrs = getDeviceAPI().UHFGetCW();

        // arrs[1] holds the setting when arrs[0] is 0; otherwise -1 is returned.
        if (arrs[0] == 0) {
            return arrs[1];
        }
        return -1;
    }

    @Override
    public boolean setCW(int onOff) {
        int result = getDeviceAPI().UHFSetCW((char) onOff);

        if (result == 0) {
            return true;
        }
        return false;
    }

    @Override
    public InventoryModeEntity getEPCAndTIDUserMode() {

        char[] data = getDeviceAPI().UHFGetEPCTIDUSERMode();

        if (data != null) {
            if (data[0] == 0) {
                InventoryModeEntity.Builder builder = new InventoryModeEntity.Builder();
                // The mode is in data[2], and the mode decides what data[3] and data[4] are: user,
                // reserved, EPC or TID offset and length. Other modes set only the mode.
                builder.setMode(data[2]);
                if (data[2] == 2) {
                    builder.setUserOffset((int) data[3]);
                    builder.setUserLength(data[4]);

                } else if (data[2] == 10) {
                    builder.setReservedOffset((int) data[3]);
                    builder.setReservedLength((int) data[4]);
                } else if (data[2] == InventoryModeEntity.MODE_EPC_TID_RESERVED) {
                    builder.setReservedOffset(data[3]);
                    builder.setReservedLength(data[4]);
                } else if (data[2] == InventoryModeEntity.MODE_EPC_MEMORY_BANK_EPC) {
                    builder.setEpcOffset(data[3]);
                    builder.setEpcLength(data[4]);
                } else if (data[2] == InventoryModeEntity.MODE_EPC_MEMORY_BANK_TID) {
                    builder.setTidOffset(data[3]);
                    builder.setTidLength(data[4]);

                } else if (data[2] == InventoryModeEntity.MODE_EPC_MEMORY_BANK_USER) {
                    builder.setUserOffset(data[3]);
                    builder.setUserLength(data[4]);
                }


                return builder.build();
            }
        }


        return null;
    }

    @Override
    public boolean eraseData(String accessPassword, int memBank, int offset, int wordCount) {
        return eraseData(accessPassword, 1, 0, 0, "00", memBank, offset, wordCount);
    }

    @Override
    public void setConnectionStatusCallback(
            ConnectionStatusCallback<Object> connectionStatusCallback) {
        // The callback is stored but not called at once; it is first notified on the next status
        // change.
        btStatusCallback = connectionStatusCallback;

    }

    @Override
    public ConnectionStatus getConnectStatus() {
        return connectionStatus;
    }

    @Override
    public boolean isInventorying() {
        return isWorking;
    }

    public byte[] getInputStatus() {
        byte[] data = getDeviceAPI().UHFGetIoControl();
        // Returns bytes 1 and 2 of the reply when the first byte is 0, otherwise null.
        if (data[0] == 0) {
            byte[] buf = Arrays.copyOfRange(data, 1, 3);
            return buf;
        }
        return null;
    }

    @Override
    public int getErrCode() {
        return getDeviceAPI().GetLastError();
    }

    @Override
    public synchronized boolean startLocation(Context context, String tagData, int dataOffset, int dataLength, IUHFLocationCallback callback) {
        // Fails when inventory is already running or the module is not powered; a null context or
        // empty tag data throws.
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
        if (TextUtils.isEmpty(tagData)) {
            throw new IllegalArgumentException("label is null!");
        }
        // An odd number of hex digits is padded with "0" before the filter is set.
        if (tagData.length() % 2 == 1) {
            tagData = tagData + "0";
        }
        // dataOffset and dataLength fill setFilter's bank and pointer positions, and the bit count
        // is four per hex digit; for example 24 digits give 96 bits.
        if (!setFilter(dataOffset, dataLength, tagData.length() * 4, tagData)) {
            Log.e(TAG, "setFilter() fail!");
            return false;
        }
        // isLocation must be set before startInventoryTag so that startInventory creates the
        // reader thread and the thread reads RSSI values.
        isLocation = true;

        this.locationCallback = callback;
        // The handler is created once on the main looper of the first context given; later calls
        // reuse it.
        if (handler == null) {
            handler = new LocationHandler(context);
        }
        // If the start fails, the location flag is cleared again, but the filter set above stays
        // on the module.
        if (startInventoryTag()) {
            return true;
        }
        isLocation = false;
        return false;
    }

    @Override
    public boolean startRadarLocation(Context context, String tagData, int bank, int ptr, IUHFRadarLocationCallback callback) {
        // Stops the shared reader thread before a new UhfRadarLocator is built around this reader;
        // any earlier locator object is replaced.
        stopInventoryThread();
        uhfRadarLocation_qcom = new UhfRadarLocator(context, this);
        return uhfRadarLocation_qcom.start(tagData, bank, ptr, callback);
    }

    @Override
    public boolean stopRadarLocation() {
        if (uhfRadarLocation_qcom != null) {
            uhfRadarLocation_qcom.stop();
        }
        return true;
    }


    @Override
    public boolean setDynamicDistance(int mode) {
        int result = getDeviceAPI().UHFSetPowerOnDynamic((char) mode);

        if (result == 0) {
            return true;
        }
        return false;
    }

    @Override
    public ITagLocate getTagLocate(Context context) {
        // One MultiTagLocator is created on first use and returned for every later call, whatever
        // context is passed then.
        if (tagLocate_qcom == null) {
            tagLocate_qcom = new MultiTagLocator(context, this);
        }
        return tagLocate_qcom;
    }

    @Override
    public synchronized boolean stopLocation() {
        // Stops inventory only when it is running; otherwise the call is logged and cleanup still
        // goes ahead.
        if (isInventorying()) {
            isWorking = false;
            stopInventory();
        } else {
            Log.e(TAG, "startLocation() net start!");
        }
        isLocation = false;
        // Moving idleTime about 100 s ahead keeps the idle test false, so a thread that is still
        // running polls every 10 ms instead of waiting 100 ms, until a tag resets the time.
        idleTime = SystemClock.elapsedRealtime() + 100000L;
        // The reader thread is kept when an inventory callback is registered, so that later
        // inventory can reuse it.
        if (inventoryCallback == null) {
            stopInventoryThread();
        }
        // Waits 100 ms before clearing the filter with a zero-length filter on bank 1, pointer 32.
        SystemClock.sleep(100L);
        setFilter(1, 32, 0, "00");
        return true;
    }

    @Override
    public boolean isPowerOn() {
        return powerOn;
    }

    protected void setPowerOn(boolean powerOn) {
        this.powerOn = powerOn;
    }

    @Override
    public void setInventoryCallback(IUHFInventoryCallback inventoryCallback) {
        this.inventoryCallback = inventoryCallback;
    }

    @Override
    public boolean writeDataToEpc(String accessPassword, int maskMem, int maskAdr, int maskLen, String maskData, String epc) {
        // The EPC must be whole 16-bit words, so its hex length must be a non-zero multiple of 4;
        // anything else throws.
        if (epc == null || epc.length() == 0 || epc.length() % 4 != 0) {
            throw new IllegalArgumentException("Write data of the length of the string must be in multiples of four!");
        }
        // PC word: EPC length in words shifted into the upper bits
        String pc = StringUtility.byte2HexString((byte) (LengthUtil.divideLength(epc, 2, 2) << 3));
        // Builds a PC byte, a zero byte, then the EPC, and writes it from word 1 of bank 1, using
        // the word count LengthUtil gives for the combined string.
        String data = pc + "00" + epc;
        return writeData(accessPassword, maskMem, maskAdr, maskLen, maskData, 1, 1, LengthUtil.divideLength(data, 2, 2), data);
    }

    @Override
    public boolean writeDataToEpc(String accessPassword, String epc) {
        // The short form writes without a mask, using bank 0, address 0, length 0 and "00".
        return writeDataToEpc(accessPassword, 0, 0, 0, "00", epc);
    }

    @Override
    public void setOnLowBatteryListener(Context context, LowBatteryEntity lowBatteryEntity, OnLowBatteryListener onLowBatteryListener)
            throws LowBatteryException {
        // Only the three listed model and CPU pairs use the local BatteryMonitor, which free
        // stops; every other device uses the UhfBase listener.
        if (!CWDeviceInfo.getDeviceInfo().getModelAndCpu().equals(CWDeviceInfo.CW103_6765)
                && !CWDeviceInfo.getDeviceInfo().getModelAndCpu().equals(CWDeviceInfo.C5_6765)
                && !CWDeviceInfo.getDeviceInfo().getModelAndCpu().equals(CWDeviceInfo.C72_6765)) {
            super.setOnLowBatteryListener(context, lowBatteryEntity, onLowBatteryListener);
            return;
        }
        BatteryMonitor.instance.start(context, onLowBatteryListener, this);
    }


    /**
     * Runs on the main looper, so location callbacks arrive on the main thread even though the
     * readings come from the reader thread.
     */
    public class LocationHandler extends Handler {
        public LocationHandler(Context context) {
            super(context.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case MSG_LOCATION:
                    // A new reading cancels any pending fade, reports the value as fresh, and
                    // starts the fade again in 1000 ms.
                    removeMessages(CLEAN);
                    lastValue = toPercent(((Float) msg.obj).floatValue());
                    if (locationCallback != null) {
                        locationCallback.getLocationValue(lastValue, true);
                    }

                    sendEmptyMessageDelayed(CLEAN, 1000);
                    break;
                case CLEAN:
                    // With no new readings the value falls by 20 every 20 ms, each step reported
                    // as not fresh. For example 60 gives 40, 20, 0, and then it stops.
                    lastValue -= 20;
                    if (locationCallback != null) {
                        locationCallback.getLocationValue(lastValue, false);
                    }

                    if (lastValue > 0) {
                        sendEmptyMessageDelayed(CLEAN, 20);
                    }
                    break;
                default:
                    break;
            }
        }

    }

    /**
     * Maps an RSSI to 1–100 as (value + 80) × 2, clamped. For example −50 gives 60, −20 gives 100
     * and −95 gives 1.
     */
    private int toPercent(float orignialValue) {
        final float a = 100.0f;
        float b = NumberUtility.round(2, (orignialValue + 100 - 20) * 2);
        if (b > a) {
            b = a;
        } else if (b < 1) {
            b = 1;
        }
        return (int) b;
    }


    /*** 实现一个inventory的线程 ***/
    public class InventoryThread extends Thread {
        /**
         * Set by signalStop and checked at the top of each loop pass, so the thread ends after the
         * read it is running.
         */
        public boolean stopRequested = false;
        public Object waitLock = new Object();

        /**
         * Setting the flag and then calling notifyAll on waitLock cuts short an idle wait of up to
         * 100 ms.
         */
        public final void signalStop() {
            //向线程发送停止信号
            stopRequested = true;
            synchronized (waitLock) {
                //唤醒线程
                waitLock.notifyAll();
            }
        }

        @Override
        public void run() {
            LogUtility_qcom.myLogDebug(TAG, "start InventoryThread!");

            // Each pass reads one RSSI value in location mode, or one tag otherwise.
            while (!stopRequested) {
                if (isLocation) {
                    // A successful reading is rounded and posted as MSG_LOCATION; an empty read
                    // sleeps 10 ms.
                    String rssi = readRssi();
                    if (rssi != null) {
                        float rssid = Float.parseFloat(rssi);
                        rssid = NumberUtility.round(2, rssid);
                        handler.sendMessage(handler.obtainMessage(MSG_LOCATION, rssid));
                    } else {
                        SystemClock.sleep(10);
                    }
                } else {
                    // Only tags with a non-empty EPC count as reads; each one resets idleTime.
                    UHFTAGInfo uhftagInfo = readTag();
                    if (uhftagInfo != null && !TextUtils.isEmpty(uhftagInfo.getEPC())) {
                        idleTime = SystemClock.elapsedRealtime();
                        if (inventoryCallback != null) {
                            // With isTagUnique set, the callback runs only for tags that
                            // UhfTagUtils.insertTag adds, that is, tags first seen in this run.
                            if (inventoryParameter != null && inventoryParameter.isTagUnique()) {//需要去重
                                if (UhfTagUtils.insertTag(uhftagInfoList, uhftagInfo)) {//如果标签已存在，则不回调
                                    inventoryCallback.callback(uhftagInfo);
                                }
                            } else {
                                inventoryCallback.callback(uhftagInfo);
                            }
                        }
                    } else {
                        //如果盘存状态为false，并且readTag()没有读取到标签超过2S，则进入wait()等待
                        if (!isInventorying() && SystemClock.elapsedRealtime() - idleTime > 2000) {
                            // Once inventory has stopped and more than 2000 ms have passed without
                            // a tag, the thread waits up to 100 ms per pass; otherwise it sleeps
                            // 10 ms.
                            try {
                                synchronized (waitLock) {
                                    waitLock.wait(100);
                                }
                            } catch (InterruptedException e) {
                                // An interrupt skips to the next pass and does not end the thread;
                                // only stopRequested ends it.
                                continue;
                            }
                        } else {
                            //空闲等待
                            SystemClock.sleep(10);
                        }
                    }
                }
            }

            LogUtility_qcom.myLogDebug(TAG, "end InventoryThread!");
        }

        /**
         * Reads one frame into the shared buffer. uhfdata[0] is taken as the EPC length, followed
         * by a 2-byte big-endian length of an optional extra section.
         */
        public final String readRssi() {
            /**读取RSSI*/
            for (int i = 0; i < uhfdata.length; i++) {
                uhfdata[i] = 0;
            }
            int ret_len = getDeviceAPI().UHFGetReceived_EX2(uhfdata);

            if (ret_len <= 0) {
                return null;
            }

            // A negative length, or one whose length field would pass the end of the buffer, gives
            // null.
            int epcLen = uhfdata[0];
            if (epcLen < 0 || epcLen + 2 >= uhfdata.length) {
                return null;
            }
            int start = epcLen + 3;
            int end;
            // If the extra section has bytes, the 2-byte value just after it is used; otherwise
            // the bytes right after the length field are used. For example an EPC length of 12
            // with no extra section reads bytes 15 and 16.
            int next = start + ((uhfdata[epcLen + 1] & 0xFF) << 8 | (uhfdata[epcLen + 2] & 0xFF));
            if (next - start > 0) {
                end = next + 2;
                start = next;
            } else {
                end = epcLen + 5;
            }
            if (end > uhfdata.length) {
                return null;
            }
            byte[] dataTemp = Arrays.copyOfRange(uhfdata, start, end);
            int phase = 0;
            phase = dataTemp[0] & 0xFF;
            phase <<= 8;
            phase = phase | (dataTemp[1] & 0xFF);

            // Keeps only results between 0 and 100 after (65535 − value) / 10. For example 0xFE0B
            // gives 500 / 10 = 50, which is returned with a leading "-".
            float angle = 65535 - phase;
            angle = angle / 10;
            if (angle < 100 && angle > 0) {
                angle = NumberUtility.round(2, angle);

                return "-" + angle;
            }
            return null;
        }
    }

    @Override
    public boolean setFastInventoryMode(FastInventoryEntity inventoryModeEntity) {

        // The frame is 0x64, 0x01, the low byte of getCr() and 0x00; success needs a 0 result and
        // 1 as the reply's first byte.
        byte b = (byte) inventoryModeEntity.getCr();

        byte[] sendData = new byte[4];
        int cmdIndex = 0;
        sendData[cmdIndex++] = (byte) 0x64;
        sendData[cmdIndex++] = 0x01;
        sendData[cmdIndex++] = b;
        sendData[cmdIndex++] = 0x00;

        byte[] ret_Buff = new byte[512];
        int[] ret_Len = new int[1];

        int result = getDeviceAPI().UHFUnvarnishedTransmission(sendData, 4, ret_Buff, ret_Len);

        if (result == 0 && ret_Len[0] > 0) {
            if (ret_Buff[0] == 1) {
                return true;
            }
            return false;
        } else {
            DebugLog.log("setFastInventoryMode result:", result, TAG);
        }

        return false;
    }

    @Override
    public int getFastInventoryMode() {
        byte[] sendData = new byte[3];
        int cmdIndex = 0;
        sendData[cmdIndex++] = (byte) 0x66;
        sendData[cmdIndex++] = 0x00;
        sendData[cmdIndex++] = 0x00;

        byte[] ret_Buff = new byte[512];
        int[] ret_Len = new int[1];

        int result = getDeviceAPI().UHFUnvarnishedTransmission(sendData, 3, ret_Buff, ret_Len);

        // Needs at least two reply bytes, with the first equal to 1; the second byte is returned
        // as a signed value.
        if (result == 0 && ret_Len[0] > 1 && ret_Buff[0] == 1) {
            return ret_Buff[1];
        }
        DebugLog.log("getFastInventoryMode result:", result, TAG);

        return -1;
    }

    public int getLBTMode() {
        // arrs[1] is returned when arrs[0] is 0; setLBTMode sends the flag as 1 or 0 and succeeds
        // only on 0.
        char[] arrs = getDeviceAPI().UHFGetFastInventoryMode(2, 0);
        if (arrs[0] == 0) {
            return arrs[1];
        }
        return -1;
    }

    public boolean setLBTMode(boolean isOpen) {
        int result = getDeviceAPI().UHFSetFastInventoryMode(0, isOpen ? 1 : 0, 2, 0, 0);
        if (result == 0) {
            return true;
        }

        return false;
    }

    @Override
    public boolean factoryReset() {
        // Unlike the other native calls, success here is a return value of 1; only then is
        // inventoryMode reset to 0.
        boolean ret = getDeviceAPI().FactoryReset() == 1 ? true : false;
        if (ret) {
            inventoryMode = 0;
        }
        return ret;
    }


    public boolean setProtectedModeAndShortRangeMode(String accessPassword, FilterEntity filterEntity, boolean isProtectedMode, boolean isShortRange) {
        if (StringUtility.isEmpty(accessPassword) || !StringUtility.isHexNumberRex(accessPassword)) {
            return false;
        }

        // With no filter entity, bank 0 and length 0 are used, and the "0000" data is replaced
        // with "00" below.
        int filterBank = 0;
        int filterOffset = 0;
        int filterLength = 0;
        String filterData = "0000";

        if (filterEntity != null) {
            filterBank = filterEntity.getFilterBank();
            filterLength = filterEntity.getFilterLength();
            filterOffset = filterEntity.getFilterOffset();
            filterData = filterEntity.getFilterData();
        }

        if (StringUtility.isEmpty(filterData) || !StringUtility.isHexNumberRex(filterData)) {
            return false;
        }
        if (filterLength > 0) {
            if (StringUtility.isEmpty(filterData)) {
                return false;
            } else {
                int i = filterLength / 8;
                int i2 = (filterLength % 8 == 0) ? 0 : 1;
                int bytes = ByteCountUtil.countBytes(filterData, " ", "", 2);
                if (bytes < i + i2) {
                    return false;
                }
            }
        } else {
            filterData = "00";
            filterLength = 0;
        }

        char[] pwd = StringUtility.hexString2Chars(accessPassword);

        char[] mask = StringUtility.hexString2Chars(filterData);


        // The two booleans are sent as chars 1 or 0; only a native result of 0 counts as success.
        int isProtect = isProtectedMode ? 1 : 0;
        int isShort = isShortRange ? 1 : 0;
        int result = getDeviceAPI().UHFProtectedModeAndShortRangeMode(pwd, (char) filterBank, filterOffset,
                filterLength, mask, (char) isProtect, (char) isShort);

        if (result != 0) {
            return false;
        }
        return true;
    }

    public boolean marginRead(String accessPassword, FilterEntity filterEntity, int memBank, int offset, int wordCount, String defValue) {
        if (StringUtility.isEmpty(accessPassword) || !StringUtility.isHexNumberRex(accessPassword)) {
            return false;
        }

        // Uses the same filter defaults and checks as setProtectedModeAndShortRangeMode, and
        // returns only whether the native call gave 0.
        int filterBank = 0;
        int filterOffset = 0;
        int filterLength = 0;
        String filterData = "0000";

        if (filterEntity != null) {
            filterBank = filterEntity.getFilterBank();
            filterLength = filterEntity.getFilterLength();
            filterOffset = filterEntity.getFilterOffset();
            filterData = filterEntity.getFilterData();
        }

        if (StringUtility.isEmpty(filterData) || !StringUtility.isHexNumberRex(filterData)) {
            return false;
        }
        if (filterLength > 0) {
            if (StringUtility.isEmpty(filterData)) {
                return false;
            } else {
                int i = filterLength / 8;
                int i2 = (filterLength % 8 == 0) ? 0 : 1;
                int bytes = ByteCountUtil.countBytes(filterData, " ", "", 2);
                if (bytes < i + i2) {
                    return false;
                }
            }
        } else {
            filterData = "00";
            filterLength = 0;
        }

        char[] pwd = StringUtility.hexString2Chars(accessPassword);

        char[] mask = StringUtility.hexString2Chars(filterData);


        // defValue is converted without a hex check and sent as the data for the margin
        // comparison.
        char[] data = StringUtility.hexString2Chars(defValue);


        int result = getDeviceAPI().UHFMarginRead(pwd, (char) filterBank, filterOffset,
                filterLength, mask, (char) memBank, offset, (char) wordCount, data);

        if (result != 0) {
            return false;
        }
        return true;
    }


    public synchronized int getTagFocus() {
        return getDeviceAPI().UHFGetTagFocus();
    }

    public synchronized int getFastId() {
        return getDeviceAPI().UHFGetFastId();
    }

    /**
     * Sends a 3-byte frame with the flag in the middle; success needs a 0 result and 1 as the
     * reply's first byte.
     */
    public boolean setTxBoost(boolean isOpen) {
        byte b2 = (byte) (isOpen ? 1 : 0);
        byte[] sendData = new byte[3];
        int cmdIndex = 0;
        sendData[cmdIndex++] = (byte) 0x36;
        sendData[cmdIndex++] = b2;
        sendData[cmdIndex++] = 0x00;

        byte[] ret_Buff = new byte[512];
        int[] ret_Len = new int[1];

        int result = getDeviceAPI().UHFUnvarnishedTransmission(sendData, 3, ret_Buff, ret_Len);

        if (result == 0 && ret_Len[0] > 0) {
            if (ret_Buff[0] == 1) {
                return true;
            }
            return false;
        } else {
            DebugLog.log("setTxBoost result:", result, TAG);
        }

        return false;
    }

    public int getTxBoost() {


        byte[] sendData = new byte[3];
        int cmdIndex = 0;
        sendData[cmdIndex++] = (byte) 0x38;
        sendData[cmdIndex++] = 0x00;
        sendData[cmdIndex++] = 0x00;

        byte[] ret_Buff = new byte[512];
        int[] ret_Len = new int[1];

        int result = getDeviceAPI().UHFUnvarnishedTransmission(sendData, 3, ret_Buff, ret_Len);

        // Needs at least two reply bytes, with the first equal to 1; otherwise the result is
        // logged and -1 is returned.
        if (result == 0 && ret_Len[0] > 1 && ret_Buff[0] == 1) {
            return ret_Buff[1];
        }
        DebugLog.log("getTxBoost result:", result, TAG);

        return -1;
    }

    public synchronized String authenticateNxpUcodeDna(String accessPassword, FilterEntity filter, byte IChallenge_TAM1, String IChallenge_TAM2) {
        // The password must have exactly 8 characters and the challenge exactly 20 hex digits (10
        // bytes); breaking either rule throws. The password's digits are not checked as hex.
        if (accessPassword == null || accessPassword.length() != 8) {
            throw new IllegalArgumentException("accessPwd illegal !");
        }

        if (IChallenge_TAM2 == null || IChallenge_TAM2.length() == 0) {
            throw new IllegalArgumentException("data is Empty!");
        }
        if (IChallenge_TAM2.length() != 20) {
            throw new IllegalArgumentException("IChallenge_TAM1 data is fixed at 10 bytes!");
        }
        if (!StringUtility.isHexNumberRex(IChallenge_TAM2)) {
            throw new IllegalArgumentException("IChallenge_TAM1 data is not hex number!");
        }

        byte[] password = StringUtility.hexString2Bytes(accessPassword);

        // Filter bank 1 with no filter is the default; a filter is used only when its length is
        // above 0, and then its hex digits × 4 must cover that length.
        int filterBank = 0x01;
        int filterOffset = 0;
        int filterLength = 0;
        byte[] filterData = null;

        if (filter != null && filter.getFilterLength() > 0) {
            filterBank = filter.getFilterBank();
            filterOffset = filter.getFilterOffset();
            filterLength = filter.getFilterLength();
            if (filterBank < 0 || filterOffset < 0 || filterLength < 0) {
                throw new IllegalArgumentException("filterBank or filterPtr or filterCnt error!");
            }
            if (filter.getFilterData() == null || filter.getFilterData().length() * 4 < filterLength) {
                throw new IllegalArgumentException("filtered data does not match in length!");
            }
            String hexData = filter.getFilterData();
            if (hexData.length() % 2 != 0) {
                hexData = hexData + "0";
            }
            filterData = StringUtility.hexString2Bytes(hexData);
        }
        byte[] temp2 = StringUtility.hexString2Bytes(IChallenge_TAM2);

        byte[] send = new byte[1024];
        int index = 0;
        // Frame: 0x8e, 4 password bytes, bank, 2-byte offset, 2-byte bit length, every filter
        // byte, 0x0B, the TAM1 byte, then the 10 challenge bytes; with no filter it is 22 bytes
        // long.
        send[index++] = (byte) 0x8e;
        send[index++] = password[0];
        send[index++] = password[1];
        send[index++] = password[2];
        send[index++] = password[3];

        send[index++] = (byte) filterBank;
        send[index++] = (byte) (filterOffset / 256);
        send[index++] = (byte) (filterOffset % 256);
        send[index++] = (byte) (filterLength / 256);
        send[index++] = (byte) (filterLength % 256);
        // All converted filter bytes are appended, not only the bytes its bit length covers as
        // setFilter(List) does.
        if (filterData != null) {
            for (int i = 0; i < filterData.length; i++) {
                send[index++] = filterData[i];
            }
        }
        send[index++] = (byte) 0x0B;
        send[index++] = (byte) IChallenge_TAM1;

        for (int i = 0; i < temp2.length; i++) {
            send[index++] = temp2[i];
        }

        byte[] sendData = Arrays.copyOf(send, index);

        byte[] ret_Buff = new byte[512];
        int[] ret_Len = new int[1];

        int result = getDeviceAPI().UHFUnvarnishedTransmission(sendData, sendData.length, ret_Buff, ret_Len);

        // A 0 first byte means no answer and gives null. A valid answer needs at least 5 bytes,
        // starting 1 and then 0.
        if (result == 0 && ret_Len[0] >= 1) {
            if (LogUtility_qcom.isDebug()) {
                LogUtility_qcom.myLogDebug(TAG, "authenticateNxpUcodeDna result:" + StringUtility.bytesHexString(Arrays.copyOf(ret_Buff, ret_Len[0])));
            }

            if (ret_Buff[0] == 0) {
                return null;
            } else if (ret_Len[0] >= 5 && ret_Buff[0] == 1 && ret_Buff[1] == 0) {
                // bytes 2-3: response length in words, data follows from byte 4
                int len = ((ret_Buff[2] & 0x000000FF) << 8 | (ret_Buff[3] & 0x000000FF)) * 2;
                // The length in bytes 2–3 counts words; for example 8 words gives 16 bytes, read
                // from indices 4 to 19 and returned as hex.
                String authenticate = StringUtility.bytes2HexString(Arrays.copyOfRange(ret_Buff, 4, 4 + len));
                return authenticate;
            }
            LogUtility_qcom.myLogDebug(TAG, "authenticateNxpUcodeDna result:false");
            return null;
        }
        return null;
    }

    public synchronized int setDebug(boolean isOpen) {
        // The flag is sent as 1 or 0, and the native result is returned as is.
        int result = getDeviceAPI().UHFSetDebug(isOpen ? 1 : 0);
        return result;
    }


}
