/*
 * Drives the GPIO side of an RS232 UHF reader on top of `UhfRs232Base`. Each output setter sends a
 * one-value option command built by `transport`, waits for a reply with the matching head and
 * checks it, while `inputStatus()` polls the four input levels on demand. `init()` starts a
 * `GpioStateThread` that drains GPIO frames from the UART handler and passes each to
 * `processGpioFrame()`. That method decodes the frame, applies `gpiReversed`, compares it with the
 * stored `gpioInfo` and calls `gpiStateCallback` on a change. `free()` stops that thread and
 * clears `gpioInfo`, so calls run init, then commands, then free, and the monitor thread shares
 * `gpiReversed`, `gpioInfo` and the callback with caller threads.
 */
package com.rscja.team.qcom.deviceapi;

import android.content.Context;

import com.rscja.deviceapi.entity.AntennaConnectState;
import com.rscja.deviceapi.entity.GPIOInfo;
import com.rscja.deviceapi.entity.GPIStateEntity;
import com.rscja.deviceapi.entity.GPOEntity;
import com.rscja.deviceapi.interfaces.ConnectionStatus;
import com.rscja.deviceapi.interfaces.ConnectionStatusCallback;
import com.rscja.deviceapi.interfaces.IGPIStateCallback;
import com.rscja.deviceapi.interfaces.IRFIDWithUHFA4RS232;
import com.rscja.deviceapi.interfaces.IUHFInventoryCallback;
import com.rscja.deviceapi.interfaces.IUpgradeProgress;
import com.rscja.team.qcom.rs232utils.Rs232SettingCommandsA;
import com.rscja.team.qcom.uhfhandler.UhfDataHandleBase.CmdInfo;
import com.rscja.team.qcom.utility.LogUtility_qcom;

import java.util.ArrayList;
import java.util.List;

/**
 * Hides the `IRFIDWithUHFA4RS232` calls over the base RS232 reader. It also runs a background
 * thread that turns GPIO frames into `GPIStateEntity` callbacks.
 */
public class UhfA4Rs232Qcom extends UhfRs232Base implements IRFIDWithUHFA4RS232 {
    public static String TAG = "RFIDWithUHFA4RS232_qcom";
    /**
     * Volatile so that a thread passing the unsynchronized check in `getInstance()` never sees a
     * partly built object.
     */
    public static volatile UhfA4Rs232Qcom instance3 = null;
    /**
     * Builds the option command frames and parses their replies; the constructor also stores it as
     * the base class's `protocolHelper`, so base commands and the GPIO commands here use one
     * object.
     */
    public Rs232SettingCommandsA transport = null;
    public String uartPort = null;
    /**
     * Written by `setGPIStateReverse()` on the caller's thread and read by `applyReverse()` on the
     * monitor thread.
     */
    public boolean gpiReversed = false;
    /**
     * Non-null only between a successful `init()` and the next `free()`, which lets `init()` tell
     * whether a monitor is already running.
     */
    public GpioStateThread gpioThread = null;
    /**
     * Holds the last GPIO frame seen by the monitor thread; null until the first frame after
     * `init()` or `free()`.
     */
    public GPIOInfo gpioInfo = null;

    public UhfA4Rs232Qcom() {
        this.transport = new Rs232SettingCommandsA();
        this.protocolHelper = this.transport;
    }

    public static UhfA4Rs232Qcom getInstance() {
        // The unsynchronized check skips locking on every call once the instance exists.
        if (instance3 == null) {
            // The second check stops two threads that both passed the first one from each creating
            // an instance.
            synchronized (UhfA4Rs232Qcom.class) {
                if (instance3 == null) {
                    instance3 = new UhfA4Rs232Qcom();
                }
            }
        }

        return instance3;
    }

