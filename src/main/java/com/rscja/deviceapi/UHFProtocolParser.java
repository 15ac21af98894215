/*
 * Decodes UHF reader response frames into UHFTAGInfo objects and builds a hex flag mask for a
 * command. Except for command 0x83, the list parsers read a big-endian index from two bytes and a
 * record count from the next byte, then split the frame into records that each follow their own
 * length byte. parseReadTagDataEpc keeps each record as a raw EPC, while the other two hand each
 * record to parseReadTagDataNoRule or parseReadTagDataWithRule. Those single-record parsers read a
 * 2-byte PC, an EPC whose length comes from the PC, and then bank data, RSSI, antenna, frequency
 * or phase as the frame and rule allow. All methods are static and share only the log tag and the
 * debug switch.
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
import java.util.ArrayList;
import java.util.Arrays;

//通信数据帧解析类
public class UHFProtocolParser {
    /**
     * Tag under which the raw dumps of short frames are written to the Android log.
     */
    private static String logTag = "UHFProtocolParseBase";

    /**
     * Gates the Log.d dumps of short frames; while false, those frames are not logged.
     */
    private static boolean debugEnabled = false;

    /**
     * Splits a frame laid out as index (2 bytes, big-endian), count (1 byte), then count records
     * of [length byte][EPC bytes] into tags with only EPC, index, remain and timestamp set. E.g.
     * 00 05 02 02 AA BB 01 CC gives index 5 and the EPCs AABB and CC. Null or 1-byte input yields
     * null, and so does a frame in which no record fits.
     */
    public static ArrayList<UHFTAGInfo> parseReadTagDataEpc(byte[] frameData) {

        if (frameData == null || frameData.length <= 1)
            return null;

        // A frame of 2 to 4 bytes has no room for a count and a record, so it yields one
        // placeholder tag marked invalidTag=true that still carries the index.
        if (frameData.length < 5) {

            int remain = 0;
            remain = ((frameData[0] & 0xff) << 8) | (frameData[1] & 0xff);

            ArrayList<UHFTAGInfo> tagInfos = new ArrayList<>();

            UHFTAGInfo info = new UHFTAGInfo();
            info.setIndex(remain);
            info.setExtraData("invalidTag","true");
            tagInfos.add(info);

            if (debugEnabled) {
                Log.d(logTag, "parseReadTagData_EPC==> " + StringUtility.bytes2HexString(frameData));
            }

            return tagInfos;
        }

        ArrayList<UHFTAGInfo> tagInfos = new ArrayList<>();
        // The same big-endian value is stored as both remain and index on every tag of the frame.
        int index = ((frameData[0] & 0xff) << 8) | (frameData[1] & 0xff);

        // The count byte is read as unsigned, so counts from 0 to 255 are handled.
        int count = frameData[2] & 0xff;
        // 每个标签数据前的长度字节位置
        int lenIndex = 3;
        // The first EPC byte follows the first length byte, which sits at position 3.
        int start = 4;
        int end = 0;

        for (int i = 0; i < count; i++) {
            UHFTAGInfo uhftagInfo = new UHFTAGInfo();
            uhftagInfo.setTimestamp(System.currentTimeMillis());
            uhftagInfo.setRemain(index);
            uhftagInfo.setIndex(index);

            // end is exclusive; the record's length byte at lenIndex gives the EPC size.
            end = start + (frameData[lenIndex] & 0xFF);

            // A record that runs past the frame stops parsing, and the tags already decoded are
            // kept.
            if (end > frameData.length)
                break;
            byte[] epcBytes = Arrays.copyOfRange(frameData, start, end);
            uhftagInfo.setEpcBytes(epcBytes);
            if (uhftagInfo.getEpcBytes() != null) {
                String epc = StringUtility.bytes2HexString2(uhftagInfo.getEpcBytes(), uhftagInfo.getEpcBytes().length);
                uhftagInfo.setEPC(epc);
            }

            tagInfos.add(uhftagInfo);

            // Stops once the frame is used up, even if count promised more records.
            if (end >= frameData.length)
                break;
            // The byte at end is the next record's length byte, so its data starts one byte later.
            start = end + 1;
            lenIndex = end;
        }

        // Returns null rather than an empty list when nothing was decoded.
        if (tagInfos.size() > 0) {
            return tagInfos;
        } else {
            return null;
        }
    }


    /**
     * Uses the same framing as parseReadTagDataEpc, but each record is decoded by
     * parseReadTagDataNoRule with containAnt false, so a record can also yield TID, user data,
     * RSSI and antenna. Records that decode to null (fewer than 3 bytes) are skipped without
     * ending the loop.
     */
    public static ArrayList<UHFTAGInfo> parseReadTagDataEpcTidUser(byte[] frameData) {

        if (frameData == null || frameData.length <= 1)
            return null;

        if (frameData.length < 5) {

            int remain = 0;
            remain = ((frameData[0] & 0xff) << 8) | (frameData[1] & 0xff);

            ArrayList<UHFTAGInfo> tagInfos = new ArrayList<>();

            UHFTAGInfo info = new UHFTAGInfo();
            info.setIndex(remain);
            info.setExtraData("invalidTag","true");
            tagInfos.add(info);

            if (debugEnabled) {
                Log.d(logTag, "parseReadTagDataEPC_TID_USER==> " + StringUtility.bytes2HexString(frameData));
            }

            return tagInfos;
        }

        ArrayList<UHFTAGInfo> tagInfos = new ArrayList<>();
        int index = ((frameData[0] & 0xff) << 8) | (frameData[1] & 0xff);

        int count = (frameData[2] & 0xff);
        // Length of the first record; each later length is read from the byte just after the
        // record before it.
        int tempLen = (frameData[3] & 0xff);
        // start points at the current length byte and is advanced by one at the top of each pass,
        // so the first record begins at byte 4.
        int start = 3;
        int end = 0;


        UHFTAGInfo uhftagInfo;

        for (int i = 0; i < count; i++) {

            start += 1;
            end = start + (tempLen & 0xFF);

            if (end > frameData.length)
                break;
            uhftagInfo = parseReadTagDataNoRule(Arrays.copyOfRange(frameData, start, end), false);

            if (uhftagInfo != null) {
                uhftagInfo.setRemain(index);
                uhftagInfo.setIndex(index);
                tagInfos.add(uhftagInfo);
            }

            if (end >= frameData.length)
                break;
            // The byte at end is the next length byte; start is set to it, and the next pass steps
            // past it.
            tempLen = (frameData[end] & 0xff);
            start = end;
        }

        if (tagInfos.size() > 0) {
            return tagInfos;
        } else {
            return null;
        }
    }

    /**
     * Decodes a reader response by its command code using the caller's rule. Command 0x83 carries
     * a single record that spans the whole data. Other commands use the index, count and
     * length-prefixed layout, and for 0xE3 every field sits one byte later. Only index is set on
     * each tag here, not remain. A null response or null data yields null.
     */
    public static ArrayList<UHFTAGInfo> parseReadTagDataList(CmdInfo rsp, TagInfoRule tagInfoRule) {

        if (rsp == null || rsp.data == null) {
            return null;
        }

        if (rsp.cmd == 0x83) {

            UHFTAGInfo uhftagInfo = parseReadTagDataWithRule(rsp.data, tagInfoRule);
            if (uhftagInfo == null) {
                return null;
            } else {
                ArrayList<UHFTAGInfo> tagInfos = new ArrayList<>();
                tagInfos.add(uhftagInfo);
                return tagInfos;
            }

        } else {

            if (rsp.data.length <= 1)
                return null;

            // Short data again becomes one invalidTag placeholder; for 0xE3 the index is read from
            // bytes 1 and 2 instead of 0 and 1.
            if (rsp.data.length < 5) {

                int remain = 0;
                remain = ((rsp.data[0] & 0xff) << 8) | (rsp.data[1] & 0xff);

                if (rsp.cmd == 0xE3) {
                    remain = ((rsp.data[1] & 0xff) << 8) | (rsp.data[2] & 0xff);
                }

                ArrayList<UHFTAGInfo> tagInfos = new ArrayList<>();

                UHFTAGInfo info = new UHFTAGInfo();
                info.setIndex(remain);
                info.setExtraData("invalidTag","true");
                tagInfos.add(info);

                if (debugEnabled) {
                    Log.d(logTag, "parseReadTagDataEPC_TID_USER==> " + StringUtility.bytes2HexString(rsp.data));
                }
                return tagInfos;
            }

            ArrayList<UHFTAGInfo> tagInfos = new ArrayList<>();
            int offset = 0;
            // offset skips the extra leading byte of 0xE3 data, e.g. data xx 00 05 01 ... gives
            // index 5 and count 1.
            if (rsp.cmd == 0xE3) {
                offset = 1;
            }

            int index = ((rsp.data[offset] & 0xff) << 8) | (rsp.data[offset + 1] & 0xff);

            int count = (rsp.data[offset + 2] & 0xff);
            int tempLen = (rsp.data[offset + 3] & 0xff);
            int start = offset + 3;
            int end = 0;


            UHFTAGInfo uhftagInfo;

            for (int i = 0; i < count; i++) {

                start += 1;
                end = start + (tempLen & 0xFF);

                if (end > rsp.data.length)
                    break;
                // Every record is decoded with the same rule, so its antenna, phase, frequency and
                // mode settings apply to all records of the frame.
                uhftagInfo = parseReadTagDataWithRule(Arrays.copyOfRange(rsp.data, start, end), tagInfoRule);

                if (uhftagInfo != null) {
                    uhftagInfo.setIndex(index);
                    tagInfos.add(uhftagInfo);
                }

                if (end >= rsp.data.length)
                    break;
                tempLen = (rsp.data[end] & 0xff);
                start = end;
            }

            if (tagInfos.size() > 0) {
                return tagInfos;
            } else {
                return null;
            }
        }
    }

    /**
     * Decodes one tag record laid out as PC (2), EPC, optional bank data, optional phase (2) or
     * frequency (3), RSSI (2) and optional antenna (1). The trailing fields are located from the
     * end of the frame. The rule decides which optional fields exist and how bank data is
     * labelled; a null rule means no antenna, phase or frequency and the default TID/user split.
     * Returns null for null input or for fewer than 3 bytes.
     */
    public static UHFTAGInfo parseReadTagDataWithRule(byte[] frameData, TagInfoRule tagInfoRule) {

        if (frameData != null && frameData.length != 0) {
        } else {
            return null;
        }

        if (frameData.length < 3) {
            return null;
        }

        boolean containAnt = false;
        boolean containFrequency = false;
        boolean containPhase = false;
        // -1 matches no inventory mode, so the default TID/user split applies.
        int mode = -1;

        if (tagInfoRule != null) {

            if (tagInfoRule.getInventoryParameter() != null && tagInfoRule.getInventoryParameter().getResultData() != null) {
                containPhase = tagInfoRule.getInventoryParameter().getResultData().isNeedPhase();
                containFrequency = tagInfoRule.getInventoryParameter().getResultData().isNeedFrequencyPoint();
            }

            if (tagInfoRule.getInventoryModeEntity() != null) {
                mode = tagInfoRule.getInventoryModeEntity().getMode();
            }
            // For BLE devices the antenna byte is inferred from frame-length parity: an even
            // length with the 3-byte frequency field, or an odd length without it, means an
            // antenna byte is present. E.g. 17 bytes without frequency means an antenna byte.
            if (tagInfoRule.isBLEDevice()) {
                if ((frameData.length % 2 == 0 && containFrequency) || (frameData.length % 2 != 0 && !containFrequency))
                    containAnt = true;
            } else
                containAnt = tagInfoRule.isContainAnt();
        }

        UHFTAGInfo uhftagInfo = new UHFTAGInfo();
        uhftagInfo.setTimestamp(System.currentTimeMillis());

        int index = 0;
        int tempLen = frameData.length;
        int start = 0;
        int end = 0;
        // TID length in bytes for the default split, used when the mode selects no specific bank.
        int bankLen = 12;
        // 解析PC
        end = start + 2;
        byte[] pc = Arrays.copyOfRange(frameData, start, end);
        uhftagInfo.setPc(StringUtility.bytes2HexString2(pc, pc.length));
        // 解析EPC
        start = end;
        // The top five bits of the PC give the EPC length in 16-bit words, so pc[0] = 0x30 gives 6
        // words, which is 12 bytes.
        end = start + ((pc[0] & 0xff) >> 3) * 2;
        byte[] epcBytes = Arrays.copyOfRange(frameData, start, end);
        String epc = StringUtility.bytes2HexString2(epcBytes, epcBytes.length);
        uhftagInfo.setEpcBytes(epcBytes);
        uhftagInfo.setEPC(epc);
        byte[] rssi = null;
        byte[] antByte = null;

        if (epc == null || epc.isEmpty()) {
            uhftagInfo.setEPC("");
        }

        // RSSI占2字节, 天线占1字节
        if (containAnt) {
            index = 3;
        } else {
            index = 2;
        }

        // RSSI and antenna are read only when the frame reaches at least one full trailer past the
        // EPC.
        if (tempLen >= end + index) {
            // 解析天线
            if (containAnt) {
                // The antenna is the last byte, and the RSSI is the two bytes before it.
                antByte = Arrays.copyOfRange(frameData, frameData.length - 1, frameData.length);
                rssi = Arrays.copyOfRange(frameData, frameData.length - 3, frameData.length - 1);
            } else {
                rssi = Arrays.copyOfRange(frameData, frameData.length - 2, frameData.length);
            }
        }

        if (rssi != null) {
            String s = StringUtility.bytes2HexString2(rssi, rssi.length);
            // The RSSI arrives as 65535 minus ten times the dBm magnitude: FC 18 = 64536 gives
            // 99.9 and "-99.90". Results outside (0, 200), such as FFFF giving 0, become "N/A".
            float f_rssi = (65535 - Integer.parseInt(s, 16)) / 10f;
            String str_rssi = "N/A";
            if (f_rssi < 200 && f_rssi > 0) {
                DecimalFormat format = new DecimalFormat("##0.00");
                str_rssi = "-" + format.format(f_rssi);

            }
            uhftagInfo.setRssi(str_rssi);
        }
        if (antByte != null)
            uhftagInfo.setAnt(((antByte[0] & 0xff) + ""));

        // Bank data, phase and frequency are parsed only when bytes remain between the EPC and the
        // trailer. The check uses the trailer length before phase or frequency is added, so the
        // bank slice can be empty.
        if (tempLen > end + index) {

            // Phase takes precedence: with both flags set, only a 2-byte phase field is assumed.
            if (containPhase) {
                index += 2;
            } else if (containFrequency) {
                index += 3;
            }

            // In the four bank modes the whole middle segment goes to one field, formatted with
            // bytesHexString rather than bytes2HexString2.
            if (mode == InventoryModeEntity.MODE_EPC_RESERVED) {
                byte[] b = Arrays.copyOfRange(frameData, end, frameData.length - index);
                uhftagInfo.setReserved(StringUtility.bytesHexString(b, b.length));
            } else if (mode == InventoryModeEntity.MODE_EPC_MEMORY_BANK_EPC) {
                byte[] b = Arrays.copyOfRange(frameData, end, frameData.length - index);
                uhftagInfo.setExtraData("epcArea", StringUtility.bytesHexString(b, b.length));
            } else if (mode == InventoryModeEntity.MODE_EPC_MEMORY_BANK_TID) {
                byte[] b = Arrays.copyOfRange(frameData, end, frameData.length - index);
                uhftagInfo.setTid(StringUtility.bytesHexString(b, b.length));
                uhftagInfo.setTidBytes(b);
            } else if (mode == InventoryModeEntity.MODE_EPC_MEMORY_BANK_USER) {
                byte[] b = Arrays.copyOfRange(frameData, end, frameData.length - index);
                uhftagInfo.setUser(StringUtility.bytesHexString(b, b.length));
                uhftagInfo.setUserBytes(b);
            } else {
                // 解析Tid
                if (tempLen > end + index + bankLen) {
                    start = end;
                    end = start + bankLen;
                    byte[] b = Arrays.copyOfRange(frameData, start, end);
                    uhftagInfo.setTid(StringUtility.bytes2HexString2(b, b.length));
                    uhftagInfo.setTidBytes(b);


                    start = end;
                    end = tempLen - index;
                    b = Arrays.copyOfRange(frameData, start, end);
                    uhftagInfo.setUserBytes(b);
                    uhftagInfo.setUser(StringUtility.bytes2HexString2(b, b.length));

                } else {
                    byte[] b = Arrays.copyOfRange(frameData, end, frameData.length - index);
                    uhftagInfo.setTid(StringUtility.bytes2HexString2(b, b.length));
                    uhftagInfo.setTidBytes(b);
                }
            }

            // The frequency sits just before the RSSI as three big-endian bytes divided by 1000:
            // 0D F7 32 = 915250 gives 915.25.
            if (containFrequency && !containPhase) {
                // 解析频点
                start = tempLen - index;
                byte[] frequency = Arrays.copyOfRange(frameData, start, start + 3);
                float f_frequency = ((frequency[0] & 0xff) << 16 | (frequency[1] & 0xff) << 8 | (frequency[2] & 0xff)) / 1000.0f;
                if (LogUtility_qcom.isDebug())
                    LogUtility_qcom.myLogDebug(logTag, "parseReadTagDataEPC_TID_USER frequency==> " + StringUtility.bytes2HexString(frequency));
                uhftagInfo.setFrequencyPoint(f_frequency);
            } else if (containPhase) {
                // 解析相位
                start = tempLen - index;
                byte[] phase = Arrays.copyOfRange(frameData, start, start + 2);
                int i_phase = ((phase[0] & 0xff) << 8 | (phase[1] & 0xff));
                if (LogUtility_qcom.isDebug())
                    LogUtility_qcom.myLogDebug(logTag, "parseReadTagDataEPC_TID_USER phase==> " + StringUtility.bytes2HexString(phase));
                uhftagInfo.setPhase(i_phase);
            }
        }
        return uhftagInfo;
    }

    /**
     * Decodes one record without a rule: PC, EPC, then a 12-byte TID if present, user data, RSSI
     * and antenna. Which fields exist is inferred from how many bytes follow each part. Returns
     * null for null, empty or under-3-byte input.
     */
    public static UHFTAGInfo parseReadTagDataNoRule(byte[] frameData, boolean containAnt) {

        if (frameData != null && frameData.length != 0) {
        } else {
            return null;
        }

        if (frameData.length < 3) {
            return null;
        }

        UHFTAGInfo uhftagInfo = new UHFTAGInfo();
        uhftagInfo.setTimestamp(System.currentTimeMillis());

        int tempLen = frameData.length;
        int start = 0;
        int end = 0;
        // 解析PC
        end = start + 2;
        byte[] pc = Arrays.copyOfRange(frameData, start, end);
        uhftagInfo.setPc(StringUtility.bytes2HexString2(pc, pc.length));
        // 解析EPC
        start = end;
        end = start + ((pc[0] & 0xff) >> 3) * 2;
        byte[] epcBytes = Arrays.copyOfRange(frameData, start, end);
        String epc = StringUtility.bytes2HexString2(epcBytes, epcBytes.length);
        uhftagInfo.setEpcBytes(epcBytes);
        uhftagInfo.setEPC(epc);
        byte[] rssi = null;
        byte[] antByte = null;

        if (epc == null || epc.isEmpty()) {
            uhftagInfo.setEPC("");
        }


        // 解析Tid
        if (tempLen >= end + 12) {
            start = end;
            end = start + 12;
            byte[] b = Arrays.copyOfRange(frameData, start, end);
            uhftagInfo.setTid(StringUtility.bytes2HexString2(b, b.length));
            uhftagInfo.setTidBytes(b);

            // More than 3 bytes after the TID means user data lies between the TID and the
            // trailer; the trailer is 3 bytes with containAnt and 2 without.
            if (tempLen - 3 > end) {
                start = end;

                int index = 3;

                if (!containAnt)
                    index = 2;
                end = tempLen - index;

                b = Arrays.copyOfRange(frameData, start, end);
                uhftagInfo.setUserBytes(b);
                uhftagInfo.setUser(StringUtility.bytes2HexString2(b, b.length));

                // 解析天线
                if (tempLen >= end + index) {
                    rssi = Arrays.copyOfRange(frameData, end, end + 2);
                    if (frameData.length >= end + 3)
                        antByte = Arrays.copyOfRange(frameData, end + 2, end + 3);
                }
            } else {

                // At most 3 bytes after the TID are taken as RSSI and, if a third byte exists, as
                // the antenna, whatever containAnt says.
                if (tempLen >= end + 2) {

                    rssi = Arrays.copyOfRange(frameData, end, end + 2);
                    if (frameData.length >= end + 3)
                        antByte = Arrays.copyOfRange(frameData, end + 2, end + 3);
                }

            }
        } else {
            // With fewer than 12 bytes after the EPC there is no TID; the next two bytes are the
            // RSSI, and a third byte, if any, is the antenna.
            if (tempLen >= end + 2) {

                rssi = Arrays.copyOfRange(frameData, end, end + 2);
                if (frameData.length >= end + 3)
                    antByte = Arrays.copyOfRange(frameData, end + 2, end + 3);
            }
        }


        // 解析天线
        if (rssi != null) {
            // Uses the same RSSI conversion and "N/A" range as parseReadTagDataWithRule.
            String s = StringUtility.bytes2HexString2(rssi, rssi.length);
            float f_rssi = (65535 - Integer.parseInt(s, 16)) / 10f;
            String str_rssi = "N/A";
            if (f_rssi < 200 && f_rssi > 0) {
                DecimalFormat format = new DecimalFormat("##0.00");
                str_rssi = "-" + format.format(f_rssi);
            }
            uhftagInfo.setRssi(str_rssi);
        }
        if (antByte != null)
            uhftagInfo.setAnt(((antByte[0] & 0xff) + ""));


        return uhftagInfo;
    }


    /**
     * Builds a 6-digit uppercase hex mask from params (16, 32, 48, 64 or 80; other values add
     * nothing) and flagAB, which must be 16, 32, 48 or 64. A null or empty list, or any other
     * flagAB, throws IllegalArgumentException. Each param owns two bits in the low ten bits and
     * two in the next ten; flagAB picks which of these are set, and the upper bit of the high pair
     * is always set. E.g. params [16] with flagAB 16 gives 0x80200, returned as "080200".
     * Duplicates change nothing, since the bits are ORed.
     */
    public static String buildFlagsHex(ArrayList<Integer> params, int flagAB) {
        if (params == null || params.size() == 0) {
            throw new IllegalArgumentException();
        }

        if (flagAB != 16 && flagAB != 32
                && flagAB != 48 && flagAB != 64) {
            throw new IllegalArgumentException();
        }

        String pad = "000000";

        int cmd = 0x00;
        for (Integer param : params) {
            switch (param) {
                case 16:
                    if (flagAB == 16) {
                        cmd |= 0x200;
                    } else if (flagAB == 48) {
                        cmd |= 0x200 | 0x100 | 0x40000;
                    } else if (flagAB == 64) {
                        cmd |= 0x100 | 0x40000;
                    }
                    cmd |= 0x80000;
                    break;
                case 32:
                    if (flagAB == 16) {
                        cmd |= 0x80;
                    } else if (flagAB == 48) {
                        cmd |= 0x80 | 0x40 | 0x10000;
                    } else if (flagAB == 64) {
                        cmd |= 0x40 | 0x10000;
                    }
                    cmd |= 0x20000;
                    break;
                case 48:
                    if (flagAB == 16) {
                        cmd |= 0x20;
                    } else if (flagAB == 48) {
                        cmd |= 0x20 | 0x10 | 0x4000;
                    } else if (flagAB == 64) {
                        cmd |= 0x10 | 0x4000;
                    }
                    cmd |= 0x8000;
                    break;
                case 64:
                    if (flagAB == 16) {
                        cmd |= 0x8;
                    } else if (flagAB == 48) {
                        cmd |= 0x8 | 0x4 | 0x1000;
                    } else if (flagAB == 64) {
                        cmd |= 0x4 | 0x1000;
                    }
                    cmd |= 0x2000;
                    break;
                case 80:
                    if (flagAB == 16) {
                        cmd |= 0x2;
                    } else if (flagAB == 48) {
                        cmd |= 0x2 | 0x1 | 0x400;
                    } else if (flagAB == 64) {
                        cmd |= 0x1 | 0x400;
                    }
                    cmd |= 0x800;
                    break;
            }
        }

        String s = Integer.toHexString(cmd).toUpperCase();

        // 左侧补0至6位
        if (s.length() != 6) {
            // pad.substring(length) supplies 6 - length zeros, e.g. one zero for "80200". The mask
            // fits in 20 bits, so it never exceeds 5 hex digits.
            s = (new StringBuilder()).append(pad.substring(s.length())).append(s).toString();
        }

        return s;

    }

}
