/*
 * Shows a QR code built from the domain URL in the launch intent, together with an icon image and
 * a name taken from the same intent. The QR image is drawn only after the first layout pass, when
 * the target ImageView has been measured, and the icon view is made visible at that moment.
 */
package com.dralania.org.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import com.baijiahulian.common.image.CommonImageView;
import com.baijiahulian.common.image.ImageLoader;
import com.dralania.org.R;
import com.dralania.org.utils.QrUtils;

/**
 * 二维码页面
 */
public class QrCodeActivity extends BaseOutUpToBottomActivity {

    private static final String TAG = QrCodeActivity.class.getSimpleName();

    private static final String INTENT_STR_DOMAIN = "domain_url";
    private static final String INTENT_STR_NAME = "name";
    private static final String INTENT_STR_ICON = "icon";

    public static void launch(Context context, String domain, String name, String icon) {
        Intent i = new Intent(context, QrCodeActivity.class);
        i.putExtra(INTENT_STR_DOMAIN, domain);
        i.putExtra(INTENT_STR_NAME, name);
        i.putExtra(INTENT_STR_ICON, icon);
        context.startActivity(i);
    }

    @Override
    public String getTAG() {
        return TAG;
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_qr_code;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final String url = getIntent().getStringExtra(INTENT_STR_DOMAIN);

        final ImageView mImageView = (ImageView) findViewById(R.id.qr_code_iv_img);
        final CommonImageView mIvIcon = (CommonImageView) findViewById(R.id.qr_code_iv_icon);

        String iconUrl = getIntent().getStringExtra(INTENT_STR_ICON);

        // A missing or empty icon URL falls back to the launcher icon resource.
        if (!TextUtils.isEmpty(iconUrl)) {
            ImageLoader.displayImage(iconUrl, mIvIcon, null);
        } else {
            ImageLoader.displayImage(R.mipmap.ic_launcher, mIvIcon, null);
        }

        ViewTreeObserver viewTreeObserver = mImageView.getViewTreeObserver();

        // If the observer is no longer alive, no listener is added, so the QR image is not drawn
        // by this method.
        if (viewTreeObserver.isAlive()) {
            viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // The listener removes itself first so the drawing runs once rather than on
                    // every later layout. The removal method was renamed in API 16, which is why
                    // the version is checked.
                    if (Build.VERSION.SDK_INT >= 16) {
                        mImageView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    } else {
                        mImageView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }

                    QrUtils.createQrImage(url, (ImageView) findViewById(R.id.qr_code_iv_img));
                    findViewById(R.id.qr_code_iv_icon).setVisibility(View.VISIBLE);

                }
            });
        }

        // The name extra is shown as given; a missing extra passes null, which TextView shows as
        // empty text.
        String name = getIntent().getStringExtra(INTENT_STR_NAME);
        ((TextView) findViewById(R.id.qr_code_tv_name)).setText(name);
    }
}
