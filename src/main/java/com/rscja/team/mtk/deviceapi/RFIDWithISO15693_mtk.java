/*
 * Drives ISO 15693 tags through getDeviceAPI(), turning its char-array responses into
 * ISO15693Entity objects and hex strings. inventory() is the hub: it copies one tag's UID, maps
 * its type code to a TagType name and, for tags other than EM4033, fetches AFI and DSFID from
 * system information. The methods that take no entity pick a flag from the type name inventory()
 * returns, and the entity variants reuse the entity's wire-order UID and stored type instead.
 * Reads throw RFIDReadFailureException on a nonzero status, while writes and locks return false on
 * a nonzero code and throw RFIDNotFoundException when there is no tag or entity. Every method
 * except the two generic pass-throughs is synchronized.
 */
package com.rscja.team.mtk.deviceapi;

import android.util.Log;

import com.rscja.custom.LogUtil;
import com.rscja.deviceapi.entity.ISO15693Entity;
import com.rscja.deviceapi.entity.SimpleRFIDEntity;
import com.rscja.deviceapi.exception.ConfigurationException;
import com.rscja.deviceapi.exception.RFIDNotFoundException;
import com.rscja.deviceapi.exception.RFIDReadFailureException;
import com.rscja.deviceapi.interfaces.IRFIDWithISO15693;
import com.rscja.team.mtk.utility.LogUtility_mtk;
import com.rscja.utility.StringUtility;

/**
 * Driver for ISO 15693 tags. Every read, write and lock call that takes no tag entity first runs
 * inventory(), so it acts on whichever tag answers at that moment.
 */
public class RFIDWithISO15693_mtk extends BaseRFIDDevice implements IRFIDWithISO15693 {
    public static final String LOG_TAG = "DeviceAPI_15693";
    public static RFIDWithISO15693_mtk instance;

    /**
     * Setup is left to BaseRFIDDevice; a ConfigurationException from it propagates to
     * getInstance().
     */
    public RFIDWithISO15693_mtk() throws ConfigurationException {
        super();
    }

    /**
     * The method is already synchronized, so the inner double check adds no further guard. The
     * constructor is public, so other instances can still be created.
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

    /**
     * Returns null on a nonzero status, so each caller of this method treats null as no tag in the
     * field.
     */
    @Override
    public synchronized ISO15693Entity inventory() {
        // Response layout as used here: index 0 is the status (0 means success), and the UID
        // occupies indexes 4 to 11.
        char[] data = getDeviceAPI().ISO15693_inventory(1, 0);
        // Only the status is checked before the UID copy, so a success response must hold at least
        // 12 entries.
        if (data[0] != 0) {
            Log.e(LOG_TAG, "inventory() err:" + (int) data[0]);
            return null;
        }
        char[] uidResult = new char[8];
        for (int i = 0; i < uidResult.length; i++) {
            uidResult[i] = data[i + 4];
        }
        // The type stays "" when the response has 10 or fewer entries or the code matches no case
        // below. An empty type still fetches system info with flag 0.
        String type = "";
        if (data.length > 10) {
            // byte 10 carries the tag type code
            switch (data[10]) {
                case 0x02:
                    type = TagType.STLRIS64K.toString();
                    break;
                case 0x04:
                    type = TagType.ICODE2.toString();
                    break;
                case 0x16:
                    type = TagType.EM4033.toString();
                    break;
                case 0x07:
                    type = TagType.TI2048.toString();
                    break;
                case 0x08:
                    type = TagType.TW_R50_K2.toString();
                    break;
            }
        }
        // The UID is reversed for display. For example, wire order 01..08 becomes the hex string
        // "0807060504030201". The entity also keeps the wire order for later commands.
        char[] uida = new char[8];
        for (int i = 0; i < uida.length; i++) {
            uida[i] = uidResult[uida.length - 1 - i];
        }

        // The byte array handed to the entity is built from the reversed order too, so only the
        // char array keeps the wire order.
        String uid = StringUtility.chars2HexString(uida, uida.length);
        ISO15693Entity isO15693Entity = new ISO15693Entity(uid, type, uidResult, StringUtility.charsTobytes(uida, uida.length));
        //查询标签的系统信息
        if (!isO15693Entity.getType().equals(TagType.EM4033.toString())) {
            char[] systemInfo;
            if (isO15693Entity.getType().equals(TagType.STLRIS64K.toString())) {
                // STLRIS64K gets 8 as the first argument and every other type, the empty type
                // included, gets 0; both pass the wire-order UID.
                systemInfo = getDeviceAPI().ISO15693_getSystemInformation(8, uidResult, 0);
            } else {
                systemInfo = getDeviceAPI().ISO15693_getSystemInformation(0, uidResult, 0);
            }
            // AFI is taken from index 12 and DSFID from index 11, only when the status is 0 and
            // the length byte exceeds 12. Otherwise the entity is returned without them.
            if (systemInfo.length > 12 && systemInfo[0] == 0x00 && systemInfo[1] > 12) {
                isO15693Entity.setAFI(StringUtility.char2HexString(systemInfo[12]));
                isO15693Entity.setDESFID(StringUtility.char2HexString(systemInfo[11]));
                return isO15693Entity;
            }
        }
        return isO15693Entity;
    }

