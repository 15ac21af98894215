/*
 * Drives a Bluetooth LE UHF RFID reader through one facade. Most methods share one pattern: they
 * return a sentinel (null, -1 or false) unless connectionStatus is CONNECTED, build a command
 * frame with uhfProtocolParse, send it with sendAndReceive and TimeOut, and parse the reply,
 * treating a null CmdInfo as failure. Continuous inventory, buffered tag reads, block permalock
 * and location are passed to uhfBle, one of two reader objects that adapterBle picks from the BLE
 * hardware version string. Status changes come in through StatusCallbackForwarder and are posted
 * to a HandlerThread that init creates. On CONNECTED that thread clears the cached versions and
 * probes them again, then stores the new status and notifies the selected reader and the user
 * callback. The hardware version, mainboard version and inventory mode are cached in fields and
 * reused until a reconnect or a mode change clears them.
 */
package com.rscja.team.qcom.deviceapi;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.SystemClock;

import com.rscja.deviceapi.UHFProtocolParser;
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
import com.rscja.team.qcom.ble.BleUhfReader51;
import com.rscja.team.qcom.ble.BleUhfReader52;
import com.rscja.team.qcom.datahandle.CmdInfo;
import com.rscja.team.qcom.utility.LogUtility_qcom;
import com.rscja.utility.StringUtility;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Gets its transport (sendAndReceive, sendData, uhfRxBLEDataHandle, uhfProtocolParse, TimeOut)
 * from QcomBluetoothReader, and gets the UHF command set from IUhfBle.
 */
public class UhfBleDevice extends QcomBluetoothReader implements IUhfBle {
	private Context context;
	private final String TAG="DeviceAPI_BLE";
	/**
	 * Shared object handed out by getInstance. The constructor is public, so other instances can
	 * still be created separately.
	 */
	private static UhfBleDevice instance;
	/**
	 * Reader object that receives delegated calls. It starts as the N52 reader and is replaced
	 * only by setIUhfBle51 or setIUhfBle52 when adapterBle runs.
	 */
	protected IUhfBle uhfBle;
	/**
	 * Attached to whichever reader is selected, so that reader sends, receives and polls tags
	 * through this object's connection.
	 */
	protected BluetoothDataAdapter bluetoothData=null;
	UhfLocation uhfLocation =null;
    RadarLocator uhfRadarLocation_qcom =null;
	/**
	 * Kept here so startInventoryTag can apply it again to uhfBle after adapterBle may have
	 * switched readers.
	 */
	protected IUHFInventoryCallback inventoryCallback=null;
	protected ConnectionStatusCallback<Object> btStatusCallback=null;
	/**
	 * Written only on the handler thread, after a status message has been processed. Almost every
	 * command checks it before doing anything.
	 */
	protected com.rscja.deviceapi.interfaces.ConnectionStatus  connectionStatus = com.rscja.deviceapi.interfaces.ConnectionStatus.DISCONNECTED;
	/**
	 * UHF  通讯  两种
	 * */
	protected BleUhfReader52 rfidWithUHFBLEN52_qcom = new BleUhfReader52();
	protected BleUhfReader51 rfidWithUHFBLEN51_qcom = new BleUhfReader51();
	/**
	 * Null means the reader has not been adapted yet. adapterBle fills it, and the CONNECTED
	 * branch of the handler clears it.
	 */
	private String HardwareVersion = null;
	/**
	 * Numeric parts of the mainboard version string, for example "V2.10" becomes [2, 10]. Null
	 * means not yet read. The RSSI check in BluetoothDataAdapter reads it.
	 */
	private int [] mainboardVersion = null;
	private Handler handler=null;
	/**
	 * Three states: -1 leaves RSSI support to the mainboard version check, 1 forces support on and
	 * 0 forces it off.
	 */
	private int supportRssiFlag = -1;
	private HandlerThread myHandlerThread = null;

	/**
	 * Cached inventory mode reported by the reader. Null means it must be read again. It is
	 * cleared on DISCONNECTED and by the mode setters that do not supply an entity.
	 */
	private InventoryModeEntity inventoryModeEntity = null;
	
	/**
	 * Creates the instance lazily on the first call and returns the same object on every later
	 * call.
	 */
	public static synchronized UhfBleDevice getInstance() {
		if (null == instance) {
			synchronized (UhfBleDevice.class)
            {
                if(instance == null){
                    instance = new UhfBleDevice();
                }
            }
		}
		return instance;
	}

	/**
	 * Defaults to the N52 reader and gives it the data adapter, so delegated calls work before
	 * adapterBle has run.
	 */
	public UhfBleDevice() {
		super();
		uhfBle = rfidWithUHFBLEN52_qcom;
        bluetoothData = new BluetoothDataAdapter();
		rfidWithUHFBLEN52_qcom.setBluetoothData(bluetoothData);
	}

	/**
	 * Switches to the N51 reader only if it is not already selected, and gives it the shared data
	 * adapter.
	 */
	private void setIUhfBle51() {
		LogUtility_qcom.myLogDebug(TAG, "RFIDWithUHFBLEN51");
		if (uhfBle instanceof BleUhfReader51) {
		}else {
			LogUtility_qcom.myLogDebug(TAG, "RFIDWithUHFBLEN51++++");
			uhfBle = rfidWithUHFBLEN51_qcom;
			rfidWithUHFBLEN51_qcom.setBluetoothData(bluetoothData);
		}
	}
	/**
	 * Mirror of setIUhfBle51. It attaches the adapter to the N52 reader and selects it, and does
	 * nothing if that reader is already selected.
	 */
	private void setIUhfBle52() {
		LogUtility_qcom.myLogV(TAG, "RFIDWithUHFBLEN52");
		if (uhfBle instanceof BleUhfReader52) {
		}else {
			LogUtility_qcom.myLogV(TAG, "RFIDWithUHFBLEN52++++");
			rfidWithUHFBLEN52_qcom.setBluetoothData(bluetoothData);
			uhfBle = rfidWithUHFBLEN52_qcom;
		}
	}


	@Override
	public String getVersion() {
		// Returns null when not connected; the reply is parsed only if sendAndReceive returned
		// one.
		if(connectionStatus!=com.rscja.deviceapi.interfaces.ConnectionStatus.CONNECTED) return null;

		CmdInfo c = sendAndReceive(uhfProtocolParse.getVersionSendData(),TimeOut);
		if(c!=null){
			return uhfProtocolParse.parseVersionData(c.data);
		}
		return null;
	}

