/*
 * Drives a Bluetooth LE handheld reader through one shared instance: init creates and initializes
 * the BLE service, and connect registers BleDataCallback so each received byte array goes into the
 * UhfRxBleDataHandle and then to an optional listener. Almost every command method follows the
 * same path: the protocol parser builds a frame, sendAndReceive clears the handle's buffered
 * replies, writes the frame, blocks until a reply keyed by frame byte 4 plus one arrives or the
 * timeout passes, and the parser decodes that reply. Barcode scanning runs in single, blink or
 * trigger mode, and scanMode records which one so stopScanBarcode sends the matching stop command.
 * Static flags cache whether barcode data carries identifier prefixes, and they are re-read from
 * the device whenever they are reset to -1.
 */
package com.rscja.team.qcom.deviceapi;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

import com.rscja.custom.QcomLogUtil;
import com.rscja.deviceapi.BluetoothReader;
import com.rscja.deviceapi.RxWifi;
import com.rscja.deviceapi.entity.BarcodeResult;
import com.rscja.deviceapi.interfaces.ConnectionStatus;
import com.rscja.deviceapi.interfaces.IBluetoothReader;
import com.rscja.deviceapi.interfaces.KeyEventCallback;
import com.rscja.team.qcom.service.BLEService_qcom;
import com.rscja.team.qcom.uhfhandler.UhfDataHandleBase.CmdInfo;
import com.rscja.team.qcom.uhfhandler.UhfRxBleDataHandle;
import com.rscja.team.qcom.utility.LogUtility_qcom;
import com.rscja.utility.StringUtility;

import java.util.Arrays;
import java.util.HashMap;

public class BluetoothReaderImpl implements IBluetoothReader {
	private  String TAG = "DeviceAPI_BluetoothReader";
	protected BLEService_qcom mService = null;
	protected Context context = null;
	
	/**
	 * Scan timeout cache in ms. -1 means the device has not been asked yet, -2 means the query
	 * failed, 0 means the device reported zero and the 3000 ms default applies, and a positive
	 * value replaces that default.
	 */
	protected int barcodeScanTimeOut = -1;
	private BluetoothReader.OnDataChangeListener onDataChangeListener = null;
	/**
	 * Reply timeout in ms used by ordinary commands. Scans and mode changes pass their own values.
	 */
	protected int TimeOut = 1000;
	protected UhfProtocolParserQcom uhfProtocolParse = null;
	private BleDataCallback dataCallBack = new BleDataCallback();
	private Barcode1DQcom.UhfProtocolParser uhfProtocolParseBase = new Barcode1DQcom.UhfProtocolParser();
	protected UhfRxBleDataHandle uhfRxBLEDataHandle = null;
	private int SCANMODE_BLINK_MODE = 1;
	private int SCANMODE_SINGLE = 2;
	private int SCANMODE_TRIGGLE_MODE = 3;
	/**
	 * Starts at SCANMODE_SINGLE. It is volatile because stopScanBarcode reads it without taking
	 * the lock that the scan methods hold.
	 */
	private volatile int scanMode = 2;
	
    /**
     * Shared cache for both flags: -1 means re-query before the next scan, 0 means no identifier,
     * 1 means a single-character identifier, and -2 means any other answer. Only a value of 1
     * makes BarcodeResult treat the data as prefixed.
     */
    public static int isBarcodeDataContainSSIID = -1;
    public static int isBarcodeDataContainCodeID = -1;
    public static RxWifi rxWifi;
    /**
     * Set for the whole blocking single scan so that a second call returns null at once and
     * stopScanBarcode knows a cancel is needed.
     */
    private volatile boolean isScaning = false; // 正在单次扫码中

    
    /**
     * Passed to the service on connect. It receives every notification from the reader.
     */
    public class BleDataCallback implements BLEService_qcom.IDataCallBack
    {
		@Override
		public void receiveBTData(byte[] data) {
			if(data == null) return;
			
			// The handle must see the bytes, because sendAndReceive waits on the handle's buffered
			// replies. The listener only gets a raw copy afterwards.
			uhfRxBLEDataHandle.receive(data);
			
			if(onDataChangeListener != null)
				onDataChangeListener.receive(data);
			
		}
   }
    
    
	private static BluetoothReaderImpl single = null;
	/**
	 * Protected rather than private, so subclasses can build on it, while other callers go through
	 * getInstance.
	 */
	protected BluetoothReaderImpl()
	{
		uhfProtocolParse = UhfProtocolParserQcom.getInstance();
		uhfRxBLEDataHandle = new UhfRxBleDataHandle(this,null);
	}
	public static synchronized BluetoothReaderImpl getInstance() 
	{
		if(single == null)  
		{  
            synchronized (BluetoothReaderImpl.class)
            {   
                if (single == null)
                {  
    				single = new BluetoothReaderImpl();  
                }  
            }  
        } 
		return single;
	}
	
