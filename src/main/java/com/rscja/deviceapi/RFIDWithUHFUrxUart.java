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
     * Created lazily on the first getInstance call and kept for the life of the class loader.
     */
    private static RFIDWithUHFUrxUart single;
    /**
     * Static, yet assigned in the instance constructor. It stays null until getInstance has been
     * called once.
     */
    private static IRFIDWithUHFUrxUart reader;

    /**
     * Private, so the only way to get an instance is through getInstance.
     */
    private RFIDWithUHFUrxUart(){
        reader = UhfUrxUart2Reader.getInstance();
    }

    /**
     * The method is already synchronized on the class, so the inner synchronized block and the
     * second null check never change the result. At most one instance is ever made.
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

    /**
     * Synchronized on the singleton, so init calls through this facade run one at a time, but free
     * and most other methods here are not synchronized and can overlap them.
     */
    @Override
    public synchronized boolean init(Context context) {
        return reader.init(context);
    }

    @Override
    public boolean free() {
        return reader.free();
    }

    /**
     * Presumably sets the port to use; when it must be called relative to init depends on the
     * reader. It is synchronized, like init.
     */
    @Override
    public synchronized  void setUart(String uartName) {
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
        return reader.setFrequencyMode(freMode);
    }

    /**
     * Not synchronized, while startInventoryTag(InventoryParameter) is, so only the parameterised
     * start takes the singleton lock.
     */
    @Override
    public boolean startInventoryTag() {
        return reader.startInventoryTag();
    }

    @Override
    public synchronized boolean startInventoryTag(InventoryParameter mInventoryParameter) {

        return reader.startInventoryTag(mInventoryParameter);
    }

    @Override
    public synchronized boolean factoryReset() {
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
        return reader.readTagFromBuffer();
    }

    @Override
    public boolean stopInventory() {
        return reader.stopInventory();
    }

    @Override
    public String generateLockCode(ArrayList<Integer> arrayList, int action) {
        return reader.generateLockCode(arrayList,action);
    }

    @Override
    public boolean lockMem(String epc, int selType, int ptr, int len, String accessPassword, String lockCode) {
        return reader.lockMem(epc,selType,ptr,len,accessPassword,lockCode);
    }

    @Override
    public boolean lockMem(String accessPwd, String LockCode) {
        return reader.lockMem(accessPwd,LockCode);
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
    public String readData(String epcId,int sourceBank,int sourceOffset,int sourceLen,String accessPassword,int selBank,int selOffset,int selLen) {
        return reader.readData(epcId,sourceBank,sourceOffset,sourceLen,accessPassword, selBank, selOffset, selLen);
    }

    @Override
    public boolean writeData(String epcId, int sourceBank, int sourceOffset, int sourceLen, String writeData) {
        return reader.writeData(epcId, sourceBank, sourceOffset, sourceLen, writeData);
    }

    @Override
    public boolean writeData(String epcId,int sourceBank,int sourceOffset,int sourceLen,String accesspwd,int selfBank,int temp,int selLen,String writeData) {
        return reader.writeData(epcId,sourceBank,sourceOffset,sourceLen,accesspwd,selfBank,temp,selLen,writeData);
    }

    @Override
    public boolean writeDataToEpc(String accessPasswd, int bank, int offset, int len, String writeData, String pc) {
        return reader.writeDataToEpc(accessPasswd,bank,offset,len,writeData,pc);
    }

    @Override
    public boolean writeDataToEpc(String accessPwd, String epc) {
        return reader.writeDataToEpc(accessPwd,epc);
    }

    @Override
    public boolean blockWriteData(String epcId, int sourceBank, int sourceOffset, int sourceLen, String pwd, int selBank, int selOffset, int selLen, String writeData) {
        return reader.blockWriteData(epcId,sourceBank,sourceOffset,sourceLen,pwd,selBank,selOffset,selLen,writeData);
    }

    @Override
    public boolean eraseData(String password, int bank, int startAddr, int wordCount, String epcId, int selBank, int selOffset, int selLen) {
        return reader.eraseData(password,bank,startAddr,wordCount,epcId,selBank,selOffset,selLen);
    }

    @Override
    public boolean eraseData(String password, int bank, int startAddr, int wordCount) {
        return reader.eraseData(password,bank,startAddr,wordCount);
    }

    @Override
    public boolean setFilter(int filterBank, int filterPtr, int filterCnt, String filterData) {
        return reader.setFilter(filterBank,filterPtr,filterCnt,filterData);
    }

    /**
     * Forwards the one-argument form directly, whereas the network class builds its own default
     * arguments before calling the five-argument overload.
     */
    @Override
    public boolean killTag(String accesspwd) {
        return reader.killTag(accesspwd);
    }

    @Override
    public boolean killTag(String accesspwd, int bank, int offset, int len, String pwd) {
        return reader.killTag(accesspwd,bank,offset,len,pwd);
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
    public boolean uhfBlockPermalock(String epc,int bank,int ptr,int cnt,String mask,int accessBank,int accessPtr,int accessCnt,int lock,byte[] pc) {
        return reader.uhfBlockPermalock(epc,bank,ptr,cnt,mask,accessBank,accessPtr,accessCnt,lock,pc);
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

    /**
     * None of the update calls (start, updating, stop) are synchronized here, so callers must not
     * let them interleave with other calls themselves.
     */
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

    /**
     * Passes the listener straight to the shared reader. Because the facade is a singleton,
     * setting a new callback affects every user of this class.
     */
    @Override
    public void setInventoryCallback(IUHFInventoryCallback mIUHFInventoryCallback) {
        reader.setInventoryCallback(mIUHFInventoryCallback);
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
    public boolean setTriggerWorkModePara(int i1, int i2, int i3, int i4) {
        return reader.setTriggerWorkModePara(i1,i2,i3,i4);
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
    public boolean setRelayStatus(byte b) {
        return reader.setRelayStatus(b);
    }
}
