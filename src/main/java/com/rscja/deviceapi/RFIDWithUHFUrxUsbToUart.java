package com.rscja.deviceapi;

import android.content.Context;
import android.hardware.usb.UsbDevice;

import com.rscja.deviceapi.entity.AntennaConnectState;
import com.rscja.deviceapi.entity.AntennaPowerEntity;
import com.rscja.deviceapi.entity.AntennaState;
import com.rscja.deviceapi.entity.Gen2Entity;
import com.rscja.deviceapi.entity.InventoryModeEntity;
import com.rscja.deviceapi.entity.InventoryParameter;
import com.rscja.deviceapi.entity.ReaderIPEntity;
import com.rscja.deviceapi.entity.UHFTAGInfo;
import com.rscja.deviceapi.enums.AntennaEnum;
import com.rscja.deviceapi.interfaces.ConnectionStatus;
import com.rscja.deviceapi.interfaces.ConnectionStatusCallback;
import com.rscja.deviceapi.interfaces.IRFIDWithUHFUrxUsbToUart;
import com.rscja.deviceapi.interfaces.IUHFInventoryCallback;
import com.rscja.team.qcom.deviceapi.QcomUhfReader2;

import java.util.ArrayList;
import java.util.List;

/**
 * Singleton facade for a USB-to-UART UHF reader. Every public operation forwards unchanged to the
 * reader object stored in iuhfuRx, so return values, null results and error codes come from that
 * object.
 */
public class RFIDWithUHFUrxUsbToUart extends UhfBase implements IRFIDWithUHFUrxUsbToUart {
	/**
	 * Lazily created instance. It is volatile, so the unlocked first check in getInstance sees
	 * a fully built instance and the reader field it set.
	 */
	static private volatile RFIDWithUHFUrxUsbToUart rfidWithUHFUrxUart = null;
	/**
	 * This is static, yet it is assigned in the private constructor. It stays null until
	 * getInstance has run once, and any forwarding call made before then would throw
	 * NullPointerException.
	 */
	static private IRFIDWithUHFUrxUsbToUart iuhfuRx = null;
	public static final String ACTION_USB_PERMISSION = "com.rscja.USB_PERMISSION";

	/**
	 * The superclass constructor runs first. It starts the handler thread that delivers
	 * connection-status callbacks.
	 */
	private RFIDWithUHFUrxUsbToUart()
	{
		iuhfuRx = QcomUhfReader2.getInstance();
	}

	/**
	 * 单实例对象
	 * @return
	 */
	public static RFIDWithUHFUrxUsbToUart getInstance()
	{
		// The first check avoids taking the lock once the instance exists. The second check inside
		// the lock stops two threads that both saw null from creating two instances.
		if( rfidWithUHFUrxUart == null)
		{
			synchronized (RFIDWithUHFUrxUsbToUart.class) {
				if( rfidWithUHFUrxUart == null)
				{
					rfidWithUHFUrxUart = new RFIDWithUHFUrxUsbToUart();
				}
			}
		}
		return rfidWithUHFUrxUart;
	}
	
	/**
	 * After a call returns false or null, read the reason here. The value comes from the same
	 * reader object that ran the failed call.
	 */
	@Override
	public int getErrCode() {
		return iuhfuRx.getErrCode();
	}


	/**
	 * Opens the given USB device. The Context is passed along with it to the reader object.
	 */
	@Override
	public boolean init(UsbDevice usbDevice, Context context) {
		return iuhfuRx.init(usbDevice,  context);
	}

	@Override
	public void setUsbDevice(UsbDevice usbDevice) {
		iuhfuRx.setUsbDevice(usbDevice);
	}

	/**
	 * Overload that lets the reader object choose the USB device itself.
	 */
	@Override
	public boolean init(Context context) {
		return iuhfuRx.init(context);
	}


