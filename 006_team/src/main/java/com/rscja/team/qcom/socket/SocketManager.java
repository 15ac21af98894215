/*
 * Keeps one TCP link to a reader module, relays connection status to observers and feeds received
 * bytes into a shared TagCache that callers poll for response packets. connect opens the
 * SocketConnection and starts a ReceiveThread. That thread reads in a loop, sends a GPIO query
 * about every 200 ms and, when automatic checking is on, closes the link after connectTimeout ms
 * without data. sendBytes, connect, close2 and update share the manager's monitor, so the
 * watchdog's close and callers' sends are serialized. Status flows from the connection into
 * update, which forwards only real changes to this object's observers.
 */
package com.rscja.team.qcom.socket;

import android.os.SystemClock;

import com.rscja.deviceapi.interfaces.ConnectionStatus;
import com.rscja.team.qcom.protocol.TagCache;
import com.rscja.team.qcom.protocol.packet.ResponsePacket;
import com.rscja.team.qcom.options.CommandSender;
import com.rscja.team.qcom.utility.LogUtility_qcom;

import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * 综合
  */
public class SocketManager extends Observable implements Observer{

	private String logTag =  "SocketManageAx";
	// 连接状态
	private ConnectionStatus connectStatus = ConnectionStatus.DISCONNECTED;
	/**
	 * Shared between ReceiveThread, which adds raw reads, and the request methods, which poll
	 * parsed responses from it.
	 */
	private TagCache cache = new TagCache();
	
	private SocketConnection connection = new SocketConnection();
	private ReceiveThread receiveThread = null; // 接收数据线程

    private boolean autoCheckConnect = true; // 是否自动检查连接状态

	/**
	 * Milliseconds without received data before the watchdog in ReceiveThread closes the link; it
	 * only applies while autoCheckConnect is true.
	 */
	private int connectTimeout = 5000;

    public CommandSender commandSender = new CommandSender();

    private boolean parseEnabled = true;// 解析指令

    private boolean checkGpioEnabled = true;// 保持心跳包

    /**
     * Time of the previous sendBytes call in elapsedRealtime milliseconds, used only to decide
     * whether the heartbeat delay is logged; ReceiveThread keeps its own field of the same name in
     * wall-clock time.
     */
    private long lastSendTime = SystemClock.elapsedRealtime(); //发送指令的时间

    // 匹配此命令时，发送前后需要延时
    private final byte[] heartbeatPattern = {(byte) 0xA5, 0x5A, 0, 10, (byte)0x82, 0, 0, (byte)0x88, 13, 10};


	/**
	 * 通知连接状态
	 */
	private void notifyStatus(ConnectionStatus status) {
		// setChanged must come first, otherwise notifyObservers does nothing.
		setChanged();
		notifyObservers(status);
	}

	/**
	 * Exact byte-for-byte comparison with heartbeatPattern; null or any other length never
	 * matches.
	 */
	private boolean matchesHeartbeat(byte[] bytes) {
		if (bytes == null || bytes.length != heartbeatPattern.length) return false;
		for (int i = 0; i < bytes.length; i++) {
			if (heartbeatPattern[i] != bytes[i]) {
				return false;
			}
		}
		return true;
	}

	/**
	 * 接收数据线程
	 *
	 */
	class ReceiveThread extends Thread{
		final int intervalMs = 200; // 发送gpio数据的时间间隔
		/**
		 * These times use System.currentTimeMillis, so they can jump when the wall clock changes;
		 * the negative-difference check in run handles that case.
		 */
		private long lastCheckTime = System.currentTimeMillis();
		private long lastReceiveTime = lastCheckTime; // 最后的数据返回时间
		private long lastSendTime = lastCheckTime;// 最后一次发送gpio获取命令时间
		/**
		 * Stop flag: the loop runs while it is false and stopThread sets it to true.
		 */
		private boolean runnable = false;
		/**
		 * Waited on for 100 ms between empty reads so that stopThread can wake the thread at once
		 * through notifyAll.
		 */
		private Object lockObject = new Object();
		/**
		 * Consecutive empty reads. The watchdog only looks at elapsed time once this passes 30,
		 * which at about 100 ms per empty read is roughly 3 seconds.
		 */
		private int errorCount = 0;

