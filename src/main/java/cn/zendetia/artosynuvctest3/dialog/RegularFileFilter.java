/*
 * File name filter that accepts only entries that are regular files the app can read, so
 * directories and unreadable files are left out of the list.
 */
package cn.zendetia.artosynuvctest3.dialog;

import java.io.File;
import java.io.FilenameFilter;

final class RegularFileFilter implements FilenameFilter {
    // 外部类
    final FileChooseDialog dialog;

    RegularFileFilter(FileChooseDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public boolean accept(File dir, String name) {
        File file = new File(dir, name);
        return file.isFile() && file.canRead();
    }
}