	@Override
	public int getPower() {
		// -1 stands for "not available" here, both when disconnected and when no reply arrives.
		if(connectionStatus!=com.rscja.deviceapi.interfaces.ConnectionStatus.CONNECTED) return -1;

		CmdInfo c = sendAndReceive(uhfProtocolParse.getPowerSendData(),TimeOut);
		if(c!=null){
			return uhfProtocolParse.parseGetPowerData(c.data);
		}
		return -1;
	}

	@Override
	public boolean setPower(int power) {
		if(connectionStatus!=com.rscja.deviceapi.interfaces.ConnectionStatus.CONNECTED) return false;

		CmdInfo c = sendAndReceive(uhfProtocolParse.setPowerSendData(power),TimeOut);
		if(c!=null){
			return uhfProtocolParse.parseSetPowerData(c.data);
		}
		return false;
	}

	@Override
	public int getFrequencyMode() {
		if(connectionStatus!=com.rscja.deviceapi.interfaces.ConnectionStatus.CONNECTED) return -1;

		CmdInfo c = sendAndReceive(uhfProtocolParse.getFrequencyModeSendData(),TimeOut);
		if(c!=null){
			return uhfProtocolParse.parseGetFrequencyModeData(c.data);
		}
		return -1;
	}

	@Override
	public boolean setFrequencyMode(int frequencyMode) {
		if(connectionStatus!=com.rscja.deviceapi.interfaces.ConnectionStatus.CONNECTED) return false;

		CmdInfo c = sendAndReceive(uhfProtocolParse.setFrequencyModeSendData(frequencyMode),TimeOut);
		if(c!=null){
			return uhfProtocolParse.parseSetFrequencyModeData(c.data);
		}
		return false;
	}

	@Override
	public boolean startInventoryTag() {
		// A null parameter means no extra result data is requested.
		return startInventoryTag(null);
	}

	@Override
	public boolean startInventoryTag(InventoryParameter inventoryParameter) {
		// Runs the setup steps in order before starting: adapt the reader, read the mainboard
		// version, then load the inventory mode if it is not cached. Each retry loop gives up with
		// false as soon as the connection drops.
		if(connectionStatus!=com.rscja.deviceapi.interfaces.ConnectionStatus.CONNECTED) return false;

		// A second start while an inventory runs is refused, not restarted.
		if(isInventorying()) {
			LogUtility_qcom.myLogErr(TAG, "正在盘点中!");
			return false;
		}

		boolean initBle = false;
		// Up to three tries. adapterBle returns true at once when the hardware version is already
		// cached, so usually only the first connect does real work here.
		for (int i = 0; i < 3; i++) {
			if(connectionStatus!=com.rscja.deviceapi.interfaces.ConnectionStatus.CONNECTED) return false;

			if(adapterBle()){
				initBle = true;
				break;
			}
		}

		if(!initBle){
			LogUtility_qcom.myLogErr(TAG, "获取蓝牙版本失败!");
			return false;
		}

		// The mainboard version result is checked only after the inventory mode fetch below, so
		// that fetch is attempted even when all three tries fail.
		boolean b = false;
		for (int i = 0; i < 3; i++) {
			if(connectionStatus!=com.rscja.deviceapi.interfaces.ConnectionStatus.CONNECTED) return false;
			if (getMainboardVersion()) {
				b = true;
				break;
			}
		}

		// Failing to read the mode does not stop the inventory; inventoryModeEntity just stays
		// null.
		if(inventoryModeEntity==null){
			for (int i = 0; i < 3; i++) {
				if(connectionStatus!=com.rscja.deviceapi.interfaces.ConnectionStatus.CONNECTED) return false;
				InventoryModeEntity inventoryMode = getEPCAndTIDUserMode();
				if (inventoryMode != null) {
					inventoryModeEntity = inventoryMode;
					break;
				}
			}
		}

		if(!b) {
			LogUtility_qcom.myLogErr(TAG, "获取主板版本失败!");
			return false;
		}

		// The callback is set again because adapterBle may have just replaced uhfBle with a reader
		// that never received it.
		uhfBle.setInventoryCallback(inventoryCallback);
		// The mode is always given to the N52 reader object, even when the N51 reader is the one
		// selected.
		rfidWithUHFBLEN52_qcom.setInventoryMode(inventoryModeEntity);
		return uhfBle.startInventoryTag(inventoryParameter);
	}

	@Override
	public synchronized UHFTAGInfo readTagFromBuffer() {
		if( connectionStatus!=com.rscja.deviceapi.interfaces.ConnectionStatus.CONNECTED)  return null;

		return  uhfBle.readTagFromBuffer();
	}

	@Override
	public synchronized List<UHFTAGInfo> readTagFromBufferList() {
		if( connectionStatus!=com.rscja.deviceapi.interfaces.ConnectionStatus.CONNECTED)  return null;

		return uhfBle.readTagFromBufferList();
	}

	@Override
	@Deprecated
	public synchronized List<UHFTAGInfo> readTagFromBufferList_EpcTidUser() {
		if( connectionStatus!=com.rscja.deviceapi.interfaces.ConnectionStatus.CONNECTED)  return null;

		return uhfBle.readTagFromBufferList_EpcTidUser();
	}

	/**
	 * 设置是否支持rssi
	 * @param support true:支持 false:不支持
	 */
	public void setSupportRssi(boolean support){
		supportRssiFlag = support?1:0;
	}

	public boolean isSupportRssi(){
		return bluetoothData.isSupportRssi();
	}

	@Override
	public synchronized  boolean stopInventory() {
		// When not connected this reports true: with no link there is nothing to stop.
		if( connectionStatus!=com.rscja.deviceapi.interfaces.ConnectionStatus.CONNECTED)  return true;

		return uhfBle.stopInventory();
	}

	@Override
	public String generateLockCode(ArrayList<Integer> arrayList, int action) {
		// Computed locally by uhfProtocolParse, but still refused with null when not connected.
		if( connectionStatus!=com.rscja.deviceapi.interfaces.ConnectionStatus.CONNECTED)  return null;

		return uhfProtocolParse.generateLockCode(arrayList,action);
	}

	@Override
	public boolean lockMem(String accessPassword, int band, int mode, int action, String accessEpcMatch, String lockCode) {
		if( connectionStatus!=com.rscja.deviceapi.interfaces.ConnectionStatus.CONNECTED)  return false;

		CmdInfo c = sendAndReceive(uhfProtocolParse.getLockSendData(accessPassword,band,mode,action,accessEpcMatch,lockCode),TimeOut);
		if(c!=null){
			return uhfProtocolParse.parseLockData(c.data);
		}
		return false;
	}

	@Override
	public boolean lockMem(String accessPassword, String lockCode) {
		if( connectionStatus!=com.rscja.deviceapi.interfaces.ConnectionStatus.CONNECTED)  return false;

		// Short form: zero for band, mode and len and "00" for the match data, the same defaults
		// the other short overloads pass.
		return lockMem(accessPassword, 0,0,0, "00", lockCode);
	}

