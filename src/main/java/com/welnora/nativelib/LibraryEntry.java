/*
 * Pairs an open ZipFile with the entry found in it; whoever holds it must close the zip.
 */
package com.welnora.nativelib;

import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

final class LibraryEntry {
    public ZipFile zipFile;
    public ZipEntry zipEntry;
    public LibraryEntry(ZipFile zipFile, ZipEntry zipEntry) {
        this.zipFile = zipFile;
        this.zipEntry = zipEntry;
    }
}
