package com.rscja.deviceapi.interfaces;

import android.content.Context;

import com.rscja.deviceapi.entity.FastInventoryEntity;
import com.rscja.deviceapi.entity.Gen2Entity;
import com.rscja.deviceapi.entity.InventoryModeEntity;
import com.rscja.deviceapi.entity.UHFTAGInfo;

import java.util.ArrayList;

/**
 * UHF的公共接口（手持设备，RFID模块， handheld，RPA，以及发卡器和台式机都可以使用）
 */
public interface IUHF {

    /**
     * Lifecycle entry point for every UHF implementation. Call it before any tag, power or mode
     * command. A false return means the module is not usable and later calls should not be relied
     * on.
     */
    boolean init(Context context);

    /**
     * Releases the module opened by init. After free, init must run again before further commands.
     * Call stopInventory first if a continuous inventory is running.
     */
    boolean free();

    /**
     * 更新UHF固件状态
     */
    public static final char UPDATE_UHF = 0x01;

    /**
     * Memory bank codes passed as the bank and filterBank arguments of readData, writeData,
     * eraseData, blockWriteData and setFilter. They run 0 to 3 and are a different numbering from
     * the LockBank_* values below, which start at 0x10 in steps of 0x10.
     */
    int Bank_RESERVED = 0x00;
    /**
     * Bank_EPC is the bank used by writeDataToEpc and the usual filterBank for matching a tag by
     * its EPC.
     */
    int Bank_EPC = 0x01;
    /**
     * Bank_TID is shown as a filter bank in the filtered read and write methods.
     */
    int Bank_TID = 0x02;
    /**
     * Bank_USER is the highest bank code. Values above 3 fall outside every bank list documented
     * in this interface.
     */
    int Bank_USER = 0x03;

    /**
     * 密码区权限：读写
     */
    int LockMode_LOCK = 0x10;

    /**
     * 密码区权限：读不写
     */
    int LockMode_OPEN = 0x20;

    /**
     * 密码区权限：永久读写
     */
    int LockMode_PLOCK = 0x30;

    /**
     * 密码区权限：永久可读不可写
     */
    int LockMode_POPEN = 0x40;

    /**
     * 锁住KILL storage
     */
    int LockBank_KILL = 0x10;

    /**
     * 锁住ACCESS STORAGE
     */
    int LockBank_ACCESS = 0x20;

    /**
     * 锁住EPC STORAGE
     */
    int LockBank_EPC = 0x30;

    /**
     * 锁住TID STORAGE
     */
    int LockBank_TID = 0x40;

    /**
     * 锁住USER STORAGE
     */
    int LockBank_USER = 0x50;



    /**
     * 获取设备版本型号
     *
     * @return byte[1] :    0x00 CRT585/585i
     *                           0x01 QM781/630i
     *                           0x02 QM712/600i
     *                           0x82 QM782B
     *                           0x83 QM782C
     *                           0x84 QM781A-400
     *                           0x85 QM781A-1000
     *                           0x86 QM781D
     *                           0x87 QM781E
     *                           0x91 R6Pro-M2
     *                           0x92 R6-1000E
     *                           0x93 R6Pro-400
	 * 	 *							 0x94 R6Plus
     *                           0x95 R6-1000B
     *                           0xB0 H80 Insider
     *                           0xD0 R6SE
     *                           0xD1 FC5001
     *                           0xD2 R6Lite
     *                           0xD3 R6Pro
     *                           0xD4 a5001
     *                           0xFF X10S
     *                           0xAA 865
     *                           0xBB 900
     *             byte[2] :    0x00 lib include GB band and ETSI band
     * 						        0x01 lib include GB band and China2 band
     * 						        0x02 lib include GB band, ETSI band and China2 band
     *             byte[3] :    Inner Power,
     * 						        0x00，represents not support
     * 							    0x01，represents support
     */
    public String getVersion();

