/*
 * Drives a UHF RFID reader module over a serial port. Each operation builds a request frame with
 * CommandSender, sends it through UhfUartUtils and polls the port's response parser until a
 * matching reply appears or a timeout passes. One shared instance holds the port, the connection
 * status and the continuous-inventory state, so init must succeed before commands reach the
 * module; command methods answer false, -1 or null while no port object exists. The expected
 * response code is the frame's fifth byte plus one. Continuous inventory starts a background
 * thread that drains tag reports from the parser, throttles antenna LED blinks and passes each tag
 * to the registered inventory callback.
 */
package com.rscja.team.qcom.deviceapi;

import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

import com.rscja.deviceapi.entity.AntennaPowerEntity;
import com.rscja.deviceapi.entity.AntennaState;
import com.rscja.deviceapi.entity.UHFTAGInfo;
import com.rscja.deviceapi.entity.UhfIpConfig;
import com.rscja.deviceapi.entity.WifiConfig;
import com.rscja.deviceapi.enums.AntennaEnum;
import com.rscja.deviceapi.interfaces.ConnectionStatus;
import com.rscja.deviceapi.interfaces.ConnectionStatusCallback;
import com.rscja.deviceapi.interfaces.IRFIDWithUHFAxBase;
import com.rscja.deviceapi.interfaces.IUHF;
import com.rscja.deviceapi.interfaces.IUHFGPIOStateCallback;
import com.rscja.deviceapi.interfaces.IUHFInventoryCallback;
import com.rscja.deviceapi.interfaces.IUHFLocationCallback;
import com.rscja.deviceapi.interfaces.IUHFURAxExtend;
import com.rscja.deviceapi.interfaces.IUpgradeProgress;
import com.rscja.team.qcom.options.CommandSender;
import com.rscja.team.qcom.options.UhfUartUtils;
import com.rscja.team.qcom.options.response.CommandResult;
import com.rscja.team.qcom.utility.LogUtility_qcom;
import com.rscja.utility.StringUtility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The class is package-private, so other packages see it only through the three interfaces it
 * implements; instances come from getInstance.
 */
class UhfUartReader implements IUHFURAxExtend, IRFIDWithUHFAxBase, IUHF {


    /**
     * The single shared reader: every caller of getInstance gets this object and therefore the
     * same port, status, working flag and inventory thread.
     */
    private static UhfUartReader instance = null;

    /**
     * Creates the reader lazily with double-checked locking. The outer test skips the lock once
     * the reader exists. The inner test stops two threads that both saw null from creating two
     * readers.
     */
    public static UhfUartReader getInstance() {
        if (instance == null) {
            synchronized (UhfUartReader.class) {
                if (instance == null) {
                    instance = new UhfUartReader();
                }
            }
        }
        return instance;
    }

    private String logTag = "RFIDWithUHFA4UARTBase";

    /**
     * Builds every outgoing frame and parses every reply payload for the commands below.
     */
    protected CommandSender commandBuilder = new CommandSender();//命令封装器
    /**
     * Null until init runs with a non-empty path, and command methods test it for null first. free
     * closes the port but keeps the reference.
     */
    protected UhfUartUtils uartUtils = null;//uhf 串口
    /**
     * Receives every status change made through updateStatus. It may be null, in which case
     * changes are only stored.
     */
    private ConnectionStatusCallback connectionCallback = null;
    /**
     * Read by init. While it is null or empty, init reports DISCONNECTED and returns false without
     * creating a port.
     */
    private  String uartPath=null;
    /**
     * Reply timeout in milliseconds for sendCommand, sendCommandWithWordDefault and waitResponse.
     * getVersion passes 3000 instead.
     */
    private int commandTimeout = 2000;

    /**
     * 开uhf
     */
    private boolean openUhf2() {
        // The reply must match both the response code derived from the frame and control word 0x37
        // within commandTimeout, otherwise the power-on counts as failed.
        CommandResult cmdInfo = this.sendCommandWithWordDefault(commandBuilder.getOpenUhfSendData(), 0x37);
        if (cmdInfo == null) {
            LogUtility_qcom.myLogDebug(logTag, "openUhf cmdInfo==null");
            return false;
        }
        return commandBuilder.parseOpenUhfData(cmdInfo.data);
    }

    /**
     * 关闭uhf
     */
    private boolean closeUhf() {
        // uartUtils is not checked here, so the caller must ensure it is non-null; free does so
        // before calling.
        byte[] data = commandBuilder.getCloseUhfSendData();
        if (uartUtils.send(data)) {
            // Unlike the other commands, the reply is matched on a fixed code 0xA2 and control
            // word 0x38 rather than a code derived from the frame, through the synchronized
            // waitResponse.
            CommandResult cr = waitResponse(0xA2, 0x38);
            if (cr != null) {
                return commandBuilder.parseCloseUhfData(cr.data);
            }
        }
        return false;
    }

    /**
     * 开启盘点线程
     */
    private void startInventoryThread() {
        // At most one inventory thread exists; calling this while one is running does nothing.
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
        if (inventoryThread != null) {
            // requestStop sets the flag and wakes the thread but does not wait for run to return,
            // so the old thread may finish its current iteration after this field is cleared.
            inventoryThread.requestStop();
            inventoryThread = null;
        }
    }

    public synchronized void setUart(String uart) {
        // Only records the path. It takes effect on the next init, and changing it while connected
        // does not reopen the port.
        this.uartPath = uart;
    }


    @Override
    public boolean init(Context context) {
        // A connected or connecting reader returns true at once without touching the port. A null
        // status, before any update, falls through and counts as disconnected.
        ConnectionStatus status = connectionStatus;
        if (status == ConnectionStatus.CONNECTED) {
            LogUtility_qcom.myLogDebug(logTag, "已经连接");
            return true;
        } else if(status == ConnectionStatus.CONNECTING){
            LogUtility_qcom.myLogDebug(logTag, "连接中");
            return true;
        }
        // CONNECTING is reported before the port is opened, so an init call that starts after this
        // point returns true at once.
        updateStatus(ConnectionStatus.CONNECTING);
        boolean reuslt = false;
        LogUtility_qcom.myLogDebug(logTag, "init begin");
        String uart = this.uartPath;
        if (uart != null && !uart.isEmpty()) {
            // A new port object is created on every attempt, always at 115200 baud.
            uartUtils = new UhfUartUtils(uart, 115200);
            if (uartUtils.open()) {
                LogUtility_qcom.myLogDebug(logTag, "init openUhf");
                if (this.openUhf2()) {
                    // Sending stop right after power-on leaves the reader idle: working is cleared
                    // and any inventory thread is stopped before CONNECTED is reported.
                    this.stopInventory();
                    reuslt = true;
                    LogUtility_qcom.myLogDebug(logTag, "init true");
                } else {
                    LogUtility_qcom.myLogDebug(logTag, "!openUhf()");
                }
            } else {
                LogUtility_qcom.myLogDebug(logTag, "!uhfUartUtils.open()");
            }
            if(reuslt){
                updateStatus(ConnectionStatus.CONNECTED);
            }else {
                // free closes the port and already reports DISCONNECTED, so the status callback
                // receives DISCONNECTED once from free and once more here.
                this.free();
                LogUtility_qcom.myLogDebug(logTag, "init end");
                updateStatus(ConnectionStatus.DISCONNECTED);
            }
        } else {
            LogUtility_qcom.myLogDebug(logTag, "uart==null || uart.isEmpty()");
            // No port is created on this path, so uartUtils keeps whatever an earlier init left in
            // it.
            updateStatus(ConnectionStatus.DISCONNECTED);
        }
        return reuslt;
    }

