/*
 * Drives an ISO 14443A tag reader through the device API returned by getDeviceAPI(). It detects a
 * tag and classifies it from the answer's header bytes, reads and writes classic sectors and
 * Ultralight pages, runs DESFire application, file, key and value commands, and passes
 * value-block, bus and raw commands straight through. Almost every call checks a status code where
 * zero means success, logs any other code, and reports failure as false or null. Read and write
 * entry points call request() first, and authenticated sector access runs VerifySector before
 * M1_ReadData or M1_WriteData. Most public operations are synchronized on the shared instance, so
 * reader commands from different threads do not interleave.
 */
package com.rscja.team.mtk.deviceapi;

import android.util.Log;

import com.rscja.custom.LogUtil;
import com.rscja.deviceapi.RFIDWithISO14443A;
import com.rscja.deviceapi.RFIDWithISO14443A.DESFireEncryptionTypekEnum;
import com.rscja.deviceapi.RFIDWithISO14443A.DESFireFileTypekEnum;
import com.rscja.deviceapi.RFIDWithISO14443A.KeyType;
import com.rscja.deviceapi.RFIDWithISO14443A.TagType;
import com.rscja.deviceapi.entity.DESFireFile;
import com.rscja.deviceapi.entity.SimpleRFIDEntity;
import com.rscja.deviceapi.exception.ConfigurationException;
import com.rscja.deviceapi.exception.RFIDNotFoundException;
import com.rscja.deviceapi.exception.RFIDReadFailureException;
import com.rscja.deviceapi.exception.RFIDVerificationException;
import com.rscja.deviceapi.interfaces.IRFIDWithISO14443A;
import com.rscja.utility.StringUtility;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 卡片实现：<br>
 * M1/S50;<br>
 * M1/S70 <br>
 * Mifare_Pro <br>
 * Mifare_ProX <br>
 * Mifare_Plus <br>
 * Ultra_light <br>
 * Mifare_DESFire<br>
 * 
 */

public class RFIDWithISO14443AImpl extends BaseRFIDDevice implements IRFIDWithISO14443A
{
	public static final String TAG = "RFIDWithISO1443A";

	/**
	 * Shared instance that getInstance() creates on first use and returns on every later call.
	 */
	public static RFIDWithISO14443AImpl instance = null;

	public RFIDWithISO14443AImpl() throws ConfigurationException
	{}

	/**
	 * Returns the shared object and builds it only when none exists yet; the method is
	 * synchronized on the class and also re-checks inside a class lock, so concurrent first calls
	 * create one object.
	 */
	public static synchronized RFIDWithISO14443AImpl getInstance() throws ConfigurationException
	{
		if (null == instance)
		{
			synchronized (RFIDWithISO14443AImpl.class)
			{
				if (null == instance)
				{
					instance = new RFIDWithISO14443AImpl();
				}
			}
		}
		return instance;
	}

	/**
	 * 搜索ISO14443A标签
	 * 
	 * @return
	 */
	@Override
	public synchronized SimpleRFIDEntity request()
	{
		// The response is read as: byte 0 status, bytes 2 and 3 a two-byte header, byte 4 the UID
		// length, then the UID, then one SAK byte right after the UID.
		byte[] result = getDeviceAPI().ISO14443A_request(config.getDeviceName(), 1);
		if (result == null)
		{
			return null;
		}
		if (result[0] != 0x00)
		{
			return null;
		}
		// A zero UID length counts as no tag, so callers such as read() and write() see null and
		// stop.
		int uuidLength = result[4];
		if (uuidLength == 0)
		{
			return null;
		}
		byte[] uuid = new byte[uuidLength];

		// type stays Unknow unless the 0x44 0x00 header branch below sets it, so in every other
		// branch the fallback value is Unknow.
		RFIDWithISO14443A.TagType type = RFIDWithISO14443A.TagType.Unknow;

		for (int i = 0; i < uuidLength; i++)
		{
			uuid[i] = result[i + 5];
		}

		// The SAK byte sits directly after the UID; with a 4-byte UID it is result[9], with a
		// 7-byte UID result[12].
		byte sak = result[uuidLength + 5];
		boolean bit_05 = ((sak >> 5) & 0x01) == 1 ? true : false;
		boolean bit_04 = ((sak >> 4) & 0x01) == 1 ? true : false;
		boolean bit_03 = ((sak >> 3) & 0x01) == 1 ? true : false;
		boolean bit_02 = ((sak >> 2) & 0x01) == 1 ? true : false;

		RFIDWithISO14443A.TagType type_result;
		if (result[2] == 0x44 && result[3] == 0x00)
		{
			// This guess reads the byte at index result[1] + 1; a zero there suggests Ultra_light,
			// anything else Mifare_plus, and the SAK test on the next line may give a second
			// opinion.
			if (result[result[1] + 1] == 0x00)
			{
				type = RFIDWithISO14443A.TagType.Ultra_light;
			}
			else
			{
				type = RFIDWithISO14443A.TagType.Mifare_plus;
			}
			type_result = sak == 0 ? RFIDWithISO14443A.TagType.Ultra_light : RFIDWithISO14443A.TagType.Mifare_plus;
		}
		else if (result[2] == 0x04 && result[3] == 0x00)
		{
			// S50 is chosen when SAK bit 3 is set or SAK is zero; for example SAK 0x08 gives S50,
			// while SAK 0x20 falls back to Unknow.
			type_result = bit_03 || sak == 0 ? RFIDWithISO14443A.TagType.S50 : type;
		}
		else if (result[2] == 0x02 && result[3] == 0x00)
		{
			// By operator precedence this is (bit 3 and bit 4) or SAK zero; SAK 0x18 gives S70.
			type_result = bit_03 && bit_04 || sak == 0 ? RFIDWithISO14443A.TagType.S70 : type;
		}
		else if (result[2] == 0x44 && result[3] == 0x03)
		{
			// This reduces to SAK bit 5 set or SAK zero; SAK 0x20 gives Mifare_DESFire.
			type_result = bit_05 || bit_05 && bit_02 || sak == 0 ? RFIDWithISO14443A.TagType.Mifare_DESFire : type;
		}
		else if (result[2] == 0x08 && result[3] == 0x00)
		{
			type_result = RFIDWithISO14443A.TagType.Mifare_Pro;
		}
		else if (result[2] == 0x04 && result[3] == 0x03)
		{
			type_result = RFIDWithISO14443A.TagType.Mifare_ProX;
		}
		else
		{
			type_result = RFIDWithISO14443A.TagType.Unknow;
		}

		String remarks = "";
		// Only the 0x44 0x00 branch can make the two guesses differ; header 44 00 with a zero byte
		// at the probed index and SAK 0x08 gives the remark "Ultra_light or Mifare_plus".
		if (type == type_result || type == RFIDWithISO14443A.TagType.Unknow)
		{
			remarks = type_result.toString();
		}
		else
		{
			remarks = type.toString() + " or " + type_result.toString();
		}

		// The entity carries the UID as hex text, the type remark, and the raw UID bytes.
		return new SimpleRFIDEntity(StringUtility.bytes2HexString(uuid, uuidLength), remarks, uuid);
	}

