/*
 * Drives a UHF RFID reader attached through a USB-to-serial bridge. Almost every operation follows
 * one pattern: `commandBuilder` builds a command frame, `usbPort.sendAndReceive` sends it and
 * waits for a reply, and a missing reply becomes `null`, `false` or `-1`; otherwise the parser
 * turns the reply into the result. Continuous inventory works differently: `startInventoryTag`
 * sends the start frame without waiting, sets `inventorying` and starts an `InventoryThread`,
 * which polls `readTagFromBuffer` and hands each tag to `inventoryCallback`; `stopInventory` sends
 * the stop frame with retries. Connection state changes go through `updateStatus`, and
 * `ConnectionStatusForwarder` routes the port's own status events there, ending inventory on
 * disconnect. `init` opens the port, and `setInventoryCallback` must be called before starting
 * inventory, or no polling thread is created.
 */
package com.rscja.team.qcom.deviceapi;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.os.SystemClock;
import android.util.Log;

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
import com.rscja.deviceapi.interfaces.IRFIDWithUHFUrxUsbToUart;
import com.rscja.deviceapi.interfaces.IUHFInventoryCallback;
import com.rscja.team.mtk.deviceapi.DebugLog;
import com.rscja.team.mtk.deviceapi.LogBuilder;
import com.rscja.team.qcom.uhfhandler.UhfDataHandleBase.CmdInfo;
import com.rscja.team.qcom.usb.UsbRxQueue;
import com.rscja.team.qcom.usb.pl2302.Pl2302UsbPort;
import com.rscja.team.qcom.utility.LogUtility_qcom;
import com.rscja.utility.StringUtility;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements the reader interface on top of `UhfBase`; all device traffic goes through the single
 * `usbPort` queue created in the constructor.
 */
public class QcomUhfReader2 extends UhfBase implements IRFIDWithUHFUrxUsbToUart{
	
	/**
	 * Lazily filled by `getInstance`; `volatile` lets the unsynchronized first null check see a
	 * fully constructed object.
	 */
	public static volatile QcomUhfReader2 instance=null;
	/**
	 * Read once at construction, so changing the log setting later has no effect on this instance.
	 * It gates the extra logging in several getters and setters.
	 */
	public boolean debugEnabled = LogUtility_qcom.isDebug();
	/**
	 * Builds outgoing frames and parses replies. Some methods call
	 * `UhfProtocolParser.getInstance7()` directly instead of using this field, which is assigned
	 * from that same call.
	 */
	public UhfProtocolParser commandBuilder=null;
	/**
	 * Changed only through `updateStatus`, so the user callback is told before this field changes.
	 */
	public ConnectionStatus connectionStatus = ConnectionStatus.DISCONNECTED;
	public ConnectionStatusCallback<Object> connectionCallback=null;
	public Context context=null;
	public UsbRxQueue usbPort=null;
	public IUHFInventoryCallback inventoryCallback=null;
	/**
	 * Holds the result of the last `openPort`: 0 means the port opened, any other value means it
	 * failed. It stays -1 until `init` reaches `openPort`.
	 */
	public int errCode = -1;
	public String logTag = "RFIDWithUHFUrxUart";
	/**
	 * Created lazily by `startInventoryThread` and set back to null by `stopInventoryThread`.
	 */
	public InventoryThread inventoryThread = null;
	
	/**
	 * Set true only after the start frame was sent. It is cleared by `stopInventory` or by a
	 * DISCONNECTED event from the port, and the polling thread reads it through `isInventorying`.
	 */
	public boolean inventorying=false;
	
	/**
	 * Device chosen in advance; `init(Context)` prefers it over scanning the device list.
	 */
	public UsbDevice usbDevice = null;
	public static QcomUhfReader2 getInstance(){
		
		// Double-checked locking: the lock is taken only while no instance exists, and the second
		// check stops two threads that both saw null from each creating one.
		if (instance == null) {

			synchronized (QcomUhfReader2.class) {
				if (instance == null) {
					instance = new QcomUhfReader2();

				}
			}
		}
		return instance;
	}
	
	public QcomUhfReader2(){
		
		this.commandBuilder=UhfProtocolParser.getInstance7();
		// The queue wraps the serial port and owns all reads and writes. The forwarder registered
		// below lets port-level status changes reach this reader and its callback.
		usbPort=new UsbRxQueue(new Pl2302UsbPort());
		ConnectionStatusForwarder forwarder=new ConnectionStatusForwarder();
		
		usbPort.setConnectionStatusCallback(forwarder);
	
	}
	
	@Override
	public int getErrCode() {
		return this.errCode;
	}

	@Override
	public boolean init(UsbDevice usbDevice,Context context) {
		if (context == null)
			return false;

		// A second `init` while connected returns true at once and neither reopens the port nor
		// switches to the given device.
		if (this.connectionStatus == ConnectionStatus.CONNECTED) {
			Log.d(logTag, "already connected!");
			return true;
		}

		this.context = context;
		// CONNECTING is reported before the port is opened, so the callback always sees
		// CONNECTING, then CONNECTED or DISCONNECTED.
		updateStatus(ConnectionStatus.CONNECTING, usbDevice);

		usbPort.init(context);
		// Any nonzero result counts as a failure: it is reported as DISCONNECTED and `init`
		// returns false, with the code left readable through `getErrCode`.
		this.errCode = usbPort.openPort(usbDevice);

		if (this.errCode == 0) {
			LogUtility_qcom.myLogInfo(logTag, "init()=> OPEN_SUCCESS");
			updateStatus(ConnectionStatus.CONNECTED, usbDevice);

		} else {
			LogUtility_qcom.myLogInfo(logTag, "init()=> OPEN_FAIL");
			updateStatus(ConnectionStatus.DISCONNECTED, usbDevice);
			return false;
		}
		return true;

	}
	
	@Override
	public void setUsbDevice(UsbDevice usbDevice) {
		this.usbDevice = usbDevice;
	}
	
	@Override
	public boolean init(Context context) {
		
		if (context == null)
			return false;
		// Device selection order: the device from `setUsbDevice`, else the first device the port
		// lists; a null or empty list returns false without reporting any status.
		if (this.usbDevice != null) {
			return init(this.usbDevice, context);
		}
		List<UsbDevice> deviceList = this.usbPort.getDeviceList(context);
		if ((deviceList != null) && (deviceList.size() != 0)) {
			return init(deviceList.get(0), context);
		}
		return false;
	}

	@Override
	public boolean free() {
		
		// Inventory is stopped before closing, because `stopInventory` sends its stop frame over
		// the port and refuses to run unless the status is still CONNECTED.
		if (isInventorying()) {
			stopInventory();
		}

		// `closeport` returns the device it closed, which is passed to the status callback; `free`
		// reports success whatever happened during the stop.
		UsbDevice device = this.usbPort.closeport();
		updateStatus(ConnectionStatus.DISCONNECTED, device);

		return true;
	}