	@Override
	public UHFTAGInfo inventorySingleTag() {
		return inventorySingleTag(null);
	}

	public UHFTAGInfo inventorySingleTag(InventoryParameter inventoryParameter) {
		// Builds two control bytes from the result options, 00 00 by default. Frequency point
		// gives FF FE. Phase gives FF FF and wins when both are set.
		if( connectionStatus!=com.rscja.deviceapi.interfaces.ConnectionStatus.CONNECTED)  return null;

		byte[] control = new byte[2];
		boolean needPhase = false;
		if(inventoryParameter!=null && inventoryParameter.getResultData()!=null) {
			if (inventoryParameter.getResultData().isNeedFrequencyPoint()) {
				control[0] = (byte) 0xFF;
				control[1] = (byte) 0xFE;
			}
			if (inventoryParameter.getResultData().isNeedPhase()) {
				control[0] = (byte) 0xFF;
				control[1] = (byte) 0xFF;
				// Asking for phase drops the cached mode and skips reloading it, so the tag is
				// parsed with a null mode entity.
				inventoryModeEntity = null;
				needPhase = true;
			}
		}
		if(!needPhase) {
			if(inventoryModeEntity==null){
				// Same three-try mode load as startInventoryTag, and it returns null if the
				// connection drops.
				for (int i = 0; i < 3; i++) {
					if(connectionStatus!=com.rscja.deviceapi.interfaces.ConnectionStatus.CONNECTED) return null;
					InventoryModeEntity inventoryMode = getEPCAndTIDUserMode();
					if (inventoryMode != null) {
						inventoryModeEntity = inventoryMode;
						break;
					}
				}
			}
		}

		byte[] bytes =  uhfProtocolParse.buildSingleTagInventoryData(control);
		// Byte 4 of the built frame, read as unsigned, plus one is registered with the receive
		// handler before sending. For example 0x10 gives 17. The timeout passed is -1.
		int offset = bytes[4] & 0xff;
		int timeout = -1;
		uhfRxBLEDataHandle.findCmds(offset+1, timeout);

		CmdInfo c = sendAndReceive(bytes,TimeOut);
		if(c!=null){
			// The parse rule says the reply carries the antenna and adds the caller's parameter
			// and the current cached mode.
			TagInfoRule rule = new TagInfoRule().setContainAnt(true).setInventoryParameter(inventoryParameter).setInventoryModeEntity(inventoryModeEntity);
			return UHFProtocolParser.parseSingleTagWithRule(c.data,rule);
		}
		return null;
	}

	@Override
	public String readData(String accessPassword, int bank, int ptr, int cnt) {
		if( connectionStatus!=com.rscja.deviceapi.interfaces.ConnectionStatus.CONNECTED)  return null;

		// Short form fills band, mode and len with 0 and the match data with "00", then passes
		// bank, ptr and cnt on in this order.
		return readData(accessPassword, 0, 0,0,"00", bank, ptr, cnt);
	}

	@Override
	public String readData(String accessPassword, int band, int mode, int len, String epc, int ptr, int bank, int cnt) {
		if( connectionStatus!=com.rscja.deviceapi.interfaces.ConnectionStatus.CONNECTED)  return null;

		CmdInfo c = sendAndReceive(uhfProtocolParse.getReadSendData(accessPassword,band,mode,len,epc,ptr,bank,cnt),TimeOut);
		if(c!=null){
			return uhfProtocolParse.parseReadData(c.data);
		}
		return null;
	}

	@Override
	public boolean writeData(String accessPassword, int bank, int ptr, int cnt, String wData) {
		if( connectionStatus!=com.rscja.deviceapi.interfaces.ConnectionStatus.CONNECTED)  return false;

		// Same defaults as the short readData, applied to a write.
		return writeData(accessPassword,0,0,0,"00",bank, ptr, cnt, wData);
	}

	@Override
	public boolean writeData(String accessPassword, int band, int mode, int len, String epc, int ptr, int bank, int cnt, String wData) {
		if( connectionStatus!=com.rscja.deviceapi.interfaces.ConnectionStatus.CONNECTED)  return false;

		CmdInfo c = sendAndReceive(uhfProtocolParse.getWriteSendData(accessPassword,band,mode,len,epc,ptr,bank,cnt,wData),TimeOut);
		if(c!=null){
			return uhfProtocolParse.parseWriteData(c.data);
		}
		return false;
	}

	@Override
	public boolean writeDataToEpc(String accessPassword, int band, int mode, int len, String epc, String wData) {
		if( connectionStatus!=com.rscja.deviceapi.interfaces.ConnectionStatus.CONNECTED)  return false;

		if (wData == null  || (wData.length() == 0)|| (wData.length() % 4 != 0)) {
			throw new IllegalArgumentException("Write data of the length of the string must be in multiples of four!");
		}
		
		// Word count shifted left 3 and written as one hex byte, then "00". Example: 24 hex chars
		// are 6 words, 6<<3 = 0x30, giving "3000" plus the data, 28 chars, so cnt = 7. Counts from
		// 32 up wrap because the shifted value is cast to a byte.
		String wDatas = StringUtility.byte2HexString((byte) (wData.length()/2/2 << 3));
		wDatas += "00";
		wDatas += wData;

		return writeData(accessPassword,band,mode,len,epc,1,1,wDatas.length()/2/2,wDatas);
	}

	@Override
	public boolean writeDataToEpc(String accessPassword, String wData) {
		if( connectionStatus!=com.rscja.deviceapi.interfaces.ConnectionStatus.CONNECTED)  return false;

		// Short form with band, mode and len 0 and match data "00".
		return writeDataToEpc(accessPassword,0,0,0,"00",wData);
	}

	@Override
	public boolean blockWriteData(String accessPassword, int band, int mode, int len, String epc, int ptr, int bank, int cnt, String wData) {
		if( connectionStatus!=com.rscja.deviceapi.interfaces.ConnectionStatus.CONNECTED)  return false;

		// band, ptr and cnt are narrowed to char before building the frame, so only their low 16
		// bits are sent.
		CmdInfo c = sendAndReceive(uhfProtocolParse.blockWriteDataSendData(accessPassword,(char)band,mode,len,epc,(char)ptr,bank,(char)cnt,wData),TimeOut);
		if(c!=null){
			return uhfProtocolParse.parseBlockWriteData(c.data);
		}
		return false;
	}

