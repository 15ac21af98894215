package com.rscja.team.qcom.barcode;

import com.rscja.barcode.BarcodeDecoder;
import com.rscja.team.qcom.barcode.barcode2d.Barcode2DFactory;

/**
 * Eagerly created singleton handing out the 2D decoder.
 */
public class BarcodeDecoderFactory
{
  public static BarcodeDecoderFactory instance = new BarcodeDecoderFactory();

  public static BarcodeDecoderFactory getInstance()
  {
    return instance;
  }

  public BarcodeDecoder getBarcodeDecoder()
  {
    return Barcode2DFactory.instance.getDecoder();
  }

  public final int getDecoderType()
  {
    // Always 1 for this factory.
    return 1;
  }
}
