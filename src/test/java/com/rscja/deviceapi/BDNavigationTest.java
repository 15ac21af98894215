/*
 * Tests BDNavigation on a QCOM test device whose simulated receiver is given a position through
 * DeviceAPI.setBdPosition. openAt resets the module, the navigation implementation and the
 * BDNavigation instance, then sets the position. It also advances the shadow clock past the
 * start-up window and registers a listener that queues each non-null fix. Each test then opens,
 * waits up to five seconds for data and closes. The tests check the decoded latitude and
 * longitude, a UTC time that does not move with the default time zone, and that every satellite of
 * a GSV sentence reaches the status listener.
 */
package com.rscja.deviceapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.rscja.TestDevice;
import com.rscja.deviceapi.db.BDNavigationImpl;
import com.rscja.deviceapi.entity.BDLocation;
import com.rscja.deviceapi.entity.SatelliteEntity;
import com.rscja.team.qcom.deviceapi.DeviceAPI;
import com.rscja.team.qcom.deviceapi.QcomDeviceModule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.TimeZone;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class BDNavigationTest {

    @Test
    public void openReceiveThePositionAndClose() throws Exception {
        BlockingQueue<BDLocation> fixes = new ArrayBlockingQueue<>(10);
        BDNavigation bd = openAt(-33.8568, 151.2153, fixes);
        assertTrue(bd.open());
        // poll gives null if no fix comes within five seconds, and assertNotNull then fails the
        // test.
        BDLocation fix = fixes.poll(5, TimeUnit.SECONDS);
        assertNotNull(fix);
        // A southern latitude and an eastern longitude check that signs survive decoding, to
        // within 1e-5 degrees.
        assertEquals(-33.8568, fix.getLatitude(), 1e-5);
        assertEquals(151.2153, fix.getLongitude(), 1e-5);
        assertEquals("GN", fix.getType());
        // The last location kept equals the fix the listener received.
        assertEquals(fix, bd.getLastLocation());
        assertNotNull(bd.getLastUTCDateTime());
        // close succeeds after open, so the receiver is left stopped for the next test.
        assertTrue(bd.close());
    }

    private BDNavigation openAt(double latitude, double longitude, BlockingQueue<BDLocation> fixes) throws Exception {
        // Resets the module, the implementation and the BDNavigation instance, so a position set
        // by an earlier test does not carry over.
        TestDevice.fresh(TestDevice.QCOM, QcomDeviceModule.class, "instance", BDNavigationImpl.class, "instance",
                BDNavigation.class, "single");
        // Altitude 40.0 is passed but never checked.
        DeviceAPI.getInstance().setBdPosition(latitude, longitude, 40.0);
        // a device has been up for more than the 2 s after a reset in which sentences are skipped
        ShadowSystemClock.advanceBy(Duration.ofSeconds(3));
        BDNavigation bd = BDNavigation.getInstance();
        bd.addBDLocationListener(new BDNavigation.BDLocationListener() {
            // Raw sentence text is not needed by these tests and is ignored.
            public void onDataResult(String data) {
            }

            public void onLocationChanged(BDLocation location) {
                // Null locations are skipped, so the queue holds only real fixes.
                if (location != null) {
                    fixes.add(location);
                }
            }
        });
        return bd;
    }

    @Test
    public void utcTimeIsUtcInAnyZone() throws Exception {
        // Saves the default zone and sets GMT+08:00, so a time wrongly taken as local would be off
        // by eight hours.
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+08:00"));
        BlockingQueue<BDLocation> fixes = new ArrayBlockingQueue<>(10);
        BDNavigation bd = openAt(31.2, 121.4, fixes);
        try {
            assertTrue(bd.open());
            assertNotNull(fixes.poll(5, TimeUnit.SECONDS));
            // the RMC sentence reads 17 Jan 2026 02:03:04 UTC
            assertEquals(1768615384000L, bd.getLastUTCDateTime().getTime());
        } finally {
            // close and the restore of the zone sit in finally, so a failed assertion does not
            // leave GMT+08:00 for later tests.
            bd.close();
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void everySatelliteOfAGsvSentenceIsReported() throws Exception {
        // Receives the satellite lists; offer drops a list instead of throwing if ten are already
        // waiting.
        BlockingQueue<ArrayList<SatelliteEntity>> seen = new ArrayBlockingQueue<>(10);
        // The fix queue is unused here; openAt only needs somewhere to put fixes.
        BDNavigation bd = openAt(31.2, 121.4, new ArrayBlockingQueue<>(10));
        bd.addBDStatusListener(new BDNavigation.BDStatusListener() {
            public void onBDSatelliteLocating() {
            }

            public void onBDSatelliteFIX(int usedCount) {
            }

            public void onBDSatelliteChanged(ArrayList<SatelliteEntity> satellites) {
                // Empty lists are skipped, so poll waits for a sentence that actually lists
                // satellites.
                if (!satellites.isEmpty()) {
                    seen.offer(satellites);
                }
            }

            public void onBDSatelliteViewChanged(int viewCount) {
            }

            public void onBDSatelliteUsedChanged(int usedCount) {
            }

            public void onSpeed(double speedKmh) {
            }
        });
        try {
            assertTrue(bd.open());
            ArrayList<SatelliteEntity> satellites = seen.poll(5, TimeUnit.SECONDS);
            assertNotNull(satellites);
            // the GSV sentence lists satellites 01 (SNR 46) and 02 (SNR 41, followed by the checksum)
            assertEquals(2, satellites.size());
            // The last satellite's signal sits just before the checksum, so it has to be read as
            // 41 without the checksum attached.
            assertEquals("41", satellites.get(1).getSignal());
        } finally {
            bd.close();
        }
    }
}
