/*
 * Appends timestamped lines to daily log files. Each public method builds a line of the form
 * "HH:mm:ss - tag - LEVEL - message", picks the normal or error log path from PathUtil, and passes
 * the line to writeFileData. That method opens the file, writes one line and closes it again.
 * Failures are caught and routed to DLog, so they surface only when its debug switch is on.
 */
package com.dorvofen.app.hapu.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;

public class FileLog {
    private static String TAG = "FileLog";

    public static void i(String tag, String msg) {
        SimpleDateFormat aa = new SimpleDateFormat("HH:mm:ss");
        long diffTime = System.currentTimeMillis();
        String log = aa.format(diffTime) + " - " + tag + " - INFO  - " + msg;
        try {
            writeFileData(PathUtil.getLogPath(), log, true);
        } catch (Exception e) {
            DLog.e(TAG, e.toString());
        }
    }

    /**
     * Writes to the separate error log path, using the same line layout as i.
     */
    public static void errLog(String tag, String msg) {
        SimpleDateFormat aa = new SimpleDateFormat("HH:mm:ss");
        long diffTime = System.currentTimeMillis();
        String log = aa.format(diffTime) + " - " + tag + " - INFO  - " + msg;
        try {
            writeFileData(PathUtil.getErrorLogPath(), log, true);
        } catch (Exception e) {
            DLog.e(TAG, e.toString());
        }
    }

    public static void d(String tag, String msg) {
        SimpleDateFormat aa = new SimpleDateFormat("HH:mm:ss");
        long diffTime = System.currentTimeMillis();
        String log = aa.format(diffTime) + " - " + tag + " - DEBUG - " + msg;
        try {
            writeFileData(PathUtil.getLogPath(), log, true);
        } catch (Exception e) {
            DLog.e(TAG, e.toString());
        }
    }

    public static void w(String tag, String msg) {
        SimpleDateFormat aa = new SimpleDateFormat("HH:mm:ss");
        long diffTime = System.currentTimeMillis();
        String log = aa.format(diffTime) + " - " + tag + " - WARN  - " + msg;
        try {
            writeFileData(PathUtil.getLogPath(), log, true);
        } catch (Exception e) {
            DLog.e(TAG, e.toString());
        }
    }

    public static void e(String tag, String msg) {
        SimpleDateFormat aa = new SimpleDateFormat("HH:mm:ss");
        long diffTime = System.currentTimeMillis();
        String log = aa.format(diffTime) + " - " + tag + " - ERROR - " + msg;

        try {
            writeFileData(PathUtil.getLogPath(), log, true);
        } catch (Exception e) {
            DLog.e(TAG, e.toString());
        }
    }

    private static boolean writeFileData(String fileNamePath, String content, boolean isAppend) throws Exception {
        // The given path is treated as a directory and created if it is missing. mkdir creates
        // only the last segment, so its parent must already exist.
        File file = new File(fileNamePath);
        if (!file.exists()) {
            file.mkdir();
        }
        SimpleDateFormat simpledate = new SimpleDateFormat("yyyyMMdd");
        long diffTime = System.currentTimeMillis();
        // The date in yyyyMMdd form plus .log is appended straight onto the path string. The file
        // therefore lands inside that directory only if the path ends with a separator, and a new
        // file starts each calendar day.
        fileNamePath += simpledate.format(diffTime) + ".log";
        File logFile = new File(fileNamePath);
        if (!logFile.exists()) {
            logFile.createNewFile();
            DLog.i(TAG, "------create new logfile---------");
        }
        // An unwritable file returns false, and every caller in this class ignores that result.
        if (!logFile.canWrite()) {
            DLog.i(TAG, "------file is not can write---------");
            return false;
        }
        // The file is opened and closed for each line, so no handle is kept between messages.
        FileOutputStream fos = new FileOutputStream(logFile, isAppend);
        OutputStreamWriter writer = new OutputStreamWriter(fos);

        writer.write(content + "\r\n");
        writer.flush();
        writer.close();
        fos.close();
        return true;
    }
}