	@Override
	public void setConnectionStatusCallback(
			ConnectionStatusCallback<Object> callback) {
		this.connectionCallback = callback;

	}

	@Override
	public String getVersion() {
		// Request/response pattern used by nearly every method below: build the frame, block in
		// `sendAndReceive`, and treat a null reply as failure before parsing.
		byte[] sendData = this.commandBuilder.getVersionSendData();
		CmdInfo received = this.usbPort.sendAndReceive(sendData);
		if (received == null) {
			return null;
		}
		String vesionString = this.commandBuilder
				.parseVersionData(received.data);

		LogUtility_qcom.myLogInfo(this.logTag, "getVersion() vesionString:"
				+ vesionString);
		return vesionString;
	}

	@Override
	public boolean enableBeep() {
		byte[] sendData = this.commandBuilder.getBeepSendData(true);
		CmdInfo received = this.usbPort.sendAndReceive(sendData);
		if (received == null) {
			return false;
		}
		// Success is judged by the same set-reply parser that disableBeep uses.
		return this.commandBuilder.parseBeepData(received.data);
	}

	@Override
	public boolean disableBeep() {
		byte[] sendData = this.commandBuilder.getBeepSendData(false);
		CmdInfo received = this.usbPort.sendAndReceive(sendData);
		if (received == null) {
			return false;
		}
		return this.commandBuilder.parseBeepData(received.data);
	}

	@Override
	public boolean isEnableBeep() {
		byte[] sendData = this.commandBuilder.getReaderBeepStatusSendData();
		CmdInfo received = this.usbPort.sendAndReceive(sendData);
		if (received == null) {
			return false;
		}		
		// The beep state is an int; only 1 counts as enabled, so any other value, or no reply,
		// returns false.
		int isOpen = this.commandBuilder.parseGetReaderBeepStatusData(received.data);
		if (isOpen == 1) {
			return true;
		}
		return false;
	}

	@Override
	public boolean setUhfReaderIP(ReaderIPEntity readerIP) {
		final byte[] sendData = this.commandBuilder
				.setReaderIpSendData(readerIP);
		CmdInfo received = this.usbPort.sendAndReceive(sendData);
		if (received == null)
			return false;

		return this.commandBuilder.parseSetReaderIpData(received.data);
	}

	@Override
	public ReaderIPEntity getUhfReaderIP() {
		final byte[] sendData = this.commandBuilder.getReaderIpSendData();
		CmdInfo received = this.usbPort.sendAndReceive(sendData);
		if (received == null) {
			return null;
		}
		final ReaderIPEntity IPInfo = this.commandBuilder
				.parseGetReaderIpData(received.data);

		return IPInfo;
	}

	
	
	@Override
	public ReaderIPEntity getDestIP() {
		// Uses the parser factory call directly rather than `commandBuilder`; a missing reply
		// gives null.
		final byte[] sendData = UhfProtocolParser.getInstance7().getReaderDestIpSendData();
		CmdInfo received = this.usbPort.sendAndReceive(sendData);
		if (received == null) {
			return null;
		}

		final ReaderIPEntity IPInfo = UhfProtocolParser.getInstance7().parseGetReaderDestIpData(received.data);

		return IPInfo;
	}

	@Override
	public boolean setDestIP(ReaderIPEntity readerIP) {
		final byte[] sendData = UhfProtocolParser.getInstance7().setReaderDestIpSendData(readerIP);
		CmdInfo received = this.usbPort.sendAndReceive(sendData);
		if (received == null)
			return false;
		
		return UhfProtocolParser.getInstance7().parseSetReaderDestIpData(received.data);
	}


	@Override
	public boolean setANT(List<AntennaState> antennas) {
		
		// At most 16 entries are accepted because the mask built below has exactly 16 bits; null
		// is rejected too.
		if(antennas==null||antennas.size()>16){
			return false;
		}
		
		byte [] oldAntennas=new byte[2] ;
		
		// Read-modify-write: the reader's current state is fetched first, so antennas missing from
		// `antennas` keep their present enable flag.
		List<AntennaState> curantennas = getANT();
		if(curantennas == null) {
			LogUtility_qcom.myLogDebug(logTag, "getANT fail");
			return false;
		}
		// Each requested entry overwrites the matching current entry by enum identity; if
		// `antennas` names one antenna twice, the later entry wins.
		for(AntennaState curAntenna : curantennas){
			for(AntennaState antenna:antennas){
				if(curAntenna.getAntennaName() == antenna.getAntennaName())
					curAntenna.setEnable(antenna.isEnable());
			}
		}
		
		// Packs the 16 flags into two bytes, the reverse of `getANT`: ANT1–ANT8 go to bits 0–7 of
		// byte 1, ANT9–ANT16 to bits 0–7 of byte 0. For example, ANT1 and ANT10 enabled gives
		// {0x02, 0x01}.
		for(int i=0;i<curantennas.size();i++){
			if(curantennas.get(i).isEnable()){
				if(curantennas.get(i).getAntennaName() == AntennaEnum.ANT1)
					oldAntennas[1] |= 0x01;
				else if(curantennas.get(i).getAntennaName() == AntennaEnum.ANT2)
					oldAntennas[1] |= 0x02;
				else if(curantennas.get(i).getAntennaName() == AntennaEnum.ANT3)
					oldAntennas[1] |= 0x04;
				else if(curantennas.get(i).getAntennaName() == AntennaEnum.ANT4)
					oldAntennas[1] |= 0x08;
				else if(curantennas.get(i).getAntennaName() == AntennaEnum.ANT5)
					oldAntennas[1] |= 0x10;
				else if(curantennas.get(i).getAntennaName() == AntennaEnum.ANT6)
					oldAntennas[1] |= 0x20;
				else if(curantennas.get(i).getAntennaName() == AntennaEnum.ANT7)
					oldAntennas[1] |= 0x40;
				else if(curantennas.get(i).getAntennaName() == AntennaEnum.ANT8)
					oldAntennas[1] |= 0x80;

				else if(curantennas.get(i).getAntennaName() == AntennaEnum.ANT9)
					oldAntennas[0] |= 0x01;
				else if(curantennas.get(i).getAntennaName() == AntennaEnum.ANT10)
					oldAntennas[0] |= 0x02;
				else if(curantennas.get(i).getAntennaName() == AntennaEnum.ANT11)
					oldAntennas[0] |= 0x04;
				else if(curantennas.get(i).getAntennaName() == AntennaEnum.ANT12)
					oldAntennas[0] |= 0x08;
				else if(curantennas.get(i).getAntennaName() == AntennaEnum.ANT13)
					oldAntennas[0] |= 0x10;
				else if(curantennas.get(i).getAntennaName() == AntennaEnum.ANT14)
					oldAntennas[0] |= 0x20;
				else if(curantennas.get(i).getAntennaName() == AntennaEnum.ANT15)
					oldAntennas[0] |= 0x40;
				else if(curantennas.get(i).getAntennaName() == AntennaEnum.ANT16)
					oldAntennas[0] |= 0x80;
			}
		}
		
		// The whole mask is sent at once, so every antenna's state is written even if only one
		// changed.
		byte[] sendData = this.commandBuilder.setAntSendData((char)0x01, oldAntennas);
		CmdInfo received = this.usbPort.sendAndReceive(sendData);
		if (received == null)
			return false;

		boolean ret = this.commandBuilder.parseSetAntData(received.data);

		return ret;
		
	}
	

