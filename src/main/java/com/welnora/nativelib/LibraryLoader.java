/*
 * Static entry point creating a fresh LibraryExtractor per call and delegating the named library's
 * extraction to it.
 */
package com.welnora.nativelib;

import android.content.Context;

public final class LibraryLoader {
    public static void extract(Context context, String libraryName, String store) {
        LibraryExtractor extractor = new LibraryExtractor();
        extractor.extract(context, libraryName, store);
    }
}
