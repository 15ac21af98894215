/*
 * Drives an ISO 15693 tag reader through the native calls reached via getApi(), and is exposed as
 * a lazily created singleton. Each tag operation starts with inventory(), which finds one tag,
 * keeps its UID in the order the reader sent it for later commands, reverses it for the display
 * string, and classifies the tag from a type code in the response. Reads and writes then choose
 * command flags by that type, and EM4033 tags skip system information and data reads. All instance
 * methods except the two generic pass-throughs are synchronized on the reader, so only one
 * operation runs at a time.
 */
package com.rscja.team.qcom.deviceapi;

import android.util.Log;

import com.rscja.deviceapi.RFIDWithISO15693.TagType;
import com.rscja.deviceapi.entity.ISO15693Entity;
import com.rscja.deviceapi.exception.ConfigurationException;
import com.rscja.deviceapi.exception.RFIDNotFoundException;
import com.rscja.deviceapi.exception.RFIDReadFailureException;
import com.rscja.deviceapi.interfaces.IRFIDWithISO15693;
import com.rscja.utility.StringUtility;

public class ISO15693Reader extends RFIDDeviceBase implements IRFIDWithISO15693
{

	/**
	 * Set on the first getInstance() call; it stays null if the constructor throws, so a later
	 * call tries again.
	 */
	private static ISO15693Reader instance = null;
	private final static String TAG = "DeviceAPI_15693";

	/**
	 * Get the singleton instance of the ISO15693Reader object
	 * 
	 * @return ISO15693Reader instance
	 * @throws ConfigurationException
	 */
	public synchronized static ISO15693Reader getInstance() throws ConfigurationException
	{
		// The outer check skips the lock once the instance exists; the method is also synchronized
		// on the class, so the inner block re-enters the same monitor.
		if (null == instance)
		{
			synchronized (ISO15693Reader.class)
			{
				if (null == instance)
				{
					instance = new ISO15693Reader();
				}
			}
		}
		return instance;
	}

	protected ISO15693Reader() throws ConfigurationException
	{
		super();
	}
	
	@Override
	public synchronized ISO15693Entity inventory()
	{

		// Response layout used below: index 0 is the status (0 means a tag answered), indexes 4 to
		// 11 hold the eight UID chars, and index 10, which falls inside that UID span, is read as
		// the tag type code.
		char[] dataBytes = getApi().ISO15693_inventory(1, 0);
		if (dataBytes[0] != 0x00)
		{
			Log.e(TAG, "inventory() err:" + (int) dataBytes[0]);
			return null;
		}

		char[] uidBytes = new char[8];
		for (int i = 0; i < 8; i++)
		{
			uidBytes[i] = dataBytes[i + 4];
		}

		// Stays empty for unknown codes or short responses; such tags still get system information
		// read with flag 0, but the data, AFI and DSFID writes return false because no type branch
		// matches.
		String tagType = "";
		if (dataBytes.length > 10)
		{
			switch (dataBytes[10])
			{
			case 0x02:
				tagType = TagType.STLRIS64K.name();
				break;
			case 0x04:
				tagType = TagType.ICODE2.name();
				break;
			case 0x07:
				tagType = TagType.TI2048.name();
				break;
			case 0x16:
				tagType = TagType.EM4033.name();
				break;
			}
		}

		//UID 取值与显示的顺序进行倒置
		char[] inventUIDs = new char[8];
		
		// Example: chars 01 02 … 08 from the response become 08 07 … 01, which is turned into the
		// uid string; the unreversed uidBytes are kept as the original UID passed to later native
		// calls.
		for (int i = 0; i < inventUIDs.length; i++)
		{
			inventUIDs[i] = uidBytes[uidBytes.length - 1 - i];
		}
		
		String uid = StringUtility.chars2HexString(inventUIDs, inventUIDs.length);
		ISO15693Entity entry = new ISO15693Entity(uid, tagType, uidBytes, StringUtility.charsTobytes(inventUIDs, inventUIDs.length));
		if(entry.getType().equals(TagType.EM4033.name()))
		{//如果是EM4033，没有读取AFI、DSFID的能力
			return entry;
		}
		
		char[] dataBytes2;
		// STLRIS64K tags get flag 8 for the system information request; all other types get 0.
		if (entry.getType().equals(TagType.STLRIS64K.name()))
		{
			dataBytes2 = getApi().ISO15693_getSystemInformation(8, uidBytes, 0);
		}else
		{
			dataBytes2 = getApi().ISO15693_getSystemInformation(0, uidBytes, 0);	
		}
		
		// AFI is taken from index 12 and DSFID from index 11 only when the call succeeded and
		// index 1 exceeds 12; otherwise both stay unset on the entity.
		if (dataBytes2.length > 12 && dataBytes2[0] == 0x00 && dataBytes2[1] > 12)
		{
			entry.setAFI(StringUtility.char2HexString(dataBytes2[12]));
			entry.setDESFID(StringUtility.char2HexString(dataBytes2[11]));
		}

		return entry;
	}
	
