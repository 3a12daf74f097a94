/*
 * Collects a teacher, course, lesson way, hour count and total price through one shared wheel
 * panel, then requests a confirm-money order URL and hands the result to the host activity. Every
 * choice lives in one SelectedData instance. Choosing a teacher resets the later steps and fills
 * them in automatically, and choosing a lesson way or an hour recomputes the total from the
 * per-hour rate. Teacher and course lists are shown from a per-user disk cache first and then
 * refreshed from the network. The last submitted selection is cached and restored when the view is
 * rebuilt. The panel's OK and Cancel buttons act on whatever adapter is in mCurrentAdapter, so
 * each path that shows a wheel must set that field first.
 */
package com.dralania.org.fragment;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.baijiahulian.common.cache.disk.DiskCache;
import com.baijiahulian.common.utils.JsonUtils;
import com.dralania.common.api.ApiErrorUtils;
import com.dralania.common.network.AsyncHttpInterface;
import com.dralania.common.network.HttpResponseError;
import com.dralania.org.App;
import com.dralania.org.R;
import com.dralania.org.adapter.TextWheelAdapter;
import com.dralania.org.api.PurchaseApi;
import com.dralania.org.api.model.ConfirmMoneyThreshold;
import com.dralania.org.api.model.ConfirmTimeTeacherListModel;
import com.dralania.org.api.model.CreateConfirmMoneyUrlModel;
import com.dralania.org.api.model.TeacherCourseListModel;
import com.dralania.org.dialog.CommonDialog;
import com.dralania.org.dialog.LoadingDialog;
import com.dralania.org.listener.IStepListener;
import com.dralania.org.listener.ITouchListener;
import com.dralania.org.utils.ToastUtils;
import com.dralania.org.views.wheel.WheelView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Receives touches through dispatchTouchEvent, which is used only to hide the help hint. All
 * clicks are handled in one switch keyed by view id.
 */
public class CCMBaseInfo extends BaseFragment implements ITouchListener, View.OnClickListener {

    public static final String INTENT_IN_FLOAT_MAX_PRICE = "max_price";
    private static final String TAG = CCMBaseInfo.class.getSimpleName();

    private TextView mTvTeacherName;
    private TextView mTvSubjectName;
    private TextView mTvLessonWay;
    private TextView mTvHour;
    private TextView mTvPrice;
    private View mViewHelp;
    private View mViewHelpHint;
    private WheelView mWvTeacher;
    private WheelView mWvSubject;
    private WheelView mWvLessonWay;
    private WheelView mWvHour;
    private View mViewWheelViews;
    private View mViewLoading;
    private View mViewBtns;
    private MyTextWheelAdapter mWvAdapterTeacher;
    private MyTextWheelAdapter mWvAdapterSubject;
    private MyTextWheelAdapter mWvAdapterLessonWay;
    private MyTextWheelAdapter mWvAdapterHour;
    /**
     * Upper bound for the total price. It starts from a string resource and is then replaced by
     * the cached threshold and later by the fetched one. If the resource does not parse and no
     * threshold arrives, it stays 0, and every positive price is refused.
     */
    private float mMaxPrice;

    @Override
    public String getTAG() {
        return TAG;
    }

