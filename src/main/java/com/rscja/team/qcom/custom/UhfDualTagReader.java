/*
 * Adds an inventory mode in which EPC words and reserved-bank words come back together in the
 * tag's user field, and splits that field afterwards. Two counters hold the shared state.
 * setEPCAndTidReservedModeEx sets them on success, and every other mode setter here resets them to
 * zero. inventorySingleTag and readTagFromBuffer pass each tag through splitUserArea, which uses
 * the counters to move the leading hex into an "epcArea" extra value and the reserved field, then
 * clears user.
 */
package com.rscja.team.qcom.custom;

import com.rscja.custom.interfaces.IRFIDWithUHFShuangYingDianZi;
import com.rscja.deviceapi.entity.UHFTAGInfo;
import com.rscja.deviceapi.exception.ConfigurationException;
import com.rscja.team.qcom.deviceapi.UhfUartDevice;
import com.rscja.utility.StringUtility;

public class UhfDualTagReader extends UhfUartDevice implements IRFIDWithUHFShuangYingDianZi {
    public static UhfDualTagReader instance;

    public UhfDualTagReader() throws ConfigurationException {
    }

    /**
     * Unlike a swallowed error, a ConfigurationException from the constructor reaches the caller,
     * and instance stays null.
     */
    public synchronized static UhfDualTagReader getInstance7() throws ConfigurationException {
        if (instance == null) {
            synchronized (UhfDualTagReader.class) {
                if (instance == null) {
                    instance = new UhfDualTagReader();
                }
            }
        }
        return instance;
    }

    /**
     * Number of words expected at the start of the user hex string for the EPC area. Zero disables
     * that part of the split.
     */
    public int epcWordCount = 0;

    /**
     * Number of words expected after the EPC area for the reserved bank. Zero disables that part
     * of the split.
     */
    public int reservedWordCount = 0;

    /**
     * 设置盘存模式为EPC模式。
     */
    @Override
    public synchronized boolean setEPCMode() {
        boolean res = super.setEPCMode();
        // The counters are reset even when the base call fails, so the split stays off after any
        // attempt to change mode.
        epcWordCount = 0;
        reservedWordCount = 0;
        return res;
    }

    /**
     * 设置盘存模式为EPC+TID模式。
     */
    @Override
    public synchronized boolean setEPCAndTIDMode() {
        boolean res = super.setEPCAndTIDMode();
        epcWordCount = 0;
        reservedWordCount = 0;
        return res;
    }

    /**
     * 设置盘存模式为EPC+USER模式。
     *
     * @param startAddrEPC 查询EPC起始地址。
     * @param wordCntEPC   查询EPC字数据长度
     * @param startAddrUser 查询USER起始地址
     * @param wordCntUser 查询User字数据长度
     * @param maskAdr      过滤地址
     * @return true 表示成功， false 表示失败。
     */
    @Override
    public boolean setEPCAndUserReservedModeEx(int startAddrEPC, int wordCntEPC, int startAddrUser, int wordCntUser, int maskAdr) {
        boolean res = super.setEPCAndUserReservedModeEx(startAddrEPC, wordCntEPC, startAddrUser, wordCntUser, maskAdr);
        epcWordCount = 0;
        reservedWordCount = 0;
        return res;
    }

    /**
     * 设置盘存模式为EPC+TID+USER模式。
     *
     * @param startAddrTID 查询TID起始地址
     * @param wordCntTID   查询TID字数据长度
     * @param startAddrUser 查询USER起始地址
     * @param wordCntUser 查询User字数据长度
     * @param maskAdr      过滤地址
     * @return true 表示成功， false 表示失败。
     */
    @Override
    public boolean setEPCAndTIDUserModeEx(int startAddrTID, int wordCntTID, int startAddrUser, int wordCntUser, int maskAdr) {
        boolean res = super.setEPCAndTIDUserModeEx(startAddrTID, wordCntTID, startAddrUser, wordCntUser, maskAdr);
        epcWordCount = 0;
        reservedWordCount = 0;
        return res;
    }