	/**
	 * 释放API资源
	 * @return
	 */
	public boolean free() {
		// Overrides UhfBase.free but does not call super.free, so the power-off and screen
		// receivers registered in the base class are not unregistered by this path.
		return iuhfuRx.free();
	}

	/**
	 * 获取版本号
	 * @return
	 */
	public String getVersion() {
		return iuhfuRx.getVersion();
	}

	/**
	 * 开启出标蜂鸣
	 */
	public boolean enableBeep() {
		return iuhfuRx.enableBeep();
	}

	/**
	 * 关闭出标蜂鸣
	 */
	public boolean disableBeep() {
		return iuhfuRx.disableBeep();
	}

	/**
	 * 出标蜂鸣是否开启
	 * @return
	 */
	public boolean isEnableBeep() {
		return iuhfuRx.isEnableBeep();
	}


	/**
	 * 设置本机IP端口（读写器）
	 * @return
	 */
	public boolean setUhfReaderIP(ReaderIPEntity readerIP) {
		return iuhfuRx.setUhfReaderIP(readerIP);
	}

	/**
	 * 获取本机IP端口（读写器）
	 * @return
	 */
	public ReaderIPEntity getUhfReaderIP() {
		return iuhfuRx.getUhfReaderIP();
	}

	/**
	 * 获取目的IP端口（用于TCP客户端）
	 * @return
	 */
	public ReaderIPEntity getDestIP() {
		return iuhfuRx.getDestIP();
	}

	/**
	 * 设置目的IP端口（用于TCP客户端）
	 * @param destIP
	 * @return
	 */
	public boolean setDestIP(ReaderIPEntity destIP) {
		return iuhfuRx.setDestIP(destIP);
	}

	/**
	 * 设置天线使能
	 * @param list
	 * @return
	 */
	public boolean setANT(List<AntennaState> list) {
		return iuhfuRx.setANT(list);
	}

	/**
	 * 获取天线使能
	 * @return
	 */
	public List<AntennaState> getANT() {
		return iuhfuRx.getANT();
	}

	/**
	 * 设置天线功率
	 * @param ant
	 * @param power
	 */
	public boolean setAntennaPower(AntennaEnum ant, int power) {
		return iuhfuRx.setAntennaPower(ant,power);
	}

	/**
	 * 天线功率查询。
	 * @return
	 */
	public int getAntennaPower(AntennaEnum ant) {
		return iuhfuRx.getAntennaPower(ant);
	}

	/**
	 * 天线功率查询。
	 * @return
	 */
	public List<AntennaPowerEntity>  getAntennaPower() {
		return iuhfuRx.getAntennaPower();
	}

	/**
	 *  获取工作模式
	 * @return
	 */
	public int getWorkMode() {
		return iuhfuRx.getWorkMode();
	}

	/**
	 *  设置工作模式
	 * @return
	 */
	public boolean setWorkMode(int mode) {
		return iuhfuRx.setWorkMode(mode);
	}

	/**
	 *  设置触发命令启动相关参数
	 * @param mode
	 * @param readInterval
	 * @param lostTime
	 * @param repeatInterval
	 * @return
	 */
	public boolean setTriggerWorkModePara(int mode, int readInterval, int lostTime, int repeatInterval) {
		// The four values go to the reader in this order: mode, readInterval, lostTime,
		// repeatInterval. Keep this order in line with getTriggerWorkModePara.
		return iuhfuRx.setTriggerWorkModePara(mode, readInterval, lostTime, repeatInterval);
	}
	
	
	
	/**
	 *  获取触发命令启动相关参数
	 * @return
	 */
	public int[] getTriggerWorkModePara() {
		// Returns the trigger parameters as a raw int array. The layout of that array is defined
		// by the reader object.
		return iuhfuRx.getTriggerWorkModePara();
	}
	

    /**
     * Raw input-status bytes from the reader, with no decoding in this class.
     */
    public byte[] getInputStatus() {
        return iuhfuRx.getInputStatus();
    }

