/*
 * Shows the business list in focuses mode for the Id, CompanyName and Mode extras of the launching
 * intent.
 */
package com.zendarix.yewuzhizhu.android.ui.business;

import android.content.Intent;
import android.os.Bundle;

import com.zendarix.yewuzhizhu.android.R;

public class BusinessListFocusesActivity extends BusinessListActivity{

	@Override
	public String getBaseAction(){
		return "BusinessListFocusesActivity";
	}

	@Override
	public void onCreate(Bundle savedInstanceState, String action){
		setContentView(R.layout.activity_business_list);
		
		setBroadcast();
		// The intent must carry extras, or getExtras() returns null and this throws; a missing
		// Mode key reads as 0.
		startFocusesMode(getIntent().getExtras().getString("Id"), getIntent().getExtras().getString("CompanyName"), getIntent().getExtras().getInt("Mode"));
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
	
	@Override
	protected void onNewIntent(Intent intent){
		super.onNewIntent(intent);
		
		// A reused instance takes Id and CompanyName from the new intent, then initData reloads
		// the list.
		startFocusesMode(intent.getExtras().getString("Id"), intent.getExtras().getString("CompanyName"), getIntent().getExtras().getInt("Mode"));
		initData();
	}
}
