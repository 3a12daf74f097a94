/*
 * A fragment that shows a paged list of recommended students fetched from BusinessApi. A refresh
 * always asks for page 1 and replaces the adapter's rows, while scrolling to the paging footer
 * asks for the page number held in mPage and appends the rows, and both take the next page number
 * from the server's pager. The refresh response also carries the VIP status and URL, which set up
 * the empty layout and, when the list has rows, an open-membership tip shown as a Crouton. The
 * call and chat buttons in each row lead to a confirm dialog for ThirdCallActivity or to the IM
 * chat screen.
 */
package com.dralania.org.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.baijiahulian.hermes.IMConstants;
import com.baijiahulian.hermes.kit.utils.BJToast;
import com.dralania.common.api.AbsHttpResponse;
import com.dralania.common.network.HttpResponseError;
import com.dralania.org.App;
import com.dralania.org.R;
import com.dralania.org.activity.ThirdCallActivity;
import com.dralania.org.activity.WebViewWithJockeyActivity;
import com.dralania.org.adapter.AbstractAdapter;
import com.dralania.org.api.BusinessApi;
import com.dralania.org.api.model.RecommendStudentListModel;
import com.dralania.org.api.model.RecommendStudentModel;
import com.dralania.org.im.IMChatActivity;
import com.dralania.org.views.recommend.BJDialog;
import com.dralania.org.views.recommend.DipPixUtil;
import com.dralania.org.views.recommend.EmptyLayout;
import com.dralania.org.views.recommend.PagingListView;
import com.dralania.org.views.recommend.ResourceImageView;

import de.keyboardsurfer.android.widget.crouton.Configuration;
import de.keyboardsurfer.android.widget.crouton.Crouton;

import java.util.HashMap;
import java.util.Map;

public class NewRecommendListStudentFragment extends BaseFragment{

    private View parentView;
    private PagingListView mPagingListView;
    private RecommendStudentAdapter mAdapter;
    /**
     * The page number that loadData will request next. It starts at 1 and is overwritten by the
     * pager's next_page after every successful response.
     */
    private int mPage = 1;
    private EmptyLayout mEmptyLayout;
    private ListView mListView;
    private BJDialog mDialog;

    private SharedPreferences mSharePreferences;
    private String mVipUrl;
    /**
     * Stays -1 until the first successful refresh, so a negative value means no VIP status has
     * been received yet.
     */
    private int mVipLevel = -1;
    private boolean isShowed = false;
    /**
     * Links each tip view to the Crouton that shows it, so that hideTip can find the Crouton from
     * the close button's view. A later showTip with the same view replaces the entry.
     */
    Map<View,Crouton> mTipMap = new HashMap<View,Crouton>();

    public static NewRecommendListStudentFragment newIstance() {
        NewRecommendListStudentFragment instance = new NewRecommendListStudentFragment();
        return instance;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Mode 0 is Context.MODE_PRIVATE. The file holds the "openVip" counter that
        // showAuthIncompleteTips increments each time it shows the tip.
        mSharePreferences = getActivity().getSharedPreferences("openVip",0);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        parentView = inflater.inflate(R.layout.fragment_recommend_student_list, container, false);
        mPagingListView = (PagingListView) parentView.findViewById(R.id.recommend_student_listView);
        // The inner ListView is kept separately because the footer, the adapter and the delayed
        // posts all go to it directly, not to the PagingListView.
        mListView = mPagingListView.getListView();
        return parentView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        init(savedInstanceState);
    }

