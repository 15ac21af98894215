/*
 * Routes parsed reader frames into queues and turns GPIO input reports into callbacks. dispatch
 * handles three kinds of frame: 0x83 frames go onto cmdQueue, and GPIO parameter replies (0xA2
 * with param 0x14) go to handleGpioData when a state callback is set. Without a callback, those
 * replies go to gpioCmdList and addCmd instead, and all other frames go through purgeStale and
 * then addCmd. handleGpioData decodes four input bits and fires the callback on the first report
 * or whenever the report's bytes differ from the cached gpioInfo, then updates that cache.
 * clearAll empties all three queues.
 */
package com.rscja.team.qcom.uhfhandler;

import com.rscja.custom.MessageBuilder;
import com.rscja.deviceapi.HexLogger;
import com.rscja.deviceapi.entity.GPIOInfo;
import com.rscja.deviceapi.entity.GPIStateEntity;
import com.rscja.deviceapi.interfaces.IGPIStateCallback;
import com.rscja.team.qcom.rs232utils.Rs232Command;
import com.rscja.team.qcom.utility.LogUtility_qcom;

import java.util.ArrayList;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * UHF GPIO 数据处理
 */
public class UhfGpioDataHandler extends UhfDataHandleBase {

    public String tag = "UHFUrAxDataHandle";

    /**
     * Bounded to 1024 frames; offer on a full queue returns false and the frame is dropped from
     * this queue while still being passed to addCmd. Filled only when no gpioStateCallback is set,
     * and drained by pollGpioCmd.
     */
    public LinkedBlockingQueue<CmdInfo> gpioCmdList = new LinkedBlockingQueue<CmdInfo>(1024);
    public Rs232Command serialPort = null;
    /**
     * Chooses the GPIO path in dispatch: when non-null, replies go to handleGpioData and are
     * neither queued in gpioCmdList nor passed to addCmd.
     */
    public IGPIStateCallback gpioStateCallback = null;
    /**
     * Last GPIO report cached by handleGpioData; null until the first one, so the first successful
     * report fires the callback without any comparison.
     */
    public GPIOInfo gpioInfo = null;


    @Override
    public void clearAll() {
        // Empties the inherited queues and the GPIO queue, but gpioInfo is kept, so the next
        // report is still compared against the last cached state.
        cmdQueue.clear();
        cmdList.clear();
        gpioCmdList.clear();
    }

    @Override
    public boolean accept(CmdInfo cmd) {

        int cmdType = cmd.cmd;
        // This handler rejects tag frames (0x83). Everything else, GPIO parameter replies
        // (0xA2 with param 0x14) included, is accepted.
        if (cmdType == 0x83) {
            return false;
        } else if (cmdType == 0xA2) {
            if (cmd.param == 0x14) {//20
                return true;
            }

        }
        return true;
    }


    /**
     * Returns the oldest queued GPIO reply without waiting, or null when the queue is empty.
     */
    public CmdInfo pollGpioCmd() {
        return gpioCmdList.poll();
    }

    @Override
    public void dispatch(CmdInfo cmd) {
        int cmdType = cmd.cmd;
        if (cmdType == 0x83) {
            if (LogUtility_qcom.isDebug()) {
                LogUtility_qcom.myLogDebug(tag, "addCmdList 标签数据");
            }
            // Tag frames skip purgeStale and addCmd and go straight onto cmdQueue.
            cmdQueue.offer(cmd);
            if (LogUtility_qcom.isDebug()) {
                HexLogger.logHexBytes(cmd.data, new StringBuilder("addCmdList 增加解析后的标签数据 data="),tag);
            }
        } else if (cmdType == 0xA2 && cmd.param == 0x14) { //0xA2 参数结果返回, 20: gpio

                if (LogUtility_qcom.isDebug()) {
                    LogUtility_qcom.myLogDebug(tag, "addCmdList gpio数据");
                }
                // With a callback the report is consumed here: handleGpioData runs on the
                // dispatching thread and nothing is left for a polling caller.
                if (gpioStateCallback != null) {
                    handleGpioData(cmd);
                } else {
                    //无回调事件，返回命令
                    gpioCmdList.offer(cmd);
                    // the latest one is also kept as the reply to an input-status query
                    // (inputStatus waits for it; the send drops one kept from before it)
                    takeMatching(0xA2, 0x14);
                    addCmd(cmd);
                }

                if (LogUtility_qcom.isDebug()) {
                    HexLogger.logHexBytes(cmd.data, new StringBuilder("addCmdList 增加解析后的GIPO数据 data="),tag);
                }
        } else {
            if (LogUtility_qcom.isDebug()) {
                LogUtility_qcom.myLogDebug(tag, "addCmdList 其他命令数据数据");
            }
            // purgeStale runs before each addCmd of a frame that is neither a tag nor a GPIO
            // reply, the same order the other handlers use.
            purgeStale();
            addCmd(cmd);
            if (LogUtility_qcom.isDebug()) {
                HexLogger.logHexBytes(cmd.frame, new StringBuilder("addCmdList 增加解析后的命令数据 data="),tag);
            }

            if (LogUtility_qcom.isDebug()) {
                LogUtility_qcom.myLogDebug(tag, "tagCmdList.size=" + cmdQueue.size() + "   gpioCmdList.size=" + gpioCmdList.size());
            }
        }
    }

    /**
     * 反转位值
     * @param bit 输入
     * @return 反转后的结果
     */
    public final int invertBit(int bit) {
        // Only 0 maps to 1 and any other value maps to 0, so each reported GPI value is the
        // inverse of its bit in the frame.
        return (bit == 0) ? 1 : 0;
    }

