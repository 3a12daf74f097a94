/*
 * Opens a screen that lists follow relationships of one kind, chosen by the type code passed in
 * the launch intent. onCreate reads that type once and uses it to set the title. It then places a
 * FollowsFragment in the container, and for the attention, fan and new-fan types it also builds a
 * dropdown popup. Tapping the title opens that popup, and picking a row highlights it and swaps in
 * a new fragment whose arguments carry the type and the row position. The stored followType is
 * shared by onCreate, onClick, popStr and replaceFragment.
 */
package com.dralania.org.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.baijiahulian.common.utils.DisplayUtils;
import com.baijiahulian.hermes.BJIMManager;
import com.dralania.org.R;
import com.dralania.org.fragment.FollowsFragment;

import java.util.ArrayList;
import java.util.List;

public class FollowsActivity extends BaseActivity implements View.OnClickListener
{
    private static final String TAG = FollowsActivity.class.getSimpleName();
    /**
     * These keys name intent extras; INTENT_FOLLOW_TYPE and INTENT_FOLLOW_POSITION are also reused
     * as keys in the fragment's argument Bundle.
     */
    public static final String  INTENT_FOLLOW_TYPE  = "followType";
    public static final String  INTENT_CONVERSATION_ID  = "conversationId";
    public static final String  INTENT_FOLLOW_POSITION  = "followPosition";
    /**
     * The onCreate switch handles codes 1 to 5; any other value, including the default -1, leaves
     * the title as it is and adds no fragment.
     */
    public static final int TYPE_FOLLOW_ATTENTION = 1;
    public static final int TYPE_FOLLOW_FAN = 2;
    public static final int TYPE_FOLLOW_STRANGER = 3;
    public static final int TYPE_FOLLOW_NEW_FAN = 4;
    public static final int TYPE_FOLLOW_BLACK = 5;

    private int followType;
    /**
     * Stays -1 when the screen is started through the two-argument launch.
     */
    private long conversationId;

    private TextView titleTv;
    private ImageView arrowIv;
    /**
     * These three popup fields are created only by initPop, so they stay null for the stranger and
     * black-list types.
     */
    private PopupWindow popupWindow;
    private ListView popList;
    private FollowsPopAdapter popAdapter;

    public static void launch(Context context, int type)
    {
        Intent i = new Intent(context, FollowsActivity.class);
        i.putExtra(INTENT_FOLLOW_TYPE, type);
        context.startActivity(i);
    }

    /**
     * Only the stranger case in onCreate reads the conversation id passed here.
     */
    public static void launch(Context context, int type, long conversationId)
    {
        Intent i  = new Intent(context, FollowsActivity.class);
        i.putExtra(INTENT_FOLLOW_TYPE, type);
        i.putExtra(INTENT_CONVERSATION_ID, conversationId);
        context.startActivity(i);
    }

    @Override
    public String getTAG()
    {
        return TAG;
    }

    @Override
    protected int getLayoutResource()
    {
        return R.layout.activity_follows;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        followType = getIntent().getIntExtra(INTENT_FOLLOW_TYPE, -1);
        conversationId = getIntent().getLongExtra(INTENT_CONVERSATION_ID, -1);
        titleTv = (TextView) findViewById(R.id.layout_title_tv_title);
        arrowIv = (ImageView) findViewById(R.id.layout_title_iv_arrow);
        titleTv.setOnClickListener(this);
        setBack();

        switch (followType)
        {
            case TYPE_FOLLOW_ATTENTION:
                titleTv.setText(R.string.my_attention);
                arrowIv.setVisibility(View.VISIBLE);
                initPop();
                // Position 0 matches the adapter's initial chosen row, so the highlighted row
                // agrees with the fragment shown.
                replaceFragment(0);
                break;
            case TYPE_FOLLOW_FAN:
                titleTv.setText(R.string.my_fan);
                arrowIv.setVisibility(View.VISIBLE);
                initPop();
                replaceFragment(0);
                break;
            case TYPE_FOLLOW_STRANGER:
                titleTv.setText(R.string.my_stranger);
                arrowIv.setVisibility(View.GONE);
                replaceFragment();
                // Looks up the conversation by the id narrowed to int and resets its unread count.
                BJIMManager.getInstance().resetConversationUnreadnum(BJIMManager.getInstance().getConversationById((int) conversationId));
                break;
            case TYPE_FOLLOW_NEW_FAN:
                titleTv.setText(R.string.my_fan);
                arrowIv.setVisibility(View.VISIBLE);
                initPop();
                // The fragment gets position -1 here, while the popup's chosen row stays 0 until a
                // row is clicked.
                replaceFragment(-1);
                break;
            case TYPE_FOLLOW_BLACK:
                titleTv.setText(R.string.my_black_list);
                arrowIv.setVisibility(View.GONE);
                replaceFragment(-1);
                break;
        }
    }