    @Override
    public synchronized boolean init(Context context) {
        // A null context fails at once, without calling the base init or starting the monitor.
        if (context == null) {
            return false;
        } else {
            boolean result = super.init(context);
            // The monitor thread starts only after the base init succeeds, and never twice while
            // one is already running.
            if (result && this.gpioThread == null) {
                this.gpioThread = new GpioStateThread();
                this.gpioThread.start();
            }

            return result;
        }
    }

    @Override
    public synchronized boolean free() {
        // Only sets the stop flag and wakes the thread. The thread is not joined, so an iteration
        // already in progress may still finish.
        if (this.gpioThread != null) {
            this.gpioThread.stopMonitoring();
            // Cleared so the next `init()` creates and starts a fresh thread instead of skipping
            // it.
            this.gpioThread = null;
        }

        // Runs after the monitor was told to stop, but the monitor may still be inside
        // `processGpioFrame()` at this point.
        boolean result = super.free();
        // Cleared so that the first GPIO frame after the next init is reported unconditionally.
        this.gpioInfo = null;
        return result;
    }

    @Override
    public boolean output2Off() {
        if (this.uartManager == null) {
            return false;
        } else {
            // The second argument is the expected response head and matches the option number.
            // False means not connected, no response, or a rejected reply.
            CmdInfo response = this.sendAndReceive(this.transport.setOption15(0), 15);
            return response == null ? false : this.transport.isOption15Ok(response.data);
        }
    }

    @Override
    public boolean output2On() {
        if (this.uartManager == null) {
            return false;
        } else {
            // Output 2 maps to option 15, with 1 for on and 0 for off, the same pair as
            // `output2Off()`.
            CmdInfo response = this.sendAndReceive(this.transport.setOption15(1), 15);
            return response == null ? false : this.transport.isOption15Ok(response.data);
        }
    }

    @Override
    public boolean output1Off() {
        if (this.uartManager == null) {
            return false;
        } else {
            // Options 14 to 19 cover, in order, outputs 1 to 4 and the two Wiegand data lines, and
            // each reply is checked by the matching `isOption…Ok` method.
            CmdInfo response = this.sendAndReceive(this.transport.setOption14(0), 14);
            return response == null ? false : this.transport.isOption14Ok(response.data);
        }
    }

    @Override
    public boolean output1On() {
        if (this.uartManager == null) {
            return false;
        } else {
            CmdInfo response = this.sendAndReceive(this.transport.setOption14(1), 14);
            return response == null ? false : this.transport.isOption14Ok(response.data);
        }
    }

    @Override
    public List<GPIStateEntity> inputStatus() {
        if (this.uartManager == null) {
            return null;
        } else {
            // Unlike the output setters, this passes the timeout explicitly and expects reply head
            // 20; a missing reply makes the method return null rather than an empty list.
            CmdInfo response = this.sendAndReceive(this.transport.getAntWorkTimeSendData2(), 20, 2000);
            if (null == response) {
                return null;
            } else {
                // Bits 1 to 4 of the parsed value give inputs 1 to 4. For example, a status of 10
                // (binary 1010) gives input1=1, input2=0, input3=1 and input4=0.
                int status = this.transport.parseAntWorkTimeData(response.data);
                int masked = status & 2;
                int input1 = masked == 2 ? 1 : 0;
                masked = status & 4;
                int input2 = masked == 4 ? 1 : 0;
                masked = status & 8;
                int input3 = masked == 8 ? 1 : 0;
                masked = status & 16;
                int input4 = masked == 16 ? 1 : 0;
                StringBuilder message = new StringBuilder();
                message.append("input1 =").append(input1).append(" input2 =").append(input2)
                        .append(" input3 =");
                message.append(input3).append(" input4 =").append(input4);
                LogUtility_qcom.myLogDebug(this.getClass().getSimpleName(), message.toString());

                // The list always holds four entries in the order GPI1 to GPI4, the same names the
                // monitor thread uses for its callbacks.
                List<GPIStateEntity> list = new ArrayList<>();
                list.add(new GPIStateEntity("GPI1", input1));
                list.add(new GPIStateEntity("GPI2", input2));
                list.add(new GPIStateEntity("GPI3", input3));
                list.add(new GPIStateEntity("GPI4", input4));
                return list;
            }
        }
    }

