/*
 * Builds command frames for a reader reached over a serial link and decodes the reply payloads
 * that come back. Most requests put a sub-command byte first in a small payload and hand it, with
 * command 0xA1, to the inherited makeSendData. A few use their own command codes: 0x28, 0x2a,
 * 0x4a, 0x4c and 0x10. Most parse methods check that the first reply byte echoes the sub-command
 * sent and that the next byte is 0x01 before they report success or decode the rest. The methods
 * share no state, so the caller pairs each request builder with its matching parse method.
 */
package com.rscja.team.qcom.rs232utils;

import android.util.Log;

import com.rscja.deviceapi.entity.ReaderIPEntity;
import com.rscja.deviceapi.entity.WifiConfig;
import com.rscja.team.qcom.deviceapi.UhfProtocolParserQcom;
import com.rscja.utility.StringUtility;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *这个类是封装指令集的
 */
public class Rs232ReaderCommands extends UhfProtocolParserQcom {
	
	/**
	 * Requests that take no argument, like this one, send a one-byte payload that holds only the
	 * sub-command, under command 0xA1.
	 */
	public byte[] getCmd55SendData() {
		byte[] array= new byte[1];
		array[0] = 0x37;
		return makeSendData(0xA1, array);
	}

	/**
	 * Returns true only for a reply of at least two bytes that starts with the echo 0x37 and then
	 * status 0x01. A null reply, a one-byte reply or any other status gives false.
	 */
	public boolean parseCmd55Data(byte[] data) {
		if (data != null && data.length >= 2) {
			if (data[0] == 0x37) {
				if (data[1] == 0x01) {
					return true;
				}
			}
		}
		return false;
	}
	
	public byte[] getCmd56SendData() {
		byte[] array= new byte[1];
		array[0] = 0x38;
		return makeSendData(0xA1, array);
	}

	public boolean parseCmd56Data(byte[] data) {
		if (data != null && data.length >= 2) {
			if (data[0] == 0x38) {
				if (data[1] == 0x01) {
					return true;
				}
			}
		}
		return false;
	}
	

	/****设置天线数据***
	 * @param cmd
	 * @param ants
	 */
	public byte[] setAntSendData(char cmd, byte[] ants) {
		// The payload is cmd and then the first two bytes of ants. ants must hold at least two
		// bytes or an ArrayIndexOutOfBoundsException is thrown, and any further bytes are ignored.
		// This request goes under command 0x28, not 0xA1.
		byte[] array = new byte[3];
		array[0] = (byte) cmd;
		array[1] = ants[0];
		array[2] = ants[1];
		return makeSendData((byte) 0x28, array);
	}

	/** @return true 为成功
	 * @hide */
	public boolean parseSetAntData(byte[] data) {
		// Only the status byte is checked here; there is no sub-command echo to compare.
		if (data != null && data.length > 0) {
			if (data[0] == 0x01) {
				return true;
			}
		}
		return false;
	}
	
	/*****获取天线数据**/
	public byte[] getAntSendData(){
		// Sends an empty payload under command 0x2a.
		return makeSendData((byte) 0x2a, new byte[] {});
	}
	
	/** 
	 * @hide */
	public byte[] parseGetAntData(byte[] data) {
		// Hands back the same reply array unchanged when it has at least two bytes, so the caller
		// decodes the antenna bytes itself. A null or one-byte reply gives null.
		if (data != null && data.length > 1) {
			return data;
		}
		return null;
	}
	/*****获取蜂鸣状态*********/
	public byte[] getReaderBeepStatusSendData() {
		byte[] array = new byte[1];
		array[0] = 0x08;
		return makeSendData(0xa1, array);
	}
	
	/**
	 * @return state=0或1，-1错误
	 * @hide */
	public int parseGetReaderBeepStatusData(byte[] data) {
		// Returns the second byte as an unsigned value from 0 to 255. -1 marks failure, because an
		// unsigned byte is never negative.
		if (data != null && data.length > 1) {
			if (data[0] == 0x08) {
				return data[1] & 0xff;
			}
		}
		return -1;
	}
	