    /**
     * 获取UHF的频率模式,UHFAndroidUartRPA目前返回-1
     * @return频率模式，0x01, 中国，  0x02, 美国   0x04, 韩国   0x08, 欧盟    0x20 泰国  0xFF 失败 UHFAndroidUartRPA目前返回-1
     */
    public int getFrequencyMode();

    /**
     * 设置UHF的频率模式
     *
     * @param frequencyMode： 0x01, 中国，  0x02, 美国   0x04, 韩国   0x08, 欧盟    0x20 泰国
     * @return
     */
    public boolean setFrequencyMode(int frequencyMode);

    /**
     * 开始盘存标签,可以与readTagFromBuffer 和stopInventory 配合使用
     *
     * @return 如果返回true表示设备开启了循环盘存模式
     */
    public boolean startInventoryTag();

    /**
     * 从缓存中获取一个标签的信息，主要如下：
     * <p>
     * （1）如果未连续寻天线， 调用此方法， 会开启一次单步寻卡
     * （返回值为寻到的第一个标签的EPC值）
     * （2）如果调用startInventoryTag, 开启天线循环寻卡，则调用此方法时， 会把startInventoryTag
     * 寻到标签暂时缓存到列表中，并返回获取列表中的第一个标签的EPC值，当EPC值对应第二个标签的时候，
     * EPC不变，但是会记录寻到该标签的次数,
     * 当所有的标签都被发送完毕后， 会返回null，并停止发送，直到外部调用stopInventory，则会释放天线，
     * 并清空缓存队列，重复此操作。
     *
     * @return 获取到的标签对象
     */
    @Deprecated
    public UHFTAGInfo readTagFromBuffer();

    /**
     * 停止盘存，UHFAndroidUartRPA调用此方法的时候，需要startInventoryTag 执行成功并返回ture,
     * 调用此命令才能有效，否则返回false
     *
     * @return 只要设备存在， 调用此方法，就会返回true
     */
    public boolean stopInventory();


    /**
     * 生成锁的锁码
     *
     * @param selectParam 要锁定的区域
     * @param type   密码区权限，例如永久可读可写
     * @return
     */
    public String generateLockCode(ArrayList<Integer> selectParam, int type);

    /**
     * 设置锁
     *
     * @param accessPwd  8个字节,可以为0
     * @param filterBank 过滤的区域
     *                   1, Bank_EPC
     *                   2, Bank_TID
     *                   3, Bank_USER
     * @param filterPtr  过滤数据的起始地址
     * @param filterCnt  过滤数据的长度
     * @param filterData 过滤的数据
     * @param lockCode   锁定码，见 generateLockCode
     * @return
     */
    public boolean lockMem(String accessPwd, int filterBank, int filterPtr, int filterCnt, String filterData, String lockCode);



    /**
     * 设置锁，对uhflib的默认
     * @param pwd 8个字节,可以为0
     * @param lockParams
     * @return
     */
	public boolean lockMem(String pwd, String lockParams);


    /**
     * 寻单个标签,和寻循环标签相互覆盖，即开启单个寻卡，循环寻卡停止，
     * 开启循环寻卡，单个停止,重新调用这个方法，将寻新的标签
     *
     * @return UHFTAGInfo 如果返回为null，则表示未寻到标签
     */
    public UHFTAGInfo inventorySingleTag();

    /**
     * 读标签
     *
     * @param pwd      密码 (初始值为8个0)
     * @param bank     0, Bank_RESERVED
     *                 1, Bank_EPC
     *                 2, Bank_TID
     *                 3, Bank_USER
     * @param ptr      有参数的话，该值为标签的寻址模式的有效数据的起始地址。
     * @param cnt      有参数的话，表示读取的长度，以字为大小
     * @return null, 读取数据失败，如果有数据，该数据是用16进制编码过的数据
     */
    public String readData(String pwd, int bank, int ptr, int cnt);

