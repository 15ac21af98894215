/*
 * Decodes the byte payloads returned by a UHF tag reader into UHFTAGInfo lists, and builds a hex
 * mask string from memory-bank values. parseReadTagData reads a packet of length-prefixed EPCs.
 * parseTagResponse splits a response into length-prefixed tag records and passes each record to
 * parseTagInfo. parseTagInfo uses a TagInfoRule to decode the PC, EPC, RSSI, antenna, phase or
 * frequency point, and a memory segment that depends on the inventory mode. A short packet yields
 * one tag flagged with extra data invalidTag=true instead of real tag data.
 */
package com.rscja.deviceapi;

import android.util.Log;

import com.rscja.deviceapi.entity.InventoryModeEntity;
import com.rscja.deviceapi.entity.TagInfoRule;
import com.rscja.deviceapi.entity.UHFTAGInfo;
import com.rscja.team.qcom.uhfhandler.UhfDataHandleBase.CmdInfo;
import com.rscja.team.qcom.utility.LogUtility_qcom;
import com.rscja.utility.StringUtility;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

public class UHFProtocolParser {
    /**
     * Enables debug logging of short packets in parseReadTagData and parseTagResponse only;
     * parseTagInfo checks LogUtility_qcom.isDebug() instead.
     */
    public static boolean debugEnabled = false;
    public static String logTag = "UHFProtocolParseBase";

    /**
     * Returns null for a null or one-byte packet, a single invalid-tag marker for two to four
     * bytes, and otherwise the EPCs parsed from the packet, or null if none could be parsed.
     * Layout: a big-endian two-byte word, a tag count, then for each tag a length byte and that
     * many EPC bytes. Example: 00 05 02 02 AA BB 01 CC gives word 5 and EPCs AABB and CC.
     */
    public static ArrayList<UHFTAGInfo> parseReadTagData(byte[] cmdPacket) {
        if (cmdPacket == null) {
            return null;
        }
        if (cmdPacket.length <= 1) {
            return null;
        }
        if (cmdPacket.length < 5) {
            ArrayList<UHFTAGInfo> list = new ArrayList<>();
            UHFTAGInfo invalidTag = new UHFTAGInfo();
            // Bytes 0 and 1 exist here because the packet is at least two bytes long.
            invalidTag.setIndex(((cmdPacket[0] & 255) << 8) | (cmdPacket[1] & 255));
            invalidTag.setExtraData("invalidTag", "true");
            list.add(invalidTag);
            if (debugEnabled) {
                StringBuilder sb = new StringBuilder("parseReadTagData_EPC==> ");
                sb.append(StringUtility.bytes2HexString(cmdPacket));
                Log.d(logTag, sb.toString());
            }
            return list;
        }
        ArrayList<UHFTAGInfo> list2 = new ArrayList<>();
        // The same big-endian word becomes both remain and index of every tag in this packet.
        int cmdWord = ((cmdPacket[0] & 255) << 8) | (cmdPacket[1] & 255);
        int tagCount = cmdPacket[2] & 255;
        // Index of the first EPC byte; each tag's length byte is read at index2 - 1, so offset 3
        // holds the first length.
        int index2 = 4;
        // each tag: one length byte followed by that many EPC bytes
        for (int i = 0; i < tagCount; i++) {
            UHFTAGInfo uhfTag = new UHFTAGInfo();
            uhfTag.setTimestamp(System.currentTimeMillis());
            uhfTag.setRemain(cmdWord);
            uhfTag.setIndex(cmdWord);
            // A tag count larger than the data actually present stops the loop here or at the next
            // check, and the tags already parsed are kept.
            if (index2 - 1 >= cmdPacket.length) {
                break;
            }
            int data_len = cmdPacket[index2 - 1] & 255;
            int pos_end = index2 + data_len;
            if (pos_end > cmdPacket.length) {
                break;
            }
            uhfTag.setEpcBytes(Arrays.copyOfRange(cmdPacket, index2, pos_end));
            if (uhfTag.getEpcBytes() != null) {
                uhfTag.setEPC(StringUtility.bytes2HexString2(uhfTag.getEpcBytes(), uhfTag.getEpcBytes().length));
            }
            list2.add(uhfTag);
            // Skips past this EPC and the next tag's length byte.
            index2 = pos_end + 1;
        }
        if (list2.size() > 0) {
            return list2;
        }
        return null;
    }

