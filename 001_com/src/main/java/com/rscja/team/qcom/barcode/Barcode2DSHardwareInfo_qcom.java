/*
 * Detects which 2D scan engine and maker the device has, reads small kernel and sysfs text files
 * to do so, and caches the answer in three string fields. getEngineName and getManufactor run
 * HardwareType on first use. HardwareType branches on platform and SDK level, calls one of the
 * file readers, and maps substrings of the text it reads to an engine type and maker through the
 * two setters. Several branches fall back to SE4710 from Zebra when nothing can be read. The Zebra
 * suffix is set only by the model-number path used on SDK 28 and later.
 */
package com.rscja.team.qcom.barcode;

import android.os.Build;
import android.util.Log;

import com.rscja.CWDeviceInfo;
import com.rscja.barcode.Barcode2DSHardwareInfo;
import com.rscja.barcode.IBarcode2DSHardwareInfo;
import com.rscja.team.qcom.DeviceConfiguration_qcom;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;

/**
 * 二维条码/面阵、二维扫描引擎相关信息类
 */
public class Barcode2DSHardwareInfo_qcom implements IBarcode2DSHardwareInfo {
	private String  TAG="DeviceAPI_2DSHardwareInfo";
	/**
	 * Empty means detection has not yet set a type; getEngineName reruns detection while it stays
	 * empty or null.
	 */
	private String  current_hardware_type="" ;
	private String  currentManufactor = "" ;
	/**
	 * Set only by getHardwareManufactor to DP, SR or MR, taken from the end of a Zebra model
	 * number; it stays empty otherwise.
	 */
	private String  current_zebra_engine_suffix = "" ;
	/**
	 * Expected to hold a single integer line, which readScannerCameraId reads on 8909 models.
	 */
	private String  ScannerCameraIdFile = "/storage/sdcard0/.2DScannerId";

	private void setCurrentHardwareType(String hardware){
		current_hardware_type = hardware;
	}

	private void setCurrentHardwareManufactor(String manufactor){
		currentManufactor = manufactor;
	}

	/**
	 * The tests run in this order: platform "mtk" first, then SDK 24–25, then SDK 28 and up. Every
	 * other case, including SDK 26–27 and anything below 24, takes the model-based path at the
	 * end.
	 */
	private void HardwareType(){
		String platfrom = CWDeviceInfo.getDeviceInfo().getPlatform();

		if ("mtk".equals(platfrom)){
			String str = ReadMTkScanManufactor130();
			logI( TAG, "ReadMTkScanManufactor130 scantype str="+str);
			if (str == null || str.isEmpty() ) {
				//如果读取不到result，默认为SE47系列
				setCurrentHardwareType("SE4710");
				setCurrentHardwareManufactor("Zebra");
				return;
			} else {
				// Any non-empty string without "se47xx" ends as UNKNOWN.
				if (str.contains("se47xx") ) {
					setCurrentHardwareType("SE4710");
					setCurrentHardwareManufactor("Zebra");
					return;
				} else {
					setCurrentHardwareType(Barcode2DSHardwareInfo.UNKNOWN);
					setCurrentHardwareManufactor(Barcode2DSHardwareInfo.UNKNOWN);
				}
			}
		}else if (isAndroid7x()){
			// This call sets the type and maker itself; the string it returns is not used here.
			ReadQualcommScanType70() ;
		} else if (isAndroid9x() || isAndroid10x() || isAndroid11x()) {

			// The model-number file is tried first. The subdev name is read only when that file is
			// missing or names a model it does not recognise. Example: a name containing
			// hsm_imager and 6-0048 gives HONYWELL_3601 from HONYWELL.
			if ( !getHardwareManufactor()){
				String str = ReadQualcommScanType90();
				logI( TAG, "android90 scantype str="+str);
				// Only null takes this default, which happens when both subdev files are missing
				// or empty. An empty string from a read failure falls to the last else and ends
				// with the same SE4710 result.
				if (str == null ) {
					//如果读取不到result，默认为SE47系列
					setCurrentHardwareType("SE4710");
					setCurrentHardwareManufactor("Zebra");
					return;
				} else {
					if (str.contains("hsm_imager") ) {
						if (str.contains("6-0018")) {
							setCurrentHardwareType("N6603");
						}else if (str.contains("6-0048") ){
							setCurrentHardwareType("HONYWELL_3601");
						}
						else {
							setCurrentHardwareType("HONYWELL_3603");
						}
						setCurrentHardwareManufactor("HONYWELL");
					} else if (str.contains("qcom,se")) {
						setCurrentHardwareType("SE4710");
						setCurrentHardwareManufactor("Zebra");
					}
					else if (str.contains("6-00c0") ){
						setCurrentHardwareType("IA_400S");
						setCurrentHardwareManufactor("COASIA");
					} else {
						setCurrentHardwareType("SE4710");
						setCurrentHardwareManufactor("Zebra");
					}
				}
			}
		} else {
			// 8909型号通过扫描头摄像头ID判断，其它型号通过/proc/wtk_cameraInfo判断
			if (DeviceConfiguration_qcom.getModel().contains("8909")) {
				// A missing file gives -3 and an unreadable or non-numeric one gives -2, so only
				// those negatives end as UNKNOWN. Any id of 0 or more gives SE4750.
				int ScannerCameraId = readScannerCameraId();

				if (ScannerCameraId == 0 || ScannerCameraId == 1) {
					setCurrentHardwareType("SE4750");
					setCurrentHardwareManufactor("Zebra");
				}else if (ScannerCameraId > 1){
					setCurrentHardwareType("SE4750");
					setCurrentHardwareManufactor("Zebra");
				} else {
					setCurrentHardwareType(Barcode2DSHardwareInfo.UNKNOWN);
					setCurrentHardwareManufactor(Barcode2DSHardwareInfo.UNKNOWN);
				}

			} else {

				// This value is never null: a missing file, an empty file or a read error all
				// leave an empty string, which matches nothing and ends as UNKNOWN.
				String s = readMTKScannerInfo();
				logI(TAG,"-----HardwareType result="+s);
				// The tests run in this order, so text containing both 6603 and 4710 is treated as
				// N6603.
				if ( s.contains("6603") ){
					setCurrentHardwareType("N6603");
					setCurrentHardwareManufactor("HONYWELL");
				}
				else if (s.contains("3601") ){
					setCurrentHardwareType("HONYWELL_3601");
					setCurrentHardwareManufactor("HONYWELL");
				}
				else if (s.contains("4710") ){
					setCurrentHardwareType("SE4710");
					setCurrentHardwareManufactor("Zebra");
				}
				else if (s.contains("4750") ){
					setCurrentHardwareType("SE4750");
					setCurrentHardwareManufactor("Zebra");
				}
				else if (s.contains("2100") ){
					setCurrentHardwareType("SE2100");
					setCurrentHardwareManufactor("Zebra");
				}else if (s.contains("FrontCamera:ialengmipiraw")){
					setCurrentHardwareType("IA_400S");
					setCurrentHardwareManufactor("COASIA");
				}else {
					setCurrentHardwareType(Barcode2DSHardwareInfo.UNKNOWN);
					setCurrentHardwareManufactor(Barcode2DSHardwareInfo.UNKNOWN);
				}
			}
		}

		logI( TAG, "-----HardwareType 扫描头类型="+current_hardware_type);
		logI( TAG, "-----HardwareType 扫描头厂家="+currentManufactor);
	}