    /**
     * 读标签，带过滤条件
     *
     * @param accessPwd  标签的访问密码  (初始值为8个0)
     * @param filterBank 过滤的区域
     *                   1, Bank_EPC
     *                   2, Bank_TID
     *                   3, Bank_USER
     * @param filterPtr  过滤数据的起始地址
     * @param filterCnt  过滤数据的长度
     * @param filterData 过滤的数据
     * @param bank       0, Bank_RESERVED
     *                   1, Bank_EPC
     *                   2, Bank_TID
     *                   3, Bank_USER
     * @param ptr        读取的起始地址
     * @param cnt        读取的长度，以字为大小
     * @return null, 读取数据失败，如果有数据，该数据是用16进制编码过的数据
     */
    public String readData(String accessPwd, int filterBank, int filterPtr, int filterCnt, String filterData, int bank, int ptr, int cnt);


    /**
     * 写数据到EPC区，带过滤条件,accessPwd为标签的访问密码
     * EPC区的有效长度为96位，12个字节
     *
     * @param accessPwd     标签的访问密码, 如果是全0，则表示对卡无密码访问
     * @param filterBank    过滤的区域
     * @param filterPtr     过滤数据的起始地址
     * @param filterCnt     过滤数据的长度
     * @param filterData    过滤的数据
     * @param dataHex       要写入EPC区的数据
     * @return 是否成功
     */
    public boolean writeDataToEpc(String accessPwd, int filterBank, int filterPtr, int filterCnt, String filterData, String dataHex);


    /**
     * 写数到epc区
     *
     * @param pwd 密码
     * @param dataHex 数据
     * @return 是否成功
     */
    boolean writeDataToEpc(String pwd, String dataHex);

    /**
     * 写数据到标签
     *
     * @param accessPwd 标签的访问密码 (默认: 000000000)
     * @param bank      0,Bank_RESERVED
     *                  1, Bank_EPC
     *                  2, Bank_TID
     *                  3, Bank_USER
     * @param ptr       写入的起始地址
     * @param cnt       表示字长度
     * @param data      16进制编码的数据
     * @return 是否成功
     */
    public boolean writeData(String accessPwd, int bank, int ptr, int cnt, String data);

    /**
     * 写数据到标签，带过滤条件
     *
     * @param accessPwd  标签的访问密码 (默认: 000000000)
     * @param filterBank 过滤的区域
     * @param filterPtr  过滤数据的起始地址
     * @param filterCnt  过滤数据的长度
     * @param filterData 过滤的数据
     * @param bank       0,Bank_RESERVED
     *                   1, Bank_EPC
     *                   2, Bank_TID
     *                   3, Bank_USER
     * @param ptr        写入的起始地址
     * @param cnt        表示字长度
     * @param data       16进制编码的数据
     * @return 是否成功
     */
    public boolean writeData(String accessPwd, int filterBank, int filterPtr, int filterCnt, String filterData, int bank, int ptr, int cnt, String data);

    /**
     * 批量擦除标签，带过滤条件
     *
     * @param accessPwd  标签的访问密码, 如果是全0，则表示对卡无密码访问 (默认: 000000000)
     * @param filterBank 过滤的区域
     * @param filterPtr  过滤数据的起始地址
     * @param filterCnt  过滤数据的长度
     * @param filterData 过滤的数据
     * @param bank       0, Bank_RESERVED
     *                   1, Bank_EPC
     *                   2, Bank_TID
     *                   3, Bank_USER
     * @param ptr        擦除的开始地址
     * @param cnt        擦除的长度，以字为大小
     * @return false 失败，true 成功
     */
    public boolean eraseData(String accessPwd, int filterBank, int filterPtr, int filterCnt, String filterData, int bank, int ptr, int cnt);

    /**
     * 批量擦除标签
     *
     * @param accessPwd  标签的访问密码, 如果是全0，则表示对卡无密码访问
     * @param bank       0, Bank_RESERVED
     *                   1, Bank_EPC
     *                   2, Bank_TID
     *                   3, Bank_USER
     * @param ptr        擦除的开始地址
     * @param cnt        擦除的长度，以字为大小
     * @return false 失败，true 成功
     */
    public boolean eraseData(String accessPwd, int bank, int ptr, int cnt);

