/*
 * Gives callers one shared network UHF reader facade. Nearly every call is forwarded to a single
 * NetworkUhfReader built in the private constructor. The one exception is unfiltered killTag,
 * which goes through its filtered overload to the same reader. Callers get the object from
 * getInstance and either set the address with setIPAndPort and then call init, or pass the address
 * to connect; free releases the reader. Many methods are synchronized on the singleton and others
 * are not, so the lock only orders calls among the synchronized ones. The nested
 * ManageMultipleDevice keeps separate readers keyed by IP string and offers bulk connect,
 * disconnect and callback calls.
 */
package com.rscja.deviceapi;

import android.content.Context;

import com.rscja.deviceapi.entity.BarcodeResult;
import com.rscja.deviceapi.entity.FastInventoryEntity;
import com.rscja.deviceapi.entity.Gen2Entity;
import com.rscja.deviceapi.entity.InventoryModeEntity;
import com.rscja.deviceapi.entity.InventoryParameter;
import com.rscja.deviceapi.entity.UHFTAGInfo;
import com.rscja.deviceapi.interfaces.ConnectionStatus;
import com.rscja.deviceapi.interfaces.ConnectionStatusCallback;
import com.rscja.deviceapi.interfaces.ITagLocate;
import com.rscja.deviceapi.interfaces.IUHFInventoryCallback;
import com.rscja.deviceapi.interfaces.IUHFLocationCallback;
import com.rscja.deviceapi.interfaces.IUHFRadarLocationCallback;
import com.rscja.deviceapi.interfaces.IUHFRx;
import com.rscja.deviceapi.interfaces.KeyEventCallback;
import com.rscja.team.qcom.deviceapi.NetworkUhfReader;
import com.rscja.utility.StringUtility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * <pre>
 * 通过网络连接的UHF Rx模块操作对象。 如果要使用UHF
 * Rx模块的功能，首先需要通过<code>RFIDWithUHFRxNetwork.getInstance()</code>方法得到对象uhf，
 * 然后调用<code>init</code>方法进行初始化，然后可以调用该对象的其他方法使用UHF Rx模块的功能。
 * 在不使用UHF Rx的功能时须调用<code>free</code>方法释放资源。
 * 多设备管理见ManageMultipleDevice。
 * </pre>
 */
public class RFIDWithUHFRxNetwork extends UhfBase implements IUHFRx {

    /**
     * Created eagerly when the class loads, so getInstance never returns null. Every caller shares
     * this one object, together with its reader's connection state and callbacks; a second reader
     * needs ManageMultipleDevice instead.
     */
    private static RFIDWithUHFRxNetwork rfidWithUHFRxNetwork = new RFIDWithUHFRxNetwork();
    /**
     * The only delegate. It is assigned once in the constructor and not reassigned in this class,
     * always to a NetworkUhfReader, which is what lets setIPAndPort and connect cast it without a
     * check.
     */
    private IUHFRx iuhfurx = null;

    /**
     * Private, so the static field above is the only instance of the outer class. The reader is
     * built here rather than in init, so it already exists before any method is called.
     */
    private RFIDWithUHFRxNetwork() {
        iuhfurx = new NetworkUhfReader();
    }

    /**
     * 获取一个RFIDWithUHFRxNetwork对象
     *
     * @return RFIDWithUHFRxNetwork对象
     */
    public static RFIDWithUHFRxNetwork getInstance() {
        // Returns the same object on every call. No lazy creation or locking is needed, because
        // the field is set during class initialization, which the JVM runs once.
        return rfidWithUHFRxNetwork;
    }

    /**
     * The cast always succeeds because the constructor only ever assigns a NetworkUhfReader. The
     * address is only stored here; connect or init does the actual connecting.
     */
    public synchronized void setIPAndPort(String ip, int port){
        ((NetworkUhfReader) iuhfurx).setIPAndPort(ip, port);
    }

    /**
     * 初始化
     *
     * @param context    上下文
     * @return true 初始化成功 ；false 初始化失败
     */
    @Override
    public boolean init(Context context) {
        // Only the Context is passed on; no address is given here, unlike connect. This method is
        // not synchronized, so it can overlap with a synchronized call such as setIPAndPort
        // running on another thread.
        return iuhfurx.init(context);
    }

