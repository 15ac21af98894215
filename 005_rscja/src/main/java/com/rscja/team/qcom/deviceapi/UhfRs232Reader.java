/*
 * Drives a UHF RFID reader over a serial port. Each public operation builds a request frame with
 * the Rs232ReaderCommands codec, sends it through the UhfUartManager created in init, and decodes
 * the reply that the manager's frame parser hands back. Most calls go through sendAndReceive and
 * return null, -1 or false when there is no port or no reply. Continuous inventory works
 * differently: it starts a background InventoryThread that pulls parsed frames and passes each tag
 * to the registered callback. Connection changes flow through setConnectStatus, which stops that
 * thread on disconnect and posts the new status to the handler.
 */
package com.rscja.team.qcom.deviceapi;

import android.content.Context;
import android.os.Message;
import android.util.Log;

import com.rscja.deviceapi.UhfBase;
import com.rscja.deviceapi.entity.AntennaPowerEntity;
import com.rscja.deviceapi.entity.AntennaState;
import com.rscja.deviceapi.entity.Gen2Entity;
import com.rscja.deviceapi.entity.InventoryModeEntity;
import com.rscja.deviceapi.entity.ReaderIPEntity;
import com.rscja.deviceapi.entity.UHFTAGInfo;
import com.rscja.deviceapi.entity.WifiConfig;
import com.rscja.deviceapi.enums.AntennaEnum;
import com.rscja.deviceapi.interfaces.ConnectionStatus;
import com.rscja.deviceapi.interfaces.ConnectionStatusCallback;
import com.rscja.deviceapi.interfaces.IConnectionStatusChangedListener;
import com.rscja.deviceapi.interfaces.IGPIStateCallback;
import com.rscja.deviceapi.interfaces.IMultipleAntenna;
import com.rscja.deviceapi.interfaces.IUHF;
import com.rscja.deviceapi.interfaces.IUHFInventoryCallback;
import com.rscja.deviceapi.interfaces.IUHFURAxExtend;
import com.rscja.deviceapi.interfaces.IUpgradeProgress;
import com.rscja.team.qcom.uhfhandler.UhfDataHandleBase.CmdInfo;
import com.rscja.team.qcom.rs232utils.Rs232ReaderCommands;
import com.rscja.team.qcom.rs232utils.UhfUartManager;
import com.rscja.team.qcom.utility.LogUtility_qcom;
import com.rscja.utility.StringUtility;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * Declared abstract, so a subclass supplies the instance. All state below belongs to that one
 * object and its single serial port.
 */
abstract class UhfRs232Reader extends UhfBase implements IUHFURAxExtend, IMultipleAntenna,IUHF {
	private String logTag = "RFIDWithUHFA4UARTBase";
	/**
	 * 协议解析器
	 */
	protected Rs232ReaderCommands codec = new Rs232ReaderCommands();
	/**
	 * UHF串口通信管理器（负责串口读写）
	 */
	protected UhfUartManager uartManager = null;

    /**
     * Cleared at each inventory start when a subclass has assigned it. A null value is tolerated
     * everywhere here.
     */
    protected List<UHFTAGInfo> inventoryTags = null;
    
	/**
	 * 标识是否正在盘点
	 */
	protected boolean inventorying = false;

	/**
	 * 盘点标签回调接口
	 */
	private IUHFInventoryCallback inventoryCallback = null;

	private static UhfRs232Reader instance;
	/**
	 * 连接状态
	 */
	private ConnectionStatus connectStatus;
	
	/**
	 * 通讯UART
	 */
	private String uartName = null;

	/**
	 * Non-null only between startInventoryThread and stopInventoryThread. The null value is what
	 * lets startInventoryThread create a fresh thread.
	 */
	private InventoryThread inventoryThread = null;

	/**
	 * gpi状态回调接口
	 */
    protected IGPIStateCallback gpiStateCallback = null;
    
    /**
     * Optional listener for startUpgradeTcpService. Every use checks it for null, so progress and
     * messages are dropped when it is unset.
     */
    private IUpgradeProgress upgradeProgress = null;

    public UhfRs232Reader() {

    }
	/**
	 * Must be called before init, because init fails and reports DISCONNECTED when this name is
	 * null or empty. Only init reads it, so changing it later does not affect a port that is
	 * already open.
	 */
	public synchronized void setUart(String uartName) {
		this.uartName = uartName;
	}

	/**
	 * Sends command 55, waits up to 2000 ms for the matching reply, and lets the codec decide
	 * success from the payload. Returns false when nothing comes back.
	 */
	private boolean openUhf(){

		CmdInfo cmdInfo = sendAndReceive(codec.getCmd55SendData(),55);

		if (cmdInfo == null) {
			LogUtility_qcom.myLogDebug(logTag, "openUhf cmdInfo==null");
			return false;
		}
		return codec.parseCmd55Data(cmdInfo.data);
	}

	/**
	 * Sends command 56 without waiting for a reply and reports true whatever the send returned.
	 * free calls it just before closing the port.
	 */
	private boolean sendDefaultCommand(){
		byte[] data = codec.getCmd56SendData();
		uartManager.send(data);
		return true;
	}

	/**
	 * Creates at most one poller. A second call while a thread is held does nothing.
	 */
	private void startInventoryThread(){
        if(inventoryThread==null){
            LogUtility_qcom.myLogDebug(logTag,"开启盘点线程");
            inventoryThread = new InventoryThread();
            inventoryThread.start();
        }
    }

    /**
     * Signals the thread and drops the reference at once, without joining. The old thread may
     * still finish one callback after this returns, and a later start creates a new thread.
     */
    private void stopInventoryThread(){
	    if(inventoryThread!=null){
	        inventoryThread.requestStop();
            inventoryThread = null;
        }
    }
    
	/**
	 * Consumer loop for continuous inventory. It pulls parsed frames through readTagFromBuffer and
	 * waits up to 100 ms on lock when none are queued. It flashes each tag's antenna and then
	 * forwards the tag to inventoryCallback.
	 */
	class InventoryThread extends Thread {
		/**
		 * Volatile, so the value requestStop writes on the caller's thread is seen by run without
		 * locking.
		 */
		volatile boolean stopped = false;
		
		/**
		 * Used only to wait and notify. requestStop notifies it so an idle poll wakes at once
		 * instead of after the 100 ms timeout.
		 */
		Object lock = new Object();
		/**
		 * Holds the last blink time, in milliseconds, for each antenna label. Only run touches it,
		 * through blinkAntThrottled, so a plain HashMap is enough.
		 */
		private HashMap<String, Long> antBlinkTimes = new HashMap<String, Long>();
		
		public InventoryThread() {
			stopped = false;
		}

		/**
		 * Sends at most one blink command per antenna per 300 ms. Example: tags on antenna "2" at
		 * 0, 150 and 350 ms blink at 0 and 350 only, because 150 - 0 is not over 300. A null or
		 * empty label sends nothing.
		 */
		private void blinkAntThrottled(String ant) {
			if (ant == null || ant.isEmpty()) {
				return;
			}
			Long lastTime = antBlinkTimes.get(ant);
			if (lastTime == null) {
				antBlinkTimes.put(ant, System.currentTimeMillis());
				setAntBlink(ant);
				return;
			}
			if (System.currentTimeMillis() - lastTime > 300) {
				antBlinkTimes.put(ant, System.currentTimeMillis());
				setAntBlink(ant);
			}
		}

		/**
		 * Turns labels "1" to "8" into a one-hot mask in the second byte: label n sets bit n-1, so
		 * "3" gives 0x04. Any other label leaves both bytes zero, and the command is sent as is.
		 * The first byte is always zero.
		 */
		private void setAntBlink(String strAnt) {
			if (uartManager == null) {
				return ;
			}
			LogUtility_qcom.myLogV( logTag,"setAntBlink strAnt="+strAnt);
			byte[] sendData = new byte[2];
			if( "1".equals(strAnt) ){
				sendData[1] = 0x01;
			} else if( "2".equals(strAnt) ){
				sendData[1] = 0x02;
			} else if( "3".equals(strAnt) ){
				sendData[1] = 0x04;
			} else if( "4".equals(strAnt) ){
				sendData[1] = 0x08;
			} else if( "5".equals(strAnt) ){
				sendData[1] = 0x10;
			} else if( "6".equals(strAnt) ){
				sendData[1] = 0x20;
			} else if( "7".equals(strAnt) ){
				sendData[1] = 0x40;
			} else if( "8".equals(strAnt) ){
				// The cast is needed because 0x80 is 128, which lies outside Java's signed byte
				// range.
				sendData[1] = (byte) 0x80;
			}
			// Command 39 carries the two-byte mask. It is sent without waiting for a reply, so tag
			// delivery is not held up.
			byte[] cmd = codec.setCmd39SendData( sendData);
			uartManager.send( cmd);
		}