	/*****设置蜂鸣状态***
	 * @param on true=开启, false=关闭
	 * 
	 */
	@Override
	public byte[] getBeepSendData(boolean on) {
		byte[] array = new byte[2];
		array[0] = 0x07;
		// The payload is sub-command 0x07 followed by 1 to switch the beep on or 0 to switch it
		// off.
		array[1] = (on ? (byte) 0x01 : (byte) 0x00);
		return makeSendData(0xa1, array);
	}

	/**
	 * @hide */
	@Override
	public boolean parseBeepData(byte[] data) {
		// Only the first byte is tested, so any reply that starts with 0x01 counts as success.
		if (data != null && data.length > 0) {
			if (data[0] == 0x01) {
				return true;
			}
		}
		return false;
	}

	public byte[] getCmd41SendData() {
		byte[] array = new byte[1];
		array[0] = 0x29;
		return makeSendData(0xA1, array);
	}
	public boolean parseCmd41Data(byte[] data) {
		if (data != null && data.length >= 2) {
			if (data[0] == 0x29) {
				if (data[1] == 0x01) {
					return true;
				}
			}
		}
		return false;
	}


	public byte[] getCmd13SendData() {
		// The second byte is 0x00 here. setCmd13SendData sends 0x01 in that place and follows it
		// with a value.
		byte[] array = new byte[2];
		array[0] = 0x0d;
		array[1] = 0x00;
		return makeSendData(0xA1, array);
	}
	/**
	 * Applies the same check as parseCmd13ResultData: echo 0x0d, then status 0x01.
	 */
	public boolean parseCmd13Data(byte[] data) {
		if (data != null && data.length >= 2) {
			if (data[0] == 0x0d) {
				if (data[1] == 0x01) {
					return true;
				}
			}
		}
		return false;
	}


	public byte[] setCmd13SendData(int baudrate) {
		byte[] array = new byte[4];
		array[0] = 0x0d;
		array[1] = 0x01;
		// The baud rate is sent as two bytes, high byte first, so it must fit in 16 bits. For
		// example 9600 = 0x2580 goes out as 0x25, 0x80. setCmd32SendData sends a baud rate in four
		// bytes instead.
		array[2] = (byte) ((baudrate >> 8) & 0xff);
		array[3] = (byte) (baudrate & 0xff);
		return makeSendData(0xA1, array);
	}
	public boolean parseCmd13ResultData(byte[] data) {
		if (data != null && data.length >= 2) {
			if (data[0] == 0x0d) {
				if (data[1] == 0x01) {
					return true;
				}
			}
		}
		return false;
	}



	public byte[] getCmd20SendData() {
		// The second payload byte is never assigned, so it goes out as Java's default zero.
		byte[] array = new byte[2];
		array[0] = 0x14;
		return makeSendData(0xA1, array);
	}

	public int parseCmd20Data(byte[] data) {
		if (data != null && data.length >= 3) {
			if (data[0] == 0x14) {
				// Joins bytes 1 and 2 as an unsigned 16-bit value, high byte first, so 0x0B, 0xB8
				// gives 3000. -1 signals a short reply or a wrong echo.
				int power = ((data[1] & 0xff) << 8) | (data[2] & 0xff);
				return power;
			}
		}
		return -1;
	}