	@Override
	public boolean eraseData(String accessPassword, int band, int mode, int len, String epc, int ptr, int bank, int cnt) {
		// Unlike most commands here, it does not check connectionStatus first; it sends straight
		// away.
		CmdInfo c = sendAndReceive(uhfProtocolParse.blockEraseDataSendData(accessPassword,(char)band,mode,len,epc,(char)ptr,bank,(char)cnt),TimeOut);
		if(c!=null){
			return uhfProtocolParse.parseBlockEraseDataData(c.data);
		}
		return false;
	}
	
	@Override
	public boolean eraseData(String accessPassword, int bank, int ptr, int cnt) {
		// Short form passes 1 as band, where the other short forms pass 0.
		return eraseData(accessPassword,1,0,0,"00",bank,ptr,cnt);
	}

	@Override
	public boolean setFilter(int band, int start, int length, String filter) {
		if( connectionStatus!=com.rscja.deviceapi.interfaces.ConnectionStatus.CONNECTED)  return false;

		// band is narrowed to char; start and length are passed as int.
		CmdInfo c = sendAndReceive(uhfProtocolParse.setFilterSendData((char)band, start,length,filter),TimeOut);
		if(c!=null){
			return uhfProtocolParse.parseSetFilterData(c.data);
		}
		return false;
	}

	@Override
	public boolean killTag(String accessPassword) {
		if( connectionStatus!=com.rscja.deviceapi.interfaces.ConnectionStatus.CONNECTED)  return false;

		// Short form using the same zero and "00" defaults as killTag's long overload expects.
		return killTag(accessPassword,0,0,0,"00");
	}

	@Override
	public boolean killTag(String accessPassword, int band, int mode, int len, String epc) {
		if( connectionStatus!=com.rscja.deviceapi.interfaces.ConnectionStatus.CONNECTED)  return false;

		CmdInfo c = sendAndReceive(uhfProtocolParse.getKillSendData(accessPassword,band,mode,len,epc),TimeOut);
		if(c!=null){
			return uhfProtocolParse.parseKillData(c.data);
		}
		return false;
	}

	@Override
	public boolean setProtocol(int protocol) {
		if( connectionStatus!=com.rscja.deviceapi.interfaces.ConnectionStatus.CONNECTED)  return false;

		CmdInfo c = sendAndReceive(uhfProtocolParse.setProtocolSendData(protocol),TimeOut);
		if(c!=null){
			return uhfProtocolParse.parseSetProtocolData(c.data);
		}
		return false;
	}

	@Override
	public int getProtocol() {
		if( connectionStatus!=com.rscja.deviceapi.interfaces.ConnectionStatus.CONNECTED)  return -1;

		CmdInfo c = sendAndReceive(uhfProtocolParse.getProtocolSendData(),TimeOut);
		if(c!=null){
			return uhfProtocolParse.parseGetProtocolData(c.data);
		}
		return -1;
	}

	@Override
	public boolean factoryReset() {
		if( connectionStatus!=com.rscja.deviceapi.interfaces.ConnectionStatus.CONNECTED)  return false;

		CmdInfo c = sendAndReceive(uhfProtocolParse.getSetSoftResetSendData(),TimeOut);
		if(c!=null){
			return uhfProtocolParse.parseSetSoftResetData(c.data);
		}
		return false;
	}

	@Override
	public boolean setFreHop(float frequencyHop) {
		if( connectionStatus!=com.rscja.deviceapi.interfaces.ConnectionStatus.CONNECTED)  return false;

		// Scaled by 1000 and truncated to int before sending, for example 915.25 becomes 915250.
		int temp = (int)(frequencyHop*1000);
		CmdInfo c = sendAndReceive(uhfProtocolParse.setJumpFrequencySendData(temp),TimeOut);
		if(c!=null){
			return uhfProtocolParse.parseSetJumpFrequencyData(c.data);
		}
		return false;
	}

	
	@Override
	public boolean setRFLink(int rfLink) {
		if( connectionStatus!=com.rscja.deviceapi.interfaces.ConnectionStatus.CONNECTED)  return false;

		CmdInfo c = sendAndReceive(uhfProtocolParse.setRFLinkSendData(rfLink),TimeOut);
		if(c!=null){
			return uhfProtocolParse.parseSetRFLinkData(c.data);
		}
		return false;
	}

	@Override
	public int getRFLink() {
		if( connectionStatus!=com.rscja.deviceapi.interfaces.ConnectionStatus.CONNECTED)  return -1;

		CmdInfo c = sendAndReceive(uhfProtocolParse.getRFLinkSendData(),TimeOut);
		if(c!=null){
			return uhfProtocolParse.parseGetRFLinkData(c.data);
		}
		return -1;
	}

	@Override
	public boolean setFastID(boolean isFastID) {
		if( connectionStatus!=com.rscja.deviceapi.interfaces.ConnectionStatus.CONNECTED)  return false;

		// The flag is sent as 1 or 0.
		CmdInfo c = sendAndReceive(uhfProtocolParse.setFastIdSendData(isFastID?1:0),TimeOut);
		if(c!=null){
			return uhfProtocolParse.parseFastIdData(c.data);
		}
		return false;
	}

	@Override
	public boolean setTagFocus(boolean onOff) {
		if( connectionStatus!=com.rscja.deviceapi.interfaces.ConnectionStatus.CONNECTED)  return false;

		// The flag is sent as char 1 or 0.
		CmdInfo c = sendAndReceive(uhfProtocolParse.setTagfocusSendData((char)(onOff?1:0)),TimeOut);
		if(c!=null){
			return uhfProtocolParse.parseSetTagfocusData(c.data);
		}
		return false;
	}