		@Override
		public void run() {
			LogUtility_qcom.myLogDebug(logTag,
					"start InventoryThread! isRuning="
							+ inventorying
							+ " isFilterRepeat="
							);

			// The loop ends only through requestStop, and the inventorying flag is not consulted.
			// After stopInventory the thread keeps polling until stopInventoryThread runs, for
			// example on disconnect.
			while (true&&!stopped) {
				UHFTAGInfo info = readTagFromBuffer();
				if (info == null) {
					try {
						synchronized (lock) {
							// The timed wait keeps an empty buffer from spinning the CPU while
							// still noticing new frames within 100 ms.
							lock.wait(100);
						}
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				} else {
					// Rechecks the flag after a read that may have been slow, so no tag is
					// delivered once a stop has been requested.
					if (stopped) {
						break;
					}
					blinkAntThrottled(info.getAnt());
					// The callback runs on this thread, so a slow callback delays the next poll.
					// The field is read again for each tag, so setInventoryCallback takes effect
					// on the next one.
					if (inventoryCallback != null) {
						LogUtility_qcom.isDebug();
						inventoryCallback.callback(info);
					}
				}
			}
			LogUtility_qcom.myLogDebug(logTag, "退出盘点线程 end InventoryThread! isRuning="
							+ inventorying);
		}
		
		public void requestStop() {
			LogUtility_qcom.myLogDebug(logTag, "停止盘点线程!");
			stopped = true;
			synchronized (lock) {
				lock.notifyAll();
			}
		}
	}

	/**
	 * Returns true while already CONNECTED or CONNECTING, without touching the port. Otherwise it
	 * marks CONNECTING, opens the named UART, and routes the manager's later status changes into
	 * setConnectStatus. It sends a stop-inventory frame before reporting CONNECTED. On any failure
	 * the status ends DISCONNECTED and the method returns false.
	 */
	@Override
	public boolean init(Context context) {
		if (connectStatus == ConnectionStatus.CONNECTED) {
			LogUtility_qcom.myLogDebug(logTag, "已经连接");
			return true;
		}
		if (connectStatus == ConnectionStatus.CONNECTING) {
			LogUtility_qcom.myLogDebug(logTag, "连接中");
			return true;
		}
		setConnectStatus(ConnectionStatus.CONNECTING);
		LogUtility_qcom.myLogDebug(logTag, "init begin");
		if (uartName == null || uartName.isEmpty()) {
			LogUtility_qcom.myLogDebug(logTag, "uart==null || uart.isEmpty()");
			setConnectStatus(ConnectionStatus.DISCONNECTED);
			return false;
		}
		// The baud rate is fixed at 115200 for every port name.
		uartManager = new UhfUartManager(uartName, 115200);
		// setConnectStatus ignores repeated values, so the manager re-reporting the current state
		// posts nothing.
		uartManager.setConnectionStatusListener(new IConnectionStatusChangedListener() {

			@Override
			public void onStatusChanged(ConnectionStatus status) {
				LogUtility_qcom.myLogDebug(logTag,
						"RFIDWithUHFAxRS232Base_qcom update status=" + status);
				setConnectStatus(status);
			}
		});

		if (!uartManager.open()) {
			LogUtility_qcom.myLogDebug(logTag, "!uhfUartManage.open()");
			// uartManager is already set at this point, so free sends command 56 and closes it
			// before the status is forced to DISCONNECTED.
			free();
			LogUtility_qcom.myLogDebug(logTag, "init end");
			setConnectStatus(ConnectionStatus.DISCONNECTED);
			return false;
		}
		LogUtility_qcom.myLogDebug(logTag, "init openUhf");
		//停止盘点
		stopInventory();
		LogUtility_qcom.myLogDebug(logTag, "init true");
		setConnectStatus(ConnectionStatus.CONNECTED);
		return true;
	}

	/**
	 * Sends command 56 and closes the port when one exists. It always ends DISCONNECTED with
	 * inventorying cleared, and the DISCONNECTED change also stops the inventory thread through
	 * setConnectStatus.
	 */
	@Override
	public boolean free() {
		LogUtility_qcom.myLogDebug(logTag, "free begin");
		if(uartManager!=null){
			sendDefaultCommand();
			uartManager.close();
			LogUtility_qcom.myLogDebug(logTag, "free");
		}
		LogUtility_qcom.myLogDebug(logTag, "free end");
		setConnectStatus(ConnectionStatus.DISCONNECTED);
		inventorying = false;
		return true;
	}
	
	/**
	 * Drops repeated statuses so listeners see each change once. On DISCONNECTED it stops the
	 * poller before recording the new state. It then posts message 1 carrying a
	 * ConnectionStatusEntity to handler, so listeners run on the handler's thread rather than the
	 * caller's.
	 */
	protected void setConnectStatus(ConnectionStatus status){
		if (connectStatus == status) {
			return ;
		}
		if (status == ConnectionStatus.DISCONNECTED) {
			stopInventoryThread();
		}
		this.connectStatus = status;
		Message msg = handler.obtainMessage(1,
				new ConnectionStatusEntity(status, null));
		handler.sendMessage(msg);
	}
	
	/**
	 * Takes whatever frame the parser's pollCmd offers, with no command-code filter. Returns null
	 * when there is no port.
	 */
	protected CmdInfo readResponse() {
		if (uartManager == null) {
			return null;
		}
		return uartManager.getFrameParser().pollCmd();
	}

	/**
	 * Uses the default 2000 ms wait and cmdType -1, the value passed by every generic reader
	 * command in this class.
	 */
	public CmdInfo sendAndReceiveDefault(byte[] data) {
		return  sendAndReceive(data, -1, 2000);
	}

	/**
	 * Same 2000 ms wait, but with an explicit cmdType; the numbered network, Wi-Fi and buzzer
	 * commands use this form.
	 */
	public CmdInfo sendAndReceive(byte[] data, int cmdType) {
		return sendAndReceive(data, cmdType, 2000);
	}

	/**
	 * 发送命令并且等待指定超时时间
	 */
	protected CmdInfo sendAndReceive(byte[] data, int cmdType,int timeout) {
		LogUtility_qcom.myLogDebug(logTag, "sendAndReceive begin connectionStatus=" + connectStatus);
		if (uartManager == null) {
			return null;
		}
		// Reply matching reads the command code at data[4], so a request must be at least five
		// bytes long. A failed send returns null at once without waiting.
		boolean isSuccess = uartManager.send(data);
		if (isSuccess) {
			// the reply carries the sent command code plus one
			int cmdType2 = (data[4]&0xFF) + 1;
			LogUtility_qcom.myLogDebug(logTag, "sendAndReceive begin");
			// Example: a request with 0x10 at data[4] waits for a reply coded 0x11. A reader that
			// never answers gives null after timeout ms, which each caller turns into null, -1, ""
			// or false.
			CmdInfo cmdInfo = uartManager.getFrameParser()
					.waitLatest(cmdType2, cmdType, timeout);
			LogUtility_qcom.myLogDebug(logTag, "sendAndReceive cmdInfo=" + cmdInfo);
			return cmdInfo;
		}
		return null;
	}

	/**
	 * Allows 3000 ms instead of the usual 2000 ms before giving up with null.
	 */
	@Override
	public String getVersion() {
		if (uartManager == null) {
			return null;
		}
		CmdInfo cmdInfo = sendAndReceive(codec.getVersionSendData(),-1,3000);
		if (cmdInfo == null) {
			return null;
		}
		return codec.parseVersionData(cmdInfo.data);
	}

	/**
	 * Only the send result counts here; the reader's reply is not awaited, and its tag frames are
	 * left for the InventoryThread started below to parse. The flag is set before the thread
	 * starts, so isInventorying is already true when the first tag arrives.
	 */
	@Override
	public boolean startInventoryTag() {
		if (uartManager == null) {
			return false;
		}
		// Refuses a second start while inventorying.
		if (inventorying) {
			LogUtility_qcom.myLogDebug(logTag,"不能重复开始盘点!");
			return false;
		}
		if (inventoryTags != null) {
			inventoryTags.clear();
		}
		byte[] data = codec.getStartInventoryTagSendData();
		boolean isSuccess = uartManager.send(data);
		if (!isSuccess) {
			LogUtility_qcom.myLogDebug(logTag, "开始盘点 失败!");
			return false;
		}
		inventorying = true;
		startInventoryThread();
		return isSuccess;
	}

	/**
	 * Sends the stop frame without waiting for an answer. It clears inventorying whether or not
	 * the send worked, and the poller thread keeps running, so late tag frames still reach the
	 * callback.
	 */
	@Override
	public boolean stopInventory() {
		if (uartManager == null) {
			return false;
		}
		byte[] data = codec.getStopInventorySendData();
		uartManager.send(data);
		inventorying = false;
		return true;
	}