	/**
	 * 读取扫描头摄像头ID
	 * @return 文件不存在返回-3，读取失败返回-2
	 */
	private int readScannerCameraId(){
		// This default is kept when reading or parsing fails. An empty file makes readLine return
		// null and parseInt throw, so it also gives -2.
		int ScannerCameraId = -2;
		
		 File f = new File(ScannerCameraIdFile) ;

		if(!f.exists()){
			return -3;
		}
		 
		 FileInputStream in = null;
		 InputStreamReader isr = null;
		 BufferedReader br = null;
		 try{  
			 in=new FileInputStream(f);
			 isr=new InputStreamReader(in);
			 br=new BufferedReader(isr);
			 
			 // Only the first line is parsed, and spaces around the number make parseInt fail.
			 ScannerCameraId=Integer.parseInt(br.readLine());
		 }catch(Exception e){  
			e.printStackTrace() ;
		 }
		 finally {
			   try {
				  in.close();
				  isr.close();
				  br.close();
			   }catch(Exception e) {	
			   }

		}

		return ScannerCameraId ;
	}

	/**
	 * 读取mtk平台上摄像头信息
	 * @return
	 */
	private String readMTKScannerInfo() {

		String str = "";
		File cameraInfo ;
		cameraInfo = new File("/proc/wtk_cameraInfo");
		if (cameraInfo.exists()) {
			FileInputStream in = null;
			InputStreamReader isr = null;
			BufferedReader br = null;
			try {
				in = new FileInputStream("/proc/wtk_cameraInfo");
				isr = new InputStreamReader(in);
				br = new BufferedReader(isr, 4096);
				// Only the first line is read; any later lines are ignored.
				str = br.readLine();
				logI(TAG,"/proc/wtk_cameraInfo:" + str);
				if (str == null) {
					str = "";
				}
			} catch (Exception e) {
			} finally {
				try {
					if (in != null) {
						in.close();
						in = null;
					}
					if (isr != null) {
						isr.close();
						isr = null;
					}
					if (br != null) {
						br.close();
						br = null;
					}
				} catch (Exception ex) {
				}
			}
		}

		return str;
	}

