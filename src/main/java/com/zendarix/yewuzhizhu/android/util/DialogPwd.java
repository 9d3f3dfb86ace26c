/*
 * A password prompt shown as a modal over a BaseActivity. The constructor inflates it and wires
 * its cancel and confirm buttons. show clears the field, focuses it and opens the keyboard if it
 * is closed. Confirm passes a non-empty password to OnPwdListener without hiding the prompt, so
 * the listener decides when to call hide. Cancel hides the keyboard and the prompt.
 */
package com.zendarix.yewuzhizhu.android.util;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zendarix.yewuzhizhu.android.R;
import com.zendarix.yewuzhizhu.android.ui.BaseActivity;

import root.RootLayout;

public class DialogPwd implements View.OnClickListener {

	private BaseActivity mBaseActivity;
	private RootLayout mRootLayout;
	private RelativeLayout rl_root;

	public EditText et_dialog_pwd;
	private TextView textv_dialog_pwd_title;
	private TextView textv_dialog_pwd_submit_left;
	private TextView textv_dialog_pwd_submit_right;

	private OnPwdListener mOnPwdListener;


	public interface OnPwdListener {
		public void onPwd(String mPwd);
	}
	
	
	/**
	 * The context must be a BaseActivity; any other Context makes this cast throw a
	 * ClassCastException.
	 */
	public DialogPwd(Context context) {
		mBaseActivity = (BaseActivity) context;
		init();
	}

	@Override
	public void onClick(View v) {
		if(v == textv_dialog_pwd_submit_left){
			mBaseActivity.hideKeyBoard();
			hide();
		}else if(v == textv_dialog_pwd_submit_right){
			// An empty field makes confirm a no-op. A non-empty one is handed to the listener, and
			// the prompt stays visible.
			if(et_dialog_pwd.getText().toString().length() != 0){
				if(mOnPwdListener != null){
					mOnPwdListener.onPwd(et_dialog_pwd.getText().toString());
				}
			}
		}
	}

	private void init() {
		View view = View.inflate(mBaseActivity, R.layout.modules_dialog_pwd, null);
		mRootLayout = new RootLayout(mBaseActivity, view);
		rl_root = (RelativeLayout) view.findViewById(R.id.rl_root);
		// The backdrop consumes all touches, so tapping outside neither closes the prompt nor
		// reaches the views underneath.
		rl_root.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;				
			}
		});
		textv_dialog_pwd_title = (TextView) view.findViewById(R.id.textv_dialog_pwd_title);
		textv_dialog_pwd_submit_left = (TextView) view.findViewById(R.id.textv_dialog_pwd_submit_left);
		textv_dialog_pwd_submit_left.setOnClickListener(this);
		textv_dialog_pwd_submit_right = (TextView) view.findViewById(R.id.textv_dialog_pwd_submit_right);
		textv_dialog_pwd_submit_right.setOnClickListener(this);
		et_dialog_pwd = (EditText) view.findViewById(R.id.et_dialog_pwd);
		mBaseActivity.setTextWatcher(et_dialog_pwd, false, 16, false);
	}

	public void setTitle(String mTitle) {
		textv_dialog_pwd_title.setText(mTitle);
	}

	public void setSubmitTitle(String mRightSubmit) {
		textv_dialog_pwd_submit_right.setText(mRightSubmit);
	}
	
	/**
	 * Despite the name, this sets only the confirm callback; the cancel button always just hides
	 * the prompt.
	 */
	public void setClickLeftOrRightListener(OnPwdListener mListener) {
		mOnPwdListener = mListener;
	}
	
	
	public void show() {
		mRootLayout.show();
		et_dialog_pwd.setText("");
		et_dialog_pwd.requestFocus();
		// shiftKeyBoard is called only while the activity reports the keyboard hidden, so showing
		// the prompt does not toggle an open keyboard shut.
		if(!mBaseActivity.isShowKeyBoard){
			mBaseActivity.shiftKeyBoard();
		}
	}

	public void hide() {
		mRootLayout.hide();
	}

	public boolean isShow() {
		return mRootLayout.isShow();
	}

}