	/**设置天线盘点时间**/
	public byte[] setAntWorkTimeSendData(byte workAnt,int time) {
		byte[] array = new byte[3];
		// ORing with 0x00 leaves workAnt unchanged. The time follows as two bytes, high byte
		// first, under command 0x4a.
		array[0] =(byte) (workAnt | 0x00);
		array[1] = (byte) ((time >> 8) & 0xFF);
		array[2] = (byte) (time & 0xFF);
		return makeSendData((byte) 0x4a, array);
	}
	/** @hide */
	public boolean parseSetAntWorkTimeReceiveData(byte[] data) {
		if (data != null && data.length > 0) {
			if (data[0] == 0x01) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * @hide */
	public int parseGetAntWorkTimeReceiveData(byte[] data) {
		// Needs at least four bytes with status 0x01, and returns the time held in bytes 2 and 3.
		// For example 0x03, 0xE8 gives 1000, and -1 signals failure.
		if (data != null && data.length >= 4) {
			if (data[0] == 0x01) {
				int workAnt=data[1];
				int time = ((data[2] & 0xff) << 8) | (data[3] & 0xff);
				return time;
			}
		}
		return -1;
	}
	
	/**
	 * @hide
	 * 
	 */
	public byte[] getAntWorkTimeSendData(byte workAnt) {
		byte[] array = new byte[2];
		array[0] = workAnt;
		array[1] = 0x00;
		// 0x004c is simply command 0x4c. The payload is the antenna byte followed by 0x00, and
		// parseGetAntWorkTimeReceiveData decodes the reply.
		return makeSendData((byte) 0x004c, array);
	}
	/**
	 * 模块接收数据的顺序，从高到矮
	 */
	public byte[] buildCmd21SendData(long epc, byte[] data) {
		// The payload is sub-command 0x15, then the eight bytes of epc with the most significant
		// first, then all of data. For example epc = 0x0102 fills bytes 1 to 6 with zero, byte 7
		// with 0x01 and byte 8 with 0x02. A null data throws NullPointerException.
		byte[] array = new byte[9 + data.length];
		array[0] = 0x15;
		array[1] = (byte) ((epc >> 56) & 0xff);
		array[2] = (byte) ((epc >> 48) & 0xff);
		array[3] = (byte) ((epc >> 40) & 0xff);
		array[4] = (byte) ((epc >> 32) & 0xff);
		array[5] = (byte) ((epc >> 24) & 0xff);
		array[6] = (byte) ((epc >> 16) & 0xff);
		array[7] = (byte) ((epc >> 8) & 0xff);
		array[8] = (byte) (epc & 0xff);
		// Copies data[i-1] into array[8+i], so data[0] lands at index 9, right after the epc
		// bytes.
		for(int i=1;i<=data.length;i++){
			array[9-1+i] = data[i-1];
		}
		return makeSendData(0xA1, array);
	}
	 
	public boolean parseCmd21Data(byte[] data) {
		if (data != null && data.length >= 2) {
			if (data[0] == 0x15) {
				if (data[1] == 0x01) {
					return true;
				}
			}
		}
		return false;
	}
	
	
	public byte[] getCmd22SendData() {
		byte[] array = new byte[1];
		array[0] = 0x16;
		return makeSendData(0xA1, array);
	}
	
	public String parseCmd22Data(byte[] data) {
		if (data != null && data.length >= 6) {
			if (data[0] == 0x16) {
				// Decodes exactly bytes 1 to 5 as a string in the platform default charset. Any
				// bytes after those are ignored.
				return new String(data,1,5);
			}
		}
		return null;
	}
	

	public byte[] setCmd23SendData(byte[] data) {
		// Copies exactly the first six bytes of data. A shorter array throws
		// ArrayIndexOutOfBoundsException, and any further bytes are ignored.
		byte[] array = new byte[7];
		array[0] = 0x17;
		array[1] = data[0];
		array[2] = data[1];
		array[3] = data[2];
		array[4] = data[3];
		array[5] = data[4];
		array[6] = data[5];
		return makeSendData(0xA1, array);
	}
	public boolean parseCmd23Data(byte[] data) {
		// Demands at least four reply bytes, although only the first two are examined.
		if (data != null && data.length >= 4) {
			if (data[0] == 0x17) {
				if (data[1] == 0x01) {
					return true;
				}
			}
		}
		return false;
	}


	/**设置静态IP的网络参数**/
	public byte[] setIpConfigSendData(ReaderIPEntity ipEntity) {
		// The fixed 25-byte layout is sub-command 0x18, then the IP at bytes 1 to 4, gateway at 5
		// to 8, mask at 9 to 12, DNS1 at 13 to 16, DNS2 at 17 to 20 and the port at 21 to 24.
		byte[] array = new byte[25];
		array[0] = 0x18;

		// The IP is required. A null IP throws NullPointerException, fewer than four dotted parts
		// throw ArrayIndexOutOfBoundsException, and a non-numeric part throws
		// NumberFormatException. Each cast keeps the low eight bits, so 192 is sent as 0xC0.
		String[] ips = ipEntity.getIp().split("\\.");
		array[1] = (byte) Integer.parseInt(ips[0]);
		array[2] = (byte) Integer.parseInt(ips[1]);
		array[3] = (byte) Integer.parseInt(ips[2]);
		array[4] = (byte) Integer.parseInt(ips[3]);

		// A gateway, mask or DNS entry that is null or empty is skipped, so its four bytes keep
		// the zeros the new array started with.
		if(ipEntity.getGateway() != null && !ipEntity.getGateway().isEmpty()) {
			ips = ipEntity.getGateway().split("\\.");
			array[5] = (byte) Integer.parseInt(ips[0]);
			array[6] = (byte) Integer.parseInt(ips[1]);
			array[7] = (byte) Integer.parseInt(ips[2]);
			array[8] = (byte) Integer.parseInt(ips[3]);
		}

		if (ipEntity.getSubnetMask() != null && !ipEntity.getSubnetMask().isEmpty()) {
			ips = ipEntity.getSubnetMask().split("\\.");
			array[9] = (byte) Integer.parseInt(ips[0]);
			array[10] = (byte) Integer.parseInt(ips[1]);
			array[11] = (byte) Integer.parseInt(ips[2]);
			array[12] = (byte) Integer.parseInt(ips[3]);
		}

		if (ipEntity.getDns1() != null && !ipEntity.getDns1().isEmpty()) {
			ips = ipEntity.getDns1().split("\\.");
			array[13] = (byte) Integer.parseInt(ips[0]);
			array[14] = (byte) Integer.parseInt(ips[1]);
			array[15] = (byte) Integer.parseInt(ips[2]);
			array[16] = (byte) Integer.parseInt(ips[3]);
		}

		if (ipEntity.getDns2() != null && !ipEntity.getDns2().isEmpty()) {
			ips = ipEntity.getDns2().split("\\.");
			array[17] = (byte) Integer.parseInt(ips[0]);
			array[18] = (byte) Integer.parseInt(ips[1]);
			array[19] = (byte) Integer.parseInt(ips[2]);
			array[20] = (byte) Integer.parseInt(ips[3]);
		}

		// The port goes out as four bytes, high byte first. For example 8080 = 0x1F90 becomes
		// 0x00, 0x00, 0x1F, 0x90.
		array[21] = (byte) ((ipEntity.getPort() >> 24) & 0xFF);
		array[22] = (byte) ((ipEntity.getPort() >> 16) & 0xFF);
		array[23] = (byte) ((ipEntity.getPort() >> 8) & 0xFF);
		array[24] = (byte) (ipEntity.getPort() & 0xFF);

		return makeSendData(0xA1, array);
	}

	/**静态IP返回**/
	public boolean parseCmd24Data(byte[] data) {
		// Unlike most checks here, the reply must be exactly two bytes long; any extra byte gives
		// false.
		if (data != null && data.length == 2) {
			if (data[0] == 0x18 && (data[1] == 0x01)) {
				return true;
			}
		}
		return false;
	}

	/**设置网络**/
	public byte[] setWifiConfigSendData(WifiConfig wifiConfig) {
		// The layout varies in length. It is sub-command 0x19, the SSID length and its characters,
		// the password length and its characters, security type, proxy and the static flag. When
		// static is set, it adds 20 address bytes and a 4-byte port.
		List<Byte> list = new ArrayList<Byte>();
		list.add((byte) 0x19);

		String ssid = wifiConfig.getSsid();
		// The length byte is the character count cast to a byte, and each character keeps only its
		// low eight bits. So "lab" becomes 0x03, 'l', 'a', 'b', and a length above 255 wraps
		// around.
		list.add((byte) ssid.length());
		char[] chars = ssid.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			list.add((byte) chars[i]);
		}

		String pw = wifiConfig.getPassword();
		list.add((byte) pw.length());
		chars = pw.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			list.add((byte) chars[i]);
		}

		list.add((byte)wifiConfig.getSecurityType());
		list.add((byte) wifiConfig.getProxy());
		list.add((byte) (wifiConfig.isStaticIp()?1:0));

		// Unlike setIpConfigSendData, each missing optional address appends four explicit zero
		// bytes. This keeps every later field at a fixed offset in the variable-length list.
		if (wifiConfig.isStaticIp()) {
			ReaderIPEntity ipEntity = wifiConfig.getStaticIpConfig();
			String[] ips = ipEntity.getIp().split("\\.");
			list.add((byte) Integer.parseInt(ips[0]));
			list.add((byte) Integer.parseInt(ips[1]));
			list.add((byte) Integer.parseInt(ips[2]));
			list.add((byte) Integer.parseInt(ips[3]));

			if(ipEntity.getGateway() != null && !ipEntity.getGateway().isEmpty()) {
				ips = ipEntity.getGateway().split("\\.");
				list.add((byte) Integer.parseInt(ips[0]));
				list.add((byte) Integer.parseInt(ips[1]));
				list.add((byte) Integer.parseInt(ips[2]));
				list.add((byte) Integer.parseInt(ips[3]));
			}else{
				list.add((byte) 0);
				list.add((byte) 0);
				list.add((byte) 0);
				list.add((byte) 0);
			}

			if (ipEntity.getSubnetMask() != null && !ipEntity.getSubnetMask().isEmpty()) {
				ips = ipEntity.getSubnetMask().split("\\.");
				list.add((byte) Integer.parseInt(ips[0]));
				list.add((byte) Integer.parseInt(ips[1]));
				list.add((byte) Integer.parseInt(ips[2]));
				list.add((byte) Integer.parseInt(ips[3]));
			}else{
				list.add((byte) 0);
				list.add((byte) 0);
				list.add((byte) 0);
				list.add((byte) 0);
			}

			if (ipEntity.getDns1() != null && !ipEntity.getDns1().isEmpty()) {
				ips = ipEntity.getDns1().split("\\.");
				list.add((byte) Integer.parseInt(ips[0]));
				list.add((byte) Integer.parseInt(ips[1]));
				list.add((byte) Integer.parseInt(ips[2]));
				list.add((byte) Integer.parseInt(ips[3]));
			}else{
				list.add((byte) 0);
				list.add((byte) 0);
				list.add((byte) 0);
				list.add((byte) 0);
			}

			if (ipEntity.getDns2() != null && !ipEntity.getDns2().isEmpty()) {
				ips = ipEntity.getDns2().split("\\.");
				list.add((byte) Integer.parseInt(ips[0]));
				list.add((byte) Integer.parseInt(ips[1]));
				list.add((byte) Integer.parseInt(ips[2]));
				list.add((byte) Integer.parseInt(ips[3]));
			}else{
				list.add((byte) 0);
				list.add((byte) 0);
				list.add((byte) 0);
				list.add((byte) 0);
			}
			// This sets the port to zero on the caller's own entity before encoding it, so the
			// static section always ends with four zero bytes.
			ipEntity.setPort(0);
			list.add((byte) ((ipEntity.getPort() >> 24) & 0xFF));
			list.add((byte) ((ipEntity.getPort() >> 16) & 0xFF));
			list.add((byte) ((ipEntity.getPort() >> 8) & 0xFF));
			list.add((byte) (ipEntity.getPort() & 0xFF));
		}

		// Unboxes the collected Byte list into the plain array that makeSendData takes.
		byte[] array = new byte[list.size()];
		for (int i = 0; i < array.length; i++) {
			array[i] = list.get(i);
		}
		return makeSendData(0xA1, array);
	}

