/*
 * Opens the first team registration step, a screen of three explanation rows and a submit button.
 * Each row opens its own explanation activity, and the back view closes this screen. Submit opens
 * GroupReg2Activity and finishes this one.
 */
package com.zendarix.yewuzhizhu.android.ui.group;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zendarix.yewuzhizhu.android.R;
import com.zendarix.yewuzhizhu.android.ui.BaseActivity;

// 团队注册 1 Activity
public class GroupReg1Activity extends BaseActivity {

    @Override
    public String getBaseAction() {
        return "GroupReg1Activity";
    }

    @Override
    public void onCreate(Bundle savedInstanceState, String action) {
        setContentView(R.layout.activity_group_reg_1);
    }

    @Override
    public void onDestroy(String action) {

    }

    private View vBack;
    private RelativeLayout rlGroupRegExplain, rlGroupExplain, rlGroupLevelExplain;
    private TextView textvSubmit;

    @Override
    public void onClick(View v, String action) {
        if (v == vBack) {
            finish();
        } else if (v == rlGroupRegExplain) {
            startActivity(new Intent(GroupReg1Activity.this, GroupRegExplainActivity.class));
        } else if (v == rlGroupExplain) {
            startActivity(new Intent(GroupReg1Activity.this, GroupExplainActivity.class));
        } else if (v == rlGroupLevelExplain) {
            startActivity(new Intent(GroupReg1Activity.this, GroupLevelExplainActivity.class));
        } else if (v == textvSubmit) {
            // Finishing after starting step two takes this screen off the back stack, so leaving
            // step two does not return here.
            startActivity(new Intent(GroupReg1Activity.this, GroupReg2Activity.class));
            finish();
        }
    }

    @Override
    public void initView() {
        vBack = getTopBackView();
        vBack.setOnClickListener(this);
        rlGroupRegExplain = (RelativeLayout) findViewById(R.id.rl_group_reg_explain);
        rlGroupRegExplain.setOnClickListener(this);
        rlGroupExplain = (RelativeLayout) findViewById(R.id.rl_group_explain);
        rlGroupExplain.setOnClickListener(this);
        rlGroupLevelExplain = (RelativeLayout) findViewById(R.id.rl_group_level_explain);
        rlGroupLevelExplain.setOnClickListener(this);
        textvSubmit = (TextView) findViewById(R.id.textv_submit);
        textvSubmit.setOnClickListener(this);
        // The top bar is made transparent so the layout behind it shows through.
        findViewById(R.id.rl_top).setBackgroundColor(Color.TRANSPARENT);
    }

    /**
     * There is nothing to load; the screen is fully static.
     */
    @Override
    public void initData() {

    }

}
