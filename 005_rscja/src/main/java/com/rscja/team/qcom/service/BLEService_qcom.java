/*
 * Manages one Bluetooth LE link to a device with a UART-style GATT service. initialize finds the
 * adapter and registers a receiver for adapter on/off changes. connectToAddress opens a GATT
 * connection, after which the GATT callback discovers services and turns on notifications for the
 * TX characteristic. Incoming TX bytes go through broadcastUpdate and processReceivedData to the
 * IDataCallBack, and outgoing bytes go through writeRXCharacteristic in 20-byte pieces. Connection
 * changes are stored in connectionState and reported to the ConnectionStatusCallback, either
 * directly or through delayed executor tasks, while the static writeCompleted and readCompleted
 * flags are set by GATT callbacks and polled by the blocking write and version-read methods.
 */
package com.rscja.team.qcom.service;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;

import com.rscja.deviceapi.interfaces.ConnectionStatus;
import com.rscja.deviceapi.interfaces.ConnectionStatusCallback;
import com.rscja.deviceapi.interfaces.ScanBTCallback;
import com.rscja.team.qcom.utility.LogUtility_qcom;
import com.rscja.utility.StringUtility;

import java.util.Arrays;
import java.util.HashMap;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

@SuppressLint("NewApi")
public class BLEService_qcom {
	private final static String TAG = "BLEService";
	private BluetoothManager bluetoothManager;
	private BluetoothAdapter bluetoothAdapter;
	/**
	 * Set by connectToAddress from connectGatt and reset to null by close; most methods that talk
	 * to the device read this field rather than the gatt argument passed to a callback.
	 */
	private BluetoothGatt bluetoothGatt; // 连接到GATT服务器,通过这句可以和设备端通信

	public String getDeviceAddress() {
		return deviceAddress;
	}

	/**
	 * Address of the current or last requested device; close clears it, so once a link is closed
	 * the reuse branch of connectToAddress is not taken even for the same address.
	 */
	private String deviceAddress;
	/**
	 * Static, so the flag is shared by every instance; startScan sets it, stopScan clears it, and
	 * connectToAddress skips its pre-connect scan while it is true.
	 */
	private static boolean scanStarted = false;

	/**
	 * Compared before each callback, so a status equal to the current one produces no second
	 * notification.
	 */
	private ConnectionStatus connectionState = ConnectionStatus.DISCONNECTED;//蓝牙通信连接标志
	ConnectionStatusCallback<BluetoothDevice> connectionStatusCallback = null;
	private ScanBTCallback scanCallback = null;

	// 与外部通信是否进行连接的回调
	public void setConnectionStatusCallback(
			ConnectionStatusCallback callback) {
		connectionStatusCallback = callback;
	}

	/**
	 * 扫描结果的附加数据键
	 */
	public static final String EXTRA_DEVICE = "device";
	public static final String EXTRA_RSSI = "rssi";
	public static final String EXTRA_RECORD = "record";

	private BluetoothStateReceiver stateReceiver = null;
	/**
	 * Unregisters only when initialize registered a receiver and a context is known; the field is
	 * nulled so a second call does nothing and a later initialize registers again. It returns true
	 * in every case.
	 */
	public boolean unregisterStateReceiver(){
		if(stateReceiver != null && context != null){
			context.unregisterReceiver(stateReceiver);
			stateReceiver = null;
		}
		return true;
	}
	 /**
	  * Registered by initialize for adapter state broadcasts; when the adapter turns off it
	  * reports DISCONNECTED for the current device, which also closes the GATT client through
	  * updateConnectionState.
	  */
	 public class BluetoothStateReceiver extends BroadcastReceiver {
	        private final String tag = "BluetoothStateReceiver";
	        private boolean bluetoothOff = false;
	        
