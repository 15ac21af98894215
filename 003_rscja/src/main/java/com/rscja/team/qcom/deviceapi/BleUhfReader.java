/*
 * Drives a Bluetooth UHF RFID reader. Most operations first check the cached connection status,
 * build a command frame with the inherited uhfProtocolParse, and send it through sendAndReceive
 * with the inherited TimeOut. A missing reply becomes null, -1 or false. Inventory, buffer reads
 * and tag location go to one of two chip-specific drivers held in uhfBle, which adapterBle picks
 * from the BLE hardware version string. Connection status changes come in through
 * ConnectionStatusRelay and are posted to a handler thread that init creates, so init must run
 * before connect. That thread resets the cached versions and tag mode, re-picks the driver, and
 * only then publishes the new status to the driver and the user callback.
 */
package com.rscja.team.qcom.deviceapi;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;

import com.rscja.deviceapi.ReaderBluetoothParameter;
import com.rscja.deviceapi.ReaderBootLoader;
import com.rscja.deviceapi.RxWifi;
import com.rscja.deviceapi.entity.FastInventoryEntity;
import com.rscja.deviceapi.entity.FilterEntity;
import com.rscja.deviceapi.entity.Gen2Entity;
import com.rscja.deviceapi.entity.InventoryModeEntity;
import com.rscja.deviceapi.entity.InventoryParameter;
import com.rscja.deviceapi.entity.TagInfoRule;
import com.rscja.deviceapi.entity.UHFTAGInfo;
import com.rscja.deviceapi.interfaces.ConnectionStatus;
import com.rscja.deviceapi.interfaces.ConnectionStatusCallback;
import com.rscja.deviceapi.interfaces.IBluetoothData;
import com.rscja.deviceapi.interfaces.ITagLocate;
import com.rscja.deviceapi.interfaces.IUHFInventoryCallback;
import com.rscja.deviceapi.interfaces.IUHFLocationCallback;
import com.rscja.deviceapi.interfaces.IUHFRadarLocationCallback;
import com.rscja.deviceapi.interfaces.IUhfBle;
import com.rscja.team.qcom.ble.UhfBleReader;
import com.rscja.team.qcom.ble.UhfBleReader2;
import com.rscja.team.qcom.uhfhandler.UhfDataHandleBase.CmdInfo;
import com.rscja.team.qcom.utility.LogUtility_qcom;
import com.rscja.utility.StringUtility;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A singleton facade. Its state (active driver, cached versions, tag mode) lives in instance
 * fields that the handler thread and caller threads both touch.
 */
public class BleUhfReader extends BluetoothReaderImpl implements IUhfBle {

    private final String TAG = "DeviceAPI_BLE";

    private Context context;
    /**
     * The one adapter handed to both drivers and to the RxWifi, bootloader and Bluetooth-parameter
     * helpers, so all their traffic goes through this reader's sendAndReceive and sendData.
     */
    BluetoothDataAdapter bluetoothData = null;
    /**
     * The driver in use. It starts as the nRF52832 driver and is swapped by adapterBle. Every
     * delegated call (inventory, buffer reads, location) goes to whichever driver is current at
     * call time.
     */
    protected IUhfBle uhfBle;
    /**
     * Written only in the handler's handleMessage, after the reset work for that status. Nearly
     * every command method returns its failure value unless this is CONNECTED.
     */
    protected ConnectionStatus connectionStatus = ConnectionStatus.DISCONNECTED;
    protected ConnectionStatusCallback<Object> btStatusCallback;
    /**
     * Kept here so startInventoryTag can hand it again to whichever driver is active, since
     * adapterBle may have swapped drivers after setInventoryCallback ran.
     */
    protected IUHFInventoryCallback inventoryCallback = null; //盘点回调
    protected UhfBleReader2 rfidWithUHFBLEN52_qcom;
    protected UhfBleReader rfidWithUHFBLEN51_qcom;
    /**
     * Cache for adapterBle. Non-null means a driver has already been picked. It is cleared on
     * every CONNECTED status so a new device is adapted afresh.
     */
    private String HardwareVersion = null;
    private static BleUhfReader single;
    /**
     * Mainboard version split into numbers; for example "V2.10" becomes {2, 10}. Null means not
     * yet read, which isSupportRssi treats as supporting RSSI.
     */
    private int[] mainboardVersion = null;
    /**
     * Created once in init. ConnectionStatusRelay posts every status change to it, so it must
     * exist before any connect.
     */
    private Handler handler = null;
    /**
     * -1 means detect RSSI support from the mainboard version. 1 or 0 is a forced answer from
     * setSupportRssi.
     */
    private int supportRssiFlag = -1;
    private HandlerThread myHandlerThread = null;
    /**
     * Cached tag-output mode used when parsing inventory results. Null means unknown:
     * startInventoryTag and inventorySingleTag then read it from the reader. The plain mode
     * setters and a disconnect reset it to null.
     */
    private InventoryModeEntity inventoryModeEntity = null;
    /**
     * When true, power is shifted by 3 between the caller's value and the reader's value: getPower
     * adds 3 and setPower subtracts 3.
     */
    private boolean is33DB = false;

    /**
     * Builds both drivers up front but wires only the nRF52832 driver to the data adapter here.
     * The other driver gets the adapter when setIUhfBle51 first selects it.
     */
    public BleUhfReader() {
        rfidWithUHFBLEN52_qcom = new UhfBleReader2();
        rfidWithUHFBLEN51_qcom = new UhfBleReader();
        uhfBle = rfidWithUHFBLEN52_qcom;//默认是nRF52832
        bluetoothData = new BluetoothDataAdapter();
        rfidWithUHFBLEN52_qcom.setBluetoothData(bluetoothData);
    }

    /**
     * Lazily creates the shared instance. The static synchronized method already holds the class
     * lock, so the inner synchronized block re-enters the same lock.
     */
    public synchronized static BleUhfReader getInstance() {
        if (single == null) {
            synchronized (BleUhfReader.class) {
                if (single == null) {
                    single = new BleUhfReader();
                }
            }
        }

        return single;
    }

    /**
     * Makes UhfBleReader the active driver and attaches the shared data adapter at switch time. If
     * it is already active, the empty branch leaves everything unchanged.
     */
    private void setIUhfBle51() {
        LogUtility_qcom.myLogDebug(TAG, "RFIDWithUHFBLEN51");
        UhfBleReader driver = null;
        if (uhfBle instanceof UhfBleReader) {
        } else {
            LogUtility_qcom.myLogDebug(TAG, "RFIDWithUHFBLEN51++++");
            driver = rfidWithUHFBLEN51_qcom;
            uhfBle = driver;
            driver.setBluetoothData(bluetoothData);
        }
    }

    /**
     * Mirror of setIUhfBle51 for the nRF52832 driver. The adapter is attached again before the
     * swap, so the driver is wired when it becomes visible in uhfBle.
     */
    private void setIUhfBle52() {
        LogUtility_qcom.myLogV(TAG, "RFIDWithUHFBLEN52");
        if (uhfBle instanceof UhfBleReader2) {
        } else {
            LogUtility_qcom.myLogV(TAG, "RFIDWithUHFBLEN52++++");
            rfidWithUHFBLEN52_qcom.setBluetoothData(bluetoothData);
            uhfBle = rfidWithUHFBLEN52_qcom;
        }
    }