	/**
	 * Reads one block of a classic sector: a missing tag returns null, a failed key check throws
	 * RFIDVerificationException, and a failed read throws from M1_ReadData.
	 */
	@Override
	public synchronized SimpleRFIDEntity read(String pwd, KeyType keyType, int faddr, int wordaddr) throws RFIDVerificationException,
			RFIDReadFailureException
	{
		SimpleRFIDEntity entity = request();
		if (entity == null)
		{
			return null;
		}
		if (!VerifySector(faddr, pwd, keyType))
		{
			throw new RFIDVerificationException();
		}

		char[] data = M1_ReadData(faddr, wordaddr);
		if (null != data)
		{
			entity.setData(StringUtility.chars2HexString(data, data.length));
		}

		return entity;
	}

	/**
	 * Reads a whole card in one native call with one key; tagType.ordinal() is what the native
	 * layer receives, so the enum order must match what it expects.
	 */
	@Override
	public synchronized SimpleRFIDEntity readAllData(String sPasswordHex, TagType tagType) throws RFIDVerificationException,
			RFIDReadFailureException
	{
		SimpleRFIDEntity entity = request();
		if (entity == null)
		{
			return null;
		}
		char[] data = getDeviceAPI().ISO14443A_mifareone_alldata_read(tagType.ordinal(), StringUtility.hexString2Chars(sPasswordHex));

		// On success the payload starts at index 1: 1024 bytes for S50 and 4096 for every other
		// tag type.
		if (data[0] == 0)
		{
			int length = 4096;
			if (tagType == TagType.S50)
			{
				length = 1024;
			}
			char[] result = new char[length];
			for (int i = 0; i < length; i++)
			{
				result[i] = data[i + 1];
			}
			entity.setData(StringUtility.chars2HexString(result, result.length));
		}
		else
		{
			Log.e(TAG, "readAllData() err:" + (int) data[0]);
			throw new RFIDReadFailureException();
		}

		return entity;

	}

	/**
	 * Reads one Ultralight page; a missing tag gives null and a read error throws
	 * RFIDReadFailureException.
	 */
	@Override
	public synchronized SimpleRFIDEntity read(int addr) throws RFIDReadFailureException
	{
		SimpleRFIDEntity entity = request();
		if (entity == null)
		{
			return null;
		}
		char[] data = readUltralightPage(addr);
		entity.setData(StringUtility.chars2HexString(data, data.length));
		return entity;
	}

	/**
	 * 
	 * 写卡<br>
	 * 搜索到卡后再进行写卡
	 * <p>
	 * 
	 * @param pwd
	 * @param faddr
	 * @return
	 * @throws RFIDNotFoundException
	 */
	@Override
	public synchronized boolean write(String pwd, KeyType keyType, int faddr, int wordaddr, String wdata) throws RFIDVerificationException,
			RFIDNotFoundException
	{
		// Empty data returns false before the reader is touched, so no tag search happens.
		if (StringUtility.isEmpty(wdata))
		{
			return false;
		}
		// A missing tag throws before authentication is tried.
		SimpleRFIDEntity entity = request();
		if (entity == null)
		{
			throw new RFIDNotFoundException();
		}

		if (!VerifySector(faddr, pwd, keyType))
		{
			throw new RFIDVerificationException();
		}
		// wordaddr is a block offset inside the sector, added to the sector's first block in
		// M1_WriteData.
		return M1_WriteData(faddr, wordaddr, wdata);
	}

