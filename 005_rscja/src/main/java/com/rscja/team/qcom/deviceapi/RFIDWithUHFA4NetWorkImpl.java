/*
 * Drives the GPIO lines of a network-attached UHF reader. It sets outputs and reads inputs by
 * sending commands over the inherited socket and parsing the replies with a UhfConfigCommands
 * builder. A successful init starts a background thread that polls the socket for incoming frames.
 * Each frame is decoded into four GPI levels, and the registered callback fires when the frame's
 * bytes differ from the previous one. lastGpioInfo holds that previous frame and is shared between
 * the monitor thread and free(). free() stops the thread before releasing the base connection.
 */
package com.rscja.team.qcom.deviceapi;

import android.content.Context;

import com.rscja.deviceapi.entity.GPIOInfo;
import com.rscja.deviceapi.entity.GPIStateEntity;
import com.rscja.deviceapi.entity.GPOEntity;
import com.rscja.deviceapi.interfaces.IRFIDWithUHFA4NetWork;
import com.rscja.team.qcom.uhfhandler.UhfDataHandleBase;
import com.rscja.team.qcom.rs232utils.UhfConfigCommands;
import com.rscja.team.qcom.utility.LogUtility_qcom;

import java.util.ArrayList;
import java.util.List;

public class RFIDWithUHFA4NetWorkImpl extends NetworkUhfBase implements IRFIDWithUHFA4NetWork {
    private ArrayList<GPIOInfo> gpioInfoList = new ArrayList<>();
    /**
     * Builds each outbound GPIO command and parses its reply; every output and input method below
     * goes through this one instance.
     */
    private UhfConfigCommands commandBuilder2 = new UhfConfigCommands();
    private GPIOMonitorThread gpioThread = null;
    private String logTag = "RFIDWithUHFNetworkA4";
    /**
     * When true, every GPI level reported to the callback is inverted by applyGpiReverse;
     * setGPIStateReverse is the only place that changes it.
     */
    private boolean gpiStateReversed = false;
    /**
     * Any non-zero input maps to 0 and zero maps to 1 when reversal is on. Callers only pass
     * decoded bits, so in practice this swaps 0 and 1.
     */
    private int applyGpiReverse(int input) {
        if (!this.gpiStateReversed) {
            return input;
        }
        return input == 0 ? 1 : 0;
    }

    @Override
    public synchronized boolean init(Context context) {
        boolean res;
        // A null context fails at once, without touching the base connection or starting a thread.
        if (context == null) {
            return false;
        }
        res = super.init(context);
        if (res) {
            // Repeated successful init calls reuse the running monitor instead of starting a
            // second reader on the same socket.
            if (this.gpioThread == null) {
                this.gpioThread = new GPIOMonitorThread();
                this.gpioThread.start();
            }
        }
        return res;
    }

    /**
     * Non-static inner thread that reads the outer socket and calls the outer handleGpioFrame.
     * Every frame it polls is treated as a GPIO status frame.
     */
    class GPIOMonitorThread extends Thread {
        /**
         * Private monitor object used only for the idle wait and the stop wake-up, so it never
         * contends with the outer object's lock.
         */
        private Object lock = new Object();
        /**
         * Volatile so a stop request made from free() on another thread is seen by the loop
         * without locking.
         */
        private volatile boolean stopRequested = false;

        GPIOMonitorThread() {
        }

        @Override
        public void run() {
            UhfDataHandleBase.CmdInfo data;
            LogUtility_qcom.myLogDebug(logTag, "开启检测gpio状态的线程!");
            while (!this.stopRequested) {
                // When the receive queue is empty the thread sleeps for up to 100 ms instead of
                // spinning, then polls again.
                if ((data = socket.pollReceivedData()) == null) {
                    synchronized (this.lock) {
                        try {
                            // An interrupt is swallowed here; only stopRequested ends the loop.
                            this.lock.wait(100L);
                        } catch (InterruptedException e) {
                        }
                    }
                } else {
                    handleGpioFrame(data);
                }
            }
            LogUtility_qcom.myLogDebug(logTag, "退出检测gpio状态的线程!");
        }

        /**
         * Sets the flag before notifying. A thread woken from its wait then re-checks the loop
         * condition and exits instead of polling again.
         */
        public void requestStop() {
            this.stopRequested = true;
            synchronized (this.lock) {
                this.lock.notifyAll();
            }
        }
    }

