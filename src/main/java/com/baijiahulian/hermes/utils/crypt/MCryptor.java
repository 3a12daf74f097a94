/*
 * Names three cipher kinds, each holding the lowercase string that type() returns.
 */
package com.baijiahulian.hermes.utils.crypt;

public class MCryptor {
    public enum CRYPT_TYPE {
        AES("aes"),
        DES("des"),
        DES3("des3");

        private String mType = "aes";
        private CRYPT_TYPE(String cryptType) {
            mType = cryptType;
        }

        public String type() {
            return mType;
        }
    };
}
