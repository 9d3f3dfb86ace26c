/*
 * Shows the result of opening a system red envelope in one of two panels: ll_mode_1 with the
 * amount when a Money extra is present, ll_mode_2 otherwise. initData picks the panel for the
 * launching Intent, and onNewIntent repeats the choice when the running instance receives a new
 * Intent. The share button and wallet link behave as on the sign-in detail screen, with the share
 * menu configured once in initView.
 */
package com.zendarix.yewuzhizhu.android.ui.redEnvelope;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zendarix.yewuzhizhu.android.App;
import com.zendarix.yewuzhizhu.android.R;
import com.zendarix.yewuzhizhu.android.ui.BaseActivity;
import com.zendarix.yewuzhizhu.android.ui.menu.SelectShareMenu;
import com.zendarix.yewuzhizhu.android.ui.wallet.WalletActivity;
import com.zendarix.yewuzhizhu.android.util.OnLineTask;
import com.zendarix.yewuzhizhu.android.util.Share;

public class SystemRedEnvelopeInfoActivity extends BaseActivity {

    private View vBack;
    private LinearLayout llMode1, llMode2;
    private TextView textvMoney, textvButton, textvWallet;
    private SelectShareMenu mSelectShareMenu;


    @Override
    public String getBaseAction() {
        return "SystemRedEnvelopeInfoActivity";
    }

    @Override
    public void onCreate(Bundle savedInstanceState, String baseAction) {
        setContentView(R.layout.activity_system_red_envelope_info);
    }

    @Override
    public void onDestroy(String baseAction) {

    }

    @Override
    public void onClick(View v, String baseAction) {
        if(v == vBack) finish();
        else if(v == textvButton) mSelectShareMenu.show();
        else if(v == textvWallet){
            // The wallet screen opens only when the local check of OnLineTask reaches onLine.
            new OnLineTask() {
                @Override
                public void onLine() {
                    startActivity(new Intent(App.getContext(), WalletActivity.class));
                }
            }.startLocal(this);
        }
    }

    /**
     * Runs when an existing instance receives a new Intent instead of being created again, so both
     * panels are set explicitly here instead of keeping the earlier state.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if(intent.hasExtra("Money")){
            textvMoney.setText(intent.getExtras().getString("Money"));
            llMode1.setVisibility(View.VISIBLE);
            llMode2.setVisibility(View.GONE);
        } else{
            llMode2.setVisibility(View.VISIBLE);
            llMode1.setVisibility(View.GONE);
        }
    }

    @Override
    public void initView() {
        vBack = getTopBackView();
        vBack.setOnClickListener(this);
        // The top bar's background is set to transparent, so the layout behind it shows through.
        findViewById(R.id.rl_top).setBackgroundColor(Color.TRANSPARENT);

        textvMoney = (TextView) findViewById(R.id.textv_money);
        textvButton = (TextView) findViewById(R.id.textv_button);
        textvButton.setOnClickListener(this);
        textvWallet = (TextView) findViewById(R.id.textv_wallet);
        textvWallet.setOnClickListener(this);

        llMode1 = (LinearLayout) findViewById(R.id.ll_mode_1);
        llMode2 = (LinearLayout) findViewById(R.id.ll_mode_2);

        mSelectShareMenu = new SelectShareMenu(this);
        mSelectShareMenu.setShareParams(Share.getShareParams(SystemRedEnvelopeInfoActivity.this, "www.sample-app.example",
                "下载“业务蜘蛛”，好礼送不停，还能领取红包哦！ www.sample-app.example"));
    }

    @Override
    public void initData() {
        // Only the unused panel is hidden; the chosen one keeps its visibility from the layout,
        // whereas onNewIntent also makes it visible.
        if(getIntent().hasExtra("Money")){
            // Money is shown exactly as sent; for example "2.50" appears with no unit added here.
            textvMoney.setText(getIntent().getExtras().getString("Money"));
            llMode2.setVisibility(View.GONE);
        } else{
            llMode1.setVisibility(View.GONE);
        }
    }
}
