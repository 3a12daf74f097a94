/*
 * Checks that ActionUtils.parseActionIntent maps each a= command of a dralaniaorg scheme URL to
 * its type, target activity and extras. The parse helper wraps a query string in a fixed scheme
 * URL, and assertScreen compares the result's type and the class name of the intent's component.
 * Commands that carry data also have their intent extras or parsed params checked, including
 * percent-decoded values.
 */
package com.dralania.org.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.content.Intent;

import com.baijiahulian.hermes.IMConstants;
import com.dralania.org.activity.ConfirmClassTimeActivity;
import com.dralania.org.activity.RecommendStudentInfoActivity;
import com.dralania.org.activity.ShareActivity;
import com.dralania.org.activity.StudentFromDetailActivity;
import com.dralania.org.activity.SystemMessageV2Activity;
import com.dralania.org.activity.WebViewWithJockeyActivity;
import com.dralania.org.activity.authentication.AuthenticationResultActivity;
import com.dralania.org.activity.sms.SmsCenterActivity;
import com.dralania.org.api.Constants;
import com.dralania.org.api.model.ShareContentModel;
import com.dralania.org.activity.evaluate.EvaluateListActivity;
import com.dralania.org.im.IMChatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 57: each a= command of a scheme URL gives its screen's intent. */
@RunWith(RobolectricTestRunner.class)
public class ActionUtilsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    private ActionUtils.ParseResult parse(String query) {
        // Only the query part varies; host and scheme are the same for every case.
        return ActionUtils.parseActionIntent(context, "dralaniaorg://o.c?" + query);
    }

    private static void assertScreen(ActionUtils.ParseResult result, int type, Class<?> screen) {
        assertEquals(type, result.type);
        // Compares class names, since the intent's component holds the target as a class name.
        assertEquals(screen.getName(), result.intent.getComponent().getClassName());
    }

    @Test
    public void eachActionGivesItsScreen() {
        ActionUtils.ParseResult chat = parse("a=org_msg_detail&c_id=1203&c_role=2");
        assertScreen(chat, ActionUtils.TYPE_CHAT, IMChatActivity.class);
        assertEquals(1203L, chat.intent.getLongExtra("USER_ID", 0));
        // c_role=2 is expected to map to the student role; with no group_id the params report a
        // group id of -1.
        assertEquals(IMConstants.IMMessageUserRole.STUDENT, ((ActionUtils.MsgParam) chat.params).userRole);
        assertEquals(-1L, ((ActionUtils.MsgParam) chat.params).groupId);

        ActionUtils.ParseResult group = parse("a=org_msg_detail&group_id=77");
        assertScreen(group, ActionUtils.TYPE_CHAT, IMChatActivity.class);
        // With a group_id, the group chat id goes in GROUP_ID, and the same chat screen opens.
        assertEquals(77L, group.intent.getLongExtra("GROUP_ID", 0));

        ActionUtils.ParseResult order = parse("a=org_order_detail&p_id=P9&t_id=12");
        assertScreen(order, ActionUtils.TYPE_SCHEME_URL, WebViewWithJockeyActivity.class);
        // The order page URL is expected to be built by Constants.gotoOrderDetail from p_id and
        // t_id, with t_id parsed to a number.
        assertEquals(Constants.gotoOrderDetail("P9", 12), order.intent.getStringExtra("url"));

        assertScreen(parse("a=org_system_msg"), ActionUtils.TYPE_SYSTEM_MSG, SystemMessageV2Activity.class);
        assertScreen(parse("a=org_sms_center"), ActionUtils.TYPE_SMS_CENTER, SmsCenterActivity.class);
        assertScreen(parse("a=org_certificate"), ActionUtils.TYPE_SCHEME_URL, AuthenticationResultActivity.class);
        assertScreen(parse("a=org_recommend_student"), ActionUtils.TYPE_RECOMMEND_STUDENT, RecommendStudentInfoActivity.class);

        ActionUtils.ParseResult url = parse("a=url&url=http%3A%2F%2Fm.example%2Fp%3Fx%3D1");
        assertScreen(url, ActionUtils.TYPE_OPEN_URL, WebViewWithJockeyActivity.class);
        // The url parameter arrives percent-decoded, including its own query part.
        assertEquals("http://m.example/p?x=1", url.intent.getStringExtra("url"));

        ActionUtils.ParseResult source = parse("a=org_student_source&source_key=k1");
        assertScreen(source, ActionUtils.TYPE_SCHEME_URL, StudentFromDetailActivity.class);
        // The source key travels under an extra named after the screen's simple class name.
        assertEquals("k1", source.intent.getStringExtra(StudentFromDetailActivity.class.getSimpleName()));

        assertScreen(parse("a=comment_list"), ActionUtils.TYPE_SCHEME_URL, EvaluateListActivity.class);
        // These two types are compared by their number, since the test names no constant for them.
        assertScreen(parse("a=org_reduce_course_time"), 8, ConfirmClassTimeActivity.class);

        ActionUtils.ParseResult coupon = parse("a=org_coupon");
        assertScreen(coupon, 7, WebViewWithJockeyActivity.class);
        assertEquals(Constants.goToCouponList("list"), coupon.intent.getStringExtra("url"));

        ActionUtils.ParseResult share = parse("a=share&url=http%3A%2F%2Fm.example%2Fs&title=T&content=%E5%A5%BD&pic=http%3A%2F%2Fm.example%2F1.png");
        assertScreen(share, ActionUtils.TYPE_SHARE, ShareActivity.class);
        ShareContentModel model = null;
        // The share model's extra key is not known here, so every extra is scanned for a
        // ShareContentModel; model stays null if none is found.
        for (String key : share.intent.getExtras().keySet()) {
            if (share.intent.getExtras().get(key) instanceof ShareContentModel) {
                model = (ShareContentModel) share.intent.getExtras().get(key);
            }
        }
        // One command fills each share channel: the URL lands on the WeChat friend entry, the
        // content on SMS and the picture on QQ, with percent-encoded values decoded.
        assertEquals("http://m.example/s", model.data.weixin_friend.url);
        assertEquals("好", model.data.sms.content);
        assertEquals("http://m.example/1.png", model.data.qq.pic);
    }

    @Test
    public void messageListCommandGivesNoIntentAndUnknownOnesTheDefaultPage() {
        ActionUtils.ParseResult list = parse("a=org_msg_list");
        assertEquals(ActionUtils.TYPE_SCHEME_URL, list.type);
        // The message list command is typed but yields no intent, so callers must expect null.
        assertNull(list.intent);

        ActionUtils.ParseResult unknown = parse("a=no_such_thing");
        assertScreen(unknown, ActionUtils.TYPE_UNKNOWN, WebViewWithJockeyActivity.class);
        // An unrecognised command still opens the web view, on a fixed default page.
        assertEquals("http://www.tutoring.example", unknown.intent.getStringExtra("url"));

        ActionUtils.ParseResult none = parse("b=1");
        // A query with no a parameter is unknown too, but unlike an unrecognised command it yields
        // no intent.
        assertEquals(ActionUtils.TYPE_UNKNOWN, none.type);
        assertNull(none.intent);
    }
}
