/*
 * Drives a UHF RFID reader over a Bluetooth link that the base class manages. Most operations
 * check connectionStatus, build a request frame with uhfProtocolParse, exchange it through the
 * inherited sendAndReceive with TimeOut, and decode the reply; they typically return -1, null or
 * false when the link is down or no reply arrives. Inventory, buffered tag reads, block permalock
 * and location go to uhfBle, which points at one of two reader objects that adapterBle picks from
 * the Bluetooth hardware version. Status changes reach a handler thread created in init through
 * StatusCallbackBridge, so init must run before connect. That thread resets cached versions on
 * connect, then updates connectionStatus and forwards the status; BluetoothDataAdapter gives the
 * reader objects and helper classes this device's send, receive and tag queue.
 */
package com.rscja.team.qcom.deviceapi;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.SystemClock;

import com.rscja.deviceapi.LengthDivider;
import com.rscja.deviceapi.ReaderBluetoothParameter;
import com.rscja.deviceapi.ReaderBootLoader;
import com.rscja.deviceapi.RxWifi;
import com.rscja.deviceapi.UHFProtocolParser;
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
import com.rscja.team.mtk.deviceapi.DebugLog;
import com.rscja.team.qcom.ble.UhfBleReader;
import com.rscja.team.qcom.ble.UhfBleReader2;
import com.rscja.team.qcom.uhfhandler.UhfDataHandleBase.CmdInfo;
import com.rscja.team.qcom.utility.LogUtility_qcom;
import com.rscja.utility.StringUtility;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class UhfBleDevice extends BluetoothReaderImpl implements IUhfBle {
	private final String TAG = "DeviceAPI_BLE";
	/**
	 * Locator created anew by each startLocation call and kept so stopLocation can stop it.
	 */
	UhfLocator uhfLocation = null;
	/**
	 * Radar locator created by each startRadarLocation call and kept for stopRadarLocation.
	 */
	UhfRadarLocator uhfRadarLocation_qcom = null;
	
	/**
	 * Shared instance created on the first getInstance call.
	 */
	private static UhfBleDevice single = null;
	/**
	 * Adapter handed to both reader objects and to the RxWifi, bootloader and Bluetooth-parameter
	 * helpers, so they all send and receive through this device.
	 */
	protected BluetoothDataAdapter bluetoothData = null;
	/**
	 * Last callback given to setInventoryCallback; startInventoryTag applies it again because
	 * uhfBle may have been switched since it was set.
	 */
	protected IUHFInventoryCallback inventoryCallback=null;
	/**
	 * Receives each status after the handler thread has already updated connectionStatus.
	 */
	protected ConnectionStatusCallback<Object> btStatusCallback=null;
	/**
	 * Written only by the handler built in init; every connection guard in this class reads this
	 * field rather than the base class status.
	 */
	protected ConnectionStatus connectionStatus=ConnectionStatus.DISCONNECTED;
	/**
	 * Both reader objects are built eagerly, and startInventoryTag gives the cached inventory mode
	 * to both, whichever one is active.
	 */
	protected UhfBleReader2 rfidWithUHFBLEN52_qcom = new UhfBleReader2();
	protected UhfBleReader rfidWithUHFBLEN51_qcom = new UhfBleReader();
	/**
	 * Active reader; it starts as the UhfBleReader2 object and adapterBle may replace it.
	 */
	protected IUhfBle uhfBle;
	private Context context;
	/**
	 * Cached Bluetooth hardware version string; null means no reader has been chosen yet. The
	 * handler clears it on every connect.
	 */
	private String HardwareVersion = null;
	/**
	 * Main board version split into numbers, e.g. "V2.10" gives {2, 10}; null until read, and
	 * cleared on every connect. isSupportRssi reads it.
	 */
	private int[] mainboardVersion = null;

	/**
	 * Handler on myHandlerThread, created once in init; StatusCallbackBridge posts every status
	 * change to it.
	 */
	private Handler handler=null;
	/**
	 * When true, getPower adds 3 to the reader's value and setPower subtracts 3 before sending.
	 */
	private boolean is33DB = false;
	/**
	 * setSupportRssi replaces the default with 1 or 0; while it is -1, the adapter decides from
	 * mainboardVersion.
	 */
	private int supportRssiFlag = -1;//< -1: default; 1: support rssi; 0: do not support rssi
	private HandlerThread myHandlerThread = null;
	/**
	 * Cached tag inventory mode read from the reader. Null makes startInventoryTag and
	 * inventorySingleTag query it again. It is cleared after a mode setter succeeds and on
	 * disconnect.
	 */
	private InventoryModeEntity inventoryModeEntity = null;
	/**
	 * Only the UhfBleReader2 object is wired to the adapter here; the UhfBleReader object gets it
	 * when switchToBlen51 first selects it.
	 */
	public UhfBleDevice() {
		uhfBle=rfidWithUHFBLEN52_qcom;
		bluetoothData=new BluetoothDataAdapter();
		rfidWithUHFBLEN52_qcom.setBluetoothData(bluetoothData);
	}

	/**
	 * Both the method lock and the inner double check guard creation, so every caller gets the
	 * same object. The public constructor can still build separate instances.
	 */
	public static synchronized UhfBleDevice getInstance() {
		if (single == null) {
			synchronized (UhfBleDevice.class) {
				if (single == null) {
					single = new UhfBleDevice();
				}
			}
		}
		return single;
	}


	/**
	 * Does nothing when uhfBle is already a UhfBleReader, so calling it again costs only the log
	 * line.
	 */
	private void switchToBlen51(){
		LogUtility_qcom.myLogDebug(TAG, "RFIDWithUHFBLEN51");
		if(!(uhfBle instanceof UhfBleReader)) {
			LogUtility_qcom.myLogDebug(TAG, "RFIDWithUHFBLEN51++++");
			UhfBleReader b=rfidWithUHFBLEN51_qcom;
			uhfBle = b;
			b.setBluetoothData(bluetoothData);
		}
	}

	/**
	 * Does nothing when uhfBle is already a UhfBleReader2. Otherwise it wires the adapter before
	 * making that object active.
	 */
	private void switchToBlen52(){
		LogUtility_qcom.myLogV(TAG, "RFIDWithUHFBLEN52");
		if(!(uhfBle instanceof UhfBleReader2)) {
			LogUtility_qcom.myLogV(TAG, "RFIDWithUHFBLEN52++++");
			rfidWithUHFBLEN52_qcom.setBluetoothData(bluetoothData);
			uhfBle = rfidWithUHFBLEN52_qcom;
		}
	}


	@Override
	public String getVersion() {
		// Returns null while not connected; a missing reply also leaves the result null.
		if(connectionStatus!=ConnectionStatus.CONNECTED){
			return null;
		}

		String str = null;
		CmdInfo stCmdInfo = sendAndReceive(uhfProtocolParse.getVersionSendData(),TimeOut);
		if (stCmdInfo != null) {
			str = uhfProtocolParse.parseVersionData(stCmdInfo.data);
		}

		return str;
	}

	@Override
	public int getPower() {
		if(connectionStatus!=ConnectionStatus.CONNECTED){
			return -1;
		}

		int power = -1;
		CmdInfo stCmdInfo = sendAndReceive(uhfProtocolParse.getPowerSendData(),TimeOut);
		if (stCmdInfo != null) {
			power = uhfProtocolParse.parseGetPowerData(stCmdInfo.data);
			if(is33DB){
				power=power+3;
			}
		}

		return power;
	}

	@Override
	public boolean setPower(int power) {
		if(connectionStatus!=ConnectionStatus.CONNECTED){
			return false;
		}

		DebugLog.log("power=",power,"DeviceAPI");
		// With is33DB a requested 30 is sent as 27. A request of 2 would become -1, so it is
		// raised to 1, and the frame never carries less than 1. Without is33DB the value is sent
		// unchanged.
		if(is33DB){
			power-=3;
			if(power<1){
				power=1;
			}
		}
		boolean bool = false;
		CmdInfo stCmdInfo = sendAndReceive(uhfProtocolParse.setPowerSendData(power),TimeOut);

		if (stCmdInfo != null) {
			bool = uhfProtocolParse.parseSetPowerData(stCmdInfo.data);
		}

		return bool;
	}

	@Override
	public int getFrequencyMode() {
		if(connectionStatus!=ConnectionStatus.CONNECTED){
			return -1;
		}

		int mode = -1;
		CmdInfo stCmdInfo = sendAndReceive(uhfProtocolParse.getFrequencyModeSendData(),TimeOut);
		if (stCmdInfo != null) {
			mode = uhfProtocolParse.parseGetFrequencyModeData(stCmdInfo.data);
		}

		return mode;
	}

	@Override
	public boolean setFrequencyMode(int mode) {
		if(connectionStatus!=ConnectionStatus.CONNECTED){
			return false;
		}

		boolean bool = false;
		CmdInfo stCmdInfo = sendAndReceive(uhfProtocolParse.setFrequencyModeSendData(mode),TimeOut);
		if (stCmdInfo != null) {
			bool = uhfProtocolParse.parseSetFrequencyModeData(stCmdInfo.data);
		}

		return bool;
	}

	@Override
	public boolean startInventoryTag() {
		return startInventoryTag(null);
	}

	@Override
	public boolean startInventoryTag(InventoryParameter inventoryParameter) {
		if(connectionStatus!=ConnectionStatus.CONNECTED){
			return false;
		}
		if(isInventorying()){
			LogUtility_qcom.myLogErr(TAG,"正在盘点中!");
			return false;
		}

		boolean isSucc=false;
		// Up to three tries to pick the reader object. adapterBle returns true at once when
		// HardwareVersion is cached, so retries only cost time on the first inventory after a
		// connect.
		for (int i = 0; i < 3; i++) {
			if(connectionStatus!=ConnectionStatus.CONNECTED){ //如果断开则退出
				return false;
			}

			isSucc = adapterBle();
			if (isSucc) {
				break;
			}
		}

		if(!isSucc){
			LogUtility_qcom.myLogErr(TAG, "获取蓝牙版本失败!");
			return false;
		}

		isSucc=false;
		// Up to three tries to read the main board version; its result is checked only after the
		// mode lookup below.
		for (int i = 0; i < 3; i++) {
			if(connectionStatus!=ConnectionStatus.CONNECTED){ //如果断开则退出
				return false;
			}
			isSucc = getMainboardVersion();
			if (isSucc) {
				break;
			}
		}

		// Failing to read the mode is not fatal: inventoryModeEntity stays null, and null is
		// passed to both readers below.
		if(inventoryModeEntity==null){
			for (int i = 0; i < 3; i++) {
				if(connectionStatus!=ConnectionStatus.CONNECTED){ //如果断开则退出
					return false;
				}
				InventoryModeEntity inventoryModeTmp = getEPCAndTIDUserMode();
				if (inventoryModeTmp != null) {// 成功
					inventoryModeEntity =inventoryModeTmp;
					break;
				}
			}
		}

		// This checks the main board version loop; the mode lookup above has already run whether
		// or not that loop succeeded.
		if(!isSucc){
			LogUtility_qcom.myLogErr(TAG, "获取主板版本失败!");
			return false;
		}
		// The callback is applied again because adapterBle may just have switched uhfBle. Both
		// readers get the mode so that the active one has it.
		uhfBle.setInventoryCallback(inventoryCallback);
		rfidWithUHFBLEN52_qcom.setInventoryMode(inventoryModeEntity);
		rfidWithUHFBLEN51_qcom.setInventoryMode(inventoryModeEntity);
		return uhfBle.startInventoryTag(inventoryParameter);
	}

	@Override
	public synchronized UHFTAGInfo readTagFromBuffer() {
		if(connectionStatus!=ConnectionStatus.CONNECTED){
			return null;
		}

		return uhfBle.readTagFromBuffer();
	}

	@Override
	public synchronized List<UHFTAGInfo> readTagFromBufferList() {
		if(connectionStatus!=ConnectionStatus.CONNECTED){
			return null;
		}

		return uhfBle.readTagFromBufferList();
	}

	@Override
	@Deprecated
	public synchronized List<UHFTAGInfo> readTagFromBufferList_EpcTidUser() {
		if(connectionStatus!=ConnectionStatus.CONNECTED){
			return null;
		}

		return uhfBle.readTagFromBufferList_EpcTidUser();
	}

	/**
	 * Overrides the version-based choice in BluetoothDataAdapter.isSupportRssi. No method here
	 * sets the flag back to -1.
	 */
	public void setSupportRssi(boolean support) {
		supportRssiFlag = support ? 1 : 0;
	}

	@Override
	public boolean isSupportRssi() {
		return bluetoothData.isSupportRssi();
	}

	@Override
	public synchronized boolean stopInventory() {
		if(connectionStatus!=ConnectionStatus.CONNECTED){
			return true;
		}
		return uhfBle.stopInventory();
	}

	@Override
	public String generateLockCode(ArrayList<Integer> uselockCode, int lockType) {
		if(connectionStatus!=ConnectionStatus.CONNECTED){
			return null;
		}

		return uhfProtocolParse.generateLockCode(uselockCode, lockType);
	}

	@Override
	public boolean lockMem(String accessPwd, int filterBank, int filterPtr, int filterCnt, String filterData, String lockCode) {
		if(connectionStatus!=ConnectionStatus.CONNECTED){
			return false;
		}

		boolean bool = false;
		CmdInfo stCmdInfo = sendAndReceive(uhfProtocolParse.getLockSendData(accessPwd, filterBank,filterPtr,filterCnt, filterData, lockCode),TimeOut);
		if (stCmdInfo != null) {
			bool = uhfProtocolParse.parseLockData(stCmdInfo.data);
		}

		return bool;
	}

	@Override
	public boolean lockMem(String accessPwd, String lockCode) {
		if(connectionStatus!=ConnectionStatus.CONNECTED){
			return false;
		}

		return lockMem(accessPwd, 0, 0, 0, "00", lockCode);
	}

	@Override
	public UHFTAGInfo inventorySingleTag() {
		return inventorySingleTag(null);
	}

	@Override
	public UHFTAGInfo inventorySingleTag(InventoryParameter inventoryParameter) {
		if(connectionStatus!=ConnectionStatus.CONNECTED){
			return null;
		}

		UHFTAGInfo uhftagInfo = null;
		byte[] cmd = null;
		byte[] flag = new byte[2];
		if(inventoryParameter!=null&&inventoryParameter.getResultData()!=null){
			if(inventoryParameter.getResultData().isNeedFrequencyPoint()){
				flag[0]=(byte)0xff;
				flag[1]=(byte)0xfe;
			}
			if(inventoryParameter.getResultData().isNeedPhase()){
				flag[0]=(byte)0xff;
				flag[1]=(byte)0xff;
			}
		}

		// With the phase flag the cached mode is dropped and not read again, so the reply is
		// parsed without a mode. Otherwise the mode is fetched with up to three tries if it is not
		// cached.
		if((flag[0]&0xff)==0xff&&(flag[1]&0xff)==0xff){
			inventoryModeEntity=null;
		}else{
			if(inventoryModeEntity==null){
				for (int i = 0; i < 3; i++) {
					if(connectionStatus!=ConnectionStatus.CONNECTED){ //如果断开则退出
						return null;
					}
					InventoryModeEntity inventoryModeTmp = getEPCAndTIDUserMode();
					if (inventoryModeTmp != null) {// 成功
						inventoryModeEntity =inventoryModeTmp;
						break;
					}
				}
			}
		}

		// The inventory frame carries the two flag bytes built above.
		cmd = uhfProtocolParse.setInventoryParamSendData(flag);

		//过滤readTagFromBuffer缓存
		uhfRxBLEDataHandle.takeMatching((cmd[4] & 0xFF) + 1, -1);
		CmdInfo stCmdInfo = sendAndReceive(cmd,TimeOut);
		if (stCmdInfo != null) {
			// The parse rule includes the antenna and applies both the caller's parameter and the
			// mode chosen above, which together decide which fields are read from the reply.
			uhftagInfo = UHFProtocolParser.parseReadTagDataWithRule(stCmdInfo.data, new TagInfoRule().setContainAnt(true).setInventoryParameter(inventoryParameter).setInventoryModeEntity(inventoryModeEntity));
		}
		return uhftagInfo;
	}

	@Override
	public String readData(String accessPwd, int memType, int wordAddr, int wordNumber) {
		if(connectionStatus!=ConnectionStatus.CONNECTED){
			return null;
		}

		return readData(accessPwd, 0, 0, 0, "00", memType, wordAddr, wordNumber);
	}

	@Override
	public String readData(String accessPwd, int filterBank, int filterPtr, int filterCnt, String filterData, int memType,
						   int wordAddr, int wordNumber) {
		if(connectionStatus!=ConnectionStatus.CONNECTED){
			return null;
		}

		String str = null;
		CmdInfo stCmdInfo = sendAndReceive(uhfProtocolParse.getReadSendData(accessPwd, filterBank, filterPtr, filterCnt, filterData, memType, wordAddr, wordNumber),TimeOut);
		if (stCmdInfo != null) {
			str = uhfProtocolParse.parseReadData(stCmdInfo.data);
		}

		return str;
	}

	@Override
	public boolean writeData(String accessPwd,  int memType, int wordAddr, int wordNumber, String data) {
		if(connectionStatus!=ConnectionStatus.CONNECTED){
			return false;
		}
		return writeData( accessPwd, 0, 0, 0, "00", memType, wordAddr, wordNumber, data);
	}

	@Override
	public boolean writeData(String accessPwd, int filterBank, int filterPtr, int filterCnt, String filterData, int memType,
							 int wordAddr, int wordNumber, String data) {
		if(connectionStatus!=ConnectionStatus.CONNECTED){
			return false;
		}
		boolean bool = false;
		CmdInfo stCmdInfo = sendAndReceive(uhfProtocolParse.getWriteSendData(accessPwd, filterBank, filterPtr, filterCnt, filterData, memType, wordAddr, wordNumber, data),TimeOut);
		if (stCmdInfo != null) {
			bool = uhfProtocolParse.parseWriteData(stCmdInfo.data);
		}

		return bool;
	}

	@Override
	public boolean writeDataToEpc(String accessPwd, int filterBank, int filterPtr, int filterCnt, String filterData, String data) {
		if(connectionStatus!=ConnectionStatus.CONNECTED){
			return false;
		}
		if(data==null||data.length()==0||data.length()%4!=0){
			throw new IllegalArgumentException("Write data of the length of the string must be in multiples of four!");
		}
		// A PC word is put before the EPC: its high byte is LengthDivider's value for the data
		// shifted left three bits, and its low byte is "00". The combined string is written to
		// memory type 1 from word address 1.
		String pc = StringUtility.byte2HexString((byte) (LengthDivider.lengthDivide(data, 2, 2)<<3));
		data=pc+"00"+data;
		int wordNumber = LengthDivider.lengthDivide(data, 2, 2);
		return writeData(accessPwd, filterBank, filterPtr, filterCnt, filterData, 1, 1, wordNumber, data);
	}

	@Override
	public boolean writeDataToEpc(String accessPwd, String data) {
		if(connectionStatus!=ConnectionStatus.CONNECTED){
			return false;
		}
		return writeDataToEpc(accessPwd, 0, 0, 0, "00", data);
	}

	@Override
	public boolean blockWriteData(String accessPwd, int filterBank, int filterPtr, int filterCnt, String filterData, int memType,
								  int wordAddr, int wordNumber, String data) {
		if(connectionStatus!=ConnectionStatus.CONNECTED){
			return false;
		}
		boolean bool = false;
		CmdInfo stCmdInfo = sendAndReceive(uhfProtocolParse.blockWriteDataSendData(accessPwd, (char)filterBank, filterPtr, filterCnt, filterData,(char)memType, wordAddr, (char)wordNumber, data),TimeOut);
		if (stCmdInfo != null) {
			bool = uhfProtocolParse.parseBlockWriteData(stCmdInfo.data);
		}

		return bool;
	}

	@Override
	public boolean eraseData(String accessPwd, int filterBank, int filterPtr, int filterCnt, String filterData, int memType,
							 int wordAddr, int wordNumber) {
		boolean bool = false;
		CmdInfo stCmdInfo = sendAndReceive(uhfProtocolParse.blockEraseDataSendData(accessPwd, (char)filterBank, filterPtr, filterCnt, filterData,(char)memType, wordAddr, (char)wordNumber),TimeOut);
		if (stCmdInfo != null) {
			bool = uhfProtocolParse.parseBlockEraseDataData(stCmdInfo.data);
		}

		return bool;
	}

	@Override
	public boolean eraseData(String accessPwd, int memType, int wordAddr, int wordNumber) {
		return eraseData(accessPwd, 1, 0, 0, "00",memType,wordAddr, wordNumber);
	}

	@Override
	public boolean setFilter(int areaType, int ptr, int maskLen, String maskData) {
		if(connectionStatus!=ConnectionStatus.CONNECTED){
			return false;
		}
		boolean bool = false;
		CmdInfo stCmdInfo = sendAndReceive(uhfProtocolParse.setFilterSendData((char)areaType, ptr, maskLen, maskData),TimeOut);
		if (stCmdInfo != null) {
			bool = uhfProtocolParse.parseSetFilterData(stCmdInfo.data);
		}
		return bool;
	}

	/**
	 * A null or empty list sets one filter with area type 1, zero pointer and length, and mask
	 * "0000". More than 8 entries, or a list the parser cannot encode, throws
	 * IllegalArgumentException instead of returning false.
	 */
	public boolean setFilter(List<FilterEntity> list){
		if(connectionStatus!=ConnectionStatus.CONNECTED){
			return false;
		}
		if(list==null||list.size()==0){
			return setFilter(1, 0, 0, "0000");
		}

		boolean bool=false;
		if(list.size()>8){
			throw new IllegalArgumentException("The number of filters cannot exceed 8!");
		}
		byte[] dataTmp = uhfProtocolParse.setFilterListSendData(list);
		if(dataTmp==null){
			throw new IllegalArgumentException("Invalid parameter!");
		}
		CmdInfo stCmdInfo = sendAndReceive(dataTmp,TimeOut);
		if (stCmdInfo != null) {
			bool = uhfProtocolParse.parseSetFilterData(stCmdInfo.data);
		}
		return bool;
	}


	@Override
	public boolean killTag(String killPwd) {
		if(connectionStatus!=ConnectionStatus.CONNECTED){
			return false;
		}
		return killTag(killPwd,0,0,0,"00");
	}

	@Override
	public boolean killTag(String killPwd, int filterBank, int filterPtr, int filterCnt, String filterData) {
		if(connectionStatus!=ConnectionStatus.CONNECTED){
			return false;
		}
		boolean bool = false;
		CmdInfo stCmdInfo = sendAndReceive(uhfProtocolParse.getKillSendData(killPwd, filterBank, filterPtr, filterCnt, filterData),TimeOut);
		if (stCmdInfo != null) {
			bool = uhfProtocolParse.parseKillData(stCmdInfo.data);
		}
		return bool;
	}

	@Override
	public boolean setProtocol(int protocol){
		if(connectionStatus!=ConnectionStatus.CONNECTED){
			return false;
		}
		boolean bool=false;
		CmdInfo stCmdInfo = sendAndReceive(uhfProtocolParse.setProtocolSendData(protocol),TimeOut);
		if (stCmdInfo != null) {
			bool = uhfProtocolParse.parseSetProtocolData(stCmdInfo.data);
		}
		return bool;
	}

	@Override
	public int getProtocol(){
		if(connectionStatus!=ConnectionStatus.CONNECTED){
			return -1;
		}
		int protocol = -1;
		CmdInfo stCmdInfo = sendAndReceive(uhfProtocolParse.getProtocolSendData(),TimeOut);
		if (stCmdInfo != null) {
			protocol = uhfProtocolParse.parseGetProtocolData(stCmdInfo.data);
		}

		return protocol;
	}

	@Override
	public boolean factoryReset() {
		if(connectionStatus!=ConnectionStatus.CONNECTED){
			return false;
		}
		boolean bool = false;
		CmdInfo stCmdInfo = sendAndReceive(uhfProtocolParse.getSetSoftResetSendData(),TimeOut);
		if (stCmdInfo != null) {
			bool = uhfProtocolParse.parseSetSoftResetData(stCmdInfo.data);
		}
		return bool;
	}

	@Override
	public boolean setFreHop(float hop) {
		if(connectionStatus!=ConnectionStatus.CONNECTED){
			return false;
		}
		boolean bool = false;
		CmdInfo stCmdInfo = sendAndReceive(uhfProtocolParse.setJumpFrequencySendData((int) (hop*1000)),TimeOut);
		if (stCmdInfo != null) {
			bool = uhfProtocolParse.parseSetJumpFrequencyData(stCmdInfo.data);
		}
		return bool;
	}

	@Override
	public boolean setRFLink(int rfLink) {
		if(connectionStatus!=ConnectionStatus.CONNECTED){
			return false;
		}
		boolean bool = false;
		CmdInfo stCmdInfo = sendAndReceive(uhfProtocolParse.setRFLinkSendData(rfLink),TimeOut);
		if (stCmdInfo != null) {
			bool = uhfProtocolParse.parseSetRFLinkData(stCmdInfo.data);
		}
		return bool;
	}

	@Override
	public int getRFLink() {
		if(connectionStatus!=ConnectionStatus.CONNECTED){
			return -1;
		}
		int result = -1;
		CmdInfo stCmdInfo = sendAndReceive(uhfProtocolParse.getRFLinkSendData(),TimeOut);
		if (stCmdInfo != null) {
			result = uhfProtocolParse.parseGetRFLinkData(stCmdInfo.data);
		}
		return result;
	}

	@Override
	public boolean setFastID(boolean enable) {
		if(connectionStatus!=ConnectionStatus.CONNECTED){
			return false;
		}
		boolean result = false;
		CmdInfo stCmdInfo = sendAndReceive(uhfProtocolParse.setFastIdSendData(enable?1:0),TimeOut);
		if (stCmdInfo != null) {
			result = uhfProtocolParse.parseFastIdData(stCmdInfo.data);
		}
		return result;
	}

	@Override
	public boolean setTagFocus(boolean focus) {
		if(connectionStatus!=ConnectionStatus.CONNECTED){
			return false;
		}
		boolean result = false;
		CmdInfo stCmdInfo = sendAndReceive(uhfProtocolParse.setTagfocusSendData((char)(focus?1:0)),TimeOut);
		if (stCmdInfo != null) {
			result = uhfProtocolParse.parseSetTagfocusData(stCmdInfo.data);
		}
		return result;
	}

	@Override
	public boolean setEPCMode() {
		if(connectionStatus!=ConnectionStatus.CONNECTED){
			return false;
		}
		boolean result = false;
		CmdInfo stCmdInfo = sendAndReceive(uhfProtocolParse.setEPCModeSendData(),TimeOut);
		if (stCmdInfo != null) {
			result = uhfProtocolParse.parseSetEPCModeData(stCmdInfo.data);
			if(result){
				inventoryModeEntity=null;
			}
		}
		return result;
	}

	@Override
	public boolean setEPCAndTIDMode() {
		if(connectionStatus!=ConnectionStatus.CONNECTED){
			return false;
		}
		boolean result = false;
		CmdInfo stCmdInfo = sendAndReceive(uhfProtocolParse.setEPCAndTIDModeSendData(),TimeOut);
		if (stCmdInfo != null) {
			result = uhfProtocolParse.parseSetEPCAndTIDModeData(stCmdInfo.data);
			if (result) {
				inventoryModeEntity = null;
			}
		}
		return result;
	}

	@Override
	public boolean setEPCAndTIDUserMode(int userOffset, int userLen) {
		if(connectionStatus!=ConnectionStatus.CONNECTED){
			return false;
		}
		boolean result = false;
		CmdInfo stCmdInfo = sendAndReceive(uhfProtocolParse.setEPCAndTIDUserModeSendData(userOffset, userLen),TimeOut);
		if (stCmdInfo != null) {
			result = uhfProtocolParse.parseSetEPCAndTIDUserModeData(stCmdInfo.data);
			if (result) {
				inventoryModeEntity = null;
			}
		}
		return result;
	}

	@Override
	public boolean setEPCAndTIDUserMode(InventoryModeEntity inventoryModeEntity) {
		if(connectionStatus!=ConnectionStatus.CONNECTED){
			return false;
		}
		boolean result = false;
		byte[] data = uhfProtocolParse.setTagModeSendData(inventoryModeEntity.getMode(), 0, 0);
		if (inventoryModeEntity.getMode() == InventoryModeEntity.MODE_EPC_TID_USER) {
			data = uhfProtocolParse.setTagModeSendData(inventoryModeEntity.getMode(), inventoryModeEntity.getUserOffset(), inventoryModeEntity.getUserLength());
		} else if (inventoryModeEntity.getMode() == InventoryModeEntity.MODE_EPC_RESERVED) {
			data = uhfProtocolParse.setTagModeSendData(inventoryModeEntity.getMode(), inventoryModeEntity.getReservedOffset(), inventoryModeEntity.getReservedLength());
		} else if (inventoryModeEntity.getMode() == InventoryModeEntity.MODE_LED_TAG) {
			data = uhfProtocolParse.setTagModeSendData(inventoryModeEntity.getMode(), inventoryModeEntity.getReservedOffset(), inventoryModeEntity.getReservedLength());
		}

		CmdInfo stCmdInfo = sendAndReceive(data, TimeOut);
		if (stCmdInfo != null) {
			result = uhfProtocolParse.parseSetEPCAndTIDUserModeData(stCmdInfo.data);
			if (result) {
				this.inventoryModeEntity = inventoryModeEntity;
			}
		}
		return result;
	}

	@Override
	public int getTemperature() {
		if(connectionStatus!=ConnectionStatus.CONNECTED){
			return -1;
		}
		int result = -1;
		CmdInfo stCmdInfo = sendAndReceive(uhfProtocolParse.getTemperatureSendData(),TimeOut);
		if (stCmdInfo != null) {
			result = uhfProtocolParse.parseTemperatureData(stCmdInfo.data);
		}
		return result;
	}

	@Override
	public boolean uhfBlockPermalock(String accessPwd, int filterBank, int filterPtr, int filterCnt, String filterData, int readLock,
									 int bank, int startBlock, int blockRange, byte[] mask) {
		if(connectionStatus!=ConnectionStatus.CONNECTED){
			return false;
		}
		return uhfBle.uhfBlockPermalock(accessPwd, filterBank, filterPtr, filterCnt, filterData, readLock, bank, startBlock, blockRange, mask);
	}

	@Override
	public boolean setGen2(Gen2Entity mGen2Entity) {
		if(connectionStatus!=ConnectionStatus.CONNECTED){
			return false;
		}
		int target = mGen2Entity.getSelectTarget();
		int action = mGen2Entity.getSelectAction();
		int t = mGen2Entity.getSelectTruncate();
		int Q = mGen2Entity.getQ();
		int startQ = mGen2Entity.getStartQ();
		int minQ = mGen2Entity.getMinQ();
		int maxQ = mGen2Entity.getMaxQ();
		int dr = mGen2Entity.getQueryDR();
		int m = mGen2Entity.getQueryM();
		int trExt =mGen2Entity. getQueryTRext();
		int sel = mGen2Entity.getQuerySel();
		int session = mGen2Entity.getQuerySession();
		int target_s = mGen2Entity.getQueryTarget();
		int linkFrequency =mGen2Entity. getLinkFrequency();

		boolean bool = false;
		CmdInfo stCmdInfo = sendAndReceive(uhfProtocolParse.setGen2SendData((char)target, (char)action,
				(char)t, (char)Q,(char)startQ,(char)minQ,(char)maxQ,(char)dr,(char)m,
				(char)trExt,(char)sel,(char)session,(char)target_s,(char)linkFrequency),TimeOut);
		if (stCmdInfo != null) {
			bool = uhfProtocolParse.parseSetGen2Data(stCmdInfo.data);
		}
		return bool;
	}

	@Override
	public Gen2Entity getGen2() {
		if(connectionStatus!=ConnectionStatus.CONNECTED){
			return null;
		}
		CmdInfo stCmdInfo = sendAndReceive(uhfProtocolParse.getGen2SendData(),TimeOut);
		Gen2Entity gen2=null;
		if (stCmdInfo != null) {
			byte[] bytes = uhfProtocolParse.parseGetGen2Data(stCmdInfo.data);
			if(bytes!=null&&bytes.length>0){
				char[] chars = StringUtility.bytesTochars(bytes, bytes.length);
				gen2 = new Gen2Entity();
				gen2.setSelectTarget(chars[0]);
				gen2.setSelectAction(chars[1]);
				gen2.setSelectTruncate(chars[2]);
				gen2.setQ(chars[3]);
				gen2.setStartQ(chars[4]);
				gen2.setMinQ(chars[5]);
				gen2.setMaxQ(chars[6]);
				gen2.setQueryDR(chars[7]);
				gen2.setQueryM(chars[8]);
				gen2.setQueryTRext(chars[9]);
				gen2.setQuerySel(chars[10]);
				gen2.setQuerySession(chars[11]);
				gen2.setQueryTarget(chars[12]);
				gen2.setLinkFrequency(chars[13]);
			}
		}
		return gen2;
	}

	@Override
	public boolean setCW(int cw) {
		if(connectionStatus!=ConnectionStatus.CONNECTED){
			return false;
		}
		boolean bool = false;
		CmdInfo stCmdInfo = sendAndReceive(uhfProtocolParse.setCWSendData((char)cw),TimeOut);
		if (stCmdInfo != null) {
			bool = uhfProtocolParse.parseSetCWData(stCmdInfo.data);
		}
		return bool;
	}

	@Override
	public int getCW() {
		if(connectionStatus!=ConnectionStatus.CONNECTED){
			return -1;
		}
		int cw=-1;
		CmdInfo stCmdInfo = sendAndReceive(uhfProtocolParse.getCWSendData(),TimeOut);
		if (stCmdInfo != null) {
			cw = uhfProtocolParse.parseGetCWData(stCmdInfo.data);
		}
		return cw;
	}

	@Override
	public boolean uhfJump2BootSTM32() {
		if(connectionStatus!=ConnectionStatus.CONNECTED){
			return false;
		}
		boolean bool = false;
		CmdInfo stCmdInfo = sendAndReceive(uhfProtocolParse.uhfJump2BootSendData((char)(0)),TimeOut);
		if (stCmdInfo != null) {
			bool = uhfProtocolParse.parseUHFJump2BootData(stCmdInfo.data);
		}
		return bool;
	}

	@Override
	public String getEx10SDKFirmware() {
		if(connectionStatus!=ConnectionStatus.CONNECTED){
			return null;
		}
		String version = null;
		CmdInfo stCmdInfo = sendAndReceive(uhfProtocolParse.requestGetEx10SDKFirmware(),TimeOut);
		if (stCmdInfo != null) {
			version = uhfProtocolParse.responseGetEx10SDKFirmware(stCmdInfo.data);
		}
		return version;
	}

	@Override
	public boolean uhfJump2Boot() {
		if(connectionStatus!=ConnectionStatus.CONNECTED){
			return false;
		}
		boolean bool = false;
		CmdInfo stCmdInfo = sendAndReceive(uhfProtocolParse.uhfJump2BootSendData((char)(1)),TimeOut);
		if (stCmdInfo != null) {
			bool = uhfProtocolParse.parseUHFJump2BootData(stCmdInfo.data);
		}
		return bool;
	}

	@Override
	public boolean uhfJump2Boot(int mode) {
		if(connectionStatus!=ConnectionStatus.CONNECTED){
			return false;
		}
		boolean bool = false;
		CmdInfo stCmdInfo = sendAndReceive(uhfProtocolParse.uhfJump2BootSendData((char)(mode)),TimeOut);
		if (stCmdInfo != null) {
			bool = uhfProtocolParse.parseUHFJump2BootData(stCmdInfo.data);
		}
		return bool;
	}

	@Override
	public boolean uhfStartUpdate() {
		if(connectionStatus!=ConnectionStatus.CONNECTED){
			return false;
		}
		boolean bool = false;
		CmdInfo stCmdInfo = sendAndReceive(uhfProtocolParse.uhfStartUpdateSendData(),TimeOut);
		if (stCmdInfo != null) {
			bool = uhfProtocolParse.parseUHFStartUpdateData(stCmdInfo.data);
		}
		return bool;
	}

	@Override
	public boolean uhfUpdating(byte[] bt) {
		if(connectionStatus!=ConnectionStatus.CONNECTED){
			return false;
		}
		boolean bool = false;
		CmdInfo stCmdInfo = sendAndReceive(uhfProtocolParse.uhfUpdatingSendData(bt),TimeOut);
		if (stCmdInfo != null) {
			bool = uhfProtocolParse.parseUHFUpdatingData(stCmdInfo.data);
		}
		return bool;
	}

	@Override
	public boolean uhfStopUpdate() {
		if(connectionStatus!=ConnectionStatus.CONNECTED){
			return false;
		}
		boolean bool = false;
		CmdInfo stCmdInfo = sendAndReceive(uhfProtocolParse.UHFStopUpdateSendData(),TimeOut);
		if (stCmdInfo != null) {
			bool = uhfProtocolParse.parseUHFStopUpdateData(stCmdInfo.data);
		}
		return bool;
	}

	@Override
	public void setConnectionStatusCallback(ConnectionStatusCallback<Object> statusCallback) {
		btStatusCallback=statusCallback;
	}

	@Override
	public InventoryModeEntity getEPCAndTIDUserMode() {
		if(connectionStatus!=ConnectionStatus.CONNECTED){
			return null;
		}
		CmdInfo stCmdInfo = sendAndReceive(uhfProtocolParse.getEPCTIDModeSendData((char)0x00,(char)0x00),TimeOut);
		InventoryModeEntity modeEntity = null;
		if (stCmdInfo != null) {
			byte[] bytes = uhfProtocolParse.parseGetEPCTIDModeData(stCmdInfo.data);
			if(bytes!=null&&bytes.length>0){
				InventoryModeEntity.Builder builder = new InventoryModeEntity.Builder();
				builder.setMode(bytes[0]);
				if(bytes[0]==InventoryModeEntity.MODE_EPC_TID_USER){
					builder.setUserOffset(bytes[1]);
					builder.setUserLength(bytes[2]);
				}else if(bytes[0]==InventoryModeEntity.MODE_EPC_RESERVED){
					builder.setReservedOffset(bytes[1]);
					builder.setReservedLength(bytes[2]);
				}else if(bytes[0]==InventoryModeEntity.MODE_EPC_TID_RESERVED){
					builder.setReservedOffset(bytes[1]);
					builder.setReservedLength(bytes[2]);
				}else if(bytes[0]==InventoryModeEntity.MODE_EPC_MEMORY_BANK_EPC){
					builder.setEpcOffset(bytes[1]);
					builder.setEpcLength(bytes[2]);
				}else if(bytes[0]==InventoryModeEntity.MODE_EPC_MEMORY_BANK_TID){
					builder.setTidOffset(bytes[1]);
					builder.setTidLength(bytes[2]);
				}else if(bytes[0]==InventoryModeEntity.MODE_EPC_MEMORY_BANK_USER){
					builder.setUserOffset(bytes[1]);
					builder.setUserLength(bytes[2]);
				}
				modeEntity = builder.build();
			}
		}
		return modeEntity;
	}

	@Override
	public int getAllTagTotalFromFlash() {
		if(connectionStatus!=ConnectionStatus.CONNECTED){
			return -1;
		}
		int tagTotal=-1;
		CmdInfo stCmdInfo = sendAndReceive(uhfProtocolParse.btGetAllTagNumFromFlashSendData(), TimeOut);
		if (stCmdInfo != null) {
			tagTotal = uhfProtocolParse.parseBtGetAllTagNumFromFlashData(stCmdInfo.data);
		}
		return tagTotal;
	}

	@Override
	public int getNewTagTotalFromFlash() {
		if(connectionStatus!=ConnectionStatus.CONNECTED){
			return -1;
		}
		int tagTotal=-1;
		CmdInfo stCmdInfo = sendAndReceive(uhfProtocolParse.btGetNewTagNumFromFlashSendData(), TimeOut);
		if (stCmdInfo != null) {
			tagTotal = uhfProtocolParse.parseBtGetNewTagNumFromFlashData(stCmdInfo.data);
		}
		return tagTotal;
	}

	@Override
	public int getFastID() {
		if(connectionStatus!=ConnectionStatus.CONNECTED){
			return -1;
		}
		int mode=-1;
		CmdInfo stCmdInfo = sendAndReceive(uhfProtocolParse.getFastIDSendData(), TimeOut);
		if (stCmdInfo != null) {
			mode = uhfProtocolParse.parseGetFastIdData(stCmdInfo.data);
		}
		return mode;
	}

	@Override
	public int getTagfocus() {
		if(connectionStatus!=ConnectionStatus.CONNECTED){
			return -1;
		}
		int mode=-1;
		CmdInfo stCmdInfo = sendAndReceive(uhfProtocolParse.getTagfocusSendData(), TimeOut);
		if (stCmdInfo != null) {
			mode = uhfProtocolParse.parseGetTagfocusData(stCmdInfo.data);
		}
		return mode;
	}

	@Override
	public boolean deleteAllTagToFlash() {
		if(connectionStatus!=ConnectionStatus.CONNECTED){
			return false;
		}
		boolean result=false;
		CmdInfo stCmdInfo = sendAndReceive(uhfProtocolParse.btDeleteAllTagToFlashSendData(), TimeOut);
		if (stCmdInfo != null) {
			result = uhfProtocolParse.parseBtDeleteAllTagToFlashData(stCmdInfo.data);
		}
		return result;
	}

	@Override
	public List<UHFTAGInfo> getTagDataFromFlash() {
		if(connectionStatus!=ConnectionStatus.CONNECTED){
			return null;
		}
		CmdInfo stCmdInfo = sendAndReceive(uhfProtocolParse.btGetTagDataFromFlashSendData(), TimeOut);

		List<UHFTAGInfo> list=null;
		if (stCmdInfo != null) {
			byte[] bytes = uhfProtocolParse.parseBtGetTagDataFromFlashData(stCmdInfo.data);
			if(bytes!=null&&bytes.length>0){

				list = new ArrayList<>();
				int totalNum = bytes[0]&0xFF;
				int offset=1;
				for (int i = 0; i < totalNum; i++) {
					UHFTAGInfo uhftagInfo = new UHFTAGInfo();
					byte dataLength=bytes[offset++];
					uhftagInfo.setEPC(StringUtility.bytesHexString(Arrays.copyOfRange(bytes, offset, offset+dataLength),dataLength));
					offset+=dataLength;
					list.add(uhftagInfo);
				}
			}
		}
		return list;
	}

	@Override
	public boolean setReaderAwaitSleepTime(int time) {
		if(connectionStatus!=ConnectionStatus.CONNECTED){
			return false;
		}
		if(time<0||time>=255){
			throw new IllegalArgumentException();
		}
		boolean result=false;
		CmdInfo stCmdInfo = sendAndReceive(uhfProtocolParse.setReaderAwaitSleepTimeSendData((char)time), TimeOut);
		if (stCmdInfo != null) {
			result = uhfProtocolParse.parseSetReaderAwaitSleepTimeData(stCmdInfo.data);
		}
		return result;
	}

	@Override
	public int getReaderAwaitSleepTime() {
		if(connectionStatus!=ConnectionStatus.CONNECTED){
			return -1;
		}
		int time=-1;
		CmdInfo stCmdInfo = sendAndReceive(uhfProtocolParse.getReaderAwaitSleepTimeSendData(), TimeOut);
		if (stCmdInfo != null) {
			time = uhfProtocolParse.parseGetReaderAwaitSleepTimeData(stCmdInfo.data);
		}
		return time;
	}

	@Override
	public void connect(final String strAddress, ConnectionStatusCallback<Object> statusCallback) {
		if(getConnectStatus()!=ConnectionStatus.DISCONNECTED){
			LogUtility_qcom.myLogErr(TAG, "connect  ConnectStatus()!=ConnectionStatus.DISCONNECTED");
			return;
		}
		btStatusCallback=statusCallback;
		super.connect(strAddress, new StatusCallbackBridge());
	}


	@Override
	public void connect(final String strAddress) {
		if(getConnectStatus()!=ConnectionStatus.DISCONNECTED){
			LogUtility_qcom.myLogErr(TAG, "connect  ConnectStatus()!=ConnectionStatus.DISCONNECTED");
			return;
		}
		super.connect(strAddress, new StatusCallbackBridge());
	}

	@Override
	public boolean init(Context context){
		if(context==null){
			return false;
		}

		if(myHandlerThread==null){
			myHandlerThread = new HandlerThread("UhfBase-handler-thread");
			myHandlerThread.start();
			handler=new Handler(myHandlerThread.getLooper()){
				@Override
				public void handleMessage(Message msg) {
					// The bridge puts the device in obj and the status value in arg1.
					Object device = msg.obj;
					ConnectionStatus status=ConnectionStatus.valueOf(msg.arg1);
					// On connect the barcode settings go back to -1, queued received data is
					// cleared and both cached versions are dropped. After a one-second pause the
					// reader is chosen again and the main board version is read. connectionStatus
					// is set only afterwards, so during this block the guarded methods still see
					// the previous status.
					if(status == ConnectionStatus.CONNECTED) {
						isBarcodeDataContainSSIID = -1;
						isBarcodeDataContainCodeID = -1;
						barcodeScanTimeOut = -1;
						uhfRxBLEDataHandle.clearAll();
						mainboardVersion = null;
						HardwareVersion = null;
						SystemClock.sleep(1000);
						adapterBle();
						getMainboardVersion();
					} else if(status == ConnectionStatus.DISCONNECTED){

						// Forces the next inventory to read the mode again from the newly
						// connected reader.
						inventoryModeEntity=null;
					}


					// The active reader hears the status first, then connectionStatus is updated,
					// so the user callback below sees the new status already set.
					if(uhfBle instanceof ConnectionStatusCallback<?>){
						((ConnectionStatusCallback<Object>)uhfBle).getStatus(status, device);
					}

					connectionStatus=status;

					if(btStatusCallback!=null){
						btStatusCallback.getStatus(status, device);
					}
				}
			};
		}

		return super.init(context);
	}

	@Override
	public boolean isInventorying(){
		return uhfBle.isInventorying();
	}

	@Override
	public synchronized boolean startLocation(Context context, String epc,int bank, int ptr, IUHFLocationCallback callback) {
		uhfBle.startLocation(context, epc,bank,ptr,callback);
		uhfLocation=new UhfLocator(context,this);
		if(uhfLocation.startLocation2(epc,bank,ptr,callback)){
			return true;
		}
		return false;
	}

	@Override
	public ITagLocate getTagLocate(Context context){
		return uhfBle.getTagLocate(context);
	}

	@Override
	public synchronized boolean stopLocation() {
		uhfBle.stopLocation();
		if(uhfLocation!=null){
			uhfLocation.stopLocation();
		}
		return true;
	}

	@Override
	public boolean startRadarLocation(Context context, String epc, int bank, int ptr, IUHFRadarLocationCallback callback) {
		uhfBle.startRadarLocation(context, epc,bank,ptr,callback);
		uhfRadarLocation_qcom=new UhfRadarLocator(context,this);
		if(uhfRadarLocation_qcom.start(epc,bank,ptr,callback)){
			return true;
		}
		return false;
	}

	@Override
	public boolean setDynamicDistance(int distance) {
		boolean result=false;
		if(connectionStatus!=ConnectionStatus.CONNECTED){
			return result;
		}

		byte[] data = uhfProtocolParse.setPowerOnDynamicSendData(distance);

		for (int k = 0; k < 2; k++) {
			result=sendData(data);
			LogUtility_qcom.myLogV(TAG, "setPowerOnDynamic k="+k+"   result="+result);
			if(result){
				break;
			}
		}
		return result;
	}

	@Override
	public boolean stopRadarLocation() {
		uhfBle.stopRadarLocation();
		if(uhfRadarLocation_qcom!=null){
			uhfRadarLocation_qcom.stop();
		}
		return true;
	}

	@Override
	public void setInventoryCallback(IUHFInventoryCallback callback) {
		LogUtility_qcom.myLogV(TAG, "setInventoryCallback inventoryCallback="+callback+"   uhfBle="+uhfBle);
		inventoryCallback=callback;
		uhfBle.setInventoryCallback(callback);
	}

	@Override
	public boolean setFastInventoryMode(boolean enable) {
		// The same frame as the entity form with cr 1 (fast) or 0.
		return setFastInventoryMode(new FastInventoryEntity(enable ? 1 : 0));
	}

	@Override
	public boolean setFastInventoryMode(FastInventoryEntity fastInventoryEntity) {
		if(connectionStatus!=ConnectionStatus.CONNECTED){
			return false;
		}
		byte[] cmdData = uhfProtocolParse.setFastInventoryModeSendData(fastInventoryEntity);
		boolean bool = false;
		CmdInfo stCmdInfo = sendAndReceive(cmdData,TimeOut);
		if (stCmdInfo != null) {
			bool = uhfProtocolParse.responseSetFastInventoryMode(stCmdInfo.data);
		}
		return bool;

	}

	@Override
	public int getFastInventoryMode() {
		if(connectionStatus!=ConnectionStatus.CONNECTED){
			return -1;
		}
		int mode=-1;
		CmdInfo stCmdInfo = sendAndReceive(uhfProtocolParse.requestGetFastInventoryMode(),TimeOut);
		if (stCmdInfo != null) {
			mode = uhfProtocolParse.responseGetFastInventoryMode(stCmdInfo.data);
		}

		return mode;

	}

	/**
	 * Sends the baud rate in one frame and returns the parser's verdict.
	 */
	public boolean setBaudRate(int baudRate) {
		if(connectionStatus!=ConnectionStatus.CONNECTED){
			return false;
		}
		byte[] cmdData = uhfProtocolParse.setBaudRateSendData(baudRate);
		boolean bool = false;
		CmdInfo stCmdInfo = sendAndReceive(cmdData,TimeOut);
		if (stCmdInfo != null) {
			bool = uhfProtocolParse.parseSetBaudRateData(stCmdInfo.data);
		}
		return bool;
	}


	/**
	 * The request is built straight from a command code with no payload rather than by a named
	 * builder.
	 */
	public int getBaudRate() {
		if(connectionStatus!=ConnectionStatus.CONNECTED){
			return -1;
		}

		int baudRate = -1;
		CmdInfo stCmdInfo = sendAndReceive(uhfProtocolParse.makeSendData(0x1E,null),TimeOut);
		if (stCmdInfo != null) {
			baudRate = uhfProtocolParse.parseGetBaudRateData(stCmdInfo.data);
		}


		return baudRate;
	}

	@Override
	public RxWifi getRxWifi() {
		if(rxWifi==null){
			rxWifi=new RxWifi(bluetoothData);
		}
		return rxWifi;
	}

	/**
	 * The helper talks to the reader through this device's adapter.
	 */
	public ReaderBootLoader getReaderBootLoader(){
		return ReaderBootLoader.getInstance(bluetoothData);
	}

	/**
	 * The helper talks to the reader through this device's adapter.
	 */
	public ReaderBluetoothParameter getReaderBluetoothParameter(){
		return ReaderBluetoothParameter.getInstance(bluetoothData);
	}

	/**
	 * 根据蓝牙硬件版本选择对应的实现, 成功返回true
	 *
	 * @return
	 */
	protected synchronized boolean adapterBle() {
		// Once a version is cached this returns true without touching the link. Only the exact
		// string "nRF52832" selects UhfBleReader2; any other non-null version selects
		// UhfBleReader. A null version leaves uhfBle unchanged and returns false, so callers can
		// retry.
		if(HardwareVersion!=null){
			LogUtility_qcom.myLogV(TAG,"已经适配  ="+HardwareVersion);
			return true;
		}
		LogUtility_qcom.myLogV(TAG,"adapterBle begin");
		HardwareVersion = getBleHardwareVersion();
		LogUtility_qcom.myLogV(TAG,"adapterBle HardwareVersion="+HardwareVersion);
		if (HardwareVersion == null) {
			LogUtility_qcom.myLogV(TAG, "adapterBle end");
			return false;
		}


		if(HardwareVersion.equals("nRF52832")){
			switchToBlen52();
		}else{
			switchToBlen51();
		}

		LogUtility_qcom.myLogV(TAG, "adapterBle end");
		return true;
	}


	/**
	 * Reads the STM32 version, keeps at most five characters, removes every "v" and splits on
	 * dots. For example "V2.7.1" becomes "V2.7.", then "2.7.", then {2, 7}, since split drops the
	 * trailing empty part. A part that is not a number makes parseInt throw. The result is cached
	 * until the next connect.
	 */
	protected synchronized boolean getMainboardVersion() {
		if(mainboardVersion!=null){
			return true;
		}

		LogUtility_qcom.myLogV(TAG, "getMainboardVersion begin");
		String version = getSTM32Version();

		if(version!=null&&version.length()>5){
			version = version.substring(0, 5);
		}

		LogUtility_qcom.myLogV(TAG, "getMainboardVersion version="+version);

		if (version == null || version.length() <= 0) {
			LogUtility_qcom.myLogV(TAG, "getMainboardVersion end");
			return false;
		}

		String lowerCase = version.toLowerCase().replace("v", "");
		String[] sVs = lowerCase.split("\\.");
		if ((sVs == null) || (sVs.length <= 0)) {
			LogUtility_qcom.myLogV(TAG, "getMainboardVersion end");
			return false;
		}

		mainboardVersion = new int[sVs.length];

		for (int i = 0; i < sVs.length; i++) {
			mainboardVersion[i] = Integer.parseInt(sVs[i]);
		}

		LogUtility_qcom.myLogV(TAG, "getMainboardVersion end");
		return true;
	}



	/**
	 * Runs on whatever thread the base class reports from and only posts a message, so the reset
	 * work and callbacks run on the handler thread; handler must already exist.
	 */
	public class StatusCallbackBridge implements ConnectionStatusCallback{

		@Override
		public void getStatus(ConnectionStatus connectionStatus,Object device) {
			LogUtility_qcom.myLogDebug(TAG, "getStatus status="+connectionStatus);

			Message message = handler.obtainMessage(1,device);
			message.arg1=connectionStatus.getValue();
			handler.sendMessage(message);
		}

	}

	/**
	 * Lets the reader objects and helpers reach this device's inherited send, receive and queue
	 * methods.
	 */
	public class BluetoothDataAdapter implements IBluetoothData{

		/**
		 * The enclosing device; every method below forwards to it.
		 */
		public final UhfBleDevice reader;

		public BluetoothDataAdapter() {
			reader=UhfBleDevice.this;
		}

		@Override
		public CmdInfo sendAndReceive(byte[] cmdData, int time) {
			return reader.sendAndReceive(cmdData ,time);
		}

		@Override
		public boolean send(byte[] cmdData) {
			return reader.sendData(cmdData);
		}

		@Override
		public CmdInfo getTagCmd() {
			// Takes the next queued frame from this device's receive handler.
			return reader.uhfRxBLEDataHandle.pollCmd();
		}

		@Override
		public String getBluetoothDeviceAddress() {
			return reader.getBluetoothDeviceAddress();
		}

		@Override
		public boolean isSupportRssi() {
			if (supportRssiFlag == 1) {
				return true;
			} else if (supportRssiFlag == 0) {
				return false;
			} else {
				if (mainboardVersion == null) {
					return true;
				}
				if (mainboardVersion[0] == 2 && (mainboardVersion[1] >= 7 && mainboardVersion[1] <= 13) ) {
					return false;
				}
				return true;
			}
		}
	}
	
}
