package com.rscja.custom;

import static com.rscja.custom.CustomDevice.EPC2;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.rscja.custom.UHFCSYX.TagAuthenticationResponseInfo;
import com.rscja.team.qcom.custom.UhfCsyxReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class UHFCSYXTest {

    @Test
    public void inventoryCarriesTheAuthenticationResponse() throws Exception {
        CustomDevice.fresh(CustomDevice.QCOM, UHFCSYX.class, "single", UhfCsyxReader.class, "instance");
        UHFCSYX api = UHFCSYX.getInstance();
        assertTrue(api.init(RuntimeEnvironment.getApplication()));
        assertTrue(api.setInventoryMessageMode());

        // the first tag has no authentication chip: the tag alone
        TagAuthenticationResponseInfo plain = api.inventorySingleTagResponseInfo();
        assertEquals(CustomDevice.EPC1, plain.getUhftagInfo().getEPC());
        assertNull(plain.getResponseHex());

        List<TagAuthenticationResponseInfo> seen = new CopyOnWriteArrayList<>();
        api.setInventoryCallback((UHFCSYX.IUHFInventoryCallback) seen::add);
        assertTrue(api.startInventoryTag());
        CustomDevice.await(() -> seen.stream().anyMatch(i -> i.getResponseHex() != null));
        api.stopInventory();
        TagAuthenticationResponseInfo tag = seen.stream().filter(i -> i.getResponseHex() != null).findFirst().get();
        assertEquals(EPC2, tag.getUhftagInfo().getEPC());
        assertEquals("20003A1B2C000102", tag.getShortenedTidHex());
        assertEquals(16, tag.getResponseHex().length());
        assertEquals(12, tag.getMessageHex().length());
        api.free();
    }
}
