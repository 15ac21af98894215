/*
 * Keeps one shared parser instance whose added job is building a request that carries a txPower
 * value. The value is packed as two big-endian bytes, so 3000 becomes 0x0B, 0xB8, and is framed by
 * the inherited makeSendData under the code 0xe0.
 */
package com.rscja.team.qcom.deviceapi;

public class UhfProtocolParseBle extends UhfProtocolParser {

    private static UhfProtocolParseBle instance;

    public static synchronized UhfProtocolParseBle getInstance() {
        if (instance == null) {
            synchronized (UhfProtocolParseBle.class) {
                if (instance == null) {
                    instance = new UhfProtocolParseBle();
                }
            }
        }
        return instance;
    }

    protected UhfProtocolParseBle() {

    }


    String logTag = "UHFProtocolParseBleFromJava";


    public byte[] buildRequest(int txPower) {
        int len = 2;
        byte[] data = new byte[len];
        int index = 0;
        data[index++] = (byte) ((txPower >> 8) & 0xFF);
        data[index++] = (byte) (txPower & 0xFF);
        return makeSendData(0xe0, data);
    }

}