    /**
     * Must run after onCreateView, because both init steps use mPagingListView and mListView.
     */
    public void init(Bundle savedInstanceState){
        initEmptyLayout();
        initListView();
        // mAdapter is created inside initListView, so this check has to come after that call.
        if(mAdapter.isEmpty()){
            refreshData();
        }else{
            //先显示缓存，延迟再请求网络
            mListView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mPagingListView.setRefreshing(true);
                    refreshData();
                }
            }, 500);
        }
    }

    private void initListView(){

        // A blank 20dp view is added as a list footer to leave space below the last row. It is
        // added before setAdapter, which older Android versions require for addFooterView.
        View footView = new View(getContext());
        AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, DipPixUtil.dip2px(getContext(), 20));
        footView.setLayoutParams(layoutParams);

        mListView.addFooterView(footView);

        mAdapter = new RecommendStudentAdapter(getActivity());
        mListView.setAdapter(mAdapter);

        // Pull-to-refresh goes to refreshData, which restarts at page 1. Reaching the paging
        // footer goes to loadData, which uses mPage.
        mPagingListView.setDataListener(new PagingListView.DataListener() {
            @Override
            public void onRefresh() {
                refreshData();
            }

            @Override
            public void onLoading() {
                loadData();
            }
        });

        // The paging footer starts hidden and is shown only when a response reports has_more == 1.
        mPagingListView.hiddenFooterView();
    }

    public void initEmptyLayout() {
        mEmptyLayout = mPagingListView.getEmptyView();
        mEmptyLayout.setEmptyLayoutIcon(R.drawable.ic_orders_blankpage);
        mEmptyLayout.setEmptyLayoutInstructionText(R.string.no_recommend_student_for_common);
        mEmptyLayout.setEmptyLayoutButtonVisibility(View.INVISIBLE);
    }

    /**
     * Any positive status shows the senior-VIP text with the button hidden, for example 3 or 1.
     * Zero or a negative value shows the common text with a visible open-membership button, which
     * opens vipUrl in WebViewWithJockeyActivity with empty extra strings.
     */
    public void updateEmptyLayout(int vipstatus, final String vipUrl){
        mEmptyLayout.setEmptyLayoutIcon(R.drawable.ic_orders_blankpage);
        if(vipstatus > 0) {
            if(vipstatus == 3){
                mEmptyLayout.setEmptyLayoutInstructionText(R.string.no_recommend_student_for_senior_vip);
                mEmptyLayout.setEmptyLayoutButtonVisibility(View.INVISIBLE);
            } else {
                mEmptyLayout.setEmptyLayoutInstructionText(R.string.no_recommend_student_for_senior_vip);
                mEmptyLayout.setEmptyLayoutButtonVisibility(View.INVISIBLE);
            }
        } else {
            mEmptyLayout.setEmptyLayoutInstructionText(R.string.no_recommend_student_for_common);
            mEmptyLayout.setEmptyLayoutButtonVisibility(View.VISIBLE);
            mEmptyLayout.setEmptyLayoutButtonText(R.string.common_open_membership);
            mEmptyLayout.setEmptyLayoutButtonTextColor(getResources().getColor(R.color.white));
            mEmptyLayout.setEmptyLayoutButtonBackgroundResource(R.drawable.selectable_blue_blue_radius);
            // vipUrl is final so the click listener can capture it. The button opens the URL from
            // the refresh that set it up.
            mEmptyLayout.setOnEmptyLayoutButtonClickListener(new EmptyLayout.onEmptyLayoutButtonClickListener() {
                @Override
                public void onEmptyLayoutButtonClick(View v) {
                    WebViewWithJockeyActivity.launch(getActivity(), vipUrl, "", "");
                }
            });
        }
    }

    private void refreshData() {

        // Always requests page 1, whatever mPage is, so a refresh throws away every page loaded so
        // far.
        BusinessApi.getRecommendSutdentList(getActivity(),
                App.getInstance().getUserToken(), 1, new AbsHttpResponse<RecommendStudentListModel>() {
            @Override
            public void onSuccess(@NonNull RecommendStudentListModel o, Object param) {
                // setData replaces the rows, unlike addData in loadData. Page 2 onward is then
                // fetched with the next_page value stored just below.
                mAdapter.setData(o.getResult().getItems());
                mAdapter.notifyDataSetChanged();
                mPage = o.getResult().getPager().getNext_page();
                mPagingListView.setRefreshing(false);
                // has_more is an int flag. Only the value 1 shows the paging footer, and any other
                // value hides it.
                if(o.getResult().getPager().getHas_more()==1){
                    mPagingListView.showFooterView();
                }else{
                    mPagingListView.hiddenFooterView();
                }
                // The VIP fields are read after the list is already updated, so an exception here
                // only skips the empty-layout and tip updates. The exception is printed and not
                // shown to the user.
                try{
                    mVipLevel = o.getResult().getVip_status();
                    mVipUrl = o.getResult().getVip_url();
                    updateEmptyLayout(mVipLevel,mVipUrl);
                    // The tip is only scheduled when rows exist. An empty list instead shows the
                    // empty layout's own open-membership button.
                    if(!mAdapter.isEmpty()){
                        mListView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // The screen may be left within the delay; the tip needs the
                                // fragment attached.
                                if (!isAdded() || getActivity() == null) {
                                    return;
                                }
                                // force is false, so whether the tip appears depends on isShowed
                                // and on the VIP level captured when this runnable runs.
                                showAuthIncompleteTips(false,mVipLevel);
                            }
                        },500);
                    }

                }catch (Exception e){
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(@NonNull HttpResponseError error, Object param) {
                BJToast.makeToastAndShow(getActivity(), error.getReason());
            }
        });
    }

    private void loadData() {

        // Uses the page number that the previous response set. Each success appends rows and moves
        // mPage forward, for example from next_page 3 to whatever the page-3 response returns.
        BusinessApi.getRecommendSutdentList(getActivity(),
                App.getInstance().getUserToken(), mPage, new AbsHttpResponse<RecommendStudentListModel>() {
            @Override
            public void onSuccess(@NonNull RecommendStudentListModel o, Object param) {
                mAdapter.addData(o.getResult().getItems());
                mAdapter.notifyDataSetChanged();
                mPage = o.getResult().getPager().getNext_page();
                mPagingListView.setRefreshing(false);
                if(o.getResult().getPager().getHas_more()==1){
                    mPagingListView.showFooterView();
                }else{
                    mPagingListView.hiddenFooterView();
                }

            }

            @Override
            public void onFailed(@NonNull HttpResponseError error, Object param) {
            }
        });
    }

    /**
     * The tip is built only when force is true or isShowed is false, and only when vipstatus is
     * zero or negative. For example, a status of -1 (nothing received yet) or 0 qualifies, but 2
     * does not.
     */
    private void showAuthIncompleteTips(boolean force,int vipstatus){
        int openCount=mSharePreferences.getInt("openVip", 0);
        if((force||!isShowed)&&vipstatus<=0){
            //弹窗提示
            final View tipView = getLayoutInflater(null).inflate(R.layout.layout_teacher_auth_incomplete, null);
            // The tip layout uses the platform ids android.R.id.message and android.R.id.button1
            // for its text and action button.
            TextView tvTip = (TextView)tipView.findViewById(android.R.id.message);
            Button tvSubmit = (Button)tipView.findViewById(android.R.id.button1);
            tvSubmit.setText(R.string.common_goto_open);
            ImageView ivClosed = (ImageView)tipView.findViewById(R.id.auth_incomplete);
            tvTip.setText(getString(R.string.recommend_student_for_open_vip_tip));

            tvSubmit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Reads mVipUrl when the button is clicked, not when the tip is built, so it
                    // uses the URL from the latest refresh.
                    WebViewWithJockeyActivity.launch(getActivity(), mVipUrl, "", "");
                }
            });

            ivClosed.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    hideTip(tipView);
                }
            });
            showTip(tipView);
            // The counter is incremented after the tip is shown and saved with apply, which writes
            // asynchronously. For example, a stored 2 becomes 3.
            openCount ++;
            mSharePreferences.edit().putInt("openVip",openCount).apply();
        }
    }

    public Crouton showTip(View view){
        Crouton tip;
        Configuration config = new Configuration.Builder().setDuration(Configuration.DURATION_INFINITE).build();
        // The Crouton is attached inside parentView, so the root of
        // fragment_recommend_student_list must be a ViewGroup or this cast fails.
        tip  = Crouton.make(getActivity(),view,(ViewGroup)parentView);
        // DURATION_INFINITE keeps the tip on screen until hideTip is called with the same view.
        tip.setConfiguration(config);
        mTipMap.put(view,tip);
        tip.show();
        return  tip;
    }

    public void hideTip(View view){
        // Views that were never passed to showTip are ignored. The entry stays in the map after
        // hiding.
        if(mTipMap.containsKey(view)){
            mTipMap.get(view).hide();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Closes any open call dialog when the view is torn down, so the dialog does not outlive
        // the fragment's views.
        dismissTipDialog();
    }

    private void showThirdCallTipDialog(final RecommendStudentModel item){
        // Closing the previous dialog first keeps at most one call dialog open from this fragment.
        dismissTipDialog();
        String tipsting = getString(R.string.recommend_student_third_call);
        mDialog = new BJDialog.Builder(getActivity()).setDialogMode(BJDialog.BJDialogMode.MODE_IMAGE_TEXT)
                .setImage(R.drawable.img_tuijian_calling).setMessage(tipsting).
                        setButtons(new String[]{getString(R.string.common_cancel),getString(R.string.common_confirm_call)}).
                        setOnBJDialogButtonClick(new BJDialog.OnBJDialogButtonClick() {
                            @Override
                            public boolean onClick(View button, int buttonIndex, EditText editText) {
                                // Button 0 is cancel and button 1 is confirm, following the order
                                // of the strings passed to setButtons. Confirm builds the intent
                                // from the item's number, turned into a String, and its
                                // getUseMobile phone value.
                                if (buttonIndex == 0) {
                                    dismissTipDialog();
                                } else if (buttonIndex == 1) {
                                    Intent intent =  getThirdCallIntent(getActivity(), String.valueOf(item.getNumber()), item.getName(),
                                            item.getAvatar(), item.getUseMobile(), item.getDispatchId());
                                    startActivity(intent);
                                }
                                return false;
                            }
                        }).
                        setCancelable(true).build();
        mDialog.show();

    }

    /**
     * Static, so it needs only a Context. It packs the call parameters into extras under the keys
     * "number", "avatar", "name", "student_phone" and "dispatchId" for ThirdCallActivity.
     */
    public static Intent getThirdCallIntent(Context context, String number, String name, String avatar,
                                            String phone, long dispatchId) {
        Intent phoneIntent = new Intent(context, ThirdCallActivity.class);
        phoneIntent.putExtra("number", number);
        phoneIntent.putExtra("avatar", avatar);
        phoneIntent.putExtra("name", name);
        phoneIntent.putExtra("student_phone", phone);
        phoneIntent.putExtra("dispatchId", dispatchId);
        return phoneIntent;
    }

    private void dismissTipDialog(){
        // Checks the static BJDialog.isShowing flag, which belongs to the class and not to mDialog
        // itself.
        if(mDialog!=null&&BJDialog.isShowing){
            mDialog.dismiss();
        }
    }

    /**
     * A non-static inner class, so its click listeners can call the fragment's
     * showThirdCallTipDialog and getActivity.
     */
    public class RecommendStudentAdapter extends AbstractAdapter<RecommendStudentModel> {

        public RecommendStudentAdapter(Context context) {
            super(context);
        }

        @Override
        public int getLayoutId() {
            return R.layout.item_recommend_student_list;
        }

        @Override
        public void initView(int position, View convertView, final RecommendStudentModel item) {

            convertView.findViewById(R.id.time_tip_layout);
            View buttonLayout = convertView.findViewById(R.id.action_layout);

            ImageView stateImageView = (ImageView) convertView.findViewById(R.id.order_state_imageView);
            ResourceImageView avatarImageView = (ResourceImageView) convertView.findViewById(R.id.student_avatar_imageView);

            TextView nameTextView = (TextView) convertView.findViewById(R.id.student_name_textView);
            TextView acceptPreTextView = (TextView) convertView.findViewById(R.id.student_accept_price_textView);
            TextView phoneTextView = (TextView) convertView.findViewById(R.id.student_phone_textView);
            TextView subjectTextView = (TextView) convertView.findViewById(R.id.student_subject_textView);
            TextView classTimeTextView = (TextView) convertView.findViewById(R.id.student_class_time_textView);
            TextView classLocationTextView = (TextView) convertView.findViewById(R.id.student_class_location_textView);
            TextView classWayTextView = (TextView) convertView.findViewById(R.id.student_class_way_textView);
            TextView studentIntroductionTextView = (TextView) convertView.findViewById(R.id.student_introduction_textView);
            TextView timeTipTextViw = (TextView) convertView.findViewById(R.id.student_time_tip_textView);

            Button callBtn = (Button) convertView.findViewById(R.id.phone_btn);
            Button chatBtn = (Button) convertView.findViewById(R.id.chat_btn);

            // A completed item shows a green icon, a broken item shows a grey icon and hides the
            // phone text, and any other item shows no icon. Each branch sets visibility explicitly
            // because convertView may come from another row.
            if (item.isCompleted()) {
                stateImageView.setVisibility(View.VISIBLE);
                stateImageView.setImageResource(R.drawable.ic_complete_green);
                phoneTextView.setVisibility(View.VISIBLE);
            } else if (item.isBroken()) {
                stateImageView.setVisibility(View.VISIBLE);
                stateImageView.setImageResource(R.drawable.ic_miss_grey);
                phoneTextView.setVisibility(View.INVISIBLE);
            } else {
                stateImageView.setVisibility(View.GONE);
                phoneTextView.setVisibility(View.VISIBLE);
            }
            // The chat button is hidden when there is no positive number or the phone is not
            // shown, and shown again otherwise, since rows are recycled.
            if(item.getNumber()<=0||phoneTextView.getVisibility()!=View.VISIBLE){
                chatBtn.setVisibility(View.GONE);
            }else{
                chatBtn.setVisibility(View.VISIBLE);
            }

            // Broken items hide the whole action area, so neither the call nor the chat button can
            // be tapped for them.
            if(item.isBroken()){
                buttonLayout.setVisibility(View.GONE);
            }else{
                buttonLayout.setVisibility(View.VISIBLE);
            }
            avatarImageView.setImageUrl(item.getAvatar());

            nameTextView.setText(item.getName());
            acceptPreTextView.setText(item.getPrice());
            phoneTextView.setText(item.getMobile());
            subjectTextView.setText(item.getSubject());
            classTimeTextView.setText(item.getLessonTime());
            classLocationTextView.setText(item.getLessonAddress());
            classWayTextView.setText(item.getLessonWay());
            studentIntroductionTextView.setText(item.getDescription());

            String timTip = item.getRemindDesc();

            // The reminder text is shown only when it is non-empty. Its color is applied only when
            // getRemindColor returns a string that Color.parseColor accepts; otherwise the error
            // is printed and the current color is kept.
            if(!TextUtils.isEmpty(timTip)){
                timeTipTextViw.setVisibility(View.VISIBLE);
                timeTipTextViw.setText(timTip);

                String color = item.getRemindColor();
                if(!TextUtils.isEmpty(color)){
                    try{
                        timeTipTextViw.setTextColor(Color.parseColor(color));
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }else{
                timeTipTextViw.setVisibility(View.GONE);
            }

            // One listener instance is shared by all rows, so the row's item is passed through the
            // view tag and read back on click.
            callBtn.setTag(item);
            chatBtn.setTag(item);

            callBtn.setOnClickListener(mPhoneListener);
            chatBtn.setOnClickListener(mChatListener);

        }


        /**
         * The dialog opens only for a tagged item with a non-empty getMobile value, even though
         * the call intent itself uses getUseMobile.
         */
        private View.OnClickListener mPhoneListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RecommendStudentModel item = (RecommendStudentModel)v.getTag();

                if(item != null){
                    String number = item.getMobile();
                    if(!TextUtils.isEmpty(number)){
                        showThirdCallTipDialog(item);
                    }
                }
            }
        };

        private View.OnClickListener mChatListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RecommendStudentModel item = (RecommendStudentModel)v.getTag();
                if(item != null){
                    // Opens a chat with the item's number, taking the student role, with the
                    // student's name.
                    IMChatActivity.launch(getActivity(), item.getNumber(), IMConstants.IMMessageUserRole.STUDENT, item.getName());
                }
            }
        };

    }

}
