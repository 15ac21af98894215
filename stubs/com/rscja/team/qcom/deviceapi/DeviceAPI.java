/*
 * Stand-in of the device's native library and its JNI binding on QCOM terminals, of which the
 * first commit has no trace. It is a plain Java model of the device: the UHF module, the scan
 * engines, the fingerprint modules, the HF cards, the outputs and modules both teams share
 * (com.rscja.stubs.device.UhfModule and Terminal), and what only QCOM terminals have here: the
 * serial ports (loopback plugs, or lines to the reader stand-in), the transit card, the sensor
 * and tamper tags of the custom inventory, the fixed readers' outputs and settings, the scan LED,
 * the ZAZ and ZK fingerprint modules, the satellite receiver and the LF cards. What is set reads
 * back, and each call answers in the codes its callers check.
 */
package com.rscja.team.qcom.deviceapi;

import com.rscja.stubs.device.Terminal;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.UnixDomainSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DeviceAPI extends Terminal {

    // ---- area: core ----

    private static DeviceAPI instance;

    public static synchronized DeviceAPI getInstance() {
        if (instance == null) {
            instance = new DeviceAPI();
        }
        return instance;
    }

    // Serial ports are loopback plugs: what is sent on a descriptor is received on it. The app's
    // threads and its reading threads use them at once.
    private final Map<Integer, ByteArrayOutputStream> ports = new HashMap<>();
    private int nextFd = 3;

    public int HardwareInit(String deviceName, int module, String uart, int baudrate, int databits, int stopbits, int check) {
        poweredModules.put(module, uart);
        return 0;
    }

    public int HardwareFree(String deviceName, int module) {
        return poweredModules.remove(module) != null ? 0 : -1;
    }

    public synchronized int HardwareSerailOpen(String path, int baudrate, int databits, int stopbits, int parity) {
        if (isReaderSocket(path)) {
            return openReaderLink(path, nextFd++);
        }
        ports.put(nextFd, new ByteArrayOutputStream());
        return nextFd++;
    }

    public synchronized int HardwareSerailClose(int fd) {
        if (readerLinks.containsKey(fd)) {
            return closeReaderLink(fd);
        }
        return ports.remove(fd) != null ? 0 : -1;
    }

    public synchronized int HardwareSerailSend(int fd, byte[] data, int len) {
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

    public synchronized int HardwareSerailReceive(int fd, byte[] buffer, int len) {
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

    public byte[] UHFVerifyVoltage() {
        return new byte[]{0, 3700 >> 8, (byte) (3700 & 0xFF)};
    }

    /** [0, 5, mode, addr1, len1, addr2, len2]. */
    public char[] UHFGetEPCTIDUSERAddrLength() {
        int[] a = invAddrLength;
        return closed() ? fail(ERR_STATE)
                : new char[]{0, 5, (char) invMode, (char) a[0], (char) a[1], (char) a[2], (char) a[3]};
    }

    /** Starts the continuous inventory of temperature tags. */
    public int UHFInventoryTempTag(char op, char[] cycles) {
        int r = UHFInventory_EX_cnt((char) 0, (char) 0, (char) 0);
        if (r == 0) {
            inventoryExtra = TEMP_TAG_DATA;
        }
        return r;
    }

    /** One tag: [0, length, PC+EPC]. */
    public char[] UHFInventorySingle() {
        if (closed()) {
            return fail(ERR_STATE);
        }
        List<Tag> seen = inField();
        return seen.isEmpty() ? fail(ERR_NO_TAG) : ok(seen.get(0).pcEpc());
    }

    public char[] UHFReadData(char[] pwd, char bank, char ptr, int cnt, char[] uii) {
        return read(byUii(uii), word32(bytes(pwd), 0), bank, ptr, cnt);
    }

    public int UHFWriteData(char[] pwd, char bank, int ptr, char cnt, char[] uii, char[] data) {
        return write(byUii(uii), word32(bytes(pwd), 0), bank, ptr, cnt, bytes(data));
    }

    public int UHFLockMem(char[] pwd, char[] lockCode, char[] uii) {
        return lock(byUii(uii), word32(bytes(pwd), 0),
                (int) word32(new byte[]{0, (byte) lockCode[0], (byte) lockCode[1], (byte) lockCode[2]}, 0));
    }

    /** Write-locks the EPC bank: [status]. */
    public char[] UHFLockMemSingle(char[] pwd, char[] uii) {
        return new char[]{(char) lock(byUii(uii), word32(bytes(pwd), 0), 0x8020)};
    }

    public int UHFKillTag(char[] killPwd, char[] uii) {
        return kill(byUii(uii), word32(bytes(killPwd), 0));
    }

    /** Kill with a zero password, which a tag refuses: [status]. */
    public char[] UHFKillTagSingle(char[] uii) {
        return new char[]{(char) kill(byUii(uii), 0)};
    }

    /** Enables antennas: state[0] bits are ANT9-16, state[1] bits ANT1-8. */
    public int UHFSetANT(byte save, byte[] state) {
        return whenOpen(() -> antennaMask = (state[0] & 0xFF) << 8 | (state[1] & 0xFF));
    }

    public int UHFGetANT(byte[] state) {
        return whenOpen(() -> {
            state[0] = (byte) (antennaMask >> 8);
            state[1] = (byte) antennaMask;
        });
    }

    public int UHFSetANTPower(int save, int ant, int readPower, int writePower) {
        return whenOpen(ant < 1 || ant > 16 || readPower < 1 || readPower > 33, () -> antPower[ant - 1] = readPower);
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
        return whenOpen(ant < 1 || ant > 16, () -> antWorkTime[ant - 1] = time);
    }

    public int UHFGetANTWorkTime(byte ant, int[] time) {
        return whenOpen(ant < 1 || ant > 16, () -> time[0] = antWorkTime[ant - 1]);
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
    // also the logger and the second the authentication chip of UhfModule.
    // inventoryExtra of a temperature-tag inventory; inventory mode of the EPC+two areas mode.
    private static final int TEMP_TAG_DATA = 3, TWO_AREAS = 0x40;
    private final int[] twoAreas = new int[6];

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

    /** What the chips add in the custom inventory modes; null in the other modes. */
    @Override
    protected byte[] customInventoryData(Tag t) {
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
        if (invMode == 3 && invLength > 0) {
            return slice(t, USER, invOffset, invLength);
        }
        if (invMode == TWO_AREAS) {
            boolean reservedReadable = reservedReadable(t);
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
    @Override
    protected boolean recordFramed() {
        return invMode == 3 && invLength > 0 && !invByAddrLength;
    }

    @Override
    protected byte[] record(Tag t, int extra) {
        byte[] record = super.record(t, extra);
        if (!recordFramed()) {
            return record;
        }
        int n = record[0] & 0xFF;
        byte[] f = new byte[record.length + 1];
        f[1] = (byte) (record.length - 1);
        System.arraycopy(record, 0, f, 2, n + 1);
        System.arraycopy(record, n + 2, f, n + 3, record.length - n - 2);
        return f;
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

    private byte[] wiegandFrame;
    private final int connectedAntennas = 0x00FF;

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
        return whenOpen(() -> {
            state[0] = (byte) (connectedAntennas >> 8);
            state[1] = (byte) connectedAntennas;
        });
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
        return whenOpen(() -> beep = enable);
    }

    public int UHFGetBeep() {
        return closed() ? -1 : beep;
    }

    public int UHFSetWorkMode(byte mode) {
        return whenOpen(() -> workMode = mode);
    }

    public int UHFGetWorkMode() {
        return closed() ? -1 : workMode;
    }

    public int UHFSetIp(byte[] ip, int port, byte[] mask, byte[] gateway) {
        return whenOpen(() -> {
            System.arraycopy(ip, 0, readerIp, 0, 4);
            System.arraycopy(mask, 0, readerMask, 0, 4);
            System.arraycopy(gateway, 0, readerGateway, 0, 4);
            readerPort = port;
        });
    }

    public int UHFGetIp(byte[] ip, int[] port, byte[] mask, byte[] gateway) {
        return whenOpen(() -> {
            System.arraycopy(readerIp, 0, ip, 0, 4);
            System.arraycopy(readerMask, 0, mask, 0, 4);
            System.arraycopy(readerGateway, 0, gateway, 0, 4);
            port[0] = readerPort;
        });
    }

    public int UHFSetDestIp(byte[] ip, int port) {
        return whenOpen(() -> {
            System.arraycopy(ip, 0, destIp, 0, 4);
            destPort = port;
        });
    }

    public int UHFGetDestIP(byte[] ip, int[] port) {
        return whenOpen(() -> {
            System.arraycopy(destIp, 0, ip, 0, 4);
            port[0] = destPort;
        });
    }

    public int UHFSetTriggerWorkModePara(byte delayStart, int interval, int delayEnd, byte level) {
        return whenOpen(() -> {
            triggerDelayStart = delayStart;
            triggerInterval = interval;
            triggerDelayEnd = delayEnd;
            triggerLevel = level;
        });
    }

    public int UHFGetTriggerWorkModePara(byte[] delayStart, int[] interval, int[] delayEnd, byte[] level) {
        return whenOpen(() -> {
            delayStart[0] = triggerDelayStart;
            interval[0] = triggerInterval;
            delayEnd[0] = triggerDelayEnd;
            level[0] = triggerLevel;
        });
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
        return whenOpen(() -> System.arraycopy(inputs, 0, levels, 0, Math.min(2, levels.length)));
    }

    public int CW27UhfOutput1OnAndOff(String deviceName, int pin, int level) {
        return output("output" + pin, level);
    }

    public int CW127UHFLedOnOff(String deviceName, int pin, int led, int level) {
        return output("led" + pin + "." + led, level);
    }

    // ---- area: ble-usb ----

    // ---- area: barcode ----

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

    // The serial port opened by path is that of the satellite (BD) receiver: it answers each
    // command with OK, and sends the NMEA sentences of its fix once per read cycle (a read that
    // finds the burst taken answers nothing).
    @Override
    public int ModuleSend(byte[] data, int len) {
        if (serialPath != null) {
            bdReplies.add("$OK\r\n".getBytes());
            return 0;
        }
        return super.ModuleSend(data, len);
    }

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