    /**
     * Command 131 carries one tag record as the whole payload. Every other command carries a
     * two-byte word, a tag count and length-prefixed records, shifted by one byte when the command
     * is 227. Records that parseTagInfo rejects are skipped without ending the loop, and null is
     * returned when nothing was decoded.
     */
    public static ArrayList<UHFTAGInfo> parseTagResponse(CmdInfo cmdInfo, TagInfoRule tagInfoRule) {
        if (cmdInfo == null) {
            return null;
        }
        byte[] cmdParams = cmdInfo.data;
        if (cmdParams == null) {
            return null;
        }
        int cmdType = cmdInfo.cmd;
        if (cmdType == 131) {
            UHFTAGInfo uhfTagInfo = parseTagInfo(cmdParams, tagInfoRule);
            if (uhfTagInfo == null) {
                return null;
            }
            ArrayList<UHFTAGInfo> list = new ArrayList<>();
            list.add(uhfTagInfo);
            return list;
        } else if (cmdParams.length <= 1) {
            return null;
        } else {
            if (cmdParams.length < 5) {
                int cmdWord = ((cmdParams[0] & 255) << 8) | (cmdParams[1] & 255);
                // For command 227 the word starts at byte 1, but only when a third byte exists; a
                // two-byte 227 payload still uses bytes 0 and 1.
                if (cmdType == 227 && cmdParams.length > 2) {
                    cmdWord = ((cmdParams[1] & 255) << 8) | (cmdParams[2] & 255);
                }
                ArrayList<UHFTAGInfo> list2 = new ArrayList<>();
                UHFTAGInfo invalidTag = new UHFTAGInfo();
                invalidTag.setIndex(cmdWord);
                invalidTag.setExtraData("invalidTag", "true");
                list2.add(invalidTag);
                if (debugEnabled) {
                    StringBuilder sb = new StringBuilder("parseReadTagDataEPC_TID_USER==> ");
                    sb.append(StringUtility.bytes2HexString(cmdInfo.data));
                    Log.d(logTag, sb.toString());
                }
                return list2;
            }

            ArrayList<UHFTAGInfo> list = new ArrayList<>();
            // Command 227 puts one extra byte before the header, so the word, count and first
            // record all shift by one.
            int pos_index = cmdInfo.cmd == 227 ? 1 + 0 : 0;
            int cmdWord = ((cmdParams[pos_index] & 255) << 8) | (cmdParams[pos_index + 1] & 255);
            int tagCount = cmdParams[pos_index + 2] & 255;
            int pos_index2 = pos_index + 3;
            int i = 0;
            // Reading the length byte stays in bounds: the first record starts at index 4 at most,
            // in a payload of five or more bytes, and later records are guarded by the end check
            // below.
            while (i < tagCount) {
                int pos_index3 = pos_index2 + 1;
                int data_len = cmdParams[pos_index2] & 255;
                int pos_index4 = pos_index3;
                int pos_end = pos_index3 + data_len;
                // A record that runs past the payload ends parsing; tags decoded so far are kept.
                if (pos_end > cmdInfo.data.length) {
                    break;
                }
                UHFTAGInfo uhfTagInfo2 = parseTagInfo(Arrays.copyOfRange(cmdInfo.data, pos_index4, pos_end), tagInfoRule);
                if (uhfTagInfo2 != null) {
                    // Each decoded tag takes the header word as its index; unlike in
                    // parseReadTagData, remain is not set.
                    uhfTagInfo2.setIndex(cmdWord);
                    list.add(uhfTagInfo2);
                }
                pos_index2 = pos_end;
                if (pos_index2 >= cmdInfo.data.length) {
                    break;
                }
                i++;
            }
            if (list.size() > 0) {
                return list;
            }
            return null;
        }
    }