	@Override
	public synchronized boolean write(int addr, String wdata) throws RFIDNotFoundException
	{
		if (StringUtility.isEmpty(wdata))
		{
			return false;
		}
		// As in the M1 write, a missing tag throws here instead of going on.
		SimpleRFIDEntity entity = request();
		if (entity == null)
		{
			throw new RFIDNotFoundException();
		}
		return writeUltralightPage(addr, wdata);
	}

	/**
	 * 验证M1扇区
	 * 
	 * @param addr
	 *            扇区地址
	 * @param pwd
	 *            扇区密码
	 * @return
	 */
	@Override
	public synchronized boolean VerifySector(int addr, String pwd, KeyType keyType)
	{
		// Sectors 32 to 39 hold 16 blocks each from block 128, all others 4 blocks: sector 33 maps
		// to 128 + 16 = 144, and sector 5 maps to 20. The same mapping is repeated in M1_ReadData
		// and M1_WriteData.
		int block = addr;
		if (addr > 31 && addr < 40)
		{
			block = (addr - 32) * 16 + 128;
		}
		else
		{
			block = addr * 4;
		}
		// keyType.ordinal() selects the key slot and the key is always given as 6 bytes of
		// hex-decoded data; zero means authenticated.
		int result = getDeviceAPI().ISO14443A_authentication(keyType.ordinal(), block, StringUtility.hexString2Chars(pwd), 6);

		if (result == 0)
		{
			return true;
		}
		else
		{
			LogUtil.log("VerifySector() err:", result, TAG);
			return false;
		}
	}

	@Override
	public char[] M1_ReadData(int faddr, int wordaddr) throws RFIDReadFailureException
	{
		char[] data;
		// Sector numbers outside 0 to 40 return null without a reader call; 40 takes the 4-block
		// rule and maps to block 160.
		if (faddr < 0 || faddr > 40)
		{
			return null;
		}
		int block = faddr;
		if (faddr > 31 && faddr < 40)
		{
			block = (faddr - 32) * 16 + 128;
		}
		else
		{
			block = faddr * 4;
		}
		// The block read is the sector's first block plus wordaddr, so sector 33 with wordaddr 2
		// reads block 146; this needs a successful VerifySector on that sector first.
		char[] value = getDeviceAPI().ISO14443A_read(block + wordaddr);

		// Byte 0 is the status and byte 1 the number of data bytes, which are copied from index 2
		// on.
		if (value[0] == 0)
		{
			data = new char[value[1]];
			for (int i = 0; i < value[1]; i++)
			{
				data[i] = value[i + 2];
			}
		}
		else
		{
			Log.e(TAG, "M1_ReadData() err:" + (int) value[0]);
			throw new RFIDReadFailureException();
		}

		return data;
	}

	@Override
	public boolean M1_WriteData(int faddr, int wordaddr, String wdata)
	{
		if (faddr < 0 || faddr > 40)
		{
			return false;
		}
		// The block is always sent as 16 bytes: hex data is cut after 16 bytes or padded with
		// zeros, so "0A0B" becomes 0x0A, 0x0B and fourteen zero bytes.
		int length = 16;
		char[] tempbuff = StringUtility.hexString2Chars(wdata);
		if (tempbuff.length > length)
		{
			length = length;
		}
		else
		{
			length = tempbuff.length;
		}
		char[] data = new char[16];
		for (int i = 0; i < 16; i++)
		{
			data[i] = 0x00;
		}
		for (int i = 0; i < length; i++)
		{
			data[i] = tempbuff[i];
		}
		int block = faddr;
		if (faddr > 31 && faddr < 40)
		{
			block = (faddr - 32) * 16 + 128;
		}
		else
		{
			block = faddr * 4;
		}
		// As in reading, the target is the mapped first block plus wordaddr.
		int result = getDeviceAPI().ISO14443A_write(block + wordaddr, data, data.length);
		if (result == 0)
		{

			return true;
		}
		else
		{
			LogUtil.log("M1_WriteData() err:", result, TAG);
			return false;
		}
	}

	/**
	 * Same response layout as M1_ReadData: status at index 0, count at 1, data from 2; a nonzero
	 * status throws.
	 */
	private char[] readUltralightPage(int addr) throws RFIDReadFailureException
	{
		char[] data;
		char[] result;
		result = getDeviceAPI().ISO14443A_ul_read(addr);
		if (result[0] == 0)
		{
			data = new char[result[1]];
			for (int i = 0; i < result[1]; i++)
			{
				data[i] = result[i + 2];
			}
		}
		else
		{
			Log.e(TAG, "M1_ReadData() err:" + result[0]);
			throw new RFIDReadFailureException();
		}
		return data;
	}

	private boolean writeUltralightPage(int addr, String wdata)
	{
		// Ultralight pages are written as exactly 4 bytes, so longer hex data is cut and shorter
		// data is zero-padded.
		int length = 4;
		char[] tempbuff = StringUtility.hexString2Chars(wdata);
		if (tempbuff.length > length)
		{
			length = length;
		}
		else
		{
			length = tempbuff.length;
		}
		char[] data = new char[4];
		for (int i = 0; i < 4; i++)
		{
			data[i] = 0x00;
		}
		for (int i = 0; i < length; i++)
		{
			data[i] = tempbuff[i];
		}

		int result = getDeviceAPI().ISO14443A_ul_write(addr, data, data.length);
		if (result == 0)
		{
			return true;
		}
		else
		{
			LogUtil.log("M1_WriteData() err:", result, TAG);
			return false;
		}
	}

