/*
 * Drives a network-connected UHF reader and adds GPIO handling on top of NetworkUhfBase. init
 * starts a GpioStateMonitor thread that polls socketClient.getFirstResponse and passes each frame
 * to handleGpioFrame, which decodes the GPI bits and calls gpiStateCallback only when the frame
 * bytes differ from the last frame kept. free stops that thread before the base teardown. Output
 * and input requests build a command through commandBuilder or rs232Handler, send it with
 * socketClient.sendAndReceive and wait for a reply with a given code. lastGpioInfo and
 * gpiStateReversed are read on the monitor thread but set from caller threads.
 */
package com.rscja.team.qcom.deviceapi;

import android.content.Context;

import com.rscja.deviceapi.entity.GPIOInfo;
import com.rscja.deviceapi.entity.GPIStateEntity;
import com.rscja.deviceapi.entity.GPOEntity;
import com.rscja.deviceapi.interfaces.ConnectionStatus;
import com.rscja.deviceapi.interfaces.ConnectionStatusCallback;
import com.rscja.deviceapi.interfaces.IRFIDWithUHFA8NetWork;
import com.rscja.deviceapi.interfaces.IUHFInventoryCallback;
import com.rscja.deviceapi.interfaces.IUpgradeProgress;
import com.rscja.team.qcom.rs232utils.Rs232SettingCommandsB;
import com.rscja.team.qcom.uhfhandler.UhfDataHandleBase;
import com.rscja.team.qcom.utility.LogUtility_qcom;

import java.util.ArrayList;
import java.util.List;

public class UhfA8NetWorkDevice extends NetworkUhfBase implements IRFIDWithUHFA8NetWork{


    private ArrayList<GPIOInfo> gpioInfoList = new ArrayList<>();
    /**
     * Builds and parses the option 16 and option 17 commands that the output3 and output4 methods
     * send.
     */
    Rs232SettingCommandsB rs232Handler = new Rs232SettingCommandsB();
    /**
     * Null until init succeeds, and set back to null by free, so each init after free starts a
     * fresh monitor.
     */
    private GpioStateMonitor gpioMonitorThread = null;
    private String tag = "RFIDWithUHFA8NetWork";
    /**
     * When true, reverseBit inverts the GPI values given to gpiStateCallback; inputStatus returns
     * raw values and ignores this flag.
     */
    private boolean gpiStateReversed = false;//GPI状态是否倒转


    @Override
    public synchronized boolean init(Context context) {
        // A null context fails before the base init runs, so no monitor thread is started.
        if (context ==null ){
            return false;
        }
        boolean isinit = super.init(context);
        // The thread starts only if the base init succeeded and none is running, so a repeated
        // init never starts a second monitor.
        if(isinit && gpioMonitorThread == null){
            gpioMonitorThread = new GpioStateMonitor();
            gpioMonitorThread.start();
        }
        return isinit;
    }

    @Override
    public synchronized boolean free() {
        if(gpioMonitorThread != null){
            // Sets the stop flag and wakes the thread if it is inside its 100 ms wait.
            gpioMonitorThread.stopMonitoring();
            // The wait is bounded: a GPI callback blocked on this object's lock cannot finish.
            if(gpioMonitorThread != Thread.currentThread()){
                try {
                    gpioMonitorThread.join(1000);
                } catch (InterruptedException e) {
                    // Restores the interrupt flag so the caller can still see the interruption.
                    Thread.currentThread().interrupt();
                }
            }
            gpioMonitorThread = null;

        }
        super.free();
        // Clearing this makes the first frame after the next init always fire the callback.
        lastGpioInfo = null;
        return true;
    }

