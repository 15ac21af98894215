/*
 * Converts an integer barcode type code into its string name by forwarding to a platform delegate,
 * which on Qualcomm-team devices is BarcodeSymbolUtility_qcom's shared instance. The private
 * constructor stores that delegate in a static field and runs once, when getInstance first builds
 * the singleton. Paired STR_ name and INT_ code constants describe the supported symbologies.
 */
package com.rscja.barcode;

import com.rscja.CWDeviceInfo;
import com.rscja.deviceapi.interfaces.IBarcodeSymbolUtility;
import com.rscja.team.qcom.barcode.BarcodeSymbolUtility_qcom;

/**
 * 管理条码的接口
 */
public class BarcodeSymbolUtility {
	static String TAG="BarcodeSymbolUtility";
	
	/**
	 * Static, so it holds whichever delegate the single constructor run chose; it stays null on
	 * any non-Qualcomm team.
	 */
	private static IBarcodeSymbolUtility iBarcodeSymbolUtility = null;
	/**
	 * volatile lets the unlocked first check in getInstance see a fully constructed object
	 * published by another thread.
	 */
	private static volatile BarcodeSymbolUtility barcodeSymbolUtility = null;

	/**
	 * The string constants are not listed in the same order as the integer codes, so pair them by
	 * name and not by position; STR_CHINAPOST, for example, sits after STR_KOREAPOST here while
	 * INT_CHINAPOST is 42, far from INT_KOREAPOST at 26.
	 */
	public final static String STR_AZTEC = "AZTEC";
	public final static String STR_CODABAR = "CODABAR";
	public final static String STR_CODE11 = "CODE11";
	public final static String STR_CODE128 = "CODE128";
	public final static String STR_CODE39 = "CODE39";
	public final static String STR_CODE93 = "CODE93";
	public final static String STR_EAN8 = "EAN8";
	public final static String STR_EAN13 = "EAN13";
	public final static String STR_MAXICODE = "MAXICODE";
	public final static String STR_MICROPDF = "MICROPDF";
	public final static String STR_PDF417 = "PDF417";
	public final static String STR_UPCA = "UPCA";
	public final static String STR_UPCE0 = "UPCE0";
	public final static String STR_BPO = "BPO";
	public final static String STR_CANPOST = "CANPOST";
	public final static String STR_AUSPOST = "AUSPOST";
	public final static String STR_IATA = "IATA";
	public final static String STR_CODABLOCK = "CODABLOCK";
	public final static String STR_JAPOST = "JAPOST";
	public final static String STR_PLANET = "PLANET";
	public final static String STR_DUTCHPOST = "DUTCHPOST";
	public final static String STR_TELEPEN = "TELEPEN";
	public final static String STR_MSI = "MSI";
	public final static String STR_TLCODE39 = "TLCODE39";
	public final static String STR_QR = "QR";
	public final static String STR_MICRO_QR = "MICRO_QR";
	public final static String STR_KOREAPOST = "KOREAPOST";
	public final static String STR_CHINAPOST = "CHINAPOST";
	public final static String STR_MATRIX25 = "MATRIX25";
	public final static String STR_CODE32 = "CODE32";
	public final static String STR_GRIDMATRIX = "GRIDMATRIX";
	public final static String STR_HANXIN = "HANXIN";
	public final static String STR_GS1_128 = "GS1_128";
	public final static String STR_USPS4CB = "USPS4CB";
	public final static String STR_US_POSTALS1 = "US_POSTALS1";
	public final static String STR_POSTAL_4I = "POSTAL_4I";
	public final static String STR_CODABLOCK_A = "CODABLOCK_A";
	public final static String STR_CODE49 = "CODE49";
	public final static String STR_INFOMAIL = "INFOMAIL";
	public final static String STR_GS1_DataBar = "GS1_DataBar";
	public final static String STR_GS1_DataBar_Limited = "GS1_DataBar_Limited";
	public final static String STR_GS1_DataBar_Expanded = "GS1_DataBar_Expanded";
	public final static String STR_NEC_2_OF_5 = "NEC_2_OF_5";
	public final static String STR_DATAMATRIX = "DATAMATRIX";
	public final static String STR_DISCRETE_2_OF_5 = "DISCRETE_2_OF_5";
	public final static String STR_INTERLEAVED_2_OF_5 = "INTERLEAVED_2_OF_5";
	public final static String STR_EAN_128 = "EAN128";
	public final static String STR_UPC_E1 = "UPC_E1";
	public final static String STR_CODE_16K = "CODE_16K";
	public final static String STR_UPC_D = "UPC_D";
	public final static String STR_TRIOPTIC="TRIOPTIC";	
	public final static String STR_AIM_128="AIM_128";
	public final static String STR_CUSTOM_GS1_DATAMATRIX = "GS1_DATAMATRIX";	
	public final static String STR_CODE39_FULL_ASCII = "CODE39_FULL_ASCII1";
	public final static String STR_BOOKLAND="BOOKLAND";
	public final static String STR_ISBT_128 ="ISBT_128";
	public final static String STR_COUPON_CODE="COUPON_CODE";


	public final static String STR_MACRO_PDF="MACRO_PDF";
	public final static String STR_MACRO_QR="MACRO_QR";


	public final static String STR_ISSN="ISSN";

