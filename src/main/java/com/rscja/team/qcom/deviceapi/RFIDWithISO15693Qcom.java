/*
 * Wraps the native ISO15693 calls reached through getDeviceAPI() in a lazily created singleton
 * that offers tag inventory, block reads and writes, and AFI/DSFID updates. Most operations first
 * call inventory(), which returns an ISO15693Entity holding the tag's raw UID, a byte-reversed hex
 * UID, a type name and, when available, AFI/DSFID. The entity's original UID and type then pick
 * the arguments for the native read, write or lock call. Native reads return a char array with the
 * status in element 0, the data length in element 1 and the data from index 2. Every method except
 * the two generic pass-throughs is synchronized on the instance, so tag commands run one at a
 * time.
 */
package com.rscja.team.qcom.deviceapi;

import android.util.Log;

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

/**
 * 高频
 */
public class RFIDWithISO15693Qcom extends RFIDBaseQcom implements IRFIDWithISO15693 {

    /**
     * Tag used for every error log in this class; only the debug log in write(entity, addr, data)
     * passes the same text as a literal.
     */
    private static final String logTag = "DeviceAPI_15693";
    /** 高频的实例对象 */
    private static RFIDWithISO15693Qcom instance;

    /**
     * 获取实例对象
     */
    public synchronized static RFIDWithISO15693Qcom getInstance() throws ConfigurationException {
        // The instance is created on the first call. If the constructor throws
        // ConfigurationException, instance stays null and the next call tries again.
        if (instance == null) {
            synchronized (RFIDWithISO15693Qcom.class) {
                if (instance == null) {
                    instance = new RFIDWithISO15693Qcom();
                }
            }
        }
        return instance;
    }

    /**
     * Protected, so callers obtain the object through getInstance(); construction is delegated to
     * RFIDBaseQcom.
     */
    protected RFIDWithISO15693Qcom() throws ConfigurationException {
        super();
    }

    /**
     * Runs one inventory and builds an entity; returns null when the native status is nonzero,
     * which every caller here treats as "no tag". For types other than EM4033 it also makes a
     * second native call for system information.
     */
    @Override
    public synchronized ISO15693Entity inventory() {
        // Select flag 1 and time 0 are passed unchanged to the native inventory.
        int nSelectFlag = 1, nConTime = 0;
        /** 盘点 */
        char[] ISO15693_Result = getDeviceAPI().ISO15693_inventory(nSelectFlag, nConTime);
        // Element 0 is the status; any nonzero value is logged and ends the inventory.
        if (0 != ISO15693_Result[0]) {
            Log.e(logTag, "inventory() err:" + (int) ISO15693_Result[0]);
            return null;
        }
        // The 8 UID chars are taken from result indices 4 to 11, in the order the reader returned
        // them.
        char[] tmpUID = new char[8];
        for (int i = 0; i < 8; i++) {
            /** 获取标签的UID */
            tmpUID[i] = ISO15693_Result[i + 4];
        }
        String tmpUIDbak = "";
        String Type = "";
        // The type code is read only when the array has more than 10 elements; otherwise Type
        // stays "". Index 10 is also the source of tmpUID[6].
        if (ISO15693_Result.length > 10) {
            char theType = ISO15693_Result[10];
            switch (theType) {

                case 0x02:// 02 ---STLRIS64K
                    Type = RFIDWithISO15693.TagType.STLRIS64K.toString();
                    break;
                case 0x07:// 07 ---TI2048
                    Type = RFIDWithISO15693.TagType.TI2048.toString();
                    break;
                case 0x16:// 16 ---EM4033
                    Type = RFIDWithISO15693.TagType.EM4033.toString();
                    break;
                case 0x04:// 04 ---ICODE2
                    Type = RFIDWithISO15693.TagType.ICODE2.toString();
                    break;
                // Unknown codes leave Type empty, so later type checks fall through to the generic
                // branches.
                default:
                    break;
            }
        }

        char[] tmpUIDbyte = new char[8];

        // Reverses the UID order, e.g. raw u0..u7 becomes u7..u0, so the hex string starts with
        // the last raw char.
        for (int j = 0; j < 8; j++) {
            tmpUIDbyte[j] = tmpUID[7 - j];
        }

        tmpUIDbak = StringUtility.chars2HexString(tmpUIDbyte, 8);

        byte[] theUIDbyte = StringUtility.charsTobytes(tmpUIDbyte, 8);

        // The entity keeps both forms: the reversed hex string and bytes, plus the unreversed
        // tmpUID. Later commands address the tag with the unreversed one via getOriginalUID().
        ISO15693Entity entity = new ISO15693Entity(tmpUIDbak, Type, tmpUID, theUIDbyte);

        // EM4033 tags skip the system-information call and are returned without AFI/DSFID.
        if (entity.getType().equals(RFIDWithISO15693.TagType.EM4033.toString())) {
            return entity;
        }

        char[] readSystemInfo = null;
        // STLRIS64K tags use flag 0x08 for the system-information request, and all other types use
        // 0x00; both address the tag with the raw UID.
        if (entity.getType().equals(RFIDWithISO15693.TagType.STLRIS64K.toString()))
            readSystemInfo = getDeviceAPI().ISO15693_getSystemInformation(0x08, tmpUID, 0);
        else
            readSystemInfo = getDeviceAPI().ISO15693_getSystemInformation(0x00, tmpUID, 0);
        // Indices 11 and 12 are read only when the status is 0 and element 1 exceeds 12. Otherwise
        // AFI and DSFID are left unset rather than failing the inventory.
        if (readSystemInfo[0] == 0 && readSystemInfo[1] > 12) {
            entity.setAFI(StringUtility.char2HexString(readSystemInfo[12]));
            entity.setDESFID(StringUtility.char2HexString(readSystemInfo[11]));
        }
        return entity;
    }

