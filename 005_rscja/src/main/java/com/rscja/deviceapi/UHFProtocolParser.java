/*
 * Turns raw inventory response frames from a UHF RFID reader into lists of UHFTAGInfo, and builds
 * a six-digit flag hex string from a list of flag items and a tag model. The three frame parsers
 * each read a big-endian two-byte remaining count, a count byte, and then length-prefixed tag
 * entries. parseEpcData treats each entry as a bare EPC. The two EPC+TID+User parsers pass each
 * entry to parseSingleTagWithRule or to parseSingleTagData, which split it into PC, EPC, TID, user
 * or reserved data, RSSI, antenna, and frequency or phase. All methods are static and share only
 * the two constants, so no call order is needed.
 */
package com.rscja.deviceapi;

import android.util.Log;

import com.rscja.deviceapi.entity.InventoryModeEntity;
import com.rscja.deviceapi.entity.TagInfoRule;
import com.rscja.deviceapi.entity.UHFTAGInfo;
import com.rscja.team.qcom.datahandle.UhfDataHandleBase.CmdInfo;
import com.rscja.team.qcom.utility.LogUtility_qcom;
import com.rscja.utility.StringUtility;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * UHF 协议解析工具类（静态方法）。
 * 协议解析：TID/用户区解析、标签帧解析、Flag 位组装。
 *
 */
public class UHFProtocolParser {

    private static final String logTag = "UHFProtocolParseBase";
    /**
     * When true, hex dumps of the 2 to 4 byte frames go to Log.d. parseSingleTagWithRule is gated
     * by LogUtility_qcom.isDebug instead.
     */
    private static final boolean DEBUG = false;

    /**
     * 解析 EPC 盘存响应数据。
     * 数据格式：
     * [0-1] 剩余标签数（高字节在前）
     * [2] 本次返回标签数量 n
     * [3..] n 个标签，每个标签：[1 字节 EPC 长度][N 字节 EPC]
     */
    public static ArrayList<UHFTAGInfo> parseEpcData(byte[] data) {
        // Returns null for a null or one-byte frame, and also when a frame of five or more bytes
        // yields no entry.
        if (data == null) {
            return null;
        }
        if (data.length <= 1) {
            return null;
        }
        // A 2 to 4 byte frame holds little more than the remaining count. The caller gets one
        // placeholder tag flagged invalidTag, with its index set to that count, so it can tell
        // this case apart from a null result.
        if (data.length < 5) {
            int remain = ((data[0] & 0xFF) << 8) | (data[1] & 0xFF);
            ArrayList<UHFTAGInfo> list = new ArrayList<>();
            UHFTAGInfo tagInfo = new UHFTAGInfo();
            tagInfo.setIndex(remain);
            tagInfo.setExtraData("invalidTag", "true");
            list.add(tagInfo);
            if (DEBUG) {
                Log.d(logTag, "parseReadTagData_EPC==> " + StringUtility.bytes2HexString(data));
            }
            return list;
        }

        ArrayList<UHFTAGInfo> list = new ArrayList<>();
        // The count is big-endian: bytes 0x01 0x2C give 300. Every tag in the frame gets it as
        // both remain and index.
        int remain = ((data[0] & 0xFF) << 8) | (data[1] & 0xFF);
        // The count byte is read unsigned here, so counts of 128 to 255 are kept as they are.
        int dataCount = data[2] & 0xFF;
        // index points one past the current length byte, so data[3] is the first entry's length
        // and its EPC starts at data[4]. The check index <= data.length keeps data[index - 1] in
        // bounds.
        int index = 4;
        for (int i = 0; i < dataCount && index <= data.length; i++) {
            UHFTAGInfo tagInfo = new UHFTAGInfo();
            tagInfo.setTimestamp(System.currentTimeMillis());
            tagInfo.setRemain(remain);
            tagInfo.setIndex(remain);

            int length = data[index - 1] & 0xFF;
            int epcIndex = index + length;
            // Stops at the first entry whose declared length runs past the frame. Entries already
            // read are kept.
            if (epcIndex > data.length) {
                break;
            }
            tagInfo.setEpcBytes(Arrays.copyOfRange(data, index, epcIndex));
            if (tagInfo.getEpcBytes() != null) {
                tagInfo.setEPC(StringUtility.bytes2HexString2(tagInfo.getEpcBytes(), tagInfo.getEpcBytes().length));
            }
            list.add(tagInfo);
            // Skips the EPC and the next length byte. For the frame 00 05 02 02 AA BB 01 CC, the
            // first EPC is AA BB and index becomes 7. The next length is data[6] = 1, so the
            // second EPC is CC.
            index = index + length + 1;
        }

        return list.size() > 0 ? list : null;
    }

