/*
 * Gives one shared object for the type A card reader, and every method forwards unchanged to
 * RFIDWithISO14443AImpl. The calls fall into groups: init and free, which share the wrapper's
 * lock; request, to find a card; MIFARE Classic block reads and writes by sector and block with a
 * key and key type; page reads and writes; value-block arithmetic; DESFire application, key and
 * file management; and raw command passthrough. The keyed reads and writes signal failure through
 * checked exceptions from the delegate, while most other calls return a boolean or an array.
 */
package com.rscja.deviceapi;

import com.rscja.CWDeviceInfo;
import com.rscja.deviceapi.entity.DESFireFile;
import com.rscja.deviceapi.entity.SimpleRFIDEntity;
import com.rscja.deviceapi.exception.ConfigurationException;
import com.rscja.deviceapi.exception.RFIDNotFoundException;
import com.rscja.deviceapi.exception.RFIDReadFailureException;
import com.rscja.deviceapi.exception.RFIDVerificationException;
import com.rscja.deviceapi.interfaces.IRFIDWithISO14443A;
import com.rscja.team.mtk.deviceapi.RFIDWithISO14443AImpl;

import java.util.List;

/**
 * ISO 14443 type A cards (MIFARE Classic S50/S70, Ultralight, DESFire, Pro). Forwards to the
 * reader of the device's team; only the MTK team has one, so on others getInstance throws
 * ConfigurationException.
 */
public class RFIDWithISO14443A implements IRFIDWithISO14443A {

    /**
     * Static: the single wrapper and its delegate, both assigned only through getInstance and the
     * constructor.
     */
    private static RFIDWithISO14443A single = null;
    private static IRFIDWithISO14443A iRFIDWithISO14443A = null;

    /**
     * Private. On non-MTK teams the ConfigurationException leaves single null, so later
     * getInstance calls repeat the team check instead of caching the failure.
     */
    private RFIDWithISO14443A() throws ConfigurationException {
        //mtk team
        if (CWDeviceInfo.getDeviceInfo().getTeam() == CWDeviceInfo.TEAM_MTK)
            iRFIDWithISO14443A = RFIDWithISO14443AImpl.getInstance();
        else
            throw new ConfigurationException();
    }

    /**
     * Synchronized on the class, so concurrent first calls build a single wrapper.
     */
    public static synchronized RFIDWithISO14443A getInstance() throws ConfigurationException {
        if (single == null) {
            single = new RFIDWithISO14443A();
        }
        return single;
    }

    /** 卡类型；readAllData 把序号传给读卡模块 */
    public enum TagType {
        S50, S70, Ultra_light, Mifare_Pro, Mifare_ProX, Mifare_DESFire, Mifare_plus, Unknow
    }

    /** M1 扇区密钥类型：序号 0 为 A 密钥，1 为 B 密钥 */
    public enum KeyType {
        TypeA, TypeB
    }

    /** DESFire 文件类型 */
    public enum DESFireFileTypekEnum {
        StandardDataFile, BackupDataFile, ValueFile, LinearRecordFile, CyclicRecordFile, Unknown
    }

    /** DESFire 文件的通讯加密方式 */
    public enum DESFireEncryptionTypekEnum {
        Transparent, DES, Unknown
    }

    /**
     * init and free are synchronized on the wrapper and so never overlap; card operations take no
     * lock here.
     */
    @Override
    public synchronized boolean init() {
        return iRFIDWithISO14443A.init();
    }

    @Override
    public synchronized boolean free() {
        return iRFIDWithISO14443A.free();
    }

    @Override
    public SimpleRFIDEntity request() {
        return iRFIDWithISO14443A.request();
    }

    /**
     * The keyed read declares RFIDVerificationException and RFIDReadFailureException separately,
     * so callers can tell the two failures apart; the wrapper adds no handling.
     */
    @Override
    public SimpleRFIDEntity read(String pwd, KeyType keyType, int sector, int block) throws RFIDVerificationException, RFIDReadFailureException {
        return iRFIDWithISO14443A.read(pwd, keyType, sector, block);
    }

