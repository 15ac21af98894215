/*
 * Drives a UHF RFID reader over a serial port. For each setting or tag operation, the shared
 * UhfProtocolParser builds a command frame, UhfUartUR4Manage_qcom sends it, sendAndReceive blocks
 * for the reply frame, and the parser decodes the reply's data. Continuous inventory works
 * differently: a start frame is sent without waiting for a reply. Tag frames are then pulled one
 * at a time from the response handler's queue, either by the caller through readTagFromBuffer or
 * by an InventoryThread that passes them to a registered callback. The start and stop methods, the
 * polling thread and the connection checker all share the inventorying flag and the stored
 * InventoryParameter; setUart must come before init, and free shuts down inventory, thread and
 * port together.
 */
package com.rscja.team.qcom.deviceapi;

import android.content.Context;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;

import com.rscja.custom.QcomLogUtil;
import com.rscja.deviceapi.IntStringAppender;
import com.rscja.deviceapi.LengthDivider;
import com.rscja.deviceapi.UhfBase;
import com.rscja.deviceapi.entity.AntennaConnectState;
import com.rscja.deviceapi.entity.AntennaPowerEntity;
import com.rscja.deviceapi.entity.AntennaState;
import com.rscja.deviceapi.entity.FastInventoryEntity;
import com.rscja.deviceapi.entity.Gen2Entity;
import com.rscja.deviceapi.entity.InventoryModeEntity;
import com.rscja.deviceapi.entity.InventoryParameter;
import com.rscja.deviceapi.entity.ReaderIPEntity;
import com.rscja.deviceapi.entity.TagInfoRule;
import com.rscja.deviceapi.entity.UHFTAGInfo;
import com.rscja.deviceapi.enums.AntennaEnum;
import com.rscja.deviceapi.interfaces.ConnectionStatus;
import com.rscja.deviceapi.interfaces.ConnectionStatusCallback;
import com.rscja.deviceapi.interfaces.IConnectionStatusChangedListener;
import com.rscja.deviceapi.interfaces.IRFIDWithUHFUrxUart;
import com.rscja.deviceapi.interfaces.IUHFInventoryCallback;
import com.rscja.team.qcom.rs232utils.UhfUartUR4Manage_qcom;
import com.rscja.team.qcom.socket.SocketManageUR4;
import com.rscja.team.qcom.uhfhandler.UhfDataHandleBase.CmdInfo;
import com.rscja.team.qcom.utility.LogUtility_qcom;
import com.rscja.utility.StringUtility;

import java.util.ArrayList;
import java.util.List;

/**
 * Binds to one serial port. getInstance hands out the public instance field, but the public
 * constructor can still create more instances, each with its own port manager and listeners.
 */
public class UhfUrxUart2Reader extends UhfBase implements IRFIDWithUHFUrxUart {

    /**
     * Created eagerly when the class loads, so the constructor's listener registration runs at
     * that moment.
     */
    public static UhfUrxUart2Reader instance = new UhfUrxUart2Reader();
    public String logTag = "RFIDWithUHFUrxUart2_qcom";
    /**
     * Read once per instance when it is constructed. Some methods below call
     * LogUtility_qcom.isDebug() directly instead of using this flag.
     */
    public boolean debugEnabled = LogUtility_qcom.isDebug();
    /**
     * Stays null until setUart is called; init passes it to setPort unchanged.
     */
    public String uartPort = null;
    /**
     * Owns the serial link and the response handler. That handler's queue supplies both command
     * replies and inventory tag frames.
     */
    public UhfUartUR4Manage_qcom uartManager = new UhfUartUR4Manage_qcom();
    public UhfProtocolParser protocol = UhfProtocolParser.getInstance7();

    /**
     * Set true only after a start frame is sent successfully, and cleared by stopInventory and
     * free. It blocks repeated starts, picks the polling thread's wait interval and is reported to
     * the connection checker.
     */
    public boolean inventorying = false;
    public IUHFInventoryCallback inventoryCallback = null;
    /**
     * Holds at most one polling thread. It is created only when a callback is registered at start
     * time, and only stopInventoryThread clears it.
     */
    public InventoryThread inventoryThread = null;

    public UhfUrxUart2Reader() {

        // The connection checker asks whether inventory is running and uses the version-query
        // frame as its heartbeat payload. init sends the same frame to probe the reader.
        uartManager.getStatusListener(new SocketManageUR4.CheckConnectState() {

            @Override
            public boolean isInventorying() {
                return inventorying;
            }

            @Override
            public byte[] heartBeatData() {
                return protocol.getVersionSendData();
            }
        });
        // When the port manager reports DISCONNECTED, free runs: it stops inventory, ends the
        // polling thread and closes the port.
        uartManager.getStatusListener(new IConnectionStatusChangedListener() {

            @Override
            public void onStatusChanged(ConnectionStatus status) {
                if (debugEnabled) {
                    LogUtility_qcom.myLogDebug(logTag, "onStatusChanged ConnectionStatus=" + status);
                }
                if (status == ConnectionStatus.DISCONNECTED) {
                    free();
                }
            }
        });

    }

    public static UhfUrxUart2Reader getInstance() {
        return instance;
    }

    /**
     * Queues message code 1 on the handler inherited from UhfBase, carrying the status and a null
     * second field. The status is therefore delivered through that handler, not on the calling
     * thread.
     */
    private void postConnectionStatus(ConnectionStatus connectionStatus) {
        Message msg = handler.obtainMessage(1,
                new ConnectionStatusEntity(connectionStatus, null));
        handler.sendMessage(msg);
    }

    @Override
    public synchronized boolean init(Context context) {

        // An already open port counts as success, and the reader is not probed again.
        if (uartManager.isOpen()) {
            if (debugEnabled) {
                LogUtility_qcom.myLogDebug(logTag, "already connected!");
            }
            return true;
        }

        // The port name and 115200 are applied each time init actually opens the port; a null
        // uartPort is passed through as is.
        uartManager.setPort(uartPort, 115200);

        boolean openResult = uartManager.open();
        if (!openResult) {
            return false;
        }

        // Makes up to two probes, waiting 500 ms each. Any reply to the version request posts
        // CONNECTED. If both probes fail (about one second plus the 10 ms send pauses),
        // DISCONNECTED is posted and the port is closed, so a later init starts from scratch.
        int index = 0;
        for (; index < 2; index++) {
            int timeout = 500;
            CmdInfo cmdInfo = sendAndReceive(protocol.getVersionSendData(), -1, timeout);
            if (cmdInfo != null) {
                postConnectionStatus(ConnectionStatus.CONNECTED);

                return true;
            }
        }

        postConnectionStatus(ConnectionStatus.DISCONNECTED);
        uartManager.close();

        return false;
    }

    @Override
    public synchronized boolean free() {
        // stopInventory sends its stop frame before the thread is ended and the port closed, so
        // the reader is told to stop while the link is still up.
        super.free();
        stopInventory();

        stopInventoryThread();
        uartManager.close();
        inventorying = false;

        // DISCONNECTED is posted every time, even if the port was never open, and the method
        // always returns true.
        postConnectionStatus(ConnectionStatus.DISCONNECTED);
        return true;
    }

