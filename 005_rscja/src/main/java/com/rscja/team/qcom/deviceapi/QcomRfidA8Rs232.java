/*
 * Drives the GPIO side of a UHF reader over a serial link, reached through the getInstance
 * singleton. GPO writes and GPI reads go through the inherited sendAndReceive. They use one
 * UhfQueryCommands instance, which also serves as the base class's codec. After a successful init,
 * a background thread drains unsolicited frames from the UART data handler. It turns them into
 * GPI1/GPI2 callbacks, comparing each frame with lastGpioInfo, the previous one. free stops and
 * joins that thread and clears lastGpioInfo; inputStatus and the output3/output4 methods return
 * null or false while uartManager is null.
 */
package com.rscja.team.qcom.deviceapi;

import android.content.Context;

import com.rscja.deviceapi.entity.GPIOInfo;
import com.rscja.deviceapi.entity.GPIStateEntity;
import com.rscja.deviceapi.entity.GPOEntity;
import com.rscja.deviceapi.interfaces.IRFIDWithUHFA8RS232;
import com.rscja.team.qcom.uhfhandler.UhfDataHandleBase.CmdInfo;
import com.rscja.team.qcom.rs232utils.UhfQueryCommands;
import com.rscja.team.qcom.utility.LogUtility_qcom;

import java.util.ArrayList;
import java.util.List;

public class QcomRfidA8Rs232 extends UhfRs232Reader implements IRFIDWithUHFA8RS232 {

    /**
     * volatile makes double-checked locking sound: a thread that sees a non-null value sees a
     * fully built object. The constructor is public, so separate instances can still be made.
     */
    private static volatile QcomRfidA8Rs232 instance6 = null;//单例对象
    private static String tag = "RFIDWithUHFA8RS232_qcom";
    private UhfQueryCommands serialPort = null;
    private String deviceName = null;
    /**
     * Read only by handleResponse; inputStatus reports raw levels.
     */
    private boolean stateReversed = false;
    /**
     * Non-null between a successful init and free; the check in init keeps repeated calls from
     * starting a second poller.
     */
    private GpioStatusThread statusThread = null;
    /**
     * Previous frame handled by the poller; null before the first frame and again after free.
     */
    private GPIOInfo lastGpioInfo = null;


    /**
     * Assigning the same serialPort to codec makes the base class and this class build and parse
     * frames with one instance.
     */
    public QcomRfidA8Rs232() {
        super();
        serialPort = new UhfQueryCommands();
        codec = serialPort;
    }

    /**
     * The first check skips locking once the instance exists; the second, inside the class lock,
     * stops two racing threads from each creating one.
     */
    public static QcomRfidA8Rs232 getInstance() {

        if (instance6 == null) {
            synchronized (QcomRfidA8Rs232.class) {
                if (instance6 == null) {
                    instance6 = new QcomRfidA8Rs232();
                }
            }
        }
        return instance6;
    }


    /**
     * With reversal on, 0 becomes 1 and any other value becomes 0.
     */
    private int reverseIfNeeded(int state) {
        if (!stateReversed) {
            return state;
        }
        return state == 0 ? 1 : 0;
    }