	/**
	 * One-shot read: waits for a single reply with the default timeout and parses it as one tag,
	 * separately from the continuous-inventory path.
	 */
	@Override
	public UHFTAGInfo inventorySingleTag() {
		if (uartManager == null) {
			return null;
		}
		CmdInfo cmdInfo = sendAndReceiveDefault(codec
				.getInventorySingleTagSendData());
		if (cmdInfo == null) {
			return null;
		}
		return codec.parseInventorySingleTagData(cmdInfo.data);
	}

	/**
	 * InventoryThread calls this in a loop. A null result, whether there was no frame or the codec
	 * returned null, makes the thread wait up to 100 ms before polling again.
	 */
	@Override
	public UHFTAGInfo readTagFromBuffer() {
		if (uartManager == null) {
			return null;
		}
		CmdInfo cmdInfo = readResponse();
		if (cmdInfo == null) {
			return null;
		}
		return codec.parseContinuousInventoryTagData(cmdInfo.data);
	}

	@Override
	public int getFrequencyMode() {
		if (uartManager == null) {
			return -1;
		}

		CmdInfo cmdInfo = sendAndReceiveDefault(codec
				.getFrequencyModeSendData());
		if (cmdInfo == null) {
			return -1;
		}
		
		int mode = codec.parseGetFrequencyModeData(cmdInfo.data);
		LogUtility_qcom.myLogDebug(logTag, "getFrequencyMode() err :" + mode);
		return mode;
	}

	/**
	 * The setters below share this pattern: build the request, wait up to 2000 ms, and return the
	 * codec's verdict. false covers both no port and no reply, so callers cannot tell those apart.
	 */
	@Override
	public boolean setFrequencyMode(int frequencyMode) {
		if (uartManager == null) {
			return false;
		}
		CmdInfo cmdInfo = sendAndReceiveDefault(codec
				.setFrequencyModeSendData(frequencyMode));
		if (cmdInfo == null) {
			return false;
		}
		
		boolean result = codec.parseSetFrequencyModeData(cmdInfo.data);
		LogUtility_qcom.myLogDebug(logTag, "setFrequencyMode()  result :" + result);
		return result;
	}

	@Override
	public boolean setProtocol(int protocol) {
		if (uartManager == null) {
			return false;
		}
		CmdInfo cmdInfo = sendAndReceiveDefault(codec
				.setProtocolSendData(protocol));
		if (cmdInfo == null) {
			return false;
		}
		
		boolean result = codec.parseSetProtocolData(cmdInfo.data);
		LogUtility_qcom.myLogDebug(logTag, "setProtocol()   result:" + result);
		return result;
	}

	@Override
	public int getProtocol() {
		if (uartManager == null) {
			return -1;
		}
		CmdInfo cmdInfo = sendAndReceiveDefault(codec
				.getProtocolSendData());
		if (cmdInfo == null) {
			return -1;
		}
		return codec.parseGetProtocolData(cmdInfo.data);
	}

	/**
	 * All fourteen fields are read before the port check, so a null gen2 throws
	 * NullPointerException even when disconnected. Each int is narrowed to char, which keeps its
	 * low 16 bits, before the codec builds the frame.
	 */
	@Override
	public boolean setGen2(Gen2Entity gen2) {

		int target = gen2.getSelectTarget();
		int action = gen2.getSelectAction();
		int truncate = gen2.getSelectTruncate();
		int q = gen2.getQ();

		int startQ = gen2.getStartQ();
		int minQ = gen2.getMinQ();
		int maxQ = gen2.getMaxQ();
		
		int queryDr = gen2.getQueryDR();
		int queryM = gen2.getQueryM();
		int queryTrext = gen2.getQueryTRext();
		int querySel = gen2.getQuerySel();
		int querySession = gen2.getQuerySession();
		int queryTarget = gen2.getQueryTarget();
		int linkFrequency = gen2.getLinkFrequency();
		
		if (uartManager == null) {
			return false;
		}

		CmdInfo cmdInfo = sendAndReceiveDefault(codec.setGen2SendData(
				(char) target, (char) action, (char) truncate, (char) q,
				(char) startQ, (char) minQ, (char) maxQ, (char) queryDr, (char) queryM, (char) queryTrext,(char) querySel, 
				(char) querySession, (char)queryTarget, (char) linkFrequency));
		if (cmdInfo == null) {
			return false;
		}
		return codec.parseSetGen2Data(cmdInfo.data);
	}

	/**
	 * Expects at least fourteen decoded bytes, in the same order setGen2 passes its fields. A
	 * shorter array throws ArrayIndexOutOfBoundsException when the bytes are copied into the
	 * entity, or already in the debug log.
	 */
	@Override
	public Gen2Entity getGen2() {
		if (uartManager == null) {
			return null;
		}
		CmdInfo cmdInfo = sendAndReceiveDefault(codec.getGen2SendData());
		if (cmdInfo == null) {
			return null;
		}
		byte[] data = codec.parseGetGen2Data(cmdInfo.data);
		if (data == null) {
			return null;
		}

		if (LogUtility_qcom.isDebug()) {
			String s = "target data[0]=" + String.valueOf(data[0])
					+ ",action data[1]=" + String.valueOf(data[1])
					+ ",t data[2]=" + String.valueOf(data[2])
					+ ",q data[3]=" + String.valueOf(data[3])
					+ ",startQ data[4]=" + String.valueOf(data[4])
					+ ",minQ data[5]=" + String.valueOf(data[5])
					+ ",maxQ data[6]=" + String.valueOf(data[6])
					+ ",dr data[7]=" + String.valueOf(data[7])
					+ ",coding data[8]=" + String.valueOf(data[8])
					+ ", p data[9]=" + String.valueOf(data[9])
					+ ",Sel data[10]=" + String.valueOf(data[10])
					+ ",Session data[11]=" + String.valueOf(data[11])
					+ ",g data[12]=" + String.valueOf(data[12])
					+ ",linkFrequency data[13]=" + String.valueOf(data[13]);

			if (LogUtility_qcom.isDebug()) {
				Log.d(logTag, s);
			}
		}
		char[] chars = StringUtility.bytesTochars(data, data.length);
		Gen2Entity gen2Entity = new Gen2Entity();
		gen2Entity.setSelectTarget(chars[0]);
		gen2Entity.setSelectAction(chars[1]);
		gen2Entity.setSelectTruncate(chars[2]);
		gen2Entity.setQ(chars[3]);

		gen2Entity.setStartQ(chars[4]);
		gen2Entity.setMinQ(chars[5]);
		gen2Entity.setMaxQ(chars[6]);
		
		gen2Entity.setQueryDR(chars[7]);
		gen2Entity.setQueryM(chars[8]);
		gen2Entity.setQueryTRext(chars[9]);
		gen2Entity.setQuerySel(chars[10]);
		gen2Entity.setQuerySession(chars[11]);
		gen2Entity.setQueryTarget(chars[12]);
		gen2Entity.setLinkFrequency(chars[13]);
		return gen2Entity;
	}

	@Override
	public boolean setRFLink(int mode) {
		if (uartManager == null) {
			return false;
		}
		CmdInfo cmdInfo = sendAndReceiveDefault(codec.setRFLinkSendData(mode));
		if (cmdInfo == null) {
			return false;
		}
		return codec.parseSetRFLinkData(cmdInfo.data);
	}

	@Override
	public int getRFLink() {
		if (uartManager == null) {
			return -1;
		}
		CmdInfo cmdInfo = sendAndReceiveDefault(codec.getRFLinkSendData());
		if (cmdInfo == null) {
			return -1;
		}
		return codec.parseGetRFLinkData(cmdInfo.data);
	}

	/**
	 * The value is scaled by 1000 and truncated toward zero. For example, 2.5 becomes 2500, and
	 * 2.5004 also becomes 2500.
	 */
	@Override
	public boolean setFreHop(float value) {
		if (uartManager == null) {
			return false;
		}
		CmdInfo cmdInfo = sendAndReceiveDefault(codec
				.setJumpFrequencySendData((int) (value * 1000)));
		if (cmdInfo == null) {
			return false;
		}
		return codec.parseSetJumpFrequencyData(cmdInfo.data);
	}

	/**
	 * true maps to 1 and false to 0 before the request is built.
	 */
	@Override
	public boolean setFastID(boolean fastID) {
		if (uartManager == null) {
			return false;
		}
		int result = 0;
		if (fastID) {
			result = 1;
		}
		CmdInfo cmdInfo = sendAndReceiveDefault(codec.setFastIdSendData(result));
		if (cmdInfo == null) {
			return false;
		}
		return codec.parseFastIdData(cmdInfo.data);
	}

	@Override
	public boolean setTagFocus(boolean focus) {
		if (uartManager == null) {
			return false;
		}
		char result = 0;
		if (focus) {
			result = 1;
		}
		CmdInfo cmdInfo = sendAndReceiveDefault(codec
				.setTagfocusSendData(result));
		if (cmdInfo == null) {
			return false;
		}
		return codec.parseSetTagfocusData(cmdInfo.data);
	}
	
