/*
 * Shows one of three contact lists in a sectioned RecyclerView: the student list (type 2), the
 * teacher list (type 0), or the group list (any other type; the adapter treats 4 as groups). The
 * data is read from the IM manager on a background AsyncTask and sorted by the first letter of
 * each item's header. The array is then prefixed with null slots for the search row and, in the
 * student list, for fixed entry rows, before being handed to the adapter, which builds the
 * letter-to-position index. In select mode the checkboxes record picked users or groups, capped at
 * the max count, and getData and the result listener hand them to the hosting activity. Event-bus
 * events for remark-name changes, group quits and contact changes patch or reload the list.
 */
package com.dralania.org.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.baijiahulian.common.event.EventUtils;
import com.baijiahulian.common.image.CommonImageView;
import com.baijiahulian.common.image.ImageLoader;
import com.baijiahulian.common.image.ImageOptions;
import com.baijiahulian.hermes.BJIMManager;
import com.baijiahulian.hermes.IMConstants;
import com.baijiahulian.hermes.dao.Group;
import com.baijiahulian.hermes.dao.User;
import com.dralania.common.app.views.abslistview.AbsListDataAdapter;
import com.dralania.common.app.views.abslistview.MySectionIndexer;
import com.dralania.org.R;
import com.dralania.org.activity.MyGroupActivity;
import com.dralania.org.activity.MyTeacherActivity;
import com.dralania.org.activity.SelectGroupActivity;
import com.dralania.org.activity.SystemMessageV2Activity;
import com.dralania.org.event.IMContactChangedEvent;
import com.dralania.org.event.QuitGroupEvent;
import com.dralania.org.event.RemarkNameChangedEvent;
import com.dralania.org.im.IMChatActivity;
import com.dralania.org.listener.IGetDataListener;
import com.dralania.org.listener.IReturnResultListener;
import com.dralania.org.listener.ITopSearch;
import com.dralania.org.utils.ImageOptionsFactory;
import com.dralania.org.utils.SearchUtils;
import com.dralania.org.utils.ToastUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * for contact list | my student | my teacher | group list, and select contact from list
 */
public class ContactListFragment extends BaseListDataFragment implements TopSearchFragment.ISourceData, IGetDataListener {

    /**
     * Chosen list: 2 loads students, 0 loads teachers, any other value loads groups; the adapter
     * also checks for 4 to treat rows as groups.
     */
    protected int mListType;
    public static final String INTENT_IN_INT_TYPE = "type";
    public static final String INTENT_IN_STR_EMPTY_MSG = "empty_msg";
    public static final String INTENT_IN_BOOL_SELECT = "select_person";
    /**
     * Caps how many items can be checked at once; the default is 1 when the argument is absent.
     */
    public static final String INTENT_IN_INT_MAX_NUM = "max_num";
    protected boolean mIsSelect;
    private int mMaxSelect;
    /**
     * Set only in select mode when the host activity implements the interface; it is told whether
     * anything is selected and receives the group-picker result.
     */
    private IReturnResultListener mReturnResultListener;
    /**
     * Request code for the group picker opened from the group entry row in select mode.
     */
    private static final int CODE_SELECT_GROUP = 1;

    @Override
    public String getTAG() {
        return TAG;
    }

    private static final String TAG = ContactListFragment.class.getSimpleName();
    protected String mEmptyMsg;
    /**
     * Kept so setSelection can scroll with an offset, which the plain RecyclerView.LayoutManager
     * type does not offer.
     */
    protected LinearLayoutManager mLinearLayoutManager;
    /**
     * Receives the tap on the search row; may be null, in which case the tap does nothing.
     */
    private ITopSearch mTopSearch;
    private static final int POSITION_SEARCH = 0;
    /**
     * The entry-row positions are not final because onCreate remaps them for select mode; in the
     * student list they match the null slots that loadContact inserts in front of the users.
     */
    private int POSITION_MY_TEACHER = 1;
    private int POSITION_MY_GROUP = 2;
    private int POSITION_SYSTEM_MSG = 3;
    private int POSITION_CUSTOMER = 4;
    private int POSITION_STUDENT_NUM = 5;
    /**
     * Written by the background load (students only) and read when the student-count header is
     * bound.
     */
    private int mStudentNum = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() must be non-null; the type and empty-message arguments are read without a
        // fallback.
        mListType = getArguments().getInt(INTENT_IN_INT_TYPE);
        mEmptyMsg = getArguments().getString(INTENT_IN_STR_EMPTY_MSG);
        mIsSelect = getArguments().getBoolean(INTENT_IN_BOOL_SELECT, false);
        mMaxSelect = getArguments().getInt(INTENT_IN_INT_MAX_NUM, 1);
        // Registration here is paired with unRegisterEvent in onDestroy so the onEventMainThread
        // handlers only run while the fragment exists.
        EventUtils.registerEvent(this);
        // Select mode keeps only the group entry (1) and the student-count header (2); -1 turns
        // off the teacher, system-message and customer-service rows, because no adapter position
        // is negative.
        if (mIsSelect) {
            POSITION_MY_GROUP = 1;
            POSITION_STUDENT_NUM = 2;
            POSITION_MY_TEACHER = -1;
            POSITION_SYSTEM_MSG = -1;
            POSITION_CUSTOMER = -1;
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Only overrides the list's empty text when the caller supplied one.
        if (!TextUtils.isEmpty(mEmptyMsg)) {
            mRecyclerListView.setEmptyText(mEmptyMsg);
        }
        // The listener is bound here rather than in onCreate because it depends on the attached
        // activity.
        if (mIsSelect && getActivity() instanceof IReturnResultListener) {
            mReturnResultListener = (IReturnResultListener) getActivity();
        }
    }

