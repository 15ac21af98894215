/*
 * Holds a reader's network settings: the DHCP flag, IP, gateway, subnet mask and primary DNS, all
 * kept as unvalidated strings. Setters return this for chaining, and toString() prints every
 * field.
 */
package com.rscja.deviceapi.entity;

/**
 * 网络参数实体类
 */
public class ReaderIP {
    private boolean isDHCP;//是否是DHCP动态获取IP
    private String ip;//IP地址
    private String gateway;//网关
    private String subnetMask;//子网掩码
    private String dns1;//主DNS

    /**
     * The no-argument constructor leaves every string null and isDHCP false.
     */
    public ReaderIP() {
    }

    /**
     * Does not take a DHCP flag, so isDHCP stays false and the object describes a static setup
     * until setDHCP(true) is called.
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

    /**
     * Only the flag is stored. The address fields are kept even when DHCP is true, so readers must
     * decide whether to ignore them.
     */
    public ReaderIP setDHCP(boolean DHCP) {
        isDHCP = DHCP;
        return this;
    }

    /**
     * Strings are wrapped in single quotes, so an unset field prints as 'null' and an empty one as
     * ''.
     */
    @Override
    public String toString() {
        return "ReaderIP{" +
                "isDHCP=" + isDHCP +
                ", ip='" + ip + '\'' +
                ", gateway='" + gateway + '\'' +
                ", subnetMask='" + subnetMask + '\'' +
                ", dns1='" + dns1 + '\'' +
                '}';
    }
}
