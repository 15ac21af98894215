package com.rscja.deviceapi;

import android.content.Context;
import android.util.Log;

import com.rscja.CWDeviceInfo;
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
import com.rscja.deviceapi.interfaces.IUHFInventoryCallback;
import com.rscja.deviceapi.interfaces.IUHFLocationCallback;
import com.rscja.deviceapi.interfaces.IUHFOfAndroidUart;
import com.rscja.deviceapi.interfaces.IUHFRadarLocationCallback;
import com.rscja.deviceapi.interfaces.OnLowBatteryListener;
import com.rscja.team.mtk.deviceapi.MtkUhfDevice;
import com.rscja.team.qcom.deviceapi.UhfUartDevice;

import java.util.ArrayList;
import java.util.List;

/**
 * Facade over one device backend chosen at construction time. Every call is forwarded to the
 * static delegate iuhf, so all instances share the same backend.
 */
public class RFIDWithUHFUART extends UhfBase implements IUHFOfAndroidUart, ISingleAntenna, IHandheldRFID {

    /**
     * Lazily created singleton, returned by getInstance. The boolean constructor does not set it.
     */
    static private RFIDWithUHFUART single ;
    /**
     * Static delegate, shared by every instance of this class and its subclasses. Assigning it
     * from any constructor or from setIUHFOfAndroidUart switches the backend for all callers.
     */
    static private IUHFOfAndroidUart iuhf;

    /**
     * Picks the backend. A model name containing CW95 or CW108 always gets UhfUartDevice, whatever
     * its team value. Otherwise team 2 selects UhfUartDevice and team 1 selects MtkUhfDevice, and
     * any other team gets ConfigurationException.
     */
    protected RFIDWithUHFUART() throws ConfigurationException {
        Log.d("DeviceAPI_UHF", "RFIDWithUHFUART()");
        // The model check comes before the team check, so these two models keep UhfUartDevice even
        // when their team value is 1.
        if (CWDeviceInfo.getDeviceInfo().getModel().contains("CW95") || CWDeviceInfo.getDeviceInfo().getModel().contains("CW108")){
            iuhf = UhfUartDevice.getInstance();
        }else {
            // A team value other than 1 or 2 has no backend.
            if (CWDeviceInfo.getDeviceInfo().getTeam() == CWDeviceInfo.TEAM_QCOM){
                iuhf = UhfUartDevice.getInstance();
            }else if (CWDeviceInfo.getDeviceInfo().getTeam() == CWDeviceInfo.TEAM_MTK){
                iuhf = MtkUhfDevice.getInstance();
            }else {
                throw new ConfigurationException();
            }
            // Logs the chosen backend only on the team-based path.
            Log.d("DeviceAPI_UHF", "RFIDWithUHFUART() iuhf="+iuhf);
        }
    }
    /**
     * Leaves iuhf untouched. A subclass using this constructor is expected to supply the backend
     * through setIUHFOfAndroidUart.
     */
    protected RFIDWithUHFUART(boolean flag)  {
        Log.d("DeviceAPI_UHF", "RFIDWithUHFUART() aa");
    }

    /**
     * 获取超高频模块实例;<br>
     * ---Obtain ultra-high frequency module instance;
     * @return RFIDWithUHFUART
     * @throws ConfigurationException
     */
    public static synchronized RFIDWithUHFUART getInstance() throws ConfigurationException {
        // The first null check skips locking once the instance exists. The method is also
        // synchronized, so creation happens at most once.
        if(single == null) {
            synchronized(RFIDWithUHFUART.class) {
                if(single == null) {
                    // This constructor may throw ConfigurationException. In that case single stays
                    // null and the next call tries again.
                    single = new RFIDWithUHFUART();
                }
            }
        }
        return single;
    }

    @Override
    public void setOnLowBatteryListener(Context context, LowBatteryEntity entity, OnLowBatteryListener listener) throws LowBatteryException {
        iuhf.setOnLowBatteryListener(context, entity, listener);
    }
    /**
     * Replaces the shared static backend, not just this instance's. Several methods below cast a
     * non-UhfUartDevice delegate straight to MtkUhfDevice, so the value should be one of those two
     * types.
     */
    protected void setIUHFOfAndroidUart(IUHFOfAndroidUart uart){
        iuhf = uart;
    }

