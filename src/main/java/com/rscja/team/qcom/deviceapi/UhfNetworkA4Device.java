/*
 * Drives the GPIO outputs, GPI inputs, buzzer and callbacks of a networked UHF reader over the
 * inherited socketClient, with each request built and parsed by an Rs232SettingCommandsA instance.
 * Output and input calls are synchronous: a command goes out through sendAndReceive with an
 * expected response code, and a missing reply frame becomes false or null. Alongside them, init
 * starts a GpioMonitorThread that drains unsolicited frames through getFirstResponse and hands
 * each to processGpioFrame. processGpioFrame reports GPI states to gpiStateCallback on the first
 * frame, on a length change or on any byte change, compared against lastGpioInfo. free stops that
 * thread before releasing the base connection, then clears lastGpioInfo.
 */
package com.rscja.team.qcom.deviceapi;

import android.content.Context;

import com.rscja.deviceapi.entity.GPIOInfo;
import com.rscja.deviceapi.entity.GPIStateEntity;
import com.rscja.deviceapi.entity.GPOEntity;
import com.rscja.deviceapi.interfaces.ConnectionStatus;
import com.rscja.deviceapi.interfaces.ConnectionStatusCallback;
import com.rscja.deviceapi.interfaces.IRFIDWithUHFA4NetWork;
import com.rscja.deviceapi.interfaces.IUHFInventoryCallback;
import com.rscja.deviceapi.interfaces.IUpgradeProgress;
import com.rscja.team.qcom.rs232utils.Rs232SettingCommandsA;
import com.rscja.team.qcom.uhfhandler.UhfDataHandleBase.CmdInfo;
import com.rscja.team.qcom.utility.LogUtility_qcom;

import java.util.ArrayList;
import java.util.List;

public class UhfNetworkA4Device extends NetworkUhfBase implements IRFIDWithUHFA4NetWork {

    public ArrayList<GPIOInfo> gpioInfoList = new ArrayList<>();

    public Rs232SettingCommandsA rs232Handler = new Rs232SettingCommandsA();

    /**
     * Created by init and cleared by free; null means no monitor is running, which is how init
     * avoids starting a second one.
     */
    public GpioMonitorThread gpioMonitorThread = null;

    public String tag = "RFIDWithUHFNetworkA4";

    public UhfNetworkA4Device() {
        super();
    }


    /**
     * 初始化
     *
     * @return 成功返回true， 失败返回false
     */
    @Override
    public synchronized boolean init(Context context) {
        // A null context fails at once, without touching the base connection or starting the
        // monitor.
        if (context == null) {
            return false;
        } else {
            boolean result = super.init(context);
            // The monitor is started only after the base init succeeds, because its loop reads
            // from socketClient; the null check keeps repeated init calls from spawning extra
            // threads.
            if (result) {
                if (gpioMonitorThread == null) {
                    gpioMonitorThread = new GpioMonitorThread();
                    gpioMonitorThread.start();
                }
            }

            return result;
        }
    }

    @Override
    public synchronized boolean free() {
        if (gpioMonitorThread != null) {
            // Sets the stop flag and wakes the thread from its 100 ms wait so it can leave the
            // loop promptly.
            gpioMonitorThread.requestStop();
            // The wait is bounded: a GPI callback blocked on this object's lock cannot finish.
            if (gpioMonitorThread != Thread.currentThread()) {
                try {
                    gpioMonitorThread.join(1000);
                } catch (InterruptedException e) {
                    // Restores the interrupt flag so callers further up can still see the
                    // interruption.
                    Thread.currentThread().interrupt();
                }
            }
            gpioMonitorThread = null;
        }
        super.free();
        // Clearing the snapshot means the first frame after the next init is reported without
        // comparison.
        lastGpioInfo = null;

        return true;
    }

