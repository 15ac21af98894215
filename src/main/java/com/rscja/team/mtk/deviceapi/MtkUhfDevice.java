/*
 * Controls a UHF RFID reader module over a serial UART through the native DeviceAPI singleton. It
 * covers power-up, radio and inventory configuration, tag read, write, erase, lock and kill,
 * firmware update, and tag locating. init powers the module, either through Module after
 * setPowerOnBySystem or through the native UHFInit call, then opens the UART and copies the
 * reader's inventory mode into inventoryMode. readTag and inventorySingleTag later parse tag bytes
 * using that mode together with TidLength and isContainReserved. Continuous inventory runs in the
 * native layer while an InventoryThread polls the shared uhfdata buffer, passing tags to the
 * inventory callback or, in location mode, RSSI values to a main-looper LocationHandler. Native
 * query results are char or byte arrays whose first element is a status, 0 meaning success, and
 * whose second is often the payload length.
 */
package com.rscja.team.mtk.deviceapi;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.rscja.CWDeviceInfo;
import com.rscja.deviceapi.UHFProtocolParser;
import com.rscja.deviceapi.Module;
import com.rscja.deviceapi.UhfBase;
import com.rscja.deviceapi.entity.FastInventoryEntity;
import com.rscja.deviceapi.entity.FilterEntity;
import com.rscja.deviceapi.entity.Gen2Entity;
import com.rscja.deviceapi.entity.InventoryModeEntity;
import com.rscja.deviceapi.entity.InventoryParameter;
import com.rscja.deviceapi.entity.LowBatteryEntity;
import com.rscja.deviceapi.entity.UHFTAGInfo;
import com.rscja.deviceapi.exception.ConfigurationException;
import com.rscja.deviceapi.exception.LowBatteryException;
import com.rscja.deviceapi.interfaces.ConnectionStatus;
import com.rscja.deviceapi.interfaces.ConnectionStatusCallback;
import com.rscja.deviceapi.interfaces.IHandheldRFID;
import com.rscja.deviceapi.interfaces.ISingleAntenna;
import com.rscja.deviceapi.interfaces.ITagLocate;
import com.rscja.deviceapi.interfaces.IUHF;
import com.rscja.deviceapi.interfaces.IUHFInventoryCallback;
import com.rscja.deviceapi.interfaces.IUHFLocationCallback;
import com.rscja.deviceapi.interfaces.IUHFOfAndroidUart;
import com.rscja.deviceapi.interfaces.IUHFRadarLocationCallback;
import com.rscja.deviceapi.interfaces.OnLowBatteryListener;
import com.rscja.team.mtk.DeviceConfiguration_mtk;
import com.rscja.team.mtk.utility.BatteryMonitor;
import com.rscja.team.qcom.deviceapi.UhfUartDevice;
import com.rscja.team.qcom.deviceapi.UhfMultiTagsLocator;
import com.rscja.team.qcom.deviceapi.UhfRadarLocator;
import com.rscja.team.qcom.utility.LogUtility_qcom;
import com.rscja.utility.NumberUtility;
import com.rscja.utility.StringUtility;
import com.rscja.utility.UhfTagUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 *  Internal interface
 *
 */
public class MtkUhfDevice extends UhfBase implements IUHF, IUHFOfAndroidUart, ISingleAntenna, IHandheldRFID  {
    /**
     * Copied from StringUtility.DEBUG when the instance is built; it gates only the verbose
     * logging in uhfBlockPermalock, setGen2 and getGen2, and setDebug does not change it.
     */
    private boolean DEBUG=StringUtility.DEBUG;
    private static final String TAG =StringUtility.TAG_PREFIX+"UHF";
    /**
     * Lazily created shared instance returned by getInstance.
     */
    private static MtkUhfDevice single = null;
    /**
     * TID length handed to the tag parser on every read. The mode setters reset it to 6,
     * setEPCAndTIDUserMode(InventoryModeEntity) sets 5 for the temperature mode, and
     * setEPCAndUserReservedModeEx sets the caller's value for tag mode 3.
     */
    public int TidLength =6;
    /**
     * Set only by setEPCAndUserReservedModeEx (true for tag mode 3, false otherwise) and passed to
     * the tag parser with each read.
     */
    private boolean isContainReserved=false;
    /**
     * Supplies the device name used by powerOn, powerOff and the GPIO helpers, and the UART path
     * opened in init_R2000; setUart overwrites both.
     */
    protected DeviceConfiguration_mtk config;

    /**
     * Receive buffer shared by readTag and the thread's readRssi. Each zeroes all 512 bytes before
     * the native call fills it, so bytes past the returned length are always zero.
     */
    private byte[] uhfdata = new byte[512];

    /**
     * Changed only through setConnectStatus, which also notifies btStatusCallback; setFilter(List)
     * refuses to run unless this is CONNECTED.
     */
    private ConnectionStatus connectionStatus=ConnectionStatus.DISCONNECTED;
    /**
     * Receives every status change from setConnectStatus with the label "UHF UART"; null means no
     * one is notified.
     */
    private ConnectionStatusCallback<Object> btStatusCallback=null;

    /**
     * When true, power is switched through {@link Module}; otherwise through the native UHFInit/UHFFree calls
     */
    private boolean isPowerOnBySystem =false;

    /**
     * True from a successful startInventory until stopInventory, stopLocation or free clears it;
     * isInventorying reports it and the inventory thread reads it to decide how long to pause when
     * no tag arrives.
     */
    private boolean isWorking=false;

    /**
     * Local copy of the reader's inventory mode, passed to the tag parser. init seeds it from the
     * reader, the mode setters assign it, factoryReset clears it to 0, and inventorySingleTag also
     * sets 0 when phase is requested.
     */
    private int inventoryMode = 0;
    /**
     * Holds 1 after uhfJump2Boot() and the argument after uhfJump2Boot(int).
     */
    int type = 1;
    /**
     * initialization
     *
     * @throws ConfigurationException
     */
    protected MtkUhfDevice() throws ConfigurationException {
        // A ConfigurationException from the builder propagates out of the constructor, so
        // getInstance leaves single null and the next call tries again.
        config = DeviceConfiguration_mtk.builderUHFConfiguration();
    }

    /**
     * Returns the one shared instance and creates it on the first call. The method is
     * synchronized, so callers are serialized on the class before the null checks run.
     */
    public synchronized static MtkUhfDevice getInstance() throws ConfigurationException {
        if (single == null) {
            synchronized (MtkUhfDevice.class) {
                if (single == null) {
                    single = new MtkUhfDevice();
                }
            }
        }
        return single;
    }

    /**
     * Powers down through Module or through native UHFFree, whichever path isPowerOnBySystem
     * selects; a ConfigurationException on the Module path is swallowed. Afterwards it always
     * clears powerOn, reports DISCONNECTED and resets isPowerOnBySystem, so the next init uses the
     * native path unless setPowerOnBySystem is called again. The result is true in every case.
     */
    private boolean powerOff() {
        int result = 0;
        if (isPowerOnBySystem) {
            try {
                Module.getInstance().powerOff(context, 3);
            } catch (ConfigurationException e) {
            }
        } else {
            result = getDeviceAPI().UHFFree(config.getDeviceName());
            Log.i(TAG, "free()  UHFFree result:" + result);
        }

        setPowerOn(false);
        setConnectStatus(ConnectionStatus.DISCONNECTED);
        isPowerOnBySystem = false;

        return true;
    }

    private boolean powerOn() {
        int result = 0;

        // Status goes to CONNECTING before power is applied. On the system path a failed power-on
        // sets it back to DISCONNECTED, also when the call throws.
        setConnectStatus(ConnectionStatus.CONNECTING);

        // On this path result stays 0, so a successful Module power-on falls through to the final
        // check and returns true.
        if (isPowerOnBySystem) {
            try {
                if(!Module.getInstance().powerOn(context, 3)){
                    Log.e(TAG, "uhf PowerOn fail!");
                    setConnectStatus(ConnectionStatus.DISCONNECTED);
                    return false;
                }
            } catch (ConfigurationException e) {
                Log.e(TAG, "powerOn: exception !"+ e);
                setConnectStatus(ConnectionStatus.DISCONNECTED);
                return false;
            }
        } else {
            // Native path: UHFInit returns 0 on success. On failure the status is left at
            // CONNECTING here, and init_R2000 then calls powerOff, which reports DISCONNECTED.
            result = getDeviceAPI().UHFInit(config.getDeviceName());
        }

        if (result == 0)
            return true;
        else
            return false;

    }
    /**
     * Builds a version label from three numbers, adding a prefix when the first is 3, 5 or 7. For
     * example m1=5, m2=1, m3=2 gives "E510_V5.1.2", while m1=2 gives plain "V2.1.2".
     */
    private String makeVersion1(int m1,int m2,int m3)
    {
        String v = "";
        switch(m1)
        {
            case 3:
                v = "E310_V"+m1+"."+m2+"."+m3;
                break;
            case 5:
                v = "E510_V"+m1+"."+m2+"."+m3;
                break;
            case 7:
                v = "E710_V"+m1+"."+m2+"."+m3;
                break;
            default:
                v = "V"+m1+"."+m2+"."+m3;
                break;
        }
        Log.e(TAG,"makeVersion1："+v);
        return v;
    }

    /**
     * Adds the same prefix as makeVersion1 when the text starts with 'V' followed by '3', '5' or
     * '7': "V7.2.1" becomes "E710_V7.2.1". Any other text comes back unchanged. arrs needs at
     * least two elements because the log line reads both.
     */
    private String makeVersion(char[] arrs,String v)
    {
        Log.e(TAG,"getHardwareType() v:"+v + " arrs[0]="+ arrs[0]+"  arrs[1]="+ arrs[1]);
        if(arrs[0]=='V')
        {
            switch(arrs[1])
            {
                case '3':
                    v = "E310_V"+v.substring(1, v.length());
                    break;
                case '5':
                    v = "E510_V"+v.substring(1, v.length());
                    break;
                case '7':
                    v = "E710_V"+v.substring(1, v.length());
                    break;
            }
        }
        return v;
    }
    /**
     * Starts continuous inventory with the given native parameters.
     */
    private synchronized boolean startInventory(int p1,int p2,int p3) {
        // Only one continuous inventory may run at a time; a second start fails without touching
        // the native layer until stopInventory, stopLocation or free clears isWorking.
        if(isInventorying()){
            Log.e(TAG, "startInventoryTag() already start!");
            return false;
        }
        // Starts every run with an empty uniqueness list, so a tag seen in an earlier run is
        // reported again when isTagUnique is set.
        uhftagInfoList.clear();
        int result = getDeviceAPI().UHFInventory_EX_cnt((char)p1, (char)p2, (char)p3);
        Log.d(TAG, "startInventory() p1:"+p1+" p2:"+p2+" p3:"+p3+"  result="+result);
        if (result == 0)
        {
            setWorking(true);

            Log.d(TAG, "startInventoryTag()  inventoryCallback="+inventoryCallback);
            // The polling thread is created only when a callback is set or location mode is on;
            // otherwise the caller must poll readTagFromBuffer. An existing thread is reused,
            // because stopInventory leaves it running and only free, stopLocation without a
            // callback, and startRadarLocation end it.
            if(inventoryCallback!=null||isLocation){
                if(inventoryThread==null) {
                    inventoryThread=new InventoryThread();
                    inventoryThread.start();
                }
            }

            return true;
        } else {
            Log.e(TAG, "startInventory() err :" + result);
            return false;
        }
    }