	@Override
	public List<AntennaState> getANT() {
		
		List<AntennaState> antennas=null;
		
		byte[] sendData =this.commandBuilder.getAntSendData();
		CmdInfo received = this.usbPort.sendAndReceive(sendData);

		if (received == null) {
			return null;
		}
		byte[] antValid = this.commandBuilder
				.parseGetAntData(received.data);
		// A reply shorter than two bytes cannot hold the mask, so it is treated like no reply.
		if(antValid==null||antValid.length<2) return null;
		// Always yields 16 entries in order ANT1 to ANT16, decoded from the two mask bytes. For
		// example, antValid {0x80, 0x05} enables ANT1, ANT3 and ANT16.
		antennas =  new ArrayList<AntennaState>();
		antennas.add(new AntennaState(AntennaEnum.ANT1, (antValid[1]&0x01)==0x01));
		antennas.add(new AntennaState(AntennaEnum.ANT2, (antValid[1]&0x02)==0x02));
		antennas.add(new AntennaState(AntennaEnum.ANT3, (antValid[1]&0x04)==0x04));
		antennas.add(new AntennaState(AntennaEnum.ANT4, (antValid[1]&0x08)==0x08));
		antennas.add(new AntennaState(AntennaEnum.ANT5, (antValid[1]&0x10)==0x10));
		antennas.add(new AntennaState(AntennaEnum.ANT6, (antValid[1]&0x20)==0x20));
		antennas.add(new AntennaState(AntennaEnum.ANT7, (antValid[1]&0x40)==0x40));
		antennas.add(new AntennaState(AntennaEnum.ANT8, (antValid[1]&0x80)==0x80));
		
		antennas.add(new AntennaState(AntennaEnum.ANT9, (antValid[0]&0x01)==0x01));
		antennas.add(new AntennaState(AntennaEnum.ANT10, (antValid[0]&0x02)==0x02));
		antennas.add(new AntennaState(AntennaEnum.ANT11,(antValid[0]&0x04)==0x04));
		antennas.add(new AntennaState(AntennaEnum.ANT12, (antValid[0]&0x08)==0x08));
		antennas.add(new AntennaState(AntennaEnum.ANT13, (antValid[0]&0x10)==0x10));
		antennas.add(new AntennaState(AntennaEnum.ANT14, (antValid[0]&0x20)==0x20));
		antennas.add(new AntennaState(AntennaEnum.ANT15, (antValid[0]&0x40)==0x40));
		antennas.add(new AntennaState(AntennaEnum.ANT16, (antValid[0]&0x80)==0x80));
			

		return antennas;
	}

	@Override
	public boolean setAntennaPower(AntennaEnum ant, int dBm) {
		LogUtility_qcom.myLogDebug(this.logTag, "setPower");
		if (ant == null) {
			return false;
		}
		// Clamps the power into 1–30 dBm instead of rejecting it: 35 is sent as 30 and 0 as 1.
		if (dBm > 30) {
			dBm = 30;
		} else if (dBm < 1) {
			dBm = 1;
		}
		byte[] sendData = this.commandBuilder.setAntennaPowerSendData(ant.getValue(), dBm);
		CmdInfo received = this.usbPort.sendAndReceive(sendData);
		if (received == null) {
			return false;
		}
		boolean ret = this.commandBuilder.parseSetPowerData(received.data);
		// Prints the parsed boolean result to standard output, not an error code.
		System.out.println("setPower() err :" + ret);
		return ret;
	}

	@Override
	public int getAntennaPower(AntennaEnum ant) {
		
		// Fetches every antenna's power and searches it linearly. It returns -1 for no reply, an
		// empty list, or an antenna absent from the list.
		List<AntennaPowerEntity> aps = getAntennaPower();
		if(aps == null || aps.size() == 0) {
			return -1;
		}
		
		for(AntennaPowerEntity ap : aps) {
			if(ap.getAnt() == ant) {
				return ap.getPower();
			}
		}
		
		return -1;
	}

	@Override
	public List<AntennaPowerEntity> getAntennaPower() {
		final byte[] sendData = this.commandBuilder.getPowerSendData();
		final CmdInfo received = this.usbPort.sendAndReceive(sendData);

		if (received == null) {
			return null;
		}

		final List<AntennaPowerEntity> power = this.commandBuilder.parseAntennaPowerData(received.data);

		return power;
	}

	@Override
	public int getWorkMode() {
		final byte[] sendData = UhfProtocolParser.getInstance7().getWorkModeSendData();
		final CmdInfo received = this.usbPort.sendAndReceive(sendData);

		if (received == null) {
			return -1;
		}

		return UhfProtocolParser.getInstance7().parseGetWorkModeReceiveData(received.data);
	}

	@Override
	public boolean setWorkMode(int mode) {
		byte[] sendData = UhfProtocolParser.getInstance7().setWorkModeSendData(mode);
		CmdInfo received = this.usbPort.sendAndReceive(sendData);
		if (received == null) {
			return false;
		}

		return UhfProtocolParser.getInstance7().parseSetWorkModeReceiveData(received.data);
	}

	@Override
	public boolean setTriggerWorkModePara(int inventoryBtn, int sensitivity, int rssiFilter, int switchBtn) {
		byte[] sendData = UhfProtocolParser.getInstance7().setTriggerWorkModeParaSendData(inventoryBtn, sensitivity, rssiFilter, switchBtn);
		CmdInfo received = this.usbPort.sendAndReceive(sendData);
		if (received == null) {
			return false;
		}


		return UhfProtocolParser.getInstance7().parseSetTriggerWorkModeParaReceiveData(received.data);
	}

	@Override
	public int[] getTriggerWorkModePara() {
		byte[] sendData = UhfProtocolParser.getInstance7().getTriggerWorkModeParaSendData();
		CmdInfo received = this.usbPort.sendAndReceive(sendData);
		if (received == null) {
			return null;
		}


		return UhfProtocolParser.getInstance7().parseGetTriggerWorkModeParaReceiveData(received.data);
	}

	@Override
	public byte[] getInputStatus() {
		byte[] sendData = UhfProtocolParser.getInstance7().getIOControlSendData();
		CmdInfo received = this.usbPort.sendAndReceive(sendData);
		if (received == null) {
			return null;
		}
		return UhfProtocolParser.getInstance7().parseGetIOControlReceiveData(received.data);
	}

