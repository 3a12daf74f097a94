/*
 * Process-wide singleton over the private "push_config" SharedPreferences file, persisting push
 * options, per-platform push IDs and the set of already-seen message ids. All writes go through
 * one shared editor and are committed synchronously. Seen ids are cached in memory after their
 * first read and stored as a single '|'-joined string.
 */
package com.baijiahulian.common.push.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.baijiahulian.common.push.BJPlatformType;
import com.baijiahulian.common.push.BJPushOptions;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class BJPushMessageStorage {
	
	private static BJPushMessageStorage mInstance;
	
	private SharedPreferences sp;
	private SharedPreferences.Editor editor;
	private ArrayList<Integer> mPushBindList = new ArrayList<Integer>();
	private Set<String> mReceiveMessageIdSet;

	
	private static final String PUSH_CONFIG = "push_config";
	
	
	/**
	 * Only the first caller's context is used to open the preferences; the editor is created once
	 * and reused by every write.
	 */
	private BJPushMessageStorage(Context context) {
		sp = context.getSharedPreferences(PUSH_CONFIG, Context.MODE_PRIVATE);
		editor = sp.edit();
	}
	
	/**
	 * Double-checked creation: later calls return the existing instance and ignore their context
	 * argument.
	 */
	public static BJPushMessageStorage getInstance(Context context){
		if (mInstance == null) {
			synchronized (BJPushMessageStorage.class){
				if (mInstance == null) {
					mInstance = new BJPushMessageStorage(context);
				}
			}
		}
		return mInstance;
	}
	
	/**
	 * 保存push部分的参数
	 * @param options
	 */
	public void savePushOptions(BJPushOptions options){
		editor.putBoolean("debug_mode", options.getDebugMode());
		editor.putBoolean("filter_repeat", options.getFiltable());
		editor.commit();
	}
	
	/**
	 * 获取push部分的参数
	 */
	public BJPushOptions getPushOptions(){
		BJPushOptions options = new BJPushOptions();
		options.setDebugMode(sp.getBoolean("debug_mode", false));
		// With nothing saved, debug mode defaults to false and filtering to true.
		options.setFiltable(sp.getBoolean("filter_repeat", true));
		return options;
	}
	
	/**
	 * 保存push id
	 * @param pushId
	 */
	public void savePushId(BJPlatformType type ,String pushId){
		String key = type.getKey();
		// The key is the platform's getKey() value plus "_pushid"; for a platform whose key is "k"
		// the ID lives under "k_pushid".
		editor.putString(String.format("%s_pushid", key), pushId);
		editor.commit();
	}
	
	/**
	 * 获取push id
	 * @param type
	 * @return
	 */
	public String getPushId(BJPlatformType type){
		String key = type.getKey();
		// An empty string means no ID saved; receivers treat that as the first binding.
		return sp.getString(String.format("%s_pushid", key), "");
	}
	
    public Set<String> getPushMessageId() {
        // Loads from preferences only on the first call; later calls return the same set object,
        // so callers that mutate it change the cache.
        if (mReceiveMessageIdSet == null) {
            mReceiveMessageIdSet = new HashSet<String>();

            String formatMessageId = sp.getString("message_id", "");
            if (TextUtils.isEmpty(formatMessageId)) {
                return mReceiveMessageIdSet;
            } else {
                // The pipe is escaped because split takes a regex. Example: "a|b" becomes {a, b}.
                String[] idList = formatMessageId.split("\\|");
                for (String id : idList) {
                    mReceiveMessageIdSet.add(id);
                }
            }
            return mReceiveMessageIdSet;
        } else {
            return mReceiveMessageIdSet;
        }
    }

    public void setPushMessageId(Set<String> shouldReceiveMessage) {
        // Replaces the cache with the caller's set.
        mReceiveMessageIdSet = shouldReceiveMessage;

        StringBuilder sb = new StringBuilder();
        for (String id : shouldReceiveMessage) {
            sb.append(id + "|");
        }
        String formatMessageId = sb.toString();
        // Removes the trailing '|'; {a, b} becomes "a|b|" then "a|b". The set is expected to be
        // non-empty, as it is when filterRepeatMessage has just added an id.
        formatMessageId = formatMessageId.substring(0, formatMessageId.length() - 1);

        editor.putString("message_id", formatMessageId);
        editor.commit();
    }

}
