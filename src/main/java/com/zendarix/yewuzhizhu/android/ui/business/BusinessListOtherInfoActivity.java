/*
 * Shows the business list in other-info mode for the Id and CompanyName extras of the launching
 * intent.
 */
package com.zendarix.yewuzhizhu.android.ui.business;

import android.content.Intent;
import android.os.Bundle;

import com.zendarix.yewuzhizhu.android.R;

public class BusinessListOtherInfoActivity extends BusinessListActivity{

	@Override
	public String getBaseAction(){
		return "BusinessListOtherInfoActivity";
	}

	@Override
	public void onCreate(Bundle savedInstanceState, String action){
		setContentView(R.layout.activity_business_list);
		
		setBroadcast();
		// Extras must be present, or getExtras() returns null and this throws.
		startOtherInfoMode(getIntent().getExtras().getString("Id"), getIntent().getExtras().getString("CompanyName"));
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
	
	@Override
	protected void onNewIntent(Intent intent){
		super.onNewIntent(intent);
		
		// Reapplies the mode from the new intent before initData reloads.
		startOtherInfoMode(intent.getExtras().getString("Id"), intent.getExtras().getString("CompanyName"));
		initData();
	}
}