    @Override
    public boolean output3On() {
        if (this.uartManager == null) {
            return false;
        } else {
            CmdInfo response = this.sendAndReceive(this.transport.setOption16(1), 16);
            return response == null ? false : this.transport.isOption16Ok(response.data);
        }
    }

    @Override
    public boolean output3Off() {
        if (this.uartManager == null) {
            return false;
        } else {
            CmdInfo response = this.sendAndReceive(this.transport.setOption16(0), 16);
            return response == null ? false : this.transport.isOption16Ok(response.data);
        }
    }

    @Override
    public boolean output4On() {
        if (this.uartManager == null) {
            return false;
        } else {
            CmdInfo response = this.sendAndReceive(this.transport.setOption17(1), 17);
            return response == null ? false : this.transport.isOption17Ok(response.data);
        }
    }

    @Override
    public boolean output4Off() {
        if (this.uartManager == null) {
            return false;
        } else {
            CmdInfo response = this.sendAndReceive(this.transport.setOption17(0), 17);
            return response == null ? false : this.transport.isOption17Ok(response.data);
        }
    }

    @Override
    public boolean outputWgData0On() {
        if (this.uartManager == null) {
            return false;
        } else {
            CmdInfo response = this.sendAndReceive(this.transport.setOption18(1), 18);
            return response == null ? false : this.transport.isOption18Ok(response.data);
        }
    }

    @Override
    public boolean outputWgData0Off() {
        if (this.uartManager == null) {
            return false;
        } else {
            CmdInfo response = this.sendAndReceive(this.transport.setOption18(0), 18);
            return response == null ? false : this.transport.isOption18Ok(response.data);
        }
    }

    @Override
    public boolean outputWgData1On() {
        if (this.uartManager == null) {
            return false;
        } else {
            CmdInfo response = this.sendAndReceive(this.transport.setOption19(1), 19);
            return response == null ? false : this.transport.isOption19Ok(response.data);
        }
    }

    @Override
    public boolean outputWgData1Off() {
        if (this.uartManager == null) {
            return false;
        } else {
            CmdInfo response = this.sendAndReceive(this.transport.setOption19(0), 19);
            return response == null ? false : this.transport.isOption19Ok(response.data);
        }
    }

    @Override
    public void setGPIStateReverse(boolean reverse) {
        // The new value applies to the next frame the monitor decodes; `inputStatus()` does not
        // read it.
        this.gpiReversed = reverse;
    }

