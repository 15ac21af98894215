package com.rscja.deviceapi;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.os.SystemClock;
import android.util.Log;

import com.rscja.custom.QcomLogUtil;
import com.rscja.deviceapi.entity.AntennaConnectState;
import com.rscja.deviceapi.entity.AntennaPowerEntity;
import com.rscja.deviceapi.entity.AntennaState;
import com.rscja.deviceapi.entity.FastInventoryEntity;
import com.rscja.deviceapi.entity.GPIOInfo;
import com.rscja.deviceapi.entity.GPIStateEntity;
import com.rscja.deviceapi.entity.GPOEntity;
import com.rscja.deviceapi.entity.Gen2Entity;
import com.rscja.deviceapi.entity.InventoryModeEntity;
import com.rscja.deviceapi.entity.ReaderIPEntity;
import com.rscja.deviceapi.entity.TagInfoRule;
import com.rscja.deviceapi.entity.UHFTAGInfo;
import com.rscja.deviceapi.entity.WifiConfig;
import com.rscja.deviceapi.enums.AntennaEnum;
import com.rscja.deviceapi.interfaces.ConnectionStatus;
import com.rscja.deviceapi.interfaces.ConnectionStatusCallback;
import com.rscja.deviceapi.interfaces.IGPIStateCallback;
import com.rscja.deviceapi.interfaces.IUHFA4;
import com.rscja.deviceapi.interfaces.IUHFInventoryCallback;
import com.rscja.deviceapi.interfaces.IUpgradeProgress;
import com.rscja.team.qcom.deviceapi.UhfProtocolParser;
import com.rscja.team.qcom.rs232utils.Rs232SettingCommandsA;
import com.rscja.team.qcom.uhfhandler.UhfDataHandleBase;
import com.rscja.team.qcom.uhfhandler.UhfDataHandleBase.CmdInfo;
import com.rscja.team.qcom.usb.UsbRxQueue;
import com.rscja.team.qcom.usb.pl2302.Pl2302UsbPort;
import com.rscja.team.qcom.utility.LogUtility_qcom;
import com.rscja.utility.StringUtility;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * getInstance hands out one lazily created shared object, but the constructor is public, so a
 * separately built reader has its own queue, threads and state.
 */
public class UsbUhfReader implements IUHFA4 {

    public static final String TAG = "RFIDWithUHFA4UsbToUart";
    public static UsbUhfReader instance;
    public Context context = null;
    /**
     * The queue wraps a Pl2302UsbPort; all traffic goes through it, and getWifiInfo and the
     * service upgrade switch its parsing off to read raw bytes, which also stops the GPIO poller
     * from sending.
     */
    public UsbRxQueue usbPort = null;
    /**
     * Changed only through updateConnectionStatus; stopInventory reads it to skip sending when not
     * connected.
     */
    public ConnectionStatus connectionStatus = ConnectionStatus.DISCONNECTED;   //当前连接状态
    public ConnectionStatusCallback<Object> connectionStatusCallback = null; //回调函数实例
    /**
     * Holds no connection of its own: it only turns arguments into frames and reply data into
     * results, so every exchange still needs usbPort.
     */
    public Rs232SettingCommandsA protocolCodec = new Rs232SettingCommandsA();
    /**
     * init treats 0 from openPort as success and any other value as failure; the value is kept for
     * callers to inspect.
     */
    public int openResult = -1;//获取打开设备时的返回值
    public UsbDevice usbDevice = null;//当前使用的USB设备
    public IGPIStateCallback gpiStateCallback = null;//GPI变化回调
    public IUHFInventoryCallback inventoryCallback = null;//盘存回调函数实例
    public IUpgradeProgress upgradeProgress = null;//升级回调
    /**
     * Set by startInventoryTag and cleared by stopInventory and free; the Ethernet, Wi-Fi and
     * service-port setters return false while it is true, and InventoryThread uses it to choose a
     * 10 or 200 ms wait.
     */
    public boolean inventoryRunning = false;//一次只能启动一次
    /**
     * Starts as the builder default, is replaced in init by the mode read from the device, and by
     * each mode setter only when the device accepts the change; readTagFromBuffer passes it to the
     * tag parser.
     */
    public InventoryModeEntity inventoryMode = new InventoryModeEntity.Builder().build();
    /**
     * Read only by applyGpiReverse in the poller path; inputStatus reports the raw bits without
     * it.
     */
    public boolean gpiReverse = false;
    /**
     * Created on the first successful init and dropped by free, so the next successful init starts
     * a fresh poller.
     */
    public GpioStatePoller gpioPoller = null;//获取gpio的线程
    /**
     * Collects upgrade bytes one boxed Byte at a time between readyUpgradeUHFService and
     * startUpgradeUHFService, which copies and clears it.
     */
    public ArrayList<Byte> upgradeData = new ArrayList<>();
    /**
     * The poller sends only while this is true; the service upgrade and uhfJump2Boot clear it so
     * no GPIO request interleaves with their frames.
     */
    public boolean idle = true;//是否空闲
    /**
     * Only gates the field dump in getGen2.
     */
    public boolean verbose = false;
    /**
     * Last GPIO reply data, used by handleGpioFrame to report only changes; free clears it so the
     * first poll after reconnecting reports again.
     */
    public GPIOInfo lastGpioInfo = null;
    /**
     * Set by startInventoryTag when a callback exists and cleared by stopInventoryThread; at most
     * one consumer runs at a time.
     */
    public InventoryThread inventoryThread = null;

    /**
     * Builds the queue only; no device is opened until init.
     */
    public UsbUhfReader() {
        usbPort = new UsbRxQueue(new Pl2302UsbPort());
    }

    //GPIO状态轮询线程
    public class GpioStatePoller extends Thread {
        /**
         * Checked once per loop, so the thread exits within one 800 ms sleep after requestStop.
         */
        public boolean stopRequested = false;
        public final int pollIntervalMs = 1000;

        /**
         * Both times start at construction, so the first poll comes on the pass at about 1600 ms,
         * not at once.
         */
        public long startTime = SystemClock.elapsedRealtime();
        public long lastPollTime = startTime;