	@Override
	public boolean setEPCMode() {
		if (uartManager == null) {
			return false;
		}
		CmdInfo cmdInfo = sendAndReceiveDefault(codec
				.setEPCModeSendData());
		if (cmdInfo == null) {
			return false;
		}
		return codec.parseSetEPCModeData(cmdInfo.data);
	}
	
	@Override
	public boolean setEPCAndTIDMode() {
		if (uartManager == null) {
			return false;
		}
		CmdInfo cmdInfo = sendAndReceiveDefault(codec
				.setEPCAndTIDModeSendData());
		if (cmdInfo == null) {
			return false;
		}
		return codec.parseSetEPCAndTIDModeData(cmdInfo.data);
	}
	
	@Override
	public boolean setEPCAndTIDUserMode(int startAddress, int len) {
		if (uartManager == null) {
			return false;
		}
		CmdInfo cmdInfo = sendAndReceiveDefault(codec
				.setEPCAndTIDUserModeSendData(startAddress,len));
		if (cmdInfo == null) {
			return false;
		}
		return codec.parseSetEPCAndTIDUserModeData(cmdInfo.data);
	}

	/**
	 * value is narrowed to char, keeping its low 16 bits.
	 */
	@Override
	public boolean setCW(int value) {
		if (uartManager == null) {
			return false;
		}
		CmdInfo cmdInfo = sendAndReceiveDefault(codec.setCWSendData((char) value));
		if (cmdInfo == null) {
			return false;
		}
		return codec.parseSetCWData(cmdInfo.data);
	}

	@Override
	public int getCW() {
		if (uartManager == null) {
			return -1;
		}
		CmdInfo cmdInfo = sendAndReceiveDefault(codec.getCWSendData());
		if (cmdInfo == null) {
			return -1;
		}
		return codec.parseGetCWData(cmdInfo.data);
	}

	@Override
	public boolean enableBeep() {
		if (uartManager == null) {
			return false;
		}
		CmdInfo cmdInfo = sendAndReceiveDefault(codec.getBeepSendData(true));
		if (cmdInfo == null) {
			return false;
		}
		return codec.parseBeepData(cmdInfo.data);
	}

	@Override
	public boolean disableBeep() {
		if (uartManager == null) {
			return false;
		}
		CmdInfo cmdInfo = sendAndReceiveDefault(codec.getBeepSendData(false));
		if (cmdInfo == null) {
			return false;
		}
		return codec.parseBeepData(cmdInfo.data);
	}
	
	/**
	 * Only a decoded status of exactly 1 counts as enabled. No port, no reply or any other value
	 * reads as false.
	 */
	@Override
	public boolean isEnableBeep() {
		if (uartManager == null) {
			return false;
		}
		CmdInfo cmdInfo = sendAndReceiveDefault(codec.getReaderBeepStatusSendData());
		if (cmdInfo == null) {
			return false;
		}
		if (codec.parseGetReaderBeepStatusData(cmdInfo.data) == 1) {
			return true;
		}else {
			return false;
		}
	}

	/**
	 * Rejects an empty or non-hex password with null before any I/O. It then calls the full form
	 * with the fixed filter arguments bank 1, pointer 0, count 0 and "00".
	 */
	@Override
	public String readData(String password, int memBank, int wordAdd,
			int wordCount) {

		if (StringUtility.isEmpty(password)
				|| !StringUtility.isHexNumberRex(password)) {

			return null;
		}
		return readData(password, 1, 0, 0, "00", memBank, wordAdd, wordCount);
	}

	/**
	 * Returns whatever the codec decodes, or null when there is no port or no reply.
	 */
	@Override
	public String readData(String password, int filterBank, int filterPtr,
			int filterCnt, String filterData, int memBank,
			int wordAdd, int wordCount) {
		if (uartManager == null) {
			return null;
		}
		CmdInfo cmdInfo = sendAndReceiveDefault(codec.getReadSendData(
				password, filterBank, filterPtr, filterCnt, filterData, memBank, wordAdd,
				wordCount));
		if (cmdInfo == null) {
			return null;
		}
		return codec.parseReadData(cmdInfo.data);
	}

	/**
	 * Checks only that password and data are non-empty. The filter arguments are fixed at bank 1,
	 * pointer 32, count 0 and "00"; the pointer differs from the 0 used by the short readData.
	 */
	@Override
	public boolean writeData(String password, int memBank, int wordAdd,
			int wordCount, String data) {
		if (StringUtility.isEmpty(password) || StringUtility.isEmpty(data)) {

			return false;
		}
		return writeData(password, 1, 32, 0, "00", memBank, wordAdd,
				wordCount, data);
	}

	@Override
	public boolean writeData(String password, int filterBank, int filterPtr,
			int filterCnt, String filterData, int memBank,
			int wordAdd, int wordCount, String data) {
		if (uartManager == null) {
			return false;
		}
		CmdInfo cmdInfo = sendAndReceiveDefault(codec.getWriteSendData(
				password, filterBank, filterPtr, filterCnt, filterData, memBank, wordAdd,
				wordCount, data));
		if (cmdInfo == null) {
			return false;
		}
		return codec.parseWriteData(cmdInfo.data);
	}

	/**
	 * Filter bank, memory bank and word count are narrowed to char here, while the read and write
	 * paths pass them on as int.
	 */
	@Override
	public boolean blockWriteData(String password, int filterBank, int filterPtr,
			int filterCnt, String filterData, int memBank,
			int wordAdd, int wordCount, String data) {
		if (uartManager == null) {
			return false;
		}
		CmdInfo cmdInfo = sendAndReceiveDefault(codec
				.blockWriteDataSendData(password, (char) filterBank, filterPtr,
						filterCnt, filterData, (char) memBank, wordAdd, (char) wordCount,
						data));
		if (cmdInfo == null) {
			return false;
		}
		return codec.parseBlockWriteData(cmdInfo.data);
	}

	@Override
	public boolean eraseData(String password, int filterBank, int filterPtr,
			int filterCnt, String filterData, int memBank,
			int wordAdd, int wordCount) {
		if (uartManager == null) {
			return false;
		}
		CmdInfo cmdInfo = sendAndReceiveDefault(codec
				.blockEraseDataSendData(password, (char) filterBank, filterPtr,
						filterCnt, filterData, (char) memBank, wordAdd, (char) wordCount));
		if (cmdInfo == null) {
			return false;
		}
		return codec.parseBlockEraseDataData(cmdInfo.data);
	}

	/**
	 * Uses the same fixed filter arguments as the short readData: bank 1, pointer 0, count 0,
	 * "00".
	 */
	@Override
	public boolean eraseData(String password, int memBank, int wordAdd,
			int wordCount) {
		return eraseData(password, 1, 0, 0, "00", memBank, wordAdd, wordCount);
	}

	@Override
	public boolean setFilter(int selectType, int startAddress, int startLength,
			String matchData) {
		if (uartManager == null) {
			return false;
		}
		CmdInfo cmdInfo = sendAndReceiveDefault(codec.setFilterSendData(
				(char) selectType, startAddress, startLength, matchData));
		if (cmdInfo == null) {
			return false;
		}
		return codec.parseSetFilterData(cmdInfo.data);
	}

	/**
	 * The short form uses filter bank 0, unlike the bank 1 used by the short read, write, erase
	 * and lock calls.
	 */
	@Override
	public boolean killTag(String password) {
		return killTag(password, 0, 0, 0, "00");
	}

	@Override
	public boolean killTag(String password, int filterBank, int filterPtr,
			int filterCnt, String filterData) {
		if (uartManager == null) {
			return false;
		}
		CmdInfo cmdInfo = sendAndReceiveDefault(codec.getKillSendData(
				password, filterBank, filterPtr, filterCnt, filterData));
		if (cmdInfo == null) {
			return false;
		}
		return codec.parseKillData(cmdInfo.data);
	}

	@Override
	public int getTemperature() {
		if (uartManager == null) {
			return -1;
		}
		CmdInfo cmdInfo = sendAndReceiveDefault(codec.getTemperatureSendData());
		if (cmdInfo == null) {
			return -1;
		}
		return codec.parseTemperatureData(cmdInfo.data);
	}

	/**
	 * Same as uhfJump2Boot(1).
	 */
	@Override
	public boolean uhfJump2Boot() {
		if (uartManager == null) {
			return false;
		}
		CmdInfo cmdInfo = sendAndReceiveDefault(codec.uhfJump2BootSendData((char) 1));
		if (cmdInfo == null) {
			return false;
		}
		return codec.parseUHFJump2BootData(cmdInfo.data);
	}

	@Override
	public boolean uhfJump2Boot(int mode) {
		if (uartManager == null) {
			return false;
		}
		CmdInfo cmdInfo = sendAndReceiveDefault(codec.uhfJump2BootSendData((char) mode));
		if (cmdInfo == null) {
			return false;
		}
		return codec.parseUHFJump2BootData(cmdInfo.data);
	}

