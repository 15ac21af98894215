package com.rscja.deviceapi.interfaces;

import android.content.Context;

import com.rscja.deviceapi.entity.InventoryParameter;
import com.rscja.deviceapi.entity.UHFTAGInfo;

import java.util.List;

/**
 * Bluetooth UHF reader contract: handheld UHF features plus the Bluetooth reader interface.
 */
public interface IUhfBle extends IUHFRx, IBluetoothReader
{

	/**
	 * Reads buffered tags with their EPC, TID and User data as a list.
	 */
	@Deprecated
	List<UHFTAGInfo> readTagFromBufferList_EpcTidUser();

	/**
	 * 切换STM32到升级模式
	 * @return
	 */
	boolean uhfJump2BootSTM32();

	/**
	 * 获取EX10 SDK固件版本
	 * @return
	 */
	@Override
	String getEx10SDKFirmware();
	/**
	 * Stops the radar location started by startRadarLocation().
	 */
	@Override
	boolean stopRadarLocation();
	/**
	 * Takes the tag data to find, matched at bank and ptr; results go to the callback.
	 */
	@Override
	boolean startRadarLocation(Context context, String tag, int bank, int ptr, IUHFRadarLocationCallback callback);
	/**
	 * Sets the dynamic distance value used with radar location.
	 */
	@Override
	boolean setDynamicDistance(int v);
	@Override
	boolean startInventoryTag(InventoryParameter inventoryParameter);
}