    /**
     * A single byte is passed straight through as the relay state.
     */
    public boolean setRelayStatus(byte relay) {
        return iuhfuRx.setRelayStatus(relay);
    }


	/**
	 * 获取频率
	 * @return
	 */
	public int getFrequencyMode() {
		return iuhfuRx.getFrequencyMode();
	}

	/**
	 * 设置频率
	 * @param modeArea 频率区域
	 */
	public boolean setFrequencyMode(int modeArea) {
		return iuhfuRx.setFrequencyMode(modeArea);
	}

	/**
	 * 开启连续盘点模式。如果需要操作硬件模块，请在调用此接口成功后，经过大约200ms再调用相应操作硬件模块的接口。
	 * @return true：成功，false：失败
	 */
	@Override
	public boolean startInventoryTag() {
		// Not synchronized, unlike the overload that takes an InventoryParameter. Calls to the two
		// overloads are therefore not serialized with each other.
		return iuhfuRx.startInventoryTag();
	}
	
	/**
	 * 开启连续盘点模式。如果需要操作硬件模块，请在调用此接口成功后，经过大约200ms再调用相应操作硬件模块的接口。
	 * @return true：成功，false：失败
	 */
	public synchronized boolean startInventoryTag(InventoryParameter inventoryParameter) {
		// Synchronized on this singleton, so it cannot run at the same time as factoryReset.
		return iuhfuRx.startInventoryTag(inventoryParameter);
	}
	
	/**
	 * 恢复出厂设置
	 * @return true：成功，false：失败。
	 */
	public synchronized boolean  factoryReset() {
		// Shares the instance lock with startInventoryTag(InventoryParameter).
		return iuhfuRx.factoryReset();
	}
	

	/**
	 * 设置模块快速盘点
	 * @param enable true:快速盘点，false：非快速盘点
	 * @return
	 */
	public boolean setFastInventoryMode(boolean enable) {
		return iuhfuRx.setFastInventoryMode(enable);
	}

	/**
	 * 获取模块快速盘点
	 * @return 0x01：快速盘点，0x00：非快速盘点，-1:未获取成功
	 */
	public int getFastInventoryMode() {
		return iuhfuRx.getFastInventoryMode();
	}
	

	/**
	 * 读UHF模块缓存中的盘点数据
	 * @return 返回null说明读标失败，请使用getErrCode()接口获取错误码
	 */
	@Deprecated
	public UHFTAGInfo readTagFromBuffer() {
		// Deprecated buffer read. It returns null on failure, and the cause is then available from
		// getErrCode.
		return iuhfuRx.readTagFromBuffer();
	}

	/**
	 * 停止连续模式，并且停止读取缓存数据
	 * @return ：true,false
	 */
	public boolean stopInventory() {
		return iuhfuRx.stopInventory();
	}
	
	/**
	 * 生成锁代码
	 * 
	 * @param code 待生成锁标签的区域
	 * @param oper 待生成锁标签的操作别动。
	 * @return
	 */
	public String generateLockCode(ArrayList<Integer> code, int oper) {
		// The code list and the oper value are passed as given. The resulting string is meant for
		// lockMem(accessPassword, lockCode).
		return iuhfuRx.generateLockCode(code, oper);
	}

	/**
	 * 锁
	 * @param accessPassword
	 * @param lockCode
	 * @return true：锁成功，false：锁失败
	 */
	public boolean lockMem(String accessPassword, String lockCode) {
		return iuhfuRx.lockMem(accessPassword, lockCode);
	}



	/**
	 * 锁
	 *
	 * @param accessPassword 访问密码
	 * @param filterBank 过滤区域
	 * @param filterPtr 过滤的起始地址
	 * @param filterCnt 过滤数据的长度
	 * @param filterData 过滤的数据
	 * @param lockCode 锁定码，见 generateLockCode
	 *
	 * @return
	 */
	public boolean lockMem(String accessPassword, int filterBank, int filterPtr, int filterCnt, String filterData, String lockCode) {
		// Overload that selects the target tag by the filter fields and applies a lock code
		// built by generateLockCode.
		return iuhfuRx.lockMem(accessPassword, filterBank, filterPtr, filterCnt, filterData, lockCode);
	}