    /**
     * Reads one block from an already inventoried entity without a new inventory. Returns null for
     * a null tag or an EM4033 tag and throws RFIDReadFailureException on a nonzero status.
     */
    @Override
    public synchronized String read(ISO15693Entity tag, int addr) throws RFIDReadFailureException {
        if (tag != null) {

            char[] tmpUID = tag.getOriginalUID();

            // EM4033 标签不读取数据
            if (tag.getType().equals(RFIDWithISO15693.TagType.EM4033.toString())) {

            } else {
                // Both branches make the same native call: one block at addr, addressed by the
                // original UID and its length.
                if (tag.getType().equals(RFIDWithISO15693.TagType.STLRIS64K.toString())) {
                    char[] resultStrs = getDeviceAPI()
                            .ISO15693_read_sm(0, tmpUID, tmpUID.length, addr, 1);
                    // Element 1 gives the data length and the data starts at index 2, e.g. [0, 4,
                    // d0, d1, d2, d3] yields the hex of d0..d3.
                    if (resultStrs[0] == 0) {
                        char[] realDatas = new char[resultStrs[1]];
                        for (int i = 0; i < realDatas.length; i++) {
                            realDatas[i] = resultStrs[i + 2];
                        }
                        return StringUtility.chars2HexString(realDatas, realDatas.length);
                    } else {
                        Log.e(logTag, "read() err:" + resultStrs[0]);
                        throw new RFIDReadFailureException();
                    }
                } else {
                    char[] resultStrs = getDeviceAPI()
                            .ISO15693_read_sm(0, tmpUID, tmpUID.length, addr, 1);
                    if (resultStrs[0] == 0) {
                        /** 第二数组长度等于读到的数据的长度 */
                        char[] realDatas = new char[resultStrs[1]];
                        for (int i = 0; i < realDatas.length; i++) {
                            realDatas[i] = resultStrs[i + 2];
                        }
                        return StringUtility.chars2HexString(realDatas, realDatas.length);
                    } else {
                        Log.e(logTag, "read() err:" + resultStrs[0]);
                        throw new RFIDReadFailureException();
                    }

                }
            }
        }
        // Reached only for a null tag or an EM4033 tag.
        return null;
    }

