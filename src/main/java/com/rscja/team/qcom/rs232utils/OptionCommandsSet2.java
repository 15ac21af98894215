/*
 * Builds and checks only options 3 and 4, using the same codes 0x10 and 0x11, command 0xa1 and
 * reply test as OptionCommandsSet1. Both classes therefore produce the same bytes for these
 * options.
 */
package com.rscja.team.qcom.rs232utils;

public class OptionCommandsSet2 extends Rs232Command {

    public OptionCommandsSet2() {
        super();
    }

    public byte[] setOption3(int value) {
        byte[] payload = new byte[2];
        payload[0] = (byte) 0x10;
        payload[1] = (byte) value;
        return makeSendData(0xa1, payload);
    }

    /**
     * Returns true only when the reply starts with 0x10 followed by 0x01.
     */
    public boolean isOption3Ok(byte[] data) {
        if (data != null && data.length >= 2 && data[0] == 0x10 && data[1] == 0x01) {
            return true;
        }
        return false;
    }

    public byte[] setOption4(int value) {
        byte[] payload = new byte[2];
        payload[0] = (byte) 0x11;
        payload[1] = (byte) value;
        return makeSendData(0xa1, payload);
    }

    public boolean isOption4Ok(byte[] data) {
        if (data != null && data.length >= 2 && data[0] == 0x11 && data[1] == 0x01) {
            return true;
        }
        return false;
    }
}