    /**
     * 设置波特率
     * @param baudRate 仅支持 2 或 3;
     */
    public boolean setBaudRate(int baudRate){
        // Only the codes 2 and 3 are passed on. Any other value returns false without reaching the
        // device.
        if (baudRate != 2 && baudRate != 3){
            return false;
        }
        // Baud rate is not part of IUHFOfAndroidUart, so it is reached through the concrete
        // backend type. Any other backend yields false.
        if(iuhf instanceof UhfUartDevice)return ((UhfUartDevice)iuhf).setBaudRate(baudRate);
        else if(iuhf instanceof MtkUhfDevice) return ((MtkUhfDevice)iuhf).setBaudRate(baudRate);
        else return false;
    }

    /**
     * 获取当前模块波特率
     * @return 波特率
     */
    public int getBaudRate(){
        // Returns -1 when the backend is neither known device type, so callers can tell
        // "unsupported" apart from a real rate.
        if(iuhf instanceof UhfUartDevice)return ((UhfUartDevice)iuhf).getBaudRate();
        else if(iuhf instanceof MtkUhfDevice) return ((MtkUhfDevice)iuhf).getBaudRate();
        return -1;
    }

    @Override
    public String getHardwareVersion() {
        return iuhf.getHardwareVersion();
    }

    @Override
    public synchronized void setUart(String uart) {
        iuhf.setUart(uart);
    }

    @Override
    public synchronized void setPowerOnBySystem(Context context){
        iuhf.setPowerOnBySystem(context);
    }

    /**
     * 打开超高频操作串口连接;
     * ---Open the UHF communication serial port connection;
     */
    @Override
    public synchronized boolean init(Context context) {
        // Logs the backend before opening it. A null iuhf here shows up in the log line before the
        // call fails.
        Log.d("DeviceAPI_UHF", "init(Context context) context="+context+"  iuhf="+iuhf);
        // Opens the serial link of whichever backend the constructor or setIUHFOfAndroidUart
        // chose.
        return iuhf.init(context);
    }

    /**
     * 关闭超高频操作串口连接;
     * ---Close the UHF communication serial port connection;
     */
    @Override
    public synchronized boolean free() {
        return iuhf.free();
    }

    /**
     * 获取超高频模块版本;
     * ---Obtain UHF module version;
     */
    @Override
    public synchronized String getVersion() {
        return iuhf.getVersion();
    }

    /**
     * 获取当前模块输出功率;
     * ---Obtain current module output power;
     *
     *
     * @return
     * 功率: [0--35]<br>
     * ---Power: [0--35]
     */
    @Override
    public synchronized int getPower() {
        // Power is exposed only through ISingleAntenna. A backend without it reports -1 rather
        // than a value in 0..35.
        if(iuhf instanceof ISingleAntenna)return ((ISingleAntenna)iuhf).getPower();
        return -1;
    }

    /**
     * 设置输出功率;
     * ---Set output power
     * @param power
     * 功率值: [0--35]<br>
     * ---Power value: [0--35]
     */
    @Override
    public synchronized boolean setPower(int power) {
        // Returns false without contacting the device when the backend does not implement
        // ISingleAntenna.
        if(iuhf instanceof ISingleAntenna)return ((ISingleAntenna)iuhf).setPower(power);
        return false;
    }

    /**
     * 获取频率范围;<br>
     * ---Obtain the frequency range;
     * @return
     * 1 -- 中国频率范围 840MHz-845MHZ，920MHz-925MHZ;<br>
     * 840MHz-845MHZ -- Chinese frequency range，920MHz-925MHZ<br>
     *
     * 2 -- 美国频率范围 902MHz-928MHz;<br>
     * 902MHz-928MHz -- US frequency range;<br>
     *
     * 3 -- 欧洲频率范围 865MHz-867MHz;<br>
     * 865MHz-867MHz -- European frequency range;
     *
     * 4 -- 美国频率范围 915MHz-928MHZ;<br>
     * 915MHz-928MHZ -- US frequency range;
     *
     * 5 -- 日本频率范围 952MHZ-953MHZ;<br>
     * 952MHZ-953MHZ -- Japan frequency range;
     *
     * 6 -- 韩国频率范围 917-923.5MHZ;<br>
     * 917-923.5MHZ -- Korea frequency range;
     */
    @Override
    public synchronized int getFrequencyMode() {
        return iuhf.getFrequencyMode();
    }