    @Override
    public String getVersion() {
        // The pattern shared by the request/response methods below: not connected gives null, and
        // no matching reply within TimeOut gives null. Otherwise the parser's result is returned
        // as is.
        if (connectionStatus != ConnectionStatus.CONNECTED) {
            return null;
        }
        // Blocks until a matching reply arrives or TimeOut passes. A null result is the only sign
        // of a timeout or send failure.
        CmdInfo cmdInfo = sendAndReceive(uhfProtocolParse.getVersionSendData(), TimeOut);
        if (cmdInfo != null) {
            return uhfProtocolParse.parseVersionData(cmdInfo.data);
        } else {
            return null;
        }
    }

    @Override
    public int getPower() {
        if (connectionStatus != ConnectionStatus.CONNECTED) {
            return -1;
        }
        CmdInfo cmdInfo = sendAndReceive(uhfProtocolParse.getPowerSendData(), TimeOut);
        if (cmdInfo != null) {
            int power = uhfProtocolParse.parseGetPowerData(cmdInfo.data);
            // Converts the reader's value back to the caller's scale; for example, a reader value
            // of 27 is reported as 30.
            if (is33DB) {
                power = power + 3;
            }

            return power;
        } else {
            return -1;
        }
    }

    @Override
    public boolean setPower(int power) {
        if (connectionStatus != ConnectionStatus.CONNECTED) {
            return false;
        }
        Log.d("DeviceAPI", "power=" + power);
        // Converts to the reader's scale with a floor of 1; for example, 30 becomes 27, while 3
        // becomes 0 and is then raised to 1.
        if (is33DB) {
            power = power - 3;
            if (power < 1) {
                power = 1;
            }
        }

        CmdInfo cmdInfo = sendAndReceive(uhfProtocolParse.setPowerSendData(power), TimeOut);
        if (cmdInfo != null) {
            return uhfProtocolParse.parseSetPowerData(cmdInfo.data);
        } else {
            return false;
        }
    }

    @Override
    public int getFrequencyMode() {
        if (connectionStatus != ConnectionStatus.CONNECTED) {
            return -1;
        }
        CmdInfo cmdInfo = sendAndReceive(uhfProtocolParse.getFrequencyModeSendData(), TimeOut);
        if (cmdInfo != null) {
            return uhfProtocolParse.parseGetFrequencyModeData(cmdInfo.data);
        } else {
            return -1;
        }
    }

    @Override
    public boolean setFrequencyMode(int type) {
        if (connectionStatus != ConnectionStatus.CONNECTED) {
            return false;
        }
        CmdInfo cmdInfo = sendAndReceive(uhfProtocolParse.setFrequencyModeSendData(type), TimeOut);
        if (cmdInfo != null) {
            return uhfProtocolParse.parseSetFrequencyModeData(cmdInfo.data);
        } else {
            return false;
        }
    }

    @Override
    public boolean startInventoryTag() {
        return startInventoryTag(null);
    }

    @Override
    public boolean startInventoryTag(InventoryParameter inventoryParameter) {
        if (connectionStatus != ConnectionStatus.CONNECTED) {
            return false;
        }

        if (isInventorying()) {
            LogUtility_qcom.myLogErr(TAG, "正在盘点中!");
            return false;
        }

        //开始
        int k = 0;
        // Up to three tries to pick the driver. adapterBle returns true at once when
        // HardwareVersion is cached, so this is usually one cheap call. A dropped connection ends
        // the loop with false.
        for (int i = 0; i < 3; i++) {
            if (connectionStatus != ConnectionStatus.CONNECTED) {
                return false;
            }
            boolean result = adapterBle();

            if (result) {
                k = 1;
                break;
            }
        }

        if (k == 0) {
            LogUtility_qcom.myLogErr(TAG, "获取蓝牙版本失败!");
            return false;
        }

        k = 0;
        // Up to three tries to read the mainboard version. Its result in k is checked only after
        // the tag-mode step, so the mode is fetched even when the version read has failed.
        for (int i = 0; i < 3; i++) {
            if (connectionStatus != ConnectionStatus.CONNECTED) {
                return false;
            }
            boolean result = getMainboardVersion();

            if (result) {
                k = 1;
                break;
            }
        }

        InventoryModeEntity temp = null;
        // The mode is queried only when nothing is cached. If all three tries fail, inventory
        // still starts with a null mode.
        if (inventoryModeEntity == null) {
            for (int i = 0; i < 3; i++) {
                if (connectionStatus != ConnectionStatus.CONNECTED) {
                    return false;
                }
                temp = getEPCAndTIDUserMode();

                if (temp != null) {
                    inventoryModeEntity = temp;
                    break;
                }
            }
        }

        if (k == 0) {
            LogUtility_qcom.myLogErr(TAG, "获取主板版本失败!");
            return false;
        }
        // The callback is set on the current driver, because adapterBle above may have just
        // changed which driver that is. Both drivers get the mode, so it is in place whichever one
        // ends up active.
        uhfBle.setInventoryCallback(inventoryCallback);
        rfidWithUHFBLEN52_qcom.setInventoryMode(inventoryModeEntity);
        rfidWithUHFBLEN51_qcom.setInventoryMode(inventoryModeEntity);
        return uhfBle.startInventoryTag(inventoryParameter);
    }

    @Override
    public synchronized UHFTAGInfo readTagFromBuffer() {
        if (connectionStatus != ConnectionStatus.CONNECTED) {
            return null;
        }
        return uhfBle.readTagFromBuffer();
    }

    /**
     * 设置是否支持信号值
     */
    public void setSupportRssi(boolean isSupport) {
        if (isSupport) {
            supportRssiFlag = 1;
        } else {
            supportRssiFlag = 0;
        }
    }

    /**
     * 是否支持信号值
     */
    @Override
    public boolean isSupportRssi() {
        // Reads the answer from the shared adapter, so the drivers and this method see the same
        // result.
        return bluetoothData.isSupportRssi();
    }

    @Override
    public synchronized List<UHFTAGInfo> readTagFromBufferList() {
        if (connectionStatus != ConnectionStatus.CONNECTED) {
            return null;
        }
        return uhfBle.readTagFromBufferList();
    }

    @Override
    public synchronized boolean stopInventory() {
        if (connectionStatus != ConnectionStatus.CONNECTED) {
            return true;
        }
        return uhfBle.stopInventory();
    }

    @Override
    @Deprecated
    public synchronized List<UHFTAGInfo> readTagFromBufferList_EpcTidUser() {
        if (connectionStatus != ConnectionStatus.CONNECTED) {
            return null;
        }
        return uhfBle.readTagFromBufferList_EpcTidUser();
    }

    @Override
    public String generateLockCode(ArrayList<Integer> members, int accessPwd) {
        if (connectionStatus != ConnectionStatus.CONNECTED) {
            return null;
        }
        return uhfProtocolParse.generateLockCode(members, accessPwd);
    }