    /**
     * Decodes one tag record: a two-byte PC, the EPC, an optional memory segment, optional phase
     * or frequency-point bytes, then RSSI and an optional antenna byte at the very end. Returns
     * null if the record is shorter than three bytes or too short for the EPC length given by the
     * PC. Without a rule, no antenna, phase or frequency is expected and the inventory mode stays
     * -1.
     */
    public static UHFTAGInfo parseTagInfo(byte[] tagData, TagInfoRule tagInfoRule) {
        boolean isContainAnt;
        if (tagData == null || tagData.length == 0) {
            return null;
        }
        if (tagData.length < 3) {
            return null;
        }
        boolean isContainAnt2 = false;
        boolean isNeedPhase = false;
        boolean isNeedFrequencyPoint = false;
        int inventoryMode = -1;
        if (tagInfoRule != null) {
            if (!(tagInfoRule.getInventoryParameter() == null || tagInfoRule.getInventoryParameter().getResultData() == null)) {
                isNeedPhase = tagInfoRule.getInventoryParameter().getResultData().isNeedPhase();
                isNeedFrequencyPoint = tagInfoRule.getInventoryParameter().getResultData().isNeedFrequencyPoint();
            }
            if (tagInfoRule.getInventoryModeEntity() != null) {
                inventoryMode = tagInfoRule.getInventoryModeEntity().getMode();
            }
            // For BLE devices the antenna byte is inferred from record parity. It is present when
            // the length is odd without a frequency point, or even with one, because the three
            // frequency bytes flip the parity.
            if (tagInfoRule.isBLEDevice()) {
                if ((tagData.length % 2 != 0 || !isNeedFrequencyPoint) && (tagData.length % 2 == 0 || isNeedFrequencyPoint)) {
                    isContainAnt = false;
                } else {
                    isContainAnt = true;
                }
                isContainAnt2 = isContainAnt;
            } else {
                isContainAnt2 = tagInfoRule.isContainAnt();
            }
        }
        if (LogUtility_qcom.isDebug()) {
            StringBuilder sb = new StringBuilder("parseReadTagDataEPC_TID_USER phase==> isContainAnt= ");
            sb.append(isContainAnt2);
            sb.append(" isNeedPhase=");
            sb.append(isNeedPhase);
            sb.append("  isNeedFrequencyPoint=");
            sb.append(isNeedFrequencyPoint);
            LogUtility_qcom.myLogDebug(logTag, sb.toString());
        }
        UHFTAGInfo data = new UHFTAGInfo();
        data.setTimestamp(System.currentTimeMillis());
        int data_len = tagData.length;
        byte[] pc_bytes = Arrays.copyOfRange(tagData, 0, 2);
        data.setPc(StringUtility.bytes2HexString2(pc_bytes, pc_bytes.length));
        // EPC length in bytes comes from the upper five bits of the PC word
        int epcLength = ((pc_bytes[0] & 255) >> 3) * 2;
        // Example: a PC of 30 00 gives 0x30 >> 3 = 6 words, so a 12-byte EPC ends at index 14.
        int epcEnd = epcLength + 2;
        // A PC that claims more EPC bytes than the record holds rejects the whole record.
        if (epcEnd > data_len) {
            return null;
        }
        byte[] epc_bytes = Arrays.copyOfRange(tagData, 2, epcEnd);
        String stringBytes = StringUtility.bytes2HexString2(epc_bytes, epc_bytes.length);
        data.setEpcBytes(epc_bytes);
        data.setEPC(stringBytes);
        // Turns a null or empty conversion result into the empty string.
        if (stringBytes == null || stringBytes.isEmpty()) {
            data.setEPC("");
        }
        // trailing bytes: RSSI (2) and optionally the antenna (1)
        int remain = isContainAnt2 ? 3 : 2;
        int pos_index = epcEnd + remain;
        // RSSI and antenna are taken from the end of the record only when it can hold them after
        // the EPC; otherwise both stay unset.
        if (data_len >= pos_index) {
            byte[] ant_bytes = null;
            byte[] rssi_bytes = null;
            if (isContainAnt2) {
                ant_bytes = Arrays.copyOfRange(tagData, tagData.length - 1, tagData.length);
                rssi_bytes = Arrays.copyOfRange(tagData, tagData.length - 3, tagData.length - 1);
            } else {
                rssi_bytes = Arrays.copyOfRange(tagData, tagData.length - 2, tagData.length);
            }
            if (rssi_bytes != null) {
                // RSSI is 65535 minus the big-endian raw value, divided by ten, and shown negated
                // with two decimals. Example: raw FC18 (64536) gives 999 / 10 = 99.9, stored as
                // -99.90.
                float rssi = ((float) (65535 - Integer.parseInt(StringUtility.bytes2HexString2(rssi_bytes, rssi_bytes.length), 16))) / 10.0f;
                String rssi_result = "N/A";
                // Values outside the open range from 0 to 200 are reported as N/A.
                if (rssi < 200.0f && rssi > 0.0f) {
                    NumberFormat df = new DecimalFormat("##0.00");
                    StringBuilder sb2 = new StringBuilder("-");
                    sb2.append(df.format((double) rssi));
                    rssi_result = sb2.toString();
                }
                data.setRssi(rssi_result);
            }
            if (ant_bytes != null) {
                // The antenna is stored as the unsigned decimal value of the last byte.
                data.setAnt(((ant_bytes[0] & 255) + ""));
            }
        }
        // Only bytes beyond the EPC and the RSSI/antenna can hold a memory segment, phase or
        // frequency point.
        if (data_len > pos_index) {
            // phase (2) or frequency point (3) follow the tag data, before RSSI/antenna
            if (isNeedPhase) {
                remain += 2;
            } else if (isNeedFrequencyPoint) {
                remain += 3;
            }
            // If the enlarged tail would overlap the EPC, the tag is returned with only PC, EPC,
            // RSSI and antenna set.
            if (data_len - remain < epcEnd) {
                return data;
            }
            // The bytes between the EPC and the tail are stored according to the inventory mode.
            if (inventoryMode == InventoryModeEntity.MODE_EPC_RESERVED) {
                byte[] reserved = Arrays.copyOfRange(tagData, epcEnd, tagData.length - remain);
                data.setReserved(StringUtility.bytesHexString(reserved, reserved.length));
            } else if (inventoryMode == InventoryModeEntity.MODE_EPC_MEMORY_BANK_EPC) {
                byte[] tag_user = Arrays.copyOfRange(tagData, epcEnd, tagData.length - remain);
                data.setExtraData("epcArea", StringUtility.bytesHexString(tag_user, tag_user.length));
            } else if (inventoryMode == InventoryModeEntity.MODE_EPC_MEMORY_BANK_TID) {
                byte[] tid_bytes = Arrays.copyOfRange(tagData, epcEnd, tagData.length - remain);
                data.setTid(StringUtility.bytesHexString(tid_bytes, tid_bytes.length));
                data.setTidBytes(tid_bytes);
            } else if (inventoryMode == InventoryModeEntity.MODE_EPC_MEMORY_BANK_USER) {
                byte[] user_bytes = Arrays.copyOfRange(tagData, epcEnd, tagData.length - remain);
                data.setUser(StringUtility.bytesHexString(user_bytes, user_bytes.length));
                data.setUserBytes(user_bytes);
            } else if (inventoryMode == InventoryModeEntity.MODE_EPC_TID_M775AUTHENTICATION) {
                byte[] cmdParams = Arrays.copyOfRange(tagData, epcEnd, tagData.length - remain);
                // The first twelve bytes are stored as TID; authentication info is built only when
                // exactly 22 bytes follow them.
                if (cmdParams.length > 12) {
                    byte[] bytesM775Authentication = Arrays.copyOfRange(cmdParams, 12, cmdParams.length);
                    if (bytesM775Authentication != null && bytesM775Authentication.length == 22) {
                        String hexString = StringUtility.bytes2HexString(bytesM775Authentication, bytesM775Authentication.length);
                        UHFTAGInfo.M775AuthenticationInfo m775AuthenticationInfo = new UHFTAGInfo.M775AuthenticationInfo();
                        // The hex string of the 22 bytes is split at characters 16 and 32 into
                        // shortened TID, response and message.
                        m775AuthenticationInfo.setShortenedTidHex(hexString.substring(0, 16));
                        m775AuthenticationInfo.setResponseHex(hexString.substring(16, 32));
                        m775AuthenticationInfo.setMessageHex(hexString.substring(32));
                        data.setM775AuthenticationInfo(m775AuthenticationInfo);
                    }
                }
                if (cmdParams.length >= 12) {
                    byte[] tid_bytes2 = Arrays.copyOfRange(cmdParams, 0, 12);
                    data.setTid(StringUtility.bytes2HexString(tid_bytes2, tid_bytes2.length));
                    data.setTidBytes(tid_bytes2);
                }
            } else if (data_len > epcEnd + remain + 12) {
                // 12 bytes of TID followed by user memory
                int index = epcLength + 14;
                byte[] tid_bytes3 = Arrays.copyOfRange(tagData, epcEnd, index);
                data.setTid(StringUtility.bytes2HexString2(tid_bytes3, tid_bytes3.length));
                data.setTidBytes(tid_bytes3);
                byte[] user_bytes2 = Arrays.copyOfRange(tagData, index, data_len - remain);
                data.setUserBytes(user_bytes2);
                data.setUser(StringUtility.bytes2HexString2(user_bytes2, user_bytes2.length));
            } else {
                // Twelve or fewer bytes, possibly none, are all stored as TID.
                byte[] tid_bytes4 = Arrays.copyOfRange(tagData, epcEnd, tagData.length - remain);
                data.setTid(StringUtility.bytes2HexString2(tid_bytes4, tid_bytes4.length));
                data.setTidBytes(tid_bytes4);
            }
            // The frequency point is read from the three big-endian bytes at the start of the tail
            // and divided by 1000; a raw 902750 becomes 902.75.
            if (isNeedFrequencyPoint) {
                int index2 = tagData.length - remain;
                byte[] frequencyTag = Arrays.copyOfRange(tagData, index2, index2 + 3);
                float extraData = ((float) (((frequencyTag[0] & 255) << 16) | ((frequencyTag[1] & 255) << 8) | (frequencyTag[2] & 255))) / 1000.0f;
                if (LogUtility_qcom.isDebug()) {
                    StringBuilder sb3 = new StringBuilder("parseReadTagDataEPC_TID_USER frequency==> ");
                    sb3.append(StringUtility.bytes2HexString(frequencyTag));
                    LogUtility_qcom.myLogDebug(logTag, sb3.toString());
                }
                data.setFrequencyPoint(extraData);
                return data;
            }
            // Reached only when no frequency point is requested; the phase is the two big-endian
            // bytes at the start of the tail, as an unsigned value from 0 to 65535.
            if (isNeedPhase) {
                int index3 = tagData.length - remain;
                byte[] phaseTag = Arrays.copyOfRange(tagData, index3, index3 + 2);
                int extraData2 = ((phaseTag[0] & 255) << 8) | (phaseTag[1] & 255);
                if (LogUtility_qcom.isDebug()) {
                    StringBuilder sb4 = new StringBuilder("parseReadTagDataEPC_TID_USER phase==> ");
                    sb4.append(StringUtility.bytes2HexString(phaseTag));
                    LogUtility_qcom.myLogDebug(logTag, sb4.toString());
                }
                data.setPhase(extraData2);
                return data;
            }
        }
        return data;
    }