    private void initPop()
    {
        View popView = LayoutInflater.from(this).inflate(R.layout.activity_follows_popupwindow, null);
        popList = (ListView) popView.findViewById(R.id.activity_follows_pop_list);
        popAdapter = new FollowsPopAdapter(this);
        popList.setAdapter(popAdapter);
        // The width is 168dp converted to pixels for this screen's density; the height wraps the
        // list.
        popupWindow = new PopupWindow(popView, DisplayUtils.dip2px(this, 168), ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        // A background drawable combined with focusable and outside-touchable lets a touch outside
        // the popup dismiss it.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.update();
        popList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // The row is highlighted first, then the fragment for that position is swapped in,
                // and then the popup closes.
                popAdapter.setChosen(position);
                replaceFragment(position);
                popupWindow.dismiss();
            }
        });
    }

    /**
     * Builds a new fragment on each call; commitAllowingStateLoss lets the swap go through even
     * after the activity state has been saved, though that change may then be lost on restore.
     */
    private void replaceFragment(int position)
    {
        FollowsFragment followsFragment = new FollowsFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(INTENT_FOLLOW_TYPE, followType);
        bundle.putInt(INTENT_FOLLOW_POSITION, position);
        followsFragment.setArguments(bundle);
        this.getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.follow_list_fl_fragment, followsFragment)
                .commitAllowingStateLoss();
    }

    private void replaceFragment()
    {
    }


    @Override
    public void onClick(View v)
    {
        if(v.getId() == titleTv.getId())
        {
            // These are the same three types that called initPop, so popAdapter and popupWindow
            // are non-null inside this branch.
            if(followType == TYPE_FOLLOW_ATTENTION || followType == TYPE_FOLLOW_FAN || followType == TYPE_FOLLOW_NEW_FAN)
            {
                // The popup rows are rebuilt from the current type each time the popup opens.
                popAdapter.setList(popStr());
                // The x offset moves the popup left by half the title width, so a 200px title
                // shifts it 100px; the y offset lifts it by 7dp.
                popupWindow.showAsDropDown(titleTv, -titleTv.getWidth() / 2, -DisplayUtils.dip2px(this, 7));
            }
        }
    }

    private List<String> popStr()
    {
        List<String> popstr = new ArrayList<>();
        if(followType == TYPE_FOLLOW_ATTENTION)
        {

        }
        else if(followType == TYPE_FOLLOW_FAN)
        {

        }
        else if(followType == TYPE_FOLLOW_NEW_FAN)
        {

        }
        return popstr;
    }

    /**
     * Backs the popup list: each row shows one string, and the row at index chosen is drawn orange
     * while the others are gray.
     */
    class FollowsPopAdapter extends BaseAdapter
    {
        private List<String> list;
        private Context context;
        private int chosen;

        public FollowsPopAdapter(Context context)
        {
            list = new ArrayList<>();
            // Starts at 0 to match the initial fragment position used for the attention and fan
            // types.
            chosen = 0;
            this.context = context;
        }

        public void setList(List<String> list)
        {
            // Keeps the caller's list reference as given and redraws the rows.
            this.list = list;
            notifyDataSetChanged();
        }

        public void setChosen(int pos)
        {
            chosen = pos;
            notifyDataSetChanged();
        }

        public int getCount()
        {
            return list.size();
        }

        public Object getItem(int position)
        {
            return list.get(position);
        }

        public long getItemId(int position)
        {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            // Inflates a new row on every call and ignores convertView.
            View view = LayoutInflater.from(context).inflate(R.layout.item_follows_pop, null);
            TextView tv = (TextView) view.findViewById(R.id.item_follows_pop_tv);
            tv.setText(list.get(position));

            if (position == chosen)
                tv.setTextColor(context.getResources().getColor(R.color.orange));
            else
                tv.setTextColor(context.getResources().getColor(R.color.gray_500_n));

            return view;
        }
    }
}
