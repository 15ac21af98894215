/*
 * Drives a UHF RFID reader over a USB-to-serial port. Most operations follow one pattern:
 * commandFactory builds a request frame, usbPort.sendAndReceive sends it and waits for a reply,
 * and a matching parse method decodes the reply's data bytes; a missing reply becomes false, null
 * or -1. Connection state lives in connectStatus and changes only through notifyStatus, which is
 * called from init, from free and from UsbStatusListener when the port reports a change.
 * Continuous inventory is asynchronous: startInventoryTag only sends the start frame and sets
 * inventorying, and if an inventory callback was registered beforehand, InventoryThread polls
 * readTagFromBuffer and hands each tag to that callback. A successful init must come before any
 * command, and stopInventory only sends while connected.
 */
package com.rscja.team.qcom.deviceapi;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.os.SystemClock;
import android.util.Log;

import com.rscja.deviceapi.UhfBase;
import com.rscja.deviceapi.entity.AntennaConnectState;
import com.rscja.deviceapi.entity.AntennaPowerEntity;
import com.rscja.deviceapi.entity.AntennaState;
import com.rscja.deviceapi.entity.Gen2Entity;
import com.rscja.deviceapi.entity.InventoryModeEntity;
import com.rscja.deviceapi.entity.InventoryParameter;
import com.rscja.deviceapi.entity.ReaderIPEntity;
import com.rscja.deviceapi.entity.TagInfoRule;
import com.rscja.deviceapi.entity.UHFTAGInfo;
import com.rscja.deviceapi.enums.AntennaEnum;
import com.rscja.deviceapi.interfaces.ConnectionStatus;
import com.rscja.deviceapi.interfaces.ConnectionStatusCallback;
import com.rscja.deviceapi.interfaces.IRFIDWithUHFUrxUsbToUart;
import com.rscja.deviceapi.interfaces.IUHFInventoryCallback;
import com.rscja.team.qcom.uhfhandler.UhfDataHandleBase;
import com.rscja.team.qcom.usb.UrxUsbDevice;
import com.rscja.team.qcom.usb.pl2302.Pl2302UsbPort;
import com.rscja.team.qcom.utility.LogUtility_qcom;
import com.rscja.utility.StringUtility;

import java.util.ArrayList;
import java.util.List;

/**
 * Process-wide singleton, so every caller shares one usbPort, one connectStatus and one
 * inventorying flag, and commands issued from different threads all travel over the same port.
 */
public class UhfUsbReader extends UhfBase implements IRFIDWithUHFUrxUsbToUart {
    /**
     * Volatile so that the double-checked locking in getInstance never publishes a partly
     * constructed reader to another thread.
     */
    private static volatile UhfUsbReader instance;
    /**
     * Read once when the singleton is built, so the debug-gated Log.d calls below ignore later
     * changes to the LogUtility_qcom debug setting.
     */
    private boolean debugEnabled = LogUtility_qcom.isDebug();
    /**
     * Builds request frames and parses replies; several methods fetch
     * UhfProtocolParser.getInstance7() again instead of reading this field.
     */
    private UhfProtocolParser commandFactory = null;
    /**
     * Created once in the constructor and reused across every init/free cycle; all request/reply
     * traffic and tag polling go through it.
     */
    private UrxUsbDevice usbPort = null;
    /**
     * Starts DISCONNECTED so the first init goes ahead; init short-circuits on CONNECTED, and
     * stopInventory refuses to send unless it is CONNECTED.
     */
    private ConnectionStatus connectStatus = ConnectionStatus.DISCONNECTED;
    /**
     * Optional listener told about every status change before connectStatus is updated; null means
     * nobody is told.
     */
    private ConnectionStatusCallback<Object> statusCallback = null;
    private Context context = null;
    private IUHFInventoryCallback inventoryCallback = null;
    /**
     * Holds -1 until init(UsbDevice, Context) runs, then the return value of openPort, where 0
     * means the port opened; no other command updates it.
     */
    private int errorCode = -1;
    /**
     * Set true only after the start frame has been written; cleared by stopInventory and by
     * UsbStatusListener on disconnect. InventoryThread reads it to choose how long to wait between
     * polls.
     */
    private boolean inventorying = false;
    private String logTag = "RFIDWithUHFUrxUart";
    /**
     * Null whenever no poller is running; created lazily by startInventoryThread and cleared only
     * by stopInventoryThread.
     */
    private InventoryThread inventoryThread = null;

    /**
     * The listener attached here routes port-level status changes through UsbStatusListener, which
     * clears inventory state before passing the status on.
     */
    private UhfUsbReader() {
        commandFactory = UhfProtocolParser.getInstance7();
        usbPort = new UrxUsbDevice(new Pl2302UsbPort());
        usbPort.setConnectionStatusCallback(new UsbStatusListener());
    }

    /**
     * Double-checked locking: the unsynchronized first check keeps later calls lock-free, and the
     * second check inside the lock stops two threads that both saw null from each building a
     * reader.
     */
    public static UhfUsbReader getInstance() {
        if (instance == null) {
            synchronized (UhfUsbReader.class) {
                if (instance == null) {
                    instance = new UhfUsbReader();
                }
            }
        }
        return instance;
    }

    /**
     * Reports the outcome of the last port open, not the last command; a failed read or write
     * leaves it untouched.
     */
    @Override
    public int getErrCode() {
        return errorCode;
    }

    /**
     * Returns true at once when already CONNECTED, without opening the given device, even if it
     * differs from the one in use. Otherwise the callback sees CONNECTING first, then CONNECTED or
     * DISCONNECTED depending on openPort.
     */
    @Override
    public boolean init(UsbDevice uart_device, Context context) {
        if (context == null) {
            return false;
        } else if (connectStatus == ConnectionStatus.CONNECTED) {
            Log.d(logTag, "already connected!");
            return true;
        } else {
            this.context = context;

            notifyStatus(ConnectionStatus.CONNECTING, uart_device);

            // The port receives the Context before openPort is attempted; the result of openPort
            // decides success and is kept for getErrCode.
            usbPort.init(context);
            errorCode = usbPort.openPort(uart_device);
            if (errorCode == 0) {
                LogUtility_qcom.myLogInfo(logTag, "init()=> " + "OPEN_SUCCESS");
                notifyStatus(ConnectionStatus.CONNECTED, uart_device);

            } else {
                LogUtility_qcom.myLogInfo(logTag, "init()=> " + "OPEN_FAIL");
                notifyStatus(ConnectionStatus.DISCONNECTED, uart_device);
                return false;
            }
            return true;
        }
    }

    /**
     * Picks the first device from the port's device list and hands it to the other init; a null or
     * empty list returns false without reporting any status.
     */
    @Override
    public boolean init(Context context) {
        if (context == null) {
            return false;
        }
        List<UsbDevice> uartDeiveList = usbPort.getDeviceList(context);
        if (uartDeiveList != null && uartDeiveList.size() != 0) {
            return init(uartDeiveList.get(0), context);
        }
        return false;
    }

    /**
     * Inventory is stopped first because stopInventory only sends its stop frame while still
     * CONNECTED; after closeport that would no longer hold. Always returns true and reports
     * DISCONNECTED with whatever device closeport hands back.
     */
    @Override
    public boolean free() {
        if (isInventorying()) {
            stopInventory();
        }
        UsbDevice usbDevice = usbPort.closeport();

        notifyStatus(ConnectionStatus.DISCONNECTED, usbDevice);
        return true;
    }

