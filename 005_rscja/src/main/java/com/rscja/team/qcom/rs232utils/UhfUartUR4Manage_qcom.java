/*
 * Manages one serial connection to a UHF reader. configure stores the port and baud rate, and
 * openPort then opens the port through the shared SerialPortManager and starts a background
 * ReadThread. That thread appends every received chunk to a UhfUrAxDataHandle, which callers fetch
 * with getDataHandler. While a CheckConnectState is set, the thread sends heartbeats during
 * silence and closes the port after 20 seconds without data when no inventory is running.
 * closePort stops the thread and reports DISCONNECTED to the listener from a separate thread.
 */
package com.rscja.team.qcom.rs232utils;

import android.os.SystemClock;
import android.text.TextUtils;

import com.rscja.deviceapi.interfaces.ConnectionStatus;
import com.rscja.deviceapi.interfaces.IConnectionStatusChangedListener;
import com.rscja.team.qcom.datahandle.UhfUrAxDataHandle;
import com.rscja.team.qcom.serialportapi.SerialPortManager;
import com.rscja.team.qcom.socket.SocketManageUR4;
import com.rscja.team.qcom.utility.LogUtility_qcom;
import com.rscja.utility.StringUtility;

/**
 * uhf模块串口管理
 */
public class UhfUartUR4Manage_qcom {

	private String logTag=UhfUartUR4Manage_qcom.class.getSimpleName();
	private boolean open;
	private boolean reading=false;
	private ReadThread readThread=null;
	private SerialPortManager serialPort=SerialPortManager.getInstance();
	private String portName;
	private int baudRate;
	private UhfUrAxDataHandle dataHandler =new UhfUrAxDataHandle();
	protected Rs232ReaderCommands command=new Rs232ReaderCommands();
	/**
	 * Silence limit in milliseconds before the read thread closes the port; it is only checked
	 * when checkState is set and no inventory is running.
	 */
	private int noDataTimeoutMs =20*1000;
	int retries=0;
	private IConnectionStatusChangedListener connectionListener=null;
	private SocketManageUR4.CheckConnectState checkState=null;

	public void setCheckState(SocketManageUR4.CheckConnectState st){
		this.checkState=st;
	}

	public void setConnectionStatusListener(IConnectionStatusChangedListener listener) {
		this.connectionListener=listener;
	}

	public void configure(String portName, int baudRate){
		this.portName=portName;
		this.baudRate=baudRate;
	}
	
	/**
	 * A reader thread is started only if none exists; the 50 ms pause lets the new thread start
	 * before the call returns.
	 */
	public synchronized boolean openPort(){
		if(TextUtils.isEmpty(this.portName)){
			return false;
		}
		retries=0;
		this.open=serialPort.openSerialPort(this.portName,baudRate);
		if(!open){
			return false;
		}
		if(readThread==null){
			readThread=new ReadThread();
			readThread.start();
			SystemClock.sleep(50);
		}
		return true;
	}
	
	/**
	 * Returns false when already closed, so a repeated call does not notify the listener twice.
	 * The listener runs on a new thread so its callback cannot hold up this synchronized method or
	 * the read thread that may have called it.
	 */
	public synchronized boolean closePort(){
		LogUtility_qcom.myLogDebug(logTag,"close isOpen="+ open);
		if(!open){
			return false;
		}
		serialPort.closeSerialPort();
		open=false;
		if(readThread!=null){
			readThread.requestStop();
			readThread=null;
		}
		SystemClock.sleep(50);
		new Thread(new Runnable() {
			@Override
			public void run() {
				if(connectionListener!=null) {
					connectionListener.onStatusChanged(ConnectionStatus.DISCONNECTED);
				}
			}
		}).start();
		return true;
	}

	public synchronized boolean sendData(byte[] data){
		LogUtility_qcom.myLogDebug(logTag,"sendData isOpen="+ open);
		boolean result=false;
		if(open) {
			result = serialPort.sendBytes(data);
			LogUtility_qcom.myLogDebug(logTag,"sendData reuslt="+ result);
		}
		return result;
	}