    @Override
    public void outputOnAndOff(List<GPOEntity> statusList) {
        // Null or empty lists send nothing to the reader.
        if (statusList == null || statusList.size() == 0) {
            return;
        }

        // One slot per output, in the order GPO1 to GPO4, WiegandData0, WiegandData1; any slot not
        // named in the list stays 0xFF.
        byte[] writeArray = new byte[]
            {
                (byte) 0xFF,
                (byte) 0xFF,
                (byte) 0xFF,
                (byte) 0xFF,
                (byte) 0xFF,
                (byte) 0xFF,
            };

        for (int i = 0; i < statusList.size(); i++) {

            // At most the first six entries are examined; further entries are ignored even if they
            // name an output not yet set.
            if (i >= 6) {
                break;
            }

            GPOEntity outputStatusBean = statusList.get(i);
            String name = outputStatusBean.getGpoName();

            // Names must match exactly and be non-null, since switching on a null String throws
            // NullPointerException; unknown names are skipped and a repeated name overwrites the
            // earlier value. The state is narrowed to a byte, so for example 256 becomes 0.
            switch (name) {
                case "GPO1":
                    writeArray[0] = (byte) outputStatusBean.getGpoState();
                    break;
                case "GPO2":
                    writeArray[1] = (byte) outputStatusBean.getGpoState();
                    break;
                case "GPO3":
                    writeArray[2] = (byte) outputStatusBean.getGpoState();
                    break;
                case "GPO4":
                    writeArray[3] = (byte) outputStatusBean.getGpoState();
                    break;
                case "WiegandData0":
                    writeArray[4] = (byte) outputStatusBean.getGpoState();
                    break;
                case "WiegandData1":
                    writeArray[5] = (byte) outputStatusBean.getGpoState();
                    break;
            }
        }

        byte[] cmd = rs232Handler.setAntParamsSendData(
            writeArray
            );
        // Response code 23 selects the reply frame to wait for; the parsed result is discarded, so
        // the caller learns nothing about success or a missing reply.
        CmdInfo frameInfo = socketClient.sendAndReceive(cmd, 23);
        if (frameInfo != null) {
            rs232Handler.parseSetAntParamsData(frameInfo.data);
        }
    }

    @Override
    public boolean output2Off() {
        // Each single-output switch follows one pattern: options 14 to 19 drive output1 to
        // output4, WiegandData0 and WiegandData1, with argument 1 for on and 0 for off. The same
        // number is passed as the expected response code, and a missing reply yields false.
        byte[] cmd = rs232Handler.setOption15(0);
        CmdInfo frameInfo = socketClient.sendAndReceive(cmd, 15);
        if (frameInfo == null) {
            return false;
        } else {
            return rs232Handler.isOption15Ok(frameInfo.data);
        }
    }

    @Override
    public boolean output2On() {
        byte[] cmd = rs232Handler.setOption15(1);
        CmdInfo frameInfo = socketClient.sendAndReceive(cmd, 15);
        if (frameInfo == null) {
            return false;
        } else {
            return rs232Handler.isOption15Ok(frameInfo.data);
        }
    }

    @Override
    public boolean output1Off() {
        byte[] cmd = rs232Handler.setOption14(0);
        CmdInfo frameInfo = socketClient.sendAndReceive(cmd, 14);
        if (frameInfo == null) {
            return false;
        } else {
            return rs232Handler.isOption14Ok(frameInfo.data);
        }
    }

    @Override
    public boolean output1On() {
        byte[] cmd = rs232Handler.setOption14(1);
        CmdInfo frameInfo = socketClient.sendAndReceive(cmd, 14);
        if (frameInfo == null) {
            return false;
        } else {
            return rs232Handler.isOption14Ok(frameInfo.data);
        }
    }


    /**
     * Snapshot of the last unsolicited GPIO frame, written by processGpioFrame on the monitor
     * thread and reset by free; change detection compares each new frame against it.
     */
    public GPIOInfo lastGpioInfo = null;


    @Override

