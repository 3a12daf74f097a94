/*
 * Turns URL text into its query parameters. parse rejects empty or scheme-less text, and the
 * constructor copies each parameter name and value into an insertion-ordered map.
 */
package com.dralania.org.utils;

import android.net.Uri;
import android.text.TextUtils;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A parsed URL and its query parameters.
 */
public class BJUrl {

    private Map<String, String> mParameters;

    private BJUrl(Uri uri) {
        mParameters = new LinkedHashMap<>();
        // Opaque URIs such as mailto: have no query to read, so only hierarchical ones are
        // scanned, and otherwise the map stays empty.
        if (uri.isHierarchical()) {
            for (String name : uri.getQueryParameterNames()) {
                // When a name is repeated in the query, getQueryParameter gives its first value,
                // so only one value is kept per name.
                mParameters.put(name, uri.getQueryParameter(name));
            }
        }
    }

    /**
     * Null for an empty text or one with no scheme.
     */
    public static BJUrl parse(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        Uri uri = Uri.parse(url);
        if (TextUtils.isEmpty(uri.getScheme())) {
            return null;
        }
        return new BJUrl(uri);
    }

    public Map<String, String> getParameters() {
        return mParameters;
    }
}