    /**
     * From API level 36 on, a null context throws, and the native UHFVerify check must return 0
     * before any power is applied. After init_R2000 succeeds, the reader's current mode seeds
     * inventoryMode; if that query fails, the earlier value is kept and init still returns true.
     */
    @Override
    public synchronized boolean init(Context context) {
        this.context = context;
        if (Build.VERSION.SDK_INT >= 36) {
            if (context == null) {
                throw new IllegalArgumentException("Context cannot be null!");
            }
            if (getDeviceAPI().UHFVerify(context, "") != 0) {
                Log.d(TAG, "no permission!!!");
                return false;
            }
        }
        boolean result = false;
            result = init_R2000();
        if(!result) return false;

        InventoryModeEntity im = getEPCAndTIDUserMode();
        if(im != null) {
            inventoryMode = im.getMode();
        }
        return true;
    }



    /**
     * Most native calls go through this accessor. lockMem, killTag and the boot and update methods
     * call DeviceAPI.getInstance() directly, so overriding this method does not redirect them.
     */
    protected DeviceAPI getDeviceAPI() {
        return DeviceAPI.getInstance();
    }
    public boolean setBaudRate(int baudRate) {
        int result = getDeviceAPI().UHFSetBaudRate(baudRate);
        if (result == 0) {
            return true;
        } else {
            Log.e(TAG, "setBaudRate() err :" + result);
            return false;
        }
    }
    /**
     * Returns the native value unchanged; there is no separate error value here.
     */
    public int getBaudRate() {
        int result = getDeviceAPI().UHFGetBaudRate();
        Log.e(TAG, "getBaudRate()   :" + result);
        return  result;
    }
    /**
     * Returns null when not powered. Response: status in arrs[0], payload length n in arrs[1],
     * text from index 2, so len = n+1 indexes the last char. When that char is above '9', the
     * first n-1 chars are kept and its numeric offset from '0' is appended. For example
     * {0,4,'V','1','.',':'} gives len=5, keeps "V1." and appends ':'-'0'=10, giving "V1.10".
     * Otherwise all n chars are returned.
     */
    @Override
    public String getHardwareVersion() {
        if(!isPowerOn())
            return null;
        char[] arrs = getDeviceAPI().UHFGetHardwareVersionType();

        if (arrs != null) {
            if( arrs[0] == 0)
            {
                int len = arrs[1]+1;
                if(arrs[len]>'9')
                {
                    char[] ver = Arrays.copyOfRange(arrs,2, len);
                    return new String(ver)+(arrs[len]-'0');
                }else {
                    char[] ver = Arrays.copyOfRange(arrs,2, arrs[1] + 2);
                    return new String(ver);
                }
            }else
            {
                Log.e(TAG, "getHardwareType() err:" + arrs[0]);
                return null;
            }

        } else {
            Log.e(TAG, "getHardwareType() err: null");
            return null;
        }
    }

    /**
     * Replaces the UART path and sets the device name to "unknown". UHFInit and UHFFree then
     * receive that name, and the GPIO helpers take their log-only branch.
     */
    @Override
    public synchronized void setUart(String uart) {
        config.setUart(uart);
        config.setDeviceName("unknown");
    }

    /**
     * Chooses the Module power path for the next powerOn and powerOff. powerOff resets the flag,
     * so this must be called again before each init that should use Module.
     */
    @Override
    public synchronized void setPowerOnBySystem(Context context) {
        this.isPowerOnBySystem = true;
        this.context = context;
    }

    /**
     * For a single configured device name, drives three GPIO lines high and waits 100 ms; for any
     * other name it only logs. Exceptions are logged, and the result is 0 in every case.
     */
    public synchronized int uhfPowerOn_11() {
        try {
            Module mModule = Module.getInstance();
            String deviceName = config.getDeviceName();
            if(deviceName.equals("C72_6765")) {
                mModule.ioctl_gpio(165, true);//165
                mModule.ioctl_gpio(158, true);//158
                mModule.ioctl_gpio(155, true);//155
                Thread.sleep(100);
            }else {
                Log.e(TAG,"uhfPowerOn_11: need add gpio init, DeviceName is "+deviceName);
            }

        } catch (Exception e) {
            Log.e(TAG,"uhfPowerOn_11: exception !"+ e);
        }

        return 0;
    }

    /**
     * Mirror of uhfPowerOn_11: the same three lines are driven low in reverse order, followed by a
     * 100 ms wait. Exceptions are only logged, and the result is always 0.
     */
    public synchronized int uhfPowerOff_11() {
        try {
            Module mModule = Module.getInstance();
            String deviceName = config.getDeviceName();
            if(deviceName.equals("C72_6765")) {
                mModule.ioctl_gpio(155, false);
                mModule.ioctl_gpio(158, false);//158
                mModule.ioctl_gpio(165, false);//165
                Thread.sleep(100);
            }else {
                Log.e(TAG,"uhfPowerOff_11: need add gpio init, DeviceName is "+deviceName);
            }

        } catch (Exception e) {
            Log.e(TAG,"uhfPowerOff_11: exception !"+ e);
        }

        int result = 0;

        return result;
    }

    /**
     * Powers the module on and opens the configured UART.
     * @return
     */
    protected synchronized boolean init_R2000() {

        // Repeated init is harmless because an already powered module returns true at once,
        // without re-sending the close broadcast or reopening the UART.
        if (isPowerOn()) {
            Log.i(TAG, "uhf already initialized");
            return true;
        }


        // Both UhfBase helpers run before power is applied, and they run again on every init that
        // passes the check above.
        sendBroadcastCloseUHF(context);
        registerUhfPowerOffReceiver(context);

        int result=-1;

        // A UART open result above -1 (so 0 counts) is success. Only then do powerOn and the
        // status become true and CONNECTED.
        if(powerOn()){
            result = getDeviceAPI().UHFOpenAndConnect(config.getUart());
            Log.i(TAG, "init() Uart = " + config.getUart());
            if(result>-1){
                setPowerOn(true);
                setConnectStatus(ConnectionStatus.CONNECTED);
                return true;
            }else{
                // A failed open closes the UART side before falling through to powerOff.
                getDeviceAPI().UHFCloseAndDisconnect();
                Log.e(TAG, "init() err UHFOpenAndConnect result:" + result);
            }
        }else {
            Log.e(TAG, "init() err UHFInit result:" + result);
        }
        // Reached on either failure. powerOff replaces the CONNECTING status set in powerOn with
        // DISCONNECTED and drops any Module power.
        powerOff();
        return false;
    }

    /**
     * Returns true at once when not powered. Otherwise it closes the UART, clears isWorking,
     * signals the polling thread, leaves location mode, cancels pending location fades, powers
     * down, stops the battery monitor and empties the uniqueness list.
     */
    @Override
    public synchronized boolean free() {
        if(!isPowerOn()){
            Log.e(TAG, "free() isPowerOn false");
            return true;
        }
        super.free();

        getDeviceAPI().UHFCloseAndDisconnect();

        setWorking(false);
        // The thread is signalled but not joined, so its current loop pass may still finish after
        // free returns.
        stopInventoryThread();
        isLocation = false;
        if (handler != null) {
            // Removing queued CLEAN messages stops the location fade-out from calling the callback
            // after the device is released.
            handler.removeMessages(CLEAN);
        }

        powerOff();

        BatteryMonitor.getInstance().stop();

        uhftagInfoList.clear();
        return true;
    }

    /**
     * Returns null when not powered. The payload (length arrs[1], from index 2) must be at least
     * six chars because positions 1, 3 and 5 are read. If all three are at most '9', the payload
     * is kept as text and passed to makeVersion, so "V5.2.1" becomes "E510_V5.2.1". Otherwise each
     * of the three is converted by subtracting '0' and passed to makeVersion1.
     */
    @Override
    public synchronized String getVersion() {
        if(!isPowerOn())
            return null;
        char[] arrs = getDeviceAPI().UHFGetHwType();

        if (arrs != null) {
            if( arrs[0] == 0)
            {
                char[] ver = Arrays.copyOfRange(arrs,2, arrs[1]+2);
                Log.e(TAG,"result： "+Arrays.toString(ver));
                for (int i = 0;i<ver.length;i++) {
                    char data =  ver[i];
                    Log.e(TAG,"data"+i+" :"+(int)data);
                }
                if((ver[1]<='9')&&(ver[3]<='9')&&(ver[5]<='9'))
                {
                    char[] verCopy = Arrays.copyOfRange(arrs,2, arrs[1]+2);
                    return makeVersion(verCopy,new String(verCopy));
                }
                else{
                    int m1 = ver[1]-'0';
                    int m2 = ver[3]-'0';
                    int m3 = ver[5]-'0';
                    return makeVersion1(m1,m2,m3);
                }
            }else
            {
                Log.e(TAG, "getHardwareType() err:" + arrs[0]);
                return null;
            }

        } else {
            Log.e(TAG, "getHardwareType() err: null");
            return null;
        }
    }

    @Override
    public synchronized int getPower() {
        char[] arrs = getDeviceAPI().UHFGetPower();
        if (arrs != null && arrs[0] == 0) {
            return arrs[1];
        } else {
            Log.e(TAG, "getPower() err :" + (arrs == null ? "null" : String.valueOf((int) arrs[0])));
            return -1;
        }
    }

    @Override
    public synchronized boolean setPower(int power) {
        // The int is narrowed to char, so values outside 0..65535 wrap before reaching the native
        // call.
        int result = getDeviceAPI().UHFSetPower((char) power);
        if (result == 0) {
            return true;
        } else {
            Log.e(TAG, "setPower() err :" + result);
            return false;
        }
    }

