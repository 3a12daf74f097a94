/*
 * Uses each key unchanged as its file name, with no transformation.
 */
package com.dralania.org.utils.file;

public class NullFilenameGenerator extends FilenameGenerator {

    @Override
    public String generator(String imageUri) {
        return imageUri;
    }

}
