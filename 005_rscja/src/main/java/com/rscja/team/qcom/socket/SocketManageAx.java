/*
 * Runs a TCP link to a reader, with a background thread feeding received bytes into a GpioParser
 * while callers send commands and wait for parsed replies. connect opens the socket and starts
 * that thread. Status changes reported by SocketTcpIp pass through updateStatus, which stops the
 * thread on DISCONNECTED before notifying the listener. While running, the thread sends the
 * command from getCmd20SendData once per second when GPIO checking is on. It also closes the link
 * itself when no data has arrived for receiveTimeout milliseconds and automatic checking is
 * enabled.
 */
package com.rscja.team.qcom.socket;

import android.os.SystemClock;

import com.rscja.deviceapi.interfaces.ConnectionStatus;
import com.rscja.deviceapi.interfaces.IConnectionStatusChangedListener;
import com.rscja.team.qcom.datahandle.GpioParser;
import com.rscja.team.qcom.datahandle.CmdInfo;
import com.rscja.team.qcom.rs232utils.Rs232ReaderCommands;
import com.rscja.team.qcom.utility.LogUtility_qcom;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SocketManageAx {
	private String tag =  SocketManageAx.class.getSimpleName();	

	private ExecutorService executor = Executors.newFixedThreadPool(20);
	private ConnectionStatus status = ConnectionStatus.DISCONNECTED;

	private  GpioParser packetParser=new GpioParser();
	private SocketTcpIp socketTcp = new SocketTcpIp();
	private ReceiveDataThread receiveThread=null;

	private boolean autoCheckConnectStatus=true;//是否自動檢測連接狀態
	private int receiveTimeout=20000;//連接超時時間時間


	public Rs232ReaderCommands rs232Command = new Rs232ReaderCommands();
	private boolean parseEnabled = true;
	private boolean gpioCheckEnabled = true;
	/**
	 * Shared by all sendBytes calls; it is only used to decide whether the delay message is
	 * logged.
	 */
	private long lastSendTime = SystemClock.elapsedRealtime();
	// command that gets extra delays around sending
	private final byte[] HEADER =  {(byte) 0xa5,0x5a,0x00,0x0a,(byte) 0x82,0,0,(byte) 0x88,0x0d,0x0a};

	private IConnectionStatusChangedListener statusListener = null;
	
	public SocketManageAx(){
		// Registered in the constructor so that socket status changes reach updateStatus before
		// any connect call.
		socketTcp.setStatusListener(new IConnectionStatusChangedListener() {
			@Override
			public void onStatusChanged(ConnectionStatus newStatus) {
				updateStatus(newStatus);				
			}
		});
		
		parseEnabled = true;
		gpioCheckEnabled = true;
	}

	private void startReceiveThread() {
		// At most one receive thread exists; a call while one is running does nothing.
		if(receiveThread==null) {
			if(LogUtility_qcom.isDebug()) {
				LogUtility_qcom.myLogDebug(tag, "connect 开启接收数据的线程!");
			}
			receiveThread = new ReceiveDataThread();
	        receiveThread.start();     
		}
	}

	private void stopReceiveThread() {
		if(receiveThread!=null) {
	        // requestStop only sets the flag and wakes the wait; it does not join, so the old
	        // thread may finish its current pass after the field is cleared.
	        receiveThread.requestStop();
	        receiveThread = null;
			if(LogUtility_qcom.isDebug()) {
				LogUtility_qcom.myLogDebug(tag, "receiveDataThread=null");
			}
	    }
	}
	
	class ReceiveDataThread extends Thread{
		final int intervalMs = 1000;

		/**
		 * All three timestamps start at thread creation, so the first GPIO poll comes about one
		 * second after start and the idle timeout counts from start.
		 */
		private long lastLoopTime = SystemClock.elapsedRealtime();
		private long lastReceiveTime = lastLoopTime;
		private long lastGpioTime = lastLoopTime;
		private Object lock = new Object();

		private volatile boolean stopped = false;
		@Override
		public void run() {
			while(!stopped){
				lastLoopTime = SystemClock.elapsedRealtime();

				if(LogUtility_qcom.isDebug()){
					LogUtility_qcom.myLogV(tag,"ReceiveDataThread! autoCheckConnectStatus="+autoCheckConnectStatus+"  isParse="+parseEnabled+"  isCheckGPIO="+gpioCheckEnabled+" sendGPIOTime="+lastGpioTime+"  receiveTime="+lastReceiveTime+"  currTime="+lastLoopTime);
				}
				
				// With parsing off, the socket is not read, and the receive time is refreshed on
				// each pass, so a pause never triggers the idle timeout.
				if(!parseEnabled){
					lastReceiveTime = lastLoopTime;
					synchronized (lock) {
						try {
							lock.wait(100);
						} catch (InterruptedException ignore) {}
					}
					continue;
				}
				
				byte[] data = socketTcp.readBytes();
	   			if(data!=null) {
	   				lastReceiveTime = lastLoopTime;
					packetParser.appendData(data);

	   			}else{
					// Waits up to 100 ms when nothing was read; requestStop's notifyAll cuts this
					// short.
					synchronized (lock) {
						try {
							lock.wait(100);
						} catch (InterruptedException ignore) {}
					}
	   			}


				// Example: lastGpioTime 10000 and a pass at 11001 gives 1001 > 1000, so the
				// command is sent and lastGpioTime becomes 11001.
				if(gpioCheckEnabled && lastLoopTime-lastGpioTime > intervalMs) {
					if(LogUtility_qcom.isDebug()){
						LogUtility_qcom.myLogDebug(tag,"发送数据获取GPIO状态! autoCheckConnectStatus="+autoCheckConnectStatus);
					}
					
					lastGpioTime = lastLoopTime;
					sendBytes(rs232Command.getCmd20SendData());
				}
				
				// Example: last data at 5000 with a 20000 ms timeout closes on a pass at 25001.
				// The field is cleared before close so that close's stopReceiveThread does not act
				// on this thread again; return then ends it.
				if(autoCheckConnectStatus && lastLoopTime-lastReceiveTime > receiveTimeout){
					if(LogUtility_qcom.isDebug()) {
						LogUtility_qcom.myLogErr(tag, "5秒钟没有数据返回,主动断开连接!");
					}

					requestStop();
					receiveThread = null;
					close();
					return;
				}

	   	    }
	   }

		public void requestStop() {
			this.stopped=true;
			synchronized (lock) {
				lock.notifyAll();
			}
	    }
	}
	
	public void setStatusListener(IConnectionStatusChangedListener l) {
		statusListener = l;
	}

	public void updateStatus( ConnectionStatus newStatus) {

		// Repeated statuses are dropped, so the listener sees only real changes.
		if(newStatus == status ) return;

		if(newStatus == ConnectionStatus.DISCONNECTED){
			stopReceiveThread();
		}

		LogUtility_qcom.myLogDebug(tag,"更新连接状态，status="+newStatus);
		status = newStatus;

		if (statusListener!= null) statusListener.onStatusChanged(status);
	}

	public void setCheckGpio(boolean isCheck) {
		this.gpioCheckEnabled = isCheck;
	}
	
	/**
	 * 是否解析数据
	 * @param isParse true，解析；false，忽略
	 */
	public  void setParseEnabled(boolean isParse) {
		this.parseEnabled = isParse;
	}

	public synchronized ConnectionStatus getStatus() {
		return status;
	}

	/**
	 * The flag is stored before connecting so the receive thread started here reads it. A failed
	 * connect forces DISCONNECTED through updateStatus.
	 */
	public synchronized boolean connect(String ip, int port, boolean autoCheckStatus) {
		autoCheckConnectStatus=autoCheckStatus;
		boolean result = socketTcp.connect(ip, port);
		if (LogUtility_qcom.isDebug()) {
			LogUtility_qcom.myLogDebug(tag, "connect =" + result + " receiveDataThread=" + receiveThread);
		}

		if (result) {
			startReceiveThread();
		}else{
			updateStatus(ConnectionStatus.DISCONNECTED);
		}
		return result;
	}

	public synchronized boolean close() {

		if(LogUtility_qcom.isDebug()){
			LogUtility_qcom.myLogDebug(tag,"close()!");
		}
		stopReceiveThread();
		boolean result = socketTcp.close();
		if(LogUtility_qcom.isDebug()){
			LogUtility_qcom.myLogDebug(tag,"close end()!");
		}
		return result;
	}

	public synchronized boolean sendBytes(byte[] data){
		long currTime= SystemClock.elapsedRealtime();
		// Only an exact match with HEADER (same length and bytes) gets 100 ms before and 50 ms
		// after sending. Because the method is synchronized, other synchronized calls wait through
		// these sleeps. The message is logged only if the previous send was under 50 ms ago.
		boolean isLabelData = matchesHeader(data);
		if(isLabelData){
			if(currTime-lastSendTime<50 && LogUtility_qcom.isDebug()){
				LogUtility_qcom.myLogDebug(tag,"SocketTcpIp 发送盘点命令数据延时100毫秒!");
			}
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
			}
		}
		// Records the time taken before the sleep, not after it.
		lastSendTime=currTime;

		boolean result = this.socketTcp.sendBytes(data);

		if(isLabelData){
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
			}
		}
		return result;
	}

	public CmdInfo sendAndReceive(byte[] sendData) {
		return sendAndWaitFor(sendData, -1, 2000);
	}

	public CmdInfo sendAndReceiveWithTimeout(byte[] sendData, int timeout) {
		return sendAndWaitFor(sendData, timeout, 2000);
	}

	public CmdInfo sendAndWaitFor(byte[] sendData, int timeoutMs, int intervalMs) {
		if(status == ConnectionStatus.DISCONNECTED) return null;

		if(sendBytes(sendData)){

			// Byte 4 is read unsigned and increased by one, e.g. 0x82 gives 131; sendData must
			// therefore hold at least five bytes.
			int cmdLen= (sendData[4] & 0xff) +1;

			// The reply is appended to the parser by the receive thread, so this wait only
			// succeeds while that thread runs with parsing enabled.
			return packetParser.waitForCmdLatest(cmdLen,timeoutMs,intervalMs);
		}
		return null;
	}

	/**
	 * Reads from the parser's GPIO queue, whereas getResponse polls its tag queue.
	 */
	public CmdInfo getLastResponse(){
		return packetParser.pollGpio();
	}

	public GpioParser getPacketParser() {
		return packetParser;
	}

	public CmdInfo getResponse(){
		return packetParser.pollTag();
	}

	/**
	 * Reads 20 times with 100 ms pauses, about two seconds, discarding whatever arrives apart from
	 * printing its length.
	 */
	public void drainData() {
		for(int i=0;i<20;i++){
			byte[] data= receiveBytes();
			if(data!=null){
				System.out.println("data="+data.length);
			}
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
			}
		}

	}

	public byte[] receiveBytes(){
		return socketTcp.receiveBytes();
	}

	private boolean matchesHeader(byte[] data) {
		// Null or wrong-length input is never treated as the delayed command.
		if (data == null || data.length != HEADER.length)
			return false;

		for (int i = 0; i < data.length; i++) {
			if (HEADER[i] != data[i]) {
				return false;
			}
		}
		return true;
	}
}
