/*
 * Shows HTML in a TextView whose links call a listener instead of opening, with separate colors
 * for links and other text. setRichText parses HTML into URL spans; SetClickListener then rebuilds
 * the text so each link becomes a MyURLSpan, reusing colors stored by setLinkColor and
 * setCommonColor. Call setRichText before SetClickListener, because text set later keeps plain URL
 * spans.
 */
package com.baijiahulian.hermes.kit.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.BackgroundColorSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

public class RichTextView extends TextView {
    private IClickListener clickListener = null;
    private MyURLSpan clickSpan = new MyURLSpan();
    /**
     * A value of 0 means not set, so fully transparent cannot be chosen through these.
     */
    private int linkcolor;
    private int commoncolor;


    public RichTextView(Context context) {
        super(context, null);
    }

    public RichTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public RichTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public interface IClickListener {
        public void OnClick(String url);
    }


    /**
     * Rebinds the links already in the text at once.
     */
    public void SetClickListener(IClickListener listener) {
        clickListener = listener;
        updateView();
    }

    /**
     * The parsed text has no colors or click bindings until updateView runs again.
     */
    public void setRichText(String htmlText) {
        Spanned sp = Html.fromHtml(htmlText);
        setText(sp);
    }

    // Replaces the URL spans of the current text with the clickable span and reapplies the colors.
    private void updateView() {
        // Without this movement method, taps never reach ClickableSpan.onClick.
        setMovementMethod(LinkMovementMethod.getInstance());
        CharSequence text = getText();
        // Text without spans has no links and is left as it is.
        if (text instanceof Spannable) {
            int end = text.length();
            Spannable sp = (Spannable) getText();
            // Links are read from the original before the copy is cleared. Earlier MyURLSpans
            // match too, since they extend URLSpan and getURL returns the stored URL.
            URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);
            SpannableStringBuilder style = new SpannableStringBuilder(text);
            // Drops bold, old colors and all other styling, so only the spans added below remain.
            style.clearSpans();

            // Colors the whole text first; the link spans added after it are drawn over it.
            if (commoncolor != 0 && urls.length > 0) {
                style.setSpan(new ForegroundColorSpan(commoncolor), 0,
                        end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            // Example: "see docs" with a link on 4..8, red common color and blue link color gives
            // red on 0..8, then a MyURLSpan and blue on 4..8.
            for (URLSpan url : urls) {
                MyURLSpan span = new MyURLSpan();
                // A null listener is copied as it is and leaves the link inert.
                span.setClickListener(clickListener);
                span.setUrl(url.getURL());
                style.setSpan(span, sp.getSpanStart(url),
                        sp.getSpanEnd(url), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                if (linkcolor != 0) {
                    // Kept on the span too, so updateDrawState paints the same color.
                    span.setColor(linkcolor);
                    style.setSpan(new ForegroundColorSpan(linkcolor), sp.getSpanStart(url),
                            sp.getSpanEnd(url), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
            setText(style);
        }
    }

    // On touch down, covers the text with a transparent background span to clear the press highlight.
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                // The copy keeps the existing click spans, so links still work after setText.
                SpannableString spStr = new SpannableString(getText());
                BackgroundColorSpan sp = new BackgroundColorSpan(0);
                spStr.setSpan(sp, 0, getText().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                setText(spStr);
            }
            break;
        }
        // Passing the event on lets LinkMovementMethod detect the tap.
        return super.onTouchEvent(event);
    }

    /**
     * Keeps its own URL and hands it to the listener on click, in place of URLSpan's default of
     * opening it.
     */
    private static class MyURLSpan extends URLSpan {
        private IClickListener cl;
        private String myUrl;
        private int color = 0;

        MyURLSpan() {
            super("");
        }

        @Override
        public String getURL() {
            return myUrl;
        }

        public void setClickListener(IClickListener listener) {
            cl = listener;
        }

        public void setUrl(String url) {
            myUrl = url;
        }

        public void setColor(int icolor) {
            color = icolor;
        }

        @Override
        public void onClick(View widget) {
            if (cl != null) {
                cl.OnClick(myUrl);
            }
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // Color 0 falls back to the paint's link color. The underline is always removed.
            if (color != 0) {
                ds.setColor(color);
            } else {
                ds.setColor(ds.linkColor);
            }
            ds.setUnderlineText(false);
        }
    }

    /**
     * Colors the text outside each clickable span and stores the color for updateView. Example:
     * with a length of 12 and one link on 4..8, the color goes on 0..4 and 8..12. Old spans stay,
     * and with no links nothing is colored.
     */
    public void setCommonColor(int color) {
        setMovementMethod(LinkMovementMethod.getInstance());
        commoncolor = color;
        CharSequence text = getText();
        if (text instanceof Spannable) {
            int end = text.length();
            Spannable sp = (Spannable) getText();
            ClickableSpan[] urls = sp.getSpans(0, end, ClickableSpan.class);
            SpannableStringBuilder style = new SpannableStringBuilder(text);


            for (ClickableSpan url : urls) {

                if (commoncolor != 0) {
                    style.setSpan(new ForegroundColorSpan(commoncolor), 0,
                            sp.getSpanStart(url), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                    style.setSpan(new ForegroundColorSpan(commoncolor), sp.getSpanEnd(url),
                            end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
            setText(style);
        }
    }

    /**
     * Colors each clickable range and stores the color for a later SetClickListener. Color 0 only
     * resets the stored value.
     */
    public void setLinkColor(int color) {
        setMovementMethod(LinkMovementMethod.getInstance());
        linkcolor = color;
        CharSequence text = getText();
        if (text instanceof Spannable) {
            int end = text.length();
            Spannable sp = (Spannable) getText();
            ClickableSpan[] urls = sp.getSpans(0, end, ClickableSpan.class);
            SpannableStringBuilder style = new SpannableStringBuilder(text);


            for (ClickableSpan url : urls) {

                if (linkcolor != 0) {
                    clickSpan.setColor(linkcolor);
                    style.setSpan(new ForegroundColorSpan(linkcolor), sp.getSpanStart(url),
                            sp.getSpanEnd(url), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }


            }
            setText(style);
        }
    }
}