    @Override
    public String getVersion() {
        // Typical request/reply shape used throughout: a null from sendAndReceive means no reply
        // arrived, and it is passed on to the caller as null here.
        byte[] data = commandFactory.getVersionSendData();
        UhfDataHandleBase.CmdInfo cmdInfo;
        if ((cmdInfo = usbPort.sendAndReceive(data)) == null) {
            return null;
        }
        String vesionString = commandFactory.parseVersionData(cmdInfo.data);
        LogUtility_qcom.myLogInfo(logTag, "getVersion() vesionString:" + vesionString);
        return vesionString;
    }

    @Override
    public boolean enableBeep() {
        UhfDataHandleBase.CmdInfo cmdInfo;

        if ((cmdInfo = usbPort.sendAndReceive(commandFactory.getBeepSendData(true))) == null) {
            return false;
        }
        // Success is judged by the same set-reply parser that disableBeep uses.
        return commandFactory.parseBeepData(cmdInfo.data);
    }

    @Override
    public boolean disableBeep() {
        byte[] data;
        UhfDataHandleBase.CmdInfo cmdInfo;
        data = commandFactory.getBeepSendData(false);

        if ((cmdInfo = usbPort.sendAndReceive(data)) == null) {
            return false;
        }
        return commandFactory.parseBeepData(cmdInfo.data);
    }

    /**
     * Only a parsed value of exactly 1 counts as enabled. A missing reply also yields false, so
     * false does not tell "beep off" apart from "no answer".
     */
    @Override
    public boolean isEnableBeep() {
        UhfDataHandleBase.CmdInfo cmdInfo;

        if ((cmdInfo = usbPort.sendAndReceive(commandFactory.getReaderBeepStatusSendData())) == null) {
            return false;
        }
        return (commandFactory.parseGetReaderBeepStatusData(cmdInfo.data) == 1 ? true : false);

    }

    /**
     * The entity is encoded entirely by setReaderIpSendData; success depends only on the parsed
     * set-reply.
     */
    @Override
    public boolean setUhfReaderIP(ReaderIPEntity readerIPEntity) {
        byte[] data = commandFactory.setReaderIpSendData(readerIPEntity);
        UhfDataHandleBase.CmdInfo cmdInfo;

        if ((cmdInfo = usbPort.sendAndReceive(data)) == null) {
            return false;
        }
        return commandFactory.parseSetReaderIpData(cmdInfo.data);

    }

    @Override
    public ReaderIPEntity getUhfReaderIP() {

        UhfDataHandleBase.CmdInfo cmdInfo;
        if ((cmdInfo = usbPort.sendAndReceive(commandFactory.getReaderIpSendData())) == null) {
            return null;
        }
        return commandFactory.parseGetReaderIpData(cmdInfo.data);

    }

    /**
     * Reads the reader's destination address through a freshly fetched parser instance; null when
     * no reply arrives.
     */
    @Override
    public ReaderIPEntity getDestIP() {
        UhfDataHandleBase.CmdInfo cmdInfo;

        if ((cmdInfo = usbPort.sendAndReceive(UhfProtocolParser.getInstance7().getReaderDestIpSendData())) == null) {
            return null;
        }
        return UhfProtocolParser.getInstance7().parseGetReaderDestIpData(cmdInfo.data);

    }

    @Override
    public boolean setDestIP(ReaderIPEntity ipEntity) {
        UhfDataHandleBase.CmdInfo cmdInfo;
        byte[] data = UhfProtocolParser.getInstance7().setReaderDestIpSendData(ipEntity);
        if ((cmdInfo = usbPort.sendAndReceive(data)) == null) {
            return false;
        }
        return UhfProtocolParser.getInstance7().parseSetReaderDestIpData(cmdInfo.data);

    }

    /**
     * Read-modify-write of the antenna enable mask: current states are fetched with getANT, the
     * requested entries are merged in, and the full 16-bit mask is sent. Null or more than 16
     * entries is rejected before any I/O.
     */
    @Override
    public boolean setANT(List<AntennaState> ants) {
        if (ants == null || ants.size() > 16) {
            return false;
        }

        // Two-byte mask: data[1] holds ANT1 to ANT8 in bits 0 to 7, and data[0] holds ANT9 to
        // ANT16 in bits 0 to 7.
        byte[] data = new byte[2];
        //先读取当前天线状态,再设置天线状态
        List<AntennaState> tempAnts = getANT();
        // If the current state cannot be read, nothing is sent, so a partial request can never
        // switch off antennas that were not mentioned.
        if (tempAnts == null) {
            LogUtility_qcom.myLogDebug(logTag, "getANT fail");
            return false;
        }
        // Antennas absent from ants keep their current state; when ants names one antenna twice,
        // the later entry wins. Example: ANT1 and ANT2 on, ants = [ANT2 off, ANT3 on] leaves ANT1
        // and ANT3 on.
        for (AntennaState temp : tempAnts) {
            for (AntennaState ant : ants) {
                if (temp.getAntennaName() == ant.getAntennaName()) {
                    temp.setEnable(ant.isEnable());
                }
            }
        }

        int j;
        // Continuing the example, ANT1 sets bit 0 and ANT3 sets bit 2 of data[1], giving data =
        // {0x00, 0x05}; ANT10 would instead set 0x02 in data[0].
        for (j = 0; j < tempAnts.size(); ++j) {
            if (tempAnts.get(j).isEnable()) {
                switch (tempAnts.get(j).getAntennaName()) {
                    case ANT1:
                        data[1] |= (0x01 << 0);
                        break;
                    case ANT2:
                        data[1] |= (0x01 << 1);
                        break;
                    case ANT3:
                        data[1] |= (0x01 << 2);
                        break;
                    case ANT4:
                        data[1] |= (0x01 << 3);
                        break;
                    case ANT5:
                        data[1] |= (0x01 << 4);
                        break;
                    case ANT6:
                        data[1] |= (0x01 << 5);
                        break;
                    case ANT7:
                        data[1] |= (0x01 << 6);
                        break;
                    case ANT8:
                        data[1] |= (0x01 << 7);
                        break;
                    case ANT9:
                        data[0] |= (0x01 << 0);
                        break;
                    case ANT10:
                        data[0] |= (0x01 << 1);
                        break;
                    case ANT11:
                        data[0] |= (0x01 << 2);
                        break;
                    case ANT12:
                        data[0] |= (0x01 << 3);
                        break;
                    case ANT13:
                        data[0] |= (0x01 << 4);
                        break;
                    case ANT14:
                        data[0] |= (0x01 << 5);
                        break;
                    case ANT15:
                        data[0] |= (0x01 << 6);
                        break;
                    case ANT16:
                        data[0] |= (0x01 << 7);
                        break;
                }
            }
        }

        byte[] pData = commandFactory.setAntSendData((char) 0x01, data);
        UhfDataHandleBase.CmdInfo cmdinfo;
        if ((cmdinfo = usbPort.sendAndReceive(pData)) == null) {
            return false;
        }
        return commandFactory.parseSetAntData(cmdinfo.data);
    }

