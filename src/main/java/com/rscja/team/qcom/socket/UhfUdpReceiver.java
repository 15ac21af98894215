/*
 * Runs a UdpSocketClient connection plus a background loop that calls its receive about once a
 * second while a session is active. connect creates a 20-thread pool on first use and then
 * connects the client. startReceive submits to that pool, so connect must be called first.
 * disconnect stops the loop, shuts the pool down and closes the client. Tag results reach the
 * callback on the main thread through a Handler whose messages carry a UHFTAGInfo as obj.
 */
package com.rscja.team.qcom.socket;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

import androidx.annotation.NonNull;

import com.rscja.deviceapi.entity.UHFTAGInfo;
import com.rscja.deviceapi.interfaces.IUHFInventoryCallback;
import com.rscja.team.qcom.deviceapi.Barcode1DQcom;
import com.rscja.team.qcom.utility.LogUtility_qcom;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class UhfUdpReceiver {
    public String logTag = "UHFSocketUdpClient";

    public UdpSocketClient udpClient = new UdpSocketClient();
    public ExecutorService executor = null;

    public volatile boolean running = false;
    /**
     * Each ReceiveTask takes the next number when it is created, and an older loop exits once a
     * newer one exists. If you stop and restart within a second, task 1 wakes from its sleep, sees
     * 2 and ends, so two loops never poll together.
     */
    private volatile int receiveGen = 0;
    public LinkedBlockingQueue<Byte> byteQueue = new LinkedBlockingQueue<>(20*1024);
    public ArrayList<Byte> byteList = new ArrayList<>();

    public Barcode1DQcom.UhfProtocolParser frameParser = new Barcode1DQcom.UhfProtocolParser();

    public IUHFInventoryCallback callback = null;

    /**
     * callback is read when each message is handled, so messages that arrive while it is null are
     * dropped.
     */
    public Handler handler = new Handler(Looper.getMainLooper() ) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            if(null != callback){
                UHFTAGInfo uhftagInfo = (UHFTAGInfo)msg.obj;
                callback.callback(uhftagInfo);
            }
        }
    };

    public boolean connect(String ipString, int port) {
        if (executor == null) {
            executor = Executors.newFixedThreadPool(20);
        }
        return udpClient.connect(ipString, port);
    }

    public boolean disconnect() {
        //Stop receiving then shutdown thread
        stopReceive();
        shutdownExecutor();
        return udpClient.close();
    }


    public void startReceive(IUHFInventoryCallback callback) {
        LogUtility_qcom.myLogDebug(logTag, "startReceiveUhfTagInfo isRuning=" + running);
        if (running){
            return;
        }
        byteQueue.clear();
        running = true;

        executor.execute(new ReceiveTask());
        this.callback = callback;
    }

    public void stopReceive() {
        LogUtility_qcom.myLogDebug(logTag, "stopReceiveThread");
        // The loop sees the cleared flag only at its next check, which can be up to about a second
        // later. The 50 ms pause does not wait for the loop to end.
        running = false;
        SystemClock.sleep(50);
    }

    public class ReceiveTask implements Runnable {
        private final int taskGen = ++receiveGen;

        @Override
        public void run() {
            frameParser.readFrame(null,0,true);
            while (running && taskGen == receiveGen) {
                LogUtility_qcom.myLogDebug(logTag, "socketUdpClient.receive() 1111");
                udpClient.receive();
                SystemClock.sleep(1000);
                LogUtility_qcom.myLogDebug(logTag, "socketUdpClient.receive() data="+"null");
            }
        }
    }




    /**
     * shutdownNow interrupts the pool's threads, and awaitTermination waits up to 5 seconds.
     * Setting executor to null lets the next connect build a fresh pool.
     */
    public final void shutdownExecutor() {
        LogUtility_qcom.myLogDebug(logTag, "shutdownThread");
        //Close thread
        if (executor != null) {
            executor.shutdownNow();
            try {
                executor.awaitTermination(5, TimeUnit.SECONDS);
            } catch (InterruptedException e) {

            }
            executor = null;
        }
    }


}
