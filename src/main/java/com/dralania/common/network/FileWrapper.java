/*
 * Bundles a file to upload with its content type and the file name to send; the public fields are
 * set here and callers may change them.
 */
package com.dralania.common.network;

import java.io.File;

/**
 * A file to upload, with its content type and the name to send it under.
 */
public class FileWrapper {

    public File file;
    public String contentType;
    public String fileName;

    public FileWrapper(File file, String contentType, String fileName) {
        this.file = file;
        this.contentType = contentType;
        this.fileName = fileName;
    }
}
