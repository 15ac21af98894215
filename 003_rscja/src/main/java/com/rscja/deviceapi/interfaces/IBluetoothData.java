package com.rscja.deviceapi.interfaces;

import com.rscja.team.qcom.datahandle.DataHandleBase;

/**
 * Bluetooth transport: adds the device address, RSSI support and getTagCmd() to the shared send
 * contract.
 */
public interface IBluetoothData extends ISendData
{
	/**
	 * 发送指令并接收指令（同步）
	 * @param cmdBytes 
	 * @param timeout (超时时间，单位毫秒)
	 * @return
	 */
	@Override
	DataHandleBase.CmdInfo sendAndReceive(byte[] cmdBytes, int timeout);

	/**
	 * 发送指令（异步）
	 * @param cmdBytes
	 * @return true success
	 */
	@Override
	boolean send(byte[] cmdBytes);

	/**
	 * Returns tag command data taken from the link, apart from the replies to sendAndReceive().
	 */
	DataHandleBase.CmdInfo getTagCmd();

	String getBluetoothDeviceAddress();
	boolean isSupportRssi();
}
