/*
 * Shows a country list for picking a dialing code. loadCountry requests countries with the user
 * token, flattens the per-letter groups into one list behind a placeholder row for the search bar,
 * records each letter's first row in mSectionMap, and hands the list to MyAdapter. MyAdapter draws
 * row 0 as a search bar whose click calls showSearchView, and draws other rows as countries. The
 * side index reads mSections and mSectionMap to scroll. Tapping a country ends the activity with
 * RESULT_OK and three extras, unless mIsSelect is set, in which case the tap toggles a check box.
 */
package com.dralania.org.activity.register;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.baijiahulian.common.event.EventUtils;
import com.baijiahulian.common.image.ImageOptions;
import com.baijiahulian.hermes.dao.Group;
import com.dralania.common.api.AbsHttpResponse;
import com.dralania.common.app.views.abslistview.AbsListDataAdapter;
import com.dralania.common.app.views.abslistview.MySectionIndexer;
import com.dralania.common.network.HttpResponseError;
import com.dralania.org.App;
import com.dralania.org.R;
import com.dralania.org.api.RegisterApi;
import com.dralania.org.api.model.CountryListModel;
import com.dralania.org.api.model.CountryModel;
import com.dralania.org.fragment.BaseListDataFragment;
import com.dralania.org.listener.IGetDataListener;
import com.dralania.org.listener.IReturnResultListener;
import com.dralania.org.listener.ITopSearch;
import com.dralania.org.utils.ImageOptionsFactory;
import com.dralania.org.utils.SearchUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * getSource feeds all loaded rows to the top search fragment, and getData returns the selected
 * countries.
 */
public class CountryListFragment extends BaseListDataFragment implements TopFragment.ISourceData, IGetDataListener
{

    private static final String TAG = CountryListFragment.class.getSimpleName();
    private ITopSearch mTopSearch;
    private int mStudentNum = 0;
    protected LinearLayoutManager mLinearLayoutManager;
    /**
     * When true, taps toggle check boxes, the side index is turned off and the hosting activity is
     * used as result listener.
     */
    protected boolean mIsSelect;
    protected String mEmptyMsg;
    protected int mListType;
    /**
     * Rebuilt on every successful load; index 0 is the placeholder row.
     */
    private List<CountryModel> mList;
    private IReturnResultListener mReturnResultListener;
    /**
     * Row index of the search bar, and also the section position of the search key.
     */
    private static final int POSITION_SEARCH = 0;
    /**
     * Next row index for addMap; each load sets it to 1 to step over the placeholder row.
     */
    private int charNum = 0;
    private int mMaxSelect;

    @Override
    public String getTAG()
    {
        return TAG;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        // The empty text is only replaced when a message is set.
        if (!TextUtils.isEmpty(mEmptyMsg))
        {
            mRecyclerListView.setEmptyText(mEmptyMsg);
        }
        if (mIsSelect)
        {
            // The listener stays null when the activity does not implement IReturnResultListener.
            if (getActivity() instanceof IReturnResultListener)
            {
                mReturnResultListener = (IReturnResultListener) getActivity();
            }
        }
    }


    @Override
    public void onDestroy()
    {
        super.onDestroy();
        EventUtils.unRegisterEvent(this);
    }

    @Override
    protected AbsListDataAdapter getAdapter(Context context)
    {
        return new MyAdapter(context);
    }

    @Override
    protected MySectionIndexer getIndexer()
    {
        // Null in select mode; otherwise the adapter itself supplies sections.
        return mIsSelect ? null : (MySectionIndexer) mAdapter;
    }

    @Override
    protected RecyclerView.LayoutManager getLayoutManager()
    {
        // Kept so setSelection can scroll with an offset.
        mLinearLayoutManager = new LinearLayoutManager(getActivity());
        return mLinearLayoutManager;
    }

    @Override
    protected void loadFirstPage()
    {
        Log.d(TAG, "load start:" + System.currentTimeMillis());
        // Rows and the section map are cleared before the request; the list only fills again in
        // onSuccess.
        mAdapter.clearData();
        mAdapter.reloading();
        loadCountry();
    }

    @Override
    public void onListRefresh()
    {
        loadFirstPage();
    }