    /**
     * Decodes the same two-byte layout that setANT writes, with ant[1] holding ANT1 to ANT8 and
     * ant[0] holding ANT9 to ANT16. On success it returns exactly 16 entries in order ANT1 to
     * ANT16, and a reply shorter than two bytes gives null.
     */
    @Override
    public List<AntennaState> getANT() {
        byte[] data;
        UhfDataHandleBase.CmdInfo cmdInfo;
        data = commandFactory.getAntSendData();
        if ((cmdInfo = usbPort.sendAndReceive(data)) == null) {
            return null;
        }

        byte ant[] = commandFactory.parseGetAntData(cmdInfo.data);

        if (ant == null || ant.length < 2)
            return null;
        List<AntennaState> listAnts = new ArrayList<AntennaState>();
        // Each entry tests one bit. Example: ant = {0x01, 0x81} enables ANT1 and ANT8 from the low
        // byte and ANT9 from the high byte, and leaves every other antenna disabled.
        listAnts.add(new AntennaState(AntennaEnum.ANT1, ((ant[1] & 0x01) == 1 ? true : false)));
        listAnts.add(new AntennaState(AntennaEnum.ANT2, ((ant[1] & 0x02) == 2 ? true : false)));
        listAnts.add(new AntennaState(AntennaEnum.ANT3, ((ant[1] & 0x04) == 4 ? true : false)));
        listAnts.add(new AntennaState(AntennaEnum.ANT4, (((ant[1] & 0x08) == 8 ? true : false))));
        listAnts.add(new AntennaState(AntennaEnum.ANT5, (((ant[1] & 0x10) == 0x10 ? true : false))));
        listAnts.add(new AntennaState(AntennaEnum.ANT6, (((ant[1] & 0x20) == 0x20 ? true : false))));
        listAnts.add(new AntennaState(AntennaEnum.ANT7, (((ant[1] & 0x40) == 0x40 ? true : false))));
        listAnts.add(new AntennaState(AntennaEnum.ANT8, (((ant[1] & 0x80) == 0x80 ? true : false))));

        listAnts.add(new AntennaState(AntennaEnum.ANT9, ((ant[0] & 0x01) == 1 ? true : false)));
        listAnts.add(new AntennaState(AntennaEnum.ANT10, ((ant[0] & 0x02) == 2 ? true : false)));
        listAnts.add(new AntennaState(AntennaEnum.ANT11, ((ant[0] & 0x04) == 4 ? true : false)));
        listAnts.add(new AntennaState(AntennaEnum.ANT12, (((ant[0] & 0x08) == 8 ? true : false))));
        listAnts.add(new AntennaState(AntennaEnum.ANT13, (((ant[0] & 0x10) == 0x10 ? true : false))));
        listAnts.add(new AntennaState(AntennaEnum.ANT14, (((ant[0] & 0x20) == 0x20 ? true : false))));
        listAnts.add(new AntennaState(AntennaEnum.ANT15, (((ant[0] & 0x40) == 0x40 ? true : false))));
        listAnts.add(new AntennaState(AntennaEnum.ANT16, (((ant[0] & 0x80) == 0x80 ? true : false))));
        return listAnts;
    }

    /**
     * Power is clamped into 1..30 before encoding, so 35 is sent as 30 and 0 or negatives as 1.
     * The antenna is encoded by its enum value, and the result is the parsed set-reply.
     */
    @Override
    public boolean setAntennaPower(AntennaEnum ant, int power) {
        LogUtility_qcom.myLogDebug(logTag, "setPower");
        UhfDataHandleBase.CmdInfo cmdInfo;
        if (ant == null) {
            return false;
        }

        if (power > 30) {
            power = 30;
        } else if (power < 1) {
            power = 1;
        }

        byte[] data = commandFactory.setAntennaPowerSendData(ant.getValue(), power);

        if ((cmdInfo = usbPort.sendAndReceive(data)) == null) {
            return false;
        }
        boolean err = commandFactory.parseSetPowerData(cmdInfo.data);
        System.out.println("setPower() err :" + err);
        return err;
    }

    /**
     * Fetches every antenna's power through the list overload and scans it linearly; the first
     * matching entry wins. The result is -1 when there is no reply, the list is empty, or the
     * antenna is not listed.
     */
    @Override
    public int getAntennaPower(AntennaEnum ant) {
        List<AntennaPowerEntity> list = null;
        list = getAntennaPower();
        if (list == null || list.size() == 0) {
            return -1;
        }
        for (AntennaPowerEntity entity : list) {
            if (entity.getAnt() == ant) {
                return entity.getPower();
            }
        }
        return -1;
    }

    /**
     * Single request returning the parser's per-antenna list; null when no reply arrives.
     */
    @Override
    public List<AntennaPowerEntity> getAntennaPower() {
        UhfDataHandleBase.CmdInfo cmdInfo;
        byte[] data = commandFactory.getPowerSendData();
        if ((cmdInfo = usbPort.sendAndReceive(data)) == null) {
            return null;
        }
        return commandFactory.parseAntennaPowerData(cmdInfo.data);
    }

    /**
     * Uses a freshly fetched parser instance; -1 signals that no reply arrived, and otherwise the
     * parsed mode is returned as is.
     */
    @Override
    public int getWorkMode() {
        byte[] data;
        UhfDataHandleBase.CmdInfo cmdInfo;

        data = UhfProtocolParser.getInstance7().getWorkModeSendData();
        if ((cmdInfo = usbPort.sendAndReceive(data)) != null) {
            return UhfProtocolParser.getInstance7().parseGetWorkModeReceiveData(cmdInfo.data);
        }
        return -1;
    }

    @Override
    public boolean setWorkMode(int mode) {
        byte[] data;
        UhfDataHandleBase.CmdInfo cmdInfo;

        data = UhfProtocolParser.getInstance7().setWorkModeSendData(mode);
        if ((cmdInfo = usbPort.sendAndReceive(data)) == null) {
            return false;
        }
        return UhfProtocolParser.getInstance7().parseSetWorkModeReceiveData(cmdInfo.data);
    }

    /**
     * All four trigger parameters pass unchanged to the frame builder; no range checks happen
     * here.
     */
    @Override
    public boolean setTriggerWorkModePara(int trigger, int bank, int strLen, int addr) {
        byte[] data;
        UhfDataHandleBase.CmdInfo cmdInfo;

        data = UhfProtocolParser.getInstance7().setTriggerWorkModeParaSendData(trigger, bank, strLen, addr);
        if ((cmdInfo = usbPort.sendAndReceive(data)) == null) {
            return false;
        }
        return UhfProtocolParser.getInstance7().parseSetTriggerWorkModeParaReceiveData(cmdInfo.data);

    }

    /**
     * Returns the parsed parameter array, or null when the reader did not answer.
     */
    @Override
    public int[] getTriggerWorkModePara() {
        byte[] data;
        UhfDataHandleBase.CmdInfo cmdInfo;

        data = UhfProtocolParser.getInstance7().getTriggerWorkModeParaSendData();
        if ((cmdInfo = usbPort.sendAndReceive(data)) == null) {
            return null;
        }
        return UhfProtocolParser.getInstance7().parseGetTriggerWorkModeParaReceiveData(cmdInfo.data);
    }

    @Override
    public byte[] getInputStatus() {
        byte[] data;
        UhfDataHandleBase.CmdInfo cmdInfo;

        data = UhfProtocolParser.getInstance7().getIOControlSendData();
        if ((cmdInfo = usbPort.sendAndReceive(data)) == null) {
            return null;
        }
        return UhfProtocolParser.getInstance7().parseGetIOControlReceiveData(cmdInfo.data);
    }

