/*
 * Keeps a TCP link to a UHF reader and parses what it sends back. A background thread reads the
 * socket and feeds the bytes to a UhfGpioDataHandler, and callers then take parsed replies from
 * that handler. Requests go through sendData, which adds pauses around frames that exactly equal
 * commandHeader. sendAndReceiveWithTimeout sends a frame and then blocks on the handler for the
 * matching reply code. Status changes from the socket client reach updateStatus, which stops the
 * thread on DISCONNECTED and tells the registered listener. The thread starts only after connect
 * succeeds, and then runs the periodic query and the idle-timeout check.
 */
package com.rscja.team.qcom.socket;

import android.os.SystemClock;

import com.rscja.deviceapi.interfaces.ConnectionStatus;
import com.rscja.deviceapi.interfaces.IConnectionStatusChangedListener;
import com.rscja.team.qcom.rs232utils.Rs232Command;
import com.rscja.team.qcom.uhfhandler.UhfDataHandleBase;
import com.rscja.team.qcom.uhfhandler.UhfGpioDataHandler;
import com.rscja.team.qcom.utility.LogUtility_qcom;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * AX UhfGpio
 */
public class SocketManageAx {

	public TcpSocketClient socketTcp;

	public UhfGpioDataHandler handler;//解析返回数据

	// Socket连接状态
	public ConnectionStatus status = ConnectionStatus.DISCONNECTED;
	// 接收数据线程
	public ReceiveDataThread receiveThread = null;
	public Rs232Command protocolHelper;
	
	public String tag = "SocketManageAx";
	/** 自动检测连接状态 */
	public boolean autoCheckConnectStatus = true;
	// 无数据返回时断开连接的超时时间(毫秒)
	public int connectTimeout = 20000;
	public boolean isParse = true;//是否启动后台接收和解析数据
	
	public boolean isCheckGPIO = true;//是否定时查询GPIO状态

	/**
	 * Elapsed-realtime stamp of the last sendData call. It is only compared within sendData, to
	 * decide whether to write the debug log.
	 */
	public long lastSendTime = SystemClock.elapsedRealtime();

	public ExecutorService executor = Executors.newFixedThreadPool(20);

	/**
	 * sendData compares each whole outgoing frame against these ten bytes. Only a match of the
	 * same length and every byte counts as an inventory command.
	 */
	public final byte[] commandHeader = {-91, 0x5A, 0x00, 0x0A, (byte) 0x82, 0x00, 0x00, (byte) 0x88, 0x0D, 0x0A};

	/**
	 * 连接状态改变回调
	 */
	public IConnectionStatusChangedListener connectionStatusListener = null;
	public void setConnectionStatusChangedListener(IConnectionStatusChangedListener listener) {
		this.connectionStatusListener = listener;
	}

	/**
	 * The listener set on socketTcp routes every socket-side status change through updateStatus.
	 * So the receive thread is stopped on disconnect whichever side causes it.
	 */
	public SocketManageAx() {
		status = ConnectionStatus.DISCONNECTED;
		protocolHelper = new Rs232Command();
		socketTcp = new TcpSocketClient();
		handler = new UhfGpioDataHandler();
		receiveThread = null;
		socketTcp.setStatusListener(new IConnectionStatusChangedListener() {
			@Override
			public void onStatusChanged(ConnectionStatus connectionStatus) {
				updateStatus(connectionStatus);
			}
		});
		isParse = true;
		isCheckGPIO = true;
	}

	/**
	 * 更新连接状态
	 */
	public void updateStatus(ConnectionStatus newStatus) {

		// Repeated reports of the same status are dropped, so the listener fires once per real
		// change.
		if (newStatus != status) {

			if (newStatus == ConnectionStatus.DISCONNECTED) {
				// The thread is signalled to stop before the new status is stored and announced.
				stopReceiveThread();
			}
			LogUtility_qcom.myLogDebug(tag, "更新连接状态，status=" + newStatus);

			status = newStatus;
			
			if (connectionStatusListener != null) {
				connectionStatusListener.onStatusChanged(status);
			}
		}
	}

	public void setCheckGPIO(boolean isCheckGPIO){
		this.isCheckGPIO = isCheckGPIO;
	}

	public void setParse(boolean isParse) {
		this.isParse = isParse;
	}

	// 获取状态
	public synchronized ConnectionStatus getStatus() {
		return status;
	}