    @Override
    public void outputOnAndOff(List<GPOEntity> list) {
        // A null or empty list sends nothing.
        if(list == null || list.size() == 0)
            return;
        // The slots are GPO1 to GPO4, then WiegandData0 and WiegandData1; any output not named in
        // the list is sent as 0xff.
        int len = 6;
        byte[] data = new byte[len];
        data[0] = (byte) 0xff;
        data[1] = (byte) 0xff;
        data[2] = (byte) 0xff;
        data[3] = (byte) 0xff;
        data[4] = (byte) 0xff;
        data[5] = (byte) 0xff;
        for (int i = 0; i < list.size(); i++){
            // Only the first six entries are read. Unknown names are skipped, and for a duplicate
            // name the last one wins: [GPO2=1, GPO2=0] leaves data[1]=0. getGpoState is cast to
            // byte, so only its low 8 bits are sent.
            if(i < len){
                GPOEntity gpoData = list.get(i);

                switch (gpoData.getGpoName()){
                    case "GPO1":
                        data[0] = (byte) gpoData.getGpoState();
                        break;
                    case "GPO2":
                        data[1] = (byte) gpoData.getGpoState();
                        break;
                    case "GPO3":
                        data[2] = (byte) gpoData.getGpoState();
                        break;
                    case "GPO4":
                        data[3] = (byte) gpoData.getGpoState();
                        break;
                    case "WiegandData0":
                        data[4] = (byte) gpoData.getGpoState();
                        break;
                    case "WiegandData1":
                        data[5] = (byte) gpoData.getGpoState();
                        break;

                }
            }else{
                break;
            }
        }
        // The GPO payload is sent through the antenna-parameter command and the reply is expected
        // with code 0x17; the parse result is discarded, so callers get no success report.
        byte[] cmd= commandBuilder.setAntParamsSendData(data);
        UhfDataHandleBase.CmdInfo response = socketClient.sendAndReceive(cmd, 0x17);
        if (response != null) {
            commandBuilder.parseSetAntParamsData(response.data);
        }

    }

    @Override
    public List<GPIStateEntity> inputStatus() {
        byte[] cmd= commandBuilder.getAntWorkTimeSendData2();
        UhfDataHandleBase.CmdInfo response = socketClient.sendAndReceive(cmd, 0x14);
        if (response == null) {
            return null;
        }
        // parseAntWorkTimeData returns -1 when the reply cannot be used, and the method returns
        // null.
        int code =commandBuilder.parseAntWorkTimeData(response.data);

        if (code == -1)
            return null;
        // Bit 0 is the success flag and bits 1 to 4 are GPI1 to GPI4. For example, code 0x0B
        // (1011b) gives success, GPI1=1, GPI2=1, GPI3=0, GPI4=0.
        int isSUccess = code & 0x01;//成功
        int input1 = (code & 0x02) == 0x02 ? 1 : 0;
        int input2 = (code & 0x04) == 0x04 ? 1 : 0;
        int input3 = (code & 0x08) == 0x08 ? 1 : 0;
        int input4 = (code & 0x10) == 0x10 ? 1 : 0;

        // If the success bit is clear, the method returns null rather than an empty list.
        if (isSUccess == 1) {
            ArrayList<GPIStateEntity> gpiStateEntities = new ArrayList<GPIStateEntity>();
            GPIStateEntity gpiEntity = new GPIStateEntity("GPI1" , input1);
            gpiStateEntities.add(gpiEntity);
            gpiEntity = new GPIStateEntity("GPI2" , input2);
            gpiStateEntities.add(gpiEntity);
            gpiEntity = new GPIStateEntity("GPI3" , input3);
            gpiStateEntities.add(gpiEntity);
            gpiEntity = new GPIStateEntity("GPI4" , input4);
            gpiStateEntities.add(gpiEntity);
            return gpiStateEntities;
        }
        return null;
    }
    @Override
    public boolean output3On() {
        // Output 3 is driven through option 16 with 1 for on; the reply is expected with code
        // 0x10, and a missing reply gives false.
        byte[] cmd = rs232Handler.setOption16(1);
        UhfDataHandleBase.CmdInfo response = socketClient.sendAndReceive(cmd, 0x10);
        if (response == null) {
            return false;
        }
        boolean isOk = rs232Handler.isOption16Ok(response.data);
        if (isOk)
            return true;
        return false;
    }