	/*****************************************DESFire卡相关操作******************************************************/

	/**
	 * DESFire卡 rats和pps。<br>
	 * 搜索卡后进行rats和pps，成功后返回true，rats和pps 后可以对DESFire卡进行其他操作
	 * 
	 * @return
	 */
	@Override
	public synchronized boolean DESFire_RatsAndPss()
	{
		// Per its doc comment, this step must succeed before the other DESFire commands are used
		// on the card.
		int result = getDeviceAPI().RF_ISO14443A_DESFIRE_RatPss();
		if (result == 0)
		{
			return true;
		}
		else
		{
			LogUtil.log("DESFire_RatsAndPss() err:", result, TAG);
		}
		return false;
	}

	/**
	 * DESFire卡，取得文件密钥配置
	 * 
	 * @return
	 */
	@Override
	public synchronized int[] DESFire_GetKeySetting()
	{

		// On success the two setting values are taken from response indexes 2 and 3 and returned
		// as a two-element array; any error gives null.
		char[] result = getDeviceAPI().RF_ISO14443A_DESFIRE_GetKeySetting();
		if (result == null)
		{
			Log.e(TAG, "DESFire_GetKeySetting() err:result==null");
			return null;
		}
		if (result[0] != 0)
		{
			Log.e(TAG, "DESFire_GetKeySetting() err:" + Character.getNumericValue(result[0]));
			return null;
		}

		int[] data = new int[2];

		data[0] = (int) result[2];
		data[1] = (int) result[3];

		return data;
	}

	/**
	 * DESFire卡，改变密钥配置
	 * 
	 * @param keySetting
	 * @return
	 */
	@Override
	public synchronized boolean DESFire_ChangeKeySetting(int keySetting)
	{
		int result = getDeviceAPI().RF_ISO14443A_DESFIRE_ChangeKeySetting(keySetting);
		if (result == 0)
		{
			return true;
		}
		else
		{
			LogUtil.log("DESFire_ChangeKeySetting() err:", result, TAG);

		}
		return false;
	}

	/**
	 * 取出一个int型的某一位的值
	 * 
	 * @param inputInt
	 *            int型的数值
	 * @param index
	 *            int型的数值中的某一位
	 * @return 0-1
	 */
	@Override
	public int getIntegerSomeBit(int inputInt, int index)
	{
		// Example: inputInt 6 (binary 110) with index 1 gives 1, with index 0 gives 0.
		return (inputInt >> index) & 0x01;
	}

	/**
	 * 选择DESFire卡内的某一个应用程序（APP）。 在调用其他DESFire读写函数前，需要先成功调用此函数。
	 * 
	 * @return
	 */
	@Override
	public synchronized boolean DESFire_SelApp(String hexAppId)
	{
		if (StringUtility.isEmpty(hexAppId))
		{
			Log.e(TAG, "DESFire_SelApp() err:hexAppId==null");
			return false;
		}
		int result;
		// The application id is decoded to bytes here, while DESFire_DelApp and DESFire_AddApp
		// decode theirs to chars.
		byte[] AppId = StringUtility.hexString2Bytes(hexAppId);
		result = getDeviceAPI().RF_ISO14443A_DESFIRE_SelApp(AppId);
		if (result == 0)
		{
			return true;
		}
		else
		{
			LogUtil.log("DESFire_SelApp() err:", result, TAG);
		}
		return false;
	}

	/*
	 * 验证DESFire卡, pres代表密钥所在的位置，如001本文档中一律代表密钥B。
	 */
	@Override
	public synchronized boolean DESFire_Auth(int pres, String key)
	{

		if (StringUtility.isEmpty(key))
		{
			Log.e(TAG, "DESFire_Auth() key==null");
			return false;
		}
		int result;
		// The key length sent is the number of decoded hex bytes, so a 16-byte key needs 32 hex
		// digits.
		char[] keyArray = StringUtility.hexString2Chars(key);
		result = getDeviceAPI().RF_ISO14443A_DESFIRE_Auth(pres, keyArray, keyArray.length);
		if (result == 0)
		{
			return true;
		}
		else
		{
			LogUtil.log("DESFire_Auth() err:", result, TAG);
		}
		return false;
	}

	/*
	 * DESFire卡 选择卡，允许模块继续对该卡片操作，比如格式化等
	 */
	@Override
	public synchronized void DESFire_selCpy(int cartype)
	{
		// No status is returned or checked here, so callers cannot tell whether the selection
		// worked.
		getDeviceAPI().RF_ISO14443A_DESFIRE_Cpysel(cartype);
	}

	/*
	 * 更改DESFire卡内的密钥
	 */
	@Override
	public synchronized boolean DESFire_ChangeKey(int keySetting, String key)
	{

		if (StringUtility.isEmpty(key))
		{
			Log.e(TAG, "DESFire_ChangeKey() newKey==null");
			return false;
		}

		int result;
		char[] keyArray = StringUtility.hexString2Chars(key);
		// keySetting and the decoded key bytes go to the reader unchanged; zero status means the
		// key changed.
		result = getDeviceAPI().RF_ISO14443A_DESFIRE_ChangeKey(keySetting, keyArray, keyArray.length);
		if (result == 0)
		{
			return true;
		}
		else
		{
			LogUtil.log("DESFire_ChangeKey() err:", result, TAG);
		}
		return false;
	}