    @Override
    public String getVersion() {
        if (uartManager == null) {
            return null;
        }

        // Waits up to 3000 ms, longer than the 2000 ms default used by the other queries.
        int timeout = 3000;
        CmdInfo cmdInfo = sendAndReceive(protocol.getVersionSendData(), -1, timeout);
        if (cmdInfo == null) {
            return null;
        }
        // parseVersionData decodes the reply's data, and whatever it returns, null included, is
        // passed back.
        return protocol.parseVersionData(cmdInfo.data);

    }

    @Override
    public int getFrequencyMode() {
        if (uartManager == null) {
            return -1;
        }

        CmdInfo cmdInfo = sendAndReceive(protocol.getFrequencyModeSendData());
        if (cmdInfo == null) {
            return -1;
        }
        // The parsed byte is widened to int, so a reply byte of 0xFF comes back as -1, the same
        // value returned when the exchange fails.
        byte result = protocol.parseGetFrequencyModeData(cmdInfo.data);
        QcomLogUtil.log("getFrequencyMode() result :", result, logTag);
        return result;

    }

    @Override
    public boolean setFrequencyMode(int band) {
        if (uartManager == null) {
            return false;
        }

        CmdInfo cmdInfo = sendAndReceive(protocol.setFrequencyModeSendData(band));
        if (cmdInfo == null) {
            return false;
        }

        boolean result = protocol.parseSetFrequencyModeData(cmdInfo.data);
        LogUtility_qcom.myLogDebug(logTag, "setFrequencyMode()  result :" + result);

        return result;
    }

    @Override
    public synchronized boolean startInventoryTag() {
        return startInventoryTag(null);
    }

    @Override
    public synchronized boolean startInventoryTag(InventoryParameter inventoryParameter) {
        // phase1 and phase2 stay 0 unless the result data asks for extra per-tag fields.
        // isNeedPhase is checked last, so when both flags are set the pair ends up 0xff,0xff. With
        // only the frequency point requested it is 0xff,0xfe.
        int phase1 = 0;
        int phase2 = 0;
        if (inventoryParameter != null && inventoryParameter.getResultData() != null) {
            if (inventoryParameter.getResultData().isNeedFrequencyPoint()) {

                phase1 = 0xff;
                phase2 = 0xfe;

            }
            if (inventoryParameter.getResultData().isNeedPhase()) {
                phase1 = 0xff;
                phase2 = 0xff;
            }
        }
        // The parameter is stored before the start and restored if it fails. readTagFromBuffer
        // uses it to build the parse rule for every tag that follows.
        InventoryParameter previousParameter = this.inventoryParameter;
        this.inventoryParameter = inventoryParameter;
        // Returns true as soon as the start frame is sent; no reply is awaited. The third argument
        // is fixed at 0x06.
        boolean result = startInventoryTag(phase1, phase2, 0x06);
        if (result) {
            return true;
        } else {
            this.inventoryParameter = previousParameter;
            return false;
        }
    }

    @Override
    public synchronized boolean factoryReset() {
        if (uartManager == null) {
            return false;
        }

        // Whether the soft reset succeeded is decided by parsing the reader's reply, not by the
        // send alone.
        CmdInfo cmdInfo = sendAndReceive(protocol.getSetSoftResetSendData());
        if (cmdInfo == null) {
            return false;
        }

        return protocol.parseSetSoftResetData(cmdInfo.data);
    }

    @Override
    public boolean setFastInventoryMode(FastInventoryEntity fastInventoryEntity) {
        if (uartManager == null) {
            return false;
        }

        CmdInfo cmdInfo = sendAndReceive(protocol.setFastInventoryModeSendData(fastInventoryEntity));
        if (cmdInfo != null) {
            return protocol.responseSetFastInventoryMode(cmdInfo.data);
        }
        return false;
    }

    @Override
    public int getFastInventoryMode() {
        if (uartManager == null) {
            return -1;
        }

        CmdInfo cmdInfo = sendAndReceive(protocol.requestGetFastInventoryMode());
        if (cmdInfo != null) {
            return protocol.responseGetFastInventoryMode(cmdInfo.data);
        }
        return -1;
    }

    @Override
    public UHFTAGInfo readTagFromBuffer() {
        if (uartManager == null) {
            return null;
        }

        // Takes the next frame from the response handler through pollCmd. A null frame returns
        // null, which means nothing is queued right now, not that inventory has ended.
        CmdInfo cmdInfo = getCmdHandler();
        if (cmdInfo != null) {
            // A new rule is built for each frame. It expects an antenna number in the frame, and
            // the InventoryParameter saved by startInventoryTag decides which optional fields the
            // parser reads; a null parameter is passed through.
            TagInfoRule rule = new TagInfoRule();
            rule.setContainAnt(true);
            rule.setInventoryParameter(inventoryParameter);

            return protocol.parseTagEpcTidUser(cmdInfo, rule);
        }
        return null;
    }

    @Override
    public ConnectionStatus getConnectStatus() {
        // Reflects only whether the serial port is open. init leaves the port open only after a
        // successful probe, but later reader silence does not change this result.
        if (uartManager.isOpen()) {
            return ConnectionStatus.CONNECTED;
        } else {
            return ConnectionStatus.DISCONNECTED;
        }
    }

    @Override
    public boolean isInventorying() {
        return inventorying;
    }

    @Override
    public void setInventoryCallback(IUHFInventoryCallback inventoryCallback) {
        // Must be set before startInventoryTag for a polling thread to be created. A running
        // thread reads this field for every frame, so replacing the callback takes effect
        // immediately.
        this.inventoryCallback = inventoryCallback;
    }

    @Override
    public synchronized boolean stopInventory() {
        if (uartManager == null) {
            return false;
        }

        // The stop frame is sent without waiting for a reply, and the flag is cleared and true
        // returned whatever sendData reports. The polling thread keeps running and falls back to
        // its 200 ms wait.
        byte[] sendCmdData = protocol.getStopInventorySendData();
        uartManager.sendData(sendCmdData);
        inventorying = false;
        return true;

    }

    @Override
    public String generateLockCode(ArrayList<Integer> lockList, int lockMode) {
        // Checks run in order. A null or empty list, or a negative mode, returns null; any other
        // mode besides 16, 32, 48 or 64 throws. For example, lockMode 20 throws and -1 returns
        // null.
        if (lockList == null || lockList.size() == 0 || lockMode < 0) {
            return null;
        }
        switch (lockMode) {
            case 16:
            case 32:
            case 48:
            case 64:
                break;
            default:
                throw new IllegalArgumentException("lockMode error");
        }
        return UhfProtocolParser.getInstance7().generateLockCode(lockList, lockMode);
    }

    @Override
    public boolean lockMem(String accessPwd, int lockMem, int lockType,
                           int denseRead, String stmCode, String lockCode) {
        if (uartManager == null) {
            return false;
        }

        CmdInfo cmdInfo = sendAndReceive(protocol.getLockSendData(accessPwd, lockMem, lockType, denseRead, stmCode, lockCode));
        if (cmdInfo == null) {
            return false;
        }
        return protocol.parseLockData(cmdInfo.data);
    }

