/*
 * Lets the user pick a city in two steps: first a province list, then the cities of the tapped
 * province. The chosen province id, city id and "province > city" name come back as the activity
 * result. Both lists share one adapter, and each load first shows any disk-cached JSON, then asks
 * the server and replaces the rows and the cache on success. Tapping a province turns its label in
 * 3D, and the end of that animation shows the province header and loads the cities. mCityLevel
 * records which list is showing, so back either returns to the provinces or finishes with a
 * cancel.
 */
package com.dralania.org.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import com.baijiahulian.common.cache.disk.DiskCache;
import com.baijiahulian.common.utils.JsonUtils;
import com.dralania.common.api.ApiErrorUtils;
import com.dralania.common.api.CommonApi;
import com.dralania.common.api.model.CityListModel;
import com.dralania.common.app.views.abslistview.AbsListDataAdapter;
import com.dralania.common.app.views.abslistview.AbsListView;
import com.dralania.common.network.AsyncHttpInterface;
import com.dralania.common.network.HttpResponseError;
import com.dralania.org.App;
import com.dralania.org.R;
import com.dralania.org.animation.Rotate3dAnimation;

public class SelectCityActivity extends BaseActivity {

    private static final String TAG = SelectCityActivity.class.getSimpleName();

    /**
     * Both ids are stored as long extras, so callers must read them with getLongExtra.
     */
    public static final String INTENT_INT_OUT_PROVINCE_ID = "province_id";
    public static final String INTENT_STR_OUT_CITY_NAME = "city_name";
    public static final String INTENT_INT_OUT_CITY_ID = "city_id";

    private TextView mTvProvName;
    private AbsListView mLvNames;

    private AbsListDataAdapter mAdapter;

    /**
     * The province key is fixed in onCreate, while the city key is rebuilt for each province, e.g.
     * province 11 gives "city_list11".
     */
    private String mProvCacheKey;
    private String mCityCacheKey;

    /**
     * Set to LEVEL_CITY as soon as a province is tapped, before its cities arrive, and reset by
     * backToProvince.
     */
    private int mCityLevel = LEVEL_PROVINCE;
    public static final int LEVEL_PROVINCE = 1;
    public static final int LEVEL_CITY = 2;

    public static void launch(Context context) {
        Intent i = createIntent(context);
        context.startActivity(i);
    }

    public static Intent createIntent(Context context) {
        Intent i = new Intent(context, SelectCityActivity.class);
        return i;
    }

    public static Intent createResult(long pId, long cityNo, String cityName) {
        Intent i = new Intent();
        i.putExtra(INTENT_INT_OUT_PROVINCE_ID, pId);
        i.putExtra(INTENT_INT_OUT_CITY_ID, cityNo);
        i.putExtra(INTENT_STR_OUT_CITY_NAME, cityName);
        return i;
    }

    /**
     * Back does not finish from the city list; it first returns to the province list.
     */
    @Override
    public void onBackPressed() {
        backToProvince(mCityLevel);
    }

    @Override
    public String getTAG() {
        return TAG;
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_select_city;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.select_city_title);
        setBack();

        mTvProvName = (TextView) findViewById(R.id.select_city_tv_province);