    /**
     * Only the enable byte varies; the two leading arguments to the IO control frame are fixed at
     * 0x01.
     */
    @Override
    public boolean setRelayStatus(byte enable) {
        byte[] data;
        UhfDataHandleBase.CmdInfo cmdInfo;

        data = UhfProtocolParser.getInstance7().setIOControlSendData((byte) 0x01, (byte) 0x01, enable);
        if ((cmdInfo = usbPort.sendAndReceive(data)) == null) {
            return false;
        }
        return UhfProtocolParser.getInstance7().parseSetIOControlReceiveData(cmdInfo.data);
    }

    /**
     * The parsed result is a byte widened to int with sign extension, so a reply value of 0xFF
     * reads as -1, the same as the no-reply result.
     */
    @Override
    public int getFrequencyMode() {
        UhfDataHandleBase.CmdInfo cmdInfo;
        byte[] data = commandFactory.getFrequencyModeSendData();
        if ((cmdInfo = usbPort.sendAndReceive(data)) == null) {
            return -1;
        }
        byte err = commandFactory.parseGetFrequencyModeData(cmdInfo.data);
        if (debugEnabled) {
            Log.d(logTag, "getFrequencyMode() err :" + err);
        }
        return err;
    }

    @Override
    public boolean setFrequencyMode(int mode) {
        UhfDataHandleBase.CmdInfo cmdInfo;

        byte[] data = commandFactory.setFrequencyModeSendData(mode);
        if ((cmdInfo = usbPort.sendAndReceive(data)) == null) {
            return false;
        }
        boolean err = commandFactory.parseSetFrequencyModeData(cmdInfo.data);
        if (debugEnabled) {
            Log.d(logTag, "setFrequencyMode() err :" + err);
        }
        return err;
    }

    /**
     * Equivalent to passing a null parameter, which sends Q and session values of 0.
     */
    @Override
    public boolean startInventoryTag() {
        return startInventoryTag(null);
    }

    /**
     * The result-data flags choose the two bytes sent with the start frame: frequency point gives
     * 0xFF/0xFE and phase gives 0xFF/0xFF. Phase is checked second, so it wins when both are set.
     * The parameter is stored only when the start succeeds, and readTagFromBuffer uses it to parse
     * tags.
     */
    @Override
    public synchronized boolean startInventoryTag(InventoryParameter param) {
        int QValue = 0;
        int Session = 0;
        int AdrTID = 6;
        if (param != null && param.getResultData() != null) {
            if (param.getResultData().isNeedFrequencyPoint()) {
                QValue = 0xFF;
                Session = 0xFE;
            }
            if (param.getResultData().isNeedPhase()) {
                QValue = 0xFF;
                Session = 0xFF;
            }
        }
        boolean err = startInventoryTag(QValue, Session, AdrTID);
        if (err) {
            this.inventoryParameter = param;
        }
        return err;
    }

    /**
     * Already inventorying means true without sending anything. The start frame goes out with
     * sendData rather than sendAndReceive because tag reports then stream in and are picked up by
     * polling. A non-positive write count returns false and leaves state unchanged.
     */
    private synchronized boolean startInventoryTag(int QValue, int Session, int AdrTID) {

        if (inventorying) {//如果正在盘存标签,不需要发送重新进入盘点命令,直接返回true
            return true;
        }

        byte[] data = commandFactory.getStartInventoryTagSendData(new byte[]{(byte) QValue, (byte) Session});
        if (usbPort.sendData(data) <= 0) {
            return false;
        }

        // The flag is set before the thread starts, so the poller's first empty poll already uses
        // the short 10 ms wait.
        inventorying = true;
        startInventoryThread();

        return true;
    }

    /**
     * Synchronized like the inventory start/stop methods, so a reset cannot interleave with those
     * state changes on this object.
     */
    @Override
    public synchronized boolean factoryReset() {
        UhfDataHandleBase.CmdInfo cmdInfo;
        byte[] data = commandFactory.getSetSoftResetSendData();
        if ((cmdInfo = usbPort.sendAndReceive(data)) == null) {
            return false;
        }

        return commandFactory.parseSetSoftResetData(cmdInfo.data);
    }

    /**
     * Only success or failure of the set-reply comes back; getFastInventoryMode reads the state
     * back, with -1 meaning no reply.
     */
    @Override
    public boolean setFastInventoryMode(boolean enable) {
        UhfDataHandleBase.CmdInfo cmdInfo;
        byte[] data = commandFactory.requestSetFastInventoryMode(enable);
        if ((cmdInfo = usbPort.sendAndReceive(data)) == null) {
            return false;
        }
        return commandFactory.responseSetFastInventoryMode(cmdInfo.data);
    }

    @Override
    public int getFastInventoryMode() {
        UhfDataHandleBase.CmdInfo cmdInfo;
        byte[] data = commandFactory.requestGetFastInventoryMode();
        if ((cmdInfo = usbPort.sendAndReceive(data)) != null) {
            return commandFactory.responseGetFastInventoryMode(cmdInfo.data);
        }
        return -1;
    }

    /**
     * Takes the next response from the port via pollResponse and parses it as a tag report with
     * the antenna number included, using whatever InventoryParameter the last successful start
     * stored. Null means no response was available.
     */
    @Override
    public UHFTAGInfo readTagFromBuffer() {
        UHFTAGInfo uhftagInfo;
        UhfDataHandleBase.CmdInfo cmdInfo = usbPort.pollResponse();
        if (cmdInfo == null) {
            return null;
        }

        TagInfoRule rule = new TagInfoRule();
        rule.setContainAnt(true);
        rule.setInventoryParameter(inventoryParameter);
        uhftagInfo = commandFactory.parseTagEpcTidUser(cmdInfo, rule);
        return uhftagInfo;
    }

    /**
     * Returns false with state unchanged if inventory is not running or the link is not CONNECTED.
     * It tries the stop frame up to three times with a 1000 ms wait each and stops at the first
     * reply. inventorying is cleared and true returned even when no attempt got a reply.
     * InventoryThread is not stopped here; it keeps running with 200 ms idle waits.
     */
    @Override
    public synchronized boolean stopInventory() {
        if (!inventorying) {
            return false;
        }

        UhfDataHandleBase.CmdInfo cmdInfo;
        if (getConnectStatus() != ConnectionStatus.CONNECTED) {
            LogUtility_qcom.myLogDebug(logTag, "stopInventory ConnectStatus not CONNECTED");
            return false;
        }
        byte[] data = commandFactory.getStopInventorySendData();
        for (int i = 0; i < 3; i++) {
            if ((cmdInfo = usbPort.sendAndReceive(data, 1000)) != null) {
                break;
            }
        }

        inventorying = false;
        return true;
    }

    /**
     * Null or empty Memory, or a negative LockType, returns null. Any other LockType outside 16,
     * 32, 48 and 64 throws, so 20 raises IllegalArgumentException while 32 reaches the parser.
     */
    @Override
    public String generateLockCode(ArrayList<Integer> Memory, int LockType) {
        if (Memory == null || Memory.size() == 0 || LockType < 0) {
            return null;
        }
        if (LockType == 16 || LockType == 32
                || LockType == 48 || LockType == 64) {
            return UhfProtocolParser.getInstance7().generateLockCode(Memory, LockType);
        } else {
            throw new IllegalArgumentException("lockMode error");
        }
    }

