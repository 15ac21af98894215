/*
 * Stand-in of the device's native library and its JNI binding on QCOM terminals, of which the
 * first commit has no trace. It is a plain Java model of the device: the UHF module with three
 * tags in its field (RESERVED, EPC, TID and USER memory, access and kill passwords, Gen2 locks),
 * the serial ports and modules, LEDs and GPIOs, the scan engines, the fingerprint modules and the
 * HF cards. What is set reads back, and each call answers in the codes its callers check.
 */
package com.rscja.team.qcom.deviceapi;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.UnixDomainSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class DeviceAPI {

    // ---- area: core ----

    private static DeviceAPI instance;

    public static synchronized DeviceAPI getInstance() {
        if (instance == null) {
            instance = new DeviceAPI();
        }
        return instance;
    }

    // Serial ports are loopback plugs: what is sent on a descriptor is received on it.
    private final Map<Integer, String> poweredModules = new HashMap<>();
    private final Map<Integer, ByteArrayOutputStream> ports = new HashMap<>();
    private int nextFd = 3;

    public int HardwareInit(String deviceName, int module, String uart, int baudrate, int databits, int stopbits, int check) {
        poweredModules.put(module, uart);
        return 0;
    }

    public int HardwareFree(String deviceName, int module) {
        return poweredModules.remove(module) != null ? 0 : -1;
    }

    public int HardwareSerailOpen(String path, int baudrate, int databits, int stopbits, int parity) {
        if (isReaderSocket(path)) {
            return openReaderLink(path, nextFd++);
        }
        ports.put(nextFd, new ByteArrayOutputStream());
        return nextFd++;
    }

    public int HardwareSerailClose(int fd) {
        if (readerLinks.containsKey(fd)) {
            return closeReaderLink(fd);
        }
        return ports.remove(fd) != null ? 0 : -1;
    }

    public int HardwareSerailSend(int fd, byte[] data, int len) {
        if (readerLinks.containsKey(fd)) {
            return sendReaderLink(fd, data, len);
        }
        ByteArrayOutputStream port = ports.get(fd);
        if (port == null) {
            return -1;
        }
        port.write(data, 0, len);
        return len;
    }

    public int HardwareSerailReceive(int fd, byte[] buffer, int len) {
        if (readerLinks.containsKey(fd)) {
            return receiveReaderLink(fd, buffer, len);
        }
        ByteArrayOutputStream port = ports.get(fd);
        if (port == null) {
            return -1;
        }
        byte[] pending = port.toByteArray();
        int n = Math.min(len, pending.length);
        System.arraycopy(pending, 0, buffer, 0, n);
        port.reset();
        port.write(pending, n, pending.length - n);
        return n;
    }

    public int HardwareSerailSendAndReceive(int fd, byte[] send, int sendLen, byte[] buffer, int len) {
        return HardwareSerailSend(fd, send, sendLen) < 0 ? -1 : HardwareSerailReceive(fd, buffer, len);
    }

    // A transit card in the field of the card module, with its balance in cents, and the PSAM.
    private long cardBalance = 5000;
    private int cardDeals;
    private byte[] lastTac = new byte[4];
    private final byte[] psamId = {0x10, 0x00, 0x00, 0x00, 0x00, 0x12, 0x34};
    private final byte[] cardId = {0x31, 0x00, 0x00, 0x00, 0x00, 0x01, 0x02, 0x03};

    /** [0, 12, balance (4), start date (4), end date (4)]. */
    public byte[] CardBalance() {
        byte[] b = new byte[14];
        b[1] = 12;
        for (int i = 0; i < 4; i++) {
            b[2 + i] = (byte) (cardBalance >> (24 - 8 * i));
        }
        System.arraycopy(new byte[]{0x20, 0x24, 0x01, 0x01, 0x20, 0x34, 0x12, 0x31}, 0, b, 6, 8);
        return b;
    }

    /** Debits the card; -50 when the balance is short. */
    public byte[] CardConsume(byte[] time, char[] money, String logPath, int flag) {
        long amount = word32(bytes(money), 0);
        if (amount > cardBalance) {
            return new byte[]{-50};
        }
        byte[] b = new byte[58];
        b[1] = 56;
        System.arraycopy(time, 0, b, 2, Math.min(7, time.length));
        System.arraycopy(psamId, 1, b, 15, 4);
        System.arraycopy(cardId, 0, b, 19, 8);
        for (int i = 0; i < 4; i++) {
            b[31 + i] = (byte) (cardBalance >> (24 - 8 * i));
            b[35 + i] = (byte) (amount >> (24 - 8 * i));
        }
        cardBalance -= amount;
        cardDeals++;
        lastTac = new byte[]{(byte) (cardDeals >> 8), (byte) cardDeals, (byte) (amount >> 8), (byte) amount};
        System.arraycopy(lastTac, 0, b, 40, 4);
        return b;
    }

    /** [0, 4, TAC of the last debit]. */
    public byte[] CardConsumeConfirm(byte[] time, char[] dealNumber, char[] cardNumber) {
        return concat(new byte[]{0, 4}, lastTac);
    }

    /** [0, 7, PSAM id]. */
    public byte[] getPsamId() {
        return concat(new byte[]{0, 7}, psamId);
    }

    public int CleanVar() {
        lastTac = new byte[4];
        return 0;
    }

    // ---- area: uhf-uart ----

    // UHF results: 0 is success (FactoryReset answers 1, UHFOpenAndConnect a handle of 0 or more,
    // UHFGetReceived_EX2 a record length or -1); a failure is kept for GetLastError.
    private static final int ERR_NO_TAG = 1;
    private static final int ERR_PASSWORD = 2;
    private static final int ERR_OVERRUN = 3;
    private static final int ERR_LOCKED = 4;
    private static final int ERR_STATE = 5;
    private static final int ERR_PARAMETER = 6;
    private static final int RESERVED = 0, EPC = 1, TID = 2, USER = 3;

    /** A tag in the field: its RESERVED, EPC (CRC, PC, EPC), TID and USER banks, lock and kill state. */
    private static final class Tag {
        final byte[][] bank = new byte[4][];
        // Gen2 lock pairs (lock bit, permalock bit): kill 9-8, access 7-6, EPC 5-4, TID 3-2, USER 1-0.
        int lock = 0x00C;
        int userPermalock;
        boolean killed;
        boolean protectedMode;
        boolean shortRange;
        byte[] screen;
        final int rssi;
        final float temperature;

        Tag(String epc, String tid, int rssi) {
            byte[] e = hex(epc);
            bank[RESERVED] = new byte[8];
            bank[EPC] = new byte[4 + 16];
            bank[EPC][2] = (byte) ((e.length / 2) << 3);
            System.arraycopy(e, 0, bank[EPC], 4, e.length);
            bank[TID] = hex(tid);
            bank[USER] = new byte[64];
            this.rssi = rssi;
            this.temperature = 16 + rssi / 80f;
        }

        byte[] pcEpc() {
            int words = (bank[EPC][2] & 0xFF) >> 3;
            return Arrays.copyOfRange(bank[EPC], 2, Math.min(bank[EPC].length, 4 + words * 2));
        }
    }

    private final List<Tag> tags = new ArrayList<>(Arrays.asList(
            new Tag("E28011700000020A1B2C0001", "E280117020003A1B2C000101", 480),
            new Tag("E28011700000020A1B2C0002", "E280117020003A1B2C000102", 560),
            new Tag("E28011700000020A1B2C0003", "E280117020003A1B2C000103", 640)));

    private boolean uhfPowered;
    private boolean uhfOpen;
    private int lastError;
    private int uhfBaudRate = 2;
    private int uhfDebug;
    private final int[] antPower = new int[16];
    private final int[] antWorkTime = new int[16];
    private int antennaMask = 0x0001;
    private int frequencyMode = 0x01;
    private int hopKHz;
    private int protocol;
    private int rfLink = 2;
    private int cw;
    private int fastId;
    private int tagFocus;
    private int dynamicDistance;
    private final int[] fastInventory = new int[3];
    private final Map<Integer, Byte> passThroughSettings = new HashMap<>();
    private final char[] gen2 = new char[14];
    private int invMode, invOffset, invLength, invPassword;
    private final int[] invAddrLength = new int[4];
    private boolean invByAddrLength;
    private final List<byte[]> filters = new ArrayList<>();
    private boolean inventorying;
    private int inventoryExtra;
    private long nextRound;
    private final List<Tag> received = new ArrayList<>();
    private boolean bootMode, updating;
    private int updateBytes;

    {
        uhfDefaults();
    }

    private void uhfDefaults() {
        Arrays.fill(antPower, 30);
        Arrays.fill(antWorkTime, 100);
        antennaMask = 0x0001;
        frequencyMode = 0x01;
        hopKHz = 0;
        protocol = 0;
        rfLink = 2;
        cw = 0;
        fastId = 0;
        tagFocus = 0;
        dynamicDistance = 0;
        Arrays.fill(fastInventory, 0);
        passThroughSettings.clear();
        char[] g = {0, 0, 0, 1, 4, 0, 15, 1, 1, 1, 0, 1, 0, 4};
        System.arraycopy(g, 0, gen2, 0, g.length);
        invMode = invOffset = invLength = invPassword = 0;
        invAddrLength[0] = 0;
        invAddrLength[1] = 6;
        invAddrLength[2] = invAddrLength[3] = 0;
        invByAddrLength = false;
        filters.clear();
    }

    static byte[] hex(String s) {
        byte[] b = new byte[s.length() / 2];
        for (int i = 0; i < b.length; i++) {
            b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        }
        return b;
    }

    static byte[] bytes(char[] c) {
        byte[] b = new byte[c == null ? 0 : c.length];
        for (int i = 0; i < b.length; i++) {
            b[i] = (byte) c[i];
        }
        return b;
    }

    /** A reply [0, length, payload...]. */
    static char[] ok(byte[] payload) {
        char[] c = new char[payload.length + 2];
        c[1] = (char) payload.length;
        for (int i = 0; i < payload.length; i++) {
            c[i + 2] = (char) (payload[i] & 0xFF);
        }
        return c;
    }

    static byte[] concat(byte[] a, byte[] b) {
        byte[] c = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, c, a.length, b.length);
        return c;
    }

    private static long word32(byte[] b, int offset) {
        long v = 0;
        for (int i = offset; i < offset + 4; i++) {
            v = (v << 8) | (i < b.length ? b[i] & 0xFF : 0);
        }
        return v;
    }

    private int error(int code) {
        lastError = code;
        return code;
    }

    private char[] fail(int code) {
        lastError = code;
        return new char[]{(char) code};
    }

    private boolean closed() {
        if (!uhfOpen) {
            lastError = ERR_STATE;
        }
        return !uhfOpen;
    }

    /** True when the bits of the bank from ptr (bits) match the first len bits of data. */
    private static boolean matches(Tag t, int bank, int ptr, int len, byte[] data) {
        if (len <= 0) {
            return true;
        }
        if (bank < 0 || bank > 3) {
            return false;
        }
        byte[] mem = t.bank[bank];
        for (int i = 0; i < len; i++) {
            int bit = ptr + i;
            if (bit / 8 >= mem.length || i / 8 >= data.length) {
                return false;
            }
            if (((mem[bit / 8] >> (7 - bit % 8)) & 1) != ((data[i / 8] >> (7 - i % 8)) & 1)) {
                return false;
            }
        }
        return true;
    }

    /** The live tags that answer an inventory: selected by the filters, on an enabled antenna. */
    private List<Tag> inField() {
        List<Tag> seen = new ArrayList<>();
        if (!uhfOpen || antennaMask == 0) {
            return seen;
        }
        for (Tag t : tags) {
            boolean hit = filters.isEmpty();
            for (byte[] f : filters) {
                hit |= matches(t, f[0], (f[1] & 0xFF) << 8 | (f[2] & 0xFF), (f[3] & 0xFF) << 8 | (f[4] & 0xFF),
                        Arrays.copyOfRange(f, 5, f.length));
            }
            if (hit && !t.killed && !t.protectedMode) {
                seen.add(t);
            }
        }
        return seen;
    }

    private Tag target(int bank, int ptr, int len, char[] data) {
        return target(bank, ptr, len, bytes(data));
    }

    /** The first live tag the access filter selects. */
    private Tag target(int bank, int ptr, int len, byte[] data) {
        if (closed()) {
            return null;
        }
        for (Tag t : tags) {
            if (!t.killed && matches(t, bank, ptr, len, data)) {
                return t;
            }
        }
        lastError = ERR_NO_TAG;
        return null;
    }

    /** The live tag whose PC+EPC (or EPC) is the given UII. */
    private Tag byUii(char[] uii) {
        if (closed()) {
            return null;
        }
        byte[] u = bytes(uii);
        for (Tag t : tags) {
            byte[] pcEpc = t.pcEpc();
            if (!t.killed && (Arrays.equals(pcEpc, u) || Arrays.equals(Arrays.copyOfRange(pcEpc, 2, pcEpc.length), u))) {
                return t;
            }
        }
        lastError = ERR_NO_TAG;
        return null;
    }

    /** -1 for a wrong access password, 0 for the open state, 1 for the secured state. */
    private static int state(Tag t, long password) {
        long access = word32(t.bank[RESERVED], 4);
        if (access == 0) {
            return 1;
        }
        if (password == 0) {
            return 0;
        }
        return password == access ? 1 : -1;
    }

    private static int pair(Tag t, int bank, int word) {
        int shift = bank == RESERVED ? (word < 2 ? 8 : 6) : bank == EPC ? 4 : bank == TID ? 2 : 0;
        return (t.lock >> shift) & 3;
    }

    private byte[] slice(Tag t, int bank, int ptr, int cnt) {
        byte[] mem = t.bank[bank];
        int from = Math.min(mem.length, ptr * 2);
        return Arrays.copyOfRange(mem, from, Math.min(mem.length, from + cnt * 2));
    }

    private char[] read(Tag t, long password, int bank, int ptr, int cnt) {
        if (t == null) {
            return fail(lastError);
        }
        int state = state(t, password);
        if (state < 0) {
            return fail(ERR_PASSWORD);
        }
        if (bank < 0 || bank > 3) {
            return fail(ERR_PARAMETER);
        }
        int words = t.bank[bank].length / 2;
        if (cnt == 0) {
            cnt = words - ptr;
        }
        if (ptr < 0 || cnt <= 0 || ptr + cnt > words) {
            return fail(ERR_OVERRUN);
        }
        for (int w = ptr; bank == RESERVED && w < ptr + cnt; w++) {
            int p = pair(t, bank, w);
            if (p == 3 || (p == 2 && state < 1)) {
                return fail(ERR_LOCKED);
            }
        }
        return ok(slice(t, bank, ptr, cnt));
    }

    private int write(Tag t, long password, int bank, int ptr, int cnt, byte[] data) {
        if (t == null) {
            return lastError;
        }
        int state = state(t, password);
        if (state < 0) {
            return error(ERR_PASSWORD);
        }
        if (bank < 0 || bank > 3 || data.length < cnt * 2) {
            return error(ERR_PARAMETER);
        }
        if (ptr < 0 || cnt <= 0 || ptr + cnt > t.bank[bank].length / 2) {
            return error(ERR_OVERRUN);
        }
        for (int w = ptr; w < ptr + cnt; w++) {
            int p = pair(t, bank, w);
            if (p == 3 || (p == 2 && state < 1) || (bank == USER && (t.userPermalock >> w & 1) == 1)) {
                return error(ERR_LOCKED);
            }
        }
        System.arraycopy(data, 0, t.bank[bank], ptr * 2, cnt * 2);
        return 0;
    }

    /** Applies a Gen2 lock payload: mask in bits 19-10, action in bits 9-0. */
    private int lock(Tag t, long password, int payload) {
        if (t == null) {
            return lastError;
        }
        if (state(t, password) < 1) {
            return error(ERR_PASSWORD);
        }
        int mask = (payload >> 10) & 0x3FF;
        int action = payload & 0x3FF;
        for (int s = 0; s < 10; s += 2) {
            int m = (mask >> s) & 3;
            if (m != 0 && ((t.lock >> s) & 1) == 1 && (((t.lock ^ action) >> s) & m) != 0) {
                return error(ERR_LOCKED);
            }
        }
        t.lock = (t.lock & ~mask) | (action & mask);
        return 0;
    }

    private int kill(Tag t, long password) {
        if (t == null) {
            return lastError;
        }
        long killPassword = word32(t.bank[RESERVED], 0);
        if (killPassword == 0 || killPassword != password) {
            return error(ERR_PASSWORD);
        }
        t.killed = true;
        return 0;
    }

    /** The data a tag adds to its EPC in the current inventory mode. */
    private byte[] inventoryData(Tag t) {
        byte[] custom = customInventoryData(t);
        if (custom != null) {
            return custom;
        }
        int[] a = invAddrLength;
        if (invByAddrLength) {
            switch (invMode) {
                case 1:
                    return slice(t, TID, a[0], a[1]);
                case 2:
                    return concat(slice(t, TID, a[0], a[1]), slice(t, USER, a[2], a[3]));
                case 3:
                    return concat(slice(t, USER, a[0], a[1]), slice(t, RESERVED, a[2], a[3]));
                default:
                    return fastId != 0 ? slice(t, TID, 0, 6) : new byte[0];
            }
        }
        boolean reservedReadable = pair(t, RESERVED, 0) < 2 && pair(t, RESERVED, 2) < 2 || state(t, invPassword) == 1;
        switch (invMode) {
            case 1:
                return slice(t, TID, 0, 6);
            case 2:
            case 3:
                return concat(slice(t, TID, 0, 6), slice(t, USER, invOffset, invLength));
            case 4:
                return concat(slice(t, TID, 0, 6), reservedReadable ? slice(t, RESERVED, invOffset, invLength) : new byte[0]);
            case 10:
            case 14:
                return reservedReadable ? slice(t, RESERVED, invOffset, invLength) : new byte[0];
            case 11:
                return slice(t, EPC, invOffset, invLength);
            case 12:
                return slice(t, TID, invOffset, invLength);
            case 13:
                return slice(t, USER, invOffset, invLength);
            default:
                return fastId != 0 ? slice(t, TID, 0, 6) : new byte[0];
        }
    }

    private int antennaOf(Tag t) {
        List<Integer> enabled = new ArrayList<>();
        for (int i = 0; i < 16; i++) {
            if ((antennaMask >> i & 1) == 1) {
                enabled.add(i + 1);
            }
        }
        return enabled.get(tags.indexOf(t) % enabled.size());
    }

    /**
     * A tag record: [n][PC+EPC (n bytes)][data length, 2 bytes][data][RSSI, 2 bytes][antenna, 2
     * bytes low first]. The RSSI is 0xFFFF minus tenths of a dBm below 0. extra 1 adds the
     * frequency point (3 bytes, kHz), extra 2 the phase (2 bytes).
     */
    private byte[] record(Tag t, int extra) {
        byte[] pcEpc = t.pcEpc();
        byte[] data = inventoryData(t);
        if (extra == 1) {
            int khz = hopKHz > 0 ? hopKHz : frequencyMode == 0 ? 840125 : frequencyMode == 2 ? 865700
                    : frequencyMode == 4 ? 902750 : 920125;
            data = concat(data, new byte[]{(byte) (khz >> 16), (byte) (khz >> 8), (byte) khz});
        } else if (extra == 2) {
            int phase = (t.rssi * 7) & 0x7F;
            data = concat(data, new byte[]{(byte) (phase >> 8), (byte) phase});
        }
        int ant = antennaOf(t);
        int tenths = Math.max(200, Math.min(990, t.rssi + (30 - antPower[ant - 1]) * 10 + (t.shortRange ? 200 : 0)));
        int raw = 0xFFFF - tenths;
        byte[] r = new byte[pcEpc.length + data.length + 7];
        r[0] = (byte) pcEpc.length;
        System.arraycopy(pcEpc, 0, r, 1, pcEpc.length);
        int i = pcEpc.length + 1;
        r[i++] = (byte) (data.length >> 8);
        r[i++] = (byte) data.length;
        System.arraycopy(data, 0, r, i, data.length);
        i += data.length;
        r[i++] = (byte) (raw >> 8);
        r[i++] = (byte) raw;
        r[i++] = (byte) ant;
        r[i] = (byte) (ant >> 8);
        return tamperAlarm(r);
    }

    private static int extra(int p1, int p2) {
        return p1 == 0xFF ? (p2 == 0xFE ? 1 : p2 == 0xFF ? 2 : 0) : 0;
    }

    /** The next tag answer of a running inventory; the field answers a round every 50 ms. */
    private synchronized Tag nextAnswer() {
        if (received.isEmpty() && inventorying && System.currentTimeMillis() >= nextRound) {
            received.addAll(inField());
            nextRound = System.currentTimeMillis() + 50;
        }
        return received.isEmpty() ? null : received.remove(0);
    }

    public int UHFInit(String deviceName) {
        uhfPowered = true;
        return 0;
    }

    public int UHFFree(String deviceName) {
        uhfPowered = false;
        UHFCloseAndDisconnect();
        return 0;
    }

    public int UHFOpenAndConnect(String uart) {
        uhfOpen = true;
        return 0;
    }

    public synchronized int UHFCloseAndDisconnect() {
        uhfOpen = false;
        inventorying = false;
        received.clear();
        return 0;
    }

    /** The module's baud-rate code, 2 or 3 (RFIDWithUHFUART passes no other). */
    public int UHFSetBaudRate(int baudRate) {
        if (closed()) {
            return ERR_STATE;
        }
        if (baudRate != 2 && baudRate != 3) {
            return error(ERR_PARAMETER);
        }
        uhfBaudRate = baudRate;
        return 0;
    }

    public int UHFGetBaudRate() {
        return uhfBaudRate;
    }

    public int UHFSetDebug(int debug) {
        uhfDebug = debug;
        return 0;
    }

    /** The permission check of the module: the stand-in grants no key. */
    public int UHFVerify(Context context, String key) {
        return -1;
    }

    public char[] UHFGetHwType() {
        return closed() ? fail(ERR_STATE) : ok("V1.2.0".getBytes());
    }

    public char[] UHFGetHardwareVersionType() {
        return closed() ? fail(ERR_STATE) : ok("HW1.0".getBytes());
    }

    /** Module temperature as [0, high, low] in hundredths of a degree. */
    public char[] GetTemperature() {
        return closed() ? fail(ERR_STATE) : new char[]{0, 3150 >> 8, 3150 & 0xFF};
    }

    public byte[] UHFVerifyVoltage() {
        return new byte[]{0, 3700 >> 8, (byte) (3700 & 0xFF)};
    }

    public int GetLastError() {
        return lastError;
    }

    /** Restores the module settings; answers 1 on success. */
    public int FactoryReset() {
        if (closed()) {
            return ERR_STATE;
        }
        uhfDefaults();
        return 1;
    }

    public int UHFSetPower(char power) {
        if (closed()) {
            return ERR_STATE;
        }
        if (power < 1 || power > 33) {
            return error(ERR_PARAMETER);
        }
        Arrays.fill(antPower, power);
        return 0;
    }

    /** [0, power in dBm]. */
    public char[] UHFGetPower() {
        return closed() ? fail(ERR_STATE) : new char[]{0, (char) antPower[0]};
    }

    public int UHFSetPowerOnDynamic(char distance) {
        if (closed()) {
            return ERR_STATE;
        }
        dynamicDistance = distance;
        return 0;
    }

    public int UHFSetFrequency_EX(char mode) {
        if (closed()) {
            return ERR_STATE;
        }
        if (mode > 9) {
            return error(ERR_PARAMETER);
        }
        frequencyMode = mode;
        return 0;
    }

    /** [0, region code]. */
    public char[] UHFGetFrequency_Ex() {
        return closed() ? fail(ERR_STATE) : new char[]{0, (char) frequencyMode};
    }

    /** Fixes the carrier at kHz (0 hops over the region again). */
    public int R2000_FreHopSet(int kHz) {
        if (closed()) {
            return ERR_STATE;
        }
        hopKHz = kHz;
        return 0;
    }

    public int UHFSetProtocolType(int type) {
        if (closed()) {
            return ERR_STATE;
        }
        protocol = type;
        return 0;
    }

    /** [0, 1, protocol]. */
    public char[] UHFGetProtocolType() {
        return closed() ? fail(ERR_STATE) : new char[]{0, 1, (char) protocol};
    }

    public int UHFSetRFLink(char mode) {
        if (closed()) {
            return ERR_STATE;
        }
        rfLink = mode;
        return 0;
    }

    /** [0, link profile]. */
    public byte[] UHFGetRFLink() {
        return closed() ? new byte[]{ERR_STATE} : new byte[]{0, (byte) rfLink};
    }

    public int UHFSetCW(char setting) {
        if (closed()) {
            return ERR_STATE;
        }
        cw = setting;
        return 0;
    }

    /** [0, cw]. */
    public char[] UHFGetCW() {
        return closed() ? fail(ERR_STATE) : new char[]{0, (char) cw};
    }

    public int UHFSetFastID(char open) {
        if (closed()) {
            return ERR_STATE;
        }
        fastId = open;
        return 0;
    }

    public int UHFGetFastId() {
        return closed() ? -1 : fastId;
    }

    public int UHFSetTagFocus(char open) {
        if (closed()) {
            return ERR_STATE;
        }
        tagFocus = open;
        return 0;
    }

    public int UHFGetTagFocus() {
        return closed() ? -1 : tagFocus;
    }

    /** Fast inventory (kind 0) or LBT (kind 2): (value, 1, 0) and (value, 0, 2). */
    public int UHFSetFastInventoryMode(int value, int a, int kind) {
        if (closed()) {
            return ERR_STATE;
        }
        fastInventory[kind % 3] = value;
        return 0;
    }

    /** The five-argument form: (0, value, kind, 0, 0). */
    public int UHFSetFastInventoryMode(int a, int value, int kind, int b, int c) {
        return UHFSetFastInventoryMode(value, a, kind);
    }

    /** [0, value] of kind 0 (fast inventory) or 2 (LBT). */
    public char[] UHFGetFastInventoryMode(int kind, int b) {
        return closed() ? fail(ERR_STATE) : new char[]{0, (char) fastInventory[kind % 3]};
    }

    public int SetGen2(char target, char action, char t, char q, char startQ, char minQ, char maxQ, char dr,
                       char coding, char p, char sel, char session, char g, char linkFrequency) {
        if (closed()) {
            return ERR_STATE;
        }
        char[] v = {target, action, t, q, startQ, minQ, maxQ, dr, coding, p, sel, session, g, linkFrequency};
        System.arraycopy(v, 0, gen2, 0, v.length);
        return 0;
    }

    /** [0, 14, the values in SetGen2 order]. */
    public char[] GetGen2() {
        if (closed()) {
            return fail(ERR_STATE);
        }
        char[] c = new char[16];
        c[1] = 14;
        System.arraycopy(gen2, 0, c, 2, 14);
        return c;
    }

    public int UHFSetEPCUserMode(char mode, int offset, int length, int reserved) {
        return UHFSetEPCUserMode(mode, offset, length, reserved, 0);
    }

    /** Inventory mode with the offset and length (words) of its bank and the access password. */
    public int UHFSetEPCUserMode(char mode, int offset, int length, int reserved, int password) {
        if (closed()) {
            return ERR_STATE;
        }
        invMode = mode;
        invOffset = offset;
        invLength = length;
        invPassword = password;
        invByAddrLength = false;
        return 0;
    }

    /** [0, 3, mode, offset, length]. */
    public char[] UHFGetEPCTIDUSERMode() {
        return closed() ? fail(ERR_STATE) : new char[]{0, 3, (char) invMode, (char) invOffset, (char) invLength};
    }

    /** Inventory mode with two address/length pairs: TID then USER (mode 3: USER then RESERVED). */
    public int UHFSetEPCTIDUSERAddrLength(char mode, char addr1, char len1, char addr2, char len2) {
        if (closed()) {
            return ERR_STATE;
        }
        invMode = mode;
        invAddrLength[0] = addr1;
        invAddrLength[1] = len1;
        invAddrLength[2] = addr2;
        invAddrLength[3] = len2;
        invByAddrLength = true;
        return 0;
    }

    /** [0, 5, mode, addr1, len1, addr2, len2]. */
    public char[] UHFGetEPCTIDUSERAddrLength() {
        int[] a = invAddrLength;
        return closed() ? fail(ERR_STATE)
                : new char[]{0, 5, (char) invMode, (char) a[0], (char) a[1], (char) a[2], (char) a[3]};
    }

    /** Select filter on a bank (bit pointer and bit length); a length of 0 clears the filters. */
    public int UHFSetFilter_Ex(char save, char bank, int ptr, int len, char[] data) {
        if (closed()) {
            return ERR_STATE;
        }
        filters.clear();
        if (len > 0) {
            byte[] d = bytes(data);
            byte[] f = Arrays.copyOf(new byte[]{(byte) bank, (byte) (ptr >> 8), (byte) ptr, (byte) (len >> 8), (byte) len},
                    5 + d.length);
            System.arraycopy(d, 0, f, 5, d.length);
            filters.add(f);
        }
        return 0;
    }

    /** Starts the continuous inventory; (0xFF, 0xFE) adds the frequency point, (0xFF, 0xFF) the phase. */
    public synchronized int UHFInventory_EX_cnt(char p1, char p2, char p3) {
        if (closed()) {
            return ERR_STATE;
        }
        inventorying = true;
        inventoryExtra = extra(p1, p2);
        received.clear();
        nextRound = 0;
        return 0;
    }

    /** Starts the continuous inventory of temperature tags. */
    public int UHFInventoryTempTag(char op, char[] cycles) {
        int r = UHFInventory_EX_cnt((char) 0, (char) 0, (char) 0);
        if (r == 0) {
            inventoryExtra = TEMP_TAG_DATA;
        }
        return r;
    }

    public synchronized int UHFStopGet() {
        if (closed()) {
            return ERR_STATE;
        }
        inventorying = false;
        received.clear();
        return 0;
    }

    /** Copies the next tag record into buf and returns its length, or -1 when none is waiting. */
    public int UHFGetReceived_EX2(byte[] buf) {
        Tag t = nextAnswer();
        if (t == null) {
            return -1;
        }
        byte[] r = record(t, inventoryExtra);
        int n = Math.min(r.length, buf.length);
        System.arraycopy(r, 0, buf, 0, n);
        return n;
    }

    /** One tag: [0, length high, length low, record] with the record as in UHFGetReceived_EX2. */
    public char[] UHFInventorySingleEPCTIDUSER(int p1, int p2) {
        if (closed()) {
            return fail(ERR_STATE);
        }
        List<Tag> seen = inField();
        if (seen.isEmpty()) {
            return fail(ERR_NO_TAG);
        }
        byte[] r = record(seen.get(0), extra(p1, p2));
        if (tamperAlarmMode()) {
            return chars(r);
        }
        char[] c = new char[r.length + 3];
        c[1] = (char) (r.length >> 8);
        c[2] = (char) (r.length & 0xFF);
        for (int i = 0; i < r.length; i++) {
            c[i + 3] = (char) (r[i] & 0xFF);
        }
        return c;
    }

    /** One tag: [0, length, PC+EPC]. */
    public char[] UHFInventorySingle() {
        if (closed()) {
            return fail(ERR_STATE);
        }
        List<Tag> seen = inField();
        return seen.isEmpty() ? fail(ERR_NO_TAG) : ok(seen.get(0).pcEpc());
    }

    /** [0, byte count, data] of cnt words (0: to the end of the bank) from word ptr. */
    public char[] UHFReadData_Ex2(char[] pwd, char filterBank, int filterPtr, int filterLen, char[] filterData,
                                  char bank, int ptr, int cnt) {
        return read(target(filterBank, filterPtr, filterLen, filterData), word32(bytes(pwd), 0), bank, ptr, cnt);
    }

    public char[] UHFReadData(char[] pwd, char bank, char ptr, int cnt, char[] uii) {
        return read(byUii(uii), word32(bytes(pwd), 0), bank, ptr, cnt);
    }

    public int UHFWriteData_Ex2(char[] pwd, char filterBank, int filterPtr, int filterLen, char[] filterData,
                                char bank, int ptr, int cnt, char[] data) {
        return write(target(filterBank, filterPtr, filterLen, filterData), word32(bytes(pwd), 0), bank, ptr, cnt, bytes(data));
    }

    public int UHFWriteData(char[] pwd, char bank, int ptr, char cnt, char[] uii, char[] data) {
        return write(byUii(uii), word32(bytes(pwd), 0), bank, ptr, cnt, bytes(data));
    }

    public int UHFBlockWriteData(char[] pwd, char filterBank, int filterPtr, int filterLen, char[] filterData,
                                 char bank, int ptr, int cnt, char[] data) {
        return UHFWriteData_Ex2(pwd, filterBank, filterPtr, filterLen, filterData, bank, ptr, cnt, data);
    }

    public int UHFEraseDataEx(char[] pwd, char filterBank, int filterPtr, char filterLen, char[] filterData,
                              char bank, int ptr, int cnt) {
        return write(target(filterBank, filterPtr, filterLen, filterData), word32(bytes(pwd), 0), bank, ptr, cnt,
                new byte[Math.max(0, cnt) * 2]);
    }

    /** lockCode holds the 20-bit Gen2 lock payload (3 bytes, high first). */
    public int UHFLockMemEx(char[] pwd, char filterBank, int filterPtr, int filterLen, char[] filterData, char[] lockCode) {
        return lock(target(filterBank, filterPtr, filterLen, filterData), word32(bytes(pwd), 0),
                (int) word32(new byte[]{0, (byte) lockCode[0], (byte) lockCode[1], (byte) lockCode[2]}, 0));
    }

    public int UHFLockMem(char[] pwd, char[] lockCode, char[] uii) {
        return lock(byUii(uii), word32(bytes(pwd), 0),
                (int) word32(new byte[]{0, (byte) lockCode[0], (byte) lockCode[1], (byte) lockCode[2]}, 0));
    }

    /** Write-locks the EPC bank: [status]. */
    public char[] UHFLockMemSingle(char[] pwd, char[] uii) {
        return new char[]{(char) lock(byUii(uii), word32(bytes(pwd), 0), 0x8020)};
    }

    public int UHFKillTagEx(char[] killPwd, char filterBank, int filterPtr, int filterLen, char[] filterData) {
        return kill(target(filterBank, filterPtr, filterLen, filterData), word32(bytes(killPwd), 0));
    }

    public int UHFKillTag(char[] killPwd, char[] uii) {
        return kill(byUii(uii), word32(bytes(killPwd), 0));
    }

    /** Kill with a zero password, which a tag refuses: [status]. */
    public char[] UHFKillTagSingle(char[] uii) {
        return new char[]{(char) kill(byUii(uii), 0)};
    }

    /**
     * BlockPermalock of USER words (one block a word, 16 blocks a range unit): readLock 0 reads the
     * lock bits [0, length, mask bytes], 1 permalocks the blocks set in mask.
     */
    public char[] UHFBlockPermalock_Ex(char[] pwd, char filterBank, int filterPtr, int filterLen, char[] filterData,
                                       char readLock, char bank, int blockPtr, char blockRange, byte[] mask) {
        Tag t = target(filterBank, filterPtr, filterLen, filterData);
        if (t == null) {
            return fail(lastError);
        }
        if (bank != USER) {
            return fail(ERR_PARAMETER);
        }
        byte[] bits = new byte[Math.max(2, blockRange * 2)];
        for (int i = 0; i < blockRange * 16; i++) {
            int word = blockPtr * 16 + i;
            if (readLock == 0) {
                if (word < 32 && (t.userPermalock >> word & 1) == 1) {
                    bits[i / 8] |= (byte) (0x80 >> (i % 8));
                }
            } else if (i / 8 < mask.length && (mask[i / 8] >> (7 - i % 8) & 1) == 1) {
                if (state(t, word32(bytes(pwd), 0)) < 1) {
                    return fail(ERR_PASSWORD);
                }
                if (word < 32) {
                    t.userPermalock |= 1 << word;
                }
            }
        }
        return readLock == 0 ? ok(bits) : ok(new byte[0]);
    }

    /** Checks that the bits of the bank from ptr (bits) read as data. */
    public int UHFMarginRead(char[] pwd, char filterBank, int filterPtr, int filterLen, char[] filterData,
                             char bank, int ptr, char len, char[] data) {
        Tag t = target(filterBank, filterPtr, filterLen, filterData);
        if (t == null) {
            return lastError;
        }
        if (state(t, word32(bytes(pwd), 0)) < 0) {
            return error(ERR_PASSWORD);
        }
        return matches(t, bank, ptr, len, bytes(data)) ? 0 : error(ERR_PARAMETER);
    }

    /** A tag in protected mode no longer answers an inventory; short range weakens its answer. */
    public int UHFProtectedModeAndShortRangeMode(char[] pwd, char filterBank, int filterPtr, int filterLen,
                                                 char[] filterData, char protect, char shortRange) {
        Tag t = target(filterBank, filterPtr, filterLen, filterData);
        if (t == null) {
            return lastError;
        }
        if (state(t, word32(bytes(pwd), 0)) < 1) {
            return error(ERR_PASSWORD);
        }
        t.protectedMode = protect != 0;
        t.shortRange = shortRange != 0;
        return 0;
    }

    /**
     * Raw module commands; the reply starts with 1 on success. 0x64/0x66 set and get the fast
     * inventory CR, 0x36/0x38 the TX boost, 0x6E sets the filters, 0x8E authenticates a tag.
     */
    public int UHFUnvarnishedTransmission(byte[] send, int len, byte[] recv, int[] recvLen) {
        if (closed()) {
            return ERR_STATE;
        }
        byte[] reply;
        switch (send[0] & 0xFF) {
            case 0x64:
                passThroughSettings.put(0x66, send[2]);
                reply = new byte[]{1};
                break;
            case 0x36:
                passThroughSettings.put(0x38, send[1]);
                reply = new byte[]{1};
                break;
            case 0x66:
            case 0x38:
                Byte v = passThroughSettings.get(send[0] & 0xFF);
                reply = new byte[]{1, v == null ? 0 : v};
                break;
            case 0x6E:
                filters.clear();
                for (int i = 2; i + 5 <= len; ) {
                    int bits = (send[i + 3] & 0xFF) << 8 | (send[i + 4] & 0xFF);
                    int end = Math.min(len, i + 5 + (bits + 7) / 8);
                    if (bits > 0) {
                        filters.add(Arrays.copyOfRange(send, i, end));
                    }
                    i = end;
                }
                reply = new byte[]{1};
                break;
            case 0x8E:
                List<Tag> seen = inField();
                if (seen.isEmpty() || len < 15 || state(seen.get(0), word32(send, 1)) < 0) {
                    reply = new byte[]{0};
                    break;
                }
                byte[] tid = seen.get(0).bank[TID];
                reply = new byte[4 + 16];
                reply[0] = 1;
                reply[3] = 8;
                for (int i = 0; i < 16; i++) {
                    reply[4 + i] = (byte) (tid[i % tid.length] ^ send[len - 10 + i % 10]);
                }
                break;
            default:
                reply = new byte[]{0};
        }
        System.arraycopy(reply, 0, recv, 0, Math.min(reply.length, recv.length));
        recvLen[0] = reply.length;
        return 0;
    }

    public int UHFJump2Boot() {
        return UHFToBoot(1);
    }

    public int UHFToBoot(int type) {
        if (closed()) {
            return ERR_STATE;
        }
        bootMode = true;
        return 0;
    }

    public int UHFStartUpdate() {
        if (!bootMode) {
            return error(ERR_STATE);
        }
        updating = true;
        updateBytes = 0;
        return 0;
    }

    public int UHFUpdating(byte[] data, int len) {
        if (!updating) {
            return error(ERR_STATE);
        }
        updateBytes += len;
        return 0;
    }

    public int UHFStopUpdate() {
        if (!updating) {
            return error(ERR_STATE);
        }
        updating = false;
        bootMode = false;
        return 0;
    }

    /** Enables antennas: state[0] bits are ANT9-16, state[1] bits ANT1-8. */
    public int UHFSetANT(byte save, byte[] state) {
        if (closed()) {
            return ERR_STATE;
        }
        antennaMask = (state[0] & 0xFF) << 8 | (state[1] & 0xFF);
        return 0;
    }

    public int UHFGetANT(byte[] state) {
        if (closed()) {
            return ERR_STATE;
        }
        state[0] = (byte) (antennaMask >> 8);
        state[1] = (byte) antennaMask;
        return 0;
    }

    public int UHFSetANTPower(int save, int ant, int readPower, int writePower) {
        if (closed()) {
            return ERR_STATE;
        }
        if (ant < 1 || ant > 16 || readPower < 1 || readPower > 33) {
            return error(ERR_PARAMETER);
        }
        antPower[ant - 1] = readPower;
        return 0;
    }

    /** Entries [antenna, read power, write power] for ANT1-8; len[0] is the byte count. */
    public int UHFGetANTPower(byte[] buffer, int[] len) {
        if (closed()) {
            return ERR_STATE;
        }
        for (int i = 0; i < 8; i++) {
            buffer[3 * i] = (byte) (i + 1);
            buffer[3 * i + 1] = (byte) antPower[i];
            buffer[3 * i + 2] = (byte) antPower[i];
        }
        len[0] = 24;
        return 0;
    }

    public int UHFSetANTWorkTime(byte ant, byte save, int time) {
        if (closed()) {
            return ERR_STATE;
        }
        if (ant < 1 || ant > 16) {
            return error(ERR_PARAMETER);
        }
        antWorkTime[ant - 1] = time;
        return 0;
    }

    public int UHFGetANTWorkTime(byte ant, int[] time) {
        if (closed()) {
            return ERR_STATE;
        }
        if (ant < 1 || ant > 16) {
            return error(ERR_PARAMETER);
        }
        time[0] = antWorkTime[ant - 1];
        return 0;
    }

    private final Map<Integer, Integer> leds = new HashMap<>();

    public int UHFLedOnOff(String deviceName, int led, int value) {
        leds.put(led, value);
        return 0;
    }

    // ---- area: custom ----

    // The custom chips of the field. Every tag is a sensor tag, with its calibration in USER
    // words 8-11 (CRC, code1 12 bits, temp1 11 bits, code2 12 bits, temp2 11 bits, version 2
    // bits; temperatures in tenths of a degree plus 800), and a tamper word, RESERVED word 5 and
    // USER word 32 (0 while its loop is closed; the third tag's loop is open). The first tag is
    // also a battery-assisted temperature logger and the second an authentication chip: in
    // inventory mode 3 with no USER area each adds its own answer after the TID.
    private static final int LOGGER = 0, AUTHENTICATOR = 1;
    // inventoryExtra of a temperature-tag inventory; inventory mode of the EPC+two areas mode.
    private static final int TEMP_TAG_DATA = 3, TWO_AREAS = 0x40;
    // Per logging tag: start (ms), interval (minutes), stop (ms, 0 while logging).
    private final Map<Tag, long[]> logs = new HashMap<>();
    private final int[] twoAreas = new int[6];
    private int challenge;

    {
        long calibration = 1000L << 36 | 1050L << 25 | 2000L << 13 | 1650L << 2;
        for (Tag t : tags) {
            t.bank[RESERVED] = Arrays.copyOf(t.bank[RESERVED], 12);
            t.bank[USER] = Arrays.copyOf(t.bank[USER], 66);
            for (int i = 0; i < 6; i++) {
                t.bank[USER][18 + i] = (byte) (calibration >> (40 - 8 * i));
            }
        }
        tags.get(2).bank[RESERVED][11] = 1;
        tags.get(2).bank[USER][65] = 1;
    }

    /** The tag with the given chip, if the filter (bank, bit address, bit length) selects it. */
    private Tag chip(int kind, int bank, int ptr, int len, byte[] data) {
        if (closed()) {
            return null;
        }
        Tag t = tags.get(kind);
        if (!t.killed && matches(t, bank, ptr, len, data == null ? new byte[0] : data)) {
            return t;
        }
        lastError = ERR_NO_TAG;
        return null;
    }

    public int UHFInitRegFile(char bank, int ptr, int len, byte[] data) {
        return chip(LOGGER, bank, ptr, len, data) == null ? lastError : 0;
    }

    public int UHFReadTagTemp(char bank, int ptr, int len, byte[] data, float[] temperature) {
        Tag t = chip(LOGGER, bank, ptr, len, data);
        if (t == null) {
            return lastError;
        }
        temperature[0] = t.temperature;
        return 0;
    }

    /** The logger's battery voltage. */
    public int UHFReadTagVoltage(int bank, int ptr, int len, byte[] data, float[] voltage) {
        if (chip(LOGGER, bank, ptr, len, data) == null) {
            return lastError;
        }
        voltage[0] = 3.0f;
        return 0;
    }

    /** Starts logging a sample every interval minutes, the first one at once. */
    public int UHFStartLogging(int bank, int ptr, int len, byte[] data, float limit1, float limit2, int interval, int count) {
        Tag t = chip(LOGGER, bank, ptr, len, data);
        if (t == null) {
            return lastError;
        }
        logs.put(t, new long[]{System.currentTimeMillis(), Math.max(1, interval), 0});
        return 0;
    }

    public int UHFStopLogging(int bank, int ptr, int len, byte[] data, long logId) {
        Tag t = chip(LOGGER, bank, ptr, len, data);
        if (t == null) {
            return lastError;
        }
        long[] log = logs.get(t);
        if (log == null || log[2] != 0) {
            return error(ERR_STATE);
        }
        log[2] = System.currentTimeMillis();
        return 0;
    }

    /** 0x1000 while logging, 0x0800 once logging was stopped, 0 before any logging. */
    private int loggerState(Tag t) {
        long[] log = logs.get(t);
        return log == null ? 0 : log[2] == 0 ? 0x1000 : 0x0800;
    }

    /** The tag state bits, with bit 0 set for a tag that answered. */
    public int UHFCheckOpMode(int bank, int ptr, int len, byte[] data) {
        Tag t = chip(LOGGER, bank, ptr, len, data);
        return t == null ? -lastError : 1 | loggerState(t);
    }

    /** The logged samples from index on; remain gets the number left after them. */
    public int UHFReadMultiTemp(int bank, int ptr, int len, byte[] data, int index, int count, int[] remain,
                                int[] got, float[] temperatures) {
        Tag t = chip(LOGGER, bank, ptr, len, data);
        if (t == null) {
            return lastError;
        }
        long[] log = logs.get(t);
        long samples = log == null ? 0
                : 1 + ((log[2] == 0 ? System.currentTimeMillis() : log[2]) - log[0]) / 60000 / log[1];
        int n = (int) Math.max(0, Math.min(Math.min(count, temperatures.length), samples - index));
        Arrays.fill(temperatures, 0, n, t.temperature);
        remain[0] = (int) Math.max(0, samples - index - n);
        got[0] = n;
        return 0;
    }

    /** 22 bytes: shortened TID (TID bytes 6-11), response (8), message (8). */
    public byte[] UHFAuthenticateCommon(int password, int filterBank, int filterPtr, byte[] filterData, int filterLen,
                                        int keyId, byte[] message) {
        Tag t = chip(AUTHENTICATOR, filterBank, filterPtr, filterLen, filterData);
        if (t == null || message == null || message.length == 0 || state(t, password) < 0) {
            return null;
        }
        byte[] tid = t.bank[TID];
        byte[] r = new byte[22];
        System.arraycopy(tid, 6, r, 0, 6);
        for (int i = 0; i < 8; i++) {
            r[6 + i] = (byte) (tid[i] ^ message[i % message.length] ^ keyId);
            r[14 + i] = i < message.length ? message[i] : 0;
        }
        return r;
    }

    /** What the chips add in the custom inventory modes; null in the other modes. */
    private byte[] customInventoryData(Tag t) {
        if (inventorying && inventoryExtra == TEMP_TAG_DATA) {
            // calibration, sensor code, on-chip RSSI code, temperature code
            int code = temperatureCode(t);
            int rssi = 31 - t.rssi / 40;
            return concat(slice(t, USER, 8, 4), new byte[]{0, (byte) (t.rssi / 10), (byte) (rssi >> 8), (byte) rssi,
                    (byte) (code >> 8), (byte) code});
        }
        if (invByAddrLength) {
            return null;
        }
        if (invMode == 3) {
            if (invLength > 0) {
                return slice(t, USER, invOffset, invLength);
            }
            byte[] tid = slice(t, TID, 0, 6);
            if (t == tags.get(LOGGER)) {
                // temperature in quarter degrees (10 bits) and the state, both low byte first
                int q = Math.round(t.temperature * 4) & 0x3FF;
                int s = loggerState(t);
                return concat(tid, new byte[]{(byte) q, (byte) (q >> 8), (byte) s, (byte) (s >> 8)});
            }
            if (t == tags.get(AUTHENTICATOR)) {
                // shortened TID (TID bytes 4-11), response (8) and the challenge message (6)
                byte[] a = new byte[22];
                System.arraycopy(t.bank[TID], 4, a, 0, 8);
                challenge++;
                for (int i = 0; i < 6; i++) {
                    a[16 + i] = (byte) (challenge >> (8 * (i % 4)));
                }
                for (int i = 0; i < 8; i++) {
                    a[8 + i] = (byte) (t.bank[TID][i] ^ a[16 + i % 6]);
                }
                return concat(tid, a);
            }
            return tid;
        }
        if (invMode == TWO_AREAS) {
            boolean reservedReadable = pair(t, RESERVED, 0) < 2 && pair(t, RESERVED, 2) < 2 || state(t, invPassword) == 1;
            byte[] d = slice(t, TID, 0, 6);
            for (int i = 0; i < 6; i += 3) {
                if (twoAreas[i] != RESERVED || reservedReadable) {
                    d = concat(d, slice(t, twoAreas[i], twoAreas[i + 1], twoAreas[i + 2]));
                }
            }
            return d;
        }
        return null;
    }

    /** In mode 3 with a USER area: [0, length, record with a one-byte data length]. */
    private boolean tamperAlarmMode() {
        return invMode == 3 && invLength > 0 && !invByAddrLength;
    }

    private byte[] tamperAlarm(byte[] record) {
        if (!tamperAlarmMode()) {
            return record;
        }
        int n = record[0] & 0xFF;
        byte[] f = new byte[record.length + 1];
        f[1] = (byte) (record.length - 1);
        System.arraycopy(record, 0, f, 2, n + 1);
        System.arraycopy(record, n + 2, f, n + 3, record.length - n - 2);
        return f;
    }

    /** Writes a data block of a display element of the screen tag. */
    public int UHFWriteScreenBlock(byte[] epc, byte bank, int ptr, int len, byte[] filter, byte invWord, int element,
                                   int block, byte[] data) {
        Tag t = byUii(chars(epc));
        if (t == null) {
            return lastError;
        }
        if (!matches(t, bank, ptr, len, filter)) {
            return error(ERR_NO_TAG);
        }
        t.screen = data.clone();
        return 0;
    }

    static char[] chars(byte[] b) {
        char[] c = new char[b.length];
        for (int i = 0; i < b.length; i++) {
            c[i] = (char) (b[i] & 0xFF);
        }
        return c;
    }

    // Sensor tags: the codes are the tag's readings; the temperature code follows its calibration.
    private static char[] code(int value) {
        return new char[]{0, 2, (char) ((value >> 8) & 0xFF), (char) (value & 0xFF)};
    }

    private static int temperatureCode(Tag t) {
        long p = 0;
        for (int i = 18; i < 24; i++) {
            p = p << 8 | (t.bank[USER][i] & 0xFF);
        }
        int code1 = (int) (p >> 36) & 0xFFF, temp1 = (int) (p >> 25) & 0x7FF;
        int code2 = (int) (p >> 13) & 0xFFF, temp2 = (int) (p >> 2) & 0x7FF;
        return temp2 == temp1 ? code1 : code1 + Math.round((t.temperature * 10 + 800 - temp1) * (code2 - code1) / (temp2 - temp1));
    }

    public char[] UHFGetSensorCode(char[] epc, char pwd, char[] power) {
        Tag t = byUii(epc);
        return t == null ? fail(lastError) : code(t.rssi / 10);
    }

    public char[] UHFGetOnChipRSSI(char[] epc, char pwd, char[] power) {
        Tag t = byUii(epc);
        return t == null ? fail(lastError) : code(31 - t.rssi / 40);
    }

    public char[] UHFGetTempertureCode(char[] epc, char pwd, char[] power) {
        Tag t = byUii(epc);
        return t == null ? fail(lastError) : code(temperatureCode(t));
    }

    /** [0, 4, on-chip RSSI (2), temperature code (2)]. */
    public char[] UHFGetOnChipRSSIAndTempCode(char[] epc, char pwd, char[] power) {
        Tag t = byUii(epc);
        if (t == null) {
            return fail(lastError);
        }
        int rssi = 31 - t.rssi / 40;
        int temp = temperatureCode(t);
        return new char[]{0, 4, (char) (rssi >> 8), (char) (rssi & 0xFF), (char) (temp >> 8), (char) (temp & 0xFF)};
    }

    /** [0, 8, USER words 8-11]. */
    public char[] UHFGetCalibrationData(char[] epc, char pwd, char[] power) {
        Tag t = byUii(epc);
        return t == null ? fail(lastError) : ok(slice(t, USER, 8, 4));
    }

    public int UHFWriteCalibrationData(char[] epc, char pwd, char[] power, char[] data) {
        return write(byUii(epc), 0, USER, 8, Math.min(4, data.length / 2), bytes(data));
    }

    /** Starts the inventory of sensor tags whose frames carry the sensor code and TID. */
    public int UHFInventoryTempTag2(char pwd, char[] power) {
        return UHFInventory_EX_cnt((char) 0, (char) 0, (char) 0);
    }

    /** [n][PC+EPC][0][TID 8][sensor 2][temperature code 2][RSSI code 2][calibration 2][RSSI]. */
    public int UHFGetTempTagReceived(char[] buffer) {
        return tempTagFrame(buffer, true);
    }

    /** [n][PC+EPC][0][temperature code 2][RSSI code 2][calibration 2][RSSI]. */
    public int UHFGetTempTagReceived2(char[] buffer) {
        return tempTagFrame(buffer, false);
    }

    private int tempTagFrame(char[] buffer, boolean withTid) {
        Tag t = nextAnswer();
        if (t == null) {
            return -1;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] pcEpc = t.pcEpc();
        out.write(pcEpc.length);
        out.write(pcEpc, 0, pcEpc.length);
        out.write(0);
        if (withTid) {
            out.write(t.bank[TID], 0, 8);
            out.write(0);
            out.write(t.rssi / 10);
        }
        int temp = temperatureCode(t);
        int rssi = 31 - t.rssi / 40;
        out.write(temp >> 8);
        out.write(temp);
        out.write(rssi >> 8);
        out.write(rssi);
        out.write(t.bank[USER], 16, 2);
        out.write(0xFF - t.rssi / 10);
        byte[] frame = out.toByteArray();
        int n = Math.min(frame.length, buffer.length);
        for (int i = 0; i < n; i++) {
            buffer[i] = (char) (frame[i] & 0xFF);
        }
        return n;
    }

    /** EPC+TID inventory with two more areas (bank, word address, word count) and the access password. */
    public int UHFSetInventoryMode(int a, int password, int bank1, int start1, int length1, int bank2, int start2,
                                   int length2) {
        int r = UHFSetEPCUserMode((char) TWO_AREAS, 0, 0, 0, password);
        if (r == 0) {
            int[] v = {bank1, start1, length1, bank2, start2, length2};
            System.arraycopy(v, 0, twoAreas, 0, 6);
        }
        return r;
    }

    // ---- area: a4a8 ----

    // A serial path that names a Unix domain socket is a serial line to the reader stand-in
    // (stubs/com/rscja/stubs/reader) listening there; other paths stay loopback plugs.
    private final Map<Integer, SocketChannel> readerLinks = new HashMap<>();

    private static boolean isReaderSocket(String path) {
        try {
            return path != null && Files.readAttributes(Path.of(path), BasicFileAttributes.class).isOther();
        } catch (IOException | RuntimeException e) {
            return false;
        }
    }

    private int openReaderLink(String path, int fd) {
        try {
            SocketChannel channel = SocketChannel.open(UnixDomainSocketAddress.of(path));
            channel.configureBlocking(false);
            readerLinks.put(fd, channel);
            return fd;
        } catch (IOException e) {
            return -1;
        }
    }

    private int closeReaderLink(int fd) {
        try {
            readerLinks.remove(fd).close();
        } catch (IOException ignored) {
        }
        return 0;
    }

    private int sendReaderLink(int fd, byte[] data, int len) {
        try {
            ByteBuffer buffer = ByteBuffer.wrap(data, 0, len);
            while (buffer.hasRemaining()) {
                readerLinks.get(fd).write(buffer);
            }
            return len;
        } catch (IOException e) {
            return -1;
        }
    }

    private int receiveReaderLink(int fd, byte[] buffer, int len) {
        try {
            return Math.max(0, readerLinks.get(fd).read(ByteBuffer.wrap(buffer, 0, len)));
        } catch (IOException e) {
            return -1;
        }
    }

    // GPIO outputs (optocouplers, Wiegand lines, relays) by name: 1 high, 0 low.
    public final Map<String, Integer> outputs = new HashMap<>();
    private byte[] wiegandFrame;
    private final int connectedAntennas = 0x00FF;

    private int output(String name, int level) {
        outputs.put(name, level);
        return 0;
    }

    public int A4OptoCoupler3On(String deviceName) {
        return output("optocoupler3", 1);
    }

    public int A4OptoCoupler3Off(String deviceName) {
        return output("optocoupler3", 0);
    }

    public int A4OptoCoupler4On(String deviceName) {
        return output("optocoupler4", 1);
    }

    public int A4OptoCoupler4Off(String deviceName) {
        return output("optocoupler4", 0);
    }

    public int A4WgData0On(String deviceName) {
        return output("wgData0", 1);
    }

    public int A4WgData0Off(String deviceName) {
        return output("wgData0", 0);
    }

    public int A4WgData1On(String deviceName) {
        return output("wgData1", 1);
    }

    public int A4WgData1Off(String deviceName) {
        return output("wgData1", 0);
    }

    public int A8UhfOutput3On(String deviceName) {
        return output("output3", 1);
    }

    public int A8UhfOutput3Off(String deviceName) {
        return output("output3", 0);
    }

    public int A8UhfOutput4On(String deviceName) {
        return output("output4", 1);
    }

    public int A8UhfOutput4Off(String deviceName) {
        return output("output4", 0);
    }

    /** A Wiegand frame of 3 or 4 bytes. */
    public int WGSendData(String deviceName, byte[] data, int len) {
        if (len != 3 && len != 4) {
            return -1;
        }
        wiegandFrame = Arrays.copyOf(data, len);
        return 0;
    }

    /** The enabled antennas: state[0] bits are ANT9-16, state[1] bits ANT1-8. */
    public int UHFGetANTState(byte[] state) {
        return UHFGetANT(state);
    }

    /** The antennas plugged in, in the layout of UHFGetANTState. */
    public int UHFGetANTConnectState(byte[] state) {
        if (closed()) {
            return ERR_STATE;
        }
        state[0] = (byte) (connectedAntennas >> 8);
        state[1] = (byte) connectedAntennas;
        return 0;
    }

    // ---- area: urx ----

    // Reader settings kept by the module: beeper, work mode, network, trigger mode, relay.
    private int beep = 1;
    private int workMode;
    private final byte[] readerIp = {(byte) 192, (byte) 168, 1, 100};
    private final byte[] readerMask = {(byte) 255, (byte) 255, (byte) 255, 0};
    private final byte[] readerGateway = {(byte) 192, (byte) 168, 1, 1};
    private int readerPort = 8888;
    private final byte[] destIp = {(byte) 192, (byte) 168, 1, (byte) 200};
    private int destPort = 8899;
    private byte triggerDelayStart;
    private int triggerInterval;
    private int triggerDelayEnd;
    private byte triggerLevel;
    private final byte[] inputs = new byte[2];

    public int UHFSetBeep(int enable) {
        if (closed()) {
            return ERR_STATE;
        }
        beep = enable;
        return 0;
    }

    public int UHFGetBeep() {
        return closed() ? -1 : beep;
    }

    public int UHFSetWorkMode(byte mode) {
        if (closed()) {
            return ERR_STATE;
        }
        workMode = mode;
        return 0;
    }

    public int UHFGetWorkMode() {
        return closed() ? -1 : workMode;
    }

    public int UHFSetIp(byte[] ip, int port, byte[] mask, byte[] gateway) {
        if (closed()) {
            return ERR_STATE;
        }
        System.arraycopy(ip, 0, readerIp, 0, 4);
        System.arraycopy(mask, 0, readerMask, 0, 4);
        System.arraycopy(gateway, 0, readerGateway, 0, 4);
        readerPort = port;
        return 0;
    }

    public int UHFGetIp(byte[] ip, int[] port, byte[] mask, byte[] gateway) {
        if (closed()) {
            return ERR_STATE;
        }
        System.arraycopy(readerIp, 0, ip, 0, 4);
        System.arraycopy(readerMask, 0, mask, 0, 4);
        System.arraycopy(readerGateway, 0, gateway, 0, 4);
        port[0] = readerPort;
        return 0;
    }

    public int UHFSetDestIp(byte[] ip, int port) {
        if (closed()) {
            return ERR_STATE;
        }
        System.arraycopy(ip, 0, destIp, 0, 4);
        destPort = port;
        return 0;
    }

    public int UHFGetDestIP(byte[] ip, int[] port) {
        if (closed()) {
            return ERR_STATE;
        }
        System.arraycopy(destIp, 0, ip, 0, 4);
        port[0] = destPort;
        return 0;
    }

    public int UHFSetTriggerWorkModePara(byte delayStart, int interval, int delayEnd, byte level) {
        if (closed()) {
            return ERR_STATE;
        }
        triggerDelayStart = delayStart;
        triggerInterval = interval;
        triggerDelayEnd = delayEnd;
        triggerLevel = level;
        return 0;
    }

    public int UHFGetTriggerWorkModePara(byte[] delayStart, int[] interval, int[] delayEnd, byte[] level) {
        if (closed()) {
            return ERR_STATE;
        }
        delayStart[0] = triggerDelayStart;
        interval[0] = triggerInterval;
        delayEnd[0] = triggerDelayEnd;
        level[0] = triggerLevel;
        return 0;
    }

    /** Sets an output (1: the relay) to a level. */
    public int UHFSetIOControl(byte output, byte save, byte level) {
        if (closed()) {
            return ERR_STATE;
        }
        return output(output == 1 ? "relay" : "output" + output, level);
    }

    /** The levels of the two inputs. */
    public int UHFGetIoControl(byte[] levels) {
        if (closed()) {
            return ERR_STATE;
        }
        System.arraycopy(inputs, 0, levels, 0, Math.min(2, levels.length));
        return 0;
    }

    public int CW27UhfOutput1OnAndOff(String deviceName, int pin, int level) {
        return output("output" + pin, level);
    }

    public int CW127UHFLedOnOff(String deviceName, int pin, int led, int level) {
        return output("led" + pin + "." + led, level);
    }

    // ---- area: ble-usb ----

    // Where the fingerprint module's USB lines go: "uart", "usb", "fingerprint" or "host".
    private String fingerprintPort = "uart";
    private String usbRoute = "host";

    public int FingerprintSwitchUart(String deviceName) {
        fingerprintPort = "uart";
        return 0;
    }

    public int FingerprintSwitchUsb(String deviceName) {
        fingerprintPort = "usb";
        return 0;
    }

    public int UsbToFingerprint(String deviceName) {
        usbRoute = "fingerprint";
        return 0;
    }

    public int UsbToHost(String deviceName) {
        usbRoute = "host";
        return 0;
    }

    // ---- area: barcode ----

    // The 1D and 2D engines on the device UART decode the label in front of the scan window
    // (ScanWindow); an open engine with the window empty reads nothing (no bytes).
    private boolean barcode1DOpen;
    private boolean barcode2DOpen;
    private int barcodeTimeout = 5;

    /** Open, close and stop answer 1 on success. */
    public int Barcode_1D_Open(String deviceName, String uart, int baudrate) {
        barcode1DOpen = true;
        return 1;
    }

    public int Barcode_1D_Close(String deviceName) {
        barcode1DOpen = false;
        return 1;
    }

    public byte[] Barcode_1D_Scan(String deviceName) {
        return barcode1DOpen ? windowLabel() : null;
    }

    public int Barcode_1D_StopScan(String deviceName) {
        return barcode1DOpen ? 1 : 0;
    }

    public int Barcode_1D_SetTimeOut(int timeOut) {
        barcodeTimeout = timeOut;
        return 0;
    }

    public int Barcode_2D_Open(String deviceName, String uart, int baudrate) {
        barcode2DOpen = true;
        return 1;
    }

    public int Barcode_2D_Close(String deviceName) {
        barcode2DOpen = false;
        return 1;
    }

    public byte[] Barcode_2D_Scan(String deviceName) {
        return barcode2DOpen ? windowLabel() : null;
    }

    public int Barcode_2D_StopScan(String deviceName) {
        return barcode2DOpen ? 1 : 0;
    }

    public int Barcode_2D_SetTimeOut(int timeOut) {
        barcodeTimeout = timeOut;
        return 0;
    }

    public int Barcode_GetTimeOut() {
        return barcodeTimeout;
    }

    private static byte[] windowLabel() {
        byte[] label = com.rscja.stubs.barcode.ScanWindow.data();
        return label == null ? new byte[0] : label;
    }

    // ---- area: scanner-system ----

    private boolean scanLedReady;
    private boolean scanLedOn;

    public int ScanerLed_Init(String deviceName) {
        scanLedReady = true;
        return 0;
    }

    public int ScanerLed_Free(String deviceName) {
        scanLedReady = false;
        scanLedOn = false;
        return 0;
    }

    public int ScanerLed_On(String deviceName) {
        if (!scanLedReady) {
            return -1;
        }
        scanLedOn = true;
        return 0;
    }

    public int ScanerLed_Off(String deviceName) {
        if (!scanLedReady) {
            return -1;
        }
        scanLedOn = false;
        return 0;
    }

    // ---- area: fingerprint-printer ----

    // A finger lies on the sensor: its template and image are fixed. Templates are kept in
    // buffers and in the module's library by slot.
    private final Map<String, byte[]> fingerSlots = new TreeMap<>();
    private boolean fingerImage;
    private int fingerSecurityLevel = 3;

    private static byte[] fingerTemplate() {
        byte[] t = new byte[1024];
        for (int i = 0; i < t.length; i++) {
            t[i] = (byte) (i * 31 + 7);
        }
        return t;
    }

    private static byte[] fingerImageData(int size) {
        byte[] image = new byte[size];
        for (int i = 0; i < size; i++) {
            image[i] = (byte) ((i / 16 + i % 16) * 8);
        }
        return image;
    }

    /** A status-and-length reply of the FIPS and Morpho modules: status (4), length (4), data. */
    private static byte[] statusReply(int status, byte[] data) {
        byte[] r = new byte[8 + data.length];
        for (int i = 0; i < 4; i++) {
            r[i] = (byte) (status >> (8 * i));
            r[4 + i] = (byte) (data.length >> (8 * i));
        }
        System.arraycopy(data, 0, r, 8, data.length);
        return r;
    }

    private int librarySize(String prefix) {
        int n = 0;
        for (String k : fingerSlots.keySet()) {
            if (k.startsWith(prefix)) {
                n++;
            }
        }
        return n;
    }

    /** The slot of the TLK1NC module: where 0 is a buffer, 1 a flash page (low byte first). */
    private static String dajSlot(char where, char[] id) {
        return where == 0 ? "dajBuffer" + (int) id[0] : "dajPage" + (id[0] | id[1] << 8);
    }

    public int DAJFingerInit(String deviceName, String uart, int baudrate) {
        return 0;
    }

    public int DAJFingerFree(String deviceName) {
        fingerImage = false;
        return 0;
    }

    /** Answers 1 (> 0) when it took the image of the finger on the sensor. */
    public int DAJfingerGETImage() {
        fingerImage = true;
        return 1;
    }

    public int DAJfingerStoreChar(char where, char[] bufferId) {
        if (!fingerImage) {
            return 2;
        }
        fingerSlots.put(dajSlot(where, bufferId), fingerTemplate());
        return 0;
    }

    /** Compares two templates, each in a buffer or a page. */
    public int DAJfingerPKTemplate(char where1, char[] id1, char where2, char[] id2) {
        byte[] a = fingerSlots.get(dajSlot(where1, id1));
        return a != null && Arrays.equals(a, fingerSlots.get(dajSlot(where2, id2))) ? 0 : 8;
    }

    /** [0, 2, page low, page high] of the first page from start holding the buffer's template. */
    public char[] DAJfingerSearchTemplate(char[] bufferId, char[] start, char[] count) {
        byte[] t = fingerSlots.get(dajSlot((char) 0, bufferId));
        int first = start[0] | start[1] << 8;
        for (int page = first; t != null && page < first + (count[0] | count[1] << 8); page++) {
            if (Arrays.equals(t, fingerSlots.get("dajPage" + page))) {
                return new char[]{0, 2, (char) (page & 0xFF), (char) (page >> 8)};
            }
        }
        return new char[]{9};
    }

    /** [0, 4, template (1024)]. */
    public char[] DAJfingerUPTemplate(char where, char[] id) {
        byte[] t = fingerSlots.get(dajSlot(where, id));
        if (t == null) {
            return new char[]{1};
        }
        char[] c = new char[2 + t.length];
        c[1] = 4;
        System.arraycopy(chars(t), 0, c, 2, t.length);
        return c;
    }

    public int DAJfingerDOWNTemplate(char where, char[] id, char[] template) {
        fingerSlots.put(dajSlot(where, id), bytes(template));
        return 0;
    }

    public int DAJfingerDELTemplate(char where, char[] id) {
        return fingerSlots.remove(dajSlot(where, id)) != null ? 0 : 1;
    }

    public int DAJfingerCLEARTemplate() {
        fingerSlots.keySet().removeIf(k -> k.startsWith("dajPage"));
        return 0;
    }

    public int DAJfingerCLEARTemplateBuffer() {
        fingerSlots.keySet().removeIf(k -> k.startsWith("dajBuffer"));
        return 0;
    }

    public int DAJfingerGETTemplateCount() {
        return librarySize("dajPage");
    }

    public int DAJfingerGetBaudRate() {
        return 57600;
    }

    /** Copies the image (type 0 compressed, else a part of the raw image) and returns its length. */
    public int DAJfingerUPImage(byte type, byte[] buffer) {
        if (!fingerImage) {
            return -1;
        }
        byte[] image = fingerImageData(type == 0 ? 4096 : 8192);
        int n = Math.min(image.length, buffer.length);
        System.arraycopy(image, 0, buffer, 0, n);
        return n;
    }

    public int DAJfingerUPImageProgress() {
        return 100;
    }

    // The Morpho module: base of enrolled fingers by id, status replies as in statusReply.
    private final Map<String, String> morphoBase = new TreeMap<>();

    public int MorphoFingerInit(String deviceName, String uart, int baudrate) {
        return 0;
    }

    public int MorphoFingerFree(String deviceName) {
        return 0;
    }

    /** id and name come each with its length in the first char. */
    public int MorphoEnroll(char sequence, char[] id, char[] name, String imagePath, int saveImage) {
        morphoBase.put(new String(id, 1, id[0]), new String(name, 1, name[0]));
        return saveImage == 0 ? 0 : MorphoGrab(sequence, imagePath);
    }

    /** status (4), then the length and bytes of the id and of the name of the finger found. */
    public byte[] MorphoIdentify(char sequence) {
        if (morphoBase.isEmpty()) {
            return statusReply(-8, new byte[0]);
        }
        Map.Entry<String, String> e = morphoBase.entrySet().iterator().next();
        byte[] id = e.getKey().getBytes();
        byte[] name = e.getValue().getBytes();
        byte[] r = new byte[6 + id.length + name.length];
        r[4] = (byte) id.length;
        System.arraycopy(id, 0, r, 5, id.length);
        r[5 + id.length] = (byte) name.length;
        System.arraycopy(name, 0, r, 6 + id.length, name.length);
        return r;
    }

    public byte[] MorphoCapture(char sequence, char format) {
        return statusReply(0, fingerTemplate());
    }

    public byte[] MorphoCapturePKComp(char sequence, char format) {
        return statusReply(0, fingerTemplate());
    }

    public byte[] MorphoVerifyPKComp(char sequence, byte[] template, int len) {
        boolean same = template != null && Arrays.equals(Arrays.copyOf(template, Math.min(len, template.length)), fingerTemplate());
        return statusReply(same ? 0 : -8, new byte[0]);
    }

    public byte[] MorphoDescriptor() {
        return statusReply(0, "MSO 1300 E3".getBytes());
    }

    public byte[] MorphoPIDSN() {
        return statusReply(0, "SN0000000001".getBytes());
    }

    /** Saves the image of the finger to imagePath. */
    public int MorphoGrab(char sequence, String imagePath) {
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(imagePath)) {
            out.write(fingerImageData(256 * 360));
        } catch (java.io.IOException e) {
            return -1;
        }
        return 0;
    }

    public int MorphoFingerMessage() {
        return 0;
    }

    public int MorphoGetSecurityLevel() {
        return fingerSecurityLevel;
    }

    public int MorphoSetSecurityLevel(int level) {
        fingerSecurityLevel = level;
        return 0;
    }

    public int MorphoLoadKs(byte[] key) {
        return 0;
    }

    public int MorphoEraseAllBase() {
        morphoBase.clear();
        return 0;
    }

    public int MorphoCancel() {
        return 0;
    }

    public int MorphoStop() {
        return 0;
    }

    /** Where the fingerprint module and the USB lines are switched: "usb/fingerprint", "uart/host"... */
    public String fingerprintRoute() {
        return fingerprintPort + "/" + usbRoute;
    }

    // The FIPS module: stored fingers by id, application data, and the replies of the pending
    // command that PTResponseContinue hands out one by one.
    private byte[] fipsAppData = new byte[0];
    private final java.util.ArrayDeque<byte[]> fipsReplies = new java.util.ArrayDeque<>();

    private static byte[] le32(int v) {
        return new byte[]{(byte) v, (byte) (v >> 8), (byte) (v >> 16), (byte) (v >> 24)};
    }

    public int PTInit(String deviceName, String uart) {
        return 0;
    }

    public int PTExit(String deviceName) {
        return 0;
    }

    /** Replies: the template of the finger on the sensor. */
    public int PTCapture(char counter) {
        fingerImage = true;
        fipsReplies.clear();
        fipsReplies.add(statusReply(0, fingerTemplate()));
        return 0;
    }

    /** Replies: the image (256 x 360) in two parts (status 101), then status 0. */
    public int PTGrab(char counter) {
        fingerImage = true;
        byte[] image = fingerImageData(256 * 360);
        fipsReplies.clear();
        fipsReplies.add(statusReply(101, Arrays.copyOfRange(image, 0, image.length / 2)));
        fipsReplies.add(statusReply(101, Arrays.copyOfRange(image, image.length / 2, image.length)));
        fipsReplies.add(statusReply(0, new byte[0]));
        return 0;
    }

    public int PTGUICancel(char counter) {
        fipsReplies.clear();
        return 0;
    }

    /** Stores the finger on the sensor. Reply: status, template length, finger id, template. */
    public int PTEnroll(char counter) {
        byte[] t = fingerTemplate();
        int id = PTStoreFinger((byte) counter, t);
        fipsReplies.clear();
        fipsReplies.add(concat(concat(concat(le32(0), le32(t.length)), le32(id)), t));
        return 0;
    }

    public int PTStoreFinger(byte counter, byte[] template) {
        int id = librarySize("pt");
        fingerSlots.put("pt" + id, template.clone());
        return id;
    }

    /** Reply: the id of the stored finger matching the one on the sensor, else status 0x30. */
    public int PTVerifyALL(char counter) {
        fipsReplies.clear();
        for (Map.Entry<String, byte[]> e : fingerSlots.entrySet()) {
            if (e.getKey().startsWith("pt") && Arrays.equals(e.getValue(), fingerTemplate())) {
                fipsReplies.add(statusReply(0, le32(Integer.parseInt(e.getKey().substring(2)))));
                return 0;
            }
        }
        fipsReplies.add(statusReply(0x30, new byte[0]));
        return 0;
    }

    /** Reply: status 0 when the template is that of the finger on the sensor, else 0x30. */
    public int PTVerify(char counter, char[] template, int len) {
        boolean same = Arrays.equals(Arrays.copyOf(bytes(template), Math.min(len, template.length)), fingerTemplate());
        fipsReplies.clear();
        fipsReplies.add(statusReply(same ? 0 : 0x30, new byte[0]));
        return 0;
    }

    public int PTDeleteAllFingers(char counter) {
        fingerSlots.keySet().removeIf(k -> k.startsWith("pt"));
        return 0;
    }

    /** status (4), length (4), finger count (4). */
    public byte[] PTListAllFingers(char counter) {
        int n = librarySize("pt");
        return statusReply(0, new byte[]{(byte) n, (byte) (n >> 8), 0, 0});
    }

    public byte[] PTInfo(char counter) {
        return statusReply(0, new byte[]{1, 0, 2, 0});
    }

    public int PTSetAppData(char counter, char[] data, char len) {
        fipsAppData = Arrays.copyOf(bytes(data), Math.min(len, data.length));
        return 0;
    }

    public byte[] PTGetAppData(char counter) {
        return statusReply(0, fipsAppData);
    }

    public byte[] PTConvertTemplateEx(byte type, byte finger, byte[] template, int len) {
        return statusReply(0, Arrays.copyOf(template, Math.min(len, template.length)));
    }

    /** The next reply of the pending command; status -1 when none is pending. */
    public byte[] PTResponseContinue(char counter) {
        byte[] r = fipsReplies.poll();
        return r != null ? r : statusReply(-1, new byte[0]);
    }

    /** [0, length high, length low, data XOR key]: the same call encrypts and decrypts. */
    public byte[] fips_encryption_decryption(byte[] data, int len, byte[] key, int keyLen, byte mode) {
        byte[] r = new byte[3 + len];
        r[1] = (byte) (len >> 8);
        r[2] = (byte) len;
        for (int i = 0; i < len; i++) {
            r[3 + i] = (byte) (data[i] ^ (keyLen > 0 ? key[i % keyLen] : 0));
        }
        return r;
    }

    public byte[] fips_encryption_decryption_EX(byte[] data, int len, byte[] key, int keyLen, byte mode, Context context,
                                                int flag) {
        return fips_encryption_decryption(data, len, key, keyLen, mode);
    }

    /** [0, length, version text]. */
    public char[] DAJfingerGETInfo() {
        return ok("TLK1NC V1.0".getBytes());
    }

    // The ZAZ module: ids low byte first in two chars; buffers and library in fingerSlots.
    private static int id(char[] c) {
        return c[0] | c[1] << 8;
    }

    public int ZAZFingerInit(String deviceName, String uart, int baudrate) {
        return 0;
    }

    public int ZAZFingerFree(String deviceName) {
        fingerImage = false;
        return 0;
    }

    public int ZAZfingerTestConnection() {
        return 0;
    }

    /** [0, 1, image quality]. */
    public char[] ZAZfingerGetImage() {
        fingerImage = true;
        return new char[]{0, 1, 90};
    }

    public int ZAZfingerGenerate(char[] buffer) {
        if (!fingerImage) {
            return 2;
        }
        fingerSlots.put("zazBuffer" + (int) buffer[0], fingerTemplate());
        return 0;
    }

    public int ZAZfingerMerge(char[] buffer, int count) {
        return fingerSlots.containsKey("zazBuffer" + (int) buffer[0]) ? 0 : 1;
    }

    public int ZAZfingerStoreChar(char[] id, char[] buffer) {
        byte[] t = fingerSlots.get("zazBuffer" + (int) buffer[0]);
        if (t == null) {
            return 1;
        }
        fingerSlots.put("zazId" + id(id), t);
        return 0;
    }

    public int ZAZfingerLoadChar(char[] id, char[] buffer) {
        byte[] t = fingerSlots.get("zazId" + id(id));
        if (t == null) {
            return 1;
        }
        fingerSlots.put("zazBuffer" + (int) buffer[0], t);
        return 0;
    }

    public int ZAZfingerMatch(char[] buffer1, char[] buffer2) {
        byte[] a = fingerSlots.get("zazBuffer" + (int) buffer1[0]);
        return a != null && Arrays.equals(a, fingerSlots.get("zazBuffer" + (int) buffer2[0])) ? 0 : 8;
    }

    /** [0, 3, id low, id high, score] of the first id from start holding the buffer's template. */
    public char[] ZAZfingerSearch(char[] buffer, char[] start, char[] count) {
        byte[] t = fingerSlots.get("zazBuffer" + (int) buffer[0]);
        for (int i = id(start); t != null && i < id(start) + id(count); i++) {
            if (Arrays.equals(t, fingerSlots.get("zazId" + i))) {
                return new char[]{0, 3, (char) (i & 0xFF), (char) (i >> 8), 100};
            }
        }
        return new char[]{9};
    }

    /** [0, 3, id low, id high, score] when the id holds the buffer's template. */
    public char[] ZAZfingerVerify(char[] id, char[] buffer) {
        byte[] t = fingerSlots.get("zazBuffer" + (int) buffer[0]);
        return t != null && Arrays.equals(t, fingerSlots.get("zazId" + id(id)))
                ? new char[]{0, 3, id[0], id[1], 100} : new char[]{8};
    }

    public int ZAZfingerDelChar(char[] start, char[] count) {
        for (int i = id(start); i < id(start) + id(count); i++) {
            fingerSlots.remove("zazId" + i);
        }
        return 0;
    }

    /** [0, 2, id low, id high] of the first free id. */
    public char[] ZAZfingerGetEmptyId(char[] start, char[] end) {
        for (int i = id(start); i <= id(end); i++) {
            if (!fingerSlots.containsKey("zazId" + i)) {
                return new char[]{0, 2, (char) (i & 0xFF), (char) (i >> 8)};
            }
        }
        return new char[]{0x0A};
    }

    /** [0, 1, 1 when the id holds a template, else 0]. */
    public char[] ZAZfingerGetStatus(char[] id) {
        return new char[]{0, 1, (char) (fingerSlots.containsKey("zazId" + id(id)) ? 1 : 0)};
    }

    /** [0, 2, count low, count high]. */
    public char[] ZAZfingerGetEnrollCount(char[] start, char[] end) {
        int n = 0;
        for (int i = id(start); i <= id(end); i++) {
            n += fingerSlots.containsKey("zazId" + i) ? 1 : 0;
        }
        return new char[]{0, 2, (char) (n & 0xFF), (char) (n >> 8)};
    }

    /** [0, 4, count, size, first broken id low, high]: no template is broken. */
    public char[] ZAZfingerGetBrokenId(char[] start, char[] end) {
        return new char[]{0, 4, 0, 0, 0, 0};
    }

    /** [0, 4, template (1024)]. */
    public char[] ZAZfingerUpChar(char[] buffer) {
        byte[] t = fingerSlots.get("zazBuffer" + (int) buffer[0]);
        if (t == null) {
            return new char[]{1};
        }
        char[] c = new char[2 + t.length];
        c[1] = 4;
        System.arraycopy(chars(t), 0, c, 2, t.length);
        return c;
    }

    public int ZAZfingerDownChar(char[] len, char[] buffer, char[] template) {
        fingerSlots.put("zazBuffer" + (int) buffer[0], Arrays.copyOf(bytes(template), id(len)));
        return 0;
    }

    private final Map<Integer, Integer> zazParams = new HashMap<>();

    public int ZAZfingerSetParam(int cmd, char[] value) {
        zazParams.put(cmd, (int) value[0]);
        return 0;
    }

    /** [0, 1, value]. */
    public char[] ZAZfingerReadParam(int cmd) {
        Integer v = zazParams.get(cmd);
        return new char[]{0, 1, (char) (v == null ? 0 : v)};
    }

    /** [0, length, info text]. */
    public char[] ZAZfingerDeviceInfo() {
        return ok("ZAZ V1.0".getBytes());
    }

    public int ZAZfingerSledCtrl(int on) {
        return 0;
    }

    /** Saves the image to path: [0, 1, image size]. */
    public int[] ZAZfingerUpImage(int type, String path) {
        if (!fingerImage) {
            return new int[]{2};
        }
        byte[] image = fingerImageData(type == 0 ? 160 * 160 : 80 * 80);
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(path)) {
            out.write(image);
        } catch (java.io.IOException e) {
            return new int[]{0x10};
        }
        return new int[]{0, 1, image.length};
    }

    private int zazImageType;

    public int ZAZfingerDownImageStart(char[] type, char[] size) {
        zazImageType = id(type);
        return 0;
    }

    public int ZAZfingerDownImageData(char[] type, char[] data) {
        return id(type) == zazImageType ? 0 : 1;
    }

    // The ZK module hands templates and images back with their length.
    private static int copyOut(byte[] data, byte[] out, int[] len) {
        int n = Math.min(data.length, out.length);
        System.arraycopy(data, 0, out, 0, n);
        len[0] = n;
        return 0;
    }

    public int zk206BInit(String deviceName, String uart, int baudrate) {
        return 0;
    }

    public int zk206BFree(String deviceName) {
        return 0;
    }

    public int zkGetDeviceInfo(byte[] out, int[] len) {
        return copyOut("ZK206B V1.0".getBytes(), out, len);
    }

    public int zkRegisterFinger(byte[] out, int[] len, int timeout) {
        return copyOut(fingerTemplate(), out, len);
    }

    public int zkGetFinger(byte[] out, int[] len, int timeout) {
        return copyOut(fingerTemplate(), out, len);
    }

    public int zkUploadImage(byte[] out, int[] len, int timeout) {
        return copyOut(fingerImageData(256 * 288), out, len);
    }

    /** Writes width x height pixels (3 bytes each) as a 24-bit BMP file. */
    public int Save24bitFingerprintPicture(String path, int width, int height, byte[] data, int len) {
        int row = (width * 3 + 3) & ~3;
        byte[] file = new byte[54 + row * height];
        int[][] fields = {{0, 0x4D42, 2}, {2, file.length, 4}, {10, 54, 4}, {14, 40, 4}, {18, width, 4},
                {22, height, 4}, {26, 1, 2}, {28, 24, 2}, {34, row * height, 4}};
        for (int[] f : fields) {
            for (int i = 0; i < f[2]; i++) {
                file[f[0] + i] = (byte) (f[1] >> (8 * i));
            }
        }
        for (int y = 0; y < height; y++) {
            int from = (height - 1 - y) * width * 3;
            int n = Math.min(width * 3, len - from);
            if (n > 0) {
                System.arraycopy(data, from, file, 54 + y * row, n);
            }
        }
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(path)) {
            out.write(file);
        } catch (java.io.IOException e) {
            return -1;
        }
        return 0;
    }

    // ---- area: hf-lf-other ----

    // The generic serial module: its port is a loopback plug while the module is initialised.
    private ByteArrayOutputStream moduleData;

    public int ModuleInit(String deviceName, String uart, int baudrate, int module) {
        poweredModules.put(module, uart);
        moduleData = new ByteArrayOutputStream();
        return 0;
    }

    public int ModuleInitEX(String deviceName, String uart, int baudrate, int module, int databits, int stopbits, int check) {
        return ModuleInit(deviceName, uart, baudrate, module);
    }

    public int ModuleFree(String deviceName) {
        moduleData = null;
        return 0;
    }

    public int ModulePowerOn(String deviceName, int module) {
        poweredModules.put(module, deviceName);
        return 0;
    }

    public int ModulePowerOff(String deviceName, int module) {
        poweredModules.remove(module);
        return 0;
    }

    public int ModuleSend(byte[] data, int len) {
        if (serialPath != null) {
            bdReplies.add("$OK\r\n".getBytes());
            return 0;
        }
        if (moduleData == null) {
            return -1;
        }
        moduleData.write(data, 0, len);
        return 0;
    }

    public byte[] ModuleReceive() {
        if (moduleData == null) {
            return null;
        }
        byte[] data = moduleData.toByteArray();
        moduleData.reset();
        return data;
    }

    public int ModuleSendAndReceive(byte[] send, int sendLen, byte[] buffer, int len) {
        if (ModuleSend(send, sendLen) != 0) {
            return -1;
        }
        byte[] data = ModuleReceive();
        int n = Math.min(len, data.length);
        System.arraycopy(data, 0, buffer, 0, n);
        return n;
    }

    // The serial port opened by path is that of the satellite (BD) receiver: it answers each
    // command with OK, and sends the NMEA sentences of its fix once per read cycle (a read that
    // finds the burst taken answers nothing).
    private String serialPath;
    private final java.util.ArrayDeque<byte[]> bdReplies = new java.util.ArrayDeque<>();
    private boolean bdBurstTaken;
    private double bdLatitude = 31.039303;
    private double bdLongitude = 121.443213;
    private double bdAltitude = 12.5;

    /** Moves the receiver (degrees, south and west negative; metres). */
    public void setBdPosition(double latitude, double longitude, double altitude) {
        bdLatitude = latitude;
        bdLongitude = longitude;
        bdAltitude = altitude;
    }

    /** ddmm.mmmm (dddmm.mmmm) and the hemisphere of a coordinate. */
    private static String nmeaAngle(double degrees, int width, String positive, String negative) {
        double a = Math.abs(degrees);
        int d = (int) a;
        return String.format(java.util.Locale.US, "%0" + width + "d%07.4f,%s", d, (a - d) * 60, degrees < 0 ? negative : positive);
    }

    private static String nmea(String body) {
        int sum = 0;
        for (char c : body.toCharArray()) {
            sum ^= c;
        }
        return String.format("$%s*%02X\r\n", body, sum);
    }

    private byte[] bdSentences() {
        String lat = nmeaAngle(bdLatitude, 2, "N", "S");
        String lon = nmeaAngle(bdLongitude, 3, "E", "W");
        return (nmea("GNGGA,020304.00," + lat + "," + lon + ",1,08,1.0," + String.format(java.util.Locale.US, "%.1f", bdAltitude) + ",M,0.0,M,,")
                + nmea("GNRMC,020304.00,A," + lat + "," + lon + ",0.00,0.00,170126,,,A")
                + nmea("GPGSV,1,1,02,01,40,083,46,02,17,308,41")).getBytes();
    }

    public int OpenSerail(String path, int baudrate, int databits, int stopbits, int parity) {
        serialPath = path;
        return 0;
    }

    public int SerailClose(String deviceName) {
        serialPath = null;
        return 0;
    }

    public byte[] ModuleReceiveEx() {
        if (serialPath == null) {
            return ModuleReceive();
        }
        if (!bdReplies.isEmpty()) {
            return bdReplies.poll();
        }
        bdBurstTaken = !bdBurstTaken;
        return bdBurstTaken ? bdSentences() : null;
    }

    public int bdOff(String deviceName) {
        serialPath = null;
        return 0;
    }

    public int ioctl_gpio(String model, int pin, int level) {
        return output("gpio" + pin, level);
    }

    // An ISO 15693 card in the field: UID (most significant byte first), DSFID, AFI and 28 blocks
    // of 4 bytes. Replies carry the UID least significant byte first.
    private final byte[] vicinityUid = {(byte) 0xE0, 0x04, 0x01, 0x50, 0x12, 0x34, 0x56, 0x78};
    private final byte[] vicinityBlocks = new byte[28 * 4];
    private int vicinityDsfid;
    private int vicinityAfi;
    private boolean vicinityDsfidLocked;
    private boolean vicinityAfiLocked;

    private char[] vicinityUidLsbFirst() {
        char[] c = new char[8];
        for (int i = 0; i < 8; i++) {
            c[i] = (char) (vicinityUid[7 - i] & 0xFF);
        }
        return c;
    }

    /** True unless a UID is given (uidLen > 0) that is not the card's. */
    private boolean addressed(char[] uid, int uidLen) {
        return uidLen <= 0 || uid == null || Arrays.equals(Arrays.copyOf(uid, Math.min(8, uid.length)), vicinityUidLsbFirst());
    }

    /** [0, 10, flags, DSFID, UID (8)]. */
    public char[] ISO15693_inventory(int flag, int afi) {
        if (afi != 0 && afi != vicinityAfi) {
            return new char[]{1};
        }
        char[] c = new char[12];
        c[1] = 10;
        c[3] = (char) vicinityDsfid;
        System.arraycopy(vicinityUidLsbFirst(), 0, c, 4, 8);
        return c;
    }

    /** [0, 14, info flags, UID (8), DSFID, AFI, blocks - 1, block size - 1, IC reference]. */
    public char[] ISO15693_getSystemInformation(int flag, char[] uid, int afi) {
        char[] c = new char[16];
        c[1] = 14;
        c[2] = 0x0F;
        System.arraycopy(vicinityUidLsbFirst(), 0, c, 3, 8);
        c[11] = (char) vicinityDsfid;
        c[12] = (char) vicinityAfi;
        c[13] = 27;
        c[14] = 3;
        c[15] = 1;
        return c;
    }

    /** [0, 4 * count, blocks]. */
    public char[] ISO15693_read_sm(int flag, char[] uid, int uidLen, int block, int count) {
        if (!addressed(uid, uidLen)) {
            return new char[]{1};
        }
        if (block < 0 || count <= 0 || block + count > 28) {
            return new char[]{0x10};
        }
        return ok(Arrays.copyOfRange(vicinityBlocks, block * 4, (block + count) * 4));
    }

    public char[] ISO15693_read_sm_ex(int flag, char[] uid, int uidLen, int block, int count) {
        return ISO15693_read_sm(flag, uid, uidLen, block, count);
    }

    public int ISO15693_write_sm(int flag, char[] uid, int uidLen, int block, int count, char[] data, int dataLen) {
        if (!addressed(uid, uidLen)) {
            return 1;
        }
        if (block < 0 || count <= 0 || block + count > 28 || dataLen < count * 4) {
            return 0x10;
        }
        System.arraycopy(bytes(data), 0, vicinityBlocks, block * 4, count * 4);
        return 0;
    }

    public int ISO15693_write_sm_ex(int flag, char[] uid, int uidLen, int block, int count, char[] data, int dataLen) {
        return ISO15693_write_sm(flag, uid, uidLen, block, count, data, dataLen);
    }

    public int ISO15693_writeAFI(int flag, char[] uid, int uidLen, int afi) {
        if (vicinityAfiLocked) {
            return 0x12;
        }
        vicinityAfi = afi & 0xFF;
        return 0;
    }

    public int ISO15693_lockAFI(int flag, char[] uid, int uidLen) {
        vicinityAfiLocked = true;
        return 0;
    }

    public int ISO15693_writeDSFID(int flag, char[] uid, int uidLen, int dsfid) {
        if (vicinityDsfidLocked) {
            return 0x12;
        }
        vicinityDsfid = dsfid & 0xFF;
        return 0;
    }

    public int ISO15693_lockDSFID(int flag, char[] uid, int uidLen) {
        vicinityDsfidLocked = true;
        return 0;
    }

    /** A raw command: [0, 0] for a command the card accepts without data. */
    public char[] ISO15693_GenericFunction(char cmd, char[] data, char len) {
        return new char[]{0, 0};
    }

    public char[] ISO15693_GenericFunctionEx(char cmd, char flag, char[] data, char len) {
        return ISO15693_GenericFunction(cmd, data, len);
    }

    // An ISO 14443 type B CPU card: UID, answer to reset, and 90 00 to each APDU.
    private final byte[] proximityBUid = {0x12, 0x34, 0x56, 0x78};

    /** [0, 4, UID]. */
    public char[] ISO14443B_UID() {
        return ok(proximityBUid);
    }

    /** [0, length, answer to reset]. */
    public char[] ISO14443B_cpu_reset() {
        return ok(new byte[]{0x50, 0x12, 0x34, 0x56, 0x78, 0x00, 0x00, 0x00, 0x00, 0x00, 0x71, 0x71});
    }

    /** [0, 2, 0x90, 0x00]. */
    public char[] ISO14443B_cpu_command(char[] apdu, int len) {
        return ok(new byte[]{(byte) 0x90, 0x00});
    }

    // The LEDs by number.
    public int LedOn(String model, int led) {
        output("led" + led, 1);
        return 1;
    }

    public int LedOff(String model, int led) {
        output("led" + led, 0);
        return 1;
    }

    /** The level last set on an output ("led1", "gpio21"...), -1 when never set. */
    public int levelOf(String name) {
        Integer level = outputs.get(name);
        return level == null ? -1 : level;
    }

    // The PSAM module: a card in slot 1 answers GET CHALLENGE (00 84 00 00 Le) with Le random
    // bytes and other APDUs with 90 00; slot 2 is empty. Powered from init to free.
    private boolean psamOn;
    private final java.util.Random psamRandom = new java.util.Random(7);

    public int PSAM_Init(String deviceName, String uart, int baudrate) {
        psamOn = true;
        return 0;
    }

    public int PSAM_Free(String deviceName) {
        psamOn = false;
        return 0;
    }

    /** [0, length, reply and status word], [1] when no card answers. */
    public byte[] PSAM_Apdu(int slot, byte[] apdu, int len) {
        if (!psamOn || slot != 1 || len < 4) {
            return new byte[]{1};
        }
        byte[] data = new byte[0];
        if (len == 5 && apdu[0] == 0 && apdu[1] == (byte) 0x84) {
            data = new byte[apdu[4] & 0xFF];
            psamRandom.nextBytes(data);
        }
        byte[] r = concat(data, new byte[]{(byte) 0x90, 0x00});
        return concat(new byte[]{0, (byte) r.length}, r);
    }

    public int PSAM_Upgrade(int block, int len, int count, byte[] data) {
        return psamOn && data != null && data.length >= len ? 0 : -1;
    }

    // The low-frequency module and the cards in its field, by the type numbers of the reader:
    // 0 ID card, 1 FDX-B animal tag (country and national id), 2 Hitag S data, 3 EM4305 data,
    // 4 HID, 5 Hitag S UID, 6 EM4450 UID, 7 needle tag, 8 Hitag 1. Writable ones keep what is
    // written.
    private int lfMode = -1;
    private final Map<Integer, byte[]> lfCards = new HashMap<>();

    {
        lfCards.put(0, hex("0A1B2C3D4E"));
        lfCards.put(1, hex("F9DCBE991A14"));
        lfCards.put(2, hex("00000000"));
        lfCards.put(3, hex("00000000"));
        lfCards.put(4, hex("00C0FFEE"));
        lfCards.put(5, hex("12345678"));
        lfCards.put(6, hex("87654321"));
        lfCards.put(7, hex("0000000123"));
        lfCards.put(8, hex("CAFE0001"));
    }

    /** mode 0 reads cards, 1 needle tags. */
    public int EM125k_init(String deviceName, String uart, int baudrate, int mode) {
        lfMode = mode;
        return 0;
    }

    public int EM125k_free(String deviceName) {
        lfMode = -1;
        return 0;
    }

    /** [0, length, version text]. */
    public char[] EM125k_GetVer() {
        return lfMode < 0 ? new char[]{1} : ok("LF125K V1.0".getBytes());
    }

    /** [0, length, data] of the card of that type; [2] when the module is off or not in its mode. */
    public char[] EM125k_read(int type, int timeOut) {
        if (lfMode < 0 || (type == 7) != (lfMode == 1) || !lfCards.containsKey(type)) {
            return new char[]{2};
        }
        return ok(lfCards.get(type));
    }

    public int EM125k_write(int type, int timeOut, char[] data, int len) {
        if (lfMode != 0 || (type != 2 && type != 3) || len != 4) {
            return 3;
        }
        lfCards.put(type, bytes(Arrays.copyOf(data, len)));
        return 0;
    }

    /** Writes the animal data (6 bytes) to the FDX-B tag whose password (4 bytes) is 00000000. */
    public int EM125k_ConfigFDX(char[] password, char[] animalData) {
        if (lfMode != 0 || password.length != 4 || !Arrays.equals(bytes(password), new byte[4]) || animalData.length != 6) {
            return 4;
        }
        lfCards.put(1, bytes(animalData));
        return 0;
    }
}