    @Override
    public synchronized int getFrequencyMode() {
        char[] arrs = getDeviceAPI().UHFGetFrequency_Ex();
        if (arrs != null && arrs[0] == 0) {
            int region = arrs[1];
            switch (region) {
                case 0:
                    region = 2;
                    break;
                case 1:
                    region = 1;
                    break;
                case 2:
                    region = 4;
                    break;
                case 4:
                    region = 8;
                    break;
                case 5:
                    region = 22;
                    break;
                case 6:
                    region = 50;
                    break;
                case 8:
                    region = 51;
                    break;
                case 9:
                    region = 52;
                    break;
                case 7:
                    region = 128;
                    break;
                default:
                    break;
            }

            return region;
        } else {
            Log.e(TAG, "getFrequencyMode() err :" + (arrs == null ? "null" : String.valueOf((int) arrs[0])));
            return -1;
        }
    }

    @Override
    public synchronized boolean setFrequencyMode(int regionMode) {
        switch(regionMode){
            case 1:
                regionMode=1;
                break;
            case 2:
                regionMode=0;
                break;
            case 4:
                regionMode=2;
                break;
            case 8:
                regionMode=4;
                break;
            case 22:
                regionMode=5;
                break;
            case 50:
                regionMode=6;
                break;
            case 51:
                regionMode=8;
                break;
            case 52:
                regionMode=9;
                break;
            case 128:
                regionMode=7;
                break;

        }

        int result = getDeviceAPI().UHFSetFrequency_EX((char) regionMode);
        if (result == 0) {
            return true;
        } else {
            Log.e(TAG, "setFrequencyMode() err :" + result);
            return false;
        }
    }

    /**
     * Chooses native start parameters from the result-data flags. Phase and frequency together
     * give 255/253, frequency only 255/254, phase only 255/255, and none or a null parameter 0/0;
     * the third is always 6. The parameter is stored only after a successful start, so a failed
     * start keeps the previous one.
     */
    public synchronized boolean startInventoryTag(InventoryParameter inventoryParameter) {
        int p1 = 0;
        int p2 = 0;
        if(inventoryParameter!=null&&inventoryParameter.getResultData()!=null){
            if (inventoryParameter.getResultData().isNeedPhase()
                    && inventoryParameter.getResultData().isNeedFrequencyPoint()) {
                p1 = 255;
                p2 = 253;
            } else if (inventoryParameter.getResultData().isNeedFrequencyPoint()) {
                p1 = 255;
                p2 = 254;
            } else if (inventoryParameter.getResultData().isNeedPhase()) {
                p1 = 255;
                p2 = 255;
            }
        }
        if(startInventory((char)p1,(char)p2,6)){
            this.inventoryParameter = inventoryParameter;
            return true;
        }
        return false;
    }

    @Override
    public synchronized boolean startInventoryTag() {
        inventoryParameter  = null;
        int p1 = 0;
        int p2 = 0;
        int p3 = 6;
        return startInventory(p1,p2,p3);
    }

    @Override
    public UHFTAGInfo readTagFromBuffer() {
        UHFTAGInfo info = readTag();
        if(inventoryParameter!=null&&inventoryParameter.isTagUnique()) {
            if (UhfTagUtils.insertTag(uhftagInfoList,info)) {
                return info;
            }
            return null;
        }
        return info;
    }

    /**
     * Time of the last tag the polling thread received. The thread pauses up to 100 ms per pass
     * only when not inventorying and more than 2000 ms have passed since then; stopLocation sets
     * it 100000 ms ahead to delay that state.
     */
    private long idleTime = SystemClock.elapsedRealtime();

    /**
     * Zeroes the shared buffer, lets the native layer fill it, and returns null when nothing
     * arrived. Otherwise the first len bytes are parsed with the current inventoryParameter,
     * inventoryMode, isContainReserved and TidLength, so a mode change takes effect on the next
     * read.
     */
    public synchronized UHFTAGInfo readTag() {
        for (int i = 0; i < uhfdata.length; i++) {
            uhfdata[i] = 0;
        }
        int len = 0;
        len = getDeviceAPI().UHFGetReceived_EX2(uhfdata);
        if(len<=0)
            return null;
        return UhfUartDevice.parseUHFTag(uhfdata, len, inventoryParameter,inventoryMode,isContainReserved, TidLength);
    }

    @Override
    public synchronized boolean stopInventory() {
        if(!isPowerOn()){
            Log.e(TAG, "stopInventory() isPowerOn false");
            return true;
        }
        int result = getDeviceAPI().UHFStopGet();
        setWorking(false);
        if (result == 0) {
            return true;
        } else {
            Log.e(TAG, "stopInventory() err :" + result);
            return true;
        }
    }

    @Override
    public String generateLockCode(ArrayList<Integer> memBanks, int type) {
        if(memBanks==null||memBanks.size()==0||type<0){
            return null;
        }
        if(type==16
                ||type==32
                ||type==48
                ||type==64)
        {
        }else{
            throw new IllegalArgumentException("lockMode error");
        }
        return UHFProtocolParser.buildFlagsHex(memBanks, type);
    }

    @Override
    public synchronized boolean lockMem(String accessPwd, String lockCode){
        char[] accessPwdTmp=StringUtility.hexString2Chars(accessPwd);
        char[] lockCodeTmp =StringUtility.hexString2Chars(lockCode);
        // Delegates with filter bank 1, pointer 0 and count 0. Because the count is 0, the empty
        // filter string is replaced by "00" in the full form.
        boolean result =lockMem(accessPwd,1,0,0,"",lockCode);

        if (result) {
            return true;
        } else {
            Log.e(TAG, "lockMem() err :" + result);
            return false;
        }
    }

    @Override
    public boolean lockMem(String accessPassword, int filterBank, int filterPtr, int filterCnt, String filterData, String lockCode) {
        if(StringUtility.isEmpty(accessPassword)){
            return false;
        }
        if (StringUtility.isEmpty(lockCode)) {
            return false;
        }
        if (filterCnt>0) {
            if(StringUtility.isEmpty(filterData))
                return false;
            int l = filterCnt/8+(filterCnt%8==0?0:1);
            if (filterData.replace(" ", "").length() / 2 < l) {
                return false;
            }
        }else{
            filterData = "00";
        }
        char[] accessPassword_TAM = StringUtility.hexString2Chars(accessPassword);
        char[] filterData_TAM = StringUtility.hexString2Chars(filterData);
        char[] lockCode_TAM = StringUtility.hexString2Chars(lockCode);

        int result = DeviceAPI.getInstance().UHFLockMemEx(accessPassword_TAM,(char)filterBank,filterPtr,filterCnt,filterData_TAM,lockCode_TAM);
        if (result == 0) {
            return true;
        }
        return false;
    }

    /**
     * Same as the parameterized form with null, so both native parameters are 0 and nothing extra
     * is requested.
     */
    @Override
    public synchronized UHFTAGInfo inventorySingleTag() {
        return inventorySingleTag(null);
    }

    /**
     * The phase check runs after the frequency check, so requesting both yields 255/255 here
     * rather than the 255/253 used by startInventoryTag. A phase request also sets inventoryMode
     * to 0, which stays in effect for later reads.
     */
    public synchronized UHFTAGInfo inventorySingleTag(InventoryParameter inventoryParameter) {
        int p1 = 0;
        int p2 = 0;
        if(inventoryParameter!=null&&inventoryParameter.getResultData()!=null){
            if (inventoryParameter.getResultData().isNeedFrequencyPoint()) {
                p2 = 254;
                p1 = 255;
            }
            if (inventoryParameter.getResultData().isNeedPhase()) {
                p2 = 255;
                p1 = 255;
                inventoryMode = 0;
            }
        }

        char[] arrs = getDeviceAPI().UHFInventorySingleEPCTIDUSER(p1,p2);
        if (arrs != null) {
            if (arrs[0] == 0) {
                // The length is arrs[1]<<8 combined with arrs[2], plus 3. The copy that follows
                // adds another 3.
                int uii_leng = (arrs[1] << 8 | arrs[2]) + 3;
                Log.i(TAG,"data ="+  StringUtility.chars2HexString(arrs,arrs.length));

                // With arrs[1]=0 and arrs[2]=12, uii_leng is 15 and the copy takes indices 3 to
                // 17. If the array is shorter, copyOfRange pads the result with zero chars rather
                // than failing.
                char[] uii = Arrays.copyOfRange(arrs,3, uii_leng + 3);
                byte[] data = StringUtility.charsTobytes(uii,uii.length);
                return UhfUartDevice.parseUHFTag(data, data.length, inventoryParameter,inventoryMode,isContainReserved, TidLength);
            }
        }
        return null;
    }


    /**
     * The short form requires a hex password, then reads without a filter: bank 1, pointer 0,
     * count 0, data "00".
     */
    @Override
    public String readData(String accessPassword, int dataMem, int dataWordPtr, int dataLen) {
        if(StringUtility.isEmpty(accessPassword)||!StringUtility.isHexNumberRex(accessPassword)) return null;
        return readData(accessPassword,1,0,0,"00",dataMem,dataWordPtr,dataLen);
    }

    @Override
    public String readData(String accessPassword, int filterBank, int filterPtr, int filterCnt, String filterData, int dataMem, int dataWordPtr, int dataLen) {
        if(StringUtility.isEmpty(accessPassword)||!StringUtility.isHexNumberRex(accessPassword)) return null;
        if(StringUtility.isEmpty(filterData)||!StringUtility.isHexNumberRex(filterData)) return null;
        if (filterCnt>0) {
            if(StringUtility.isEmpty(filterData))
                return null;
            int l = filterCnt/8+(filterCnt%8==0?0:1);
            if (filterData.replace(" ", "").length() / 2 < l) {
                return null;
            }
        }else{
            filterData = "00";
            filterCnt=0;
        }
        char[] accessPassword_TAM = StringUtility.hexString2Chars(accessPassword);
        char filterBank_TAM = (char)filterBank;
        char[] filterData_TAM = StringUtility.hexString2Chars(filterData);
        char dataMem_TAM = (char)dataMem;
        char[] res = getDeviceAPI().UHFReadData_Ex2(accessPassword_TAM,filterBank_TAM,filterPtr,filterCnt,filterData_TAM,dataMem_TAM,dataWordPtr,dataLen);

        if(res[0]!=0){
            Log.e(TAG,"readData() err :" + (int) res[0]);
            return null;
        }
        else {
            char[] ret = Arrays.copyOfRange(res, 2, res[1]+2);
            return StringUtility.chars2HexString(ret,ret.length);
        }

    }

    @Override
    public boolean writeData(String accessPassword, int dataMem, int dataWordPtr, int dataLen, String data) {
        if(StringUtility.isEmpty(accessPassword)||StringUtility.isEmpty(data)) return false;
        return writeData(accessPassword,1,32,0,"00",dataMem,dataWordPtr,dataLen,data);
    }