    protected DeviceAPI getDeviceAPI()
	{
		return DeviceAPI.getInstance();
	}
	
    /**
     * Reads parameter 0x88 and scales its single byte by 100. A byte of 30 gives 3000 ms, and 255
     * gives 25500, which is capped at 10000. A missing reply gives -1.
     */
    private int getBarcodeTimeOut()
    {
		byte[] key = new byte[1];
		key[0]=(byte) 0x88;
		byte[] ret = getParameter(key);
		if(ret == null || ret.length == 0) return -1;
			
    	int v = ((int)ret[0] & 0xFF)*100;
		QcomLogUtil.log("getBarcodeTimeOut timeout=", v,TAG);
		
		if(v > 10000)
			return 10000;
		else
			return v;
    }
	
	/**
	 * Returns false only when the platform has no Bluetooth adapter. A failed service initialize
	 * is logged, but init still returns true.
	 */
	@Override
	public boolean init(Context context)
	{
		this.context = context;
		
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
    
    	if(adapter == null)
    		return false;
    	
    	Log.d(TAG,"init");
		initService(this.context);
		return true;
	}
	
	

	/**
	 * Unregisters the state receiver, stops any scan and drops the link. It returns false only
	 * when init never ran.
	 */
	@Override
	public boolean free()
	{
		if(mService != null)
		{
			mService.unregisterStateReceiver();
			mService.stopScan();
			mService.disconnect();
			return true;
		}
		
		return false;
	} 
	
	@Override
	public void startScanBTDevices(final com.rscja.deviceapi.interfaces.ScanBTCallback callback) {
		if(mService != null)
			mService.startScan(callback);
	}

	@Override
	public void stopScanBTDevices() {
		if(mService != null)
			mService.stopScan();
	}


	/**
	 * The data callback is registered right after the connect request. Without it, replies would
	 * never reach uhfRxBLEDataHandle and every command would time out.
	 */
	@Override
	public void connect(String address)
	{
		if(address != null && mService != null)
		{
			mService.connect2(address);
	        mService.setDataCallback(dataCallBack);
		}
	}

	/**
	 * Unlike the other service calls, this one has no null check, so init must have run first.
	 */
	@Override
	public void setConnectionStatusCallback(com.rscja.deviceapi.interfaces.ConnectionStatusCallback<Object> callback) 
	{
		mService.setConnectionCallback(callback);
	}
	

	public String getBluetoothDeviceAddress() {
		if(mService == null)
			return null;
		
		return mService.getDeviceAddress();
	}


	public boolean readRemoteRssi(com.rscja.deviceapi.RFIDWithUHFBLE.IRssiCallback callback)
	{
		if(mService == null)
			return false;
		
		return mService.readRemoteRssi(callback);
	}
	
	@Override
	public void connect(final String address,com.rscja.deviceapi.interfaces.ConnectionStatusCallback<Object> callback)
	{
		if(address != null && mService != null)
		{
			mService.connectWithCallback(address, callback);
	        mService.setDataCallback(dataCallBack);
		}
	}

	
	/**
	 * An existing service is reused and only initialized again, so calling init more than once
	 * keeps the same service object.
	 */
	private void initService(Context context)
	{
		if (mService == null)
		{
			mService = new BLEService_qcom();
		}
			
        if (!mService.initialize(context))
        {
        	LogUtility_qcom.myLogDebug(TAG,"mService.initialize   fail");
		}else
		{
			LogUtility_qcom.myLogDebug(TAG,"mService.initialize   ok");
		}
	}

	@Override
	public void setKeyEventCallback(KeyEventCallback callback) 
	{
		if(uhfRxBLEDataHandle != null)
		{
			uhfRxBLEDataHandle.setKeyCallback(callback);
		}	
	}


    /**
     * Each LED command waits up to TimeOut for its reply and reports false when none arrives.
     */
    @Override
    public boolean openLed()
    {
		CmdInfo ret = sendAndReceive(uhfProtocolParse.openLedSendData(),TimeOut);
		if(ret != null)
		{
			return uhfProtocolParse.parseOpenLedData(ret.data);
		}
		return false;
    }
    
    @Override
    public boolean closeLed()
    {
		CmdInfo ret = sendAndReceive(uhfProtocolParse.closeLedSendData(),TimeOut);
		if(ret != null)
		{
			return uhfProtocolParse.parseCloseLedData(ret.data);
		}
		return false;
    }
    