	/**设置网络反回**/
	public boolean parseCmd25Data(byte[] data) {
		// A success reply must be exactly two bytes: echo 0x19 and then status 0x01.
		if (data != null && data.length == 2) {
			if (data[0] == 0x19 && data[1] == 0x01) {
				return true;
			}
		}
		return false;
	}


	public byte[] setCmd32SendData(int baudrate) {
		byte[] array = new byte[5];
		array[0] = 0x20;
		// The baud rate goes out as four bytes, high byte first. For example 115200 becomes 0x00,
		// 0x01, 0xC2, 0x00.
		array[1] = (byte) ((baudrate >> 24) & 0xFF);
		array[2] = (byte) ((baudrate >> 16) & 0xFF);
		array[3] = (byte) ((baudrate >> 8) & 0xFF);
		array[4] = (byte) (baudrate & 0xFF);
		return makeSendData(0xA1, array);
	}
	public boolean parseCmd32Data(byte[] data) {
		if (data != null && data.length == 2) {
			if (data[0] == 0x20 && data[1] == 0x01) {
				return true;
			}
		}
		return false;
	}


	/**
	 * 模块接收数据的顺序，从高到矮
	 */
	public byte[] buildCmd33SendData(long epc, byte[] data) {
		// The layout matches buildCmd21SendData except that the sub-command is 0x21: eight epc
		// bytes with the most significant first, then the data from index 9.
		byte[] array = new byte[9 + data.length];
		array[0] = 0x21;
		array[1] = (byte) ((epc >> 56) & 0xff);
		array[2] = (byte) ((epc >> 48) & 0xff);
		array[3] = (byte) ((epc >> 40) & 0xff);
		array[4] = (byte) ((epc >> 32) & 0xff);
		array[5] = (byte) ((epc >> 24) & 0xff);
		array[6] = (byte) ((epc >> 16) & 0xff);
		array[7] = (byte) ((epc >> 8) & 0xff);
		array[8] = (byte) (epc & 0xff);
		for(int i=1;i<=data.length;i++){
			array[9-1+i] = data[i-1];
		}
		return makeSendData(0xA1, array);
	}

