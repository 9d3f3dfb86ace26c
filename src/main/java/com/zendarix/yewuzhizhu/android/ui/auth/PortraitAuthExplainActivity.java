/*
 * Shows a static explanation screen for identity-card upload whose only action is the back button,
 * which closes it.
 */
package com.zendarix.yewuzhizhu.android.ui.auth;

import android.os.Bundle;
import android.view.View;

import com.zendarix.yewuzhizhu.android.R;
import com.zendarix.yewuzhizhu.android.ui.BaseActivity;

public class PortraitAuthExplainActivity extends BaseActivity
{
	private View backView;

	@Override
	public String getBaseAction()
	{
		return "PortraitAuthExplainActivity";
	}

	@Override
	public void onCreate(Bundle savedInstanceState, String baseAction)
	{
		setContentView(R.layout.activity_portrait_auth_explain);
	}

	@Override
	public void onDestroy(String baseAction)
	{
	}

	@Override
	public void onClick(View v, String baseAction)
	{
		if (v == backView)
		{
			finish();
		}
	}

	@Override
	public void initView()
	{
		// The back view comes from the base activity's top bar, and the click handler compares
		// against it to finish.
		backView = getTopBackView();
		backView.setOnClickListener(this);

		setTopTitle("身份证上传说明");
	}

	@Override
	public void initData()
	{
	}
}