    @Override
    public boolean lockMem(String accessPassword, int selectParam, int filterStartAddress, int filterMemBank, String mask, String lockCode) {
        if (connectionStatus != ConnectionStatus.CONNECTED) {
            return false;
        }

        CmdInfo cmdInfo = sendAndReceive(uhfProtocolParse.getLockSendData(accessPassword, selectParam, filterStartAddress, filterMemBank, mask, lockCode), TimeOut);
        if (cmdInfo != null) {
            return uhfProtocolParse.parseLockData(cmdInfo.data);
        } else {
            return false;
        }
    }

    @Override
    public boolean lockMem(String accessPassword, String lockCode) {
        if (connectionStatus != ConnectionStatus.CONNECTED) {
            return false;
        }

        return lockMem(accessPassword, 0, 0, 0, "00", lockCode);
    }

    @Override
    public UHFTAGInfo inventorySingleTag() {
        return inventorySingleTag(null);
    }

    @Override
    public UHFTAGInfo inventorySingleTag(InventoryParameter inventoryParameter) {
        if (connectionStatus != ConnectionStatus.CONNECTED) {
            return null;
        }

        byte[] arr = {0x0, 0x0};
        int i = 0;
        InventoryModeEntity temp = null;
        if (inventoryParameter != null && inventoryParameter.getResultData() != null) {
            if (inventoryParameter.getResultData().isNeedFrequencyPoint()) {
                arr[0] = (byte) 0xFF;
                arr[1] = (byte) 0xFE;
            }
            if (inventoryParameter.getResultData().isNeedPhase()) {
                arr[0] = (byte) 0xFF;
                arr[1] = (byte) 0xFF;
                i = 1;
                inventoryModeEntity = null;
            }
        }

        // i doubles as the retry counter: it runs from 0 to 2 when the mode has to be looked up,
        // and the lookup is skipped when phase set it to 1.
        if (i == 0 && inventoryModeEntity == null) {
            for (; i < 3; i++) {
                if (connectionStatus != ConnectionStatus.CONNECTED) {
                    return null;
                }
                temp = getEPCAndTIDUserMode();

                if (temp != null) {
                    inventoryModeEntity = temp;
                    break;
                }
            }
        }

        // The receive handler is given one plus the unsigned byte at index 4 of the outgoing frame
        // before sending, so the handler is set up before the reply can arrive.
        byte[] bytes = uhfProtocolParse.setInventoryParamSendData(arr);
        uhfRxBLEDataHandle.takeMatching((bytes[4] & 0xFF) + 1, -1);
        CmdInfo cmdInfo = sendAndReceive(bytes, TimeOut);
        if (cmdInfo != null) {
            // Parsing includes the antenna and applies the caller's parameter and the current
            // mode, which may be null as described above.
            return com.rscja.deviceapi.UHFProtocolParser.parseReadTagDataWithRule(cmdInfo.data, new TagInfoRule().setContainAnt(true).setInventoryParameter(inventoryParameter).setInventoryModeEntity(inventoryModeEntity));
        } else {
            return null;
        }
    }

    @Override
    public String readData(String accessPassword, int mb, int wordAddr, int wordCnt) {
        if (connectionStatus != ConnectionStatus.CONNECTED) {
            return null;
        }
        return readData(accessPassword, 0, 0, 0, "00", mb, wordAddr, wordCnt);
    }

    @Override
    public String readData(String accessPassword, int selectParam, int filterStartAdress, int filterMemBank, String filterMask, int mb, int wordAddr, int wordCnt) {
        if (connectionStatus != ConnectionStatus.CONNECTED) {
            return null;
        }

        CmdInfo cmdInfo = sendAndReceive(uhfProtocolParse.getReadSendData(accessPassword, selectParam, filterStartAdress, filterMemBank, filterMask, mb, wordAddr, wordCnt), TimeOut);
        if (cmdInfo != null) {
            return uhfProtocolParse.parseReadData(cmdInfo.data);
        } else {
            return null;
        }
    }

    @Override
    public boolean writeData(String accessPassword, int mb, int wordAddr, int wordCnt, String strdata) {
        if (connectionStatus != ConnectionStatus.CONNECTED) {
            return false;
        }
        return writeData(accessPassword, 0, 0, 0, "00", mb, wordAddr, wordCnt, strdata);
    }

    @Override
    public boolean writeData(String accessPassword, int selectParam, int filterStartAdress, int filterMemBank, String filterMask, int mb, int wordAddr, int wordCnt, String strdata) {
        if (connectionStatus != ConnectionStatus.CONNECTED) {
            return false;
        }

        CmdInfo cmdInfo = sendAndReceive(uhfProtocolParse.getWriteSendData(accessPassword, selectParam, filterStartAdress, filterMemBank, filterMask, mb, wordAddr, wordCnt, strdata), TimeOut);
        if (cmdInfo != null) {
            return uhfProtocolParse.parseWriteData(cmdInfo.data);
        } else {
            return false;
        }
    }

    @Override
    public boolean writeDataToEpc(String accessPassword, int selectParam, int filterStartAdress, int filterMemBank, String filterMask, String strdata) {
        if (connectionStatus != ConnectionStatus.CONNECTED) {
            return false;
        }
        if (strdata == null || strdata.length() == 0 || strdata.length() % 4 != 0) {
            throw new IllegalArgumentException("Write data of the length of the string must be in multiples of four!");
        }

        String str = StringUtility.byte2HexString((byte) ((strdata.length() / 2 / 2) << 3));
        str = str + "00" + strdata;

        return writeData(accessPassword, selectParam, filterStartAdress, filterMemBank, filterMask, 1, 1, str.length() / 2 / 2, str);
    }

    @Override
    public boolean writeDataToEpc(String accessPassword, String strdata) {
        if (connectionStatus != ConnectionStatus.CONNECTED) {
            return false;
        }
        return writeDataToEpc(accessPassword, 0, 0, 0, "00", strdata);
    }

    @Override
    public boolean blockWriteData(String accessPassword, int selectParam, int filterStartAdress, int filterMemBank, String filterMask, int mb, int wordAddr, int wordCnt, String strdata) {
        if (connectionStatus != ConnectionStatus.CONNECTED) {
            return false;
        }

        CmdInfo cmdInfo = sendAndReceive(uhfProtocolParse.blockWriteDataSendData(accessPassword, (char) selectParam, filterStartAdress, filterMemBank, filterMask,
                (char) mb, wordAddr, (char) wordCnt, strdata), TimeOut);
        if (cmdInfo != null) {
            return uhfProtocolParse.parseBlockWriteData(cmdInfo.data);
        } else {
            return false;
        }
    }

    @Override
    public boolean eraseData(String accessPassword, int selectParam, int filterStartAdress, int filterMemBank, String filterMask, int mb, int wordAddr, int wordCnt) {
        CmdInfo cmdInfo = sendAndReceive(uhfProtocolParse.blockEraseDataSendData(accessPassword, (char) selectParam, filterStartAdress, filterMemBank, filterMask, (char) mb, wordAddr, (char) wordCnt), TimeOut);
        if (cmdInfo != null) {
            return uhfProtocolParse.parseBlockEraseDataData(cmdInfo.data);
        } else {
            return false;
        }
    }

    @Override
    public boolean eraseData(String accessPassword, int mb, int wordAddr, int wordCnt) {
        return eraseData(accessPassword, 1, 0, 0, "00", mb, wordAddr, wordCnt);
    }