    @Override
    public boolean blinkOfLed(int onTime,int offTime,int blinkNum)
    {
		CmdInfo ret = sendAndReceive(uhfProtocolParse.blinkOfLedSendData(onTime,offTime,blinkNum),TimeOut);
		if(ret != null)
		{
			return uhfProtocolParse.parseBlinkOfLedData(ret.data);
		}
		return false;
    }

	@Override
	public void disconnect() {
		if(mService != null)
			mService.disconnect();
	}

	@Override
	public ConnectionStatus getConnectStatus() {
		if(mService != null)
			return mService.getConnectionStatus();
		return ConnectionStatus.DISCONNECTED;
	}

	
/*************************************************************************************************
Function:get battery capacity
Parameters: 
	None
Return values:
	Get the battery at present, 0 to 100, -1 said that the failure to get 
======================================================================================= 
into: 获取电池容量
参数：
	无
返回值：
	获取现在的电池电量，0 ~ 100 ， -1 表示获取失败
*************************************************************************************************/
	@Override
	public synchronized int getBattery() {
		CmdInfo ret = sendAndReceive(uhfProtocolParse.getBatterySendData(),TimeOut);
		if(ret != null)
		{
			return uhfProtocolParse.parseBatteryData(ret.data);
		}
		return -1;
	}

	
	/*************************************************************************************************
	Function: set beep
	Parameter: 
	boolean: 
	 	 true:turn on 
	     false:turn off
	Rerurn：if succeed return true,else false
=======================================================================================  
	描述：设置蜂鸣器
	参数：
	boolean: 
	 	 true:打开蜂鸣器 
	     false:关闭蜂鸣器
	返回：操作是否成功
	*************************************************************************************************/
	@Override
	public synchronized boolean setBeep( boolean enable) {
		CmdInfo ret = sendAndReceive(uhfProtocolParse.getBeepSendData(enable),TimeOut);
		if(ret != null)
		{
			return uhfProtocolParse.parseBeepData(ret.data);
		}
		return false;
	}
	
	/**
	 * Sends the flags frame built from both arguments, but parses the reply with the same check as
	 * the plain setBeep.
	 */
	public synchronized boolean setBeep(boolean enable, boolean saveToFlash) {
        CmdInfo ret = sendAndReceive(uhfProtocolParse.setFlagsSendData(enable, saveToFlash), TimeOut);
        if (ret != null) {
            return uhfProtocolParse.parseBeepData(ret.data);
        }
        return false;
    }

    /*************************************************************************************************
	Function: get beep status
	Parameter: 
	   None
	Rerurn：the beep status, -1 on failure
	======================================================================================= 
	描述：获取蜂鸣器状态
	参数：
	    无
	返回：蜂鸣器状态，失败返回-1
	*************************************************************************************************/
	@Override
	public int getBeep() {
		CmdInfo ret = sendAndReceive(uhfProtocolParse.getBeepStatusSendData(),TimeOut);
		if(ret != null)
		{
			return uhfProtocolParse.parseBeepStatusData(ret.data);
		}
		return -1;
	}
	
/*************************************************************************************************
	Function:  set trigger beep's duration to control the duration of beep.
	Parameter: 
	 durationTime: the beep duration that you want to set,Interval:0~0xFFFFFFFF  Units: 1ms
	               设置的响声持续时间,取值范围：0~0xFFFFFFFF 单位毫秒(ms)
	Rerurn：if succeed return true,else false
	======================================================================================= 
	描述：触发蜂鸣发声
	参数：
	  	durationTime :蜂鸣器鸣叫的时间,单位毫秒(ms)
	返回：操作是否成功
   
    *************************************************************************************************/
	@Override
	public boolean triggerBeep(int durationTime) {
		QcomLogUtil.log("triggerBeep durationTime=", durationTime,TAG);
		
		CmdInfo ret = sendAndReceive(uhfProtocolParse.setBeepTimeOfDurationSendData(durationTime),TimeOut);
		if(ret != null)
		{
			return uhfProtocolParse.parseSetBeepTimeOfDuration(ret.data);
		}
		
		return false;
	}
	