    @Override
    public synchronized ISO15693Entity read(int startAdd) throws RFIDReadFailureException {
        // A missing tag yields null rather than an exception; RFIDReadFailureException is kept for
        // a tag that answers with a nonzero status.
        ISO15693Entity uidResult = inventory();
        if (uidResult == null) {
            return null;
        }
        char[] uid = uidResult.getOriginalUID();
        // An EM4033 tag returns its entity at once, with no read and no data set.
        if (uidResult.getType().equals(TagType.EM4033.toString())) {
            return uidResult;
        }
        char[] response;
        if (uidResult.getType().equals(TagType.STLRIS64K.toString())) {
            // Both branches send the same one-block request, so the type matters only through the
            // EM4033 return above.
            response = getDeviceAPI().ISO15693_read_sm(0, uid, uid.length, startAdd, 1);
        } else {
            response = getDeviceAPI().ISO15693_read_sm(0, uid, uid.length, startAdd, 1);
        }
        if (response[0] != 0) {
            Log.e(LOG_TAG, "read() err:" + response[0]);
            throw new RFIDReadFailureException();
        }
        // Index 1 is the payload length and the payload starts at index 2. The length is clamped
        // to what actually arrived. For example, a 6-entry response claiming 8 yields 4 entries.
        int dataLen = response.length > 2 ? Math.min(response[1], response.length - 2) : 0;
        char[] dataChars = new char[dataLen];
        for (int i = 0; i < dataChars.length; i++) {
            dataChars[i] = response[i + 2];
        }
        String data = StringUtility.chars2HexString(dataChars, dataChars.length);
        // The hex data is stored on the entity from inventory(), which already carries the UID,
        // the type and any AFI and DSFID.
        uidResult.setData(data);
        return uidResult;
    }

    @Override
    public synchronized String read(ISO15693Entity entity, int startAdd) throws RFIDReadFailureException {
        // No inventory runs here; a null entity or an EM4033 entity yields null, not an exception.
        if (entity == null) {
            return null;
        }
        char[] uid = entity.getOriginalUID();
        if (entity.getType().equals(TagType.EM4033.toString())) {
            return null;
        }
        char[] response;
        if (entity.getType().equals(TagType.STLRIS64K.toString())) {
            response = getDeviceAPI().ISO15693_read_sm(0, uid, uid.length, startAdd, 1);
        } else {
            response = getDeviceAPI().ISO15693_read_sm(0, uid, uid.length, startAdd, 1);
        }
        if (response[0] != 0) {
            Log.e(LOG_TAG, "read() err:" + response[0]);
            throw new RFIDReadFailureException();
        }
        // Same length clamp as in read(int): the count at index 1 is capped by the entries
        // actually received.
        int dataLen = response.length > 2 ? Math.min(response[1], response.length - 2) : 0;
        char[] dataChars = new char[dataLen];
        for (int i = 0; i < dataChars.length; i++) {
            dataChars[i] = response[i + 2];
        }
        // Only the hex string is returned, and the caller's entity is left unchanged.
        return StringUtility.chars2HexString(dataChars, dataChars.length);
    }