        @Override
        public void run() {
            LogUtility_qcom.myLogDebug(TAG, "开启检测gpio状态的线程!");
            while (!stopRequested) {
                long nowTime = SystemClock.elapsedRealtime();
                // When parsing is off a raw transfer owns the port, and when idle is false an
                // upgrade or boot jump is running; in either case the thread only sleeps.
                boolean isParse = usbPort.isParse();
                if (isParse && idle) {
                    if (nowTime - lastPollTime > pollIntervalMs) {
                        lastPollTime = nowTime;
                        if (LogUtility_qcom.isDebug()) {
                            LogUtility_qcom.myLogDebug(TAG, "发送数据获取GPIO状态! ");
                        }
                        // The same request and control value 20 that inputStatus uses; no reply
                        // simply skips this pass.
                        UhfDataHandleBase.CmdInfo cmdInfo = usbPort.sendAndReceiveWithControl(protocolCodec.getAntWorkTimeSendData2(), 20);
                        if (cmdInfo != null) {
                            handleGpioFrame(cmdInfo);
                        }
                    }
                }
                // An interrupt only prints the trace and the loop goes on, so stopping relies on
                // requestStop alone.
                try {
                    sleep(800);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            LogUtility_qcom.myLogDebug(TAG, "退出检测gpio状态的线程!");
        }

        /**
         * Sets the flag without interrupting the thread, so it ends after its current sleep; free
         * does not wait for it.
         */
        public void requestStop() {
            stopRequested = true;
        }
    }

    /**
     * With reversal on, 0 becomes 1 and any other value becomes 0, so an input read as 1 is
     * reported as 0.
     */
    public final int applyGpiReverse(int value) {
        if (!gpiReverse)
            return value;
        else
            return (value == 0) ? 1 : 0;
    }

    /**
     * Reads a 16-bit value from data[1] (high) and data[2] (low): bit 0 is the success flag and
     * bits 1 to 4 are inputs 1 to 4, each reversed by gpiReverse before it is reported. The
     * callback gets four GPIStateEntity items only when the success bit is set and this is the
     * first frame, the frame length changed, or any byte differs from the last frame; whatever
     * happens, the frame is stored afterwards as the base for the next comparison.
     */
    public final void handleGpioFrame(UhfDataHandleBase.CmdInfo cmdInfo) {
        if (cmdInfo == null)
            return;

        if (gpiStateCallback != null) {
            // Example: data[1]=0x00, data[2]=0x0B gives bits 0x0B (binary 1011): success 1, input1
            // 1, input2 0, input3 1, input4 0.
            int bits = ((cmdInfo.data[1] & 0xFF) << 8) | (cmdInfo.data[2] & 0xFF);
            int isSUccess = (bits & 0x01) == 1 ? 1 : 0;
            int input1 = (bits & 0x02) == 0x02 ? 1 : 0;
            int input2 = (bits & 0x04) == 0x04 ? 1 : 0;
            int input3 = (bits & 0x08) == 0x08 ? 1 : 0;
            int input4 = (bits & 0x10) == 0x10 ? 1 : 0;
            if (LogUtility_qcom.isDebug()) {
                LogUtility_qcom.myLogInfo(TAG, "isSUccess=" + isSUccess + "  input1=" + applyGpiReverse(input1) + "  input2="
                        + applyGpiReverse(input2) + "  input3=" + applyGpiReverse(input3) + "  input4=" + applyGpiReverse(input4));
            }

            if (isSUccess == 1 && gpiStateCallback != null) {
                // only active on change
                GPIOInfo lastInfo = lastGpioInfo;
                input1 = applyGpiReverse(input1);
                input2 = applyGpiReverse(input2);
                input3 = applyGpiReverse(input3);
                input4 = applyGpiReverse(input4);

                // With no earlier frame, or one of another length, the byte comparison cannot be
                // made, so the state is reported outright.
                if (lastInfo == null || lastInfo.getData().length != cmdInfo.data.length) {
                    if (LogUtility_qcom.isDebug()) {
                        LogUtility_qcom.myLogDebug(TAG, "GPIOCallback GPIO回调 input1=" + input1 + " input2=" + input2 +
                                " input3=" + input3 + " input4=" + input4);
                    }
                    List<GPIStateEntity> gpiStateList = new ArrayList<GPIStateEntity>();
                    gpiStateList.add(new GPIStateEntity("GPI1", input1));
                    gpiStateList.add(new GPIStateEntity("GPI2", input2));
                    gpiStateList.add(new GPIStateEntity("GPI3", input3));
                    gpiStateList.add(new GPIStateEntity("GPI4", input4));
                    gpiStateCallback.callback(gpiStateList);
                } else {
                    // only callback when the data changed
                    boolean onChange = false;
                    // Compares every byte of the frame, including data[0] and anything past
                    // data[2], so a change in any byte raises the callback, not only a change in
                    // the input bits.
                    for (int i = 0; i < lastInfo.getData().length; i++) {
                        if (lastInfo.getData()[i] != cmdInfo.data[i]) {
                            onChange = true;
                            break;
                        }
                    }
                    if (onChange) {
                        if (LogUtility_qcom.isDebug()) {
                            LogUtility_qcom.myLogDebug(TAG, "GPIOCallback GPIO回调= input1" + input1 + " input2=" + input2 +
                                    " input3=" + input3 + " input4=" + input4);
                        }
                        List<GPIStateEntity> gpiStateList = new ArrayList<GPIStateEntity>();
                        gpiStateList.add(new GPIStateEntity("GPI1", input1));
                        gpiStateList.add(new GPIStateEntity("GPI2", input2));
                        gpiStateList.add(new GPIStateEntity("GPI3", input3));
                        gpiStateList.add(new GPIStateEntity("GPI4", input4));
                        gpiStateCallback.callback(gpiStateList);
                    }
                }

            }
        }

        // The frame is recorded even when no callback is set or the success bit is clear; a
        // callback set later therefore fires only on the next change, not on the current state.
        if (lastGpioInfo != null) {
            lastGpioInfo.setData(cmdInfo.data);
            lastGpioInfo.setFullData(cmdInfo.data);
        } else {
            lastGpioInfo = new GPIOInfo();
            // The control byte is taken only when the record is first created; later frames update
            // only the data fields.
            lastGpioInfo.setControlWork(cmdInfo.data[0]);
            lastGpioInfo.setData(cmdInfo.data);
            lastGpioInfo.setFullData(cmdInfo.data);
        }
    }

    //单例
    public static synchronized UsbUhfReader getInstance() {
        if (instance == null) {
            instance = new UsbUhfReader();
        }
        return instance;
    }

    public void setUsbDevice(UsbDevice usbDevice) {
        this.usbDevice = usbDevice;
    }

    @Override
    public boolean init(Context context) {
        if (context == null) {
            return false;
        }

        if (this.usbDevice != null) {
            return init(this.usbDevice, context);
        }
        List<UsbDevice> usbDevices = usbPort.getDeviceList(context);
        if (usbDevices == null || usbDevices.size() == 0) {
            return false;
        }
        return init(usbDevices.get(0), context);
    }

    /**
     * Returns true at once when already connected, without reopening and ignoring the device
     * passed in. Otherwise the steps run in order: report CONNECTING, initialise the queue, open
     * the port, and on a result of 0 report CONNECTED, start the poller and read the inventory
     * mode; any other result reports DISCONNECTED and returns false.
     */
    public boolean init(UsbDevice usbDevice, Context context) {
        if (context == null) {
            return false;
        }
        if (connectionStatus == ConnectionStatus.CONNECTED) {
            Log.d(TAG, "already connected!");
            return true;
        }

        this.context = context;
        //UsbUhfReader 连接使用UsbRxQueue
        updateConnectionStatus(ConnectionStatus.CONNECTING, usbDevice);
        usbPort.init(this.context);//usb初始化连接
        openResult = usbPort.openPort(usbDevice);
        if (openResult == 0) {
            LogUtility_qcom.myLogInfo(TAG, "init()=> OPEN_SUCCESS");
            updateConnectionStatus(ConnectionStatus.CONNECTED, usbDevice);
            // A poller left from an earlier connection is kept; only free clears it, so repeated
            // init calls do not start a second thread.
            if (gpioPoller == null) {
                gpioPoller = new GpioStatePoller();
                gpioPoller.start();//开启检测gpio状态的线程
            }
            // Read after the port is open so that tag replies are later parsed with the mode the
            // device really uses.
            inventoryMode = getEPCAndTIDUserMode();//获取盘存方式
            return true;
        } else {
            LogUtility_qcom.myLogInfo(TAG, "init()=> OPEN_FAIL");
            updateConnectionStatus(ConnectionStatus.DISCONNECTED, usbDevice);
            return false;
        }
    }

    /**
     * Uses the UhfProtocolParser instance for both frame and parsing, not protocolCodec; null when
     * no reply arrives.
     */
    public List<AntennaConnectState> getAntennaConnectState() {
        byte[] result = UhfProtocolParser.getInstance7().getAntennaConnectStateSendData();
        CmdInfo response = usbPort.sendAndReceive(result);
        if (response == null) {
            return null;
        }
        return UhfProtocolParser.getInstance7().parseGetAntennaConnectStateReceiveData(response.data);
    }

    @Override
    public String getVersion() {
        byte[] result = protocolCodec.getVersionSendData();
        CmdInfo response = usbPort.sendAndReceive(result);
        if (response == null) return null;
        String vesionString = protocolCodec.parseVersionData(response.data);
        LogUtility_qcom.myLogInfo(TAG, "getVersion() vesionString:" + vesionString);
        return vesionString;
    }

    @Override
    public void outputOnAndOff(List<GPOEntity> gpoStateList) {
        if (gpoStateList == null || gpoStateList.size() == 0) {
            return;
        }
        byte[] pins = new byte[6];
        pins[0] = -1;
        pins[1] = -1;
        pins[2] = -1;
        pins[3] = -1;
        pins[4] = -1;
        pins[5] = -1;
        for (int i = 0; i < gpoStateList.size(); i++) {
            // Only the first six list entries are examined, even if a later entry names a pin not
            // yet set.
            if (i >= pins.length) {
                break;
            }
            GPOEntity gpoState = gpoStateList.get(i);
            switch (gpoState.getGpoName()) {
                case "GPO1":
                    pins[0] = (byte) gpoState.getGpoState();
                    break;
                case "GPO2":
                    pins[1] = (byte) gpoState.getGpoState();
                    break;
                case "GPO3":
                    pins[2] = (byte) gpoState.getGpoState();
                    break;
                case "GPO4":
                    pins[3] = (byte) gpoState.getGpoState();
                    break;
                case "WiegandData0":
                    pins[4] = (byte) gpoState.getGpoState();
                    break;
                case "WiegandData1":
                    pins[5] = (byte) gpoState.getGpoState();
                    break;
            }

        }
        byte[] result = (protocolCodec).setAntParamsSendData(pins);
        CmdInfo response = usbPort.sendAndReceive(result);
        if (response != null) {
            protocolCodec.parseSetAntParamsData(response.data);
        }
    }

    @Override
    public void setGPIStateReverse(boolean gpiReverse) {
        this.gpiReverse = gpiReverse;
    }

    @Override
    public String getUHFServiceVersion() {
        byte[] sendData = protocolCodec.getSsidSendData();
        CmdInfo cmdInfo = usbPort.sendAndReceiveWithControl(sendData, 22);
        if (cmdInfo == null) {
            return null;
        }
        return protocolCodec.parseSsidData(cmdInfo.data);
    }

    @Override
    public boolean setEthernetConfigInfo(ReaderIPEntity readerIPEntity) {
        if (readerIPEntity == null || readerIPEntity.getIp() == null) {
            return false;
        }

        if (!StringUtility.isIP(readerIPEntity.getIp())) {
            throw new IllegalArgumentException("ip error!");
        } else if (!StringUtility.isIP(readerIPEntity.getGateway())) {
            throw new IllegalArgumentException("gateway error!");
        } else if (!StringUtility.isIP(readerIPEntity.getSubnetMask())) {
            throw new IllegalArgumentException("subnetMask error!");
        } else if (!StringUtility.isIP(readerIPEntity.getDns1())) {
            throw new IllegalArgumentException("dns1 error!");
        } else if (readerIPEntity.getDns2() != null && !readerIPEntity.getDns2().isEmpty() && !StringUtility.isIP(readerIPEntity.getDns2())) {
            throw new IllegalArgumentException("dns2 error!");
        } else {
            // This check comes after validation, so a malformed address throws even while
            // inventory runs; a valid one returns false without sending.
            if (inventoryRunning) {
                return false;
            }

            byte[] sendData = protocolCodec.setIpConfigSendData(readerIPEntity);
            // Sent with control value 24; null reply returns false.
            CmdInfo cmdInfo = usbPort.sendAndReceiveWithControl(sendData, 24);
            if (cmdInfo == null) {
                return false;
            }
            return protocolCodec.parseSetIpConfigData(cmdInfo.data);
        }
    }

    @Override
    public boolean setWifiConfigInfo(WifiConfig wifiConfig) {
        if (wifiConfig == null || wifiConfig.getSsid() == null) {
            return false;
        }

        if (inventoryRunning) {
            return false;
        }
        if (wifiConfig.isStaticIp()) {
            ReaderIPEntity readerIPEntity = wifiConfig.getStaticIpConfig();
            if (!StringUtility.isIP(readerIPEntity.getIp())) {
                throw new IllegalArgumentException("ip error!");
            } else if (!StringUtility.isIP(readerIPEntity.getGateway())) {
                throw new IllegalArgumentException("gateway error!");
            } else if (!StringUtility.isIP(readerIPEntity.getSubnetMask())) {
                throw new IllegalArgumentException("subnetMask error!");
            } else if (!StringUtility.isIP(readerIPEntity.getDns1())) {
                throw new IllegalArgumentException("dns1 error!");
            } else if (readerIPEntity.getDns2() != null && !readerIPEntity.getDns2().isEmpty() && !StringUtility.isIP(readerIPEntity.getDns2())) {
                throw new IllegalArgumentException("dns2 error!");
            }
        }
        // Sent with control value 25; the result is what parseSetWifiConfigData reads from the
        // reply.
        byte[] sendData = protocolCodec.setWifiConfigSendData(wifiConfig);
        CmdInfo cmdInfo = usbPort.sendAndReceiveWithControl(sendData, 25);
        if (cmdInfo == null) {
            return false;
        }
        return protocolCodec.parseSetWifiConfigData(cmdInfo.data);
    }

    @Override
    public boolean setUHFServicePort(int port) {
        if (port <= 0) {
            return false;
        }
        if (inventoryRunning) {
            return false;
        }
        byte[] sendData = protocolCodec.setAntIntervalSendData(port);
        CmdInfo cmdInfo = usbPort.sendAndReceiveWithControl(sendData, 32);
        if (cmdInfo == null) {
            return false;
        }
        return protocolCodec.parseSetAntIntervalData(cmdInfo.data);

    }

    @Override
    public String getWifiInfo() {
        LogUtility_qcom.myLogDebug(TAG, "GetWifiInfo");
        byte[] result = protocolCodec.getAntStatusSendData();
        usbPort.setParse(false);
        usbPort.clearReceiveData();
        int ret = usbPort.sendData(result);//发送
        int index = 0;
        int invalidateCount = 0;
        byte[] buff = new byte[1024 * 10];
        if (ret > 0) {
            for (int i = 0; i < 100; i++) {
                byte[] buff2 = usbPort.pollReceiveData();
                if (buff2 != null) {
                    System.arraycopy(buff2, 0, buff, index, buff2.length);
                    index += buff2.length;
                    System.out.println("receive data index=" + index);
                } else {
                    System.out.println("receive data buff==null");
                    // Empty polls count only after data has started, and the count is never reset,
                    // so reading ends after 10 empty polls in total; with data in polls 1 to 3 and
                    // nothing after, it stops at poll 13, about 1.3 s.
                    if (index > 0) {
                        invalidateCount += 1;
                    }
                    if (invalidateCount >= 10) {
                        break;
                    }
                }
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                }
            }
            if (index > 0) {
                String str = null;
                try {
                    str = new String(buff, 0, index, "UTF-8");
                } catch (Exception ex) {
                    System.out.println("receive ex=" + ex);
                }

                System.out.println("receive data =" + str);
                usbPort.setParse(true);
                return str;
            }
        }
        usbPort.setParse(true);
        return "";
    }

