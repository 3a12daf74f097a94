/*
 * Drives the institution certification screens end to end under Robolectric. A first state answer
 * brings up an editable SchoolFragment in AuthenticationResultActivity. The test then fills and
 * commits that form, attaches a certificate image through the crop screen, and checks the save
 * request and the waiting screen that replaces the form. A second test recreates the activity and
 * counts its AuthenticationFragment instances. Each test sets the state answer before any activity
 * is built.
 */
package com.dralania.org.activity.authentication;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dralania.org.OrgTestBase;
import com.dralania.org.R;
import com.dralania.org.activity.photo.RectangleImageActivity;
import com.dralania.org.utils.ActivityJumper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;

/** Certification: offered after creating the institution, the form for an uncertified institution, sent with its certificate, then the state the server gives. */
@RunWith(RobolectricTestRunner.class)
public class AuthenticationResultActivityTest extends OrgTestBase {

    /**
     * Path of the state query: both tests first answer it with orgType 0 and auditStatus 0, and
     * the first test swaps in orgType 3 before its final commit.
     */
    private static final String STATE = "/app/orgInfo/getIdInfo.do";

    @Test
    public void formIsSentAndTheReviewStateShown() throws Exception {
        // Set before the first activity is built, so nothing opened below sees an older answer.
        server.put(STATE, "{\"code\":0,\"msg\":\"\",\"data\":{\"orgType\":0,\"auditStatus\":0}}");
        // a newly created institution is offered the certification
        Activity createOrg = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityJumper.intoAuthenticationResult(createOrg, false, false);
        AuthenticationResultActivity created = openNext(createOrg, AuthenticationResultActivity.class);
        // The completion page shows the institution's name after a label prefix, before
        // certification is offered.
        assertEquals("机构名称：小树机构", text(created, R.id.fragment_create_complete_name));
        created.findViewById(R.id.fragment_create_complete_authentication).performClick();
        // Clicking the certification button opens a second AuthenticationResultActivity, so the
        // same class serves both the completion page and the form.
        final AuthenticationResultActivity result = openNext(created, AuthenticationResultActivity.class);
        // The form may not be attached yet, so find can return null until it is; edit state is
        // awaited so the fields are writable before any text is set.
        waitFor(() -> find(result, SchoolFragment.class) != null && find(result, SchoolFragment.class).isEditState());
        final SchoolFragment school = find(result, SchoolFragment.class);
        View form = school.getView();
        ((EditText) form.findViewById(R.id.fragment_authentication_company_name)).setText("小树培训学校");
        ((EditText) form.findViewById(R.id.fragment_authentication_real_name)).setText("李木");
        // The first certificate type in the dialog is chosen here; the save request later reports
        // it as schLicenseType "1", so dialog index 0 is sent as 1.
        form.findViewById(R.id.fragment_authentication_certificates_type).performClick();
        tapDialogButton(0);
        ((EditText) form.findViewById(R.id.fragment_authentication_certificates_number)).setText("XK2016001");
        // A commit without a certificate image is refused with a toast asking for the photo, and
        // no save is expected at this point.
        form.findViewById(R.id.fragment_authentication_action_commit).performClick();
        assertEquals("请上传证件照片", toast());

        // The upload area opens a choice dialog whose first button starts RectangleImageActivity;
        // its intent is only captured, not run.
        form.findViewById(R.id.fragment_authentication_certificate_image_upload_layout).performClick();
        tapDialogButton(0);
        Intent camera = shadowOf(result).getNextStartedActivity();
        assertEquals(RectangleImageActivity.class.getName(), camera.getComponent().getClassName());
        String cropped = new File(OrgTestBase.class.getResource("/standin/org/files/card.png").toURI()).getPath();
        // The cropped file's path is handed back under the extra img_croped, as the crop screen
        // would return it.
        shadowOf(result).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("img_croped", cropped));
        // The upload request is awaited, then the test waits until the tip over the image is gone
        // before committing again.
        request("/fupload.do");
        waitFor(() -> form.findViewById(R.id.fragment_authentication_certificate_image_tip).getVisibility() == View.GONE);

        // The next state answer must be in place before the commit, because the waiting screen
        // shown after saving is checked for the label that orgType 3 gives.
        server.put(STATE, "{\"code\":0,\"msg\":\"\",\"data\":{\"orgType\":3,\"auditStatus\":0,\"shortName\":\"小树机构\"}}");
        form.findViewById(R.id.fragment_authentication_action_commit).performClick();
        // The save carries orgType 3 for the school form, the licence number typed above and type
        // 1 for the first dialog choice.
        assertEquals("3", request("/app/orgInfo/saveIdInfo.do").params.get("orgType"));
        assertEquals("XK2016001", last("/app/orgInfo/saveIdInfo.do").params.get("schLicense"));
        assertEquals("1", last("/app/orgInfo/saveIdInfo.do").params.get("schLicenseType"));
        // The view must exist before its org type label is read; with orgType 3 the label reads
        // school certification.
        waitFor(() -> find(result, WaitFragment.class) != null && find(result, WaitFragment.class).getView() != null);
        View wait = find(result, WaitFragment.class).getView();
        assertEquals("学校认证", ((TextView) wait.findViewById(R.id.fragment_wait_org_type)).getText().toString());
    }

    @Test
    public void theFormComesBackAfterARotation() throws Exception {
        server.put(STATE, "{\"code\":0,\"msg\":\"\",\"data\":{\"orgType\":0,\"auditStatus\":0}}");
        // Launched directly with is_query_state set, without going through the completion page.
        Intent query = new Intent(RuntimeEnvironment.getApplication(), AuthenticationResultActivity.class).putExtra("is_query_state", true);
        ActivityController<AuthenticationResultActivity> controller = Robolectric.buildActivity(AuthenticationResultActivity.class, query).setup();
        waitFor(() -> find(controller.get(), SchoolFragment.class) != null);
        // recreate runs the destroy-and-restore cycle of a configuration change such as a
        // rotation, so fragments come back from saved state.
        controller.recreate();
        final AuthenticationResultActivity again = controller.get();
        waitFor(() -> find(again, SchoolFragment.class) != null && find(again, SchoolFragment.class).getView() != null);
        // Only the activity's top-level fragments are counted; a count of exactly one means no
        // second AuthenticationFragment was added next to the restored one.
        assertEquals(1, again.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof AuthenticationFragment).count());
        // Runs the rest of the lifecycle so the recreated activity does not outlive the test.
        controller.pause().stop().destroy();
    }

    /**
     * Starts the search at the activity's support fragment manager.
     */
    private static <T extends Fragment> T find(AuthenticationResultActivity activity, Class<T> cls) {
        return find(activity.getSupportFragmentManager(), cls);
    }

    /** Looks through the manager and the managers of its fragments (the pager pages live in one). */
    private static <T extends Fragment> T find(android.support.v4.app.FragmentManager fm, Class<T> cls) {
        for (Fragment f : fm.getFragments()) {
            if (cls.isInstance(f)) {
                return cls.cast(f);
            }
            // Depth first: a fragment is matched before its children, and the first match in
            // manager order wins. Child managers are read only from added fragments.
            T inner = f.isAdded() ? find(f.getChildFragmentManager(), cls) : null;
            if (inner != null) {
                return inner;
            }
        }
        // Null when nothing matches at any depth, which the waitFor conditions treat as not ready
        // yet.
        return null;
    }
}
