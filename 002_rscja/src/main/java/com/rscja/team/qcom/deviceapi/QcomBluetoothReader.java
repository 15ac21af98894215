/*
 * Drives a Bluetooth reader through a BLEService_qcom using request/reply frames. init creates and
 * initializes the service, and a connect call then registers a BleDataCallback. That callback
 * appends each incoming byte chunk to an RxDataHandler buffer and, if a listener is set, hands the
 * chunk to it as well. Command methods build a request with UhfProtocolParser, and sendAndReceive
 * clears the buffer, sends the frame and reads back one reply frame within a timeout. A null reply
 * makes a method return false, -1 or null, and otherwise the parser decodes the reply's data.
 */
package com.rscja.team.qcom.deviceapi;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.util.Log;

import com.rscja.deviceapi.BluetoothReader;
import com.rscja.deviceapi.entity.BarcodeResult;
import com.rscja.deviceapi.interfaces.ConnectionStatus;
import com.rscja.deviceapi.interfaces.ConnectionStatusCallback;
import com.rscja.deviceapi.interfaces.IBluetoothReader;
import com.rscja.deviceapi.interfaces.KeyEventCallback;
import com.rscja.deviceapi.interfaces.ScanBTCallback;
import com.rscja.team.qcom.deviceapi.protocol.ProtocolBase;
import com.rscja.team.qcom.datahandle.frame.ReceivedFrame;
import com.rscja.team.qcom.datahandle.RxDataHandler;
import com.rscja.team.qcom.service.BLEService_qcom;
import com.rscja.team.qcom.utility.LogUtility_qcom;

import java.util.HashMap;

/**
 * Process-wide singleton; all calls share one BLE service and one receive buffer, so
 * request/reply exchanges are serialized on this instance.
 */
public class QcomBluetoothReader implements IBluetoothReader {
	/**
	 * Created lazily by getInstance; the constructor is protected, so subclasses can still create
	 * their own instances.
	 */
	private static QcomBluetoothReader single = null;

	private String TAG = "DeviceAPI_BluetoothReader";
	
	protected BLEService_qcom mService = null;;
	protected Context context = null;
	/**
	 * Holds -1 until setBarcodeDataContainType succeeds, then 1 or 0. getBarcodeDataContainType
	 * does not update it, and only startScanBarcode reads it.
	 */
	protected int isBarcodeDataContainType = -1;


	private BluetoothReader.OnDataChangeListener onDataChangeListener = null;
	
	/**
	 * Default timeout for sendAndReceive; scanBarcodeToBytes uses 3000 and getSTM32Version uses
	 * 300 instead.
	 */
	protected int TimeOut = 1000;

	protected UhfProtocolParser uhfProtocolParse = null;
	/**
	 * One callback object is reused for every connect, so all received data goes to the same
	 * RxDataHandler.
	 */
	private BleDataCallback bataCallBack=new BleDataCallback();

	private ProtocolBase uhfProtocolParseBase = new ProtocolBase();
	protected RxDataHandler uhfRxBLEDataHandle = null;

	protected QcomBluetoothReader() {
		uhfProtocolParse = UhfProtocolParser.getInstance();
		// The handler receives this reader as its owner and null as its second argument.
		uhfRxBLEDataHandle = new RxDataHandler(this,null);
	}

	/**
	 * The first call builds the instance and later calls return that same object. It takes no
	 * context, so init must still be called before connecting.
	 */
	public static synchronized QcomBluetoothReader getInstance() {
		if (single == null) {
			synchronized (QcomBluetoothReader.class) {
				if (single == null) {
					single = new QcomBluetoothReader();
				}
			}
		}
		return single;
	}

	/**
	 * A second init reuses the existing service and only initializes it again. A failed initialize
	 * is logged but not reported, so init still returns true.
	 */
	private void service_init(Context context) {
		if (mService == null)
			mService = new BLEService_qcom();
		if (mService.initialize(context)) {
			LogUtility_qcom.myLogDebug(TAG, "mService.initialize   ok");

		} else
			LogUtility_qcom.myLogDebug(TAG, "mService.initialize   fail");
	}


	protected DeviceAPI getDeviceAPI() {
		return DeviceAPI.getInstance();
	}

	@Override
	public boolean init(Context context) {
		this.context = context;
		
		// Without a default adapter the service is never created on first use, so connect, scan
		// and disconnect then do nothing.
		if (BluetoothAdapter.getDefaultAdapter() == null) {
			return false;
		}
		Log.d(TAG, "init");
		
		service_init(context);
		
		return true;
	}

	@Override
	public boolean free() {	
		// Closes, stops scanning and disconnects, in that order. mService is not cleared, so later
		// calls repeat this and return true again.
		if(mService!=null)
		{
			mService.close();
			mService.stopScan();
			mService.disconnect();
			return true;
		}
		return false;
	}

	// 搜索蓝牙设备

	/**
	 * 搜索BTDevice
	 * 
	 * @param callback 回调
	 */

