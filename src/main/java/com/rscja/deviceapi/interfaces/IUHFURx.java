package com.rscja.deviceapi.interfaces;

import com.rscja.deviceapi.entity.AntennaConnectState;
import com.rscja.deviceapi.entity.AntennaState;
import com.rscja.deviceapi.entity.InventoryParameter;
import com.rscja.deviceapi.entity.ReaderIPEntity;

import java.util.List;

/**
 * UHF的URx接口
 */
public interface IUHFURx extends IUHF, IMultipleAntenna {

    /**
     * Error code reported after initialisation, in the manner of the IUHFOfAndroidUart.getErrCode
     * definition, where 0 means normal.
     */
    public int getErrCode();

    /**
     * 打开蜂鸣器
     *
     * @return
     */
    boolean enableBeep();

    /**
     * 关闭蜂鸣器
     *
     * @return
     */
    boolean disableBeep();

    /**
     * 判断蜂鸣器是否启动
     *
     * @return
     */
    boolean isEnableBeep();


    /**
     * 设置UHF的IP
     *
     * @param readerIPEntity
     * @return
     */
    boolean setUhfReaderIP(ReaderIPEntity readerIPEntity);

    /**
     * 获取UHF的IP
     *
     * @return 返回null表示获取失败
     */
    ReaderIPEntity getUhfReaderIP();

    /**
     * 获取目的IP
     *
     * @return 返回null表示获取失败
     */
    ReaderIPEntity getDestIP();

    /**
     * 设置目的IP
     *
     * @param readerIPEntity
     * @return
     */
    boolean setDestIP(ReaderIPEntity readerIPEntity);



    /**
     * 设置天线
     *
     * @param antennaStateList 要设置的天线状态
     */
    @Override
    boolean setANT(List<AntennaState> antennaStateList);

    /**
     * 获取天线状态
     *
     * @return
     */
    @Override
    List<AntennaState> getANT();

    /**
     * 获取URX工作模式（默认4行模式）
     *
     * @return
     */
    int getWorkMode();

    /**
     * 设置工作模式
     *
     * @param mode 参见WorkMode_AnswerMode、WorkMode_AutoMode_Gap、 WorkMode_CommandMode、WorkMode_TriggerMode_Level、WorkMode_TriggerMode_EdgeTrig中的任一个值
     * @return
     */
    boolean setWorkMode(int mode);


    /**
     * 设置IO触发盘存的模式的参数，还有当前模式设置为触发模式时，才能调用这个方法
     *
     * @param antennaNum                   选用的天线号
     * @param inventoryTime                多天线盘点模式下(一个天线盘点时间）-------1~255（100ms）
     * @param delaytime                    延时（10ms） -----0~255
     * @param triggerTrigAfterActiveStatus 触发完是否激活----0:不激活 1:激活
     * @return router_workMode 工作模式
     */
    boolean setTriggerWorkModePara(int antennaNum, int inventoryTime, int delaytime, int triggerTrigAfterActiveStatus);

    /**
     * 获取模拟触发信号的参数，当前模式设置为触发模式时，才能调用这个方法
     *
     * @return int[0] ：选用的天线号 int[1]： 多天线盘点模式下(一个天线盘点时间）-------1~255（100ms）
     * int[2]: 延时（10ms） -----0~255 int[3] : 触发完是否激活----0:不激活 1:激活
     */
    int[] getTriggerWorkModePara();

    /**
     * 获取URX的IO的使用状态
     * int[0] ：IO信号号 int[1]：输入输出  0：输入  1：输出  int[2]值： 0：低电平   1：高电平
     *
     * @return
     */
    byte[] getInputStatus();

    /**
     * 设置继电器的状态
     *
     * @param relayStatus 继电器状态
     * @return
     */
    boolean setRelayStatus(byte relayStatus);

    /**
     * UHF升级Bootloader，从应用程序跳转到Bootloader（仅STM32部分）。
     * 发出该命令之后，读取信息中会给出升级密钥
     *
     * @return 升级信息
     */
    boolean uhfJump2BootSTM32();

    /**
     * 获取STM32固件版本号
     *
     * @return 版本号
     */
    String getSTM32Version();

    /**
     * 获取天线连接状态
     *
     * @return
     */
    List<AntennaConnectState> getAntennaConnectState();

    /**
     * 开始盘存标签,可以与stopInventory配合使用
     *
     * @return 立即返回，标签的盘存，则通过回调 IUHFInventoryCallback 来获取  {@link #setInventoryCallback(IUHFInventoryCallback)}
     */
    boolean startInventoryTag(InventoryParameter inventoryParameter);

    /**
     * 恢复出厂设置总成
     */
    @Override
    boolean factoryReset();

    /**
     * 设置快速盘存模式
     *
     * @param enable true,开启快速模式，false,关闭快速模式
     * @return
     */
    @Override
    boolean setFastInventoryMode(boolean enable);

    /**
     * 获取快速盘存模式
     * @return 返回1--开启快速模式     0--关闭快速模式
     */
    @Override
    int getFastInventoryMode();
}
