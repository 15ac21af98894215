/*
 * Opens a UHF reader, keeps a row of antenna LEDs in step with the reader's antenna-enable mask,
 * and gives success prompts by pulsing hardware outputs. init opens the reader through the device
 * API and then copies the enable bits onto the LEDs; setANT writes a new mask and copies it again.
 * led and buzzer each hand a request to a background thread that is started on first use and polls
 * a pending flag, giving one timed pulse per serviced request. free stops both threads and
 * switches every output off before the superclass releases the reader. Each output is addressed by
 * a numeric id passed to UHFLedOnOff, and the sniff and pulse outputs swap ids between the two
 * recognised models.
 */
package com.rscja.team.qcom.deviceapi;

import android.util.Log;

import com.rscja.deviceapi.entity.AntPowerEntity;
import com.rscja.deviceapi.enums.AntEnum;
import com.rscja.deviceapi.exception.ConfigurationException;
import com.rscja.team.qcom.DeviceConfiguration_qcom;

import java.util.ArrayList;
import java.util.List;

public abstract class RFIDWithUHFQcomBase extends UHFDeviceBase {
    protected RFIDWithUHFQcomBase() throws ConfigurationException {
    }

    /**
     * State values passed as the last argument of UHFLedOnOff.
     */
    private final int ledOn  = 1;
    private final int ledOff = 0;

    /**
     * Ids 101 and 103 serve as sniff or pulse outputs depending on the model; id 102 is driven by
     * the buzzer thread.
     */
    private final int antLedId101 = 101;
    private final int uhfLedId = 102;
    private final int antLedId103 = 103;

    String logTag = "RFIDWithUHFAxBase";

    private LedThread ledThread = null;
    private BuzzerThread buzzerThread = null;
    /**
     * These timings are written by startLed/startBuzzer and read by the threads without a lock, so
     * a new value applies from the next pulse.
     */
    private int ledOnTime = 50;  //Prompt time
    private int ledInterval = 50; //Blink interval time
    private int buzzerOnTime = 50;
    private int buzzerInterval = 50;



    /**
     * Clamps both times to at least 20 ms, e.g. startLed(5, 100) stores 20 ms on and 100 ms
     * interval. Only the first call starts the thread; later calls just raise its pending flag, so
     * requests that arrive before it is serviced merge into one pulse.
     */
    private synchronized void startLed(int notifyTime, int interval) {
        if (interval < 20) {
            interval = 20;
        }
        if (notifyTime < 20) {
            notifyTime = 20;
        }

        ledOnTime = notifyTime;
        ledInterval = interval;

        Log.d(logTag, "blink  notifyTime=" + notifyTime +"  interval=" + interval);
        if (ledThread == null) {
            Log.d(logTag, "--notifyThread.start()----");
            ledThread = new LedThread();
            ledThread.start();
        }
        ledThread.requestBlink();
    }

    /**
     * Same clamping and lazy start as startLed, for the buzzer thread and its own timings.
     */
    private synchronized void startBuzzer(int notifyTime, int interval) {
        if (interval < 20) {
            interval = 20;
        }
        if (notifyTime < 20) {
            notifyTime = 20;
        }

        buzzerOnTime = notifyTime;
        buzzerInterval = interval;

        Log.d(logTag, "blink  notifyTime=" + notifyTime +"  interval=" + interval);
        if (buzzerThread == null) {
            Log.d(logTag, "--notifyThread.start()----");
            buzzerThread = new BuzzerThread();
            buzzerThread.start();
        }
        buzzerThread.requestBlink();
    }

    private void uhfLedOn() {

        DeviceAPI.getInstance().UHFLedOnOff(config.getDeviceName(),uhfLedId,ledOn);
    }

    private void uhfLedOff()  {
        DeviceAPI.getInstance().UHFLedOnOff(config.getDeviceName(),uhfLedId,ledOff);

    }
    private void sniffLedOn() {
        Log.d(logTag, "--sniffLed--");
        // On any model other than these two, no output is switched.
        if(DeviceConfiguration_qcom.getModel().equals(DeviceConfiguration_qcom.A8_8909)){
            DeviceAPI.getInstance().UHFLedOnOff(config.getDeviceName(),antLedId103,ledOn);
        }else if(DeviceConfiguration_qcom.getModel().equals(DeviceConfiguration_qcom.A8_8953_90)){
            DeviceAPI.getInstance().UHFLedOnOff(config.getDeviceName(),antLedId101,ledOn);
        }
    }

