/*
 * Singleton factory that hands out the hardware barcode decoder. The engine selector is fixed to
 * the Zebra constant, so it always delegates to Barcode2DFactory_qcom's decoder.
 */
package com.rscja.team.qcom.barcode;

import com.rscja.barcode.BarcodeDecoder;
import com.rscja.team.qcom.barcode.barcode2d.Barcode2DFactory_qcom;

public class BarcodeFactory_qcom {
	static final int ENGINE_ZEBRA = 1;
	
	private static BarcodeFactory_qcom barcodeFactory = new BarcodeFactory_qcom();

	private BarcodeFactory_qcom() {
	}
	
	public static BarcodeFactory_qcom getInstance(){
		return barcodeFactory;
	}

	private int getBarcodeEngine(){
		return  ENGINE_ZEBRA;
	}

	/**
	 * 获取条码解码器(硬解码)
	 * @return
	 */
	public BarcodeDecoder getBarcodeDecoder(){
		return (getBarcodeEngine() == ENGINE_ZEBRA ) ? Barcode2DFactory_qcom.getInstance().getBarcodeDecoder() : null;
	}
	

}
