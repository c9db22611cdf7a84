/*
 * Routes tagged messages at levels e, w, d, i and v to Android's Log and can also append them to
 * an hourly text file on external storage. The public methods funnel into writeLog. writeLog does
 * nothing unless debugEnabled is set, picks the Log call from the message level and the configured
 * level, then calls writeToFile when fileEnabled is set. Exceptions inside writeLog are caught and
 * printed rather than thrown.
 */
package com.test.log;

import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * File logger
 */
public final class FileLogger {

    private static Boolean debugEnabled = false;

    private static Boolean fileEnabled = false;

    /**
     * Configured threshold; the value 'v' lets e, w, d and i messages reach their matching Log
     * call.
     */
    private static char level = 'v';

    private static String logDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/ar_face_data/log/";

    private static int counter = 0;

    private static String logFileName = "Log.txt";

    private static SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    private static SimpleDateFormat hourFormat = new SimpleDateFormat("yyyy-MM-dd_HH");

    public static void logWarnObject(final String tag, final Object obj) {
        if (obj != null) {
            writeLog(tag, obj.toString(), 'w');
        }
    }

    public static void logErrorObject(final String tag, final Object obj) {
        writeLog(tag, obj.toString(), 'e');
    }

    public static void logWarn(final String tag, final String msg) {
        writeLog(tag, msg, 'w');
    }

    public static void logErrorIfNotEmpty(final String tag, final String msg) {
        if (!TextUtils.isEmpty(msg)) {
            writeLog(tag, msg, 'e');
        }
    }

    public static void logDebug(final String tag, final String msg) {
        writeLog(tag, msg, 'd');
    }

    public static void logInfo(final String tag, final String msg) {
        writeLog(tag, msg, 'i');
    }

    public static void logVerbose(final String tag, final String msg) {
        writeLog(tag, msg, 'v');
    }

    private static void writeLog(final String tag, final String msg, final char levelLog) {
        try {
            if (debugEnabled) {
                // A message whose level the configured level does not admit falls through to
                // Log.v, so nothing is dropped once debug output is on. Info messages use Log.i
                // only when the level is d or v.
                if ('e' == levelLog && ('e' == level || 'v' == level)) {
                    Log.e(tag, msg);
                } else if ('w' == levelLog && ('w' == level || 'v' == level)) {
                    Log.w(tag, msg);
                } else if ('d' == levelLog && ('d' == level || 'v' == level)) {
                    Log.d(tag, msg);
                } else if ('i' == levelLog && ('d' == level || 'v' == level)) {
                    Log.i(tag, msg);
                } else {
                    Log.v(tag, msg);
                }

                if (fileEnabled) {
                    writeToFile(levelLog + "", tag, msg);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void writeToFile(final String logType, final String tag, final String msg) {
        final Date nowtime = new Date();
        // The file name is built from the hour as yyyy-MM-dd_HH plus _Log.txt, so a new file
        // starts each hour. Each line holds the timestamp, level letter, tag and message,
        // separated by four spaces.
        final String needWriteFiel = hourFormat.format(nowtime);
        final String needWriteMessage = timeFormat.format(nowtime) + "    " + logType + "    " + tag + "    " + msg;
        final File file = new File(logDir);
        if (!file.exists()) {
            file.mkdirs();
        }
        final File fileLog = new File(file.toString(), needWriteFiel + "_" + logFileName);
        if (!fileLog.exists()) {
            try {
                fileLog.createNewFile();
            } catch (Exception e) {
            }
        }
        try {
            // The FileWriter opens in append mode, which keeps earlier lines already in the same
            // hour's file.
            final FileWriter filerWriter = new FileWriter(fileLog, true);
            final BufferedWriter bufWriter = new BufferedWriter(filerWriter);
            bufWriter.write(needWriteMessage);
            bufWriter.newLine();
            bufWriter.close();
            filerWriter.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
