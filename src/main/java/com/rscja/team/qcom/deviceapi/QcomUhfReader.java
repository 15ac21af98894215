/*
 * Adapts the UHF RFID native calls of DeviceAPI to the IRFIDWithUHFRLM interface, on top of
 * UhfUartDevice. Hex-string arguments such as passwords, UIIs and data are converted to char
 * arrays before each native call. Results come back either as an int status or as a char array
 * whose element 0 is the status. Zero means success; other values are logged in most methods and
 * turned into null or false. The overloads without a UII first inventory a single tag and then
 * delegate to the UII overload. Every interface method is synchronized on the instance, which also
 * guards receiveBuffer, the buffer that readTagFromBuffer reuses.
 */
package com.rscja.team.qcom.deviceapi;

import android.util.Log;

import com.rscja.custom.LogUtil;
import com.rscja.deviceapi.StringConcat;
import com.rscja.deviceapi.entity.UHFTAGInfo;
import com.rscja.deviceapi.exception.ConfigurationException;
import com.rscja.deviceapi.interfaces.IRFIDWithUHFRLM;
import com.rscja.team.mtk.deviceapi.ErrorLog;
import com.rscja.utility.StringUtility;

import java.text.DecimalFormat;
import java.util.Arrays;

public class QcomUhfReader extends UhfUartDevice implements IRFIDWithUHFRLM {

	public static final String TAG = StringConcat.concat(new StringBuilder(), StringUtility.tagPrefix, "UHFRLM");

	/**
	 * Reused on every readTagFromBuffer call, so it must only be touched while holding the
	 * instance lock.
	 */
	public byte[] receiveBuffer = new byte[512];
	public char[] charBuffer = new char[512];

	public QcomUhfReader() throws ConfigurationException {
		super();
	}

	public static QcomUhfReader instance = null;

