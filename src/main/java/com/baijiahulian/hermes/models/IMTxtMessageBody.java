/*
 * Text message body holding content and a NORMAL or RICHTXT kind, serialized through a private
 * model with the kind as an integer code.
 */
package com.baijiahulian.hermes.models;

import com.baijiahulian.hermes.IMEnvironment;

public class IMTxtMessageBody implements IMMessageBody {

    public enum TxtMessageContentType {
        NORMAL(0),
        RICHTXT(1);

        private int value = 0;

        TxtMessageContentType(int value) {
            this.value = value;
        }

        public static TxtMessageContentType valueOf(int value) {
            // Unknown codes fall back to NORMAL, e.g. 7 gives NORMAL and only 1 gives RICHTXT.
            return (value == 0) ? NORMAL : (value == 1) ? RICHTXT : NORMAL;
        }

        public int value() {
            return this.value;
        }
    }

    /**
     * Null after the no-arg constructor; toJsonString calls value() on it, so it must be set
     * before serializing.
     */
    private TxtMessageContentType type;
    private String content;

    public IMTxtMessageBody() {
    }

    /**
     * Plain content defaults to NORMAL.
     */
    public IMTxtMessageBody(String content) {
        this(TxtMessageContentType.NORMAL, content);
    }

    public IMTxtMessageBody(TxtMessageContentType type, String content) {
        this.type = type;
        this.content = content;
    }

    /**
     * Int overload for wire codes; it maps through valueOf before storing.
     */
    public void setContentType(int type) {
        this.setContentType(TxtMessageContentType.valueOf(type));
    }

    public void setContentType(TxtMessageContentType type) {
        this.type = type;
    }

    public TxtMessageContentType getContentType() {
        return type;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }

    @Override
    public String toJsonString() {
        TxtMessageBodyModel model = new TxtMessageBodyModel();
        model.content = this.content;
        model.type = this.type.value();
        return IMEnvironment.getInstance().getGson().toJson(model);
    }

    @Override
    public void initWithJsonString(String json) {
        TxtMessageBodyModel model = IMEnvironment.getInstance().getGson().fromJson(json, TxtMessageBodyModel.class);
        this.content = model.content;
        // A missing type key reads as 0 and so as NORMAL.
        this.type = TxtMessageContentType.valueOf(model.type);
    }

    private static final class TxtMessageBodyModel {
        String content;
        int type;
    }
}
