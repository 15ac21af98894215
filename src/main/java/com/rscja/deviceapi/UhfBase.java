/*
 * Shared base for UHF reader APIs that coordinates ownership of the module between API instances
 * and relays connection-status events. Each instance stamps itself with an apiId taken at
 * construction; sendBroadcastCloseUHF broadcasts that id, and every other registered instance that
 * receives it calls free(), while the sender ignores its own broadcast. A per-instance
 * HandlerThread delivers MSG_CONNECTION_STATUS messages to statusCallback. An optional screen
 * receiver frees the module on screen-off and re-runs init on unlock if it was connected before.
 * Receivers are added through registerUhfPowerOffReceiver and removed in free().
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
 * UHF Module API,include c72,i70 and so on の基类.
 * <p>
 * <pre>
 * <b>Below is an example of usage：</b>
 * 1. call init() interface,find usb device and get connection permission
 * 2. call inventorySingleTag() or startInventory() interface,and call stopInventory() after inventorying
 * 3. call free() interface,free UHF API object
 * </pre>
 *
 */
@SuppressWarnings("unused")
public abstract class UhfBase
{
	private static final String TAG = StringUtility.TAG_PREFIX + UhfBase.class.getSimpleName();
	private String UHF_POWER_OFF="com.rscja.deviceapi.action.UHF_POWER_OFF";
	private HandlerThread myHandlerThread = null;
	protected Handler handler = null;
	
	protected final int MSG_CONNECTION_STATUS = 1;

	protected ConnectionStatusCallback statusCallback = null;
	

    /**
     * Error Code
     */
	public class ErrorCode
	{
		/**
		 * Correct return
		 */
		public static final int ERRCODE_SUCCESS = 0;
		
		/**
		 * Mistake return
		 */
		public static final int ERRCODE_FAILURE = -1;
		
		/**
		 * Tag is not reached
		 */
		public static final int ERROR_NO_TAG = 1;
		/**
		 * Tag unable to support requested operation
		 */
		public static final int ERROR_INSUFFICIENT_PRIVILEGES = 2;
		/**
		 * Tag memory is overrun
		 */
		public static final int ERROR_MEMORY_OVERRUN = 3;
		
		/**
		 * Tag memory is locked and not writeable
		 */
		public static final int ERROR_MEMORY_LOCK = 4;
		
		/**
		 * Tag did not reply to requested.
		 */
		public static final int ERROR_TAG_NO_REPLY = 5;
		
		/**
		 * Error code password is not the correct format.
		 */
		public static final int ERROR_PASSWORD_IS_INCORRECT = 6;
		
		
		/**
		 *  Response buffer overflow.
		 */
		public static final int ERROR_RESPONSE_BUFFER_OVERFLOW = 7;
		
		/**
		 *  Tag does not have enough power to perform the operation
		 */
		public static final int ERROR_NO_ENOUGH_POWER_ON_TAG = 11;
        
        /**
         * operation failed.
         */
        public static final int ERROR_OPERATION_FAILED = 255;
		
		/**
		 *  Re-send failed
		 */
		public static final int ERROR_SEND_FAIL = 252;
		
		/**
		 *  Failure to receive
		 */
		public static final int ERROR_RECV_FAIL = 253;
	}
	
	protected InventoryParameter inventoryParameter;

	/**
	 * 盘存到的uhftag列表
	 */
	protected List<UHFTAGInfo> uhftagInfoList = new ArrayList<UHFTAGInfo>();

	protected String userId = null;
	
	/**
	 * Milliseconds since boot at construction time, used as this instance's id in UHF_POWER_OFF
	 * broadcasts so PowerOffReceiver can tell its own broadcast from another instance's.
	 */
	private long apiId = SystemClock.elapsedRealtime();

	public UhfBase()
	{
		//handler中执行回调，防止执行阻塞
		if (myHandlerThread == null) {
			// myHandlerThread is always null here because the field initializer has just run, so
			// every instance starts its own thread named UhfBase-handler-thread.
			myHandlerThread = new HandlerThread("UhfBase-handler-thread");
			myHandlerThread.start();
			handler = new Handler(myHandlerThread.getLooper()){
	            public void handleMessage(Message msg) {
	            	// Only MSG_CONNECTION_STATUS is handled; its obj must be a
	            	// ConnectionStatusEntity or the cast fails, and the message is dropped when no
	            	// statusCallback is set at delivery time.
	            	if(msg.what == MSG_CONNECTION_STATUS)
	            	{
						if(null != statusCallback){
							ConnectionStatusEntity connectionStatusEntity = (ConnectionStatusEntity) msg.obj;
							statusCallback.getStatus(connectionStatusEntity.connectionStatus, connectionStatusEntity.device);
						}
	            	}
	            }
	        };
		}
	}