    private void sniffLedOff() {
        Log.d(logTag, "--sniffLed--");
        if(DeviceConfiguration_qcom.getModel().equals(DeviceConfiguration_qcom.A8_8909)){
            DeviceAPI.getInstance().UHFLedOnOff(config.getDeviceName(),antLedId103,ledOff);
        }else if(DeviceConfiguration_qcom.getModel().equals(DeviceConfiguration_qcom.A8_8953_90)){
            DeviceAPI.getInstance().UHFLedOnOff(config.getDeviceName(), antLedId101,ledOff);
        }

    }

    /**
     * Uses the opposite id to sniffLedOn for each model.
     */
    private void  pulseLedOn() {
        if(DeviceConfiguration_qcom.getModel().equals(DeviceConfiguration_qcom.A8_8909)){
            DeviceAPI.getInstance().UHFLedOnOff(config.getDeviceName(),antLedId101,ledOn);

        }else if(DeviceConfiguration_qcom.getModel().equals(DeviceConfiguration_qcom.A8_8953_90)){
            DeviceAPI.getInstance().UHFLedOnOff(config.getDeviceName(),antLedId103,ledOn);
        }
    }

    private void pulseLedOff() {
        if(DeviceConfiguration_qcom.getModel().equals(DeviceConfiguration_qcom.A8_8909)){
            DeviceAPI.getInstance().UHFLedOnOff(config.getDeviceName(),antLedId101,ledOff);
        }else if(DeviceConfiguration_qcom.getModel().equals(DeviceConfiguration_qcom.A8_8953_90)){
            DeviceAPI.getInstance().UHFLedOnOff(config.getDeviceName(),antLedId103,ledOff);
        }

    }

    /**
     * Signals both threads to end, drops them so the next prompt starts fresh threads, then forces
     * every output off.
     */
    private void stopLeds(){
        if (ledThread != null) {
            ledThread.stopThread();
            ledThread = null;
        }
        if (buzzerThread != null) {
            buzzerThread.stopThread();
            buzzerThread = null;
        }
        sniffLedOff();
        uhfLedOff();
        pulseLedOff();
        // Antenna LEDs use the antenna number 1-8 directly as their output id.
        for (int i = 1; i <= 8; i++) {
            setAntLed(i,false);
        }

    }
    /**
     * Polling loop: each request gives one on-sleep-off pulse.
     */
    private class LedThread extends Thread {
        private long lastToggleTime = 0;
        private boolean pending = false;
        private boolean running = true;
        private Object lock = new Object();

