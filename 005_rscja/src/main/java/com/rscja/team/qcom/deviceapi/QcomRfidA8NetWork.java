/*
 * Drives the GPIO side of a networked UHF reader. GPO writes and GPI reads go out as request
 * frames through the inherited socket, and the replies come back as CmdInfo objects. After a
 * successful init, a background thread drains unsolicited frames from the socket and turns them
 * into GPI state callbacks. The thread and the change detector share lastGpioInfo, which holds the
 * previous frame. A callback fires when no frame is stored, and after that only when a frame's
 * length or any of its bytes differs. Call init before the other methods; free stops the thread
 * and clears lastGpioInfo, so detection starts afresh on the next init.
 */
package com.rscja.team.qcom.deviceapi;

import android.content.Context;

import com.rscja.deviceapi.entity.GPIOInfo;
import com.rscja.deviceapi.entity.GPIStateEntity;
import com.rscja.deviceapi.entity.GPOEntity;
import com.rscja.deviceapi.interfaces.IRFIDWithUHFA8NetWork;
import com.rscja.team.qcom.uhfhandler.UhfDataHandleBase.CmdInfo;
import com.rscja.team.qcom.rs232utils.UhfQueryCommands;
import com.rscja.team.qcom.utility.LogUtility_qcom;

import java.util.ArrayList;
import java.util.List;

public class QcomRfidA8NetWork extends NetworkUhfBase implements IRFIDWithUHFA8NetWork {

    private ArrayList<GPIOInfo> gpioInfos = new ArrayList<>();
    /**
     * Builds and checks the frames for outputs 3 and 4 only; the GPO and GPI list commands use the
     * inherited commandBuilder instead.
     */
    private UhfQueryCommands serialPort = new UhfQueryCommands();
    /**
     * Non-null between a successful init and free; init checks it, so repeated init calls never
     * start a second poller.
     */
    private GpioStatusThread statusThread = null;
    private String tag = "RFIDWithUHFA8NetWork";
    /**
     * Read only by handleResponse, so it flips the levels given to the GPI callback but not those
     * returned by inputStatus.
     */
    private boolean stateReversed = false;
    /**
     * Previous frame handled by the poller; null before the first frame and again after free.
     */
    private GPIOInfo lastGpioInfo = null;

    /**
     * With reversal on, 0 becomes 1 and any other value becomes 0; with it off the value passes
     * through unchanged.
     */
    private int reverseIfNeeded(int state) {
        if (!stateReversed) {
            return state;
        }
        return state == 0 ? 1 : 0;
    }

    /**
     * Runs on the status thread for each polled frame. data must hold at least three bytes,
     * because bytes 1 and 2 are read as a big-endian status word: bit 0 is the success flag, bit 1
     * is GPI1 and bit 2 is GPI2.
     */
    private void handleResponse(CmdInfo cmdInfo) {
        if (cmdInfo == null) {
            return;
        }

        if (gpiStateCallback != null) {
            // E.g. data[1]=0x00 and data[2]=0x05 give the word 0x0005, which decodes to success 1,
            // GPI1 0 and GPI2 1; with reversal on, the callback gets GPI1 1 and GPI2 0.
            int statusCode = ((cmdInfo.data[1] & 0xFF) << 8) | (cmdInfo.data[2] & 0xFF);
            int isSUccess = statusCode & 0x1;
            int input1State = (statusCode & 0x2) == 0x2 ? 1 : 0;
            int input2State = (statusCode & 0x4) == 0x4 ? 1 : 0;
            int reverseState1 = reverseIfNeeded(input1State);
            int reverseState2 = reverseIfNeeded(input2State);
            if (LogUtility_qcom.isDebug()) {
                LogUtility_qcom.myLogInfo(tag, "isSUccess=" + isSUccess + "  input1=" + reverseState1 + "  input2=" + reverseState2);
            }
            if (isSUccess == 1 && gpiStateCallback != null) {                      //GPIO状态变化会触发回调
                GPIOInfo last11 = lastGpioInfo;
                int input11 = reverseState1;
                int input12 = reverseState2;
                // Equal-length frames are compared byte by byte, including byte 0 and any bytes
                // past the status word. A change anywhere raises one callback even when both GPI
                // levels are unchanged, and the break stops a second report for the same frame.
                if (last11 != null && last11.getData().length == cmdInfo.data.length) {
                    for (int i = 0; i < last11.getData().length; i++) {
                        if (last11.getData()[i] != cmdInfo.data[i]) {
                            if (LogUtility_qcom.isDebug()) {
                                LogUtility_qcom.myLogDebug(tag, "GPIOCallback  GPIO回调= input1" + input11 + "  input2=" + input12);
                            }
                            List<GPIStateEntity> states = new ArrayList<>();
                            GPIStateEntity entity1 = new GPIStateEntity("GPI1", input11);
                            GPIStateEntity entity2 = new GPIStateEntity("GPI2", input12);
                            states.add(entity1);
                            states.add(entity2);
                            gpiStateCallback.callback(states);
                            break;  //数据如果有改变就悄然跳出循环
                        }
                    }


                } else {
                    if (LogUtility_qcom.isDebug()) {
                        LogUtility_qcom.myLogDebug(tag, "GPIOCallback  GPIO回调" + "  input1=" + input11 + "  input2=" + input12);
                    }

                    List<GPIStateEntity> states = new ArrayList<>();
                    GPIStateEntity entity1 = new GPIStateEntity("GPI1", input11);
                    GPIStateEntity entity2 = new GPIStateEntity("GPI2", input12);
                    states.add(entity1);
                    states.add(entity2);
                    gpiStateCallback.callback(states);

                }

            }
        }

        // Stored even when no callback is set or the success bit is clear, so the next comparison
        // is against the last frame received rather than the last one reported.
        if (lastGpioInfo != null) {                                      //更新lastGPIOinfo的值，以备下次数据通信的时候比较数据
            lastGpioInfo.setData(cmdInfo.data);
            lastGpioInfo.setFullData(cmdInfo.data);
        } else {
            lastGpioInfo = new GPIOInfo();
            // Byte 0 is recorded only when the record is first created; later frames update the
            // data but not this value.
            lastGpioInfo.setControlWork(cmdInfo.data[0]);
            lastGpioInfo.setData(cmdInfo.data);
            lastGpioInfo.setFullData(cmdInfo.data);
        }

    }