    @Override
    public boolean openWifi() {
        LogUtility_qcom.myLogDebug(TAG, "openWifi");
        byte[] result = protocolCodec.setAntEnableSendData(true);
        System.out.println("send data" + StringUtility.bytesHexString(result, result.length));
        CmdInfo response = usbPort.sendAndReceiveWithControl(result, 35);
        if (response == null) {
            System.out.println("send data null");
            return false;
        } else {
            return protocolCodec.parseAntEnableData(response.data);
        }
    }

    @Override
    public boolean closeWifi() {
        LogUtility_qcom.myLogDebug(TAG, "closeWifi");
        byte[] result = protocolCodec.setAntEnableSendData(false);
        System.out.println("send data" + StringUtility.bytesHexString(result, result.length));
        CmdInfo response = usbPort.sendAndReceiveWithControl(result, 35);
        if (response == null) {
            System.out.println("send data null");
            return false;
        } else {
            return protocolCodec.parseAntEnableData(response.data);
        }
    }

    @Override
    public String getAndroidDeviceHardwareVersion() {
        LogUtility_qcom.myLogDebug(TAG, "getAndroidDeviceHardwareVersion");
        byte[] result = protocolCodec.getDeviceNameSendData2();
        LogUtility_qcom.myLogDebug(TAG, "send data" + StringUtility.bytesHexString(result, result.length));
        CmdInfo response = usbPort.sendAndReceiveWithControl(result, 36);


        if (response == null) {
            System.out.println("send data null");
            return "";
        } else {
            return protocolCodec.parseDeviceNameData(response.data);
        }
    }

    @Override
    public boolean free() {
        LogUtility_qcom.myLogDebug(TAG, "free()");
        inventoryRunning = false;
        stopInventoryThread();
        try {
            Thread.sleep(20);
        } catch (InterruptedException e1) {
        }
        if (null != usbPort) {
            usbPort.closeport();
        }
        if (gpioPoller != null) {
            gpioPoller.requestStop();
            gpioPoller = null;
        }
        lastGpioInfo = null;
        updateConnectionStatus(ConnectionStatus.DISCONNECTED, usbDevice);
        return true;
    }

    @Override
    public void readyUpgradeUHFService() {
        LogUtility_qcom.myLogDebug(TAG, "readyUpgradeTcpService");
        LogUtility_qcom.myLogDebug(TAG, "TCP服务升级第一步,准备升级tcp服务");
        upgradeData.clear();
    }

    @Override
    public boolean setUpgradeUHFServiceData(byte[] data) {
        LogUtility_qcom.myLogDebug(TAG, "setUpgradeTcpServiceData");
        if (data == null || data.length == 0) {
            return false;
        }
        for (int i = 0; i < data.length; i++) {
            this.upgradeData.add(data[i]);
        }
        LogUtility_qcom.myLogDebug(TAG, "TCP服务升级第二步,填充升级数据LEN:" + upgradeData.size());
        return true;
    }

    @Override
    public boolean startUpgradeUHFService() {

        LogUtility_qcom.myLogDebug(TAG, "TCP服务升级第三步,开始发送数据到服务器LEN:" + upgradeData.size());
        if (upgradeData.size() == 0) {
            if (upgradeProgress != null) {
                upgradeProgress.mesage("no data!");
            }
            return false;
        }
        byte[] data = new byte[upgradeData.size()];
        for (int i = 0; i < upgradeData.size(); i++) {
            data[i] = upgradeData.get(i);
        }
        //清空 ArrayList
        upgradeData.clear();

        if (upgradeProgress != null) {
            upgradeProgress.progress(0);
        }
        byte[] buff = data;
        long uFileSize = buff.length;

        LogUtility_qcom.myLogDebug(TAG, "TCP服务升级第三步,发送文件长度uFileSize:" + uFileSize);

        boolean err = true;
        String hexMD5 = computeMd5Hex(buff);
        LogUtility_qcom.myLogDebug(TAG, "TCP服务升级第三步,hexMD5:" + hexMD5);
        boolean isClose = true;
        idle = false;
        usbPort.clearReceiveData();
        try {
            // A failure here also passes through the finally block with err still true and no
            // reply seen, so free is called and the reader disconnects.
            if (!sendUpgradeMd5(uFileSize, hexMD5)) {
                LogUtility_qcom.myLogDebug(TAG, "发送升级命令失败!");
                if (upgradeProgress != null) {
                    upgradeProgress.mesage("Send command fail!");
                }
                return false;
            }
            usbPort.setParse(false);
            usbPort.clearReceiveData();
            int index = 0;//index为数据发送的数据位置指示器
            final int packetSize = 10240;//每次数据包的大小
            byte[] buffT = new byte[packetSize];

            // Example: 25000 bytes give 2 full packets and a remainder of 4760, so 3 packets;
            // progress goes 33, 66 and then 99, since 3*100/3 = 100 is capped.
            int sectorCount = (int) uFileSize / packetSize;//发送的次数
            int remainder = (int) uFileSize % packetSize;//余数

            if (remainder != 0) {//有剩余数据时发送次数加1
                sectorCount += 1;
            }

            int count = 0;
            for (index = 0; index < sectorCount; ) {
                count += 1;
                // Only the last packet of a file with a remainder is cut to the remainder length;
                // all others go out as full 10240-byte copies into the shared buffT.
                if (remainder != 0 && ((index) == sectorCount - 1)) {
                    buffT = Arrays.copyOfRange(data, (int) uFileSize - remainder, (int) uFileSize);//发送最后一次包
                    usbPort.sendData(buffT);
                } else {
                    System.arraycopy(data, index * packetSize, buffT, 0, packetSize);//拷贝数据
                    usbPort.sendData(buffT);
                }
                byte[] buff2 = null;
                boolean isSuccess = false;
                // Waits up to 50 polls of 100 ms, about 5 s, per packet.
                for (int i = 0; i < 50; i++) {

                    //通过此方法获取数据
                    buff2 = usbPort.pollReceiveData();
                    if (buff2 != null) {
                        String resultData = new String(buff2, 0, buff2.length);

                        LogUtility_qcom.myLogDebug(TAG, "发送升级命令返回=" + resultData);
                        // "success" anywhere in the text counts; progress stays below 100 here so
                        // that 100 is reported only from the finally block.
                        if (resultData.contains("success")) {
                            isSuccess = true;
                            if (upgradeProgress != null) {
                                int pro = count * 100 / sectorCount;
                                if (pro >= 100) {
                                    pro = 99;
                                }
                                upgradeProgress.progress(pro);
                            }
                            break;
                        } else if (resultData.contains("\"state\":\"fail\"")) {
                            System.out.println("isClose = false");
                            isClose = false;
                        }
                    }
                    Thread.sleep(100);
                }

                // Only an acknowledged packet advances the index; there is no resend, so one
                // missed acknowledgement aborts with false.
                if (isSuccess) {
                    index++;
                } else {
                    LogUtility_qcom.myLogDebug(TAG, "升级失败!");
                    if (upgradeProgress != null) {
                        upgradeProgress.mesage("Send command fail2!");
                    }
                    return false;
                }

            }
            LogUtility_qcom.myLogDebug(TAG, "发送升级数据end");
            // Waits up to 30 polls, about 3 s, for the final result.
            for (int i = 0; i < 30; i++) {
                Thread.sleep(100);
                byte[] resultBuff = usbPort.pollReceiveData();

                if (resultBuff != null) {
                    String resultData = new String(resultBuff);
                    LogUtility_qcom.myLogDebug(TAG, "result resultData=" + resultData);
                    if (resultData.contains("upgrade_result") && resultData.contains("success")) {
                        if (upgradeProgress != null) {
                            // The 5 s pause runs only when a progress listener is set, and comes
                            // before its success message.
                            Thread.sleep(5000);
                            upgradeProgress.mesage("success!");
                        }
                        err = false;
                        break;
                    }
                    // Any reply without the success pair marks that the reader answered, so a
                    // failure after this point does not close the port.
                    isClose = false;
                }
            } //end for i

        } catch (Exception e) {
            LogUtility_qcom.myLogDebug(TAG, "升级Exception:" + e.toString());
        } finally {
            // The port is closed only when the upgrade failed and no fail state or other final
            // reply was seen; an exception is caught and logged with err still true, so it also
            // ends in false.
            if (isClose) {
                if (err) {
                    free();
                }
            }
            idle = true;
            usbPort.setParse(true);
            if (upgradeProgress != null) {
                // 100 is reported on both success and failure, before the fail message of a failed
                // run.
                upgradeProgress.progress(100);
            }
        }

        if (err) {
            if (upgradeProgress != null) {
                upgradeProgress.mesage("fail!");
            }
            return false;
        }
        return true;
    }

