package com.rscja.deviceapi.interfaces;

/**
 * Told of each change of the connection status, with the device the status belongs to.
 */
public interface ConnectionStatusCallback<T> {
    void getStatus(ConnectionStatus connectionStatus, T device);
}