	/*************************************************************************************************
	Function:read barcode data
	Parameter: 
	    None
	
	Rerurn：if succeed return the data string,else return null
	======================================================================================= 
	描述：读取条码模块条码
	参数：
	    无
	
	返回：读取成功返回条码数据字符串，失败返回null
    *************************************************************************************************/
	@Override
	public synchronized String scanBarcode() {
		// Builds the string with the platform default charset from the bytes left after identifier
		// stripping.
		byte[] data = scanBarcodeToBytes();
		if(data != null)
		return new String(data);
		
		return null;
	}
	
/*************************************************************************************************
	Function:read barcode data
	Parameter: 
	    None
	
	Rerurn：if succeed return the data bytes,else return null
	======================================================================================= 
	描述：读取条码模块条码
	参数：
	    无
	
	返回：读取成功返回条码数据字节，失败返回null
    *************************************************************************************************/
	@Override
	public synchronized byte[] scanBarcodeToBytes()
	{
		// scanBarcodeData has just refreshed the identifier caches. Any cached value other than 1,
		// including -2, is passed as false, so BarcodeResult keeps those bytes as barcode data.
		byte[] data = scanBarcodeData();
		if(data != null)
		{
			int cid = 0;
			int sid = 0;
			
			if(isBarcodeDataContainCodeID == 1)
			{
				cid = 1;
			}
			
			if(isBarcodeDataContainSSIID == 1)
			{
				sid = 1;
			}
			
			BarcodeResult result = BarcodeResult.build(data,cid == 1 ? true : false,sid == 1 ? true : false);
			data = result.getBarcodeBytesData();
			return data;
			
		}
		
		return null;
	} 
	
	/**
	 * Not synchronized itself, but the public scan methods that call it are. isScaning is the
	 * guard that turns away a concurrent single scan.
	 */
	public byte[] scanBarcodeData()
   {
	   	if(isScaning)
       {
       	   LogUtility_qcom.myLogDebug(TAG,"正在扫码...");
       	   return null;
       }
       
       LogUtility_qcom.myLogDebug(TAG,"isBarcodeDataContainSSIID=" +isBarcodeDataContainSSIID +" isBarcodeDataContainCodeID="+isBarcodeDataContainCodeID);
       // Refreshes the identifier caches before scanning so the later BarcodeResult parsing
       // matches the device settings.
       checkBarcodeContainType();
       
       isScaning = true;
       scanMode = SCANMODE_SINGLE;
	    int timeOut = 3000;
	    LogUtility_qcom.myLogDebug(TAG,"barcodeScanTimeOut="+barcodeScanTimeOut);
	
	    // The device is asked only once. For example, a byte of 20 gives 2000 ms, which is stored,
	    // so later scans use 2000 without querying. A failed query stores -2, and every later scan
	    // then uses 3000.
	    if(barcodeScanTimeOut == -1)
	    {
	        int v = getBarcodeTimeOut();
	        QcomLogUtil.log("getBarcodeTimeOut=", v,TAG);
			
	        if(v < 0)
	        {
	            barcodeScanTimeOut = -2;
	        }else{
	            if(v > 0)
	            {
	                timeOut = v;
	            }
	            barcodeScanTimeOut = v;
	        }
	    }else if(barcodeScanTimeOut > 0)
	    {
	        timeOut = barcodeScanTimeOut;
	    }
   	
	
	
    	QcomLogUtil.log("scanBarcodeToBytes  timeOut=", timeOut,TAG);

		// Drops any decode callback left by blink or trigger mode before this single scan starts.
		uhfRxBLEDataHandle.setDecodeCallback((BluetoothReader.DecodeCallback)null);
    	
    	// Uses waitFiltered instead of waitLatest, with the same reply key as sendAndReceive and
    	// the extra argument 2.
    	CmdInfo ret = sendAndReceiveBarcode(uhfProtocolParse.getScanBarcodeSendData(),timeOut);
		// Cleared before the result is checked, so a timed-out scan does not block later scans.
		isScaning = false;
    	if(ret != null)
		{
    		return uhfProtocolParse.parseBarcodeData(ret.data);
			
		}else {
			//取消读条码
			LogUtility_qcom.myLogDebug(TAG,"发送停止扫描");
			
			sendAndReceive(uhfProtocolParse.setBarcodeModeTwoSendData(),1000);
			LogUtility_qcom.myLogDebug(TAG,"发送停止扫描end");
    }
		
		return null;
	}
	
	/**
	 * The decode callback is set even when the enable reply fails, so decodes that arrive anyway
	 * are still delivered.
	 */
	public synchronized boolean startScanBarcodeInBlinkMode(BluetoothReader.DecodeCallback callback)
	{
		checkBarcodeContainType();
		
		scanMode = SCANMODE_BLINK_MODE;
		
		CmdInfo ret = sendAndReceive(uhfProtocolParse.enableBarcodeSendData(),3000);
		uhfRxBLEDataHandle.setDecodeCallback(callback);
		
		if(ret != null)
		{
			return uhfProtocolParse.parseEnableBarcodeData(ret.data);
		}else {
			return false;
		}
	}

	/**
	 * Clears the decode callback whatever the reply, so blink-mode decodes stop being delivered.
	 */
	private synchronized boolean stopBlinkModeScan()
	{
		CmdInfo ret = sendAndReceive(uhfProtocolParse.disableBarcodeSendData(),3000);
		uhfRxBLEDataHandle.setDecodeCallback((BluetoothReader.DecodeCallback)null);
		if(ret != null)
		{
			return uhfProtocolParse.parseDisableBarcodeData(ret.data);
		}else {
			return false;
		}
	}
	
