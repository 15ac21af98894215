/*
 * Drives a 1D barcode reader through the native DeviceAPI singleton, passing the device name, UART
 * and baud rate held in a DeviceConfiguration_qcom that the private constructor builds once for
 * the single shared instance. Open, stop and close report success only when the native call
 * returns 1. They also set the open flag and drive ScanIndicator in step: open initialises it, a
 * scan that returns bytes pulses it, a successful stop turns it off and a successful close
 * releases it. The nested UhfProtocolParser stands apart from the reader. Its static methods
 * decode tag-list payloads into UHFTAGInfo objects and build a six-digit hex mask. Its instance
 * methods pull frames that start with A5 5A, end with CR LF and carry an XOR checksum, either from
 * one byte array or from a byte queue whose partial frame is kept between calls.
 */
package com.rscja.team.qcom.deviceapi;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.rscja.deviceapi.entity.UHFTAGInfo;
import com.rscja.deviceapi.exception.ConfigurationException;
import com.rscja.deviceapi.interfaces.IBarcode1D;
import com.rscja.team.qcom.DeviceConfiguration_qcom;
import com.rscja.team.qcom.utility.LogUtility_qcom;
import com.rscja.utility.StringUtility;

import java.text.DecimalFormat;
import java.util.AbstractQueue;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Class for Barcode1D
 */
