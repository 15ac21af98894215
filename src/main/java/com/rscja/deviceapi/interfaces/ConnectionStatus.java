package com.rscja.deviceapi.interfaces;

/**
 * Connection state of a reader link. getValue gives the int code carried in messages and
 * valueOf(int) maps it back.
 */
public enum ConnectionStatus {
    CONNECTED(0),
    CONNECTING(1),
    DISCONNECTED(2);

    private final int value;

    ConnectionStatus(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * Returns the status of the given code, or null for an unknown code.
     */
    public static ConnectionStatus valueOf(int value) {
        for (ConnectionStatus status : values()) {
            if (status.value == value) {
                return status;
            }
        }
        return null;
    }
}
