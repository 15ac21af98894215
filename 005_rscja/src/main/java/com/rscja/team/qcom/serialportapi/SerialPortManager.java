/*
 * Keeps one process-wide serial port behind a singleton: opening it through SerialPort, then
 * reading and writing raw bytes. Every public method is synchronized on the instance, so open,
 * close, read and send never overlap. The port must be opened before readBytes or sendBytes can
 * succeed. closeSerialPort drops the handle, so the next open creates a new SerialPort.
 */
package com.rscja.team.qcom.serialportapi;

import android.util.Log;

import java.io.File;
import java.util.Arrays;

public class SerialPortManager {
	private static final String logTag = "CwLog_SerialportAPI";
	
	private static SerialPortManager instance = new SerialPortManager();
	public static SerialPortManager getInstance() {
		return instance;
	}
	
	private SerialPort serialPort=null;
	
	private byte[] readBuffer=new byte[1024];
	
	private SerialPortManager() {
		
	}
	
	public synchronized boolean openSerialPort(String path,int baudrate) {
		
		Log.d(logTag, "openSerialPort path="+path+" baudrate="+baudrate);
		// If a port is already held, it is kept and true is returned, even when path or baud rate
		// differ from the first call.
		if(serialPort!=null){
			
			Log.e(logTag, "串口已经打开!");
			
		}else{
				
			// An empty path or a baud rate of -1 is rejected before any device access.
			if(path.length()==0 || baudrate==-1){
				return false;
			}
			
			try {
				serialPort = new SerialPort(new File(path), baudrate, 0);
			} catch (Exception e) {
				Log.e(logTag, "open ex="+e.toString());
				return false;
			}
		}
		
		Log.d(logTag, "retrun true ="+serialPort);
		return true;
	}
	
	public synchronized void closeSerialPort() {
		
		Log.d(logTag, "closeSerialPort ="+serialPort);
		if(serialPort!=null){
			
			serialPort.close();
			serialPort=null;
		}
	}
	
	public synchronized  boolean isOpen() {
		
		if(serialPort==null){
			return false;
		}else{
			return true;
		}
	}
	
	public synchronized byte[] readBytes() {
		if(serialPort==null) return null;
		
		if(!isOpen()){
			return null;
		}
		
		Arrays.fill(readBuffer, (byte) 0);
		int result = serialPort.readBuffData(readBuffer);
		if(result<=0) return null;
	
		// Copies only the bytes actually read (e.g. 12 read gives a 12-byte array), so callers
		// never share or see stale parts of the 1024-byte buffer.
		return Arrays.copyOfRange(readBuffer, 0, result);
	}
	
	public synchronized boolean sendBytes(byte[] data) {
		try {		
			if(!isOpen()){
				return false;
			}
	
			serialPort.SendData(data, data.length);
			return true;
		} catch (Exception e) {
			Log.e(logTag, "sendBytes ex="+e.toString());
		}
		
		return false;
	}
	
}
