/*
 * Routes library log messages to two independent sinks controlled by static switches: logcat when
 * debug is on, and an appended text file when file writing is on. Each of the four level methods
 * builds a prefixed, length-capped tag through getTAG for logcat and passes the tag and message to
 * writeLog, which adds a timestamp and writes through FileUtility. The file defaults to
 * DeviceAPI_Log.txt at the external storage root and can be redirected with the three-argument
 * setWriteLog; all state is static and shared by every caller.
 */
package com.rscja.team.mtk.utility;

import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.rscja.deviceapi.StringConcat;
import com.rscja.utility.FileUtility;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 日志工具类<br>
 *
 */
public class LogUtility_mtk {
    
    /**日志TAG 前缀*/
    private static String logPrefix = "CW_API_";
    
    /**调试日志开关*/
    private static boolean debug = false;
    
    /**是否写入日志文件*/
    private static boolean isWriteLog = false;
    
    /**写入日志的文件*/
    static File pathFile = new File(StringConcat.concat(new StringBuilder().append(Environment.getExternalStorageDirectory()), File.separator, "DeviceAPI_Log.txt"));
    
    public static boolean isDebug() {
        return debug;
    }

    public static void setDebug(boolean debug) {
        LogUtility_mtk.debug = debug;
    }

    /**
     * 打开或关闭日志功能
     * @param isWriteLog
     */
    public static void setWriteLog(boolean isWriteLog) {
        LogUtility_mtk.isWriteLog = isWriteLog;
        
    }
    /**
     * 打开或关闭日志功能,设置保存日志的文件路径及文件名
     * @param isWriteLog
     * @param path 保存日志文件的路径
     * @param fileName 保存日志的文件名
     */
    public static void setWriteLog(boolean isWriteLog,String path,String fileName) {
        LogUtility_mtk.isWriteLog = isWriteLog;
        // The target file changes only when both path and name are non-empty and the directory
        // exists or could be created; otherwise the previous file, the external-storage default at
        // first, stays in use while the flag still changes.
        if (!TextUtils.isEmpty(path) && !TextUtils.isEmpty(fileName)) {
            File tmpFile = new File(path);
            if (!tmpFile.exists()) {
                tmpFile.mkdirs();
            }
            if (tmpFile.exists()) {
                pathFile = new File(StringConcat.concat(new StringBuilder().append(tmpFile), File.separator, fileName));
            }
        }
        
    }
    
    
    /**输出debug级别日志*/
    public static void myLogDebug(String tag,String msg){
        if (debug) {
            Log.d(getTAG(tag), tag + "==>" + msg);
        }
        // File writing does not depend on debug, so with debug off and file writing on, messages
        // reach the file but not logcat; the other three level methods behave the same way.
        if(isWriteLog){
            writeLog(tag, msg);
        }
    }
    
    /**输出Error级别日志*/
    public static void myLogErr(String tag,String msg){
        if (debug) {
            Log.e(getTAG(tag), tag + "==>" + msg);
        }
        if(isWriteLog){
            writeLog(tag, msg);
        }
    }
    
    /**输出verbose级别日志*/
    public static void myLogV(String tag,String msg){
        if (debug) {
            Log.v(getTAG(tag), tag + "==>" + msg);
        }
        if(isWriteLog){
            writeLog(tag, msg);
        }
    }
    
    /**输出Info级别日志*/
    public static void myLogInfo(String tag,String msg){
        if (debug) {
            Log.i(getTAG(tag), tag + "==>" + msg);
        }
        if(isWriteLog){
            writeLog(tag, msg);
        }
    }

    private static String getTAG(String tag){
        String logTag = logPrefix;
        if (tag != null && tag.length() > 0) {
            logTag = StringConcat.concat(new StringBuilder(), logPrefix, tag);
        }
        // Tags are capped at 23 characters: tag UHFReaderConnection gives
        // CW_API_UHFReaderConnection (26 characters), cut to CW_API_UHFReaderConnect; a null or
        // empty tag yields the bare prefix.
        if(logTag.length() > 23){
            logTag = logTag.substring(0, 23);
        }
        return logTag;
    }
    
    /**写入到日志文件*/
    private synchronized static void writeLog(String tag, String msg) {
        // Synchronized, so only one thread builds and writes a line at a time; each line is
        // timestamp, three spaces, tag, ==>, then the message.
        StringBuilder builder = new StringBuilder();
        builder.append(getDateTime());
        builder.append("   ");
        builder.append(tag);
        builder.append("==>");
        builder.append(msg);
        FileUtility.WriteFile(pathFile, builder.toString(), true);
    }

    /**获取当前日期时间*/
    private static String getDateTime() {
        String formatStr = "yyyy-MM-dd HH:mm:ss";
        // A new formatter is built on each call, using the default locale and time zone at second
        // resolution.
        SimpleDateFormat formatter = new SimpleDateFormat(formatStr);
        String date = formatter.format(new Date());
        return date;
    }

}
