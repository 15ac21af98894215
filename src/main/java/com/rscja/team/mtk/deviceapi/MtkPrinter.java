/*
 * Drives a serial printer through the native DeviceAPI layer. It opens the port at a baud rate
 * picked from the printer type and mode, then builds byte command sequences for text, bitmaps,
 * barcodes, layout settings and firmware or font upload, and sends them through sendBytes or
 * sendAndReceiveBytes. A successful open in normal mode starts a StatusPollThread, which loops
 * while the static opened flag is true: it reads a status line through a shell, queries the
 * printer with a three-byte request, updates the static leisure and lackOfPaper flags, and posts
 * PrinterStatus messages to a Handler that forwards them to the registered callback. The static
 * statusCallBackEnabled flag decides who owns the port: the raw send and receive methods return -1
 * while it is true, and free and getVersion clear it for a while. The bitmap loops read leisure,
 * lackOfPaper and opened on every column, so a status change seen by the poller can stop a job
 * part way through.
 */
package com.rscja.team.mtk.deviceapi;

import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.rscja.custom.LogUtil;
import com.rscja.deviceapi.Module;
import com.rscja.deviceapi.Printer.BarcodeType;
import com.rscja.deviceapi.Printer.PrinterStatus;
import com.rscja.deviceapi.Printer.PrinterStatusCallBack;
import com.rscja.deviceapi.StringConcat;
import com.rscja.deviceapi.exception.ConfigurationException;
import com.rscja.deviceapi.exception.PrinterBarcodeInvalidException;
import com.rscja.deviceapi.interfaces.IPrinter;
import com.rscja.team.mtk.DeviceConfiguration_mtk;
import com.rscja.utility.StringUtility;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

/**
 * Printer driver with a lazily created shared instance. Every status flag is static, so all
 * instances and every poll thread read and write the same values. The constructor is public, so
 * getInstance does not stop other instances from being built.
 */
public class MtkPrinter extends PoweredDevice implements IPrinter {
    public static final String TAG = StringConcat.concat(new StringBuilder(), StringUtility.TAG_PREFIX, "Printer");
    /**
     * Counts consecutive idle readings from the poll thread. A busy reading resets it to 0, and
     * LEISURE is posted only when it equals 3 exactly. Because it starts at 5 and only counts
     * upward from there, no LEISURE message is posted until a busy reading has reset it.
     */
    public static int statusCount = 5;
    /**
     * Last value passed to setPrintCodePage; getPrintCodePage returns it without asking the
     * printer.
     */
    public static int codePage = 0;
    /**
     * While true, the poll thread owns the port and receiveData, sendData and sendAndReceiveData
     * return -1.
     */
    public static boolean statusCallBackEnabled = true;
    /**
     * Holds statusCallBackEnabled while free runs, so free can restore it on both success and
     * failure.
     */
    public static boolean savedCallBackEnabled = true;
    /**
     * Set to false by a busy status reading and to true after three idle readings. The bitmap
     * loops and dispatchStatus read it.
     */
    public static boolean leisure = true;
    /**
     * Set or cleared by dispatchStatus on every status byte. When it is true, a bitmap print calls
     * clearCache and stops.
     */
    public static boolean lackOfPaper = false;
    /**
     * The poll loop runs only while this is true. init and openPrinterSerialPort set it; free and
     * eraseFlash clear it, which ends the loop.
     */
    public static boolean opened = false;

    /**
     * printerType values compared throughout; firmware and GPIO methods test for the literal 1,
     * which equals typeB.
     */
    public final int typeA = 0;
    public final int typeB = 1;

    /**
     * 打印机类型
     */
    public int printerType = 1;

    /**
     * Enables hex dumps of outgoing bytes and per-reading status logs.
     */
    public boolean debug = false;

    /**
     * Receives PrinterStatus values from the handler; while it is null, posted messages are
     * dropped.
     */
    public PrinterStatusCallBack statusCallBack = null;

    /**
     * Supplies the device name and UART passed to the native open, init and free calls.
     */
    public DeviceConfiguration_mtk deviceConfig;

    public static MtkPrinter instance = null;

    /**
     * The method is synchronized and also double-checks inside a class lock. If the constructor
     * throws ConfigurationException, instance stays null and the next call tries again.
     */
    public static synchronized MtkPrinter getInstance() throws ConfigurationException {
        if (instance == null) {
            synchronized (MtkPrinter.class) {
                if (instance == null) {
                    instance = new MtkPrinter();
                }
            }
        }
        return instance;
    }

    public MtkPrinter() throws ConfigurationException {
        // Any ConfigurationException from the builder propagates and no instance is created.
        deviceConfig = DeviceConfiguration_mtk.builderPrinterConfiguration();
    }

    public void setPrinterType(int printerType) {
        // Affects only later calls. Baud choice, status parsing, query bytes and the typeA-only
        // commands all branch on this value.
        this.printerType = printerType;
    }

    public int getPrinterType() {
        return printerType;
    }