    @Override
    public boolean lockMem(String accessPassword, String lockCode) {

        StringUtility.hexString2Chars(accessPassword);
        StringUtility.hexString2Chars(lockCode);
        // Delegates with lockMem 0x01, lockType 0x00, denseRead 0x00 and an empty stmCode.
        return lockMem(accessPassword, 0x01, 0x00, 0x00, "", lockCode);
    }

    @Override
    public UHFTAGInfo inventorySingleTag() {
        if (uartManager == null) {
            return null;
        }

        // One-shot inventory that waits up to 2000 ms for a single tag reply, independent of the
        // continuous inventory state.
        CmdInfo cmdInfo = sendAndReceive(protocol.getInventorySingleTagSendData());
        if (cmdInfo == null) {
            return null;
        }

        return protocol.parseInventorySingleTagData(cmdInfo.data);
    }

    @Override
    public String readData(String accessPwd, int memBank, int startAddr, int dataCount) {
        // Requires a non-empty password that passes isHexNumberRex; otherwise null is returned and
        // nothing is sent. The filter defaults are bank 1, pointer 0, count 0 and data "00".
        if (!StringUtility.isEmpty(accessPwd) && StringUtility.isHexNumberRex(accessPwd)) {
            return readData(accessPwd, 1, 0, 0, "00", memBank, startAddr, dataCount);
        }
        return null;
    }

    @Override
    public String readData(String accessPwd, int filterBank, int filterPtr, int filterCnt,
                          String filterData, int bank, int startAddr, int len) {
        if (uartManager == null) {
            return null;
        }

        // Returns the parsed data, or null when the port is closed, the send fails or no reply
        // arrives within 2000 ms.
        CmdInfo cmdInfo = sendAndReceive(protocol.getReadSendData(accessPwd, filterBank, filterPtr, filterCnt, filterData, bank, startAddr, len));
        if (cmdInfo == null) {
            return null;
        }

        return protocol.parseReadData(cmdInfo.data);
    }

    @Override
    public boolean writeData(String accessPwd, int bank, int startAddr, int len, String data) {
        // A null or empty password or data returns false without sending. filterPtr is fixed at 32
        // on this path.
        if (!StringUtility.isEmpty(accessPwd) && !StringUtility.isEmpty(data)) {
            return writeData(accessPwd, 1, 32, 0, "00", bank, startAddr, len, data);
        } else {
            return false;
        }
    }

    @Override
    public boolean writeData(String accessPwd, int filterBank, int filterPtr, int filterCnt,
                             String filterData, int bank, int startAddr, int len, String data) {
        if (uartManager == null) {
            return false;
        }

        // All nine arguments go to the frame builder unchanged, and success comes only from
        // parseWriteData on the reply.
        CmdInfo cmdInfo = sendAndReceive(protocol.getWriteSendData(accessPwd, filterBank, filterPtr, filterCnt, filterData, bank, startAddr, len, data));
        if (cmdInfo == null) {
            return false;
        }

        return protocol.parseWriteData(cmdInfo.data);
    }

    @Override
    public boolean writeDataToEpc(String accessPwd, int filterBank, int filterPtr, int filterCnt, String filterData, String newEPC) {
        // newEPC must be a hex string whose length is a non-zero multiple of 4. A null, empty or
        // other-length value throws instead of returning false.
        if (newEPC != null && newEPC.length() != 0 && newEPC.length() % 4 == 0) {
            // The LengthDivider result is shifted left by 3 bits to form the first byte of the
            // written data. For example, a result of 6 gives 48 (0x30), so the data is that byte,
            // then "00", then the EPC. Any result above 31 exceeds 255, and the byte cast keeps
            // only the low 8 bits.
            int lengthDivide = LengthDivider.lengthDivide(newEPC, 2, 2);
            int value = lengthDivide << 3;
            String byte2HexString = StringUtility.byte2HexString((byte) value);
            String str = byte2HexString + "00" + newEPC;
            // The prefixed string is written to bank 1 starting at address 1. Its length is
            // computed again by LengthDivider, this time over the whole prefixed string.
            return writeData(accessPwd, filterBank, filterPtr, filterCnt, filterData, 1, 1, LengthDivider.lengthDivide(str, 2, 2), str);
        } else {
            throw new IllegalArgumentException("Write data of the length of the string must be in multiples of four!");
        }
    }

    @Override
    public boolean writeDataToEpc(String accessPwd, String newEPC) {
        // Uses no filter values: bank 0, pointer 0, count 0 and data "00".
        return writeDataToEpc(accessPwd, 0, 0, 0, "00", newEPC);
    }

    @Override
    public boolean blockWriteData(String accessPwd, int filterBank, int filterPtr, int filterCnt,
                                  String filterData, int bank, int startAddr, int len, String data) {
        if (uartManager == null) {
            return false;
        }

        // filterBank, bank and len are narrowed to char, so only their low 16 bits reach the frame
        // builder.
        CmdInfo cmdInfo = sendAndReceive(protocol.blockWriteDataSendData(accessPwd, (char) filterBank, filterPtr, filterCnt, filterData, (char) bank, startAddr, (char) len, data));
        if (cmdInfo == null) {
            return false;
        }

        return protocol.parseBlockWriteData(cmdInfo.data);
    }

    @Override
    public boolean eraseData(String accessPwd, int filterBank, int filterPtr, int filterCnt,
                             String filterData, int bank, int startAddr, int len) {
        if (uartManager == null) {
            return false;
        }

        // Narrows the same arguments to char as blockWriteData does.
        CmdInfo cmdInfo = sendAndReceive(protocol.blockEraseDataSendData(accessPwd, (char) filterBank, filterPtr, filterCnt, filterData, (char) bank, startAddr, (char) len));
        if (cmdInfo == null) {
            return false;
        }

        return protocol.parseBlockEraseDataData(cmdInfo.data);
    }

    @Override
    public boolean eraseData(String accessPwd, int bank, int startAddr, int len) {
        // Defaults to filter bank 1, pointer 0, count 0 and data "00", the same filter the short
        // readData uses.
        return eraseData(accessPwd, 1, 0, 0, "00", bank, startAddr, len);
    }

    @Override
    public boolean setFilter(int bank, int startAddr, int len, String filterData) {
        if (uartManager == null) {
            return false;
        }

        // Only bank is narrowed to char; startAddr and len are passed as int.
        CmdInfo cmdInfo = sendAndReceive(protocol.setFilterSendData((char) bank, startAddr, len, filterData));
        if (cmdInfo == null) {
            return false;
        }

        return protocol.parseSetFilterData(cmdInfo.data);

    }

    @Override
    public boolean killTag(String accessPwd) {
        // Uses filter bank 0, pointer 0, count 0 and data "00", the same as the short
        // writeDataToEpc.
        return killTag(accessPwd, 0, 0, 0, "00");
    }

