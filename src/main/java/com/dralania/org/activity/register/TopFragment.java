/*
 * Filters the host's country list as the user types. Every text change runs search over the list
 * that ISourceData supplies, matching names or calling codes, and shows the matches in MyAdapter
 * or a hint when none match. The result panel stays hidden while the field is empty. Showing the
 * fragment focuses the field and raises the keyboard. The delete icon clears the text, hides the
 * keyboard and asks ITopSearch to hide the overlay. A tap on a match sets the host activity's
 * result and finishes it.
 */
package com.dralania.org.activity.register;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dralania.org.R;
import com.dralania.org.adapter.AbstractAdapter;
import com.dralania.org.api.model.CountryModel;
import com.dralania.org.fragment.BaseFragment;
import com.dralania.org.listener.ITopSearch;
import com.dralania.org.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The search overlay of the country list: filters the list's countries by name or calling code and
 * returns the chosen one to the caller the way a tap on the list does.
 */
public class TopFragment extends BaseFragment implements View.OnClickListener {
    private static final String TAG = TopFragment.class.getSimpleName();

    private EditText mEtSearch;
    private View mViewResult;
    private ListView mLvResult;
    private TextView mTvResultHint;
    private MyAdapter mAdapter;
    /**
     * The host sets both interfaces through the setters, and either may be null; search and the
     * delete click check for that.
     */
    private ITopSearch mTopSearch;
    private ISourceData mSourceDataInterface;

    @Override
    public String getTAG() {
        return TAG;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_top_search, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mEtSearch = (EditText) getView().findViewById(R.id.top_search_et_search);
        mViewResult = getView().findViewById(R.id.top_search_fl_result);
        mLvResult = (ListView) getView().findViewById(R.id.top_search_lv_result);
        mTvResultHint = (TextView) getView().findViewById(R.id.top_search_tv_hint);
        getView().findViewById(R.id.top_search_iv_del).setOnClickListener(this);

        mViewResult.setVisibility(View.GONE);
        mAdapter = new MyAdapter();
        mLvResult.setAdapter(mAdapter);
        mEtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                search(s.toString().trim());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * Matching is a case-sensitive substring test, so the key "86" matches every country whose
     * name or calling code contains "86". Without a key or a source, the result is empty.
     */
    private void search(String key) {
        List<CountryModel> result = new ArrayList<>();
        if (!TextUtils.isEmpty(key) && mSourceDataInterface != null) {
            List<Object> source = mSourceDataInterface.getSource();
            // Row 0 of the list is the search row's placeholder, not a country.
            for (int i = 1; source != null && i < source.size(); i++) {
                // From index 1 on, the list must hold CountryModel objects, or this cast throws.
                CountryModel country = (CountryModel) source.get(i);
                if ((country.getName() != null && country.getName().contains(key))
                        || (country.getCallCode() != null && country.getCallCode().contains(key))) {
                    result.add(country);
                }
            }
        }
        // setData does not notify the list, hence the explicit call.
        mAdapter.setData(result);
        mAdapter.notifyDataSetChanged();
        // An empty key hides the whole panel. Otherwise the hint and the list swap, depending on
        // whether anything matched.
        mViewResult.setVisibility(TextUtils.isEmpty(key) ? View.GONE : View.VISIBLE);
        mTvResultHint.setVisibility(result.isEmpty() ? View.VISIBLE : View.GONE);
        mLvResult.setVisibility(result.isEmpty() ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Runs each time the host shows the overlay, so the keyboard comes up ready for typing.
        if (!hidden) {
            mEtSearch.requestFocus();
            CommonUtils.showInputMethod(getActivity(), mEtSearch);
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.top_search_iv_del) {
            // Clearing the text fires the watcher, which runs search with an empty key and so
            // hides the result panel.
            mEtSearch.setText("");
            CommonUtils.hideInputMethod(getActivity());
            if (mTopSearch != null) {
                mTopSearch.hideSearchView();
            }
        }
    }

    public void setSourceInterface(ISourceData sourceInterface) {
        mSourceDataInterface = sourceInterface;
    }

    public void setSearchInterface(ITopSearch topSearch) {
        mTopSearch = topSearch;
    }

    public interface ISourceData {
        List<Object> getSource();
    }

    private class MyAdapter extends AbstractAdapter<CountryModel> implements View.OnClickListener {

        MyAdapter() {
            super(getActivity());
        }

        @Override
        public int getLayoutId() {
            return R.layout.item_country_list;
        }

        @Override
        public void initView(int position, View view, CountryModel country) {
            ((TextView) view.findViewById(R.id.item_country_name)).setText(country.getName());
            ((TextView) view.findViewById(R.id.item_country_id)).setText(country.getCallCode());
            // The tag carries the row's country to the one shared click listener, which must read
            // it from the view because rows are recycled.
            view.setTag(country);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            CountryModel country = (CountryModel) view.getTag();
            Intent i = new Intent();
            // The result carries the calling code, name and country code. Finishing the host
            // closes the whole picker, not just this overlay.
            i.putExtra("callCode", country.getCallCode());
            i.putExtra("countryName", country.getName());
            i.putExtra("countryCode", country.getCountryCode());
            getActivity().setResult(Activity.RESULT_OK, i);
            getActivity().finish();
        }
    }
}