    /**
     * Both keys are set in onCreate and carry the user key as a prefix, so cached teacher lists
     * and selections are kept per user. Nothing may read them before onCreate has run.
     */
    private String mContactCacheKey;
    private String mBaseInfoCacheKey;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContactCacheKey = App.getInstance().getUserKey() + "cct_teacher_list";
        mBaseInfoCacheKey = App.getInstance().getUserKey() + "fragment_ccm_base_info";
    }

    /**
     * Holds everything chosen so far. It is written to disk as JSON on submit and parsed back in
     * onActivityCreated, so its field names are the cached format. The index fields are positions
     * in the matching wheel and are used to pre-scroll it when it reopens. price is the total:
     * pricePerHour times hour, unless the user edits it by hand.
     */
    private class SelectedData {
        public String teacherId;
        public String teacherName;
        public int teacherIndex;
        public String teacherAvatar;
        public String courseId;
        public String courseName;
        public int courseIndex;
        public String lessonWay;
        public String lessonWayName;
        public int lessonIndex;
        public float pricePerHour = 0;
        public float hour;
        public int hourIndex;
        public float price = 0;
    }

    /**
     * Replaced as a whole when restoring or resetting. The anonymous callbacks read this field
     * each time they run, so they always see the current instance.
     */
    private SelectedData mSelectedData = new SelectedData();

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_ccm_base_info, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mTvTeacherName = (TextView) getView().findViewById(R.id.ccm_base_info_tv_teacher_name);
        mTvSubjectName = (TextView) getView().findViewById(R.id.ccm_base_info_tv_teacher_subject);
        mTvLessonWay = (TextView) getView().findViewById(R.id.ccm_base_info_tv_teacher_lesson_way);
        mTvHour = (TextView) getView().findViewById(R.id.ccm_base_info_tv_teacher_len);
        mTvPrice = (TextView) getView().findViewById(R.id.ccm_base_info_tv_teacher_price);
        // Gives the price row text before any restore, using the default total of 0.
        mTvPrice.setText(String.format(getString(R.string.confirm_class_money_price_info), mSelectedData.price));

        mViewHelp = getView().findViewById(R.id.ccm_base_info_tv_help);
        mViewHelp.setOnClickListener(this);

        mViewHelpHint = getView().findViewById(R.id.ccm_base_info_tv_help_hint);

        mWvTeacher = (WheelView) getView().findViewById(R.id.ccm_base_info_wheel_teacher);
        mWvSubject = (WheelView) getView().findViewById(R.id.ccm_base_info_wheel_subject);
        mWvLessonWay = (WheelView) getView().findViewById(R.id.ccm_base_info_wheel_lesson_way);
        mWvHour = (WheelView) getView().findViewById(R.id.ccm_base_info_wheel_hour);
        mViewLoading = getView().findViewById(R.id.ccm_base_info_layout_loading);
        mViewBtns = getView().findViewById(R.id.ccm_base_info_ll_wheel_btns);
        mViewWheelViews = getView().findViewById(R.id.ccm_base_info_rl_wheel);

        getView().findViewById(R.id.ccm_base_info_rl_teacher).setOnClickListener(this);
        getView().findViewById(R.id.ccm_base_info_rl_subject).setOnClickListener(this);
        getView().findViewById(R.id.ccm_base_info_rl_lesson_way).setOnClickListener(this);
        getView().findViewById(R.id.ccm_base_info_rl_hour).setOnClickListener(this);
        getView().findViewById(R.id.ccm_base_info_rl_price).setOnClickListener(this);
        getView().findViewById(R.id.ccm_base_info_tv_create_url).setOnClickListener(this);

        getView().findViewById(R.id.ccm_base_info_wheel_ok).setOnClickListener(this);
        getView().findViewById(R.id.ccm_base_info_wheel_cancel).setOnClickListener(this);

        // The hour wheel has a fixed list, so it is built up front. The teacher, course and
        // lesson-way adapters are built only when their data arrives.
        setHourData();

        // The saved selection is kept only if the chosen teacher's course list is also cached and
        // still contains the saved course. The lesson-way wheel can only be rebuilt from that
        // course entry. In every other case the selection starts empty.
        String cache = DiskCache.getString(mBaseInfoCacheKey);
        if (!TextUtils.isEmpty(cache)) {
            try {
                mSelectedData = JsonUtils.parseString(cache, SelectedData.class);

                // Must run after mSelectedData has been replaced, because the key includes the
                // restored teacherId.
                String subjectKey = getSubjectCacheKey();
                String subjectCache = DiskCache.getString(subjectKey);
                if (!TextUtils.isEmpty(subjectCache)) {
                    TeacherCourseListModel model = JsonUtils.parseString(subjectCache, TeacherCourseListModel.class);
                    // With false, setSubjectData shows the subject wheel and points
                    // mCurrentAdapter at it. The wheel is hidden again right away so that
                    // restoring does not leave it visible.
                    setSubjectData(model, false);
                    mWvSubject.setVisibility(View.GONE);

                    boolean findCourse = false;
                    for (TeacherCourseListModel.Data d : model.data.list) {
                        if (mSelectedData.courseId.equals(d.course_id)) {
                            // Rebuilds the lesson-way options for the saved course without
                            // choosing one automatically. This keeps the restored lessonWay, hour
                            // and price.
                            setLessonWayData(d, false);
                            findCourse = true;
                            break;
                        }
                    }

                    if (!findCourse) {
                        Log.e(TAG, "not find course from cache, courseId:" + mSelectedData.courseId);
                        mSelectedData = new SelectedData();
                    }
                } else {
                    mSelectedData = new SelectedData();
                }
            } catch (Exception e) {
                Log.e(TAG, "parse selected data error, e:" + e.getLocalizedMessage());
                DiskCache.delete(mBaseInfoCacheKey);
                mSelectedData = new SelectedData();
            }
        }

        // A label is filled only when both its id and its name are present. Otherwise the label
        // keeps the text from the layout.
        if (!TextUtils.isEmpty(mSelectedData.teacherId) && !TextUtils.isEmpty(mSelectedData.teacherName)) {
            mTvTeacherName.setText(mSelectedData.teacherName);
            if (!TextUtils.isEmpty(mSelectedData.courseId) && !TextUtils.isEmpty(mSelectedData.courseName)) {
                mTvSubjectName.setText(mSelectedData.courseName);
            }
            if (!TextUtils.isEmpty(mSelectedData.lessonWay) && !TextUtils.isEmpty(mSelectedData.lessonWayName)) {
                mTvLessonWay.setText(mSelectedData.lessonWayName);
            }
            // The hour and the total are shown together because the total is derived from the
            // hour.
            if (mSelectedData.hour != 0) {
                mTvHour.setText(String.valueOf(mSelectedData.hour));
                mTvPrice.setText(String.format(getString(R.string.confirm_class_money_price_info), mSelectedData.price));
            }
        }

        // Fallback limit taken from a string resource. If parsing fails, the error is only printed
        // and mMaxPrice keeps its previous value, which is 0 on first creation.
        String mMaxPriceTemp = getString(R.string.confirm_class_money_base_title_set_price_max);
        try {
            mMaxPrice = Float.parseFloat(mMaxPriceTemp);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

       // A cached threshold takes effect immediately. getMaxConfirmMoney then fetches a fresh one,
       // which overwrites both the cache and mMaxPrice if the request succeeds. A cached value
       // that fails to parse is deleted.
       String confirmMoneyCache = DiskCache.getString(App.getInstance().getUserKey() + "confirm_money_threshold");
        if (!TextUtils.isEmpty(confirmMoneyCache)) {
            try {
                ConfirmMoneyThreshold model = JsonUtils.parseString(confirmMoneyCache, ConfirmMoneyThreshold.class);
                refreshModel(model);
            } catch (Exception e) {
                e.printStackTrace();
                DiskCache.delete(App.getInstance().getUserKey() + "confirm_money_threshold");
            }
        }
        getMaxConfirmMoney();
    }

    /**
     * Sends the request with the user token. On success the model is cached as JSON under the key
     * read in onActivityCreated and then applied. A failure is ignored, so the last applied limit
     * stays in force.
     */
    private void getMaxConfirmMoney() {
        PurchaseApi.getCheckMoneyThreshold(getActivity(), App.getInstance().getUserToken(), new AsyncHttpInterface<ConfirmMoneyThreshold>() {
            @Override
            public void onSuccess(ConfirmMoneyThreshold model, Object param) {
                DiskCache.put(App.getInstance().getUserKey() + "confirm_money_threshold",JsonUtils.toString(model));
                refreshModel(model);
            }

            @Override
            public void onFailed(HttpResponseError error, Object param) {

            }
        });
    }

    /**
     * A null model or one without data leaves the current limit untouched.
     */
    private void refreshModel(ConfirmMoneyThreshold model) {
        if (model != null && model.data != null) {
            mMaxPrice = model.data.money;
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Compares the touch point with the hint's hit rectangle. The method returns false, so the
        // event is not consumed here, whenever the hint is hidden or the touch lands inside that
        // rectangle.
        float x = ev.getX();
        float y = ev.getY();

        Rect r = new Rect();
        mViewHelpHint.getHitRect(r);

        // a touch outside the visible help hint hides it and consumes the event
        boolean ret = false;
        if (mViewHelpHint.getVisibility() == View.VISIBLE && !r.contains((int) x, (int) y)) {
            mViewHelpHint.setVisibility(View.GONE);
            ret = true;
        }

        return ret;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ccm_base_info_tv_help:
                // Toggles the hint. Touches elsewhere reach dispatchTouchEvent, which hides it.
                if (mViewHelpHint.getVisibility() == View.VISIBLE) {
                    mViewHelpHint.setVisibility(View.GONE);
                } else {
                    mViewHelpHint.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.ccm_base_info_rl_teacher: {
                // If a teacher list is cached, it is shown at once and still refreshed from the
                // network, and the refreshed list rebuilds the adapter. Without a cache, the OK
                // and Cancel buttons stay hidden behind the loading view until loadContactList
                // answers, so they cannot be pressed before the list exists.
                showWheel();
                String cache = DiskCache.getString(mContactCacheKey);
                if (!TextUtils.isEmpty(cache)) {
                    try {
                        ConfirmTimeTeacherListModel model = JsonUtils.parseString(cache, ConfirmTimeTeacherListModel.class);
                        setTeacherData(model);
                    } catch (Exception e) {
                        Log.e(TAG, "catch exception when parse contact,e:" + e.getMessage());
                        DiskCache.delete(mContactCacheKey);
                    }

                    // Runs even after a parse failure, so a deleted bad cache entry gets replaced
                    // by fresh data.
                    loadContactList();

                } else {
                    mViewBtns.setVisibility(View.GONE);
                    mViewLoading.setVisibility(View.VISIBLE);
                    loadContactList();
                }
                break;
            }
            case R.id.ccm_base_info_rl_subject:
                // A teacher must be chosen first, because the course list and its cache key both
                // depend on teacherId. loadSubjects(false) only fills and shows the wheel; the
                // choice is applied when OK is pressed.
                mViewLoading.setVisibility(View.VISIBLE);
                if (TextUtils.isEmpty(mSelectedData.teacherId)) {
                    ToastUtils.showMessage(getActivity(), getString(R.string.confirm_class_money_base_teacher_empty));
                } else {
                    showWheel();
                    loadSubjects(false);
                }

                break;
            case R.id.ccm_base_info_rl_lesson_way:
                // Requires a course, because the lesson-way adapter is built from it, either by
                // setSubject or by the restore path. No request is made here. The existing adapter
                // is shown and scrolled to the saved lessonIndex, or to the first entry if no
                // lesson way was chosen.
                if (TextUtils.isEmpty(mSelectedData.courseId)) {
                    ToastUtils.showMessage(getActivity(), getString(R.string.confirm_class_money_base_course_empty));
                } else {
                    showWheel();
                    mViewLoading.setVisibility(View.GONE);
                    mViewBtns.setVisibility(View.VISIBLE);

                    mWvLessonWay.setVisibility(View.VISIBLE);
                    mCurrentAdapter = mWvAdapterLessonWay;
                    if (mWvAdapterLessonWay.getItemsCount() > 0) {
                        mWvLessonWay.setCurrentItem(0);
                        if (!TextUtils.isEmpty(mSelectedData.lessonWay)) {
                            mWvLessonWay.setCurrentItem(mSelectedData.lessonIndex);
                        }
                    }
                }
                break;
            case R.id.ccm_base_info_rl_hour:
                // Requires a lesson way, so that pricePerHour is known when the hour adapter's
                // onOK computes the total. The saved hourIndex is used only when hour is positive.
                if (TextUtils.isEmpty(mSelectedData.lessonWay)) {
                    ToastUtils.showMessage(getActivity(), getString(R.string.confirm_class_money_base_lesson_way_empty));
                } else {
                    showWheel();
                    mViewLoading.setVisibility(View.GONE);
                    mViewBtns.setVisibility(View.VISIBLE);

                    mWvHour.setVisibility(View.VISIBLE);
                    mCurrentAdapter = mWvAdapterHour;
                    if (mWvAdapterHour.getItemsCount() > 0) {
                        mWvHour.setCurrentItem(0);
                        if (mSelectedData.hour > 0) {
                            mWvHour.setCurrentItem(mSelectedData.hourIndex);
                        }
                    }
                }
                break;
            case R.id.ccm_base_info_rl_price: {
                // Lets the user overwrite the total by hand. The hand-entered value is not
                // recomputed from pricePerHour until the hour or the lesson way changes again.
                new CommonDialog.Builder(getActivity())
                        .setTitle(R.string.confirm_class_money_base_title_set_price)
                        .setDialogMode(CommonDialog.DialogMode.MODE_EDIT_FLOAT)
                        .setOnDialogButtonClick(new CommonDialog.OnDialogButtonClick() {
                            @Override
                            public boolean onClick(View button, int buttonIndex, EditText editText) {
                                // Text that does not parse leaves fixedPrice at 0. That value is
                                // accepted here but blocked later by the positive-price check
                                // before submission. For example, typing abc stores 0, and Create
                                // then shows the zero-price message.
                                boolean ret = true;
                                String price = editText.getText().toString();
                                float fixedPrice = 0.0f;
                                try {
                                    fixedPrice = Float.parseFloat(price);
                                    if (fixedPrice > mSelectedData.price) {
                                        MobclickAgent.onEvent(getActivity(),"action_cct_price_up");
                                    } else if (fixedPrice < mSelectedData.price) {
                                        MobclickAgent.onEvent(getActivity(),"action_cct_price_down");
                                    }
                                } catch (Exception e) {
                                    Log.e(TAG, "format price text error, e:" + e.getLocalizedMessage());
                                }
                                // A total above mMaxPrice is refused with a hint naming the limit,
                                // and true is returned. Otherwise the price is stored and shown,
                                // and false is returned. A total equal to the limit is allowed:
                                // with a limit of 5000, an input of 5000 is accepted.
                                if (fixedPrice > mMaxPrice) {
                                    ToastUtils.showMessage(getActivity(),
                                            String.format(getString(R.string.confirm_class_money_base_title_set_price_hint), mMaxPrice));
                                    MobclickAgent.onEvent(getActivity(),"cct_exceed");
                                } else {
                                    ret = false;
                                    mSelectedData.price = fixedPrice;
                                    mTvPrice.setText(String.format(getString(R.string.confirm_class_money_price_info), fixedPrice));
                                }

                                return ret;
                            }
                        }).build().show(getChildFragmentManager(), TAG);

                break;
            }
            case R.id.ccm_base_info_tv_create_url:

                // The checks run in the order the steps depend on each other, so the first missing
                // step is the one reported. The selection is cached before the request is sent, so
                // it is restored on the next creation even if the request fails.
                if (TextUtils.isEmpty(mSelectedData.teacherId)) {
                    ToastUtils.showMessage(getActivity(), getString(R.string.confirm_class_money_base_teacher_empty));
                } else if (TextUtils.isEmpty(mSelectedData.courseId)) {
                    ToastUtils.showMessage(getActivity(), getString(R.string.confirm_class_money_base_course_empty));
                } else if (TextUtils.isEmpty(mSelectedData.lessonWay)) {
                    ToastUtils.showMessage(getActivity(), getString(R.string.confirm_class_money_base_lesson_way_empty));
                } else if (mSelectedData.hour == 0) {
                    ToastUtils.showMessage(getActivity(), getString(R.string.confirm_class_money_base_hour_empty));
                } else if (mSelectedData.price <= 0) {
                    ToastUtils.showMessage(getActivity(), getString(R.string.confirm_class_money_base_price_can_not_zero));
                } else {
                    DiskCache.put(mBaseInfoCacheKey, JsonUtils.toString(mSelectedData));
                    // The loading dialog is dismissed only while the fragment is still added.
                    // Responses that arrive after it is detached do nothing.
                    final LoadingDialog loading = LoadingDialog.getInstance();
                    loading.show(getFragmentManager(), TAG, getString(R.string.confirm_class_money_base_creating_url));
                    PurchaseApi.createConfirmMoneyOrderUrl(getActivity(), App.getInstance().getUserToken(),
                            mSelectedData.teacherId,
                            mSelectedData.courseId,
                            mSelectedData.courseName,
                            mSelectedData.lessonWay,
                            mSelectedData.hour,
                            mSelectedData.price,
                            new AsyncHttpInterface<CreateConfirmMoneyUrlModel>() {

                                @Override
                                public void onSuccess(CreateConfirmMoneyUrlModel model, Object param) {
                                    // The host activity must implement IStepListener, or the cast
                                    // below throws ClassCastException. The listener receives the
                                    // chosen names, the total price and the URL from the response.
                                    if (isAdded()) {
                                        loading.dismiss();
                                        ((IStepListener) getActivity()).onStepFinished(mSelectedData.teacherId,
                                                mSelectedData.teacherAvatar,
                                                mSelectedData.teacherName,
                                                mSelectedData.courseName,
                                                mSelectedData.lessonWayName,
                                                mSelectedData.price, model.data.url);
                                    }
                                }

                                @Override
                                public void onFailed(HttpResponseError error, Object param) {
                                    if (isAdded()) {
                                        loading.dismiss();
                                        ApiErrorUtils.showSimpleApiErrorMsg(getActivity(), error);
                                    }
                                }
                            });
                }

                break;

            case R.id.ccm_base_info_wheel_cancel:
                // mCurrentAdapter must already have been set by one of the wheel paths. Cancel
                // calls its listener, which does nothing for all four wheels, and then hides the
                // panel.
                mCurrentAdapter.onCancelClick();
                dismissWheel();
                break;
            case R.id.ccm_base_info_wheel_ok:
                // The wheel's current item is committed through the adapter's listener before the
                // panel is hidden, so listeners can still read the wheel.
                mCurrentAdapter.onOkClick();
                dismissWheel();
                break;

            default:
                break;
        }
    }

    /**
     * Only reveals the container. Each caller makes its own wheel visible.
     */
    private void showWheel() {
        mViewWheelViews.setVisibility(View.VISIBLE);
    }

    /**
     * Hides all four wheels as well as the container. The next time the panel opens, it then shows
     * only the wheel that the calling path makes visible.
     */
    private void dismissWheel() {
        mWvTeacher.setVisibility(View.GONE);
        mWvSubject.setVisibility(View.GONE);
        mWvLessonWay.setVisibility(View.GONE);
        mWvHour.setVisibility(View.GONE);
        mViewWheelViews.setVisibility(View.GONE);

    }

    /**
     * The adapter that receives the shared OK and Cancel buttons. It is assigned whenever a
     * wheel's data is set or a wheel is opened.
     */
    private MyTextWheelAdapter mCurrentAdapter;

    /**
     * text is the label shown in the wheel, value is the object stored with it, and index is its
     * position in the wheel.
     */
    private interface OnSelectedConfirm {
        void onOK(CharSequence text, Object value, int index);

        void onCancel();
    }

    private interface onBtnsClick {
        void onOkClick();

        void onCancelClick();
    }

    /**
     * Ties a TextWheelAdapter to a listener, so the shared buttons can commit or cancel whichever
     * wheel is active.
     */
    private class MyTextWheelAdapter extends TextWheelAdapter implements onBtnsClick {
        private OnSelectedConfirm mListener;

        public MyTextWheelAdapter(Context context, WheelView wheel, int textSize, OnSelectedConfirm listener) {
            super(context, wheel, textSize);
            mListener = listener;
        }

        @Override
        public void onOkClick() {
            // A negative current item is treated as no selection and is routed to onCancel.
            if (mWheel.getCurrentItem() < 0) {
                mListener.onCancel();
            } else {
                mListener.onOK(getItemText(mWheel.getCurrentItem()), getSelectedValue(mWheel.getCurrentItem()), mWheel.getCurrentItem());
            }
        }

        @Override
        public void onCancelClick() {
            mListener.onCancel();
        }
    }

    /**
     * Rebuilds the teacher adapter every time a list arrives, from the cache or the network, and
     * makes it the active wheel. When a teacher was already chosen, the wheel starts at the saved
     * teacherIndex, which assumes the list order has not changed.
     */
    private void setTeacherData(ConfirmTimeTeacherListModel model) {
        mWvAdapterTeacher = new MyTextWheelAdapter(getActivity(), mWvTeacher, 0, new OnSelectedConfirm() {

            @Override
            public void onOK(CharSequence text, Object value, int index) {
                mSelectedData.teacherIndex = index;
                mTvTeacherName.setText(text);
                mTvTeacherName.setText(text);

                ConfirmTimeTeacherListModel.Data o = (ConfirmTimeTeacherListModel.Data) value;
                mSelectedData.teacherName = text.toString();
                String teacherId = o.teacher_user_id;
                // Only a different teacher resets the later steps. Confirming the same teacher
                // again keeps the course, lesson way, hour and price.
                if (TextUtils.isEmpty(mSelectedData.teacherId) || !mSelectedData.teacherId.equals(teacherId)) {
                    mSelectedData.teacherId = teacherId;
                    mSelectedData.teacherAvatar = o.teacher_avatar_url;
                    setDefaultInfo();
                    MobclickAgent.onEvent(getActivity(),"action_cct_select_teacher");
                }
            }

            @Override
            public void onCancel() {

            }
        });

        List<TextWheelAdapter.WheelObject> data = new ArrayList<>();
        for (ConfirmTimeTeacherListModel.Data d : model.data.list) {
            TextWheelAdapter.WheelObject o = new TextWheelAdapter.WheelObject(d.teacher_user_name, d);
            data.add(o);
        }
        mWvAdapterTeacher.setData(data);

        mCurrentAdapter = mWvAdapterTeacher;
        mViewLoading.setVisibility(View.GONE);
        mViewBtns.setVisibility(View.VISIBLE);

        mWvTeacher.setViewAdapter(mWvAdapterTeacher);
        mWvTeacher.setVisibility(View.VISIBLE);
        // Setting item 0 first gives a valid starting position when no teacher has been chosen
        // yet.
        if (data.size() > 0) {
            mWvTeacher.setCurrentItem(0);
            if (!TextUtils.isEmpty(mSelectedData.teacherId)) {
                mWvTeacher.setCurrentItem(mSelectedData.teacherIndex);
            }
        }

        // Reports the list size as an analytics value, tagged with the current teacher id. That id
        // may still be null before the first choice.
        Map<String,String> args = new HashMap<>();
        args.put("teacher_id",mSelectedData.teacherId);
        MobclickAgent.onEventValue(getActivity(), "num_cct_teacher", args, data.size());
    }

    /**
     * Clearing cascades from teacher to course, then to lesson way, hour and price, so no later
     * step outlives the step it depends on. The course and lesson-way name fields are left as they
     * are.
     */
    private void clearTeacherData() {
        mSelectedData.teacherId = null;
        mTvTeacherName.setText(getString(R.string.confirm_class_money_base_t_empty));
        mSelectedData.teacherName = null;
        clearSubjectData();
    }

    private void clearSubjectData() {
        mSelectedData.courseId = null;
        mTvSubjectName.setText(getString(R.string.confirm_class_money_base_t_empty));
        clearLessonWay();
    }

    /**
     * Also resets hour and both prices to 0, because they all derive from the lesson way's rate.
     */
    private void clearLessonWay() {
        mSelectedData.lessonWay = null;
        mTvLessonWay.setText(getString(R.string.confirm_class_money_base_t_empty));

        mSelectedData.hour = 0;
        mTvHour.setText(getString(R.string.confirm_class_money_base_t_empty));

        mSelectedData.pricePerHour = 0;
        mSelectedData.price = 0;
        mTvPrice.setText(String.format(getString(R.string.confirm_class_money_price_info), mSelectedData.price));
    }

    /**
     * Called after a new teacher is chosen. It clears the course chain and loads that teacher's
     * courses with setDefault set to true. That picks the first course and its first lesson way
     * without any user input.
     */
    private void setDefaultInfo() {
        clearSubjectData();
        loadSubjects(true);
    }

    /**
     * Clears the lesson way, hour and price before rebuilding the lesson-way options for this
     * course. When setLessonWay is true, the first option is applied, which sets hour to 1 and the
     * price to that option's per-hour rate.
     */
    private void setSubject(String text, TeacherCourseListModel.Data value, int index, boolean setLessonWay) {
        mTvSubjectName.setText(text);
        mSelectedData.courseName = text;
        mSelectedData.courseIndex = index;
        clearLessonWay();
        setLessonWayData(value, setLessonWay);

        String courseId = value.course_id;
        if (TextUtils.isEmpty(mSelectedData.courseId) || !mSelectedData.courseId.equals(courseId)) {
            mSelectedData.courseId = courseId;
        }
    }

    private static final String LESSON_WAY_SEPARATOR = "_";

    // value has the form "<lessonWay>_<pricePerHour>"
    private void setLessonWay(String text, String value, int index) {
        // Both strings must be non-empty. Example: the value discuss_120 splits into discuss and
        // 120, giving a pricePerHour of 120. With hour already at 2, the price becomes 240. With
        // hour at 0, hour becomes 1 and the price becomes 120.
        if (!TextUtils.isEmpty(text) && !TextUtils.isEmpty(value)) {
            String[] kv = value.split(LESSON_WAY_SEPARATOR);
            mSelectedData.lessonIndex = index;
            mSelectedData.lessonWay = kv[0];
            mSelectedData.pricePerHour = Float.parseFloat(kv[1]);

            if (mSelectedData.hour != 0) {
                mSelectedData.price = mSelectedData.pricePerHour * mSelectedData.hour;
            } else {
                mSelectedData.hour = 1;
                mTvHour.setText("1.0");
                mSelectedData.price = mSelectedData.pricePerHour;
            }

            mTvPrice.setText(String.format(getString(R.string.confirm_class_money_price_info), mSelectedData.price));
            mSelectedData.lessonWayName = text;
            mTvLessonWay.setText(mSelectedData.lessonWayName);
        }
    }

    /**
     * The response is cached even when its list is empty, so the next open shows the same result
     * from the cache. An empty list clears any chosen teacher and all later steps, closes the
     * panel and shows a message.
     */
    private void loadContactList() {
        PurchaseApi.getConfirmMoneyTeacherList(getActivity(), App.getInstance().getUserToken(), new AsyncHttpInterface<ConfirmTimeTeacherListModel>() {
            @Override
            public void onSuccess(ConfirmTimeTeacherListModel model, Object param) {
                if (isAdded()) {
                    DiskCache.put(mContactCacheKey, JsonUtils.toString(model));

                    if (model.data == null || model.data.list == null || model.data.list.length == 0) {
                        clearTeacherData();
                        dismissWheel();
                        ToastUtils.showMessage(getActivity(), getString(R.string.confirm_class_money_base_no_teacher));
                    } else {
                        setTeacherData(model);
                    }
                }
            }

            @Override
            public void onFailed(HttpResponseError error, Object param) {
                if (isAdded()) {
                    // The panel is closed only while the loading view is up, meaning no cached
                    // list is on screen. A cached list that is already shown stays usable after a
                    // failed refresh.
                    if (mViewLoading.getVisibility() == View.VISIBLE) {
                        dismissWheel();
                    }
                    ApiErrorUtils.showSimpleApiErrorMsg(getActivity(), error);
                }
            }
        });
    }

    /**
     * With setDefault true, the panel is closed and the first course is applied without user
     * input. With false, the wheel is shown, scrolled to the saved courseIndex if a course was
     * chosen, and then waits for OK.
     */
    private void setSubjectData(TeacherCourseListModel model, boolean setDefault) {
        mWvAdapterSubject = new MyTextWheelAdapter(getActivity(), mWvSubject, 0, new OnSelectedConfirm() {

            @Override
            public void onOK(CharSequence text, Object value, int index) {
                setSubject(text.toString(), (TeacherCourseListModel.Data) value, index, false);
                MobclickAgent.onEvent(getActivity(),"action_cct_select_course");
            }

            @Override
            public void onCancel() {

            }
        });

        List<TextWheelAdapter.WheelObject> data = new ArrayList<>();
        for (TeacherCourseListModel.Data d : model.data.list) {
            TextWheelAdapter.WheelObject o = new TextWheelAdapter.WheelObject(d.name, d);
            data.add(o);
        }
        mWvAdapterSubject.setData(data);

        mCurrentAdapter = mWvAdapterSubject;
        mWvSubject.setViewAdapter(mWvAdapterSubject);
        if (data.size() > 0) {
            if (setDefault) {
                dismissWheel();
                setSubject(data.get(0).text, (TeacherCourseListModel.Data) data.get(0).value, 0, true);
            } else {
                mWvSubject.setCurrentItem(0);
                if (!TextUtils.isEmpty(mSelectedData.courseId)) {
                    mWvSubject.setCurrentItem(mSelectedData.courseIndex);
                }
            }
        }

        if (!setDefault) {
            mViewLoading.setVisibility(View.GONE);
            mViewBtns.setVisibility(View.VISIBLE);
            mWvSubject.setVisibility(View.VISIBLE);
        }

        Map<String,String> args = new HashMap<>();
        args.put("teacher_id",mSelectedData.teacherId);
        MobclickAgent.onEventValue(getActivity(), "num_cct_course", args, data.size());
    }

    /**
     * Offers only lesson ways with a non-zero rate, in the order discuss, online, student,
     * teacher, so indexes refer to this filtered list. Each value encodes the way and its rate in
     * the form setLessonWay splits. This method does not show the wheel; the lesson-way click does
     * that.
     */
    private void setLessonWayData(TeacherCourseListModel.Data d, boolean setDefault) {
        mWvAdapterLessonWay = new MyTextWheelAdapter(getActivity(), mWvLessonWay, 0, new OnSelectedConfirm() {

            @Override
            public void onOK(CharSequence text, Object value, int index) {
                setLessonWay(text.toString(), (String) value, index);
                MobclickAgent.onEvent(getActivity(),"action_cct_select_lesson_way");

                // Sends one extra analytics event for each known way code. Any other code sends
                // none.
                switch (mSelectedData.lessonWay) {
                    case "discuss":
                        MobclickAgent.onEvent(getActivity(),"action_cct_lw_offline");
                        break;
                    case "student":
                        MobclickAgent.onEvent(getActivity(),"action_cct_lw_student");
                        break;
                    case "teacher":
                        MobclickAgent.onEvent(getActivity(),"action_cct_lw_teacher");
                        break;
                    case "online":
                        MobclickAgent.onEvent(getActivity(),"action_cct_lw_online");
                        break;
                }
            }

            @Override
            public void onCancel() {

            }
        });

        List<TextWheelAdapter.WheelObject> data = new ArrayList<>();
        if (d.price.discuss != 0) {
            data.add(new TextWheelAdapter.WheelObject(getString(R.string.lesson_way_discuss), "discuss_" + d.price.discuss));
        }
        if (d.price.online != 0) {
            data.add(new TextWheelAdapter.WheelObject(getString(R.string.lesson_way_online), "online_" + d.price.online));
        }
        if (d.price.student != 0) {
            data.add(new TextWheelAdapter.WheelObject(getString(R.string.lesson_way_student), "student_" + d.price.student));
        }
        if (d.price.teacher != 0) {
            data.add(new TextWheelAdapter.WheelObject(getString(R.string.lesson_way_teacher), "teacher_" + d.price.teacher));
        }

        mWvAdapterLessonWay.setData(data);
        mWvLessonWay.setViewAdapter(mWvAdapterLessonWay);
        if (data.size() > 0) {
            if (setDefault) {
                dismissWheel();
                setLessonWay(data.get(0).text, (String) data.get(0).value, 0);
            }
        }

        Map<String,String> args = new HashMap<>();
        args.put("teacher_id",mSelectedData.teacherId);
        MobclickAgent.onEventValue(getActivity(), "num_cct_lesson_way", args, data.size());
    }

    /**
     * The response is cached under the key of the teacher that is selected when it arrives,
     * because getSubjectCacheKey reads teacherId at that moment.
     */
    private void loadSubjectsFromNet(final boolean setDefault) {
        PurchaseApi.getTeacherCourseList(getActivity(), App.getInstance().getUserToken(), mSelectedData.teacherId, new AsyncHttpInterface<TeacherCourseListModel>() {

            @Override
            public void onSuccess(TeacherCourseListModel model, Object param) {
                if (isAdded()) {
                    String key = getSubjectCacheKey();
                    DiskCache.put(key, JsonUtils.toString(model));
                    setSubjectData(model, setDefault);
                }
            }

            @Override
            public void onFailed(HttpResponseError error, Object param) {
                if (isAdded()) {
                    dismissWheel();
                    ApiErrorUtils.showSimpleApiErrorMsg(getActivity(), error);
                }
            }
        });
    }

    /**
     * Uses the same cache-then-network pattern as the teacher list. When a cache exists and
     * setDefault is true, setSubjectData runs twice, once from the cache and once from the
     * network. The second run reapplies the first course of the fresh list.
     */
    private void loadSubjects(boolean setDefault) {
        String key = getSubjectCacheKey();
        String cache = DiskCache.getString(key);
        if (!TextUtils.isEmpty(cache)) {
            try {
                TeacherCourseListModel model = JsonUtils.parseString(cache, TeacherCourseListModel.class);
                setSubjectData(model, setDefault);
            } catch (Exception e) {
                Log.e(TAG, "catch exception when parse contact,e:" + e.getMessage());
                DiskCache.delete(key);
            }

            loadSubjectsFromNet(setDefault);
        } else {
            mViewBtns.setVisibility(View.GONE);
            mViewLoading.setVisibility(View.VISIBLE);

            loadSubjectsFromNet(setDefault);
        }
    }

    /**
     * The key includes teacherId, so each teacher's course list is cached separately.
     */
    private String getSubjectCacheKey() {
        return App.getInstance().getUserKey() + mSelectedData.teacherId + "_ccm_subject_list";
    }

    /**
     * Twelve fixed choices from 0.5 to 6.0 hours in steps of 0.5, at indexes 0 to 11. Because 0.5
     * is exact in binary floating point, the float loop reaches 6.0 without drift.
     */
    private void setHourData() {
        mWvAdapterHour = new MyTextWheelAdapter(getActivity(), mWvHour, 0, new OnSelectedConfirm() {

            @Override
            public void onOK(CharSequence text, Object value, int index) {
                MobclickAgent.onEvent(getActivity(),"action_cct_change_hour");
                mSelectedData.hourIndex = index;
                // Values are the boxed Float objects added by the loop below. Example: 2.5 hours
                // at a rate of 120 gives a total of 300. If that exceeds mMaxPrice, a message is
                // shown, and hour, price and both labels keep their old values.
                float hour = (float) value;
                float total = hour * mSelectedData.pricePerHour;
                if (total > mMaxPrice) {
                    ToastUtils.showMessage(getActivity(), R.string.confirm_class_money_base_price_too_much);
                } else {
                    mTvHour.setText(text);

                    Map<String,String> args = new HashMap<>();
                    args.put("teacher_id",mSelectedData.teacherId);
                    // The analytics value is the hour in tenths, as an int. For example, 2.5 hours
                    // reports 25.
                    MobclickAgent.onEventValue(getActivity(), "num_cct_hour", args, (int) (hour * 10));

                    mSelectedData.hour = hour;
                    mSelectedData.price = total;
                    mTvPrice.setText(String.format(getString(R.string.confirm_class_money_price_info), mSelectedData.price));
                }
            }

            @Override
            public void onCancel() {

            }
        });

        List<TextWheelAdapter.WheelObject> list = new LinkedList<TextWheelAdapter.WheelObject>();

        for (float i = 0.5f; i <= 6; i += 0.5f) {
            list.add(new TextWheelAdapter.WheelObject(String.valueOf(i), i));
        }

        mWvAdapterHour.setData(list);
        mWvHour.setViewAdapter(mWvAdapterHour);
    }
}