	/*
	 * 获取DESFire卡内的应用（APP）列表。卡内可能存在多个APP，每个APP通过一个16进制ID来区分
	 */
	@Override
	public synchronized String[] DESFire_GetApps()
	{
		byte[] result;
		result = getDeviceAPI().RF_ISO14443A_DESFIRE_GetApps();
		if (result == null)
		{
			Log.e(TAG, "DESFire_GetApps() err:result==null");
			return null;
		}
		if (result[0] != 0)
		{
			ErrorLogger.logErrorWithValue(result[0], new StringBuilder("DESFire_GetApps() err:"), TAG);
			return null;
		}
		// Byte 2 gives the number of applications, and each id is 3 bytes from index 3 on: with
		// two apps, bytes 3 to 5 and 6 to 8 become two hex strings.
		byte length = result[2];
		String[] appArray = new String[length];
		for (int i = 0; i < length; i++)
		{
			byte[] temp = Arrays.copyOfRange(result, 3 + i * 3, 3 + i * 3 + 3);
			appArray[i] = StringUtility.bytes2HexString(temp, temp.length);
		}
		return appArray;
	}

	/*
	 * 删除DESFire卡内某一个应用（APP）
	 */
	@Override
	public synchronized boolean DESFire_DelApp(String appHexId)
	{

		if (StringUtility.isEmpty(appHexId))
		{
			Log.e(TAG, "DESFire_DelApp() err:hexAppId==null");
			return false;
		}

		int result;
		// The id is hex-decoded to chars before sending; an empty id returns false without calling
		// the reader.
		char[] data = StringUtility.hexString2Chars(appHexId);
		result = getDeviceAPI().RF_ISO14443A_DESFIRE_DelApp(data);
		if (result == 0)
		{
			return true;
		}
		else
		{
			LogUtil.log("DESFire_DelApp() err:", result, TAG);
		}
		return false;
	}

	/*
	 * 对DESFire卡进行格式化，抹去所有数据
	 */
	@Override
	public synchronized boolean DESFire_FormatCard()
	{
		int state;
		// Per its doc comment this erases all data on the card; a nonzero state is logged and
		// reported as false.
		state = getDeviceAPI().RF_ISO14443A_DESFIRE_FormatCard();
		if (state == 0)
		{
			return true;
		}
		else
		{
			LogUtil.log("DESFire_FormatCard() err:", state, TAG);
		}
		return false;
	}

	/*
	 * 取得DESFire卡PICC卡本身的配置信息，包括cuid、系统版本和制造商信息。
	 */
	@Override
	public synchronized String[] DESFire_GetPiccInfo()
	{
		String result[];
		char[] piccInfo;
		piccInfo = getDeviceAPI().RF_ISO14443A_DESFIRE_GetPiccInfo();
		if (piccInfo == null)
		{
			Log.e(TAG, "DESFire_GetPiccInfo() err:result==null");
			return null;
		}
		if (piccInfo[0] != 0)
		{
			Log.e(TAG, "DESFire_GetPiccInfo() err:" + Character.getNumericValue(piccInfo[0]));
			return null;
		}
		// Byte 1 gives the payload length, and the payload from index 2 holds three parts, each
		// with its own length byte in front.
		int infoLen = piccInfo[1];
		Log.i(TAG, "DESFire_GetPiccInfo() len=" + infoLen);

		piccInfo = Arrays.copyOfRange(piccInfo, 2, 2 + infoLen);
		for (int i = 0; i < piccInfo.length; i++)
		{
			Log.i(TAG, "DESFire_GetPiccInfo() result[" + i + "]=" + StringUtility.char2HexString(piccInfo[i]));
		}

		// Example payload [2, a, b, 1, c, 3, d, e, f]: part 1 has length 2 (a, b), part 2's length
		// sits at index 3 (c), and part 3's length sits at index 5 (d, e, f).
		int infoLenPart1 = piccInfo[0];
		int infoLenPart2 = piccInfo[infoLenPart1 + 1];
		int infoLenPart3 = piccInfo[infoLenPart1 + infoLenPart2 + 2];
		Log.i(TAG, "DESFire_GetPiccInfo() infoLenPart1=" + infoLenPart1 + " infoLenPart2=" + infoLenPart2 + " infoLenPart3=" + infoLenPart3);
		char[] part1 = Arrays.copyOfRange(piccInfo, 1, 1 + infoLenPart1);
		char[] part2 = Arrays.copyOfRange(piccInfo, infoLenPart1 + 2, infoLenPart1 + infoLenPart2 + 2);
		char[] part3 = Arrays.copyOfRange(piccInfo, infoLenPart1 + infoLenPart2 + 3, infoLenPart1 + infoLenPart2 + infoLenPart3 + 3);

		String part1HexStr = StringUtility.chars2HexString(part1, part1.length);
		String part2HexStr = StringUtility.chars2HexString(part2, part2.length);
		String part3HexStr = StringUtility.chars2HexString(part3, part3.length);
		// The three parts are returned in order as hex strings; the doc comment names them as UID,
		// version and maker data.
		result = new String[3];
		result[0] = part1HexStr;
		result[1] = part2HexStr;
		result[2] = part3HexStr;

		Log.i(TAG, "DESFire_GetPiccInfo() infos[0]=" + result[0]);
		Log.i(TAG, "DESFire_GetPiccInfo() infos[1]=" + result[1]);
		Log.i(TAG, "DESFire_GetPiccInfo() infos[2]=" + result[2]);

		return result;
	}