	@Override
	public boolean uhfStartUpdate() {
		if (uartManager == null) {
			return false;
		}
		CmdInfo cmdInfo = sendAndReceiveDefault(codec.uhfStartUpdateSendData());
		if (cmdInfo == null) {
			return false;
		}

		return codec.parseUHFStartUpdateData(cmdInfo.data);
	}

	/**
	 * Every frame carries exactly 64 bytes. Shorter input is zero-padded and longer input is cut
	 * at 64. Example: 10 bytes send those 10 followed by 54 zeros; 100 bytes send only the first
	 * 64, and the remaining 36 are not sent by this call. A null array throws
	 * NullPointerException.
	 */
	@Override
	public boolean uhfUpdating(byte[] data) {
		if (uartManager == null) {
			return false;
		}

		byte[] data_64 = new byte[64];

		if (data.length < 64) {

			for (int i = 0; i < data.length; i++) {

				data_64[i] = data[i];

			}
		} else {

			for (int i = 0; i < 64; i++) {

				data_64[i] = data[i];

			}
		}
		
		CmdInfo cmdInfo = sendAndReceiveDefault(codec
				.uhfUpdatingSendData(data_64));
		if (cmdInfo == null) {
			return false;
		}
		return codec.parseUHFUpdatingData(cmdInfo.data);
	}

	@Override
	public boolean uhfStopUpdate() {
		if (uartManager == null) {
			return false;
		}
		CmdInfo cmdInfo = sendAndReceiveDefault(codec.UHFStopUpdateSendData());
		if (cmdInfo == null) {
			return false;
		}
		return codec.parseUHFStopUpdateData(cmdInfo.data);
	}

	/**
	 * Waits for the reply to command 41 and returns false if the reader does not answer within
	 * 2000 ms.
	 */
	@Override
	public boolean rebootDevice() {
		if (uartManager == null) {
			return false;
		}
		CmdInfo cmdInfo = sendAndReceiveDefault(codec.getCmd41SendData());
		if (cmdInfo == null) {
			return false;
		}
		return codec.parseCmd41Data(cmdInfo.data);
	}

	/**
	 * A null or empty list, or a negative operate, gives null. Any other operate besides 16, 32,
	 * 48 and 64 throws IllegalArgumentException. The code comes from the shared
	 * UhfProtocolParserQcom instance, so no port is needed.
	 */
	@Override
	public String generateLockCode(ArrayList<Integer> lockList,
			int operate) {
		if (lockList == null || lockList.size() == 0 || operate < 0) {
			return null;
		}
		if(operate != 16 &&
				operate != 32 &&
				operate != 48 &&
				operate != 64){
			throw new IllegalArgumentException("lockMode error");
		}
	
		return  UhfProtocolParserQcom.getInstance().generateLockCode(lockList, operate);
	}

	@Override
	public boolean lockMem(String password, int filterBank, int filterPtr,
			int filterCnt, String filterData, String lockCode) {
		if (uartManager == null) {
			return false;
		}
		
		CmdInfo cmdInfo = sendAndReceiveDefault(codec.getLockSendData(
				password, filterBank, filterPtr, filterCnt, filterData,
				lockCode));
		if (cmdInfo == null) {
			return false;
		}
		return codec.parseLockData(cmdInfo.data);
	}

	/**
	 * Locks with filter bank 1, pointer 0, count 0 and an empty filter string.
	 */
	@Override
	public boolean lockMem(String password, String lockCode) {
		StringUtility.hexString2Chars(password);
		StringUtility.hexString2Chars(lockCode);

		if (lockMem(password, 1, 0, 0, "", lockCode)) {
			return true;
		}
		return false;
	}
	
	/**
	 * Sends command 13 and parses the reply, but the parse result is discarded, so callers get no
	 * success signal.
	 */
	@Override
	public void setBuzzerOff() {
		if (uartManager == null) {
			return ;
		}
		CmdInfo cmdInfo = sendAndReceive(codec.getCmd13SendData(),13);
		if (cmdInfo == null) {
			return ;
		}
		codec.parseCmd13Data(cmdInfo.data);
	}

	/**
	 * onTime must lie in 100 to 65535 inclusive; 99 or 65536 throw IllegalArgumentException. The
	 * port check comes first, so nothing is thrown when there is no port.
	 */
	@Override
	public void setBuzzerOn(int onTime) {

		if (uartManager == null) {
			return ;
		}
		if ((onTime >= 100) && (onTime <= 65535)) {
			CmdInfo cmdInfo = sendAndReceive(codec.setCmd13SendData(onTime),13);
			if (cmdInfo == null) {
				return ;
			}
			codec.parseCmd13ResultData(cmdInfo.data);
		} else {
			throw new IllegalArgumentException("Invalid parameter!");
		}
	}

	@Override
	public void setGPIStateReverse(boolean reverse) {
	    
	}

	/**
	 * There is no port check here; sendAndReceive itself returns null when uartManager is null.
	 */
	@Override
	public String getTcpServiceVersion() {
		CmdInfo cmdInfo = sendAndReceive(codec.getCmd22SendData(),22);
		if (cmdInfo == null) {
			return null;
		}
		return codec.parseCmd22Data(cmdInfo.data);
	}

	/**
	 * A null entity or null ip gives false, but any malformed address throws. Only dns2 may be
	 * null or empty. Validation runs before the inventory check, so bad input throws even while
	 * inventorying, and valid input is refused with false during inventory.
	 */
	@Override
	public boolean setEthernetConfigInfo(ReaderIPEntity readerIPEntity) {

		if (readerIPEntity == null||(readerIPEntity.getIp()==null)) {
			return false;
		}
		if (!StringUtility.isIP(readerIPEntity.getIp())) {
			throw new IllegalArgumentException("ip error!");
		}
		if (!StringUtility.isIP(readerIPEntity.getGateway())) {
			throw new IllegalArgumentException("gateway error!");
		}
		if (!StringUtility.isIP(readerIPEntity.getSubnetMask())) {
			throw new IllegalArgumentException("subnetMask error!");
		}
		if (!StringUtility.isIP(readerIPEntity.getDns1())) {
			throw new IllegalArgumentException("dns1 error!");
		}
		if ((readerIPEntity.getDns2()!=null)&&!readerIPEntity.getDns2().isEmpty()&&!StringUtility.isIP(readerIPEntity.getDns2())) {
			throw new IllegalArgumentException("dns2 error!");
		}
		if (inventorying) {
			return false;
		}
		CmdInfo cmdInfo = sendAndReceive(codec.setIpConfigSendData(readerIPEntity),24);
		if (cmdInfo == null) {
			return false;
		}
		return codec.parseCmd24Data(cmdInfo.data);
	}

	/**
	 * Here the inventory check comes before validation, so while inventorying even bad static
	 * addresses return false instead of throwing. Addresses are checked only when a static IP is
	 * configured.
	 */
	@Override
	public boolean setWifiConfigInfo(WifiConfig wifiConfig) {
		if (wifiConfig == null||(wifiConfig.getSsid()==null)) {
			return false;
		}
		if (inventorying) {
			return false;
		}
		if (wifiConfig.isStaticIp()) {
			ReaderIPEntity readerIPEntity = wifiConfig.getStaticIpConfig();
			if (!StringUtility.isIP(readerIPEntity.getIp())) {
				throw new IllegalArgumentException("ip error!");
			}
			if (!StringUtility.isIP(readerIPEntity.getGateway())) {
				throw new IllegalArgumentException("gateway error!");
			}
			if (!StringUtility.isIP(readerIPEntity.getSubnetMask())) {
				throw new IllegalArgumentException("subnetMask error!");
			}
			if (!StringUtility.isIP(readerIPEntity.getDns1())) {
				throw new IllegalArgumentException("dns1 error!");
			}
			if ((readerIPEntity.getDns2()!=null)&&!readerIPEntity.getDns2().isEmpty()&&!StringUtility.isIP(readerIPEntity.getDns2())) {
				throw new IllegalArgumentException("dns2 error!");
			}
		}
		CmdInfo cmdInfo = sendAndReceive(codec.setWifiConfigSendData(wifiConfig),25);
		if (cmdInfo == null) {
			return false;
		}
		return codec.parseCmd25Data(cmdInfo.data);
	}

	@Override
	public boolean setTcpServicePort(int port) {
		// Only zero and negative ports are rejected before the inventory check and command 32.
		if (port<=0) {
			return false;
		}
		if (inventorying) {
			return false;
		}
		CmdInfo cmdInfo = sendAndReceive(codec.setCmd32SendData(port),32);
		if (cmdInfo == null) {
			return false;
		}
		return codec.parseCmd32Data(cmdInfo.data);
	}

