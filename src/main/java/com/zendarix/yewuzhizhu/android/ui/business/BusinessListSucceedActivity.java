/*
 * Lists completed businesses for the record whose "Id" the intent carries, with the filter menu,
 * search and top tab hidden.
 */
package com.zendarix.yewuzhizhu.android.ui.business;

import android.content.Intent;

public class BusinessListSucceedActivity extends BusinessListActivity {
	
	@Override
	public String getBaseAction() {
		return "BusinessListSucceedActivity";
	}
	
	@Override
	public void initView() {
		super.initView();
		
		setTopTitle("\u6210\u4ea4\u4e1a\u52a1");
		
		showFiltrateMenu(false);
		showTopSearch(false);
		showTopTab(false);
		
		mBusinessListFragment.isSucceed = true;
		mBusinessListFragment.mId = getIntent().getExtras().getString("Id");
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		
		// A reused activity takes the new Id and reloads immediately.
		mBusinessListFragment.mId = intent.getExtras().getString("Id");
		mBusinessListFragment.initData();
	}

}