    /**
     * Builds a six-digit uppercase hex mask. For each listed bank value it ORs in one fixed bit
     * and one bit pattern chosen by epcLength; epcLength 32 adds only the fixed bits. Throws
     * IllegalArgumentException for a null or empty list, or for an epcLength other than 16, 32, 48
     * or 64. Bank values other than 16, 32, 48, 64 and 80 are ignored. Example: [16] with
     * epcLength 16 gives 524288 | 512 = 0x80200, padded to 080200.
     */
    public static String buildMaskHex(ArrayList<Integer> memoryBankList, int epcLength) {
        if (memoryBankList == null || memoryBankList.size() == 0) {
            throw new IllegalArgumentException();
        } else if (epcLength != 16 && epcLength != 32 && epcLength != 48 && epcLength != 64) {
            throw new IllegalArgumentException();
        } else {
            int maskNum = 0;
            Iterator<Integer> iterator = memoryBankList.iterator();
            while (iterator.hasNext()) {
                switch (iterator.next().intValue()) {
                    case 16:
                        if (epcLength == 16) {
                            maskNum |= 512;
                        } else if (epcLength == 48) {
                            maskNum |= 262912;
                        } else if (epcLength == 64) {
                            maskNum |= 262400;
                        }
                        maskNum |= 524288;
                        break;
                    case 32:
                        if (epcLength == 16) {
                            maskNum |= 128;
                        } else if (epcLength == 48) {
                            maskNum |= 65728;
                        } else if (epcLength == 64) {
                            maskNum |= 65600;
                        }
                        maskNum |= 131072;
                        break;
                    case 48:
                        if (epcLength == 16) {
                            maskNum |= 32;
                        } else if (epcLength == 48) {
                            maskNum |= 16432;
                        } else if (epcLength == 64) {
                            maskNum |= 16400;
                        }
                        maskNum |= 32768;
                        break;
                    case 64:
                        if (epcLength == 16) {
                            maskNum |= 8;
                        } else if (epcLength == 48) {
                            maskNum |= 4108;
                        } else if (epcLength == 64) {
                            maskNum |= 4100;
                        }
                        maskNum |= 8192;
                        break;
                    case 80:
                        if (epcLength == 16) {
                            maskNum |= 2;
                        } else if (epcLength == 48) {
                            maskNum |= 1027;
                        } else if (epcLength == 64) {
                            maskNum |= 1025;
                        }
                        maskNum |= 2048;
                        break;
                }
            }
            // Left-pads with zeros to six digits, so a result of 0 from unknown bank values
            // becomes 000000.
            String maskHex = Integer.toHexString(maskNum).toUpperCase();
            if (maskHex.length() == 6) {
                return maskHex;
            }
            StringBuilder sb = new StringBuilder();
            sb.append("000000".substring(maskHex.length()));
            sb.append(maskHex);
            return sb.toString();
        }
    }
}
