package com.rscja.deviceapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.rscja.TestDevice;
import com.rscja.deviceapi.db.BDNavigationImpl;
import com.rscja.deviceapi.entity.BDLocation;
import com.rscja.team.qcom.deviceapi.DeviceAPI;
import com.rscja.team.qcom.deviceapi.QcomDeviceModule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class BDNavigationTest {

    @Test
    public void openReceiveThePositionAndClose() throws Exception {
        TestDevice.fresh(TestDevice.QCOM, QcomDeviceModule.class, "instance", BDNavigationImpl.class, "instance",
                BDNavigation.class, "single");
        DeviceAPI.getInstance().setBdPosition(-33.8568, 151.2153, 40.0);
        // a device has been up for more than the 2 s after a reset in which sentences are skipped
        ShadowSystemClock.advanceBy(Duration.ofSeconds(3));

        BlockingQueue<BDLocation> fixes = new ArrayBlockingQueue<>(10);
        BDNavigation bd = BDNavigation.getInstance();
        bd.addBDLocationListener(new BDNavigation.BDLocationListener() {
            public void onDataResult(String data) {
            }

            public void onLocationChanged(BDLocation location) {
                if (location != null) {
                    fixes.add(location);
                }
            }
        });
        assertTrue(bd.open());
        BDLocation fix = fixes.poll(5, TimeUnit.SECONDS);
        assertNotNull(fix);
        assertEquals(-33.8568, fix.getLatitude(), 1e-5);
        assertEquals(151.2153, fix.getLongitude(), 1e-5);
        assertEquals("GN", fix.getType());
        assertEquals(fix, bd.getLastLocation());
        assertNotNull(bd.getLastUTCDateTime());
        assertTrue(bd.close());
    }
}
