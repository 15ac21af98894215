/*
 * Reads tag identity and system information, reads and writes blocks, and writes and locks AFI and
 * DSFID values over a UhfUsbDevice. read, write, writeAFI and writeDsfid choose a mode byte from
 * the tag type in an HF15693RequestEntity, which request15693 builds, and then call the public
 * frame builders. Those builders share one layout: command byte, mode byte, an 8-byte uid only for
 * modes other than 0x00, 0x01, 0x04, 0x05 and 0x08, and then their arguments. A mode above 10 is
 * rejected before anything is sent. The AFI and DSFID writes report success only after
 * getSystemInfo reads the new value back.
 */
package com.rscja.team.qcom.rfid.hf;

import com.rscja.deviceapi.HexLogger;
import com.rscja.deviceapi.entity.HF15693RequestEntity;
import com.rscja.deviceapi.entity.HF15693RequestEntity.TagType;
import com.rscja.deviceapi.interfaces.IHF15693;
import com.rscja.team.qcom.usb.UhfUsbDevice;
import com.rscja.team.qcom.utility.LogUtility_qcom;

import java.util.Arrays;

/**
 * Holds no state besides channel. The tag type travels in the HF15693RequestEntity that the caller
 * passes back in.
 */
@SuppressWarnings("all")
public class Hf15693Reader extends HfReaderBase implements IHF15693 {
    public static final String LOG_TAG = "HF15693";


    /**
     * Every frame builder sends through this public channel, which is set once by the constructor.
     */
    public UhfUsbDevice channel = null;

    public Hf15693Reader(UhfUsbDevice dev) {
        this.channel = dev;
    }

    // 单张标签请求，获得UID、AFI和DSFID
    @Override
    public HF15693RequestEntity request15693() {
        // Allocated as 4 bytes but cut to 3 below, so the frame sent is 0xa0 0x01 0x00.
        byte[] cmdData = new byte[4];
        cmdData[0] = (byte) 0xa0;
        cmdData[1] = 0x01;
        cmdData[2] = 0x00;

        cmdData = Arrays.copyOf(cmdData, 3);

        byte[] dataBuf = channel.sendAndReceiveDefault(cmdData);

        if (dataBuf == null || dataBuf[1] != 0) {
            LogUtility_qcom.myLogDebug(LOG_TAG, "HF15693Inventory fail!");
            return null;
        }

        // Drops the command and status bytes; the indexes below count from the remaining payload.
        dataBuf = Arrays.copyOfRange(dataBuf, 2, dataBuf.length);

        byte[] uid = new byte[8];
        // The UID is payload bytes 2..9, which are reply bytes 4..11.
        for (int i = 0; i < 8; i++) {
            uid[i] = dataBuf[i + 2];
        }

        TagType tagType = TagType.UNKNOWN;

        HF15693RequestEntity.Builder builder = new HF15693RequestEntity.Builder();

        if (dataBuf.length > 8) {
            // Payload byte 8 is also uid[6]. Only the four listed values set a type; any other
            // value leaves UNKNOWN.
            switch (dataBuf[8]) {
                case 0x04:
                    tagType = TagType.ICODE2;
                    break;
                case 0x16:
                    tagType = TagType.EM4033;
                    break;
                case 0x07:
                    tagType = TagType.TI2048;
                    break;
                case 0x02:
                    tagType = TagType.STLRIS64K;
                    break;
                default:
                    break;
            }
        }
        builder.setType(tagType);
        builder.setUid(uid);

        // No system-info exchange is made for EM4033, so its entity has no AFI or DSFID.
        if (tagType == TagType.EM4033) {
            return builder.create();
        }

        byte[] systenmInfo;
        // Uses mode 0x08 for STLRIS64K and 0x00 otherwise. Neither mode sends a uid, so passing
        // null is accepted.
        if (tagType == TagType.STLRIS64K) {
            systenmInfo = getSystemInfo(0x08, null);
        } else {
            systenmInfo = getSystemInfo(0x00, null);
        }

        // getSystemInfo output starts at reply byte 3, so index 10 (AFI) is reply byte 13 and
        // index 9 (DSFID) is reply byte 12. Shorter output leaves both unset.
        if (systenmInfo != null && systenmInfo.length > 10) {
            builder.setAfi(systenmInfo[10]);
            builder.setDesfid(systenmInfo[9]);
        }
        return builder.create();
    }

