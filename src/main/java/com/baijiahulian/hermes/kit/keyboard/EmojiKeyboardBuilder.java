/*
 * Holds the emoji sets for the keyboard, built through Builder and passed to the keyboard bar as
 * one object.
 */
package com.baijiahulian.hermes.kit.keyboard;

import com.baijiahulian.hermes.kit.keyboard.model.EmojiSetModel;

import java.util.ArrayList;

/**
 * 表情键盘的配置：要显示的表情集
 */
public class EmojiKeyboardBuilder {

    /**
     * The builder is kept and exposed as it is; the list is read from it.
     */
    public Builder builder;

    public EmojiKeyboardBuilder(Builder builder) {
        this.builder = builder;
    }

    public static class Builder {

        private ArrayList<EmojiSetModel> mEmojiSetModelList;

        public Builder setEmojiSetModelList(ArrayList<EmojiSetModel> list) {
            // The list is stored by reference and stays null until it is set.
            mEmojiSetModelList = list;
            return this;
        }

        public ArrayList<EmojiSetModel> getEmojiSetModelList() {
            return mEmojiSetModelList;
        }

        public EmojiKeyboardBuilder build() {
            return new EmojiKeyboardBuilder(this);
        }
    }
}
