/*
 * Adds antenna management and LED and buzzer feedback to a UART UHF reader on top of
 * UHFUartDevice. Antenna enable states and connection alarms arrive as two bytes with one bit per
 * antenna, and are unpacked into 16-entry lists. Enabling antennas also drives per-antenna LEDs
 * through an IURAxDevice chosen lazily from the platform and model. Feedback runs on worker
 * threads created on first use: a buzzer thread and a scan-LED thread that read timing fields of
 * the outer object, and, on two RK3568 models, an antenna-blink thread fed by readTagFromBuffer
 * that posts on/off messages to a private HandlerThread. free stops these threads and switches the
 * work and scan LEDs, the buzzer and antenna LEDs 1 to 8 off before the base class releases the
 * device.
 */
package com.rscja.team.qcom.deviceapi;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;

import com.rscja.deviceapi.entity.AntennaConnectState;
import com.rscja.deviceapi.entity.AntennaPowerEntity;
import com.rscja.deviceapi.entity.AntennaState;
import com.rscja.deviceapi.entity.UHFTAGInfo;
import com.rscja.deviceapi.enums.AntennaEnum;
import com.rscja.deviceapi.exception.ConfigurationException;
import com.rscja.deviceapi.interfaces.IURAxOfAndroidUart;
import com.rscja.team.qcom.DeviceConfiguration_qcom;
import com.rscja.team.qcom.urax.IURAxDevice;
import com.rscja.team.qcom.urax.Rk3568UrAxDevice;
import com.rscja.team.qcom.urax.RockchipUrAxDevice;
import com.rscja.team.qcom.urax.URAxDevice;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Most reader-facing methods are synchronized on this instance, so antenna changes, inventory
 * start, buffer reads and free do not interleave; the antenna power and connect-state queries are
 * not synchronized.
 */
public abstract class RFIDWithUHFAxBase extends UHFUartDevice implements IURAxOfAndroidUart {
    /**
     * Start of the current timed buzz window, taken from SystemClock.elapsedRealtime; BuzzerThread
     * keeps beeping while now minus startTime is below playTime.
     */
    private long startTime;
    /**
     * On-time and minimum gap in ms for one scan-LED flash, read live by LedScanThread on every
     * loop; ledBlink raises both to at least 20.
     */
    private int ledNotifyTime;
    private int ledInterval;
    /**
     * On-time and minimum gap in ms for one beep, read live by BuzzerThread; buzzer raises both to
     * at least 20.
     */
    private int buzzerNotifyTime;
    private int buzzerInterval;
    /**
     * Length of the timed buzz window in ms; while it is 0 or has expired, only single requested
     * beeps sound.
     */
    private int playTime;
    private final int ON = 1;
    private final int OFF = 0;
    private final int LED_SCAN = 101;
    private final int BUZZER = 102;
    private final int SNIFF = 103;

    /**
     * Message code for antenna LED changes: arg1 is the antenna number, and arg2 is 1 to turn the
     * LED on or 0 to turn it off.
     */
    private final int MSG_ANTBLINK = 1;

    /**
     * Workers are created lazily by ledBlink and buzzer and nulled by free, so a request after
     * free starts a fresh thread.
     */
    private LedScanThread ledNotifyThread = null;
    private AntBlinkThread ledAutoNotifyThread = null;

    private BuzzerThread buzzerNotifyThread = null;

    /**
     * Looper thread and handler that apply antenna LED messages off the caller's thread; created
     * once by initHandler, which is reached only on the RK3568 branch of ledBlink.
     */
    private HandlerThread myHandlerThread = null;
    private Handler handler = null;

    /**
     * Cached LED and buzzer hardware adapter; read it only through getIurAxDevice, which fills it
     * on first use.
     */
    private IURAxDevice iurAxDevice = null;

    String TAG = "RFIDWithUHFAxBase";

    protected RFIDWithUHFAxBase() throws ConfigurationException {
        super();
        // Defaults are 50 ms on-time and gap for both LED and buzzer, and no timed buzz window
        // until buzzerOn sets one.
        startTime = SystemClock.elapsedRealtime();
        ledNotifyTime = 50;
        ledInterval = 50;
        buzzerNotifyTime = 50;
        buzzerInterval = 50;
        playTime = 0;

    }

