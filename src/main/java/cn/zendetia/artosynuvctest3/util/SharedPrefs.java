/*
 * Wraps one private SharedPreferences file behind static typed getters and setters that share one
 * preferences object and one editor held in static fields. getInstance fills those fields, so it
 * must run before any static put or get, which would otherwise dereference null. Each put writes
 * one key, applies the shared editor at once through the support-library compat helper, and
 * returns the singleton for chaining.
 */
package cn.zendetia.artosynuvctest3.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.content.SharedPreferencesCompat;

import com.test.log.FileLogger;

import java.util.HashSet;
import java.util.Set;

public final class SharedPrefs {

    private static SharedPrefs instance;
    private static Context context;
    private static SharedPreferences prefs;
    private static SharedPreferences.Editor editor;
    private static SharedPreferencesCompat.EditorCompat editorCompat = SharedPreferencesCompat.EditorCompat.getInstance();
    private static String fileName = "MonitorSharedData";

    private static final Set<String> keys = new HashSet<>(0);

    private SharedPrefs(Context context) {
        this(context, "MonitorSharedData");
    }

    private SharedPrefs(Context context, String fileName) {
        // The application context is kept rather than the one passed in, so the static field does
        // not keep an activity alive.
        SharedPrefs.context = context.getApplicationContext();
        prefs = SharedPrefs.context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
        editor = prefs.edit();
        SharedPrefs.fileName = fileName;
        FileLogger.logInfo("mySP", "MySP: " + SharedPrefs.fileName);
    }

    public static SharedPrefs getInstance(Context context) {

        // The instance is rebuilt when none exists or the recorded file name differs from the
        // default. getInstance only builds through the default name, so after the first call the
        // cached instance is normally returned.
        if (instance == null || !fileName.equals("MonitorSharedData")) {
            instance = new SharedPrefs(context);
        }

        return instance;
    }

    public static SharedPrefs putValue(String key, Object value) {
        if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else {
            // Anything other than an Integer is stored as its toString() text, so a Long or
            // Boolean reads back only as a string. A null value throws here.
            editor.putString(key, value.toString());
        }
        editorCompat.apply(editor);

        return instance;
    }

    public final SharedPrefs putInt(String key, int value) {
        editor.putInt(key, value);
        editorCompat.apply(editor);
        return this;
    }

    public static int getInt(String key, int dft) {
        return prefs.getInt(key, dft);
    }

    public static SharedPrefs putFloat(String key, float value) {
        editor.putFloat(key, value);
        editorCompat.apply(editor);

        return instance;
    }

    public static float getFloat(String key, float dft) {
        return prefs.getFloat(key, dft);
    }

    public static SharedPrefs putBoolean(String key, boolean value) {
        editor.putBoolean(key, value);
        editorCompat.apply(editor);

        return instance;
    }

    public static boolean getBoolean(String key) {
        return getBoolean(key, false);
    }

    public static boolean getBoolean(String key, boolean dft) {
        return prefs.getBoolean(key, dft);
    }
}
