/*
 * Shows the business list in favorites mode and reloads it whenever a "Favorite" broadcast
 * arrives.
 */
package com.zendarix.yewuzhizhu.android.ui.business;

import android.content.Intent;
import android.os.Bundle;

import com.zendarix.yewuzhizhu.android.App;
import com.zendarix.yewuzhizhu.android.R;

import util.BroadcastUtil;

public class BusinessListFavoritesActivity extends BusinessListActivity{
	private BroadcastUtil mRefreshBroadcast;
	
	@Override
	public String getBaseAction(){
		return "BusinessListFavoritesActivity";
	}

	@Override
	public void onCreate(Bundle savedInstanceState, String action){
		setContentView(R.layout.activity_business_list);
		
		setBroadcast();
		// The receiver stays registered for the activity's lifetime and is closed in onDestroy.
		mRefreshBroadcast = new BroadcastUtil(this, "Favorite");
		mRefreshBroadcast.setReceiverListener(App.BroadcastKey, new BroadcastUtil.ReceiverListener(){
			@Override
			public void onReceiver(Intent intent, Object obj){
				//更新状态.
				BusinessListFavoritesActivity.this.refresh();
			}
		});
		
		startFavoritesMode();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
	
	@Override
	protected void onNewIntent(Intent intent){
		super.onNewIntent(intent);
		
		startFavoritesMode();
		// A reused instance does not run onCreate again, so it re-enters favorites mode here and
		// then reloads with initData.
		initData();
	}
	
	@Override
	protected void onDestroy(){
		super.onDestroy();
		// The null check covers the activity being destroyed before onCreate assigned the
		// receiver.
		if(mRefreshBroadcast != null)
			mRefreshBroadcast.close();
	}
}
