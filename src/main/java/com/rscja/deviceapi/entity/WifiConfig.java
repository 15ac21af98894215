/*
 * Collects the Wi-Fi settings as mutable fields set through setters; nothing here checks them
 * against each other. staticIpConfig is a separate ReaderIPEntity held by reference, and the
 * staticIp flag says whether that address applies.
 */
package com.rscja.deviceapi.entity;

/**
 * The Wi-Fi settings sent to a reader: SSID, password, security type, proxy, and the static
 * address used when static IP is on.
 */
public class WifiConfig {
    private String ssid;
    private String password;
    private int securityType;
    private int proxy;
    /**
     * Defaults to false; staticIpConfig can be set even while this is false, and it stays null
     * until setStaticIpConfig runs.
     */
    private boolean staticIp;
    private ReaderIPEntity staticIpConfig;

    public String getSsid() {
        return ssid;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public int getSecurityType() {
        return securityType;
    }

    public void setSecurityType(int securityType) {
        this.securityType = securityType;
    }

    public int getProxy() {
        return proxy;
    }

    public void setProxy(int proxy) {
        this.proxy = proxy;
    }

    public boolean isStaticIp() {
        return staticIp;
    }

    public void setStaticIp(boolean staticIp) {
        this.staticIp = staticIp;
    }

    public ReaderIPEntity getStaticIpConfig() {
        return staticIpConfig;
    }

    public void setStaticIpConfig(ReaderIPEntity staticIpConfig) {
        this.staticIpConfig = staticIpConfig;
    }
}
