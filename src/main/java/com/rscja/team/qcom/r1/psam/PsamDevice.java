/*
 * Drives PSAM card slots through a USB transceiver. Each call sends a frame made of a one-byte
 * command code and the slot number (plus the APDU bytes for transferCmd), then reads the reply
 * through sendAndReceiveDefault. A reply counts as success when its second byte is 0. The init and
 * free methods return that result as a boolean, while reset and transferCmd return the reply bytes
 * after the first two, or null on failure.
 */
package com.rscja.team.qcom.r1.psam;

import com.rscja.team.qcom.r1.IPSAM;
import com.rscja.team.qcom.usb.UhfUsbDevice;

import java.util.Arrays;

/**
 * PSAM实现
 */
public class PsamDevice implements IPSAM {

	public final int initCmd = 0xF0;
	public final int freeCmd = 0xF1;
	public final int resetCmd = 0xF2;
	public final int transferCmdCode = 0xF3;

	/**
	 * All four commands go through this one transceiver in the order callers invoke them, and this
	 * class adds no locking around it.
	 */
	public UhfUsbDevice transceiver;

	public PsamDevice(UhfUsbDevice transceiver) {
		this.transceiver = transceiver;

	}

	public boolean init(byte slotNo) {
		byte[] senddata = new byte[2];
		senddata[0] = (byte) initCmd;
		senddata[1] = slotNo;

		byte[] result = transceiver.sendAndReceiveDefault(senddata);
		if (result != null && result[1] == 0)
			return true;
		return false;
	}

	public boolean free(byte slotNo) {
		byte[] senddata = new byte[2];
		senddata[0] = (byte) freeCmd;
		senddata[1] = slotNo;

		byte[] result = transceiver.sendAndReceiveDefault(senddata);
		if (result != null && result[1] == 0)
			return true;
		return false;
	}

	public byte[] reset(byte slotNo) {
		byte[] senddata = new byte[2];
		senddata[0] = (byte) resetCmd;
		senddata[1] = slotNo;

		byte[] result = transceiver.sendAndReceiveDefault(senddata);
		if (result != null && result[1] == 0) {
			// Strips the two header bytes: a reply {x, 0, 0x3B, 0x9F} yields {0x3B, 0x9F}, and a
			// reply of exactly two bytes yields an empty array.
			return Arrays.copyOfRange(result, 2, result.length);
		}
		return null;
	}

	public byte[] transferCmd(byte slotNo, byte[] cmdadpu) {

		// The frame is two header bytes plus the APDU, so a 5-byte APDU gives a 7-byte frame; a
		// null APDU throws NullPointerException here.
		byte[] senddata = new byte[cmdadpu.length + 2];
		senddata[0] = (byte) transferCmdCode;
		senddata[1] = slotNo;

		for (int i = 0; i < cmdadpu.length; i++) {
			senddata[i + 2] = cmdadpu[i];
		}

		byte[] result = transceiver.sendAndReceiveDefault(senddata);
		if (result != null && result[1] == 0) {
			return Arrays.copyOfRange(result, 2, result.length);
		}
		return null;
	}

}