	        @Override
	        public void onReceive(Context context, Intent intent) {
	            final String action = intent.getAction();
	            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
	                final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
	                switch (state) {
						case BluetoothAdapter.STATE_OFF:
							LogUtility_qcom.myLogDebug(tag, "Bluetooth off");
							bluetoothOff = true;
							// With no known address the disconnect is reported with a null device.
							if (deviceAddress != null){
								updateConnectionState(ConnectionStatus.DISCONNECTED, bluetoothAdapter.getRemoteDevice(deviceAddress));
							}
							else {
								updateConnectionState(ConnectionStatus.DISCONNECTED, null);
							}
							break;
	            
						case BluetoothAdapter.STATE_TURNING_ON://蓝牙正在打开  11
							break;
						case BluetoothAdapter.STATE_ON://蓝牙打开  12
							LogUtility_qcom.myLogDebug(tag, "Bluetooth on");
							bluetoothOff = false;
							break;
						case BluetoothAdapter.STATE_TURNING_OFF://蓝牙正在关闭  13
							bluetoothOff = true;
							break;
						default:
							LogUtility_qcom.myLogDebug(tag, "Bluetooth state=" + state);
							break;
	                }
	            }
	        }
	}
	
	private Context context = null;
	/**
	 * Must succeed before connecting or scanning, because connectToAddress and startScan depend on
	 * bluetoothAdapter. It returns false for a null context, a missing BluetoothManager or no
	 * adapter. The manager is fetched once and kept, while the adapter is re-read on each call.
	 */
	public boolean initialize(Context context) {
		LogUtility_qcom.myLogDebug(TAG, "初始化蓝牙服务initialize");
		if(context == null){
			LogUtility_qcom.myLogDebug(TAG, "初始化蓝牙服务initialize context==null");
			return false;
		}
		this.context = context;
		if (bluetoothManager == null) {
			bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
			if (bluetoothManager == null) {
				LogUtility_qcom.myLogErr(TAG, "Unable to initialize BluetoothManager.");
				return false;
			}
		}

		bluetoothAdapter = bluetoothManager.getAdapter();
		if (bluetoothAdapter == null) {
			LogUtility_qcom.myLogErr(TAG, "Unable to obtain a BluetoothAdapter.");
			return false;
		}
		// Guarded so repeated initialize calls do not register a second receiver with the context.
		if(stateReceiver == null){
			stateReceiver = new BluetoothStateReceiver();
			context.registerReceiver(stateReceiver,new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
		}
		return true;
	}

	// 蓝牙广播
	public static final String ACTION_SEARCH_DEVICES = "com.nordicsemi.nrfUART.ACTION_SEARCH_DEVICES";
	public static final String ACTION_GATT_DISCONNECTED = "com.nordicsemi.nrfUART.ACTION_GATT_DISCONNECTED";
	public static final String ACTION_GATT_SERVICES_DISCOVERED = "com.nordicsemi.nrfUART.ACTION_GATT_SERVICES_DISCOVERED";
	public static final String ACTION_DATA_AVAILABLE = "com.nordicsemi.nrfUART.ACTION_DATA_AVAILABLE";
	public static final String EXTRA_DATA = "com.nordicsemi.nrfUART.EXTRA_DATA";

	public static final String DEVICE_DOES_NOT_SUPPORT_UART = "com.nordicsemi.nrfUART.DEVICE_DOES_NOT_SUPPORT_UART";

	/**
	 * Standard client characteristic configuration descriptor, written in enableTXNotification so
	 * the device starts sending notifications.
	 */
	public static final UUID CLIENT_CHARACTERISTIC_CONFIG_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
	/**
	 * RX below is written by writeRXCharacteristic; TX delivers the notifications that reach the
	 * data callback.
	 */
	public static final UUID UART_SERVICE_UUID = UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e");
	public static final UUID RX_CHARACTERISTIC_UUID = UUID.fromString("6e400002-b5a3-f393-e0a9-e50e24dcca9e");
	public static final UUID TX_CHARACTERISTIC_UUID = UUID.fromString("6e400003-b5a3-f393-e0a9-e50e24dcca9e");
	
	public static final UUID  GENERIC_ACCESS_SERVICE_UUID= UUID.fromString("00001800-0000-1000-8000-00805f9b34fb");
	public static final UUID  DEVICE_NAME_CHARACTERISTIC_UUID= UUID.fromString("00002a00-0000-1000-8000-00805f9b34fb");
	public static final UUID  DEVICE_INFO_SERVICE_UUID= UUID.fromString("0000180a-0000-1000-8000-00805f9b34fb");
	public static final UUID  FIRMWARE_REVISION_UUID= UUID.fromString("00002a26-0000-1000-8000-00805f9b34fb");
	public static final UUID  HARDWARE_REVISION_UUID= UUID.fromString("00002a27-0000-1000-8000-00805f9b34fb");
	public static final UUID  SOFTWARE_REVISION_UUID= UUID.fromString("00002a28-0000-1000-8000-00805f9b34fb");

	/**
	 * Set by the GATT callback and polled by writeRXCharacteristic, getHardwareVersion and
	 * getVersionInfo; being static, they are shared across instances.
	 */
	public static boolean writeCompleted = false;	// 写数据是否完成的回应（从机向主机返回消息）
	public static boolean readCompleted = false;  //读数据是否完成回应的标志
	// 处理关于GATT这个通讯协议的情况（连接建立、断开、可提供服务）
	private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
		// 该方法在状态改变时被调用，status：操作成功或者失败的状态码;  newstat：新的连接状态
		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
			BluetoothDevice device = gatt.getDevice();
			String name = null;
			String addr = null;
			if(device != null){
				name = device.getName();
				addr = device.getAddress();
			}
			LogUtility_qcom.myLogDebug(TAG, "onConnectionStateChange status=" + status + "  name=" + name + "  address=" + addr);

			// Service discovery is requested through the field bluetoothGatt, and CONNECTED is
			// reported at once, before onServicesDiscovered has enabled TX notifications.
			if (newState == BluetoothProfile.STATE_CONNECTED){
				//发现服务
				bluetoothGatt.discoverServices();
				LogUtility_qcom.myLogDebug(TAG, "Connected to GATT server.");
				updateConnectionState(ConnectionStatus.CONNECTED, gatt.getDevice());
			}
			else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
				// close releases the GATT client and clears deviceAddress first;
				// updateConnectionState then calls close again, which returns at once because
				// bluetoothGatt is already null.
				close();
				updateConnectionState(ConnectionStatus.DISCONNECTED, gatt.getDevice());//更新连接状态
			}
		}
		
		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status) {
			LogUtility_qcom.myLogDebug(TAG, "------------onServicesDiscovered---------------");
			// Only on success are TX notifications enabled; on failure the link stays up and only
			// the status is logged.
			if (status == BluetoothGatt.GATT_SUCCESS) {
				LogUtility_qcom.myLogDebug(TAG, "mBluetoothGatt = " + bluetoothGatt);
				enableTXNotification();//在显示通信框之前的准备工作
			} 
			else {
				LogUtility_qcom.myLogDebug(TAG, "onServicesDiscovered received: " + status);
			}
		}

		@Override
		public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
			LogUtility_qcom.myLogDebug(TAG,"onCharacteristicRead status=" +status);
			// Setting readCompleted after broadcastUpdate ends the polling loops of the version
			// readers, which then take the value from the characteristic object.
			if (status == BluetoothGatt.GATT_SUCCESS) {
				broadcastUpdate(ACTION_DATA_AVAILABLE, characteristic);//读数据完成
				readCompleted = true;
			}
		}

		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
			LogUtility_qcom.myLogDebug(TAG, "onCharacteristicChanged");
			broadcastUpdate(ACTION_DATA_AVAILABLE, characteristic);
		}

		@Override
		public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
			LogUtility_qcom.myLogDebug(TAG, "onReadRemoteRssi status=" + status);
			super.onReadRemoteRssi(gatt, rssi, status);
		}

		@Override
		public void onReliableWriteCompleted(BluetoothGatt gatt, int status) {
			LogUtility_qcom.myLogDebug(TAG, "onReliableWriteCompleted");
			super.onReliableWriteCompleted(gatt, status);
		}

		@Override
		public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
			LogUtility_qcom.myLogDebug(TAG, "onDescriptorWrite");
			super.onDescriptorWrite(gatt, descriptor, status);
		}

		@Override
		public void onCharacteristicWrite(BluetoothGatt gatt,BluetoothGattCharacteristic characteristic, int status) {
			LogUtility_qcom.myLogDebug(TAG, "onCharacteristicWrite status=" + status);
			super.onCharacteristicWrite(gatt, characteristic, status);
			// Releases writeRXCharacteristic, which waits on this flag before sending its next
			// piece; it is set whatever the status.
			writeCompleted = true;
		}

		@Override
		public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
			LogUtility_qcom.myLogDebug(TAG, "onDescriptorRead status=" + status);
			super.onDescriptorRead(gatt, descriptor, status);
		}
	};
	
	/**
	 * Delayed updates sleep inside a pool thread rather than being scheduled, so each pending
	 * delayed update occupies a thread while it waits.
	 */
	private ExecutorService executor = Executors.newScheduledThreadPool(50);
	// Counts connect attempts, so updates scheduled for an earlier attempt can be recognised.
	private volatile int connectAttempt = 0;
	// 异步修改状态通知的情况
	private void updateConnectionStateDelayed(final ConnectionStatus status,
											  final BluetoothDevice device, final int delayMs) {
		// With no callback the state is set at once. With a callback, a status equal to the
		// current one is dropped immediately; otherwise a task sleeps delayMs and re-checks.
		// Example: a disabled adapter makes connectToAddress request DISCONNECTED after 3000 ms;
		// if connectToAddress runs again in that time, connectAttempt moves on and the task does
		// nothing.
		if(connectionStatusCallback != null){
			// Captured now so the task can tell, after its sleep, whether a newer connect attempt
			// has started.
			final int attempt = connectAttempt;
			if(connectionState == status){
				return;
			}
			executor.execute(new Runnable() {
				@Override
				public void run() {
					if(delayMs > 0){
						SystemClock.sleep(delayMs);
					}
					// Checked again after the delay, because another update may have changed the
					// state in the meantime, or a newer connect attempt may have started.
					if (connectionState != status && attempt == connectAttempt) {
						connectionState = status;
						if (connectionStatusCallback != null)
							connectionStatusCallback.getStatus(status, device);
					}
				}
			});
		}else{
			connectionState = status;
		}

	}

	// 改变连接状态通知及处理
	private void updateConnectionState(final ConnectionStatus status,
			final BluetoothDevice device) {

		// A DISCONNECTED status always closes the GATT client first, even when the state is
		// already DISCONNECTED; the callback runs on the caller's thread and only when the status
		// actually changes.
		if (status == ConnectionStatus.DISCONNECTED) {
			LogUtility_qcom.myLogDebug(TAG, "连接断开");
			BLEService_qcom.this.close();
		} else {
			LogUtility_qcom.myLogDebug(TAG, "连接成功");
		}
		if (connectionState != status) {
			connectionState = status;
			if (connectionStatusCallback != null)
				connectionStatusCallback.getStatus(status,device);
		}else{
			connectionState = status;
		}
	}

	// 接收到通信数据处理
	private void processReceivedData(byte[]data){
		// Null or empty payloads are dropped; otherwise a hex dump is logged only in debug mode
		// and the raw bytes go to the data callback on the thread that delivered the GATT event.
		if(data != null && data.length > 0){
			if (LogUtility_qcom.isDebug()){
				String s = "接收到的原始数据:"+StringUtility.bytesHexString(data, data.length);
				LogUtility_qcom.myLogDebug(TAG, s);
				logData(s);
			}
			if(dataCallBack != null){
				dataCallBack.receiveBTData(data);
			}
		}
	}

	private void logData(String log) {
	}

	/*******************************************************
	 * 通信数据广播
	 */
	private void broadcastUpdate(final String action,final BluetoothGattCharacteristic characteristic) {
		final Intent intent = new Intent(action);

		// Only the TX characteristic's value is attached and forwarded; reads of other
		// characteristics, such as the version strings, still broadcast the action but without
		// EXTRA_DATA.
		if (TX_CHARACTERISTIC_UUID.equals(characteristic.getUuid())) {
			intent.putExtra(EXTRA_DATA, characteristic.getValue());
			this.processReceivedData(characteristic.getValue());
		}
		if(context != null){
			context.sendBroadcast(intent);
		}
	}

	private void handleDisconnect(BluetoothDevice device) {
		// Asks the stack to disconnect and reports DISCONNECTED straight to the callback without
		// changing connectionState; the field changes, and the callback may be called again, when
		// onConnectionStateChange later runs updateConnectionState.
		this.disconnect();
		if (connectionStatusCallback != null)
			connectionStatusCallback.getStatus(ConnectionStatus.DISCONNECTED, device);

	}

	/**
	 * Blocking read of the hardware revision: it polls readCompleted up to 30 times at 10 ms,
	 * about 300 ms, and then returns whatever string the characteristic holds. It returns null
	 * when not connected, when the device-information service is absent, when the link leaves
	 * CONNECTED during the wait, or when an exception is thrown.
	 */
	public String getHardwareVersion(){
		try {
			LogUtility_qcom.myLogDebug(TAG, "........getHardwareVersion..........");
			if (connectionState == (ConnectionStatus.CONNECTED)) {
				final BluetoothGattService RxService = bluetoothGatt.getService(DEVICE_INFO_SERVICE_UUID);
				if (RxService == null) {
					LogUtility_qcom.myLogErr(TAG, "2 RxService==null");
					return null;

				}
				BluetoothGattCharacteristic RxChar = RxService.getCharacteristic(HARDWARE_REVISION_UUID);

				if (RxChar == null || connectionState != (ConnectionStatus.CONNECTED) ) {
					LogUtility_qcom.myLogErr(TAG, "RxService.getCharacteristic(VERSION_FIRMWARE_UUID) ==null");
				}
				// Cleared before the request so a flag left over from an earlier read cannot end
				// this wait early.
				readCompleted = false;
				bluetoothGatt.readCharacteristic(RxChar);

				int count = 0;
				while (count < 30) {
					count++;
					if (readCompleted) {
						break;
					}
					SystemClock.sleep(10);
					if (connectionState != (ConnectionStatus.CONNECTED)) {
						return null;
					}
				}

				String firm = RxChar.getStringValue(0);
				LogUtility_qcom.myLogDebug(TAG, "........getVersion..........firm=" + firm);
				return firm;
			}else {
				return null;
			}
		}catch (Exception ex){
			LogUtility_qcom.myLogDebug(TAG,"getHardwareVersion ex="+ex.toString());
		}
		return  null;
	}

	/**
	 * Reads the firmware, hardware and software revisions one after another, each with up to 20
	 * waits of 20 ms, so one call can block about 1.2 s. A characteristic the device lacks leaves
	 * its key out of the map. The result is null only when not connected or when the
	 * device-information service is missing.
	 */
	public HashMap<String, String> getVersionInfo() {
		LogUtility_qcom.myLogDebug(TAG, "........getVersion..........");
		if (connectionState == (ConnectionStatus.CONNECTED)) {
			final BluetoothGattService RxService = bluetoothGatt.getService(DEVICE_INFO_SERVICE_UUID);
			if (RxService == null) {
				LogUtility_qcom.myLogErr(TAG, "RxService==null");
				return null;
			}
			BluetoothGattCharacteristic RxChar = RxService.getCharacteristic(FIRMWARE_REVISION_UUID);
			HashMap<String, String> map = new HashMap<String, String>();
			if (RxChar == null) {
				LogUtility_qcom.myLogErr(TAG, "RxService.getCharacteristic(VERSION_FIRMWARE_UUID) ==null");
			} else {
				readCompleted = false;
				bluetoothGatt.readCharacteristic(RxChar);
				int test = 0;
				while ((test < 20) && (readCompleted == false)) {
					test++;
					try {
						Thread.sleep(20);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				String firm = RxChar.getStringValue(0);
				Log.d(TAG, "........getVersion..........firm=" + firm);
				map.put("FIRMWARE", firm);
				
			}
			
			RxChar = RxService.getCharacteristic(HARDWARE_REVISION_UUID);
			if (RxChar == null) {
				LogUtility_qcom.myLogErr(TAG, "RxService.getCharacteristic(VERSION_HARDWARE_UUID) ==null");
			} else {
				readCompleted = false;
				bluetoothGatt.readCharacteristic(RxChar);
				int test = 0;
				while ((test < 20) && (readCompleted == false)) {
					test++;
					try {
						Thread.sleep(20);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				String hardware = RxChar.getStringValue(0);
				LogUtility_qcom.myLogDebug(TAG, "........getVersion..........hardware=" + hardware);
				map.put("HARDWARE", hardware);

			}

			RxChar = RxService.getCharacteristic(SOFTWARE_REVISION_UUID);
			if (RxChar == null) {
				LogUtility_qcom.myLogErr(TAG, "RxService.getCharacteristic(VERSION_SOFTWARE_UUID) ==null");

			} else {
				readCompleted = false;
				bluetoothGatt.readCharacteristic(RxChar);
				int test = 0;
				while ((test < 20) && (readCompleted == false)) {
					test++;
					try {
						Thread.sleep(20);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				String soft = RxChar.getStringValue(0);
				LogUtility_qcom.myLogDebug(TAG, "........getVersion..........soft=" + soft);
				map.put("SOFTWARE", soft);

			}
			return map;
		}
		return null;
	}
	
	/**
	 * Writes the name to the device-name characteristic of the generic access service. The result
	 * only says whether the write request was started; the method does not wait for
	 * onCharacteristicWrite. Null or empty names, a link that is not CONNECTED, or a missing
	 * service or characteristic all give false.
	 */
	public boolean setDeviceName(String name){
		LogUtility_qcom.myLogDebug(TAG, "........setBtName..........");
		if(name == null || name.length() == 0){
			LogUtility_qcom.myLogErr(TAG, "name==null || name.length()==0");
			return false;
		}
		if (connectionState == (ConnectionStatus.CONNECTED)) {
			final BluetoothGattService RxService = bluetoothGatt.getService(GENERIC_ACCESS_SERVICE_UUID);
			if (RxService == null) {
				LogUtility_qcom.myLogErr(TAG, "RxService==null");
				return false;
			}
			BluetoothGattCharacteristic RxChar = RxService.getCharacteristic(DEVICE_NAME_CHARACTERISTIC_UUID);
			if (RxChar == null) {
				LogUtility_qcom.myLogErr(TAG, "RxChar==null");
				return false;
			}
			RxChar.setValue(name);

			boolean status = bluetoothGatt.writeCharacteristic(RxChar);
			if(status){
				LogUtility_qcom.myLogDebug(TAG, "success");
			}else{
				LogUtility_qcom.myLogErr(TAG, "fail");
			}
			return status;
		}
		return false;
	}

	public void setDataCallBack(IDataCallBack callBack){
		this.dataCallBack = callBack;
	}

	private IDataCallBack dataCallBack = null;
	//使用回调传递数据,程序实现 收到数据的打印
	public interface IDataCallBack{
		void receiveBTData(byte[]data);
	}

	// 设置连接状态回调后连接指定地址的设备
	public boolean connect2(String address, ConnectionStatusCallback callback) {
		// The callback replaces any earlier one before connecting, so status updates from this
		// attempt go to it.
		LogUtility_qcom.myLogDebug(TAG, "-----------开始连接----------------");
		connectionStatusCallback = callback;
		return connectToAddress(address);
	}

	@SuppressLint("MissingPermission")
	public boolean connectToAddress(final String address){
		// Returns whether a connection was started, not whether it succeeded; the outcome arrives
		// through the status callback. When no scan is running, a 2 s LE scan blocks the caller
		// before connecting, so the call takes at least 2 s in that case.
		LogUtility_qcom.myLogDebug(TAG, "开始连接");
		LogUtility_qcom.myLogDebug(TAG, "connect(final String address=" + address + ")");
		// Incremented before any check, so even a rejected call cancels delayed updates queued by
		// earlier attempts.
		connectAttempt++;
		if (bluetoothAdapter == null || address == null || address.isEmpty()) {
			LogUtility_qcom.myLogDebug(TAG, "BluetoothAdapter not initialized or unspecified address.");
			return false;
		}

		// With the adapter off, no connection is tried: CONNECTING is set, DISCONNECTED is
		// reported 3000 ms later unless another connect attempt starts first, and false is
		// returned.
		if(!bluetoothAdapter.isEnabled()){
			LogUtility_qcom.myLogDebug(TAG, "蓝牙没有启用，不连接！");
			connectionState = ConnectionStatus.CONNECTING;
			updateConnectionStateDelayed(ConnectionStatus.CONNECTING, bluetoothAdapter.getRemoteDevice(address),0);
			updateConnectionStateDelayed(ConnectionStatus.DISCONNECTED, bluetoothAdapter.getRemoteDevice(address),3000);
			return false;
		}

		// Previously connected device.  Try to reconnect.
		if (deviceAddress != null && address.equals(deviceAddress) && bluetoothGatt != null) {
			// This branch needs the same address and a GATT client that is still open, because
			// close clears deviceAddress; gatt.connect then reuses that client.
			LogUtility_qcom.myLogDebug(TAG, "Trying to use an existing mBluetoothGatt for connection.");
			connectionState = ConnectionStatus.CONNECTING;
			updateConnectionStateDelayed(ConnectionStatus.CONNECTING, bluetoothAdapter.getRemoteDevice(address),0);
			deviceAddress = address;
			// A 2 s LE scan runs before connecting and blocks the calling thread for that time.
			// It is skipped while another scan runs.
			if(scanStarted == false){
				LogUtility_qcom.myLogDebug(TAG, "startBTScan....");
				// The empty callback replaces any scan callback a caller set through startScan.
				startScan(new ScanBTCallback() {
					@Override
					public void getDevices(BluetoothDevice device, int rssi, byte[] scanRecord) {

					}
				});
				SystemClock.sleep(2000);
				stopScan();
				LogUtility_qcom.myLogDebug(TAG, "stoptBTScan....");
			}
			if (bluetoothGatt.connect()) {
				return true;
			} else {
				return false;
			}
		}

		// Any other address, or a closed client, leads to a new GATT client.
		final BluetoothDevice device = bluetoothAdapter.getRemoteDevice(address);
		if (device == null) {
			Log.w(TAG, "Device not found.  Unable to connect.");
			return false;
		}

		connectionState = ConnectionStatus.CONNECTING;
		updateConnectionStateDelayed(ConnectionStatus.CONNECTING, bluetoothAdapter.getRemoteDevice(address),0);
		// We want to directly connect to the device, so we are setting the autoConnect
		// parameter to false.
		if(scanStarted == false){
			LogUtility_qcom.myLogDebug(TAG, "startBTScan2....");
			startScan(new ScanBTCallback() {
				@Override
				public void getDevices(BluetoothDevice device, int rssi, byte[] scanRecord) {

				}
			});
			SystemClock.sleep(2000);
			stopScan();
			LogUtility_qcom.myLogDebug(TAG, "stoptBTScan2....");
		}
		// Closing first releases any client left from a previous device, so only one client is
		// held; it also clears deviceAddress, which is set again after connectGatt.
		close();
		bluetoothGatt = device.connectGatt(context, false, gattCallback);//Connecting to the device
		LogUtility_qcom.myLogDebug(TAG, "Trying to create a new connection.");
		deviceAddress = address;
		return true;
	}

	/**
	 * Only requests the disconnect; the GATT client stays open until onConnectionStateChange
	 * reports DISCONNECTED and close runs.
	 */
	public void disconnect() {	//断开连接
		if (bluetoothAdapter == null || bluetoothGatt == null) {
			LogUtility_qcom.myLogDebug(TAG, "BluetoothAdapter not initialized");
			return;
		}
		bluetoothGatt.disconnect();
	}

	/**
	 * Releases the GATT client and forgets the address without touching connectionState, so a
	 * status change has to go through updateConnectionState.
	 */
	public void close() {	//关闭
		if (bluetoothGatt == null) {
			return;
		}
		LogUtility_qcom.myLogDebug(TAG, "mBluetoothGatt closed");
		deviceAddress = null;
		bluetoothGatt.close();
		bluetoothGatt = null;
	}

	/**
	 * Returns whether the read was started; the value arrives later in onCharacteristicRead, which
	 * also sets readCompleted.
	 */
	public boolean readCharacteristic(BluetoothGattCharacteristic characteristic) {	//读数据
		if(bluetoothAdapter == null || bluetoothGatt == null) {
			Log.w(TAG, "BluetoothAdapter not initialized");
			return false;
		}

		LogUtility_qcom.myLogDebug(TAG, "----mBluetoothGatt.readCharacteristic(characteristic)----");
		return bluetoothGatt.readCharacteristic(characteristic);
	}

	/**
	 * Turns on TX notifications in two steps: locally with setCharacteristicNotification, then on
	 * the device by writing the enable value to its client configuration descriptor. A missing
	 * UART service or TX characteristic drops the link through handleDisconnect. It is called from
	 * onServicesDiscovered, so bluetoothGatt must already be set.
	 */
	public  void enableTXNotification()	//在显示通信框之前的准备工作
	{
		LogUtility_qcom.myLogDebug(TAG, "enableTXNotification");
		final BluetoothGattService RxService = bluetoothGatt.getService(UART_SERVICE_UUID);//获取通信服务

		if (RxService == null) {
			handleDisconnect(null);
			return;
		}
		
		final BluetoothGattCharacteristic TxChar = RxService.getCharacteristic(TX_CHARACTERISTIC_UUID);//获取通信特征
		if (TxChar == null) {
			handleDisconnect(null);
			return;
		}

		bluetoothGatt.setCharacteristicNotification(TxChar, true);

		final BluetoothGattDescriptor descriptor = TxChar.getDescriptor(CLIENT_CHARACTERISTIC_CONFIG_UUID);
		descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);

		bluetoothGatt.writeDescriptor(descriptor);
	
	}

	/**
	 * 在onCharacteristicWrite回复后再继续写下一包数据
     */
	public synchronized boolean writeRXCharacteristic(byte[] value,String[] info) {
		try {
			info[0]="";
		if (value == null || value.length == 0) {
			String msg = "writeRXCharacteristic data=null";
			LogUtility_qcom.myLogDebug(TAG, msg);
			info[0] = msg;
			return false;
		}
			if (LogUtility_qcom.isDebug()){
				String s = "写入的原始数据 writeRXCharacteristic data=" + StringUtility.bytesHexString(value, value.length);
				LogUtility_qcom.myLogDebug(TAG, s);
				logData(s);
			}
		boolean status2 = false;

		if (connectionState == (ConnectionStatus.CONNECTED)) {
			if(bluetoothGatt == null){
				return false;
			}
			BluetoothGattService RxService = bluetoothGatt.getService(UART_SERVICE_UUID);	//获取通信服务
			if (RxService == null) {
				String msg = "BluetoothGattService == null";
				LogUtility_qcom.myLogErr(TAG, msg);
				info[0] = msg;
				return false;
			}
			BluetoothGattCharacteristic RxChar = RxService.getCharacteristic(RX_CHARACTERISTIC_UUID);
			if (RxChar == null) {
				String msg = "BluetoothGattCharacteristic == null";
				LogUtility_qcom.myLogErr(TAG, msg);
				info[0] = msg;
				handleDisconnect(null);
				return false;
			}

				final int max = 20;
			// Ceiling division: 45 bytes gives 45/20 = 2 plus 1 for the remainder of 5, so three
			// pieces of 20, 20 and 5 bytes; 40 bytes gives exactly two.
			int count = value.length / max + (value.length % max > 0 ? 1 : 0);
			for (int i = 0; i < count; i++) {
				// The last piece ends at value.length, so it may be shorter than max.
				byte[] bt = value.length < ((i * max) + max) ? Arrays.copyOfRange(value, i * max, value.length) : Arrays.copyOfRange(value, i * max, ((i * max) + max));
				LogUtility_qcom.myLogDebug(TAG, "分段写数据=" + StringUtility.bytesHexString(bt, bt.length));
					RxChar.setValue(bt);

					//等待回应
					if (i > 0 || !writeCompleted) {
						int cnt = 0;
						while (cnt < 20) {
							if (writeCompleted) {
								break;
							}
							try {
								Thread.sleep(1);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							cnt++;
						}

						LogUtility_qcom.myLogDebug(TAG, "写入耗时:" + cnt);
					}
					// Cleared before writing so the next wait sees only this piece's confirmation.
					writeCompleted = false;
				if(bluetoothGatt == null){
					return false;
				}
					status2 = bluetoothGatt.writeCharacteristic(RxChar);
				// On a refused write, info[0] records the total count of pieces and the index i of
				// the refused piece, which equals the number already sent, and the loop stops. The
				// 100 ms pause below follows only such a failure.
				if(status2 == false){
					String msg = "写入数据失败,总次数"+count+" 完成次数:" + i;
					info[0] = msg;
					LogUtility_qcom.myLogDebug(TAG, msg);
					LogUtility_qcom.myLogDebug(TAG, "失败数据:" + StringUtility.bytesHexString(value, value.length));
					break;
				}
			}
			if(status2 == false){
				SystemClock.sleep(100);
			}
		} else {
			String msg = "mConnectionState=" + connectionState;
			info[0] = msg;
			LogUtility_qcom.myLogErr(TAG, msg);
			return false;
		}
			if (LogUtility_qcom.isDebug()) {
				LogUtility_qcom.myLogDebug(TAG, "写入数据完成 write TXchar - status=" + status2);
			}
		return status2;
	}
	catch (Exception ex){
		// Any exception becomes a false result with its text in info[0].
		info[0]= "ex="+ex.toString();
		LogUtility_qcom.myLogErr(TAG,"writeRXCharacteristic exception="+ex.toString());
		}
		return false;
	}
	
	/**
	 * Replaces the previous scan callback and sets the shared flag even when no adapter is known,
	 * in which case no scan starts. Found devices reach scanBTCallback through leScanCallback and
	 * notifyDeviceFound.
	 */
	public void startScan(ScanBTCallback scanBTCallback){
		this.scanCallback = scanBTCallback;
		scanStarted = true;
		if(bluetoothAdapter != null){//判定是否启动蓝牙搜索
			LogUtility_qcom.myLogDebug(TAG, "startBTScan begin");
			bluetoothAdapter.startLeScan(leScanCallback);
		}
	}
	
	/**
	 * stopLeScan needs the same leScanCallback instance that was passed to startLeScan, which is
	 * why that callback is kept in a field.
	 */
	public void stopScan(){
		scanStarted = false;
		if(bluetoothAdapter != null){//停止搜索
			bluetoothAdapter.stopLeScan(leScanCallback);
		}
	}

	/**
	 * 蓝牙设备在搜索，发现设备时通知扫描回调
	 */
	private BluetoothAdapter.LeScanCallback leScanCallback = new BluetoothAdapter.LeScanCallback() {

		@Override
		public void onLeScan(BluetoothDevice device, int rssi,byte[] scanRecord) {
			Bundle bundle = new Bundle();
			bundle.putParcelable(EXTRA_DEVICE, device);
			// Each result goes to whichever ScanBTCallback the most recent startScan set.
			notifyDeviceFound(device, rssi, scanRecord);
		}
	};

	private void notifyDeviceFound(BluetoothDevice device, int rssi,byte[] scanRecord) {
		if(scanCallback != null){
			scanCallback.getDevices(device, rssi, scanRecord);
		}
	}

	/**
	 * Returns the last status set by the GATT callback, the state receiver, delayed tasks or
	 * connectToAddress, which sets CONNECTING directly before any callback runs.
	 */
	public ConnectionStatus getConnectionState(){
		return connectionState;
	}
}