    @Override
    public boolean killTag(String accessPwd, int filterBank, int filterPtr, int filterCnt, String filterData) {
        if (uartManager == null) {
            return false;
        }

        CmdInfo cmdInfo = sendAndReceive(protocol.getKillSendData(accessPwd, filterBank, filterPtr, filterCnt, filterData));
        if (cmdInfo == null) {
            return false;
        }

        return protocol.parseKillData(cmdInfo.data);
    }

    @Override
    public boolean setProtocol(int protocol) {
        if (uartManager == null) {
            return false;
        }

        // The parameter hides the protocol field, so the parser must be reached through
        // this.protocol.
        CmdInfo cmdInfo = sendAndReceive(this.protocol.setProtocolSendData(protocol));
        if (cmdInfo == null) {
            return false;
        }
        boolean result = this.protocol.parseSetProtocolData(cmdInfo.data);
        LogUtility_qcom.myLogDebug(logTag, "setProtocol()   result:" + result);

        return result;
    }

    @Override
    public int getProtocol() {
        if (uartManager == null) {
            return -1;
        }

        CmdInfo cmdInfo = sendAndReceive(protocol.getProtocolSendData());
        if (cmdInfo == null) {
            return -1;
        }

        return protocol.parseGetProtocolData(cmdInfo.data);
    }

    @Override
    public boolean setFreHop(float frequency) {
        if (uartManager == null) {
            return false;
        }

        // Multiplies the frequency by 1000 and truncates toward zero; for example, 915.25 becomes
        // 915250.
        CmdInfo cmdInfo = sendAndReceive(protocol.setJumpFrequencySendData((int) (frequency * 1000)));
        if (cmdInfo == null) {
            return false;
        }
        return protocol.parseSetJumpFrequencyData(cmdInfo.data);
    }

    @Override
    public boolean setRFLink(int mode) {
        if (uartManager == null) {
            return false;
        }

        CmdInfo cmdInfo = sendAndReceive(protocol.setRFLinkSendData(mode));
        if (cmdInfo == null) {
            return false;
        }

        return protocol.parseSetRFLinkData(cmdInfo.data);
    }

    @Override
    public int getRFLink() {
        if (uartManager == null) {
            return -1;
        }

        CmdInfo cmdInfo = sendAndReceive(protocol.getRFLinkSendData());
        if (cmdInfo == null) {
            return -1;
        }

        return protocol.parseGetRFLinkData(cmdInfo.data);
    }

    @Override
    public boolean setFastID(boolean isOpen) {
        if (uartManager == null) {
            return false;
        }

        // true is sent as 1 and false as 0.
        CmdInfo cmdInfo = sendAndReceive(protocol.setFastIdSendData(isOpen ? 1 : 0));
        if (cmdInfo == null) {
            return false;
        }
        return protocol.parseFastIdData(cmdInfo.data);
    }

    @Override
    public boolean setTagFocus(boolean isOpen) {
        if (uartManager == null) {
            return false;
        }

        // The flag becomes char 1 or char 0 before framing.
        CmdInfo cmdInfo = sendAndReceive(protocol.setTagfocusSendData(isOpen ? (char) 1 : (char) 0));
        if (cmdInfo == null) {
            return false;
        }
        return protocol.parseSetTagfocusData(cmdInfo.data);
    }

    @Override
    public boolean setEPCMode() {
        if (uartManager == null) {
            return false;
        }

        CmdInfo cmdInfo = sendAndReceive(protocol.setEPCModeSendData());
        if (cmdInfo == null) {
            return false;
        }

        return protocol.parseSetEPCModeData(cmdInfo.data);
    }

    @Override
    public boolean setEPCAndTIDMode() {
        if (uartManager == null) {
            return false;
        }

        CmdInfo cmdInfo = sendAndReceive(protocol.setEPCAndTIDModeSendData());
        if (cmdInfo == null) {
            return false;
        }

        return protocol.parseSetEPCAndTIDModeData(cmdInfo.data);
    }

    @Override
    public boolean setEPCAndTIDUserMode(int startAddr, int len) {
        if (uartManager == null) {
            return false;
        }

        CmdInfo cmdInfo = sendAndReceive(protocol.setEPCAndTIDUserModeSendData(startAddr, len));
        if (cmdInfo == null) {
            return false;
        }

        return protocol.parseSetEPCAndTIDUserModeData(cmdInfo.data);
    }

    @Override
    public InventoryModeEntity getEPCAndTIDUserMode() {
        LogUtility_qcom.myLogDebug(logTag, "getEPCAndTIDUserMode");
        // Both arguments are sent as char 0.
        CmdInfo cmdInfo = sendAndReceive(protocol.getEPCTIDModeSendData((char) 0, (char) 0));
        if (cmdInfo == null) {
            return null;
        }

        byte[] data = protocol.parseGetEPCTIDModeData(cmdInfo.data);
        if (data == null) {
            return null;
        }

        InventoryModeEntity.Builder builder = new InventoryModeEntity.Builder();
        builder.setMode(data[0]);
        // Only mode 0x02 carries a user-area offset and length. They are masked with 0xff so a
        // byte of 0xC8 yields 200, not -56; for any other mode only the mode is set.
        if (data[0] == 0x02) {
            builder.setUserOffset(data[1] & 0xff);
            builder.setUserLength(data[2] & 0xff);
        }

        return builder.build();
    }

    @Override
    public int getTemperature() {
        if (uartManager == null) {
            return -1;
        }

        CmdInfo cmdInfo = sendAndReceive(protocol.getTemperatureSendData());
        if (cmdInfo == null) {
            return -1;
        }
        return protocol.parseTemperatureData(cmdInfo.data);
    }

    @Override
    public boolean setGen2(Gen2Entity gen2) {
        // The entity's fields are read before the port check, so a null gen2 throws instead of
        // returning false. Each value is narrowed to char in the order setGen2SendData takes them.
        int target = gen2.getSelectTarget();
        int action = gen2.getSelectAction();
        int truncate = gen2.getSelectTruncate();
        int q = gen2.getQ();
        int startQ = gen2.getStartQ();
        int minQ = gen2.getMinQ();
        int maxQ = gen2.getMaxQ();
        int dr = gen2.getQueryDR();
        int queryM = gen2.getQueryM();
        int trext = gen2.getQueryTRext();
        int sel = gen2.getQuerySel();
        int querySession = gen2.getQuerySession();
        int queryTarget = gen2.getQueryTarget();
        int linkFrequency = gen2.getLinkFrequency();

        if (uartManager == null) {
            return false;
        }

        CmdInfo cmdInfo = sendAndReceive(protocol.setGen2SendData((char) target, (char) action, (char) truncate, (char) q,
                (char) startQ, (char) minQ, (char) maxQ, (char) dr, (char) queryM, (char) trext,
                (char) sel, (char) querySession, (char) queryTarget, (char) linkFrequency));
        if (cmdInfo == null) {
            return false;
        }

        return protocol.parseSetGen2Data(cmdInfo.data);
    }