    @Override
    public boolean free() {
        LogUtility_qcom.myLogDebug(logTag, "free begin");
        boolean result = false;
        if (uartUtils != null) {
            // The close command is sent before the port is closed, because its reply can only be
            // read while the port is open.
            result = this.closeUhf();
            // The reference stays set after closing, so later commands pass their null checks and
            // then depend on the isOpen test inside sendCommandTimed.
            uartUtils.close();
            LogUtility_qcom.myLogDebug(logTag, "free");
        }
        LogUtility_qcom.myLogDebug(logTag, "free end");
        // Status, inventory thread and working are reset even when no port exists, so free also
        // serves as the cleanup after a failed init.
        updateStatus(ConnectionStatus.DISCONNECTED);
        stopInventoryThread();
        working = false;
        // This method returns whether the module acknowledged the close command.
        return result;
    }

    @Override
    public String getVersion() {
        if (uartUtils == null) {
            return null;
        }
        // Uses a 3000 ms reply window instead of commandTimeout, and passes control word -1 as
        // sendCommand does.
        CommandResult cmdInfo = sendCommandTimed(commandBuilder.getVersionSendData(), -1, 3000);
        if (cmdInfo == null) {
            return null;
        }
        return commandBuilder.parseVersionData(cmdInfo.data);
    }

    @Override
    public boolean startInventoryTag() {
        if (uartUtils == null) {
            return false;
        }
        // A second start is refused while working is set. This method sets working once the start
        // command has been sent.
        if (working) {
            LogUtility_qcom.myLogDebug(logTag, "不能重复开始盘点!");
            return false;
        }
        // Tags from an earlier inventory are dropped before a new one starts.
        if (tagList != null) {
            tagList.clear();
        }
        byte[] data = commandBuilder.getStartInventoryTagSendData();
        // The start frame is sent without waiting for a reply. The tag reports that follow are
        // drained by the inventory thread through readTagFromBuffer.
        boolean result = uartUtils.send(data);
        if (result) {
            // working is set before the thread starts, so isWorking already reports true when the
            // first tag is delivered.
            working = true;
            this.startInventoryThread();
        } else {
            LogUtility_qcom.myLogDebug(logTag, "开始盘点 失败!");
        }

        return result;
    }

    @Override
    public boolean stopInventory() {
        if (uartUtils == null) {
            return false;
        }
        byte[] data = commandBuilder.getStopInventorySendData();
        if (uartUtils.send(data)) {
            // fetchResponse looks for the stop acknowledgement only once, with no polling, so a
            // reply that has not yet arrived is not waited for. Its parsed value is not used.
            CommandResult cr = fetchResponse(0x8D);
            if (cr != null) {
                commandBuilder.parseStopInventoryData(cr.data);
            }
        }
        // These steps run whether or not the send or the acknowledgement succeeded. The reader is
        // left idle locally, and the method returns true whenever a port object exists.
        working = false;
        this.stopInventoryThread();
        return true;
    }

    @Override
    public UHFTAGInfo inventorySingleTag() {
        if (uartUtils == null) {
            return null;
        }
        // One-shot read: the reply carries the tag and is parsed into a UHFTAGInfo. The result is
        // null when no reply arrives within commandTimeout.
        CommandResult cmdInfo = sendCommand(commandBuilder.getInventorySingleTagSendData());
        if (cmdInfo == null) {
            return null;
        }
        return commandBuilder.parseInventorySingleTagData(cmdInfo.data);
    }

    @Override
    public UHFTAGInfo readTagFromBuffer() {
        if (uartUtils == null) {
            return null;
        }
        // Takes a buffered continuous-inventory report matched on code 0x83 if the parser holds
        // one, otherwise returns null at once. The inventory thread calls this in its loop, so a
        // call from elsewhere during inventory takes a report that thread would have delivered.
        CommandResult cmdInfo = fetchResponse(0x83);
        if (cmdInfo == null) {
            return null;
        }
        return commandBuilder.parseContinuousInventoryTagData(cmdInfo.data);
    }

    @Override
    public int getPower() {
        if (uartUtils == null) {
            return -1;
        }
        CommandResult cmdInfo = sendCommand(commandBuilder.getPowerSendData());
        if (cmdInfo == null) {
            return -1;
        }
        // Returns -1 for no port or no reply; otherwise it returns whatever parseGetPowerData
        // yields.
        int err = commandBuilder.parseGetPowerData(cmdInfo.data);
        LogUtility_qcom.myLogDebug(logTag, "getPower() err :" + err);
        return err;
    }

    @Override
    public boolean setPower(int power) {
        if (uartUtils == null) {
            return false;
        }
        CommandResult cmdInfo = sendCommand(commandBuilder.setPowerSendData(power));
        if (cmdInfo == null) {
            return false;
        }
        boolean err = commandBuilder.parseSetPowerData(cmdInfo.data);
        LogUtility_qcom.myLogDebug(logTag, "setPower() err :" + err);
        return err;
    }

    @Override
    public int getFrequencyMode() {
        if (uartUtils == null) {
            return -1;
        }
        CommandResult cmdInfo = sendCommand(commandBuilder.getFrequencyModeSendData());
        if (cmdInfo == null) {
            return -1;
        }
        // The parsed byte is widened to int with sign extension, so a mode byte of 0x80 or above
        // comes back negative. For example 0xFF becomes -1, the same value as the no-reply result.
        byte err = commandBuilder.parseGetFrequencyModeData(cmdInfo.data);
        LogUtility_qcom.myLogDebug(logTag, "getFrequencyMode() err :" + err);
        return err;
    }

    @Override
    public boolean setFrequencyMode(int mode) {
        if (uartUtils == null) {
            return false;
        }
        CommandResult cmdInfo = sendCommand(commandBuilder.setFrequencyModeSendData(mode));
        if (cmdInfo == null) {
            return false;
        }
        boolean result = commandBuilder.parseSetFrequencyModeData(cmdInfo.data);
        LogUtility_qcom.myLogDebug(logTag, "setFrequencyMode()  result :" + result);
        return result;
    }

