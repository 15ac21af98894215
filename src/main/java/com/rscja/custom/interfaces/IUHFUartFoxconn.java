package com.rscja.custom.interfaces;

import com.rscja.deviceapi.interfaces.IUHFOfAndroidUart;

/**
 * Screen tags: writes a data block of a display element.
 */
public interface IUHFUartFoxconn extends IUHFOfAndroidUart {

    boolean writeScreenBlockData(String epc, int elementIndex, int dataBlock, String data);

    boolean writeScreenBlockData(String epc, int filterBank, int filterOffset, int filterLen, String filterData,
                                 int elementIndex, int dataBlock, String data);
}
