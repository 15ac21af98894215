package com.rscja.deviceapi.interfaces;

/**
 * A URx reader reached over TCP.
 */
public interface IRFIDWithUHFUrxNetwork extends IUHFURx {
    void setIPAndPort(String host, int port);

    boolean init(String host, int port);

    boolean init(String host, int port, boolean isJudgmentNetwork);
}
