/*
 * Turns an action URL into a ParseResult. The "a" query parameter selects a branch that sets a
 * type code and builds the Intent for the screen to open; for chat and url actions it also fills
 * an ActionParam with the parsed values. Other query parameters carry each branch's inputs, such
 * as ids, a target url or share text. A result still marked TYPE_UNKNOWN at the end gets an intent
 * for a fixed default web page, though a few branches leave the intent null. The type codes are
 * plain ints, and some share a value.
 */
package com.dralania.org.action;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.baijiahulian.hermes.IMConstants;
import com.dralania.org.activity.ConfirmClassTimeActivity;
import com.dralania.org.activity.NewContractActivity;
import com.dralania.org.activity.RecommendStudentInfoActivity;
import com.dralania.org.activity.ShareActivity;
import com.dralania.org.activity.StudentFromDetailActivity;
import com.dralania.org.activity.SystemMessageV2Activity;
import com.dralania.org.activity.WebViewWithJockeyActivity;
import com.dralania.org.activity.sms.SmsCenterActivity;
import com.dralania.org.api.Constants;
import com.dralania.org.api.model.ShareContentModel;
import com.dralania.org.im.IMChatActivity;
import com.dralania.org.utils.ActivityJumper;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class ActionUtils {

    private static final String TAG = ActionUtils.class.getSimpleName();

    /**
     * parseActionIntent starts every result with this type. If the type is still this at the end,
     * it attaches the default web page intent.
     */
    public static final int TYPE_UNKNOWN = -1;/*未知action，打开默认url*/
    public static final int TYPE_GET_STUDENT = 1;/*学员管理*/
    public static final int TYPE_RECOMMEND_STUDENT = 2;/*推荐学员*/
    public static final int TYPE_SMS_CENTER = 3;/*短信中心*/
    public static final int TYPE_OPEN_URL = 4;/*打开网址*/
    public static final int TYPE_SCHEME_URL = 5;/*使用scheme打开*/
    /**
     * Has the value 3, the same as TYPE_SMS_CENTER, so a type of 3 alone does not tell a
     * system-message result from an SMS-center one.
     */
    public static final int TYPE_SYSTEM_MSG = 3;
    /**
     * Has the value 2, the same as TYPE_RECOMMEND_STUDENT, so a type of 2 alone does not tell a
     * chat result from a recommend-student one.
     */
    public static final int TYPE_CHAT = 2;
    public static final int TYPE_SHARE = 6;

    /**
     * Empty base type for the parameter holders below, letting ParseResult.params carry any of
     * them.
     */
    public static class ActionParam {

    }

    public static class MsgParam extends ActionParam {
        public long userId;
        public long groupId;
        public IMConstants.IMMessageUserRole userRole;
    }

    public static class OpenUrlParam extends ActionParam {
        public String url;
    }

    public static class GetStudentParam extends ActionParam {
        public int type;
        public long orderNumber;
        public long teacherId;
    }

    /**
     * The three fields are filled independently: params is set only by the chat and url branches,
     * and intent can be null.
     */
    public static class ParseResult {
        public int type;
        public ActionParam params;
        public Intent intent;
    }

    public static ParseResult parseActionIntent(Context context, String actionUrl) {
        ParseResult result = new ParseResult();
        result.type = TYPE_UNKNOWN;
        Uri uri = Uri.parse(actionUrl);
        // Only the "a" parameter picks the branch. Uri.getQueryParameter returns values already
        // percent-decoded once.
        String action = uri.getQueryParameter("a");
        // A missing or empty "a" returns here, before the fallback at the end, so this result has
        // TYPE_UNKNOWN and a null intent.
        if (TextUtils.isEmpty(action)) {
            Log.e(TAG, "a is null");
            return result;
        }
        Log.v(TAG, "action:" + action.trim());
        // The match uses the untrimmed value, so an action with surrounding spaces falls to
        // default even though the log shows it trimmed.
        switch (action) {
            case "org_msg_detail":
                result.type = TYPE_CHAT;
                String uid = uri.getQueryParameter("c_id");
                String role = uri.getQueryParameter("c_role");
                String gid = uri.getQueryParameter("group_id");
                MsgParam param = new MsgParam();
                result.params = param;
                // Without group_id the result is a one-to-one chat built from c_id and c_role;
                // with group_id it is a group chat.
                if (TextUtils.isEmpty(gid)) {
                    // c_id and c_role must be numeric here. A missing or non-numeric value makes
                    // the parse throw NumberFormatException, which leaves this method uncaught.
                    long userId = Long.parseLong(uid);
                    int userRole = Integer.parseInt(role);
                    // -1 fills whichever id does not apply: groupId for a one-to-one chat, and
                    // userId for a group chat.
                    param.groupId = -1;
                    param.userId = userId;
                    param.userRole = IMConstants.IMMessageUserRole.valueOf(userRole);
                    result.intent = IMChatActivity.createIntent(context, userId, IMConstants.IMMessageUserRole.valueOf(userRole), "");
                } else {
                    long userId = Long.parseLong(gid);
                    param.groupId = userId;
                    param.userId = -1;
                    result.intent = IMChatActivity.createIntent(context, userId);
                }
                break;
            case "org_msg_list":
                // This branch sets a type but builds no intent, and because the type is not
                // TYPE_UNKNOWN the fallback below does not fill one.
                result.type = TYPE_SCHEME_URL;

                break;
            case "org_order_detail":
                result.type = TYPE_SCHEME_URL;
                String p_id = uri.getQueryParameter("p_id");
                String tid = uri.getQueryParameter("t_id");
                // t_id must be numeric; a missing value throws out of this method, because this
                // branch has no catch.
                long teacherId = Long.parseLong(tid);
                String url = Constants.gotoOrderDetail(p_id, teacherId);
                result.intent = WebViewWithJockeyActivity.createIntent(context, url, teacherId, null);
                break;
            case "org_system_msg":
                result.type = TYPE_SYSTEM_MSG;
                result.intent = SystemMessageV2Activity.createIntent(context);
                break;
            case "org_contact_list":
                result.type = TYPE_SCHEME_URL;
                result.intent = new Intent(context, NewContractActivity.class);
                break;
            case "org_sms_center":
                result.type = TYPE_SMS_CENTER;
                result.intent = SmsCenterActivity.createIntent(context);
                break;
            case "org_certificate":
                result.type = TYPE_SCHEME_URL;
                result.intent = ActivityJumper.createIntentAuthentication(context, true, false);
                break;
            case "org_recommend_student":
                result.type = TYPE_RECOMMEND_STUDENT;
                result.intent = RecommendStudentInfoActivity.createIntent(context);
                break;
            case "url":
                result.type = TYPE_OPEN_URL;
                // The outer catch covers a missing url parameter, where decoding null throws
                // NullPointerException, and a malformed percent sequence, where decoding throws
                // IllegalArgumentException.
                try {
                    String urlStr = uri.getQueryParameter("url");
                    try {
                        urlStr = URLDecoder.decode(urlStr, "utf8");
                    } catch (UnsupportedEncodingException e) {
                        Log.e(TAG, "decode url error, e:" + e.getLocalizedMessage());
                    }
                    // An empty decoded url keeps TYPE_OPEN_URL but leaves params and intent null.
                    if (!TextUtils.isEmpty(urlStr)) {
                        OpenUrlParam openUrlParam = new OpenUrlParam();
                        openUrlParam.url = urlStr;
                        result.params = openUrlParam;
                        result.intent = WebViewWithJockeyActivity.createIntent(context, urlStr, "", "");
                    }
                } catch (Exception e) {
                    Log.e(TAG, "url error, e:" + e.getLocalizedMessage());
                    // Resetting to TYPE_UNKNOWN makes the fallback below open the default page
                    // instead.
                    result.type = TYPE_UNKNOWN;
                }
                break;
            case "org_student_source":
                result.type = TYPE_SCHEME_URL;
                String sourceKey = uri.getQueryParameter("source_key");
                result.intent = StudentFromDetailActivity.createIntent(context, sourceKey);
                break;
            case "comment_list":
                result.type = TYPE_SCHEME_URL;
                result.intent = ActivityJumper.createIntentEvaluateList(context);
                break;
            case "org_reduce_course_time":
                // 8 here and 7 in the coupon branch have no named constant, and neither equals any
                // of the named codes.
                result.type = 8;
                result.intent = ConfirmClassTimeActivity.createIntent(context);
                break;
            case "org_coupon":
                result.type = 7;
                result.intent = WebViewWithJockeyActivity.createIntent(context, Constants.goToCouponList("list"), "", "");
                break;
            case "share":
                // url is decoded with no emptiness check and no enclosing catch, so a share link
                // without a url parameter throws NullPointerException out of this method.
                String shareUrl = uri.getQueryParameter("url");
                try {
                    shareUrl = URLDecoder.decode(shareUrl, "utf8");
                } catch (UnsupportedEncodingException e) {
                    Log.e(TAG, "decode url error, e:" + e.getLocalizedMessage());
                }
                String shareContent = uri.getQueryParameter("content");
                if (!TextUtils.isEmpty(shareContent)) {
                    try {
                        shareContent = URLDecoder.decode(shareContent, "utf8");
                    } catch (UnsupportedEncodingException e) {
                        Log.e(TAG, "decode content error, e:" + e.getLocalizedMessage());
                    }
                }
                // The title gets only Uri's single decode, unlike url, content and pic, which are
                // decoded a second time.
                String shareTitle = uri.getQueryParameter("title");
                String sharePic = uri.getQueryParameter("pic");
                if (!TextUtils.isEmpty(sharePic)) {
                    try {
                        sharePic = URLDecoder.decode(sharePic, "utf8");
                    } catch (UnsupportedEncodingException e) {
                        Log.e(TAG, "decode pic error, e:" + e.getLocalizedMessage());
                    }
                }
                ShareContentModel shareContentModel = new ShareContentModel();
                shareContentModel.code = 0;
                shareContentModel.data = new ShareContentModel.Result();
                ShareContentModel.ShareContent shareData = new ShareContentModel.ShareContent();
                shareData.url = shareUrl;
                shareData.content = shareContent;
                shareData.title = shareTitle;
                shareData.pic = sharePic;
                shareContentModel.data.title = shareData.title;
                shareContentModel.data.content = shareData.content;
                shareContentModel.data.url = shareData.url;
                shareContentModel.data.pic = shareData.pic;
                // The same ShareContent instance is assigned to every channel, so all channels
                // carry identical url, text, title and picture, and a change to one shows in all.
                shareContentModel.data.qq = shareData;
                shareContentModel.data.qzone = shareData;
                shareContentModel.data.sina_weibo = shareData;
                shareContentModel.data.sms = shareData;
                shareContentModel.data.weixin_circle = shareData;
                shareContentModel.data.weixin_friend = shareData;
                result.intent = ShareActivity.createIntent(context, shareContentModel);
                result.type = TYPE_SHARE;
                break;
            // Any other action leaves the type at TYPE_UNKNOWN, so it gets the default page below.
            default:
        }
        // Reached for unknown actions and for a url action whose parameter failed. It is not
        // reached after the early return for a missing "a".
        if (result.type == TYPE_UNKNOWN) {
            Log.e(TAG, "parse action error, will open default url");
            String url = "http://www.tutoring.example";
            result.intent = WebViewWithJockeyActivity.createIntent(context, url, "", "");
        }
        return result;
    }
}