	/**
	 * 单次询查一个标签
	 * @return UHFTAGInfo：标签，null说明询查失败，请使用getErrCode()接口获取错误码,不用先调用startInventory()接口
	 */
	public UHFTAGInfo inventorySingleTag() {
		// Runs a single inventory and returns null on failure. startInventoryTag does not need to
		// be called first.
		return iuhfuRx.inventorySingleTag();
	}

	/**
	 * 读数据
	 * @param accessPassWord 访问密码
	 * @param memBank 数据读取区域, '0'保留区,'1'EPC　区,'2'TID 区,'3' USER 区
	 * @param startAddr 读取区域的起始地址
	 * @param length 读取的长度
	 * @return 读出的标签数据, 如果失败，返回null
	 */
	public String readData(String accessPassWord, int memBank,
			int startAddr, int length) {
		return iuhfuRx.readData(accessPassWord, memBank, startAddr, length);
	}

	/**
	 * 读数据
	 * @param accessPassWord 访问密码
	 * @param filterBank 过滤区域
	 * @param filterPtr 过滤的起始地址
	 * @param filterCnt 过滤数据的长度
	 * @param filterData 过滤的数据
	 * @param memBank 读取区域。0： 保留区，1：EPC区，2：TID 区，3：USER 区
	 * @param startAddr 起始地址,word(16bits)
	 * @param length 数据长度,word(16bits)
	 * @return 读出的标签数据, 如果失败，返回null
	 */
	public String readData(String accessPassWord, int filterBank, int filterPtr, int filterCnt, String filterData, int memBank, int startAddr, int length) {
		// Filter fields select which tag answers. startAddr and length are counted in 16-bit
		// words.
		return iuhfuRx.readData(accessPassWord, filterBank, filterPtr, filterCnt, filterData, memBank, startAddr, length);
	}
	

	/**
	 * 写数据
	 * @param accessPassWord 访问密码
	 * @param memBank 数据存储区 0:保留区 1: EPC　区 2: TID 区 3: USER 区
	 * @param startAddr 数据存储的起始地址
	 * @param length 存储数据的长度
	 * @param writeData 将要写入数据
	 * @return true：写入成功，false：写入失败
	 */
	public boolean writeData(String accessPassWord, int memBank, int startAddr,
			int length, String writeData) {
		return iuhfuRx.writeData(accessPassWord,memBank,startAddr,length,writeData);
	}


	/**
	 * 写数据
	 * @param accessPassWord 访问密码
	 * @param filterBank 过滤区域
	 * @param filterPtr 过滤的起始地址
	 * @param filterCnt 过滤数据的长度
	 * @param filterData 过滤的数据
	 * @param memBank 数据存储区
	 * @param startAddr 起始地址，word（16bits）
	 * @param length 存储数据的长度
	 * @param writeData 将要写入数据
	 * @return true：写入成功，false：写入失败
	 */
	public boolean writeData(String accessPassWord, int filterBank, int filterPtr, int filterCnt, String filterData, int memBank, int startAddr, int length, String writeData) {
		// Filtered write. Start address and length are in 16-bit words, as in the filtered read.
		return iuhfuRx.writeData(accessPassWord, filterBank, filterPtr, filterCnt, filterData, memBank, startAddr, length, writeData);
	}

	/**
	 * 写EPC
	 * @param accessPassWord 访问密码
	 * @param filterBank 过滤区域
	 * @param filterPtr 过滤的起始地址
	 * @param filterCnt 过滤数据的长度
	 * @param filterData 过滤的数据
	 * @param newEPC 新的EPC
	 * @return 操作返回结果,true：操作成功，false，操作失败
	 */
	public boolean writeDataToEpc(String accessPassWord, int filterBank, int filterPtr, int filterCnt, String filterData,
			String newEPC) {
		return iuhfuRx.writeDataToEpc(accessPassWord, filterBank, filterPtr, filterCnt, filterData, newEPC);
	}