	private String ReadMTkScanManufactor130(){
		logI( TAG, "ReadMTkScanManufactor130" );
		return   ReadQualcommScanType("/proc/wtk_cameraInfo") ;
	}



	/**
	 * 获取android9.0版本上二维扫描头硬件厂商信息
	 * @return
	 */
	private String ReadQualcommScanManufactor90(){
		logI( TAG, "ReadQualcommScanType90" );
		return ReadQualcommScanType("/sys/class/misc/sdl_control/model_number") ;
	}


	/**
	 * 获取android9.0版本上二维扫描头硬件信息
	 * @return
	 */
	private String ReadQualcommScanType90(){
		logI( TAG, "ReadQualcommScanType90" );
		String result=null;

		result = ReadQualcommScanType("/sys/class/video4linux/v4l-subdev18/name") ;
		// Falls back to subdev17 when subdev18 is missing, empty, or could not be read.
		if ( ( result == null ) || (result.isEmpty() == true ) ) {
			result = ReadQualcommScanType("/sys/class/video4linux/v4l-subdev17/name") ;
		}
		return result;
	}

	/**
	 * 获取android7.x版本上二维扫描头硬件信息
	 * @return
	 */
	private String ReadQualcommScanType70(){
		logI( TAG, "ReadQualcommScanType70" );
		String result=null;


		result = ReadQualcommScanType("/sys/class/video4linux/v4l-subdev19/name") ;

		//didn't find matched device node, try subdev18
		if ( ( result == null ) || (result.isEmpty() == true ) ) {
			result = ReadQualcommScanType("/sys/class/video4linux/v4l-subdev18/name") ;
		}

		logI( TAG, "android70 scantype str=" +result );

		// When neither node gives any text, SE4710 from Zebra is assumed and null is returned.
		if ( (result == null) || (result.isEmpty()==true) ) {
			setCurrentHardwareType("SE4710");
			setCurrentHardwareManufactor("Zebra");
			return ( null );
		}


		if (result.contains("hsm_imager") ) {
			if (result.contains("6-0018")) {
				setCurrentHardwareType("N6603");
			}else if (result.contains("6-0048") ){
				setCurrentHardwareType("HONYWELL_3601");
			}
			else {
				setCurrentHardwareType("HONYWELL_3603");
			}
			setCurrentHardwareManufactor("HONYWELL");
		} else if (result.contains("qcom,enginectrl")) {
			setCurrentHardwareType("IA_400S");
			setCurrentHardwareManufactor("COASIA");
		} else if (result.contains("qcom,se")) {
			setCurrentHardwareType("SE4710");
			// Example: a qcom,se name that contains 2100 gives SE2100; any other qcom,se name
			// stays SE4710.
			if (result.contains("2100")) {
				setCurrentHardwareType("SE2100");
			}
			setCurrentHardwareManufactor("Zebra");
		} else {
			setCurrentHardwareType("SE4710");
			setCurrentHardwareManufactor("Zebra");
		}

		return ( result );
	}

	/**
	 * 读取指定文件的第一行内容
	 * @return 文件不存在返回null
	 */
	private String ReadQualcommScanType(String path ){
		 File f = new File(path) ;

		// Returns null for a missing file and for an empty one, since readLine gives null there.
		// If opening or reading throws, it returns an empty string instead.
		if(!f.exists()){
			logI( TAG, "ReadQualcommScanType ==> 找不到路径:"+path);
			return null;
		}

		 FileInputStream in = null;
		 InputStreamReader isr = null;
		 BufferedReader br = null;
		 String str="";
		 try{  
			 in=new FileInputStream(f);
			 isr=new InputStreamReader(in);
			 br=new BufferedReader(isr);
			 
			 str=br.readLine();
			logI( TAG, "ReadFile "+path+"==> data="+str);
		 }catch(Exception e){
			 logI( TAG, "ReadFile "+path+"==>ex="+e.getMessage());
			 e.printStackTrace() ;
		 }finally {


			   try {
					if ( in != null ) {
						in.close();  in=null;
					}
					if ( isr != null ) {
						isr.close(); isr = null;
					}
					if ( br != null ) {
						br.close();  br = null;
					}


			   } catch(Exception e) {
			   }
			 
		 }

		return str ;
	}

	private boolean isAndroid7x(){
		if (android.os.Build.VERSION.SDK_INT == 24 || android.os.Build.VERSION.SDK_INT == 25) {
			return true;
		} else {
			return false;
		}
	}

	private boolean isAndroid9x(){
		if (android.os.Build.VERSION.SDK_INT == 28 ) {
			return true;
		} else {
			return false;
		}
	}

	private boolean isAndroid10x(){
		if (android.os.Build.VERSION.SDK_INT == 29 ) {
			return true;
		} else {
			return false;
		}
	}

