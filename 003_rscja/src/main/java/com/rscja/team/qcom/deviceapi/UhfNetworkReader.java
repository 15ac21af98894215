/*
 * Drives a network-attached UHF RFID reader: each operation encodes a command with the protocol
 * parser, sends it through the socket manager, and decodes the reply, returning null, false or -1
 * when the link is down or no reply arrives. Most methods are one-shot request/response calls
 * gated by isPowerOn, which here only means the socket reports CONNECTED. Continuous inventory is
 * the exception: startInventoryTag sends a start command, and tag frames then queue up in the
 * socket manager. A background InventoryThread drains them through readTagFromBuffer and hands
 * each tag to the registered callback. Connection status changes reach the inherited handler as
 * message 1, and a disconnect clears the inventory flag and ends the thread.
 */
package com.rscja.team.qcom.deviceapi;

import android.content.Context;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;

import com.rscja.deviceapi.RxWifi;
import com.rscja.deviceapi.UhfBase;
import com.rscja.deviceapi.entity.BarcodeResult;
import com.rscja.deviceapi.entity.FastInventoryEntity;
import com.rscja.deviceapi.entity.Gen2Entity;
import com.rscja.deviceapi.entity.InventoryModeEntity;
import com.rscja.deviceapi.entity.InventoryParameter;
import com.rscja.deviceapi.entity.ReaderIPEntity;
import com.rscja.deviceapi.entity.TagInfoRule;
import com.rscja.deviceapi.entity.UHFTAGInfo;
import com.rscja.deviceapi.interfaces.ConnectionStatus;
import com.rscja.deviceapi.interfaces.ConnectionStatusCallback;
import com.rscja.deviceapi.interfaces.IConnectionStatusChangedListener;
import com.rscja.deviceapi.interfaces.ITagLocate;
import com.rscja.deviceapi.interfaces.IUHFInventoryCallback;
import com.rscja.deviceapi.interfaces.IUHFLocationCallback;
import com.rscja.deviceapi.interfaces.IUHFRadarLocationCallback;
import com.rscja.deviceapi.interfaces.IUHFRx;
import com.rscja.deviceapi.interfaces.KeyEventCallback;
import com.rscja.team.qcom.DeviceConfiguration_qcom;
import com.rscja.team.qcom.uhfhandler.UhfDataHandleBase;
import com.rscja.team.qcom.uhfhandler.UhfDataHandleBase.CmdInfo;
import com.rscja.team.qcom.socket.SocketManageR7;
import com.rscja.team.qcom.utility.LogUtility_qcom;
import com.rscja.utility.StringUtility;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * 超高频
 * 
 */
public class UhfNetworkReader extends UhfBase implements IUHFRx, Observer {
	private final static String TAG = StringUtility.TAG_PREFIX + "UHFNetwork";
	
	/**
	 * Read by InventoryThread on every tag, so it can be swapped or cleared while an inventory
	 * runs; it must be set before starting an inventory, or no thread is created.
	 */
	private IUHFInventoryCallback inventoryCallback = null;

	/**
	 * Shared parser instance from UhfProtocolParser.getInstance7(); every method here uses it to
	 * encode requests and decode replies.
	 */
	protected UhfProtocolParser commandCodec;
	private InventoryThread inventoryThread = null;
	
	protected DeviceConfiguration_qcom deviceConfig;
	
	/**
	 * Locators are created on first use and then reused, so the Context passed to the first
	 * startLocation or startRadarLocation call is the one they keep.
	 */
	UhfLocator locationTask = null;
	UhfRadarLocator radarLocationTask = null;
	/**
	 * Cached inventory mode used by inventorySingleTag(InventoryParameter) to parse replies; it is
	 * filled lazily from getEPCAndTIDUserMode and cleared when a phase read is requested.
	 */
	private InventoryModeEntity inventoryModeEntity = null;
	
	/**
	 * Created lazily by getRxWifi around the same socket manager, so Wi-Fi commands share this
	 * reader's connection.
	 */
	private RxWifi rxWifi = null;
	
	/**
	 * Socket 管理
	 */
	protected SocketManageR7 socketManage;
	
	/**
	 * 是否正在识别标签
	 */
	private boolean inventorying = false;
	private int errCode = 0;
	private Context context;
	
	/**
	 * Wires the socket manager to this reader before any connect: it supplies the inventory flag
	 * and a heartbeat payload, and it routes status changes into the handler.
	 */
	public UhfNetworkReader() {
		super();
		socketManage = new SocketManageR7();

		deviceConfig = DeviceConfiguration_qcom.builderUrx();

		commandCodec = UhfProtocolParser.getInstance7();

		// The heartbeat frame is the same version query that isCheackConnect uses, and the manager
		// can ask whether an inventory is running through isInventorying.
		socketManage.setCheckConnectState(new SocketManageR7.CheckConnectState() {
			@Override
			public boolean isInventorying() {
				return inventorying;
			}

			@Override
			public byte[] heartBeatData() {
				return commandCodec.getVersionSendData();
			}
		});

		// On DISCONNECTED the flag is cleared before the thread is stopped, so InventoryThread, if
		// it is still polling, switches to its slow 200 ms wait.
		socketManage.setStatusListener(new IConnectionStatusChangedListener() {
			@Override
			public void onStatusChanged(ConnectionStatus status) {

				LogUtility_qcom.myLogDebug(TAG, "RFIDWithUHFAxNetWorkBase_qcom update status=" + status);
				if (status == ConnectionStatus.DISCONNECTED) {
					inventorying = false;
					stopInventoryThread();
				}

				// Message what=1 carries the new status with the configured IP so listeners can
				// tell readers apart; update() posts the same message with a null IP.
				Message msg = handler.obtainMessage(1, new ConnectionStatusEntity(status, deviceConfig.getIP()));
				handler.sendMessage(msg);
			}
		});
	}

	/************************* common functions **********************************/

	private byte[] readBarcode() {
		// Barcode reads use a fixed 3000 ms timeout instead of the default, presumably because a
		// scan waits on the user aiming the scanner.
		int timeOut = 3000;
		LogUtility_qcom.myLogDebug(TAG, "scanBarcodeToBytes" + "  timeOut=" + timeOut);
		byte[] commandData = commandCodec.getScanBarcodeSendData();

		CmdInfo cmdInfo = socketManage.sendAndReceive(commandData, timeOut);

		if (cmdInfo != null) {
			return commandCodec.parseBarcodeData(cmdInfo.data);
		}
		return null;
	}

	/**
	 * Does nothing if the socket manager has no response queue yet; getRxWifi calls it only once,
	 * when the RxWifi is first created.
	 */
	private void bindRxWifi() {
		if (socketManage.responseQueue != null) {
			socketManage.responseQueue.setWifi(rxWifi);
		}
	}
	
	/**
	 * 检查是否已经链接上<br>
	 * 查询版本，如果正确返回说到已经链接上
	 * 
	 * @return
	 */
	private boolean isCheackConnect() {
		byte[] setData = commandCodec.getVersionSendData();

		CmdInfo cmdInfo = socketManage.sendAndReceiveDefault(setData);

		// A missing reply or an empty version string both count as not connected; any non-empty
		// version string counts as success.
		if (cmdInfo == null)
			return false;
		String v = commandCodec.parseVersionData(cmdInfo.data);
		LogUtility_qcom.myLogDebug(TAG, "isCheackConnect v=" + v);

		return v != null && v.length() != 0;
	}