    public synchronized boolean connect(String ip, int port){
        // Takes the address directly in the call and returns the reader's boolean unchanged. As in
        // setIPAndPort, the cast depends on the constructor having stored a NetworkUhfReader.
        return ((NetworkUhfReader)iuhfurx).connect(ip, port);
    }
    @Override
    public void disconnect() {
        // Not synchronized, so it does not wait for a synchronized call, such as startInventoryTag
        // or free, that another thread is running on this instance.
        iuhfurx.disconnect();
    }

    /**
     * 获取STM32固件版本号
     *
     * @return 返回STM32的版本号
     */
    @Override
    public String getSTM32Version() {
        return iuhfurx.getSTM32Version();
    }

    /**
     * 获取EX10sdk版本号
     *
     * @return 返回Ex10SDK的固件版本号
     */
    @Override
    public String getEx10SDKFirmware() {
        return iuhfurx.getEx10SDKFirmware();
    }

    /**
     * 获取电池电量
     *
     * @return 电池电量
     */
    @Override
    public int getBattery() {
        return iuhfurx.getBattery();
    }

    /**
     * 触发Beep提示音
     * @return 成功：true；失败：false
     */
    @Override
    public boolean triggerBeep(int time) {
        // The time value is forwarded unchanged; no range check is made here.
        return iuhfurx.triggerBeep( time);
    }

    /**
     * 扫描条码
     */
    @Override
    public String scanBarcode() {
        return iuhfurx.scanBarcode();
    }

    /**
     * 扫描条码，返回字节数据
     */
    @Override
    public byte[] scanBarcodeToBytes() {
        return iuhfurx.scanBarcodeToBytes();
    }

    @Override
    public boolean setBarcodeTypeInSSIID(boolean isAddTypeInSSID) {
        // The flag is handed on unchanged. getBarcodeTypeInSSIID below reads the setting back as
        // an int rather than a boolean.
        return iuhfurx.setBarcodeTypeInSSIID( isAddTypeInSSID);
    }

    @Override
    public int getBarcodeTypeInSSIID() {
        return iuhfurx.getBarcodeTypeInSSIID();
    }

    /**
     * 启动扫描
     */
    @Override
    public BarcodeResult startScanBarcode() {
        return iuhfurx.startScanBarcode();
    }

    /**
     * 设置参数
     */
    @Override
    public boolean setParameter(byte[] cmd, byte[] value) {
        // Both arrays are passed by reference, with no copy or length check. getParameter below
        // takes the same kind of cmd array to read a value back.
        return iuhfurx.setParameter( cmd,  value);
    }

    /**
     * 得到参数值
     */
    @Override
    public byte[] getParameter(byte[] cmd) {
        return iuhfurx.getParameter( cmd);
    }

    /**
     * 设置按键回调
     */
    @Override
    public void setKeyEventCallback(KeyEventCallback keyEventCallback) {
        iuhfurx.setKeyEventCallback( keyEventCallback);
    }

    /**
     * 打开通知灯
     *
     * @return true，设置成功；false，设置失败
     */
    @Override
    public boolean openLed() {
        return iuhfurx.openLed();
    }

    /**
     * 关闭通知灯
     *
     * @return true，设置成功；false，设置失败
     */
    @Override
    public boolean closeLed() {
        return iuhfurx.closeLed();
    }

    /**
     * 设置led灯闪烁状态
     *
     * @param tOnMs  开启的时间
     * @param tOffMs 关闭的时间
     * @param count  闪烁的次数
     * @return true 成功，false 失败
     */
    @Override
    public boolean blinkOfLed(int tOnMs, int tOffMs, int count) {
        return iuhfurx.blinkOfLed( tOnMs,  tOffMs,  count);
    }

    /**
     * 释放模块
     *
     * @return true 释放成功，false 释放失败
     */
    @Override
    public synchronized boolean free() {
        // Synchronized like the inventory and settings calls, so a free waits for any of those
        // still running on another thread. It does not clear the static field, and getInstance
        // keeps returning this object afterwards.
        return iuhfurx.free();
    }

    /**
     * 获取版本号 getVersion()
     *
     * @return 返回当前版本号
     */
    @Override
    public synchronized String getVersion() {
        return iuhfurx.getVersion();
    }