    /**
     * Needs a frame of at least three bytes: byte 0 feeds the control-work value, and bytes 1 and
     * 2 form the status word.
     */
    private void handleGpioFrame(UhfDataHandleBase.CmdInfo cmdData) {
        if (cmdData == null) {
            return;
        }
        if (gpiStateCallback != null) {
            // bit 0: success flag, bits 1-4: GPI1..GPI4
            int status = ((cmdData.data[1] & 0xFF) << 8) | (cmdData.data[2] & 0xFF);
            int isSUccess = status & 1;
            int isInput1 = (status & 2) == 2 ? 1 : 0;
            int isInput2 = (status & 4) == 4 ? 1 : 0;
            int isInput3 = (status & 8) == 8 ? 1 : 0;
            int isInput4 = (status & 16) == 16 ? 1 : 0;
            if (LogUtility_qcom.isDebug()) {
                LogUtility_qcom.myLogInfo(logTag, "isSUccess=" + isSUccess + "  input1=" + applyGpiReverse(isInput1) + "  input2=" + applyGpiReverse(isInput2) + "  input3=" + applyGpiReverse(isInput3) + "  input4=" + applyGpiReverse(isInput4));
            }
            // A frame whose success bit is clear produces no callback, but it still becomes the
            // new baseline further down.
            if (isSUccess == 1 && gpiStateCallback != null) {
                GPIOInfo preGPIOInfo = lastGpioInfo;
                int input1 = applyGpiReverse(isInput1);
                int input2 = applyGpiReverse(isInput2);
                int input3 = applyGpiReverse(isInput3);
                int input4 = applyGpiReverse(isInput4);
                boolean needCallBack = false;
                // Compares raw frame bytes, not the decoded levels. A change in any byte, even
                // outside the status word, triggers one callback. Toggling reversal alone does
                // not, because it does not change the bytes.
                if (preGPIOInfo != null && preGPIOInfo.getData().length == cmdData.data.length) {
                    int i = 0;
                    while (true) {
                        if (i >= preGPIOInfo.getData().length) {
                            break;
                        } else if (preGPIOInfo.getData()[i] == cmdData.data[i]) {
                            i++;
                        } else {
                            if (LogUtility_qcom.isDebug()) {
                                LogUtility_qcom.myLogDebug(logTag, "GPIOCallback  GPIO回调= input1" + input1 + "  input2=" + input2 + "  input3=" + input3 + "  input4=" + input4);
                            }
                            ArrayList<GPIStateEntity> list = new ArrayList<>();
                            list.add(new GPIStateEntity("GPI1",input1));
                            list.add(new GPIStateEntity("GPI2",input2));
                            list.add(new GPIStateEntity("GPI3",input3));
                            list.add(new GPIStateEntity("GPI4",input4));
                            // Fires at most once per frame, because the loop breaks right after
                            // the first differing byte.
                            gpiStateCallback.callback(list);
                            break;
                        }
                    }
                } else {
                    // A first frame, or one whose length differs from the previous frame, is
                    // always reported because there is nothing comparable to diff against.
                    needCallBack = true;
                }
                if (needCallBack) {
                    if (LogUtility_qcom.isDebug()) {
                        LogUtility_qcom.myLogDebug(logTag, "GPIOCallback  GPIO回调  input1=" + input1 + "  input2=" + input2 + "  input3=" + input3 + "  input4=" + input4);
                    }
                    ArrayList<GPIStateEntity> list = new ArrayList<>();
                    list.add(new GPIStateEntity("GPI1",input1));
                    list.add(new GPIStateEntity("GPI2",input2));
                    list.add(new GPIStateEntity("GPI3",input3));
                    list.add(new GPIStateEntity("GPI4",input4));
                    gpiStateCallback.callback(list);
                }
            }
        }
        // The baseline is updated for every frame, even when no callback is registered. A callback
        // registered later is then diffed against the most recent frame.
        if (lastGpioInfo != null) {
            lastGpioInfo.setData(cmdData.data);
            lastGpioInfo.setFullData(cmdData.data);
        } else {
            lastGpioInfo = new GPIOInfo();
            // The control-work byte is captured only when the baseline is first created; later
            // frames update only the data.
            lastGpioInfo.setControlWork(cmdData.data[0]);
            lastGpioInfo.setData(cmdData.data);
            lastGpioInfo.setFullData(cmdData.data);
        }
    }

    @Override
    public synchronized boolean free() {
        // The wait is bounded: a GPI callback blocked on this object's lock cannot finish.
        if (this.gpioThread != null) {
            this.gpioThread.requestStop();
            // If free() runs on the monitor thread itself, for example from inside the GPI
            // callback, it skips the join, because a thread cannot wait for itself to end.
            if (this.gpioThread != Thread.currentThread()) {
                try {
                    this.gpioThread.join(1000);
                } catch (InterruptedException e) {
                    // Restores the interrupt flag so the caller can still see that it was
                    // interrupted.
                    Thread.currentThread().interrupt();
                }
            }
            this.gpioThread = null;
        }
        boolean result = super.free();
        // Clearing the baseline after the base is freed means the first frame after a new init is
        // reported unconditionally.
        this.lastGpioInfo = null;
        return result;
    }