    /**
     * Inventories a tag, then stores one block at addr into the entity's data. Returns null when
     * no tag answers and throws when the block read fails.
     */
    @Override
    public synchronized ISO15693Entity read(int addr) throws RFIDReadFailureException {
        ISO15693Entity tag = inventory();

        if (tag == null)
            return null;

        char[] tmpUID = tag.getOriginalUID();

        // EM4033 直接返回标签
        if (tag.getType().equals(RFIDWithISO15693.TagType.EM4033.toString())) {
            // EM4033 tags are returned without data and without any read attempt.
            return tag;

        } else {
            if (tag.getType().equals(RFIDWithISO15693.TagType.STLRIS64K.toString())) {
                char[] resultStrs = getDeviceAPI()
                        .ISO15693_read_sm(0, tmpUID, tmpUID.length, addr, 1);
                if (resultStrs[0] == 0) {
                    char[] realDatas = new char[resultStrs[1]];
                    for (int i = 0; i < realDatas.length; i++) {
                        realDatas[i] = resultStrs[i + 2];
                    }
                    // Unlike read(tag, addr), the hex data is stored on the entity instead of
                    // being returned as a String.
                    tag.setData(StringUtility.chars2HexString(realDatas, realDatas.length));
                } else {
                    Log.e(logTag, "read() err:" + resultStrs[0]);
                    throw new RFIDReadFailureException();
                }
            } else {
                char[] resultStrs = getDeviceAPI()
                        .ISO15693_read_sm(0, tmpUID, tmpUID.length, addr, 1);
                if (resultStrs[0] == 0) {
                    char[] realDatas = new char[resultStrs[1]];
                    for (int i = 0; i < realDatas.length; i++) {
                        realDatas[i] = resultStrs[i + 2];
                    }
                    tag.setData(StringUtility.chars2HexString(realDatas, realDatas.length));
                } else {
                    Log.e(logTag, "read() err:" + resultStrs[0]);
                    throw new RFIDReadFailureException();
                }

            }
        }

        return tag;
    }

    /**
     * Multi-block read through the _ex native call, storing the hex data on a freshly inventoried
     * entity.
     */
    @Override
    public synchronized ISO15693Entity read(int addr, int len) throws RFIDReadFailureException {
        ISO15693Entity entity = inventory();
        if (entity == null) {
            return null;
        }
        char[] uid = entity.getOriginalUID();
        // The block count is capped at 10, e.g. len 15 reads 10 blocks. Smaller or non-positive
        // values are passed unchanged.
        if (len > 10) {
            len = 10;
        }
        // EM4033 tags return before any read, so their data stays unset.
        if (entity.getType().equals(RFIDWithISO15693.TagType.EM4033.toString())) {
            return entity;
        }
        char[] resultStrs = null;
        if (entity.getType().equals(RFIDWithISO15693.TagType.STLRIS64K.toString())) {
            resultStrs = getDeviceAPI().ISO15693_read_sm_ex(0, uid, uid.length, addr, len);
        } else {
            resultStrs = getDeviceAPI().ISO15693_read_sm_ex(0, uid, uid.length, addr, len);

        }
        // Uses the same status/length/data layout as the single-block read, so the data length
        // comes from element 1, not from len.
        if (resultStrs[0] == 0) {
            char[] realDatas = new char[resultStrs[1]];
            for (int i = 0; i < realDatas.length; i++) {
                realDatas[i] = resultStrs[i + 2];
            }
            entity.setData(StringUtility.chars2HexString(realDatas, realDatas.length));
        } else {
            Log.e(logTag, "read() err:" + resultStrs[0]);
            throw new RFIDReadFailureException();
        }
        return entity;
    }

