package com.rscja.deviceapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.rscja.RealSleepClock;
import com.rscja.TestDevice;
import com.rscja.deviceapi.entity.AntennaState;
import com.rscja.deviceapi.entity.GPIStateEntity;
import com.rscja.deviceapi.enums.AntennaEnum;
import com.rscja.deviceapi.interfaces.ConnectionStatus;
import com.rscja.deviceapi.interfaces.IUHF;
import com.rscja.stubs.reader.UhfFixedReader;
import com.rscja.team.qcom.deviceapi.UhfA4Rs232Qcom;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = RealSleepClock.class)
public class RFIDWithUHFA4RS232Test {

    private final UhfFixedReader reader = new UhfFixedReader();
    private String uart;
    private RFIDWithUHFA4RS232 uhf;

    @Before
    public void setUp() throws Exception {
        TestDevice.model("");
        TestDevice.clearStatic(RFIDWithUHFA4RS232.class, "uhfa4UART");
        TestDevice.clearStatic(UhfA4Rs232Qcom.class, "instance3");
        uart = reader.listenUnix(Files.createTempDirectory("a4").resolve("ttyS4"));
        uhf = RFIDWithUHFA4RS232.getInstance();
    }

    @After
    public void tearDown() {
        uhf.free();
        reader.close();
    }

    static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void a4ReaderOverRs232() throws Exception {
        List<ConnectionStatus> statuses = new CopyOnWriteArrayList<>();
        uhf.setConnectionStatusCallback((status, device) -> statuses.add(status));
        uhf.setUart(uart);
        assertTrue(uhf.init(RuntimeEnvironment.getApplication()));
        await(() -> statuses.contains(ConnectionStatus.CONNECTED));

        assertTrue(uhf.setANT(Arrays.asList(new AntennaState(AntennaEnum.ANT1, true),
                new AntennaState(AntennaEnum.ANT2, true))));
        List<AntennaState> ants = uhf.getANT();
        assertTrue(ants.get(0).isEnable() && ants.get(1).isEnable());
        assertFalse(ants.get(3).isEnable());
        assertTrue(uhf.setAntennaPower(AntennaEnum.ANT2, 22));
        assertEquals(22, uhf.getAntennaPower(AntennaEnum.ANT2));

        Set<String> epcs = ConcurrentHashMap.newKeySet();
        uhf.setInventoryCallback(tag -> epcs.add(tag.getEPC()));
        assertTrue(uhf.startInventoryTag());
        await(() -> epcs.size() >= 2);
        assertTrue(uhf.stopInventory());
        assertFalse(epcs.contains(reader.tags.get(2).epcHex()));

        assertTrue(uhf.writeData("00000000", IUHF.Bank_USER, 0, 2, "CAFE0042"));
        assertEquals("CAFE0042", uhf.readData("00000000", IUHF.Bank_USER, 0, 2));

        assertTrue(uhf.output1On());
        assertEquals(1, (int) reader.outputs.get(0x0E));
        assertTrue(uhf.output1Off());
        assertEquals(0, (int) reader.outputs.get(0x0E));

        List<List<GPIStateEntity>> gpi = new CopyOnWriteArrayList<>();
        uhf.setGPIStateCallback(gpi::add);
        reader.setInput(1, 1);
        await(() -> !gpi.isEmpty());
        assertEquals(1, gpi.get(0).get(0).getGpiState());

        uhf.free();
        await(() -> statuses.contains(ConnectionStatus.DISCONNECTED));
    }

    @Test
    public void lineWithNoReaderFails() throws Exception {
        reader.close();
        uhf.setUart(uart);
        assertFalse(uhf.init(RuntimeEnvironment.getApplication()));
        assertEquals(ConnectionStatus.DISCONNECTED, uhf.getConnectStatus());
    }
}
