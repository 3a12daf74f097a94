/*
 * Holds the emoji sets used to build the emoji keyboard. The single instance is created under a
 * lock from the first Context passed in and loads one set at construction. Names and image
 * identifiers come from two parallel string-array resources, and each pair becomes an EmojiModel
 * whose url is a fixed prefix, the identifier and ".png". getBuilder wraps that list in a new
 * EmojiKeyboardBuilder on each call.
 */
package com.baijiahulian.hermes.kit.manger;

import android.content.Context;

import com.baijiahulian.hermes.kit.R;
import com.baijiahulian.hermes.kit.keyboard.EmojiKeyboardBuilder;
import com.baijiahulian.hermes.kit.keyboard.model.EmojiModel;
import com.baijiahulian.hermes.kit.keyboard.model.EmojiSetModel;

import java.util.ArrayList;

public class EmojiManager {

    public static final String GIF = "_gif";
    private static EmojiManager mInstance;
    private Context mContext;
    private ArrayList<EmojiSetModel> mEmojiSetList;

    private static final Object mLock = new Object();

    /**
     * Only the first call's context is used; later context arguments are ignored.
     */
    public static EmojiManager getInstance(Context context){
        synchronized (mLock){
            if(mInstance == null){
                mInstance = new EmojiManager(context);
            }
        }
        return mInstance;
    }

    private EmojiManager(Context context){
        this.mContext = context;
        initEmojis();
    }

    private void initEmojis() {
        mEmojiSetList = new ArrayList<>();
        initDefault();
    }

    private void initDefault() {
        EmojiSetModel wzSetBean = new EmojiSetModel();
        wzSetBean.name = "wz";
        wzSetBean.line = 2;
        wzSetBean.row = 4;
        wzSetBean.iconResName = "expression-11";
        wzSetBean.isShowDelBtn = false;
        ArrayList<EmojiModel> list = new ArrayList<>();
        String[] wzArrays = mContext.getResources().getStringArray(R.array.emoji_wz);
        String[] wzNames = mContext.getResources().getStringArray(R.array.emoji_wz_name);
        // wzNames needs at least as many entries as wzArrays, or indexing it throws
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < wzArrays.length; i++) {
            String res = wzArrays[i];
            String name = wzNames[i];
            String url = "http://emoji-assets.example/asset/hermes/img/im/" + res + ".png";
            EmojiModel bean = new EmojiModel(1,name,url);
            list.add(bean);
        }
        wzSetBean.emojiList = list;
        mEmojiSetList.add(wzSetBean);
    }

    public EmojiKeyboardBuilder getBuilder() {
        return new EmojiKeyboardBuilder.Builder().setEmojiSetModelList(mEmojiSetList).build();
    }


}