	/**
	 * Bypasses the frame parser: parser reads are turned off and pending input is flushed. Raw
	 * chunks are then polled every 100 ms for up to 60 rounds, about six seconds, and joined into
	 * a 10 KB buffer. After the first data arrives, ten empty polls in total end the loop early.
	 * The bytes are decoded as UTF-8; no reply gives "", and a decoding error gives null.
	 */
	@Override
	public String getWifiInfo() {
		 
		if (uartManager == null) {
			return null;
		}

		LogUtility_qcom.myLogDebug(logTag,"GetWifiInfo");
		byte[] data_send = codec.getCmd34SendData();
		// Reading must be switched back on on every path; both branches below restore it before
		// returning.
		uartManager.setReadEnabled(false);
		uartManager.flushInput();		
		boolean isSuccess = uartManager.send(data_send);		
		int len = 0;
		
		byte[] data_result = new byte[1024*10];
		byte[] data_temp;
		int single_count = 0 ;
		if (isSuccess) {
			for (int i = 0 ;i < 60;i++) {
				data_temp=  uartManager.receive();
				if( data_temp != null){
					System.arraycopy(data_temp, 0, data_result, len, data_temp.length);
					len = len + data_temp.length;
					System.out.println("receive data index=" + len);
				}else{
					System.out.println("receive data buff==null");
					if( len > 0 ){
						single_count ++;
					}
					if( single_count >= 10 ){
						break;
					}
				}
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
				}
			}

			uartManager.setReadEnabled(true);
			if( len > 0 ){
				String msg_data = null;
				try {
					msg_data = new String(data_result, 0, len, "UTF-8");
				} catch (Exception e) {
					System.out.println("receive ex="+e);
				}
				System.out.println("receive data ="+ msg_data);
				return msg_data ;
			}else{
				return "";
			}
		}else{
			uartManager.setReadEnabled(true);
			return "";
		}        
	}

	/**
	 * Sends command 35 with true and waits for reply type 35. closeWifi sends the same command
	 * with false.
	 */
	@Override
	public boolean openWifi() {
		
		LogUtility_qcom.myLogDebug(logTag,"openWifi");
		byte[] data_send = codec.setCmd35SendData( true);
		System.out.println("send data"+ StringUtility.bytesHexString(data_send, data_send.length));
		
		CmdInfo cmdInfo = sendAndReceive(data_send,35);
		if (cmdInfo == null) {
			System.out.println( "send data null");
			return false;
		}
		return codec.parseCmd35Data(cmdInfo.data);
	}

	@Override
	public boolean closeWifi() {
		
		LogUtility_qcom.myLogDebug(logTag,"closeWifi");
		byte[] data_send = codec.setCmd35SendData( false);
		System.out.println("send data"+ StringUtility.bytesHexString(data_send, data_send.length));
		
		CmdInfo cmdInfo = sendAndReceive(data_send,35);
		if (cmdInfo == null) {
			System.out.println( "send data null");
			return false;
		}
		return codec.parseCmd35Data(cmdInfo.data);
	}

	/**
	 * Returns an empty string rather than null when there is no reply.
	 */
	@Override
	public String getAndroidDeviceHardwareVersion() {
		LogUtility_qcom.myLogDebug(logTag, "getAndroidDeviceHardwareVersion");
		byte[] data_send = codec.getCmd36SendData();
		LogUtility_qcom.myLogDebug(logTag, "send data"
				+ StringUtility.bytesHexString(data_send, data_send.length));
		
		CmdInfo cmdInfo = sendAndReceive(data_send,36);
		if (cmdInfo == null) {
			System.out.println( "send data null");
			return "";
		}
		return codec.parseCmd36Data(cmdInfo.data);
	}

	/**
	 * Accumulates upgrade bytes across setUpgradeTcpServiceData calls. readyUpgradeTcpService and
	 * startUpgradeTcpService both empty it, and access to it is not synchronized.
	 */
	private ArrayList<Byte> fileByteArrayList=new ArrayList<Byte>();
	
	/**
	 * First step of the TCP service upgrade: discards any bytes gathered earlier.
	 */
	@Override
	public void readyUpgradeTcpService() {

		LogUtility_qcom.myLogDebug(logTag, "readyUpgradeTcpService");
		LogUtility_qcom.myLogDebug(logTag, "TCP服务升级第一步,准备升级tcp服务");
		fileByteArrayList.clear();
	}
	
	/**
	 * Appends the chunk one boxed byte at a time. A null or empty chunk returns false and leaves
	 * the buffer unchanged.
	 */
	@Override
	public boolean setUpgradeTcpServiceData(byte[] data) {
		LogUtility_qcom.myLogDebug(logTag, "setUpgradeTcpServiceData");
		if (data == null||data.length == 0) {
			return false;
		}
		for (int i = 0; i < data.length; i++) {
			fileByteArrayList.add(data[i]);
		}
		LogUtility_qcom.myLogDebug(logTag, "TCP服务升级第二步,填充升级数据LEN:"+fileByteArrayList.size());
		return true;
	}

	/**
	 * Copies the buffer out and empties it, then sends command 21 with the file length and MD5
	 * while auto-query is paused. It then switches off parser reads and streams the file in 10 KB
	 * blocks, waiting after each block for a reply containing "success". After the last block it
	 * polls for an upgrade_result success. finally restores auto-query and reads and reports 100
	 * percent.
	 */
	@Override
	public boolean startUpgradeTcpService() {
		LogUtility_qcom.myLogDebug(logTag, "TCP服务升级第三步,开始发送数据到服务器LEN:"+fileByteArrayList.size());
		if (fileByteArrayList.size() == 0) {
			if (upgradeProgress != null) {
				upgradeProgress.mesage("no data!");
			}
			return false;
		}
		
		byte[] data = new byte[fileByteArrayList.size()];
		
		for (int i = 0; i < fileByteArrayList.size(); i++) {
			data[i]=fileByteArrayList.get(i);
		}
		
		fileByteArrayList.clear();
		
		boolean isTagServiceSuccess = false;
		// Cleared when the reader replies with a fail state or an unexpected final message. The
		// port is closed in finally only while this stays true and the upgrade has not succeeded.
		boolean isClose=true;
		
		if (upgradeProgress != null) {
			upgradeProgress.progress(0);
		}
		


		LogUtility_qcom.myLogDebug(logTag, "TCP服务升级第三步,发送文件长度uFileSize:" + data.length);
		String hexMD5 = md5Hex(data);
		LogUtility_qcom.myLogDebug(logTag, "TCP服务升级第三步,hexMD5:" + hexMD5);
		
		// uartManager is used without a null check and outside the try, so calling this before
		// init throws NullPointerException to the caller.
		uartManager.setAutoQuery(false);
		uartManager.flushInput();
		
		try {
			boolean isSuccess = sendUpgradeCommand((long) data.length, hexMD5);
			if (!isSuccess) {
				LogUtility_qcom.myLogDebug(logTag, "发送升级命令失败!");
				if (upgradeProgress != null) {
					upgradeProgress.mesage("Send command fail!");
				}
				return false;
			}
			
			uartManager.setReadEnabled(false);
			uartManager.flushInput();
			byte[] fileByte = data;
			
			int tmpSize = 1024 * 10;// 块的大小
			byte[] byteTemp = new byte[tmpSize];// 每次发送块的大小
			
			// 计算一共要发送多少次
			int count = fileByte.length / tmpSize;
			// Example: a 25,000-byte file gives count 2 with extraLength 4,520, so count becomes
			// 3. That means two full 10,240-byte blocks and a final block of 4,520 bytes.
			int extraLength = fileByte.length % tmpSize;
			if (extraLength != 0) {
				count++;
			}
			int step = 0;
			for (int i = 0; i < count; ++i) {

				step++;

					// The final partial block is copied into an array of exactly its size, so no
					// leftover bytes from the previous block are sent. Full blocks reuse byteTemp.
					if ((extraLength != 0) && (i == count - 1)) {// 文件最后一次
						byteTemp = Arrays.copyOfRange(fileByte, fileByte.length
								- extraLength, fileByte.length);
						
						uartManager.send(byteTemp);
					} else {// 正常情况
						
						System.arraycopy(fileByte, i * tmpSize, byteTemp, 0,
								tmpSize);

						uartManager.send(byteTemp);
					}

					isSuccess=false;
					// Up to 50 polls 100 ms apart, about five seconds per block. A "state":"fail"
					// reply is remembered, but waiting continues until a success or until the
					// polls run out.
					for (int index = 0; index < 50; index++) {

						// data is reused for replies from here on, so the file is reached only
						// through fileByte.
						data = uartManager.receive();
							String msg_data = null;
							if (data!=null) {
								msg_data = new String(data,0,data.length);
								LogUtility_qcom.myLogDebug(logTag,"发送升级命令返回="+msg_data);
								if (msg_data.contains("success")){
									isSuccess = true;
									break;
								}else if(msg_data.contains("\"state\":\"fail\"")){
									System.out.println("isClose = false");
									isClose=false;
								}
							}
							Thread.sleep(100);

					}
					
					if (!isSuccess) {
						LogUtility_qcom.myLogDebug(logTag, "升级失败!");
						if (upgradeProgress != null) {
							upgradeProgress.mesage("Send command fail2!");
						}
						return false;
					}
					
					if (upgradeProgress != null) {

						// Progress is capped at 99 so that 100 is reported only from finally.
						// Example: with count 3 the blocks report 33, 66 and then 99 instead of
						// 100.
						int progress = step * 100 / count;

						if (progress >= 100) {
							progress = 99;
						}
						upgradeProgress.progress(progress);

					}
				
			}
			LogUtility_qcom.myLogDebug(logTag, "发送升级数据end");
			
			// Up to 30 polls, about three seconds. Any reply that lacks either upgrade_result or
			// success clears isClose, but listening goes on.
			for (int index = 0; index < 30; index++) {
				Thread.sleep(100);
				data = uartManager.receive();

					String msg_data = null;

					if (data != null) {

						msg_data = new String(data);

						LogUtility_qcom.myLogDebug(logTag, "result resultData="
								+ msg_data);
						if (msg_data.contains("upgrade_result")
								&& msg_data.contains("success")) {
							if (upgradeProgress != null) {
								// The success message is delayed five seconds, and only when a
								// progress listener is set.
								Thread.sleep(5000);
								upgradeProgress.mesage("success!");
							}
							isTagServiceSuccess = true;
							
							break;
						}else{
							isClose=false;
						}

					}
			}

		} catch (Exception e) {
			LogUtility_qcom.myLogDebug(logTag, "升级Exception:" + e.toString());
		}finally{
			// a successful upgrade keeps the port open
			if (isClose && !isTagServiceSuccess) {
				uartManager.close();
			}

			uartManager.setAutoQuery(true);
			uartManager.setReadEnabled(true);
			
			if (upgradeProgress != null) {
				upgradeProgress.progress(100);
			}
		}
		// A missing final success, or an exception caught above, ends here with a "fail!" message.
		if (!isTagServiceSuccess) {

			if (upgradeProgress != null) {
				upgradeProgress.mesage("fail!");
			}

			return false;
		}
		return true;
	}

	
	/**
	 * Sends the file length and the digest bytes as command 21, waits for reply type 21, and lets
	 * the codec judge the answer.
	 */
	private boolean sendUpgradeCommand(long fileLength,String hexMd5){
		byte[] data = codec.buildCmd21SendData(fileLength, StringUtility.hexStringToBytes(hexMd5));
		if(LogUtility_qcom.isDebug()){
			LogUtility_qcom.myLogDebug(logTag, "发送升级文件的MD5码!");
		}
		CmdInfo cmdInfo = sendAndReceive(data,21);
		if (cmdInfo == null) {
			LogUtility_qcom.myLogDebug(logTag, "发送升级文件的MD5码没有数据返回!");
			return false;
		}
		return codec.parseCmd21Data(cmdInfo.data);
	}