    @Override
    public boolean setFilter(int filterMemBank, int filterStartAddress, int filterLength, String filterMask) {
        if (connectionStatus != ConnectionStatus.CONNECTED) {
            return false;
        }
        CmdInfo cmdInfo = sendAndReceive(uhfProtocolParse.setFilterSendData((char) filterMemBank, filterStartAddress, filterLength, filterMask), TimeOut);
        if (cmdInfo != null) {
            return uhfProtocolParse.parseSetFilterData(cmdInfo.data);
        } else {
            return false;
        }
    }

    /**
     * A null or empty list sends bank 1, address 0, length 0 and mask "0000", the same frame as
     * setFilter(1, 0, 0, "0000"). More than 8 entries, or a list the parser cannot encode (null
     * frame), throws IllegalArgumentException instead of returning false.
     */
    public boolean setFilter(List<FilterEntity> listFilter) {
        if (connectionStatus != ConnectionStatus.CONNECTED) {
            return false;
        }
        if (listFilter == null || listFilter.size() == 0) {
            return setFilter(1, 0, 0, "0000");
        }
        if (listFilter.size() > 8) {
            throw new IllegalArgumentException("The number of filters cannot exceed 8!");
        }
        byte[] cmd = uhfProtocolParse.setFilterListSendData(listFilter);
        if (cmd == null) {
            throw new IllegalArgumentException("Invalid parameter!");
        }
        CmdInfo cmdInfo = sendAndReceive(cmd, TimeOut);
        if (cmdInfo != null) {
            return uhfProtocolParse.parseSetFilterData(cmdInfo.data);
        } else {
            return false;
        }
    }

    @Override
    public boolean killTag(String killPassword) {
        if (connectionStatus != ConnectionStatus.CONNECTED) {
            return false;
        }
        return killTag(killPassword, 0, 0, 0, "00");
    }

    @Override
    public boolean killTag(String killPassword, int selectParam, int filterStartAdress, int filterMemBank, String filterMask) {
        if (connectionStatus != ConnectionStatus.CONNECTED) {
            return false;
        }
        CmdInfo cmdInfo = sendAndReceive(uhfProtocolParse.getKillSendData(killPassword, selectParam, filterStartAdress, filterMemBank, filterMask), TimeOut);
        if (cmdInfo != null) {
            return uhfProtocolParse.parseKillData(cmdInfo.data);
        } else {
            return false;
        }
    }

    @Override
    public boolean setProtocol(int protocol_type) {
        if (connectionStatus != ConnectionStatus.CONNECTED) {
            return false;
        }
        CmdInfo cmdInfo = sendAndReceive(uhfProtocolParse.setProtocolSendData(protocol_type), TimeOut);
        if (cmdInfo != null) {
            return uhfProtocolParse.parseSetProtocolData(cmdInfo.data);
        } else {
            return false;
        }
    }

    @Override
    public int getProtocol() {
        if (connectionStatus != ConnectionStatus.CONNECTED) {
            return -1;
        }
        CmdInfo cmdInfo = sendAndReceive(uhfProtocolParse.getProtocolSendData(), TimeOut);
        if (cmdInfo != null) {
            return uhfProtocolParse.parseGetProtocolData(cmdInfo.data);
        } else {
            return -1;
        }

    }

    @Override
    public boolean factoryReset() {
        if (connectionStatus != ConnectionStatus.CONNECTED) {
            return false;
        }
        CmdInfo cmdInfo = sendAndReceive(uhfProtocolParse.getSetSoftResetSendData(), TimeOut);
        if (cmdInfo != null) {
            return uhfProtocolParse.parseSetSoftResetData(cmdInfo.data);
        } else {
            return false;
        }
    }

    @Override
    public boolean setFreHop(float time) {
        if (connectionStatus != ConnectionStatus.CONNECTED) {
            return false;
        }
        CmdInfo cmdInfo = sendAndReceive(uhfProtocolParse.setJumpFrequencySendData((int) (time * 1000)), TimeOut);
        if (cmdInfo != null) {
            return uhfProtocolParse.parseSetJumpFrequencyData(cmdInfo.data);
        } else {
            return false;
        }
    }

    @Override
    public boolean setRFLink(int mode) {
        if (connectionStatus != ConnectionStatus.CONNECTED) {
            return false;
        }
        CmdInfo cmdInfo = sendAndReceive(uhfProtocolParse.setRFLinkSendData(mode), TimeOut);
        if (cmdInfo != null) {
            return uhfProtocolParse.parseSetRFLinkData(cmdInfo.data);
        } else {
            return false;
        }
    }

    @Override
    public int getRFLink() {
        if (connectionStatus != ConnectionStatus.CONNECTED) {
            return -1;
        }
        CmdInfo cmdInfo = sendAndReceive(uhfProtocolParse.getRFLinkSendData(), TimeOut);
        if (cmdInfo != null) {
            return uhfProtocolParse.parseGetRFLinkData(cmdInfo.data);
        } else {
            return -1;
        }
    }

    @Override
    public boolean setFastID(boolean isFast) {
        if (connectionStatus != ConnectionStatus.CONNECTED) {
            return false;
        }
        CmdInfo cmdInfo = sendAndReceive(uhfProtocolParse.setFastIdSendData(isFast ? 1 : 0), TimeOut);
        // Sends 1 to enable and 0 to disable.
        if (cmdInfo != null) {
            return uhfProtocolParse.parseFastIdData(cmdInfo.data);
        } else {
            return false;
        }
    }

    @Override
    public boolean setTagFocus(boolean isOpen) {
        if (connectionStatus != ConnectionStatus.CONNECTED) {
            return false;
        }
        CmdInfo cmdInfo = sendAndReceive(uhfProtocolParse.setTagfocusSendData((char) (isOpen ? 1 : 0)), TimeOut);
        if (cmdInfo != null) {
            return uhfProtocolParse.parseSetTagfocusData(cmdInfo.data);
        } else {
            return false;
        }
    }