    /**
     * Writes one block to a freshly inventoried tag. Returns false for empty data or a native
     * error and throws RFIDNotFoundException only when inventory finds no tag.
     */
    @Override
    public synchronized boolean write(int addr, String data) throws RFIDNotFoundException {
        // Checked before the inventory, so empty data never touches the reader.
        if(StringUtility.isEmpty(data))
            return false;
        ISO15693Entity tag = inventory();
        if (tag != null) {

            char[] pszData = StringUtility.hexString2Chars(data);
            // Data shorter than 4 chars is left-padded with zero chars, e.g. a 2-char result a, b
            // becomes 0, 0, a, b.
            if (pszData.length < 4) {
                // 不足4个字符时前面补'0'
                String value = new String(pszData);
                pszData = new char[4];
                // chLen is the number of leading zero chars, e.g. 1 decoded char gives chLen 3 and
                // the array 0, 0, 0, c.
                int chLen = 4 - value.length();
                for (int m = 0; m < chLen; m++) {
                    pszData[m] = 0;
                }

                for (int n = chLen; n < 4; n++) {
                    pszData[n] = value.charAt(n - chLen);
                }

            }
            int status = 0;
            char[] tmpUID = tag.getOriginalUID();

            // TI2048 passes 4 as the first native argument, and every other type, including an
            // empty type, passes 0. All branches write one block at addr with UID length 0.
            if (tag.getType().equals(RFIDWithISO15693.TagType.ICODE2.toString())) {
                status = getDeviceAPI()
                        .ISO15693_write_sm(0, tmpUID, 0, addr, 1, pszData, pszData.length);
            } else if (tag.getType().equals(RFIDWithISO15693.TagType.TI2048.toString())) {
                status = getDeviceAPI()
                        .ISO15693_write_sm(4, tmpUID, 0, addr, 1, pszData, pszData.length);
            } else if (tag.getType().equals(RFIDWithISO15693.TagType.STLRIS64K.toString())) {
                status = getDeviceAPI()
                        .ISO15693_write_sm(0, tmpUID, 0, addr, 1, pszData, pszData.length);

            } else {
                status = getDeviceAPI()
                        .ISO15693_write_sm(0, tmpUID, 0, addr, 1, pszData, pszData.length);
            }

            // A native failure is reported as false, not as an exception.
            if (status == 0) {
                return true;
            } else {
                Log.e(logTag, "write() err:" + status);
                return  false;
            }

        } else {
            throw new RFIDNotFoundException();
        }
    }

    /**
     * Same as write(addr, data) but addresses the caller's entity without a new inventory; a null
     * entity throws RFIDNotFoundException.
     */
    @Override
    public synchronized boolean write(ISO15693Entity entity, int addr, String data) throws RFIDNotFoundException {

        if(StringUtility.isEmpty(data))
            return false;
        if (entity != null) {
            char[] pszData = StringUtility.hexString2Chars(data);
            // Debug log of the decoded length before any padding.
            LogUtility_mtk.myLogDebug("DeviceAPI_15693", "pszData.length:" + pszData.length);
            if (pszData.length < 4) {
                // 不足4个字符时前面补'0'
                String value = new String(pszData);
                pszData = new char[4];
                int chLen = 4 - value.length();
                for (int m = 0; m < chLen; m++) {
                    pszData[m] = 0;
                }

                for (int n = chLen; n < 4; n++) {
                    pszData[n] = value.charAt(n - chLen);
                }

            }
            int status = 0;
            char[] tmpUID = entity.getOriginalUID();

            // The type names compared here come from RFIDWithISO15693_mtk.TagType, while
            // inventory() assigns names from RFIDWithISO15693.TagType.
            if (entity.getType().equals(RFIDWithISO15693_mtk.TagType.ICODE2.toString())) {
                status = getDeviceAPI()
                        .ISO15693_write_sm(0, tmpUID, 0, addr, 1, pszData, pszData.length);
            } else if (entity.getType().equals(RFIDWithISO15693_mtk.TagType.TI2048.toString())) {
                status = getDeviceAPI()
                        .ISO15693_write_sm(4, tmpUID, 0, addr, 1, pszData, pszData.length);
            } else if (entity.getType().equals(RFIDWithISO15693_mtk.TagType.STLRIS64K.toString())) {
                status = getDeviceAPI()
                        .ISO15693_write_sm(0, tmpUID, 0, addr, 1, pszData, pszData.length);

            } else {
                status = getDeviceAPI()
                        .ISO15693_write_sm(0, tmpUID, 0, addr, 1, pszData, pszData.length);
            }

            if (status == 0) {
                return true;
            } else {
                Log.e(logTag, "write() err:" + status);
                return  false;
            }

        } else {
            throw new RFIDNotFoundException();
        }
    }

