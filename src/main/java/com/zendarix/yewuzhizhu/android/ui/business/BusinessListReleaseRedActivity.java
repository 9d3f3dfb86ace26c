/*
 * Lets the user pick one business from the list in choice mode, with the filter menu, search and
 * top tab hidden. The fragment's choice listener tracks the picked row and toggles the select
 * menu. The menu's two buttons either open that business's details or return its id and name with
 * result code 200.
 */
package com.zendarix.yewuzhizhu.android.ui.business;

import android.content.Intent;
import android.view.View;

import com.zendarix.yewuzhizhu.android.App;

public class BusinessListReleaseRedActivity extends BusinessListActivity {

	@Override
	public String getBaseAction() {
		return "BusinessListReleaseRedActivity";
	}
	
	/**
	 * Row index from the latest onChoice call; -1 until the first one.
	 */
	private int mPosition = -1;

	@Override
	public void onClick(View view, String after) {
		super.onClick(view, after);
		
		if(view == textv_select_view) {
			// Open the chosen business
			startActivity(new Intent(App.getContext(), BusinessInfoActivity.class).
					putExtra("Id", mBusinessListFragment.mMap[mPosition].get("id")));

		} else if(view == textv_select) {
			// Return the chosen business to the caller
			Intent data = new Intent();
			data.putExtra("id", mBusinessListFragment.mMap[mPosition].get("id"));
			data.putExtra("name", mBusinessListFragment.mMap[mPosition].get("name"));
			setResult(200, data);
			finish();
		}
	}

	@Override
	public void initView() {
		super.initView();
		
		setTopTitle("\u9009\u62e9\u4e1a\u52a1");
		
		showFiltrateMenu(false);
		showTopSearch(false);
		showTopTab(false);
		
		mBusinessListFragment.isReleaseRed = true;
		mBusinessListFragment.initChoice();
		mBusinessListFragment.setOnChoiceListener(new BusinessListFragment.OnChoiceListener() {
			@Override
			public void onChoice(int position, int size, boolean isChoice) {
				// Stored even on deselection; the menu stays visible only while a row is chosen.
				mPosition = position;
				if(isChoice) {
					ll_menu_select.setVisibility(View.VISIBLE);
				} else {
					ll_menu_select.setVisibility(View.GONE);
				}
			}
			
		});
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		
		mBusinessListFragment.initData();
	}

}