	private boolean isAndroid11x(){
		// This test is open-ended, so SDK 30 and every later level use the SDK 28 detection path.
		if (android.os.Build.VERSION.SDK_INT >= 30 ) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Returns true only when the model-number file names a known engine, and by then it has
	 * already set the type and maker. Null or an unlisted model returns false and leaves both
	 * fields untouched.
	 */
	private boolean getHardwareManufactor(){
		boolean bResult = true;

		String str = ReadQualcommScanManufactor90();
		logI( TAG, "getHardwareManufactor str="+str);
		if (str == null ) {
			return ( false );
		} else if (str.equals("N6703") ||  str.equals("N6603") || str.equals("N5703") || str.equals("EX30") ) {
			if (str.equals("N6703")) {
				setCurrentHardwareType("N6703");
			} else if (str.equals("N6603")) {
				setCurrentHardwareType("N6603");
			} else if (str.equals("N5703")) {
				setCurrentHardwareType("N5703");
			} else if (str.equals("EX30")) {
				setCurrentHardwareType("EX30");
			}
			setCurrentHardwareManufactor("HONYWELL");

		} else if (str.contains("SE4710") ||
				str.contains("SE4750") ||
				str.contains("SE4850") ||
				str.contains("SE4720") || str.contains("SE2100") ||
				str.contains("SE4770") ||
				str.contains("SE5500") ) {


			// The checks run in this order, so a string holding two model names takes the first
			// one listed.
			if (str.contains("SE4710")) {
				setCurrentHardwareType("SE4710");
			}else if (str.contains("SE4750")) {
				setCurrentHardwareType("SE4750");
			}else if (str.contains("SE4850")) {
				setCurrentHardwareType("SE4850");
			}else if (str.contains("SE4720")) {
				setCurrentHardwareType("SE4720");
			}else if (str.contains("SE2100")) {
				setCurrentHardwareType("SE2100");
			}
			else if (str.contains("SE4770")) {
				setCurrentHardwareType("SE4770");
			}else if (str.contains("SE5500")) {
				setCurrentHardwareType("SE5500");
			}


			// Example: SE4710DP gives type SE4710 and suffix DP. A model with none of these
			// endings leaves the suffix unchanged.
			if (str.endsWith("DP")) {
				current_zebra_engine_suffix =  "DP";
			} else if(str.endsWith("SR")) {
				current_zebra_engine_suffix =  "SR";
			} else if(str.endsWith("MR")) {
				current_zebra_engine_suffix =  "MR";
			}


			setCurrentHardwareManufactor("Zebra");

		} else if (str.equals("ds7000p")) {
			setCurrentHardwareType("ds7000p");
			setCurrentHardwareManufactor("IDATA");
		} else if (str.equals("ia100s") || "ia417s".equals(str)) {
			if ("ia417s".equals(str)) {
				setCurrentHardwareType("ia417s");
			} else {
				setCurrentHardwareType("ia100s");
			}
			setCurrentHardwareManufactor("COASIA");

		} else if (str.equals("e3200")) {
			setCurrentHardwareType("e3200");
			setCurrentHardwareManufactor("MOBYDATA");
		}
		else if (str.equals("cm60_newland") || str.equals("cm47_newland") || str.equals("cm30_newland") ) {
			// The model string read from the file is stored as the type unchanged.
			setCurrentHardwareType(str);
			setCurrentHardwareManufactor("NEWLAND");
		} else if (str.equalsIgnoreCase("cw9281" )) {
			setCurrentHardwareType(str);
			setCurrentHardwareManufactor("CW");
		} else {
			bResult = false;
		}


		return ( bResult );
	}

	/**
	 * Writes at debug level through Log.d.
	 */
	private static void logI(String TAG, String msg) {
		if (true) {
			Log.d(TAG, msg);
		}
	}

	@Override
	public String getEngineName() {
		// Detection runs lazily on first call; if it leaves the type empty, every later call
		// reads the files again.
		if (current_hardware_type==null||current_hardware_type.equals("")) {
			HardwareType();
		}

		return current_hardware_type;
	}

	@Override
	public String getManufactor() {
		// Unlike getEngineName, this has no null check. Detection reruns on each call while the
		// maker stays empty.
		if (currentManufactor.equals("")) {
			HardwareType();
		}
		return currentManufactor;
	}

	/**
	 * 获取二维条码引擎附加信息，目前是获取zebra的引擎类型的扩展，DP、SR、MR
	 * @return	DP     : SE4710DP
	 * 			SR     : SE4710SR
	 *   		MR     : SE4710MR
	 */
	@Override
	public String getEngineExtrasInfo() {
		// This does not trigger detection, so call getEngineName or getManufactor first.
		return  current_zebra_engine_suffix ;
	}
}
