/*
 * Formats byte counts as text and deletes files or whole folder trees.
 */
package com.baijiahulian.common.filebrowser;

import android.text.TextUtils;

import java.io.File;
import java.text.DecimalFormat;

/**
 * 文件工具
 */
public class FileUtils {

    /**
     * 文件大小的文字，如 512B、1.50KB、2.00MB、1.00GB
     */
    public static String getFileSize(long size) {
        DecimalFormat df = new DecimalFormat("0.00");
        // The unit is chosen by the first threshold not reached, shown with two decimals; e.g.
        // 1023 gives "1023B" and 1536 gives "1.50KB".
        if (size < 1024) {
            return size + "B";
        } else if (size < 1024 * 1024) {
            return df.format(size / 1024.0) + "KB";
        } else if (size < 1024 * 1024 * 1024) {
            return df.format(size / (1024.0 * 1024)) + "MB";
        }
        return df.format(size / (1024.0 * 1024 * 1024)) + "GB";
    }

    /**
     * 删除文件或文件夹（连同其中的文件）
     */
    public static boolean delete(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        return delete(new File(path));
    }

    private static boolean delete(File file) {
        // Children are removed first because File.delete fails on a non-empty folder; the result
        // reports only whether the top path itself was removed.
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    delete(child);
                }
            }
        }
        return file.delete();
    }
}