    @Override
    public Gen2Entity getGen2() {
        if (uartManager == null) {
            return null;
        }

        CmdInfo cmdInfo = sendAndReceive(protocol.getGen2SendData());
        if (cmdInfo == null) {
            return null;
        }

        byte[] data = protocol.parseGetGen2Data(cmdInfo.data);
        if (data == null) {
            return null;
        }
        // This dump is only logged. It labels the same 14 positions that are mapped onto the
        // entity below.
        if (LogUtility_qcom.isDebug()) {
            StringBuilder builder = new StringBuilder("target data[0]=");
            IntStringAppender.appendIntAndText(data[0], builder, ",action data[1]=");
            IntStringAppender.appendIntAndText(data[1], builder, ",t data[2]=");
            IntStringAppender.appendIntAndText(data[2], builder, ",q data[3]=");
            IntStringAppender.appendIntAndText(data[3], builder, ",startQ data[4]=");
            IntStringAppender.appendIntAndText(data[4], builder, ",minQ data[5]=");
            IntStringAppender.appendIntAndText(data[5], builder, ",maxQ data[6]=");
            IntStringAppender.appendIntAndText(data[6], builder, ",dr data[7]=");
            IntStringAppender.appendIntAndText(data[7], builder, ",coding data[8]=");
            IntStringAppender.appendIntAndText(data[8], builder, ", p data[9]=");
            IntStringAppender.appendIntAndText(data[9], builder, ",Sel data[10]=");
            IntStringAppender.appendIntAndText(data[10], builder, ",Session data[11]=");
            IntStringAppender.appendIntAndText(data[11], builder, ",g data[12]=");
            IntStringAppender.appendIntAndText(data[12], builder, ",linkFrequency data[13]=");
            builder.append(String.valueOf(data[13]));
            if (LogUtility_qcom.isDebug()) {
                Log.d(logTag, builder.toString());
            }
        }

        // The parsed array must hold at least 14 entries. cs[0] to cs[13] map one-to-one onto the
        // setters, in the same order setGen2 sends them.
        char[] cs = StringUtility.bytesTochars(data, data.length);

        Gen2Entity gen2 = new Gen2Entity();
        gen2.setSelectTarget(cs[0]);
        gen2.setSelectAction(cs[1]);
        gen2.setSelectTruncate(cs[2]);
        gen2.setQ(cs[3]);
        gen2.setStartQ(cs[4]);
        gen2.setMinQ(cs[5]);
        gen2.setMaxQ(cs[6]);
        gen2.setQueryDR(cs[7]);
        gen2.setQueryM(cs[8]);
        gen2.setQueryTRext(cs[9]);
        gen2.setQuerySel(cs[10]);
        gen2.setQuerySession(cs[11]);
        gen2.setQueryTarget(cs[12]);
        gen2.setLinkFrequency(cs[13]);
        return gen2;
    }

    @Override
    public boolean uhfJump2Boot() {
        if (uartManager == null) {
            return false;
        }

        // Sends the same command as uhfJump2BootSTM32 and the bank overload, but with a fixed
        // argument of 0x01.
        CmdInfo cmdInfo = sendAndReceive(protocol.uhfJump2BootSendData((char) 0x01));
        if (cmdInfo == null) {
            return false;
        }

        return protocol.parseUHFJump2BootData(cmdInfo.data);
    }

    @Override
    public boolean uhfJump2Boot(int bank) {
        if (uartManager == null) {
            return false;
        }

        CmdInfo cmdInfo = sendAndReceive(protocol.uhfJump2BootSendData((char) bank));
        if (cmdInfo == null) {
            return false;
        }

        return protocol.parseUHFJump2BootData(cmdInfo.data);
    }

    @Override
    public boolean uhfStartUpdate() {
        if (uartManager == null) {
            return false;
        }

        CmdInfo cmdInfo = sendAndReceive(protocol.uhfStartUpdateSendData());
        if (cmdInfo == null) {
            return false;
        }

        return protocol.parseUHFStartUpdateData(cmdInfo.data);
    }

    @Override
    public boolean uhfUpdating(byte[] data) {
        if (uartManager == null) {
            return false;
        }

        // Every update frame carries exactly 64 bytes: shorter input is padded with zeros and
        // longer input is cut. For example, 40 bytes leave indexes 40 to 63 at 0, and 100 bytes
        // send only the first 64; a null array throws.
        byte[] mData = new byte[64];
        if (data.length < 64) {
            for (int i = 0; i < data.length; i++) {
                mData[i] = data[i];
            }
        } else {
            for (int i = 0; i < 64; i++) {
                mData[i] = data[i];
            }
        }
        CmdInfo cmdInfo = sendAndReceive(protocol.uhfUpdatingSendData(mData));
        if (cmdInfo == null) {
            return false;
        }

        return protocol.parseUHFUpdatingData(cmdInfo.data);
    }

    @Override
    public boolean uhfStopUpdate() {
        if (uartManager == null) {
            return false;
        }

        CmdInfo cmdInfo = sendAndReceive(protocol.UHFStopUpdateSendData());
        if (cmdInfo == null) {
            return false;
        }

        return protocol.parseUHFStopUpdateData(cmdInfo.data);
    }

    @Override
    public void setConnectionStatusCallback(ConnectionStatusCallback<Object> connectionStatusCallback) {
        this.statusCallback = connectionStatusCallback;
    }

    @Override
    public boolean enableBeep() {
        if (uartManager == null) {
            return false;
        }

        CmdInfo cmdInfo = sendAndReceive(protocol.getBeepSendData(true));
        if (cmdInfo == null) {
            return false;
        }

        return protocol.parseBeepData(cmdInfo.data);
    }

    @Override
    public boolean disableBeep() {
        if (uartManager == null) {
            return false;
        }

        CmdInfo cmdInfo = sendAndReceive(protocol.getBeepSendData(false));
        if (cmdInfo == null) {
            return false;
        }

        return protocol.parseBeepData(cmdInfo.data);
    }

    @Override
    public boolean isEnableBeep() {
        if (uartManager == null) {
            return false;
        }

        CmdInfo cmdInfo = sendAndReceive(protocol.getReaderBeepStatusSendData());
        if (cmdInfo == null) {
            return false;
        }

        int status = protocol.parseGetReaderBeepStatusData(cmdInfo.data);

        // Only a parsed status of exactly 1 means enabled. Any other value gives false, the same
        // as a failed exchange.
        if (status == 1) {
            return true;
        } else {
            return false;
        }

    }

    @Override
    public boolean setUhfReaderIP(ReaderIPEntity ipEntity) {
        // A null entity returns false before anything is sent.
        if (uartManager == null || ipEntity == null) {
            return false;
        }

        CmdInfo cmdInfo = sendAndReceive(protocol.setReaderIpSendData(ipEntity));
        if (cmdInfo == null) {
            return false;
        }

        return protocol.parseSetReaderIpData(cmdInfo.data);
    }

    @Override
    public ReaderIPEntity getUhfReaderIP() {
        if (uartManager == null) {
            return null;
        }

        CmdInfo cmdInfo = sendAndReceive(protocol.getReaderIpSendData());
        if (cmdInfo == null) {
            return null;
        }

        return protocol.parseGetReaderIpData(cmdInfo.data);

    }