    @Override
    public void outputOnAndOff(List<GPOEntity> list) {
        if (list != null && list.size() != 0) {
            // Only the first six list entries are read. A later entry with the same name
            // overwrites an earlier one. Unknown names keep index -1 and are ignored. A null name
            // throws at `hashCode()`.
            byte maxCount = 6;
            // -1 leaves the corresponding output unchanged
            byte[] states = new byte[]{-1, -1, -1, -1, -1, -1};

            // For example, entries GPO2 with state 1 and GPO1 with state 0 give states {0, 1, -1,
            // -1, -1, -1}, so only outputs 1 and 2 change.
            for (int index = 0; index < list.size() && index < maxCount; ++index) {
                GPOEntity entity = list.get(index);
                String gpoName = entity.getGpoName();
                byte gpoIndex = -1;
                // Pre-filters by `hashCode` and confirms with `equals`, the same as a switch on
                // the strings. Names are case-sensitive.
                switch (gpoName.hashCode()) {
                    case 2194539:
                        if (gpoName.equals("GPO1")) {
                            gpoIndex = 0;
                        }
                        break;
                    case 2194540:
                        if (gpoName.equals("GPO2")) {
                            gpoIndex = 1;
                        }
                        break;
                    case 2194541:
                        if (gpoName.equals("GPO3")) {
                            gpoIndex = 2;
                        }
                        break;
                    case 2194542:
                        if (gpoName.equals("GPO4")) {
                            gpoIndex = 3;
                        }
                        break;
                    case 2105473347:
                        if (gpoName.equals("WiegandData0")) {
                            gpoIndex = 4;
                        }
                        break;
                    case 2105473348:
                        if (gpoName.equals("WiegandData1")) {
                            gpoIndex = 5;
                        }
                }

                // An unmatched name leaves `gpoIndex` at -1, which matches no case, so that entry
                // changes nothing.
                switch (gpoIndex) {
                    case 0:
                        // `getGpoState()` is narrowed to a byte, so a state of -1 means
                        // "unchanged" (see above).
                        states[0] = (byte) entity.getGpoState();
                        break;
                    case 1:
                        states[1] = (byte) entity.getGpoState();
                        break;
                    case 2:
                        states[2] = (byte) entity.getGpoState();
                        break;
                    case 3:
                        states[3] = (byte) entity.getGpoState();
                        break;
                    case 4:
                        states[4] = (byte) entity.getGpoState();
                        break;
                    case 5:
                        states[5] = (byte) entity.getGpoState();
                }
            }

            // Everything is sent as one command, so the outputs are updated together. A null or
            // empty list sends nothing.
            CmdInfo response = this.sendAndReceive(this.transport.setAntParamsSendData(states), 23);
            // The method returns nothing, so a missing reply ends the call without any signal to
            // the caller.
            if (response == null) {
                return;
            }

            // The parsed result is discarded.
            this.transport.parseSetAntParamsData(response.data);
        }

    }

    @Override
    public List<AntennaConnectState> getAntennaConnectState() {
        if (this.uartManager == null) {
            return null;
        } else {
            // This uses `UhfProtocolParser.getInstance7()` instead of `transport` for both
            // building and parsing, and sends through `sendAndReceiveDefault()`.
            CmdInfo response = this.sendAndReceiveDefault(UhfProtocolParser.getInstance7().getAntennaConnectStateSendData());
            return response == null ? null : UhfProtocolParser.getInstance7().parseGetAntennaConnectStateReceiveData(response.data);
        }
    }

    @Override
    public boolean isInventorying() {
        // Reports the flag kept by the base class, so it reflects inventory started through any
        // path of this reader.
        return this.inventorying;
    }

    @Override
    public ConnectionStatus getConnectStatus() {
        return this.connectionStatus;
    }

    @Override
    public void setConnectionStatusCallback(ConnectionStatusCallback statusCallback) {
        // Only stores the callback; the base class decides when it is called.
        this.statusCallback = statusCallback;
    }

    @Override
    public void setUart(String uartPath) {
        synchronized(this) {
            // Locks the same monitor as `init()` and `free()`, so a path change waits for a
            // running init or free to finish.
            this.uart = uartPath;
        }
    }

    @Override
    public void setGPIStateCallback(IGPIStateCallback callback) {
        this.gpiStateCallback = callback;
    }

    @Override
    public void setInventoryCallback(IUHFInventoryCallback callback) {
        this.inventoryCallback = callback;
    }

    @Override
    public boolean uhfBlockPermalock(String accessPassword, int filterBank, int filterPtr, int filterCnt, String filterData, int readLock, int bank, int startBlock, int blockRange, byte[] mask) {
        // Always returns false without sending a command.
        return false;
    }

    @Override
    public void setUpgradeProgress(IUpgradeProgress upgradeProgress) {
        this.upgradeProgress = upgradeProgress;
    }

    @Override
    public CmdInfo sendAndReceive(byte[] cmd, int receiveCommand) {
        // Every two-argument call in this class gets the 2000 timeout from here.
        return this.sendAndReceive(cmd, receiveCommand, 2000);
    }

