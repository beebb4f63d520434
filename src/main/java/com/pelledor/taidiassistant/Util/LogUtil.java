/*
 * Formats a message once and writes it to logcat under one tag; only e() also passes it to
 * LogUploader.writeLog.
 */
package com.pelledor.taidiassistant.Util;

import android.util.Log;

import com.pelledor.taidiassistant.BotBackend.LogUploader;

/**
 * Logcat with format arguments. Errors also go to the log file that LogUploader uploads.
 */
public class LogUtil {
    private static final String TAG = "TaidiAssistant";

    public static void d(String format, Object... args) {
        Log.d(TAG, format(format, args));
    }

    public static void w(String format, Object... args) {
        Log.w(TAG, format(format, args));
    }

    public static void e(String format, Object... args) {
        String _message = format(format, args);
        Log.e(TAG, _message);
        LogUploader.writeLog(_message);
    }

    /**
     * Without arguments the text is taken as it is; arguments that the text has no place for are
     * appended.
     */
    private static String format(String format, Object... args) {
        if (args.length == 0) return format;
        // For example, e("done", 3) has no % in its text, so it logs "done [3]"; a text containing
        // % goes through String.format with the arguments.
        return format.contains("%") ? String.format(format, args) : format + " " + java.util.Arrays.toString(args);
    }
}
