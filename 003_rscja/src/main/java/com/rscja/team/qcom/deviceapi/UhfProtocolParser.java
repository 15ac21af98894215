/*
 * Builds the byte frames sent to a reader module and decodes the payloads it sends back, usually
 * one builder and one parser per command. Most builders assemble a payload and pass it to
 * buildFrame, which wraps it as A5 5A, a two-byte total length, the command byte, the payload, an
 * XOR checksum and CR LF. A few builders return fixed hex frames instead. Parsers take only the
 * response payload, as their checks on data[0] show, and usually test a status or echoed sub-code
 * before extracting values. Tag records go to UhfDataUtility or are decoded by
 * parseInventoryTagData. Callers share one instance from getInstance, and no method writes
 * instance fields, so the only pairing that matters is a request with its matching parser.
 */
package com.rscja.team.qcom.deviceapi;

import android.text.TextUtils;

import com.rscja.deviceapi.entity.AntennaPowerEntity;
import com.rscja.deviceapi.entity.FastInventoryEntity;
import com.rscja.deviceapi.entity.FilterEntity;
import com.rscja.deviceapi.entity.TagInfoRule;
import com.rscja.deviceapi.entity.UHFTAGInfo;
import com.rscja.deviceapi.enums.AntennaEnum;
import com.rscja.deviceapi.interfaces.IUHFProtocolParse;
import com.rscja.team.qcom.uhfhandler.UhfDataHandleBase.CmdInfo;
import com.rscja.team.qcom.utility.LogUtility_qcom;
import com.rscja.utility.StringUtility;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Implements IUHFProtocolParse. The int constants and logTag are the only instance data the
 * methods read, so one shared instance serves every caller.
 */
public class UhfProtocolParser implements IUHFProtocolParse {
     /**
      * Created lazily by getInstance and then handed to every later caller.
      */
     private static UhfProtocolParser instance;

     final int zero = 0;
     final int one = 1;
     final int two = 2;
     final int three = 3;
     final int four = 4;
     final int five = 5;
     final int six = 6;
     final int seven = 7;
     final int eight = 8;

     /**
      * First two bytes of each frame built by buildFrame, written ahead of the length field.
      */
     final int frameHead = 0xA5;
     final int frameStart = 0x5A;
     /**
      * Last two bytes of each frame built by buildFrame, written after the checksum.
      */
     final int carriageReturn = 0x0D;
     final int lineFeed = 0x0A;

     /**
      * Tag that logDebug passes to LogUtility_qcom; the error log in
      * parseBtGetTagDataFromFlashData uses it too.
      */
     private String logTag = "UHFProtocolParseByJava_qcom";

    /**
     * The method is synchronized, so only one thread at a time runs the null check and the
     * construction. The inner lock on the class repeats that guard, and later calls just return
     * the stored object.
     */
    public static synchronized UhfProtocolParser getInstance(){
    	if(instance == null){
    		synchronized (UhfProtocolParser.class) {
				if(instance == null){
					instance = new UhfProtocolParser();
				}
			}
    	}
    	return instance;
    }
    
	ArrayList<Byte> buffer = new ArrayList<Byte>();

	/**
	 * Requests the beeper status with a one-byte payload 0x08 under command 0xA1;
	 * parseBeepStatusData reads the reply.
	 */
	public byte[] getBeepStatusSendData() {
		byte[] sendBuffer = new byte[1];
		sendBuffer[0] = (byte) 0x08;
		return buildFrame(0xa1, sendBuffer);
	}
    public int parseBeepStatusData(byte[] data)
    {
    	logDebug("parseBeepData!");
		// The reply must echo sub-code 0x08 in data[0] and carry the value in data[1]. Anything
		// shorter or different yields -1.
		if (data != null && data.length > 1) {
			if (data[0] == 0x08) {
				// The byte is cast without masking, so 0x01 gives 1 while values of 0x80 and up
				// come back negative, e.g. 0xFF gives -1.
				return(int)data[1];
			}
		}
		return -1;
    }

	@Override
	public byte[] getBeepSendData(boolean on) {
		String AppMessage;
		if (on) {
			AppMessage = "A55A000AE40301EC0D0A"; // 打开
		} else {
			AppMessage = "A55A000AE40300ED0D0A"; // 关闭
		}
		byte[] buffer = StringUtility.hexString2Bytes(AppMessage);
		return buffer;
	}

	/**
	 * The payload is sub-code 0x03 followed by two flags, each 0x01 for true and 0x00 for false,
	 * under command 0xE4. For example, true and false give 03 01 00.
	 */
	public byte[] setBeepSendData(boolean on,boolean onPowerOn) {
		byte[] sendBuffer = new byte[3];
		sendBuffer[0] = (byte) 0x03;
		sendBuffer[1] = (byte) (on ? 0x01 : 0x00);
		sendBuffer[2] = (byte) (onPowerOn ? 0x01 : 0x00);
		return buildFrame(0xe4, sendBuffer);
	}

	@Override
	public byte[] setBeepTimeOfDurationSendData(int ms) {
		byte[] sendBuffer = new byte[3];
		sendBuffer[0] = (byte) 0x12;
		sendBuffer[1] = (byte) (ms>>8&0xff);
		sendBuffer[2] = (byte) (ms&0xff);
		return buildFrame(0xF0, sendBuffer);
	}

