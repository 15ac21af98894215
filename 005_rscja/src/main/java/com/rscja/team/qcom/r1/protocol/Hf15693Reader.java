/*
 * Builds ISO 15693 tag command frames for a USB reader and sends them through the shared channel.
 * Each private raw method assembles a frame of command code, mode byte, optional 8-byte UID and
 * arguments; modes 0, 1, 4, 5 and 8 omit the UID, while the other modes up to 10 require it. The
 * public methods pick the mode from the tag type that request15693 stores in the entity, so read,
 * write, writeAFI and writeDsfid expect an entity built by request15693. AFI and DSFID writes are
 * confirmed by reading system information back through getSystemInfo.
 */
package com.rscja.team.qcom.r1.protocol;

import com.rscja.deviceapi.entity.HF15693RequestEntity;
import com.rscja.deviceapi.interfaces.IHF15693;
import com.rscja.team.qcom.usb.UsbFrameProtocol;
import com.rscja.team.qcom.utility.LogUtility_qcom;
import com.rscja.utility.StringUtility;

public class Hf15693Reader extends RfidCommandBase implements IHF15693 {

	private UsbFrameProtocol channel = null;
	private static final String TAG = "HF15693";

	public Hf15693Reader(UsbFrameProtocol channel) {
		super();
		this.channel = channel;
	}

