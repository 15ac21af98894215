/*
 * Stand-in of a fixed UHF reader (A4, A8) at the far end of an RS232 line or a TCP link. It
 * answers the commands the project's codecs build (UhfProtocolParserQcom, Rs232Command and the
 * setting commands on 0xA1) with the replies their parsers read: a reply carries the command
 * plus one. It keeps the reader's state: enabled antennas and their power, the inventory mode,
 * the tags in its field with their memory banks, its outputs (relays, opto-couplers, Wiegand
 * lines, by the sub-command that drives them) and its inputs, which it reports on change.
 */
package com.rscja.stubs.reader;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class UhfFixedReader extends FrameReader {

    /** A tag in the field: its four memory banks (EPC bank: CRC, PC, EPC), as words. */
    public static final class Tag {
        public final byte[][] banks = new byte[4][];
        public final int ant;

        public Tag(String epcHex, String tidHex, int ant) {
            byte[] epc = hex(epcHex);
            banks[0] = new byte[8];
            banks[1] = new byte[4 + epc.length];
            banks[1][2] = (byte) ((epc.length / 2) << 3);
            System.arraycopy(epc, 0, banks[1], 4, epc.length);
            banks[2] = hex(tidHex);
            banks[3] = new byte[16];
            this.ant = ant;
        }

        public byte[] epc() {
            int words = (banks[1][2] & 0xFF) >> 3;
            return Arrays.copyOfRange(banks[1], 4, 4 + words * 2);
        }

        public String epcHex() {
            StringBuilder sb = new StringBuilder();
            for (byte b : epc()) {
                sb.append(String.format("%02X", b));
            }
            return sb.toString();
        }
    }

    public final List<Tag> tags = new ArrayList<>();
    public final Map<Integer, Integer> outputs = new ConcurrentHashMap<>();
    private volatile int antennas = 0x000F;
    private final int[] power = new int[17];
    final byte[] mode = new byte[3];
    private volatile int inputs;
    volatile boolean inventorying;
    // the start the running inventory thread belongs to: a thread left from before a quick
    // stop and start ends instead of reporting beside the new one
    private volatile int inventoryRun;

    public UhfFixedReader() {
        Arrays.fill(power, 3000);
        tags.add(new Tag("E20000000000000000000001", "E28011700000000000000001", 1));
        tags.add(new Tag("E20000000000000000000002", "E28011700000000000000002", 2));
        tags.add(new Tag("E20000000000000000000003", "E28011700000000000000003", 4));
    }

    /**
     * Sets input GPIn (1..4) to a level and reports the inputs, as the reader does on change. It
     * holds the reader's lock, as the answer to an input query does, so reports go out in the
     * order of the changes.
     */
    public synchronized void setInput(int gpi, int level) {
        setInputSilently(gpi, level);
        push(0xA2, gpio());
    }

    /** Sets input GPIn (1..4) to a level without a report: only an input query tells it. */
    public synchronized void setInputSilently(int gpi, int level) {
        int bit = 1 << gpi;
        inputs = level != 0 ? inputs | bit : inputs & ~bit;
    }

    private byte[] gpio() {
        int value = inputs | 0x01;
        return new byte[]{0x14, (byte) (value >> 8), (byte) value};
    }

    @Override
    protected void onFrame(Link link, int cmd, byte[] d) {
        switch (cmd) {
            case 0x10: // antenna power: 02 ant power(2) power(2)
                power[d[1] & 0x0F] = ((d[2] & 0xFF) << 8) | (d[3] & 0xFF);
                link.reply(0x11, new byte[]{0x01});
                break;
            case 0x12: {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                out.write(0x00);
                for (int ant = 1; ant <= 8; ant++) {
                    out.write(ant);
                    out.write(power[ant] >> 8);
                    out.write(power[ant]);
                    out.write(power[ant] >> 8);
                    out.write(power[ant]);
                }
                link.reply(0x13, out.toByteArray());
                break;
            }
            case 0x28: // 01 ANT9-16 ANT1-8
                antennas = ((d[1] & 0xFF) << 8) | (d[2] & 0xFF);
                link.reply(0x29, new byte[]{0x01});
                break;
            case 0x2A:
                link.reply(0x2B, new byte[]{(byte) (antennas >> 8), (byte) antennas});
                break;
            case 0x70: // 00 mode offset len
                System.arraycopy(d, 1, mode, 0, 3);
                link.reply(0x71, new byte[]{0x01});
                break;
            case 0x72:
                link.reply(0x73, new byte[]{0x01, mode[0], mode[1], mode[2]});
                break;
            case 0x80: {
                Tag tag = tags.isEmpty() ? null : tags.get(0);
                link.reply(0x81, tag == null ? new byte[]{0x00} : record(tag));
                break;
            }
            case 0x82:
                startInventory();
                break;
            case 0x8C:
                inventorying = false;
                link.reply(0x8D, new byte[]{0x01});
                break;
            case 0x84:
            case 0x86:
                access(link, cmd, d);
                break;
            case 0xA1:
                setting(link, d);
                break;
            default:
                link.reply(cmd + 1, new byte[]{0x01});
        }
    }

    /** The 0xA1 settings: a sub-command first, answered with the sub-command and 01. */
    private void setting(Link link, byte[] d) {
        int sub = d[0] & 0xFF;
        if (sub == 0x14) {
            synchronized (this) {
                link.reply(0xA2, gpio());
            }
            return;
        }
        if (sub >= 0x0E && sub <= 0x13 && d.length > 1) {
            outputs.put(sub, d[1] & 0xFF);
        } else if (sub == 0x17) {
            // GPO1..GPO4, WiegandData0, WiegandData1 as the outputs 0x0E..0x13; FF leaves one as is
            for (int i = 0; i < 6 && i + 1 < d.length; i++) {
                if (d[i + 1] != (byte) 0xFF) {
                    outputs.put(0x0E + i, d[i + 1] & 0xFF);
                }
            }
            link.reply(0xA2, new byte[]{0x17, 0x01, 0x00, 0x00});
            return;
        }
        link.reply(0xA2, new byte[]{(byte) sub, 0x01});
    }

    /** Read (0x84) and write (0x86): pwd(4), filter bank, ptr(2), bits(2), filter, bank, ptr(2), words(2), data. */
    private void access(Link link, int cmd, byte[] d) {
        int fBank = d[4];
        int fPtr = ((d[5] & 0xFF) << 8) | (d[6] & 0xFF);
        int fBits = ((d[7] & 0xFF) << 8) | (d[8] & 0xFF);
        int at = 9 + (fBits + 7) / 8;
        byte[] filter = Arrays.copyOfRange(d, 9, at);
        int bank = d[at];
        int ptr = ((d[at + 1] & 0xFF) << 8) | (d[at + 2] & 0xFF);
        int words = ((d[at + 3] & 0xFF) << 8) | (d[at + 4] & 0xFF);
        Tag tag = find(fBank, fPtr, fBits, filter);
        if (tag == null || bank < 0 || bank > 3 || (ptr + words) * 2 > tag.banks[bank].length) {
            link.reply(cmd + 1, new byte[]{0x00, 0x01});
            return;
        }
        if (cmd == 0x86) {
            System.arraycopy(d, at + 5, tag.banks[bank], ptr * 2, words * 2);
            link.reply(0x87, new byte[]{0x01, 0x00});
            return;
        }
        byte[] out = new byte[4 + words * 2];
        out[0] = 0x01;
        out[2] = (byte) (words >> 8);
        out[3] = (byte) words;
        System.arraycopy(tag.banks[bank], ptr * 2, out, 4, words * 2);
        link.reply(0x85, out);
    }

    Tag find(int bank, int bitPtr, int bits, byte[] filter) {
        for (Tag tag : tags) {
            boolean match = true;
            for (int i = 0; i < bits && match; i++) {
                int at = bitPtr + i;
                byte[] mem = tag.banks[bank & 3];
                match = at / 8 < mem.length
                        && ((mem[at / 8] >> (7 - at % 8)) & 1) == ((filter[i / 8] >> (7 - i % 8)) & 1);
            }
            if (match) {
                return tag;
            }
        }
        return null;
    }

    /** A tag record: PC, EPC, TID (modes 1 and 2), user data (mode 2), RSSI, antenna. */
    private byte[] record(Tag tag) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(tag.banks[1], 2, 2);
        out.writeBytes(tag.epc());
        if (mode[0] == 1 || mode[0] == 2) {
            out.writeBytes(tag.banks[2]);
        }
        if (mode[0] == 2) {
            int from = Math.min(mode[1] * 2, 16);
            out.write(tag.banks[3], from, Math.min(mode[2] * 2, 16 - from));
        }
        out.write(0xFD);
        out.write(0x44);
        out.write(tag.ant);
        return out.toByteArray();
    }

    private void startInventory() {
        inventorying = true;
        int run = ++inventoryRun;
        Thread thread = new Thread(() -> {
            while (inventorying && inventoryRun == run && linkCount() > 0) {
                for (Tag tag : tags) {
                    if ((antennas & (1 << (tag.ant - 1))) != 0) {
                        push(0x83, record(tag));
                    }
                }
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }, "reader-inventory");
        thread.setDaemon(true);
        thread.start();
    }

    static byte[] hex(String s) {
        byte[] b = new byte[s.length() / 2];
        for (int i = 0; i < b.length; i++) {
            b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        }
        return b;
    }
}