    @Override
    public boolean setProtocol(int protocol) {
        if (uartUtils == null) {
            return false;
        }
        CommandResult cmdInfo = sendCommand(commandBuilder.setProtocolSendData(protocol));
        if (cmdInfo == null) {
            return false;
        }
        boolean result = commandBuilder.parseSetProtocolData(cmdInfo.data);
        LogUtility_qcom.myLogDebug(logTag, "setProtocol()   result:" + result);
        return result;
    }

    @Override
    public int getProtocol() {
        if (uartUtils == null) {
            return -1;
        }
        CommandResult cmdInfo = sendCommand(commandBuilder.getProtocolSendData());
        if (cmdInfo == null) {
            return -1;
        }
        return commandBuilder.parseGetProtocolData(cmdInfo.data);
    }

    @Override
    public boolean setGen2(int target, int action, int t, int q, int startQ, int minQ, int maxQ, int dr, int coding, int p, int Sel, int Session, int g, int linkFrequency) {
        // The parameter dump is built only when debug logging is on, so its string work costs
        // nothing otherwise.
        if (LogUtility_qcom.isDebug()) {
            StringBuilder s = new StringBuilder();
            s.append("target=")
                    .append(String.valueOf(target))
                    .append(",action=")
                    .append(String.valueOf(action))
                    .append(",t=")
                    .append(String.valueOf(t))
                    .append(",q=")
                    .append(String.valueOf(q))
                    .append(",startQ=")
                    .append(String.valueOf(startQ))
                    .append(",minQ=")
                    .append(String.valueOf(minQ))
                    .append(",maxQ=")
                    .append(String.valueOf(maxQ))
                    .append(",dr=")
                    .append(String.valueOf(dr))
                    .append(",coding=")
                    .append(String.valueOf(coding))
                    .append(", p=")
                    .append(String.valueOf(p))
                    .append(",Sel=")
                    .append(String.valueOf(Sel))
                    .append(",Session=")
                    .append(String.valueOf(Session))
                    .append(",g=")
                    .append(String.valueOf(g))
                    .append(",linkFrequency=")
                    .append(String.valueOf(linkFrequency));
            if (LogUtility_qcom.isDebug())
                Log.d(logTag, s.toString());
        }

        if (uartUtils == null) {
            return false;
        }
        // Each int is narrowed to a 16-bit unsigned char that keeps only the low 16 bits: 5 stays
        // 5, 65536 becomes 0 and -1 becomes 0xFFFF.
        CommandResult cmdInfo = sendCommand(commandBuilder.
                setGen2SendData((char) target, (char) action, (char) t, (char) q, (char) startQ, (char) minQ, (char) maxQ, (char) dr, (char) coding, (char) p, (char) Sel, (char) Session, (char) g, (char) linkFrequency));
        if (cmdInfo == null) {
            return false;
        }

        return commandBuilder.parseSetGen2Data(cmdInfo.data);
    }

    @Override
    public char[] getGen2() {
        if (uartUtils == null) {
            return null;
        }
        CommandResult cmdInfo = sendCommand(commandBuilder.getGen2SendData());
        if (cmdInfo == null) {
            return null;
        }
        // A null parse result returns before the debug dump reads indexes 0 to 13 of the payload.
        byte[] data = commandBuilder.parseGetGen2Data(cmdInfo.data);
        if (data == null) {
            return null;
        }

        if (LogUtility_qcom.isDebug()) {
            StringBuilder s = new StringBuilder();
            s.append("target data[0]=")
                    .append(String.valueOf(data[0]))
                    .append(",action data[1]=")
                    .append(String.valueOf(data[1]))
                    .append(",t data[2]=")
                    .append(String.valueOf(data[2]))
                    .append(",q data[3]=")
                    .append(String.valueOf(data[3]))
                    .append(",startQ data[4]=")
                    .append(String.valueOf(data[4]))
                    .append(",minQ data[5]=")
                    .append(String.valueOf(data[5]))
                    .append(",maxQ data[6]=")
                    .append(String.valueOf(data[6]))
                    .append(",dr data[7]=")
                    .append(String.valueOf(data[7]))
                    .append(",coding data[8]=")
                    .append(String.valueOf(data[8]))
                    .append(", p data[9]=")
                    .append(String.valueOf(data[9]))
                    .append(",Sel data[10]=")
                    .append(String.valueOf(data[10]))
                    .append(",Session data[11]=")
                    .append(String.valueOf(data[11]))
                    .append(",g data[12]=")
                    .append(String.valueOf(data[12]))
                    .append(",linkFrequency data[13]=")
                    .append(String.valueOf(data[13]));
            if (LogUtility_qcom.isDebug())
                Log.d(logTag, s.toString());
        }

        return StringUtility.bytesTochars(data, data.length);
    }

    @Override
    public boolean setRFLink(int link) {
        if (uartUtils == null) {
            return false;
        }
        CommandResult cmdInfo = sendCommand(commandBuilder.setRFLinkSendData(link));
        if (cmdInfo == null) {
            return false;
        }
        return commandBuilder.parseSetRFLinkData(cmdInfo.data);
    }

    @Override
    public int getRFLink() {
        if (uartUtils == null) {
            return -1;
        }
        CommandResult cmdInfo = sendCommand(commandBuilder.getRFLinkSendData());
        if (cmdInfo == null) {
            return -1;
        }
        return commandBuilder.parseGetRFLinkData(cmdInfo.data);
    }

    @Override
    public boolean setFreHop(float frequency) {
        if (uartUtils == null) {
            return false;
        }
        // The frequency is sent as an integer number of thousandths, truncated toward zero by the
        // cast: 920.125f becomes 920125.
        CommandResult cmdInfo = sendCommand(commandBuilder.setJumpFrequencySendData((int) (frequency * 1000)));
        if (cmdInfo == null) {
            return false;
        }
        return commandBuilder.parseSetJumpFrequencyData(cmdInfo.data);
    }

    @Override
    public boolean setFastID(boolean enable) {
        if (uartUtils == null) {
            return false;
        }
        // The boolean is encoded as 1 for enable and 0 for disable; setTagFocus uses the same
        // encoding as a char.
        CommandResult cmdInfo = sendCommand(commandBuilder.setFastIdSendData(enable ? 0x01 : 0x00));
        if (cmdInfo == null) {
            return false;
        }
        return commandBuilder.parseFastIdData(cmdInfo.data);
    }

    @Override
    public boolean setTagFocus(boolean enable) {
        if (uartUtils == null) {
            return false;
        }
        CommandResult cmdInfo = sendCommand(commandBuilder.setTagfocusSendData(enable ? (char) 0x01 : (char) 0x00));
        if (cmdInfo == null) {
            return false;
        }
        return commandBuilder.parseSetTagfocusData(cmdInfo.data);
    }

    @Override
    public boolean setEPCMode() {
        if (uartUtils == null) {
            return false;
        }
        CommandResult cmdInfo = sendCommand(commandBuilder.setEPCModeSendData());
        if (cmdInfo == null) {
            return false;
        }
        return commandBuilder.parseSetEPCModeData(cmdInfo.data);
    }

