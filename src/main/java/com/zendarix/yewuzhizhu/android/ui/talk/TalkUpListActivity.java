/*
 * Shows the users who liked a talk by placing a UserListFargment in the layout's fragment
 * container, passing it the talk id from the starting intent and setting isTalkUp.
 */
package com.zendarix.yewuzhizhu.android.ui.talk;

import android.os.Bundle;
import android.view.View;

import com.zendarix.yewuzhizhu.android.R;
import com.zendarix.yewuzhizhu.android.ui.BaseActivity;
import com.zendarix.yewuzhizhu.android.ui.UserListFargment;

public class TalkUpListActivity extends BaseActivity {
	UserListFargment mUserListFargment;
	
	private View v_back;

	@Override
	public String getBaseAction() {
		return "TalkUpListActivity";
	}

	@Override
	public void onCreate(Bundle savedInstanceState, String TAG) {
		setContentView(R.layout.activity_user_list);
	}

	@Override
	public void onDestroy(String TAG) {
	}

	@Override
	public void onClick(View v, String TAG) {
		if (v == v_back) {
			finish();
		}
	}

	@Override
	public void initView() {
		setTopTitle("点赞");
		v_back = getTopBackView();
		v_back.setOnClickListener(this);
		
		mUserListFargment = new UserListFargment();
		// The starting intent must carry extras holding the talk's "Id" string.
		mUserListFargment.mId = getIntent().getExtras().getString("Id");
		mUserListFargment.isTalkUp = true;
		// commitAllowingStateLoss lets the transaction run even after the activity's state has
		// been saved.
		getSupportFragmentManager().beginTransaction().replace(R.id.fl_fragment, mUserListFargment).commitAllowingStateLoss();
	}

	@Override
	public void initData() {
	}
}
