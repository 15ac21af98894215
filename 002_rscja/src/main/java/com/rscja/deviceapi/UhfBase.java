/*
 * Base class for UHF reader drivers. It owns a background handler thread that passes
 * connection-status messages to a registered callback, and it manages two broadcast receivers.
 * sendBroadcastCloseUHF turns off the system TCP reader service when it is enabled, then
 * broadcasts UHF_POWER_OFF tagged with this instance's apiId. registerUhfPowerOffReceiver makes
 * this instance call free() when another instance sends that broadcast. On screen-off the reader
 * is freed but the receivers stay registered, and init runs again after unlock if the reader had
 * been connected. free() removes the registrations in every other case.
 */
package com.rscja.deviceapi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;

import com.rscja.deviceapi.entity.FastInventoryEntity;
import com.rscja.deviceapi.entity.InventoryModeEntity;
import com.rscja.deviceapi.entity.InventoryParameter;
import com.rscja.deviceapi.entity.LowBatteryEntity;
import com.rscja.deviceapi.entity.UHFTAGInfo;
import com.rscja.deviceapi.exception.LowBatteryException;
import com.rscja.deviceapi.interfaces.ConnectionStatus;
import com.rscja.deviceapi.interfaces.ConnectionStatusCallback;
import com.rscja.deviceapi.interfaces.OnLowBatteryListener;
import com.rscja.utility.StringUtility;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * 远距离读写器基类
 */
public abstract class UhfBase {

    private static final String TAG = StringUtility.TAG_PREFIX + "UhfBase";

    /**
     * 通知其他实例关闭UHF的广播Action
     */
    private String UHF_POWER_OFF = "com.rscja.deviceapi.action.UHF_POWER_OFF";


    /**
     * Each instance gets its own thread, started in the constructor; its looper runs handler, so
     * statusCallback is invoked on this thread rather than on the thread that posted the message.
     */
    private HandlerThread myHandlerThread = null;
    /**
     * 用来在后台线程中处理消息
     */
    protected Handler handler = null;

    /**
     * handler消息标志
     */
    protected final int MSG_CONNECTION_STATUS = 1;//状态回调

    /**
     * 与设备建立连接的状态监听
     */
    protected ConnectionStatusCallback statusCallback = null;

    /**
     * Non-null only while registered; the null check in registerUhfPowerOffReceiver keeps the same
     * instance from registering twice.
     */
    private PowerOffReceiver powerOffReceiver = null;

    private ScreenReceiver screenReceiver = null;
    /**
     * Gate for registerScreenReceiver: while false, no screen receiver is registered, and the
     * screen-off and unlock handling below never runs.
     */
    private boolean isMonitorScreen = false;

    /**
     * Read by free() for unregistering and by ScreenReceiver to call init after unlock; both need
     * it to be the context the receivers were registered with.
     */
    protected Context context = null;

    /**
     * Set true by ScreenReceiver just before it calls free(), so that free() keeps both receivers
     * registered; free() resets it to false, so the flag affects a single call.
     */
    private boolean isScreen_off = false;
    public UhfBase() {
        // The field is always null at this point in a new object, so the branch always runs; the
        // thread is started before getLooper(), which returns null for a thread that has not
        // started.
        if (myHandlerThread == null) {
            myHandlerThread = new HandlerThread("UhfBase-handler-thread");
            myHandlerThread.start();
            handler = new Handler(myHandlerThread.getLooper()) {
                public void handleMessage(Message msg) {
                    switch (msg.what) {
                        case MSG_CONNECTION_STATUS:
                            // With no callback set, status messages are consumed and dropped.
                            if (statusCallback != null) {
                                // Whoever posts MSG_CONNECTION_STATUS must put a
                                // ConnectionStatusEntity in msg.obj, or this cast throws on the
                                // handler thread.
                                ConnectionStatusEntity csEntity = (UhfBase.ConnectionStatusEntity) msg.obj;
                                statusCallback.getStatus(csEntity.getConnectionStatus(), csEntity.getDevice());
                            }
                            break;
                    }
                }
            };
        }
    }
    public abstract ConnectionStatus getConnectStatus();

