/*
 * Singleton driver for a UHF reader on an RS232 link that adds GPIO input/output handling on top
 * of UhfRs232Base. A successful init starts one background thread that drains GPIO frames from the
 * uart handler. Each frame is decoded into two input levels, optionally inverted, and pushed to
 * the GPI callback when it differs from the last stored frame. inputStatus and the output methods
 * instead send a request through sendAndReceive and parse the matching reply with the shared
 * Rs232SettingCommandsB. free stops and joins that thread before the base teardown.
 */
package com.rscja.team.qcom.deviceapi;

import android.content.Context;

import com.rscja.deviceapi.entity.GPIOInfo;
import com.rscja.deviceapi.entity.GPIStateEntity;
import com.rscja.deviceapi.entity.GPOEntity;
import com.rscja.deviceapi.interfaces.ConnectionStatus;
import com.rscja.deviceapi.interfaces.ConnectionStatusCallback;
import com.rscja.deviceapi.interfaces.IGPIStateCallback;
import com.rscja.deviceapi.interfaces.IRFIDWithUHFA8RS232;
import com.rscja.deviceapi.interfaces.IUHFInventoryCallback;
import com.rscja.deviceapi.interfaces.IUpgradeProgress;
import com.rscja.team.qcom.rs232utils.Rs232SettingCommandsB;
import com.rscja.team.qcom.uhfhandler.UhfDataHandleBase.CmdInfo;
import com.rscja.team.qcom.utility.LogUtility_qcom;

import java.util.ArrayList;
import java.util.List;

/**
 * This class is used to: UHF 单片机RS232扫描模块.
 */

public class RFIDWithUHFA8RS232Qcom extends  UhfRs232Base implements IRFIDWithUHFA8RS232 {

    private static String TAG = "RFIDWithUHFA8RS232_qcom";
    /**
     * Volatile so the double-checked locking in getInstance never hands out a partly built object.
     */
    private static volatile RFIDWithUHFA8RS232Qcom instance4 = null;

    /**
     * Command builder and reply parser for every GPIO and output request made here; the
     * constructor also installs it as the base class protocolHelper.
     */
    private Rs232SettingCommandsB rs232Sender = null;
    private String port=null;
    /**
     * Affects only the levels pushed to the callback by handleGpioFrame; inputStatus reports raw
     * bits.
     */
    private boolean gpiReverse = false;
    private GpioMonitorThread gpioThread = null;
    /**
     * Last GPIO frame seen by the monitor thread, used to suppress repeated callbacks; null until
     * the first frame arrives and reset by free.
     */
    private GPIOInfo gpioInfo = null;

    private RFIDWithUHFA8RS232Qcom() {
        this.rs232Sender = new Rs232SettingCommandsB();
        this.protocolHelper = this.rs232Sender;
    }

    /**
     * The unsynchronized first check skips the lock once the instance exists; the second check
     * stops two racing callers from each creating one.
     */
    public static RFIDWithUHFA8RS232Qcom getInstance() {
        if (instance4 == null) {
            synchronized (RFIDWithUHFA8RS232Qcom.class) {
                if (instance4 == null) {
                    instance4 = new RFIDWithUHFA8RS232Qcom();
                }
            }
        }
        return instance4;
    }


    @Override
    public synchronized boolean init(Context context) {
        // A null context fails before the base class is touched.
        if (context == null)
            return false;

        boolean result = super.init(context);

        if (result) {
            // The null check keeps repeated init calls from starting a second monitor thread.
            if (gpioThread == null) {
                gpioThread = new GpioMonitorThread();
                gpioThread.start();
            }
        }
        return result;
    }