	@Override
	public boolean setEPCMode() {
		if( connectionStatus!=com.rscja.deviceapi.interfaces.ConnectionStatus.CONNECTED)  return false;

		CmdInfo c = sendAndReceive(uhfProtocolParse.setEPCModeSendData(),TimeOut);
		if(c!=null){
			if(uhfProtocolParse.parseSetEPCModeData(c.data)) {
				// Clears the cached mode so the next inventory asks the reader for it again, not
				// using the old value.
				inventoryModeEntity = null;
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean setEPCAndTIDMode() {
		if( connectionStatus!=com.rscja.deviceapi.interfaces.ConnectionStatus.CONNECTED)  return false;

		CmdInfo c = sendAndReceive(uhfProtocolParse.setEPCAndTIDModeSendData(),TimeOut);
		if(c!=null){
			if(uhfProtocolParse.parseSetEPCAndTIDModeData(c.data)) {
				// Same cache clearing as setEPCMode after a confirmed change.
				inventoryModeEntity = null;
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean setEPCAndTIDUserMode(int address, int len) {
		if( connectionStatus!=com.rscja.deviceapi.interfaces.ConnectionStatus.CONNECTED)  return false;

		CmdInfo c = sendAndReceive(uhfProtocolParse.setEPCAndTIDUserModeSendData(address,len),TimeOut);
		if(c!=null){
			if(uhfProtocolParse.parseSetEPCAndTIDUserModeData(c.data)){
				// Clears the cached mode on success, like the other mode setters that take no
				// entity.
				inventoryModeEntity = null;
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean setEPCAndTIDUserMode(InventoryModeEntity inventoryModeEntity) {
		if( connectionStatus!=com.rscja.deviceapi.interfaces.ConnectionStatus.CONNECTED)  return false;

		byte[] sendData = uhfProtocolParse.setInventoryModeSendData(inventoryModeEntity.getMode(),0,0);
		if(inventoryModeEntity.getMode() == 2){
			sendData = uhfProtocolParse.setInventoryModeSendData(inventoryModeEntity.getMode(),inventoryModeEntity.getUserOffset(),inventoryModeEntity.getUserLength());
		}else if(inventoryModeEntity.getMode() == 10){
			sendData = uhfProtocolParse.setInventoryModeSendData(inventoryModeEntity.getMode(),inventoryModeEntity.getReservedOffset(),inventoryModeEntity.getReservedLength());
		}
		CmdInfo c = sendAndReceive(sendData,TimeOut);
		if(c!=null){
			if(uhfProtocolParse.parseSetEPCAndTIDUserModeData(c.data)){
				this.inventoryModeEntity = inventoryModeEntity;
				return true;
			}
		}
		return false;
	}

	@Override
	public int getTemperature() {
		if( connectionStatus!=com.rscja.deviceapi.interfaces.ConnectionStatus.CONNECTED)  return -1;

		CmdInfo c = sendAndReceive(uhfProtocolParse.getTemperatureSendData(),TimeOut);
		if(c!=null){
			return uhfProtocolParse.parseTemperatureData(c.data);
		}
		return -1;
	}

	@Override
	public boolean uhfBlockPermalock(String accessPassword, int band, int mode, int len, String epc, int mask, int action, int arg1, int arg2, byte[] data) {
		if( connectionStatus!=com.rscja.deviceapi.interfaces.ConnectionStatus.CONNECTED)  return false;

		// Passed on to the selected reader, not sent through uhfProtocolParse here.
		return uhfBle.uhfBlockPermalock(accessPassword,band,mode,len,epc,mask,action,arg1,arg2,data);
	}
	
	@Override
	public boolean setGen2(Gen2Entity gen2) {
		if( connectionStatus!=com.rscja.deviceapi.interfaces.ConnectionStatus.CONNECTED)  return false;

		char selectTarget= (char)gen2.getSelectTarget();
		char selectAction= (char)gen2.getSelectAction();
		char selectTruncate= (char)gen2.getSelectTruncate();
		char Q= (char)gen2.getQ();
		char startQ= (char)gen2.getStartQ();
		char minQ= (char)gen2.getMinQ();
		char maxQ= (char)gen2.getMaxQ();
		char queryDR= (char)gen2.getQueryDR();
		char queryM= (char)gen2.getQueryM();
		char queryTRext= (char)gen2.getQueryTRext();
		char querySel= (char)gen2.getQuerySel();
		char querySession= (char)gen2.getQuerySession();
		char queryTarget= (char)gen2.getQueryTarget();
		char linkFreq= (char)gen2.getLinkFrequency();
		
		CmdInfo c = sendAndReceive(uhfProtocolParse.setGen2SendData(selectTarget,selectAction,selectTruncate
				,Q,startQ,minQ,maxQ
				,queryDR,queryM,queryTRext
				,querySel,querySession,queryTarget,linkFreq),TimeOut);
		if(c!=null){
			return uhfProtocolParse.parseSetGen2Data(c.data);
		}
		return false;
	}
	
	@Override
	public Gen2Entity getGen2() {
		if( connectionStatus!=com.rscja.deviceapi.interfaces.ConnectionStatus.CONNECTED)  return null;

		CmdInfo c = sendAndReceive(uhfProtocolParse.getGen2SendData(),TimeOut);
		if(c!=null){
			byte[] param = uhfProtocolParse.parseGetGen2Data(c.data);
			if(param!=null && param.length>0){
				char[] result = StringUtility.bytesTochars(param,param.length);
				Gen2Entity g = new Gen2Entity();
				int index=0;
	
				int selectTarget=result[index++]; 
				g.setSelectTarget(selectTarget);
				int selectAction=result[index++]; 
				g.setSelectAction(selectAction);
				int selectTruncate=result[index++]; 
				g.setSelectTruncate(selectTruncate);
				int Q=result[index++]; 
				g.setQ(Q);
				int startQ=result[index++]; 
				g.setStartQ(startQ);
				int minQ=result[index++]; 
				g.setMinQ(minQ);
				int maxQ=result[index++]; 
				g.setMaxQ(maxQ);
				int queryDR=result[index++]; 
				g.setQueryDR(queryDR);
				int queryM=result[index++]; 
				g.setQueryM(queryM);
				int queryTRext=result[index++]; 
				g.setQueryTRext(queryTRext);
				int querySel=result[index++]; 
				g.setQuerySel(querySel);
				int querySession=result[index++]; 
				g.setQuerySession(querySession);
				int queryTarget=result[index++]; 
				g.setQueryTarget(queryTarget);
				int linkFrequency=result[index++]; 
				g.setLinkFrequency(linkFrequency);
				
				return g;
			}
		}
		return null;
	}

	@Override
	public boolean setCW(int cw) {
		if( connectionStatus!=com.rscja.deviceapi.interfaces.ConnectionStatus.CONNECTED)  return false;

		// The value is narrowed to char.
		CmdInfo c = sendAndReceive(uhfProtocolParse.setCWSendData((char)cw),TimeOut);
		if(c!=null){
			return uhfProtocolParse.parseSetCWData(c.data);
		}
		return false;
	}

	@Override
	public int getCW() {
		if( connectionStatus!=com.rscja.deviceapi.interfaces.ConnectionStatus.CONNECTED)  return -1;

		CmdInfo c = sendAndReceive(uhfProtocolParse.getCWSendData(),TimeOut);
		if(c!=null){
			return uhfProtocolParse.parseGetCWData(c.data);
		}
		return -1;
	}
	
	@Override
	public boolean uhfJump2BootSTM32() {
		if( connectionStatus!=com.rscja.deviceapi.interfaces.ConnectionStatus.CONNECTED)  return false;

		// Same jump command as uhfJump2Boot, but with argument 0x00 where the no-argument
		// uhfJump2Boot uses 0x01.
		CmdInfo c = sendAndReceive(uhfProtocolParse.uhfJump2BootSendData((char)0x00),TimeOut);
		if(c!=null){
			return uhfProtocolParse.parseUHFJump2BootData(c.data);
		}
		return false;
	}

	@Override
	public String getEx10SDKFirmware() {
		if( connectionStatus!=com.rscja.deviceapi.interfaces.ConnectionStatus.CONNECTED)  return null;

		CmdInfo c = sendAndReceive(uhfProtocolParse.requestGetEx10SDKFirmware(),TimeOut);
		if(c!=null){
			return uhfProtocolParse.responseGetEx10SDKFirmware(c.data);
		}
		return null;
	}

	@Override
	public boolean uhfJump2Boot() {
		if( connectionStatus!=com.rscja.deviceapi.interfaces.ConnectionStatus.CONNECTED)  return false;

		CmdInfo c = sendAndReceive(uhfProtocolParse.uhfJump2BootSendData((char)0x01),TimeOut);
		if(c!=null){
			return uhfProtocolParse.parseUHFJump2BootData(c.data);
		}
		return false;
	}

	@Override
	public boolean uhfJump2Boot(int mode) {
		if( connectionStatus!=com.rscja.deviceapi.interfaces.ConnectionStatus.CONNECTED)  return false;

		// Sends the caller's mode narrowed to char; the two fixed overloads send 0x00 and 0x01.
		CmdInfo c = sendAndReceive(uhfProtocolParse.uhfJump2BootSendData((char)mode),TimeOut);
		if(c!=null){
			return uhfProtocolParse.parseUHFJump2BootData(c.data);
		}
		return false;
	}

	@Override
	public boolean uhfStartUpdate() {
		if( connectionStatus!=com.rscja.deviceapi.interfaces.ConnectionStatus.CONNECTED)  return false;

		CmdInfo c = sendAndReceive(uhfProtocolParse.uhfStartUpdateSendData(),TimeOut);
		if(c!=null){
			return uhfProtocolParse.parseUHFStartUpdateData(c.data);
		}
		return false;
	}

	@Override
	public boolean uhfUpdating(byte[] updateData) {
		if( connectionStatus!=com.rscja.deviceapi.interfaces.ConnectionStatus.CONNECTED)  return false;

		// Each call sends one chunk of updateData and waits for its reply.
		CmdInfo c = sendAndReceive(uhfProtocolParse.uhfUpdatingSendData(updateData),TimeOut);
		if(c!=null){
			return uhfProtocolParse.parseUHFUpdatingData(c.data);
		}
		return false;
	}

	@Override
	public boolean uhfStopUpdate() {
		if( connectionStatus!=com.rscja.deviceapi.interfaces.ConnectionStatus.CONNECTED)  return false;

		CmdInfo c = sendAndReceive(uhfProtocolParse.UHFStopUpdateSendData(),TimeOut);
		if(c!=null){
			return uhfProtocolParse.parseUHFStopUpdateData(c.data);
		}
		return false;
	}

	
	@Override
	public void setConnectionStatusCallback(ConnectionStatusCallback<Object> callback) {

		// Only replaces the stored callback. The handler thread reads it on the next status
		// change.
		this.btStatusCallback = callback;
	}
	
	@Override
	public InventoryModeEntity getEPCAndTIDUserMode() {
		if( connectionStatus!=com.rscja.deviceapi.interfaces.ConnectionStatus.CONNECTED)  return null;

		CmdInfo c = sendAndReceive(uhfProtocolParse.getEPCTIDModeSendData((char)0,(char)0),TimeOut);
		if(c!=null){
			byte[] param = uhfProtocolParse.parseGetEPCTIDModeData(c.data);
			if(param!=null && param.length>0){
				InventoryModeEntity.Builder builder = new InventoryModeEntity.Builder();
				builder.setMode(param[0]);
				if(param[0]==0x02){
					builder.setUserOffset(param[1]);
					builder.setUserLength(param[2]);
				}else if(param[0]==0x0a){
					builder.setReservedOffset(param[1]);
					builder.setReservedLength(param[2]);
				}
				InventoryModeEntity inventoryModeEntity = builder.build();
				return inventoryModeEntity;
			}
		}
		return null;
	}

	@Override
	public int getAllTagTotalFromFlash() {
		if( connectionStatus!=com.rscja.deviceapi.interfaces.ConnectionStatus.CONNECTED)  return -1;

		CmdInfo c = sendAndReceive(uhfProtocolParse.btGetAllTagNumFromFlashSendData(),TimeOut);
		if(c!=null){
			return uhfProtocolParse.parseBtGetAllTagNumFromFlashData(c.data);
		}
		return -1;
	}

	@Override
	public int getNewTagTotalFromFlash() {
		if( connectionStatus!=com.rscja.deviceapi.interfaces.ConnectionStatus.CONNECTED)  return -1;

		CmdInfo c = sendAndReceive(uhfProtocolParse.btGetNewTagNumFromFlashSendData(),TimeOut);
		if(c!=null){
			return uhfProtocolParse.parseBtGetNewTagNumFromFlashData(c.data);
		}
		return -1;
	}

	@Override
	public int getFastID() {
		if( connectionStatus!=com.rscja.deviceapi.interfaces.ConnectionStatus.CONNECTED)  return -1;

		CmdInfo c = sendAndReceive(uhfProtocolParse.getFastIDSendData(),TimeOut);
		if(c!=null){
			return uhfProtocolParse.parseGetFastIdData(c.data);
		}
		return -1;
	}

	@Override
	public int getTagfocus() {
		if( connectionStatus!=com.rscja.deviceapi.interfaces.ConnectionStatus.CONNECTED)  return -1;

		CmdInfo c = sendAndReceive(uhfProtocolParse.getTagfocusSendData(),TimeOut);
		if(c!=null){
			return uhfProtocolParse.parseGetTagfocusData(c.data);
		}
		return -1;
	}

	@Override
	public boolean deleteAllTagToFlash() {
		if( connectionStatus!=com.rscja.deviceapi.interfaces.ConnectionStatus.CONNECTED)  return false;

		CmdInfo c = sendAndReceive(uhfProtocolParse.btDeleteAllTagToFlashSendData(),TimeOut);
		if(c!=null){
			return uhfProtocolParse.parseBtDeleteAllTagToFlashData(c.data);
		}
		return false;
	}

	@Override
	public List<UHFTAGInfo> getTagDataFromFlash() {
		if( connectionStatus!=com.rscja.deviceapi.interfaces.ConnectionStatus.CONNECTED)  return null;

		CmdInfo c = sendAndReceive(uhfProtocolParse.btGetTagDataFromFlashSendData(),TimeOut);
		if(c!=null){
			byte[] param = uhfProtocolParse.parseBtGetTagDataFromFlashData(c.data);
			if(param!=null && param.length>0){
				ArrayList<UHFTAGInfo> list = new ArrayList<>();
				int index = 0;
				int epcLen = param[index++]&0xff;
				for (int i = 0; i < epcLen; i++) {
					UHFTAGInfo tagInfo = new UHFTAGInfo();
					int len = param[index++];
					byte[] epc = Arrays.copyOfRange(param,index,index+len);
					index += len;
					tagInfo.setEPC(StringUtility.bytesHexString(epc,epc.length));
					list.add(tagInfo);
				}
				return list;
			}
		}
		return null;
	}
	
	@Override
	public boolean setReaderAwaitSleepTime(int visibleTime) {
		if( connectionStatus!=com.rscja.deviceapi.interfaces.ConnectionStatus.CONNECTED)  return false;

		// Accepts 0 to 254. The connection check comes first, so an out-of-range value when
		// disconnected returns false without throwing.
		if(visibleTime<0 || visibleTime>=255) throw new IllegalArgumentException();
		CmdInfo c = sendAndReceive(uhfProtocolParse.setReaderAwaitSleepTimeSendData((char)visibleTime),TimeOut);
		if(c!=null){
			return uhfProtocolParse.parseSetReaderAwaitSleepTimeData(c.data);
		}
		return false;
	}

	@Override
	public int getReaderAwaitSleepTime() {
		if( connectionStatus!=com.rscja.deviceapi.interfaces.ConnectionStatus.CONNECTED)  return -1;

		CmdInfo c = sendAndReceive(uhfProtocolParse.getReaderAwaitSleepTimeSendData(), TimeOut);
		if (c != null) {
			return uhfProtocolParse.parseGetReaderAwaitSleepTimeData(c.data);
		}
		return -1;
	}


	@Override
	public void connect(String address, ConnectionStatusCallback<Object> callback) {
		// Only starts a connection from DISCONNECTED; while connecting or connected the call is
		// logged and ignored.
		if(getConnectStatus()!=com.rscja.deviceapi.interfaces.ConnectionStatus.DISCONNECTED) {
			LogUtility_qcom.myLogErr(TAG, "connect  ConnectStatus()!=ConnectionStatus.DISCONNECTED");
			return;
		}
		this.btStatusCallback = callback;
		// Status goes through the forwarder, so the handler thread sees it before the user
		// callback stored just above.
		super.connect(address, new StatusCallbackForwarder());
	}

	@Override
	public void connect(String address) {
		if(getConnectStatus()!=com.rscja.deviceapi.interfaces.ConnectionStatus.DISCONNECTED) {
			LogUtility_qcom.myLogErr(TAG, "connect  ConnectStatus()!=ConnectionStatus.DISCONNECTED");
			return;
		}
		// Keeps whatever btStatusCallback was set before, possibly null.
		super.connect(address,new StatusCallbackForwarder());
	}

	@Override
	public boolean init(Context context) {
		if(context==null) return false;
		
		if (myHandlerThread == null) {
			myHandlerThread = new HandlerThread("UhfBase-handler-thread");
			myHandlerThread.start();
			handler = new Handler(myHandlerThread.getLooper()) {
				@Override
				public void handleMessage(Message msg) {
					Object obj = msg.obj;
					com.rscja.deviceapi.interfaces.ConnectionStatus status = com.rscja.deviceapi.interfaces.ConnectionStatus.valueOf(msg.arg1);
					if (status == com.rscja.deviceapi.interfaces.ConnectionStatus.CONNECTED) {
						// Connection-scoped settings inherited from the base reader go back to -1,
						// their unset value, on every new connection.
						isBarcodeDataContainSSIID = -1;
						isBarcodeDataContainCodeID = -1;
						barcodeScanTimeOut = -1;

						// Drops any frames left over from the previous connection before the
						// version probes send new commands.
						uhfRxBLEDataHandle.clearAll();

						mainboardVersion = null;
						HardwareVersion = null;
						// Waits one second, then probes hardware and mainboard versions. It runs
						// on the handler thread, so later status messages queue behind it.
						// connectionStatus still holds the previous value while these probes run.
						SystemClock.sleep(1000);
						adapterBle();
						getMainboardVersion();
					} else if (status == com.rscja.deviceapi.interfaces.ConnectionStatus.DISCONNECTED) {

						// Disconnect clears only the mode cache. The version caches are cleared on
						// the next CONNECTED.
						inventoryModeEntity = null;
					}

					// The reader is told about the status before connectionStatus is updated and
					// before the user callback runs.
					if(uhfBle instanceof com.rscja.deviceapi.interfaces.ConnectionStatusCallback){
						((com.rscja.deviceapi.interfaces.ConnectionStatusCallback) uhfBle).getStatus(status,obj);
					}
					connectionStatus = status;
					// Copied to a local variable so a concurrent change of btStatusCallback cannot
					// swap it between the null check and the call.
					ConnectionStatusCallback callback = btStatusCallback;
					if (callback != null) {
						callback.getStatus(status, obj);
					}
				}
			};
		}

		return super.init(context);
	}

	@Override
	public boolean isInventorying() {
		return uhfBle.isInventorying();
	}

	@Override
	public synchronized boolean startLocation(Context context, String epc,
											  int paramInt1, int paramInt2, IUHFLocationCallback callback2Service) {
		// The reader is notified first, then a new UhfLocation is built on every call; its result
		// is what gets returned.
		uhfBle.startLocation(context, epc, paramInt1, paramInt2, callback2Service);
		uhfLocation =new UhfLocation(context, this);
		return uhfLocation.startLocation2(epc, paramInt1, paramInt2, callback2Service);
	}

	@Override
	public ITagLocate getTagLocate(Context paramContext) {
		return uhfBle.getTagLocate(paramContext);
	}
	
	
	@Override
	public synchronized boolean stopLocation() {

			// Always returns true. The locator is stopped only if one was started before.
			uhfBle.stopLocation();

			if(uhfLocation !=null) {
				uhfLocation.stopLocation();
			}
		return true;
	}


    @Override
    public boolean startRadarLocation(Context context, String inventoryStoreData, int depth, int interval, IUHFRadarLocationCallback uhfRadarLocationCallback) {
        // Same pattern as startLocation: notify the reader, then build a new RadarLocator whose
        // result is returned.
        uhfBle.startRadarLocation(context,inventoryStoreData,depth,interval,uhfRadarLocationCallback);
        uhfRadarLocation_qcom =new RadarLocator(context,this);

        return uhfRadarLocation_qcom.startLocation(inventoryStoreData,depth,interval,uhfRadarLocationCallback);
    }

	@Override
	public boolean setDynamicDistance(int distance) {

		// Uses sendData, which sends without waiting for a parsed reply. It tries at most twice
		// and stops at the first true.
		if(connectionStatus!= com.rscja.deviceapi.interfaces.ConnectionStatus.CONNECTED) return false;

		boolean result =false;
		byte[] sendData = uhfProtocolParse.setPowerOnDynamicSendData(distance);
		for (int i=0;i<2;i++) {
			result =sendData(sendData);
			LogUtility_qcom.myLogV(TAG, "setPowerOnDynamic k=" + i + "   result=" + result);
			if (result) {
				break;
			}
		}
		return result;
	}

	@Override
	public boolean stopRadarLocation() {

		// Always returns true, like stopLocation.
		uhfBle.stopRadarLocation();
		if(uhfRadarLocation_qcom !=null) {
			uhfRadarLocation_qcom.stopLocation();
		}
		return true;
	}

    @Override
	public void setInventoryCallback(IUHFInventoryCallback inventoryCallback) {
		LogUtility_qcom.myLogV(TAG,"setInventoryCallback inventoryCallback="+inventoryCallback+"   uhfBle="+uhfBle);
		this.inventoryCallback=inventoryCallback;
		uhfBle.setInventoryCallback(inventoryCallback);
	}

	@Override
	public boolean setFastInventoryMode(boolean onOff) {
		if( connectionStatus!=com.rscja.deviceapi.interfaces.ConnectionStatus.CONNECTED)  return false;

		// The on/off flag is passed directly to the request builder.
		CmdInfo c = sendAndReceive(uhfProtocolParse.requestSetFastInventoryMode(onOff),TimeOut);
		if(c!=null){
			return uhfProtocolParse.responseSetFastInventoryMode(c.data);
		}
		return false;
	}

	@Override
	public int getFastInventoryMode() {
		if( connectionStatus!=com.rscja.deviceapi.interfaces.ConnectionStatus.CONNECTED)  return -1;

		CmdInfo c = sendAndReceive(uhfProtocolParse.requestGetFastInventoryMode(), TimeOut);
		if (c != null) {
			return uhfProtocolParse.responseGetFastInventoryMode(c.data);
		}
		return -1;
	}

	/*********************内部方法 开始*************************/
	protected synchronized boolean adapterBle(){
		// Chooses the reader object once per connection from the BLE hardware version. A cached
		// version short-circuits to true, and a null version leaves the cache empty so a later
		// call retries.
		if (HardwareVersion != null) {
			LogUtility_qcom.myLogV(TAG,"已经适配  ="+HardwareVersion);
			return true;
		}

		LogUtility_qcom.myLogV(TAG,"adapterBle begin");
		HardwareVersion = getBleHardwareVersion();
		LogUtility_qcom.myLogV(TAG,"adapterBle HardwareVersion="+ HardwareVersion);
		if (HardwareVersion == null) {
			LogUtility_qcom.myLogV(TAG,"adapterBle end");
			return false;
		}

		// Only an exact match of that string selects the N52 reader; any other non-null version
		// selects N51.
		if ("nRF52832".equals(HardwareVersion)) {
			setIUhfBle52();
		} else {
			setIUhfBle51();
		}
		LogUtility_qcom.myLogV(TAG,"adapterBle end");
		return true;
	}
	
	/**
	 * Reads the mainboard version once per connection and caches it as integers. Every "v" is
	 * removed after lowercasing and the rest is split on dots, for example "V2.10" gives [2, 10].
	 * A part that is not a number makes Integer.parseInt throw NumberFormatException.
	 */
	protected synchronized boolean getMainboardVersion(){
		if(mainboardVersion!=null) return true;

		LogUtility_qcom.myLogV(TAG, "getMainboardVersion begin");
		String version = getSTM32Version();
		LogUtility_qcom.myLogV(TAG, "getMainboardVersion version="+version);
		if(version==null || version.length()<=0) {
			LogUtility_qcom.myLogV(TAG, "getMainboardVersion end");
			return false;
		}

		String[] strings = version.toLowerCase().replace("v", "").split("\\.");
		if(strings.length>0){
			mainboardVersion = new int[strings.length];
			for (int i = 0; i < strings.length; i++) {
				mainboardVersion[i] = Integer.parseInt(strings[i]);
			}
			LogUtility_qcom.myLogV(TAG, "getMainboardVersion end");
			return true;
		}

		LogUtility_qcom.myLogV(TAG, "getMainboardVersion end");
		return false;
	}

	/*******************内部方法 结束*****************/
	
	/**
	 * Forwards connection status changes to the handler thread.
	 */
	class StatusCallbackForwarder implements ConnectionStatusCallback<Object> {
		@Override
		public void getStatus(com.rscja.deviceapi.interfaces.ConnectionStatus connectionStatus, Object o) {
			LogUtility_qcom.myLogDebug(TAG,"getStatus status="+connectionStatus);
			// Message what is 1, obj is the payload, and arg1 carries the status value that the
			// handler decodes with ConnectionStatus.valueOf.
			Message msg = handler.obtainMessage(1, o);
			msg.arg1 = connectionStatus.getValue();
			handler.sendMessage(msg);
		}
	}

	/**
	 * Bridges the BLE reader implementations to this device's transport.
	 */
	class BluetoothDataAdapter implements IBluetoothData {
		/**
		 * Routes the readers' commands through this device's own sendAndReceive.
		 */
		@Override
		public CmdInfo sendAndReceive(byte[] sendData,int timeout) {
			return UhfBleDevice.this.sendAndReceive(sendData,timeout);
		}

		/**
		 * Fire-and-forget send through sendData, with no reply parsing.
		 */
		@Override
		public boolean send(byte[] sendData) {
			return UhfBleDevice.this.sendData(sendData);
		}

		/**
		 * Hands the reader the next tag frame queued by the receive handler.
		 */
		@Override
		public CmdInfo getTagCmd() {
			return uhfRxBLEDataHandle.pollTag();
		}

		@Override
		public String getBluetoothDeviceAddress() {
			return UhfBleDevice.this.getBluetoothDeviceAddress();
		}

		/**
		 * A forced flag wins. Otherwise an unknown mainboard version counts as supported, and
		 * versions 2.7 through 2.13 count as unsupported. Examples: [2, 10] gives false, [2, 14]
		 * gives true, [3, 8] gives true.
		 */
		@Override
		public boolean isSupportRssi() {
			if(supportRssiFlag==1){
				return true;
			}else if(supportRssiFlag==0){
				return false;
			}else {
				if(mainboardVersion==null) return true;

				if (mainboardVersion[0] == 2 && mainboardVersion[1] >= 7 && mainboardVersion[1] <= 13) {
					return false;
				}
				return true;
			}
		}
	}
}
