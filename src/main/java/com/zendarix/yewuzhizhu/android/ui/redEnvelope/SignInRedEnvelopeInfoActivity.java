/*
 * Shows the amount won from a sign-in red envelope, the campaign rules and a support line, and
 * lets the user share, dial support or open the wallet. The amount comes from the Money extra set
 * by the sign-in popup. The share menu is configured once in initView, so a later tap on the
 * button only has to show it.
 */
package com.zendarix.yewuzhizhu.android.ui.redEnvelope;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.zendarix.yewuzhizhu.android.App;
import com.zendarix.yewuzhizhu.android.R;
import com.zendarix.yewuzhizhu.android.ui.BaseActivity;
import com.zendarix.yewuzhizhu.android.ui.menu.SelectShareMenu;
import com.zendarix.yewuzhizhu.android.ui.wallet.WalletActivity;
import com.zendarix.yewuzhizhu.android.util.OnLineTask;
import com.zendarix.yewuzhizhu.android.util.Share;

public class SignInRedEnvelopeInfoActivity extends BaseActivity {

    private View vBack, vWallet;
    private TextView textvMoney, textvExplain, textvContact, textvButton;
    private SelectShareMenu mSelectShareMenu;

    @Override
    public String getBaseAction() {
        return "SignInRedEnvelopeInfoActivity";
    }

    @Override
    public void onCreate(Bundle savedInstanceState, String baseAction) {
        setContentView(R.layout.activity_sign_in_red_envelope_info);
    }

    @Override
    public void onDestroy(String baseAction) {

    }

    @Override
    public void onClick(View v, String baseAction) {
        if (v == vBack)
            finish();
        else if (v == vWallet) {
            // The wallet is opened through OnLineTask.startLocal, so the screen starts only if
            // that check reaches onLine.
            new OnLineTask() {
                @Override
                public void onLine() {
                    startActivity(new Intent(App.getContext(), WalletActivity.class));
                }
            }.startLocal(this);
        } else if (v == textvContact) {
            // Opens the dialer with the support number filled in; ACTION_DIAL does not place the
            // call by itself.
            startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:400-555-0101")));
        } else if (v == textvButton) mSelectShareMenu.show();
    }

    @Override
    public void initView() {
        vBack = getTopBackView();
        vBack.setOnClickListener(this);
        // The top bar's submit text slot is reused as a wallet link and made visible.
        vWallet = getTopSubmitTextView("我的钱包");
        vWallet.setOnClickListener(this);
        vWallet.setVisibility(View.VISIBLE);

        textvMoney = (TextView) findViewById(R.id.textv_money);
        textvExplain = (TextView) findViewById(R.id.textv_explain);
        textvButton = (TextView) findViewById(R.id.textv_button);
        textvButton.setOnClickListener(this);
        textvContact = (TextView) findViewById(R.id.textv_contact);
        textvContact.setOnClickListener(this);

        setTopTitle("业务蜘蛛红包");

        mSelectShareMenu = new SelectShareMenu(this);
        mSelectShareMenu.setShareParams(Share.getShareParams(SignInRedEnvelopeInfoActivity.this, "www.sample-app.example",
                "下载“业务蜘蛛”，好礼送不停，还能领取红包哦！ www.sample-app.example"));
    }

    @Override
    public void initData() {
        // Money must be present in the Intent; for example "1.23" appears inside the
        // congratulation sentence, followed by the yuan unit.
        textvMoney.setText("恭喜你 获得".concat(getIntent().getExtras().getString("Money")).concat("元"));
        // Html.fromHtml turns each br tag into a line break and the font tag into a yellow line of
        // text.
        textvExplain.setText(Html.fromHtml("温馨提示：<br/>1.每天签到可领取一个红包，金额随机。<br/><font color=\"#ffff01\">2.立即分享APP，还可以继续领取红包。</font><br/>3.实名认证用户会有更大的几率获得大红包。<br/>4.本活动仅限业务蜘蛛客户端用户参与。<br/>5.本次活动所有权归业务蜘蛛。"));
        textvContact.setText(Html.fromHtml("如有疑问请拨打客服热线：<font color=\"#ffff01\">400-555-0101</font>【业务蜘蛛】"));
    }
}
