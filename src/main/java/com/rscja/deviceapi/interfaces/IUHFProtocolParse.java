/*
 * Declares the frame codec for a UHF reader: the methods that return byte[] build a command to
 * send, and the methods that take byte[] datas decode the device's reply into a boolean, number,
 * string, tag or raw bytes. A caller builds a request, sends it over the link (for example
 * IBluetoothData.sendAndReceive), then passes the reply bytes to the matching decoder. The
 * interface holds no state, so any link or timeout handling stays with the caller. Most operations
 * therefore take two calls, one to encode and one to decode.
 */
package com.rscja.deviceapi.interfaces;

import com.rscja.deviceapi.entity.UHFTAGInfo;

import java.util.ArrayList;
import java.util.List;

public interface IUHFProtocolParse {
    public byte[] getBeepSendData(boolean enable);

    public boolean parseBeepData(byte[] datas);

    public boolean parseSetBeepTimeOfDuration(byte[] datas);

    public byte[] parseBarcodeData(byte[] datas);

    public int parseBatteryData(byte[] datas);

    public boolean parseWriteData(byte[] datas);

    public String parseReadData(byte[] datas);

    public boolean parseLockData(byte[] datas);

    public boolean parseKillData(byte[] datas);

    /**
     * Decodes the reply to getInventorySingleTagSendData into one tag; IUHF.inventorySingleTag
     * documents null as meaning no tag was found.
     */
    public UHFTAGInfo parseInventorySingleTagData(byte[] datas);

    public UHFTAGInfo parseContinuousInventoryTagData(byte[] datas);

    public boolean parseSetProtocolData(byte[] datas);

    public int parseGetProtocolData(byte[] datas);

    public byte[] getStartInventoryTagSendData();

    public boolean parseStartInventoryTagData(byte[] datas);

    public byte[] getInventorySingleTagSendData();

    public byte[] getStopInventorySendData();

    public byte[] getReadTagSendData();

    /**
     * Returns a List rather than a single UHFTAGInfo, so one reply to getReadTagSendData can yield
     * several tags or an empty list.
     */
    public List<UHFTAGInfo> parseReadTagData_EPC(byte[] datas);

    public boolean parseStopInventoryData(byte[] datas);

    public byte[] getPowerSendData();

    public byte[] setPowerSendData(int power);

    public boolean parseSetPowerData(byte[] datas);

    public int parseGetPowerData(byte[] datas);

    public byte[] getVersionSendData();

    public String parseVersionData(byte[] datas);

    public byte[] getFrequencyModeSendData();

    public byte[] setFrequencyModeSendData(int frequency);

    /**
     * Returns a byte, not an int. Widening (byte)0x80 gives -128, so mask with 0xFF before
     * comparing it with the int mode values in IUHF.getFrequencyMode.
     */
    public byte parseGetFrequencyModeData(byte[] datas);

    public boolean parseSetFrequencyModeData(byte[] datas);

    public byte[] setBeepTimeOfDurationSendData(int millisecond);

    public byte[] getScanBarcodeSendData();

    public byte[] getBatterySendData();

    /**
     * Arguments follow the frame field order. filterBank, filterPtr, filterCnt and filterData
     * describe the filter that selects the target tag, while bank, ptr and cnt address the data. cnt
     * is in 16-bit words, so 4 words means 16 hex characters of writeData.
     */
    public byte[] getWriteSendData(String accessPwd, int filterBank, int filterPtr, int filterCnt, String filterData, int bank, int ptr, int cnt, String writeData);

    /**
     * Uses the same field order as getWriteSendData without the payload. cnt is in words, and
     * parseReadData decodes the reply.
     */
    public byte[] getReadSendData(String accessPwd, int filterBank, int filterPtr, int filterCnt, String filterData, int bank, int ptr, int cnt);

    /**
     * lockCode is the string produced by generateLockCode below, so call that first.
     */
    public byte[] getLockSendData(String accessPwd, int filterBank, int filterPtr, int filterCnt, String filterData, String lockCode);

    public byte[] getKillSendData(String accessPwd, int filterBank, int filterPtr, int filterCnt, String filterData);

    public byte[] getProtocolSendData();

    /**
     * selectParam holds IUHF LockBank_ values and type is one IUHF LockMode_ value. The result is
     * the lockCode argument of getLockSendData.
     */
    public String generateLockCode(ArrayList<Integer> selectParam, int type);

    public byte[] setProtocolSendData(int protocol);

    public byte[] getTemperatureSendData();

    public int parseTemperatureData(byte[] datas);

    public byte[] setEPCModeSendData();

    public boolean parseSetEPCModeData(byte[] datas);

    public byte[] setEPCAndTIDModeSendData();

    public boolean parseSetEPCAndTIDModeData(byte[] datas);

    public byte[] setEPCAndTIDUserModeSendData(int startAddr,int wordCount);

    public boolean parseSetEPCAndTIDUserModeData(byte[] datas);

    /**
     * Takes fourteen char fields in frame order. IUHF.setGen2 documents Q as 0-15, session as 0-3
     * and target as 0-1.
     */
    public byte[] setGen2SendData(char Q, char session, char target, char repeat, char rfLink, char inventoryStatus, char qtFlag, char EPCLen, char scanTime, char tidAddress, char tidLen, char filterTime, char defaultQ, char mDynamicQ);

    public boolean parseSetGen2Data(byte[] datas);

