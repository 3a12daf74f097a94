/*
 * Full-screen host that places ShareFragment into share_fl and picks its content by how it was
 * launched. A channel extra shares one ShareContent on that channel alone. Otherwise a whole
 * ShareContentModel is shown: the one passed in the extra, else the fragment's cached org content,
 * else content loaded from the network behind a loading dialog. The fragment reports back through
 * OnShareListener, and both of its callbacks finish the activity.
 */
package com.dralania.org.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.dralania.common.api.ApiErrorUtils;
import com.dralania.common.network.HttpResponseError;
import com.dralania.org.R;
import com.dralania.org.api.model.ShareContentModel;
import com.dralania.org.dialog.LoadingDialog;
import com.dralania.org.fragment.ShareFragment;

public class ShareActivity extends BaseOutUpToBottomActivity implements ShareFragment.OnShareListener {

    private static final String INTENT_IN_SERIAL_CONTENT = "content";
    private static final String INTENT_IN_INT_CHANNEL = "channel";
    private static final String INTENT_IN_SERIAL_MULTI_CONTENT = "model";

    /**
     * SHARE_ALL equals the -1 default that onCreate uses for a missing channel. So launch(context,
     * SHARE_ALL, content) takes the multi-channel path, which ignores the passed content and shows
     * the org content.
     */
    public static final int SHARE_ALL = -1;
    public static final int SHARE_SMS = 1;
    public static final int SHARE_SINA = 2;
    public static final int SHARE_WECHAT = 3;
    public static final int SHARE_WECHAT_PYQ = 4;
    public static final int SHARE_QQ = 5;
    public static final int SHARE_QZONE = 6;
    public static final int SHARE_EMAIL = 7;
    public static final int SHARE_COPY = 8;

    public static void launch(Context context, int channel, ShareContentModel.ShareContent content) {
        Intent i = new Intent(context, ShareActivity.class);
        i.putExtra(INTENT_IN_INT_CHANNEL, channel);
        i.putExtra(INTENT_IN_SERIAL_CONTENT, content);
        context.startActivity(i);
    }

    public static void launch(Context context, ShareContentModel content) {
        Intent i = createIntent(context, content);
        context.startActivity(i);
    }

    /**
     * Without an Activity context the Intent gets FLAG_ACTIVITY_NEW_TASK, which Android requires
     * when an activity is started from a non-Activity context such as an Application.
     */
    public static Intent createIntent(Context context, ShareContentModel content) {
        Intent i = new Intent(context, ShareActivity.class);
        if (!(context instanceof Activity))
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.putExtra(INTENT_IN_SERIAL_MULTI_CONTENT, content);
        return i;
    }

    private static final String TAG = ShareActivity.class.getSimpleName();

    @Override
    public String getTAG() {
        return TAG;
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_share;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing channel reads as -1, which selects the multi-channel branch. In that branch a
        // null model extra leads to the org content.
        int channel = getIntent().getIntExtra(INTENT_IN_INT_CHANNEL, -1);
        ShareContentModel.ShareContent shareContent = (ShareContentModel.ShareContent) getIntent().getSerializableExtra(INTENT_IN_SERIAL_CONTENT);
        ShareContentModel model = (ShareContentModel) getIntent().getSerializableExtra(INTENT_IN_SERIAL_MULTI_CONTENT);
        if (channel == -1) {
            // launch multi
            if (model == null) {
                //load org content
                ShareContentModel m = ShareFragment.loadOrgContentCache();
                // The cache is used only when the model, its data and its content are all present
                // and non-empty. Otherwise the content is loaded from the network. On a load error
                // the dialog closes and the error is shown, but no fragment is added.
                if (m == null || m.data == null || TextUtils.isEmpty(m.data.content)) {
                    final LoadingDialog dialog = LoadingDialog.getInstance();
                    dialog.show(getSupportFragmentManager(), TAG);
                    ShareFragment.loadOrgContentFromNet(ShareActivity.this, new ShareFragment.OnLoadShareListener() {
                        @Override
                        public void onLoadFinish(ShareContentModel model) {
                            dialog.dismiss();
                            ShareFragment.show(ShareActivity.this, R.id.share_fl, model);
                        }

                        @Override
                        public void onLoadError(HttpResponseError error) {
                            dialog.dismiss();
                            ApiErrorUtils.showSimpleApiErrorMsg(ShareActivity.this, error);
                        }
                    });
                } else {
                    ShareFragment.show(this, R.id.share_fl, m);
                }
            } else {
                ShareFragment.show(this, R.id.share_fl, model);
            }
        } else {
            // launch one channel
            ShareFragment.show(this, R.id.share_fl, channel, 1, shareContent);
        }
    }

    @Override
    public void onShareError() {
        finish();
    }

    /**
     * Finishes whether or not sharing succeeded, the same as onShareError.
     */
    @Override
    public void onShareFinished(boolean success) {
        finish();
    }

}
