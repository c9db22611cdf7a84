/*
 * Copies a native library out of the app's APK files into a given file. findLibraryEntry searches
 * the base APK and then any split APKs for lib/<abi>/<name>, trying ABIs in the caller's order,
 * and returns the zip still open; install then writes the entry out with up to five attempts and
 * always closes that zip in its finally block. A missing entry and repeated failures both end in
 * LibraryNotFoundException.
 */
package com.welnora.nativelib;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * 从 APK 中把 SO 库解压到指定文件
 */
public final class ApkLibraryInstaller implements LibraryInstaller {
    public final void install(Context context, String[] abis, String libraryName, File libraryFile) {
        LibraryEntry apkLibraryEntry = null;

        try {
            apkLibraryEntry = findLibraryEntry(context, abis, libraryName);
            if (apkLibraryEntry == null) {
                throw new LibraryNotFoundException(libraryName);
            }

            // 最多尝试 5 次，写入的字节数与文件长度一致才算成功
            for (int retriesLeft = 5; retriesLeft-- > 0; ) {
                LibraryExtractor.log("Found %s! Extracting...", libraryName);

                try {
                    if (!libraryFile.exists() && !libraryFile.createNewFile()) {
                        continue;
                    }
                } catch (IOException ignored) {
                    continue;
                }

                InputStream inputStream = null;
                FileOutputStream outputStream = null;
                boolean extracted = false;

                try {
                    inputStream = apkLibraryEntry.zipFile.getInputStream(apkLibraryEntry.zipEntry);
                    // Opening the stream truncates any earlier partial write, so each retry starts
                    // from an empty file.
                    outputStream = new FileOutputStream(libraryFile);
                    long written = copyStream(inputStream, outputStream);
                    // Syncing before reading the length makes the size check see the flushed file.
                    outputStream.getFD().sync();
                    long fileLength = libraryFile.length();
                    if (written == fileLength) {
                        extracted = true;
                    }
                } catch (IOException ignored) {
                    // 读写失败则重试
                } finally {
                    closeQuietly(inputStream);
                    closeQuietly(outputStream);
                }

                if (extracted) {
                    // The file is made readable and executable for all users and writable for its
                    // owner only.
                    libraryFile.setReadable(true, false);
                    libraryFile.setExecutable(true, false);
                    libraryFile.setWritable(true);
                    return;
                }
            }
            throw new LibraryNotFoundException("Could not extract " + libraryName);
        } finally {
            try {
                // Closes the APK zip on every exit path, success included.
                if (apkLibraryEntry != null && apkLibraryEntry.zipFile != null) {
                    apkLibraryEntry.zipFile.close();
                }
            } catch (IOException ignored) {

            }
        }
    }


    /**
     * 这是从APK中所查找库的一个帮手方法。首先检测APK是否被设备分割了，如果是分割的会添加到数组中
     * 遍历并且查找。
     */
    private static LibraryEntry findLibraryEntry(Context context, String[] abis, String libraryName) {
        String[] apkPaths;
        ApplicationInfo applicationInfo = context.getApplicationInfo();
        // Split APK paths exist only from Lollipop on, and the base APK is kept first so it is
        // searched before any split.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && applicationInfo.splitSourceDirs != null && applicationInfo.splitSourceDirs.length != 0) {
            apkPaths = new String[applicationInfo.splitSourceDirs.length + 1];
            apkPaths[0] = applicationInfo.sourceDir;
            System.arraycopy(applicationInfo.splitSourceDirs, 0, apkPaths, 1, applicationInfo.splitSourceDirs.length);
        } else {
            apkPaths = new String[]{applicationInfo.sourceDir};
        }

        int apkCount = apkPaths.length;
        ZipFile zipFile = null;

        for (int apkIndex = 0; apkIndex < apkCount; ++apkIndex) {
            String apkPath = apkPaths[apkIndex];

            // An APK that fails to open five times leaves zipFile null and is skipped.
            for (int openTries = 5; openTries-- > 0; ) {
                try {
                    zipFile = new ZipFile(new File(apkPath), ZipFile.OPEN_READ);
                    break;
                } catch (IOException ignored) {
                }
            }

            if (zipFile != null) {
                for (int searchTries = 5; searchTries-- > 0; ) {
                    int abiCount = abis.length;

                    for (int abiIndex = 0; abiIndex < abiCount; ++abiIndex) {
                        String abi = abis[abiIndex];
                        // With abis {"arm64-v8a", "armeabi-v7a"} and name libfoo.so,
                        // lib/arm64-v8a/libfoo.so is tried first, so earlier ABIs win;
                        // File.separatorChar is '/' on Android.
                        String entryName = "lib" + File.separatorChar + abi + File.separatorChar + libraryName;
                        LibraryExtractor.log("Looking for %s in APK %s...", entryName, apkPath);
                        ZipEntry zipEntry = zipFile.getEntry(entryName);
                        if (zipEntry != null) {
                            // The zip stays open here; install owns it and closes it.
                            return new LibraryEntry(zipFile, zipEntry);
                        }
                    }
                }
                try {
                    zipFile.close();
                } catch (IOException ignored) {
                }
                // Reset so that a later APK that fails to open is not searched with this closed
                // handle.
                zipFile = null;
            }
        }

        // null when no APK holds the library under any ABI.
        return null;
    }

    private static long copyStream(InputStream inputStream, OutputStream outputStream) throws IOException {
        // Counts the bytes actually read: for example, 10000 bytes may arrive as 4096, 4096 and
        // 1808, and the total is 10000.
        byte[] buffer = new byte[4096];
        long total = 0L;

        while (true) {
            int read = inputStream.read(buffer);
            if (read == -1) {
                outputStream.flush();
                return total;
            }

            outputStream.write(buffer, 0, read);
            total += read;
        }
    }

    private static void closeQuietly(Closeable closeable) {
        // Null streams and close failures are ignored so cleanup never masks the copy result.
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {

            }
        }

    }


}