	/**
	 * 连接Socket
	 */
	public synchronized boolean connect(String host, int port, boolean autoCheck) {

		// This is stored before the socket opens, so the receive thread started below reads the
		// chosen value on its first loop.
		this.autoCheckConnectStatus = autoCheck;

		boolean success = socketTcp.connect(host, port);

		if (LogUtility_qcom.isDebug()) {
			LogUtility_qcom.myLogDebug(tag, "connect =" + success + " receiveDataThread=" + receiveThread);
		}
		//创建后台线程
		if (success) {
			startReceiveThread();
		} else {
			// 连接失败,连接状态为"断开"
			updateStatus(ConnectionStatus.DISCONNECTED);
		}

		return success;
	}

	/**
	 * 关闭Socket连接，释放资源
	 */
	public synchronized boolean close4() {
		boolean isClose = true;

		if (LogUtility_qcom.isDebug()) {
			LogUtility_qcom.myLogDebug(tag, "close()!");
		}

		stopReceiveThread();

		socketTcp.close();

		if (LogUtility_qcom.isDebug()) {
			LogUtility_qcom.myLogDebug(tag, "close end()!");
		}

		return isClose;
	}

	/**
	 * Synchronized on this, the same monitor as connect and close4, so sends are serialized. Each
	 * inventory frame holds the caller for about 150 ms: 100 ms before the send and 50 ms after.
	 * Two back-to-back inventory sends therefore take at least 300 ms.
	 */
	public synchronized boolean sendData(final byte[] data) {
		boolean ret;

		long currentTime = SystemClock.elapsedRealtime();

		boolean isCommand = checkHeader(data);//是否为盘点命令

		if (isCommand) {
			//盘点命令发送前延时100毫秒
			if (currentTime - lastSendTime < 50) {
				if (LogUtility_qcom.isDebug()) {
					LogUtility_qcom.myLogDebug(tag, "SocketTcpIp 发送盘点命令数据延时100毫秒!");
				}
			}
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
			}
		}

		// The stamp is the time read before the pause, not after it.
		lastSendTime = currentTime;

		ret = socketTcp.sendOnThread(data);

