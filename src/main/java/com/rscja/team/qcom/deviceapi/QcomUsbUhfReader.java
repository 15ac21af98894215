/*
 * Drives a UHF RFID reader attached over USB. Most device operations ask the UhfTagDataParser
 * codec (commandCodec) for a request frame, send it through the UsbRxBridge (usbPort), and hand
 * the data of the reply CmdInfo back to the codec to parse; when no reply arrives they return -1,
 * false, null or "". Connection changes reported by the port pass through UsbStatusListener, which
 * stops inventory on disconnect before forwarding the status to the caller's callback.
 * startInventoryTag starts an InventoryThread that polls readTagFromBufferList and pushes tags to
 * inventoryCallback, so setInventoryCallback must be called first. The inventoryMode field is
 * loaded during init and replaced by the mode setters, and it tells the tag parser how to split
 * each reply.
 */
package com.rscja.team.qcom.deviceapi;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.os.SystemClock;
import android.text.TextUtils;

import com.rscja.deviceapi.LengthDivider;
import com.rscja.deviceapi.UHFProtocolParser;
import com.rscja.deviceapi.UhfBase;
import com.rscja.deviceapi.entity.BarcodeResult;
import com.rscja.deviceapi.entity.BarcodeScanTimeoutEntity;
import com.rscja.deviceapi.entity.FastInventoryEntity;
import com.rscja.deviceapi.entity.Gen2Entity;
import com.rscja.deviceapi.entity.InventoryModeEntity;
import com.rscja.deviceapi.entity.TagInfoRule;
import com.rscja.deviceapi.entity.UHFTAGInfo;
import com.rscja.deviceapi.interfaces.BarcodeDecodeCallback;
import com.rscja.deviceapi.interfaces.ConnectionStatus;
import com.rscja.deviceapi.interfaces.ConnectionStatusCallback;
import com.rscja.deviceapi.interfaces.IRFIDWithUHFUSB;
import com.rscja.deviceapi.interfaces.ITagLocate;
import com.rscja.deviceapi.interfaces.IUHFInventoryCallback;
import com.rscja.deviceapi.interfaces.IUHFLocationCallback;
import com.rscja.deviceapi.interfaces.IUHFRadarLocationCallback;
import com.rscja.deviceapi.interfaces.KeyEventCallback;
import com.rscja.team.qcom.uhfhandler.UhfDataHandleBase.CmdInfo;
import com.rscja.team.qcom.usb.UsbRxBridge;
import com.rscja.team.qcom.usb.pl2302.Pl2302UsbPort;
import com.rscja.team.qcom.utility.LogUtility_qcom;
import com.rscja.utility.StringUtility;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Shared through getInstance, but the public constructor also allows separate instances, each with
 * its own codec, port bridge and connection state.
 */
public class QcomUsbUhfReader extends  UhfBase implements IRFIDWithUHFUSB{

	public String logTag="DeviceAPI_UHFUSB";
	public final boolean enabled = false;
	public Context context=null;
	
	public static QcomUsbUhfReader instance;
	/**
	 * Creates the shared reader on the first call and returns that same object on every later
	 * call.
	 */
	public static synchronized QcomUsbUhfReader getInstance() {
		
		if (instance == null) {
			
			synchronized (QcomUsbUhfReader.class) {
				if (instance == null) {
					instance = new QcomUsbUhfReader();
				}
			}
			
		}
		return instance;
	}
	
	/**
	 * Wires a new codec and a bridge over a new port, and registers UsbStatusListener so that
	 * status changes reported by the port reach this reader.
	 */
	public QcomUsbUhfReader(){
		
		commandCodec= new UhfTagDataParser();
		usbPort= new UsbRxBridge(new Pl2302UsbPort());
		usbPort.setConnectionStatusCallback(new UsbStatusListener());

	}

	public UsbRxBridge usbPort=null;
	public UhfTagDataParser commandCodec=null;
	/**
	 * Holds the result of the last openPort call. It stays -1 until init reaches openPort, and 0
	 * means the port opened.
	 */
	public int errCode=-1;
	
	@Override
	public int getErrCode() {
		
		return errCode;
	}

	public ConnectionStatusCallback<Object> statusCallback=null;
	/**
	 * init refuses to run unless this is DISCONNECTED, so a reader must be freed, or reported
	 * disconnected by the port, before init can succeed again.
	 */
	public ConnectionStatus connectStatus=ConnectionStatus.DISCONNECTED;
		
		/**
		 * The callback fires before the field is updated, so getConnectStatus still returns the
		 * previous status while the callback runs. Reading statusCallback into a local once means
		 * a concurrent setConnectionStatusCallback(null) cannot clear it between the check and the
		 * call.
		 */
		public final void notifyConnectionStatus(ConnectionStatus status,UsbDevice device) {
			ConnectionStatusCallback callback= statusCallback;
			if (callback != null) {
				callback.getStatus(status, device);
			}
			connectStatus=status;
		}

		public final void logMessage(String message) {
		}

		/**
		 * Clears the inventorying flag and stops the polling thread before telling the caller, so
		 * the thread does not keep reading from a port that has gone away. The cast requires the
		 * port to pass a UsbDevice or null.
		 */
		public class UsbStatusListener implements ConnectionStatusCallback {
			@Override
			public void getStatus(ConnectionStatus status, Object device) {
				
				if (status == ConnectionStatus.DISCONNECTED) {
					inventorying=false;
					stopInventoryThread();
				}
				
				notifyConnectionStatus(status, (UsbDevice) device);
			}
		}

	
	@Override
	public boolean init(UsbDevice device,Context context) {
		
		if (getConnectStatus() != ConnectionStatus.DISCONNECTED) {
			return false;
		}
		
		if (context==null) {
			return false;
		}
		if (device==null) {
			return false;
		}
		// Only the device with vendor id 8263 and product id 769 is accepted; any other pair is
		// logged and rejected.
		if (device.getVendorId()==8263 && device.getProductId()==769) {
			
		}else {
			LogUtility_qcom.myLogDebug(logTag, "init vid="+device.getVendorId()+"  pid="+device.getProductId());
			return false;
		}
		this.context=context;
		// CONNECTING is reported before the port opens, and it stays in effect during the mode
		// queries below.
		notifyConnectionStatus(ConnectionStatus.CONNECTING, device);
		usbPort.init(context);
		errCode=usbPort.openPort(device);
		if (errCode == 0) {
			
			// The mode is queried only when none is known yet. Up to three attempts are made,
			// stopping at the first non-null result. If all three fail, inventoryMode stays null
			// and the reader is still reported CONNECTED.
			if (inventoryMode == null) {
				// 试3次
				for (int i = 0; i < 3; i++) {
					InventoryModeEntity mode = getEPCAndTIDUserMode();
					if (mode != null) {
						inventoryMode = mode;
						break;
					}
				}
			}
			
			notifyConnectionStatus(ConnectionStatus.CONNECTED, device);
			return true;
		}else {
			// On an open failure the port's code stays in errCode for getErrCode.
			notifyConnectionStatus(ConnectionStatus.DISCONNECTED, device);
		}
		
		return false;
	}

