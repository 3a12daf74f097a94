/*
 * Notification body: a text body plus an action string, serialized as action, content and an
 * integer content type.
 */
package com.baijiahulian.hermes.models;

import com.baijiahulian.hermes.IMEnvironment;

public class IMNotificationMessageBody extends IMTxtMessageBody {

    private String action;

    /**
     * Leaves content type null, so toJsonString fails until initWithJsonString or a setter
     * supplies one.
     */
    public IMNotificationMessageBody() {
    }

    public IMNotificationMessageBody(String content) {
        super(content);
    }

    public IMNotificationMessageBody(IMTxtMessageBody.TxtMessageContentType type, String content) {
        super(type, content);
    }


    @Override
    public String toJsonString() {
        NotificationMessageBodyModel model = new NotificationMessageBodyModel();
        model.action = action;
        model.content = getContent();
        model.type = getContentType().value();
        return IMEnvironment.getInstance().getGson().toJson(model);
    }

    @Override
    public void initWithJsonString(String json) {
        NotificationMessageBodyModel model = IMEnvironment.getInstance().getGson().fromJson(json, NotificationMessageBodyModel.class);
        this.action = model.action;
        this.setContent(model.content);
        // Goes through the int setter, so an unknown code becomes NORMAL.
        this.setContentType(model.type);
    }

    /**
     * Separate from the parent's model so the action key is written and read too.
     */
    private static class NotificationMessageBodyModel {
        String action;
        String content;
        int type;
    }
}
