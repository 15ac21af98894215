/*
 * Keeps a TCP link to a UR4 reader. A background thread passes received bytes to a
 * UhfUrAxDataHandler, which sendAndReceiveWithTimeout waits on for the reply code. The thread
 * loops only while the status is CONNECTED, and that status is fed by the socket client's listener
 * into updateConnectionStatus. An optional CheckConnectState supplies heartbeat bytes and an
 * inventory flag. Without it the thread only polls, with no heartbeat or idle disconnect. Sends go
 * straight to the socket with no added delay.
 */
package com.rscja.team.qcom.socket;

import android.os.SystemClock;

import com.rscja.custom.QcomLogUtil;
import com.rscja.deviceapi.interfaces.ConnectionStatus;
import com.rscja.deviceapi.interfaces.IConnectionStatusChangedListener;
import com.rscja.team.qcom.uhfhandler.UhfDataHandleBase;
import com.rscja.team.qcom.uhfhandler.UhfUrAxDataHandler;
import com.rscja.team.qcom.utility.LogUtility_qcom;
import com.rscja.utility.StringUtility;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * UR4 Tcp
 */
public class SocketManageUR4 {

	/**
	 * Read once when the object is built.
	 */
	public boolean debugEnabled = LogUtility_qcom.isDebug();

	public TcpSocketClient socketTcp;

	public ConnectionStatus status;

	public ReceiveThread receiveThread;
	public UhfUrAxDataHandler uhfHandler;

	/**
	 * When null, the receive thread neither sends heartbeats nor disconnects on silence.
	 */
	public CheckConnectState checkConnectState;
	public ExecutorService executor;
	public String tag = StringUtility.TAG_PREFIX + SocketManageUR4.class.getSimpleName();

	public SocketManageUR4() {
		status = ConnectionStatus.DISCONNECTED;
		socketTcp = new TcpSocketClient();
		receiveThread = null;
		uhfHandler = new UhfUrAxDataHandler();
		socketTcp.setStatusListener(new IConnectionStatusChangedListener() {
			@Override
			public void onStatusChanged(ConnectionStatus connectionStatus) {
				updateConnectionStatus(connectionStatus);
			}
		});
		executor = Executors.newFixedThreadPool(20);
	}

	/**
	 * socket状态改变监听
	 */
	public IConnectionStatusChangedListener connectionStatusListener = null;
	public void setConnectionStatusChangedListener(IConnectionStatusChangedListener listener) {
		this.connectionStatusListener = listener;
	}

	public void setCheckConnectState(CheckConnectState checkConnectState) {
		this.checkConnectState = checkConnectState;
	}

	// 获取状态
	public ConnectionStatus getConnectionStatus() {
		return status;
	}

	public boolean connect(String host, int port) {
		boolean success = socketTcp.connect(host, port);
		// A failed connect leaves status unchanged here, and only a success starts the thread.
		if (success) {
			startReceiveThread();
		}
		return success;
	}

	/**
	 * 关闭Socket连接，释放资源
	 */
	public boolean close3() {
		boolean isClose = true;
		LogUtility_qcom.myLogDebug(tag, "SocketManageUR4 close()");
		stopReceiveThread();
		socketTcp.close();

		return isClose;
	}

	public UhfDataHandleBase.CmdInfo sendAndReceive(byte[] data) {
		return sendAndReceiveWithTimeout(data, 2000);
	}

	/**
	 * Returns null when disconnected, when the send fails, or when no reply with the expected code
	 * comes within timeout ms.
	 */
	public UhfDataHandleBase.CmdInfo sendAndReceiveWithTimeout(byte[] data, int timeout) {

		LogUtility_qcom.myLogDebug(tag, "sendAndreceive()");
		if (status == ConnectionStatus.DISCONNECTED) {
			return null;
		}

		if (send(data)) {
			// The awaited reply code is byte 4 read unsigned plus one. For example, data[4] = 0x0A
			// gives 11. The data array must hold at least 5 bytes.
			int replyCode = (data[4] & 0xFF) + 1;// 预期响应命令

			UhfDataHandleBase.CmdInfo commondInfo = uhfHandler.waitLatest(replyCode, timeout);// 等待数据
			if (commondInfo != null) {
				return commondInfo;
			} else {
				// Pauses 10 ms after a missed reply before returning null.
				SystemClock.sleep(10);// 再等待时间
			}
		}

		return null;
	}

	public void clearReceiveBuffer() {
		uhfHandler.clearAll();
	}

