/*
 * Turns Chinese characters into lowercase pinyin without tones through pinyin4j, using one shared
 * instance for all conversions.
 */
package com.baijiahulian.hermes.kit.utils;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;

/**
 * 汉字转拼音，用于按首字母排序
 */
public class CharacterParser {

    private static CharacterParser sInstance;
    private final HanyuPinyinOutputFormat mFormat;

    /**
     * Lazy singleton; synchronized so that threads racing on first use get the same instance.
     */
    public static synchronized CharacterParser getInstance() {
        if (sInstance == null) {
            sInstance = new CharacterParser();
        }
        return sInstance;
    }

    private CharacterParser() {
        // Lowercase output with no tone marks, so results compare as plain letters.
        mFormat = new HanyuPinyinOutputFormat();
        mFormat.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        mFormat.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
    }

    /**
     * 汉字换成拼音，其它字符原样保留
     */
    public String getSelling(String chs) {
        StringBuilder sb = new StringBuilder();
        // Null input yields an empty string.
        if (chs == null) {
            return "";
        }
        for (char c : chs.toCharArray()) {
            String[] py = null;
            try {
                py = PinyinHelper.toHanyuPinyinStringArray(c, mFormat);
            } catch (Exception e) {
                py = null;
            }
            if (py != null && py.length > 0) {
                // A character with several readings uses only the first. Characters with no
                // reading, such as digits or Latin letters, are kept as they are, so "中1" becomes
                // "zhong1".
                sb.append(py[0]);
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }
}
