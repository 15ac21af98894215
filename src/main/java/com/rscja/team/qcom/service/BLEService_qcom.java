/*
 * Connects to a single Bluetooth LE device through Android's GATT client API. It forwards bytes
 * notified on the device's TX characteristic to a data callback and a broadcast, and sends
 * commands as chunked writes to its RX characteristic. connect2 scans briefly and then opens or
 * reuses a BluetoothGatt, whose callback runs discoverServices and then enableTXNotification; a
 * disconnect closes the handle and reports DISCONNECTED through updateConnectionStatus.
 * connectionStatus is shared by caller threads, GATT callbacks, executor tasks and the state
 * receiver, while the static writeCompleted and readCompleted flags are set in callbacks and
 * polled by the writing and reading methods. initialize must run first, because it stores the
 * context and adapter the other paths use.
 */
package com.rscja.team.qcom.service;

import static com.rscja.deviceapi.interfaces.ConnectionStatus.CONNECTED;
import static com.rscja.deviceapi.interfaces.ConnectionStatus.DISCONNECTED;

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
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;

import com.rscja.custom.QcomLogUtil;
import com.rscja.deviceapi.RFIDWithUHFBLE;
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

/**
 * Service for managing connection and data communication with a GATT server
 * hosted on a
 * given Bluetooth LE device.
 */
@SuppressLint("NewApi")
public class BLEService_qcom {
	public static final String TAG = "BLEService";

	public BluetoothManager bluetoothManager;// 蓝牙连接管理
	public BluetoothAdapter bluetoothAdapter;// 蓝牙适配器
	public String deviceAddress;// 当前连接的蓝牙设备地址
	public BluetoothGatt bluetoothGatt;// 一个单独的蓝牙连接
	/**
	 * Starts DISCONNECTED; connect2, updateConnectionStatus and tasks queued by
	 * setConnectionStatusDelayed write it, and writeRXCharacteristic, setDeviceName and the
	 * version getters act only while it equals CONNECTED.
	 */
	public ConnectionStatus connectionStatus = DISCONNECTED;
	public ConnectionStatusCallback<Object> connectionCallback = null;
	public IDataCallBack dataCallback = null;// 数据回调函数
	/**
	 * Runs the tasks queued by setConnectionStatusDelayed; each task may sleep for its whole delay
	 * on a pool thread before reporting.
	 */
	public ExecutorService executor = Executors.newScheduledThreadPool(50);
	// Counts connect attempts, so reports scheduled for an earlier attempt can be recognised.
	private volatile int connectAttempt = 0;
	/**
	 * Maximum bytes per RX write, and also the number of 1 ms polls writeRXCharacteristic spends
	 * waiting for the previous write's confirmation.
	 */
	public int chunkSize = 20;// 分包 长度 20
	public ScanBTCallback scanCallback = null;
	public BluetoothStateReceiver stateReceiver = null;
	public Context context = null;
	public RFIDWithUHFBLE.IRssiCallback rssiCallback;
	/**
	 * Static, so shared by every instance; callbacks set them to true, and the polling code clears
	 * them before each request so that an older completion cannot end a new wait.
	 */
	public static boolean writeCompleted = false;//写入是否完成
	public static boolean readCompleted = false;//读取是否完成

	/**
	 * Passed to connectGatt in connect2; its methods run on a Bluetooth callback thread, not on
	 * the thread that called connect2.
	 */
	@SuppressWarnings("deprecation")
	public final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
		/**
		 * 连接状态发生变化的回调方法
		 * 
		 * @param gatt   BluetoothGatt 对象
		 * @param status 操作成功与否的整型值
		 * @param newState 新的连接状态
		 */
		// newState--->连接状态
		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
			BluetoothDevice device = gatt.getDevice();
			String name = null;
			String address = null;
			if (device != null) {
				name = device.getName();
				address = device.getAddress();
			}