    public boolean free(){
        Log.d(TAG, "free() isScreen_off=" + isScreen_off);

        // During the screen-off path the receivers stay registered so ACTION_USER_PRESENT can
        // still trigger init; in every other call both are removed, and each unregister method
        // does nothing if its receiver is null.
        if(!isScreen_off){
            unregisterUhfPowerOffReceiver(context);
            unregisterScreenReceiver(context);
        }

        isScreen_off = false;
        return true;
    }
    public abstract boolean init(Context context);

    public abstract boolean stopInventory();

    public abstract boolean isInventorying();

    /**
     * 设置快速模式
     */
    public boolean setFastInventoryMode(FastInventoryEntity fastInventoryEntity){
        return false;
    }

    /**
     * 获取卡读取模式
     */
    public FastInventoryEntity getFastInventoryMode() {
          return null;
    }

    /**
     * 禁用PDA系统的UHF服务，并广播通知其他实例关闭UHF
     */
    protected void sendBroadcastCloseUHF(Context context) {
        // The property value "1" means the TCP service is on (see readTcpServiceState); after
        // asking that package to disable it, the caller blocks for 2 seconds before the power-off
        // broadcast.
        if(context != null && "1".equals(readTcpServiceState())) {
            Intent i = new Intent();
            i.setAction("com.cw.reader.TcpServiceDisable");
            i.setPackage("cn.cw.uhf.tcpserver");
            context.sendBroadcast(i);
            try {
                Thread.sleep(2000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        if(context != null) {
            // apiId travels in the extra so the sender's own PowerOffReceiver recognises and
            // ignores it, while every other registered instance calls free(); the caller then
            // blocks a further 200 ms.
            Log.v(TAG, "sendBroadcast apiId=" + apiId);
            Intent intent = new Intent(UHF_POWER_OFF);
            intent.putExtra("apiId", apiId);
            context.sendBroadcast(intent);
            SystemClock.sleep(200);
        }
    }

    /**
     * 用来标识API
     */
    private long apiId = SystemClock.elapsedRealtime();

    /**
     * 盘存到的uhftag列表
     */
    protected List<UHFTAGInfo> uhftagInfoList = new ArrayList<UHFTAGInfo>();

    protected String userId = null;

    /**
     * 盘存卡参数
     */
    protected InventoryParameter inventoryParameter = null;

    /**
     * 设置低电量监听
     */
    public void setOnLowBatteryListener(Context context, LowBatteryEntity lowBatteryEntity, OnLowBatteryListener listener) throws LowBatteryException{
        // Throws on every call in this class; the context, entity and listener are never stored.
        throw new LowBatteryException("Not supported on this device!");
    }

    /**
     * Inner class, so each instance has its own receiver that compares against its own apiId and
     * frees its own owner.
     */
    public class PowerOffReceiver extends BroadcastReceiver {

        PowerOffReceiver() {
        }

        //intent 广播中的 intent
        public void onReceive(Context context, Intent intent) {
            long onReceiveId;
            if (intent == null || !intent.getAction().equals(UHF_POWER_OFF)) {
                return;
            }
            // -1 is the default when the extra is absent, and such a broadcast counts as coming
            // from another instance. Example: instance A (apiId 5000) broadcasts; A returns here,
            // instance B (apiId 9000) calls free().
            onReceiveId = intent.getLongExtra("apiId", -1);
            if(onReceiveId == apiId) {
                Log.v(TAG, "BroadcastReceiver UHF_POWER_OFF222  return , context.getPackageName=" + context.getPackageName());
                return;
            }
            Log.v(TAG, "BroadcastReceiver UHF_POWER_OFF free() ,context.getPackageName=" + context.getPackageName() + "  self.apiId=" + apiId + "  onReceiveId=" + onReceiveId);
            free();
        }
    }

    /**
     * 注册UHF关电的广播监听
     */
    protected void registerUhfPowerOffReceiver(Context context) {
        Log.d(TAG, "registerUhfPowerOffReceiver() context=" + context + "  powerOffReceiver=" + powerOffReceiver);
        if (context != null) {
            if (powerOffReceiver == null) {
                powerOffReceiver = new PowerOffReceiver();
                // From Android 14 (API 34) a runtime receiver must declare whether it is exported;
                // RECEIVER_EXPORTED lets the same action sent by other apps reach it.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                    context.registerReceiver(powerOffReceiver, new IntentFilter(UHF_POWER_OFF), Context.RECEIVER_EXPORTED);//android 14
                } else {
                    context.registerReceiver(powerOffReceiver, new IntentFilter(UHF_POWER_OFF));
                }
            }
        }

        // Runs even when the power-off receiver was already registered or context is null;
        // registerScreenReceiver applies its own checks.
        registerScreenReceiver(context);
    }

    /**
     * 取消注册UHF关电广播
     */
    protected void unregisterUhfPowerOffReceiver(Context context) {
        Log.d(TAG, "unregisterUhfPowerOffReceiver() context=" + context + "  powerOffReceiver=" + powerOffReceiver);
        if (context != null && powerOffReceiver != null) {
            // Clearing the field lets a later register call create a new receiver and turns a
            // second unregister into a no-op instead of an exception.
            context.unregisterReceiver(powerOffReceiver);
            powerOffReceiver = null;
        }
    }

    /**
     * 屏幕亮灭屏的广播监听
     */
    public class ScreenReceiver extends BroadcastReceiver {
        /**
         * Status recorded at screen-off and checked at unlock; it starts as DISCONNECTED, so an
         * unlock with no earlier screen-off does nothing.
         */
        private ConnectionStatus connectionStatus = ConnectionStatus.DISCONNECTED;

        ScreenReceiver() {
        }

        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, "ScreenReceiver action=" + intent.getAction());
            if(intent.getAction().equals(Intent.ACTION_SCREEN_OFF)){
                // Read before free() so that it reflects the reader's state while the screen was
                // on.
                connectionStatus = getConnectStatus();
                Log.d(TAG, "ScreenReceiver ACTION_SCREEN_OFF  connectionStatus=" + connectionStatus);
                // Setting the flag before free() makes free() keep both receivers registered, so
                // this receiver still gets ACTION_USER_PRESENT.
                isScreen_off = true;
                free();
                Log.d(TAG, "ScreenReceiver free end");
            }else if(intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
                Log.d(TAG, "ScreenReceiver ACTION_SCREEN_ON");
            }else if (Intent.ACTION_USER_PRESENT.equals(intent.getAction())){
                Log.d(TAG, "ScreenReceiver ACTION_USER_PRESENT connectionStatus=" + connectionStatus);
                //解锁
                if (connectionStatus == ConnectionStatus.CONNECTED) {
                    // Uses the outer context field, not the broadcast's context. The recorded
                    // status is not reset, so every later unlock re-runs init until a screen-off
                    // records a new status.
                    init(UhfBase.this.context);
                }
            }
        }
    }

