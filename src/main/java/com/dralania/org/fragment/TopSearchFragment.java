/*
 * Provides a search box over an IM contact source. As text is typed, it filters the User and Group
 * entries supplied through ISourceData by name and lists the matches; tapping a match opens
 * IMChatActivity for that user or group. Focus drives the UI: gaining it, which onHiddenChanged
 * requests whenever the fragment is shown, logs an analytics event, shows the delete button and
 * result panel and raises the keyboard, while losing it hides them. The delete button resets the
 * search and tells the host through ITopSearch. Both callbacks are set from outside through
 * setters and may stay null.
 */
package com.dralania.org.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.baijiahulian.common.image.CommonImageView;
import com.baijiahulian.common.image.ImageLoader;
import com.baijiahulian.common.image.ImageOptions;
import com.baijiahulian.hermes.IMConstants;
import com.baijiahulian.hermes.dao.Group;
import com.baijiahulian.hermes.dao.User;
import com.dralania.org.R;
import com.dralania.org.im.IMChatActivity;
import com.dralania.org.listener.ITopSearch;
import com.dralania.org.utils.CommonUtils;
import com.dralania.org.utils.ImageOptionsFactory;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class TopSearchFragment extends BaseFragment implements View.OnClickListener {
    private static final String TAG = TopSearchFragment.class.getSimpleName();

    @Override
    public String getTAG() {
        return TAG;
    }

    private EditText mEtSearch;
    private View mViewDel;
    private View mViewResult;
    private ListView mLvResult;
    private TextView mTvResultHint;
    private MyAdapter mAdapter;
    private ITopSearch mTopSearch;
    private ISourceData mSourceDataInterface;
    /**
     * Read from the arguments under INTENT_INT_TYPE; getInt gives 0 when the key is missing.
     */
    protected int mRoleType;
    public static final String INTENT_INT_TYPE = "type";
    private ImageView mIvSearch;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires the fragment to be created with arguments, or getArguments() returns null and
        // this throws.
        mRoleType = getArguments().getInt(INTENT_INT_TYPE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_top_search, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mEtSearch = (EditText) getView().findViewById(R.id.top_search_et_search);
        mViewDel = getView().findViewById(R.id.top_search_iv_del);
        mViewResult = getView().findViewById(R.id.top_search_fl_result);
        mLvResult = (ListView) getView().findViewById(R.id.top_search_lv_result);
        mTvResultHint = (TextView) getView().findViewById(R.id.top_search_tv_hint);
        mIvSearch = (ImageView) getView().findViewById(R.id.top_search_iv_search);

        mAdapter = new MyAdapter();
        mLvResult.setAdapter(mAdapter);

        // The fragment's onClick has no case for the search field's id, so a tap on the field
        // itself does nothing there.
        mEtSearch.setOnClickListener(this);
        mEtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Empty text is ignored, so deleting all characters leaves the previous results or
                // hint on screen.
                if (!TextUtils.isEmpty(s)) {
                    // With no source set, any non-empty text shows the no-result hint.
                    if(mSourceDataInterface == null){
                        mTvResultHint.setVisibility(View.VISIBLE);
                        mLvResult.setVisibility(View.GONE);
                        mTvResultHint.setText(getString(R.string.search_no_result));
                    }else{
                        List<Object> result = new ArrayList<>();

                        List<Object> source = mSourceDataInterface.getSource();
                        if(source != null){
                            // Null entries are skipped and every non-User entry is cast to Group,
                            // so the source must hold only User and Group objects or a
                            // ClassCastException is thrown.
                            for(Object obj : source){
                                if(obj != null){
                                    if(obj instanceof User){
                                        User user = (User)obj;
                                        String name = user.getName();
                                        // String.contains is case-sensitive: typing "Li" matches
                                        // "Lily" but not "lily".
                                        if(!TextUtils.isEmpty(name) && name.contains(s)){
                                            result.add(user);
                                        }
                                    }else{
                                        Group user = (Group)obj;
                                        String name = user.getGroup_name();
                                        if(!TextUtils.isEmpty(name) && name.contains(s)){
                                            result.add(user);
                                        }
                                    }
                                }
                            }
                        }
                        if (result.size() == 0) {
                            mTvResultHint.setVisibility(View.VISIBLE);
                            mLvResult.setVisibility(View.GONE);
                            mTvResultHint.setText(getString(R.string.search_no_result));
                        } else {
                            mLvResult.setVisibility(View.VISIBLE);
                            mTvResultHint.setVisibility(View.GONE);
                            // addAll replaces the whole adapter list with this result.
                            mAdapter.addAll(result);
                        }
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        mEtSearch.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // Focus is gained on a tap or through onHiddenChanged.
                if (hasFocus) {
                    MobclickAgent.onEvent(getActivity(),"contact_search");
                    mViewDel.setVisibility(View.VISIBLE);
                    mViewResult.setVisibility(View.VISIBLE);
                    CommonUtils.showInputMethod(getActivity(), view);
                } else {
                    // The delete button stays in the layout while hidden, but the result panel is
                    // removed from it.
                    mViewDel.setVisibility(View.INVISIBLE);
                    mViewResult.setVisibility(View.GONE);
                }
            }
        });
        mViewDel.setOnClickListener(this);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            // Gaining focus here runs the focus listener, which opens the result panel and the
            // keyboard.
            mEtSearch.requestFocus();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.top_search_iv_del:
                // Clearing the text first reaches onTextChanged with empty text, which does
                // nothing; clearFocus then hides the delete button and result panel through the
                // focus listener.
                mEtSearch.setText("");
                mEtSearch.clearFocus();
                CommonUtils.hideInputMethod(getActivity());
                if (mTopSearch != null)
                    mTopSearch.hideSearchView();
                if (mAdapter != null)
                    mAdapter.clear();
                break;
        }
    }

    public void setSourceInterface(ISourceData sourceInterface){
        mSourceDataInterface = sourceInterface;
    }
    public void setSearchInterface(ITopSearch topSearch) {
        mTopSearch = topSearch;
    }

    /**
     * Supplies the entries to search, which must be User or Group objects; a null list yields no
     * results.
     */
    public interface ISourceData{
        List<Object> getSource();
    }

    /**
     * Holds the current matches and opens a chat for the tapped row.
     */
    private class MyAdapter extends BaseAdapter implements View.OnClickListener {

        /**
         * Avatar display options shared by every row.
         */
        ImageOptions  options= ImageOptionsFactory.getUserHeadOptions();
        private List<Object> mList = new ArrayList<>();

        public MyAdapter() {
        }

        /**
         * mList is set when the field is declared, so the null check always passes.
         */
        public void clear() {
            if (mList != null) {
                mList.clear();
                notifyDataSetChanged();
            }
        }

        /**
         * Replaces the contents instead of appending, so each keystroke shows only its own
         * matches.
         */
        public void addAll(List<Object> data) {
            mList.clear();
            mList.addAll(data);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public Object getItem(int position) {
            return mList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Rows have no stable id; the position is used.
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            ViewHolder vh;

            // A recycled row reuses the ViewHolder stored in its tag instead of looking its views
            // up again.
            if(view == null){
                view = LayoutInflater.from(getActivity()).inflate(R.layout.item_contact_list, viewGroup, false);
                vh = new ViewHolder();
                vh.mIvUserHead = (CommonImageView) view.findViewById(R.id.item_contact_list_iv_head);
                vh.mTvUserName = (TextView) view.findViewById(R.id.item_contact_list_tv_name);
                view.setTag(vh);
            }else{
                vh = (ViewHolder) view.getTag();
            }


            Object obj = getItem(position);
            if(obj instanceof User) {
                User user = (User)obj;
                String userName = user.getName();
                vh.mTvUserName.setText(userName);
                ImageLoader.displayImage(user.getAvatar(), vh.mIvUserHead, options);
                // Row data for onClick is kept in keyed tags: id, a type code (2 for a user, 4 for
                // a group), the role and the name.
                view.setTag(R.id.item_contact_list_iv_head, Long.valueOf(user.getUser_id()));
                view.setTag(R.id.item_contact_list_cb, Integer.valueOf(2));
                view.setTag(R.id.item_contact_list_tv_header, user.getRole());
                view.setTag(R.id.item_contact_list_tv_name, userName);
                view.setOnClickListener(this);
            }else{
                Group group = (Group) obj;
                String userName = group.getGroup_name();
                vh.mTvUserName.setText(userName);
                ImageLoader.displayImage(group.getAvatar(), vh.mIvUserHead, options);
                // The group branch sets no role tag, so a row recycled from a user keeps a stale
                // role, which onClick never reads for groups.
                view.setTag(R.id.item_contact_list_iv_head, Long.valueOf(group.getGroup_id()));
                view.setTag(R.id.item_contact_list_cb, Integer.valueOf(4));
                view.setTag(R.id.item_contact_list_tv_name, userName);
                view.setOnClickListener(this);

            }

            return view;
        }

        @Override
        public void onClick(View view) {
            // These casts rely on getView having set every tag before it attaches this listener.
            long id  = (Long) view.getTag(R.id.item_contact_list_iv_head);
            int type = (Integer) view.getTag(R.id.item_contact_list_cb);
            String name = (String) view.getTag(R.id.item_contact_list_tv_name);

            // type 4 marks a group entry, 2 a user entry
            if (type == 4) {
                // A group chat opens by its id alone; a user chat also gets the role and name from
                // the row's tags.
                IMChatActivity.launch(getActivity(), id);
            } else {
                IMConstants.IMMessageUserRole role = (IMConstants.IMMessageUserRole) view.getTag(R.id.item_contact_list_tv_header);
                IMChatActivity.launch(getActivity(), id, role,name);
            }
        }

    }

    private class ViewHolder{
        public CommonImageView mIvUserHead;
        public TextView mTvUserName;
    }
}
