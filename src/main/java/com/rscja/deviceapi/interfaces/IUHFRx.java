/*
 * Combines IUHF with the reader, single-antenna and handheld interfaces, and adds parameterized
 * inventory, barcode stop and Wi-Fi access.
 */
package com.rscja.deviceapi.interfaces;

import com.rscja.deviceapi.RxWifi;
import com.rscja.deviceapi.entity.InventoryParameter;
import com.rscja.deviceapi.entity.UHFTAGInfo;

public interface IUHFRx extends IUHF, IUhfReader, IReader, ISingleAntenna, IHandheldRFID
{
    int getBeep();
	/**
	 * Overloads startInventoryTag with an InventoryParameter.
	 */
	boolean startInventoryTag(InventoryParameter inventoryParameter);
	String getEx10SDKFirmware();
	void disconnect();
	UHFTAGInfo inventorySingleTag(InventoryParameter inventoryParameter);
	boolean stopScanBarcode();
	boolean isSupportRssi();
	RxWifi getRxWifi();
}
