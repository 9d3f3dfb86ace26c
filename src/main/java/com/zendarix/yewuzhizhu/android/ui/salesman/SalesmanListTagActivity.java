/*
 * Tag variant of the salesman list: it passes the intent's "Tag" extra to setTag after the base
 * view is built, and on a new intent sets the new tag and reloads.
 */
package com.zendarix.yewuzhizhu.android.ui.salesman;

import android.content.Intent;

public class SalesmanListTagActivity extends SalesmanListActivity {

    @Override
    public String getBaseAction() {
        return "SalesmanListTagActivity";
    }

    @Override
    public void initView() {
        super.initView();
        setTag(getIntent().getExtras().getString("Tag"));
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setTag(intent.getExtras().getString("Tag"));
        mSalesmanListFragment.load();
    }

}