    /**
     * Sends the file size with the 16 digest bytes from the hex string, using control value 21,
     * and returns what parseTimestampFrameData reads from the reply; no reply returns false.
     */
    public final boolean sendUpgradeMd5(long uFileSize, String hexMD5) {
        byte[] sendT = protocolCodec.buildTimestampFrame(uFileSize,
                StringUtility.hexStringToBytes(hexMD5));

        if (LogUtility_qcom.isDebug()) {
            LogUtility_qcom.myLogDebug(TAG, "发送升级文件的MD5码!");
        }
        CmdInfo r = usbPort.sendAndReceiveWithControl(sendT, 21);
        if (r == null) {
            LogUtility_qcom.myLogDebug(TAG, "发送升级文件的MD5码没有数据返回!");
            return false;
        }
        return protocolCodec.parseTimestampFrameData(r.data);
    }

    /**
     * 生成MD5十六进制字符串
     */
    public static String computeMd5Hex(byte[] data) {
        try {
            //创建一个提供信息摘要算法的对象，初始化为md5算法对象
            MessageDigest md = MessageDigest.getInstance("MD5");
            final int TEXT_SIZE = 4 * 1024;
            byte[] text = data;
            //分块计算
            int count = text.length / TEXT_SIZE;
            for (int i = 0; i < count; i++) {
                byte[] text2 = Arrays.copyOfRange(text, i * TEXT_SIZE, i * TEXT_SIZE + TEXT_SIZE);
                md.update(text2, 0, text2.length);
            }
            if (text.length % TEXT_SIZE > 0) {
                byte[] text2 = Arrays.copyOfRange(text, text.length - text.length % TEXT_SIZE, text.length);
                md.update(text2, 0, text2.length);
            }
            // The digest is formatted as 32 hex digits, leading zeros included. Any exception
            // yields "".
            byte[] bytes = md.digest();
            //把数组每一字节换成16进制连成md5字符串
            return String.format("%032x", new BigInteger(1, bytes));
        } catch (Exception ex) {
            ex.printStackTrace();
            return "";
        }
    }

    @Override
    public void setInventoryCallback(IUHFInventoryCallback inventoryCallback) {
        this.inventoryCallback = inventoryCallback;
    }

    @Override
    public void setUpgradeProgress(IUpgradeProgress upgradeProgress) {
        this.upgradeProgress = upgradeProgress;
    }


    // set UHF GPI status change callback
    @Override
    public void setGPIStateCallback(IGPIStateCallback gpiStateCallback) {
        this.gpiStateCallback = gpiStateCallback;
        LogUtility_qcom.myLogDebug(TAG, "setUHFGPIStateCallback  uhfGPIOStateCallback=" + gpiStateCallback);
    }

    @Override
    public String getEthernetIpConfig() {
        LogUtility_qcom.myLogDebug(TAG, "getEthernetIpConfig");
        byte[] sendData = protocolCodec.getSerialNumberSendData();
        CmdInfo cmdInfo = usbPort.sendAndReceiveWithControl(sendData, 37);
        if (cmdInfo == null) {
            return null;
        }
        return protocolCodec.parseSerialNumberData(cmdInfo.data);
    }

    @Override
    public String getWifiIpConfig() {
        LogUtility_qcom.myLogDebug(TAG, "getWifiIpConfig");
        byte[] sendData = protocolCodec.getDeviceModelSendData();
        CmdInfo cmdInfo = usbPort.sendAndReceiveWithControl(sendData, 38);
        if (cmdInfo == null) {
            return null;
        }
        return protocolCodec.parseDeviceModelData(cmdInfo.data);
    }

    @Override
    public boolean rebootDevice() {
        LogUtility_qcom.myLogDebug(TAG, "rebootAndroidDevice");
        byte[] sendData = protocolCodec.getRssiSendData();
        CmdInfo cmdInfo = usbPort.sendAndReceiveWithControl(sendData, 41);
        if (cmdInfo == null) {
            return false;
        }
        return protocolCodec.parseRssiData(cmdInfo.data);
    }

    @Override
    public boolean setEthernetIpDynamicAssign() {
        byte[] sendData = protocolCodec.getAntCountSendData();
        CmdInfo cmdInfo = usbPort.sendAndReceiveWithControl(sendData, 50);
        if (cmdInfo == null) {
            return false;
        }
        return protocolCodec.parseAntCountData(cmdInfo.data);
    }

    @Override
    public ReaderIPEntity getReaderCurrentIp() {
        LogUtility_qcom.myLogDebug(TAG, "getUHFCurrentIpConfig");
        byte[] sendData = protocolCodec.getAntCalibrationSendData();
        CmdInfo cmdInfo = usbPort.sendAndReceiveWithControlTimeout(sendData, 54, 4000);
        if (cmdInfo == null) {
            return null;
        }
        return protocolCodec.parseCurrentIpConfigData(cmdInfo.data);
    }

    /**
     * 关闭蜂鸣器
     */
    @Override
    public void setBuzzerOff() {
        LogUtility_qcom.myLogDebug(TAG, "setBuzzerOff");
        byte[] sendData = protocolCodec.getAntResetSendData();
        CmdInfo cmdInfo = usbPort.sendAndReceive(sendData);
        if (cmdInfo == null) {
            return;
        }
        protocolCodec.parseAntResetData(cmdInfo.data);
    }

    /**
     * 打开蜂鸣器
     *
     * @param delay 蜂鸣器持续响时间
     */
    @Override
    public void setBuzzerOn(int delay) {
        QcomLogUtil.log("setBuzzerOn time=", delay, TAG);
        byte[] sendData = protocolCodec.setSleepTimeSendData(delay);
        CmdInfo cmdInfo = usbPort.sendAndReceive(sendData);
        if (cmdInfo == null) {
            return;
        }
        protocolCodec.parseSleepTimeData(cmdInfo.data);
    }

    @Override
    public boolean disableBeep() {
        byte[] result = protocolCodec.getBeepSendData(false);
        CmdInfo response = usbPort.sendAndReceive(result);
        if (response == null) {
            return false;
        }

        return protocolCodec.parseBeepData(response.data);
    }

    @Override
    public boolean isEnableBeep() {
        byte[] result = protocolCodec.getReaderBeepStatusSendData();
        CmdInfo response = usbPort.sendAndReceive(result);

        if (response == null) {
            return false;
        }
        int beepstatus = protocolCodec.parseGetReaderBeepStatusData(response.data);
        if (beepstatus == 1) {
            return true;
        }
        return false;
    }

    @Override
    public boolean enableBeep() {
        byte[] result = protocolCodec.getBeepSendData(true);
        CmdInfo response = usbPort.sendAndReceive(result);
        if (response == null) {
            return false;
        }
        // Success is judged by the same set-reply parser that disableBeep uses.
        return protocolCodec.parseBeepData(response.data);
    }

    @Override
    public boolean setEPCAndTIDUserMode(InventoryModeEntity entity) {
        int address = 0;
        int len = 0;
        if (entity.getMode() == InventoryModeEntity.MODE_EPC_TID_USER) {
            address = entity.getUserOffset();
            len = entity.getUserLength();
        } else if (entity.getMode() == InventoryModeEntity.MODE_EPC_RESERVED) {
            address = entity.getReservedOffset();
            len = entity.getReservedLength();
        } else if (entity.getMode() == InventoryModeEntity.MODE_EPC_TID_RESERVED) {
            address = entity.getReservedOffset();
            len = entity.getReservedLength();
        } else if (entity.getMode() == InventoryModeEntity.MODE_EPC_MEMORY_BANK_EPC) {
            address = entity.getEpcOffset();
            len = entity.getEpcLength();
        } else if (entity.getMode() == InventoryModeEntity.MODE_EPC_MEMORY_BANK_TID) {
            address = entity.getTidOffset();
            len = entity.getTidLength();
        } else if (entity.getMode() == InventoryModeEntity.MODE_EPC_MEMORY_BANK_USER) {
            address = entity.getUserOffset();
            len = entity.getUserLength();
        }
        // 访问密码
        String accessPassword = entity.getHexAccessPassword();
        byte intHexPassword1 = 0;
        byte intHexPassword2 = 0;
        byte intHexPassword3 = 0;
        byte intHexPassword4 = 0;
        //CHeck password format
        if (accessPassword != null && accessPassword.length() == 8 && StringUtility.isHexNumberRex(accessPassword)) {
            byte[] accessP = StringUtility.hexString2Bytes(accessPassword);
            intHexPassword1 = (byte) (accessP[0] & 0XFF);
            intHexPassword2 = (byte) (accessP[1] & 0XFF);
            intHexPassword3 = (byte) (accessP[2] & 0XFF);
            intHexPassword4 = (byte) (accessP[3] & 0XFF);
        }

        // The frame carries only mode, address and length.
        byte[] data = protocolCodec.setTagModeSendData(entity.getMode(), address, len);
        CmdInfo response = usbPort.sendAndReceive(data);
        if (null == response) {
            return false;
        }
        boolean success = protocolCodec.parseSetEPCAndTIDUserModeData(response.data);
        if (success) {
            inventoryMode = entity;
        }
        return success;
    }

