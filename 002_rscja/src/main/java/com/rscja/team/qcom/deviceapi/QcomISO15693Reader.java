/*
 * Drives an ISO 15693 RFID reader by turning high-level tag operations into calls on the device
 * API returned by getDeviceApi(). Almost every operation first calls inventory(), which returns
 * the one tag found as an ISO15693Entity holding its hex UID, its raw UID chars and a type name
 * chosen from the UID manufacturer byte. The block read/write, AFI and DSFID methods then pick a
 * first argument from that type and use the raw UID. A native status of 0 means success; other
 * codes are logged, and missing tags or failed reads raise the declared exceptions. Every tag
 * operation is synchronized on the shared singleton instance.
 */
package com.rscja.team.qcom.deviceapi;

import android.util.Log;

import com.rscja.custom.LogUtil;
import com.rscja.deviceapi.RFIDWithISO15693;
import com.rscja.deviceapi.entity.ISO15693Entity;
import com.rscja.deviceapi.entity.SimpleRFIDEntity;
import com.rscja.deviceapi.exception.ConfigurationException;
import com.rscja.deviceapi.exception.RFIDNotFoundException;
import com.rscja.deviceapi.exception.RFIDReadFailureException;
import com.rscja.deviceapi.interfaces.IRFIDWithISO15693;
import com.rscja.team.mtk.deviceapi.RFIDWithISO15693_mtk;
import com.rscja.team.mtk.utility.LogUtility_mtk;
import com.rscja.utility.StringUtility;

public class QcomISO15693Reader extends QcomDeviceBase implements IRFIDWithISO15693 {
    public static final String TAG = "DeviceAPI_15693";
    /**
     * Lazily created by getInstance() and shared by all callers, so the synchronized tag methods
     * serialize through this one object.
     */
    public static QcomISO15693Reader instance;

    public QcomISO15693Reader() throws ConfigurationException {
    }

    /**
     * The method is already synchronized on the class, so the inner null check under the same
     * class lock only repeats the outer test; the first call builds the reader and later calls
     * return the same object.
     */
    public static synchronized QcomISO15693Reader getInstance() throws ConfigurationException {
        if (instance == null) {
            synchronized (QcomISO15693Reader.class) {
                if (instance == null) {
                    instance = new QcomISO15693Reader();
                }
            }
        }
        return instance;
    }

    @Override
    public synchronized ISO15693Entity inventory() {
        // The inventory response holds a status char at index 0, with the 8 UID chars at indices 4
        // to 11; the UID arrives least significant byte first.
        char[] uid, resp;
        char sel_afi = 0;
        resp = getDeviceApi().ISO15693_inventory(1, sel_afi);
        // A non-zero status means no tag answered or the reader failed, and callers treat the null
        // return as "tag not found".
        if (resp[0] != 0) {
            Log.e(TAG, "inventory() err:" + (int) resp[0]);
            return null;
        }
        // At least 12 chars are needed so that indices 4 to 11 hold a whole UID.
        if (resp.length < 12) {
            Log.e(TAG, "inventory() err: response length " + resp.length);
            return null;
        }

        uid = new char[8];
        for (int i = 0; i < uid.length; i++) {
            uid[i] = resp[i + 4];//跳过4个字节
        }
        // Any manufacturer byte outside the four listed cases leaves the type empty, and later
        // methods then use their default (last-branch) command arguments.
        String type = "";
        if (resp.length > 10) {
            // tag type is taken from the manufacturer code byte of the UID
            switch (resp[10]) {
                case 0x16:
                    type = RFIDWithISO15693.TagType.EM4033.toString();
                    break;
                case 0x02:
                    type = RFIDWithISO15693.TagType.STLRIS64K.toString();
                    break;
                case 0x07:
                    type = RFIDWithISO15693.TagType.TI2048.toString();
                    break;
                case 0x04:
                    type = RFIDWithISO15693.TagType.ICODE2.toString();
                    break;
            }
        }

        // Reverses the UID to most-significant-first for display, e.g. resp[4..11] = 01 02 03 04
        // 05 06 07 08 gives the hex string 0807060504030201, while uid keeps response order
        // because the device commands take it in that form.
        char[] tmpuid = new char[uid.length];
        for (int i = 0; i < tmpuid.length; i++) {
            tmpuid[i] = uid[uid.length - 1 - i];
        }

        ISO15693Entity result = new ISO15693Entity(StringUtility.chars2HexString(tmpuid, tmpuid.length), type, uid,
                StringUtility.charsTobytes(tmpuid, tmpuid.length));

        // For every other type, the system information is fetched so that the AFI and DSFID fields
        // can be filled in; EM4033 tags are returned with those fields unset.
        if (!result.getType().equals(RFIDWithISO15693.TagType.EM4033.toString())) {//EM4033不执行后序的读取AFI DSFID的操作
            // The first argument to the system information call is 8 for STLRIS64K and 0 for every
            // other type.
            if (result.getType().equals(RFIDWithISO15693.TagType.STLRIS64K.toString()))
                resp = getDeviceApi().ISO15693_getSystemInformation(8, uid, sel_afi);
            else
                resp = getDeviceApi().ISO15693_getSystemInformation(0, uid, sel_afi);
            // Both length checks must pass before indices 11 and 12 are read; DSFID comes from
            // index 11 and AFI from index 12, each formatted as two hex digits. On failure the
            // entity is still returned, just without these values.
            if (resp[0] == 0 && resp[1] > 12 && resp.length > 12) {
                result.setAFI(StringUtility.char2HexString(resp[12]));
                result.setDESFID(StringUtility.char2HexString(resp[11]));
            }
        }
        return result;
    }

