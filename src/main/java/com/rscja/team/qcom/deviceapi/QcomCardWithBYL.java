/*
 * Drives a card reader that pairs an ISO 14443A RFID reader with a PSAM module, both taken from
 * their own singletons, and sends every card command through the DeviceAPI singleton. Callers get
 * the shared instance and call init() before any card command and free() afterwards. Balance
 * queries, consumption, confirmation and PSAM-ID reads each send one DeviceAPI command and decode
 * a byte reply at fixed offsets, whose first byte is a status code. Consume also derives a
 * printable card ID with a check digit. When logEnabled is set, Consume appends text to a daily
 * log file, passes that file's path to the device call, and prunes the log directory to seven
 * files.
 */
package com.rscja.team.qcom.deviceapi;

import android.os.Environment;
import android.util.Log;

import com.rscja.deviceapi.PSAM;
import com.rscja.deviceapi.RFIDWithISO14443A;
import com.rscja.deviceapi.exception.ConfigurationException;
import com.rscja.deviceapi.interfaces.ICardWithBYL;
import com.rscja.team.mtk.deviceapi.ErrorLog;
import com.rscja.team.qcom.DeviceConfiguration_qcom;
import com.rscja.utility.StringUtility;

import java.io.File;
import java.io.FileOutputStream;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class QcomCardWithBYL extends PowerSwitchable implements ICardWithBYL {
    /**
     * Set once by getInstance and returned by every later call.
     */
    public static QcomCardWithBYL instance;
    public String logTag = StringUtility.tagPrefix + "CardWithBYL";
    public boolean debug = StringUtility.debug;
    public RFIDWithISO14443A rfid;
    public PSAM psam;
    public DeviceConfiguration_qcom deviceConfiguration;

    /**
     * Fetches the RFID and PSAM singletons and the RFID configuration; a ConfigurationException
     * thrown here propagates out of getInstance.
     */
    public QcomCardWithBYL() throws ConfigurationException {
        this.rfid = RFIDWithISO14443A.getInstance();
        this.psam = PSAM.getInstance();
        deviceConfiguration = DeviceConfiguration_qcom.builderRFIDConfiguration();
    }

    /**
     * Builds the instance on the first call only; because the method itself is synchronized,
     * concurrent first calls still construct it once.
     */
    public synchronized static QcomCardWithBYL getInstance() throws ConfigurationException {
        if (null == instance) {
            synchronized (QcomCardWithBYL.class) {
                if (null == instance) {
                    instance = new QcomCardWithBYL();
                }
            }
        }
        return instance;
    }

    /**
     * Converts the first length bytes to an upper-case hex string.
     */
    public static String bytesToHex(byte[] bytes, int length) {
        String result = "";
        for (int i = 0; i < length; i++) {
            try {
                // Reading past the array end throws, and the catch then returns the hex built so
                // far; for example, bytes {0x0A} with length 2 give "0A".
                result = result + byteToHex(bytes[i]);
            } catch (Exception e) {
                e.printStackTrace();
                return result;
            }
        }
        return result;
    }

    /**
     * Converts one byte to a two-digit upper-case hex string.
     */
    public static String byteToHex(byte b) {
        try {
            // Masking with 0xff maps a negative byte into 0–255, so -1 becomes 255 and prints as
            // "FF"; 0x05 gives "5", which is padded below to "05".
            String hex = Integer.toHexString(b & 0xff);
            if (hex.length() == 1) {
                hex = "0" + hex;
            }
            return hex.toUpperCase();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Every card command goes through this DeviceAPI singleton, which is fetched on each call.
     */
    public DeviceAPI getDeviceApi() {
        return DeviceAPI.getInstance();
    }

    @Override
    public synchronized boolean init() {
        Log.i(logTag, "rfid init()");
        // RFID is initialised first, and PSAM is initialised only if RFID succeeded, so a false
        // return may come from either module.
        boolean rfidOk = rfid.init();
        Log.i(logTag, "rfid init():" + rfidOk);
        if (rfidOk) {
            Log.i(logTag, "psam init()");
            boolean psamOk = psam.init();
            Log.i(logTag, "psam init():" + psamOk);
            return psamOk;
        } else
            return rfidOk;
    }

    @Override
    public synchronized boolean free() {
        // The RFID free result is discarded; the return value reflects PSAM alone.
        rfid.free();
        return psam.free();
    }

    @Override
    public String[] getBalance() {

        // Reply layout: byte 0 is the status, byte 1 is not read, bytes 2–5 hold the balance in
        // cents, bytes 6–9 the start date and bytes 10–13 the end date.
        byte[] b = getDeviceApi().CardBalance();

        if (b == null || b.length == 0)
            return null;

        // b[0]是状态码
        if (b[0] != 0) {
            // A non-zero status is logged through ErrorLog and yields null, the same result as an
            // empty reply.
            ErrorLog.log(new StringBuilder("init() err:"), b[0], logTag);
            return null;
        }

        byte b2 = b[1];
        byte[] balanceBytes = java.util.Arrays.copyOfRange(b, 2, 6);
        byte[] startDateBytes = java.util.Arrays.copyOfRange(b, 6, 10);
        byte[] endDateBytes = java.util.Arrays.copyOfRange(b, 10, 14);

        // The four balance bytes become a whole number of cents; with the "##0.00" pattern, 1234
        // cents formats as "12.34" and 5 cents as "0.05".
        long balanceCents = StringUtility.byteArrayTolong(balanceBytes);

        DecimalFormat df = new DecimalFormat("##0.00");
        String balanceText = df.format(balanceCents / 100.0f);
        // Both dates are returned as hex text of their four bytes and are not parsed.
        String startDateText = StringUtility.bytesHexString(startDateBytes, startDateBytes.length);
        String endDateText = StringUtility.bytesHexString(endDateBytes, endDateBytes.length);

        return new String[]{balanceText, startDateText, endDateText};
    }


    @Override
    public String[] Consume(float amount) {
        SimpleDateFormat f = new SimpleDateFormat("yyyyMMddHHmmss");
        String timeNow = f.format(new Date());
        // The float amount is scaled to cents and truncated by the int cast; 1.5 gives 150, which
        // is sent as the eight-digit hex "00000096".
        Integer cents = ((int) (amount * 100));
        String hexMoney = String.format("%08x", cents);
        byte[] timeArray = new byte[8];
        for (int j = 0; j < 8; j++) {
            timeArray[j] = Byte.parseByte(timeNow.substring(j, j + 1));
        }

        SimpleDateFormat sd = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String dateTime = sd.format(new Date());
        // writeLog must run before the device call because it sets logFilePath to today's file,
        // which CardConsume receives; with logging off it returns early, so the previous path
        // (empty at first) is passed together with flag 0.
        writeLog("\r\n" + dateTime);
        int flag = this.logEnabled ? 1 : 0;
        writeApiLog();

        // The 14-digit yyyyMMddHHmmss string and the amount hex are converted before they are
        // handed to the device.
        byte[] bs = getDeviceApi().CardConsume(StringUtility.hexString2Bytes(timeNow), StringUtility.hexString2Chars(hexMoney), logFilePath, flag);

        if (bs == null || bs.length == 0)
            return null;

        // Statuses 0 and 1 both carry a full reply; any other status returns a one-element array
        // holding getMessage's text.
        if (!(bs[0] == 0 || bs[0] == 1)) {
            return new String[]{getMessage(bs[0])};
        }

        // Fixed reply offsets: bytes 2–8 hold the time, 9–14 the POS, 15–18 the PSAM and 19–26 the
        // card ID, followed by the fields below up to byte 57; byte 1 is not read.
        byte[] b_time = Arrays.copyOfRange(bs, 2, 9);
        byte[] b_pos = Arrays.copyOfRange(bs, 9, 15);
        byte[] b_psam = Arrays.copyOfRange(bs, 15, 19);
        byte[] b_cardid = Arrays.copyOfRange(bs, 19, 27);
        // Only the last four bytes of the eight-byte card ID feed the printable number.
        byte[] b_id = Arrays.copyOfRange(b_cardid, b_cardid.length - 4, b_cardid.length);

        // The four bytes are parsed as an unsigned hex value and rendered in decimal; a four-byte
        // value has at most ten digits, so padding always yields five pairs. For example, 00 00 01
        // 00 is 256, which pads to "0000000256", reverses into the pairs 56, 02, 00, 00, 00 and
        // gives the number "5602000000".
        int[] reverse = toReversedDigitArray(Long.parseLong(StringUtility.bytesHexString(b_id), 16) + "");
        String number = "";
        for (int y = 0; y < reverse.length; y++) {

            number += String.format("%02d", reverse[y]);
        }

        byte[] b_cpu = Arrays.copyOfRange(bs, 27, 29);
        byte[] b_city = Arrays.copyOfRange(bs, 29, 31);
        byte[] b_old = Arrays.copyOfRange(bs, 31, 35);
        byte[] b_consume = Arrays.copyOfRange(bs, 35, 39);
        byte[] b_type = Arrays.copyOfRange(bs, 39, 40);
        byte[] b_tac = Arrays.copyOfRange(bs, 40, 44);
        byte[] b_hy = Arrays.copyOfRange(bs, 44, 46);
        byte[] b_cardflag = Arrays.copyOfRange(bs, 46, 47);
        byte[] b_valid_date = Arrays.copyOfRange(bs, 47, 55);
        byte[] b_chiptype = Arrays.copyOfRange(bs, 55, 56);
        byte[] b_dealflag = Arrays.copyOfRange(bs, 56, 57);
        byte[] b_cardversion = Arrays.copyOfRange(bs, 57, 58);

        // Only status 0 writes the detailed log; status 1 still returns all the parsed fields.
        if (bs[0] == 0) {
            StringBuilder logText = new StringBuilder("\r\nCardWithBYL.java------>\r\n");
            logText.append("Time:").append(StringUtility.bytesHexString(b_time, b_time.length)).append("\r\n");
            logText.append("pos:").append(StringUtility.bytesHexString(b_pos)).append("\r\n");
            logText.append("psam:").append(StringUtility.bytesHexString(b_psam)).append("\r\n");
            logText.append("card:").append(StringUtility.bytesHexString(b_cardid)).append("\r\n");

            logText.append("cpu:").append(StringUtility.bytesHexString(b_cpu)).append("\r\n");
            logText.append("city:").append(StringUtility.bytesHexString(b_city)).append("\r\n");
            // The old balance and the amount are cents divided by 100 as a float, so 150 prints as
            // "1.5", unlike the two-decimal format in getBalance.
            logText.append("old:").append(StringUtility.byteArrayTolong(b_old) / 100.0f + "").append("\r\n");
            logText.append("consume:").append(StringUtility.byteArrayTolong(b_consume) / 100.0f + "").append("\r\n");
            logText.append("type:").append(StringUtility.bytesHexString(b_type)).append("\r\n");
            logText.append("tac:").append(StringUtility.bytesHexString(b_tac)).append("\r\n");
            logText.append("hy:").append(StringUtility.bytesHexString(b_hy)).append("\r\n");
            logText.append("cardflag:").append(StringUtility.bytesHexString(b_cardflag)).append("\r\n");
            logText.append("valid_date:").append(StringUtility.bytesHexString(b_valid_date)).append("\r\n");
            logText.append("chiptype:").append(StringUtility.bytesHexString(b_chiptype)).append("\r\n");
            logText.append("dealflag:").append(StringUtility.bytesHexString(b_dealflag)).append("\r\n");
            logText.append("cardversion:").append(StringUtility.bytesHexString(b_cardversion)).append("\r\n");

            logText.append("strId:").append("U" + calcCheckDigit(number) + number).append("\r\n");
            logText.append("---------------------------------");
            writeLog(logText.toString());
        }

        //数据转化为String类型的数据
        String str_time = StringUtility.bytesHexString(b_time, b_time.length);
        String str_pos = StringUtility.bytesHexString(b_pos);
        String str_psam = StringUtility.bytesHexString(b_psam);
        String str_cardid = StringUtility.bytesHexString(b_cardid);
        String str_cpu = StringUtility.bytesHexString(b_cpu);
        String str_city = StringUtility.bytesHexString(b_city);
        String str_old = StringUtility.byteArrayTolong(b_old) / 100.0f + "";
        String str_consume = StringUtility.byteArrayTolong(b_consume) / 100.0f + "";
        String str_type = StringUtility.bytesHexString(b_type);
        String str_tac = StringUtility.bytesHexString(b_tac);
        String str_hy = StringUtility.bytesHexString(b_hy);
        String str_cardflag = StringUtility.bytesHexString(b_cardflag);
        String str_valid_date = StringUtility.bytesHexString(b_valid_date);
        String str_chiptype = StringUtility.bytesHexString(b_chiptype);
        String str_dealflag = StringUtility.bytesHexString(b_dealflag);
        String str_cardversion = StringUtility.bytesHexString(b_cardversion);
        // The ID is "U", then the check digit, then the ten digits; for "5602000000" this gives
        // "U85602000000".
        String str_strId = "U" + calcCheckDigit(number) + number;
        // Index 17 carries the status as text, so callers can tell status 0 from status 1.
        String str_strd = String.valueOf(bs[0]);
        String[] s = new String[18];
        s[0] = str_time;
        s[1] = str_pos;
        s[2] = str_psam;
        s[3] = str_cardid;
        s[4] = str_cpu;
        s[5] = str_city;
        s[6] = str_old;
        s[7] = str_consume;
        s[8] = str_type;
        s[9] = str_tac;
        s[10] = str_hy;
        s[11] = str_cardflag;
        s[12] = str_valid_date;
        s[13] = str_chiptype;
        s[14] = str_dealflag;
        s[15] = str_cardversion;
        s[16] = str_strId;
        s[17] = str_strd;
        return s;
    }

    @Override
    public String getPsamCardID() {
        byte[] b = getDeviceApi().getPsamId();

        if (b == null || b.length == 0)
            return null;

        if (b[0] != 0) {
            ErrorLog.log(new StringBuilder("getPsamCardID() err:"), b[0], logTag);
            return null;
        }

        // Copies reply bytes 2–8 but converts only the first six of them to hex text.
        byte[] b_ema = Arrays.copyOfRange(b, 2, 9);
        return StringUtility.bytesHexString(b_ema, b_ema.length - 1);
    }


    @Override
    public void cleanFaultCard() {

        getDeviceApi().CleanVar();
    }

    public void setLogEnabled(boolean flag) {
    }

    @Override
    public String getMessage(int code) {
        String err = "";

        // Several codes share each message text, and any unlisted code gets the default text; the
        // code is always appended, so -50 yields its text followed by "(-50)".
        switch (code) {
            case -105:
            case -94:
            case -84:
            case -72:
            case -71:
            case -34:
            case -30:
            case -22:
                err = "无效卡";
                break;
            case -55:
            case -212:
            case -211:
            case -214:
            case -213:
                err = "不在有效期";
                break;
            case -33:
            case -3:
            case -5:
            case -7:
            case -31:
            case -45:
            case -85:
            case -96:
            case -98:
            case -80:
                err = "请重新刷卡";
                break;
            case -62:
            case -61:
                err = "扣款失败，再刷一次";
                break;
            case -65:
            case -63:
                err = "扣款失败，联系公共交通卡客服";
                break;
            case -50:
            case -70:
                err = "余额不足";
                break;
            case -66:
                err = "请重刷故障卡";
                break;
            case -23:
                err = "公交卡不能使用";
                break;
            default:
                err = "扣款失败";
                break;
        }
        return err + "(" + code + ")";
    }


    @Override
    public String cardConsumeConfirm(String time, String dealNumber, String cardNumber) {
        Log.i(logTag, "dealnum=" + dealNumber);
        Log.i(logTag, "cardnum=" + cardNumber);
        Log.i(logTag, "time=" + time);


        Log.i(logTag, "new dealnum=" + dealNumber);

        // The time string is converted like Consume's timestamp; the logging loops below read two
        // deal-number chars and eight card-number chars, so shorter conversions throw before the
        // device is called.
        byte ctime[] = StringUtility.hexString2Bytes(time);
        char dealnum2[] = StringUtility.hexString2Chars(dealNumber);
        char cardnum2[] = StringUtility.hexString2Chars(cardNumber);

        for (int i = 0; i < ctime.length; i++) {
            Log.i(logTag, "ctime[" + i + "]=" + ctime[i]);
        }
        for (int i = 0; i < 2; i++) {
            Log.i(logTag, "dealnum2[" + i + "]=" + (int) dealnum2[i]);
        }
        for (int i = 0; i < 8; i++) {
            Log.i(logTag, "cardnum2[" + i + "]=" + (int) cardnum2[i]);
        }


        if (debug)
            Log.i(logTag, "cardConsumeConfirm");

        byte b[] = getDeviceApi().CardConsumeConfirm(ctime, dealnum2, cardnum2);
        if (b == null || b.length == 0)
            return null;
        // On status 0, byte 1 holds the payload length and the payload starts at byte 2; for
        // example, 00 02 AB CD returns the hex of AB CD. Any other status returns getMessage's
        // text.
        int result = b[0];
        if (result == 0) {
            byte payload[] = new byte[b[1]];
            for (int i = 0; i < b[1]; i++) {
                payload[i] = b[i + 2];
            }
            return StringUtility.bytesHexString(payload);
        }

        return getMessage(result);
    }

    /**
     * 把四位hex的序列号加1，返回新的四位hex
     */
    public final String nextSequenceHex(String hex) {
        // Reads the first four hex chars as a 16-bit value and adds one; "00FF" becomes 256 and is
        // written back as "0100", while "FFFF" wraps to "0000" because only the low 16 bits are
        // kept.
        int value = Integer.parseInt(hex.substring(0, 2), 16) * 256 + Integer.parseInt(hex.substring(2, 4), 16) + 1;
        return bytesToHex(new byte[]{(byte) ((value & 0xff00) >> 8), (byte) (value & 0xff)}, 2);
    }

    public final void writeApiLog() {
        if (!this.logEnabled) {
            return;
        }
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String timestmp = sdf.format(new Date());
        // Appends a timestamped separator to api_log.txt at the external storage root; a newly
        // created file gets mode 0666, and all I/O errors are either swallowed or only logged.
        String path = Environment.getExternalStorageDirectory() + File.separator + "api_log.txt";

        FileOutputStream fosw = null;
        File fw = new File(path);
        if (!fw.exists()) {
            try {
                fw.createNewFile();
                //chmod 0666：可读可写不可执行
                Runtime.getRuntime().exec("chmod 0666 " + fw);
            } catch (Exception e) {
            }
        }
        try {
            fosw = new FileOutputStream(fw, true);
            fosw.write(("\r\n\r\n==========" + timestmp + "========>").getBytes());
            Log.i(this.logTag, "写入日志ok");
        } catch (Exception e) {
            Log.i(this.logTag, "写入日志异常");
            e.printStackTrace();
        } finally {
            if (fosw != null) {
                try {
                    fosw.close();
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Directory that holds the daily logs written by writeLog and pruned by deleteOldLogs.
     */
    public String logDirectory = "/storage/sdcard0/byllog/";
    /**
     * Each writeLog call sets this to the current day's file, and Consume passes it to the device.
     */
    public String logFilePath = "";

    /**
     * Defaults to false, in which case writeApiLog, writeLog and deleteOldLogs all return without
     * touching the file system.
     */
    public boolean logEnabled = false;

    public final void writeLog(String data) {
        if (!this.logEnabled) {
            return;
        }
        Log.i(this.logTag, "writeLog data=" + data);
        File logDir = new File(logDirectory);
        if (!logDir.exists()) {
            logDir.mkdirs();
        }

        // There is one file per day, named yyyyMMdd.txt, so repeated calls on the same day append
        // to the same file; logFilePath is updated even when data is empty.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        String timestmp = sdf.format(new Date());
        logFilePath = logDirectory + timestmp + ".txt";

        FileOutputStream fosw = null;
        File fw = new File(logFilePath);
        if (!fw.exists()) {
            try {
                fw.createNewFile();
                //chmod 0666：可读可写不可执行
                Runtime.getRuntime().exec("chmod 0666 " + fw);
            } catch (Exception e) {
            }
        }
        try {
            // Empty data still creates the day's file but writes nothing to it.
            if (!data.isEmpty()) {
                fosw = new FileOutputStream(fw, true);
                fosw.write(data.getBytes());
                Log.i(this.logTag, "写入日志ok");
            }
        } catch (Exception e) {
            Log.i(this.logTag, "写入日志异常");
            e.printStackTrace();
        } finally {
            if (fosw != null) {
                try {
                    fosw.close();
                } catch (Exception e) {
                }
            }
        }

        // Pruning runs after every write.
        deleteOldLogs();
    }

    public final void deleteOldLogs() {
        if (this.logEnabled) {
            try {
                //只保留最近7个日志文件
                File dir = new File(logDirectory);
                if (dir.exists()) {
                    File files[] = dir.listFiles();
                    // Keeps seven files; with nine present, deleteCount is 2 and the first two
                    // files in sort order are removed.
                    if (files.length > 7) {

                        int deleteCount = files.length - 7;

                        //对文件排序
                        HashMap<Integer, File> tempMap = new HashMap<Integer, File>();
                        for (int i = 0; i < files.length; i++) {
                            String name = files[i].getName();
                            // The key is the numeric part before the first dot; a name with no dot
                            // or no leading number throws, and the outer catch swallows it before
                            // anything is deleted.
                            tempMap.put(Integer.parseInt(name.substring(0, name.indexOf("."))), files[i]);
                        }
                        ArrayList<Map.Entry<Integer, File>> arrList = new ArrayList<Map.Entry<Integer, File>>(tempMap.entrySet());
                        //按value(值)正排序
                        Collections.sort(arrList, new Comparator<Map.Entry<Integer, File>>() {
                            @Override
                            public int compare(Map.Entry<Integer, File> o1, Map.Entry<Integer, File> o2) {
                                //根据值排序
                                return o1.getValue().compareTo(o2.getValue());
                            }
                        });


                        for (Map.Entry<Integer, File> entry : arrList) {
                            entry.getValue().delete();
                            // Decrementing after each delete removes exactly deleteCount entries.
                            if (--deleteCount <= 0) {
                                break;
                            }
                        }


                    }
                }
            } catch (Exception e) {
                if (this.debug) {
                    Log.e(this.logTag, "deleteFile   Exceptione");
                }
            }
        }
    }


    /**
     * Returns null for null or empty input. Otherwise it left-pads to ten characters, reads
     * two-digit decimal pairs from the left and stores them in reverse order, so "0000000256"
     * gives [56, 2, 0, 0, 0]. Input longer than ten characters is not padded and is split into
     * len/2 pairs.
     */
    public final int[] toReversedDigitArray(String cardNumberStr) {
        if (cardNumberStr == null || cardNumberStr.length() == 0) {
            return null;
        }
        for (int i = 10 - cardNumberStr.length(); i > 0; i--) {
            cardNumberStr = "0" + cardNumberStr;
        }

        int len = cardNumberStr.length() / 2;
        int[] digits = new int[len];

        for (int i = 0; i < len; i++) {
            digits[len - 1 - i] = Integer.parseInt(cardNumberStr.substring(i * 2, i * 2 + 2), 10);
        }
        return digits;
    }

    /**
     * Returns null for null input, empty input or fewer than eight characters. Otherwise it
     * weights the first ten digits in the Luhn manner: digits at even indices count as they are,
     * while digits at odd indices are doubled and the digits of the product are summed.
     */
    public final String calcCheckDigit(String cardNumberStr) {
        if (cardNumberStr == null || cardNumberStr.length() == 0) {
            return null;
        }

        int len = cardNumberStr.length();

        if (len < 8) {
            return null;
        }

        int[] digits = new int[len];

        for (int i = 0; i < len; i++) {
            digits[i] = Integer.parseInt(cardNumberStr.substring(i, i + 1), 10);
        }
        //构造带校验位的卡内号

        //奇数位置取双倍
        int oddNumSum = 0;
        // For "5602000000", the even indices sum to 5, and the odd indices give 6 doubled to 12
        // (adding 3) and 2 doubled to 4; the total is 12, so the check digit is (10-2)%10 = 8.
        for (int i = 0; i < 10; i++) {
            if (i % 2 != 0) {
                //双倍
                int doubledTemp = digits[i] * 2;

                if (doubledTemp >= 10) {
                    int first = doubledTemp / 10;     //This is the top digit.
                    int second = doubledTemp % 10;    //This is the bottom digit.
                    oddNumSum += first;
                    oddNumSum += second;
                } else {
                    oddNumSum += doubledTemp;
                }
            } else {
                oddNumSum += digits[i];
            }
        }

        // The result ranges from 0 to 9; a sum ending in 0 yields "0".
        int checkDigit = (10 - (oddNumSum % 10)) % 10;
        return checkDigit + "";
    }
}