    /**
     * 设置频率范围;<br>
     * ---Set the frequency range;
     * @param band
     * 1 -- 中国频率范围 840MHz-845MHZ，920MHz-925MHZ;<br>
     * 840MHz-845MHZ -- Chinese frequency range，920MHz-925MHZ<br>
     *
     * 2 -- 美国频率范围 902MHz-928MHz;<br>
     * 902MHz-928MHz -- US frequency range;<br>
     *
     * 3 -- 欧洲频率范围 865MHz-867MHz;<br>
     * 865MHz-867MHz -- European frequency range;
     *
     * 4 -- 美国频率范围 915MHz-928MHZ;<br>
     * 915MHz-928MHZ -- US frequency range;
     *
     * 5 -- 日本频率范围 952MHZ-953MHZ;<br>
     * 952MHZ-953MHZ -- Japan frequency range;
     *
     * 6 -- 韩国频率范围 917-923.5MHZ;<br>
     * 917-923.5MHZ -- Korea frequency range;
     */
    @Override
    public synchronized boolean setFrequencyMode(int band) {
        return iuhf.setFrequencyMode(band);
    }

    /**
     * 开启多次盘存;<br>
     * ---Turn on multiple inventory operations;<br>
     * 注意：开启成功后，可以调用“readTagFromBuffer”读取数据，<br>
     * ---Note: After successful activation, you can call the &quot;readTagFromBuffer&quot; function to read data，<br>
     * 如果循环读取标签则可以调用“stopInventory”停止盘存标签。<br>
     * ---If you debug the cyclic read tag, you can call the &quot;stopInventory&quot; function to stop inventory tag operation.<br>
     */
    @Override
    public synchronized boolean startInventoryTag() {
        // Starts continuous inventory. Results come from readTagFromBuffer or the inventory
        // callback until stopInventory is called.
        return iuhf.startInventoryTag();
    }
    /**
     * Overload outside the interface. A backend that is not UhfUartDevice is assumed to be
     * MtkUhfDevice.
     */
    public synchronized boolean startInventoryTag(InventoryParameter inventoryParameter){
        if(iuhf instanceof UhfUartDevice)return ((UhfUartDevice)iuhf).startInventoryTag(inventoryParameter);
        else return ((MtkUhfDevice)iuhf).startInventoryTag(inventoryParameter);
    }

    /**
     * 读取存在于标签缓冲区的标签数据，盘存成功的标签EPC号保存在EPC区域;<br>
     * ---Read the label data existing in the label buffer area of the module, and
     * save the EPC code of the tag successfully inventory in the EPC area.<br>
     *
     * @return 调用startInventoryTag 开启多次盘存后，调用该方法读取盘存的标签数据;<br>
     * ---After starting multiple inventory Tag operations by calling the startInventoryTag, call this method to read the label data of the
     * inventory.<br>
     */
    @Override
    @Deprecated
    public synchronized UHFTAGInfo readTagFromBuffer() {
        // Meaningful only while continuous inventory started by startInventoryTag is running.
        return iuhf.readTagFromBuffer();
    }

    /**
     * 停止多次盘存;<br>
     * ---Stop multiple inventory tag operations.
     */
    @Override
    public synchronized boolean stopInventory() {
        return iuhf.stopInventory();
    }

    /**
     *
     * @param memBank 锁定的区域 <br>
     * 0：Kill区域 <br>
     * 1：Access区域<br> --- 存储区域 <br>
     * 2：EPC 区域；<br>
     * 3:USER 区域；<br>
     * @param lockType  区域锁的类型;<br>
     * 0 -- 解锁<br>
     * 1 -- 锁定<br>
     * 2 -- 永久解锁<br>
     * 3 -- 永久锁定<br>
     */
    @Override
    public String generateLockCode(ArrayList<Integer> memBank, int lockType) {
        // Not synchronized. It builds a code from its arguments, and the result is meant to be
        // passed as lockCode to lockMem.
        return iuhf.generateLockCode(memBank, lockType) ;
    }
    /**
     * 标签锁定操作<br>
     *
     * @param pwd 锁密码；<br>
     * @param lockCode 锁类型：generateLockCode 返回值；<br>
     * @return 执行结果，true : 成功；false : 失败。
     */
    @Override
    public synchronized boolean lockMem(String pwd, String lockCode) {
        return iuhf.lockMem(pwd, lockCode) ;
    }

