/*
 * Shows the fast-pay web page inside the parent web view screen and reacts when the parent reports
 * a finished charge through finishCharge(). Depending on the entry code and the enrolled flag, a
 * finished charge either opens the certificate screen at once or reveals a cover panel. That panel
 * offers to return, photograph a bill or handle the enrollment. Its buttons use a purchase id and
 * received amount that only finishCharge() sets, and only for entry code -1, so both are null
 * before then. Back first hides the cover, then either closes the screen or defers to the parent's
 * back handling.
 */
package com.dralania.org.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dralania.org.R;
import com.dralania.org.api.Constants;

public class EnrollChargeWebViewActivity extends WebViewWithJockeyActivity implements View.OnClickListener{

    private int mComeFrom;
    private String mSignUpPurchaseId;
    private String mReceivedMoney;

    private LinearLayout mEnrollChargeWebViewCover;
    private TextView mEnrollChargeWebReturn;
    private RelativeLayout mEnrollChargeWebDealWithEnroll;
    private RelativeLayout mEnrollChargeWebCertificatePhotoGraph;
    private TextView mEnrollChargeWebCancel;
    private String mLoadUrl;
    /**
     * Set by the launcher. EnrollChargeActivity passes true; false is the default when the extra
     * is missing.
     */
    private boolean mIsEnrolled;

    /**
     * The "url" value is read back into mLoadUrl, which onBackPressed compares with the fast-pay
     * constant.
     */
    public static void launch(Context context, String url, int comeFrom, boolean isEnrolled) {
        Intent i = new Intent(context, EnrollChargeWebViewActivity.class);

        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        bundle.putInt("COME_IN_TYPE_KEY", comeFrom);
        bundle.putBoolean("INTENT_IN_BOOL_IS_ENROLL", isEnrolled);

        i.putExtras(bundle);

        context.startActivity(i);
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_enroll_charge_webview;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    private void init() {
        mEnrollChargeWebViewCover = (LinearLayout)findViewById(R.id.enroll_charge_web_view_cover);
        mEnrollChargeWebReturn = (TextView)findViewById(R.id.enroll_charge_web_return_enroll_tv);
        mEnrollChargeWebDealWithEnroll = (RelativeLayout)findViewById(R.id.enroll_charge_web_deal_with_enroll_rl);
        mEnrollChargeWebCertificatePhotoGraph = (RelativeLayout)findViewById(R.id.enroll_charge_web_certificate_photograph_rl);
        mEnrollChargeWebCancel = (TextView)findViewById(R.id.enroll_charge_cancel);

        mEnrollChargeWebReturn.setOnClickListener(this);
        mEnrollChargeWebDealWithEnroll.setOnClickListener(this);
        mEnrollChargeWebCertificatePhotoGraph.setOnClickListener(this);
        mEnrollChargeWebCancel.setOnClickListener(this);

        Bundle bundle = getIntent().getExtras();

        if(bundle != null) {
            mComeFrom = bundle.getInt("COME_IN_TYPE_KEY");
            mLoadUrl = bundle.getString("url", null);
            mIsEnrolled = bundle.getBoolean("INTENT_IN_BOOL_IS_ENROLL", false);
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.enroll_charge_web_return_enroll_tv:
                finish();
                break;
            case R.id.enroll_charge_web_certificate_photograph_rl:
                // This and the next button pass fields filled only in finishCharge(). Tapped
                // before that, they pass null.
                EnrollBillActivity.launch(this, mSignUpPurchaseId);
                break;
            case R.id.enroll_charge_web_deal_with_enroll_rl:
                EnrollDealWithActivity.launch(this, true, mSignUpPurchaseId, mReceivedMoney, mComeFrom);
                break;
            case R.id.enroll_charge_cancel:
                // Hides the cover without leaving the page.
                mEnrollChargeWebViewCover.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    protected void finishCharge(String signupPurchaseId, String receivedMoney) {
        Log.v("TAG", "JockeyEvents finishCharge");

        // Entry code -2 always goes to the certificate screen and does not store the returned
        // values. -1 stores them for the cover buttons first. Any other code does nothing.
        if(mComeFrom == -2) {
            EnrollCertificateActivity.launch(this, true, signupPurchaseId, mComeFrom);
        } else if(mComeFrom == -1) {

            mSignUpPurchaseId = signupPurchaseId;
            mReceivedMoney = receivedMoney;

            if(mIsEnrolled) {
                EnrollCertificateActivity.launch(this, true, signupPurchaseId, mComeFrom);
            } else {
                // The web page stays underneath the cover. A repeated finishCharge() while the
                // cover is visible only updates the stored values.
                if(mEnrollChargeWebViewCover.getVisibility() != View.VISIBLE) {
                    mEnrollChargeWebViewCover.setVisibility(View.VISIBLE);
                }
            }
        }

    }

    @Override
    public void onBackPressed() {
        if(mEnrollChargeWebViewCover.getVisibility() == View.VISIBLE) {
            mEnrollChargeWebViewCover.setVisibility(View.GONE);
        } else {
            // Exact match only. A URL carrying appended amount parameters, as built when an amount
            // is known, differs from the constant and so finishes the screen. The bare fast-pay
            // URL goes to the parent's handling.
            if(!Constants.EnrollKEY.CHARGE_BY_FAST_PAY_URL.equals(mLoadUrl)) {
                finish();
            } else {
                super.onBackPressed();
            }

        }

    }
}
