/*
 * Drives a two-card review screen for pending recommended students. It fetches the list once when
 * the view is created, shows the first item on the front card and the second on the back card, and
 * lets the user accept or refuse the front card. Each accept, refuse or timeout request captures
 * the front card's dispatch id, and its response is applied only if that card is still in front.
 * Applying it removes the head of the shared list, tells the listener, animates the front card out
 * and refills the cards from the shorter list. On first use, a dimmed touch-blocking overlay and a
 * popup walk through three guide steps, chained through the popup's dismiss callback, and
 * SharedPreferences record whether the guide and the one-time accept tip have been shown.
 */
package com.dralania.org.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.baijiahulian.hermes.kit.utils.BJToast;
import com.dralania.common.api.AbsHttpResponse;
import com.dralania.common.network.HttpResponseError;
import com.dralania.org.App;
import com.dralania.org.R;
import com.dralania.org.activity.RecommendStudentInfoActivity;
import com.dralania.org.api.BusinessApi;
import com.dralania.org.api.model.RecommendStudentARModel;
import com.dralania.org.api.model.RecommendStudentModel;
import com.dralania.org.api.model.RecommendStudentPendingModel;
import com.dralania.org.dialog.LoadingDialog;
import com.dralania.org.views.recommend.BJDialog;
import com.dralania.org.views.recommend.EmptyLayout;
import com.dralania.org.views.recommend.RecommendStudentGuidePopupWindow;
import com.dralania.org.views.recommend.RecommendStudentPendingLayout;

import java.util.List;

/**
 * Must be hosted by RecommendStudentInfoActivity, because the guide overlay is added to and
 * removed from that activity's base layout through casts of getActivity().
 */
public class RecommendStudentPendingFragment extends BaseFragment {

    /**
     * The front card is the only one whose model every response is checked against and whose timer
     * is cancelled; the back card only previews the next item.
     */
    private RecommendStudentPendingLayout mFrontLayout;
    private RecommendStudentPendingLayout mBackLayout;
    /**
     * The placeholder list exists so that its empty view can show the empty layout; updateUI hides
     * both once a non-empty list arrives.
     */
    private ListView mPlaceholderListView;
    private EmptyLayout mEmptyLayout;
    /**
     * Shared instance from getInstance, shown with this fragment's manager under TAG and closed
     * when each request returns.
     */
    private LoadingDialog mLoadingDialog = LoadingDialog.getInstance();
    /**
     * The same list object that was passed to the listener's onGet; each handled action removes
     * index 0, so after updateUI index 0 matches the front card and index 1 the back card.
     */
    private List<RecommendStudentModel> mDataList;
    /**
     * Set only by newInstance and not kept in the arguments, so a fragment rebuilt by the system
     * has no listener; every call site checks it for null.
     */
    private RecommendActionListener mListener;
    /**
     * Preferences file "recommendNew", holding "isNeedShowGuide" (default true) and
     * "acceptStudentCount" (default 0).
     */
    private SharedPreferences mSharedPre;
    /**
     * Created only when the guide flag is still true at view creation; otherwise it stays null and
     * the guide methods skip it.
     */
    private RecommendStudentGuidePopupWindow mGideWindow;
    /**
     * Step indices 0 to 2 that mCurrentStep moves through; the dismiss listener tests them as the
     * literals 1 and 2.
     */
    public static final int FIRST_GUIDE = 0;
    public static final int SECOND_GUIDE = 1;
    public static final int THIRD_GUIDE = 2;
    /**
     * -1 means no guide step has been shown yet; updateUI and the popup's dismiss listener advance
     * it.
     */
    private int mCurrentStep = -1;
    /**
     * Full-screen, half-transparent view placed behind the guide popup to dim the screen and block
     * it.
     */
    private View mGuideBGView;
    /**
     * Description text from the list response, shown once after the first successful accept.
     */
    private String mOnAcceptTip;
    /**
     * Dialog text from the list response, parsed as HTML; when it is non-empty, accepting needs a
     * confirmation in a dialog first.
     */
    private String mDialogTip;
    /**
     * Only one dialog is kept; each show method dismisses the previous one before replacing this
     * field.
     */
    private BJDialog mDialog;

