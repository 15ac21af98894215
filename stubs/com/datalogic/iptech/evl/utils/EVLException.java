/*
 * Stand-in of the Datalogic EVL error.
 */
package com.datalogic.iptech.evl.utils;

public class EVLException extends Exception {
    public EVLException(String message) {
        super(message);
    }
}