	@Override
	public boolean setRelayStatus(byte status) {
		// The two fixed 0x01 arguments are sent with every call, so only `status` varies.
		byte[] sendData = UhfProtocolParser.getInstance7().setIOControlSendData((byte)0x01, (byte)0x01, status);
		CmdInfo received = this.usbPort.sendAndReceive(sendData);
		if (received == null) {
			return false;
		}
		return UhfProtocolParser.getInstance7().parseSetIOControlReceiveData(received.data);
	}
	
	@Override
	public int getFrequencyMode() {

		final byte[] sendData = this.commandBuilder.getFrequencyModeSendData();

		final CmdInfo received = this.usbPort.sendAndReceive(sendData);

		if (received == null) {
			return -1;
		}

		// The parsed byte is widened to int on return, and -1 also stands for no reply.
		byte ret = this.commandBuilder.parseGetFrequencyModeData(received.data);
		if (this.debugEnabled) {
			DebugLog.log("getFrequencyMode() err :", ret, this.logTag);
		}
		return ret;
	}
	
	@Override
	public boolean setFrequencyMode(int freMode) {
		byte[] sendData = this.commandBuilder.setFrequencyModeSendData(freMode);

		CmdInfo received = this.usbPort.sendAndReceive(sendData);

		if (received == null) {
			return false;
		}

		boolean ret = this.commandBuilder.parseSetFrequencyModeData(received.data);
		if (this.debugEnabled) {
			Log.d(this.logTag, "setFrequencyMode() err :" + ret);
		}

		return ret;
	}
	

	@Override
	public boolean startInventoryTag() {

		return startInventoryTag(null);
	}
	

	@Override
	public synchronized boolean startInventoryTag(
			InventoryParameter inventoryParameter) {
		// Defaults 0x00/0x00 ask for no extra fields. Frequency point sets 0xFF/0xFE, and phase
		// sets 0xFF/0xFF; the phase check comes second, so when both are requested mode ends as
		// 0xFF.
		int metaData = 0x00;
		int mode = 0x00;
		if (inventoryParameter != null && inventoryParameter.getResultData() != null) {

			if (inventoryParameter.getResultData().isNeedFrequencyPoint()) {
				metaData = 0xFF;
				mode = 0xFE;
			}
			if (inventoryParameter.getResultData().isNeedPhase()) {
				metaData = 0xFF;
				mode = 0xFF;
			}
		}

		// If inventory already runs, this returns true without resending the start frame and
		// without replacing the stored `inventoryParameter`.
		if (this.inventorying) {
			return true;
		}
		if (startInventoryTag(metaData, mode, 0x06)) {
			// Stored only after a successful start; `readTagFromBuffer` passes it to the tag
			// parser so the extra fields are decoded.
			this.inventoryParameter = inventoryParameter;
			return true;
		}
		return false;
	}

	
	/**
	 * Synchronized with the public overload, so two callers cannot both send a start frame. The
	 * second caller sees `inventorying` already true.
	 */
	private synchronized boolean startInventoryTag(int metaData, int mode,	int timeout) {
		
		if(this.inventorying ) return true;
		
		byte[] sendData = this.commandBuilder.setInventoryStartParamSendData(new byte[]{(byte) metaData, (byte) mode});
		
		// `sendData` does not wait for a reply; a result of 0 or less means nothing went out, and
		// the flag stays false.
		int result = this.usbPort.sendData(sendData);
		if (result <= 0) {
			return false;
		}
		
		// Set before the thread starts, so the thread's first empty polls use the short 10 ms
		// wait.
		this.inventorying=true;
		
		// With no inventory callback set, no thread is started; tags then stay queued until the
		// caller polls `readTagFromBuffer` itself.
		startInventoryThread();

		

		return true;
	}
	

	
	@Override
	public synchronized boolean factoryReset() {
		byte[] sendData = this.commandBuilder.getSetSoftResetSendData();
		CmdInfo received = this.usbPort.sendAndReceive(sendData);
		if (received == null) {
			return false;
		}

		boolean ret = this.commandBuilder.parseSetSoftResetData(received.data);

		return ret;
	}
	


	@Override
	public boolean setFastInventoryMode(FastInventoryEntity parameter) {

		byte[] sendData = this.commandBuilder.setFastInventoryModeSendData(parameter);

		CmdInfo received = this.usbPort.sendAndReceive(sendData);

		if (received != null) {
			return this.commandBuilder.responseSetFastInventoryMode(received.data);
		}

		return false;
	}
	
	@Override

	public int getFastInventoryMode() {

		byte[] sendData = this.commandBuilder.requestGetFastInventoryMode();

		CmdInfo received = this.usbPort.sendAndReceive(sendData);

		if (received != null) {
			return this.commandBuilder.responseGetFastInventoryMode(received.data);
		}

		return -1;
	}
	
	@Override
	public UHFTAGInfo readTagFromBuffer() {
		
		
		// Takes the next queued reply frame; null means nothing has arrived yet.
		CmdInfo cmdInfo =this.usbPort.getReceivedData();

		if (cmdInfo == null) {
			
			return null;
		}
		
		// A new rule each call, asking for the antenna number and carrying the current inventory
		// parameters, so the parser knows whether phase or frequency data follow.
		TagInfoRule tagRule = new TagInfoRule();
		tagRule.setContainAnt(true);
		tagRule.setInventoryParameter(inventoryParameter);
		return commandBuilder.parseTagEpcTidUser(cmdInfo, tagRule);
	}

	@Override
	public synchronized boolean stopInventory() {

		// Returns false when no inventory is running, so repeated stops send nothing.
		if(!this.inventorying) return false;

		
		// When not connected, the stop frame is not sent and `inventorying` stays true.
		if (getConnectStatus() != ConnectionStatus.CONNECTED) {
			LogUtility_qcom.myLogDebug(logTag, "stopInventory ConnectStatus not CONNECTED");
			return false;
		}
		byte[] sendData = this.commandBuilder.getStopInventorySendData();
		
		int count=0;
		
		// Up to three attempts, each waiting at most 1000 ms for a reply; the loop ends on the
		// first reply of any content.
		do{	
			
			CmdInfo received=this.usbPort.sendAndReceiveWithControl(sendData,1000);
			
			//动作执行成功，随即停止
			if(received!=null)
				break;
			count++;
			
		}while( count < 3);
		
		
		// Cleared and true returned even when all three attempts got no reply. The polling thread
		// keeps running and falls back to 200 ms waits.
		this.inventorying=false;

		return true;
	}

