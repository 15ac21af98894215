/*
 * Follows the same pattern for sub-codes 0x10 and 0x11: each builder sends {sub-code, low byte of
 * iVal} under 0x00A1, and each isAck accepts a reply that starts with that sub-code followed by
 * 0x01.
 */
package com.rscja.team.qcom.rs232utils;

public class UhfQueryCommands extends Rs232ReaderCommands {

	public byte[] buildCommand16(int iVal){
		byte[] data=new byte[]{0x10,(byte)iVal};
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

	public byte[] buildCommand17(int iVal){
		byte[] data=new byte[]{0x11,(byte)iVal};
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

}
