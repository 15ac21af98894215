package com.rscja.custom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.rscja.RealSleepClock;
import com.rscja.TestDevice;
import com.rscja.stubs.reader.UrxReader;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/** The authentication inventory API on the A4 network reader. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RealSleepClock.class)
public class UHFAuthInventoryAPITest {
    private final UrxReader reader = new UrxReader();
    private final UHFAuthInventoryAPI api = new UHFAuthInventoryAPI();

    @Before
    public void setUp() throws Exception {
        TestDevice.model("");
        api.setIPAndPort("127.0.0.1", reader.listenTcp(0));
    }

    @After
    public void tearDown() {
        api.free();
        reader.close();
    }

    @Test
    public void inventoryDeliversTagsToTheAuthenticationCallback() throws Exception {
        assertTrue(api.init(RuntimeEnvironment.getApplication()));
        assertTrue(api.setInventoryMessageMode());
        assertEquals(reader.tags.get(0).epcHex(), api.inventorySingleTagResponseInfo().getUhftagInfo().getEPC());

        Set<String> seen = ConcurrentHashMap.newKeySet();
        api.setInventoryCallback((UHFCSYX.IUHFInventoryCallback) info -> seen.add(info.getUhftagInfo().getEPC()));
        assertTrue(api.startInventoryTag());
        for (int i = 0; i < 100 && seen.size() < 3; i++) {
            Thread.sleep(20);
        }
        assertTrue(api.stopInventory());
        assertEquals(3, seen.size());
        // only the authentication callback is taken
        assertThrows(UnsupportedOperationException.class,
                () -> api.setInventoryCallback((com.rscja.deviceapi.interfaces.IUHFInventoryCallback) tag -> { }));
    }
}