	@Override
	public boolean init(Context context) {
		
		if (getConnectStatus() != ConnectionStatus.DISCONNECTED) {
			return false;
		}
		
		if (context==null) {
			return false;
		}
		
		List<UsbDevice> list= usbPort.getDeviceList(context);
		
		if (list==null || list.size()==0) {
			return false;
		}
		
		
		for (int i = 0; i < list.size(); i++) {
			
			UsbDevice device=list.get(i);
			
			LogUtility_qcom.myLogDebug(logTag, "vid="+device.getVendorId()+"  pid="+device.getProductId());
			
			if (device.getVendorId()==8263 && device.getProductId()==769) {
				
				return init(device,context);
				
			}
			
		}
		
		
		return false;
	}

	@Override
	public boolean free() {
		UsbDevice device= usbPort.closeport();
		notifyConnectionStatus(ConnectionStatus.DISCONNECTED, device);
		stopInventoryThread();	
		return true;
	}

	@Override
	public void setConnectionStatusCallback(ConnectionStatusCallback<Object> callback) {
		this.statusCallback=callback;

	}

	@Override
	public String getVersion() {
		byte[] sendData = commandCodec.getVersionSendData();
		CmdInfo info = usbPort.sendAndReceiveClean(sendData, true);
		if (info != null) {
			return commandCodec.parseVersionData(info.data);
		}

		return "";
	}

	@Override
	public String getSTM32Version(){
        String result = null;
        byte[] sendData = commandCodec.getSTM32VersionSendData();
        CmdInfo info = usbPort.sendAndReceiveClean(sendData, true);
        if (info != null) {
            result = commandCodec.parseSTM32VersionData(info.data);
        }
        return result;
    }

	public String getEx10SDKFirmware() {
		String result = null;
		byte[] sendData = commandCodec.requestGetEx10SDKFirmware();
		CmdInfo info = usbPort.sendAndReceiveClean(sendData, true);
		if (info != null) {
			result = commandCodec.responseGetEx10SDKFirmware(info.data);
		}
		return result;
	}
	
	@Override
	public int getPower() {
		
		byte[] sendData = commandCodec.getPowerSendData();
		CmdInfo info = usbPort.sendAndReceiveClean(sendData, true);
		if (info != null) {
			return commandCodec.parseGetPowerData(info.data);
		}
		return -1;
	}

	@Override
	public boolean setPower(int value) {
		
		byte[] sendData = commandCodec.setPowerSendData(value);
		CmdInfo info = usbPort.sendAndReceiveClean(sendData, true);
		if (info != null) {
			return commandCodec.parseSetPowerData(info.data);
		}
		return false;
	}

	@Override
	public int getFrequencyMode() {
		
		byte[] sendData = commandCodec.getFrequencyModeSendData();
		CmdInfo info = usbPort.sendAndReceiveClean(sendData, true);
		if (info != null) {
			return commandCodec.parseGetFrequencyModeData(info.data);
		}
		return -1;
	}

	@Override
	public boolean setFrequencyMode(int frequency) {
		
		byte[] sendData = commandCodec.setFrequencyModeSendData(frequency);
		CmdInfo info = usbPort.sendAndReceiveClean(sendData, true);
		if (info != null) {
			return commandCodec.parseSetFrequencyModeData(info.data);
		}
		return false;
	}
	
	/**
	 * Set true by startInventoryTag and false by stopInventory and by a reported disconnect. The
	 * polling thread reads it through isInventorying to choose its wait times.
	 */
	public boolean inventorying=false;
	@Override
	public boolean startInventoryTag() {
		
		if (inventorying == true) {
			//已经在执行
			return true;
		}
		// Drops tags left over from an earlier run, so readTagFromBuffer cannot hand them out
		// after the new start.
		tagBuffer=null;
		byte[] sendData = commandCodec.getStartInventoryTagSendData();
		//不需要返回结果
		usbPort.sendAndReceiveClean(sendData, true);
		// The flag is set and true is returned even when the reader gave no reply to the start
		// frame.
		inventorying=true;
		// Creates or wakes the thread only when a callback is set; otherwise callers pull tags
		// themselves through readTagFromBuffer.
		startInventoryThread();
		return true;
	}
	
	/**
	 * Holds the rest of the last batch returned by readTagFromBufferList, consumed from the front
	 * by readTagFromBuffer.
	 */
	public List<UHFTAGInfo> tagBuffer=null;
	
	@Override
	public UHFTAGInfo readTagFromBuffer() {
		
		if (tagBuffer != null && tagBuffer.size() > 0) {
			UHFTAGInfo tagInfo= tagBuffer.get(0);
			tagBuffer.remove(0);
			return tagInfo;
		}

		List<UHFTAGInfo> list = readTagFromBufferList();
		tagBuffer = list;
		if (list != null&&list.size()>0) {

			UHFTAGInfo tagInfo = tagBuffer.get(0);
			tagBuffer.remove(0);
			return tagInfo;

		}
		return null;
	}

