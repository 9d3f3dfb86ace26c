/*
 * Hosts a UserListFargment in fl_fragment to list the people followed by the entity whose id
 * arrives in the launching Intent's "Id" extra. The fragment's mId and isCompanyFollow are set
 * before the transaction is committed, so they are in place when it attaches. The back view
 * finishes the screen.
 */
package com.zendarix.yewuzhizhu.android.ui.merchant;

import android.os.Bundle;
import android.view.View;

import com.zendarix.yewuzhizhu.android.R;
import com.zendarix.yewuzhizhu.android.ui.BaseActivity;
import com.zendarix.yewuzhizhu.android.ui.UserListFargment;

public class MerchantInfoFollowListActivity extends BaseActivity
{
	private View v_back;

	UserListFargment mUserListFargment;

	@Override
	public String getBaseAction()
	{
		return "MerchantInfoFollowListActivity";
	}

	@Override
	public void onCreate(Bundle paramBundle, String from)
	{
		this.setContentView(R.layout.activity_user_list);
	}

	@Override
	public void onDestroy(String from)
	{

	}

	@Override
	public void onClick(View v, String from)
	{
		if (v == this.v_back)
		{
			this.finish();
		}
	}

	@Override
	public void initView()
	{
		this.setTopTitle("关注的人");

		this.v_back = this.getTopBackView();
		this.v_back.setOnClickListener(this);

		this.mUserListFargment = new UserListFargment();
		// getExtras() is dereferenced directly, so the launching Intent must carry extras.
		this.mUserListFargment.mId = this.getIntent().getExtras().getString("Id");
		this.mUserListFargment.isCompanyFollow = true;
		this.getSupportFragmentManager().beginTransaction()
				.replace(R.id.fl_fragment, this.mUserListFargment).commitAllowingStateLoss();
	}

	@Override
	public void initData()
	{
	}

}