    @Override
    public synchronized boolean write(int startAddress, String data) throws RFIDNotFoundException {
        // Null or empty hex data is rejected with false before any reader I/O happens.
        if (StringUtility.isEmpty(data))
            return false;
        char[] uid, pszData;
        // One block is written per call.
        char bBnSize = 0x01;
        // The tag is inventoried first to get its UID and type, so a write fails with
        // RFIDNotFoundException when no tag is present.
        ISO15693Entity readerEntity = inventory();
        if (readerEntity != null) {
            pszData = StringUtility.hexString2Chars(data);

            // Data shorter than 4 bytes is left-padded with zero bytes: "AB" becomes
            // {0x00, 0x00, 0x00, 0xAB}. Longer data is passed as is.
            if (pszData.length < 4) {
                // The short data is copied into a String so that its chars can be shifted right
                // after pszData is replaced by the new 4-char array.
                String tmp = new String(pszData);
                int offset = 4 - pszData.length;
                pszData = new char[4];

                for (int i = 0; i < offset; i++) {
                    pszData[i] = 0;
                }
                for (int i = offset; i < 4; i++) {
                    pszData[i] = tmp.charAt(i - offset);
                }
            }
            uid = readerEntity.getOriginalUID();
            int result;
            // TI2048 tags get 4 as the first argument, and the other types get 0; the ICODE2,
            // STLRIS64K and default branches make identical calls. The uid length argument here is
            // 0.
            if (readerEntity.getType().equals(RFIDWithISO15693.TagType.ICODE2.toString()))
                result = getDeviceApi().ISO15693_write_sm(0, uid, 0, startAddress, bBnSize, pszData, pszData.length);
            else if (readerEntity.getType().equals(RFIDWithISO15693.TagType.TI2048.toString()))
                result = getDeviceApi().ISO15693_write_sm(4, uid, 0, startAddress, bBnSize, pszData, pszData.length);
            else if (readerEntity.getType().equals(RFIDWithISO15693.TagType.STLRIS64K.toString()))
                result = getDeviceApi().ISO15693_write_sm(0, uid, 0, startAddress, bBnSize, pszData, pszData.length);
            else
                result = getDeviceApi().ISO15693_write_sm(0, uid, 0, startAddress, bBnSize, pszData, pszData.length);
            // Only status 0 counts as success; any other code is logged with its value and
            // reported as false, not thrown.
            if (result == 0)
                return true;
            LogUtil.logError("write() err:", result, TAG);
            return false;

        } else {
            throw new RFIDNotFoundException();
        }

    }

