/*
 * Shows a full-width splash ad image loaded from a local file and runs a countdown that ends in a
 * finish callback. The fragment arguments carry the image path and a JSON-encoded ad item, and
 * onViewCreated parses both, sizes the image and starts an IndexCounter bound to the skip button.
 * The host registers its listener through setAdListener, and the fragment forwards counter
 * completion and image taps to it, cancelling the counter before a tap is reported.
 */
package com.dralania.org.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.alibaba.fastjson.JSONObject;
import com.facebook.drawee.view.SimpleDraweeView;
import com.dralania.org.R;
import com.dralania.org.api.model.KaiPingModel;
import com.dralania.org.views.IndexCounter;

public class WelcomeAdFragment extends BaseFragment {

    public interface WelcomeAdListener {
        void onFinished();

        void onAdClick(String clickthrough);
    }

    private Button mSkip;
    private SimpleDraweeView mAdImg;
    private KaiPingModel.KaiPingItemModel mAdModel;
    private IndexCounter mTime;
    private WelcomeAdListener mWelcomeAdListener;

    /**
     * Forwards counter completion to the host; if no listener has been set, the countdown ends
     * without telling anyone.
     */
    private IndexCounter.IndexCounterListener mIndexCounterListener = new IndexCounter.IndexCounterListener() {
        @Override
        public void onFinished() {
            if (mWelcomeAdListener != null)
                mWelcomeAdListener.onFinished();
        }
    };

    /**
     * Stops the countdown before the host gets the ad's clickThrough value.
     */
    private View.OnClickListener mAdImgClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mTime.cancel();
            if (mWelcomeAdListener != null)
                mWelcomeAdListener.onAdClick(mAdModel.clickThrough);
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_welcome_ad, null);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        mSkip = (Button) view.findViewById(R.id.activity_welcome_ad_btnSecond);
        mAdImg = (SimpleDraweeView) view.findViewById(R.id.activity_welcome_ad_img);

        Bundle bundle = getArguments();
        Uri imgUri = Uri.parse("file://" + bundle.getString("ad_file"));
        mAdModel = JSONObject.parseObject(bundle.getString("ad_model"), KaiPingModel.KaiPingItemModel.class);

        // Integer math divides before multiplying, so a 1080 px wide screen gives 1080 / 16 = 67,
        // then 67 * 23 = 1541 px of height.
        mAdImg.getLayoutParams().height = getResources().getDisplayMetrics().widthPixels / 16 * 23;
        mAdImg.getLayoutParams().width = getResources().getDisplayMetrics().widthPixels;
        mAdImg.setOnClickListener(mAdImgClickListener);
        mAdImg.setImageURI(imgUri);

        // seconds is a numeric string, so "3" gives a 3000 ms count that ticks every 1000 ms. A
        // non-numeric value throws NumberFormatException.
        mTime = new IndexCounter(Integer.valueOf(mAdModel.seconds) * 1000, 1000L, mSkip);
        mTime.setIndexCounterListener(mIndexCounterListener);
        mTime.start();
    }

    public void setAdListener(WelcomeAdListener listener) {
        this.mWelcomeAdListener = listener;
    }
}
