/*
 * Adds one request builder to the inherited parser. It packs an int into two big-endian bytes and
 * frames them under command 0xE0 through makeSendData.
 */
package com.rscja.team.qcom.deviceapi;

public class UhfBleProtocolParser extends UhfProtocolParserQcom{

	public String tag="UHFProtocolParseBleFromJava";
	
	
	public static UhfBleProtocolParser instance2;

	public static synchronized UhfBleProtocolParser getInstance14(){
		if(instance2==null){
			synchronized (UhfBleProtocolParser.class) {
				if(instance2==null)
					instance2 =new UhfBleProtocolParser();
			}
		}
		return instance2;
	}

	/**构建包含两个字节的请求数据
     *
     * @param data 需要打包的数据
     * @return 数据
     */
    public byte[] buildShortRequest(int data) {
        // Only the low 16 bits survive; e.g. 0x1234 gives {0x12,0x34}, and 0x12345 gives
        // {0x23,0x45}.
        byte highByte = (byte) ((data >> 8) & 0xff);
        byte lowByte = (byte) (data & 0xff);
        byte[] sbuf = {highByte, lowByte};
        return makeSendData(0xE0, sbuf);
    }
}
