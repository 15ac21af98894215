package com.rscja.team.qcom.deviceapi;

import android.util.Log;

import com.rscja.custom.interfaces.IUHFProtocolParseBLE;
import com.rscja.team.mtk.deviceapi.ErrorLog;

import java.nio.ByteBuffer;
import java.util.Arrays;

/**
 * 标签温度功能协议
 */
public class TemperatureProtocolParser implements IUHFProtocolParseBLE{
	
	public String tag="TemperatureAPI";
	
	/**
	 * 帧起始
	 */
	public final int frameStartByte1=165;
	public final int frameStartByte2=90;

	public final int carriageReturnByte = 13;// 回车
	public final int lineFeedByte = 10;// 换行

	/**
	 * getInstance creates this lazily on first use. The method is synchronized, so calls through
	 * it share one object.
	 */
	public static TemperatureProtocolParser instance;
	/**
	 * 得到单实例
	 * @return
	 */
	public static synchronized TemperatureProtocolParser getInstance(){
		if(instance==null){
			synchronized (TemperatureProtocolParser.class) {
				if(instance==null)
					instance =new TemperatureProtocolParser();
			}
		}
		return instance;
	}
	
	/**
	 * 初始化
	 * @param memBank	Bank 指令参数
	 * 				0x00	RF (reserved) 保留
	 * 				0x01	EPC
	 * 				0x02	TID
	 * 				0x03	USER
	 * 				0x04	Tamper
	 * 				0x05	No Tamper zone
	 * 							0x06 ~ 0xFF
	 * @param startAddr	Start Data Address 指令参数
	 * @param dataLength Data Length  指令参数
	 * @param data
	 * @return
	 */
	@Override
	public byte[] initRegFileRequest(char memBank,int startAddr,int dataLength,byte[] data) {
		Log.e(tag, "initRegFileRequest bank: "+memBank);
		// The payload is the sub-command byte, the bank, then startAddr and dataLength as
		// big-endian 16-bit values, then data. Only the low 16 bits of each value are kept; for
		// example, 0x0102 becomes 0x01 0x02. data must be non-null.
		byte sbuf[] = new byte[6 + data.length];
		sbuf[0] = 0x01;
		sbuf[1] = (byte)memBank; // bank
		sbuf[2] = (byte)((startAddr >> 8) & 0xff);
		sbuf[3] = (byte)(startAddr & 0xff);
		sbuf[4] = (byte)((dataLength >> 8) & 0xff);
		sbuf[5] = (byte)(dataLength & 0xff);
		System.arraycopy(data, 0, sbuf, 6, data.length);
		Log.e(tag, "initRegFileRequest sbuf[]:"+Arrays.toString(sbuf)+" sbuf.length: "+sbuf.length);
		// Every temperature operation uses frame command 0xA3. Byte 0 of the payload (0x01 here)
		// selects the operation.
		return buildFrame(0xA3, sbuf);
	}

	/**
	 * 初始化标签
	 * @param recvData
	 * @return
	 */
	@Override
	public boolean initRegFileResponse(byte[] recvData) {

		// In a frame laid out like buildFrame's, index 4 is the command byte and index 5 is the
		// first payload byte. Success is reply command 0xA4 with 0x01. recvData needs at least 6
		// bytes.
		if(recvData[4]==(byte)0xA4&&recvData[5]==((byte)0x01))//成功
			return true;
		else
			return false;
	}
	
	/**
	 * 读取标签温度
	 * @param memBank	Bank 指令参数
	 * 				0x00	RF (reserved) 保留
	 * 				0x01	EPC
	 * 				0x02	TID
	 * 				0x03	USER
	 * 				0x04	Tamper
	 * 				0x05	No Tamper zone
	 * 							0x06 ~ 0xFF
	 * @param startAddr	Start Data Address 指令参数
	 * @param dataLength Data Length  指令参数
	 * @param data
	 * @return
	 */
	@Override
	public byte[] readTagTempRequest(char memBank,int startAddr,int dataLength,byte[] data) {
		byte sbuf[] = new byte[6 + data.length];

		sbuf[0] = 0x02;
		sbuf[1] = (byte)memBank; // bank
		sbuf[2] = (byte)((startAddr >> 8) & 0xff);
		sbuf[3] = (byte)(startAddr & 0xff);
		sbuf[4] = (byte)((dataLength >> 8) & 0xff);
		sbuf[5] = (byte)(dataLength & 0xff);
		System.arraycopy(data, 0, sbuf, 6, data.length);

		return buildFrame(0xA3, sbuf);
	}