    /**
     * 获取频率模式
     *
     * @return 返回频率模式
     */
    @Override
    public synchronized int getFrequencyMode() {
        return iuhfurx.getFrequencyMode();
    }

    /**
     * 设置频率模式
     *
     * @param mode 频率模式
     * @return true 设置成功， false 设置失败
     */
    public synchronized boolean setFrequencyMode(byte mode) {
        // This overload has no @Override. Java widens a byte to int when only an int overload
        // applies, so a negative byte such as (byte)0x80 would arrive as -128, not 128.
        return iuhfurx.setFrequencyMode(mode);
    }

    /**
     * 设置频率模式
     *
     * @param mode 频率模式
     * @return true 设置成功， false 设置失败
     */
    @Override
    public synchronized boolean setFrequencyMode(int mode) {
        return iuhfurx.setFrequencyMode( mode);
    }

    /**
     * 开始盘存标签（持续一直盘存）
     *
     * @return true 成功， false 失败
     */
    @Override
    public synchronized boolean startInventoryTag() {
        // Both startInventoryTag overloads and stopInventory lock the same singleton monitor, so a
        // stop waits until any start still in progress on another thread returns.
        return iuhfurx.startInventoryTag();
    }

    /**
     * 开始盘存标签（持续一直盘存）
     * @return true 成功， false 失败
     */
    @Override
    public synchronized boolean startInventoryTag(InventoryParameter inventoryParameter) {
        return iuhfurx.startInventoryTag( inventoryParameter);
    }


    /**
     * 恢复出厂设置
     * @return true 成功， false 失败
     */
    @Override
    public synchronized boolean factoryReset() {
        return iuhfurx.factoryReset();
    }

    @Override
    public boolean setFastInventoryMode(FastInventoryEntity mode) {
        // Unlike most settings calls, this method and getFastInventoryMode take no lock, so they
        // can run while another thread holds the monitor.
        return iuhfurx.setFastInventoryMode(mode);
    }

    @Override
    public int getFastInventoryMode() {
        return iuhfurx.getFastInventoryMode();
    }

    /**
     * 从缓存中读取标签数据
     *
     * @return UHFTAGInfo
     */
    @Deprecated
    @Override
    public synchronized UHFTAGInfo readTagFromBuffer() {
	    // Deprecated, as is readTagFromBufferList. The lock here means a call waits behind
	    // stopInventory or a start running on another thread.
	    return iuhfurx.readTagFromBuffer();
    }

    /**
     * <pre>
     * 停止盘存标签
     * </pre>
     *
     * @return true 成功
     */
    @Override
    public synchronized boolean stopInventory() {
        return iuhfurx.stopInventory();
    }


    /**
     * 生成锁表码
     * @return 锁表码
     */
    @Override
    public String generateLockCode(ArrayList<Integer> selectParam,int type){
        return iuhfurx.generateLockCode(selectParam, type);
    }

    /**
     * 锁定
     *
     * @param password 访问密码
     * @param lockCode  锁表码，请务必先使用generateLockCode 生成所需要锁定的表码
     * @return true 标识设置成功，false标识失败。
     */
    @Override
    public synchronized boolean lockMem(String password, String lockCode) {
        // This two-argument form is synchronized; the filtered overload below is not, so only this
        // form waits on the instance lock.
        return iuhfurx.lockMem( password,  lockCode);
    }

    /**
     * 锁定
     *
     * @param password   访问密码
     * @param filterBank 过滤的区域
     * @param filterPtr  过滤数据的起始地址
     * @param filterCnt  过滤数据的长度
     * @param filterData 过滤的数据
     * @param lockCode   锁定码，见 generateLockCode
     * @return true 标识锁定成功，false标识失败
     */
    @Override
    public boolean lockMem(String password, int filterBank, int filterPtr, int filterCnt, String filterData, String lockCode) {
        return iuhfurx.lockMem( password,  filterBank,  filterPtr,  filterCnt,  filterData, lockCode);
    }


    @Override
    public synchronized UHFTAGInfo inventorySingleTag() {
        // The no-argument form locks the instance. The InventoryParameter overload below does not,
        // so the two can run at the same time on different threads.
        return iuhfurx.inventorySingleTag();
    }


    @Override
    public UHFTAGInfo inventorySingleTag(InventoryParameter inventoryParameter) {
        return iuhfurx.inventorySingleTag( inventoryParameter);
    }

