/*
 * Builds the command-161 frames for sub-codes 0x10 and 0x11 and checks their replies. The payload
 * is two bytes: the sub-code followed by the low byte of param. A reply is accepted only if it
 * begins with the sub-code followed by 0x01.
 */
package com.rscja.team.qcom.rs232utils;

/**
 * Builds and checks the 161 setting commands with sub-codes 0x10 and 0x11.
 */
public class Rs232SettingCommandsB extends Rs232Command {
	/**
	 * setOption16
	 *
	 * @param param
	 * @return
	 */
	public byte[] setOption16(int param) {
		byte payload[] = {0x10, (byte) param};
		return makeSendData(161, payload);
	}

	public boolean isOption16Ok(byte[] data) {
		// The length check comes before any indexing, so a null or one-byte reply returns false
		// instead of throwing.
		if (data != null && data.length >= 2 && data[0] == (byte) 0x10 && data[1] == (byte) 0x01) {
			return true;
		} else {
			return false;
		}
	}

	public byte[] setOption17(int param) {
		byte payload[] = {0x11, (byte) param};

		return makeSendData(161, payload);
	}

	public boolean isOption17Ok(byte[] data) {
		if (data != null && data.length >= 2 && data[0] == (byte) 0x11 && data[1] == (byte) 0x01) {
			return true;
		} else {
			return false;
		}
	}

}