    /**
     * Reads len blocks through the _ex call; the tag lookup, the null return and the EM4033
     * handling match read(int).
     */
    @Override
    public synchronized ISO15693Entity read(int startAdd, int len) throws RFIDReadFailureException {
        ISO15693Entity uidResult = inventory();
        if (uidResult == null) {
            return null;
        }
        char[] uid = uidResult.getOriginalUID();
        // At most 10 blocks are requested; larger counts are cut to 10.
        if (len > 10)
            len = 10;
        // Zero or negative counts are not rejected and go to the device call as given.
        if (uidResult.getType().equals(TagType.EM4033.toString())) {
            return uidResult;
        }
        char[] response;
        if (uidResult.getType().equals(TagType.STLRIS64K.toString())) {
            response = getDeviceAPI().ISO15693_read_sm_ex(0, uid, uid.length, startAdd, len);
        } else {
            response = getDeviceAPI().ISO15693_read_sm_ex(0, uid, uid.length, startAdd, len);
        }
        if (response[0] != 0) {
            Log.e(LOG_TAG, "read() err:" + response[0]);
            throw new RFIDReadFailureException();
        }
        int dataLen = response.length > 2 ? Math.min(response[1], response.length - 2) : 0;
        char[] dataChars = new char[dataLen];
        for (int i = 0; i < dataChars.length; i++) {
            dataChars[i] = response[i + 2];
        }
        String data = StringUtility.chars2HexString(dataChars, dataChars.length);
        uidResult.setData(data);
        return uidResult;
    }

    @Override
    public synchronized boolean write(int startAdd, String data) throws RFIDNotFoundException {
        // Empty data returns false before any inventory, so no tag is needed for that result.
        if (StringUtility.isEmpty(data)) return false;
        int ret = 0;
        ISO15693Entity uidResult = inventory();
        if (uidResult != null) {
            char[] pszData = StringUtility.hexString2Chars(data);
            LogUtility_mtk.myLogDebug(LOG_TAG, "pszData.length:" + pszData.length);
            // Payloads shorter than four entries are left-padded with zero entries. For
            // example, two decoded entries a, b become 0, 0, a, b. Longer payloads are passed
            // unchanged.
            if (pszData.length < 4) {
                String tempStr = new String(pszData);
                int length = 4 - pszData.length;
                char[] tempData = new char[4];
                for (int i = 0; i < length; i++) {
                    tempData[i] = 0;
                }
                for (int i = length; i < 4; i++) {
                    tempData[i] = tempStr.charAt(i - length);
                }
                pszData = tempData;
            }
            // Every single-block write sends this wire-order UID with 0 as the length argument.
            char[] uid = uidResult.getOriginalUID();
            // ICODE2 uses flag 0x00 and TI2048 uses flag 0x04. Every other type, including an
            // empty type, goes out with 0.
            if (uidResult.getType().equals(TagType.ICODE2.toString())) {
                ret = getDeviceAPI().ISO15693_write_sm(0x00, uid, 0, startAdd, 1, pszData, pszData.length);
            } else if (uidResult.getType().equals(TagType.TI2048.toString())) {
                ret = getDeviceAPI().ISO15693_write_sm(0x04, uid, 0, startAdd, 1, pszData, pszData.length);
            } else if (uidResult.getType().equals(TagType.STLRIS64K.toString())) {
                ret = getDeviceAPI().ISO15693_write_sm(0, uid, 0, startAdd, 1, pszData, pszData.length);
            } else {
                ret = getDeviceAPI().ISO15693_write_sm(0, uid, 0, startAdd, 1, pszData, pszData.length);
            }
            if (ret == 0) {
                return true;
            } else {
                LogUtil.log("write() err:", ret, LOG_TAG);
                return false;
            }
        } else {
            throw new RFIDNotFoundException();
        }
    }

    @Override
    public synchronized boolean write(ISO15693Entity entity, int startAdd, String data) throws RFIDNotFoundException {
        // The empty check comes first, so empty data returns false even for a null entity; only
        // after it does a null entity throw RFIDNotFoundException.
        if (StringUtility.isEmpty(data)) return false;
        int ret = 0;
        if (entity != null) {
            // Padding and flag choice repeat write(int, String) but use the entity's stored type
            // and UID, with no new inventory.
            char[] pszData = StringUtility.hexString2Chars(data);
            LogUtility_mtk.myLogDebug(LOG_TAG, "pszData.length:" + pszData.length);
            if (pszData.length < 4) {
                String tempStr = new String(pszData);
                int length = 4 - pszData.length;
                char[] tempData = new char[4];
                for (int i = 0; i < length; i++) {
                    tempData[i] = 0;
                }
                for (int i = length; i < 4; i++) {
                    tempData[i] = tempStr.charAt(i - length);
                }
                pszData = tempData;
            }
            char[] uid = entity.getOriginalUID();
            if (entity.getType().equals(TagType.ICODE2.toString())) {
                ret = getDeviceAPI().ISO15693_write_sm(0x00, uid, 0, startAdd, 1, pszData, pszData.length);
            } else if (entity.getType().equals(TagType.TI2048.toString())) {
                ret = getDeviceAPI().ISO15693_write_sm(0x04, uid, 0, startAdd, 1, pszData, pszData.length);
            } else if (entity.getType().equals(TagType.STLRIS64K.toString())) {
                ret = getDeviceAPI().ISO15693_write_sm(0, uid, 0, startAdd, 1, pszData, pszData.length);
            } else {
                ret = getDeviceAPI().ISO15693_write_sm(0, uid, 0, startAdd, 1, pszData, pszData.length);
            }
            if (ret == 0) {
                return true;
            } else {
                LogUtil.log("write() err:", ret, LOG_TAG);
                return false;
            }
        } else {
            throw new RFIDNotFoundException();
        }
    }


