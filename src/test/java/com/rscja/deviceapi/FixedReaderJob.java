package com.rscja.deviceapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.rscja.MainLooper;
import com.rscja.deviceapi.entity.AntennaState;
import com.rscja.deviceapi.entity.GPIStateEntity;
import com.rscja.deviceapi.entity.InventoryParameter;
import com.rscja.deviceapi.enums.AntennaEnum;
import com.rscja.deviceapi.interfaces.ConnectionStatus;
import com.rscja.deviceapi.interfaces.IMultipleAntenna;
import com.rscja.deviceapi.interfaces.IUHF;
import com.rscja.deviceapi.interfaces.IUHFURAxExtend;
import com.rscja.stubs.reader.UhfFixedReader;
import com.rscja.team.qcom.deviceapi.DeviceAPI;
import com.rscja.team.qcom.deviceapi.RfidUhfAxBase;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;
import java.util.function.Supplier;

/** The job of a fixed reader on any link, run against the reader stand-in. */
final class FixedReaderJob {

    private FixedReaderJob() {
    }

    /** Inventories until the reader's three tags are seen; returns them, the callback left set. */
    static Set<String> inventory(IUHF uhf) {
        Set<String> seen = ConcurrentHashMap.newKeySet();
        uhf.setInventoryCallback(tag -> seen.add(tag.getEPC()));
        assertTrue(uhf.startInventoryTag());
        MainLooper.runUntil(() -> seen.size() == 3);
        assertTrue(uhf.stopInventory());
        return seen;
    }

    /**
     * Starts an EPC+TID inventory, starts it again with phase while it runs ({@code start} makes
     * that call), and returns the TIDs then seen, the inventory stopped.
     */
    static Set<String> tidsAfterAPhaseStartWhileInventorying(IUHF uhf, Predicate<InventoryParameter> start) {
        assertTrue(uhf.setEPCAndTIDMode());
        Set<String> tids = ConcurrentHashMap.newKeySet();
        uhf.setInventoryCallback(tag -> tids.add(tag.getTid()));
        assertTrue(uhf.startInventoryTag());
        assertTrue(start.test(new InventoryParameter(new InventoryParameter.ResultData().setNeedPhase(true))));
        tids.clear();
        MainLooper.runUntil(() -> tids.size() >= 3);
        assertTrue(uhf.stopInventory());
        return tids;
    }

    /** The sysfs node of the optocoupler inputs, as the device has it under its working directory. */
    static final class OptocouplerInputs extends ExternalResource {
        private final File node = new File("sys/devices/platform/soc/soc:msmgpio_ctrl/optoc_status");

        @Override
        protected void before() {
            node.getParentFile().mkdirs();
        }

        @Override
        protected void after() {
            for (File f = node; f != null; f = f.getParentFile()) {
                f.delete();
            }
        }

        /** Sets the input bits the node reads (bit 0 the first input). */
        void set(int bits) throws IOException {
            Files.writeString(node.toPath(), bits + "\n");
        }
    }

    /**
     * The core of the job of a fixed reader on the device's own UART, whose module is the
     * DeviceAPI stand-in: antennas a and b on and the others off, power, inventory, a USER word
     * written and read, the output switched on and off (the stand-in's GPIO line of that name).
     */
    static void runOnDeviceUart(RfidUhfAxBase uhf, AntennaEnum a, AntennaEnum b,
            BooleanSupplier outputOn, BooleanSupplier outputOff, String line) {
        assertTrue(uhf.init(RuntimeEnvironment.getApplication()));
        assertTrue(uhf.setANT(Arrays.asList(new AntennaState(a, true), new AntennaState(b, true))));
        for (AntennaState ant : uhf.getANT()) {
            assertEquals(ant.getAntennaName() == a || ant.getAntennaName() == b, ant.isEnable());
        }
        assertTrue(uhf.setPower(21));
        assertEquals(21, uhf.getPower());

        Set<String> epcs = ConcurrentHashMap.newKeySet();
        uhf.setInventoryCallback(tag -> epcs.add(tag.getEPC()));
        assertTrue(uhf.startInventoryTag());
        MainLooper.runUntil(() -> epcs.size() >= 2);
        assertTrue(uhf.stopInventory());

        assertTrue(uhf.writeData("00000000", IUHF.Bank_USER, 1, 1, "0042"));
        assertEquals("0042", uhf.readData("00000000", IUHF.Bank_USER, 1, 1));

        assertTrue(outputOn.getAsBoolean());
        assertEquals(1, (int) DeviceAPI.getInstance().outputs.get(line));
        assertTrue(outputOff.getAsBoolean());
        assertEquals(0, (int) DeviceAPI.getInstance().outputs.get(line));
    }

    /**
     * Connects, sets and reads back antennas and power, inventories, writes and reads a tag,
     * switches the relay driven by sub-command relay on and off, reads input GPI2 (reported, and
     * when inputs is given, asked for after a change the reader does not report), disconnects.
     */
    static <T extends IUHF & IMultipleAntenna & IUHFURAxExtend> void run(T uhf, UhfFixedReader reader,
            BooleanSupplier relayOn, BooleanSupplier relayOff, int relay,
            Supplier<List<GPIStateEntity>> inputs) throws Exception {
        List<ConnectionStatus> statuses = new CopyOnWriteArrayList<>();
        uhf.setConnectionStatusCallback((status, device) -> statuses.add(status));
        assertTrue(uhf.init(RuntimeEnvironment.getApplication()));
        MainLooper.runUntil(() -> statuses.contains(ConnectionStatus.CONNECTED));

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
        MainLooper.runUntil(() -> epcs.size() >= 2);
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
        MainLooper.runUntil(() -> !gpi.isEmpty() && gpi.get(gpi.size() - 1).get(1).getGpiState() == 1);
        if (inputs != null) {
            reader.setInputSilently(2, 0);
            assertEquals(0, inputs.get().get(1).getGpiState());
        }

        uhf.free();
        MainLooper.runUntil(() -> statuses.contains(ConnectionStatus.DISCONNECTED));
    }
}