    @Override
    public byte[] read(HF15693RequestEntity requestEntity, int startAddr) {

        // EM4033 reads return null. Every other type reads one block at startAddr without sending
        // the UID: STLRIS64K in mode 0x08 (16-bit block index), the rest in mode 0x00.
        byte[] uid = requestEntity.getUid();
        if (requestEntity.getType() == TagType.EM4033) {
            return null;
        }
        if (requestEntity.getType() == TagType.STLRIS64K) {
            // uid.length is passed as the uid count, but modes 0x00 and 0x08 never read it.
            return readData(0x08, uid, uid.length, startAddr, 1);
        } else {
            return readData(0x00, uid, uid.length, startAddr, 1);
        }
    }

    @Override
    public boolean write(HF15693RequestEntity requestEntity, int startAddr, byte[] writedata) {

        // With one block, writeData sends the first 4 bytes of writedata, or none when it is
        // empty. For example, 16 bytes still write only 4, while 1 to 3 bytes are sent zero-padded to
        // 4. TI2048 uses mode 0x04, STLRIS64K 0x08 (16-bit block index) and all other types 0x00.
        int length = writedata.length;
        byte[] uid = requestEntity.getUid();
        int ret = -1;
        if (requestEntity.getType() == TagType.ICODE2)
            ret = writeData(0x00, uid, 0x00, startAddr, 1, writedata, (byte) length);
        else if (requestEntity.getType() == TagType.TI2048)
            ret = writeData(0x04, uid, 0x00, startAddr, 1, writedata, (byte) length);
        else if (requestEntity.getType() == TagType.STLRIS64K)
            ret = writeData(0x08, uid, 0x00, startAddr, 1, writedata, (byte) length);
        else
            ret = writeData(0x00, uid, 0x00, startAddr, 1, writedata, (byte) length);

        // writeData returns 0 only when the reply had status zero, so its -1 and -2 both become
        // false.
        if (ret == 0)
            return true;
        return false;
    }

    @Override
    public boolean writeAFI(HF15693RequestEntity requestEntity, byte afi) {
        // Widening keeps the sign: afi 0x80 becomes -128. sendWriteAfi casts it back to 0x80 for
        // the frame and compares it with the sign-extended byte read back, so the check still
        // matches.
        int adjustedAFI = afi;

        // TI2048 uses mode 0x04 and every other type, STLRIS64K included, uses mode 0x00. None of
        // these modes sends a uid, so null and 0 are passed.
        if (requestEntity.getType() == TagType.ICODE2)
            return sendWriteAfi(0x00, null, 0x00, adjustedAFI);
        else if (requestEntity.getType() == TagType.TI2048)
            return sendWriteAfi(0x04, null, 0x00, adjustedAFI);
        else if (requestEntity.getType() == TagType.STLRIS64K)
            return sendWriteAfi(0x00, null, 0x00, adjustedAFI);
        else
            return sendWriteAfi(0x00, null, 0x00, adjustedAFI);
    }

    @Override
    public boolean lockAFI() {
        // Always mode 0x00 without a uid, whatever tag type is present.
        return sendLockAfi(0x00, null, 0x00);
    }

