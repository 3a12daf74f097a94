/*
 * Maps each uri to the 32-character lower-case hex MD5 of its text, so equal uris always give
 * equal names.
 */
package com.dralania.org.utils.file;

import com.dralania.org.utils.MD5;

/**
 * Names a cache file after the MD5 of its uri, so any uri gives a flat, safe file name.
 */
public class MD5FilenameGenerator extends FilenameGenerator {

    @Override
    public String generator(String uri) {
        return MD5.getMD5(uri);
    }
}
