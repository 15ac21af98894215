/*
 * Wraps a SocketStream for tag inventory. Outside inventory it sends commands and waits for one
 * reply; during inventory, two pool tasks stream tags. InventoryRunnable copies each received byte
 * into byteQueue, and ParseTagRunnable assembles those bytes into frames ending in 0x0d 0x0a,
 * parses each with CommandFactory and queues the tags for pollTag. The volatile running flag, set
 * by startThreads and cleared by resetRunning or close, stops those loops and also blocks
 * sendBytes and sendAndReceive. connect must succeed before startThreads, since connect creates
 * the executor the tasks run on.
 */
package com.rscja.team.qcom.socket;

import android.util.Log;

import com.rscja.deviceapi.entity.UHFTAGInfo;
import com.rscja.deviceapi.interfaces.ConnectionStatus;
import com.rscja.team.qcom.deviceapi.CommandFactory;
import com.rscja.team.qcom.utility.LogUtility_qcom;
import com.rscja.utility.StringUtility;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * SocketManage 数据解析
  */
public class TagSocketManager implements Observer {

	public boolean debugEnabled  = LogUtility_qcom.isDebug();
	// 连接状态
	private ConnectionStatus connectStatus = ConnectionStatus.DISCONNECTED;
	String logTag =  StringUtility.TAG_PREFIX + "SocketManage";
	private volatile boolean running = false;
	SocketStream connection =  new SocketStream();

	ExecutorService executor = null;
	/**
	 * put blocks once 20 KB of bytes are queued, so the reader thread waits if parsing falls that
	 * far behind.
	 */
	LinkedBlockingQueue<Byte> byteQueue = new LinkedBlockingQueue<Byte>(20 * 1024);
	/**
	 * offer drops new tags once 10240 are queued and unread.
	 */
	LinkedBlockingQueue<UHFTAGInfo> tagQueue = new LinkedBlockingQueue<UHFTAGInfo>(10 * 1024);
	CommandFactory commandFactory = CommandFactory.getInstance();

	/**
	 * Holds the frame being assembled; only ParseTagRunnable touches it, and it clears the list
	 * when it starts.
	 */
	ArrayList<Byte> byteBuffer = new ArrayList<Byte>();

	private int pollTimeoutMs = 10;


	private byte[] responseBuffer  = new byte[1024];

