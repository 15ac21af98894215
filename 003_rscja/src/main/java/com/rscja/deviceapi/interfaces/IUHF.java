package com.rscja.deviceapi.interfaces;

import android.content.Context;

import com.rscja.deviceapi.entity.FastInventoryEntity;
import com.rscja.deviceapi.entity.Gen2Entity;
import com.rscja.deviceapi.entity.InventoryModeEntity;
import com.rscja.deviceapi.entity.UHFTAGInfo;

import java.util.ArrayList;

/**
 * Shared UHF reader contract. Memory banks use the values 0 to 3, and lock constants are multiples
 * of 0x10.
 */
public interface IUHF
{
    /**
     * 升级UHF
     */
    char UPDATE_UHF = 0x01;

    /**
     * 存储区——保留区（保留区中存储的数据为 Access Password 和Kill Password）
     */
    int Bank_RESERVED = 0x00;
    /**
     * 存储区——EPC区
     */
    int Bank_EPC = 0x01;
    /**
     * 存储区——TID区（ISO-18000-6C 规定标签TID区一般是只读的）
     */
    int Bank_TID = 0x02;
    /**
     * 存储区——用户区（该区存储的数据均为用户自行定义）
     */
    int Bank_USER = 0x03;

    /**
     * 密码锁（锁 Kill Password、Access Password 所在的存储区）
     */
    int LockMode_LOCK    = 0x10; //普通锁    	 	 0x10
    /**
     * LockMode_* values are the same numbers as LockBank_* values, so the type of a constant
     * cannot be told from its number.
     */
    int LockMode_OPEN    = 0x20; //普通开	   		   0x20
    int LockMode_PLOCK   = 0x30; //永久锁   	 	   0x30
    int LockMode_POPEN   = 0x40; //永久开   	 	   0x40
    /**
     * 密码锁（锁 Kill Password、Access Password 所在的存储区）
     */
    int LockBank_KILL    = 0x10; //kill 密码	 	   0x10
    /**
     * LockBank_ACCESS is 0x20, the same value as LockMode_OPEN.
     */
    int LockBank_ACCESS  = 0x20; //访问密码  	   0x20
    int LockBank_EPC     = 0x30; //EPC 区			 0x30
    int LockBank_TID     = 0x40; //TID 区			 0x40
    int LockBank_USER    = 0x50; //用户区			 0x50

	/**
	 * 初始化
	 */
	boolean init(Context context);

	/**
	 * 释放
	 */
	boolean free();

	/**
	 * 获取版本
	 * @return 版本
	 */
	String getVersion();

	/**
	 * 获取执行的频率
	 * @return
	 */
	int getFrequencyMode();

	/**
	 * 设置执行频率
	 * @param frequencyMode
	 * @return
	 */
	boolean setFrequencyMode(int frequencyMode);

	/**
	 * 开始盘点（异步）
	 * @return true success
	 */
	boolean startInventoryTag();

	/**
	 * 从缓冲区读取标签
	 * @return UHFTAGInfo
	 */
	@Deprecated
	UHFTAGInfo readTagFromBuffer();

	/**
	 * 停止盘点
	 * @return true success
	 */
	boolean stopInventory();

	/**
	 * 锁——生成密码锁
	 * <p>必选LockBank_USER、LockBank_TID；可选LockMode_LOCK、LockMode_OPEN；</p>
	 * <p>可选LockBank_KILL、LockBank_ACCESS、LockBank_EPC，但是不可选LockMode_PLOCK、LockMode_POPEN。</p>
	 * @param lockbank (锁对象)
	 * @param locktype （锁类型）
	 * @return
	 */
	String generateLockCode(ArrayList<Integer> lockbank , int locktype);

	/*锁--密码锁*/
	/**
	 * 锁——根据EPC对标签进行锁
	 * @param acsspwd (访问密码)
	 * @param memindex （存取区）
	 * @param locktyp （锁类型）
	 * @param barrier （屏障）
	 * @param epc
	 * @param KillPwd (kill密码)
	 * @return
	 */
	boolean lockMem(String acsspwd, int memindex, int locktyp, int barrier, String epc, String KillPwd);

