/*
 * Manages a serial link to a UHF module. setPort stores the port name and baud rate, and open
 * opens the port through the shared SerialPortManager and starts a ReadThread. That thread passes
 * every non-empty chunk it reads to a UhfUrAxDataHandler, which callers reach through
 * getResponseHandler. Once a connection-state checker is registered, the thread also sends
 * heartbeats during quiet periods and closes the link after a long silence outside an inventory.
 * close shuts the port, stops the thread and reports DISCONNECTED to the status listener.
 */
package com.rscja.team.qcom.rs232utils;

import android.os.SystemClock;
import android.text.TextUtils;

import com.rscja.deviceapi.interfaces.ConnectionStatus;
import com.rscja.deviceapi.interfaces.IConnectionStatusChangedListener;
import com.rscja.team.qcom.serialportapi.SerialPortManager;
import com.rscja.team.qcom.socket.SocketManageUR4;
import com.rscja.team.qcom.uhfhandler.UhfUrAxDataHandler;
import com.rscja.team.qcom.utility.LogUtility_qcom;
import com.rscja.utility.StringUtility;

public class UhfUartUR4Manage_qcom {
	private String tag = UhfUartUR4Manage_qcom.class.getSimpleName();
	private String portName;
	private int baudRate;

	private boolean isOpen = false;
	private boolean initialized = false;

	private ReadThread reader = null;

	private com.rscja.team.qcom.serialportapi.SerialPortManager serialPort = null;

	private UhfUrAxDataHandler responseHandler;
	private Rs232Command helper;

	private int readTimeout = 20 * 1000;// 读取数据超时时间。因为20*1000毫秒模块没有返回数据，这里认为模块掉线了
	private int retryCount = 0;
	private IConnectionStatusChangedListener statusListener = null;
	private SocketManageUR4.CheckConnectState checkConnectState = null;


	/**
	 * Both getStatusListener overloads store their argument rather than return it. This one
	 * enables the heartbeat and timeout logic in ReadThread; without it, the thread only reads.
	 */
	public void getStatusListener(SocketManageUR4.CheckConnectState checkConnectState) {
		this.checkConnectState = checkConnectState;
	}

	public void getStatusListener(IConnectionStatusChangedListener statusListener) {
		this.statusListener = statusListener;
	}

	public UhfUartUR4Manage_qcom() {
		// The SerialPortManager is a process-wide singleton, not a port owned by this object.
		serialPort = com.rscja.team.qcom.serialportapi.SerialPortManager.getInstance();
		responseHandler = new UhfUrAxDataHandler();
		helper = new Rs232Command();
	}

	public void setPort(String name, int rate) {
		this.portName = name;
		baudRate = rate;
	}

	/**
	 * 拧开端口
	 * @return
	 */
	public synchronized boolean open() {
		if (TextUtils.isEmpty(this.portName)) {
			return false;
		}
		retryCount = 0;
		// A failed open leaves isOpen false, so sendData returns false and receiveData returns
		// null until a later open succeeds.
		isOpen = this.serialPort.openSerialPort(portName, baudRate);
		if(!isOpen){
			return false;
		}

		// close sets the reader to null, so each successful reopen starts a new thread. The 50 ms
		// sleep gives that thread time to begin reading before open returns.
		if (this.reader == null) {
			this.reader = new ReadThread();
			this.reader.start();
			SystemClock.sleep(50);
		}

		return true;
	}