    /**
     * 解析 EPC+TID+User 盘存响应（使用 CmdInfo，按 TagInfoRule 解析单条标签）。
     * 数据格式：
     * [0-1] 剩余标签数
     * [2] 本次返回标签数量 n
     * [3..] n 个标签，每个标签：[1 字节标签数据长度][M 字节标签数据]
     */
    public static ArrayList<UHFTAGInfo> parseEpcTidUserFrame(CmdInfo cmdInfo, TagInfoRule tagInfoRule) {
        // Uses the same framing as parseEpcData, but each entry is handed whole to
        // parseSingleTagWithRule. For command 227, the frame is shifted by one leading byte.
        if (cmdInfo == null || cmdInfo.data == null) {
            return null;
        }
        if (cmdInfo.data.length <= 1) {
            return null;
        }
        if (cmdInfo.data.length < 5) {
            int remain = ((cmdInfo.data[0] & 0xFF) << 8) | (cmdInfo.data[1] & 0xFF);
            // With the 227 prefix, the remaining count sits in bytes 1 and 2. It is read from
            // there only if byte 2 exists.
            if (cmdInfo.cmd == 227 && cmdInfo.data.length > 2) {
                remain = ((cmdInfo.data[1] & 0xFF) << 8) | (cmdInfo.data[2] & 0xFF);
            }
            ArrayList<UHFTAGInfo> list = new ArrayList<>();
            UHFTAGInfo tagInfo = new UHFTAGInfo();
            tagInfo.setIndex(remain);
            tagInfo.setExtraData("invalidTag", "true");
            list.add(tagInfo);
            if (DEBUG) {
                Log.d(logTag, "parseReadTagDataEPC_TID_USER==> " + StringUtility.bytes2HexString(cmdInfo.data));
            }
            return list;
        }

        ArrayList<UHFTAGInfo> list = new ArrayList<>();
        int pos = 0;
        // 227 号命令的数据前有 1 字节前缀
        if (cmdInfo.cmd == 227) {
            pos += 1;
        }
        int remain = ((cmdInfo.data[pos] & 0xFF) << 8) | (cmdInfo.data[pos + 1] & 0xFF);
        // The count byte is unsigned, so up to 255 entries can be announced. Parsing still stops
        // at the frame end.
        int dataCount = (cmdInfo.data[pos + 2] & 0xFF);
        pos += 3;
        for (int i = 0; i < dataCount; i++) {
            // The length byte is read without a bounds check. The loop therefore depends on the
            // pos >= length break below to stop once the last entry ends exactly at the frame end.
            int length = (cmdInfo.data[pos] & 0xFF);
            pos++;
            int len = pos + length;
            if (len > cmdInfo.data.length) {
                break;
            }
            byte[] tagData = Arrays.copyOfRange(cmdInfo.data, pos, len);
            pos = len;

            // Entries shorter than three bytes come back null and are dropped. Kept tags get the
            // frame's remaining count as index but no remain value.
            UHFTAGInfo tagInfo = parseSingleTagWithRule(tagData, tagInfoRule);
            if (tagInfo != null) {
                tagInfo.setIndex(remain);
                list.add(tagInfo);
            }
            if (pos >= cmdInfo.data.length) {
                break;
            }
        }

        return list.size() > 0 ? list : null;
    }