	/**
	 * Sends a start command only on the first call; a second call while inventorying returns true
	 * without resending. sourceQ is accepted but not encoded.
	 */
	private synchronized boolean startInventoryTag(int qValue, int session, int sourceQ) {
		if (!isPowerOn())
			return false;

		if (inventorying) {
			LogUtility_qcom.myLogDebug(TAG, "isInventorying....true");
			return true;
		}
		// Drops responses left over from earlier commands so readTagFromBuffer does not parse them
		// as tag frames.
		socketManage.clearResponses();
		LogUtility_qcom.myLogDebug(TAG, "startInventoryTag");
		// The flag is raised before sending, and rolled back if the send fails, so a failed start
		// leaves the reader reported as idle.
		inventorying = true;

		// Only the first two parameters reach the frame, each truncated to one byte, for example
		// qValue 0xff and session 0xfe from the parameterised overload.
		byte cmd[] = commandCodec.setInventoryStartParamSendData(new byte[]{(byte) qValue, (byte) session});

		if (!socketManage.sendData(cmd)) {
			inventorying = false;
			return false;
		}
		// The thread starts only if a callback is registered; otherwise callers must poll
		// readTagFromBuffer themselves.
		this.startInventoryThread();
		return true;
	}
	
	/**************************** 扫描流程 ***************************************/

	private void stopInventoryThread() {
		LogUtility_qcom.myLogDebug(TAG, "stopInventoryThread inventoryThread=" + inventoryThread);
		// Clearing the reference lets the next startInventoryThread create a fresh thread, since a
		// stopped Thread cannot be restarted.
		if (inventoryThread != null) {
			inventoryThread.stopThread();
			inventoryThread = null;
		}
	}
	
	/**
	 * At most one thread exists at a time. A thread kept alive after stopInventory is reused,
	 * because stopInventory does not stop it.
	 */
	private void startInventoryThread() {
		LogUtility_qcom.myLogDebug(TAG, "startInventoryThread  inventoryCallback=" + inventoryCallback);
		if (inventoryCallback != null) {
			if (inventoryThread == null) {
				inventoryThread = new InventoryThread();
				inventoryThread.start();
			}
		}
	}
	
	/**
	 * Polls the shared response queue until stopThread is called. The lock is only a wake-up
	 * point, so stopThread can cut a wait short.
	 */
	class InventoryThread extends Thread {
		volatile boolean stopped = false;
		Object lock = new Object();

		@Override
		public void run() {
			LogUtility_qcom.myLogDebug(TAG, "start InventoryThread!");
			// The loop keeps running after stopInventory; only stopThread, which is reached
			// through disconnect or a DISCONNECTED status, ends it.
			while (!stopped) {
				UHFTAGInfo tag = readTagFromBuffer();
				if (tag == null) {
					try {
						// The wait is 10 ms while an inventory is active so tags are picked up
						// promptly, and 200 ms when idle to limit polling. isInventorying also
						// reads false once the socket is not CONNECTED.
						synchronized (lock) {
							if (isInventorying()) {
								lock.wait(10);
							} else {
								lock.wait(200);
							}
						}
						continue;
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					continue;
				}
				// The callback is read again on each tag, so clearing it mid-run drops tags
				// silently. Each tag is stamped with the configured IP before delivery.
				if (inventoryCallback != null) {
					tag.setIp(deviceConfig.getIP());
					inventoryCallback.callback(tag);
				}
			}
			LogUtility_qcom.myLogDebug(TAG, "end InventoryThread!");
		}

		public void stopThread() {
			LogUtility_qcom.myLogDebug(TAG, "InventoryThread stopThread begin");
			// The flag is set before notifying, so a woken thread leaves the loop on its next
			// check.
			stopped = true;
			synchronized (lock) {
				lock.notifyAll();
			}
			LogUtility_qcom.myLogDebug(TAG, "InventoryThread stopThread end");
		}
	}

	/**************************** RxReader implements ***************************************/

	public synchronized void setIPAndPort(String ip, int port) {
		// Only stores the address for connectDefault and reconnects; it does not touch an open
		// socket.
		deviceConfig.setPort(port);
		deviceConfig.setIP(ip);
	}

	@Override
	public boolean init(Context context) {
		// Only stores the Context; no connection is made here.
		this.context = context;
		return true;
	}

	/**
	 * Connects without the version check, so success means only that the socket opened.
	 */
	public synchronized boolean connect(String ip, int port) {
		return connectAndVerify(ip, port, false);
	}

	/**
	 * Uses whatever address was last stored by setIPAndPort or a previous connect.
	 */
	public synchronized boolean connectDefault() {
		return connect(deviceConfig.getIP(), deviceConfig.getPort());
	}
	
	public boolean connectAndVerify(String ip, int port, boolean isVerification) {

		// If already connected it returns true at once, ignoring the given address, so switching
		// readers needs a disconnect first.
		ConnectionStatus status = getConnectStatus();
		if (status == ConnectionStatus.CONNECTED) {
			LogUtility_qcom.myLogDebug(TAG, "already connected!");
			return true;
		}

		// Null or empty IP, or a port below 1, throws IllegalArgumentException; this is checked
		// after the already-connected shortcut.
		if ((ip == null || ip.isEmpty()) || port < 1) {
			throw new IllegalArgumentException();
		}

		deviceConfig.setPort(port);
		deviceConfig.setIP(ip);

		boolean result = false;
		// A single attempt. A successful connect, with verification passing when asked for, leaves
		// through break; any other outcome falls through to close2 so no half-open socket remains.
		for (int k = 1; k <= 1; k++) {
			result = socketManage.connect(ip, port);
			LogUtility_qcom.myLogDebug(TAG, "init host=" + ip + ", port=" + port + ">>result=" + result);
			if (result) {
				// Gives the reader 100 ms after the socket opens before the verification query is
				// sent.
				SystemClock.sleep(100);
				if (isVerification) {// 验证身份
					result = isCheackConnect();
					if (result) {
						break;
					}
				} else {
					break;
				}
			}
			LogUtility_qcom.myLogDebug(TAG, "connect->socketManage.close()");
			socketManage.close2();
		}

		return result;
	}

	@Override
	public String getSTM32Version() {
		// Returns null both when the socket is not connected and when the reader does not reply.
		if (!isPowerOn())
			return null;
		byte[] commandData = commandCodec.getSTM32VersionSendData();
		CmdInfo cmdInfo = socketManage.sendAndReceiveDefault(commandData);

		if (cmdInfo == null) {
			return null;
		}
		String vesionString = commandCodec.parseSTM32VersionData(cmdInfo.data);
		LogUtility_qcom.myLogDebug(TAG, "getVersion() vesionString:" + vesionString);
		return vesionString;
	}

	@Override
	public String getEx10SDKFirmware() {
		// Checks the connection status directly rather than through isPowerOn, which reads the
		// same socket status.
		if (getConnectStatus() != ConnectionStatus.CONNECTED) {
			return null;
		}

		byte[] cmd = commandCodec.requestGetEx10SDKFirmware();
		CmdInfo cmdInfo = socketManage.sendAndReceiveDefault(cmd);
		if (cmdInfo != null)
			return commandCodec.responseGetEx10SDKFirmware(cmdInfo.data);
		return null;
	}

	@Override
	public void disconnect() {
		LogUtility_qcom.myLogDebug(TAG, "free isInventorying=" + inventorying);
		// The stop command must go out while the socket is still open, because stopInventory
		// returns false once the status is no longer CONNECTED.
		if (isInventorying()) {
			stopInventory();
		}

		LogUtility_qcom.myLogDebug(TAG, "disconnect->socketManage.close()");
		socketManage.close2();

		// The thread is stopped after the socket closes; the status listener may already have
		// stopped it if the close raised DISCONNECTED.
		stopInventoryThread();
	}
	
