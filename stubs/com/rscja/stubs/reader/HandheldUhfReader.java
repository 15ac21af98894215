/*
 * Stand-in of the handheld UHF reader (sled) at the far end of the Bluetooth LE and USB links: the
 * UHF module with tags in its field (RESERVED, EPC, TID and USER memory, access password; one of
 * them a temperature sensor tag), the mainboard (version, battery, parameters) and the barcode
 * engine. It answers the frames the project's protocol code builds (UhfProtocolParserQcom); the
 * frame layer and the link are FrameReader's. What is set reads back.
 */
package com.rscja.stubs.reader;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HandheldUhfReader extends FrameReader {

    /** The Bluetooth LE module's device information (GATT service 0x180A). */
    public String bleHardware = "nRF52832";
    public String bleFirmware = "V1.0.6";
    public String bleSoftware = "V1.0.6";

    public int battery = 87;
    public String barcode = "6901234567892";
    public int power = 30;
    public final List<Tag> tags = new ArrayList<>();

    private int mode;
    private int modeOffset;
    private int modeLength;
    private boolean inventorying;
    private boolean temperature;
    private long lastRound;
    /** Barcode engine parameters by key: SSI ID type, code ID type, scan timeout (x100 ms), repeat. */
    private final Map<Integer, Integer> parameters = new HashMap<>();

    public static final int RESERVED = 0, EPC = 1, TID = 2, USER = 3;

    /** A tag in the field: its four memory banks. */
    public static class Tag {
        public final byte[][] bank = new byte[4][];

        public Tag(String epc, String tid, String user) {
            byte[] e = hex(epc);
            bank[RESERVED] = new byte[8];
            bank[EPC] = new byte[4 + 32];
            bank[EPC][2] = (byte) ((e.length / 2) << 3);
            System.arraycopy(e, 0, bank[EPC], 4, e.length);
            bank[TID] = hex(tid);
            bank[USER] = Arrays.copyOf(hex(user), 16);
        }

        public String epc() {
            return hexString(Arrays.copyOfRange(bank[EPC], 4, 4 + ((bank[EPC][2] & 0xFF) >> 3) * 2));
        }

        /** PC, EPC, then the extra bank data, RSSI and, if asked, the antenna. */
        byte[] record(byte[] extra, boolean ant) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(bank[EPC], 2, 2 + ((bank[EPC][2] & 0xFF) >> 3) * 2);
            out.write(extra, 0, extra.length);
            out.write(0xFD);
            out.write(0x44);
            if (ant) {
                out.write(1);
            }
            return out.toByteArray();
        }
    }

    public HandheldUhfReader() {
        tags.add(new Tag("E28011700000020A1B2C0001", "E280117020003A1B2C000101", "1122334455667788"));
        tags.add(new Tag("E28011700000020A1B2C0002", "E280117020003A1B2C000102", "0000000000000000"));
        // A temperature sensor tag: the TID carries its two calibration points and parameters,
        // and USER word 0 the raw reading (1000/1000 and 2000/1300 calibration, reading 1500: 35.0 C).
        long p = (1000L << 36) | (1000L << 25) | (2000L << 13) | (1300L << 2);
        String calibration = String.format("0000%012X", p);
        tags.add(new Tag("E28011700000020A1B2C0003", calibration + "00010002", "05DC"));
        parameters.put(0xEE, 0);
        parameters.put(45, 0);
        parameters.put(0x88, 30);
        parameters.put(0x9F, 0);
    }

    public synchronized boolean isInventorying() {
        return inventorying;
    }

    @Override
    protected synchronized void onFrame(Link link, int cmd, byte[] data) {
        switch (cmd) {
            case 0x02: // UHF firmware version
                link.reply(0x03, new byte[]{5, 1, 2});
                break;
            case 0xC8: // mainboard version
                link.reply(0xC9, new byte[]{2, 2, 0});
                break;
            case 0x10: // set power: 02, antenna, read power, write power (x100)
                power = (((data[2] & 0xFF) << 8) | (data[3] & 0xFF)) / 100;
                link.reply(0x11, new byte[]{1});
                break;
            case 0x12:
                link.reply(0x13, new byte[]{0, 1, (byte) ((power * 100) >> 8), (byte) (power * 100)});
                break;
            case 0x70: // inventory mode: 00, mode, offset, length
                mode = data[1];
                modeOffset = data[2];
                modeLength = data[3];
                link.reply(0x71, new byte[]{1});
                break;
            case 0x72:
                link.reply(0x73, new byte[]{1, (byte) mode, (byte) modeOffset, (byte) modeLength});
                break;
            case 0x80: // single inventory: the first tag, with antenna
                link.reply(0x81, tags.get(0).record(extra(tags.get(0)), true));
                break;
            case 0x82: // start inventory; any flags but 0000, FFFE and FFFF ask for sensor data
                inventorying = true;
                int flags = ((data[0] & 0xFF) << 8) | (data[1] & 0xFF);
                temperature = flags != 0 && flags != 0xFFFE && flags != 0xFFFF;
                break;
            case 0x8C:
                inventorying = false;
                temperature = false;
                link.reply(0x8D, new byte[]{1});
                break;
            case 0xE0: // tag poll on BLE, answered with its two-byte index
                link.reply(0xE1, poll(data));
                break;
            case 0xEB: // tag poll on USB
                link.reply(0xEC, poll(data));
                break;
            case 0x84: // read
                access(link, data, false);
                break;
            case 0x86: // write
                access(link, data, true);
                break;
            case 0xE4:
                mainboard(link, data);
                break;
            case 0xF0:
                parameter(link, data);
                break;
            default:
                break;
        }
    }

    private byte[] extra(Tag tag) {
        if (temperature) {
            return concat(tag.bank[TID], Arrays.copyOf(tag.bank[USER], 2));
        }
        if (mode == 1) {
            return tag.bank[TID];
        }
        if (mode == 2) {
            return concat(tag.bank[TID], Arrays.copyOfRange(tag.bank[USER], modeOffset * 2, (modeOffset + modeLength) * 2));
        }
        return new byte[0];
    }

    private byte[] poll(byte[] data) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(data, 0, data.length);
        // The module runs an inventory round every 100 ms; a poll drains what the last round read.
        long now = System.currentTimeMillis();
        List<Tag> seen = new ArrayList<>();
        if (inventorying && now - lastRound >= 100) {
            seen = tags;
            lastRound = now;
        }
        out.write(seen.size());
        for (Tag tag : seen) {
            byte[] record = tag.record(extra(tag), false);
            out.write(record.length);
            out.write(record, 0, record.length);
        }
        return out.toByteArray();
    }

    /** Read (0x84) and write (0x86): password, filter bank/pointer/bits/mask, bank, word pointer, count[, data]. */
    private void access(Link link, byte[] d, boolean write) {
        int filterBits = ((d[7] & 0xFF) << 8) | (d[8] & 0xFF);
        int at = 9 + (filterBits + 7) / 8;
        byte[] mask = Arrays.copyOfRange(d, 9, at);
        int bank = d[at];
        int ptr = (((d[at + 1] & 0xFF) << 8) | (d[at + 2] & 0xFF)) * 2;
        int len = (((d[at + 3] & 0xFF) << 8) | (d[at + 4] & 0xFF)) * 2;
        Tag tag = select(d[4], ((d[5] & 0xFF) << 8) | (d[6] & 0xFF), filterBits, mask);
        byte[] access = tag == null ? null : Arrays.copyOfRange(tag.bank[RESERVED], 4, 8);
        boolean ok = tag != null && bank >= 0 && bank < 4 && ptr + len <= tag.bank[bank].length
                && (Arrays.equals(access, new byte[4]) || Arrays.equals(access, Arrays.copyOfRange(d, 0, 4)));
        if (!ok) {
            link.reply(write ? 0x87 : 0x85, new byte[]{0, 9});
        } else if (write) {
            System.arraycopy(d, at + 5, tag.bank[bank], ptr, len);
            link.reply(0x87, new byte[]{1, 0});
        } else {
            link.reply(0x85, concat(new byte[]{1, 0, d[at + 3], d[at + 4]}, Arrays.copyOfRange(tag.bank[bank], ptr, ptr + len)));
        }
    }

    /** The first tag whose bank holds the mask at the bit pointer (no mask: the first tag). */
    private Tag select(int bank, int bitPtr, int bits, byte[] mask) {
        for (Tag tag : tags) {
            boolean match = true;
            for (int i = 0; i < bits && match; i++) {
                int bit = bitPtr + i;
                byte[] mem = tag.bank[bank & 3];
                int have = bit / 8 < mem.length ? (mem[bit / 8] >> (7 - bit % 8)) & 1 : -1;
                match = have == ((mask[i / 8] >> (7 - i % 8)) & 1);
            }
            if (match) {
                return tag;
            }
        }
        return null;
    }

    /** Mainboard commands: 01 battery, 02 barcode engine (02 alone scans, 02 xx sets its mode). */
    private void mainboard(Link link, byte[] data) {
        if (data[0] == 1) {
            link.reply(0xE5, new byte[]{1, (byte) battery});
        } else if (data.length == 1) {
            link.reply(0xE5, concat(new byte[]{2}, barcode.getBytes()));
        } else {
            link.reply(0xE5, new byte[]{2, data[1], 0});
        }
    }

    /** Parameters: 04 76 n key (read) and 04 77 n 00 key value (write), one-byte keys. */
    private void parameter(Link link, byte[] data) {
        int key = data.length > 4 ? data[data[1] == 0x76 ? 3 : 4] & 0xFF : -1;
        if (data[1] == 0x77 && data.length == 6) {
            parameters.put(key, data[5] & 0xFF);
            link.reply(0xF1, new byte[]{4, 0, 0x77, (byte) key, data[5]});
        } else if (data[1] == 0x76 && parameters.containsKey(key)) {
            link.reply(0xF1, new byte[]{4, 0, 0x76, 1, (byte) key, (byte) (int) parameters.get(key)});
        } else {
            link.reply(0xF1, new byte[]{4, 1, data[1]});
        }
    }

    static byte[] concat(byte[] a, byte[] b) {
        byte[] out = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, out, a.length, b.length);
        return out;
    }

    static byte[] hex(String s) {
        byte[] out = new byte[s.length() / 2];
        for (int i = 0; i < out.length; i++) {
            out[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        }
        return out;
    }

    static String hexString(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02X", x));
        }
        return sb.toString();
    }
}
