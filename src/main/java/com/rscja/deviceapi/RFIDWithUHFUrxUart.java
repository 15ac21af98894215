/*
 * Exposes a UART-attached UHF RFID reader as one shared object: getInstance builds the wrapper
 * once, and its private constructor stores UhfUrxUart2Reader.getInstance() in a static field that
 * every method uses. Callers must go through getInstance because the constructor is private, which
 * also ensures the static reader is set before any instance method can run. Only init, setUart,
 * the parameterised startInventoryTag and factoryReset are synchronized. They lock the single
 * wrapper, so they exclude one another across threads, while all other calls reach the reader with
 * no lock.
 */
package com.rscja.deviceapi;

import android.content.Context;

import com.rscja.deviceapi.entity.AntennaConnectState;
import com.rscja.deviceapi.entity.AntennaPowerEntity;
import com.rscja.deviceapi.entity.AntennaState;
import com.rscja.deviceapi.entity.Gen2Entity;
import com.rscja.deviceapi.entity.InventoryModeEntity;
import com.rscja.deviceapi.entity.InventoryParameter;
import com.rscja.deviceapi.entity.ReaderIPEntity;
import com.rscja.deviceapi.entity.UHFTAGInfo;
import com.rscja.deviceapi.enums.AntennaEnum;
import com.rscja.deviceapi.interfaces.ConnectionStatus;
import com.rscja.deviceapi.interfaces.ConnectionStatusCallback;
import com.rscja.deviceapi.interfaces.IRFIDWithUHFUrxUart;
import com.rscja.deviceapi.interfaces.IUHFInventoryCallback;
import com.rscja.team.qcom.deviceapi.UhfUrxUart2Reader;

import java.util.ArrayList;
import java.util.List;

/**
 * Process-wide singleton over the UART reader from UhfUrxUart2Reader.getInstance(). Every call is
 * forwarded unchanged, so results and null handling are whatever that reader gives.
 */
public class RFIDWithUHFUrxUart extends UhfBase implements IRFIDWithUHFUrxUart{

    /**
     * Null until the first getInstance call and never cleared in this class, so calling free does
     * not cause getInstance to build a new wrapper.
     */
    private static RFIDWithUHFUrxUart single;
    /**
     * Static yet written from the constructor, which runs only once through getInstance; since
     * instances exist only through getInstance, it is never null when an instance method reads it.
     */
    private static IRFIDWithUHFUrxUart reader;

    private RFIDWithUHFUrxUart(){
        // Obtains the reader through its getInstance factory instead of new, unlike the network
        // wrapper, which creates a fresh reader per instance.
        reader = UhfUrxUart2Reader.getInstance();
    }

    /**
     * The static synchronized modifier and the inner block both lock the class object, so the null
     * check and construction run under one monitor and at most one wrapper is built even when
     * several threads call at once; later calls just return the stored object.
     */
    public static synchronized RFIDWithUHFUrxUart getInstance() {
        if (single == null) {
            synchronized (RFIDWithUHFUrxUart.class) {
                if (single == null) {
                    single = new RFIDWithUHFUrxUart();
                }
            }
        }
        return single;
    }

    @Override
    public synchronized boolean init(Context context) {
        // Locked on the singleton, so an init cannot overlap setUart, factoryReset or a
        // parameterised startInventoryTag from another thread.
        return reader.init(context);
    }

    @Override
    public boolean free() {
        // Not synchronized, unlike init, so it does not wait for a locked init running elsewhere;
        // the singleton and its reader field stay in place afterwards.
        return reader.free();
    }

    @Override
    public synchronized  void setUart(String uartName) {
        // Locked like init, so a UART name change and an init on different threads run one after
        // the other rather than interleaving.
        reader.setUart(uartName);
    }

    @Override
    public String getVersion() {
        return reader.getVersion();
    }

    @Override
    public boolean setAntennaPower(AntennaEnum antenna, int power) {
        return reader.setAntennaPower(antenna,power);
    }

    @Override
    public int getAntennaPower(AntennaEnum antenna) {
        return reader.getAntennaPower(antenna);
    }

    @Override
    public List<AntennaPowerEntity> getAntennaPower() {
        return reader.getAntennaPower();
    }

    @Override
    public int getFrequencyMode() {
        return reader.getFrequencyMode();
    }

    @Override
    public boolean setFrequencyMode(int freMode) {
        // Unlike in the network wrapper, frequency, protocol, link and temperature calls here take
        // no lock.
        return reader.setFrequencyMode(freMode);
    }

    @Override
    public boolean startInventoryTag() {
        // The no-argument start is unlocked while the InventoryParameter overload below is locked,
        // so the two can run at the same time on different threads.
        return reader.startInventoryTag();
    }

    @Override
    public synchronized boolean startInventoryTag(InventoryParameter inventoryParameter) {

        return reader.startInventoryTag(inventoryParameter);
    }