    /**
     * 处理GPIO数据并触发回调
     */
    public final void handleGpioData(CmdInfo cmd) {
        // A null frame is ignored and leaves the cached gpioInfo untouched.
        if (cmd == null) {
            return;
        }

        //gpio值解析，gpio1/2/3/4
        if (gpioStateCallback != null) {
            // 提取状态位
            int controlWork = ((cmd.data[1] & 0xFF) << 8) | (cmd.data[2] & 0xFF);
            // controlWork puts data[1] in the high byte and data[2] in the low byte, so data must
            // hold at least three bytes. For example, data[1]=0x00 and data[2]=0x03 give 0x0003:
            // the success bit is set, and input1 is set so GPI1 reports 0, while inputs 2 to 4 are
            // clear so GPI2 to GPI4 report 1.
            boolean isSuccess = (controlWork & 0x01) == 1;     // 请求状态位
            final boolean input1 = (controlWork & 0x02) == 0x02;    // IO1状态（高电平时大于0）
            final boolean input2 = (controlWork & 0x04) == 0x04;    // IO2状态
            final boolean input3 = (controlWork & 0x08) == 0x08;    // IO3状态
            final boolean input4 = (controlWork & 0x10) == 0x10;    // IO4状态

            if (LogUtility_qcom.isDebug()) {
                if (LogUtility_qcom.isDebug()) {
                    LogUtility_qcom.myLogDebug(tag, MessageBuilder.buildMessage("isSUccess=", isSuccess ? 1 : 0, "  input1=").append(invertBit(input1 ? 1 : 0)).append("  input2=").append(invertBit(input2 ? 1 : 0)).append("  input3=").append(invertBit(input3 ? 1 : 0)).append("  input4=").append(invertBit(input4 ? 1 : 0)).toString());
                }
            }

            // A report with bit 0 clear produces no callback, but it still falls through and
            // replaces the cache below.
            if (isSuccess && gpioStateCallback != null) {
                // The cache suppresses a callback only when its length matches; a length mismatch
                // is handled like having no cache and fires the callback.
                if (gpioInfo != null && gpioInfo.getData().length == cmd.data.length) {
                    // 仅在状态变化时回调
                    for (int i = 0; i < gpioInfo.getData().length; i++) {
                        // Every byte is compared, data[0] included, and break stops at the first
                        // difference, so a changed report fires exactly one callback.
                        if (gpioInfo.getData()[i] != cmd.data[i]) {
                            if (LogUtility_qcom.isDebug()) {
                                final String msg = com.rscja.deviceapi.MessageBuilder.buildMessage("GPIOCallback  GPIO回调= input1", invertBit(input1 ? 1 : 0), "  input2=", invertBit(input2 ? 1 : 0), "  input3=").append(invertBit(input3 ? 1 : 0)).append("  input4=").append(invertBit(input4 ? 1 : 0)).toString();
                                if (LogUtility_qcom.isDebug()) {
                                    LogUtility_qcom.myLogDebug(tag, msg);
                                }
                            }
                            // The list always holds GPI1 to GPI4 in that order, each with its
                            // inverted bit value.
                            ArrayList<GPIStateEntity> gpiStates = new ArrayList<>();
                            GPIStateEntity entity1 = new GPIStateEntity("GPI1", invertBit(input1 ? 1 : 0));
                            GPIStateEntity entity2 = new GPIStateEntity("GPI2", invertBit(input2 ? 1 : 0));
                            GPIStateEntity entity3 = new GPIStateEntity("GPI3", invertBit(input3 ? 1 : 0));
                            GPIStateEntity entity4 = new GPIStateEntity("GPI4", invertBit(input4 ? 1 : 0));
                            gpiStates.add(entity1);
                            gpiStates.add(entity2);
                            gpiStates.add(entity3);
                            gpiStates.add(entity4);
                            gpioStateCallback.callback(gpiStates);
                            break;
                        }
                    }
                } else {
                    if (LogUtility_qcom.isDebug()) {
                        final String msg = com.rscja.deviceapi.MessageBuilder.buildMessage("GPIOCallback  GPIO回调  input1=", invertBit(input1 ? 1 : 0), "  input2=", invertBit(input2 ? 1 : 0), "  input3=").append(invertBit(input3 ? 1 : 0)).append("  input4=").append(invertBit(input4 ? 1 : 0)).toString();
                        if (LogUtility_qcom.isDebug()) {
                            LogUtility_qcom.myLogDebug(tag, msg);
                        }
                    }
                    ArrayList<GPIStateEntity> gpiStates = new ArrayList<>();
                    GPIStateEntity entity1 = new GPIStateEntity("GPI1", invertBit(input1 ? 1 : 0));
                    GPIStateEntity entity2 = new GPIStateEntity("GPI2", invertBit(input2 ? 1 : 0));
                    GPIStateEntity entity3 = new GPIStateEntity("GPI3", invertBit(input3 ? 1 : 0));
                    GPIStateEntity entity4 = new GPIStateEntity("GPI4", invertBit(input4 ? 1 : 0));
                    gpiStates.add(entity1);
                    gpiStates.add(entity2);
                    gpiStates.add(entity3);
                    gpiStates.add(entity4);
                    gpioStateCallback.callback(gpiStates);
                }
            }
        }

        // 缓存当前GPIO状态
        if (gpioInfo != null) {
            // The cache is written after the callback so the comparison above used the previous
            // report; controlWork is taken from data[0] only when the cache is first created.
            gpioInfo.setData(cmd.data);
            gpioInfo.setFullData(cmd.frame);
        } else {
            gpioInfo = new GPIOInfo();
            gpioInfo.setControlWork(cmd.data[0]);
            gpioInfo.setData(cmd.data);
            gpioInfo.setFullData(cmd.frame);
        }
    }

}
