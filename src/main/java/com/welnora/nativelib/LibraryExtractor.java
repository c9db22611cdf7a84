/*
 * Unpacks a native library from the APK into a private app directory and loads it. Files that the
 * prefix filter picks for the library's file name are removed first, then the installer writes the
 * new file for the device's ABIs, and System.load maps it.
 */
package com.welnora.nativelib;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import java.io.File;

/**
 * 把 APK 里的 SO 库解压到私有目录并加载；同名前缀的旧文件先删掉
 */
public final class LibraryExtractor {
    private static final String TAG = "LibraryExtractor";
    private final LibraryInstaller installer = new ApkLibraryInstaller();

    static void log(String format, Object... args) {
        Log.d(TAG, String.format(format, args));
    }

    public void extract(Context context, String libraryName, String store) {
        // For "foo" on Android this gives "libfoo.so", the name used both to pick old files and
        // for the new file.
        String fileName = System.mapLibraryName(libraryName);
        File dir = context.getDir(store, Context.MODE_PRIVATE);
        File[] oldFiles = dir.listFiles(new PrefixFilter(this, fileName));
        if (oldFiles != null) {
            for (File old : oldFiles) {
                old.delete();
            }
        }
        File libraryFile = new File(dir, fileName);
        installer.install(context, Build.SUPPORTED_ABIS, fileName, libraryFile);
        log("%s extracted to %s, loading", libraryName, libraryFile.getAbsolutePath());
        System.load(libraryFile.getAbsolutePath());
    }
}
