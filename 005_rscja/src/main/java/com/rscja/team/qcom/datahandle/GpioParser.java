/*
 * Routes decoded reader commands by type and turns GPIO status frames into input-state callbacks.
 * addCmd sends tag frames (cmd 0x83) to tagQueue and everything else except GPIO frames into
 * cmdList. GPIO frames (cmd 0xA2 with param 0x14) go straight to wantsFullFrame when a callback is
 * registered, or otherwise into a bounded queue that pollGpio reads. wantsFullFrame decodes the
 * status bits, skips the callback when the frame's data equals the last one seen, and keeps that
 * last frame in gpioInfo for the next comparison. clearAll extends the inherited reset by also
 * emptying the GPIO queue.
 */
package com.rscja.team.qcom.datahandle;

import com.rscja.deviceapi.entity.GPIOInfo;
import com.rscja.deviceapi.entity.GPIStateEntity;
import com.rscja.deviceapi.interfaces.IGPIStateCallback;
import com.rscja.team.qcom.rs232utils.Rs232ReaderCommands;
import com.rscja.team.qcom.utility.LogUtility_qcom;
import com.rscja.utility.StringUtility;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;

public class GpioParser extends UhfDataHandleBase {


    private String logTag5 = "UHFUrAxDataHandle";

    /**
     * Holds GPIO frames only while no callback is set; with room for 1024, offer adds nothing once
     * it is full, and pollGpio drains it.
     */
    private LinkedBlockingQueue<CmdInfo> gpioCmdList = new LinkedBlockingQueue<CmdInfo>(1024);
    private Rs232ReaderCommands rs232Port = null;
    private IGPIStateCallback callback = null;
    /**
     * Last GPIO frame handled by wantsFullFrame, created on the first one; its data is the
     * reference for suppressing repeated callbacks.
     */
    private GPIOInfo gpioInfo = null;

    public void setGPIStateCallback(IGPIStateCallback callback) {
        this.callback = callback;
    }

    /**
     * Maps 0 to 1 and any other value to 0; used to flip each raw input bit before it is logged or
     * reported.
     */
    private int invertBit(int states) {
        return states == 0 ? 1 : 0;
    }


    /**
     * Decodes one GPIO frame and notifies the callback; expects at least three data bytes, since
     * bytes 1 and 2 are read whenever a callback is set.
     */
    private void wantsFullFrame(CmdInfo cmd) {

            if (cmd == null)
                return;

            //gpio传回调
            if (callback != null) {
                int one = cmd.data[1] & 0x000000FF;
                int two = cmd.data[2] & 0x000000ff;
                // Bytes 1 and 2 form a big-endian 16-bit status word; e.g. data[1]=0x00,
                // data[2]=0x13 gives 19 (binary 10011): bit 0 is set, and bits 1 to 4 give raw
                // inputs 1,0,0,1, which invertBit reports as GPI1=0, GPI2=1, GPI3=1, GPI4=0.
                int result=one<<8|two;
                int state = result;

                // 获取 gpio的状态  共4个
                int isSUccess = (state & 1); // 获取第一位的值
                int input1 = (state & 2) == 2 ? 1 : 0; // 获取第二位的值
                int input2 = (state & 4) == 4 ? 1 : 0; // 获取第三位的值
                int input3 = (state & 8) == 8 ? 1 : 0; // 获取第四位的值
                int input4 = (state & 16) == 16 ? 1 : 0; // 获取第五位的值

                if (LogUtility_qcom.isDebug() && LogUtility_qcom.isDebug()) {
                    String msg = ("isSUccess="+isSUccess+"  input1=" + invertBit(input1) + "  input2=" + invertBit(input2) + "  input3=" + invertBit(input3)
                            + "  input4=" + invertBit(input4));
                    LogUtility_qcom.myLogDebug(logTag5, msg);
                }

                // Frames whose bit 0 is clear produce no callback but still replace gpioInfo
                // below.
                if (isSUccess == 1){
                    if (callback != null) {
                        //过滤重复的gpio指令 ，重复就不回调
                        GPIOInfo infoTemp = gpioInfo;
                        int input1Temp = invertBit(input1);
                        int input2Temp = invertBit(input2);
                        int input3Temp = invertBit(input3);
                        int input4Temp = invertBit(input4);
                        boolean isEqual = true;
                        // A callback fires when there is no previous frame, when the lengths
                        // differ, or when any byte differs; byte 0 is part of the comparison, so a
                        // change there alone also triggers a report.
                        if (infoTemp != null &&  infoTemp.getData().length == cmd.data.length) {
                            for (int i = 0; i < infoTemp.getData().length; i++) {
                                if (infoTemp.getData()[i] != cmd.data[i]) {
                                    isEqual = false;
                                    break;
                                }
                            }
                            if (isEqual == false) {
                                if (LogUtility_qcom.isDebug()) {
                                    String msg = "GPIOCallback  GPIO回调= input1" + input1Temp + "  input2=" + input2Temp + "  input3=" + input3Temp
                                            + "  input4=" + input4Temp;
                                    if (LogUtility_qcom.isDebug()) {
                                        LogUtility_qcom.myLogDebug(logTag5, msg);
                                    }
                                }

                                List<GPIStateEntity> list = new ArrayList<>();
                                GPIStateEntity gpi1 = new GPIStateEntity("GPI1",input1Temp);
                                GPIStateEntity gpi2 = new GPIStateEntity("GPI2",input2Temp);
                                GPIStateEntity gpi3 = new GPIStateEntity("GPI3",input3Temp);
                                GPIStateEntity gpi4 = new GPIStateEntity("GPI4",input4Temp);
                                list.add(gpi1);
                                list.add(gpi2);
                                list.add(gpi3);
                                list.add(gpi4);
                                callback.callback(list);
                            }
                        } else {
                            if (LogUtility_qcom.isDebug()) {
                                String msg = "GPIOCallback  GPIO回调  input1=" + input1Temp + "  input2=" + input2Temp + "  input3=" + input3Temp
                                        + "  input4=" + input4Temp;
                                if (LogUtility_qcom.isDebug()) {
                                    LogUtility_qcom.myLogDebug(logTag5, msg);
                                }
                            }
                            List<GPIStateEntity> list = new ArrayList<>();
                            GPIStateEntity gpi1 = new GPIStateEntity("GPI1",input1Temp);
                            GPIStateEntity gpi2 = new GPIStateEntity("GPI2",input2Temp);
                            GPIStateEntity gpi3 = new GPIStateEntity("GPI3",input3Temp);
                            GPIStateEntity gpi4 = new GPIStateEntity("GPI4",input4Temp);
                            list.add(gpi1);
                            list.add(gpi2);
                            list.add(gpi3);
                            list.add(gpi4);
                            callback.callback(list);
                        }
                    }
                }
            }

            // Runs whether or not a callback fired, so the next frame is compared with this one;
            // the control byte is taken only from the first frame, and later frames update just
            // the data and the full frame.
            if (gpioInfo != null) {
                gpioInfo.setData(cmd.data);
                gpioInfo.setFullData(cmd.frame);
            } else {
                gpioInfo = new GPIOInfo();
                gpioInfo.setControlWork(cmd.data[0]);
                gpioInfo.setData(cmd.data);
                gpioInfo.setFullData(cmd.frame);
            }
    }

