/*
 * Supplies network auto-inventory objects through one eagerly created instance.
 * newAutoInventoryTag rejects a null or empty IP, or a port below 1, before it builds a
 * UhfUrxAutoInventoryNetwork.
 */
package com.rscja.team.qcom.deviceapi;

import com.rscja.deviceapi.interfaces.IUHFUrxAutoInventoryTag;

public class AutoInventoryFactory {

	private static AutoInventoryFactory instance = new AutoInventoryFactory();
	
	private AutoInventoryFactory(){}
	
	public static AutoInventoryFactory getInstance(){
		return instance;
	}
	
	public IUHFUrxAutoInventoryTag newAutoInventoryTag(String ip, int port){
		if(ip == null || ip.isEmpty() || port < 1){
			throw new IllegalArgumentException();
		}
		return new UhfUrxAutoInventoryNetwork(ip, port);
	}
	
}