	public final static String STR_GS1_DATA_MATRIX="GS1_DATA_MATRIX";
	public final static String STR_GS1_QR="GS1_QR";

	/**
	 * Codes run from 0 to 61 with no constant for 8, so a code cannot be worked out from a
	 * constant's place in this list; INT_MAXICODE is 9 even though it directly follows INT_EAN13
	 * at 7.
	 */
	public final static int INT_AZTEC = 0;
	public final static int INT_CODABAR = 1;
	public final static int INT_CODE11 = 2;
	public final static int INT_CODE128 = 3;
	public final static int INT_CODE39 = 4;
	public final static int INT_CODE93 = 5;
	public final static int INT_EAN8 = 6;
	public final static int INT_EAN13 = 7;
	public final static int INT_MAXICODE = 9;
	public final static int INT_MICROPDF = 10;
	public final static int INT_PDF417 = 11;
	public final static int INT_UPCA = 12;
	public final static int INT_UPCE0 = 13;
	public final static int INT_BPO = 14;
	public final static int INT_CANPOST = 15;
	public final static int INT_AUSPOST = 16;
	public final static int INT_IATA = 17;
	public final static int INT_CODABLOCK = 18;
	public final static int INT_JAPOST = 19;
	public final static int INT_PLANET = 20;
	public final static int INT_DUTCHPOST = 21;
	public final static int INT_TELEPEN = 22;
	public final static int INT_MSI = 23;
	public final static int INT_TLCODE39 = 24;
	public final static int INT_QR = 25;
	public final static int INT_KOREAPOST = 26;
	public final static int INT_MATRIX25 = 27;
	public final static int INT_CODE32 = 28;
	public final static int INT_GRIDMATRIX = 29;
	public final static int INT_HANXIN = 30;
	public final static int INT_GS1_128 = 31;
	public final static int INT_USPS4CB = 32;
	public final static int INT_US_POSTALS1 = 33;
	public final static int INT_POSTAL_4I = 34;
	public final static int INT_CODABLOCK_A = 35;
	public final static int INT_CODE49 = 36;
	public final static int INT_INFOMAIL = 37;
	public final static int INT_GS1_DataBar = 38;
	public final static int INT_GS1_DataBar_Limited = 39;
	public final static int INT_GS1_DataBar_Expanded = 40;
	public final static int INT_NEC_2_OF_5 = 41;
	public final static int INT_CHINAPOST = 42;
	public final static int INT_DATAMATRIX = 43;
	public final static int INT_DISCRETE_2_OF_5 = 44;
	public final static int INT_INTERLEAVED_2_OF_5 = 45;
	public final static int INT_EAN_128 = 46;
	public final static int INT_UPC_E1 = 47;
	public final static int INT_CODE_16K = 48;
	public final static int INT_UPC_D = 49;
	public final static int INT_TRIOPTIC=50;
	public final static int INT_MICRO_QR=51;
	public final static int INT_AIM_128=52;
	public final static int INT_BOOKLAND=53;
	public final static int INT_ISBT_128 =54;
	public final static int INT_COUPON_CODE =55;


	public final static int INT_MACRO_PDF =56;
	public final static int INT_MACRO_QR =57;

	public final static int INT_ISSN=58;

	public final static int INT_CODE39_FULL_ASCII = 59;

	public final static int INT_GS1_DATA_MATRIX = 60;
	public final static int INT_GS1_QR_CODE = 61;

	/**
	 * Lies far outside the 0 to 61 range of the other codes and is distinct from
	 * INT_GS1_DATA_MATRIX at 60, just as STR_CUSTOM_GS1_DATAMATRIX differs from
	 * STR_GS1_DATA_MATRIX.
	 */
	public final static int INT_CUSTOM_GS1_DATAMATRIX = 10001;

	/**
	 * Runs once, from getInstance; its team check decides the delegate for every later
	 * getBarcodeName call.
	 */
	private BarcodeSymbolUtility() {
		if (CWDeviceInfo.getDeviceInfo().getTeam() == CWDeviceInfo.TEAM_QCOM) {
			iBarcodeSymbolUtility = BarcodeSymbolUtility_qcom.getInstance();
		} else if (CWDeviceInfo.getDeviceInfo().getTeam() == CWDeviceInfo.TEAM_MTK) {

		}
	}

	/**
	 * The unlocked check skips the lock once the instance exists, and the second check inside the
	 * lock stops two threads that both saw null from each building one.
	 */
	public static BarcodeSymbolUtility getInstance() {
		if (barcodeSymbolUtility == null) {
			synchronized (BarcodeSymbolUtility.class) {
				if (barcodeSymbolUtility == null) {
					barcodeSymbolUtility = new BarcodeSymbolUtility();
				}
			}
		}
		return barcodeSymbolUtility;
	}

	/**
	 * 根据条码类型的整型值获取条码的字符串名称
	 * 
	 * @param type
	 *            传入条码类型的值，各种条码对于整型值, {@link #INT_AZTEC}..
	 */
	public String getBarcodeName(int type) {
		// Passes the code straight through, so the returned name is whatever the delegate maps it
		// to. On a non-Qualcomm team the delegate is null and this call throws
		// NullPointerException.
		return iBarcodeSymbolUtility.getBarcodeName(type);
	}

}
