/*
 * Opens the share screen for one channel named by the page. The flat info map becomes a single
 * ShareContent, with its image taken from pic, then pic_url, then img. The channel key picks the
 * numeric code passed to ShareActivity.launch along with that content.
 */
package com.dralania.org.action.actions;

import android.text.TextUtils;

import com.dralania.org.activity.ShareActivity;
import com.dralania.org.activity.WebViewWithJockeyActivity;
import com.dralania.org.api.model.ShareContentModel;

import java.util.Map;

/**
 * 设置分享的内容
 */
public class NewSetShareAction {

    public static void doACtion(final WebViewWithJockeyActivity appActivity, final Map<Object, Object> info) {
        final ShareContentModel shareModel = new ShareContentModel();
        // code is 0, and the top-level title, content, url and pic mirror the default content.
        shareModel.code = 0;
        shareModel.data = new ShareContentModel.Result();

        ShareContentModel.ShareContent defaultContent = getShareContent(info);

        shareModel.data.title = defaultContent.title;
        shareModel.data.content = defaultContent.content;
        shareModel.data.url = defaultContent.url;
        shareModel.data.pic = defaultContent.pic;

        // Each channel string maps to one code: share_qq 5, share_qzone 6, share_sms 1,
        // share_weibo 2, share_pyq 4, share_weixin 3. A channel matching none of these opens
        // nothing.
        String shareChannel = (String)info.get("channel");
        if(shareChannel.equals("share_qq")){
            shareModel.data.qq = defaultContent;
            ShareActivity.launch(appActivity, 5, defaultContent);
        }
        if(shareChannel.equals("share_qzone")){
            shareModel.data.qzone = defaultContent;
            ShareActivity.launch(appActivity, 6, defaultContent);
        }
        if(shareChannel.equals("share_sms")){
            shareModel.data.sms = defaultContent;
            ShareActivity.launch(appActivity, 1, defaultContent);
        }
        if(shareChannel.equals("share_weibo")){
            shareModel.data.sina_weibo = defaultContent;
            ShareActivity.launch(appActivity, 2, defaultContent);
        }
        if(shareChannel.equals("share_pyq")){
            shareModel.data.weixin_circle = defaultContent;
            ShareActivity.launch(appActivity, 4, defaultContent);
        }
        if(shareChannel.equals("share_weixin")){
            shareModel.data.weixin_friend = defaultContent;
            ShareActivity.launch(appActivity, 3, defaultContent);
        }
    }

    /**
     * Reads url, content and title as given, and takes the first non-empty of pic, pic_url and
     * img. For example, with no pic key and pic_url "a.png", pic becomes "a.png". Missing keys
     * leave fields null.
     */
    private static ShareContentModel.ShareContent getShareContent(Map<Object, Object> map) {
        String url = (String) map.get("url");
        String content = (String) map.get("content");
        String title = (String) map.get("title");
        String img = (String) map.get("pic");
        if (TextUtils.isEmpty(img)) {
            img = (String) map.get("pic_url");
        }
        if (TextUtils.isEmpty(img)) {
            img = (String) map.get("img");
        }

        ShareContentModel.ShareContent shareContent = new ShareContentModel.ShareContent();
        shareContent.url = url;
        shareContent.content = content;
        shareContent.title = title;
        shareContent.pic = img;
        return shareContent;
    }
}
