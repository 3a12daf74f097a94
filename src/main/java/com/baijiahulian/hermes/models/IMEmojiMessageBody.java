/*
 * Emoji message body with content, a name and a content kind of IMG or GIF. Its JSON goes through
 * a private model that stores the kind as an integer, and unknown integers are read back as IMG.
 */
package com.baijiahulian.hermes.models;

import com.baijiahulian.hermes.IMEnvironment;

public class IMEmojiMessageBody implements IMMessageBody {

    public enum EmojiMessageContentType {
        IMG(0),
        GIF(1);

        private int value = 0;

        EmojiMessageContentType(int value) {
            this.value = value;
        }

        /**
         * Maps wire codes back to constants; any code other than 1 gives IMG, so a body sent with
         * kind 5 reads as IMG.
         */
        public static EmojiMessageContentType valueOf(int value) {
            switch (value) {
                case 0:
                    return IMG;
                case 1:
                    return GIF;
                default:
                    return IMG;
            }
        }

        public int value() {
            return this.value;
        }
    }

    /**
     * Defaults to IMG; toJsonString calls value() on it, so it must not be set to null.
     */
    private EmojiMessageContentType type = EmojiMessageContentType.IMG;
    private String content;
    private String name;

    public IMEmojiMessageBody() {
    }

    public IMEmojiMessageBody(EmojiMessageContentType type, String content, String name) {
        this.type = type;
        this.content = content;
        this.name = name;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setType(EmojiMessageContentType type) {
        this.type = type;
    }

    public String getContent() {
        return content;
    }

    public EmojiMessageContentType getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String toJsonString() {
        EmojiMessageBodyModel model = new EmojiMessageBodyModel();
        model.content = this.content;
        model.name = this.name;
        // The enum becomes its integer code here, e.g. GIF is written as 1.
        model.type = this.type.value();
        return IMEnvironment.getInstance().getGson().toJson(model);
    }

    @Override
    public void initWithJsonString(String json) {
        // Missing keys leave content and name null and type 0, which maps back to IMG.
        EmojiMessageBodyModel model = IMEnvironment.getInstance().getGson().fromJson(json, EmojiMessageBodyModel.class);
        this.content = model.content;
        this.type = EmojiMessageContentType.valueOf(model.type);
        this.name = model.name;
    }

    /**
     * Wire shape for the body, so the JSON holds type as an int rather than an enum name.
     */
    private static final class EmojiMessageBodyModel {
        String content;
        int type;
        String name;
    }
}