	/*
	 * 向DESFire卡添加一个新的应用（APP）。
	 */
	@Override
	public synchronized boolean DESFire_AddApp(String appHexId, int cipherAlgorithm, int keyCount)
	{
		if (StringUtility.isEmpty(appHexId))
		{
			Log.e(TAG, "DESFire_AddApp() err:hexAppId==null");
			return false;
		}

		int result;
		char[] data = StringUtility.hexString2Chars(appHexId);
		// cipherAlgorithm and keyCount are passed to the reader unchanged.
		result = getDeviceAPI().RF_ISO14443A_DESFIRE_AddApp(data, cipherAlgorithm, keyCount);
		if (result == 0)
		{
			return true;
		}
		else
		{
			LogUtil.log("DESFire_AddApp() err:", result, TAG);

		}
		return false;
	}

	/*
	 * 取得DESFire卡内的文件列表。 每个应用（APP）同样也可能会有多个系统文件生存，这里是取出系统文件的ID
	 */
	@Override
	public synchronized int[] DESFire_GetFileIds()
	{
		int[] databuff;
		byte[] result;
		result = getDeviceAPI().RF_ISO14443A_DESFIRE_GetFileIds();
		if (result == null)
		{
			Log.e(TAG, "DESFire_GetFileIds() err:result==null");
			return null;
		}
		if (result[0] != 0)
		{
			ErrorLog.log(new StringBuilder("DESFire_GetFileIds() err:"), result[0], TAG);
			return null;
		}

		// Byte 2 is the file count and each file id is one byte from index 3; the ids are
		// sign-extended into ints.
		byte length = result[2];
		databuff = new int[length];
		for (int i = 0; i < length; i++)
		{
			databuff[i] = result[i + 3];
		}
		return databuff;
	}

	/**
	 * DESFire卡 获取文件列表信息
	 * 
	 * @return
	 */
	@Override
	public synchronized List<DESFireFile> DESFire_GetFiles()
	{

		// Makes one settings request per file id after listing them, so the result holds one entry
		// per id even when its settings cannot be read.
		int[] ids = DESFire_GetFileIds();
		if (ids == null)
		{
			Log.e(TAG, "DESFire_GetFiles() ids==null");
			return null;
		}
		List<DESFireFile> files = new ArrayList<DESFireFile>();

		for (int id : ids)
		{
			DESFireFile file;
			byte[] setting = DESFire_GetFileSetting(id);
			if (setting == null)
			{
				// A file whose settings fail is still listed, with Unknown types and no access
				// rights.
				file = new DESFireFile(id, DESFireFileTypekEnum.Unknown, DESFireEncryptionTypekEnum.Unknown, null, null, null, null);
			}
			else
			{
				Log.i(TAG, "DESFire_GetFiles() setting[0]=" + setting[0]);
				DESFireFileTypekEnum fileTypekEnum;
				switch (setting[0])
				{
				case 0:
					fileTypekEnum = DESFireFileTypekEnum.StandardDataFile;
					break;
				case 1:
					fileTypekEnum = DESFireFileTypekEnum.BackupDataFile;
					break;
				case 2:
					fileTypekEnum = DESFireFileTypekEnum.ValueFile;
					break;
				case 3:
					fileTypekEnum = DESFireFileTypekEnum.LinearRecordFile;
					break;
				case 4:
					fileTypekEnum = DESFireFileTypekEnum.CyclicRecordFile;
					break;
				default:
					fileTypekEnum = DESFireFileTypekEnum.Unknown;
				}

				DESFireEncryptionTypekEnum encryptionTypekEnum;
				switch (setting[1])
				{
				case 0:
					encryptionTypekEnum = DESFireEncryptionTypekEnum.Transparent;
					break;
				case 3:
					encryptionTypekEnum = DESFireEncryptionTypekEnum.DES;
					break;
				default:
					encryptionTypekEnum = DESFireEncryptionTypekEnum.Unknown;
				}

				// The access right bytes are split by hex digit: setting[3] = 0x12 gives read "1"
				// and write "2", and setting[2] = 0x34 gives readWrite "3" and change "4".
				String changeAccessRight = StringUtility.byte2HexString(setting[2]);
				String readWriteAccessRight = StringUtility.byte2HexString(setting[3]);

				String read = readWriteAccessRight.substring(0, 1);
				String write = readWriteAccessRight.substring(1, 2);
				String readWrite = changeAccessRight.substring(0, 1);
				String change = changeAccessRight.substring(1, 2);

				file = new DESFireFile(id, fileTypekEnum, encryptionTypekEnum, readWrite, change, read, write);

				// Only data files get a size and only value files get limits; record files and
				// Unknown get neither.
				switch (fileTypekEnum)
				{
				case BackupDataFile:
				case StandardDataFile:
					// The size is built from setting bytes 4 to 6 with a zero fourth byte, so it
					// fits in three bytes.
					int fileSize = StringUtility.bytesToInt(new byte[] { setting[4], setting[5], setting[6], 0 });
					file.setFileSize(fileSize);
					break;
				case ValueFile:
					// For value files, bytes 4 to 7 hold the lower limit and bytes 8 to 11 the
					// upper limit.
					int max = StringUtility.bytesToInt(new byte[] { setting[8], setting[9], setting[10], setting[11] });
					int min = StringUtility.bytesToInt(new byte[] { setting[4], setting[5], setting[6], setting[7] });
					file.setMaxValue(max);
					file.setMinValue(min);
					break;
				}

			}
			files.add(file);
		}

		return files;
	}

