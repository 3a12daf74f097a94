/*
 * Opens three screens directly, since no other screen starts them, and checks the main behaviour
 * of each. The 400-number screen's add button starts the number editor. TestActivity's popup lists
 * provinces, then the tapped province's cities, then the chosen city. The QR dialog saves its
 * image to the media store after a long press and confirmation, and dismisses itself when its
 * container is tapped. The city test replaces both responses with two entries each, so that child
 * counts and row positions can be asserted.
 */
package com.dralania.org.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dralania.common.app.views.abslistview.AbsListView;
import com.dralania.org.OrgTestBase;
import com.dralania.org.R;
import com.dralania.org.views.WeishiQrCodeDialogFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** The screens that nothing opens: the 400 number, the city-picker debug screen, the QR code dialog. */
@RunWith(RobolectricTestRunner.class)
public class UncalledScreensTest extends OrgTestBase {

    @Test
    public void telephone400AddOpensTheNumberEditor() {
        OrgTelephone400Activity phone400 = open(OrgTelephone400Activity.class,
                new Intent(RuntimeEnvironment.getApplication(), OrgTelephone400Activity.class));
        phone400.findViewById(R.id.org_telephone_400_add_tv).performClick();
        openNext(phone400, OrgTelephoneActivity.class);
    }

    @Test
    public void cityPickerListsProvincesThenTheTappedProvincesCities() throws Exception {
        server.put("/service/getProvince.do", "{\"code\":0,\"msg\":\"\",\"data\":{\"list\":["
                + "{\"id\":11,\"name\":\"北京\",\"level\":1},{\"id\":44,\"name\":\"广东\",\"level\":1}]}}");
        server.put("/service/getCityByPid.do", "{\"code\":0,\"msg\":\"\",\"data\":{\"list\":["
                + "{\"id\":4401,\"name\":\"广州\",\"level\":2},{\"id\":4403,\"name\":\"深圳\",\"level\":2}]}}");
        // The phone-state permission is granted before TestActivity is created.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        final TestActivity test = open(TestActivity.class, new Intent(RuntimeEnvironment.getApplication(), TestActivity.class));
        // initPopupWindowView fills the private mPopupWindow field, which is read by reflection
        // and shown at the bottom so its lists lay out.
        test.initPopupWindowView();
        PopupWindow popup = ReflectionHelpers.getField(test, "mPopupWindow");
        popup.showAtLocation(test.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        final RecyclerView provinces = list(popup, R.id.test_popview_lv_1st);
        final RecyclerView cities = list(popup, R.id.test_popview_lv_2nd);
        // The province list fills from the two-entry response.
        waitFor(() -> provinces.getChildCount() == 2);

        // The second row is the province with id 44, so the city request must carry area_id 44.
        provinces.getChildAt(1).performClick();
        assertEquals("44", request("/service/getCityByPid.do").params.get("area_id"));
        waitFor(() -> cities.getChildCount() == 2);
        assertEquals("深圳", name(cities, 1));
        cities.getChildAt(1).performClick();
        // The third list holds the city just chosen, one row.
        final RecyclerView chosen = list(popup, R.id.test_popview_lv_3rd);
        waitFor(() -> chosen.getChildCount() == 1);
        chosen.getChildAt(0).performClick();
        // Choosing writes the city's name into the test button and closes the popup.
        assertEquals("城市名字:深圳", text(test, R.id.test_button));
        assertFalse(popup.isShowing());
    }

    @Test
    public void qrCodeIsSavedToThePicturesOnALongPress() {
        // Saving the image needs mounted external storage.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        WeishiQrCodeDialogFragment dialog = WeishiQrCodeDialogFragment.newInstance(host);
        dialog.show(host.getSupportFragmentManager(), "qr");
        // Idling runs the pending fragment transaction so the dialog's view exists.
        shadowOf(Looper.getMainLooper()).idle();
        // performLongClick returns true only when a listener handled the press.
        assertTrue(dialog.getView().findViewById(R.id.img_qr_code).performLongClick());
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("保存成功", toast());
        // Exactly one insert into the content resolver means the image was registered once.
        assertEquals(1, shadowOf(host.getContentResolver()).getInsertStatements().size());

        // Tapping the container dismisses the dialog, after which it is no longer added.
        dialog.getView().findViewById(R.id.container_layout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isAdded());
    }

    /**
     * The custom AbsListView wraps a RecyclerView, whose child rows are what the test counts and
     * taps.
     */
    private static RecyclerView list(PopupWindow popup, int id) {
        return ((AbsListView) popup.getContentView().findViewById(id)).getRecyclerView();
    }

    /**
     * Reads the city name from a row that is already laid out; the row index is a child position,
     * not an adapter position.
     */
    private static String name(RecyclerView list, int row) {
        return ((TextView) list.getChildAt(row).findViewById(R.id.item_city_list_tv_name)).getText().toString();
    }
}