    @Override
    public void outputOnAndOff(List<GPOEntity> state) {
        // A null or empty list sends nothing.
        if (state == null || state.size() == 0) {
            return;
        }
        // Six slots in the order GPO1 to GPO4, WiegandData0 and WiegandData1. A slot left at -1 is
        // one the caller did not name.
        byte[] powerStatus = {-1, -1, -1, -1, -1, -1};
        int index = 0;
        while (true) {
            // Only the first six entries are read, and the command is sent once after the loop
            // ends. The parsed reply is not passed back to the caller.
            if (index >= state.size() || index >= 6) {
                UhfConfigCommands config = this.commandBuilder2;
                byte[] payload = config.makeOutputOnAndOffCmd(powerStatus);
                UhfDataHandleBase.CmdInfo cmdInfo = socket.sendAndReceive(payload, 23);
                if (cmdInfo == null) {
                    return;
                }
                config.parseOutputOnAndOffResponse(cmdInfo.data);
                return;
            } else {
                GPOEntity entity = state.get(index);
                String str = entity.getGpoName();
                char c = 65535;
                // Picks a candidate by hash and confirms it with equals. An unrecognised name
                // leaves c at 65535, matches no case below, and changes no slot.
                switch (str.hashCode()) {
                    case 2194539:
                        if (str.equals("GPO1")) {
                            c = 0;
                            break;
                        }
                        break;
                    case 2194540:
                        if (str.equals("GPO2")) {
                            c = 1;
                            break;
                        }
                        break;
                    case 2194541:
                        if (str.equals("GPO3")) {
                            c = 2;
                            break;
                        }
                        break;
                    case 2194542:
                        if (str.equals("GPO4")) {
                            c = 3;
                            break;
                        }
                        break;
                    case 2105473347:
                        if (str.equals("WiegandData0")) {
                            c = 4;
                            break;
                        }
                        break;
                    case 2105473348:
                        if (str.equals("WiegandData1")) {
                            c = 5;
                            break;
                        }
                        break;
                }
                // The state is cast to byte, so only its low eight bits are sent. If two entries
                // name the same output, the later one wins.
                switch (c) {
                    case 0:
                        powerStatus[0] = (byte) entity.getGpoState();
                        break;
                    case 1:
                        powerStatus[1] = (byte) entity.getGpoState();
                        break;
                    case 2:
                        powerStatus[2] = (byte) entity.getGpoState();
                        break;
                    case 3:
                        powerStatus[3] = (byte) entity.getGpoState();
                        break;
                    case 4:
                        powerStatus[4] = (byte) entity.getGpoState();
                        break;
                    case 5:
                        powerStatus[5] = (byte) entity.getGpoState();
                        break;
                }
                index++;
            }
        }
    }

    @Override
    public boolean output2Off() {
        // Each output method sends a make…Cmd payload with 1 for on or 0 for off. It returns false
        // when sendAndReceive gives no reply, and otherwise returns the matching parse result. The
        // on and off variants of one output pass the same second argument.
        byte[] payload = this.commandBuilder2.makeOutput2Cmd(0);
        UhfDataHandleBase.CmdInfo cmdInfo = socket.sendAndReceive(payload, 15);
        if (cmdInfo == null) {
            return false;
        }
        return this.commandBuilder2.parseOutput2Response(cmdInfo.data);
    }

    @Override
    public boolean output2On() {
        byte[] payload = this.commandBuilder2.makeOutput2Cmd(1);
        UhfDataHandleBase.CmdInfo cmdInfo = socket.sendAndReceive(payload, 15);
        if (cmdInfo == null) {
            return false;
        }
        return this.commandBuilder2.parseOutput2Response(cmdInfo.data);
    }

    @Override
    public boolean output1Off() {
        byte[] payload = this.commandBuilder2.makeOutput1Cmd(0);
        UhfDataHandleBase.CmdInfo cmdInfo = socket.sendAndReceive(payload, 14);
        if (cmdInfo == null) {
            return false;
        }
        return this.commandBuilder2.parseOutput1Response(cmdInfo.data);
    }

    @Override
    public boolean output1On() {
        byte[] payload = this.commandBuilder2.makeOutput1Cmd(1);
        UhfDataHandleBase.CmdInfo cmdInfo = socket.sendAndReceive(payload, 14);
        if (cmdInfo == null) {
            return false;
        }
        return this.commandBuilder2.parseOutput1Response(cmdInfo.data);
    }

