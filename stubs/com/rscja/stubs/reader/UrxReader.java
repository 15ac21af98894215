/*
 * Stand-in of a URx / Rx UHF reader at the far end of its link (TCP for the network readers, the
 * serial port's Unix socket for the UART ones). It is the fixed reader stand-in (tags, inventory,
 * read and write, power, antennas) with what the URx and Rx readers add, each reply carrying the
 * command + 1: version 0x02, frequency 0x2C/0x2E, the reader's own settings under 0xA1 (IP,
 * destination IP, work mode, beep, IO, trigger parameters), the parameter records under 0xF0
 * (sub-command 0x03: boot and Bluetooth parameters; 0x09 writes and 0x08 reads the Wi-Fi ones)
 * and the firmware update 0xC0..0xC6, whose blocks it keeps; and the service upgrade of the A4
 * readers: after 0xA1 0x15 (file length and MD5) the file comes raw, in blocks of 10240 bytes,
 * each answered with a "success" text, and the result text follows the last.
 */
package com.rscja.stubs.reader;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

public class UrxReader extends UhfFixedReader {

    public byte[] version = {7, 1, 2};
    public int frequencyMode = 4;
    /** 0xA1 settings by the sub-command of their get request: 2 IP, 4 destination IP, 6 work mode... */
    public final Map<Integer, byte[]> settings = new ConcurrentHashMap<>();
    /** 0xF0 parameter records: sub-command 0x03, and 0x08 for the records 0x09 writes. */
    public final Map<Integer, Map<Integer, byte[]>> records = new ConcurrentHashMap<>();
    public final ByteArrayOutputStream firmware = new ByteArrayOutputStream();
    public boolean updating;
    public final ByteArrayOutputStream service = new ByteArrayOutputStream();
    private volatile long serviceLength = -1;

    public UrxReader() {
        settings.put(0x02, new byte[]{(byte) 192, (byte) 168, 99, (byte) 202, 0x22, (byte) 0xB8});
        settings.put(0x04, new byte[]{(byte) 192, (byte) 168, 99, 100, 0x22, (byte) 0xB8});
        settings.put(0x06, new byte[]{0});
        settings.put(0x08, new byte[]{1});
        settings.put(0x0A, new byte[]{0x01, 0});
        settings.put(0x0C, new byte[]{0, 0, 0, 0, 0, 0});
    }

    @Override
    protected void onFrame(Link link, int cmd, byte[] data) {
        switch (cmd) {
            case 0x02:
                link.reply(0x03, version);
                break;
            case 0x2C:
                frequencyMode = data[1];
                link.reply(0x2D, new byte[]{1});
                break;
            case 0x2E:
                link.reply(0x2F, new byte[]{1, (byte) frequencyMode});
                break;
            case 0xA1:
                if ((data[0] & 0xFF) == 0x15) {
                    serviceLength = 0;
                    for (int i = 1; i <= 8; i++) {
                        serviceLength = serviceLength << 8 | (data[i] & 0xFF);
                    }
                    service.reset();
                }
                if ((data[0] & 0xFF) > 0x0C) {
                    super.onFrame(link, cmd, data);
                } else {
                    link.reply(0xA2, setting(data));
                }
                break;
            case 0xF0:
                link.reply(0xF1, record(data));
                break;
            case 0xC0:
                link.reply(0xC1, new byte[]{1});
                break;
            case 0xC2:
                firmware.reset();
                updating = true;
                link.reply(0xC3, new byte[]{1});
                break;
            case 0xC4:
                firmware.write(data, 0, data.length);
                link.reply(0xC5, new byte[]{(byte) (updating ? 1 : 0)});
                break;
            case 0xC6:
                updating = false;
                link.reply(0xC7, new byte[]{1});
                break;
            default:
                super.onFrame(link, cmd, data);
        }
    }

    @Override
    protected boolean onRaw(Link link, byte[] bytes) {
        if (serviceLength < 0) {
            return false;
        }
        int before = service.size();
        service.write(bytes, 0, bytes.length);
        if (service.size() / 10240 > before / 10240 || service.size() >= serviceLength) {
            link.send("{\"state\":\"success\"}".getBytes());
        }
        if (service.size() >= serviceLength) {
            serviceLength = -1;
            new Thread(() -> {
                try {
                    Thread.sleep(300);
                } catch (InterruptedException e) {
                    return;
                }
                link.send("{\"upgrade_result\":\"success\"}".getBytes());
            }).start();
        }
        return true;
    }

    /** 0xA1: an odd sub-command sets what the next even one gets; 0x09 sets the relay byte of 0x0A. */
    private byte[] setting(byte[] data) {
        int sub = data[0] & 0xFF;
        byte[] value = settings.get(sub % 2 == 0 ? sub : sub + 1);
        if (value == null) {
            return new byte[]{0};
        }
        if (sub % 2 == 0) {
            byte[] out = new byte[1 + value.length];
            out[0] = (byte) sub;
            System.arraycopy(value, 0, out, 1, value.length);
            return out;
        }
        if (sub == 0x09) {
            value[1] = data[3];
        } else {
            System.arraycopy(data, 1, value, 0, Math.min(value.length, data.length - 1));
        }
        return new byte[]{1};
    }

    /**
     * 0xF0: sub-command, then records of tag, length, value. A request whose records all have
     * length 0 asks for them (0x03, 0x08); one with values stores them (0x03, 0x09 into 0x08).
     */
    private byte[] record(byte[] data) {
        int sub = data[0] & 0xFF;
        Map<Integer, byte[]> store = records.computeIfAbsent(sub == 0x09 ? 0x08 : sub, k -> new TreeMap<>());
        List<Integer> asked = new ArrayList<>();
        boolean set = false;
        for (int i = 1; i + 1 < data.length; ) {
            int tag = data[i] & 0xFF;
            int len = data[i + 1] & 0xFF;
            if (len > 0) {
                store.put(tag, Arrays.copyOfRange(data, i + 2, i + 2 + len));
                set = true;
            } else if (tag != 0) {
                asked.add(tag);
            }
            i += 2 + len;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(sub);
        out.write(0);
        if (!set) {
            for (int tag : asked) {
                byte[] value = store.get(tag);
                if (value != null) {
                    out.write(tag);
                    out.write(value.length);
                    out.write(value, 0, value.length);
                }
            }
        }
        return out.toByteArray();
    }
}