	/**
	 * Message payload pairing a status with the device object it refers to; the handler reads both
	 * fields directly and passes them to statusCallback.getStatus.
	 */
	protected class ConnectionStatusEntity {
		private ConnectionStatus connectionStatus = null;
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
	 * 初始化
	 * <p>
	 * <b> C72、C66、C71 and so on should invoke this interface,other UHF module should not invoke this interface.</b>
	 * </p>
	 * @param context Application context
	 * @return ：succeed or fail.
	 */
	public abstract boolean init(Context context);
	
	
	/**
	 * 使用完API必须调用此接口释放资源，否则其它应用再次初始化可能失败
	 * @return ：succeed or fail.
	 */
	public  boolean free() {
		Log.d(TAG, "free() isScreen_off=" + isScreen_off);
		// When free() is reached from ScreenReceiver on screen-off, both receivers stay registered
		// so the later ACTION_USER_PRESENT can still re-initialise; a free() called any other way
		// removes both.
		if(!isScreen_off){
			unregisterUhfPowerOffReceiver(context);
			unregisterScreenReceiver(context);
		}
		// Cleared after every call, so only the free() triggered by that screen-off skips
		// unregistering; the next free() unregisters both receivers.
		isScreen_off=false;
		return true;
	}

	/**
	 * 获取硬件模块连接状态
	 * @return
	 */
	abstract public ConnectionStatus getConnectStatus();


	public abstract boolean isInventorying();
	
	/**
	 * 停止连续盘点、停止从缓存中读取盘点数据
	 * @return ：succeed or fail.
	 */
	abstract public boolean stopInventory();

	
	/**
	 * 设置模块快速盘点
	 * @param enable ture:快速盘点，false：非快速盘点
	 * @return
	 */
	public boolean setFastInventoryMode(boolean enable) {
		// Base default: reports failure without contacting the module.
		return false;
	}

	/**
	 * 设置快速模式
	 */
	public boolean setFastInventoryMode(FastInventoryEntity fastInventoryEntity) {
		return false;
	}

	/**
	 * 获取模块快速盘点
	 * @return 
	 * 0x01：快速盘点
	 * 0x00：非快速盘点
	 * -1:未获取成功
	 */
	public int getFastInventoryMode() {
		return -1;
	}

	/**
	 * Base default always throws LowBatteryException, so callers must catch it unless the concrete
	 * reader replaces this method.
	 */
	public void setOnLowBatteryListener(Context context, LowBatteryEntity lowBatteryEntity, OnLowBatteryListener listener) throws LowBatteryException {
		throw new LowBatteryException("Not supported on this device!");
	}
	

	/**
	 * Runs on the calling thread and can block for about 2.2 s: 2000 ms after asking the TCP
	 * service to disable and 200 ms after the power-off broadcast. With a null context nothing is
	 * sent.
	 */
	protected void sendBroadcastCloseUHF(Context context) {

		if (context != null)
		{
			// Only when the system property reads "1"; readTcpServiceState returns "0" when it
			// cannot read the property, so this step is then skipped.
			if ("1".equals(readTcpServiceState())) //读取属性值
			{
				Intent intent = new Intent();
				intent.setAction("com.cw.reader.TcpServiceDisable");
				intent.setPackage("cn.cw.uhf.tcpserver");
				context.sendBroadcast(intent);
				try {
					Thread.sleep(2000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}

		if(context !=null){
			Log.v(TAG, "sendBroadcast apiId=" + apiId);
            // Carries this instance's apiId so receivers belonging to other instances free
            // themselves while this instance's own receiver ignores it.
            Intent intent = new Intent(UHF_POWER_OFF);
            intent.putExtra("apiId",apiId);
            context.sendBroadcast(intent);
            SystemClock.sleep(200);
        }
	}


	class PowerOffReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent != null){
                if(intent.getAction().equals(UHF_POWER_OFF)){
					long onReceiveId=intent.getLongExtra("apiId", -1);
                	// A missing extra yields -1, which never equals an elapsedRealtime-based id,
                	// so such broadcasts also cause free().
                	if(onReceiveId==apiId){
                		Log.v(TAG, "BroadcastReceiver UHF_POWER_OFF222"+" "+" return , context.getPackageName="+context.getPackageName());
						return;
                	}
					Log.v(TAG, "BroadcastReceiver UHF_POWER_OFF"+" free() ,context.getPackageName="+context.getPackageName() +"  self.apiId=" + apiId+"  onReceiveId=" + onReceiveId);
                	// free() is dispatched on the runtime type, so a reader class that overrides
                	// it releases its own resources here too.
                	free();
                }
			}
		}
	}
	
	
	private PowerOffReceiver powerOffReceiver = null;
	private ScreenReceiver screenReceiver = null;
	private boolean isMonitorScreen = false;
	protected Context context = null;
	/**
	 * Repeat calls are harmless: the power-off receiver is created and registered only when none
	 * is held, and the screen receiver is then attempted on every call.
	 */
	protected void registerUhfPowerOffReceiver(Context context) {
		Log.d(TAG, "registerUhfPowerOffReceiver() context="+context+"  powerOffReceiver="+powerOffReceiver);
		//开机，注册广播
		if(context != null && powerOffReceiver == null){
			powerOffReceiver = new PowerOffReceiver();
			// From Android 14 a context-registered receiver must declare whether it is exported;
			// it is exported so broadcasts sent from other apps' API instances arrive.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
				context.registerReceiver(powerOffReceiver, new IntentFilter(UHF_POWER_OFF), Context.RECEIVER_EXPORTED);//android 14
			} else {
				context.registerReceiver(powerOffReceiver, new IntentFilter(UHF_POWER_OFF));
			}
		}
		registerScreenReceiver(context);
	}
	