	/**
	 * Reads the port directly, bypassing the data handler. An exception is printed and followed by
	 * a 100 ms pause, and the result is null, the same as for a closed port.
	 */
	public byte[] receiveData(){
		if(!open) return null;
		try{
			return serialPort.readBytes();
		}catch (Exception ex){
			System.out.println("receive ex="+ex.toString());
			try{
				Thread.sleep(100);
			}catch (InterruptedException ee){
			}
		}
		return null;
	}
	
	public synchronized boolean isOpen(){
		return open;
	}

	/**
	 * Drains the port until readBytes returns null, then clears whatever the data handler had
	 * buffered, so the next reply is parsed from an empty buffer.
	 */
	public void flushReceive(){
		if(!open) return;
		while (true){
			byte[] data = serialPort.readBytes();
			if(data==null){
				break;
			}
			else {
				System.out.println("data="+data.length);
			}
		}
		dataHandler.clearAll();
	}

	public UhfUrAxDataHandle getDataHandler(){
		return  dataHandler;
	}

	/**
	 * Polls readBytes in a loop, waiting up to 10 ms after each empty read, until requestStop sets
	 * stopped.
	 */
	class ReadThread extends Thread{
		private Object lock=new Object();
		private boolean stopped=false;
		private long lastDataTime= SystemClock.elapsedRealtime();
		private long lastHeartbeatTime= SystemClock.elapsedRealtime();

		@Override
		public void run() {
			LogUtility_qcom.myLogDebug(logTag,"ReadThread begin...");
			while (!stopped) {
				byte[] data = serialPort.readBytes();
				if (data == null || data.length<=0) {
					if (checkState != null) {
						// For example, outside an inventory with last data at t=0, nothing by
						// t=20.5 s exceeds 20000 ms, so the port is closed and the thread exits;
						// closePort sets this thread's stopped flag itself.
						if(!checkState.isInventorying() && SystemClock.elapsedRealtime() - lastDataTime > noDataTimeoutMs) {
							LogUtility_qcom.myLogDebug(logTag,"ReceiveRunnable 20秒没有数据返回断开连接.");
							closePort();
							return;
						}else {
							// After 5 s of silence, a heartbeat goes out at most every 3 s: a
							// single 0x00 byte during an inventory, otherwise the bytes from
							// heartBeatData.
							if(SystemClock.elapsedRealtime() - lastDataTime >5*1000 && SystemClock.elapsedRealtime() - lastHeartbeatTime >3*1000) {
								lastHeartbeatTime = SystemClock.elapsedRealtime();
								if(checkState.isInventorying()){
									sendData(new byte[]{0x00});
								} else {
									sendData(checkState.heartBeatData());
								}
							}
						}
					}
					try{
						synchronized (lock) {
							// A timed wait on lock rather than a sleep, so the notifyAll in
							// requestStop can wake the thread at once.
							lock.wait(10);
						}
					}
					catch (InterruptedException ex){
					}
					continue;
				} else {
					lastDataTime=SystemClock.elapsedRealtime();
				}
				dataHandler.appendData(data);
				if(LogUtility_qcom.isDebug()) {
					LogUtility_qcom.myLogDebug(logTag,"ReceiveRunnable RS232.receive=" + StringUtility.bytes2HexString(data));
				}
			}
			LogUtility_qcom.myLogDebug(logTag,"ReadThread end...");
		}

		/**
		 * The loop ends once the current readBytes call returns and stopped is checked again.
		 */
		public void requestStop(){
			stopped=true;
			synchronized (lock) {
				lock.notifyAll();
			}
		}
	}

	/**
	 * Callbacks the connection check needs: whether an inventory is running, and which bytes to
	 * send as a heartbeat.
	 */
	public interface CheckConnectState{
		boolean isInventorying();

		byte[] heartBeatData();
	}
	

	
}
