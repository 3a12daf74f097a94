/*
 * Lets a keyboard view be given the EmojiKeyboardBuilder it should use.
 */
package com.baijiahulian.hermes.kit.keyboard.view.I;

import com.baijiahulian.hermes.kit.keyboard.EmojiKeyboardBuilder;

/**
 * 输出键盘的方法接口
 */
public interface IEmojiKeyboard {

    void setBuilder(EmojiKeyboardBuilder builder);

}
