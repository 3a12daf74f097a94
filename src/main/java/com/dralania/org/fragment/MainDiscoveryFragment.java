/*
 * Shows a discovery screen of grouped entry rows. On creation it draws any cached list from disk
 * at once, then fetches a fresh list over the network, redraws it and writes it back to the cache.
 * refreshViews builds one group layout per group and one row per item, skips items whose
 * permission the user lacks, and records each row's red-point view under the item's event key. A
 * private preferences file maps event keys to the item version last clicked, and a red point shows
 * while the server version differs from that stored value. matchIsNew carries the "new" badge over
 * from the previous list before a network result is drawn, and the onEventMainThread handlers
 * toggle a get-student indicator.
 */
package com.dralania.org.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.baijiahulian.common.cache.disk.DiskCache;
import com.baijiahulian.common.event.EventUtils;
import com.baijiahulian.common.image.CommonImageView;
import com.baijiahulian.common.image.ImageLoader;
import com.baijiahulian.common.utils.AppUtils;
import com.baijiahulian.common.utils.JsonUtils;
import com.dralania.common.api.AbsHttpResponse;
import com.dralania.common.api.ApiErrorUtils;
import com.dralania.common.network.HttpResponseError;
import com.dralania.org.App;
import com.dralania.org.R;
import com.dralania.org.action.ActionUtils;
import com.dralania.org.activity.GetStudentActivity;
import com.dralania.org.api.DiscoverApi;
import com.dralania.org.api.model.DiscoverListModel;
import com.dralania.org.api.model.SubLoginModel;
import com.dralania.org.event.ClearGetStudentEvent;
import com.dralania.org.event.DiscoveryHasNewEvent;
import com.dralania.org.event.IMRecommendStudentEvent;
import com.dralania.org.event.PushNewGetStudentEvent;
import com.dralania.org.utils.ImageOptionsFactory;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class MainDiscoveryFragment extends BaseFragment {

    private static final String TAG = MainDiscoveryFragment.class.getSimpleName();
    private ImageView mViewGetStudentHasMsg;
    private View mViewLoading;
    /**
     * Filled by refreshViews with each shown row's red-point view, keyed by item event, and read
     * by refreshRedPoints; a repeated event key replaces the earlier view.
     */
    private Map<String, ImageView> mMapRedPoints = new HashMap<>();
    private Map<String, ImageView> mMapIsNews = new HashMap<>();
    /**
     * The user key plus a fixed suffix, so different users on one device do not share a cached
     * list.
     */
    private String mCacheKey;
    /**
     * Maps event key to the last clicked item version; a missing key means that row's red point is
     * visible.
     */
    private SharedPreferences mSharePre;
    /**
     * The list last drawn. matchIsNew compares against it, and click handlers change its items,
     * redraw it and cache it again.
     */
    DiscoverListModel discoveryData;
    @Override
    public String getTAG() {
        return TAG;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_main_discovery, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Named after the class tag, so the stored versions outlive the fragment in one private
        // preferences file.
        mSharePre = getActivity().getSharedPreferences(TAG, Context.MODE_PRIVATE);
        ((TextView)getView().findViewById(R.id.layout_main_title_tv)).setText(getString(R.string.main_discovery_discovery));
        mViewLoading = getView().findViewById(R.id.main_discovery_tv_loading);

        mCacheKey = App.getInstance().getUserKey() + "discover_list";

        // The cached list is drawn without matching new state, so the screen fills before the
        // request returns. A parse failure deletes the entry so it is not parsed again, and the
        // loading view then stays until the network result arrives.
        String cache = DiskCache.getString(mCacheKey);
        if (!TextUtils.isEmpty(cache)) {
            try {
                discoveryData = JsonUtils.parseString(cache, DiscoverListModel.class);
                refreshViews(discoveryData, false);
                mViewLoading.setVisibility(View.GONE);
            } catch (Exception e) {
                DiskCache.delete(mCacheKey);
            }
        }
        // Requested even after a cache hit, so the list is refreshed each time the activity is
        // created.
        loadFromNet();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Applies red-point state again on return, for example after a click stored a version and
        // opened another screen.
        refreshRedPoints();
    }

    /**
     * Hides a row's point when its event key exists in preferences and shows it otherwise. This
     * agrees with refreshViews, which removes the key whenever the versions differ.
     */
    private void refreshRedPoints() {
        for (Map.Entry<String, ImageView> kv : mMapRedPoints.entrySet()) {
            String key = kv.getKey();
            ImageView view = mMapIsNews.get(key);
            if (mSharePre.contains(key)) {
                kv.getValue().setVisibility(View.GONE);
            } else {
                kv.getValue().setVisibility(View.VISIBLE);
            }
        }
    }

    private void loadFromNet() {
        DiscoverApi.getDiscoverList(getActivity(), App.getInstance().getUserToken(),
                new AbsHttpResponse<DiscoverListModel>() {
                    @Override
                    public void onSuccess(@NonNull DiscoverListModel o, Object param) {
                        mViewLoading.setVisibility(View.GONE);
                        // matchIsNew runs inside refreshViews while discoveryData still holds the
                        // previous list, which is why the field is assigned only after drawing.
                        refreshViews(o, true);
                        discoveryData = o;
                        DiskCache.put(mCacheKey, JsonUtils.toString(o));
                    }

                    @Override
                    public void onFailed(@NonNull HttpResponseError error, Object param) {
                        mViewLoading.setVisibility(View.GONE);
                        ApiErrorUtils.showSimpleApiErrorMsg(getActivity(), error);
                    }
                });
    }

    private void refreshViews(DiscoverListModel model, boolean updateState) {
        ViewGroup vg = (ViewGroup) getView().findViewById(R.id.main_discovery_ll_items);
        // Cleared first so each call, including the redraw after a click, rebuilds every row from
        // the model; with no groups the container stays empty.
        vg.removeAllViews();

        if (model == null || model.data == null || model.data.list == null
                || model.data.list.length == 0) {
            return;
        }

        boolean showMainRedPoint = false;
        // Only network results are matched; cached or click redraws keep the is_new values already
        // stored in the model.
        if(updateState) {
            matchIsNew(model);
        }

        for (DiscoverListModel.Data group : model.data.list) {
            ViewGroup items = (ViewGroup) LayoutInflater.from(getActivity())
                    .inflate(R.layout.item_main_discovery_group, vg, false);
            View lastLine = null;
            // An item is skipped when its auth value equals one of these four permissions and the
            // user lacks it; any other auth value is shown.
            for (DiscoverListModel.Item item : group.items) {
                if (item.auth == SubLoginModel.UserAuth.AUTH_SIGN_SIGN.value() &&
                        !App.getInstance().hasAuth(SubLoginModel.UserAuth.AUTH_SIGN_SIGN)) {
                    continue;
                }
                if (item.auth == SubLoginModel.UserAuth.AUTH_classroom_rent.value()
                        && !App.getInstance().hasAuth(SubLoginModel.UserAuth.AUTH_classroom_rent)) {
                    continue;
                }

                if (item.auth == SubLoginModel.UserAuth.AUTH_GRAB_STUDENT.value()
                        && !App.getInstance().hasAuth(SubLoginModel.UserAuth.AUTH_GRAB_STUDENT)) {
                    continue;
                }

                if (item.auth == SubLoginModel.UserAuth.AUTH_CONFIRM_MONEY.value()
                        && !App.getInstance().hasAuth(SubLoginModel.UserAuth.AUTH_CONFIRM_MONEY)) {
                    continue;
                }

                View v = LayoutInflater.from(getActivity()).inflate(R.layout.item_main_discovery, items, false);
                CommonImageView ivIcon = (CommonImageView) v.findViewById(R.id.item_main_discovery_iv);
                ImageView hasNew = (ImageView) v.findViewById(R.id.item_main_discovery_iv_red_point);
                ImageView isNew = (ImageView)v.findViewById(R.id.item_main_discovery_iv_is_new);
                TextView tvTitle = (TextView) v.findViewById(R.id.item_main_discovery_tv);
                // Overwritten by each shown row, so after the loop it holds the last row's
                // divider, which is hidden below.
                lastLine = v.findViewById(R.id.item_main_discovery_line);
                mMapRedPoints.put(item.event, hasNew);
                ImageLoader.displayImage(item.icon, ivIcon, ImageOptionsFactory.getSmallImageOptions());
                if(item.is_new > 0 ) {
                    isNew.setVisibility(View.VISIBLE);
                } else {
                    isNew.setVisibility(View.GONE);
                }

                // Default 1 treats an unstored event as version 1. Example: server 3, stored 2, so
                // they differ, the key is removed and the point shows. Server 1 with nothing
                // stored are equal, so 1 is stored and the point is hidden on first sight.
                int localVer = mSharePre.getInt(item.event, 1);
                if (item.version != localVer) {
                    item.pointVisibility = View.VISIBLE;
                    mSharePre.edit().remove(item.event).commit();
                } else {
                    if (!mSharePre.contains(item.event)) {
                        mSharePre.edit().putInt(item.event, 1).commit();
                    }
                    item.pointVisibility = View.GONE;
                }
                hasNew.setVisibility(item.pointVisibility);

                tvTitle.setText(item.title);
                // Rows without a url get no click handler and no tag.
                if (!TextUtils.isEmpty(item.url)) {
                    final String url = item.url;
                    final String event = item.event;
                    final int version = item.version;
                    v.setTag(item);
                    v.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            try {
                                // Sends an analytics event labelled with the row's shown title.
                                String tagName = ((TextView) view.findViewById(R.id.item_main_discovery_tv)).getText().toString().trim();
                                MobclickAgent.onEvent(view.getContext(), "click_fx_jg", tagName);
                                ActionUtils.ParseResult pr = ActionUtils.parseActionIntent(getActivity(), url);
                                if (pr.intent != null) {
                                    startActivity(pr.intent);
                                }
                                // Storing the clicked version hides this point on the redraw until
                                // the server raises the version. The tagged item belongs to
                                // discoveryData, because every drawn model is also stored there.
                                // So clearing is_new and caching the list again keeps the badge
                                // cleared after a restart.
                                mSharePre.edit().putInt(event, version).commit();
                                DiscoverListModel.Item item = (DiscoverListModel.Item) view.getTag();
                                item.is_new = 0;
                                refreshViews(discoveryData, false);
                                DiskCache.put(mCacheKey, JsonUtils.toString(discoveryData));
                            } catch (Exception e) {
                                Log.e(TAG, "discovery item click catch exception e:" + e.getLocalizedMessage());
                            }
                        }
                    });
                }
                items.addView(v);
            }
            if (lastLine != null) {
                lastLine.setVisibility(View.GONE);
            }
            // A group whose items were all filtered out is not added.
            if (items.getChildCount() != 0) {
                vg.addView(items);
            }
        }

        if (showMainRedPoint) {
            EventUtils.postEvent(new DiscoveryHasNewEvent());
        }
    }

    /**
     * Flattens the old and new groups into item lists and looks up each new item in the old list
     * with indexOf, which depends on Item's equals. A found item takes is_new 1 only if its old
     * copy had 1, else 0, and an unseen item gets 1. Example: old [A with 0], new [A, B] gives A 0
     * and B 1. newData.data must be non-null, and refreshViews checks this before calling.
     */
    public void matchIsNew(DiscoverListModel newData) {
        DiscoverListModel oldData = (discoveryData != null && discoveryData.data != null
                && discoveryData.data.getList() != null) ? discoveryData : null;
        ArrayList<DiscoverListModel.Item> oldArray = new ArrayList<>();
        if (oldData != null) {
            for (int i = 0; i < oldData.data.getList().length; i++) {
                DiscoverListModel.Data data = oldData.data.getList()[i];
                oldArray.addAll(Arrays.asList(data.items));
            }
        }

        ArrayList<DiscoverListModel.Item> newArray = new ArrayList<>();
        for (int i = 0; i < newData.data.getList().length; i++) {
            DiscoverListModel.Data data = newData.data.getList()[i];
            newArray.addAll(Arrays.asList(data.items));
        }
        if (oldData != null) {
            for (int i = 0; i < newArray.size(); i++) {
                DiscoverListModel.Item newItem = newArray.get(i);
                if (oldArray.indexOf(newItem) != -1) {
                    DiscoverListModel.Item oldItem = oldArray.get(oldArray.indexOf(newItem));
                    if (oldItem.is_new == 1) {
                        newItem.is_new = 1;
                    } else {
                        newItem.is_new = 0;
                    }
                } else {
                    newItem.is_new = 1;
                }
            }
        }else {
            // With no previous list, items keep the server's is_new, except that when the
            // installed version string equals this literal, items whose flag equals the given
            // literal are marked new.
            if(AppUtils.getAppVersion(App.getInstance()).equals("1.9.5")) {
                for (DiscoverListModel.Item item : newArray) {
                    if (item.flag.equals("mc")) {
                        item.is_new = 1;
                    }
                }
            }
        }
    }

    public void onEventMainThread(PushNewGetStudentEvent event) {
        // Shown only while the get-student screen is not running and only if the indicator view
        // has been set.
        if (!GetStudentActivity.isRunning() && mViewGetStudentHasMsg != null) {
            mViewGetStudentHasMsg.setVisibility(View.VISIBLE);
        }
    }

    public void onEventMainThread(IMRecommendStudentEvent event) {
    }

    public void onEventMainThread(ClearGetStudentEvent event) {
        // Hides the get-student indicator when it exists, whatever the screen state.
        if (mViewGetStudentHasMsg != null) {
            mViewGetStudentHasMsg.setVisibility(View.GONE);
        }
    }

}