    @Override
    public boolean writeData(String accessPassword, int filterBank, int filterPtr, int filterCnt, String filterData, int dataMem, int dataWordPtr, int dataLen, String data) {

        if(StringUtility.isEmpty(accessPassword)||!StringUtility.isHexNumberRex(accessPassword)) return false;
        if(StringUtility.isEmpty(data)||!StringUtility.isHexNumberRex(data)) return false;
        if (filterCnt>0) {
            if(StringUtility.isEmpty(filterData))
                return false;
            int l = filterCnt/8+(filterCnt%8==0?0:1);
            if (filterData.replace(" ", "").length() / 2 < l) {
                return false;
            }
        }else{
            filterData = "00";
            filterCnt=0;
        }
        char[] accessPassword_TAM = StringUtility.hexString2Chars(accessPassword);
        char filterBank_TAM = (char)filterBank;
        char[] filterData_TAM = StringUtility.hexString2Chars(filterData);
        char dataMem_TAM = (char)dataMem;
        char dataLen_TAM = (char)dataLen;
        char[] data_TAM = StringUtility.hexString2Chars(data);
        int res = getDeviceAPI().UHFWriteData_Ex2(accessPassword_TAM,filterBank_TAM,filterPtr,filterCnt,filterData_TAM,dataMem_TAM,dataWordPtr,dataLen_TAM,data_TAM);

        if(res==0){
            return true;
        }
        return false;
    }

    @Override
    public boolean blockWriteData(String accessPassword, int filterBank, int filterPtr, int filterCnt, String filterData, int dataMem, int dataWordPtr, int dataLen, String data) {
        if(StringUtility.isEmpty(accessPassword)||!StringUtility.isHexNumberRex(accessPassword)) return false;
        if(StringUtility.isEmpty(data)||!StringUtility.isHexNumberRex(data)) return false;
        if (filterCnt>0) {
            if(StringUtility.isEmpty(filterData))
                return false;
            int l = filterCnt/8+(filterCnt%8==0?0:1);
            if (filterData.replace(" ", "").length() / 2 < l) {
                return false;
            }
        }else{
            filterData = "00";
            filterCnt=0;
        }
        char[] accessPassword_TAM = StringUtility.hexString2Chars(accessPassword);
        char filterBank_TAM = (char)filterBank;
        char[] filterData_TAM = StringUtility.hexString2Chars(filterData);
        char dataMem_TAM = (char)dataMem;
        char[] data_TAM = StringUtility.hexString2Chars(data);
        int res = getDeviceAPI().UHFBlockWriteData(accessPassword_TAM,filterBank_TAM,filterPtr,filterCnt,filterData_TAM,dataMem_TAM,dataWordPtr,dataLen,data_TAM);

        if(res==0){
            return true;
        }
        return false;
    }

    @Override
    public boolean eraseData(String accessPassword, int filterBank, int filterPtr, int filterCnt, String filterData, int dataMem, int dataWordPtr, int dataLen) {
        if(StringUtility.isEmpty(accessPassword)||!StringUtility.isHexNumberRex(accessPassword)) return false;
        if(StringUtility.isEmpty(filterData)||!StringUtility.isHexNumberRex(filterData)) return false;
        if (filterCnt>0) {
            if(StringUtility.isEmpty(filterData))
                return false;
            int l = filterCnt/8+(filterCnt%8==0?0:1);
            if (filterData.replace(" ", "").length() / 2 < l) {
                return false;
            }
        }else{
            filterData = "00";
            filterCnt=0;
        }
        char[] accessPassword_TAM = StringUtility.hexString2Chars(accessPassword);
        char filterBank_TAM = (char)filterBank;
        char filterCnt_TAM = (char)filterCnt;
        char[] filterData_TAM = StringUtility.hexString2Chars(filterData);
        char dataMem_TAM = (char)dataMem;
        int res = getDeviceAPI().UHFEraseDataEx(accessPassword_TAM,filterBank_TAM,filterPtr,filterCnt_TAM,filterData_TAM,dataMem_TAM,dataWordPtr,dataLen);
        if(res==0){
            return true;
        }
        Log.e(TAG,"eraseData() err :" + res);
        return false;
    }

    @Override
    public boolean setFilter(int bank, int ptr, int len, String filterData) {
        char mRegion_tam = 0;
        if (len>=0&&ptr>=0)
        {

            if(len>0) {
                if(StringUtility.isEmpty(filterData))
                    return false;
                int l = len / 8 + (len % 8 == 0 ? 0 : 1);
                if (filterData.replace(" ", "").length() / 2 < l) {
                    return false;
                }
            }else{
                filterData = "00";
            }
            char[] filterData_TAM = StringUtility.hexString2Chars(filterData);
            int result = getDeviceAPI().UHFSetFilter_Ex(mRegion_tam, (char)bank, ptr,len,filterData_TAM);
            if (result == 0) {
                return true;
            } else {
                Log.e(TAG, "setFilter() err :" + result);
                return false;
            }
        }
        return false;
    }

    /**
     * Needs a CONNECTED status. A null or empty list falls back to one zero-length filter on bank
     * 1, and more than eight entries throw. Any invalid entry returns false before anything is
     * sent, so a bad entry does not partly apply the earlier ones.
     */
    public boolean setFilter(List<FilterEntity> filterList){
        if(connectionStatus!=ConnectionStatus.CONNECTED){
            return false;
        }
        if (filterList == null || filterList.size() == 0) {
            return setFilter(1, 0, 0, "0000");
        }
        if (filterList.size() > 8) {
            throw new IllegalArgumentException("The number of filters cannot exceed 8!");
        }
        // 0x6E, 0x00, then per filter: bank, offset (2 bytes), bit length (2 bytes), data
        byte[] data_send = new byte[1024*10];
        byte nDAT = (byte) 0x6E;
        int j=0;
        data_send[j++] = nDAT;
        data_send[j++] = (byte)0x00;
        for (int i = 0; i < filterList.size(); i++) {
            int ufBank = filterList.get(i).getFilterBank();
            int ufPtr = filterList.get(i).getFilterOffset();
            int datalen = filterList.get(i).getFilterLength();
            String databuf = filterList.get(i).getFilterData();
            LogUtility_qcom.myLogDebug(TAG,"setFilterSendData ufBank:" + ufBank);
            LogUtility_qcom.myLogDebug(TAG,"setFilterSendData ufPtr:" + ufPtr);
            LogUtility_qcom.myLogDebug(TAG,"setFilterSendData datalen:" + datalen);
            LogUtility_qcom.myLogDebug(TAG,"setFilterSendData databuf:" + databuf);

            if (datalen <= 0) {
                new IllegalArgumentException("dateLen is invalid");
                return false;
            }
            if (StringUtility.isEmpty(databuf)) {
                new IllegalArgumentException("date is invalid");
                return false;
            }

            // datalen is in bits and each hex digit holds 4, so "ABC" allows at most 12 bits.
            if (datalen > databuf.length() * 4) {
                LogUtility_qcom.myLogDebug(TAG,"setFilterSendData datalen> databuf.length()*4");
                new IllegalArgumentException("dateLen is invalid");
                return false;
            }
            // An odd number of hex digits gets a trailing '0' so it converts to whole bytes: "ABC"
            // becomes "ABC0", giving 0xAB 0xC0.
            if (databuf.length()%2 != 0) {
                databuf += "0";
            }

            byte[] inputData = StringUtility.hexString2Bytes(databuf);
            data_send[j++] = (byte)ufBank;
            data_send[j++] = (byte)(ufPtr / 256);
            data_send[j++] = (byte)(ufPtr % 256);
            data_send[j++] = (byte)(datalen / 256);
            data_send[j++] = (byte)(datalen % 256);
            int k =0;
            // Writes ceil(datalen/8) bytes. For bank 1, offset 32, length 12 and "ABC", the entry
            // is 01 00 20 00 0C AB C0; the second data byte comes from the remainder branch below.
            for (k = 0; k < datalen / 8; k++) {
                data_send[j++] = inputData[k];
            }
            if ((datalen % 8) > 0) {
                data_send[j++] = inputData[k];
            }
        }
        byte[] mbytes = Arrays.copyOf(data_send, j);
        byte[] recBuf = new byte[512];
        int[] recLen = new int[1];
        int result = getDeviceAPI().UHFUnvarnishedTransmission(mbytes, mbytes.length, recBuf, recLen);
        // Success requires both a native return of 0 and a reply whose first byte is 1.
        if(result==0&&recLen[0]>0){
            return recBuf[0]==1;
        }
        Log.d(TAG,"setFilter result:" + result);

        return false;
    }
    /**
     * Kills without a filter: bank 1, pointer 0, count 0, data "00".
     */
    @Override
    public synchronized boolean killTag(String accessPassword) {
        if(StringUtility.isEmpty(accessPassword)) return false;
        return killTag(accessPassword,1,0,0,"00");
    }

    @Override
    public boolean killTag(String accessPassword, int filterBank, int filterPtr, int filterCnt, String filterData) {
        if(StringUtility.isEmpty(accessPassword)) return false;
        if (filterCnt>0) {
            if(StringUtility.isEmpty(filterData))
                return false;
            int l = filterCnt/8+(filterCnt%8==0?0:1);
            if (filterData.replace(" ", "").length() / 2 < l) {
                return false;
            }
        }else{
            filterData  ="00";
        }
        char[] accessPassword_TAM = StringUtility.hexString2Chars(accessPassword);
        char[] filterData_TAM = StringUtility.hexString2Chars(filterData);
        int result = DeviceAPI.getInstance().UHFKillTagEx(accessPassword_TAM,(char)filterBank,filterPtr,filterCnt,filterData_TAM);
        if (result == 0) {
            return true;
        }
        return false;
    }


    @Override
    public synchronized boolean setProtocol(int protocol) {
        int result = getDeviceAPI().UHFSetProtocolType(protocol);
        if (result == 0) {
            return true;
        } else {
            Log.e(TAG, "setProtocol() err :" + result);
            return false;
        }
    }

    /**
     * Returns the value at index 2 of the reply on status 0, otherwise -1.
     */
    @Override
    public synchronized int getProtocol() {
        char[] result = getDeviceAPI().UHFGetProtocolType();
        if (result[0] == 0) {
            return result[2];
        }
        return -1;
    }

    @Override
    public synchronized boolean setFreHop(float mhz) {
        int hop = (int)(mhz * 1000);
        int result = getDeviceAPI().R2000_FreHopSet(hop);
        if (result == 0) {
            return true;
        } else {
            Log.e(TAG, "setFreHop() err :" + result);
            return false;
        }
    }