	@Override
	public boolean parseBeepData(byte[] data) {
		logDebug("parseBeepData!");
		if (data != null && data.length > 0) {
			if (data[0] == 0x01) {
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean parseSetBeepTimeOfDuration(byte[] data) {
		logDebug("parseSetBeepTimeOfDuration!");
		if (data != null && data.length > 0) {
			if (data[0] == 0x12) {
				return true;
			}
		}
		return false;
	}

	@Override
	public byte[] getScanBarcodeSendData() {
		String AppMessage = "A55A0009E402EF0D0A"; // 扫描
		byte[] buffer = StringUtility.hexString2Bytes(AppMessage);
		return buffer;
	}
	

	/**
	 * Under command 0xE4, payload byte 0x02 selects the barcode function and the second byte picks
	 * the action. This method and barcodeStatusSendData both send 02 02.
	 */
	public byte[] barcodeModeSendData(){
		byte[] sendBuffer = new byte[2];
		sendBuffer[0] = (byte) 0x02;
		sendBuffer[1] = (byte) 0x02;
		return buildFrame(0xe4, sendBuffer);
	}
	
	
	public byte[] enableBarcodeSendData(){
		byte[] sendBuffer = new byte[2];
		sendBuffer[0] = (byte) 0x02;
		sendBuffer[1] = (byte) 0x01;
		return buildFrame(0xe4, sendBuffer);
	}

	/**
	 * Accepts only the exact echo 02 01 followed by 0x00; any bytes after the third are ignored.
	 */
	public boolean parseEnableBarcodeData(byte[] data) {
		logDebug("parseBarcodeData!");
		if (data != null && data.length >= 3) {
			if (data[0] == 0x02 && data[1] == 0x01 && data[2] == 0x00) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Same barcode sub-command with action byte 0x03; parseBarcodeAutoModeData expects 02 03 00
	 * back.
	 */
	public byte[] setBarcodeAutoModeSendData()
	{
		byte[] sendBuffer = new byte[2];
		sendBuffer[0] = (byte) 0x02;
		sendBuffer[1] = (byte) 0x03;
		return buildFrame(0xe4, sendBuffer);
	}

	public boolean parseBarcodeAutoModeData(byte[] data) {
		logDebug("parseBarcodeData!");
		if (data != null && data.length >= 3) {
			if (data[0] == 0x02 && data[1] == 0x03 && data[2] == 0x00) {
			    return true;
		    }
		}
		return false;
	}

	/**
	 * Action byte 0x00 under the barcode sub-command; parseDisableBarcodeData expects 02 00 00
	 * back.
	 */
	public byte[] disableBarcodeSendData(){
		byte[] sendBuffer = new byte[2];
		sendBuffer[0] = (byte) 0x02;
		sendBuffer[1] = (byte) 0x00;
		return buildFrame(0xe4, sendBuffer);
	}
	
	public boolean parseDisableBarcodeData(byte[] data) {
		logDebug("parseBarcodeData!");
		if (data != null && data.length >= 3) {
			if (data[0] == 0x02 && data[1] == 0x00 && data[2] == 0x00) {
				return true;
			}
		}
		return false;
	}

	public byte[] barcodeStatusSendData(){
		byte[] sendBuffer = new byte[2];
		sendBuffer[0] = (byte) 0x02;
		sendBuffer[1] = (byte) 0x02;
		return buildFrame(0xe4, sendBuffer);
	}

	/**
	 * Matches the bare 02 02 00 reply, the same reply that parseBarcodeData turns into null.
	 */
	public boolean parseBarcodeOneShotData(byte[] data) {
			logDebug("parseBarcodeData!");
			if (data != null && data.length >= 3) {
				if (data[0] == 0x02 && data[1] == 0x02 && data[2] == 0x00) {
					return true;
				}
			}
			return false;
		}
	
	@Override
	public byte[] parseBarcodeData(byte[] data) {
		logDebug("parseBarcodeData!");
		if (data != null && data.length > 1) {
			if (data[0] == 0x02) {
				if (data.length == 3 && data[1] == 0x02 && data[2] == 0x00) {
					return null;
				} else {
					// E.g. 02 41 42 43 yields 41 42 43, and a two-byte reply yields one byte.
					return Arrays.copyOfRange(data, 1, data.length);
				}
			}
		}
		return null;
	}
	
	/**
	 * @param enable
	 *            true为使能，false为不使能
	 * @return
	 */
	public byte[] setBarcodeParamSendData(boolean enable) {
		// Follows the layout of buildSetParameterSendData for a one-byte parameter: 04, 77, length
		// 03, 00, parameter 0x2D, then value 0x02 or 0x00, under command 0xF0.
		byte[] sendBuffer = new byte[6];
		sendBuffer[0] = (byte) 0x04;
		sendBuffer[1] = (byte) 0x77;
		sendBuffer[2] = (byte) 0x03;
		sendBuffer[3] = (byte) 0x00;
		sendBuffer[4] = (byte) 0x2d;
		if (enable) {
			sendBuffer[5] = (byte) 0x02;
		} else {
			sendBuffer[5] = (byte) 0x00;
		}
		return buildFrame(0xf0, sendBuffer);
	}

	public boolean parseBarcodeParamData(byte[] data) {
		logDebug("parseBarcodeData!");
		// The reply must be 04 00 77, the parameter 0x2D and a value equal to one of the two
		// values setBarcodeParamSendData can send.
		if (data != null && data.length >= 5) {
			if (data[0] == 0x04 && data[1] == 0x00 && data[2] == 0x77 && data[3] == (byte) 0x2d && (data[4] == (byte) 0x00 || data[4] == (byte) 0x02) ) {
				return true;
			}
		}
		return false;
	}


	/**
	 * @param enable
	 *            true为使能，false为不使能
	 * @return
	 */
	public byte[] setBarcodeEnableSendData(boolean enable) {
		// Same layout as setBarcodeParamSendData but for parameter 0xEE, with value 0x01 for true
		// and 0x00 for false.
		byte[] sendBuffer = new byte[6];
		sendBuffer[0] = (byte) 0x04;
		sendBuffer[1] = (byte) 0x77;
		sendBuffer[2] = (byte) 0x03;
		sendBuffer[3] = (byte) 0x00;
		sendBuffer[4] = (byte) 0xee;
		if (enable) {
			sendBuffer[5] = (byte) 0x01;
		} else {
			sendBuffer[5] = (byte) 0x00;
		}
		return buildFrame(0xf0, sendBuffer);
	}
   
	public boolean parseBarcodeEnableData(byte[] data) {
		logDebug("parseBarcodeData!");
		// Checks for the 0xEE parameter echo with a value of 0x00 or 0x01, the two values
		// setBarcodeEnableSendData sends.
		if (data != null && data.length >= 5) {
			if (data[0] == 0x04 && data[1] == 0x00 && data[2] == 0x77 && data[3] == (byte) 0xee && (data[4] == (byte) 0x00 || data[4] == (byte) 0x01) ) {
				return true;
			}
		}
		return false;
	}
	
	public byte[] getBarcodeTimeoutSendData() {
		// Read request under command 0xF0: 04, 76, a count of 01 and parameter 0x88.
		// parseBarcodeTimeoutData decodes the reply.
		byte[] sendBuffer = new byte[4];
		sendBuffer[0] = (byte) 0x04;
		sendBuffer[1] = (byte) 0x76;
		sendBuffer[2] = (byte) 0x01;
		sendBuffer[3] = (byte) 0x88;
		return buildFrame(0xf0, sendBuffer);
	}

	/**
	 * @return timeout(ms)
	 */
	public int parseBarcodeTimeoutData(byte[] data) {
		logDebug("parseBarcodeData!");
		// Requires the reply 04 00 76 02 88 followed by the value byte; anything else returns -1.
		if (data != null && data.length >= 6) {
			if (data[0] == 0x04 && data[1] == 0x00 && data[2] == 0x76 && data[3] == (byte) 0x02 && (data[4]&(byte)0xff) == (byte)0x88) {
				// The unsigned value counts steps of 100 ms, e.g. 0x32 (50) gives 5000 ms. Results
				// above 10000 are capped, so 0xFF (25500) becomes 10000.
				int ms = (data[5]&0xff)*100;
				logDebug("parseBarcodeData timeout="+ms);
				return ms>10000?10000:ms;
			}
		}
		return -1;
	}


	public byte[] getBarcodeOutputSendData() {
		// Read request for parameter 0x2D, the parameter that setBarcodeParamSendData writes.
		byte[] sendBuffer = new byte[4];
		sendBuffer[0] = (byte) 0x04;
		sendBuffer[1] = (byte) 0x76;
		sendBuffer[2] = (byte) 0x01;
		sendBuffer[3] = (byte) 0x2d;
		return buildFrame(0xf0, sendBuffer);
	}

	/**
	 * Maps the value: 0 gives 0 and 2 gives 1. Any other byte comes back as its signed value plus
	 * 1000 (e.g. 1 gives 1001), so it never collides with 0, 1 or the -1 failure result.
	 */
	public int parseBarcodeOutputData(byte[] data) {
		logDebug("parseBarcodeData!");
		if (data != null && data.length >= 6) {
			if (data[0] == 0x04 && data[1] == 0x00 && data[2] == 0x76 && data[3] == (byte) 0x02 && data[4] == 0x2d) {
				if(data[5] == 0){
					return 0;
				}else if(data[5] == 2){
					return 1;
				}else{
					return data[5]+1000;
				}
			}
		}
		return -1;
	}
	
	/**
	 * Read request for parameter 0xEE, the parameter that setBarcodeEnableSendData writes.
	 */
	public byte[] getBarcodeModeSendData() {
		byte[] sendBuffer = new byte[4];
		sendBuffer[0] = (byte) 0x04;
		sendBuffer[1] = (byte) 0x76;
		sendBuffer[2] = (byte) 0x01;
		sendBuffer[3] = (byte) 0xee;
		return buildFrame(0xf0, sendBuffer);
	}
   
	/**
	 * Writes parameter 0x9F with value 0x01 for true or 0x00 for false, in the same layout as
	 * setBarcodeEnableSendData.
	 */
	public byte[] setBarcodeTriggerSendData(boolean enable) {
		byte[] sendBuffer = new byte[6];
		sendBuffer[0] = (byte) 0x04;
		sendBuffer[1] = (byte) 0x77;
		sendBuffer[2] = (byte) 0x03;
		sendBuffer[3] = (byte) 0x00;
		sendBuffer[4] = (byte) 0x9f;
		if (enable) {
			sendBuffer[5] = (byte) 0x01;
		} else {
			sendBuffer[5] = (byte) 0x00;
		}
		return buildFrame(0xf0, sendBuffer);
	}

	/**
	 * Same mapping pattern as parseBarcodeOutputData but for parameter 0xEE. Here 0 and 1 pass
	 * through unchanged, and other values come back as the value plus 1000.
	 */
	public int parseBarcodeModeData(byte[] data) {
		logDebug("parseBarcodeData!");
		if (data != null && data.length >= 6) {
			if (data[0] == 0x04 && data[1] == 0x00 && data[2] == 0x76 && data[3] == (byte) 0x02 && data[4] == (byte) 0xee) {
				if(data[5] == 0){
					return 0;
				}else if(data[5] == 1){
					return 1;
				}else{
					return data[5]+1000;
				}
			}
		}
		return -1;
	}
	/**
	 * @param param 要修改的参数设置
	 * @param setValue 要设置的值
	 * @return
	 */
	public byte[] buildSetParameterSendData(byte[] param,byte[] setValue) {
		
		// A null argument gives null instead of a frame, so callers must check before sending.
		if(param == null || setValue == null){
			return null;
		}
		// Example: param 2D and setValue 02 give the six bytes 04 77 03 00 2D 02 and a 14-byte
		// frame.
		byte[] sendBuffer = new byte[4+param.length+setValue.length];
		sendBuffer[0] = (byte) 0x04;
		sendBuffer[1] = (byte) 0x77;
		// The length byte counts the parameter bytes, the value bytes and one more. A total above
		// 255 is truncated by the cast.
		sendBuffer[2] = (byte) (param.length+1+setValue.length);
		sendBuffer[3] = (byte) 0x00;
		int index = 4;
		for (int i = 0; i < param.length; i++) {
			sendBuffer[index++] = (byte) param[i];
		}
		for (int i = 0; i < setValue.length; i++) {
			sendBuffer[index++] = (byte) setValue[i];
		}
		return buildFrame(0xf0, sendBuffer);
	}

	public boolean parseSetParameterData(byte[] data,byte[] param,byte[] setValue) {
		logDebug("parseSetParameterData!");
		// The reply has no length byte, so its expected size is 3 + param + value. For param 2D
		// and value 02 that is the five bytes 04 00 77 2D 02.
		if (data != null && param != null && setValue != null && data.length==(3+param.length+setValue.length)) {
			if (data[0] == 0x04 && data[1] == 0x00 && data[2] == 0x77) {
				// Each echoed parameter byte and value byte must match what was sent, in order;
				// any mismatch returns false.
				for (int i = 0; i < param.length; i++) {
					if (data[i + 3] != param[i]) {
						return false;
					}
				}
				for (int i = 0; i < setValue.length; i++) {
					if (data[i + 3 + param.length] != setValue[i]) {
						return false;
					}
				}
				return true;
			}
		}
		return false;
	}

	/**
	 * @param userData 要设置的自定义数据
	 * @return
	 */
	public byte[] setUserDataSendData(byte[] userData) {
		
		// A null argument yields null instead of a frame.
		if(userData == null){
			return null;
		}
		// The payload is 04, 76, the byte count and the bytes themselves. For example, the single
		// byte 88 gives 04 76 01 88, the same payload getBarcodeTimeoutSendData builds.
		byte[] sendBuffer = new byte[3+userData.length];
		sendBuffer[0] = (byte) 0x04;
		sendBuffer[1] = (byte) 0x76;
		sendBuffer[2] = (byte) userData.length;
		int index = 3;
		for (int i = 0; i < userData.length; i++) {
			sendBuffer[index++] = (byte) userData[i];
		}
		return buildFrame(0xf0, sendBuffer);
	}

	/**
	 * 
	 * @param data
	 * @param prefix 读取user参数的前缀
	 * @return
	 */
	public byte[] parseUserData(byte[] data,byte[] prefix) {
		if(data == null || prefix == null){
			return null;
		}
		// The reply needs at least one byte beyond the four-byte header and the prefix; otherwise
		// the result is null.
		if(data.length<=4+prefix.length){
			return null;
		}
		if(data[0]==0x04 && data[1]==0x00 && data[2]==0x76){
			// The length byte is read unsigned, from 0 to 255.
			int len = data[3] & 0xff;
			// Each prefix byte must match the bytes that follow the length byte; a mismatch
			// returns null.
			for (int i = 0; i < prefix.length; i++) {
				if(data[4+i]!=prefix[i]){
					return null;
				}
			}
			// Returns len bytes after the prefix, or fewer if the reply ends early. With prefix
			// 01, the reply 04 00 76 02 01 AA BB gives AA BB, while 04 00 76 02 01 AA gives only
			// AA.
			if(data.length>(4+prefix.length+len)){
				return Arrays.copyOfRange(data, 4+prefix.length, (4+prefix.length+len));
			}else{
				return Arrays.copyOfRange(data, 4+prefix.length, data.length);
			}
		}
		return null;
	}

	@Override
	public byte[] getBatterySendData() {
		String AppMessage = "A55A0009E401EC0D0A";
		byte[] buffer = StringUtility.hexString2Bytes(AppMessage);
		return buffer;
	}

	@Override
	public int parseBatteryData(byte[] data) {
		logDebug("parseBatteryData!");
		if (data != null && data.length > 1) {
			if (data[0] == 0x01) {
				// Read unsigned, so the result runs from 0 to 255; -1 means a missing or
				// unexpected reply.
				return (int) ( data[1]&0xff);
			}
		}
		return -1;
	}
	@Override
	public byte[] getWriteSendData(String pwd, int filterBank, int filterStartAddress, int filterSize, String filterData, int bank, int startAddress, int size,String data)
	{
		byte[] password = StringUtility.hexString2Bytes(pwd);
		if (password == null || password.length != 4) {
			throw new IllegalArgumentException("accessPwd illegal !");
		}
		if (bank < 0 || startAddress < 0 || size < 0) {
			throw new IllegalArgumentException("bank or ptr or cnt error !");
		}
		if (data == null || data.length() == 0) {
			throw new IllegalArgumentException("writeData is Empty!");
		}
		// The data must be whole 16-bit words, four hex characters each.
		if (data.length() % 4 != 0) {
			throw new IllegalArgumentException("writeData length err!");
		}
		
		byte[] writeData = StringUtility.hexString2Bytes(data);

		// size counts words, so size 2 needs at least four bytes. Bytes beyond size*2 are not
		// sent.
		if (writeData.length < size * 2) {
			throw new IllegalArgumentException("writeData cnt error!");
		}

		byte[] ufData;
		// A zero-length filter forces bank 1 and address 0. The one-byte placeholder is never
		// copied, because both filter copy steps are skipped.
		if (filterSize == 0) {
			filterBank = 1;
			filterStartAddress = 0;
			ufData = new byte[1];
		} else {
			if (filterBank < 0 || filterStartAddress < 0 || filterSize < 0) {
				throw new IllegalArgumentException("filterBank or filterPtr or filterCnt error!");
			}
			ufData = StringUtility.hexString2Bytes(filterData);
			
			if(ufData == null || ufData.length == 0){
				throw new IllegalArgumentException("filterCnt error !");
			}

			// A filter of filterSize bits needs filterSize/8 bytes, rounded up; e.g. 12 bits need
			// 2 bytes.
			if (ufData.length < ((filterSize / 8) + (((filterSize % 8) == 0 ? 0 : 1)))) {
				throw new IllegalArgumentException("filterCnt error 2!");
			}
		}
		// Uses a fixed 1024-byte scratch buffer. A larger payload throws
		// ArrayIndexOutOfBoundsException, and only the k bytes written are framed.
		byte[] dataBuffer = new byte[1024];
		int k = 0;
		dataBuffer[k++] = password[0];
		dataBuffer[k++] = password[1];
		dataBuffer[k++] = password[2];
		dataBuffer[k++] = password[3];

		// Addresses and counts go out big-endian as two bytes each, so values of 65536 and up lose
		// their upper bits.
		dataBuffer[k++] = (byte) filterBank;
		dataBuffer[k++] = (byte) (filterStartAddress / 256);
		dataBuffer[k++] = (byte) (filterStartAddress % 256);
		dataBuffer[k++] = (byte) (filterSize / 256);
		dataBuffer[k++] = (byte) (filterSize % 256);
		// Copies the whole filter bytes, then one extra byte when a partial byte of bits remains.
		for (int i = 0; i < filterSize / 8; i++) {
			dataBuffer[k++] = ufData[i];
		}
		if (filterSize % 8 > 0) {
			dataBuffer[k++] = ufData[filterSize / 8];
		}
		dataBuffer[k++] = (byte) bank;
		dataBuffer[k++] = (byte) (startAddress / 256);
		dataBuffer[k++] = (byte) (startAddress % 256);
		dataBuffer[k++] = (byte) (size / 256);
		dataBuffer[k++] = (byte) (size % 256);

		// Example with no filter and size 2: 4 password bytes, a 5-byte filter header, a 5-byte
		// region header and 4 data bytes make an 18-byte payload and a 26-byte frame.
		for (int i = 0; i < size * 2; i++) {
			dataBuffer[k++] = writeData[i];
		}

		byte[] sendBuffer = Arrays.copyOf(dataBuffer, k);
		return buildFrame(0x86, sendBuffer);
	}
	@Override
	public boolean parseWriteData(byte[] data)
	{
		logDebug("parseWriteData!");
		if (data != null&& data.length > 1) {
			if (data[0] == 0x01 && data[1] == 0x00) {
				return true;
			}
		}
		return false;
	}
	@Override
	public byte[] getReadSendData(String pwd,int filterBank,int filterStartAddress,int filterCnt,String filterData,int bank,int startAddress,int cnt)
	{
		byte[] password = StringUtility.hexString2Bytes(pwd);
		if (password == null || password.length != 4) {
			throw new IllegalArgumentException("accessPwd illegal !");
		}
		if (bank < 0 || startAddress < 0 || cnt < 0) {
			throw new IllegalArgumentException("bank or ptr or cnt error !");
		}

		byte[] ufData;
		if (filterCnt == 0) {
			filterBank = 1;
			filterStartAddress = 0;
			ufData = new byte[1];
		} else {
			if (filterBank < 0 || filterStartAddress < 0 || filterCnt < 0) {
				throw new IllegalArgumentException("filterBank or filterPtr or filterCnt error!");
			}
			ufData = StringUtility.hexString2Bytes(filterData);
			if (ufData == null || ufData.length == 0) {
				throw new IllegalArgumentException("filterData cannot be empty!");
			}

			if (ufData.length < (filterCnt / 8) + (((filterCnt % 8) == 0 ? 0 : 1))) {
				throw new IllegalArgumentException("filterCnt error !");
			}
		}
		byte[] dataBuffer = new byte[1024];
		int k = 0;
		dataBuffer[k++] = password[0];
		dataBuffer[k++] = password[1];
		dataBuffer[k++] = password[2];
		dataBuffer[k++] = password[3];

		dataBuffer[k++] = (byte) filterBank;
		dataBuffer[k++] = (byte) (filterStartAddress / 256);
		dataBuffer[k++] = (byte) (filterStartAddress % 256);
		dataBuffer[k++] = (byte) (filterCnt / 256);
		dataBuffer[k++] = (byte) (filterCnt % 256);
		for (int i = 0; i < filterCnt / 8; i++) {
			dataBuffer[k++] = ufData[i];
		}
		if ((filterCnt % 8) > 0) {
			dataBuffer[k++] = ufData[filterCnt / 8];
		}

		dataBuffer[k++] = (byte) bank;
		dataBuffer[k++] = (byte) (startAddress / 256);
		dataBuffer[k++] = (byte) (startAddress % 256);
		dataBuffer[k++] = (byte) (cnt / 256);
		dataBuffer[k++] = (byte) (cnt % 256);
		byte[] sendBuffer = Arrays.copyOf(dataBuffer, k);
		return buildFrame(0x84, sendBuffer);
	}
	@Override
	public String parseReadData(byte[] data) {
		logDebug("parseReadData!");
		if (data != null && data.length > 1) {
			if (data[0] == 0x01 && data[1] == 0x00 && data.length >= 4) {
				// Despite its name, hex_len is a byte count, twice the word count.
				int hex_len = 2 * (((data[2] & 0xff) * 256) + (data[3] & 0xff));
				logDebug("parseReadData! len="+hex_len);
				// A reply shorter than its own word count returns null rather than a partial
				// result.
				if (hex_len > data.length - 4) {
					return null;
				}
				byte[] buffer = new byte[hex_len];
				for (int i = 0; i < hex_len; i++) {
					buffer[i] = data[i + 4];
				}
				return StringUtility.bytesHexString(buffer, hex_len);
			}
		}
		return null;
	}
	@Override
	public byte[] getLockSendData(String pwd,int filterBank,int filterStartAddress,int filterCnt,String filterData,String lockCode)
	{
		byte[] password = StringUtility.hexString2Bytes(pwd);
		byte[] lockData = StringUtility.hexString2Bytes(lockCode);

		if (password == null || password.length != 4) {
			throw new IllegalArgumentException("accessPwd illegal !");
		}

		if (lockData == null || lockData.length != 3) {
			throw new IllegalArgumentException("lockCode error !");
		}

		byte[] ufData;
		if (filterCnt == 0) {
			filterBank = 1;
			filterStartAddress = 0;
			ufData = new byte[1];
		} else {
			if (filterBank < 0 || filterStartAddress < 0 || filterCnt < 0) {
				throw new IllegalArgumentException("filterBank or filterPtr or filterCnt error!");
			}
			ufData = StringUtility.hexString2Bytes(filterData);
			if (ufData == null || ufData.length == 0) {
				throw new IllegalArgumentException("ufilterData cannot be empty!");
			}

			if (ufData.length < (filterCnt / 8) + (((filterCnt % 8) == 0 ? 0 : 1))) {
				throw new IllegalArgumentException("filterCnt error !");
			}
		}
		byte[] dataBuffer = new byte[1024];
		int k = 0;
		dataBuffer[k++] = password[0];
		dataBuffer[k++] = password[1];
		dataBuffer[k++] = password[2];
		dataBuffer[k++] = password[3];

		dataBuffer[k++] = (byte) filterBank;
		dataBuffer[k++] = (byte) (filterStartAddress / 256);
		dataBuffer[k++] = (byte) (filterStartAddress % 256);
		dataBuffer[k++] = (byte) (filterCnt / 256);
		dataBuffer[k++] = (byte) (filterCnt % 256);
		for (int i = 0; i < filterCnt / 8; i++) {
			dataBuffer[k++] = ufData[i];
		}
		if (filterCnt % 8 > 0) {
			dataBuffer[k++] = ufData[filterCnt / 8];
		}

		dataBuffer[k++] = lockData[0];
		dataBuffer[k++] = lockData[1];
		dataBuffer[k++] = lockData[2];
		byte[] sendBuffer = Arrays.copyOf(dataBuffer, k);
		return buildFrame(0x88, sendBuffer);
	}
	@Override
	public boolean parseLockData(byte[] data)
	{
		logDebug("parseLockData!");
		if (data != null && data.length > 1) {
			if (data[0] == 0x01 && data[1] == 0x00) {
				return true;
			}
		}
		return false;
	}
	@Override
	public String generateLockCode(ArrayList<Integer> lockMembers,int lockAction)
	{
		return com.rscja.deviceapi.UhfDataUtility.generateLockCode(lockMembers,lockAction);
	}
	@Override
	public byte[] getKillSendData(String pwd,int filterBank,int filterStartAddress,int filterCnt,String filterData)
	{
		byte[] password = StringUtility.hexString2Bytes(pwd);
		if (password == null || password.length != 4) {
			throw new IllegalArgumentException("accessPwd illegal !");
		}

		byte[] ufData;
		if (filterCnt == 0) {
			filterBank = 1;
			filterStartAddress = 0;
			ufData = new byte[1];
		} else {
			if (filterBank < 0 || filterStartAddress < 0 || filterCnt < 0) {
				throw new IllegalArgumentException("filterBank or filterPtr or filterCnt error!");
			}
			ufData = StringUtility.hexString2Bytes(filterData);
			if (ufData == null || ufData.length == 0) {
				throw new IllegalArgumentException("filterData cannot be empty!");
			}

			if (ufData.length < (filterCnt / 8) + (((filterCnt % 8) == 0 ? 0 : 1))) {
				throw new IllegalArgumentException("filterCnt error !");
			}
		}

		byte[] dataBuffer = new byte[1024];
		int k = 0;
		dataBuffer[k++] = password[0];
		dataBuffer[k++] = password[1];
		dataBuffer[k++] = password[2];
		dataBuffer[k++] = password[3];

		dataBuffer[k++] = (byte) filterBank;
		dataBuffer[k++] = (byte) (filterStartAddress / 256);
		dataBuffer[k++] = (byte) (filterStartAddress % 256);
		dataBuffer[k++] = (byte) (filterCnt / 256);
		dataBuffer[k++] = (byte) (filterCnt % 256);
		for (int i = 0; i < filterCnt / 8; i++) {
			dataBuffer[k++] = ufData[i];
		}
		if (filterCnt % 8 > 0) {
			dataBuffer[k++] = ufData[filterCnt / 8];
		}
		byte[] sendBuffer = Arrays.copyOf(dataBuffer, k);
		return buildFrame(0x8a, sendBuffer);
	}
	@Override
	public boolean parseKillData(byte[] data)
	{
		logDebug("parseKillData!");
		if (data != null && data.length > 1) {
			if (data[0] == 0x01 && data[1] == 0x00) {
				return true;
			}
		}
		return false;
	}
	public byte[] setSingleInventoryParamSendData(byte[] param)
	{
		byte[] sendBuffer = new byte[2];
		sendBuffer[0] = param[0];
		sendBuffer[1] = param[1];
		return buildFrame(0x80, sendBuffer);
	}

	@Override
	public byte[] getInventorySingleTagSendData() {
		byte[] sendBuffer = new byte[] { 0x00, 0x64 };
		return buildFrame(0x80, sendBuffer);
	}

	@Override
	public UHFTAGInfo parseInventorySingleTagData(byte[] data) {
		logDebug("parseReadData!");
		UHFTAGInfo entity = null;
		if (data != null && data.length > 0) {
			return com.rscja.deviceapi.UhfDataUtility.parseInventoryTag(data,true);
		}
		return entity;
	}

	@Override
	public UHFTAGInfo parseContinuousInventoryTagData(byte[] data) {
		logDebug("parseReadData!");
		UHFTAGInfo entity = null;
		if (data != null && data.length > 0) {
			return com.rscja.deviceapi.UhfDataUtility.parseInventoryTag(data,true);
		}
		return entity;
	}

	/**
	 * Returns null when cmdInfo, or its data, is null or empty. Otherwise the data and the rule go
	 * to UhfDataUtility.parseTagByRule.
	 */
	public UHFTAGInfo parseTagData(CmdInfo cmdInfo, TagInfoRule rule) {
		logDebug("parseReadTagDataEPC_TID_USER!");
		if (cmdInfo == null) {
			return null;
		}

		if (cmdInfo.data != null && cmdInfo.data.length > 0) {
			return com.rscja.deviceapi.UhfDataUtility.parseTagByRule(cmdInfo.data,rule);
		}

		return null;
	}
	

	/**
	 * Command 0x82 with the first two bytes of param. getStartInventoryTagSendData sends the same
	 * command with 00 00.
	 */
	public byte[] setInventoryParamSendData(byte[] param) {
		byte[] sendBuffer = new byte[2];
		sendBuffer[0] = param[0];
		sendBuffer[1] = param[1];
		return buildFrame(0x82, sendBuffer);
	}

	@Override
	public byte[] getStartInventoryTagSendData() {
		byte[] sendBuffer = new byte[] { 0x00, 0x00 };
		return buildFrame(0x82, sendBuffer);
	}

	@Override
	public boolean parseStartInventoryTagData(byte[] data) {
		try {
			Thread.sleep(500);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		return true;
	}

	@Override
	public byte[] getStopInventorySendData() {
		String str = "A55A00088C840D0A";
		return StringUtility.hexString2Bytes(str);
	}

	@Override
	public boolean parseStopInventoryData(byte[] data) {
		logDebug("parseStopInventoryData!");
		if (data != null && data.length > 0) {
			if (data[0] == 0x01) {
				return true;
			}
		}
		return false;
	}

	
	@Override
	public byte[] getReadTagSendData() {
		return buildFrame(0xe0, new byte[0]);
	}


	@Override
	public List<UHFTAGInfo> parseReadTagData_EPC(byte[] data) {
		logDebug("parseReadTagData_EPC!");
		List<UHFTAGInfo> entityList = null;
		if (data == null || data.length == 0) {
			throw new IllegalArgumentException();
		} else if (data.length > 0) {
			entityList = com.rscja.deviceapi.UhfDataUtility.parseTagList(data);
		}
		return entityList;
	}

	 
	 /**
	  * Unlike parseTagData, hands the whole CmdInfo to UhfDataUtility. The raw bytes are logged
	  * only when the data is a single byte and debug logging is on.
	  */
	 public List<UHFTAGInfo> parseTagDataList(CmdInfo cmdInfo, TagInfoRule rule) {
		 logDebug("parseReadTagDataEPC_TID_USER!");
		 if (cmdInfo == null) {
		 return null;
		 }
		
		 if (cmdInfo.data != null && cmdInfo.data.length > 0) {
			 if(cmdInfo.data.length==1 && LogUtility_qcom.isDebug()){
				 LogUtility_qcom.myLogDebug(logTag, "parseReadTagDataEPC_TID_USER! 原始数据="+StringUtility.bytesHexString(cmdInfo.data, cmdInfo.data.length)
						 +"   data="+StringUtility.bytesHexString(cmdInfo.data, cmdInfo.data.length));
			 }
			 return com.rscja.deviceapi.UhfDataUtility.parseTagListByRule(cmdInfo,rule); 
		 }
		
		 return null;
	 }

	/**
	 * Power is scaled by 100 and sent twice as 16-bit big-endian after 02 and the antenna number,
	 * under command 0x10. E.g. antenna 1 at power 30 gives 02 01 0B B8 0B B8. Powers above 655
	 * overflow 16 bits.
	 */
	public byte[] setAntennaPowerSendData(int no,int power){
		int powerVal = power*100;
		byte[] sendBuffer = new byte[6];
		sendBuffer[0] = (byte)2;
		sendBuffer[1] = (byte)no;
		sendBuffer[2] = (byte)((powerVal >> 8) & 0xFF);;
		sendBuffer[3] = (byte)(powerVal & 0xFF);;
		sendBuffer[4] = (byte)((powerVal >> 8) & 0xFF);;
		sendBuffer[5] = (byte)(powerVal & 0xFF);
		return buildFrame(0x10, sendBuffer);
	}
	@Override
	public byte[] setPowerSendData(int power) {
		int powerVal = power*100;
		byte[] sendBuffer = new byte[6];
		sendBuffer[0] = (byte)2;
		sendBuffer[1] = (byte)1;
		sendBuffer[2] = (byte)((powerVal >> 8) & 0xFF);;
		sendBuffer[3] = (byte)(powerVal & 0xFF);;
		sendBuffer[4] = (byte)((powerVal >> 8) & 0xFF);;
		sendBuffer[5] = (byte)(powerVal & 0xFF);
		return buildFrame(0x10, sendBuffer);
	}

	@Override
	public boolean parseSetPowerData(byte[] data) {
		logDebug("parseSetPowerData!");
		if (data != null && data.length > 0) {
			if (data[0] == 0x01) {
				return true;
			}
		}
		return false;
	}

	@Override
	public byte[] getPowerSendData() {
		return buildFrame(0x12, new byte[0]);
	}

	@Override
	public int parseGetPowerData(byte[] data) {
		int power = -1;
		if (data == null || data.length == 0) {
			throw new IllegalArgumentException();
		} else if (data.length >= 4) {
			if (data[0] == 0x00) {
				// Bytes 2 and 3 hold the power times 100, big-endian. Integer division drops the
				// fraction, so 0x0BB8 (3000) gives 30, and 3050 would also give 30.
				int val =  (((data[2]&0xff)*256) + (data[3]&0xff))/100 ;
				power = val;
			}
		}

		return power;
	}

	@Override
	public byte[] getVersionSendData() {
		return buildFrame(0x02, new byte[0]);
	}

	@Override
	public String parseVersionData(byte[] data) {
		String version = null;
		if (data != null && data.length >= 3) {
			int major = data[0]&0xff;
			int minor = data[1]&0xff;
			int patch = data[2]&0xff;
			version = "V" + major + "." + minor + "." + patch;
			// Only majors 3, 5 and 7 add a prefix; any other major returns the bare version, such
			// as V4.0.1.
			switch (major&0xFF) {
			case 3://e310
				version = "E310_" + version;
				break;
			case 5://e510
				version = "E510_" + version;
				break;
			case 7://e710
				version = "E710_" + version;
				break;
			default:
				break;
			}
		}
		return version;
	}
	

	@Override
	public byte[] getTemperatureSendData() {
		return buildFrame(0x34, new byte[0]);
	}

	@Override
	public int parseTemperatureData(byte[] data) {
		int tag = -1;
		if ( data == null || data.length == 0 ) {
			throw new IllegalArgumentException();
		} else if ( data.length > 0 ) {
			if ( data[0] == 0x01 ) {
				byte[] buffer = new byte[ 2 ];
				buffer[0] = data[1];
				buffer[1] = data[2];
				// The two bytes become a hex string, which is parsed back as an unsigned 16-bit
				// value.
				String hexStr = StringUtility.bytesHexString( buffer,2 );
				// A high byte of 0xF0 or more marks a negative reading, taken as its distance from
				// 0xFFFF. E.g. 0xFC18 (64536) gives -(999/100) = -9, while 0x0BB8 (3000) gives 30.
				if ((buffer[0]&0xff) >= 240) {
					tag = -((0xffff -	Integer.valueOf( hexStr,16 ))/100);
				} else {
					tag = Integer.valueOf( hexStr,16 )/100;
				}
			}
		}

		return tag;
	}
	

	@Override
	public byte[] setEPCModeSendData() {
		byte[] sendBuffer = new byte[4];
		sendBuffer[0] = (byte) 0x00;
		sendBuffer[1] = (byte) 0x00;
		sendBuffer[2] = (byte) 0x00;
		sendBuffer[3] = (byte) 0x00;
		return buildFrame(0x70, sendBuffer);
	}

	public byte[] setEPCOnlyModeSendData() {
		byte[] sendBuffer = new byte[4];
		sendBuffer[0] = (byte) 0x00;
		sendBuffer[1] = (byte) 0x03;
		sendBuffer[2] = (byte) 0x00;
		sendBuffer[3] = (byte) 0x00;
		return buildFrame(0x70, sendBuffer);
	}


	@Override
	public boolean parseSetEPCModeData(byte[] data) {
		return parseSetEPCAndTIDUserModeData(data);
	}

	@Override
	public byte[] setEPCAndTIDModeSendData() {
		byte[] sendBuffer = new byte[4];
		sendBuffer[0] = (byte) 0x00;
		sendBuffer[1] = (byte) 0x01;
		sendBuffer[2] = (byte) 0x00;
		sendBuffer[3] = (byte) 0x00;
		return buildFrame(0x70, sendBuffer);
	}

	@Override
	public boolean parseSetEPCAndTIDModeData(byte[] data) {
		return parseSetEPCAndTIDUserModeData(data);
	}

	@Override
	public byte[] setEPCAndTIDUserModeSendData(int ptr, int cnt) {
		byte[] sendBuffer = new byte[4];
		sendBuffer[0] = (byte) 0x00;
		sendBuffer[1] = (byte) 0x02;
		sendBuffer[2] = (byte) (ptr);
		sendBuffer[3] = (byte) (cnt);
		return buildFrame(0x70, sendBuffer);
	}
	/**
	 * General form of the mode setters: mode 0 with ptr and cnt both 0 gives the same frame as
	 * setEPCModeSendData.
	 */
	public byte[] setEPCModeParamSendData(int mode,int ptr, int cnt) {
		byte[] sendBuffer = new byte[4];
		sendBuffer[0] = (byte) 0x00;
		sendBuffer[1] = (byte) mode;
		sendBuffer[2] = (byte) (ptr);
		sendBuffer[3] = (byte) (cnt);
		return buildFrame(0x70, sendBuffer);
	}
	

	@Override
	public boolean parseSetEPCAndTIDUserModeData(byte[] data) {
		logDebug("parseSetEPCAndTIDUserModeData!");
		boolean ret = false;
		if (data != null && data.length > 0) {
			if (data[0] == 0x01) {
				ret = true;
			}
		}
		return ret;
	}

	@Override
	public byte[] getEPCTIDModeSendData(char ptr, char cnt) {
		byte[] sendBuffer = new byte[2];
		sendBuffer[0] = (byte) ptr;
		sendBuffer[1] = (byte) cnt;
		return buildFrame(0x72, sendBuffer);
	}

	@Override
	public byte[] parseGetEPCTIDModeData(byte[] data) {
		logDebug("parseGetEPCTIDModeData!");
		// Expects 0x01 followed by three bytes and returns those three in a new array; anything
		// shorter gives null.
		if (data != null && data.length >= 4) {
			if (data[0] == 0x01) {
				byte[] buffer = new byte[3];
				buffer[0] = data[1];
				buffer[1] = data[2];
				buffer[2] = data[3];
				return buffer;
			}
		}
		return null;
	}
	

	@Override
	public byte[] setFilterSendData(char ufBank, int ufPtr, int datalen, String databuf) {
		logDebug("setFilterSendData ufBank:"+(int)ufBank);
		logDebug("setFilterSendData ufPtr:"+ufPtr);
		logDebug("setFilterSendData datalen:"+datalen);
		logDebug("setFilterSendData databuf:"+databuf);
		byte[] sendBuffer = null;
		if ((datalen < 0) || (datalen < 0)) {
			return null;
		}

		if (datalen > 0) {
			if (StringUtility.isEmpty(databuf)) {
				return null;
			}
			// Each hex character carries four bits, so databuf must hold at least datalen bits;
			// e.g. 12 bits need three characters.
			if (datalen > databuf.length() * 4) {
				logDebug("setFilterSendData datalen> databuf.length()*4");
				return null;
			}
			// An odd number of characters is padded with 0 so the string decodes to whole bytes.
			// E.g. 123 becomes 1230, two bytes, and both are copied for 12 bits.
			if (databuf.length() % 2 != 0) {
				databuf = databuf + "0";
			}
		} else {
			// With no filter bits a dummy 00 is decoded, but no data byte is copied, which gives a
			// six-byte payload.
			databuf = "00";
		}
		byte[] ufData = StringUtility.hexString2Bytes(databuf);
		
		byte[] dataBuffer = new byte[1024];
		int k = 0;
		dataBuffer[k++] = 0x00;
		dataBuffer[k++] = (byte) ufBank;
		dataBuffer[k++] = (byte) (ufPtr / 256);
		dataBuffer[k++] = (byte) (ufPtr % 256);
		dataBuffer[k++] = (byte) (datalen / 256);
		dataBuffer[k++] = (byte) (datalen % 256);
		for (int i = 0; i < datalen / 8; i++) {
			dataBuffer[k++] = ufData[i];
		}
		if (datalen % 8 > 0) {
			dataBuffer[k++] = ufData[datalen / 8];
		}
		sendBuffer = Arrays.copyOf(dataBuffer, k);
		return buildFrame(0x6e, sendBuffer);
	}
	public byte[] setFilterSendData2(List<FilterEntity> entityList)
	{
		byte[] sendBuffer = null;
		if(entityList ==null || entityList.size()==0){
			return sendBuffer;
		}
		
		// Each filter takes five header bytes plus its data. Going past the 10240-byte scratch
		// buffer throws ArrayIndexOutOfBoundsException.
		byte[] dataBuffer = new byte[10240];
		int k = 0;
		dataBuffer[k++] = 0x00;
		for(int i=0;i<entityList.size();i++){
			FilterEntity entity = entityList.get(i);
			int ufBank = entity.getFilterBank();
			int ufPtr = entity.getFilterOffset();
			int datalen = entity.getFilterLength();
			String databuf = entity.getFilterData();
			logDebug("setFilterSendData ufBank:" + ufBank);
			logDebug("setFilterSendData ufPtr:" + ufPtr);
			logDebug("setFilterSendData datalen:" + datalen);
			logDebug("setFilterSendData databuf:" + databuf);
			if ((datalen < 0) || (datalen < 0)) {
				return null;
			}

			// Unlike setFilterSendData, this method rejects a filter with zero bits, and any
			// rejected filter discards the whole list with null.
			if (datalen > 0) {
				if (StringUtility.isEmpty(databuf)) {
					return null;
				}
				if (datalen > databuf.length() * 4) {
					logDebug("setFilterSendData datalen> databuf.length()*4");
					return null;
				}
				if (databuf.length() % 2 != 0) {
					databuf = databuf + "0";
				}
			} else {
				return null;
			}
			byte[] ufData = StringUtility.hexString2Bytes(databuf);
			dataBuffer[k++] = (byte) ufBank;
			dataBuffer[k++] = (byte) (ufPtr / 256);
			dataBuffer[k++] = (byte) (ufPtr % 256);
			dataBuffer[k++] = (byte) (datalen / 256);
			dataBuffer[k++] = (byte) (datalen % 256);
			for (int n = 0; n < datalen / 8; n++) {
				dataBuffer[k++] = ufData[n];
			}
			if (datalen % 8 > 0) {
				dataBuffer[k++] = ufData[datalen / 8];
			}
		}
		
		sendBuffer = Arrays.copyOf(dataBuffer, k);
		return buildFrame(0x6e, sendBuffer);
	}

	@Override
	public boolean parseSetFilterData( byte[] data ) {
		logDebug("parseSetFilterData!");
		if ( data != null && data.length > 0 ) {
			if ( data[0] == 0x01 ) {
				return true;
			} else {
				return false;
			}
		}
		return false;
	}
	
	@Override
	public byte[] getSTM32VersionSendData() {
		return buildFrame( 0xC8,new byte[0] );
	}

	@Override
	public String parseSTM32VersionData( byte[] data ) {
		logDebug("parseSTM32VersionData!");
		if ( data != null && data.length >= 3 ) {
			char ch[] = new char[5];
			ch[0] = 'V';
			ch[1] = ( char )(data[0] + '0');
			ch[2] = '.';
			ch[3] = ( char )(data[1] + '0');
			ch[4] = ( char )(data[2] + '0');
			String strVer = new String( ch );
			return strVer;
		}
		return null;
	}
	
	/**
	 * Starts from the same V1.05 form as parseSTM32VersionData, then appends the type-length-value
	 * extensions found after the third byte.
	 */
	public String parseR6VersionData(byte[] data) {
		logDebug("parseR6STM32VersionData!");
		if (data != null && data.length >= 3) {
			char ch[] = new char[5];
			ch[0] = 'V';
			ch[1] = (char) (data[0] + '0');
			ch[2] = '.';
			ch[3] = (char) (data[1] + '0');
			ch[4] = (char) (data[2] + '0');
			String strVer = new String(ch);
			String strExt = null;
			String dateTime = "";
			String modelName = "";
			String sn = "";
			try {
				if (data.length > 5) {
					// type-length-value entries after the version bytes
					int index = 3;
					// Each entry is a type byte, an unsigned length byte and that many value
					// bytes; unknown types are skipped by their length. E.g. 01 00 05 02 03 41 42
					// 43 sets sn to ABC and yields V1.05(ABC).
					while (index < data.length) {
						byte type = data[index];
						int len = data[index + 1] & 0xff;
						logDebug("type =" + type + " len=" + len);
						switch (type) {
						case 0x01:
							index += 2;
							// new String uses the platform default charset. A length that runs
							// past the end of data pads with zero bytes rather than failing,
							// because Arrays.copyOfRange pads.
							dateTime = new String(Arrays.copyOfRange(data, index, index + len));
							
							logDebug("dateTime =" + dateTime);
							break;
						case 0x02:
							index += 2;
							sn = new String(Arrays.copyOfRange(data, index, index + len));
							break;
						case 0x03:
							index += 2;
							modelName = new String(Arrays.copyOfRange(data, index, index + len));
							break;
						default:
							index += 2;
							break;
						}
					    index = index +len; 
					}
				}

				// The extensions are joined with commas in the fixed order sn, modelName,
				// dateTime, with empty ones skipped. They are wrapped in parentheses only when at
				// least one is present.
				if (!TextUtils.isEmpty(sn)) {
					strExt = sn;
				}
				if (!TextUtils.isEmpty(modelName)) {
					if (strExt != null) {
						strExt = strExt + "," + modelName;
					} else {
						strExt = modelName;
					}
				}
				if (!TextUtils.isEmpty(dateTime)) {
					if (strExt != null) {
						strExt = strExt + "," + dateTime;
					} else {
						strExt = dateTime;
					}
				}

				if (strExt != null) {
					strVer = strVer + "(" + strExt + ")";
				}
			} catch (Exception e) {
				// malformed extension data: keep the plain version
			}
			logDebug("strVer =" + strVer);
			return strVer;
		}
		return null;
	}

	@Override
	public byte[] setProtocolSendData(int par)
	{
	  byte[] sendBuffer = new byte[2];
	  sendBuffer[0] = (byte)0;
	  sendBuffer[1] = (byte)par;
      return buildFrame(0x06, sendBuffer);
	}
	
	@Override
	public boolean parseSetProtocolData( byte[] data ) {
		logDebug("parseSetFilterData!");
		if ( data != null && data.length > 1 ) {
			// A successful set reply starts with exactly the pair 00 01.
			if ( data[0] == 0x00 && data[1] == 0x01 ) {
				return true;
			} else {
				return false;
			}
		}
		return false;
	}
	
	@Override
	public byte[] getProtocolSendData()
	{
	  byte[] sendBuffer = new byte[2];
	  sendBuffer[0] = (byte)1;
	  sendBuffer[1] = (byte)0; 
      return buildFrame(0x06, sendBuffer);
	}
	
	@Override
	public int parseGetProtocolData(byte[] data )
	{
		logDebug("parseSetFilterData!");
		// A get reply starts with 01 and carries the value, read unsigned, in data[1]; otherwise
		// the result is -1.
		if ( data != null && data.length > 1 ) {
			if ( data[0] == 0x01) {
				return data[1]&0xff; 
			}
		}
		return -1;
	}
	
	/**
	 * Empty payload under command 0x74; parseSetSoftResetData checks the reply.
	 */
	public byte[] getSetSoftResetSendData() {
		return buildFrame( 0x74,new byte[0] );
	}

	public boolean parseSetSoftResetData( byte[] data ) {
		if ( data != null && data.length > 0 ) {
			if ( data[0] == 0x01 ) {
				return true;
			} 
		} 
		return false;
	}

	/**
	 * Empty payload under command 0x68, a different command from getSetSoftResetSendData;
	 * parseSoftResetData checks the reply.
	 */
	public byte[] getResetSendData() {
		return buildFrame( 0x68,new byte[0] );
	}

	public boolean parseSoftResetData( byte[] data ) {
		if ( data != null && data.length > 0 ) {
			if ( data[0] == 0x01 ) {
				return true;
			} 
		} 
		return false;
	}
	

	@Override
	public byte[] getFrequencyModeSendData() {
		return buildFrame( 0x2E,new byte[0] );
	}

	@Override
	public byte parseGetFrequencyModeData( byte[] data ) {
		logDebug("parseGetFrequencyModeData!");
		if (data != null && data.length > 1) {
			if (data[0] == 0x01) {
				return data[1];
			}
		}
		return (byte) 0xff;
	}

	@Override
	public byte[] setFrequencyModeSendData(int tag) {
		byte sendBuffer[] = new byte[2];
		sendBuffer[0]=0x01;
		sendBuffer[1]=(byte)tag;		 
		return buildFrame( 0x2C,sendBuffer );
	}
 
	@Override
	public boolean parseSetFrequencyModeData( byte[] data ) {
		logDebug("parseSetFrequencyModeData!");
		if ( data != null && data.length > 0 ) {
			if ( data[0] == 0x01 ) {
				return true;
			} else {
				return false;
			}
		} 
		return false;
	}
	

	@Override
	public byte[] setGen2SendData(char qValue,char session,char asInvFlag,char Q,char TAgencg,char a1d1toA2B2,char delimiter,char target,char coding,
			  char tRext, char fampilySeq, char resev,char invSelect,char FastTid) {
		byte[] sendBuffer = new byte[4];
		// E.g. qValue 1, session 2, asInvFlag 0 and Q 1 give 0x20 | 0x08 | 0x01 = 0x29.
		byte ser = (byte) ((qValue&0x07)<<5 | (session&0x07)<<2 | (asInvFlag&0x01)<<1 | (Q&0x01)<<0);
		byte tper = (byte) ((TAgencg&0x0f)<<4 | (a1d1toA2B2&0x0f) <<0);
		byte delim = (byte) ((delimiter&0x0f) <<4 | (target&0x01)<<3 | (coding&0x03)<<1 | (tRext&0x01)<<0);
		byte fselect = (byte) ((fampilySeq&0x03)<<6 | (resev&0x03)<<4 | (invSelect&0x01)<<3 | (FastTid&0x07)<<0);
		
		sendBuffer[0] = ser;
		sendBuffer[1] = tper;
		sendBuffer[2] = delim;
		sendBuffer[3] = fselect;
		return buildFrame(0x20, sendBuffer);
	}

	
	@Override
	public boolean parseSetGen2Data(byte[] data) {
		logDebug("parseSetGen2Data!");
		if ( data != null && data.length > 0 ) {
			if ( data[0] == 0x01 ) {
				return true;
			} else {
				return false;
			}
		} 
		return false;
	}
	
	@Override
	public byte[] getGen2SendData() {
		return buildFrame(0x22, new byte[0]);
	}

	@Override
	public byte[] parseGetGen2Data(byte[] data) {
		logDebug("parseGetGen2Data!");
		byte buffer[] = null;
		if (data != null && data.length >= 4) {
			buffer = new byte[14];
			buffer[0] = (byte) ((data[0] & 0xe0) >> 5);
			buffer[1] = (byte) ((data[0] & 0x1c) >> 2);
			buffer[2] = (byte) ((data[0] & 0x02) >> 1);
			buffer[3] = (byte) ((data[0] & 0x01) >> 0);
			buffer[4] = (byte) ((data[1] & 0xf0) >> 4);
			buffer[5] = (byte) ((data[1] & 0x0f) >> 0);
			buffer[6] = (byte) ((data[2] & 0xf0) >> 4);
			buffer[7] = (byte) ((data[2] & 0x08) >> 3);
			buffer[8] = (byte) ((data[2] & 0x06) >> 1);
			buffer[9] = (byte) ((data[2] & 0x01) >> 0);
			buffer[10] = (byte) ((data[3] & 0xc0) >> 6);
			buffer[11] = (byte) ((data[3] & 0x30) >> 4);
			buffer[12] = (byte) ((data[3] & 0x08) >> 3);
			buffer[13] = (byte) ((data[3] & 0x07) >> 0);

		}

		return buffer;
	} 


	@Override
	public byte[] setRFLinkSendData(int tag) {
		byte sendBuffer[] = new byte[3];
		sendBuffer[0] = 0x00;
		sendBuffer[1] = 0x01;
		sendBuffer[2] = (byte) tag;
		return buildFrame( 0x52,sendBuffer );
	}

	@Override
	public boolean parseSetRFLinkData(byte[] data) {
		logDebug("parseSetRFLinkData!");
		if ( data != null && data.length > 0 ) {
			if ( data[0] == 0x01 ) {
				return true;
			} else {
				return false;
			}
		} 
		return false;
	}

	@Override
	public byte[] getRFLinkSendData() {
		byte sendBuffer[] = new byte[2];
		
		sendBuffer[0] = 0x00;
		sendBuffer[1] = 0x00;
		
		return buildFrame( 0x54,sendBuffer );
	}

	@Override
	public int parseGetRFLinkData(byte[] data) {
		logDebug("parseGetRFLinkData!");
		// The value sits in data[2], read unsigned, after 0x01 in data[0]; data[1] is not checked.
		if ( data != null && data.length >= 3) {
			if ( data[0] == 0x01 ) {
				return (int)(data[2]&0xff);
			}
		} 
		return -1;
	}

	@Override
	public byte[] setFastIdSendData(int tag) {
		byte sendBuffer[] = new byte[2];
		
		sendBuffer[0] = (byte)tag;
		sendBuffer[1] = 0x00;
		return buildFrame( 0x5c,sendBuffer );
	}

	@Override
	public boolean parseFastIdData(byte[] data) {
		logDebug("parseFastIdData!");
		if ( data != null && data.length > 0 ) {
			if ( data[0] == 0x01 ) {
				return true;
			} 
		} 
		return false;
	}

	@Override
	public byte[] getFastIDSendData() {
		byte sendBuffer[] = new byte[2];
		
		sendBuffer[0] = 0x00;
		sendBuffer[1] = 0x00;
		return buildFrame( 0x5e,sendBuffer );
	}

	@Override
	public int parseGetFastIdData(byte[] data) {
		logDebug("parseFastIdData!");
		if ( data != null && data.length >= 2 ) {
			if ( data[0] == 0x01 ) {
				if ( data[1] == 0x01 )
					return 1;
				else
					return 0;
			} 
		} 
		return -1;
	}
	

	@Override
	public byte[] openLedSendData() {
		byte[] sendBuffer = new byte[5];
		sendBuffer[0] = (byte) 0x07;
		sendBuffer[1] = (byte) 0x01;
		sendBuffer[2] = (byte) 0x00;
		sendBuffer[3] = (byte) 0x00;
		sendBuffer[4] = (byte) 0x00;
		return buildFrame(0xe4, sendBuffer);
	}

	@Override
	public byte[] closeLedSendData() {
		byte[] sendBuffer = new byte[5];
		sendBuffer[0] = (byte) 0x07;
		sendBuffer[1] = (byte) 0x00;
		sendBuffer[2] = (byte) 0x00;
		sendBuffer[3] = (byte) 0x00;
		sendBuffer[4] = (byte) 0x00;
		return buildFrame(0xe4, sendBuffer);
	}

	@Override
	public byte[] blinkOfLedSendData(int ontime, int offtime, int num) {
		byte[] sendBuffer = new byte[5];
		sendBuffer[0] = (byte) 0x07;
		sendBuffer[1] = (byte) 0x02;
		sendBuffer[2] = (byte) ontime;
		sendBuffer[3] = (byte) offtime;
		sendBuffer[4] = (byte) num;
		return buildFrame(0xe4, sendBuffer);
	}

	@Override
	public boolean parseOpenLedData(byte[] data) {
		logDebug("parseOpenLedData!");
		if (data != null && data.length >= 1) {
			if (data[0] == 0x01) {
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean parseCloseLedData(byte[] data) {
		logDebug("parseCloseLedData!");
		if (data != null && data.length >= 1) {
			if (data[0] == 0x01) {
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean parseBlinkOfLedData(byte[] data) {
		logDebug("parseBlinkOfLedData!");
		if (data != null && data.length >= 1) {
			if (data[0] == 0x01) {
				return true;
			}
		}
		return false;
	}
	
	@Override
	public byte[] blockWriteDataSendData(String strAccessPwd,char sedBank,int ai4EPCAddr,int ai4EPCCnt, 
			                   String strEPCData,char sdAdd,int sdSA,char sdAD,String strSDData)
	{
		byte[] password = StringUtility.hexString2Bytes(strAccessPwd); 
		if(password == null || password.length != 4){
			throw new IllegalArgumentException("accessPwd illegal !");
		}
		if(sdAdd < 0 || sdSA < 0 || sdAD < 0){
			throw new IllegalArgumentException("bank or ptr or cnt error !");
		}

		byte[] data = StringUtility.hexString2Bytes(strSDData);
		
		// sdAD is a word count, so the copy below takes sdAD*2 bytes.
		if(data.length < sdAD*2){
			throw new IllegalArgumentException("writeData cnt error!");
		}
		
		byte[] ufData;
		// Same zero-filter defaults as getWriteSendData: bank 1, address 0 and no filter bytes.
		if (ai4EPCCnt == 0) {
			sedBank = 1;
			ai4EPCAddr = 0;
			ufData = new byte[1];
		} else {
			if (sedBank < 0 || ai4EPCAddr < 0 || ai4EPCCnt < 0) {
				throw new IllegalArgumentException("filterBank or filterPtr or filterCnt error!");
			}
			ufData = StringUtility.hexString2Bytes(strEPCData);
			
			if(ufData == null || ufData.length == 0){
				throw new IllegalArgumentException("filterCnt error !");
			}

			if (ufData.length < ((ai4EPCCnt / 8) + (((ai4EPCCnt % 8) == 0 ? 0 : 1)))) {
				throw new IllegalArgumentException("filterCnt error 2!");
			}
		}
		byte[] dataBuffer = new byte[1024];
		int k = 0;
		dataBuffer[k++] = password[0];
		dataBuffer[k++] = password[1];
		dataBuffer[k++] = password[2];
		dataBuffer[k++] = password[3];
		
		dataBuffer[k++] = (byte)sedBank;
		dataBuffer[k++] = (byte)(ai4EPCAddr / 256);
		dataBuffer[k++] = (byte)(ai4EPCAddr % 256);
		dataBuffer[k++] = (byte)(ai4EPCCnt / 256);
		dataBuffer[k++] = (byte)(ai4EPCCnt % 256);
		for (int i = 0; i < ai4EPCCnt / 8; i++) {
			dataBuffer[k++] = ufData[i];
		}
		if (ai4EPCCnt % 8 > 0) {
			dataBuffer[k++] = ufData[ai4EPCCnt / 8];
		}
		dataBuffer[k++] = (byte)sdAdd;
		dataBuffer[k++] = (byte)(sdSA / 256);
		dataBuffer[k++] = (byte)(sdSA % 256);
		dataBuffer[k++] = (byte)(sdAD / 256);
		dataBuffer[k++] = (byte)(sdAD % 256);

		for (int i = 0; i < sdAD*2; i++) {
			dataBuffer[k++] = data[i];
		}
		byte[] sendBuffer = Arrays.copyOf(dataBuffer, k);
		return buildFrame(0x93, sendBuffer);
	}


	@Override
	public boolean parseBlockWriteData(byte[] data) {
		logDebug("parseBlockWriteData!");
		if (data != null && data.length > 1) {
			if (data[0] == 0x01 && data[1] == 0x00) {
				return true;
			}
		}
		return false;
	}


	@Override
	public byte[] blockEraseDataSendData(String strAccessPwd, char sedBank,
			int ai4EPCAddr, int ai4EPCCnt, String strEPCData, char sdAdd,
			int sdSA, char sdAD) {
		// The password is decoded before it is validated; checkAccessPwd then requires exactly
		// eight hex characters.
		byte[] password = StringUtility.hexString2Bytes(strAccessPwd);
		if (!checkAccessPwd(strAccessPwd)) {
			return null;
		}

		if (!checkFilterParams(strEPCData, ai4EPCAddr, ai4EPCCnt, sedBank)) {
			return null;
		}
		
		if (sdAdd < 0 || sdSA < 0 || sdAD < 0) {
			throw new IllegalArgumentException("bank or ptr or cnt error !");
		}

		byte[] ufData;
		if (ai4EPCCnt == 0) {
			sedBank = 1;
			ai4EPCAddr = 0;
			ufData = new byte[1];
		} else {
			ufData = StringUtility.hexString2Bytes(strEPCData);
			if (ufData.length < ((ai4EPCCnt / 8) + (((ai4EPCCnt % 8) == 0 ? 0 : 1)))) {
				throw new IllegalArgumentException("filterCnt error 2!");
			}
		}

		byte[] dataBuffer = new byte[1024];
		int k = 0;
		dataBuffer[k++] = password[0];
		dataBuffer[k++] = password[1];
		dataBuffer[k++] = password[2];
		dataBuffer[k++] = password[3];

		dataBuffer[k++] = (byte) sedBank;
		dataBuffer[k++] = (byte) (ai4EPCAddr / 256);
		dataBuffer[k++] = (byte) (ai4EPCAddr % 256);
		dataBuffer[k++] = (byte) (ai4EPCCnt / 256);
		dataBuffer[k++] = (byte) (ai4EPCCnt % 256);
		for (int i = 0; i < ai4EPCCnt / 8; i++) {
			dataBuffer[k++] = ufData[i];
		}
		if (ai4EPCCnt % 8 > 0) {
			dataBuffer[k++] = ufData[ai4EPCCnt / 8];
		}
		dataBuffer[k++] = (byte) sdAdd;
		dataBuffer[k++] = (byte) (sdSA / 256);
		dataBuffer[k++] = (byte) (sdSA % 256);
		dataBuffer[k++] = (byte) (sdAD / 256);
		dataBuffer[k++] = (byte) (sdAD % 256);

		byte[] sendBuffer = Arrays.copyOf(dataBuffer, k);
		return buildFrame(0x95, sendBuffer);
	}


	@Override
	public boolean parseBlockEraseDataData(byte[] data) {
		logDebug("parseBlockEraseDataData!");
		if (data != null && data.length > 1) {
			if (data[0] == 0x01 && data[1] == 0x00) {
				return true;
			}
		}
		return false;
	}

	@Override
	public byte[] GBTagLockSendData(String pwd, char ai4EPCSedBank,
			int ai4EPCSa, int ai4EPCCnt, String opreateData, char lockPart,
			char sdAction, char sdSedBank) {
		return null;
	}

	@Override
	public boolean parseGBTagLockData(byte[] data) {
		return false;
	}
	

	@Override
	public byte[] setCWSendData(char mode) {
		byte[] sendBuffer = new byte[1];
		sendBuffer[0] = (byte) mode;
		return buildFrame(0x24, sendBuffer);
	}

	@Override
	public boolean parseSetCWData(byte[] data) {
		logDebug("parseSetCWData!");
		if (data != null && data.length >= 1) {
			if (data[0] == 0x01) {
				return true;
			}
		}
		return false;
	}

	@Override
	public byte[] getCWSendData() {
		return buildFrame(0x26, new byte[0]);
	}

	@Override
	public int parseGetCWData(byte[] data) {
		logDebug("parseGetCWData!");
		int tag = 0;
		if (data != null && data.length >= 1) {
			if (data[0] == 0x01) {
				return 1;
			}
		}
		return tag;
	}

	@Override
	public byte[] setJumpFrequencySendData(int frequency) {
		byte[] sendBuffer = new byte[4];
		sendBuffer[0] = (byte) 0x01;
		sendBuffer[1] = (byte) ((frequency >> 16) & 0xff);
		sendBuffer[2] = (byte) ((frequency >> 8) & 0xff);
		sendBuffer[3] = (byte) ((frequency & 0xff));
		return buildFrame(0x14,sendBuffer);
	}

	@Override
	public boolean parseSetJumpFrequencyData(byte[] data) {
		logDebug("parseSetJumpFrequencyData!");
		boolean falg = false;
		if (data != null && data.length >= 1) {
			if (data[0] == 0x01) {
				return true;
			}
		}
		return falg;
	}
	
	@Override
	public byte[] btDeleteAllTagToFlashSendData() {
		byte[] sendBuffer = new byte[1];
		sendBuffer[0] = -1;
		return this.buildFrame(0xE9, sendBuffer);
	}

	@Override
	public boolean parseBtDeleteAllTagToFlashData(byte[] data) {
		logDebug("parseBtDeleteAllTagToFlashData!");
		boolean flag = false;
		if (((data != null) && (data.length >= 2))
				&& ((data[0] == 0x00) && (data[1] == 0x00))) {
			flag = true;
		}

		return flag;
	}

	@Override
	public byte[] btGetAllTagNumFromFlashSendData() {
		byte[] sendBuffer = new byte[1];
		sendBuffer[0] = 0;
		return this.buildFrame(0xE9, sendBuffer);
	}

	@Override
	public byte[] btGetNewTagNumFromFlashSendData() {
		byte[] sendBuffer = new byte[1];
		sendBuffer[0] = 1;
		return this.buildFrame(0xE9, sendBuffer);
	}

	@Override
	public int parseBtGetAllTagNumFromFlashData(byte[] data) {
		logDebug("parseBtGetAllTagNumFromFlashData!");
		int i = -1;
		// The first two bytes form an unsigned big-endian count, e.g. 01 2C gives 300; no status
		// byte is checked.
		if ((data != null) && (data.length >= 2)) {
			i = (data[0] & 0xff) * 256 + (data[1] & 0xff);
		}
		return i;
	}

	@Override
	public int parseBtGetNewTagNumFromFlashData(byte[] data) {
		logDebug("parseBtGetAllTagNumFromFlashData!");
		int i = -1;
		if ((data != null) && (data.length >= 2)) {
			i = (data[0] & 0xff) * 256 + (data[1] & 0xff);
		}
		return i;
	}

	@Override
	public byte[] btGetTagDataFromFlashSendData() {
		byte[] sendBuffer = new byte[1];
		sendBuffer[0] = -1;
		return this.buildFrame(0xEB, sendBuffer);
	}

	@Override
	public byte[] parseBtGetTagDataFromFlashData(byte[] data) {
		logDebug("parseBtGetTagDataFromFlashData!");
		byte[] bytes = null;
		if (data == null) {
			LogUtility_qcom.myLogErr(this.logTag, "error data=null");
		}
		// Returns the input array itself, not a copy, when it has at least two bytes; otherwise
		// the result is null.
		if ((data != null) && (data.length >= 2)) {
			bytes = data;
		}

		return bytes;
	}

	@Override
	public byte[] setR6WorkmodeSendData(char mode) {
		byte[] sendBuffer = new byte[2];
		sendBuffer[0] = (byte) 0x04;
		sendBuffer[1] = (byte) mode;
		return buildFrame(0xE5, sendBuffer);
	}

	@Override
	public boolean parseSetR6WorkModeData(byte[] data) {
		logDebug("parseSetR6WorkModeData!");
		boolean falg = false;
		if (data != null && data.length >= 1) {
			if (data[0] == 0x01) {
				return true;
			}
		}
		return falg;
	}

	@Override
	public byte[] uhfJump2BootSendData(char upgradeMode) {
		byte[] sendBuffer = new byte[1];
		if (upgradeMode == 0x01) {
			sendBuffer[0] = (byte) 0xCC;
		} else if (upgradeMode == 0x00) {
			sendBuffer[0] = (byte) 0xEE;
		} else if (upgradeMode == 0x02) {
			sendBuffer[0] = (byte) 0xBB;
		} else if (upgradeMode == 0x03) {
			sendBuffer[0] = (byte) 0xAA;
		}
		return buildFrame(0xC0, sendBuffer);
	}

	@Override
	public boolean parseUHFJump2BootData(byte[] data) {
		logDebug("parseUHFJump2BootData!");
		boolean falg = false;
		if (data != null && data.length >= 1) {
			if (data[0] == 0x01) {
				return true;
			}
		}
		return falg;
	}

	@Override
	public byte[] uhfStartUpdateSendData() {
		return buildFrame(0xC2, new byte[0]);
	}

	@Override
	public boolean parseUHFStartUpdateData(byte[] data) {
		logDebug("parseUHFStartUpdateData!");
		boolean falg = false;
		if (data != null && data.length >= 1) {
			if (data[0] == 0x01) {
				return true;
			}
		}
		return falg;
	}

	@Override
	public byte[] uhfUpdatingSendData(byte[] data) {
		if (data == null) {
			return null;
		}
		return buildFrame(0xC4, data);
	}

	@Override
	public boolean parseUHFUpdatingData(byte[] data) {
		logDebug("parseUHFUpdatingData!");
		boolean falg = false;
		if (data != null && data.length >= 1) {
			if (data[0] == 0x01) {
				return true;
			}
		}
		return falg;
	}


	@Override
	public byte[] UHFStopUpdateSendData() {
		return buildFrame(0xC6, new byte[0]);
	}

	@Override
	public boolean parseUHFStopUpdateData(byte[] data) {
		logDebug("parseUHFStopUpdateData!");
		boolean falg = false;
		if (data != null && data.length >= 1) {
			if (data[0] == 0x01) {
				return true;
			}
		}
		return falg;
	}


	@Override
	public byte[] setReaderAwaitSleepTimeSendData(char time) {
		byte[] sendBuffer = new byte[2];
		sendBuffer[0] = (byte) 0x05;
		sendBuffer[1] = (byte) time;
		return buildFrame(0xE4, sendBuffer);
	}

	@Override
	public boolean parseSetReaderAwaitSleepTimeData(byte[] data) {
		logDebug("parseSetReaderAwaitSleepTimeData!");
		boolean falg = false;
		if (data != null && data.length >= 1) {
			if (data[0] == 0x01) {
				return true;
			}
		}
		return falg;
	}

	@Override
	public byte[] getReaderAwaitSleepTimeSendData() {
		byte[] sendBuffer = new byte[1];
		sendBuffer[0] = (byte) 0x06;
		return buildFrame(0xE4, sendBuffer);
	}

	@Override
	public int parseGetReaderAwaitSleepTimeData(byte[] data) {
		logDebug("parseGetReaderAwaitSleepTimeData!");
		int tag = -1;
		if (data != null && data.length >= 2) {
			if (data[0] == 0x06) {
				return data[1]&0xff;
			}
		}
		return tag;
	}
	
	
	@Override
	public byte[] setTagfocusSendData(char mode) {
		byte[] sendBuffer = new byte[2];
		sendBuffer[0] = (byte) mode;
		sendBuffer[1] = 0x00;
		return buildFrame(0x60, sendBuffer);
	}

	@Override
	public boolean parseSetTagfocusData(byte[] data) {
		logDebug("parseSetTagfocusData!");
		boolean falg = false;
		if (data != null && data.length >= 1) {
			if (data[0] == 0x01) {
				return true;
			}
		}
		return falg;
	}

	@Override
	public byte[] getTagfocusSendData() {
		byte[] sendBuffer = new byte[2];
		return buildFrame(0x62, sendBuffer);
	}

	@Override
	public int parseGetTagfocusData(byte[] data) {
		logDebug("parseGetTagfocusData!");
		int tag = -1;
		if (data != null && data.length >= 2) {
			if (data[0] == 0x01) {
				if (data[1] == 0x01)
					return 1;
				else if (data[1] == 0x00)
					return 0;
			}
		}
		return tag;
	}
	

	@Override
	public byte[] setPowerOnDynamicSendData(int tag ) {
		byte[] sendBuffer = new byte[2];
		sendBuffer[0] = (byte) 0x01;
		sendBuffer[1] = (byte) tag;
		return buildFrame(0x30, sendBuffer);
	}

	@Override
	public boolean parseSetPowerOnDynamicData(byte[] bs) {
		return false;
	}

	@Override
	public byte[] requestSetFastInventoryMode(boolean enable) {
		byte[] sendBuffer = new byte[3];
		sendBuffer[0] = (byte)0x01;
		sendBuffer[1] = enable? (byte)0x01:(byte)0x00;
		sendBuffer[2] = 0x00;
		return buildFrame(0x64, sendBuffer);
	}
	public byte[] setFastInventoryModeSendData(int mode) {
		byte[] sendBuffer = new byte[3];
		sendBuffer[0] = (byte)0x01;
		sendBuffer[1] = (byte)mode;
		sendBuffer[2] = 0x00;
		return buildFrame(0x64, sendBuffer);
	}
	/**
	 * A null entity throws NullPointerException, and getCr() is cut to one byte.
	 */
	public byte[] setFastInventorySendData(FastInventoryEntity entity) {
		byte[] sendBuffer = new byte[3];
		sendBuffer[0] = (byte)0x01;
		sendBuffer[1] = (byte)entity.getCr();
		sendBuffer[2] = 0x00;
		return buildFrame(0x64, sendBuffer);
	}

	@Override
	public boolean responseSetFastInventoryMode(byte[] bs) {
		logDebug("responseSetFastInventoryMode!");
		boolean falg = false;
		if (bs != null && bs.length >= 1) {
			if (bs[0] == 0x01) {
				return true;
			}
		}
		return falg;
	}

	@Override
	public byte[] requestGetFastInventoryMode() {
		byte[] buf = new byte[2];
		return buildFrame(0x66, buf);
	}

	@Override
	public int responseGetFastInventoryMode(byte[] bs) {
		logDebug("responseSetFastInventoryMode!");
		int tag = -1;
		if (bs != null && bs.length >= 2) {
			if (bs[0] == 0x01) {
				if (bs[1] == 0x01)
					return 1;
				else if (bs[1] == 0x00)
					return 0;
			}
		}
		return tag;
	
	}
	
	/**
	 * Wraps the raw second byte of a reply that starts with 0x01 in a FastInventoryEntity;
	 * otherwise returns null.
	 */
	public FastInventoryEntity parseFastInventoryEntity(byte[] bs) {
		logDebug("responseSetFastInventoryMode!");

		if (bs != null && bs.length >= 2) {
			if (bs[0] == 0x01) {
				return new FastInventoryEntity(bs[1]);
			}
		}
		return null;
	
	}
	public byte[] setBaudRateSendData(int baud)
	{
		byte[] sendBuffer = new byte[1];
		sendBuffer[0] = (byte)baud;
		return buildFrame(0x1c, sendBuffer);
	}
	
	public boolean parseSetBaudRateData(byte[] bytData)
	{
		logDebug("responseSetBaudRate!");
		boolean falg = false;
		if (bytData != null && bytData.length >= 1) {
			if (bytData[0] == 0x01) {
				return true;
			}
		}
		return falg;
	}
	
	/**
	 * The value is read unsigned from data[1] after 0x01 in data[0]; otherwise the result is -1.
	 */
	public int parseGetBaudRateData(byte[] bs) {
		logDebug("responseSetBaudRate!");
		int tag = -1;
		if (bs != null && bs.length > 1) {
			if (bs[0] == 0x01) {
				return bs[1]&0xff;
			}
		}
		return tag;
	
	}
	/**
	 * Generic acknowledgment check: 0x01 in data[0].
	 */
	public boolean parseSetParameterResultData(byte[] data)
	{
		logDebug("responseSetParameter!");
		boolean falg = false;
		if (data != null && data.length >= 1) {
			if (data[0] == 0x01) {
				return true;
			}
		}
		return falg;
	}
	
	@Override
	public byte[] requestGetEx10SDKFirmware(){
		return buildFrame( 0x00,new byte[0] );
	}
	@Override
	public String responseGetEx10SDKFirmware(byte[] data){
		String version = null;
		if (data != null && data.length >= 3) {
			int major = data[0]&0xff;
			int minor = data[1]&0xff;
			int patch = data[2]&0xff;
			version = "V" + major + "." + minor + "." + patch;
		}
		return version;
	
	}
	
	
	/**
	 * Command 0x7E with 01 01 and the first two bytes of data. A shorter array throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public byte[] setTagModeSendData(byte[] data) {
		byte sendBuffer[] = new byte[4];
		sendBuffer[0] = 0x01;
		sendBuffer[1] = 0x01;
		sendBuffer[2] = data[0];
		sendBuffer[3] = data[1];
		
		return buildFrame(0x7e, sendBuffer); 
	}
	/**
	 * Wraps cmdData as A5 5A, a two-byte big-endian total length, cmd, the payload, an XOR
	 * checksum and 0D 0A. The total is the payload length plus 8, so an empty payload under 0x12
	 * gives A5 5A 00 08 12 1A 0D 0A.
	 */
	public byte[] buildFrame( int cmd, byte[] cmdData ) {
		int i = 0;
		int j = 0;

		// A null payload is treated as empty, so a frame is always returned.
		if ( cmdData == null ) {
			cmdData = new byte[0];
		}

		byte[] frame = new byte[ cmdData.length + 8 ];

		frame[i++] = (byte)frameHead;
		frame[i++] = (byte)frameStart;

		// The length counts the whole frame, head and trailer included. Payloads over 65527 bytes
		// do not fit the two length bytes.
		frame[i++] = (byte)((cmdData.length+8)/256);
		frame[i++] = (byte)((cmdData.length+8)%256);

		frame[i++] = (byte)cmd;

		for ( int k = 0;k < cmdData.length;k++ ) {
			frame[i++] = (byte)cmdData[k];
		}

		// XOR checksum over length, command and payload
		for ( j = 2;j < i;j++ )
			frame[i] = (byte)(frame[i] ^ frame[j]);

		// The left index is fixed before the increment, so this line writes the checksum back onto
		// itself and only moves i past it.
		frame[i++] = (byte)frame[i-1];

		frame[i++] = (byte)carriageReturn;
		frame[i++] = (byte)lineFeed;

		// The hex dump is built only when debug logging is on, which skips the string work
		// otherwise.
		if(LogUtility_qcom.isDebug()){
			logDebug(Integer.toHexString(cmd)+"==>" + "makeSendData的数据:" + StringUtility.bytesHexString( frame, frame.length ));
		}
		
		return frame;

	}
    
	/**
	 * Returns true or throws. Non-hex or odd-length input gets the not-hex message, and any even
	 * length other than 8 gets the illegal message.
	 */
	private boolean checkAccessPwd(String data) {
		if (!StringUtility.isHexNumberRex(data) || (data.length()%2) != 0) {
			throw new IllegalArgumentException("accessPwd not hex!");
		} else if (data.length() != 8) {
			throw new IllegalArgumentException("accessPwd illegal !");
		}
		return true;
	}

	private boolean checkFilterParams(String filterData, int filterPtr, int filterCnt, int filterBank) {
		// A zero count skips every check, so filterData may then be null or empty.
		if ( filterCnt == 0 ) {
			return true;
		}

		if( filterBank < 0 || filterPtr < 0 || filterCnt < 0 ) {
			throw new IllegalArgumentException( "filterBank or filterPtr or filterCnt error!" );
		}
		
		if( !StringUtility.isHexNumberRex( filterData ) || filterData.length() %2 != 0 ) {
			throw new IllegalArgumentException( "filterData not hex!" );
		}

		// Needs filterCnt/8 bytes, rounded up: 12 bits need 2 bytes, i.e. 4 hex characters.
		if ( (filterData.length() / 2) >= ((filterCnt/8) + ((filterCnt%8)==0?0:1)) ) {
		} else {
			throw new IllegalArgumentException( "filterCnt error 2!" );
		}

		return true;
	}
	
	/**
	 * Every message gets the same fixed prefix and is logged under logTag.
	 */
	protected void logDebug( String text )
	{
		LogUtility_qcom.myLogDebug(logTag, "UHFProtocolParseFromJava==>" + text);
	}
	
	/**
	 * Decodes one tag record laid out as PC, EPC, an optional 12-byte TID, optional user bytes,
	 * then RSSI and antenna. Null or empty input throws. Fewer than three bytes, or an empty EPC,
	 * gives null.
	 */
	public UHFTAGInfo parseInventoryTagData(byte[] bData,boolean hasRssi) {
		if (bData == null || bData.length == 0) {
			throw new IllegalArgumentException();
		} else if (bData.length < 3) {
			return null;
		}

		int len = bData.length;
		UHFTAGInfo info = new UHFTAGInfo();

		byte[] pcBytes = Arrays.copyOfRange(bData, 0, 2);

		byte pcByteHigh = pcBytes[0];

		byte pcByteLow = pcBytes[1];

		info.setPc(StringUtility.bytesHexString(pcBytes,pcBytes.length));
		
		// The EPC length in 16-bit words is the top five bits of the first PC byte. So 0x30 means
		// 6 words, or 12 bytes, and idx 14 marks where the EPC ends.
		int idx = (2) + ((((pcBytes[0]&0xff) >> 3) * 2));

		// If the PC claims more bytes than exist, Arrays.copyOfRange pads the EPC with zeros
		// instead of failing.
		byte[] epc = Arrays.copyOfRange(bData, 2, idx);

		String epcStr = StringUtility.bytesHexString(epc,epc.length);
		info.setEpcBytes(epc);

		info.setEPC(epcStr);

		if (epcStr == null || epcStr.isEmpty()) {
			return null;
		}

		byte[] rssiBytes = null;
		byte[] antIDBytes = null;

		// A TID is assumed whenever 12 bytes follow the EPC. E.g. with hasRssi true, a 17-byte
		// record with PC 30 00 has no TID, its RSSI at bytes 14-15 and its antenna at byte 16.
		if (len >= idx + 12) {// tid
			byte[] tidByes = Arrays.copyOfRange(bData, idx, idx + 12);
			info.setTid(StringUtility.bytesHexString(tidByes, tidByes.length));
			// User data is taken only when more than three bytes remain after the TID. It runs up
			// to the last three bytes, or with hasRssi false up to the last two.
			if (len-3 > (idx+12)) { // user
				byte[] user = Arrays.copyOfRange(bData, idx + 12, len-(hasRssi? 3:2));
				info.setUser(StringUtility.bytesHexString(user, user.length));

				if (len >= (len-(hasRssi? 3:2)) + (hasRssi? 3:2)) {// rssi
					// With hasRssi true, the RSSI is the two bytes before the last and the antenna
					// is the last byte. With hasRssi false, the last two bytes are the RSSI and no
					// antenna is read.
					rssiBytes = Arrays.copyOfRange(bData, len - (hasRssi? 3:2), len - (hasRssi? 1:0));
					if (bData.length >= len - (hasRssi? 1:0) + 1) {
						antIDBytes = Arrays.copyOfRange(bData, len - (hasRssi? 1:0), len - (hasRssi? 1:0) + 1);
					}
				}
			} else { // rssi
				if (len >= idx + 12 + 2) {
					rssiBytes = Arrays.copyOfRange(bData, idx + 12, idx + 12 + 2);
					if (bData.length >= idx + 12 + 2 + 1) {
						antIDBytes = Arrays.copyOfRange(bData, idx + 12 + 2, idx
								+ 12 + 2 + 1);
					}
				}
			}
		} else {// rssi
			if (len >= idx + 2) {
				rssiBytes = Arrays.copyOfRange(bData, idx, idx + 2);
				if (bData.length >= idx + 2 + 1) {
					antIDBytes = Arrays.copyOfRange(bData, idx + 2, idx + 2 + 1);
				}
			}
		}
		float tmpRssi = 0;
		int rssi = 0;
		String fmtRssi = "N/A";
		
		if (rssiBytes != null) {
			// RSSI is the distance from 0xFFFF in tenths. Raw 0xFD70 (64880) gives 65.5 and the
			// string -65.50. Raw 0xFFFF gives 0, and results of 200 or more give N/A.
			tmpRssi = (65535 - Integer.parseInt(StringUtility.bytesHexString(rssiBytes, rssiBytes.length), 16)) / 10f;
			// rssi is still 0 here, so the second test rejects zero or negative values.
			if (tmpRssi >= 200 || (tmpRssi-rssi)<=0) {
				rssi = 0;
				fmtRssi = "N/A";
			} else {
				DecimalFormat df1 = new DecimalFormat("##0.00");
				fmtRssi = "-" + df1.format(tmpRssi);
			}
			info.setRssi(fmtRssi);
		}

		if (antIDBytes != null) {
			// The antenna number is the unsigned byte as decimal text.
			info.setAnt((antIDBytes[0]&0xff)+"");
		}
		if(TextUtils.isEmpty(info.getEPC())){
			info = null;
		}
		return info;

	}
	
	public byte[] setAntennaSendData(byte[] antennas){
		// Payload 01 followed by the given antenna bytes, under command 0xE2.
		byte[] dataBuffer = new byte[antennas.length+1];
		dataBuffer[0] = 0x01;
		for(int i=0;i<antennas.length;i++){
			dataBuffer[i+1] = antennas[i];
		}
		return buildFrame(0xe2, dataBuffer);
	}
	
	/**
	 * Payload 04, cmd, the parameter count and the parameters, under 0xF0. With cmd 0x76 this
	 * equals the payload of setUserDataSendData.
	 */
	public byte[] setCommandSendData(byte cmd,byte[] params) {
		byte[] dataBuffer = new byte[3 + params.length];
		dataBuffer[0] = 0x04;
		dataBuffer[1] = cmd;
		dataBuffer[2] = (byte)params.length;
		for(int i=0;i<params.length;i++){
			dataBuffer[i+3] = params[i];
		}
		return buildFrame(0xf0, dataBuffer);
	}

	public boolean parseSetUserSettingData(byte[] data){
		if(data!=null && data.length>0){
			logDebug("parseSetUserSettingData! indata="+ StringUtility.bytes2HexString(data));
		}
		// Only the exact two-byte reply 04 00 counts as success.
		if(data!=null && data.length==2 && data[0]==0x04 && data[1]==0x00){
			return true;
		}
		return false;
	}

	/**
	 * The reply is 00, then five-byte entries: antenna, power times 100 as two bytes, and two
	 * bytes that are not read. A trailing partial entry is ignored, and input of one to three
	 * bytes gives null.
	 */
	public List<AntennaPowerEntity> parseAntennaPowerData(byte[] bData) {
		if (bData == null || bData.length == 0) {
			throw new IllegalArgumentException();
		} else if (bData.length < 4) {
			return null;
		}

		if (bData[0] == 0x00) {
			int count = (bData.length - 1) / 5;
			List<AntennaPowerEntity> entityList = new ArrayList<AntennaPowerEntity>();
			// power of antenna 1, used as default for antennas reporting 0 or missing
			int power = 0;
			int idx = 0;
			for (int i = 0; i < count; i++) {
				idx = i * 5;
				idx++;
				if (bData.length >= idx + 1) {
					byte ant = bData[idx];
					// Antenna 0 is treated as antenna 1, and any entry for antenna 1 updates the
					// default power.
					if (ant == 0) {
						ant = 1;
					}
					int tmp = (bData[idx + 1]&0xff) * 256
							+ (bData[idx + 2]&0xff);
					int antPower = tmp / 100;
					if (ant == 1) {
						power = antPower;
					} else if (ant > 8) {
						continue;
					}
					if (antPower == 0) {
						antPower = power;
					}
					AntennaPowerEntity entity = new AntennaPowerEntity();
					entity.setAnt(AntennaEnum.getValue(ant));
					entity.setPower(antPower);
					entityList.add(entity);
				}
			}
			
			if (entityList.size() > 0) {
				// Fills each antenna value from 1 to 16 missing from the list with the antenna 1
				// power. E.g. 00 01 0B B8 00 00 gives antenna 1 at 30, and the fill adds 2 to 16
				// at 30. An empty list stays empty.
				for (int j = 1; j <= 16; j++) {
					boolean isLoaded = false;
					for (int i = 0; i < entityList.size(); i++) {
						if (j == entityList.get(i).getAnt().getValue()) {
							isLoaded = true;
							break;
						}
					}
					if (!isLoaded) {
						AntennaPowerEntity entity = new AntennaPowerEntity();
						entity.setAnt(AntennaEnum.getValue(j));
						entity.setPower(power);
						entityList.add(entity);
					}
				}
			}
			
			return entityList;

		}
		return null;

	}

	public byte[] setUserSettingSendData(byte on){
		// Four-byte payload: 05, the setting byte and two zero bytes, under 0xF0.
		byte[] dataBuffer = new byte[4];
		dataBuffer[0] = 0x05;
		dataBuffer[1] = on;
		return buildFrame(0xf0, dataBuffer);
	}
	
	public byte[] parseGetUserSettingData(byte[] data){
		if(data!=null && data.length>0){
			logDebug("parseSetUserSettingData! indata="+ StringUtility.bytes2HexString(data));
		}
		// Needs more than four bytes, starting 05 00, and returns everything after those two.
		if(data!=null && data.length>4 && data[0]==0x05 && data[1]==0x00){
			return Arrays.copyOfRange(data, 2, data.length);
		}
		return null;
	}

	/**
	 * Prefixes the data with sub-code 0x03 under command 0xF0. setUpdateSendData,
	 * setUpdateEndSendData and the flash methods do the same with 0x30, 0x31, 0x08, 0x09 and 0x0A.
	 */
	public byte[] setBootLoaderDataSendData(byte[] dataBuffer){
		// A null dataBuffer throws NullPointerException here.
		byte[] cmdData = new byte[dataBuffer.length+1];
		cmdData[0] = 0x03;
		for(int i=0;i<dataBuffer.length;i++){
			cmdData[i+1] = dataBuffer[i];
		}
		return buildFrame(0xf0, cmdData);
	}
	
	public boolean parseSetBootLoaderData(byte[] data){
		if(data!=null && data.length>0){
			logDebug("parseSetBootLoaderData! indata="+ StringUtility.bytes2HexString(data));
		}
		// Success is the echoed sub-code 0x03 followed by 00.
		if(data!=null && data.length>=2 && data[0]==0x03 && data[1]==0x00){
			return true;
		}
		return false;
	}

	/**
	 * Builds exactly the same frame as setBootLoaderDataSendData; only the parsing of the reply
	 * differs.
	 */
	public byte[] getBootLoaderDataSendData(byte[] dataBuffer){
		byte[] cmdData = new byte[dataBuffer.length+1];
		cmdData[0] = 0x03;
		for(int i=0;i<dataBuffer.length;i++){
			cmdData[i+1] = dataBuffer[i];
		}
		return buildFrame(0xf0, cmdData);
	}
	
	public byte[] parseGetBootLoaderData(byte[] data){
		if(data!=null && data.length>0){
			logDebug("parseSetBootLoaderData! indata="+ StringUtility.bytes2HexString(data));
		}
		// Returns the bytes after the 03 00 header, but only when the reply has more than four
		// bytes.
		if(data!=null && data.length>4 && data[0]==0x03 && data[1]==0x00){
			return Arrays.copyOfRange(data, 2, data.length);
		}
		return null;
	}
	
	public byte[] setUpdateSendData(byte[] dataBuffer){
		byte[] cmdData = new byte[dataBuffer.length+1];
		cmdData[0] = 0x30;
		for(int i=0;i<dataBuffer.length;i++){
			cmdData[i+1] = dataBuffer[i];
		}
		return buildFrame(0xf0, cmdData);
	}
	
	public boolean parseSetUpdateData(byte[] data){
		if(data!=null && data.length>0){
			logDebug("parseSetBootLoaderData! indata="+ StringUtility.bytes2HexString(data));
		}
		// The echoed sub-code 0x30 followed by 00 means success.
		if(data!=null && data.length>=2 && data[0]==0x30 && data[1]==0x00){
			return true;
		}
		return false;
	}
	
	public byte[] setUpdateEndSendData(byte[] dataBuffer){
		byte[] cmdData = new byte[dataBuffer.length+1];
		cmdData[0] = 0x31;
		for(int i=0;i<dataBuffer.length;i++){
			cmdData[i+1] = dataBuffer[i];
		}
		return buildFrame(0xf0, cmdData);
	}
	
	public byte[] parseGetUpdateData(byte[] data){
		if(data!=null && data.length>0){
			logDebug("parseSetBootLoaderData! indata="+ StringUtility.bytes2HexString(data));
		}
		// Accepts only replies of more than four bytes starting 1F 00, and returns everything
		// after those two bytes.
		if(data!=null && data.length>4 && data[0]==0x1f && data[1]==0x00){
			return Arrays.copyOfRange(data, 2, data.length);
		}
		return null;
	}
	
	/**
	 * Command 0xA1 with sub-code 0x11 and the volume cut to one byte.
	 */
	public byte[] setVolumeSendData(int volume) {
		byte[] sendBuffer = new byte[2];
		sendBuffer[0] = 0x11;
		sendBuffer[1] = (byte) volume;
		return buildFrame(0xa1, sendBuffer);
	}
	public boolean parseSetVolumeData(byte[] data){
		if(data!=null && data.length>0){
			logDebug("parsSetVolumeData! indata="+ StringUtility.bytes2HexString(data));
		}
		// Success is the echo 11 followed by 01.
		if(data!=null && data.length>=2 && data[0]==0x11 && data[1]==01){
			return true;
		}
		return false;
	}
	public byte[] getVolumeSendData() {
		byte[] sendBuffer = new byte[1];
		sendBuffer[0] = 0x12;
		return buildFrame(0xa1, sendBuffer);
	}
	public int parseGetVolumeData(byte[] data){
		if(data!=null && data.length>0){
			logDebug("parsGetVolumeData! indata="+ StringUtility.bytes2HexString(data));
		}
		// The volume is returned unsigned from data[1] after the 0x12 echo; no status byte is
		// checked.
		if(data!=null && data.length>=2 && data[0]==0x12){
			return data[1]&0xff;
		}
		return -1;
	}
	
	public byte[] setDeviceNameSendData(String name){
		int len = 0;
		// The length byte holds the byte count of name.getBytes(), and all of those bytes are
		// copied.
		if(name!=null && name.length()>0){
			len = name.getBytes().length;
		}
		// The payload is 55, the length byte and the name bytes in the platform default charset,
		// under command 0xA1. A null or empty name sends 55 00, and names over 255 bytes get a
		// wrapped length byte.
		byte[] sendBuffer = new byte[2+len];
		sendBuffer[0] = 0x55;
		sendBuffer[1] = (byte) len;
		if(name!=null && name.length()>0){
			byte[] nameByte = name.getBytes();
			for(int i=0;i<len;i++){
				sendBuffer[2+i] = nameByte[i];
			}
		}
		return buildFrame(0xa1, sendBuffer);
	}
	
	public boolean parseSetDeviceNameData(CmdInfo cmdInfo){
		if(cmdInfo == null){
			return false;
		}
		byte[] data = cmdInfo.data;
		// Success is the echo 55 followed by 01 in the CmdInfo data.
		if(data!=null && data.length>=2 && data[0]==0x55 && data[1]==01){
			return true;
		}
		return false;
	}
	
	public byte[] getDeviceNameSendData() {
		byte[] sendBuffer = new byte[1];
		sendBuffer[0] = 0x56;
		return buildFrame(0xa1, sendBuffer);
	}
	public String parseGetDeviceNameData(CmdInfo cmdInfo){
		if(cmdInfo == null){
			return null;
		}
		byte[] data = cmdInfo.data;
		if(data!=null && data.length>=3 && data[0]==0x56 && data[1]==01){
			// The length byte is read unsigned, and 0 gives an empty name rather than null.
			int len = data[2] & 0xff;
			if(len == 0){
				return "";
			}
			// A length that runs past the end of the reply pads the name with zero bytes, because
			// Arrays.copyOfRange pads.
			byte[] name = Arrays.copyOfRange(data, 3, 3+len);
			// Decoded with the platform default charset.
			return new String(name, 0, name.length);
		}
		return null;
	}
	
	public byte[] setFlashEraseSendData(byte[] dataBuffer){
		byte[] cmdData = new byte[dataBuffer.length+1];
		cmdData[0] = 0x08;
		for(int i=0;i<dataBuffer.length;i++){
			cmdData[i+1] = dataBuffer[i];
		}
		return buildFrame(0xf0, cmdData);
	}
	
	public byte[] parseFlashEraseData(byte[] data){
		if(data!=null && data.length>0){
			logDebug("parseSetBootLoaderData! indata="+ StringUtility.bytes2HexString(data));
		}
		// Returns the bytes after the 08 00 header when the reply has more than four bytes.
		if(data!=null && data.length>4 && data[0]==0x08 && data[1]==0x00){
			return Arrays.copyOfRange(data, 2, data.length);
		}
		return null;
	}
	
	public byte[] setFlashWriteSendData(byte[] dataBuffer){
		byte[] cmdData = new byte[dataBuffer.length+1];
		cmdData[0] = 0x09;
		for(int i=0;i<dataBuffer.length;i++){
			cmdData[i+1] = dataBuffer[i];
		}
		return buildFrame(0xf0, cmdData);
	}
	
	public boolean parseFlashWriteData(byte[] data){
		if(data!=null && data.length>0){
			logDebug("parseSetBootLoaderData! indata="+ StringUtility.bytes2HexString(data));
		}
		// The echoed 0x09 followed by 00 means success.
		if(data!=null && data.length>=2 && data[0]==0x09 && data[1]==0x00){
			return true;
		}
		return false;
	}
	
	public byte[] setFlashReadSendData(byte[] dataBuffer){
		byte[] cmdData = new byte[dataBuffer.length+1];
		cmdData[0] = 0x0A;
		for(int i=0;i<dataBuffer.length;i++){
			cmdData[i+1] = dataBuffer[i];
		}
		return buildFrame(0xf0, cmdData);
	}
	
	public byte[] parseFlashReadData(byte[] data){
		if(data!=null && data.length>0){
			logDebug("parseSetBootLoaderData! indata="+ StringUtility.bytes2HexString(data));
		}
		// Returns the bytes after 0A 00 when the reply has more than four bytes.
		if(data!=null && data.length>4 && data[0]==0x0A && data[1]==0x00){
			return Arrays.copyOfRange(data, 2, data.length);
		}
		return null;
	}
}
