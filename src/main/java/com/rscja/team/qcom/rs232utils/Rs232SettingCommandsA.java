/*
 * Builds request frames for six settings with sub-codes 0x0E through 0x13 and checks their
 * replies. Each setOptionN puts its sub-code and the low 8 bits of param into a two-byte payload
 * and passes it to the inherited makeSendData under command 161. Each isOptionNOk accepts a reply
 * only when it is non-null, at least two bytes long, starts with the same sub-code and has 0x01 as
 * its second byte.
 */
package com.rscja.team.qcom.rs232utils;

/**
 * Builds and checks the 161 setting commands with sub-codes 0x0E to 0x13.
 */
public class Rs232SettingCommandsA extends Rs232Command {

	public byte[] setOption14(int param) {
		// The cast keeps only the low byte, so param 300 (0x12C) is sent as 0x2C and -1 as 0xFF.
		byte payload[] = { 0x0E, (byte) param };

		return makeSendData(161, payload);
	}

	public boolean isOption14Ok(byte[] data) {
		// For example {0x0E, 0x01, ...} returns true, while {0x0E, 0x00}, a one-byte array, or a
		// reply carrying another sub-code returns false.
		if (data != null && data.length >= 2 && data[0] == (byte) 0x0E && data[1] == (byte) 0x01) {
			return true;
		} else {
			return false;
		}
	}

	public byte[] setOption15(int param) {
		byte payload[] = { 0x0F, (byte) param };

		return makeSendData(161, payload);
	}

	public boolean isOption15Ok(byte[] data) {
		if (data != null && data.length >= 2 && data[0] == (byte) 0x0F && data[1] == (byte) 0x01) {
			return true;
		} else {
			return false;
		}
	}

	public byte[] setOption16(int param) {
		byte payload[] = { 0x10, (byte) param };

		return makeSendData(161, payload);
	}

	public boolean isOption16Ok(byte[] data) {
		if (data != null && data.length >= 2 && data[0] == (byte) 0x10 && data[1] == (byte) 0x01) {
			return true;
		} else {
			return false;
		}
	}

	public byte[] setOption17(int param) {
		byte payload[] = { 0x11, (byte) param };

		return makeSendData(161, payload);
	}

	public boolean isOption17Ok(byte[] data) {
		if (data != null && data.length >= 2 && data[0] == (byte) 0x11 && data[1] == (byte) 0x01) {
			return true;
		} else {
			return false;
		}
	}


	/**
	 * Follows the same layout as the setters above, with sub-code 0x12.
	 */
	public byte[] setOption18(int param) {
		byte payload[] = { 0x12, (byte) param };

		return makeSendData(161, payload);
	}

	public boolean isOption18Ok(byte[] data) {
		if (data != null && data.length >= 2 && data[0] == (byte) 0x12 && data[1] == (byte) 0x01) {
			return true;
		} else {
			return false;
		}
	}


	public byte[] setOption19(int param) {
		byte payload[] = { 0x13, (byte) param };

		return makeSendData(161, payload);
	}

	/**
	 * This is the last sub-code in the range; {0x13, 0x01} passes and anything else fails.
	 */
	public boolean isOption19Ok(byte[] data) {
		if (data != null && data.length >= 2 && data[0] == (byte) 0x13 && data[1] == (byte) 0x01) {
			return true;
		} else {
			return false;
		}
	}
}