    @Override
    public boolean setEPCAndTIDMode() {
        if (uartUtils == null) {
            return false;
        }
        CommandResult cmdInfo = sendCommand(commandBuilder.setEPCAndTIDModeSendData());
        if (cmdInfo == null) {
            return false;
        }
        return commandBuilder.parseSetEPCAndTIDModeData(cmdInfo.data);
    }

    @Override
    public boolean setEPCAndTIDUserMode(int arg0, int arg1) {
        if (uartUtils == null) {
            return false;
        }
        CommandResult cmdInfo = sendCommand(commandBuilder.setEPCAndTIDUserModeSendData(arg0, arg1));
        if (cmdInfo == null) {
            return false;
        }
        return commandBuilder.parseSetEPCAndTIDUserModeData(cmdInfo.data);
    }

    @Override
    public boolean setCW(int cw) {
        if (uartUtils == null) {
            return false;
        }
        // cw is narrowed to char, keeping only its low 16 bits.
        CommandResult cmdInfo = sendCommand(commandBuilder.setCWSendData((char) cw));
        if (cmdInfo == null) {
            return false;
        }
        return commandBuilder.parseSetCWData(cmdInfo.data);
    }

    @Override
    public int getCW() {
        if (uartUtils == null) {
            return -1;
        }
        CommandResult cmdInfo = sendCommand(commandBuilder.getCWSendData());
        if (cmdInfo == null) {
            return -1;
        }
        return commandBuilder.parseGetCWData(cmdInfo.data);
    }

    @Override
    public boolean enableBeep() {
        if (uartUtils == null) {
            return false;
        }
        CommandResult cmdInfo = sendCommand(commandBuilder.getBeepSendData(true));
        if (cmdInfo == null) {
            return false;
        }
        return commandBuilder.parseBeepData(cmdInfo.data);
    }

    @Override
    public boolean disableBeep() {
        if (uartUtils == null) {
            return false;
        }
        CommandResult cmdInfo = sendCommand(commandBuilder.getBeepSendData(false));
        if (cmdInfo == null) {
            return false;
        }
        return commandBuilder.parseBeepData(cmdInfo.data);
    }

    @Override
    public boolean isEnableBeep() {
        if (uartUtils == null) {
            return false;
        }
        CommandResult cmdInfo = sendCommand(commandBuilder.getReaderBeepStatusSendData());
        if (cmdInfo == null) {
            return false;
        }
        // Only a parsed status of exactly 1 gives true. Any other value, no port and no reply all
        // give false, so false does not separate a disabled buzzer from a failed query.
        if (1 == commandBuilder.parseGetReaderBeepStatusData(cmdInfo.data)) {
            return true;
        }
        return false;
    }

    @Override
    public String readData(String strAccessPassword, int bank, int startAddr, int length) {
        // The access password must be non-empty hex before anything is sent; bank, address and
        // length are not checked here.
        if (StringUtility.isEmpty(strAccessPassword) || !StringUtility.isHexNumberRex(strAccessPassword)) {
            return null;
        }
        // Delegates with filter bank 1, filter offset 0, filter length 0 and filter data "00".
        return readData(strAccessPassword, 1, 0, 0, "00", bank, startAddr, length);
    }

    @Override
    public String readData(String accessPassword, int filterBank, int filterOffset, int filterLength, String filterData, int bank, int startAddr, int length) {
        if (uartUtils == null) {
            return null;
        }
        // All arguments go to the frame builder unchecked; this overload does no validation of its
        // own.
        CommandResult cmdInfo = sendCommand(commandBuilder.getReadSendData(
                accessPassword, filterBank, filterOffset, filterLength
                , filterData, bank, startAddr, length));
        if (cmdInfo == null) {
            return null;
        }
        return commandBuilder.parseReadData(cmdInfo.data);
    }

    @Override
    public boolean writeData(String accessPassword, int area, int startAddress, int len, String data) {
        // Only emptiness is checked for the password and data here, unlike readData, which also
        // requires the password to be hex.
        if (StringUtility.isEmpty(accessPassword) || StringUtility.isEmpty(data)) {
            return false;
        }
        // Delegates with filter bank 1, filter offset 32, filter length 0 and filter data "00";
        // len is passed on as the word count.
        return writeData(accessPassword, 1, 32, 0, "00", area, startAddress, len, data);
    }

    @Override
    public boolean writeData(String accessPassword,int filterBank, int filterOffset, int filterLength,String filterData, int area, int startAddress, int wordCount, String writeData) {
        if (uartUtils == null) {
            return false;
        }
        CommandResult cmdInfo = sendCommand(commandBuilder.getWriteSendData(
                accessPassword,filterBank,filterOffset,filterLength,
                filterData, area, startAddress, wordCount, writeData));
        if (cmdInfo == null) {
            return false;
        }

        return commandBuilder.parseWriteData(cmdInfo.data);
    }

    @Override
    public boolean blockWriteData(String accessPassword, int filterBank, int filterOffset, int filterLength, String filterData,int area, int startAddress, int len, String data) {
        if (uartUtils == null) {
            return false;
        }
        // filterBank, area and len are narrowed to char, keeping their low 16 bits, while the
        // offsets and filter length stay int.
        CommandResult cmdInfo = sendCommand(commandBuilder.blockWriteDataSendData(accessPassword,
                (char) filterBank, filterOffset, filterLength, filterData, (char) area, startAddress, (char) len, data));
        if (cmdInfo == null) {
            return false;
        }
        return commandBuilder.parseBlockWriteData(cmdInfo.data);
    }

    @Override
    public boolean eraseData(String accessPassword, int filterBank, int filterOffset, int filterLength, String filterData, int area, int startAddress, int len) {
        if (uartUtils == null) {
            return false;
        }

        CommandResult cmdInfo = sendCommand(commandBuilder.blockEraseDataSendData(
                accessPassword, (char) filterBank,  filterOffset, filterLength, filterData, (char) area,
                startAddress, (char) len));

        if (cmdInfo == null) {
            return false;
        }
        return commandBuilder.parseBlockEraseDataData(cmdInfo.data);
    }

    @Override
    public boolean eraseData(String accessPassword, int area, int startAddress, int len) {
        // Delegates with the same filter values as the short readData: bank 1, offset 0, length 0,
        // data "00". No argument is checked first.
        return eraseData(accessPassword, 1, 0, 0, "00", area, startAddress, len);
    }

    @Override
    public boolean setFilter(int area, int saddr, int len, String data) {
        if (uartUtils == null) {
            return false;
        }
        CommandResult cmdInfo = sendCommand(commandBuilder.setFilterSendData((char) area, saddr, len, data));
        if (cmdInfo == null) {
            return false;
        }

        return commandBuilder.parseSetFilterData(cmdInfo.data);
    }