    /**
     * Used for replies that are not tied to one option number, as in `getAntennaConnectState()`.
     */
    @Override
    public CmdInfo sendAndReceiveDefault(byte[] cmd) {
        // -1 is passed as receiveCommand instead of a specific option number.
        return this.sendAndReceive(cmd, -1, 2000);
    }

    /**
     * With reversal on, 0 becomes 1 and any other value becomes 0. The flag is read per frame, so
     * changes apply from the next frame.
     */
    private int applyReverse(int bitValue) {
        if (!this.gpiReversed) {
            return bitValue;
        } else {
            // For example, input bit 1 gives 0 and input bit 0 gives 1.
            return bitValue == 0 ? 1 : 0;
        }
    }

    private void processGpioFrame(CmdInfo frame) {
        if (frame != null) {
            // Without a callback the frame is not decoded, but it is still stored below.
            if (this.gpiStateCallback != null) {
                // bit 0: success flag, bits 1-4: levels of inputs 1-4
                byte highByte = frame.data[1];
                byte lowByte = frame.data[2];
                // Masking with 255 stops the signed bytes from sign-extending. For example,
                // `data[1]`=0 and `data[2]`=11 give 11: success 1, input1 high, input2 low, input3
                // high and input4 low.
                int inputData = (highByte & 255) << 8 | lowByte & 255;
                // A frame with bit 0 clear is never reported, but it still replaces the stored
                // frame.
                int isSuccess = inputData & 1;
                boolean pin1InputStatus = (inputData & 2) == 2;
                boolean pin2InputStatus = (inputData & 4) == 4;
                boolean pin3InputStatus = (inputData & 8) == 8;
                boolean pin4InputStatus = (inputData & 16) == 16;

                if (LogUtility_qcom.isDebug()) {
                    // The message is built only in debug mode, with `gpiReversed` already applied
                    // to the input values.
                    LogUtility_qcom.myLogInfo(TAG, "isSUccess=" + isSuccess + "  input1=" + this.applyReverse(pin1InputStatus ? 1 : 0) + "  input2=" + this.applyReverse(pin2InputStatus ? 1 : 0) + "  input3=" + this.applyReverse(pin3InputStatus ? 1 : 0) + "  input4=" + this.applyReverse(pin4InputStatus ? 1 : 0));
                }

                if (isSuccess == 1 && this.gpiStateCallback != null) {
                    // Taken before the store at the end of the method, so the comparison is
                    // against the previous frame, not this one.
                    GPIOInfo lastInfo = this.gpioInfo;
                    // With reversal on, a high input1 bit (1) is reported as 0.
                    int input1 = this.applyReverse(pin1InputStatus ? 1 : 0);
                    int input2 = this.applyReverse(pin2InputStatus ? 1 : 0);
                    int input3 = this.applyReverse(pin3InputStatus ? 1 : 0);
                    int input4 = this.applyReverse(pin4InputStatus ? 1 : 0);
                    boolean sameLength = true;
                    // The first frame after `gpioInfo` is cleared is always reported. So is any
                    // frame whose length differs from the last stored one.
                    if (lastInfo == null || lastInfo.getData().length != frame.data.length) {
                        sameLength = false;
                    }

                    if (sameLength) {
                        byte[] data = frame.data;

                        // only report when the state differs from the last frame
                        for (int index = 0; index < lastInfo.getData().length; ++index) {
                            // The comparison uses the raw bytes, not the decoded inputs. A change
                            // in any byte triggers a report, and toggling `gpiReversed` alone
                            // never does.
                            if (lastInfo.getData()[index] != data[index]) {
                                if (LogUtility_qcom.isDebug()) {
                                    LogUtility_qcom.myLogDebug(TAG, "GPIOCallback  GPIO回调= input1" + input1 + "  input2=" + input2 + "  input3=" + input3 + "  input4=" + input4);
                                }

                                // The list holds the same four GPI entries, in the same order, as
                                // `inputStatus()` returns.
                                ArrayList states = new ArrayList();
                                GPIStateEntity gpi1State = new GPIStateEntity("GPI1", input1);
                                GPIStateEntity gpi2State = new GPIStateEntity("GPI2", input2);
                                GPIStateEntity gpi3State = new GPIStateEntity("GPI3", input3);
                                GPIStateEntity gpi4State = new GPIStateEntity("GPI4", input4);
                                states.add(gpi1State);
                                states.add(gpi2State);
                                states.add(gpi3State);
                                states.add(gpi4State);
                                // Runs on the GPIO monitor thread, not on the caller's or the main
                                // thread.
                                this.gpiStateCallback.callback(states);
                                // Stops at the first differing byte, so each frame causes at most
                                // one callback.
                                break;
                            }
                        }
                    } else {
                        if (LogUtility_qcom.isDebug()) {
                            LogUtility_qcom.myLogDebug(TAG, "GPIOCallback  GPIO回调  input1=" + input1 + "  input2=" + input2 + "  input3=" + input3 + "  input4=" + input4);
                        }

                        ArrayList states = new ArrayList();
                        GPIStateEntity gpi1State = new GPIStateEntity("GPI1", input1);
                        GPIStateEntity gpi2State = new GPIStateEntity("GPI2", input2);
                        GPIStateEntity gpi3State = new GPIStateEntity("GPI3", input3);
                        GPIStateEntity gpi4State = new GPIStateEntity("GPI4", input4);
                        states.add(gpi1State);
                        states.add(gpi2State);
                        states.add(gpi3State);
                        states.add(gpi4State);
                        // Reported without a comparison because there is no previous frame of the
                        // same length.
                        this.gpiStateCallback.callback(states);
                    }
                }
            }

            // The frame is stored even when `isSuccess` is 0 or no callback is set, so the next
            // comparison is always against the latest frame.
            if (this.gpioInfo != null) {
                this.gpioInfo.setData(frame.data);
                this.gpioInfo.setFullData(frame.data);
            } else {
                // Only the first frame after `init()` or `free()` takes this branch.
                this.gpioInfo = new GPIOInfo();
                // `controlWork` is set from `data[0]` only when the first frame creates
                // `gpioInfo`. Later frames leave it as it is.
                this.gpioInfo.setControlWork(frame.data[0]);
                this.gpioInfo.setData(frame.data);
                this.gpioInfo.setFullData(frame.data);
            }

        }
    }

