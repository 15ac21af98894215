/*
 * Performs ISO 15693 tag operations through native calls reached via getDeviceAPI(), using one
 * lazily created shared instance. Every read, write, AFI and DSFID operation first runs
 * inventory(), which finds the tag currently in the field and builds an entity holding its raw and
 * reversed UID and a type name taken from the response. The operation then issues its command,
 * picking a flag from that type name. Device responses are char arrays whose index 0 is a status,
 * where 0 means success. Read responses carry a length at index 1 followed by the data.
 */
package com.rscja.team.mtk.deviceapi;

import android.util.Log;

import com.rscja.deviceapi.entity.ISO15693Entity;
import com.rscja.deviceapi.entity.SimpleRFIDEntity;
import com.rscja.deviceapi.exception.ConfigurationException;
import com.rscja.deviceapi.exception.RFIDNotFoundException;
import com.rscja.deviceapi.exception.RFIDReadFailureException;
import com.rscja.deviceapi.interfaces.IRFIDWithISO15693;
import com.rscja.utility.StringUtility;

public class RFIDWithISO15693_mtk extends RFIDBase implements IRFIDWithISO15693 {
    private static final String TAG = "DeviceAPI_15693";
    private static RFIDWithISO15693_mtk instance;

    protected RFIDWithISO15693_mtk() throws ConfigurationException {
    }

    /**
     * Lazily creates the one shared instance; every operation below reaches the hardware through
     * getDeviceAPI() from RFIDBase.
     */
    public static synchronized RFIDWithISO15693_mtk getInstance() throws ConfigurationException {
        if (instance == null) {
            synchronized (RFIDWithISO15693_mtk.class) {
                if (instance == null) {
                    instance = new RFIDWithISO15693_mtk();
                }
            }
        }

        return instance;
    }

    @Override
    public synchronized ISO15693Entity inventory() {
        // A non-zero status at index 0 means no tag or a failure; on success the 8 UID chars sit
        // at indexes 4 to 11.
        char[] rxBuf = getDeviceAPI().ISO15693_inventory(1, 0);
        if (rxBuf[0] != 0) {
            Log.e(TAG, "inventory() err:" + (int) rxBuf[0]);
            return null;
        }

        char[] uid = new char[8];
        for (int i = 0; i < 8; i++) {
            uid[i] = rxBuf[i + 4];
        }


        String tagType = "";
        // The type comes from the char at index 10; an unrecognised value, or a buffer of 10 chars
        // or fewer, leaves the empty string, which matches none of the later type checks.
        if (rxBuf.length > 10) {
            char atq = rxBuf[10];
            if (atq == 0x07) {
                tagType = TagType.TI2048.name();
            } else if (atq == 0x04) {
                tagType = TagType.ICODE2.name();
            } else if (atq == 0x02) {
                tagType = TagType.STLRIS64K.name();
            } else if (atq == 0x16) {
                tagType = TagType.EM4033.name();
            }
        }


        char[] uid2 = new char[8];
        // Reverses the UID for the hex string: raw chars 01..08 become the string for 08 down to
        // 01, while the raw order is also kept for later device calls.
        for (int i = 0; i < 8; i++) {
            uid2[(7 - i)] = uid[i];
        }

        String uid21 = StringUtility.chars2HexString(uid2, 8);
        ISO15693Entity entity = new ISO15693Entity(uid21, tagType, uid, StringUtility.charsTobytes(uid2, 8));

        if (entity.getType().equals(TagType.EM4033.name())) {
            return entity;
        }

        char[] systemInfo = null;
        // The first argument is 8 for STLRIS64K and 0 for every other type, which equals the
        // TagType value for STLRIS64K and ICODE2.
        if (entity.getType().equals(TagType.STLRIS64K.name())) {
            systemInfo = this.getDeviceAPI().ISO15693_getSystemInformation(8, uid, 0);
        } else {
            systemInfo = this.getDeviceAPI().ISO15693_getSystemInformation(0, uid, 0);
        }

        // System information is optional: a failing status or a length of 12 or less returns the
        // entity without AFI and DSFID, which are otherwise read from indexes 12 and 11.
        if (systemInfo[0] != 0 || systemInfo[1] <= 12) {
            return entity;
        }

        entity.setAFI(StringUtility.char2HexString(systemInfo[12]));
        entity.setDESFID(StringUtility.char2HexString(systemInfo[11]));

        return entity;
    }

