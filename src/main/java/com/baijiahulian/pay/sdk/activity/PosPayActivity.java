/*
 * Shows a barcode for paying an order at a point-of-sale terminal. launch passes the purchase id,
 * and onCreate then shows a loading dialog and requests the POS pay info. On success it shows the
 * organisation name or a default, plus the id from the response, then waits for the image view's
 * layout to draw a CODE_128 barcode sized to that view. The barcode encodes the purchase id from
 * the launch intent, not the one returned by the server. If either the request or barcode creation
 * fails, a message is shown and the screen closes.
 */
package com.baijiahulian.pay.sdk.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import com.baijiahulian.pay.sdk.R;
import com.baijiahulian.pay.sdk.api.PayApi;
import com.baijiahulian.pay.sdk.api.model.PosPayInfoModel;
import com.baijiahulian.pay.sdk.api.utils.AbsHttpResponse;
import com.baijiahulian.pay.sdk.api.utils.ApiErrorUtils;
import com.baijiahulian.pay.sdk.api.utils.HttpResponseError;
import com.baijiahulian.pay.sdk.dialog.LoadingDialog;
import com.baijiahulian.pay.sdk.utils.ToastUtils;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

public class PosPayActivity extends BaseActivity {

    /**
     * Read back with default 0, so launching without it requests and encodes purchase 0.
     */
    private static final String INTENT_IN_LONG_PURCHASE_ID = "purchase_id";
    private static final String TAG = PosPayActivity.class.getSimpleName();

    public static void launch(Context context, long purchaseId) {
        Intent i = new Intent(context, PosPayActivity.class);
        i.putExtra(INTENT_IN_LONG_PURCHASE_ID, purchaseId);
        context.startActivity(i);
    }

    @Override
    public String getTAG() {
        return TAG;
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_pay_sdk_pos_pay;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setBack();
        setTitle(getString(R.string.pay_sdk_pos_pay_title));

        final TextView tv = (TextView) findViewById(R.id.pay_sdk_pos_pay_tv_name);
        final TextView tvId = (TextView) findViewById(R.id.pay_sdk_pos_pay_tv_id);
        final ImageView iv = (ImageView) findViewById(R.id.pay_sdk_pos_pay_iv);
        final long purchaseId = getIntent().getLongExtra(INTENT_IN_LONG_PURCHASE_ID, 0L);
        final LoadingDialog dialog = LoadingDialog.getInstance();
        // The loading dialog is shown here and is dismissed once the info request succeeds.
        dialog.show(getSupportFragmentManager(), TAG);

        PayApi.getPosPayInfo(this, purchaseId, -1, new AbsHttpResponse<PosPayInfoModel>() {
            @Override
            public void onSuccess(@NonNull PosPayInfoModel posPayInfoModel, int userCode) {
                // Allowing state loss avoids an exception when the response arrives after the
                // activity has saved its state.
                dialog.dismissAllowingStateLoss();
                String orgName;
                // A null or empty org_name falls back to the default name resource.
                if (!TextUtils.isEmpty(posPayInfoModel.data.org_name)) {
                    orgName = posPayInfoModel.data.org_name;
                } else {
                    orgName = getString(R.string.pay_sdk_pos_pay_default_org_name);
                }
                tv.setText(orgName);
                tvId.setText(String.valueOf(posPayInfoModel.data.purchase_id));

                // The image view may not be measured yet when the response arrives, so the barcode
                // is drawn in a global layout callback, where getWidth and getHeight return the
                // laid-out size.
                ViewTreeObserver viewTreeObserver = iv.getViewTreeObserver();
                // A dead observer cannot take listeners; in that case no barcode is drawn.
                if (viewTreeObserver.isAlive()) {
                    viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            // The listener removes itself on first call so the barcode is built
                            // once; below API 16 the older, deprecated method name is the one
                            // available.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                iv.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            } else {
                                iv.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                            }

                            try {
                                // A zero-sized view makes Bitmap.createBitmap throw, which falls
                                // into the catch below and closes the screen.
                                Bitmap bt = CreateOneDCode(iv.getWidth(), iv.getHeight(), String.valueOf(purchaseId));
                                iv.setImageBitmap(bt);
                            }catch (Exception e){
                                Log.e(TAG, "create code error, e:" + e.getLocalizedMessage());
                                ToastUtils.showMessage(PosPayActivity.this, getString(R.string.pay_sdk_pos_pay_create_code_error));
                                finish();
                            }
                        }
                    });
                }
            }

            @Override
            public void onFailed(@NonNull HttpResponseError error, int userCode) {
                ApiErrorUtils.showSimpleApiErrorMsg(PosPayActivity.this, error);
                finish();
            }
        });
    }

    /**
     * Renders content as a CODE_128 barcode into a width×height ARGB bitmap; set modules become
     * opaque black, and all other pixels stay 0, which is fully transparent, because a new int
     * array starts zeroed.
     */
    public Bitmap CreateOneDCode(int width, int height, String content) throws WriterException {
        // 生成一维条码,编码时指定大小
        BitMatrix matrix = new MultiFormatWriter().encode(content,
                BarcodeFormat.CODE_128, width, height);
        // Row-major buffer: pixel (x, y) sits at y*width+x, e.g. x=3, y=2 in a 100-pixel-wide
        // image is index 203.
        int[] pixels = new int[width * height];

        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                if (matrix.get(x, y))
                    pixels[y * width + x] = 0xff000000;
            }

        }

        Bitmap bitmap = Bitmap.createBitmap(width, height,
                Bitmap.Config.ARGB_8888);
        // The stride equals width because the rows in pixels are packed with no padding.
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }

}