    @Override
    public boolean writeDsfid(HF15693RequestEntity requestEntity, byte dsfid) {

        // Same sign-preserving widening as writeAFI; sendWriteDsfid checks the value against
        // system-info index 9.
        int adjustedDSFID = dsfid;

        // Same mode choice as writeAFI: 0x04 only for TI2048.
        if (requestEntity.getType() == TagType.ICODE2)
            return sendWriteDsfid(0x00, null, 0x00, adjustedDSFID);
        else if (requestEntity.getType() == TagType.TI2048)
            return sendWriteDsfid(0x04, null, 0x00, adjustedDSFID);
        else if (requestEntity.getType() == TagType.STLRIS64K)
            return sendWriteDsfid(0x00, null, 0x00, adjustedDSFID);
        else
            return sendWriteDsfid(0x00, null, 0x00, adjustedDSFID);
    }

    @Override
    public boolean lockDsfid() {
        return sendLockDsfid(0x00, null, 0x00);
    }

    /* mode: 0x04 is used for TI, 0x08 for RIS64K;
     * modes other than 0x00, 0x01, 0x04, 0x05, 0x08 send the 8-byte uid */
    public byte[] getSystemInfo(int mode, byte[] uid) {
        int index = 0;
        byte[] cmdData = new byte[512];
        // Frame length starts at 2 for the command and mode and grows by one per uid byte, giving
        // 2 or 10.
        int datalen = 2;

        // Only the upper bound is checked, so modes 11 and above return null without sending
        // anything.
        if (mode > 10) {// invalid range
            return null;
        }

        cmdData[index] = (byte) 0xab;
        index++; // [0] :cmd

        cmdData[index] = (byte) mode;
        index++; // [1] :mode

        if (mode == 0x00 || mode == 0x01 || mode == 0x04 || mode == 0x05 || mode == 0x08) { // no uid
            // Advances index but not datalen, so the frame stays at 2 bytes and the skipped slot
            // is never sent.
            index++;
        } else {
            // In these modes uid must be non-null and exactly 8 bytes; a null uid throws
            // NullPointerException, and any other length returns null.
            if (8 == uid.length) {
                for (int i = 0; i < uid.length; i++) {
                    cmdData[index] = uid[i];
                    index++; // [2]~[9] :uid[0]~[7]
                    datalen++;
                }
                cmdData = Arrays.copyOf(cmdData, datalen);
            } else {// invalid uid length
                return null;
            }
        }
        cmdData = Arrays.copyOf(cmdData, datalen);
        byte[] dataBuf = channel.sendAndReceiveDefault(cmdData);

        // Unlike readData, reply byte 2 must also be zero here.
        if (dataBuf == null || dataBuf[1] != 0 || dataBuf[2] != 0) {
            LogUtility_qcom.myLogDebug(LOG_TAG, "GetSystemInfo fail!");
            return null;
        }
        // Callers' indexes 9 and 10 count from reply byte 3 onward.
        return Arrays.copyOfRange(dataBuf, 3, dataBuf.length);
    }


