/*
 * Drives the 125 kHz card module through the shared DeviceAPI natives, keeping one instance built
 * from the LF configuration. init or initWithNeedleTag opens the port and sets the power flag, and
 * free closes the port. Between them, each card-specific method hands its type number to read,
 * readHex or write. read strips the status and length header from the native reply, readHex turns
 * those bytes into hex, and readAnimalTags and getUIDWithHID decode them into numbers.
 */
package com.rscja.team.qcom.deviceapi;

import com.rscja.custom.LogUtil;
import com.rscja.deviceapi.entity.AnimalEntity;
import com.rscja.deviceapi.exception.ConfigurationException;
import com.rscja.deviceapi.interfaces.IRFIDWithLF;
import com.rscja.team.qcom.DeviceConfiguration_qcom;
import com.rscja.utility.StringUtility;

import java.util.Arrays;

/**
 * The low-frequency (125 kHz) module of QCOM terminals. Each card family is read by its type
 * number in the module: replies are [status, length, data], status 0 meaning a card answered
 * within the time-out.
 */
public class QcomLFDeviceFactory extends PowerSwitchable implements IRFIDWithLF {

    public static final String TAG = "DeviceAPI_LF";
    /**
     * Type numbers passed unchanged to EM125k_read and EM125k_write to pick the card family.
     */
    public static final int ID_CARD = 0, ANIMAL = 1, HITAG_S = 2, EM4305 = 3, HID = 4, HITAG_S_UID = 5,
            EM4450_UID = 6, NEEDLE = 7, HITAG_1 = 8;
    public static QcomLFDeviceFactory instance = null;
    public DeviceConfiguration_qcom config;

    public QcomLFDeviceFactory() throws ConfigurationException {
        // A ConfigurationException here propagates out of getInstance and leaves instance null, so
        // a later call tries again.
        config = DeviceConfiguration_qcom.builderLFConfiguration();
    }

    public static synchronized QcomLFDeviceFactory getInstance() throws ConfigurationException {
        if (instance == null) {
            instance = new QcomLFDeviceFactory();
        }
        return instance;
    }

    /** mode 0 reads cards, 1 needle tags. */
    public final synchronized boolean init(int mode) {
        // The configuration supplies the port settings; only a return of 0 counts as success and
        // turns the power flag on.
        int ret = DeviceAPI.getInstance().EM125k_init(config.getDeviceName(), config.getUart(), config.getBaudrate(), mode);
        if (ret == 0) {
            setPowerOn(true);
            return true;
        }
        LogUtil.log("init() err:", ret, TAG);
        return false;
    }

    @Override
    public boolean init() {
        return init(0);
    }

    @Override
    public boolean initWithNeedleTag() {
        return init(1);
    }

    @Override
    public synchronized boolean free() {
        // The power flag is cleared only when the native free returns 0; otherwise it keeps its
        // value.
        int ret = DeviceAPI.getInstance().EM125k_free(config.getDeviceName());
        if (ret == 0) {
            setPowerOn(false);
            return true;
        }
        LogUtil.log("free() err:", ret, TAG);
        return false;
    }

    /** The data of the reply, or null when no card of that type answered. */
    public final byte[] read(int type, int timeOut) {
        char[] reply = DeviceAPI.getInstance().EM125k_read(type, timeOut);
        // A one-element reply fails the length test and its status is logged; a null or empty
        // reply logs -1.
        if (reply == null || reply.length < 2 || reply[0] != 0) {
            LogUtil.log("read() err:", reply == null || reply.length == 0 ? -1 : reply[0], TAG);
            return null;
        }
        // reply[1] is the data length, so [0, 3, 0x12, 0x34, 0x56] yields 12 34 56; if reply[1]
        // exceeds what the reply holds, copyOfRange pads the copy with zero chars.
        char[] data = Arrays.copyOfRange(reply, 2, 2 + reply[1]);
        return StringUtility.charsTobytes(data, data.length);
    }