	/**
	 * 锁——根据EPC的密码锁定标签
	 * @param acsspwd (访问密码)
	 * @param epc
	 * @return
	 */
	boolean lockMem(String acsspwd, String epc);
	
	
	/*盘点*/
	/**
	 * 盘点，盘点一次标签立的标签
	 * @return UHFTAGInfo
	 */
	UHFTAGInfo inventorySingleTag();
	
	
	/*读数据*/
	/**
	 * 读取盘存的标签（同步）
	 * @see #Bank_EPC
	 * @see #Bank_RESERVED
	 * @see #Bank_TID
	 * @see #Bank_USER
	 * @param password (访问密码)
	 * @param EPCMemBank (EPC存取区)
	 * @param startAddr (开始地址)
	 * @param wordcnt (取数据的长度)
	 * @return String 返回取数据的结果
	 */
	String readData(String password, int EPCMemBank, int startAddr, int wordcnt);

	/**
	 * 读取盘存的标签（同步）
	 * <p>注意：请先选择标签；否则将会读取所有的标签</p>
	 * @param password (访问密码)
	 * @param EPCMemBank (EPC存取区)
	 * @param startAddr (开始地址)
	 * @param wordcnt (取数据的长度)
	 * @param selectedData (epc)
	 * @param selectedDatabank (epc存取区)
	 * @param startAddr2 (epc开始地址)
	 * @param wordcnt2 (epc取数据的长度)
	 * @see #Bank_EPC
	 * @see #Bank_RESERVED
	 * @see #Bank_TID
	 * @see #Bank_USER
	 * @return string 返回读取到的数据
	 */
	String readData(String password, int EPCMemBank, int startAddr, int wordcnt, String selectedData, int selectedDatabank,int startAddr2, int wordcnt2);
	
	
	/*写数据*/

	/**
	 * 将数据写入标签（同步）
	 * @see #Bank_EPC
	 * @see #Bank_RESERVED
	 * @see #Bank_TID
	 * @see #Bank_USER
	 * @param password (访问密码)
	 * @param EPCMemBank (要写入的存取区)
	 * @param startAddr (EPC开始地址)
	 * @param wordcnt (写数据的长度)
	 * @param wdata (数据)
	 * @return
	 */
	boolean writeData(String password, int EPCMemBank, int startAddr, int wordcnt, String wdata);

	/**
	 * 将数据写入标签（同步）
	 * @param password (访问密码)
	 * @param EPCMemBank (要写入的存取区)
	 * @param startAddr (EPC开始地址)
	 * @param wordcnt (写数据的长度)
	 * @param wdata (数据)
	 * @param selectedDatabank (epc存取区)
	 * @param startAddr2 (epc开始地址)
	 * @param wordcnt2 (epc写数据的长度)
	 * @param selectedData (epc)
	 * @see #Bank_EPC
	 * @see #Bank_RESERVED
	 * @see #Bank_TID
	 * @see #Bank_USER
	 * @return ture :success；false：fail， 返回将数据写入到epc的结果
	 */
	boolean writeData(String password, int EPCMemBank, int startAddr, int wordcnt, String wdata, int selectedDatabank,int startAddr2, int wordcnt2, String selectedData);
	
	
	//提高写标签成功率和速度的一体机专用接口
	/**
	 * 将数据写入标签（同步）
	 * <p>提高写标签成功率和速度的一体机专用接口</p>
	 * @param accesspwd				(访问密码)
	 * @param memBank				(要写入的存取区)
	 * @param startAddr				(开始地址)
	 * @param wordcnt				(写数据的长度)
	 * @param wdata					(数据)
	 * @param EPC					(epc)
	 * @return ture :success；false：fail， 返回将数据写入到epc的结果
	 */
	boolean writeDataToEpc(String accesspwd, int memBank, int startAddr, int wordcnt, String wdata,
			String EPC);
	