    @Override
    public SimpleRFIDEntity readAllData(String pwdHex, TagType tagType) throws RFIDVerificationException, RFIDReadFailureException {
        return iRFIDWithISO14443A.readAllData(pwdHex, tagType);
    }

    /**
     * The page form takes no key and declares only RFIDReadFailureException.
     */
    @Override
    public SimpleRFIDEntity read(int page) throws RFIDReadFailureException {
        return iRFIDWithISO14443A.read(page);
    }

    /**
     * The keyed write declares RFIDVerificationException and RFIDNotFoundException and otherwise
     * returns the delegate's boolean; hexData passes on as the caller wrote it.
     */
    @Override
    public boolean write(String pwd, KeyType keyType, int sector, int block, String hexData) throws RFIDVerificationException, RFIDNotFoundException {
        return iRFIDWithISO14443A.write(pwd, keyType, sector, block, hexData);
    }

    @Override
    public boolean write(int page, String hexData) throws RFIDNotFoundException {
        return iRFIDWithISO14443A.write(page, hexData);
    }

    /**
     * The arguments come in the order sector, pwd, keyType, unlike read and write, which take pwd
     * and keyType first.
     */
    @Override
    public boolean VerifySector(int sector, String pwd, KeyType keyType) {
        return iRFIDWithISO14443A.VerifySector(sector, pwd, keyType);
    }

    /**
     * M1_ReadData and M1_WriteData take no key, unlike the keyed read and write above.
     */
    @Override
    public char[] M1_ReadData(int sector, int block) throws RFIDReadFailureException {
        return iRFIDWithISO14443A.M1_ReadData(sector, block);
    }

    @Override
    public boolean M1_WriteData(int sector, int block, String hexData) {
        return iRFIDWithISO14443A.M1_WriteData(sector, block, hexData);
    }

    @Override
    public boolean DESFire_RatsAndPss() {
        return iRFIDWithISO14443A.DESFire_RatsAndPss();
    }

    @Override
    public int[] DESFire_GetKeySetting() {
        return iRFIDWithISO14443A.DESFire_GetKeySetting();
    }

    @Override
    public boolean DESFire_ChangeKeySetting(int keySetting) {
        return iRFIDWithISO14443A.DESFire_ChangeKeySetting(keySetting);
    }

    /**
     * Forwarded like the card calls although it takes only two ints; how index selects the bit is
     * up to the delegate.
     */
    @Override
    public int getIntegerSomeBit(int value, int index) {
        return iRFIDWithISO14443A.getIntegerSomeBit(value, index);
    }

    @Override
    public boolean DESFire_SelApp(String hexAppId) {
        return iRFIDWithISO14443A.DESFire_SelApp(hexAppId);
    }

    @Override
    public boolean DESFire_Auth(int keyNo, String key) {
        return iRFIDWithISO14443A.DESFire_Auth(keyNo, key);
    }

    @Override
    public void DESFire_selCpy(int cardType) {
        iRFIDWithISO14443A.DESFire_selCpy(cardType);
    }

    @Override
    public boolean DESFire_ChangeKey(int keyNo, String key) {
        return iRFIDWithISO14443A.DESFire_ChangeKey(keyNo, key);
    }

    @Override
    public String[] DESFire_GetApps() {
        return iRFIDWithISO14443A.DESFire_GetApps();
    }

    @Override
    public boolean DESFire_DelApp(String hexAppId) {
        return iRFIDWithISO14443A.DESFire_DelApp(hexAppId);
    }

    @Override
    public boolean DESFire_FormatCard() {
        return iRFIDWithISO14443A.DESFire_FormatCard();
    }

    @Override
    public String[] DESFire_GetPiccInfo() {
        return iRFIDWithISO14443A.DESFire_GetPiccInfo();
    }

    /**
     * hexAppId, cipherAlgorithm and keyCount reach the delegate without being checked here.
     */
    @Override
    public boolean DESFire_AddApp(String hexAppId, int cipherAlgorithm, int keyCount) {
        return iRFIDWithISO14443A.DESFire_AddApp(hexAppId, cipherAlgorithm, keyCount);
    }

