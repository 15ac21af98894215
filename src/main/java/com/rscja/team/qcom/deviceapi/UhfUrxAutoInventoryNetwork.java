/*
 * Receives tags that a reader pushes unprompted over UDP, through one UhfUdpReceiver per instance,
 * aimed at the constructor's host and port. start validates the address, connects and begins
 * delivery to the callback; stop ends reception and disconnects, both synchronized on this object.
 */
package com.rscja.team.qcom.deviceapi;

import com.rscja.deviceapi.interfaces.IUHFInventoryCallback;
import com.rscja.deviceapi.interfaces.IUHFUrxAutoInventoryTag;
import com.rscja.team.qcom.socket.UhfUdpReceiver;
import com.rscja.team.qcom.utility.LogUtility_qcom;

public class UhfUrxAutoInventoryNetwork implements IUHFUrxAutoInventoryTag {
    public UhfUdpReceiver socketClient = null;
    public String tag = "UHFUrxNetWorkAutoInventoryTags";

    public String host;
    public int port;

    public UhfUrxAutoInventoryNetwork(String host, int port) {
        this.host = host;
        this.port = port;
        socketClient = new UhfUdpReceiver();
    }

    @Override
    public synchronized void start(IUHFInventoryCallback callback) {
        // A null or empty host, or a port below 1, throws IllegalArgumentException before any
        // socket work.
        if (host == null || host.isEmpty()) {
            throw new IllegalArgumentException();
        }

        if (port < 1) {
            throw new IllegalArgumentException();
        }

        if (socketClient.connect(host, port)) {
            socketClient.startReceive(callback);
        } else {
            // A failed connect is only logged; the caller gets no exception and the callback is
            // not registered.
            LogUtility_qcom.myLogErr(tag, "start() reurn false");
        }

    }

    @Override
    public synchronized void stop() {
        socketClient.stopReceive();
        socketClient.disconnect();
    }
}
