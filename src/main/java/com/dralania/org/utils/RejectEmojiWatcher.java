/*
 * Attached to an edit text, it scans the whole text after every change. It deletes any surrogate
 * character or symbol in U+2600..U+27BF and shows a toast for each one removed.
 */
package com.dralania.org.utils;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Removes emoji typed into a field and tells the user they are not accepted.
 */
public class RejectEmojiWatcher implements TextWatcher {

    private Context mContext;
    private EditText mEditText;

    public RejectEmojiWatcher(Context context, EditText editText) {
        mContext = context;
        mEditText = editText;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Scanning from the end means a deletion never shifts characters that are still to be
        // checked.
        for (int i = s.length() - 1; i >= 0; i--) {
            if (isEmoji(s.charAt(i))) {
                int end = i + 1;
                // A low surrogate that follows its high surrogate is deleted together with it, so
                // half a character is never left behind.
                int begin = (Character.isLowSurrogate(s.charAt(i)) && i > 0 && Character.isHighSurrogate(s.charAt(i - 1))) ? i - 1 : i;
                s.delete(begin, end);
                // Deleting from the Editable changes its length, so the index is clamped to the
                // new length before the loop steps back.
                i = Math.min(begin, s.length());
                ToastUtils.showMessage(mContext, "不支持输入表情");
            }
        }
    }

    private static boolean isEmoji(char c) {
        return Character.isSurrogate(c) || (c >= 0x2600 && c <= 0x27bf);
    }
}