    /**
     * Frame is 0xa7, mode, 8 uid bytes in uid modes, then afi, so 3 or 11 bytes. After a
     * successful write, system information is read back with the same mode and uid, and success
     * needs index 10 to equal afi. In uid modes number must be 8 here, and getSystemInfo also
     * needs uid.length to be 8.
     */
    public final boolean sendWriteAfi(int mode, byte[] uid, int number, int afi) {
        int index = 0;
        byte[] cmdData = new byte[256]; // 2+8+1+1
        int datalen;
        if (mode > 10) {// invalid range
            return false;
        }

        // [0] :cmd
        cmdData[index] = (byte) 0xa7;
        index++;

        // [1] :mode
        cmdData[index] = (byte) mode;
        index++;

        // [2]~[9] :uid[0]~[7]
        if (mode == 0x00 || mode == 0x01 || mode == 0x04 || mode == 0x05 || mode == 0x08)
            datalen = index; // default Adr
        else {
            if (8 == number) {
                for (int i = 0; i < number; i++) {
                    cmdData[index] = uid[i];
                    index++; // [2]~[9] :uid[0]~[7]
                }
                datalen = index; // default Adr
            } else // invalid uid length
                return false;
        }

        // afi
        cmdData[index] = (byte) afi;
        // datalen equals index before this line, so the increment counts the afi byte.
        datalen++;

        cmdData = Arrays.copyOf(cmdData, datalen);
        byte[] dataBuf = channel.sendAndReceiveDefault(cmdData);

        // Only byte 1 is checked here, while sendLockAfi and sendWriteDsfid also require byte 2 to
        // be zero.
        if (dataBuf != null && dataBuf[1] == 0) { // success
            LogUtility_qcom.myLogDebug(LOG_TAG, "HF15693WriteAFI ==> GetSystemInfo!");
            byte[] sysInfo = getSystemInfo(mode, uid);

            if (sysInfo != null) // log
            {
                HexLogger.logHexBytes(sysInfo, new StringBuilder("HF15693WriteAFI ==> sysInfo="), LOG_TAG);
            }

            // A readback that fails or shows another value gives false even though the write
            // exchange itself succeeded.
            if (sysInfo != null && (sysInfo[10]) == afi) { // check
                return true;
            }
        }
        return false;
    }

    /**
     * Reads blockNumber blocks from blockIndex and returns the reply from byte 3 on. The frame is
     * 4 bytes for modes 0x00, 0x01, 0x04 and 0x05, 5 bytes for mode 0x08, and 12 bytes for uid
     * modes, where number must be 8.
     */
    public final byte[] readData(int mode, byte[] uid, int number, int blockIndex, int blockNumber) {
        int index = 0;
        byte[] cmdData = new byte[256]; // 2+8+1+1
        int datalen;

        if (mode > 10) { // invalid range
            return null;
        }

        cmdData[index] = (byte) 0xa2; // [0] :cmd
        index++;

        cmdData[index] = (byte) mode; // [1] :mode
        index++;

        // [2]:block index
        // [3]:block number
        if (mode == 0x00 || mode == 0x01 || mode == 0x04 || mode == 0x05) {
            cmdData[index] = (byte) blockIndex;
            index++;
            cmdData[index] = (byte) blockNumber;// default Adr
            datalen = index + 1;
        } else if (mode == 0x08) { // RIS64K: 16-bit block index
            // The block index goes low byte first, so 0x1234 is sent as 0x34 then 0x12; bits above
            // 0xFFFF are dropped.
            cmdData[index] = (byte) blockIndex;
            index++;
            cmdData[index] = (byte) (blockIndex >> 8);
            index++;
            cmdData[index] = (byte) blockNumber;// default Adr
            datalen = index + 1;
        } else {
            // number is checked instead of uid.length, so uid must hold at least number bytes.
            if (8 == number) {
                for (int i = 0; i < number; i++) {
                    cmdData[index] = uid[i];
                    index++; // [2]~[9] :uid[0]~[7]
                }
                cmdData[index] = (byte) blockIndex;
                index++;
                cmdData[index] = (byte) blockNumber;// default Adr
                datalen = index + 1;
            } else { // invalid uid length
                return null;
            }
        }

        cmdData = Arrays.copyOf(cmdData, datalen);
        byte[] dataBuf = channel.sendAndReceiveDefault(cmdData);

        // Reply byte 2 is skipped without being checked, unlike in getSystemInfo.
        if (dataBuf == null || dataBuf[1] != 0) {
            LogUtility_qcom.myLogDebug(LOG_TAG, "HF15693Read fail!");
            return null;
        }

        return Arrays.copyOfRange(dataBuf, 3, dataBuf.length);
    }