        mLvNames = (AbsListView) findViewById(R.id.select_city_lv_city);
        mLvNames.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new CityAdapter(this);
        mLvNames.setAdapter(mAdapter);
        mProvCacheKey = "province_list";
        getProvinceList();

    }

    /**
     * A level other than the two constants does nothing.
     */
    private void backToProvince(int level) {
        switch (level) {
            case LEVEL_PROVINCE:
                // With no arguments the varargs array has length 0, so the activity finishes with
                // RESULT_CANCELED.
                setResult();
                break;
            case LEVEL_CITY:

                // The adapter is shared, so the province rows are reloaded (cache first, then
                // server) instead of being restored.
                getProvinceList();

                mCityLevel = LEVEL_PROVINCE;
                mTvProvName.setText("");
                mTvProvName.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * 获取省列表
     */
    private void getProvinceList() {

        // A cached list is shown at once, and the server request below runs either way. An entry
        // that fails to parse is deleted so it is not retried on the next load.
        String cache = DiskCache.getString(mProvCacheKey);
        if (!TextUtils.isEmpty(cache)) {
            try {
                CityListModel model = JsonUtils.parseString(cache, CityListModel.class);
                mAdapter.clearData();
                mAdapter.addAll(model.result.list);
            } catch (Exception e) {
                Log.e(TAG, "parse province model error, e:" + e.getLocalizedMessage());
                DiskCache.delete(mProvCacheKey);
            }
        }

        CommonApi.getProvinceList(this, App.getInstance().getUserToken(), new AsyncHttpInterface<CityListModel>() {
            @Override
            public void onSuccess(CityListModel provinceListModel, Object param) {
                // Only code 1 counts as success. Any other code is passed to onFailed so it shows
                // the same error message as a transport failure, and the current rows and cache
                // stay as they are.
                if (provinceListModel.code == 1) {
                    DiskCache.put(mProvCacheKey, JsonUtils.toString(provinceListModel));
                    mAdapter.clearData();
                    mAdapter.addAll(provinceListModel.result.list);
                } else {
                    onFailed(new HttpResponseError(provinceListModel.code, provinceListModel.message), param);
                }
            }

            @Override
            public void onFailed(HttpResponseError error, Object param) {
                ApiErrorUtils.showSimpleApiErrorMsg(SelectCityActivity.this, error);
            }
        });
    }

    /**
     * Exactly three arguments give RESULT_OK: a Long province id, a Long city id and a String
     * name. The casts need boxed Longs, so an Integer would throw ClassCastException. Any other
     * count cancels, and both paths finish.
     */
    public void setResult(Object... objs) {
        if (objs != null && objs.length == 3) {
            setResult(RESULT_OK, createResult((long)objs[0], (long)objs[1], (String)objs[2]));
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }

    private static class ViewHolder extends AbsListDataAdapter.ViewHolder {

        public TextView tvName;

        public ViewHolder(View itemView) {
            super(itemView);
            tvName = (TextView) itemView.findViewById(R.id.item_city_list_tv_name);
        }
    }

    /**
     * Serves as the row adapter, the row click listener and the animation listener. The province
     * id and name saved on a province tap are later joined with the tapped city to build the
     * result.
     */
    private class CityAdapter extends AbsListDataAdapter implements View.OnClickListener, Animation.AnimationListener {

        private SelectCityActivity.ViewHolder mViewHolder;
        private long mProvId;
        private long mCityId;
        private String mProvName;
        private String mCityName;

        public CityAdapter(Context context) {
            super(context);
        }

        @Override
        protected void setData(AbsListDataAdapter.ViewHolder viewHolder, int position, Object data) {
            if (!(data instanceof CityListModel.Data)) {
                throw new IllegalArgumentException("Unknown Class");
            }

            CityListModel.Data d = (CityListModel.Data) data;
            SelectCityActivity.ViewHolder vh = (SelectCityActivity.ViewHolder) viewHolder;
            // Clears any turn left on a reused row. The rotation keeps its end state, so a
            // recycled label would otherwise stay edge-on.
            vh.tvName.clearAnimation();
            vh.tvName.setText(d.name);

            // 保存ID及名字
            vh.itemView.setTag(R.id.item_bank_list_iv_logo, d.id);
            // onClick reads back these tags by the same keys to get id, name and level.
            vh.itemView.setTag(R.id.item_city_list_tv_name, d.name);

            // 值为1，点击后进行3D效果，加载城市列表; 值为2则在点击事件中获取城市名字，设置返回值并退出(finish())。
            vh.itemView.setTag(R.id.item_bank_list_tv_name, d.level);
            // The untagged slot holds the holder so onClick can reach the label it animates.
            vh.itemView.setTag(vh);
            vh.itemView.setOnClickListener(this);
        }

        @Override
        protected AbsListDataAdapter.ViewHolder getItemViewHolder(ViewGroup viewGroup, int type) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_city_list, viewGroup, false);
            SelectCityActivity.ViewHolder holder = new SelectCityActivity.ViewHolder(view);
            return holder;
        }

        @Override
        public void onClick(View view) {
            // The level tag is cast to String before parsing, so d.level must be a numeric string
            // such as "1"; levels other than 1 and 2 are ignored.
            long id = (long)view.getTag(R.id.item_bank_list_iv_logo);
            String name = (String)view.getTag(R.id.item_city_list_tv_name);
            int level = Integer.parseInt((String)view.getTag(R.id.item_bank_list_tv_name));
            switch (level) {
                case 1:
                    // The level changes before the animation starts, so pressing back during the
                    // turn returns to the provinces.
                    mCityLevel = LEVEL_CITY;
                    mProvName = name;
                    mProvId = id;
                    mViewHolder = (SelectCityActivity.ViewHolder) view.getTag();
                    mViewHolder.tvName.startAnimation(createRotate3dAnimation(view));
                    break;
                case 2:
                    // For province "P" and city "C" the name becomes "P > C".
                    mCityName = mProvName + " > " + name;
                    mCityId = id;
                    SelectCityActivity.this.setResult(mProvId, mCityId, mCityName);
                    break;
            }
        }

        /**
         * The parameter hides the field of the same name, and the callback captures the parameter.
         */
        private void getCityList(final long mProvId) {
            mCityCacheKey = "city_list" + mProvId;
            String cache = DiskCache.getString(mCityCacheKey);
            if (!TextUtils.isEmpty(cache)) {
                try {
                    CityListModel model = JsonUtils.parseString(cache, CityListModel.class);
                    if (model != null) {
                        mAdapter.clearData();
                        mAdapter.addAll(model.result.list);
                    }
                } catch (Exception e) {
                    Log.e(TAG, "e:" + e.getLocalizedMessage());
                    DiskCache.delete(mCityCacheKey);
                }
            }

            CommonApi.getCityList(mContext, App.getInstance().getUserToken(), String.valueOf(1), mProvId, new AsyncHttpInterface<CityListModel>() {
                @Override
                public void onSuccess(CityListModel cityListModel, Object param) {
                    if (cityListModel.code == 1) {
                        // The key is rebuilt from the captured id, so a late response is cached
                        // under the province it was requested for, even if mCityCacheKey has
                        // changed since.
                        DiskCache.put("city_list" + mProvId, JsonUtils.toString(cityListModel));
                        mAdapter.clearData();
                        mAdapter.addAll(cityListModel.result.list);
                    } else {
                        onFailed(new HttpResponseError(cityListModel.code, cityListModel.message), param);
                    }
                }

                @Override
                public void onFailed(HttpResponseError error, Object param) {
                    ApiErrorUtils.showSimpleApiErrorMsg(SelectCityActivity.this, error);
                }
            });

        }

        private Animation createRotate3dAnimation(View v) {
            // Pivots on the view centre, e.g. a 400x120 row turns about (200, 60). It goes from 0
            // to -90 degrees, leaving the label edge-on, and fill-after keeps it there until
            // setData clears it.
            Rotate3dAnimation rotate3dAnimation = new Rotate3dAnimation(0, -90, v.getWidth() / 2, v.getHeight() / 2, 300, true);
            rotate3dAnimation.setDuration(200);
            rotate3dAnimation.setFillAfter(true);
            // With this adapter as listener, the end of the turn triggers onAnimationEnd, which
            // loads the cities.
            rotate3dAnimation.setAnimationListener(this);
            rotate3dAnimation.setInterpolator(new AccelerateInterpolator());
            return rotate3dAnimation;
        }


        private Animation createTranslateAnimation(float fromYDelta, float toYDelta) {
            Animation mTrAnimation = new TranslateAnimation(0, 0, fromYDelta, toYDelta);
            mTrAnimation.setDuration(500);
            mTrAnimation.setAnimationListener(this);
            mTrAnimation.setFillBefore(false);
            mTrAnimation.setFillAfter(false);
            return mTrAnimation;
        }

        @Override
        public void onAnimationStart(Animation animation) {

        }

        /**
         * Runs after the province turn: it shows the saved province name as the header, then loads
         * that province's cities into the shared adapter.
         */
        @Override
        public void onAnimationEnd(Animation animation) {
            mTvProvName.setVisibility(View.VISIBLE);
            mTvProvName.setText(mProvName);
            getCityList(mProvId);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    }

}