    @Override
    public synchronized boolean init(Context context) {
        if (context == null) {
            return false;
        }

        boolean result = super.init(context);
        if (result && statusThread == null) {                           //初始化的时候开启获取GPIO状态的线程
            statusThread = new GpioStatusThread();
            statusThread.start();

        }
        return result;
    }

    @Override
    public synchronized boolean free() {

        if (statusThread != null) {
            statusThread.quit();                                        //退出时关闭获取GIPO状态的线程
            // The wait is bounded: a GPI callback blocked on this object's lock cannot finish.
            if (statusThread != Thread.currentThread()) {
                try {
                    statusThread.join(1000);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
            // Cleared even if the join timed out, so a later init can create a fresh poller.
            statusThread = null;
        }
        boolean result = super.free();
        // Clearing it makes the first successful frame after the next init report unconditionally.
        lastGpioInfo = null;                                          //释放资源
        return result;
    }

    /**
     * Each named output takes its state cast to a byte, and slots that are not named stay 0xFF.
     * Only the first six list entries are examined, unknown names are ignored, and a later entry
     * for the same name overwrites an earlier one. E.g. [GPO2 -> 1] sends FF 01 FF FF FF FF.
     */
    @Override
    public void outputOnAndOff(List<GPOEntity> list) {
        if (list == null || list.size() == 0) {
            return;
        }

        byte[] status = new byte[6];

        status[0] = (byte) 0xFF;
        status[1] = (byte) 0xFF;
        status[2] = (byte) 0xFF;
        status[3] = (byte) 0xFF;
        status[4] = (byte) 0xFF;
        status[5] = (byte) 0xFF;


        for (int i = 0; i < list.size() && i < 6; i++) {

            GPOEntity entity = list.get(i);

            switch (entity.getGpoName()) {
                case "GPO1":
                    status[0] = (byte) entity.getGpoState();
                    break;
                case "GPO2":
                    status[1] = (byte) entity.getGpoState();
                    break;
                case "GPO3":
                    status[2] = (byte) entity.getGpoState();
                    break;
                case "GPO4":
                    status[3] = (byte) entity.getGpoState();
                    break;
                case "WiegandData0":
                    status[4] = (byte) entity.getGpoState();
                    break;
                case "WiegandData1":
                    status[5] = (byte) entity.getGpoState();
                    break;
            }
        }
        byte[] data = commandBuilder.buildGpoOutputCmd(status);
        CmdInfo ci = socket.sendCommand(data, 0x17);
        if (ci == null) {
            return;
        }

        // The parse result is not returned, so the method gives the caller no sign of success or
        // failure.
        commandBuilder.parseGpoOutputResponse(ci.data);

    }


    /**
     * Returns GPI1 to GPI4 in that order. It returns null when no reply arrives, when parsing
     * yields -1, or when the success bit is clear. The reversal flag is not applied here.
     */
    @Override
    public List<GPIStateEntity> inputStatus() {

        byte[] data = commandBuilder.buildInputStatusCmd();
        CmdInfo ci = socket.sendCommand(data, 0x14);
        if (ci == null) {
            return null;
        }
        int status = commandBuilder.parseInputStatus(ci.data);
        if (status == -1) {
            return null;
        }

        // bit 0: success flag, bits 1-4: GPI1-GPI4
        int isSuccess = status & 0x01;
        int gpi1State = (status & 0x02) == 0x02 ? 1 : 0;
        int gpi2State = (status & 0x04) == 0x04 ? 1 : 0;
        int gpi3State = (status & 0x08) == 0x08 ? 1 : 0;
        int gpi4State = (status & 0x10) == 0x10 ? 1 : 0;

        if (isSuccess == 0x01) {
            List<GPIStateEntity> list = new ArrayList<>();

            GPIStateEntity e1 = new GPIStateEntity("GPI1", gpi1State);
            GPIStateEntity e2 = new GPIStateEntity("GPI2", gpi2State);
            GPIStateEntity e3 = new GPIStateEntity("GPI3", gpi3State);
            GPIStateEntity e4 = new GPIStateEntity("GPI4", gpi4State);

            list.add(e1);
            list.add(e2);
            list.add(e3);
            list.add(e4);

            return list;
        }
        return null;

    }

    /**
     * Sends a buildCommand16 frame with 1; returns true only when a reply arrives and isAck16
     * accepts it. output3Off differs only by sending 0, and the output4 pair does the same through
     * buildCommand17 and isAck17.
     */
    @Override
    public boolean output3On() {

        byte[] data = serialPort.buildCommand16(1);
        CmdInfo ci = socket.sendCommand(data, 0x10);
        if (ci == null) {
            return false;
        }

        return serialPort.isAck16(ci.data);
    }

    @Override
    public boolean output3Off() {

        byte[] data = serialPort.buildCommand16(0);
        CmdInfo ci = socket.sendCommand(data, 0x10);
        if (ci == null) {
            return false;
        }

        return serialPort.isAck16(ci.data);
    }

    @Override
    public boolean output4On() {

        byte[] data = serialPort.buildCommand17(1);
        CmdInfo ci = socket.sendCommand(data, 0x11);
        if (ci == null) {
            return false;
        }

        return serialPort.isAck17(ci.data);
    }

    @Override
    public boolean output4Off() {

        byte[] data = serialPort.buildCommand17(0);
        CmdInfo ci = socket.sendCommand(data, 0x11);
        if (ci == null) {
            return false;
        }

        return serialPort.isAck17(ci.data);
    }

    /**
     * Takes effect on the next frame the poller handles; earlier callbacks are not repeated.
     */
    @Override
    public void setGPIStateReverse(boolean reverse) {
        stateReversed = reverse;
    }


    /**
     * Poller that drains frames queued on the socket; handleResponse, and therefore every GPI
     * callback, runs on this thread.
     */
    class GpioStatusThread extends Thread {

        /**
         * Used only to sleep between empty polls and to be woken early by quit.
         */
        private Object lock = new Object();
        /**
         * volatile, so the flag that quit sets from another thread is seen by the loop.
         */
        private volatile boolean stopped = false;

        @Override
        public void run() {
            LogUtility_qcom.myLogDebug(tag, "开启检测gpio状态的线程!");
            while (!stopped) {
                CmdInfo ci = socket.pollCmdInfo();
                if (ci == null) {
                    // Waits at most 100 ms while the queue is empty, so a stop takes effect
                    // quickly even without a notify. An interrupt only ends the wait early, and
                    // the loop goes on.
                    synchronized (lock) {
                        try {
                            lock.wait(100);
                        } catch (InterruptedException ignore) {
                        }
                    }
                } else {
                    handleResponse(ci);
                }
            }
            LogUtility_qcom.myLogDebug(tag, "退出检测gpio状态的线程!");
        }

        /**
         * The flag is set before the notify, so the woken thread sees it and exits; a frame
         * already being handled finishes first.
         */
        public void quit() {
            stopped = true;
            synchronized (lock) {
                lock.notifyAll();
            }
        }

    }

}
