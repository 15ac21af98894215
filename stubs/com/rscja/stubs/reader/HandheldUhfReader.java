/*
 * Stand-in of the handheld UHF reader (sled) at the far end of the Bluetooth LE and USB links.
 * Its UHF module is UhfFixedReader's (tags and their memory, power, modes, read and write); the
 * handheld differs in how tags come out: the app polls for them (on BLE with 0xE0, answered
 * with the request's index, on USB with 0xEB), and a start with flags other than 0000, FFFE,
 * FFFF asks the third tag, a temperature sensor, for its calibration and reading. The first tag
 * is a battery-assisted temperature logger (0xA3 commands; its reading and state follow the EPC
 * and TID in inventory mode 3). It adds the mainboard (versions, battery, parameters), the
 * barcode engine and the BLE module's GATT device information.
 */
package com.rscja.stubs.reader;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class HandheldUhfReader extends UhfFixedReader {

    /** The Bluetooth LE module's device information (GATT service 0x180A). */
    public String bleHardware = "nRF52832";
    public String bleFirmware = "V1.0.6";
    public String bleSoftware = "V1.0.6";

    public int battery = 87;
    public String barcode = "6901234567892";

    private boolean temperature;
    private long lastRound;
    /** The logger's reading, and its log: start (ms), interval (minutes), stop (ms, 0 while logging). */
    private final float loggerTemperature = 22.0f;
    private long[] log;
    /** Barcode engine parameters by key: SSI ID type, code ID type, scan timeout (x100 ms), repeat. */
    private final Map<Integer, Integer> parameters = new HashMap<>();
    /** The other user settings (F0 04 sets, F0 05 gets) by key. */
    private final Map<Integer, byte[]> settings = new HashMap<>();

    public HandheldUhfReader() {
        // The temperature tag's TID holds its two calibration points (1000/1000 and 2000/1300)
        // and two parameters, USER word 0 its raw reading 1500: 35.0 C.
        long p = (1000L << 36) | (1000L << 25) | (2000L << 13) | (1300L << 2);
        tags.get(2).banks[2] = hex(String.format("0000%012X00010002", p));
        tags.get(2).banks[3][0] = 0x05;
        tags.get(2).banks[3][1] = (byte) 0xDC;
        parameters.put(0xEE, 0);
        parameters.put(45, 0);
        parameters.put(0x88, 30);
        parameters.put(0x9F, 0);
    }

    @Override
    protected synchronized void onFrame(Link link, int cmd, byte[] d) {
        switch (cmd) {
            case 0x02: // UHF firmware version
                link.reply(0x03, new byte[]{5, 1, 2});
                break;
            case 0xC8: // mainboard version
                link.reply(0xC9, new byte[]{2, 2, 0});
                break;
            case 0x82:
                int flags = ((d[0] & 0xFF) << 8) | (d[1] & 0xFF);
                temperature = flags != 0 && flags != 0xFFFE && flags != 0xFFFF;
                inventorying = true;
                break;
            case 0xA3:
                logger(link, d);
                break;
            case 0xE0: // tag poll on BLE, answered with its two-byte index (0 when it has none)
                link.reply(0xE1, poll(d.length == 2 ? d : new byte[2]));
                break;
            case 0xEB: // tag poll on USB
                link.reply(0xEC, poll(new byte[0]));
                break;
            case 0xE4:
                mainboard(link, d);
                break;
            case 0xF0:
                parameter(link, d);
                break;
            default:
                super.onFrame(link, cmd, d);
        }
    }

    /** The tags read since the last poll: the module runs an inventory round every 100 ms. */
    private byte[] poll(byte[] index) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes(index);
        long now = System.currentTimeMillis();
        if (!inventorying || now - lastRound < 100) {
            out.write(0);
            return out.toByteArray();
        }
        lastRound = now;
        out.write(tags.size());
        for (Tag tag : tags) {
            ByteArrayOutputStream record = new ByteArrayOutputStream();
            record.write(tag.banks[1], 2, 2);
            record.writeBytes(tag.epc());
            if (temperature) {
                record.writeBytes(tag.banks[2]);
                record.write(tag.banks[3], 0, 2);
            } else if (mode[0] >= 1 && mode[0] <= 3) {
                record.writeBytes(tag.banks[2]);
                if (mode[0] == 2) {
                    record.write(tag.banks[3], mode[1] * 2, mode[2] * 2);
                } else if (mode[0] == 3 && tag == tags.get(0)) {
                    // temperature in quarter degrees (10 bits) and the state, both low byte first
                    int q = quarters(), s = loggerState();
                    record.writeBytes(new byte[]{(byte) q, (byte) (q >> 8), (byte) s, (byte) (s >> 8)});
                }
            }
            record.write(0xFD);
            record.write(0x44);
            out.write(record.size());
            out.writeBytes(record.toByteArray());
        }
        return out.toByteArray();
    }

    /**
     * The logger's commands (0xA3, answered on 0xA4): sub-command, filter bank, bit address (2),
     * bit length (2), filter, then the sub-command's fields. 01 init, 03 start and 04 stop answer
     * 01; 02 temperature (quarter degrees), 05 state, 06 voltage and 07 the logged samples answer
     * with their sub-command first. 00 when the filter does not select the logger, or on a stop
     * with no log running.
     */
    private void logger(Link link, byte[] d) {
        int bits = ((d[4] & 0xFF) << 8) | (d[5] & 0xFF);
        int filterBytes = (bits + 7) / 8;
        if (find(d[1], ((d[2] & 0xFF) << 8) | (d[3] & 0xFF), bits, Arrays.copyOfRange(d, 6, 6 + filterBytes)) != tags.get(0)) {
            link.reply(0xA4, new byte[]{0});
            return;
        }
        long now = System.currentTimeMillis();
        int q = quarters();
        switch (d[0]) {
            case 0x02:
                link.reply(0xA4, new byte[]{2, (byte) (q >> 8), (byte) q});
                break;
            case 0x03: // thresholds (2, 2), interval (2), delay (2) end the frame
                int interval = ((d[d.length - 4] & 0xFF) << 8) | (d[d.length - 3] & 0xFF);
                log = new long[]{now, Math.max(1, interval), 0};
                link.reply(0xA4, new byte[]{1});
                break;
            case 0x04:
                boolean running = log != null && log[2] == 0;
                if (running) {
                    log[2] = now;
                }
                link.reply(0xA4, new byte[]{(byte) (running ? 1 : 0)});
                break;
            case 0x05:
                int state = 1 | loggerState();
                link.reply(0xA4, new byte[]{5, (byte) (state >> 8), (byte) state});
                break;
            case 0x06: // 3.0 V in steps of 2.5/8192 V
                int v = Math.round(3.0f * 8192 / 2.5f);
                link.reply(0xA4, new byte[]{6, (byte) (v >> 8), (byte) v});
                break;
            case 0x07: { // from index (2), count (1): the samples from index on, and how many are left
                int at = 6 + (bits == 0 ? 0 : filterBytes);
                int index = ((d[at] & 0xFF) << 8) | (d[at + 1] & 0xFF);
                long samples = log == null ? 0 : 1 + ((log[2] == 0 ? now : log[2]) - log[0]) / 60000 / log[1];
                int n = (int) Math.max(0, Math.min(d[at + 2] & 0xFF, samples - index));
                int remain = (int) Math.max(0, samples - index - n);
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                out.writeBytes(new byte[]{7, (byte) (remain >> 8), (byte) remain, (byte) n});
                for (int i = 0; i < n; i++) {
                    out.writeBytes(new byte[]{(byte) q, (byte) (q >> 8), 0, 0});
                }
                link.reply(0xA4, out.toByteArray());
                break;
            }
            default: // 01 init the register file
                link.reply(0xA4, new byte[]{1});
        }
    }

    /** The reading in quarter degrees, 10 bits. */
    private int quarters() {
        return Math.round(loggerTemperature * 4) & 0x3FF;
    }

    /** 0x1000 while logging, 0x0800 once logging was stopped, 0 before any logging. */
    private int loggerState() {
        return log == null ? 0 : log[2] == 0 ? 0x1000 : 0x0800;
    }

    /** Mainboard commands: 01 battery, 02 barcode engine (02 alone scans, 02 xx sets its mode). */
    private void mainboard(Link link, byte[] d) {
        if (d[0] == 1) {
            link.reply(0xE5, new byte[]{1, (byte) battery});
        } else if (d.length == 1) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(2);
            out.writeBytes(barcode.getBytes());
            link.reply(0xE5, out.toByteArray());
        } else {
            link.reply(0xE5, new byte[]{2, d[1], 0});
        }
    }

    /**
     * Parameters: 04 76 n key (read) and 04 77 n 00 key value (write), one-byte keys; the other
     * user settings: 04 key n value (write, answered 04 00) and 05 key (read, answered 05 00 key n
     * value, or 05 01 when it has none).
     */
    private void parameter(Link link, byte[] d) {
        if (d[0] == 5) {
            byte[] value = settings.get(d[1] & 0xFF);
            if (value == null) {
                link.reply(0xF1, new byte[]{5, 1});
                return;
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.writeBytes(new byte[]{5, 0, d[1], (byte) value.length});
            out.writeBytes(value);
            link.reply(0xF1, out.toByteArray());
        } else if (d[0] == 4 && d[1] != 0x77 && d[1] != 0x76) {
            settings.put(d[1] & 0xFF, Arrays.copyOfRange(d, 3, 3 + (d[2] & 0xFF)));
            link.reply(0xF1, new byte[]{4, 0});
        } else if (d[1] == 0x77 && d.length == 6) {
            parameters.put(d[4] & 0xFF, d[5] & 0xFF);
            link.reply(0xF1, new byte[]{4, 0, 0x77, d[4], d[5]});
        } else if (d[1] == 0x76 && d.length == 4 && parameters.containsKey(d[3] & 0xFF)) {
            link.reply(0xF1, new byte[]{4, 0, 0x76, 1, d[3], (byte) (int) parameters.get(d[3] & 0xFF)});
        } else {
            link.reply(0xF1, new byte[]{4, 1, d[1]});
        }
    }
}