	public synchronized boolean startScanBarcodeInTriggleMode(BluetoothReader.DecodeCallback callback)
	{
		checkBarcodeContainType();
		
		scanMode = SCANMODE_TRIGGLE_MODE;
		
		CmdInfo ret = sendAndReceive(uhfProtocolParse.setBarcodeCheckSendData(),3000);
		uhfRxBLEDataHandle.setDecodeCallback(callback);
		
		if(ret != null)
		{
			return uhfProtocolParse.parseBarcodeCheckData(ret.data);
		}
		else
		{
			return false;
		}
	}

	/**
	 * Sends the single-mode frame to leave trigger mode and detaches the callback whatever the
	 * reply.
	 */
	private synchronized boolean stopTriggerModeScan()
	{
		CmdInfo ret = sendAndReceive(uhfProtocolParse.setBarcodeSingleSendData(),3000);
		uhfRxBLEDataHandle.setDecodeCallback((BluetoothReader.DecodeCallback)null);
		if(ret != null)
		{
			return uhfProtocolParse.parseBarcodeSingleData(ret.data);
		}else {
			return false;
		}
	}
	
    /*************************************************************************************************
	Function:stop barcode scan
	Parameter: 
	    None
	Rerurn：if cancel suceed return true ,else return false
	======================================================================================= 
	描述：停止条码模块扫描
	参数：
	    无
	返回：取消成功返回true，失败返回false
    *************************************************************************************************/
    @Override
    public boolean stopScanBarcode()
    {
    	// Blink and trigger modes have their own stop commands. In single mode, stopping is only
    	// needed while scanBarcodeData is blocked, and it returns true even when nothing was
    	// scanning.
    	if(scanMode == SCANMODE_BLINK_MODE)
    	{
    		return stopBlinkModeScan();
    	}else if(scanMode == SCANMODE_TRIGGLE_MODE){
    		return stopTriggerModeScan();
    	}
		
		if(isScaning)
		{
			// Uses the unsynchronized send because the running scan holds this object's lock
			// inside a synchronized method.
			sendDataNotSyn(uhfProtocolParse.setBarcodeModeTwoSendData());
		
			// Set after the write because sendDataNotSyn itself clears this shared flag first.
			com.rscja.team.qcom.uhfhandler.UhfDataHandleBase.interrupted = true;
			SystemClock.sleep(50);
		}
    	return true;
    }
    
    /*************************************************************************************************
	Function:set whether reading the barcode type identifier
	Parameter: 
	boolean: 
	 	 true:has barcode type identier
	     false:close barcode type identier
	Rerurn：if succeed return true,else false
	======================================================================================= 
	描述：设置是否读取条码类型标志符
	参数：
	boolean: 
	 	 true:读取条码类型标志符
	     false:关闭条码类型标志符。
	返回：操作是否成功
	*************************************************************************************************/
    @Override
	public boolean setBarcodeTypeInSSIID(boolean isEnable)
    {
    	// Writes parameter 0xEE as 1 or 0. After a successful write the SSIID cache is reset, so
    	// the next scan reads the new setting from the device.
    	byte[] key =new byte[1];
    	key[0]= (byte) 0xEE;
    	byte[] value =new byte[1];
    	value[0]=(byte)(isEnable ? 0x01 : 0x00);
		boolean ret = setParameter(key,value);
		if(ret)
		{
			isBarcodeDataContainSSIID = -1;
		}
    	return ret;
    }
    
    @Override
	/*描述：获取是否读取条码类型标志符
	 	 true:读取条码类型标志符
	     false:关闭条码类型标志符。

   
	返回：是否打开条码类型，
	  	0: the barcode not contain ID type
	  	1: Single Char type
	  	1000+the type length : the custom type
	  			Eg:1016 means the length of custom type is 16
	  	-1: failed to read the parameter
	*/
	public int getBarcodeTypeInSSIID()
    {
		byte[] key =new byte[1];
        key[0]= (byte) 0xEE;
        byte[] ret = getParameter(key);
        if(ret == null || ret.length == 0) return -1;
        
        LogUtility_qcom.myLogDebug(TAG,"getBarcodeDataContainType v="+ret[0]);
        
        byte v = ret[0];
        // A reply byte of 0 or 1 maps directly to 0 or 1. checkBarcodeContainType accepts only
        // these two values.
        if(v == 0) return 0;
        if(v == 0x01) return 1;
        
        // Any other value is taken as a custom type whose length sits at byte 5; a shorter reply
        // uses byte 0. A ret[5] of 16 gives 1016. checkBarcodeContainType stores any such
        // result as -2.
        return ret.length > 5 ? 1000+ret[5] : 1000+ret[0];
    }
    
