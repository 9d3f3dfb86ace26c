/*
 * A reusable modal built from an inflated layout wrapped in RootLayout, which does the showing and
 * hiding. It has a title, a content text and either one confirm button or a left/right pair.
 * Whichever listener setter was called last decides which button set is visible. Button clicks are
 * passed on to the registered listener interfaces, each checked for null. hide always calls the
 * optional OnHide listener before the layout is hidden.
 */
package com.zendarix.yewuzhizhu.android.util;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zendarix.yewuzhizhu.android.R;

import root.RootLayout;

/**
 * Receives its own button clicks and routes them by comparing the clicked view against the three
 * button fields.
 */
public class Dialog implements View.OnClickListener {

	private Context mContext;
	private RootLayout mRootLayout;
	private RelativeLayout rl_root;
	private LinearLayout ll_submit_left_right;

	private TextView textv_dialog_title;
	private TextView textv_dialog_content;
	private TextView textv_dialog_submit;
	private TextView textv_dialog_submit_left;
	private TextView textv_dialog_submit_right;

	private OnClickListener mOnClickListener;
	private OnClickLeftOrRightListener mOnClickLeftOrRightListener;
	private OnHideListener mOnHideListener;

	public interface OnClickListener {
		public void onClick();
	}

	public interface OnClickLeftOrRightListener {
		public void onClickLeft();

		public void onClickRight();
	}
	
	public interface OnHideListener {
		public void OnHide();
	}
	
	public Dialog(Context context) {
		mContext = context;
		init();
	}

	@Override
	public void onClick(View v) {
		if(v == textv_dialog_submit){
			if(mOnClickListener != null){
				mOnClickListener.onClick();
			}
		}else if(v == textv_dialog_submit_left){
			// Clicks on the pair while no listener is set are ignored, as are single-button clicks
			// while mOnClickListener is null.
			if(mOnClickLeftOrRightListener != null){
				mOnClickLeftOrRightListener.onClickLeft();
			}
		}else if(v == textv_dialog_submit_right){
			if(mOnClickLeftOrRightListener != null){
				mOnClickLeftOrRightListener.onClickRight();
			}
		}
	}

	private void init() {
		View view = View.inflate(mContext, R.layout.modules_dialog, null);
		mRootLayout = new RootLayout(mContext, view);
		rl_root = (RelativeLayout) view.findViewById(R.id.rl_root);
		ll_submit_left_right = (LinearLayout) view.findViewById(R.id.ll_submit_left_right);
		// Swallows every touch on the dialog panel, so the panel does not react as the backdrop
		// does when setTouchHide(true) is used.
		view.findViewById(R.id.ll_dialog).setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		textv_dialog_submit = (TextView) view.findViewById(R.id.textv_dialog_submit);
		textv_dialog_submit.setOnClickListener(this);
		textv_dialog_submit_left = (TextView) view.findViewById(R.id.textv_dialog_submit_left);
		textv_dialog_submit_left.setOnClickListener(this);
		textv_dialog_submit_right = (TextView) view.findViewById(R.id.textv_dialog_submit_right);
		textv_dialog_submit_right.setOnClickListener(this);
		textv_dialog_title = (TextView) view.findViewById(R.id.textv_dialog_title);
		textv_dialog_content = (TextView) view.findViewById(R.id.textv_dialog_content);
	}

	public final void setTitle(String mTitle) {
		textv_dialog_title.setText(mTitle);
	}
	
	public final void setContent(String mContent) {
		textv_dialog_content.setText(mContent);
	}
	
	/**
	 * Only sets the label; the single button becomes visible only after setClickListener.
	 */
	public final void setClickTitle(String mSubmit) {
		textv_dialog_submit.setText(mSubmit);
	}

	public final void setClickTitle(String mLeftSubmit,String mRightSubmit) {
		textv_dialog_submit_left.setText(mLeftSubmit);
		textv_dialog_submit_right.setText(mRightSubmit);
	}
	
	/**
	 * true: any touch on rl_root hides the dialog. The handler returns true so it gets every
	 * event of the gesture, but hide and OnHide run only on the first (down) event. false: rl_root
	 * swallows touches so views underneath get nothing.
	 */
	public final void setTouchHide(boolean mIsCanTouch) {
		if(mIsCanTouch){
			rl_root.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if(event.getActionMasked() == MotionEvent.ACTION_DOWN){
						hide();
					}
					return true;				
				}
			});
		}else{
			rl_root.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					return true;					
				}
			});
		}
	}

	/**
	 * Selects one-button mode. Calling setClickLeftOrRightListener later switches back to the
	 * pair, and the stored listener stays set but its button is hidden.
	 */
	public final void setClickListener(OnClickListener mListener) {
		mOnClickListener = mListener;
		textv_dialog_submit.setVisibility(View.VISIBLE);
		ll_submit_left_right.setVisibility(View.GONE);
	}
	
	public final void setClickLeftOrRightListener(OnClickLeftOrRightListener mListener) {
		mOnClickLeftOrRightListener = mListener;
		ll_submit_left_right.setVisibility(View.VISIBLE);
		textv_dialog_submit.setVisibility(View.GONE);
	}
	
	public final void setHideListener(OnHideListener mListener) {
		mOnHideListener = mListener;
	}
	
	public final void show() {
		mRootLayout.show();
	}

	/**
	 * OnHide fires before the layout is hidden, and also on hides triggered by touching the
	 * backdrop.
	 */
	public final void hide() {
		if(mOnHideListener != null){
			mOnHideListener.OnHide();
		}
		mRootLayout.hide();
	}

	public final boolean isShow() {
		return mRootLayout.isShow();
	}
	
}
