/*
 * Data holder for one emoji set: page grid shape, display name, icon resource name, whether pages
 * end with a delete button, and its emojis.
 */
package com.baijiahulian.hermes.kit.keyboard.model;

import java.util.ArrayList;

/**
 * 表情包 Bean
 */
public class EmojiSetModel {
    
    public int line;//行数
    public int row;//列数
    public String name;//表情集名字
    public String iconResName;//显示图标
    public boolean isShowDelBtn;//是否显示删除按钮
    /**
     * When null, the set gets no pages in the pager.
     */
    public ArrayList< EmojiModel > emojiList;//表情列表
    
    public EmojiSetModel(){
    }
    
    public EmojiSetModel(String name, int line, int row, String iconResName, boolean isShowDelBtn){
        this.name = name;
        this.line = line;
        this.row = row;
        this.iconResName = iconResName;
        this.isShowDelBtn = isShowDelBtn;
    }
    
    public void setEmojiList(ArrayList< EmojiModel > list){
        emojiList = list;
    }
}