    /**
     * All six arguments go straight to the frame builder; the result is the parsed lock reply,
     * false when no reply arrives.
     */
    @Override
    public boolean lockMem(String password, int MembankSet, int LockType, int LockMembank, String LockMode, String SelParm) {
        UhfDataHandleBase.CmdInfo cmdInfo;
        byte[] data = commandFactory.getLockSendData(password, MembankSet, LockType, LockMembank, LockMode, SelParm);
        if ((cmdInfo = usbPort.sendAndReceive(data)) == null) {
            return false;
        }

        boolean err = commandFactory.parseLockData(cmdInfo.data);
        if (debugEnabled) {
            Log.d(logTag, "lockMem() err :" + err);
        }
        return err;
    }

    /**
     * Delegates to the full lockMem with fixed selection arguments 1, 0, 0 and an empty mode
     * string, passing LockCode as the last argument.
     */
    @Override
    public boolean lockMem(String Psd, String LockCode) {
        StringUtility.hexString2Chars(Psd);
        StringUtility.hexString2Chars(LockCode);
        boolean err;
        err = lockMem(Psd, 1, 0, 0,
                "", LockCode);
        if (err) {
            return true;
        } else if (debugEnabled) {
            Log.d(logTag, "lockMem() err :" + err);
        }
        return false;
    }

    /**
     * One-shot request/reply inventory, independent of the continuous mode and the inventorying
     * flag; null when no reply arrives or the parser yields none.
     */
    @Override
    public UHFTAGInfo inventorySingleTag() {
        UhfDataHandleBase.CmdInfo cmdInfo;
        byte[] data = commandFactory.getInventorySingleTagSendData();
        if ((cmdInfo = usbPort.sendAndReceive(data)) == null) {
            return null;
        }
        UHFTAGInfo tag = commandFactory.parseInventorySingleTagData(cmdInfo.data);
        return tag;
    }

    /**
     * The password must be non-empty and match the hex check, or null is returned before any I/O.
     * The full overload is then called with fixed selection arguments 1, 0, 0 and "00", so the
     * given bank, ptr and cnt describe the area to read.
     */
    @Override
    public String readData(String accessPassword, int bank, int ptr, int cnt) {
        if (StringUtility.isEmpty(accessPassword) || !StringUtility.isHexNumberRex(accessPassword)) {
            return null;
        }
        String selData = "00";
        return readData(accessPassword, 1, 0, 0,
                selData, bank, ptr, cnt);
    }

    @Override
    public String readData(String accessPassword, int bank, int ptr, int cnt, String selData, int bank2, int ptr2, int cnt2) {
        UhfDataHandleBase.CmdInfo cmdInfo;
        byte[] data = commandFactory.getReadSendData(accessPassword, bank, ptr, cnt, selData, bank2,
                ptr2, cnt2);
        if ((cmdInfo = usbPort.sendAndReceive(data)) == null) {
            return null;
        }
        return commandFactory.parseReadData(cmdInfo.data);
    }

    /**
     * Both the password and the data must be non-empty, or false is returned before any I/O. The
     * full overload receives fixed selection arguments 1, 32, 0 and "00", followed by the target
     * bank, ptr and cnt.
     */
    @Override
    public boolean writeData(String accessPassword, int bank, int ptr, int cnt, String data2write) {

        if (!StringUtility.isEmpty(accessPassword) && !StringUtility.isEmpty(data2write)) {

            String selData = "00";
            boolean err = writeData(accessPassword, 1, 32, 0,
                    selData, bank, ptr, cnt, data2write);
            return err;
        } else {
            return false;
        }
    }

    @Override
    public boolean writeData(String accessPassword, int bank, int ptr, int cnt, String selData, int bank2, int ptr2, int cnt2, String data2write) {
        UhfDataHandleBase.CmdInfo cmdInfo;
        byte[] data = commandFactory.getWriteSendData(accessPassword, bank, ptr, cnt,
                selData, bank2, ptr2, cnt2, data2write);

        if ((cmdInfo = usbPort.sendAndReceive(data)) == null) {
            return false;
        }

        return commandFactory.parseWriteData(cmdInfo.data);
    }

    /**
     * Data must be a non-empty multiple of 4 hex characters, meaning whole 16-bit words, or
     * IllegalArgumentException is thrown. A length byte of word count shifted left by 3 is
     * prepended with "00", and the whole string is written starting at word 1 of bank 1. wLen
     * counts words of the combined string.
     */
    @Override
    public boolean writeDataToEpc(String accessPassword, int bank, int ptr, int cnt, String selData, String data2write) {
        if (data2write == null || data2write.length() == 0 || data2write.length() % 4 != 0) {
            throw new IllegalArgumentException("Write data of the length of the string must be in multiples of four!");
        }
        // Example: 24 hex characters are 12 bytes, which is 6 words, and 6 << 3 = 48 (0x30). The
        // byte cast wraps from 32 words upward: 128 characters give 256, which becomes 0.
        byte epcLen = (byte) (((data2write.length() / 2) / 2) << 3);

        String epcLenStr = StringUtility.byte2HexString(epcLen);
        data2write = epcLenStr + "00" + data2write;
        int wLen = data2write.length() / 2 / 2;
        boolean err = writeData(accessPassword, bank, ptr, cnt, selData,
                1, 1, wLen, data2write);
        return err;
    }

    /**
     * Uses selection arguments 0, 0, 0 and "00" with the length-prefixed EPC write above.
     */
    @Override
    public boolean writeDataToEpc(String accessPassword, String data2write) {
        boolean err;
        err = writeDataToEpc(accessPassword, 0, 0, 0, "00", data2write);
        return err;
    }

    /**
     * bank, bank2 and cnt2 are narrowed to char, so only their low 16 bits reach the frame
     * builder; the result is the parsed block-write reply.
     */
    @Override
    public boolean blockWriteData(String accessPassword, int bank, int ptr, int cnt, String selData, int bank2, int ptr2, int cnt2, String data2write) {
        UhfDataHandleBase.CmdInfo cmdInfo;

        byte[] data = commandFactory.blockWriteDataSendData(accessPassword, (char) bank, ptr, cnt, selData,
                (char) bank2, ptr2, (char) cnt2, data2write);

        if ((cmdInfo = usbPort.sendAndReceive(data)) == null) {
            return false;
        }
        boolean err = commandFactory.parseBlockWriteData(cmdInfo.data);
        return err;
    }

    /**
     * Same narrowing as blockWriteData: bank, bank2 and cnt2 are cast to char before the erase
     * frame is built.
     */
    @Override
    public boolean eraseData(String accessPassword, int bank, int ptr, int cnt, String selData, int bank2, int ptr2, int cnt2) {
        UhfDataHandleBase.CmdInfo cmdInfo;
        byte[] data = commandFactory.blockEraseDataSendData(accessPassword, (char) bank, ptr, cnt, selData,
                (char) bank2, ptr2, (char) cnt2);

        if ((cmdInfo = usbPort.sendAndReceive(data)) == null) {
            return false;
        }
        boolean err = commandFactory.parseBlockEraseDataData(cmdInfo.data);
        return err;
    }

    /**
     * Fills in selection arguments 1, 0, 0 and "00", leaving bank, ptr and cnt to describe the
     * area to erase.
     */
    @Override
    public boolean eraseData(String accessPassword, int bank, int ptr, int cnt) {

        //并return调用后带二次擦除标签函数
        return eraseData(accessPassword, 1, 0, 0, "00",
                bank, ptr, cnt);
    }

