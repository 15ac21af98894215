package com.rscja.deviceapi;

import android.content.Context;

import com.rscja.CWDeviceInfo;
import com.rscja.deviceapi.exception.ConfigurationException;
import com.rscja.deviceapi.interfaces.IModule;
import com.rscja.team.mtk.deviceapi.DeviceModule;
import com.rscja.team.qcom.deviceapi.QcomDeviceModule;

/**
 * This class does not implement IModule. It forwards to a static delegate that the constructor
 * chooses by model and team.
 */
public class Module{

	private static Module single=null;

	// 声明IModule对象
	private static IModule iModule = null;

	/**
	 * 返回RFID、红外等模块公用工具类的实例对象
	 */
	private Module() throws ConfigurationException {
			//qcom team
			if(CWDeviceInfo.getDeviceInfo().getTeam() == CWDeviceInfo.TEAM_QCOM || CWDeviceInfo.getDeviceInfo().getModel().contains("CW108"))
				iModule = QcomDeviceModule.getInstance();
			//mtk team
			else if(CWDeviceInfo.getDeviceInfo().getTeam() == CWDeviceInfo.TEAM_MTK)
				iModule = DeviceModule.getInstance();
			else
				throw new ConfigurationException();
	}

	/**
	 * The Qcom test comes first, so a model name containing CW108 gets the Qcom delegate even on
	 * team 1. Any other model on a team other than 1 or 2 has no delegate and gets
	 * ConfigurationException. Both locks are on Module.class.
	 */
	public static synchronized Module getInstance() throws ConfigurationException {
		if(single==null){
			synchronized (Module.class){
				if(single==null){
					single = new Module();
				}
			}
		}
		return single;
	}

	/**
	 * 通过扫描设备串口住设备上所有设备进行上电
	 * 
	 * @return 通过扫描设备串口住设备上所有设备进行上电成功则为true,失败返回false.
	 */
	public boolean powerOn(int mode) {
		 // powerOn, powerOff, ioctl_gpio, receive and receiveEx take no instance lock, unlike
		 // init, free, send, sendAndReceive and the serial calls.
		 return iModule.powerOn(mode);
	}

	/**
	 * 通过扫描工作模式串口住设备上所有设备进行上电
	 * 
	 * @param context
	 *            系统上下文
	 * @param mode
	 *            0：超高频；1：红外；4：条码。通过或运算提供多种工作模式
	 * @return 通过扫描工作模式串口住设备上所有设备进行上电成功则为true,失败返回false.
	 */
	public boolean powerOn(Context context, int mode) {
		return iModule.powerOn(context,mode);
	}

	/**
	 * 
	 * 操作GPIO对应引脚电平
	 * @param pin  GPIO针脚
	 * @param level 操作电平，1或2
	 */
	public void ioctl_gpio(int pin, boolean level) {
		  iModule.ioctl_gpio(pin,level);
	}

	/**
	 * 通过扫描设备串口对设备上所有设备进行下电
	 * 
	 * @return 通过扫描设备串口对设备上所有设备进行下电成功则为true,失败返回false.
	 */
	public boolean powerOff(int mode) {
		return iModule.powerOff(mode);
	}

	/**
	 * 通过扫描工作模式串口对设备上所有设备进行下电
	 * 
	 * @param context
	 *            系统上下文
	 * @param mode
	 *            0：超高频；1：红外；4：条码。通过或运算提供多种工作模式
	 * @return 通过扫描工作模式串口对设备上所有设备进行下电成功则为true,失败返回false.
	 */
	public boolean powerOff(Context context, int mode) {
		return iModule.powerOff(context,mode);
	}

	/**
	 * 根据模式打开对应模式串口
	 * 
	 * @param mode
	 *            0：超高频；1：红外；3：二维；4：条码。
	 * @return 根据模式打开对应模式串口成功返回true，失败返回false
	 */
	public synchronized boolean init(int mode) {
		return iModule.init(mode);
	}

	/**
	 * 根据模式打开对应模式串口
	 * 
	 * @param mode
	 *            0：对应设备手持状态；1：其他状态
	 * @param customType
	 *            0X01：2D解码模块；0X02：红外模块；0X04：扫码模块；0x08：蓝牙模块；0x10：其他模块；0X20：
	 *            NFC模块
	 * @return 根据模式打开对应模式串口成功返回true，失败返回false
	 */
	public synchronized boolean init(int mode, int customType) {
		return iModule.init(mode, customType);
	}

	public synchronized boolean init(int mode, int customType, int baudrate, int dataBits, int parity) {
		return iModule.init(mode, customType, baudrate, dataBits, parity);
	}

	/**
	 * 关闭串口
	 */
	public synchronized boolean free() {
		return iModule.free();
	}

	
	/**
	 * 发送数据
	 * 
	 * @param data
	 *            发送的数据
	 * @return 发送的数据成功为true,失败返回false.
	 */
	public synchronized boolean send(byte[] data){
		return  iModule.send(data);
	}
	
	/**
	 * 接收数据
	 * @return 接收到的数据,没有数据返回null.
	 */
	public byte[] receive() {
		return iModule.receive();
	}


	/**
	 * 接收数据 Ex，在接收缓冲区数据7E FF...格式情况时，Ex返回7E到FF数据 *
	 * 
	 * @return 接收到的数据,没有数据返回null.
	 */
	public byte[] receiveEx() {
		return iModule.receiveEx();
	}
	

	/**
	 * 发送指令同时接收返回数据，使用【至】【自】格式，适用RFID、理光/鼎和打印机条码模块
	 * 
	 * @param data
	 *            发送的数据
	 * @param recvData
	 *            存放返回数据,数组的大小最好定义在1024以上
	 * @return 返回接收到的数据长度,失败返回-1;第一个字节表示接到的数据标记:0表示没有数据0x7E表示有正确数据返回，0xFF表示有错误数据返回
	 */
	public synchronized int sendAndReceive(byte[] data, byte[] recvData) {
		// recvData is filled in place, so the caller must size it for the whole reply. The Javadoc
		// gives -1 as the failure result and puts the data flag in the first byte.
		return iModule.sendAndReceive(data,recvData);
	}
	
	/**
	 * 打开串口
	 * @param strPort 串口地址，如：/dev/ttysWK4
	 * @param baudrate 波特率
	 * @param dataBits 数据位
	 * @param stopBits 停止位
	 * @param parity 校验位
	 */
	public synchronized boolean openSerial(String strPort, int baudrate, int dataBits,
			int stopBits, int parity){
		// This calls openSerail on IModule, using the name exactly as that interface declares it.
		return iModule.openSerail(strPort, baudrate, dataBits, stopBits, parity);
	}
	
	/**
	 * 关闭串口
	 */
	public synchronized boolean closeSerial(){
		return iModule.closeSerail();
	}


}
