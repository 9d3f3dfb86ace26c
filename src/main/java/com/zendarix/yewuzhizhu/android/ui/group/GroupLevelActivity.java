/*
 * Shows the team level passed as the "Level" string extra, prefixed with "LV" in two text views;
 * the back view finishes the screen.
 */
package com.zendarix.yewuzhizhu.android.ui.group;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zendarix.yewuzhizhu.android.R;
import com.zendarix.yewuzhizhu.android.ui.BaseActivity;

public class GroupLevelActivity extends BaseActivity {
	
	private TextView textvLevel;
	private TextView textvLevelDesc;
	private View vBack;
	
	
	@Override
	public String getBaseAction() {
		return "GroupLevelActivity";
	}

	@Override
	public void onCreate(Bundle savedInstanceState, String TAG) {
		setContentView(R.layout.activity_group_level);
	}

	@Override
	public void onDestroy(String TAG) {
		
	}
	
	@Override
	public void onClick(View view, String TAG) {
		if (vBack == view) {
			finish();
		}
	}

	@Override
	public void initView() {
		vBack = getTopBackView();
		vBack.setOnClickListener(this);
		textvLevel = (TextView) findViewById(R.id.textv_level);
		textvLevelDesc = (TextView) findViewById(R.id.textv_level_desc);
		setTopTitle("团队等级");
	}

	@Override
	public void initData() {
		// For example, a Level of "3" gives "LV3" here and "当前等级：LV3" below; both lines read the
		// same extra.
		textvLevel.setText("LV".concat(getIntent().getExtras().getString("Level")));
		textvLevelDesc.setText("当前等级：LV".concat(getIntent().getExtras().getString("Level")));
	}

}