    /**
     * Both cards share this listener, so an action from either card goes through the same
     * handling.
     */
    private RecommendStudentPendingLayout.OnActionListener mActionListener =
            new RecommendStudentPendingLayout.OnActionListener() {
        @Override
        public void onAccept(RecommendStudentModel model) {
            // With a confirmation text, the accept request waits for the warm-tip dialog;
            // otherwise it is sent at once with the loading dialog up.
            if (!TextUtils.isEmpty(mDialogTip)) {
                showWarmTipDialog(model);
            } else {
                showLoadingDialog();
                accept(model);
            }
        }

        @Override
        public void onRefuse(RecommendStudentModel model, boolean isTimeout) {
            // A card that timed out refuses with op type 3 and no confirmation; a refusal by the
            // user asks first and then sends op type 5 through refuse.
            if (isTimeout) {
                refuseTimeOut(model, 3);
            } else {
                showTipDialog(model);
            }
        }
    };

    public static final String TAG =  RecommendStudentPendingFragment.class.getSimpleName();
    protected View parentView;

    /**
     * Use this instead of the constructor so that the listener is attached before the view is
     * created.
     */
    public static RecommendStudentPendingFragment newInstance(RecommendActionListener listener) {
        RecommendStudentPendingFragment frag = new RecommendStudentPendingFragment();
        frag.mListener = listener;
        return frag;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable
    Bundle savedInstanceState) {
        // createView must run here, before onViewCreated, because every init step there uses the
        // card and list views it looks up.
        parentView = inflater.inflate(R.layout.fragment_recommend_student_pending, container, false);
        createView(inflater, container, parentView, savedInstanceState);
        return parentView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // Must be set before initGuideLayout, which reads the guide flag from it to decide whether
        // to build the guide at all.
        mSharedPre = getActivity().getSharedPreferences("recommendNew", Context.MODE_PRIVATE);
        // Guide setup comes before the first fetch because updateUI may start the first guide step
        // as soon as data arrives.
        initGuideLayout();
        initCardLayout();
        initListView();
        // Either callback of the fetch closes this loading dialog.
        showLoadingDialog();
        getRecommendStudentDetail();
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Only looks up views; inflater, container and savedInstanceState are not used.
     */
    public void createView(LayoutInflater inflater, ViewGroup container, View parentView, Bundle savedInstanceState) {
        mFrontLayout = (RecommendStudentPendingLayout) parentView.findViewById(R.id.recommend_student_front_layout);
        mBackLayout = (RecommendStudentPendingLayout) parentView.findViewById(R.id.recommend_student_back_layout);
        mPlaceholderListView = (ListView) parentView.findViewById(R.id.placeholder_listView);
        mEmptyLayout = (EmptyLayout) parentView.findViewById(R.id.recommend_student_pending_empty_layout);
    }

    /**
     * Builds the overlay and the popup without showing them; updateUI starts the first step once
     * the front card has data to point at.
     */
    private void initGuideLayout() {
        boolean isNeedShowGuide = mSharedPre.getBoolean("isNeedShowGuide", true);
        if (isNeedShowGuide) {
            mGuideBGView = new View(getActivity());
            mGuideBGView.setBackgroundColor(getResources().getColor(R.color.ns_transparent_50));
            RelativeLayout.LayoutParams params =
                    new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            ((RecommendStudentInfoActivity) getActivity()).getBaseLayout().addView(mGuideBGView, params);
            // Consuming every touch keeps the cards underneath from reacting while a guide step is
            // shown.
            mGuideBGView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });
            // Added hidden now; showGuide makes it visible.
            mGuideBGView.setVisibility(View.GONE);
            // The popup is tied to the front card because all three steps point at views inside
            // it.
            mGideWindow = new RecommendStudentGuidePopupWindow(getActivity(), mFrontLayout);
            mGideWindow.setOnWindowTouchListener(new RecommendStudentGuidePopupWindow.OnWindowTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Lifting a finger anywhere on the popup dismisses it with the chain kept, so
                    // the dismiss listener below shows the next step.
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        dismissGuide(true);
                    }
                    return true;
                }
            });
            // Each dismissal advances one step: -1 goes to step 0 on the avatar, 0 to step 1 on
            // the content layout and 1 to step 2 on the accept text; at 2 no branch matches, view
            // stays null and the guide is torn down. Example: updateUI sets 0 and shows the avatar
            // step, two taps show steps 1 and 2, and a third tap ends the guide.
            mGideWindow.setDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    View view = null;
                    String content = null;
                    if (mCurrentStep < 0) {
                        mCurrentStep = FIRST_GUIDE;
                        view = mFrontLayout.getAvatarView();
                        content = getString(R.string.recommend_student_help_document_one);
                    } else if (mCurrentStep < 1) {
                        mCurrentStep = SECOND_GUIDE;
                        view = mFrontLayout.getContentLayout();
                        content = getString(R.string.recommend_student_help_document_two);
                    } else if (mCurrentStep < 2) {
                        mCurrentStep = THIRD_GUIDE;
                        view = mFrontLayout.getAcceptTextView();
                        content = getString(R.string.recommend_student_help_document_three);
                    }
                    if (view != null) {
                        showGuide(content, view);
                    } else {
                        // Passing false clears this listener before the popup closes, so the final
                        // dismiss does not call back into this method.
                        dismissGuide(false);
                    }
                }
            });
        }
    }

    private void showGuide(String content, View view) {
        showGuide(content, view, false);
    }

    /**
     * isTopHandle is passed on to the popup; only the first step, started from updateUI, passes
     * true.
     */
    private void showGuide(String content, View view, boolean isTopHandle) {
        if (view != null) {
            mGideWindow.showGuide(content, view, isTopHandle);
            mGuideBGView.setVisibility(View.VISIBLE);
            // The flag is cleared as soon as any step appears, so a later load or a new fragment
            // does not start the guide again, even if the user left it part-way.
            mSharedPre.edit().putBoolean("isNeedShowGuide", false).commit();
        }
    }

    /**
     * With true, only the popup is dismissed and its listener shows the next step. With false, the
     * listener is removed first, the overlay is taken out of the activity layout and the popup
     * closes for good. The null checks let it run when no guide was built, as from onDestroyView.
     */
    private void dismissGuide(boolean isNeedShowNext) {
        if (!isNeedShowNext) {
            if (mGideWindow != null) {
                mGideWindow.setDismissListener(null);
            }
            if (mGuideBGView != null) {
                ((RecommendStudentInfoActivity) getActivity()).getBaseLayout().removeView(mGuideBGView);
            }
        }
        if (mGideWindow != null) {
            mGideWindow.dismiss();
        }
    }

    private void initCardLayout() {
        mFrontLayout.setActionListener(mActionListener);
        mBackLayout.setActionListener(mActionListener);
    }

    /**
     * The empty layout gets an icon and a text, and its button is hidden.
     */
    private void initListView() {
        mPlaceholderListView.setEmptyView(mEmptyLayout);
        mEmptyLayout.setEmptyLayoutIcon(R.drawable.ic_orders_blankpage);
        mEmptyLayout.setEmptyLayoutInstructionText(R.string.no_recommend_student_for_common);
        mEmptyLayout.setEmptyLayoutButtonVisibility(View.INVISIBLE);
    }

    /**
     * Null or empty input returns before touching any view, so after a failed or empty load the
     * placeholder's empty view stays as it is. Otherwise index 0 fills the front card and index 1,
     * if present, fills the back card. With one item left the back card is not set and keeps its
     * previous model. Example: after an accept on [A, B, C] the list is [B, C], so B moves to the
     * front and C to the back.
     */
    private void updateUI(List<RecommendStudentModel> list) {
        if (list == null || list.isEmpty()) {
            return;
        }
        // Keeps the caller's list object, so later removals act on that object.
        mDataList = list;
        mPlaceholderListView.setVisibility(View.GONE);
        mEmptyLayout.setVisibility(View.GONE);
        int size = mDataList.size();
        if (size > 0) {
            RecommendStudentModel frontModel = mDataList.get(0);
            mFrontLayout.setModel(frontModel);
            // Reads the flag again because showGuide clears it, so only the first load that has
            // data starts the guide.
            boolean isNeedShowGuide = mSharedPre.getBoolean("isNeedShowGuide", true);
            if (isNeedShowGuide) {
                mCurrentStep = FIRST_GUIDE;
                final View view = mFrontLayout.getAvatarView();
                final String content = getString(R.string.recommend_student_help_document_one);
                // The delay gives the card time to lay out its new model before the popup is
                // anchored to the avatar view.
                mFrontLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showGuide(content, view, true);
                    }
                }, 300);
            }
        }
        if (size > 1) {
            RecommendStudentModel backModel = mDataList.get(1);
            mBackLayout.setModel(backModel);
        }
    }

    /**
     * Loads pending items with the current user token. On success it fills the cards and stores
     * both tip texts; on failure it shows the error reason as a toast.
     */
    private void getRecommendStudentDetail() {
        BusinessApi.getRecommendStudentDetail(getActivity(), App.getInstance().getUserToken(),
                new AbsHttpResponse<RecommendStudentPendingModel>() {
            @Override
            public void onSuccess(@NonNull RecommendStudentPendingModel o, Object param) {
                dismissLoadingDialog();
                // Read outside the try, so a response without a result throws from this callback
                // rather than being caught below.
                List<RecommendStudentModel> list = o.getResult().getItems();
                try {
                    updateUI(list);
                    // The tip texts are stored only after updateUI returns; if it throws, both
                    // keep their old values and onGet is not called.
                    mOnAcceptTip = o.getResult().getDescription();
                    mDialogTip = o.getResult().getDialog_text();
                    if (mListener != null) {
                        mListener.onGet(list);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(@NonNull HttpResponseError error, Object param) {
                dismissLoadingDialog();
                // updateUI returns at once on null, so the screen keeps its placeholder state.
                updateUI(null);
                BJToast.makeToastAndShow(getActivity(), error.getReason());
            }
        });
    }

    /**
     * A null model only closes the loading dialog that the caller opened.
     */
    private void accept(RecommendStudentModel model) {
        if (model == null) {
            dismissLoadingDialog();
            return;
        }
        // Captured so that the callbacks can check that the front card still holds the item this
        // request was sent for.
        final long dispatchId = model.getDispatchId();
        BusinessApi.acceptRecommendStudent(getActivity(), App.getInstance().getUserToken(),
                model.getDispatchId(), new AbsHttpResponse<RecommendStudentARModel>() {
            @Override
            public void onSuccess(@NonNull RecommendStudentARModel o, Object param) {
                dismissLoadingDialog();
                // If getModel throws, the exception is printed and handling goes on with model
                // null.
                RecommendStudentModel model = null;
                try {
                    model = mFrontLayout.getModel();
                    // ignore the response if the front card is no longer the one that was sent
                    if (model == null || dispatchId != model.getDispatchId()) {
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                dismissLoadingDialog();
                // Always true here, so only the counter and the tip text decide whether the tip
                // dialog is shown.
                boolean isNeedShowAcceptTipDialog = true;
                // Stops the front card's timer so that it cannot fire a timeout refuse for an item
                // that has already been answered.
                mFrontLayout.cancelTime();
                if (mDataList == null || mDataList.isEmpty()) {
                    return;
                }
                // The head of the list is the item on the front card, which the guard above has
                // matched to dispatchId.
                mDataList.remove(0);
                int acceptStudentCount = mSharedPre.getInt("acceptStudentCount", 0);
                // On the first accept with a tip text, the tip dialog opens and the listener hears
                // of the accept only when its button is pressed; later accepts notify at once.
                // Example: a count of 0 with a tip set opens the dialog, while a count of 1 calls
                // onAccept directly.
                if (acceptStudentCount < 1 && !TextUtils.isEmpty(mOnAcceptTip) && isNeedShowAcceptTipDialog) {
                    onAcceptTipDialog(model);
                } else {
                    if (mListener != null) {
                        mListener.onAccept(model, mDataList);
                    }
                }
                // With nothing left, the front card keeps its last model and no animation runs.
                // The listener has received the empty list, or gets it from the tip's button.
                if (mDataList.isEmpty()) {
                    return;
                }
                try {
                    // Here the cards are refilled only when the slide-out ends, so the accepted
                    // card stays visible while it leaves.
                    Animation animation =  AnimationUtils.loadAnimation(getActivity(), R.anim.out_left_to_right);
                    animation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            // The size check covers a list that became empty while the animation
                            // ran.
                            if (mDataList.size() > 0) {
                                updateUI(mDataList);
                            }
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                    mFrontLayout.startAnimation(animation);
                } catch (Exception e) {
                   e.printStackTrace();
                }
            }

            // A failed accept that is not ignored removes the card and is reported to the listener
            // as onRefuse. If the front card has timed out, or the front model no longer matches
            // dispatchId, nothing beyond the toast happens.
            @Override
            public void onFailed(@NonNull HttpResponseError error, Object param) {
                dismissLoadingDialog();
                if (!TextUtils.isEmpty(error.getReason())) {
                    BJToast.makeToastAndShow(getActivity(), error.getReason());
                }
                if (mFrontLayout.isTimeOut()) {
                    return;
                }
                RecommendStudentModel model = null;
                try {
                    model = mFrontLayout.getModel();
                    if (model == null || dispatchId != model.getDispatchId()) {
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                mFrontLayout.cancelTime();
                if (mDataList == null || mDataList.isEmpty()) {
                    return;
                }
                mDataList.remove(0);
                if (mListener != null) {
                    mListener.onRefuse(model, mDataList);
                }
                if (mDataList.isEmpty()) {
                    return;
                }
                try {
                    Animation animation =  AnimationUtils.loadAnimation(
                            getActivity(), R.anim.out_right_to_left);
                    animation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            if (mDataList.size() > 0) {
                                updateUI(mDataList);
                            }
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                    mFrontLayout.startAnimation(animation);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Unlike the accept success path, the refuse paths refill the cards right after
                // starting the animation, and onAnimationEnd refills them again from the same
                // list.
                if (mDataList.size() > 0) {
                    updateUI(mDataList);
                }
            }
        });
    }

    /**
     * Sends the timeout refuse with the given op type. Success, and any failure that is not
     * ignored, remove the front item, call onRefuse, play the out_right_to_left animation and
     * refill the cards. A failure is ignored when the front card reports a timeout or no longer
     * holds dispatchId.
     */
    private void refuseTimeOut(RecommendStudentModel model, int opType) {
        if (model == null) {
            dismissLoadingDialog();
            return;
        }
        final long dispatchId = model.getDispatchId();
        BusinessApi.refuseTimeOutRecommendStudent(getActivity(), App.getInstance().getUserToken(),
                model.getDispatchId(), opType, new AbsHttpResponse<RecommendStudentARModel>() {
            @Override
            public void onSuccess(@NonNull RecommendStudentARModel o, Object param) {
                dismissLoadingDialog();
                RecommendStudentModel model = null;
                try {
                    model = mFrontLayout.getModel();
                    if (model == null || dispatchId != model.getDispatchId()) {
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                dismissLoadingDialog();
                mFrontLayout.cancelTime();
                if (mDataList == null || mDataList.isEmpty()) {
                    return;
                }
                mDataList.remove(0);
                if (mListener != null) {
                    mListener.onRefuse(model, mDataList);
                }
                if (mDataList.isEmpty()) {
                    return;
                }
                try {
                    Animation animation =  AnimationUtils.loadAnimation(getActivity(), R.anim.out_right_to_left);
                    animation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            if (mDataList.size() > 0) {
                                updateUI(mDataList);
                            }
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                    mFrontLayout.startAnimation(animation);
                } catch (Exception e){
                   e.printStackTrace();
                }
                if (mDataList.size() > 0) {
                    updateUI(mDataList);
                }
            }

            // The toast is shown even when the reason is empty, unlike the accept failure path.
            @Override
            public void onFailed(@NonNull HttpResponseError error, Object param) {
                dismissLoadingDialog();
                BJToast.makeToastAndShow(getActivity(), error.getReason());
                if (mFrontLayout.isTimeOut()) {
                    return;
                }
                RecommendStudentModel model = null;
                try {
                    model = mFrontLayout.getModel();
                    if (model == null || dispatchId != model.getDispatchId()) {
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                dismissLoadingDialog();
                mFrontLayout.cancelTime();
                if (mDataList == null || mDataList.isEmpty()) {
                    return;
                }
                mDataList.remove(0);
                if (mListener != null) {
                    mListener.onRefuse(model, mDataList);
                }
                if (mDataList.isEmpty()) {
                    return;
                }
                try {
                    Animation animation =  AnimationUtils.loadAnimation(getActivity(), R.anim.out_right_to_left);
                    animation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            if (mDataList.size() > 0) {
                                updateUI(mDataList);
                            }
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                    mFrontLayout.startAnimation(animation);
                } catch (Exception e){
                    e.printStackTrace();
                }
                if (mDataList.size() > 0) {
                    updateUI(mDataList);
                }
            }
        });
    }

    /**
     * Follows the same flow as refuseTimeOut, but against the plain refuse request; both dialogs
     * call it with op type 5.
     */
    private void refuse(RecommendStudentModel model, int opType) {
        if (model == null) {
            dismissLoadingDialog();
            return;
        }
        final long dispatchId = model.getDispatchId();
        BusinessApi.refuseRecommendStudent(getActivity(), App.getInstance().getUserToken(),
                model.getDispatchId(), opType, new AbsHttpResponse<RecommendStudentARModel>() {
            @Override
            public void onSuccess(@NonNull RecommendStudentARModel o, Object param) {
                dismissLoadingDialog();
                RecommendStudentModel model = null;
                try {
                    model = mFrontLayout.getModel();
                    if (model == null || dispatchId != model.getDispatchId()) {
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                dismissLoadingDialog();
                mFrontLayout.cancelTime();
                if (mDataList == null || mDataList.isEmpty()) {
                    return;
                }
                mDataList.remove(0);
                if (mListener != null) {
                    mListener.onRefuse(model, mDataList);
                }
                if (mDataList.isEmpty()) {
                    return;
                }
                try {
                    Animation animation =  AnimationUtils.loadAnimation(getActivity(), R.anim.out_right_to_left);
                    animation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            if (mDataList.size() > 0) {
                                updateUI(mDataList);
                            }
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                    mFrontLayout.startAnimation(animation);
                } catch (Exception e){
                   e.printStackTrace();
                }
                if (mDataList.size() > 0) {
                    updateUI(mDataList);
                }
            }

            @Override
            public void onFailed(@NonNull HttpResponseError error, Object param) {
                dismissLoadingDialog();
                BJToast.makeToastAndShow(getActivity(), error.getReason());
                if (mFrontLayout.isTimeOut()) {
                    return;
                }
                RecommendStudentModel model = null;
                try {
                    model = mFrontLayout.getModel();
                    if (model == null || dispatchId != model.getDispatchId()) {
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                dismissLoadingDialog();
                mFrontLayout.cancelTime();
                if (mDataList == null || mDataList.isEmpty()) {
                    return;
                }
                mDataList.remove(0);
                if (mListener != null) {
                    mListener.onRefuse(model, mDataList);
                }
                if (mDataList.isEmpty()) {
                    return;
                }
                try {
                    Animation animation =  AnimationUtils.loadAnimation(
                            getActivity(), R.anim.out_right_to_left);
                    animation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            if (mDataList.size() > 0) {
                                updateUI(mDataList);
                            }
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                    mFrontLayout.startAnimation(animation);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (mDataList.size() > 0) {
                    updateUI(mDataList);
                }
            }
        });
    }

    /**
     * Asks for confirmation of a refusal: the first button sends the refuse with op type 5, and
     * the second only closes this dialog.
     */
    private void showTipDialog(final RecommendStudentModel model) {
        dismissTipDialog();
        String message = getString(R.string.refuse_recommend_student_tip);
        mDialog = new BJDialog.Builder(getActivity())
                .setTitle(getString(R.string.tip))
                .setMessage(message)
                .setButtonColors(new int[]{getResources().getColor(R.color.ns_grey_600), getResources().getColor(R.color.ns_blue)})
                .setButtons(new String[]{getString(R.string.common_give_up), getString(R.string.common_not_give_up)})
                .setOnBJDialogButtonClick(new BJDialog.OnBJDialogButtonClick() {
                    @Override
                    public boolean onClick(final View button, final int buttonIndex, EditText editText) {
                        if (buttonIndex == 0) {
                            showLoadingDialog();
                            refuse(model, 5);
                        } else if (buttonIndex == 1) {
                            dismissTipDialog();
                        }
                        return false;
                    }
                }).setCancelable(true).build();
        mDialog.show();
    }

    /**
     * Shown instead of an immediate accept when mDialogTip is non-empty, with the text parsed as
     * HTML. The first button closes the dialog and refuses with op type 5, and the second sends
     * the accept.
     */
    private void showWarmTipDialog(final RecommendStudentModel model) {
        dismissTipDialog();
        Spanned message = Html.fromHtml(mDialogTip);
        mDialog = new BJDialog.Builder(getActivity())
                .setTitle(getString(R.string.warm_tip))
                .setTitleSize(15)
                .setMessage(message)
                .setMessageSize(14)
                .setButtonColors(new int[]{getResources().getColor(R.color.ns_grey_600), getResources().getColor(R.color.ns_blue)})
                .setButtons(new String[]{getString(R.string.recommend_cancel), getString(R.string.recommend_confirm_accept)})
                        .setOnBJDialogButtonClick(new BJDialog.OnBJDialogButtonClick() {
                            @Override
                            public boolean onClick(final View button, final int buttonIndex, EditText editText) {
                                if (buttonIndex == 0) {
                                    dismissTipDialog();
                                    showLoadingDialog();
                                    refuse(model, 5);
                                } else if (buttonIndex == 1) {
                                    showLoadingDialog();
                                    accept(model);
                                }
                                return false;
                            }
                        }).setCancelable(true).build();
        mDialog.show();
    }

    private void dismissTipDialog() {
        // Checks BJDialog's static isShowing flag, which all BJDialog instances share, rather than
        // a state held by mDialog alone.
        if (mDialog != null && BJDialog.isShowing) {
            mDialog.dismiss();
        }
    }

    /**
     * Shows the accept tip once: the counter rises when the dialog appears, so the count < 1 check
     * in the accept success path fails afterwards. Its single button passes the accepted model and
     * the current list to the listener.
     */
    public void onAcceptTipDialog(final RecommendStudentModel model) {
        dismissTipDialog();
        mDialog = new BJDialog.Builder(getActivity()).setCancelable(true)
                .setMessage(mOnAcceptTip)
                .setButtons(new String[]{getString(R.string.common_known)})
                .setButtonColors(new int[]{getResources().getColor(R.color.ns_blue)})
                .setOnBJDialogButtonClick(new BJDialog.OnBJDialogButtonClick() {
                    @Override
                    public boolean onClick(final View button, final int buttonIndex, EditText editText) {
                        if (buttonIndex == 0) {
                            if (mListener != null) {
                                mListener.onAccept(model, mDataList);
                            }
                        }
                        return false;
                    }
                }).build();
        mDialog.show();
        // The count rises on show, not on tap, so a dialog that is cancelled also counts and is
        // not shown again.
        int count = mSharedPre.getInt("acceptStudentCount", 0);
        count++;
        mSharedPre.edit().putInt("acceptStudentCount", count).commit();
    }

    /**
     * The overlay lives in the activity's layout rather than in this fragment's view, so it must
     * be removed here, or it would keep dimming and blocking the screen.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        dismissGuide(false);
        dismissTipDialog();
    }

    /**
     * Shows the shared loading dialog under TAG through this fragment's fragment manager.
     */
    public void showLoadingDialog() {
        mLoadingDialog.show(getFragmentManager(), TAG);
    }

    public void dismissLoadingDialog() {
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
    }

    /**
     * Callbacks to the host; each one receives the list after the handled item has been removed.
     */
    public interface RecommendActionListener {

        /**
         * Called after a successful accept, either directly or from the tip dialog's button.
         */
        void onAccept(RecommendStudentModel model, List<RecommendStudentModel> dataList);

        /**
         * Called after a successful refuse or timeout refuse, and also after a failed accept or
         * refuse that was not ignored.
         */
        void onRefuse(RecommendStudentModel model, List<RecommendStudentModel> dataList);

        /**
         * Receives the fetched items: the same list object that the fragment later shrinks.
         */
        void onGet(List<RecommendStudentModel> dataList);
    }
}
