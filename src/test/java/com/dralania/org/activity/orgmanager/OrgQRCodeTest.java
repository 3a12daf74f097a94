/*
 * Checks the institution QR screen: once the pager has its adapter, both tab images are decoded
 * and must hold the home page URL. The picture tab also shows the institution name. Tapping the
 * simple tab moves the pager to page 1, and saving from it reports a saved toast.
 */
package com.dralania.org.activity.orgmanager;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;

import com.dralania.org.OrgTestBase;
import com.dralania.org.R;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

/** The institution's QR code: both tabs draw the home page URL, and the picture is saved to the album. */
@RunWith(RobolectricTestRunner.class)
public class OrgQRCodeTest extends OrgTestBase {

    /** The text of the QR code the image view shows. */
    public static String decode(ImageView view) throws Exception {
        // The view must hold a BitmapDrawable, otherwise the cast throws. Pixels are copied row by
        // row, with the width as stride, into ARGB ints for a luminance source.
        Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        // The PURE_BARCODE hint tells the reader the image holds only an upright code with no
        // surrounding content, so it decodes the whole bitmap directly; a blank or partial image
        // throws.
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels))),
                Collections.singletonMap(DecodeHintType.PURE_BARCODE, Boolean.TRUE)).getText();
    }

    @Test
    public void bothTabsShowTheHomePageAndSaveIt() throws Exception {
        final OrgQRCodeActivity qr = open(OrgQRCodeActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), OrgQRCodeActivity.class));
        // The pages exist only after the adapter is set, so the image views are looked up after
        // this wait.
        waitFor(() -> ((ViewPager) qr.findViewById(R.id.activity_org_qrcode_viewpager)).getAdapter() != null);
        // Both tab views are reached through the activity, because the pager keeps the page next
        // to the current one attached.
        final ImageView pic = (ImageView) qr.findViewById(R.id.fragment_pic_qr_img_qr);
        final ImageView simple = (ImageView) qr.findViewById(R.id.fragment_simple_qr_img_qr);
        waitFor(() -> pic.getDrawable() != null && simple.getDrawable() != null);
        assertEquals(HOME_PAGE, decode(pic));
        assertEquals(HOME_PAGE, decode(simple));
        assertEquals("小树机构", text(qr, R.id.fragment_pic_qr_txt_name));

        qr.findViewById(R.id.activity_org_qrcode_rl_simpleQr).performClick();
        // The simple tab maps to page index 1.
        assertEquals(1, ((ViewPager) qr.findViewById(R.id.activity_org_qrcode_viewpager)).getCurrentItem());
        qr.findViewById(R.id.fragment_simple_qr_btn_saveQr).performClick();
        assertEquals("已保存到相册", toast());
    }
}