    /**
     * 解析 EPC+TID+User 盘存响应（单条标签按不含天线号的格式解析）。
     * 数据格式同 parseEpcTidUserFrame。
     */
    public static ArrayList<UHFTAGInfo> parseEpcTidUserData(byte[] data) {
        if (data == null) {
            return null;
        }
        if (data.length <= 1) {
            return null;
        }
        if (data.length < 5) {
            int remain = ((data[0] & 0xFF) << 8) | (data[1] & 0xFF);
            ArrayList<UHFTAGInfo> list = new ArrayList<>();
            UHFTAGInfo tagInfo = new UHFTAGInfo();
            tagInfo.setIndex(remain);
            tagInfo.setExtraData("invalidTag", "true");
            list.add(tagInfo);
            if (DEBUG) {
                Log.d(logTag, "parseReadTagDataEPC_TID_USER==> " + StringUtility.bytes2HexString(data));
            }
            return list;
        }

        ArrayList<UHFTAGInfo> list = new ArrayList<>();
        int pos = 0;

        int remain = ((data[pos] & 0xFF) << 8) | (data[pos + 1] & 0xFF);
        int dataCount = (data[pos + 2] & 0xFF);
        pos += 3;
        for (int i = 0; i < dataCount; i++) {
            int length = (data[pos] & 0xFF);
            pos++;
            int len = pos + length;
            if (len > data.length) {
                break;
            }
            byte[] tagData = Arrays.copyOfRange(data, pos, len);
            pos = len;

            // A zero-length entry is skipped here, because parseSingleTagData throws
            // IllegalArgumentException on an empty array.
            UHFTAGInfo tagInfo = length == 0 ? null : parseSingleTagData(tagData, false);
            if (tagInfo != null) {
                tagInfo.setRemain(remain);
                tagInfo.setIndex(remain);
                list.add(tagInfo);
            }
            if (pos >= data.length) {
                break;
            }
        }

        return list.size() > 0 ? list : null;
    }

    /**
     * 根据列表中的各项与标签模式组装 Flag hex 字符串。
     *
     * @param loopList Flag 项列表（16/32/48/64/80，其余忽略）
     * @param tagModel 标签模式：16、32、48 或 64
     * @return 6 位 hex 字符串，不足前补 0
     */
    public static String buildFlagHex(ArrayList<Integer> loopList, int tagModel) {
        // An empty or null list, or a tag model other than 16, 32, 48 or 64, throws
        // IllegalArgumentException before any bit is set.
        if (loopList == null || loopList.size() == 0) {
            throw new IllegalArgumentException();
        }
        if (tagModel != 16 && tagModel != 32 && tagModel != 48 && tagModel != 64) {
            throw new IllegalArgumentException();
        }

        // Each recognised item owns a group of bits: 16 owns bits 19, 18, 9 and 8; 32 owns 17, 16,
        // 7 and 6; 48 owns 15, 14, 5 and 4; 64 owns 13, 12, 3 and 2; 80 owns 11, 10, 1 and 0. Bits
        // are ORed in, so duplicate items change nothing, and unknown items leave flagInt
        // untouched.
        int flagInt = 0;

        // tagModel 为 32 时每项只置公共位
        for (int flagIndex : loopList) {
            // The extra bits depend on the model. Model 48 sets the union of what models 16 and 64
            // set for the same item.
            switch (flagIndex) {
                case 16:
                    switch (tagModel) {
                        case 16:
                            flagInt = (flagInt) | (1 << 9);
                            break;
                        case 48:
                            flagInt = (flagInt) | (1 << 9) | (1 << 8) | (1 << 18);
                            break;
                        case 64:
                            flagInt = (flagInt) | (1 << 8) | (1 << 18);
                            break;
                    }
                    flagInt = (flagInt) | (1 << 19);
                    break;
                case 32:
                    switch (tagModel) {
                        case 16:
                            flagInt = (flagInt) | 0b10000000;
                            break;
                        case 48:
                            flagInt = (flagInt) | 0b10000000 | 0b1000000 | (1 << 16);
                            break;
                        case 64:
                            flagInt = (flagInt) | 0b1000000 | (1 << 16);
                            break;
                    }
                    flagInt = (flagInt) | (1 << 17);
                    break;
                case 48:
                    switch (tagModel) {
                        case 16:
                            flagInt = (flagInt) | 0b100000;
                            break;
                        case 48:
                            flagInt = (flagInt) | 0b100000 | 0b10000 | (1 << 14);
                            break;
                        case 64:
                            flagInt = (flagInt) | 0b10000 | (1 << 14);
                            break;
                    }
                    flagInt = (flagInt) | (1 << 15);
                    break;
                case 64:
                    switch (tagModel) {
                        case 16:
                            flagInt = (flagInt) | 0b1000;
                            break;
                        case 48:
                            flagInt = (flagInt) | 0b1000 | 0b100 | (1 << 12);
                            break;
                        case 64:
                            flagInt = (flagInt) | 0b100 | (1 << 12);
                            break;
                    }
                    flagInt = (flagInt) | (1 << 13);
                    break;
                case 80:
                    switch (tagModel) {
                        case 16:
                            flagInt = (flagInt) | 0b10;
                            break;
                        case 48:
                            flagInt = (flagInt) | 0b10 | 0b1 | (1 << 10);
                            break;
                        case 64:
                            flagInt = (flagInt) | 0b1 | (1 << 10);
                            break;
                    }
                    flagInt = (flagInt) | (1 << 11);
                    break;
            }
        }

        // The highest bit that can be set is 19, so the hex is at most five digits and always gets
        // left-padded. For [16] with model 16, bits 19 and 9 give 0x80200, "80200", then "080200".
        // If only unknown items are given, the result is "000000".
        String hexString = Integer.toHexString(flagInt).toUpperCase();
        if (hexString.length() != 6) {
            String prefix = "000000";
            prefix = prefix.substring(hexString.length());
            hexString = prefix + hexString;
        }

        return hexString;
    }

