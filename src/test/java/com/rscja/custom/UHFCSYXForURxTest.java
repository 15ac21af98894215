package com.rscja.custom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.rscja.custom.UHFCSYX.TagAuthenticationResponseInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The CSYX authentication inventory on the URx reader of the device's UART. */
@RunWith(RobolectricTestRunner.class)
public class UHFCSYXForURxTest {

    @Test
    public void inventoryCarriesTheAuthenticationResponse() throws Exception {
        CustomDevice.fresh(CustomDevice.QCOM, UHFCSYXForURx.class, "single");
        UHFCSYXForURx api = UHFCSYXForURx.getInstance();
        assertTrue(api.init(RuntimeEnvironment.getApplication()));
        assertTrue(api.setInventoryMessageMode());
        // the reader takes the module's inventory mode when it opens
        assertTrue(api.free());
        assertTrue(api.init(RuntimeEnvironment.getApplication()));

        TagAuthenticationResponseInfo plain = api.inventorySingleTagResponseInfo();
        assertEquals(CustomDevice.EPC1, plain.getUhftagInfo().getEPC());
        assertNull(plain.getResponseHex());

        List<TagAuthenticationResponseInfo> seen = new CopyOnWriteArrayList<>();
        api.setInventoryCallback((UHFCSYX.IUHFInventoryCallback) seen::add);
        assertTrue(api.startInventoryTag());
        CustomDevice.await(() -> seen.stream().anyMatch(i -> i.getResponseHex() != null));
        api.stopInventory();
        TagAuthenticationResponseInfo tag = seen.stream().filter(i -> i.getResponseHex() != null).findFirst().get();
        assertEquals(CustomDevice.EPC2, tag.getUhftagInfo().getEPC());
        assertEquals("20003A1B2C000102", tag.getShortenedTidHex());
        assertEquals(16, tag.getResponseHex().length());
        assertTrue(api.free());
    }
}