    /**
     * Called on the status thread for each frame. Bytes 1 and 2 form a big-endian status word: bit
     * 0 is success, bit 1 is GPI1 and bit 2 is GPI2. data therefore needs at least three bytes.
     */
    private void handleResponse(CmdInfo cmdInfo) {
        if (cmdInfo == null) {
            return;
        }

        if (gpiStateCallback != null) {
            // E.g. bytes 0x00 and 0x07 give 0x0007, which decodes to success 1, GPI1 1 and GPI2 1;
            // with reversal on, both reach the callback as 0.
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
                // Frames of equal length are compared byte by byte across the whole array. Any
                // differing byte raises one callback with the current levels, even if GPI1 and
                // GPI2 did not change, and then the loop stops.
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

        // Stored whether or not a callback ran, so the next comparison is against the last frame
        // received.
        if (lastGpioInfo != null) {                                     //更新lastGPIOinfo的值，以备下次数据通信的时候比较数据
            lastGpioInfo.setData(cmdInfo.data);
            lastGpioInfo.setFullData(cmdInfo.data);
        } else {
            lastGpioInfo = new GPIOInfo();
            // Byte 0 is kept only when the record is first created; later frames do not update it.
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
            statusThread.quit();                                       //退出时关闭获取GIPO状态的线程
            // The join has no timeout, so free waits until the poller finishes its current frame,
            // including any callback. The join is skipped when free runs on the poller itself, for
            // instance from a callback, because joining the current thread would never return.
            if (statusThread != Thread.currentThread()) {
                try {
                    statusThread.join();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
            statusThread = null;
        }
        boolean result = super.free();
        // Clearing it makes the first successful frame after the next init report unconditionally.
        lastGpioInfo = null;                                           //释放资源

        return result;
    }


    /**
     * Waits up to 2000 ms for the reply and maps bits 1 to 4 of the parsed status to GPI1 to GPI4.
     * Neither the success bit nor the reversal flag is checked, so any reply yields four entries.
     * E.g. status 0x12 gives GPI1 1, GPI2 0, GPI3 0 and GPI4 1.
     */
    @Override
    public List<GPIStateEntity> inputStatus() {
        if (uartManager == null) {
            return null;
        }

        byte[] data = serialPort.buildInputStatusCmd();
        CmdInfo ci = sendAndReceive(data, 0x14, 2000);
        if (ci == null) {
            return null;
        }

        int status = serialPort.parseInputStatus(ci.data);

        int input1 = (status & 0x02) == 0x02 ? 1 : 0;
        int input2 = (status & 0x04) == 0x04 ? 1 : 0;
        int input3 = (status & 0x08) == 0x08 ? 1 : 0;
        int input4 = (status & 0x10) == 0x10 ? 1 : 0;

        // Logged on every call, not only in debug mode.
        LogUtility_qcom.myLogDebug(getClass().getSimpleName(), "input1 =" + input1 + " input2 =" + input2
                + " input3 =" + input3 + " input4 =" + input4);

        List<GPIStateEntity> states = new ArrayList<>();
        states.add(new GPIStateEntity("GPI1", input1));
        states.add(new GPIStateEntity("GPI2", input2));
        states.add(new GPIStateEntity("GPI3", input3));
        states.add(new GPIStateEntity("GPI4", input4));
        return states;

    }

    /**
     * Sends a buildCommand16 frame with 1; returns true only if a reply arrives and isAck16
     * accepts it. output3Off sends 0, and the output4 pair does the same through buildCommand17
     * and isAck17.
     */
    @Override
    public boolean output3On() {
        if (uartManager == null) {
            return false;
        }

        byte[] data = serialPort.buildCommand16(1);
        CmdInfo ci = sendAndReceive(data, 0x10);
        if (ci == null) {
            return false;
        }

        return serialPort.isAck16(ci.data);
    }

    @Override
    public boolean output3Off() {
        if (uartManager == null) {
            return false;
        }

        byte[] data = serialPort.buildCommand16(0);
        CmdInfo ci = sendAndReceive(data, 0x10);
        if (ci == null) {
            return false;
        }

        return serialPort.isAck16(ci.data);
    }

    @Override
    public boolean output4On() {
        if (uartManager == null) {
            return false;
        }

        byte[] data = serialPort.buildCommand17(1);
        CmdInfo ci = sendAndReceive(data, 0x11);
        if (ci == null) {
            return false;
        }

        return serialPort.isAck17(ci.data);
    }

    @Override
    public boolean output4Off() {
        if (uartManager == null) {
            return false;
        }

        byte[] data = serialPort.buildCommand17(0);
        CmdInfo ci = sendAndReceive(data, 0x11);
        if (ci == null) {
            return false;
        }

        return serialPort.isAck17(ci.data);
    }

    /**
     * Takes effect on the next frame the poller handles.
     */
    @Override
    public void setGPIStateReverse(boolean reverse) {

        stateReversed = reverse;

    }

    /**
     * Only GPO1 to GPO4 are mapped, so slots 4 and 5 always stay 0xFF, although up to six entries
     * are scanned. A later entry for the same name wins. E.g. [GPO4 -> 0, GPO1 -> 1] gives 01 FF
     * FF 00 FF FF.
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
            }
        }


        byte[] data = serialPort.buildGpoOutputCmd(status);
        CmdInfo ci = sendAndReceive(data, 0x17);
        if (ci == null) {
            return;
        }

        // The parse result is dropped, so the caller learns nothing about success.
        serialPort.parseGpoOutputResponse(ci.data);


    }

    /**
     * Started only after super.init succeeds; it polls the UART data handler's queue and runs
     * handleResponse, and therefore every GPI callback, on this thread.
     */
    class GpioStatusThread extends Thread {

        /**
         * Used only to sleep between empty polls and to be woken by quit.
         */
        private Object lock = new Object();
        /**
         * volatile, so a stop requested from another thread is seen by the loop.
         */
        private volatile boolean stopped = false;

        @Override
        public void run() {
            LogUtility_qcom.myLogDebug(tag, "开启检测gpio状态的线程!");
            while (!stopped) {
                CmdInfo ci = uartManager.getDataHandle().pollCmdInfo();
                if (ci == null) {
                    // Waits at most 100 ms while the queue is empty; an interrupt just ends the
                    // wait, and the loop continues until stopped is set.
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
         * Setting the flag before the notify ensures the woken thread sees it and leaves the loop.
         */
        public void quit() {
            stopped = true;
            synchronized (lock) {
                lock.notifyAll();
            }
        }
    }

}