	public boolean parseCmd33Data(byte[] data) {
		if (data != null && data.length >= 2) {
			if (data[0] == 0x21) {
				if (data[1] == 0x01) {
					return true;
				}
			}
		}
		return false;
	}

	public byte[] getCmd34SendData() {
		byte[] array = new byte[1];
		array[0] = 0x22;
		return makeSendData(0xA1, array);
	}

	public byte[] parseCmd34Data(byte[] data) {
		if (data != null && data.length >= 2) {
			if (data[0] == 0x22) {
				if (data[1] == 0x01) {
					byte[] by= new byte[data.length-2];
					// Returns whatever follows the echo and status bytes. A success reply of
					// exactly two bytes yields an empty array rather than null.
					return Arrays.copyOfRange(data, 2, data.length);
				}
			}
		}
		return null;
	}

	public byte[] setCmd35SendData(boolean open) {
		byte[] array = new byte[2];
		array[0] = 0x23;
		array[1] = (byte) (open ? 1 : 0);
		return makeSendData(0xA1, array);
	}
	public boolean parseCmd35Data(byte[] data) {
		if (data != null && data.length >= 2) {
			if (data[0] == 0x23) {
				if (data[1] == 0x01) {
					return true;
				}
			}
		}
		return false;
	}

	public byte[] getCmd36SendData() {
		byte[] array = new byte[1];
		array[0] = 0x24;
		return makeSendData(0xA1, array);
	}

