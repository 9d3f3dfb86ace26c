/*
 * Shows the blacklist: a UserListFargment with isBlackList set is placed into the fl_fragment
 * container, and the top back view finishes the screen.
 */
package com.zendarix.yewuzhizhu.android.ui.privacy;

import android.os.Bundle;
import android.view.View;

import com.zendarix.yewuzhizhu.android.R;
import com.zendarix.yewuzhizhu.android.ui.BaseActivity;
import com.zendarix.yewuzhizhu.android.ui.UserListFargment;

public class BlackListActivity extends BaseActivity {

    private View v_back;
    UserListFargment mUserListFargment ;
    @Override
    public String getBaseAction() {
        return "BlackListActivity";
    }

    @Override
    public void onCreate(Bundle savedInstanceState,String tag) {
        setContentView(R.layout.activity_user_list);
    }

    @Override
    public void onDestroy(String tag) {

    }

    @Override
    public void onClick(View v,String tag) {
        if (v == v_back) {
            finish();
        }
    }

    @Override
    public void initView() {
        setTopTitle("黑名单");
        v_back = getTopBackView();
        v_back.setOnClickListener(this);
        mUserListFargment = new UserListFargment();
        // Set on the instance being added, before the transaction is committed.
        mUserListFargment.isBlackList=true;
        // commitAllowingStateLoss commits even after the activity's state has been saved,
        // accepting that the change may be lost if the activity is recreated.
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_fragment, mUserListFargment).commitAllowingStateLoss();
    }

    @Override
    public void initData() {

    }
}