    /**
     * Returns 0 on success, -1 for a mode above 10 or a failed exchange, and -2 when a uid mode
     * gets a number other than 8. The frame is 0xa3, mode, addressing laid out as in readData,
     * then bWriteNumber data bytes.
     */
    public final int writeData(int mode, byte[] uid, int number, int blockIndex_L8, int blockNumeber, byte[] blockData, int blockDataNumber) {
        int index = 0;
        byte[] cmdData = new byte[256]; // 2+8+1+1
        byte bWriteNumber;
        int datalen;

        if (mode > 10) { // invalid range
            return -1;
        }

        cmdData[index] = (byte) 0xa3; // [0] :cmd
        index++;

        cmdData[index] = (byte) mode; // [1] :mode
        index++;

        // number of data bytes to send, rounded up to whole 4-byte blocks
        if (blockDataNumber % 4 == 0) {
            // When the count is a multiple of 4, all bytes are sent only if more blocks are asked
            // for than the data fills; otherwise blockNumeber*4 bytes are sent. For example, 8
            // bytes over 3 blocks send 8, and over 2 blocks also send 8.
            if (blockNumeber > (blockDataNumber / 4)) {
                bWriteNumber = (byte) blockDataNumber;
            } else {
                bWriteNumber = (byte) (blockNumeber * 4);
            }
        } else {
            if (blockNumeber > (blockDataNumber / 4 + 1)) {
                // 4 - n%4 + n rounds n up to the next multiple of 4, for example 6 to 8 and 9 to
                // 12.
                bWriteNumber = (byte) (4 - blockDataNumber % 4 + blockDataNumber);
            } else {
                bWriteNumber = (byte) (blockNumeber * 4);
            }
        }
        // [2]:block index
        // [3]:block number
        if (mode == 0x00 || mode == 0x01 || mode == 0x04 || mode == 0x05) {
            cmdData[index] = (byte) blockIndex_L8;
            index++;
            cmdData[index] = (byte) blockNumeber;// default Adr
            index++;
        } else if (mode == 0x08) { // RIS64K: 16-bit block index
            cmdData[index] = (byte) blockIndex_L8;
            index++;
            // Mode 0x08 adds the high byte of the block index, as in readData.
            cmdData[index] = (byte) (blockIndex_L8 >> 8);
            index++;
            cmdData[index] = (byte) blockNumeber;// default Adr
            index++;
        } else {
            if (8 == number) {
                for (int i = 0; i < number; i++) {
                    cmdData[index] = uid[i];
                    index++; // [2]~[9] :uid[0]~[7]
                }

                cmdData[index] = (byte) blockIndex_L8;
                index++;
                cmdData[index] = (byte) blockNumeber;// default Adr
                index++;
            } else { // invalid uid length
                // -2 is kept apart from -1 so that a bad uid count can be told from a failed
                // exchange.
                return -2;
            }
        }
        // For example, 8 data bytes over 1 block send 4, 6 bytes over 3 blocks send 8, and 6 over
        // 1 send 4. Bytes past the end of blockData are sent as zero. The count is a byte,
        // so totals of 128 or more wrap negative and send no data.
        for (int i = 0; i < bWriteNumber; i++) {
            cmdData[index] = (i < blockData.length) ? blockData[i] : 0;
            index++; // block data
        }
        datalen = index;
        cmdData = Arrays.copyOf(cmdData, datalen);
        byte[] dataBuf = channel.sendAndReceiveDefault(cmdData);
        if (dataBuf == null || dataBuf[1] != 0) {
            LogUtility_qcom.myLogDebug(LOG_TAG, "HF15693Write fail!");
            return -1;
        }

        return 0;
    }

