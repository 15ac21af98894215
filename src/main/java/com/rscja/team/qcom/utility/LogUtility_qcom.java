/*
 * Static logging helper that sends tagged messages to logcat when debug is on and appends
 * timestamped lines to a file when writing is on; the two switches act independently. Each of the
 * four level methods follows the same path through getTAG and writeLog. The file defaults to
 * DeviceAPI_Log.txt under external storage and can be redirected by the three-argument
 * setWriteLog. All state is static, so settings apply to the whole process.
 */
package com.rscja.team.qcom.utility;

import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.rscja.deviceapi.StringConcat;
import com.rscja.utility.FileUtility;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class LogUtility_qcom {

	private static String logPrefix = "DeviceAPI_";
	private static boolean debug = false;
	private static boolean isWriteLog = false;
	/**
	 * Built once at class load; writeLog reads the current value on every call.
	 */
	static File pathFile = new File(StringConcat.concat(new StringBuilder().append(Environment.getExternalStorageDirectory()), File.separator,"DeviceAPI_Log.txt"));

	public static boolean isDebug() {
		return debug;
	}

	public static void setDebug(boolean debug) {
		LogUtility_qcom.debug = debug;
	}
	
	public static void setWriteLog(boolean isWriteLog) {
		LogUtility_qcom.isWriteLog = isWriteLog;
	}
	
	/**
	 * The flag is set before the path checks, so an empty folder or name still toggles writing but
	 * keeps the previous file, as does a folder that could not be created.
	 */
	public static void setWriteLog(boolean isWriteLog,String fileFolderPath,String fileName) {
		LogUtility_qcom.isWriteLog = isWriteLog;
		if(TextUtils.isEmpty(fileFolderPath) ||TextUtils.isEmpty(fileName)) {
			return ;
		}
		 File folder=new File(fileFolderPath);
		 if(!folder.exists()) {
			 folder.mkdirs();
		 }
		 if(folder.exists()) {
			 pathFile = new File(StringConcat.concat(new StringBuilder().append(folder), File.separator,fileName));
		 }
	}

	public static void myLogDebug(String tag, String msg) {
		if (debug) {
			// The tag is repeated in the message because getTAG may cut it to fit 23 characters.
			Log.d(getTAG(tag), tag + "==>" + msg);
		}
		if (isWriteLog) {
			writeLog(tag, msg);
		}
	}

	public static void myLogErr(String tag, String msg) {
		if (debug) {
			Log.e(getTAG(tag), tag + "==>" + msg);
		}
		if (isWriteLog) {
			writeLog(tag, msg);
		}
	}

	public static void myLogV(String tag, String msg) {
		if (debug) {
			Log.v(getTAG(tag), tag + "==>" + msg);
		}
		if (isWriteLog) {
			writeLog(tag, msg);
		}
	}

	public static void myLogInfo(String tag, String msg) {
		if (debug) {
			Log.i(getTAG(tag), tag + "==>" + msg);
		}

		if (isWriteLog) {
			writeLog(tag, msg);
		}
	}

	/**
	 * A null or empty name yields just the prefix; "UHFReaderModuleService" becomes
	 * "DeviceAPI_UHFReaderModu".
	 */
	private static String getTAG(String name) {
		String logName = logPrefix;
		if (name != null && name.length() > 0) {
			logName = StringConcat.concat(new StringBuilder(), logPrefix, name);
		}
		// Android log tags are limited to 23 characters
		if (logName.length() > 23)
			return logName.substring(0, 23);
		else
			return logName;
	}

	/**
	 * Synchronized so lines from concurrent callers are written one at a time, each as date, three
	 * spaces, tag, "==>", message and newline; getBytes uses the platform default charset.
	 */
	private synchronized static void writeLog(String tag, String msg) {
		StringBuilder sbLog = new StringBuilder();
		sbLog.append(getDateTime());
		sbLog.append("   ");
		sbLog.append(tag);
		sbLog.append("==>");
		sbLog.append(msg);
		sbLog.append("\n");
		FileUtility.WriteFile(pathFile,sbLog.toString().getBytes(),true);
	}

	private static String getDateTime() {
		// A new formatter per call avoids sharing SimpleDateFormat, which is not thread-safe; it
		// uses the default time zone.
		DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date date = new Date();
		return dateFormat.format(date);
	}
}