    /**
     * Same mapping as getBarcodeTypeInSSIID, but for parameter 45, where a reply byte of 2 rather
     * than 1 means the identifier is present.
     */
    public int getBarcodeDataCodeIdContainType()
    {
        byte[] key =new byte[1];
        key[0]= (byte) 45;
        byte[] ret = getParameter(key);
        if(ret == null || ret.length == 0) return -1;

        LogUtility_qcom.myLogDebug(TAG,"getBarcodeDataContainType v="+ret[0]);

        byte v = ret[0];
        if(v == 0) return 0;
        if(v == 0x02) return 1;
        // A reply byte of 3 with fewer than six bytes gives 1003. checkBarcodeContainType then
        // caches it as -2.
        return ret.length > 5 ? 1000+ret[5] : 1000+ret[0];
	}
    
    /*************************************************************************************************
	Function:read barcode data
	Parameter: 
	    None
	
	
	Rerurn：if succeed return the data BarcodeResult,else return null
	======================================================================================= 
	描述：读取条码模块条码
	参数：
	    无
	
	返回：读取成功返回条码数据BarcodeResult，失败返回null
    *************************************************************************************************/
	@Override
	public synchronized BarcodeResult startScanBarcode()
	{
		// Same cache handling as scanBarcodeToBytes, but returns the whole BarcodeResult instead
		// of only its barcode bytes.
		if(isScaning)
        {
        	LogUtility_qcom.myLogDebug(TAG,"startScanBarcode正在扫码...");
        	return null;
        }
		
		byte[] data = scanBarcodeData();
		if(data != null)
		{
			int cid = 0;
			int sid = 0;
			
			if(isBarcodeDataContainCodeID == 1)
			{
				cid = 1;
			}
			
			if(isBarcodeDataContainSSIID == 1)
			{
				sid = 1;
			}
			
			return BarcodeResult.build(data,cid == 1 ? true : false,sid == 1 ? true : false);
			
		}
		
		return null;
	}
	
	@Override
	public boolean setParameter(byte[] key, byte[] value)
	{
		// Every exit path pairs this setFlagState(true) with a setFlagState(false), whether the
		// set succeeds, fails or gets no reply.
		setFlagState(true);
    	CmdInfo ret = sendAndReceive(uhfProtocolParse.setParameterSendData(key,value),TimeOut);
    	if(ret != null)
		{
    		boolean r = uhfProtocolParse.parseSetParameterData(ret.data,key,value);
			if(r)
			{
				// Keeps the local timeout cache in step with the device. A value byte of 50 gives
				// 5000 ms, and 120 gives 12000, which is capped to 10000, the same scaling
				// getBarcodeTimeOut uses.
				if(key.length == 1 && ((int)key[0] & 0xFF) == 0x88)
				{
					barcodeScanTimeOut = ((int)value[0] & 0xFF)*100;
	    	    	if(barcodeScanTimeOut > 10000)
	    	    	{
	    	    		barcodeScanTimeOut = 10000;
	    	    	}
				}
				
				// Writing either identifier parameter resets its cache to -1, so
				// checkBarcodeContainType queries the device again before the next scan.
				if(key[0] == (byte)0xEE)//条码类型标志符
				{
					isBarcodeDataContainSSIID = -1;
				}
                if(key[0] == (byte) 45)
                {
                    isBarcodeDataContainCodeID = -1;
                }
			}
			setFlagState(false);
			return r;
		}
		setFlagState(false);
		return false;
    }
	
    /**
     * Sends the repeat frame and checks the reply as if parameter 0x9F had been set to 1 or 0. It
     * returns false when no reply arrives.
     */
    private boolean setFlagState(boolean isclearlist)
    {
    	CmdInfo ret = sendAndReceive(uhfProtocolParse.setBarcodeRepeatSendData(isclearlist),TimeOut);
    	if(ret == null) return false;
    	
    	return uhfProtocolParse.parseSetParameterData(ret.data,new byte[]{(byte) 0x9F},new byte[]{(byte) (isclearlist ? 1 : 0)});
    }
    