	@Override
	public synchronized ISO15693Entity read(int addr)	throws RFIDReadFailureException
	{
		// Returns null when no tag answers, but throws RFIDReadFailureException when a tag is
		// found and its block read fails.
		ISO15693Entity uhfTagInfo = inventory();
		if (uhfTagInfo == null)
			return null;
		
		char[] uid = uhfTagInfo.getOriginalUID();
		
		if(uhfTagInfo.getType().equals(TagType.EM4033.name()))
		{//如果是EM4033，不读取数据
			return uhfTagInfo;
		}
		
		char[] dataBytes;
		
		if (uhfTagInfo.getType().equals(TagType.STLRIS64K.name()))
		{
			// Reads one block at addr from the tag addressed by its original-order UID.
			dataBytes = getApi().ISO15693_read_sm(0x00, uid, uid.length, addr, 1);
		} else
		{
			dataBytes = getApi().ISO15693_read_sm(0x00, uid, uid.length, addr, 1);
		}
		
		if (dataBytes[0] != 0x00)
		{
		    Log.e(TAG, "read() err:" + dataBytes[0]);
		    throw new RFIDReadFailureException();
		}
		
		// Index 1 is the data length and data starts at index 2, so this check keeps the copy in
		// range: {0, 4, a, b, c, d} passes and yields four chars, while a length of 5 in the same
		// array would throw.
		if (dataBytes.length < 2 || dataBytes[1] > dataBytes.length - 2)
		{
		    Log.e(TAG, "read() err: invalid response length");
		    throw new RFIDReadFailureException();
		}
		
		char[] dlist = new char[dataBytes[1]];
		for (int i = 0; i < dataBytes[1]; i++)
		{
		    dlist[i] = dataBytes[i + 2];
		}
		
		uhfTagInfo.setData(StringUtility.chars2HexString(dlist, dlist.length));
		
		return uhfTagInfo;
	}

	@Override
	public synchronized ISO15693Entity read(int addr, int wordCnt) throws RFIDReadFailureException
	{
		ISO15693Entity uhfTagInfo = inventory();
		if (uhfTagInfo == null)
			return null;
		
		char[] uid = uhfTagInfo.getOriginalUID();
		
		// Caps the block count at 10, so larger requests read only 10 blocks.
		if (wordCnt > 10)
		{
			wordCnt = 10;
		}
		
		if(uhfTagInfo.getType().equals(TagType.EM4033.name()))
		{//如果是EM4033，不读取数据
			return uhfTagInfo;
		}
		
		char[] dataBytes;
		{
			if (uhfTagInfo.getType().equals(TagType.STLRIS64K.name()))
			{
				dataBytes = getApi().ISO15693_read_sm_ex(0x00, uid, uid.length, addr, wordCnt);
			} else
			{
				dataBytes = getApi().ISO15693_read_sm_ex(0x00, uid, uid.length, addr, wordCnt);
			}
		}
		
		if (dataBytes[0] != 0x00)
		{
		    Log.e(TAG, "read() err:" + dataBytes[0]);
		    throw new RFIDReadFailureException();
		}
		
		if (dataBytes.length < 2 || dataBytes[1] > dataBytes.length - 2)
		{
		    Log.e(TAG, "read() err: invalid response length");
		    throw new RFIDReadFailureException();
		}
		
		char[] dlist = new char[dataBytes[1]];
		for (int i = 0; i < dataBytes[1]; i++)
		{
		    dlist[i] = dataBytes[i + 2];
		}
		
		uhfTagInfo.setData(StringUtility.chars2HexString(dlist, dlist.length));
		
		return uhfTagInfo;
	}

