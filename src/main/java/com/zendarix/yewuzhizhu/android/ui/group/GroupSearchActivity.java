/*
 * Opens the group layout in search mode using the "Key" and "Tag" extras of the launching intent,
 * and reruns the search with fresh data when a new intent arrives.
 */
package com.zendarix.yewuzhizhu.android.ui.group;

import android.content.Intent;
import android.os.Bundle;

import com.zendarix.yewuzhizhu.android.R;

public class GroupSearchActivity extends GroupActivity {
	@Override
	public String getBaseAction() {
		return "GroupSearchActivity";
	}

	@Override
	public void onCreate(Bundle savedInstanceState, String pageStr) {
		setContentView(R.layout.activity_group);
		setBroadcast();
		// The launching intent must carry extras, since getExtras() is dereferenced directly.
		startSearchMode(getIntent().getExtras().getString("Key"), getIntent().getExtras().getString("Tag"));
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		startSearchMode(intent.getExtras().getString("Key"), intent.getExtras().getString("Tag"));
		// Runs after startSearchMode so data reloads for the new key and tag.
		initData();
	}
}