		@Override
		public void run() {
			while(!runnable) {
				lastCheckTime = System.currentTimeMillis();

				if (LogUtility_qcom.isDebug()) {
					LogUtility_qcom.myLogDebug(logTag, "ReceiveDataThread! autoCheckConnectStatus=" + autoCheckConnect + "  isParse="
									+ parseEnabled + "  isCheckGPIO=" + checkGpioEnabled +
									" sendGPIOTime=" + lastSendTime + "  receiveTime=" + lastReceiveTime + "  currTime=" + lastCheckTime +
									" ErrorCount=" + errorCount);
				}

				// With parsing off the thread does not read at all; it keeps refreshing
				// lastReceiveTime and clearing errorCount so the watchdog cannot fire while
				// paused.
				if (!parseEnabled) {
					lastReceiveTime = lastCheckTime;
					errorCount = 0;
					synchronized (lockObject) {
						try {
							lockObject.wait(100);
						} catch (InterruptedException e) {
						}
					}
					continue;
				}

				// A null result counts as an empty read and adds a 100 ms wait; any data clears
				// the error count and goes to the cache.
				byte[] revData = connection.readData(false);
				if (revData != null) {
					lastReceiveTime = lastCheckTime;
					cache.add(revData);
					errorCount = 0;
				}
				else {
					errorCount++;
					synchronized (lockObject) {
						try {
							lockObject.wait(100);
						} catch (InterruptedException e) {
						}
					}
				}

				// A negative difference means the wall clock went backwards; both timestamps are
				// reset so the GPIO timer and the watchdog start over instead of acting on stale
				// values.
				long diffTime = lastCheckTime - lastSendTime;
				if (diffTime < 0) {
					if (LogUtility_qcom.isDebug()) {
						String errorMessage = "时间被修改了，重新设置发送gpio数据的时间!"
								+ "currTime=" + lastCheckTime + " sendGPIOTime=" + lastSendTime + "时间差=" + diffTime;
						LogUtility_qcom.myLogErr(logTag, errorMessage);
					}
					lastReceiveTime = lastCheckTime;
					lastSendTime = lastCheckTime;
				}

				// The query goes through sendBytes, so it takes the manager's lock and interleaves
				// with callers' commands.
				if (checkGpioEnabled && lastCheckTime - lastSendTime > 200) {
						if (LogUtility_qcom.isDebug()) {
							LogUtility_qcom.myLogDebug(logTag, "发送数据获取GPIO状态! autoCheckConnectStatus=" + autoCheckConnect);
						}
						sendBytes(commandSender.getGpioCommand());
						lastSendTime = lastCheckTime;
				}
				// Example with connectTimeout 5000: after more than 30 empty reads, if the last
				// data came at t and now is t+5001, the link is closed.
				if (autoCheckConnect && errorCount > 30) {
					// connectTimeout毫秒钟没有数据返回,主动断开连接
					if (lastCheckTime - lastReceiveTime > connectTimeout) {
						errorCount =0;
						//断开连接
						if (LogUtility_qcom.isDebug()) {
							LogUtility_qcom.myLogErr(logTag, "5秒钟没有数据返回,主动断开连接!");
						}

						// The check is repeated under the manager's lock because connect or close2
						// may have replaced or cleared receiveThread meanwhile; close2 locks the
						// same monitor, so calling it here re-enters the lock.
						synchronized (SocketManager.this) {
							if (receiveThread == this && lastCheckTime - lastReceiveTime > connectTimeout) {
								this.stopThread();
								receiveThread = null;
								close2();
								return;
							}
						}
					}
				}
			}
		}
		/**
		 * Sets the stop flag and wakes any wait on lockObject.
		 */
		public void stopThread() {
			runnable  = true;
			synchronized (lockObject) {
				lockObject.notifyAll();
			}
		}
	}


	
	/**
	 * 添加连接状态监听器
	 */
	public void addStatusObserver(Observer o) {
		// Registers this manager on the connection on every call; Observable ignores an observer
		// already in its set, so repeat calls do not duplicate it.
		connection.addObserver(this);
		this.addObserver(o);
	}
	
	/**
	 * 更新连接状态
	 */
	@Override
	public synchronized void update(Observable observable, Object data) {
		// data must be a ConnectionStatus or the cast throws; statuses other than CONNECTED and
		// DISCONNECTED, and repeats of the current one, are not forwarded.
		ConnectionStatus status = (ConnectionStatus) data;
		if(status == ConnectionStatus.CONNECTED) {
			if(connectStatus != ConnectionStatus.CONNECTED) {
				if(LogUtility_qcom.isDebug()){
					LogUtility_qcom.myLogDebug(logTag, "更新连接状态，已连接");
				}
				connectStatus = ConnectionStatus.CONNECTED;
				notifyStatus(ConnectionStatus.CONNECTED);
			}
		}else if(status == ConnectionStatus.DISCONNECTED) {
			if(connectStatus != ConnectionStatus.DISCONNECTED) {
				if(LogUtility_qcom.isDebug()){
					LogUtility_qcom.myLogDebug(logTag, "更新连接状态，已断开");
				}
				connectStatus = ConnectionStatus.DISCONNECTED;
				notifyStatus(ConnectionStatus.DISCONNECTED);
			}
		}
	}

	public void setCheckGpio(boolean isGpio){
		this.checkGpioEnabled = isGpio;
	}

	public void setParse(boolean isParse){
		this.parseEnabled = isParse;
	}
	/**
	 * Turns both reading and the periodic GPIO query back on.
	 */
	public void enableParsing(){
		setParse(true);
		setCheckGpio(true);
	}
	/**
	 * 获取连接状态
	 */
	public synchronized ConnectionStatus getConnectStatus() {
		return connectStatus;
	}