    /**
     * Multi-block write to a freshly inventoried tag through the _ex native call, with len capped
     * at 10 as in read(addr, len).
     */
    @Override
    public synchronized boolean write(int addr, int len, String data) throws RFIDNotFoundException {
        if(StringUtility.isEmpty(data))
            return false;
        ISO15693Entity tag = inventory();
        if (tag != null) {
            if (len > 10) {
                len = 10;
            }
            int status = 0;
            char[] pszData = StringUtility.hexString2Chars(data);
            if (pszData.length < pszData.length) {
                int chLen = pszData.length % 4;
                for (int i = 1; i <= (pszData.length - chLen); i++) {
                    pszData[i - 1] = pszData[i - 1];
                }
                if (chLen > 0) {
                    if (chLen == 1) {
                        pszData[(pszData.length - 1) + 3] = pszData[pszData.length - 1];

                    } else if (chLen == 2) {
                        pszData[(pszData.length - 2) + 3] = pszData[pszData.length - 1];
                        pszData[(pszData.length - 2) + 2] = pszData[pszData.length - 2];
                    } else if (chLen == 3) {
                        pszData[(pszData.length - 3) + 3] = pszData[pszData.length - 1];
                        pszData[(pszData.length - 3) + 2] = pszData[pszData.length - 2];
                        pszData[(pszData.length - 3) + 1] = pszData[pszData.length - 3];
                    }

                }

            }

            // Unlike the single-block writes, the _ex call receives the real UID length. TI2048
            // still uses first argument 0x04 and the others use 0.
            char[] tmpUID = tag.getOriginalUID();
            if (tag.getType().equals(RFIDWithISO15693.TagType.ICODE2.toString())) {
                status = getDeviceAPI().ISO15693_write_sm_ex(0, tmpUID, tmpUID.length, addr, len, pszData, pszData.length);

            } else if (tag.getType().equals(RFIDWithISO15693.TagType.TI2048.toString())) {
                status = getDeviceAPI()
                        .ISO15693_write_sm_ex(0x04, tmpUID, tmpUID.length, addr, len, pszData, pszData.length);
            } else if (tag.getType().equals(RFIDWithISO15693.TagType.STLRIS64K.toString())) {
                status = getDeviceAPI()
                        .ISO15693_write_sm_ex(0, tmpUID, tmpUID.length, addr, len, pszData, pszData.length);
            } else {
                status = getDeviceAPI()
                        .ISO15693_write_sm_ex(0, tmpUID, tmpUID.length, addr, len, pszData, pszData.length);

            }
            // Status 0 means success; any other value is logged and returned as false.
            if (status == 0) {
                return true;
            } else {
                Log.e(logTag, "write() err:" + status);
                return  false;
            }
        } else {
            throw new RFIDNotFoundException();
        }

    }

    /**
     * Inventory confirms a tag is present and supplies its type. The native call receives the
     * one-char val array with UID length 0 instead of the tag's UID.
     */
    @Override
    public synchronized boolean writeAFI(int afi) throws RFIDNotFoundException {
        char[] val = new char[1];
        // 十进制写法的数字按十六进制解析
        int afiValue = Integer.parseInt(afi + "", 16);
        SimpleRFIDEntity tag = inventory();
        if (tag != null) {
            int status = 0;
            // TI2048 uses first argument 0x04, and every other type uses 0.
            if (tag.getType().equals(RFIDWithISO15693.TagType.ICODE2.toString())) {
                status = getDeviceAPI()
                        .ISO15693_writeAFI(0, val, 0, afiValue);
            } else if (tag.getType().equals(RFIDWithISO15693.TagType.TI2048.toString())) {
                status = getDeviceAPI()
                        .ISO15693_writeAFI(0x04, val, 0, afiValue);
            } else if (tag.getType().equals(RFIDWithISO15693.TagType.STLRIS64K.toString())) {
                status = getDeviceAPI()
                        .ISO15693_writeAFI(0, val, 0, afiValue);

            } else {
                status = getDeviceAPI()
                        .ISO15693_writeAFI(0, val, 0, afiValue);
            }

            if (status == 0) {
                return true;
            } else {
                Log.e(logTag, "writeAFI() err:" + status);
                return  false;
            }

        } else {
            throw new RFIDNotFoundException();
        }

    }