	@Override
    public synchronized boolean write(int addr, String password)
	        throws RFIDNotFoundException
	{
	    // Empty input returns false before any tag lookup, so no RFIDNotFoundException is raised
	    // in that case.
	    if (StringUtility.isEmpty(password))
	    {
	        return false;
	    }
	    int result;
	    ISO15693Entity uhfTagInfo = inventory();

	    if (uhfTagInfo != null)
	    {
	    	char[] wdata = StringUtility.hexString2Chars(password);
	        char[] wb = new char[4];
	        // Builds one 4-char block: longer input keeps its first four chars, and shorter input
	        // is right-aligned with zero fill, e.g. two chars AB CD become 00 00 AB CD.
	        if (wdata.length >= 4)
	        {
	            for (int i = 0; i < 4; i++)
	            {
	                wb[i] = wdata[i];
	            }
	        }else
	        {
	        	int start = 4 - wdata.length;
				for (int i = 0; i < wdata.length; i++)
				{
					wb[i+start] = wdata[i];
				}
	        }

	        char[] uid = uhfTagInfo.getOriginalUID();
	        result = -1;
	        // TI2048 uses flag 4 and ICODE2 and STLRIS64K use flag 0; any other type leaves result
	        // at -1, so the method logs and returns false.
	        if (uhfTagInfo.getType().equals(TagType.ICODE2.name()))
	        {
	            result = getApi().ISO15693_write_sm(0x00, uid, 0x00, addr, 1, wb, wb.length);
	        }else if (uhfTagInfo.getType().equals(TagType.TI2048.name()))
	        {
	            result = getApi().ISO15693_write_sm(0x04, uid, 0x00, addr, 1, wb, wb.length);
	        }else if (uhfTagInfo.getType().equals(TagType.STLRIS64K.name()))
            {
                result = getApi().ISO15693_write_sm(0x00, uid, 0x00, addr, 1, wb, wb.length);
            }
	        
	        if (result == 0x00)
	        {
	            return true;
	        }
	        
	        Log.e(TAG, "write() err:" + result);
	        return false;
	    }
	    
    	// Reached only when inventory found no tag.
    	throw new RFIDNotFoundException();
	}
	
	@Override
	public synchronized boolean write(int addr, int wordCnt, String password)
			throws RFIDNotFoundException
	{
		if (StringUtility.isEmpty(password))
		{
			return false;
		}
		int result;
		ISO15693Entity uhfTagInfo = inventory();

		if (uhfTagInfo != null)
		{
			if(wordCnt > 10)
			{
				wordCnt = 10;
			}
			
			char[] wdata = StringUtility.hexString2Chars(password);
			// Four chars per block after the 10-block cap; input beyond the buffer is dropped, and
			// blocks the input does not reach stay zero.
			char[] wb = new char[wordCnt*4];
			if(wdata.length >= wb.length)
			{
				for (int i = 0; i < wb.length; i++)
				{
					wb[i] = wdata[i];
				}
			}else
			{
				// len counts the chars in a trailing partial block; full blocks are copied as they
				// are and the partial one is right-aligned in its 4-char slot. Example: 6 input
				// chars with wordCnt 2 give wb[0..3] = input 0..3, wb[4] and wb[5] = 0, wb[6] =
				// input 4 and wb[7] = input 5.
				int len = wdata.length%4;
				//copy complete words
				for (int i = 0; i < wdata.length - len; i++)
				{
					wb[i] = wdata[i];
				}
				
				if(len > 0)
				{
				
					if(len == 1)
					{
						wb[wdata.length - len + 3] = wdata[wdata.length - len];
					}else if(len == 2)
					{
						wb[wdata.length - len + 3] = wdata[wdata.length - len + 1];
						wb[wdata.length - len + 2] = wdata[wdata.length - len];
					}else if(len == 3)
					{
						wb[wdata.length - len + 3] = wdata[wdata.length - len + 2];
						wb[wdata.length - len + 2] = wdata[wdata.length - len + 1];
						wb[wdata.length - len + 1] = wdata[wdata.length - len];
					}
				}
			}

			char[] uid = uhfTagInfo.getOriginalUID();
			result = -1;
			if (uhfTagInfo.getType().equals(TagType.ICODE2.name()))
			{
				result = getApi().ISO15693_write_sm_ex(0x00, uid, uid.length, addr, wordCnt, wb, wb.length);
			}else if (uhfTagInfo.getType().equals(TagType.TI2048.name()))
			{
				result = getApi().ISO15693_write_sm_ex(0x04, uid, uid.length, addr, wordCnt, wb, wb.length);
			}else if (uhfTagInfo.getType().equals(TagType.STLRIS64K.name()))
			{
				result = getApi().ISO15693_write_sm_ex(0x00, uid, uid.length, addr, wordCnt, wb, wb.length);
			}

			if (result == 0x00)
			{
				return true;
			}

			Log.e(TAG, "write() err:" + result);
			return false;
		}

		throw new RFIDNotFoundException();
	}