    public class GpioStateThread extends Thread {
        /**
         * Used only for the timed wait in `run()` and the wake-up in `stopMonitoring()`.
         */
        public Object lock = new Object();
        /**
         * Volatile so that the loop sees a stop request made from the thread calling `free()`.
         */
        public volatile boolean stopRequested = false;

        public GpioStateThread() {
        }

        @Override
        public void run() {
            LogUtility_qcom.myLogDebug(TAG, "开启检测gpio状态的线程!");

            // The flag is checked only between passes, so a frame being processed is finished
            // before the thread exits.
            while (!this.stopRequested) {
                // Reads `uartManager` from the outer object on each pass, and a null result is
                // treated as an empty queue.
                CmdInfo frame = uartManager.getHandler().pollGpioCmd();
                if (frame == null) {
                    synchronized (this.lock) {
                        try {
                            // The timed wait avoids a busy loop when no frame is queued. The
                            // `notifyAll` in `stopMonitoring()` ends the wait early.
                            this.lock.wait(100L);
                        } catch (InterruptedException ignored) {
                        }

                        continue;
                    }
                }

                // Runs on this thread, so decoding, the stored-frame update and the callback all
                // happen outside the caller's thread.
                processGpioFrame(frame);
            }

            LogUtility_qcom.myLogDebug(TAG, "退出检测gpio状态的线程!");
        }

        public void stopMonitoring() {
            // Set before the notify, so a thread woken from its wait sees the flag on the next
            // loop check and exits.
            this.stopRequested = true;
            synchronized (this.lock) {
                this.lock.notifyAll();
            }
        }
    }
}
