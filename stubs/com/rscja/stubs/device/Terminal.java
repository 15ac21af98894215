/*
 * Stand-in of the rest of the device's native library that the QCOM and the MTK DeviceAPI
 * stand-ins share (both extend it): the 1D and 2D scan engines on the device UART, the
 * fingerprint modules (TLK1NC, Morpho, FIPS) and the switches of their lines, the outputs, LEDs
 * and GPIOs, the generic serial module, the ISO 15693 and ISO 14443 B cards and the PSAM. Each
 * team's DeviceAPI adds the parts only its terminals have.
 */
package com.rscja.stubs.device;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

public abstract class Terminal extends UhfModule {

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
    // A finger lies on the sensor: its template and image are fixed. Templates are kept in
    // buffers and in the module's library by slot.
    protected final Map<String, byte[]> fingerSlots = new TreeMap<>();
    protected boolean fingerImage;
    private int fingerSecurityLevel = 3;

    protected static byte[] fingerTemplate() {
        byte[] t = new byte[1024];
        for (int i = 0; i < t.length; i++) {
            t[i] = (byte) (i * 31 + 7);
        }
        return t;
    }

    protected static byte[] fingerImageData(int size) {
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

    // Outputs (LEDs, GPIOs, optocouplers, Wiegand lines, relays) by name, 1 high and 0 low, and
    // powered modules by id.
    public final Map<String, Integer> outputs = new HashMap<>();
    protected final Map<Integer, String> poweredModules = new HashMap<>();

    protected int output(String name, int level) {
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
        if (data == null) {
            return -1;
        }
        int n = Math.min(len, data.length);
        System.arraycopy(data, 0, buffer, 0, n);
        return n;
    }

    // The serial port of the satellite (BD) module.
    protected String serialPath;

    public int OpenSerail(String path, int baudrate, int databits, int stopbits, int parity) {
        serialPath = path;
        return 0;
    }

    public int SerailClose(String deviceName) {
        serialPath = null;
        return 0;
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
