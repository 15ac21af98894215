/*
 * Wraps native serial and hardware calls from DeviceAPI behind one shared instance for UHF,
 * fingerprint and extended-UART modules. init picks a device configuration by module code, asks
 * the native layer to open the hardware, and stores the returned descriptor in a per-module field.
 * send, receive and sendAndReceive look that descriptor up by module or take a raw one, and free
 * resets it to -1. Every read goes through one shared 1024-byte buffer, cleared before each call
 * and copied out to the received length, so these methods are synchronized.
 */
package com.rscja.team.qcom.deviceapi;

import android.util.Log;

import com.rscja.custom.LogUtil;
import com.rscja.deviceapi.exception.ConfigurationException;
import com.rscja.team.mtk.deviceapi.DebugLog;
import com.rscja.team.qcom.DeviceConfiguration_qcom;

import java.util.Arrays;

public class HardwareInterface_qcom
{
	private static final String TAG="DeviceAPI_Hardware";
	private static HardwareInterface_qcom single=null;
	/**
	 * Set by the latest init; free uses its device name whichever module is passed.
	 */
	private DeviceConfiguration_qcom config =null;
	/**
	 * 从节点返回的数据包存储
	 */
	private byte[] receivedata = new byte[1024];

	/**
	 * -1 means not open; init stores a result above -1 here and free resets it.
	 */
	private int UHF_UART_FD = -1;
	private int A4232_UART_FD = -1;


	private HardwareInterface_qcom()
	{

	}

	/**
	 * Lazily creates the single instance on the first call.
	 */
	public static synchronized HardwareInterface_qcom getInstance() {
		if (single == null) {
			synchronized (HardwareInterface_qcom.class) {
				if (single == null) {
					single = new HardwareInterface_qcom();
				}
			}
		}
		return single;
	}
	
	protected DeviceAPI getDeviceAPI()
	{
		return DeviceAPI.getInstance();
	}

	/**
	 * Each value is the module code passed to the native layer and tested in the switches below.
	 */
	public enum FunctionEnum{
		UHF(3),
		FINGER(4),
		A4232(10);
		private final int value;

		private FunctionEnum(int value){
			this.value=value;
		}
		public int getValue(){
			return value;
		}

	}

	/**
	 *
	 * @param module :模块类型</br>
   	  *  1– 1D</br>
      *  2-- RFID</br>
      *  3– UHF</br>
      *  4	Finger</br>
      *  10-- A8 extended UART</br>
	 * @param baudrate
	 * @param databits
	 * @param stopbits
	 * @param check
	 * @return
	 */
	public synchronized boolean init(FunctionEnum module,int baudrate,int databits,int stopbits,int check)
	{
		try
		{
			// The code selects the configuration builder, e.g. UHF(3) builds the UHF
			// configuration.
			switch(module.getValue())
			{
				case 1:
					config = DeviceConfiguration_qcom.builder1DConfiguration();
					break;
				case 2:
					config = DeviceConfiguration_qcom.builderRFIDConfiguration();
					break;
				case 3:
					config = DeviceConfiguration_qcom.builderUHFConfiguration();
					break;
				case 4:
					config = DeviceConfiguration_qcom.builderFingerprintConfiguration();
					break;
				case 10:
					config = DeviceConfiguration_qcom.builderA8ExtendedUartConfiguration();
					break;
				default:
					return false;
			}
			
			if(config==null)
			{
				return false;
			}
	
			// A non-negative result is the opened descriptor and counts as success.
			int result = getDeviceAPI().HardwareInit(config.getDeviceName(), module.getValue(),config.getUart(),baudrate, databits, stopbits, check);
			Log.i(TAG,"DeviceName="+config.getDeviceName()+"   Uart= "+config.getUart()+"   getBaudrate= "+baudrate+"   module="+module+"   databits="+databits+"   stopbits="+stopbits+"   check="+check+"   result="+result);
			if (result > -1)
			{
				// Only UHF and A4232 keep a descriptor; FINGER returns true without one, so
				// module-based I/O later rejects it.
				switch (module.getValue()) {
					case 3:
						UHF_UART_FD = result;
						break;
					case 10:
						A4232_UART_FD = result;
						break;
					default:
						break;
				}
				return true;
			}
       }catch (ConfigurationException e) 
	   {
		     e.printStackTrace();
	   }
		return false;
              
	}
	public synchronized boolean init(FunctionEnum module,int baudrate)
	{
		// Defaults to 8 data bits, 1 stop bit and check 0.
		return init(module,baudrate,8,1,0);
	}
	public synchronized boolean free(FunctionEnum module)
	{
		// Without any earlier init there is no device name, so this returns false.
		if(config!=null){
			int result = getDeviceAPI().HardwareFree(config.getDeviceName(), module.getValue());
			Log.d(TAG,"free module:"+module.value+"  result="+result);
			// The descriptor is cleared before the native result is checked, so a module stays
			// marked closed even if the native free failed; FINGER returns false whatever the
			// result.
			switch (module.getValue()) {
				case 3:
					UHF_UART_FD = -1;
					break;
				case 10:
					A4232_UART_FD = -1;
					break;
				default:
					return false;
			}
			if(result!=-1){
				return true;
			}
	   }
		return false;
	}
	