    protected void unregisterScreenReceiver(Context context){
        Log.d(TAG, "unregisterScreenReceiver()=" + context + "  screenReceiver=" + screenReceiver);
        if (context != null && screenReceiver != null){
            context.unregisterReceiver(screenReceiver);
            screenReceiver = null;
        }
    }

    protected void registerScreenReceiver(Context context){
        Log.d(TAG, "registerScreenReceiver()=" + context + "  screenReceiver=" + screenReceiver + "  isMonitorScreen=" + isMonitorScreen);

        // Registers at most once, and only when monitoring is enabled; screen on/off broadcasts
        // reach only receivers registered at runtime, as this one is.
        if (isMonitorScreen && context != null) {
            if (screenReceiver == null) {
                screenReceiver = new ScreenReceiver();

                IntentFilter screenFilterwall = new IntentFilter();
                screenFilterwall.addAction(Intent.ACTION_SCREEN_ON);
                screenFilterwall.addAction(Intent.ACTION_SCREEN_OFF);
                screenFilterwall.addAction(Intent.ACTION_USER_PRESENT);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                    context.registerReceiver(screenReceiver, screenFilterwall, Context.RECEIVER_EXPORTED);//android 14
                } else {
                    context.registerReceiver(screenReceiver, screenFilterwall);
                }
            }
        }
    }

    /**
     * 读取TCP模块的状态，0-关闭，1-打开
     */
    public String readTcpServiceState(){
        String strState = "0";
        try {
            // SystemProperties is a hidden platform class reached by reflection; any failure keeps
            // the default "0", and sendBroadcastCloseUHF then skips the TCP-service step.
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getDeclaredMethod("get", String.class);
            strState = (String)get.invoke(null, "sys.uhf.service.enable");
            Log.e(TAG,"strState="+strState);
        } catch(Exception e) {
            Log.e(TAG,"readTcpServiceState Exception="+e.toString());
        }
        return strState;
    }

    /**
     * 恢复出厂设置
     */
    public boolean factoryReset(){
        return false;
    }


    public boolean setEPCAndTIDUserMode(InventoryModeEntity inventoryModeEntity) {
        return false;
    }

    /**
     * Carried in msg.obj of MSG_CONNECTION_STATUS messages; device is typed Object and handed to
     * the callback unchanged.
     */
    public class ConnectionStatusEntity {

        /**
         * 连接状态
         */
        private ConnectionStatus connectionStatus = null;

        /**
         * 连接的设备对象
         */
        private Object device = null;

        public ConnectionStatusEntity(ConnectionStatus connectionStatus, Object device) {
            this.connectionStatus = connectionStatus;
            this.device = device;
        }

        public ConnectionStatus getConnectionStatus() {
            return connectionStatus;
        }

        public void setConnectionStatus(ConnectionStatus connectionStatus) {
            this.connectionStatus = connectionStatus;
        }

        public Object getDevice() {
            return device;
        }

        public void setDevice(Object device) {
            this.device = device;
        }
    }

    /**
     * Plain int result codes: 0 for success, -1 for a general failure, and the positive values for
     * the tag and transfer errors described on each constant.
     */
    public class ErrorCode {

        /**
         * 函数执行成功
         */
        public static final int ERRCODE_SUCCESS = 0x0;

        /**
         * 函数执行失败
         */
        public static final int ERRCODE_FAILURE = -1;

        /**
         * 未检测到标签
         */
        public static final int ERROR_NO_TAG = 0x01;
        /**
         * 身份验证失败
         */
        public static final int ERROR_INSUFFICIENT_PRIVILEGES = 0x02;
        /**
         * 标签内存溢出
         */
        public static final int ERROR_MEMORY_OVERRUN = 0x03;
        /**
         * 内存锁定
         */
        public static final int ERROR_MEMORY_LOCK = 0x04;
        /**
         * 标签不响应
         */
        public static final int ERROR_TAG_NO_REPLY = 0x05;
        /**
         * 密码错误
         */
        public static final int ERROR_PASSWORD_IS_INCORRECT = 0x06;
        /**
         * 能量不足，或者通讯不稳定
         */
        public static final int ERROR_RESPONSE_BUFFER_OVERFLOW = 0x07;

        /**
         * 能量太低
         */
        public static final int ERROR_NO_ENOUGH_POWER_ON_TAG = 0x0B;

        /**
         * 操作失败
         */
        public static final int ERROR_OPERATION_FAILED = 0xFF;

        /**
         * 发送失败
         */
        public static final int ERROR_SEND_FAIL = 0xFC;

        /**
         * 接收失败
         */
        public static final int ERROR_RECV_FAIL = 0xFD;
    }
}