	//提高写标签成功率和速度的一体机专用接口
	/**
	 * 将数据写入标签（同步）
	 * <p>提高写标签成功率和速度的一体机专用接口</p>
	 * @param epc
	 * @param data
	 * @return true success
	 */
	boolean writeDataToEpc(String epc, String data);
	
	/**
	 * 按EPC块写入接口
	 * @param password
	 * @param opt
	 * @param saddr
	 * @param num
	 * @param data
	 * @param fopt
	 * @param faddr
	 * @param fnum
	 * @param fdata
	 * @return
	 */
	boolean blockWriteData(String password, int opt, int saddr, int num, String data, int fopt, int faddr, int fnum, String fdata);
	
	//根据EPC，擦除标签数据
	/**
	 * 擦除数据
	 * @see #Bank_EPC
	 * @see #Bank_RESERVED
	 * @see #Bank_TID
	 * @see #Bank_USER
	 * @param accessPassword (访问密码)
	 * @param MemBank (要写入的存取区)
	 * @param startAddr (EPC开始地址)
	 * @param wordcnt (写数据的长度)
	 * @param selectedData (epc)
	 * @param selectedDatabank (epc存取区)
	 * @param startAddr2 (epc开始地址)
	 * @param wordcnt2 (epc写数据的长度)
	 * @return ture :成功；false：失败
	 */
	boolean eraseData(String accessPassword, int MemBank, int startAddr, int wordcnt, String selectedData, int selectedDatabank,int startAddr2, int wordcnt2);
	
	/**
	 * 擦除数据
	 * @see #Bank_EPC
	 * @see #Bank_RESERVED
	 * @see #Bank_TID
	 * @see #Bank_USER
	 * @param accessPassword (访问密码)
	 * @param MemBank (要写入的存取区)
	 * @param startAddr (EPC开始地址)
	 * @param wordcnt (写数据的长度)
	 * @return ture :成功；false：失败
	 */
	boolean eraseData(String accessPassword, int MemBank, int startAddr, int wordcnt);
	
	
	//设置盘点时的读取标签的过滤条件
	//startAddress按照bit来
	/**
	 * 设置盘点时的读取标签的过滤条件
	 * @see #Bank_EPC
	 * @see #Bank_RESERVED
	 * @see #Bank_TID
	 * @see #Bank_USER
	 * @param MemBank (要写入的存取区)
	 * @param startAddr (开始地址,按照bit来)
	 * @param wordcnt (写数据的长度)
	 * @param wdata (数据)
	 * @return ture :设置成功；false：设置失败
	 */
	boolean setFilter(int MemBank, int startAddr, int wordcnt, String wdata);
	
	/**
	 * 销毁标签
	 * @param acsspwd (访问密码)
	 * @return
	 */
	boolean killTag(String acsspwd);
	
	/**
	 * 销毁标签
	 * @param acsspwd (访问密码)
	 * @param killopt (销毁密码)
	 * @param addr (开始地址)
	 * @param len (长度)
	 * @param data (数据)
	 * @return
	 */
	boolean killTag(String acsspwd, int killopt, int addr, int len, String data);
	
	/**
	 * @function: 设置协议
	 * @param pro
	 * @return
	 */
	boolean setProtocol(int pro);
	
	/**
	 * @function: 获取协议
	 * @return
	 */
	int getProtocol();
	
	/**
	 * @function: 设置3000 模块的工作频率
	 * @return 成功或失败
	 */
	boolean setFreHop(float fre);
	
	
	/**
	 * @function: 设置BLF链路速率
	 * @param mode 参见 RF_BLF 定义
	 * @return 成功或失败
	 */
	boolean setRFLink(int mode);
	
	/**
	 * @function: 获取RF速率
	 */
	int getRFLink();
	
	/**
	 * @function: 快速盘点模式
	 * @param fast=true 开启，fast=false 关闭
	 * @return 成功或失败
	 */
	boolean setFastID(boolean fast);