    public List<GPIStateEntity> inputStatus() {
        // Reads the GPI levels synchronously with response code 20; values come back as read,
        // without the gpiStateReverse inversion that the monitor path applies.
        byte[] cmd = rs232Handler.getAntWorkTimeSendData2();
        CmdInfo frameInfo = socketClient.sendAndReceive(cmd, 20);
        if (frameInfo == null) {
            return null;
        } else {
            int inputStatus = rs232Handler.parseAntWorkTimeData(frameInfo.data);
            // A -1 from the parser is reported as null, the same as a missing frame.
            if (inputStatus == -1) {
                return null;
            }

            // Bit 0 is the success flag and bits 1 to 4 carry GPI1 to GPI4; for example 0x0B
            // (binary 01011) gives success 1, GPI1 1, GPI2 0, GPI3 1, GPI4 0.
            int isSUccess = inputStatus & 0x01;
            int input1 = (inputStatus & 0x02) == 0x02 ? 1 : 0;
            int input2 = (inputStatus & 0x04) == 0x04 ? 1 : 0;
            int input3 = (inputStatus & 0x08) == 0x08 ? 1 : 0;
            int input4 = (inputStatus & 0x10) == 0x10 ? 1 : 0;

            // A reply with bit 0 clear is reported as null even when input bits are set.
            if (isSUccess == 1) {
                List<GPIStateEntity> list = new ArrayList<>();
                list.add(new GPIStateEntity("GPI1", input1));
                list.add(new GPIStateEntity("GPI2", input2));
                list.add(new GPIStateEntity("GPI3", input3));
                list.add(new GPIStateEntity("GPI4", input4));
                return list;
            } else {
                return null;
            }

        }

    }

    @Override
    public boolean output3On() {
        byte[] cmd = rs232Handler.setOption16(1);
        CmdInfo frameInfo = socketClient.sendAndReceive(cmd, 16);
        if (frameInfo == null) {
            return false;
        } else {
            return rs232Handler.isOption16Ok(frameInfo.data);
        }
    }


    @Override
    public boolean output3Off() {
        byte[] cmd = rs232Handler.setOption16(0);
        CmdInfo frameInfo = socketClient.sendAndReceive(cmd, 16);
        if (frameInfo == null) {
            return false;
        } else {
            return rs232Handler.isOption16Ok(frameInfo.data);
        }
    }

    @Override
    public boolean output4On() {
        byte[] cmd = rs232Handler.setOption17(1);
        CmdInfo frameInfo = socketClient.sendAndReceive(cmd, 17);
        if (frameInfo == null) {
            return false;
        } else {
            return rs232Handler.isOption17Ok(frameInfo.data);
        }
    }

    @Override
    public boolean output4Off() {
        byte[] cmd = rs232Handler.setOption17(0);
        CmdInfo frameInfo = socketClient.sendAndReceive(cmd, 17);
        if (frameInfo == null) {
            return false;
        } else {
            return rs232Handler.isOption17Ok(frameInfo.data);
        }
    }

    @Override
    public boolean outputWgData0On() {
        byte[] cmd = rs232Handler.setOption18(1);
        CmdInfo frameInfo = socketClient.sendAndReceive(cmd, 18);
        if (frameInfo == null) {
            return false;
        } else {
            return rs232Handler.isOption18Ok(frameInfo.data);
        }
    }

    @Override
    public boolean outputWgData0Off() {
        byte[] cmd = rs232Handler.setOption18(0);
        CmdInfo frameInfo = socketClient.sendAndReceive(cmd, 18);
        if (frameInfo == null) {
            return false;
        } else {
            return rs232Handler.isOption18Ok(frameInfo.data);
        }
    }

    @Override
    public boolean outputWgData1On() {
        byte[] cmd = rs232Handler.setOption19(1);
        CmdInfo frameInfo = socketClient.sendAndReceive(cmd, 19);
        if (frameInfo == null) {
            return false;
        } else {
            return rs232Handler.isOption19Ok(frameInfo.data);
        }
    }

    @Override
    public boolean outputWgData1Off() {
        byte[] cmd = rs232Handler.setOption19(0);
        CmdInfo frameInfo = socketClient.sendAndReceive(cmd, 19);
        if (frameInfo == null) {
            return false;
        } else {
            return rs232Handler.isOption19Ok(frameInfo.data);
        }
    }