    /**
     * Bank is narrowed to char; ptr, cnt and the hex data pass unchanged to the filter frame
     * builder.
     */
    @Override
    public boolean setFilter(int bank, int ptr, int cnt, String data2write) {
        byte[] data = commandFactory.setFilterSendData((char) bank, ptr, cnt, data2write);
        UhfDataHandleBase.CmdInfo cmdInfo;

        if ((cmdInfo = usbPort.sendAndReceive(data)) == null) {
            return false;
        }
        return commandFactory.parseSetFilterData(cmdInfo.data);
    }

    /**
     * Sends the kill with match arguments 0, 0, 0 and "00", so only cmpData is supplied by the
     * caller.
     */
    @Override
    public boolean killTag(String cmpData) {
        return killTag(cmpData, 0, 0, 0, "00");
    }

    /**
     * All match arguments go straight to the frame builder; false means no reply or a rejected
     * kill.
     */
    @Override
    public boolean killTag(String cmpData, int matchLen, int matchPtr, int matchAction, String matchData) {
        UhfDataHandleBase.CmdInfo cmdInfo;
        byte[] data = commandFactory.getKillSendData(cmpData, matchLen, matchPtr, matchAction, matchData);

        if ((cmdInfo = usbPort.sendAndReceive(data)) == null) {
            return false;
        }
        return commandFactory.parseKillData(cmdInfo.data);
    }

    @Override
    public boolean setProtocol(int protocol) {
        byte[] data;
        UhfDataHandleBase.CmdInfo cmdInfo;

        data = commandFactory.setProtocolSendData(protocol);
        if ((cmdInfo = usbPort.sendAndReceive(data)) == null) {
            return false;
        }
        return commandFactory.parseSetProtocolData(cmdInfo.data);
    }

    /**
     * Returns -1 when no reply arrives; otherwise the parsed protocol value comes back unchanged.
     */
    @Override
    public int getProtocol() {
        UhfDataHandleBase.CmdInfo cmdInfo;
        byte[] data = commandFactory.getProtocolSendData();
        if ((cmdInfo = usbPort.sendAndReceive(data)) == null) {
            return -1;
        }

        return commandFactory.parseGetProtocolData(cmdInfo.data);
    }

    /**
     * The float is scaled by 1000 and truncated toward zero. 915.25 becomes 915250, while any
     * fraction below a thousandth is dropped.
     */
    @Override
    public boolean setFreHop(float hop) {
        int data = (int) (hop * 1000);
        UhfDataHandleBase.CmdInfo cmdInfo;
        byte[] bytes = commandFactory.setJumpFrequencySendData(data);
        if (((cmdInfo = usbPort.sendAndReceive(bytes)) == null)) {
            return false;
        }
        boolean err = commandFactory.parseSetJumpFrequencyData(cmdInfo.data);
        return err;
    }

    /**
     * The mode passes unchanged to the frame builder; getRFLink reads it back, with -1 meaning no
     * reply.
     */
    @Override
    public boolean setRFLink(int mode) {

        byte[] data;
        UhfDataHandleBase.CmdInfo cmdInfo;
        data = commandFactory.setRFLinkSendData(mode);
        if ((cmdInfo = usbPort.sendAndReceive(data)) == null) {
            return false;
        }
        return commandFactory.parseSetRFLinkData(cmdInfo.data);
    }

    @Override
    public int getRFLink() {
        byte[] data;
        UhfDataHandleBase.CmdInfo cmdInfo;
        data = commandFactory.getRFLinkSendData();
        if ((cmdInfo = usbPort.sendAndReceive(data)) == null) {
            return -1;
        }
        return commandFactory.parseGetRFLinkData(cmdInfo.data);
    }

    /**
     * The boolean is encoded as int 1 or 0 for the frame builder.
     */
    @Override
    public boolean setFastID(boolean enable) {
        UhfDataHandleBase.CmdInfo cmdInfo;
        byte[] data = commandFactory.setFastIdSendData(enable ? 1 : 0);
        if ((cmdInfo = usbPort.sendAndReceive(data)) == null) {
            return false;
        }
        return commandFactory.parseFastIdData(cmdInfo.data);
    }

    /**
     * The boolean is encoded as char 1 or 0 for the frame builder.
     */
    @Override
    public boolean setTagFocus(boolean enable) {
        UhfDataHandleBase.CmdInfo cmdInfo;
        byte[] data = commandFactory.setTagfocusSendData((char) (enable ? 1 : 0));
        if ((cmdInfo = usbPort.sendAndReceive(data)) == null) {
            return false;
        }
        return commandFactory.parseSetTagfocusData(cmdInfo.data);
    }

    /**
     * setEPCMode, setEPCAndTIDMode and setEPCAndTIDUserMode each choose what tag reports carry;
     * getEPCAndTIDUserMode reads the setting back.
     */
    @Override
    public boolean setEPCMode() {
        UhfDataHandleBase.CmdInfo cmdInfo;
        byte[] data = commandFactory.setEPCModeSendData();
        if ((cmdInfo = usbPort.sendAndReceive(data)) == null) {
            return false;
        }
        return commandFactory.parseSetEPCModeData(cmdInfo.data);
    }

    @Override
    public boolean setEPCAndTIDMode() {
        UhfDataHandleBase.CmdInfo cmdInfo;
        byte[] data = commandFactory.setEPCAndTIDModeSendData();
        if ((cmdInfo = usbPort.sendAndReceive(data)) == null) {
            return false;
        }
        return commandFactory.parseSetEPCAndTIDModeData(cmdInfo.data);
    }

    @Override
    public boolean setEPCAndTIDUserMode(int offset, int loadLength) {
        UhfDataHandleBase.CmdInfo cmdInfo;
        byte[] data = commandFactory.setEPCAndTIDUserModeSendData(offset, loadLength);
        if ((cmdInfo = usbPort.sendAndReceive(data)) == null) {
            return false;
        }
        return commandFactory.parseSetEPCAndTIDUserModeData(cmdInfo.data);
    }

    /**
     * The query frame carries two zero arguments. b[0] is the mode, and only mode 0x02 also reads
     * the user offset and length from b[1] and b[2], masked to 0..255. Example: b = {2, 4, 8}
     * gives offset 4 and length 8, while other modes leave the builder's defaults.
     */
    @Override
    public InventoryModeEntity getEPCAndTIDUserMode() {
        UhfDataHandleBase.CmdInfo cmdInfo;
        byte[] data = commandFactory.getEPCTIDModeSendData((char) 0x00, (char) 0x00);
        if ((cmdInfo = usbPort.sendAndReceive(data)) == null) {
            return null;
        }
        byte[] b = commandFactory.parseGetEPCTIDModeData(cmdInfo.data);
        if (b == null) {
            return null;
        }

        InventoryModeEntity.Builder builder = new InventoryModeEntity.Builder();
        builder.setMode(b[0]);
        if (b[0] == 0x02) {
            builder.setUserOffset(b[1] & 0xff);
            builder.setUserLength(b[2] & 0xff);
        }
        return builder.build();
    }

    /**
     * -1 means no reply; any other value is whatever the parser decoded from the reply.
     */
    @Override
    public int getTemperature() {
        UhfDataHandleBase.CmdInfo cmdInfo;
        byte[] data;
        data = commandFactory.getTemperatureSendData();
        if ((cmdInfo = usbPort.sendAndReceive(data)) == null) {
            return -1;
        }
        return commandFactory.parseTemperatureData(cmdInfo.data);
    }

