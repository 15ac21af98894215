/*
 * Receives tags pushed by a networked reader. The constructor stores the address and creates a TCP
 * client. start connects and hands the callback to that client's receive loop, and stop ends
 * receiving and then disconnects. Both methods are synchronized, so a start and a stop on one
 * object cannot interleave.
 */
package com.rscja.team.qcom.deviceapi;

import com.rscja.deviceapi.interfaces.IUHFInventoryCallback;
import com.rscja.deviceapi.interfaces.IUHFUrxAutoInventoryTag;
import com.rscja.team.qcom.socket.TcpClient;
import com.rscja.team.qcom.utility.LogUtility_qcom;

public class AutoInventoryTags implements IUHFUrxAutoInventoryTag{
	
	String logTag = "UHFUrxNetWorkAutoInventoryTags";
	
	private String ip;
	
	private int port;
	
	private TcpClient socket = null;
	
	public AutoInventoryTags(String ip, int port){
		this.ip = ip;
		this.port = port;
		socket = new TcpClient();
	}

	@Override
	public synchronized void start(IUHFInventoryCallback callback){
		if(ip == null || ip.isEmpty() || port < 1){
			throw new IllegalArgumentException();
		}
		// When the connection fails, the failure is only logged: start returns normally and the
		// callback is never handed to the client.
		if(socket.connect(ip, port)){
           socket.startReceive(callback);
		}else{
		   LogUtility_qcom.myLogErr(logTag, "start() reurn false");
		}
	}
	
	@Override
	public synchronized void stop(){
		socket.stopReceive();
       	socket.disconnect();
	}
	
}
