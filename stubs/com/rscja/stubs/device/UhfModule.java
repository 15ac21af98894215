/*
 * Stand-in of the UHF module of the device's native library, shared by the QCOM and the MTK
 * DeviceAPI stand-ins (com.rscja.team.{qcom,mtk}.deviceapi.DeviceAPI, through Terminal): three
 * tags in its field (RESERVED, EPC, TID and USER memory, access and kill passwords, Gen2 locks),
 * the module's settings, the continuous inventory and its tag records, and the custom chips both
 * teams' modules know: the first tag is a battery-assisted temperature logger, the second an
 * authentication chip. What is set reads back, and each call answers in the codes its callers
 * check. Each team's DeviceAPI adds its own calls and what its custom chips add in inventory.
 */
package com.rscja.stubs.device;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class UhfModule {

    // UHF results: 0 is success (FactoryReset answers 1, UHFOpenAndConnect a handle of 0 or more,
    // UHFGetReceived_EX2 a record length or -1); a failure is kept for GetLastError.
    protected static final int ERR_NO_TAG = 1;
    private static final int ERR_PASSWORD = 2;
    private static final int ERR_OVERRUN = 3;
    private static final int ERR_LOCKED = 4;
    protected static final int ERR_STATE = 5;
    private static final int ERR_PARAMETER = 6;
    protected static final int RESERVED = 0, EPC = 1, TID = 2, USER = 3;

    /** A tag in the field: its RESERVED, EPC (CRC, PC, EPC), TID and USER banks, lock and kill state. */
    protected static final class Tag {
        public final byte[][] bank = new byte[4][];
        // Gen2 lock pairs (lock bit, permalock bit): kill 9-8, access 7-6, EPC 5-4, TID 3-2, USER 1-0.
        public int lock = 0x00C;
        public int userPermalock;
        public boolean killed;
        public boolean protectedMode;
        public boolean shortRange;
        public byte[] screen;
        public final int rssi;
        public final float temperature;

        public Tag(String epc, String tid, int rssi) {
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

        public byte[] pcEpc() {
            int words = (bank[EPC][2] & 0xFF) >> 3;
            return Arrays.copyOfRange(bank[EPC], 2, Math.min(bank[EPC].length, 4 + words * 2));
        }
    }

    protected final List<Tag> tags = new ArrayList<>(Arrays.asList(
            new Tag("E28011700000020A1B2C0001", "E280117020003A1B2C000101", 480),
            new Tag("E28011700000020A1B2C0002", "E280117020003A1B2C000102", 560),
            new Tag("E28011700000020A1B2C0003", "E280117020003A1B2C000103", 640)));

    private boolean uhfPowered;
    private boolean uhfOpen;
    protected int lastError;
    private int uhfBaudRate = 2;
    private int uhfDebug;
    protected final int[] antPower = new int[16];
    protected final int[] antWorkTime = new int[16];
    protected int antennaMask = 0x0001;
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
    protected int invMode, invOffset, invLength, invPassword;
    protected final int[] invAddrLength = new int[4];
    protected boolean invByAddrLength;
    private final List<byte[]> filters = new ArrayList<>();
    protected boolean inventorying;
    protected int inventoryExtra;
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

    protected static byte[] hex(String s) {
        byte[] b = new byte[s.length() / 2];
        for (int i = 0; i < b.length; i++) {
            b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        }
        return b;
    }

    protected static byte[] bytes(char[] c) {
        byte[] b = new byte[c == null ? 0 : c.length];
        for (int i = 0; i < b.length; i++) {
            b[i] = (byte) c[i];
        }
        return b;
    }

    /** A reply [0, length, payload...]. */
    protected static char[] ok(byte[] payload) {
        char[] c = new char[payload.length + 2];
        c[1] = (char) payload.length;
        for (int i = 0; i < payload.length; i++) {
            c[i + 2] = (char) (payload[i] & 0xFF);
        }
        return c;
    }

    protected static byte[] concat(byte[] a, byte[] b) {
        byte[] c = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, c, a.length, b.length);
        return c;
    }

    protected static long word32(byte[] b, int offset) {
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

    protected char[] fail(int code) {
        lastError = code;
        return new char[]{(char) code};
    }

    protected boolean closed() {
        if (!uhfOpen) {
            lastError = ERR_STATE;
        }
        return !uhfOpen;
    }

    /** Runs a call on the open module: ERR_STATE when it is closed, ERR_PARAMETER when out of range, else 0. */
    protected int whenOpen(boolean outOfRange, Runnable call) {
        if (closed()) {
            return ERR_STATE;
        }
        if (outOfRange) {
            return error(ERR_PARAMETER);
        }
        call.run();
        return 0;
    }

    protected int whenOpen(Runnable call) {
        return whenOpen(false, call);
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
    protected List<Tag> inField() {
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
    protected Tag byUii(char[] uii) {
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
    protected static int state(Tag t, long password) {
        long access = word32(t.bank[RESERVED], 4);
        if (access == 0) {
            return 1;
        }
        if (password == 0) {
            return 0;
        }
        return password == access ? 1 : -1;
    }

    protected static int pair(Tag t, int bank, int word) {
        int shift = bank == RESERVED ? (word < 2 ? 8 : 6) : bank == EPC ? 4 : bank == TID ? 2 : 0;
        return (t.lock >> shift) & 3;
    }

    protected byte[] slice(Tag t, int bank, int ptr, int cnt) {
        byte[] mem = t.bank[bank];
        int from = Math.min(mem.length, ptr * 2);
        return Arrays.copyOfRange(mem, from, Math.min(mem.length, from + cnt * 2));
    }

    protected char[] read(Tag t, long password, int bank, int ptr, int cnt) {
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

    protected int write(Tag t, long password, int bank, int ptr, int cnt, byte[] data) {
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
    protected int lock(Tag t, long password, int payload) {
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

    protected int kill(Tag t, long password) {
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

    /** What the team's custom chips add in the custom inventory modes; null in the other modes. */
    protected abstract byte[] customInventoryData(Tag t);

    /** True when the team frames its records in the current mode as [0, length, record]. */
    protected boolean recordFramed() {
        return false;
    }

    /** RESERVED is readable: both passwords unlocked, or the tag open with the inventory's password. */
    protected boolean reservedReadable(Tag t) {
        return pair(t, RESERVED, 0) < 2 && pair(t, RESERVED, 2) < 2 || state(t, invPassword) == 1;
    }

    /** The data a tag adds to its EPC in the current inventory mode. */
    private byte[] inventoryData(Tag t) {
        byte[] custom = customInventoryData(t);
        if (custom != null) {
            return custom;
        }
        if (!invByAddrLength && invMode == 3 && invLength <= 0) {
            return chipInventoryData(t);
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
        boolean reservedReadable = reservedReadable(t);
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
    protected byte[] record(Tag t, int extra) {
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

    protected static int extra(int p1, int p2) {
        return p1 == 0xFF ? (p2 == 0xFE ? 1 : p2 == 0xFF ? 2 : 0) : 0;
    }

    /** The next tag answer of a running inventory; the field answers a round every 50 ms. */
    protected synchronized Tag nextAnswer() {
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
        return whenOpen(baudRate != 2 && baudRate != 3, () -> uhfBaudRate = baudRate);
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
        return whenOpen(power < 1 || power > 33, () -> Arrays.fill(antPower, power));
    }

    /** [0, power in dBm]. */
    public char[] UHFGetPower() {
        return closed() ? fail(ERR_STATE) : new char[]{0, (char) antPower[0]};
    }

    public int UHFSetPowerOnDynamic(char distance) {
        return whenOpen(() -> dynamicDistance = distance);
    }

    public int UHFSetFrequency_EX(char mode) {
        return whenOpen(mode > 9, () -> frequencyMode = mode);
    }

    /** [0, region code]. */
    public char[] UHFGetFrequency_Ex() {
        return closed() ? fail(ERR_STATE) : new char[]{0, (char) frequencyMode};
    }

    /** Fixes the carrier at kHz (0 hops over the region again). */
    public int R2000_FreHopSet(int kHz) {
        return whenOpen(() -> hopKHz = kHz);
    }

    public int UHFSetProtocolType(int type) {
        return whenOpen(() -> protocol = type);
    }

    /** [0, 1, protocol]. */
    public char[] UHFGetProtocolType() {
        return closed() ? fail(ERR_STATE) : new char[]{0, 1, (char) protocol};
    }

    public int UHFSetRFLink(char mode) {
        return whenOpen(() -> rfLink = mode);
    }

    /** [0, link profile]. */
    public byte[] UHFGetRFLink() {
        return closed() ? new byte[]{ERR_STATE} : new byte[]{0, (byte) rfLink};
    }

    public int UHFSetCW(char setting) {
        return whenOpen(() -> cw = setting);
    }

    /** [0, cw]. */
    public char[] UHFGetCW() {
        return closed() ? fail(ERR_STATE) : new char[]{0, (char) cw};
    }

    public int UHFSetFastID(char open) {
        return whenOpen(() -> fastId = open);
    }

    public int UHFGetFastId() {
        return closed() ? -1 : fastId;
    }

    public int UHFSetTagFocus(char open) {
        return whenOpen(() -> tagFocus = open);
    }

    public int UHFGetTagFocus() {
        return closed() ? -1 : tagFocus;
    }

    /** Fast inventory (kind 0) or LBT (kind 2): (value, 1, 0) and (value, 0, 2). */
    public int UHFSetFastInventoryMode(int value, int a, int kind) {
        return whenOpen(() -> fastInventory[kind % 3] = value);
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
        return whenOpen(() -> {
            invMode = mode;
            invOffset = offset;
            invLength = length;
            invPassword = password;
            invByAddrLength = false;
        });
    }

    /** [0, 3, mode, offset, length]. */
    public char[] UHFGetEPCTIDUSERMode() {
        return closed() ? fail(ERR_STATE) : new char[]{0, 3, (char) invMode, (char) invOffset, (char) invLength};
    }

    /** Inventory mode with two address/length pairs: TID then USER (mode 3: USER then RESERVED). */
    public int UHFSetEPCTIDUSERAddrLength(char mode, char addr1, char len1, char addr2, char len2) {
        return whenOpen(() -> {
            invMode = mode;
            invAddrLength[0] = addr1;
            invAddrLength[1] = len1;
            invAddrLength[2] = addr2;
            invAddrLength[3] = len2;
            invByAddrLength = true;
        });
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
        return whenOpen(() -> {
            inventorying = true;
            inventoryExtra = extra(p1, p2);
            received.clear();
            nextRound = 0;
        });
    }

    public synchronized int UHFStopGet() {
        return whenOpen(() -> {
            inventorying = false;
            received.clear();
        });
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
        if (recordFramed()) {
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
        return whenOpen(() -> bootMode = true);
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

    // The custom chips both teams' modules know: the first tag is a battery-assisted temperature
    // logger and the second an authentication chip; in inventory mode 3 with no USER area each
    // adds its own answer after the TID (chipInventoryData).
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

    /** In inventory mode 3 with no USER area: the TID and what the tag's chip adds after it. */
    private byte[] chipInventoryData(Tag t) {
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

    protected static char[] chars(byte[] b) {
        char[] c = new char[b.length];
        for (int i = 0; i < b.length; i++) {
            c[i] = (char) (b[i] & 0xFF);
        }
        return c;
    }
}