	/**
	 * 读取标签温度
	 * @param recvData
	 * @param readTemp
	 * @return
	 */
	@Override
	public boolean readTagTempResponse(byte[] recvData, float[] readTemp) {
		// Byte 5 echoes sub-command 0x02. Bytes 6-7 are read as an unsigned big-endian count of
		// quarter degrees, so 0x00 0x64 = 100 gives 25.0 °C.
		if(recvData[5]==0x02){
			int quarterDegrees=(((recvData[6]&0xff)<<8)|(recvData[7]&0xff));
			readTemp[0]=(float) (quarterDegrees/4.0);//实际的温度值[℃]
			Log.e(tag, "readTemp[0]："+readTemp[0]);
			return true;
		}
		else
			return false;

	}
	
	
	
	/**
	 * @param memBank	Bank 指令参数
	 * 				0x00	RF (reserved) 保留
	 * 				0x01	EPC
	 * 				0x02	TID
	 * 				0x03	USER
	 * 				0x04	Tamper
	 * 				0x05	No Tamper zone
	 * 							0x06 ~ 0xFF
	 * @param startAddr	Start Data Address 指令参数
	 * @param dataLength Data Length  指令参数
	 * @param data
	 * @param deltaTempThd	温度阈值
	 * @param deltaTempSlope	未使用
	 * @param minuteInternal	间隔
	 * @param minuteDelay   延时
	 * @return
	 */
	@Override
	public byte[] startLoggingRequest(int memBank,int startAddr,int dataLength,byte[] data, float deltaTempThd,float deltaTempSlope,int minuteInternal,int minuteDelay) {
		
		// The layout is 6 header bytes, then data, then 8 bytes of logging parameters.
		byte sbuf[] = new byte[8 + 6 + data.length];
		sbuf[0] = 0x03;
		sbuf[1] = (byte)memBank; // bank
		sbuf[2] = (byte)((startAddr >> 8) & 0xff);
		sbuf[3] = (byte)(startAddr & 0xff);
		sbuf[4] = (byte)((dataLength >> 8) & 0xff);
		sbuf[5] = (byte)(dataLength & 0xff);
		System.arraycopy(data, 0, sbuf, 6, data.length);
		ByteBuffer bb = ByteBuffer.allocate(2);  
		// ByteBuffer writes big-endian by default. The cast truncates toward zero, so 12.5 becomes
		// 1250, written as 0x04 0xE2.
		bb.putShort((short)(deltaTempThd*100));// 高温阈值  
		byte[] sh = bb.array();  
		sbuf[6 + data.length] = sh[0];
		sbuf[6 + data.length + 1] = sh[1];
		
		bb = ByteBuffer.allocate(2);  
		// This second 2-byte slot is also filled from deltaTempThd; deltaTempSlope is not written
		// anywhere.
		bb.putShort((short)(deltaTempThd*100));
		byte[] sh2 = bb.array();  
		sbuf[6 + data.length + 2] = sh2[0];
		sbuf[6 + data.length + 3] = sh2[1];
		
		sbuf[6 + data.length + 4] = (byte)((minuteInternal >> 8) & 0xff);
		sbuf[6 + data.length + 5] = (byte)(minuteInternal & 0xff);
		sbuf[6 + data.length + 6] = (byte)((minuteDelay >> 8) & 0xff);
		sbuf[6 + data.length + 7] = (byte)(minuteDelay & 0xff);

		return buildFrame(0xA3, sbuf);
	}
	