    /**
     * Unlike the other writes, this one does no inventory; it relies on
     * the caller's entity still being in the field, and it matches types by the
     * RFIDWithISO15693_mtk.TagType names.
     */
    @Override
    public synchronized boolean write(ISO15693Entity readerEntity, int startAddress, String data) throws RFIDNotFoundException {
        if (StringUtility.isEmpty(data))
            return false;
        char[] uid, pszData;
        char bBnSize = 0x01;
        // A null entity raises RFIDNotFoundException, just as a failed inventory does in the other
        // write methods.
        if (readerEntity != null) {
            // Padding follows the same rule as the inventory-based write: fewer than 4 bytes are
            // left-padded with zeros to 4.
            pszData = StringUtility.hexString2Chars(data);

            LogUtility_mtk.myLogDebug(TAG, "pszData.length:" + pszData.length);
            if (pszData.length < 4) {
                String tmp = new String(pszData);
                int offset = 4 - pszData.length;
                pszData = new char[4];

                for (int i = 0; i < offset; i++) {
                    pszData[i] = 0;
                }
                for (int i = offset; i < 4; i++) {
                    pszData[i] = tmp.charAt(i - offset);
                }
            }
            uid = readerEntity.getOriginalUID();
            int result;
            // The dispatch matches write(int, String): 4 for TI2048 and 0 otherwise.
            if (readerEntity.getType().equals(RFIDWithISO15693_mtk.TagType.ICODE2.toString()))
                result = getDeviceApi().ISO15693_write_sm(0, uid, 0, startAddress, bBnSize, pszData, pszData.length);
            else if (readerEntity.getType().equals(RFIDWithISO15693_mtk.TagType.TI2048.toString()))
                result = getDeviceApi().ISO15693_write_sm(4, uid, 0, startAddress, bBnSize, pszData, pszData.length);
            else if (readerEntity.getType().equals(RFIDWithISO15693_mtk.TagType.STLRIS64K.toString()))
                result = getDeviceApi().ISO15693_write_sm(0, uid, 0, startAddress, bBnSize, pszData, pszData.length);
            else
                result = getDeviceApi().ISO15693_write_sm(0, uid, 0, startAddress, bBnSize, pszData, pszData.length);
            if (result == 0)
                return true;
            LogUtil.logError("write() err:", result, TAG);
            return false;

        } else {
            throw new RFIDNotFoundException();

        }
    }

    @Override
    public synchronized boolean write(int startAddress, int bNum, String data) throws RFIDNotFoundException {
        if (StringUtility.isEmpty(data))
            return false;
        char[] uid;
        char[] pszData;
        ISO15693Entity readerEntity = inventory();
        if (readerEntity != null) {
            // At most 10 blocks are written per call; larger counts are quietly lowered to 10.
            if (bNum > 10)
                bNum = 10;
            pszData = StringUtility.hexString2Chars(data);
            if (pszData.length < pszData.length) {
                int offset = pszData.length % 4;

                for (int i = 0; i < pszData.length - offset; i++) {
                    pszData[i] = pszData[i];
                }
                if (offset > 0) {
                    if (offset == 1) {
                        pszData[pszData.length - -2] = pszData[pszData.length - 1];
                    } else if (offset == 2) {
                        pszData[pszData.length - -1] = pszData[pszData.length - 1];
                        pszData[pszData.length] = pszData[pszData.length - 2];
                    } else if (offset == 3) {
                        pszData[pszData.length] = pszData[pszData.length - 1];
                        pszData[pszData.length - 1] = pszData[pszData.length - 2];
                        pszData[pszData.length - 2] = pszData[pszData.length - 3];
                    }
                }
            }
            // Unlike the single-block write, this path uses the _ex command, passes the real UID
            // length and passes bNum as the block count.
            uid = readerEntity.getOriginalUID();
            int result;
            if (readerEntity.getType().equals(RFIDWithISO15693.TagType.ICODE2.toString()))
                result = getDeviceApi().ISO15693_write_sm_ex(0, uid, uid.length, startAddress, bNum, pszData, pszData.length);
            else if (readerEntity.getType().equals(RFIDWithISO15693.TagType.TI2048.toString()))
                result = getDeviceApi().ISO15693_write_sm_ex(4, uid, uid.length, startAddress, bNum, pszData, pszData.length);
            else if (readerEntity.getType().equals(RFIDWithISO15693.TagType.STLRIS64K.toString()))
                result = getDeviceApi().ISO15693_write_sm_ex(0, uid, uid.length, startAddress, bNum, pszData, pszData.length);
            else
                result = getDeviceApi().ISO15693_write_sm_ex(0, uid, uid.length, startAddress, bNum, pszData, pszData.length);
            if (result == 0)
                return true;
            LogUtil.logError("write() err:", result, TAG);
            return false;
        } else {
            throw new RFIDNotFoundException();
        }
    }