    @Override
    public synchronized ISO15693Entity read(int startAddress) throws RFIDReadFailureException {
        // Each read runs a fresh inventory, so it acts on whichever tag answers now; no tag gives
        // null rather than an exception, and an EM4033 tag comes back with no data.
        ISO15693Entity entity = inventory();
        if (entity == null) {
            return null;
        }

        char[] uid = entity.getOriginalUID();

        if (entity.getType().equals(TagType.EM4033.name())) {
            return entity;
        }

        char[] rxBuf;

        if (entity.getType().equals(TagType.STLRIS64K.name())) {
            rxBuf = getDeviceAPI().ISO15693_read_sm(0, uid, uid.length, startAddress, 1);
        } else {
            rxBuf = getDeviceAPI().ISO15693_read_sm(0, uid, uid.length, startAddress, 1);
        }

        if (rxBuf[0] != 0) {
            Log.e(TAG, "read() err:" + rxBuf[0]);
            throw new RFIDReadFailureException();
        }

        // 长度
        int len = rxBuf[1];

        char[] baos = new char[len];

        for (int i = 0; i < baos.length; i++) {
            baos[i] = rxBuf[2 + i];
        }

        entity.setData(StringUtility.chars2HexString(baos, baos.length));

        return entity;
    }

    @Override
    public synchronized ISO15693Entity read(int startAddress, int blockCount)
            throws RFIDReadFailureException {
        ISO15693Entity entity = inventory();
        if (entity == null) {
            return null;
        }

        char[] uid = entity.getOriginalUID();


        // The block count is capped at 10, so a request for 15 blocks reads 10.
        if (blockCount > 10) {
            blockCount = 10;
        }

        if (entity.getType().equals(TagType.EM4033.name())) {
            return entity;
        }

        char[] rxBuf;

        if (entity.getType().equals(TagType.STLRIS64K.name())) {
            rxBuf = getDeviceAPI().ISO15693_read_sm_ex(0, uid, uid.length, startAddress, blockCount);
        } else {
            rxBuf = getDeviceAPI().ISO15693_read_sm_ex(0, uid, uid.length, startAddress, blockCount);
        }

        if (rxBuf[0] != 0) {
            Log.e(TAG, "read() err:" + rxBuf[0]);
            throw new RFIDReadFailureException();
        }
        // 长度
        int len = rxBuf[1];

        char[] baos = new char[len];

        for (int i = 0; i < baos.length; i++) {
            baos[i] = rxBuf[2 + i];
        }

        entity.setData(StringUtility.chars2HexString(baos, baos.length));

        return entity;
    }

    @Override
    public synchronized boolean write(int startAddress, String dataStr)
            throws RFIDNotFoundException {
        // An empty string fails before any radio activity, while a missing tag throws instead of
        // returning false.
        if (StringUtility.isEmpty(dataStr)) {
            return false;
        }

        ISO15693Entity entity = inventory();
        if (entity == null) {
            throw new RFIDNotFoundException();
        }

        char[] data = StringUtility.hexString2Chars(dataStr);
        int blockCount = 1;
        char[] data2 = new char[blockCount * 4];

        // Fits the data into one 4-char block: extra chars are dropped and shorter data is
        // right-aligned, so two chars a, b are written as 0, 0, a, b.
        if (data.length >= data2.length) {
            for (int i = 0; i < data2.length; i++) {
                data2[i] = data[i];
            }
        } else {
            int x = data2.length - data.length;
            for (int i = 0; i < data.length; i++) {
                data2[i + x] = data[i];
            }
        }

        char[] uid = entity.getOriginalUID();

        int errorCode;
        // Flag 4 is used for TI2048 and 0 for every other type, including an unrecognised one; the
        // UID length argument here is 0.
        if (entity.getType().equals(TagType.ICODE2.name())) {
            errorCode = this.getDeviceAPI().ISO15693_write_sm(0, uid, 0, startAddress, 1, data2, 4);
        } else if (entity.getType().equals(TagType.TI2048.name())) {
            errorCode = this.getDeviceAPI().ISO15693_write_sm(4, uid, 0, startAddress, 1, data2, 4);
        } else if (entity.getType().equals(TagType.STLRIS64K.name())) {
            errorCode = this.getDeviceAPI().ISO15693_write_sm(0, uid, 0, startAddress, 1, data2, 4);
        } else {
            errorCode = this.getDeviceAPI().ISO15693_write_sm(0, uid, 0, startAddress, 1, data2, 4);
        }

        if (errorCode != 0) {
            Log.e(TAG, "write() err:" + errorCode);
            return false;
        }

        return true;
    }