    @Override
    public void onDestroy() {
        EventUtils.unRegisterEvent(this);
        super.onDestroy();
    }

    @Override
    protected AbsListDataAdapter getAdapter(Context context) {
        return new MyAdapter(context);
    }

    /**
     * Returning null in select mode disables the section index; otherwise the adapter itself
     * serves as the indexer.
     */
    @Override
    protected MySectionIndexer getIndexer() {
        return mIsSelect ? null : (MySectionIndexer) mAdapter;
    }

    @Override
    protected RecyclerView.LayoutManager getLayoutManager() {
        mLinearLayoutManager = new LinearLayoutManager(getActivity());
        return mLinearLayoutManager;
    }

    @Override
    protected void loadFirstPage() {
        Log.d(TAG, "load start:" + System.currentTimeMillis());
        // Clearing first drops stale rows and the section map while the background load runs.
        mAdapter.clearData();
        mAdapter.reloading();
        // The callback runs on the main thread via onPostExecute, so the adapter is only mutated
        // there.
        new LoadContactTask().execute(new OnLoadFinish() {

            @Override
            public void onLoadFinished(Object[] list) {
                Log.d(TAG, "load finish start show:" + System.currentTimeMillis());
                // Cleared again because another load may have filled the adapter since this one
                // started, so the rows are replaced instead of appended.
                mAdapter.clearData();
                mAdapter.addAll(list);
                Log.d(TAG, "show finish:" + System.currentTimeMillis());
            }
        });
    }

    /**
     * Asks the IM manager to refresh contacts; unlike onListRefresh it does not reload the adapter
     * itself.
     */
    @Override
    public void onRefresh() {
        BJIMManager.getInstance().refreshAllContacts();
    }

    @Override
    public void onListRefresh() {
        loadFirstPage();
    }

    /**
     * Runs on the background thread; returns an array whose first slot is always null for the
     * search row. Students get extra null slots for the fixed rows, so with 3 students in normal
     * mode the result holds 9 items, with users starting at index 6.
     */
    private Object[] loadContact() {
        List<User> list = null;
        List<Group> groupList = null;
        // Null results from the manager become empty lists, so the later branch sees a non-null
        // list for users and a non-null groupList otherwise.
        if (mListType == 2) {
            list = BJIMManager.getInstance().getMyStudentContacts();
            if (list == null) {
                list = new ArrayList<>();
            }
            // The count excludes the placeholder slots added below.
            mStudentNum = list.size();
        } else if (mListType == 0) {
            list = BJIMManager.getInstance().getMyTeacherContacts();
            if (list == null) {
                list = new ArrayList<>();
            }
        } else {
            groupList = BJIMManager.getInstance().getMyGroups();
            if (groupList == null) {
                groupList = new ArrayList<>();
            }
        }
        Object[] result;
        // list stays null only in the group branch, so that is what chooses between the user and
        // group paths.
        if (list != null) {
            User[] users = sortBySection(list.toArray(new User[list.size()]));
            // Leaves index 0 empty for the search row that getItemViewType maps to view type 2.
            User[] usersWithSearch = addTopSearch(users);
            result = usersWithSearch;
            if (mListType == 2) {
                // Only the student list gets the fixed rows between the search row and the users.
                result = addTopSection(usersWithSearch);
            }
        } else {
            Group[] groups = sortBySection(groupList.toArray(new Group[groupList.size()]));
            result = addTopSearch(groups);
        }
        return result;
    }

