package com.rscja.deviceapi.interfaces;

import com.rscja.deviceapi.entity.AntennaConnectState;
import com.rscja.deviceapi.entity.AntennaState;
import com.rscja.deviceapi.entity.FastInventoryEntity;
import com.rscja.deviceapi.entity.InventoryParameter;
import com.rscja.deviceapi.entity.ReaderIPEntity;

import java.util.List;

/**
 * Fixed and multi-antenna UHF reader contract, with network addresses, work modes, relays and the
 * STM32 controller.
 */
public interface IUHFURx extends IUHF, IMultipleAntenna
{
	/**
	 * Error code from the last failed operation.
	 */
	int getErrCode();

	/**
	 * 打开蜂鸣
	 * @return true success
	 */
	boolean enableBeep();

	/**
	 * 关闭蜂鸣
	 * @return true success
	 */
	boolean disableBeep();

	/**
	 * 获取蜂鸣 的开关状态
	 * @return true-打开
	 */
	boolean isEnableBeep();

	/**
	 * 设置本机通信IP
	 * @param destIp IP
	 * @return true-success
	 */
	boolean setUhfReaderIP(ReaderIPEntity destIp);

	/**
	 * 获取本机的通信IP
	 * @return IP
	 */
	ReaderIPEntity getUhfReaderIP();

	/**
	 * 设置发送命令的目标IP
	 * @param destIp IP
	 * @return true-success
	 */
	boolean setDestIP(ReaderIPEntity destIp);

	/**
	 * 获取目标IP
	 * @return IP
	 */
	ReaderIPEntity getDestIP();

	/**
	 * Antenna on and off state is sent or returned as one list of AntennaState entries.
	 */
	@Override
	boolean setANT(List<AntennaState> ag);

	@Override
	List<AntennaState> getANT();

	/**
	 * 获取工作模式
	 * @return
	 */
	int getWorkMode();

	/**
	 * 设置工作模式
	 * @param workMode
	 */
	boolean setWorkMode(int workMode);

	/**
	 * Sets the four trigger-mode values; getTriggerWorkModePara() returns them as an int array.
	 */
	boolean setTriggerWorkModePara(int para1, int para2, int para3, int para4);

	int[] getTriggerWorkModePara();

	/**
	 * 获取开入状态
	 * @return
	 */
	byte[] getInputStatus();

	/**
	 * 设置继电器输出状态
	 * @param base  bit0对应的是继电器0的输出状态
	 * @return
	 */
	boolean setRelayStatus(byte base);


	/**
	 * 切换STM32到升级模式
	 * @return
	 */
	boolean uhfJump2BootSTM32();

	/**
	 * 获取STM32固件版本
	 * @return
	 */
	String getSTM32Version();


	/**
	 * Reports whether each antenna is connected, unlike getANT(), which reports whether it is
	 * enabled.
	 */
	List<AntennaConnectState> getAntennaConnectState();
	
	
	/**
	 * Starts inventory with the options held in InventoryParameter.
	 */
	boolean startInventoryTag(InventoryParameter inventoryParameter);

	@Override
	boolean factoryReset();
	
	@Override
	boolean setFastInventoryMode(FastInventoryEntity fastInventory);
	
	@Override
	FastInventoryEntity getFastInventoryMode();
}