    @Override
    public synchronized boolean write(int startAdd, int len, String data) throws RFIDNotFoundException {
        // Empty data returns false before any tag lookup.
        if (StringUtility.isEmpty(data)) return false;
        int ret = 0;

        ISO15693Entity uidResult = inventory();
        if (uidResult != null) {
            // The block count is capped at 10, as in the multi-block read.
            if (len > 10) {
                len = 10;
            }
            // The decoded data goes out at its full length, without the four-entry left padding of
            // the single-block writes; the block count and the data length reach the device call
            // as separate arguments.
            char[] pszData = StringUtility.hexString2Chars(data);
            if (pszData.length < pszData.length) {
                int mod = pszData.length % 4;
                for (int i = 0; i < pszData.length - mod; i++) {
                    pszData[i] = pszData[i];
                }

                if (mod > 0) {
                    if (mod == 1) {
                        pszData[pszData.length - -2] = pszData[pszData.length - 1];
                    } else if (mod == 2) {
                        pszData[pszData.length - -1] = pszData[pszData.length - 1];
                        pszData[pszData.length] = pszData[pszData.length - 2];
                    } else if (mod == 3) {
                        pszData[pszData.length] = pszData[pszData.length - 1];
                        pszData[pszData.length - 1] = pszData[pszData.length - 2];
                        pszData[pszData.length - 2] = pszData[pszData.length - 3];
                    }
                }

            }
            char[] uid = uidResult.getOriginalUID();
            if (uidResult.getType().equals(TagType.ICODE2.toString())) {
                // Unlike the single-block write, this passes the real UID length.
                ret = getDeviceAPI().ISO15693_write_sm_ex(0x00, uid, uid.length, startAdd, len, pszData, pszData.length);
            } else if (uidResult.getType().equals(TagType.TI2048.toString())) {
                ret = getDeviceAPI().ISO15693_write_sm_ex(0x04, uid, uid.length, startAdd, len, pszData, pszData.length);
            } else if (uidResult.getType().equals(TagType.STLRIS64K.toString())) {
                ret = getDeviceAPI().ISO15693_write_sm_ex(0, uid, uid.length, startAdd, len, pszData, pszData.length);
            } else {
                ret = getDeviceAPI().ISO15693_write_sm_ex(0, uid, uid.length, startAdd, len, pszData, pszData.length);
            }
            if (ret == 0) {
                return true;
            } else {
                LogUtil.log("write() err:", ret, LOG_TAG);
                return false;
            }
        } else {
            throw new RFIDNotFoundException();
        }
    }

    @Override
    public synchronized boolean writeAFI(int afi) throws RFIDNotFoundException {
        int ret = 0;
        // A one-entry placeholder goes out as the UID with 0 as the length argument; the
        // inventoried entity supplies only the type for the flag and the presence check.
        char[] uid = new char[1];
        // The decimal digits of afi are reparsed as hex. For example, 12 is sent as 0x12 (18).
        int afiValue = Integer.parseInt(afi + "", 16);
        // The parse runs before the lookup, so a value whose digits overflow int as hex, such as
        // 99999999, throws NumberFormatException without touching the reader.
        SimpleRFIDEntity uidResult = inventory();
        if (uidResult != null) {
            if (uidResult.getType().equals(TagType.ICODE2.toString())) {
                ret = getDeviceAPI().ISO15693_writeAFI(0x00, uid, 0, afiValue);
            } else if (uidResult.getType().equals(TagType.TI2048.toString())) {
                ret = getDeviceAPI().ISO15693_writeAFI(0x04, uid, 0, afiValue);
            } else if (uidResult.getType().equals(TagType.STLRIS64K.toString())) {
                ret = getDeviceAPI().ISO15693_writeAFI(0, uid, 0, afiValue);
            } else {
                ret = getDeviceAPI().ISO15693_writeAFI(0, uid, 0, afiValue);
            }
        } else {
            throw new RFIDNotFoundException();
        }

        if (ret == 0) {
            return true;
        } else {
            LogUtil.log("writeAFI() err:", ret, LOG_TAG);
            return false;
        }
    }