    @Override
    public synchronized boolean factoryReset() {
        // One of the four locked methods; stopInventory and every tag read or write are unlocked
        // and can run while it is in progress.
        return reader.factoryReset();
    }

    @Override
    public boolean setFastInventoryMode(boolean enable) {
        return reader.setFastInventoryMode(enable);
    }

    @Override
    public int getFastInventoryMode() {
        return reader.getFastInventoryMode();
    }

    @Override
    @Deprecated
    public UHFTAGInfo readTagFromBuffer() {
        // Deprecated but still forwarded; unlike the network wrapper this version takes no lock.
        return reader.readTagFromBuffer();
    }

    @Override
    public boolean stopInventory() {
        return reader.stopInventory();
    }

    @Override
    public String generateLockCode(ArrayList<Integer> selectParam, int action) {
        return reader.generateLockCode(selectParam,action);
    }

    @Override
    public boolean lockMem(String accessPwd, int filterBank, int filterPtr, int filterCnt, String filterData, String lockCode) {
        return reader.lockMem(accessPwd,filterBank,filterPtr,filterCnt,filterData,lockCode);
    }

    @Override
    public boolean lockMem(String accessPwd, String lockCode) {
        return reader.lockMem(accessPwd,lockCode);
    }

    @Override
    public UHFTAGInfo inventorySingleTag() {
        return reader.inventorySingleTag();
    }

    @Override
    public String readData(String password, int bank, int startAddr, int wordCount) {
        return reader.readData(password,bank,startAddr,wordCount);
    }

    @Override
    public String readData(String accessPwd,int filterBank,int filterPtr,int filterCnt,String filterData,int bank,int ptr,int cnt) {
        return reader.readData(accessPwd,filterBank,filterPtr,filterCnt,filterData, bank, ptr, cnt);
    }

    @Override
    public boolean writeData(String accessPwd, int bank, int ptr, int cnt, String data) {
        return reader.writeData(accessPwd, bank, ptr, cnt, data);
    }

    @Override
    public boolean writeData(String accessPwd,int filterBank,int filterPtr,int filterCnt,String filterData,int bank,int ptr,int cnt,String data) {
        return reader.writeData(accessPwd,filterBank,filterPtr,filterCnt,filterData,bank,ptr,cnt,data);
    }

    @Override
    public boolean writeDataToEpc(String accessPwd, int filterBank, int filterPtr, int filterCnt, String filterData, String dataHex) {
        return reader.writeDataToEpc(accessPwd,filterBank,filterPtr,filterCnt,filterData,dataHex);
    }

    @Override
    public boolean writeDataToEpc(String accessPwd, String epc) {
        return reader.writeDataToEpc(accessPwd,epc);
    }

    @Override
    public boolean blockWriteData(String accessPwd, int filterBank, int filterPtr, int filterCnt, String filterData, int bank, int ptr, int cnt, String data) {
        return reader.blockWriteData(accessPwd,filterBank,filterPtr,filterCnt,filterData,bank,ptr,cnt,data);
    }

    @Override
    public boolean eraseData(String accessPwd, int filterBank, int filterPtr, int filterCnt, String filterData, int bank, int ptr, int cnt) {
        return reader.eraseData(accessPwd,filterBank,filterPtr,filterCnt,filterData,bank,ptr,cnt);
    }

    @Override
    public boolean eraseData(String password, int bank, int startAddr, int wordCount) {
        return reader.eraseData(password,bank,startAddr,wordCount);
    }

    @Override
    public boolean setFilter(int filterBank, int filterPtr, int filterCnt, String filterData) {
        return reader.setFilter(filterBank,filterPtr,filterCnt,filterData);
    }

    @Override
    public boolean killTag(String accessPwd) {
        // Passes the password alone to the reader's one-argument killTag, whereas the network
        // wrapper fills in filter bank 0, pointer 0, count 0 and data "00" itself before calling
        // the five-argument form.
        return reader.killTag(accessPwd);
    }

    @Override
    public boolean killTag(String accessPwd, int filterBank, int filterPtr, int filterCnt, String filterData) {
        return reader.killTag(accessPwd,filterBank,filterPtr,filterCnt,filterData);
    }

    @Override
    public boolean setProtocol(int protocol) {
        return reader.setProtocol(protocol);
    }

    @Override
    public int getProtocol() {
        return reader.getProtocol();
    }

    @Override
    public boolean setFreHop(float fre) {
        return reader.setFreHop(fre);
    }

    @Override
    public boolean setRFLink(int rfLink) {
        return reader.setRFLink(rfLink);
    }

    @Override
    public int getRFLink() {
        return reader.getRFLink();
    }

    @Override
    public boolean setFastID(boolean state) {
        return reader.setFastID(state);
    }

    @Override
    public boolean setTagFocus(boolean state) {
        return reader.setTagFocus(state);
    }

    @Override
    public boolean setEPCMode() {
        return reader.setEPCMode();
    }

    @Override
    public boolean setEPCAndTIDMode() {
        return reader.setEPCAndTIDMode();
    }

