/*
 * Drives a UHF RFID reader over a serial port. Most operations build a request frame with
 * protocolHelper, send it through uartManager, wait for a reply matched by reply code and parse
 * the payload back into a Java value. Callers set the port with setUart, connect with init and
 * disconnect with free. Every status change goes through updateConnectionStatus, which stops the
 * inventory thread on disconnect and posts the new status to handler. Continuous inventory sends a
 * start frame and then runs InventoryThread, which polls tag frames, parses them with the current
 * inventoryMode, blinks the antenna and hands each tag to inventoryCallback. Service upgrades
 * buffer data across three calls and then stream it in raw mode.
 */
package com.rscja.team.qcom.deviceapi;

import android.content.Context;
import android.os.Message;
import android.util.Log;

import com.rscja.custom.QcomLogUtil;
import com.rscja.deviceapi.IntStringAppender;
import com.rscja.deviceapi.LengthDivider;
import com.rscja.deviceapi.UhfBase;
import com.rscja.deviceapi.entity.AntennaPowerEntity;
import com.rscja.deviceapi.entity.AntennaState;
import com.rscja.deviceapi.entity.FastInventoryEntity;
import com.rscja.deviceapi.entity.Gen2Entity;
import com.rscja.deviceapi.entity.InventoryModeEntity;
import com.rscja.deviceapi.entity.ReaderIPEntity;
import com.rscja.deviceapi.entity.TagInfoRule;
import com.rscja.deviceapi.entity.UHFTAGInfo;
import com.rscja.deviceapi.entity.WifiConfig;
import com.rscja.deviceapi.enums.AntennaEnum;
import com.rscja.deviceapi.interfaces.ConnectionStatus;
import com.rscja.deviceapi.interfaces.ConnectionStatusCallback;
import com.rscja.deviceapi.interfaces.IConnectionStatusChangedListener;
import com.rscja.deviceapi.interfaces.IGPIStateCallback;
import com.rscja.deviceapi.interfaces.IMultipleAntenna;
import com.rscja.deviceapi.interfaces.IUHF;
import com.rscja.deviceapi.interfaces.IUHFInventoryCallback;
import com.rscja.deviceapi.interfaces.IUHFURAxExtend;
import com.rscja.deviceapi.interfaces.IUpgradeProgress;
import com.rscja.team.qcom.rs232utils.Rs232Command;
import com.rscja.team.qcom.rs232utils.UhfUartManager;
import com.rscja.team.qcom.uhfhandler.UhfDataHandleBase.CmdInfo;
import com.rscja.team.qcom.utility.LogUtility_qcom;
import com.rscja.utility.StringUtility;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * Shared base for serial readers: one instance owns one port and its inventory state. Most command
 * methods return false, -1 or null when uartManager is null, that is before init or when init
 * stopped before building it. free closes the port but leaves uartManager set.
 */
public abstract class UhfRs232Base extends UhfBase implements IUHFURAxExtend, IMultipleAntenna, IUHF {
    public static UhfRs232Base instance;
    public String logTag = "RFIDWithUHFA4UARTBase";
    public boolean upgradeFlag;
    /**
     * Builds every request frame and parses every reply payload used here; the reply code matched
     * in sendAndReceive is taken from byte 4 of the frames it builds.
     */
    public Rs232Command protocolHelper = new Rs232Command();
    public UhfUartManager uartManager = null;
    public List<UHFTAGInfo> inventoryTags = null;
    /**
     * Set true only after the start-inventory frame was sent; cleared by stopInventory and free.
     * setEthernetConfigInfo, setWifiConfigInfo and setUHFServicePort return false while it is
     * true.
     */
    public boolean inventorying = false;
    public IUHFInventoryCallback inventoryCallback = null;
    /**
     * At most one thread exists. It is created by startInventoryTag and dropped only when the
     * status becomes DISCONNECTED, so it outlives stopInventory and a later start reuses it.
     */
    public InventoryThread inventoryThread = null;//盘点线程
    /**
     * Starts as null, which is neither CONNECTED nor CONNECTING, so the first init proceeds. Only
     * updateConnectionStatus writes it.
     */
    public ConnectionStatus connectionStatus;
    /**
     * Port name handed to UhfUartManager; init fails with DISCONNECTED when it is null or empty.
     */
    public String uart = null;
    public IGPIStateCallback gpiStateCallback = null;
    public IUpgradeProgress upgradeProgress = null;//升级回调
    public ArrayList<Byte> upgradeData = new ArrayList<>();//升级文件数据
    /**
     * Tells readTagFromBuffer how to split EPC, TID and user data in tag replies. It is replaced
     * only when a mode command is confirmed by the reader, or when init reads the mode back from
     * the reader.
     */
    public InventoryModeEntity inventoryMode = new InventoryModeEntity.Builder().build();//当前盘点模式

    /**
     * Sends the antenna-check request and waits up to 2000 ms for a reply with receive code 55.
     * Gives false when there is no reply, including when uartManager is null, because
     * sendAndReceive then returns null.
     */
    public final boolean openUhf() {
        CmdInfo cmdInfo = sendAndReceive(protocolHelper.getAntCheckSendData(), 55);
        if (cmdInfo == null) {
            LogUtility_qcom.myLogDebug(logTag, "openUhf cmdInfo==null");
            return false;
        }

        return protocolHelper.parseAntCheckData(cmdInfo.data);
    }

    /**
     * 发送空闲指令
     *
     * @return
     */
    public final boolean sendIdleCommand() {
        // Sends without waiting for a reply and returns true whatever sendData reports.
        // uartManager must be non-null; free checks this before calling it.
        byte[] cmd = protocolHelper.getAntPowerSendData();
        uartManager.sendData(cmd);
        return true;
    }

    /**
     * 开启盘点线程
     */
    private void startInventoryThread() {
        // Creates a thread only when none exists, so repeated starts after stopInventory keep the
        // same running thread.
        if (inventoryThread == null) {
            LogUtility_qcom.myLogDebug(logTag, "开启盘点线程");
            inventoryThread = new InventoryThread();
            inventoryThread.start();
        }
    }

    /**
     * 停止盘点线程
     */
    private void stopInventoryThread() {
        // requestStop returns at once; the thread leaves its loop after its current wait or tag.
        // Clearing the field lets the next startInventoryThread build a fresh thread.
        if (inventoryThread != null) {
            inventoryThread.requestStop();
            inventoryThread = null;
        }

    }