    @Override
    public void clearAll() {
        super.clearAll();
        // Also drops any GPIO frames still waiting for pollGpio.
        gpioCmdList.clear();
    }

    @Override
    public boolean acceptCmd(CmdInfo cmd) {

        // Tag frames and GPIO frames return false; every other command returns true.
        if (cmd.cmd == 0x83) {
            return false;//标签过滤掉
        } else if (cmd.cmd == 0xA2 && cmd.param == 0x14) {
            return false;//gpio过滤掉
        }
        return true;

    }

    /**
     * Returns null when no GPIO frame is queued.
     */
    public CmdInfo pollGpio() {
        return gpioCmdList.poll();
    }

    @Override
    public void addCmd(CmdInfo cmdInfo) {
        if (cmdInfo.cmd == 0x83) {
            if (LogUtility_qcom.isDebug()) {
                LogUtility_qcom.myLogDebug(logTag5, "addCmdList 标签数据");
            }
            tagQueue.offer(cmdInfo);
            if (LogUtility_qcom.isDebug()) {
                LogUtility_qcom.myLogDebug(logTag5, "addCmdList 增加解析后的标签数据 data=" + StringUtility.bytesHexString(cmdInfo.data));
            }
        }else if (cmdInfo.cmd == 0xA2 && cmdInfo.param == 0x14) {
            if (LogUtility_qcom.isDebug()) {
                LogUtility_qcom.myLogDebug(logTag5, "addCmdList gpio数据");
            }
                // With a callback set the frame is handled at once and never queued, so pollGpio
                // only sees frames that arrived while no callback was registered.
                if (callback != null) {
                    wantsFullFrame(cmdInfo);
                } else {
                    gpioCmdList.offer(cmdInfo);
                }
            if (LogUtility_qcom.isDebug()) {
                LogUtility_qcom.myLogDebug(logTag5, "addCmdList 增加解析后的GIPO数据 data=" + StringUtility.bytesHexString(cmdInfo.data));
            }
        }else {
            if (LogUtility_qcom.isDebug()) {
                LogUtility_qcom.myLogDebug(logTag5, "addCmdList 其他命令数据数据");
            }
            // Runs before each ordinary command is added; tag and GPIO frames skip this step.
            trimCmds();
            cmdList.add(cmdInfo);

            if (LogUtility_qcom.isDebug()) {
                LogUtility_qcom.myLogDebug(logTag5, "addCmdList 增加解析后的命令数据 data=" + StringUtility.bytesHexString(cmdInfo.frame));
            }
            if (LogUtility_qcom.isDebug()) {
                LogUtility_qcom.myLogDebug(logTag5,
                        "tagCmdList.size=" + tagQueue.size() +
                                "   gpioCmdList.size=" + gpioCmdList.size() +
                                "   cmdList.size=" + cmdList.size());
            }
        }
    }

}