        public void run() {
            while(running) {
                try {
                    if (pending) {
                        // The gap counts from the end of the last pulse, and lastToggleTime starts
                        // at 0, so the first request fires at once; with a 20 ms interval, a
                        // request right after a pulse ending at t waits until t+20.
                        if (System.currentTimeMillis() - lastToggleTime >= ledInterval) {
                            pulseLedOn();
                            Thread.sleep(ledOnTime);
                            pulseLedOff();
                            lastToggleTime = System.currentTimeMillis();
                            pending = false;
                        }
                    }
                    // Waiting 10 ms caps the polling delay; stopThread's notifyAll cuts the wait
                    // short so the loop sees running=false sooner.
                    synchronized (lock) {
                        lock.wait(10);
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

        public void requestBlink() {
            pending = true;
        }

        /**
         * Clearing pending stops a new pulse from starting; the loop exits once it next checks
         * running.
         */
        public void stopThread() {
            pending = false;
            running = false;
            synchronized (lock) {
                lock.notifyAll();
            }
        }
    }

    /**
     * Same polling scheme as LedThread, but pulses output 102 using buzzerOnTime and
     * buzzerInterval.
     */
    private class BuzzerThread extends Thread {
        private long lastToggleTime = 0;
        private boolean pending = false;
        private boolean running = true;
        private Object lock = new Object();

        public void run() {
            while(running) {
                try {
                    if (pending) {
                        if (System.currentTimeMillis() - lastToggleTime >= buzzerInterval) {
                            uhfLedOn();
                            Thread.sleep(buzzerOnTime);
                            uhfLedOff();
                            lastToggleTime = System.currentTimeMillis();
                            pending = false;
                        }
                    }
                    synchronized (lock) {
                        lock.wait(10);
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

        public void requestBlink() {
            pending = true;
        }

        public void stopThread() {
            pending = false;
            running = false;
            synchronized (lock) {
                lock.notifyAll();
            }
        }
    }



    /**
     * Lights the sniff output, then sets LED n to match antenna n's bit. If getANT fails, the
     * antenna LEDs are left as they were.
     */
    private void syncAntLeds(){
        sniffLedOn();
        int[] ant = getANT();
        if(ant != null){
            for (int i = 0; i < ant.length; i++) {
                if(ant[i] == 1){
                    setAntLed(i + 1,true);
                }else{
                    setAntLed(i + 1,false);
                }
            }
        }

    }


    /**
     * Numbers outside 1-8 are logged but switch nothing.
     */
    private void setAntLed(int ant,boolean isOn) {
       Log.i(logTag, "SetANT() ant=" + ant + ",isOn=" + isOn + "  " + config.getDeviceName());
        if(ant >= 1 && ant <= 8){
            DeviceAPI.getInstance().UHFLedOnOff(config.getDeviceName(), ant, isOn?ledOn:ledOff);
        }
    }


    /**
     * UHFInit must return zero or more before the UART is opened. Only when both steps succeed are
     * the LEDs synced and the connected flag set; an open failure returns false without a log
     * line.
     */
    @Override
    public synchronized boolean init() {
        int result = getDeviceAPI().UHFInit(config.getDeviceName());
        if (result > -1) {
            int ret = getDeviceAPI().UHFOpenAndConnect(config.getUart());
            Log.i(logTag, "init() Uart = " + config.getUart());


            if (ret > -1) {
                syncAntLeds();
                setConnected(true);
                return true;
            }
        } else {
            Log.e(logTag, "init() err UHFInit result:" + result);
        }
        return false;
    }

    /**
     * Outputs are turned off before the superclass frees the reader.
     */
    @Override
    public synchronized boolean free() {
        stopLeds();
        return super.free();
    }

    /**
     * Reads the enabled state of antennas 1-8.
     *
     * @return one entry per antenna (1 = enabled), or null on failure
     */
    public synchronized int[] getANT(){
        // Only byte 1 of the reply is read, one bit per antenna, with bit k giving antenna k+1;
        // e.g. 0x05 yields {1,0,1,0,0,0,0,0}.
        byte[] readBuff = new byte[16];
        int tmpRt=getDeviceAPI().UHFGetANT(readBuff);
        if(tmpRt !=0) return null;
        int[] ant = new int[8];
        ant[0]=(int)(readBuff[1]&1);
        ant[1]=(int)((readBuff[1]&2)>>1);
        ant[2]=(int)((readBuff[1]&4)>>2);
        ant[3]=(int)((readBuff[1]&8)>>3);
        ant[4]=(int)((readBuff[1]&0X10)>>4);
        ant[5]=(int)((readBuff[1]&0X20)>>5);
        ant[6]=(int)((readBuff[1]&0X40)>>6);
        ant[7]=(int)((readBuff[1]&0X80)>>7);
        return ant;
    }

    /**
     * Set the Ant switching time
     *
     * @param ant Antenna number
     * @param time switching time
     * @return true on success
     */
    public boolean setAntWorkTime(byte ant, int time) {
        // The second argument is fixed at 1; success means the API returned 0.
        return getDeviceAPI().UHFSetANTWorkTime(ant,(byte)1, time) == 0;
    }

    /**
     * Get the Ant switching time
     *
     * @param ant Antenna number
     * @return Switching time of the antenna, or -1 on failure
     */
    public int getAntWorkTime(byte ant) {
        // Only the first of the two returned values is used.
        int[] time = new int[2];
        int result = getDeviceAPI().UHFGetANTWorkTime(ant,time);
        return result == 0 ? time[0] : -1;
    }

    /**
     * Enables or disables antennas; up to 16 entries, 1 = enabled.
     *
     * @return true on success
     */
    public synchronized boolean setANT(int[] ants){
        // Null or more than 16 entries throws; shorter arrays are zero-padded to 16, so missing
        // antennas are disabled.
        if(ants==null ||ants.length>16)
            throw new IllegalArgumentException("The ant is illegal");

        if(ants.length<16){
            int[] tmps=new int[16];
            for (int i=0;i<ants.length;i++) {
                tmps[i]=ants[i];
            }
            ants=tmps;
        }

        // writeBuf[1] carries antennas 1-8 and writeBuf[0] antennas 9-16; only an entry exactly
        // equal to 1 sets its bit, e.g. {1,1} gives {0x00,0x03}.
        byte[] writeBuf=new byte[2];

        if(ants[0]==1) writeBuf[1]|= (byte)0x1;
        if(ants[1]==1) writeBuf[1]|= (byte)0x2;
        if(ants[2]==1) writeBuf[1]|= (byte)0x4;
        if(ants[3]==1) writeBuf[1]|= (byte)0x8;
        if(ants[4]==1) writeBuf[1]|= (byte)0x10;
        if(ants[5]==1) writeBuf[1]|= (byte)0x20;
        if(ants[6]==1) writeBuf[1]|= (byte)0x40;
        if(ants[7]==1) writeBuf[1]|= (byte)0x80;

        if(ants[8]==1) writeBuf[0]|= (byte)0x1;
        if(ants[9]==1) writeBuf[0]|= (byte)0x2;
        if(ants[10]==1) writeBuf[0]|= (byte)0x4;
        if(ants[11]==1) writeBuf[0]|= (byte)0x8;
        if(ants[12]==1) writeBuf[0]|= (byte)0x10;
        if(ants[13]==1) writeBuf[0]|= (byte)0x20;
        if(ants[14]==1) writeBuf[0]|= (byte)0x40;
        if(ants[15]==1) writeBuf[0]|= (byte)0x80;

        int tmpRt=getDeviceAPI().UHFSetANT((byte)1, writeBuf);
        // On failure the LEDs stay unchanged; on success the mask is read back, so the LEDs show
        // the device's state rather than the request.
        if(tmpRt !=0) return false;

        int[] tmp = getANT();
        if(tmp != null){
            for (int i = 0; i < tmp.length; i++) {
                if(tmp[i] == 1){
                    setAntLed(i + 1,true);
                }else{
                    setAntLed(i + 1,false);
                }
            }

        }

        return true;
    }

    /**
     * Both prompts run on their own threads, so this returns without waiting.
     */
    public void successNotify(){//Successful prompt
        led();
        buzzer();
    }

    public void led(){
        // 100 ms on, with at least 20 ms between pulses.
        startLed(100,20);
    }

    public void buzzer(){
        startBuzzer(100,20);
    }

    public boolean setAntPower(AntEnum antEnum, int power){
        byte ant = (byte)antEnum.getValue();
        // The same power goes into both power arguments; the antenna is the enum's value cast to a
        // byte.
        int ret = DeviceAPI.getInstance().UHFSetANTPower(1,ant,power,power);
        if(ret == 0)
        {
            return true;
        }else{
            return false;
        }

    }

    public List<AntPowerEntity> getAntPower(){
        // cnt[0] is taken as the reply's byte count, read as 3-byte records with the power at
        // offset 1; e.g. cnt[0]=9 gives three entries with powers from bytes 1, 4 and 7. Records
        // past the eighth get no antenna set.
        byte[] powerDbm = new byte[100];
        int[] cnt = new int[10];
        int ret = DeviceAPI.getInstance().UHFGetANTPower( powerDbm,cnt);
        if(ret == 0){
            List<AntPowerEntity> list = new ArrayList<>();
            // Set from the first record before any later record can need it as a fallback.
            byte powerTemp = -1;
            for (int i = 0; i < cnt[0]/3; i++) {
                AntPowerEntity entity = new AntPowerEntity();

                byte p = powerDbm[i*3+1];
                switch (i){
                    case 0:
                        entity.setAnt(AntEnum.ANT1);
                        powerTemp = p;
                        break;
                    case 1:
                        entity.setAnt(AntEnum.ANT2);
                        break;
                    case 2:
                        entity.setAnt(AntEnum.ANT3);
                        break;
                    case 3:
                        entity.setAnt(AntEnum.ANT4);
                        break;
                    case 4:
                        entity.setAnt(AntEnum.ANT5);
                        break;
                    case 5:
                        entity.setAnt(AntEnum.ANT6);
                        break;
                    case 6:
                        entity.setAnt(AntEnum.ANT7);
                        break;
                    case 7:
                        entity.setAnt(AntEnum.ANT8);
                        break;
                }
                // a power of 0 falls back to the first antenna's power
                if(p == 0){
                    p = powerTemp;
                }

                entity.setPower(p);
                list.add(entity);
            }
            return list;
        }else {
            // Returns null, not an empty list, when the API call fails.
            return null;
        }
    }
}