	/**
	 * Feeds the digest in 4096-byte slices and then the remainder; the result equals a one-shot
	 * MD5 of data. Example: 10,000 bytes give two full slices and a 1,808-byte tail.
	 */
	private static String md5Hex(byte[] data) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");

			int length = data.length / 4096;

			for (int i = 0; i < length; i++) {
				byte[] buffTemp = Arrays.copyOfRange(data, i * 4096, (i * 4096) + 4096);
				md.update(buffTemp, 0, buffTemp.length);
				
			}


			length = data.length % 4096;

			if (length > 0) {

				byte[] buffTemp = Arrays.copyOfRange(data, data.length - length, data.length);

				md.update(buffTemp, 0, buffTemp.length);
			}

			byte b[] = md.digest();
			// Signum 1 makes the digest read as a non-negative number, so bytes with the high bit
			// set never produce a minus sign.
			BigInteger bigInt = new BigInteger(1, b);

			// Zero-padded to 32 hex characters. An exception gives "".
			return String.format("%032x", bigInt);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}
	
	
	/**
	 * Plain field write with no synchronization. The inventory thread reads it again for each tag.
	 */
	@Override
	public void setInventoryCallback(IUHFInventoryCallback inventoryCallback) {
		this.inventoryCallback = inventoryCallback;
	}

	@Override
	public void setUpgradeProgress(IUpgradeProgress upgradeProgress) {
		this.upgradeProgress = upgradeProgress;
	}

	@Override
	public void setGPIStateCallback(IGPIStateCallback gpiStateCallback) {
		this.gpiStateCallback = gpiStateCallback;
	}
	
	/**
	 * 获取以太网IP
	 */
	@Override
	public String getEthernetIpConfig() {
		LogUtility_qcom.myLogDebug(logTag, "getEthernetIpConfig");

		// Returns whatever string the codec decodes from reply 37, or null.
		CmdInfo cmdInfo = sendAndReceive(codec.getCmd37SendData(),37);
		if (cmdInfo == null) {
			return null;
		}
		return codec.parseCmd37Data(cmdInfo.data);
	}

	@Override
	public String getWifiIpConfig() {
		LogUtility_qcom.myLogDebug(logTag, "getWifiIpConfig");

		CmdInfo cmdInfo = sendAndReceive(codec.getCmd38SendData(),38);
		if (cmdInfo == null) {
			return null;
		}
		return codec.parseCmd38Data(cmdInfo.data);
	}
	
	/**
	 * 将以太网IP配置改成自动获取方式
	 * @return
	 */
	@Override
	public boolean setEthernetIpDynamicAssign(){

		// Unlike the Ethernet and Wi-Fi setters above, this one does not check inventorying before
		// sending command 50.
		CmdInfo cmdInfo = sendAndReceive(codec.getCmd50SendData(),50);
		if (cmdInfo == null) {
			return false;
		}
		return codec.parseCmd50Data(cmdInfo.data);
	}
	
	/**
	 * 获取读写器当前使用的IP
	 * @return
	 */
	@Override
	public ReaderIPEntity getReaderCurrentIp(){
		LogUtility_qcom.myLogDebug(logTag, "getUHFCurrentIpConfig");

		// Allows 4000 ms, the longest wait in this class.
		CmdInfo cmdInfo = sendAndReceive(codec.getCmd54SendData(),54,4000);
		if (cmdInfo == null) {
			return null;
		}
		return codec.parseCmd54Data(cmdInfo.data);
	}

	
	/**
	 * newData must be whole 16-bit words, so its length must be a multiple of 4 hex characters. A
	 * prefix byte of the word count shifted left by 3, then a "00" byte, is prepended, and the
	 * result is written to bank 1 from word 1. Example: "1234ABCD" is 2 words, so the prefix is
	 * 2<<3 = 0x10. 32 or more words overflow the byte: 32 gives 256, which truncates to 0.
	 */
	@Override
	public boolean writeDataToEpc(String password, int filterBank, int filterPtr, int filterCnt,
			String filterData, String newData) {

		if (newData == null || newData.length() == 0 || newData.length() % 4 != 0) {
			throw new IllegalArgumentException("Write data of the length of the string must be in multiples of four!");
		}
		
		String typeDataLen = StringUtility.byte2HexString((byte) (((newData.length() / 2) / 2) << 3));
		newData = typeDataLen + "00" + newData;

		// The word count passed on is recomputed from the longer string, so it includes the
		// prepended bytes.
		return writeData(password, filterBank, filterPtr, filterCnt, filterData,1,1,((newData.length() / 2) / 2), newData);
	}

	/**
	 * The short form filters with bank 0, pointer 0, count 0 and "00".
	 */
	@Override
	public boolean writeDataToEpc(String password, String newData) {
		return writeDataToEpc(password, 0, 0, 0, "00", newData);
	}

	/**
	 * Sends the mode query with two zero arguments. The first decoded byte is the mode, and only
	 * mode 2 carries the user offset and length in bytes 1 and 2. These are masked with 0xFF so
	 * they read as 0 to 255.
	 */
	@Override
	public InventoryModeEntity getEPCAndTIDUserMode() {
		LogUtility_qcom.myLogDebug(logTag, "getEPCAndTIDUserMode");
		
		CmdInfo cmdInfo = sendAndReceiveDefault(codec.getEPCTIDModeSendData((char)0,(char)0));
		if (cmdInfo == null) {
			return null;
		}
		byte[] data = codec.parseGetEPCTIDModeData(cmdInfo.data);
		if (data == null) {
			return null;
		}
		InventoryModeEntity.Builder builder = new InventoryModeEntity.Builder();
		builder.setMode(data[0]);
		if (data[0] == 2) {
			builder.setUserOffset(0xFF & data[1]);
			builder.setUserLength(0xFF & data[2]);
		}
		return builder.build();
	}

	@Override
	public boolean uhfBlockPermalock(String password, int filterBank, int filterPtr, int filterCnt, String filterData,
			int memoryBank, int blockPtr, int blockRange, int action, byte[] mask) {
		return false;
	}

	@Override
	public void setConnectionStatusCallback(ConnectionStatusCallback<Object> connectionStatusCallback) {
		this.statusCallback=connectionStatusCallback;
	}

	@Override
	public ConnectionStatus getConnectStatus() {
		return this.connectStatus;
	}

	@Override
	public boolean isInventorying() {
		return this.inventorying;
	}

	/**
	 * Decodes a two-byte mask into sixteen entries, ANT1 to ANT16 in order. data[1] holds ANT1 to
	 * ANT8 from bit 0 up, and data[0] holds ANT9 to ANT16. Example: data = {0x01, 0x05} enables
	 * ANT1, ANT3 and ANT9. Fewer than two bytes gives null.
	 */
	@Override
	public List<AntennaState> getANT() {
		if (uartManager == null) {
			return null;
		}
		CmdInfo cmdInfo = sendAndReceiveDefault(codec.getAntSendData());
		if (cmdInfo == null) {
			return null;
		}
		byte[] data=codec.parseGetAntData(cmdInfo.data);
		if(data==null||data.length<2){
			return null;
		}
		List<AntennaState> antennaStateList=new ArrayList<AntennaState>();

		antennaStateList.add( new AntennaState(AntennaEnum.ANT1, (data[1]&0x01)==0x01?true:false));
		antennaStateList.add( new AntennaState(AntennaEnum.ANT2, (data[1]&0x02)==0x02?true:false));
		antennaStateList.add( new AntennaState(AntennaEnum.ANT3, (data[1]&0x04)==0x04?true:false));
		antennaStateList.add( new AntennaState(AntennaEnum.ANT4, (data[1]&0x08)==0x08?true:false));
		antennaStateList.add( new AntennaState(AntennaEnum.ANT5, (data[1]&0x10)==0x10?true:false));
		antennaStateList.add( new AntennaState(AntennaEnum.ANT6, (data[1]&0x20)==0x20?true:false));
		antennaStateList.add( new AntennaState(AntennaEnum.ANT7, (data[1]&0x40)==0x40?true:false));
		antennaStateList.add( new AntennaState(AntennaEnum.ANT8, (data[1]&0x80)==0x80?true:false));
		antennaStateList.add( new AntennaState(AntennaEnum.ANT9, (data[0]&0x01)==0x01?true:false));
		antennaStateList.add( new AntennaState(AntennaEnum.ANT10, (data[0]&0x02)==0x02?true:false));
		antennaStateList.add( new AntennaState(AntennaEnum.ANT11, (data[0]&0x04)==0x04?true:false));
		antennaStateList.add( new AntennaState(AntennaEnum.ANT12, (data[0]&0x08)==0x08?true:false));
		antennaStateList.add( new AntennaState(AntennaEnum.ANT13, (data[0]&0x10)==0x10?true:false));
		antennaStateList.add( new AntennaState(AntennaEnum.ANT14, (data[0]&0x20)==0x20?true:false));
		antennaStateList.add( new AntennaState(AntennaEnum.ANT15, (data[0]&0x40)==0x40?true:false));
		antennaStateList.add( new AntennaState(AntennaEnum.ANT16, (data[0]&0x80)==0x80?true:false));

		return antennaStateList;
	}

	/**
	 * Inverse of getANT: each enabled entry ORs its bit into the same two-byte layout, and
	 * disabled entries or unlisted names add nothing, so their bits are sent as zero. More than 16
	 * entries is refused, and a duplicate just sets the same bit twice.
	 */
	@Override
	public boolean setANT(List<AntennaState> antennaStates) {
		if (uartManager == null) {
			return false;
		}
		if(antennaStates==null||antennaStates.size()>16){
			return false;
		}
		byte[] ants=new byte[2];
		for(int i=0;i<antennaStates.size();i++){
			if(antennaStates.get(i).isEnable()){
				if(antennaStates.get(i).getAntennaName()==AntennaEnum.ANT1){
					ants[1]|=0x01;
				}else if(antennaStates.get(i).getAntennaName()==AntennaEnum.ANT2){
					ants[1]|=0x02;
				}else if(antennaStates.get(i).getAntennaName()==AntennaEnum.ANT3){
					ants[1]|=0x04;
				}else if(antennaStates.get(i).getAntennaName()==AntennaEnum.ANT4){
					ants[1]|=0x08;
				}else if(antennaStates.get(i).getAntennaName()==AntennaEnum.ANT5){
					ants[1]|=0x10;
				}else if(antennaStates.get(i).getAntennaName()==AntennaEnum.ANT6){
					ants[1]|=0x20;
				}else if(antennaStates.get(i).getAntennaName()==AntennaEnum.ANT7){
					ants[1]|=0x40;
				}else if(antennaStates.get(i).getAntennaName()==AntennaEnum.ANT8){
					ants[1]|=0x80;
				}else if(antennaStates.get(i).getAntennaName()==AntennaEnum.ANT9){
					ants[0]|=0x01;
				}else if(antennaStates.get(i).getAntennaName()==AntennaEnum.ANT10){
					ants[0]|=0x02;
				}else if(antennaStates.get(i).getAntennaName()==AntennaEnum.ANT11){
					ants[0]|=0x04;
				}else if(antennaStates.get(i).getAntennaName()==AntennaEnum.ANT12){
					ants[0]|=0x08;
				}else if(antennaStates.get(i).getAntennaName()==AntennaEnum.ANT13){
					ants[0]|=0x10;
				}else if(antennaStates.get(i).getAntennaName()==AntennaEnum.ANT14){
					ants[0]|=0x20;
				}else if(antennaStates.get(i).getAntennaName()==AntennaEnum.ANT15){
					ants[0]|=0x40;
				}else if(antennaStates.get(i).getAntennaName()==AntennaEnum.ANT16){
					ants[0]|=0x80;
				}
			}
		}

		CmdInfo cmdInfo = sendAndReceiveDefault(codec.setAntSendData((char) 0x01,ants));
		if (cmdInfo == null) {
			return false;
		}
		return codec.parseSetAntData(cmdInfo.data);
	}

	/**
	 * Clamps power into 1 to 30 before sending: 35 becomes 30 and 0 becomes 1. A null antenna
	 * returns false.
	 */
	@Override
	public boolean setAntennaPower(AntennaEnum antenna, int power) {
		LogUtility_qcom.myLogDebug(logTag, "setPower");
		if (uartManager == null) {
			return false;
		}
		if(antenna==null){
			return false;
		}
		if (power > 30) {
			power = 30;
		} else if (power < 1) {
			power = 1;
		}

		CmdInfo cmdInfo = sendAndReceiveDefault(codec.buildAntennaPowerSendData(antenna.getValue() ,power));
		if (cmdInfo == null) {
			return false;
		}

		boolean result = codec.parseSetPowerData(cmdInfo.data);
		System.out.println("setPower() err :" + result);
		return result;
	}

	/**
	 * Queries the full list on every call and compares by enum identity. Returns -1 when the
	 * antenna is absent, which includes any antenna whose value exceeds 4, because the list call
	 * drops those.
	 */
	@Override
	public int getAntennaPower(AntennaEnum antenna) {
		if (uartManager == null) {
			return -1;
		}
		List<AntennaPowerEntity> powerList = getAntennaPower();
		if(powerList==null||powerList.size()==0){
			return -1;
		}
		for(AntennaPowerEntity p :powerList) {
			if(p.getAnt()==antenna) {
				return p.getPower();
			}
		}
		return -1;
	}

	@Override
	public List<AntennaPowerEntity> getAntennaPower() {
		if (uartManager == null) {
			return null;
		}
		CmdInfo cmdInfo = sendAndReceiveDefault(codec.getPowerSendData());
		if (cmdInfo == null) {
			return null;
		}

		List<AntennaPowerEntity> antennaPowers = codec.parseAntennaPowerListData(cmdInfo.data) ;
		
		// Walks backwards so that remove(i) never shifts an entry not yet visited. Only antennas
		// whose getValue() is at most 4 are kept.
		for (int i = antennaPowers.size() - 1; i >= 0; i--) {
			AntennaPowerEntity p = antennaPowers.get(i);

			if (p.getAnt().getValue()<= 4) {
				continue;
			}
			antennaPowers.remove(i);
		}
		return antennaPowers;
	}

	/**
	 * Not marked as an override. It waits for reply type 49 and returns the decoded string, or
	 * null when there is no reply.
	 */
	public String getEthernetMac() {
		LogUtility_qcom.myLogDebug(logTag, "getEthernetMac");

		CmdInfo cmdInfo = sendAndReceive(codec.getCmd49SendData(),49);
		if (cmdInfo == null) {
			return null;
		}
		String result = codec.parseCmd49Data(cmdInfo.data);
		System.out.println("getEthernetMac() err :" + result);
		return result;
	}


}
