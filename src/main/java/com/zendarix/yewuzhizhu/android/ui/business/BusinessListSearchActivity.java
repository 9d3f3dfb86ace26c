/*
 * Shows the business list in search mode for the Key and Tag extras of the launching intent.
 */
package com.zendarix.yewuzhizhu.android.ui.business;

import android.content.Intent;
import android.os.Bundle;

import com.zendarix.yewuzhizhu.android.R;

public class BusinessListSearchActivity extends BusinessListActivity{
	@Override
	public String getBaseAction(){
		return "BusinessListSearchActivity";
	}

	@Override
	public void onCreate(Bundle savedInstanceState, String action){
		setContentView(R.layout.activity_business_list);
		
		setBroadcast();
		// Extras are required; a missing Key or Tag passes null.
		startSearchMode(getIntent().getExtras().getString("Key"), getIntent().getExtras().getString("Tag"));	
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
	
	@Override
	protected void onNewIntent(Intent intent){
		super.onNewIntent(intent);
		
		// The new search terms replace the old ones, then initData fetches the results.
		startSearchMode(intent.getExtras().getString("Key"), intent.getExtras().getString("Tag"));	
		initData();
	}
}
