/*
 * Keeps a JSON list of search keywords in one preferences file, under a key built from the current
 * user key and the search type, so each account and type has its own history. Adding a keyword
 * moves it to the front, drops earlier copies and trims the list. Reading returns an empty list
 * when nothing valid is stored.
 */
package com.dralania.org.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.dralania.org.App;
import com.dralania.org.api.model.SearchHistoryModel;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The account's recent search keywords of one search type, newest first, at most MAX_COUNT.
 */
public class SearchHistoryUtil {

    private static final String PREF_NAME = "search_history";
    private static final int MAX_COUNT = 10;

    private final SharedPreferences mPrefs;
    private final String mKey;

    public SearchHistoryUtil(int type) {
        mPrefs = App.getInstance().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        // For example, user key abc with type 2 gives the key abc_2. The key is fixed when the
        // object is made, so a later change of user needs a new object.
        mKey = App.getInstance().getUserKey() + "_" + type;
    }

    public List<SearchHistoryModel> getSearchHistory() {
        String json = mPrefs.getString(mKey, null);
        List<SearchHistoryModel> list = null;
        if (!TextUtils.isEmpty(json)) {
            try {
                list = new Gson().fromJson(json, new TypeToken<List<SearchHistoryModel>>() {
                }.getType());
            } catch (Exception e) {
                list = null;
            }
        }
        // Callers always get a list they can change, never null.
        return list == null ? new ArrayList<SearchHistoryModel>() : list;
    }

    public void addSearchHistory(String keyword) {
        if (TextUtils.isEmpty(keyword)) {
            return;
        }
        List<SearchHistoryModel> list = getSearchHistory();
        Iterator<SearchHistoryModel> it = list.iterator();
        while (it.hasNext()) {
            // Every older entry with the same keyword is removed, so the new entry is its only
            // copy.
            if (keyword.equals(it.next().keyword)) {
                it.remove();
            }
        }
        SearchHistoryModel model = new SearchHistoryModel();
        model.keyword = keyword;
        model.time = System.currentTimeMillis();
        list.add(0, model);
        // Example: with 10 entries stored, adding a new keyword makes 11, and the oldest one at
        // the end is dropped.
        while (list.size() > MAX_COUNT) {
            list.remove(list.size() - 1);
        }
        // apply writes to disk in the background, but the in-memory preferences return the new
        // list at once.
        mPrefs.edit().putString(mKey, new Gson().toJson(list)).apply();
    }

    public void clear() {
        mPrefs.edit().remove(mKey).apply();
    }
}