    /**
     * Inverts each GPI level in monitor callbacks and their debug logs; inputStatus() does not
     * apply it.
     */
    public boolean gpiStateReverse = false;


    @Override
    public boolean enableBeep() {
        return setBeep(1);
    }

    @Override
    public boolean disableBeep() {
        return setBeep(0);
    }


    @Override
    public boolean uhfBlockPermalock(
        String accessPassword,
        int filterBank,
        int filterPtr,
        int filterCnt,
        String filterData,
        int readLock,
        int bank,
        int startBlock,
        int blockRange,
        byte[] mask
    ) {
        return false;
    }

    @Override
    public void setGPIStateReverse(boolean reverse) {
        gpiStateReverse = reverse;
    }


    @Override
    public void setInventoryCallback(IUHFInventoryCallback callback) {
        this.inventoryCallback = callback;
    }

    @Override
    public void setUpgradeProgress(IUpgradeProgress callback) {
        this.upgradeProgress = callback;
    }

    @Override
    public ConnectionStatus getConnectStatus() {
        // Returns the socket client's current status rather than a cached value.
        return socketClient.getStatus();
    }

    @Override
    public boolean isInventorying() {
        return inventorying;
    }

    @Override
    public void setConnectionStatusCallback(ConnectionStatusCallback connectionStatusCallback) {
        this.statusCallback = connectionStatusCallback;
    }

    @Override
    public void setIPAndPort(
        String host,
        int port
    ) {
        // Only stores the address in inherited fields; no connection is opened or changed here.
        this.host = host;
        this.port = port;
    }


    //--------------------------------------------gpio--------------------------------------------

    public class GpioMonitorThread extends Thread {

        /**
         * Used only as a sleep and wake point: the loop waits on it when idle and requestStop
         * notifies it.
         */
        public Object lock = new Object();

        /**
         * Volatile, so a stop request made from another thread is seen by the loop without
         * locking.
         */
        public volatile boolean stopped = false;

        @Override
        public void run() {
            LogUtility_qcom.myLogDebug(tag, "开启检测gpio状态的线程!");

            while (!stopped) {
                // One queued unsolicited frame is taken per iteration; while frames keep arriving
                // they are processed back to back with no wait.
                CmdInfo frameInfo = socketClient.getFirstResponse();
                if (frameInfo == null) {
                    //没有数据则挂起100ms
                    synchronized (lock) {
                        try {
                            // The timed wait of at most 100 ms re-polls the queue even without a
                            // notify; an interrupt is swallowed, so the loop ends only through the
                            // stopped flag.
                            lock.wait(100);
                        } catch (InterruptedException e) {
                        }
                    }
                } else {
                    //有抛出来的数据
                    processGpioFrame(frameInfo);

                }
            }

            LogUtility_qcom.myLogDebug(tag, "退出检测gpio状态的线程!");
        }

        public void requestStop() {
            this.stopped = true;

            synchronized (lock) {
                // notifyAll must be called while holding lock; without it a waiting loop would
                // still exit, but only after its 100 ms timeout.
                lock.notifyAll();
            }
        }
    }