    @Override
    public boolean killTag(String accessPassword) {
        // Delegates with filter bank 0, unlike the bank 1 used by the short read and erase calls,
        // plus offset 0, length 0 and data "00".
        return killTag(accessPassword, 0, 0, 0, "00");

    }

    @Override
    public boolean killTag(String accessPassword, int filterBank, int filterOffset, int filterLength, String filterData) {
        if (uartUtils == null) {
            return false;
        }
        CommandResult cmdInfo = sendCommand(commandBuilder.getKillSendData(accessPassword, filterBank, filterOffset, filterLength, filterData));
        if (cmdInfo == null) {
            return false;
        }
        return commandBuilder.parseKillData(cmdInfo.data);
    }

    @Override
    public int getTemperature() {
        if (uartUtils == null) {
            return -1;
        }
        CommandResult cmdInfo = sendCommand(commandBuilder.getTemperatureSendData());
        if (cmdInfo == null) {
            return -1;
        }
        return commandBuilder.parseTemperatureData(cmdInfo.data);
    }

    @Override
    public boolean uhfJump2Boot() {
        if (uartUtils == null) {
            return false;
        }
        // The jump command always carries the fixed argument 0x01.
        CommandResult cmdInfo = sendCommand(commandBuilder.uhfJump2BootSendData((char) 0x01));
        if (cmdInfo == null) {
            return false;
        }

        return commandBuilder.parseUHFJump2BootData(cmdInfo.data);
    }

    @Override
    public boolean uhfStartUpdate() {
        if (uartUtils == null) {
            return false;
        }
        CommandResult cmdInfo = sendCommand(commandBuilder.uhfStartUpdateSendData());
        if (cmdInfo == null) {
            return false;
        }

        return commandBuilder.parseUHFStartUpdateData(cmdInfo.data);
    }

    @Override
    public boolean uhfUpdating(byte[] updateBuffer) {
        if (uartUtils == null) {
            return false;
        }
        // The update frame always carries exactly 64 bytes. A shorter buffer is zero-padded and a
        // longer one is cut: 10 bytes leave loadData[10] to loadData[63] at 0, and 100 bytes send
        // only the first 64. A caller must therefore pass an image in 64-byte chunks. A null
        // buffer throws NullPointerException.
        byte[] loadData = new byte[64];

        if (updateBuffer.length < 64) {
            for (int i = 0; i < updateBuffer.length; i++) {
                loadData[i] = updateBuffer[i];
            }
        } else {
            for (int i = 0; i < 64; i++) {
                loadData[i] = updateBuffer[i];
            }
        }
        CommandResult cmdInfo = sendCommand(commandBuilder.uhfUpdatingSendData(loadData));
        if (cmdInfo == null) {
            return false;
        }

        return commandBuilder.parseUHFUpdatingData(cmdInfo.data);
    }

    @Override
    public boolean uhfStopUpdate() {
        if (uartUtils == null) {
            return false;
        }
        CommandResult cmdInfo = sendCommand(commandBuilder.UHFStopUpdateSendData());
        if (cmdInfo == null) {
            return false;
        }
        return commandBuilder.parseUHFStopUpdateData(cmdInfo.data);
    }

    @Override
    public boolean rebootAndroidDevice() {
        if (uartUtils == null) {
            return false;
        }
        CommandResult cmdInfo = sendCommand(commandBuilder.getRebootSendData());
        if (cmdInfo == null) {
            return false;
        }
        return commandBuilder.parseRebootData(cmdInfo.data);
    }


    @Override
    public String generateLockCode(ArrayList<Integer> memBankList, int lockType) {
        // A null or empty bank list and a negative lockType return null quietly. Any other
        // lockType outside 16, 32, 48 and 64 throws: -1 gives null, while 20 throws
        // IllegalArgumentException.
        if (memBankList == null || memBankList.size() == 0) {
            return null;
        }
        if (lockType < 0) {
            return null;
        }

        if (lockType != 16 && lockType != 32 && lockType != 48 && lockType != 64) {
            throw new IllegalArgumentException("lockMode error");
        }

        // The encoding comes from the shared LockCodeGenerator; this method only validates and
        // needs no open port.
        return LockCodeGenerator.getInstance().generateLockCode(memBankList, lockType);
    }

    @Override
    public boolean lockMem(String accessPassword, int filterBank, int filterOffset, int filterLength, String filterData, String lockCode) {

        if (uartUtils == null) {
            return false;
        }
        CommandResult cmdInfo = sendCommand(commandBuilder.getLockSendData(accessPassword, filterBank, filterOffset,
                 filterLength, filterData, lockCode));
        if (cmdInfo == null) {
            return false;
        }
        return commandBuilder.parseLockData(cmdInfo.data);
    }

    @Override
    public boolean lockMem(String accessPassword, String lockCode) {
        StringUtility.hexString2Chars(accessPassword);
        StringUtility.hexString2Chars(lockCode);

        // Delegates with filter bank 1, offset 0, length 0 and empty filter data, and returns the
        // delegate's result unchanged.
        if (this.lockMem(accessPassword, 1, 0, 0, "", lockCode)) {
            return true;
        }

        return false;
    }


    @Override
    public void setBuzzerOff() {
        if (uartUtils == null) {
            return;
        }
        // The reply is matched on control word 0x0D, the same as setBuzzerOn. The parsed result is
        // discarded, so a failure is silent.
        CommandResult cmdInfo = sendCommandWithWordDefault(commandBuilder.getBuzzerOffSendData(), 0x0D);
        if (cmdInfo == null) {
            return;
        }

        commandBuilder.parseBuzzerOffData(cmdInfo.data);
    }

    @Override
    public void setBuzzerOn(int ms) {
        if (uartUtils == null) {
            return;
        }

        // The range check runs after the port check, so with no port an out-of-range ms returns
        // quietly instead of throwing. When a port exists, 99 and 65536 throw, and 65535 is the
        // largest 16-bit unsigned value.
        if (ms < 100 || ms > 65535) {
            throw new IllegalArgumentException("Invalid parameter!");
        }


        CommandResult cmdInfo = sendCommandWithWordDefault(commandBuilder.getBuzzerOnSendData(ms), 0x0D);
        if (cmdInfo == null) {
            return;
        }

        commandBuilder.parseBuzzerOnData(cmdInfo.data);
    }

    @Override
    public String getTcpServiceVersion() {
        return null;
    }

    @Override
    public boolean setEthernetConfigInfo(UhfIpConfig ipConfig) {
        return false;
    }

    @Override
    public boolean setWifiConfigInfo(WifiConfig wifiConfig) {
        return false;
    }

    @Override
    public boolean setTcpServicePort(int port) {
        return false;
    }

    @Override
    public String getWifiInfo() {
        return null;
    }

    @Override
    public boolean openWifi() {
        return false;
    }

    @Override
    public boolean closeWifi() {
        return false;
    }

