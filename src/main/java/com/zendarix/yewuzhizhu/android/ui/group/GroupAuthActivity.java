/*
 * Shows a team-creation screen whose actions are going back and inviting friends. Tapping the
 * invite text opens ContactsSelectActivity in mode "2" and passes on the "TId" extra this activity
 * received, so the intent starting it needs extras containing TId.
 */
package com.zendarix.yewuzhizhu.android.ui.group;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zendarix.yewuzhizhu.android.App;
import com.zendarix.yewuzhizhu.android.R;
import com.zendarix.yewuzhizhu.android.ui.BaseActivity;
import com.zendarix.yewuzhizhu.android.ui.contacts.ContactsSelectActivity;

public class GroupAuthActivity extends BaseActivity {
	
	private View vBack;
	private TextView textvInviteFriend;
	
	@Override
	public String getBaseAction() {
		return "GroupAuthActivity";
	}

	@Override
	public void onCreate(Bundle savedInstanceState, String baseAction) {
		setContentView(R.layout.activity_group_auth);
	}

	@Override
	public void onDestroy(String baseAction) {
	}

	@Override
	public void onClick(View view, String baseAction) {
		if(view==vBack){
			finish();
		}else if(view==textvInviteFriend){
			// The mode and the team id are both sent to the contact picker as string extras.
			startActivity(new Intent(App.getContext(), ContactsSelectActivity.class)
			.putExtra("Mode", "2")
			.putExtra("TId", getIntent().getExtras().getString("TId")));
		}
	}

	@Override
	public void initView() {
		vBack=getTopBackView();
		vBack.setOnClickListener(this);
		textvInviteFriend=(TextView)findViewById(R.id.textv_invite_friend);
		textvInviteFriend.setOnClickListener(this);
	}

	@Override
	public void initData() {
		setTopTitle("创建团队");
		
	}
	

}