	/*
	 * 获取DESFire卡内文件系统某个文件的设置和配置该文件的权限信息
	 */
	@Override
	public synchronized byte[] DESFire_GetFileSetting(int fileId)
	{
		byte[] result;
		byte[] databuff;
		result = getDeviceAPI().RF_ISO14443A_DESFIRE_GetFileSetting(fileId);
		if (result == null)
		{
			Log.e(TAG, "DESFire_GetFileSetting() err:result==null");
			return null;
		}
		if (result[0] != 0)
		{
			ErrorLog.log(new StringBuilder("DESFire_GetFileSetting() err:"), result[0], TAG);
			return null;
		}
		// Byte 1 gives how many settings bytes follow; they are copied from index 2 and each one
		// is logged.
		byte length = result[1];
		databuff = new byte[length];
		for (int i = 0; i < length; i++)
		{
			databuff[i] = result[i + 2];
			Log.i(TAG, "DESFire_GetFileSetting() ids[i]=" + databuff[i]);
		}
		return databuff;
	}

	/*
	 * 修改DESFire卡内文件系统的一个文件设置和读写权限配置
	 */
	@Override
	public synchronized boolean DESFire_ChangeFileSetting(int fId, int nAuthenticateMode, char[] pbData)
	{
		// pbData is forwarded as given; building the new settings bytes is left to the caller.
		int result = getDeviceAPI().RF_ISO14443A_DESFIRE_ChangeFileSetting(fId, nAuthenticateMode, pbData);
		if (result == 0)
		{
			return true;
		}
		else
		{
			LogUtil.log("DESFire_ChangeFileSetting() err:", result, TAG);
		}
		return false;

	}

	/*
	 * 删除DESFire卡内的一个文件
	 */
	@Override
	public synchronized boolean DESFire_DelFile(int fileId)
	{
		int result = getDeviceAPI().RF_ISO14443A_DESFIRE_DelFile(fileId);
		if (result == 0)
		{
			return true;
		}
		else
		{
			LogUtil.log("DESFire_DelFile() err:", result, TAG);
		}
		return false;
	}

	/*
	 * 向DESFire卡中添加一个文件时标准数据文件类型
	 */
	@Override
	public synchronized boolean DESFire_AddStdFile(int fileId, int authenCmd, char[] accRights, int fileSize)
	{
		// accRights and fileSize go to the reader unchanged; the file is created in the currently
		// selected application.
		int result = getDeviceAPI().RF_ISO14443A_DESFIRE_AddStdFile(fileId, authenCmd, accRights, fileSize);
		if (result == 0)
		{
			return true;
		}
		else
		{
			LogUtil.log("DESFire_AddStdFile() err:", result, TAG);
		}
		return false;
	}

	/*
	 * 向DESFire卡中写入一个标准数据文件
	 */
	@Override
	public synchronized boolean DESFire_WriteStdFile(int fileId, int offset, int dataLen, char[] data)
	{
		// dataLen bytes of data are written from the given offset; zero status means success.
		int result = getDeviceAPI().RF_ISO14443A_DESFIRE_WriteStdFile(fileId, offset, dataLen, data);
		if (result == 0)
		{
			return true;
		}
		else
		{
			LogUtil.log("DESFire_WriteStdFile() err:", result, TAG);
		}
		return false;
	}

	/*
	 * 读取DESFire卡中一个标准数据文件的内容
	 */
	@Override
	public synchronized char[] DESFire_ReadStdFile(int fileId, int offset, int dataLen)
	{
		char[] databuff;
		char[] result;
		result = getDeviceAPI().RF_ISO14443A_DESFIRE_ReadStdFile(fileId, offset, dataLen);
		if (result == null)
		{
			Log.e(TAG, "DESFire_ReadStdFile() err:result==null");
			return null;
		}
		if (result[0] != 0)
		{
			Log.e(TAG, "DESFire_ReadStdFile() err:" + Character.getNumericValue(result[0]));
			return null;
		}
		// The returned array's length comes from response byte 1, not from dataLen, so a short
		// answer yields a shorter array.
		databuff = new char[dataLen];
		int length = result[1];
		databuff = Arrays.copyOfRange(result, 2, 2 + length);
		return databuff;
	}

	/*
	 * 向DESFire卡中添加一个数值型的文件
	 */
	@Override
	public synchronized boolean DESFire_AddValueFile(int fileId, int authenCmd, char[] accRights, int lowerValue, int upperValue, int initialValue)
	{
		// The limits and start value are forwarded as given; no check is made here that
		// initialValue lies between them.
		int result = getDeviceAPI().RF_ISO14443A_DESFIRE_AddValueFile(fileId, authenCmd, accRights, lowerValue, upperValue, initialValue);
		if (result == 0)
		{
			return true;
		}
		else
		{
			LogUtil.log("DESFire_AddValueFile() err:", result, TAG);
		}
		return false;
	}