    private void processGpioFrame(CmdInfo frameInfo) {
        if (frameInfo == null) {
            return;
        }
        if (gpiStateCallback != null) {
            // The status word takes data[1] as the high byte and data[2] as the low byte, each
            // masked against sign extension; data[1]=0x00 and data[2]=0x13 give 0x0013, so success
            // 1, GPI1 1, GPI2 0, GPI3 0, GPI4 1.
            int inputStatus = ((((frameInfo.data[1] & 0x000000FF) << 8) | (frameInfo.data[2] & 0x000000FF)));
            int isSUccess = inputStatus & 0x01;
            int input1 = (inputStatus & 0x02) == 0x02 ? 1 : 0;
            int input2 = (inputStatus & 0x04) == 0x04 ? 1 : 0;
            int input3 = (inputStatus & 0x08) == 0x08 ? 1 : 0;
            int input4 = (inputStatus & 0x10) == 0x10 ? 1 : 0;
            if(LogUtility_qcom.isDebug()){
                LogUtility_qcom.myLogInfo(tag,"isSUccess=" + isSUccess + "  input1=" + reverseIfNeed(input1) + "  input2=" + reverseIfNeed(input2)
                    + "  input3=" + reverseIfNeed(input3) + "  input4=" + reverseIfNeed(
                    input4));
            }
            

            if (isSUccess == 1) {

                if (gpiStateCallback != null) {
                    // The first frame after start or free, or a frame whose length differs from
                    // the snapshot, is reported without any byte comparison.
                    if (lastGpioInfo == null || lastGpioInfo.getData().length != frameInfo.data.length) {
                        //第一次的回调
                        if (LogUtility_qcom.isDebug()) {
                            LogUtility_qcom.myLogDebug(tag, "GPIOCallback  GPIO回调" + "  input1=" + reverseIfNeed(input1)
                                + "  input2=" + reverseIfNeed(input2) + "  input3=" + reverseIfNeed(input3)
                                + "  input4=" + reverseIfNeed(input4));
                        }

                        List<GPIStateEntity> callbackList = new ArrayList<>();
                        GPIStateEntity gpi1 = new GPIStateEntity("GPI1", reverseIfNeed(input1));
                        GPIStateEntity gpi2 = new GPIStateEntity("GPI2", reverseIfNeed(input2));
                        GPIStateEntity gpi3 = new GPIStateEntity("GPI3", reverseIfNeed(input3));
                        GPIStateEntity gpi4 = new GPIStateEntity("GPI4", reverseIfNeed(input4));
                        callbackList.add(gpi1);
                        callbackList.add(gpi2);
                        callbackList.add(gpi3);
                        callbackList.add(gpi4);
                        gpiStateCallback.callback(callbackList);
                    } else {
                        //判断gpio是否变化，变化了才回调
                        for (int i = 0; i < lastGpioInfo.getData().length; i++) {
                            byte last = lastGpioInfo.getData()[i];
                            byte current = frameInfo.data[i];
                            if (last != current) {
                                if (LogUtility_qcom.isDebug()) {
                                    LogUtility_qcom.myLogDebug(tag, "GPIOCallback  GPIO回调= input1" + reverseIfNeed(
                                        input1) + "  input2=" + reverseIfNeed(input2) + "  input3="
                                        + reverseIfNeed(input3) + "  input4=" + reverseIfNeed(input4));
                                }
                                List<GPIStateEntity> list = new ArrayList<>();
                                GPIStateEntity gpi1 = new GPIStateEntity("GPI1", reverseIfNeed(input1));
                                GPIStateEntity gpi2 = new GPIStateEntity("GPI2", reverseIfNeed(input2));
                                GPIStateEntity gpi3 = new GPIStateEntity("GPI3", reverseIfNeed(input3));
                                GPIStateEntity gpi4 = new GPIStateEntity("GPI4", reverseIfNeed(input4));
                                list.add(gpi1);
                                list.add(gpi2);
                                list.add(gpi3);
                                list.add(gpi4);
                                gpiStateCallback.callback(list);
                                break;
                            }
                        }

                    }

                }

            }

        }

        // The snapshot is updated for every frame, including those with bit 0 clear or arriving
        // while no callback is set, so later comparisons run against the latest frame.
        if (lastGpioInfo != null) {
            lastGpioInfo.setData(frameInfo.data);
            lastGpioInfo.setFullData(frameInfo.data);
        } else {
            lastGpioInfo = new GPIOInfo();
            // controlWork is taken from data[0] only when the snapshot is first created, and later
            // frames do not refresh it.
            lastGpioInfo.setControlWork(frameInfo.data[0]);
            lastGpioInfo.setData(frameInfo.data);
            lastGpioInfo.setFullData(frameInfo.data);

        }

    }

    /**
     * With reversal on, 0 maps to 1 and anything else to 0; every caller passes 0 or 1.
     */
    private int reverseIfNeed(int value) {
        if (!gpiStateReverse) {
            return value;
        } else {
            return value == 0 ? 1 : 0;
        }
    }


}