    @Override
    public List<GPIStateEntity> inputStatus() {
        byte[] payload = this.commandBuilder2.makeInputStatusCmd();
        UhfDataHandleBase.CmdInfo cmdInfo = socket.sendAndReceive(payload, 20);
        if (cmdInfo == null) {
            // Returns null in three cases: there is no reply, the parser reports -1, or the
            // success bit is clear.
            return null;
        }
        int status = this.commandBuilder2.parseInputStatusResponse(cmdInfo.data);
        if (status == -1) {
            return null;
        }
        int isSUccess = status & 1;
        // Same bit layout as handleGpioFrame, but these levels are returned as read and are not
        // passed through applyGpiReverse.
        int isInput1 = (status & 2) == 2 ? 1 : 0;
        int isInput2 = (status & 4) == 4 ? 1 : 0;
        int isInput3 = (status & 8) == 8 ? 1 : 0;
        int isInput4 = (status & 16) == 16 ? 1 : 0;
        if (isSUccess != 1) {
            return null;
        } else {
            ArrayList<GPIStateEntity> temp = new ArrayList<>();
            temp.add(new GPIStateEntity("GPI1", isInput1));
            temp.add(new GPIStateEntity("GPI2", isInput2));
            temp.add(new GPIStateEntity("GPI3", isInput3));
            temp.add(new GPIStateEntity("GPI4", isInput4));
            return temp;
        }
    }

    @Override
    public boolean output3On() {
        byte[] payload = this.commandBuilder2.makeOutput3Cmd(1);
        UhfDataHandleBase.CmdInfo cmdInfo = socket.sendAndReceive(payload, 16);
        if (cmdInfo == null) {
            return false;
        }
        return this.commandBuilder2.parseOutput3Response(cmdInfo.data);
    }

    @Override
    public boolean output3Off() {
        byte[] payload = this.commandBuilder2.makeOutput3Cmd(0);
        UhfDataHandleBase.CmdInfo cmdInfo = socket.sendAndReceive(payload, 16);
        if (cmdInfo == null) {
            return false;
        }
        return this.commandBuilder2.parseOutput3Response(cmdInfo.data);
    }

    @Override
    public boolean output4On() {
        byte[] payload = this.commandBuilder2.makeOutput4Cmd(1);
        UhfDataHandleBase.CmdInfo cmdInfo = socket.sendAndReceive(payload, 17);
        if (cmdInfo == null) {
            return false;
        }
        return this.commandBuilder2.parseOutput4Response(cmdInfo.data);
    }

    @Override
    public boolean output4Off() {
        byte[] payload = this.commandBuilder2.makeOutput4Cmd(0);
        UhfDataHandleBase.CmdInfo cmdInfo = socket.sendAndReceive(payload, 17);
        if (cmdInfo == null) {
            return false;
        }
        return this.commandBuilder2.parseOutput4Response(cmdInfo.data);
    }

    @Override
    public boolean outputWgData0On() {
        byte[] payload = this.commandBuilder2.makeWgData0Cmd(1);
        UhfDataHandleBase.CmdInfo cmdInfo = socket.sendAndReceive(payload, 18);
        if (cmdInfo == null) {
            return false;
        }
        return this.commandBuilder2.parseWgData0Response(cmdInfo.data);
    }

    @Override
    public boolean outputWgData0Off() {
        byte[] payload = this.commandBuilder2.makeWgData0Cmd(0);
        UhfDataHandleBase.CmdInfo cmdInfo = socket.sendAndReceive(payload, 18);
        if (cmdInfo == null) {
            return false;
        }
        return this.commandBuilder2.parseWgData0Response(cmdInfo.data);
    }

    @Override
    public boolean outputWgData1On() {
        byte[] payload = this.commandBuilder2.makeWgData1Cmd(1);
        UhfDataHandleBase.CmdInfo cmdInfo = socket.sendAndReceive(payload, 19);
        if (cmdInfo == null) {
            return false;
        }
        return this.commandBuilder2.parseWgData1Response(cmdInfo.data);
    }

    @Override
    public boolean outputWgData1Off() {
        byte[] payload = this.commandBuilder2.makeWgData1Cmd(0);
        UhfDataHandleBase.CmdInfo cmdInfo = socket.sendAndReceive(payload, 19);
        if (cmdInfo == null) {
            return false;
        }
        return this.commandBuilder2.parseWgData1Response(cmdInfo.data);
    }

    @Override
    public void setGPIStateReverse(boolean reverse) {
        // Takes effect from the next decoded frame; frames already reported are not re-sent.
        this.gpiStateReversed = reverse;
    }

    /**
     * Baseline for change detection. The monitor thread writes it and free() clears it, and null
     * means the next frame is reported whatever its content.
     */
    private GPIOInfo lastGpioInfo = null;
}
