/*
 * Holds one app-wide list of emoji sets and builds emoji keyboard builders from it. The first
 * getInstance call creates the single instance and loads the list once, so every later builder is
 * built from that same list. The only set loaded is "wz". It is read from two string-array
 * resources: one gives each image's file name and the other gives its display name. Each image URL
 * is a fixed address prefix plus the file name and ".png".
 */
package com.baijiahulian.hermes.kit;

import android.content.Context;

import com.baijiahulian.hermes.kit.keyboard.EmojiKeyboardBuilder;
import com.baijiahulian.hermes.kit.keyboard.model.EmojiModel;
import com.baijiahulian.hermes.kit.keyboard.model.EmojiSetModel;

import java.util.ArrayList;

/**
 * 表情管理类 可用来获取builder
 */
public class EmojiManager {

    private Context mContext;
    private ArrayList<EmojiSetModel> mEmojiSetList;
    private static EmojiManager mInstance;
    private static final Object mLock = new Object();
    public static final String GIF = "_gif";

    /**
     * Creation is guarded by mLock, so concurrent first calls still make only one instance. The
     * Context from that first call is kept, and contexts passed to later calls are ignored.
     */
    public static EmojiManager getInstance(Context context) {
        synchronized (mLock) {
            if (mInstance == null) {
                mInstance = new EmojiManager(context);
            }
        }
        return mInstance;
    }

    private EmojiManager(Context context) {
        mContext = context;
        initEmojis();
    }

    private void initEmojis() {
        mEmojiSetList = new ArrayList<>();
        initDefault(); // 初始化默认表情
    }

    private void initDefault() {
        EmojiSetModel wzSetBean = new EmojiSetModel();
        wzSetBean.name = "wz";
        wzSetBean.line = 2;
        wzSetBean.row = 4;
        wzSetBean.iconResName = "expression-11";
        wzSetBean.isShowDelBtn = false;
        ArrayList<EmojiModel> list = new ArrayList<>();
        // The two arrays are paired by index, so emoji_wz_name needs at least as many entries as
        // emoji_wz.
        String[] wzArrays = mContext.getResources().getStringArray(R.array.emoji_wz);
        String[] wzNames = mContext.getResources().getStringArray(R.array.emoji_wz_name);
        for (int i = 0; i < wzArrays.length; i++) {
            String res = wzArrays[i];
            String name = wzNames[i];
            String url = "http://test01.cdn.example/asset/hermes/img/im/" + res + ".png";
            EmojiModel bean = new EmojiModel(1, name, url);
            list.add(bean);
        }
        wzSetBean.emojiList = list;
        mEmojiSetList.add(wzSetBean);
    }

    public EmojiKeyboardBuilder getBuilder() {
        // Each call returns a new builder, but all of them are given the same mEmojiSetList
        // object.
        return new EmojiKeyboardBuilder.Builder().setEmojiSetModelList(mEmojiSetList).build();
    }
}
