/*
 * Walks a newly registered account from RegisterSuccessActivity through CreateOrgActivity, using
 * the server data under /standin/account and a location given through system properties. The flow
 * types a name, picks a subject from a CommonDialog list and takes an address back from
 * GetAddressNewActivity. It then checks every field posted to "/app/orginfo/save.do" and that the
 * account's user name becomes the institution's name. The last screens are
 * AuthenticationResultActivity, whose home button starts MainActivity. Each step waits with settle
 * on the screen or the request log, because requests are answered asynchronously.
 */
package com.dralania.org.activity.register;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dralania.org.App;
import com.dralania.org.R;
import com.dralania.org.StandInTestBase;
import com.dralania.org.activity.MainActivity;
import com.dralania.org.activity.authentication.AuthenticationResultActivity;
import com.dralania.org.api.model.LoginModel;
import com.dralania.org.dialog.CommonDialog;
import com.dralania.org.dialog.LoadingDialog;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;

import standin.StandInServer;

/** Creating the institution after registering: name, subject, a map address, then the main screen. */
@RunWith(RobolectricTestRunner.class)
public class CreateOrgActivityTest extends StandInTestBase {

    @BeforeClass
    public static void startStandIn() throws Exception {
        // The server must be running before the properties below are set and before any test opens
        // a screen.
        startStandIn(new File(CreateOrgActivityTest.class.getResource("/standin/account").toURI()));
        System.setProperty("standin.location", "39.9087,116.3975");
        // The comma-separated address parts come back joined without commas on the create screen,
        // and "district" and "address" are later sent as separate fields.
        System.setProperty("standin.address", "北京市,北京市,东城区,东长安街,1号");
    }

    /** Closes the screens the test opened and ends the session it left, and with it the IM engine's tasks. */
    @Override
    @After
    public void closeScreens() {
        super.closeScreens();
        App.getInstance().logout();
        // Runs what logout posted to the main looper now, so none of it reaches the next test.
        ShadowLooper.idleMainLooper();
    }

    @AfterClass
    public static void stopStandIn() {
        // Both properties are cleared before the server stops so that later test classes do not
        // inherit this location.
        System.clearProperty("standin.location");
        System.clearProperty("standin.address");
        StandInTestBase.stopStandIn();
    }

    @Test
    public void institutionIsCreatedAndTheMainScreenOpens() throws Exception {
        LoginModel.Result account = account(2009, null);
        account.auth_token = "new-tok";
        login(account);
        // The screens below need a logged-in App, so the test waits until the login has taken
        // effect.
        settle(() -> App.getInstance().isLogin());

        RegisterSuccessActivity success = open(RegisterSuccessActivity.class, null);
        success.findViewById(R.id.create_org_btn).performClick();
        final CreateOrgActivity create = open(CreateOrgActivity.class,
                shadowOf(success).getNextStartedActivity());
        // Both conditions matter: the subject list must have been requested and its loading dialog
        // closed, or the subject dialog could open without data.
        settle(() -> server.lastRequest("/api/getSubjectList.do") != null && !LoadingDialog.getInstance().isShowing());

        ((EditText) create.findViewById(R.id.edit_org_name)).setText("星光艺校");
        create.findViewById(R.id.layout_org_work_choice).performClick();
        // The subject dialog is a CommonDialog fragment added under the tag "CreateOrgActivity".
        settle(() -> create.getSupportFragmentManager().findFragmentByTag("CreateOrgActivity") instanceof CommonDialog);
        CommonDialog subjects = (CommonDialog) create.getSupportFragmentManager().findFragmentByTag("CreateOrgActivity");
        ListView list = (ListView) subjects.getView().findViewById(R.id.dialog_common_list);
        // Row 1 is "艺术培训", which is later sent as subjectId "976".
        list.performItemClick(list.getChildAt(1), 1, 1);
        assertEquals("艺术培训", ((TextView) create.findViewById(R.id.org_work_choice)).getText().toString());

        create.findViewById(R.id.layout_org_address).performClick();
        Intent pick = shadowOf(create).getNextStartedActivity();
        final GetAddressNewActivity address = open(GetAddressNewActivity.class, pick);
        final TextView shown = (TextView) address.findViewById(R.id.activity_select_address_et);
        // The address screen fills its text field once the location is resolved; clicking the
        // location icon before that would return an empty address.
        settle(() -> shown.getText().length() > 0);
        address.findViewById(R.id.activity_select_address_iv_location).performClick();
        // The address screen's result is delivered as the answer to the request that opened it.
        shadowOf(create).receiveResult(pick, Activity.RESULT_OK, shadowOf(address).getResultIntent());
        assertEquals("北京市北京市东城区东长安街1号", ((TextView) create.findViewById(R.id.org_work_address)).getText().toString());

        create.findViewById(R.id.create_org_btn_fast).performClick();
        // The create screen finishes only after the save request has been answered, so the request
        // log can be read after this wait.
        settle(create::isFinishing);
        StandInServer.Request sent = server.lastRequest("/app/orginfo/save.do");
        assertEquals("星光艺校", sent.params.get("shortName"));
        assertEquals("976", sent.params.get("subjectId"));
        assertEquals("东城区", sent.params.get("district"));
        assertEquals("东长安街", sent.params.get("address"));
        assertEquals("39.9087", sent.params.get("latitude"));
        // The saved short name also becomes the logged-in user's name.
        assertEquals("星光艺校", App.getInstance().getUserName());

        Intent result = shadowOf(create).getNextStartedActivity();
        assertEquals(AuthenticationResultActivity.class.getName(), result.getComponent().getClassName());
        AuthenticationResultActivity done = open(AuthenticationResultActivity.class, result);
        done.findViewById(R.id.fragment_create_complete_home).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(done).getNextStartedActivity().getComponent().getClassName());
    }
}