	public UhfDataHandleBase.CmdInfo getLastResponse() {
		return uhfHandler.pollCmd();
	}

	public boolean send(byte[] data) {
		return socketTcp.sendOnThread(data);
	}


	/**
	 * 更新连接状态
	 */
	public void updateConnectionStatus(ConnectionStatus newStatus) {

		// The status is stored before the thread is stopped, so the loop also ends through its
		// CONNECTED check.
		if (newStatus != status) {
			LogUtility_qcom.myLogDebug(tag, "更新连接状态，status=" + newStatus);

			status = newStatus;
			if (status == ConnectionStatus.DISCONNECTED) {
				stopReceiveThread();
			}

			if (connectionStatusListener != null) {
				connectionStatusListener.onStatusChanged(status);
			}
		}
	}

	/**
	 * 应用层发送心跳
	 */
	public interface CheckConnectState {
		/**
		 * Bytes sent as the heartbeat when the link is idle and no inventory is running.
		 */
		byte[] heartBeatData();
		/**
		 * While true, the 20 s idle disconnect is skipped and a single zero byte replaces the
		 * heartbeat.
		 */
		boolean isInventorying();
	}

	/**
	 * 接收数据线程
	 */
	public class ReceiveThread extends Thread {

		public boolean stop = false;
		public Object lock = new Object();

		@Override
		public void run() {
			// A running byte total, used only for the log line.
			int totalLen = 0;

			// Clears the handler when each thread starts.
			uhfHandler.clearAll();

			byte[] buffer = null;

			long lastReceiveTime;//上次接收到数据时间
			long lastHeartBeatTime;//上次发送心跳时间

			lastReceiveTime = SystemClock.elapsedRealtime();
			lastHeartBeatTime = SystemClock.elapsedRealtime();

			// The loop ends as soon as stopRunning is called or the status leaves CONNECTED.
			while (!stop && status == ConnectionStatus.CONNECTED) {
				buffer = socketTcp.receive();
				if (buffer != null && buffer.length > 0) {
					totalLen+=buffer.length;
					lastReceiveTime = SystemClock.elapsedRealtime();
					// Incoming data also resets the heartbeat timer, so heartbeats go out only
					// during silence.
					lastHeartBeatTime = SystemClock.elapsedRealtime();
					uhfHandler.receive(buffer);

					QcomLogUtil.log("ReceiveRunnable socketTcp.receive size=", totalLen, tag);
				} else {
					//检测是否需要断开连接
					if (checkConnectState != null) {

						if (checkConnectState.isInventorying()) {

						} else {
							// After 20 s with no data and no inventory running, the socket is
							// closed and the thread returns.
							if (SystemClock.elapsedRealtime() - lastReceiveTime > (10 * 2) * 1000) {
								LogUtility_qcom.myLogDebug(tag, "ReceiveRunnable 20秒没有数据返回断开连接.");
								socketTcp.close();
								return;
							}
						}

						//定时发送心跳
						if (SystemClock.elapsedRealtime() - lastReceiveTime > 5 * 1000) {
							// Heartbeats start once the link has been silent for more than 5 s,
							// then repeat every 3 s or more. With last data at t=0, they go out
							// just after 5 s, then around 8 s, 11 s and so on.
							if ( SystemClock.elapsedRealtime() - lastHeartBeatTime > 3000) {
								lastHeartBeatTime = SystemClock.elapsedRealtime();
								if(checkConnectState.isInventorying()){
									socketTcp.send(new byte[]{0});
								}else {
									byte[] heartbeat = checkConnectState.heartBeatData();
									socketTcp.send(heartbeat);
								}
							}
						}

						try {
							synchronized (lock) {
								// A 50 ms wait that stopRunning can cut short.
								lock.wait(50);
							}
						} catch (InterruptedException ex) {
						}
					}else{
						try {
							synchronized (lock) {
								lock.wait(50);
							}
						} catch (InterruptedException ex) {
						}
					}
				}
			}

			LogUtility_qcom.myLogDebug(tag, "-----------------ReceiveRunnable  end------------------");
		}

		public void stopRunning() {
			stop = true;
			synchronized (lock) {
				lock.notifyAll();
			}
		}
	}

	public final void stopReceiveThread() {
		if (receiveThread != null) {
			receiveThread.stopRunning();
			// Clearing the reference lets startReceiveThread create a new thread later.
			receiveThread = null;
		}
	}

	public final void startReceiveThread() {
		// Only one receive thread is started per reference.
		if (receiveThread == null) {
			receiveThread = new ReceiveThread();
			receiveThread.start();
		}
	}
}