	/**
	 * 启动日志记录
	 * @param recvData
	 * @return
	 */
	@Override
	public boolean startLoggingResponse(byte[] recvData) {

		if(recvData[4]==(byte)0xA4&&recvData[5]==((byte)0x01))//成功
			return true;
		else
			return false;

	}
	
	
	/**
	 * @param memBank	Bank 指令参数
	 * 				0x00	RF (reserved) 保留
	 * 				0x01	EPC
	 * 				0x02	TID
	 * 				0x03	USER
	 * 				0x04	Tamper
	 * 				0x05	No Tamper zone
	 * 							0x06 ~ 0xFF
	 * @param startAddr	Start Data Address 指令参数
	 * @param dataLength Data Length  指令参数
	 * @param data
	 * @param realData
	 * @return
	 */
	@Override
	public byte[] stopLoggingRequest(int memBank,int startAddr,int dataLength,byte[] data, byte[] realData) {
		
		// realData is copied after data into 4 reserved bytes. If it is longer than 4, arraycopy
		// throws; if shorter, the remaining bytes stay zero.
		byte sbuf[] = new byte[4 + 6 + data.length];
		sbuf[0] = 0x04;
		sbuf[1] = (byte)memBank; // bank
		sbuf[2] = (byte)((startAddr >> 8) & 0xff);
		sbuf[3] = (byte)(startAddr & 0xff);
		sbuf[4] = (byte)((dataLength >> 8) & 0xff);
		sbuf[5] = (byte)(dataLength & 0xff);
		System.arraycopy(data, 0, sbuf, 6, data.length);
		
		System.arraycopy(realData, 0, sbuf, 6 + data.length, realData.length);

		return buildFrame(0xA3, sbuf);
	}
	
	
	/**
	 * 停止日志记录
	 * @param recvData
	 * @return
	 */
	@Override
	public boolean stopLoggingResponse(byte[] recvData) {

		if(recvData[4]==(byte)0xA4&&recvData[5]==((byte)0x01))//成功
			return true;
		else
			return false;

	}
	
	
	/**
	 * @param memBank	Bank 指令参数
	 * 				0x00	RF (reserved) 保留
	 * 				0x01	EPC
	 * 				0x02	TID
	 * 				0x03	USER
	 * 				0x04	Tamper
	 * 				0x05	No Tamper zone
	 * 							0x06 ~ 0xFF
	 * @param startAddr	Start Data Address 指令参数
	 * @param dataLength Data Length  指令参数
	 * @param data
	 * @return
	 */
	@Override
	public byte[] checkTagStateRequest(int memBank,int startAddr,int dataLength,byte[] data) {
		byte sbuf[] = new byte[6 + data.length];

		sbuf[0] = 0x05;
		sbuf[1] = (byte)memBank; // bank
		sbuf[2] = (byte)((startAddr >> 8) & 0xff);
		sbuf[3] = (byte)(startAddr & 0xff);
		sbuf[4] = (byte)((dataLength >> 8) & 0xff);
		sbuf[5] = (byte)(dataLength & 0xff);
		System.arraycopy(data, 0, sbuf, 6, data.length);

		return buildFrame(0xA3, sbuf);
	}
	
	/**
	 * @param recvData
	 * @return -1：异常
	 */
	@Override
	public int checkTagStateResponse(byte[] recvData) {

		// Bytes 6-7 are returned as an unsigned 16-bit value (0..65535), so -1 cannot be confused
		// with a state.
		if(recvData[5]==0x05)//成功
			return ((recvData[6]&0xff)<<8|recvData[7]&0xff);
		else
			return -1;

	}
	
