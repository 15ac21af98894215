package com.rscja.deviceapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.rscja.deviceapi.entity.AntennaState;
import com.rscja.deviceapi.entity.GPIStateEntity;
import com.rscja.deviceapi.enums.AntennaEnum;
import com.rscja.deviceapi.interfaces.ConnectionStatus;
import com.rscja.deviceapi.interfaces.IMultipleAntenna;
import com.rscja.deviceapi.interfaces.IUHF;
import com.rscja.deviceapi.interfaces.IUHFURAxExtend;
import com.rscja.stubs.reader.UhfFixedReader;

import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

/** The job of a fixed reader on any link, run against the reader stand-in. */
final class FixedReaderJob {

    private FixedReaderJob() {
    }

    static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }

    /**
     * Connects, sets and reads back antennas and power, inventories, writes and reads a tag,
     * switches the relay driven by sub-command relay on and off, reads input GPI2 (reported, and
     * asked for when inputs is given), disconnects.
     */
    static <T extends IUHF & IMultipleAntenna & IUHFURAxExtend> void run(T uhf, UhfFixedReader reader,
            BooleanSupplier relayOn, BooleanSupplier relayOff, int relay,
            Supplier<List<GPIStateEntity>> inputs) throws Exception {
        List<ConnectionStatus> statuses = new CopyOnWriteArrayList<>();
        uhf.setConnectionStatusCallback((status, device) -> statuses.add(status));
        assertTrue(uhf.init(RuntimeEnvironment.getApplication()));
        await(() -> statuses.contains(ConnectionStatus.CONNECTED));

        assertTrue(uhf.setANT(Arrays.asList(new AntennaState(AntennaEnum.ANT1, true),
                new AntennaState(AntennaEnum.ANT4, true))));
        List<AntennaState> ants = uhf.getANT();
        assertTrue(ants.get(0).isEnable() && ants.get(3).isEnable());
        assertFalse(ants.get(1).isEnable());
        assertTrue(uhf.setAntennaPower(AntennaEnum.ANT4, 18));
        assertEquals(18, uhf.getAntennaPower(AntennaEnum.ANT4));

        Set<String> epcs = ConcurrentHashMap.newKeySet();
        uhf.setInventoryCallback(tag -> epcs.add(tag.getEPC()));
        assertTrue(uhf.startInventoryTag());
        await(() -> epcs.size() >= 2);
        assertTrue(uhf.stopInventory());
        // the tag on the disabled antenna 2 is not seen
        assertFalse(epcs.contains(reader.tags.get(1).epcHex()));

        assertTrue(uhf.writeData("00000000", IUHF.Bank_USER, 2, 2, "CAFE0BAD"));
        assertEquals("CAFE0BAD", uhf.readData("00000000", IUHF.Bank_USER, 2, 2));

        assertTrue(relayOn.getAsBoolean());
        assertEquals(1, (int) reader.outputs.get(relay));
        assertTrue(relayOff.getAsBoolean());
        assertEquals(0, (int) reader.outputs.get(relay));

        List<List<GPIStateEntity>> gpi = new CopyOnWriteArrayList<>();
        uhf.setGPIStateCallback(gpi::add);
        reader.setInput(2, 1);
        await(() -> !gpi.isEmpty() && gpi.get(gpi.size() - 1).get(1).getGpiState() == 1);
        if (inputs != null) {
            assertEquals(1, inputs.get().get(1).getGpiState());
        }

        uhf.free();
        await(() -> statuses.contains(ConnectionStatus.DISCONNECTED));
    }
}
