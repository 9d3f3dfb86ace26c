/*
 * Shows a sign-in red envelope as a popup that either claims a daily gift from the server or, in
 * registration mode, sends the user to the login screen. initView reads the isReg flag from the
 * launching Intent, and initData then uses it to pick the layout variant, so initView must run
 * first. Tapping the envelope text calls signGiftTask. It shows a locking loader and posts the
 * Type extra to the sign-gift endpoint once OnLineTask reports a connection. On a code of 200 it
 * opens the detail screen with the returned amount and closes this one.
 */
package com.zendarix.yewuzhizhu.android.ui.redEnvelope;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zendarix.yewuzhizhu.android.API;
import com.zendarix.yewuzhizhu.android.App;
import com.zendarix.yewuzhizhu.android.R;
import com.zendarix.yewuzhizhu.android.ui.BaseActivity;
import com.zendarix.yewuzhizhu.android.ui.login.LoginActivity;
import com.zendarix.yewuzhizhu.android.util.Loading;
import com.zendarix.yewuzhizhu.android.util.OnLineTask;
import com.zendarix.yewuzhizhu.android.util.Toast;

import org.json.JSONException;
import org.json.JSONObject;

import task.HttpTask;

import util.StringUtil;

public class SignInRedEnvelopeActivity extends BaseActivity {

    private ImageView imgvClose, imgv_red_envelope;
    private TextView textvRedPackets;
    private TextView textvAddIntegral;
    private RelativeLayout rlRedPackets;
    private LinearLayout ll_reg;
    /**
     * Set only from the optional isReg extra; when that extra is absent the screen stays in
     * sign-in gift mode.
     */
    private boolean isReg = false;

    @Override
    public String getBaseAction() {
        return "SignInRedEnvelopeActivity";
    }

    @Override
    public void onCreate(Bundle savedInstanceState, String baseAction) {
        setContentView(R.layout.activity_sign_in_red_envelope);
    }

    @Override
    public void onDestroy(String baseAction) {

    }

    @Override
    public void onClick(View v, String baseAction) {
        if (v == imgvClose) finish();
        else if (v == textvRedPackets) {
            // In registration mode no request is made; the user is handed to the login screen and
            // this popup closes.
            if (isReg) {//是注册领取
                startActivity(new Intent(App.getContext(), LoginActivity.class));
                finish();
            } else signGiftTask();
        }
    }

    /**
     * Left empty so the back key does nothing; the popup closes only through the close icon or by
     * moving on to another screen.
     */
    @Override
    public void onBackPressed() {

    }

    @Override
    public void initView() {
        imgvClose = (ImageView) findViewById(R.id.imgv_close);
        imgvClose.setOnClickListener(this);
        imgv_red_envelope = (ImageView) findViewById(R.id.imgv_red_envelope);
        textvAddIntegral = (TextView) findViewById(R.id.textv_add_integral);
        textvRedPackets = (TextView) findViewById(R.id.textv_red_envelope);
        textvRedPackets.setOnClickListener(this);
        rlRedPackets = (RelativeLayout) findViewById(R.id.rl_red_envelope);
        ll_reg = (LinearLayout) findViewById(R.id.ll_reg);

        // mLoading is inherited and must be created here, before signGiftTask calls showLock or
        // hide on it.
        mLoading = new Loading(this);

        if (getIntent().hasExtra("isReg"))
            isReg = getIntent().getExtras().getBoolean("isReg");
    }

    @Override
    public void initData() {
        if(!isReg){
            // Sign-in mode expects an Integral extra; for example "5" is shown as "+5", then a
            // line break, then the points label.
            textvAddIntegral.setText("+".concat(getIntent().getExtras().getString("Integral")).concat("\n积分"));
        } else {
            ll_reg.setVisibility(View.VISIBLE);
            textvAddIntegral.setVisibility(View.GONE);
            imgv_red_envelope.setImageResource(R.drawable.sign_in_red_envelope_01);
            textvRedPackets.setText("点击领取红包");
        }
        // Zero-duration animations snap the envelope to half size and the text to invisible. The
        // next two lines grow the envelope to full size over 250 ms and fade the text in during
        // the following 250 ms, so the text appears only once the envelope has finished growing.
        rlRedPackets.animate().scaleX(0.5f).scaleY(0.5f).setDuration(0).start();
        textvRedPackets.animate().alpha(0).setDuration(0).start();

        rlRedPackets.animate().scaleX(1).scaleY(1).setDuration(250).start();
        textvRedPackets.animate().alpha(1).setDuration(250).setStartDelay(250).start();
    }

    private void signGiftTask() {
        HttpTask task = new HttpTask(App.getContext()) {
            @Override
            public void onSucceed(Object msg) {
                mLoading.hide();
                try {
                    // The reply is a string with unicode escapes, which are turned back into
                    // characters before parsing.
                    JSONObject json = new JSONObject(StringUtil.unicode2string((String) msg));
                    App.log("签到红包：".concat(json.toString()));
                    // The code is compared as trimmed text, so a numeric 200 and the string "200"
                    // both pass; any other code shows the server's msg as a toast and keeps the
                    // popup open.
                    if (json.get("code").toString().trim().equals("200")) {
                        startActivity(new Intent(App.getContext(), SignInRedEnvelopeInfoActivity.class)
                                .putExtra("Money", json.get("result").toString()));
                        finish();
                    } else Toast.show(App.getContext(), json.get("msg").toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(int code) {
                mLoading.hide();
                // Request failures are handed to the activity's own onError handler together with
                // the status code.
                SignInRedEnvelopeActivity.this.onError(code);
            }
        };
        final JSONObject info = new JSONObject();
        try {
            // A JSONException from put is only logged; the request is still sent.
            info.put("type", getIntent().getExtras().getString("Type"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        new OnLineTask() {
            @Override
            public void onStart() {
                mLoading.showLock();
            }

            @Override
            public void onLine() {
                // Runs only when OnLineTask finds the device online; the offline and error paths
                // just hide the loader.
                task.toString(API.SignGift, App.parameterInfo(info), null, "POST", "UTF-8", 0);
            }

            @Override
            public void onOffline() {
                mLoading.hide();
            }

            @Override
            public void onError() {
                mLoading.hide();
            }
        }.start(SignInRedEnvelopeActivity.this);
    }
}
