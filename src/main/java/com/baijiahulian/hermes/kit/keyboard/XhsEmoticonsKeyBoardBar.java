/*
 * Inflates the input bar and keeps a panel below it in which at most one view is visible at a
 * time: the emoji page or one of the views added through add. Button clicks switch between text
 * and voice input and open or close panels. Every open or close is reported to the listener with a
 * state constant and the height of the shown view. Callers supply the emoji sets through
 * setBuilder and handle sending through the listener.
 */
package com.baijiahulian.hermes.kit.keyboard;

import android.content.Context;
import android.text.Editable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.baijiahulian.hermes.kit.R;
import com.baijiahulian.hermes.kit.keyboard.view.EmojiPageView;

import java.util.ArrayList;
import java.util.List;

/**
 * 聊天输入栏：文字/语音切换、表情面板、加入的功能面板（更多、快捷回复）和发送按钮
 */
public class XhsEmoticonsKeyBoardBar extends LinearLayout implements View.OnClickListener {

    public static final int KEYBOARD_STATE_NONE = 100;
    public static final int KEYBOARD_STATE_FUNC = 102;
    public static final int KEYBOARD_STATE_BOTH = 103;

    private EditText mEtInput;
    private View mBtnVoiceMode;
    private View mBtnVoice;
    private View mBtnFace;
    private View mBtnMultimedia;
    private View mBtnQuickReply;
    private FrameLayout mPanel;
    private EmojiPageView mEmojiPageView;
    /**
     * Views added through add, in order; index 0 is opened by the multimedia button and index 1 by
     * the quick-reply button.
     */
    private final List<View> mAutoViews = new ArrayList<>();
    private KeyBoardBarViewListener mListener;
    /**
     * Default height for added views, read once from a dimension resource.
     */
    private int mPanelHeight;

    public XhsEmoticonsKeyBoardBar(Context context) {
        this(context, null);
    }

    public XhsEmoticonsKeyBoardBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.hermes_view_keyboard_bar, this, true);
        mPanelHeight = getResources().getDimensionPixelOffset(R.dimen.hermes_height_keyboard_foot);
        mEtInput = (EditText) findViewById(R.id.hermes_kb_input_et);
        mBtnVoiceMode = findViewById(R.id.hermes_kb_voice_mode_btn);
        mBtnVoice = findViewById(R.id.hermes_kb_voice_btn);
        mBtnFace = findViewById(R.id.hermes_kb_face_btn);
        mBtnMultimedia = findViewById(R.id.hermes_kb_multimedia_btn);
        mBtnQuickReply = findViewById(R.id.hermes_kb_quick_reply_btn);
        mPanel = (FrameLayout) findViewById(R.id.hermes_kb_panel);
        mEmojiPageView = (EmojiPageView) findViewById(R.id.hermes_kb_emoji_pv);

        mBtnVoiceMode.setOnClickListener(this);
        mBtnFace.setOnClickListener(this);
        mBtnMultimedia.setOnClickListener(this);
        mBtnQuickReply.setOnClickListener(this);
        mEtInput.setOnClickListener(this);
        findViewById(R.id.hermes_kb_send_btn).setOnClickListener(this);
    }

    public void setBuilder(EmojiKeyboardBuilder builder) {
        mEmojiPageView.setBuilder(builder);
    }

    public EmojiPageView getEmoticonsPageView() {
        return mEmojiPageView;
    }

    public void setOnKeyBoardBarViewListener(KeyBoardBarViewListener listener) {
        mListener = listener;
    }

    public void setVoicePressListener(View.OnTouchListener listener) {
        mBtnVoice.setOnTouchListener(listener);
    }

    /**
     * 加入一个功能面板：第一个由"+"打开，第二个由快捷回复按钮打开
     */
    public void add(View view) {
        // Starts hidden so that adding a view does not open the panel; showPanel reveals it later.
        view.setVisibility(GONE);
        mPanel.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mPanelHeight));
        mAutoViews.add(view);
    }

    public void setQuickReplyHeight(int height) {
        // Applies only after a second view has been added. The new height is reported the next
        // time that view is shown, because showPanel reads it from the layout params.
        if (mAutoViews.size() > 1) {
            View view = mAutoViews.get(1);
            ViewGroup.LayoutParams params = view.getLayoutParams();
            params.height = height;
            view.setLayoutParams(params);
        }
    }

    public void addContent(String content) {
        if (content == null) {
            return;
        }
        // Leaves voice mode first so that the inserted text is visible.
        showTextMode();
        Editable editable = mEtInput.getText();
        // getSelectionStart returns -1 when the field has no selection, so the text then goes to
        // the start; with the cursor at 3 in "hello", inserting "xy" gives "helxylo".
        int start = Math.max(mEtInput.getSelectionStart(), 0);
        editable.insert(start, content);
    }

    public void clearEditText() {
        mEtInput.setText("");
    }

    public void hideAutoView() {
        // Reports NONE only when the panel was actually open, so repeated calls produce a single
        // event.
        if (mPanel.getVisibility() != GONE) {
            mPanel.setVisibility(GONE);
            notifyState(KEYBOARD_STATE_NONE, 0);
        }
    }

    public void setFaceNormal() {
        mBtnFace.setSelected(false);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.hermes_kb_send_btn) {
            if (mListener != null) {
                // Hands over the raw text without clearing the field; clearing is left to
                // clearEditText.
                mListener.OnSendBtnClick(mEtInput.getText().toString());
            }
        } else if (id == R.id.hermes_kb_voice_mode_btn) {
            // The visibility of the voice button tells which input mode is active.
            if (mBtnVoice.getVisibility() == VISIBLE) {
                showTextMode();
            } else {
                // Entering voice mode closes any panel and hides the text field.
                hideAutoView();
                setFaceNormal();
                mEtInput.setVisibility(GONE);
                mBtnVoice.setVisibility(VISIBLE);
            }
        } else if (id == R.id.hermes_kb_face_btn) {
            // The face button's selected state records that the emoji panel is open.
            if (mBtnFace.isSelected()) {
                hideAutoView();
                setFaceNormal();
            } else {
                showTextMode();
                showPanel(mEmojiPageView);
                mBtnFace.setSelected(true);
            }
        } else if (id == R.id.hermes_kb_multimedia_btn) {
            togglePanel(0);
        } else if (id == R.id.hermes_kb_quick_reply_btn) {
            togglePanel(1);
        } else if (id == R.id.hermes_kb_input_et) {
            // Tapping the text field closes any open panel.
            hideAutoView();
            setFaceNormal();
        }
    }

    private void togglePanel(int index) {
        // A button whose view was never added does nothing.
        if (index >= mAutoViews.size()) {
            return;
        }
        View view = mAutoViews.get(index);
        // Either branch leaves the emoji panel closed, so the face button is reset.
        setFaceNormal();
        // Closes only when this same view is already showing. If another panel is open it switches
        // to this one; for example, with emoji open, "+" shows the multimedia view.
        if (mPanel.getVisibility() == VISIBLE && view.getVisibility() == VISIBLE) {
            hideAutoView();
        } else {
            showPanel(view);
        }
    }

    private void showTextMode() {
        mBtnVoice.setVisibility(GONE);
        mEtInput.setVisibility(VISIBLE);
    }

    private void showPanel(View view) {
        // Hides every other child of the panel, so only the given view stays visible.
        for (int i = 0; i < mPanel.getChildCount(); i++) {
            View child = mPanel.getChildAt(i);
            child.setVisibility(child == view ? VISIBLE : GONE);
        }
        mPanel.setVisibility(VISIBLE);
        // The reported height comes from the view's layout params: mPanelHeight for added views,
        // unless setQuickReplyHeight changed it.
        notifyState(KEYBOARD_STATE_FUNC, view.getLayoutParams().height);
    }

    private void notifyState(int state, int height) {
        if (mListener != null) {
            mListener.OnKeyBoardStateChange(state, height);
        }
    }

    public interface KeyBoardBarViewListener {
        void OnKeyBoardStateChange(int state, int height);

        void OnSendBtnClick(String msg);
    }
}