public class QcomBarcode1D extends BarcodeReaderBase implements
        IBarcode1D {
    private static final String TAG = "a";
    /**
     * Lazily created by getInstance; it stays null while building the configuration throws, so
     * each later getInstance call tries again.
     */
    private static QcomBarcode1D instance;

    /**
     * Supplies the device name, UART and baud rate to the native calls; setBaudrate writes into it
     * and open reads from it.
     */
    protected DeviceConfiguration_qcom config;

    /**
     * Set only by open(Context) after a successful open; open() leaves it as it was, so
     * ScanIndicator calls get whatever an earlier open(Context) stored, or null.
     */
    private Context context = null;

    /**
     * Throws ConfigurationException when builder1DConfiguration throws it; getInstance catches
     * that and returns null instead of an instance.
     */
    private QcomBarcode1D()
            throws ConfigurationException {
        config = DeviceConfiguration_qcom.builder1DConfiguration();
    }

    /**
     * The double check runs inside a method that is already synchronized on the class, so only one
     * thread at a time can reach the constructor; callers must handle a null return when the
     * constructor threw.
     */
    public static synchronized QcomBarcode1D getInstance() {
        if (instance == null) {
            synchronized (QcomBarcode1D.class) {
                if (instance == null) {
                    try {
                        instance = new QcomBarcode1D();
                    } catch (ConfigurationException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        return instance;
    }


    /**
     * Opens the native 1D reader with the configured settings. Only on a return of 1 does it mark
     * the reader open, initialise ScanIndicator and keep the context used for the pulse and
     * turn-off calls; any other code is logged and the stored context is left unchanged.
     */
    @Override
    public synchronized boolean open(Context context) {
        int result = DeviceAPI.getInstance().Barcode_1D_Open(
                config.getDeviceName(), config.getUart(), config.getBaudrate());
        if (result == 1) {
            setOpen(true);
            ScanIndicator.getInstance().init();
            this.context = context;
            return true;
        }
        Log.e(TAG, "open() err:" + result);
        return false;
    }

    /**
     * Same as open(Context) but never stores a context, so indicator calls use the one left by an
     * earlier open(Context), or null.
     */
    @Override
    public synchronized boolean open() {
        int result = DeviceAPI.getInstance().Barcode_1D_Open(
                config.getDeviceName(), config.getUart(), config.getBaudrate());
        if (result == 1) {
            setOpen(true);
            ScanIndicator.getInstance().init();
            return true;
        }
        Log.e(TAG, "open() err:" + result);
        return false;
    }

    /**
     * Only updates the configuration; the rate reaches the native layer through open, so it
     * applies from the next open call.
     */
    @Override
    public boolean setBaudrate(int baudrate) {
        config.setBaudrate(baudrate);
        return true;
    }

    /**
     * Holds the instance monitor for the whole native scan. A null native result is passed through
     * as null, an empty array gives an empty string, and only a non-empty result pulses the
     * indicator; bytes are decoded with the platform default charset.
     */
    @Override
    public synchronized String scan() {
        byte[] data = DeviceAPI.getInstance().Barcode_1D_Scan(
                config.getDeviceName());
        if (data != null && data.length > 0) {
            ScanIndicator.getInstance().pulseOn(context);
        }
        return data == null ? null : new String(data);
    }

    /**
     * Returns the raw native bytes unchanged, with the same indicator pulse as scan(), for callers
     * that choose their own decoding.
     */
    @Override
    public synchronized byte[] scanBarcode() {
        byte[] data = DeviceAPI.getInstance().Barcode_1D_Scan(
                config.getDeviceName());
        if (data != null && data.length > 0) {
            ScanIndicator.getInstance().pulseOn(context);
        }
        return data;
    }

    @Override
    public synchronized void setTimeOut(int timeOut) {
        // The value is clamped to 500..10000 and then divided by 100 with truncation before it
        // goes to the native layer: 3000 becomes 30, 750 becomes 7, 200 is raised to 500 and
        // becomes 5, and 15000 is cut to 10000 and becomes 100.
        if (timeOut < 500) {
            timeOut = 500;
        } else if (timeOut > 10000) {
            timeOut = 10000;
        }
        timeOut = timeOut / 100;

        Log.i(TAG, "setTimeOut()  timeOut=" + timeOut);

        DeviceAPI.getInstance().Barcode_1D_SetTimeOut(timeOut);
    }

    /**
     * Not synchronized, so it does not wait for the monitor held by a running scan() or
     * scanBarcode() call; the indicator is turned off only when the native stop returns 1.
     */
    @Override
    public boolean stopScan() {
        Log.i(TAG, "Barcode_1D_stopScan()");
        int result = DeviceAPI.getInstance().Barcode_1D_StopScan(
                config.getDeviceName());
        if(result == 1){
            ScanIndicator.getInstance().turnOff(context);
            return true;
        }
        Log.e(TAG, "stopScan() err:" + result);
        return false;
    }

    /**
     * Clears the open flag and releases ScanIndicator only when the native close returns 1; on
     * failure both stay as they were and false is returned.
     */
    @Override
    public synchronized boolean close() {
        int result = DeviceAPI.getInstance().Barcode_1D_Close(
                config.getDeviceName());
        if (result == 1) {
            setOpen(false);
            ScanIndicator.getInstance().release();
            return true;
        }
        Log.e(TAG, "close() err:" + result);
        return false;
    }

    /**
     * Decodes UHF reader data. The static methods work on payloads that are already split out.
     * extractFrame and readFrameFromQueue recover whole frames laid out as A5 5A, two length
     * bytes, a cmd byte, the payload, an XOR checksum byte, CR and LF.
     */
    public static class UhfProtocolParser {
        private static String logTag = "UHFProtocolParseBase";
        private static boolean debugEnabled = false;
        /**
         * buffer and headerFound carry a partly received frame from one readFrameFromQueue call to
         * the next; they are reset when a frame is returned or when reInit is passed.
         */
        private ArrayList<Byte> buffer = new ArrayList<>();  // 数据缓存
        private boolean headerFound = false;  // 标记是否找到数据标头

        /**
         * Compile-time constants, so they can serve as the state numbers in the extractFrame
         * switch.
         */
        private final int zero = 0;
        private final int one = 1;
        private final int two = 2;
        private final int three = 3;
        private final int four = 4;
        private final int five = 5;
        private final int six = 6;
        private final int seven = 7;
        private final int eight = 8;
        private final int nine = 9;

        private final int headerSync1 = 0xa5; // 数据标头位0xa5
        private final int headerSync2 = 0x5a; // 数据标头位0x5a
        private final int lineEndCr = 0x0d;      // 0d
        private final byte padByte = 0x00;      // 清空缓冲区时的填充值
        private final int lineFeed = 0x0a;       // 0a
        /**
         * Payload scratch space for extractFrame, zero-filled on every reset; its 2048 bytes cover
         * the largest payload the length check there allows.
         */
        byte[] frameBuffer = new byte[2048];

        /**
         * Payload layout: a big-endian two-byte index, a tag count byte, then for each tag one
         * length byte followed by that many EPC bytes. Example: 00 01 02 02 AA BB 01 CC gives
         * index 1 and two tags with EPC bytes AA BB and CC.
         */
        public static ArrayList<UHFTAGInfo> parseReadTagDataEpc(byte[] data) {
            if (data == null) {
                return null;
            }
            // Fewer than two bytes cannot hold the index, so null is returned.
            if (data.length <= 1) {
                return null;
            }
            // Two to four bytes carry no tag data, so a single UHFTAGInfo holding only the index
            // is returned.
            if (data.length < 5) {
                UHFTAGInfo tagInfo;
                int index = (((data[0] & 0xFF) << 8) | (data[1] & 0xFF));// 索引
                ArrayList<UHFTAGInfo> tagList = new ArrayList<UHFTAGInfo>();
                tagInfo = new UHFTAGInfo();
                tagInfo.setIndex(index);
                tagList.add(tagInfo);
                if (LogUtility_qcom.isDebug()) LogUtility_qcom.myLogDebug(logTag, "parseReadTagData_EPC==> " + StringUtility.bytesHexString(data));
                return tagList;
            }
            UHFTAGInfo tagInfo;
            ArrayList<UHFTAGInfo> tagList = new ArrayList<UHFTAGInfo>();
            int index = (((data[0] & 0xFF) << 8) | (data[1] & 0xFF));// 索引
            int count = data[2] & 0xFF; // 标签数量
            int pntLen = 3; // epc长度索引
            int pntEpc = 4; // epc起始索引
            int epcIndex = pntEpc;
            // pntLen points at the current length byte and pntEpc at the first EPC byte after it.
            // Tracing 00 01 02 02 AA BB 01 CC: length 2 gives epcIndex 6 and EPC bytes 4..5, then
            // pntLen moves to 6 and pntEpc to 7; length 1 gives epcIndex 8 and byte 7, and pntLen
            // 8 reaches the end and stops the loop.
            for (int j = 0; j < count; j++) {
                tagInfo = new UHFTAGInfo();

                tagInfo.setRemain(index);
                tagInfo.setIndex(index);

                epcIndex = pntEpc + (data[pntLen] & 0xFF);
                // A length byte that runs past the array ends parsing; tags already decoded are
                // kept, so fewer than count may be returned.
                if (epcIndex > data.length)
                    break;
                tagInfo.setEpcBytes(Arrays.copyOfRange(data, pntEpc, epcIndex));
                if (tagInfo.getEpcBytes() != null) {
                    tagInfo.setEPC(StringUtility.bytesHexString(tagInfo.getEpcBytes(), tagInfo.getEpcBytes().length));
                }
                tagList.add(tagInfo);

                pntEpc = epcIndex + 1;
                pntLen = epcIndex;
                if (pntLen >= data.length)
                    break;
            }
            // A count of zero, or a first length that overruns, leaves the list empty, and null is
            // returned rather than an empty list.
            if (tagList.size() > 0) {
                return tagList;
            } else {
                return null;
            }
        }

        /**
         * Same index and count header as parseReadTagDataEpc, but each length byte is followed by
         * a whole tag record that parseTagInfo splits, with isCheck false. Example: 00 05 01 04 08
         * 00 AB CD gives index 5 and one record 08 00 AB CD, whose PC 08 00 makes a two-byte EPC
         * AB CD.
         */
        public static ArrayList<UHFTAGInfo> parseReadTagDataEpcTidUser(byte[] data) {
            if (data == null) {
                return null;
            }
            if (data.length <= 1) {
                return null;
            }
            if (data.length < 5) {
                UHFTAGInfo tagInfo;
                int index = (((data[0] & 0xFF) << 8) | (data[1] & 0xFF));// 索引
                ArrayList<UHFTAGInfo> tagList = new ArrayList<UHFTAGInfo>();
                tagInfo = new UHFTAGInfo();
                tagInfo.setIndex(index);
                tagList.add(tagInfo);
                if (LogUtility_qcom.isDebug()) LogUtility_qcom.myLogDebug(logTag, "parseReadTagDataEPC_TID_USER==> " + StringUtility.bytesHexString(data));
                return tagList;
            }
            UHFTAGInfo tagInfo;
            ArrayList<UHFTAGInfo> tagList = new ArrayList<UHFTAGInfo>();
            int index = (((data[0] & 0xFF) << 8) | (data[1] & 0xFF)); // 索引
            int count = data[2] & 0xFF; // 标签数量
            int pntEpcLenIndex = 3; // epc长度索引
            int epcIndex = pntEpcLenIndex;
            // epcIndex steps past the length byte and then by the record length, ending one past
            // the record; in the example above it goes 3, 4, then 8.
            for (int j = 0; j < count; j++) {
                epcIndex += 1;
                epcIndex += data[pntEpcLenIndex] & 0xFF;
                if (epcIndex > data.length)
                    break;
                // A zero-length record is skipped without calling parseTagInfo, and records that
                // parseTagInfo rejects are skipped too. Each kept tag gets the shared index, but
                // the list may be shorter than count.
                tagInfo = (epcIndex == pntEpcLenIndex + 1) ? null : parseTagInfo(
                        Arrays.copyOfRange(data, pntEpcLenIndex + 1, epcIndex),
                        false);
                if (tagInfo != null) {
                    tagInfo.setRemain(index);
                    tagInfo.setIndex(index);
                    tagList.add(tagInfo);
                }
                // The byte after this record is the next length byte; reaching the array end stops
                // the loop.
                pntEpcLenIndex = epcIndex;
                if(pntEpcLenIndex >= data.length){
                    break;
                }
            }
            if (tagList.size() > 0) {
                return tagList;
            } else {
                return null;
            }
        }

        /**
         * Throws IllegalArgumentException for null or empty input, and returns null for fewer than
         * three bytes or when the EPC comes out empty. The first two bytes are the PC; what
         * follows the EPC is read according to how many bytes remain.
         */
        public static UHFTAGInfo parseTagInfo(byte[] tagData, boolean isCheck) {
            if (tagData == null || tagData.length == 0)
                throw new IllegalArgumentException();
            if (tagData.length < 3)
                return null;
            UHFTAGInfo tagInfo = new UHFTAGInfo();
            int totalLen = tagData.length;
            byte[] pcBytes = Arrays.copyOfRange(tagData, 0, 2);// PC

            String pc = StringUtility.bytesHexString(pcBytes, pcBytes.length);
            tagInfo.setPc(pc);

            // epcLen is the exclusive end index of the EPC: the top five bits of the first PC byte
            // count 16-bit words, plus the two PC bytes. PC 30 00 gives (0x30 >> 3) * 2 + 2 = 14,
            // so bytes 2..13 are the EPC.
            int epcLen = (((pcBytes[0] & 0xFF) >> 3) * 2) + 2;
            // copyOfRange pads with zeros when epcLen is past the record, so a short record still
            // yields an EPC of the length the PC declares. A PC whose top five bits are zero gives
            // epcLen 2 and an empty EPC.
            byte[] epcBytes = Arrays.copyOfRange(tagData, 2, epcLen);// epc
            String epc = StringUtility.bytesHexString(epcBytes, epcBytes.length);

            tagInfo.setEpcBytes(epcBytes);
            tagInfo.setEPC(epc);

            if (epc == null || epc.isEmpty()) {
                return null;
            }

            byte[] tidBytes = null;
            byte[] rssiBytes = null;
            byte[] antBytes = null;
            byte[] userBytes = null;
            int rssiLen = 2;
            int antLen = 1;
            int rssiIdx;
            int rssiAntIdx;
            String tidStr;
            // With at least 12 bytes after the EPC, those 12 bytes are taken as the TID.
            if (totalLen >= epcLen + 12) {
                tidBytes = Arrays.copyOfRange(tagData, epcLen, epcLen + 12);// tid
                tidStr = StringUtility.bytesHexString(tidBytes, tidBytes.length);
                tagInfo.setTid(tidStr);
                // More than three bytes past the TID means a user area sits between the TID and
                // the trailing RSSI bytes.
                if (totalLen - (rssiLen + antLen) > epcLen + 12) { // 表示有数据区，需要分割
                    // isCheck decides how many trailing bytes are kept out of the user area: three
                    // (RSSI and antenna) when true, two (RSSI only) when false. With epcLen 4, 21
                    // bytes and isCheck false, rssiIdx is 19, user data is bytes 16..18, RSSI is
                    // 19..20, and no antenna byte is read because the array ends at 21.
                    int restLen = (isCheck) ? (rssiLen + antLen)
                            : (rssiLen + antLen - 1);
                    rssiIdx = totalLen - restLen;
                    userBytes = Arrays.copyOfRange(tagData, epcLen + 12, rssiIdx);
                    String userStr = StringUtility.bytesHexString(userBytes, userBytes.length);
                    tagInfo.setUser(userStr);
                    // rssiIdx plus restLen equals totalLen, so this test holds whenever this
                    // branch runs; with isCheck true the last byte becomes the antenna.
                    if (totalLen >= rssiIdx + restLen) {
                        rssiBytes = Arrays.copyOfRange(tagData, rssiIdx, rssiIdx + 2);// rssi
                        rssiAntIdx = rssiIdx + 2;
                        if (tagData.length >= rssiAntIdx + 1) {
                            antBytes = Arrays.copyOfRange(tagData, rssiAntIdx, rssiAntIdx + 1);// ant
                        }
                    }
                } else {
                    // Without a user area, RSSI directly follows the TID when two bytes are there,
                    // and an antenna byte follows it when present.
                    if (totalLen >= epcLen + 12 + 2) {
                        rssiBytes = Arrays.copyOfRange(tagData, epcLen + 12, epcLen + 12 + 2);// rssi
                        rssiAntIdx = epcLen + 12 + 2;
                        if (tagData.length >= rssiAntIdx + 1)
                            antBytes = Arrays.copyOfRange(tagData, rssiAntIdx, rssiAntIdx + 1);// ant
                    }
                }
            } else if (totalLen >= epcLen + rssiLen) {
                // No full TID: when at least two bytes follow the EPC they are read as RSSI, then
                // an optional antenna byte.
                rssiIdx = epcLen;
                rssiAntIdx = epcLen + 2;
                rssiBytes = Arrays.copyOfRange(tagData, rssiIdx, rssiAntIdx);// rssi
                if (tagData.length >= rssiAntIdx + 1)
                    antBytes = Arrays.copyOfRange(tagData, rssiAntIdx, rssiAntIdx + 1);// ant
            }

            if (rssiBytes != null) {
                // The two RSSI bytes are read as an unsigned 16-bit value, subtracted from 0xFFFF
                // and divided by ten. FC 18 gives 65535 - 64536 = 999, shown as -99.90; results of
                // zero or of 200 and above are shown as N/A, so FF FF gives N/A.
                int rssi = 0xFFFF
                        - Integer.parseInt(
                        StringUtility.bytesHexString(rssiBytes, rssiBytes.length), 16);
                float f = rssi / 10f;
                String rssiTxt = "N/A";
                if (f < 200 && f > 0) {
                    DecimalFormat df = new DecimalFormat("##0.00");
                    rssiTxt = "-" + df.format(f);
                }
                tagInfo.setRssi(rssiTxt);
            }
            if (antBytes != null) {
                // The antenna byte is stored as its unsigned decimal value, so 0x81 becomes 129.
                tagInfo.setAnt((antBytes[0] & 0xFF) + "");
            }

            if (TextUtils.isEmpty(tagInfo.getEPC()))
                tagInfo = null;

            return tagInfo;
        }

        /**
         * An empty or null list, or a bank other than 16, 32, 48 or 64, throws
         * IllegalArgumentException.
         */
        public static String buildTagMaskHex(ArrayList<Integer> items, int bank) {
            if (items == null || items.size() == 0)
                throw new IllegalArgumentException();
            if (bank != 16 && bank != 32 && bank != 48 && bank != 64)
                throw new IllegalArgumentException();

            int mask = 0;

            // Each recognised item sets one fixed bit of its own plus extra bits chosen by bank,
            // all OR-ed together, so duplicates change nothing. Item values other than 80, 64, 48,
            // 32 and 16 add nothing, and bank 32 adds only the item's own bit.
            for (Integer item : items) {
                switch (item) {
                    // Example: items [80] with bank 64 set 0x400, 0x1 and 0x800, giving 0xC01 and
                    // the string 000C01.
                    case 80:
                        switch (bank) {
                            case 64:
                                mask = mask | 0x00000400 | 0x00000001;
                                break;
                            case 16:
                                mask = mask | 0x00000002;
                                break;
                            case 48:
                                mask = mask | 0x00000400 | 0x00000002
                                        | 0x00000001;
                                break;
                        }
                        mask = mask | 0x00000800;
                        break;
                    case 64:
                        switch (bank) {
                            case 64:
                                mask = mask | 0x00001000 | 0x00000004;
                                break;
                            case 16:
                                mask = mask | 0x00000008;
                                break;
                            case 48:
                                mask = mask | 0x00001000 | 0x00000008
                                        | 0x00000004;
                                break;
                        }
                        mask = mask | 0x00002000;
                        break;
                    case 48:
                        switch (bank) {
                            case 64:
                                mask = mask | 0x00004000 | 0x00000010;
                                break;
                            case 16:
                                mask = mask | 0x00000020;
                                break;
                            case 48:
                                mask = mask | 0x00004000 | 0x00000020
                                        | 0x00000010;
                                break;
                        }
                        mask = mask | 0x00008000;
                        break;
                    case 32:
                        switch (bank) {
                            case 64:
                                mask = mask | 0x00010000 | 0x00000040;
                                break;
                            case 16:
                                mask = mask | 0x00000080;
                                break;
                            case 48:
                                mask = mask | 0x00010000 | 0x00000080
                                        | 0x00000040;
                                break;
                        }
                        mask = mask | 0x00020000;
                        break;
                    case 16:
                        switch (bank) {
                            case 64:
                                mask = mask | 0x00040000 | 0x00000100;
                                break;
                            case 16:
                                mask = mask | 0x00000200;
                                break;
                            case 48:
                                mask = mask | 0x00040000 | 0x00000200
                                        | 0x00000100;
                                break;
                        }
                        mask = mask | 0x00080000;
                        break;
                }
            }

            // The highest bit that can be set is 0x80000, so the hex text has at most five digits
            // and is left-padded with zeros to six; a mask of zero, from items that match no case,
            // becomes 000000.
            String maskStr;
            String preStr = "000000";
            maskStr = Integer.toHexString(mask).toUpperCase();
            if (maskStr.length() != 6) {
                maskStr = preStr.substring(maskStr.length()) + maskStr;
            }
            return maskStr;
        }

        /**
         * Writes at error level, and only when debugEnabled is set.
         */
        protected static void logDebugMessage(String msg) {
            if (!debugEnabled)
                return;
            if (msg != null) {
                Log.e(logTag, msg);
            }
        }

        /**
         * The code argument is passed straight to StringUtility.bytesHexString; null or empty data
         * logs nothing.
         */
        protected static void logHexDebug(byte[] data, int code) {
            if (!debugEnabled)
                return;
            if (data == null || data.length == 0)
                return;
            logDebugMessage(StringUtility.bytesHexString(data, code));
        }

        /**
         * 根据传入的字节数组，提取出符合要求的完整数据帧
         *
         * @param input 传入的字节数组
         * @return 提取出的完整数据帧，如果未找到，返回null
         */
        public byte[] extractFrame(byte[] input) {

            // Returns a rebuilt copy of the first complete frame whose checksum matches; bytes
            // after it are ignored. No parse state is kept between calls, so a frame split across
            // two arrays is not found.
            if (input == null || input.length == 0)
                return null;

            int state = zero;
            byte[] frame = null;
            int frameLength = 0, index = 0, checkSum = 0;
            int ch = 0;
            int cmd = 0;
            int frameOk = 0;
            // newFram keeps the two length bytes as received, low byte at 0 and high byte at 1, to
            // be put back into the rebuilt frame.
            byte[] newFram = new byte[2];
            for (int inCurr : input) {
                ch = inCurr & 0xFF;
                switch (state) {
                    // State zero resets the checksum, counters and frameBuffer on every byte it
                    // sees, including the A5 that moves it on to state one.
                    case zero:
                        // 默认状态是0

                        if (ch == headerSync1) {
                            state = one;
                        } else {
                            state = zero;
                        }

                        checkSum = 0;

                        index = 0;
                        frameLength = 0;
                        frameOk = 0;

                        Arrays.fill(frameBuffer, padByte);
                        break;
                    // Any byte other than 5A, including another A5, returns to state zero, so the
                    // byte that broke the match is not itself tried as a header start.
                    case one:
                        if (ch == headerSync2) { // 第二个标头字节正确
                            state = two;
                        } else {
                            state = zero;
                        }
                        break;

                    // The checksum is an XOR over both length bytes, the cmd byte and every
                    // payload byte.
                    case two: // 读取帧长度高字节
                        newFram[1] = (byte) ch;

                        checkSum ^= ch;
                        frameLength = ch & 0xFF;
                        frameLength <<= 8;
                        state = three;
                        break;

                    case three: // 读取帧长度低字节
                        newFram[0] = (byte) ch;

                        checkSum ^= ch;
                        frameLength += ch & 0xFF;
                        // The declared length counts the whole frame, so 8 is the smallest (no
                        // payload) and 2048 the largest; outside that range the search restarts.
                        // Subtracting 8 for header, length, cmd, checksum and CR LF leaves the
                        // payload size, so 00 09 means one payload byte.
                        if (frameLength < 8 || frameLength > 2048) {
                            state = zero;
                            break;
                        }

                        frameLength -= 8;
                        state = four;
                        break;

                    case four: // 读取帧头信息中的cmd

                        checkSum ^= ch;
                        cmd = ch;
                        // A zero-length payload goes straight to the checksum state.
                        if (frameLength > 0) {
                            state = five;
                        } else {
                            state = six;
                        }
                        break;

                    case five:
                        if (frameLength == 0) {// 如果数据长度为0，重置状态
                            state = zero;
                            break;
                        }

                        if (index < frameLength) { // 如果读取的数据长度小于帧长度减8
                            checkSum ^= ch;
                            frameBuffer[index++] = (byte) ch;
                            if (index >= frameLength) {
                                state = six;
                            }
                        }
                        break;

                    // Example: A5 5A 00 09 01 33 carries the checksum 00 ^ 09 ^ 01 ^ 33 = 3B, so
                    // the next bytes must be 3B 0D 0A for the frame to be accepted.
                    case six: // 读取校验

                        if (checkSum == ch) {
                            state = seven;
                        } else {
                            state = zero;
                        }
                        break;

                    case seven: // 读取结束标识cr


                        if (ch == lineEndCr) {
                            state = eight;
                        } else {
                            state = zero;
                        }

                        break;
                    // The state returns to zero either way; only an LF here completes the frame,
                    // otherwise the search goes on with the next byte.
                    case eight:
                        state = zero;
                        if (ch == lineFeed) {
                            frameOk = 1;
                        }
                        break;
                    default:
                        Arrays.fill(frameBuffer, padByte);
                        checkSum = 0;
                        index = 0;
                        frameLength = 0;
                        frameOk = 0;
                        break;
                }

                if (frameOk == 1) {
                    // The frame is rebuilt at frameLength + 8 bytes, which equals the declared
                    // length, from the saved length bytes, cmd and payload.
                    frame = new byte[frameLength + 8];
                    frame[0] = (byte) 0xa5;
                    frame[1] = (byte) 0x5a;
                    frame[2] = newFram[1];
                    frame[3] = newFram[0];
                    frame[4] = (byte) cmd;
                    if (frameLength > 0) {
                        for (int i = 0; i < frameLength; i++) {
                            frame[5 + i] = frameBuffer[i];
                        }
                    }
                    // The last three positions take the computed checksum and the CR and LF
                    // constants.
                    frame[frame.length - 3] = (byte) checkSum;
                    frame[frame.length - 2] = (byte) lineEndCr;
                    frame[frame.length - 1] = (byte) lineFeed;
                    return frame;
                }
            }
            return null;
        }

        /**
         * Blocks until a frame that ends in CR LF and passes its checksum arrives, or until
         * timeoutMs passes or the thread is interrupted, then returns null. With reInit a partial
         * frame left by an earlier call is discarded.
         */
        public synchronized byte[] readFrameFromQueue(AbstractQueue<Byte> dataQueue, int timeoutMs, boolean reInit) {
            // Because buffer and headerFound persist between calls, a call without reInit
            // continues the bytes of an earlier call that timed out mid-frame.
            if (reInit) {
                buffer.clear();
                headerFound = false;
            }
            if (dataQueue == null) return null;
            long startTs = System.currentTimeMillis();  // 记录开始时间
            while (true) {
                // 从队列中取出字节
                if (!dataQueue.isEmpty()) {
                    // Each pass takes at most one byte from the queue, and the header and end
                    // checks run after every byte.
                    byte b = dataQueue.poll();
                    buffer.add(b);

                    // 在没有找到标头之前，检查每两字节是否为标头
                    if (buffer.size() >= 2) {
                        if (!headerFound) {
                            // 检查当前两个字节是否为数据标头
                            if (((buffer.get(0) & 0xFF) == headerSync1) && ((buffer.get(1) & 0xFF) == headerSync2)) {
                                // Until the header is found, the buffer is kept at two bytes by
                                // dropping its oldest byte whenever the first two are not A5 5A.
                                headerFound = true;  // 找到标头
                            } else {
                                // 不是标头则移除第一个字节
                                buffer.remove(0);
                            }
                        } else {
                            // 如果已经找到标头，则等待数据帧结束
                            if ((buffer.get(buffer.size() - 2) & 0xFF) == lineEndCr && (buffer.get(buffer.size() - 1) & 0xFF) == lineFeed) {
                                // 找到数据帧结束符
                                // 进行校验和验证
                                if (verifyChecksum(buffer)) {
                                    // 将缓存中的有效数据返回
                                    byte[] frame = new byte[buffer.size()];
                                    // The returned frame runs from A5 5A through CR LF, exactly as
                                    // received.
                                    for (int i = 0; i < buffer.size(); i++) {
                                        frame[i] = buffer.get(i);
                                    }

                                    // 重置缓存以准备接收下一帧数据
                                    headerFound = false;
                                    buffer.clear();
                                    return frame;
                                } else {
                                    // The frame ends at the first CR LF after the header, so a CR
                                    // LF inside the payload cuts it short and lands here when the
                                    // checksum does not match.
                                    LogUtility_qcom.myLogInfo(logTag, "校验失败数据无效： " + StringUtility.bytesHexString(buffer));
                                    // Only the bytes are cleared; headerFound stays true, so
                                    // collection goes on and a later A5 5A pair restarts the
                                    // buffer from that header.
                                    buffer.clear();
                                }
                            } else {
                                // A new A5 5A pair before any CR LF drops everything gathered so
                                // far and restarts the buffer with just that header.
                                if (buffer.size() > 2 && (buffer.get(buffer.size() - 2) & 0xFF) == headerSync1 && (buffer.get(buffer.size() - 1) & 0xFF) == headerSync2) {
                                    LogUtility_qcom.myLogInfo(logTag, "出现新的数据头之前的数据无效： " + StringUtility.bytesHexString(buffer));
                                    buffer.clear();
                                    buffer.add((byte) headerSync1);  // 0xA5
                                    buffer.add((byte) headerSync2);  // 0x5A
                                }
                            }
                        }
                    }
                    // 未超时则继续读取，不休眠
                    if (System.currentTimeMillis() - startTs <= timeoutMs) {
                        // While bytes keep arriving within the timeout the loop runs without
                        // sleeping; once time is up after a byte, control falls to the timeout
                        // check and null is returned even if more bytes are queued.
                        continue;
                    }
                }
                long endTs = System.currentTimeMillis();  // 记录结束时间
                // 如果超过了最大等待时间，返回null
                if (endTs - startTs > timeoutMs) {
                    return null;
                }

                // 等待并处理后续字节数据，防止阻塞
                try {
                    // Reached only when the queue was empty and the timeout has not passed.
                    Thread.sleep(1);  // 暂停一会以防止过于频繁的检查
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    // Restores the interrupt flag before returning null, so the caller can still
                    // see the interrupt.
                    Thread.currentThread().interrupt();
                    return null;
                }
            }
        }

        /**
         * 校验数据帧中的校验和
         *
         * @param frameData 数据帧
         * @return 校验通过返回true，否则返回false
         */
        public boolean verifyChecksum(List<Byte> frameData) {
            // Takes a whole frame from A5 through LF and rejects fewer than five bytes. The XOR
            // covers index 2 up to, but not including, the checksum byte at size - 3: the length
            // bytes, cmd and payload.
            if (frameData == null || frameData.size() < 5)
                return false;

            // 从数据帧中提取校验和，并计算出帧数据部分的校验和
            int calculatedCheckSum = 0;

            // 帧数据的校验和计算，只计算数据部分，不包括校验和本身
            for (int i = 2; i < frameData.size() - 3; i++) {
                // Bytes are XORed as sign-extended ints and the stored byte is sign-extended the
                // same way, so the result matches the unsigned XOR that extractFrame builds. For
                // A5 5A 00 09 01 33 3B 0D 0A the XOR of 00 09 01 33 is 3B, matching index 6.
                calculatedCheckSum ^= frameData.get(i);
            }

            if (calculatedCheckSum == frameData.get(frameData.size() - 3)) {
                return true;
            } else {
                return false;
            }
        }
    }
}