    @Override
    public String getAndroidDeviceHardwareVersion() {
        return null;
    }

    @Override
    public void readyUpgradeTcpService() {

    }

    @Override
    public boolean setUpgradeTcpServiceData(byte[] data) {
        return false;
    }

    @Override
    public boolean startUpgradeTcpService() {
        return false;
    }

    /**
     * Called on the inventory thread once for each tag read. Replacing it while inventory runs
     * affects the next tag delivered.
     */
    private IUHFInventoryCallback inventoryCallback = null;

    @Override
    public void setInventoryCallback(IUHFInventoryCallback callback) {
        this.inventoryCallback = callback;
    }

    @Override
    public void setUpgradeProgress(IUpgradeProgress upgradeProgress) {

    }

    @Override
    public void setUHFGPIOStateCallback(IUHFGPIOStateCallback uhfgpioStateCallback) {

    }


    @Override
    public String getEthernetIpConfig() {
        return null;
    }

    @Override
    public String getWifiIpConfig() {
        return null;
    }

    @Override
    public boolean setEthernetIpDynamicAssign() {
        return false;
    }

    @Override
    public boolean uhfGBTagLock(String password, int lockObject, int lockType, int lockOpeType) {
        return false;
    }

    @Override
    public boolean uhfGBTagLock(String accessPassword, int area, int memOffset, int bitCount, String lockData, int lockObject, int lockType, int lockOpeType) {
        return false;
    }

    @Override
    public boolean writeDataToEpc(String accessPassword, int filterBank, int filterOffset, int filterLength, String filterData, String writeData) {
        return false;
    }

    @Override
    public boolean writeDataToEpc(String accessPassword, String writeData) {
        return false;
    }

    @Override
    public byte[] getEPCAndTIDUserMode() {
        return new byte[0];
    }

    @Override
    public boolean setEPCAndTIDUserModeEx(int romMode, int wordPtr, int wordMaskLen, int filterFlag, int tidFlag) {
        return false;
    }

    @Override
    public int getEPCAndTIDUserModeEx(int[] romMode, int[] wordPtr, int[] wordMaskLen, int[] filterFlag) {
        return 0;
    }

    @Override
    public boolean uhfBlockPermalock(String accessPassword, int filterBank, int filterOffset, int filterLength, String filterData, int readLock, int bank, int blockPtr, int blockRange, byte[] mask) {
        return false;
    }

    @Override
    public boolean setPwm(int inventoryCycle, int inventoryTimes) {
        return false;
    }

    @Override
    public int[] getPwm() {
        return new int[0];
    }

    @Override
    public boolean setQTPara(boolean quite) {
        return false;
    }

    @Override
    public int[] getQTPara() {
        return new int[0];
    }

    @Override
    public void setConnectionStatusCallback(ConnectionStatusCallback<Object> callback) {
        // Stored for updateStatus, so it only sees status changes made after it is set.
        this.connectionCallback = callback;
    }

    @Override
    public ConnectionStatus getConnectStatus() {
        return null;
    }

    /**
     * True from a successful startInventoryTag until the next stopInventory or free.
     * startInventoryTag refuses to start while it is set.
     */
    protected boolean working = false;

    @Override
    public boolean isWorking() {
        return working;
    }

    @Override
    public boolean stopLocation() {
        return false;
    }

    @Override
    public boolean startLocation(Context context, String epc, int bank, int startAddress, IUHFLocationCallback callback) {
        return false;
    }


    /**
     * 接收应答,需要加锁
     */
    protected synchronized CommandResult fetchResponse(int commandCode) {
        // A single lookup with no waiting: null when the parser holds no matching reply yet.
        // Control word -1 is passed, as in sendCommand.
        CommandResult cr = uartUtils.getResponseParser().findResponse(commandCode, -1);
        return cr;


    }

    protected CommandResult sendCommandWithWord(byte[] data, int controlWord) {
        // Neither uartUtils nor isOpen is checked. The reply is looked up once right after
        // sending, so null is returned unless the parser already holds it.
        boolean ok = uartUtils.send(data);
        if (ok) {
            // The expected response code is the byte at index 4 of the frame, read unsigned, plus
            // one: 0x10 there means waiting for 0x11, and 0xFF gives 0x100 because the sum is an
            // int. The frame needs at least five bytes.
            int plen = (int) data[4] & 0xff;
            int commandCode = plen + 1;
            CommandResult cmdInfo = uartUtils.getResponseParser().findResponse(commandCode, controlWord);
            LogUtility_qcom.myLogDebug(logTag, "cmdInfo" + cmdInfo + "  controlWord=" + controlWord);
            return cmdInfo;
        } else {
            return null;
        }
    }

    /**
     * 延迟分析长度和指令
     * 需要加锁
     */
    protected synchronized CommandResult waitResponse(int commandCode, int controlWord) {
        // Waits up to commandTimeout, 2000 ms unless changed.
        CommandResult cr = waitResponseTimed(commandCode, controlWord, commandTimeout);
        return cr;
    }

    /**
     * 延迟分析长度和指令
     * 需要加锁
     */
    protected synchronized CommandResult waitResponseTimed(int commandCode, int controlWord, int timeout) {
        // elapsedRealtime is monotonic, so a wall-clock change neither stretches nor cuts the
        // wait.
        long mSysClock = SystemClock.elapsedRealtime();
        boolean ok = uartUtils.isOpen();
        if (!ok) {
            return null;
        }
        // Polls about every 1 ms until a match or the timeout. The code to match comes from the
        // caller, not from a frame, and only the first of several matches is returned.
        while (SystemClock.elapsedRealtime() - mSysClock < timeout) {
            List<CommandResult> infoList = uartUtils.getResponseParser().findResponses(commandCode, controlWord);
            if (infoList != null) {
                CommandResult cmdInfo = infoList.get(0);
                return cmdInfo;
            }
            SystemClock.sleep(1);
        }
        return null;
    }

    /**
     * 延迟分析字符串
     * 如果分析到响应命令，立即返回
     * 如果指定时间内未收到，返回null
     */
    protected List<CommandResult> sendCommandForResponses(byte[] command, int controlWord, int timeout) {
        // The timeout is measured from before the send, so time spent sending counts against it.
        long mSysClock = SystemClock.elapsedRealtime();
        boolean ok = uartUtils.isOpen();
        if (!ok) {
            return null;
        }
        ok = uartUtils.send(command);
        if (ok) {
            int plen = (int) command[4] & 0xff;
            int responseCommandCode = plen + 1;
            while (SystemClock.elapsedRealtime() - mSysClock < timeout) {

                List<CommandResult> infoList = uartUtils.getResponseParser().findResponses(responseCommandCode, controlWord);
                if (infoList != null) {
                    // Returns the whole list from the first pass that finds any match; replies
                    // that arrive after that pass are not included.
                    return infoList;
                }
                SystemClock.sleep(1);
            }
        }
        // Null covers a closed port, a failed send and a timeout alike.
        return null;
    }