    @Override
    public Object getData()
    {
        // Returns an empty array, not null, when nothing is selected.
        return ((MyAdapter) mAdapter).getSelectedList();
    }

    @Override
    public List<Object> getSource()
    {
        // The result includes the placeholder row at index 0.
        return mAdapter != null ? mAdapter.getAllData() : new ArrayList<Object>();
    }

    public void setSearchInterface(ITopSearch searchInterface)
    {
        mTopSearch = searchInterface;
    }

    private class MyAdapter extends AbsListDataAdapter implements View.OnClickListener, MySectionIndexer
    {

        ImageOptions options = ImageOptionsFactory.getUserHeadOptions();

        ImageOptions groupOptions = ImageOptionsFactory.getGroupHeadOptions();

        /**
         * Side-index characters in display order, one per section; empty until the first addAll.
         */
        private String mSections = "";

        /**
         * Selections are keyed by id; getSelectedList returns them in HashMap order, not list
         * order.
         */
        private Map<Long, CountryModel> mSelectedContactMap = new HashMap<>();
        private Map<Long, Group> mSelectedGroupMap = new HashMap<>();


        public MyAdapter(Context context)
        {
            super(context);
        }

        public void clearSelectedContact()
        {
            mSelectedContactMap.clear();
            mSelectedGroupMap.clear();
            notifyDataSetChanged();
        }

        public CountryModel[] getSelectedList()
        {
            CountryModel[] data;
            if (mSelectedContactMap.size() == 0)
            {
                data = new CountryModel[0];
            }
            else
            {
                data = new CountryModel[mSelectedContactMap.size()];
                mSelectedContactMap.values().toArray(data);
            }
            return data;
        }

        @Override
        public void addAll(Object[] data)
        {
            super.addAll(data);
            if (data != null)
            {
                //add search
                mSectionMap.put(SearchUtils.searchChar, POSITION_SEARCH);
                // Only characters of the fixed order string that have a mapping are kept, so
                // letters with no countries drop out. For example, if only A and C countries came
                // back, mSections holds A and C, plus the search key when it is one of those
                // characters.
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < "搜ABCDEFGHIJKLMNOPQRSTUVWXYZ#".length(); ++ i)
                {
                    Character c = "搜ABCDEFGHIJKLMNOPQRSTUVWXYZ#".charAt(i);
                    if (mSectionMap.containsKey(c))
                    {
                        sb.append(c);
                    }
                }
                mSections = sb.toString();
                // Rebuilds the index now that mSections has changed.
                reloadSections();
            }
        }

        @Override
        protected boolean isEmpty()
        {
            // Empty when only the placeholder row is present, so a response with no countries
            // counts as empty.
            return getItemCount() == 1;
        }

        @Override
        public void clearData()
        {
            // The section map is cleared too, so letters from a previous load cannot point at
            // stale rows.
            mSectionMap.clear();
            super.clearData();
        }

        final static int TYPE_SEARCH = 2;

        @Override
        public int getItemViewType(int position)
        {
            // Only row 0 is the search bar; every other row uses type 0.
            return position == POSITION_SEARCH ? TYPE_SEARCH : 0;
        }