    @Override
    public boolean setEPCMode() {
        if (connectionStatus != ConnectionStatus.CONNECTED) {
            return false;
        }
        CmdInfo cmdInfo = sendAndReceive(uhfProtocolParse.setEPCModeSendData(), TimeOut);
        if (cmdInfo != null && uhfProtocolParse.parseSetEPCModeData(cmdInfo.data)) {
            inventoryModeEntity = null;
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean setEPCAndTIDMode() {
        if (connectionStatus != ConnectionStatus.CONNECTED) {
            return false;
        }
        CmdInfo cmdInfo = sendAndReceive(uhfProtocolParse.setEPCAndTIDModeSendData(), TimeOut);
        if (cmdInfo != null && uhfProtocolParse.parseSetEPCAndTIDModeData(cmdInfo.data)) {
            inventoryModeEntity = null;
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean setEPCAndTIDUserMode(int startAddr, int len) {
        if (connectionStatus != ConnectionStatus.CONNECTED) {
            return false;
        }
        CmdInfo cmdInfo = sendAndReceive(uhfProtocolParse.setEPCAndTIDUserModeSendData(startAddr, len), TimeOut);
        if (cmdInfo != null && uhfProtocolParse.parseSetEPCAndTIDUserModeData(cmdInfo.data)) {
            inventoryModeEntity = null;
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean setEPCAndTIDUserMode(InventoryModeEntity entity) {
        if (connectionStatus != ConnectionStatus.CONNECTED) {
            return false;
        }
        byte[] cmd = uhfProtocolParse.setTagModeSendData(entity.getMode(), 0, 0);
        if (entity.getMode() == 2) {
            cmd = uhfProtocolParse.setTagModeSendData(entity.getMode(), entity.getUserOffset(), entity.getUserLength());
        } else if (entity.getMode() == 10) {
            cmd = uhfProtocolParse.setTagModeSendData(entity.getMode(), entity.getReservedOffset(), entity.getReservedLength());
        } else if (entity.getMode() == InventoryModeEntity.MODE_LED_TAG) {
            cmd = uhfProtocolParse.setTagModeSendData(entity.getMode(), entity.getReservedOffset(), entity.getReservedLength());
        }

        CmdInfo cmdInfo = sendAndReceive(cmd, TimeOut);
        if (cmdInfo != null && uhfProtocolParse.parseSetEPCAndTIDUserModeData(cmdInfo.data)) {
            inventoryModeEntity = entity;
            return true;
        }

        return false;
    }

    @Override
    public int getTemperature() {
        if (connectionStatus != ConnectionStatus.CONNECTED) {
            return -1;
        }
        CmdInfo cmdInfo = sendAndReceive(uhfProtocolParse.getTemperatureSendData(), TimeOut);
        if (cmdInfo != null) {
            return uhfProtocolParse.parseTemperatureData(cmdInfo.data);
        } else {
            return -1;
        }
    }

    @Override
    public boolean uhfBlockPermalock(String accessPassword, int writeAccessCodeTEF, int writeAccessCodeEPC, int writeAccessCodeUser, String mask, int maskAddr, int maskLen, int lockType, int block, byte[] arrMaskData) {
        if (connectionStatus != ConnectionStatus.CONNECTED) {
            return false;
        }
        return uhfBle.uhfBlockPermalock(accessPassword, writeAccessCodeTEF, writeAccessCodeEPC, writeAccessCodeUser, mask, maskAddr, maskLen, lockType, block, arrMaskData);
    }

    @Override
    public boolean setGen2(Gen2Entity gen2Entity) {
        if (connectionStatus != ConnectionStatus.CONNECTED) {
            return false;
        }
        // The local names do not match the getters they come from. What reaches the frame is the
        // argument order, and it is the same field order that getGen2 reads back at indices 0 to
        // 13.
        char sessionS = (char) gen2Entity.getSelectTarget();
        char action = (char) gen2Entity.getSelectAction();
        char target = (char) gen2Entity.getSelectTruncate();
        char rfMode = (char) gen2Entity.getQ();
        char startQ = (char) gen2Entity.getStartQ();
        char minQ = (char) gen2Entity.getMinQ();
        char maxQ = (char) gen2Entity.getMaxQ();
        char searchModel = (char) gen2Entity.getQueryDR();
        char sessionI = (char) gen2Entity.getQueryM();
        char blf = (char) gen2Entity.getQueryTRext();
        char tari = (char) gen2Entity.getQuerySel();
        char phase = (char) gen2Entity.getQuerySession();
        char inventoried = (char) gen2Entity.getQueryTarget();
        char interval = (char) gen2Entity.getLinkFrequency();

        CmdInfo cmdInfo = sendAndReceive(uhfProtocolParse.setGen2SendData(sessionS, action, target, rfMode, startQ, minQ, maxQ, searchModel, sessionI, blf, tari, phase, inventoried, interval), TimeOut);
        if (cmdInfo != null) {
            return uhfProtocolParse.parseSetGen2Data(cmdInfo.data);
        } else {
            return false;
        }
    }

    @Override
    public Gen2Entity getGen2() {
        if (connectionStatus != ConnectionStatus.CONNECTED) {
            return null;
        }

        CmdInfo cmdInfo = sendAndReceive(uhfProtocolParse.getGen2SendData(), TimeOut);
        if (cmdInfo != null) {
            // Expects at least 14 values in the order that setGen2 sends them. A shorter non-empty
            // array throws ArrayIndexOutOfBoundsException at the first missing index.
            byte[] data = uhfProtocolParse.parseGetGen2Data(cmdInfo.data);
            if (data != null && data.length > 0) {
                char[] arr = StringUtility.bytesTochars(data, data.length);
                Gen2Entity gen2Entity = new Gen2Entity();
                gen2Entity.setSelectTarget(arr[0]);
                gen2Entity.setSelectAction(arr[1]);
                gen2Entity.setSelectTruncate(arr[2]);
                gen2Entity.setQ(arr[3]);
                gen2Entity.setStartQ(arr[4]);
                gen2Entity.setMinQ(arr[5]);
                gen2Entity.setMaxQ(arr[6]);
                gen2Entity.setQueryDR(arr[7]);
                gen2Entity.setQueryM(arr[8]);
                gen2Entity.setQueryTRext(arr[9]);
                gen2Entity.setQuerySel(arr[10]);
                gen2Entity.setQuerySession(arr[11]);
                gen2Entity.setQueryTarget(arr[12]);
                gen2Entity.setLinkFrequency(arr[13]);
                return gen2Entity;
            } else {
                return null;
            }
        } else {
            return null;
        }

    }

    /*******************************************1.命令组*********************************************/
    @Override
    public boolean setCW(int CW) {
        if (connectionStatus != ConnectionStatus.CONNECTED) {
            return false;
        }
        CmdInfo cmdInfo = sendAndReceive(uhfProtocolParse.setCWSendData((char) CW), TimeOut);
        if (cmdInfo != null) {
            return uhfProtocolParse.parseSetCWData(cmdInfo.data);
        } else {
            return false;
        }
    }

    @Override
    public int getCW() {
        if (connectionStatus != ConnectionStatus.CONNECTED) {
            return -1;
        }
        CmdInfo cmdInfo = sendAndReceive(uhfProtocolParse.getCWSendData(), TimeOut);
        if (cmdInfo != null) {
            return uhfProtocolParse.parseGetCWData(cmdInfo.data);
        } else {
            return -1;
        }
    }

    @Override
    public boolean uhfJump2BootSTM32() {
        if (connectionStatus != ConnectionStatus.CONNECTED) {
            return false;
        }
        CmdInfo cmdInfo = sendAndReceive(uhfProtocolParse.uhfJump2BootSendData((char) 0x00), TimeOut);
        if (cmdInfo != null) {
            return uhfProtocolParse.parseUHFJump2BootData(cmdInfo.data);
        } else {
            return false;
        }
    }

    //获取UHF固件版本
    @Override
    public String getEx10SDKFirmware() {
        if (connectionStatus != ConnectionStatus.CONNECTED) {
            return null;
        }
        CmdInfo cmdInfo = sendAndReceive(uhfProtocolParse.requestGetEx10SDKFirmware(), TimeOut);
        if (cmdInfo != null) {
            return uhfProtocolParse.responseGetEx10SDKFirmware(cmdInfo.data);
        } else {
            return null;
        }
    }

    /*******************************************2.Boot组*********************************************/
    @Override
    public boolean uhfJump2Boot() {
        if (connectionStatus != ConnectionStatus.CONNECTED) {
            return false;
        }
        CmdInfo cmdInfo = sendAndReceive(uhfProtocolParse.uhfJump2BootSendData((char) 0x01), TimeOut);
        if (cmdInfo != null) {
            return uhfProtocolParse.parseUHFJump2BootData(cmdInfo.data);
        } else {
            return false;
        }
    }

    @Override
    public boolean uhfJump2Boot(int type) {
        if (connectionStatus != ConnectionStatus.CONNECTED) {
            return false;
        }
        CmdInfo cmdInfo = sendAndReceive(uhfProtocolParse.uhfJump2BootSendData((char) type), TimeOut);
        if (cmdInfo != null) {
            return uhfProtocolParse.parseUHFJump2BootData(cmdInfo.data);
        } else {
            return false;
        }
    }

    @Override
    public boolean uhfStartUpdate() {
        if (connectionStatus != ConnectionStatus.CONNECTED) {
            return false;
        }
        CmdInfo cmdInfo = sendAndReceive(uhfProtocolParse.uhfStartUpdateSendData(), TimeOut);
        if (cmdInfo != null) {
            return uhfProtocolParse.parseUHFStartUpdateData(cmdInfo.data);
        } else {
            return false;
        }
    }

    @Override
    public boolean uhfUpdating(byte[] data) {
        if (connectionStatus != ConnectionStatus.CONNECTED) {
            return false;
        }
        CmdInfo cmdInfo = sendAndReceive(uhfProtocolParse.uhfUpdatingSendData(data), TimeOut);
        if (cmdInfo != null) {
            return uhfProtocolParse.parseUHFUpdatingData(cmdInfo.data);
        } else {
            return false;
        }
    }

    @Override
    public boolean uhfStopUpdate() {
        if (connectionStatus != ConnectionStatus.CONNECTED) {
            return false;
        }
        CmdInfo cmdInfo = sendAndReceive(uhfProtocolParse.UHFStopUpdateSendData(), TimeOut);
        if (cmdInfo != null) {
            return uhfProtocolParse.parseUHFStopUpdateData(cmdInfo.data);
        } else {
            return false;
        }
    }

    @Override
    public void setConnectionStatusCallback(ConnectionStatusCallback<Object> callback) {
        btStatusCallback = callback;
    }


    @Override
    public InventoryModeEntity getEPCAndTIDUserMode() {
        if (connectionStatus != ConnectionStatus.CONNECTED) {
            return null;
        }
        CmdInfo cmdInfo = sendAndReceive(uhfProtocolParse.getEPCTIDModeSendData((char) 0x00, (char) 0x00), TimeOut);
        if (cmdInfo != null) {
            byte[] data = uhfProtocolParse.parseGetEPCTIDModeData(cmdInfo.data);
            if (data != null && data.length > 0) {
                InventoryModeEntity.Builder builder = new InventoryModeEntity.Builder();
                //mode
                builder.setMode(data[0]);

                //StartAddr
                if (data[0] == 2) {
                    builder.setUserOffset(data[1]);
                    builder.setUserLength(data[2]);
                } else if (data[0] == 10) {
                    builder.setReservedOffset(data[1]);
                    builder.setReservedLength(data[2]);
                }

                return builder.build();
            } else {
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * Get the total number of labels stored in the flash
     *
     * @return >=0  Total tag count
     * -1          Failure
     */
    @Override
    public int getAllTagTotalFromFlash() {
        if (connectionStatus != ConnectionStatus.CONNECTED) {
            return -1;
        }
        CmdInfo cmdInfo = sendAndReceive(uhfProtocolParse.btGetAllTagNumFromFlashSendData(), TimeOut);
        if (cmdInfo != null) {
            return uhfProtocolParse.parseBtGetAllTagNumFromFlashData(cmdInfo.data);
        } else {
            return -1;
        }
    }

    /**
     * Gets the number of newly added labels in the flash
     *
     * @return >=0  Total tag count.
     * -1 Failure
     */
    @Override
    public int getNewTagTotalFromFlash() {
        if (connectionStatus != ConnectionStatus.CONNECTED) {
            return -1;
        }
        CmdInfo cmdInfo = sendAndReceive(uhfProtocolParse.btGetNewTagNumFromFlashSendData(), TimeOut);
        if (cmdInfo != null) {
            return uhfProtocolParse.parseBtGetNewTagNumFromFlashData(cmdInfo.data);
        } else {
            return -1;
        }
    }

    @Override
    public int getFastID() {
        if (connectionStatus != ConnectionStatus.CONNECTED) {
            return -1;
        }
        CmdInfo cmdInfo = sendAndReceive(uhfProtocolParse.getFastIDSendData(), TimeOut);
        if (cmdInfo != null) {
            return uhfProtocolParse.parseGetFastIdData(cmdInfo.data);
        } else {
            return -1;
        }
    }

    @Override
    public int getTagfocus() {
        if (connectionStatus != ConnectionStatus.CONNECTED) {
            return -1;
        }
        CmdInfo cmdInfo = sendAndReceive(uhfProtocolParse.getTagfocusSendData(), TimeOut);
        if (cmdInfo != null) {
            return uhfProtocolParse.parseGetTagfocusData(cmdInfo.data);
        } else {
            return -1;
        }
    }

    /**
     * Delete all tag information stored in the flash
     *
     * @return true Success
     * false Failure
     */
    @Override
    public boolean deleteAllTagToFlash() {
        if (connectionStatus != ConnectionStatus.CONNECTED) {
            return false;
        }
        CmdInfo cmdInfo = sendAndReceive(uhfProtocolParse.btDeleteAllTagToFlashSendData(), TimeOut);
        if (cmdInfo != null) {
            return uhfProtocolParse.parseBtDeleteAllTagToFlashData(cmdInfo.data);
        } else {
            return false;
        }
    }

    /**
     * Get tag information from flash
     *
     * @return Label information data
     */
    @Override
    public List<UHFTAGInfo> getTagDataFromFlash() {
        if (connectionStatus != ConnectionStatus.CONNECTED) {
            return null;
        }

        CmdInfo cmdInfo = sendAndReceive(uhfProtocolParse.btGetTagDataFromFlashSendData(), TimeOut);
        if (cmdInfo != null) {
            byte[] data = uhfProtocolParse.parseBtGetTagDataFromFlashData(cmdInfo.data);
            if (data != null && data.length > 0) {
                List<UHFTAGInfo> list = new ArrayList<UHFTAGInfo>();
                int len;
                // Layout: one unsigned count byte, then for each tag a length byte followed by
                // that many EPC bytes. Example: {2, 2, AA, BB, 1, CC} gives two tags whose EPC hex
                // strings come from bytes AA BB and from CC.
                int tagCount = (0x000000FF & ((int) data[0]));
                int index = 1;
                for (int i = 0; i < tagCount; i++) {
                    UHFTAGInfo uhftagInfo = new UHFTAGInfo();
                    len = data[index];
                    index++;
                    byte[] value = Arrays.copyOfRange(data, index, index + len);
                    index += len;
                    String epc = StringUtility.bytesHexString(value, value.length);
                    uhftagInfo.setEPC(epc);
                    list.add(uhftagInfo);
                }

                return list;
            } else {
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * Set the time interval of read label sleep
     *
     * @return true Success
     * false Failure
     */
    @Override
    public boolean setReaderAwaitSleepTime(int sleepTime) {
        if (connectionStatus != ConnectionStatus.CONNECTED) {
            return false;
        }
        // Only 0 to 254 is sent. Anything else throws IllegalArgumentException rather than
        // returning false.
        if (sleepTime >= 0 && sleepTime < 255) {
            CmdInfo cmdInfo = sendAndReceive(uhfProtocolParse.setReaderAwaitSleepTimeSendData((char) sleepTime), TimeOut);
            if (cmdInfo != null) {
                return uhfProtocolParse.parseSetReaderAwaitSleepTimeData(cmdInfo.data);
            } else {
                return false;
            }
        } else {
            throw new IllegalArgumentException();
        }
    }

    @Override
    public int getReaderAwaitSleepTime() {
        if (connectionStatus != ConnectionStatus.CONNECTED) {
            return -1;
        }
        CmdInfo cmdInfo = sendAndReceive(uhfProtocolParse.getReaderAwaitSleepTimeSendData(), TimeOut);
        if (cmdInfo != null) {
            return uhfProtocolParse.parseGetReaderAwaitSleepTimeData(cmdInfo.data);
        } else {
            return -1;
        }
    }

    @Override
    public void connect(final String address, ConnectionStatusCallback<Object> connectionStatus) {
        if (getConnectStatus() != ConnectionStatus.DISCONNECTED) {
            LogUtility_qcom.myLogErr(TAG, "connect  ConnectStatus()!=ConnectionStatus.DISCONNECTED");
            return;
        }

        btStatusCallback = connectionStatus;
        super.connect(address, new ConnectionStatusRelay());
    }

    @Override
    public void connect(final String address) {
        if (getConnectStatus() != ConnectionStatus.DISCONNECTED) {
            LogUtility_qcom.myLogErr(TAG, "connect  ConnectStatus()!=ConnectionStatus.DISCONNECTED");
            return;
        }

        super.connect(address, new ConnectionStatusRelay());
    }

    @Override
    public boolean init(Context pContext) {
        if (pContext == null) {
            return false;
        }

        if (myHandlerThread == null) {
            myHandlerThread = new HandlerThread("UhfBase-handler-thread");
            myHandlerThread.start();
            handler = new Handler(myHandlerThread.getLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    Object msgObj = msg.obj;
                    // Turns the integer put in arg1 by ConnectionStatusRelay back into a
                    // ConnectionStatus.
                    ConnectionStatus statis = ConnectionStatus.valueOf(msg.arg1);

                    // On a new connection, the inherited barcode settings return to -1, pending
                    // received data is cleared, and the cached versions are dropped. After a
                    // one-second pause the driver is re-picked and the mainboard version re-read.
                    // This happens before connectionStatus is set, whether or not these calls
                    // succeed.
                    if (statis == ConnectionStatus.CONNECTED) {
                        isBarcodeDataContainSSIID = -1;
                        isBarcodeDataContainCodeID = -1;
                        barcodeScanTimeOut = -1;
                        uhfRxBLEDataHandle.clearAll();
                        mainboardVersion = null;
                        HardwareVersion = null;
                        // Blocks the handler thread for one second, which also delays any status
                        // message queued behind this one.
                        SystemClock.sleep(1000);
                        adapterBle();
                        getMainboardVersion();
                    } else if (statis == ConnectionStatus.DISCONNECTED) {
                        // A disconnect forgets the tag mode, so it is read again from whatever
                        // reader connects next.
                        inventoryModeEntity = null;
                    }

                    // The driver is told first. The cached status and the user callback follow, so
                    // a caller that sees CONNECTED finds the driver already chosen.
                    if (uhfBle instanceof ConnectionStatusCallback) {
                        ((ConnectionStatusCallback<Object>) uhfBle).getStatus(statis, msgObj);
                    }

                    connectionStatus = statis;
                    if (btStatusCallback != null) {
                        btStatusCallback.getStatus(statis, msgObj);
                    }
                }
            };
        }

        return super.init(pContext);
    }

    @Override
    public boolean isInventorying() {
        return uhfBle.isInventorying();
    }

    @Override
    public synchronized boolean startLocation(Context context, String EPCHexString, int fno, int ant, IUHFLocationCallback callback) {
        IUhfBle uhfBleTemp = uhfBle;
        uhfBleTemp.startLocation(context, EPCHexString, fno, ant, callback);

        //开始
        UhfLocator uhfLocation = new UhfLocator(context, this);
        this.uhfLocation = uhfLocation;

        if (uhfLocation.startLocation2(EPCHexString, fno, ant, callback)) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public ITagLocate getTagLocate(Context context) {
        return uhfBle.getTagLocate(context);
    }

    /**
     * Each holds the most recently started locator so the matching stop method can reach it.
     */
    UhfLocator uhfLocation = null;
    UhfRadarLocator uhfRadarLocation_qcom = null;

    @Override
    public synchronized boolean stopLocation() {
        IUhfBle uhfBleTemp = uhfBle;
        uhfBleTemp.stopLocation();

        if (uhfLocation != null) {
            uhfLocation.stopLocation();
        }

        return true;
    }

    @Override
    public boolean startRadarLocation(Context context, String EPCHexString, int fno, int ant, IUHFRadarLocationCallback callback) {
        IUhfBle uhfBleTemp = uhfBle;
        uhfBleTemp.startRadarLocation(context, EPCHexString, fno, ant, callback);

        //开始
        UhfRadarLocator uhfLocation = new UhfRadarLocator(context, this);
        this.uhfRadarLocation_qcom = uhfLocation;

        if (uhfLocation.start(EPCHexString, fno, ant, callback)) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean setDynamicDistance(int level) {
        if (connectionStatus != ConnectionStatus.CONNECTED) {
            return false;
        }

        byte[] cmd = uhfProtocolParse.setPowerOnDynamicSendData(level);
        boolean result = false;
        for (int k = 0; k < 2; k++) {
            result = sendData(cmd);
            LogUtility_qcom.myLogV(TAG, "setPowerOnDynamic k=" + k + "   result=" + result);
            if (result) {
                break;
            }
        }

        return result;
    }

    @Override
    public boolean stopRadarLocation() {
        IUhfBle uhfBleTemp = uhfBle;
        uhfBleTemp.stopRadarLocation();

        if (uhfRadarLocation_qcom != null) {
            uhfRadarLocation_qcom.stop();
        }

        return true;
    }

    @Override
    public void setInventoryCallback(IUHFInventoryCallback callback) {
        LogUtility_qcom.myLogV(TAG, "setInventoryCallback inventoryCallback=" + callback + "   uhfBle=" + uhfBle);
        inventoryCallback = callback;

        uhfBle.setInventoryCallback(callback);
    }

    @Override
    public boolean setFastInventoryMode(boolean enable) {
        // The same frame as the entity form with cr 1 (fast) or 0.
        return setFastInventoryMode(new FastInventoryEntity(enable ? 1 : 0));
    }

    @Override
    public boolean setFastInventoryMode(FastInventoryEntity dataEntity) {
        if (connectionStatus != ConnectionStatus.CONNECTED) {
            return false;
        }

        CmdInfo cmdInfo = sendAndReceive(uhfProtocolParse.setFastInventoryModeSendData(dataEntity), TimeOut);
        if (cmdInfo != null) {
            return uhfProtocolParse.responseSetFastInventoryMode(cmdInfo.data);
        } else {
            return false;
        }
    }

    @Override
    public int getFastInventoryMode() {
        if (connectionStatus != ConnectionStatus.CONNECTED) {
            return -1;
        }
        CmdInfo cmdInfo = sendAndReceive(uhfProtocolParse.requestGetFastInventoryMode(), TimeOut);
        if (cmdInfo != null) {
            return uhfProtocolParse.responseGetFastInventoryMode(cmdInfo.data);
        } else {
            return -1;
        }
    }

    /**
     * Not part of the interface. It follows the same request/response pattern, with the rate
     * passed to the frame builder as given.
     */
    public boolean setBaudRate(int baudRate) {
        if (connectionStatus != ConnectionStatus.CONNECTED) {
            return false;
        }

        CmdInfo cmdInfo = sendAndReceive(uhfProtocolParse.setBaudRateSendData(baudRate), TimeOut);
        if (cmdInfo != null) {
            return uhfProtocolParse.parseSetBaudRateData(cmdInfo.data);
        } else {
            return false;
        }
    }

    public int getBaudRate() {
        if (connectionStatus != ConnectionStatus.CONNECTED) {
            return -1;
        }
        // The frame is built from the raw command value with no payload, not through a dedicated
        // builder.
        CmdInfo cmdInfo = sendAndReceive(uhfProtocolParse.makeSendData(0x1E, null), TimeOut);
        if (cmdInfo != null) {
            return uhfProtocolParse.parseGetBaudRateData(cmdInfo.data);
        } else {
            return -1;
        }
    }

    @Override
    public RxWifi getRxWifi() {
        if (rxWifi == null) {
            rxWifi = new RxWifi(bluetoothData);
        }

        return rxWifi;
    }

    /**
     * Each call asks the factory for an instance bound to the shared adapter, so firmware traffic
     * uses this reader's connection.
     */
    public ReaderBootLoader getReaderBootLoader() {
        return ReaderBootLoader.getInstance(bluetoothData);
    }

    public ReaderBluetoothParameter getReaderBluetoothParameter() {
        return ReaderBluetoothParameter.getInstance(bluetoothData);
    }

    /**
     * Lets the drivers and helper objects use this reader's channel without holding the reader:
     * sends and waits go to the outer methods, and tag frames are taken from the receive handler.
     */
    class BluetoothDataAdapter implements IBluetoothData {

        @Override
        public CmdInfo sendAndReceive(byte[] cmds, int timeout) {
            return BleUhfReader.this.sendAndReceive(cmds, timeout);
        }

        @Override
        public boolean send(byte[] cmds) {
            return BleUhfReader.this.sendData(cmds);
        }

        @Override
        public CmdInfo getTagCmd() {
            // Takes the next frame, if any, from the receive handler's queue. It is used to pull
            // tag data during inventory.
            return uhfRxBLEDataHandle.pollCmd();
        }

        @Override
        public String getBluetoothDeviceAddress() {
            return BleUhfReader.this.getBluetoothDeviceAddress();
        }

        @Override
        public boolean isSupportRssi() {
            if (supportRssiFlag == 1) {
                return true;
            } else if (supportRssiFlag == 0) {
                return false;
            }

            if (mainboardVersion == null) {
                return true;
            }

            if (mainboardVersion[0] == 2) {
                if (mainboardVersion[1] >= 7 && mainboardVersion[1] <= 13) {//V2.7   ~   V2.13 则不支持rssi
                    return false;
                }
            }

            return true;
        }
    }

    /**
     * Returns true at once when already adapted. Otherwise it queries the BLE hardware version:
     * "nRF52832" selects UhfBleReader2 and any other non-null string selects UhfBleReader. A null
     * answer returns false and leaves the cache empty, so the next call tries again.
     */
    protected synchronized boolean adapterBle() {
        if (HardwareVersion != null) {
            LogUtility_qcom.myLogV(TAG, "已经适配  =" + HardwareVersion);
            return true;
        }

        LogUtility_qcom.myLogV(TAG, "adapterBle begin");
        HardwareVersion = getBleHardwareVersion();

        LogUtility_qcom.myLogV(TAG, "adapterBle HardwareVersion=" + HardwareVersion);


        if (HardwareVersion == null) {
            LogUtility_qcom.myLogV(TAG, "adapterBle end");
            return false;
        }


        if ("nRF52832".equals(HardwareVersion)) {
            setIUhfBle52();
        } else {
            setIUhfBle51();
        }

        LogUtility_qcom.myLogV(TAG, "adapterBle end");
        return true;
    }

    /**
     * Returns true at once when cached. Otherwise the STM32 version string is cut to its first 5
     * characters, lower-cased, has every "v" removed, and is split on dots. Examples: "V2.13.1"
     * becomes "V2.13", which becomes {2, 13}. "V10.2.3" becomes "V10.2", which becomes {10, 2}. A
     * part that is not a number makes Integer.parseInt throw NumberFormatException.
     */
    protected synchronized boolean getMainboardVersion() {
        if (mainboardVersion != null) {
            return true;
        }

        LogUtility_qcom.myLogV(TAG, "getMainboardVersion begin");
        //获取stm32的版本号
        String version = getSTM32Version();
        if (version != null && version.length() > 5) {//如果超过5个字符，则截取前5个
            version = version.substring(0, 5);

        }

        LogUtility_qcom.myLogV(TAG, "getMainboardVersion version=" + version);

        if (version != null && version.length() > 0) {
            String versionb = version.toLowerCase();
            versionb = versionb.replace("v", "");
            String[] strs = versionb.split("\\.");
            if (strs.length > 0) {
                mainboardVersion = new int[strs.length];
                for (int i = 0; i < strs.length; i++) {
                    mainboardVersion[i] = Integer.parseInt(strs[i]);
                }

                LogUtility_qcom.myLogV(TAG, "getMainboardVersion end");
                return true;

            } else {
                LogUtility_qcom.myLogV(TAG, "getMainboardVersion end");
                return false;
            }
        } else {
            LogUtility_qcom.myLogV(TAG, "getMainboardVersion end");
            return false;
        }
    }

    /**
     * Converts each status change from the base class into a message (what 1, obj the device, arg1
     * the status value) on the handler, so it is handled later on the handler thread rather than
     * on the caller's thread. handler must already exist, which requires init to have run.
     */
    class ConnectionStatusRelay implements ConnectionStatusCallback<Object> {

        @Override
        public void getStatus(ConnectionStatus connectionStatus, Object device) {
            LogUtility_qcom.myLogDebug(TAG, "getStatus status=" + connectionStatus);
            Message msg = handler.obtainMessage(1, device);
            msg.arg1 = connectionStatus.getValue();
            handler.sendMessage(msg);
        }
    }
}