	/**
	 * shutdownNow interrupts both tasks, which exit on interruption; afterwards executor is null,
	 * so connect has to run again before startThreads.
	 */
	private void stopInventory() {
		running = false;

		if (executor != null) {

			executor.shutdownNow();
			try {
				executor.awaitTermination(5, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
				if (debugEnabled) {
					Log.d(logTag, "stopInventoryThread e= " + e.toString());
				}
			}
			if (debugEnabled) {
				Log.d(logTag, "executorService.isTerminated() = " + executor.isTerminated());
			}
			executor = null;
		}
	}

	/**
	 * Returns null when the list is shorter than length instead of copying a partial frame.
	 */
	private byte[] toByteArray(ArrayList<Byte> list, int length) {
		if (list == null || list.size() < length) return null;
		byte[] data = new byte[length];
		for (int i = 0; i < length; i++) {
			data[i] = list.get(i);
		}
		return data;
	}
	public TagSocketManager() {
		super();
		// The manager observes its own stream so that connectStatus follows the stream's
		// notifications.
		connection.addObserver(this);
	}

	public void addStatusObserver(Observer o) {
		connection.addObserver(o);
	}
	public void removeStatusObserver(Observer o) {
		connection.deleteObserver(o);
	}
    /**
    * 获取连接状态
    */
	public ConnectionStatus getConnectStatus2() {
		if (debugEnabled) {
			Log.d(logTag, "getConnectStatus()　curr_status＝"+connectStatus+"  isRuning="+running+"  startTime="+System.currentTimeMillis());
		}
		// When not inventorying, the link is probed with a version request, and a null or empty
		// reply closes the connection and reports DISCONNECTED. During inventory the stored state
		// is returned, because sendAndReceive would refuse to send.
		if(connectStatus == ConnectionStatus.DISCONNECTED) {
			return connectStatus;
		}
		if (!running) {

			if (debugEnabled){
				Log.d(logTag, "getConnectStatus()　getVersionSendData");
			}
			byte[] sendData = commandFactory.getVersionSendData();
			byte[] data2 = sendAndReceive(sendData);
			if( data2 == null || data2.length == 0) {
                if (debugEnabled) {
                    Log.d(logTag, "getConnectStatus()　STATUS_DISCONNECT   endTime=" + System.currentTimeMillis());
                }
                connection.close();
				return ConnectionStatus.DISCONNECTED;
			} else {
                if (debugEnabled){
                    Log.d(logTag, "getConnectStatus()　STATUS_CONNECT endTime=" + System.currentTimeMillis());
                }
				return ConnectionStatus.CONNECTED;
			}

		} else {
			return connectStatus;
		}

	}
	
	/**
	 * 连接Socket
	 */
	public boolean connect(final String ip, final int port) {
		boolean isconnected = connection.connect(ip, port);

		if (isconnected) {
			if (executor == null) {
				// Created once and kept across reconnects until close shuts it down.
				executor = Executors.newFixedThreadPool(20);
			}

		}
		return isconnected;
		
	}
	

	/**
	 * 关闭Socket
	 */
	public boolean close() {
		resetRunning();
		stopInventory();
		boolean boo = connection.close();
		return boo;
	}
	
	/**
	 * 跟模块通讯，收发数据
	 */
	public byte[] sendAndReceive(byte[] data) {
		// 在盘点过程停止时不能发送命令，否则会出错
		if (running) {
			if (debugEnabled) {
				Log.d(logTag, "盘点中,收发数据失败!");
			}
			return null;
		}
		if (debugEnabled) {
			Log.d(logTag, "sendAndreceive()");
		}

		// Its result is discarded; the reply returned below comes only from receiveWithTimeout,
		// which waits up to 3500 ms.
		connection.receive();
		if(sendBytes(data)) {
			Arrays.fill(responseBuffer, (byte) 0);
			return connection.receiveWithTimeout(3500);
		}
		return null;
	}

	public boolean sendBytes(final byte[] data) {
		// 在盘点过程停止时不能发送命令，否则会出错
		if (running) {
			if (debugEnabled) {
				Log.d(logTag, "盘点中,发送数据失败!");
			}
			return false;
		}
		return connection.send(data);
	}
	
	/**
	 * Unlike sendBytes, this sends even during inventory.
	 */
	public boolean sendRawBytes(final byte[] data) {
		return connection.send(data);
	}

	private class InventoryRunnable  implements Runnable {
		@Override
		public void run() {
			while(running) {
				byte [] buf = connection.receiveOnThread();
				if (buf != null && buf.length > 0) {
					try {
						for (int i = 0; i < buf.length; i++) {
							byteQueue.put(buf[i]);
						}
					} catch (InterruptedException e) {
						// Restores the interrupt flag and leaves the loop, so shutdownNow ends the
						// task.
						Thread.currentThread().interrupt();
						break;
					}
				}
				else {
					// An empty read sleeps 100 ms in debug mode and 1 ms otherwise before
					// retrying.
					try {
						if (debugEnabled) {
							Thread.sleep(100);
						}
						else {
							Thread.sleep(1);
						}
					} catch (InterruptedException e) {
						Thread.currentThread().interrupt();
						break;
					}
				}
			}
			if (debugEnabled){
				Log.d(logTag, "-----------------InventoryRunnable  return------------------");
			}
		}
	}
	
	private class ParseTagRunnable implements Runnable {
		@Override
		public void run() {
			byteBuffer.clear();
			while(running) {

				try {
					// The 10 ms timed poll lets the loop notice running turning false even when no
					// bytes arrive.
					Byte b = byteQueue.poll(pollTimeoutMs, TimeUnit.MILLISECONDS);
					if( b != null) {
						byteBuffer.add(b);
					}
					// A frame ends at a 0x0d 0x0a pair; the whole buffer including that pair goes
					// to parseTag, and frames it cannot parse are dropped.
					if (byteBuffer.size() > 1 &&
								byteBuffer.get(byteBuffer.size()-2) == 0x0d &&
				    			byteBuffer.get(byteBuffer.size()-1) == 0x0a) {
				
								UHFTAGInfo info = commandFactory.parseTag(toByteArray(byteBuffer, byteBuffer.size()));
								if(info != null) {
									tagQueue.offer(info);
								}
								byteBuffer.clear();
									
					}
					else {
						// More than 1024 bytes without a terminator are discarded, so a lost
						// terminator cannot grow the buffer without bound.
						if (byteBuffer.size() > 1024){
							if (debugEnabled){
								Log.d(logTag, "ParseTagRunnable  list.size()>1024  clear()");
							}
							byteBuffer.clear();
						}
					}

				} catch (InterruptedException e) {
					if (debugEnabled){
						Log.d(logTag, "ParseTagRunnable  InterruptedException =" + e.toString());
					}
					Thread.currentThread().interrupt();
					break;
				}

			}
			
			
		}
	}

	public void startThreads() {
		// Does nothing if already running; both queues are emptied first so no bytes or tags from
		// a previous run get mixed in.
		if (!running) {
			byteQueue.clear();
			tagQueue.clear();
			running = true;
			executor.execute(new InventoryRunnable());
			executor.execute(new ParseTagRunnable());
		}

	}

	public void resetRunning() {
		// Clears the flag between a 100 ms and a 50 ms pause, so every call takes at least 150 ms.
		try {
			Thread.sleep(100);
		} catch (InterruptedException e) {

		}
		running = false;
		try {
			Thread.sleep(50);
		} catch (InterruptedException e) {

		}
	}

	public UHFTAGInfo pollTag() {
		try {
			// A zero timeout makes this a non-blocking check; null means no tag is waiting.
			return tagQueue.poll(0, TimeUnit.MILLISECONDS);
		} catch (InterruptedException e) {
			return null;
		}
	}

	public boolean isRunning() {
		return running;
	}


	@Override
	public void update(Observable o, Object arg) {
		System.out.println("SocketManage update status="+arg.toString());
		// Every status other than CONNECTED is stored as DISCONNECTED.
		ConnectionStatus resultStatus = (ConnectionStatus) arg;
		if(resultStatus == ConnectionStatus.CONNECTED) {
			connectStatus = ConnectionStatus.CONNECTED;
		}else {
			connectStatus = ConnectionStatus.DISCONNECTED;
		}
	}

}
