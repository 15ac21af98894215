/*
 * Adds to the UART UHF reader a callback-fed inventory, a single-tag inventory that returns the
 * authentication response, and a message mode switch.
 */
package com.rscja.custom.interfaces;

import com.rscja.custom.UHFCSYX;
import com.rscja.deviceapi.interfaces.IUHFOfAndroidUart;

/**
 * Inventory of tags with their authentication response.
 */
public interface IUHFCSYX extends IUHFOfAndroidUart {

    void setInventoryCallback(UHFCSYX.IUHFInventoryCallback callback);

    UHFCSYX.TagAuthenticationResponseInfo inventorySingleTagResponseInfo();

    boolean setInventoryMessageMode();
}
