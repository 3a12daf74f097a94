/*
 * Walks the institution's basic-info screen against served data. It checks the loaded values,
 * rejects a blank short name, saves a new short name and a summary through the input editor, and
 * replaces the logo through an intercepted crop screen. Last, it checks that the album row leads
 * to the photo screen. Because the screens run separately under Robolectric, the editor's result
 * is handed back to the basic screen by hand.
 */
package com.dralania.org.activity.orgmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.dralania.org.OrgTestBase;
import com.dralania.org.R;
import com.dralania.org.activity.CropImageActivity;
import com.dralania.org.activity.photo.MyPhotoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

/**
 * The institution's basic information: what the server holds, the short name and the summary
 * through their editor, a new logo through the crop screen, and the way to the album.
 */
@RunWith(RobolectricTestRunner.class)
public class OrgBasicInfoActivityTest extends OrgTestBase {

    /** Opens the editor the row starts, types and saves, and hands its answer back to the screen. */
    private static OrgInputActivity edit(OrgBasicInfoActivity basic, int row, String typed) throws Exception {
        // The request intent is peeked, not taken, so it stays queued for opening the editor and
        // can later be used to deliver the editor's result.
        basic.findViewById(row).performClick();
        Intent request = shadowOf(basic).peekNextStartedActivityForResult().intent;
        final OrgInputActivity editor = openNext(basic, OrgInputActivity.class);
        ((EditText) editor.findViewById(R.id.activity_org_input_input)).setText(typed);
        editor.findViewById(R.id.activity_org_input_btn).performClick();
        // Input that trims to empty, such as " ", is refused by the editor, which stays open and
        // produces no result. In that case nothing is handed back, and the caller must finish the
        // editor itself.
        if (!typed.trim().isEmpty()) {
            waitFor(editor::isFinishing);
            // Robolectric does not carry a result from one activity to another, so the editor's
            // code and intent are passed to the basic screen explicitly.
            shadowOf(basic).receiveResult(request, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        }
        return editor;
    }

    @Test
    public void namesAreSavedAndANewLogoIsUploaded() throws Exception {
        final OrgBasicInfoActivity basic = open(OrgBasicInfoActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), OrgBasicInfoActivity.class));
        // Every field comes from an asynchronous load, so the first check waits and the rest can
        // read directly.
        waitFor(() -> "小树机构".equals(text(basic, R.id.activity_org_basic_info_name)));
        assertEquals("审核被拒", text(basic, R.id.activity_org_basic_info_introduce));
        assertEquals("2", text(basic, R.id.activity_org_basic_info_album_num));
        assertEquals("已录制", text(basic, R.id.activity_org_basic_info_record));

        OrgInputActivity empty = edit(basic, R.id.activity_org_basic_info_name_enter, " ");
        assertEquals("请输入机构名称!", toast());
        assertNull(last("/service/updateShortName.do"));
        // The refused editor stays open, so it is finished here; the next tap then opens a fresh
        // one.
        empty.finish();
        edit(basic, R.id.activity_org_basic_info_name_enter, "小树编程");
        assertEquals("小树编程", request("/service/updateShortName.do").params.get("shortName"));
        // The id "12" is the institution id from the served data, not anything the test typed.
        assertEquals("12", last("/service/updateShortName.do").params.get("id"));
        assertEquals("小树编程", text(basic, R.id.activity_org_basic_info_name));
        OrgInputActivity summary = edit(basic, R.id.activity_org_basic_info_summery_enter, "专注少儿编程十年，小班教学");
        // The editor's hint shows the rejection reason from the served data, prefixed the way the
        // screen builds it.
        assertEquals("审核被拒(原因): 含联系方式", text(summary, R.id.activity_org_input_hint));
        assertEquals("专注少儿编程十年，小班教学", request("/service/updateSummery.do").params.get("summery"));
        // Once a summary is saved, the row shows a set marker instead of the audit text it showed
        // at load.
        assertEquals("已设置", text(basic, R.id.activity_org_basic_info_introduce));

        basic.findViewById(R.id.activity_org_manager_org_info).performClick();
        Intent crop = shadowOf(basic).getNextStartedActivity();
        assertEquals(CropImageActivity.class.getName(), crop.getComponent().getClassName());
        // A real PNG is copied to the path the crop intent names. The result carries a null
        // intent, so the screen finds the image only through that path.
        Files.copy(new File(OrgTestBase.class.getResource("/standin/org/files/card.png").toURI()).toPath(),
                new File(crop.getStringExtra("path")).toPath());
        shadowOf(basic).receiveResult(crop, Activity.RESULT_OK, null);
        assertEquals(1, request("/fupload.do").files.size());
        // The logo save sends id "5", distinct from the institution id "12" used by the name
        // update.
        assertEquals("5", request("/service/uploadLogo.do").params.get("id"));

        basic.findViewById(R.id.activity_org_basic_info_album_enter).performClick();
        assertEquals(MyPhotoActivity.class.getName(), shadowOf(basic).getNextStartedActivity().getComponent().getClassName());
    }
}
