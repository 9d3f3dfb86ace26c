/*
 * Opens the merchant list in follow mode, with the filter menu and search hidden, and reloads it
 * whenever the activity receives a new intent.
 */
package com.zendarix.yewuzhizhu.android.ui.merchant;

import android.content.Intent;

public class MerchantListFollowActivity extends MerchantListActivity
{

    @Override
    public String getBaseAction()
    {
        return "MerchantListFollowActivity";
    }

    @Override
    public void initView()
    {
        super.initView();
        showFiltrateMenu(false);
        showTopSearch(false);
        setTopTitle("关注的商家");
        mMerchantListFargment.isFollow = true;
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        mMerchantListFargment.load();
    }
}
