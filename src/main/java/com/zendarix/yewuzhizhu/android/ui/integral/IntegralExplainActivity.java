/*
 * A static screen titled with the points sign-in rules; it only inflates its layout and lets the
 * top back button close it.
 */
package com.zendarix.yewuzhizhu.android.ui.integral;

import android.os.Bundle;
import android.view.View;

import com.zendarix.yewuzhizhu.android.R;
import com.zendarix.yewuzhizhu.android.ui.BaseActivity;

public class IntegralExplainActivity extends BaseActivity {
	
	private View vBack;

	@Override
	public void onCreate(Bundle savedInstanceState, String action) {
		setContentView(R.layout.activity_integral_explain);
	}

	@Override
	public void onDestroy(String action) {

	}

	@Override
	public void onClick(View v, String action) {
		if(v == vBack){
			finish();
		}
	}

	@Override
    public void initView() {

        // initData loads nothing, so the screen shows only what activity_integral_explain
        // contains.
        setTopTitle("积分签到规则");
		vBack = getTopBackView();
		vBack.setOnClickListener(IntegralExplainActivity.this);
	}

	@Override
	public void initData() {
		
	}

	@Override
	public String getBaseAction() {
		return "IntegralExplainActivity";
	}
}