    @Override
    public boolean setEPCAndTIDUserMode(int ptr, int cnt) {

        return reader.setEPCAndTIDUserMode(ptr,cnt);
    }

    @Override
    public InventoryModeEntity getEPCAndTIDUserMode() {
        return reader.getEPCAndTIDUserMode();
    }

    @Override
    public int getTemperature() {
        return reader.getTemperature();
    }

    @Override
    public boolean uhfBlockPermalock(String accessPwd,int filterBank,int filterPtr,int filterCnt,String filterData,int accessBank,int accessPtr,int accessCnt,int lock,byte[] mask) {
        return reader.uhfBlockPermalock(accessPwd,filterBank,filterPtr,filterCnt,filterData,accessBank,accessPtr,accessCnt,lock,mask);
    }

    @Override
    public boolean setGen2(Gen2Entity entity) {
        return reader.setGen2(entity);
    }

    @Override
    public Gen2Entity getGen2() {
        return reader.getGen2();
    }

    @Override
    public boolean setCW(int mode) {
        return reader.setCW(mode);
    }

    @Override
    public int getCW() {
        return reader.getCW();
    }

    @Override
    public boolean uhfJump2Boot() {
        // None of the boot or firmware update calls are locked, so a start, updating and stop
        // sequence gets no protection from this wrapper against calls from other threads.
        return reader.uhfJump2Boot();
    }
    @Override
    public boolean uhfJump2Boot(int size){
        return reader.uhfJump2Boot(size);
    }
    @Override
    public boolean uhfJump2BootSTM32() {
        return reader.uhfJump2BootSTM32();
    }

    @Override
    public String getSTM32Version() {
        return reader.getSTM32Version();
    }

    @Override
    public List<AntennaConnectState> getAntennaConnectState() {
        return reader.getAntennaConnectState();
    }

    @Override
    public boolean uhfStartUpdate() {
        return reader.uhfStartUpdate();
    }

    @Override
    public boolean uhfUpdating(byte[] data) {

        return reader.uhfUpdating(data);
    }

    @Override
    public boolean uhfStopUpdate() {
        return reader.uhfStopUpdate();
    }

    @Override
    public void setConnectionStatusCallback(ConnectionStatusCallback<Object> csc) {
        // Every caller shares the one wrapper and its one reader, so a callback set here applies
        // to the same reader that all other callers use.
        reader.setConnectionStatusCallback(csc);
    }

    @Override
    public int getErrCode() {
        return reader.getErrCode();
    }

    @Override
    public ConnectionStatus getConnectStatus() {
        return reader.getConnectStatus();
    }

    @Override
    public boolean isInventorying() {
        return reader.isInventorying();
    }

    @Override
    public void setInventoryCallback(IUHFInventoryCallback inventoryCallback) {
        // Set with no lock, so it can be called while a locked
        // startInventoryTag(InventoryParameter) is still running on another thread.
        reader.setInventoryCallback(inventoryCallback);
    }

    @Override
    public boolean enableBeep() {
        return reader.enableBeep();
    }

    @Override
    public boolean disableBeep() {
        return reader.disableBeep();
    }

    @Override
    public boolean isEnableBeep() {
        return reader.isEnableBeep();
    }

    @Override
    public boolean setUhfReaderIP(ReaderIPEntity readerIPEntity) {
        return reader.setUhfReaderIP(readerIPEntity);
    }

    @Override
    public ReaderIPEntity getUhfReaderIP() {
        return reader.getUhfReaderIP();
    }

    @Override
    public ReaderIPEntity getDestIP() {
        return reader.getDestIP();
    }

    @Override
    public boolean setDestIP(ReaderIPEntity readerIPEntity) {
        return reader.setDestIP(readerIPEntity);
    }

    @Override
    public boolean setANT(List<AntennaState> list) {

        return reader.setANT(list);
    }

    @Override
    public List<AntennaState> getANT() {
        return reader.getANT();
    }

    @Override
    public int getWorkMode() {
        return reader.getWorkMode();
    }

    @Override
    public boolean setWorkMode(int workMode) {
        return reader.setWorkMode(workMode);
    }

    @Override
    public boolean setTriggerWorkModePara(int antennaNum, int inventoryTime, int delaytime, int triggerTrigAfterActiveStatus) {
        // The four trigger values are passed in order with no range checks here;
        // getTriggerWorkModePara returns whatever array the reader gives.
        return reader.setTriggerWorkModePara(antennaNum,inventoryTime,delaytime,triggerTrigAfterActiveStatus);
    }

    @Override
    public int[] getTriggerWorkModePara() {
        return reader.getTriggerWorkModePara();
    }

    @Override
    public byte[] getInputStatus() {
        return reader.getInputStatus();
    }

    @Override
    public boolean setRelayStatus(byte relayStatus) {
        // The relay byte goes to the reader as is; no bits are inspected or masked in this class.
        return reader.setRelayStatus(relayStatus);
    }
}
