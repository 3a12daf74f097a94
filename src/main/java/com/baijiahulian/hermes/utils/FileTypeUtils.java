/*
 * Two stateless helpers for showing files: a MIME type looked up from the name's extension, and a
 * size text in 1024-based units.
 */
package com.baijiahulian.hermes.utils;

import android.webkit.MimeTypeMap;

import java.io.File;
import java.text.DecimalFormat;
import java.util.Locale;

public class FileTypeUtils {

    /**
     * The MIME type for the file's extension, or any type when it is unknown, so a viewer can
     * still be offered.
     */
    public static String getMIMEType(File file) {
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        if (dot >= 0 && dot < name.length() - 1) {
            String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(name.substring(dot + 1).toLowerCase(Locale.US));
            if (type != null) {
                return type;
            }
        }
        return "*/*";
    }

    /**
     * A file size for people to read, e.g. 1536 gives "1.5KB".
     */
    public static String convertFileSize(long size) {
        DecimalFormat format = new DecimalFormat("0.#");
        // Thresholds are powers of 1024, and at most one decimal is kept with trailing zeros
        // dropped, e.g. 1048576 gives "1MB".
        if (size < 1024) {
            return size + "B";
        } else if (size < 1024 * 1024) {
            return format.format(size / 1024.0) + "KB";
        } else if (size < 1024 * 1024 * 1024) {
            return format.format(size / (1024.0 * 1024)) + "MB";
        }
        return format.format(size / (1024.0 * 1024 * 1024)) + "GB";
    }
}