    @Override
    public synchronized boolean lockAFI() throws RFIDNotFoundException {
        int ret = 0;
        // Same placeholder UID as writeAFI; the inventory only checks that a tag answers, and the
        // lock goes out with 0 whatever the type.
        char[] uid = new char[1];
        ISO15693Entity uidResult = inventory();
        if (uidResult != null) {
            ret = getDeviceAPI().ISO15693_lockAFI(0, uid, 0);
        } else {
            throw new RFIDNotFoundException();
        }
        if (ret == 0) {
            return true;
        } else {
            LogUtil.log("LockAFI() err:", ret, LOG_TAG);
            return false;
        }
    }

    @Override
    public synchronized boolean writeDSFID(int dsfid) throws RFIDNotFoundException {
        int ret = 0;
        char[] uid = new char[1];
        // Same digit reparsing as writeAFI: for example, dsfid 25 is sent as 0x25 (37).
        int dsfidValue = Integer.parseInt(dsfid + "", 16);
        // As in writeAFI, parsing comes before the inventory, so an overflowing value throws
        // NumberFormatException first.
        SimpleRFIDEntity uidResult = inventory();
        if (uidResult != null) {
            if (uidResult.getType().equals(TagType.ICODE2.toString())) {
                ret = getDeviceAPI().ISO15693_writeDSFID(0x00, uid, 0, dsfidValue);
            } else if (uidResult.getType().equals(TagType.TI2048.toString())) {
                ret = getDeviceAPI().ISO15693_writeDSFID(0x04, uid, 0, dsfidValue);
            } else if (uidResult.getType().equals(TagType.STLRIS64K.toString())) {
                ret = getDeviceAPI().ISO15693_writeDSFID(0, uid, 0, dsfidValue);
            } else {
                ret = getDeviceAPI().ISO15693_writeDSFID(0, uid, 0, dsfidValue);
            }
        } else {
            throw new RFIDNotFoundException();
        }
        if (ret == 0) {
            return true;
        } else {
            LogUtil.log("writeDSFID() err:", ret, LOG_TAG);
            return false;
        }
    }

    @Override
    public synchronized boolean lockDSFID() throws RFIDNotFoundException {
        int ret = 0;
        // Placeholder UID with 0 as the length argument, as in the other AFI and DSFID calls; both
        // branches below send the same request.
        char[] uid = new char[1];
        SimpleRFIDEntity uidResult = inventory();
        if (uidResult != null) {
            if (uidResult.getType().equals(TagType.STLRIS64K.toString())) {
                ret = getDeviceAPI().ISO15693_lockDSFID(0, uid, 0);
            } else {
                ret = getDeviceAPI().ISO15693_lockDSFID(0, uid, 0);
            }
        } else {
            throw new RFIDNotFoundException();
        }
        if (ret == 0) {
            return true;
        } else {
            LogUtil.log("LockDSFID() err:", ret, LOG_TAG);
            return false;
        }
    }

    /**
     * Goes straight to the device API with no inventory and no lock on this object, so it can run
     * alongside a synchronized tag command.
     */
    @Override
    public char[] genericFunction(char cmdType, char[] cmdContent, char resFlag) {
        return getDeviceAPI().ISO15693_GenericFunction(cmdType, cmdContent, resFlag);
    }

    /**
     * resFlag is narrowed to char, keeping only its low 16 bits: 65537 is sent as 1.
     */
    @Override
    public char[] genericFunction_ex(char cmdType, char cmdByte, char[] cmdContent, int resFlag) {
        return getDeviceAPI().ISO15693_GenericFunctionEx(cmdType, cmdByte, cmdContent, (char) resFlag);
    }

    /**
     * inventory() maps its own type codes to these names and compares by name. For example, code
     * 0x02 becomes STLRIS64K. These values are therefore not what gets matched.
     */
    public enum TagType {
        ICODE2(0x00),
        TI2048(0x04),
        STLRIS64K(0x08),
        TW_R50_K2(0x65),
        EM4033(0x0c),
        NUll_(0x64);

        private final int value;

        TagType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }
}
