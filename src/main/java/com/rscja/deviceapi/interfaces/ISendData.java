package com.rscja.deviceapi.interfaces;

import com.rscja.team.qcom.uhfhandler.UhfDataHandleBase;

/**
 * Basic command transport. sendAndReceive() blocks until a reply comes or the timeout in
 * milliseconds runs out; send() does not wait.
 */
public interface ISendData
{
	/**
	 * 发送指令并接收指令（同步）
	 * @param cmdBytes 
	 * @param timeout (超时时间，单位毫秒)
	 * @return
	 */
	UhfDataHandleBase.CmdInfo sendAndReceive(byte[] cmdBytes, int timeout);

	/**
	 * 发送指令（异步）
	 * @param cmdBytes
	 * @return true success
	 */
	boolean send(byte[] cmdBytes);
}
