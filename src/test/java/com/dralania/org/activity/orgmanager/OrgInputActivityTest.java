package com.dralania.org.activity.orgmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.dralania.org.OrgTestBase;
import com.dralania.org.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The short name and the one-line summary of the institution, as the basic-info screen opens their editor. */
@RunWith(RobolectricTestRunner.class)
public class OrgInputActivityTest extends OrgTestBase {

    private static OrgInputActivity editor(int type, int id, String input) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrgInputActivity.class)
                .putExtra("type", type).putExtra("id", id).putExtra("input", input);
        return open(OrgInputActivity.class, intent);
    }

    private static void save(OrgInputActivity editor, String text) {
        ((EditText) editor.findViewById(R.id.activity_org_input_input)).setText(text);
        editor.findViewById(R.id.activity_org_input_btn).performClick();
    }

    @Test
    public void shortNameAndSummaryAreSaved() throws Exception {
        final OrgInputActivity name = editor(OrgInputActivity.TYPE_NAME, 12, "小树");
        assertEquals("小树", text(name, R.id.activity_org_input_input));
        save(name, "  ");
        assertEquals("请输入机构名称!", toast());
        assertNull(last("/service/updateShortName.do"));
        save(name, " 小树编程 ");
        assertEquals("小树编程", request("/service/updateShortName.do").params.get("shortName"));
        assertEquals("12", last("/service/updateShortName.do").params.get("id"));
        waitFor(name::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(name).getResultCode());
        assertEquals("小树编程", shadowOf(name).getResultIntent().getStringExtra("content"));

        final OrgInputActivity summary = editor(OrgInputActivity.TYPE_SUMMARY, 13, null);
        save(summary, "专注少儿编程十年，小班教学");
        assertEquals("专注少儿编程十年，小班教学", request("/service/updateSummery.do").params.get("summery"));
        waitFor(summary::isFinishing);
        assertEquals("一句话简介设置成功!", toast());
    }
}
