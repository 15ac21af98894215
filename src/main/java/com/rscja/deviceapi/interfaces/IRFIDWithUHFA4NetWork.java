package com.rscja.deviceapi.interfaces;

/**
 * An A4 reader over TCP: the A4 calls and the address it is reached at.
 */
public interface IRFIDWithUHFA4NetWork extends IUHFA4 {
    /**
     * 设置读写器的IP和端口
     */
    void setIPAndPort(String ip, int port);

    String getEthernetMac();
}
