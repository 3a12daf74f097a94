/*
 * Shows the details of one student lead fetched by key and lets the user call or chat with that
 * student. onCreate reads the key from the intent, wires the footer buttons, then requests the
 * detail. The reply fills two parallel lists of row titles and values chosen by the lead type,
 * which the inner adapter renders as label/value rows with the footer below. The chat button
 * appears only for registered students; otherwise a tip is shown. Separately, a virtual-number
 * listener builds a clickable number message and shows it in a non-cancelable dialog whose buttons
 * both just close it.
 */
package com.dralania.org.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.baijiahulian.hermes.IMConstants;
import com.baijiahulian.hermes.kit.utils.BJToast;
import com.dralania.common.api.AbsHttpResponse;
import com.dralania.common.network.HttpResponseError;
import com.dralania.common.network.IHttpResponse;
import com.dralania.org.App;
import com.dralania.org.R;
import com.dralania.org.api.GetNewStudentApi;
import com.dralania.org.api.model.StudentFromDetailModel;
import com.dralania.org.api.model.VirtualNumberModel;
import com.dralania.org.dialog.CommonDialog;
import com.dralania.org.dialog.LoadingDialog;
import com.dralania.org.im.IMChatActivity;
import com.dralania.org.utils.ActivityJumper;
import com.dralania.org.utils.NumberClickableSpan;
import com.dralania.org.views.CallbackStudentDialogView;
import com.dralania.org.views.recommend.DipPixUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class StudentFromDetailActivity extends BaseActivity {
    public static final String TAG = StudentFromDetailActivity.class.getSimpleName();
    /**
     * Lead key read from the intent extra stored under TAG and sent with the detail request.
     */
    private String key;

    /**
     * Parallel lists in which index i of mListTitle labels index i of mListContent, so both must
     * grow together.
     */
    private ArrayList<String> mListTitle;
    private ArrayList<String> mListContent;
    private StudentFromDetailAdapter2 mAdapter2;
    private ListView mListView;
    /**
     * Set only in setData; the footer click handlers read it, so they depend on the detail having
     * loaded.
     */
    private StudentFromDetailModel model;
    /**
     * Footer holding the tip, call and chat controls; it is inflated once in init and attached in
     * setData.
     */
    private View mFooterLayot;
    private View mCallBtn;
    private View mChatBtn;
    private TextView mTipTV;

    private LoadingDialog mLoadingDialog = LoadingDialog.getInstance();
    /**
     * Pixel size for the virtual number in the dialog text, computed in init from 18 sp.
     */
    private int mNumberTextSize;
    /**
     * Created lazily and reused; each dialog build updates its number.
     */
    private NumberClickableSpan mNumberClickableSpan;
    /**
     * Kept so the dialog listener can dismiss the dialog it belongs to.
     */
    private CommonDialog mCallbackStudentDialog;


    @Override
    protected int getLayoutResource() {
        return R.layout.activity_student_from_detail;
    }

    /**
     * 获取目标 intent
     */
    public static Intent createIntent(Context context, String key) {
        Intent i = new Intent();
        i.setClass(context, StudentFromDetailActivity.class);
        // The key travels under TAG, the same name init reads back.
        i.putExtra(TAG, key);
        // Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return i;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
        getData(key);
    }

    private void init() {
        key = getIntent().getStringExtra(TAG);

        setTitle(R.string.get_student_from_detail);
        setBack();

        mListContent = new ArrayList<>();
        mListTitle = new ArrayList<>();
        mListView = (ListView) findViewById(R.id.activity_student_from_detail_list);

        // Inflated without a parent; it becomes a ListView footer in setData.
        mFooterLayot = View.inflate(this, R.layout.layout_footer_button, null);
        mTipTV = (TextView) mFooterLayot.findViewById(R.id.activity_student_from_detail_tip);
        mCallBtn = mFooterLayot.findViewById(R.id.activity_student_from_detail_call);
        mChatBtn = mFooterLayot.findViewById(R.id.activity_student_from_detail_chat);

        mCallBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dereferences model, so a tap before the detail reply arrives would fail; the
                // call flow receives the lead key.
                ActivityJumper.intoCallbackStudent(StudentFromDetailActivity.this, model.getResult().getDetail().getKey());
            }
        });
        mChatBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                 // Opens a chat with the student's IM number in the student role, titled with the
                 // student's name.
                 IMChatActivity.launch(StudentFromDetailActivity.this,
                         model.getResult().getDetail().getImNumber(),
                         IMConstants.IMMessageUserRole.STUDENT,
                         model.getResult().getDetail().getName());
            }
        });

        // Converted once here so createDialogContent can reuse it.
        mNumberTextSize = DipPixUtil.sp2px(this, 18.0F);
    }

    /**
     * Builds an intent for ThirdCall2Activity carrying the number, name, avatar, student phone and
     * key as extras under fixed names.
     */
    public static Intent getThirdCallIntent(Context context, long number, String name, String avatar, String phone, String key) {
        Intent phoneIntent = new Intent(context, ThirdCall2Activity.class);
        phoneIntent.putExtra("number", number);
        phoneIntent.putExtra("avatar", avatar);
        phoneIntent.putExtra("name", name);
        phoneIntent.putExtra("student_phone", phone);
        phoneIntent.putExtra("KEY", key);
        return phoneIntent;

    }

    /**
     * On failure only the error reason is toasted; the lists stay empty and model stays null.
     */
    private void getData(String key) {
        GetNewStudentApi.getStudentDetail(this, App.getInstance().getUserToken(), key, new AbsHttpResponse<StudentFromDetailModel>() {
            @Override
            public void onFailed(@NonNull HttpResponseError error, Object param) {
                BJToast.makeToastAndShow(StudentFromDetailActivity.this, error.getReason());
            }

            @Override
            public void onSuccess(@NonNull StudentFromDetailModel o, Object param) {
                setData(o);
            }
        });
    }

    private void setData(StudentFromDetailModel o) {
        model = o;
        // Rows depend on the lead type. Type 1 gets four rows ending in the call time, type 2 gets
        // five rows ending in the submission time and message, and type 3 gets nine order-style
        // rows. Any other type leaves both lists empty.
        if (o.getResult().getDetail().getType() == 1) {
            mListTitle.add("生源来源");
            mListTitle.add("来源页面");
            mListTitle.add("电话号码");
            mListTitle.add("拨打时间");
            mListContent.add(o.getResult().getDetail().getTypeName());
            mListContent.add(o.getResult().getDetail().getSourcePage());
            mListContent.add(o.getResult().getDetail().getMobile());
            mListContent.add(timeTrans(o.getResult().getDetail().getCallTime()));
        } else if (o.getResult().getDetail().getType() == 2) {
            mListTitle.add("生源来源");
            mListTitle.add("来源页面");
            mListTitle.add("电话号码");
            mListTitle.add("留单时间");
            mListTitle.add("学生留言");
            mListContent.add(o.getResult().getDetail().getTypeName());
            mListContent.add(o.getResult().getDetail().getSourcePage());
            mListContent.add(o.getResult().getDetail().getMobile());
            mListContent.add(timeTrans(o.getResult().getDetail().getRecommendTime()));
            mListContent.add(o.getResult().getDetail().getStudentMsg());
        } else if (o.getResult().getDetail().getType() == 3) {
            mListTitle.add("生源来源");
            mListTitle.add("学生姓名");
            mListTitle.add("电话号码");
            mListTitle.add("价格");
            mListTitle.add("上课方式");
            mListTitle.add("地址");
            mListTitle.add("上课时长");
            mListTitle.add("学生备注");
            mListTitle.add("状态");
            mListContent.add(o.getResult().getDetail().getTypeName());
            mListContent.add(o.getResult().getDetail().getName());
            mListContent.add(o.getResult().getDetail().getMobile());
            mListContent.add(o.getResult().getDetail().getPrice());
            mListContent.add(o.getResult().getDetail().getLessonWay());
            mListContent.add(o.getResult().getDetail().getLessonAddress());
            mListContent.add(o.getResult().getDetail().getLessonTime());
            mListContent.add(o.getResult().getDetail().getDescription());
            mListContent.add(o.getResult().getDetail().getStatusName());
        }

        // The adapter holds references to these same lists rather than its own.
        mAdapter2 = new StudentFromDetailAdapter2(mListTitle, mListContent);
        // The footer is added before setAdapter, the order older ListView versions require.
        // getData is called only from onCreate, so the footer is added once.
        mListView.addFooterView(mFooterLayot);
        mListView.setAdapter(mAdapter2);
        mAdapter2.notifyDataSetChanged();

        // isRegest decides between offering chat and showing the tip.
        if (o.getResult().getDetail().isRegest()) {
            mChatBtn.setVisibility(View.VISIBLE);
            mTipTV.setVisibility(View.GONE);
        } else {
            mChatBtn.setVisibility(View.GONE);
            mTipTV.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Renders one title/value row per index of the two lists, reusing recycled rows through a
     * ViewHolder.
     */
    private class StudentFromDetailAdapter2 extends BaseAdapter {
        ArrayList<String> title = new ArrayList<>();
        ArrayList<String> content = new ArrayList<>();

        public StudentFromDetailAdapter2(ArrayList<String> title, ArrayList<String> content) {
            this.title = title;
            this.content = content;
        }

        @Override
        public int getCount() {
            // Row count follows the title list; setData adds to both lists in step.
            return title.size();
        }

        @Override
        public Object getItem(int position) {
            // Reads the activity's content list, which is the same object passed in as content in
            // setData.
            return mListContent.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // Inflates and caches the row's text views only for a new row; recycled rows reuse the
            // holder stored in their tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(StudentFromDetailActivity.this).inflate(R.layout.item_student_from_detail, null);
                viewHolder = new ViewHolder();
                viewHolder.mTvTitle = (TextView) convertView.findViewById(R.id.item_student_from_detail_title);
                viewHolder.mTvContent = (TextView) convertView.findViewById(R.id.item_student_from_detail_content);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            viewHolder.mTvTitle.setText(title.get(position));
            // Empty or null values show placeholder text in a lighter gray. Both branches set the
            // color because rows are recycled and may carry the other color.
            if (!TextUtils.isEmpty(content.get(position))) {
                viewHolder.mTvContent.setText(content.get(position));
                viewHolder.mTvContent.setTextColor(getResources().getColor(R.color.gray_500_n));
            } else {
                viewHolder.mTvContent.setTextColor(getResources().getColor(R.color.gray_400_n));
                viewHolder.mTvContent.setText("学生未填写");
            }

            return convertView;
        }

        private class ViewHolder {
            TextView mTvTitle;
            TextView mTvContent;
        }
    }

    public void showLoadingDialog() {
        mLoadingDialog.show(getSupportFragmentManager(), TAG);
    }

    public void dismissLoadingDialog() {
        // Dismisses only when the dialog is showing.
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
    }

    /**
     * Response handler for a virtual-number request. On success it closes the loading dialog and
     * shows the call instructions; on failure it only closes the loading dialog.
     */
    private IHttpResponse<VirtualNumberModel> mFetchVirtualNumberListener = new IHttpResponse<VirtualNumberModel>() {
        @Override
        public void onSuccess(@NonNull VirtualNumberModel virtualNumberModel, Object param) {
            dismissLoadingDialog();
            // 弹出拨打提示对话框
            CharSequence content = createDialogContent(virtualNumberModel.data.mobile, virtualNumberModel.data.virtualNumber);
            showDialog(content);
        }

        @Override
        public void onFailed(@NonNull HttpResponseError error, Object param) {
            dismissLoadingDialog();
        }

        @Override
        public void onProgress(int donebytes, int totalbytes) {

        }
    };

    /**
     * Formats epoch milliseconds in the default time zone; e.g. 0 gives "1970.01.01 00:00" when
     * that zone is UTC.
     */
    public String timeTrans(long time) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd HH:mm");
        String date = sdf.format(new Date(time));
        return date;
    }

    private CharSequence createDialogContent(String number, String virtualNumber) {
        if (mNumberClickableSpan == null) {
            mNumberClickableSpan = new NumberClickableSpan(this);
        }

        StringBuilder sb = new StringBuilder();
        sb.append("请使用号码为").append(number).append("的电话，拨打“虚拟号码”");
        // Start index of the virtual number, taken after the prefix text is appended, so the spans
        // cover exactly the number.
        int start = sb.length();
        sb.append(virtualNumber).append("联系学生。");
        // The shared span is updated with the current number each time.
        mNumberClickableSpan.setNumber(virtualNumber);

        SpannableString spannable = new SpannableString(sb.toString());
        // Both spans cover [start, start + length of the virtual number). EXCLUSIVE_EXCLUSIVE
        // keeps text inserted at either edge out of the spans.
        spannable.setSpan(mNumberClickableSpan, start, start + virtualNumber.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannable.setSpan(new AbsoluteSizeSpan(mNumberTextSize), start, start + virtualNumber.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        return spannable;
    }


    /**
     * Builds a custom-view dialog with the tip visible that the back key cannot cancel, so the
     * dialog's own buttons are the way to close it.
     */
    private void showDialog(CharSequence content) {
        CallbackStudentDialogView view = new CallbackStudentDialogView(this);
        view.setContent(content);
        view.setShowTip(true);
        view.setCallbackStudentDialogListener(mCallbackStudentDialogListener);
        mCallbackStudentDialog = new CommonDialog.Builder(this).setDialogMode(CommonDialog.DialogMode.MODE_CUSTOM)
                .setCancelable(false).setCustomView(view).build();
        mCallbackStudentDialog.show(getSupportFragmentManager(), "dialog");
    }

    /**
     * 对话框中点击事件的监听器
     */
    CallbackStudentDialogView.CallbackStudentDialogListener mCallbackStudentDialogListener = new CallbackStudentDialogView.CallbackStudentDialogListener() {
        @Override
        public void onCancel() {
            // Cancel and confirm both only dismiss the dialog.
            mCallbackStudentDialog.dismiss();
        }

        @Override
        public void onConfirm() {
            mCallbackStudentDialog.dismiss();
        }
    };

}