    @Override
    public synchronized boolean free() {
        if (gpioThread != null) {
            gpioThread.stopThread();
            // Joining from the monitor thread itself (for example, free called inside the GPI
            // callback) would wait forever, so the join is skipped there. An interrupt during the
            // join is re-asserted on the caller.
            if (gpioThread != Thread.currentThread()) {
                try {
                    gpioThread.join();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
            gpioThread = null;
        }

        // Runs after the thread has stopped, so no poll of uartManager overlaps the base teardown.
        boolean result = super.free();
        gpioInfo = null;
        return result;
    }

    /**
     * Polling loop for unsolicited GPIO frames; it runs until stopThread sets the volatile flag.
     */
    private class GpioMonitorThread extends Thread {
        private Object lock = null;
        private volatile boolean stopRequested = false;

        public GpioMonitorThread() {
            lock = new Object();
            stopRequested = false;
        }

        public void run() {
            CmdInfo cmdInfo;
            LogUtility_qcom.myLogDebug(TAG,"开启检测gpio状态的线程!");

            while (!stopRequested) {
                // A null result means no frame is queued. The thread then waits up to 100 ms on
                // lock, and stopThread's notifyAll ends that wait early.
                cmdInfo = uartManager.getHandler().pollGpioCmd();
                if (cmdInfo == null) {
                    synchronized (lock) {
                        try {
                            lock.wait(100);
                        } catch (InterruptedException ex) {
                        }
                    }
                    continue;
                }

                handleGpioFrame(cmdInfo);
            }
            LogUtility_qcom.myLogDebug(TAG,"退出检测gpio状态的线程!");
        }

        public void stopThread() {
            stopRequested = true;
            synchronized (lock) {
                lock.notifyAll();
            }
        }
    }

    /**
     * Decodes one GPIO frame, notifies the callback, then stores the frame for the next
     * comparison.
     */
    private void handleGpioFrame(CmdInfo cmdInfo) {
        if (cmdInfo == null) {
            return;
        }

        if (gpiStateCallback != null) {
            // bit0: success flag, bit1: input1, bit2: input2
            int value = ((cmdInfo.data[1] & 0xFF) << 8) | (cmdInfo.data[2] & 0xFF);
            int isSUccess = value & 0x01;
            int input1 = (value & 0x02) == 0x02 ? 1 : 0;
            int input2 = (value & 0x04) == 0x04 ? 1 : 0;

            if (LogUtility_qcom.isDebug()) {
                LogUtility_qcom.myLogInfo(TAG, "isSUccess=" + isSUccess + "  input1=" + applyReverse(input1) + "  input2=" + applyReverse(input2));
            }

            if (isSUccess == 1 && gpiStateCallback != null) {
                // Reads the field once into a local, so the comparison below works on one stable
                // reference.
                GPIOInfo gpioInfo = this.gpioInfo;
                input1 = applyReverse(input1);
                input2 = applyReverse(input2);
                // With a stored frame of equal length, the callback fires once at the first
                // differing byte, and an identical frame reports nothing. With no stored frame or
                // a different length, it always reports.
                if (gpioInfo != null && gpioInfo.getData().length == cmdInfo.data.length) {
                    for (int i = 0; i < gpioInfo.getData().length; i++) {
                        if (gpioInfo.getData()[i] != cmdInfo.data[i]) {
                            if (LogUtility_qcom.isDebug()) {
                                LogUtility_qcom.myLogDebug(TAG, "GPIOCallback  GPIO回调= input1" + input1 + "  input2=" + input2);
                            }

                            List<GPIStateEntity> list = new ArrayList<GPIStateEntity>();
                            GPIStateEntity entity1 = new GPIStateEntity("GPI1", input1);
                            GPIStateEntity entity2 = new GPIStateEntity("GPI2", input2);
                            list.add(entity1);
                            list.add(entity2);
                            gpiStateCallback.callback(list);
                            break;
                        }
                    }
                } else {
                    if (LogUtility_qcom.isDebug()) {
                        LogUtility_qcom.myLogDebug(TAG, "GPIOCallback  GPIO回调" + "  input1=" + input1 + "  input2=" + input2);
                    }

                    List<GPIStateEntity> list = new ArrayList<GPIStateEntity>();
                    GPIStateEntity entity1 = new GPIStateEntity("GPI1", input1);
                    GPIStateEntity entity2 = new GPIStateEntity("GPI2", input2);
                    list.add(entity1);
                    list.add(entity2);
                    gpiStateCallback.callback(list);
                }
            }
        }

        // The frame is stored even when the success bit is 0 or no callback is set. controlWork is
        // taken from byte 0 only when the object is first created.
        if (this.gpioInfo != null) {
            this.gpioInfo.setData(cmdInfo.data);
            this.gpioInfo.setFullData(cmdInfo.data);
        } else {
            this.gpioInfo = new GPIOInfo();
            this.gpioInfo.setControlWork(cmdInfo.data[0]);
            this.gpioInfo.setData(cmdInfo.data);
            this.gpioInfo.setFullData(cmdInfo.data);
        }
    }

    /**
     * When reversing, 0 becomes 1 and any other value becomes 0.
     */
    private int applyReverse(int input) {
        if (!gpiReverse) {
            return input;
        }
        return (input == 0) ? 1 : 0;
    }


    @Override
    public void setGPIStateReverse(boolean gpiReverse) {
        this.gpiReverse=gpiReverse;
    }

    @Override
    public List<GPIStateEntity> inputStatus() {
        if (uartManager == null) {
            return null;
        }

        // The reply must carry command 0x14 within 2000 ms. Bits 1 to 4 of the parsed status map
        // to GPI1 to GPI4, and bit 0 is ignored. For example, status 0x0A gives GPI1=1 and GPI3=1.
        CmdInfo cmdInfo = sendAndReceive(rs232Sender.getAntWorkTimeSendData2(),0x14,2000);
        if (cmdInfo != null) {
            int status = rs232Sender.parseAntWorkTimeData(cmdInfo.data);
            int input1 = (status & 0x02) == 0x02 ? 0x01 : 0x00;
            int input2 = (status & 0x04) == 0x04 ? 0x01 : 0x00;
            int input3 = (status & 0x08) == 0x08 ? 0x01 : 0x00;
            int input4 = (status & 0x10) == 0x10 ? 0x01 : 0x00;
            LogUtility_qcom.myLogDebug(this.getClass().getSimpleName(),"input1 ="+input1+" input2 ="+input2+" input3 ="+input3+" input4 ="+input4);
                List<GPIStateEntity> list = new ArrayList<>();
                list.add(new GPIStateEntity("GPI1", input1));
                list.add(new GPIStateEntity("GPI2", input2));
                list.add(new GPIStateEntity("GPI3", input3));
                list.add(new GPIStateEntity("GPI4", input4));
                return list;
            }
        return null;
    }

    @Override
    public boolean output3On() {
        if (uartManager == null) {
            return false;
        }

        // Output 3 is driven by option 16 and answered with command 0x10; output 4 uses option 17
        // and 0x11. A missing reply returns false.
        CmdInfo cmdInfo = sendAndReceive(rs232Sender.setOption16(1),0x10);
        if (cmdInfo != null) {
            return rs232Sender.isOption16Ok(cmdInfo.data);
        }
        return false;
    }

    @Override
    public boolean output3Off() {
        if (uartManager == null) {
            return false;
        }

        CmdInfo cmdInfo = sendAndReceive(rs232Sender.setOption16(0),0x10);
        if (cmdInfo != null) {
            return rs232Sender.isOption16Ok(cmdInfo.data);
        }
        return false;
    }

    @Override
    public boolean output4On() {
        if (uartManager == null) {
            return false;
        }
        CmdInfo cmdInfo = sendAndReceive(rs232Sender.setOption17(1),0x11);
        if (cmdInfo != null) {
            return rs232Sender.isOption17Ok(cmdInfo.data);
        }
        return false;
    }

    @Override
    public boolean output4Off() {
        if (uartManager == null) {
            return false;
        }

        CmdInfo cmdInfo = sendAndReceive(rs232Sender.setOption17(0),0x11);
        if (cmdInfo != null) {
            return rs232Sender.isOption17Ok(cmdInfo.data);
        }
        return false;
    }

    @Override
    public void outputOnAndOff(List<GPOEntity> list) {
        if (list == null || list.size() == 0) {
            return;
        }

        // -1 marks an output whose byte is sent unchanged as "none"; the last two bytes are always
        // -1.
        final byte none = -1;
        byte[] data=new byte[6];
        byte gpo1, gpo2, gpo3, gpo4;
        gpo1 = none;
        gpo2 = none;
        gpo3 = none;
        gpo4 = none;

        // Only the first six entries are read. Unknown names are ignored, a later entry for the
        // same GPO overrides an earlier one, and each state is cast to a byte.
        for (int i = 0; i < list.size() && i < 6; i++) {
            GPOEntity item = list.get(i);
            switch (item.getGpoName()) {
                case "GPO1":
                    gpo1 = (byte) item.getGpoState();
                    break;
                case "GPO2":
                    gpo2 = (byte) item.getGpoState();
                    break;
                case "GPO3":
                    gpo3 = (byte) item.getGpoState();
                break;
                case "GPO4":
                    gpo4 = (byte) item.getGpoState();
                    break;
            }

        }

        data[0]=gpo1;
        data[1]=gpo2;
        data[2]=gpo3;
        data[3]=gpo4;
        data[4]=-1;
        data[5]=-1;

        // The reply is expected with command 0x17. Its parsed result is discarded, so callers get
        // no success indication.
        CmdInfo cmdInfo = sendAndReceive(rs232Sender.setAntParamsSendData(data),0x17);
        if (cmdInfo != null) {
            rs232Sender.parseSetAntParamsData(cmdInfo.data);
            return;
        }
    }

    @Override
    public void setUart(String uartPath) {
        // Uses the same monitor as the synchronized init and free, so the port path cannot change
        // in the middle of either call.
        synchronized (this) {
            this.uart = uartPath;
        }
    }

    @Override
    public CmdInfo sendAndReceive(byte cmd[], int receiveCommand) {
        // Defaults the reply timeout to 2000 ms.
        return sendAndReceive(cmd,receiveCommand, 2000);
    }


    /**
     * 默认receiveCommand
     *
     * @param cmd
     * @return
     */
    @Override
    public CmdInfo sendAndReceiveDefault(byte cmd[]) {
        // Passes -1 as receiveCommand with the same 2000 ms timeout.
        return sendAndReceive(cmd,-1, 2000);
    }

    @Override
    public boolean isInventorying() {
        return inventorying;
    }

    @Override
    public boolean uhfBlockPermalock(String accessPassword, int filterBank, int filterPtr,
                                     int filterCnt, String filterData, int readLock,
                                     int bank, int startBlock, int blockRange,
                                     byte[] mask) {
        // Always returns false without sending any command.
        return false;
    }

    @Override
    public ConnectionStatus getConnectStatus() {
        return connectionStatus;
    }

    @Override
    public void setConnectionStatusCallback(ConnectionStatusCallback callback) {
        // Stored for the base class; this class never calls it directly.
        this.statusCallback=callback;

    }

    @Override
    public void setGPIStateCallback(IGPIStateCallback callback) {
        // Read by the monitor thread in handleGpioFrame; setting null stops GPIO callbacks while
        // frames are still stored.
        this.gpiStateCallback=callback;
    }

    @Override
    public void setUpgradeProgress(IUpgradeProgress callback) {
        this.upgradeProgress=callback;
    }


    @Override
    public void setInventoryCallback(IUHFInventoryCallback callback) {
        this.inventoryCallback=callback;
    }



}
