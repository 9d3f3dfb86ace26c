/*
 * Shows the about screen: a back row that closes the activity, a row that opens
 * CompanyIntroductionActivity, a row that constructs Up with this activity and 0, and a label
 * filled with App.Version. initView looks up each view and makes this activity its click listener.
 * onClick tells the views apart by reference, so every view it compares must first be assigned in
 * initView.
 */
package com.zendarix.yewuzhizhu.android.ui.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zendarix.yewuzhizhu.android.App;
import com.zendarix.yewuzhizhu.android.R;
import com.zendarix.yewuzhizhu.android.ui.BaseActivity;
import com.zendarix.yewuzhizhu.android.util.Up;

public class AboutActivity extends BaseActivity {

	private View vBack, vUp, vCompany;
	private TextView textvVersion;

	@Override
	public String getBaseAction() {
		return "AboutActivity";
	}

	@Override
	public void onCreate(Bundle savedInstanceState, String action) {
		setContentView(R.layout.activity_about);
	}

	@Override
	public void onDestroy(String action) {
	}

	@Override
	public void onClick(View v, String action) {
		if (v == vBack) {
			finish();
		}else if (v == vCompany) {
			startActivity(new Intent(App.getContext(), CompanyIntroductionActivity.class));
		}else if (v == vUp) {
			new Up(AboutActivity.this, 0);
		}
	}

	@Override
	public void initView() {
		vBack = getTopBackView();
		vBack.setOnClickListener(this);
		vUp = findViewById(R.id.rl_up);
		vUp.setOnClickListener(this);
		vCompany = findViewById(R.id.rl_company);
		vCompany.setOnClickListener(this);
		// Needs the layout from onCreate already set, otherwise findViewById returns null and
		// setText throws.
		textvVersion = (TextView) findViewById(R.id.textv_version);
		textvVersion.setText(App.Version);
	}

	@Override
	public void initData() {
		setTopTitle("关于我们");
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
}