    /**
     * Builds the adapter on the first call and reuses it afterwards: the A4C8 RK3568 model gets
     * Rk3568UrAxDevice, other rockchip models get RockchipUrAxDevice, and every other platform
     * gets URAxDevice.
     */
    protected IURAxDevice getIurAxDevice() {
        if (iurAxDevice == null) {
            if (DeviceConfiguration_qcom.getPlatform().equals("rockchip")) {
                if (DeviceConfiguration_qcom.getModel().equals(DeviceConfiguration_qcom.A4C8_RK_3568_110)) {
                    iurAxDevice = new Rk3568UrAxDevice();
                } else {
                    iurAxDevice = new RockchipUrAxDevice();
                }
            } else {
                iurAxDevice = new URAxDevice();
            }
        }
        return iurAxDevice;
    }

    /**
     * 释放设备
     *
     * @return
     */
    @Override
    public synchronized boolean free() {
        // The feedback threads are told to stop, and the outputs are switched off, before the base
        // class releases the device.
        freeSuccessNotify();
        return super.free();
    }

    /**
     * Starts the handler thread only once; later calls return at once. The handler runs
     * antLedSwitch for each MSG_ANTBLINK message on that looper, so all delayed LED changes are
     * applied there in order.
     */
    private void initHandler() {
        if (myHandlerThread == null) {
            Log.d(TAG, "initHandler");
            myHandlerThread = new HandlerThread("handler-thread");
            myHandlerThread.start();
            handler = new Handler(myHandlerThread.getLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    if (msg.what == MSG_ANTBLINK) {
                        antLedSwitch(msg.arg1, msg.arg2 == 1);
                    }
                }
            };
            try {
                // Pauses 50 ms after the looper starts, before ledBlink goes on to start the blink
                // worker.
                Thread.sleep(50);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Stops the three workers and drops queued antenna-blink messages, so a delayed turn-on posted
     * 150 ms earlier cannot relight an LED after the loop below has switched it off.
     */
    private void freeSuccessNotify() {
        if (ledNotifyThread != null) {
            ledNotifyThread.shutdown();
            ledNotifyThread = null;
        }
        if (buzzerNotifyThread != null) {
            buzzerNotifyThread.shutdown();
            buzzerNotifyThread = null;
        }
        if (ledAutoNotifyThread != null) {
            ledAutoNotifyThread.clearAndStop();
            ledAutoNotifyThread = null;
        }
        if (handler != null) {
            handler.removeMessages(MSG_ANTBLINK);
        }

        closeWorkLed();
        closeBuzzer();
        closeScanLed();

        for (int i = 1; i <= 8; i++) {
            antLedSwitch(i, false);
        }
    }

    /**
     * 获取天线状态：天线1到天线16，true表示天线已启用，false表示天线已禁用；获取失败返回null
     */
    public synchronized List<AntennaState> getANT() {
        // Only port[0] and port[1] are read: port[1] holds ANT1 to ANT8 in bits 0 to 7, and
        // port[0] holds ANT9 to ANT16. For example, port[1]=0x05 and port[0]=0x80 mark ANT1, ANT3
        // and ANT16 as enabled. A non-zero native result yields null.
        byte[] port = new byte[16];
        if (getDeviceAPI().UHFGetANTState(port) == 0) {
            List<AntennaState> list = new ArrayList<AntennaState>();
            list.add(new AntennaState(AntennaEnum.ANT1, (port[1] & 0x01) == 0x01));
            list.add(new AntennaState(AntennaEnum.ANT2, (port[1] & 0x02) == 0x02));
            list.add(new AntennaState(AntennaEnum.ANT3, (port[1] & 0x04) == 0x04));
            list.add(new AntennaState(AntennaEnum.ANT4, (port[1] & 0x08) == 0x08));
            list.add(new AntennaState(AntennaEnum.ANT5, (port[1] & 0x10) == 0x10));
            list.add(new AntennaState(AntennaEnum.ANT6, (port[1] & 0x20) == 0x20));
            list.add(new AntennaState(AntennaEnum.ANT7, (port[1] & 0x40) == 0x40));
            list.add(new AntennaState(AntennaEnum.ANT8, (port[1] & 0x80) == 0x80));
            list.add(new AntennaState(AntennaEnum.ANT9, (port[0] & 0x01) == 0x01));
            list.add(new AntennaState(AntennaEnum.ANT10, (port[0] & 0x02) == 0x02));
            list.add(new AntennaState(AntennaEnum.ANT11, (port[0] & 0x04) == 0x04));
            list.add(new AntennaState(AntennaEnum.ANT12, (port[0] & 0x08) == 0x08));
            list.add(new AntennaState(AntennaEnum.ANT13, (port[0] & 0x10) == 0x10));
            list.add(new AntennaState(AntennaEnum.ANT14, (port[0] & 0x20) == 0x20));
            list.add(new AntennaState(AntennaEnum.ANT15, (port[0] & 0x40) == 0x40));
            list.add(new AntennaState(AntennaEnum.ANT16, (port[0] & 0x80) == 0x80));
            return list;
        }
        return null;
    }

    /*
     *
     * 设置天线:当不传天线状态时，不会改变天线的状态，当传天线状态时，会按天线的状态进行设置，若为true启用天线，若为false则禁用天线
     *
     * **/
    public synchronized boolean setANT(List<AntennaState> ants) {
        // A null or empty list throws instead of sending an all-disabled mask.
        if (ants == null || ants.size() == 0) {
            throw new IllegalArgumentException("The ant is illegal");
        }
        // The mask starts at zero and only entries with isEnable set add bits, so any antenna that
        // is absent from the list, or listed as disabled, is sent disabled. A duplicate disabled
        // entry cannot clear a bit that an earlier entry set. Example: ANT2 and ANT10 enabled give
        // port[1]=0x02 and port[0]=0x02.
        byte[] port = new byte[2];
        for (int i = 0; i < ants.size(); i++) {
            if (ants.get(i).isEnable()) {
                if (ants.get(i).getAntennaName() == AntennaEnum.ANT1) {
                    port[1] |= 0x01;
                } else if (ants.get(i).getAntennaName() == AntennaEnum.ANT2) {
                    port[1] |= 0x02;
                } else if (ants.get(i).getAntennaName() == AntennaEnum.ANT3) {
                    port[1] |= 0x04;
                } else if (ants.get(i).getAntennaName() == AntennaEnum.ANT4) {
                    port[1] |= 0x08;
                } else if (ants.get(i).getAntennaName() == AntennaEnum.ANT5) {
                    port[1] |= 0x10;
                } else if (ants.get(i).getAntennaName() == AntennaEnum.ANT6) {
                    port[1] |= 0x20;
                } else if (ants.get(i).getAntennaName() == AntennaEnum.ANT7) {
                    port[1] |= 0x40;
                } else if (ants.get(i).getAntennaName() == AntennaEnum.ANT8) {
                    port[1] |= 0x80;
                } else if (ants.get(i).getAntennaName() == AntennaEnum.ANT9) {
                    port[0] |= 0x01;
                } else if (ants.get(i).getAntennaName() == AntennaEnum.ANT10) {
                    port[0] |= 0x02;
                } else if (ants.get(i).getAntennaName() == AntennaEnum.ANT11) {
                    port[0] |= 0x04;
                } else if (ants.get(i).getAntennaName() == AntennaEnum.ANT12) {
                    port[0] |= 0x08;
                } else if (ants.get(i).getAntennaName() == AntennaEnum.ANT13) {
                    port[0] |= 0x10;
                } else if (ants.get(i).getAntennaName() == AntennaEnum.ANT14) {
                    port[0] |= 0x20;
                } else if (ants.get(i).getAntennaName() == AntennaEnum.ANT15) {
                    port[0] |= 0x40;
                } else if (ants.get(i).getAntennaName() == AntennaEnum.ANT16) {
                    port[0] |= 0x80;
                }

            }
        }
        // On success the state is read back instead of being taken from the request, and each
        // reported antenna LED is set from it. If the read-back fails, the LEDs stay as they were
        // but true is still returned.
        if (getDeviceAPI().UHFSetANT((byte) 1, port) == 0) {
            List<AntennaState> antennaStateList = getANT();
            if (antennaStateList != null) {
                for (int i = 0; i < antennaStateList.size(); i++) {
                    AntennaState antennaState = antennaStateList.get(i);
                    antLedSwitch(antennaState.getAntennaName().getValue(), antennaState.isEnable());
                }
            }
            return true;
        }
        return false;
    }

    // 打开工作灯，并按当前天线状态设置天线灯
    private void initLed() {
        openWorkLed();
        List<AntennaState> antennaStateList = getANT();
        if (antennaStateList != null) {
            for (AntennaState antennaState : antennaStateList) {
                antLedSwitch(antennaState.getAntennaName().getValue(), antennaState.isEnable());
            }
        }
    }

    /**
     * Resets antenna LEDs 1 to 8 to off, then lights those whose bit is set in buf[1]. The & 0xff
     * stops a set bit 7 from making the int negative; for example (byte)0x81 becomes 129 and
     * lights LEDs 1 and 8. ANT9 to ANT16 get no LED here, and if the read fails all eight stay
     * off.
     */
    private void setAntState() {
        for (int i = 1; i <= 8; i++) {
            antLedSwitch(i, false);
        }
        byte[] buf = new byte[2];
        if (getDeviceAPI().UHFGetANTState(buf) == 0) {
            int iCurAnt = 0;

            byte ant = buf[0];
            iCurAnt = buf[1] & 0x00ff;
            if ((iCurAnt & 0x01) == 0x01) {
                antLedSwitch(1, true);
            }
            if ((iCurAnt & 0x02) == 0x02) {
                antLedSwitch(2, true);
            }
            if ((iCurAnt & 0x04) == 0x04) {
                antLedSwitch(3, true);
            }
            if ((iCurAnt & 0x08) == 0x08) {
                antLedSwitch(4, true);
            }
            if ((iCurAnt & 0x10) == 0x10) {
                antLedSwitch(5, true);
            }
            if ((iCurAnt & 0x20) == 0x20) {
                antLedSwitch(6, true);
            }
            if ((iCurAnt & 0x40) == 0x40) {
                antLedSwitch(7, true);
            }
            if ((iCurAnt & 0x80) == 0x80) {//8
                antLedSwitch(8, true);
            }
            return;
        }
    }

    @Override
    public synchronized boolean startInventoryTag() {
        // On rockchip platforms the antenna LEDs are resynced from the reader before each
        // inventory starts.
        if (DeviceConfiguration_qcom.getPlatform().equals("rockchip")) {
            setAntState();
        }
        return super.startInventoryTag();
    }

    /*
     * 读卡，从缓冲区获取数据后，通知天线指示灯闪烁
     *
     *
     * */
    @Override
    public synchronized UHFTAGInfo readTagFromBuffer() {
        // Each tag read while the antenna-blink worker exists is queued for it. That worker exists
        // only after ledBlink has run on one of the two RK3568 models, so elsewhere this adds no
        // work.
        UHFTAGInfo info = super.readTagFromBuffer();
        if (info != null) {//获取卡成功
            if (ledAutoNotifyThread != null) {
                ledAutoNotifyThread.enqueueTag(info);
            }
        }
        return info;
    }

    /*
     * 操作成功提示音和灯
     * **/
    @Override
    public void successNotify() {
        // Both requests only hand work to the feedback threads and return at once, without waiting
        // for the flash or the beep.
        led();
        buzzer();
    }

    /*
     * 点亮扫描灯
     * **/
    @Override
    public void led() {
        // Requests a 100 ms flash with a 20 ms minimum gap; on the RK3568 models the values are
        // ignored and the call only makes sure the antenna-blink machinery is running.
        ledBlink(100, 20);
    }

    /*
     * 触发蜂鸣器响
     * **/
    @Override
    public void buzzer() {
        // Requests one 100 ms beep with a 20 ms minimum gap; a buzzerOn window that is still open
        // keeps beeping with these new timings.
        buzzer(100, 20);
    }

    /*
     * 点亮扫描灯闪烁方式
     * @param notifyTime 执行灯灭亮一次的总时间。为了防止指令执行过于迅速导致指示灯不亮，所以不能小于20ms
     * @param interval 间隔。为了防止指令执行过于迅速导致指示灯不亮，所以不能小于20ms
     * **/
    /*package*/
    synchronized void ledBlink(int notifyTime, int interval) {
        // Works in two modes. On the two RK3568 models the arguments are ignored: the handler and
        // AntBlinkThread are started once, and they then flash per-antenna LEDs for tags passed
        // through readTagFromBuffer. On other models the clamped timings are stored for
        // LedScanThread, which starts on the first call, and a single flash is requested.
        if (DeviceConfiguration_qcom.getModel().equals(DeviceConfiguration_qcom.A4C8_RK_3568_110)
                || DeviceConfiguration_qcom.getModel().equals(DeviceConfiguration_qcom.A4_RK_3568_110)) {
            // 点亮天线灯使用这个逻辑去做
            initHandler();
            if (ledAutoNotifyThread == null) {
                ledAutoNotifyThread = new AntBlinkThread();
                ledAutoNotifyThread.start();
            }
        } else {

            // Values below 20 ms are raised to 20; for example ledBlink(10, 5) on a non-RK3568
            // model stores 20 and 20.
            if (interval < 20) {
                interval = 20;
            }
            if (notifyTime < 20) {
                notifyTime = 20;
            }
            ledNotifyTime = notifyTime;
            ledInterval = interval;
            Log.d(TAG, "blink  notifyTime=" + notifyTime + "  interval=" + interval);
            if (ledNotifyThread == null) {
                Log.d(TAG, "--notifyThread.start()----");
                ledNotifyThread = new LedScanThread();
                ledNotifyThread.start();
            }
            ledNotifyThread.requestScan();
        }
    }

    /*
     * 打开蜂鸣器
     * **/
    private void openBuzzer() {
        // All LED and buzzer switching goes through the lazily chosen adapter, so the platform and
        // model decide which implementation handles it.
        getIurAxDevice().openBuzzer();
    }

    /*
     * 关闭蜂鸣器
     * **/
    private void closeBuzzer() {
        getIurAxDevice().closeBuzzer();
    }

    /*
     * 启动蜂鸣器一段时间进行响
     * @param playTime 蜂鸣总时长
     * @param buzzerNotifyTime 执行蜂鸣器响一次的总时间。为了防止指令执行过于迅速导致蜂鸣器不响，所以不能小于20ms
     * @param interval 蜂鸣器响间隔。为了防止指令执行过于迅速导致蜂鸣器不响，所以不能小于20ms
     * **/
    public void buzzerOn(int playTime, int buzzerNotifyTime, int interval) {
        // Opens a timed window in which BuzzerThread beeps repeatedly until playTime ms have
        // passed from now. Example: buzzerOn(1000, 50, 50) gives about 50 ms on followed by at
        // least 50 ms off, so roughly ten beeps in the second.
        this.playTime = playTime;
        startTime = SystemClock.elapsedRealtime();
        buzzer(buzzerNotifyTime, interval);
    }

    /*
     * 执行蜂鸣器鸣叫
     * @param buzzerNotifyTime 执行蜂鸣器响一次的总时间。为了防止指令执行过于迅速导致蜂鸣器不响，所以不能小于20ms
     * @param interval 蜂鸣器响间隔。为了防止指令执行过于迅速导致蜂鸣器不响，所以不能小于20ms
     * **/
    private synchronized void buzzer(int buzzerNotifyTime, int interval) {

        // Values below 20 ms are raised to 20, so buzzer(0, 0) stores 20 and 20.
        if (interval < 20) {
            interval = 20;
        }
        if (buzzerNotifyTime < 20) {
            buzzerNotifyTime = 20;
        }

        this.buzzerNotifyTime = buzzerNotifyTime;
        this.buzzerInterval = interval;
        Log.d(TAG, "blink  notifyTime=" + buzzerNotifyTime + "  interval=" + interval);
        // The thread starts on first use and is kept until free; later calls only update the
        // timings and set its pending flag.
        if (buzzerNotifyThread == null) {
            Log.d(TAG, "--notifyThread.start()----");
            buzzerNotifyThread = new BuzzerThread();
            buzzerNotifyThread.start();
        }
        buzzerNotifyThread.requestBuzz();
    }


    /*
     * 打开工作灯
     * **/
    protected void openWorkLed() {
        Log.d(TAG, "--sniffLed--");
        getIurAxDevice().openWorkLed();
    }

    /*
     * 关闭工作灯
     * **/
    protected void closeWorkLed() {
        Log.d(TAG, "--sniffLed--");
        getIurAxDevice().closeWorkLed();
    }

    /*
     * 打开扫描灯
     * **/
    protected void openScanLed() {
        getIurAxDevice().openScanLed();
    }

    /*
     * 关闭扫描灯
     * **/
    protected void closeScanLed() {
        getIurAxDevice().closeScanLed();
    }

    /*
     * 天线灯开和关
     * **/
    protected void antLedSwitch(int i, boolean isOpen) {
        getIurAxDevice().antLedSwitch(i, isOpen);
    }

    /**
     * 设置UHF天线功率
     *
     * @param antennaEnum 天线
     * @param power       天线功率
     * @return true成功，false失败
     */
    public boolean setAntennaPower(AntennaEnum antennaEnum, int power) {
        // The same value is passed as both power arguments, and a result code of 0 is treated as
        // success.
        byte ant = (byte) antennaEnum.getValue();
        if (DeviceAPI.getInstance().UHFSetANTPower(1, ant, power, power) == 0) {
            return true;
        }
        return false;
    }

    /**
     * 获取UHF天线功率
     *
     * @param antennaEnum 天线
     * @return 小于0，失败；大于等于0，成功
     */
    public int getAntennaPower(AntennaEnum antennaEnum) {
        // Reads all powers and returns the first entry for the requested antenna. The value -1
        // covers both a failed read and an antenna that is not among the entries reported.
        List<AntennaPowerEntity> list = getAntennaPower();
        if (list != null && list.size() != 0) {
            for (AntennaPowerEntity entity : list) {
                if (entity.getAnt() == antennaEnum) {
                    return entity.getPower();
                }
            }
        }
        return -1;
    }

    /**
     * 获取UHF天线功率
     *
     * @return 各天线功率，null表示获取失败
     */
    public List<AntennaPowerEntity> getAntennaPower() {

        // ucIndicator[0] is divided by 3 to get the antenna count, and each antenna's power is the
        // middle byte of its 3-byte group; for example, 12 gives four antennas with powers at
        // indices 1, 4, 7 and 10. Only indices 0 to 7 are given an antenna name.
        byte[] ucStatusPort = new byte[100];
        int[] ucIndicator = new int[10];
        if (DeviceAPI.getInstance().UHFGetANTPower(ucStatusPort, ucIndicator) == 0) {
            List<AntennaPowerEntity> list = new ArrayList<AntennaPowerEntity>();
            byte cPower0 = -1;
            for (int i = 0; i < (ucIndicator[0] / 3); i++) {
                AntennaPowerEntity entity = new AntennaPowerEntity();
                byte cPower = (byte) (ucStatusPort[(3 * i) + 1]);
                switch (i) {
                    case 0:
                        entity.setAnt(AntennaEnum.ANT1);
                        cPower0 = cPower;
                        break;
                    case 1:
                        entity.setAnt(AntennaEnum.ANT2);
                        break;
                    case 2:
                        entity.setAnt(AntennaEnum.ANT3);
                        break;
                    case 3:
                        entity.setAnt(AntennaEnum.ANT4);
                        break;
                    case 4:
                        entity.setAnt(AntennaEnum.ANT5);
                        break;
                    case 5:
                        entity.setAnt(AntennaEnum.ANT6);
                        break;
                    case 6:
                        entity.setAnt(AntennaEnum.ANT7);
                        break;
                    case 7:
                        entity.setAnt(AntennaEnum.ANT8);
                        break;
                }
                // A zero power falls back to ANT1's value, which is read first because i starts at
                // 0; if ANT1 itself reads 0, the fallback is 0 as well.
                if (cPower == 0) {
                    cPower = cPower0;
                }
                entity.setPower(cPower);
                list.add(entity);
            }
            return list;
        }
        return null;
    }

    /**
     * 获取天线链接状态(低功率警报)
     *
     * @return 天线状态，null表示获取失败
     */
    public List<AntennaConnectState> getAntennaConnectState() {
        // Uses the same two-byte layout as getANT: bits 0 to 7 of port[1] are ANT1 to ANT8, bits
        // of port[0] are ANT9 to ANT16, and a set bit gives true.
        byte[] port = new byte[16];
        if (getDeviceAPI().UHFGetANTConnectState(port) == 0) {
            List<AntennaConnectState> list = new ArrayList<AntennaConnectState>();
            list.add(new AntennaConnectState(AntennaEnum.ANT1, (port[1] & 0x01) == 0x01));
            list.add(new AntennaConnectState(AntennaEnum.ANT2, (port[1] & 0x02) == 0x02));
            list.add(new AntennaConnectState(AntennaEnum.ANT3, (port[1] & 0x04) == 0x04));
            list.add(new AntennaConnectState(AntennaEnum.ANT4, (port[1] & 0x08) == 0x08));
            list.add(new AntennaConnectState(AntennaEnum.ANT5, (port[1] & 0x10) == 0x10));
            list.add(new AntennaConnectState(AntennaEnum.ANT6, (port[1] & 0x20) == 0x20));
            list.add(new AntennaConnectState(AntennaEnum.ANT7, (port[1] & 0x40) == 0x40));
            list.add(new AntennaConnectState(AntennaEnum.ANT8, (port[1] & 0x80) == 0x80));
            list.add(new AntennaConnectState(AntennaEnum.ANT9, (port[0] & 0x01) == 0x01));
            list.add(new AntennaConnectState(AntennaEnum.ANT10, (port[0] & 0x02) == 0x02));
            list.add(new AntennaConnectState(AntennaEnum.ANT11, (port[0] & 0x04) == 0x04));
            list.add(new AntennaConnectState(AntennaEnum.ANT12, (port[0] & 0x08) == 0x08));
            list.add(new AntennaConnectState(AntennaEnum.ANT13, (port[0] & 0x10) == 0x10));
            list.add(new AntennaConnectState(AntennaEnum.ANT14, (port[0] & 0x20) == 0x20));
            list.add(new AntennaConnectState(AntennaEnum.ANT15, (port[0] & 0x40) == 0x40));
            list.add(new AntennaConnectState(AntennaEnum.ANT16, (port[0] & 0x80) == 0x80));
            return list;
        }
        return null;
    }

    /**
     * Polls instead of blocking. While a beep is pending or the buzzerOn window is open, it checks
     * every 5 ms and beeps once buzzerInterval ms have passed since the last beep ended; otherwise
     * it idles in 100 ms waits. requestBuzz and shutdown notify the lock to cut those waits short.
     */
    private class BuzzerThread extends Thread {
        private boolean running = true;
        private Object lock = new Object();

        private boolean pending = false;

        /**
         * Time at which the previous beep ended; starting at 0 lets the first request sound at
         * once.
         */
        private long lastBuzzTime = 0;

        @Override
        public void run() {
            while (running) {
                try {
                    if (pending || SystemClock.elapsedRealtime() - startTime < playTime) {
                        if (SystemClock.elapsedRealtime() - lastBuzzTime >= buzzerInterval) {
                            openBuzzer();
                            // The buzzer stays on for buzzerNotifyTime ms, and this sleep holds
                            // the loop, so shutdown takes effect only after the current beep ends.
                            Thread.sleep(buzzerNotifyTime);
                            closeBuzzer();
                            lastBuzzTime = SystemClock.elapsedRealtime();
                            pending = false;
                        }
                        synchronized (lock) {
                            lock.wait(5);
                        }
                    } else {
                        synchronized (lock) {
                            lock.wait(100);
                        }
                    }

                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

        public void requestBuzz() {
            pending = true;
            synchronized (lock) {
                lock.notifyAll();
            }
        }

        public void shutdown() {
            pending = false;
            running = false;
            synchronized (lock) {
                lock.notifyAll();
            }
        }
    }

    /**
     * Flashes the scan LED once per pending flag and polls every 10 ms. requestScan only sets the
     * flag and does not notify, so a flash starts within about one poll. Requests that arrive
     * while a flash is running are cleared when it ends.
     */
    private class LedScanThread extends Thread {
        private boolean running = true;
        private Object lock = new Object();

        private boolean pending = false;

        private long lastScanTime = 0;

        @Override
        public void run() {
            while (running) {
                try {
                    // Uses wall-clock time for spacing, so each flash starts at least ledInterval
                    // ms after the previous one closed.
                    if (pending && System.currentTimeMillis() - lastScanTime >= ledInterval) {
                        openScanLed();
                        Thread.sleep(ledNotifyTime);
                        closeScanLed();
                        lastScanTime = System.currentTimeMillis();
                        pending = false;
                    }
                    synchronized (lock) {
                        lock.wait(10);
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

        public void requestScan() {
            pending = true;
        }

        public void shutdown() {
            pending = false;
            running = false;
            synchronized (lock) {
                lock.notifyAll();
            }
        }
    }

    /**
     * Consumes tags queued by readTagFromBuffer, checking the queue every 10 ms, and turns each
     * tag into a blink of its antenna's LED on the handler thread. lastBlinkTimes is touched only
     * by this worker, so it needs no locking.
     */
    private class AntBlinkThread extends Thread {
        private boolean running = true;
        private Object lock = new Object();

        ConcurrentLinkedQueue<UHFTAGInfo> pendingTags = new ConcurrentLinkedQueue<>();

        private HashMap<Integer, Long> lastBlinkTimes = new HashMap<>();


        @Override
        public void run() {
            while (running) {
                try {
                    if (pendingTags.isEmpty()) {
                        Thread.sleep(10);
                        continue;
                    }
                    UHFTAGInfo tagInfo = pendingTags.poll();
                    onAntennaTag(tagInfo.getAnt());

                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * 相同天线两次间隔 < 300ms 的不重复闪灯
         *
         * @param tag
         */
        private void onAntennaTag(String tag) {

            if (tag == null || tag.isEmpty()) {
                return;
            }

            // The antenna field must be a decimal number such as "3", or parseInt throws. Blinks
            // are throttled per antenna: after a blink at 0 ms, a tag at 250 ms is skipped and one
            // at 310 ms blinks, and the skipped tag does not reset the timer.
            int antennaId = Integer.parseInt(tag);
            Long lastBlinkTime = lastBlinkTimes.get(antennaId);
            long curTime = SystemClock.elapsedRealtime();
            if (lastBlinkTime == null) {
                lastBlinkTimes.put(antennaId, curTime);
                sendAntBlink2(antennaId);
            } else if (curTime - lastBlinkTime > 300) {
                lastBlinkTimes.put(antennaId, curTime);
                sendAntBlink2(antennaId);
            }
        }

        /**
         * Turns the LED off now and queues turning it back on 150 ms later, so each blink leaves
         * the antenna LED lit; while no handler exists, nothing is sent.
         */
        private void sendAntBlink2(int antennaId) {
            Log.i(TAG, "sendAntBlink() ant=" + antennaId);
            if (handler != null) {
                // 熄灭
                Message msg = Message.obtain();
                msg.what = MSG_ANTBLINK;
                msg.arg1 = antennaId;
                msg.arg2 = 0;
                handler.sendMessage(msg);

                // 150ms后点亮
                Message msg1 = Message.obtain();
                msg1.what = MSG_ANTBLINK;
                msg1.arg1 = antennaId;
                msg1.arg2 = 1;
                handler.sendMessageDelayed(msg1, 150);
            }
        }

        /**
         * Called from reader threads; the concurrent queue lets producers run alongside this
         * consumer without locking.
         */
        public void enqueueTag(UHFTAGInfo tagInfo) {
            pendingTags.offer(tagInfo);
        }

        /**
         * Drops queued tags and clears the running flag; the worker exits after its current 10 ms
         * sleep or the tag it is handling.
         */
        public void clearAndStop() {
            pendingTags.clear();
            running = false;
            synchronized (lock) {
                lock.notifyAll();
            }
        }
    }
}
