/*
 * Stand-in of the device's native library and its JNI binding on MTK terminals, of which the
 * first commit has no trace. It is a plain Java model of the device: the UHF module with three
 * tags in its field (RESERVED, EPC, TID and USER memory, access and kill passwords, Gen2 locks),
 * the serial modules, LEDs and GPIOs, the infrared port, the scan engines, the fingerprint modules,
 * the printer and the HF cards. What is set reads back, and each call answers in the codes that
 * its callers check.
 */
package com.rscja.team.mtk.deviceapi;

import android.content.Context;

import java.io.ByteArrayOutputStream;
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
        return r;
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
        char[] c = new char[r.length + 3];
        c[1] = (char) (r.length >> 8);
        c[2] = (char) (r.length & 0xFF);
        for (int i = 0; i < r.length; i++) {
            c[i + 3] = (char) (r[i] & 0xFF);
        }
        return c;
    }

    /** [0, byte count, data] of cnt words (0: to the end of the bank) from word ptr. */
    public char[] UHFReadData_Ex2(char[] pwd, char filterBank, int filterPtr, int filterLen, char[] filterData,
                                  char bank, int ptr, int cnt) {
        return read(target(filterBank, filterPtr, filterLen, filterData), word32(bytes(pwd), 0), bank, ptr, cnt);
    }

    public int UHFWriteData_Ex2(char[] pwd, char filterBank, int filterPtr, int filterLen, char[] filterData,
                                char bank, int ptr, int cnt, char[] data) {
        return write(target(filterBank, filterPtr, filterLen, filterData), word32(bytes(pwd), 0), bank, ptr, cnt, bytes(data));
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

    public int UHFKillTagEx(char[] killPwd, char filterBank, int filterPtr, int filterLen, char[] filterData) {
        return kill(target(filterBank, filterPtr, filterLen, filterData), word32(bytes(killPwd), 0));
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

    public int UHFOpenAndConnect_Ex(String uart) {
        return UHFOpenAndConnect(uart);
    }

    /** Copies the next tag record (as in the byte[] form) into buf; -1 when none is waiting. */
    public int UHFGetReceived_EX2(char[] buf) {
        Tag t = nextAnswer();
        if (t == null) {
            return -1;
        }
        byte[] r = record(t, inventoryExtra);
        int n = Math.min(r.length, buf.length);
        for (int i = 0; i < n; i++) {
            buf[i] = (char) (r[i] & 0xFF);
        }
        return n;
    }

    private final byte[] inputs = new byte[2];

    /** [0, input 1 level, input 2 level]. */
    public byte[] UHFGetIoControl() {
        return closed() ? new byte[]{ERR_STATE} : new byte[]{0, inputs[0], inputs[1]};
    }

    // ---- area: custom ----

    // The custom chips of the field: the first tag is a battery-assisted temperature logger and
    // the second an authentication chip; in inventory mode 3 with no USER area each adds its own
    // answer after the TID. In mode 14 with no RESERVED area every tag answers as a sensor tag
    // with five words: TID word 0, ambient temperature (hundredths of a degree), the resistance
    // of its NTC contact (ohms) and the pressure, each low byte first, and a zero word.
    private static final int LOGGER = 0, AUTHENTICATOR = 1;
    // Per logging tag: start (ms), interval (minutes), stop (ms, 0 while logging).
    private final Map<Tag, long[]> logs = new HashMap<>();
    private int challenge;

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
        if (invByAddrLength || invLength > 0) {
            return null;
        }
        if (invMode == 14) {
            int centi = Math.round(t.temperature * 100);
            int ohms = (int) Math.round(10000 * Math.exp(3428 / (t.temperature + 273.15) - 3428 / 298.15));
            int hPa = 1013;
            return new byte[]{t.bank[TID][0], t.bank[TID][1], (byte) centi, (byte) (centi >> 8), (byte) ohms,
                    (byte) (ohms >> 8), (byte) hPa, (byte) (hPa >> 8), 0, 0};
        }
        if (invMode == 3) {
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
        return null;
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

    // ---- area: a4a8 ----

    // ---- area: urx ----

    // ---- area: ble-usb ----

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

    /** [length, version text]. */
    public char[] DAJfingerGETInfo() {
        byte[] v = "TLK1NC V1.0".getBytes();
        char[] c = new char[v.length + 1];
        c[0] = (char) v.length;
        System.arraycopy(chars(v), 0, c, 1, v.length);
        return c;
    }

    public byte[] DAJfingerGRABImage() {
        fingerImage = true;
        return fingerImageData(256 * 288);
    }

    public byte[] DAJfingerGRABHalfImage() {
        fingerImage = true;
        return fingerImageData(256 * 144);
    }

    public int DAJfingerGRABHalfImageProgress() {
        return 100;
    }

    public int DAJfingerStopGRABImage() {
        return 0;
    }

    // Where the fingerprint module's lines go: "uart", "usb", "fingerprint" or "host".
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

    // The printer keeps what it printed and answers a status query (DLE EOT n) with 0x12, online.
    private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
    private final ByteArrayOutputStream printerReplies = new ByteArrayOutputStream();
    private boolean printerOpen;

    public int PrinterInit(String deviceName, String uart, int baudrate, int a, int b) {
        printerOpen = true;
        return 0;
    }

    public int PrinterSerialPortOpen(String deviceName, String uart, int baudrate) {
        printerOpen = true;
        return 0;
    }

    public int PrinterFree(String deviceName) {
        printerOpen = false;
        return 0;
    }

    public int PrinterSend(byte[] data, int len) {
        if (!printerOpen) {
            return -1;
        }
        if (len >= 2 && data[0] == 0x10 && data[1] == 0x04) {
            printerReplies.write(0x12);
        } else {
            printed.write(data, 0, len);
        }
        return len;
    }

    public int PrinterReceive(byte[] buffer, int len) {
        if (!printerOpen) {
            return -1;
        }
        byte[] r = printerReplies.toByteArray();
        int n = Math.min(len, r.length);
        System.arraycopy(r, 0, buffer, 0, n);
        printerReplies.reset();
        printerReplies.write(r, n, r.length - n);
        return n;
    }

    public int PrinterSendAndReceive(byte[] data, int len, byte[] buffer, int bufferLen, int timeoutSeconds) {
        return PrinterSend(data, len) < 0 ? -1 : PrinterReceive(buffer, bufferLen);
    }

    /** What the printer has printed so far: the bytes of its commands and data, in order. */
    public byte[] printedData() {
        return printed.toByteArray();
    }

    // ---- area: hf-lf-other ----

    // Outputs and powered modules by name and id.
    private final Map<String, Integer> outputs = new HashMap<>();
    private final Map<Integer, String> poweredModules = new HashMap<>();

    private int output(String name, int level) {
        outputs.put(name, level);
        return 0;
    }

    public int ioctl_gpio(String model, int pin, int level) {
        return output("gpio" + pin, level);
    }

    /** Answers a positive value on success. */
    public int LedOn(String model, int led) {
        output("led" + led, 1);
        return 1;
    }

    public int LedOff(String model, int led) {
        output("led" + led, 0);
        return 1;
    }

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

    // The serial port of the satellite (BD) module.
    private String serialPath;

    public int OpenSerail(String path, int baudrate, int databits, int stopbits, int parity) {
        serialPath = path;
        return 0;
    }

    public int SerailClose(String deviceName) {
        serialPath = null;
        return 0;
    }

    public int ModuleReceiveEx(byte[] buffer) {
        byte[] data = ModuleReceive();
        if (data == null) {
            return -1;
        }
        int n = Math.min(buffer.length, data.length);
        System.arraycopy(data, 0, buffer, 0, n);
        return n;
    }

    // The infrared port faces an electricity meter: id (6 BCD bytes) and power (4 bytes). Open,
    // close and switch answer 1 on success; what is written comes back as the meter's echo.
    private boolean infraredOpen;
    private final ByteArrayOutputStream infraredData = new ByteArrayOutputStream();
    private final byte[] meterId = {0x00, 0x00, 0x12, 0x34, 0x56, 0x78};
    private final byte[] meterPower = {0x00, 0x01, 0x23, 0x45};

    public int Infrared_Open(String deviceName, String uart, int baudrate, int databits, int stopbits, int parity) {
        infraredOpen = true;
        return 1;
    }

    public int Infrared_SwitchSerialPort(String deviceName, String uart, int baudrate, int databits, int stopbits, int parity) {
        return infraredOpen ? 1 : 0;
    }

    public int Infrared_Close(String deviceName) {
        infraredOpen = false;
        return 1;
    }

    public int infrared_write(byte[] data, int len) {
        if (!infraredOpen) {
            return -1;
        }
        infraredData.write(data, 0, len);
        return 0;
    }

    public byte[] infrared_read() {
        byte[] data = infraredData.toByteArray();
        infraredData.reset();
        return data;
    }

    /** [0, meter id (6), power (4)]. */
    public byte[] Infared_IDPOWER() {
        return infraredOpen ? concat(concat(new byte[]{0}, meterId), meterPower) : new byte[]{1};
    }

    public byte[] Infared_IDPOWER07() {
        return Infared_IDPOWER();
    }

    // An ISO 14443 A card: a MIFARE 1K of 64 blocks with keys A and B in each sector trailer.
    private final byte[] proximityAUid = {(byte) 0xA1, (byte) 0xB2, (byte) 0xC3, (byte) 0xD4};
    private final byte[] mifare = new byte[64 * 16];
    private int authenticatedSector = -1;

    {
        for (int s = 0; s < 16; s++) {
            byte[] trailer = hex("FFFFFFFFFFFFFF078069FFFFFFFFFFFF");
            System.arraycopy(trailer, 0, mifare, (s * 4 + 3) * 16, 16);
        }
        System.arraycopy(proximityAUid, 0, mifare, 0, 4);
    }

    /** [0, 8, ATQA (2), UID length, UID, SAK]. */
    public byte[] ISO14443A_request(String deviceName, int mode) {
        authenticatedSector = -1;
        return concat(concat(new byte[]{0, 8, 0x04, 0x00, 4}, proximityAUid), new byte[]{0x08});
    }

    /** keyType 0 is key A, 1 key B; block is the first block of the sector. */
    public int ISO14443A_authentication(int keyType, int block, char[] key, int len) {
        if (block < 0 || block >= 64) {
            return 1;
        }
        int trailer = (block / 4 * 4 + 3) * 16;
        byte[] k = Arrays.copyOfRange(mifare, trailer + (keyType == 0 ? 0 : 10), trailer + (keyType == 0 ? 6 : 16));
        if (!Arrays.equals(k, Arrays.copyOf(bytes(key), 6))) {
            authenticatedSector = -1;
            return 2;
        }
        authenticatedSector = block / 4;
        return 0;
    }

    private boolean authenticated(int block) {
        return block >= 0 && block < 64 && block / 4 == authenticatedSector;
    }

    /** [0, 16, block]. */
    public char[] ISO14443A_read(int block) {
        return authenticated(block) ? ok(Arrays.copyOfRange(mifare, block * 16, block * 16 + 16)) : new char[]{3};
    }

    public int ISO14443A_write(int block, char[] data, int len) {
        if (!authenticated(block) || block == 0) {
            return 3;
        }
        System.arraycopy(bytes(data), 0, mifare, block * 16, Math.min(16, len));
        return 0;
    }

    /** [0, the whole card (1024 bytes)] when key A opens every sector. */
    public char[] ISO14443A_mifareone_alldata_read(int tagType, char[] key) {
        for (int s = 0; s < 16; s++) {
            if (ISO14443A_authentication(0, s * 4, key, 6) != 0) {
                return new char[]{2};
            }
        }
        char[] c = new char[1 + 4096];
        System.arraycopy(chars(mifare), 0, c, 1, mifare.length);
        return c;
    }

    private int value(int block) {
        int v = 0;
        for (int i = 3; i >= 0; i--) {
            v = (v << 8) | (mifare[block * 16 + i] & 0xFF);
        }
        return v;
    }

    private void setValue(int block, int value) {
        for (int i = 0; i < 4; i++) {
            mifare[block * 16 + i] = (byte) (value >> (8 * i));
            mifare[block * 16 + 4 + i] = (byte) ~(value >> (8 * i));
            mifare[block * 16 + 8 + i] = (byte) (value >> (8 * i));
        }
        byte a = (byte) block;
        System.arraycopy(new byte[]{a, (byte) ~a, a, (byte) ~a}, 0, mifare, block * 16 + 12, 4);
    }

    public int ISO14443A_initval(int block, int value) {
        if (!authenticated(block)) {
            return 3;
        }
        setValue(block, value);
        return 0;
    }

    /** [0, value]. */
    public int[] ISO14443A_readval(int block) {
        return authenticated(block) ? new int[]{0, value(block)} : new int[]{3};
    }

    public int ISO14443A_increment(int block, int amount, int transferBlock) {
        if (!authenticated(block) || !authenticated(transferBlock)) {
            return 3;
        }
        setValue(transferBlock, value(block) + amount);
        return 0;
    }

    public int ISO14443A_decrement(int block, int amount, int transferBlock) {
        return ISO14443A_increment(block, -amount, transferBlock);
    }

    // An Ultralight card beside it: 16 pages of 4 bytes, read 4 pages at a time.
    private final byte[] ultralight = new byte[16 * 4];

    /** [0, 16, pages page..page+3]. */
    public char[] ISO14443A_ul_read(int page) {
        if (page < 0 || page >= 16) {
            return new char[]{3};
        }
        byte[] d = new byte[16];
        for (int i = 0; i < 16; i++) {
            d[i] = ultralight[(page * 4 + i) % ultralight.length];
        }
        return ok(d);
    }

    public int ISO14443A_ul_write(int page, char[] data, int len) {
        if (page < 4 || page >= 16) {
            return 3;
        }
        System.arraycopy(bytes(data), 0, ultralight, page * 4, Math.min(4, len));
        return 0;
    }

    /** The card answers a raw command with 90 00. */
    public int ISO14443A_unvarnished_transfer(byte[] command, int len, byte[] reply) {
        reply[0] = (byte) 0x90;
        reply[1] = 0x00;
        return 2;
    }

    public char[] ISO14443A_BUS_CMD(char[] command, char[] address, int dataLen, int num) {
        return new char[]{0, 0};
    }

    // DESFire applications (3-byte ids) holding standard files (bytes) and value files (int[]
    // {value, lower, upper}); the card master application is 000000.
    private final Map<String, Map<Integer, Object>> desfireApps = new TreeMap<>();
    private String desfireApp = "000000";
    private int desfireKeySetting = 0x0F;
    private byte[] desfireKey = new byte[16];
    private boolean desfireAuthenticated;
    private int desfireCardType;

    {
        desfireApps.put("000000", new TreeMap<>());
    }

    private static String appId(byte[] id) {
        StringBuilder sb = new StringBuilder();
        for (byte b : id) {
            sb.append(String.format("%02X", b & 0xFF));
        }
        return sb.toString();
    }

    private Map<Integer, Object> desfireFiles() {
        return desfireApps.get(desfireApp);
    }

    public int RF_ISO14443A_DESFIRE_RatPss() {
        desfireApp = "000000";
        desfireAuthenticated = false;
        return 0;
    }

    public int RF_ISO14443A_DESFIRE_Cpysel(int cardType) {
        desfireCardType = cardType;
        return 0;
    }

    public int RF_ISO14443A_DESFIRE_Auth(int keyNo, char[] key, int len) {
        desfireAuthenticated = Arrays.equals(Arrays.copyOf(bytes(key), 16), desfireKey);
        return desfireAuthenticated ? 0 : 0xAE;
    }

    public int RF_ISO14443A_DESFIRE_ChangeKey(int keyNo, char[] key, int len) {
        if (!desfireAuthenticated) {
            return 0xAE;
        }
        desfireKey = Arrays.copyOf(bytes(key), 16);
        return 0;
    }

    public int RF_ISO14443A_DESFIRE_ChangeKeySetting(int setting) {
        if (!desfireAuthenticated) {
            return 0xAE;
        }
        desfireKeySetting = setting;
        return 0;
    }

    /** [0, 2, key setting, key count]. */
    public char[] RF_ISO14443A_DESFIRE_GetKeySetting() {
        return new char[]{0, 2, (char) desfireKeySetting, 1};
    }

    /** [0, 31, 7, hardware (7), 7, software (7), 14, UID and batch (14)]. */
    public char[] RF_ISO14443A_DESFIRE_GetPiccInfo() {
        return ok(hex("07" + "04010101001805" + "07" + "04010101001805" + "0E" + "04A1B2C3D4E5F6BA34CC05001521"));
    }

    public int RF_ISO14443A_DESFIRE_SelApp(byte[] id) {
        String app = appId(id);
        if (!desfireApps.containsKey(app)) {
            return 0xA0;
        }
        desfireApp = app;
        desfireAuthenticated = false;
        return 0;
    }

    /** [0, length, count, ids (3 bytes each)]. */
    public byte[] RF_ISO14443A_DESFIRE_GetApps() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(desfireApps.size() - 1);
        for (String app : desfireApps.keySet()) {
            if (!app.equals("000000")) {
                out.write(hex(app), 0, 3);
            }
        }
        byte[] d = out.toByteArray();
        return concat(new byte[]{0, (byte) d.length}, d);
    }

    public int RF_ISO14443A_DESFIRE_AddApp(char[] id, int cipherAlgorithm, int keyCount) {
        String app = appId(bytes(id));
        if (desfireApps.containsKey(app)) {
            return 0xDE;
        }
        desfireApps.put(app, new TreeMap<>());
        return 0;
    }

    public int RF_ISO14443A_DESFIRE_DelApp(char[] id) {
        return desfireApps.remove(appId(bytes(id))) != null ? 0 : 0xA0;
    }

    public int RF_ISO14443A_DESFIRE_FormatCard() {
        desfireApps.keySet().removeIf(app -> !app.equals("000000"));
        desfireApp = "000000";
        return 0;
    }

    /** [0, length, count, file ids]. */
    public byte[] RF_ISO14443A_DESFIRE_GetFileIds() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(desfireFiles().size());
        for (int id : desfireFiles().keySet()) {
            out.write(id);
        }
        byte[] d = out.toByteArray();
        return concat(new byte[]{0, (byte) d.length}, d);
    }

    public int RF_ISO14443A_DESFIRE_AddStdFile(int fileId, int communication, char[] accessRights, int size) {
        if (desfireFiles().containsKey(fileId)) {
            return 0xDE;
        }
        desfireFiles().put(fileId, new byte[size]);
        return 0;
    }

    public int RF_ISO14443A_DESFIRE_AddValueFile(int fileId, int communication, char[] accessRights, int lower, int upper,
                                                 int initial) {
        if (desfireFiles().containsKey(fileId)) {
            return 0xDE;
        }
        desfireFiles().put(fileId, new int[]{initial, lower, upper});
        return 0;
    }

    public int RF_ISO14443A_DESFIRE_DelFile(int fileId) {
        return desfireFiles().remove(fileId) != null ? 0 : 0xF0;
    }

    public int RF_ISO14443A_DESFIRE_ChangeFileSetting(int fileId, int communication, char[] accessRights) {
        return desfireFiles().containsKey(fileId) ? 0 : 0xF0;
    }

    /** [0, 7, file type, communication, access rights (2), size (3)]; a value file: its lower and upper limits (4 each) for the size. */
    public byte[] RF_ISO14443A_DESFIRE_GetFileSetting(int fileId) {
        Object f = desfireFiles().get(fileId);
        if (f == null) {
            return new byte[]{(byte) 0xF0};
        }
        if (f instanceof int[]) {
            int[] v = (int[]) f;
            byte[] limits = new byte[8];
            for (int i = 0; i < 4; i++) {
                limits[i] = (byte) (v[1] >> (8 * i));
                limits[4 + i] = (byte) (v[2] >> (8 * i));
            }
            return concat(new byte[]{0, 12, 2, 0, 0x00, 0x00}, limits);
        }
        int size = ((byte[]) f).length;
        return new byte[]{0, 7, 0, 0, 0x00, 0x00, (byte) size, (byte) (size >> 8), (byte) (size >> 16)};
    }

    public int RF_ISO14443A_DESFIRE_WriteStdFile(int fileId, int offset, int len, char[] data) {
        Object f = desfireFiles().get(fileId);
        if (!(f instanceof byte[]) || offset < 0 || offset + len > ((byte[]) f).length) {
            return 0xBE;
        }
        System.arraycopy(bytes(data), 0, (byte[]) f, offset, len);
        return 0;
    }

    /** [0, length, data]. */
    public char[] RF_ISO14443A_DESFIRE_ReadStdFile(int fileId, int offset, int len) {
        Object f = desfireFiles().get(fileId);
        if (!(f instanceof byte[]) || offset < 0 || offset + len > ((byte[]) f).length) {
            return new char[]{0xBE};
        }
        return ok(Arrays.copyOfRange((byte[]) f, offset, offset + len));
    }

    /** [0, 4, value]. */
    public int[] RF_ISO14443A_DESFIRE_GetValueFile(int fileId) {
        Object f = desfireFiles().get(fileId);
        return f instanceof int[] ? new int[]{0, 4, ((int[]) f)[0]} : new int[]{0xF0};
    }

    public int RF_ISO14443A_DESFIRE_CreditValueFile(int fileId, int amount) {
        Object f = desfireFiles().get(fileId);
        if (!(f instanceof int[])) {
            return 0xF0;
        }
        int[] v = (int[]) f;
        if (v[0] + amount > v[2] || v[0] + amount < v[1]) {
            return 0xBE;
        }
        v[0] += amount;
        return 0;
    }

    public int RF_ISO14443A_DESFIRE_DebitValueFile(int fileId, int amount) {
        return RF_ISO14443A_DESFIRE_CreditValueFile(fileId, -amount);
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
}
