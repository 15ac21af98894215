/*
 * Sends three frames for the 14443B interface through the shared USB channel: a reset, a UID
 * request and a raw command pass-through. Each returns the reply payload from byte 2 on, or null
 * when there is no reply or the status byte at index 1 is non-zero.
 */
package com.rscja.team.qcom.r1.protocol;

import com.rscja.deviceapi.interfaces.IHF14443B;
import com.rscja.team.qcom.usb.UsbFrameProtocol;
import com.rscja.team.qcom.utility.LogUtility_qcom;

public class Hf14443BReader extends RfidCommandBase implements IHF14443B {

	private UsbFrameProtocol channel = null;
	private static final String TAG = "HF14443B";

	public Hf14443BReader(UsbFrameProtocol channel) {
		super();
		this.channel = channel;
	}

	@Override
	public byte[] resetTypeB() {
		byte[] back = null;

		// Reset and UID request carry the same three argument bytes 1, 0, 0 after their command
		// codes.
		byte[] data = { 0x64, 1, 0, 0 };
		back = channel.sendDefaultCommand(data);
		if (back != null && back[1] == 0) {
			return java.util.Arrays.copyOfRange(back, 2, back.length);
		} else {
			LogUtility_qcom.myLogDebug(TAG, "resetTypeB fail!");
			return null;
		}
	}

	@Override
	public byte[] getUidTypeB() {
		byte[] back = null;

		byte[] data = { 0x65, 1, 0, 0 };
		back = channel.sendDefaultCommand(data);
		if (back != null && back[1] == 0) {
			return java.util.Arrays.copyOfRange(back, 2, back.length);
		} else {
			LogUtility_qcom.myLogDebug(TAG, "getUidTypeB fail!");
			return null;
		}
	}

	@Override
	public byte[] sendCommand(byte[] cmd) {
		byte[] back = null;

		// cmd must not be null; its bytes go unchanged after the 0x67 code.
		byte[] data = new byte[1 + cmd.length];
		data[0] = 0x67;
		System.arraycopy(cmd, 0, data, 1, cmd.length);
		back = channel.sendDefaultCommand(data);
		if (back != null && back[1] == 0) {
			return java.util.Arrays.copyOfRange(back, 2, back.length);
		} else {
			LogUtility_qcom.myLogDebug(TAG, "sendCommand fail!");
			return null;
		}
	}

}