    @Override
    public synchronized String read(ISO15693Entity readerEntity, int startAddress) throws RFIDReadFailureException {
        // A null entity returns null with no reader I/O, unlike the write overload, which throws.
        if (readerEntity == null)
            return null;
        char[] uid, resp;
        char[] RespBnData;
        uid = readerEntity.getOriginalUID();
        // EM4033 tags are not block-read, so null is returned for them.
        if (readerEntity.getType().equals(RFIDWithISO15693.TagType.EM4033.toString()))
            return null;
        // Both branches issue the same single-block read; the block count argument is 1.
        if (readerEntity.getType().equals(RFIDWithISO15693.TagType.STLRIS64K.toString()))
            resp = getDeviceApi().ISO15693_read_sm(0, uid, uid.length, startAddress, 1);
        else
            resp = getDeviceApi().ISO15693_read_sm(0, uid, uid.length, startAddress, 1);
        // resp[1] is the number of data chars after the two header chars. The check keeps the copy
        // inside the array: e.g. resp = {0, 4, A, B, C, D} yields "ABCD" as hex, while resp = {0,
        // 9, A} fails and throws.
        if (resp[0] == 0 && resp.length >= 2 && resp[1] <= resp.length - 2) {
            RespBnData = new char[resp[1]];
            for (int i = 0; i < RespBnData.length; i++) {
                RespBnData[i] = resp[i + 2];//跳过前面的几个字节
            }
            return StringUtility.chars2HexString(RespBnData, RespBnData.length);
        } else {
            // Logging resp[0] assumes a non-empty response, and a non-zero status or an
            // inconsistent length both end in RFIDReadFailureException.
            Log.e(TAG, "read() err:" + resp[0]);
            throw new RFIDReadFailureException();
        }
    }

    @Override
    public synchronized ISO15693Entity read(int startAddress) throws RFIDReadFailureException {

        char[] uid, resp;
        char[] RespBnData;
        // The entity from inventory is returned with the block data added, so callers get both the
        // UID and the contents; null means no tag.
        ISO15693Entity result = inventory();
        if (result == null)
            return null;

        uid = result.getOriginalUID();
        // EM4033 entities come back without data, not as an error.
        if (result.getType().equals(RFIDWithISO15693.TagType.EM4033.toString()))
            return result;
        if (result.getType().equals(RFIDWithISO15693.TagType.STLRIS64K.toString()))
            resp = getDeviceApi().ISO15693_read_sm(0, uid, uid.length, startAddress, 1);
        else
            resp = getDeviceApi().ISO15693_read_sm(0, uid, uid.length, startAddress, 1);
        if (resp[0] == 0 && resp.length >= 2 && resp[1] <= resp.length - 2) {
            RespBnData = new char[resp[1]];
            for (int i = 0; i < RespBnData.length; i++) {
                RespBnData[i] = resp[i + 2];//跳过前面的几个字节
            }
            result.setData(StringUtility.chars2HexString(RespBnData, RespBnData.length));
            return result;
        } else {
            Log.e(TAG, "read() err:" + resp[0]);
            throw new RFIDReadFailureException();
        }
    }

    @Override
    public synchronized ISO15693Entity read(int startAddress, int bnNum) throws RFIDReadFailureException {

        char[] uid, resp;
        char[] RespBnData;
        ISO15693Entity result = inventory();
        if (result == null)
            return null;

        uid = result.getOriginalUID();
        // Like the multi-block write, the block count is capped at 10.
        if (bnNum > 10)
            bnNum = 10;
        if (result.getType().equals(RFIDWithISO15693.TagType.EM4033.toString()))
            return result;
        if (result.getType().equals(RFIDWithISO15693.TagType.STLRIS64K.toString()))
            resp = getDeviceApi().ISO15693_read_sm_ex(0, uid, uid.length, startAddress, bnNum);
        else
            resp = getDeviceApi().ISO15693_read_sm_ex(0, uid, uid.length, startAddress, bnNum);
        // The same length check as the single-block read applies, with resp[1] covering all bnNum
        // blocks returned.
        if (resp[0] == 0 && resp.length >= 2 && resp[1] <= resp.length - 2) {
            RespBnData = new char[resp[1]];
            for (int i = 0; i < RespBnData.length; i++) {
                RespBnData[i] = resp[i + 2];//跳过前面的几个字节
            }
            result.setData(StringUtility.chars2HexString(RespBnData, RespBnData.length));
            return result;
        } else {
            Log.e(TAG, "read() err:" + resp[0]);
            throw new RFIDReadFailureException();
        }
    }

