/*
 * Reuses BusinessListActivity's screen with its own action name and title, sets isRelease on the
 * list fragment after the parent's initView, and reloads that fragment with initData whenever a
 * new intent reaches the running screen.
 */
package com.zendarix.yewuzhizhu.android.ui.business;

import android.content.Intent;

/**
 * Businesses the user released: filter bar, search and top tabs are hidden.
 */
public class BusinessListReleaseActivity extends BusinessListActivity {

    @Override
    public String getBaseAction() {
        return "BusinessListReleaseActivity";
    }

    @Override
    public void initView() {
        super.initView();
        setTopTitle("我发布的业务");
        showFiltrateMenu(false);
        showTopSearch(false);
        showTopTab(false);
        mBusinessListFragment.isRelease = true;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        mBusinessListFragment.initData();
    }

}
