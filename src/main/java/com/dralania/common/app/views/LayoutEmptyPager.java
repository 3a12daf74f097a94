/*
 * A frame layout that inflates a fixed layout holding an image, a button and a text view, then
 * forwards its setters to those child views. Each constructor calls init, so the child references
 * are filled before any setter runs. Setting the button text or the instruction text also makes
 * that view visible. A non-null click listener shows the button and routes its clicks to the
 * listener; passing null hides the button and clears its click handler.
 */
package com.dralania.common.app.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.dralania.org.R;

public class LayoutEmptyPager extends FrameLayout{

	private ImageView mImageView;
	private Button mButton;
	private TextView mTextView;
	/**
	 * Kept as a field so the click handler reads the current listener each time it fires, not the
	 * one it was created with.
	 */
	private onEmptyPagerButtonClickListener mListener;
	
	public LayoutEmptyPager(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public LayoutEmptyPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public LayoutEmptyPager(Context context) {
		super(context);
		init();
	}

	private void init(){
		// Inflating with this as the root attaches the children straight to this layout, which is
		// why the findViewById calls below can find them.
		LayoutInflater.from(getContext()).inflate(R.layout.layout_empty_pager, this);
		mImageView = (ImageView)findViewById(R.id.layout_empty_pager_img);
		mButton = (Button)findViewById(R.id.layout_empty_pager_btn);
		mTextView = (TextView)findViewById(R.id.layout_empty_pager_txt);
	}

	public void setEmptyPagerIcon(Drawable drawable){
		if(mImageView != null)
			mImageView.setImageDrawable(drawable);
	}

    public void setTextGravity(int gravity) {
        mTextView.setGravity(gravity);
    }
	
	public void setEmptyPagerIcon(int resId){
		mImageView.setImageResource(resId);
	}
	
	public void setEmptyPagerIcon(Bitmap bitmap){
		mImageView.setImageBitmap(bitmap);
	}
	
	/**
	 * The text view is forced visible, so setting text undoes any earlier GONE or INVISIBLE from
	 * setEmptyPagerInstructionTextVisibility.
	 */
	public void setEmptyPagerInstructionText(CharSequence text){
		if(mTextView != null){
			mTextView.setVisibility(View.VISIBLE);
			mTextView.setText(text);
		}
	}
	
	public void setEmptyPagerInstructionTextVisibility(int visibility){
		if(mTextView != null){
			mTextView.setVisibility(visibility);
		}
	}
	
	public void setEmptyPagerButtonText(CharSequence text){
		if(mButton != null){
			mButton.setVisibility(View.VISIBLE);
			mButton.setText(text);
		}
	}
	
	public void setEmptyPagerButtonVisibility(int visibility){
		if(mButton != null){
			mButton.setVisibility(visibility);
		}
	}
	
	public void setEmptyPagerButtonTextColor(int color){
		if(mButton != null){
			mButton.setTextColor(color);
		}
	}
	
	public void setEmptyPagerButtonTextColor(ColorStateList colors){
		if(mButton != null){
			mButton.setTextColor(colors);
		}
	}
	
	/**
	 * View.setBackground exists only from API level 16, so the lint warning for older targets is
	 * suppressed here.
	 */
	@SuppressLint("NewApi")
	public void setEmptyPagerButtonBackground(Drawable background){
		if(mButton != null){
			mButton.setBackground(background);
		}
	}
	
	public void setEmptyPagerButtonBackground(int color){
		if(mButton != null){
			mButton.setBackgroundColor(color);
		}
	}
	
	public void setEmptyPagerButtonBackgroundResource(int resid){
		if(mButton != null){
			mButton.setBackgroundResource(resid);
		}
	}
	
	public void setOnEmptyPagerButtonClickListener(onEmptyPagerButtonClickListener listener){
		mListener = listener;
        if(mListener != null) {
            mButton.setVisibility(View.VISIBLE);
            mButton.setOnClickListener(new OnClickListener(){
                @Override
                public void onClick(View v) {
                    // Reads the field at click time, so clicks go to whichever listener was set
                    // most recently.
                    if(mListener != null){
                        mListener.onEmptyPagerButtonClick(v);
                    }
                }
            });
        } else {
            // A null listener reverses the branch above by hiding the button and dropping its
            // click handler.
            mButton.setVisibility(View.GONE);
            mButton.setOnClickListener(null);
        }
	}
	
	/**
	 * Clicks on the button are passed here with the clicked view.
	 */
	public interface onEmptyPagerButtonClickListener{
		public void onEmptyPagerButtonClick(View v);
	}
}