    @Override
    public ReaderIPEntity getDestIP() {
        if (uartManager == null) {
            return null;
        }
        CmdInfo cmdInfo = sendAndReceive(UhfProtocolParser.getInstance7().getReaderDestIpSendData());
        if (cmdInfo == null) {
            return null;
        }
        return UhfProtocolParser.getInstance7().parseGetReaderDestIpData(cmdInfo.data);
    }

    @Override
    public boolean setDestIP(ReaderIPEntity ipEntity) {
        if (uartManager == null || ipEntity == null) {
            return false;
        }
        // Unlike most methods, this reaches the parser through getInstance7() on each call instead
        // of the protocol field.
        CmdInfo cmdInfo = sendAndReceive(UhfProtocolParser.getInstance7().setReaderDestIpSendData(ipEntity));
        if (cmdInfo == null) {
            return false;
        }
        return UhfProtocolParser.getInstance7().parseSetReaderDestIpData(cmdInfo.data);
    }

    @Override
    public boolean uhfBlockPermalock(String epc, int writeTag, int blockCount, int lockType,
                                     String pwd, int startBlock, int blockRange, int enumMem, int enumMem2, byte[] bArry) {
        return false;
    }

    @Override
    public int getErrCode() {
        return 0;
    }


    @Override
    public boolean setANT(List<AntennaState> antennaStates) {
        if (uartManager == null) {
            return false;
        }
        // More than 16 entries are rejected. An empty list is accepted and simply sends the
        // current states back unchanged.
        if (antennaStates == null || antennaStates.size() > 16) {
            return false;
        }

        // cmdType 1 is passed through unchanged to setAntSendData.
        char cmdType = 1;
        byte[] data = new byte[2];
        // The current states are read first so antennas missing from the argument keep their
        // setting; only matching names overwrite enable. This costs an extra round trip, and the
        // whole call fails if that read fails.
        List<AntennaState> antennaList = getANT();
        if (antennaList == null) {
            LogUtility_qcom.myLogDebug(logTag, "getANT fail");
            return false;
        }
        for (AntennaState antennaState : antennaList) {
            for (AntennaState antennaState2 : antennaStates) {
                if (antennaState.getAntennaName() == antennaState2.getAntennaName()) {
                    antennaState.setEnable(antennaState2.isEnable());
                }
            }
        }

        // ANT1..ANT8 map to bits of data[1], ANT9..ANT16 to bits of data[0]
        for (int i = 0; i < antennaList.size(); i++) {
            LogUtility_qcom.myLogDebug(logTag, antennaList.get(i).getAntennaName() + " :" + antennaList.get(i).isEnable());
            if (antennaList.get(i).isEnable()) {
                if (antennaList.get(i).getAntennaName() == AntennaEnum.ANT1) {
                    data[1] |= (1 << 0);
                } else if (antennaList.get(i).getAntennaName() == AntennaEnum.ANT2) {
                    data[1] |= (1 << 1);
                } else if (antennaList.get(i).getAntennaName() == AntennaEnum.ANT3) {
                    data[1] |= (1 << 2);
                } else if (antennaList.get(i).getAntennaName() == AntennaEnum.ANT4) {
                    data[1] |= (1 << 3);
                } else if (antennaList.get(i).getAntennaName() == AntennaEnum.ANT5) {
                    data[1] |= (1 << 4);
                } else if (antennaList.get(i).getAntennaName() == AntennaEnum.ANT6) {
                    data[1] |= (1 << 5);
                } else if (antennaList.get(i).getAntennaName() == AntennaEnum.ANT7) {
                    data[1] |= (1 << 6);
                } else if (antennaList.get(i).getAntennaName() == AntennaEnum.ANT8) {
                    data[1] |= (1 << 7);
                } else if (antennaList.get(i).getAntennaName() == AntennaEnum.ANT9) {
                    data[0] |= (1 << 0);
                } else if (antennaList.get(i).getAntennaName() == AntennaEnum.ANT10) {
                    data[0] |= (1 << 1);
                } else if (antennaList.get(i).getAntennaName() == AntennaEnum.ANT11) {
                    data[0] |= (1 << 2);
                } else if (antennaList.get(i).getAntennaName() == AntennaEnum.ANT12) {
                    data[0] |= (1 << 3);
                } else if (antennaList.get(i).getAntennaName() == AntennaEnum.ANT13) {
                    data[0] |= (1 << 4);
                } else if (antennaList.get(i).getAntennaName() == AntennaEnum.ANT14) {
                    data[0] |= (1 << 5);
                } else if (antennaList.get(i).getAntennaName() == AntennaEnum.ANT15) {
                    data[0] |= (1 << 6);
                } else if (antennaList.get(i).getAntennaName() == AntennaEnum.ANT16) {
                    data[0] |= (1 << 7);
                }
            }
        }
        // Example: with only ANT1 and ANT10 enabled, data[1] is 0x01 and data[0] is 0x02. This
        // two-byte mask has exactly the layout getANT decodes.
        CmdInfo cmdInfo = sendAndReceive(protocol.setAntSendData(cmdType, data));
        if (cmdInfo == null) {
            return false;
        }
        return protocol.parseSetAntData(cmdInfo.data);
    }

    @Override
    public List<AntennaState> getANT() {
        if (uartManager == null) {
            return null;
        }
        CmdInfo cmdInfo = sendAndReceive(protocol.getAntSendData());
        if (cmdInfo == null) {
            return null;
        }
        byte[] data = protocol.parseGetAntData(cmdInfo.data);
        // Fewer than 2 bytes returns null. Otherwise the list always holds 16 entries, ANT1 to
        // ANT16 in order, with bit 0 of data[1] as ANT1 and bit 7 of data[0] as ANT16.
        if (data == null || data.length < 2) {
            return null;
        }

        List<AntennaState> antennaStateList = new ArrayList<>();
        // Example: data = {0x80, 0x05} enables only ANT1, ANT3 and ANT16.
        AntennaState ant1 = new AntennaState(AntennaEnum.ANT1,
                ((data[1] & (1 << 0)) == (1 << 0)) ? true : false);
        antennaStateList.add(ant1);
        AntennaState ant2 = new AntennaState(AntennaEnum.ANT2,
                ((data[1] & (1 << 1)) == (1 << 1)) ? true : false);
        antennaStateList.add(ant2);
        AntennaState ant3 = new AntennaState(AntennaEnum.ANT3,
                ((data[1] & (1 << 2)) == (1 << 2)) ? true : false);
        antennaStateList.add(ant3);
        AntennaState ant4 = new AntennaState(AntennaEnum.ANT4,
                ((data[1] & (1 << 3)) == (1 << 3)) ? true : false);
        antennaStateList.add(ant4);
        AntennaState ant5 = new AntennaState(AntennaEnum.ANT5,
                ((data[1] & (1 << 4)) == (1 << 4)) ? true : false);
        antennaStateList.add(ant5);
        AntennaState ant6 = new AntennaState(AntennaEnum.ANT6,
                ((data[1] & (1 << 5)) == (1 << 5)) ? true : false);
        antennaStateList.add(ant6);
        AntennaState ant7 = new AntennaState(AntennaEnum.ANT7,
                ((data[1] & (1 << 6)) == (1 << 6)) ? true : false);
        antennaStateList.add(ant7);
        AntennaState ant8 = new AntennaState(AntennaEnum.ANT8,
                ((data[1] & (1 << 7)) == (1 << 7)) ? true : false);
        antennaStateList.add(ant8);
        AntennaState ant9 = new AntennaState(AntennaEnum.ANT9,
                ((data[0] & (1 << 0)) == (1 << 0)) ? true : false);
        antennaStateList.add(ant9);
        AntennaState ant10 = new AntennaState(AntennaEnum.ANT10,
                ((data[0] & (1 << 1)) == (1 << 1)) ? true : false);
        antennaStateList.add(ant10);
        AntennaState ant11 = new AntennaState(AntennaEnum.ANT11,
                ((data[0] & (1 << 2)) == (1 << 2)) ? true : false);
        antennaStateList.add(ant11);
        AntennaState ant12 = new AntennaState(AntennaEnum.ANT12,
                ((data[0] & (1 << 3)) == (1 << 3)) ? true : false);
        antennaStateList.add(ant12);
        AntennaState ant13 = new AntennaState(AntennaEnum.ANT13,
                ((data[0] & (1 << 4)) == (1 << 4)) ? true : false);
        antennaStateList.add(ant13);
        AntennaState ant14 = new AntennaState(AntennaEnum.ANT14,
                ((data[0] & (1 << 5)) == (1 << 5)) ? true : false);
        antennaStateList.add(ant14);
        AntennaState ant15 = new AntennaState(AntennaEnum.ANT15,
                ((data[0] & (1 << 6)) == (1 << 6)) ? true : false);
        antennaStateList.add(ant15);
        AntennaState ant16 = new AntennaState(AntennaEnum.ANT16,
                ((data[0] & (1 << 7)) == (1 << 7)) ? true : false);
        antennaStateList.add(ant16);

        return antennaStateList;
    }

