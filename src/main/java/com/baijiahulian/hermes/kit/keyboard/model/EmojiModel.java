/*
 * Data holder for one emoji cell: name, url whose file name selects its image, display type, and
 * an event type telling a normal emoji from the delete button.
 */
package com.baijiahulian.hermes.kit.keyboard.model;

/**
 * 表情 Bean（GIF）
 */
public class EmojiModel {

    public static final int EMOJI_TYPE_NORMAL = 0;//普通表情
    public static final int EMOJI_TYPE_GIF = 1;//gif表情
    public String name;//表情名字
    public String url;
    public int type;
    public long eventType;//事件类型
    public static final int EMOJI_EVENT_TYPE = 0;//正常表情事件
    public static final int EMOJI_EVENT_TYPE_DEL = 1;//删除按钮事件

    public EmojiModel() {
    }

    /**
     * Always sets the type to GIF, whatever the event type.
     */
    public EmojiModel(int eventType, String name, String url) {
        this.eventType = eventType;
        this.name = name;
        this.type = EMOJI_TYPE_GIF;
        this.url = url;
    }


}