	/**
	 * @param memBank	Bank 指令参数
	 * 				0x00	RF (reserved) 保留
	 * 				0x01	EPC
	 * 				0x02	TID
	 * 				0x03	USER
	 * 				0x04	Tamper
	 * 				0x05	No Tamper zone
	 * 							0x06 ~ 0xFF
	 * @param startAddr	Start Data Address 指令参数
	 * @param dataLength Data Length  指令参数
	 * @param data
	 * @return
	 */
	@Override
	public byte[] readMultipleTemperatureRequest(int memBank,int startAddr,int dataLength,byte[] data, int lastSeconds,int delaySeconds) {
		// The 3 trailing bytes are lastSeconds as big-endian 16 bits and delaySeconds as its low 8
		// bits only; for example, 300 becomes 44.
		byte sbuf[] = new byte[6 + 3 + data.length];

		sbuf[0] = 0x07;
		sbuf[1] = (byte)memBank; // bank
		sbuf[2] = (byte)((startAddr >> 8) & 0xff);
		sbuf[3] = (byte)(startAddr & 0xff);
		sbuf[4] = (byte)((dataLength >> 8) & 0xff);
		sbuf[5] = (byte)(dataLength & 0xff);
		// A 1-byte data array is not copied. The parameters then sit at indices 6-8, and the last
		// byte of sbuf stays zero.
		if(data.length==1){// 没有提供EPC
			sbuf[6] = (byte)((lastSeconds >> 8) & 0xff);
			sbuf[7] = (byte)(lastSeconds & 0xff);
			sbuf[8] = (byte)(delaySeconds);
		}
		else{
			System.arraycopy(data, 0, sbuf, 6, data.length);
			sbuf[6+data.length] = (byte)((lastSeconds >> 8) & 0xff);
			sbuf[6+data.length+1] = (byte)(lastSeconds & 0xff);
			sbuf[6+data.length+2] = (byte)(delaySeconds);
		}
		

		return buildFrame(0xA3, sbuf);
	}
	
	/**
	 * 实际的温度值[℃] 温度解析	1 bit：符号位；  7 bit：实际温度值；   2 bit：小数部分
	 * @param recvData
	 * @return   -1：异常
	 */
	@Override
	public int readMultipleTemperatureResponse(byte[] recvData,int[] Logstage,int[] Knum,float[] fTemperVal) {

		// Bytes 6-7 hold the log stage (big-endian) and byte 8 holds the record count. Records
		// start at index 9 and are 4 bytes each.
		if(recvData!=null&&recvData.length>8&&recvData[5]==0x07){
			Logstage[0]=((recvData[6]&0xff)<<8|recvData[7]&0xff);
			Knum[0]=recvData[8]&0xff;
			ErrorLog.log(new StringBuilder("jreturned[0]："), Knum[0], "CW_API_BLEService");
			// The count is clamped to the records the buffer holds and to fTemperVal's size. On
			// return, Knum[0] is the number of values written; for example, a length of 17 gives
			// (17-7)/4 = 2.
			int available=(recvData.length-7)/4;
			Knum[0]=Math.min(Knum[0], Math.min(available, fTemperVal.length));
			int itemp=0;
			for(int i=0;i<Knum[0];i++){
				// 每条记录占4个字节，前两个字节为温度（低字节在前）
				itemp = ((recvData[9+i*4] & 0xff) | (recvData[10+i*4] << 8));
				// Bits 0-1 are quarter degrees and bits 2-9 the whole degrees; bit 9 selects the
				// negative branch. For example, 0x65 0x00 gives 25 + 0.25 = 25.25.
				int itempLow = itemp & 3;
	            int itempHigh = (itemp >> 2) & 0xff;
				if ((itemp&0x200)!=0)
	            {
					// The 8-bit whole part is taken as signed, so 0xF6 gives -10.0. A nonzero
					// fraction adds itempLow*0.25 - 1.
					fTemperVal[i]=itempHigh - 256.0f;
	               if (itempLow != 0)
	               {
	            	   fTemperVal[i] = itempLow * 0.25f - 1.0f + fTemperVal[i];
	               }

	            }
	            else
	            {
	            	fTemperVal[i] = itempLow * 0.25f + itempHigh;
	            }
			}
			
			return 0;
		}
		else
			return -1;

	}
	