    /**
     * Unlike lockMem(String, String), this overload is not synchronized on this object.
     */
    @Override
    public boolean lockMem(String password, int filterBank, int filterPtr, int filterCnt, String filterData, String lockCode) {
        return iuhf.lockMem(password, filterBank, filterPtr, filterCnt, filterData, lockCode);
    }

    /**
     * 单次盘存;<br>
     * ---Single inventory tag operation.
     */
    @Override
    public synchronized UHFTAGInfo inventorySingleTag() {
        return iuhf.inventorySingleTag();
    }

    /**
     * Same dispatch rule as startInventoryTag(InventoryParameter): anything that is not
     * UhfUartDevice is cast to MtkUhfDevice.
     */
    public synchronized UHFTAGInfo inventorySingleTag(InventoryParameter inventoryParameter){
        if(iuhf instanceof UhfUartDevice)return ((UhfUartDevice)iuhf).inventorySingleTag(inventoryParameter);
        else return ((MtkUhfDevice)iuhf).inventorySingleTag(inventoryParameter);
    }

    /**
     * 读取标签数据
     *
     * @param password
     *            存取密码;<br>
     * <br>
     * @param memoryBank
     *            内存区域;<br>
     * <br>
     * @param startAddr
     *            起始地址;<br>
     * <br>
     * @param wordCount
     *            读取长度（word）;<br>
     * <br>
     * @return 读取的数据;<br>
     */
    @Override
    public String readData(String password, int memoryBank, int startAddr, int wordCount) {
        return iuhf.readData(password, memoryBank, startAddr, wordCount);
    }

    /**
     * 读取标签数据
     *
     * @param password
     *            存取密码;<br>
     * <br>
     * @param filterBank
     *            过滤区域;<br>
     * @param filterPtr
     *            过滤起始地址;<br>
     * @param filterCnt
     *            过滤数据长度;<br>
     * @param filterData
     *            过滤数据;<br>
     * @param memoryBank
     *            内存区域;<br>
     * <br>
     * @param startAddr
     *            起始地址;<br>
     * <br>
     * @param wordCount
     *            读取长度（word）;<br>
     * <br>
     * @return 读取的数据;<br>
     */
    @Override
    public String readData(String password, int filterBank, int filterPtr, int filterCnt, String filterData, int memoryBank, int startAddr, int wordCount) {
        return iuhf.readData(password, filterBank, filterPtr, filterCnt, filterData, memoryBank, startAddr, wordCount);
    }

    /**
     * 写入标签数据
     * @param password
     *            存取密码;<br>
     * <br>
     * @param memoryBank
     *            内存区域;<br>
     * <br>
     * @param startAddr
     *            起始地址;<br>
     * <br>
     * @param wordCount
     *            写入长度（word）;(选填) 为0是自动计算。长度遵照实际写的数据;<br>
     * <br>
     * @param writeDatas
     *            待写入的数据，必须是十六进制（hex string）;<br>
     * <br>
     * @return true 写入成功;<br>
     * false 写入失败;<br>
     */
    @Override
    public boolean writeData(String password, int memoryBank, int startAddr, int wordCount, String writeDatas) {
        return iuhf.writeData(password, memoryBank, startAddr, wordCount, writeDatas);
    }

    @Override
    public boolean writeData(String password, int filterBank, int filterPtr, int filterCnt, String filterData, int btMemBank, int btWordAdd, int btWordCnt, String btAryData) {
        return iuhf.writeData(password, filterBank, filterPtr, filterCnt, filterData, btMemBank, btWordAdd, btWordCnt, btAryData);
    }

    @Override
    public boolean writeDataToEpc(String strAccessPassword, int filterBank, int filterPtr, int filterCnt, String filterData, String strNewEPC) {
        return iuhf.writeDataToEpc(strAccessPassword, filterBank, filterPtr, filterCnt, filterData, strNewEPC);
    }

    @Override
    public boolean writeDataToEpc(String strAccessPassword, String strNewEPC) {
        return iuhf.writeDataToEpc(strAccessPassword, strNewEPC);
    }