	/**
	 * 从单片机获取标签列表
	 * 
	 * @return 标签列表；没有标签时返回null
	 */
	@Override
	public List<UHFTAGInfo> readTagFromBufferList() {
       
		byte[] sendData = commandCodec.getReadTagSendData();
		CmdInfo info = usbPort.sendAndReceiveClean(sendData, false);
		if (info != null) {
			// Parses with the current inventoryParameter and inventoryMode, and with containAnt
			// false, unlike inventorySingleTag.
			List<UHFTAGInfo> list = commandCodec.parseTagData(info,new TagInfoRule().setInventoryParameter(inventoryParameter).setInventoryModeEntity(inventoryMode).setContainAnt(false));
			// Only the first tag is checked: a batch whose first EPC is empty counts as no tags
			// and yields null.
			if (list != null && list.size() > 0&&!TextUtils.isEmpty(list.get(0).getEPC())) {
				return list;
			}
		}
		
		return null;
	}
	
	@Override
	public boolean stopInventory() {
		byte[] sendData = commandCodec.getStopInventorySendData();
		CmdInfo info = usbPort.sendAndReceiveClean(sendData, true);
		inventorying=false;
		if (info != null) {
			return commandCodec.parseStopInventoryData(info.data);
		}
		
		return false;
	}

	@Override
	public String generateLockCode(ArrayList<Integer> arrayList, int lockType) {
		
		// Both arguments are checked before the codec is used: an empty or null list, or a
		// lockType other than 16, 32, 48 or 64, throws IllegalArgumentException.
		if (arrayList == null || arrayList.size() == 0) {
			throw new IllegalArgumentException();
		}
		if (lockType != 16 && lockType != 32 && lockType != 48 && lockType != 64) {
			throw new IllegalArgumentException();
		}
		return commandCodec.generateLockCode(arrayList, lockType);
	}
	
	@Override
	public boolean lockMem(String passwd, int bMatch, int dwMaskAdr, int dwMaskLen, String strMaskBuf, String lockCode) {
		
		
		byte[] sendData = commandCodec.getLockSendData(passwd,bMatch,
				dwMaskAdr, dwMaskLen, strMaskBuf, lockCode);
		CmdInfo info = usbPort.sendAndReceiveClean(sendData, true);
		if (info != null) {
			return commandCodec.parseLockData(info.data);
		}
		return false;
	}

	@Override
	public boolean lockMem(String passwd, String lockCode) {
		// Sends with bMatch 1, mask address 0, mask length 0 and mask buffer "00".
		return lockMem(passwd, 1, 0, 0,  "00", lockCode);
	}

	@Override
	public UHFTAGInfo inventorySingleTag() {
		byte[] sendData = commandCodec.getInventorySingleTagSendData();
		CmdInfo info = usbPort.sendAndReceiveClean(sendData, true);
		if (info != null) {
		
			// Parsed by UHFProtocolParser with containAnt true, rather than by the codec used for
			// buffered reads.
			return UHFProtocolParser.parseReadTagDataWithRule(info.data, new TagInfoRule().setContainAnt(true).setInventoryParameter(inventoryParameter).setInventoryModeEntity(inventoryMode));
		}
		return null;
	}
	


	/**
	 * 读取数据
	 * 
	 * @param accessPwd 读写器操作标签时的访问密码[输入]
	 * @return 要读出的数据，如：01020304
	 */
	@Override
	public String readData(String accessPwd, int memBank, int startAddr, int wordCnt) {
		
		// Delegates with bMatch 1, mask address 0, mask length 0 and an empty mask buffer.
		return readData(accessPwd, 1, 0, 0, "", memBank, startAddr, wordCnt);
	}

	@Override
	public String readData(String accessPwd, int bMatch, int dwMaskAdr, int dwMaskLen, String strMaskBuf, int ENBank, int dwENAdr, int dwENLen) {

		byte[] sendData = commandCodec.getReadSendData(accessPwd, bMatch, dwMaskAdr, dwMaskLen, strMaskBuf, ENBank, dwENAdr, dwENLen);
		CmdInfo info = usbPort.sendAndReceiveClean(sendData, true);
		if (info != null) {
			return commandCodec.parseReadData(info.data);
		}
		return null;
	}

	@Override
	public boolean writeData(String accessPwd, int memBank, int startAddr, int wordCnt,
			String data) {
		// Delegates with bMatch 1, mask address 0, mask length 0 and mask buffer "00".
		return writeData(accessPwd,1,0,0,"00", memBank, startAddr,wordCnt, data) ;
	}


	@Override
	public boolean writeData(String accessPwd, int bMatch, int dwMaskAdr, int dwMaskLen, String strMaskBuf, int ENBank, int dwENAdr, int dwENLen, String strNewData) {
		
		byte[] sendData = commandCodec.getWriteSendData(accessPwd, bMatch, dwMaskAdr, dwMaskLen, strMaskBuf, ENBank, dwENAdr, dwENLen, strNewData);
		CmdInfo info = usbPort.sendAndReceiveClean(sendData, true);
		if (info != null) {
			return commandCodec.parseWriteData(info.data);
		}
		return false;
	}

	@Override
	public boolean writeDataToEpc(String accessPwd, int bMatch, int dwMaskAdr, int dwMaskLen, String strMaskBuf, String strNewEPC) {
		
		// The new EPC must be a non-empty string whose length is a multiple of four characters;
		// otherwise IllegalArgumentException is thrown before anything is sent.
		if (strNewEPC == null || strNewEPC.length() == 0 || strNewEPC.length() % 4 != 0) {
			throw new java.lang.IllegalArgumentException("Write data of the length of the string must be in multiples of four!");
		}
		// PC + "00" + 新EPC，从EPC区地址1开始写
		String PC = StringUtility.byte2HexString((byte) (LengthDivider.lengthDivide(strNewEPC, 2, 2) << 3));
        String str = PC + "00" + strNewEPC;
        // Writes the combined string to bank 1 from address 1. The length comes from LengthDivider
        // on the combined string, not on the EPC alone.
        return writeData(accessPwd, bMatch, dwMaskAdr, dwMaskLen, strMaskBuf, 1, 1, LengthDivider.lengthDivide(str, 2, 2), str);
	}
	
	@Override
	public boolean writeDataToEpc(String accessPwd, String data) {
		// Unlike the other short forms, this one passes bMatch 0, with mask "00".
		return writeDataToEpc(accessPwd, 0, 0, 0, "00", data);
	}

