package com.rscja.deviceapi.interfaces;

/**
 * Told when the connection status changes.
 */
public interface IConnectionStatusChangedListener {
    void onStatusChanged(ConnectionStatus connectionStatus);
}