	@Override
	public int getBattery() {
		// -1 means no reply; other values come straight from the parser.
		byte[] cmd = commandCodec.getBatterySendData();
		CmdInfo cmdInfo = socketManage.sendAndReceiveDefault(cmd);
		if (cmdInfo != null) {
			return commandCodec.parseBatteryData(cmdInfo.data);
		}
		return -1;
	}

	@Override
	public boolean setBeep(boolean beep) {
		byte[] commandData = commandCodec.getBeepSendData(beep);
		CmdInfo cmdInfo = socketManage.sendAndReceiveDefault(commandData);
		if (cmdInfo != null) {
			return commandCodec.parseBeepData(cmdInfo.data);
		}

		return false;
	}

	@Override
	public boolean triggerBeep(int durationTime) {
		LogUtility_qcom.myLogDebug(TAG, "triggerBeep" + " durationTime=" + durationTime);
		byte[] commandData = commandCodec.setBeepTimeOfDurationSendData(durationTime);
		CmdInfo cmdInfo = socketManage.sendAndReceiveDefault(commandData);
		if (cmdInfo != null) {
			return commandCodec.parseSetBeepTimeOfDuration(cmdInfo.data);
		}

		return false;
	}

	@Override
	public String scanBarcode() {
		// Decodes the bytes with the platform default charset; a null scan gives null.
		byte[] data = scanBarcodeToBytes();
		if (data != null)
			return new String(data);
		return null;
	}

	@Override
	public byte[] scanBarcodeToBytes() {
		return readBarcode();
	}

	/**
	 * Sets the shared abort flag in UhfDataHandleBase so that a pending barcode wait stops. The 50 ms
	 * pause leaves time for that before returning. Always returns true.
	 */
	@Override
	public boolean stopScanBarcode() {
		// The mode command is sent without waiting for a reply, so the true return does not
		// confirm the reader accepted it.
		socketManage.send(commandCodec.setBarcodeModeTwoSendData());
		UhfDataHandleBase.interrupted = true;
		SystemClock.sleep(50);
		return true;
	}

	@Override
	public boolean isSupportRssi() {
		return true;
	}

	@Override
	public RxWifi getRxWifi() {
		// The first call builds the RxWifi and attaches it to the response queue; later calls
		// return the same object.
		if (rxWifi == null) {
			rxWifi = new RxWifi(socketManage);
			bindRxWifi();
		}
		return rxWifi;
	}

	/*********************** Urx implements **************************/

	@Override
	public boolean setBarcodeTypeInSSIID(boolean isEnable) {
		return false;
	}

	@Override
	public int getBarcodeTypeInSSIID() {
		return 0;
	}

	@Override
	public BarcodeResult startScanBarcode() {
		// Same 3000 ms read as scanBarcode, wrapped in a BarcodeResult with both boolean flags
		// passed as false.
		byte[] data = readBarcode();
		if (data != null) {
			return BarcodeResult.build(data, false, false);
		}
		return null;
	}

	@Override
	public boolean setParameter(byte[] commandType, byte[] setData) {
		// The parser receives the original type and data along with the reply, so it can check
		// that the reply matches this request.
		byte[] sendData = commandCodec.setParameterSendData(commandType, setData);
		CmdInfo cmdInfo = socketManage.sendAndReceiveDefault(sendData);
		boolean result = false;
		if (cmdInfo != null) {
			result = commandCodec.parseSetParameterData(cmdInfo.data, commandType, setData);
		}

		return result;
	}

	@Override
	public byte[] getParameter(byte[] getData) {
		// Unlike most commands this one is not gated by isPowerOn; with no connection it relies on
		// sendAndReceiveDefault returning null.
		byte[] sendData = commandCodec.setRegisterSendData(getData);

		CmdInfo cmdInfo = socketManage.sendAndReceiveDefault(sendData);

		if (cmdInfo != null) {
			return commandCodec.parseGetParameterData(cmdInfo.data, getData);
		}
		return null;
	}

	@Override
	public void setKeyEventCallback(KeyEventCallback callback) {
		// If the socket manager has no response queue yet, the callback is silently dropped and
		// must be set again later.
		if (socketManage.responseQueue != null) {
			socketManage.responseQueue.setKeyCallback(callback);
		}
	}

	@Override
	public boolean openLed() {
		byte[] send = commandCodec.openLedSendData();
		CmdInfo cmdData = socketManage.sendAndReceiveDefault(send);
		if (cmdData != null) {
			return commandCodec.parseOpenLedData(cmdData.data);
		}

		return false;
	}

	@Override
	public boolean closeLed() {
		byte[] send = commandCodec.closeLedSendData();
		CmdInfo cmdData = socketManage.sendAndReceiveDefault(send);
		if (cmdData != null) {
			return commandCodec.parseCloseLedData(cmdData.data);
		}

		return false;
	}

	@Override
	public boolean blinkOfLed(int onTime, int offTime, int times) {
		byte[] send = commandCodec.blinkOfLedSendData(onTime, offTime, times);
		CmdInfo cmdData = socketManage.sendAndReceiveDefault(send);
		if (cmdData != null) {
			return commandCodec.parseBlinkOfLedData(cmdData.data);
		}

		return false;
	}

	@Override
	public synchronized boolean free() {
		// Always returns true, whether or not the disconnect steps succeeded.
		disconnect();
		return true;
	}

	@Override
	public synchronized String getVersion() {
		if (!isPowerOn())
			return null;
		byte[] commandData = commandCodec.getVersionSendData();
		CmdInfo cmdInfo = socketManage.sendAndReceiveDefault(commandData);

		if (cmdInfo == null) {
			return null;
		}
		String vesionString = commandCodec.parseVersionData(cmdInfo.data);
		LogUtility_qcom.myLogDebug(TAG, "getVersion() vesionString:" + vesionString);
		return vesionString;
	}
	
	@Override
	public synchronized int getPower() {
		// -1 signals not connected or no reply; any other value is whatever the parser decoded
		// from the power reply.
		if (!isPowerOn())
			return -1;

		byte[] commandData = commandCodec.getPowerSendData();
		CmdInfo cmdInfo = socketManage.sendAndReceiveDefault(commandData);

		if (cmdInfo == null) {
			return -1;
		}
		int err = commandCodec.parseGetPowerData(cmdInfo.data);
		LogUtility_qcom.myLogDebug(TAG, "getPower() err :" + err);
		return err;
	}

	@Override
	public synchronized boolean setPower(int power) {
		if (!isPowerOn())
			return false;
		byte[] commandData = commandCodec.setPowerSendData(power);
		CmdInfo cmdInfo = socketManage.sendAndReceiveDefault(commandData);

		if (cmdInfo == null) {
			return false;
		}
		boolean result = commandCodec.parseSetPowerData(cmdInfo.data);
		LogUtility_qcom.myLogDebug(TAG, "setPower() err :" + result);
		return result;
	}

	@Override
	public synchronized int getFrequencyMode() {
		if (!isPowerOn())
			return -1;
		byte[] commandData = commandCodec.getFrequencyModeSendData();
		CmdInfo cmdInfo = socketManage.sendAndReceiveDefault(commandData);

		if (cmdInfo == null) {
			return -1;
		}
		// The parser returns a byte, which Java widens with sign extension, so a mode byte of 0x80
		// or above comes back as a negative int.
		byte value = commandCodec.parseGetFrequencyModeData(cmdInfo.data);
		LogUtility_qcom.myLogDebug(TAG, "getFrequencyMode() err :" + value);
		return value;
	}

	
	public synchronized boolean setFrequencyMode(byte fre) {
		if (!isPowerOn())
			return false;
		// Byte overload of setFrequencyMode; it encodes through the byte version of
		// setFrequencyModeSendData rather than the int overload below.
		byte[] commandData = commandCodec.setFrequencyModeSendData(fre);
		CmdInfo cmdInfo = socketManage.sendAndReceiveDefault(commandData);

		if (cmdInfo == null) {
			return false;
		}

		boolean result = commandCodec.parseSetFrequencyModeData(cmdInfo.data);
		LogUtility_qcom.myLogDebug(TAG, "setFrequencyMode() err :" + result);
		return result;
	}

