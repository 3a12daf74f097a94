/*
 * Tries out the READ_PHONE_STATE runtime permission flow and builds a three-level picker inside a
 * popup window. onCreate checks the permission and then does one of three things: runs doWork,
 * asks again when a rationale may be shown, or opens the app's system settings page with request
 * code 2, which onActivityResult re-checks. Each button tap reads mTimes to pick one step of the
 * request flow. In the popup, tapping a province loads its cities from the disk cache and then
 * from the network. Tapping a city makes its name the single row of the third list, and tapping
 * that row writes the name onto the button and dismisses the popup.
 */
package com.dralania.org.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.baijiahulian.common.cache.disk.DiskCache;
import com.baijiahulian.common.utils.JsonUtils;
import com.dralania.common.app.views.abslistview.AbsListDataAdapter;
import com.dralania.common.app.views.abslistview.AbsListView;
import com.dralania.common.network.AsyncHttpInterface;
import com.dralania.common.network.HttpResponseError;
import com.dralania.org.App;
import com.dralania.org.R;
import com.dralania.org.api.CityApi;
import com.dralania.org.api.model.CityListModel;
import com.dralania.org.api.model.ProvinceListModel;
import com.dralania.org.utils.ToastUtils;

public class TestActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = TestActivity.class.getSimpleName();

    private Button mButton;
    private PopupWindow mPopupWindow;

    private ProvinceAdapter mProvinceAdapter;
    private CityAdapter mCityAdapter;
    private CountryAdapter mCountryAdapter;

    /**
     * Disk-cache key for the province JSON, assigned in onCreate; a ProvinceAdapter built before
     * onCreate runs would read and write the cache with a null key.
     */
    private String mProvCacheKey;
    /**
     * Key for the city list of the last province asked for. getCityList overwrites it on each
     * call. A network callback writes under the key of the province it was asked for.
     */
    private String mCityCacheKey;

    private AbsListView listView1;
    private AbsListView listView2;
    private AbsListView listView3;

    /**
     * Tap counter for the test button. onClick branches on the value before incrementing it, so
     * taps one to three request the permission, taps four and five test the rationale flag, and
     * later taps do nothing.
     */
    private int mTimes = 0;

    public static void launch(Context context) {
        Intent i = new Intent(context, TestActivity.class);
        context.startActivity(i);
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_test;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mButton = (Button) findViewById(R.id.test_button);
        mButton.setOnClickListener(this);

        //初始化省份缓存的KEY
        mProvCacheKey = "province_list";

        // The result is either PERMISSION_GRANTED or PERMISSION_DENIED; only the first runs
        // doWork.
        int checkPermission = ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE);

        if (checkPermission == PackageManager.PERMISSION_GRANTED) {
            doWork();
        } else {
            // This flag is false when the permission was never requested and also after the user
            // chose not to be asked again. Both cases reach the settings branch, so on a first
            // launch the settings page opens instead of the system dialog.
            if (shouldShowRequestPermissionRationale(Manifest.permission.READ_PHONE_STATE)) {
                // Request code 1 is not checked by onRequestPermissionsResult, which reports any
                // result.
                ActivityCompat.requestPermissions(this, new String[]
                        {Manifest.permission.READ_PHONE_STATE}, 1);
            } else {
                ToastUtils.showMessage(this, "no permission");
                Intent intent = new Intent(android.provider.Settings
                        .ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:"
                        + getPackageName()));
                // Request code 2 is the only code onActivityResult acts on; it re-checks the
                // permission when the user returns from the settings page.
                startActivityForResult(intent, 2);
            }
        }

    }

    private void doWork() {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.test_button:
                // The first three taps send the same request. On the fourth tap the denied path
                // opens settings. On the fifth tap the denied path only shows a toast.
                switch (mTimes) {
                    case 0:
                        ActivityCompat.requestPermissions(this, new String[]
                                {Manifest.permission.READ_PHONE_STATE}, 1);
                        break;
                    case 1:
                        ActivityCompat.requestPermissions(this, new String[]
                                {Manifest.permission.READ_PHONE_STATE}, 1);
                        break;
                    case 2:
                        ActivityCompat.requestPermissions(this, new String[]
                                {Manifest.permission.READ_PHONE_STATE}, 1);
                        break;
                    case 3:
                        if (shouldShowRequestPermissionRationale(Manifest.permission
                                .READ_PHONE_STATE)) {
                            ToastUtils.showMessage(this, "can show rationale");
                            ActivityCompat.requestPermissions(this, new String[]
                                    {Manifest.permission.READ_PHONE_STATE}, 1);
                        } else {
                            ToastUtils.showMessage(this, "can show nothing");
                            Intent intent = new Intent(android.provider.Settings
                                    .ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:"
                                    + getPackageName()));
                            startActivityForResult(intent, 2);
                        }
                        break;
                    case 4:
                        if (shouldShowRequestPermissionRationale(Manifest.permission
                                .READ_PHONE_STATE)) {
                            ToastUtils.showMessage(this, "can show rationale");
                            ActivityCompat.requestPermissions(this, new String[]
                                    {Manifest.permission.READ_PHONE_STATE}, 1);
                        } else {
                            ToastUtils.showMessage(this, "can show nothing");
                        }
                        break;
                    default:
                        break;
                }
                // The increment comes after the switch, so the first tap sees 0 and runs case 0.
                mTimes++;
                break;

            default:
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
    int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Index 0 is read because every request in this class asks for exactly one permission.
        ToastUtils.showMessage(this, "permission:" + permissions[0] + " grant:" +
                grantResults[0]);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 2:
                // The permission is re-read because the user could change it on the settings page
                // without passing through onRequestPermissionsResult.
                int checkPermission = ActivityCompat.checkSelfPermission(this,
                        Manifest.permission.READ_PHONE_STATE);
                if (checkPermission == PackageManager.PERMISSION_GRANTED) {
                    ToastUtils.showMessage(this, "granted permission");
                } else {
                    ToastUtils.showMessage(this, "not granted");
                }
                break;
            default:
                break;
        }
    }

    /**
     * Builds the popup at the full display width and half the display height, so a 1080 by 1920
     * display gives a 1080 by 960 window. It then wires the three lists inside it. mPopupWindow is
     * assigned here before the adapters exist, so the adapters' click handlers can dismiss it.
     */
    public void initPopupWindowView() {
        View customView = getLayoutInflater().inflate(R.layout.layout_popup_window, null, false);
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        mPopupWindow = new PopupWindow(customView, metrics.widthPixels, metrics.heightPixels / 2);
        Log.v(TAG, metrics.widthPixels + " " + metrics.heightPixels);
        mPopupWindow.setAnimationStyle(R.style.AnimationFade);
        // Any touch on the popup content dismisses it. Returning false leaves the event
        // unconsumed.
        customView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (mPopupWindow != null && mPopupWindow.isShowing()) {
                    mPopupWindow.dismiss();
                }
                return false;
            }
        });
        initAbsListView(customView);

    }

    /**
     * ProvinceAdapter's constructor starts loading provinces at once. Its click handler uses
     * mCityAdapter and mCountryAdapter, which are assigned a few lines later, before any row can
     * be tapped.
     */
    private void initAbsListView(View customView) {
        listView1 = (AbsListView) customView.findViewById(R.id.
                test_popview_lv_1st);
        listView1.setLayoutManager(new LinearLayoutManager(this));
        listView2 = (AbsListView) customView.findViewById(R.id.
                test_popview_lv_2nd);
        listView2.setLayoutManager(new LinearLayoutManager(this));
        listView3 = (AbsListView) customView.findViewById(R.id.
                test_popview_lv_3rd);
        listView3.setLayoutManager(new LinearLayoutManager(this));
        mProvinceAdapter = new ProvinceAdapter(this);
        listView1.setAdapter(mProvinceAdapter);
        mCityAdapter = new CityAdapter(this);
        listView2.setAdapter(mCityAdapter);
        mCountryAdapter = new CountryAdapter(this);
        listView3.setAdapter(mCountryAdapter);
    }

    /**
     * The single row holder shared by all three adapters. Each of them inflates item_city_list and
     * writes into its name TextView.
     */
    private static class ViewHolder extends AbsListDataAdapter.ViewHolder {
        public TextView tvName;

        public ViewHolder(View itemView) {
            super(itemView);
            tvName = (TextView) itemView.findViewById(R.id.item_city_list_tv_name);
        }
    }

    private class ProvinceAdapter extends AbsListDataAdapter implements View.OnClickListener {
        /**
         * Name of the last tapped province. Comparing names decides whether the third list is
         * emptied on a tap.
         */
        private String mCurrentProvince;

        public ProvinceAdapter(Context context) {
            super(context);
            getProvinceList();
        }

        @Override
        protected void setData(ViewHolder viewHolder, int position, Object data) {

            // Rows must be ProvinceListModel.Data; any other row type throws instead of showing a
            // blank row.
            if (!(data instanceof ProvinceListModel.Data)) {
                throw new IllegalArgumentException("Unknown Class");
            }
            ProvinceListModel.Data d = (ProvinceListModel.Data) data;
            TestActivity.ViewHolder vh = (TestActivity.ViewHolder) viewHolder;

            vh.tvName.setText(d.name);
            // The id and name are stored on the row view under two resource ids used as tag keys,
            // and onClick reads them back with the same keys.
            vh.itemView.setTag(R.id.item_bank_list_iv_logo, d.id);
            vh.itemView.setTag(R.id.item_city_list_tv_name, d.name);
            vh.itemView.setOnClickListener(this);
        }

        @Override
        protected ViewHolder getItemViewHolder(ViewGroup viewGroup, int viewType) {
            View v = LayoutInflater.from(mContext).inflate(R.layout.item_city_list, viewGroup,
                    false);
            return new TestActivity.ViewHolder(v);
        }

        @Override
        public void onClick(View v) {
            int id = (int) v.getTag(R.id.item_bank_list_iv_logo);
            String name = (String) v.getTag(R.id.item_city_list_tv_name);
            // Tapping a different province empties the third list. Tapping the same one keeps it.
            // The city list is reloaded in both cases.
            if (!name.equals(mCurrentProvince)) {
                mCurrentProvince = name;
                mCountryAdapter.clear();
            }
            mCityAdapter.getCityList(id);
        }

        /**
         * Shows the cached JSON at once if present and deletes the entry if it fails to parse. It
         * then always asks the network, whose result overwrites the cache.
         */
        public void getProvinceList() {
            String cache = DiskCache.getString(mProvCacheKey);
            if (!TextUtils.isEmpty(cache)) {
                try {
                    ProvinceListModel model = JsonUtils.parseString(cache, ProvinceListModel.class);
                    clearData();
                    addAll(model.data.list);
                } catch (Exception e) {
                    Log.e(TAG, "parse province model error, e:" + e.getLocalizedMessage());
                    DiskCache.delete(mProvCacheKey);
                }
            }

            CityApi.getProvinceList(TestActivity.this, App.getInstance().getUserToken(), new
                    AsyncHttpInterface<ProvinceListModel>() {
                        @Override
                        public void onSuccess(ProvinceListModel provinceListModel, Object param) {
                            DiskCache.put(mProvCacheKey, JsonUtils.toString(provinceListModel));
                            // The rows are replaced only when the count differs. If the cache held
                            // 34 provinces and the server also returns 34, the cached rows stay
                            // even if their names changed; the new JSON still goes to the cache.
                            if (ProvinceAdapter.this.getItemCount() != provinceListModel.data.list
                                    .length) {
                                ProvinceAdapter.this.clearData();
                                ProvinceAdapter.this.addAll(provinceListModel.data.list);
                            }
                        }

                        @Override
                        public void onFailed(HttpResponseError error, Object param) {
                            String errText = error.getReason();
                            // An empty reason falls back to the generic server-error string, so
                            // the toast is never blank.
                            if (TextUtils.isEmpty(errText)) {
                                errText = getString(R.string.server_api_error);
                            }
                            ToastUtils.showMessage(TestActivity.this, errText);
                        }
                    });
        }

    }

    private class CityAdapter extends AbsListDataAdapter implements View.OnClickListener {

        private String mCityName;
        private int mCityId;
        private TestActivity.ViewHolder mViewHolder;

        public CityAdapter(Context context) {
            super(context);

        }

        /**
         * Besides the id, name and level tags, the holder itself is set as the plain tag of the
         * row view.
         */
        @Override
        protected void setData(ViewHolder viewHolder, int position, Object data) {

            if (!(data instanceof CityListModel.Data)) {
                throw new IllegalArgumentException("Unknown Class");
            }
            CityListModel.Data d = (CityListModel.Data) data;
            TestActivity.ViewHolder vh = (TestActivity.ViewHolder) viewHolder;
            vh.tvName.setText(d.name);
            vh.itemView.setTag(R.id.item_bank_list_iv_logo, d.id);
            vh.itemView.setTag(R.id.item_city_list_tv_name, d.name);
            vh.itemView.setTag(R.id.item_bank_list_tv_name, d.level);
            vh.itemView.setTag(vh);
            vh.itemView.setOnClickListener(this);
        }

        @Override
        protected ViewHolder getItemViewHolder(ViewGroup viewGroup, int viewType) {
            View v = LayoutInflater.from(mContext).inflate(R.layout.item_city_list, viewGroup,
                    false);
            return new TestActivity.ViewHolder(v);
        }

        @Override
        public void onClick(View v) {
            int id = (int) v.getTag(R.id.item_bank_list_iv_logo);
            String name = (String) v.getTag(R.id.item_city_list_tv_name);
            int level = (int) v.getTag(R.id.item_bank_list_tv_name);

            mCityId = id;
            // Hands only the tapped city's name to the third list, which replaces its contents
            // with that one row.
            mCountryAdapter.setCountry(name);
        }

        /**
         * The cache key is per province, so provId 12 uses "city_list12". Cached rows are shown
         * first, with a null check on the parsed model, and an entry that fails to parse is
         * deleted.
         */
        public void getCityList(final int provId) {
            mCityCacheKey = "city_list" + provId;
            String cache = DiskCache.getString(mCityCacheKey);
            if (!TextUtils.isEmpty(cache)) {
                try {
                    CityListModel model = JsonUtils.parseString(cache, CityListModel.class);
                    if (model != null) {
                        clearData();
                        addAll(model.data.list);
                    }
                } catch (Exception e) {
                    Log.e(TAG, "e:" + e.getLocalizedMessage());
                    DiskCache.delete(mCityCacheKey);
                }
            }

            // Example: tap province 3, then province 5 before 3 answers. When the late response
            // for 3 arrives, its cache entry is updated, but the rows stay those of province 5
            // because mCityCacheKey is "city_list5".
            CityApi.getCityListById(mContext, App.getInstance().getUserToken(), provId, new
                    AsyncHttpInterface<CityListModel>() {
                        @Override
                        public void onSuccess(CityListModel cityListModel, Object param) {
                            DiskCache.put("city_list" + provId, JsonUtils.toString(cityListModel));
                            // The rows are replaced only when the response is for the last
                            // tapped province. The cache is always overwritten.
                            if (("city_list" + provId).equals(mCityCacheKey)) {
                                clearData();
                                addAll(cityListModel.data.list);
                            }
                        }

                        @Override
                        public void onFailed(HttpResponseError error, Object param) {
                            String errText = error.getReason();
                            if (TextUtils.isEmpty(errText)) {
                                errText = getString(R.string.server_api_error);
                            }
                            ToastUtils.showMessage(mContext, errText);
                        }
                    });
        }
    }

    /**
     * Rows here can be any object and are shown by their toString text.
     */
    private class CountryAdapter extends AbsListDataAdapter implements View.OnClickListener {

        public CountryAdapter(Context context) {
            super(context);

        }

        @Override
        protected void setData(ViewHolder viewHolder, int position, Object data) {
            String d = data.toString();

            TestActivity.ViewHolder vh = (TestActivity.ViewHolder) viewHolder;
            vh.tvName.setText(d);

            // The shown text is stored as the row's plain tag, and onClick reads it back from
            // there.
            vh.itemView.setTag(d);

            vh.itemView.setOnClickListener(this);
        }

        @Override
        protected ViewHolder getItemViewHolder(ViewGroup viewGroup, int viewType) {
            View v = LayoutInflater.from(mContext).inflate(R.layout.item_city_list, viewGroup,
                    false);
            return new TestActivity.ViewHolder(v);
        }

        @Override
        public void onClick(View v) {
            // Writes a Chinese "city name:" label followed by the tapped row's text onto the test
            // button.
            mButton.setText("城市名字:" + v.getTag());
            // The adapter is only built by initPopupWindowView after mPopupWindow is assigned, so
            // the popup exists here.
            mPopupWindow.dismiss();
        }

        /**
         * Clear then add, so the list always holds exactly one row afterwards.
         */
        public void setCountry(String mCityName) {
            clear();
            add(mCityName);
        }


    }


}
