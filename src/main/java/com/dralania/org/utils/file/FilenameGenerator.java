/*
 * Maps cache keys to file names and supplies a reversible in-place byte transform for stored
 * strings.
 */
package com.dralania.org.utils.file;

public abstract class FilenameGenerator {

    /**
     * url 转化文件名
     * 
     * @param uri
     * @return String 文件名
     */
    public abstract String generator(String uri);

    public byte[] encode(byte[] data) {
        if (data == null){
            return null;
        } else {
            // XORs each byte in place with a fixed mask, changing the caller's array; a second
            // pass restores it, so decode undoes encode.
            for (int i = 0; i < data.length; i++) {
                data[i] ^= 0x7f;
            }
        }
        return data;
    }

    public byte[] decode(byte[] data) {
        if (data == null){
            return null;
        } else {
            for (int i = 0; i < data.length; i++) {
                data[i] ^= 0x7f;
            }
        }
        return data;
    }
}