    /**
     * 按 TagInfoRule 解析单条标签原始数据段。
     * 数据顺序：
     *   PC(2B) + EPC(n×2B) → [TID/User 或 Reserved] →
     *   [可选:频率点 3B 或 相位 2B] → RSSI(2B) → [可选:天线号 1B]
     *
     * @param rawData         单条标签原始数据段（不含长度字节）
     * @param tagInfoRule     解析规则（是否含天线号、结果数据、盘存模式）
     * @return UHFTAGInfo，数据不足 3 字节返回 null
     */
    public static UHFTAGInfo parseSingleTagWithRule(byte[] rawData, TagInfoRule tagInfoRule) {
        // Null or empty input throws IllegalArgumentException. A segment of one or two bytes
        // returns null.
        if (rawData == null || rawData.length == 0) {
            throw new IllegalArgumentException();
        }
        if (rawData.length < 3) {
            return null;
        }

        boolean bContainAnta = false;
        boolean isNeedFrequency = false;
        boolean isNeedPhase = false;
        int scanModel = -1;
        // A null rule, or a rule with null parts, means no antenna byte, no phase or frequency,
        // and scanModel -1, which matches no reserved mode.
        if (tagInfoRule != null) {
            bContainAnta = tagInfoRule.isContainAnt();
            if (tagInfoRule.getInventoryParameter() != null) {
                if (tagInfoRule.getInventoryParameter().getResultData() != null) {
                    isNeedPhase = tagInfoRule.getInventoryParameter().getResultData().isNeedPhase();
                    isNeedFrequency = tagInfoRule.getInventoryParameter().getResultData().isNeedFrequencyPoint();
                }
            }
            if (tagInfoRule.getInventoryModeEntity() != null) {
                scanModel = tagInfoRule.getInventoryModeEntity().getMode();
            }
        }

        // Fixed TID size in bytes. Only the first 12 middle bytes become TID when more data
        // follows.
        int tidLen = 12;
        UHFTAGInfo tagInfo = new UHFTAGInfo();
        tagInfo.setTimestamp(System.currentTimeMillis());
        int dataLen = rawData.length;
        int pos = 0;

        // 1. PC (2 bytes)
        byte[] pcBytes = Arrays.copyOfRange(rawData, pos, pos + 2);
        int pc1 = pcBytes[0] & 0xFF;
        int pc2 = pcBytes[1] & 0xFF;
        tagInfo.setPc(StringUtility.bytes2HexString2(pcBytes, pcBytes.length));
        pos += 2;

        // 2. EPC (n × 2 bytes, length from PC high 5 bits)
        int epcLen = ((pc1) >> 3) * 2;
        // The EPC word count comes from the top five bits of the first PC byte: 0x30 >> 3 = 6
        // words, so 12 bytes. Arrays.copyOfRange pads with zero bytes if the PC claims more than
        // the segment holds.
        byte[] epcBytes = Arrays.copyOfRange(rawData, pos, pos + epcLen);
        String epc = StringUtility.bytes2HexString2(epcBytes, epcBytes.length);
        tagInfo.setEpcBytes(epcBytes);
        tagInfo.setEPC(epc);
        if (epc == null || epc.isEmpty()) {
            tagInfo.setEPC("");
        }
        pos += epcLen;

        // 3. 尾部：RSSI(2B) + [天线号 1B]
        byte[] anta = null;
        // The tail is read from the end of the segment, not after the EPC. This lets
        // variable-length TID or user data sit in between.
        int extendLen = bContainAnta ? 3 : 2;
        int minLen = pos + extendLen;
        // If the segment does not reach past the EPC by a full tail, RSSI and antenna stay unset.
        if (dataLen >= minLen) {
            byte[] contain;
            if (bContainAnta) {
                anta = Arrays.copyOfRange(rawData, dataLen - 1, dataLen);
                contain = Arrays.copyOfRange(rawData, dataLen - 3, dataLen - 1);
            } else {
                contain = Arrays.copyOfRange(rawData, dataLen - 2, dataLen);
            }

            // RSSI 解析(功率)
            if (contain != null) {
                // The RSSI word is subtracted from 0xFFFF and divided by 10. For FC 18, 0xFC18 =
                // 64536, 65535 - 64536 = 999, so 99.9, stored as "-99.90".
                int rssiValue = 0xFFFF - Integer.parseInt(StringUtility.bytes2HexString2(contain, contain.length), 16);
                float rssi1 = rssiValue / 10.0f;
                String strRssi = "N/A";
                // Values outside the open range 0 to 200 are stored as "N/A" instead of a number.
                if (rssi1 < 200 && rssi1 > 0) {
                    DecimalFormat format = new DecimalFormat("##0.00");
                    strRssi = "-" + format.format(rssi1);
                }
                tagInfo.setRssi(strRssi);
            }

            // 天线号
            if (anta != null) {
                // The antenna byte is stored unsigned as a decimal string, so 0x81 becomes "129".
                tagInfo.setAnt((anta[0] & 0xFF) + "");
            }
        }

        // 4. EPC 与尾部之间的数据
        if (dataLen > minLen) {
            // 相位占 2 字节，否则频率点占 3 字节，位于 RSSI 之前
            if (isNeedPhase) {
                // extendLen now counts everything after the middle data. Phase adds 2 bytes, and
                // frequency adds 3 only when phase is not requested.
                extendLen += 2;
            } else if (isNeedFrequency) {
                extendLen += 3;
            }

            // In EPC+Reserved inventory mode, the whole middle region is stored as the reserved
            // hex, and no TID or user data is set.
            if (scanModel == InventoryModeEntity.MODE_EPC_RESERVED) {
                // EPC+Reserved 模式：数据部分解析为 Reserved
                byte[] rev = Arrays.copyOfRange(rawData, pos, dataLen - extendLen);
                tagInfo.setReserved(StringUtility.bytesHexString(rev, rev.length));
            } else if (dataLen > pos + extendLen + tidLen) {
                // TID + Data
                int tidStart = pos;
                // Example with PC 3000 (12-byte EPC, pos 14) and a 2-byte tail: a 30-byte segment
                // gives TID at 14 to 26, user data at 26 to 28, and RSSI at 28 to 30.
                int tidEnd = tidStart + tidLen;
                byte[] tidBytes = Arrays.copyOfRange(rawData, tidStart, tidEnd);
                tagInfo.setTid(StringUtility.bytes2HexString2(tidBytes, tidBytes.length));
                tagInfo.setTidBytes(tidBytes);

                int dateStart = tidEnd;
                int dateEnd = dataLen - extendLen;
                byte[] dateBytes = Arrays.copyOfRange(rawData, dateStart, dateEnd);
                tagInfo.setUserBytes(dateBytes);
                tagInfo.setUser(StringUtility.bytes2HexString2(dateBytes, dateBytes.length));
            } else {
                // 仅 TID
                int dateStart = pos;
                // Reached when the middle holds 12 bytes or fewer. All of it becomes TID, so a
                // 20-byte segment with the same EPC gives a 4-byte TID.
                int dateEnd = dataLen - extendLen;
                byte[] dateBytes = Arrays.copyOfRange(rawData, dateStart, dateEnd);
                tagInfo.setTid(StringUtility.bytes2HexString2(dateBytes, dateBytes.length));
                tagInfo.setTidBytes(dateBytes);
            }

            // 5. 频率点/相位
            int freqPhaseStart = dataLen - extendLen;
            // Frequency is a three-byte big-endian value divided by 1000: 0x0DC8A8 = 903336 gives
            // 903.336.
            if (isNeedFrequency) {
                byte[] tmp = Arrays.copyOfRange(rawData, freqPhaseStart, freqPhaseStart + 3);
                float frequncyPoint = ((tmp[0] & 0xFF) << 16
                        | (tmp[1] & 0xFF) << 8
                        | (tmp[2] & 0xFF)) / 1000f;
                if (LogUtility_qcom.isDebug()) {
                    LogUtility_qcom.myLogDebug(logTag, "parseReadTagDataEPC_TID_USER frequency==> " + StringUtility.bytes2HexString(tmp));
                }
                tagInfo.setFrequencyPoint(frequncyPoint);
            } else if (isNeedPhase) {
                byte[] tmp = Arrays.copyOfRange(rawData, freqPhaseStart, freqPhaseStart + 2);
                // Phase is stored as the raw unsigned 16-bit big-endian value, from 0 to 65535.
                int phase16 = (tmp[0] & 0xFF) << 8 | (tmp[1] & 0xFF);
                if (LogUtility_qcom.isDebug()) {
                    LogUtility_qcom.myLogDebug(logTag, "parseReadTagDataEPC_TID_USER phase==> " + StringUtility.bytes2HexString(tmp));
                }
                tagInfo.setPhase(phase16);
            }
        }

        return tagInfo;
    }