	/**
	 * autoCheckConnect is set before connecting so that a newly started thread reads the new
	 * value.
	 */
	public synchronized boolean connect(final String ip, final int port, boolean autoCheckConnectStatus) {
		// 1.连接SocketTcpIp
		this.autoCheckConnect = autoCheckConnectStatus;
		boolean isConnected = connection.connect(ip, port);
		if(LogUtility_qcom.isDebug()){
			LogUtility_qcom.myLogDebug(logTag, "connect ="+isConnected+" receiveDataThread="+ receiveThread);
		}

		if (isConnected) {
			// 2.开启接收数据的线程
			if(receiveThread == null) {
				if (LogUtility_qcom.isDebug()) {
					LogUtility_qcom.myLogDebug(logTag, "connect 开启接收数据的线程!");
				}
				receiveThread = new ReceiveThread();
				receiveThread.start();
			} else {
				// An existing thread is reused; refreshing its receive time stops the watchdog
				// from closing the fresh link at once because of the silence before it.
				receiveThread.lastReceiveTime = System.currentTimeMillis();
			}
		}else {
			// A failed connect is reported through update, which notifies observers only if the
			// state was not already DISCONNECTED.
			update(null, ConnectionStatus.DISCONNECTED);
		}
		return isConnected;
	}


    /**
     * 关闭
     */
    public synchronized boolean close2() {
        if (LogUtility_qcom.isDebug()) {
            LogUtility_qcom.myLogDebug(logTag, "close()!");
        }

        // The thread is told to stop and dropped before the socket closes; it is not joined.
        if (receiveThread != null) {
            receiveThread.stopThread();
            receiveThread = null;
            if (LogUtility_qcom.isDebug()) {
                LogUtility_qcom.myLogDebug(logTag, "receiveDataThread=null");
            }
        }

        boolean closed = connection.close();

        if (LogUtility_qcom.isDebug()) {
            LogUtility_qcom.myLogDebug(logTag, "close end()!");
        }
        return closed;
    }

    /**
     * 发送数据
     */
	public synchronized boolean sendBytes(byte[] bytes) {
		// Heartbeat frames get a 100 ms pause before and a 50 ms pause after sending; because the
		// method is synchronized, these pauses also hold back other senders, ReceiveThread
		// included.
		long now = SystemClock.elapsedRealtime();
		boolean heartbeat = matchesHeartbeat(bytes);
		if (heartbeat) {
			if ((now - lastSendTime < 50) && LogUtility_qcom.isDebug()) {
				LogUtility_qcom.myLogDebug(logTag, "SocketTcpIp 发送盘点命令数据延时100毫秒!");
			}
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
			}
		}
		lastSendTime = now;

		boolean sent = connection.send(bytes);

		if (heartbeat) {
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
			}
		}
		return sent;
	}

	public ResponsePacket sendAndReceive(byte[] value) {
		return this.sendAndReceiveWithTimeout(value, -1, 2000);
	}

	public ResponsePacket sendAndReceiveCmd(byte[] value, int cmd) {
		return this.sendAndReceiveWithTimeout(value, cmd, 2000);
	}

	public ResponsePacket sendAndReceiveWithTimeout(byte[] data, int cmdType, int timeOut) {
		long startRcvTime;
		startRcvTime = System.currentTimeMillis();
		// Returns null without sending while connectStatus is DISCONNECTED.
		if (connectStatus == ConnectionStatus.DISCONNECTED) {
			return null;
		}
		if (this.sendBytes(data)) {
			// Index 4 holds the packet type and the awaited reply type is one higher: 0x10 waits
			// for 0x11, and 0xFF becomes 256 because of the mask. data needs at least five bytes.
			byte pkgType = data[4];
			int rcvPkgType = (pkgType & 0xFF) + 1;
			// Polls the cache every millisecond until a match arrives; the timeout counts from
			// method entry, so time spent in sendBytes is included. Only the first matching packet
			// is returned.
			while (System.currentTimeMillis() - startRcvTime < timeOut) {
				List<ResponsePacket> packets = cache.pollResponses(rcvPkgType, cmdType);
				if(packets != null){
					return packets.get(0);
				}else{
					try {
						Thread.sleep(1);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}

		}
		return null;
	}

	public ResponsePacket getLastResponse(){
		return cache.getLast();
	}

	public ResponsePacket getNextResponse(){
		return cache.getNext();
	}

	public List<ResponsePacket> getResponses(int pktTypeCode, int subtypeCodeCode){
		long startRcvTime = System.currentTimeMillis();
		if (connectStatus == ConnectionStatus.DISCONNECTED) {
			return null;
		}
		return cache.pollResponses(pktTypeCode, subtypeCodeCode);
	}

	public void dumpData()
	{
		// Reads directly from the connection 20 times at 100 ms intervals, about 2 seconds, and
		// prints only the lengths.
		for (int i  = 0; i < 20; i++) {
			byte [] data;
			data = this.readRawData();
			if (data != null){
				System.out.println("data=" + data.length);
			}
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {

			}
		}
	}

	/**
	 * 读取数据
	 */
	public byte[] readRawData() {
		// Reads straight from the connection with the same argument ReceiveThread uses, bypassing
		// the cache.
		return connection.readData(false);
	}

    public TagCache getCache() {
        return cache;
    }
}