    @Override
    public boolean blockWriteData(String password, int filterBank, int filterPtr, int filterCnt, String filterData, int btMemBank, int btWordAddr, int btWordCount, String btAryData){
        return iuhf.blockWriteData(password, filterBank, filterPtr, filterCnt, filterData, btMemBank, btWordAddr, btWordCount, btAryData);
    }

    @Override
    public boolean eraseData(String password, int filterBank, int filterPtr, int filterCnt, String filterData, int btMemBank, int btWordAdd, int btWordCnt){
        return iuhf.eraseData(password, filterBank, filterPtr, filterCnt, filterData, btMemBank, btWordAdd, btWordCnt);
    }

    /**
     * 设置重下标签过滤;<br>
     * 在连续盘存的情况下，正常情况下同一张标签永远只回显一次，特殊情况下在这种情况下，在周期内仍然重下;<br>
     * ---Set up repeated on label filtering;<br>
     * In the case of continuous calling, the same tag will only be returned once under normal circumstances and re returned in a cycle in special cases;
     * @param btMemBank
     *            数据位置;<br>
     *            ******<br>
     *            0：不使能<br>
     *            1：EPC区域<br>
     *            2：TID区域<br>
     * ---0: Does not activate<br>
     * 1: EPC area<br>
     * 2: TID area<br>
     *            ******<br>
     * <br>
     * @param ulStartAddr
     *            匹配起始地址;<br>
     * <br>
     * @param ulMatchingLenBit
     *            根据bit数来匹配;<br>
     * <br>
     * @param strMatchingData16
     *            匹配数据;<br>
     * <br>
     */
    @Override
    public boolean setFilter(int btMemBank, int ulStartAddr, int ulMatchingLenBit, String strMatchingData16) {
        return iuhf.setFilter(btMemBank, ulStartAddr, ulMatchingLenBit, strMatchingData16);
    }
    /**
     * List-based filter setup only exists on the concrete backends. The same two-type cast rule
     * applies.
     */
    public boolean setFilter(List<FilterEntity> entities) {
        if(iuhf instanceof UhfUartDevice)return ((UhfUartDevice)iuhf).setFilter(entities);
        else return ((MtkUhfDevice)iuhf).setFilter(entities);
    }

    @Override
    public synchronized boolean killTag(String password) {
        return iuhf.killTag(password);
    }

    @Override
    public boolean killTag(String password, int filterBank, int filterPtr, int filterCnt, String filterData) {
        return iuhf.killTag(password, filterBank, filterPtr, filterCnt, filterData);
    }
    @Override
    public synchronized boolean setProtocol(int protocol) {
        return iuhf.setProtocol(protocol);
    }
    @Override
    public synchronized int getProtocol() {
        return iuhf.getProtocol();
    }
    @Override
    public synchronized boolean setFreHop(float freHop) {
        return iuhf.setFreHop(freHop);
    }
    @Override
    public synchronized boolean setRFLink(int rflink) {
        return iuhf.setRFLink(rflink);
    }
    @Override
    public synchronized int getRFLink() {
        return iuhf.getRFLink();
    }
    @Override
    public synchronized boolean setFastID(boolean val) {
        return iuhf.setFastID(val);
    }
    @Override
    public synchronized boolean setTagFocus(boolean val){
        return iuhf.setTagFocus(val);
    }

    /**
     * 设置盘存模式为EPC模式;<br>
     * ---Set the mode of inventory tag operation as the EPC mode;
     */
    @Override
    public synchronized boolean setEPCMode() {
        return iuhf.setEPCMode();
    }

    /**
     * 设置为EPC+TID模式;<br>
     * ---Set to EPC+TID mode;
     */
    @Override
    public boolean setEPCAndTIDMode() {
        // Not synchronized, unlike setEPCMode and setEPCAndTIDUserMode(int, int).
        return iuhf.setEPCAndTIDMode();
    }

    /**
     * 设置为EPC+TID+User模式;<br>
     * ---Set to EPC+TID+User mode;
     * @param startAddr 起始地址;<br>
     * @param len 读取长度;<br>
     */
    @Override
    public synchronized boolean setEPCAndTIDUserMode(int startAddr,int len) {
        return iuhf.setEPCAndTIDUserMode(startAddr, len);
    }

