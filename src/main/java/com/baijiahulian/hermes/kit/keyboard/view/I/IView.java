/*
 * Callbacks an emoji view raises on page changes, item display and item clicks.
 */
package com.baijiahulian.hermes.kit.keyboard.view.I;

import com.baijiahulian.hermes.kit.keyboard.model.EmojiModel;

/**
 * EmojiView的回调接口
 */
public interface IView {

    void onPageChangeTo(int page);

    void onItemDisplay(EmojiModel emoji);

    void onEmojiItemClick(EmojiModel emoji);
}