    @Override
    public boolean setAntennaPower(AntennaEnum ant, int power) {
        LogUtility_qcom.myLogDebug(logTag, "setPower");
        if (uartManager == null) {
            return false;
        }
        if (ant == null) {
            return false;
        }

        // Power is clamped into 1..30 instead of being rejected: 35 becomes 30, and 0 or any
        // negative value becomes 1.
        if (power > 30) {
            power = 30;
        } else if (power < 1) {
            power = 1;
        }

        // The antenna is identified in the frame by ant.getValue().
        CmdInfo cmdInfo = sendAndReceive(protocol.setAntennaPowerSendData(ant.getValue(), power));
        if (cmdInfo == null) {
            return false;
        }

        boolean result = protocol.parseSetPowerData(cmdInfo.data);
        System.out.println("setPower() err :" + result);

        return result;
    }

    @Override
    public int getAntennaPower(AntennaEnum ant) {
        if (uartManager == null) {
            return -1;
        }
        // Reads every antenna's power in one exchange and returns the first entry whose antenna
        // matches. -1 covers a closed port, no reply, an empty list and an antenna missing from
        // the list.
        List<AntennaPowerEntity> datas = getAntennaPower();
        if (datas == null || datas.size() == 0) {
            return -1;
        }
        for (AntennaPowerEntity e : datas) {
            if (e.getAnt() == ant) {
                return e.getPower();
            }
        }
        return -1;
    }

    @Override
    public List<AntennaPowerEntity> getAntennaPower() {
        if (uartManager == null) {
            return null;
        }
        CmdInfo cmdInfo = sendAndReceive(protocol.getPowerSendData());
        if (cmdInfo == null) {
            return null;
        }
        return protocol.parseAntennaPowerData(cmdInfo.data);
    }

    @Override
    public int getWorkMode() {
        if (uartManager == null) {
            return -1;
        }
        // Returns -1 when the port is closed or no reply arrives; otherwise it returns whatever
        // the parser decodes.
        CmdInfo cmdInfo = sendAndReceive(UhfProtocolParser.getInstance7().getWorkModeSendData());
        if (cmdInfo == null) {
            return -1;
        }
        return UhfProtocolParser.getInstance7().parseGetWorkModeReceiveData(cmdInfo.data);
    }

    @Override
    public boolean setWorkMode(int workMode) {
        if (uartManager == null) {
            return false;
        }
        CmdInfo cmdInfo = sendAndReceive(UhfProtocolParser.getInstance7().setWorkModeSendData(workMode));
        if (cmdInfo == null) {
            return false;
        }
        return UhfProtocolParser.getInstance7().parseSetWorkModeReceiveData(cmdInfo.data);
    }

    @Override
    public boolean setTriggerWorkModePara(int readerWorkMode, int workPeriod, int standbyPeriod, int triggerOutPeriod) {
        if (uartManager == null) {
            return false;
        }
        // The four values are passed to the frame builder unchanged.
        CmdInfo cmdInfo = sendAndReceive(UhfProtocolParser.getInstance7().setTriggerWorkModeParaSendData(readerWorkMode, workPeriod, standbyPeriod, triggerOutPeriod));
        if (cmdInfo == null) {
            return false;
        }
        return UhfProtocolParser.getInstance7().parseSetTriggerWorkModeParaReceiveData(cmdInfo.data);
    }

    @Override
    public int[] getTriggerWorkModePara() {
        if (uartManager == null) {
            return null;
        }
        CmdInfo cmdInfo = sendAndReceive(UhfProtocolParser.getInstance7().getTriggerWorkModeParaSendData());
        if (cmdInfo == null) {
            return null;
        }
        return UhfProtocolParser.getInstance7().parseGetTriggerWorkModeParaReceiveData(cmdInfo.data);
    }

    @Override
    public byte[] getInputStatus() {
        if (uartManager == null) {
            return null;
        }
        CmdInfo cmdInfo = sendAndReceive(UhfProtocolParser.getInstance7().getIOControlSendData());
        if (cmdInfo == null) {
            return null;
        }
        return UhfProtocolParser.getInstance7().parseGetIOControlReceiveData(cmdInfo.data);
    }

    @Override
    public boolean setRelayStatus(byte status) {
        if (uartManager == null) {
            return false;
        }
        // The two leading bytes are fixed at 1; only status comes from the caller.
        CmdInfo cmdInfo = sendAndReceive(UhfProtocolParser.getInstance7().setIOControlSendData((byte) 1, (byte) 1, status));
        if (cmdInfo == null) {
            return false;
        }
        return UhfProtocolParser.getInstance7().parseSetIOControlReceiveData(cmdInfo.data);
    }

    @Override
    public boolean uhfJump2BootSTM32() {
        if (uartManager == null) {
            return false;
        }

        // Sends the same jump command as uhfJump2Boot, but with argument 0x00.
        CmdInfo cmdInfo = sendAndReceive(protocol.uhfJump2BootSendData((char) 0x00));
        if (cmdInfo == null) {
            return false;
        }

        return protocol.parseUHFJump2BootData(cmdInfo.data);
    }

