/*
 * Builds a frame for command 0xE0 whose two-byte payload is a 16-bit address, high byte first,
 * using the inherited makeSendData; one shared instance is created lazily.
 */
package com.rscja.team.qcom.deviceapi;

public class BleProtocolParser extends UhfProtocolParserQcom {
    String logTag3 = "UHFProtocolParseBleFromJava";
    private static BleProtocolParser instance3;

    protected BleProtocolParser() {
    }

    public static synchronized BleProtocolParser getInstance6() {
        if (instance3 == null) {
            synchronized (BleProtocolParser.class) {
                if (instance3 == null) {
                    instance3 = new BleProtocolParser();
                }
            }
        }
        return instance3;
    }
    public byte[] buildParamFrame(int regAddr) {
        byte[] rangeMessage = new byte[2];
        // Only the low 16 bits of regAddr are kept: 0x1234 becomes bytes 0x12, 0x34, and any
        // higher bits are dropped.
        rangeMessage[0] = (byte) ((regAddr >> 8) & 0xFF);
        rangeMessage[1] = (byte) (regAddr & 0xFF);
        return makeSendData((int) (0xE0), rangeMessage);
    }
}
