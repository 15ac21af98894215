/*
 * Exposes temperature-logging tag commands over a BLE-connected UHF reader. Each command method
 * checks an optional tag filter (memory bank, start pointer, bit length cnt and hex data) and has
 * the shared TemperatureProtocolParser build a request frame. It sends the frame with
 * sendAndReceive and lets the same parser decode the reply frame; a missing reply gives false or
 * null. Inventory works by wrapping the caller's temperature callback in a plain tag callback,
 * which decodes temperature and status from the first user bytes. One instance is kept and handed
 * out by getInstance.
 */
package com.rscja.team.qcom.custom;

import android.util.Log;

import com.rscja.custom.UHFTemperatureTagsAPI;
import com.rscja.custom.interfaces.IUHFProtocolParseBLE;
import com.rscja.custom.interfaces.IUHFTemperatureTagsAPI;
import com.rscja.deviceapi.entity.UHFTAGInfo;
import com.rscja.deviceapi.interfaces.IUHFInventoryCallback;
import com.rscja.team.mtk.custom.ByteCountUtil;
import com.rscja.team.qcom.deviceapi.TemperatureProtocolParser;
import com.rscja.team.qcom.deviceapi.UhfBleDevice;
import com.rscja.team.qcom.uhfhandler.UhfDataHandleBase.CmdInfo;
import com.rscja.utility.StringUtility;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class UHFTemperatureTagsBLEAPI extends UhfBleDevice implements IUHFTemperatureTagsAPI {

    private String TAG = "TemperatureAPI";
    /**
     * Builds the request frame and parses the response frame for every command here; it is set
     * once in the constructor.
     */
    protected IUHFProtocolParseBLE uhfProtocolParse = null;

    private static UHFTemperatureTagsBLEAPI single = null;

    /**
     * Caller's callback, read by the wrapper that setInventoryCallback installs on each delivered
     * tag.
     */
    private UHFTemperatureTagsAPI.IUHFInventoryTempCallback iuhfInventoryTempCallback;

    private UHFTemperatureTagsBLEAPI() {
        super();

        uhfProtocolParse = TemperatureProtocolParser.getInstance();

    }

    /**
     * 单实例
     *
     * @return
     */
    public synchronized static UHFTemperatureTagsBLEAPI getInstance() {
        // Created on the first call and reused by every later call.
        if (null == single) {
            synchronized (UHFTemperatureTagsBLEAPI.class) {
                if (null == single) {
                    single = new UHFTemperatureTagsBLEAPI();
                }
            }
        }
        return single;
    }

    @Override
    public boolean initRegFile(int bank, int ptr, int cnt, String data) {
        // cnt is a filter length in bits and is rounded up to whole bytes. For example, 12 bits
        // need 2 bytes, so data must hold at least 2 bytes as counted by ByteCountUtil, or the
        // call fails. A cnt of 0 or less disables the filter and sends one 00 byte with length 0.
        // Each filtered command below repeats this check.
        if (cnt > 0) {
            if (StringUtility.isEmpty(data)) {
                return false;
            }
            int byteNum = cnt / 8;
            byteNum += (cnt % 8 == 0 ? 0 : 1);
            if (ByteCountUtil.countBytes(data, " ", "", 2) < byteNum) {
                return false;
            }
        } else {
            data = "00";
            cnt = 0;
        }
        Log.e(TAG, "initRegFile bank: " + (char) bank);
        byte[] tempDatas = StringUtility.hexStringToBytes(data);
        // The bank is passed as a char to the request builder. The result is whatever the parser
        // reads from the reply frame.
        CmdInfo dataInfo = sendAndReceive(uhfProtocolParse.initRegFileRequest((char) bank, ptr, cnt, tempDatas), TimeOut);
        Log.e(TAG, "data： " + dataInfo);
        if (dataInfo != null) {
            return uhfProtocolParse.initRegFileResponse(dataInfo.frame);
        }
        return false;
    }

    @Override
    public boolean readTagTemp(int bank, int ptr, int cnt, String data, float[] temperatures) {

        if (cnt > 0) {
            if (StringUtility.isEmpty(data)) {
                return false;
            }
            int byteNum = cnt / 8;
            byteNum += (cnt % 8 == 0 ? 0 : 1);
            if (ByteCountUtil.countBytes(data, " ", "", 2) < byteNum) {
                return false;
            }
        } else {
            data = "00";
            cnt = 0;
        }

        // A null or empty array is replaced by a 10-element one before the request, so the parser
        // always gets an array to write into.
        if (temperatures == null || temperatures.length == 0) {
            temperatures = new float[10];
        }

        byte[] tempDatas = StringUtility.hexStringToBytes(data);
        CmdInfo dataInfo = sendAndReceive(uhfProtocolParse.readTagTempRequest((char) bank, ptr, cnt, tempDatas), TimeOut);
        if (dataInfo != null) {
            return uhfProtocolParse.readTagTempResponse(dataInfo.frame, temperatures);
        }
        return false;
    }

    @Override
    public boolean startLogging(float minTemperature, float maxTemperature, int logInterval, int areaTempTimes) {
        // Unfiltered form: passes bank 1, pointer 0, bit length 0 and data 00 to the full
        // overload.
        return startLogging(1, 0, 0, "00", minTemperature, maxTemperature, logInterval, areaTempTimes);
    }

    @Override
    public boolean startLogging(int bank, int ptr, int cnt, String data, float minTemperature, float maxTemperature, int logInterval, int areaTempTimes) {
        if (cnt > 0) {
            if (StringUtility.isEmpty(data)) {
                return false;
            }
            int byteNum = cnt / 8;
            byteNum += (cnt % 8 == 0 ? 0 : 1);
            if (ByteCountUtil.countBytes(data, " ", "", 2) < byteNum) {
                return false;
            }
        } else {
            data = "00";
            cnt = 0;
        }
        byte[] tempDatas = StringUtility.hexStringToBytes(data);
        CmdInfo dataInfo = sendAndReceive(uhfProtocolParse.startLoggingRequest(bank, ptr, cnt, tempDatas, minTemperature, maxTemperature, logInterval, areaTempTimes), TimeOut);
        if (dataInfo != null) {
            return uhfProtocolParse.startLoggingResponse(dataInfo.frame);
        }
        return false;
    }

    @Override
    public boolean stopLogging(String password) {
        return false;
    }

    @Override
    public boolean stopLogging(int bank, int ptr, int cnt, String data, String password) {
        // The password must be non-empty hex, or nothing is sent and false is returned. It is
        // converted to bytes and sent with the filter data.
        if (!StringUtility.isEmpty(password) && StringUtility.isHexNumberRex(password)) {
            if (cnt > 0) {
                if (StringUtility.isEmpty(data)) {
                    return false;
                }
                int byteNum = cnt / 8;
                byteNum += (cnt % 8 == 0 ? 0 : 1);
                if (ByteCountUtil.countBytes(data, " ", "", 2) < byteNum) {
                    return false;
                }
            } else {
                data = "00";
                cnt = 0;
            }
            byte[] tempDatas = StringUtility.hexStringToBytes(data);
            byte[] pwdDatas = StringUtility.hexStringToBytes(password);
            CmdInfo dataInfo = sendAndReceive(uhfProtocolParse.stopLoggingRequest(bank, ptr, cnt, tempDatas, pwdDatas), TimeOut);
            if (dataInfo != null) {
                return uhfProtocolParse.stopLoggingResponse(dataInfo.frame);
            }
        }
        return false;
    }

    @Override
    public List<UHFTemperatureTagsAPI.TagState> checkTagState() {
        // Unfiltered form with bank 1, pointer 0, bit length 0 and data 00.
        return checkTagState(1, 0, 0, "00");
    }

    @Override
    public List<UHFTemperatureTagsAPI.TagState> checkTagState(int bank, int ptr, int cnt, String data) {
        if (cnt > 0) {
            if (StringUtility.isEmpty(data)) {
                return null;
            }
            int byteNum = cnt / 8;
            byteNum += (cnt % 8 == 0 ? 0 : 1);
            if (ByteCountUtil.countBytes(data, " ", "", 2) < byteNum) {
                return null;
            }
        } else {
            data = "00";
            cnt = 0;
        }
        byte[] tempDatas = StringUtility.hexStringToBytes(data);
        CmdInfo dataInfo = sendAndReceive(uhfProtocolParse.checkTagStateRequest(bank, ptr, cnt, tempDatas), TimeOut);
        if (dataInfo != null) {
            // The reply is reduced to a flag word, and only bits 0x100, 0x200, 0x800 and 0x1000
            // map to states. For example, flags 0x900 yield BATTERY_VOLTAGE_HIGH and
            // TEMPERATURE_PROCESS_INTERRUPTED. A flag word of 0 or less, or one with none of these
            // bits set, returns null rather than an empty list.
            int flags = uhfProtocolParse.checkTagStateResponse(dataInfo.frame);
            if (flags > 0) {
                List<UHFTemperatureTagsAPI.TagState> tagStateList = new ArrayList<>();
                if ((flags & 0x100) == 0x100) {
                    tagStateList.add(UHFTemperatureTagsAPI.TagState.BATTERY_VOLTAGE_HIGH);
                }
                if ((flags & 0x200) == 0x200) {
                    tagStateList.add(UHFTemperatureTagsAPI.TagState.LIGHT_INTENSITY_HIGH);
                }
                if ((flags & 0x800) == 0x800) {
                    tagStateList.add(UHFTemperatureTagsAPI.TagState.TEMPERATURE_PROCESS_INTERRUPTED);
                }
                if ((flags & 0x1000) == 0x1000) {
                    tagStateList.add(UHFTemperatureTagsAPI.TagState.MEASURING_TEMPERATURE);
                }
                if (tagStateList.size() != 0) {
                    return tagStateList;
                }
            }
        }
        return null;
    }

    @Override
    public boolean setEPCAndTemperatureMode() {
        // Sends mode value 3 with the other arguments at 0; returns true only when the parser
        // accepts the reply.
        CmdInfo dataInfo = sendAndReceive(uhfProtocolParse.setEPCAndTemperatureModeRequest((char) 3, 0, 0, 0), TimeOut);
        if (dataInfo != null) {
            return uhfProtocolParse.setEPCAndTemperatureModeResponse(dataInfo.frame);
        }
        return false;
    }

    @Override
    public void setInventoryCallback(final UHFTemperatureTagsAPI.IUHFInventoryTempCallback inventoryTempCallback) {
        this.iuhfInventoryTempCallback = inventoryTempCallback;
        // The base class delivers plain tags, and this wrapper turns each one into a
        // TagReadResult. Registering again replaces the earlier wrapper. Passing null keeps a
        // wrapper installed, but it then ignores every tag.
        super.setInventoryCallback(new IUHFInventoryCallback() {
            @Override
            public void callback(UHFTAGInfo uhftagInfo) {
                if (iuhfInventoryTempCallback == null || uhftagInfo == null) {
                    return;
                }
                UHFTemperatureTagsAPI.TagReadResult tagReadResult = new UHFTemperatureTagsAPI.TagReadResult();
                tagReadResult.tagInfo = uhftagInfo;
                // A tag without user data is still reported, marked invalid, so the caller hears
                // about every tag.
                if (uhftagInfo.getUser() == null || uhftagInfo.getUser().length() == 0) {
                    Log.e(TAG, "温度无效");
                    tagReadResult.valid = false;
                    iuhfInventoryTempCallback.callback(tagReadResult);
                    return;
                }
                // Reads the first four user bytes. The 10-bit raw temperature is byte 0 plus the
                // low 2 bits of byte 1. The 15-bit status is byte 2 plus the low 7 bits of byte 3.
                // For user bytes A5 00, rawTemp is 0xA5 = 165, which decodes to 41.25.
                byte[] userData = StringUtility.hexString2Bytes(uhftagInfo.getUser());
                final int rawTemp = (userData[0] & 0xff) | ((userData[1] & 0x03) << 8);
                tagReadResult.valid = true;
                tagReadResult.temperature = convert10BitFloat(rawTemp);
                tagReadResult.status = (userData[2] & 0xff) | ((userData[3] & 0x7F) << 8);

                // The raw user data is cleared on the same tag object that goes out in
                // tagReadResult.tagInfo.
                uhftagInfo.setUser(null);
                iuhfInventoryTempCallback.callback(tagReadResult);

            }
        });
    }

    @Override
    public UHFTemperatureTagsAPI.TemperatureResult readMultipleTemperature(int bank, int ptr, int cnt, String data, int startTagIndex, int readCount) {

        if (cnt > 0) {
            if (StringUtility.isEmpty(data)) {
                return null;
            }
            int byteNum = cnt / 8;
            byteNum += (cnt % 8 == 0 ? 0 : 1);
            if (ByteCountUtil.countBytes(data, " ", "", 2) < byteNum) {
                return null;
            }
        } else {
            data = "00";
            cnt = 0;
        }

        byte[] tempDatas = StringUtility.hexStringToBytes(data);
        // One-element arrays serve as out parameters; the parser fills them with the starting tag
        // index and the number of temperatures returned.
        int[] tagIndexPt = new int[1];
        int[] tagCountPt = new int[1];
        // Holds up to 50 temperatures from one reply.
        float[] temperatures = new float[50];

        CmdInfo dataInfo = sendAndReceive(uhfProtocolParse.readMultipleTemperatureRequest(bank, ptr, cnt, tempDatas, startTagIndex, readCount), TimeOut);
        if (dataInfo != null) {
            // 0 means the read succeeded
            int result = uhfProtocolParse.readMultipleTemperatureResponse(dataInfo.frame, tagIndexPt, tagCountPt, temperatures);
            if (result == 0) {
                // Only the reported count is kept; a reply reporting 3 tags gives an array of 3
                // values.
                float[] temp = Arrays.copyOf(temperatures, tagCountPt[0]);
                UHFTemperatureTagsAPI.TemperatureResult temperatureResult = new UHFTemperatureTagsAPI.TemperatureResult();
                temperatureResult.tagCount = tagCountPt[0];
                temperatureResult.tagIndex = tagIndexPt[0];
                temperatureResult.temperatures = temp;
                return temperatureResult;
            }

        }
        return null;
    }

    @Override
    public UHFTemperatureTagsAPI.TemperatureResult readMultipleTemperature(int startTagIndex, int readCount) {
        // Null data is accepted here because cnt 0 makes the filter check replace it with 00.
        return readMultipleTemperature(0, 0, 0, null, startTagIndex, readCount);
    }

    @Override
    public boolean readTagVoltage(int bank, int ptr, int cnt, String data, float[] voltages) {
        if (cnt > 0) {
            if (StringUtility.isEmpty(data)) {
                return false;
            }
            int byteNum = cnt / 8;
            byteNum += (cnt % 8 == 0 ? 0 : 1);
            if (ByteCountUtil.countBytes(data, " ", "", 2) < byteNum) {
                return false;
            }
        } else {
            data = "00";
            cnt = 0;
        }
        byte[] tempDatas = StringUtility.hexStringToBytes(data);
        CmdInfo dataInfo = sendAndReceive(uhfProtocolParse.readTagVoltageRequest(bank, ptr, cnt, tempDatas), TimeOut);
        if (dataInfo != null) {
            // The parser writes the voltages into the caller's array; the call returns true only
            // when the reply parses as success.
            return uhfProtocolParse.readTagVoltageResponse(dataInfo.frame, voltages);
        }
        return false;
    }

    @Override
    public boolean readTagVoltage(float[] voltages) {
        return readTagVoltage(0, 0, 0, null, voltages);
    }


    /**
     * 10bit temperature decode function
     */
    private float convert10BitFloat(final int value) {
        // Bits 9 to 2 of the 10-bit value, read as a signed byte, give whole degrees, and bits 1
        // to 0 add quarter degrees. For example, 165 gives 41 + 1 * 0.25 = 41.25. 1023 gives
        // (byte) 255 = -1 plus 3 * 0.25 = -0.25.
        float temperature = 0.0f;
        if (((int) (byte) (value >> 2)) > 0) {
            temperature = ((float) ((int) (byte) (value >> 2))) + ((float) (((value & 3) * 0.25)));
        } else {
            temperature = ((float) ((int) (byte) (value >> 2))) + ((float) (((value & 3) * 0.25)));
        }
        return temperature;
    }
}
