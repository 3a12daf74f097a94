/*
 * Opens the review list by parsing the comment_list action link, answers the first review on
 * ReplyEvaluateActivity and passes the reply screen's result back by hand. It then deletes the
 * second review through its confirmation dialog. The h1200dp qualifier gives a tall screen, so
 * both reviews can be on screen at once for the shows checks.
 */
package com.dralania.org.sales;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.dralania.org.R;
import com.dralania.org.action.ActionUtils;
import com.dralania.org.activity.evaluate.EvaluateListActivity;
import com.dralania.org.activity.evaluate.ReplyEvaluateActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import standin.StandInServer;

/** Job 51: a review is answered from the review list, another one deleted. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class EvaluateTest extends SalesTestBase {

    @Test
    public void reviewIsAnsweredAndDeleted() throws Exception {
        Intent intent = ActionUtils.parseActionIntent(RuntimeEnvironment.getApplication(), "bjhlorg://o.c?a=comment_list").intent;
        final EvaluateListActivity list = open(EvaluateListActivity.class, intent);
        waitFor(() -> shows(list, "老师很耐心") && shows(list, "孩子进步很快"));
        // The list's first content request is sent with type 0.
        assertEquals("0", last("/service/getCommentContent.do").params.get("type"));
        assertTrue(shows(list, "100%"));
        assertTrue(shows(list, "2条"));
        assertTrue(shows(list, "好评"));

        // the answer, written on the reply screen
        click(list, "回复");
        ShadowActivity.IntentForResult reply = shadowOf(list).getNextStartedActivityForResult();
        final ReplyEvaluateActivity answer = open(ReplyEvaluateActivity.class, reply.intent);
        EditText content = (EditText) answer.findViewById(R.id.activity_reply_evaluate_content);
        content.setText("谢谢您的评价");
        // The short answer leaves send disabled; only the longer text lets the click go through.
        assertFalse(answer.findViewById(R.id.activity_reply_evaluate_send).isEnabled());
        content.setText("谢谢您的评价，我们会继续用心教好每一节课");
        answer.findViewById(R.id.activity_reply_evaluate_send).performClick();
        StandInServer.Request sent = request("/service/repStuComment.do");
        assertEquals("11", sent.params.get("comment_id"));
        assertEquals("谢谢您的评价，我们会继续用心教好每一节课", sent.params.get("info"));
        waitFor(answer::isFinishing);
        // Results do not pass between activities on their own here, so the reply screen's result
        // code and intent are handed to the list, which then shows the answer and drops its 回复
        // button.
        shadowOf(list).receiveResult(reply.intent, shadowOf(answer).getResultCode(), shadowOf(answer).getResultIntent());
        idle();
        assertTrue(shows(list, "机构回应: 谢谢您的评价，我们会继续用心教好每一节课"));
        assertFalse(shows(list, "回复"));

        // the other review, deleted after the question
        click(list, "删除");
        clickDialog("确定");
        // The delete removes comment 12, the second review, while the answered one stays.
        assertEquals("12", request("/service/delInviteComment.do").params.get("comment_id"));
        waitFor(() -> !shows(list, "孩子进步很快"));
        assertTrue(shows(list, "老师很耐心"));
    }
}
