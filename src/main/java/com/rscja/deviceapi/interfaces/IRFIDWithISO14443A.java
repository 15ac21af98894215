/*
 * Declares the calls for ISO 14443 type A cards on top of the init and free of IRFIDBase: card
 * detection, MIFARE Classic sector and block access with a key, page access, value-block
 * operations, DESFire application, key and file management, and raw command transfer. Failures
 * surface as checked exceptions on the read and write overloads and as return values on the other
 * calls. The interface holds no state of its own.
 */
package com.rscja.deviceapi.interfaces;

import com.rscja.deviceapi.RFIDWithISO14443A.KeyType;
import com.rscja.deviceapi.RFIDWithISO14443A.TagType;
import com.rscja.deviceapi.entity.DESFireFile;
import com.rscja.deviceapi.entity.SimpleRFIDEntity;
import com.rscja.deviceapi.exception.RFIDNotFoundException;
import com.rscja.deviceapi.exception.RFIDReadFailureException;
import com.rscja.deviceapi.exception.RFIDVerificationException;

import java.util.List;

/**
 * ISO 14443 type A cards: MIFARE Classic (S50, S70) blocks and values, Ultralight pages, DESFire
 * applications and files, raw commands.
 */
public interface IRFIDWithISO14443A extends IRFIDBase {
    SimpleRFIDEntity request();

    /**
     * This sector and block overload takes a key and a KeyType, so besides a failed read it can
     * also fail authentication with RFIDVerificationException.
     */
    SimpleRFIDEntity read(String pwd, KeyType keyType, int sector, int block)
            throws RFIDVerificationException, RFIDReadFailureException;

    SimpleRFIDEntity readAllData(String pwdHex, TagType tagType) throws RFIDVerificationException, RFIDReadFailureException;

    /**
     * This page overload takes no key, so it declares only RFIDReadFailureException; there is no
     * authentication step to fail.
     */
    SimpleRFIDEntity read(int page) throws RFIDReadFailureException;

    /**
     * The keyed write declares both RFIDVerificationException and RFIDNotFoundException, whereas
     * the page write below declares only the latter.
     */
    boolean write(String pwd, KeyType keyType, int sector, int block, String hexData)
            throws RFIDVerificationException, RFIDNotFoundException;

    boolean write(int page, String hexData) throws RFIDNotFoundException;

    boolean VerifySector(int sector, String pwd, KeyType keyType);

    /**
     * Unlike read, this takes no key and returns raw chars rather than a SimpleRFIDEntity.
     */
    char[] M1_ReadData(int sector, int block) throws RFIDReadFailureException;

    boolean M1_WriteData(int sector, int block, String hexData);

    boolean DESFire_RatsAndPss();

    int[] DESFire_GetKeySetting();

    boolean DESFire_ChangeKeySetting(int keySetting);

    int getIntegerSomeBit(int value, int index);

    boolean DESFire_SelApp(String hexAppId);

    boolean DESFire_Auth(int keyNo, String key);

    void DESFire_selCpy(int cardType);

    boolean DESFire_ChangeKey(int keyNo, String key);

    String[] DESFire_GetApps();

    boolean DESFire_DelApp(String hexAppId);

    boolean DESFire_FormatCard();

    String[] DESFire_GetPiccInfo();

    boolean DESFire_AddApp(String hexAppId, int cipherAlgorithm, int keyCount);

    int[] DESFire_GetFileIds();

    List<DESFireFile> DESFire_GetFiles();

    byte[] DESFire_GetFileSetting(int fileId);

    boolean DESFire_ChangeFileSetting(int fileId, int communication, char[] accessRights);

    boolean DESFire_DelFile(int fileId);

    boolean DESFire_AddStdFile(int fileId, int communication, char[] accessRights, int fileSize);

    boolean DESFire_WriteStdFile(int fileId, int offset, int dataLen, char[] data);

    char[] DESFire_ReadStdFile(int fileId, int offset, int dataLen);

    /**
     * The lower, upper and initial values are all fixed when the value file is created, and the
     * credit and debit calls below then take only an amount.
     */
    boolean DESFire_AddValueFile(int fileId, int communication, char[] accessRights, int lowerValue, int upperValue,
                                 int initialValue);

    int[] DESFire_ReadValueFile(int fileId);

    boolean DESFire_CreditValueFile(int fileId, int amount);

    boolean DESFire_DebitValueFile(int fileId, int amount);

    boolean ISO14443A_increment(int block, int amount, int transferBlock);

    boolean ISO14443A_decrement(int block, int amount, int transferBlock);

    boolean ISO14443A_initval(int block, int value);

    int[] ISO14443A_readval(int block);

    char[] sendBusCMD(char[] cmd, char[] address, int dataLen, int num);

    byte[] unvarnished_transfer(byte[] cmd);
}