	@Override
	public boolean factoryReset() {
		if (!isPowerOn())
			return false;

		// A soft reset is sent; true only when the reply parses as success, and a missing reply
		// gives false.
		byte[] commandData = commandCodec.getSetSoftResetSendData();
		CmdInfo cmdInfo = socketManage.sendAndReceiveDefault(commandData);
		if (cmdInfo == null) {
			return false;
		}
		boolean result = commandCodec.parseSetSoftResetData(cmdInfo.data);
		return result;
	}

	@Override
	public boolean setFastInventoryMode(FastInventoryEntity fastInventoryEntity) {
		if (!isPowerOn())
			return false;
		byte[] commandData = commandCodec.setFastInventoryModeSendData(fastInventoryEntity);
		CmdInfo cmdInfo = socketManage.sendAndReceiveDefault(commandData);
		if (cmdInfo != null)
			return commandCodec.responseSetFastInventoryMode(cmdInfo.data);
		return false;
	}
	
	@Override
	public int getFastInventoryMode() {
		if (!isPowerOn())
			return -1;

		byte[] data = commandCodec.requestGetFastInventoryMode();
		CmdInfo cmdInfo = socketManage.sendAndReceiveDefault(data);
		if (cmdInfo != null)
			return commandCodec.responseGetFastInventoryMode(cmdInfo.data);
		return -1;
	}

	@Override
	public synchronized boolean startInventoryTag() {
		return startInventoryTag((InventoryParameter) null);
	}

	@Override
	public int getBeep() {
		byte[] data = commandCodec.getBeepStatusSendData();
		CmdInfo cmdInfo = socketManage.sendAndReceiveDefault(data);
		if (cmdInfo != null)
			return commandCodec.parseBeepStatusData(cmdInfo.data);

		return -1;
	}

	@Override
	public synchronized boolean startInventoryTag(InventoryParameter inventoryParameter) {
		// Defaults are q 0 and session 0. The frequency-point request gives 0xff/0xfe, and the
		// phase request gives 0xff/0xff. Phase is checked second, so asking for both yields
		// 0xff/0xff.
		int qValue = 0;
		int session = 0;
		int sourceQ = 6;
		if (inventoryParameter != null && inventoryParameter.getResultData() != null) {
			if (inventoryParameter.getResultData().isNeedFrequencyPoint()) {
				qValue = 0xff;
				session = 0xfe;
			}
			if (inventoryParameter.getResultData().isNeedPhase()) {
				qValue = 0xff;
				session = 0xff;
			}
		}
		// Captured before the call because startInventoryTag(int, int, int) returns true for an
		// inventory that was already running, too.
		boolean wasInventorying = inventorying;
		boolean result = startInventoryTag(qValue, session, sourceQ);
		// The parameter is stored only when this call starts the inventory. readTagFromBuffer
		// uses it to decide which extra fields to parse.
		if (result) {
			if (!wasInventorying) {
				this.inventoryParameter = inventoryParameter;
			}
			return true;
		} else {
			return false;
		}
	}

	@Override
	public synchronized UHFTAGInfo readTagFromBuffer() {

		// Returns null when the queue is empty. This method shares the reader's monitor with the
		// other synchronized methods, so the polling thread waits while a command is in progress.
		CmdInfo cmdInfo = socketManage.getResponse();
		if (cmdInfo == null)
			return null;

		// The rule tells the parser that frames carry an antenna number and which optional fields
		// the starting InventoryParameter requested; a null parameter means only the basic fields.
		TagInfoRule tagInfoRule = new TagInfoRule();
		tagInfoRule.setContainAnt(true);
		tagInfoRule.setInventoryParameter(inventoryParameter);
		UHFTAGInfo tagInfo = commandCodec.parseTagEpcTidUser(cmdInfo, tagInfoRule);
		return tagInfo;
	}

	@Override
	public synchronized boolean stopInventory() {
		// Returns false without sending if the socket is not connected, leaving the inventory flag
		// unchanged.
		if (getConnectStatus() != ConnectionStatus.CONNECTED) {
			return false;
		}
		byte[] commandData = commandCodec.getStopInventorySendData();
		LogUtility_qcom.myLogDebug(TAG, "stopInventory begin");
		
		CmdInfo cmdInfo = null;
		// Up to three attempts with a 1000 ms wait each, so a silent reader can hold this call for
		// about three seconds.
		for (int k = 0; k < 3; k++) {
			cmdInfo = socketManage.sendAndReceive(commandData, 1000);
			LogUtility_qcom.myLogDebug(TAG, "stopInventory k=" + k);
			if (cmdInfo != null) {
				break;
			}
		}

		// The flag is cleared and true returned whether or not any reply arrived; the inventory
		// thread is left running in its idle poll.
		inventorying = false;
		LogUtility_qcom.myLogDebug(TAG, "stopInventory end");
		return true;
	}

	@Override
	public String generateLockCode(ArrayList<Integer> selection, int lockType) {
		// Null or empty selection, or a negative lockType, gives null. Any lockType besides 0x10,
		// 0x20, 0x30 or 0x40 throws IllegalArgumentException, for example 0x50.
		if (selection == null || selection.size() == 0 || lockType < 0) {
			return null;
		}
		switch (lockType) {
		case 0x10:
		case 0x20:
		case 0x30:
		case 0x40:
			break;
		default:
			throw new IllegalArgumentException("lockMode error");
		}

		return UhfProtocolParser.getInstance7().generateLockCode(selection, lockType);
	}
	
	@Override
	public synchronized boolean lockMem(String accessPassword, String lockCode) {
		// The results of these conversions are discarded, so they have no effect here apart from
		// any exception they raise.
		StringUtility.hexString2Chars(accessPassword);
		StringUtility.hexString2Chars(lockCode);
		// Delegates with select 0x01, no erase flag, matching 0 and an empty match string, so no
		// tag filter is applied.
		boolean result = lockMem(accessPassword, 0x01, 0x00, 0x00, "", lockCode);
		if (!result) {
			LogUtility_qcom.myLogDebug(TAG, "lockMem() err :" + result);
		}
		return result;
	}
	
	@Override
	public boolean lockMem(String accessPassword, int select, int isErase, int matching, String colMatch, String lockCode) {
		if (!isPowerOn())
			return false;

		byte[] setData = commandCodec.getLockSendData(accessPassword, select, isErase, matching, colMatch, lockCode);

		CmdInfo cmdInfo = socketManage.sendAndReceiveDefault(setData);

		if (cmdInfo == null) {
			return false;
		}
		boolean result = commandCodec.parseLockData(cmdInfo.data);
		LogUtility_qcom.myLogDebug(TAG, "lockMem() err :" + result);
		return result;
	}

	@Override
	public synchronized UHFTAGInfo inventorySingleTag() {
		if (!isPowerOn())
			return null;
		byte[] commandData = commandCodec.getInventorySingleTagSendData();
		CmdInfo cmdInfo = socketManage.sendAndReceiveDefault(commandData);

		if (cmdInfo == null) {
			return null;
		}

		return commandCodec.parseInventorySingleTagData(cmdInfo.data);
	}

