/*
 * Opens the merchant list filtered by the starting intent's Key extra; on each new intent it
 * applies that intent's Key and reloads from page one.
 */
package com.zendarix.yewuzhizhu.android.ui.merchant;

import android.content.Intent;

public class MerchantListKeyActivity extends MerchantListActivity
{

    @Override
    public String getBaseAction()
    {
        return "MerchantListKeyActivity";
    }

    @Override
    public void initView()
    {
        super.initView();
        setKey(getIntent().getExtras().getString("Key"));
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        setKey(intent.getExtras().getString("Key"));
        mMerchantListFargment.load();
    }
}