    @Override
    public String getSTM32Version() {
        if (uartManager == null) {
            return null;
        }

        CmdInfo cmdInfo = sendAndReceive(protocol.getSTM32VersionSendData());
        if (cmdInfo == null) {
            return null;
        }

        // The version string is returned whether or not it is logged.
        String vesionString = protocol.parseSTM32VersionData(cmdInfo.data);
        if (debugEnabled) {
            LogUtility_qcom.myLogDebug(logTag, "getVersion() vesionString:" + vesionString);
            return vesionString;
        } else {
            return vesionString;
        }

    }

    @Override
    public void setUart(String uart) {
        // Takes effect on the next init that actually opens the port; a port that is already open
        // is not reopened.
        this.uartPort = uart;
    }

    @Override
    public boolean setCW(int value) {
        return false;
    }

    @Override
    public int getCW() {
        return 0;
    }


    /**
     * 功能描述 :获取工作中的天线状态
     */
    @Override
    public List<AntennaConnectState> getAntennaConnectState() {
        if (uartManager == null) {
            return null;
        }
        // Returns the parsed list, or null when the port is closed, the send fails or no reply
        // arrives within 2000 ms.
        CmdInfo cmdInfo = sendAndReceive(UhfProtocolParser.getInstance7().getAntennaConnectStateSendData());
        if (cmdInfo == null) {
            return null;
        }
        return UhfProtocolParser.getInstance7().parseGetAntennaConnectStateReceiveData(cmdInfo.data);
    }


    /**
     * Reads from the same response handler that sendAndReceive waits on, so tag frames and command
     * replies come from one source. pollCmd's result is returned unchanged.
     */
    private CmdInfo getCmdHandler() {
        if (uartManager == null) {
            return null;
        }

        return uartManager.getResponseHandler().pollCmd();
    }

    /**
     * Default exchange: no expected data length (-1) and a 2000 ms wait.
     */
    private CmdInfo sendAndReceive(byte[] sendCmdData) {
        return sendAndReceive(sendCmdData, -1, 2000);
    }

    /**
     * Same 2000 ms wait, but with an expected length given by the caller.
     */
    private CmdInfo sendAndReceive(byte[] sendCmdData, int expectedDataLen) {
        return sendAndReceive(sendCmdData, expectedDataLen, 2000);
    }

    /**
     * Returns null without waiting when the port is closed or the send fails. The 10 ms pause runs
     * after every send attempt, before the failure check.
     */
    private CmdInfo sendAndReceive(byte[] sendCmdData, int expectedDataLen, int timeoutMills) {
        LogUtility_qcom.myLogDebug(logTag, "sendAndReceive begin");
        if (uartManager == null) {
            return null;
        }
        if (!uartManager.isOpen()) {
            return null;
        }

        boolean sent = uartManager.sendData(sendCmdData);
        SystemClock.sleep(10);
        if (!sent) {
            return null;
        }

        // The reply wait is keyed on the byte at index 4 of the outgoing frame, plus one; 0x10
        // there gives a dataLen of 17. A frame shorter than 5 bytes throws
        // ArrayIndexOutOfBoundsException here.
        int dataLen = (sendCmdData[4] & 0xff) + 1;

        LogUtility_qcom.myLogDebug(logTag, "sendAndReceive begin");
        // Every caller treats a null result from waitLatest as a failed exchange.
        CmdInfo cmdInfo = uartManager.getResponseHandler().waitLatest(dataLen, expectedDataLen, timeoutMills);
        LogUtility_qcom.myLogDebug(logTag, "sendAndReceive cmdInfo=" + cmdInfo);

        return cmdInfo;
    }

    /**
     * Both public starts use this method. It is synchronized on the same monitor as stopInventory
     * and free, so two callers cannot both pass the inventorying check.
     */
    private synchronized boolean startInventoryTag(int phase1, int phase2, int qValue) {

        if (uartManager == null) {
            return false;
        }

        if (inventorying) {
            LogUtility_qcom.myLogDebug(logTag, "不能重复开始盘点!");
            return false;
        }
        // Frames still sitting in the receive path are flushed first, so the first frames polled
        // belong to this inventory run.
        uartManager.flushReceive();

        byte[] data = new byte[2];
        data[0] = (byte) phase1;
        data[1] = (byte) phase2;

        // phase1 and phase2 become the two payload bytes; for example, 0xff and 0xfe when only the
        // frequency point is requested.
        byte[] sendCmdData = protocol.setInventoryStartParamSendData(data);
        boolean result = uartManager.sendData(sendCmdData);
        if (!result) {
            LogUtility_qcom.myLogDebug(logTag, "开始盘点 失败!");
            return false;
        }
        // The flag is set before the thread starts, so the thread's first empty poll uses the
        // short 10 ms wait.
        inventorying = true;
        startInventoryThread();
        return result;

    }

    private void stopInventoryThread() {
        // stopThread only signals and does not join, so the thread may still deliver one callback
        // after this returns.
        if (inventoryThread != null) {
            inventoryThread.stopThread();
            inventoryThread = null;
        }
    }

    private void startInventoryThread() {
        LogUtility_qcom.myLogDebug(logTag, "startInventoryThread  inventoryCallback=" + inventoryCallback);
        // With no callback, no thread is created and frames stay queued for readTagFromBuffer. An
        // existing thread is reused, so it survives stopInventory and serves the next start.
        if (inventoryCallback != null) {
            if (inventoryThread == null) {
                inventoryThread = new InventoryThread();
                inventoryThread.start();
            }
        }
    }

    public class InventoryThread extends Thread {
        /**
         * volatile so the looping thread sees the write from stopThread without locking.
         */
        public volatile boolean stopped = false;
        /**
         * Used only as the wait and notify monitor; it guards no data.
         */
        public Object lock = new Object();

        @Override
        public void run() {
            LogUtility_qcom.myLogDebug(logTag, "start InventoryThread!");
            while (!stopped) {
                // Shares the queue with direct readTagFromBuffer callers, so each frame reaches
                // only one of them.
                UHFTAGInfo info = readTagFromBuffer();
                if (info == null) {
                    try {
                        // Empty polls back off 10 ms during inventory and 200 ms otherwise. wait
                        // releases the lock, so notifyAll in stopThread can cut the wait short.
                        synchronized (this.lock) {
                            if (UhfUrxUart2Reader.this.isInventorying()) {
                                this.lock.wait(10L);
                            } else {
                                this.lock.wait(200L);
                            }
                        }
                    } catch (InterruptedException ex) {
                        // An interrupt is only printed, and the loop keeps running until stopped
                        // is set.
                        ex.printStackTrace();
                    }
                } else if (inventoryCallback != null) {
                    // The callback runs on this thread, so a slow callback delays draining the
                    // queue. The field is read again for each frame; if it is null the frame has
                    // already been taken and is dropped.
                    inventoryCallback.callback(info);
                }
            }
            LogUtility_qcom.myLogDebug(logTag, "end InventoryThread!");

        }

        public void stopThread() {
            LogUtility_qcom.myLogDebug(logTag, "InventoryThread stopThread begin");
            // The flag is set before notifying, so a woken thread sees stopped and leaves the
            // loop.
            this.stopped = true;
            synchronized (this.lock) {
                this.lock.notifyAll();
            }
            LogUtility_qcom.myLogDebug(logTag, "InventoryThread stopThread end");

        }
    }
}
