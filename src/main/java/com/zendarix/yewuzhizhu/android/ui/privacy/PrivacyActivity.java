/*
 * Privacy and security menu: three rows open the phone-change, password-change and blacklist
 * screens, and the top back view finishes this one.
 */
package com.zendarix.yewuzhizhu.android.ui.privacy;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.zendarix.yewuzhizhu.android.App;
import com.zendarix.yewuzhizhu.android.R;
import com.zendarix.yewuzhizhu.android.ui.BaseActivity;

public class PrivacyActivity extends BaseActivity {

    /**
     * onClick compares the clicked view against these references, so each must be assigned in
     * initView before any click arrives.
     */
    private View vBack, vUpPhone, vUpPwd, vBlackList;

    @Override
    public String getBaseAction() {
        return "PrivacyActivity";
    }

    @Override
    public void onCreate(Bundle savedInstanceState,String tag) {
        setContentView(R.layout.activity_privacy);
    }

    @Override
    public void onDestroy(String tag) {

    }

    @Override
    public void onClick(View v,String tag) {
        if (v == vBack) {
            finish();
        }else if (v == vUpPhone) {
            // The Intent's context only supplies the package; startActivity is called on this
            // activity, so no new-task flag is needed.
            startActivity(new Intent(App.getContext(),UpPhoneActivity.class));
        }else if (v == vUpPwd) {
            startActivity(new Intent(App.getContext(),UpPwdActivity.class));
        }else if (v == vBlackList) {
            startActivity(new Intent(App.getContext(), BlackListActivity.class));
        }
    }

    @Override
    public void initView() {
        vBack = getTopBackView();
        vBack.setOnClickListener(this);
        vUpPhone = findViewById(R.id.rl_up_phong);
        vUpPhone.setOnClickListener(this);
        vUpPwd = findViewById(R.id.rl_up_pwd);
        vUpPwd.setOnClickListener(this);
        vBlackList = findViewById(R.id.rl_black_list);
        vBlackList.setOnClickListener(this);
    }

    @Override
    public void initData() {
        setTopTitle("隐私安全");
    }

    /**
     * Only delegates, so back behaves exactly as in the base class.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