	@Override
	public String generateLockCode(ArrayList<Integer> selectParam, int lockMode) {
		
		// Null or empty select parameters and negative modes return null; any other value outside
		// 0x10, 0x20, 0x30 and 0x40 throws. For example, -1 gives null, while 5 throws.
		if(selectParam==null||selectParam.size()==0)
			return null;
	
		if(lockMode<0){
			return null;
		}
		
		if(lockMode!=0x10&&lockMode!=0x20&&lockMode!=0x30&&lockMode!=0x40)
			throw new IllegalArgumentException("lockMode error");
		
		return UhfProtocolParser.getInstance7().generateLockCode(selectParam, lockMode);
	}


	@Override
	public boolean lockMem(String password, int selectMode, int lockMemBank,int lockType,String accessEpcMatch, String lockCode) {
		byte[] sendData = this.commandBuilder.getLockSendData(password,
				selectMode, lockMemBank, lockType, accessEpcMatch, lockCode);
		CmdInfo received = this.usbPort.sendAndReceive(sendData);
		if (received == null) {
			return false;
		}

		// The debug branch returns the same value as the line after it; it only adds a log entry.
		boolean ret = this.commandBuilder.parseLockData(received.data);
		if (this.debugEnabled) {
			Log.d(this.logTag, "lockMem() err :" + ret);
			return ret;
		}
		return ret;
	}

	
	
	@Override
	public boolean lockMem(String accessEpcMatch, String lockCode) {
		
		// The converted results are not kept.
		StringUtility.hexString2Chars(accessEpcMatch);
		StringUtility.hexString2Chars(lockCode);
		
		// Delegates to the six-argument form with selectMode 1, lockMemBank 0, lockType 0 and an
		// empty match string; `accessEpcMatch` goes into that form's password slot. The log below
		// runs only on failure.
		boolean ret= lockMem(accessEpcMatch,1, 0x00, 0x00, "", lockCode);
		if (ret) {
			return true;
		}

		if (this.debugEnabled) {
			Log.d(this.logTag, "lockMem() err :" + ret);
		}
		return false;
	}

	@Override
	public UHFTAGInfo inventorySingleTag() {
		byte[] sendData = this.commandBuilder.getInventorySingleTagSendData();
		CmdInfo received = this.usbPort.sendAndReceive(sendData);
		if (received == null) {
			return null;
		}

		return this.commandBuilder
				.parseInventorySingleTagData(received.data);
	}
	

	@Override
	public String readData(String password, int memBank, int offset, int len) {
		// An empty or non-hex password returns null before any frame is sent. Otherwise it reads
		// with selectMode 1, startAddr 0, maskWordLen 0 and mask "00".
		if (!StringUtility.isEmpty(password)) {
			return !StringUtility.isHexNumberRex(password) ? null : readData(
					password, 1, 0, 0, "00", memBank, offset, len);
		}
		return null;
	}
	
	@Override
	public String readData(String accessPassword, int selectMode,
			int startAddr, int maskWordLen, String maskWord, int memBank,
			int offset, int len) {
		byte[] sendData = this.commandBuilder.getReadSendData(accessPassword,
				selectMode, startAddr, maskWordLen, maskWord, memBank, offset, len);
		CmdInfo received = this.usbPort.sendAndReceive(sendData);
		if (received == null) {
			return null;
		}

		String data = this.commandBuilder.parseReadData(received.data);

		return data;
	}
	
	@Override
	public boolean writeData(String password, int memBank, int startAddr, int len, String data) {
		if (StringUtility.isEmpty(password)) {
			return false;
		}
		if (StringUtility.isEmpty(data)) {
			return false;
		}
		// Delegates with selectMode 1, startAddr 32, maskWordLen 0 and mask "00"; empty password
		// or data returns false without sending.
		return writeData(password, 1, 32, 0, "00", memBank, startAddr, len, data);
	}
	

	@Override
	public boolean writeData(String password, int selectMode, int startAddr,
			int maskWordLen, String maskWord, int memBank, int offset, int len, String data) {
		byte[] sendData = this.commandBuilder.getWriteSendData(password, selectMode, startAddr, maskWordLen, maskWord, memBank, offset, len, data);
		CmdInfo received = this.usbPort.sendAndReceive(sendData);
		if (received == null) {
			return false;
		}

		boolean ret = this.commandBuilder.parseWriteData(received.data);

		return ret;
	}


	@Override
	public boolean writeDataToEpc(String password, int selectMode,
			int startAddr, int maskWordLen, String maskWord, String newEPC) {
		// The new EPC must be whole 16-bit words in hex, four characters each; empty, null or
		// ragged input throws instead of returning false.
		if (newEPC == null || newEPC.length() == 0 || newEPC.length() % 4 != 0) {
			throw new IllegalArgumentException(
					"Write data of the length of the string must be in multiples of four!");
		}

		// The length from `LengthDivider` is shifted left 3 bits into the high bits of the first
		// PC byte, and "00" is appended as the second PC byte. For example, a length of 6 gives
		// 0x30 and PC "3000". The byte cast keeps only the low 8 bits, so lengths above 31 wrap.
		String epcLen = StringUtility.byte2HexString((byte) (LengthDivider
				.lengthDivide(newEPC, 2, 2) << 3));

		String newPC = epcLen + "00";

		String data = newPC + newEPC;

		// Writes the PC and EPC together into bank 1 starting at word offset 1, with the length
		// taken from the combined string.
		return writeData(password, selectMode, startAddr, maskWordLen, maskWord, 1, 1, LengthDivider.lengthDivide(data, 2, 2), data);
	}

	@Override
	public boolean writeDataToEpc(String password, String newEPC) {
		// Uses selectMode 0 here, unlike the other short forms in this class, which use 1.
		return writeDataToEpc(password, 0, 0, 0, "00", newEPC);
	}

	@Override
	public boolean blockWriteData(String password, int selectMode,
			int startAddr, int maskWordLen, String maskWord, int memBank, int offset, int len, String data) {
		
		// `selectMode`, `memBank` and `len` are narrowed to `char`, so only their low 16 bits
		// reach the frame.
		byte[] sendData = this.commandBuilder.blockWriteDataSendData( password,
				(char) selectMode, startAddr, maskWordLen, maskWord, 
				(char) memBank,offset, (char) len, data);

		
		CmdInfo received = this.usbPort.sendAndReceive(sendData);
		if (received == null) {
			return false;
		}
		boolean ret = this.commandBuilder.parseBlockWriteData(received.data);

		return ret;
	}



	@Override
	public boolean eraseData(String password, int selectMode, int startAddr,
			int maskWordLen, String maskWord, int memBank, int dataStartAddr, int dataWordLen) {
		byte[] sendData = this.commandBuilder.blockEraseDataSendData(password,
				(char) selectMode,startAddr,maskWordLen,maskWord,
				(char) memBank, dataStartAddr, (char) dataWordLen);
		CmdInfo received = this.usbPort.sendAndReceive(sendData);
		if (received == null) {
			return false;
		}
		return this.commandBuilder.parseBlockEraseDataData(received.data);
	}