    /**
     * 块写标签，带过滤条件
     *
     * @param accessPwd  标签的访问密码, 如果是全0，则表示对卡无密码访问
     * @param filterBank 过滤的区域
     * @param filterPtr  过滤数据的起始地址
     * @param filterCnt  过滤数据的长度
     * @param filterData 过滤的数据
     * @param bank       0, Bank_RESERVED
     *                   1, Bank_EPC
     *                   2, Bank_TID
     *                   3, Bank_USER
     * @param ptr        写入的起始地址
     * @param cnt        写入的长度，以字为大小
     * @param data       16进制编码的数据
     * @return false 失败，true 成功
     */
    public boolean blockWriteData(String accessPwd, int filterBank, int filterPtr, int filterCnt, String filterData, int bank, int ptr, int cnt, String data);


    /**
     * 设置标签通信过滤
     *
     * @param data   选定的epc
     * @param bank   0, Bank_RESERVED
     *               1, Bank_EPC
     *               2, Bank_TID
     *               3, Bank_USER
     * @param ptr    有效数据的起始地址。
     * @param cnt    有效数据的长度值。bit为单位的长度。0，表示关闭过滤
     * @return
     */
    public boolean setFilter(int bank, int ptr, int cnt, String data);

    /**
     * 关闭销毁标签
     *
     * @param pwd 4个字节的密码
     * @return false 失败， true 成功
     */
    public boolean killTag(String pwd);

    /**
     * 销毁指定的标签
     *
     * @param accessPwd  标签的密码，该密码与readdata等接口的密码应该一样
     * @param filterBank 过滤的区域
     *                   1, Bank_EPC
     *                   2, Bank_TID
     *                   3, Bank_USER
     * @param filterPtr  过滤数据的起始地址
     * @param filterCnt  过滤数据的长度
     * @param filterData 过滤的数据
     * @return
     */
    public boolean killTag(String accessPwd, int filterBank, int filterPtr, int filterCnt, String filterData);

    /**
     * 设置协议
     *
     * @param protocol 协议的枚举类型，例如IUHFService.Protocol_GB2or18000_6C
     * @return
     */
    public boolean setProtocol(int protocol);

    /**
     * 获取协议
     *
     * @return 返回协议枚举类型的值，例如IUHFService.Protocol_GB2or18000_6C
     */
    public int getProtocol();

    /**
     * 设置ISO18000-6B协议的跳频模式
     * @param value 0--禁用跳频
     *              1--启用带宽为1.6M
     *              2--启用带宽为9M
     *              (注： 启用跳频将导致改协议下，设备的扫描效率降低)
     * @return
     */
    public boolean setFreHop(float value);

    /**
     * 设置RF链路模式
     * @param index 0--密集读写模式
     *              1--密集读写模式
     *              2--混合模式
     * @return
     */
    public boolean setRFLink(int index);

    /**
     * 获取当前RF链路
     * @return 返回带框选项
     * @see #setRFLink(int)
     */
    public int getRFLink();

    /**
     * 设置快速识别标签
     * 前提：UHF强度不能太低，UHF部分需要支持Authenticate协议，且对部分手机型号无效，请测试后使用
     * @param enable
     * @return
     */
    public boolean setFastID(boolean enable);

    /**
     * 设置是否启用UHF的标签聚焦匹配模式
     *
     * @param enable
     */
    public boolean setTagFocus(boolean enable);

    /**
     * 获取温度
     * @return 返回温度
     */
    public int getTemperature();

    /**
     * 设置EPC模式
     *
     * @return
     */
    public boolean setEPCMode();

    /**
     * 设置EPC+TID模式
     *
     * @return
     */
    public boolean setEPCAndTIDMode();

