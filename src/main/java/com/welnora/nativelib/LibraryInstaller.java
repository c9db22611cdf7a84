/*
 * Contract for placing a named native library for the given ABIs into a target file.
 */
package com.welnora.nativelib;

import android.content.Context;

import java.io.File;

/**
 * 负责安装 SO 库的接口
 */
public interface LibraryInstaller {
    void install(Context context, String[] abis, String libraryName, File libraryFile);
}
