/*
 * Disables disk caching: every operation does nothing or returns null, so callers must treat null
 * as a cache miss.
 */
package com.dralania.org.utils.file;

import java.io.File;

public class NoneDiscCacheAware extends BaseDiscCacheAware {

    public NoneDiscCacheAware(String cacheDir, FilenameGenerator filenameGendertor) {
        // The base constructor still runs, so the cache directory is created even though nothing
        // is ever written to it.
        super(cacheDir, filenameGendertor);
    }

    @Override
    public void deleteFile(String name) {
    }

    @Override
    public void copyFile(String oldFilePath, String newFile) {
    }

    @Override
    public File get(String name) {
        return null;
    }

    @Override
    public void put(String name, File file) {
    }

    @Override
    public String writeToFile(String name, byte[] data) {
        return null;
    }

    @Override
    public String writeToFile(String name, String value){
        return null;
    }

    @Override
    public byte[] readAsBytes(String name) {
        return null;
    }

    @Override
    public String readAsStr(String name) {
        return null;
    }

}