	@Override
	public boolean eraseData(String password, int memBank, int dataStartAddr,
			int dataWordLen) {
		// Short form: selectMode 1, no mask (address 0, length 0, "00").
		return eraseData(password, 1, 0, 0, "00", memBank, dataStartAddr, dataWordLen);
	}
	

	@Override
	public boolean setFilter(int memBank,int startAddr, int lenToBit, String maskData) {
		byte[] sendData = this.commandBuilder.setFilterSendData((char) memBank,
				startAddr, lenToBit, maskData);
		CmdInfo received = this.usbPort.sendAndReceive(sendData);
		if (received == null) {
			return false;
		}

		boolean ret = this.commandBuilder.parseSetFilterData(received.data);

		return ret;
	}
	
	@Override
	public boolean killTag(String password) {
		// Short form with selectMode 0 and no mask.
		return killTag(password, 0, 0, 0, "00");
	}

	@Override
	public boolean killTag(String password, int selectMode, int startAddr,
			int maskWordLen, String maskWord) {
		byte[] sendData = this.commandBuilder.getKillSendData(password,
				selectMode, startAddr, maskWordLen, maskWord);
		CmdInfo received = this.usbPort.sendAndReceive(sendData);
		if (received == null) {
			return false;
		}

		boolean ret = this.commandBuilder.parseKillData(received.data);

		return ret;
	}


	@Override
	public boolean setProtocol(int protocol) {
		byte[] sendData = this.commandBuilder.setProtocolSendData(protocol);
		CmdInfo received = this.usbPort.sendAndReceive(sendData);
		if (received == null) {
			return false;
		}

		boolean ret = this.commandBuilder.parseSetProtocolData(received.data);

		return ret;
	}
	

	@Override
	public int getProtocol() {
		byte[] sendData = this.commandBuilder.getProtocolSendData();
		CmdInfo received = this.usbPort.sendAndReceive(sendData);
		if (received == null) {
			return -1;
		}
		return this.commandBuilder.parseGetProtocolData(received.data);
	}
	

	@Override
	public boolean setFreHop(float frequency) {
		// Converts the frequency to thousandths and truncates toward zero. For example, 920.125
		// becomes 920125; a value not exact in float may lose its last digit.
		int data= (int)(frequency*1000);
		byte[] sendData = this.commandBuilder.setJumpFrequencySendData(data);

		CmdInfo received = this.usbPort.sendAndReceive(sendData);

		if (received == null) {
			return false;
		}



		return this.commandBuilder.parseSetJumpFrequencyData(received.data);
	}
	

	@Override
	public boolean setRFLink(int mode) {
		byte[] sendData = this.commandBuilder.setRFLinkSendData(mode);
		CmdInfo received = this.usbPort.sendAndReceive(sendData);
		if (received == null) {
			return false;
		}

		boolean ret = this.commandBuilder.parseSetRFLinkData(received.data);


		return ret;
	}
	

	@Override
	public int getRFLink() {
		byte[] sendData = this.commandBuilder.getRFLinkSendData();
		CmdInfo received = this.usbPort.sendAndReceive(sendData);
		if (received == null) {
			return -1;
		}

		int mode = this.commandBuilder.parseGetRFLinkData(received.data);


		return mode;
	}


	@Override
	public boolean setFastID(boolean enable) {
		// The boolean maps to 0x01 for on and 0x00 for off.
		byte[] sendData = this.commandBuilder.setFastIdSendData(enable ? 0x01 : 0x00);

		CmdInfo received = this.usbPort.sendAndReceive(sendData);

		if (received == null) {
			return false;
		}



		return this.commandBuilder.parseFastIdData(received.data);
	}

	@Override
	public boolean setTagFocus(boolean enable) {
		byte[] sendData = this.commandBuilder.setTagfocusSendData(enable?(char)0x01:(char)0x00);

		CmdInfo received = this.usbPort.sendAndReceive(sendData);

		if (received == null) {
			return false;
		}



		return this.commandBuilder.parseSetTagfocusData(received.data);
	}


	@Override
	public boolean setEPCMode() {
		byte[] sendData = this.commandBuilder.setEPCModeSendData();

		CmdInfo received = this.usbPort.sendAndReceive(sendData);

		if (received == null) {
			return false;
		}



		return this.commandBuilder.parseSetEPCModeData(received.data);
	}

	@Override
	public boolean setEPCAndTIDMode() {
		byte[] sendData = this.commandBuilder.setEPCAndTIDModeSendData();

		CmdInfo received = this.usbPort.sendAndReceive(sendData);

		if (received == null) {
			return false;
		}



		return this.commandBuilder.parseSetEPCAndTIDModeData(received.data);
	}



	@Override
	public boolean setEPCAndTIDUserMode(int startAddr, int len) {
		byte[] sendData = this.commandBuilder.setEPCAndTIDUserModeSendData(startAddr, len);

		CmdInfo received = this.usbPort.sendAndReceive(sendData);

		if (received == null) {
			return false;
		}



		return this.commandBuilder.parseSetEPCAndTIDUserModeData(received.data);
	}
	


	@Override
	public InventoryModeEntity getEPCAndTIDUserMode() {
		// Both query arguments are zero for a plain read of the current mode.
		byte[] sendData = this.commandBuilder.getEPCTIDModeSendData((char)0,(char)0);
		CmdInfo received = this.usbPort.sendAndReceive(sendData);
		if (received == null) {
			return null;
		}
		byte[] data = this.commandBuilder.parseGetEPCTIDModeData(received.data);
		if(data == null) {
			return null;
		}
		
		InventoryModeEntity.Builder builder = new InventoryModeEntity.Builder();
		// `data[0]` is the mode. Only mode 2 reads `data[1]` and `data[2]`, masked to 0–255. For
		// example, {2, 0x00, 0x06} gives user offset 0 and length 6, and 0xF0 would give 240
		// instead of -16.
		builder.setMode(data[0]);
		if (data[0] == 2) {
			builder.setUserOffset(data[1]&0xff);
			builder.setUserLength(data[2]&0xff);
		}
		return builder.build();
	}


	@Override
	public int getTemperature() {
		byte[] sendData = this.commandBuilder.getTemperatureSendData();
		CmdInfo received = this.usbPort.sendAndReceive(sendData);
		if (received == null) {
			return -1;
		}
		


		int temperature = this.commandBuilder.parseTemperatureData(received.data);


		return temperature;
	}
	

	@Override
	public boolean uhfBlockPermalock(String password, int maskMem, int maskAddr,
			int maskLen, String maskData, int maskStartAddr, int maskFlagLen,
			int readLockType, int blockRange, byte[] data) {
		// Returns false at once and sends nothing to the reader.
		return false;
	}

