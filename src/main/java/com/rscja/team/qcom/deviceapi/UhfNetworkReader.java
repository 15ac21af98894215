package com.rscja.team.qcom.deviceapi;

import android.content.Context;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;

import com.rscja.custom.QcomLogUtil;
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
import com.rscja.deviceapi.interfaces.IRFIDWithUHFUrxNetwork;
import com.rscja.deviceapi.interfaces.IUHFInventoryCallback;
import com.rscja.team.qcom.DeviceConfiguration_qcom;
import com.rscja.team.qcom.socket.SocketManageUR4;
import com.rscja.team.qcom.uhfhandler.UhfDataHandleBase;
import com.rscja.team.qcom.utility.LogUtility_qcom;
import com.rscja.utility.StringUtility;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class UhfNetworkReader extends UhfBase implements IRFIDWithUHFUrxNetwork, Observer {
    protected DeviceConfiguration_qcom config = null;
    protected SocketManageUR4 socketManage = new SocketManageUR4();
    protected UhfProtocolParser uhfProtocolParse = UhfProtocolParser.getInstance7();

    private IUHFInventoryCallback inventoryCallback = null;

    private InventoryThread inventoryThread = null;

    private boolean isInventorying = false;
    private int inventoryMode = 0;
    private static final String TAG = StringUtility.TAG_PREFIX+"UHFNetwork";
    private boolean DEBUG = LogUtility_qcom.isDebug();

    public UhfNetworkReader() {
    	this.config = DeviceConfiguration_qcom.builderUrx();
        socketManage.setCheckConnectState(new SocketManageUR4.CheckConnectState() {
            @Override
            public boolean isInventorying() {
                return UhfNetworkReader.this.isInventorying;
            }

            @Override
            public byte[] heartBeatData() {
                return uhfProtocolParse.getVersionSendData();
            }
        });
        socketManage.setConnectionStatusChangedListener(new IConnectionStatusChangedListener() {
            @Override
            public void onStatusChanged(ConnectionStatus connectionStatus) {
                LogUtility_qcom.myLogDebug(TAG,"RFIDWithUHFAxNetWorkBase_qcom update status="+ connectionStatus);
                if (connectionStatus == ConnectionStatus.DISCONNECTED) {
                    isInventorying = false;
                    stopInventoryThread();
                }
                Message msg2 = handler.obtainMessage(1, new ConnectionStatusEntity(connectionStatus,config.getIP()));
                handler.sendMessage(msg2);
            }
        });

    }
    /**
     * 判断连接状态
     */
    private boolean checkConnect() {
        byte[] bytes = uhfProtocolParse.getVersionSendData();
        UhfDataHandleBase.CmdInfo cmdResponse = socketManage.sendAndReceive(bytes);
        if (cmdResponse == null) {
            return false;
        } else {
            String versionString = uhfProtocolParse.parseVersionData(cmdResponse.data);
            if (DEBUG) LogUtility_qcom.myLogDebug(TAG,"isCheackConnect v=" + versionString);
            if (versionString == null || versionString.length() == 0) {
                return false;
            }
        }
        return true;
    }

    public synchronized boolean init(String ip) {
        return this.init(ip, config.getPort());
    }

    @Override
    public boolean init(Context context) {
        return this.init(config.getIP(),config.getPort() );
    }

    @Override
    public synchronized boolean init(String host, int port) {
        return this.init(host, port, true);
    }

    @Override
    public boolean init(String host, int port, boolean isValidateConnect) {
        if(getConnectStatus() == ConnectionStatus.CONNECTED){
            if (DEBUG) LogUtility_qcom.myLogDebug(TAG,"already connected!");
            return true;
        }
        if ((host == null || host.isEmpty()) || (port < 1)) {
            throw new IllegalArgumentException();
        }
        this.config.setPort(port);
        this.config.setIP(host);
        boolean result;
        result = socketManage.connect(host, port);
        if (DEBUG) LogUtility_qcom.myLogDebug(TAG,"init host="+host+", port="+port+">>result="+result);
        if (result) {
            SystemClock.sleep(100);
            stopInventory();
            if (!isValidateConnect || checkConnect()) {
                return true;
            }
        }
        socketManage.close3();
        return false;
    }

    @Override
    public String getSTM32Version() {
        if(!isPowerOn()){
            return null;
        }
        byte[] bytes = uhfProtocolParse.getSTM32VersionSendData();
        UhfDataHandleBase.CmdInfo cmdResponse = socketManage.sendAndReceive(bytes);
        if (cmdResponse == null) {
            return null;
        }
        String versionString = uhfProtocolParse.parseSTM32VersionData(cmdResponse.data);
        if (DEBUG) LogUtility_qcom.myLogDebug(TAG,"getVersion() vesionString:" + versionString);
        return versionString;
    }

    @Override
    public List<AntennaConnectState> getAntennaConnectState() {
        if(!isPowerOn()){
            return null;
        }
        byte[] bytes = UhfProtocolParser.getInstance7().getAntennaConnectStateSendData();
        UhfDataHandleBase.CmdInfo cmdResponse = socketManage.sendAndReceive(bytes);
        if (cmdResponse == null) {
            return null;
        }

        return UhfProtocolParser.getInstance7().parseGetAntennaConnectStateReceiveData(cmdResponse.data);
    }

    @Override
    public synchronized boolean free() {
        if(DEBUG) LogUtility_qcom.myLogDebug(TAG,"free isInventorying="+isInventorying);
        if (isInventorying()) {
            stopInventory();
        }
        socketManage.close3();
        stopInventoryThread();
        return true;
    }

    @Override
    public synchronized String getVersion() {
        if(!isPowerOn()){
            return null;
        }
        byte[] bytes = uhfProtocolParse.getVersionSendData();
        UhfDataHandleBase.CmdInfo cmdResponse = socketManage.sendAndReceive(bytes);
        if (cmdResponse == null) {
            return null;
        }
        String versionString = uhfProtocolParse.parseVersionData(cmdResponse.data);
        if (DEBUG) LogUtility_qcom.myLogDebug(TAG,"getVersion() vesionString:" + versionString);
        return versionString;
    }

    public synchronized int getPower() {
        if(!isPowerOn()){
            return -1;
        }
        byte[] bytes = uhfProtocolParse.getPowerSendData();
        UhfDataHandleBase.CmdInfo cmdResponse = socketManage.sendAndReceive(bytes);
        if (cmdResponse == null) {
            return -1;
        }
        int val = uhfProtocolParse.parseGetPowerData(cmdResponse.data);
        if (DEBUG) QcomLogUtil.log("getPower() err :",val,TAG);
        return val;
    }

    public synchronized boolean setPower(int power) {
        if(!isPowerOn()){
            return false;
        }
        byte[] dataBuffer = uhfProtocolParse.setPowerSendData(power);
        UhfDataHandleBase.CmdInfo cmdResponse = socketManage.sendAndReceive(dataBuffer);
        if (cmdResponse == null) {
            return false;
        }
        boolean val = uhfProtocolParse.parseSetPowerData(cmdResponse.data);
        if (DEBUG) LogUtility_qcom.myLogDebug(TAG,"setPower() err :" + val);
        return val;
    }

    @Override
    public synchronized int getFrequencyMode() {
        if(!isPowerOn()){
            return -1;
        }
        byte[] bytes = uhfProtocolParse.getFrequencyModeSendData();
        UhfDataHandleBase.CmdInfo cmdResponse = socketManage.sendAndReceive(bytes);
        if (cmdResponse == null) {
            return -1;
        }
        byte mode = uhfProtocolParse.parseGetFrequencyModeData(cmdResponse.data);
        if (DEBUG) QcomLogUtil.log("getFrequencyMode() err :",mode, TAG);
        return mode;
    }

    public synchronized boolean setFrequencyMode(byte frequencyMode) {
        if(!isPowerOn()){
            return false;
        }
        byte[] dataBuffer = uhfProtocolParse.setFrequencyModeSendData(frequencyMode);
        UhfDataHandleBase.CmdInfo cmdResponse = socketManage.sendAndReceive(dataBuffer);
        if (cmdResponse == null) {
            return false;
        }
        boolean val = uhfProtocolParse.parseSetFrequencyModeData(cmdResponse.data);
        if (DEBUG) LogUtility_qcom.myLogDebug(TAG,"setFrequencyMode() err :" + val);
        return val;
    }

    @Override
    public boolean factoryReset() {
        if(!isPowerOn()){
            return false;
        }
        byte[] bytes = uhfProtocolParse.getSetSoftResetSendData();
        UhfDataHandleBase.CmdInfo cmdResponse = socketManage.sendAndReceive(bytes);
        if (cmdResponse == null) {
            return false;
        }
        return uhfProtocolParse.parseSetSoftResetData(cmdResponse.data);
    }

    @Override
    public boolean setFastInventoryMode(FastInventoryEntity param) {
        if(!isPowerOn()){
            return false;
        }
        byte[] bytes = uhfProtocolParse.setFastInventoryModeSendData(param);
        UhfDataHandleBase.CmdInfo cmdResponse = socketManage.sendAndReceive(bytes);
        if (cmdResponse != null) {
            return uhfProtocolParse.responseSetFastInventoryMode(cmdResponse.data);
        }
        return false;
    }


    @Override
    public int getFastInventoryMode() {
        if(!isPowerOn()){
            return -1;
        }
        byte[] bytes = uhfProtocolParse.requestGetFastInventoryMode();
        UhfDataHandleBase.CmdInfo cmdResponse = socketManage.sendAndReceive(bytes);
        if (cmdResponse != null) {
            return uhfProtocolParse.responseGetFastInventoryMode(cmdResponse.data);
        }
        return -1;
    }

    /**
     * 盘多标签
     */
    private synchronized boolean startInventoryTag(int startAddress, int readByteCount, int readAddress) {
        if(!isPowerOn()){
            return false;
        }
        if (isInventorying) {
            LogUtility_qcom.myLogDebug(TAG,"isInventorying....true");
            return true;
        }
        socketManage.clearReceiveBuffer();
        LogUtility_qcom.myLogDebug(TAG,"startInventoryTag");
        isInventorying = true;
        byte[] dataBuffer = uhfProtocolParse.setInventoryStartParamSendData(new byte[]{(byte) startAddress, (byte) readByteCount});
        boolean val = socketManage.send(dataBuffer);
        if (!val) {
            isInventorying = false;
            return false;
        }
        startInventoryThread();
        return true;
    }

    public class InventoryThread extends Thread {
        public boolean stoped = false;
        public Object lock = new Object();
        public final UhfNetworkReader owner = UhfNetworkReader.this;

        @Override
        public void run() {

            LogUtility_qcom.myLogDebug(TAG,"start InventoryThread!");
            while (!stoped) {
                UHFTAGInfo uhf = owner.readTagFromBuffer();
                if (uhf == null) {
                    try {
                    	synchronized (lock) {
						
							if (owner.isInventorying()) {
								lock.wait(10);
							} else {
								lock.wait(200);
							}
						}
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    continue;
                }

                if (inventoryCallback != null) {
                    uhf.setIp(config.getIP());
                    inventoryCallback.callback(uhf);
                }
            }
            LogUtility_qcom.myLogDebug(TAG,"end InventoryThread!");
        }

        public void stopThread() {
        	LogUtility_qcom.myLogDebug(TAG,"InventoryThread stopThread begin");
            stoped = true;
            synchronized (lock) {
				lock.notifyAll();
			}
            LogUtility_qcom.myLogDebug(TAG,"InventoryThread stopThread end");
        }
    }

    private void stopInventoryThread() {
        LogUtility_qcom.myLogDebug(TAG,"stopInventoryThread inventoryThread="+inventoryThread);
        if (inventoryThread != null) {
            inventoryThread.stopThread();
            inventoryThread = null;
        }
    }

    private void startInventoryThread() {
        LogUtility_qcom.myLogDebug(TAG,"startInventoryThread  inventoryCallback="+inventoryCallback);
        if (inventoryCallback == null)
            return;
        if (inventoryThread == null) {
            inventoryThread = new InventoryThread();
            inventoryThread.start();
        }
    }

    @Override
    public synchronized boolean startInventoryTag() {
        return startInventoryTag((InventoryParameter) null);
    }

    @Override
    public synchronized boolean startInventoryTag(InventoryParameter parameter) {
        int startAddress = 0, readByteCount = 0;
        if (parameter != null && parameter.getResultData() != null) {
            if (parameter.getResultData().isNeedFrequencyPoint()) {
                startAddress = 0xff;
                readByteCount = 0xfe;
            }
            if (parameter.getResultData().isNeedPhase()) {
                startAddress = 0xff;
                readByteCount = 0xff;
            }
        }
        boolean wasInventorying = isInventorying;
        if (startInventoryTag(startAddress, readByteCount, 6)) {
            if (!wasInventorying) {
                inventoryParameter = parameter;
            }
            return true;
        }
        return false;
    }


    @Override
    public synchronized UHFTAGInfo readTagFromBuffer() {
        UhfDataHandleBase.CmdInfo cmdResponse = socketManage.getLastResponse();
        if (cmdResponse == null) {
            return null;
        }
        TagInfoRule rule = new TagInfoRule();
        rule.setContainAnt(true);
        rule.setInventoryParameter(inventoryParameter);
        return uhfProtocolParse.parseTagEpcTidUser(cmdResponse, rule);
    }


    @Override
    public synchronized boolean stopInventory() {
        if (getConnectStatus() != ConnectionStatus.CONNECTED) return false;
        byte[] bytes = uhfProtocolParse.getStopInventorySendData();
        UhfDataHandleBase.CmdInfo cmdResponse;
        LogUtility_qcom.myLogDebug(TAG,"stopInventory begin");
        for (int k = 0; k < 3; k++) {
            cmdResponse = socketManage.sendAndReceiveWithTimeout(bytes, 1000);
            QcomLogUtil.log("stopInventory k=", k, TAG);

            if (cmdResponse != null) {
                break;
            }
        }
        isInventorying = false;

        LogUtility_qcom.myLogDebug(TAG,"stopInventory end");
        return true;
    }

    @Override
    public String generateLockCode(ArrayList<Integer> itemCodes, int lockType) {
        if (itemCodes == null || itemCodes.size() == 0 || lockType < 0) {
            return null;
        }

        if (lockType != LockMode_LOCK &&
                lockType != LockMode_OPEN &&
                lockType != LockMode_PLOCK &&
                lockType != LockMode_POPEN) {
            throw new IllegalArgumentException("lockMode error");
        }

        return UhfProtocolParser.getInstance7().generateLockCode(itemCodes, lockType);
    }

    @Override
    public synchronized boolean lockMem(String password, String lockCode) {
        boolean val = true;
        StringUtility.hexString2Chars(password);
        StringUtility.hexString2Chars(lockCode);
        val = lockMem(password, Bank_EPC, 0, 0, "", lockCode);
        if(val) return true;
        LogUtility_qcom.myLogDebug(TAG,"lockMem() err :" + val);
        return val;
    }

    @Override
    public boolean lockMem(String password, int filterBank, int filterPtr, int filterCnt,
                           String filterData, String lockCode) {
        if(!isPowerOn()){
            return false;
        }
        byte[] reqBuffer = uhfProtocolParse.getLockSendData(password, filterBank, filterPtr, filterCnt, filterData,lockCode);
        UhfDataHandleBase.CmdInfo cmdResponse = socketManage.sendAndReceive(reqBuffer);
        if (cmdResponse == null) {
            return false;
        }
        boolean val = uhfProtocolParse.parseLockData(cmdResponse.data);
        LogUtility_qcom.myLogDebug(TAG,"lockMem() err :" + val);
        return val;
    }

    @Override
    public synchronized UHFTAGInfo inventorySingleTag() {
        if(!isPowerOn()){
            return null;
        }
        byte[] bytes = uhfProtocolParse.getInventorySingleTagSendData();
        UhfDataHandleBase.CmdInfo cmdResponse = socketManage.sendAndReceive(bytes);
        if (cmdResponse == null) {
            return null;
        }
        return uhfProtocolParse.parseInventorySingleTagData(cmdResponse.data);
    }

    @Override
    public String readData(String password, int memBank, int wordAddress, int wordCount) {
        if (StringUtility.isEmpty(password)
                || !StringUtility.isHexNumberRex(password)) {
            return null;
        }
        return readData(password, Bank_EPC, 0, 0, "00", memBank, wordAddress, wordCount);
    }

    @Override
    public String readData(String password, int filterBank, int filterPtr, int filterCnt,
                           String filterData, int memBank, int wordAddress, int wordCount) {
        if(!isPowerOn()){
            return null;
        }

        byte[] reqBuffer = uhfProtocolParse.getReadSendData(password, filterBank, filterPtr, filterCnt, filterData, memBank, wordAddress, wordCount);
        UhfDataHandleBase.CmdInfo cmdResponse = socketManage.sendAndReceive(reqBuffer);
        if (cmdResponse == null) {
            return null;
        }
        return uhfProtocolParse.parseReadData(cmdResponse.data);
    }


    @Override
    public boolean writeData(String password, int memBank, int wordAddress, int wordCount, String data) {
        if (StringUtility.isEmpty(password) || StringUtility.isEmpty(data)) {
            return false;
        }
        return writeData(password, Bank_EPC, 32, 0, "00", memBank
                , wordAddress, wordCount, data);

    }

    @Override
    public boolean writeData(String password, int filterBank, int filterPtr, int filterCnt,
                             String filterData, int memBank, int wordAddress, int wordCount, String data) {
        if(!isPowerOn()){
            return false;
        }
        byte[] reqBuffer = uhfProtocolParse.getWriteSendData(password, filterBank, filterPtr, filterCnt, filterData, memBank, wordAddress, wordCount, data);
        UhfDataHandleBase.CmdInfo cmdResponse = socketManage.sendAndReceive(reqBuffer);
        if (cmdResponse == null) {
            return false;
        }
        return uhfProtocolParse.parseWriteData(cmdResponse.data);
    }

    @Override
    public boolean writeDataToEpc(String password, String data) {
        return false;
    }

    @Override
    public boolean writeDataToEpc(String password, int filterBank, int filterPtr, int filterCnt,
                                  String filterData, String data) {
        return false;
    }

    @Override
    public boolean blockWriteData(String password, int filterBank, int filterPtr, int filterCnt,
                                  String filterData, int memBank, int wordAddress, int wordCount, String data) {
        if(!isPowerOn()){
            return false;
        }
        byte[] reqBuffer = uhfProtocolParse.blockWriteDataSendData(password, (char) filterBank, filterPtr,
                filterCnt, filterData, (char) memBank, wordAddress, (char) wordCount, data);
        UhfDataHandleBase.CmdInfo cmdResponse = socketManage.sendAndReceive(reqBuffer);
        if (cmdResponse == null) {
            return false;
        }
        return uhfProtocolParse.parseBlockWriteData(cmdResponse.data);
    }

    @Override
    public boolean eraseData(String password, int filterBank, int filterPtr, int filterCnt,
                             String filterData, int memBank, int startAddr, int length) {
        if(!isPowerOn()){
            return false;
        }
        byte[] reqBuffer = uhfProtocolParse.blockEraseDataSendData(password, (char) filterBank, filterPtr, filterCnt,
                filterData, (char) memBank, startAddr, (char) length);
        UhfDataHandleBase.CmdInfo cmdResponse = socketManage.sendAndReceive(reqBuffer);
        if (cmdResponse == null) {
            return false;
        }
        return uhfProtocolParse.parseBlockEraseDataData(cmdResponse.data);
    }


    @Override
    public boolean eraseData(String accessPwd, int memBank, int startAddr, int length) {
        return eraseData(accessPwd, Bank_EPC, 0, 0, "00", memBank, startAddr, length);
    }


    @Override
    public boolean setFilter(int memBank, int wordAddress, int wordCount, String data) {
        if(!isPowerOn()){
            return false;
        }
        byte[] reqBuffer = uhfProtocolParse.setFilterSendData((char) memBank, wordAddress, wordCount, data);
        UhfDataHandleBase.CmdInfo cmdResponse = socketManage.sendAndReceive(reqBuffer);
        if (cmdResponse == null) {
            return false;
        }
        return uhfProtocolParse.parseSetFilterData(cmdResponse.data);
    }


    @Override
    public synchronized boolean killTag(String password) {
        return killTag(password, 0, 0, 0, "00");
    }

    @Override
    public boolean killTag(String password, int filterBank, int filterPtr, int filterCnt, String filterData) {
        if(!isPowerOn()){
            return false;
        }
        byte[] reqBuffer = uhfProtocolParse.getKillSendData(password, filterBank, filterPtr, filterCnt,
                filterData);
        UhfDataHandleBase.CmdInfo cmdResponse = socketManage.sendAndReceive(reqBuffer);
        if (cmdResponse == null) {
            return false;
        }
        return uhfProtocolParse.parseKillData(cmdResponse.data);
    }


    @Override
    public synchronized boolean setProtocol(int protocol) {
        if(!isPowerOn()){
            return false;
        }
        byte[] reqBuffer = uhfProtocolParse.setProtocolSendData(protocol);
        UhfDataHandleBase.CmdInfo cmdResponse = socketManage.sendAndReceive(reqBuffer);
        if (cmdResponse == null) {
            return false;
        }

        return uhfProtocolParse.parseSetProtocolData(cmdResponse.data);
    }

    @Override
    public synchronized int getProtocol() {
        if(!isPowerOn()){
            return -1;
        }
        byte[] bytes = uhfProtocolParse.getProtocolSendData();

        UhfDataHandleBase.CmdInfo cmdResponse = socketManage.sendAndReceive(bytes);
        if (cmdResponse == null) {
            return -1;
        }

        return uhfProtocolParse.parseGetProtocolData(cmdResponse.data);
    }

    @Override
    public synchronized boolean setFreHop(float hopFrequency) {
        if(!isPowerOn()){
            return false;
        }
        byte[] reqBuffer = uhfProtocolParse.setJumpFrequencySendData((int) (hopFrequency * 1000));
        UhfDataHandleBase.CmdInfo cmdResponse = socketManage.sendAndReceive(reqBuffer);
        if (cmdResponse == null) {
            return false;
        }

        return uhfProtocolParse.parseSetJumpFrequencyData(cmdResponse.data);
    }

    @Override
    public synchronized boolean setRFLink(int rfLinkMode) {
        if(!isPowerOn()){
            return false;
        }
        byte[] bytes = uhfProtocolParse.setRFLinkSendData(rfLinkMode);
        UhfDataHandleBase.CmdInfo cmdResponse = socketManage.sendAndReceive(bytes);
        if (cmdResponse == null) {
            return false;
        }
        return uhfProtocolParse.parseSetRFLinkData(cmdResponse.data);
    }

    @Override
    public synchronized int getRFLink() {
        if(!isPowerOn()){
            return -1;
        }
        byte[] bytes = uhfProtocolParse.getRFLinkSendData();

        UhfDataHandleBase.CmdInfo cmdResponse = socketManage.sendAndReceive(bytes);
        if (cmdResponse == null) {
            return -1;
        }
        return uhfProtocolParse.parseGetRFLinkData(cmdResponse.data);
    }

    @Override
    public synchronized boolean setFastID(boolean isUse) {
        if(!isPowerOn()){
            return false;
        }
        byte[] dataBuffer = uhfProtocolParse.setFastIdSendData(isUse ? 1 : 0);
        UhfDataHandleBase.CmdInfo cmdResponse = socketManage.sendAndReceive(dataBuffer);
        if (cmdResponse == null) {
            return false;
        }
        return uhfProtocolParse.parseFastIdData(cmdResponse.data);
    }


    @Override
    public synchronized boolean setTagFocus(boolean flag) {
        if(!isPowerOn()){
            return false;
        }
        byte[] reqBuffer = uhfProtocolParse.setTagfocusSendData(flag ? (char) 1 : (char) 0);
        UhfDataHandleBase.CmdInfo cmdResponse = socketManage.sendAndReceive(reqBuffer);
        if (cmdResponse == null) {
            return false;
        }
        return uhfProtocolParse.parseSetTagfocusData(cmdResponse.data);
    }


    @Override
    public synchronized boolean setEPCMode() {
        if(!isPowerOn()){
            return false;
        }
        byte[] reqBuffer = uhfProtocolParse.setEPCModeSendData();
        UhfDataHandleBase.CmdInfo cmdResponse = socketManage.sendAndReceive(reqBuffer);
        if (cmdResponse == null) {
            return false;
        }
        return uhfProtocolParse.parseSetEPCModeData(cmdResponse.data);
    }


    @Override
    public synchronized boolean setEPCAndTIDMode() {
        if(!isPowerOn()){
            return false;
        }
        byte[] reqBuffer = uhfProtocolParse.setEPCAndTIDModeSendData();
        UhfDataHandleBase.CmdInfo cmdResponse = socketManage.sendAndReceive(reqBuffer);
        if (cmdResponse == null) {
            return false;
        }
        return uhfProtocolParse.parseSetEPCAndTIDModeData(cmdResponse.data);
    }


    @Override
    public synchronized boolean setEPCAndTIDUserMode(int wordPtr, int len) {
        if(!isPowerOn()){
            return false;
        }
        byte[] reqBuffer = uhfProtocolParse.setEPCAndTIDUserModeSendData(wordPtr, len);
        UhfDataHandleBase.CmdInfo cmdResponse = socketManage.sendAndReceive(reqBuffer);
        if (cmdResponse == null) {
            return false;
        }
        return uhfProtocolParse.parseSetEPCAndTIDUserModeData(cmdResponse.data);
    }


    @Override
    public synchronized int getTemperature() {
        if(!isPowerOn()){
            return -1;
        }
        byte[] reqBuffer = uhfProtocolParse.getTemperatureSendData();
        UhfDataHandleBase.CmdInfo cmdResponse = socketManage.sendAndReceive(reqBuffer);
        if (cmdResponse == null) {
            return -1;
        }
        return uhfProtocolParse.parseTemperatureData(cmdResponse.data);
    }

    @Override
    public boolean uhfBlockPermalock(String accessPassword, int filterBank, int filterPtr, int filterCnt,
                                     String filterData, int readLock, int bank, int startBlock, int blockRange, byte[] mask) {
        if(!isPowerOn()){
            return false;
        }
        return false;
    }

    @Override
    public boolean setGen2(Gen2Entity entity) {
        int selectTarget = entity.getSelectTarget();
        int selectAction = entity.getSelectAction();
        int selectMemBank = entity.getSelectTruncate();
        int Q = entity.getQ();
        int startQ = entity.getStartQ();
        int minQ = entity.getMinQ();
        int maxQ = entity.getMaxQ();
        int queryDR = entity.getQueryDR();
        int queryM = entity.getQueryM();
        int queryTRext = entity.getQueryTRext();
        int querySel = entity.getQuerySel();
        int querySession = entity.getQuerySession();
        int queryTarget = entity.getQueryTarget();
        int linkFrequency = entity.getLinkFrequency();

        if(!isPowerOn()){
            return false;
        }
        byte[] dataBuffer = uhfProtocolParse.setGen2SendData((char)selectTarget, (char)selectAction, (char)selectMemBank, (char)Q, (char)startQ,
            (char)minQ, (char)maxQ, (char)queryDR, (char)queryM, (char)queryTRext, (char)querySel, (char)querySession, (char)queryTarget, (char)linkFrequency);
        UhfDataHandleBase.CmdInfo cmdResponse = socketManage.sendAndReceive(dataBuffer);
        if (cmdResponse == null) {
            return false;
        }
        return uhfProtocolParse.parseSetGen2Data(cmdResponse.data);
    }

    @Override
    public Gen2Entity getGen2() {
        if (DEBUG) Log.d(TAG, "GetGen2()=========");
        if(!isPowerOn()){
            return null;
        }
        byte[] bytes = uhfProtocolParse.getGen2SendData();
        UhfDataHandleBase.CmdInfo cmdResponse = socketManage.sendAndReceive(bytes);
        if (cmdResponse == null) {
            return null;
        }

        byte[] data = uhfProtocolParse.parseGetGen2Data(cmdResponse.data);
        if (data == null) {
            return null;
        }
        if (DEBUG) {
            if (DEBUG)
                Log.d(TAG, "target data[0]=" + (int) data[0] + ",action data[1]=" + (int) data[1] + ",t data[2]=" + (int) data[2] + ",q data[3]=" + (int) data[3] + ",startQ data[4]=" + (int) data[4] + ",minQ data[5]=" + (int) data[5] + ",maxQ data[6]=" + (int) data[6] + ",dr data[7]=" + (int) data[7] + ",coding data[8]=" + (int) data[8] + ", p data[9]=" + (int) data[9] + ",Sel data[10]=" + (int) data[10] + ",Session data[11]=" + (int) data[11] + ",g data[12]=" + (int) data[12] + ",linkFrequency data[13]=" + data[13]);
        }

        char[] bytes_2chars = StringUtility.bytesTochars(data, data.length);

        Gen2Entity entity = new Gen2Entity();
        entity.setSelectTarget(bytes_2chars[0]);
        entity.setSelectAction(bytes_2chars[1]);
        entity.setSelectTruncate(bytes_2chars[2]);
        entity.setQ(bytes_2chars[3]);
        entity.setStartQ(bytes_2chars[4]);
        entity.setMinQ(bytes_2chars[5]);
        entity.setMaxQ(bytes_2chars[6]);
        entity.setQueryDR(bytes_2chars[7]);
        entity.setQueryM(bytes_2chars[8]);
        entity.setQueryTRext(bytes_2chars[9]);
        entity.setQuerySel(bytes_2chars[10]);
        entity.setQuerySession(bytes_2chars[11]);
        entity.setQueryTarget(bytes_2chars[12]);
        entity.setLinkFrequency(bytes_2chars[13]);
        return entity;
    }

    @Override
    public synchronized boolean uhfJump2Boot() {
        if(!isPowerOn()){
            return false;
        }
        byte[] bytes = uhfProtocolParse.uhfJump2BootSendData('\u0001');
        UhfDataHandleBase.CmdInfo cmdResponse = socketManage.sendAndReceive(bytes);
        if (cmdResponse == null) {
            return false;
        }
        return uhfProtocolParse.parseUHFJump2BootData(cmdResponse.data);
    }

    @Override
    public boolean uhfJump2Boot(int coreType) {
        if(!isPowerOn()){
            return false;
        }
        byte[] bytes = uhfProtocolParse.uhfJump2BootSendData((char) coreType);
        UhfDataHandleBase.CmdInfo cmdResponse = socketManage.sendAndReceive(bytes);
        if (cmdResponse == null) {
            return false;
        }
        return uhfProtocolParse.parseUHFJump2BootData(cmdResponse.data);
    }

    @Override
    public boolean uhfJump2BootSTM32() {
        if(!isPowerOn()){
            return false;
        }

        byte[] bytes = uhfProtocolParse.uhfJump2BootSendData('\0');
        UhfDataHandleBase.CmdInfo cmdResponse = socketManage.sendAndReceive(bytes);
        if (cmdResponse == null) {
            return false;
        }
        boolean result = uhfProtocolParse.parseUHFJump2BootData(cmdResponse.data);
        if (result) {
            socketManage.close3();
            if(DEBUG) Log.d(TAG,"uhfJump2BootSTM32 result  socketManage.close()");
            SystemClock.sleep(1 * 1000);
            boolean isConnected = socketManage.connect(this.config.getIP(), this.config.getPort());
            if (DEBUG) Log.d(TAG, "uhfJump2BootSTM32 result connect=" + isConnected);
            return isConnected;
        }
        return result;
    }

    @Override
    public synchronized boolean uhfStartUpdate() {
        if(!isPowerOn()){
            return false;
        }
        byte[] bytes  = uhfProtocolParse.uhfStartUpdateSendData();
        UhfDataHandleBase.CmdInfo cmdResponse = socketManage.sendAndReceive(bytes);
        if (cmdResponse == null) {
            return false;
        }
        return uhfProtocolParse.parseUHFStartUpdateData(cmdResponse.data);
    }


    @Override
    public synchronized boolean uhfUpdating(byte[] uhfUpData) {
        byte[] firmware_caches = new byte[64];
        if (uhfUpData.length < 64) {
            for (int i = 0; i < uhfUpData.length; i++) {
                firmware_caches[i] = uhfUpData[i];
            }
        } else {
            for (int i = 0; i < 64; i++) {
                firmware_caches[i] = uhfUpData[i];
            }
        }
        if(!isPowerOn()){
            return false;
        }
        byte[] bytes  = uhfProtocolParse.uhfUpdatingSendData(firmware_caches);
        UhfDataHandleBase.CmdInfo cmdResponse = socketManage.sendAndReceive(bytes);
        if (cmdResponse == null) {
            return false;
        }
        return uhfProtocolParse.parseUHFUpdatingData(cmdResponse.data);
    }

    @Override
    public synchronized boolean uhfStopUpdate() {
        if(!isPowerOn()){
            return false;
        }

        byte[] bytes  = uhfProtocolParse.UHFStopUpdateSendData();
        UhfDataHandleBase.CmdInfo cmdResponse = socketManage.sendAndReceive(bytes);
        if (cmdResponse == null) {
            return false;
        }
        return uhfProtocolParse.parseUHFStopUpdateData(cmdResponse.data);
    }

    @Override
    public synchronized int getCW() {
        if(!isPowerOn()){
            return -1;
        }
        byte[] reqBuffer = uhfProtocolParse.getCWSendData();
        UhfDataHandleBase.CmdInfo cmdResponse = socketManage.sendAndReceive(reqBuffer);
        if (cmdResponse == null) {
            return -1;
        }
        return uhfProtocolParse.parseGetCWData(cmdResponse.data);
    }

    @Override
    public boolean setCW(int cw) {
        if(!isPowerOn()){
            return false;
        }
        byte[] reqBuffer = uhfProtocolParse.setCWSendData((char) cw);
        UhfDataHandleBase.CmdInfo cmdResponse = socketManage.sendAndReceive(reqBuffer);
        if (cmdResponse == null) {
            return false;
        }

        return uhfProtocolParse.parseSetCWData(cmdResponse.data);
    }


    @Override
    public InventoryModeEntity getEPCAndTIDUserMode() {
        if(!isPowerOn()){
            return null;
        }
        byte[] bytes = uhfProtocolParse.getEPCTIDModeSendData('\0','\0');
        UhfDataHandleBase.CmdInfo cmdResponse = socketManage.sendAndReceive(bytes);
        if (cmdResponse == null) {
            return null;
        }
        byte[] data = uhfProtocolParse.parseGetEPCTIDModeData(cmdResponse.data);
        if (data == null) {
            return null;
        }

        InventoryModeEntity.Builder builder = new InventoryModeEntity.Builder();
        builder.setMode(data[0]);
        if(data[0] == 2){
            builder.setUserOffset(data[1] & 0xff);
            builder.setUserLength(data[2] & 0xff);
        }
        return builder.build();
    }

    @Override
    public boolean setUhfReaderIP(ReaderIPEntity readerIPEntity) {
        if(!isPowerOn() || readerIPEntity == null){
            return false;
        }
        byte[] bytes = uhfProtocolParse.setReaderIpSendData(readerIPEntity);
        UhfDataHandleBase.CmdInfo cmdResponse = socketManage.sendAndReceive(bytes);
        if (cmdResponse == null) {
            return false;
        }
        return uhfProtocolParse.parseSetReaderIpData(cmdResponse.data);
    }

    @Override
    public ReaderIPEntity getUhfReaderIP() {
        Log.e("DeviceAPI", "getUhfReaderIP: 1203 : "  );
        if(!isPowerOn()){
            return null;
        }
        byte[] bytes = uhfProtocolParse.getReaderIpSendData();
        Log.e("DeviceAPI", "getUhfReaderIP: 1208 : " + StringUtility.bytes2HexString(bytes) );
        UhfDataHandleBase.CmdInfo cmdResponse = socketManage.sendAndReceive(bytes);
        if (cmdResponse == null) {
            Log.e(TAG, "getUhfReaderIP: 1211 : "  );
            return null;
        }
        ReaderIPEntity readerIPEntity = uhfProtocolParse.parseGetReaderIpData(cmdResponse.data);
        Log.e("DeviceAPI", "getUhfReaderIP: 1213 : " );
        return readerIPEntity;
    }

    @Override
    public void update(Observable observable, Object data) {
        LogUtility_qcom.myLogDebug(TAG,"update status=" + data.toString());
        ConnectionStatus connectionStatus = (ConnectionStatus) data;
        if (connectionStatus == ConnectionStatus.DISCONNECTED) {
            isInventorying = false;
            stopInventoryThread();
        }
        Message msg2 = handler.obtainMessage(1, new ConnectionStatusEntity(connectionStatus, null));
        handler.sendMessage(msg2);
    }

	@Override
	public synchronized boolean setFrequencyMode(int frequencyMode) {
		if(!isPowerOn()){
            return false;
        }
        byte[] dataBuffer = uhfProtocolParse.setFrequencyModeSendData(frequencyMode);
        UhfDataHandleBase.CmdInfo cmdResponse = socketManage.sendAndReceive(dataBuffer);
        if (cmdResponse == null) {
            return false;
        }
        boolean val = uhfProtocolParse.parseSetFrequencyModeData(cmdResponse.data);
        if (DEBUG) Log.d(TAG, "setFrequencyMode() err :" + val);
        return val;
    }

    @Override
    public void setConnectionStatusCallback(ConnectionStatusCallback<Object> callback) {
        statusCallback = callback;
    }

    @Override
    public synchronized void setIPAndPort(String ip, int port) {
        config.setPort(port);
        config.setIP(ip);
    }

    @Override
    public ConnectionStatus getConnectStatus() {
        return this.socketManage.getConnectionStatus();
    }

    protected boolean isPowerOn() {
        if (socketManage.getConnectionStatus() == ConnectionStatus.CONNECTED) {
            return true;
        }
        return false;
    }

    @Override
    public int getErrCode() {
        return 0;
    }

    @Override
    public boolean enableBeep() {
        if(!isPowerOn()){
            return false;
        }
        byte[] bytes = uhfProtocolParse.getBeepSendData(true);

        UhfDataHandleBase.CmdInfo cmdResponse = socketManage.sendAndReceive(bytes);
        if (cmdResponse == null) {
            return false;
        }
        return uhfProtocolParse.parseBeepData(cmdResponse.data);
    }

    @Override
    public boolean disableBeep() {
        if(!isPowerOn()){
            return false;
        }
        byte[] bytes = uhfProtocolParse.getBeepSendData(false);

        UhfDataHandleBase.CmdInfo cmdResponse = socketManage.sendAndReceive(bytes);
        if (cmdResponse == null) {
            return false;
        }
        return uhfProtocolParse.parseBeepData(cmdResponse.data);
    }

	@Override
	public boolean isEnableBeep() {
		if(!isPowerOn()){
            return false;
        }
        byte[] bytes = uhfProtocolParse.getReaderBeepStatusSendData();
        UhfDataHandleBase.CmdInfo cmdResponse = socketManage.sendAndReceive(bytes);
        if (cmdResponse == null) {
            return false;
        }
        int state = uhfProtocolParse.parseGetReaderBeepStatusData(cmdResponse.data);
        if(state == 1) return true;
		return false;
	}

	@Override
	public boolean setANT(List<AntennaState> inList) {
		byte[] ants = new byte[2];
		if(!isPowerOn()){
            return false;
        }
		
		if(inList == null || inList.size() > 16){
			return false;
		}
		List<AntennaState> antList = getANT();
		if(antList == null){
			LogUtility_qcom.myLogDebug(TAG,"getANT fail");
			return false;
		}
		for (AntennaState in : antList) {
			for (AntennaState inLoop : inList) {
				if(in.getAntennaName() == inLoop.getAntennaName()){
					in.setEnable(inLoop.isEnable());
				}
			}
		}
		for (int i = 0; i < antList.size(); i++) {
			LogUtility_qcom.myLogDebug(TAG,antList.get(i).getAntennaName()+" :"+antList.get(i).isEnable());
			if(antList.get(i).isEnable()){
				if(antList.get(i).getAntennaName() == AntennaEnum.ANT1){
					ants[1] |= 0x01;
				}else if(antList.get(i).getAntennaName() == AntennaEnum.ANT2){
					ants[1] |= 0x02;
				}else if(antList.get(i).getAntennaName() == AntennaEnum.ANT3){
					ants[1] |= 0x04;
				}else if(antList.get(i).getAntennaName() == AntennaEnum.ANT4){
					ants[1] |= 0x08;
				}else if(antList.get(i).getAntennaName() == AntennaEnum.ANT5){
					ants[1] |= 0x10;
				}else if(antList.get(i).getAntennaName() == AntennaEnum.ANT6){
					ants[1] |= 0x20;
				}else if(antList.get(i).getAntennaName() == AntennaEnum.ANT7){
					ants[1] |= 0x40;
				}else if(antList.get(i).getAntennaName() == AntennaEnum.ANT8){
					ants[1] |= 0x80;
				}else if(antList.get(i).getAntennaName() == AntennaEnum.ANT9){
					ants[0] |= 0x01;
				}else if(antList.get(i).getAntennaName() == AntennaEnum.ANT10){
					ants[0] |= 0x02;
				}else if(antList.get(i).getAntennaName() == AntennaEnum.ANT11){
					ants[0] |= 0x04;
				}else if(antList.get(i).getAntennaName() == AntennaEnum.ANT12){
					ants[0] |= 0x08;
				}else if(antList.get(i).getAntennaName() == AntennaEnum.ANT13){
					ants[0] |= 0x10;
				}else if(antList.get(i).getAntennaName() == AntennaEnum.ANT14){
					ants[0] |= 0x20;
				}else if(antList.get(i).getAntennaName() == AntennaEnum.ANT15){
					ants[0] |= 0x40;
				}else if(antList.get(i).getAntennaName() == AntennaEnum.ANT16){
					ants[0] |= 0x80;
				}
			}
		}
		
		
		byte[] bytes = uhfProtocolParse.setAntSendData((char)0x01,ants);
        UhfDataHandleBase.CmdInfo cmdResponse = socketManage.sendAndReceive(bytes);
        if (cmdResponse == null) {
            return false;
        }
        return uhfProtocolParse.parseSetAntData(cmdResponse.data);
	}

	@Override
	public List<AntennaState> getANT() {
		Log.e("DeviceAPI", "getANT: 1427 : " );
		if(!isPowerOn()){
            return null;
        }
		Log.e("DeviceAPI", "getANT: 1431 : " );
		byte[] bytes = uhfProtocolParse.getAntSendData();
        UhfDataHandleBase.CmdInfo cmdResponse = socketManage.sendAndReceive(bytes);
        if (cmdResponse == null) {
            return null;
        }
        byte[] data = uhfProtocolParse.parseGetAntData(cmdResponse.data);
        if(data == null || data.length < 2){
        	return null;
        }
        List<AntennaState> antList = new ArrayList<AntennaState>();
        antList.add(new AntennaState(AntennaEnum.ANT1, (data[1]&0x01)==0x01));
        antList.add(new AntennaState(AntennaEnum.ANT2, (data[1]&0x02)==0x02));
        antList.add(new AntennaState(AntennaEnum.ANT3, (data[1]&0x04)==0x04));
        antList.add(new AntennaState(AntennaEnum.ANT4, (data[1]&0x08)==0x08));
        antList.add(new AntennaState(AntennaEnum.ANT5, (data[1]&0x10)==0x10));
        antList.add(new AntennaState(AntennaEnum.ANT6, (data[1]&0x20)==0x20));
        antList.add(new AntennaState(AntennaEnum.ANT7, (data[1]&0x40)==0x40));
        antList.add(new AntennaState(AntennaEnum.ANT8, (data[1]&0x80)==0x80));
        antList.add(new AntennaState(AntennaEnum.ANT9, (data[0]&0x01)==0x01));
        antList.add(new AntennaState(AntennaEnum.ANT10, (data[0]&0x02)==0x02));
        antList.add(new AntennaState(AntennaEnum.ANT11, (data[0]&0x04)==0x04));
        antList.add(new AntennaState(AntennaEnum.ANT12, (data[0]&0x08)==0x08));
        antList.add(new AntennaState(AntennaEnum.ANT13, (data[0]&0x10)==0x10));
        antList.add(new AntennaState(AntennaEnum.ANT14, (data[0]&0x20)==0x20));
        antList.add(new AntennaState(AntennaEnum.ANT15, (data[0]&0x40)==0x40));
        antList.add(new AntennaState(AntennaEnum.ANT16, (data[0]&0x80)==0x80));

		return antList;
	}

	@Override
	public boolean setAntennaPower(AntennaEnum ant, int power) {
		LogUtility_qcom.myLogDebug(TAG,"setPower");
		if(ant == null)
			return false;
		if (power > 30) {
            power = 30;
        } else if (power < 1) {
            power = 1;
        }
        byte[] dataBuffer = uhfProtocolParse.setAntennaPowerSendData(ant.getValue(),power);
        UhfDataHandleBase.CmdInfo cmdResponse = socketManage.sendAndReceive(dataBuffer);
        if (cmdResponse == null) {
            return false;
        }
        boolean val = uhfProtocolParse.parseSetPowerData(cmdResponse.data);
        System.out.println("setPower() err :" + val);
        return val;
	}

	@Override
	public int getAntennaPower(AntennaEnum ant) {
		List<AntennaPowerEntity> powerList = getAntennaPower();
		if(powerList == null || powerList.size() == 0)
			return -1;
		for (AntennaPowerEntity power : powerList) {
			if(power.getAnt() == ant){
				return power.getPower();
			}
		}
		return -1;
	}

	@Override
	public List<AntennaPowerEntity> getAntennaPower() {
		byte[] bytes = uhfProtocolParse.getPowerSendData();
        UhfDataHandleBase.CmdInfo cmdResponse = socketManage.sendAndReceive(bytes);
        if (cmdResponse == null) {
            return null;
        }
        return uhfProtocolParse.parseAntennaPowerData(cmdResponse.data);
	}

	@Override
	public boolean isInventorying() {
		if(!isPowerOn()){
            return false;
        }
		return isInventorying;
	}

	@Override
	public ReaderIPEntity getDestIP() {
		if(!isPowerOn()){
            return null;
        }
		byte[] bytes = UhfProtocolParser.getInstance7().getReaderDestIpSendData();
        UhfDataHandleBase.CmdInfo cmdResponse = socketManage.sendAndReceive(bytes);
        if (cmdResponse == null) {
            return null;
        }
		return UhfProtocolParser.getInstance7().parseGetReaderDestIpData(cmdResponse.data);
	}

	@Override
	public boolean setDestIP(ReaderIPEntity destIP) {
		if(!isPowerOn() || destIP == null){
            return false;
        }
		byte[] bytes = UhfProtocolParser.getInstance7().setReaderDestIpSendData(destIP);
        UhfDataHandleBase.CmdInfo cmdResponse = socketManage.sendAndReceive(bytes);
        if (cmdResponse == null) {
            return false;
        }
		return UhfProtocolParser.getInstance7().parseSetReaderDestIpData(cmdResponse.data);
	}

	@Override
	public int getWorkMode() {
		if(!isPowerOn()){
            return -1;
        }
		byte[] bytes = UhfProtocolParser.getInstance7().getWorkModeSendData();
        UhfDataHandleBase.CmdInfo cmdResponse = socketManage.sendAndReceive(bytes);
        if (cmdResponse == null) {
            return -1;
        }
		return UhfProtocolParser.getInstance7().parseGetWorkModeReceiveData(cmdResponse.data);
	}

	@Override
	public boolean setWorkMode(int mode) {
		if(!isPowerOn()){
            return false;
        }
		byte[] bytes = UhfProtocolParser.getInstance7().setWorkModeSendData(mode);
        UhfDataHandleBase.CmdInfo cmdResponse = socketManage.sendAndReceive(bytes);
        if (cmdResponse == null) {
            return false;
        }
		return UhfProtocolParser.getInstance7().parseSetWorkModeReceiveData(cmdResponse.data);
	}

	@Override
	public boolean setTriggerWorkModePara(int delayTime, int readModelMode, int readNum, int readInterval) {
		if(!isPowerOn()){
            return false;
        }
		byte[] bytes = UhfProtocolParser.getInstance7().setTriggerWorkModeParaSendData( delayTime, readModelMode, readNum, readInterval);
        UhfDataHandleBase.CmdInfo cmdResponse = socketManage.sendAndReceive(bytes);
        if (cmdResponse == null) {
            return false;
        }
		return UhfProtocolParser.getInstance7().parseSetTriggerWorkModeParaReceiveData(cmdResponse.data);
	}

	@Override
	public int[] getTriggerWorkModePara() {
		if(!isPowerOn()){
            return null;
        }
		byte[] bytes = UhfProtocolParser.getInstance7().getTriggerWorkModeParaSendData();
        UhfDataHandleBase.CmdInfo cmdResponse = socketManage.sendAndReceive(bytes);
        if (cmdResponse == null) {
            return null;
        }
		return UhfProtocolParser.getInstance7().parseGetTriggerWorkModeParaReceiveData(cmdResponse.data);
	}

	@Override
	public byte[] getInputStatus() {
		if(!isPowerOn()){
            return null;
        }
		byte[] bytes = UhfProtocolParser.getInstance7().getIOControlSendData();
        UhfDataHandleBase.CmdInfo cmdResponse = socketManage.sendAndReceive(bytes);
        if (cmdResponse == null) {
            return null;
        }
		return UhfProtocolParser.getInstance7().parseGetIOControlReceiveData(cmdResponse.data);
	}

	@Override
	public boolean setRelayStatus(byte bit) {
		if(!isPowerOn()){
            return false;
        }
		byte[] bytes = UhfProtocolParser.getInstance7().setIOControlSendData((byte)1, (byte)1, bit);
        UhfDataHandleBase.CmdInfo cmdResponse = socketManage.sendAndReceive(bytes);
        if (cmdResponse == null) {
            return false;
        }
		return UhfProtocolParser.getInstance7().parseSetIOControlReceiveData(cmdResponse.data);
	}
	
	@Override
	public void setInventoryCallback(IUHFInventoryCallback uhfInventoryCallback) {
     this.inventoryCallback = uhfInventoryCallback;
         
	}
}
