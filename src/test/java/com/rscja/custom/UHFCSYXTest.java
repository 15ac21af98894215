/*
 * Each test builds the device, turns on message mode and reads one tag with a single inventory. It
 * then runs a continuous inventory into the shared seen list until a tag with an authentication
 * response appears, and stops it. The third test uses a UrxReader stub on a TCP port instead of
 * the UART.
 */
package com.rscja.custom;

import static com.rscja.TestDevice.EPC1;
import static com.rscja.TestDevice.EPC2;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.rscja.MainLooper;
import com.rscja.TestDevice;
import com.rscja.custom.UHFCSYX.TagAuthenticationResponseInfo;
import com.rscja.deviceapi.interfaces.IUHF;
import com.rscja.deviceapi.interfaces.IUHFInventoryCallback;
import com.rscja.stubs.reader.UrxReader;
import com.rscja.team.qcom.custom.UhfCsyxReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The CSYX authentication inventory: on the UHF module of the device's UART, on the URx reader
 * of the UART, and (UHFAuthInventoryAPI) on the A4 network reader.
 */
@RunWith(RobolectricTestRunner.class)
public class UHFCSYXTest {

    /**
     * The inventory callback fills this list while the wait condition streams over it; a
     * copy-on-write list gives each stream a stable snapshot.
     */
    private final List<TagAuthenticationResponseInfo> seen = new CopyOnWriteArrayList<>();

    /** The first tag of the running inventory that carries an authentication response. */
    private TagAuthenticationResponseInfo authenticated() {
        // Tags without an authentication chip arrive with a null response and are skipped; the
        // wait gives up after 10 s.
        MainLooper.runUntil(() -> seen.stream().anyMatch(i -> i.getResponseHex() != null));
        return seen.stream().filter(i -> i.getResponseHex() != null).findFirst().get();
    }

    @Test
    public void inventoryOnTheUartModuleCarriesTheAuthenticationResponse() {
        // UHFCSYX and the QCOM reader singleton are dropped besides the defaults, so init builds
        // them for this device.
        TestDevice.fresh(TestDevice.QCOM, UHFCSYX.class, "single", UhfCsyxReader.class, "instance");
        UHFCSYX api = UHFCSYX.getInstance();
        assertTrue(api.init(RuntimeEnvironment.getApplication()));
        assertTrue(api.setInventoryMessageMode());

        // the first tag has no authentication chip: the tag alone
        TagAuthenticationResponseInfo plain = api.inventorySingleTagResponseInfo();
        assertEquals(EPC1, plain.getUhftagInfo().getEPC());
        assertNull(plain.getResponseHex());

        api.setInventoryCallback((UHFCSYX.IUHFInventoryCallback) seen::add);
        assertTrue(api.startInventoryTag());
        TagAuthenticationResponseInfo tag = authenticated();
        api.stopInventory();
        assertEquals(EPC2, tag.getUhftagInfo().getEPC());
        // The shortened TID here is 16 hex characters, 4 more than M775Authenticate gives for the
        // same tag.
        assertEquals("20003A1B2C000102", tag.getShortenedTidHex());
        assertEquals(16, tag.getResponseHex().length());
        // The message is 12 hex characters here, against 16 in the M775 inventory.
        assertEquals(12, tag.getMessageHex().length());
        api.free();
    }

    @Test
    public void urxReaderReadsTheAuthenticationDataRightAfterTheModeIsSet() {
        TestDevice.fresh(TestDevice.QCOM, UHFCSYXForURx.class, "single");
        UHFCSYXForURx api = UHFCSYXForURx.getInstance();
        assertTrue(api.init(RuntimeEnvironment.getApplication()));
        assertTrue(api.setInventoryMessageMode());
        // the single inventory, narrowed to the authentication tag
        assertTrue(api.setFilter(IUHF.Bank_EPC, 32, 96, EPC2));
        assertEquals(16, api.inventorySingleTagResponseInfo().getResponseHex().length());
        // The EPC2 filter is replaced with one of length 0 before the continuous inventory.
        assertTrue(api.setFilter(IUHF.Bank_EPC, 32, 0, "00"));

        api.setInventoryCallback((UHFCSYX.IUHFInventoryCallback) seen::add);
        assertTrue(api.startInventoryTag());
        TagAuthenticationResponseInfo tag = authenticated();
        api.stopInventory();
        assertEquals(EPC2, tag.getUhftagInfo().getEPC());
        assertEquals(16, tag.getResponseHex().length());
        assertTrue(api.free());
    }

    @Test
    public void a4NetworkReaderDeliversTagsToTheAuthenticationCallbackOnly() throws Exception {
        // Only the model is set; this api is built with new, so no singleton needs dropping.
        TestDevice.model(TestDevice.QCOM);
        // try-with-resources closes the reader stub at the end, also when an assertion fails.
        try (UrxReader reader = new UrxReader()) {
            UHFAuthInventoryAPI api = new UHFAuthInventoryAPI();
            // Port 0 lets the system choose a free port; listenTcp returns it and the api connects
            // there.
            api.setIPAndPort("127.0.0.1", reader.listenTcp(0));
            assertTrue(api.init(RuntimeEnvironment.getApplication()));
            assertTrue(api.setInventoryMessageMode());
            // The single inventory returns the stub reader's first tag.
            assertEquals(reader.tags.get(0).epcHex(), api.inventorySingleTagResponseInfo().getUhftagInfo().getEPC());

            api.setInventoryCallback((UHFCSYX.IUHFInventoryCallback) seen::add);
            assertTrue(api.startInventoryTag());
            // Counting distinct EPCs ignores the repeats of later rounds; the wait ends once three
            // different tags have arrived.
            MainLooper.runUntil(() -> seen.stream().map(i -> i.getUhftagInfo().getEPC()).distinct().count() == 3);
            assertTrue(api.stopInventory());
            // Setting a plain IUHFInventoryCallback throws, so tags reach only the authentication
            // callback.
            assertThrows(UnsupportedOperationException.class,
                    () -> api.setInventoryCallback((IUHFInventoryCallback) tag -> { }));
            api.free();
        }
    }
}