    @Override
    public boolean output3Off() {
        // The same option 16 command with value 0, checked the same way.
        byte[] cmd = rs232Handler.setOption16(0);
        UhfDataHandleBase.CmdInfo response = socketClient.sendAndReceive(cmd, 0x10);
        if (response == null) {
            return false;
        }
        boolean isOk = rs232Handler.isOption16Ok(response.data);
        if (isOk)
            return true;
        return false;
    }

    @Override
    public boolean output4On() {
        // Output 4 uses option 17 and reply code 0x11, otherwise the same as output 3.
        byte[] cmd = rs232Handler.setOption17(1);
        UhfDataHandleBase.CmdInfo response = socketClient.sendAndReceive(cmd, 0x11);
        if (response == null) {
            return false;
        }
        boolean isOk = rs232Handler.isOption17Ok(response.data);
        if (isOk)
            return true;
        return false;
    }

    @Override
    public boolean output4Off() {
        // The same option 17 command with value 0.
        byte[] cmd = rs232Handler.setOption17(0);
        UhfDataHandleBase.CmdInfo response = socketClient.sendAndReceive(cmd, 0x11);
        if (response == null) {
            return false;
        }
        boolean isOk = rs232Handler.isOption17Ok(response.data);
        if (isOk)
            return true;
        return false;
    }


    @Override
    public void setGPIStateReverse(boolean isReversal) {
        this.gpiStateReversed = isReversal;
    }



    @Override
    public void setInventoryCallback(IUHFInventoryCallback inventoryCallback) {
        this.inventoryCallback = inventoryCallback;
    }

    @Override
    public boolean isInventorying() {
        return this.inventorying ;
    }
    @Override
    public boolean enableBeep() {
        return setBeep(1);
    }

    @Override
    public boolean disableBeep() {
        return setBeep(0);
    }

    @Override
    public boolean uhfBlockPermalock(String accessPassword, int filterBank, int filterPtr, int filterCnt, String filterData, int readLock, int bank, int startBlock, int blockRange, byte[] mask) {

        // Always returns false and sends no command.
        return false;
    }

    @Override
    public ConnectionStatus getConnectStatus() {
        return socketClient.getStatus();
    }

    @Override
    public void setUpgradeProgress(IUpgradeProgress upgradeProgress) {
        this.upgradeProgress =upgradeProgress;
    }
    @Override
    public void setConnectionStatusCallback(ConnectionStatusCallback statusCallback) {
        this.statusCallback=statusCallback;
    }

    @Override
    public void setIPAndPort(String ip, int port) {
        // Only stores the values; no connection is opened or changed here.
        this.host=ip;
        this.port=port;
    }

    private int reverseBit(int inputBit){
        // With reversal off the bit is returned as it is; with reversal on, 0 becomes 1 and any
        // other value becomes 0.
        if(this.gpiStateReversed == false)
            return inputBit;
        if(inputBit == 0)
            return 1;
        else
            return 0;
    }

