/*
 * Reuses the listing screen for followed merchants. It hides filters, search and top tabs, sets
 * isFollow on the fragment, and reloads the list whenever a new intent arrives.
 */
package com.zendarix.yewuzhizhu.android.ui.business;

import android.content.Intent;

public class BusinessListFollowActivity extends BusinessListActivity {

    @Override
    public String getBaseAction() {
        return "BusinessListFollowActivity";
    }

    @Override
    public void initView() {
        super.initView();
        setTopTitle("商家动态");
        showFiltrateMenu(false);
        showTopSearch(false);
        showTopTab(false);
        mBusinessListFragment.isFollow = true;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        mBusinessListFragment.initData();
    }

}
