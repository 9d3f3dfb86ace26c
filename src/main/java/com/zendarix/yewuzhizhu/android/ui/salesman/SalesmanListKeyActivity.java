/*
 * Keyword search variant of the salesman list: it passes the intent's "Key" extra to setKey after
 * the base view is built, and on a new intent sets the new key and reloads.
 */
package com.zendarix.yewuzhizhu.android.ui.salesman;

import android.content.Intent;

public class SalesmanListKeyActivity extends SalesmanListActivity {

    @Override
    public String getBaseAction() {
        return "SalesmanListKeyActivity";
    }

    @Override
    public void initView() {
        super.initView();
        setKey(getIntent().getExtras().getString("Key"));
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setKey(intent.getExtras().getString("Key"));
        mSalesmanListFragment.load();
    }

}