	public String parseCmd36Data(byte[] data) {
		if (data != null && data.length >= 2) {
			if (data[0] == 0x24) {
				if (data[1] == 0x01) {
					// Decodes the bytes after the status in the platform default charset. The
					// result is an empty string when nothing follows the status.
					byte[] value = Arrays.copyOfRange(data, 2, data.length);
					return new String(value);
				}
			}
		}
		return null;
	}

	public byte[] getCmd37SendData() {
		byte[] array = new byte[1];
		array[0] = 0x25;
		return makeSendData(0xA1, array);
	}
	public String parseCmd37Data(byte[] data) {
		if (data != null && data.length >= 2) {
			if (data[0] == 0x25) {
				if (data[1] == 0x01) {
					byte[] value = Arrays.copyOfRange(data, 2, data.length);
					return new String(value);
				}
			}
		}
		return null;
	}

	public byte[] getCmd38SendData() {
		byte[] array = new byte[1];
		array[0] = 0x26;
		return makeSendData(0xA1, array);
	}

	public String parseCmd38Data(byte[] data) {
		if (data != null && data.length >= 2) {
			if (data[0] == 0x26) {
				if (data[1] == 0x01) {
					byte[] value = Arrays.copyOfRange(data, 2, data.length);
					return new String(value);
				}
			}
		}
		return null;
	}