    /**
     * Frame is 0xa8, mode and, in uid modes, 8 uid bytes, so 2 or 10 bytes. Success needs reply
     * bytes 1 and 2 both zero, and no readback is done.
     */
    public final boolean sendLockAfi(int mode, byte[] uid, int number) {
        int index = 0;
        byte[] cmdData = new byte[256]; // 2+8+1+1
        int datalen;

        if (mode > 10) { // invalid range
            return false;
        }
        cmdData[index] = (byte) 0xa8; // [0] :cmd
        index++;
        cmdData[index] = (byte) mode; // [1] :mode
        index++;

        if (mode == 0x00 || mode == 0x01 || mode == 0x04 || mode == 0x05 || mode == 0x08) {
            datalen = index; // default Adr
        } else {
            if (8 == number) {
                for (int i = 0; i < number; i++) {
                    cmdData[index] = uid[i];
                    index++; // [2]~[9] :uid[0]~[7]
                }
                datalen = index; // default Adr
            } else { // invalid uid length
                return false;
            }
        }

        cmdData = Arrays.copyOf(cmdData, datalen);
        byte[] dataBuf = channel.sendAndReceiveDefault(cmdData);

        if (dataBuf == null || dataBuf[1] != 0 || dataBuf[2] != 0) {
            return false;
        }
        return true;
    }


    /**
     * Same shape as sendWriteAfi with command 0xa9. Success also needs reply byte 2 to be zero
     * before the readback compares system-info index 9 with dsfid.
     */
    public final boolean sendWriteDsfid(int mode, byte[] uid, int number, int dsfid) {
        int index = 0;
        byte[] cmdData = new byte[256]; // 2+8+1+1
        int datalen;
        if (mode > 10) {// invalid range
            return false;
        }

        // [0] :cmd
        cmdData[index] = (byte) 0xa9;
        index++;

        // [1] :mode
        cmdData[index] = (byte) mode;
        index++;

        // [2]~[9] :uid[0]~[7]
        if (mode == 0x00 || mode == 0x01 || mode == 0x04 || mode == 0x05 || mode == 0x08)
            datalen = index; // default Adr
        else {
            if (8 == number) {
                for (int i = 0; i < number; i++) {
                    cmdData[index] = uid[i];
                    index++; // [2]~[9] :uid[0]~[7]
                }
                datalen = index; // default Adr
            } else // invalid uid length
                return false;
        }

        // dsfid
        cmdData[index] = (byte) dsfid;
        // index+1 counts the dsfid byte, giving 3 or 11 bytes.
        datalen = index + 1;

        cmdData = Arrays.copyOf(cmdData, datalen);
        byte[] dataBuf = channel.sendAndReceiveDefault(cmdData);

        if (dataBuf != null && dataBuf[1] == 0 && dataBuf[2] == 0) { // success
            // The readback reuses mode and uid, so in uid modes getSystemInfo also needs
            // uid.length to be 8.
            byte[] systenmInfo = getSystemInfo(mode, uid);
            if (systenmInfo != null && (systenmInfo[9]) == dsfid) { // check
                return true;
            }
        }
        return false;
    }

    /**
     * Mirror of sendLockAfi with command 0xaa: 2 or 10 bytes, and both reply bytes 1 and 2 must be
     * zero.
     */
    public final boolean sendLockDsfid(int mode, byte[] uid, int number) {
        int index = 0;
        byte[] cmdData = new byte[256]; // 2+8+1+1
        int datalen;

        if (mode > 10) { // invalid range
            return false;
        }
        cmdData[index] = (byte) 0xaa; // [0] :cmd
        index++;
        cmdData[index] = (byte) mode; // [1] :mode
        index++;

        if (mode == 0x00 || mode == 0x01 || mode == 0x04 || mode == 0x05 || mode == 0x08) {
            datalen = index; // default Adr
        } else {
            if (8 == number) {
                for (int i = 0; i < number; i++) {
                    cmdData[index] = uid[i];
                    index++; // [2]~[9] :uid[0]~[7]
                }
                datalen = index; // default Adr
            } else { // invalid uid length
                return false;
            }
        }

        cmdData = Arrays.copyOf(cmdData, datalen);
        byte[] dataBuf = channel.sendAndReceiveDefault(cmdData);

        if (dataBuf == null || dataBuf[1] != 0 || dataBuf[2] != 0) {
            return false;
        }
        return true;
    }

}