	/**
	 * If the constructor throws, the exception is printed and null is returned; instance stays
	 * null, so a later call tries again.
	 */
	public static synchronized QcomUhfReader getInstance13() {
		if (instance == null) {
			synchronized (QcomUhfReader.class) {
				if (instance == null) {
					try {
						instance = new QcomUhfReader();
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			}
		}
		return instance;
	}
	@Override
	public synchronized String readData(String accessPassword, int memBank,
			int ptr, int cnt) {
		// An empty password stops the call before any tag is inventoried.
		if (StringUtility.isEmpty(accessPassword)) {
			return null;
		}
		String tagUii = inventorySingleTagUii();
		if (tagUii == null || tagUii.isEmpty()) {
			return null;
		}
		// Delegates with the UII of whichever single tag the inventory returned, so the read
		// targets that tag.
		return readData(accessPassword, memBank, ptr, cnt, tagUii);
	}

	@Override
	public synchronized String readData(String accessPassword, int memBank,
			int ptr, int cnt, String tagUii) {
		if (StringUtility.isEmpty(accessPassword)
				|| StringUtility.isEmpty(tagUii)) {
			return null;
		}

		char[] password = StringUtility.hexString2Chars(accessPassword);
		char[] tag = StringUtility.hexString2Chars(tagUii);
		char[] rel = getDeviceAPI().UHFReadData(password, (char) memBank, (char) ptr,
				cnt, tag);

		// rel[0] carries the status; any non-zero value is logged and the read fails.
		if (rel[0] != 0) {
			ErrorLog.log(new StringBuilder("readData() err :"), rel[0], TAG);
			return null;
		}

		// rel[1] holds the data length and the data starts at index 2. For example, rel = {0, 3,
		// a, b, c} copies indices 2 to 5, which gives a, b and c.
		char[] data = Arrays.copyOfRange(rel, 2, rel[1] + 2);
		return StringUtility.chars2HexString(data, data.length);
	}

	@Override
	public synchronized boolean writeData(String accessPassword, int memBank,
			int ptr, int cnt, String data) {
		if (StringUtility.isEmpty(accessPassword) || StringUtility.isEmpty(data))
			return false;

		// Inventories one tag first and writes to that tag's UII, as the read overload does.
		String tagUii = inventorySingleTagUii();
		if (tagUii == null || tagUii.isEmpty()) {
			return false;
		}
		return writeData(accessPassword, memBank, ptr, cnt, data, tagUii);
	}

	@Override
	public synchronized boolean writeData(String accessPassword, int memBank,
			int ptr, int cnt, String data, String tagUii) {
		if (StringUtility.isEmpty(accessPassword)
				|| StringUtility.isEmpty(data)
				|| StringUtility.isEmpty(tagUii))
			return false;

		char[] password = StringUtility.hexString2Chars(accessPassword);
		char[] tag = StringUtility.hexString2Chars(tagUii);
		char[] writeData = StringUtility.hexString2Chars(data);
		int rel = getDeviceAPI().UHFWriteData(password, (char) memBank, ptr, (char) cnt,
				tag, writeData);
		if (rel != 0) {
			LogUtil.log("writeData() err :", rel, TAG);
			return false;
		}
		return true;
	}

	@Override
	public synchronized boolean killTag(String tagUii) {
		if (StringUtility.isEmpty(tagUii)) {
			return false;
		}

		char[] tag = StringUtility.hexString2Chars(tagUii);
		// Unlike the password overload below, this native call returns a char array whose element
		// 0 is the status.
		char[] res = getDeviceAPI().UHFKillTagSingle(tag);

		if (res[0] != 0) {
			ErrorLog.log(new StringBuilder("killTag() err :"), res[0], TAG);
			return false;
		}

		return true;
	}

	@Override
	public synchronized boolean killTag(String accessPassword, String tagUii) {
		if (StringUtility.isEmpty(accessPassword)
				|| StringUtility.isEmpty(tagUii)) {
			return false;
		}
		char[] password = StringUtility.hexString2Chars(accessPassword);
		char[] tag = StringUtility.hexString2Chars(tagUii);

		int res = getDeviceAPI().UHFKillTag(password, tag);
		if (res == 0) {
			return true;
		} else {
			LogUtil.log("killTag() err :", res, TAG);
			return false;
		}
	}

	@Override
	public synchronized boolean lockMem(String accessPassword, String tagUii) {
		if (StringUtility.isEmpty(accessPassword)
				|| StringUtility.isEmpty(tagUii)) {
			return false;
		}
		char[] password = StringUtility.hexString2Chars(accessPassword);
		char[] tag = StringUtility.hexString2Chars(tagUii);
		// A non-zero status returns false without logging, unlike the other operations.
		char[] rel = getDeviceAPI().UHFLockMemSingle(password, tag);
		if (rel[0] != 0) {
			return false;
		}
		return true;
	}

	@Override
	public synchronized boolean lockMem(String accessPassword, String tagUii,
			String selData) {
		if (StringUtility.isEmpty(accessPassword)
				|| StringUtility.isEmpty(selData)) {
			return false;
		}
		char[] password = StringUtility.hexString2Chars(accessPassword);
		char[] lockFiled = StringUtility.hexString2Chars(tagUii);
		char[] epc = StringUtility.hexString2Chars(selData);
		// tagUii is converted as the lock field and selData as the epc argument; only
		// accessPassword and selData are checked for emptiness.
		int rel = getDeviceAPI().UHFLockMem(password, lockFiled, epc);
		if (rel == 0) {
			return true;
		}

		LogUtil.log("lockMem() err :", rel, TAG);
		return false;
	}

	@Override
	public synchronized boolean startInventoryTag(int flags, int qValue, int session) {
		// All three values are narrowed to char before the native call, which only starts the
		// inventory; tags are collected afterwards through readTagFromBuffer.
		int res = getDeviceAPI().UHFInventory_EX_cnt((char)flags, (char)qValue, (char)session);
		if (res == 0) {
			return true;
		}
		
		LogUtil.log("startInventory() err :", res, TAG);
		return false;
	}

	// Buffer layout: [len][PC + EPC][tidLen][TID][RSSI (2 bytes)]
	@Override
	public synchronized UHFTAGInfo readTagFromBuffer() {
		// The buffer is zeroed first so that bytes from a previous, longer tag cannot be read as
		// part of this one.
		for (int i = 0; i < receiveBuffer.length; i++) {
			receiveBuffer[i] = 0;
		}
		// res is the number of bytes received; zero or a negative value means no tag is available.
		int res = getDeviceAPI().UHFGetReceived_EX2(receiveBuffer);
		if (res <= 0) {
			return null;
		}

		// Clamps res so that the later length checks compare against bytes that really fit in the
		// buffer.
		if (res > receiveBuffer.length) {
			res = receiveBuffer.length;
		}
		// Byte 0 is the PC+EPC length, read as unsigned. The check below makes sure the length
		// byte, the PC+EPC and the TID-length byte all fit.
		int epcLen = receiveBuffer[0] & 0xFF;
		if (epcLen + 2 > receiveBuffer.length) {
			return null;
		}
		byte[] epcBuffer = Arrays.copyOfRange(receiveBuffer, 1, epcLen + 1);

		// At least 2 bytes are needed for the PC. With exactly 2 bytes, the EPC becomes an empty
		// string.
		if (epcBuffer != null && epcBuffer.length >= 2) {
			UHFTAGInfo uhftagInfo = new UHFTAGInfo();
			String epcAll = StringUtility.bytesHexString(epcBuffer, epcBuffer.length);
			// The first 4 hex characters (2 bytes) form the PC and the rest form the EPC.
			uhftagInfo.setEPC(epcAll.substring(4, epcAll.length()));
			uhftagInfo.setPc(epcAll.substring(0, 4));

			// The TID-length byte follows the PC+EPC, at offset epcLen + 1.
			int tidLen = receiveBuffer[epcBuffer.length + 1] & 0xFF;
			if (tidLen > 0) {

				// The TID is set only if the received count covers it; otherwise the tag is
				// returned without a TID or RSSI.
				if (res >= (2 + epcBuffer.length + tidLen)) {
					byte[] tidBuffer = Arrays.copyOfRange(receiveBuffer, epcBuffer.length + 2,
							epcBuffer.length + 2 +  tidLen);
					uhftagInfo.setTid(StringUtility.bytesHexString(tidBuffer, tidBuffer.length));

					// The RSSI is read only if its 2 bytes also lie within the received count.
					if (res >= (2 + epcBuffer.length + tidLen + 2)) {
						byte[] rssiBuffer = Arrays.copyOfRange(receiveBuffer, epcBuffer.length + 2 + tidLen,
								2 + epcBuffer.length + tidLen + 2);
								// The 2 bytes are read as a big-endian unsigned value and
								// subtracted from 65535, then divided by 10. For example, FF 9C is
								// 65436, which gives 99 / 10 = 9.9 and is shown as "-9.90".
								float rssi = (65535 - Integer.parseInt(StringUtility.bytesHexString(rssiBuffer, rssiBuffer.length), 16)) / 10.0F;
								String rssiString = "N/A";
							// Values outside the open range 0 to 200 are reported as "N/A".
							if (rssi < 200 && rssi > 0) {
								DecimalFormat df = new DecimalFormat("##0.00");
								rssiString = "-" + df.format(rssi);
							}
							uhftagInfo.setRssi(rssiString);
					}
				}

			} else {
				// With no TID, the 2 RSSI bytes sit directly after the TID-length byte and are
				// decoded the same way.
				if (res >= 2 + epcBuffer.length + 2) {
					byte[] rssiBuffer = Arrays.copyOfRange(receiveBuffer, 2 + epcBuffer.length,
							2 + epcBuffer.length + 2);
					float rssi = (65535 - Integer.parseInt(StringUtility.bytesHexString(rssiBuffer, rssiBuffer.length), 16)) / 10.0F;
					String rssiString = "N/A";
					if (rssi < 200 && rssi > 0) {
						DecimalFormat df = new DecimalFormat("##0.00");
						rssiString = "-" + df.format(rssi);
					}
					uhftagInfo.setRssi(rssiString);
				}
			}
			return uhftagInfo;
		}
		return null;
	}

	@Override
	public synchronized UHFTAGInfo inventorySingleTag() {
		char[] res = getDeviceAPI().UHFInventorySingle();
		if (res[0] != 0) {
			ErrorLog.log(new StringBuilder("inventorySingleTag() err :"), res[0], TAG);
			return null;
		}
		Log.d(TAG,"inventorySingleTag() data :" + StringUtility.chars2HexString(res, res.length));

		// res[1] is the data length counted from index 2. Copying from index 4 drops two more
		// chars than inventorySingleTagUii does: for res[1] = 14 this copies indices 4 to 16,
		// while the UII method copies indices 2 to 16.
		char[] epcBuffer = Arrays.copyOfRange(res, 4, res[1] + 2);
		UHFTAGInfo uhftagInfo = new UHFTAGInfo();
		uhftagInfo.setEPC(StringUtility.chars2HexString(epcBuffer, epcBuffer.length));
		return uhftagInfo;
	}

	@Override
	public synchronized String inventorySingleTagUii() {
		char[] res = getDeviceAPI().UHFInventorySingle();
		if (res[0] != 0) {
			ErrorLog.log(new StringBuilder("inventorySingleTag() err :"), res[0], TAG);
			return null;
		}

		// Returns the whole data section, indices 2 to res[1] + 2, as a hex string.
		char[] epcBuffer = Arrays.copyOfRange(res, 2, res[1] + 2);
		return StringUtility.chars2HexString(epcBuffer, epcBuffer.length);
	}

	@Override
	public synchronized int getFrequencyMode() {
		char[] res = getDeviceAPI().UHFGetFrequency_Ex();
		// A null result skips both logging and mapping and falls through to -1.
		if (res != null && res[0] == 0) {
			int mode = res[1];
			LogUtil.log("getFrequencyMode() freMode=",mode,TAG);
			// Maps the native code to the interface value: 0 gives 2, 1 gives 1, 2 gives 4 and 4
			// gives 8. Any other code leaves the switch and returns -1.
			switch (mode) {
				case 0:
					return 2;
				case 1:
					return 1;
				case 2:
					return 4;
				case 4:
					return 8;
			}
		} else if (res != null) {
			ErrorLog.log(new StringBuilder("getFrequencyMode() err :"), res[0], TAG);
		}
		return -1;
	}

	@Override
	public synchronized boolean setFrequencyMode(int mode) {
		// This is the inverse of the mapping in getFrequencyMode; fre stays -1 for any mode
		// outside 1, 2, 4 and 8.
		int fre = -1;

		switch (mode) {
			case 2:
				fre = 0;
				break;
			case 1:
				fre = 1;
				break;
			case 4:
				fre = 2;
				break;
			case 8:
				fre = 4;
				break;
		}
		LogUtil.log("setFrequencyMode() FreqValue=",fre,TAG);
		// An unsupported mode is rejected after logging, without calling the native layer.
		if (fre == -1) {
			return false;
		}

		int res = getDeviceAPI().UHFSetFrequency_EX((char)fre);
		if (res == 0) {
			return true;
		} else {
			LogUtil.log("setFrequencyMode() err :", res, TAG);
			return false;
		}
	}
}
