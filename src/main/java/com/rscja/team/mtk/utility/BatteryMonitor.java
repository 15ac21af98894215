/*
 * Watches battery-changed broadcasts to spot sustained low voltage and tell a listener about it.
 * start2 registers one VoltageReceiver for ACTION_BATTERY_CHANGED and stop unregisters it. The
 * receiver keeps timestamped voltage samples and, on the first broadcast more than 60 seconds
 * after its previous check, averages them and raises OnLowBattery when the average is under the
 * threshold. Public fields of the shared instance hold the context, receiver, listener and reader
 * between calls.
 */
package com.rscja.team.mtk.utility;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.SystemClock;

import com.rscja.custom.QcomLogUtil;
import com.rscja.deviceapi.MessageBuilder;
import com.rscja.deviceapi.entity.BatteryEntity;
import com.rscja.deviceapi.interfaces.IUHF;
import com.rscja.deviceapi.interfaces.OnLowBatteryListener;
import com.rscja.team.qcom.utility.LogUtility_qcom;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class BatteryMonitor {
    public static BatteryMonitor instance=new BatteryMonitor();

    public String tag="BatteryManage";

    public static BatteryMonitor getInstance() {
        return instance;
    }


    public Context context = null;

    public VoltageReceiver receiver = null;

    public OnLowBatteryListener listener;

    public IUHF reader;

    public void start2(Context context, OnLowBatteryListener listener,IUHF reader) {
        if (context == null) {
            return;
        }
        // The listener is replaced on every call, even when a receiver is already registered and
        // the call returns early; reader and context are set only on first registration.
        this.listener=listener;
        if (receiver != null) {
            return;
        }
        this.reader=reader;
        receiver = new VoltageReceiver();
        this.context = context;
        // From API 34 a runtime-registered receiver must declare whether it is exported, hence the
        // extra flag.
        if(Build.VERSION.SDK_INT >=34){
            context.registerReceiver(receiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED),Context.RECEIVER_EXPORTED);
       }else{
           context.registerReceiver(receiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
       }

    }

    public void stop() {
        if (context == null) {
            return;
        }
        if (receiver != null) {
            context.unregisterReceiver(receiver);
            // Clearing receiver lets a later start2 register again; context is kept.
            receiver=null;
        } else {
            return;
        }

    }

    public class VoltageReceiver extends BroadcastReceiver {

        public long lastCheckTime = SystemClock.elapsedRealtime();
        public int lowVoltageThreshold = 3450;
        public final int checkIntervalMs = 60000;//电压采样间隔，60秒钟

        public int lastVoltage=0;

        public final int maxVoltageDrop = 8;//上次电压比本次电压大，并且差值大于这个值，视为虚假供电

        public int dropCount=0;
        public class VoltageSample {
            public int voltage;
            public long timestamp;

            public VoltageSample(int voltage, long timestamp) {
                this.voltage = voltage;
                this.timestamp = timestamp;
            }
        }

        public List<VoltageSample> list=new ArrayList<>();


        @Override
        public void onReceive(Context context, Intent intent) {

            int voltage = intent.getIntExtra("voltage", 0);
            int level=intent.getIntExtra("level", 0);



            // A drop larger than 8 from the previous reading raises dropCount, e.g. 3800 then 3790
            // (a drop of 10); any other reading lowers it toward 0. dropCount is only logged.
            if(lastVoltage>0 && (lastVoltage-voltage)>maxVoltageDrop){
                dropCount++;
            }else{
                if(dropCount>0){
                    dropCount--;
                }
            }

            list.add(new VoltageSample(voltage, SystemClock.elapsedRealtime()));

            LogUtility_qcom.myLogDebug(tag,MessageBuilder.buildMessage("当前电压:",voltage,"  电池百分比:",level,"  ,list.size()=").append(list.size()).append(",虚电压累加次数:").append(dropCount).append("，电压差值:").append(lastVoltage-voltage).toString());

            lastVoltage=voltage;

            if(list.isEmpty()){
                lastCheckTime=SystemClock.elapsedRealtime();
                return;
            }


            // lastCheckTime starts when the receiver is created, so the first average is taken on
            // the first broadcast more than 60 s after start2.
            if (SystemClock.elapsedRealtime() - lastCheckTime > checkIntervalMs) {
                lastCheckTime=SystemClock.elapsedRealtime();

                // 计算平均电压
                int sum = 0;
                for (int i = 0; i < list.size(); i++) {
                    sum += list.get(i).voltage;
                }
                // Integer average of all kept samples: 3400, 3460 and 3470 sum to 10330, giving
                // 3443, which is below 3450.
                int averageVoltage = sum / list.size();



                if (averageVoltage < lowVoltageThreshold) {

                    QcomLogUtil.log("低电压提醒! averageVoltage=",averageVoltage,tag);
                    if (listener != null) {
                        // The callback runs on a new thread, away from the thread that delivers
                        // onReceive.
                        new  Thread (() -> {
                            listener.OnLowBattery(new BatteryEntity(averageVoltage));
                        }).start();
                    }
                    // Clearing restarts the window, so another alert needs a fresh set of low
                    // samples.
                    list.clear();


            } else {


                    QcomLogUtil.log("averageVoltage=",averageVoltage,tag);
                    // 清理过期数据
                    Iterator<VoltageSample> iterator = list.iterator();
                    // Otherwise samples older than 60 s are dropped, leaving a sliding window for
                    // the next check.
                    while (iterator.hasNext()) {
                        VoltageSample sample = iterator.next();
                        if (SystemClock.elapsedRealtime() - sample.timestamp > checkIntervalMs) {
                            iterator.remove();
                        }
                    }
                }


            }
        }
    }
}
