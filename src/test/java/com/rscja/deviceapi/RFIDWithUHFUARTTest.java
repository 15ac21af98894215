/*
 * Runs the UART reader API under Robolectric against stubbed QCOM and MTK devices, most tests
 * twice through onEachTeam. For each model onEachTeam resets the device, gets the singleton,
 * asserts init and frees it afterwards. The tests cover power and frequency settings, single,
 * continuous and unique inventory, and password-protected read, write, erase, lock and kill. They
 * also cover filters, EPC+TID mode, protocol and Gen2 settings, single, radar and multi-tag
 * locating, firmware upgrade, low-battery averaging and the SDK 36 permission gate.
 * Callback-driven tests collect into thread-safe collections and wait with MainLooper.runUntil
 * before stopping.
 */
package com.rscja.deviceapi;

import static com.rscja.TestDevice.EPC1;
import static com.rscja.TestDevice.EPC2;
import static com.rscja.TestDevice.EPC3;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Looper;

import com.rscja.MainLooper;
import com.rscja.TestDevice;
import com.rscja.deviceapi.entity.BatteryEntity;
import com.rscja.deviceapi.entity.FastInventoryEntity;
import com.rscja.deviceapi.entity.FilterEntity;
import com.rscja.deviceapi.entity.Gen2Entity;
import com.rscja.deviceapi.entity.InventoryParameter;
import com.rscja.deviceapi.entity.LowBatteryEntity;
import com.rscja.deviceapi.entity.RadarLocationEntity;
import com.rscja.deviceapi.entity.TagLocationEntity;
import com.rscja.deviceapi.entity.UHFTAGInfo;
import com.rscja.deviceapi.exception.ConfigurationException;
import com.rscja.deviceapi.exception.LowBatteryException;
import com.rscja.deviceapi.interfaces.ITagLocate;
import com.rscja.deviceapi.interfaces.IUHF;
import com.rscja.deviceapi.interfaces.IUHFRadarLocationCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class RFIDWithUHFUARTTest {

    /**
     * Password used for tags whose reserved bank the test has not yet written. Once a test writes
     * "11223344" as the access password, later calls switch to it.
     */
    private static final String PWD = "00000000";
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Body of a per-model test; it may throw, so failed assertions and checked exceptions pass
     * straight out of onEachTeam.
     */
    private interface Job {
        void run(RFIDWithUHFUART uhf) throws Exception;
    }

    /** Runs the job on a fresh QCOM device, then on a fresh MTK one, the module opened by init. */
    private void onEachTeam(Job job) throws Exception {
        for (String model : new String[]{TestDevice.QCOM, TestDevice.MTK}) {
            TestDevice.fresh(model);
            RFIDWithUHFUART uhf = RFIDWithUHFUART.getInstance();
            assertTrue(model, uhf.init(context));
            try {
                job.run(uhf);
            } finally {
                // free runs in finally, so a failing job still closes the module before the next
                // model is set up.
                uhf.free();
            }
        }
    }

    @Test
    public void initSetsPowerAndFrequencyAndFreeClosesTheModule() throws Exception {
        // After free, power reads -1 and a single inventory yields null, the values of a closed
        // module; onEachTeam then calls free a second time.
        onEachTeam(uhf -> {
            assertTrue(uhf.isPowerOn());
            assertTrue(uhf.setPower(20));
            assertEquals(20, uhf.getPower());
            assertTrue(uhf.setFrequencyMode(4));
            assertEquals(4, uhf.getFrequencyMode());
            assertTrue(uhf.free());
            assertFalse(uhf.isPowerOn());
            assertEquals(-1, uhf.getPower());
            assertNull(uhf.inventorySingleTag());
        });
    }

    @Test
    public void inventorySingleTagReadsEpcAndRssi() throws Exception {
        onEachTeam(uhf -> {
            // With no filter set, EPC1 answers the single inventory, with its RSSI given to two
            // decimals.
            UHFTAGInfo tag = uhf.inventorySingleTag();
            assertEquals(EPC1, tag.getEPC());
            assertEquals("-48.00", tag.getRssi());
        });
    }

    @Test
    public void continuousInventoryReportsTagsToTheCallback() throws Exception {
        onEachTeam(uhf -> {
            // A concurrent set, since the callback may run on a thread other than the one polling
            // its size.
            Set<String> epcs = ConcurrentHashMap.newKeySet();
            uhf.setInventoryCallback(tag -> epcs.add(tag.getEPC()));
            assertTrue(uhf.startInventoryTag());
            assertTrue(uhf.isInventorying());
            // Waits until all three stub tags have been seen before stopping.
            MainLooper.runUntil(() -> epcs.size() == 3);
            assertTrue(uhf.stopInventory());
            assertFalse(uhf.isInventorying());
        });
    }

    @Test
    public void uniqueInventoryReportsEachTagOnce() throws Exception {
        onEachTeam(uhf -> {
            List<String> epcs = new CopyOnWriteArrayList<>();
            uhf.setInventoryCallback(tag -> epcs.add(tag.getEPC()));
            InventoryParameter parameter = new InventoryParameter();
            // In unique mode each EPC reaches the callback once per run, so even after the extra
            // rounds the list holds three entries, all distinct.
            parameter.setTagUnique(true);
            assertTrue(uhf.startInventoryTag(parameter));
            MainLooper.runUntil(() -> epcs.size() >= 3);
            // the field answers a round every 50 ms: let a few more rounds go by unreported
            Thread.sleep(200);
            assertTrue(uhf.stopInventory());
            assertEquals(3, epcs.size());
            assertEquals(3, new HashSet<>(epcs).size());
        });
    }

    @Test
    public void writeReadsBackAndWrongPasswordFails() throws Exception {
        onEachTeam(uhf -> {
            // Bank_USER from word 0, two words: "12345678" is eight hex digits, four per 16-bit
            // word.
            assertTrue(uhf.writeData(PWD, IUHF.Bank_USER, 0, 2, "12345678"));
            assertEquals("12345678", uhf.readData(PWD, IUHF.Bank_USER, 0, 2));
            // Give the tag an access password: a wrong one is refused from then on.
            assertTrue(uhf.writeData(PWD, IUHF.Bank_RESERVED, 2, 2, "11223344"));
            assertFalse(uhf.writeData("55555555", IUHF.Bank_USER, 0, 2, "AAAA5555"));
            assertNull(uhf.readData("55555555", IUHF.Bank_USER, 0, 2));
            assertTrue(uhf.writeData("11223344", IUHF.Bank_USER, 0, 2, "AAAA5555"));
            assertEquals("AAAA5555", uhf.readData("11223344", IUHF.Bank_USER, 0, 2));
            // Erase, with a filter on the EPC of the tag.
            assertTrue(uhf.eraseData("11223344", IUHF.Bank_EPC, 32, 96, EPC1, IUHF.Bank_USER, 0, 2));
            assertEquals("00000000", uhf.readData("11223344", IUHF.Bank_EPC, 32, 96, EPC1, IUHF.Bank_USER, 0, 2));
        });
    }

    @Test
    public void lockedMemoryNeedsThePasswordAndAKilledTagIsGone() throws Exception {
        onEachTeam(uhf -> {
            // One write to reserved words 0 to 3. As in Gen2, words 0 and 1 hold the kill password
            // "87654321" and words 2 and 3 the access password "11223344".
            assertTrue(uhf.writeData(PWD, IUHF.Bank_RESERVED, 0, 4, "8765432111223344"));
            ArrayList<Integer> banks = new ArrayList<>();
            banks.add(IUHF.LockBank_USER);
            // Locking the user bank makes writes there need the access password, so the default
            // password fails just below and "11223344" succeeds.
            assertTrue(uhf.lockMem("11223344", uhf.generateLockCode(banks, IUHF.LockMode_LOCK)));
            assertFalse(uhf.writeData(PWD, IUHF.Bank_USER, 0, 2, "BBBB5555"));
            assertTrue(uhf.writeData("11223344", IUHF.Bank_USER, 0, 2, "BBBB5555"));

            // A wrong kill password is refused. After the right one the killed EPC1 tag stops
            // answering, and EPC2 is the tag that replies.
            assertFalse(uhf.killTag("00000001"));
            assertTrue(uhf.killTag("87654321"));
            assertEquals(EPC2, uhf.inventorySingleTag().getEPC());
        });
    }

    @Test
    public void generateLockCodeRefusesUnknownModes() throws Exception {
        onEachTeam(uhf -> {
            ArrayList<Integer> banks = new ArrayList<>();
            // An empty bank list yields null rather than a code, and a mode value that is not one
            // of the LockMode constants throws.
            assertNull(uhf.generateLockCode(banks, IUHF.LockMode_LOCK));
            banks.add(IUHF.LockBank_EPC);
            try {
                uhf.generateLockCode(banks, 0x11);
                fail();
            } catch (IllegalArgumentException expected) {
            }
        });
    }

    @Test
    public void filterSelectsTheTagsInventoried() throws Exception {
        onEachTeam(uhf -> {
            assertTrue(uhf.setFilter(IUHF.Bank_EPC, 32, 96, EPC3));
            assertEquals(EPC3, uhf.inventorySingleTag().getEPC());
            // A zero-bit filter matches every tag, so EPC1 answers first again.
            assertTrue(uhf.setFilter(IUHF.Bank_EPC, 32, 0, "00"));
            assertEquals(EPC1, uhf.inventorySingleTag().getEPC());
        });
    }

    @Test
    public void epcTidModeAddsTheTid() throws Exception {
        onEachTeam(uhf -> {
            assertTrue(uhf.setEPCAndTIDMode());
            assertEquals(1, uhf.getEPCAndTIDUserMode().getMode());
            // In EPC+TID mode one inventory returns both the EPC and the TID of the same tag.
            UHFTAGInfo tag = uhf.inventorySingleTag();
            assertEquals(EPC1, tag.getEPC());
            assertEquals("E280117020003A1B2C000101", tag.getTid());
            assertTrue(uhf.setEPCMode());
            assertEquals(0, uhf.getEPCAndTIDUserMode().getMode());
        });
    }

    @Test
    public void protocolGen2AndFastInventoryReadBack() throws Exception {
        onEachTeam(uhf -> {
            assertTrue(uhf.setProtocol(1));
            assertEquals(1, uhf.getProtocol());
            // Gen2 is read, changed in one field and written back, so the other fields keep the
            // module's current values.
            Gen2Entity gen2 = uhf.getGen2();
            gen2.setQuerySession(2);
            assertTrue(uhf.setGen2(gen2));
            assertEquals(2, uhf.getGen2().getQuerySession());
            assertTrue(uhf.setFastInventoryMode(new FastInventoryEntity(1)));
            assertEquals(1, uhf.getFastInventoryMode());
            // setBaudRate refuses the raw value 115200 but takes 3, which reads back unchanged.
            assertFalse(uhf.setBaudRate(115200));
            assertTrue(uhf.setBaudRate(3));
            assertEquals(3, uhf.getBaudRate());
        });
    }

    @Test
    public void tagLocateReportsSignalValues() throws Exception {
        onEachTeam(uhf -> {
            List<Integer> values = new CopyOnWriteArrayList<>();
            assertTrue(uhf.startLocation(context, EPC3, IUHF.Bank_EPC, 32, (value, valid) -> {
                // Only readings flagged valid are kept, so the first value checked is a real
                // reading of EPC3.
                if (valid) {
                    values.add(value);
                }
            }));
            MainLooper.runUntil(() -> !values.isEmpty());
            assertTrue(uhf.stopLocation());
            // -64 dBm: (100 - 64 - 20) * 2.
            assertEquals(32, (int) values.get(0));
        });
    }

    @Test
    public void radarLocateReportsTheTagsAround() throws Exception {
        SensorManager sensors = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        // A gyroscope is added to the shadowed sensor manager once, before either model runs.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_GYROSCOPE));
        onEachTeam(uhf -> {
            List<List<RadarLocationEntity>> reports = new CopyOnWriteArrayList<>();
            // An empty label is accepted here, unlike startLocation further down; the test waits
            // for a report that lists all three stub tags.
            assertTrue(uhf.startRadarLocation(context, "", IUHF.Bank_EPC, 32, new IUHFRadarLocationCallback() {
                @Override
                public void getLocationValue(List<RadarLocationEntity> list) {
                    // Each list is copied, so later changes to it by the caller cannot alter what
                    // was stored.
                    reports.add(new ArrayList<>(list));
                }

                @Override
                public void getAngleValue(int angle) {
                }
            }));
            MainLooper.runUntil(() -> !reports.isEmpty() && reports.get(reports.size() - 1).size() == 3);
            assertTrue(uhf.stopRadarLocation());
            assertEquals(EPC1, reports.get(reports.size() - 1).get(0).getTag());
        });
    }

    @Test
    public void multiTagLocateReportsOnlyTheTagsAsked() throws Exception {
        onEachTeam(uhf -> {
            // The filter picks EPC3, so inventorySingleTag returns that tag's UHFTAGInfo. The
            // filter is then cleared, so all tags are in the field while only EPC3 is asked for.
            assertTrue(uhf.setFilter(IUHF.Bank_EPC, 32, 96, EPC3));
            List<UHFTAGInfo> wanted = new ArrayList<>();
            wanted.add(uhf.inventorySingleTag());
            assertTrue(uhf.setFilter(IUHF.Bank_EPC, 32, 0, "00"));
            List<TagLocationEntity> reports = new CopyOnWriteArrayList<>();
            ITagLocate locate = uhf.getTagLocate(context);
            assertTrue(locate.startMultiTagsLocate(wanted, reports::add));
            MainLooper.runUntil(() -> reports.size() >= 2);
            assertTrue(locate.stopMultiTagsLocate());
            for (TagLocationEntity report : reports) {
                assertEquals(EPC3, report.getUhftagInfo().getEPC());
            }
        });
    }

    @Test
    public void multiTagLocateRunsWithoutACallbackAndKeepsItsTagsOnARefusedStart() throws Exception {
        onEachTeam(uhf -> {
            List<UHFTAGInfo> wanted = new ArrayList<>();
            wanted.add(uhf.inventorySingleTag());
            ITagLocate locate = uhf.getTagLocate(context);
            // A start with a null callback must still run and stop. The one-second idle lets
            // main-looper work left from that run finish before the second start.
            assertTrue(locate.startMultiTagsLocate(wanted, null));
            assertTrue(locate.stopMultiTagsLocate());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            List<TagLocationEntity> reports = new CopyOnWriteArrayList<>();
            assertTrue(locate.startMultiTagsLocate(wanted, reports::add));
            // While the second locate runs, a start with an empty list is refused. The reports
            // that follow show that the running locate kept its tag.
            assertFalse(locate.startMultiTagsLocate(new ArrayList<>(), null));
            MainLooper.runUntil(() -> reports.size() >= 2);
            assertTrue(locate.stopMultiTagsLocate());
        });
    }

    @Test
    public void firmwareUpgradeRunsThroughBootMode() throws Exception {
        onEachTeam(uhf -> {
            assertTrue(uhf.uhfJump2Boot());
            assertTrue(uhf.uhfStartUpdate());
            // A single 64-byte block of zeros is sent between start and stop; afterwards the
            // module must still answer a version query.
            assertTrue(uhf.uhfUpdating(new byte[64]));
            assertTrue(uhf.uhfStopUpdate());
            assertNotNull(uhf.getVersion());
        });
    }

    @Test
    public void startLocationWithoutALabelIsRefused() throws Exception {
        onEachTeam(uhf -> {
            // An empty label throws, and the failed start must not leave an inventory running.
            try {
                uhf.startLocation(context, "", IUHF.Bank_EPC, 32, (value, valid) -> {
                });
                fail();
            } catch (IllegalArgumentException expected) {
            }
            assertFalse(uhf.isInventorying());
        });
    }

    /**
     * Broadcasts a battery change with the voltage extra in mV, then idles the main looper so the
     * receiver runs before the test goes on.
     */
    private void battery(int voltage) {
        context.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("voltage", voltage));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void lowBatteryIsTheMinutesAverageVoltageOnMtkAndUnsupportedOnQcom() throws Exception {
        TestDevice.fresh(TestDevice.MTK);
        RFIDWithUHFUART uhf = RFIDWithUHFUART.getInstance();
        assertTrue(uhf.init(context));
        BlockingQueue<BatteryEntity> low = new LinkedBlockingQueue<>();
        uhf.setOnLowBatteryListener(context, new LowBatteryEntity(), low::add);
        // Trace: 3900 at time 0; 61 s later 3890; another 61 s later 3000. By then only 3890 and
        // 3000 are in the window, giving (3890 + 3000) / 2 = 3445 mV, the value reported.
        battery(3900);
        ShadowSystemClock.advanceBy(Duration.ofSeconds(61));
        // 3900 and 3890 mV average above 3450 mV, and the older sample ages out; 3890 and 3000 do not
        battery(3890);
        // averaging runs once per minute, so the next average waits for the next minute
        ShadowSystemClock.advanceBy(Duration.ofSeconds(61));
        battery(3000);
        assertEquals(3445, low.poll(10, TimeUnit.SECONDS).getVoltage());
        uhf.free();

        TestDevice.fresh(TestDevice.QCOM);
        RFIDWithUHFUART qcom = RFIDWithUHFUART.getInstance();
        // On a QCOM device the call throws, so nothing is queued.
        assertThrows(LowBatteryException.class, () -> qcom.setOnLowBatteryListener(context, new LowBatteryEntity(), low::add));
    }

    @Test
    public void authenticationWithAnOddLengthFilterLeavesTheFilterAsGiven() throws Exception {
        onEachTeam(uhf -> {
            // 12 bits of EPC1 from the start of the EPC, three hex digits
            FilterEntity filter = new FilterEntity(IUHF.Bank_EPC, 32, 12, "E28");
            // The call returns a result for the 12-bit filter. The caller's FilterEntity must
            // still hold the three digits, not padded to whole bytes.
            assertNotNull(uhf.authenticateNxpUcodeDna(PWD, filter, (byte) 0, "00112233445566778899"));
            assertEquals("E28", filter.getFilterData());
        });
    }

    /** From Android 16 (SDK 36) the UART module opens only after the device's permission check. */
    @Test
    public void initIsRefusedWithoutThePermissionFromSdk36OnEachTeam() throws Exception {
        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT is set through reflection and restored in finally, so later tests in the same
        // JVM see the real level.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 36);
        try {
            for (String model : new String[]{TestDevice.QCOM, TestDevice.MTK}) {
                TestDevice.fresh(model);
                assertFalse(model, RFIDWithUHFUART.getInstance().init(context));
            }
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }

    @Test
    public void lowBatteryIsReportedOncePerMinuteOnMtk() throws Exception {
        TestDevice.fresh(TestDevice.MTK);
        RFIDWithUHFUART uhf = RFIDWithUHFUART.getInstance();
        assertTrue(uhf.init(context));
        try {
            BlockingQueue<BatteryEntity> low = new LinkedBlockingQueue<>();
            uhf.setOnLowBatteryListener(context, new LowBatteryEntity(), low::add);
            // Advancing 61 s first lets the 3000 mV broadcast trigger the once-a-minute average at
            // once; being the only sample, it averages to 3000.
            ShadowSystemClock.advanceBy(Duration.ofSeconds(61));
            battery(3000);
            assertEquals(3000, low.poll(10, TimeUnit.SECONDS).getVoltage());
            // a second low broadcast within the same minute is not averaged again
            battery(3000);
            assertNull(low.poll(1, TimeUnit.SECONDS));
        } finally {
            uhf.free();
        }
    }

    @Test
    public void aDeviceOfNoKnownTeamGetsNoInstance() {
        // A model string that matches neither team makes getInstance throw instead of returning a
        // reader.
        TestDevice.fresh("other.x1.zz9", RFIDWithUHFUART.class, "iuhf");
        assertThrows(ConfigurationException.class, RFIDWithUHFUART::getInstance);
    }
}