    @Override
    public synchronized boolean setRFLink(int mode) {
        int result = getDeviceAPI().UHFSetRFLink((char)mode);
        if (result == 0) {
            return true;
        } else {
            Log.e(TAG, "setRFLink() err :" + result);
            return false;
        }
    }

    /**
     * Returns result[1] as a signed byte, so native values of 128 or more come back negative. A
     * reply holding only the status byte also gives -1.
     */
    @Override
    public synchronized int getRFLink() {
        byte[] result = getDeviceAPI().UHFGetRFLink();
        if (result != null && result[0] == 0) {
            if(result.length>1) {
                return result[1];
            }else {
                return -1;
            }
        } else {
            Log.e(TAG, "getRFLink() err :" + (result == null ? "null" : String.valueOf(result[0])));
            return -1;
        }
    }

    @Override
    public synchronized boolean setFastID(boolean bFlag) {
        int result = getDeviceAPI().UHFSetFastID((char)(bFlag?1:0));
        if (result == 0) {
            return true;
        } else {
            Log.e(TAG, "setFastID() err :" + result);
            return false;
        }
    }

    @Override
    public synchronized boolean setTagFocus(boolean bFlag) {
        int result = getDeviceAPI().UHFSetTagFocus((char)(bFlag?1:0));
        if (result == 0) {
            return true;
        } else {
            Log.e(TAG, "setTagFocus() err :" + result);
            return false;
        }
    }

    @Override
    public synchronized boolean setEPCMode() {
        int result = getDeviceAPI().UHFSetEPCUserMode((char)0, 0, 0,0,0);
        inventoryMode =0;
        if (result == 0) {
            return true;
        } else {
            Log.e(TAG, "setEPCUSERMode() err :" + result);
            return false;
        }
    }
    @Override
    public boolean setEPCAndTIDMode() {
        int result = getDeviceAPI().UHFSetEPCUserMode((char) 1, 0, 0, 0,0);
        inventoryMode=1;
        TidLength = 6;
        if (result == 0) {
            return true;
        } else {
            Log.e(TAG, "setEPCAndTIDMode() err :" + result);
            return false;
        }
    }

    @Override
    public synchronized boolean setEPCAndTIDUserMode(int userOffset, int userLength) {
        int result = getDeviceAPI().UHFSetEPCUserMode((char) 2, userOffset, userLength,0,0);
        inventoryMode =2;
        TidLength = 6;
        if (result == 0) {
            return true;
        } else {
            Log.e(TAG, "setEPCAndTIDUserMode() err :" + result);
            return false;
        }
    }

    @Override
    public boolean setEPCAndTIDUserMode(InventoryModeEntity inventoryModeEntity) {
        int userOffset = 0;
        int userLength = 0;
        if(inventoryModeEntity.getMode()==2){
            userOffset=inventoryModeEntity.getUserOffset();
            userLength=inventoryModeEntity.getUserLength();
        }else  if(inventoryModeEntity.getMode()== 10){
            userOffset=inventoryModeEntity.getReservedOffset();
            userLength=inventoryModeEntity.getReservedLength();
        }else  if(inventoryModeEntity.getMode()== InventoryModeEntity.MODE_EPC_TID_RESERVED){
            userOffset=inventoryModeEntity.getReservedOffset();
            userLength=inventoryModeEntity.getReservedLength();
        }else  if(inventoryModeEntity.getMode()== InventoryModeEntity.MODE_EPC_MEMORY_BANK_EPC){
            userOffset=inventoryModeEntity.getEpcOffset();
            userLength=inventoryModeEntity.getEpcLength();
        }else  if(inventoryModeEntity.getMode()== InventoryModeEntity.MODE_EPC_MEMORY_BANK_TID){
            userOffset=inventoryModeEntity.getTidOffset();
            userLength=inventoryModeEntity.getTidLength();
        }else  if(inventoryModeEntity.getMode()== InventoryModeEntity.MODE_EPC_MEMORY_BANK_USER){
            userOffset=inventoryModeEntity.getUserOffset();
            userLength=inventoryModeEntity.getUserLength();
        }else  if(inventoryModeEntity.getMode()== InventoryModeEntity.MODE_LED_TAG){
            userOffset=inventoryModeEntity.getReservedOffset();
            userLength=inventoryModeEntity.getReservedLength();
        }

        inventoryMode=inventoryModeEntity.getMode();
        // Temperature tags report a 5-word TID. Every other mode goes back to 6 words.
        if (inventoryMode == InventoryModeEntity.MODE_TEMPERATURE_TAG) {
            TidLength=5;
        } else {
            TidLength=6;
        }
        int password = 0;
        String accessPwd = inventoryModeEntity.getHexAccessPassword();
        // Only an 8-digit hex password is used; anything else sends 0. The digits are packed
        // big-endian, so "12345678" becomes 0x12345678.
        if(accessPwd!=null&&accessPwd.length()==8&&StringUtility.isHexNumberRex(accessPwd)) {
            byte[] pwd = StringUtility.hexString2Bytes(accessPwd);
            password =((pwd[0]&0xff)<<24)|((pwd[1]&0xff)<<16)|((pwd[2]&0xff)<<8)|(pwd[3]&0xff);

        }

        int result = getDeviceAPI().UHFSetEPCUserMode((char)inventoryModeEntity.getMode(), userOffset, userLength,0,password);
        if (result == 0) {
            return true;
        } else {
            Log.e(TAG, "setEPCAndTIDUserMode() err :" + result);
            return false;
        }
    }

    public boolean setEPCAndUserReservedModeEx(int tagMode, int enableTagReport, int addr, int length,
                                               int mTidLength) {
        int result = getDeviceAPI().UHFSetEPCTIDUSERAddrLength((char) tagMode, (char) length, (char) mTidLength,
                (char) enableTagReport, (char) addr);
        if (result == 0) {
            if (tagMode == 3) {
                TidLength = mTidLength;
                isContainReserved = true;
            } else {
                TidLength = 6;
                isContainReserved = false;
            }
            return true;
        } else {
            Log.e(TAG, "setEPCAndUserReservedModeEx() err :" + result);
            return false;
        }
    }

    /**
     * Reads the module temperature; a high byte of 0xF0 or more marks a negative value.
     */
    @Override
    public synchronized int getTemperature() {
        char[] result = getDeviceAPI().GetTemperature();
        // The two value chars are joined as hex and parsed, then divided by 100 with truncation.
        // For example 0x09, 0xC4 gives 2500 and so 25. For 0xFF, 0x38 the value 65336 becomes
        // 65535-65336=199, and -(199/100) gives -1, the same value that signals failure.
        if(result != null && result[0] == 0) {
            if(result[1]>=(char)0xF0)
            {
                Integer t = Integer.valueOf(StringUtility.chars2HexString(new char[] {result[1],result[2]},2), 16 );
                t = 0xffff-t;
                return -(t/100);
            }else
                return Integer.valueOf(StringUtility.chars2HexString(new char[] {result[1],result[2]},2), 16 )/100;
        }else {
            return -1;
        }
    }

    @Override
    public boolean uhfBlockPermalock(String accessPwd, int filterBank, int filterPtr, int filterCnt, String filterData, int readlock,
                                     int dataMem, int dataWordPtr, int mBlockRange, byte[] mBlockPermalock) {
        char[] accessPwd_TAM = StringUtility.hexString2Chars(accessPwd);
        char[] filterData_TAM = StringUtility.hexString2Chars(filterData);
        if (DEBUG)
        {
            Log.i(TAG, "accessPwd=****" + " FilterBank=" + filterBank +
                    " FilterStartaddr=" + filterPtr + " FilterLen=" + filterCnt + " FilterData=" + filterData +
                    " ReadLock=" + readlock + " uBank=" + dataMem + " uPtr=" + dataWordPtr +
                    " uMaskbuf=" + StringUtility.bytes2HexString(mBlockPermalock));
        }

        char[] ret = getDeviceAPI().UHFBlockPermalock_Ex(accessPwd_TAM,(char)filterBank,filterPtr,filterCnt,
                filterData_TAM,(char)readlock,(char)dataMem,dataWordPtr,(char)mBlockRange,mBlockPermalock);

        if (ret[0]==0)
        {
            if(readlock == 0) {
                ret = Arrays.copyOfRange(ret, 2, ret[1]+2);
                mBlockPermalock[0] = (byte)ret[0];
                mBlockPermalock[1] = (byte)ret[1];
            }
            return true;
        }
        return false;
    }

    /**
     * Every field is narrowed to char and sent in the order getGen2 reads them back, so an entity
     * returned by getGen2 can be passed here unchanged.
     */
    @Override
    public boolean setGen2(Gen2Entity gen2) {
        int target = gen2.getSelectTarget();
        int action = gen2.getSelectAction();
        int truncate = gen2.getSelectTruncate();
        int q = gen2.getQ();
        int startQ = gen2.getStartQ();
        int minQ = gen2.getMinQ();
        int maxQ = gen2.getMaxQ();
        int dr = gen2.getQueryDR();
        int coding = gen2.getQueryM();
        int p = gen2.getQueryTRext();
        int Sel = gen2.getQuerySel();
        int Session = gen2.getQuerySession();
        int g = gen2.getQueryTarget();
        int linkFrequency = gen2.getLinkFrequency();
        if (DEBUG)
        {
            Log.i(TAG, "target=" + String.valueOf(target) + ",action=" + String.valueOf(action) + ",t=" +
                    String.valueOf(truncate) + ",q=" + String.valueOf(q) + ",startQ=" +
                    String.valueOf(startQ) + ",minQ=" + String.valueOf(minQ) + ",maxQ=" +
                    String.valueOf(maxQ) + ",dr=" + String.valueOf(dr) + ",coding=" +
                    String.valueOf(coding) + ", p=" + String.valueOf(p) + ",Sel=" + String.valueOf(Sel) + ",Session=" +
                    String.valueOf(Session) + ",g=" + String.valueOf(g) + ",linkFrequency=" +
                    String.valueOf(linkFrequency));
        }
        int result = getDeviceAPI().SetGen2((char)target,(char)action,(char)truncate,
                (char)q,(char)startQ,(char)minQ,(char)maxQ,
                (char)dr,(char)coding,(char)p,(char)Sel,
                (char)Session,(char)g,(char)linkFrequency);

        return (result == 0);
    }