	@Override
	public UHFTAGInfo inventorySingleTag(InventoryParameter inventoryParameter) {

		// Unlike inventorySingleTag(), this overload also returns frequency-point or phase data
		// and parses the reply against the reader's current inventory mode.
		if (getConnectStatus() != ConnectionStatus.CONNECTED)
			return null;

		boolean isGetAll = false;
		byte gen1Level[] = new byte[]{0, 0};
		if (inventoryParameter != null && inventoryParameter.getResultData() != null) {
			if (inventoryParameter.getResultData().isNeedFrequencyPoint()) {
				gen1Level[0] = (byte) 0xff;
				gen1Level[1] = (byte) 0xfe;
			}
			// A phase request clears the cached mode and skips the mode query; the rule then has a
			// null mode entity.
			if (inventoryParameter.getResultData().isNeedPhase()) {
				gen1Level[0] = (byte) 0xff;
				gen1Level[1] = (byte) 0xff;
				inventoryModeEntity = null;
				isGetAll = true;
			}
		}
		// The mode is queried at most three times and then cached across calls. If all three
		// attempts fail, it stays null and the next call tries again.
		if (!isGetAll && inventoryModeEntity == null) {
			for (int k = 0; k < 3; k++) {
				if (getConnectStatus() != ConnectionStatus.CONNECTED)
					return null;
				InventoryModeEntity tmp = getEPCAndTIDUserMode();
				if (tmp != null) {
					inventoryModeEntity = tmp;
					break;
				}
			}
		}

		// The two gen1Level bytes are the same selector pair that startInventoryTag encodes: 0/0,
		// 0xff/0xfe for frequency point, or 0xff/0xff for phase.
		byte cmdData[] = commandCodec.setInventoryParamSendData(gen1Level);
		CmdInfo cmdInfo = socketManage.sendAndReceiveDefault(cmdData);

		if (cmdInfo == null) {
			return null;
		}
		TagInfoRule tagInfoRule = new TagInfoRule();
		tagInfoRule.setContainAnt(true);
		tagInfoRule.setInventoryParameter(inventoryParameter);
		tagInfoRule.setInventoryModeEntity(inventoryModeEntity);
		return com.rscja.deviceapi.UHFProtocolParser.parseReadTagDataWithRule(cmdInfo.data, tagInfoRule);
	}
	
	
	@Override
	public String readData(String accessPassword, int bank, int address, int length) {
		// The password must be non-empty and pass the hex pattern, or null is returned without
		// sending. The call delegates with isErase 0x01, startMask 0, matchLen 0 and mask "00".
		if (!StringUtility.isEmpty(accessPassword) && StringUtility.isHexNumberRex(accessPassword)) {
			return readData(accessPassword, 0x01, 0x00, 0x00, "00", bank, address, length);
		}
		return null;

	}
	
	@Override
	public String readData(String accessPwd, int isErase, int startMask, int matchLen, String maskData, 
			int bank, int startAddr, int len) {
		
		if (!isPowerOn())
			return null;

		byte[] setData = commandCodec.getReadSendData(accessPwd, isErase, startMask, matchLen, 
				maskData, bank, startAddr, len);

		CmdInfo cmdInfo = socketManage.sendAndReceiveDefault(setData);

		if (cmdInfo == null) {
			return null;
		}

		return commandCodec.parseReadData(cmdInfo.data);
	}

	@Override
	public boolean writeData(String password, int bank, int address, int length, String data) {
		// Empty or null password or data gives false. The delegate gets startMask 0x20, whereas
		// readData and eraseData pass 0.
		if (!StringUtility.isEmpty(password) && !StringUtility.isEmpty(data)) {
			return writeData(password, 0x01, 0x20, 0x00, "00", bank, address, length, data);
		}

		return false;
	}
	
	@Override
	public boolean writeData(String password, int isErase, int startMask, int matchLen, String maskData,
			int bank, int address, int length, String data) {
		if (!isPowerOn())
			return false;

		byte[] setData = commandCodec.getWriteSendData(password, isErase, startMask, matchLen, 
				maskData, bank, address, length, data);

		CmdInfo cmdInfo = socketManage.sendAndReceiveDefault(setData);

		if (cmdInfo == null) {
			return false;
		}

		return commandCodec.parseWriteData(cmdInfo.data);

	}
	
	@Override
	public boolean writeDataToEpc(String password, int isErase, int startMask, int matchLen, 
			String maskData, String data) {
		if (getConnectStatus() != ConnectionStatus.CONNECTED) {
			return false;
		}
		// Data must be a non-empty hex string whose length is a multiple of four, that is, whole
		// 16-bit words; anything else throws IllegalArgumentException.
		if (data == null || data.length() == 0 || (data.length() % 4 != 0)) {
			throw new IllegalArgumentException("Write data of the length of the string must be in multiples of four!");
		}

		// Words = hex chars / 4, shifted into the upper five bits of a byte. For example, 24 hex
		// chars give 6 words, and 6 << 3 = 48 = 0x30. Only the low 8 bits are kept, so 32 or more
		// words wrap around.
		String len = StringUtility.byte2HexString((byte) (((data.length() / 2) / 2) << 3));
		data = len + "00" + data;
		// Writes bank 1 from word address 1, with the length counted after the prefix is added. In
		// the 24-char example "3000" plus data is 28 chars, which is 14 bytes, or 7 words.
		return writeData(password, isErase, startMask, matchLen, maskData, 1, 1, (data.length() / 2) / 2, data);
	}
	
	@Override
	public boolean writeDataToEpc(String accessPassword, String data) {
		if (getConnectStatus() != ConnectionStatus.CONNECTED) {
			return false;
		}
		// Uses no match filter: isErase, startMask and matchLen are all 0, with mask "00".
		return writeDataToEpc(accessPassword, 0x00, 0x00, 0x00, "00", data);
	}
	
	@Override
	public boolean blockWriteData(String accessPwd, int isErase, int startMask, int matchLen, String maskData,
			int bank, int addr, int len, String hexStrData) {
		if (!isPowerOn())
			return false;

		// isErase, bank and len are narrowed to char for the encoder; startMask, matchLen and addr
		// pass as ints.
		byte[] sendData = commandCodec.blockWriteDataSendData(accessPwd, (char) isErase, startMask, 
				matchLen, maskData, (char) bank, addr, (char) len, hexStrData);
		CmdInfo cmdInfo = socketManage.sendAndReceiveDefault(sendData);
		if (cmdInfo == null) {
			return false;
		}
		return commandCodec.parseBlockWriteData(cmdInfo.data);
	}

	@Override
	public boolean eraseData(String accessPassoward, int isErase, int startMask, int matchLen, String maskData,
			int bank, int startAddr, int len) {
		
		if (!isPowerOn())
			return false;

		byte[] sendData = commandCodec.blockEraseDataSendData(accessPassoward, (char) isErase, startMask, 
				matchLen, maskData, (char) bank, startAddr, (char) len);

		CmdInfo cmdInfo = socketManage.sendAndReceiveDefault(sendData);

		if (cmdInfo == null) {
			return false;
		}
		return commandCodec.parseBlockEraseDataData(cmdInfo.data);
	}

	@Override
	public boolean eraseData(String accessPassoward, int bank, int address, int length) {
		// Same defaults as readData: isErase 0x01, startMask 0, matchLen 0 and mask "00".
		return eraseData(accessPassoward, 0x01, 0x00, 0x00, "00", bank, address, length);
	}

	@Override
	public boolean setFilter(int bank, int address, int len, String data) {
		if (!isPowerOn())
			return false;

		// Only bank is narrowed to char; address and len are passed through as ints.
		byte[] sendData = commandCodec.setFilterSendData((char) bank, address, len, data);

		CmdInfo cmdInfo = socketManage.sendAndReceiveDefault(sendData);

		if (cmdInfo == null) {
			return false;
		}

		return commandCodec.parseSetFilterData(cmdInfo.data);
	}