	/**
	 * 写EPC
	 * @param accessPassWord 访问密码
	 * @param newEPC 新的EPC
	 * @return 操作返回结果,true：操作成功，false，操作失败
	 */
	public boolean writeDataToEpc(String accessPassWord, String newEPC) {
		return iuhfuRx.writeDataToEpc(accessPassWord, newEPC);
	}

	/**
	 * 块写
	 * @param accessPassword 访问密码
	 * @param filterBank 过滤区域
	 * @param filterPtr 过滤的起始地址
	 * @param filterCnt 过滤数据的长度
	 * @param filterData 过滤的数据
	 * @param memBank 块写的区域, '0'保留区,'1'EPC　区,'2'TID 区,'3' USER 区
	 * @param startAddr 块写的起始地址
	 * @param length 块写的长度
	 * @param writeData 块写数据
	 * @return true：块写成功，false：块写失败
	 */
	public boolean blockWriteData(String accessPassword, int filterBank, int filterPtr, int filterCnt, String filterData,
			int memBank, int startAddr, int length, String writeData) {
		// Block write with the same filter and word-addressing rules as writeData.
		return iuhfuRx.blockWriteData(accessPassword, filterBank, filterPtr, filterCnt, filterData, memBank, startAddr, length, writeData);
	}

	/**
	 * 擦除数据
	 * @param accessPassword 访问密码
	 * @param filterBank 过滤区域
	 * @param filterPtr 过滤的起始地址
	 * @param filterCnt 过滤数据的长度
	 * @param filterData 过滤的数据
	 * @param memBank  擦除区域, 1：EPC　区,2：TID 区,3：USER 区
	 * @param startAddr 擦除的起始地址
	 * @param length  擦除长度
	 * @return true，success，false，failure.
	 */
	public boolean eraseData(String accessPassword, int filterBank, int filterPtr, int filterCnt, String filterData, int memBank,
			int startAddr, int length) {
		return iuhfuRx.eraseData(accessPassword, filterBank, filterPtr, filterCnt, filterData, memBank, startAddr, length);
	}

	/**
	 * 擦除数据
	 * @param accessPassword 访问密码
	 * @param memBank  擦除区域, 1：EPC　区,2：TID 区,3：USER 区
	 * @param startAddr 擦除的起始地址
	 * @param length  擦除长度，字为单位
	 * @return true，success，false，failure.
	 */
	public boolean eraseData(String accessPassword, int memBank, int startAddr, int length) {
		// Unfiltered erase. Length is counted in words.
		return iuhfuRx.eraseData(accessPassword, memBank, startAddr, length);
	}

	/**
	 * 设置盘点标签的前置过滤数据
	 * @param bank 过滤区域
	 * @param ptr  过滤的起始地址
	 * @param cnt  有效数据的长度值。bit为单位的长度。0，表示关闭过滤
	 * @param data 过滤的数据
	 * @return true，success，false，failure.
	 */
	public boolean setFilter(int bank, int ptr, int cnt, String data) {
		// Pre-filter applied to later inventories. cnt is counted in bits.
		return iuhfuRx.setFilter(bank, ptr, cnt, data);
	}

	/**
	 * 销毁标签,永久释放使用
	 * @param killPassword 销毁密码
	 * @return true，success，false，failure.
	 */
	public boolean killTag(String killPassword) {
		// Kill is permanent for the tag once it succeeds.
		return iuhfuRx.killTag(killPassword);
	}

