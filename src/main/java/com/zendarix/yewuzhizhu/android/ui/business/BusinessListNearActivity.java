/*
 * Shows the business list in near mode, filtered by the Province, City, District, IndustryId and
 * Id extras of the launching intent.
 */
package com.zendarix.yewuzhizhu.android.ui.business;

import android.content.Intent;
import android.os.Bundle;

import com.zendarix.yewuzhizhu.android.R;

public class BusinessListNearActivity extends BusinessListActivity{

	@Override
	public String getBaseAction(){
		return "BusinessListNearActivity";
	}

	@Override
	public void onCreate(Bundle savedInstanceState, String action){
		setContentView(R.layout.activity_business_list);
		
		setBroadcast();
		// Extras are required here; a missing string key passes null to startNearMode.
		startNearMode(getIntent().getExtras().getString("Province"), getIntent().getExtras().getString("City"), getIntent().getExtras().getString("District"), getIntent().getExtras().getString("IndustryId"), getIntent().getExtras().getString("Id"));
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
	
	@Override
	protected void onNewIntent(Intent intent){
		super.onNewIntent(intent);
		
		// All five filters are taken from the new intent before initData reloads the list for
		// them.
		startNearMode(intent.getExtras().getString("Province"), intent.getExtras().getString("City"), intent.getExtras().getString("District"), intent.getExtras().getString("IndustryId"), intent.getExtras().getString("Id"));
		initData();
	}
}
