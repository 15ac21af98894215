/*
 * Drives temperature-logging tags through the UHF device, exposed as a lazily created shared
 * instance. Most operations take a bank, pointer, bit count and hex pattern to select tags, check
 * them the same way and pass the bytes to a matching native call, where a result of 0 means
 * success. Short forms fill in bank 0x01 (or 0x00 for the multi-read and voltage reads) with no
 * pattern. Inventory results reach callers through setInventoryCallback. It wraps the listener,
 * decodes a temperature and status from each tag's user data, then forwards a TagReadResult.
 */
package com.rscja.team.qcom.custom;

import com.rscja.custom.UHFTemperatureTagsAPI;
import com.rscja.custom.interfaces.IUHFTemperatureTagsAPI;
import com.rscja.deviceapi.RFIDWithUHFA4;
import com.rscja.deviceapi.entity.UHFTAGInfo;
import com.rscja.deviceapi.exception.ConfigurationException;
import com.rscja.deviceapi.interfaces.IUHFInventoryCallback;
import com.rscja.team.mtk.custom.ByteCountUtil;
import com.rscja.utility.StringUtility;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class QcomUhfTemperatureApi extends RFIDWithUHFA4 implements IUHFTemperatureTagsAPI {
    public static QcomUhfTemperatureApi instance;
    /**
     * Read on every inventory event by the wrapper registered in setInventoryCallback, so
     * replacing it changes the listener without registering again.
     */
    public UHFTemperatureTagsAPI.IUHFInventoryTempCallback tempCallback;

    public QcomUhfTemperatureApi() throws ConfigurationException {
        super();
    }

    /**
     * Unlike the other custom APIs, a failed construction is rethrown as a RuntimeException rather
     * than leaving null.
     */
    public synchronized static QcomUhfTemperatureApi getInstance() {
        if (instance == null) {
            synchronized (QcomUhfTemperatureApi.class) {
                if (instance == null) {
                    try {
                        instance = new QcomUhfTemperatureApi();
                    } catch (ConfigurationException e) {
                        throw new RuntimeException(e);
                    }
                }
            }
        }
        return instance;
    }

    /**
     * cnt is a bit count, rounded up to whole bytes: 12 bits need 2 bytes, 16 bits need 2.
     * data must hold at least that many bytes as counted by ByteCountUtil, otherwise this
     * returns false without calling the device. A cnt of zero or less becomes 0 with a
     * one-byte "00" pattern. Only a native result of 0 counts as success.
     */
    @Override
    public boolean initRegFile(int bank, int ptr, int cnt, String data) {
        byte[] userData = null;
        if (cnt > 0) {
            if (StringUtility.isEmpty(data)) return false;
            int len = cnt / 8 + (cnt % 8 == 0 ? 0 : 1);
            if (ByteCountUtil.countBytes(data, " ", "", 2) < len) {
                return false;
            }
        } else {
            cnt = 0;
            data = "00";
        }
        userData = StringUtility.hexStringToBytes(data);
        int result = getDeviceAPI().UHFInitRegFile((char) bank, ptr, cnt, userData);
        return result == 0;
    }

    @Override
    public boolean readTagTemp(int bank, int ptr, int cnt, String data, float[] temperatures) {
        byte[] userData = null;
        if (cnt > 0) {
            if (StringUtility.isEmpty(data)) return false;
            int len = cnt / 8 + (cnt % 8 == 0 ? 0 : 1);
            if (ByteCountUtil.countBytes(data, " ", "", 2) < len) {
                return false;
            }
        } else {
            cnt = 0;
            data = "00";
        }
        // With no array supplied, a fresh 10-element array receives the readings instead. Those
        // values stay local, so the caller gets only the success flag.
        if (temperatures == null || temperatures.length == 0) {
            temperatures = new float[10];
        }

        userData = StringUtility.hexStringToBytes(data);
        int result = getDeviceAPI().UHFReadTagTemp((char) bank, ptr, cnt, userData, temperatures);
        return result == 0;
    }

    @Override
    public boolean startLogging(float minTemperature, float maxTemperature, int logInterval, int areaTempTimes) {
        // Default form: bank 0x01 with no user-bank filter.
        return startLogging(0x01, 0, 0, "00", minTemperature, maxTemperature, logInterval, areaTempTimes);
    }

    @Override
    public boolean startLogging(int bank, int ptr, int cnt, String data, float minTemperature, float maxTemperature, int logInterval, int areaTempTimes) {
        byte[] userData = null;
        if (cnt > 0) {
            if (StringUtility.isEmpty(data)) return false;
            int len = cnt / 8 + (cnt % 8 == 0 ? 0 : 1);
            if (ByteCountUtil.countBytes(data, " ", "", 2) < len) {
                return false;
            }
        } else {
            cnt = 0;
            data = "00";
        }
        userData = StringUtility.hexStringToBytes(data);

        int result = getDeviceAPI().UHFStartLogging(bank, ptr, cnt, userData, minTemperature, maxTemperature, logInterval, areaTempTimes);
        return result == 0;
    }

    @Override
    public boolean stopLogging(String logID) {
        return stopLogging(0x01, 0, 0, "00", logID);
    }

    @Override
    public boolean stopLogging(int bank, int ptr, int cnt, String data, String logID) {
        // A log ID that is empty or not hex makes the method return false without checking the
        // pattern.
        if (!StringUtility.isEmpty(logID) && StringUtility.isHexNumberRex(logID)) {
            byte[] userData = null;
            if (cnt > 0) {
                if (StringUtility.isEmpty(data)) return false;
                int len = cnt / 8 + (cnt % 8 == 0 ? 0 : 1);
                if (ByteCountUtil.countBytes(data, " ", "", 2) < len) {
                    return false;
                }
            } else {
                cnt = 0;
                data = "00";
            }
            userData = StringUtility.hexStringToBytes(data);

            // log id is little-endian in the hex string
            byte[] idBytes = StringUtility.hexStringToBytes(logID);
            if (idBytes == null || idBytes.length < 4) return false;
            // The first four bytes are combined low byte first, so "78563412" gives 0x12345678.
            // Any bytes after the fourth are ignored.
            long id = ((idBytes[3] & 0xFF) << 24) | ((idBytes[2] & 0xFF) << 16) | ((idBytes[1] & 0xFF) << 8) | (idBytes[0] & 0xFF);

            int result = getDeviceAPI().UHFStopLogging(bank, ptr, cnt, userData, id);
            return result == 0;
        }
        return false;
    }

    @Override
    public List<UHFTemperatureTagsAPI.TagState> checkTagState() {
        return checkTagState(0x01, 0, 0, "00");
    }

    @Override
    public List<UHFTemperatureTagsAPI.TagState> checkTagState(int bank, int ptr, int cnt, String data) {
        byte[] userData = null;
        if (cnt > 0) {
            if (StringUtility.isEmpty(data)) return null;
            int len = cnt / 8 + (cnt % 8 == 0 ? 0 : 1);
            if (ByteCountUtil.countBytes(data, " ", "", 2) < len) {
                return null;
            }
        } else {
            cnt = 0;
            data = "00";
        }
        userData = StringUtility.hexStringToBytes(data);

        int check = getDeviceAPI().UHFCheckOpMode(bank, ptr, cnt, userData);
        // The native result is read as bit flags when positive. For example, 0x0900 sets 0x0100
        // and 0x0800, giving BATTERY_VOLTAGE_HIGH and TEMPERATURE_PROCESS_INTERRUPTED. Other bits
        // are ignored.
        if (check > 0) {
            ArrayList<UHFTemperatureTagsAPI.TagState> mList = new ArrayList<UHFTemperatureTagsAPI.TagState>();
            if ((check & 0x0100) == 0x0100) {
                mList.add(UHFTemperatureTagsAPI.TagState.BATTERY_VOLTAGE_HIGH);
            }
            if ((check & 0x0200) == 0x0200) {
                mList.add(UHFTemperatureTagsAPI.TagState.LIGHT_INTENSITY_HIGH);
            }
            if ((check & 0x0800) == 0x0800) {
                mList.add(UHFTemperatureTagsAPI.TagState.TEMPERATURE_PROCESS_INTERRUPTED);
            }
            if ((check & 0x1000) == 0x1000) {
                mList.add(UHFTemperatureTagsAPI.TagState.MEASURING_TEMPERATURE);
            }
            // The caller never sees an empty list. It gets null when the check is zero or
            // negative, when the pattern is rejected, or when none of the four known bits is set.
            if (mList.size() == 0) return null;
            return mList;
        }

        return null;
    }

    @Override
    public boolean setEPCAndTemperatureMode() {
        //设置盘点模式
        int result = getDeviceAPI().UHFSetEPCUserMode((char) 0x03, 0, 0, 0, 0);
        return result == 0;
    }

    @Override
    public void setInventoryCallback(UHFTemperatureTagsAPI.IUHFInventoryTempCallback callback) {
        tempCallback = callback;
        // Registers the wrapper through the base callback overload. That overload is the only path
        // by which tags reach tempCallback.
        setInventoryCallback(new IUHFInventoryCallback() {
            @Override
            public void callback(UHFTAGInfo tag) {
                if (tempCallback == null) return;
                if (tag == null) return;

                UHFTemperatureTagsAPI.TagReadResult result = new UHFTemperatureTagsAPI.TagReadResult();
                result.tagInfo = tag;
                // A tag without user data is still reported, with valid false and no temperature
                // or status.
                if (tag.getUser() == null || tag.getUser().length() == 0) {
                    result.valid = false;
                    tempCallback.callback(result);
                    return;
                }
                byte[] user = StringUtility.hexString2Bytes(tag.getUser());
                // The 10-bit raw value is the low two bits of user byte 1 above all of byte 0. For
                // example, bytes 65 00 give 101, which convert10BitFloat turns into 25.25. The
                // user data needs at least four bytes for the status read below.
                int temp = ((user[1] & 0x3) << 8) | (user[0] & 0xff);

                result.valid = true;
                result.temperature = convert10BitFloat(temp);
                // The status is byte 2 with the low seven bits of byte 3 above it; the top bit of
                // byte 3 is dropped.
                result.status = (user[2] & 0x00ff) | ((user[3] & 0x007f) << 8);

                // The raw user hex is cleared once decoded, so tagInfo carries only the EPC-side
                // fields to the listener.
                tag.setUser(null);
                tempCallback.callback(result);
            }
        });
    }

    @Override
    public UHFTemperatureTagsAPI.TemperatureResult readMultipleTemperature(int bank, int ptr, int cnt, String data, int startTagIndex, int readCount) {
        byte[] userData = null;
        if (cnt > 0) {
            if (StringUtility.isEmpty(data)) return null;
            int len = cnt / 8 + (cnt % 8 == 0 ? 0 : 1);
            if (ByteCountUtil.countBytes(data, " ", "", 2) < len) {
                return null;
            }
        } else {
            cnt = 0;
            data = "00";
        }
        userData = StringUtility.hexStringToBytes(data);
        int[] remainTags = new int[1];
        int[] count = new int[1];
        // The native call fills at most 50 readings. The result is trimmed to the count it
        // reports, and remainTags is returned as tagIndex.
        float[] temperature = new float[50];
        int result = getDeviceAPI().UHFReadMultiTemp(bank, ptr, cnt, userData, startTagIndex, readCount, remainTags, count, temperature);
        if (result == 0) {
            // Only the first count[0] entries of the 50-slot buffer are copied, so unfilled slots
            // never reach the caller.
            float[] temp = Arrays.copyOf(temperature, count[0]);
            UHFTemperatureTagsAPI.TemperatureResult temperatureResult = new UHFTemperatureTagsAPI.TemperatureResult();
            temperatureResult.tagCount = count[0];
            temperatureResult.tagIndex = remainTags[0];
            temperatureResult.temperatures = temp;
            return temperatureResult;
        } else {
            return null;
        }
    }

    @Override
    public UHFTemperatureTagsAPI.TemperatureResult readMultipleTemperature(int startTagIndex, int readCount) {
        // Null data is accepted here because a zero cnt replaces it with "00".
        return readMultipleTemperature(0x00, 0, 0, null, startTagIndex, readCount);
    }

    @Override
    public boolean readTagVoltage(int bank, int ptr, int cnt, String data, float[] voltages) {
        byte[] userData = null;
        if (cnt > 0) {
            if (StringUtility.isEmpty(data)) return false;
            int len = cnt / 8 + (cnt % 8 == 0 ? 0 : 1);
            if (ByteCountUtil.countBytes(data, " ", "", 2) < len) {
                return false;
            }
        } else {
            cnt = 0;
            data = "00";
        }
        userData = StringUtility.hexStringToBytes(data);
        int result = getDeviceAPI().UHFReadTagVoltage(bank, ptr, cnt, userData, voltages);
        return result == 0;
    }

    @Override
    public boolean readTagVoltage(float[] voltages) {
        return readTagVoltage(0x00, 0, 0, null, voltages);
    }

    // upper 8 bits are the signed integer part, lower 2 bits quarter degrees
    public final float convert10BitFloat(int value) {
        // Bits 2 to 9 are cast to a signed byte, and the low two bits add quarter degrees on
        // either sign. For example, 101 gives 25 + 0.25 = 25.25, and 0x3FF gives -1 + 0.75 =
        // -0.25.
        float result = (byte) (value >> 2);
        if (result >= 0) {
            result += 0.25f * (float) (value & 0x03);
        } else {
            result += 0.25f * (float) (value & 0x03);
        }

        return result;
    }
}