	@Override
	public boolean blockWriteData(String strPwd, int bMatch, int dwMaskAdr, int dwMaskLen, String strMaskBuf,
			int dwENBank, int dwENAdr, int dwENLen, String strBlockData) {
		
		// bMatch, bank and length are narrowed to char, so only their low 16 bits reach the codec;
		// the address stays an int.
		byte[] sendData = commandCodec.blockWriteDataSendData(strPwd, (char)bMatch, dwMaskAdr, dwMaskLen, strMaskBuf, (char)dwENBank, dwENAdr, (char)dwENLen, strBlockData);
		CmdInfo info = usbPort.sendAndReceiveClean(sendData, true);
		if (info != null) {
			return commandCodec.parseBlockWriteData(info.data);
		}
		return false;
	}


	@Override
	public boolean eraseData(String strPwd, int bMatch, int dwMaskAdr, int dwMaskLen, String strMaskBuf, int dwENBank, int dwENAdr, int dwENLen) {

		byte[] sendData = commandCodec.blockEraseDataSendData(strPwd, (char)bMatch, dwMaskAdr, dwMaskLen, strMaskBuf, (char)dwENBank, dwENAdr, (char)dwENLen);
		CmdInfo info = usbPort.sendAndReceiveClean(sendData, true);
		if (info != null) {
			return commandCodec.parseBlockEraseDataData(info.data);
		}
		return false;
	}

	@Override
	public boolean setFilter(int rule, int dwMaskAdr, int dwMaskLen, String strMaskBuf) {
		
		byte[] sendData = commandCodec.setFilterSendData((char)rule, dwMaskAdr, dwMaskLen, strMaskBuf);
		CmdInfo info = usbPort.sendAndReceiveClean(sendData, true);
		if (info != null) {
			return commandCodec.parseSetFilterData(info.data);
		}
		return false;
	}

	@Override
	public boolean killTag(String accessPwd) {
		// Uses bMatch 1 with mask address and length 0, and passes accessPwd again as the mask
		// buffer argument.
		return killTag(accessPwd, 1, 0, 0, accessPwd);
	}
	
	@Override
	public boolean killTag(String accessPwd, int bMatch, int dwMaskAdr, int dwMaskLen, String strMaskBuf) {
		
		byte[] sendData = commandCodec.getKillSendData(accessPwd, bMatch, dwMaskAdr, dwMaskLen, strMaskBuf);
		CmdInfo info = usbPort.sendAndReceiveClean(sendData, true);
		if (info != null) {
			return commandCodec.parseKillData(info.data);
		}
		return false;
	}

	@Override
	public boolean setProtocol(int protocol) {
		
		byte[] sendData = commandCodec.setProtocolSendData(protocol);
		CmdInfo info = usbPort.sendAndReceiveClean(sendData, true);
		if (info != null) {
			return commandCodec.parseSetProtocolData(info.data);
		}
		return false;
	}

	@Override
	public int getProtocol() {
		
		byte[] sendData = commandCodec.getProtocolSendData();
		CmdInfo info = usbPort.sendAndReceiveClean(sendData, true);
		if (info != null) {
			return commandCodec.parseGetProtocolData(info.data);
		}
		
		return -1;
	}
	