    /**
     * 设置EPC+TID+User模式
     *
     * @param startAddr TID模式下有效, 0x00表示从TID区0x00地址处开始读取,0x02表示从TID区0x02地址处开始读取
     * @param wordCount 寻多少个字节
     * @return
     */
    public boolean setEPCAndTIDUserMode(int startAddr,int wordCount);

    /**
     *
     * @param inventoryModeEntity
     * @return
     */
    public boolean setEPCAndTIDUserMode(InventoryModeEntity inventoryModeEntity);

    /**
     * 获取EPC+TID+User模式
     *
     * @return null,获取失败
     */
    public InventoryModeEntity getEPCAndTIDUserMode();

    /**
     * Block Permalock
     * permission: write
     */
    public boolean uhfBlockPermalock(String accessPwd, int filterBank, int filterPtr, int filterCnt, String filterData,
                                     int readLock, int bank, int startBlock, int blockRange,
                                     byte[] mask);

    /**
     * 设置标签参数
     *
     * @param gen2Entity
     * 示例：
     * Gen2Entity gen2Entity=new Gen2Entity();
     * gen2Entity.setQ((char) 4);//取值0-15，默认为4
     * gen2Entity.setSession((char) 0);//取值0-3，默认为0
     * gen2Entity.setTarget((char) 0);//取值0-1，默认为0
     * gen2Entity.setEnableInventory2Phase((char) 1);//默认为1，表示快速盘点策略，为0表示自适应Q盘点策略
     * Log.d(TAG,"setParamBtnClick："+uhf.setGen2(gen2Entity));
     * @return
     */
    boolean setGen2(Gen2Entity gen2Entity);

    /**
     * 获取标签参数
     *
     * @return
     */
    Gen2Entity getGen2();

    /**
     * 设置自持续载波参数
     *
     * @param value 取值范围0-65535,默认为0,0表示关闭自持续载波
     * @return
     */
    boolean setCW(int value);

    /**
     * 获取自持续载波参数
     *
     * @return 返回参数值,-1表示值无效
     */
    int getCW();

    /**
     * Jump to bootloader
     *
     * @return
     */
    boolean uhfJump2Boot();

    /**
     * Jump to bootloader
     *
     * @param year 升级密钥:年字段(年份后两位)
     * @return
     */
    boolean uhfJump2Boot(int year);

    /**
     * Start update
     *
     * @return
     */
    boolean uhfStartUpdate();

    /**
     * Updating information（12byte）
     *
     * @param updateInfoData
     * @return
     */
    boolean uhfUpdating(byte[] updateInfoData);

    /**
     * Stop update
     *
     * @return
     */
    boolean uhfStopUpdate();


    /**
     * 设置连接状态监听回调，连接状态变化时，会回调的此接口
     *
     * @param callback
     */
    void setConnectionStatusCallback(ConnectionStatusCallback<Object> callback);


    /**
     * 获取连接状态
     *
     * @return
     */
    ConnectionStatus getConnectStatus();

    /**
     * 判断UHF模块是否正在执行盘存，不一定只返回ture，也有可能返回false
     *
     * @return
     */
    boolean isInventorying();


    /**
     * 设置盘存的回调接口
     *
     * @param inventoryCallback
     */
    void setInventoryCallback(IUHFInventoryCallback inventoryCallback);

    /**
     * 设置快速盘存模式
     *
     * @param isFastMode true,需要至少9s启动时间，更好的性能，false,不需要启动时间，但是较差的性能
     * @return
     */
    boolean setFastInventoryMode(boolean isFastMode);

    /**
     * 设置快速盘存模式
     *
     * @param fastInventory 快速盘存参数，cr 为模式值
     * @return
     */
    boolean setFastInventoryMode(FastInventoryEntity fastInventory);

    /**
     * 获取快速盘存模式
     * @return 返回1--启动时间，     0--无启动时间
     */
    int getFastInventoryMode();


	/**
     * 恢复出厂设置总成
     */
	public boolean factoryReset();
}
