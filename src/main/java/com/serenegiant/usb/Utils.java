/*
 * Converts bytes to lowercase hex text and appends text lines to data.txt under
 * /sdcard/FS_USBCamera/. It creates the directory and file first and logs failures instead of
 * throwing them.
 */
package com.serenegiant.usb;

import android.util.Log;

import com.test.log.FileLogger;

import java.io.File;
import java.io.RandomAccessFile;

public class Utils {

    /**
     * 字节数组转16进制字符串
     */
    public static String byteToHex(byte[] bytes){
        String strHex = "";
        StringBuilder sb = new StringBuilder("");
        for (int i = 0; i < bytes.length; i++) {
            // Masking gives 0 to 255, so the byte -1 becomes 255 and prints as ff. Values below 16
            // get a leading zero, so 0x0A gives 0a and each byte keeps two digits. Empty input
            // gives an empty string.
            int fb = bytes[i] & 0xFF;
            strHex = Integer.toHexString(fb);
            if (strHex.length() == 1){
                strHex = "0" + strHex;
            }
            sb.append(strHex);
        }
        return sb.toString().trim();
    }

    public static void writeData(String data){
        String filePath = "/sdcard/FS_USBCamera/"; // 文件路径
        String fileName = "data.txt"; // 文件名
        writeTxtToFile(data, filePath, fileName);
    }

    // 将字符串写入到文本文件中
    private static void writeTxtToFile(String strcontent, String filePath, String fileName) {
        //生成文件夹之后，再生成文件
        makeFilePath(filePath, fileName);

        String strFilePath = filePath + fileName;
        // 每次写入时，都换行写
        String strContent = strcontent + "\r\n";
        try {
            File file = new File(strFilePath);
            if (!file.exists()) {
                FileLogger.logDebug( "TestFile", "Create the file:" + strFilePath);
                // Creates any missing parent directories, since makeRootDirectory's mkdir only
                // makes the last one.
                file.getParentFile().mkdirs();
                file.createNewFile();
            }
            // Mode rwd writes content updates straight to storage. Seeking to the current length
            // makes each call append after the existing text.
            try (RandomAccessFile raf = new RandomAccessFile(file, "rwd")) {
                raf.seek(file.length());
                // getBytes uses the platform default charset.
                raf.write(strContent.getBytes());
            }
        } catch (Exception e) {
            Log.e( "TestFile", "Error on write File:" + e);
        }
    }

    private static File makeFilePath(String filePath, String fileName) {
        File file = null;
        makeRootDirectory(filePath);
        try {
            file = new File(filePath + fileName);
            if (!file.exists()) {
                file.createNewFile();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return file;
    }

    private static void makeRootDirectory(String filePath) {
        File file;
        try {
            Log.e("666", "makeRootDirectory: >>>>>>>>>>>>>>>>>>>" + filePath);
            file = new File(filePath);
            if (!file.exists()) {
                file.mkdir();
            }
        } catch (Exception e) {
            FileLogger.logWarn("error:", e + "");
        }
    }

}
