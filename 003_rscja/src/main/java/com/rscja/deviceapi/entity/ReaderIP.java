/*
 * Holds a reader's network settings as plain strings next to a DHCP flag; nothing here parses or
 * checks the address formats, and the setters return the same object so calls can chain.
 */
package com.rscja.deviceapi.entity;

public class ReaderIP {
	private  boolean isDHCP;
	private  String ip;
	private  String gateway;
	private  String subnetMask;
	private  String dns1;

	public ReaderIP() {
	}

	/**
	 * Leaves isDHCP false, while the no-argument constructor leaves every string null.
	 */
	public ReaderIP(String ip, String gateway, String subnetMask, String dns1) {
		this.ip = ip;
		this.gateway = gateway;
		this.subnetMask = subnetMask;
		this.dns1 = dns1;
	}

	public String getIp() {
		return ip;
	}

	public ReaderIP setIp(String ip) {
		this.ip = ip;
		return this;
	}

	public String getGateway() {
		return gateway;
	}

	public ReaderIP setGateway(String gateway) {
		this.gateway = gateway;
		return this;
	}

	public String getSubnetMask() {
		return subnetMask;
	}

	public ReaderIP setSubnetMask(String subnetMask) {
		this.subnetMask = subnetMask;
		return this;
	}

	public String getDns1() {
		return dns1;
	}

	public ReaderIP setDns1(String dns1) {
		this.dns1 = dns1;
		return this;
	}

	public boolean isDHCP() {
		return isDHCP;
	}

	public ReaderIP setDHCP(boolean isDHCP) {
		this.isDHCP = isDHCP;
		return this;
	}

	@Override
	public String toString() {
		// Each string is wrapped in single quotes, so an unset field prints as 'null'.
		return "ReaderIP{" +
				"isDHCP=" + isDHCP +
				", ip='" + ip + '\'' +
				", gateway='" + gateway + '\'' +
				", subnetMask='" + subnetMask + '\'' +
				", dns1='" + dns1 + '\'' +
				'}';
	}
}
