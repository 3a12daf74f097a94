/*
 * Shows the discovery tab as a grid of server-grouped entries, each with an icon, a title and a
 * red point for versions the user has not yet opened. On start it renders any per-user JSON copy
 * from DiskCache, then requests the list from DiscoverApi and replaces and re-caches it.
 * refreshViews flattens the groups, drops entries whose permission the user lacks, and sets each
 * red point by comparing the entry version with the one stored in SharedPreferences under its
 * event name. A click records that version, re-renders from discoveryData and writes the cache
 * again. The event handlers show or hide a badge view.
 */
package com.dralania.org.activity.tab;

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
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.baijiahulian.common.cache.disk.DiskCache;
import com.baijiahulian.common.event.EventUtils;
import com.baijiahulian.common.utils.AppUtils;
import com.baijiahulian.common.utils.JsonUtils;
import com.dralania.common.api.AbsHttpResponse;
import com.dralania.common.api.ApiErrorUtils;
import com.dralania.common.network.HttpResponseError;
import com.dralania.org.App;
import com.dralania.org.R;
import com.dralania.org.action.ActionUtils;
import com.dralania.org.activity.GetStudentActivity;
import com.dralania.org.adapter.AbstractAdapter;
import com.dralania.org.api.DiscoverApi;
import com.dralania.org.api.model.DiscoverListModel;
import com.dralania.org.api.model.SubLoginModel;
import com.dralania.org.event.ClearGetStudentEvent;
import com.dralania.org.event.DiscoveryHasNewEvent;
import com.dralania.org.event.IMRecommendStudentEvent;
import com.dralania.org.event.PushNewGetStudentEvent;
import com.dralania.org.fragment.BaseFragment;
import com.dralania.org.views.recommend.ResourceImageView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DiscoveryFragment extends BaseFragment {
    private static final String TAG = DiscoveryFragment.class.getSimpleName();

    @Override
    public String getTAG() {
        return TAG;
    }

    private View mViewLoading;
    private GridView listView;
    private MyAdapter adapter;
    private ImageView mViewGetStudentHasMsg;
    /**
     * Private preferences named after TAG that map each entry's event name to the last version the
     * user opened.
     */
    private SharedPreferences mSharePre;
    /**
     * Prefixed with the user key so each account reads and writes its own cached list.
     */
    private String mCacheKey;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_tab_discovery, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mSharePre = getActivity().getSharedPreferences(TAG, Context.MODE_PRIVATE);
        ((TextView) getView().findViewById(R.id.layout_main_title_tv)).setText(getString(R.string.main_discovery_discovery));

        mViewLoading = getView().findViewById(R.id.main_discovery_tv_loading);
        listView = (LineGridView) getView().findViewById(R.id.main_discovery_listview);
        adapter = new MyAdapter(getContext());
        listView.setAdapter(adapter);

        mCacheKey = App.getInstance().getUserKey() + "discover_list";
        String cache = DiskCache.getString(mCacheKey);
        // A cached list is rendered at once and hides the loading view. A copy that fails to parse
        // is deleted, and the loading view then stays until the network answers.
        if (!TextUtils.isEmpty(cache)) {
            try {
                discoveryData = JsonUtils.parseString(cache, DiscoverListModel.class);
                refreshViews(discoveryData, false);
                mViewLoading.setVisibility(View.GONE);
            } catch (Exception ex) {
                DiskCache.delete(mCacheKey);
            }
        }

        // Runs whether or not the cache was used, so a cached list only fills the grid until fresh
        // data arrives.
        loadFromNet();

    }

    @Override
    public void onResume() {
        super.onResume();
    }


    private void loadFromNet() {
        DiscoverApi.getDiscoverList(getActivity(), App.getInstance().getUserToken(), new AbsHttpResponse<DiscoverListModel>() {
            @Override
            public void onSuccess(@NonNull DiscoverListModel model, Object param) {
                mViewLoading.setVisibility(View.GONE);
                // refreshViews must run before discoveryData is replaced, because matchIsNew
                // inside it compares the new model with the previous one still held there.
                refreshViews(model, true);
                discoveryData = model;
                DiskCache.put(mCacheKey, JsonUtils.toString(model));
            }

            @Override
            public void onFailed(@NonNull HttpResponseError error, Object param) {
                mViewLoading.setVisibility(View.GONE);
                // On failure, any list already shown from the cache stays on screen.
                ApiErrorUtils.showSimpleApiErrorMsg(getActivity(), error);
            }
        });
    }


    private void refreshViews(DiscoverListModel model, boolean updateState) {
        // An empty or incomplete model returns before touching the adapter, so the grid keeps what
        // it showed before.
        if (model == null || model.data == null || model.data.list == null || model.data.list.length == 0) {
            return;
        }

        boolean showMainRedPoint = false;

        // Only network data is compared with the previous list. Cached renders and click refreshes
        // leave is_new as it is.
        if (updateState) {
            matchIsNew(model);
        }

        List<DiscoverListModel.Item> list = new ArrayList<>();
        for (DiscoverListModel.Data item : model.data.list) {
            for (DiscoverListModel.Item subItem : item.items) {
                // Each of the six checks hides an entry only when its auth value matches that
                // permission and the user lacks it. Entries with any other auth value pass all of
                // them.
                if (subItem.auth == SubLoginModel.UserAuth.AUTH_SIGN_SIGN.value()
                        && App.getInstance().hasAuth(SubLoginModel.UserAuth.AUTH_SIGN_SIGN) == false) {
                    continue;
                }

                if (subItem.auth == SubLoginModel.UserAuth.AUTH_classroom_rent.value()
                        && App.getInstance().hasAuth(SubLoginModel.UserAuth.AUTH_classroom_rent) == false) {
                    continue;
                }


                if (subItem.auth == SubLoginModel.UserAuth.AUTH_GRAB_STUDENT.value()
                        && App.getInstance().hasAuth(SubLoginModel.UserAuth.AUTH_GRAB_STUDENT) == false) {
                    continue;
                }

                if (subItem.auth == SubLoginModel.UserAuth.AUTH_CONFIRM_MONEY.value()
                        && App.getInstance().hasAuth(SubLoginModel.UserAuth.AUTH_CONFIRM_MONEY) == false) {
                    continue;
                }

                if (subItem.auth == SubLoginModel.UserAuth.AUTH_COUPON.value()
                        && App.getInstance().hasAuth(SubLoginModel.UserAuth.AUTH_COUPON) == false) {
                    continue;
                }

                if (subItem.auth == SubLoginModel.UserAuth.AUTH_CONFIRM_CLASS.value()
                        && App.getInstance().hasAuth(SubLoginModel.UserAuth.AUTH_CONFIRM_CLASS) == false) {
                    continue;
                }

                // Entries with no stored value read as version 1. For example, version 2 with
                // nothing stored reads 1, differs, and shows the point; after a click stores 2,
                // the next pass matches and hides it. Version 1 with nothing stored matches,
                // stores 1 and stays hidden.
                int localVer = mSharePre.getInt(subItem.event, 1);
                if (subItem.version != localVer) {
                    // Removing the key makes later reads fall back to 1 until a click stores the
                    // current version.
                    mSharePre.edit().remove(subItem.event).commit();
                    subItem.pointVisibility = View.VISIBLE;
                } else {
                    if (mSharePre.contains(subItem.event) == false) {
                        mSharePre.edit().putInt(subItem.event, 1).commit();
                    }
                    subItem.pointVisibility = View.GONE;
                }
                list.add(subItem);
            }
        }
        // The adapter gets a fresh list built from the same Item objects held in discoveryData, so
        // changes made on click show up in later renders and in the cache.
        adapter.setData(list);
        adapter.notifyDataSetChanged();
        if (showMainRedPoint) {
            EventUtils.postEvent(new DiscoveryHasNewEvent());
        }
    }

    // 辗转匹配, 如果之前已经为true就一直保持, 不然按照新的对比结果为准
    DiscoverListModel discoveryData;

    /**
     * Sets is_new on each new item. Items found in the previous list by equals inherit its flag,
     * and items not found become 1. For example, if the old list had A with 1 and B with 0, a new
     * list of A, B and C ends as 1, 0 and 1.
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
        } else {
            // With no previous list, items flagged "mc" are marked new only when running on one
            // fixed app version. Otherwise is_new is left as received.
            if (AppUtils.getAppVersion(App.getInstance()).equals("1.9.5")) {
                for (DiscoverListModel.Item item : newArray) {
                    if (item.flag.equals("mc")) {
                        item.is_new = 1;
                    }
                }
            }
        }
    }

    private class MyAdapter extends AbstractAdapter<DiscoverListModel.Item> {

        public MyAdapter(Context context) {
            super(context);
        }

        @Override
        public int getLayoutId() {
            return R.layout.layout_discovery_item;
        }

        @Override
        public void initView(int position, View convertView, DiscoverListModel.Item data) {
            ResourceImageView imageView = (ResourceImageView) convertView.findViewById(R.id.layout_discovery_item_image);
            ImageView pointView = (ImageView) convertView.findViewById(R.id.layout_discovery_item_red_point);
            TextView textView = (TextView) convertView.findViewById(R.id.layout_discovery_item_text);
            imageView.setImageUrl(data.icon);
            pointView.setVisibility(data.pointVisibility);
            textView.setText(data.title);
            // The tag carries the item to the shared click listener.
            convertView.setTag(data);
            // Entries without a url get a null listener, so a recycled view does not keep the
            // handler from an earlier item.
            if (TextUtils.isEmpty(data.url) == false) {
                convertView.setOnClickListener(click);
            } else {
                convertView.setOnClickListener(null);
            }
        }

        View.OnClickListener click = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The item comes from the view tag that initView sets; any exception in the handler
                // is logged and the click is otherwise dropped.
                DiscoverListModel.Item data = (DiscoverListModel.Item) view.getTag();
                String url = data.url;
                String event = data.event;
                int version = data.version;
                try {
                    String tagName = data.title;
                    MobclickAgent.onEvent(view.getContext(), "fx_click", tagName);
                    ActionUtils.ParseResult parseResult = ActionUtils.parseActionIntent(getActivity(), url);
                    // A url that ActionUtils cannot turn into an intent opens nothing, but the
                    // entry is still marked as opened below.
                    if (parseResult.intent != null) {
                        startActivity(parseResult.intent);
                    }
                    // Storing the current version is what makes refreshViews hide the point on
                    // this and later renders.
                    mSharePre.edit().putInt(event, version).commit();
                    data.is_new = 0;
                    data.pointVisibility = View.GONE;
                    // Re-rendering rebuilds the grid from discoveryData, and the cache write keeps
                    // is_new at 0 for the next start.
                    refreshViews(discoveryData, false);
                    DiskCache.put(mCacheKey, JsonUtils.toString(discoveryData));
                } catch (Exception e) {
                    Log.e(TAG, "discovery item click catch exception e:" + e.getLocalizedMessage());
                }
            }
        };
    }


    public void onEventMainThread(PushNewGetStudentEvent event) {
        // The badge appears only while GetStudentActivity is not running and the view exists.
        if (!GetStudentActivity.isRunning() && mViewGetStudentHasMsg != null) {
            mViewGetStudentHasMsg.setVisibility(View.VISIBLE);
        }
    }

    public void onEventMainThread(IMRecommendStudentEvent event) {

    }

    /**
     * Hides the badge when this event arrives, if the view exists.
     */
    public void onEventMainThread(ClearGetStudentEvent event) {
        if (mViewGetStudentHasMsg != null) {
            mViewGetStudentHasMsg.setVisibility(View.GONE);
        }
    }

}
