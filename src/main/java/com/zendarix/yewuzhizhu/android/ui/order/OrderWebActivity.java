/*
 * Order web screen whose view setup, click handling and data loading each just forward to
 * WebActivity, adding no behaviour of their own.
 */
package com.zendarix.yewuzhizhu.android.ui.order;

import android.view.View;

import com.zendarix.yewuzhizhu.android.ui.WebActivity;

public class OrderWebActivity extends WebActivity {
    @Override
    public void initView() {
        super.initView();
    }

    @Override
    public void onClick(View v, String mBaseAction) {
        super.onClick(v, mBaseAction);
    }

    @Override
    public void initData() {
        super.initData();
    }
}