    /**
     * 停止扫描
     *
     * @return true 停止成功，false停止失败
     */
    @Override
    public boolean stopScanBarcode() {
        return iuhfurx.stopScanBarcode();
    }


    @Override
    public RxWifi getRxWifi(){
        return iuhfurx.getRxWifi();
    }

    /** 是否支持RSSI */
    @Override
    public boolean isSupportRssi(){
        return iuhfurx.isSupportRssi();
    }

    /** 读 */
    @Override
    public String readData(String accessPassword, int memBank, int ptr, int cntLen) {
        // Bank, start and length go through unchanged with no range check. The filtered overload
        // below adds a filter bank, start, length and data to select the tag.
        return iuhfurx.readData( accessPassword,  memBank,  ptr,  cntLen);
    }

    /** 读 */
    @Override
    public String readData(String accessPassword, int filterBank, int filterPtr, int filterCnt, String filterData, int bank, int ptr, int cnt) {
        return iuhfurx.readData( accessPassword,  filterBank,  filterPtr,  filterCnt,  filterData,  bank,  ptr,  cnt);
    }

    /** 写 */
    @Override
    public boolean writeData(String accessPassword, int bank, int address, int dataCount, String wrData){
        return iuhfurx.writeData( accessPassword,  bank,  address,  dataCount,  wrData);
    }

    /** 写 */
    @Override
    public boolean writeData(String accessPassword, int filterBank, int filterPtr, int filterCnt, String filterData, int bank, int ptr, int cnt, String data) {
        return iuhfurx.writeData( accessPassword,  filterBank,  filterPtr,  filterCnt,  filterData,  bank,  ptr,  cnt,  data);
    }

    /** 写 */
    @Override
    public boolean writeDataToEpc(String accessPassword, int filterBank, int filterPtr, int filterCnt, String filterData, String data){
        return iuhfurx.writeDataToEpc( accessPassword,  filterBank,  filterPtr,  filterCnt,  filterData,  data);
    }

    /**
     * 写epc区数据
     * @param accessPassword 访问密码
     * @param data 写入的数据
     * @return true 成功，false失败
     *
     * */
    @Override
    public boolean writeDataToEpc(String accessPassword, String data){
        return iuhfurx.writeDataToEpc( accessPassword,  data);
    }


    /**
     * 同时写数据到多个标签
     *
     * @return true 成功
     */
    @Override
    public boolean blockWriteData(String accessPassword, int filterBank, int filterPtr, int filterCnt, String filterData, int bank, int ptr, int cnt, String data) {
        // Uses the same argument layout as the filtered writeData above and is forwarded in one
        // delegate call.
        return iuhfurx.blockWriteData( accessPassword,  filterBank,  filterPtr,  filterCnt,  filterData,  bank,  ptr,  cnt,  data);
    }

    /**
     * 擦除数据
     *
     * @param accessPassword 访问密码
     * @param filterBank     过滤的区域
     * @param filterPtr      过滤数据的起始地址
     * @param filterCnt      过滤数据的长度
     * @param filterData     过滤数据
     * @return 成功：true；失败：false
     */
    @Override
    public boolean eraseData(String accessPassword, int filterBank, int filterPtr, int filterCnt, String filterData, int bank, int ptr, int cnt) {
        return iuhfurx.eraseData( accessPassword,  filterBank,  filterPtr,  filterCnt,  filterData,  bank,  ptr,  cnt);
    }

    /**
     * 擦除数据
     *
     * @param accessPassword 访问密码
     * @param memBank        存储区
     * @param ptr            起始地址
     * @param cntLen         擦除的长度
     * @return 成功：true；失败：false
     */
    @Override
    public boolean eraseData(String accessPassword, int memBank, int ptr, int cntLen) {
        return iuhfurx.eraseData( accessPassword,  memBank,  ptr,  cntLen);
    }

    @Override
    public boolean setFilter(int bank, int ptr, int cnt, String data) {
        return iuhfurx.setFilter( bank,  ptr,  cnt,  data);
    }