		if (isCommand) {
			//盘点命令发送后延时50毫秒
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
			}
		}
		return ret;
	}

	public UhfDataHandleBase.CmdInfo sendAndReceive(byte[] data) {
		// Passes -1 as dataCommand with a 2000 ms wait.
		return sendAndReceiveWithTimeout(data,-1,2000);
	}

	public UhfDataHandleBase.CmdInfo sendAndReceive(byte[] data, int dataCommand) {
		return sendAndReceiveWithTimeout(data,dataCommand,2000);
	}

	public UhfDataHandleBase.CmdInfo sendAndReceiveWithTimeout(byte[] data, int dataCommand, int timeout) {
		// Returns null without sending while disconnected, and also returns null when the send
		// fails.
		if (status == ConnectionStatus.DISCONNECTED) {
			return null;
		}

		// a reply kept from before the send (the handler keeps the last input report) is not this one's
		handler.takeMatching((data[4] & 0xFF) + 1, dataCommand);
		if (sendData(data)) {
			// The awaited reply code is byte 4 read unsigned plus one, so data needs at least 5 bytes.
			// sendAndReceive(byte[]) passes -1 as dataCommand.
			int replyCode = (data[4] & 0xFF) + 1;// 预期响应命令

			return handler.waitLatest(replyCode,dataCommand,timeout);// 等待数据
		}

		return null;
	}

	public UhfDataHandleBase.CmdInfo getFirstResponse() {
		// Reads from the handler's GPIO poll, while getLastResponse uses pollCmd.
		return handler.pollGpioCmd();
	}

	public UhfDataHandleBase.CmdInfo getLastResponse() {
		return handler.pollCmd();
	}

	public void pollData() {
		// Reads about 20 times at 100 ms intervals, roughly 2 s in all. Only lengths are printed,
		// and the bytes are discarded.
		int i = 0;
		while (i < 20) {

			byte[] dataGPIO = readData();

			if (dataGPIO != null) {
				System.out.println("data=" + dataGPIO.length);
			}
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
			}
			i++;
		}
	}

	public byte[] readData() {
		return socketTcp.receiveOnThread();
	}

	public UhfGpioDataHandler getResponseHandler() {
		return handler;
	}

	/**
	 * 接收数据线程
	 */
	public class ReceiveDataThread extends Thread {
		/**
		 * The idle waits happen on this monitor, so notifyAll in stopRunning wakes the loop at
		 * once instead of after its 100 ms timeout.
		 */
		public Object lock = new Object();
		/**
		 * Volatile because the flag is written by other threads through stopRunning.
		 */
		public volatile boolean stop = false;
		// 当前时间
		public long now;
		// 上次接收到数据的时间
		public long lastReceiveTime = SystemClock.elapsedRealtime();
		// 上次发送GPIO命令时间
		public long sendGPIOTime = SystemClock.elapsedRealtime();
		// 查询GPIO状态的间隔
		public final int loopIntervalMs = 1000;

		/**
		 * Both timers start at creation, so the first query and the idle timeout count from when
		 * the thread was built.
		 */
		public ReceiveDataThread() {
			now = SystemClock.elapsedRealtime();
			lastReceiveTime = now;
			sendGPIOTime = now;
		}

		public void stopRunning() {
			stop = true;
			synchronized (lock) {
				lock.notifyAll();
			}
		}

		@Override
		public void run() {
			byte[] data;
			while (!stop) {
				now = SystemClock.elapsedRealtime();
				if (LogUtility_qcom.isDebug())
					LogUtility_qcom.myLogV(tag, "ReceiveDataThread! autoCheckConnectStatus=" + autoCheckConnectStatus +  "  isParse="+isParse+"  isCheckGPIO="+isCheckGPIO+
							" sendGPIOTime=" + sendGPIOTime + "  receiveTime=" + lastReceiveTime + "  currTime=" + now);
				// With parsing off the socket is not read. lastReceiveTime is kept current so the
				// idle timeout cannot fire, and continue skips the query and the timeout checks.
				if (!isParse) {
					lastReceiveTime = now;
					synchronized (lock) {
						try {
							lock.wait(100);
						} catch (InterruptedException ex) {
						}
					}
					continue;
				} else {
					// When nothing arrives, the thread waits up to 100 ms before looping.
					data = socketTcp.receive();
					if(data != null) {
						lastReceiveTime = now;
						handler.receive(data);
					} else {
						synchronized (lock) {
							try {
								lock.wait(100);
							} catch (InterruptedException ex) {
							}
						}
					}
				}

				//查询GPIO状态
				if (isCheckGPIO && now - sendGPIOTime > loopIntervalMs) {
					if (LogUtility_qcom.isDebug()) {
						LogUtility_qcom.myLogDebug(tag, "发送数据获取GPIO状态! autoCheckConnectStatus=" + autoCheckConnectStatus);
					}
					// Because sendData is synchronized, this waits behind any caller's send in
					// progress. With loopIntervalMs at 1000, the query goes out at most about once
					// a second.
					sendData(protocolHelper.getAntWorkTimeSendData2());
					sendGPIOTime = now;
				}

				if (autoCheckConnectStatus) {
					// With connectTimeout 20000, if the last data came at t=0, the first loop
					// after t=20000 ms closes the connection.
					if (now - lastReceiveTime > connectTimeout) {
						// 无数据且超过一定时间
						if (LogUtility_qcom.isDebug()) {
							LogUtility_qcom.myLogErr(tag, "5秒钟没有数据返回,主动断开连接!");
						}
						// The reference is cleared before close4, so close4's stopReceiveThread
						// finds null and does not signal again. break leaves the loop at once.
						stopRunning();
						receiveThread = null;
						close4();
						break;
					}
				}
			}
		}
	}

	/**
	 * 开启后台线程
	 */
	public final void startReceiveThread() {
		// Guards against a second thread being started while one exists.
		if (receiveThread == null) {
			if (LogUtility_qcom.isDebug()) {
				LogUtility_qcom.myLogDebug(tag, "connect 开启接收数据的线程!");
			}

			receiveThread = new ReceiveDataThread();
			receiveThread.start();
		}
	}

	/**
	 * 停止接收数据线程
	 */
	public final void stopReceiveThread() {
		if (receiveThread != null) {
			receiveThread.stopRunning();
			// Clearing the reference lets the next start create a fresh thread. The old thread
			// exits at its next stop check.
			receiveThread = null;

			if (LogUtility_qcom.isDebug()) {
				LogUtility_qcom.myLogDebug(tag, "receiveDataThread=null");
			}
		}
	}

	/**
	 * 检查是否为盘点命令
	 */
	public final boolean checkHeader(byte[] data) {
		// Null or a length other than ten always yields false.
		if (data == null || data.length != commandHeader.length) {
			return false;
		}

		for (int i = 0; i < data.length; i++) {
			if (commandHeader[i] != data[i]) {
				return false;
			}
		}

		return true;
	}
}