	@Override
	public synchronized boolean writeAFI(int afi) throws RFIDNotFoundException
	{
		// A one-char zeroed array, not the UID found by inventory, is what these AFI and DSFID
		// calls receive.
		char[] uid = new char[1];
		// The decimal digits of afi are read again as hex, so writeAFI(12) sends 0x12, which is
		// 18.
		int afiValue = Integer.parseInt(afi + "", 16);
		int result = -1;

		ISO15693Entity uhfTagInfo = inventory();
		if (uhfTagInfo == null)
			throw new RFIDNotFoundException();
		
		if (uhfTagInfo.getType().equals(TagType.ICODE2.name()))
		{
			result = getApi().ISO15693_writeAFI(0x00, uid, 0x00, afiValue);
		}else if (uhfTagInfo.getType().equals(TagType.TI2048.name()))
		{
			result = getApi().ISO15693_writeAFI(0x04, uid, 0x00, afiValue);
		}else if (uhfTagInfo.getType().equals(TagType.STLRIS64K.name()))
	    {
	        result = getApi().ISO15693_writeAFI(0x00, uid, 0x00, afiValue);
	    }
		
		if (result == 0x00)
		{
			return true;
		} else
		{
			Log.e(TAG, "writeAFI() err:" + result);
			return false;
		}

	}

	@Override
	public synchronized boolean lockAFI() throws RFIDNotFoundException
	{
		int result;

		// Inventory only confirms that a tag is present; the lock request is sent with flag 0 for
		// every tag type.
		ISO15693Entity uhfTagInfo = inventory();
		if (uhfTagInfo == null)
			throw new RFIDNotFoundException();

		char[] uid = new char[1];
		result = getApi().ISO15693_lockAFI(0x00, uid, 0x00);

		if (result == 0x00)
		{
			return true;
		} else
		{
			Log.e(TAG, "LockAFI() err:" + result);
			return false;
		}
	}

	@Override
	public synchronized boolean writeDSFID(int dsfid) throws RFIDNotFoundException
	{
		char[] uid = new char[1];
		// The same decimal-as-hex reading as in writeAFI applies: 25 becomes 0x25, which is 37.
		int dsfidValue = Integer.parseInt(dsfid + "", 16);
		int result = -1;

		ISO15693Entity uhfTagInfo = inventory();
		if (uhfTagInfo == null)
			throw new RFIDNotFoundException();
		
		if (uhfTagInfo.getType().equals(TagType.ICODE2.name()))
		{
			result = getApi().ISO15693_writeDSFID(0x00, uid, 0x00, dsfidValue);
		}else if (uhfTagInfo.getType().equals(TagType.TI2048.name()))
		{
			result = getApi().ISO15693_writeDSFID(0x04, uid, 0x00, dsfidValue);
		}else if (uhfTagInfo.getType().equals(TagType.STLRIS64K.name()))
	    {
	        result = getApi().ISO15693_writeDSFID(0x00, uid, 0x00, dsfidValue);
	    }
		
		if (result == 0x00)
		{
			return true;
		} else
		{
			Log.e(TAG, "writeDSFID() err:" + result);
			return false;
		}
	}

	@Override
	public synchronized boolean lockDSFID() throws RFIDNotFoundException
	{
		int result;

		char[] uid = new char[1];

		// Like lockAFI, a tag only has to be present; the request sent is the same whatever its
		// type.
		ISO15693Entity uhfTagInfo = inventory();
		if (uhfTagInfo == null)
			throw new RFIDNotFoundException();
		
		if(uhfTagInfo.getType().equals(TagType.STLRIS64K.name()))
		{
			result = getApi().ISO15693_lockDSFID(0x00, uid, 0x00);
		}else
		{
			result = getApi().ISO15693_lockDSFID(0x00, uid, 0x00);	
		}
		
		if (result == 0x00)
		{
			return true;
		} else
		{
			Log.e(TAG, "LockDSFID() err:" + result);
			return false;
		}

	}

	@Override
	public char[] genericFunction(char cmd, char[] cmdData, char user)
	{
		// Passes the command straight to the native layer with no inventory or locking; the caller
		// reads the returned chars.
		return getApi().ISO15693_GenericFunction(cmd, cmdData, user);
	}

	@Override
	public char[] genericFunction_ex(char cmd, char user, char[] cmdData, int cmdDataLength)
	{
		// The length is cast to char, so values above 65535 wrap modulo 65536.
		return getApi().ISO15693_GenericFunctionEx(cmd, user, cmdData, (char) cmdDataLength);
	}
}