	/**
	 * 销毁标签,永久释放使用
	 * @param killPassword 销毁密码
	 * @param filterBank 过滤区域
	 * @param filterPtr 过滤的起始地址
	 * @param filterCnt 过滤数据的长度
	 * @param filterData 过滤的数据
	 * @return true，success，false，failure.
	 */
	public boolean killTag(String killPassword, int filterBank, int filterPtr, int filterCnt, String filterData) {
		return iuhfuRx.killTag(killPassword, filterBank, filterPtr, filterCnt, filterData);
	}

	/**
	 * 设置协议
	 * @param protocol 设置EPC GEN2 定义：0x00 USER 自定义协议
	 *                 0x01 EPC GEN2 协议
	 *                 0x02 800M GEN2 协议
	 * @return true，success，false，failure.
	 */
	public boolean setProtocol(int protocol) {
		return iuhfuRx.setProtocol(protocol);
	}

	/**
	 * 获取协议
	 * @return 当前协议。0x00 USER 自定义协议,0x01 EPC GEN2 协议,0x02 800M GEN2 协议
	 */
	public int getProtocol() {
		return iuhfuRx.getProtocol();
	}



	/**
	 * 设置跳频
	 * @param freqData 频点
	 */
	public boolean setFreHop(float freqData) {
		// The frequency is passed as a float, unchanged.
		return iuhfuRx.setFreHop(freqData);
	}


	/**
	 * 设置射频链模式
	 * @param mode 0:max performance 1:Dense Reader
	 */
	public boolean setRFLink(int mode) {
		return iuhfuRx.setRFLink(mode);
	}

	/**
	 * 获取射频链模式
	 * 0:max performance 1:Dense Reader
	 */
	public int getRFLink() {
		return iuhfuRx.getRFLink();
	}

	/**
	 * 设置Fast ID
	 * @param isFastID true：高速模式（Fast ID）， false:标准模式
	 */
	public boolean setFastID(boolean isFastID) {
		return iuhfuRx.setFastID(isFastID);
	}

	/**
	 *
	 * @param isOpen True: 标签关注开启; false: 标签关注关闭
	 */
	public boolean setTagFocus(boolean isOpen) {
		return iuhfuRx.setTagFocus(isOpen);
	}

	/**
	 * 设置读写器的WorkMode 为EPC Mode
	 */
	public boolean setEPCMode() {
		return iuhfuRx.setEPCMode();
	}

	/**
	 * 设置读写器的WorkMode 为EPC+TID Mode
	 */
	public boolean setEPCAndTIDMode() {
		return iuhfuRx.setEPCAndTIDMode();
	}

	/**
	 * 设置读写器的WorkMode 为EPC+TID +User Mode，自定义数据区
	 * @param startAddr USER 读取TAG和起始地址,word(16bits)
	 * @param wordCount USER 读取TAG的长度WORDCNT,word(16bits)
	 */
	public boolean setEPCAndTIDUserMode(int startAddr, int wordCount) {
		// Both startAddr and wordCount are counted in 16-bit words of the USER bank.
		return iuhfuRx.setEPCAndTIDUserMode(startAddr, wordCount);
	}

	/**
	 * 获取读写器的WorkMode 为EPC+TID +User Mode，自定义数据区 参数
	 */
	public InventoryModeEntity getEPCAndTIDUserMode() {
		return iuhfuRx.getEPCAndTIDUserMode();
	}

	/**
	 * 获取模块温度
	 */
	public int getTemperature() {
		return iuhfuRx.getTemperature();
	}


	/**
	 * 设置分组LOCK 操作
	 * @param accessPassWord 访问密码
	 * @param filterBank 过滤区域
	 * @param filterPtr 过滤的起始地址
	 * @param filterCnt 过滤数据的长度
	 * @param filterData 过滤的数据
	 * @param readLock
	 * @param memBank
	 * @param startBlock
	 * @param blockRange
	 * @param mask
	 */
	public boolean uhfBlockPermalock(String accessPassWord, int filterBank, int filterPtr, int filterCnt, String filterData, int readLock, int memBank, int startBlock, int blockRange, byte[] mask) {
		// The mask array is passed by reference. This class does not check its length against
		// blockRange.
		return iuhfuRx.uhfBlockPermalock(accessPassWord, filterBank, filterPtr, filterCnt, filterData, readLock, memBank, startBlock, blockRange, mask);
	}

