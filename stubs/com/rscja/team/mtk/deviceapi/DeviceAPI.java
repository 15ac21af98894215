/*
 * Stand-in of the device's native library and its JNI binding on MTK terminals, of which the
 * first commit has no trace. It is a plain Java model of the device: the UHF module, the scan
 * engines, the fingerprint modules, the HF cards, the outputs and modules both teams share
 * (com.rscja.stubs.device.UhfModule and Terminal), and what only MTK terminals have here: the
 * sensor tags of the custom inventory, the infrared port, the printer and the ISO 14443 A cards.
 * What is set reads back, and each call answers in the codes that its callers check.
 */
package com.rscja.team.mtk.deviceapi;

import com.rscja.stubs.device.Terminal;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.Map;
import java.util.TreeMap;

public class DeviceAPI extends Terminal {

    // ---- area: core ----

    private static DeviceAPI instance;

    public static synchronized DeviceAPI getInstance() {
        if (instance == null) {
            instance = new DeviceAPI();
        }
        return instance;
    }

    // ---- area: uhf-uart ----

    public int UHFOpenAndConnect_Ex(String uart) {
        return UHFOpenAndConnect(uart);
    }

    /** Copies the next tag record (as in the byte[] form) into buf; -1 when none is waiting. */
    public int UHFGetReceived_EX2(char[] buf) {
        byte[] r = new byte[buf.length];
        int n = UHFGetReceived_EX2(r);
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

    // The logger and authentication chips are in UhfModule. In mode 14 with no RESERVED area
    // every tag answers as a sensor tag with five words: TID word 0, ambient temperature
    // (hundredths of a degree), the resistance of its NTC contact (ohms) and the pressure, each
    // low byte first, and a zero word.
    @Override
    protected byte[] customInventoryData(Tag t) {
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
        return null;
    }

    // ---- area: a4a8 ----

    // ---- area: urx ----

    // ---- area: ble-usb ----

    // ---- area: barcode ----

    // ---- area: scanner-system ----

    // ---- area: fingerprint-printer ----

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

    // The printer keeps what it printed and answers a status query from its paper: DLE EOT 4
    // (type B) with 0x12, online, and the paper-end bits 0x60 once out; DLE EOT 5 (type A) with
    // bit 2 once out.
    private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
    private final ByteArrayOutputStream printerReplies = new ByteArrayOutputStream();
    private boolean printerOpen;
    private volatile boolean paperOut;

    /** Puts paper in the printer (true) or lets it run out (false). */
    public void printerPaper(boolean in) {
        paperOut = !in;
    }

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
        if (len >= 3 && data[0] == 0x10 && data[1] == 0x04) {
            printerReplies.write(data[2] == 5 ? (paperOut ? 0x04 : 0) : (paperOut ? 0x72 : 0x12));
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

}
