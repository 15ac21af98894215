/*
 * Drives a USB-attached reader through ISO 14443 Type A card operations by building short command
 * frames and sending them through the shared channel. Each method sends one frame except
 * requestTypeA, which runs request, anticollision and select in that order and stops at the first
 * failure. Replies are judged by byte 1, where 0 means success, and most methods hand back the
 * payload from byte 2 on, or null or false when the reply is missing or the status is non-zero. A
 * second group of methods wraps FM11NT page read, page write and authentication commands behind an
 * 0xE0 prefix.
 */
package com.rscja.team.qcom.r1.protocol;

import com.rscja.deviceapi.entity.HF14443RequestEntity;
import com.rscja.deviceapi.exception.RFIDArgumentException;
import com.rscja.deviceapi.interfaces.IHF14443A;
import com.rscja.team.qcom.usb.UsbFrameProtocol;
import com.rscja.team.qcom.utility.LogUtility_qcom;

public class Hf14443AReader extends RfidCommandBase implements IHF14443A {

	/**
	 * All commands share this channel; sendDefaultCommand returns the reply frame, whose byte 1 is
	 * the status and whose data starts at byte 2.
	 */
	private UsbFrameProtocol channel = null;
	private static final String TAG = "HF14443A";

	public Hf14443AReader(UsbFrameProtocol channel) {
		super();
		this.channel = channel;
	}

	@Override
	public HF14443RequestEntity requestTypeA() {
		// The default 0x52 is the same value the overload falls back to for any code other than
		// 0x26.
		return this.requestTypeA(0x52);
	}

	@Override
	public HF14443RequestEntity requestTypeA(int cmd) {
		byte[] back = null;

		// only REQA (0x26) is taken as given, anything else becomes WUPA (0x52)
		if (cmd != 0x26) {
			cmd = 0x52;
		}

		byte[] rev = null;

		byte[] data = { 0x40, (byte) cmd };
		back = channel.sendDefaultCommand(data);
		if (back != null && back[1] == 0) {
			rev = java.util.Arrays.copyOfRange(back, 2, back.length);
		} else {
			LogUtility_qcom.myLogDebug(TAG, "not found card!");
			return null;
		}

		byte[] uid = null;

		// Anticollision has to follow a successful request, and select has to follow
		// anticollision. The reply payload, without the command and status bytes, is kept as the UID.
		data = new byte[] { 0x42 };
		back = channel.sendDefaultCommand(data);
		if (back != null && back[1] == 0) {
			uid = java.util.Arrays.copyOfRange(back, 2, back.length);
		} else {
			LogUtility_qcom.myLogDebug(TAG, "anticoll fail!");
			return null;
		}

		// Only the status of the select reply matters; its payload is not kept in the entity.
		data = new byte[] { 0x43 };
		back = channel.sendDefaultCommand(data);
		if (back == null || back[1] != 0) {
			LogUtility_qcom.myLogDebug(TAG, "selectType fail!");
			return null;
		}

		return HF14443RequestEntity.builder(rev, uid);
	}

	@Override
	public boolean authentication(byte type, byte block, byte[] key) throws RFIDArgumentException {
		// The key must be exactly 6 bytes; it follows the 0x45 code, the key type and the block
		// number, making a 9-byte frame.
		if (key == null || key.length != 6) {
			LogUtility_qcom.myLogDebug(TAG, "invalid parameter!");
			throw new RFIDArgumentException("invalid parameter!");
		}

		byte[] back = null;

		byte[] data = { 0x45, type, block, key[0], key[1], key[2], key[3], key[4], key[5] };
		back = channel.sendDefaultCommand(data);
		if (back != null && back[1] == 0) {
			return true;
		} else {
			LogUtility_qcom.myLogDebug(TAG, "authentication null!");
			return false;
		}
	}

	@Override
	public byte[] readBlock(byte block) {
		byte[] back = null;

		byte[] data = { 0x46, block };
		back = channel.sendDefaultCommand(data);
		if (back != null && back[1] == 0) {
			return java.util.Arrays.copyOfRange(back, 2, back.length);
		} else {
			LogUtility_qcom.myLogDebug(TAG, "readBlock fail!");
			return null;
		}
	}

	@Override
	public boolean writeBlock(byte block, byte[] data) throws RFIDArgumentException {
		// Exactly 16 data bytes are accepted, so the frame is 18 bytes: 0x47, the block number,
		// then the data.
		if (data == null || data.length != 16) {
			LogUtility_qcom.myLogDebug(TAG, "invalid parameter!");
			throw new RFIDArgumentException("invalid parameter!");
		}

		byte[] back = null;
		byte[] sendBuffer = new byte[2 + data.length];
		sendBuffer[0] = 0x47;
		sendBuffer[1] = block;
		for (int i = 2; i < sendBuffer.length; i++) {
			sendBuffer[i] = data[i - 2];
		}

		back = channel.sendDefaultCommand(sendBuffer);
		if (back != null && back[1] == 0) {
			return true;
		} else {
			LogUtility_qcom.myLogDebug(TAG, "writeBlock fail!");
			return false;
		}
	}

