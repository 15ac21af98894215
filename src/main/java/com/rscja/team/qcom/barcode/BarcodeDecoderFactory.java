/*
 * Hands out one shared instance that passes decoder requests to the decoder package's own factory
 * singleton and always reports decoder type 1.
 */
package com.rscja.team.qcom.barcode;

import com.rscja.barcode.BarcodeDecoder;

public class BarcodeDecoderFactory
{
  public static BarcodeDecoderFactory instance = new BarcodeDecoderFactory();

  public static BarcodeDecoderFactory getInstance()
  {
    return instance;
  }

  public BarcodeDecoder getBarcodeDecoder()
  {
    return com.rscja.team.qcom.decoder.BarcodeDecoderFactory.getInstance().getDecoder();
  }

  public final int getDecoderType()
  {
    return 1;
  }
}