    @Override
    public synchronized boolean write(int startAddress, int blockCount, String dataStr)
            throws RFIDNotFoundException {
        if (StringUtility.isEmpty(dataStr)) {
            return false;
        }

        ISO15693Entity entity = inventory();
        if (entity == null) {
            throw new RFIDNotFoundException();
        }

        if (blockCount > 10) {
            blockCount = 10;
        }


        char[] data = StringUtility.hexString2Chars(dataStr);
        char[] data2 = new char[blockCount * 4];

        // Longer data is cut to blockCount*4 chars. Shorter data keeps its whole 4-char groups in
        // place and right-aligns the last partial group inside its block: 6 chars d0..d5 with 2
        // blocks become d0 d1 d2 d3 0 0 d4 d5. Blocks past the data stay zero.
        if (data.length >= data2.length) {
            for (int i = 0; i < data2.length; i++) {
                data2[i] = data[i];
            }
        } else {
            int remainder = data.length % 4;
            int byteCount = data.length - remainder;

            for (int i = 0; i < byteCount; i++) {
                data2[i] = data[i];
            }

            if (remainder > 0) {
                if (remainder == 1) {
                    data2[data.length - 1 + 3] = data[data.length - 1];
                } else if (remainder == 2) {
                    data2[data.length - 2 + 3] = data[data.length - 1];
                    data2[data.length - 2 + 2] = data[data.length - 2];
                } else if (remainder == 3) {
                    data2[data.length - 3 + 3] = data[data.length - 1];
                    data2[data.length - 3 + 2] = data[data.length - 2];
                    data2[data.length - 3 + 1] = data[data.length - 3];
                }
            }
        }

        char[] uid = entity.getOriginalUID();

        int errorCode;
        if (entity.getType().equals(TagType.ICODE2.name())) {
            errorCode = this.getDeviceAPI().ISO15693_write_sm_ex(0, uid, uid.length, startAddress, blockCount, data2, data2.length);
        } else if (entity.getType().equals(TagType.TI2048.name())) {
            errorCode = this.getDeviceAPI().ISO15693_write_sm_ex(4, uid, uid.length, startAddress, blockCount, data2, data2.length);
        } else if (entity.getType().equals(TagType.STLRIS64K.name())) {
            errorCode = this.getDeviceAPI().ISO15693_write_sm_ex(0, uid, uid.length, startAddress, blockCount, data2, data2.length);
        } else {
            errorCode = this.getDeviceAPI().ISO15693_write_sm_ex(0, uid, uid.length, startAddress, blockCount, data2, data2.length);
        }

        if (errorCode != 0) {
            Log.e(TAG, "write() err:" + errorCode);
            return false;
        }

        return true;
    }

    @Override
    public synchronized boolean writeAFI(int afi) throws RFIDNotFoundException {
        // A one-element buffer with length 0 is passed in place of the tag UID; the inventory here
        // only confirms that some tag answers.
        char[] uid = new char[1];

        // The decimal digits of the argument are reread as hex, so 12 is sent as 0x12, which is
        // 18.
        afi = Integer.parseInt(afi + "", 16);


        int errorCode = -1;

        SimpleRFIDEntity entity = inventory();
        if (entity == null) {
            throw new RFIDNotFoundException();
        }


        if (entity.getType().equals(TagType.ICODE2.name())) {
            errorCode = this.getDeviceAPI().ISO15693_writeAFI(0, uid, 0, afi);
        } else if (entity.getType().equals(TagType.TI2048.name())) {
            errorCode = this.getDeviceAPI().ISO15693_writeAFI(4, uid, 0, afi);
        } else if (entity.getType().equals(TagType.STLRIS64K.name())) {
            errorCode = this.getDeviceAPI().ISO15693_writeAFI(0, uid, 0, afi);
        }

        // For EM4033 or an unrecognised type no command is sent and errorCode stays -1, so the
        // call returns false.
        if (errorCode != 0) {
            Log.e(TAG, "writeAFI() err:" + errorCode);
            return false;
        }

        return true;
    }