    protected CommandResult sendCommand(byte[] command) {
        // Used by command methods that match on the response code only, with control word -1 and
        // the default timeout.
        CommandResult result = sendCommandTimed(command, -1, commandTimeout);
        return result;
    }

    protected CommandResult sendCommandWithWordDefault(byte[] command, int controlWord) {
        // Used where the reply must also match a control word: openUhf2 with 0x37 and the two
        // buzzer calls with 0x0D.
        CommandResult result = sendCommandTimed(command, controlWord, commandTimeout);
        return result;
    }

    /**
     * 延迟分析字符串
     * 如果分析到响应命令，立即返回
     * 如果指定时间内未收到，返回null
     */
    protected CommandResult sendCommandTimed(byte[] command, int controlWord, int timeout) {
        // Trace with a 2000 ms timeout: if the reply is parsed 15 ms after the send, the loop runs
        // roughly 15 times and returns it; with no reply it returns null once 2000 ms have passed
        // since the start.
        long mSysClock = SystemClock.elapsedRealtime();
        boolean ok = uartUtils.isOpen();
        if (!ok) {
            return null;
        }
        ok = uartUtils.send(command);
        if (ok) {
            int plen = (int) command[4] & 0xff;
            int responseCommandCode = plen + 1;
            while (SystemClock.elapsedRealtime() - mSysClock < timeout) {
                List<CommandResult> infoList = uartUtils.getResponseParser().findResponses(responseCommandCode, controlWord);
                if (infoList != null) {
                    // Only the first match of the pass is returned; any further matches from the
                    // same pass are not part of the result.
                    CommandResult cmdInfo = infoList.get(0);
                    return cmdInfo;
                }
                SystemClock.sleep(1);
            }
        }
        return null;
    }

    /**
     * Last status given to updateStatus. It starts null and is read by init to skip a repeated
     * connect.
     */
    private ConnectionStatus connectionStatus;

    protected void updateStatus(ConnectionStatus status) {
        // The callback runs on the caller's thread with an empty message, before this field takes
        // the new value.
        if (connectionCallback != null) {
            connectionCallback.getStatus(status, "");
        }
        this.connectionStatus = status;
    }

    /**
     * Cleared at the start of each inventory when non-null.
     */
    protected List<UHFTAGInfo> tagList = null;
    /**
     * Holds the single running inventory thread, or null when inventory is not running.
     */
    private InventoryThread inventoryThread = null;


    /**
     * Runs from startInventoryTag until stopInventory or free. It is an inner class, so it reads
     * the reader's port, callback and command builder directly.
     */
    class InventoryThread extends Thread {
        /**
         * requestStop also takes the lock and notifies, which wakes the thread so it reads the flag
         * again.
         */
        volatile boolean stopped = false;
        /**
         * Used only for the 100 ms idle wait in run and the wake-up from requestStop.
         */
        Object lock = new Object();

        public InventoryThread() {
            stopped = false;
        }

        /**
         * Last blink time in milliseconds for each antenna string. It is touched only by blinkAnt,
         * which runs on this thread.
         */
        private HashMap<String, Long> lastBlinkTimes = new HashMap<>();

        private void blinkAnt(String strAnt) {
            // A tag with no antenna string causes no blink.
            if (strAnt == null || strAnt.isEmpty()) {
                return;
            }

            // Limits blinking to one command per antenna per 300 ms. With reads on antenna "1" at
            // 0, 200 and 350 ms, the first blinks, the second is skipped because 200 is not over
            // 300, and the third blinks. A gap of exactly 300 ms is skipped.
            Long temp = lastBlinkTimes.get(strAnt);
            if (temp == null) {
                lastBlinkTimes.put(strAnt, System.currentTimeMillis());
                setAntBlink(strAnt);
            } else {
                long lastTime = temp.longValue();
                long dur = System.currentTimeMillis() - lastTime;
                long SHOW_MIN_TIME = 300;//小于保持时长，则不点亮LED
                if (dur > SHOW_MIN_TIME) {
                    lastBlinkTimes.put(strAnt, System.currentTimeMillis());
                    setAntBlink(strAnt);
                }
            }
        }

        private void setAntBlink(String strAnt) {
            LogUtility_qcom.myLogV(logTag, "setAntBlink strAnt=" + strAnt);
            // Antenna n sets bit n-1 of bs[1], so "3" gives 0x04. bs[0] stays 0, and any string
            // other than "1" to "8" sends both bytes as 0.
            byte[] bs = new byte[2];
            if ("1".equals(strAnt))
                bs[1] = 0x01;
            else if ("2".equals(strAnt))
                bs[1] = 0x02;
            else if ("3".equals(strAnt))
                bs[1] = 0x04;
            else if ("4".equals(strAnt))
                bs[1] = 0x08;
            else if ("5".equals(strAnt))
                bs[1] = 0x10;
            else if ("6".equals(strAnt))
                bs[1] = 0x20;
            else if ("7".equals(strAnt))
                bs[1] = 0x40;
            else if ("8".equals(strAnt))
                bs[1] = (byte) 0x80;

            byte[] sendData = commandBuilder.getAntBlinkSendData(bs);
            // No reply is awaited, so blinking never holds up the read loop for a reply timeout.
            uartUtils.send(sendData);
        }

        @Override
        public void run() {

            LogUtility_qcom.myLogDebug(logTag, "start InventoryThread! isRuning=" + working + " isFilterRepeat=");
            while (!stopped) {
                UHFTAGInfo mTag = null;
                // Null means no tag report was buffered at this moment.
                mTag = readTagFromBuffer();
                if (mTag == null) {
                    try {
                        synchronized (lock) {
                            // Each idle wait lasts at most 100 ms, so new reports are picked up
                            // soon; the notify in requestStop ends the wait early.
                            lock.wait(100);
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        // An interrupt does not end the loop; only the stopped flag does.
                        continue;
                    }
                    continue;
                }
                // Rechecked after the read, so no tag is delivered once a stop has been requested;
                // the tag just read is dropped.
                if (stopped) {
                    break;
                }
                String ant = mTag.getAnt();

                blinkAnt(ant);
                if (inventoryCallback != null) {
                    LogUtility_qcom.isDebug();
                    // The callback runs on this thread, so a slow callback delays reading the next
                    // report.
                    inventoryCallback.callback(mTag);
                }
            }
            LogUtility_qcom.myLogDebug(logTag, "退出盘点线程 end InventoryThread! isRuning=" + working);
        }

        public void requestStop() {
            LogUtility_qcom.myLogDebug(logTag, "停止盘点线程!");
            // The flag is set before notifying, so the woken thread sees it as true when it
            // rechecks the loop condition.
            stopped = true;
            synchronized (lock) {
                lock.notifyAll();
            }
        }
    }