	/**
	 * 
	 * @Description: 向从节点发送数据包
	 * @param data    需要发送的数据
	 * @return
	 */
	public synchronized boolean send(FunctionEnum module,byte[] data)
	{
		if(data==null||data.length==0){
			return false;
		}
		int fd=0;
		switch(module.getValue())
		{
			case 3:
				fd = UHF_UART_FD;
				break;
			case 10:
				fd = A4232_UART_FD;
				break;
			default:
				return false;
		}
		if(fd==-1){
			return false;
		}
		// Success means the native send reported a positive count.
		if (DeviceAPI.getInstance().HardwareSerailSend(fd, data,data.length) > 0)
		{
			return true;
		}
		return false;
	}


	public synchronized boolean send(int fd,byte[] data)
	{
		if(data==null||data.length==0){
			return false;
		}

		if(fd==-1){
			return false;
		}


		int result = 0;
		if (( result = DeviceAPI.getInstance().HardwareSerailSend(fd, data,data.length)) > 0)
		{
			return true;
		}

		// The native return code is logged only on failure.
		LogUtil.log("send() err:",result,TAG);

		return false;
	}
	
	
	/**
	 * 
	 * @Description: 获取从节点返回的数据包
	 * @return
	 */
	public synchronized byte[] receive(FunctionEnum module)
	{
		int fd=0;
		switch(module.getValue())
		{
			case 3:
				fd = UHF_UART_FD;
				break;
			case 10:
				fd = A4232_UART_FD;
				break;
			default:
				return null;
		}
		if(fd==-1){
			return null;
		}

		// Zeroing clears bytes from an earlier read; at most 1024 bytes are read.
		Arrays.fill(receivedata,(byte)0);
		int rec_len = DeviceAPI.getInstance().HardwareSerailReceive( fd, receivedata,receivedata.length);

		if (rec_len > 0)
		{

			// Trims to the received length, e.g. rec_len 12 gives a 12-byte array; zero or
			// negative gives null.
			return Arrays.copyOf(receivedata, rec_len);
		}
		return null; 
	}



	/**
	 * 
	 * @Description: 获取从节点返回的数据包
	 * @return
	 */
	public synchronized byte[] receive(int fd)
	{

		if(fd==-1){
			return null;
		}

		// Same read as the module form, on a caller-supplied descriptor.
		Arrays.fill(receivedata,(byte)0);
		int rec_len = DeviceAPI.getInstance().HardwareSerailReceive( fd, receivedata,receivedata.length);

		if (rec_len > 0)
		{
			return Arrays.copyOf(receivedata, rec_len);
		}
		return null;
	}
	
	public synchronized byte[] sendAndReceive(int fd, byte[] send)
	{
		// No check for -1 or null here; a null send array throws when its length is read.
		Arrays.fill(receivedata,(byte)0);
		int rec_len = DeviceAPI.getInstance().HardwareSerailSendAndReceive(fd, send,send.length, receivedata,receivedata.length);
		if (rec_len > 0)
		{
			return  Arrays.copyOf(receivedata, rec_len);
		}
		return null;
	}
	
	/**
	 * 
	 * @Description: 串口透传：先向从节点发送数据，再获取从节点返回的数据包
	 * @param data    需要发送的数据
	 * @return
	 */
	public synchronized byte[] sendAndReceive(FunctionEnum module,byte[] data)
	{

		int fd=0;
		switch (module.getValue()) {
			case 3:
				fd = UHF_UART_FD;
				break;
			case 10:
				fd = A4232_UART_FD;
				break;
			default:
				return null;
		}
		if(fd==-1){
			return null;
		}
		Arrays.fill(receivedata,(byte)0);
		// data is not checked, so null throws NullPointerException.
		int rec_len = DeviceAPI.getInstance().HardwareSerailSendAndReceive(fd,data,data.length,receivedata,receivedata.length);
		if (rec_len > 0)
		{
			return  Arrays.copyOf(receivedata, rec_len);
		}
		return null;
	}

	public synchronized int openSerail(String path,int baudrate,int databit,int stop,int parity){

		// Only 7 or 8 data bits, 1 or 2 stop bits and parity 0, 1 or 2 pass; anything else throws.
		if(databit!=7&&databit!=8){
			throw new IllegalArgumentException();
		}

		if(stop!=1&&stop!=2){
			throw new IllegalArgumentException();
		}

		if(parity!=0&&parity!=1&&parity!=2){
			throw new IllegalArgumentException();
		}

		// The native descriptor is returned unchanged for use with send(int), receive(int) and
		// closeSerail.
		int uart_fd=DeviceAPI.getInstance().HardwareSerailOpen(path,baudrate,databit,stop,parity);
		Log.d(TAG,"openSerail path:"+path+"  uart_fd="+uart_fd);
		return uart_fd;
	}

	public synchronized int openSerail(String path,int baudrate){
		return openSerail(path,baudrate,8,1,0);
	}

	public synchronized boolean closeSerail(int uart_fd){
		// Returns true whatever the native close reports; that result is only logged.
		DebugLog.log("closeSerail uart_fd:",getDeviceAPI().HardwareSerailClose( uart_fd ),TAG);
		return true;

	}

}
