/*
 * Extends the UART UHF reader with M775 authentication: an inventory callback, an authenticate
 * call with or without a tag filter that returns an AuthenticationResult, and a switch to message
 * inventory mode.
 */
package com.rscja.custom.interfaces;

import com.rscja.custom.M775Authenticate;
import com.rscja.deviceapi.interfaces.IUHFOfAndroidUart;

/**
 * M775 tag authentication on the UART reader.
 */
public interface IM775Authenticate extends IUHFOfAndroidUart {

    void setInventoryCallback(M775Authenticate.IUHFInventoryCallback callback);

    M775Authenticate.AuthenticationResult UHFAuthenticate(int filterBank, int filterAddr, int filterBitLen, String filterData);

    M775Authenticate.AuthenticationResult UHFAuthenticate();

    boolean setInventoryMessageMode();
}