    /**
     * Feeds the digest in 4096-byte blocks and then the tail. For example, 10000 bytes give two
     * full blocks (8192 bytes) and then a 1808-byte tail; the hash equals one digest over the
     * whole array. BigInteger with signum 1 keeps a digest whose top bit is set from turning
     * negative.
     */
    private static String md5Hex(byte[] bytes) {
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            int blockSize = 1024 * 4;
            byte[] blockData;
            int blockNum = bytes.length / blockSize;
            for (int i = 0; i < blockNum; i++) {
                blockData = Arrays.copyOfRange(bytes, i * blockSize, blockSize + i * blockSize);
                messageDigest.update(blockData, 0, blockData.length);
            }
            int remainingBytes = bytes.length % blockSize;
            if (remainingBytes > 0) {
                byte[] readBytes = Arrays.copyOfRange(bytes, bytes.length - remainingBytes, bytes.length);
                messageDigest.update(readBytes, 0, readBytes.length);
            }
            BigInteger bigInteger = new BigInteger(1, messageDigest.digest());
            // The hex string is zero-padded to 32 characters. Any exception yields the empty
            // string.
            return String.format("%032x", bigInteger);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * The frame carries the total file length and the MD5 bytes decoded from the hex string. The
     * method waits for receive code 21 and gives false when nothing comes back.
     */
    private boolean sendUpgradeMd5(long length, String hexMD5) {
        byte[] cmd = protocolHelper.buildTimestampFrame(length, StringUtility.hexStringToBytes(hexMD5));
        if (LogUtility_qcom.isDebug()) {
            LogUtility_qcom.myLogDebug(logTag, "发送升级文件的MD5码!");
        }
        CmdInfo cmdInfo = sendAndReceive(cmd, 21);
        if (cmdInfo == null) {
            LogUtility_qcom.myLogDebug(logTag, "发送升级文件的MD5码没有数据返回!");
            return false;
        }
        return protocolHelper.parseTimestampFrameData(cmdInfo.data);
    }

    /**
     * Static accessor that the anonymous status listener and InventoryThread use to reach the
     * outer logTag.
     */
    public static String getLogTag(UhfRs232Base instance) {
        return instance.logTag;
    }

    public static IUHFInventoryCallback getInventoryCallback(UhfRs232Base instance) {
        return instance.inventoryCallback;
    }

    /**
     * Takes effect only at the next init that gets past the connected checks; a port that is
     * already open keeps its old name.
     */
    public synchronized void setUart(String uart) {
        this.uart = uart;
    }

    /**
     * Returns true without doing anything while CONNECTED or CONNECTING. Otherwise it opens the
     * port, sends a stop-inventory frame, marks CONNECTED and then loads the reader's inventory
     * mode. A failure at any step leaves the status DISCONNECTED and returns false.
     */
    @Override
    public boolean init(Context context) {
        if (connectionStatus == ConnectionStatus.CONNECTED) {
            LogUtility_qcom.myLogDebug(logTag, "已经连接");
            return true;
        }
        if (connectionStatus == ConnectionStatus.CONNECTING) {
            LogUtility_qcom.myLogDebug(logTag, "连接中");
            return true;
        }
        // CONNECTING is set before the checks, so a second init arriving during this one returns
        // true at once instead of opening the port twice.
        updateConnectionStatus(ConnectionStatus.CONNECTING);

        LogUtility_qcom.myLogDebug(logTag, "init begin");

        // Each failure path must reset the status to DISCONNECTED; left at CONNECTING, every later
        // init would return true without connecting.
        if (uart == null || uart.isEmpty()) {
            LogUtility_qcom.myLogDebug(logTag, "uart==null || uart.isEmpty()");
            updateConnectionStatus(ConnectionStatus.DISCONNECTED);
            return false;
        }

        // Baud rate is fixed at 115200.
        uartManager = new UhfUartManager(uart, 115200);
        // Forwards port-level status changes from the manager, so a lost port also reaches
        // updateConnectionStatus and stops the inventory thread.
        uartManager.statusListener = new IConnectionStatusChangedListener() {
            @Override
            public void onStatusChanged(final ConnectionStatus status) {
                LogUtility_qcom.myLogDebug(getLogTag(UhfRs232Base.this), "RFIDWithUHFAxRS232Base_qcom update status=" + status);
                updateConnectionStatus(status);
            }
        };
        // free sends the idle frame, closes the port and already sets DISCONNECTED. The later
        // DISCONNECTED update therefore returns early through the equal-status check.
        if (!uartManager.open()) {
            LogUtility_qcom.myLogDebug(logTag, "!uhfUartManage.open()");
            free();
            LogUtility_qcom.myLogDebug(logTag, "init end");
            updateConnectionStatus(ConnectionStatus.DISCONNECTED);
            return false;
        }
        LogUtility_qcom.myLogDebug(logTag, "init openUhf");
        // Tells a reader still inventorying from an earlier session to stop before any command
        // that waits for a reply is sent.
        stopInventory();
        LogUtility_qcom.myLogDebug(logTag, "init true");
        updateConnectionStatus(ConnectionStatus.CONNECTED);

        // Runs after CONNECTED is set. When the reader gives no usable reply the mode already held
        // is kept.
        InventoryModeEntity inventoryMode = getEPCAndTIDUserMode();
        if (inventoryMode != null) {
            this.inventoryMode = inventoryMode;
        }

        return true;
    }

    @Override
    public boolean free() {
        LogUtility_qcom.myLogDebug(logTag, "free begin");
        if (uartManager != null) {
            sendIdleCommand();
            uartManager.close();
            LogUtility_qcom.myLogDebug(logTag, "free");
        }
        LogUtility_qcom.myLogDebug(logTag, "free end");
        // free always returns true. It also clears the inventorying flag and, through the status
        // change, stops the inventory thread.
        updateConnectionStatus(ConnectionStatus.DISCONNECTED);
        inventorying = false;
        return true;
    }

    /**
     * Gives -1 both without a connection and when no reply arrives; otherwise it gives whatever
     * parseGetFastIdData reads from the payload.
     */
    public int getFastId() {
        if (uartManager == null) {
            return -1;
        }
        CmdInfo cmdInfo = sendAndReceiveDefault(protocolHelper.getFastIDSendData());
        if (cmdInfo != null) {
            return protocolHelper.parseGetFastIdData(cmdInfo.data);
        } else {
            return -1;
        }
    }

    /**
     * Same pattern as getFastId: -1 without a connection or a reply, otherwise the parsed payload.
     */
    public int getTagfocus() {
        if (uartManager == null) {
            return -1;
        }
        CmdInfo cmdInfo = sendAndReceiveDefault(protocolHelper.getTagfocusSendData());
        if (cmdInfo != null) {
            return protocolHelper.parseGetTagfocusData(cmdInfo.data);
        } else {
            return -1;
        }
    }

    /**
     * Uses a 3000 ms timeout instead of the default 2000 ms; null means no connection or no reply.
     */
    @Override
    public String getVersion() {
        if (uartManager == null) {
            return null;
        }
        CmdInfo cmdInfo = sendAndReceive(protocolHelper.getVersionSendData(), -1, 3000);
        if (cmdInfo == null) {
            return null;
        }
        return protocolHelper.parseVersionData(cmdInfo.data);
    }

    /**
     * Refuses a second start while inventorying. It sends the start frame without waiting for an
     * acknowledgement, so true only means the bytes were sent. Tags then arrive through
     * InventoryThread and inventoryCallback, not as a return value.
     */
    @Override
    public boolean startInventoryTag() {
        //开启盘点
        if (uartManager == null) {
            return false;
        }
        if (inventorying) {
            LogUtility_qcom.myLogDebug(logTag, "不能重复开始盘点!");
            return false;
        }
        if (inventoryTags != null) {
            inventoryTags.clear();
        }
        byte[] datas = protocolHelper.getStartInventoryTagSendData();
        boolean flag = uartManager.sendData(datas);
        if (!flag) {
            LogUtility_qcom.myLogDebug(logTag, "开始盘点 失败!");
            return false;
        }
        // The flag is set only after the frame went out, so a failed send leaves inventorying
        // false and no thread is started.
        inventorying = true;
        startInventoryThread();
        return flag;
    }

    /**
     * Sends the stop frame without waiting for a reply and returns true even if the send failed.
     * The inventory thread keeps polling and still delivers any tag frames that are already
     * queued.
     */
    @Override
    public boolean stopInventory() {
        //更新标志
        if (uartManager == null) {
            return false;
        }
        byte[] cmd = protocolHelper.getStopInventorySendData();
        uartManager.sendData(cmd);
        inventorying = false;

        return true;
    }

    /**
     * A one-shot inventory: the reply to a single request is parsed into one tag, or null without
     * a connection or reply.
     */
    @Override
    public UHFTAGInfo inventorySingleTag() {
        if (uartManager == null) {
            return null;
        }
        CmdInfo cmdInfo = sendAndReceiveDefault(protocolHelper.getInventorySingleTagSendData());
        if (cmdInfo == null) {
            return null;
        }
        return protocolHelper.parseInventorySingleTagData(cmdInfo.data);
    }

    /**
     * Sends nothing. It takes the next frame the handler holds and parses it as a tag with
     * antennas included, non-BLE layout and the current inventoryMode. It returns null when the
     * handler gives nothing.
     */
    @Override
    public UHFTAGInfo readTagFromBuffer() {
        if (uartManager == null) {
            return null;
        }
        UHFTAGInfo uhftagInfo = null;
        CmdInfo cmdInfo;
        cmdInfo = readCommandResponse();
        if (cmdInfo != null) {
            TagInfoRule tagInfoRule = new TagInfoRule();
            tagInfoRule.setContainAnt(true);
            tagInfoRule.setBLEDevice(false);
            tagInfoRule.setInventoryModeEntity(inventoryMode);
            tagInfoRule.setInventoryParameter(null);
            uhftagInfo = protocolHelper.parseTagEpcTidUser(cmdInfo, tagInfoRule);
            return uhftagInfo;
        }
        return null;
    }


    /**
     * The parsed byte is widened to int, so a payload value above 0x7F comes back negative, for
     * example 0x80 as -128.
     */
    @Override
    public int getFrequencyMode() {
        if (uartManager == null) {
            return -1;
        }
        CmdInfo cmdInfo = sendAndReceiveDefault(protocolHelper.getFrequencyModeSendData());
        if (cmdInfo == null) {
            return -1;
        }
        byte mode = protocolHelper.parseGetFrequencyModeData(cmdInfo.data);
        QcomLogUtil.log("getFrequencyMode() err :", mode, logTag);
        return mode;
    }


    /**
     * true only when a reply arrives and parseSetFrequencyModeData accepts it; false without a
     * connection.
     */
    @Override
    public boolean setFrequencyMode(int frequency) {
        if (uartManager == null) {
            return false;
        }
        CmdInfo cmdInfo = sendAndReceiveDefault(protocolHelper.setFrequencyModeSendData(frequency));
        if (cmdInfo == null) {
            return false;
        }
        boolean result = protocolHelper.parseSetFrequencyModeData(cmdInfo.data);
        LogUtility_qcom.myLogDebug(logTag, "setFrequencyMode()  result :" + result);

        return result;
    }

    /**
     * Same send, wait and parse pattern; false without a connection or reply.
     */
    @Override
    public boolean setProtocol(int protocol) {
        if (uartManager == null) {
            return false;
        }
        CmdInfo cmdInfo = sendAndReceiveDefault(protocolHelper.setProtocolSendData(protocol));
        if (cmdInfo == null) {
            return false;
        }
        boolean result = protocolHelper.parseSetProtocolData(cmdInfo.data);
        LogUtility_qcom.myLogDebug(logTag, "setProtocol()   result:" + result);
        return result;
    }

    /**
     * -1 without a connection or reply, otherwise the parsed protocol value.
     */
    @Override
    public int getProtocol() {
        if (uartManager == null) {
            return -1;
        }
        CmdInfo cmdInfo = sendAndReceiveDefault(protocolHelper.getProtocolSendData());
        if (cmdInfo == null) {
            return -1;
        }
        return protocolHelper.parseGetProtocolData(cmdInfo.data);
    }

    /**
     * All fourteen getters run before the connection check, so gen2Entity must be non-null even
     * when disconnected. Each value is narrowed to char (16-bit unsigned), so -1 is sent as 65535.
     * The argument order matches the index order getGen2 reads back.
     */
    @Override
    public boolean setGen2(Gen2Entity gen2Entity) {
        int target = gen2Entity.getSelectTarget();
        int action = gen2Entity.getSelectAction();
        int selectTruncate = gen2Entity.getSelectTruncate();
        int qValue = gen2Entity.getQ();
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
        if (uartManager == null) {
            return false;
        }
        CmdInfo cmdInfo = sendAndReceiveDefault(protocolHelper.setGen2SendData((char) target, (char) action, (char) selectTruncate, (char) qValue, (char) startQ, (char) minQ, (char) maxQ, (char) queryDR, (char) queryM, (char) queryTRext, (char) querySel, (char) querySession, (char) queryTarget, (char) linkFrequency));
        if (cmdInfo == null) {
            return false;
        }

        return protocolHelper.parseSetGen2Data(cmdInfo.data);
    }

    /**
     * The parsed payload needs at least 14 entries, one per field in setGen2's argument order. The
     * field values are logged only when debug logging is on.
     */
    @Override
    public Gen2Entity getGen2() {
        if (uartManager == null) {
            return null;
        }
        CmdInfo cmdInfo = sendAndReceiveDefault(protocolHelper.getGen2SendData());
        if (cmdInfo == null) {
            return null;
        }
        byte[] data = protocolHelper.parseGetGen2Data(cmdInfo.data);
        if (data == null) {
            return null;
        }
        if (LogUtility_qcom.isDebug()) {
            StringBuilder sb = new StringBuilder("target data[0]=");
            IntStringAppender.appendIntAndText(data[0], sb, ",action data[1]=");
            IntStringAppender.appendIntAndText(data[1], sb, ",t data[2]=");
            IntStringAppender.appendIntAndText(data[2], sb, ",q data[3]=");
            IntStringAppender.appendIntAndText(data[3], sb, ",startQ data[4]=");
            IntStringAppender.appendIntAndText(data[4], sb, ",minQ data[5]=");
            IntStringAppender.appendIntAndText(data[5], sb, ",maxQ data[6]=");
            IntStringAppender.appendIntAndText(data[6], sb, ",dr data[7]=");
            IntStringAppender.appendIntAndText(data[7], sb, ",coding data[8]=");
            IntStringAppender.appendIntAndText(data[8], sb, ", p data[9]=");
            IntStringAppender.appendIntAndText(data[9], sb, ",Sel data[10]=");
            IntStringAppender.appendIntAndText(data[10], sb, ",Session data[11]=");
            IntStringAppender.appendIntAndText(data[11], sb, ",g data[12]=");
            IntStringAppender.appendIntAndText(data[12], sb, ",linkFrequency data[13]=");
            sb.append(String.valueOf(data[13]));

            if (LogUtility_qcom.isDebug()) {
                Log.d(logTag, sb.toString());
            }
        }

        // Index i of the converted array fills the i-th field, from selectTarget at 0 to
        // linkFrequency at 13.
        char[] cdata = StringUtility.bytesTochars(data, data.length);
        Gen2Entity gen2Entity = new Gen2Entity();
        gen2Entity.setSelectTarget((int) cdata[0]);
        gen2Entity.setSelectAction((int) cdata[1]);
        gen2Entity.setSelectTruncate((int) cdata[2]);
        gen2Entity.setQ((int) cdata[3]);
        gen2Entity.setStartQ((int) cdata[4]);
        gen2Entity.setMinQ((int) cdata[5]);
        gen2Entity.setMaxQ((int) cdata[6]);
        gen2Entity.setQueryDR((int) cdata[7]);
        gen2Entity.setQueryM((int) cdata[8]);
        gen2Entity.setQueryTRext((int) cdata[9]);
        gen2Entity.setQuerySel((int) cdata[10]);
        gen2Entity.setQuerySession((int) cdata[11]);
        gen2Entity.setQueryTarget((int) cdata[12]);
        gen2Entity.setLinkFrequency((int) cdata[13]);

        return gen2Entity;
    }

    /**
     * false without a connection or reply; otherwise the parser's verdict on the reply.
     */
    @Override
    public boolean setRFLink(int type) {
        if (uartManager == null) {
            return false;
        }
        CmdInfo cmdInfo = sendAndReceiveDefault(protocolHelper.setRFLinkSendData(type));
        if (cmdInfo == null) {
            return false;
        }
        return protocolHelper.parseSetRFLinkData(cmdInfo.data);
    }

    /**
     * -1 without a connection or reply, otherwise the parsed value.
     */
    @Override
    public int getRFLink() {
        if (uartManager == null) {
            return -1;
        }
        CmdInfo cmdInfo = sendAndReceiveDefault(protocolHelper.getRFLinkSendData());
        if (cmdInfo == null) {
            return -1;
        }
        return protocolHelper.parseGetRFLinkData(cmdInfo.data);
    }

    /**
     * The value is multiplied by 1000 and truncated toward zero: 920.625 is sent as 920625, and
     * 920.6259 also becomes 920625.
     */
    @Override
    public boolean setFreHop(float value) {
        if (uartManager == null) {
            return false;
        }
        CmdInfo cmdInfo = sendAndReceiveDefault(protocolHelper.setJumpFrequencySendData((int) (value * 1000)));
        if (cmdInfo == null) {
            return false;
        }

        return protocolHelper.parseSetJumpFrequencyData(cmdInfo.data);
    }

    /**
     * true is sent as 1 and false as 0; the result is the parser's verdict on the reply.
     */
    @Override
    public boolean setFastID(boolean enable) {
        if (uartManager == null) {
            return false;
        }
        CmdInfo cmdInfo = sendAndReceiveDefault(protocolHelper.setFastIdSendData(enable ? 1 : 0));
        if (cmdInfo == null) {
            return false;
        }
        return protocolHelper.parseFastIdData(cmdInfo.data);
    }

    /**
     * The flag is sent as char 1 or 0.
     */
    @Override
    public boolean setTagFocus(boolean enable) {
        if (uartManager == null) {
            return false;
        }
        CmdInfo cmdInfo = sendAndReceiveDefault(protocolHelper.setTagfocusSendData(enable ? (char) 1 : (char) 0));
        if (cmdInfo == null) {
            return false;
        }
        return protocolHelper.parseSetTagfocusData(cmdInfo.data);
    }

    /**
     * inventoryMode changes only when the reader confirms. After a failed command the old mode
     * stays, so tag parsing keeps matching what the reader last accepted.
     */
    @Override
    public boolean setEPCMode() {
        if (uartManager == null) {
            return false;
        }
        CmdInfo cmdInfo = sendAndReceiveDefault(protocolHelper.setEPCModeSendData());
        if (cmdInfo == null) {
            return false;
        }
        boolean flag = protocolHelper.parseSetEPCModeData(cmdInfo.data);
        if (flag) {
            inventoryMode = new InventoryModeEntity.Builder().setMode(InventoryModeEntity.MODE_EPC).build();
        }
        return flag;
    }

    /**
     * Same rule as setEPCMode; on success the stored mode is EPC plus TID with no offsets.
     */
    @Override
    public boolean setEPCAndTIDMode() {
        if (uartManager == null) {
            return false;
        }
        CmdInfo cmdInfo = sendAndReceiveDefault(protocolHelper.setEPCAndTIDModeSendData());
        if (cmdInfo == null) {
            return false;
        }
        boolean flag = protocolHelper.parseSetEPCAndTIDModeData(cmdInfo.data);
        if (flag) {
            inventoryMode = new InventoryModeEntity.Builder().setMode(InventoryModeEntity.MODE_EPC_TID).build();
        }
        return flag;
    }

    /**
     * On success the stored mode records the user offset and length, which readTagFromBuffer needs
     * to cut the user bank out of tag replies.
     */
    @Override
    public boolean setEPCAndTIDUserMode(int startAddress, int len) {
        if (uartManager == null) {
            return false;
        }
        CmdInfo cmdInfo = sendAndReceiveDefault(protocolHelper.setEPCAndTIDUserModeSendData(startAddress, len));
        if (cmdInfo == null) {
            return false;
        }
        boolean flag = protocolHelper.parseSetEPCAndTIDUserModeData(cmdInfo.data);
        if (flag) {
            inventoryMode = new InventoryModeEntity.Builder().setMode(InventoryModeEntity.MODE_EPC_TID_USER)
                    .setUserOffset(startAddress).setUserLength(len).build();
        }
        return flag;
    }

    /**
     * Picks the offset and length by mode: user fields for 2, reserved fields for 10 and
     * MODE_EPC_TID_RESERVED, and EPC, TID or user fields for the memory-bank modes. Any other mode
     * sends 0 and 0. The entity is stored as given only when the reader confirms; mode must be
     * non-null.
     */
    @Override
    public boolean setEPCAndTIDUserMode(InventoryModeEntity mode) {
        if (uartManager == null) {
            return false;
        }
        int startAddress = 0, len = 0;
        if (mode.getMode() == 2) {
            //EPC+TID+USER模式
            startAddress = mode.getUserOffset();
            len = mode.getUserLength();
        } else if (mode.getMode() == 10) {
            startAddress = mode.getReservedOffset();
            len = mode.getReservedLength();
        } else if (mode.getMode() == InventoryModeEntity.MODE_EPC_TID_RESERVED) {
            //EPC+TID+Reserved模式
            startAddress = mode.getReservedOffset();
            len = mode.getReservedLength();
        } else if (mode.getMode() == InventoryModeEntity.MODE_EPC_MEMORY_BANK_EPC) {
            //EPC in memory bank模式
            startAddress = mode.getEpcOffset();
            len = mode.getEpcLength();
        } else if (mode.getMode() == InventoryModeEntity.MODE_EPC_MEMORY_BANK_TID) {
            // TID in memory bank模式
            startAddress = mode.getTidOffset();
            len = mode.getTidLength();
        } else if (mode.getMode() == InventoryModeEntity.MODE_EPC_MEMORY_BANK_USER) {
            // User in memory bank模式
            startAddress = mode.getUserOffset();
            len = mode.getUserLength();
        }

        String accessPassword = mode.getHexAccessPassword();
        if (accessPassword != null && accessPassword.length() == 8 && StringUtility.isHexNumberRex(accessPassword)) {
            byte[] passwordBytes = StringUtility.hexString2Bytes(accessPassword);
            byte pwd0 = passwordBytes[0];
            byte pwd1 = passwordBytes[1];
            byte pwd2 = passwordBytes[2];
            byte pwd3 = passwordBytes[3];
        }

        // The reply is checked with the same parser as the two-argument overload.
        CmdInfo cmdInfo = sendAndReceiveDefault(protocolHelper.setTagModeSendData(mode.getMode(), startAddress, len));
        if (cmdInfo == null) {
            return false;
        }
        boolean flag = protocolHelper.parseSetEPCAndTIDUserModeData(cmdInfo.data);
        if (flag) {
            this.inventoryMode = mode;
        }
        return flag;
    }

    /**
     * The value is narrowed to char before framing.
     */
    @Override
    public boolean setCW(int value) {
        if (uartManager == null) {
            return false;
        }
        CmdInfo cmdInfo = sendAndReceiveDefault(protocolHelper.setCWSendData((char) value));
        if (cmdInfo == null) {
            return false;
        }
        return protocolHelper.parseSetCWData(cmdInfo.data);
    }

    /**
     * -1 without a connection or reply.
     */
    @Override
    public int getCW() {
        if (uartManager == null) {
            return -1;
        }
        CmdInfo cmdInfo = sendAndReceiveDefault(protocolHelper.getCWSendData());
        if (cmdInfo == null) {
            return -1;
        }
        return protocolHelper.parseGetCWData(cmdInfo.data);
    }

    /**
     * enableBeep and disableBeep build the same frame with a true or false flag and share one
     * reply parser.
     */
    @Override
    public boolean enableBeep() {
        if (uartManager == null) {
            return false;
        }
        CmdInfo cmdInfo = sendAndReceiveDefault(protocolHelper.getBeepSendData(true));
        if (cmdInfo == null) {
            return false;
        }
        return protocolHelper.parseBeepData(cmdInfo.data);
    }

    @Override
    public boolean disableBeep() {
        if (uartManager == null) {
            return false;
        }
        CmdInfo cmdInfo = sendAndReceiveDefault(protocolHelper.getBeepSendData(false));
        if (cmdInfo == null) {
            return false;
        }
        return protocolHelper.parseBeepData(cmdInfo.data);
    }

    /**
     * Only a parsed status of exactly 1 counts as enabled. Any other value, a missing reply or no
     * connection all give false.
     */
    @Override
    public boolean isEnableBeep() {
        if (uartManager == null) {
            return false;
        }
        CmdInfo cmdInfo = sendAndReceiveDefault(protocolHelper.getReaderBeepStatusSendData());
        if (cmdInfo == null) {
            return false;
        }
        int status = protocolHelper.parseGetReaderBeepStatusData(cmdInfo.data);
        if (status == 1) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Needs a non-empty hex password, otherwise null. It delegates with filter bank EPC, pointer
     * 0x00, count 0x00 and filter data "00".
     */
    @Override
    public String readData(String accessPassword, int bank, int startAddr, int len) {
        if (!StringUtility.isEmpty(accessPassword) && StringUtility.isHexNumberRex(accessPassword)) {
            return readData(accessPassword, Bank_EPC, 0x00, 0x00, "00", bank, startAddr, len);
        }
        return null;
    }

    /**
     * Returns the parsed read result, or null without a connection or reply.
     */
    @Override
    public String readData(String accessPassword,int filterBank, int filterPtr, int filterCnt, String filterData, int readBank, int startAddr, int len) {
        if (uartManager == null) {
            return null;
        }
        CmdInfo cmdInfo = sendAndReceiveDefault(protocolHelper.getReadSendData(accessPassword,filterBank,filterPtr, filterCnt, filterData, readBank, startAddr, len));
        if (cmdInfo == null) {
            return null;
        }
        return protocolHelper.parseReadData(cmdInfo.data);
    }

    /**
     * Returns false when the password or data is empty. Its filter pointer is 0x20, unlike the
     * 0x00 readData passes.
     */
    @Override
    public boolean writeData(String accessPassword, int bank, int startAddr, int len, String data) {
        if (!StringUtility.isEmpty(accessPassword) && !StringUtility.isEmpty(data)) {
            return writeData(accessPassword, Bank_EPC, 0x20, 0x00, "00", bank, startAddr, len, data);
        }
        return false;
    }

    /**
     * The result is parseWriteData's verdict; false without a connection or reply.
     */
    @Override
    public boolean writeData(String accessPassword,int filterBank, int filterPtr, int filterCnt, String filterData,
                             int writeBank, int startAddr, int len, String data) {
        if (uartManager == null) {
            return false;
        }
        CmdInfo cmdInfo = sendAndReceiveDefault(protocolHelper.getWriteSendData(accessPassword, filterBank, filterPtr, filterCnt, filterData, writeBank, startAddr, len, data));
        if (cmdInfo == null) {
            return false;
        }
        return protocolHelper.parseWriteData(cmdInfo.data);
    }

    /**
     * Filter bank, write bank and length are narrowed to char; the pointers, count and strings
     * pass through unchanged.
     */
    @Override
    public boolean blockWriteData(String accessPassword, int filterBank,
                                  int filterPtr, int filterCnt,
                                  String filterData, int writeBank,
                                  int startAddr, int len, String data) {
        if (uartManager == null) {
            return false;
        }
        CmdInfo cmdInfo = sendAndReceiveDefault(protocolHelper.blockWriteDataSendData(accessPassword, (char) filterBank, filterPtr, filterCnt, filterData, (char) writeBank, startAddr, (char) len, data));
        if (cmdInfo == null) {
            return false;
        }
        return protocolHelper.parseBlockWriteData(cmdInfo.data);

    }

    /**
     * Same narrowing as blockWriteData, applied to the filter bank, the erase bank and the length.
     */
    @Override
    public boolean eraseData(String accessPassword,int filterBank, int filterPtr, int filterCnt, String filterData,
                             int eraseBank, int startAddr, int len) {
        if (uartManager == null) {
            return false;
        }
        CmdInfo cmdInfo = sendAndReceiveDefault(protocolHelper.blockEraseDataSendData(accessPassword,(char) filterBank,filterPtr, filterCnt, filterData, (char) eraseBank,startAddr, (char) len));
        if (cmdInfo == null) {
            return false;
        }
        return protocolHelper.parseBlockEraseDataData(cmdInfo.data);
    }

    /**
     * Unlike the short read and write, it checks neither the password nor the arguments before
     * delegating.
     */
    @Override
    public boolean eraseData(String accessPassword, int bank, int startAddr, int len) {
        return eraseData(accessPassword, Bank_EPC, 0x00, 0x00, "00", bank, startAddr, len);
    }

    /**
     * The bank is narrowed to char; the result is parseSetFilterData's verdict.
     */
    @Override
    public boolean setFilter(int bank, int startAddr, int len, String data) {
        if (uartManager == null) {
            return false;
        }
        CmdInfo cmdInfo = sendAndReceiveDefault(protocolHelper.setFilterSendData((char) bank, startAddr, len, data));
        if (cmdInfo == null) {
            return false;
        }
        return protocolHelper.parseSetFilterData(cmdInfo.data);

    }

    /**
     * Delegates with filter bank 0, unlike the other short forms, which pass Bank_EPC.
     */
    @Override
    public boolean killTag(String accessPassword) {
        return killTag(accessPassword, 0, 0x00, 0x00, "00");
    }

    @Override
    public boolean killTag(String accessPassword,int filterBank, int filterPtr, int filterCnt, String filterData) {
        if (uartManager == null) {
            return false;
        }
        CmdInfo cmdInfo = sendAndReceiveDefault(protocolHelper.getKillSendData(accessPassword,filterBank,filterPtr,filterCnt,filterData));
        if (cmdInfo == null) {
            return false;
        }
        return protocolHelper.parseKillData(cmdInfo.data);
    }

    /**
     * -1 without a connection or reply, otherwise the parsed value.
     */
    @Override
    public int getTemperature() {
        if (uartManager == null) {
            return -1;
        }
        CmdInfo cmdInfo = sendAndReceiveDefault(protocolHelper.getTemperatureSendData());
        if (cmdInfo == null) {
            return -1;
        }
        return protocolHelper.parseTemperatureData(cmdInfo.data);
    }

    /**
     * Sends type 1; the int overload lets the caller choose the type.
     */
    @Override
    public boolean uhfJump2Boot() {
        if (uartManager == null) {
            return false;
        }
        CmdInfo cmdInfo = sendAndReceiveDefault(protocolHelper.uhfJump2BootSendData((char) 1));
        if (cmdInfo == null) {
            return false;
        }
        return protocolHelper.parseUHFJump2BootData(cmdInfo.data);
    }

    @Override
    public boolean uhfJump2Boot(int type) {
        if (uartManager == null) {
            return false;
        }
        CmdInfo cmdInfo = sendAndReceiveDefault(protocolHelper.uhfJump2BootSendData((char) type));
        if (cmdInfo == null) {
            return false;
        }
        return protocolHelper.parseUHFJump2BootData(cmdInfo.data);
    }

    /**
     * uhfStartUpdate, uhfUpdating and uhfStopUpdate each send one framed request and report the
     * parser's verdict on its reply.
     */
    @Override
    public boolean uhfStartUpdate() {
        if (uartManager == null) {
            return false;
        }
        CmdInfo cmdInfo = sendAndReceiveDefault(protocolHelper.uhfStartUpdateSendData());
        if (cmdInfo == null) {
            return false;
        }
        return protocolHelper.parseUHFStartUpdateData(cmdInfo.data);
    }

    /**
     * Always sends exactly 64 bytes. Shorter input is zero-padded and longer input is cut, so 40
     * bytes gain 24 zeros while bytes 64 onward of a 100-byte array are dropped. updateData must
     * be non-null.
     */
    @Override
    public boolean uhfUpdating(byte[] updateData) {
        if (uartManager == null) {
            return false;
        }
        byte[] data = new byte[64];
        if (updateData.length < 64) {
            for (int i = 0; i < updateData.length; i++) {
                data[i] = updateData[i];
            }
        } else {
            for (int i = 0; i < 64; i++) {
                data[i] = updateData[i];
            }
        }
        CmdInfo cmdInfo = sendAndReceiveDefault(protocolHelper.uhfUpdatingSendData(data));
        if (cmdInfo == null) {
            return false;
        }
        return protocolHelper.parseUHFUpdatingData(cmdInfo.data);
    }

    @Override
    public boolean uhfStopUpdate() {
        if (uartManager == null) {
            return false;
        }
        CmdInfo cmdInfo = sendAndReceiveDefault(protocolHelper.UHFStopUpdateSendData());
        if (cmdInfo == null) {
            return false;
        }
        return protocolHelper.parseUHFStopUpdateData(cmdInfo.data);
    }

    /**
     * Sends the frame built by getRssiSendData and returns parseRssiData's verdict on the reply.
     */
    @Override
    public boolean rebootDevice() {
        if (uartManager == null) {
            return false;
        }
        CmdInfo cmdInfo = sendAndReceiveDefault(protocolHelper.getRssiSendData());
        if (cmdInfo == null) {
            return false;
        }
        return protocolHelper.parseRssiData(cmdInfo.data);
    }

    /**
     * Returns null for a null or empty bank list or a negative type. It throws
     * IllegalArgumentException for any other value that is not one of the four lock modes, and
     * passes valid input to UhfProtocolParserQcom.
     */
    @Override
    public String generateLockCode(ArrayList<Integer> lockBank, int lockType) {
        if (lockBank == null || lockBank.size() == 0) {
            return null;
        }
        if (lockType < 0) {
            return null;
        } else if (lockType == LockMode_LOCK || lockType == LockMode_OPEN || lockType == LockMode_PLOCK || lockType == LockMode_POPEN) {
            return UhfProtocolParserQcom.getInstance().generateLockCode(lockBank, lockType);
        } else {
            throw new IllegalArgumentException("lockMode error");
        }
    }

    /**
     * The lock data is passed as a hex string; false without a connection or reply.
     */
    @Override
    public boolean lockMem(String accessPassword,int filterBank, int filterPtr, int filterCnt, String filterData, String hexLockData) {
        if (uartManager == null) {
            return false;
        }
        CmdInfo cmdInfo = sendAndReceiveDefault(protocolHelper.getLockSendData(accessPassword, filterBank, filterPtr, filterCnt,filterData, hexLockData));
        if (cmdInfo == null) {
            return false;
        }
        return protocolHelper.parseLockData(cmdInfo.data);
    }

    /**
     * Delegates with filter bank EPC, pointer 0, count 0 and empty filter data.
     */
    @Override
    public boolean lockMem(String accessPassword, String hexLockData) {
        char[] password = StringUtility.hexString2Chars(accessPassword);
        char[] cLockData = StringUtility.hexString2Chars(hexLockData);
        if (lockMem(accessPassword, Bank_EPC, 0, 0, "", hexLockData)) {
            return true;
        }
        return false;
    }

    /**
     * Waits for receive code 13. The parsed result is discarded, so the caller cannot tell success
     * from failure.
     */
    @Override
    public void setBuzzerOff() {
        if (uartManager == null) {
            return;
        }
        CmdInfo cmdInfo = sendAndReceive(protocolHelper.getAntResetSendData(), 13);
        if (cmdInfo == null) {
            return;
        }
        protocolHelper.parseAntResetData(cmdInfo.data);
    }

    /**
     * The 100 to 65535 range is checked only after the connection check, so an out-of-range time
     * is ignored silently when disconnected.
     */
    @Override
    public void setBuzzerOn(int time) {
        if (uartManager == null) {
            return;
        }
        if (time < 100 || time > 65535) {
            throw new IllegalArgumentException("Invalid parameter!");
        }
        CmdInfo cmdInfo = sendAndReceive(protocolHelper.setSleepTimeSendData(time), 13);
        if (cmdInfo == null) {
            return;
        }
        protocolHelper.parseSleepTimeData(cmdInfo.data);
    }

    /**
     * Does nothing.
     */
    @Override
    public void setGPIStateReverse(boolean enable) {
        return;
    }

    /**
     * Waits for receive code 22; null when no reply arrives.
     */
    @Override
    public String getUHFServiceVersion() {
        CmdInfo cmdInfo = sendAndReceive(protocolHelper.getSsidSendData(), 22);
        if (cmdInfo == null) {
            return null;
        }
        return protocolHelper.parseSsidData(cmdInfo.data);
    }

    /**
     * A null entity or IP gives false, but an invalid IP, gateway, mask or DNS1 throws
     * IllegalArgumentException. Validation runs before the inventory check, so bad input throws
     * even while inventorying.
     */
    @Override
    public boolean setEthernetConfigInfo(ReaderIPEntity readerIPEntity) {
        if (readerIPEntity == null || readerIPEntity.getIp() == null) {
            return false;
        }
        if (!StringUtility.isIP(readerIPEntity.getIp())) {
            throw new IllegalArgumentException("ip error!");
        }
        if (!StringUtility.isIP(readerIPEntity.getGateway())) {
            throw new IllegalArgumentException("gateway error!");
        }
        if (!StringUtility.isIP(readerIPEntity.getSubnetMask())) {
            throw new IllegalArgumentException("subnetMask error!");
        }
        if (!StringUtility.isIP(readerIPEntity.getDns1())) {
            throw new IllegalArgumentException("dns1 error!");
        }
        // DNS2 is optional; it is validated only when non-empty.
        if (readerIPEntity.getDns2() != null && !readerIPEntity.getDns2().isEmpty()) {
            if (!StringUtility.isIP(readerIPEntity.getDns2())) {
                throw new IllegalArgumentException("dns2 error!");
            }
        }
        if (inventorying) {
            return false;
        }
        // Waits for receive code 24.
        CmdInfo cmdInfo = sendAndReceive(protocolHelper.setIpConfigSendData(readerIPEntity), 24);
        if (cmdInfo == null) {
            return false;
        }
        return protocolHelper.parseSetIpConfigData(cmdInfo.data);
    }

    /**
     * Checks inventorying before validating, the reverse of setEthernetConfigInfo, so invalid
     * static settings return false during inventory instead of throwing.
     */
    @Override
    public boolean setWifiConfigInfo(WifiConfig wifiConfig) {
        if (wifiConfig == null || wifiConfig.getSsid() == null) {
            return false;
        }
        if (inventorying) {
            return false;
        }
        // Addresses are checked only for static IP; the rules match setEthernetConfigInfo, with
        // DNS2 optional.
        if (wifiConfig.isStaticIp()) {
            ReaderIPEntity readerIPEntity = wifiConfig.getStaticIpConfig();
            if (!StringUtility.isIP(readerIPEntity.getIp())) {
                throw new IllegalArgumentException("ip error!");
            }
            if (!StringUtility.isIP(readerIPEntity.getGateway())) {
                throw new IllegalArgumentException("gateway error!");
            }
            if (!StringUtility.isIP(readerIPEntity.getSubnetMask())) {
                throw new IllegalArgumentException("subnetMask error!");
            }
            if (!StringUtility.isIP(readerIPEntity.getDns1())) {
                throw new IllegalArgumentException("dns1 error!");
            }
            if (readerIPEntity.getDns2() != null && !readerIPEntity.getDns2().isEmpty()) {
                if (!StringUtility.isIP(readerIPEntity.getDns2())) {
                    throw new IllegalArgumentException("dns2 error!");
                }
            }
        }

        // Waits for receive code 25.
        CmdInfo cmdInfo = sendAndReceive(protocolHelper.setWifiConfigSendData(wifiConfig), 25);
        if (cmdInfo == null) {
            return false;
        }
        return protocolHelper.parseSetWifiConfigData(cmdInfo.data);
    }

    /**
     * Only zero and negative ports are rejected here; there is no upper bound check. Waits for
     * receive code 32.
     */
    @Override
    public boolean setUHFServicePort(int port) {
        if (port <= 0) {
            return false;
        }
        if (inventorying) {
            return false;
        }
        CmdInfo cmdInfo = sendAndReceive(protocolHelper.setAntIntervalSendData(port), 32);
        if (cmdInfo == null) {
            return false;
        }
        return protocolHelper.parseSetAntIntervalData(cmdInfo.data);
    }

    /**
     * Reads a free-form reply instead of a framed one and returns it decoded as UTF-8. It returns
     * "" when the send fails or nothing arrives.
     */
    @Override
    public String getWifiInfo() {
        if (uartManager == null) {
            return null;
        }

        LogUtility_qcom.myLogDebug(logTag, "GetWifiInfo");
        byte[] cmd = protocolHelper.getAntStatusSendData();
        // The reply is read raw, bypassing framed handling, and the drain discards stale bytes
        // first. setOpened(true) is restored whether or not the send succeeded.
        uartManager.setOpened(false);

        uartManager.drain();

        boolean flag = uartManager.sendData(cmd);

        // Holds at most 10240 bytes of reply.
        byte[] received = new byte[10240];
        int index = 0;
        int nonMatchCount = 0;

        if (flag) {
            // At most 60 polls 100 ms apart, about 6 s. Empty polls count toward the early stop
            // only after some data has arrived. If data arrives on polls 1 to 3 and then stops,
            // the loop ends at poll 13.
            for (int i = 0; i < 60; i++) {
                byte[] buff = uartManager.receiveData();
                if (buff != null) {
                    System.arraycopy(buff, 0, received, index, buff.length);
                    index += buff.length;
                    System.out.println("receive data index=" + index);
                } else {
                    System.out.println("receive data buff==null");
                    if (index > 0) {
                        nonMatchCount += 1;
                    }
                    if (nonMatchCount >= 10) {
                        break;
                    }
                }
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                }
            }
            uartManager.setOpened(true);


            // str stays null and is returned as null only if decoding throws.
            if (index > 0) {
                String str = null;
                String encoding = "UTF-8";
                try {
                    str = new String(received, 0, index, encoding);
                } catch (Exception ex) {
                    System.out.println("receive ex=" + ex);
                }
                System.out.println("receive data =" + str);
                return str;
            } else {
                return "";
            }
        }

        uartManager.setOpened(true);
        return "";
    }

    /**
     * openWifi and closeWifi send the same frame builder with true or false and wait for receive
     * code 35.
     */
    @Override
    public boolean openWifi() {
        LogUtility_qcom.myLogDebug(logTag, "openWifi");
        byte[] cmd = protocolHelper.setAntEnableSendData(true);
        System.out.println("send data" + StringUtility.bytesHexString(cmd, cmd.length));
        CmdInfo cmdInfo = sendAndReceive(cmd, 35);
        if (cmdInfo == null) {
            System.out.println("send data null");
            return false;
        }
        return protocolHelper.parseAntEnableData(cmdInfo.data);
    }

    @Override
    public boolean closeWifi() {
        LogUtility_qcom.myLogDebug(logTag, "closeWifi");
        byte[] cmd = protocolHelper.setAntEnableSendData(false);
        System.out.println("send data" + StringUtility.bytesHexString(cmd, cmd.length));
        CmdInfo cmdInfo = sendAndReceive(cmd, 35);
        if (cmdInfo == null) {
            System.out.println("send data null");
            return false;
        }
        return protocolHelper.parseAntEnableData(cmdInfo.data);
    }

    /**
     * Waits for receive code 36. It returns "" rather than null when no reply arrives, unlike the
     * other string getters here.
     */
    @Override
    public String getAndroidDeviceHardwareVersion() {
        LogUtility_qcom.myLogDebug(logTag, "getAndroidDeviceHardwareVersion");
        byte[] cmd = protocolHelper.getDeviceNameSendData2();
        LogUtility_qcom.myLogDebug(logTag, "send data" + StringUtility.bytesHexString(cmd, cmd.length));
        CmdInfo cmdInfo = sendAndReceive(cmd, 36);
        if (cmdInfo == null) {
            System.out.println("send data null");
            return "";
        }

        return protocolHelper.parseDeviceNameData(cmdInfo.data);
    }

    /**
     * First of the three upgrade steps: empties the buffer so data from an earlier attempt is not
     * sent again.
     */
    @Override
    public void readyUpgradeUHFService() {
        LogUtility_qcom.myLogDebug(logTag, "readyUpgradeTcpService");
        LogUtility_qcom.myLogDebug(logTag, "TCP服务升级第一步,准备升级tcp服务");
        upgradeData.clear();
    }

    /**
     * Second step; may be called many times, each call appending its bytes in order. Null or empty
     * input gives false and leaves the buffer unchanged.
     */
    @Override
    public boolean setUpgradeUHFServiceData(byte[] data) {
        LogUtility_qcom.myLogDebug(logTag, "setUpgradeTcpServiceData");
        if (data == null || data.length == 0) {
            return false;
        }
        for (int i = 0; i < data.length; i++) {
            upgradeData.add(data[i]);
        }
        LogUtility_qcom.myLogDebug(logTag, "TCP服务升级第二步,填充升级数据LEN:" + upgradeData.size());
        return true;
    }

    /**
     * Third step. It checks the MD5 and length with the reader, then streams the file in
     * 10240-byte packets in raw mode. Each packet must be answered with text containing "success",
     * and a final "upgrade_result" with "success" is awaited. Progress goes to upgradeProgress as
     * it runs. uartManager must be non-null.
     */
    @Override
    public boolean startUpgradeUHFService() {

        LogUtility_qcom.myLogDebug(logTag, "TCP服务升级第三步,开始发送数据到服务器LEN:" + upgradeData.size());
        if (upgradeData.size() == 0) {
            if (upgradeProgress != null) {
                upgradeProgress.mesage("no data!");
            }
            return false;
        }
        // The buffer is copied and cleared before anything is sent, so a retry after failure needs
        // the data supplied again.
        int uFileSize = upgradeData.size();
        byte[] buff = new byte[uFileSize];
        for (int i = 0; i < upgradeData.size(); i++) {
            buff[i] = upgradeData.get(i);
        }

        upgradeData.clear();

        if (upgradeProgress != null) {
            upgradeProgress.progress(0);
        }

        QcomLogUtil.log("TCP服务升级第三步,发送文件长度uFileSize:", uFileSize, logTag);
        String hexMD5 = md5Hex(buff);
        LogUtility_qcom.myLogDebug(logTag, "TCP服务升级第三步,hexMD5:" + hexMD5);
        // Keep-alive is turned off and pending input is drained so that only upgrade replies are
        // read from here on.
        uartManager.setKeepAlive(false);
        uartManager.drain();


        boolean isOpen = true;
        boolean bResult = false;
        long length = uFileSize;
        try {
            //发送Md5命令
            boolean flag = sendUpgradeMd5(length, hexMD5);


            if (!flag) {
                LogUtility_qcom.myLogDebug(logTag, "发送升级命令失败!");
                if (upgradeProgress != null) {
                    upgradeProgress.mesage("Send command fail!");
                }

                return false;
            }


            // Raw mode: the packet replies are plain text read with receiveData rather than
            // matched frames.
            uartManager.setOpened(false);
            uartManager.drain();

            boolean upgrade = true;
            int pkgSize = 10240;
            byte[] sendBytes = new byte[pkgSize];
            // Example: 25000 bytes give 2 full packets and a 4520-byte remainder, so count is 3.
            int count = uFileSize / pkgSize;
            int remainder = uFileSize % pkgSize;
            if (remainder != 0) {
                ++count;
            }
            int pkgNum = 0;
            for (int i = 0; i < count; i++) {
                ++pkgNum;
                // Only the final short packet gets a buffer of the remainder's size; full packets
                // reuse sendBytes.
                if (remainder != 0 && i == count - 1) {
                    sendBytes = Arrays.copyOfRange(buff, uFileSize - remainder, uFileSize);
                    uartManager.sendData(sendBytes);
                } else {
                    System.arraycopy(buff, i * pkgSize,
                            sendBytes, 0, pkgSize);
                    uartManager.sendData(sendBytes);
                }

                // Waits up to 50 polls 100 ms apart, about 5 s, per packet. A reply carrying
                // "state":"fail" marks isOpen false but the wait goes on.
                for (int j = 0; j < 50; j++) {
                    byte[] data = uartManager.receiveData();
                    if (data != null) {
                        String hResult = new String(data, 0, data.length);
                        LogUtility_qcom.myLogDebug(logTag, "发送升级命令返回=" + hResult);
                        if (hResult.contains("success")) {
                            if (upgradeProgress != null) {
                                // Percent is packets sent times 100 over count: with count 3 it
                                // reports 33, 66 and then 99, because 100 is capped. The 100 only
                                // comes from the finally block.
                                int percen = (pkgNum * 100 / count);
                                if (percen >= 100) {
                                    percen = 99;
                                }
                                upgradeProgress.progress(percen);
                            }
                            break;
                        } else {
                            //{"type":"upgrade_result","state":"fail","message":"upgrade request already opened!"}
                            if (hResult.contains("\"state\":\"fail\"")) {
                                System.out.println("isClose = false");
                                isOpen = false;
                            }
                        }
                    }
                    Thread.sleep(100);
                    // Reaching the 50th poll without "success" fails the whole upgrade.
                    if (j + 1 == 50) {
                        upgrade = false;
                        break;
                    }
                }
                // This early return still runs the finally block, which closes the port because
                // isOpen is true and bResult false, unless a fail reply arrived earlier.
                if (!upgrade) {
                    LogUtility_qcom.myLogDebug(logTag, "升级失败!");

                    if (upgradeProgress != null) {
                        upgradeProgress.mesage("Send command fail2!");
                    }

                    return false;
                }
            }

            LogUtility_qcom.myLogDebug(logTag, "发送升级数据end");
            // Waits up to 30 polls, about 3 s, for the final result. Any reply lacking either word
            // marks isOpen false.
            for (int i = 0; i < 30; i++) {
                Thread.sleep(100);
                byte[] data = uartManager.receiveData();
                if (data != null) {
                    String hResult = new String(data);
                    LogUtility_qcom.myLogDebug(logTag, "result resultData=" + hResult);

                    if (hResult.contains("upgrade_result") && hResult.contains("success")) {
                        if (upgradeProgress != null) {
                            // The 5 s pause before the success message happens only when a
                            // progress listener is set.
                            Thread.sleep(5000);
                            upgradeProgress.mesage("success!");
                        }
                        bResult = true;
                        break;
                    }
                    isOpen = false;
                }
            }
        } catch (Exception e) {
            LogUtility_qcom.myLogDebug(logTag, "升级Exception:" + e.toString());

        } finally {
            // after a successful upgrade the port is left open
            if (isOpen && !bResult) {
                uartManager.close();
            }
            // Runs on every exit, including the early returns inside try, so keep-alive and framed
            // mode are always restored. Progress 100 is reported even when the upgrade failed.
            uartManager.setKeepAlive(true);
            uartManager.setOpened(true);

            if (upgradeProgress != null) {
                upgradeProgress.progress(100);
            }
        }

        if (bResult) {
            return true;
        }


        if (upgradeProgress != null) {
            upgradeProgress.mesage("fail!");
        }

        return false;
    }

    /**
     * The callback runs on InventoryThread, not on the thread that started inventory.
     */
    @Override
    public void setInventoryCallback(IUHFInventoryCallback callback) {
        inventoryCallback = callback;
    }

    @Override
    public void setUpgradeProgress(IUpgradeProgress upgradeProgress) {
        this.upgradeProgress = upgradeProgress;
    }

    @Override
    public void setGPIStateCallback(IGPIStateCallback callback) {
        gpiStateCallback = callback;
    }

    /**
     * Sends the serial-number frame builder and returns parseSerialNumberData's result; waits for
     * receive code 37.
     */
    @Override
    public String getEthernetIpConfig() {
        LogUtility_qcom.myLogDebug(logTag, "getEthernetIpConfig");
        CmdInfo cmdInfo = sendAndReceive(protocolHelper.getSerialNumberSendData(), 37);
        if (cmdInfo == null) {
            return null;
        }

        return protocolHelper.parseSerialNumberData(cmdInfo.data);
    }

    /**
     * Sends the device-model frame builder and waits for receive code 38.
     */
    @Override
    public String getWifiIpConfig() {
        LogUtility_qcom.myLogDebug(logTag, "getWifiIpConfig");
        CmdInfo cmdInfo = sendAndReceive(protocolHelper.getDeviceModelSendData(), 38);
        if (cmdInfo == null) {
            return null;
        }

        return protocolHelper.parseDeviceModelData(cmdInfo.data);
    }

    /**
     * Sends the antenna-count frame builder and waits for receive code 50.
     */
    @Override
    public boolean setEthernetIpDynamicAssign() {
        CmdInfo cmdInfo = sendAndReceive(protocolHelper.getAntCountSendData(), 50);
        if (cmdInfo == null) {
            return false;
        }

        return protocolHelper.parseAntCountData(cmdInfo.data);
    }

    /**
     * Waits for receive code 54 with a 4000 ms timeout, longer than the 2000 ms default.
     */
    @Override
    public ReaderIPEntity getReaderCurrentIp() {
        LogUtility_qcom.myLogDebug(logTag, "getUHFCurrentIpConfig");
        CmdInfo cmdInfo = sendAndReceive(protocolHelper.getAntCalibrationSendData(), 54, 4000);
        if (cmdInfo == null) {
            return null;
        }
        return protocolHelper.parseCurrentIpConfigData(cmdInfo.data);
    }

    /**
     * data must be a non-empty hex string whose length is a multiple of 4, otherwise
     * IllegalArgumentException is thrown. A PC word built from its length is prepended, and the
     * result is written to the EPC bank from word address 1.
     */
    @Override
    public boolean writeDataToEpc(String accessPassword, int filterBank,int filterPtr, int filterCnt, String filterData,String data) {
        if (data == null || data.length() == 0 || data.length() % 4 != 0) {
            throw new IllegalArgumentException("Write data of the length of the string must be in multiples of four!");
        }

        // The length value is shifted into the top five bits of the first PC byte: if lengthDivide
        // gives 6, the byte is 0x30 and "3000" is prepended.
        String pcEpc = StringUtility.byte2HexString((byte) (LengthDivider.lengthDivide(data, 2, 2) << 3));
        data = pcEpc + "00" + data;

        // len is computed again after the prepend, so it covers the added PC word as well as the
        // data.
        int len = LengthDivider.lengthDivide(data, 2, 2);
        return writeData(accessPassword, filterBank, filterPtr, filterCnt, filterData,Bank_EPC, 1, len, data);
    }

    /**
     * Delegates with filter bank 0, pointer 0x00, count 0x00 and filter data "00".
     */
    @Override
    public boolean writeDataToEpc(String accessPassword, String data) {
        return writeDataToEpc(accessPassword, 0, 0x00, 0x00, "00", data);
    }

    /**
     * 第1个字节为模式; 模式为2时,第2个字节为offset,第3个字节为len.
     */
    @Override
    public InventoryModeEntity getEPCAndTIDUserMode() {
        LogUtility_qcom.myLogDebug(logTag, "getEPCAndTIDUserMode");
        // Two zero chars make up the request's parameters.
        CmdInfo cmdInfo = sendAndReceiveDefault(protocolHelper.getEPCTIDModeSendData((char) 0x00, (char) 0x00));
        if (cmdInfo == null) {
            return null;
        }
        byte[] data = protocolHelper.parseGetEPCTIDModeData(cmdInfo.data);
        if (data == null) {
            return null;
        }
        InventoryModeEntity.Builder builder = new InventoryModeEntity.Builder();
        builder.setMode((int) data[0]);
        if (data[0] == 2) {
            // Masking with 0xFF reads offsets and lengths as 0 to 255, so a byte 0x80 means 128,
            // not -128.
            builder.setUserOffset(data[1] & 0xFF);
            builder.setUserLength(data[2] & 0xFF);
        }
        return builder.build();
    }

    @Override
    public boolean uhfBlockPermalock(String accessPassword,int filterBank, int filterPtr, int filterCnt, String filterData,
                                     int readLock, int bank, int startBlock,
                                     int blockRange, byte[] mask) {
        return false;
    }

    @Override
    public void setConnectionStatusCallback(ConnectionStatusCallback<Object> connectionStatusCallback) {
        this.statusCallback = connectionStatusCallback;
    }

    @Override
    public ConnectionStatus getConnectStatus() {
        return connectionStatus;
    }

    @Override
    public boolean isInventorying() {
        return inventorying;
    }

    /**
     * Byte 1 carries ANT1 to ANT8 and byte 0 carries ANT9 to ANT16, one bit each from 0x01 upward.
     * For example, ants {0x01, 0x05} enable ANT1, ANT3 and ANT9. The list always has 16 entries in
     * antenna order, or is null when the payload is shorter than 2 bytes.
     */
    @Override
    public List<AntennaState> getANT() {
        if (uartManager == null) {
            return null;
        }
        CmdInfo cmdInfo = sendAndReceiveDefault(protocolHelper.getAntSendData());
        if (cmdInfo == null) {
            return null;
        }
        byte[] ants = protocolHelper.parseGetAntData(cmdInfo.data);
        if (ants == null || ants.length < 2) {
            return null;
        }

        List<AntennaState> states = new ArrayList<>();
        states.add(new AntennaState(AntennaEnum.ANT1, ((ants[1] & 0x01) == 0x01)));
        states.add(new AntennaState(AntennaEnum.ANT2, ((ants[1] & 0x02) == 0x02)));
        states.add(new AntennaState(AntennaEnum.ANT3, ((ants[1] & 0x04) == 0x04)));
        states.add(new AntennaState(AntennaEnum.ANT4, ((ants[1] & 0x08) == 0x08)));
        states.add(new AntennaState(AntennaEnum.ANT5, ((ants[1] & 0x10) == 0x10)));
        states.add(new AntennaState(AntennaEnum.ANT6, ((ants[1] & 0x20) == 0x20)));
        states.add(new AntennaState(AntennaEnum.ANT7, ((ants[1] & 0x40) == 0x40)));
        states.add(new AntennaState(AntennaEnum.ANT8, ((ants[1] & 0x80) == 0x80)));

        states.add(new AntennaState(AntennaEnum.ANT9, ((ants[0] & 0x01) == 0x01)));
        states.add(new AntennaState(AntennaEnum.ANT10, ((ants[0] & 0x02) == 0x02)));
        states.add(new AntennaState(AntennaEnum.ANT11, ((ants[0] & 0x04) == 0x04)));
        states.add(new AntennaState(AntennaEnum.ANT12, ((ants[0] & 0x08) == 0x08)));
        states.add(new AntennaState(AntennaEnum.ANT13, ((ants[0] & 0x10) == 0x10)));
        states.add(new AntennaState(AntennaEnum.ANT14, ((ants[0] & 0x20) == 0x20)));
        states.add(new AntennaState(AntennaEnum.ANT15, ((ants[0] & 0x40) == 0x40)));
        states.add(new AntennaState(AntennaEnum.ANT16, ((ants[0] & 0x80) == 0x80)));
        return states;
    }

    /**
     * Uses the same bit layout as getANT. Disabled entries and names outside ANT1 to ANT16 add
     * nothing, and duplicates set the same bit again. An empty list sends both bytes as zero; more
     * than 16 entries gives false.
     */
    @Override
    public boolean setANT(List<AntennaState> antennaStates) {
        if (uartManager == null) {
            return false;
        }
        if (antennaStates == null || antennaStates.size() > 16) {
            return false;
        }
        byte[] data = new byte[2];
        for (int i = 0; i < antennaStates.size(); i++) {
            if (!antennaStates.get(i).isEnable()) {
                continue;
            }
            if (antennaStates.get(i).getAntennaName() == AntennaEnum.ANT1) {
                data[1] = data[1] |= 0x01;
            } else if (antennaStates.get(i).getAntennaName() == AntennaEnum.ANT2) {
                data[1] = data[1] |= 0x02;
            } else if (antennaStates.get(i).getAntennaName() == AntennaEnum.ANT3) {
                data[1] = data[1] |= 0x04;
            } else if (antennaStates.get(i).getAntennaName() == AntennaEnum.ANT4) {
                data[1] = data[1] |= 0x08;
            } else if (antennaStates.get(i).getAntennaName() == AntennaEnum.ANT5) {
                data[1] = data[1] |= 0x10;
            } else if (antennaStates.get(i).getAntennaName() == AntennaEnum.ANT6) {
                data[1] = data[1] |= 0x20;
            } else if (antennaStates.get(i).getAntennaName() == AntennaEnum.ANT7) {
                data[1] = data[1] |= 0x40;
            } else if (antennaStates.get(i).getAntennaName() == AntennaEnum.ANT8) {
                data[1] = data[1] |= 0x80;
            } else if (antennaStates.get(i).getAntennaName() == AntennaEnum.ANT9) {
                data[0] = data[0] |= 0x01;
            } else if (antennaStates.get(i).getAntennaName() == AntennaEnum.ANT10) {
                data[0] = data[0] |= 0x02;
            } else if (antennaStates.get(i).getAntennaName() == AntennaEnum.ANT11) {
                data[0] = data[0] |= 0x04;
            } else if (antennaStates.get(i).getAntennaName() == AntennaEnum.ANT12) {
                data[0] = data[0] |= 0x08;
            } else if (antennaStates.get(i).getAntennaName() == AntennaEnum.ANT13) {
                data[0] = data[0] |= 0x10;
            } else if (antennaStates.get(i).getAntennaName() == AntennaEnum.ANT14) {
                data[0] = data[0] |= 0x20;
            } else if (antennaStates.get(i).getAntennaName() == AntennaEnum.ANT15) {
                data[0] = data[0] |= 0x40;
            } else if (antennaStates.get(i).getAntennaName() == AntennaEnum.ANT16) {
                data[0] = data[0] |= 0x80;
            }
        }


        // The leading 0x01 parameter comes before the two mask bytes.
        CmdInfo cmdInfo = sendAndReceiveDefault(protocolHelper.setAntSendData((char) 0x01, data));
        if (cmdInfo == null) {
            return false;
        }
        return protocolHelper.parseSetAntData(cmdInfo.data);
    }

    /**
     * Power is clamped to 1 to 30, so 35 is sent as 30 and 0 as 1. A null antenna gives false.
     */
    @Override
    public boolean setAntennaPower(AntennaEnum antennaName, int power) {
        LogUtility_qcom.myLogDebug(logTag, "setPower");
        if (uartManager == null) {
            return false;
        }
        if (antennaName == null) {
            return false;
        }
        if (power > 30) {
            power = 30;
        } else if (power < 1) {
            power = 1;
        }
        CmdInfo cmdInfo = sendAndReceiveDefault(protocolHelper.setAntennaPowerSendData(antennaName.getValue(), power));
        if (cmdInfo == null) {
            return false;
        }
        boolean result = protocolHelper.parseSetPowerData(cmdInfo.data);
        System.out.println("setPower() err :" + result);
        return result;
    }

    /**
     * Queries the powers of all antennas on each call and picks the first entry whose enum
     * matches; -1 when the antenna is missing or there is no reply.
     */
    @Override
    public int getAntennaPower(AntennaEnum ant) {
        if (uartManager == null) {
            return -1;
        }
        List<AntennaPowerEntity> list = getAntennaPower();
        if (list == null || list.size() == 0) {
            return -1;
        }
        for (AntennaPowerEntity p : list) {
            if (p.getAnt() == ant) {
                return p.getPower();
            }
        }
        return -1;
    }

    /**
     * Entries whose antenna value is above 4 are dropped. Walking backwards keeps the indices that
     * remain to be visited valid as elements are removed.
     */
    @Override
    public List<AntennaPowerEntity> getAntennaPower() {
        if (uartManager == null) {
            return null;
        }
        CmdInfo cmdInfo = sendAndReceiveDefault(protocolHelper.getPowerSendData());
        if (cmdInfo == null) {
            return null;
        }
        List<AntennaPowerEntity> list = protocolHelper.parseAntennaPowerData(cmdInfo.data);
        for (int i = list.size() - 1; i >= 0; i--) {
            if (list.get(i).getAnt().getValue() > 4) {
                list.remove(i);
            }
        }
        return list;
    }

    /**
     * Waits for receive code 85. Unlike most methods, it parses the whole CmdInfo rather than only
     * its payload.
     */
    @Override
    public boolean setCsn(String csn) {
        CmdInfo cmdInfo = sendAndReceive(protocolHelper.setDeviceNameSendData(csn), 85);
        if (cmdInfo == null) {
            return false;
        }

        return protocolHelper.parseSetDeviceNameData(cmdInfo);
    }

    /**
     * Waits for receive code 86 and also parses the whole CmdInfo.
     */
    @Override
    public String getCsn() {
        CmdInfo cmdInfo = sendAndReceive(protocolHelper.getDeviceNameSendData(), 86);
        if (cmdInfo == null) {
            return null;
        }

        return protocolHelper.parseGetDeviceNameData(cmdInfo);
    }

    /**
     * Ignores a repeated status, so listeners see each change once. On DISCONNECTED it stops the
     * inventory thread before storing the status. The new status is then posted as message 1,
     * carrying a ConnectionStatusEntity with a null device, to handler.
     */
    public void updateConnectionStatus(ConnectionStatus status) {
        if (connectionStatus == status) {
            return;
        }

        if (status == ConnectionStatus.DISCONNECTED) {
            stopInventoryThread();
        }
        connectionStatus = status;

        Message msg = handler.obtainMessage(1, new ConnectionStatusEntity(status, null));
        handler.sendMessage(msg);
    }

    /**
     * Waits for receive code 49 and returns the parsed MAC string, or null when there is no reply.
     */
    public String getEthernetMac() {
        LogUtility_qcom.myLogDebug(logTag, "getEthernetMac");
        CmdInfo cmdInfo = sendAndReceive(protocolHelper.getMacAddressSendData(), 49);
        if (cmdInfo == null) {
            return null;
        }

        String mac = protocolHelper.parseMacAddressData(cmdInfo.data);
        System.out.println("getEthernetMac() err :" + mac);
        return mac;
    }

    /**
     * The reply is checked by responseSetFastInventoryMode; false without a connection or reply.
     */
    @Override
    public boolean setFastInventoryMode(FastInventoryEntity fastInventoryMode) {
        if (uartManager == null) {
            return false;
        }
        CmdInfo cmdInfo = sendAndReceiveDefault(protocolHelper.setFastInventoryModeSendData(fastInventoryMode));
        if (cmdInfo == null) {
            return false;
        }
        return protocolHelper.responseSetFastInventoryMode(cmdInfo.data);
    }

    /**
     * The flag maps to an entity value of 1 or 0.
     */
    @Override
    public boolean setFastInventoryMode(boolean enable) {
        return setFastInventoryMode(new FastInventoryEntity(enable ? 1 : 0));
    }

    @Override
    public int getFastInventoryMode() {
        if (uartManager == null) {
            return -1;
        }
        CmdInfo cmdInfo = sendAndReceiveDefault(protocolHelper.requestGetFastInventoryMode());
        if (cmdInfo == null) {
            return -1;
        }
        return protocolHelper.responseGetFastInventoryMode(cmdInfo.data);
    }

    /**
     * Sends nothing; it hands back whatever the handler's pollCmd gives, or null without a
     * connection.
     */
    public CmdInfo readCommandResponse() {
        if (uartManager == null) {
            return null;
        }
        return uartManager.getHandler().pollCmd();
    }

    /**
     * Most commands use this form: receive code -1 and a 2000 ms timeout.
     */
    public CmdInfo sendAndReceiveDefault(byte[] cmd) {
        return sendAndReceive(cmd, -1, 2000);
    }


    public CmdInfo sendAndReceive(byte[] cmd, int receiveCommand) {
        return sendAndReceive(cmd, receiveCommand, 2000);
    }

    /**
     * Matches the reply by code rather than by arrival order. cmd must have at least 5 bytes,
     * because byte 4 gives the request code. null means no connection, a failed send or no
     * matching reply from waitLatest.
     */
    public CmdInfo sendAndReceive(byte[] cmd, int receiveCommand, int timeout) {
        LogUtility_qcom.myLogDebug(logTag, "sendAndReceive begin connectionStatus=" + connectionStatus);
        if (uartManager == null) {
            return null;
        }
        // a reply kept from before the send (the handler keeps the last input report) is not this one's
        uartManager.getHandler().takeMatching((cmd[4] & 0xff) + 1, receiveCommand);
        boolean flag = uartManager.sendData(cmd);
        if (flag) {
            // The expected reply code is the request code plus one; cmd[4] of 0x70 waits for 0x71.
            // Masking with 0xff keeps 0xFF as 255, so it expects 256 rather than 0.
            int replyCode = (cmd[4] & 0xff);
            replyCode += 1;
            LogUtility_qcom.myLogDebug(logTag, "sendAndReceive begin");
            CmdInfo cmdInfo = uartManager.getHandler().waitLatest(replyCode, receiveCommand, timeout);
            LogUtility_qcom.myLogDebug(logTag, "sendAndReceive cmdInfo=" + cmdInfo);
            return cmdInfo;
        } else {
            return null;
        }
    }

    /**
     * Polls tag frames until requestStop. On each tag it blinks that antenna, at most once per 300
     * ms, then passes the tag to inventoryCallback.
     */
    public class InventoryThread extends Thread {
        /**
         * volatile so a stop requested from another thread is seen by the run loop without
         * locking.
         */
        public volatile boolean stopped = false;

        /**
         * Used only for the 100 ms idle wait, so requestStop can wake the thread early.
         */
        public Object lock = new Object();
        /**
         * Last blink time per antenna string; it is read and written only from this thread's loop.
         */
        public HashMap<String, Long> lastSeenTimes = new HashMap<>();

        public InventoryThread() {
            stopped = false;
        }

        @Override
        public void run() {
            LogUtility_qcom.myLogDebug(getLogTag(UhfRs232Base.this), "start InventoryThread! isRuning=" + inventorying + " isFilterRepeat=");
            // When nothing is read, the thread waits up to 100 ms before polling again, so an idle
            // reader costs about ten polls a second.
            while (!stopped) {
                UHFTAGInfo info = readTagFromBuffer();
                if (info == null) {
                    //读不到数据时 等待100ms
                    try {
                        synchronized (lock) {
                            lock.wait(100);
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    continue;
                }
                // A tag read after a stop request is dropped rather than delivered.
                if (stopped) {
                    break;
                }

                // The blink goes out before the callback, so a slow callback delays the next poll
                // but not this blink.
                blinkAntThrottled(info.getAnt());
                if (inventoryCallback != null) {
                    LogUtility_qcom.isDebug();
                    inventoryCallback.callback(info);
                }

            }
            LogUtility_qcom.myLogDebug(logTag, "退出盘点线程 end InventoryThread! isRuning=" + inventorying);
        }

        /**
         * Setting the flag before notifyAll means a thread woken from its wait sees stopped and
         * leaves the loop.
         */
        public void requestStop() {
            LogUtility_qcom.myLogDebug(getLogTag(UhfRs232Base.this), "停止盘点线程!");
            stopped = true;
            synchronized (lock) {
                lock.notifyAll();
            }
        }

        /**
         * The first sighting of an antenna blinks at once. After that a blink happens only when
         * more than 300 ms have passed since the last blink: blinks at 0 ms and 350 ms, none at
         * 200 ms or 290 ms. The time is updated only when a blink is sent.
         */
        public final void blinkAntThrottled(String antStr) {
            if (antStr == null || antStr.isEmpty()) return;
            Long lastSeen = lastSeenTimes.get(antStr);
            if (lastSeen == null) {
                lastSeenTimes.put(antStr, System.currentTimeMillis());
                blinkAnt(antStr);
                return;
            } else {
                if (System.currentTimeMillis() - lastSeen > 300) {
                    lastSeenTimes.put(antStr, System.currentTimeMillis());
                    blinkAnt(antStr);
                    return;
                }
            }
        }


        /**
         * Only "1" to "8" set a bit, in byte 1 from 0x01 to 0x80. Any other string sends both
         * bytes as zero. The frame is sent without waiting for a reply.
         */
        public final void blinkAnt(String antStr) {
            if (uartManager == null) {
                return;
            }
            LogUtility_qcom.myLogV(logTag, "setAntBlink strAnt=" + antStr);
            byte[] data = new byte[2];
            if ("1".equals(antStr)) {
                data[1] = 0x01;
            } else if ("2".equals(antStr)) {
                data[1] = 0x02;
            } else if ("3".equals(antStr)) {
                data[1] = 0x04;
            } else if ("4".equals(antStr)) {
                data[1] = 0x08;
            } else if ("5".equals(antStr)) {
                data[1] = 0x10;
            } else if ("6".equals(antStr)) {
                data[1] = 0x20;
            } else if ("7".equals(antStr)) {
                data[1] = 0x40;
            } else if ("8".equals(antStr)) {
                data[1] = (byte) 0x80;
            }
            byte[] cmd = protocolHelper.setAntSettingSendData(data);
            uartManager.sendData(cmd);
        }
    }

}