    /**
     * Returns a copy one longer, shifted right by one; for {A, B} the result is {null, A, B}.
     */
    private User[] addTopSearch(User[] users) {
        User[] newArray = new User[users.length + 1];
        System.arraycopy(users, 0, newArray, 1, users.length);
        return newArray;
    }

    /**
     * The input already has the search slot at 0, so the users move down by a further 2 in select
     * mode or POSITION_STUDENT_NUM (5) otherwise. In normal mode, slots 0 to 5 end up null,
     * matching search, teacher, group, system message, customer service and the student-count
     * header.
     */
    private User[] addTopSection(User[] users) {
        User[] newArray;
        if (mIsSelect) {
            newArray = new User[users.length + 2];
            System.arraycopy(users, 0, newArray, 2, users.length);
        } else {
            newArray = new User[users.length + POSITION_STUDENT_NUM];
            System.arraycopy(users, 0, newArray, POSITION_STUDENT_NUM, users.length);
        }
        return newArray;
    }

    /**
     * Sorts in place and returns the same array; only the first character of the header is
     * compared, so items with the same initial keep their input order, since Arrays.sort on
     * objects is stable.
     */
    private User[] sortBySection(User[] array) {
        Arrays.sort(array, new Comparator<User>() {
            @Override
            public int compare(User data, User data2) {
                String a1 = data.getRemark_header();
                if (TextUtils.isEmpty(a1)) {
                    a1 = data.getName_header();
                }
                String a2 = data2.getRemark_header();
                if (TextUtils.isEmpty(a2)) {
                    a2 = data2.getName_header();
                }
                // A header that is missing or whose uppercase first letter is outside
                // SearchUtils.headerSet is grouped under SearchUtils.defaultChar.
                if (TextUtils.isEmpty(a1) || !SearchUtils.headerSet.contains(Character.toUpperCase(a1.charAt(0)))) {
                    a1 = SearchUtils.defaultChar.toString();
                }
                if (TextUtils.isEmpty(a2) || !SearchUtils.headerSet.contains(Character.toUpperCase(a2.charAt(0)))) {
                    a2 = SearchUtils.defaultChar.toString();
                }
                int i;
                // The raw characters are compared here, while the last branch compares uppercase
                // forms, so 'a' and 'A' still come out equal.
                if (a1.charAt(0) == a2.charAt(0)) {
                    i = 0;
                } else if (a1.charAt(0) == SearchUtils.defaultChar) {
                    i = 1;
                } else if (a2.charAt(0) == SearchUtils.defaultChar) {
                    i = -1;
                } else {
                    Character c1 = Character.toUpperCase(a1.charAt(0));
                    Character c2 = Character.toUpperCase(a2.charAt(0));
                    i = c1.compareTo(c2);
                }
                return i;
            }
        });
        return array;
    }

    // group
    private Group[] addTopSearch(Group[] users) {
        // Same one-slot shift as the user version, so groups also start at index 1.
        Group[] newArray = new Group[users.length + 1];
        System.arraycopy(users, 0, newArray, 1, users.length);
        return newArray;
    }

    /**
     * Same ordering rule as the user comparator: the remark header falls back to the name header,
     * unknown initials fall to the default character placed last, and the rest are compared by
     * uppercase first letter.
     */
    private Group[] sortBySection(Group[] array) {
        Arrays.sort(array, new Comparator<Group>() {
            @Override
            public int compare(Group data, Group data2) {
                String a1 = data.getRemark_header();
                if (TextUtils.isEmpty(a1)) {
                    a1 = data.getName_header();
                }
                String a2 = data2.getRemark_header();
                if (TextUtils.isEmpty(a2)) {
                    a2 = data2.getName_header();
                }
                if (TextUtils.isEmpty(a1) || !SearchUtils.headerSet.contains(Character.toUpperCase(a1.charAt(0)))) {
                    a1 = SearchUtils.defaultChar.toString();
                }
                if (TextUtils.isEmpty(a2) || !SearchUtils.headerSet.contains(Character.toUpperCase(a2.charAt(0)))) {
                    a2 = SearchUtils.defaultChar.toString();
                }
                int i;
                if (a1.charAt(0) == a2.charAt(0)) {
                    i = 0;
                } else if (a1.charAt(0) == SearchUtils.defaultChar) {
                    i = 1;
                } else if (a2.charAt(0) == SearchUtils.defaultChar) {
                    i = -1;
                } else {
                    Character c1 = Character.toUpperCase(a1.charAt(0));
                    Character c2 = Character.toUpperCase(a2.charAt(0));
                    i = c1.compareTo(c2);
                }
                return i;
            }
        });
        return array;
    }

    public void setSearchInterface(ITopSearch i) {
        this.mTopSearch = i;
    }

