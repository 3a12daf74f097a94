package com.baijiahulian.common.tools.actionmanager;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Url schema actions: a url {@code scheme://host[/path]?actionKey=name&k=v...} whose scheme, host and
 * path match the ones set by {@link #initialAction} goes to the handler registered for its action
 * name, with all of its query parameters.
 */
public class BJAction {

    private String mScheme;
    private String mHost;
    private String mPath;
    private String mActionKey;
    private Map<String, BJActionHandler> mHandlers = new HashMap<String, BJActionHandler>();

    public interface BJActionHandler {
        void doPerform(Context context, String url, Map<String, String> map);
    }

    /**
     * @param path null accepts any path
     */
    public void initialAction(String scheme, String host, String path, String actionKey) {
        mScheme = scheme;
        mHost = host;
        mPath = path;
        mActionKey = actionKey;
    }

    public void on(String action, BJActionHandler handler) {
        mHandlers.put(action, handler);
    }

    /**
     * @return whether a handler took the url
     */
    public boolean sendToTarget(Context context, String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        Uri uri = Uri.parse(url);
        if (!TextUtils.equals(mScheme, uri.getScheme()) || !TextUtils.equals(mHost, uri.getHost())) {
            return false;
        }
        if (mPath != null && !TextUtils.equals(mPath, uri.getPath())) {
            return false;
        }
        String action = uri.getQueryParameter(mActionKey);
        BJActionHandler handler = action == null ? null : mHandlers.get(action);
        if (handler == null) {
            return false;
        }
        Map<String, String> map = new HashMap<String, String>();
        for (String name : uri.getQueryParameterNames()) {
            map.put(name, uri.getQueryParameter(name));
        }
        handler.doPerform(context, url, map);
        return true;
    }
}
