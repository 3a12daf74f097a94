/*
 * Stores share content for every channel on the web view activity and adds a share button to the
 * title bar that opens the share list. A default ShareContent built from the top-level keys of
 * info fills each channel, unless info holds a nested map under that channel's key. In that case
 * the nested map gives the channel its own content. Nothing is shared here; sharing starts only
 * when the button is tapped.
 */
package com.dralania.org.action.actions;

import android.text.TextUtils;
import android.view.View;

import com.dralania.org.R;
import com.dralania.org.activity.WebViewWithJockeyActivity;
import com.dralania.org.api.model.ShareContentModel;

import java.util.Map;

public class SetShareInfoAction {
    public static void doAction(final WebViewWithJockeyActivity appActivity, final Map<Object, Object> info) {
        final ShareContentModel shareModel = new ShareContentModel();
        shareModel.code = 0;
        shareModel.data = new ShareContentModel.Result();

        ShareContentModel.ShareContent defaultContent = getShareContent(info);

        shareModel.data.title = defaultContent.title;
        shareModel.data.content = defaultContent.content;
        shareModel.data.url = defaultContent.url;
        shareModel.data.pic = defaultContent.pic;

        // A nested map replaces the defaults wholesale for that channel. With qq {title "A"}, qq
        // gets title "A" and null url, content and pic, not the top-level ones, while the other
        // channels keep the defaults.
        if (info.containsKey("qq")) {
            shareModel.data.qq = getShareContent((Map) info.get("qq"));
        } else {
            shareModel.data.qq = defaultContent;
        }

        if (info.containsKey("qzone")) {
            shareModel.data.qzone = getShareContent((Map) info.get("qzone"));
        } else {
            shareModel.data.qzone = defaultContent;
        }

        if (info.containsKey("sms")) {
            shareModel.data.sms = getShareContent((Map) info.get("sms"));
        } else {
            shareModel.data.sms = defaultContent;
        }

        if (info.containsKey("sina_weibo")) {
            shareModel.data.sina_weibo = getShareContent((Map) info.get("sina_weibo"));
        } else {
            shareModel.data.sina_weibo = defaultContent;
        }

        if (info.containsKey("weixin_circle")) {
            shareModel.data.weixin_circle = getShareContent((Map) info.get("weixin_circle"));
        } else {
            shareModel.data.weixin_circle = defaultContent;
        }

        if (info.containsKey("weixin_friend")) {
            shareModel.data.weixin_friend = getShareContent((Map) info.get("weixin_friend"));
        } else {
            shareModel.data.weixin_friend = defaultContent;
        }

        // The model is stored first, so it is already set by the time the button's click can call
        // showShareList.
        appActivity.setShareInfo(shareModel);
        appActivity.setRight(appActivity.getString(R.string.wv_with_jockey_share), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                appActivity.showShareList();
            }
        });
    }

    /**
     * Same lookup as the single-channel share action: url, content and title, and the first
     * non-empty of pic, pic_url and img.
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