    @Override
    public boolean uhfBlockPermalock(String accessPassword, int bank, int ptr, int cnt, String selData,
                                     int bank2, int ptr2, int cnt2, int field, byte[] readData) {
        return false;
    }

    /**
     * Fourteen Gen2 fields are read and each is narrowed to char. Their argument order matches the
     * indices getGen2 decodes, 0 for select target through 13 for link frequency, so the two
     * methods must change together.
     */
    @Override
    public boolean setGen2(Gen2Entity gen2) {
        int g_t = gen2.getSelectTarget();
        int g_action = gen2.getSelectAction();
        int g_t2 = gen2.getSelectTruncate();

        int q = gen2.getQ();
        int startQ = gen2.getStartQ();
        int minQ = gen2.getMinQ();
        int maxQ = gen2.getMaxQ();

        int g_dr = gen2.getQueryDR();
        int g_coding = gen2.getQueryM();
        int g_p = gen2.getQueryTRext();
        int g_sel = gen2.getQuerySel();
        int g_Session = gen2.getQuerySession();
        int g_g = gen2.getQueryTarget();
        int g_linkFrequency = gen2.getLinkFrequency();

        if (debugEnabled) {
            StringBuilder offset = new StringBuilder();
            offset.append("target=").append(String.valueOf(g_t))
                    .append(",action=").append(String.valueOf(g_action))
                    .append(",t=").append(String.valueOf(g_t2))
                    .append(",q=").append(String.valueOf(q))
                    .append(",startQ=").append(String.valueOf(startQ))
                    .append(",minQ=").append(String.valueOf(minQ))
                    .append(",maxQ=").append(String.valueOf(maxQ))
                    .append(",dr=").append(String.valueOf(g_dr))
                    .append(",coding=").append(String.valueOf(g_coding))
                    .append(", p=").append(String.valueOf(g_p))
                    .append(",Sel=").append(String.valueOf(g_sel))
                    .append(",Session=").append(String.valueOf(g_Session))
                    .append(",g=").append(String.valueOf(g_g))
                    .append(",linkFrequency=").append(String.valueOf(g_linkFrequency));
            if (debugEnabled) {
                Log.d(logTag, offset.toString());
            }
        }
        UhfDataHandleBase.CmdInfo cmdInfo;
        // The argument order here must stay in step with the g2[0..13] assignments in getGen2.
        byte[] data = commandFactory.setGen2SendData((char)g_t, (char)g_action, (char)g_t2, (char)q, (char)startQ, (char)minQ, (char)maxQ, (char)g_dr, (char)g_coding,
                (char)g_p, (char)g_sel, (char)g_Session, (char)g_g, (char)g_linkFrequency);
        if ((cmdInfo = usbPort.sendAndReceive(data)) == null) {
            return false;
        }

        return commandFactory.parseSetGen2Data(cmdInfo.data);
    }

    /**
     * The parsed reply must hold at least 14 bytes, since indices 0 to 13 are read unconditionally
     * when building the entity. A null parse result returns null before any indexing.
     */
    @Override
    public Gen2Entity getGen2() {
        Gen2Entity gen2Entity;
        UhfDataHandleBase.CmdInfo cmdInfo;
        byte data[] = commandFactory.getGen2SendData();
        if ((cmdInfo = usbPort.sendAndReceive(data)) == null) {
            return null;
        }
        byte[] b = commandFactory.parseGetGen2Data(cmdInfo.data);
        if (b == null) {
            return null;
        }
        if (debugEnabled) {
            StringBuilder offset = new StringBuilder();
            offset.append("target data[0]=").append(String.valueOf(b[0]))
                    .append(",action data[1]=").append(String.valueOf(b[1]))
                    .append(",t data[2]=").append(String.valueOf(b[2]))
                    .append(",q data[3]=").append(String.valueOf(b[3]))
                    .append(",startQ data[4]=").append(String.valueOf(b[4]))
                    .append(",minQ data[5]=").append(String.valueOf(b[5]))
                    .append(",maxQ data[6]=").append(String.valueOf(b[6]))
                    .append(",dr data[7]=").append(String.valueOf(b[7]))
                    .append(",coding data[8]=").append(String.valueOf(b[8]))
                    .append(", p data[9]=").append(String.valueOf(b[9]))
                    .append(",Sel data[10]=").append(String.valueOf(b[10]))
                    .append(",Session data[11]=").append(String.valueOf(b[11]))
                    .append(",g data[12]=").append(String.valueOf(b[12]))
                    .append(",linkFrequency data[13]=").append(String.valueOf(b[13]));
            if (debugEnabled) {
                Log.d(logTag, offset.toString());
            }
        }
        // Each byte becomes a char, and the same index order used by setGen2's arguments fills the
        // entity.
        char[] g2 = com.rscja.utility.StringUtility.bytesTochars(b, b.length);
        gen2Entity = new Gen2Entity();
        gen2Entity.setSelectTarget(g2[0]);
        gen2Entity.setSelectAction(g2[1]);
        gen2Entity.setSelectTruncate(g2[2]);
        gen2Entity.setQ(g2[3]);
        gen2Entity.setStartQ(g2[4]);
        gen2Entity.setMinQ(g2[5]);
        gen2Entity.setMaxQ(g2[6]);
        gen2Entity.setQueryDR(g2[7]);
        gen2Entity.setQueryM(g2[8]);
        gen2Entity.setQueryTRext(g2[9]);
        gen2Entity.setQuerySel(g2[10]);
        gen2Entity.setQuerySession(g2[11]);
        gen2Entity.setQueryTarget(g2[12]);
        gen2Entity.setLinkFrequency(g2[13]);
        return gen2Entity;
    }

    /**
     * The state is narrowed to char; getCW returns the parsed state, or -1 when no reply arrives.
     */
    @Override
    public boolean setCW(int state) {
        UhfDataHandleBase.CmdInfo cmdInfo;
        byte[] data = commandFactory.setCWSendData((char) state);
        if ((cmdInfo = usbPort.sendAndReceive(data)) == null) {
            return false;
        }
        return commandFactory.parseSetCWData(cmdInfo.data);
    }

    @Override
    public int getCW() {
        UhfDataHandleBase.CmdInfo cmdInfo;
        byte[] data = commandFactory.getCWSendData();
        if ((cmdInfo = usbPort.sendAndReceive(data)) == null) {
            return -1;
        }
        return commandFactory.parseGetCWData(cmdInfo.data);
    }

    /**
     * Same as uhfJump2Boot(1); uhfJump2BootSTM32 sends type 0 through the same frame builder and
     * parser.
     */
    @Override
    public boolean uhfJump2Boot() {
        UhfDataHandleBase.CmdInfo cmdInfo;
        byte[] data = commandFactory.uhfJump2BootSendData((char) 01);
        if ((cmdInfo = usbPort.sendAndReceive(data)) == null) {
            return false;
        }
        return commandFactory.parseUHFJump2BootData(cmdInfo.data);
    }

    /**
     * The caller's type is narrowed to char and passed unchanged; the result is the parsed
     * boot-jump reply.
     */
    @Override
    public boolean uhfJump2Boot(int type) {
        UhfDataHandleBase.CmdInfo cmdInfo;
        byte[] data = commandFactory.uhfJump2BootSendData((char) type);
        if ((cmdInfo = usbPort.sendAndReceive(data)) == null) {
            return false;
        }
        return commandFactory.parseUHFJump2BootData(cmdInfo.data);
    }

