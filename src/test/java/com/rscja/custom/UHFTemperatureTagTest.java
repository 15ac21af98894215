package com.rscja.custom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;

import com.rscja.BleReaderBridge;
import com.rscja.TestDevice;
import com.rscja.deviceapi.interfaces.ConnectionStatus;
import com.rscja.stubs.reader.HandheldUhfReader;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

@RunWith(RobolectricTestRunner.class)
public class UHFTemperatureTagTest {

    private static final String ADDRESS = "C4:7D:46:01:02:05";
    private BleReaderBridge bridge;

    @After
    public void tearDown() throws Exception {
        bridge.close();
    }

    private static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void readsTemperatureTagOverBle() throws Exception {
        Application context = RuntimeEnvironment.getApplication();
        TestDevice.model("");
        TestDevice.clearStatic(UHFTemperatureTag.class, "instance");
        shadowOf(context).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        bridge = new BleReaderBridge(new HandheldUhfReader(), ADDRESS);

        UHFTemperatureTag tag = UHFTemperatureTag.getInstance3();
        assertTrue(tag.init(context));
        Map<String, Float> temperatures = new ConcurrentHashMap<>();
        tag.setCallback(data -> temperatures.put(data.getEpc(), data.getTemperature()));
        Set<ConnectionStatus> statuses = ConcurrentHashMap.newKeySet();
        tag.connect(ADDRESS, (status, device) -> statuses.add(status));
        bridge.accept();
        waitFor(() -> statuses.contains(ConnectionStatus.CONNECTED));

        assertTrue(tag.inventoryTemperatureTag(30));
        waitFor(() -> temperatures.containsKey("E20000000000000000000003"));
        assertTrue(tag.stopInventory());
        assertEquals(35.0f, temperatures.get("E20000000000000000000003"), 0.001f);
    }
}