	/**
	 * 
	 * @param memBank	Bank 指令参数
	 * 				0x00	RF (reserved) 保留
	 * 				0x01	EPC
	 * 				0x02	TID
	 * 				0x03	USER
	 * 				0x04	Tamper
	 * 				0x05	No Tamper zone
	 * 							0x06 ~ 0xFF
	 * @param startAddr	Start Data Address 指令参数
	 * @param dataLength Data Length  指令参数
	 * @param data
	 * @return
	 */
	@Override
	public byte[] readTagVoltageRequest(int memBank,int startAddr,int dataLength,byte[] data) {
		byte sbuf[] = new byte[6 + data.length];

		sbuf[0] = 0x06;
		sbuf[1] = (byte)memBank; // bank
		sbuf[2] = (byte)((startAddr >> 8) & 0xff);
		sbuf[3] = (byte)(startAddr & 0xff);
		sbuf[4] = (byte)((dataLength >> 8) & 0xff);
		sbuf[5] = (byte)(dataLength & 0xff);
		System.arraycopy(data, 0, sbuf, 6, data.length);

		return buildFrame(0xA3, sbuf);
	}

	/**
	 * 标签电量
	 * @param recvData
	 * @param voltVal
	 * @return
	 */
	@Override
	public boolean readTagVoltageResponse(byte[] recvData, float[] voltVal) {
		if(recvData[5]==0x06){
			
			// The unsigned 16-bit reading is scaled by 2.5/8192 V. For example, 0x0C00 = 3072
			// gives 0.9375 V.
			voltVal[0]=(float) (2.5/8192.0*((recvData[6]&0xff)<<8|recvData[7]&0xff));//实际的电压值[V]
			return true;
		}
		else
			return false;

	}
	
	/**
	 * 设置EPC和温度记录模式
	 *
	 * @param mode
	 * @param offset
	 * @param dataLength
	 * @param data
	 * @return
	 */
	@Override
	public byte[] setEPCAndTemperatureModeRequest(char mode, int offset,
											 int dataLength, int data) {
		// Each argument is truncated to one byte and sent in the order data, mode, offset,
		// dataLength under command 0x70.
		byte m = (byte) data;
		byte param = (byte) mode;
		byte startAddr = (byte) offset;
		byte dLenth = (byte) dataLength;

		byte[] sbuf = { m, param, startAddr, dLenth };

		return buildFrame(0x70, sbuf);

	}

	/**
	 * 设置EPC和温度记录模式
	 *
	 * @param recvData
	 * @return
	 */
	@Override
	public boolean setEPCAndTemperatureModeResponse(byte[] recvData) {

		// Index 5 is the first payload byte, as in the 0xA3 replies.
		if(recvData[5]==0x01)//成功
			return true;
		else
			return false;

	}

	/**
	 * Frame layout: 0xA5 0x5A, the total length as a high/low pair, cmd, params, a checksum, then
	 * CR LF. Six params give a length of 14 (0x00 0x0E). Null params yield null.
	 */
	public byte[] buildFrame(int cmd, byte[] params) {
		if (params == null) {
			return null;
		}
		byte[] rawFrame = new byte[params.length + 8];
		int index = 0;
		rawFrame[index++] = (byte)frameStartByte1;
		rawFrame[index++] = (byte)frameStartByte2;
		rawFrame[index++] = (byte)((params.length + 8) / 256); // 完整的长度
		rawFrame[index++] = (byte)((params.length + 8) % 256);

		rawFrame[index++] = (byte)cmd;// cmd

		for (int j = 0; j < params.length; j++) {
			rawFrame[index++] = params[j];
		}

		int crc = 0;
		// The XOR runs from the length bytes through the last param, excluding the 0xA5 0x5A start
		// bytes. Only its low 8 bits are stored.
		for (int i = 2; i < index; i++) {
			crc = crc ^ rawFrame[i];
		}

		rawFrame[index++] = (byte) (crc & 0xff); // crc
		rawFrame[index++] = carriageReturnByte;
		rawFrame[index++] = lineFeedByte;

		return rawFrame;
	}


}