	@Override
	public byte[] ratsTypeA() {
		byte[] back = null;

		byte[] data = { 0x50 };
		back = channel.sendDefaultCommand(data);
		if (back != null && back[1] == 0) {
			return java.util.Arrays.copyOfRange(back, 2, back.length);
		} else {
			LogUtility_qcom.myLogDebug(TAG, "ratsTypeA fail!");
			return null;
		}
	}

	@Override
	public byte[] cpuCommand(byte[] data) {
		byte[] back = null;

		// The bytes are copied unchanged after the 0x67 code, the same prefix
		// Hf14443BReader.sendCommand uses; data must not be null.
		byte[] buf = new byte[data.length + 1];
		buf[0] = 0x67;
		for (int i = 0; i < data.length; i++) {
			buf[i + 1] = data[i];
		}

		back = channel.sendDefaultCommand(buf);
		if (back != null && back[1] == 0) {
			return java.util.Arrays.copyOfRange(back, 2, back.length);

		} else {
			LogUtility_qcom.myLogDebug(TAG, "cpuCommand fail!");
			return null;
		}
	}

	public HF14443RequestEntity activateTypeA(byte cid) {
		byte[] back = null;

		byte[] data = { 0x41, cid };
		back = channel.sendDefaultCommand(data);
		if (back != null && back[1] == 0) {
			// Reply bytes 2 and 3 form the first field; byte 4 is a length n, and the n bytes from
			// index 5 form the second, so back[4] = 4 takes bytes 5 to 8.
			return HF14443RequestEntity.builder(java.util.Arrays.copyOfRange(back, 2, 4),
					java.util.Arrays.copyOfRange(back, 5, (back[4] & 0xff) + 5));
		} else {
			LogUtility_qcom.myLogDebug(TAG, "activateTypeA null!");
			return null;
		}
	}

	public byte[] readFm11Nt(byte p) {
		byte[] back = null;

		// The page address p follows the 0xE0 prefix and the 0x30 command byte.
		byte[] data = { (byte) 0xE0, 0x30, p };
		back = channel.sendDefaultCommand(data);
		if (back != null && back[1] == 0) {
			if (back.length < 4) {
				LogUtility_qcom.myLogDebug(TAG, "fm11NTRead data.length<4!");
				return null;
			}

			// The copy runs from index 2 to length minus 2, leaving out the first two and last two
			// bytes; a 4-byte reply gives an empty array, and the check above keeps the range from
			// being reversed.
			int length = back.length - 2;
			return java.util.Arrays.copyOfRange(back, 2, length);

		} else {
			LogUtility_qcom.myLogDebug(TAG, "fm11NTRead null!");
			return null;
		}
	}

	public byte[] readFm11NtFast(int startAdd, int count) {
		byte[] back = null;

		// Only the low byte of startAdd and of count is sent.
		byte[] data = { (byte) 0xE0, 0x3A, (byte) startAdd, (byte) count };
		back = channel.sendDefaultCommand(data);
		if (back != null && back[1] == 0) {
			if (back.length < 4) {
				LogUtility_qcom.myLogDebug(TAG, "fm11NTReadFast data.length<4!");
				return null;
			}

			int length = back.length - 2;
			return java.util.Arrays.copyOfRange(back, 2, length);

		} else {
			LogUtility_qcom.myLogDebug(TAG, "fm11NTReadFast null!");
			return null;
		}
	}

	public boolean writeFm11NtPage(byte block, byte[] data) {
		byte[] back = null;

		// data must hold at least 4 bytes; only data[0] to data[3] follow the 0xA2 code and the
		// page number.
		byte[] buf = { (byte) 0xE0, (byte) 0xA2, (byte) block, data[0], data[1], data[2], data[3] };
		back = channel.sendDefaultCommand(buf);
		if (back != null && back[1] == 0) {
			return true;
		} else {
			LogUtility_qcom.myLogDebug(TAG, "fm11NTWritePage null!");
			return false;
		}
	}

	public boolean authenticateFm11Nt(byte[] u8Key) {
		byte[] back = null;

		// Only the first 4 bytes of u8Key are sent, so the array needs at least 4.
		byte[] data = { (byte) 0xE0, 0x1B, u8Key[0], u8Key[1], u8Key[2], u8Key[3] };
		back = channel.sendDefaultCommand(data);
		if (back != null && back[1] == 0) {
			return true;
		} else {
			LogUtility_qcom.myLogDebug(TAG, "fm11NTAuthen null!");
			return false;
		}
	}

}