    public void setPrinterStatusCallBackEnable(boolean enable) {
        // Enabling takes effect at once. Disabling sleeps 500 ms so that a poll pass already under
        // way, which sleeps 100 ms between queries, can finish its exchange before the caller
        // starts using the port.
        statusCallBackEnabled = enable;
        if (!enable) {
            try {
                Thread.sleep(500L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    public int receiveData(byte[] bytes) {
        // Callers must first call setPrinterStatusCallBackEnable(false); otherwise this returns -1
        // and reads nothing.
        if ((statusCallBackEnabled)) {
            return -1;
        }
        return receiveBytes(bytes);
    }

    public int sendData(byte[] bytes) {
        if (statusCallBackEnabled) {
            return -1;
        }
        return sendBytes(bytes);
    }

    public int sendAndReceiveData(byte[] writeBytes, byte[] readBytes) {
        if (statusCallBackEnabled) {
            return -1;
        }
        // Uses a fixed receive timeout of one second.
        return sendAndReceiveBytes(writeBytes, readBytes, 1);
    }

    public void setPrinterStatusCallBack(PrinterStatusCallBack statusCallBack) {
        this.statusCallBack = statusCallBack;
    }

    public synchronized boolean init(final int quality) {
        // Baud selection: typeA first sends a 115200 baud command through setBaudRate, then opens
        // at 115200. typeB opens at 921600 when quality < 1 (for example 0) and at 115200
        // otherwise (for example 1). Any other printerType opens at 115200 without sending the
        // baud command.
        int bauds = 115200;
        if (printerType == typeA) {
            setBaudRate(bauds);
        } else if (printerType == typeB) {
            if (quality < 1) {
                bauds = 921600;
            } else {
                bauds = 115200;
            }
        }
        int ret = DeviceAPI.getInstance().PrinterInit(deviceConfig.getDeviceName(), deviceConfig.getUart(), bauds, printerType, quality);
        // A return value of 0 is the only success; any other value is logged and init returns
        // false.
        if (ret == 0) {
            try {
                // Waits 500 ms after a successful native init before marking the device open and
                // starting the poller.
                Thread.sleep(500L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // Only quality < 1 powers the device on, marks it open and starts polling. With
            // quality >= 1, init returns true but leaves opened unchanged and starts no poller.
            if (quality < 1) {
                leisure = true;
                setPowerOn(true);
                opened = true;
                // Each call that reaches this line starts another thread. A thread exits only when
                // opened becomes false.
                new StatusPollThread().start();
            }
            return true;
        }
        LogUtil.log("init() err:", ret, TAG);
        return false;
    }

    /**
     * @param enterUpgradeMode 是否进入升级模式
     */
    public synchronized boolean initPrinterGpio(boolean enterUpgradeMode) {
        // Returns false for any printerType other than 1 and for SDK levels below 30. An exception
        // from Module or ioctl_gpio is logged and also returns false.
        try {
            Module module = Module.getInstance();
            if (printerType != 1) { //type B
                Log.e(TAG, "initPrinterGpio: unknown printer");
                return false;
            }

            if (Build.VERSION.SDK_INT >= 30) {
                if (enterUpgradeMode) {
                    Log.d(TAG, "initPrinterGpio: init printer gpio, upgrade mode");
                    module.ioctl_gpio(107, false);
                } else {
                    Log.d(TAG, "initPrinterGpio: init printer gpio, normal mode");
                    module.ioctl_gpio(107, true);
                }

                module.ioctl_gpio(165, true);
                module.ioctl_gpio(174, true);
                module.ioctl_gpio(172, true);

                module.ioctl_gpio(46, true);

                if (enterUpgradeMode) {
                    Thread.sleep(100);
                    module.ioctl_gpio(107, true);
                }
            } else {
                return false;
            }

            return true;
        } catch (Exception e) {
            Log.e(TAG, "initPrinterGpio: exception !" + e);
            return false;
        }
    }

    public synchronized boolean releasePrinterGpio() {
        try {
            Module module = Module.getInstance();
            if (printerType != 1) { //type B
                Log.e(TAG, "releasePrinterGpio: unknown printer");
                return false;
            }

            if (Build.VERSION.SDK_INT < 30) {
                return false;
            }

            module.ioctl_gpio(46, false);
            module.ioctl_gpio(172, false);
            module.ioctl_gpio(174, false);
            module.ioctl_gpio(107, true);
            module.ioctl_gpio(165, false);

            Log.d(TAG, "releasePrinterGpio: release printer gpio");
            return true;
        } catch (Exception e) {
            Log.e(TAG, "releasePrinterGpio: exception !" + e);
            return false;
        }
    }

    /**
     * 只打开串口，不初始化
     * @param enterUpgradeMode 是否进入升级模式
     * @return 是否打开成功
     */
    public synchronized boolean openPrinterSerialPort(boolean enterUpgradeMode) {
        // typeA (0) sends the 115200 baud command and opens at 115200. Any other type opens at
        // 115200 in upgrade mode and at 921600 otherwise. Unlike init, no native init is
        // performed.
        int bauds = 115200;
        if (printerType == 0) {
            bauds = 115200;
            setBaudRate(bauds);
        } else {
            if (enterUpgradeMode) {
                bauds = 115200;
            } else {
                bauds = 921600;
            }
        }

        int ret = DeviceAPI.getInstance().PrinterSerialPortOpen(deviceConfig.getDeviceName(), deviceConfig.getUart(), bauds);
        // Only -1 counts as failure; any other return value is treated as an open port.
        if (ret == -1) {
            return false;
        }

        // In upgrade mode this call leaves opened as it was and starts no poller, so the port
        // carries only the exchanges the caller issues.
        if (!enterUpgradeMode) {
            leisure = true;
            setPowerOn(true);
            opened = true;
            new StatusPollThread().start();
        }

        return true;
    }

    public synchronized boolean free() {
        boolean ret;
        // Saves the callback flag and clears it, then waits 200 ms so the poll thread stops
        // querying before the port is freed.
        savedCallBackEnabled = statusCallBackEnabled;
        statusCallBackEnabled = false;
        try {
            Thread.sleep(200);
        } catch (Exception ignored) {
            /* Do nothing */
        }

        int r = DeviceAPI.getInstance().PrinterFree(deviceConfig.getDeviceName());
        // On success, clearing opened makes the poll loop end on its next check. The 500 ms pause
        // comes before power-off and before leisure is reset.
        if (r == 0) {
            ret = true;
            opened = false;
            try {
                Thread.sleep(500);
            } catch (Exception ignored) {
            }
            setPowerOn(false);
            leisure = true;
            // The saved flag is restored on both paths. After a successful free the poll thread
            // has already left its loop, so the flag only matters once polling is started again.
            statusCallBackEnabled = savedCallBackEnabled;
        } else {
            ret = false;
            LogUtil.log("free() err:", r, TAG);
            statusCallBackEnabled = savedCallBackEnabled;
        }

        return ret;
    }

    /**
     * 发送数据
     *
     * @param b 要发送的数据
     * @return 发送结果，参数无效时为 -1
     */
    public final synchronized int sendBytes(byte[] b) {
        // Null or empty input returns -1 without touching the port.
        if (b == null || b.length <= 0)
            return -1;

        // Builds a dump such as "send==>   1B 40 ". Masking with 0xFF stops sign extension, so a
        // byte of -1 prints as FF rather than FFFFFFFF, and single digits get a leading zero.
        if (debug) {
            final StringBuilder sb = new StringBuilder("send==>   ");
            int x;
            try {
                for (x = 0; x < b.length; x++) {
                    String string;
                    string = Integer.toHexString(b[x] & 0xFF);
                    if (string.length() == 1) {
                        string = '0' + string;
                    }
                    sb.append(string.toUpperCase()).append(" ");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            Log.d(TAG, sb.toString());
        }

        // The return value of the native send is passed back unchanged. Because the method is
        // synchronized, the poll thread's queries and the caller's commands never interleave on
        // this instance.
        return DeviceAPI.getInstance().PrinterSend(b, b.length);
    }

    /**
     * 发送和接收数据
     *
     * @param b 要发送的数据
     * @param readBuffer 接收缓冲区
     * @param timeOutS 超时时间（秒）
     * @return 接收到的长度，参数无效时为 -1
     */
    public final synchronized int sendAndReceiveBytes(byte[] b, byte[] readBuffer, int timeOutS) {
        // Returns -1 when either buffer is null or empty. Otherwise it returns the native result,
        // which callers treat as the count of bytes received when it is above 0.
        if (b == null || b.length <= 0 || readBuffer == null || readBuffer.length <= 0)
            return -1;

        if (debug) {
            final StringBuilder sb = new StringBuilder("sendAndReceive==>   ");
            int x;
            try {
                for (x = 0; x < b.length; x++) {
                    String string;
                    string = Integer.toHexString(b[x] & 0xFF);
                    if (string.length() == 1) {
                        string = '0' + string;
                    }
                    sb.append(string.toUpperCase()).append(" ");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            Log.d(TAG, sb.toString());
        }

        // timeOutS is passed through in seconds: 1 for most calls, 2 for font packets and 45 for
        // eraseFlash.
        return DeviceAPI.getInstance().PrinterSendAndReceive(b, b.length, readBuffer, readBuffer.length, timeOutS);
    }

    /**
     * 接收数据
     *
     * @param bytes 接收缓冲区
     * @return 接收到的长度，参数无效时为 -1
     */
    public final synchronized int receiveBytes(byte[] bytes) {
        // Same guard as sendBytes; the buffer length caps how much the native read may fill.
        if (bytes == null || bytes.length <= 0)
            return -1;
        return DeviceAPI.getInstance().PrinterReceive(bytes, bytes.length);
    }

    /**
     * 打印机状态轮询线程
     */
    public class StatusPollThread extends Thread {
        public final MtkPrinter printer = MtkPrinter.this;

        public StatusPollThread() {

        }

        @Override
        public void run() {
            // opened is checked once per pass, so a pass already running finishes before the
            // thread exits.
            while (isOpened()) {
                byte[] cmd;
                byte[] reponseClfCmd;
                //读取打印机状态
                if (statusCallBackEnabled) {
                    int state = 0;
                    // readStatusLine returns an empty string on any failure, so the length check
                    // below skips parsing for that pass.
                    String line = printer.readStatusLine();

                    if (line.length() > 2) {
                        int length = line.length();

                        // Below SDK 30, typeA reads the last two hex characters and marks busy
                        // when bit 2 is set; for example "…04" gives byte 0x04, and (4 >> 2) & 1
                        // is 1. typeB reads characters 6 and 7 and marks busy when the byte is
                        // above 0. Values of 0x80 and over are negative as bytes and so count as
                        // idle.
                        if (Build.VERSION.SDK_INT < 30) {
                            if (printer.printerType == typeA) {
                                String state_str = line.substring(length - 2, length);
                                //状态字节
                                byte[] state_byte = StringUtility.hexString2Bytes(state_str);
                                // state 第2个bit
                                if (((state_byte[0] >> 2) & 0x01) == 1) {
                                    state = 1;
                                }
                            } else if (printer.printerType == typeB) {
                                String state_str = line.substring(6, 8);
                                //状态字节
                                byte[] state_byte = StringUtility.hexString2Bytes(state_str);

                                if (state_byte[0] > 0) {
                                    state = 1;
                                }
                            }
                        } else {
                            // From SDK 30 only typeB is parsed, from characters 7 and 8, and the
                            // low bit marks busy. For typeA the state stays 0, so every non-empty
                            // line counts as idle.
                            if (printer.printerType == typeB) {
                                String state_str = line.substring(7, 9);
                                //状态字节
                                byte[] state_byte = StringUtility.hexString2Bytes(state_str);

                                if ((state_byte[0] & 0x01) == 0x01) {
                                    state = 1;
                                }
                            }
                        }

                        // A busy reading posts UNLEISURED, clears leisure and resets the idle
                        // count, so three fresh idle readings are needed before LEISURE is posted
                        // again.
                        if (state == 1) { // 忙碌
                            if (debug) {
                                Log.d(TAG, "打印机状态忙: data" + line + " count=" + statusCount + "  isLeisure=false");

                            }
                            Message msg = Message.obtain();
                            msg.obj = PrinterStatus.UNLEISURED;
                            handler.sendMessage(msg);
                            leisure = false;
                            statusCount = 0;
                        } else { // 空闲
                            if (debug) {
                                Log.d(TAG, "打印机状态闲: data" + line + " count=" + statusCount + "  isLeisure=false");
                            }
                            // Trace: busy, idle, idle, idle moves the count 0, 1, 2, 3, and the
                            // third idle reading sets leisure and posts LEISURE. Later idle
                            // readings (4, 5, …) post nothing further.
                            statusCount++;

                            if (statusCount == 3) {
                                leisure = true;
                                Message msg = Message.obtain();
                                msg.obj = PrinterStatus.LEISURE;
                                handler.sendMessage(msg);
                            }
                        }
                    }

                    // The flag is checked again because the shell read can take a while, during
                    // which free or getVersion may have taken the port.
                    if (statusCallBackEnabled) {
                        // If the device was closed meanwhile, the thread returns at once without
                        // the exit log.
                        if (!opened) {
                            return;
                        }
                        // typeA's query ends in 0x05 and every other type's in 0x04. The first
                        // byte of the one-byte reply is decoded by dispatchStatus.
                        if (printer.printerType == typeA) {
                            // 发送查询打印机状态指令
                            cmd = new byte[3];
                            cmd[0] = 0x10;
                            cmd[1] = 0x04;
                            cmd[2] = 0x05;

                        } else {
                            cmd = new byte[3];
                            cmd[0] = 0x10;
                            cmd[1] = 0x04;
                            cmd[2] = 0x04;
                        }

                        reponseClfCmd = new byte[1];
                        int ret = printer.sendAndReceiveBytes(cmd, reponseClfCmd, 1/*timeOutS*/);
                        if (ret > 0) {
                            // Only a positive return value dispatches; a timeout or error skips
                            // this pass with the status flags unchanged.
                            printer.dispatchStatus(reponseClfCmd[0]);
                        }

                        try {
                            // About 100 ms between queries, plus the time taken by the shell read
                            // and the exchange.
                            Thread.sleep(100L);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    // While polling is disabled, the thread keeps waiting in 100 ms steps rather
                    // than exiting, so polling resumes as soon as the flag is set again.
                    try {
                        Thread.sleep(100L);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }

            Log.d(TAG, "MeesageThread exit");
        }
    }

    public final void sendFeatureSetting(int count) {
        // Only 48 and 49 are accepted, and the value becomes the last byte of a fixed 8-byte
        // command; any other value is silently ignored.
        if (count != 48 && count != 49) {
            return;
        }
        byte b = (byte) count;

        byte[] Tescmd = new byte[8];
        Tescmd[0] = 0x1D;
        Tescmd[1] = 0x28;
        Tescmd[2] = 0x45;
        Tescmd[3] = 0x03;
        Tescmd[4] = 0x00;
        Tescmd[5] = 0x0b;
        Tescmd[6] = 0x03;
        Tescmd[7] = b;
        sendBytes(Tescmd);
    }

    /**
     * 设置波特率
     *
     * @param baudRate 波特率
     */
    public final void setBaudRate(int baudRate) {
        // The two bytes after the 3-byte prefix are a little-endian length equal to the digit
        // count + 2, covering the 0x0b 0x01 pair and the digits. For 115200: 6 digits gives a
        // length of 8, and the command is 7 + 6 = 13 bytes ending in the ASCII characters
        // '1','1','5','2','0','0'. The high length byte is always 0.
        byte[] cmdData = new byte[2];
        String strBaud = String.valueOf(baudRate);
        cmdData[0] = (byte) (strBaud.length() + 2);
        cmdData[1] = 0x00;

        char[] chars = String.valueOf(baudRate).toCharArray();

        byte[] cmdBaudRate = new byte[(7 + chars.length)];
        cmdBaudRate[0] = 0x1D;
        cmdBaudRate[1] = 0x28;
        cmdBaudRate[2] = 0x45;
        cmdBaudRate[3] = cmdData[0];
        cmdBaudRate[4] = cmdData[1];
        cmdBaudRate[5] = 0x0b;
        cmdBaudRate[6] = 0x01;

        for (int i = 0; i < chars.length; i++) {
            cmdBaudRate[7 + i] = (byte) chars[i];
        }

        if (debug) {
            for (int i = 0; i < cmdBaudRate.length; i++) {
                Log.d(TAG, "cmdBaudRate[" + i + "]=" + cmdBaudRate[i]);
            }
        }
        sendBytes(cmdBaudRate);

        // Waits 200 ms after sending the baud command; in init this happens before the native init
        // opens the port.
        try {
            Thread.sleep(200);
        } catch (Exception ignored) {
        }
    }


    public void print(byte[] bytes) {
        // Sends the bytes unchanged; a null or empty array is logged and nothing is sent.
        if (bytes == null || bytes.length == 0) {
            Log.e(TAG, "print() content is null");
            return;
        }
        sendBytes(bytes);
    }

    public void print(String data) {
        if (data == null || data.length() == 0) {
            Log.e(TAG, "print() content is null");
            return;
        }
        // Encodes with GBK by default.
        print(data, "gbk");
    }

    public void print(String data, String charsetName) {
        if (data == null || data.length() == 0) {
            Log.e(TAG, "print() content is null");
            return;
        }

        // A null or empty charset name falls back to GBK. An unsupported name makes getBytes throw
        // UnsupportedEncodingException, which is printed, and nothing is sent.
        if (charsetName == null || charsetName.isEmpty()) {
            charsetName = "gbk";
        }
        byte[] bytes;
        try {
            bytes = data.getBytes(charsetName);
            sendBytes(bytes);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void print(Bitmap bitmap, int set, int delay) {
        // set must be 0, 1, 32 or 33 and delay at least 100 ms; any other input returns without
        // sending. For typeB the delay is always replaced by 200 ms.
        if (bitmap == null || (set != 0 && set != 1 && set != 32 && set != 33) || delay < 100) {
            return;
        }
        if (this.printerType == typeB) { //type B
            delay = 200;
        }

        // A single 0x0D byte is sent before the first band.
        sendBytes(new byte[]{0x0D});

        int columnBytes = 0;
        int Width = 0;
        // Width is capped at 384 columns, and any pixels to the right of that are dropped.
        if (bitmap.getWidth() > 384) {
            Width = 384;
        } else {
            Width = bitmap.getWidth();
        }
        int height = bitmap.getHeight();
        int imgHeight = 0;
        int dots = 0;
        // Modes 32 and 33 use 24-dot bands of 3 bytes per column; modes 0 and 1 use 8-dot bands of
        // 1 byte. Height is divided with integer division, so rows left over are not printed: a
        // height of 100 in mode 33 gives 4 bands covering 96 rows.
        if (set == 33 || set == 32) {
            imgHeight = height / 24;
            dots = 24;
            columnBytes = 3;
        } else if (set == 0 || set == 1) {
            imgHeight = height / 8;
            dots = 8;
            columnBytes = 1;
        }
        // Column count as low and high bytes. For 384, nL = 384 % 256 = 128 (stored as byte -128)
        // and nH = 1; for 200, nL = 200 and nH = 0.
        int nL = (byte) (Width % 256);
        int nH = (byte) (Width / 256);
        byte[] header = new byte[5];
        header[0] = 0x1B;
        header[1] = 0x2A;
        header[2] = (byte) set;
        header[3] = (byte) nL;
        header[4] = (byte) nH;
        // Band buffer is a 5-byte header, then Width * columnBytes bytes, then 0x0A. With 384
        // columns and 24-dot mode that is 384 * 3 + 6 = 1158 bytes.
        byte[] send = new byte[Width * columnBytes + 6];
        // Both loops also test opened, so free or eraseFlash stops the image between columns.
        for (int j = 0; j < imgHeight && opened; j++) {
            int s = 5;
            for (int n = 0; n < Width && opened; n++) {
                // Paper out calls clearCache and abandons the rest of the image. A busy printer is
                // only logged; the column is still packed and sent in this band.
                if (!leisure || lackOfPaper) {
                    if (lackOfPaper) {
                        Log.e(TAG, "print(Bitmap bitmap,int mode) ==>终止打印图片! 打印机缺纸!");
                        clearCache();
                        return;
                    }
                    if (leisure) {
                        break;
                    }
                    Log.e(TAG, "print(Bitmap bitmap,int mode) ==>打印图片! 打印机忙!");
                }
                // 每列的点按位打包，高位在前
                byte[] sp = new byte[columnBytes];
                // Packs the column's pixels top to bottom, most significant bit first. Dot m goes
                // into byte m / 8 at bit 7 − m % 8; for example m = 10 adds 128 >> 2 = 32 to
                // sp[1]. Each bit is added at most once to a fresh zeroed array, so += acts as a
                // bitwise OR.
                for (int m = 0; m < dots; m++) {
                    // Dot m of band j is pixel row j * dots + m; it stays below the bitmap height
                    // because there are only height / dots bands.
                    int pixColor = getPixelBit(n, j * dots + m, bitmap);
                    if (pixColor == 1) {
                        sp[m / 8] += (byte) (128 >> m % 8);
                    }
                }
                // Column data starts at offset 5, after the header, and s advances columnBytes per
                // column, ending at 5 + Width * columnBytes, which is the last index.
                for (int row = 0; row < columnBytes; row++) {
                    //单行的数据 完成
                    send[s] = sp[row];
                    s++;
                }
            }
            // Writing the header after the columns is harmless because column data never touches
            // indexes 0–4.
            for (int t = 0; t < header.length; t++) {
                send[t] = header[t];
            }
            // Each band ends with 0x0A in the buffer's last slot.
            send[send.length - 1] = 0x0A;
            // The same buffer is reused for every band, with all column bytes overwritten each
            // time. The pause of delay ms separates one band from the next.
            sendBytes(send);
            try {
                Thread.sleep(delay);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    public void printBitmap(Bitmap bitmap) {
        // Fixed 24-dot mode 33 with the same width cap, packing and stop conditions as
        // print(Bitmap, int, int). Unlike that method, it sends no leading 0x0D, adds no trailing
        // 0x0A and has no pause between bands; each band buffer is exactly header plus Width * 3
        // bytes.
        int set = 33;
        if (bitmap == null) {
            return;
        }
        int Width = 0;
        if (bitmap.getWidth() > 384) {
            Width = 384;
        } else {
            Width = bitmap.getWidth();
        }
        int imgHeight = bitmap.getHeight() / 24;
        int dots = 24;
        int columnBytes = 3;
        int nL = (byte) (Width % 256);
        int nH = (byte) (Width / 256);
        byte[] header = new byte[5];
        header[0] = 0x1B;
        header[1] = 0x2A;
        header[2] = (byte) set;
        header[3] = (byte) nL;
        header[4] = (byte) nH;
        byte[] send = new byte[Width * columnBytes + 5];
        // The header is copied once up front, since the column writes start at offset 5 and never
        // overwrite it while the buffer is reused.
        for (int t = 0; t < header.length; t++) {
            send[t] = header[t];
        }
        for (int j = 0; j < imgHeight && opened; j++) {
            int s = 5;
            for (int n = 0; n < Width && opened; n++) {
                if (!leisure || lackOfPaper) {
                    if (lackOfPaper) {
                        Log.e(TAG, "print(Bitmap bitmap,int mode) ==>终止打印图片! 打印机缺纸!");
                        clearCache();
                        return;
                    }
                    if (leisure) {
                        break;
                    }
                    Log.e(TAG, "print(Bitmap bitmap,int mode) ==>打印图片! 打印机忙!");
                }
                byte[] sp = new byte[columnBytes];
                for (int m = 0; m < dots; m++) {
                    int pixColor = getPixelBit(n, j * dots + m, bitmap);
                    if (pixColor == 1) {
                        sp[m / 8] += (byte) (128 >> m % 8);
                    }
                }
                for (int row = 0; row < columnBytes; row++) {
                    //单行的数据 完成
                    send[s] = sp[row];
                    s++;
                }
            }
            Log.d(TAG, "time---------");
            sendBytes(send);
        }

    }

    @Override
    public void print(Bitmap bitmap, int delay) {
        // Uses 24-dot mode 33 with the caller's delay; delays under 100 ms make the delegate
        // return without printing.
        print(bitmap, 33, delay);
    }

    @Override
    public void print(Bitmap bitmap) {
        // Mode 33 with a 500 ms pause between bands, unless typeB, where the delegate replaces it
        // with 200 ms.
        print(bitmap, 33, 500);
    }

    @Override
    public void print(String barcode, BarcodeType type) throws PrinterBarcodeInvalidException {
        // Each type checks the byte length and characters, then picks a type code m from 65 to 74
        // for the command's third byte. Invalid input throws PrinterBarcodeInvalidException before
        // anything is sent; null or empty input simply returns.
        if (barcode == null || barcode.length() == 0) {
            return;
        }
        int m = 0;

        // String.getBytes() with no argument encodes in the platform default charset, so the byte
        // checks apply to that encoding.
        byte[] barcodeBytes = barcode.getBytes();
        int byteLength = barcodeBytes.length;

        switch (type) {
            // Fixed lengths with decimal digits only: UPC_A 11, UPC_E 6, JAN13_EAN13 12, JAN8_EAN8
            // 7. For example, "12345678901" passes as UPC_A with m = 65.
            case UPC_A:
                if (byteLength == 11) {
                    if (StringUtility.isDecimal(barcode)) {
                        m = 65;
                    } else
                        throw new PrinterBarcodeInvalidException("Barcode data is invalid!");
                } else
                    throw new PrinterBarcodeInvalidException("Barcode length is invalid!");
                break;
            case UPC_E:
                if (byteLength == 6) {
                    if (StringUtility.isDecimal(barcode)) {
                        m = 66;
                    } else
                        throw new PrinterBarcodeInvalidException("Barcode data is invalid!");
                } else
                    throw new PrinterBarcodeInvalidException("Barcode length is invalid!");

                break;
            case JAN13_EAN13:
                if (byteLength == 12) {
                    if (StringUtility.isDecimal(barcode)) {
                        m = 67;
                    } else
                        throw new PrinterBarcodeInvalidException("Barcode data is invalid!");
                } else
                    throw new PrinterBarcodeInvalidException("Barcode length is invalid!");

                break;
            case JAN8_EAN8:
                if (byteLength == 7) {
                    if (StringUtility.isDecimal(barcode)) {
                        m = 68;
                    } else
                        throw new PrinterBarcodeInvalidException("Barcode data is invalid!");

                } else
                    throw new PrinterBarcodeInvalidException("Barcode length is invalid!");

                break;
            case CODE39:
                // 48 --- 57 数字0-9
                // 65 --- 90 大写字母A-Z
                // 32 空格
                // 36 $
                // 37 %
                // 42--47  * + , - . /  其中 44 是逗号,，要去掉 其他有效
                for (int i = 0; i < barcodeBytes.length; i++) {
                    byte b = barcodeBytes[i];
                    // && binds tighter than ||, so b != 44 applies only to the 42–47 range, which
                    // rejects the comma exactly as the comment above says. CODE39 has no length
                    // check here.
                    if ((b >= 48 && b <= 57) || (b >= 65 && b <= 90) || b == 32 || b == 36 || b == 37 || (b >= 42 && b <= 47) && b != 44) {

                    } else {
                        throw new PrinterBarcodeInvalidException("Barcode data is invalid!");
                    }
                }
                m = 69;
                break;
            case ITF_Interleaved_2_of_5:
                // ITF needs an even count of 2–255 decimal digits; for example "1234" is accepted,
                // while "123" throws for length.
                if (byteLength >= 2 && byteLength <= 255) {
                    // ITF双字节,偶数
                    if (byteLength % 2 == 0) {
                        if (StringUtility.isDecimal(barcode)) {
                            m = 70;
                        } else
                            throw new PrinterBarcodeInvalidException("Barcode data is invalid!");
                    } else
                        throw new PrinterBarcodeInvalidException("Barcode length is invalid!");
                } else
                    throw new PrinterBarcodeInvalidException("Barcode length is invalid!");
                break;
            case CODABAR_NW_7:
                if (byteLength >= 3 && byteLength <= 255) {
                    // The inner characters (the first and last are excluded) may be digits, - . /,
                    // $, + or :. The first and last bytes must each be 65–68, that is 'A' to 'D',
                    // so "A123B" is accepted.
                    for (int i = 1; i < barcodeBytes.length - 1; i++) {
                        byte b = barcodeBytes[i];
                        if ((b >= 48 && b <= 57) || (b >= 45 && b <= 47) || b == 36 || b == 43 || b == 58) {

                        } else {
                            throw new PrinterBarcodeInvalidException("Barcode data is invalid!");
                        }
                    }

                    byte byteStart = barcodeBytes[0];
                    if (byteStart < 65 || byteStart > 68) {
                        throw new PrinterBarcodeInvalidException("Barcode data is invalid!");
                    }

                    byte byteEnd = barcodeBytes[barcodeBytes.length - 1];
                    if (byteEnd < 65 || byteEnd > 68) {
                        throw new PrinterBarcodeInvalidException("Barcode data is invalid!");
                    }

                    m = 71;

                } else
                    throw new PrinterBarcodeInvalidException("Barcode length is invalid!");

                break;
            case CODE93:
                if (byteLength >= 1 && byteLength <= 255) {
                    for (int i = 0; i < barcodeBytes.length; i++) {
                        byte b = barcodeBytes[i];
                        // barcodeBytes holds signed bytes, so the b >= 0 test alone rejects every
                        // byte of 0x80 or above.
                        if (b >= 0 && b <= 127) {

                        } else {
                            throw new PrinterBarcodeInvalidException("Barcode data is invalid!");
                        }
                    }

                    m = 72;
                } else
                    throw new PrinterBarcodeInvalidException("Barcode length is invalid!");
                break;
            case CODE128:
                if (byteLength >= 1 && byteLength <= 255) {
                    for (int i = 0; i < barcodeBytes.length; i++) {
                        // Masking gives the unsigned value, so besides 0–127 the bytes 193–196 are
                        // also accepted.
                        int b = barcodeBytes[i] & 0xFF;
                        if ((b >= 0 && b <= 127) || (b >= 193 && b <= 196)) {

                        } else {
                            throw new PrinterBarcodeInvalidException("Barcode data is invalid!");
                        }
                    }

                    m = 73;
                } else
                    throw new PrinterBarcodeInvalidException("Barcode length is invalid!");
                break;
            case UCC_EAN128:
                if (byteLength >= 1 && byteLength <= 255) {
                    for (int i = 0; i < barcodeBytes.length; i++) {
                        int b = barcodeBytes[i] & 0xFF;
                        if ((b >= 0 && b <= 127) || (b >= 193 && b <= 196)) {

                        } else {
                            throw new PrinterBarcodeInvalidException("Barcode data is invalid!");
                        }
                    }
                    m = 74;
                } else
                    throw new PrinterBarcodeInvalidException("Barcode length is invalid!");
                break;
        }
        // Command layout: two prefix bytes, the type code, a one-byte length, then the data.
        // "12345678901" as UPC_A becomes 1D 6B 41 0B followed by the 11 digit bytes.
        byte[] cmdBar = new byte[4 + barcodeBytes.length];
        cmdBar[0] = 0x1D;
        cmdBar[1] = 0x6B;
        cmdBar[2] = (byte) m;
        cmdBar[3] = (byte) barcodeBytes.length;

        for (int i = 0; i < barcodeBytes.length; i++) {
            cmdBar[4 + i] = barcodeBytes[i];
        }
        sendBytes(cmdBar);
    }


    /**
     * 设置打印后走纸行数
     *
     * @param row 行数
     */
    public void setFeedRow(int row) {
        // Values outside 0–255 are ignored; the value is sent as the third byte of a 3-byte
        // command.
        if ((row < 0 || row > 255)) {
            return;
        }
        byte rowByte = (byte) row;
        byte[] cmdFeed = new byte[3];
        cmdFeed[0] = 0x1B;
        cmdFeed[1] = 0x64;
        cmdFeed[2] = rowByte;

        sendBytes(cmdFeed);
    }

    /**
     * 设置行间距
     *
     * @param value 行间距
     */
    public void setPrintRowSpacing(int value) {
        // Accepts 0–255 and sends it in a 3-byte command; anything else is ignored.
        if ((value < 0 || value > 255)) {
            return;
        }
        byte valueByte = (byte) value;
        byte[] cmdFont = new byte[3];
        cmdFont[0] = 0x1B;
        cmdFont[1] = 0x33;
        cmdFont[2] = valueByte;

        sendBytes(cmdFont);
    }

    /**
     * 设置左边界
     *
     * @param value 左边界
     */
    public void setPrintLeftMargin(int value) {
        // Only 0–47 is accepted; other values return without sending.
        if ((value < 0 || value > 47)) {
            return;
        }
        byte valueByte = (byte) value;
        byte[] cmdFont = new byte[3];
        cmdFont[0] = 0x1B;
        cmdFont[1] = 0x6c;
        cmdFont[2] = valueByte;

        sendBytes(cmdFont);
    }

    /**
     * 设置右边界
     *
     * @param value 右边界
     */
    public void setPrintRightMargin(int value) {
        // Same 0–47 limit as the left margin, with a different second command byte.
        if ((value < 0 || value > 47)) {
            return;
        }
        byte valueByte = (byte) value;
        byte[] cmdFont = new byte[3];
        cmdFont[0] = 0x1B;
        cmdFont[1] = 0x51;
        cmdFont[2] = valueByte;

        sendBytes(cmdFont);
    }

    @Override
    public void setPrintCharacterStyle(boolean bold, boolean italic, boolean underline,
                                       boolean doubleHeight, boolean doubleWidth, boolean revFontColor, boolean doubling) {
        // Only typeA sends anything. The 8-character bit string runs from doubling in the first
        // position to bold in the seventh, with the last always 0; for bold alone it is
        // "00000010". StringUtility.BitToByte converts it to the byte sent after the 0x1B 0x21
        // prefix.
        if (printerType == typeA) {
            StringBuilder sb = new StringBuilder();
            sb.append(Integer.valueOf(doubling ? 1 : 0));
            sb.append(Integer.valueOf(revFontColor ? 1 : 0));
            sb.append(Integer.valueOf(doubleHeight ? 1 : 0));
            sb.append(Integer.valueOf(doubleWidth ? 1 : 0));
            sb.append(Integer.valueOf(underline ? 1 : 0));
            sb.append(Integer.valueOf(italic ? 1 : 0));
            sb.append(Integer.valueOf(bold ? 1 : 0));
            sb.append(Integer.valueOf(0));
            byte format = StringUtility.BitToByte(sb.toString());
            sendBytes(new byte[]{0x1B, 0x21, format});
        }
    }

    /**
     * 设置打印速度
     *
     * @param value 速度
     */
    public void setPrintSpeed(int value) {
        // Only 0, 1 and 2 are accepted; other values are ignored.
        if ((value < 0 || value > 2)) {
            return;
        }
        byte valueByte = (byte) value;
        byte[] cmdFont = new byte[3];
        cmdFont[0] = 0x1C;
        cmdFont[1] = 0x73;
        cmdFont[2] = valueByte;

        sendBytes(cmdFont);
    }

    @Override
    public void setPrintGrayLevel(int value) {
        // typeA only, with 1–8 accepted; typeB calls and out-of-range values send nothing.
        if (printerType == typeA) {
            if (value < 0x01 || value > 0x08) {
                return;
            }
            byte valueByte = (byte) value;
            byte[] cmdFont = new byte[3];
            cmdFont[0] = 0x1B;
            cmdFont[1] = 0x6D;
            cmdFont[2] = valueByte;

            sendBytes(cmdFont);
        }
    }


    @Override
    public void setPrintCodePage(int codePageNum) {
        // There is no range check. The value is cast to a byte for the command but stored as
        // given, so 256 sends 0 while getPrintCodePage reports 256.
        byte codePageNumByte = (byte) (codePageNum);
        byte[] codePage = new byte[3];
        codePage[0] = 0x1B;
        codePage[1] = 0x74;
        codePage[2] = codePageNumByte;

        sendBytes(codePage);
        MtkPrinter.codePage = codePageNum;
    }

    @Override
    public int getPrintCodePage() {
        // Reports the cached value, which defaults to 0 until setPrintCodePage is called.
        return codePage;
    }

    /**
     * 恢复默认配置
     */
    public void restoreDefault() {
        // Sends a 2-byte command, then waits 800 ms before returning. The cached code page is not
        // changed.
        byte[] cmdFeed = new byte[2];
        cmdFeed[0] = 0x1B;
        cmdFeed[1] = 0x40;

        sendBytes(cmdFeed);

        try {
            Thread.sleep(800);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void clearCache() {
        // Only typeA sends the 10-byte sequence and waits one second; for typeB this does nothing.
        // The bitmap loops call it when paper runs out.
        if (printerType == typeA) {
            byte[] LabelCmd = new byte[10];
            LabelCmd[0] = 0x10;
            LabelCmd[1] = 0x14;
            LabelCmd[2] = 0x08;
            LabelCmd[3] = 0x01;

            LabelCmd[4] = 0x03;
            LabelCmd[5] = 0x14;
            LabelCmd[6] = 0x01;
            LabelCmd[7] = 0x06;
            LabelCmd[8] = 0x02;
            LabelCmd[9] = 0x08;

            sendBytes(LabelCmd);

            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void setBarcodeHeight(int height) {
        // Accepts 1–255 and sends it in a 3-byte command; other values are ignored.
        if (height < 1 || height > 255) {
            return;
        }
        byte byteTemp = (byte) height;
        byte[] nHeightBarCode = new byte[3];
        nHeightBarCode[0] = 0x1D;
        nHeightBarCode[1] = 0x68;
        nHeightBarCode[2] = byteTemp;

        sendBytes(nHeightBarCode);
    }

    @Override
    public void setBarcodeWidth(int width) {
        // Only 1–6 is accepted; other values are ignored.
        if (width < 1 || width > 6) {
            return;
        }
        byte byteTemp = (byte) width;
        byte[] cmdWidth = new byte[3];
        cmdWidth[0] = 0x1D;
        cmdWidth[1] = 0x77;
        cmdWidth[2] = byteTemp;

        sendBytes(cmdWidth);
    }

    @Override
    public void setBarcodeHRI(int position) {
        // The position is sent as its decimal character's byte, not as a raw number: 2 becomes
        // "2".getBytes()[0], which is 0x32.
        if (position < 0 || position > 3) {
            return;
        }
        String se = position + "";

        byte[] cmdPos = se.getBytes();

        byte[] cmdPosition = new byte[3];
        cmdPosition[0] = 0x1D;
        cmdPosition[1] = 0x48;
        cmdPosition[2] = cmdPos[0];

        sendBytes(cmdPosition);
    }


    /**
     * Decodes one status byte into handler messages. For typeA every set bit posts its own
     * message, so one byte can post several; for example 0x05 posts OVERPRESSURE and LACKOFPAPER.
     * Any error clears result, and NORMAL is posted only when no error bit was set and leisure is
     * true.
     */
    public final void dispatchStatus(byte status) {
        if (debug) {
            DebugLog.log("sendPriterStatus==> status=", status, TAG);
        }
        Message msg;
        boolean result = true;
        if (printerType == typeA) {
            if ((status & 1) == 1) { //过压错误
                msg = Message.obtain();
                msg.obj = PrinterStatus.OVERPRESSURE;
                handler.sendMessage(msg);
                result = false;
            }

            if (((status >> 1) & 1) == 1) { //压臂打开
                msg = Message.obtain();
                msg.obj = PrinterStatus.PRESSUREAXISOPEN;
                handler.sendMessage(msg);
                result = false;
            }


            // Bit 2 is the only typeA bit that also updates lackOfPaper, which is set when the bit
            // is 1 and cleared otherwise, on every call.
            if (((status >> 2) & 1) == 1) { //缺纸
                msg = Message.obtain();
                msg.obj = PrinterStatus.LACKOFPAPER;
                handler.sendMessage(msg);
                result = false;
                lackOfPaper = true;
            } else {
                lackOfPaper = false;
            }

            if (((status >> 3) & 1) == 1) { //过热
                msg = Message.obtain();
                msg.obj = PrinterStatus.OVERHEATING;
                handler.sendMessage(msg);
                result = false;
            }

            if (((status >> 4) & 1) == 1) { //纸卡纸
                msg = Message.obtain();
                msg.obj = PrinterStatus.PAPERSTUCK;
                handler.sendMessage(msg);
                result = false;
            }


            if (((status >> 5) & 1) == 1) { //切刀错误
                msg = Message.obtain();
                msg.obj = PrinterStatus.SLICINGERROR;
                handler.sendMessage(msg);
                result = false;
            }

            if (((status >> 6) & 1) == 1) {
                msg = Message.obtain();
                msg.obj = PrinterStatus.PAPERFINISH;
                handler.sendMessage(msg);
                result = false;
            }

            // For a negative byte, >> sign-extends, but & 1 still isolates bit 7, so 0x80 posts
            // CANCELPAPER.
            if (((status >> 7) & 1) == 1) {
                msg = Message.obtain();
                msg.obj = PrinterStatus.CANCELPAPER;
                handler.sendMessage(msg);
                result = false;
            }
        } else {
            // For other types, paper out needs bits 4, 5 and 6 all set: 0x70 gives (0x70 >> 4) & 7
            // = 7, while 0x30 gives 3 and clears lackOfPaper.
            if (((status >> 4) & 7) == 7) {
                msg = Message.obtain();
                msg.obj = PrinterStatus.LACKOFPAPER;
                handler.sendMessage(msg);
                result = false;
                lackOfPaper = true;
            } else {
                lackOfPaper = false;
            }
        }


        if (result && leisure) {
            msg = Message.obtain();
            msg.obj = PrinterStatus.NORMAL;
            handler.sendMessage(msg);
        }

    }

    /**
     * The no-argument Handler binds to the Looper of the thread that constructs this printer, so
     * construction needs a thread with a Looper, and the callback runs on that thread rather than
     * on the poll thread.
     */
    public Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            if (statusCallBack != null) {
                // msg.obj holds a PrinterStatus constant; valueOf(toString()) maps it back to the
                // same constant by name.
                PrinterStatus state = PrinterStatus.valueOf(msg.obj.toString());
                statusCallBack.message(state);
            }
        }
    };

    // 通过判断黑点的值 来判断颜色 每个坐标点对应的RGB
    public static byte getPixelBit(int x, int y, Bitmap bitmap) {
        byte bitr = 0;
        int pixel = bitmap.getPixel(x, y);
        int red = (pixel & 0x00ff0000) >> 16;
        int green = (pixel & 0x0000ff00) >> 8;
        int blue = pixel & 0x000000ff;
        // 调用计算灰度值的函数
        int grey = toGray(red, green, blue);
        if (grey < 128) {
            bitr = (byte) 1;
        }
        return bitr;
    }

    // 计算灰度值
    public static int toGray(int red, int green, int blue) {
        // The weights 0.299, 0.587 and 0.114 sum to 1, so the result stays within 0–255 and is
        // truncated toward zero; for example (0,0,255) gives 29.
        int nGray = (int) (0.299 * red + 0.587 * green + 0.114 * blue);
        return (nGray);
    }

    // 通过 shell 读取打印机状态引脚所在的一行
    public final String readStatusLine() {
        // Starts a shell for every call and writes one sysfs read command, chosen by SDK level and
        // printer type and filtered through grep. Only the first output line is returned. When no
        // command matches, such as typeA on SDK 30 or later, the shell runs an empty line and the
        // result is an empty string.
        String result = "";
        BufferedReader reader = null;
        OutputStream dos = null;
        Process p = null;
        String cmdRaw = "";

        if (Build.VERSION.SDK_INT < 30) {
            if (this.printerType == 0) {
                cmdRaw = "cat /sys/bus/platform/drivers/pca953x/gpio_val";
            } else if (this.printerType == 1) {
                cmdRaw = "cat /sys/devices/virtual/misc/mtgpio/pin | grep 62";
            }
        } else {
            if (this.printerType == 1) {
                cmdRaw = "cat /sys/devices/platform/pinctrl@1000b000/mt_gpio | grep 109";
            }
        }

        try {
            p = Runtime.getRuntime().exec("sh");
            dos = p.getOutputStream();
            reader = new BufferedReader(new InputStreamReader(p.getInputStream()));
            if (dos != null) {
                dos.write(cmdRaw.getBytes());
                dos.write("\n".getBytes());
                dos.flush();

                // Sending exit makes the shell end once the command finishes, so readLine sees end
                // of stream instead of blocking when there is no output.
                dos.write("exit\n".getBytes());
                dos.flush();
                String line = reader.readLine();
                // A null or empty first line returns an empty string, which the poll thread skips.
                if (line == null) {
                    return result;
                }
                int len = line.length();
                if (len <= 0) {
                    return result;
                }

                result = line;
                return result;
            }
        } catch (IOException e) {
            Log.e(MtkPrinter.TAG, "IOException " + e.getMessage());
            e.printStackTrace();
            return result;
        } finally {
            // The reader, the stdin stream and the error stream are closed, and the process is
            // destroyed, on every path including early returns; close failures are ignored.
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception e) {
                }
            }
            if (dos != null) {
                try {
                    dos.close();
                } catch (Exception e) {
                }
            }
            if (p != null) {
                try {
                    p.getErrorStream().close();
                } catch (Exception e) {
                }
                p.destroy();
            }
        }

        return result;
    }

    /**
     * Static accessor for the port-ownership flag; getVersion reads it to restore the previous
     * state.
     */
    public static boolean isStatusCallBackEnabled() {
        return statusCallBackEnabled;
    }

    public static boolean setLeisure(boolean leisure) {
        // Returns the value it was given.
        MtkPrinter.leisure = leisure;
        return leisure;
    }

    public static boolean isOpened() {
        // Reports the same flag that keeps the poll loop alive.
        return opened;
    }

    @Override
    public String getVersion() {
        // Sends a 7-byte request and reads up to 50 bytes with a one-second timeout. Polling is
        // turned off first, which costs the 500 ms pause in setPrinterStatusCallBackEnable, and
        // the previous flag value is written back directly at the end.
        byte[] msg = new byte[7];
        msg[0] = 0x10;
        msg[1] = (byte) 0xAA; //write id
        msg[2] = 0x00;
        msg[3] = 0x00;
        msg[4] = 0x00;
        msg[5] = 0x00;
        msg[6] = (byte) 0xBA;

        byte[] readBuffer = new byte[50];
        int read_len = 0;
        String ver = "";
        boolean isReady_saved = isStatusCallBackEnabled();
        setPrinterStatusCallBackEnable(false);
        read_len = sendAndReceiveBytes(msg, readBuffer, 1);
        if (read_len > 0) {
            Log.d(TAG, "getVersion(): " + "read_data=" + StringUtility.bytesToHexString(readBuffer, read_len) + ", len=" + read_len);
        }
        // A reply is accepted only when it has more than 7 bytes, echoes the first two request
        // bytes, and its total length equals 7 + data_len. For example, 11 bytes with bytes 4 and
        // 5 equal to 4 and 0 give data_len 4, and bytes 6–9 become the hex version string.
        // Otherwise an empty string is returned.
        if (read_len > 7) {
            int data_len = readBuffer[4] + readBuffer[5] * (0xFF);
            if (read_len == 7 + data_len && readBuffer[0] == 0x10 && readBuffer[1] == (byte) 0xAA){
                ver = StringUtility.bytes2HexString(readBuffer, 6, data_len);
            }
        }
        Log.d(TAG, "getVersion(): " + "ver=" + ver);
        statusCallBackEnabled = isReady_saved;
        return ver;
    }

    /***
     * 初始化更新程序
     * @return 是否成功
     */
    @Override
    public synchronized boolean initFW() {
        int read_len = 0;
        // typeB only: sends a 2-byte request and succeeds only on exactly 4 reply bytes whose
        // first two are 0x4F and 0x4B.
        if (printerType == 1) {
            byte[] msg = new byte[2];
            msg[0] = 0x04;
            msg[1] = 0x10; //write id

            byte[] readBuffer = new byte[4];
            read_len = sendAndReceiveBytes(msg, readBuffer, 1);
            if (read_len > 0) {
                Log.d(TAG, "initFW(): " + "read_data=" + StringUtility.bytes2HexString(readBuffer));
            }
            if (read_len == 4 && readBuffer[0] == 0x4F && readBuffer[1] == 0x4B) {
                return true;
            }
        }
        Log.e(TAG, "initFW() failed");
        return false;
    }

    /***
     * 供电检测
     * @return 是否已上电
     */
    @Override
    public boolean isPowerOn() {
        // Returns the powerOn field inherited from PoweredDevice, which init,
        // openPrinterSerialPort and free change through setPowerOn.
        return powerOn;
    }

    @Override
    public synchronized boolean eraseFW(long fw_size) {
        int read_len = 0;
        if (printerType == 1) {
            byte sum = 0;
            byte[] msg = new byte[11];
            msg[0] = 0x04;
            msg[1] = (byte)0xF0; //write id

            msg[2] = 0x01;
            msg[3] = 0x00;
            msg[4] = 0x04;
            msg[5] = 0x00;

            msg[6] = (byte)(fw_size & 0xFF);
            msg[7] = (byte)(fw_size >> 8);
            msg[8] = (byte)(fw_size >> 16);
            msg[9] = (byte)(fw_size >> 24);

            // The checksum is summed in a byte, so it wraps modulo 256.
            for (int i = 0; i < 10; i++) {
                sum += msg[i];
            }
            msg[10] = sum;

            byte[] readBuffer = new byte[8];
            read_len = sendAndReceiveBytes(msg, readBuffer, 1);
            if (read_len > 0) {
                Log.d(TAG, "eraseFW(): " + "read_data=" + StringUtility.bytes2HexString(readBuffer));
            }
            // Success requires exactly 8 reply bytes that echo the command pair and have byte 6
            // equal to 0x01.
            if (read_len == 8 && readBuffer[0] == 0x04 && readBuffer[1] == (byte)0xF0 && readBuffer[6]==0x01) {
                return true;
            }
        }
        Log.e(TAG, "eraseFW() failed");
        return false;
    }

    @Override
    public synchronized boolean upgradeFW(int pack_index, int pack_count, int pack_size, byte[] pack_data) {
        int read_len = 0;
        if (printerType == 1) {
            byte sum = 0;
            byte[] msg = new byte[7 + pack_size];
            msg[0] = 0x04;
            msg[1] = (byte) 0xF1; //write id

            msg[2] = 0x01;
            msg[3] = 0x00;
            msg[4] = (byte) (pack_size & 0xFF);
            msg[5] = (byte) (pack_size >> 8);
            System.arraycopy(pack_data, 0, msg, 6, pack_size);

            for (int i = 0; i < 6 + pack_size; i++) {
                sum += msg[i];
            }
            msg[6 + pack_size] = sum;

            byte[] readBuffer = new byte[8];
            read_len = sendAndReceiveBytes(msg, readBuffer, 1);
            if (read_len > 0) {
                Log.d(TAG, "upgradeFW(): " + "send_size=" + pack_size + " read_data=" + StringUtility.bytes2HexString(readBuffer));
            }
            // Same reply rule as eraseFW, but byte 1 must echo 0xF1.
            if (read_len == 8 && readBuffer[0] == 0x04 && readBuffer[1] == (byte) 0xF1 && readBuffer[6] == 0x01) {
                return true;
            }
        }
        LogUtil.log("upgradeFW() failed: len=", read_len, TAG);
        return false;
    }

    @Override
    public synchronized boolean verifyFW(int fw_size) {
        int read_len = 0;
        if (printerType == 1) {
            byte sum = 0;
            byte[] msg = new byte[11];
            msg[0] = 0x04;
            msg[1] = (byte)0xF2; //write id

            msg[2] = 0x01;
            msg[3] = 0x00;
            msg[4] = 0x04;
            msg[5] = 0x00;

            msg[6] = (byte)(fw_size & 0xFF);
            msg[7] = (byte)(fw_size >> 8);
            msg[8] = (byte)(fw_size >> 16);
            msg[9] = (byte)(fw_size >> 24);

            for (int i = 0; i < 10; i++) {
                sum += msg[i];
            }
            msg[10] = sum;

            byte[] readBuffer = new byte[8];
            read_len = sendAndReceiveBytes(msg, readBuffer, 1);
            if (read_len > 0) {
                Log.d(TAG, "verifyFW(): " + "read_data=" + StringUtility.bytes2HexString(readBuffer));
            }
            if (read_len == 8 && readBuffer[0] == 0x04 && readBuffer[1] == (byte)0xF2 && readBuffer[6]==0x01) {
                return true;
            }
        }
        Log.e(TAG, "verifyFW() failed");
        return false;
    }

    @Override
    public synchronized boolean eraseFlash() {
        int read_len = 0;
        if (printerType == 1) {
            byte sum = 0;
            byte[] msg = new byte[7];
            msg[0] = 0x10;
            msg[1] = (byte) 0xE0; //write id

            msg[2] = 0x00;
            msg[3] = 0x00;
            msg[4] = 0x00;
            msg[5] = 0x00;

            for (int i = 0; i < 6; i++) {
                sum += msg[i];
            }
            msg[6] = sum;

            // opened is cleared before the exchange so the poll thread leaves its loop and stops
            // querying. It stays false afterwards on every path, so polling restarts only after
            // another open.
            opened = false;

            byte[] readBuffer = new byte[8];
            read_len = sendAndReceiveBytes(msg, readBuffer, 45/*timeOutS*/);

            if (read_len > 0) {
                Log.d(TAG, "eraseFlash(): " + "read_data=" + StringUtility.bytes2HexString(readBuffer));
            }
            // Unlike the firmware calls, success here needs byte 6 of the reply to be 0x00.
            if (read_len == 8 && readBuffer[0] == 0x10 && readBuffer[1] == (byte)0xE0 && readBuffer[6]==0x00) {
                return true;
            }
        }
        Log.e(TAG, "eraseFlash() failed");
        return false;
    }

    @Override
    public synchronized boolean upgradeFont(int font_id, int pack_index, int pack_size, byte[] pack_data) {
        int read_len = 0;
        int addr = pack_index * 3072;
        if (printerType == 1) {
            byte sum = 0;
            byte[] msg = new byte[15 + pack_size];
            msg[0] = 0x10;
            msg[1] = (byte) 0xE1; //write id

            msg[2] = 0x01;
            msg[3] = 0x00;
            msg[4] = (byte) ((pack_size + 4 + 4) & 0xFF);
            msg[5] = (byte) ((pack_size + 4 + 4) >> 8);

            msg[6] = (byte) (addr & 0xFF);
            msg[7] = (byte) (addr >> 8);
            msg[8] = (byte) (addr >> 16);
            msg[9] = (byte) (addr >> 24);

            msg[10] = (byte) (pack_size & 0xFF);
            msg[11] = (byte) (pack_size >> 8);
            msg[12] = (byte) (pack_size >> 16);
            msg[13] = (byte) (pack_size >> 24);
            System.arraycopy(pack_data, 0, msg, 14, pack_size);

            for (int i = 0; i < 14 + pack_size; i++) {
                sum += msg[i];
            }
            msg[14 + pack_size] = sum;

            byte[] readBuffer = new byte[8];
            read_len = sendAndReceiveBytes(msg, readBuffer, 2/*timeOutS*/);

            if (read_len > 0) {
                Log.d(TAG, "upgradeFont(): " + "send_size=" + pack_size + " read_data=" + StringUtility.bytes2HexString(readBuffer));
            }
            // Success needs 8 reply bytes that echo 0x10 0xE1 and have byte 6 equal to 0x01;
            // otherwise the received length is logged and false is returned.
            if (read_len == 8 && readBuffer[0] == 0x10 && readBuffer[1] == (byte) 0xE1 && readBuffer[6] == 0x01) {
                return true;
            }
        }
        LogUtil.log("upgradeFont() failed: len=", read_len, TAG);
        return false;
    }

}
