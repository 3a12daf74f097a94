/*
 * Classifies a file by the lower-cased text after its last dot. Folders are checked first, then
 * fixed extension sets and single names, and anything else is other. matches then tests a file
 * against a FileFilterType, where the doc filter accepts all five document types. A name without a
 * dot gets an empty extension and so falls to other.
 */
package com.baijiahulian.common.filebrowser;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * 按扩展名判断文件类型
 */
class FileBrowserUtils {

    private static final Set<String> IMAGE = new HashSet<String>(Arrays.asList("jpg", "jpeg", "png", "gif", "bmp", "webp"));
    private static final Set<String> AUDIO = new HashSet<String>(Arrays.asList("mp3", "wav", "amr", "aac", "m4a", "ogg", "flac", "mid", "wma"));
    private static final Set<String> VIDEO = new HashSet<String>(Arrays.asList("mp4", "3gp", "avi", "mkv", "rmvb", "rm", "flv", "wmv", "mov"));

    static FileType getFileType(File file) {
        if (file.isDirectory()) {
            return FileType.floder;
        }
        String name = file.getName();
        int point = name.lastIndexOf('.');
        // Locale.US keeps lower-casing independent of the device language; e.g. "Photo.JPG" gives
        // "jpg", "a.tar.gz" gives "gz", and a name ending in a dot gives an empty string.
        String ext = point < 0 ? "" : name.substring(point + 1).toLowerCase(Locale.US);
        if (IMAGE.contains(ext)) {
            return FileType.image;
        } else if (AUDIO.contains(ext)) {
            return FileType.audio;
        } else if (VIDEO.contains(ext)) {
            return FileType.video;
        } else if ("apk".equals(ext)) {
            return FileType.application;
        } else if ("doc".equals(ext) || "docx".equals(ext)) {
            return FileType.doc;
        } else if ("xls".equals(ext) || "xlsx".equals(ext)) {
            return FileType.xls;
        } else if ("ppt".equals(ext) || "pptx".equals(ext)) {
            return FileType.ppt;
        } else if ("pdf".equals(ext)) {
            return FileType.pdf;
        } else if ("txt".equals(ext)) {
            return FileType.txt;
        }
        return FileType.other;
    }

    /**
     * 文件是否属于过滤类型；文档包括 doc、xls、ppt、pdf、txt
     */
    static boolean matches(FileFilterType filter, File file) {
        FileType type = getFileType(file);
        switch (filter) {
            case image:
                return type == FileType.image;
            case application:
                return type == FileType.application;
            case audio:
                return type == FileType.audio;
            case video:
                return type == FileType.video;
            case doc:
                return type == FileType.doc || type == FileType.xls || type == FileType.ppt
                        || type == FileType.pdf || type == FileType.txt;
            // Any other filter value matches no file.
            default:
                return false;
        }
    }
}
