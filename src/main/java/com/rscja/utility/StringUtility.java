package com.rscja.utility;

import java.util.List;
import java.util.regex.Pattern;

/**
 * String, hex and byte helpers shared by all parts, and the common log tag prefix and debug flag.
 * Hex text is written in upper case with no separators, one pair of digits per byte ("0AFF"); hex
 * text is read in either case, and an odd last digit is dropped.
 */
public class StringUtility {

    /** Prefix of the log tags, e.g. TAG_PREFIX + "UHF" gives "DeviceAPI_UHF". */
    public static final String TAG_PREFIX = "DeviceAPI_";
    /** The same prefix under the names other callers read it by. */
    public static final String tagPrefix = TAG_PREFIX;

    /** Switch of the extra debug output of the readers. */
    public static final boolean DEBUG = false;
    public static final boolean debug = DEBUG;

    private static final Pattern HEX_NUMBER = Pattern.compile("^[0-9a-fA-F]+$");
    private static final Pattern OCT_NUMBER = Pattern.compile("^[0-7]+$");
    private static final Pattern DECIMAL = Pattern.compile("^[0-9]+$");
    private static final Pattern NUMBER = Pattern.compile("^-?[0-9]+(\\.[0-9]+)?$");
    private static final Pattern IP = Pattern.compile(
            "^((25[0-5]|2[0-4][0-9]|1[0-9][0-9]|[1-9]?[0-9])\\.){3}(25[0-5]|2[0-4][0-9]|1[0-9][0-9]|[1-9]?[0-9])$");

    private static final char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();

    /** True for null or "". */
    public static boolean isEmpty(CharSequence str) {
        return str == null || str.length() == 0;
    }

    /** True for one or more hex digits. */
    public static boolean isHexNumberRex(String str) {
        return str != null && HEX_NUMBER.matcher(str).matches();
    }

    /** True for one or more octal digits. */
    public static boolean isOctNumberRex(String str) {
        return str != null && OCT_NUMBER.matcher(str).matches();
    }

    /** True for one or more decimal digits. */
    public static boolean isDecimal(String str) {
        return str != null && DECIMAL.matcher(str).matches();
    }

    /** True for a decimal number with an optional minus sign and fraction, e.g. "-12.5". */
    public static boolean isNum(String str) {
        return str != null && NUMBER.matcher(str).matches();
    }

    /** True for a dotted IPv4 address with four parts of 0 to 255. */
    public static boolean isIP(String str) {
        return str != null && IP.matcher(str).matches();
    }

    /** "192.168.1.10" gives {192, 168, 1, 10}. */
    public static byte[] ipToBytes(String ip) {
        String[] parts = ip.split("\\.");
        byte[] bytes = new byte[parts.length];
        for (int i = 0; i < parts.length; i++) {
            bytes[i] = (byte) Integer.parseInt(parts[i].trim());
        }
        return bytes;
    }

    public static String byte2HexString(byte b) {
        return new String(new char[]{HEX_DIGITS[(b >> 4) & 0x0F], HEX_DIGITS[b & 0x0F]});
    }

    /** The low byte of the char as two hex digits. */
    public static String char2HexString(char c) {
        return byte2HexString((byte) c);
    }

    /** length bytes from offset as hex. */
    public static String bytes2HexString(byte[] data, int offset, int length) {
        StringBuilder sb = new StringBuilder(length * 2);
        for (int i = offset; i < offset + length; i++) {
            sb.append(HEX_DIGITS[(data[i] >> 4) & 0x0F]).append(HEX_DIGITS[data[i] & 0x0F]);
        }
        return sb.toString();
    }

    public static String bytes2HexString(byte[] data, int length) {
        return bytes2HexString(data, 0, length);
    }

    public static String bytes2HexString(byte[] data) {
        return bytes2HexString(data, 0, data.length);
    }

    public static String bytes2HexString2(byte[] data, int length) {
        return bytes2HexString(data, 0, length);
    }

    public static String bytesHexString(byte[] data, int length) {
        return bytes2HexString(data, 0, length);
    }

    public static String bytesHexString(byte[] data) {
        return bytes2HexString(data, 0, data.length);
    }

    public static String bytesHexString(List<Byte> data) {
        StringBuilder sb = new StringBuilder(data.size() * 2);
        for (Byte b : data) {
            sb.append(byte2HexString(b));
        }
        return sb.toString();
    }

    public static String bytesToHexString(byte[] data, int length) {
        return bytes2HexString(data, 0, length);
    }

    /** The low byte of each of the first length chars as hex. */
    public static String chars2HexString(char[] data, int length) {
        StringBuilder sb = new StringBuilder(length * 2);
        for (int i = 0; i < length; i++) {
            sb.append(char2HexString(data[i]));
        }
        return sb.toString();
    }

    /** "0AFF" gives {0x0A, (byte) 0xFF}; an odd last digit is dropped. */
    public static byte[] hexString2Bytes(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) ((Character.digit(hex.charAt(2 * i), 16) << 4)
                    | Character.digit(hex.charAt(2 * i + 1), 16));
        }
        return bytes;
    }

    public static byte[] hexStringToBytes(String hex) {
        return hexString2Bytes(hex);
    }

    /** Like hexString2Bytes, one char (0 to 255) per byte, the form the device calls take. */
    public static char[] hexString2Chars(String hex) {
        byte[] bytes = hexString2Bytes(hex);
        return bytesTochars(bytes, bytes.length);
    }

    /** The first length bytes as chars of 0 to 255. */
    public static char[] bytesTochars(byte[] data, int length) {
        char[] chars = new char[length];
        for (int i = 0; i < length; i++) {
            chars[i] = (char) (data[i] & 0xFF);
        }
        return chars;
    }

    /** The low byte of each of the first length chars. */
    public static byte[] charsTobytes(char[] data, int length) {
        byte[] bytes = new byte[length];
        for (int i = 0; i < length; i++) {
            bytes[i] = (byte) data[i];
        }
        return bytes;
    }

    /** Four bytes, high byte first: 1078 gives {0, 0, 0x04, 0x36}. */
    public static byte[] int2Bytes(int value) {
        return new byte[]{(byte) (value >> 24), (byte) (value >> 16), (byte) (value >> 8), (byte) value};
    }

    /**
     * Four bytes as the device's native code lays an int out, low byte first:
     * {0x36, 0x04, 0, 0} gives 1078.
     */
    public static int bytesToInt(byte[] data) {
        return (data[0] & 0xFF) | ((data[1] & 0xFF) << 8) | ((data[2] & 0xFF) << 16) | ((data[3] & 0xFF) << 24);
    }

    /** The bytes as an unsigned number, high byte first: {0, 0, 0x04, 0xD2} gives 1234. */
    public static long byteArrayTolong(byte[] data) {
        long value = 0;
        for (byte b : data) {
            value = (value << 8) | (b & 0xFF);
        }
        return value;
    }

    /** Eight '0'/'1' characters, the first the highest bit: "00000101" gives 5. */
    public static byte BitToByte(String bits) {
        return (byte) Integer.parseInt(bits, 2);
    }
}