    /**
     * 销毁标签，不使用过滤条件
     *
     * @param password 销毁密码
     * @return true 销毁成功，false销毁失败
     */
    @Override
    public synchronized boolean killTag(String password) {
        // This is the unfiltered form. It passes filter bank, pointer and count as 0 and the filter
        // data as "00" to the filtered overload, which carries no synchronized lock of its own.
        return killTag(password, 0, 0, 0, "00");
    }

    /**
     * 销毁标签
     *
     * @param password   销毁密码
     * @param filterData filter条件数据
     * @return true 销毁成功，false销毁失败
     */
    @Override
    public boolean killTag(String password, int filterBank, int filterPtr, int filterCnt, String filterData) {
        // Reached either directly or through the unfiltered overload above. Through that overload
        // the instance lock is held while this runs; a direct call takes no lock.
        return iuhfurx.killTag( password,  filterBank,  filterPtr,  filterCnt,  filterData);
    }

    /**
     * 设置协议
     *
     * @param protocol 协议类型
     * @return true 协议配置成功，false标识失败
     */
    @Override
    public synchronized boolean setProtocol(int protocol) {
        return iuhfurx.setProtocol( protocol);
    }

    /** 获取协议类型 */
    @Override
    public synchronized int getProtocol() {
        return iuhfurx.getProtocol();
    }

    /**
     * 设置跳频频率
     *
     * @param frequency 频率
     * @return true 成功，false 失败
     */
    @Override
    public synchronized boolean setFreHop(float frequency) {
        // The float frequency is passed as is; no rounding or range check happens in this class.
        return iuhfurx.setFreHop(frequency);
    }

    @Override
    public synchronized boolean setRFLink(int rfLink) {
        return iuhfurx.setRFLink(rfLink);
    }

    @Override
    public synchronized int getRFLink() {
        return iuhfurx.getRFLink();
    }

    @Override
    public synchronized boolean setFastID(boolean enable) {
        return iuhfurx.setFastID( enable);
    }

    @Override
    public synchronized boolean setTagFocus(boolean isTagFocus) {
        return iuhfurx.setTagFocus( isTagFocus);
    }

    @Override
    public synchronized boolean setEPCMode() {
        return iuhfurx.setEPCMode();
    }

    @Override
    public synchronized boolean setEPCAndTIDMode() {
        return iuhfurx.setEPCAndTIDMode();
    }

    @Override
    public synchronized boolean setEPCAndTIDUserMode(int startAddress, int wordCount) {
        // startAddress and wordCount reach the reader unchanged. getEPCAndTIDUserMode below
        // returns the setting as an InventoryModeEntity.
        return iuhfurx.setEPCAndTIDUserMode(startAddress, wordCount);
    }

    @Override
    public synchronized int getTemperature() {
        return iuhfurx.getTemperature();
    }

    @Override
    public boolean uhfBlockPermalock(String password, int filterBank, int filterPtr, int filterCnt, String filterData, int readLock, int bank, int startBlock, int blockRange, byte[] mask) {
        return iuhfurx.uhfBlockPermalock( password,  filterBank,  filterPtr,  filterCnt,  filterData,  readLock,  bank,  startBlock,  blockRange,  mask);
    }

    @Override
    public boolean setGen2(Gen2Entity entity) {
        return iuhfurx.setGen2(entity);
    }

    @Override
    public Gen2Entity getGen2() {
        return iuhfurx.getGen2();
    }

    @Override
    public boolean uhfJump2Boot(int edition) {
        // Neither uhfJump2Boot overload is synchronized, unlike the three update calls that
        // follow.
        return iuhfurx.uhfJump2Boot( edition);
    }

    @Override
    public synchronized boolean uhfStartUpdate() {
        // uhfStartUpdate, uhfUpdating and uhfStopUpdate all lock the instance, so one chunk sent
        // by uhfUpdating cannot interleave with another synchronized call. Nothing in this class
        // enforces calling start, then the chunks, then stop.
        return iuhfurx.uhfStartUpdate();
    }

    @Override
    public synchronized boolean uhfUpdating(byte[] binpack) {
        return iuhfurx.uhfUpdating( binpack);
    }

    @Override
    public synchronized boolean uhfStopUpdate() {
        return iuhfurx.uhfStopUpdate();
    }

    @Override
    public synchronized int getCW() {
        return iuhfurx.getCW();
    }

    @Override
    public boolean uhfJump2Boot() {
        return iuhfurx.uhfJump2Boot();
    }