	@Override
	public void startScanBTDevices(ScanBTCallback callback) {
		if(mService!=null)
			mService.startScan(callback);
	}

	/**
	 * 停止搜索BTDevice
	 */
	@Override
	public void stopScanBTDevices() {
		if(mService!=null)
			mService.stopScan();
	}

	@Override
	public void setConnectionStatusCallback(ConnectionStatusCallback<Object> connectionStatusCallback)
	{
		mService.setConnectionStatusCallback(connectionStatusCallback);
	}
	/**
	 * open connect BTDeviceConfig <address>
	 * 
	 * @param address
	 */
	@Override
	public void connect(String address,ConnectionStatusCallback<Object> connectionStatusCallback) {
		// A null address, or init never having run, makes this a silent no-op. The data callback
		// is registered only after the connect request is issued.
		if (address != null && mService!=null) {
			mService.connect(address,connectionStatusCallback);
			mService.setDataCallBack(bataCallBack);
		}
	}
	
	@Override
	public void setKeyEventCallback(KeyEventCallback keyEventCallback) {
		if(uhfRxBLEDataHandle!=null)
			uhfRxBLEDataHandle.setKeyEventCallback(keyEventCallback);
	}


	@Override
	public boolean openLed() {
		// A null frame means the send failed or no reply came in time; both give false here, as in
		// the other command methods.
		ReceivedFrame received =sendAndReceive(uhfProtocolParse.openLedSendData(),TimeOut);
		if(received!=null){
			return uhfProtocolParse.parseOpenLedData(received.data);
		}
		return false;
	}

	@Override
	public boolean closeLed() {
		ReceivedFrame received =sendAndReceive(uhfProtocolParse.closeLedSendData(),TimeOut);
		if(received!=null){
			return uhfProtocolParse.parseCloseLedData(received.data);
		}
		return false;
	}

	@Override
	public boolean blinkOfLed(int durationOn, int durationOff, int count) {
		ReceivedFrame received =sendAndReceive(uhfProtocolParse.blinkOfLedSendData(durationOn, durationOff, count),TimeOut);
		if(received!=null){
			return uhfProtocolParse.parseBlinkOfLedData(received.data);
		}
		return false;
	}

	@Override
	public void disconnect() {
		if(mService!=null){
			mService.disconnect();
		}
	}

	@Override
	public ConnectionStatus getConnectStatus() {
		if(mService!=null)
			return mService.getConnectStatus();
		else
			return ConnectionStatus.DISCONNECTED;
	}
	/**
	 * 获取电池电量<br>
	 * 
	 * @return >=0:电量, -1:获取电量失败
	 */
	@Override
	public synchronized int getBattery() {
		ReceivedFrame received =sendAndReceive(uhfProtocolParse.getBatterySendData(),TimeOut);
		if(received!=null){
			return uhfProtocolParse.parseBatteryData(received.data);
		}
		
		return -1;
	}
	@Override
	public synchronized boolean setBeep(boolean isOn) {
		ReceivedFrame received =sendAndReceive(uhfProtocolParse.getBeepSendData(isOn),TimeOut);
		if(received!=null){
			return uhfProtocolParse.parseBeepData(received.data);
		}
		return false;
	}

	@Override
	public boolean triggerBeep(int durationTime) {
		LogUtility_qcom.myLogDebug(TAG, "triggerBeep durationTime=" + durationTime);
		ReceivedFrame received =sendAndReceive(uhfProtocolParse.setBeepTimeOfDurationSendData(durationTime),TimeOut);
		if(received!=null){
			return uhfProtocolParse.parseSetBeepTimeOfDuration(received.data);
		}
		return false;
	}
	@Override
	public synchronized String scanBarcode() {
		byte[] barcodeBuf = scanBarcodeToBytes();
		if (barcodeBuf != null) {
			// Bytes become a String using the platform default charset, with no explicit encoding.
			return new String(barcodeBuf);
		}
		return null;
	}

	@Override
	public synchronized byte[] scanBarcodeToBytes() {
		// Barcode replies get 3000 instead of TimeOut. On no reply a cancel frame is sent without
		// waiting for an answer, and null is returned.
		ReceivedFrame received =sendAndReceive(uhfProtocolParse.getScanBarcodeSendData(),3000);
		if (received != null) {
			byte[] resultData = uhfProtocolParse.parseBarcodeData(received.data);
			return resultData;
		}else{
			byte[] cancelData=uhfProtocolParse.getCancelScanBarcodeSendData();
			sendData(cancelData);
		}
		return null;
	}
	
	@Override
	public boolean setBarcodeDataContainType(boolean isContainData) {
		
		ReceivedFrame received =sendAndReceive(uhfProtocolParse.setBarcodeDataContainTypeSendData(isContainData),TimeOut);
		if(received!=null){
			boolean ret=uhfProtocolParse.parseSetBarcodeDataContainTypeData(received.data);
			if (ret) {
				// The cached type changes only when the reader confirms the setting, so a failed
				// call leaves the previous value in place.
				isBarcodeDataContainType = isContainData ? 1 : 0;
			}
			return ret;
		}
		return false;
	}
	
