package scratch;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;

import com.dralania.org.R;
import com.dralania.org.activity.CropImageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class CropScratchTest {
    public static class Media extends android.content.ContentProvider {
        public boolean onCreate() { return true; }
        public android.database.Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        public String getType(Uri u) { return null; }
        public Uri insert(Uri u, android.content.ContentValues v) { return null; }
        public int delete(Uri u, String s, String[] a) { return 0; }
        public int update(Uri u, android.content.ContentValues v, String s, String[] a) { return 0; }
        public android.os.Bundle call(String method, String arg, android.os.Bundle extras) {
            android.os.Bundle b = new android.os.Bundle();
            b.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/1"));
            return b;
        }
    }

    @Test
    public void crop() throws Exception {
        Robolectric.setupContentProvider(Media.class, "media");
        File dir = RuntimeEnvironment.getApplication().getCacheDir();
        File src = new File(dir, "src.png");
        Bitmap b = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.RED);
        FileOutputStream out = new FileOutputStream(src);
        b.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("src size " + src.length());
        File dst = new File(dir, "dst.jpg");
        Intent i = CropImageActivity.createIntent(RuntimeEnvironment.getApplication(), dst.getAbsolutePath(), true, true);
        ActivityController<CropImageActivity> c = Robolectric.buildActivity(CropImageActivity.class, i).setup();
        CropImageActivity a = c.get();
        ShadowActivity sa = shadowOf(a);
        ShadowActivity.IntentForResult ifr = sa.getNextStartedActivityForResult();
        System.out.println("started " + ifr.intent);
        sa.receiveResult(ifr.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(src)));
        ShadowLooper.idleMainLooper();
        a.findViewById(R.id.crop_image_btn_ok).performClick();
        for (int k = 0; k < 100 && !a.isFinishing(); k++) { ShadowLooper.idleMainLooper(); Thread.sleep(10); }
        System.out.println("finishing " + a.isFinishing() + " result " + sa.getResultCode() + " " + sa.getResultIntent());
        System.out.println("dst " + dst.exists() + " " + dst.length());
        Bitmap r = BitmapFactory.decodeFile(dst.getAbsolutePath());
        System.out.println("dst bmp " + (r == null ? null : r.getWidth() + "x" + r.getHeight()));
    }
}
