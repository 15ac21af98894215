/*
 * Stand-in of the Datalogic EVL event registration: which events to be told of.
 */
package com.datalogic.iptech.evl.event;

public class EvlEventRegistrationParams {
    public int eventType;
}