    /**
     * Each cache is queried only while it is -1. Any other answer, including a failed read or a
     * 1000-plus custom length, becomes -2, and the device is not asked again until setParameter or
     * setBarcodeTypeInSSIID resets the cache.
     */
    private void checkBarcodeContainType()
    {
        if (isBarcodeDataContainSSIID == -1)//type
        {
            int t = getBarcodeTypeInSSIID();
            QcomLogUtil.log("ContainType=", t, TAG);

            if (t == 0 || t == 1)
            {
                if (t == 1)
                {
                    // When the device reports 1, a repeat frame with false is sent before 1 is
                    // cached.
                    setFlagState(false);
                }

                isBarcodeDataContainSSIID = t;
            } else {
                isBarcodeDataContainSSIID = -2;
            }

        }

        if (isBarcodeDataContainCodeID == -1) {
            int cid = getBarcodeDataCodeIdContainType();

            if (cid == 0 || cid == 1)
            {
                isBarcodeDataContainCodeID = cid;
            } else {
                isBarcodeDataContainCodeID = -2;
            }
        }
    }
    
    /*****************************************************************************************
	Function:get parameters
	Parameter: 
	   key: Parameter values
	Return: If has,return parameter and parameter's values,else rerurn null
	======================================================================================= 
	描述：获得参数
	参数：
	 key: 参数值
	返回：有该参数，返回参数值，不支持该参数或操作失败，返回null

    *****************************************************************************************/
	@Override
	public byte[] getParameter(byte[] key)
	{
		// The read request is built by setRegisterSendData. The parser returns null when the
		// parameter is unsupported or the reply does not match the key.
		CmdInfo ret = sendAndReceive(uhfProtocolParse.setRegisterSendData(key),TimeOut);
		if(ret != null)
		{
			return uhfProtocolParse.parseGetParameterData(ret.data,key);
		}
		return null;
	}
	   
    /**
     * The frame must have at least five bytes, because byte 4 picks the reply to wait for. A byte
     * 4 of 0x10 waits for key 17. Clearing the buffer first stops an earlier stale reply from
     * being matched.
     */
    protected CmdInfo sendAndReceive(byte[] b,int timeout)
    {
        if(b == null ) return null;
        
    	cleanCache();
    	
    	if(sendData(b))
        {
        	return uhfRxBLEDataHandle.waitLatest(((int)b[4] & 0xff) + 1,timeout);
        }else 
        {
        	return null; 
        }
    
    }
    /**
     * Same as sendAndReceive, but waits through the handle's filtered wait with the extra argument
     * 2.
     */
    protected CmdInfo sendAndReceiveBarcode(byte[] b,int timeout)
    {
        if(b == null ) return null;
        
    	cleanCache();
    	
    	if(sendData(b))
        {
        	return uhfRxBLEDataHandle.waitFiltered(((int)b[4] & 0xff) +1,2,timeout);
        } else
        {
        	return null; 
        }
    
    }
    
    void cleanCache()
    {
    	uhfRxBLEDataHandle.clearList();
    }

	@Override
	public void setOnDataChangeListener(BluetoothReader.OnDataChangeListener onDataChangeListener) {
		this.onDataChangeListener = onDataChangeListener;
	}

	/**
	 * Clears the shared interrupted flag before every write, so a cancel from an earlier scan does
	 * not affect this command. The error text from the write is not used.
	 */
	@Override
	public synchronized boolean sendData(byte[] data)
	{
		com.rscja.team.qcom.uhfhandler.UhfDataHandleBase.interrupted = false;
		
		String[] err = new String[1];
	    if(mService == null)
	        return false;
    	if(!mService.writeRXCharacteristic(data, err)) return false;

		return true;
	}
	
	/**
	 * Not synchronized, so it can write while a scan holds the lock. Unlike sendData it
	 * dereferences mService without a check.
	 */
	public boolean sendDataNotSyn(byte[] data)
	{
		com.rscja.team.qcom.uhfhandler.UhfDataHandleBase.interrupted = false;
		
		String[] err = new String[1];
    	if(!mService.writeRXCharacteristic(data, err)) return false;
		
		return true;
	}

	@Override
	public boolean setRemoteBluetoothName(String newName) 
	{
		if(mService == null)
			return false;
		
		return mService.setDeviceName(newName);
	}

	@Override
	public synchronized String getSTM32Version() {
		// The version reply is given only 300 ms, less than the usual TimeOut.
		CmdInfo ret = sendAndReceive(uhfProtocolParse.getSTM32VersionSendData(),300);//获取版本号，超时时间设置为300ms
		if(ret != null)
		{
			return uhfProtocolParse.parseR6VersionData(ret.data);
		}
		   return null;
	}

	@Override
	public HashMap<String, String> getBluetoothVersion() {
		if(mService == null)
			return null;
		
		return mService.getVersionInfo();
	}
	@Override
	public synchronized String getBleHardwareVersion() {
		if(mService == null)
			return null;
		
		return mService.getHardwareVersion();
	}

