/*
 * Builds option-setting commands and checks their acknowledgements for six option codes, 0x0E
 * through 0x13. Each setter passes command code 0xA1 and a two-byte payload of option code and
 * value to the inherited buildCommand. Each checker asks the inherited parseResponse for a 0xA2
 * payload. It accepts the payload only if it echoes the same option code followed by 1.
 */
package com.rscja.team.qcom.options;

/* Builds 0xA1 option commands and checks the matching 0xA2 acknowledgements. */
public class ReaderOptions extends CommandSender {

    public byte[] setOption14(int value) {
        // The cast keeps only the low eight bits of value, so 300 (0x12C) is sent as 0x2C and -1
        // as 0xFF.
        return buildCommand(0xA1, new byte[]{0x0E, (byte) value});
    }

    public boolean isOption14Ack(byte[] data) {
        byte[] result;
        // A null or one-byte payload is rejected before any index is read, so a short reply yields
        // false rather than an exception.
        if ((result = parseResponse(0xA2, data)) == null || result.length < 2)
            return false;

        // The echoed option code must match, so an acknowledgement meant for another option is
        // refused.
        if (result[0] != 0x0E)
            return false;

        // Any status byte other than 1, including 0, counts as not acknowledged.
        return result[1] == 1;
    }

    public byte[] setOption15(int value) {
        return buildCommand(0xA1, new byte[]{0x0F, (byte) value});
    }

    public boolean isOption15Ack(byte[] data) {
        byte[] result;
        if ((result = parseResponse(0xA2, data)) == null || result.length < 2)
            return false;

        if (result[0] != 0x0F)
            return false;

        return result[1] == 1;
    }

    public byte[] setOption16(int value) {
        return buildCommand(0xA1, new byte[]{0x10, (byte) value});
    }

    public boolean isOption16Ack(byte[] data) {
        byte[] result;
        if ((result = parseResponse(0xA2, data)) == null || result.length < 2)
            return false;

        if (result[0] != 0x10)
            return false;

        return result[1] == 1;
    }

    public byte[] setOption17(int value) {
        return buildCommand(0xA1, new byte[]{0x11, (byte) value});
    }

    public boolean isOption17Ack(byte[] data) {
        byte[] result;
        if ((result = parseResponse(0xA2, data)) == null || result.length < 2)
            return false;

        if (result[0] != 0x11)
            return false;

        return result[1] == 1;
    }

    public byte[] setOption18(int value) {
        return buildCommand(0xA1, new byte[]{0x12, (byte) value});
    }

    public boolean isOption18Ack(byte[] data) {
        byte[] result;
        if ((result = parseResponse(0xA2, data)) == null || result.length < 2)
            return false;

        if (result[0] != 0x12)
            return false;

        return result[1] == 1;
    }

    public byte[] setOption19(int value) {
        return buildCommand(0xA1, new byte[]{0x13, (byte) value});
    }

    public boolean isOption19Ack(byte[] data) {
        byte[] result;
        if ((result = parseResponse(0xA2, data)) == null || result.length < 2)
            return false;

        if (result[0] != 0x13)
            return false;

        return result[1] == 1;
    }

}
