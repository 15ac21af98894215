/*
 * Stand-in of a Datalogic EVL decode result.
 */
package com.datalogic.iptech.evl.result;

public class EvlResult {
    public byte[] stringValue;
    public int stringLength;
    public int symbology;
}