    @Override
    public boolean setCW(int level) {
        // The level is forwarded without a range check; getCW above reads it back under the lock,
        // while this setter takes none.
        return iuhfurx.setCW(level);
    }

    @Override
    public InventoryModeEntity getEPCAndTIDUserMode() {
        return iuhfurx.getEPCAndTIDUserMode();
    }

    @Override
    public void setConnectionStatusCallback(ConnectionStatusCallback<Object> statusCallback) {
        // Typed with Object as the status payload; ManageMultipleDevice hands a raw
        // ConnectionStatusCallback to each reader through the same interface method.
        iuhfurx.setConnectionStatusCallback(statusCallback);
    }

    @Override
    public ConnectionStatus getConnectStatus() {
        return iuhfurx.getConnectStatus();
    }

    /**
     * 设置蜂鸣开关
     * @param isOpen true：打开蜂鸣，false：关闭蜂鸣
     * @return true 操作成功， false失败
     */
    @Override
    public synchronized boolean setBeep(boolean isOpen){
        return iuhfurx.setBeep( isOpen);
    }

    /**
     * 获取蜂鸣开关
     * @return 1：打开蜂鸣，0：关闭蜂鸣
     */
    @Override
    public int getBeep(){
        return iuhfurx.getBeep();
    }

    /**
     * 是否正在盘存
     * @return true 正在，false
     */
    @Override
    public boolean isInventorying(){
        return iuhfurx.isInventorying();
    }

    /**
     * 设置盘存标签数据回调
     * @param inventoryCallback 盘存标签数据回调对象
     */
    @Override
    public void setInventoryCallback(IUHFInventoryCallback inventoryCallback){
        // Not synchronized, so a callback set during a running inventory is handed to the reader
        // straight away, without waiting for a synchronized call to finish.
        iuhfurx.setInventoryCallback( inventoryCallback);
    }


    @Override
    public ITagLocate getTagLocate(Context  context) {
        return iuhfurx.getTagLocate(context);
    }

    @Override
    public boolean stopLocation(){
        return iuhfurx.stopLocation();
    }

    @Override
    public boolean startLocation(Context context, String epc, int bank, int ptr, IUHFLocationCallback callback) {
        // The Context, EPC and callback are passed through. stopLocation ends this search, and the
        // radar form below has its own start and stop pair.
        return iuhfurx.startLocation( context,  epc,  bank, ptr, callback);
    }

    @Override
    public boolean stopRadarLocation(){
        return iuhfurx.stopRadarLocation();
    }

    @Override
    public boolean startRadarLocation(Context context, String epc, int bank, int ptr, IUHFRadarLocationCallback callback) {
         return iuhfurx.startRadarLocation( context,  epc,  bank,  ptr,  callback);
    }

    @Override
    public boolean setDynamicDistance(int level) {
        return iuhfurx.setDynamicDistance( level);
    }

    @Override
    public int getPower() {
        return iuhfurx.getPower();
    }

    @Override
    public boolean setPower(int value) {
        // The value is forwarded without a range check in this class; getPower above reads it
        // back.
        return iuhfurx.setPower( value);
    }

    @Deprecated
    @Override
    public List<UHFTAGInfo> readTagFromBufferList() {
        return iuhfurx.readTagFromBufferList();
    }

    @Override
    public int getAllTagTotalFromFlash() {
        // The flash tag calls read stored tag counts and data, or clear them. None of them lock
        // the instance, so they can run alongside a synchronized call.
        return iuhfurx.getAllTagTotalFromFlash();
    }

    @Override
    public boolean deleteAllTagToFlash() {
        return iuhfurx.deleteAllTagToFlash();
    }

    @Override
    public List<UHFTAGInfo> getTagDataFromFlash() {
        return iuhfurx.getTagDataFromFlash();
    }

    @Override
    public boolean setReaderAwaitSleepTime(int value) {
        return iuhfurx.setReaderAwaitSleepTime( value);
    }

    @Override
    public int getReaderAwaitSleepTime() {
        return iuhfurx.getReaderAwaitSleepTime();
    }

    @Override
    public int getNewTagTotalFromFlash() {
        return iuhfurx.getNewTagTotalFromFlash();
    }

    @Override
    public int getFastID() {
        return iuhfurx.getFastID();
    }

