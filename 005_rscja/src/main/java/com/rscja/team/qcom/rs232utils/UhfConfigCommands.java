/*
 * Builds two-byte command payloads and checks their replies for six related settings. Each
 * buildCommandNN puts a sub-code byte and the low byte of its argument into a payload, which it
 * passes with 0x00A1 to the inherited buildCmd21SendData. The matching isAckNN accepts a reply
 * whose first byte echoes that sub-code and whose second byte is 0x01.
 */
package com.rscja.team.qcom.rs232utils;

public class UhfConfigCommands extends Rs232ReaderCommands {

	public byte[] buildCommand14(int address){
		// Only the low 8 bits of address survive the cast, so 300 (0x12C) is sent as 0x2C.
		byte[] data=new byte[]{0x0E,(byte)address};
		return buildCmd21SendData(0x00A1,data);
	}

	public boolean isAck14(byte[] data){
		// A null reply or one shorter than two bytes counts as no acknowledgement; trailing bytes
		// are ignored, so {0x0E,0x01,0x55} still passes.
		if(data!=null && data.length>=2){
			if(data[0]==0x0E && data[1]==0x01){
				return true;
			}
		}
		return false;
	}

	public byte[] buildCommand15(int address){
		byte[] data=new byte[]{0x0F,(byte)address};
		return buildCmd21SendData(0x00A1,data);
	}

	public boolean isAck15(byte[] data){
		if(data!=null && data.length>=2){
			if(data[0]==0x0F && data[1]==0x01){
				return true;
			}
		}
		return false;
	}

	public byte[] buildCommand16(int address){
		byte[] data=new byte[]{0x10,(byte)address};
		return buildCmd21SendData(0x00A1,data);
	}

	public boolean isAck16(byte[] data){
		if(data!=null && data.length>=2){
			if(data[0]==0x10 && data[1]==0x01){
				return true;
			}
		}
		return false;
	}

	public byte[] buildCommand17(int address){
		byte[] data=new byte[]{0x11,(byte)address};
		return buildCmd21SendData(0x00A1,data);
	}

	public boolean isAck17(byte[] data){
		if(data!=null && data.length>=2){
			if(data[0]==0x11 && data[1]==0x01){
				return true;
			}
		}
		return false;
	}

	public byte[] buildCommand18(int address){
		byte[] data=new byte[]{0x12,(byte)address};
		return buildCmd21SendData(0x00A1,data);
	}

	public boolean isAck18(byte[] data){
		if(data!=null && data.length>=2){
			if(data[0]==0x12 && data[1]==0x01){
				return true;
			}
		}
		return false;
	}

	public byte[] buildCommand19(int ibank){
		byte[] data=new byte[]{0x13,(byte)ibank};
		return buildCmd21SendData(0x00A1,data);
	}

	public boolean isAck19(byte[] data){
		if(data!=null && data.length>=2){
			 if(data[0]==0x13 && data[1]==0x01){
				return true;
			}
		}
		return false;
	}

}
