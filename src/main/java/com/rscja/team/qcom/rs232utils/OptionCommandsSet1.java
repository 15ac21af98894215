/*
 * Builds and checks six option-setting commands. Each setter puts a two-byte payload, an option
 * code followed by the value, into command 0xa1 through the inherited makeSendData. Each check
 * tests a reply for the matching code followed by 0x01.
 */
package com.rscja.team.qcom.rs232utils;

public class OptionCommandsSet1 extends Rs232Command {

    public OptionCommandsSet1() {
        super();
    }

    /**
     * The value is cast to a byte, so only its low 8 bits are sent: 300 becomes 0x2C.
     */
    public byte[] setOption1(int value) {
        byte[] payload = new byte[2];
        payload[0] = (byte) 0x0e;
        payload[1] = (byte) value;
        return makeSendData(0xa1, payload);
    }

    /**
     * True only for a reply of at least two bytes whose first byte is 0x0e and second byte is
     * 0x01, such as {0x0e, 0x01}. {0x0e, 0x00}, a one-byte array and null all give false.
     */
    public boolean isOption1Ok(byte[] data) {
        if (data != null && data.length >= 2 && data[0] == 0x0e && data[1] == 0x01) {
            return true;
        }
        return false;
    }

    /**
     * Same layout as setOption1 but with code 0x0f. Options 3 to 6 use codes 0x10 to 0x13 in turn.
     */
    public byte[] setOption2(int value) {
        byte[] payload = new byte[2];
        payload[0] = (byte) 0x0f;
        payload[1] = (byte) value;
        return makeSendData(0xa1, payload);
    }

    public boolean isOption2Ok(byte[] data) {
        if (data != null && data.length >= 2 && data[0] == 0x0f && data[1] == 0x01) {
            return true;
        }
        return false;
    }

    public byte[] setOption3(int value) {
        byte[] payload = new byte[2];
        payload[0] = (byte) 0x10;
        payload[1] = (byte) value;
        return makeSendData(0xa1, payload);
    }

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

    public byte[] setOption5(int value) {
        byte[] payload = new byte[2];
        payload[0] = (byte) 0x12;
        payload[1] = (byte) value;
        return makeSendData(0xa1, payload);
    }

    public boolean isOption5Ok(byte[] data) {
        if (data != null && data.length >= 2 && data[0] == 0x12 && data[1] == 0x01) {
            return true;
        }
        return false;
    }

    /**
     * 0x13 is the highest code in this class. Every check ignores any reply bytes after the first
     * two.
     */
    public byte[] setOption6(int value) {
        byte[] payload = new byte[2];
        payload[0] = (byte) 0x13;
        payload[1] = (byte) value;
        return makeSendData(0xa1, payload);
    }

    public boolean isOption6Ok(byte[] data) {
        if (data != null && data.length >= 2 && data[0] == 0x13 && data[1] == 0x01) {
            return true;
        }
        return false;
    }

}