    @Override
    public int getTagfocus() {
        return iuhfurx.getTagfocus();
    }


    /**
     * Holds one independent NetworkUhfReader per IP address, separate from the singleton's reader.
     * Every public method is synchronized on the manager, so adding, removing and the bulk loops
     * never overlap.
     */
    public static class ManageMultipleDevice{

        private HashMap<String, IUHFRx> mDeviceMap = new HashMap<>();
        /**
         * The single Context that connectAll passes to each reader's init.
         */
        private Context mContext;

        public ManageMultipleDevice(Context context){
            mContext = context;
        }

        public synchronized boolean addDevice(String ip, int port){
            // The duplicate check comes before IP validation, and both failures throw a
            // RuntimeException rather than returning false. Any call that gets past them returns
            // true.
            if(mDeviceMap.containsKey(ip)){
                throw new RuntimeException("device already exists!");
            }

            if(!StringUtility.isIP(ip)){
                throw new RuntimeException("Invalid ip address:" + ip);
            }

            // A fresh reader is made for each add. Calling addDevice again with the same IP is
            // rejected above, so the reader stored before stays in place.
            NetworkUhfReader iuhfurx = new NetworkUhfReader();
            iuhfurx.setIPAndPort(ip, port);
            // The port is kept only inside the reader; the map remembers just the IP.
            mDeviceMap.put(ip, iuhfurx);
            return true;
        }


        public synchronized IUHFRx getDevice(String ip){
            // Returns null for an IP that was never added or has been removed. Otherwise it
            // returns the live reader held in the map, so calls on it affect the managed device
            // directly.
            return mDeviceMap.get(ip);
        }

        public synchronized boolean removeDevice(String ip){
            // An unknown IP returns false without calling free.
            if(!mDeviceMap.containsKey(ip))return false;

            // free runs before removal and its result is ignored, so the entry is dropped even if
            // free reports failure.
            mDeviceMap.get(ip).free();
            // The key was checked above and addDevice never stores null, so remove returns the
            // reader and the result is true.
            return mDeviceMap.remove(ip) != null;
        }

        public synchronized boolean removeAllDevice(){
            // The map is only read inside the loop and cleared after it. Removing entries during
            // the keySet iteration would throw ConcurrentModificationException.
            for(String key : mDeviceMap.keySet()){
                mDeviceMap.get(key).free();
            }
            // Cleared whatever each free returned, so this method always returns true, including
            // on an empty map.
            mDeviceMap.clear();
            return true;
        }

        public synchronized boolean isDeviceExist(String ip){
            return mDeviceMap.containsKey(ip);
        }

        public synchronized int getDeviceCount(){
            // Counts entries added and not yet removed; disconnectAll does not change it.
            return mDeviceMap.size();
        }

        /**
         * For each device, init runs before connectDefault, and connectDefault uses the address
         * given to addDevice. The cast holds because addDevice stores only NetworkUhfReader
         * objects. Results are not returned, so a failure on one device is not reported and does
         * not stop the loop.
         */
        public synchronized void connectAll(){
            // reconnect takes no address argument here, and it runs on each reader right after
            // init with the stored Context.
            for(String key : mDeviceMap.keySet()){
                mDeviceMap.get(key).init(mContext);
                ((NetworkUhfReader)mDeviceMap.get(key)).reconnect();
            }
        }

        public synchronized void disconnectAll(){
            for(String key : mDeviceMap.keySet()){
                // Entries stay in the map after disconnecting, so connectAll can be called again
                // later on the same readers.
                mDeviceMap.get(key).disconnect();
            }
        }

        public synchronized void setConnectionStatusCallbackAll(ConnectionStatusCallback statusCallback){
            for(String key : mDeviceMap.keySet()){
                // The same callback object is given to every reader present now, so any state it
                // holds is shared across devices. A device added afterwards does not receive it
                // unless this is called again.
                mDeviceMap.get(key).setConnectionStatusCallback(statusCallback);
            }
        }

        public synchronized void setInventoryCallbackAll(IUHFInventoryCallback inventoryCallback){
            for(String key : mDeviceMap.keySet()){
                // As above, only readers already in the map get this inventory callback, and they
                // all share the one instance.
                mDeviceMap.get(key).setInventoryCallback(inventoryCallback);
            }
        }

    }

}