    @Override
    public Gen2Entity getGen2()
    {
        if (DEBUG) {
            Log.i(TAG, "GetGen2()=========");
        }
        char[] data = getDeviceAPI().GetGen2();
        // With DEBUG on, the log reads indexes up to 15, so the reply must hold at least 16 chars.
        // The 14 payload values from index 2 map in setGen2's order; a non-zero status returns
        // null.
        if (data[0]==0)
        {
            if (DEBUG) {
                Log.i(TAG, "result data[0]=" + String.valueOf((int) data[0]) + "leng data[1]=" +
                        String.valueOf((int) data[1])
                        + "target data[2]=" + String.valueOf((int) data[2]) + ",action data[3]=" +
                        String.valueOf((int) data[3]) + ",t data[4]=" + String.valueOf((int) data[4]) + ",q data[5]=" +
                        String.valueOf((int) data[5]) + ",startQ data[6]=" + String.valueOf((int) data[6]) + ",minQ data[7]=" +
                        String.valueOf((int) data[7]) + ",maxQ data[8]=" +
                        String.valueOf((int) data[8]) + ",dr data[9]=" + String.valueOf((int) data[9]) + ",coding data[10]=" +
                        String.valueOf((int) data[10]) + ", p data[11]=" + String.valueOf((int) data[11]) + ",Sel data[12]=" + String.valueOf((int) data[12]) + ",Session data[13]=" +
                        String.valueOf((int) data[13]) + ",g data[14]=" + String.valueOf((int) data[14]) + ",linkFrequency data[15]=" +
                        String.valueOf((int) data[15]));
            }
            char[] param = Arrays.copyOfRange(data, 2, data[1]+2);
            Gen2Entity gen2 = new Gen2Entity();
            gen2.setSelectTarget(param[0]);
            gen2.setSelectAction(param[1]);
            gen2.setSelectTruncate(param[2]);
            gen2.setQ(param[3]);
            gen2.setStartQ(param[4]);
            gen2.setMinQ(param[5]);
            gen2.setMaxQ(param[6]);
            gen2.setQueryDR(param[7]);
            gen2.setQueryM(param[8]);
            gen2.setQueryTRext(param[9]);
            gen2.setQuerySel(param[10]);
            gen2.setQuerySession(param[11]);
            gen2.setQueryTarget(param[12]);
            gen2.setLinkFrequency(param[13]);
            return gen2;

        }
        if (DEBUG) {
            Log.i(TAG, "error="+ data[0]);
        }
        return null;
    }

    /**
     * Sets type to 1 and asks the native layer to switch to its boot stage; true only for a native
     * 0.
     */
    @Override
    public synchronized boolean uhfJump2Boot() {
        type=1;
        int result = DeviceAPI.getInstance().UHFJump2Boot();
        if(result == 0){
            return true;
        }
        return false;
    }

    /**
     * The argument is stored in type before the native call, so it is kept even if UHFToBoot
     * fails.
     */
    @Override
    public boolean uhfJump2Boot(int year) {
        this.type = year;
        int result = DeviceAPI.getInstance().UHFToBoot(year);
        if(result == 0){
            return true;
        }
        return false;
    }

    @Override
    public synchronized boolean uhfStartUpdate() {
        int result = DeviceAPI.getInstance().UHFStartUpdate();
        if(result == 0){
            return true;
        }
        return false;
    }

