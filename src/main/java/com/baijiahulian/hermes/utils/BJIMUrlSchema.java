/*
 * Keeps a single lazily created BJAction wrapper that is initialised with fixed arguments and
 * given handlers for the "addAttention" and "removeBlack" action names. handleUrl passes each URL,
 * with its Context, to that BJAction, which does the dispatching.
 */
package com.baijiahulian.hermes.utils;

import android.content.Context;

import com.baijiahulian.common.tools.actionmanager.BJAction;

import java.util.Map;

public class BJIMUrlSchema {

    /**
     * Stays null until the first getInstance call, which builds it once; every later call returns
     * the same object.
     */
    private static BJIMUrlSchema mInstance = null;

    private BJAction mActionManager = null;

    private static final String ACTION_SCHEMA_ADD_ATTENTION = "addAttention";
    private static final String ACTION_SCHEMA_REMOVE_BLACK = "removeBlack";

    /**
     * Handlers are registered inside the constructor, so the instance getInstance returns already
     * carries both of them.
     */
    private BJIMUrlSchema() {
        mActionManager = new BJAction();
        mActionManager.initialAction("hermes", "o.c", null, "a");
        addUrlSchema();
    }

    public static BJIMUrlSchema getInstance() {
        if (mInstance == null) {
            mInstance = new BJIMUrlSchema();
        }
        return mInstance;
    }

    /**
     * Which handler runs for a URL is decided inside BJAction.sendToTarget, not here.
     */
    public void handleUrl(Context context, String url) {
        mActionManager.sendToTarget(context, url);
    }

    private void addUrlSchema() {
        mActionManager.on(ACTION_SCHEMA_ADD_ATTENTION, new BJAction.BJActionHandler() {
            @Override
            public void doPerform(Context context, String url, Map<String, String> map) {

            }
        });
        mActionManager.on(ACTION_SCHEMA_REMOVE_BLACK, new BJAction.BJActionHandler() {
            @Override
            public void doPerform(Context context, String url, Map<String, String> map) {
            }
        });
    }
}
