/*
 * Checks that BarcodeSymbolUtility names symbology ids the same way on both teams; symbols() sets
 * the model and drops the cached utility, so getInstance() builds the team's table anew.
 */
package com.rscja.barcode;

import static org.junit.Assert.assertEquals;

import com.rscja.TestDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BarcodeSymbolUtilityTest {

    private BarcodeSymbolUtility symbols(String cwModel) {
        TestDevice.model(cwModel);
        TestDevice.clearStatic(BarcodeSymbolUtility.class, "barcodeSymbolUtility");
        return BarcodeSymbolUtility.getInstance();
    }

    private void namesCodeIds(BarcodeSymbolUtility s) {
        // Both teams are held to the same name constants, so one check serves QCOM and MTK.
        assertEquals(BarcodeSymbolUtility.STR_EAN13, s.getBarcodeName(BarcodeSymbolUtility.INT_EAN13));
        assertEquals(BarcodeSymbolUtility.STR_PDF417, s.getBarcodeName(BarcodeSymbolUtility.INT_PDF417));
        assertEquals("CUSTOM_OCR", s.getBarcodeName(BarcodeSymbolUtility.INT_CUSTOM_OCR));
        // an id without a name comes back as its number
        assertEquals("8", s.getBarcodeName(8));
    }

    @Test
    public void qcomNamesCodeIds() {
        namesCodeIds(symbols(TestDevice.QCOM));
    }

    @Test
    public void mtkNamesCodeIds() {
        namesCodeIds(symbols(TestDevice.MTK));
    }
}