	@Override
	public boolean setGen2(Gen2Entity gen2Entity)
	{
		// The fields are read in the same order in which they are passed to `setGen2SendData` and
		// in which `getGen2` decodes them from the reply.
		int target=gen2Entity.getSelectTarget();
		int action=gen2Entity.getSelectAction();
		int t=gen2Entity.getSelectTruncate();
		int q=gen2Entity.getQ();
		int startQ=gen2Entity.getStartQ();
		int minQ=gen2Entity.getMinQ();
		int maxQ=gen2Entity.getMaxQ();
		int dr=gen2Entity.getQueryDR();
		int code=gen2Entity.getQueryM();
		int p=gen2Entity.getQueryTRext();
		int sel=gen2Entity.getQuerySel();
		int session=gen2Entity.getQuerySession();
		int g=gen2Entity.getQueryTarget();
		int linkFrequency=gen2Entity.getLinkFrequency();
		
		if(this.debugEnabled) {
			StringBuilder sb=new StringBuilder("target=");
			LogBuilder.appendFields(target, sb, ",action=", action, ",t=");
			LogBuilder.appendFields(t, sb, ",q=", q, ",startQ=");
			LogBuilder.appendFields(startQ, sb, ",minQ=", minQ, ",maxQ=");
			LogBuilder.appendFields(maxQ, sb, ",dr=", dr, ",coding=");
			LogBuilder.appendFields(code, sb, ", p=", p, ",Sel=");
			LogBuilder.appendFields(sel, sb, ",Session=", session, ",g=");
			sb.append(String.valueOf(g));
			sb.append(",linkFrequency=");
			sb.append(String.valueOf(linkFrequency));
			
			if(this.debugEnabled) {
				Log.d(logTag,sb.toString());
			}
		}
		
		// Each int is narrowed to `char`, so only its low 16 bits are sent.
		byte[] sendData = this.commandBuilder.setGen2SendData((char)target, (char)action, (char)t, 
				(char)q, (char)startQ, (char)minQ, (char)maxQ, (char)dr, 
				(char)code, (char)p, (char)sel, (char)session, (char)g,(char)linkFrequency);
		
		CmdInfo received= this.usbPort.sendAndReceive(sendData);
		if(received==null)
			return false;
		
		return this.commandBuilder.parseSetGen2Data(received.data);
	}

	@Override
	public Gen2Entity getGen2() 
	{
		byte[] sendData = this.commandBuilder.getGen2SendData();
		
		
		CmdInfo received= this.usbPort.sendAndReceive(sendData);
		if(received==null)
			return null;
		
		// The reply must hold at least 14 bytes; the logging and the decoding below index up to
		// `data[13]` and throw on a shorter array.
		byte[] data=this.commandBuilder.parseGetGen2Data(received.data);
		if(data==null)
			return null;
		if(this.debugEnabled) {
			StringBuilder sb=new StringBuilder("target data[0]=");
			IntStringAppender.appendIntAndText(data[0], sb, ",action data[1]=");
			IntStringAppender.appendIntAndText(data[1], sb, ",t data[2]=");
			IntStringAppender.appendIntAndText(data[2], sb, ",q data[3]=");
			IntStringAppender.appendIntAndText(data[3], sb, ",startQ data[4]=");
			IntStringAppender.appendIntAndText(data[4], sb, ",minQ data[5]=");
			IntStringAppender.appendIntAndText(data[5], sb, ",maxQ data[6]=");
			IntStringAppender.appendIntAndText(data[6], sb, ",dr data[7]=");
			IntStringAppender.appendIntAndText(data[7], sb, ",coding data[8]=");
			IntStringAppender.appendIntAndText(data[8], sb, ", p data[9]=");
			IntStringAppender.appendIntAndText(data[9], sb, ",Sel data[10]=");
			IntStringAppender.appendIntAndText(data[10], sb, ",Session data[11]=");
			IntStringAppender.appendIntAndText(data[11], sb, ",g data[12]=");
			IntStringAppender.appendIntAndText(data[12], sb, ",linkFrequency data[13]=");
			sb.append(String.valueOf(data[13]));
			if(this.debugEnabled) {
				Log.d(logTag,sb.toString());
			}
		}
		// Indices 0–13 map to the entity fields in the same order `setGen2` sends them, so a
		// read-back can be passed straight to `setGen2`.
		char[] uartdata=StringUtility.bytesTochars(data, data.length);
		
		
		Gen2Entity gen2Entity= new Gen2Entity();
		
		gen2Entity.setSelectTarget(uartdata[0]);
		gen2Entity.setSelectAction(uartdata[1]);
		gen2Entity.setSelectTruncate(uartdata[2]);
		gen2Entity.setQ(uartdata[3]);
		gen2Entity.setStartQ(uartdata[4]);
		gen2Entity.setMinQ(uartdata[5]);
		gen2Entity.setMaxQ(uartdata[6]);
		gen2Entity.setQueryDR(uartdata[7]);
		gen2Entity.setQueryM(uartdata[8]);
		gen2Entity.setQueryTRext(uartdata[9]);
		gen2Entity.setQuerySel(uartdata[10]);
		gen2Entity.setQuerySession(uartdata[11]);
		gen2Entity.setQueryTarget(uartdata[12]);
		gen2Entity.setLinkFrequency(uartdata[13]);
		
		return gen2Entity;
	}
	
	@Override
	public boolean setCW(int value) {
		byte[] sendData = this.commandBuilder.setCWSendData((char)value);
		
		CmdInfo received= this.usbPort.sendAndReceive(sendData);
		if(received==null)
			return false;
		
		return this.commandBuilder.parseSetCWData(received.data);
	}
	
	@Override
	public int getCW() 
	{
		byte[] sendData = this.commandBuilder.getCWSendData();
		
		
		CmdInfo received= this.usbPort.sendAndReceive(sendData);
		if(received==null)
			return -1;
		
		return this.commandBuilder.parseGetCWData(received.data);
	}

	@Override
    public boolean uhfJump2Boot() {
		// The no-argument form sends 0x01, `uhfJump2BootSTM32` sends 0x00, and the int form sends
		// any value narrowed to `char`.
		byte[] sendData = this.commandBuilder.uhfJump2BootSendData((char)0x01);
		CmdInfo received = this.usbPort.sendAndReceive(sendData);
        if(received == null)
        	return false;
        
        return this.commandBuilder.parseUHFJump2BootData(received.data);
	}
	
	@Override
    public boolean uhfJump2Boot(int para) {
		byte[] sendData = this.commandBuilder.uhfJump2BootSendData((char)para);
		CmdInfo received = this.usbPort.sendAndReceive(sendData);
        if(received == null)
        	return false;
        
        return this.commandBuilder.parseUHFJump2BootData(received.data);
	}
	
	@Override
    public boolean uhfJump2BootSTM32() {
		byte[] sendData = this.commandBuilder.uhfJump2BootSendData((char)0x00);
		CmdInfo received = this.usbPort.sendAndReceive(sendData);
        if(received == null)
        	return false;
        
        return this.commandBuilder.parseUHFJump2BootData(received.data);
	}
	