    @Override
    public synchronized boolean writeAFI(int afi) throws RFIDNotFoundException {
        char[] pszData = new char[1];
        // The decimal digits of afi are reparsed as hex, so writeAFI(12) sends 0x12 (18) and
        // writeAFI(255) sends 0x255 (597); a negative value such as -5 parses as -0x5. The value
        // is converted before the inventory runs.
        int afiInt = Integer.parseInt(afi + "", 16);//字符转成字节，hex(16)进制
        // The inventory is used only to check that a tag is present and to choose the first
        // argument; the native call gets a one-char zeroed buffer with length 0, not the tag UID.
        SimpleRFIDEntity readerEntity = inventory();
        if (readerEntity != null) {
            int result;
            // TI2048 gets 4 as the first argument, and all other types get 0.
            if (readerEntity.getType().equals(RFIDWithISO15693.TagType.ICODE2.toString()))
                result = getDeviceApi().ISO15693_writeAFI(0, pszData, 0, afiInt);
            else if (readerEntity.getType().equals(RFIDWithISO15693.TagType.TI2048.toString()))
                result = getDeviceApi().ISO15693_writeAFI(4, pszData, 0, afiInt);
            else if (readerEntity.getType().equals(RFIDWithISO15693.TagType.STLRIS64K.toString()))
                result = getDeviceApi().ISO15693_writeAFI(0, pszData, 0, afiInt);
            else
                result = getDeviceApi().ISO15693_writeAFI(0, pszData, 0, afiInt);
            if (result == 0)
                return true;
            LogUtil.logError("writeAFI() err:", result, TAG);
            return false;
        } else {
            throw new RFIDNotFoundException();
        }
    }

    @Override
    public synchronized boolean lockAFI() throws RFIDNotFoundException {

        // The tag type is not consulted: the lock command always uses first argument 0 and an
        // empty one-char buffer. The inventory only decides between the native call and
        // RFIDNotFoundException.
        if (inventory() != null) {
            char[] pszData = new char[1];
            int result = getDeviceApi().ISO15693_lockAFI(0, pszData, 0);
            if (result == 0)
                return true;
            LogUtil.logError("LockAFI() err:", result, TAG);
            return false;
        } else {
            throw new RFIDNotFoundException();
        }
    }

    @Override
    public synchronized boolean writeDSFID(int dsfid) throws RFIDNotFoundException {
        char[] pszData = new char[1];
        // The same decimal-digits-as-hex conversion as in writeAFI applies: writeDSFID(10) writes
        // 0x10 (16).
        int afiInt = Integer.parseInt(dsfid + "", 16);//字符转成字节，hex(16)进制
        SimpleRFIDEntity readerEntity = inventory();
        if (readerEntity != null) {
            int result;
            // The type dispatch mirrors writeAFI, with 4 for TI2048 and 0 for the other types.
            if (readerEntity.getType().equals(RFIDWithISO15693.TagType.ICODE2.toString()))
                result = getDeviceApi().ISO15693_writeDSFID(0, pszData, 0, afiInt);
            else if (readerEntity.getType().equals(RFIDWithISO15693.TagType.TI2048.toString()))
                result = getDeviceApi().ISO15693_writeDSFID(4, pszData, 0, afiInt);
            else if (readerEntity.getType().equals(RFIDWithISO15693.TagType.STLRIS64K.toString()))
                result = getDeviceApi().ISO15693_writeDSFID(0, pszData, 0, afiInt);
            else
                result = getDeviceApi().ISO15693_writeDSFID(0, pszData, 0, afiInt);

            if (result == 0)
                return true;
            LogUtil.logError("writeDSFID() err:", result, TAG);
            return false;
        } else {
            throw new RFIDNotFoundException();
        }
    }

    @Override
    public synchronized boolean lockDSFID() throws RFIDNotFoundException {

        char[] pszData = new char[1];
        SimpleRFIDEntity readerEntity = inventory();
        if (readerEntity != null) {
            int result;
            // Both branches make the same call, so the tag type does not change the native
            // arguments.
            if (readerEntity.getType().equals(RFIDWithISO15693.TagType.STLRIS64K.toString()))
                result = getDeviceApi().ISO15693_lockDSFID(0, pszData, 0);
            else
                result = getDeviceApi().ISO15693_lockDSFID(0, pszData, 0);
            if (result == 0)
                return true;
            LogUtil.logError("LockDSFID() err:", result, TAG);
            return false;
        } else {
            throw new RFIDNotFoundException();
        }
    }

    @Override
    public char[] genericFunction(char cmd, char[] data, char numbit) {
        return getDeviceApi().ISO15693_GenericFunction(cmd, data, numbit);
    }

    @Override
    public char[] genericFunction_ex(char cmd, char flag, char[] data, int len) {
        // The int length is narrowed to a 16-bit unsigned char, so values from 0 to 65535 pass
        // unchanged, while 65536 wraps to 0 and -1 becomes 65535.
        return getDeviceApi().ISO15693_GenericFunctionEx(cmd, flag, data, (char) len);
    }

}