    /**
     * bs[1] holds ANT1-ANT8, bs[0] holds ANT9-ANT16, one bit per antenna.
     */
    @Override
    public List<AntennaState> getANT() {
        if (uartUtils == null) {
            return null;
        }
        CommandResult cmdInfo = sendCommand(commandBuilder.getAntSendData());
        if (cmdInfo == null) {
            return null;
        }
        byte[] bs = commandBuilder.parseGetAntData(cmdInfo.data);
        // Fewer than two bytes gives null, because both bytes are read below.
        if (bs == null || bs.length < 2) {
            return null;
        }
        // Always 16 entries, ANT1 to ANT16 in order. For example bs[1] = 0x05 and bs[0] = 0x80
        // mark ANT1, ANT3 and ANT16 enabled and all others disabled.
        List<AntennaState> antennaStateList = new ArrayList<>();
        antennaStateList.add(new AntennaState(AntennaEnum.ANT1, ((bs[1] & 0x01) != 0) ? true : false));
        antennaStateList.add(new AntennaState(AntennaEnum.ANT2, ((bs[1] & 0x02) != 0) ? true : false));
        antennaStateList.add(new AntennaState(AntennaEnum.ANT3, ((bs[1] & 0x04) != 0) ? true : false));
        antennaStateList.add(new AntennaState(AntennaEnum.ANT4, ((bs[1] & 0x08) != 0) ? true : false));
        antennaStateList.add(new AntennaState(AntennaEnum.ANT5, ((bs[1] & 0x10) != 0) ? true : false));
        antennaStateList.add(new AntennaState(AntennaEnum.ANT6, ((bs[1] & 0x20) != 0) ? true : false));
        antennaStateList.add(new AntennaState(AntennaEnum.ANT7, ((bs[1] & 0x40) != 0) ? true : false));
        antennaStateList.add(new AntennaState(AntennaEnum.ANT8, ((bs[1] & 0x80) != 0) ? true : false));
        antennaStateList.add(new AntennaState(AntennaEnum.ANT9, ((bs[0] & 0x01) != 0) ? true : false));
        antennaStateList.add(new AntennaState(AntennaEnum.ANT10, ((bs[0] & 0x02) != 0) ? true : false));
        antennaStateList.add(new AntennaState(AntennaEnum.ANT11, ((bs[0] & 0x04) != 0) ? true : false));
        antennaStateList.add(new AntennaState(AntennaEnum.ANT12, ((bs[0] & 0x08) != 0) ? true : false));
        antennaStateList.add(new AntennaState(AntennaEnum.ANT13, ((bs[0] & 0x10) != 0) ? true : false));
        antennaStateList.add(new AntennaState(AntennaEnum.ANT14, ((bs[0] & 0x20) != 0) ? true : false));
        antennaStateList.add(new AntennaState(AntennaEnum.ANT15, ((bs[0] & 0x40) != 0) ? true : false));
        antennaStateList.add(new AntennaState(AntennaEnum.ANT16, ((bs[0] & 0x80) != 0) ? true : false));

        return antennaStateList;
    }

    @Override
    public boolean setAntennaWorkTime(AntennaEnum antennaEnum, int i) {
        return false;
    }

    @Override
    public int getAntennaWorkTime(AntennaEnum antennaEnum) {
        return 0;
    }

    /**
     * bs[1] holds ANT1-ANT8, bs[0] holds ANT9-ANT16, one bit per antenna.
     */
    @Override
    public boolean setANT(List<AntennaState> ant) {

        if (uartUtils == null) {
            return false;
        }
        // More than 16 entries is refused. Fewer are allowed, and any antenna not listed ends up
        // disabled because its bit stays 0.
        if (ant == null || ant.size() > 16) {
            return false;
        }
        byte[] bs = new byte[2];
        for (int i = 0; i < ant.size(); i++) {
            // Disabled entries set no bit, and a repeated enabled antenna only sets the same bit
            // again. For example, ANT2 and ANT10 enabled give bs[1] = 0x02 and bs[0] = 0x02. A
            // null entry throws NullPointerException.
            if (ant.get(i).isEnable()) {
                if (ant.get(i).getAntennaName() == AntennaEnum.ANT1) {
                    bs[1] = (byte) (bs[1] | 0x01);
                } else if (ant.get(i).getAntennaName() == AntennaEnum.ANT2) {
                    bs[1] = (byte) (bs[1] | 0x02);
                } else if (ant.get(i).getAntennaName() == AntennaEnum.ANT3) {
                    bs[1] = (byte) (bs[1] | 0x04);
                } else if (ant.get(i).getAntennaName() == AntennaEnum.ANT4) {
                    bs[1] = (byte) (bs[1] | 0x08);
                } else if (ant.get(i).getAntennaName() == AntennaEnum.ANT5) {
                    bs[1] = (byte) (bs[1] | 0x10);
                } else if (ant.get(i).getAntennaName() == AntennaEnum.ANT6) {
                    bs[1] = (byte) (bs[1] | 0x20);
                } else if (ant.get(i).getAntennaName() == AntennaEnum.ANT7) {
                    bs[1] = (byte) (bs[1] | 0x40);
                } else if (ant.get(i).getAntennaName() == AntennaEnum.ANT8) {
                    bs[1] = (byte) (bs[1] | 0x80);
                } else if (ant.get(i).getAntennaName() == AntennaEnum.ANT9) {
                    bs[0] = (byte) (bs[0] | 0x01);
                } else if (ant.get(i).getAntennaName() == AntennaEnum.ANT10) {
                    bs[0] = (byte) (bs[0] | 0x02);
                } else if (ant.get(i).getAntennaName() == AntennaEnum.ANT11) {
                    bs[0] = (byte) (bs[0] | 0x04);
                } else if (ant.get(i).getAntennaName() == AntennaEnum.ANT12) {
                    bs[0] = (byte) (bs[0] | 0x08);
                } else if (ant.get(i).getAntennaName() == AntennaEnum.ANT13) {
                    bs[0] = (byte) (bs[0] | 0x10);
                } else if (ant.get(i).getAntennaName() == AntennaEnum.ANT14) {
                    bs[0] = (byte) (bs[0] | 0x20);
                } else if (ant.get(i).getAntennaName() == AntennaEnum.ANT15) {
                    bs[0] = (byte) (bs[0] | 0x40);
                } else if (ant.get(i).getAntennaName() == AntennaEnum.ANT16) {
                    bs[0] = (byte) (bs[0] | 0x80);
                }

            }
        }
        // The mask is always sent with the fixed leading argument 0x01.
        CommandResult cmdInfo = sendCommand(commandBuilder.setAntSendData((char) 0x01, bs));
        if (cmdInfo == null) {
            return false;
        }

        return commandBuilder.parseSetAntData(cmdInfo.data);
    }


    @Override
    public boolean setAntennaPower(AntennaEnum antennaEnum, int i) {
        return false;
    }

    @Override
    public List<AntennaPowerEntity> getAntennaPower() {
        return null;
    }
}