	@Override
	public synchronized boolean killTag(String killPwd) {
		// Uses no match filter: isErase, startMask and matchLen are 0, with mask "00".
		return killTag(killPwd, 0x00, 0x00, 0x00, "00");
	}

	@Override
	public boolean killTag(String killPwd, int isErase, int startMask, int matchLen, String maskData) {
		if (!isPowerOn())
			return false;

		byte[] sendData = commandCodec.getKillSendData(killPwd, isErase, startMask, matchLen, maskData);
		CmdInfo cmdInfo = socketManage.sendAndReceiveDefault(sendData);
		if (cmdInfo == null) {
			return false;
		}
		return commandCodec.parseKillData(cmdInfo.data);
	}

	@Override
	public synchronized boolean setProtocol(int protocol) {
		if (!isPowerOn())
			return false;

		byte[] sendData = commandCodec.setProtocolSendData(protocol);
		CmdInfo cmdInfo = socketManage.sendAndReceiveDefault(sendData);
		if (cmdInfo == null) {
			return false;
		}

		return commandCodec.parseSetProtocolData(cmdInfo.data);
	}

	@Override
	public synchronized int getProtocol() {
		if (!isPowerOn())
			return -1;

		byte[] sendData = commandCodec.getProtocolSendData();

		CmdInfo cmdInfo = socketManage.sendAndReceiveDefault(sendData);

		if (cmdInfo == null) {
			return -1;
		}

		return commandCodec.parseGetProtocolData(cmdInfo.data);
	}

	@Override
	public synchronized boolean setFreHop(float fre) {
		if (!isPowerOn())
			return false;

		// The frequency is scaled by 1000 and truncated, for example 920.125 becomes 920125;
		// digits past the third decimal are dropped.
		byte[] sendData = commandCodec.setJumpFrequencySendData((int) (fre * 1000));

		CmdInfo cmdInfo = socketManage.sendAndReceiveDefault(sendData);

		if (cmdInfo == null) {
			return false;
		}

		return commandCodec.parseSetJumpFrequencyData(cmdInfo.data);
	}

	@Override
	public synchronized boolean setRFLink(int profile) {

		if (!isPowerOn())
			return false;

		byte[] sendData = commandCodec.setRFLinkSendData(profile);
		CmdInfo cmdInfo = socketManage.sendAndReceiveDefault(sendData);

		if (cmdInfo == null) {
			return false;
		}
		return commandCodec.parseSetRFLinkData(cmdInfo.data);
	}
	
	@Override
	public synchronized int getRFLink() {
		if (!isPowerOn())
			return -1;

		byte[] sendData = commandCodec.getRFLinkSendData();
		CmdInfo cmdInfo = socketManage.sendAndReceiveDefault(sendData);

		if (cmdInfo == null) {
			return -1;
		}
		return commandCodec.parseGetRFLinkData(cmdInfo.data);
	}
	
	@Override
	public synchronized boolean setFastID(boolean enable) {
		if (!isPowerOn())
			return false;
		// The boolean is sent as 1 or 0; getFastID reads back the reader's current setting.
		int data = enable ? 1 : 0;

		byte[] sendData = commandCodec.setFastIdSendData(data);
		CmdInfo cmdInfo = socketManage.sendAndReceiveDefault(sendData);
		
		if (cmdInfo == null) {
			return false;
		}

		return commandCodec.parseFastIdData(cmdInfo.data);
	}
	
	@Override
	public synchronized boolean setTagFocus(boolean enable) {
		if (!isPowerOn())
			return false;

		byte[] sendData = commandCodec.setTagfocusSendData(enable ? (char) 1 : (char) 0);
		CmdInfo cmdInfo = socketManage.sendAndReceiveDefault(sendData);
		if (cmdInfo == null) {
			return false;
		}

		return commandCodec.parseSetTagfocusData(cmdInfo.data);
	}
	
	@Override
	public synchronized boolean setEPCMode() {
		if (!isPowerOn())
			return false;

		byte[] sendData = commandCodec.setEPCModeSendData();
		CmdInfo cmdInfo = socketManage.sendAndReceiveDefault(sendData);
		if (cmdInfo == null) {
			return false;
		}

		return commandCodec.parseSetEPCModeData(cmdInfo.data);
	}
	
	@Override
	public synchronized boolean setEPCAndTIDMode() {
		if (!isPowerOn())
			return false;

		byte[] sendData = commandCodec.setEPCAndTIDModeSendData();
		CmdInfo cmdInfo = socketManage.sendAndReceiveDefault(sendData);
		if (cmdInfo == null) {
			return false;
		}

		return commandCodec.parseSetEPCAndTIDModeData(cmdInfo.data);
	}
	
	@Override
	public synchronized boolean setEPCAndTIDUserMode(int startAddr, int len) {
		if (!isPowerOn())
			return false;

		byte[] sendData = commandCodec.setEPCAndTIDUserModeSendData(startAddr, len);
		CmdInfo cmdInfo = socketManage.sendAndReceiveDefault(sendData);
		if (cmdInfo == null) {
			return false;
		}

		return commandCodec.parseSetEPCAndTIDUserModeData(cmdInfo.data);
	}
	
	@Override
	public synchronized int getTemperature() {
		if (!isPowerOn())
			return -1;

		byte[] sendData = commandCodec.getTemperatureSendData();
		CmdInfo cmdInfo = socketManage.sendAndReceiveDefault(sendData);
		if (cmdInfo == null) {
			return -1;
		}
		return commandCodec.parseTemperatureData(cmdInfo.data);
	}

	@Override
	public boolean uhfBlockPermalock(String password, int isErase, int startMask, int matchLen, String maskData,
			int bank, int startBlock, int blockRange, int action, byte[] mask) {
		if (!isPowerOn())
			return false;
		return false;
	}

	/************************************************************** G E N 2 ********************************************************************/

	@Override
	public boolean setGen2(Gen2Entity data) {

		// The entity's select fields map to select, session and sourceQ in the encoder call. Each
		// value is narrowed to char, so only its low 16 bits are sent.
		int select = data.getSelectTarget();
		int session = data.getSelectAction();
		int sourceQ = data.getSelectTruncate();
		int q = data.getQ();
		int startQ = data.getStartQ();
		int minQ = data.getMinQ();
		int maxQ = data.getMaxQ();
		int queryDR = data.getQueryDR();
		int queryM = data.getQueryM();
		int queryTRext = data.getQueryTRext();
		int querySel = data.getQuerySel();
		int querySession = data.getQuerySession();
		int queryTarget = data.getQueryTarget();
		int lf = data.getLinkFrequency();

		if (!isPowerOn())
			return false;

		byte[] setData = commandCodec.setGen2SendData((char) select, (char) session, (char) sourceQ, (char) q, (char) startQ, (char) minQ, (char) maxQ,
				(char) queryDR, (char) queryM, (char) queryTRext, (char) querySel, (char) querySession, (char) queryTarget, (char) lf);

		CmdInfo cmdInfo = socketManage.sendAndReceiveDefault(setData);

		if (cmdInfo == null) {
			return false;
		}

		return commandCodec.parseSetGen2Data(cmdInfo.data);
	}