    /**
     * Requires a tag from inventory, then locks the AFI with one native call that does not depend
     * on the tag type.
     */
    @Override
    public synchronized boolean lockAFI() throws RFIDNotFoundException {
        // One-char placeholder passed where a UID would go, with length 0.
        char[] val = new char[1];

        ISO15693Entity tag = inventory();
        if (tag != null) {
            int status = getDeviceAPI()
                    .ISO15693_lockAFI(0, val, 0);
            if (status == 0) {
                return true;
            } else {
                Log.e(logTag, "LockAFI() err:" + status);
                return  false;
            }

        } else {
            throw new RFIDNotFoundException();
        }

    }

    /**
     * Same flow as writeAFI, but sets the DSFID; the tag's type picks the first native argument.
     */
    @Override
    public synchronized boolean writeDSFID(int dsfid) throws RFIDNotFoundException {
        char[] val = new char[1];
        // 十进制写法的数字按十六进制解析
        int dsfidValue = Integer.parseInt(dsfid + "", 16);
        SimpleRFIDEntity tag = inventory();
        if (tag != null) {
            int status = 0;
            if (tag.getType().equals(RFIDWithISO15693.TagType.ICODE2.toString())) {
                status = getDeviceAPI().ISO15693_writeDSFID(0, val, 0, dsfidValue);
            } else if (tag.getType().equals(RFIDWithISO15693.TagType.TI2048.toString())) {
                status = getDeviceAPI().ISO15693_writeDSFID(0x04, val, 0, dsfidValue);
            } else if (tag.getType().equals(RFIDWithISO15693.TagType.STLRIS64K.toString())) {
                status = getDeviceAPI().ISO15693_writeDSFID(0, val, 0, dsfidValue);

            } else {
                status = getDeviceAPI().ISO15693_writeDSFID(0, val, 0, dsfidValue);
            }

            if (status == 0) {
                return true;
            } else {
                Log.e(logTag, "writeDSFID() err:" + status);
                return  false;
            }

        } else {
            throw new RFIDNotFoundException();
        }
    }

    /**
     * Requires a tag from inventory, then locks the DSFID; both type branches make the same call
     * with first argument 0.
     */
    @Override
    public synchronized boolean lockDSFID() throws RFIDNotFoundException {

        char[] val = new char[1];

        SimpleRFIDEntity tag = inventory();
        if (tag != null) {

            int status = 0;
            if (tag.getType().equals(RFIDWithISO15693.TagType.STLRIS64K.toString())) {
                status = getDeviceAPI().ISO15693_lockDSFID(0, val, 0);
            } else {
                status = getDeviceAPI().ISO15693_lockDSFID(0, val, 0);

            }
            if (status == 0) {
                return true;
            } else {
                Log.e(logTag, "LockDSFID() err:" + status);
                return  false;
            }

        } else {
            throw new RFIDNotFoundException();
        }
    }

    /**
     * Direct pass-through to the native generic command: no inventory and no synchronization, and
     * the native result is returned as is.
     */
    @Override
    public char[] genericFunction(char fcmd, char[] cmd, char cmdLen) {
        return getDeviceAPI().ISO15693_GenericFunction(fcmd, cmd, cmdLen);
    }

    /**
     * dataLen is narrowed to a char, keeping its low 16 bits, e.g. 65537 is passed as 1.
     */
    @Override
    public char[] genericFunction_ex(char fcmd, char cmd, char[] data, int dataLen) {
        return getDeviceAPI().ISO15693_GenericFunctionEx(fcmd, cmd, data, (char) (dataLen));
    }
}