    @Override
    public boolean uhfJump2BootSTM32() {
        UhfDataHandleBase.CmdInfo cmdInfo;
        byte[] data = commandFactory.uhfJump2BootSendData((char) 0);
        if ((cmdInfo = usbPort.sendAndReceive(data)) == null) {
            return false;
        }
        return commandFactory.parseUHFJump2BootData(cmdInfo.data);
    }

    /**
     * Same request/reply pattern as getVersion, but with the STM32 version frame and parser.
     */
    @Override
    public String getSTM32Version() {
        UhfDataHandleBase.CmdInfo cmdInfo;
        byte[] data = commandFactory.getSTM32VersionSendData();
        if ((cmdInfo = usbPort.sendAndReceive(data)) == null) {
            return null;
        }

        String vesionString = commandFactory.parseSTM32VersionData(cmdInfo.data);
        if (debugEnabled) {
            Log.d(logTag, "getVersion() vesionString:" + vesionString);
        }
        return vesionString;
    }

    /**
     * Uses a freshly fetched parser instance; null when the reader does not answer.
     */
    @Override
    public List<AntennaConnectState> getAntennaConnectState() {
        UhfDataHandleBase.CmdInfo ci;
        byte[] data = UhfProtocolParser.getInstance7().getAntennaConnectStateSendData();
        if ((ci = usbPort.sendAndReceive(data)) == null) {
            return null;
        }
        return UhfProtocolParser.getInstance7().parseGetAntennaConnectStateReceiveData(ci.data);
    }

    /**
     * uhfStartUpdate, uhfUpdating and uhfStopUpdate each send one frame and report its parsed
     * reply; this class keeps no state between them.
     */
    @Override
    public boolean uhfStartUpdate() {
        UhfDataHandleBase.CmdInfo cmdInfo;
        byte[] data = commandFactory.uhfStartUpdateSendData();
        if ((cmdInfo = usbPort.sendAndReceive(data)) == null) {
            return false;
        }
        return commandFactory.parseUHFStartUpdateData(cmdInfo.data);
    }

    /**
     * Every update frame carries exactly 64 bytes. Shorter input is zero-padded, so 10 bytes leave
     * bytes 10 to 63 at 0. Longer input is cut to its first 64 bytes, so with 100 bytes the last
     * 36 are not sent.
     */
    @Override
    public boolean uhfUpdating(byte[] updateData) {
        UhfDataHandleBase.CmdInfo cmdInfo;
        byte[] upData = new byte[64];
        if (updateData.length < 64) {
            for (int i = 0; i < updateData.length; i++) {
                upData[i] = updateData[i];
            }
        } else {
            for (int i = 0; i < 64; i++) {
                upData[i] = updateData[i];
            }
        }

        byte[] data = commandFactory.uhfUpdatingSendData(upData);
        if ((cmdInfo = usbPort.sendAndReceive(data)) == null) {
            return false;
        }
        return commandFactory.parseUHFUpdatingData(cmdInfo.data);
    }

    @Override
    public boolean uhfStopUpdate() {
        UhfDataHandleBase.CmdInfo cmdInfo;
        byte[] data = commandFactory.UHFStopUpdateSendData();
        if ((cmdInfo = usbPort.sendAndReceive(data)) == null) {
            return false;
        }
        return commandFactory.parseUHFStopUpdateData(cmdInfo.data);
    }

    /**
     * Replaces any earlier listener; null turns off status reporting without affecting
     * connectStatus tracking.
     */
    @Override
    public void setConnectionStatusCallback(ConnectionStatusCallback<Object> statusCallback) {
        this.statusCallback = statusCallback;
    }

    @Override
    public boolean isInventorying() {
        return inventorying;
    }

    /**
     * Must be set before starting inventory, because startInventoryThread creates no poller while
     * this is null. A running thread reads the field for each tag, so a later change takes effect
     * at once; null makes it drop tags.
     */
    @Override
    public void setInventoryCallback(IUHFInventoryCallback inventoryCallback) {
        this.inventoryCallback = inventoryCallback;
    }

    /**
     * The listener runs before connectStatus changes, so getConnectStatus called inside the
     * listener still returns the previous status.
     */
    private void notifyStatus(ConnectionStatus status, Object device) {
        if (statusCallback != null) {
            statusCallback.getStatus(status, device);
        }
        connectStatus = status;
    }

    /**
     * Called only on a USB disconnect. It signals the thread and drops the reference, so the next
     * startInventoryThread builds a fresh one.
     */
    private synchronized void stopInventoryThread() {
        if (inventoryThread != null) {
            inventoryThread.stopThread();
            inventoryThread = null;
        }
    }

    /**
     * No callback means no thread. An existing thread is woken so it polls right away instead of
     * finishing a 200 ms idle wait; otherwise a new thread is started.
     */
    private synchronized void startInventoryThread() {
        LogUtility_qcom.myLogDebug(logTag, "startInventoryThread  inventoryCallback=" + inventoryCallback);
        if (inventoryCallback != null) {
            if (inventoryThread != null) {
                inventoryThread.notifyLock();
            }
            if (inventoryThread == null) {
                inventoryThread = new InventoryThread();
                inventoryThread.start();
            }
        }
    }

    @Override
    public ConnectionStatus getConnectStatus() {
        return connectStatus;
    }

    /**
     * Background poller: each loop reads one tag and hands it to the current inventory callback.
     * When nothing is buffered it waits on lock, 10 ms while inventorying and 200 ms otherwise,
     * until stopThread sets stopped.
     */
    class InventoryThread extends Thread {
        volatile boolean stopped = false;
        Object lock = new Object();
        long lastActiveTime = SystemClock.elapsedRealtime();

        @Override
        public void run() {
            LogUtility_qcom.myLogDebug(logTag, "start InventoryThread!");
            while (!stopped) {
                UHFTAGInfo tag = readTagFromBuffer();
                if (tag != null) {
                    lastActiveTime = SystemClock.elapsedRealtime();
                    if (inventoryCallback != null) {
                        inventoryCallback.callback(tag);
                    }

                } else {
                    try {
                        synchronized (lock) {
                            boolean doWait = true;

                            // Example: during inventory an empty poll waits 10 ms, so up to about
                            // 100 polls a second; after stopInventory it backs off to 200 ms until
                            // woken.
                            if (isInventorying()) {
                                lastActiveTime = SystemClock.elapsedRealtime();
                                lock.wait(10);
                                doWait = false;
                            }

                            if (doWait) {
                                lock.wait(200);
                            }

                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
            LogUtility_qcom.myLogDebug(logTag, "end InventoryThread!");
        }

        /**
         * The flag is set before waking, so a thread blocked in wait rechecks stopped at once; a
         * callback already in progress completes first.
         */
        public void stopThread() {
            stopped = true;
            notifyLock();
        }

        /**
         * Takes the monitor first because notifyAll requires owning it; wakes any wait in run
         * without changing stopped.
         */
        public void notifyLock() {
            synchronized (lock) {
                lock.notifyAll();
            }
        }
    }

    /**
     * On DISCONNECTED it clears inventorying and stops the poller before forwarding, so the user
     * listener already sees inventory stopped. Every other status is forwarded unchanged.
     */
    class UsbStatusListener implements ConnectionStatusCallback {
        @Override
        public void getStatus(ConnectionStatus status, Object device) {
            if (status == ConnectionStatus.DISCONNECTED) {
                inventorying = false;
                stopInventoryThread();
            }
            notifyStatus(status, device);
        }

    }
}