	/**
	 * 设置 GEN2 参数
	 * @param gen2Entity 相关参数
	 */
	public boolean setGen2(Gen2Entity gen2Entity) {
		return iuhfuRx.setGen2(gen2Entity);
	}

	/**
	 * 获取 GEN2 参数
	 */
	public Gen2Entity getGen2() {
		return iuhfuRx.getGen2();
	}

	/**
	 * 设置载波连接通信接口
	 * @param state: 0x00 关闭载波。0x01 打开载波。0x02 打开载波和调制。
	 */
	public boolean setCW(int state) {
		// Accepted values are 0x00 for carrier off, 0x01 for carrier on, and 0x02 for carrier plus
		// modulation.
		return iuhfuRx.setCW(state);
	}

	/**
	 * 获取载波连接通信接口状态
	 * @return 0x00 关闭载波。0x01 打开载波。0x02 打开载波和调制。
	 */
	public int getCW() {
		return iuhfuRx.getCW();
	}

	/**
	 *  跳转到UHF 模块的升级模式
	 * @Return true/false
	 */
	public boolean uhfJump2Boot() {
		// Puts the UHF module into its upgrade mode. Normal commands may not work until the update
		// sequence finishes.
		return iuhfuRx.uhfJump2Boot();
	}

    /**
     *  跳转到UHF 模块的升级模式
     *
     * @param signal_type 0:同步   1:异步。
     * @return true/false
     */
    public boolean uhfJump2Boot(int signal_type) {
        // signal_type 0 is synchronous and 1 is asynchronous.
        return iuhfuRx.uhfJump2Boot(signal_type);
    }

    /**
	 *  跳转到STM32的升级模式
	 * @return true/false
	 */
    public boolean uhfJump2BootSTM32() {
        return iuhfuRx.uhfJump2BootSTM32();
    }
    
    /**
     * 获取STM32的版本
     *
     * @return 不为null，成功，为null，失败
     */
    public String getSTM32Version() {
        // Returns null on failure.
        return iuhfuRx.getSTM32Version();
    }
        
    /**
     * 获取天线连接状态
     *
     * @return
     */
    public java.util.List<AntennaConnectState> getAntennaConnectState(){
    	return iuhfuRx.getAntennaConnectState();
    }

    /**
     * Update sequence: call uhfStartUpdate, then uhfUpdating once for each data chunk, then
     * uhfStopUpdate.
     */
    public boolean uhfStartUpdate() {
        return iuhfuRx.uhfStartUpdate();
    }

    public boolean uhfUpdating(byte[] data) {
        return iuhfuRx.uhfUpdating(data);
    }

    public boolean uhfStopUpdate() {
        return iuhfuRx.uhfStopUpdate();
    }



	@Override
	public void setConnectionStatusCallback(ConnectionStatusCallback<Object> statusCallback) {
		// The callback goes to the reader object and not to UhfBase.statusCallback, so the base
		// handler thread does not deliver it from this class.
		iuhfuRx.setConnectionStatusCallback(statusCallback);
	};

	/**
	 * 是否正在盘点
	 */
	@Override
	public boolean isInventorying() {
		return iuhfuRx.isInventorying();
	}

	@Override
	public void setInventoryCallback(IUHFInventoryCallback callback) {
		iuhfuRx.setInventoryCallback(callback);
	}

	/**
	 * Connection state as reported by the reader object. The base class reads it when the screen
	 * turns off.
	 */
	@Override
	public ConnectionStatus getConnectStatus() {
		return iuhfuRx.getConnectStatus();
	}
}