	/**
	 * @function: 设置TAG推荐
	 * @param opt=true 关闭，opt=false 开启
	 * @return 成功或失败
	 */
	boolean setTagFocus(boolean opt);

	/**
	 * 只读取epc
	 * @return
	 */
	boolean setEPCMode();
	/**
	 * 读取epc和tid
	 * @return
	 */
	boolean setEPCAndTIDMode();


	/**
	 * 只读取EPC和TID之外的User
	 * @param addr_user     起始地址，从0开始
	 * @param cnt_user      最多读取user, 单位是word
	 */
	boolean setEPCAndTIDUserMode(int addr_user, int cnt_user);

	/**
	 * 读取EPC和TID之外的User
	 */
	boolean setEPCAndTIDUserMode(InventoryModeEntity inventoryModeEntity);

	/**
	 * 查询EPC和TID之外的User
	 * @return
	 */
	InventoryModeEntity getEPCAndTIDUserMode();

	/**
	 * 获取温度
	 * @return
	 */
	int getTemperature();
	
	/**
	 * 医用产品BLOCK PERMALOCK接口
	 * @param password (访问密码)
	 * @param readLockType (锁类型)
	 * @param mem (存储区)
	 * @param PrtAddr 
	 * @param epc 
	 * @param filter_mem 
	 * @param filter_Addr 
	 * @param mask_Len
	 * @param PrtRange 
	 * @param PrtMask
	 * @return true :success，false：fail
	 */
	boolean uhfBlockPermalock(String password, int readLockType, int mem, int PrtAddr, String epc, int filter_mem,
			int filter_Addr, int mask_Len, int PrtRange, byte[] PrtMask);
	
	/**
	 * 设置Gen2
	 * @param gen2
	 * @return
	 */
	boolean setGen2(Gen2Entity gen2);
	
	/**
	 * 获取Gen2
	 * @return
	 */
	Gen2Entity getGen2();
	
	//设置连续波参数，CW：1--开启，0--关闭
	/**
	 * 设置连续波参数
	 * <p>此接口不开发，客户禁止调用</p>
	 * @param cw cw：1--开启，0--关闭
	 * @return ture :success，false：fail
	 */
	boolean setCW(int cw);
	
	/**
	 * 获取连续波参数
	 * <p>此接口不开发，客户禁止调用</p>
	 * @return 1--开启，0--关闭
	 */
	int getCW();
	
	/*升级*/
	/**
	 * 切换UHF模块模式
	 * @return true :success，false：fail
	 */
	boolean uhfJump2Boot();
	
	/**
	 * 切换UHF模块模式
	 * @param index
	 * @return
	 */
	boolean uhfJump2Boot(int index);
	
	/**
	 * 开始升级：调用该命令后才能执行升级命令
	 * @return true :success，false：fail
	 */
	boolean uhfStartUpdate();
	
	/**
	 * 升级
	 * @param imgData ：待升级的固件数据
	 * @return true :success，false：fail
	 */
	boolean uhfUpdating(byte[] imgData);
	
	/**
	 * 升级完成
	 * @return true :success，false：fail
	 */
	boolean uhfStopUpdate();

	/**
	 * 设置连接状态回调
	 * @param callback
	 * @see ConnectionStatusCallback
	 */
	void setConnectionStatusCallback(ConnectionStatusCallback<Object> callback);

	/**
	 * 获取连接状态
	 * @see ConnectionStatus
	 * @return 连接状态
	 */
	ConnectionStatus getConnectStatus();

	/**
	 * UHF是否在盘点中
	 * @return
	 */
	boolean isInventorying();

	/**
	 * 设置UHF盘点回调
	 * @param callback
	 */
	void setInventoryCallback(IUHFInventoryCallback callback);
	
	/**
	 * FastInventory mode
	 */
	boolean setFastInventoryMode(FastInventoryEntity fastInventory);
	
	/**
	 * FastInventory mode
	 */
	FastInventoryEntity getFastInventoryMode();

	/**
	 * Returns true when the reset succeeds.
	 */
	boolean factoryReset();
}