    /**
     * Feeds the search view with the raw adapter list, which includes the null placeholder slots.
     */
    @Override
    public List<Object> getSource() {
        return (mAdapter != null) ? mAdapter.getAllData() : new ArrayList<>();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case CODE_SELECT_GROUP:
                    // The picker returns parallel arrays of group ids and names, which are passed
                    // straight to the result listener; afterwards the local selections are
                    // cleared.
                    long[] result = data.getLongArrayExtra("im_names");// im group result
                    String[] names = data.getStringArrayExtra("user_names");
                    mReturnResultListener.setResult(result, names);
                    ((MyAdapter) mAdapter).clearSelectedContact();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Updates the matching row in place rather than reloading the whole list.
     */
    public void onEventMainThread(RemarkNameChangedEvent event) {
        ((MyAdapter) mAdapter).changeName(event.eid, event.remarkName);
    }

    /**
     * Only the group list reacts, by asking the IM manager to refresh contacts.
     */
    public void onEventMainThread(QuitGroupEvent event) {
        // group list
        if (mListType == 4) {
            onRefresh();
        }
    }

    /**
     * Any contact change reloads the whole list from the manager.
     */
    public void onEventMainThread(IMContactChangedEvent event) {
        loadFirstPage();
    }

    /**
     * Returns a new array of the checked items: groups for type 4, users for every other type.
     */
    @Override
    public Object getData() {
        if (mListType == 4) {
            return ((MyAdapter) mAdapter).getSelectedGroupList(); // group
        } else {
            return ((MyAdapter) mAdapter).getSelectedList(); // user or teacher
        }
    }

    private interface OnLoadFinish {
        void onLoadFinished(Object[] list);
    }

    /**
     * The listener is passed as the execute argument and kept so onPostExecute, on the main
     * thread, can deliver the loaded array.
     */
    private class LoadContactTask extends AsyncTask<OnLoadFinish, Object, Object[]> {
        OnLoadFinish mListener;

        @Override
        protected Object[] doInBackground(OnLoadFinish... listeners) {
            mListener = listeners[0];
            // Reads mListType and writes mStudentNum off the main thread.
            return loadContact();
        }

        @Override
        protected void onPostExecute(Object[] objects) {
            mListener.onLoadFinished(objects);
        }
    }

    /**
     * Holder for the student-count header (view type 1).
     */
    private static class MyStudentHeadViewHolder extends AbsListDataAdapter.ViewHolder {
        public TextView tvStudentNum;

        public MyStudentHeadViewHolder(View itemView) {
            super(itemView);
            this.tvStudentNum = (TextView) itemView.findViewById(R.id.item_contact_list_student_num_tv);
        }
    }

    /**
     * Holder for the search row at position 0 (view type 2); viewClick is the tap target.
     */
    private static class SearchViewHolder extends AbsListDataAdapter.ViewHolder {
        public ImageView ivSearch;
        public View viewClick;

        public SearchViewHolder(View itemView) {
            super(itemView);
            this.ivSearch = (ImageView) itemView.findViewById(R.id.top_search_iv_search);
            this.viewClick = itemView.findViewById(R.id.contact_top_search_v);
        }
    }

    /**
     * Holder for both the fixed entry rows and the contact or group rows (view type 0).
     */
    private static class ViewHolder extends AbsListDataAdapter.ViewHolder {
        public CommonImageView ivUserHead;
        public TextView tvUserName;
        public TextView tvNameHeader;
        public CheckBox cbSelected;

        public ViewHolder(View itemView) {
            super(itemView);
            this.ivUserHead = (CommonImageView) itemView.findViewById(R.id.item_contact_list_iv_head);
            this.tvUserName = (TextView) itemView.findViewById(R.id.item_contact_list_tv_name);
            this.tvNameHeader = (TextView) itemView.findViewById(R.id.item_contact_list_tv_header);
            this.cbSelected = (CheckBox) itemView.findViewById(R.id.item_contact_list_cb);
        }
    }

    /**
     * Binds the placeholder-prefixed array, tracks checked items by id and builds the letter index
     * used for fast scrolling.
     */
    private class MyAdapter extends AbsListDataAdapter implements View.OnClickListener, MySectionIndexer {
        ImageOptions options = ImageOptionsFactory.getUserHeadOptions();
        ImageOptions groupOptions = ImageOptionsFactory.getGroupHeadOptions();
        /**
         * Letters that currently have rows, in display order; each character is one section of the
         * index.
         */
        private String mSections = "";// init sections
        /**
         * Maps a section character to the adapter index of its first row.
         */
        private Map<Character, Integer> mSectionMap = new HashMap<>();

        /**
         * Keyed by user id so rebinding or re-checking the same user never adds it twice.
         */
        private Map<Long, User> mSelectedContactMap = new HashMap<>();
        private Map<Long, Group> mSelectedGroupMap = new HashMap<>();// keyed by group id

        public MyAdapter(Context context) {
            super(context);
        }

        /**
         * Clears both maps and rebinds so every visible checkbox shows unchecked.
         */
        public void clearSelectedContact() {
            mSelectedContactMap.clear();
            mSelectedGroupMap.clear();
            notifyDataSetChanged();
        }

        /**
         * Values are copied into a new array, so callers can hold it after selections change.
         */
        public User[] getSelectedList() {
            User[] result;
            if (mSelectedContactMap.size() == 0) {
                result = new User[0];
            } else {
                result = new User[mSelectedContactMap.size()];
                mSelectedContactMap.values().toArray(result);
            }
            return result;
        }

        public Group[] getSelectedGroupList() {
            Group[] result;
            if (mSelectedGroupMap.size() == 0) {
                result = new Group[0];
            } else {
                result = new Group[mSelectedGroupMap.size()];
                mSelectedGroupMap.values().toArray(result);
            }
            return result;
        }

        /**
         * After the base class stores the rows, this rebuilds the section data; a null array
         * leaves the section map and mSections unchanged.
         */
        @Override
        public void addAll(Object[] data) {
            super.addAll(data);
            if (data != null) {
                if (mListType != 4) {
                    //user
                    for (int i = data.length - 1; i >= 0; --i) {
                        // The loop runs from the end, so for each letter the index written last is
                        // the smallest. For example, in [null, A, A, B] (header initials), B maps
                        // to 3 and A to 1. Null placeholder slots are skipped.
                        User info = (User) data[i];
                        if (info == null) {
                            continue;
                        }
                        String name = info.getRemark_header();
                        if (TextUtils.isEmpty(name)) {
                            name = info.getName_header();
                        }
                        Character c;
                        if (TextUtils.isEmpty(name) || !SearchUtils.headerSet.contains(Character.toUpperCase(name.charAt(0)))) {
                            c = SearchUtils.defaultChar;
                        } else {
                            c = Character.toUpperCase(name.charAt(0));
                        }
                        // Indices are positions in the full array, including the placeholder
                        // slots, so they can be used directly as scroll targets.
                        mSectionMap.put(c, i);
                    }
                } else {
                    //group
                    for (int i = data.length - 1; i >= 0; --i) {
                        // Same first-row-per-letter indexing as the user loop, with groups cast
                        // instead.
                        Group info = (Group) data[i];
                        if (info == null) {
                            continue;
                        }
                        String name = info.getRemark_header();
                        if (TextUtils.isEmpty(name)) {
                            name = info.getName_header();
                        }
                        Character c;
                        if (TextUtils.isEmpty(name) || !SearchUtils.headerSet.contains(Character.toUpperCase(name.charAt(0)))) {
                            c = SearchUtils.defaultChar;
                        } else {
                            c = Character.toUpperCase(name.charAt(0));
                        }
                        mSectionMap.put(c, i);
                    }
                }
                // The search character always points at position 0, the search row.
                mSectionMap.put(SearchUtils.searchChar, 0);
                StringBuilder builder = new StringBuilder();
                // Sections appear in the order of this fixed character string, filtered to the
                // keys present in the map.
                for (int i = 0; i < "\u641cABCEDFGHIJKLMNOPQRSTUVWXYZ#".length(); ++i) {
                    Character ch = "\u641cABCEDFGHIJKLMNOPQRSTUVWXYZ#".charAt(i);
                    if (mSectionMap.containsKey(ch)) {
                        builder.append(ch);
                    }
                }
                mSections = builder.toString();
                // Tells the base class to pick up the new section list.
                reloadSections();
            }
        }

        /**
         * Looks up the row by group id for type 4 or by user id otherwise, changes only the first
         * match, and redraws.
         */
        public void changeName(long eid, String name) {
            if (mListType == 4) {
                for (Object obj : getAllData()) {
                    if (obj != null) {
                        Group d = (Group) obj;
                        if (eid == d.getGroup_id()) {
                            d.setRemark_name(name);
                            notifyDataSetChanged();
                            return;
                        }
                    }
                }
            } else {
                for (Object obj : getAllData()) {
                    if (obj != null) {
                        User d = (User) obj;
                        if (eid == d.getUser_id()) {
                            d.setRemark_name(name);
                            notifyDataSetChanged();
                            break;
                        }
                    }
                }
            }
        }

        /**
         * The list counts as empty when only the search slot is present. The student list always
         * carries its fixed rows, so its count never drops to 1.
         */
        @Override
        protected boolean isEmpty() {
            return getItemCount() == 1;
        }

        /**
         * The section map is cleared alongside the rows so indices from an older load cannot
         * survive.
         */
        @Override
        public void clearData() {
            mSectionMap.clear();
            super.clearData();
        }

        /**
         * Position 0 is always the search row (type 2); the student-count header (type 1) exists
         * only in the student list; everything else, including the fixed entry rows, uses the
         * contact layout (type 0).
         */
        @Override
        public int getItemViewType(int position) {
            return position == POSITION_SEARCH ? 2 : (mListType == 2 && position == POSITION_STUDENT_NUM) ? 1 : 0;
        }

        /**
         * Dispatches by holder class. Contact-layout holders are shared by the fixed entry rows,
         * which are recognised by position in the student list, and the real rows, which are
         * recognised by non-null data.
         */
        @Override
        protected void setData(AbsListDataAdapter.ViewHolder viewHolder, int position, Object data) {
            if (viewHolder instanceof SearchViewHolder) {
                SearchViewHolder vh = (SearchViewHolder) viewHolder;
                // A new listener is attached on every bind; it checks mTopSearch at tap time, so a
                // search interface set later is still used.
                vh.viewClick.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (mTopSearch != null)
                            mTopSearch.showSearchView();
                    }
                });
            } else if (viewHolder instanceof MyStudentHeadViewHolder) {
                MyStudentHeadViewHolder vh = (MyStudentHeadViewHolder) viewHolder;
                // Fills the string resource with the count saved by the last student load.
                vh.tvStudentNum.setText(String.format(getString(R.string.main_contact_my_student), mStudentNum));
            } else {
                ContactListFragment.ViewHolder vh = (ContactListFragment.ViewHolder) viewHolder;
                // Holders are recycled, so the offline grey filter from a previous row must be
                // removed before binding.
                vh.ivUserHead.setColorFilter(null);// init
                // The position checks apply only to the student list; a -1 position never equals
                // an adapter position, so those rows vanish in select mode.
                if (mListType == 2 && POSITION_MY_TEACHER >= 0 && position == POSITION_MY_TEACHER) {// my teacher
                    vh.ivUserHead.setImageResource(R.drawable.ic_contacts_n);
                    vh.tvUserName.setText(getString(R.string.main_contact_my_teacher));
                    vh.tvNameHeader.setText("");
                    vh.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            MyTeacherActivity.launch(getActivity());
                        }
                    });
                    vh.cbSelected.setVisibility(View.GONE);
                } else if (mListType == 2 && POSITION_MY_GROUP >= 0 && position == POSITION_MY_GROUP) {// group
                    vh.ivUserHead.setImageResource(R.drawable.ic_groups_n);
                    vh.tvUserName.setText(getString(R.string.main_contact_my_class));
                    vh.tvNameHeader.setText("");
                    vh.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // In select mode the group row opens a picker for a result, which
                            // comes back in onActivityResult; otherwise it just opens the group
                            // screen.
                            if (mIsSelect) {
                                Intent i = SelectGroupActivity.createIntent(mContext);
                                startActivityForResult(i, CODE_SELECT_GROUP);
                            } else {
                                MyGroupActivity.launch(getActivity());
                            }
                        }
                    });
                    vh.cbSelected.setVisibility(View.GONE);
                } else if (mListType == 2 && POSITION_SYSTEM_MSG >= 0 && position == POSITION_SYSTEM_MSG) {
                    vh.ivUserHead.setImageResource(R.drawable.ic_system_radio_n);
                    vh.tvUserName.setText(getString(R.string.system_message));
                    vh.tvNameHeader.setText("");
                    vh.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            SystemMessageV2Activity.launch(mContext);
                        }
                    });
                    vh.cbSelected.setVisibility(View.GONE);
                } else if (mListType == 2 && POSITION_CUSTOMER >= 0 && position == POSITION_CUSTOMER) {// cs
                    final String customName = getString(R.string.online_custom_service);
                    vh.ivUserHead.setImageResource(R.drawable.ic_cservice_n);
                    vh.tvUserName.setText(customName);
                    vh.tvNameHeader.setText("");
                    vh.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The customer-service user is looked up when tapped; if the manager
                            // has none, only an error is logged.
                            User custom = BJIMManager.getInstance().getCustomWaiter();
                            if (custom == null) {
                                Log.e(TAG, "custom is null");
                            } else {
                                IMChatActivity.launch(mContext, custom.getUser_id(), IMConstants.IMMessageUserRole.KEFU, customName);
                            }
                        }
                    });
                    vh.cbSelected.setVisibility(View.GONE);
                } else if (data == null) {
                    // A null slot that is not one of the fixed rows is only logged and the holder
                    // keeps its previous contents.
                    Log.e(TAG, "contact is null ?!!, position:" + position);
                } else {
                    // For type 4 the row is a Group: the remark name falls back to the group name,
                    // and the remark header falls back to the name header.
                    if (mListType == 4) {
                        Group info = (Group) data;
                        String name = info.getRemark_name();
                        if (TextUtils.isEmpty(name)) {
                            name = info.getGroup_name();
                        }
                        vh.tvUserName.setText(name);
                        String header = info.getRemark_header();
                        if (TextUtils.isEmpty(header)) {
                            header = info.getName_header();
                        }
                        vh.tvNameHeader.setText(header);
                        ImageLoader.displayImage(info.getAvatar(), vh.ivUserHead, groupOptions);
                        // The tag lets the shared checkbox listener find the group that is bound
                        // to this holder now.
                        vh.cbSelected.setTag(info);
                        // The checked state comes from the selection map, not from the recycled
                        // view.
                        if (mSelectedGroupMap.containsKey(info.getGroup_id())) {
                            vh.cbSelected.setChecked(true);
                        } else {
                            vh.cbSelected.setChecked(false);
                        }
                        // The new listener is attached after setChecked, so the call above
                        // triggers only the listener left from the holder's previous bind, which
                        // reads the new tag.
                        vh.cbSelected.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                                // The group is read from the tag rather than captured, so the
                                // listener always acts on the current binding.
                                Group info = (Group) compoundButton.getTag();
                                if (b) {
                                    // This guards re-entry when binding re-checks an already
                                    // selected group; the group is not counted twice.
                                    if (mSelectedGroupMap.containsKey(info.getGroup_id())) {
                                        return;
                                    } else if (mSelectedGroupMap.size() >= mMaxSelect) {
                                        // At the cap, for example with a max of 1 and one group
                                        // already picked, the box is unchecked again. That
                                        // re-enters this listener with b false, which removes an
                                        // id that was never added.
                                        compoundButton.setChecked(false);
                                        ToastUtils.showMessage(mContext, getString(R.string.select_student_selected_too_many));
                                        return;
                                    }
                                    mSelectedGroupMap.put(info.getGroup_id(), info);
                                } else {
                                    mSelectedGroupMap.remove(info.getGroup_id());
                                }
                                // The host is told only whether at least one group is selected.
                                if (null != mReturnResultListener) {
                                    if (mSelectedGroupMap.size() == 0) {
                                        mReturnResultListener.setResult(false);
                                    } else {
                                        mReturnResultListener.setResult(true);
                                    }
                                }
                            }
                        });
                        // The click handler reads the id and name from these keyed tags, and the
                        // checkbox from the plain tag.
                        vh.itemView.setTag(R.id.item_contact_list_iv_head, info.getGroup_id());
                        vh.itemView.setTag(R.id.item_contact_list_tv_name, name);
                        vh.itemView.setTag(vh.cbSelected);
                        // One adapter-wide click listener serves every data row, getting what it
                        // needs from the tags.
                        vh.itemView.setOnClickListener(MyAdapter.this);
                    } else {
                        User info = (User) data;
                        String name = info.getRemark_name();
                        if (TextUtils.isEmpty(name)) {
                            name = info.getName();
                        }
                        vh.tvUserName.setText(name);
                        String header = info.getRemark_header();
                        if (TextUtils.isEmpty(header)) {
                            header = info.getName_header();
                        }
                        vh.tvNameHeader.setText(header);
                        ImageLoader.displayImage(info.getAvatar(), vh.ivUserHead, options);
                        // Offline users' avatars are drawn grey by setting saturation to 0.
                        if (info.getOnlineStatus() == IMConstants.IMUserStatus.Offline) {
                            ColorMatrix matrix = new ColorMatrix();
                            matrix.setSaturation(0);
                            ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
                            vh.ivUserHead.setColorFilter(filter);
                        }
                        // The user branch mirrors the group branch, but the selection map is keyed
                        // by user id.
                        vh.cbSelected.setTag(info);
                        if (mSelectedContactMap.containsKey(info.getUser_id())) {
                            vh.cbSelected.setChecked(true);
                        } else {
                            vh.cbSelected.setChecked(false);
                        }
                        vh.cbSelected.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                                // The user comes from the checkbox tag, which binding updated
                                // before calling setChecked.
                                User info = (User) compoundButton.getTag();
                                if (b) {
                                    // Returns early when binding re-checks a user who is already
                                    // selected.
                                    if (mSelectedContactMap.containsKey(info.getUser_id())) {
                                        return;
                                    } else if (mSelectedContactMap.size() >= mMaxSelect) {
                                        // Reverting the box here re-enters the listener with b
                                        // false, which removes nothing.
                                        compoundButton.setChecked(false);
                                        ToastUtils.showMessage(mContext, getString(R.string.select_student_selected_too_many));
                                        return;
                                    }
                                    mSelectedContactMap.put(info.getUser_id(), info);
                                } else {
                                    mSelectedContactMap.remove(info.getUser_id());
                                }
                                // The host is told whether at least one user is selected.
                                if (null != mReturnResultListener) {
                                    if (mSelectedContactMap.size() == 0) {
                                        mReturnResultListener.setResult(false);
                                    } else {
                                        mReturnResultListener.setResult(true);
                                    }
                                }
                            }
                        });
                        // The id and name are stored for opening the chat on a normal tap.
                        vh.itemView.setTag(R.id.item_contact_list_iv_head, info.getUser_id());
                        vh.itemView.setTag(R.id.item_contact_list_tv_name, name);
                        vh.itemView.setTag(vh.cbSelected);
                        vh.itemView.setOnClickListener(MyAdapter.this);
                    }
                    // Checkboxes on data rows are shown only in select mode; fixed rows always
                    // hide theirs above.
                    if (!mIsSelect) {
                        vh.cbSelected.setVisibility(View.GONE);
                    } else {
                        vh.cbSelected.setVisibility(View.VISIBLE);
                    }
                }
            }
        }

        /**
         * View types come from getItemViewType: 2 is the search row, 1 the student-count header,
         * and anything else the contact row.
         */
        @Override
        protected AbsListDataAdapter.ViewHolder getItemViewHolder(ViewGroup viewGroup, int type) {
            AbsListDataAdapter.ViewHolder holder;
            if (type == 2) {
                View view = LayoutInflater.from(mContext).inflate(R.layout.layout_contact_top_search, viewGroup, false);
                holder = new SearchViewHolder(view);
            } else if (type == 1) {// my student head - view
                View view = LayoutInflater.from(mContext).inflate(R.layout.item_contact_list_student_head, viewGroup, false);
                holder = new MyStudentHeadViewHolder(view);
            } else {
                View view = LayoutInflater.from(mContext).inflate(R.layout.item_contact_list, viewGroup, false);
                holder = new ContactListFragment.ViewHolder(view);
            }
            return holder;
        }

        @Override
        public void onClick(View view) {
            // In select mode a row tap toggles its checkbox, which runs the checkbox listener and
            // its cap check.
            if (mIsSelect) {
                CheckBox cb = (CheckBox) view.getTag();
                cb.setChecked(!cb.isChecked());
            } else {
                // Outside select mode, the id and name saved by setData open a chat. The role
                // depends on the list: group chat for type 4, teacher for 0, and student for any
                // other type.
                long userNumber = (Long) view.getTag(R.id.item_contact_list_iv_head);
                String userName = (String) view.getTag(R.id.item_contact_list_tv_name);
                if (mListType == 4) {
                    IMChatActivity.launch(mContext, userNumber);
                } else if (mListType == 0) {
                    IMChatActivity.launch(mContext, userNumber, IMConstants.IMMessageUserRole.TEACHER, userName);
                } else {
                    IMChatActivity.launch(mContext, userNumber, IMConstants.IMMessageUserRole.STUDENT, userName);
                }
            }
        }

        /**
         * Splits mSections into single-character strings, one per section, in the same order.
         */
        @Override
        public String[] getSections() {
            String[] sections = new String[mSections.length()];
            for (int i = 0; i < mSections.length(); ++i) {
                sections[i] = String.valueOf(mSections.charAt(i));
            }
            return sections;
        }

        /**
         * Returns 0 (the search row) when the section is out of range or its character has no
         * entry in the map. Otherwise it returns the first adapter index for that character, as
         * recorded in addAll.
         */
        @Override
        public int getPositionForSection(int section) {
            int pos = 0;
            if (section >= 0 && section < mSections.length()) {
                Character c = Character.toUpperCase(mSections.charAt(section));
                if (mSectionMap.containsKey(c)) {
                    pos = mSectionMap.get(c);
                }
                Log.v(TAG, "get position for section:" + section + " char:" + c + " is:" + pos);
            }
            return pos;
        }

        @Override
        public void setSelection(int position) {
            // Uses the stored LinearLayoutManager to put the target row 20 pixels below the top,
            // instead of leaving it to plain scrollToPosition.
            mLinearLayoutManager.scrollToPositionWithOffset(position, 20);
        }
    }
}
