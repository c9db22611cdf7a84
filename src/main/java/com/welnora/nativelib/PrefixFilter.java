/*
 * File-name filter that accepts names starting with a fixed prefix, compared case-sensitively;
 * prefix lib accepts libfoo.so but not foo.so.
 */
package com.welnora.nativelib;

import java.io.File;
import java.io.FilenameFilter;

/**
 * 按文件名前缀过滤
 */
final class PrefixFilter implements FilenameFilter {
    final LibraryExtractor extractor;
    final String prefix;

    PrefixFilter(LibraryExtractor extractor, String prefix) {
        this.extractor = extractor;
        this.prefix = prefix;
    }

    public final boolean accept(File dir, String name) {
        return name.startsWith(this.prefix);
    }
}