	@Override
	public String getSTM32Version(){
		byte[] sendData = this.commandBuilder.getSTM32VersionSendData();
		CmdInfo received = this.usbPort.sendAndReceive(sendData);
		if (received == null) {
			return null;
		}

		String vesionString = this.commandBuilder.parseSTM32VersionData(received.data);
		if(this.debugEnabled) {
			Log.d(logTag,"getVersion() vesionString:"+vesionString);
		}
		return vesionString;
	}
	
	@Override
	public List<AntennaConnectState> getAntennaConnectState() {
		final byte[] sendData = UhfProtocolParser.getInstance7().getAntennaConnectStateSendData();

		final CmdInfo received = this.usbPort.sendAndReceive(sendData);
		if(received == null) {
			return null;
		}
		
		return UhfProtocolParser.getInstance7().parseGetAntennaConnectStateReceiveData(received.data);
	}
	
	@Override
	public boolean uhfStartUpdate() {
		byte[] sendData = this.commandBuilder.uhfStartUpdateSendData();
		CmdInfo received = this.usbPort.sendAndReceive(sendData);
        if(received == null) {
        	return false;
        }
        
        return this.commandBuilder.parseUHFStartUpdateData(received.data);
	}
	
	@Override
	public  boolean uhfUpdating(byte[] data){
		
		// Each call sends exactly 64 bytes. Shorter input is padded with zeros and longer input is
		// cut to its first 64 bytes; for example, 40 bytes leave positions 40–63 at zero. A null
		// array throws.
		byte[] dataArr = new byte[64];
		
		if(data.length < 64){
			for(int i = 0; i < data.length; i++){
				dataArr[i] = data[i];
			}
		} else {
			for(int i = 0; i < 64; i++){
				dataArr[i] = data[i];
			}
		}
		
		byte[] sendData = this.commandBuilder.uhfUpdatingSendData(dataArr);
		CmdInfo received = this.usbPort.sendAndReceive(sendData);
        if(received == null)
        	return false;
        
        return this.commandBuilder.parseUHFUpdatingData(received.data);
	}
	
	
	@Override
	public boolean uhfStopUpdate() {
		byte[] sendData = this.commandBuilder.UHFStopUpdateSendData();
		CmdInfo received = this.usbPort.sendAndReceive(sendData);
        if(received == null)
        	return false;
        
        return this.commandBuilder.parseUHFStopUpdateData(received.data);
	}

	
	
	
	/**
	 * The callback runs before the field is stored, so a callback that calls `getConnectStatus`
	 * still sees the previous state.
	 */
	private void updateStatus(ConnectionStatus status, Object device) {
		if (this.connectionCallback != null) {
			this.connectionCallback.getStatus(status, device);
		}
		this.connectionStatus = status;
	}

	

	/**
	 * Asks the thread to stop and drops the reference without waiting for it to exit; the thread
	 * finishes its current pass first.
	 */
	private synchronized void stopInventoryThread() {
		if (this.inventoryThread != null) {
			this.inventoryThread.requestStop();
			this.inventoryThread = null;
		}
	}
	
	/**
	 * Polls the receive queue for tags and delivers them on its own thread, so `inventoryCallback`
	 * runs here rather than on the caller's thread.
	 */
	public class InventoryThread extends Thread {
		
		/**
		 * Checked at the top of each pass, so the thread exits only after any callback in progress
		 * returns.
		 */
		public boolean stopRequested;
		/**
		 * Monitor used only for timed waits, so `wakeUp` can cut a wait short.
		 */
		public Object lock;
		/**
		 * Refreshed on every tag and on every empty poll made while inventory runs.
		 */
		public long lastActivityTime;

		public InventoryThread() {
			stopRequested = false;
			lock = new Object();
			lastActivityTime = SystemClock.elapsedRealtime();
		}

		@Override
		public void run() {
			LogUtility_qcom.myLogDebug(logTag, "start InventoryThread!");
			while (true) {
				if (stopRequested) {
					break;
				}
				// Null means either no frame was queued or the parser produced no tag.
				UHFTAGInfo tagInfo = readTagFromBuffer();
				if (tagInfo == null) {
					try {
						synchronized (lock) {
							// poll quickly while inventorying, otherwise back off
							if(isInventorying()){
								lastActivityTime = SystemClock.elapsedRealtime();
								// `wakeUp` and `requestStop` end either wait early through
								// `notifyAll`.
								lock.wait(10);
							} else {
								lock.wait(200);
							}
						}
					} catch (InterruptedException e) {
						// An interrupt does not end the loop; only `stopRequested` does.
						e.printStackTrace();
					}
					continue;
				}

				lastActivityTime = SystemClock.elapsedRealtime();
				
				// Copied into a local so a concurrent `setInventoryCallback(null)` between the
				// check and the call cannot cause a NullPointerException.
				IUHFInventoryCallback callback = inventoryCallback;
				if (callback != null) {
					callback.callback(tagInfo);
				}
			}
			LogUtility_qcom.myLogDebug(logTag, "end InventoryThread!");
		}

		public void requestStop() {
			stopRequested = true;
			wakeUp();
		}

		public void wakeUp() {
			synchronized (lock) {
				lock.notifyAll();
			}
		}
	}
	
	private synchronized void startInventoryThread() {
		LogUtility_qcom.myLogDebug(logTag, "startInventoryThread  inventoryCallback="+inventoryCallback);
		// Without a callback no thread is created, so the callback must be set before inventory
		// starts.
		if(inventoryCallback==null)
			return;
		if (this.inventoryThread != null) {
			// An existing thread is woken so it polls at once instead of finishing a 200 ms idle
			// wait.
			this.inventoryThread.wakeUp();
		} else {
			this.inventoryThread = new InventoryThread();
			this.inventoryThread.start();
		}
	}
	
	@Override
	public boolean isInventorying() {
		return this.inventorying;
	}

	@Override
	public void setInventoryCallback(IUHFInventoryCallback callback) {
		this.inventoryCallback=callback;

	}

	@Override
	public ConnectionStatus getConnectStatus() {

		return this.connectionStatus;
	}
	
	/**
	 * Registered on `usbPort` in the constructor; it receives the port's own status changes and
	 * relays them through `updateStatus`.
	 */
	public class ConnectionStatusForwarder implements
			ConnectionStatusCallback<Object> {


		@Override
		public void getStatus(ConnectionStatus status, Object device) {

			// On disconnect, inventory state is cleared and the polling thread is told to stop
			// before the user callback hears about it.
			if (status == ConnectionStatus.DISCONNECTED) {
				inventorying = false;
				stopInventoryThread();
			}
		
			updateStatus(status,device);
		

		}

	}

	
	
	
}