    /**
     * 设置盘存模式为EPC + EPCreservedBank区模式。
     *
     * @param startAddrEPC               查询EPC起始地址
     * @param wordCntEPC                 查询EPC字数据长度
     * @param startAddrReservedBank      查询reservedBank区起始地址
     * @param wordCntReservedBank        查询reservedBank区字数据长度
     * @param accessPassword 电子标签访问密码
     * @return true 表示成功， false 表示失败。
     */
    @Override
    public boolean setEPCAndTidReservedModeEx(String accessPassword, int startAddrEPC, int wordCntEPC, int startAddrReservedBank, int wordCntReservedBank) {
        // Both counts must be positive. Bad values throw before the device is contacted.
        if (wordCntEPC <= 0 || wordCntReservedBank <= 0) {
            throw new IllegalArgumentException("INVALID_PARAMETERS !");
        }
        // The password must be a non-empty hex string.
        if (StringUtility.isEmpty(accessPassword) || !StringUtility.isHexNumberRex(accessPassword)) {
            throw new IllegalArgumentException("accessPwd INVALID_PARAMETERS !");
        }

        char[] ch = StringUtility.hexString2Chars(accessPassword);
        // Packs the first four decoded chars big-endian into one int. Chars 0x11, 0x22, 0x33, 0x44
        // give pwd 0x11223344.
        int pwd = ((int) (ch[0]) << 24) | ((int) (ch[1]) << 16) | ((int) (ch[2]) << 8) | (int) (ch[3]);
        int ret = getDeviceAPI().UHFSetInventoryMode(0, pwd, 1, startAddrEPC, wordCntEPC, 0, startAddrReservedBank, wordCntReservedBank);
        // The counters change only on a zero return, so a failed call keeps the previous counts
        // and split behaviour.
        if (ret == 0) {
            epcWordCount = wordCntEPC;
            reservedWordCount = wordCntReservedBank;
            return true;
        } else {
            return false;
        }
    }

    /**
     * 设置盘存模式为EPC + EPCreservedBank区模式，使用默认访问密码。
     *
     * @param startAddrEPC               查询EPC起始地址
     * @param wordCntEPC                 查询EPC字数据长度
     * @param startAddrReservedBank      查询reservedBank区起始地址
     * @param wordCntReservedBank        查询reservedBank区字数据长度
     * @return true 表示成功， false 表示失败。
     */
    @Override
    public boolean setEPCAndTidReservedModeEx(int startAddrEPC, int wordCntEPC, int startAddrReservedBank, int wordCntReservedBank) {
        // Delegates with a fixed password string, so the same parameter checks apply.
        return setEPCAndTidReservedModeEx("00000000", startAddrEPC, wordCntEPC, startAddrReservedBank, wordCntReservedBank);
    }

    /**
     * 单步识读一枚标签数据，并拆分USER区数据。
     */
    @Override
    public synchronized UHFTAGInfo inventorySingleTag() {
        // The base result, or null, goes through the same split as buffered reads.
        return splitUserArea(super.inventorySingleTag());
    }

    /**
     * 从缓冲区中获取已识读到的标签数据，并拆分USER区数据。
     */
    @Override
    public synchronized UHFTAGInfo readTagFromBuffer() {
        return splitUserArea(super.readTagFromBuffer());
    }

    // 把USER区返回的数据拆成EPC区和reserved区数据
    public final UHFTAGInfo splitUserArea(UHFTAGInfo info) {
        if (info == null) {
            return info;
        }
        // With both counters zero, tags are returned untouched.
        if (epcWordCount <= 0 && reservedWordCount <= 0) {
            return info;
        }
        if (info.getUser() == null) {
            return info;
        }
        int length = info.getUser().length();
        // Each word is four hex characters. With epcWordCount 2 and reservedWordCount 4, user must
        // have at least 24 chars. Chars 0 to 7 become "epcArea" and chars 8 to 23 become reserved.
        int epcLength = epcWordCount * 4;
        int reservedLength = reservedWordCount * 4;
        // A user string shorter than the configured total is returned as is, with user kept.
        if (length >= (epcLength + reservedLength)) {
            String str = info.getUser();
            if (epcWordCount > 0 && reservedWordCount > 0) {
                info.setExtraData("epcArea", str.substring(0, epcWordCount * 4));
                info.setReserved(str.substring(epcWordCount * 4, epcWordCount * 4 + reservedWordCount * 4));
                info.setUser(null);
                return info;
            }

            // Reached only with a zero reserved count. The shown setters never produce this, but
            // the public fields can be set directly.
            if (epcWordCount > 0) {
                info.setExtraData("epcArea", str.substring(0, epcWordCount * 4));
                info.setUser(null);
                return info;
            }

            // Reached only with a zero EPC count, so the reserved data starts at position 0.
            if (reservedWordCount > 0) {
                info.setReserved(str.substring(0, reservedWordCount * 4));
                info.setUser(null);
                return info;
            }
        }
        return info;
    }
}
