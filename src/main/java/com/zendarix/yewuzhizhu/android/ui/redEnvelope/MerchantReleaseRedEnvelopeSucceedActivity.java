/*
 * Confirmation screen shown after a red-envelope payment succeeds. initData sends a "ReleaseTalk"
 * broadcast under App.BroadcastKey, and the button reopens the release form for another envelope.
 */
package com.zendarix.yewuzhizhu.android.ui.redEnvelope;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zendarix.yewuzhizhu.android.App;
import com.zendarix.yewuzhizhu.android.R;
import com.zendarix.yewuzhizhu.android.ui.BaseActivity;

import root.Broadcast;

/*
* 发布红包 - 商家端 - 支付成功
* */
public class MerchantReleaseRedEnvelopeSucceedActivity extends BaseActivity {

    private View vBack;
    private TextView textvSubmit;// 再次发布红包

    @Override
    public String getBaseAction() {
        return "MerchantReleaseRedEnvelopeSucceedActivity";
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState, String TAG) {
        setContentView(R.layout.activity_merchant_release_red_envelope_succeed);
    }

    @Override
    public void onDestroy(String TAG) {

    }

    @Override
    public void onClick(View view, String TAG) {
        if (view == vBack) {
            finish();
        } else if (view == textvSubmit) {
            // The form is opened fresh and this screen finishes, so back from the new form does
            // not return here.
            startActivity(new Intent(App.getContext(), MerchantReleaseRedEnvelopeActivity.class));
            finish();
        }
    }

    @Override
    public void initView() {

        vBack = getTopBackView();
        vBack.setOnClickListener(this);

        textvSubmit = (TextView) findViewById(R.id.textv_submit);
        textvSubmit.setOnClickListener(this);

        // Removes the top bar background set by the layout for this screen.
        findViewById(R.id.rl_top).setBackground(null);

    }

    @Override
    public void initData() {

        // Sent once per data initialisation, with no extra payload.
        new root.Broadcast(MerchantReleaseRedEnvelopeSucceedActivity.this, "ReleaseTalk").send(App.BroadcastKey, null);

    }

}