    @Override
    public int[] DESFire_GetFileIds() {
        return iRFIDWithISO14443A.DESFire_GetFileIds();
    }

    @Override
    public List<DESFireFile> DESFire_GetFiles() {
        return iRFIDWithISO14443A.DESFire_GetFiles();
    }

    @Override
    public byte[] DESFire_GetFileSetting(int fileId) {
        return iRFIDWithISO14443A.DESFire_GetFileSetting(fileId);
    }

    /**
     * communication and accessRights go to the delegate unchecked; DESFire_AddStdFile and
     * DESFire_AddValueFile take the same pair.
     */
    @Override
    public boolean DESFire_ChangeFileSetting(int fileId, int communication, char[] accessRights) {
        return iRFIDWithISO14443A.DESFire_ChangeFileSetting(fileId, communication, accessRights);
    }

    @Override
    public boolean DESFire_DelFile(int fileId) {
        return iRFIDWithISO14443A.DESFire_DelFile(fileId);
    }

    @Override
    public boolean DESFire_AddStdFile(int fileId, int communication, char[] accessRights, int fileSize) {
        return iRFIDWithISO14443A.DESFire_AddStdFile(fileId, communication, accessRights, fileSize);
    }

    /**
     * offset and dataLen are passed as given; dataLen is not compared with data.length here.
     */
    @Override
    public boolean DESFire_WriteStdFile(int fileId, int offset, int dataLen, char[] data) {
        return iRFIDWithISO14443A.DESFire_WriteStdFile(fileId, offset, dataLen, data);
    }

    @Override
    public char[] DESFire_ReadStdFile(int fileId, int offset, int dataLen) {
        return iRFIDWithISO14443A.DESFire_ReadStdFile(fileId, offset, dataLen);
    }

    /**
     * lowerValue, upperValue and initialValue are not checked against each other in this wrapper.
     */
    @Override
    public boolean DESFire_AddValueFile(int fileId, int communication, char[] accessRights, int lowerValue, int upperValue, int initialValue) {
        return iRFIDWithISO14443A.DESFire_AddValueFile(fileId, communication, accessRights, lowerValue, upperValue, initialValue);
    }

    @Override
    public int[] DESFire_ReadValueFile(int fileId) {
        return iRFIDWithISO14443A.DESFire_ReadValueFile(fileId);
    }

    @Override
    public boolean DESFire_CreditValueFile(int fileId, int amount) {
        return iRFIDWithISO14443A.DESFire_CreditValueFile(fileId, amount);
    }

    @Override
    public boolean DESFire_DebitValueFile(int fileId, int amount) {
        return iRFIDWithISO14443A.DESFire_DebitValueFile(fileId, amount);
    }

    /**
     * Increment and decrement forward the source block, the amount and transferBlock unchanged;
     * the wrapper does no arithmetic of its own.
     */
    @Override
    public boolean ISO14443A_increment(int block, int amount, int transferBlock) {
        return iRFIDWithISO14443A.ISO14443A_increment(block, amount, transferBlock);
    }

    @Override
    public boolean ISO14443A_decrement(int block, int amount, int transferBlock) {
        return iRFIDWithISO14443A.ISO14443A_decrement(block, amount, transferBlock);
    }

    @Override
    public boolean ISO14443A_initval(int block, int value) {
        return iRFIDWithISO14443A.ISO14443A_initval(block, value);
    }

    @Override
    public int[] ISO14443A_readval(int block) {
        return iRFIDWithISO14443A.ISO14443A_readval(block);
    }

    /**
     * cmd, address, dataLen and num go to the delegate unchanged, and the reply comes back as a
     * char array.
     */
    @Override
    public char[] sendBusCMD(char[] cmd, char[] address, int dataLen, int num) {
        return iRFIDWithISO14443A.sendBusCMD(cmd, address, dataLen, num);
    }

    /**
     * Sends the cmd bytes as given and returns the delegate's reply bytes; this wrapper adds no
     * framing.
     */
    @Override
    public byte[] unvarnished_transfer(byte[] cmd) {
        return iRFIDWithISO14443A.unvarnished_transfer(cmd);
    }
}