	@Override
	public boolean setEPCMode() {
		
		byte[] sendData = commandCodec.setEPCModeSendData();
		CmdInfo info = usbPort.sendAndReceiveClean(sendData, true);
		if (info != null) {
			// inventoryMode is replaced only when the codec reports success, so the parser's rule
			// changes only after the reader accepts the mode.
			if (commandCodec.parseSetEPCModeData(info.data)) {
				inventoryMode=new InventoryModeEntity.Builder()
						.setMode(InventoryModeEntity.MODE_EPC)
						.build();
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean setEPCAndTIDMode() {
		
		byte[] sendData = commandCodec.setEPCAndTIDModeSendData();
		CmdInfo info = usbPort.sendAndReceiveClean(sendData, true);
		if (info != null) {
			if (commandCodec.parseSetEPCAndTIDModeData(info.data)) {
				inventoryMode=new InventoryModeEntity.Builder()
						.setMode(InventoryModeEntity.MODE_EPC_TID)
						.build();
				return true;
			}
		}
		return false;
	}
	
	@Override
	public boolean setEPCAndTIDUserMode(int address, int length) {
		
		byte[] sendData = commandCodec.setEPCAndTIDUserModeSendData(address, length);
		CmdInfo info = usbPort.sendAndReceiveClean(sendData, true);
		if (info != null) {
			if (commandCodec.parseSetEPCAndTIDUserModeData(info.data)) {
				// The stored entity records only the mode. The address and length sent to the
				// reader are not kept in it.
				inventoryMode=new InventoryModeEntity.Builder()
						.setMode(InventoryModeEntity.MODE_EPC_TID_USER)
						.build();
				return true;
			}
		}
		return false;
	}

	
	@Override
	public int getTemperature() {
		
		byte[] sendData = commandCodec.getTemperatureSendData();
		CmdInfo info = usbPort.sendAndReceiveClean(sendData, true);
		if (info != null) {
			return commandCodec.parseTemperatureData(info.data);
		}
		return -1;
	}

	@Override
	public boolean setGen2(Gen2Entity gen2Entity) {
		
		int selectTarget=gen2Entity.getSelectTarget();
		int selectAction=gen2Entity.getSelectAction();
		int selectTruncate=gen2Entity.getSelectTruncate();
		int q=gen2Entity.getQ();
		int startQ=gen2Entity.getStartQ();
		int minQ=gen2Entity.getMinQ();
		int maxQ=gen2Entity.getMaxQ();
		int queryDR=gen2Entity.getQueryDR();
		int queryM=gen2Entity.getQueryM();
		int queryTRext=gen2Entity.getQueryTRext();
		int querySel=gen2Entity.getQuerySel();
		int querySession=gen2Entity.getQuerySession();
		int queryTarget=gen2Entity.getQueryTarget();
		int linkFrequency=gen2Entity.getLinkFrequency();

		byte[] sendData = commandCodec.setGen2SendData((char)selectTarget,(char)selectAction,(char)selectTruncate,(char)q,(char)startQ,(char)minQ,(char)maxQ,
				(char)queryDR,(char)queryM,(char)queryTRext,(char)querySel,(char)querySession,(char)queryTarget,(char)linkFrequency);
		
		CmdInfo info = usbPort.sendAndReceiveClean(sendData, true);
		if (info != null) {
			return commandCodec.parseSetGen2Data(info.data);
		}
		return false;
	}

	@Override
	public Gen2Entity getGen2() {
		byte[] sendData = commandCodec.getGen2SendData();
		CmdInfo info = usbPort.sendAndReceiveClean(sendData, true);
		if (info != null) {

			byte[] data = commandCodec.parseGetGen2Data(info.data);
			// Fields are read from positions 0 to 13, so a non-empty reply shorter than fourteen
			// values would throw ArrayIndexOutOfBoundsException.
			if (data != null && data.length > 0) {
				char[] gen2Params = StringUtility.bytesTochars(data,data.length);
				Gen2Entity gen2 = new Gen2Entity();
				gen2.setSelectTarget(gen2Params[0]);
				gen2.setSelectAction(gen2Params[1]);
				gen2.setSelectTruncate(gen2Params[2]);
				
				gen2.setQ(gen2Params[3]);
				gen2.setStartQ(gen2Params[4]);
				gen2.setMinQ(gen2Params[5]);
				gen2.setMaxQ(gen2Params[6]);
				
				gen2.setQueryDR(gen2Params[7]);
				gen2.setQueryM(gen2Params[8]);
				gen2.setQueryTRext(gen2Params[9]);
				gen2.setQuerySel(gen2Params[10]);
				
				gen2.setQuerySession(gen2Params[11]);
				gen2.setQueryTarget(gen2Params[12]);
				gen2.setLinkFrequency(gen2Params[13]);
				return gen2;
			}
		
		}

		return null;
	}
	
	@Override
	public void setKeyEventCallback(KeyEventCallback eventCallback) {
		
		LogUtility_qcom.myLogDebug(logTag, "setKeyEventCallback=" + eventCallback);
		if (usbPort != null) {
			// Key events are delivered by the bridge, not by this class; the callback is only
			// handed on.
			usbPort.setKeyEventCallback(eventCallback);
		}
	}
	

	@Override
	public List<UsbDevice> getUsbDeviceList(Context context) {
		
		if (usbPort != null) {
			return usbPort.getDeviceList(context);
		}
		return null;
	}

	/**
	 * 获取电池电量信息
	 */
	@Override
	public int getBattery() {
		
		byte[] sendData = commandCodec.getBatterySendData();
		CmdInfo info = usbPort.sendAndReceiveClean(sendData, true);
		if (info != null) {
			return commandCodec.parseBatteryData(info.data);
		}
		return -1;
	}

	@Override
	public boolean setBeep(boolean isEnable) {

		byte[] sendData = commandCodec.getBeepSendData(isEnable);
		CmdInfo info = usbPort.sendAndReceiveClean(sendData, true);
		if (info != null) {
			return commandCodec.parseBeepData(info.data);
		}
		return false;
	}

	@Override
	public boolean triggerBeep(int duration) {

		byte[] sendData = commandCodec.setBeepTimeOfDurationSendData(duration);
		CmdInfo info = usbPort.sendAndReceiveClean(sendData, true);
		if (info != null) {
			return commandCodec.parseSetBeepTimeOfDuration(info.data);
		}
		return false;
	}

	public final boolean setBarcodeScanTimeout(BarcodeScanTimeoutEntity entity) {
		if (entity == null) {
			return false;
		}
		// "@" 前缀表示保存设置，"#" 表示不保存
		String command = entity.isSave() ? "@ORTSET" + entity.getTimeout() : "#ORTSET" + entity.getTimeout();
		// Example: a save flag with timeout 5000 gives the text "@ORTSET5000". Its bytes, encoded
		// in the platform default charset, become the payload of a frame with command byte 121.
		byte[] sendData = commandCodec.makeSendData((byte) 121, command.getBytes());
		// The setting is taken when the reader answers it.
		return usbPort.sendAndReceiveClean(sendData, true) != null;
	}

	@Override
	public String scanBarcode() {
		byte[] result = scanBarcodeToBytes();
		if (result != null) {
			return new String(result);
		}
		return null;
	}

	/**
	 * Works asynchronously: it registers the callback on the bridge, then sends the scan frame
	 * without waiting for a reply. It returns true when sendData reports a non-negative result.
	 */
	public synchronized boolean startScanBarcode(BarcodeDecodeCallback callback) {

		usbPort.setBarcodeDecodeCallback(callback);
		byte[] data = commandCodec.getScanBarcodeSendData();
		return usbPort.sendData(data) >= 0;

	}
	
	// 发送停止扫码命令，不等待返回
	public void sendRawCommand() {
		byte[] data = commandCodec.setBarcodeModeTwoSendData();
		usbPort.sendData(data);
	}

    /**
     * 扫条码
     *
     * @return 条码字节。如果超时返回null
     */
    @Override
	public byte[] scanBarcodeToBytes() {
		
		byte[] sendData = commandCodec.getScanBarcodeSendData();
		// Waits for a reply using a timeout value of 3000 passed to the bridge.
		CmdInfo info = usbPort.sendAndReceiveWithTimeout(sendData, true,3000);
		if (info != null) {
			return commandCodec.parseBarcodeData(info.data);
		}
		//超时 发取消
		byte[] stopData = commandCodec.setBarcodeModeTwoSendData();
		// The reply to the stop frame is waited for up to 500 and then ignored; the method returns
		// null either way.
		usbPort.sendAndReceiveWithTimeout(stopData, true,500);
		return null;
	}
	
	@Override
	public boolean setBarcodeTypeInSSIID(boolean isStart) {

		byte[] sendData = commandCodec.setBarcodeFlagAltSendData(isStart);
		CmdInfo info = usbPort.sendAndReceiveClean(sendData, true);
		if (info != null) {
			return commandCodec.parseBarcodeFlagAltData(info.data);
		}
		return false;
	}

	@Override
	public int getBarcodeTypeInSSIID() {

		byte[] sendData = commandCodec.getBarcodeRepeatSendData();
		CmdInfo info = usbPort.sendAndReceiveClean(sendData, true);
		if (info != null) {
			return commandCodec.parseBarcodeRepeatData(info.data);
		}
		return -1;
	}

	@Override
	public BarcodeResult startScanBarcode() {
		return null;
	}

	@Override
	public boolean setCW(int value) {
		
		byte[] sendData = commandCodec.setCWSendData((char)value);
		CmdInfo info = usbPort.sendAndReceiveClean(sendData, true);
		if (info != null) {
			return commandCodec.parseSetCWData(info.data);
		}
		return false;
	}

	@Override
	public int getCW() {
		
		byte[] sendData = commandCodec.getCWSendData();
		CmdInfo info = usbPort.sendAndReceiveClean(sendData, true);
		if (info != null) {
			return commandCodec.parseGetCWData(info.data);
		}
		return -1;
	}

	@Override
	public boolean setFreHop(float value) {
		
		// The value is multiplied by 1000 and truncated toward zero; for example, 902.75 is sent
		// as 902750.
		byte[] sendData = commandCodec.setJumpFrequencySendData((int) (value * 1000));
		CmdInfo info = usbPort.sendAndReceiveClean(sendData, true);
		if (info != null) {
			return commandCodec.parseSetJumpFrequencyData(info.data);
		}
		return false;
	}

	@Override
	public boolean uhfBlockPermalock(String accessPwd, int bMatch, int dwMaskAdr, int dwMaskLen, String strMaskBuf, int nReadLock, int nPtr, int nMaskLen, int nRange, byte[] lockBuf) {
		return false;
	}

	@Override
	public boolean setRFLink(int value) {
		
		byte[] sendData = commandCodec.setRFLinkSendData(value);
		CmdInfo info = usbPort.sendAndReceiveClean(sendData, true);
		if (info != null) {
			return commandCodec.parseSetRFLinkData(info.data);
		}
		return false;
	}

	@Override
	public int getRFLink() {
		
		byte[] sendData = commandCodec.getRFLinkSendData();
		CmdInfo info = usbPort.sendAndReceiveClean(sendData, true);
		if (info != null) {
			return commandCodec.parseGetRFLinkData(info.data);
		}
		return -1;
	}

	@Override
	public boolean setFastID(boolean isFastID) {
		
		// The boolean is sent as 1 or 0.
		byte[] sendData = commandCodec.setFastIdSendData(isFastID? 1: 0);
		CmdInfo info = usbPort.sendAndReceiveClean(sendData, true);
		if (info != null) {
			return commandCodec.parseFastIdData(info.data);
		}
		return false;
	}

	@Override
	public boolean setTagFocus(boolean isAFSwitch) {
		
		byte[] sendData = commandCodec.setTagfocusSendData(isAFSwitch ? (char) 1 : (char) 0);
		CmdInfo info = usbPort.sendAndReceiveClean(sendData, true);
		if (info != null) {
			return commandCodec.parseSetTagfocusData(info.data);
		}
		return false	;
	}

	@Override
	public boolean uhfJump2Boot() {
		// Same frame as uhfJump2BootSTM32, but with install 1 instead of 0.
		char install = 1;
        byte[] sendData = commandCodec.uhfJump2BootSendData(install);
        CmdInfo info = usbPort.sendAndReceiveClean(sendData, true);
        if (info != null)
            return commandCodec.parseUHFJump2BootData(info.data);
        return false;
	}

	@Override
	public boolean uhfJump2Boot(int install) {
		
        byte[] sendData = commandCodec.uhfJump2BootSendData((char) install);

        CmdInfo info = usbPort.sendAndReceiveClean(sendData, true);
        if (info != null)
            return commandCodec.parseUHFJump2BootData(info.data);

        return false;
	}

	@Override
	public boolean uhfJump2BootSTM32() {
		
		char install = 0;
        byte[] sendData = commandCodec.uhfJump2BootSendData(install);
        CmdInfo info = usbPort.sendAndReceiveClean(sendData, true);
        if (info != null)
            return commandCodec.parseUHFJump2BootData(info.data);
        return false;
	}

	@Override
	public boolean uhfStartUpdate() {
		
        byte[] sendData = commandCodec.uhfStartUpdateSendData();
        CmdInfo info = usbPort.sendAndReceiveClean(sendData, true);
        if (info != null)
            return commandCodec.parseUHFStartUpdateData(info.data);
        return false;	
		}

	@Override
	public boolean uhfUpdating(byte[] datas) {
		
        byte[] sendData = commandCodec.uhfUpdatingSendData(datas);
        CmdInfo info = usbPort.sendAndReceiveClean(sendData, true);
        if (info != null)
            return commandCodec.parseUHFUpdatingData(info.data);

		return false;
	}

	@Override
	public boolean uhfStopUpdate() {
		
        byte[] sendData = commandCodec.UHFStopUpdateSendData();
        CmdInfo info = usbPort.sendAndReceiveClean(sendData, true);
        if (info != null)
            return commandCodec.parseUHFStopUpdateData(info.data);
        return false;
	}

	// UHF盘存的时候，模块识别EPC+TID或EPC+TID+用户数据时，模块返回数据的规则
	public InventoryModeEntity inventoryMode = null;
	
	@Override
	public InventoryModeEntity getEPCAndTIDUserMode() {

		byte[] sendData = commandCodec.getEPCTIDModeSendData((char)0,(char)0);
		CmdInfo info = usbPort.sendAndReceiveClean(sendData, true);
		if (info != null) {

			byte[] data = commandCodec.parseGetEPCTIDModeData(info.data);
			
			if (data != null && data.length > 0) {

				InventoryModeEntity.Builder builder= new InventoryModeEntity.Builder();
				builder.setMode(data[0]);
				if (data[0] == InventoryModeEntity.MODE_EPC_TID_USER) {	
					// The bytes are signed, so a raw value of 0x90 arrives here as -112.
					builder.setUserOffset((int) data[1]);
					builder.setUserLength((int) data[2]);
				}else if (data[0] == InventoryModeEntity.MODE_EPC_RESERVED) {	
					builder.setReservedOffset((int) data[1]);
					builder.setReservedLength((int) data[2]);
				}else if (data[0] == InventoryModeEntity.MODE_EPC_TID_RESERVED) {	
					builder.setReservedOffset((int) data[1]);
					builder.setReservedLength((int) data[2]);
				}else if (data[0] == InventoryModeEntity.MODE_EPC_MEMORY_BANK_EPC) {	
					builder.setEpcOffset((int) data[1]);
					builder.setEpcLength((int) data[2]);
				}else if (data[0] == InventoryModeEntity.MODE_EPC_MEMORY_BANK_TID) {	
					builder.setTidOffset((int) data[1]);
					builder.setTidLength((int) data[2]);
				}else if (data[0] == InventoryModeEntity.MODE_EPC_MEMORY_BANK_USER) {	
					builder.setUserOffset((int) data[1]);
					builder.setUserLength((int) data[2]);
				}

				inventoryMode = builder.build();
				return inventoryMode;
			}
		}
		return null;
	}


	@Override
	public boolean eraseData(String accessPwd, int memBank, int startAddr, int wordCnt) {
		// Delegates with bMatch 1, mask address 0, mask length 0 and mask buffer "00".
		return eraseData(accessPwd, 1, 0, 0, "00", memBank, startAddr, wordCnt);
	}

	@Override
	public int getAllTagTotalFromFlash() {

		byte[] sendData = commandCodec.btGetAllTagNumFromFlashSendData();
		CmdInfo info = usbPort.sendAndReceiveClean(sendData, true);
		if (info != null) {
			return commandCodec.parseBtGetAllTagNumFromFlashData(info.data);
		}
		return -1;
	}

	@Override
	public int getNewTagTotalFromFlash() {

		byte[] sendData = commandCodec.btGetNewTagNumFromFlashSendData();
		CmdInfo info = usbPort.sendAndReceiveClean(sendData, true);
		if (info != null) {
			return commandCodec.parseBtGetNewTagNumFromFlashData(info.data);
		}
		return -1;
	}

	@Override
	public int getFastID() {

		byte[] sendData = commandCodec.getFastIDSendData();
		CmdInfo info = usbPort.sendAndReceiveClean(sendData, true);
		if (info != null) {
			return commandCodec.parseGetFastIdData(info.data);
		}
		return -1;
	}

	@Override
	public int getTagfocus() {

		byte[] sendData = commandCodec.getTagfocusSendData();
		CmdInfo info = usbPort.sendAndReceiveClean(sendData, true);
		if (info != null) {
			return commandCodec.parseGetTagfocusData(info.data);
		}
		return -1;
	}

	@Override
	public boolean deleteAllTagToFlash() {

		byte[] sendData = commandCodec.btDeleteAllTagToFlashSendData();
		CmdInfo info = usbPort.sendAndReceiveClean(sendData, true);
		if (info != null) {
			return commandCodec.parseBtDeleteAllTagToFlashData(info.data);
		}
		return false;
	}

	@Override
	public List<UHFTAGInfo> getTagDataFromFlash() {

		byte[] sendData = commandCodec.btGetTagDataFromFlashSendData();
		CmdInfo info = usbPort.sendAndReceiveClean(sendData, true);
		if (info != null) {
			byte[] data = commandCodec.parseBtGetTagDataFromFlashData(info.data);
			if (data != null&&data.length>0) {

				List<UHFTAGInfo> list = new ArrayList<UHFTAGInfo>();

				// 第一个字节为标签数，之后每个标签为 长度 + EPC
				int size = (int) data[0] & 0x00ff;
				int index = 1;
				for (int i = 0; i < size; i++) {

					UHFTAGInfo tag = new UHFTAGInfo();
					// Trace: the data [2, 2, AA, BB, 1, CC] gives two tags, with EPC bytes AA BB
					// and CC. The length byte is not masked, so a value of 0x80 or above is
					// negative, and copyOfRange then throws. A length past the end of the data is
					// padded with zero bytes.
					int epcSize = data[index];
					index++;
					byte[] epcBuffer = Arrays.copyOfRange(data, index, index + epcSize);
					tag.setEPC(StringUtility.bytesHexString(epcBuffer, epcBuffer.length));
					index = index + epcSize;

					list.add(tag);

				}

				return list;

			}

		}
		return null;
	}
	
	@Override
	public boolean setReaderAwaitSleepTime(int time) {

		// Accepts 0 to 254 inclusive; any other value throws IllegalArgumentException before
		// anything is sent.
		if (time < 0 || time >= 255) {
			throw new IllegalArgumentException();
		}

		byte[] sendData = commandCodec.setReaderAwaitSleepTimeSendData((char) time);
		CmdInfo info = usbPort.sendAndReceiveClean(sendData, true);
		if (info != null) {
			return commandCodec.parseSetReaderAwaitSleepTimeData(info.data);
		}
		return false;
	}

	@Override
	public int getReaderAwaitSleepTime() {

		byte[] sendData = commandCodec.getReaderAwaitSleepTimeSendData();
		CmdInfo info = usbPort.sendAndReceiveClean(sendData, true);
		if (info != null) {
			return commandCodec.parseGetReaderAwaitSleepTimeData(info.data);
		}
		return -1;
	}

	
	/**
	 * At most one polling thread is referenced at a time; start reuses it and stop clears it.
	 */
	public InventoryThread inventoryThread=null;
	
	private synchronized void startInventoryThread() {
		
		LogUtility_qcom.myLogDebug(logTag, "startInventoryThread  inventoryCallback=" + inventoryCallback);
		// Without a callback no thread is created, so tags must be pulled through
		// readTagFromBuffer.
		if (inventoryCallback == null) {
			return;
		}

		if (inventoryThread != null) {
			
			// Waking a live thread cuts short its idle wait of up to 100, so polling resumes at
			// once.
			inventoryThread.wakeUp();

		}
		if (inventoryThread == null) {

			inventoryThread = new InventoryThread();
			inventoryThread.start();
		}

	}

	private synchronized void stopInventoryThread() {

		if (inventoryThread != null) {
			inventoryThread.stopThread();
			inventoryThread = null;
		}

	}
	
	
	@Override
	public boolean setParameter(byte[] key, byte[] value) {
		return false;
	}

	@Override
	public byte[] getParameter(byte[] key) {
		return new byte[0];
	}

	
	public class InventoryThread extends Thread{
		
		public volatile boolean stopped = false;
		public Object lock = new Object();
		/**
		 * The time of the last tag batch, or of the last empty read during inventory; the
		 * two-second idle window is measured from it.
		 */
		public long lastActiveTime = SystemClock.elapsedRealtime();
		
		@Override
		public void run() {
			LogUtility_qcom.myLogDebug(logTag, "start InventoryThread!");
			while (!stopped) {
				
				// 未盘存且空闲超过2秒时降低轮询频率
				if (!isInventorying() && (SystemClock.elapsedRealtime()-lastActiveTime) > 2*1000) {
					
					synchronized (lock) {
						try {
							lock.wait(100);
						} catch (InterruptedException e) {
						}
					}
					continue;
					
				}
				
				List<UHFTAGInfo> list = readTagFromBufferList();
				if (list == null || list.isEmpty()) {
					try {
						synchronized (lock) {
							// During inventory an empty read refreshes lastActiveTime and waits
							// only 10, so the idle window never starts while inventory runs.
							if (isInventorying()) {
								lastActiveTime = SystemClock.elapsedRealtime();
								lock.wait(10);
							}else {
								lock.wait(200);
							}
						}
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					continue;
				}
				lastActiveTime = SystemClock.elapsedRealtime();
				// Tags are delivered on this thread, one callback per tag, so a slow callback
				// delays the next poll.
				if (inventoryCallback != null) {

					for (UHFTAGInfo tagInfo : list) {
						inventoryCallback.callback(tagInfo);
					}

				}
			}

			LogUtility_qcom.myLogDebug(logTag, "end InventoryThread!");
		}
		
		public void stopThread() {
			// The flag is set before notifying, so a thread woken from its wait sees it at the top
			// of the loop and exits.
			stopped = true;
			wakeUp();
		}
		
		public void wakeUp() {
			// notifyAll must be called while holding lock, or it throws
			// IllegalMonitorStateException.
			synchronized (lock) {
				lock.notifyAll();
			}
		}
		
	}

	@Override
	public ITagLocate getTagLocate(Context context) {
		return null;
	}

	@Override
	public boolean stopLocation() {
		return false;
	}

	@Override
	public boolean startLocation(Context context, String label, int bank, int ptr, IUHFLocationCallback callback) {
		return false;
	}

	@Override
	public boolean stopRadarLocation() {
		return false;
	}
	
	@Override
	public boolean startRadarLocation(Context context, String tag, int bank, int ptr, IUHFRadarLocationCallback callback) {
		return false;
	}

	@Override
	public boolean setDynamicDistance(int distance) {
		return false;
	}

	@Override
	public ConnectionStatus getConnectStatus() {
		return connectStatus;
	}

	@Override
	public boolean isInventorying() {
		return inventorying;
	}

	/**
	 * The thread reads this field for each batch, so a replacement takes effect at the next batch,
	 * and null suppresses delivery without stopping the thread.
	 */
	public IUHFInventoryCallback inventoryCallback=null;
	@Override
	public void setInventoryCallback(IUHFInventoryCallback callback) {
		this.inventoryCallback=callback;
	}
	
	
	@Override
	public boolean openLed() {
		
		byte[] sendData = commandCodec.openLedSendData();
		CmdInfo info = usbPort.sendAndReceiveClean(sendData, true);
		if (info != null) {
			return commandCodec.parseOpenLedData(info.data);
		}
		return false;
	}

	@Override
	public boolean closeLed() {
		
		byte[] sendData = commandCodec.closeLedSendData();
		CmdInfo info = usbPort.sendAndReceiveClean(sendData, true);
		if (info != null) {
			return commandCodec.parseCloseLedData(info.data);
		}
		return false;
	}

	@Override
	public boolean blinkOfLed(int onTime, int offTime, int count) {
		
		// onTime, offTime and count are passed to the codec unchanged.
		byte[] sendData = commandCodec.blinkOfLedSendData(onTime, offTime, count);
		CmdInfo info = usbPort.sendAndReceiveClean(sendData, true);
		if (info != null) {
			return commandCodec.parseBlinkOfLedData(info.data);
		}
		return false;
	}
	

	@Override
	public boolean factoryReset() {
		
		byte[] sendData = commandCodec.getSetSoftResetSendData();
		CmdInfo info = usbPort.sendAndReceiveClean(sendData, true);
		if (info != null) {
			return commandCodec.parseSetSoftResetData(info.data);
		}
		return false;
	}
	
	@Override
	public boolean setFastInventoryMode(FastInventoryEntity param) {

		// Unlike most other operations, this checks for CONNECTED first, so it returns false while
		// init is still CONNECTING.
		if (connectStatus != ConnectionStatus.CONNECTED) {
			return false;
		}
		byte[] sendData = commandCodec.setFastInventoryModeSendData(param);
		CmdInfo info = usbPort.sendAndReceiveClean(sendData, true);
		if (info != null) {
			return commandCodec.responseSetFastInventoryMode(info.data);
		}

		return false;
	}
	
	@Override
	public int getFastInventoryMode() {

		if (connectStatus != ConnectionStatus.CONNECTED) {
			return -1;
		}
		byte[] sendData = commandCodec.requestGetFastInventoryMode();
		CmdInfo info = usbPort.sendAndReceiveClean(sendData, true);
		if (info != null) {
			return commandCodec.responseGetFastInventoryMode(info.data);
		}

		return -1;
	
	}
	

	@Override
	public boolean setEPCAndTIDUserMode(InventoryModeEntity param) {
		
		// The default frame sends offset and length 0. The three modes below replace it with user
		// or reserved offsets and lengths; MODE_LED_TAG uses the reserved pair.
		byte[] sendData = commandCodec.setTagModeSendData(param.getMode(),0, 0);
		if (param.getMode() == InventoryModeEntity.MODE_EPC_TID_USER) {	
			sendData = commandCodec.setTagModeSendData(param.getMode(),param.getUserOffset(), param.getUserLength());
		}else if (param.getMode() == InventoryModeEntity.MODE_EPC_RESERVED) {	
			sendData = commandCodec.setTagModeSendData(param.getMode(),param.getReservedOffset(), param.getReservedLength());
		}else if (param.getMode() == InventoryModeEntity.MODE_LED_TAG) {	
			sendData = commandCodec.setTagModeSendData(param.getMode(),param.getReservedOffset(), param.getReservedLength());
		}
		
		CmdInfo info = usbPort.sendAndReceiveClean(sendData, true);
		if (info != null && commandCodec.parseSetEPCAndTIDUserModeData(info.data)) {
			// Stores the caller's entity object itself, and only after the reader confirms the
			// change.
			inventoryMode = param;
			return true;
		}
		
		return false;
	}
}
