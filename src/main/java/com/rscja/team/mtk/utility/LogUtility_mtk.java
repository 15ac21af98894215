/*
 * Static logging helper that wraps logcat output and can also write each message as a timestamped
 * line to a text file. The debug flag gates logcat output and isWriteLog gates file output. The
 * two flags are independent, so a message can go nowhere, to one target or to both. The file
 * starts at the root of external storage and can be redirected by the three-argument setWriteLog.
 * All settings live in static fields and apply to the whole process.
 */
package com.rscja.team.mtk.utility;

import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.rscja.utility.FileUtility;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 对log工具类进行了二次封装
 */
public class LogUtility_mtk {
    private static String logPrefix = "CW_API_";
    private static boolean debug = false;

    private static boolean isWriteLog = false;//是否往文件中写日志
    /**
     * Default target file; replaced only when setWriteLog receives a non-empty folder and file
     * name and the folder exists or can be created.
     */
    static File pathFile = new File(Environment.getExternalStorageDirectory()
            + File.separator + "DeviceAPI_Log.txt");

    /**
     * 是否输出日志
     *
     * @return
     */
    public static boolean isDebug() {
        return debug;
    }

    /**
     * 设置是否输出日志
     *
     * @param debug
     */
    public static void setDebug(boolean debug) {
        LogUtility_mtk.debug = debug;
    }



    /**
     * 设置是否往文件中写日志
     *
     * @param isWriteLog
     */
    public static void setWriteLog(boolean isWriteLog) {
        LogUtility_mtk.isWriteLog = isWriteLog;
    }


    /**
     * 设置是否往文件中写日志，并设置文件存储路径
     *
     * @param isWriteLog
     * @param path                存储路径
     * @param logDeviceAPIFileName 日志文件名称
     */
    public static void setWriteLog(boolean isWriteLog, String path, String logDeviceAPIFileName) {
        LogUtility_mtk.isWriteLog = isWriteLog;
        // If either argument is empty, only the flag changes and the previous pathFile stays in
        // use.
        if (!TextUtils.isEmpty(path) && !TextUtils.isEmpty(logDeviceAPIFileName)) {
            File folder = new File(path);//写入绝对路劲
            if (!folder.exists()) {
                folder.mkdirs();
            }

            // Rechecked after mkdirs, so a folder that could not be created leaves the old path in
            // place instead of pointing at a missing directory.
            if (folder.exists()) {
                pathFile = new File(folder + File.separator + logDeviceAPIFileName);
            }
        }

    }

    public static void myLogDebug(String tag, String msg) {
        if (debug) {
            // The raw tag is repeated in the message text because getTAG may cut the prefixed tag
            // short.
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


    private static String getTAG(String tag) {
        String sTag;
        if (tag != null && tag.length() > 0) {
            sTag = logPrefix + tag;
        } else {
            sTag = logPrefix;
        }
        // Example: tag "ScannerUtility" gives "CW_API_ScannerUtility" (21 characters), which is
        // kept; a 20-character tag gives 27 characters, which are cut to the first 23.
        if (sTag.length() > 23)
            sTag = sTag.substring(0, 23);
        return sTag;
    }


    /**
     * Synchronized so that concurrent callers build and hand off one line at a time; the file line
     * uses the raw tag, not the prefixed logcat tag.
     */
    private static synchronized void writeLog(String tag, String msg) {
        StringBuilder logBuilder = new StringBuilder();
        logBuilder.append(getDateTime()).append("   ").append(tag).append("==>").append(msg);
        FileUtility.WriteFile(pathFile, logBuilder.toString(), true);

    }

    private static String getDateTime() {
        // A new formatter is made per call rather than shared, since SimpleDateFormat instances
        // are not thread-safe; the stamp has second resolution in local time.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date curDate = new Date();
        return sdf.format(curDate);
    }
}