    @Override
    public synchronized boolean lockAFI()
            throws RFIDNotFoundException {
        SimpleRFIDEntity entity = inventory();
        if (entity == null) {
            throw new RFIDNotFoundException();
        }

        char[] uid = new char[1];

        // There is no type branch here: flag 0 is sent for every tag type.
        int errorCode = this.getDeviceAPI().ISO15693_lockAFI(0, uid, 0);
        if (errorCode != 0) {
            Log.e(TAG, "LockAFI() err:" + errorCode);
            return false;
        }

        return true;
    }


    @Override
    public synchronized boolean writeDSFID(int dsfid) throws RFIDNotFoundException {
        char[] uid = new char[1];

        // Same reinterpretation as writeAFI: 25 is sent as 0x25, which is 37.
        dsfid = Integer.parseInt(dsfid + "", 16);
        int errorCode = -1;

        SimpleRFIDEntity entity = inventory();
        if (entity == null) {
            throw new RFIDNotFoundException();
        }


        if (entity.getType().equals(TagType.ICODE2.name())) {
            errorCode = this.getDeviceAPI().ISO15693_writeDSFID(0, uid, 0, dsfid);
        } else if (entity.getType().equals(TagType.TI2048.name())) {
            errorCode = this.getDeviceAPI().ISO15693_writeDSFID(4, uid, 0, dsfid);
        } else if (entity.getType().equals(TagType.STLRIS64K.name())) {
            errorCode = this.getDeviceAPI().ISO15693_writeDSFID(0, uid, 0, dsfid);
        }

        // As in writeAFI, EM4033 and unrecognised types skip the device call and return false with
        // errorCode -1.
        if (errorCode != 0) {
            Log.e(TAG, "writeDSFID() err:" + errorCode);
            return false;
        }

        return true;
    }

    @Override
    public synchronized boolean lockDSFID() throws RFIDNotFoundException {
        char[] uid = new char[1];
        int errorCode;

        SimpleRFIDEntity entity = inventory();
        if (entity == null) {
            throw new RFIDNotFoundException();
        }

        // Both branches send the same command with flag 0 and the zero-length placeholder UID.
        if (entity.getType().equals(TagType.STLRIS64K.name())) {
            errorCode = this.getDeviceAPI().ISO15693_lockDSFID(0, uid, 0);
        } else {
            errorCode = this.getDeviceAPI().ISO15693_lockDSFID(0, uid, 0);
        }

        if (errorCode != 0) {
            Log.e(TAG, "LockDSFID() err:" + errorCode);
            return false;
        }

        return true;
    }

    @Override
    public char[] genericFunction(final char flags, final char[] data, char size) {
        // Raw pass-through with no inventory and no lock, so the caller builds the whole frame and
        // interprets the returned array.
        char[] out = getDeviceAPI().ISO15693_GenericFunction(flags, data, size);
        return out;
    }

    @Override
    public char[] genericFunction_ex(char commandData, char flags, char[] data, int size) {
        // size is narrowed to a char, so values above 65535 wrap; for example 65536 becomes 0.
        char[] out = getDeviceAPI().ISO15693_GenericFunctionEx(commandData, flags, data, (char) size);
        return out;
    }

    /**
     * Methods here compare the name() strings stored in the entity. The numbers match the flags 0,
     * 4 and 8 used in the system-information and write calls, and inventory never assigns NUll_.
     */
    public enum TagType {
        ICODE2(0),
        TI2048(4),
        STLRIS64K(8),
        EM4033(12),
        NUll_(100);

        private final int value;

        private TagType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }
}
