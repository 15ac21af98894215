/*
 * Drives a one-dimensional barcode scanner through the native DeviceAPI, and bundles a parser for
 * framed serial replies and UHF tag records. The scanner is reached as a lazily built singleton
 * whose configuration supplies the device name, UART and baud rate. open is to be called first: on
 * success it marks power on and initialises the LED that later scans flash and close releases. The
 * scan timeout is clamped and passed down in 100 ms units. The nested UhfProtocolParser pulls A5
 * 5A … 0D 0A frames out of a byte array or a byte queue, checks their XOR checksum, turns tag
 * payloads into UHFTAGInfo objects and builds a PC word hex string.
 */
package com.rscja.team.qcom.deviceapi;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.rscja.custom.LogUtil;
import com.rscja.deviceapi.HexLogger;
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

public class Barcode1DQcom extends PowerSwitchable implements IBarcode1D {

    public static final String TAG = "a";
    /**
     * Holds the device name, UART and baud rate read by open, scan, stopScan and close;
     * setBaudrate changes it in place, so a new rate only takes effect on the next open.
     */
    public DeviceConfiguration_qcom config;
    /**
     * Lazily created by getInstance; stays null if building the configuration throws.
     */
    public static Barcode1DQcom instance;
    /**
     * Passed to the LED flash and turn-off calls; it is only set by open(Context), so after the
     * no-argument open it stays null.
     */
    public Context context= null;

    /**
     * Throws if the 1D configuration cannot be built; getInstance catches this.
     */
    public Barcode1DQcom() throws ConfigurationException {
        config = DeviceConfiguration_qcom.builder1DConfiguration();
    }