	@Override
	public Gen2Entity getGen2() {
		Log.d(TAG, "GetGen2()=========");
		if (!isPowerOn())
			return null;

		byte[] setData = commandCodec.getGen2SendData();
		CmdInfo cmdInfo = socketManage.sendAndReceiveDefault(setData);
		if (cmdInfo == null) {
			return null;
		}
		// The decoded reply must hold at least 14 bytes, because indexes 0 to 13 are read below in
		// the same order setGen2 encodes them.
		byte[] data = commandCodec.parseGetGen2Data(cmdInfo.data);
		if (data == null)
			return null;
		if (LogUtility_qcom.isDebug()) {
			StringBuilder sb = new StringBuilder();
			sb.append("target data[0]=").append(String.valueOf(data[0]));
			sb.append(",action data[1]=").append(String.valueOf(data[1]));
			sb.append(",t data[2]=").append(String.valueOf(data[2]));
			sb.append(",q data[3]=").append(String.valueOf(data[3]));
			sb.append(",startQ data[4]=").append(String.valueOf(data[4]));
			sb.append(",minQ data[5]=").append(String.valueOf(data[5]));
			sb.append(",maxQ data[6]=").append(String.valueOf(data[6]));
			sb.append(",dr data[7]=").append(String.valueOf(data[7]));
			sb.append(",coding data[8]=").append(String.valueOf(data[8]));
			sb.append(", p data[9]=").append(String.valueOf(data[9]));
			sb.append(",Sel data[10]=").append(String.valueOf(data[10]));
			sb.append(",Session data[11]=").append(String.valueOf(data[11]));
			sb.append(",g data[12]=").append(String.valueOf(data[12]));
			sb.append(",linkFrequency data[13]=").append(String.valueOf(data[13]));
			Log.d(TAG, sb.toString());
		}
		// Converted to chars before the setters so each byte is stored through the char-typed
		// values.
		char[] temp = StringUtility.bytesTochars(data, data.length);
		Gen2Entity gen2Entity = new Gen2Entity();
		gen2Entity.setSelectTarget(temp[0]);
		gen2Entity.setSelectAction(temp[1]);
		gen2Entity.setSelectTruncate(temp[2]);
		gen2Entity.setQ(temp[3]);
		gen2Entity.setStartQ(temp[4]);
		gen2Entity.setMinQ(temp[5]);
		gen2Entity.setMaxQ(temp[6]);
		gen2Entity.setQueryDR(temp[7]);
		gen2Entity.setQueryM(temp[8]);
		gen2Entity.setQueryTRext(temp[9]);
		gen2Entity.setQuerySel(temp[10]);
		gen2Entity.setQuerySession(temp[11]);
		gen2Entity.setQueryTarget(temp[12]);
		gen2Entity.setLinkFrequency(temp[13]);
		return gen2Entity;
	}

	@Override
	public synchronized boolean uhfJump2Boot() {
		if (!isPowerOn())
			return false;

		// The no-argument form always sends sector 1 and never reconnects, unlike the int overload
		// with sector 0.
		byte[] sendData = commandCodec.uhfJump2BootSendData((char) 1);
		CmdInfo cmdInfo = socketManage.sendAndReceiveDefault(sendData);
		if (cmdInfo == null) {
			return false;
		}

		return commandCodec.parseUHFJump2BootData(cmdInfo.data);
	}
	
	@Override
	public boolean uhfJump2Boot(int sectorNumber) {
		if (!isPowerOn())
			return false;

		byte[] sendData = commandCodec.uhfJump2BootSendData((char) sectorNumber);
		CmdInfo cmdInfo = socketManage.sendAndReceiveDefault(sendData);
		if (cmdInfo == null) {
			return false;
		}

		boolean result = commandCodec.parseUHFJump2BootData(cmdInfo.data);

		// After a successful jump to sector 0 the socket is closed, the method waits 2000 ms, and
		// it reconnects to the stored address. The reconnect result becomes the return value.
		if (result && sectorNumber == 0) {

			// Reconnect after jumping to sector 0
			LogUtility_qcom.myLogDebug(TAG, "uhfJump2Boot->socketManage.close()");
			socketManage.close2();
			Log.d(TAG, "uhfJump2BootSTM32 result" + "  socketManage.close()");
			SystemClock.sleep(2000);
			result = socketManage.connect(deviceConfig.getIP(), deviceConfig.getPort());
			Log.d(TAG, "uhfJump2BootSTM32 result" + " connect=" + result);
		}

		return result;
	}
	
	@Override
	public synchronized boolean uhfStartUpdate() {
		if (!isPowerOn())
			return false;

		byte[] sendData = commandCodec.uhfStartUpdateSendData();
		CmdInfo cmdInfo = socketManage.sendAndReceiveDefault(sendData);
		if (cmdInfo == null) {
			return false;
		}

		return commandCodec.parseUHFStartUpdateData(cmdInfo.data);
	}
	
	@Override
	public synchronized boolean uhfUpdating(byte[] data) {
		// Always sends exactly 64 bytes: shorter input is zero-padded, for example 10 bytes plus
		// 54 zeros, and longer input is cut after the first 64.
		byte[] data2 = new byte[64];
		if (data.length < 64) {
			for (int i = 0; i < data.length; i++) {
				data2[i] = data[i];
			}
		} else {
			for (int i = 0; i < 64; i++) {
				data2[i] = data[i];
			}
		}
		if (!isPowerOn())
			return false;

		byte[] sendData = commandCodec.uhfUpdatingSendData(data2);
		CmdInfo cmdInfo = socketManage.sendAndReceiveDefault(sendData);
		if (cmdInfo == null) {
			return false;
		}
		return commandCodec.parseUHFUpdatingData(cmdInfo.data);
	}

	@Override
	public synchronized boolean uhfStopUpdate() {
		if (!isPowerOn())
			return false;

		byte[] sendData = commandCodec.UHFStopUpdateSendData();
		CmdInfo cmdInfo = socketManage.sendAndReceiveDefault(sendData);
		if (cmdInfo == null) {
			return false;
		}
		return commandCodec.parseUHFStopUpdateData(cmdInfo.data);
	}
	
	@Override
	public synchronized int getCW() {
		if (!isPowerOn())
			return -1;

		byte[] sendData = commandCodec.getCWSendData();
		CmdInfo cmdInfo = socketManage.sendAndReceiveDefault(sendData);
		if (cmdInfo == null) {
			return -1;
		}
		return commandCodec.parseGetCWData(cmdInfo.data);
	}

	@Override
	public boolean setCW(int onOff) {
		if (!isPowerOn())
			return false;

		byte[] sendData = commandCodec.setCWSendData((char) onOff);
		CmdInfo cmdInfo = socketManage.sendAndReceiveDefault(sendData);
		if (cmdInfo == null) {
			return false;
		}

		return commandCodec.parseSetCWData(cmdInfo.data);
	}
	
	@Override
	public InventoryModeEntity getEPCAndTIDUserMode() {
		if (!isPowerOn())
			return null;

		byte[] sendData = commandCodec.getEPCTIDModeSendData((char) 0, (char) 0);
		CmdInfo cmdInfo = socketManage.sendAndReceiveDefault(sendData);
		if (cmdInfo == null)
			return null;
		byte[] data = commandCodec.parseGetEPCTIDModeData(cmdInfo.data);
		if (data == null)
			return null;
		InventoryModeEntity.Builder builder = new InventoryModeEntity.Builder();
		builder.setMode(data[0]);
		// Offset and length are present only in mode 2 and are read as unsigned bytes, so 0x80
		// gives 128; other modes leave them at the builder's defaults.
		if (data[0] == 2) {
			builder.setUserOffset((int) data[1] & 0xff);
			builder.setUserLength((int) data[2] & 0xff);
		}
		return builder.build();

	}
	
	public boolean setUhfReaderIP(ReaderIPEntity readerIPEntity) {
		// A null entity or an unconnected socket returns false without sending.
		if (!isPowerOn() || readerIPEntity == null)
			return false;

		byte[] sendData = commandCodec.setReaderIpSendData(readerIPEntity);
		CmdInfo cmdInfo = socketManage.sendAndReceiveDefault(sendData);
		if (cmdInfo == null) {
			return false;
		}
		return commandCodec.parseSetReaderIpData(cmdInfo.data);
	}
	