	protected void unregisterUhfPowerOffReceiver(Context context) {
		Log.d(TAG, "unregisterUhfPowerOffReceiver() context="+context+"  powerOffReceiver="+powerOffReceiver);
		// Clearing the field lets a later registerUhfPowerOffReceiver register afresh and makes a
		// second unregister a no-op.
		if(context != null && powerOffReceiver != null){
			context.unregisterReceiver(powerOffReceiver);
			powerOffReceiver = null;
		}
		
	}

	private boolean isScreen_off = false;
	class ScreenReceiver extends BroadcastReceiver {
		/**
		 * Status captured at screen-off; it starts DISCONNECTED so an unlock before any screen-off
		 * does not call init.
		 */
		private ConnectionStatus connectionStatus = ConnectionStatus.DISCONNECTED;

		@Override
		public void onReceive(Context context, Intent intent) {
			Log.d(TAG, "ScreenReceiver action=" + intent.getAction());

			if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
				connectionStatus = getConnectStatus();
				Log.d(TAG, "ScreenReceiver ACTION_SCREEN_OFF  connectionStatus=" + connectionStatus);
				isScreen_off = true;
				free();
				Log.d(TAG, "ScreenReceiver free end");
			} else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
				Log.d(TAG, "ScreenReceiver ACTION_SCREEN_ON");
			} else if (Intent.ACTION_USER_PRESENT.equals(intent.getAction())) {
				Log.d(TAG, "ScreenReceiver ACTION_USER_PRESENT connectionStatus="+connectionStatus);
				if(connectionStatus == ConnectionStatus.CONNECTED){
					// Re-initialises with the outer instance's stored context, not the receiver's
					// context argument.
					init(UhfBase.this.context);
				}
			}
		}
	}

	protected void unregisterScreenReceiver(Context context) {
		Log.d(TAG, "unregisterScreenReceiver()="+context+"  screenReceiver="+screenReceiver);
		if (context != null && screenReceiver != null) {
			context.unregisterReceiver(screenReceiver);
			screenReceiver = null;
		}
	}

	protected void registerScreenReceiver(Context context) {
		Log.d(TAG, "registerScreenReceiver()="+context+"  screenReceiver="+screenReceiver+ "  isMonitorScreen="+isMonitorScreen);
		// Screen monitoring is opt-in: without isMonitorScreen set, no screen receiver is
		// registered and screen events have no effect.
		if (!isMonitorScreen) {
			return;
		}
		if (context != null && screenReceiver == null) {
			screenReceiver = new ScreenReceiver();
			IntentFilter filter = new IntentFilter();
			filter.addAction(Intent.ACTION_SCREEN_ON);
			filter.addAction(Intent.ACTION_SCREEN_OFF);
			filter.addAction(Intent.ACTION_USER_PRESENT);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
				context.registerReceiver(screenReceiver, filter, Context.RECEIVER_EXPORTED);//android 14
			} else {
				context.registerReceiver(screenReceiver, filter);
			}
		}
	}

	public String readTcpServiceState()
    {
        String strState = "0";
        try {
            // SystemProperties is a hidden platform class, so get(String) is reached by
            // reflection; any failure is logged and leaves the default "0".
            Class<?> SystemProperties = Class.forName("android.os.SystemProperties");
            Method method = SystemProperties.getDeclaredMethod("get", new Class[] { String.class });
            // 调用get方法读取属性值
            strState = (String) method.invoke(null, new Object[] { "sys.uhf.service.enable" });
            Log.e(TAG, "strState=" + strState);
        } catch (Exception e) {
            Log.e(TAG, "readTcpServiceState Exception=" + e.toString());
        }
        return strState;
    }

	/**
	 * Base defaults that report failure without talking to the module.
	 */
	public boolean setEPCAndTIDUserMode(InventoryModeEntity inventoryModeEntity) {return false;}
	public boolean factoryReset() {return false;}
}