	/**
	 * 关闭端口
	 * @return
	 */
	public synchronized boolean close() {
		LogUtility_qcom.myLogDebug(this.tag, "close isOpen="+isOpen);
		if (!isOpen) {
			return false;
		}

		// Clearing isOpen inside this synchronized block makes any sendData that runs afterwards
		// return false.
		this.serialPort.closeSerialPort();
		isOpen = false;
		if (reader != null) {
			reader.stopThread();
			reader = null;
		}
		SystemClock.sleep(50);
		// The callback runs on its own thread, outside this synchronized method and off the
		// ReadThread, which calls close itself when the link times out.
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (UhfUartUR4Manage_qcom.this.statusListener != null) {
					UhfUartUR4Manage_qcom.this.statusListener.onStatusChanged(ConnectionStatus.DISCONNECTED);
				}
			}
		}).start();
		return true;
	}

	/**
	 * 发送数据
	 * @param data
	 * @return
	 */
	public synchronized boolean sendData(final byte[] data) {
		LogUtility_qcom.myLogDebug(this.tag, "sendData isOpen="+isOpen);
		if (isOpen) {
			boolean reuslt = serialPort.sendBytes(data);

			LogUtility_qcom.myLogDebug(this.tag, "sendData reuslt="+reuslt);
			return reuslt;
		} else {

			return false;
		}
	}

	/**
	 * Returns null when the port is closed, when nothing is read, or after an exception; in the
	 * exception case it first pauses 100 ms.
	 */
	public byte[] receiveData() {

		if (!isOpen) {
			return null;
		}
		try {
			byte[] data = this.serialPort.readData();
			if (data == null) {
				return null;
			}
			// 获取RFID模块的应答
			return data;
		} catch (Exception ex) {
			System.out.println("receive ex="+ex.toString());
             try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
			}
			return null;
		}


	}

	public synchronized boolean isOpen() {
		return isOpen;
	}


	private class ReadThread extends Thread {

		private Object lock = new Object();
		private boolean stopRequested = false;
		private long lastReceiveTime = 0L;
		private long lastHeartbeatTime = 0L;

		public ReadThread() {
			lastReceiveTime = SystemClock.elapsedRealtime();
			lastHeartbeatTime = SystemClock.elapsedRealtime();
		}

		@Override
		public void run() {
			LogUtility_qcom.myLogDebug(tag, "ReadThread begin...");

			while(!stopRequested) {
				// On each pass the loop either forwards the data and reads again at once, or runs
				// the connection checks and then waits up to 10 ms.
				byte[] receiveBuffer = serialPort.readData();
				if (receiveBuffer != null && receiveBuffer.length>0) {
					lastReceiveTime = SystemClock.elapsedRealtime();
					responseHandler.receive(receiveBuffer);

					if (LogUtility_qcom.isDebug()){
						LogUtility_qcom.myLogDebug(tag, "ReceiveRunnable RS232.receive=" + StringUtility.bytes2HexString(receiveBuffer));
					}
				} else{
					if (checkConnectState!=null) {
						// For example, if the last data arrived at t=0 and no inventory is
						// running, the thread closes the link and ends at t≈20001 ms. During an
						// inventory this branch never fires.
						if (!checkConnectState.isInventorying() && SystemClock.elapsedRealtime() - lastReceiveTime > readTimeout) {
							LogUtility_qcom.myLogDebug(tag, "ReceiveRunnable 20秒没有数据返回断开连接.");
							close();
							return;
						}

						// 当大于5秒没有收到数据时，则发送心跳包来验证是否通信有异常
						if (SystemClock.elapsedRealtime() - lastReceiveTime > 5000) {
							// Heartbeats are spaced more than 3000 ms apart, so silence from t=0
							// sends them at about 5 s, 8 s and 11 s. During an inventory only a
							// single zero byte is sent.
							if((SystemClock.elapsedRealtime() - lastHeartbeatTime) > 3000) {
								lastHeartbeatTime = SystemClock.elapsedRealtime();
								if (checkConnectState.isInventorying()) {
									sendData(new byte[]{0});
								} else {
									sendData(checkConnectState.heartBeatData());
								}
							}
						}

					}

					try {
						synchronized (lock) {
							lock.wait(10);
						}
					} catch (InterruptedException ex) {

					}

				}

			}

			LogUtility_qcom.myLogDebug(tag, "ReadThread end...");
		}

		/**
		 * Setting the flag and waking the lock cuts short the 10 ms wait, so the loop exits the
		 * next time it checks the flag.
		 */
		public void stopThread() {
			stopRequested = true;
			synchronized (lock) {
				lock.notifyAll();
			}
		}
	}

	/**
	 * Reads until readData returns null, discarding the data, then clears the handler so leftover
	 * bytes are not parsed along with later replies. Does nothing when the port is closed.
	 */
	public void flushReceive() {
		if (!isOpen) {
			return;
		}

		while (true) {
			byte[] data = serialPort.readData();
			if(data==null){
				responseHandler.clearAll();
				return;
			}
			System.out.println("data="+data.length);
		}
	}

	public com.rscja.team.qcom.uhfhandler.UhfUrAxDataHandler getResponseHandler(){
		return responseHandler;
	}

	/**
	 * Declares the two queries the read thread needs: the heartbeat frame to send, and whether an
	 * inventory is in progress.
	 */
	public interface CheckConnectState {
		/**
		 * 心跳包
		 *
		 * @return byte[]
		 */
		byte[] heartBeatData();

		/**
		 * check status
		 *
		 * @return 是否再盘点
		 */
		boolean isInventorying();

	}
}
