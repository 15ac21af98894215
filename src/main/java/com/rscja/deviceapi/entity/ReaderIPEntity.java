/*
 * Carries a reader's network settings as independent mutable fields; nothing ties them together or
 * checks their format. The (ip, port) constructor fills only those two, leaving every other field
 * null or 0. The gateway, mask and DNS fields have getters and setters, while the IPv6 fields,
 * network type and SSID have setters only and cannot be read back through this class.
 */
package com.rscja.deviceapi.entity;

/**
 * The network address of a reader: IPv4 address and port, gateway, subnet mask and DNS, and the
 * IPv6 addresses, network type and SSID it reports.
 */
public class ReaderIPEntity {
    private String ip;
    /**
     * An int with no range check; it stays 0 when built with the no-argument constructor and never
     * set.
     */
    private int port;
    private String gateway;
    private String subnetMask;
    private String dns1;
    private String dns2;
    private String ipv6Ip1;
    private String ipv6Ip2;
    private String ipv6Ip3;
    private String ipv6Dns1;
    private String ipv6Dns2;
    /**
     * The meaning of its int codes is not defined here; it is stored exactly as given.
     */
    private int networkType;
    private String ssid;

    public ReaderIPEntity() {
    }

    public ReaderIPEntity(String ip, int port) {
        this.ip = ip;
        this.port = port;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public String getGateway() {
        return gateway;
    }

    public void setGateway(String gateway) {
        this.gateway = gateway;
    }

    public String getSubnetMask() {
        return subnetMask;
    }

    public void setSubnetMask(String subnetMask) {
        this.subnetMask = subnetMask;
    }

    public String getDns1() {
        return dns1;
    }

    public void setDns1(String dns1) {
        this.dns1 = dns1;
    }

    public String getDns2() {
        return dns2;
    }

    public void setDns2(String dns2) {
        this.dns2 = dns2;
    }

    public void setIpv6Ip1(String ipv6Ip1) {
        this.ipv6Ip1 = ipv6Ip1;
    }

    public void setIpv6Ip2(String ipv6Ip2) {
        this.ipv6Ip2 = ipv6Ip2;
    }

    public void setIpv6Ip3(String ipv6Ip3) {
        this.ipv6Ip3 = ipv6Ip3;
    }

    public void setIpv6Dns1(String ipv6Dns1) {
        this.ipv6Dns1 = ipv6Dns1;
    }

    public void setIpv6Dns2(String ipv6Dns2) {
        this.ipv6Dns2 = ipv6Dns2;
    }

    public void setNetworkType(int networkType) {
        this.networkType = networkType;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }
}