    @Override
    public boolean setEPCAndTIDUserMode(InventoryModeEntity inventoryModeEntity) {
        return iuhf.setEPCAndTIDUserMode(inventoryModeEntity);
    }

    @Override
    public synchronized int getTemperature() {
        return iuhf.getTemperature();
    }

    @Override
    public boolean uhfBlockPermalock(String password, int filterBank, int filterPtr, int filterCnt, String filterData, int readLock, int memBank, int blkPtr, int blkRange, byte[] mask) {
        return iuhf.uhfBlockPermalock(password, filterBank, filterPtr, filterCnt, filterData, readLock, memBank, blkPtr, blkRange, mask);
    }

    @Override
    public boolean setGen2(Gen2Entity gen2Entity) {
        return iuhf.setGen2(gen2Entity);
    }

    @Override
    public Gen2Entity getGen2() {
        return iuhf.getGen2();
    }

    /**
     * 超高频模块跳转到UBOOT模式更新程序，更新完成后，请再次调用init函数<br>
     * -Jump to UBOOT mode in UHF module, after updating, please call init function again
     */
    @Override
    public synchronized boolean uhfJump2Boot() {
        // After the module jumps to boot mode for an update, init must be called again before
        // normal commands are used.
        return iuhf.uhfJump2Boot();
    }
    @Override
    public boolean uhfJump2Boot(int year) {
        return iuhf.uhfJump2Boot(year);
    }
    /**
     * Update sequence: uhfJump2Boot, then uhfStartUpdate, then uhfUpdating for each chunk of
     * bytes, then uhfStopUpdate.
     */
    @Override
    public synchronized boolean uhfStartUpdate() {
        return iuhf.uhfStartUpdate();
    }
    @Override
    public synchronized boolean uhfUpdating(byte[] bytes) {
        return iuhf.uhfUpdating(bytes);
    }
    @Override
    public synchronized boolean uhfStopUpdate() {
        return iuhf.uhfStopUpdate();
    }

    @Override
    public synchronized int getCW(){
        return iuhf.getCW();
    }
    /**
     * Not synchronized, although getCW is. The write can interleave with other synchronized calls.
     */
    @Override
    public boolean setCW(int value){
        return iuhf.setCW(value);
    }

    @Override
    public InventoryModeEntity getEPCAndTIDUserMode() {
        return iuhf.getEPCAndTIDUserMode();
    }

    @Override
    public boolean eraseData(String accessPassword, int bank, int wordAddress, int wordCount) {
        return iuhf.eraseData(accessPassword, bank, wordAddress, wordCount);
    }

    @Override
    public void setConnectionStatusCallback(ConnectionStatusCallback<Object> connectionStatusCallback) {
        iuhf.setConnectionStatusCallback(connectionStatusCallback);
    }

    @Override
    public ConnectionStatus getConnectStatus() {
        return iuhf.getConnectStatus();
    }

    @Override
    public int getErrCode() {
        return iuhf.getErrCode();
    }

    /**
     * Location calls need a backend that implements IHandheldRFID. Otherwise they report false, or
     * null for getTagLocate, without side effects.
     */
    @Override
    public synchronized boolean startLocation(Context context, String epc, int membank, int startAddr,IUHFLocationCallback callback){
        if(iuhf instanceof IHandheldRFID)return ((IHandheldRFID)iuhf).startLocation(context, epc, membank, startAddr, callback);
        return false;
    }

    /**
     * Not synchronized, unlike stopLocation, so it can run while a synchronized call holds the
     * lock.
     */
    @Override
    public boolean stopRadarLocation() {
        if(iuhf instanceof IHandheldRFID)return ((IHandheldRFID)iuhf).stopRadarLocation();
        return false;
    }

    /**
     * 雷达定位
     * @param epc          标签epc
     * @param membank      存储区 1: epc 2: tid
     * @param addressStart 标签地址
     */
    @Override
    public boolean startRadarLocation(Context context, String epc, int membank, int addressStart, IUHFRadarLocationCallback callback){
        if(iuhf instanceof IHandheldRFID)return ((IHandheldRFID)iuhf).startRadarLocation(context, epc, membank, addressStart, callback);
        return false;
    }