			LogUtility_qcom.myLogDebug(TAG, "onConnectionStateChange status=" + status + "  name=" + name + "  address=" + address);
			// CONNECTED is reported right after discovery is requested, so the callback can see
			// CONNECTED before onServicesDiscovered has enabled TX notifications.
			if (newState == BluetoothProfile.STATE_CONNECTED) {
				// Discovery 搜索方法，搜索设备上可用的 service、characteristic、descriptor等
				bluetoothGatt.discoverServices();
				LogUtility_qcom.myLogDebug(TAG, "Connected to GATT server.");
				// Attempts to discover services after successful connection.

				updateConnectionStatus(CONNECTED, gatt.getDevice());
			} else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
				// Closing releases the handle and clears deviceAddress, so the next connect2 to
				// the same address opens a new connection instead of reusing one; the close inside
				// updateConnectionStatus then finds no handle and returns.
				close();
				updateConnectionStatus(DISCONNECTED, gatt.getDevice());
			}

		}

		// New services discovered
		/** 在调用 discoverServices 后调用
		 * 该方法 可以得到 找到可用的 service(GATT服务)、service对应的UUID、characteristic、descriptor等
		 *
		 * @param gatt   BluetoothGatt 对象
		 * @param status 操作成功与否的整型值
		 */
		// status--->BluetoothGatt.GATT_SUCCESS == 0
		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status) {
			LogUtility_qcom.myLogDebug(TAG, "------------onServicesDiscovered---------------");
			// Services can be looked up only after a successful discovery; a failed discovery is
			// only logged and leaves the status as it is.
			if (status == BluetoothGatt.GATT_SUCCESS) {
				LogUtility_qcom.myLogDebug(TAG, "mBluetoothGatt = " + bluetoothGatt);

				enableTXNotification();
			} else {
				QcomLogUtil.log("onServicesDiscovered received: ", status, TAG);
			}
		}

		// Result of a characteristic read operation
		/**
		 * 该方法可以接收到 调用 readCharacteristic方法读传感器数据
		 * @param gatt   BluetoothGatt 对象
		 * @param characteristic 获取的数据存在这个里面
		 * @param status 操作成功与否的整型值
		 */
		@Override
		public void onCharacteristicRead(BluetoothGatt gatt,
				BluetoothGattCharacteristic characteristic, int status) {
			QcomLogUtil.log("onCharacteristicRead status=", status, TAG);
			if (status == BluetoothGatt.GATT_SUCCESS) {
				broadcastUpdate(BLEService_qcom.ACTION_DATA_AVAILABLE,
						characteristic);
				// Set after broadcastUpdate, and only on success, so a poller that sees true reads
				// a value already stored in the characteristic; a failed read leaves it false and
				// the poller waits until its loop ends.
				readCompleted = true;
			}
		}

		/**
		 * Characteristic从硬件层面发生了改变，那么就会触发此方法，
		 * 但是前提是我们必须要setCharacteristicNotification和设置ENABLE_NOTIFICATION_VALUE
		 *
		 * @param gatt             BluetoothGatt 对象
		 * @param characteristic 改变的对象
		 */
		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt,
				BluetoothGattCharacteristic characteristic) {
			LogUtility_qcom.myLogDebug(TAG, "onCharacteristicChanged");
			// Each notification on the TX characteristic reaches dataCallback and the broadcast
			// through broadcastUpdate.
			broadcastUpdate(BLEService_qcom.ACTION_DATA_AVAILABLE,
					characteristic);
		}

		@Override
		public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
			QcomLogUtil.log("onReadRemoteRssi status=", status, TAG);
			if (rssiCallback != null) {
				// Delivers the result of a readRemoteRssi request to the callback that call
				// stored.
				rssiCallback.onRssi(new RFIDWithUHFBLE.RssiEntity(rssi, status));
			}

			super.onReadRemoteRssi(gatt, rssi, status);
		}

		@Override
		public void onReliableWriteCompleted(BluetoothGatt gatt, int status) {
			LogUtility_qcom.myLogDebug(TAG, "onReliableWriteCompleted");
			super.onReliableWriteCompleted(gatt, status);
		}

		// 当我们开启监听通知setCharacteristicNotification(characteristic, true);后会回调这个方法 一般用于开启notify通道
		@Override
		public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
			LogUtility_qcom.myLogDebug(TAG, "onDescriptorWrite");
			super.onDescriptorWrite(gatt, descriptor, status);
		}

		@Override
		public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
			QcomLogUtil.log("onCharacteristicWrite status=", status, TAG);
			super.onCharacteristicWrite(gatt, characteristic, status);
			// Set whatever the status is, so a failed write still releases the chunk loop in
			// writeRXCharacteristic.
			writeCompleted = true;
		}

		@Override
		public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
			QcomLogUtil.log("onDescriptorRead status=", status, TAG);
			super.onDescriptorRead(gatt, descriptor, status);
		}
	};

	/**
	 * 更新连接状态
	 * @param status
	 * @param device
	 */
	public final void updateConnectionStatus(final ConnectionStatus status, BluetoothDevice device) {
		// 连接断开
		if (status == ConnectionStatus.DISCONNECTED) {
			LogUtility_qcom.myLogDebug(TAG, "连接断开");
			// Every DISCONNECTED report closes the GATT handle, including the one sent by the
			// receiver when Bluetooth turns off.
			close();
		} else {// 连接成功
			LogUtility_qcom.myLogDebug(TAG, "连接成功");
		}

		// The callback fires only on a change, so two DISCONNECTED reports in a row (for example
		// from the state receiver and then the GATT callback) reach it once.
		if (connectionStatus != status) {//状态有改变
			connectionStatus = status;
			if (connectionCallback != null) {
				connectionCallback.getStatus(status, device);
			}
		} else {
			connectionStatus = status;
		}

	}
	/**
	 * 在线程池中延时更新连接状态并回调；没有设置回调时直接更新状态
	 *
	 * @param status
	 * @param device
	 * @param delay
	 */
	public final void setConnectionStatusDelayed(final ConnectionStatus status, final BluetoothDevice device, final int delay) {
		// With no callback set, the status changes at once and the delay is ignored; with a
		// callback, nothing is queued if the status already equals the target at this moment.
		if (connectionCallback != null) {
			if (connectionStatus != status) {
				// The attempt number is captured here. Example: connect2 with the adapter off
				// queues DISCONNECTED after 3000 ms with attempt 1; a second connect2 within those
				// 3 s raises connectAttempt to 2, so the old task skips its report.
				final int attempt = connectAttempt;
				executor.execute(new Runnable() {
					@Override
					public void run() {
						if (delay > 0) {
							SystemClock.sleep(delay);
						}
						// Checked again after the sleep: if the status reached this value
						// meanwhile, or a newer connect attempt started, the callback is skipped.
						if (connectionStatus != status && attempt == connectAttempt) {
							// The status update and the callback both run on a pool thread, not on
							// the caller's thread.
							connectionStatus = status;
							if (connectionCallback != null) {
								connectionCallback.getStatus(status, device);
							}
						}
					}
				});

			}
		} else {
			this.connectionStatus = status;
		}
	}

	// ACTION_GATT_SERVICES_DISCOVERED
	/**
	 * 更新广播
	 * @param action 动作
	 * @param characteristic 设备属性
	 */
	public final void broadcastUpdate(final String action, final BluetoothGattCharacteristic characteristic) {
		final Intent intent = new Intent(action);
		// Only TX values go to handleReceivedData and into EXTRA_DATA; reads of other
		// characteristics, such as the version strings, produce a broadcast carrying only the
		// action.
		if (TX_CHARACTERISTIC_UUID.equals(characteristic.getUuid())) {
			final byte[] txValue = characteristic.getValue();
			intent.putExtra(BLEService_qcom.EXTRA_DATA, characteristic.getValue());
			handleReceivedData(txValue);
		}

		// No broadcast is sent until initialize has stored a context.
		if (context != null) {
			context.sendBroadcast(intent);
		}
	}


	public final void handleReceivedData(byte[] datas) {
		// Null and empty payloads are dropped; a non-empty one is passed to dataCallback on the
		// GATT callback thread.
		if (datas == null) {
			return;
		}
		if (datas.length > 0) {
			if (LogUtility_qcom.isDebug()) {
				LogUtility_qcom.myLogDebug(TAG, "接收到的原始数据:" + StringUtility.bytesHexString(datas,datas.length));
			}
			if(dataCallback!=null){
				dataCallback.receiveBTData(datas);
			}
		}
	}

	/**
	 * 处理 连接 断开
	 * @param device 设备信息
	 */
	public final void handleDisconnect(final BluetoothDevice device) {
		// disconnect only starts an asynchronous disconnect; the callback is told DISCONNECTED
		// here, while connectionStatus is left unchanged until onConnectionStateChange runs
		// updateConnectionStatus.
		disconnect();

		if (connectionCallback != null) {
			connectionCallback.getStatus(DISCONNECTED, device);
		}
	}

	public final void notifyScanResult(final BluetoothDevice device, final int rssi, final byte[] scanRecord) {
		// Called by leScanCallback for each advertisement; results are dropped when no scan
		// callback is set.
		if (scanCallback != null) {
			scanCallback.getDevices(device, rssi, scanRecord);
		}
	}

	public final void doNothing(final String txValue) {
	}

	/**
	 * KEY_DEVICE is the bundle key under which onLeScan stores the found device.
	 */
	public static final String KEY_DEVICE = "device";
	public static final String KEY_RECORD = "record";
	public static final String KEY_RSSI = "rssi";
	public static final String DEVICE_DOES_NOT_SUPPORT_UART = "com.nordicsemi.nrfUART.DEVICE_DOES_NOT_SUPPORT_UART";
	/**
	 * Action of every intent sent by broadcastUpdate; EXTRA_DATA holds the TX bytes when the
	 * characteristic is TX.
	 */
	public static final String ACTION_DATA_AVAILABLE = "com.nordicsemi.nrfUART.ACTION_DATA_AVAILABLE";
	public static final String EXTRA_DATA = "com.nordicsemi.nrfUART.EXTRA_DATA";
	public static final String ACTION_GATT_SERVICES_DISCOVERED = "com.nordicsemi.nrfUART.ACTION_GATT_SERVICES_DISCOVERED";
	public static final String ACTION_GATT_DISCONNECTED = "com.nordicsemi.nrfUART.ACTION_GATT_DISCONNECTED";
	public static final String ACTION_SEARCH_DEVICES = "com.nordicsemi.nrfUART.ACTION_SEARCH_DEVICES";

	/** UART 服务UUID */
	public static final UUID UART_SERVICE_UUID = UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e");
	/** 接收数据 特征UUID */
	public static final UUID RX_CHARACTERISTIC_UUID = UUID.fromString("6e400002-b5a3-f393-e0a9-e50e24dcca9e");
	/** 发送数据 特征UUID */
	public static final UUID TX_CHARACTERISTIC_UUID = UUID.fromString("6e400003-b5a3-f393-e0a9-e50e24dcca9e");
	/** 通用访问服务UUID */
	public static final UUID GENERIC_ACCESS_SERVICE_UUID = UUID.fromString("00001800-0000-1000-8000-00805f9b34fb");
	/** 设备名称 特征UUID */
	public static final UUID DEVICE_NAME_UUID = UUID.fromString("00002a00-0000-1000-8000-00805f9b34fb");
	/**
	 * The descriptor on the TX characteristic that enableTXNotification writes to switch
	 * notifications on.
	 */
	public final static UUID CLIENT_CONFIG_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
	// 设备 版本信息服务
	public final static UUID DEVICE_INFO_SERVICE_UUID = UUID.fromString("0000180a-0000-1000-8000-00805f9b34fb");
	/**
	 * Read by getVersionInfo; getHardwareVersion also reads the hardware revision characteristic.
	 */
	public final static UUID FIRMWARE_REVISION_UUID = UUID.fromString("00002a26-0000-1000-8000-00805f9b34fb");
	public final static UUID HARDWARE_REVISION_UUID = UUID.fromString("00002a27-0000-1000-8000-00805f9b34fb");
	public final static UUID SOFTWARE_REVISION_UUID = UUID.fromString("00002a28-0000-1000-8000-00805f9b34fb");

	/**
	 * Receives each non-empty TX notification payload, called from handleReceivedData on the GATT
	 * callback thread.
	 */
	public interface IDataCallBack {
		/**
		 * 接收 连接RFID蓝牙到的数据
		 * @param data 字节数组
		 */
		public void receiveBTData(byte[] data);
	}

	/**
	 * 获取蓝牙Device地址
	 * @return
	 */
	public String getDeviceAddress() {
		return deviceAddress;
	}

	/**
	 * An inner, non-static class, so it reports through the enclosing instance's status and
	 * address; initialize registers it for adapter state changes.
	 */
	public class BluetoothStateReceiver extends BroadcastReceiver {

		public final String tag = "BluetoothStateReceiver";

		public boolean bluetoothOff = false;

		@Override
		public void onReceive(Context context, Intent intent) {

			if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(intent.getAction())) {
				int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
				switch (state) {
					case BluetoothAdapter.STATE_ON:
						LogUtility_qcom.myLogDebug(tag, "Bluetooth on");
						// bluetoothOff becomes true while Bluetooth is turning off or is off, and
						// false again once it is on.
						bluetoothOff = false;
						break;
					case BluetoothAdapter.STATE_OFF:
						LogUtility_qcom.myLogDebug(tag, "Bluetooth off");
						bluetoothOff = true;
						// The DISCONNECTED report closes the handle and clears deviceAddress; when
						// no address is stored, the callback gets a null device.
						if (getDeviceAddress() != null) {
							updateConnectionStatus(DISCONNECTED, bluetoothAdapter.getRemoteDevice(deviceAddress));
						} else {
							updateConnectionStatus(DISCONNECTED, null);
						}
						break;
					case BluetoothAdapter.STATE_TURNING_ON:

						break;
					// Turning off only sets the flag; the disconnect is reported once STATE_OFF
					// arrives.
					case BluetoothAdapter.STATE_TURNING_OFF:
						bluetoothOff = true;
						break;
					default:
						QcomLogUtil.log("Bluetooth state=", state, tag);
						break;
				}
			}
		}
	}

	/**
	 * 反注册蓝牙状态广播
	 * @return
	 */
	public boolean unregisterStateReceiver() {
		// The guard makes a second call, or a call made before initialize, do nothing; the result
		// is true in every case.
		if (stateReceiver != null && context != null) {
			context.unregisterReceiver(stateReceiver);
			stateReceiver = null;
		}
		return true;
	}
	/**
	 * Initializes a reference to the local Bluetooth adapter.
	 *
	 * @return Return true if the initialization is successful.
	 */
	/**
	 * 初始化UHFBLE服务
	 * @param context 上下文
	 * @return true 或false
	 */
	public boolean initialize(Context context) {
		LogUtility_qcom.myLogDebug(TAG, "初始化蓝牙服务initialize");
		// Fails before anything is stored, so a null context leaves the service as it was.
		if (context == null) {
			LogUtility_qcom.myLogDebug(TAG, "初始化蓝牙服务initialize context==null");
			return false;
		}
		this.context = context;
		// For API level 18 and above, get a reference to BluetoothAdapter through
		// BluetoothManager.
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

		// The receiver is registered once per instance until unregisterStateReceiver clears it; on
		// API 34 and above the overload with RECEIVER_EXPORTED is used.
		if (stateReceiver == null) {
			stateReceiver = new BluetoothStateReceiver();
			if (Build.VERSION.SDK_INT >= 34) {
				context.registerReceiver(stateReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED), Context.RECEIVER_EXPORTED);
			} else {
				context.registerReceiver(stateReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
			}
		}

		return true;
	}

	/**
	 * 设置蓝牙名字
	 * @param name 设备名称
	 * @return 是否成功
	 */
	public boolean setDeviceName(String name) {
		LogUtility_qcom.myLogDebug(TAG, "........setBtName..........");
		boolean ret = false;
		// 名称为空直接返回false
		if (name == null || name.length() == 0) {
			LogUtility_qcom.myLogErr(TAG, "name==null || name.length()==0");
			return ret;
		}

		// When not CONNECTED, the method returns false without writing; true means only that the
		// write was started, and its result arrives later in onCharacteristicWrite.
		if (connectionStatus == CONNECTED) {
			BluetoothGattService accessService = bluetoothGatt.getService(GENERIC_ACCESS_SERVICE_UUID);
			if (accessService == null) {
				LogUtility_qcom.myLogErr(TAG, "RxService==null");
				return ret;
			}
			BluetoothGattCharacteristic nameChar = accessService.getCharacteristic(DEVICE_NAME_UUID);
			if (nameChar == null) {
				LogUtility_qcom.myLogErr(TAG, "RxChar==null");
				return ret;
			}
			nameChar.setValue(name);
			ret = bluetoothGatt.writeCharacteristic(nameChar);
			if (ret) {
				LogUtility_qcom.myLogDebug(TAG, "success");
			} else {
				LogUtility_qcom.myLogErr(TAG, "fail");
			}
		}
		return ret;
	}

	/**
	 * Returns null when not connected or when the device-information service is missing; otherwise
	 * a map with FIRMWARE, HARDWARE and SOFTWARE keys for each characteristic found. It blocks the
	 * caller for up to 20 × 20 ms = 400 ms per read, 1.2 s in all.
	 */
	public HashMap<String, String> getVersionInfo() {
		LogUtility_qcom.myLogDebug(TAG, "........getVersion..........");
		if (connectionStatus == CONNECTED) {
			BluetoothGattService infoService = bluetoothGatt.getService(DEVICE_INFO_SERVICE_UUID);
			if (infoService == null) {
				LogUtility_qcom.myLogErr(TAG, "RxService==null");
				return null;
			}

			BluetoothGattCharacteristic firmwareChar = null;
			firmwareChar = infoService.getCharacteristic(FIRMWARE_REVISION_UUID);
			HashMap<String, String> version = new HashMap<String, String>();
			if (firmwareChar == null) {
				LogUtility_qcom.myLogErr(TAG, "RxService.getCharacteristic(VERSION_FIRMWARE_UUID) ==null");
			} else {

				// Cleared before the request so that only this read's onCharacteristicRead ends
				// the wait.
				readCompleted = false;
				bluetoothGatt.readCharacteristic(firmwareChar);
				for(int i=0;i<20;i++) {
					if(readCompleted==false) {
						try {
							Thread.sleep(20);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}else {
						break;
					}
				}


				// Read after the wait even when it timed out, so the value can be one left from an
				// earlier read or null.
				String firm = firmwareChar.getStringValue(0);
				Log.d(TAG, "........getVersion..........firm="+firm);
				version.put("FIRMWARE", firm);
			}

			BluetoothGattCharacteristic hardwareChar = null;
			hardwareChar = infoService.getCharacteristic(HARDWARE_REVISION_UUID);
			if (hardwareChar == null) {
				LogUtility_qcom.myLogErr(TAG, "RxService.getCharacteristic(VERSION_HARDWARE_UUID) ==null");
			} else {
				readCompleted = false;
				bluetoothGatt.readCharacteristic(hardwareChar);
				for(int i=0;i<20;i++) {
					if(readCompleted==false) {
						try {
							Thread.sleep(20);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}else {
						break;
					}
				}
				String hardware = hardwareChar.getStringValue(0);
				LogUtility_qcom.myLogDebug(TAG, "........getVersion..........hardware="+hardware);
				version.put("HARDWARE", hardware);
			}

			BluetoothGattCharacteristic softwareChar = null;
			softwareChar = infoService.getCharacteristic(SOFTWARE_REVISION_UUID);
			if (softwareChar == null) {
				LogUtility_qcom.myLogErr(TAG, "RxService.getCharacteristic(VERSION_SOFTWARE_UUID) ==null");

			} else {
				readCompleted = false;
				bluetoothGatt.readCharacteristic(softwareChar);
				for(int i=0;i<20;i++) {
					if(readCompleted==false) {
						try {
							Thread.sleep(20);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}else {
						break;
					}
				}
				String soft = softwareChar.getStringValue(0);
				LogUtility_qcom.myLogDebug(TAG, "........getVersion..........soft="+soft);
				version.put("SOFTWARE", soft);
			}

			return version;
		} else {
			return null;
		}
	}

	/**
	 * 获取硬件版本号
	 * @return
	 */
	public String getHardwareVersion() {
		try {
			LogUtility_qcom.myLogDebug(TAG, "........getHardwareVersion..........");
			if (connectionStatus == CONNECTED) {
				BluetoothGattService infoService;
				if ((infoService = bluetoothGatt.getService(DEVICE_INFO_SERVICE_UUID )) == null) {
					LogUtility_qcom.myLogErr(TAG, "2 RxService==null");
					return null;
				}
				BluetoothGattCharacteristic hardwareChar;
				if ((hardwareChar = infoService.getCharacteristic(HARDWARE_REVISION_UUID)) == null || connectionStatus != CONNECTED) {
					LogUtility_qcom.myLogErr(TAG, "RxService.getCharacteristic(VERSION_FIRMWARE_UUID) ==null");
				}
				readCompleted = false;
				bluetoothGatt.readCharacteristic(hardwareChar);
				for (int i = 0; i < 30; i++) {
					if (!readCompleted) {
						SystemClock.sleep(10);
						// Checked on each poll so that a disconnect during the wait ends the
						// method early.
						if (connectionStatus != CONNECTED) {
							return null;
						}
					} else {
						break;
					}
				}
				String hardware = hardwareChar.getStringValue(0);
				LogUtility_qcom.myLogDebug(TAG, "........getVersion..........firm=" + hardware);
				return hardware;
			} else {
				return null;
			}
		} catch (Exception e) {
			LogUtility_qcom.myLogDebug(TAG, "getHardwareVersion ex=" + e.toString());

			return null;
		}
	}

	// -------------------------------------------------------------
	/**
	 * 设置连接状态回调接口
	 *
	 * @param callback the callback function for returning connection status to the
	 *                 caller
	 */
	public void setConnectionCallback(ConnectionStatusCallback<Object> callback) {
		// Used by updateConnectionStatus, setConnectionStatusDelayed and handleDisconnect; null
		// stops status reports.
		this.connectionCallback = callback;
	}

	/**
	 * 创建一个新的GATT连接
	 *
	 * @param address          蓝牙地址
	 * @param statusCallback 连接状态回调
	 */
	public boolean connectWithCallback(String address, ConnectionStatusCallback<Object> statusCallback) {
		LogUtility_qcom.myLogDebug(TAG, "-----------开始连接----------------");
		// The callback is replaced before connecting, so the reports for this attempt go to the
		// new callback.
		connectionCallback = statusCallback;
		return connect2(address);
	}

	/**
	 * Connect to the GATT Server hosted on the Bluetooth LE device.
	 *
	 * @param address The device address of the destination device.
	 * @return Return true if the connection is initiated successfully. The
	 *         connection result
	 *         is reported asynchronously through the
	 *         {@code BluetoothGattCallback#onConnectionStateChange(android.bluetooth.BluetoothGatt, int, int)}
	 *         callback.
	 */
	@SuppressLint("MissingPermission")
	public boolean connect2(String address) {

		LogUtility_qcom.myLogDebug(TAG, "开始连接");
		LogUtility_qcom.myLogDebug(TAG, "connect(final String address=" + address + ")");
		// Raised before any check, so even a rejected call makes delayed reports from earlier
		// attempts stale.
		connectAttempt++;
		if (bluetoothAdapter == null || address == null || address.isEmpty()) {
			LogUtility_qcom.myLogDebug(TAG, "BluetoothAdapter not initialized or unspecified address.");
			return false;
		}

		if (!bluetoothAdapter.isEnabled()) {
			LogUtility_qcom.myLogDebug(TAG, "蓝牙没有启用，不连接！");
			// Because the status is set to CONNECTING first, the CONNECTING call that follows
			// queues nothing when a callback is set, and only DISCONNECTED is reported after 3000
			// ms. Without a callback, both calls set the status at once and it ends as
			// DISCONNECTED.
			connectionStatus = ConnectionStatus.CONNECTING;
			setConnectionStatusDelayed(ConnectionStatus.CONNECTING, bluetoothAdapter.getRemoteDevice(address), 0);
			setConnectionStatusDelayed(ConnectionStatus.DISCONNECTED, bluetoothAdapter.getRemoteDevice(address), 3000);
			return false;
		}

		// Previously connected device. Try to reconnect.
		//连接过，重新尝试连接
		if (deviceAddress != null && address.equals(deviceAddress) && bluetoothGatt != null) {
			LogUtility_qcom.myLogDebug(TAG, "Trying to use an existing mBluetoothGatt for connection.");
			connectionStatus = ConnectionStatus.CONNECTING;
			setConnectionStatusDelayed(ConnectionStatus.CONNECTING, bluetoothAdapter.getRemoteDevice(address), 0);
			deviceAddress = address;
			// scanning is static, so no scan runs here when one is already active; startScan
			// replaces scanCallback with this empty callback, and it stays in place after
			// stopScan.
			if (!scanning) {
				LogUtility_qcom.myLogDebug(TAG, "startBTScan....");
				startScan(new ScanBTCallback() {
					@Override
					public void getDevices(BluetoothDevice device, int rssi, byte[] scanRecord) {

					}
				});
				// Blocks the calling thread for 2 s while the scan runs, before the connect is
				// attempted.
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

		// getRemoteDevice builds a device object from the address without contacting it.
		final BluetoothDevice device = bluetoothAdapter.getRemoteDevice(address);
		if (device == null) {
			Log.w(TAG, "Device not found.  Unable to connect.");
			return false;
		}
		// As in the disabled-adapter branch, setting CONNECTING directly here means the call below
		// queues nothing when a callback is set.
		connectionStatus = ConnectionStatus.CONNECTING;

		setConnectionStatusDelayed(ConnectionStatus.CONNECTING, bluetoothAdapter.getRemoteDevice(address), 0);
		if (!scanning) {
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
		// Releases any earlier handle so that only one BluetoothGatt is held; close also clears
		// deviceAddress, which is set again below.
		close();
		// autoConnect is false; true here means only that the attempt started, and the outcome
		// arrives in onConnectionStateChange.
		bluetoothGatt = device.connectGatt(context, false, gattCallback);
		LogUtility_qcom.myLogDebug(TAG, "Trying to create a new connection.");
		deviceAddress = address;
		return true;
	}

	/**
	 * Disconnects an existing connection or cancel a pending connection. The
	 * disconnection result
	 * is reported asynchronously through the
	 * {@code BluetoothGattCallback#onConnectionStateChange(android.bluetooth.BluetoothGatt, int, int)}
	 * callback.
	 */
	public void disconnect() {
		// The handle stays open after this call; onConnectionStateChange closes it when the
		// disconnect completes.
		if (bluetoothAdapter == null || bluetoothGatt == null) {
			LogUtility_qcom.myLogDebug(TAG, "BluetoothAdapter not initialized");
			return;
		}
		bluetoothGatt.disconnect();
	}

	/**
	 * After using a given BLE device, the app must call this method to ensure
	 * resources are
	 * released properly.
	 */
	public void close() {
		// A second call finds the handle null and returns, so close can be called repeatedly.
		if (bluetoothGatt == null) {
			return;
		}
		LogUtility_qcom.myLogDebug(TAG, "mBluetoothGatt closed");
		deviceAddress = null;
		bluetoothGatt.close();
		bluetoothGatt = null;
	}

	/**
	 * Request a read on a given {@code BluetoothGattCharacteristic}. The read
	 * result is reported
	 * asynchronously through the
	 * {@code BluetoothGattCallback#onCharacteristicRead(android.bluetooth.BluetoothGatt, android.bluetooth.BluetoothGattCharacteristic, int)}
	 * callback.
	 *
	 * @param characteristic The characteristic to read from.
	 */
	public boolean readCharacteristic(BluetoothGattCharacteristic characteristic) {
		if (bluetoothAdapter == null || bluetoothGatt == null) {
			Log.w(TAG, "BluetoothAdapter not initialized");
			return false;
		}

		LogUtility_qcom.myLogDebug(TAG, "----mBluetoothGatt.readCharacteristic(characteristic)----");
		return bluetoothGatt.readCharacteristic(characteristic);
	}

	// Enable data reception on TX Characteristic of GATT client profile

	/**
	 * 开启当前RFID指令返回信息通知渠道
	 */
	public void enableTXNotification() {
		LogUtility_qcom.myLogDebug(TAG, "enableTXNotification");
		// Needs the handle and discovered services; it is called from onServicesDiscovered only
		// after a successful discovery.
		BluetoothGattService uartService = bluetoothGatt.getService(UART_SERVICE_UUID);
		if (uartService == null) {
			// A device without the UART service or its TX characteristic is treated as unusable
			// and disconnected.
			handleDisconnect(null);
			return;
		}
		BluetoothGattCharacteristic TxChar = uartService.getCharacteristic(TX_CHARACTERISTIC_UUID);
		if (TxChar == null) {
			handleDisconnect(null);
			return;
		}
		// Enabling locally only lets the Android stack deliver notifications; writing the
		// descriptor below asks the device to send them, and both steps are needed.
		bluetoothGatt.setCharacteristicNotification(TxChar, true);

		BluetoothGattDescriptor descriptor = TxChar.getDescriptor(CLIENT_CONFIG_UUID);
		descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);

		bluetoothGatt.writeDescriptor(descriptor);

	}

	/**
	 * Send data to connected Bluetooth Device.
	 * The sending result is notified asynchronously through the
	 * {@code BluetoothGattCallback#onCharacteristicWrite(android.bluetooth.BluetoothGatt, android.bluetooth.BluetoothGattCharacteristic, int)}
	 * callback.
	 */

	/**
	 * 以特定的命令向RFID连接的蓝牙发送数据
	 * @param data 发送的数据
	 * @param errmsg 错误信息字符串
	 * @return 是否发送成功
	 */
	public synchronized boolean writeRXCharacteristic(byte[] data, String[] errmsg) {

		// Synchronized, so chunks from concurrent callers do not interleave; errmsg must be
		// non-null with at least one element, and errmsg[0] holds the reason on failure and an
		// empty string on success.
		try {
			errmsg[0] = "";
			if (data == null || data.length == 0) {
				String msg = "writeRXCharacteristic data=null";
				LogUtility_qcom.myLogDebug(TAG, msg);
				errmsg[0] = msg;
				return false;
			}
			if (LogUtility_qcom.isDebug()) {
				LogUtility_qcom.myLogDebug(TAG, "写入的原始数据 writeRXCharacteristic data="+StringUtility.bytesHexString(data,data.length));
			}
			// Data is rejected unless connected, before any lookup on the GATT handle.
			if (connectionStatus != CONNECTED) {
				errmsg[0] = "mConnectionState=" + connectionStatus;
				LogUtility_qcom.myLogErr(TAG, "mConnectionState=" + connectionStatus);
				return false;
			}
			if (bluetoothGatt == null) {
				return false;
			}
			BluetoothGattService uartService = bluetoothGatt.getService(UART_SERVICE_UUID);
			if (uartService == null) {
				String msg = "BluetoothGattService == null";
				LogUtility_qcom.myLogErr(TAG, msg);
				errmsg[0] = msg;
				return false;
			}
			BluetoothGattCharacteristic RxChar = uartService.getCharacteristic(RX_CHARACTERISTIC_UUID);
			if (RxChar == null) {
				String msg = "BluetoothGattCharacteristic == null";
				LogUtility_qcom.myLogErr(TAG, msg);
				errmsg[0] = msg;
				// A missing RX characteristic starts a disconnect as well as failing this write.
				handleDisconnect(null);
				return false;
			}

			int i, size, len = 0;
			boolean iswrite = false;
			// Rounds up. Example: 45 bytes with chunkSize 20 gives 45 / 20 = 2, and the remainder
			// 5 adds one, so 3 chunks: 0–19, 20–39 and 40–44.
			size = data.length / chunkSize + (data.length % chunkSize > 0 ? 1 : 0);

			for (i = 0; i < size; i++) {
				byte[] chunk;
				// True only for a short final chunk, which is cut at the end of the data.
				if (data.length < (i * chunkSize + chunkSize)) {
					chunk = Arrays.copyOfRange(data, i * chunkSize, data.length);
				} else {
					chunk = Arrays.copyOfRange(data, i * chunkSize, i * chunkSize + chunkSize);
				}
				LogUtility_qcom.myLogDebug(TAG, "分段写数据="+StringUtility.bytesHexString(chunk,chunk.length));
				RxChar.setValue(chunk);

				// The first chunk goes out at once unless an earlier write is still pending. Each
				// later chunk first polls writeCompleted, set by onCharacteristicWrite, sleeping
				// 1 ms per try for at most chunkSize tries (about 20 ms). After that it writes
				// anyway. Changing chunkSize therefore also changes this wait.
				if (i > 0 || !writeCompleted) {
					len = 0;
					while (len < chunkSize) {
						if (writeCompleted) {
							break;
						} else {
							try {
								Thread.sleep(1);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							len++;
						}
					}
					LogUtility_qcom.myLogDebug(TAG, "写入耗时:" + len);
				}

				// Cleared before each write so that the next chunk waits for this write's
				// onCharacteristicWrite.
				writeCompleted = false;
				// Checked again because a GATT callback on another thread may have closed the
				// handle during the wait.
				if(bluetoothGatt==null){// 连接可能已被关闭
					return false;
				}
				iswrite = bluetoothGatt.writeCharacteristic(RxChar);
				if (!iswrite) {
					// The message counts the chunks already written; the chunks after the failed
					// one are not sent.
					String msg = "写入数据失败,总次数" + size + " 完成次数:" + i;
					errmsg[0] = msg;
					LogUtility_qcom.myLogDebug(TAG, msg);
					LogUtility_qcom.myLogDebug(TAG, "失败数据:"+StringUtility.bytesHexString(data,data.length));
					break;
				}
			}
			if (!iswrite) {
				// After a failed write the method pauses 100 ms before returning false.
				SystemClock.sleep(100);
			}
			if(LogUtility_qcom.isDebug()){
				LogUtility_qcom.myLogDebug(TAG, "写入数据完成 write TXchar - status=" + iswrite);
			}
			return iswrite;
		} catch (Exception ex) {
			errmsg[0] = "ex=" + ex.toString();

			LogUtility_qcom.myLogErr(TAG, "writeRXCharacteristic exception=" + ex.toString());
			return false;
		}

	}

	public boolean readRemoteRssi(RFIDWithUHFBLE.IRssiCallback rssiCallback) {
		// The callback is stored even when no request is made; the result arrives in
		// onReadRemoteRssi.
		this.rssiCallback = rssiCallback;
		if (bluetoothGatt != null) {
			if(BLEService_qcom.this.getConnectionStatus() == CONNECTED) {
				return bluetoothGatt.readRemoteRssi();
			}
		}

		return false;
	}

	/**
	 * Static, so one flag covers every instance; connect2 reads it to decide whether to run its
	 * own short scan.
	 */
	public static boolean scanning = false;// 扫描状态

	/**蓝牙监听接口*/
	public BluetoothAdapter.LeScanCallback leScanCallback = new BluetoothAdapter.LeScanCallback() {

		@Override
		public void onLeScan(BluetoothDevice device, final int rssi, byte[] scanRecord) {

					final Bundle extras = new Bundle();
					extras.putParcelable(KEY_DEVICE, device);
					notifyScanResult(device, rssi, scanRecord);
		}
	};
	/**
	 * 开始蓝牙设备扫描
	 * @param callback 扫描回调
	 */
	public void startScan(ScanBTCallback callback) {
		// The callback and flag are set even when the adapter is null, in which case no scan
		// actually starts.
		scanCallback = callback;
		scanning = true;
		if (bluetoothAdapter != null) {
			LogUtility_qcom.myLogDebug(TAG, "startBTScan begin");
			bluetoothAdapter.startLeScan(leScanCallback);
		}
	}

	/**
	 * 设置数据回调函数
	 * @param callback 回调类
	 */
	public void setDataCallback(IDataCallBack callback) {
		dataCallback = callback;
	}

	/**
	 * 获取蓝牙连接状态
	 * @return 对应的状态
	 */
	public ConnectionStatus getConnectionStatus() {
		return connectionStatus;
	}

	/**
	 * 停止蓝牙扫描
	 */
	public void stopScan() {
		// Clears the flag even when no adapter exists, so connect2 will scan again on its next
		// call.
		scanning = false;
		if (bluetoothAdapter != null) {
			bluetoothAdapter.stopLeScan(leScanCallback);
		}
	}
}