    /**
     * A null chunk or one longer than 64 bytes returns false without reaching the native layer.
     */
    @Override
    public synchronized boolean uhfUpdating(byte[] data) {
        if(data!=null&&data.length<=64) {
            int result = DeviceAPI.getInstance().UHFUpdating(data, data.length);
            if (result == 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public synchronized boolean uhfStopUpdate() {
        int result = DeviceAPI.getInstance().UHFStopUpdate();
        if(result == 0){
            return true;
        }
        return false;
    }

    /**
     * Returns result[1] on status 0 and -1 otherwise.
     */
    @Override
    public synchronized int getCW() {
        char[] result = getDeviceAPI().UHFGetCW();
        if (result[0] == 0) {
            return result[1];
        }
        return -1;
    }

    @Override
    public boolean setCW(int cw) {
        int result = getDeviceAPI().UHFSetCW((char) cw);
        if (result == 0) {
            return true;
        }
        return false;
    }

    /**
     * The mode is in result[2], with offset and length in [3] and [4], stored in the window that
     * setEPCAndTIDUserMode(InventoryModeEntity) reads for that mode. The LED mode has no case
     * here, so it comes back with only its mode set; a null array or non-zero status returns null.
     */
    @Override
    public InventoryModeEntity getEPCAndTIDUserMode() {
        char[] result = getDeviceAPI().UHFGetEPCTIDUSERMode();
        if (result != null && result[0] == 0) {
            InventoryModeEntity.Builder builder = new InventoryModeEntity.Builder();
            builder.setMode(result[2]);
            if (result[2] == 2) {
                builder.setUserOffset(result[3]);
                builder.setUserLength(result[4]);
            } else if(result[2] == 10){
                builder.setReservedOffset(result[3]);
                builder.setReservedLength(result[4]);

            }else if(result[2] == InventoryModeEntity.MODE_EPC_TID_RESERVED){
                builder.setReservedOffset(result[3]);
                builder.setReservedLength(result[4]);

            }else if(result[2] == InventoryModeEntity.MODE_EPC_MEMORY_BANK_EPC){
                builder.setEpcOffset(result[3]);
                builder.setEpcLength(result[4]);

            }else if(result[2] == InventoryModeEntity.MODE_EPC_MEMORY_BANK_TID){
                builder.setTidOffset(result[3]);
                builder.setTidLength(result[4]);

            }else if(result[2] == InventoryModeEntity.MODE_EPC_MEMORY_BANK_USER){
                builder.setUserOffset(result[3]);
                builder.setUserLength(result[4]);

            }
            return builder.build();
        } else {
            return null;
        }
    }

    @Override
    public boolean eraseData(String accessPwd, int dataMem, int dataWordPtr, int dataLen) {
        return eraseData(accessPwd,1,0,0,"00",dataMem,dataWordPtr,dataLen);
    }

    /**
     * The callback is invoked from setConnectStatus, which runs on the thread that calls init,
     * free or the power helpers.
     */
    @Override
    public void setConnectionStatusCallback(ConnectionStatusCallback<Object> callback) {
        btStatusCallback=callback;
    }

    @Override
    public ConnectionStatus getConnectStatus() {
        return connectionStatus;
    }

    @Override
    public boolean isInventorying() {
        return isWorking;

    }


    /**
     * On status 0 the two bytes at indexes 1 and 2 are returned; otherwise null.
     */
    public byte[] getInputStatus() {
        byte[] arrs = getDeviceAPI().UHFGetIoControl();

        if (arrs[0] == 0) {
            return Arrays.copyOfRange(arrs, 1, 3);

        } else {
            return null;
        }
    }

    @Override
    public int getErrCode() {
        return getDeviceAPI().GetLastError();
    }

    /**
     * The callback runs before the field changes, so a callback that calls getConnectStatus still
     * sees the previous status.
     */
    private void setConnectStatus(ConnectionStatus status) {
        if (btStatusCallback != null) {
            btStatusCallback.getStatus(status, "UHF UART");
        }
        connectionStatus = status;
    }

    /**
     * Dropping the reference lets the next startInventory create a fresh thread; the old one ends
     * after its current pass.
     */
    private void stopInventoryThread(){
        if(inventoryThread!=null){
            inventoryThread.requestStop();
            inventoryThread=null;
        }
    }
    private void setWorking(boolean isWorking){
        this.isWorking=isWorking;
    }

    /**
     * Polls until requestStop. In location mode each RSSI string is parsed, rounded and posted to
     * the handler as MSG_LOCATION; otherwise each tag with a non-empty EPC goes to the inventory
     * callback. When nothing arrives it sleeps 10 ms, or waits up to 100 ms on lock once inventory
     * has stopped and 2000 ms have passed since the last tag.
     */
    class InventoryThread extends Thread {
        Object lock = new Object();
        boolean stopRequested = false;

        InventoryThread() {
        }

        @Override
        public void run() {
            LogUtility_qcom.myLogDebug(TAG,"start InventoryThread!");
            String rssi;
            float fDist;
            UHFTAGInfo info = null;
            while (!stopRequested) {
                if(isLocation) {
                    if((rssi= readRssi())!= null){
                        fDist = Float.parseFloat(rssi);
                        fDist = NumberUtility.round(2,fDist);
                        // handler is created by startLocation before isLocation is set, so this
                        // branch always finds it present when location mode came from
                        // startLocation.
                        handler.sendMessage(handler.obtainMessage(MSG_LOCATION, fDist));
                    } else {
                        SystemClock.sleep(10);
                    }

                } else {
                    info = readTag();
                    if(info!=null&&!TextUtils.isEmpty(info.getEPC())){
                        idleTime = SystemClock.elapsedRealtime();
                        if(inventoryCallback!=null){
                            // Uses the same uniqueness list as readTagFromBuffer, which
                            // startInventory empties at the start of each run.
                            if(inventoryParameter!=null&&inventoryParameter.isTagUnique()) {
                                if (UhfTagUtils.insertTag(uhftagInfoList,info)) {
                                    inventoryCallback.callback(info);
                                }
                            }else {
                                inventoryCallback.callback(info);
                            }
                        }

                    } else {
                        if(!isInventorying() && (SystemClock.elapsedRealtime() - idleTime > 2000)){
                            try {
                                synchronized (lock){
                                    // requestStop calls notifyAll on this lock, so a stop request
                                    // ends the 100 ms wait early.
                                    lock.wait(100);
                                }
                            }catch (InterruptedException e){

                            }
                        }else{
                            SystemClock.sleep(10);
                        }

                    }
                }
            }
            LogUtility_qcom.myLogDebug(TAG,"end InventoryThread!");
        }

        /**
         * Sets the flag before waking the waiter so the loop sees it on its next check.
         */
        private void requestStop(){
            stopRequested = true;
            synchronized (lock){
                lock.notifyAll();
            }
        }

        /**
         * Returns the RSSI string or null. Unlike readTag this method is not synchronized,
         * although both fill uhfdata.
         */
        private String readRssi() {
            for (int i = 0; i < uhfdata.length; i++) {
                uhfdata[i] = (byte) 0;
            }
            int len = getDeviceAPI().UHFGetReceived_EX2(uhfdata);
            if (len <= 0)
                return null;
            // the two RSSI bytes follow the EPC and the length-prefixed data block
            int lengthIndex = uhfdata[0] + 1;
            int dataStart = lengthIndex + 2;
            // The block length is a big-endian word made from two unsigned bytes. Example:
            // uhfdata[0]=12 gives lengthIndex=13 and dataStart=15; a block length of 4 puts the
            // RSSI at 19..21.
            int startIndex = dataStart + (((uhfdata[lengthIndex] & 0xFF) << 8) | (uhfdata[lengthIndex + 1] & 0xFF));
            int endIndex;
            // A block length of 0 leaves startIndex equal to dataStart; both branches then read
            // the two bytes at dataStart.
            if (startIndex - dataStart > 0) {
                endIndex = startIndex + 2;
            } else {
                endIndex = dataStart + 2;
                startIndex = dataStart;
            }
            byte[] rssi = Arrays.copyOfRange(uhfdata, startIndex,
                    endIndex);
            // The RSSI is 65535 minus the big-endian word, divided by 10. A word of 0xFC7B (64635)
            // gives 90.0, returned as "-90.0". Only words from 64536 to 65534 pass the range
            // check; anything else gives null.
            float f = (65535 - ((rssi[0] & 0xFF) << 8 | (rssi[1] & 0xFF))) / 10.0F;
            if (f < 100 && f > 0) {
                return "-" + NumberUtility.round(2,f);
            }
            return null;
        }
    }


    /**
     * Created by startInventory, and made null again only by stopInventoryThread.
     */
    private InventoryThread inventoryThread=null;
    /**
     * Read by the polling thread. Setting it before starting inventory is what makes
     * startInventory create the thread, and stopLocation keeps the thread running when it is set.
     */
    private IUHFInventoryCallback inventoryCallback=null;
    /**
     * Message code for one step of the location fade-out, distinct from MSG_LOCATION (0).
     */
    private final int CLEAN = 1;
    @Override
    public void setInventoryCallback(IUHFInventoryCallback callback) {

        inventoryCallback=callback;

    }

    /**
     * Set true only after the UART opened in init_R2000; powerOff clears it. init, free,
     * stopInventory, getVersion and getHardwareVersion check it.
     */
    protected boolean powerOn;

    @Override
    public boolean isPowerOn() {
        return powerOn;
    }
    protected void setPowerOn(boolean isPowerOn){
        this.powerOn =isPowerOn;

    }

    /**
     * Created on the first startLocation with that call's context and kept afterwards, so later
     * contexts are not used for it.
     */
    private LocationHandler handler = null;

    /**
     * Switches the polling thread between RSSI reads and tag reads; startLocation sets it, and
     * stopLocation and free clear it.
     */
    private boolean isLocation = false;
    private IUHFLocationCallback locationCallback = null;

    /**
     * Requires no running inventory, power, a non-null context and a non-empty EPC. An odd EPC
     * gets a trailing '0', so "ABC" becomes a 16-bit filter "ABC0". isLocation is set before the
     * start so startInventory creates the polling thread. If the start fails, isLocation is reset
     * but the filter stays set.
     */
    @Override
    public synchronized boolean startLocation(Context context, String EPC, int inBank, int inOffset,
                                              IUHFLocationCallback callback) {

        if(isInventorying()){
            Log.e(TAG, "inventoryTag() already start!");
            return false;
        }
        if (!isPowerOn()) {
            return false;
        }
        if (context != null) {
        } else {
            throw new IllegalArgumentException("context is null!");
        }

        if (!TextUtils.isEmpty(EPC)) {
        } else {
            throw new IllegalArgumentException("label is null!");
        }


        if (EPC.length() % 2 == 1) {
            EPC = EPC+"0";
        }

        if(!setFilter(inBank, inOffset, EPC.length() * 4, EPC)){
            Log.e(TAG, "setFilter() fail!");
            return false;
        }
        isLocation = true;
        locationCallback = callback;
        if (handler == null) {
            handler = new LocationHandler(context);
        }
        if(startInventoryTag()){
            return true;
        }else{
            isLocation = false;
            return false;
        }

    }

    @Override
    public boolean writeDataToEpc(String accessPwd,int filterBank, int filterPtr, int filterCnt, String filterData,String data) {
        if(data==null ||data.length()==0|| data.length()%4!=0)
        {
            throw new IllegalArgumentException("Write data of the length of the string must be in multiples of four!");
        }
        byte pc = (byte) ((data.length()/2/2) << 3);
        String pcStr = StringUtility.byte2HexString(pc);
        pcStr += "00";

        return writeData(accessPwd,filterBank,filterPtr,filterCnt,filterData,1,1,(pcStr+data).length() / 2 / 2,pcStr + data);

    }

    /**
     * Uses filter bank 0, pointer 0, count 0, so writeData replaces the filter data with "00".
     */
    @Override
    public boolean writeDataToEpc(String accessPwd,String data) {
        return writeDataToEpc(accessPwd,0, 0, 0, "00",data);
    }

    /**
     * For three listed device models the BatteryMonitor watches this device and lowBatteryEntity
     * is not passed on; other models use UhfBase's handling. free stops the BatteryMonitor.
     */
    @Override
    public void setOnLowBatteryListener(Context context, LowBatteryEntity lowBatteryEntity, OnLowBatteryListener listener) throws LowBatteryException {
        if(!CWDeviceInfo.getDeviceInfo().getModelAndCpu().equals(CWDeviceInfo.CW103_6765)
                && !CWDeviceInfo.getDeviceInfo().getModelAndCpu().equals(CWDeviceInfo.C5_6765)
                && !CWDeviceInfo.getDeviceInfo().getModelAndCpu().equals(CWDeviceInfo.C72_6765)) {
            super.setOnLowBatteryListener(context, lowBatteryEntity, listener);
            return;
        }
        BatteryMonitor.getInstance()
                .start2(context, listener, this);
    }

    public synchronized int getTagFocus() {
        return getDeviceAPI().UHFGetTagFocus();
    }

    public synchronized int getFastId() {
        return getDeviceAPI().UHFGetFastId();
    }

    @Override
    public boolean setFastInventoryMode(FastInventoryEntity fastInventoryEntity) {
        byte[] data_send = new byte[4];
        int i = 0;
        data_send[i++] = (byte)0x64;
        data_send[i++] = (byte)0x01;
        data_send[i++] = (byte)fastInventoryEntity.getCr();
        data_send[i++] = (byte)0x00;
        byte[] recBuf = new byte[512];
        int[] recLen = new int[1];
        int result = getDeviceAPI().UHFUnvarnishedTransmission(data_send, data_send.length, recBuf, recLen);
        if(result==0&&recLen[0]>0){
            return recBuf[0]==1;
        }
        Log.d(TAG,"setFastInventoryMode result:" + result);

        return false;
    }

    @Override
    public int getFastInventoryMode() {
        byte[] data_send = new byte[3];
        int i = 0;
        data_send[i++] = (byte)0x66;
        data_send[i++] = (byte)0x00;
        data_send[i++] = (byte)0x00;
        byte[] recBuf = new byte[512];
        int[] recLen = new int[1];
        int result = getDeviceAPI().UHFUnvarnishedTransmission(data_send, data_send.length, recBuf, recLen);
        if(result==0&&recLen[0]>1){
            if(recBuf[0]==1) {
                return recBuf[1];
            }
        }
        Log.d(TAG,"getFastInventoryMode result:" + result);

        return -1;
    }

    /**
     * With no filter the defaults are bank 0, pointer 0, count 0 and "0000", which passes the hex
     * check and is then replaced by "00". The two flags are sent as char 1 or 0.
     */
    public boolean setProtectedModeAndShortRangeMode(String AccessPwd, FilterEntity filter, boolean Secured, boolean ShortRan) {
            if(StringUtility.isEmpty(AccessPwd)||!StringUtility.isHexNumberRex(AccessPwd)) return false;
        int filterBank = 0;
            int filterPtr = 0;
            int filterCnt = 0;
            String filterData = "0000";
            if(filter!=null){
                filterBank = filter.getFilterBank();
                filterCnt = filter.getFilterLength();
                filterPtr = filter.getFilterOffset();
                filterData = filter.getFilterData();
            }

            if(StringUtility.isEmpty(filterData)||!StringUtility.isHexNumberRex(filterData)) return false;
            if (filterCnt>0) {
                if(StringUtility.isEmpty(filterData))
                    return false;
                int l = filterCnt/8+(filterCnt%8==0?0:1);
                if (filterData.replace(" ", "").length() / 2 < l) {
                    return false;
                }
            }else{
                filterData = "00";
                filterCnt=0;
            }
            char[] accessPassword_TAM = StringUtility.hexString2Chars(AccessPwd);
            char filterBank_TAM = (char)filterBank;
            char[] filterData_TAM = StringUtility.hexString2Chars(filterData);
            int result = getDeviceAPI().UHFProtectedModeAndShortRangeMode(accessPassword_TAM,filterBank_TAM,filterPtr,filterCnt,
                    filterData_TAM,Secured? (char)0x1: (char)0x0,ShortRan? (char)0x1:(char)0x0);
            if(result==0){
                return true;
            }
        return false;
    }

    /**
     * Same filter defaults and checks as setProtectedModeAndShortRangeMode. passwordOrData is
     * converted to chars without validation, and only a native 0 counts as success.
     */
    public boolean marginRead(String AccessPwd, FilterEntity filter, int MemBank, int dataWordAddr, int dataLen, String passwordOrData) {
        if(StringUtility.isEmpty(AccessPwd)||!StringUtility.isHexNumberRex(AccessPwd)) return false;
        int filterBank = 0;
        int filterPtr = 0;
        int filterCnt = 0;
        String filterData = "0000";
        if(filter!=null){
            filterBank = filter.getFilterBank();
            filterCnt = filter.getFilterLength();
            filterPtr = filter.getFilterOffset();
            filterData = filter.getFilterData();
        }

        if(StringUtility.isEmpty(filterData)||!StringUtility.isHexNumberRex(filterData)) return false;
        if (filterCnt>0) {
            if(StringUtility.isEmpty(filterData))
                return false;
            int l = filterCnt/8+(filterCnt%8==0?0:1);
            if (filterData.replace(" ", "").length() / 2 < l) {
                return false;
            }
        }else{
            filterData = "00";
            filterCnt=0;
        }

        char[] AccessPwd_str = StringUtility.hexString2Chars(AccessPwd);
        char[] filterData_str = StringUtility.hexString2Chars(filterData);
        char MemBank_char = (char)MemBank;
        char dataLen_char = (char)dataLen;
        char[] passwordOrData_str = StringUtility.hexString2Chars(passwordOrData);

        int res = getDeviceAPI().UHFMarginRead(AccessPwd_str,(char)filterBank,filterPtr,filterCnt,filterData_str,
                MemBank_char,dataWordAddr,dataLen_char,passwordOrData_str);
        if(res==0){
            return true;
        }
        return false;
    }



    /**
     * Reads through the same native query used for fast inventory mode, selected by 2; returns
     * result[1] on status 0 and -1 otherwise.
     */
    public int getLBTMode() {
        char[] result =  getDeviceAPI().UHFGetFastInventoryMode(2,0);
        if (result[0] == 0) {
            return result[1];
        }
        return -1;
    }

    public boolean setLBTMode(boolean enable) {
        // The flag goes to the native setter as 1 or 0, together with the fixed selector 2; only a
        // native 0 is success.
        int result = getDeviceAPI().UHFSetFastInventoryMode(0, enable ? 1 : 0, 2,0,0);
        if (result==0) {
            return true;
        }
        return false;
    }

    @Override
    public boolean factoryReset() {
        boolean result = getDeviceAPI().FactoryReset()==1;
        if(result){
            inventoryMode=0;
        }

        return result;
    }

    private final int MSG_LOCATION = 0;

    /**
     * Last strength value sent to the location callback. MSG_LOCATION sets it in 1..100, and each
     * CLEAN step lowers it by 20.
     */
    private int lastValue = 0;

    /**
     * Maps an RSSI to 1..100 as (rssi+80)*2, rounded to two places, then clamped and truncated.
     * For example -45.5 gives 69; -30 gives 100 and is clamped to 100; -80 gives 0 and becomes 1.
     */
    private int getValue(float fValue) {
        fValue = fValue + 100 - 20;
        fValue = NumberUtility.round(2,(fValue * 2));
        return (fValue > 100 ? 100 : (fValue < 1 ? 1 : (int) fValue));
    }

    /**
     * Runs on the context's main looper, so the location callback is always called on that thread.
     */
    private class LocationHandler extends Handler{
        public LocationHandler(Context context) {
            super(context.getMainLooper());
        }

        public void handleMessage(Message msg) {
            int val = msg.what;
            switch (val) {
                case MSG_LOCATION:
                    // A new reading cancels a pending fade, reports the value as live, and
                    // schedules a fade to begin if no reading follows within 1000 ms.
                    removeMessages(CLEAN);
                    lastValue = getValue((float) msg.obj);
                    if (locationCallback != null) {
                        locationCallback.getLocationValue(lastValue,true);
                    }
                    sendEmptyMessageDelayed(CLEAN, 1000);
                    break;

                case CLEAN:
                    // Each step lowers the value by 20 every 20 ms and reports it as not live
                    // until it reaches 0 or less. From 69 the callback receives 49, 29, 9 and then
                    // -11, so the last value reported can be negative.
                    lastValue = lastValue - 20;
                    if (locationCallback != null) {
                        locationCallback.getLocationValue(lastValue,false);
                    }
                    if (lastValue > 0) {
                        sendEmptyMessageDelayed(CLEAN, 20);
                    }
                    break;
            }
        }

    }
    /**
     * Stops a running inventory and leaves location mode. The thread is stopped only when no
     * inventory callback is set, otherwise it keeps polling for tags. After a 100 ms sleep the
     * location filter is replaced by a zero-length one on bank 1 at pointer 32. The result is
     * always true.
     */
    @Override
    public synchronized boolean stopLocation() {

        if(isInventorying()){
            setWorking(false);
            stopInventory();
        } else {
            Log.e(TAG, "startLocation() net start!");
        }

        isLocation = false;
        // 10*10*1000 is 100000 ms, so for about 102 s the thread keeps its 10 ms sleep instead of
        // the 100 ms idle wait.
        idleTime = SystemClock.elapsedRealtime()+10*10*1000;
        if(inventoryCallback==null) {
            stopInventoryThread();
        }
        SystemClock.sleep(100);
        setFilter(1,32,0,"00");

        return true;
    }

    private UhfRadarLocator uhfRadarLocation_qcom=null;

    @Override
    public boolean startRadarLocation(Context context, String EPC, int bank, int offset,IUHFRadarLocationCallback callback) {
        stopInventoryThread();
        uhfRadarLocation_qcom = new UhfRadarLocator(context, this);
        return uhfRadarLocation_qcom.start(EPC, bank, offset, callback);
    }

    @Override
    public boolean stopRadarLocation() {
        if (uhfRadarLocation_qcom!=null) {
            uhfRadarLocation_qcom.stop();
        }
        return true;
    }

    @Override
    public boolean setDynamicDistance(int maxDistance) {
        int result = getDeviceAPI().UHFSetPowerOnDynamic((char) maxDistance);
        if (result == 0) {
            return true;
        } else {
            return false;
        }
    }

    private UhfMultiTagsLocator tagLocate_qcom=null;

    @Override
    public ITagLocate getTagLocate(Context context) {
        if(tagLocate_qcom==null) {
            tagLocate_qcom = new UhfMultiTagsLocator(context, this);
        }
        return tagLocate_qcom;
    }

    /**
     * Sends a three-byte frame whose second byte is 1 or 0 for the flag; success requires native 0
     * and a reply whose first byte is 1.
     */
    public boolean setTxBoost(boolean enable){
        byte[] data_send = new byte[3];
        int i = 0;
        data_send[i++] = 0x36;
        data_send[i++] = (byte)(enable?0x01:0x00);
        data_send[i++] = 0x00;
        byte[] recBuf = new byte[512];
        int[] recLen = new int[1];
        int result = getDeviceAPI().UHFUnvarnishedTransmission(data_send, data_send.length, recBuf, recLen);
        if(result==0&&recLen[0]>0){
            return recBuf[0]==1;
        }
        Log.d(TAG,"setTxBoost result:" + result);
        return false;
    }


    /**
     * Returns the second reply byte, as a signed byte, when at least two bytes came back and the
     * first is 1; otherwise -1.
     */
    public int getTxBoost() {
        byte[] data_send = new byte[3];
        int i = 0;
        data_send[i++] = 0x38;
        data_send[i++] = 0x00;
        data_send[i++] = 0x00;
        byte[] recBuf = new byte[512];
        int[] recLen = new int[1];
        int result = getDeviceAPI().UHFUnvarnishedTransmission(data_send, data_send.length, recBuf, recLen);
        if(result==0&&recLen[0]>1&&recBuf[0]==1){
            return recBuf[1];
        }
        Log.d(TAG,"getTxBoost result:" + result);

        return -1;
    }

    /**
     * The password must be eight characters and the data exactly 20 hex digits (10 bytes). A
     * filter is used only when its length is positive; otherwise bank 1, pointer 0 and count 0 are
     * sent with no filter bytes, making a 19-byte frame.
     */
    public synchronized String authenticateNxpUcodeDna(String password, FilterEntity filterEntity, byte b, String data) {
        if (password == null || password.length() != 8) {
            throw new IllegalArgumentException("accessPwd illegal !");
        }
        if (data == null || data.length() == 0) {
            throw new IllegalArgumentException("data is Empty!");
        }
        if (data.length() != 10 * 2) {
            throw new IllegalArgumentException("IChallenge_TAM1 data is fixed at 10 bytes!");
        }
        if (!StringUtility.isHexNumberRex(data)) {
            throw new IllegalArgumentException("IChallenge_TAM1 data is not hex number!");
        }
        byte[] passwordBuf = StringUtility.hexString2Bytes(password);


        int filterBank = 0x01;
        int filterPtr = 0x00;
        int filterCnt = 0x00;
        byte[] filterBuf = null;
        if(filterEntity!=null&&filterEntity.getFilterLength()>0){
             filterBank = filterEntity.getFilterBank();
             filterPtr = filterEntity.getFilterOffset();
             filterCnt = filterEntity.getFilterLength();
            if(filterBank<0||filterPtr<0||filterCnt<0){
                throw new IllegalArgumentException("filterBank or filterPtr or filterCnt error!");
            }
            if(filterEntity.getFilterData()==null||filterEntity.getFilterData().length()*4<filterCnt)
            {
                throw new IllegalArgumentException("filtered data does not match in length!");
            }
            // An odd number of hex digits is padded with one '0'; the caller's FilterEntity is
            // left as it is.
            String filter = filterEntity.getFilterData();
            if(filter.length()%2!=0) {
                filter = filter+"0";

            }
            filterBuf = StringUtility.hexString2Bytes(filter);
        }

        byte[] dataBuf = StringUtility.hexString2Bytes(data);

        byte[] data_send = new byte[1024];

        int i = 0;
        data_send[i++] = (byte) 0x8E;
        data_send[i++] = passwordBuf[0];
        data_send[i++] = passwordBuf[1];
        data_send[i++] = passwordBuf[2];
        data_send[i++] = passwordBuf[3];
        // Bank, pointer and count each take one byte, so a pointer or bit count above 255 wraps.
        data_send[i++] = (byte) filterBank;
        data_send[i++] = (byte) filterPtr;
        data_send[i++] = (byte) filterCnt;
        if(filterBuf!=null) {
            for (int j = 0; j < filterBuf.length; j++) {
                data_send[i++] = filterBuf[j];
            }
        }
        data_send[i++] = b;
        for (int j = 0; j < dataBuf.length; j++) {
            data_send[i++] = dataBuf[j];
        }
        byte[] mbytes = Arrays.copyOf(data_send, i);
        byte[] recBuf = new byte[512];
        int[] recLen = new int[1];
        int result = getDeviceAPI().UHFUnvarnishedTransmission(mbytes, mbytes.length, recBuf, recLen);
        if (result == 0&&recLen[0]>=1) {
            if(LogUtility_qcom.isDebug()){
                LogUtility_qcom.myLogDebug(TAG, "authenticateNxpUcodeDna result:" + StringUtility.bytesHexString(Arrays.copyOf(recBuf, recLen[0])));
            }

            // A reply whose first byte is 0 is a failure and yields null.
            if (recBuf[0] == 0) {
                int errHead=-1;
                if(recLen[0]>1){
                    errHead = recBuf[1];
                }
                return null;
            }

            // On success the two bytes after the 1, 0 header give a length in words, so 8 returns
            // 16 bytes as 32 hex digits.
            if(recLen[0]>=5){
                int h = recBuf[0];
                if (h == 1 && recBuf[1] == 0) {
                    int len = (recBuf[2]&0xFF)<<8 | (recBuf[3]&0xFF);
                    len = len*2;
                    return StringUtility.bytes2HexString(Arrays.copyOfRange(recBuf, 4, 4 + len));
                }
            }
            LogUtility_qcom.myLogDebug(TAG,"authenticateNxpUcodeDna result:false");
            return null;
        }
        return null;
    }

    /**
     * Passes 1 or 0 to the native layer and returns its result unchanged; the DEBUG field is not
     * affected.
     */
    public synchronized int setDebug(boolean debug) {
       return getDeviceAPI().UHFSetDebug(debug?1:0);
    }
}