	/**
	 * Writes the AFI and checks it against the system information read back.
	 * Modes 0, 1, 4, 5 and 8 send no UID; all other modes need an 8-byte UID.
	 */
	private boolean writeAfiRaw(int trouts, byte[] uid, int uidLength, int afi) {
		int idx = 0;
		int i = 0;
		byte[] buffer = new byte[256];
		byte[] back = null;
		byte[] info = null;

		// Modes above 10 are rejected before anything is sent, the same limit each raw method
		// applies.
		if (trouts > 10) {
			return false;
		}

		buffer[idx++] = (byte) 0xA7;
		buffer[idx++] = (byte) trouts;
		// In these five modes no UID is sent, so mode 0 with AFI 0x07 gives the frame A7 00 07;
		// any other mode puts the 8 UID bytes before the AFI.
		if ((trouts == 0) || (trouts == 1) || (trouts == 4)
				|| (trouts == 5) || (trouts == 8)) {
			buffer[idx++] = (byte) afi;
		} else {
			if (uidLength != 8) {
				return false;
			}
			for (i = 0; i < uidLength; i++) {
				buffer[idx++] = uid[i];
			}
			buffer[idx++] = (byte) afi;
		}

		byte[] inforucode = java.util.Arrays.copyOf(buffer, idx);
		back = channel.sendDefaultCommand(inforucode);
		if (back != null && back[1] == 0) {
			LogUtility_qcom.myLogDebug(TAG, "HF15693WriteAFI ==> GetSystemInfo!");
			// The write is confirmed by reading system information in the same mode and comparing
			// its byte 10 with afi; a write whose read-back fails or differs returns false.
			info = getSystemInfo(trouts, uid);
			if (info != null) {
				LogUtility_qcom.myLogDebug(TAG, "HF15693WriteAFI ==> sysInfo=" + StringUtility.bytesHexString(info));
			}
			if ((info != null) && (info[10] == afi)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Reads count blocks from offset; mode 8 sends a two-byte offset.
	 */
	private byte[] readRaw(int trouts, byte[] uid, int uidLength, int offset, int count) {
		byte[] buffer = new byte[256];
		byte[] back = null;
		int idx = 0, i = 0;

		if (trouts > 10) {
			return null;
		}

		buffer[idx++] = (byte) 0xA2;
		buffer[idx++] = (byte) trouts;
		if ((trouts == 0) || (trouts == 1) || (trouts == 4)
				|| (trouts == 5)) {
			buffer[idx++] = (byte) offset;
			buffer[idx++] = (byte) count;
		} else if (trouts == 8) {
			// Mode 8 sends the offset as two bytes, low byte first, so offset 0x0123 goes out as
			// 23 01, followed by one count byte.
			buffer[idx++] = (byte) (offset & 0Xff);
			buffer[idx++] = (byte) ((offset >> 8) & 0Xff);
			buffer[idx++] = (byte) (count & 0Xff);
		} else {
			if (uidLength != 8) {
				return null;
			}
			for (i = 0; i < uidLength; i++) {
				buffer[idx++] = uid[i];
			}
			buffer[idx++] = (byte) offset;
			buffer[idx++] = (byte) count;
		}

		byte[] inforucode = java.util.Arrays.copyOf(buffer, idx);
		back = channel.sendDefaultCommand(inforucode);
		if (back != null && back[1] == 0) {
			if (back[1] == 0) {
				// The data starts at index 3, skipping byte 2 as well as the command and status
				// bytes.
				return java.util.Arrays.copyOfRange(back, 3, back.length);
			}
		} else {
			LogUtility_qcom.myLogDebug(TAG, "HF15693Read fail!");
		}
		return null;
	}

	/**
	 * Writes count blocks from offset; the data is padded up to whole 4-byte blocks.
	 * Returns 0 on success, -2 for a bad UID length and -1 otherwise.
	 */
	private int writeRaw(int trouts, byte[] uid, int uidLength, int offset, int count, byte[] data, int datalen) {
		byte[] buffer = new byte[256];
		byte[] back = null;
		int idx = 0, i = 0;
		byte cplen = 0;

		if (trouts > 10) {
			return -1;
		}

		buffer[idx++] = (byte) 0xA3;
		buffer[idx++] = (byte) trouts;
		// cplen is the number of data bytes to copy, at most count*4. If fewer whole blocks are
		// supplied, datalen is rounded up to a multiple of 4; for example, datalen 5 with count 3
		// gives 8, and the bytes past a 5-byte array are sent as zero.
		if (datalen % 4 == 0) {
			if (count > (datalen / 4)) {
				cplen = (byte) datalen;
			} else {
				cplen = (byte) (count * 4);
			}
		} else {
			if (count > (datalen / 4 + 1)) {
				cplen = (byte) (datalen + (4 - datalen % 4));
			} else {
				cplen = (byte) (count * 4);
			}
		}

		if ((trouts == 0) || (trouts == 1) || (trouts == 4)
				|| (trouts == 5)) {
			buffer[idx++] = (byte) offset;
			buffer[idx++] = (byte) count;
		} else if (trouts == 8) {
			buffer[idx++] = (byte) (offset & 0Xff);
			buffer[idx++] = (byte) ((offset >> 8) & 0Xff);
			buffer[idx++] = (byte) (count & 0Xff);
		} else {
			if (uidLength != 8) {
				return -2;
			}
			for (i = 0; i < uidLength; i++) {
				buffer[idx++] = uid[i];
			}
			buffer[idx++] = (byte) offset;
			buffer[idx++] = (byte) count;
		}

		// Positions past the end of data are sent as 0, so the frame always carries cplen data
		// bytes.
		for (i = 0; i < cplen; i++) {
			buffer[idx++] = (i < data.length) ? data[i] : 0;
		}

		byte[] inforucode = java.util.Arrays.copyOf(buffer, idx);
		back = channel.sendDefaultCommand(inforucode);
		if (back != null && back[1] == 0) {
			if (back[1] == 0)
				return 0;
		} else {
			LogUtility_qcom.myLogDebug(TAG, "HF15693Write fail!");
		}
		return -1;
	}

	/**
	 * Locks the AFI.
	 */
	private boolean lockAfiRaw(int trouts, byte[] uid, int uidLength) {
		byte[] buffer = new byte[256];
		byte[] back = null;
		int idx = 0, i = 0;

		if (trouts > 10) {
			return false;
		}

		buffer[idx++] = (byte) 0xA8;
		buffer[idx++] = (byte) trouts;
		if ((trouts == 0) || (trouts == 1) || (trouts == 4)
				|| (trouts == 5) || (trouts == 8)) {
		} else {
			if (uidLength != 8) {
				return false;
			}
			for (i = 0; i < uidLength; i++) {
				buffer[idx++] = uid[i];
			}
		}

		byte[] inforucode = java.util.Arrays.copyOf(buffer, idx);
		back = channel.sendDefaultCommand(inforucode);
		if (back != null && back[1] == 0) {
			// Locking also needs byte 2 of the reply to be 0, while writeAfiRaw checks only byte 1
			// before reading back.
			if (back[2] == 0) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Writes the DSFID and checks it against the system information read back.
	 */
	private boolean writeDsfidRaw(int trouts, byte[] uid, int uidLength, int dsfid) {
		byte[] buffer = new byte[256];
		int idx = 0, i = 0;
		byte[] back = null;
		byte[] info = null;

		if (trouts > 10) {
			return false;
		}

		buffer[idx++] = (byte) 0xA9;
		buffer[idx++] = (byte) trouts;
		if ((trouts == 0) || (trouts == 1) || (trouts == 4)
				|| (trouts == 5) || (trouts == 8)) {
		} else {
			if (uidLength != 8) {
				return false;
			}
			for (i = 0; i < uidLength; i++) {
				buffer[idx++] = uid[i];
			}
		}
		// The DSFID byte comes right after the mode byte, or after the UID in UID modes.
		buffer[idx++] = (byte) dsfid;

		byte[] inforucode = java.util.Arrays.copyOf(buffer, idx);
		back = channel.sendDefaultCommand(inforucode);
		if (back != null && back[1] == 0) {
			if (back[2] != 0) {
				return false;
			}
			info = getSystemInfo(trouts, uid);
			// The DSFID is confirmed against system information byte 9; a non-zero byte 2 in the
			// write reply returns false without reading back.
			if ((info != null) && (info[9] == dsfid)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Locks the DSFID.
	 */
	private boolean lockDsfidRaw(int trouts, byte[] uid, int uidLength) {
		byte[] buffer = new byte[256];
		byte[] back = null;
		int idx = 0, i = 0;

		if (trouts > 10) {
			return false;
		}

		buffer[idx++] = (byte) 0xAA;
		buffer[idx++] = (byte) trouts;
		if ((trouts == 0) || (trouts == 1) || (trouts == 4)
				|| (trouts == 5) || (trouts == 8)) {
		} else {
			if (uidLength != 8) {
				return false;
			}
			for (i = 0; i < uidLength; i++) {
				buffer[idx++] = uid[i];
			}
		}

		byte[] inforucode = java.util.Arrays.copyOf(buffer, idx);
		back = channel.sendDefaultCommand(inforucode);
		if (back != null && back[1] == 0) {
			if (back[2] == 0)
				return true;
		}
		return false;
	}

	@Override
	public HF15693RequestEntity request15693() {
		byte[] back = null;

		// Inventory is 0xA0 with mode 1 and a zero byte; the payload is taken from byte 2 on, and
		// the UID is the eight bytes after its first two.
		byte[] data = { (byte) 0xA0, 1, 0 };
		back = channel.sendDefaultCommand(data);
		if (back == null || back[1] != 0) {
			LogUtility_qcom.myLogDebug(TAG, "HF15693Inventory fail!");
			return null;
		}
		back = java.util.Arrays.copyOfRange(back, 2, back.length);

		byte[] uid = new byte[8];
		for (int i = 0; i < 8; i++) {
			uid[i] = back[2 + i];
		}

		HF15693RequestEntity.Builder builder = new HF15693RequestEntity.Builder();
		HF15693RequestEntity.TagType type = HF15693RequestEntity.TagType.UNKNOWN;
		// The type is chosen from back[8], the same byte copied into uid[6]; any value other than
		// the four listed leaves UNKNOWN.
		if (back.length > 8) {
			switch (back[8]) {
			case (byte) 0x02:
				type = HF15693RequestEntity.TagType.STLRIS64K;
				break;
			case (byte) 0x04:
				type = HF15693RequestEntity.TagType.ICODE2;
				break;
			case (byte) 0x07:
				type = HF15693RequestEntity.TagType.TI2048;
				break;
			case (byte) 0x16:
				type = HF15693RequestEntity.TagType.EM4033;
				break;
			}
		}
		builder.setType(type);
		builder.setUid(uid);

		// EM4033 tags come back without AFI or DSFID; others read system information in mode 8 for
		// STLRIS64K and mode 0 otherwise, and set both only when the reply is longer than 10
		// bytes.
		if (type == HF15693RequestEntity.TagType.EM4033) {
			return builder.create();
		}

		back = null;
		if (type == HF15693RequestEntity.TagType.STLRIS64K) {
			back = this.getSystemInfo(8, null);
		} else {
			back = this.getSystemInfo(0, null);
		}
		if (back != null && back.length > 10) {
			builder.setAfi(back[10]);
			builder.setDesfid(back[9]);
		}
		return builder.create();
	}

	@Override
	public byte[] read(HF15693RequestEntity entry, int startAdd) {
		byte[] uid = entry.getUid();

		// One block at startAdd is read; EM4033 entries get null with nothing sent, STLRIS64K uses
		// mode 8 with its two-byte offset and all other types mode 0, and entry's UID must not be
		// null because its length is read.
		if (entry.getType() == HF15693RequestEntity.TagType.EM4033) {
			return null;
		}

		if (entry.getType() == HF15693RequestEntity.TagType.STLRIS64K) {
			return this.readRaw(8, uid, uid.length, startAdd, 1);
		}

		return this.readRaw(0, uid, uid.length, startAdd, 1);
	}

	@Override
	public boolean write(HF15693RequestEntity entry, int startAdd, byte[] data) {
		byte[] uid = entry.getUid();

		int ret = 0;

		// Each type writes one block, so a 2-byte array gives cplen 4 with two zero bytes
		// appended, and a 16-byte array sends only its first 4 bytes; uidLength 0 is harmless
		// since modes 0, 4 and 8 send no UID.
		if (entry.getType() == HF15693RequestEntity.TagType.ICODE2) {
			ret = this.writeRaw(0, uid, 0, startAdd, 1, data, (byte) data.length);
		} else if (entry.getType() == HF15693RequestEntity.TagType.TI2048) {
			ret = this.writeRaw(4, uid, 0, startAdd, 1, data, (byte) data.length);
		} else if (entry.getType() == HF15693RequestEntity.TagType.STLRIS64K) {
			ret = this.writeRaw(8, uid, 0, startAdd, 1, data, (byte) data.length);
		} else {
			ret = this.writeRaw(0, uid, 0, startAdd, 1, data, (byte) data.length);
		}

		if (ret == 0) {
			return true;
		}

		return false;
	}

	@Override
	public boolean writeAFI(HF15693RequestEntity entry, byte afi) {
		boolean bRet = false;

		// TI2048 writes in mode 4 and every other type in mode 0, STLRIS64K included, so no UID is
		// passed.
		if (entry.getType() == HF15693RequestEntity.TagType.ICODE2) {
			bRet = this.writeAfiRaw(0, null, 0, afi);
		} else if (entry.getType() == HF15693RequestEntity.TagType.TI2048) {
			bRet = this.writeAfiRaw(4, null, 0, afi);
		} else if (entry.getType() == HF15693RequestEntity.TagType.STLRIS64K) {
			bRet = this.writeAfiRaw(0, null, 0, afi);
		} else {
			bRet = this.writeAfiRaw(0, null, 0, afi);
		}

		return bRet;
	}

	@Override
	public boolean lockAFI() {
		// The lock is sent in mode 0 without a UID, whatever tag was found.
		return this.lockAfiRaw(0, null, 0);
	}

	@Override
	public boolean writeDsfid(HF15693RequestEntity entry, byte dsfid) {
		boolean bRet = false;

		if (entry.getType() == HF15693RequestEntity.TagType.ICODE2) {
			bRet = this.writeDsfidRaw(0, null, 0, dsfid);
		} else if (entry.getType() == HF15693RequestEntity.TagType.TI2048) {
			bRet = this.writeDsfidRaw(4, null, 0, dsfid);
		} else if (entry.getType() == HF15693RequestEntity.TagType.STLRIS64K) {
			bRet = this.writeDsfidRaw(0, null, 0, dsfid);
		} else {
			bRet = this.writeDsfidRaw(0, null, 0, dsfid);
		}

		return bRet;
	}

	@Override
	public boolean lockDsfid() {
		return this.lockDsfidRaw(0, null, 0);
	}

	/**
	 * Reads the tag's system information; DSFID is at index 9 and AFI at index 10.
	 */
	public byte[] getSystemInfo(int trouts, byte[] uid) {
		byte[] buffer = new byte[512];
		int idx = 0, i = 0;
		byte[] back = null;

		if (trouts > 10)
			return null;

		buffer[idx++] = (byte) 0xAB;
		buffer[idx++] = (byte) trouts;
		if ((trouts == 0) || (trouts == 1) || (trouts == 4)
				|| (trouts == 5) || (trouts == 8)) {
		} else {
			// In UID modes the length of uid itself is checked, as there is no separate length
			// argument.
			if (uid.length != 8) {
				return null;
			} else {
				for (i = 0; i < uid.length; i++) {
					buffer[idx++] = uid[i];
				}
				buffer = java.util.Arrays.copyOf(buffer, idx);
			}
		}

		byte[] inforucode = java.util.Arrays.copyOf(buffer, idx);
		back = channel.sendDefaultCommand(inforucode);
		// Success needs both byte 1 and byte 2 of the reply to be 0; the result starts at reply
		// index 3, so its index 9 and 10 are reply bytes 12 and 13.
		if (back != null && back[1] == 0 && back[2] == 0) {
			return java.util.Arrays.copyOfRange(back, 3, back.length);
		}
		LogUtility_qcom.myLogDebug(TAG, "GetSystemInfo fail!");
		return null;

	}

}