    @Override
    public boolean setCsn(String csn) {
        LogUtility_qcom.myLogDebug(TAG, "setCsn");
        if (csn == null || csn.isEmpty()) {
            return false;
        }
        byte[] data = protocolCodec.setDeviceNameSendData(csn);

        CmdInfo cmdInfo = usbPort.sendAndReceive(data);
        if (cmdInfo == null) {
            return false;
        } else {
            return protocolCodec.parseSetDeviceNameData(cmdInfo);
        }
    }

    @Override
    public String getCsn() {
        LogUtility_qcom.myLogDebug(TAG, "getCsn");
        byte[] data = protocolCodec.getDeviceNameSendData();
        CmdInfo cmdInfo = usbPort.sendAndReceive(data);
        if (cmdInfo == null) {
            return null;
        } else {
            return protocolCodec.parseGetDeviceNameData(cmdInfo);
        }
    }

    @Override
    public boolean output2Off() {
        byte[] result = protocolCodec.setOption15(0);
        CmdInfo response = usbPort.sendAndReceiveWithControl(result, 15);
        if (response == null) {
            return false;
        }

        return protocolCodec.isOption15Ok(response.data);
    }

    @Override
    public boolean output2On() {

        byte[] result = protocolCodec.setOption15(1);
        CmdInfo response = usbPort.sendAndReceiveWithControl(result, 15);
        if (response == null) {
            return false;
        }

        return protocolCodec.isOption15Ok(response.data);
    }

    @Override
    public boolean output1Off() {
        byte[] result = protocolCodec.setOption14(0);
        CmdInfo response = usbPort.sendAndReceiveWithControl(result, 14);
        if (response == null) {
            return false;
        }

        return protocolCodec.isOption14Ok(response.data);
    }

    @Override
    public boolean output1On() {
        byte[] result = protocolCodec.setOption14(1);
        CmdInfo response = usbPort.sendAndReceiveWithControl(result, 14);
        if (response == null) {
            return false;
        }

        return protocolCodec.isOption14Ok(response.data);
    }

    @Override
    public List<GPIStateEntity> inputStatus() {
        byte[] result = protocolCodec.getAntWorkTimeSendData2();
        CmdInfo response = usbPort.sendAndReceiveWithControl(result, 20);

        if (response == null) {
            return null;
        }
        int value = protocolCodec.parseAntWorkTimeData(response.data);
        if (value != -1) {
            int isSUccess;
            int input1 = 0;
            int input2 = 0;
            int input3 = 0;
            int input4 = 0;
            isSUccess = value & 0x01;

            if ((value & 0x02) == 0x02) {
                input1 = 1;
            } else {
                input1 = 0;
            }
            if ((value & 0x04) == 0x04) {
                input2 = 1;
            } else {
                input2 = 0;
            }
            if ((value & 0x08) == 0x08) {
                input3 = 1;
            } else {
                input3 = 0;
            }
            if ((value & 0x10) == 0x10) {
                input4 = 1;
            } else {
                input4 = 0;
            }

            if (isSUccess == 1) {
                List<GPIStateEntity> gpiStateList = new ArrayList<GPIStateEntity>();
                gpiStateList.add(new GPIStateEntity("GPI1", input1));
                gpiStateList.add(new GPIStateEntity("GPI2", input2));
                gpiStateList.add(new GPIStateEntity("GPI3", input3));
                gpiStateList.add(new GPIStateEntity("GPI4", input4));
                return gpiStateList;
            } else {
                return null;
            }
        } else {
            return null;
        }
    }

    @Override
    public boolean output3On() {
        byte[] result = protocolCodec.setOption16(1);
        CmdInfo response = usbPort.sendAndReceiveWithControl(result, 16);
        if (response == null) {
            return false;
        }

        return protocolCodec.isOption16Ok(response.data);
    }

    @Override
    public boolean output3Off() {
        byte[] result = protocolCodec.setOption16(0);
        CmdInfo response = usbPort.sendAndReceiveWithControl(result, 16);
        if (response == null) {
            return false;
        }

        return protocolCodec.isOption16Ok(response.data);
    }

    @Override
    public boolean output4On() {
        byte[] result = protocolCodec.setOption17(1);
        CmdInfo response = usbPort.sendAndReceiveWithControl(result, 17);
        if (response == null) {
            return false;
        }

        return protocolCodec.isOption17Ok(response.data);
    }

    @Override
    public boolean output4Off() {
        byte[] result = protocolCodec.setOption17(0);
        CmdInfo response = usbPort.sendAndReceiveWithControl(result, 17);
        if (response == null) {
            return false;
        }

        return protocolCodec.isOption17Ok(response.data);
    }

    @Override
    public boolean outputWgData0On() {
        byte[] result = protocolCodec.setOption18(1);
        CmdInfo response = usbPort.sendAndReceiveWithControl(result, 18);

        if (response == null) {
            return false;
        }

        return protocolCodec.isOption18Ok(response.data);
    }

    @Override
    public boolean outputWgData0Off() {
        byte[] result = protocolCodec.setOption18(0);
        CmdInfo response = usbPort.sendAndReceiveWithControl(result, 18);
        if (response == null) {
            return false;
        }

        return protocolCodec.isOption18Ok(response.data);
    }

    @Override
    public boolean outputWgData1On() {
        byte[] result = protocolCodec.setOption19(1);
        CmdInfo response = usbPort.sendAndReceiveWithControl(result, 19);
        if (response == null) {
            return false;
        }

        return protocolCodec.isOption19Ok(response.data);
    }

    @Override
    public boolean outputWgData1Off() {
        byte[] result = protocolCodec.setOption19(0);
        CmdInfo response = usbPort.sendAndReceiveWithControl(result, 19);
        if (response == null) {
            return false;
        }

        return protocolCodec.isOption19Ok(response.data);
    }