    /**
     * Double-checked creation. If the constructor throws, the stack trace is printed and null is
     * returned, and the next call tries again.
     */
    public synchronized static Barcode1DQcom getInstance() {
        if (instance == null) {
            synchronized (Barcode1DQcom.class) {
                if (instance == null) {
                    try {
                        instance = new Barcode1DQcom();
                    } catch (ConfigurationException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return instance;
    }
    /**
     * 连接模块，必须首先调用
     * @return true：连接成功
     */
    @Override
    public synchronized boolean open(Context context) {
        // The native open reports success as 1; any other value is logged with the code and the
        // power and LED state are left untouched.
        int ret = DeviceAPI.getInstance().Barcode_1D_Open(config.getDeviceName(),config.getUart(),config.getBaudrate());
        if(ret == 1){
            setPowerOn(true);
            // The LED is initialised only after a successful open, so scan and close have
            // something to flash and release.
            LedLight.getInstance().init();
            this.context = context;
            return true;
        }
        LogUtil.log("open() err:", ret, TAG);
        return false;
    }
    /**
     * 连接模块，必须首先调用
     * @return true：连接成功
     */
    @Override
    public synchronized boolean open() {
        // Same as open(Context) except that the context field is not updated, so it keeps whatever
        // an earlier open(Context) stored, or null.
        int ret = DeviceAPI.getInstance().Barcode_1D_Open(config.getDeviceName(),config.getUart(),config.getBaudrate());

        if(ret == 1){
            setPowerOn(true);
            LedLight.getInstance().init();
            return true;
        }
        LogUtil.log("open() err:", ret, TAG);
        return false;
    }

    /**
     * 设置波特率
     * @return true：设置成功
     */
    @Override
    public boolean setBaudrate(int baudrate) {
        // Only the stored configuration changes; nothing is sent to the device, which is why this
        // always reports success.
        config.setBaudrate(baudrate);
        return true;
    }

    /**
     * 扫描
     *
     * @return String 返回扫描的条码
     */
    @Override
    public synchronized String scan() {
        // The LED flashes only when the native scan returns at least one byte. An empty array
        // becomes an empty string, while null stays null.
        byte[] buffer = DeviceAPI.getInstance().Barcode_1D_Scan(config.getDeviceName());
        if(buffer != null && buffer.length > 0){
            LedLight.getInstance().flash(context);
        }
        // Bytes are turned into text with the platform default charset.
        return buffer == null ? null : new String(buffer);
    }
    /**
     * 扫描
     *
     * @return byte[] 返回扫描的条码
     */
    @Override
    public synchronized byte[] scanBarcode() {
        // Same as scan but hands back the raw bytes, so callers can pick their own decoding.
        byte[] buffer = DeviceAPI.getInstance().Barcode_1D_Scan(config.getDeviceName());

            if(buffer != null && buffer.length > 0){
                LedLight.getInstance().flash(context);

            }
            return buffer;
    }

    /**
     * Static helpers handle logging and tag parsing, while extractFrame, readFrame and
     * verifyChecksum use per-instance buffers. A single parser therefore carries partial-frame
     * state between readFrame calls.
     */
    public static class UhfProtocolParser {

        public static String logTag = "UHFProtocolParseBase";
        public static boolean logEnabled = false;

        /**
         * Does nothing unless logEnabled is true; null messages are dropped.
         */
        public static void logError(String message) {
            if (!logEnabled)
                return;
            if (message != null) {
                android.util.Log.e(logTag, message);
            }
        }

        /**
         * Logs the first len bytes as hex through logError, so it is silent under the same flag.
         */
        public static void logHex(byte[] array, int len) {
            if (!logEnabled)
                return;
            if (array == null || array.length == 0) {
                return;
            }
            logError(StringUtility.bytesHexString(array, len));
        }

        /**
         * States of the extractFrame machine, in the order the bytes of a frame arrive.
         */
        public final int STATE_IDLE = 0;
        public final int STATE_HEADER_2 = 1;
        public final int STATE_LENGTH_HI = 2;
        public final int STATE_LENGTH_LO = 3;
        public final int STATE_CMD = 4;
        public final int STATE_DATA = 5;
        public final int STATE_CHECKSUM = 6;
        public final int STATE_CR = 7;
        public final int STATE_LF = 8;
        public final int STATE_RESERVED = 9;

        /**
         * Frame layout is A5 5A, length high, length low, command, data, XOR checksum, 0D 0A.
         */
        public final int HEADER_BYTE_1 = 0xA5;
        public final int HEADER_BYTE_2 = 0x5A;
        public final int CR_BYTE = 0x0D;
        public final byte ZERO_BYTE = 0x00;
        public final int LF_BYTE = 0x0A;

        /**
         * Holds the data section of the frame being assembled by extractFrame. It is wiped each
         * time a byte is read in the idle state, and 2048 bytes covers the largest accepted data
         * size of 2040.
         */
        public byte[] dataBuffer = new byte[2048];

        /**
         * Scans the array once with the state machine and returns a rebuilt copy of the first
         * complete frame, or null if none completes. Bytes before a header are skipped. Example:
         * A5 5A 00 09 01 33 3B 0D 0A has length 9, so there is one data byte; the checksum is
         * 00^09^01^33 = 3B, and the same nine bytes come back.
         */
        public byte[] extractFrame(byte[] frame) {
            if (frame == null  || frame.length == 0) {
                return null;
            }

            boolean frameComplete = false;
            int state = STATE_IDLE;
            int frameLength = 0;
            int dataIndex = 0;
            int checksum = 0;
            int cmd = 0;
            byte[] byteHeader = new byte[2];

            for (int i = 0; i < frame.length; i++) {
                byte tempByte = frame[i];
                // Masking to 0..255 lets the int constants such as 0xA5 compare correctly against
                // signed Java bytes.
                int byteValue = tempByte & 0xFF;
                switch (state) {
                    case STATE_IDLE:
                        if (byteValue == HEADER_BYTE_1) {
                            state = STATE_HEADER_2;
                        } else {
                            state = STATE_IDLE;
                        }
                        // Every byte read while idle resets the running frame, including the A5
                        // that starts a new one.
                        checksum = 0;
                        dataIndex = 0;
                        frameLength = 0;
                        frameComplete = false;
                        Arrays.fill(dataBuffer, (byte) 0);
                        break;
                    case STATE_HEADER_2:
                        if (byteValue == HEADER_BYTE_2) {
                            state = STATE_LENGTH_HI;
                        } else {
                            state = STATE_IDLE;
                        }
                        break;
                    case STATE_LENGTH_HI:
                        // The raw length bytes are kept so the rebuilt frame can copy them
                        // unchanged.
                        byteHeader[1] = tempByte;
                        frameLength = 256 * byteValue;
                        // The checksum is the XOR of both length bytes, the command and every data
                        // byte; the header and trailer are excluded.
                        checksum = checksum ^ byteValue;
                        state = STATE_LENGTH_LO;
                        break;
                    case STATE_LENGTH_LO:
                        byteHeader[0] = tempByte;
                        frameLength += byteValue;
                        checksum = checksum ^ byteValue;
                        // the length field counts 8 bytes of framing besides the data
                        if (frameLength < 8 || frameLength > 2048) {
                            state = STATE_IDLE;
                        } else {
                            frameLength = frameLength - 8;
                            state = STATE_CMD;
                        }
                        break;
                    case STATE_CMD:
                        // With zero data bytes (length field 8) the machine moves straight to the
                        // checksum.
                        cmd = byteValue;
                        checksum = checksum ^ byteValue;
                        if (frameLength > 0) {
                            state = STATE_DATA;
                        } else {
                            state = STATE_CHECKSUM;
                        }
                        break;
                    case STATE_DATA:
                        if (frameLength == 0) {
                            state = STATE_IDLE;
                            break;
                        }

                        // Once frameLength data bytes have been stored, the next byte is treated
                        // as the checksum.
                        if (dataIndex < frameLength) {
                            checksum = checksum ^ byteValue;
                            dataBuffer[dataIndex] = tempByte;
                            dataIndex++;
                            if(dataIndex >= frameLength){
                                state = STATE_CHECKSUM;
                            }
                        }
                        break;
                    case STATE_CHECKSUM:
                        // A checksum mismatch drops the whole frame and the search for A5 starts
                        // again with the following byte.
                        if (checksum == byteValue) {
                            state = STATE_CR;
                        } else {
                            state = STATE_IDLE;
                        }
                        break;
                    case STATE_CR:
                        if (byteValue == CR_BYTE) {
                            state = STATE_LF;
                        } else {
                            state = STATE_IDLE;
                        }
                        break;
                    // A wrong final byte also falls back to idle, so the frame is discarded rather
                    // than returned.
                    case STATE_LF:
                        if (byteValue == LF_BYTE) {
                            frameComplete = true;
                        }
                        state = STATE_IDLE;
                        break;
                    default:
                        Arrays.fill(dataBuffer, (byte) 0);
                        checksum = 0;
                        dataIndex = 0;
                        frameLength = 0;
                        frameComplete = false;
                        break;
                }
                //读完一帧做校验
                if (frameComplete == true) {
                    //校验通过，返回有效帧
                    int total = frameLength + 8;
                    // The frame is rebuilt from the saved pieces rather than copied from the
                    // input, with total equal to the data length plus the eight framing bytes the
                    // length field counted.
                    byte[] validFrame = new byte[total];
                    int n = 0;
                    validFrame[n++] = (byte) (HEADER_BYTE_1);
                    validFrame[n++] = (byte) (HEADER_BYTE_2);
                    validFrame[n++] = byteHeader[1];//byte_len_h;
                    validFrame[n++] = byteHeader[0];//byte_len_l;
                    validFrame[n++] = (byte) cmd;
                    if (frameLength > 0) {
                        for (int j = 0; j < frameLength; j++) {
                            validFrame[n++] = dataBuffer[j];
                        }
                    }
                    validFrame[n++] = (byte) (checksum);
                    validFrame[n++] = (byte) (CR_BYTE);
                    validFrame[n++] = (byte) (LF_BYTE);
                    return validFrame;
                }
            }
            return null;
        }

        /**
         * Reads bytes from dataStore until a whole A5 5A ... 0D 0A frame with a good checksum is
         * found, then returns it. Otherwise it returns null once idleTime ms have passed since
         * this call began, or when the thread is interrupted; the time since the last byte does
         * not count. Unless newPack is true, the partial frame in buffer survives between calls,
         * so a frame split across two calls can still be joined.
         */
        public synchronized byte[] readFrame(AbstractQueue<Byte> dataStore, int idleTime, boolean newPack) {

            byte b;
            // A new command discards any partial frame left over from a previous call that timed
            // out.
            if(newPack){//新的指令进来
                buffer.clear();//清除上一条指令的残留数据
                isDataStart = false;//标记数据是否是符合要求的起始标志
            }

            if (dataStore == null) {
                return null;
            }
            // The timeout is measured from here, so a steady trickle of bytes cannot extend it.
            long startTime = System.currentTimeMillis();
            while (true) {
                if (!dataStore.isEmpty()) {
                    b = dataStore.poll();
                    buffer.add(b);
                    // Nothing is decided until two bytes are buffered, because both markers are
                    // two bytes long.
                    if(buffer.size() >= 2){//至少有两个字节
                        // While no header has been seen, the buffer slides one byte at a time: the
                        // oldest byte is dropped until the buffer starts with A5 5A.
                        if(!isDataStart){//当前不是以起始标志开头，寻找起始标志  a5 5a 开始
                            if((buffer.get(0) & 0xFF) == 0xa5 && (buffer.get(1) & 0xFF) == 0x5a){//找到起始标志
                                isDataStart = true;
                            }else {//继续查找起始标志，移除前一个
                                buffer.remove(0);
                            }

                        }else {//当前以 a5 5a开头
                            // The frame is taken to end at the first 0D 0A after the header; the
                            // length field is not consulted, so verifyChecksum decides whether
                            // these bytes form a frame.
                            if((buffer.get(buffer.size() - 2) & 0xFF) == 0x0d && (buffer.get(buffer.size() - 1) & 0xFF) == 0x0a) {//数据结束以 0d 0a结束

                                // On success the buffer is copied out and reset, so the next call
                                // starts clean. On failure the buffer is emptied and the header
                                // search restarts.
                                if(verifyChecksum(buffer)){//是有效数据
                                    byte[] bufs = new byte[buffer.size()];
                                    for (int i = 0; i < buffer.size(); i++) {
                                        bufs[i] = buffer.get(i);
                                    }
                                    isDataStart = false;
                                    buffer.clear();
                                    return bufs;
                                }else {//是无效数据，重头寻找起始标志
                                    LogUtility_qcom.myLogInfo(logTag, "校验失败数据无效： " + StringUtility.bytesHexString(buffer));
                                    buffer.clear();//清除无效数据
                                }
                            }else {//找到了符合条件的起始标志，但是还没找到结束标志

                                // A fresh A5 5A arriving before any 0D 0A replaces everything
                                // gathered so far, and the buffer restarts holding just that
                                // header.
                                if(buffer.size() > 2){
                                    if((buffer.get(buffer.size() - 2) & 0xFF) == 0xa5){//新的起始标志的其中之一
                                        if((buffer.get(buffer.size() - 1) & 0xFF) == 0x5a){
                                            //找到下一帧开头还没有找到结尾
                                            LogUtility_qcom.myLogInfo(logTag, "出现新的数据头之前的数据无效： " + StringUtility.bytesHexString(buffer));
                                            buffer.clear();
                                            buffer.add((byte)0xa5);
                                            buffer.add((byte)0x5a);
                                        }
                                    }
                                }
                            }

                        }


                    }
                    // While bytes keep arriving within the time limit, the loop reads the next one
                    // without sleeping.
                    if (System.currentTimeMillis() - startTime <= idleTime) {
                        continue;
                    }
                }
                // The limit is checked even when bytes are still queued; on timeout the partial
                // frame stays in buffer for the next call unless that call passes newPack.
                if(System.currentTimeMillis() - startTime > idleTime){
                    return null;
                }
                try {
                    // A 1 ms pause keeps the empty-queue wait from spinning the CPU.
                    Thread.sleep(1);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    // The interrupt flag is set again so callers further up can still see the
                    // interruption.
                    Thread.currentThread().interrupt();
                    return null;
                }
            }
        }

        /**
         * 判断是否找到起始标志 a5 5a 开始
         */
        public boolean isDataStart = false;
        /**
         * Bytes of the frame readFrame is assembling; they survive across calls, and isDataStart
         * tells whether the list currently begins with A5 5A.
         */
        public ArrayList<Byte> buffer = new ArrayList<Byte>();

        /**
         * 校验数据的有效性
         */
        public boolean verifyChecksum(List<Byte> data) {
            if(data == null || data.size() < 5){
                return false;
            }
            int checkSum = 0;
            // Fewer than five bytes is rejected above, because the loop and the checksum index
            // need the header and trailer positions to exist.
            for (int i = 2; i < data.size() - 3; i++) {
                checkSum ^= (int) data.get(i);
            }

            if (checkSum == (int) data.get(data.size() - 3)) {
                return true;
            } else {
                return false;
            }
        }

        /**
         * Parses one tag record laid out as PC, EPC, then optionally a 12-byte TID, user data, a
         * 2-byte RSSI value and a 1-byte antenna number. Null or empty input throws; fewer than
         * three bytes, or an empty EPC string, returns null.
         */
        public static UHFTAGInfo parseTag(byte[] data, boolean isHaveAnts) {
            if (data == null || data.length == 0)
                throw new IllegalArgumentException();

            if (data.length < 3)
                return null;

            UHFTAGInfo info = new UHFTAGInfo();

            int dataLength = data.length;

            // The first two bytes are the PC word and are stored as hex.
            byte[] pcBytes = Arrays.copyOfRange(data, 0, 2);
            byte byte1 = pcBytes[0];
            byte byte2 = pcBytes[1];
            info.setPc(StringUtility.bytesHexString(pcBytes, pcBytes.length));

            // The top five bits of the first PC byte give the EPC length in 16-bit words. Example:
            // PC 30 00 gives 0x30 >> 3 = 6 words, so 12 EPC bytes.
            int epcLength = (byte1 & 0xFF) >> 3;
            epcLength *= 2;
            int position = 2;
            byte[] epcBytes = new byte[epcLength];
            epcBytes = Arrays.copyOfRange(data, position, position + epcLength);
            String epc = StringUtility.bytesHexString(epcBytes,epcBytes.length);

            info.setEpcBytes(epcBytes);
            info.setEPC(epc);

            if(TextUtils.isEmpty(epc)==true){
                return null;
            }
            position += epcLength;

            byte[] crcBytes = null;
            byte[] antBytes = null;
            // A TID is assumed whenever at least 12 bytes follow the EPC.
            if (dataLength >= position + 12) {//有TID
                crcBytes = null;
                antBytes = null;
                byte[] tidBytes = Arrays.copyOfRange(data, position, position + 12);
                info.setTid(StringUtility.bytesHexString(tidBytes, tidBytes.length));
                position += tidBytes.length;

                // User data is present only when more than three bytes remain after the TID. The
                // bytes up to the trailing 2 (or 3 with an antenna byte) are taken as user data.
                if (dataLength - 3 > position) {//有EPC_TID_USER
                    // The trailer is the 2 RSSI bytes, plus 1 antenna byte when isHaveAnts is
                    // true.
                    int userLength = isHaveAnts ? 3 : 2;
                    byte[] userBytes = Arrays.copyOfRange(data, position, dataLength - userLength);
                    info.setUser(StringUtility.bytesHexString(userBytes, userBytes.length));

                    position += userBytes.length;

                    if (dataLength >= position + userLength) {
                        crcBytes = Arrays.copyOfRange(data, position, position + 2);
                        position += crcBytes.length;
                        if (data.length >= position + 1) {//有 ant
                            antBytes = Arrays.copyOfRange(data, position, position + 1);
                        }
                    }


                } else {//有EPC_TID
                    if (dataLength >= position + 2) {
                        crcBytes = Arrays.copyOfRange(data, position, position + 2);
                        position += crcBytes.length;
                        if (data.length >= position + 1) {//有 ant
                            antBytes = Arrays.copyOfRange(data, position, position + 1);
                        }
                    }
                }
            } else {//EPC
                if (dataLength >= position + 2) {
                    crcBytes = Arrays.copyOfRange(data, position, position + 2);
                    position += crcBytes.length;
                    if (data.length >= position + 1) {//有 ant
                        antBytes = Arrays.copyOfRange(data, position, position + 1);

                    }
                }
            }


            // Without two trailing bytes no RSSI is set.
            if (crcBytes != null) {
                String crc = StringUtility.bytesHexString(crcBytes, crcBytes.length);
                // The two bytes are read as an unsigned big-endian number and subtracted from
                // 0xFFFF, giving tenths of a dB. Example: FF 38 gives 0xFFFF - 0xFF38 = 199, so
                // 19.9 and the result "-19.90".
                int errorBitInt = 0xFFFF - Integer.parseInt(crc, 16);

                float ft = errorBitInt / 10.0f;
                String rssi = "N/A";
                // Values of 200 or more, or of zero or less (0xFFFF itself), are reported as
                // "N/A".
                if (ft >= 200 || ft <= 0) {
                    rssi = "N/A";
                } else {
                    DecimalFormat df = new DecimalFormat("##0.00");
                    rssi = "-" + df.format(ft);
                }
                info.setRssi(rssi);
            }
            // The antenna byte is stored as an unsigned decimal string.
            if(antBytes!=null ){
                info.setAnt((antBytes[0]&0xFF) + "");
            }
            if(TextUtils.isEmpty(info.getEPC())){
                return null;
            }

            return info;
        }

        /**
         * Reply layout: a 2-byte big-endian remaining count, a 1-byte tag count, then for each tag
         * a length byte followed by that many EPC bytes. Example: 00 02 01 02 AB CD gives remain 2
         * and one tag with EPC bytes AB CD.
         */
        public static ArrayList<UHFTAGInfo> parseEpcData(byte[] data) {

            if (data == null) {
                return null;
            }

            if (data.length <= 1) {
                return null;
            }

            // A reply of two to four bytes carries only the remaining count, returned as a single
            // tag object whose index holds it and that has no EPC.
            if (data.length < 5) {
                ArrayList<UHFTAGInfo> tags = new ArrayList<UHFTAGInfo>();
                int remainCount = (data[0] & 0xff) << 8 | data[1] & 0xff;
                UHFTAGInfo info = new UHFTAGInfo();
                info.setIndex(remainCount);
                tags.add(info);

                if (LogUtility_qcom.isDebug()) {//返回数据示例：00 00
                    HexLogger.logHexBytes(data, new StringBuilder("parseReadTagData_EPC==> "), logTag);
                }
                return tags;
            }

            ArrayList<UHFTAGInfo> tags = new ArrayList<UHFTAGInfo>();
            int remainCount = (data[0] & 0xff) << 8 | data[1] & 0xff;

            // The loop stops at the declared count or at the end of the data, whichever comes
            // first.
            int tagCount = data[2] & 0xFF;
            int position = 3;
            int endArea = position + 1;

            for (int n = 0; n < tagCount && position < data.length; n++) {
                UHFTAGInfo info = new UHFTAGInfo();
                info.setRemain(remainCount);
                info.setIndex(remainCount);

                int tagLen = data[position++] & 0xFF;
                endArea = position + tagLen;
                // A record whose length byte runs past the array ends parsing; the tags already
                // read are kept.
                if (endArea > data.length) {
                    break;
                }
                byte[] uiiBytes = Arrays.copyOfRange(data, position, endArea);
                info.setEpcBytes(uiiBytes);
                if (info.getEpcBytes() != null) {
                    info.setEPC(StringUtility.bytesHexString(info.getEpcBytes(), info.getEpcBytes().length));
                }

                tags.add(info);
                position += tagLen;
            }

            return tags.size() > 0 ? tags : null;
        }

        /**
         * Same reply layout as parseEpcData, but each record is parsed by parseTag without an
         * antenna byte, so records can carry TID, user data and RSSI. Zero-length records and
         * records parseTag rejects are skipped, and null is returned if none remain.
         */
        public static ArrayList<UHFTAGInfo> parseEpcTidUser(byte[] data){
            if(data == null){
                return null;
            }
            if(data.length <= 1){
                return null;
            }
            if (data.length < 5) {
                ArrayList<UHFTAGInfo> tags = new ArrayList<UHFTAGInfo>();
                int remainCount = (data[0] & 0xff) << 8 | data[1] & 0xff;
                UHFTAGInfo info = new UHFTAGInfo();
                info.setIndex(remainCount);
                tags.add(info);

                if (LogUtility_qcom.isDebug()) {//返回数据示例：00 00
                    HexLogger.logHexBytes(data, new StringBuilder("parseReadTagDataEPC_TID_USER==> "), logTag);
                }
                return tags;
            }

            ArrayList<UHFTAGInfo> tags = new ArrayList<UHFTAGInfo>();
            int remainCount = (data[0] & 0xff) << 8 | data[1] & 0xff;
            int tagCount = data[2] & 0xFF;
            int position = 3;
            int endArea = position + 1;
            // The count alone bounds the loop; the checks below keep the reads inside the array by
            // stopping when a record overruns or reaches the end.
            for (int n = 0; n < tagCount; n++) {
                UHFTAGInfo info = null;
                int tagLen = data[position++] & 0xFF;
                endArea = position + tagLen;
                if (endArea > data.length) {
                    break;
                }

                byte[] uiiBytes = Arrays.copyOfRange(data, position, endArea);
                // A zero-length record is skipped here, because parseTag throws on an empty array.
                info = tagLen == 0 ? null : parseTag(uiiBytes, false);
                if(info != null){
                    info.setRemain(remainCount);
                    info.setIndex(remainCount);
                    tags.add(info);
                }
                position += tagLen;

                // Stopping once a record ends exactly at the last byte prevents the next length
                // read from going out of range.
                if(endArea >= data.length){
                    break;
                }

            }

            return tags.size() > 0 ? tags : null;
        }

        /**
         * ORs bits chosen by pcLength for each known id (16, 32, 48, 64, 80) and returns the
         * result as six uppercase hex digits. Unlisted ids add nothing. pcLength 32 passes the
         * check but sets only the bit outside the inner switch. Example: [16] with 16 gives 0x200
         * | 0x80000, "080200".
         */
        public static String buildPcWord(ArrayList<Integer> proIds, int pcLength) {
            if (proIds == null || proIds.size() == 0)
                throw new IllegalArgumentException();
            if (pcLength != 16 && pcLength != 32 && pcLength != 48 && pcLength != 64)
                throw new IllegalArgumentException();

            // Each known id ORs in its own bit group, so ids combine. Duplicate ids change
            // nothing, and listing ids in a different order gives the same result.
            int value = 0;
            for (int proId : proIds) {
                switch (proId) {
                    case 16:
                        switch (pcLength) {
                            case 16:
                                value |= 0x200;
                                break;
                            case 48:
                                value |= 0x40300;
                                break;
                            case 64:
                                value |= 0x40100;
                                break;
                        }
                        value |= 0x80000;
                        break;
                    case 32:
                        switch (pcLength) {
                            case 16:
                                value |= 0x80;
                                break;
                            case 48:
                                value |= 0x100c0;
                                break;
                            case 64:
                                value |= 0x10040;
                                break;
                        }
                        value |= 0x20000;
                        break;
                    case 48:
                        switch (pcLength) {
                            case 16:
                                value |= 0x20;
                                break;
                            case 48:
                                value |= 0x4030;
                                break;
                            case 64:
                                value |= 0x4010;
                                break;
                        }
                        value |= 0x8000;
                        break;
                    case 64:
                        switch (pcLength) {
                            case 16:
                                value |= 0x8;
                                break;
                            case 48:
                                value |= 0x100c;
                                break;
                            case 64:
                                value |= 0x1004;
                                break;
                        }
                        value |= 0x2000;
                        break;
                    case 80:
                        switch (pcLength) {
                            case 16:
                                value |= 0x2;
                                break;
                            case 48:
                                value |= 0x403;
                                break;
                            case 64:
                                value |= 0x401;
                                break;
                        }
                        value |= 0x800;
                        break;
                }
            }
            // The largest bit set is 0x80000, so the hex string never exceeds six digits.
            String str = Integer.toHexString(value).toUpperCase();
            // Short strings are left-padded with zeros. Example: 0x80200 gives "80200", which
            // becomes "080200"; a value of 0 becomes "000000".
            if (str.length() != 6) {
                String fillStr = "000000";
                str = fillStr.substring(str.length()) + str;
            }
            return str;
        }
    }

    @Override
    public synchronized void setTimeOut(int time) {

        // Times under 500 ms are raised to 500 and times over 10000 ms are lowered to 10000.
        if(time < 500){
            time = 500;
        }else if(time > 10 * 1000){
            time = 10 * 1000;
        }

        // The native call takes tenths of a second. Example: 3000 ms becomes 30, and 200 ms is
        // first raised to 500, then becomes 5.
        int timeOut = time / 100;
        Log.i(TAG, "setTimeOut()  timeOut=" + timeOut);

        DeviceAPI.getInstance().Barcode_1D_SetTimeOut(timeOut);

    }


    /**
     * 停止扫描
     * @return true：成功
     */
    @Override
    public boolean stopScan()
    {
        Log.i(TAG, "Barcode_1D_stopScan()");
        // This method is not synchronized, so it does not wait for the lock held by a scan in
        // progress. A return of 1 means success, after which the LED is switched off with the
        // stored context.
        int ret = DeviceAPI.getInstance().Barcode_1D_StopScan(config.getDeviceName());
        if(ret == 1){
            LedLight.getInstance().turnOff(context);
            return true;
        }
        LogUtil.log("stopScan() err:", ret, TAG);
        return false;
    }

    /**
     * 断开连接
     * @return true：关闭成功
     */
    @Override
    public synchronized boolean close() {
        // Power and the LED are released only when the native close returns 1; otherwise the code
        // is logged and the state is left as it was.
        int ret = DeviceAPI.getInstance().Barcode_1D_Close(config.getDeviceName());
        if(ret == 1){
            setPowerOn(false);
            LedLight.getInstance().release();
            return true;
        }
        LogUtil.log("close() err:", ret, TAG);
        return false;
    }

}
