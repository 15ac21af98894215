/*
 * Reads the UID of an ISO 14443B card, sends hex commands to it and resets it, all through the
 * inherited device API. Each call returns a char array: element 0 is a status (0 means success),
 * element 1 is the payload length, and the payload starts at index 2. The payload is returned as
 * hex text or bytes. On failure the status is logged and null is returned.
 */
package com.rscja.team.qcom.deviceapi;

import android.util.Log;

import com.rscja.deviceapi.exception.ConfigurationException;
import com.rscja.deviceapi.interfaces.IRFIDWithISO14443B;
import com.rscja.utility.StringUtility;

public class Iso14443bReader extends RFIDBaseQcom implements IRFIDWithISO14443B {

	public static Iso14443bReader instance;

	/**
	 * Builds one shared instance on the first call and returns it after that; the constructor can
	 * throw ConfigurationException.
	 */
	public static synchronized Iso14443bReader getInstance() throws ConfigurationException{
		if(instance==null){
			synchronized (Iso14443bReader.class) {
				if(instance==null)
					instance = new Iso14443bReader();
			}
		}
		return instance;
	}

	public Iso14443bReader() throws ConfigurationException {
		super();
	}

	public final static String tag = "RFIDWithISO14443B";

	@Override
	public String getUID() {
		char[] uid=getDeviceAPI().ISO14443B_UID();
		// With status 0, element 1 says how many UID chars follow; e.g. {0,4,a,b,c,d} yields the
		// four chars a..d as hex.
		if(uid!=null&&uid[0]==0x00){
			char[] result=new char[uid[1]];
			for(int i=0;i<result.length;i++){
				result[i]=uid[i+2];
			}
			return StringUtility.chars2HexString(result, result.length);
		}
		else
			Log.e(tag,"getUID() err:"+ (uid==null?"null":uid[0]));
		return null;
	}

	@Override
	public byte[] getUIDBytes() {
		char[] uid=getDeviceAPI().ISO14443B_UID();
		if(uid!=null&&uid[0]==0x00){
			char[] result=new char[uid[1]];
			for(int i=0;i<result.length;i++){
				result[i]=uid[i+2];
			}
			// Same reply layout as getUID, but the payload is returned as raw bytes instead of hex
			// text.
			return StringUtility.charsTobytes(result, result.length);
		}
		else
			Log.e(tag,"getUID() err:"+ (uid==null?"null":uid[0]));
		return null;
	}

	@Override
	public String sendCommand(String cmd) {
		if(StringUtility.isEmpty(cmd)){
			Log.e(tag,"sendCommand() err:cmd  is empty");
			return null;
		}

		// Rejecting non-hex text here means hexString2Chars only ever receives valid hex.
		if(!StringUtility.isHexNumberRex(cmd)){//不是16进制的字符串
			Log.e(tag,"sendCommand() err:cmd  not hex");
			return null;
		}
		char[]cmdArr=StringUtility.hexString2Chars(cmd);

		char[] ret=getDeviceAPI().ISO14443B_cpu_command(cmdArr,cmdArr.length);

		// Unlike getUID, a success status with a zero-length payload counts as failure and returns
		// null.
		if(ret!=null&&ret[0]==0x00&&ret[1]!=0x00){
			char[] result = new char[ret[1]];
			for (int i = 0; i < result.length; i++) {
				result[i] = ret[i + 2];
			}
			return StringUtility.chars2HexString(result, result.length);
		}
		Log.e(tag,"sendCommand() err:"+ (ret==null?"null":ret[0]));

		return null;
	}

	@Override
	public String reset() {
		// The reset reply uses the same status/length/payload layout and the same empty-payload
		// rule as sendCommand.
		char[] ret=getDeviceAPI().ISO14443B_cpu_reset();
		if(ret!=null&&ret[0]==0x00&&ret[1]!=0x00){
			char[] result = new char[ret[1]];
			for (int i = 0; i < result.length; i++) {
				result[i] = ret[i + 2];
			}
			return StringUtility.chars2HexString(result, result.length);
		}
		Log.e(tag,"reset() err:"+ (ret==null?"null":ret[0]));

		return null;
	}

}
