/*
 * Builds command frames for a UHF tag reader module and decodes the data bytes of its replies.
 * Each send method lays out a payload and passes it, with a command code, to makeSendData.
 * Payloads are usually a sub-command byte followed by big-endian values, or hex-decoded password,
 * filter and data blocks. makeSendData wraps the payload as A5 5A, a two-byte total length, the
 * command, the payload, an XOR checksum and 0D 0A; a few methods return literal hex frames of that
 * same form. Each parse method takes reply data that starts at a status or echoed sub-command byte
 * and mostly gives -1, false or null on a mismatch, while the input checks throw
 * IllegalArgumentException. No method reads or writes instance state other than logTag, so the
 * shared instance from getInstance serves calls in any order.
 */
package com.rscja.team.qcom.deviceapi;

import android.text.TextUtils;

import com.rscja.deviceapi.MessageBuilder;
import com.rscja.deviceapi.UHFProtocolParser;
import com.rscja.deviceapi.entity.AntennaPowerEntity;
import com.rscja.deviceapi.entity.FastInventoryEntity;
import com.rscja.deviceapi.entity.FilterEntity;
import com.rscja.deviceapi.entity.TagInfoRule;
import com.rscja.deviceapi.entity.UHFTAGInfo;
import com.rscja.deviceapi.enums.AntennaEnum;
import com.rscja.deviceapi.interfaces.IUHFProtocolParse;
import com.rscja.team.qcom.uhfhandler.UhfDataHandleBase;
import com.rscja.team.qcom.utility.LogUtility_qcom;
import com.rscja.utility.StringUtility;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class UhfProtocolParserQcom implements IUHFProtocolParse {

    /**
     * Holds the shared instance that getInstance creates on first use. The constructor is public,
     * so other instances can still be made directly, and they build the same bytes.
     */
    public static UhfProtocolParserQcom instance = null;
    public ArrayList<Byte> byteBuffer = new ArrayList();
    /**
     * Tag passed to LogUtility_qcom by logDebug, and by the direct log calls in
     * parseTagListEpcTidUser and parseBtGetTagDataFromFlashData.
     */
    public String logTag = "UHFProtocolParseByJava_qcom";

    public UhfProtocolParserQcom() {

    }

    /**
     * The method is synchronized on the class and then locks the class again before the second
     * null check, so concurrent first calls still store exactly one instance.
     */
    public static synchronized UhfProtocolParserQcom getInstance() {
        if (instance == null) {
            synchronized (UhfProtocolParserQcom.class) {
                if (instance == null) {
                    instance = new UhfProtocolParserQcom();
                }
            }
        }
        return instance;
    }

    public final int index0 = 0;
    public final int index1 = 1;
    public final int index2 = 2;
    public final int index3 = 3;
    public final int index4 = 4;
    public final int index5 = 5;
    public final int index6 = 6;
    public final int index7 = 7;
    public final int index8 = 8;
    /**
     * The same two start bytes that makeSendData writes literally; carriageReturn and lineFeed
     * match the two bytes that end every frame it builds.
     */
    public final int headerByte1 = 0xA5;
    public final int headerByte2 = 0x5A;
    public final int carriageReturn = 0x0D;
    public final int lineFeed = 0x0A;


    /**
     * Returns true or throws, never false. The text must pass StringUtility.isHexNumberRex, have
     * an even length and be exactly 8 hex characters, which is 4 bytes. Of the builders, only
     * blockEraseDataSendData calls it; the others check the decoded byte count instead.
     */
    public final boolean validateAccessPwd(String val) {
        if (!StringUtility.isHexNumberRex(val) || val.length() % 2 != 0) {
            throw new IllegalArgumentException("accessPwd not hex!");
        }
        if (val.length() != 8) {
            throw new IllegalArgumentException("accessPwd illegal !");
        }
        return true;
    }

    /**
     * filterCnt is a bit count. A zero count returns true before any other check, so filterData may
     * then be null or empty. Otherwise filterData must carry at least ceil(filterCnt/8) bytes; for
     * example, 20 bits need 3 bytes, which is 6 hex characters.
     */
    public final boolean validateFilter(String filterData, int filterPtr, int filterCnt, int filterBank) {
        if (filterCnt == 0) {
            return true;
        }

        // These sign checks run only after the zero-count shortcut, so a negative bank or pointer
        // passes when filterCnt is 0.
        if (filterPtr < 0 || filterBank < 0 || filterCnt < 0) {
            throw new IllegalArgumentException("filterBank or filterPtr or filterCnt error!");
        }


        // An odd-length filter string is rejected here, whereas setFilterSendData pads such a
        // string with a trailing 0 instead.
        if (!StringUtility.isHexNumberRex(filterData) || filterData.length() % 2 != 0) {
            throw new IllegalArgumentException("filterData not hex!");
        }

        int partialByte = 0;
        if (filterCnt % 8 == 0) {
            partialByte = 0;
        } else {
            partialByte = 1;
        }
        int filterlen = filterData.length() / 2;
        if (filterlen < filterCnt / 8 + partialByte) {
            throw new IllegalArgumentException("filterCnt error 2!");
        }

        return true;
    }

    /**
     * Command 0xA1 with sub-command 0x08. parseBeepStatusData expects the reply to echo 0x08 in
     * its first byte.
     */
    public byte[] getBeepStatusSendData() {
        byte[] indata = new byte[1];
        int cmd = 0xA1;
        indata[0] = 0x08;
        return makeSendData(cmd, indata);
    }

    /**
     * Returns the second byte as a signed value when the first byte echoes 0x08. A null reply, a
     * reply of one byte or less, or another first byte gives -1.
     */
    public int parseBeepStatusData(byte[] data) {
        logDebug("parseBeepData!");
        int status = -1;

        if (data != null && data.length > 1) {
            if (data[0] == 0x08) {
                status = data[1];
            }
        }

        return status;
    }

    /**
     * The two literals are what makeSendData(0xE4, {03, 01}) and makeSendData(0xE4, {03, 00})
     * produce: the total length is 0x0A, and 00^0A^E4^03 is 0xED, so the checksums are 0xEC with
     * 01 and 0xED with 00.
     */
    @Override
    public byte[] getBeepSendData(boolean open) {
        String result = null;

        if (open) {
            result = "A55A000AE40301EC0D0A";
        } else {
            result = "A55A000AE40300ED0D0A";
        }
        return StringUtility.hexString2Bytes(result);
    }

    /**
     * Uses the same command 0xE4 and sub-command 0x03 as getBeepSendData, with flag1 in the byte
     * that getBeepSendData sets. flag2 adds a third byte, which also changes the length field and
     * the checksum.
     */
    public byte[] setFlagsSendData(boolean flag1, boolean flag2) {
        int cmd = 0xE4;
        byte[] indata = new byte[3];
        indata[0] = 0x03;
        indata[1] = (byte) (flag1 ? 1 : 0);
        indata[2] = (byte) (flag2 ? 1 : 0);
        return makeSendData(cmd, indata);
    }

    /**
     * Sends sub-command 0x12 and then duration as a big-endian 16-bit value, so 300 goes out as 01
     * 2C. Bits above 16 are dropped, so 65536 is sent as 00 00.
     */
    @Override
    public byte[] setBeepTimeOfDurationSendData(final int duration) {
        int cmd = 0xF0;

        int highByte = (duration >> 8) & 0xff;
        int lowByte = duration & 0xff;
        byte[] indata = new byte[3];
        indata[0] = 0x12;
        indata[1] = (byte) highByte;
        indata[2] = (byte) lowByte;
        return makeSendData(cmd, indata);
    }

    /**
     * Success means the first byte is 0x01; no other byte of the reply is read.
     */
    @Override
    public boolean parseBeepData(byte[] data) {
        logDebug("parseBeepData!");

        if (data != null && data.length > 0) {

            if (data[0] == 0x01) {
                return true;
            }
        }

        return false;
    }

    /**
     * Success means the reply starts with sub-command 0x12, echoed from
     * setBeepTimeOfDurationSendData.
     */
    @Override
    public boolean parseSetBeepTimeOfDuration(byte[] data) {
        logDebug("parseSetBeepTimeOfDuration!");

        if (data != null && data.length > 0) {
            if (data[0] == 0x12) {
                return true;
            }
        }

        return false;
    }

    /**
     * The literal is what makeSendData(0xE4, {02}) produces: the length is 09 and the checksum is
     * 00^09^E4^02 = 0xEF.
     */
    @Override
    public byte[] getScanBarcodeSendData() {
        String strCmd = "A55A0009E402EF0D0A";
        return StringUtility.hexString2Bytes(strCmd);
    }

    /**
     * Produces exactly the same frame as setBarcodeSingleSendData: command 0xE4, sub-command 0x02
     * and mode byte 0x02.
     */
    public byte[] setBarcodeModeTwoSendData() {
        int cmd = 0xE4;
        byte[] indata = new byte[2];
        indata[0] = 0x02;
        indata[1] = 0x02;
        return makeSendData(cmd, indata);
    }

    /**
     * Mode byte 0x01 after sub-command 0x02; parseEnableBarcodeData expects 02 01 00 in return.
     */
    public byte[] enableBarcodeSendData() {
        int cmd = 0xE4;
        byte[] indata = new byte[2];
        indata[0] = 0x02;
        indata[1] = 0x01;
        return makeSendData(cmd, indata);
    }

    public boolean parseEnableBarcodeData(byte[] data) {
        logDebug("parseBarcodeData!");
        //反馈 [02 01 00]
        if (data != null && data.length >= 3) {
            // Only the first three bytes are compared; any bytes after them are ignored.
            if (data[0] == 0x02 && data[1] == 0x01 && data[2] == 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * 开始识读测试
     */
    public byte[] setBarcodeCheckSendData() {
        int cmd = 0xE4;
        byte[] indata = new byte[2];
        indata[0] = 0x02;
        indata[1] = 0x03;
        return makeSendData(cmd, indata);
    }

    public boolean parseBarcodeCheckData(byte[] data) {
        logDebug("parseBarcodeData!");
        //反馈 E4  00 02 03 00
        if (data != null && data.length >= 3) {
            if (data[0] == 0x02 && data[1] == 0x03 && data[2] == 0) {
                return true;
            }
        }
        return false;
    }


    /**
     * Mode byte 0x00; the matching reply checked by parseDisableBarcodeData is 02 00 00.
     */
    public byte[] disableBarcodeSendData() {
        int cmd = 0xE4;
        byte[] indata = new byte[2];
        indata[0] = 0x02;
        indata[1] = 0x00;
        return makeSendData(cmd, indata);
    }

    public boolean parseDisableBarcodeData(byte[] data) {
        logDebug("parseBarcodeData!");

        //反馈 E4  00 02 00 00
        if (data != null && data.length >= 3) {
            if (data[0] == 0x02 && data[1] == 0x00 && data[2] == 0) {
                return true;
            }
        }

        return false;
    }

    /**
     * parseBarcodeSingleData accepts the reply 02 02 00 for this frame and for
     * setBarcodeModeTwoSendData, since the two frames are identical.
     */
    public byte[] setBarcodeSingleSendData() {
        int cmd = 0xE4;
        byte[] indata = new byte[2];
        indata[0] = 0x02;
        indata[1] = 0x02;
        return makeSendData(cmd, indata);
    }

    public boolean parseBarcodeSingleData(byte[] data) {
        logDebug("parseBarcodeData!");
        //反馈  E4  00 02 02 00
        if (data != null && data.length >= 3) {
            if (data[0] == 0x02 && data[1] == 0x02 && data[2] == 0) {
                return true;
            }
        }

        return false;
    }

    /**
     * Returns the reply without its leading 0x02 sub-command byte, so 02 31 32 33 34 yields 31 32
     * 33 34. The exact three-byte reply 02 02 00, which parseBarcodeSingleData treats as success,
     * yields null. A reply not starting with 0x02, or shorter than two bytes, also yields null.
     */
    @Override
    public byte[] parseBarcodeData(byte[] data) {
        //读取条码 反馈 E4 31 32 33 34
        logDebug("parseBarcodeData!");
        if (data != null && data.length > 1) {
            if (data[0] == 0x02) {
                // That three-byte reply carries no barcode bytes, so control falls through to the
                // null return below.
                if (data.length == 3 && data[1] == (byte) 0x02 && data[2] == 0) {  //start

                } else {
                    return Arrays.copyOfRange(data, 1, data.length);
                }
            }
        }

        return null;
    }

    /**
     * Has the shape that setParameterSendData gives for name {2D} and value {02} or {00}: 04 77, a
     * length of 03 (1 + 1 + 1), 00, then the name and the value.
     */
    public byte[] setBarcodeFlagSendData(final boolean ifFlag) {
        int cmd = 0xF0;
        byte[] indata = new byte[6];
        indata[0] = 0x04;
        indata[1] = 0x77;
        indata[2] = 0x03;
        indata[3] = 0x00;
        indata[4] = 0x2D;
        if (ifFlag) {
            indata[5] = 0x02;
        } else {
            indata[5] = 0x00;
        }
        return makeSendData(cmd, indata);
    }

    /**
     * Accepts 04 00 77 2D followed by either 00 or 02. The result therefore does not show which
     * state the reader holds, and any other fifth byte gives false.
     */
    public boolean parseBarcodeFlagData(byte[] data) {
        logDebug("parseBarcodeData!");
        if (data != null && data.length >= 5) {
            if (data[0] == 0x04 && data[1] == 0x00 && data[2] == 0x77 && data[3] == 0x2D) {
                if (data[4] == 0) {
                    return true;
                } else if (data[4] == 2) {
                    return true;
                }

            }

        }

        return false;
    }

    /**
     * Same layout as setBarcodeFlagSendData, but with name byte 0xEE and value 01 or 00.
     */
    public byte[] setBarcodeFlagAltSendData(final boolean ifFlag) {
        int cmd = 0xF0;
        byte[] indata = new byte[6];
        indata[0] = 0x04;
        indata[1] = 0x77;
        indata[2] = 0x03;
        indata[3] = 0x00;
        indata[4] = (byte) 0xEE;
        if (ifFlag) {
            indata[5] = 0x01;
        } else {
            indata[5] = 0x00;
        }
        return makeSendData(cmd, indata);
    }

    /**
     * Accepts either 00 or 01 after the 0xEE name, so true only confirms the echo, not the value.
     */
    public boolean parseBarcodeFlagAltData(byte[] data) {
        logDebug("parseBarcodeData!");
        if (data != null && data.length >= 5) {
            if (data[0] == 0x04 && data[1] == 0x00 && data[2] == 0x77 && data[3] == (byte) 0xEE) {
                if (data[4] == 0) {
                    return true;
                } else if (data[4] == 1) {
                    return true;
                }

            }

        }

        return false;
    }


    /**
     * Has the shape that setRegisterSendData gives for name {88}: 04 76, a length byte of 01, then
     * 0x88. parseBarcodeTimeoutData accepts the reply for register 0x88.
     */
    public byte[] getBarcodeTypeSendData() {
        int cmd = 0xF0;
        byte[] indata = new byte[4];
        indata[0] = 0x04;
        indata[1] = 0x76;
        indata[2] = 0x01;
        indata[3] = (byte) 0x88;
        return makeSendData(cmd, indata);
    }

    /**
     * Reads the reply 04 00 76 02 88 v and returns v times 100, with v unsigned, capped at 10000.
     * v = 0x32 gives 5000; v = 0xFF gives 25500, which is returned as 10000. Any other layout
     * gives -1.
     */
    public int parseBarcodeTimeoutData(byte[] data) {
        logDebug("parseBarcodeData!");
        int timeout = -1;
        if (data != null && data.length >= 6) {
            if (data[0] == 0x04 && data[1] == 0x00 && data[2] == 0x76 && data[3] == 0x02) {
                // The mask turns the signed register byte into 0 to 255 so it can equal 0x88. The
                // other methods compare with a constant cast to byte instead.
                if ((0xff & data[4]) == 0x88) {
                    timeout = (0xff & data[5]) * 100;
                    logDebug("parseBarcodeData timeout=" + timeout);
                    if (timeout > 10000) {
                        return 10000;
                    } else {
                        return timeout;
                    }
                }

            }

        }

        return -1;
    }

    /**
     * Register request for name 0x2D, in the same 04 76 01 form; the reply is read by
     * parseBarcodeEnableData.
     */
    public byte[] getBarcodeEnableSendData() {
        int cmd = 0xF0;
        byte[] indata = new byte[4];
        indata[0] = 0x04;
        indata[1] = 0x76;
        indata[2] = 0x01;
        indata[3] = (byte) 0x2D;
        return makeSendData(cmd, indata);
    }

    /**
     * Maps the value byte after register 0x2D: 00 gives 0, 02 gives 1, and any other value v gives
     * 1000 + v, so 01 gives 1001. A reply whose header or register byte does not match gives -1.
     */
    public int parseBarcodeEnableData(byte[] data) {
        logDebug("parseBarcodeData!");
        if (data != null && data.length >= 6) {
            if (data[0] == 0x04 && data[1] == 0x00 && data[2] == 0x76 && data[3] == 0x02) {
                if (data[4] == (byte) 0x2D) {
                    if (data[5] == 0) {
                        return 0;
                    } else if (data[5] == 0x02) {
                        return 1;
                    } else {
                        return 1000 + data[5];
                    }
                }

            }

        }


        return -1;
    }

    /**
     * Register request for name 0xEE; parseBarcodeRepeatData reads the reply.
     */
    public byte[] getBarcodeRepeatSendData() {
        byte[] indata = new byte[4];
        indata[0] = 0x04;
        indata[1] = 0x76;
        indata[2] = 0x01;
        indata[3] = (byte) 0xEE;
        byte[] reData = makeSendData(0xF0, indata);

        return reData;
    }

    /**
     * Has the shape of setParameterSendData(name {9F}, value {01} or {00}).
     */
    public byte[] setBarcodeRepeatSendData(final boolean repeat) {
        byte[] indata = new byte[6];
        indata[0] = 0x04;
        indata[1] = 0x77;
        indata[2] = 0x03;
        indata[3] = 0x00;
        indata[4] = (byte) 0x9F;
        if (repeat) {
            indata[5] = 0x01;
        } else {
            indata[5] = 0x00;
        }
        return makeSendData(0xF0, indata);
    }

    /**
     * Register 0xEE reply: 00 gives 0, 01 gives 1, any other value v gives 1000 + v, and a header
     * mismatch gives -1.
     */
    public int parseBarcodeRepeatData(byte[] data) {
        logDebug("parseBarcodeData!");
        if (data != null && data.length >= 6) {
            if (data[0] == 0x04 && data[1] == 0x00 && data[2] == 0x76 && data[3] == 0x02) {
                if (data[4] == (byte) 0xEE) {
                    if (data[5] == 0) {
                        return 0;
                    } else if (data[5] == 0x01) {
                        return 1;
                    } else {
                        return 1000 + data[5];
                    }
                }

            }

        }


        return -1;
    }

    /**
     * Builds the payload 04 77, then a length byte equal to 1 + name + value, then 00, then the
     * name and the value. Name {2D} with value {02} gives 04 77 03 00 2D 02. Either array being
     * null gives null. The length byte wraps once name and value together exceed 254 bytes.
     */
    public byte[] setParameterSendData(byte[] name, byte[] value) {
        if (name == null || value == null) {
            return null;
        }
        byte[] outData = new byte[1 + 1 + 2 + name.length + value.length];
        int cmd = 0xF0;
        int index = 0;
        outData[index] = 0x04;
        index++;
        outData[index] = 0x77;
        index++;
        outData[index] = (byte) (1 + name.length + value.length);
        index++;
        outData[index] = (byte) 0x00;
        index++;
        for (int i = 0; i < name.length; i++) {
            outData[index] = name[i];
            index++;
        }
        for (int i = 0; i < value.length; i++) {
            outData[index] = value[i];
            index++;
        }

        byte[] reData = makeSendData(cmd, outData);

        return reData;
    }

    /**
     * Expects 04 00 77, then the same name and value bytes, with a total length of exactly name +
     * value + 3. For example, 04 00 77 2D 02 matches name {2D} and value {02}. Any differing byte,
     * an extra byte or a null argument gives false.
     */
    public boolean parseSetParameterData(byte[] data, byte[] name, byte[] value) {
        logDebug("parseSetParameterData!");

        if (data != null && name != null && value != null) {
            if (data.length == name.length + value.length + 3) {
                if (data[0] == 0x04 && data[1] == 0x00 && data[2] == 0x77) {
                    for (int i = 0; i < name.length; i++) {
                        if (data[i + 3] != name[i]) {
                            return false;
                        }
                    }
                    for (int i = 0; i < value.length; i++) {
                        if (data[i + 3 + name.length] != value[i]) {
                            return false;
                        }
                    }

                    return true;
                }
            }

        }

        return false;
    }

    /**
     * Builds the payload 04 76, a byte holding the name length, then the name, so name {88} gives
     * 04 76 01 88. A null name gives null.
     */
    public byte[] setRegisterSendData(byte[] name) {
        if (name == null) {
            return null;
        }
        byte[] outData = new byte[1 + 1 + 1 + name.length];
        int cmd = 0xF0;
        int index = 0;
        outData[index] = 0x04;
        index++;
        outData[index] = 0x76;
        index++;
        outData[index] = (byte) name.length;
        index++;

        for (int i = 0; i < name.length; i++) {
            outData[index] = name[i];
            index++;
        }

        byte[] reData = makeSendData(cmd, outData);

        return reData;
    }

    /**
     * Expects 04 00 76, a length byte, the echoed name from index 4, then the value. It returns
     * len bytes after the name, or everything to the end when fewer remain. For name {88} and
     * reply 04 00 76 02 88 32, len is 2 but only one byte follows the name, so the result is {32}.
     * A header or name mismatch, or a reply no longer than name + 4, gives null.
     */
    public byte[] parseGetParameterData(byte[] data, byte[] name) {
        if (data != null && name != null && data.length > name.length + 4) {
            if (data[0] == 0x04 && data[1] == 0x00 && data[2] == 0x76) {
                byte len = data[3];
                for (int i = 0; i < name.length; i++) {
                    if (data[i + 4] != name[i]) {
                        return null;
                    }
                }

                if (data.length > name.length + 4 + len) {
                    return Arrays.copyOfRange(data, name.length + 4, name.length + 4 + len);
                } else {
                    return Arrays.copyOfRange(data, name.length + 4, data.length);
                }

            }
        }

        return null;
    }

    /**
     * The literal is what makeSendData(0xE4, {01}) produces: 00^09^E4 is 0xED, and XOR with 01
     * gives the checksum 0xEC.
     */
    @Override
    public byte[] getBatterySendData() {
        String result = "A55A0009E401EC0D0A";
        return StringUtility.hexString2Bytes(result);
    }

    /**
     * Returns the second byte as 0 to 255 when the first byte is 0x01. Another first byte, a null
     * array or fewer than two bytes give -1.
     */
    @Override
    public int parseBatteryData(byte[] data) {
        logDebug("parseBatteryData!");
        int power = 0;
        if (data != null && data.length > 1) {
            if (data[0] == 0x01) {
                power = data[1] & 0xff;
            } else {
                power = -1;
            }
        } else {
            power = -1;
        }
        return power;

    }

    /**
     * Payload order: 4 password bytes; the filter bank; the filter pointer (high, low); the filter
     * bit count (high, low); ceil(filterCnt/8) filter bytes; bank; ptr (high, low); cnt (high,
     * low); then cnt*2 data bytes. It is sent with command 0x86. With filterCnt 0, the filter
     * block becomes bank 01, pointer 0, count 0 with no filter bytes, and filterData is ignored.
     */
    @Override
    public byte[] getWriteSendData(String accessPwd, int filterBank, int filterPtr, int filterCnt, String filterData, int bank, int ptr, int cnt, String writeData) {
        // The password must decode to exactly 4 bytes, such as eight hex characters.
        byte[] pass = StringUtility.hexString2Bytes(accessPwd);

        if (pass == null || pass.length != 4) {
            throw new IllegalArgumentException("accessPwd illegal !");
        }
        if (bank < 0 || ptr < 0 || cnt < 0) {
            throw new IllegalArgumentException("bank or ptr or cnt error !");
        }

        // The write data must be whole 16-bit words of four hex characters each, and must cover
        // cnt words. Bytes beyond cnt words are not sent.
        if (writeData == null || writeData.length() == 0) {
            throw new IllegalArgumentException("writeData is Empty!");
        }
        if (writeData.length() % 4 != 0) {
            throw new IllegalArgumentException("writeData length err!");
        }
        byte[] writeBytes = StringUtility.hexString2Bytes(writeData);
        // Eight hex characters decode to 4 bytes, which covers cnt up to 2; cnt 3 then throws.
        if (writeBytes.length < cnt * 2) {
            throw new IllegalArgumentException("writeData cnt error!");
        }

        byte[] filter = null;

        // The one-byte array is never copied, because both filter copy loops run zero times when
        // filterCnt is 0.
        if (filterCnt == 0) {
            filterBank = 0x01;
            filterPtr = 0;
            filter = new byte[1];
        } else {
            if (filterBank < 0 || filterPtr < 0 || filterCnt < 0) {
                throw new IllegalArgumentException("filterBank or filterPtr or filterCnt error!");
            }
            filter = StringUtility.hexString2Bytes(filterData);
            if (filter == null || filter.length == 0) {
                throw new IllegalArgumentException("filterCnt error !");
            }
            int partialByte = 0;
            if (filterCnt % 8 == 0) {
                partialByte = 0;
            } else {
                partialByte = 1;
            }

            if (filter.length < filterCnt / 8 + partialByte) {
                throw new IllegalArgumentException("filterCnt error 2!");
            }

        }


        // The payload must fit in this 1024-byte scratch array; Arrays.copyOf trims it to dlen
        // before framing.
        byte[] data = new byte[1024];
        data[0] = pass[0];
        data[1] = pass[1];
        data[2] = pass[2];
        data[3] = pass[3];
        data[4] = (byte) filterBank;
        // Dividing by 256 and taking the remainder splits a value into high and low bytes, so 300
        // becomes 01 2C. Values above 65535 lose their upper bits.
        data[5] = (byte) (filterPtr / 256);
        data[6] = (byte) (filterPtr % 256);
        data[7] = (byte) (filterCnt / 256);
        data[8] = (byte) (filterCnt % 256);
        int dlen = 9;
        // Whole filter bytes are copied first, then one more byte holding the leftover bits, so
        // filterCnt 12 copies filter[0] and filter[1].
        for (int i = 0; i < filterCnt / 8; i++) {
            data[dlen++] = filter[i];
        }
        if (filterCnt % 8 > 0) {
            data[dlen++] = filter[filterCnt / 8];
        }
        data[dlen++] = (byte) bank;
        data[dlen++] = (byte) (ptr / 256);
        data[dlen++] = (byte) (ptr % 256);
        data[dlen++] = (byte) (cnt / 256);
        data[dlen++] = (byte) (cnt % 256);
        for (int i = 0; i < cnt * 2; i++) {
            data[dlen++] = writeBytes[i];
        }
        // With no filter and cnt 6, the payload is 9 + 5 + 12 = 26 bytes and the frame is 34
        // bytes.
        byte[] indata = Arrays.copyOf(data, dlen);
        return makeSendData(0x86, indata);
    }

    /**
     * Success is the prefix 01 00; any bytes after it are ignored.
     */
    @Override
    public boolean parseWriteData(byte[] data) {
        logDebug("parseWriteData!");
        if (data != null && data.length > 1) {
            if (data[0] == 0x01 && data[1] == 0x00) {
                return true;
            }
        }
        return false;
    }

    /**
     * filterBank, filterPtr and filterCnt describe the filter matched against filterData, with
     * filterCnt in bits and 0 meaning no filter. bank, ptr and cnt form the second block after it.
     * The frame is sent with command 0x84.
     */
    @Override
    public byte[] getReadSendData(String accessPwd, int filterBank, int filterPtr, int filterCnt, String filterData, int bank, int ptr, int cnt) {
        byte[] pass = StringUtility.hexString2Bytes(accessPwd);
        if (pass == null || pass.length != 4) {
            throw new IllegalArgumentException("accessPwd illegal !");
        }
        if (bank < 0 || ptr < 0 || cnt < 0) {
            throw new IllegalArgumentException("bank or ptr or cnt error !");
        }
        byte[] filter = null;

        // A zero bit count sends filter bank 01, pointer 0 and count 0 whatever values were
        // passed, so filterData may then be null.
        if (filterCnt == 0) {
            filterBank = 0x01;
            filterPtr = 0;
            filter = new byte[1];
        } else {

            if (filterBank < 0 || filterPtr < 0 || filterCnt < 0) {
                throw new IllegalArgumentException("filterBank or filterPtr or filterCnt error!");
            }
            filter = StringUtility.hexString2Bytes(filterData);
            if (filter == null || filter.length == 0) {
                throw new IllegalArgumentException("filterData cannot be empty!");
            }

            int partialByte = 0;
            if (filterCnt % 8 == 0) {
                partialByte = 0;
            } else {
                partialByte = 1;
            }

            if (filter.length < filterCnt / 8 + partialByte) {
                throw new IllegalArgumentException("filterCnt error !");
            }

        }

        byte[] data = new byte[1024];
        data[0] = pass[0];
        data[1] = pass[1];
        data[2] = pass[2];
        data[3] = pass[3];
        data[4] = (byte) filterBank;
        data[5] = (byte) (filterPtr / 256);
        data[6] = (byte) (filterPtr % 256);
        data[7] = (byte) (filterCnt / 256);
        data[8] = (byte) (filterCnt % 256);
        int dlen = 9;
        for (int i = 0; i < filterCnt / 8; i++) {
            data[dlen++] = filter[i];
        }
        if (filterCnt % 8 > 0) {
            data[dlen++] = filter[filterCnt / 8];
        }
        data[dlen++] = (byte) bank;
        data[dlen++] = (byte) (ptr / 256);
        data[dlen++] = (byte) (ptr % 256);
        data[dlen++] = (byte) (cnt / 256);
        data[dlen++] = (byte) (cnt % 256);
        // The payload is 9 bytes, plus the filter bytes, plus 5; a 96-bit filter gives 9 + 12 + 5
        // = 26 bytes.
        byte[] indata = Arrays.copyOf(data, dlen);
        return makeSendData(0x84, indata);
    }

    /**
     * Needs the prefix 01 00 and at least four bytes. The word count in bytes 2 and 3 sets how
     * many data bytes follow, so 00 02 means four bytes and an eight-character hex string. Bytes
     * beyond that count are ignored, and a reply holding fewer bytes gives null.
     */
    @Override
    public String parseReadData(byte[] data) {
        logDebug("parseReadData!");
        if (data != null && data.length > 1) {
            if (data[0] == 0x01 && data[1] == 0x00) {
                if (data.length < 4) {
                    return null;
                }
                // word count (high, low) followed by the data
                int len = ((data[2] & 0xff) << 8) + (data[3] & 0xff);
                len *= 2;
                logDebug("parseReadData! len=" + len);
                if (len > data.length - 4) {
                    return null;
                }
                byte[] outData = null;
                outData = new byte[len];
                for (int i = 0; i < outData.length; i++) {
                    outData[i] = data[i + 4];
                }
                return StringUtility.bytesHexString(outData, outData.length);
            }
        }
        return null;
    }

    /**
     * Uses the same password and filter block as getWriteSendData, followed by exactly three
     * lock-code bytes decoded from lockCode, and sends it with command 0x88. No bank, pointer or
     * count block follows.
     */
    @Override
    public byte[] getLockSendData(String accessPwd, int filterBank, int filterPtr, int filterCnt, String filterData, String lockCode) {
        byte[] pass = StringUtility.hexString2Bytes(accessPwd);
        byte[] lock = StringUtility.hexString2Bytes(lockCode);
        if (pass == null || pass.length != 4) {
            throw new IllegalArgumentException("accessPwd illegal !");
        }

        // lockCode must decode to exactly 3 bytes, such as six hex characters.
        if (lock == null || lock.length != 3) {
            throw new IllegalArgumentException("lockCode error !");
        }

        byte[] filter = null;

        if (filterCnt == 0) {
            filterBank = 0x01;
            filterPtr = 0;
            filter = new byte[1];
        } else {

            if (filterBank < 0 || filterPtr < 0 || filterCnt < 0) {
                throw new IllegalArgumentException("filterBank or filterPtr or filterCnt error!");
            }
            filter = StringUtility.hexString2Bytes(filterData);
            if (filter == null || filter.length == 0) {
                throw new IllegalArgumentException("ufilterData cannot be empty!");
            }

            int partialByte = 0;
            if (filterCnt % 8 == 0) {
                partialByte = 0;
            } else {
                partialByte = 1;
            }

            if (filter.length < filterCnt / 8 + partialByte) {
                throw new IllegalArgumentException("filterCnt error !");
            }

        }

        byte[] data = new byte[1024];
        data[0] = pass[0];
        data[1] = pass[1];
        data[2] = pass[2];
        data[3] = pass[3];
        data[4] = (byte) filterBank;
        data[5] = (byte) (filterPtr / 256);
        data[6] = (byte) (filterPtr % 256);
        data[7] = (byte) (filterCnt / 256);
        data[8] = (byte) (filterCnt % 256);
        int dlen = 9;
        for (int i = 0; i < filterCnt / 8; i++) {
            data[dlen++] = filter[i];
        }
        if (filterCnt % 8 > 0) {
            data[dlen++] = filter[filterCnt / 8];
        }

        data[dlen++] = lock[0];
        data[dlen++] = lock[1];
        data[dlen++] = lock[2];
        byte[] indata = Arrays.copyOf(data, dlen);

        return makeSendData(0x88, indata);
    }

    /**
     * Success is the prefix 01 00, as in parseWriteData.
     */
    @Override
    public boolean parseLockData(byte[] data) {
        logDebug("parseLockData!");
        if (data != null && data.length > 1) {
            if (data[0] == 0x01 && data[1] == 0x00) {
                return true;
            }
        }
        return false;
    }

    /**
     * Passes the list and the action unchanged to UHFProtocolParser.buildFlagsHex and returns its
     * string as is.
     */
    @Override
    public String generateLockCode(ArrayList<Integer> lockList, int action) {
        return UHFProtocolParser.buildFlagsHex(lockList, action);
    }

    /**
     * Sends only the password and the filter block, with command 0x8A; with filterCnt 0 the
     * payload is exactly 9 bytes.
     */
    @Override
    public byte[] getKillSendData(String accessPwd, int filterBank, int filterPtr, int filterCnt, String filterData) {
        byte[] pass = StringUtility.hexString2Bytes(accessPwd);
        if (pass == null || pass.length != 4) {
            throw new IllegalArgumentException("accessPwd illegal !");
        }

        byte[] filter = null;

        if (filterCnt == 0) {
            filterBank = 0x01;
            filterPtr = 0;
            filter = new byte[1];
        } else {

            if (filterBank < 0 || filterPtr < 0 || filterCnt < 0) {
                throw new IllegalArgumentException("filterBank or filterPtr or filterCnt error!");
            }
            filter = StringUtility.hexString2Bytes(filterData);
            if (filter == null || filter.length == 0) {
                throw new IllegalArgumentException("filterData cannot be empty!");
            }

            int partialByte = 0;
            if (filterCnt % 8 == 0) {
                partialByte = 0;
            } else {
                partialByte = 1;
            }

            if (filter.length < filterCnt / 8 + partialByte) {
                throw new IllegalArgumentException("filterCnt error !");
            }

        }
        byte[] data = new byte[1024];
        data[0] = pass[0];
        data[1] = pass[1];
        data[2] = pass[2];
        data[3] = pass[3];
        data[4] = (byte) filterBank;
        data[5] = (byte) (filterPtr / 256);
        data[6] = (byte) (filterPtr % 256);
        data[7] = (byte) (filterCnt / 256);
        data[8] = (byte) (filterCnt % 256);
        int dlen = 9;
        for (int i = 0; i < filterCnt / 8; i++) {
            data[dlen++] = filter[i];
        }
        if (filterCnt % 8 > 0) {
            data[dlen++] = filter[filterCnt / 8];
        }
        byte[] indata = Arrays.copyOf(data, dlen);
        return makeSendData(0x8A, indata);
    }

    /**
     * Success is the prefix 01 00.
     */
    @Override
    public boolean parseKillData(byte[] data) {
        logDebug("parseKillData!");
        if (data != null && data.length > 1) {
            if (data[0] == 0x01 && data[1] == 0x00) {
                return true;
            }
        }
        return false;
    }

    /**
     * Copies the first two bytes of data into a command 0x80 payload. data needs at least two
     * bytes, and any later bytes are ignored.
     */
    public byte[] setInventoryParamSendData(byte[] data) {
        int qValue = data[0];
        int session = data[1];
        byte[] indata = new byte[2];
        indata[0] = (byte) qValue;
        indata[1] = (byte) session;

        int cmd = 0x80;
        return makeSendData(cmd, indata);
    }

    /**
     * Uses the same command 0x80 as setInventoryParamSendData, with the fixed bytes 00 and 0x64.
     */
    @Override
    public byte[] getInventorySingleTagSendData() {
        int cmd = 0x80;
        byte[] indata = new byte[2];
        indata[0] = 0x00;
        indata[1] = 0x64;

        byte[] outData = makeSendData(cmd, indata);

        return outData;
    }

    /**
     * Hands the whole reply to UHFProtocolParser.parseReadTagDataWithRule, with a rule set by
     * setContainAnt(true). Null or empty input gives null without calling it.
     */
    @Override
    public UHFTAGInfo parseInventorySingleTagData(byte[] data) {
        logDebug("parseReadData!");
        UHFTAGInfo tag = null;
        if (data != null && data.length > 0) {
            tag = UHFProtocolParser.parseReadTagDataWithRule(data, (new TagInfoRule()).setContainAnt(true));
        }

        return tag;
    }

    /**
     * Uses the rule-less UHFProtocolParser.parseReadTagDataNoRule, with true as its second
     * argument. Null or empty input gives null.
     */
    @Override
    public UHFTAGInfo parseContinuousInventoryTagData(byte[] data) {
        logDebug("parseReadData!");
        UHFTAGInfo entity = null;
        if (data != null && data.length > 0) {
            return UHFProtocolParser.parseReadTagDataNoRule(data, true);
        }
        return entity;
    }

    /**
     * Reads cmdInfo.data and parses it with the caller's rule. A null cmdInfo, or null or empty
     * data, gives null.
     */
    public UHFTAGInfo parseTagEpcTidUser(UhfDataHandleBase.CmdInfo cmdInfo, TagInfoRule rule) {
        logDebug("parseReadTagDataEPC_TID_USER!");
        if (cmdInfo == null) {
            return null;
        }
        UHFTAGInfo tag = null;
        byte[] data = cmdInfo.data;
        if (data != null && data.length > 0) {
            tag = UHFProtocolParser.parseReadTagDataWithRule(data, rule);
        }
        return tag;
    }

    /**
     * Sends command 0x82 with the first two bytes of data. getStartInventoryTagSendData sends the
     * same command with 00 00.
     */
    public byte[] setInventoryStartParamSendData(byte[] data) {
        int inventoryArea = data[0];
        int inventorySession = data[1];
        int cmd = 0x82;
        byte[] indata = new byte[2];
        indata[0] = (byte) inventoryArea;
        indata[1] = (byte) inventorySession;

        byte[] outData = makeSendData(cmd, indata);

        return outData;
    }

    @Override
    public byte[] getStartInventoryTagSendData() {
        int cmd = 0x82;
        byte[] indata = new byte[2];
        indata[0] = 0x00;
        indata[1] = 0x00;

        byte[] outData = makeSendData(cmd, indata);

        return outData;
    }

    /**
     * Never reads data. It blocks the calling thread for 500 ms and then returns true; if
     * interrupted, it prints the stack trace, stops waiting early and still returns true.
     */
    @Override
    public boolean parseStartInventoryTagData(byte[] data) {
        try {
            Thread.sleep(500);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * The literal is what makeSendData(0x8C, empty) produces: the length is 08 and the checksum is
     * 00^08^8C = 0x84.
     */
    @Override
    public byte[] getStopInventorySendData() {
        String result = "A55A00088C840D0A";
        return StringUtility.hexString2Bytes(result);
    }

    /**
     * Success is a first byte of 0x01.
     */
    @Override
    public boolean parseStopInventoryData(byte[] data) {
        logDebug("parseStopInventoryData!");
        if (data != null && data.length > 0) {
            if (data[0] == 0x01) {
                return true;
            }
        }
        return false;
    }

    /**
     * Command 0xE0 with an empty payload, which gives an 8-byte frame.
     */
    @Override
    public byte[] getReadTagSendData() {
        int cmd = 0xE0;
        byte[] indata = new byte[0];
        byte[] outData = makeSendData(cmd, indata);

        return outData;
    }

    /**
     * Throws IllegalArgumentException on null or empty data, so the length test below always
     * passes. The parsing itself is done by UHFProtocolParser.parseReadTagDataEpc.
     */
    @Override
    public List<UHFTAGInfo> parseReadTagData_EPC(byte[] data) {
        logDebug("parseReadTagData_EPC!");

        if (data == null || data.length == 0) {
            throw new IllegalArgumentException();
        }
        List<UHFTAGInfo> tagList = null;
        if (data.length > 0) {

            tagList = UHFProtocolParser.parseReadTagDataEpc(data);
        }


        return tagList;
    }

    /**
     * Passes the whole CmdInfo and the rule to UHFProtocolParser.parseReadTagDataList. A one-byte
     * reply is only logged in hex first, when debug logging is on, and is still parsed. A null
     * cmdInfo, or null or empty data, gives null.
     */
    public List<UHFTAGInfo> parseTagListEpcTidUser(UhfDataHandleBase.CmdInfo cmdInfo, TagInfoRule rule) {
        logDebug("parseReadTagDataEPC_TID_USER!");
        if (cmdInfo == null) {
            return null;
        }
        List<UHFTAGInfo> list = null;

        byte[] data = cmdInfo.data;
        if (data != null && data.length > 0) {
            if (data.length == 1) {
                if (LogUtility_qcom.isDebug()) {
                    LogUtility_qcom.myLogDebug(logTag, "parseReadTagDataEPC_TID_USER! 原始数据=" + StringUtility.bytesHexString(cmdInfo.data, cmdInfo.data.length) + "   data=" + StringUtility.bytesHexString(data, data.length));
                }

            }

            list = UHFProtocolParser.parseReadTagDataList(cmdInfo, rule);
        }
        return list;
    }

    /**
     * Multiplies power by 100 and sends the result twice as big-endian 16-bit fields, after 02 and
     * the antenna byte, with command 0x10. Antenna 2 at power 30 gives 02 02 0B B8 0B B8. Powers
     * above 655 exceed 16 bits and lose their upper bits.
     */
    public byte[] setAntennaPowerSendData(final int ant, final int power) {
        int cmd = 0x10;
        byte[] indata = new byte[6];
        indata[0] = 0x02;
        int ant2 = ant;
        indata[1] = (byte) ant2;
        int power2 = power * 100;
        int highByte = (power2 >> 8) & 0xff;
        int lowByte = power2 & 0xff;
        indata[2] = (byte) highByte;
        indata[3] = (byte) lowByte;
        indata[4] = (byte) highByte;
        indata[5] = (byte) lowByte;

        return makeSendData(cmd, indata);
    }

    /**
     * Builds the same payload as setAntennaPowerSendData with the antenna byte fixed at 01.
     */
    @Override
    public byte[] setPowerSendData(final int power) {
        int cmd = 0x10;
        byte[] indata = new byte[6];
        indata[0] = 0x02;
        indata[1] = 0x01;
        int power2 = power * 100;
        int highByte = (power2 >> 8) & 0xff;
        int lowByte = power2 & 0xff;
        indata[2] = (byte) highByte;
        indata[3] = (byte) lowByte;
        indata[4] = (byte) highByte;
        indata[5] = (byte) lowByte;

        return makeSendData(cmd, indata);
    }

    /**
     * Success is a first byte of 0x01.
     */
    @Override
    public boolean parseSetPowerData(byte[] data) {
        logDebug("parseSetPowerData!");

        if (data != null && data.length > 0) {

            if (data[0] == 0x01) {
                return true;
            }

        }
        return false;

    }

    /**
     * Command 0x12 with an empty payload.
     */
    @Override
    public byte[] getPowerSendData() {
        int cmd = 0x12;
        byte[] indata = new byte[0];
        byte[] outData = makeSendData(cmd, indata);

        return outData;
    }

    /**
     * Throws on null or empty input. When the first byte is 00 and there are at least four bytes,
     * it returns bytes 2 and 3 as a big-endian value divided by 100 with integer division. 0B B8
     * is 3000, which gives 30; 3050 would also give 30. Otherwise it returns -1. The layout
     * matches the first entry that parseAntennaPowerData reads.
     */
    @Override
    public int parseGetPowerData(byte[] data) {
        if (data == null || data.length == 0) {
            throw new IllegalArgumentException();
        }
        int power = -1;
        if (data.length >= 4 && data[0] == 0x00) {
            power = ((data[2] & 0xff) * 256 + (data[3] & 0xff)) / 100;
        }
        return power;
    }

    /**
     * Command 0x02 with an empty payload, which gives the frame A5 5A 00 08 02 0A 0D 0A.
     */
    @Override
    public byte[] getVersionSendData() {
        int cmd = 0x02;
        byte[] indata = new byte[0];
        return makeSendData(cmd, indata);
    }

    /**
     * Formats the first three bytes, unsigned, as V a.b.c, and prefixes the result with E310_,
     * E710_ or E510_ when the first byte is 3, 7 or 5. For example, 07 01 02 gives E710_V7.1.2.
     * Fewer than three bytes give null.
     */
    @Override
    public String parseVersionData(byte[] data) {
        String ver = null;
        if (data != null && data.length >= 3) {
            int v0 = data[0] & 0xff;
            int v1 = data[1] & 0xff;
            int v2 = data[2] & 0xff;
            ver = MessageBuilder.buildMessage("V", v0, ".", v1, ".").append(v2).toString();
            switch (v0) {
                case 3:
                    ver = MessageBuilder.buildMessage("E310_V", v0, ".", v1, ".").append(v2).toString();
                    break;
                case 7:
                    ver = MessageBuilder.buildMessage("E710_V", v0, ".", v1, ".").append(v2).toString();
                    break;
                case 5:
                    ver = MessageBuilder.buildMessage("E510_V", v0, ".", v1, ".").append(v2).toString();
                    break;
            }
        }

        return ver;
    }

    /**
     * Command 0x34 with an empty payload.
     */
    @Override
    public byte[] getTemperatureSendData() {
        byte[] outData = makeSendData(0x34, new byte[]{});

        return outData;
    }

    /**
     * Throws on null or empty input. When the first byte is 01, bytes 1 and 2 form a 16-bit value,
     * which is divided by 100 with integer division. When the high byte is 0xF0 or more, the value
     * is read as negative: 65535 minus the value. 09 C4 is 2500, giving 25; FF 38 is 65336, and
     * 65535 - 65336 = 199, giving -1. Any other first byte gives -1.
     */
    @Override
    public int parseTemperatureData(byte[] data) {
        if (data == null || data.length == 0) {
            throw new IllegalArgumentException();
        }
        int temperature = -1;
        if (data.length > 0 && data[0] == 0x01) {
            byte[] d = new byte[2];
            d[0] = data[1];
            d[1] = data[2];
            String tempStr = StringUtility.bytesHexString(d, 2);
            if ((d[0] & 0xff) >= 0xF0) {
                temperature = -(65535 - Integer.valueOf(tempStr, 16)) / 100;
            } else {
                temperature = Integer.valueOf(tempStr, 16) / 100;
            }
        }

        return temperature;
    }

    /**
     * Tag mode 0x00 through setTagModeSendData. setTIDModeSendData uses 0x03,
     * setEPCAndTIDModeSendData uses 0x01 and setEPCAndTIDUserModeSendData uses 0x02, all with
     * command 0x70.
     */
    @Override
    public byte[] setEPCModeSendData() {
        return setTagModeSendData(0x00, 0x00, 0x00);

    }

    public byte[] setTIDModeSendData() {
        return setTagModeSendData(0x03, 0x00, 0x00);
    }

    /**
     * All three mode setters share one reply check, parseSetEPCAndTIDUserModeData.
     */
    @Override
    public boolean parseSetEPCModeData(byte[] data) {
        return parseSetEPCAndTIDUserModeData(data);
    }

    @Override
    public byte[] setEPCAndTIDModeSendData() {
        return setTagModeSendData(0x01, 0x00, 0x00);
    }

    @Override
    public boolean parseSetEPCAndTIDModeData(byte[] data) {
        return parseSetEPCAndTIDUserModeData(data);
    }

    @Override
    public byte[] setEPCAndTIDUserModeSendData(final int startAddr, final int wordCount) {
        // Only the low 8 bits of each argument are kept, so startAddr 0x104 is sent as 0x04.
        int offset = startAddr & 0xff;
        int len = wordCount & 0xff;
        return setTagModeSendData(0x02, offset, len);
    }

    /**
     * The payload is 00, then mode, offset and length, each cast to one byte. In this class,
     * offset and length are non-zero only for mode 0x02.
     */
    public byte[] setTagModeSendData(int mode, int offset, int length) {
        byte[] info = new byte[4];
        info[0] = (byte) 0;
        info[1] = (byte) mode;
        info[2] = (byte) offset;
        info[3] = (byte) length;

        int cmd = 0x70;
        return makeSendData(cmd, info);
    }

    /**
     * Success is a first byte of 0x01.
     */
    @Override
    public boolean parseSetEPCAndTIDUserModeData(byte[] data) {
        logDebug("parseSetEPCAndTIDUserModeData!");
        if (data != null && data.length > 0) {
            if (data[0] == 0x01) {
                return true;
            }
        }
        return false;
    }

    /**
     * Sends the low byte of each char, tidOffset then tidLen, with command 0x72.
     */
    @Override
    public byte[] getEPCTIDModeSendData(char tidOffset, char tidLen) {
        int cmd = 0x72;
        byte[] indata = new byte[2];
        indata[0] = (byte) tidOffset;
        indata[1] = (byte) tidLen;
        return makeSendData(cmd, indata);
    }

    /**
     * When the first byte is 0x01 and at least four bytes arrived, returns bytes 1 to 3 as a new
     * 3-byte array; otherwise returns null.
     */
    @Override
    public byte[] parseGetEPCTIDModeData(byte[] data) {
        logDebug("parseGetEPCTIDModeData!");
        if (data != null && data.length >= 4) {
            if (data[0] == 0x01) {
                byte[] buf = new byte[3];
                buf[0] = data[1];
                buf[1] = data[2];
                buf[2] = data[3];
                return buf;
            }
        }
        return null;
    }

    /**
     * filterCnt is a bit count, and each hex character holds 4 bits. The method returns null when
     * filterCnt exceeds filterData.length()*4, when the count is negative, or when the data is empty.
     * An odd-length string gets a trailing 0 nibble, so 12 bits of "ABC" go out as AB C0.
     */
    @Override
    public byte[] setFilterSendData(char filterBank, int filterPtr, int filterCnt, String filterData) {
        int cmd = 0x6E;

        logDebug("setFilterSendData ufBank:" + (int) filterBank);
        logDebug("setFilterSendData ufPtr:" + filterPtr);
        logDebug("setFilterSendData datalen:" + filterCnt);
        logDebug("setFilterSendData databuf:" + filterData);

        if (filterCnt < 0) {
            return null;
        }

        // With a zero count, filterData becomes "00" so that decoding always has input. The copy
        // loops below then copy nothing, which leaves a six-byte payload.
        if (filterCnt == 0) {
            filterData = "00";
        } else {
            if (filterCnt > 0) {
                if (StringUtility.isEmpty(filterData)) {
                    return null;
                }
                if (filterCnt > filterData.length() * 4) {
                    logDebug("setFilterSendData datalen> databuf.length()*4");
                    return null;
                }
                if (filterData.length() % 2 != 0) {
                    filterData = filterData + "0";
                }
            }
        }

        byte[] filter = StringUtility.hexString2Bytes(filterData);
        byte[] data = new byte[1024];
        // The payload is 00, the bank, the pointer (high, low), the bit count (high, low), then
        // the filter bytes. Bank 1, pointer 32 and count 0 give 00 01 00 20 00 00, sent with
        // command 0x6E.
        data[0] = (byte) 0x00;
        data[1] = (byte) filterBank;
        data[2] = (byte) (filterPtr / 256);
        data[3] = (byte) (filterPtr % 256);
        data[4] = (byte) (filterCnt / 256);
        data[5] = (byte) (filterCnt % 256);
        int dlen = 6;
        // Only ceil(filterCnt/8) bytes are sent, and decoded bytes beyond that are dropped, so 8
        // bits of "ABCD" send only AB.
        for (int i = 0; i < filterCnt / 8; i++) {
            data[dlen++] = filter[i];
        }
        if (filterCnt % 8 > 0) {
            data[dlen++] = filter[filterCnt / 8];
        }

        byte[] indata = Arrays.copyOf(data, dlen);
        return makeSendData(cmd, indata);
    }

    /**
     * Builds one command 0x6E payload: a single leading 00, then one block per entry with bank,
     * offset (high, low), bit length (high, low) and ceil(length/8) filter bytes. The whole call
     * returns null for a null or empty list. It also returns null when any entry has a length of 0
     * or less, empty data, or a length above 4 bits per hex character.
     */
    public byte[] setFilterListSendData(List<FilterEntity> filterEntityList) {
        if (filterEntityList == null || filterEntityList.size() == 0) {
            return null;
        }
        int cmd = 0x6E;
        // The 10240-byte scratch array bounds the total payload; Arrays.copyOf trims it to dlen at
        // the end.
        byte[] data = new byte[1024 * 10];
        data[0] = 0x00;
        int dlen = 1;

        for (int filterIndex = 0; filterIndex < filterEntityList.size(); filterIndex++) {
            FilterEntity filterEntity = filterEntityList.get(filterIndex);
            FilterEntity filteredit = filterEntity;
            int ufBank = filteredit.getFilterBank();
            int ufPtr = filteredit.getFilterOffset();
            int datalen = filteredit.getFilterLength();
            String databuf = filteredit.getFilterData();

            logDebug("setFilterSendData ufBank:" + ufBank);
            logDebug("setFilterSendData ufPtr:" + ufPtr);
            logDebug("setFilterSendData datalen:" + datalen);
            logDebug("setFilterSendData databuf:" + databuf);

            if (datalen <= 0) {
                return null;
            }
            if (StringUtility.isEmpty(databuf)) {
                return null;
            }
            if (datalen > databuf.length() * 4) {
                logDebug("setFilterSendData datalen> databuf.length()*4");
                return null;
            }
            // Odd-length data gets a trailing 0 nibble, as in setFilterSendData, so "ABC" decodes
            // as AB C0.
            if (databuf.length() % 2 != 0) {
                databuf = databuf + "0";
            }


            byte[] filter = StringUtility.hexString2Bytes(databuf);


            data[dlen++] = (byte) ufBank;
            data[dlen++] = (byte) (ufPtr / 256);
            data[dlen++] = (byte) (ufPtr % 256);
            data[dlen++] = (byte) (datalen / 256);
            data[dlen++] = (byte) (datalen % 256);

            for (int i = 0; i < datalen / 8; i++) {
                data[dlen++] = filter[i];
            }
            if (datalen % 8 > 0) {
                data[dlen++] = filter[datalen / 8];
            }

        }

        byte[] indata = Arrays.copyOf(data, dlen);
        return makeSendData(cmd, indata);
    }

    /**
     * Success is a first byte of 0x01.
     */
    @Override
    public boolean parseSetFilterData(byte[] data) {
        logDebug("parseSetFilterData!");
        if (data != null && data.length > 0) {
            if (data[0] == 0x01) {
                return true;
            }
        }
        return false;
    }

    /**
     * Command 0xC8 with an empty payload.
     */
    @Override
    public byte[] getSTM32VersionSendData() {
        return makeSendData(0xC8, new byte[0]);
    }

    /**
     * Turns each of the first three bytes into one character by adding it to '0', with a dot only
     * after the first, so 01 02 03 gives V1.23. Fewer than three bytes give null.
     */
    @Override
    public String parseSTM32VersionData(byte[] data) {
        logDebug("parseSTM32VersionData!");
        String ver = null;
        if (data != null && data.length >= 3) {
            char[] verTemp = new char[5];
            verTemp[0] = 'V';
            verTemp[1] = (char) ('0' + data[0]);
            verTemp[2] = '.';
            verTemp[3] = (char) ('0' + data[1]);
            verTemp[4] = (char) ('0' + data[2]);
            ver = new String(verTemp);
        }
        return ver;
    }

    /**
     * Builds the same V1.23 form as parseSTM32VersionData. When more than five bytes arrived, it
     * then walks type-length entries from index 3. Types 1, 2 and 3 keep their bytes as text,
     * decoded with the platform default charset, and any other type is skipped. Any exception
     * inside the try, such as a length byte missing at the very end, is caught, and the plain
     * version is returned.
     */
    public String parseR6VersionData(byte[] data) {
        logDebug("parseR6STM32VersionData!");
        String vertemp = null;
        String strVer = null;
        String strDateTime = ""; //日期时间
        String strPInfo = "";
        String strXYInfo = "";

        if (data != null && data.length >= 3) {
            char[] verTemp = new char[5];
            verTemp[0] = 'V';
            verTemp[1] = (char) ('0' + data[0]);
            verTemp[2] = '.';
            verTemp[3] = (char) ('0' + data[1]);
            verTemp[4] = (char) ('0' + data[2]);
            vertemp = new String(verTemp);
            strVer = vertemp;
            try {
                if (data.length > 5) {
                    // type-length-value entries follow the version bytes
                    int nIndex = 3;
                    byte tagType;
                    byte tagLength;
                    while (nIndex < data.length) {
                        tagType = data[nIndex];
                        tagLength = data[nIndex + 1];
                        logDebug("type =" + tagType + " len=" + tagLength);
                        switch (tagType) {
                            case 1:
                                nIndex += 2;
                                // Arrays.copyOfRange pads with zero bytes when an entry's length
                                // runs past the end of data, so a truncated last entry still
                                // yields text.
                                strDateTime = new String(Arrays.copyOfRange(data, nIndex, nIndex + tagLength));
                                logDebug("dateTime =" + strDateTime);
                                break;
                            case 2:
                                nIndex += 2;
                                strPInfo = new String(Arrays.copyOfRange(data, nIndex, nIndex + tagLength));
                                break;
                            case 3:
                                nIndex += 2;
                                strXYInfo = new String(Arrays.copyOfRange(data, nIndex, nIndex + tagLength));
                                break;
                            default:
                                nIndex += 2;
                                break;
                        }
                        // every entry skips its two header bytes and its length
                        nIndex += tagLength;
                    }
                }

                // Joins the type 2, type 3 and type 1 texts in that order with commas, skipping
                // empty ones, and appends the result in parentheses. For example, type 2 "A" with
                // type 1 "D" gives V1.23(A,D). When all three are empty, strDateTime ends up null
                // and nothing is appended.
                String strBPV = null;
                if (!TextUtils.isEmpty(strPInfo)) {
                    strBPV = strPInfo;
                }
                if (!TextUtils.isEmpty(strXYInfo)) {
                    if (strBPV != null) {
                        strXYInfo = strBPV + "," + strXYInfo;
                    }
                } else {
                    strXYInfo = strBPV;
                }
                if (!TextUtils.isEmpty(strDateTime)) {
                    if (strXYInfo != null) {
                        strDateTime = strXYInfo + "," + strDateTime;
                    }
                } else {
                    strDateTime = strXYInfo;
                }
                if (strDateTime != null) {
                    strVer += "(" + strDateTime + ")";
                }
            } catch (Exception e) {
            }
            logDebug("strVer =" + strVer);
        }
        return strVer;
    }

    /**
     * Returns the second byte unsigned when the first byte is 0x01; otherwise returns -1.
     */
    @Override
    public int parseGetProtocolData(byte[] data) {
        logDebug("parseSetFilterData!");
        int result = -1;
        if (data != null && data.length > 1) {
            if (data[0] == 0x01) {
                return data[1] & 0xff;
            }
        }
        return result;
    }

    /**
     * Command 0x06 with 00 and then the protocol byte. getProtocolSendData uses the same command
     * with 01 00.
     */
    @Override
    public byte[] setProtocolSendData(final int protocol) {
        int cmd = 0x06;
        byte[] data = new byte[2];
        data[0] = (byte) 0x00;
        data[1] = (byte) protocol;

        byte[] outData = makeSendData(cmd, data);

        return outData;
    }

    /**
     * Success here is the pair 00 01, not the leading 0x01 that most setter replies use.
     */
    @Override
    public boolean parseSetProtocolData(byte[] data) {
        logDebug("parseSetFilterData!");
        if (data != null && data.length > 1) {
            if (data[0] == 0x00 && data[1] == 0x01) {
                return true;
            }
        }

        return false;
    }

    @Override
    public byte[] getProtocolSendData() {
        int cmd = 0x06;
        byte[] indata = new byte[2];
        indata[0] = (byte) 0x01;
        return makeSendData(cmd, indata);
    }

    /**
     * Command 0x74 with an empty payload; parseSetSoftResetData accepts any reply starting with
     * 0x01.
     */
    public byte[] getSetSoftResetSendData() {
        int cmd = 0x74;
        byte[] indata = new byte[0];
        return makeSendData(cmd, indata);
    }

    public boolean parseSetSoftResetData(byte[] data) {

        if (data != null && data.length > 0) {
            if (data[0] == 0x01) {
                return true;
            }
        }

        return false;

    }

    /**
     * Command 0x68 with an empty payload; its reply check also accepts any leading 0x01.
     */
    public byte[] getFlashResetSendData() {
        int cmd = 0x68;
        byte[] indata = new byte[0];
        return makeSendData(cmd, indata);
    }

    public boolean parseFlashResetData(byte[] data) {

        if (data != null && data.length > 0) {
            if (data[0] == 0x01) {
                return true;
            }
        }

        return false;

    }

    /**
     * Reads with command 0x2E, while setFrequencyModeSendData writes with 0x2C.
     */
    @Override
    public byte[] getFrequencyModeSendData() {
        int cmd = 0x2E;
        byte[] indata = new byte[0];
        return makeSendData(cmd, indata);
    }

    /**
     * Returns the second byte as a signed byte when the first byte is 0x01; otherwise returns -1.
     */
    @Override
    public byte parseGetFrequencyModeData(byte[] data) {
        logDebug("parseGetFrequencyModeData!");
        byte freq = -1;
        if (data != null && data.length > 1) {
            if (data[0] == 0x01) {
                freq = data[1];
            }
        }

        return freq;
    }

    /**
     * The payload is 01 followed by the low byte of freq.
     */
    @Override
    public byte[] setFrequencyModeSendData(final int freq) {
        int cmd = 0x2C;
        byte[] data = new byte[2];
        data[0] = 0x01;
        data[1] = (byte) freq;
        byte[] outData = makeSendData(cmd, data);

        return outData;
    }

    @Override
    public boolean parseSetFrequencyModeData(byte[] data) {
        logDebug("parseSetFrequencyModeData!");
        boolean result = false;
        if (data != null && data.length > 0) {
            if (data[0] == 0x01) {
                return true;
            }
        }

        return result;
    }

    /**
     * Packs fourteen fields into four bytes and sends them with command 0x20. Byte 0: q in bits
     * 7-5, session in bits 4-2, tagFocus in bit 1, fastTid in bit 0, so q 4 and session 1 with the
     * rest 0 give 0x84. Byte 1: tarGet in the high nibble and ak in the low nibble. Byte 2:
     * rfeMode in the high nibble, invMode in bit 3, ql in bits 2-1, profile2Bit0 in bit 0. Byte 3:
     * two-bit fields in bits 7-6 and 5-4, a bit at 3, and three bits at 2-0. Each field is masked
     * to its width, so q 9 is sent as 1.
     */
    @Override
    public byte[] setGen2SendData(
            char q,
            char session,
            char tagFocus,
            char fastTid,
            char tarGet,
            char ak,
            char rfeMode,
            char invMode,
            char ql,
            char profile2Bit0,
            char profile3Bits6,
            char profile3Bits4,
            char profile3Bit3,
            char profile3Bits0
    ) {
        byte profile0 = (byte) ((q & 0x7) << 5 | (session & 0x7) << 2 | (tagFocus & 0x1) << 1 | (fastTid & 0x1));
        byte profile1 = (byte) ((tarGet & 0x0f) << 4 | (ak & 0xf));
        byte profile2 = (byte) ((rfeMode & 0xf) << 4 | (invMode & 0x1) << 3 | (ql & 0x3) << 1 | (profile2Bit0 & 0x1));
        byte profile3 = (byte) ((profile3Bits6 & 0x3) << 6 | (profile3Bits4 & 0x3) << 4 | (profile3Bit3 & 0x1) << 3 | (profile3Bits0 & 0x7));
        int cmd = 0x20;
        byte[] data = new byte[4];
        data[0] = profile0;
        data[1] = profile1;
        data[2] = profile2;
        data[3] = profile3;

        byte[] outData = makeSendData(cmd, data);

        return outData;
    }

    /**
     * Success is a first byte of 0x01.
     */
    @Override
    public boolean parseSetGen2Data(byte[] data) {
        logDebug("parseSetGen2Data!");
        if (data != null && data.length > 0) {
            if (data[0] == 0x01) {
                return true;
            }
        }
        return false;
    }

    /**
     * Command 0x22 with an empty payload; parseGetGen2Data reads the reply.
     */
    @Override
    public byte[] getGen2SendData() {
        int cmd = 0x22;
        byte[] indata = new byte[0];
        return makeSendData(cmd, indata);
    }

    /**
     * Reverses the packing of setGen2SendData, turning the first four bytes into fourteen bytes,
     * one per field in that method's parameter order; 0x84 in byte 0 unpacks to 4, 1, 0, 0. Fewer
     * than four bytes give null, and later bytes are ignored.
     */
    @Override
    public byte[] parseGetGen2Data(byte[] data) {
        logDebug("parseGetGen2Data!");
        if (data == null || data.length < 4) {
            return null;
        }

        byte[] buffer = new byte[14];
        buffer[0] = (byte) ((data[0] & 0xE0) >> 5);   //Q
        buffer[1] = (byte) ((data[0] & 0x1C) >> 2);   //Session
        buffer[2] = (byte) ((data[0] & 0x02) >> 1);   //TagFocus
        buffer[3] = (byte) (data[0] & 0x01);          //FastID
        buffer[4] = (byte) ((data[1] & 0xF0) >> 4);   //TarGet
        buffer[5] = (byte) (data[1] & 0x0F);          //Ak
        buffer[6] = (byte) ((data[2] & 0xF0) >> 4);   //RFEMode
        buffer[7] = (byte) ((data[2] & 0x08) >> 3);   //invMode
        buffer[8] = (byte) ((data[2] & 0x06) >> 1);  //ql
        buffer[9] = (byte) (data[2] & 0x01);   //profile2Bit0
        buffer[10] = (byte) ((data[3] & 0XC0) >> 6);  //profile3Bits6
        buffer[11] = (byte) ((data[3] & 0X30) >> 4); //profile3Bits4
        buffer[12] = (byte) ((data[3] & 0X08) >> 3); //profile3Bit3
        buffer[13] = (byte) (data[3] & 0X07);        //profile3Bits0

        return buffer;
    }

    /**
     * Command 0x52 with 00 01 and the low byte of rfLink. getRFLinkSendData uses command 0x54 with
     * 00 00.
     */
    @Override
    public byte[] setRFLinkSendData(final int rfLink) {
        int cmd = 0x52;
        byte[] indata = new byte[3];
        indata[0] = 0;
        indata[1] = 1;
        indata[2] = (byte) rfLink;
        return makeSendData(cmd, indata);
    }

    @Override
    public boolean parseSetRFLinkData(byte[] data) {
        logDebug("parseSetRFLinkData!");
        if (data != null && data.length > 0) {
            if (data[0] == 0x01) {
                return true;
            }
        }
        return false;
    }

    @Override
    public byte[] getRFLinkSendData() {
        int cmd = 0x54;
        byte[] indata = new byte[2];
        indata[0] = 0;
        indata[1] = 0;
        byte[] outData = makeSendData(cmd, indata);

        return outData;
    }

    /**
     * Returns the third byte unsigned when the first byte is 0x01 and at least three bytes
     * arrived; otherwise returns -1.
     */
    @Override
    public int parseGetRFLinkData(byte[] data) {
        logDebug("parseGetRFLinkData!");
        int result = -1;
        if (data != null && data.length >= 3) {
            if (data[0] == 0x01) {
                result = data[2] & 0xff;
            }
        }
        return result;
    }

    /**
     * Command 0x5C with the low byte of enable, followed by 00.
     */
    @Override
    public byte[] setFastIdSendData(final int enable) {
        byte[] indata = new byte[2];
        int cmd = 0x5C;
        indata[0] = (byte) enable;
        indata[1] = (byte) 0x00;

        return makeSendData(cmd, indata);
    }

    @Override
    public boolean parseFastIdData(byte[] data) {
        logDebug("parseFastIdData!");
        if (data != null && data.length > 0) {
            if (data[0] == 0x01) {
                return true;
            }
        }
        return false;
    }

    /**
     * Command 0x5E with 00 00; parseGetFastIdData reads the reply.
     */
    @Override
    public byte[] getFastIDSendData() {
        int cmd = 0x5E;
        byte[] indata = new byte[2];
        indata[0] = (byte) 0x00;
        indata[1] = (byte) 0x00;
        return makeSendData(cmd, indata);
    }

    /**
     * When the first byte is 0x01, returns 1 if the second byte is 0x01 and 0 for any other value.
     * Otherwise, or with fewer than two bytes, returns -1.
     */
    @Override
    public int parseGetFastIdData(byte[] data) {
        logDebug("parseFastIdData!");
        int result = -1;
        if (data != null && data.length >= 2) {
            if (data[0] == 0x01) {
                if (data[1] == 0x01) {
                    result = 1;
                } else {
                    result = 0;
                }
            }
        }

        return result;
    }

    /**
     * Command 0xE4 with sub-command 0x07 and a mode byte: 01 here, 00 in closeLedSendData and 02
     * in blinkOfLedSendData. The last three bytes are zero unless blinking.
     */
    @Override
    public byte[] openLedSendData() {
        int cmd = 0xE4;
        byte[] indata = new byte[5];
        indata[0] = 0x07;
        indata[1] = 0x01;
        indata[2] = 0x00;
        indata[3] = 0x00;
        indata[4] = 0x00;
        return makeSendData(cmd, indata);
    }

    @Override
    public byte[] closeLedSendData() {
        int cmd = 0xE4;
        byte[] indata = new byte[5];
        indata[0] = 0x07;
        indata[1] = 0x00;
        indata[2] = 0x00;
        indata[3] = 0x00;
        indata[4] = 0x00;
        return makeSendData(cmd, indata);
    }

    /**
     * Each argument keeps only its low 8 bits, so onTime 300 is sent as 0x2C.
     */
    @Override
    public byte[] blinkOfLedSendData(int onTime, int offTime, int times) {
        int cmd = 0xE4;
        byte[] indata = new byte[5];
        indata[0] = 0x07;
        indata[1] = 0x02;
        indata[2] = (byte) onTime;
        indata[3] = (byte) offTime;
        indata[4] = (byte) times;
        return makeSendData(cmd, indata);
    }

    /**
     * The open, close and blink parsers all accept any reply starting with 0x01, so none of them
     * can tell which LED command was answered.
     */
    @Override
    public boolean parseOpenLedData(byte[] data) {
        logDebug("parseOpenLedData!");
        if (data != null && data.length >= 1) {
            if (data[0] == 0x01) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean parseCloseLedData(byte[] data) {
        logDebug("parseCloseLedData!");
        if (data != null && data.length >= 1) {
            if (data[0] == 0x01) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean parseBlinkOfLedData(byte[] data) {
        logDebug("parseBlinkOfLedData!");
        if (data != null && data.length >= 1) {
            if (data[0] == 0x01) {
                return true;
            }
        }
        return false;
    }

    /**
     * The layout follows getWriteSendData and is sent with command 0x93. filterBank, filterPtr and
     * filterCnt form the filter block, and bank, ptr and cnt the target block. cnt*2 bytes of
     * writeData are copied after the target block.
     */
    @Override
    public byte[] blockWriteDataSendData(String accessPwd, char filterBank, int filterPtr, int filterCnt, String filterData, char bank, int ptr, char cnt, String writeData) {
        byte[] pass = StringUtility.hexString2Bytes(accessPwd);
        if (pass == null || pass.length != 4) {
            throw new IllegalArgumentException("accessPwd illegal !");
        }
        if (bank < 0 || ptr < 0 || cnt < 0) {
            throw new IllegalArgumentException("bank or ptr or cnt error !");
        }
        // Unlike getWriteSendData, the text is not checked for whole four-character words. Only
        // the decoded byte count is compared against cnt*2.
        byte[] writeDataByte = StringUtility.hexString2Bytes(writeData);
        int partialByte = 0;
        if (cnt % 8 == 0) {
            partialByte = 0;
        } else {
            partialByte = 1;
        }

        if (writeDataByte.length < cnt * 2) {
            throw new IllegalArgumentException("writeData cnt error!");
        }
        byte[] filter = null;

        // As in getWriteSendData, a zero count forces filter bank 01 and pointer 0, and no filter
        // bytes are sent.
        if (filterCnt == 0) {
            filterBank = 0x01;
            filterPtr = 0;
            filter = new byte[1];
        } else {

            if (filterBank < 0 || filterPtr < 0 || filterCnt < 0) {
                throw new IllegalArgumentException("filterBank or filterPtr or filterCnt error!");
            }
            filter = StringUtility.hexString2Bytes(filterData);
            if (filter == null || filter.length == 0) {
                throw new IllegalArgumentException("filterCnt error !");
            }

            if (filterCnt % 8 == 0) {
                partialByte = 0;
            } else {
                partialByte = 1;
            }

            if (filter.length < filterCnt / 8 + partialByte) {
                throw new IllegalArgumentException("filterCnt error 2!");
            }

        }

        byte[] data = new byte[1024];
        data[0] = pass[0];
        data[1] = pass[1];
        data[2] = pass[2];
        data[3] = pass[3];
        data[4] = (byte) filterBank;
        data[5] = (byte) (filterPtr / 256);
        data[6] = (byte) (filterPtr % 256);
        data[7] = (byte) (filterCnt / 256);
        data[8] = (byte) (filterCnt % 256);
        int dlen = 9;
        for (int i = 0; i < filterCnt / 8; i++) {
            data[dlen++] = filter[i];
        }
        if (filterCnt % 8 > 0) {
            data[dlen++] = filter[filterCnt / 8];
        }
        data[dlen++] = (byte) bank;
        data[dlen++] = (byte) (ptr / 256);
        data[dlen++] = (byte) (ptr % 256);
        data[dlen++] = (byte) (cnt / 256);
        data[dlen++] = (byte) (cnt % 256);
        for (int i = 0; i < cnt * 2; i++) {
            data[dlen++] = writeDataByte[i];
        }
        byte[] indata = Arrays.copyOf(data, dlen);

        int cmd = 0x93;
        return makeSendData(cmd, indata);
    }

    @Override
    public boolean parseBlockWriteData(byte[] data) {
        logDebug("parseBlockWriteData!");
        if (data != null && data.length > 1) {
            if (data[0] == 0x01 && data[1] == 0x00) {
                return true;
            }
        }

        return false;
    }

    /**
     * validateAccessPwd throws on a bad password, and validateFilter throws on a bad filter but
     * returns true when filterCnt is 0. The payload is the password, the filter block, then a second
     * bank/pointer/count block with no data. It is sent with command 0x95.
     */
    @Override
    public byte[] blockEraseDataSendData(String accessPwd, char filterBank, int filterPtr, int filterCnt, String filterData, char bank, int ptr, char cnt) {
        byte[] pass = StringUtility.hexString2Bytes(accessPwd);
        validateAccessPwd(accessPwd);
        if (!validateFilter(filterData, filterPtr, filterCnt, filterBank)) {
            return null;
        }

        // The target block is checked after the password and the filter, so a bad filter is
        // reported before a bad bank, pointer or count.
        if (bank < 0 || ptr < 0 || cnt < 0) {
            throw new IllegalArgumentException("bank or ptr or cnt error !");
        }
        byte[] filter = null;

        // With filterCnt 0, validateFilter has returned without looking at filterData, and none of
        // filterData is sent.
        if (filterCnt == 0) {
            filterBank = 0x01;
            filterPtr = 0;
            filter = new byte[1];
        } else {
            // For a non-zero count, validateFilter has already checked filterData and its length,
            // so the size test below repeats the same rule.
            filter = StringUtility.hexString2Bytes(filterData);

            int partialByte = 0;
            if (filterCnt % 8 == 0) {
                partialByte = 0;
            } else {
                partialByte = 1;
            }

            if (filter.length < filterCnt / 8 + partialByte) {
                throw new IllegalArgumentException("filterCnt error 2!");
            }
        }

        byte[] data = new byte[1024];
        data[0] = pass[0];
        data[1] = pass[1];
        data[2] = pass[2];
        data[3] = pass[3];
        data[4] = (byte) filterBank;
        data[5] = (byte) (filterPtr / 256);
        data[6] = (byte) (filterPtr % 256);
        data[7] = (byte) (filterCnt / 256);
        data[8] = (byte) (filterCnt % 256);
        int dlen = 9;
        for (int i = 0; i < filterCnt / 8; i++) {
            data[dlen++] = filter[i];
        }
        if (filterCnt % 8 > 0) {
            data[dlen++] = filter[filterCnt / 8];
        }
        data[dlen++] = (byte) bank;
        data[dlen++] = (byte) (ptr / 256);
        data[dlen++] = (byte) (ptr % 256);
        data[dlen++] = (byte) (cnt / 256);
        data[dlen++] = (byte) (cnt % 256);
        byte[] indata = Arrays.copyOf(data, dlen);

        int cmd = 0x95;
        return makeSendData(cmd, indata);
    }

    /**
     * Success is the prefix 01 00.
     */
    @Override
    public boolean parseBlockEraseDataData(byte[] data) {
        logDebug("parseBlockEraseDataData!");
        if (data != null && data.length > 1) {
            if (data[0] == 0x01 && data[1] == 0x00) {
                return true;
            }
        }
        return false;
    }

    @Override
    public byte[] GBTagLockSendData(String accessPwd, char bank, int ptr, int cnt, String filterData, char lockObject, char operMode, char validData) {
        return null;
    }

    @Override
    public boolean parseGBTagLockData(byte[] data) {
        return false;
    }

    /**
     * Command 0x24 with the low byte of cwMode.
     */
    @Override
    public byte[] setCWSendData(final char cwMode) {
        byte[] indata = new byte[1];
        indata[0] = (byte) cwMode;
        int cmd = 0x24;
        return makeSendData(cmd, indata);
    }

    @Override
    public boolean parseSetCWData(byte[] data) {
        logDebug("parseSetCWData!");
        if (data != null && data.length >= 1) {
            if (data[0] == 0x01) {
                return true;
            }
        }
        return false;
    }

    /**
     * Command 0x26 with an empty payload.
     */
    @Override
    public byte[] getCWSendData() {
        int cmd = 0x26;
        byte[] indata = new byte[0];
        return makeSendData(cmd, indata);
    }

    /**
     * Returns 1 when the first byte is 0x01 and 0 otherwise, including for null or empty input, so
     * this method has no error value.
     */
    @Override
    public int parseGetCWData(byte[] data) {
        logDebug("parseGetCWData!");
        int cwMode = 0;
        if (data != null && data.length >= 1) {
            if (data[0] == 0x01) {
                cwMode = 1;
            }
        }
        return cwMode;
    }

    /**
     * Sends 01 and then the low 24 bits of freq, big-endian, with command 0x14. 915250 is
     * 0x0DF732, which gives 01 0D F7 32.
     */
    @Override
    public byte[] setJumpFrequencySendData(final int freq) {
        int highByte = (freq >> 16) & 0xff;
        int midByte = (freq >> 8) & 0xff;
        int lowByte = freq & 0xff;

        byte[] indata = new byte[4];
        indata[0] = 0x01;
        indata[1] = (byte) highByte;
        indata[2] = (byte) midByte;
        indata[3] = (byte) lowByte;

        int cmd = 0x14;
        return makeSendData(cmd, indata);
    }

    @Override
    public boolean parseSetJumpFrequencyData(byte[] data) {
        logDebug("parseSetJumpFrequencyData!");
        if (data != null && data.length >= 1) {
            if (data[0] == 0x01) {
                return true;
            }
        }
        return false;
    }

    /**
     * The three command 0xE9 builders differ only in their single payload byte: FF here, 00 for
     * the all-tags count and 01 for the new-tags count.
     */
    @Override
    public byte[] btDeleteAllTagToFlashSendData() {
        byte[] indata = new byte[1];
        indata[0] = (byte) 0xFF;
        int cmd = 0xE9;
        return makeSendData(cmd, indata);
    }

    /**
     * Success is the pair 00 00.
     */
    @Override
    public boolean parseBtDeleteAllTagToFlashData(byte[] data) {
        logDebug("parseBtDeleteAllTagToFlashData!");
        if (data != null && data.length >= 2) {
            if (data[0] == 0x00 && data[1] == 0x00) {
                return true;
            }
        }
        return false;
    }

    @Override
    public byte[] btGetAllTagNumFromFlashSendData() {
        int cmd = 0xE9;
        byte[] indata = new byte[1];
        indata[0] = (byte) 0x00;
        return makeSendData(cmd, indata);
    }

    @Override
    public byte[] btGetNewTagNumFromFlashSendData() {
        int cmd = 0xE9;
        byte[] indata = new byte[1];
        indata[0] = (byte) 0x01;
        return makeSendData(cmd, indata);
    }

    /**
     * Reads the first two bytes as a big-endian unsigned count, with no status byte, so 01 2C
     * gives 300. Null input or fewer than two bytes give -1.
     */
    @Override
    public int parseBtGetAllTagNumFromFlashData(byte[] data) {
        logDebug("parseBtGetAllTagNumFromFlashData!");
        int num = -1;
        if (data != null && data.length >= 2) {
            num = (data[0] & 0xff) * 256 + (data[1] & 0xff);
        }
        return num;
    }

    /**
     * Uses the same decoding as parseBtGetAllTagNumFromFlashData.
     */
    @Override
    public int parseBtGetNewTagNumFromFlashData(byte[] data) {
        logDebug("parseBtGetAllTagNumFromFlashData!");
        int num = -1;
        if (data != null && data.length >= 2) {
            num = (data[0] & 0xff) * 256 + (data[1] & 0xff);
        }
        return num;
    }

    /**
     * Command 0xEB with the single payload byte FF.
     */
    @Override
    public byte[] btGetTagDataFromFlashSendData() {
        byte[] indata = new byte[1];
        indata[0] = (byte) 0xFF;
        int cmd = 0xEB;
        return makeSendData(cmd, indata);
    }

    /**
     * Returns the input array itself when it has at least two bytes. A null array is logged as an
     * error and, like a shorter one, gives null.
     */
    @Override
    public byte[] parseBtGetTagDataFromFlashData(byte[] data) {

        logDebug("parseBtGetTagDataFromFlashData!");
        if (data == null) {
            LogUtility_qcom.myLogErr(logTag, "error data=null");
        }
        if (data != null && data.length >= 2) {
            return data;
        }
        return null;
    }

    /**
     * Command 0xE5 with 04 and then the low byte of workmode.
     */
    @Override
    public byte[] setR6WorkmodeSendData(final char workmode) {
        byte[] indata = new byte[2];
        indata[0] = 4;
        indata[1] = (byte) workmode;
        int cmd = 0xE5;
        return makeSendData(cmd, indata);
    }

    @Override
    public boolean parseSetR6WorkModeData(byte[] data) {
        logDebug("parseSetR6WorkModeData!");
        if (data != null && data.length >= 1) {
            if (data[0] == 0x01) {
                return true;
            }
        }
        return false;
    }

    /**
     * Maps boot values 0x00, 0x01, 0x02 and 0x03 to the payload bytes 0xEE, 0xCC, 0xBB and 0xAA,
     * sent with command 0xC0. Any other value leaves the byte at 0.
     */
    @Override
    public byte[] uhfJump2BootSendData(final char boot) {
        int cmd = 0xC0;
        byte[] indata = new byte[1];
        if (boot == 0x01) {
            indata[0] = (byte) 0xCC;
        } else if (boot == 0x00) {
            indata[0] = (byte) 0xEE;
        } else if (boot == 0x02) {
            indata[0] = (byte) 0xBB;
        } else if (boot == 0x03) {
            indata[0] = (byte) 0xAA;
        }
        return makeSendData(cmd, indata);
    }

    @Override
    public boolean parseUHFJump2BootData(byte[] data) {
        logDebug("parseUHFJump2BootData!");

        if (data != null && data.length >= 1) {
            if (data[0] == 0x01) {
                return true;
            }
        }
        return false;
    }

    /**
     * The update commands are 0xC2 here, 0xC4 in uhfUpdatingSendData and 0xC6 in
     * UHFStopUpdateSendData; each reply check accepts a leading 0x01.
     */
    @Override
    public byte[] uhfStartUpdateSendData() {
        return makeSendData(0xC2, new byte[0]);
    }

    @Override
    public boolean parseUHFStartUpdateData(byte[] data) {
        logDebug("parseUHFStartUpdateData!");

        if (data != null && data.length >= 1) {
            if (data[0] == 0x01) {
                return true;
            }
        }
        return false;
    }

    /**
     * Sends buf unchanged as the payload of command 0xC4, and a null buf gives null. The two-byte
     * length field holds buf.length + 8, so it wraps beyond 65527 payload bytes.
     */
    @Override
    public byte[] uhfUpdatingSendData(final byte[] buf) {
        if (buf == null) {
            return null;

        }
        return makeSendData(0xC4, buf);
    }

    @Override
    public boolean parseUHFUpdatingData(byte[] data) {
        logDebug("parseUHFUpdatingData!");

        if (data != null && data.length >= 1) {
            if (data[0] == 0x01) {
                return true;
            }
        }
        return false;
    }

    @Override
    public byte[] UHFStopUpdateSendData() {
        return makeSendData(0xC6, new byte[0]);
    }

    @Override
    public boolean parseUHFStopUpdateData(byte[] data) {
        logDebug("parseUHFStopUpdateData!");

        if (data != null && data.length >= 1) {
            if (data[0] == 0x01) {
                return true;
            }
        }
        return false;
    }

    /**
     * Command 0xE4 with sub-command 0x05 and the low byte of time.
     */
    @Override
    public byte[] setReaderAwaitSleepTimeSendData(final char time) {
        int cmd = 0xE4;
        byte[] indata = new byte[2];
        indata[0] = 0x05;
        indata[1] = (byte) time;
        return makeSendData(cmd, indata);

    }

    @Override
    public boolean parseSetReaderAwaitSleepTimeData(byte[] data) {
        logDebug("parseSetReaderAwaitSleepTimeData!");

        if (data != null && data.length >= 1) {
            if (data[0] == 0x01) {
                return true;
            }
        }
        return false;
    }

    /**
     * Command 0xE4 with sub-command 0x06; the reply is expected to echo 0x06.
     */
    @Override
    public byte[] getReaderAwaitSleepTimeSendData() {
        int cmd = 0xE4;
        byte[] indata = new byte[1];
        indata[0] = 0x06;
        return makeSendData(cmd, indata);
    }

    /**
     * Returns the second byte unsigned when the first byte echoes 0x06; otherwise returns -1.
     */
    @Override
    public int parseGetReaderAwaitSleepTimeData(byte[] data) {
        logDebug("parseGetReaderAwaitSleepTimeData!");

        if (data != null && data.length >= 2) {
            if (data[0] == 0x06) {
                return data[1] & 0xff;
            }
        }
        return -1;
    }

    /**
     * Command 0x60 with the focus byte and a zero byte. getTagfocusSendData uses command 0x62 with
     * two zero bytes.
     */
    @Override
    public byte[] setTagfocusSendData(final char focus) {
        int cmd = 0x60;
        byte[] indata = new byte[2];
        indata[0] = (byte) focus;
        return makeSendData(cmd, indata);
    }

    @Override
    public boolean parseSetTagfocusData(byte[] data) {
        logDebug("parseSetTagfocusData!");
        if (data != null && data.length >= 1) {
            if (data[0] == 0x01) {
                return true;
            }
        }
        return false;
    }

    @Override
    public byte[] getTagfocusSendData() {
        int cmd = 0x62;
        byte[] indata = new byte[2];
        return makeSendData(cmd, indata);
    }

    /**
     * When the first byte is 0x01, the second byte 01 gives 1 and 00 gives 0. Any other value, or
     * any other layout, gives -1.
     */
    @Override
    public int parseGetTagfocusData(byte[] data) {
        logDebug("parseGetTagfocusData!");
        int tagfocus = -1;
        if (data != null && data.length >= 2) {
            if (data[0] == 0x01) {
                if (data[1] == 0x01) {
                    return 1;
                } else if (data[1] == 0x00) {
                    return 0;
                }
            }
        }
        return tagfocus;
    }

    /**
     * Command 0x30 with 01 and then the low byte of mode.
     */
    @Override
    public byte[] setPowerOnDynamicSendData(final int mode) {
        int cmd = 0x30;
        byte[] indata = new byte[2];
        indata[0] = 0x01;
        indata[1] = (byte) mode;
        return makeSendData(cmd, indata);
    }

    @Override
    public boolean parseSetPowerOnDynamicData(byte[] data) {
        return false;
    }

    /**
     * Command 0x64 with 01, the mode byte and 00. Both setFastInventoryModeSendData overloads
     * build the same layout from an int or from getCr(), so isFastMode true matches cr 1.
     */
    @Override
    public byte[] requestSetFastInventoryMode(boolean isFastMode) {
        int cmd = 0x64;
        byte[] indata = new byte[3];
        indata[0] = 0x01;
        indata[1] = (byte) (isFastMode ? 0x01 : 0x00);
        indata[2] = 0x00;
        return makeSendData(cmd, indata);
    }

    public byte[] setFastInventoryModeSendData(final int cr) {
        int cmd = 0x64;
        byte[] indata = new byte[3];
        indata[0] = 0x01;
        indata[1] = (byte) cr;
        indata[2] = 0x00;
        return makeSendData(cmd, indata);
    }

    public byte[] setFastInventoryModeSendData(FastInventoryEntity fastInventoryEntity) {
        byte performQuertCycle = (byte) fastInventoryEntity.getCr();

        int cmd = 0x64;
        byte[] indata = new byte[3];
        indata[0] = 0x01;
        indata[1] = performQuertCycle;
        indata[2] = 0x00;
        return makeSendData(cmd, indata);
    }

    @Override
    public boolean responseSetFastInventoryMode(byte[] data) {
        logDebug("responseSetFastInventoryMode!");
        if (data != null && data.length >= 1) {
            if (data[0] == 0x01) {
                return true;
            }
        }
        return false;
    }

    /**
     * Command 0x66 with two zero bytes.
     */
    @Override
    public byte[] requestGetFastInventoryMode() {
        int cmd = 0x66;
        byte[] indata = new byte[2];
        return makeSendData(cmd, indata);
    }

    /**
     * The same 1, 0 or -1 decoding as parseGetTagfocusData.
     */
    @Override
    public int responseGetFastInventoryMode(byte[] data) {
        logDebug("responseSetFastInventoryMode!");
        int tagfocus = -1;
        if (data != null && data.length >= 2) {
            if (data[0] == 0x01) {
                if (data[1] == 0x01) {
                    return 1;
                } else if (data[1] == 0x00) {
                    return 0;
                }
            }
        }
        return tagfocus;
    }

    /**
     * Wraps the second byte in a new FastInventoryEntity when the first byte is 0x01 and at least
     * two bytes arrived; otherwise returns null.
     */
    public FastInventoryEntity parseFastInventoryEntity(byte[] data) {
        logDebug("responseSetFastInventoryMode!");
        FastInventoryEntity fastInventoryEntity = null;
        if (data != null && data.length >= 2) {
            if (data[0] == 0x01) {
                return fastInventoryEntity = new FastInventoryEntity(data[1]);
            }
        }
        return fastInventoryEntity;
    }

    /**
     * Command 0x1C with a single byte; only the low 8 bits of baudRate are sent.
     */
    public byte[] setBaudRateSendData(int baudRate) {
        int cmd = 0x1C;
        byte[] indata = new byte[1];
        indata[0] = (byte) baudRate;
        return makeSendData(cmd, indata);
    }

    public boolean parseSetBaudRateData(byte[] data) {
        logDebug("responseSetBaudRate!");
        if (data != null && data.length >= 1) {
            if (data[0] == 0x01) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the second byte unsigned when the first byte is 0x01; otherwise returns -1.
     */
    public int parseGetBaudRateData(byte[] data) {
        logDebug("responseSetBaudRate!");
        if (data != null && data.length > 1) {
            if (data[0] == 0x01) {
                return data[1] & 0xff;
            }
        }
        return -1;
    }

    /**
     * Success is a leading 0x01, unlike parseSetParameterData, which compares the echoed name and
     * value.
     */
    public boolean parseSetParameter2Data(byte[] data) {
        logDebug("responseSetParameter!");
        if (data != null && data.length >= 1) {
            if (data[0] == 0x01) {
                return true;
            }
        }
        return false;
    }

    /**
     * Command 0x00 with an empty payload. The reply is formatted by responseGetEx10SDKFirmware as
     * V a.b.c, with no chip prefix.
     */
    @Override
    public byte[] requestGetEx10SDKFirmware() {
        int cmd = 0x00;
        byte[] indata = new byte[0];
        return makeSendData(cmd, indata);
    }

    @Override
    public String responseGetEx10SDKFirmware(byte[] data) {
        String ver = null;
        if (data != null && data.length >= 3) {
            int v0 = data[0] & 0xff;
            int v1 = data[1] & 0xff;
            int v2 = data[2] & 0xff;
            ver = MessageBuilder.buildMessage("V", v0, ".", v1, ".").append(v2).toString();
        }

        return ver;
    }

    /**
     * Command 0xE2 with 01 followed by every antenna byte. parseGetUserSettingData builds the
     * identical frame from the same input.
     */
    public byte[] setAntennaSendData(byte[] antennas) {
        byte[] indata = new byte[antennas.length + 1];
        indata[0] = 0x01;
        for (int i = 0; i < antennas.length; i++) {
            indata[i + 1] = antennas[i];
        }
        return makeSendData(0xE2, indata);
    }

    /**
     * Command 0x7E with 01 01 and the first two bytes of readerStatus, which must hold at least
     * two bytes.
     */
    public byte[] setReaderStatusSendData(byte[] readerStatus) {
        int cmd = 0x7E;
        byte[] indata = new byte[4];
        indata[0] = 0x01;
        indata[1] = 0x01;
        indata[2] = readerStatus[0];
        indata[3] = readerStatus[1];
        return makeSendData(cmd, indata);
    }


    /**
     * The frame is eight bytes longer than the payload: two header bytes, two length bytes, the
     * command, the checksum and two trailing bytes. A null payload is treated as empty.
     */
    public byte[] makeSendData(int cmd, byte[] indata) {
        if (indata == null) {
            indata = new byte[0];
        }

        byte[] outData = new byte[indata.length + 8];
        outData[0] = (byte) 0xA5;
        outData[1] = (byte) 0x5A;
        // The length field counts the whole frame, header and trailer included, so a 2-byte
        // payload gives 00 0A.
        outData[2] = (byte) ((outData.length) / 256);
        outData[3] = (byte) ((outData.length) % 256);
        outData[4] = (byte) cmd;
        int outLen = 5;
        for (int i = 0; i < indata.length; i++) {
            outData[outLen++] = indata[i];
        }
        // XOR checksum over length, command and payload
        int verify = 0;
        // The loop starts at index 2, so the A5 5A header is excluded. For A5 5A 00 08 8C the
        // checksum is 00^08^8C = 0x84, and the byte cast below keeps only its low 8 bits.
        for (int i = 2; i < outLen; i++) {
            verify = verify ^ outData[i];
        }

        outData[outLen++] = (byte) verify;
        outData[outLen++] = (byte) 0x0D;
        outData[outLen++] = (byte) 0x0A;

        if (LogUtility_qcom.isDebug()) {
            logDebug(Integer.toHexString(cmd) + "==>makeSendData的数据:" + StringUtility.bytesHexString(outData, outData.length));
        }

        return outData;
    }

    /**
     * Prefixes every message with a fixed marker and logs it under logTag.
     */
    public void logDebug(String msg) {
        LogUtility_qcom.myLogDebug(logTag, "UHFProtocolParseFromJava==>" + msg);
    }

    /**
     * Splits a tag record into 2 PC bytes and an EPC whose length in words is the first PC byte
     * shifted right by 3. After the EPC come either RSSI (2 bytes) and antenna (1 byte) directly,
     * or 12 TID bytes, optional user bytes, then RSSI and antenna. Null or empty input throws.
     * Input under 3 bytes, or an empty EPC text, returns null.
     */
    public UHFTAGInfo parseTagInfo(byte[] buffer, boolean containAnt) {
        if(buffer==null || buffer.length==0){
            throw new IllegalArgumentException();
        }
        if (buffer.length < 3) {
            return null;
        }
        UHFTAGInfo tag = new UHFTAGInfo();
        int dataLen = buffer.length;
        byte[] outData = Arrays.copyOfRange(buffer, 0, 2);
        String pc = StringUtility.bytesHexString(outData, outData.length);
        tag.setPc(pc);

        // A PC of 30 00 gives 0x30 >> 3 = 6 words, so the EPC is 12 bytes at indexes 2 to 13.
        int epcLen = ((outData[0] & 0xff) >> 3) * 2;
        // Arrays.copyOfRange pads with zeros when the buffer is shorter than the length the PC
        // claims.
        byte[] epcBytes = Arrays.copyOfRange(buffer, 2, 2 + epcLen);
        String epc = StringUtility.bytesHexString(epcBytes, epcBytes.length);
        tag.setEpcBytes(epcBytes);
        tag.setEPC(epc);


        if (epc == null || epc.isEmpty()) {
            return null;
        }
        byte[] rssiBytes = null;
        byte[] antBytes = null;
        // With a 12-byte EPC, a TID is read only when the buffer has at least 26 bytes. A 17-byte
        // record takes the last branch, with RSSI at indexes 14 and 15 and the antenna at 16.
        if (dataLen >= 2 + epcLen + 12) {
            byte[] tidBytes = Arrays.copyOfRange(buffer, 2 + epcLen, 2 + epcLen + 12);
            tidBytes = Arrays.copyOfRange(tidBytes, 0, tidBytes.length);
            String tid = StringUtility.bytesHexString(tidBytes, tidBytes.length);
            tag.setTid(tid);

            byte[] userBytes = null;
            // With a TID and a 12-byte EPC, 29 bytes means no user data: RSSI at 26 and the
            // antenna at 28. With 33 bytes, dataLen - 3 = 30 exceeds 26, so the user data is bytes
            // 26 to 29. This test always allows 3 trailing bytes, and extLen decides where the
            // user data stops.
            if (dataLen - 3 > 2 + epcLen + 12) {

                int extLen = 3;
                // Without an antenna byte, the user data ends two bytes before the end, leaving
                // only the RSSI after it.
                if (!containAnt) {
                    extLen = 2;
                }

                userBytes = Arrays.copyOfRange(buffer, 2 + epcLen + 12, dataLen - extLen);
                String user = StringUtility.bytesHexString(userBytes, userBytes.length);

                tag.setUser(user);
                if (buffer.length >= dataLen - extLen + 2) {
                    rssiBytes = Arrays.copyOfRange(buffer, dataLen - extLen, dataLen - extLen + 2);
                    if (buffer.length >= dataLen - extLen + 3) {
                        antBytes = Arrays.copyOfRange(buffer, dataLen - extLen + 2, dataLen - extLen + 3);
                    }
                }
            } else {
                if (buffer.length >= 2 + epcLen + 14) {
                    rssiBytes = Arrays.copyOfRange(buffer, 2 + epcLen + 12, 2 + epcLen + 14);
                    if (buffer.length >= 2 + epcLen + 15) {
                        antBytes = Arrays.copyOfRange(buffer, 2 + epcLen + 14, 2 + epcLen + 15);
                    }
                }

            }


        } else {
            if (buffer.length >= 2 + epcLen + 2) {
                rssiBytes = Arrays.copyOfRange(buffer, 2 + epcLen, 2 + epcLen + 2);
                if (buffer.length >= 2 + epcLen + 3) {
                    antBytes = Arrays.copyOfRange(buffer, 2 + epcLen + 2, 2 + epcLen + 3);
                }
            }

        }

        if (rssiBytes != null) {
            float rssi;
            // The RSSI is 65535 minus the raw 16-bit value, in tenths. FC 18 is 64536, giving 999
            // and an rssi of 99.9, which is stored as "-99.90". Results outside the open range 0
            // to 200 are stored as "N/A".
            int value = 65535 - (Integer.parseInt(StringUtility.bytesHexString(rssiBytes, rssiBytes.length), 16));
            rssi = value / 10f;
            String strRssi = "N/A";
            if (rssi < 200 && rssi > 0) {
                DecimalFormat decimalFormat = new DecimalFormat("##0.00");
                strRssi = "-" + decimalFormat.format(rssi);
            }
            tag.setRssi(strRssi);
        }

        if (antBytes != null) {
            // The antenna byte is stored as unsigned decimal text, so 0x81 becomes "129".
            int ant = antBytes[0] & 0xff;
            tag.setAnt(ant + "");
        }
        if (TextUtils.isEmpty(tag.getEPC())) {
            return null;
        }

        return tag;
    }

    /**
     * Throws on null or empty input. Needs a first byte of 00 and at least four bytes; otherwise
     * returns null. The entry count is (length - 1) / 5, so a 4-byte reply gives an empty list,
     * and no channels are filled in.
     */
    public List<AntennaPowerEntity> parseAntennaPowerData(byte[] data) {
        if (data == null || data.length == 0) {
            throw new IllegalArgumentException();
        }

        List<AntennaPowerEntity> antennaPowerEntityList = null;
        int common = 0;
        if (data.length >= 4 && data[0] == 0x00) {
            antennaPowerEntityList = new ArrayList<AntennaPowerEntity>();
            // each entry: [ant][power high][power low] plus two further bytes
            int antNumber = (data.length - 1) / 5;
            for (int i = 0; i < antNumber; i++) {
                int base = i * 5;
                if (data.length >= base + 2) {
                    int ant = data[base + 1];
                    // Antenna 0 is counted as antenna 1. Antenna 1's power becomes the common
                    // value used for zero powers and missing channels, and antennas above 8 are
                    // dropped.
                    if(ant==0){
                        ant =1;
                    }
                    // Power is stored in hundredths, so 0B B8 gives 30.
                    int power = ((data[base + 2] & 0xff) * 256 + (data[base + 3] & 0xff)) / 100;
                    if (ant == 1) {
                        common = power;
                    } else if (ant > 8) {
                        continue;
                    }
                    // A zero power takes the common value seen so far, which stays 0 until an
                    // antenna-1 entry has been read.
                    if (power == 0) {
                        power = common;
                    }
                    AntennaPowerEntity antennaPowerEntity = new AntennaPowerEntity();
                    antennaPowerEntity.setAnt(AntennaEnum.getValue(ant));
                    antennaPowerEntity.setPower(power);
                    antennaPowerEntityList.add(antennaPowerEntity);
                }
            }

            final int defaultOcMount = 16; //默认16个天线通道
            // Each channel number 1 to 16 not matched by any entry's getAnt().getValue() is
            // appended with the common power. For 00 01 0B B8 0B B8 02 00 00 00 00, antenna 1 gets
            // 30, antenna 2's zero becomes 30, and the unmatched channels are added at 30.
            if (antennaPowerEntityList.size() > 0) {
                for (int nOc = 1; nOc <= defaultOcMount; nOc++) {
                    boolean bHaveOcInfo = false;
                    for (int nCur = 0; nCur < antennaPowerEntityList.size(); nCur++) {
                        if (nOc == antennaPowerEntityList.get(nCur).getAnt().getValue()) {
                            bHaveOcInfo = true;
                            break;
                        }
                    }
                    if (!bHaveOcInfo) { //如果当前通道不存在
                        // The loop body runs exactly once per missing channel, because it always
                        // ends in break.
                        while (true) { //根据当前通道产生对应新的通道对象
                            AntennaPowerEntity antennaPowerEntity = new AntennaPowerEntity();
                            antennaPowerEntity.setAnt(AntennaEnum.getValue(nOc));
                            antennaPowerEntity.setPower(common);
                            antennaPowerEntityList.add(antennaPowerEntity);
                            break;
                        }
                    }
                }
            }
        }
        return antennaPowerEntityList;
    }

    /**
     * Builds a command 0xE2 frame from 01 followed by data, the same bytes setAntennaSendData
     * produces. data must not be null.
     */
    public byte[] parseGetUserSettingData(byte data[]) {

        byte[] indata = new byte[data.length + 1];
        indata[0] = 0x01;
        for (int i = 0; i < data.length; i++) {
            indata[i + 1] = data[i];
        }

        data = makeSendData(0xe2, indata);

        return data;
    }

    /**
     * Command 0xF0 with 04, indexN, a byte holding info.length, then info. The length byte wraps
     * for more than 255 bytes.
     */
    public byte[] setUserSettingSendData(byte indexN, byte[] info) {
        byte[] indata = new byte[info.length + 3];
        indata[0] = 0x04;
        indata[1] = indexN;
        indata[2] = (byte) info.length;
        for (int i = 0; i < info.length; i++) {
            indata[i + 3] = info[i];
        }

        return makeSendData(0xF0, indata);
    }

    /**
     * Success only for the exact two-byte reply 04 00; any extra byte gives false.
     */
    public boolean parseSetUserSettingData(byte data[]) {

        if (data != null && data.length > 0) {
            logDebug("parseSetUserSettingData! indata=" + StringUtility.bytes2HexString(data));
        }
        if (data == null || data.length != 2 || data[0] != 0x04 || data[1] != 0x00) {
            return false;
        }

        return true;

    }

    /**
     * Sends a four-byte payload: 05, info, then two zero bytes.
     */
    public byte[] setUserSettingSendData(byte info) {
        int cmd = 0xF0;

        byte[] indata = new byte[4];
        indata[0] = 0x05;
        indata[1] = info;

        byte[] outData = makeSendData(cmd, indata);

        return outData;
    }

    /**
     * Needs 05 00 and more than four bytes in total, and returns everything after those two, so at
     * least three data bytes.
     */
    public byte[] parseUserSettingData(byte data[]) {

        if (data != null && data.length > 0) {
            logDebug("parseSetUserSettingData! indata=" + StringUtility.bytes2HexString(data));
        }
        if (data == null || data.length <= 4 || data[0] != 0x05 || data[1] != 0x00) {
            return null;
        }

        return Arrays.copyOfRange(data, 2, data.length);
    }

    /**
     * Command 0xF0 with 03 followed by info; setBootLoaderSendData builds the identical frame.
     */
    public byte[] setBootLoaderWriteSendData(byte[] info) {
        int cmd = 0xF0;

        byte[] indata = new byte[info.length + 1];
        indata[0] = 0x03;
        for (int i = 0; i < info.length; i++) {
            indata[i + 1] = info[i];
        }

        byte[] outData = makeSendData(cmd, indata);

        return outData;
    }

    /**
     * Needs at least two bytes starting with 03 00; any later bytes are ignored.
     */
    public boolean parseSetBootLoaderData(byte data[]) {

        if (data != null && data.length > 0) {
            logDebug("parseSetBootLoaderData! indata=" + StringUtility.bytes2HexString(data));
        }
        if (data == null || data.length < 2 || data[0] != 0x03 || data[1] != 0x00) {
            return false;
        }

        return true;

    }

    public byte[] setBootLoaderSendData(byte[] info) {
        int cmd = 0xF0;

        byte[] indata = new byte[info.length + 1];
        indata[0] = 0x03;
        for (int i = 0; i < info.length; i++) {
            indata[i + 1] = info[i];
        }
        byte[] outData = makeSendData(cmd, indata);

        return outData;
    }

    /**
     * Needs 03 00 and more than four bytes, and returns everything from index 2.
     */
    public byte[] parseBootLoaderResultData(byte data[]) {

        if (data != null && data.length > 0) {
            logDebug("parseSetBootLoaderData! indata=" + StringUtility.bytes2HexString(data));
        }
        if (data == null || data.length <= 4 || data[0] != 0x03 || data[1] != 0x00) {
            return null;
        }

        return Arrays.copyOfRange(data, 2, data.length);
    }

    /**
     * Command 0xF0 with 0x30 followed by info.
     */
    public byte[] setBootLoaderExtSendData(byte[] info) {
        int cmd = 0xF0;

        byte[] indata = new byte[info.length + 1];
        indata[0] = 0x30;
        for (int i = 0; i < info.length; i++) {
            indata[i + 1] = info[i];
        }
        byte[] outData = makeSendData(cmd, indata);

        return outData;
    }

    /**
     * Success needs at least two bytes starting with 30 00.
     */
    public boolean parseSetBootLoaderExtData2(byte data[]) {

        if (data != null && data.length > 0) {
            logDebug("parseSetBootLoaderData! indata=" + StringUtility.bytes2HexString(data));
        }

        if (data == null || data.length < 2 || data[0] != 0x30 || data[1] != 0x00) {
            return false;
        }

        return true;
    }

    /**
     * Command 0xF0 with 0x31 followed by info.
     */
    public byte[] setBootLoaderExt2SendData(byte[] info) {
        int cmd = 0xF0;

        byte[] indata = new byte[info.length + 1];
        indata[0] = 0x31;
        for (int i = 0; i < info.length; i++) {
            indata[i + 1] = info[i];
        }
        byte[] outData = makeSendData(cmd, indata);

        return outData;
    }

    /**
     * Needs 1F 00 and more than four bytes, and returns everything from index 2.
     */
    public byte[] parseGetBootLoaderData(byte data[]) {

        if (data != null && data.length > 0) {
            logDebug("parseSetBootLoaderData! indata=" + StringUtility.bytes2HexString(data));
        }
        if (data == null || data.length <= 4 || data[0] != 0x1F || data[1] != 0x00) {
            return null;
        }

        return Arrays.copyOfRange(data, 2, data.length);
    }

    /**
     * Command 0xA1 with sub-command 0x11 and the low byte of volume. parseSetVolumeData expects 11
     * 01.
     */
    public byte[] setVolumeSendData(final int volume) {
        int cmd = 0xA1;

        byte[] indata = new byte[2];
        indata[0] = 0x11;
        indata[1] = (byte) volume;

        byte[] outData = makeSendData(cmd, indata);

        return outData;
    }

    /**
     * Success only when the reply starts with 11 01; a second byte of 00 gives false.
     */
    public boolean parseSetVolumeData(byte data[]) {

        if (data != null && data.length > 0) {
            logDebug("parsSetVolumeData! indata=" + StringUtility.bytes2HexString(data));
        }
        if (data == null || data.length < 2 || data[0] != 0x11 || data[1] != 0x01) {
            return false;
        }

        return true;
    }


    /**
     * Command 0xA1 with sub-command 0x12 alone.
     */
    public byte[] getVolumeSendData() {
        int cmd = 0xA1;

        byte[] indata = new byte[1];
        indata[0] = 0x12;

        byte[] outData = makeSendData(cmd, indata);

        return outData;
    }


    /**
     * Returns the second byte unsigned when the first byte echoes 0x12; otherwise returns -1.
     */
    public int parseGetVolumeData(byte data[]) {

        if (data != null && data.length > 0) {
            logDebug("parsGetVolumeData! indata=" + StringUtility.bytes2HexString(data));
        }
        if (data == null || data.length < 2 || data[0] != 0x12) {
            return -1;
        }

        return data[1] & 0xff;
    }

    /**
     * The payload is 55, a length byte, then the name bytes; a null or empty name sends a length
     * of 0. The length is the byte count of name.getBytes(), and all of those bytes are copied.
     */
    public byte[] setDeviceNameSendData(final String name) {
        int cmd = 0xA1;

        int len = 0;
        byte[] indata = null;
        if (name != null && name.length() > 0) {
            // getBytes uses the platform default charset. The length byte wraps above 255, while
            // all bytes are still copied.
            len = name.getBytes().length;
        }
        indata = new byte[len + 2];
        indata[0] = 0x55;
        indata[1] = (byte) len;

        if (name != null && name.length() > 0) {
            byte[] nameData = name.getBytes();
            for (int i = 0; i < len; i++) {
                indata[i + 2] = nameData[i];
            }
        }

        byte[] outData = makeSendData(cmd, indata);

        return outData;
    }

    /**
     * Reads cmdInfo.data and succeeds only when it starts with 55 01. A null cmdInfo, null data or
     * fewer than two bytes give false.
     */
    public boolean parseSetDeviceNameData(UhfDataHandleBase.CmdInfo cmdInfo) {

        if (cmdInfo == null) {
            return false;
        }
        byte data[] = cmdInfo.data;
        if (data == null || data.length < 2 || data[0] != 0x55 || data[1] != 0x01) {

            return false;
        }

        return true;
    }

    /**
     * Command 0xA1 with sub-command 0x56 alone; parseGetDeviceNameData reads the reply.
     */
    public byte[] getDeviceNameSendData() {
        int cmd = 0xA1;

        byte[] indata = new byte[1];
        indata[0] = 0x56;

        byte[] outData = makeSendData(cmd, indata);

        return outData;
    }

    /**
     * Expects 56 01, a length byte, then the name, so 56 01 03 41 42 43 gives "ABC". A zero length
     * gives the empty string. The name is decoded with the platform default charset, and
     * Arrays.copyOfRange pads with zero bytes if fewer than len bytes follow.
     */
    public String parseGetDeviceNameData(UhfDataHandleBase.CmdInfo cmdInfo) {

        if (cmdInfo == null) {
            return null;
        }
        byte data[] = cmdInfo.data;

        if (data == null || data.length < 3 || data[0] != 0x56 || data[1] != 0x01) {

            return null;
        }

        int len = data[2];
        if (len == 0) {
            return "";
        }


        byte[] name = Arrays.copyOfRange(data, 3, len + 3);

        String result = new String(name, 0, name.length);


        return result;
    }

    /**
     * Command 0xF0 with 0x08 followed by info.
     */
    public byte[] setFlashDataSendData(byte[] info) {
        int cmd = 0xF0;

        byte[] indata = new byte[info.length + 1];
        indata[0] = 0x08;
        for (int i = 0; i < info.length; i++) {
            indata[i + 1] = info[i];
        }
        byte[] outData = makeSendData(cmd, indata);

        return outData;
    }

    /**
     * Needs 08 00 and more than four bytes, and returns everything from index 2.
     */
    public byte[] parseFlashDataData(byte data[]) {

        if (data != null && data.length > 0) {
            logDebug("parseSetBootLoaderData! indata=" + StringUtility.bytes2HexString(data));
        }
        if (data == null || data.length <= 4 || data[0] != 0x08 || data[1] != 0x00) {
            return null;
        }

        return Arrays.copyOfRange(data, 2, data.length);
    }

    /**
     * Command 0xF0 with 0x09 followed by info.
     */
    public byte[] setFlashExtSendData(byte[] info) {
        int cmd = 0xF0;

        byte[] indata = new byte[info.length + 1];
        indata[0] = 0x09;
        for (int i = 0; i < info.length; i++) {
            indata[i + 1] = info[i];
        }
        byte[] outData = makeSendData(cmd, indata);

        return outData;
    }

    /**
     * Success needs at least two bytes starting with 09 00.
     */
    public boolean parseFlashExtData(byte data[]) {

        if (data != null && data.length > 0) {
            logDebug("parseSetBootLoaderData! indata=" + StringUtility.bytes2HexString(data));
        }

        if (data == null || data.length < 2 || data[0] != 0x09 || data[1] != 0x00) {
            return false;
        }

        return true;
    }

    /**
     * Command 0xF0 with 0x0A followed by info.
     */
    public byte[] setFlashExt2SendData(byte[] info) {
        int cmd = 0xF0;

        byte[] indata = new byte[info.length + 1];
        indata[0] = 0x0A;
        for (int i = 0; i < info.length; i++) {
            indata[i + 1] = info[i];
        }
        byte[] outData = makeSendData(cmd, indata);

        return outData;
    }

    /**
     * Needs 0A 00 and more than four bytes, and returns everything from index 2.
     */
    public byte[] parseFlashExt2Data(byte data[]) {

        if (data != null && data.length > 0) {
            logDebug("parseSetBootLoaderData! indata=" + StringUtility.bytes2HexString(data));
        }

        if (data == null || data.length <= 4 || data[0] != 0x0A || data[1] != 0x00) {
            return null;
        }

        return Arrays.copyOfRange(data, 2, data.length);
    }
}