    /**
     * The previous GPIO frame. Only handleGpioFrame writes it and free clears it; it is used to
     * skip callbacks for repeated frames.
     */
    private GPIOInfo lastGpioInfo = null;
    private void handleGpioFrame(UhfDataHandleBase.CmdInfo frame) {
        if(frame == null)
            return;
        // Without a callback, the frame is still recorded below, so a callback registered later
        // fires only on the next change.
        if(gpiStateCallback != null){
        // data[1] is the high byte and data[2] the low byte, so the frame needs at least three
        // bytes. For example, 0x00 and 0x05 give code 5: success, GPI1=0, GPI2=1.
        int code = ((frame.data[1] & 0xFF) << 8) | (frame.data[2] & 0xFF);
        int isSUccess = code & 0x01;//成功
        int input1 = (code & 0x02) == 0x02 ? 1 : 0;
        int input2 = (code & 0x04) == 0x04 ? 1 : 0;
        if(LogUtility_qcom.isDebug()){LogUtility_qcom.myLogInfo(tag, "isSUccess="+isSUccess+"  input1="+reverseBit(input1)+"  input2="+reverseBit(input2));}
        if (isSUccess == 1 && gpiStateCallback != null) {
            //校验数据是否改变
            GPIOInfo gpioInfo = lastGpioInfo;
            // The whole frame, including data[0], is compared byte by byte; a frame with a
            // different length is treated like a first frame.
            if(gpioInfo != null && gpioInfo.getData().length == frame.data.length){
                boolean isUpdateGpio = false;
                for (int i = 0; i < gpioInfo.getData().length; i++) {
                    if(gpioInfo.getData()[i] != frame.data[i]){
                        isUpdateGpio = true;
                        break;
                    }
                }
                //数据改变才回调，数据没改变不回调。
                if(isUpdateGpio){
                    if(LogUtility_qcom.isDebug()){LogUtility_qcom.myLogDebug(tag, "GPIOCallback " +" GPIO回调= input1"+reverseBit(input1)+"  input2="+reverseBit(input2));}
                    ArrayList<GPIStateEntity> gpiStateEntities = new ArrayList<>();
                    GPIStateEntity gpiStateEntity = new GPIStateEntity("GPI1", reverseBit(input1));
                    GPIStateEntity gpiStateEntity2 = new GPIStateEntity("GPI2", reverseBit(input2));
                    gpiStateEntities.add(gpiStateEntity);
                    gpiStateEntities.add(gpiStateEntity2);
                    gpiStateCallback.callback(gpiStateEntities);
                }
            }else{
                // This is the first frame since reset or a frame whose length changed, so the
                // callback always fires.
                if(LogUtility_qcom.isDebug()){LogUtility_qcom.myLogDebug(tag, "GPIOCallback " +" GPIO回调 "+" input1="+reverseBit(input1)+"  input2="+reverseBit(input2));}
                ArrayList<GPIStateEntity> gpiStateEntities = new ArrayList<>();
                GPIStateEntity gpiStateEntity = new GPIStateEntity("GPI1", reverseBit(input1));
                GPIStateEntity gpiStateEntity2 = new GPIStateEntity("GPI2", reverseBit(input2));
                gpiStateEntities.add(gpiStateEntity);
                gpiStateEntities.add(gpiStateEntity2);
                gpiStateCallback.callback(gpiStateEntities);
            }
        }
        }
        // The frame is recorded after any callback, so the comparison above always uses the frame
        // before this one.
        if(lastGpioInfo == null){
            lastGpioInfo = new GPIOInfo();
            // The control byte is taken only from the first frame after a reset; later frames
            // update only the data.
            lastGpioInfo.setControlWork(frame.data[0]);
            lastGpioInfo.setData(frame.data);
            lastGpioInfo.setFullData(frame.data);
        }else{
            lastGpioInfo.setData(frame.data);
            lastGpioInfo.setFullData(frame.data);
        }

    }


    /**
     * GPIO状态监测线程，不间断监控模块发送过来的GPIO状态数据。
     */
    private class GpioStateMonitor extends Thread {
        /**
         * Used only for the timed wait in run and the wake-up in stopMonitoring.
         */
        private Object lock = new Object();
        /**
         * Volatile so that a stop set by free on another thread is seen by the loop.
         */
        private volatile boolean stopped = false;
        @Override
        public void run() {
            LogUtility_qcom.myLogDebug(tag, "开启检测gpio状态的线程!");
            while (stopped == false) {
                // A null result means no frame is pending; the thread then waits up to 100 ms, or
                // less if stopMonitoring wakes it.
                UhfDataHandleBase.CmdInfo gpioStateFrame = socketClient.getFirstResponse();
                if (gpioStateFrame == null) {
                    synchronized (lock) {
                        try {
                            lock.wait(100);
                        } catch (InterruptedException e) {
                        }
                    }
                    continue;
                }
                // Handling runs on this thread, so gpiStateCallback is called on the monitor
                // thread.
                handleGpioFrame(gpioStateFrame);
            }
            LogUtility_qcom.myLogDebug(tag, "退出检测gpio状态的线程!");
        }
        void stopMonitoring(){
            stopped = true;
            synchronized (lock) {
                lock.notifyAll();
            }
        }
    }
}