	/**
	 * Reads user setting 23. The reply must be exactly three bytes of key, length and value, as
	 * getUserSetting parses them. For example [23,1,1] returns 1, and any other shape returns -1.
	 */
	public synchronized int getKeyMode() {
		CmdInfo ret = sendAndReceive(uhfProtocolParse.setUserSettingSendData((byte) 23),TimeOut);
		if(ret != null)
		{
			byte[] data = uhfProtocolParse.parseUserSettingData(ret.data);
			if(data == null) return -1;
			if(data.length != 3 || data[0] != 23) return -1;
			
			return data[2] & 0xFF;
		}
		return -1;
	}

	/**
	 * Writes user setting 23 as a single byte, 1 or 0.
	 */
	public synchronized boolean setEnableKeyMode(boolean enable) {
		CmdInfo ret = sendAndReceive(uhfProtocolParse.setUserSettingSendData((byte) 23, new byte[]{ ((enable) ? (byte)0x01 : 0x00)}),TimeOut);
		if(ret != null)
		{
			return uhfProtocolParse.parseSetUserSettingData(ret.data);
		}
		return false;
	}

	/**
	 * Same layout and checks as getKeyMode, for user setting 25.
	 */
	public synchronized int getTurnkey() {
		CmdInfo ret = sendAndReceive(uhfProtocolParse.setUserSettingSendData((byte) 25),TimeOut);
		if(ret != null)
		{
			byte[] data = uhfProtocolParse.parseUserSettingData(ret.data);
			if(data == null) return -1;
			if(data.length != 3 || data[0] != 25) return -1;
		
			return data[2] & 0xFF;
		}
		return -1;
	}

	public synchronized boolean setEnableTurnkey(boolean enable) {
		CmdInfo ret = sendAndReceive(uhfProtocolParse.setUserSettingSendData((byte) 25, new byte[]{ ((enable) ? (byte)0x01 : 0x00)}),TimeOut);
		if(ret != null)
		{
			return uhfProtocolParse.parseSetUserSettingData(ret.data);
		}
		return false;
	}

	@Override
	public synchronized boolean setVolume(int value) {
		CmdInfo ret = sendAndReceive(uhfProtocolParse.setVolumeSendData(value),TimeOut);
		if(ret != null)
		{
			return uhfProtocolParse.parseSetVolumeData(ret.data);
		}
		return false;
	}

	@Override
	public synchronized int getVolume() {
		CmdInfo ret = sendAndReceive(uhfProtocolParse.getVolumeSendData(),TimeOut);
		if(ret != null)
		{
			return uhfProtocolParse.parseGetVolumeData(ret.data);
		}
		return -1;
	}

	/**
	 * The key is cast to a byte, so 300 is sent as 44. A null data array returns false without
	 * sending.
	 */
	public synchronized boolean setUserSetting(int key,byte[] data)
	{
		if(data == null) return false;
		
		CmdInfo ret = sendAndReceive(uhfProtocolParse.setUserSettingSendData((byte)key, data),TimeOut);
		if(ret != null)
		{
			return uhfProtocolParse.parseSetUserSettingData(ret.data);
		}
		return false;
	}

	/**
	 * Whenever the reply cannot be sliced, the raw parsed reply is returned instead of null: on a
	 * key mismatch, when it is shorter than three bytes, or when its length byte exceeds the bytes
	 * present. A key above 255 never matches because only its low byte is sent.
	 */
	public synchronized byte[] getUserSetting(int key)
	{
		CmdInfo ret = sendAndReceive(uhfProtocolParse.setUserSettingSendData((byte)key),TimeOut);
		if(ret != null)
		{
			byte[] data = uhfProtocolParse.parseUserSettingData(ret.data);
			if(data == null || data.length < 3 || (data[0] & 0xFF) != key)
			{
				if(data == null)
				{
					LogUtility_qcom.myLogDebug(TAG,"data==null");
					return data;
				}

				LogUtility_qcom.myLogDebug(TAG,"data.length!=3 || key"+(data[0] & 0xFF) +" !=id" +key);
                return data;
            }


			int len = data[1] & 0xFF;
            LogUtility_qcom.myLogDebug(TAG,"getUserSetting len="+len+" data.length="+data.length);

            if((data.length-2)<len)
			{
				LogUtility_qcom.myLogDebug(TAG,"(data.length-2) < len");
				return data;
			}

			// Reply [7,2,0xAA,0xBB,0xCC] for key 7 has length 2 and yields [0xAA,0xBB]. Any
			// trailing bytes are dropped.
			byte[] resultData = Arrays.copyOfRange(data,2,(2+len));

            LogUtility_qcom.myLogDebug(TAG,"getUserSetting resultData="+ StringUtility.bytes2HexString(resultData));

            return resultData;
		}
		return null;
	}

}