    /**
     * 设置输出天线号
     */
    @Override
    public boolean setANT(List<AntennaState> list) {
        LogUtility_qcom.myLogDebug(TAG, "setAnt");
        if (list == null || list.size() == 0) {
            return false;
        }

        byte[] ants = new byte[2];
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).isEnable()) {
                if (list.get(i).getAntennaName() == AntennaEnum.ANT1) {
                    ants[1] |= (1 << 0);
                } else if (list.get(i).getAntennaName() == AntennaEnum.ANT2) {
                    ants[1] |= (1 << 1);
                } else if (list.get(i).getAntennaName() == AntennaEnum.ANT3) {
                    ants[1] |= (1 << 2);
                } else if (list.get(i).getAntennaName() == AntennaEnum.ANT4) {
                    ants[1] |= (1 << 3);
                } else if (list.get(i).getAntennaName() == AntennaEnum.ANT5) {
                    ants[1] |= (1 << 4);
                } else if (list.get(i).getAntennaName() == AntennaEnum.ANT6) {
                    ants[1] |= (1 << 5);
                } else if (list.get(i).getAntennaName() == AntennaEnum.ANT7) {
                    ants[1] |= (1 << 6);
                } else if (list.get(i).getAntennaName() == AntennaEnum.ANT8) {
                    ants[1] |= (1 << 7);
                } else if (list.get(i).getAntennaName() == AntennaEnum.ANT9) {
                    ants[0] |= (1 << 0);
                } else if (list.get(i).getAntennaName() == AntennaEnum.ANT10) {
                    ants[0] |= (1 << 1);
                } else if (list.get(i).getAntennaName() == AntennaEnum.ANT11) {
                    ants[0] |= (1 << 2);
                } else if (list.get(i).getAntennaName() == AntennaEnum.ANT12) {
                    ants[0] |= (1 << 3);
                } else if (list.get(i).getAntennaName() == AntennaEnum.ANT13) {
                    ants[0] |= (1 << 4);
                } else if (list.get(i).getAntennaName() == AntennaEnum.ANT14) {
                    ants[0] |= (1 << 5);
                } else if (list.get(i).getAntennaName() == AntennaEnum.ANT15) {
                    ants[0] |= (1 << 6);
                } else if (list.get(i).getAntennaName() == AntennaEnum.ANT16) {
                    ants[0] |= (1 << 7);
                }
            }

        }
        // The first argument is fixed at 0x1 and passed with the mask.
        byte[] data = protocolCodec.setAntSendData((char) (0x1), ants);
        CmdInfo response = usbPort.sendAndReceive(data);
        if (response == null)
            return false;

        return protocolCodec.parseSetAntData(response.data);
    }

    /**
     * 获取天线号
     */
    @Override
    public List<AntennaState> getANT() {
        byte[] sendData = protocolCodec.getAntSendData();
        CmdInfo cmdInfo = usbPort.sendAndReceive(sendData);

        if (cmdInfo == null) {
            return null;
        }
        byte[] datas = this.protocolCodec.parseGetAntData(cmdInfo.data);
        List<AntennaState> list = null;
        if (datas != null && datas.length >= 2) {
            list = new ArrayList<>();
            list.add(new AntennaState(AntennaEnum.ANT1, (datas[1] & (1 << 0)) == (1 << 0)));
            list.add(new AntennaState(AntennaEnum.ANT2, (datas[1] & (1 << 1)) == (1 << 1)));
            list.add(new AntennaState(AntennaEnum.ANT3, (datas[1] & (1 << 2)) == (1 << 2)));
            list.add(new AntennaState(AntennaEnum.ANT4, (datas[1] & (1 << 3)) == (1 << 3)));
            list.add(new AntennaState(AntennaEnum.ANT5, (datas[1] & (1 << 4)) == (1 << 4)));
            list.add(new AntennaState(AntennaEnum.ANT6, (datas[1] & (1 << 5)) == (1 << 5)));
            list.add(new AntennaState(AntennaEnum.ANT7, (datas[1] & (1 << 6)) == (1 << 6)));
            list.add(new AntennaState(AntennaEnum.ANT8, (datas[1] & (1 << 7)) == (1 << 7)));
            list.add(new AntennaState(AntennaEnum.ANT9, (datas[0] & (1 << 0)) == (1 << 0)));
            list.add(new AntennaState(AntennaEnum.ANT10, (datas[0] & (1 << 1)) == (1 << 1)));
            list.add(new AntennaState(AntennaEnum.ANT11, (datas[0] & (1 << 2)) == (1 << 2)));
            list.add(new AntennaState(AntennaEnum.ANT12, (datas[0] & (1 << 3)) == (1 << 3)));
            list.add(new AntennaState(AntennaEnum.ANT13, (datas[0] & (1 << 4)) == (1 << 4)));
            list.add(new AntennaState(AntennaEnum.ANT14, (datas[0] & (1 << 5)) == (1 << 5)));
            list.add(new AntennaState(AntennaEnum.ANT15, (datas[0] & (1 << 6)) == (1 << 6)));
            list.add(new AntennaState(AntennaEnum.ANT16, (datas[0] & (1 << 7)) == (1 << 7)));
            return list;
        }

        return null;
    }

    @Override
    public boolean setAntennaPower(AntennaEnum ant, int power) {
        LogUtility_qcom.myLogDebug(TAG, "setPower");
        if (ant == null) {
            return false;
        }
        if (power > 30)
            power = 30;
        else if (power < 1)
            power = 1;
        byte[] data = protocolCodec.setAntennaPowerSendData(ant.getValue(), power);
        CmdInfo response = usbPort.sendAndReceive(data);
        if (response == null) {
            return false;
        }
        boolean success = protocolCodec.parseSetPowerData(response.data);
        System.out.println("setPower() err :" + success);// 设置 Power
        return success;
    }

    @Override
    public int getAntennaPower(AntennaEnum ant) {
        List<AntennaPowerEntity> list = getAntennaPower();
        if (list == null || list.size() == 0) {
            return -1;
        }

        for (AntennaPowerEntity item : list) {
            if (item.getAnt() == ant) {
                return item.getPower();
            }
        }
        return -1;
    }

    @Override
    public List<AntennaPowerEntity> getAntennaPower() {
        byte[] data = protocolCodec.getPowerSendData();
        CmdInfo response = usbPort.sendAndReceive(data);
        if (null == response)
            return null;
        List<AntennaPowerEntity> list = protocolCodec.parseAntennaPowerData(response.data);

        for (int i = list.size() - 1; i >= 0; i--) {
            if (list.get(i).getAnt().getValue() > 4) {
                list.remove(i);
            }
        }
        return list;
    }

    @Override
    public int getFrequencyMode() {
        LogUtility_qcom.myLogDebug(TAG, "getFrequencyMode");
        byte[] data = protocolCodec.getFrequencyModeSendData();
        CmdInfo response = usbPort.sendAndReceive(data);
        if (null == response)
            return -1;
        byte result = protocolCodec.parseGetFrequencyModeData(response.data);
        System.out.println("getFrequencyMode() err :" + result);

        return result;
    }

    @Override
    /**
     * @param frequencyMode 频率模式
     */
    public boolean setFrequencyMode(int frequencyMode) {
        LogUtility_qcom.myLogDebug(TAG, "setFrequencyMode");
        byte[] data = protocolCodec.setFrequencyModeSendData(frequencyMode);
        CmdInfo response = usbPort.sendAndReceive(data);
        if (null == response) {
            return false;
        }
        boolean success = protocolCodec.parseSetFrequencyModeData(response.data);
        System.out.println("setFrequencyMode() err :" + success);
        return success;
    }

    @Override
    public boolean startInventoryTag() {
        if (inventoryRunning) {
            return true;
        }
        byte[] result = protocolCodec.getStartInventoryTagSendData();
        int ret = usbPort.sendData(result);//发送
        if (ret <= 0) {
            return false;
        }
        inventoryRunning = true;
        startInventoryThread();
        return true;
    }

    @Override
    public UHFTAGInfo readTagFromBuffer() {
        CmdInfo response = usbPort.getReceivedData();
        if (response == null) {
            return null;
        }
        TagInfoRule tagInfoRule = new TagInfoRule();
        tagInfoRule.setContainAnt(true);
        tagInfoRule.setBLEDevice(false);
        tagInfoRule.setInventoryModeEntity(this.inventoryMode);
        tagInfoRule.setInventoryParameter(null);
        return protocolCodec.parseTagEpcTidUser(response, tagInfoRule);
    }

    /**
     * Loops pulling tags; when the queue is empty it waits 10 ms while inventory runs and 200 ms
     * otherwise. Tags are handed to the callback on this thread, and requestStop notifies the
     * monitor so a pending wait ends at once.
     */
    public class InventoryThread extends Thread {
        public boolean stopRequested = false;
        public Object monitor = new Object();

        @Override
        public void run() {
            LogUtility_qcom.myLogDebug(TAG, "start InventoryThread!");
            while (!stopRequested) {
                UHFTAGInfo tag = readTagFromBuffer();
                if (tag == null) {
                    try {
                        synchronized (monitor) {
                            if (isInventorying()) {
                                monitor.wait(10);
                            } else {
                                monitor.wait(200);
                            }
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    continue;
                }
                // With the callback cleared while running, tags already read are dropped.
                if (inventoryCallback != null) {
                    inventoryCallback.callback(tag);
                }
            }
            LogUtility_qcom.myLogDebug(TAG, "end InventoryThread!");
        }

        public void requestStop() {
            stopRequested = true;
            synchronized (monitor) {
                monitor.notifyAll();
            }
        }
    }

    /**
     * Flags the thread and forgets it; it is not joined, so it may still deliver a tag it has
     * already read.
     */
    private synchronized void stopInventoryThread() {
        if (inventoryThread != null) {
            inventoryThread.requestStop();
            inventoryThread = null;
        }
    }

    /**
     * No-op without a callback or when a thread already exists.
     */
    private synchronized void startInventoryThread() {
        LogUtility_qcom.myLogDebug(TAG, "startInventoryThread  inventoryCallback=" + inventoryCallback);
        if (inventoryCallback != null) {
            if (inventoryThread == null) {
                inventoryThread = new InventoryThread();
                inventoryThread.start();
            }
        }
    }

    /**
     * 停止盘存
     *
     * @return true 表示调用成功;false 表示调用失败
     */
    @Override
    public boolean stopInventory() {
        if (getConnectStatus() != ConnectionStatus.CONNECTED) {
            return true;
        }
        LogUtility_qcom.myLogDebug(TAG, "stopInventory() inventoryThread=" + inventoryThread);
        byte[] result = protocolCodec.getStopInventorySendData();
        int ret = usbPort.sendData(result);//发送
        inventoryRunning = false;
        stopInventoryThread();
        LogUtility_qcom.myLogDebug(TAG, "stopInventory() end");
        if (ret > 0) {
            return true;
        }
        return false;
    }

    @Override
    public String generateLockCode(ArrayList<Integer> lockItemList, int lockAccess) {
        if (lockItemList == null || lockItemList.size() == 0 || lockAccess < 0) {
            return null;
        }
        if ((lockAccess != 16) && (lockAccess != 32) && (lockAccess != 48)
                && (lockAccess != 64)) {
            throw new IllegalArgumentException("lockMode error");
        }
        return protocolCodec.generateLockCode(lockItemList, lockAccess);
    }

    @Override
    public boolean lockMem(String accessPassword, int filterArea, int filterAddress, int filterDataLen, String filterData, String lockCode) {
        LogUtility_qcom.myLogDebug(TAG, "lockMem");
        byte[] data = protocolCodec.getLockSendData(accessPassword, filterArea, filterAddress, filterDataLen, filterData, lockCode);
        CmdInfo response = usbPort.sendAndReceive(data);
        if (response == null) {
            return false;
        }
        boolean success = protocolCodec.parseLockData(response.data);

        System.out.println("lockMem() err :" + success);
        return success;
    }

    /**
     * 锁定标签
     *
     * @return true 表示调用成功;false 表示调用失败
     */
    @Override
    public boolean lockMem(String accessPassword, String lockCode) {
        LogUtility_qcom.myLogDebug(TAG, "lockMem");

        StringUtility.hexString2Chars(accessPassword);
        StringUtility.hexString2Chars(lockCode);
        boolean success = lockMem(accessPassword, 1, 0, 0, "", lockCode);
        if (success) {
            return true;
        }
        System.out.println("lockMem() err :" + success);
        return false;
    }

    /**
     * 单次盘存
     *
     * @return UHFTAGInfo 单个标签的信息
     */
    @Override
    public UHFTAGInfo inventorySingleTag() {
        LogUtility_qcom.myLogDebug(TAG, "inventorySingleTag");
        byte[] result = protocolCodec.getInventorySingleTagSendData();

        CmdInfo response = usbPort.sendAndReceive(result);
        if (response == null) {
            return null;
        }
        return protocolCodec.parseInventorySingleTagData(response.data);
    }

    @Override
    public String readData(String accessPassword, int memoryBank, int address, int length) {
        LogUtility_qcom.myLogDebug(TAG, "readData");
        if (accessPassword == null || accessPassword.isEmpty()) {
            return null;
        }
        return readData(accessPassword, 1, 0, 0, "00", memoryBank, address, length);
    }

    /**
     * 读取数据
     *
     * @return 读取的数据
     */
    @Override
    public String readData(String accessPassword, int filterArea, int filterAddress, int filterDataLen, String filterData, int memoryBank, int address, int length) {
        LogUtility_qcom.myLogDebug(TAG, "readData");

        byte[] data = protocolCodec.getReadSendData(accessPassword, filterArea, filterAddress, filterDataLen, filterData, memoryBank, address, length);
        CmdInfo response = usbPort.sendAndReceive(data);
        if (response == null) {
            return null;
        }
        return protocolCodec.parseReadData(response.data);
    }


    /**
     * 写入数据
     */
    @Override
    public boolean writeData(String accessPassword, int memoryBank, int address, int length, String data) {
        LogUtility_qcom.myLogDebug(TAG, "writeData");
        if (accessPassword == null || accessPassword.isEmpty() || data == null || data.isEmpty()) {
            return false;
        }
        return writeData(accessPassword, 1, 32, 0, "00", memoryBank, address, length, data);
    }

    /**
     * 写入
     */
    @Override
    public boolean writeData(String accessPassword, int filterArea, int filterAddress, int filterDataLen, String filterData, int memoryBank, int address, int length, String data) {
        LogUtility_qcom.myLogDebug(TAG, "writeData");
        byte[] result = protocolCodec.getWriteSendData(accessPassword, filterArea, filterAddress, filterDataLen, filterData, memoryBank, address, length, data);

        CmdInfo response = usbPort.sendAndReceive(result);
        if (response == null) {
            return false;
        }
        return protocolCodec.parseWriteData(response.data);
    }

    /**
     * 写入EPC
     *
     * @param accessPassword 密码
     * @param epcData        新的EPC码，长度须为4的倍数
     */
    @Override
    public boolean writeDataToEpc(String accessPassword, int filterArea, int filterAddress, int filterDataLen, String filterData, String epcData) {
        LogUtility_qcom.myLogDebug(TAG, "writeDataToEpc");
        if (epcData == null || epcData.length() == 0 || epcData.length() % 4 != 0) {
            throw new IllegalArgumentException("Write data of the length of the string must be in multiples of four!");
        }
        String pc_str = StringUtility.byte2HexString((byte) (LengthDivider.lengthDivide(epcData, 2, 2) << 3));
        epcData = pc_str + "00" + epcData;
        int wrLenInteger = LengthDivider.lengthDivide(epcData, 2, 2);

        return writeData(accessPassword, filterArea, filterAddress, filterDataLen, filterData, 1, 1, wrLenInteger, epcData);
    }

    @Override
    public boolean writeDataToEpc(String accessPassword, String epcData) {
        LogUtility_qcom.myLogDebug(TAG, "writeDataToEpc");
        return writeDataToEpc(accessPassword, 0, 0, 0, "00", epcData);
    }

    /**
     * 块写
     *
     * @return true 表示调用成功;false 表示调用失败
     */
    @Override
    public boolean blockWriteData(String accessPassword, int filterArea, int filterAddress, int filterDataLen, String filterData, int memoryBank, int address, int length,
                                  String data) {
        LogUtility_qcom.myLogDebug(TAG, "blockWriteData");
        byte[] data2 = protocolCodec.blockWriteDataSendData(accessPassword, (char) filterArea, filterAddress, filterDataLen, filterData, (char) memoryBank, address, (char) length, data);
        CmdInfo response = usbPort.sendAndReceive(data2);
        if (response == null) {
            return false;
        }
        return protocolCodec.parseBlockWriteData(response.data);
    }

    @Override
    public boolean eraseData(String accessPassword, int filterArea, int filterAddress, int filterDataLen, String filterData, int memoryBank, int address, int length) {
        LogUtility_qcom.myLogDebug(TAG, "eraseData");
        byte[] data = protocolCodec.blockEraseDataSendData(accessPassword, (char) filterArea, filterAddress, filterDataLen, filterData, (char) memoryBank, address, (char) length);
        CmdInfo response = usbPort.sendAndReceive(data);
        if (response == null) {
            return false;
        }

        return protocolCodec.parseBlockEraseDataData(response.data);
    }

    @Override
    public boolean eraseData(String accessPassword, int memoryBank, int address, int length) {
        return eraseData(accessPassword, 1, 0, 0, "00", memoryBank, address, length);
    }

    @Override
    public boolean setFilter(int memoryBank, int baseAddress, int len, String data) {
        LogUtility_qcom.myLogDebug(TAG, "setFilter");
        byte[] sendData = protocolCodec.setFilterSendData((char) memoryBank, baseAddress, len, data);
        CmdInfo cmdInfo = usbPort.sendAndReceive(sendData);
        if (cmdInfo == null) {
            return false;
        }
        return protocolCodec.parseSetFilterData(cmdInfo.data);
    }

    /**
     * kill标签
     *
     * @param accessPassword 访问密码
     * @return true 表示调用成功;false 表示调用失败
     */
    @Override
    public boolean killTag(String accessPassword) {
        return killTag(accessPassword, 0, 0, 0, "00");
    }

    /**
     * kill标签
     *
     * @param accessPassword 访问密码
     * @return true 表示调用成功;false 表示调用失败
     */
    @Override
    public boolean killTag(String accessPassword, int filterArea, int filterAddress, int filterDataLen, String filterData) {
        LogUtility_qcom.myLogDebug(TAG, "killTag");
        byte[] data = protocolCodec.getKillSendData(accessPassword, filterArea, filterAddress, filterDataLen, filterData);
        CmdInfo response = usbPort.sendAndReceive(data);
        if (response == null) {
            return false;
        }
        return protocolCodec.parseKillData(response.data);
    }

    @Override
    public boolean setProtocol(int protocol) {
        LogUtility_qcom.myLogDebug(TAG, "setProtocol");
        byte[] result = protocolCodec.setProtocolSendData(protocol);
        CmdInfo response = usbPort.sendAndReceive(result);
        if (response == null) {
            return false;
        }
        return protocolCodec.parseSetProtocolData(response.data);
    }

    @Override
    public int getProtocol() {
        LogUtility_qcom.myLogDebug(TAG, "getProtocol");
        byte[] result = protocolCodec.getProtocolSendData();
        CmdInfo response = usbPort.sendAndReceive(result);
        if (response == null) {
            return -1;
        }
        return protocolCodec.parseGetProtocolData(response.data);
    }

    @Override
    public boolean setFreHop(float jumpTime) {
        LogUtility_qcom.myLogDebug(TAG, "setFreHop");
        byte[] result = protocolCodec.setJumpFrequencySendData((int) (jumpTime * 1000));
        CmdInfo response = usbPort.sendAndReceive(result);
        if (response == null) {
            return false;
        }
        return protocolCodec.parseSetJumpFrequencyData(response.data);
    }

    @Override
    public boolean setRFLink(int rfLink) {
        LogUtility_qcom.myLogDebug(TAG, "setRFLink");
        byte[] sendData = protocolCodec.setRFLinkSendData(rfLink);
        CmdInfo cmdInfo = usbPort.sendAndReceive(sendData);
        if (cmdInfo == null) {
            return false;
        }
        return protocolCodec.parseSetRFLinkData(cmdInfo.data);
    }

    @Override
    public int getRFLink() {
        LogUtility_qcom.myLogDebug(TAG, "getRFLink");
        byte[] sendData = protocolCodec.getRFLinkSendData();
        CmdInfo cmdInfo = usbPort.sendAndReceive(sendData);
        if (cmdInfo == null) {
            return -1;
        }
        return protocolCodec.parseGetRFLinkData(cmdInfo.data);
    }

    @Override
    public boolean setEPCMode() {
        LogUtility_qcom.myLogDebug(TAG, "setEPCMode");
        byte[] result = protocolCodec.setEPCModeSendData();
        CmdInfo response = usbPort.sendAndReceive(result);
        if (response == null) {
            return false;
        }
        boolean success = protocolCodec.parseSetEPCModeData(response.data);
        if (success) {
            inventoryMode = new InventoryModeEntity.Builder().setMode(InventoryModeEntity.MODE_EPC).build();
        }
        return success;
    }

    @Override
    public boolean setEPCAndTIDMode() {
        LogUtility_qcom.myLogDebug(TAG, "setEPCAndTIDMode");
        byte[] result = protocolCodec.setEPCAndTIDModeSendData();
        CmdInfo response = usbPort.sendAndReceive(result);
        if (response == null) {
            return false;
        }

        boolean success = protocolCodec.parseSetEPCAndTIDModeData(response.data);
        if (success) {
            inventoryMode = new InventoryModeEntity.Builder().setMode(InventoryModeEntity.MODE_EPC_TID).build();
        }
        return success;
    }

    @Override
    public boolean setEPCAndTIDUserMode(int address, int len) {
        LogUtility_qcom.myLogDebug(TAG, "setEPCAndTIDUserMode");
        byte[] data = protocolCodec.setEPCAndTIDUserModeSendData(address, len);
        CmdInfo response = usbPort.sendAndReceive(data);
        if (response == null) {
            return false;
        }
        boolean success = protocolCodec.parseSetEPCAndTIDUserModeData(response.data);
        if (success) {
            inventoryMode = new InventoryModeEntity.Builder().setMode(InventoryModeEntity.MODE_EPC_TID_USER).setUserOffset(address).setUserLength(len).build();
        }
        return success;
    }

    @Override
    public InventoryModeEntity getEPCAndTIDUserMode() {
        LogUtility_qcom.myLogDebug(TAG, "getEPCAndTIDUserMode");
        byte[] data = protocolCodec.getEPCTIDModeSendData('\0', '\0');
        CmdInfo response = usbPort.sendAndReceive(data);
        if (null == response) {
            return null;
        }
        byte[] addressLen = protocolCodec.parseGetEPCTIDModeData(response.data);
        if (null == addressLen) {
            return null;
        }
        InventoryModeEntity.Builder builder = new InventoryModeEntity.Builder();
        builder.setMode(addressLen[0]);
        if (addressLen[0] == InventoryModeEntity.MODE_EPC_TID_USER) {
            builder.setUserOffset(addressLen[1] & 0xFF);
            builder.setUserLength(addressLen[2] & 0xFF);
        }
        return builder.build();
    }

    @Override
    public int getTemperature() {
        LogUtility_qcom.myLogDebug(TAG, "getTemperature");
        byte[] data = protocolCodec.getTemperatureSendData();
        CmdInfo response = usbPort.sendAndReceive(data);
        if (response == null) {
            return -1;
        }

        return protocolCodec.parseTemperatureData(response.data);
    }

    @Override
    public boolean uhfBlockPermalock(String accessPassword, int filterArea, int filterAddress, int filterDataLen, String filterData, int readLock, int bank, int startBlock, int blockRange, byte[] mask) {
        LogUtility_qcom.myLogDebug(TAG, "uhfBlockPermalock");
        return false;

    }

    @Override
    public boolean setGen2(Gen2Entity gen2) {
        int selectTarget = gen2.getSelectTarget();
        int selectAction = gen2.getSelectAction();
        int selectTruncate = gen2.getSelectTruncate();

        int q = gen2.getQ();
        int startQ = gen2.getStartQ();
        int minQ = gen2.getMinQ();

        int maxQ = gen2.getMaxQ();
        int queryDR = gen2.getQueryDR();
        int queryM = gen2.getQueryM();
        int queryTRext = gen2.getQueryTRext();
        int querySel = gen2.getQuerySel();

        int querySession = gen2.getQuerySession();
        int queryTarget = gen2.getQueryTarget();
        int linkFrequency = gen2.getLinkFrequency();

        // The fourteen values are passed in Gen2Entity getter order, from selectTarget to
        // linkFrequency, each narrowed to a char.
        byte[] data = protocolCodec.setGen2SendData((char) selectTarget, (char) selectAction, (char) selectTruncate, (char) q, (char) startQ, (char) minQ, (char) maxQ, (char) queryDR, (char) queryM, (char) queryTRext,
                (char) querySel, (char) querySession, (char) queryTarget, (char) linkFrequency);
        // False on no reply; otherwise what parseSetGen2Data reads.
        CmdInfo response = usbPort.sendAndReceive(data);
        if (response == null) {
            return false;
        }
        return protocolCodec.parseSetGen2Data(response.data);
    }

    @Override
    public Gen2Entity getGen2() {
        LogUtility_qcom.myLogDebug(TAG, "getGen2");
        byte[] data = protocolCodec.getGen2SendData();
        CmdInfo response = usbPort.sendAndReceive(data);
        if (null == response) {
            return null;
        }

        byte[] gen2 = protocolCodec.parseGetGen2Data(response.data);
        if (null == gen2) {
            return null;
        }

        if (verbose) {
            System.out.println("result data[0]=" + gen2[0] + "leng data[1]=" + gen2[1] + "target data[2]=" + gen2[2] + ",action data[3]=" + gen2[3] + ",t data[4]=" + gen2[4]
                    + ",q data[5]=" + gen2[5] + ",startQ data[6]=" + gen2[6] + ",minQ data[7]=" + gen2[7] + ",maxQ data[8]=" + gen2[8] + ",dr data[9]=" + gen2[9] + ",coding data[10]=" + gen2[10]
                    + ", p data[11]=" + gen2[11] + ",Sel data[12]=" + gen2[12] + ",Session data[13]=" + gen2[13] + ",g data[14]=" + gen2[14] + ",linkFrequency data[15]=" + gen2[15]);
        }

        char[] chars = StringUtility.bytesTochars(gen2, gen2.length);
        Gen2Entity gen2Info = new Gen2Entity();
        gen2Info.setSelectTarget(chars[0]);
        gen2Info.setSelectAction(chars[1]);
        gen2Info.setSelectTruncate(chars[2]);
        gen2Info.setQ(chars[3]);
        gen2Info.setStartQ(chars[4]);
        gen2Info.setMinQ(chars[5]);
        gen2Info.setMaxQ(chars[6]);
        gen2Info.setQueryDR(chars[7]);
        gen2Info.setQueryM(chars[8]);
        gen2Info.setQueryTRext(chars[9]);
        gen2Info.setQuerySel(chars[10]);
        gen2Info.setQuerySession(chars[11]);
        gen2Info.setQueryTarget(chars[12]);
        gen2Info.setLinkFrequency(chars[13]);
        return gen2Info;
    }

    @Override
    public boolean setCW(int value) {
        LogUtility_qcom.myLogDebug(TAG, "setCW");
        byte[] data = protocolCodec.setCWSendData((char) value);
        CmdInfo response = usbPort.sendAndReceive(data);
        if (null == response) {
            return false;
        }
        return protocolCodec.parseSetCWData(response.data);
    }

    @Override
    public int getCW() {
        LogUtility_qcom.myLogDebug(TAG, "getCW");
        byte[] data = protocolCodec.getCWSendData();
        CmdInfo response = usbPort.sendAndReceive(data);
        if (null == response) {
            return -1;
        }

        return protocolCodec.parseGetCWData(response.data);
    }

    @Override
    public synchronized boolean uhfJump2Boot() {
        LogUtility_qcom.myLogDebug(TAG, "uhfJump2Boot");
        idle = false;
        byte[] data = protocolCodec.uhfJump2BootSendData((char) (0x01));
        CmdInfo response = usbPort.sendAndReceive(data);
        if (null == response) {
            idle = true;
            return false;
        }

        boolean success = protocolCodec.parseUHFJump2BootData(response.data);
        if (success == false) {
            idle = true;
        }
        try {
            Thread.sleep(2000);
        } catch (InterruptedException e) {
        }

        return success;
    }

    @Override
    public boolean uhfJump2Boot(int jmp_delay) {
        LogUtility_qcom.myLogDebug(TAG, "uhfJump2Boot");
        idle = false;
        byte[] data = protocolCodec.uhfJump2BootSendData((char) jmp_delay);
        CmdInfo response = usbPort.sendAndReceive(data);
        if (null == response) {
            idle = true;
            return false;
        }

        boolean success = protocolCodec.parseUHFJump2BootData(response.data);

        if (success == false) {
            idle = true;
        }

        try {
            Thread.sleep(2000);
        } catch (InterruptedException e) {
        }

        return success;
    }

    @Override
    public boolean uhfStartUpdate() {
        LogUtility_qcom.myLogDebug(TAG, "uhfStartUpdate");
        byte[] data = protocolCodec.uhfStartUpdateSendData();
        CmdInfo response = usbPort.sendAndReceive(data);
        if (null == response) {
            idle = true;
            return false;
        }

        boolean success = protocolCodec.parseUHFStartUpdateData(response.data);
        if (success == false) {
            idle = true;
        }

        try {
            Thread.sleep(2000);
        } catch (InterruptedException e) {
        }

        return success;
    }

    @Override
    public boolean uhfUpdating(byte[] data_block) {
        LogUtility_qcom.myLogDebug(TAG, "uhfUpdating");
        byte[] block = new byte[64];
        if (data_block.length < 64) {
            for (int i = 0; i < data_block.length; i++) {
                block[i] = data_block[i];
            }
        } else {
            for (int i = 0; i < 64; i++) {
                block[i] = data_block[i];
            }
        }

        byte[] data = protocolCodec.uhfUpdatingSendData(block);
        CmdInfo response = usbPort.sendAndReceiveWithControlTimeout(data, -1, 5000);
        if (null == response) {
            idle = true;
            return false;
        }

        boolean success = protocolCodec.parseUHFUpdatingData(response.data);
        if (success == false) {
            idle = true;
            return success;
        }

        return success;
    }

    @Override
    public boolean uhfStopUpdate() {
        LogUtility_qcom.myLogDebug(TAG, "uhfStopUpdate");
        byte[] data = protocolCodec.UHFStopUpdateSendData();
        CmdInfo response = usbPort.sendAndReceive(data);
        if (null == response) {
            idle = true;
            return false;
        }
        boolean success = protocolCodec.parseUHFStopUpdateData(response.data);
        idle = true;
        try {
            Thread.sleep(2000);
        } catch (InterruptedException e) {
        }

        return success;
    }

    @Override
    public void setConnectionStatusCallback(ConnectionStatusCallback<Object> connectionStatusCallback) {
        this.connectionStatusCallback = connectionStatusCallback;
    }

    @Override
    public ConnectionStatus getConnectStatus() {
        return connectionStatus;
    }

    @Override
    public boolean isInventorying() {
        return inventoryRunning;
    }

    /**
     * 更新连接状态
     *
     * @param connectionStatus 需要更新的连接状态
     */
    public final void updateConnectionStatus(ConnectionStatus connectionStatus, Object device) {
        if (this.connectionStatusCallback != null) {
            this.connectionStatusCallback.getStatus(connectionStatus, device);
        }
        this.connectionStatus = connectionStatus;
    }

    @Override
    public boolean setFastInventoryMode(boolean enable) {
        // The same frame as the entity form with cr 1 (fast) or 0.
        return setFastInventoryMode(new FastInventoryEntity(enable ? 1 : 0));
    }

    @Override
    public boolean setFastInventoryMode(FastInventoryEntity fastInventoryEntity) {
        LogUtility_qcom.myLogDebug(TAG, "setFastInventoryMode");
        byte[] frame = protocolCodec.setFastInventoryModeSendData(fastInventoryEntity);
        CmdInfo cmdInfo = usbPort.sendAndReceive(frame);
        if (cmdInfo == null) {
            return false;
        }
        return protocolCodec.responseSetFastInventoryMode(cmdInfo.data);
    }

    @Override
    public int getFastInventoryMode() {
        LogUtility_qcom.myLogDebug(TAG, "getFastInventoryMode");
        byte[] frame = protocolCodec.requestGetFastInventoryMode();
        CmdInfo cmdInfo = usbPort.sendAndReceive(frame);
        if (cmdInfo == null) {
            return -1;
        }
        return protocolCodec.responseGetFastInventoryMode(cmdInfo.data);
    }

    @Override
    public boolean factoryReset() {

        return false;
    }

    /**
     * -1 on no reply, otherwise the parsed fast-ID value.
     */
    public int getFastId() {
        byte[] data = protocolCodec.getFastIDSendData();
        CmdInfo info = usbPort.sendAndReceive(data);
        if (info != null) {
            return protocolCodec.parseGetFastIdData(info.data);
        } else {
            return -1;
        }

    }

    /**
     * -1 on no reply, otherwise the parsed tag-focus value.
     */
    public int getTagfocus() {
        byte[] result = protocolCodec.getTagfocusSendData();
        CmdInfo response = usbPort.sendAndReceive(result);

        if (response != null) {
            return protocolCodec.parseGetTagfocusData(response.data);
        } else {
            return -1;
        }
    }

    @Override
    public synchronized boolean setFastID(boolean enable) {
        byte[] data = protocolCodec.setFastIdSendData(enable ? 0x01 : 0x00);
        CmdInfo response = usbPort.sendAndReceive(data);
        if (response == null) {
            return false;
        }
        return protocolCodec.parseFastIdData(response.data);
    }

    @Override
    public synchronized boolean setTagFocus(boolean tagFocus) {
        byte[] result = protocolCodec.setTagfocusSendData(tagFocus ? (char) 0x01 : (char) 0x00);
        CmdInfo response = usbPort.sendAndReceive(result);
        if (response == null) {
            return false;
        }
        return protocolCodec.parseSetTagfocusData(response.data);
    }
}