	public ReaderIPEntity getUhfReaderIP() {
		Log.e("DeviceAPI", "getUhfReaderIP: 1203 : " );
		if (!isPowerOn())
			return null;

		byte[] sendData = commandCodec.getReaderIpSendData();
		Log.e("DeviceAPI", "getUhfReaderIP: 1208 : " + StringUtility.bytes2HexString(sendData) );
		CmdInfo cmdInfo = socketManage.sendAndReceiveDefault(sendData);
		if (cmdInfo == null) {
			Log.e(TAG, "getUhfReaderIP: 1211 : " );
			return null;
		}
		ReaderIPEntity readerIPEntity = commandCodec.parseGetReaderIpData(cmdInfo.data);
		Log.e("DeviceAPI", "getUhfReaderIP: 1213 : " );
		return readerIPEntity;
	}

	@Override
	public void update(Observable observable, Object arg) {
		LogUtility_qcom.myLogDebug(TAG, "update status=" + arg.toString());
		// The Observer path applies the same DISCONNECTED handling as the constructor's listener,
		// but it posts the status with no IP.
		ConnectionStatus status = (ConnectionStatus) arg;
		if (status == ConnectionStatus.DISCONNECTED) {
			inventorying = false;
			stopInventoryThread();
		}

		Message msg = handler.obtainMessage(1, new ConnectionStatusEntity(status, null));
		handler.sendMessage(msg);
	}

	@Override
	public synchronized boolean setFrequencyMode(int fre) {
		if (!isPowerOn())
			return false;

		// Int overload; it encodes through the int version of setFrequencyModeSendData.
		byte[] commandData = commandCodec.setFrequencyModeSendData(fre);
		CmdInfo cmdInfo = socketManage.sendAndReceiveDefault(commandData);

		if (cmdInfo == null) {
			return false;
		}

		boolean result = commandCodec.parseSetFrequencyModeData(cmdInfo.data);
		Log.d(TAG, "setFrequencyMode() err :" + result);
		return result;
	}

	@Override
	public void setConnectionStatusCallback(ConnectionStatusCallback<Object> statusCallback) {
		// Stored in the field inherited from UhfBase; the handler there is what receives the
		// status messages posted above.
		this.statusCallback = statusCallback;
	}

	@Override
	public ConnectionStatus getConnectStatus() {
		return socketManage.getStatus();
	}

	/**
	 * Socket status is the only check; it does not query the reader's RF module.
	 */
	protected boolean isPowerOn() {
		return socketManage.getStatus() == ConnectionStatus.CONNECTED;
	}
	
	public int getErrCode() {
		return 0;
	}
	
	public boolean enableBeep() {
		if (!isPowerOn())
			return false;

		byte[] commandData = commandCodec.getBeepSendData(true);
		CmdInfo cmdInfo = socketManage.sendAndReceiveDefault(commandData);
		if (cmdInfo == null) {
			return false;
		}
		return commandCodec.parseBeepData(cmdInfo.data);
	}
	
	public boolean disableBeep() {
		if (!isPowerOn())
			return false;

		byte[] commandData = commandCodec.getBeepSendData(false);
		CmdInfo cmdInfo = socketManage.sendAndReceiveDefault(commandData);
		if (cmdInfo == null) {
			return false;
		}
		return commandCodec.parseBeepData(cmdInfo.data);
	}
	
	public boolean isEnableBeep() {
		if (!isPowerOn())
			return false;

		byte[] commandData = commandCodec.getReaderBeepStatusSendData();
		CmdInfo cmdInfo = socketManage.sendAndReceiveDefault(commandData);
		if (cmdInfo == null)
			return false;
		// Only a parsed value of exactly 1 counts as enabled; no reply or any other value gives
		// false.
		if (commandCodec.parseGetReaderBeepStatusData(cmdInfo.data) == 1)
			return true;
		return false;
	}

	@Override
	public boolean isInventorying() {
		// Reports false whenever the socket is not connected, even if the internal flag is still
		// set.
		if (!isPowerOn())
			return false;
		return inventorying;
	}

	@Override
	public void setInventoryCallback(IUHFInventoryCallback callback) {
		// Must be set before startInventoryTag for tags to be pushed; setting it later does not
		// start a thread for an inventory already running.
		inventoryCallback = callback;
	}

	@Override
	public ITagLocate getTagLocate(Context context) {
		return null;
	}

	@Override
	public boolean stopLocation() {
		if (locationTask != null) {
			locationTask.stopLocation();
		}
		return true;
	}
	
	@Override
	public boolean startLocation(Context context, String epc, int timeOut, int area, final IUHFLocationCallback callback) {
		// The locator gets this reader, so its inventory goes through the same connection and
		// callbacks.
		if (locationTask == null) {
			locationTask = new UhfLocator(context, this);
		}
		if (locationTask.startLocation2(epc, timeOut, area, callback)) {
			return true;
		}

		return false;
	}
	
	@Override
	public boolean stopRadarLocation() {
		if (null != radarLocationTask) {
			radarLocationTask.stop();
		}
		return true;
	}
	
	@Override
	public boolean startRadarLocation(Context context, String epc, int timeOut, int area, IUHFRadarLocationCallback callback) {
		// Created once and reused, like the plain locator; the Context from the first call is the
		// one kept.
		if (radarLocationTask == null) {
			radarLocationTask = new UhfRadarLocator(context, this);
		}
		if (radarLocationTask.start(epc, timeOut, area, callback)) {
			return true;
		}
		return false;
	}

	@Override
	public boolean setDynamicDistance(int distance) {
		if (getConnectStatus() != ConnectionStatus.CONNECTED) {
			return false;
		}
		// Sent without waiting for a reply, with up to two attempts. The result only says whether
		// the bytes were written to the socket.
		byte[] data = commandCodec.setPowerOnDynamicSendData(distance);
		boolean result = false;
		for (int k = 0; k < 2; k++) {
			result = socketManage.send(data);
			LogUtility_qcom.myLogV(TAG, "setPowerOnDynamic k=" + k + "   result=" + result);
			if (result) {
				break;
			}
		}
		return result;
	}

	@Override
	public List<UHFTAGInfo> readTagFromBufferList() {
		return null;
	}


	@Override
	public int getAllTagTotalFromFlash() {
		return 0;
	}

	@Override
	public boolean deleteAllTagToFlash() {
		return false;
	}

	@Override
	public List<UHFTAGInfo> getTagDataFromFlash() {
		return Collections.emptyList();
	}

	@Override
	public boolean setReaderAwaitSleepTime(int time) {
		return false;
	}

	@Override
	public int getReaderAwaitSleepTime() {
		return 0;
	}

	@Override
	public int getNewTagTotalFromFlash() {
		return 0;
	}

	@Override
	public int getFastID() {
		// -1 means not connected or no reply; otherwise it returns the reader's current setting as
		// decoded by the parser.
		if (getConnectStatus() != ConnectionStatus.CONNECTED) {
			return -1;
		}

		byte[] sendData = commandCodec.getFastIDSendData();
		CmdInfo cmdInfo = socketManage.sendAndReceiveDefault(sendData);
		if (cmdInfo != null)
			return commandCodec.parseGetFastIdData(cmdInfo.data);
		return -1;
	}

	@Override
	public int getTagfocus() {
		if (getConnectStatus() != ConnectionStatus.CONNECTED) {
			return -1;
		}
		byte[] sendData = commandCodec.getTagfocusSendData();
		CmdInfo cmdInfo = socketManage.sendAndReceiveDefault(sendData);
		if (cmdInfo != null)
			return commandCodec.parseGetTagfocusData(cmdInfo.data);
		return -1;
	}
}
