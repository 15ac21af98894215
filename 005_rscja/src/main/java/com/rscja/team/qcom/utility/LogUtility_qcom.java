/*
 * Sends messages to logcat, to a text file, to both or to neither, as set by two independent
 * static flags that every caller in the process shares. The four public logging methods differ
 * only in logcat priority, and all of them send file output through the synchronized writeLog.
 */
package com.rscja.team.qcom.utility;

import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.rscja.utility.FileUtility;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class LogUtility_qcom {
	private static String logPrefix = "DeviceAPI_";
	private static boolean debug = false;
	private static boolean isWriteLog = false;
	/**
	 * Default target in the external storage root; only the three-argument setWriteLog replaces
	 * it, and only when its directory exists or can be created.
	 */
	static File pathFile = new File(Environment.getExternalStorageDirectory() + File.separator + "DeviceAPI_Log.txt");

	public static boolean isDebug() {
		return debug;
	}

	public static void setDebug(boolean debug) {
		LogUtility_qcom.debug = debug;
	}

	public static void setWriteLog(boolean isWrite) {
		isWriteLog = isWrite;
	}
	
	/** 设置是否写入日志及日志文件位置
	 * @param isWrite 是否写入日志
	 * @param logPath 日志目录，不存在时自动创建
	 * @param logName 日志文件名
	 */
	public static void setWriteLog(boolean isWrite, String logPath, String logName) {
		isWriteLog = isWrite;
		// The flag is already set, so an empty path or name still turns writing on or off but
		// keeps the previous file.
		if (TextUtils.isEmpty(logPath) || TextUtils.isEmpty(logName)) {
			return;
		}
		File file = new File(logPath);
		if (!file.exists()) {
			file.mkdirs();
		}
		if (file.exists()) {
			pathFile = new File(file + File.separator + logName);
		}
	}
	
	public static void myLogDebug(String tag, String content) {
		if (debug)
			Log.d(getTAG(tag), tag + "==>" + content);
		if (isWriteLog)
			writeLog(tag, content);
	}

	public static void myLogErr(String tag, String content) {
		if (debug)
			Log.e(getTAG(tag), tag + "==>" + content);
		if (isWriteLog)
			writeLog(tag, content);
	}

	public static void myLogV(String tag, String content) {
		if (debug)
			Log.v(getTAG(tag), tag + "==>" + content);
		if (isWriteLog)
			writeLog(tag, content);
	}

	public static void myLogInfo(String tag, String content) {
		if (debug)
			Log.i(getTAG(tag), tag + "==>" + content);
		if (isWriteLog)
			writeLog(tag, content);
	}

	private static String getTAG(String tag) {
		String exitTag = "";
		if (tag != null && tag.length() > 0) {
			exitTag = logPrefix + tag;
		} else {
			exitTag = logPrefix;
		}
		// The prefix is 10 characters, so a tag of up to 13 characters survives whole; a
		// 20-character tag gives 30 characters and is cut to the prefix plus the tag's first 13
		// characters.
		if (exitTag.length() > 23) {
			exitTag = exitTag.substring(0, 23);
		}
		return exitTag;
	}

	/**
	 * Synchronized on the class so that concurrent callers append whole lines one after another;
	 * each line reads "yyyy-MM-dd HH:mm:ss   tag==>content".
	 */
	private synchronized static void writeLog(String tag, String content) {

		final StringBuilder sb = new StringBuilder();
		sb.append(getDateTime());
		sb.append("   " + tag);
		sb.append("==>" + content + "\n");
		FileUtility.WriteFile(pathFile, sb.toString().getBytes(), true);
	}

	private static String getDateTime() {
		// A new formatter is built on each call because SimpleDateFormat is not thread-safe.
		final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return sdf.format(new Date());
	}
}
