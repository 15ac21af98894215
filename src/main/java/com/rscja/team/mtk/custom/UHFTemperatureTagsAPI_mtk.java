/*
 * Drives temperature-logging UHF tags through the inherited reader connection, as one shared
 * instance. Most operations take an optional selection mask of bank, pointer, bit count and hex
 * data. They check that the data holds enough bytes for the bit count, convert it to bytes, make
 * one device call and treat error code 0 as success. Invalid masks return false or null before the
 * device is touched. Overloads without a mask pass a zero bit count, which sends a single zero
 * byte. setInventoryCallback stores a temperature callback and registers a wrapper that decodes
 * each tag's user data before calling it.
 */
package com.rscja.team.mtk.custom;

import com.rscja.custom.UHFTemperatureTagsAPI;
import com.rscja.custom.interfaces.IUHFTemperatureTagsAPI;
import com.rscja.deviceapi.entity.UHFTAGInfo;
import com.rscja.deviceapi.exception.ConfigurationException;
import com.rscja.deviceapi.interfaces.IUHFInventoryCallback;
import com.rscja.team.mtk.deviceapi.MtkUhfDevice;
import com.rscja.utility.StringUtility;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class UHFTemperatureTagsAPI_mtk extends MtkUhfDevice implements IUHFTemperatureTagsAPI {

    /**
     * Null until the first construction succeeds. If the constructor throws
     * ConfigurationException, getInstance prints the trace and leaves this null.
     */
    private static UHFTemperatureTagsAPI_mtk single=null;
    /**
     * Read by the inventory wrapper at each tag, so while this is null the wrapper drops tags
     * silently.
     */
    private UHFTemperatureTagsAPI.IUHFInventoryTempCallback iuhfInventoryTempCallback;

    private UHFTemperatureTagsAPI_mtk() throws ConfigurationException {
    }


    public static synchronized UHFTemperatureTagsAPI_mtk getInstance() {

        if (null == single) {
            synchronized (UHFTemperatureTagsAPI_mtk.class) {//多线程同步锁
                if (null == single) {
                    try {
                        single = new UHFTemperatureTagsAPI_mtk();
                    } catch (ConfigurationException e) {

                        e.printStackTrace();
                    }

                }

            }

        }
        return single;
    }

    /**
     * The upper eight bits, read as a signed byte, give whole degrees; the low two bits add
     * quarters. Example: 0x65 gives 25 + 0.25 = 25.25. Whole degrees are two's complement, so
     * the quarters are added below zero too: 0x3FD gives -1 + 0.25 = -0.75.
     */
    private float convert10BitFloat(int temp) {

        float numberFront = (byte) (temp >> 2);
        if(numberFront>=0)
            return numberFront+ (float) ((temp & 0x3) * 0.25);
        else
            return numberFront+ (float) ((temp & 0x3) * 0.25);
    }

    @Override
    public boolean initRegFile(int bank, int ptr, int cnt, String data) {
        // cnt is the bit count for data. A positive value needs at least ceil(cnt/8)
        // hex bytes, e.g. 10 needs 2. Zero or less sends a single zero byte.
        if (cnt > 0) {
            if (StringUtility.isEmpty(data)) {
                return false;
            }

            int filterByteLen = cnt / 8;
            if (cnt % 8 != 0) {
                filterByteLen += 1;
            }


            if (ByteCountUtil.countBytes(data," ","",2) < filterByteLen) {
                return false;
            }
        } else {
            cnt = 0;
            data = "00";
        }

        // Narrowing to char keeps only the low 16 bits of the bank.
        char bankChar = (char) bank;

        // Never receives empty data, because the check above either rejected it or replaced it
        // with "00".
        byte[] addressFilter = StringUtility.hexStringToBytes(data);

        // Any nonzero error code from the device becomes false; only 0 gives true.
        int errorCode=getDeviceAPI().UHFInitRegFile(
                bankChar,
                ptr,
                cnt,
                addressFilter
        );
        if (errorCode==0) {
            return true;
        }
        return false;
    }

    @Override
    public boolean readTagTemp(int bank, int ptr, int cnt, String data, float[] temperatures) {

        // The filter rule matches initRegFile: cnt bits need ceil(cnt/8) hex bytes in
        // data, and zero or less means no filter.
        if (cnt > 0) {
            if (StringUtility.isEmpty(data)) {
                return false;
            }

            int filterByteLen = cnt / 8;
            if (cnt % 8 != 0) {
                filterByteLen += 1;
            }


            if (ByteCountUtil.countBytes(data," ","",2) < filterByteLen) {
                return false;
            }
        } else {
            cnt = 0;
            data = "00";
        }
        if (temperatures == null || temperatures.length == 0) {
            temperatures=new float[10];
        }
        char bankChar = (char) bank;
        byte[] addressFilter=StringUtility.hexStringToBytes(data);


        // The temperatures argument, or the local replacement array, is handed to the device along
        // with the mask bytes.
        int errorCode=getDeviceAPI().UHFReadTagTemp(
                bankChar,
                ptr,
                cnt,
                addressFilter,
                temperatures
        );
        if (errorCode==0) {
            return true;
        }
        return false;
    }

    @Override
    public boolean startLogging(float minTemperature, float maxTemperature, int logInterval, int areaTempTimes) {
        // Uses bank 0x01 with a zero-length mask, so no tag selection is sent.
        return startLogging(0x01,0,0,"00",minTemperature,maxTemperature,logInterval,areaTempTimes);
    }

    @Override
    public boolean startLogging(int bank, int ptr, int cnt, String data, float minTemperature, float maxTemperature, int logInterval, int areaTempTimes) {
        if (cnt > 0) {
            if (StringUtility.isEmpty(data)) {
                return false;
            }

            int filterByteLen = cnt / 8;
            if (cnt % 8 != 0) {
                filterByteLen += 1;
            }


            if (ByteCountUtil.countBytes(data," ","",2) < filterByteLen) {
                return false;
            }
        } else {
            cnt = 0;
            data = "00";
        }

        byte[] addressFilter=StringUtility.hexStringToBytes(data);


        // The temperature limits, interval and count go to the device unchanged; no range check is
        // made here.
        int errorCode=getDeviceAPI().UHFStartLogging(
                bank,
                ptr,
                cnt,
                addressFilter,
                minTemperature,
                maxTemperature,
                logInterval,
                areaTempTimes
        );
        if (errorCode==0) {
            return true;
        }
        return false;
    }

    @Override
    public boolean stopLogging(String epc) {
        // Uses the same default as the parameterless startLogging: bank 0x01 and no mask bits.
        return stopLogging(0x01,0,0,"00",epc);
    }

    @Override
    public boolean stopLogging(int bank, int ptr, int cnt, String data, String epc) {
        // The EPC is checked first, so an invalid EPC returns false even when the mask is also
        // bad.
        if (StringUtility.isEmpty(epc)||!StringUtility.isHexNumberRex(epc)) {
            return false;
        }


        if (cnt > 0) {
            if (StringUtility.isEmpty(data)) {
                return false;
            }

            int filterByteLen = cnt / 8;
            if (cnt % 8 != 0) {
                filterByteLen += 1;
            }


            if (ByteCountUtil.countBytes(data," ","",2) < filterByteLen) {
                return false;
            }
        } else {
            cnt = 0;
            data = "00";
        }

        byte[] addressFilter=StringUtility.hexStringToBytes(data);

        byte[] epcInt=StringUtility.hexStringToBytes(epc);
        // Packs the first four EPC bytes little-endian: 01 02 03 04 becomes 0x04030201. An EPC
        // of fewer than four bytes returns false.
        if (epcInt == null || epcInt.length < 4) {
            return false;
        }
        long epcIn=((epcInt[3] & 0xff) << 24) |
                ((epcInt[2] & 0xff) << 16) |
                ((epcInt[1] & 0xff) << 8) |
                (epcInt[0] & 0xff);
        int errorCode=getDeviceAPI().UHFStopLogging(
                bank,
                ptr,
                cnt,
                addressFilter,
                epcIn
        );
        if (errorCode==0) {
            return true;
        }
        return false;
    }

    @Override
    public List<UHFTemperatureTagsAPI.TagState> checkTagState() {
        // Default mask: bank 0x01 and a zero bit count.
        return checkTagState(0x01,0,0,"00");
    }

    @Override
    public List<UHFTemperatureTagsAPI.TagState> checkTagState(int bank, int ptr, int cnt, String data) {
        if (cnt > 0) {
            if (StringUtility.isEmpty(data)) {
                return null;
            }

            int filterByteLen = cnt / 8;
            if (cnt % 8 != 0) {
                filterByteLen += 1;
            }


            if (ByteCountUtil.countBytes(data," ","",2) < filterByteLen) {
                return null;
            }
        } else {
            cnt = 0;
            data = "00";
        }

        byte[] addressFilter=StringUtility.hexStringToBytes(data);

        // A zero or negative state gives null without decoding.
        int state=getDeviceAPI().UHFCheckOpMode(
                bank,
                ptr,
                cnt,
                addressFilter
        );

        // Four bits are decoded in a fixed order and all others are ignored. For example, 0x1100
        // gives BATTERY_VOLTAGE_HIGH then MEASURING_TEMPERATURE, while 0x0400 sets none of the
        // four and returns null.
        if (state>0) {
            List<UHFTemperatureTagsAPI.TagState> list=new ArrayList<>();
            UHFTemperatureTagsAPI.TagState st;
            if ((state&0x0100)==0x0100) {
                st=UHFTemperatureTagsAPI.TagState.BATTERY_VOLTAGE_HIGH;
                list.add(st);
            }
            if ((state&0x0200)==0x0200) {
                st=UHFTemperatureTagsAPI.TagState.LIGHT_INTENSITY_HIGH;
                list.add(st);
            }
            if ((state&0x0800)==0x0800) {
                st=UHFTemperatureTagsAPI.TagState.TEMPERATURE_PROCESS_INTERRUPTED;
                list.add(st);
            }
            if ((state&0x1000)==0x1000) {
                st=UHFTemperatureTagsAPI.TagState.MEASURING_TEMPERATURE;
                list.add(st);
            }

            // An empty list is never returned: when no bit matches, the result is null, the same
            // as a failed call.
            if (list.size()==0) {
                return null;
            }
            return list;
        }

        return null;

    }



    @Override
    public boolean setEPCAndTemperatureMode() {
        // Takes no mask. The fixed arguments go to the device, and only error code 0 gives true.
        int errorCode=getDeviceAPI().UHFSetEPCUserMode((char)0x03,0,0,0,0);
        if (errorCode==0) {
            return true;
        }
        return false;
    }


    @Override
    public void setInventoryCallback(UHFTemperatureTagsAPI.IUHFInventoryTempCallback iuhfInventoryTempCallback) {
        this.iuhfInventoryTempCallback=iuhfInventoryTempCallback;
        // Registers the wrapper through the inherited inventory callback setter. Each call builds
        // a new wrapper, and the field above decides where results go.
        setInventoryCallback(new IUHFInventoryCallback() {
            @Override
            public void callback(UHFTAGInfo uhftagInfo) {

                // With no stored callback or a null tag, the event is dropped.
                if (UHFTemperatureTagsAPI_mtk.this.iuhfInventoryTempCallback==null || uhftagInfo==null){
                    return;
                }
                UHFTemperatureTagsAPI.TagReadResult tag=new UHFTemperatureTagsAPI.TagReadResult();
                tag.tagInfo=uhftagInfo;
                // User data must decode to at least four bytes, since bytes 0 to 3 are read. For
                // example, "65003492" gives rawTemp 0x065, a temperature of 25.25, and a status of
                // 0x34 | (0x92 & 0x7f) << 8 = 0x1234.
                if (uhftagInfo.getUser() !=null && uhftagInfo.getUser().length()!=0) {
                    byte[] userdata= StringUtility.hexString2Bytes(uhftagInfo.getUser());
                    //two's-complement signed data
                    int rawTemp=(userdata[0]&0xff)|(userdata[1]&0x03)<<8;
                    tag.valid =true;
                    tag.temperature = convert10BitFloat(rawTemp);

                    // The top bit of byte 3 is masked off, so status fits in 15 bits.
                    tag.status = (userdata[2]&0xff) | (userdata[3]&0x7f)<<8;

                    // tag.tagInfo is this same object, so the caller receives the tag with its
                    // user field cleared and the decoded values in tag instead.
                    uhftagInfo.setUser(null);
                    UHFTemperatureTagsAPI_mtk.this.iuhfInventoryTempCallback.callback(tag);
                }else {
                    // Without user data, the result carries the tag info but no temperature or
                    // status.
                    tag.valid =false;
                    UHFTemperatureTagsAPI_mtk.this.iuhfInventoryTempCallback.callback(tag);
                }
            }
        });
    }

    @Override
    public UHFTemperatureTagsAPI.TemperatureResult readMultipleTemperature(int bank, int ptr, int cnt, String data, int startTagIndex, int readCount) {

        if (cnt > 0) {
            if (StringUtility.isEmpty(data)) {
                return null;
            }

            int filterByteLen = cnt / 8;
            if (cnt % 8 != 0) {
                filterByteLen += 1;
            }


            if (ByteCountUtil.countBytes(data," ","",2) < filterByteLen) {
                return null;
            }
        } else {
            cnt = 0;
            data = "00";
        }

        byte[] addressFilter=StringUtility.hexStringToBytes(data);


        // One-element arrays act as output slots for the two counts, and outTags has room for 50
        // readings.
        int[] outRemainTags=new int[1];
        int[] outReadTags=new int[1];
        float[] outTags=new float[50];

        int errorCode=getDeviceAPI().UHFReadMultiTemp(
                bank,
                ptr,
                cnt,
                addressFilter,
                startTagIndex,
                readCount,
                outRemainTags,
                outReadTags,
                outTags
        );
        if (errorCode==0) {

            // Keeps only the first outReadTags[0] readings, so a count of 3 gives a 3-element
            // array. A count above 50 would pad with zeros, and a negative one throws
            // NegativeArraySizeException.
            float[] out=Arrays.copyOf(outTags,outReadTags[0]);
            UHFTemperatureTagsAPI.TemperatureResult result=new UHFTemperatureTagsAPI.TemperatureResult();
            result.tagCount = outReadTags[0];
            // tagIndex is filled from the remaining-tags output, and tagCount from the read count.
            result.tagIndex =  outRemainTags[0];
            result.temperatures = out;
            return result;
        }
        // Any nonzero error code gives null rather than an empty result.
        return null;
    }

    @Override
    public UHFTemperatureTagsAPI.TemperatureResult readMultipleTemperature(int startTagIndex, int readCount) {
        // The null mask never reaches the device, because a zero cnt replaces it with "00".
        return readMultipleTemperature(0,0,0,null,startTagIndex,readCount);
    }


    @Override
    public boolean readTagVoltage(int bank, int ptr, int cnt, String data, float[] voltages) {
        if (cnt > 0) {
            if (StringUtility.isEmpty(data)) {
                return false;
            }

            int filterByteLen = cnt / 8;
            if (cnt % 8 != 0) {
                filterByteLen += 1;
            }


            if (ByteCountUtil.countBytes(data," ","",2) < filterByteLen) {
                return false;
            }
        } else {
            cnt = 0;
            data = "00";
        }
        byte[] addressFilter=StringUtility.hexStringToBytes(data);
        // voltages goes to the device as given. Unlike readTagTemp, there is no substitute for a
        // null or empty array.
        int errorCode=getDeviceAPI().UHFReadTagVoltage(
                bank,
                ptr,
                cnt,
                addressFilter,
                voltages
        );
        if (errorCode==0 ) {
            return true;
        }
        return false;
    }

    @Override
    public boolean readTagVoltage(float[] voltages) {
        // Passes null data with a zero bit count, and the else branch replaces it with "00" before
        // conversion.
        return readTagVoltage(0,0,0,null,voltages);
    }
}