	@Override
	public int getBarcodeDataContainType() {
		
		ReceivedFrame received =sendAndReceive(uhfProtocolParse.getBarcodeDataContainTypeSendData(),TimeOut);
		if(received!=null){
			return uhfProtocolParse.parseGetBarcodeDataContainTypeData(received.data);
		}
		return -1;
	}
	
	@Override
	public BarcodeResult startScanBarcode() {
		byte[] barcodeBuf = scanBarcodeToBytes();
		if(barcodeBuf != null) {
			// With value 1, BarcodeResult.build decodes the type from the bytes. For 0 or -1, the
			// raw bytes are wrapped with null for the other two fields.
			if (isBarcodeDataContainType == 1) {//当前设备支持获取条码类型
				return BarcodeResult.build(barcodeBuf);
			} else {
				return new BarcodeResult(null, barcodeBuf, null);
			}
		}
		return null;
	}
	
	@Override
	public boolean setParameter(byte[] parameterProgram, byte[] parameterBuf) {
		
		ReceivedFrame received =sendAndReceive(uhfProtocolParse.setParameterSendData(parameterProgram, parameterBuf),TimeOut);
		if(received!=null){
			return uhfProtocolParse.parseSetParameterData(received.data,parameterProgram,parameterBuf);
		}
		return false;
	}

	@Override
	public byte[] getParameter(byte[] parameterProgram) {
		
		ReceivedFrame received =sendAndReceive(uhfProtocolParse.getParameterSendData(parameterProgram),TimeOut);
		if(received!=null){
			return uhfProtocolParse.parseGetParameterData(received.data, parameterProgram);
		}
		return null;
	}
	
	
	/**
	 * 发送数据，并接收应答数据
	 * 
	 * @param sendData
	 * @param timeout
	 * @return
	 */
	protected synchronized ReceivedFrame sendAndReceive(byte[] sendData, int timeout) {
		if (sendData == null) {
			return null;
		}
		// Clearing the buffer first means an earlier reply that arrived late is not read as the
		// answer to this request.
		cleanCache();
		if (!sendData(sendData))
			return null;

		// the expected reply length is derived from byte 4 of the request frame
		int length = (sendData[4] & 0xFF) + 1;
		
		ReceivedFrame data = uhfRxBLEDataHandle.readFrame(length, timeout);
		return data;
	}
	
	void cleanCache(){
		uhfRxBLEDataHandle.clearCache();
	}
	
	@Override
	public void setOnDataChangeListener(BluetoothReader.OnDataChangeListener listener) {
		onDataChangeListener = listener;
	}



	@Override
	public synchronized boolean sendData(byte[] data) {
		// The one-element array is an out-parameter for an error message, which this method
		// ignores; only the boolean result is returned.
		String[] errInfo = new String[1];
		if(mService.sendData(data,errInfo))
		return true;
		return false;
	}



	@Override
	public boolean setRemoteBluetoothName(String name) {

		if(mService!=null)
			return mService.setRemoteBluetoothName(name);
		return false;
	}

	@Override
	public synchronized String getSTM32Version() {
		
		// Uses a 300 timeout, far shorter than the default TimeOut of 1000.
		ReceivedFrame received =sendAndReceive(uhfProtocolParse.getSTM32VersionSendData(),300);
		if(received!=null){
			return uhfProtocolParse.parseSTM32VersionData(received.data);
		}
		return null;
	}



	@Override
	public HashMap<String, String> getBluetoothVersion()
	{
		if(mService!=null)
			return mService.getBluetoothVersion();
		return null;
	}
	
	@Override
	public synchronized String getBleHardwareVersion()
	{
		if(mService!=null)

			return mService.getBleHardwareVersion();
		return null;
	}


	/**
	 * open connect BTDeviceConfig <address>
	 *
	 * @param address
	 */
	@Override
	public void connect(String address) {
		if (address != null && mService!=null) {
			mService.connect(address);
			mService.setDataCallBack(bataCallBack);
		}
	}

	/**
	 * Null chunks are dropped. Each other chunk is buffered for readFrame before the listener sees
	 * it, so the listener gets the same bytes that replies are parsed from.
	 */
	class BleDataCallback implements BLEService_qcom.IDataCallBack {

		@Override
		public void receiveBTData(byte[] data) {
			if(data!=null){
				uhfRxBLEDataHandle.addData(data);//保存到驱动缓存数据
				
				if(onDataChangeListener!=null)
					onDataChangeListener.receive(data);
			}
		}

	}
	/**
	 * Returns null until init has created the service; after that the service supplies the
	 * address.
	 */
	public String getBluetoothDeviceAddress()
	{
		if(mService==null)
			return null;

		return mService.getBluetoothDeviceAddress();
	}
}