    public final String readHex(int type, int timeOut) {
        byte[] data = read(type, timeOut);
        return data == null ? null : StringUtility.bytes2HexString(data, data.length);
    }

    public final boolean write(int type, int timeOut, String hex) {
        // Odd-length hex is refused before conversion, since each byte needs two digits.
        if (!StringUtility.isHexNumberRex(hex) || hex.length() % 2 != 0) {
            return false;
        }
        char[] data = StringUtility.hexString2Chars(hex);
        // True only when the native write returns 0.
        return DeviceAPI.getInstance().EM125k_write(type, timeOut, data, data.length) == 0;
    }

    @Override
    public String getHardwareVersion() {
        char[] reply = DeviceAPI.getInstance().EM125k_GetVer();
        if (reply == null || reply.length < 2 || reply[0] != 0) {
            return null;
        }
        // Here a length byte beyond the reply makes the String constructor throw instead of
        // padding.
        return new String(reply, 2, reply[1]);
    }

    @Override
    public String readDataWithIDCard(int timeOut) {
        return readHex(ID_CARD, timeOut);
    }

    /**
     * An FDX-B tag answers its 10-bit country code and 38-bit national id in 6 bytes, country
     * first, both big endian: 999 and 123456789012 read "999" and "123456789012".
     */
    @Override
    public AnimalEntity readAnimalTags(int timeOut) {
        byte[] data = read(ANIMAL, timeOut);
        if (data == null || data.length < 6) {
            return null;
        }
        // Only the first 6 bytes build the number; any extra bytes still appear in the hex string.
        long bits = 0;
        for (int i = 0; i < 6; i++) {
            bits = (bits << 8) | (data[i] & 0xFF);
        }
        // The top 10 bits can reach 1023, so the country can have 4 digits; 2^38-1 has 12 digits,
        // so the national id always fits its 12-digit field.
        String country = String.format("%03d", bits >>> 38);
        String national = String.format("%012d", bits & ((1L << 38) - 1));
        return new AnimalEntity(country, national, StringUtility.bytes2HexString(data, data.length));
    }

    @Override
    public String readDataWithHitagS(int timeOut) {
        return readHex(HITAG_S, timeOut);
    }

    @Override
    public boolean writeDataWithHitagS(int timeOut, String data) {
        return write(HITAG_S, timeOut, data);
    }

    @Override
    public String readDataWith4305Card(int timeOut) {
        return readHex(EM4305, timeOut);
    }

    @Override
    public boolean writeDataWith4305Card(int timeOut, String data) {
        return write(EM4305, timeOut, data);
    }

    /** The 4 bytes of the HID card as a number, big endian; -1 when none answers. */
    @Override
    public int getUIDWithHID() {
        // The UID readers pass 0 as the time-out.
        byte[] data = read(HID, 0);
        if (data == null || data.length < 4) {
            return -1;
        }
        // A first byte of 0x80 or more gives a negative result; FF FF FF FF gives -1, the same
        // value returned when no card answers.
        return (data[0] & 0xFF) << 24 | (data[1] & 0xFF) << 16 | (data[2] & 0xFF) << 8 | (data[3] & 0xFF);
    }

    @Override
    public String getUIDWithHitagS() {
        return readHex(HITAG_S_UID, 0);
    }

    @Override
    public String getUIDWith4450Card() {
        return readHex(EM4450_UID, 0);
    }

    @Override
    public String readWithNeedleTag() {
        return readHex(NEEDLE, 0);
    }

    @Override
    public int configFDXTag(char[] password, char[] animalData) {
        // The native result is returned as is, without the 0-means-success conversion used
        // elsewhere.
        return DeviceAPI.getInstance().EM125k_ConfigFDX(password, animalData);
    }

    @Override
    public String EM125k_ReadHitag1() {
        return readHex(HITAG_1, 0);
    }
}