    @Override
    public boolean setDynamicDistance(int distance) {
        if(iuhf instanceof IHandheldRFID)return ((IHandheldRFID)iuhf).setDynamicDistance(distance);
        return false;
    }

    /**
     * Returns null when the backend lacks IHandheldRFID, so callers must check before use.
     */
    @Override
    public ITagLocate getTagLocate(Context context) {
        if(iuhf instanceof IHandheldRFID)return ((IHandheldRFID)iuhf).getTagLocate(context);
        return null;
    }

    /**
     * 停止定位.
     */
    @Override
    public synchronized boolean stopLocation(){
        if(iuhf instanceof IHandheldRFID)return ((IHandheldRFID)iuhf).stopLocation();
        return false;
    }

    @Override
    public boolean isPowerOn() {
        return iuhf.isPowerOn();
    }

    @Override
    public boolean isInventorying() {
        return iuhf.isInventorying();
    }

    @Override
    public void setInventoryCallback(IUHFInventoryCallback callback) {
        iuhf.setInventoryCallback(callback);
    }

    @Override
    public boolean factoryReset() {
        return iuhf.factoryReset();
    }

    @Override
    public boolean setFastInventoryMode(FastInventoryEntity fastInventoryMode) {
        return iuhf.setFastInventoryMode(fastInventoryMode);
    }

    @Override
    public int getFastInventoryMode() {
        return iuhf.getFastInventoryMode();
    }
    /**
     * Concrete-backend feature with the same dispatch rule: non-UhfUartDevice backends are cast to
     * MtkUhfDevice.
     */
    public boolean setProtectedModeAndShortRangeMode(String strAccessPassword, FilterEntity filterEntity, boolean isProtected, boolean isShortRange){
        if(iuhf instanceof UhfUartDevice)return ((UhfUartDevice)iuhf).setProtectedModeAndShortRangeMode(strAccessPassword, filterEntity, isProtected, isShortRange);
        else return ((MtkUhfDevice)iuhf).setProtectedModeAndShortRangeMode(strAccessPassword, filterEntity, isProtected, isShortRange);
    }
    /**
     * Margin read goes through the concrete backend. The same two-type cast rule applies.
     */
    public boolean marginRead(String strAccessPassword, FilterEntity filterEntity, int btMemBank, int ulBitAddr, int btCnt, String passwordOrData){
        if(iuhf instanceof UhfUartDevice)return ((UhfUartDevice)iuhf).marginRead(strAccessPassword, filterEntity, btMemBank, ulBitAddr, btCnt, passwordOrData);
        else return ((MtkUhfDevice)iuhf).marginRead(strAccessPassword, filterEntity, btMemBank, ulBitAddr, btCnt, passwordOrData);
    }

    /**
     * NXP UCODE DNA 标签认证;
     */
    public synchronized String authenticateNxpUcodeDna(String accessPassword, FilterEntity filterEntity, byte mode, String dna){
        // The mode byte and the dna string are forwarded unchanged to the backend.
        if(iuhf instanceof UhfUartDevice)return ((UhfUartDevice)iuhf).authenticateNxpUcodeDna(accessPassword, filterEntity, mode, dna);
        else return ((MtkUhfDevice)iuhf).authenticateNxpUcodeDna(accessPassword, filterEntity, mode, dna);
    }

    /**
     * Returns an int, whereas setTagFocus takes a boolean. The numeric meaning comes from the
     * backend.
     */
    public synchronized int getTagFocus(){
        if(iuhf instanceof UhfUartDevice)return ((UhfUartDevice)iuhf).getTagFocus();
        else return ((MtkUhfDevice)iuhf).getTagFocus();
    }

    /**
     * Returns an int, whereas setFastID takes a boolean. The numeric meaning comes from the
     * backend.
     */
    public synchronized int getFastId(){
        if(iuhf instanceof UhfUartDevice)return ((UhfUartDevice)iuhf).getFastId();
        else return ((MtkUhfDevice)iuhf).getFastId();
    }

    /**
     * Debug switch on the concrete backend. Like the other cast-dispatch methods, it assumes one
     * of the two device types.
     */
    public synchronized void setDebug(boolean enable){
        if(iuhf instanceof UhfUartDevice)((UhfUartDevice)iuhf).setDebug(enable);
        else ((MtkUhfDevice)iuhf).setDebug(enable);
    }

}