        @Override
        protected void setData(ViewHolder viewHolder, int position, Object data)
        {
            // The search row ignores its data; its click opens the search fragment when a callback
            // is set.
            if (viewHolder instanceof SearchViewHolder)
            {
                SearchViewHolder vh = (SearchViewHolder) viewHolder;
                vh.viewClick.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        if (mTopSearch != null)
                            mTopSearch.showSearchView();
                    }
                });
            }
            else
            {
                CountryListFragment.ViewHolder vh = (CountryListFragment.ViewHolder) viewHolder;
                // Null data is only logged, and the recycled views keep their old content.
                if (data == null)
                {
                    Log.e(TAG, "contact is null ?!!, position:" + position);
                }
                else
                {
                    CountryModel countryModel = (CountryModel) data;

                    vh.mTvCountryName.setText(countryModel.getName());
                    vh.mTvCountryId.setText(countryModel.getCallCode());
                    vh.itemView.setOnClickListener(this);
                    // The tags carry the values onClick returns, so a click needs no lookup in the
                    // list.
                    vh.itemView.setTag(R.id.item_country_id, countryModel.getCallCode());
                    vh.itemView.setTag(R.id.item_country_name, countryModel.getName());
                    vh.itemView.setTag(R.id.item_contact_list_tv_header, countryModel.getCountryCode());

                }
            }
        }

        @Override
        protected ViewHolder getItemViewHolder(ViewGroup viewGroup, int type)
        {
            ViewHolder holder;
            if (type == TYPE_SEARCH)
            {
                View view = LayoutInflater.from(mContext).inflate(R.layout.layout_contact_top_search, viewGroup, false);
                holder = new SearchViewHolder(view);
            }
            else
            {
                View view = LayoutInflater.from(mContext).inflate(R.layout.item_country_list, viewGroup, false);
                holder = new CountryListFragment.ViewHolder(view);
            }
            return holder;
        }

        @Override
        public void onClick(View view)
        {
            if (mIsSelect)
            {
                // Select mode expects a CheckBox as the item view's plain tag.
                CheckBox cb = (CheckBox) view.getTag();
                cb.setChecked(!cb.isChecked());
            }
            else
            {
                // The three tagged values are returned as extras and the activity closes, so one
                // tap picks a country.
                Intent i = new Intent();
                i.putExtra("callCode", (String) view.getTag(R.id.item_country_id));
                i.putExtra("countryName", (String) view.getTag(R.id.item_country_name));
                i.putExtra("countryCode", (String) view.getTag(R.id.item_contact_list_tv_header));
                getActivity().setResult(Activity.RESULT_OK, i);
                getActivity().finish();
            }
        }


        @Override
        public String[] getSections()
        {
            // Each section is a one-character string.
            String[] sections = new String[mSections.length()];
            for (int i = 0; i < mSections.length(); i++)
            {
                sections[i] = String.valueOf(mSections.charAt(i));
            }
            return sections;
        }

        @Override
        public int getPositionForSection(int section)
        {
            // For example, with mSections "AC", A at 1 and C at 4, section 1 gives 'C' and returns
            // 4. An index out of range or an unmapped character yields 0, the search row.
            int index = 0;
            if (section >= 0 && section < mSections.length())
            {
                // Upper-casing matches the upper-case letter keys that addMap stores.
                Character sectionChar = Character.toUpperCase(mSections.charAt(section));
                if (mSectionMap.containsKey(sectionChar))
                {
                    index = mSectionMap.get(sectionChar);
                }
                Log.v(TAG, "get position for section:" + section + " char:" + sectionChar + " is:" + index);
            }
            return index;
        }

        @Override
        public void setSelection(int position)
        {
            // Scrolls so the target row sits 20 pixels below the top edge.
            mLinearLayoutManager.scrollToPositionWithOffset(position, 20);
        }
    }

    //字母到列表位置的映射
    private Map<Character, Integer> mSectionMap = new HashMap<>();

    /**
     * Country row holder; looks up the two text views once.
     */
    private static class ViewHolder extends AbsListDataAdapter.ViewHolder
    {
        public TextView mTvCountryId;
        public TextView mTvCountryName;

        public ViewHolder(View itemView)
        {
            super(itemView);
            mTvCountryId = (TextView) itemView.findViewById(R.id.item_country_id);
            mTvCountryName = (TextView) itemView.findViewById(R.id.item_country_name);
        }
    }

    /**
     * Search-bar row holder; viewClick gets its click listener in setData.
     */
    private static class SearchViewHolder extends AbsListDataAdapter.ViewHolder
    {
        public ImageView ivSearch;
        public View viewClick;

        public SearchViewHolder(View itemView)
        {
            super(itemView);
            ivSearch = (ImageView) itemView.findViewById(R.id.top_search_iv_search);
            viewClick = itemView.findViewById(R.id.contact_top_search_v);
        }
    }


    /**
     * Calls loadCountry in the background, returns mList as an array, and passes it to the
     * listener in onPostExecute.
     */
    private class LoadContactTask extends AsyncTask<OnLoadFinish, Object, Object[]>
    {
        OnLoadFinish mListener;

        @Override
        protected Object[] doInBackground(OnLoadFinish... listeners)
        {
            mListener = listeners[0];
            loadCountry();
            Object[] list = mList.toArray();
            return list;
        }

        @Override
        protected void onPostExecute(Object[] objects)
        {
            mListener.onLoadFinished(objects);
        }
    }

    private interface OnLoadFinish
    {
        void onLoadFinished(Object[] data);
    }

    private void loadCountry()
    {
        // The callbacks change mAdapter, mList, mSectionMap and charNum.
        RegisterApi.loadCountry(getActivity(), App.getInstance().getUserToken(), new AbsHttpResponse<CountryListModel>()
        {
            @Override
            public void onSuccess(@NonNull CountryListModel response, Object param)
            {
                // Clearing also empties mSectionMap, which addMap fills below; reversing these
                // steps would wipe the new mapping.
                mAdapter.clearData();
                mList = new ArrayList<CountryModel>();
                //首项占位，对应顶部搜索栏
                CountryModel model = new CountryModel();
                // The placeholder's field values are not drawn, since row 0 is rendered as the
                // search bar.
                model.setName("\u9515");
                model.setCountryCode("L");
                model.setCallCode("+250");
                mList.add(model);
                // Row 1 is the first real country.
                charNum = 1;
                // This letter order (no I, O, Q, U or V) must match the addMap calls below, or
                // charNum would point at the wrong rows. For example, two A countries and three B
                // countries map A to 1 and B to 3.
                mList.addAll(response.getResult().getA());
                mList.addAll(response.getResult().getB());
                mList.addAll(response.getResult().getC());
                mList.addAll(response.getResult().getD());
                mList.addAll(response.getResult().getE());
                mList.addAll(response.getResult().getF());
                mList.addAll(response.getResult().getG());
                mList.addAll(response.getResult().getH());
                mList.addAll(response.getResult().getJ());
                mList.addAll(response.getResult().getK());
                mList.addAll(response.getResult().getL());
                mList.addAll(response.getResult().getM());
                mList.addAll(response.getResult().getN());
                mList.addAll(response.getResult().getP());
                mList.addAll(response.getResult().getR());
                mList.addAll(response.getResult().getS());
                mList.addAll(response.getResult().getT());
                mList.addAll(response.getResult().getW());
                mList.addAll(response.getResult().getX());
                mList.addAll(response.getResult().getY());
                mList.addAll(response.getResult().getZ());

                addMap('A', response.getResult().getA());
                addMap('B', response.getResult().getB());
                addMap('C', response.getResult().getC());
                addMap('D', response.getResult().getD());
                addMap('E', response.getResult().getE());
                addMap('F', response.getResult().getF());
                addMap('G', response.getResult().getG());

                addMap('H', response.getResult().getH());
                addMap('J', response.getResult().getJ());
                addMap('K', response.getResult().getK());
                addMap('L', response.getResult().getL());
                addMap('M', response.getResult().getM());
                addMap('N', response.getResult().getN());
                addMap('P', response.getResult().getP());

                addMap('R', response.getResult().getR());
                addMap('S', response.getResult().getS());
                addMap('T', response.getResult().getT());

                addMap('W', response.getResult().getW());
                addMap('X', response.getResult().getX());
                addMap('Y', response.getResult().getY());
                addMap('Z', response.getResult().getZ());

                // Runs after the addMap calls so that addAll's section build sees every letter.
                mAdapter.addAll(mList.toArray());
            }

            @Override
            public void onFailed(@NonNull HttpResponseError error, Object param)
            {
                // On failure the error view is shown, and the rows cleared in loadFirstPage stay
                // empty.
                mRecyclerListView.showErrorView();
            }
        });
    }

    /**
     * Advances charNum once per country, leaving the letter mapped to its first country's row. For
     * example, with charNum 1 and three A countries, A maps to 1 and charNum ends at 4. charNum is
     * never reset here; each response sets it past the placeholder row before mapping.
     */
    public void addMap(Character section, List<CountryModel> list)
    {
        // An empty group adds no mapping and leaves charNum unchanged, so that letter drops out of
        // the index.
        for (int i=0;i<list.size();i++)
        {
            if (i == 0)
            {
                mSectionMap.put(section, charNum);
            }
            charNum ++;
        }
    }

    /**
     * Returns a copy one element longer, with index 0 left null for the search row.
     */
    private CountryModel[] addTopSearch(CountryModel[] data)
    {
        CountryModel[] result = new CountryModel[data.length + 1];
        System.arraycopy(data, 0, result, 1, data.length);
        return result;
    }

}
