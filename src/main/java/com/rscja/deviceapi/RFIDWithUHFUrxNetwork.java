/*
 * Gives callers a network-connected UHF RFID reader by forwarding every interface call to a
 * UhfNetworkReader that each instance builds in its constructor and keeps for its lifetime. Apart
 * from the one-argument killTag, which fills in default filter values, no method adds logic of its
 * own; arguments, return values and failures pass straight through, so the behaviour lives in the
 * reader. Many methods are synchronized on this wrapper, which stops two locked calls on the same
 * instance from overlapping. The rest call the reader with no lock and can run alongside them.
 * Because the lock is the wrapper object, two wrappers hold separate readers and separate locks.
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
import com.rscja.deviceapi.interfaces.IRFIDWithUHFUrxNetwork;
import com.rscja.deviceapi.interfaces.IUHFInventoryCallback;
import com.rscja.team.qcom.deviceapi.UhfNetworkReader;

import java.util.ArrayList;
import java.util.List;

public class RFIDWithUHFUrxNetwork extends UhfBase implements IRFIDWithUHFUrxNetwork {

    /**
     * Assigned only in the constructor, so it is non-null for every call after construction; its
     * declared type is the interface, so the wrapper depends only on IRFIDWithUHFUrxNetwork.
     */
    private IRFIDWithUHFUrxNetwork reader = null;

    public RFIDWithUHFUrxNetwork(){
        // Each new wrapper creates its own reader with new, unlike the UART wrapper, which takes a
        // factory-supplied instance, so state held in this reader object is per wrapper.
        reader = new UhfNetworkReader();
    }

    @Override
    public synchronized void setIPAndPort(String host, int port) {
        // Synchronized, so it cannot interleave with init(host, port) or other locked calls on
        // this wrapper; host and port reach the reader unchanged.
        reader.setIPAndPort(host,port);
    }

    @Override
    public boolean init(Context context) {
        // Not synchronized, unlike init(host, port), so it does not wait for a locked call running
        // on another thread.
        return reader.init(context);
    }

    @Override
    public synchronized boolean init(String host, int port) {
        // Holds the wrapper lock for the whole reader call, so a concurrent synchronized call such
        // as free or startInventoryTag waits until it returns.
        return reader.init(host,port);
    }
    @Override
    public boolean init(final String txtCmdHost, final int txtCmdPort, final boolean isJudgmentNetwork) {
        // This three-argument form takes no lock; the boolean is forwarded as is and its effect is
        // decided by the reader.
        return reader.init(txtCmdHost, txtCmdPort,isJudgmentNetwork);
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
    public synchronized boolean free() {
        // Locked like init(host, port), so a free on one thread waits for a locked init on
        // another, but unlocked calls such as readData are not held back.
        return reader.free();
    }

    @Override
    public synchronized String getVersion() {
        return reader.getVersion();
    }

    @Override
    public synchronized int getFrequencyMode() {
        return reader.getFrequencyMode();
    }

    public synchronized boolean setFrequencyMode(byte mode) {
        return reader.setFrequencyMode(mode);
    }

    @Override
    public synchronized boolean startInventoryTag() {
        // Both startInventoryTag overloads and stopInventory hold the wrapper lock, so start and
        // stop requests on one wrapper run one at a time; isInventorying and setInventoryCallback
        // do not lock.
        return reader.startInventoryTag();
    }

    @Override
    public synchronized boolean startInventoryTag(InventoryParameter inventoryParameter) {
        return reader.startInventoryTag(inventoryParameter);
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
    public synchronized UHFTAGInfo readTagFromBuffer() {
        // Deprecated but still forwarded under the wrapper lock; the result, including any null,
        // comes straight from the reader.
        return reader.readTagFromBuffer();
    }

    @Override
    public synchronized boolean stopInventory() {
        return reader.stopInventory();
    }

    @Override
    public String generateLockCode(ArrayList<Integer> selectParam, int action) {
        // Not synchronized; the list object itself is handed to the reader along with the action
        // value.
        return reader.generateLockCode(selectParam,action);
    }

    @Override
    public synchronized boolean lockMem(String accessPwd, String lockCode) {
        // Only this two-argument lockMem is synchronized; the filtered six-argument form below
        // runs without the wrapper lock.
        return reader.lockMem(accessPwd,lockCode);
    }

    @Override
    public boolean lockMem(String accessPwd, int filterBank, int filterPtr, int filterCnt, String filterData, String lockCode) {
        return reader.lockMem(accessPwd, filterBank, filterPtr, filterCnt, filterData, lockCode);
    }

    @Override
    public synchronized UHFTAGInfo inventorySingleTag() {
        // Locked, so a single-tag poll cannot overlap a startInventoryTag or stopInventory call
        // made through this wrapper on another thread.
        return reader.inventorySingleTag();
    }

    @Override
    public String readData(String password, int bank, int startAddr, int wordCount) {
        // Read, write, erase and filter calls from here on are not synchronized, so they can reach
        // the reader while a locked call is in progress.
        return reader.readData(password,bank,startAddr,wordCount);
    }

    @Override
    public String readData(String accessPwd,int filterBank,int filterPtr,int filterCnt,String filterData,int bank,int ptr,int cnt) {
        return reader.readData(accessPwd,filterBank,filterPtr,filterCnt,filterData,bank, ptr, cnt);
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

    /**
     * Passes filter bank 0, ptr 0, cnt 0 and data "00" to the five-argument overload on this object
     * instead of calling the reader directly. That overload is not synchronized, so only this
     * entry point holds the lock.
     */
    @Override
    public synchronized boolean killTag(String accessPwd) {
        return killTag(accessPwd,0,0,0,"00");
    }

    @Override
    public boolean killTag(String accessPwd, int filterBank, int filterPtr, int filterCnt, String filterData) {
        // Runs without the lock when called directly, but when reached from killTag(String) it
        // runs while that method still holds it.
        return reader.killTag(accessPwd,filterBank,filterPtr,filterCnt,filterData);
    }

    @Override
    public synchronized boolean setProtocol(int protocol) {
        return reader.setProtocol(protocol);
    }

    @Override
    public synchronized int getProtocol() {
        return reader.getProtocol();
    }

    @Override
    public synchronized boolean setFreHop(float fre) {
        return reader.setFreHop(fre);
    }

    @Override
    public synchronized boolean setRFLink(int rfLink) {
        return reader.setRFLink(rfLink);
    }

    @Override
    public synchronized int getRFLink() {
        return reader.getRFLink();
    }

    @Override
    public synchronized boolean setFastID(boolean state) {
        return reader.setFastID(state);
    }

    @Override
    public synchronized boolean setTagFocus(boolean state) {
        return reader.setTagFocus(state);
    }

    @Override
    public synchronized boolean setEPCMode() {
        return reader.setEPCMode();
    }

    @Override
    public synchronized boolean setEPCAndTIDMode() {
        return reader.setEPCAndTIDMode();
    }

    @Override
    public synchronized boolean setEPCAndTIDUserMode(int ptr, int cnt) {
        return reader.setEPCAndTIDUserMode(ptr,cnt);
    }

    @Override
    public synchronized int getTemperature() {
        // Locked like the protocol, link and mode settings above it, whereas uhfBlockPermalock,
        // setGen2 and getGen2 just after it are not.
        return reader.getTemperature();
    }

    @Override
    public boolean uhfBlockPermalock(String accessPwd, int filterBank, int filterPtr, int filterCnt, String filterData, int accessBank, int accessAddr, int accessCnt, int lock, byte[] mask) {
        return reader.uhfBlockPermalock(accessPwd,filterBank,filterPtr,filterCnt,filterData,accessBank,accessAddr,accessCnt,lock,mask);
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
    public synchronized boolean uhfJump2Boot() {
        // Only the no-argument uhfJump2Boot takes the lock; the sized overload and
        // uhfJump2BootSTM32 do not.
        return reader.uhfJump2Boot();
    }
    @Override
    public boolean uhfJump2Boot(int size) {
        return reader.uhfJump2Boot(size);
    }

    @Override
    public synchronized boolean uhfStartUpdate() {
        // Start, updating and stop each take the lock separately, so it is released between calls
        // and another thread's locked call can run in the middle of a sequence.
        return reader.uhfStartUpdate();
    }

    @Override
    public synchronized boolean uhfUpdating(byte[] data) {
        return reader.uhfUpdating(data);
    }

    @Override
    public synchronized boolean uhfStopUpdate() {
        return reader.uhfStopUpdate();
    }

    @Override
    public synchronized int getCW() {
        // getCW is locked but setCW just below is not, so a set can run while a get is in
        // progress.
        return reader.getCW();
    }


    @Override
    public boolean setCW(int mode) {
        return reader.setCW(mode);
    }

    @Override
    public InventoryModeEntity getEPCAndTIDUserMode() {
        return reader.getEPCAndTIDUserMode();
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
    public synchronized boolean setFrequencyMode(int freMode) {
        return reader.setFrequencyMode(freMode);
    }

    @Override
    public void setConnectionStatusCallback(ConnectionStatusCallback<Object> csc) {
        // The callback is handed to the reader without the wrapper lock and without a null check
        // here.
        reader.setConnectionStatusCallback(csc);
    }

    @Override
    public ConnectionStatus getConnectStatus() {
        return reader.getConnectStatus();
    }

    @Override
    public int getErrCode() {
        return reader.getErrCode();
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

    /**
     * Every call from here to the end of the class takes no wrapper lock.
     */
    @Override
    public boolean setANT(List<AntennaState> list) {
        return reader.setANT(list);
    }

    @Override
    public List<AntennaState> getANT() {
        return reader.getANT();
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
    public ReaderIPEntity getDestIP() {
        return reader.getDestIP();
    }

    @Override
    public boolean setDestIP(ReaderIPEntity readerIPEntity) {
        return reader.setDestIP(readerIPEntity);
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
        return reader.setRelayStatus(relayStatus);
    }

    @Override
    public boolean uhfJump2BootSTM32() {
        return reader.uhfJump2BootSTM32();
    }

    @Override
    public boolean isInventorying() {
        return reader.isInventorying();
    }

    //设置实时上报
    @Override
    public void setInventoryCallback(IUHFInventoryCallback inventoryCallback){
        // No lock is taken, so this can run while a locked startInventoryTag is still executing on
        // another thread.
        reader.setInventoryCallback(inventoryCallback);
    }

}
