/*
 * Drives temperature-logging tags through a Bluetooth-connected reader, as a single shared
 * instance. Each command follows the same path: it checks the mask arguments, has the protocol
 * parser chosen in the constructor build a request frame, and sends it with sendAndReceive using
 * the TimeOut field. It then hands the reply frame back to the same parser to decode. In inventory
 * mode, a wrapper registered on the base inventory callback turns each tag's user data into a
 * temperature and battery voltage. That wrapper passes the result to the caller's temperature
 * callback.
 */
package com.rscja.team.qcom.custom;

import android.util.Log;

import com.rscja.custom.UHFTemperatureTagsAPI;
import com.rscja.custom.interfaces.IUHFProtocolParseBLE;
import com.rscja.custom.interfaces.IUHFTemperatureTagsAPI;
import com.rscja.deviceapi.entity.UHFTAGInfo;
import com.rscja.deviceapi.interfaces.IUHFInventoryCallback;
import com.rscja.team.qcom.uhfhandler.UhfDataHandleBase;
import com.rscja.team.qcom.deviceapi.UhfBleDevice;
import com.rscja.team.qcom.deviceapi.TemperatureProtocolParser;
import com.rscja.utility.StringUtility;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class UHFTemperatureTagsBLEAPI extends UhfBleDevice implements IUHFTemperatureTagsAPI {
    /**
     * Read each time a tag arrives; while it is null, incoming tags are dropped.
     */
    private UHFTemperatureTagsAPI.IUHFInventoryTempCallback iuhfInventoryTempCallback;
    private String TAG = "TemperatureAPI";
    private static UHFTemperatureTagsBLEAPI single;
    protected IUHFProtocolParseBLE uhfProtocolParse = null;

    private UHFTemperatureTagsBLEAPI(){
        // Every request and response in this class goes through this parser.
        uhfProtocolParse = TemperatureProtocolParser.getInstance();
    }
    /**
     * 单例模式，获取UHFTemperatureTagsBLEAPI实例
     * @return UHFTemperatureTagsBLEAPI单例
     */
    public static synchronized UHFTemperatureTagsBLEAPI getInstance(){

        if (single == null) {
            synchronized (UHFTemperatureTagsBLEAPI.class) {
                if (single == null) {
                    single = new UHFTemperatureTagsBLEAPI();
                }
            }
        }
        return single;
    }

    /**
     * Bits 9..2 are whole degrees as a signed byte, and bits 1..0 are quarter degrees. For
     * example, 0x064 = 100 gives 25 + 0 = 25.0.
     */
    private float convert10BitFloat(int i10Temp){
        float result;
        byte integer;

        integer = (byte) (i10Temp >> 2);

        // Whole degrees are two's complement, so quarter degrees are always added: 0x001 gives
        // 0.25 and 0x3FF gives -1 + 0.75 = -0.25.
        if(integer > 0)
            result = (float) (integer + 0.25 * (i10Temp&0x03));
        else
            result = (float) (integer + 0.25 * (i10Temp&0x03));

        return result;
    }

//    -------------------------------------  温度标签配置接口 ---------------------------------

    /**
     * 功能
     * 初始化寄存器文件接口（None）。
     * @return Bool
     *
     */
    @Override
    public boolean initRegFile(int MB,int Ptr,int CntInput,String DataInput)
    {
        boolean result = false;

        // CntInput is a mask length in bits, so the hex data must hold at least ceil(CntInput/8)
        // bytes. For example, 12 bits needs 2 bytes (4 hex digits, spaces ignored). A count of 0
        // or less becomes 0 with a one-byte "00" payload.
        if(CntInput > 0){
            if(StringUtility.isEmpty(DataInput)){
                return false;
            }else {
                if(CntInput % 8 == 0)
                {
                    if(DataInput.replace(" ", "").length() / 2 < CntInput/8) return false;
                }else{
                    if(DataInput.replace(" ", "").length() / 2< CntInput/8 + 1) return false;
                }

            }
        }else{
            CntInput = 0;
            DataInput = "00";
        }
        char mb = (char) MB;
        Log.e(TAG,"initRegFile bank: " + mb);
        // The bank value is cast to char only for the request and the log; the request itself is
        // built by the parser.
        byte[] dataInput =StringUtility.hexStringToBytes(DataInput);
        byte[] sendMsg = uhfProtocolParse.initRegFileRequest(mb,Ptr,CntInput,dataInput);
        UhfDataHandleBase.CmdInfo cmdInfo = sendAndReceive(sendMsg, TimeOut);
        Log.e(TAG,"data： "+cmdInfo);
        if(cmdInfo != null){
            result = uhfProtocolParse.initRegFileResponse(cmdInfo.frame);
        }
        return result;
    }


    /**
     * 功能说明：
     * 查询温度标签识别及温度值的命令。
     * @param LogDataMB            Mem bank
     * @param LogDataPtr          Start address
     * @param LogDataCnt           Word count
     * @param LogDataInput         Bit Mask(V2:bit)
     * @param TemperatureData      Tag temperature returned
     * @return                  Bool ,true 识别到标签 false 未识别到标签
     */
    @Override
    public boolean readTagTemp(int LogDataMB , int LogDataPtr , int LogDataCnt , String LogDataInput , float[] TemperatureData)
    {
        boolean result = false;

        if(LogDataCnt > 0){
            if(StringUtility.isEmpty(LogDataInput)){
                return false;
            }else {
                if(LogDataCnt % 8 == 0)
                {
                    if(LogDataInput.replace(" ", "").length() / 2 < LogDataCnt/8) return false;
                }else{
                    if(LogDataInput.replace(" ", "").length() / 2< LogDataCnt/8 + 1) return false;
                }

            }
        }else{
            LogDataCnt = 0;
            LogDataInput = "00";
        }

        // When no usable array is given, the parser writes into a local array, so the caller gets
        // only the boolean.
        if(TemperatureData == null || TemperatureData.length == 0) {TemperatureData = new float[10]; };

        char MB =    (char) LogDataMB ;
        byte[] Input = StringUtility.hexStringToBytes(LogDataInput);
        byte[] sendMsg = uhfProtocolParse.readTagTempRequest(MB,LogDataPtr,LogDataCnt,Input);
        UhfDataHandleBase.CmdInfo cmdInfo = sendAndReceive(sendMsg, TimeOut);
        if(cmdInfo != null){
            result = uhfProtocolParse.readTagTempResponse(cmdInfo.frame,TemperatureData);
        }
        return result;
    }

    /**
     * 功能说明：开始记录。
     * @param Hight_T
     * @param Low_T
     * @param LogInterval       记录间隔
     * @param LogMode           记录模式
     * @return
     */
    @Override
    public boolean startLogging(float Hight_T,float Low_T,int LogInterval,int LogMode) {
        // Uses bank 1, start 0 and no mask (count 0, data "00").
        return this.startLogging(1,0,0,"00",Hight_T,Low_T,LogInterval,LogMode);
    }
    /**
     * 功能说明：开始记录。
     * @param LogDataMB
     * @param LogDataPtr
     * @param LogDataCnt
     * @param LogDataInput
     * @param Hight_T
     * @param Low_T
     * @param LogInterval       记录间隔
     * @param LogMode           记录模式
     * @return
     */
    @Override
    public boolean startLogging(int LogDataMB , int LogDataPtr , int LogDataCnt , String LogDataInput, float Hight_T,float Low_T,int LogInterval,int LogMode)
    {
        boolean result = false;
        if(LogDataCnt > 0){
            if(StringUtility.isEmpty(LogDataInput)){
                return false;
            }else {
                if(LogDataCnt % 8 == 0)
                {
                    if(LogDataInput.replace(" ", "").length() / 2 < LogDataCnt/8) return false;
                }else{
                    if(LogDataInput.replace(" ", "").length() / 2< LogDataCnt/8 + 1) return false;
                }

            }
        }else{
            LogDataCnt = 0;
            LogDataInput = "00";
        }

        byte[] Input =StringUtility.hexStringToBytes(LogDataInput);
        byte[] sendMsg = uhfProtocolParse.startLoggingRequest(LogDataMB,LogDataPtr,LogDataCnt,Input,Hight_T,Low_T,LogInterval,LogMode);
        UhfDataHandleBase.CmdInfo cmdInfo = sendAndReceive(sendMsg, TimeOut);
        if(cmdInfo != null){
            result = uhfProtocolParse.startLoggingResponse(cmdInfo.frame);
        }
        return result;
    }

    /**
     * 功能说明：停止记录。此重载不支持，始终返回false。
     * @param LogDataStopMask
     * @return
     */
    @Override
    public boolean stopLogging(String LogDataStopMask) {
        return false;
    }

    /**
     * 功能说明：停止记录。
     * @param LogDataMB         Mem bank
     * @param LogDataPtr        Start address
     * @param LogDataCnt        Word count
     * @param LogDataInput      Word Pattern(V2:bit)
     * @param LogDataStopMask   Bit Mask
     * @return
     */
    @Override
    public boolean stopLogging(int LogDataMB , int LogDataPtr , int LogDataCnt , String LogDataInput,String LogDataStopMask) {
        boolean result = false;

        // The stop mask must be non-empty hex before any other argument is checked.
        if (StringUtility.isEmpty(LogDataStopMask) || !StringUtility.isHexNumberRex(LogDataStopMask)) {
            return false;
        }

        if (LogDataCnt > 0) {
            if (StringUtility.isEmpty(LogDataInput)) {
                return false;
            } else {
                if (LogDataCnt % 8 == 0) {
                    if (LogDataInput.replace(" ", "").length() / 2 < LogDataCnt / 8) return false;
                } else {
                    if (LogDataInput.replace(" ", "").length() / 2 < LogDataCnt / 8 + 1)
                        return false;
                }

            }
        } else {
            LogDataCnt = 0;
            LogDataInput = "00";
        }

        byte[] Input = StringUtility.hexStringToBytes(LogDataInput);
        byte[] stopMask = StringUtility.hexStringToBytes(LogDataStopMask);

        byte[] sendMsg = uhfProtocolParse.stopLoggingRequest(LogDataMB, LogDataPtr, LogDataCnt, Input, stopMask);
        UhfDataHandleBase.CmdInfo cmdInfo = sendAndReceive(sendMsg, TimeOut);
        if (cmdInfo != null) {
            result = uhfProtocolParse.stopLoggingResponse(cmdInfo.frame);
        }
        return result;
    }
    /**
     * 功能
     * 查询记录状态
     * @return 返回STATE集合
     */
    @Override
    public List<UHFTemperatureTagsAPI.TagState> checkTagState() {
        return this.checkTagState(1,0,0,"00");
    }
    /**
     * 功能
     * 查询记录状态
     * @param LogDataMB     Mem Bank
     * @param LogDataPtr    Start address
     * @param LogDataCnt     Word count
     * @param LogDataInput   Word Pattern
     * @return 返回STATE集合
     */
    @Override
    public List<UHFTemperatureTagsAPI.TagState> checkTagState(int LogDataMB , int LogDataPtr , int LogDataCnt , String LogDataInput) {
        List<UHFTemperatureTagsAPI.TagState> mStates = null;

        if(LogDataCnt > 0){
            if(StringUtility.isEmpty(LogDataInput)){
                return null;
            }else {
                if(LogDataCnt % 8 == 0)
                {
                    if(LogDataInput.replace(" ", "").length() / 2 < LogDataCnt/8) return null;
                }else{
                    if(LogDataInput.replace(" ", "").length() / 2< LogDataCnt/8 + 1) return null;
                }

            }
        }else{
            LogDataCnt = 0;
            LogDataInput = "00";
        }

        byte[] Input = StringUtility.hexStringToBytes(LogDataInput);

        byte[] sendMsg = uhfProtocolParse.checkTagStateRequest(LogDataMB , LogDataPtr , LogDataCnt , Input);
        UhfDataHandleBase.CmdInfo cmdInfo = sendAndReceive(sendMsg, TimeOut);
        if (cmdInfo != null) {
            // A flag of 0 or less leaves the result null.
            int flag = uhfProtocolParse.checkTagStateResponse(cmdInfo.frame);
            if (flag > 0){
                 mStates = new ArrayList<>();

                if((flag & 0x0001) == 0x0001){  }
                if((flag & 0x0002) == 0x0002){  }
                if((flag & 0x0004) == 0x0004){  }
                if((flag & 0x0008) == 0x0008){  }
                if((flag & 0x0010) == 0x0010){  }
                if((flag & 0x0020) == 0x0020){ }
                if((flag & 0x0040) == 0x0040){  }
                if((flag & 0x0080) == 0x0080){  }
                if((flag & 0x0400) == 0x0400){  }

                // Only bits 0x0100, 0x0200, 0x0800 and 0x1000 add states; the other bits tested
                // above add nothing. For example, flag 0x1100 gives BATTERY_VOLTAGE_HIGH and
                // MEASURING_TEMPERATURE.
                if((flag & 0x0100) == 0x0100){ mStates.add(UHFTemperatureTagsAPI.TagState.BATTERY_VOLTAGE_HIGH); }
                if((flag & 0x0200) == 0x0200){ mStates.add(UHFTemperatureTagsAPI.TagState.LIGHT_INTENSITY_HIGH); }
                if((flag & 0x0800) == 0x0800){ mStates.add(UHFTemperatureTagsAPI.TagState.TEMPERATURE_PROCESS_INTERRUPTED); }
                if((flag & 0x1000) == 0x1000){ mStates.add(UHFTemperatureTagsAPI.TagState.MEASURING_TEMPERATURE); }
                if((flag & 0x4000) == 0x4000){  }

                // An empty list is turned into null. So null covers no reply, a non-positive flag,
                // and a flag without any mapped bit.
                if(mStates.size() == 0) mStates = null;
            }

        }
        return mStates;
    }

 //  ---------------------------------------  温度标签盘点接口 ---------------------------------

    /**
     * 功能：
     * EPC & Temperature盘点指令
     * @return
     */
    @Override
    public boolean setEPCAndTemperatureMode()
    {
        boolean result = false;
        // Inventory mode 0x03 is sent with zero bank, start and count.
        char mode = 0x03;
        byte mb = 0;
        byte sa_ba = 0;
        byte cnt = 0;
        byte[] sendMsg = uhfProtocolParse.setEPCAndTemperatureModeRequest(mode,mb,sa_ba,cnt);
        UhfDataHandleBase.CmdInfo cmdInfo = sendAndReceive(sendMsg, TimeOut);
        if(cmdInfo != null){
            result = uhfProtocolParse.setEPCAndTemperatureModeResponse(cmdInfo.frame);
        }
        return result;
    }

    /**
     * 设置UHFInventoryTempCallback回调
     * 在进入EPCAndTemperature模式下，当产生有效数据时，回调事件
     *
     * @param iuhfInventoryTempCallback
     */
    @Override
    public void setInventoryCallback(UHFTemperatureTagsAPI.IUHFInventoryTempCallback iuhfInventoryTempCallback) {
        this.iuhfInventoryTempCallback = iuhfInventoryTempCallback;

        // Registers through the base inventory callback overload. Each tag it reports is converted
        // here before reaching the temperature callback.
        this.setInventoryCallback(new IUHFInventoryCallback() {
            @Override
            public void callback(UHFTAGInfo uhftagInfo) {
                if(UHFTemperatureTagsBLEAPI.this.iuhfInventoryTempCallback != null) {
                    if( uhftagInfo == null){
                        return;
                    }
                    UHFTemperatureTagsAPI.TemperatureTagInfo entity = new UHFTemperatureTagsAPI.TemperatureTagInfo();
                    entity.setTagInfo(uhftagInfo);
                    // Tags without user data still reach the caller, marked invalid and with no
                    // temperature.
                    if(uhftagInfo.getUser() == null || uhftagInfo.getUser().length()==0){
                        Log.e(TAG,"温度无效");
                        entity.setValid(false);
                        UHFTemperatureTagsBLEAPI.this.iuhfInventoryTempCallback.callback(entity);
                        return ;
                    }
                    byte[] data =  StringUtility.hexString2Bytes(uhftagInfo.getUser());
                    // 10位温度值：低8位在data[0]，高2位在data[1]
                    int tagState = ((data[0] & 0xFF)|(data[1] & 0x03) << 8);
                    entity.setValid(true);
                    float temperature = convert10BitFloat(tagState);
                    entity.setTemperature(temperature);

                    // Battery voltage is 15 bits: data[2] is the low byte and the low 7 bits of
                    // data[3] are the high byte. For example, 0xB8 and 0x0B give 0x0BB8 = 3000.
                    int batteryVoltage = (data[2]&0xFF )|((data[3]&0xFF &0x7F)<<8);
                    entity.setBatteryVoltage(batteryVoltage);
                    // Clears the user field on the shared tag object once its values are taken.
                    uhftagInfo.setUser(null);
                    UHFTemperatureTagsBLEAPI.this.iuhfInventoryTempCallback.callback(entity);

                }
            }
        });
    }

    /**
     * 功能
     * 采样多个标签温度。
     * 连续返回盘点到多个标签的温度值。
     * @return
     */
    @Override
    public UHFTemperatureTagsAPI.MultipleTemperatureInfo readMultipleTemperature(int LogDataMB , int LogDataPtr , int LogDataCnt , String LogDataInput ,int RealCount , int Timeout) {
        if (LogDataCnt > 0) {
            if (StringUtility.isEmpty(LogDataInput)) {
                return null;
            } else {
                if (LogDataCnt % 8 == 0) {
                    if (LogDataInput.replace(" ", "").length() / 2 < LogDataCnt / 8) return null;
                } else {
                    if (LogDataInput.replace(" ", "").length() / 2 < LogDataCnt / 8 + 1)
                        return null;
                }

            }
        } else {
            LogDataCnt = 0;
            LogDataInput = "00";
        }
        byte[] Input = StringUtility.hexStringToBytes(LogDataInput);
        // One-element arrays act as output parameters for the total and real counts; the parser
        // fills at most the 50-slot temperature array.
        int[] totalreal =  new int[1];
        int[] realCount = new int[1];
        float[] temperatureArry = new float[50];
        byte[] sendMsg = uhfProtocolParse.readMultipleTemperatureRequest(LogDataMB , LogDataPtr , LogDataCnt , Input, RealCount , Timeout);
        UHFTemperatureTagsAPI.MultipleTemperatureInfo result = null;
        // The Timeout argument goes into the request frame, while the wait for the reply uses the
        // TimeOut field.
        UhfDataHandleBase.CmdInfo cmdInfo = sendAndReceive(sendMsg, TimeOut);
        if(cmdInfo != null){
            int ret = uhfProtocolParse.readMultipleTemperatureResponse(cmdInfo.frame,totalreal,realCount,temperatureArry);
            if(ret == 0){
                // Only a parser return of 0 builds a result. The temperatures are trimmed to
                // realCount[0] entries (copyOf pads with zeros if the count is larger).
                float[] temperatureArryResult= Arrays.copyOf(temperatureArry,realCount[0]);
                result = new UHFTemperatureTagsAPI.MultipleTemperatureInfo();
                result.setRealCount(realCount[0]);
                result.setTotalCount(totalreal[0]);
                result.setTemperatures(temperatureArryResult);

            }

        }
        return result;
    }

    @Override
    public UHFTemperatureTagsAPI.MultipleTemperatureInfo readMultipleTemperature(int RealCount , int Timeout) {
        // A null pattern with count 0 is replaced by the "00" payload in the full overload.
        return readMultipleTemperature(0, 0, 0, null,  RealCount, Timeout);
    }


    /**
     * 功能
     * 读取标签电压
     * @return
     */

    @Override
    public boolean readTagVoltage(int Mb , int Sa_ptr , int Dlen , String pData ,float[] voltageArry)
    {
        if (Dlen > 0) {
            if (StringUtility.isEmpty(pData)) {
                return false;
            } else {
                if (Dlen % 8 == 0) {
                    if (pData.replace(" ", "").length() / 2 < Dlen / 8) return false;
                } else {
                    if (pData.replace(" ", "").length() / 2 < Dlen / 8 + 1)
                        return false;
                }

            }
        } else {
            Dlen = 0;
            pData = "00";
        }
        byte[] data = StringUtility.hexStringToBytes(pData);
        boolean result = false;
        byte[] sendMsg = uhfProtocolParse.readTagVoltageRequest(Mb,Sa_ptr ,Dlen ,data);
        UhfDataHandleBase.CmdInfo cmdInfo = sendAndReceive(sendMsg, TimeOut);
        if(cmdInfo!=null){
            // voltageArry goes to the parser unchanged; unlike readTagTemp, there is no
            // replacement when it is null or empty.
            result = uhfProtocolParse.readTagVoltageResponse(cmdInfo.frame,voltageArry);
        }
        return result;
    }

    @Override
    public boolean readTagVoltage(float[] voltage)
    {
        return  readTagVoltage(0,0,0,null,voltage);
    }
}