    public byte[] getGen2SendData();

    /**
     * Returns raw bytes rather than a Gen2Entity, so the caller maps byte positions to the fields
     * of setGen2SendData.
     */
    public byte[] parseGetGen2Data(byte[] datas);

    /**
     * filterBank, bank and cnt are char here but int in getWriteSendData. char is unsigned 16-bit,
     * so an int argument needs a cast and cannot carry a negative value.
     */
    public byte[] blockWriteDataSendData(String accessPwd, char filterBank, int filterPtr, int filterCnt, String filterData, char bank, int ptr, char cnt, String writeData);

    public boolean parseBlockWriteData(byte[] datas);

    public byte[] blockEraseDataSendData(String accessPwd, char filterBank, int filterPtr, int filterCnt, String filterData, char bank, int ptr, char cnt);

    public boolean parseBlockEraseDataData(byte[] datas);

    /**
     * ENum, MaskBit, SL1 and SL2 are passed through as they stand.
     */
    public byte[] GBTagLockSendData(String accessPwd, char ENum, int PWDData, int MemBank, String EPC, char MaskBit, char SL1, char SL2);

    public boolean parseGBTagLockData(byte[] datas);

    public byte[] setFilterSendData(char filterBank, int filterPtr, int filterCnt, String filterData);

    public byte[] setCWSendData(char enable);

    public boolean parseSetFilterData(byte[] datas);

    public boolean parseSetCWData(byte[] datas);

    public byte[] getCWSendData();

    public int parseGetCWData(byte[] datas);

    public byte[] setJumpFrequencySendData(int value);

    public boolean parseSetJumpFrequencyData(byte[] datas);

    public byte[] btDeleteAllTagToFlashSendData();

    public boolean parseBtDeleteAllTagToFlashData(byte[] datas);

    public byte[] btGetAllTagNumFromFlashSendData();

    public byte[] btGetNewTagNumFromFlashSendData();

    public int parseBtGetAllTagNumFromFlashData(byte[] datas);

    public int parseBtGetNewTagNumFromFlashData(byte[] datas);

    public byte[] btGetTagDataFromFlashSendData();

    public byte[] parseBtGetTagDataFromFlashData(byte[] datas);

    public byte[] setR6WorkmodeSendData(char workmode);

    public boolean parseSetR6WorkModeData(byte[] datas);

    /**
     * year holds the two-digit year, the upgrade key field described on IUHF.uhfJump2Boot(int).
     */
    public byte[] uhfJump2BootSendData(char year);

    public boolean parseUHFJump2BootData(byte[] datas);

    public byte[] uhfStartUpdateSendData();

    public boolean parseUHFStartUpdateData(byte[] datas);

    /**
     * Each call carries one block of update data. IUHF.uhfUpdating documents 12 bytes, and the
     * calls run between uhfStartUpdateSendData and UHFStopUpdateSendData.
     */
    public byte[] uhfUpdatingSendData(byte[] data);

    public boolean parseUHFUpdatingData(byte[] datas);

    public byte[] UHFStopUpdateSendData();

    public boolean parseUHFStopUpdateData(byte[] datas);

    public byte[] getEPCTIDModeSendData(char b1, char b2);

    public byte[] parseGetEPCTIDModeData(byte[] datas);

    public byte[] getSTM32VersionSendData();

    public String parseSTM32VersionData(byte[] datas);

    /**
     * time is sent as a char, while parseGetReaderAwaitSleepTimeData returns an int.
     */
    public byte[] setReaderAwaitSleepTimeSendData(char time);

    public boolean parseSetReaderAwaitSleepTimeData(byte[] datas);


    public byte[] getReaderAwaitSleepTimeSendData();

    public int parseGetReaderAwaitSleepTimeData(byte[] datas);

    public byte[] setTagfocusSendData(char enable);

    public boolean parseSetTagfocusData(byte[] datas);

    public byte[] getTagfocusSendData();

    public int parseGetTagfocusData(byte[] datas);

    public byte[] setRFLinkSendData(int index);

    public boolean parseSetRFLinkData(byte[] datas);

    public byte[] getRFLinkSendData();

    public int parseGetRFLinkData(byte[] datas);

    public byte[] setFastIdSendData(int enable);

    public boolean parseFastIdData(byte[] datas);

    public byte[] getFastIDSendData();

    public int parseGetFastIdData(byte[] datas);

    byte[] openLedSendData();

    byte[] closeLedSendData();

    byte[] blinkOfLedSendData(int onTime, int offTime, int times);

    boolean parseOpenLedData(byte[] datas);

    boolean parseCloseLedData(byte[] datas);

    boolean parseBlinkOfLedData(byte[] datas);

    byte[] setPowerOnDynamicSendData(int enable);

    boolean parseSetPowerOnDynamicData(byte[] datas);

    /**
     * Follows the same encode/decode split as the get/parse pairs, only named request/response.
     */
    byte[] requestSetFastInventoryMode(boolean isFastMode);

    boolean responseSetFastInventoryMode(byte[] datas);

    byte[] requestGetFastInventoryMode();

    int responseGetFastInventoryMode(byte[] datas);

    /**
     * Backs IUhfBle.getEx10SDKFirmware, whose documented reply text has the form
     * Ex10SDK_xxxx_Vx.xx.
     */
    byte[] requestGetEx10SDKFirmware();
    String responseGetEx10SDKFirmware(byte[] datas);
}