    /**
     * 解析单条标签数据内容。
     * 数据内容格式：[2 字节 PC][epcLen 字节 EPC][可选 12 字节 TID][可选用户数据][2 字节功率][可选 1 字节天线号]
     *
     * @param tagInfoData 单条标签数据（不含长度字节）
     * @param isAnta      是否包含天线号字节
     * @return 标签信息，数据不足 3 字节返回 null
     */
    public static UHFTAGInfo parseSingleTagData(byte[] tagInfoData, boolean isAnta) {
        // Same PC and EPC handling as parseSingleTagWithRule. Here, what follows the EPC is told
        // apart only by length, and the position of the antenna byte depends on isAnta.
        if (tagInfoData == null || tagInfoData.length == 0) {
            throw new IllegalArgumentException();
        }
        if (tagInfoData.length < 3) {
            return null;
        }

        UHFTAGInfo info = new UHFTAGInfo();
        info.setTimestamp(System.currentTimeMillis());
        int dataLength = tagInfoData.length;
        int pos = 0;

        byte[] buffer = Arrays.copyOfRange(tagInfoData, pos, pos + 2);
        int pc1 = buffer[0] & 0xFF;
        int pc2 = buffer[1] & 0xFF;
        info.setPc(StringUtility.bytes2HexString2(buffer, buffer.length));
        pos += 2;

        // As in parseSingleTagWithRule, the top five bits of the first PC byte give the EPC word
        // count, doubled to bytes.
        int epcLlength = ((buffer[0] & 0xFF) >> 3) * 2;
        byte[] epc = Arrays.copyOfRange(tagInfoData, pos, pos + epcLlength);
        String epcHex = StringUtility.bytes2HexString2(epc, epc.length);
        info.setEpcBytes(epc);
        info.setEPC(epcHex);
        if (epcHex == null || epcHex.isEmpty()) {
            info.setEPC("");
        }

        byte[] tid = null;
        byte[] rssi = null;
        byte[] anta = null;
        byte[] user = null;

        pos += epcLlength;
        // At least 12 bytes after the EPC means a TID is present. Otherwise those bytes are read
        // as RSSI and antenna directly.
        if (dataLength >= pos + 12) {
            // EPC + TID
            tid = Arrays.copyOfRange(tagInfoData, pos, pos + 12);
            info.setTid(StringUtility.bytes2HexString2(tid, tid.length));
            info.setTidBytes(tid);
            // User data exists only when at least four bytes follow the TID. Fewer are taken as
            // RSSI plus an optional antenna byte.
            if (dataLength - 3 > pos + 12) {
                // 用户数据 + 2 字节功率 + 可选天线号
                int rssiStart = dataLength - (isAnta ? 3 : 2);
                // User data runs from the end of the TID to the RSSI. With a 12-byte EPC, a
                // 31-byte segment and isAnta true, user is 26 to 28, RSSI 28 to 30, and antenna
                // byte 30.
                user = Arrays.copyOfRange(tagInfoData, pos + 12, rssiStart);
                info.setUserBytes(user);
                info.setUser(StringUtility.bytes2HexString2(user, user.length));
                // rssiStart was derived from dataLength, so this test always passes. When isAnta
                // is false, rssiStart + 3 exceeds the length, so no antenna is read.
                if (dataLength >= rssiStart + (isAnta ? 3 : 2)) {
                    rssi = Arrays.copyOfRange(tagInfoData, rssiStart, rssiStart + 2);
                    if (tagInfoData.length >= rssiStart + 3) {
                        anta = Arrays.copyOfRange(tagInfoData, rssiStart + 2, rssiStart + 3);
                    }
                }
            } else {
                // 无用户数据：2 字节功率 + 可选天线号
                if (dataLength >= pos + 12 + 2) {
                    // With exactly three bytes after the TID, the third is taken as the antenna
                    // whatever isAnta says.
                    rssi = Arrays.copyOfRange(tagInfoData, pos + 12, pos + 12 + 2);
                    if (tagInfoData.length >= pos + 12 + 3) {
                        anta = Arrays.copyOfRange(tagInfoData, pos + 12 + 2, pos + 12 + 3);
                    }
                }
            }
        } else {
            // Without a TID, RSSI is the two bytes right after the EPC. A third byte, if present,
            // becomes the antenna regardless of isAnta.
            if (dataLength >= pos + 2) {
                rssi = Arrays.copyOfRange(tagInfoData, pos, pos + 2);
                if (tagInfoData.length >= pos + 3) {
                    anta = Arrays.copyOfRange(tagInfoData, pos + 2, pos + 3);
                }
            }
        }

        // 功率
        if (rssi != null) {
            // Same conversion as parseSingleTagWithRule: 0xFFFF minus the word, divided by 10,
            // stored as a negative string or "N/A".
            int rssiValue = 0xFFFF - Integer.parseInt(StringUtility.bytes2HexString2(rssi, rssi.length), 16);
            float rssi1 = rssiValue / 10.0F;
            String strRssi = "N/A";
            if (rssi1 < 200 && rssi1 > 0) {
                DecimalFormat format = new DecimalFormat("##0.00");
                strRssi = "-" + format.format(rssi1);
            }
            info.setRssi(strRssi);
        }
        if (anta != null) {
            info.setAnt((anta[0] & 0xFF) + "");
        }

        return info;
    }
}
