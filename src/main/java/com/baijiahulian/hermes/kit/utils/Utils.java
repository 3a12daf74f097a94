/*
 * Small UI helpers for pixel sizes and cache file names.
 */
package com.baijiahulian.hermes.kit.utils;

import android.content.Context;

import com.baijiahulian.common.utils.StringUtils;

/**
 * 界面工具
 */
public class Utils {

    public static int dip2px(Context context, float dip) {
        return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int getDisplayWidthPixels(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * 由url生成本地缓存文件名，保留原扩展名
     */
    public static String generatorNameFromUrl(String url) {
        String ext = "";
        int slash = url.lastIndexOf('/');
        int dot = url.lastIndexOf('.');
        // The extension is kept only when the last dot comes after the last slash and lies at most
        // five characters from the end, dot included. ".../a.jpeg" keeps ".jpeg", while
        // ".../a.png?w=1" keeps none.
        if (dot > slash && url.length() - dot <= 5) {
            ext = url.substring(dot);
        }
        // The name is the MD5 of the whole url plus that extension.
        return StringUtils.toMD5(url) + ext;
    }
}