	/*
	 * 读取DESFire卡中一个数值型文件内的值
	 */
	@Override
	public synchronized int[] DESFire_ReadValueFile(int fileId)
	{
		int[] databuff;
		int[] result;
		result = getDeviceAPI().RF_ISO14443A_DESFIRE_GetValueFile(fileId);
		if (result == null)
		{
			Log.e(TAG, "DESFire_ReadValueFile() err:result==null");
			return null;
		}
		if (result[0] != 0)
		{
			Log.e(TAG, "DESFire_ReadValueFile() err:" + Character.getNumericValue(result[0]));
			return null;
		}
		// Only the value at response index 2 is returned, wrapped in a one-element array.
		databuff = new int[1];
		databuff[0] = result[2];
		return databuff;
	}

	/*
	 * 为DESFire卡中的一个数值型文件充值
	 */
	@Override
	public synchronized boolean DESFire_CreditValueFile(int fileId, int amount)
	{
		// amount is passed as given; a nonzero status is logged and returned as false.
		int result = getDeviceAPI().RF_ISO14443A_DESFIRE_CreditValueFile(fileId, amount);
		if (result == 0)
		{
			return true;
		}
		else
		{
			LogUtil.log("DESFire_CreditValueFile() err:", result, TAG);
		}
		return false;
	}

	/*
	 * 扣取DESFire卡中一个数值型文件内的值
	 */
	@Override
	public synchronized boolean DESFire_DebitValueFile(int fileId, int amount)
	{
		// Works like credit but lowers the value; limits are enforced by the reader or card, not
		// here.
		int result = getDeviceAPI().RF_ISO14443A_DESFIRE_DebitValueFile(fileId, amount);
		if (result == 0)
		{
			return true;
		}
		else
		{
			LogUtil.log("DESFire_DebitValueFile() err:", result, TAG);
		}
		return false;
	}

	/**
	 * ISO14443所有卡，充值
	 * 充值前需先使用认证函数ISO14443A_authentication
	 * 
	 * @param faddr
	 *            块地址
	 * @param dAmount
	 *            充值的钱，正整数
	 * @param transAddr
	 *            充值后放数据的块地址
	 * @return
	 */
	@Override
	public synchronized boolean ISO14443A_increment(int faddr, int dAmount, int transAddr)
	{
		// faddr and transAddr are raw block numbers, not sectors, so the sector-to-block mapping
		// of the M1 methods does not apply here.
		int result = getDeviceAPI().ISO14443A_increment(faddr, dAmount, transAddr);
		if (result == 0)
		{
			return true;
		}
		else
		{
			LogUtil.log("ISO14443A_increment() err:", result, TAG);
		}
		return false;
	}

	/**
	 * ISO14443所有卡，扣值
	 * 减值前需先使用认证函数ISO14443A_authentication
	 * 
	 * @param faddr
	 *            块地址
	 * @param dAmount
	 *            扣值的钱，正整数
	 * @param transAddr
	 *            扣值后放数据的块地址
	 * @return
	 */
	@Override
	public synchronized boolean ISO14443A_decrement(int faddr, int dAmount, int transAddr)
	{
		// Uses raw block numbers in the same way as ISO14443A_increment.
		int result = getDeviceAPI().ISO14443A_decrement(faddr, dAmount, transAddr);
		if (result == 0)
		{
			return true;
		}
		else
		{
			LogUtil.log("ISO14443A_decrement() err:", result, TAG);
		}
		return false;
	}

	/**
	 * ISO14443所有卡，初始化钱包
	 * 
	 * @param faddr
	 *            块地址
	 * @param value
	 *            要初始化的金额
	 * @return
	 */
	@Override
	public synchronized boolean ISO14443A_initval(int faddr, int value)
	{
		// Writes an initial value to a raw block address; per the doc comment it sets up a purse
		// block.
		int result = getDeviceAPI().ISO14443A_initval(faddr, value);
		if (result == 0)
		{
			return true;
		}
		else
		{
			LogUtil.log("ISO14443A_initval() :", result, TAG);
		}
		return false;
	}

	/**
	 * ISO14443所有卡，读取钱包
	 * 读前需先使用认证函数ISO14443A_authentication
	 * 
	 * @param addr
	 *            块地址
	 * @return
	 */
	@Override
	public synchronized int[] ISO14443A_readval(int addr)
	{
		// The native array is returned unchanged, so callers must read its status and value layout
		// themselves.
		return getDeviceAPI().ISO14443A_readval(addr);
	}

	/**
	 * 发送总线指令
	 * 
	 * @param bCmd
	 *            命令
	 * @param bAddr
	 *            地址
	 * @param bDataLen
	 *            数据长度
	 * @param num
	 * @return
	 */
	@Override
	public char[] sendBusCMD(char[] bCmd, char[] bAddr, int bDataLen, int num)
	{
		// The reply from the bus command is returned exactly as the native call gives it.
		return getDeviceAPI().ISO14443A_BUS_CMD(bCmd, bAddr, bDataLen, num);
	}

	/**
	 * 透传
	 * 
	 * @param cmdbuff
	 *            需要发送的内容
	 * @return
	 */
	@Override
	public byte[] unvarnished_transfer(byte[] cmdbuff)
	{
		int length;
		// The reply buffer is 4096 bytes; the native call returns how many bytes it filled, and
		// cmdbuff must not be null.
		byte[] data = new byte[4096];
		length = getDeviceAPI().ISO14443A_unvarnished_transfer(cmdbuff, cmdbuff.length, data);
		// A zero or negative length means no reply or an error and gives null; otherwise the first
		// length bytes are copied out.
		if (length <= 0)
		{
			return null;
		}
		return Arrays.copyOf(data,length);
	}

}