	public byte[] setCmd39SendData(byte[] data) {
		byte[] array = new byte[3];
		array[0] = 0x27;
		array[1] = data[0];
		array[2] = data[1];
		return makeSendData(0xA1, array);
	}

	public boolean parseCmd39Data(byte[] data) {
		if (data != null && data.length >= 2) {
			if (data[0] == 0x27) {
				if (data[1] == 0x01) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Returns data[1] only after testing that it equals 1, so the result is either 1 on success or
	 * 0xFF (255) on any failure.
	 */
	public int parseCmd40Data(byte[] data) {
		if (data != null && data.length >= 2) {
			if (data[0] == 0x28) {
				if (data[1] == 0x01) {
					return data[1] & 0xff;
				}
			}
		}
		return 0xFF;
	}

	@Override
	public byte[] buildAntennaPowerSendData(int ants, int power) {
		byte[] array = new byte[6];
		// Power is multiplied by 100, and the same 16-bit value is written twice, in bytes 2 to 3
		// and 4 to 5. For example 30 gives 3000 = 0x0BB8, which is sent as 0x0B, 0xB8, 0x0B, 0xB8.
		// Only powers up to 655 keep their high bits.
		int p = power*100;
		array[0] = 0x02;
		array[1] = (byte) ants;
		array[2] = (byte) ((p >> 8) & 0xFF);
		array[3] = (byte) (p & 0xFF);
		array[4] = (byte) ((p >> 8) & 0xFF);
		array[5] = (byte) (p & 0xFF);
		return makeSendData((byte) 0x10, array);
	}

	public byte[] setCmd48SendData(byte[] data){
		// Like setCmd23SendData, this copies exactly the first six bytes of data behind the
		// sub-command 0x30.
		byte[] array = new byte[7];
		array[0] = 0x30;
		array[1] = data[0];
		array[2] = data[1];
		array[3] = data[2];
		array[4] = data[3];
		array[5] = data[4];
		array[6] = data[5];
		return makeSendData(0xA1, array);
	}

	public byte[] getCmd50SendData(){
		byte[] array = new byte[1];
		array[0] = 0x32;
		return makeSendData(0xA1, array);
	}
	public boolean parseCmd50Data(byte[] data) {
		if (data != null && data.length >= 2) {
			if (data[0] == 0x32) {
				if (data[1] == 0x01) {
					return true;
				}
			}
		}
		return false;
	}

	public byte[] getCmd51SendData(){
		byte[] array = new byte[1];
		array[0] = 0x33;
		return makeSendData(0xA1, array);
	}

	public byte[] getCmd52SendData(){
		byte[] array = new byte[1];
		array[0] = 0x34;
		return makeSendData(0xA1, array);
	}

	public ReaderIPEntity parseCmd52Data(byte[] data) {
		return null;
	}

	public byte[] getCmd53SendData(){
		byte[] array = new byte[1];
		array[0] = 0x35;
		return makeSendData(0xA1, array);
	}

	public WifiConfig parseCmd53Data(byte[] data) {
		return null;
	}

	public byte[] getCmd54SendData(){
		byte[] array = new byte[1];
		array[0] = 0x36;
		return makeSendData(0xA1, array);
	}

	/** Parses the JSON network configuration carried in the response. */
	public ReaderIPEntity parseCmd54Data(byte[] data) {
		// After the echo 0x36 and status 0x01, the rest of the reply is decoded as JSON text in
		// the platform default charset.
		if (data != null && data.length >= 2) {
			if (data[0] == 0x36) {
				if (data[1] == 0x01) {
					byte[] value = Arrays.copyOfRange(data, 2, data.length);
					String str = new String(value);
					try {
						JSONObject json = new JSONObject(str);
						// Every key is required, and each must have the exact type cast here. A
						// missing key throws JSONException and a wrong type ClassCastException;
						// both are logged and end in null.
						String ssid = (String) json.get("ssid");
						String rssi = (String) json.get("rssi");
						String ipv4 = (String) json.get("ipv4");
						String ipV6_1 = (String) json.get("ipV61");
						String ipV6_2 = (String) json.get("ipV62");
						String ipV6_3 = (String) json.get("ipV63");
						String subnetMask = (String) json.get("subnetMask");
						String gateway = (String) json.get("gateway");
						String ipv4dns1 = (String) json.get("ipv4dns1");
						String ipv4dns2 = (String) json.get("ipv4dns2");
						String ipv6dns1 = (String) json.get("ipv6dns1");
						String ipv6dns2 = (String) json.get("ipv6dns2");
						int networkType = (Integer) json.get("networkType");
						// No port is set on the entity built here.
						ReaderIPEntity readerIPEntity = new ReaderIPEntity();
						readerIPEntity.setGateway(gateway);
						readerIPEntity.setIp(ipv4);
						readerIPEntity.setDns1(ipv4dns1);
						readerIPEntity.setDns2(ipv4dns2);
						readerIPEntity.setIpv6Ip1(ipV6_1);
						readerIPEntity.setIpv6Ip2(ipV6_2);
						readerIPEntity.setIpv6Ip3(ipV6_3);
						readerIPEntity.setIpv6Dns1(ipv6dns1);
						readerIPEntity.setIpv6Dns2(ipv6dns2);
						readerIPEntity.setNetworkType(networkType);
						readerIPEntity.setSsid(ssid);
						readerIPEntity.setSubnetMask(subnetMask);
						return readerIPEntity;
					}catch (JSONException | ClassCastException ex){
						Log.e("dev_", "parseUHFCurrentIpConfigResultData ex=" + ex.toString());
					}
				}
			}
		}
		return null;
	}

	public byte[] getCmd49SendData(){
		byte[] array = new byte[1];
		array[0] = 0x31;
		return makeSendData(0xA1, array);
	}
	public String parseCmd49Data(byte[] data) {
		if (data != null && data.length >= 2) {
			// Writes the whole reply to standard output as hex before any check is made.
			System.out.println("data=" + StringUtility.bytes2HexString(data));
			if (data[0] == 0x31) {
				// Success needs exactly eight bytes: the echo, the status and six MAC bytes. The
				// twelve hex characters are then grouped in pairs with colons, so 00 11 22 33 44
				// 55 becomes "00:11:22:33:44:55".
				if (data[1] == 0x01  && data.length == 8) {
					String macaddress = StringUtility.bytes2HexString(Arrays.copyOfRange(data, 2, data.length));
					// Guards the substring calls below against a null or too-short hex string.
					if(macaddress == null || macaddress.length() < 12){
						return null;
					}
					StringBuilder sb = new StringBuilder();
					sb.append(macaddress.substring(0,2));
					sb.append(":");
					sb.append(macaddress.substring(2,4));
					sb.append(":");
					sb.append(macaddress.substring(4,6));
					sb.append(":");
					sb.append(macaddress.substring(6,8));
					sb.append(":");
					sb.append(macaddress.substring(8,10));
					sb.append(":");
					sb.append(macaddress.substring(10,12));
					return sb.toString();
				}else if(data[0] == 0x31 && data[1] == 0x00 && data.length >= 3){
					return null;
				}
			}
		}
		return null;
	}
}
