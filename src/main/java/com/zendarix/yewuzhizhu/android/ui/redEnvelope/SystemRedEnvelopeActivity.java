/*
 * Shows a system red envelope popup whose claim request depends on how it was started. With a Type
 * extra it posts that type to the sign-gift endpoint; otherwise, with an Id extra, it posts that
 * id to the system envelope endpoint. signGiftTask builds the request body and chooses the
 * endpoint from the same Intent checks, so Type wins when both extras are present. After any reply
 * that parses, an Id extra is broadcast as OpenHB. A code of 200 opens the detail screen with the
 * amount, 1071 opens it with no amount, and any other code shows the server message.
 */
package com.zendarix.yewuzhizhu.android.ui.redEnvelope;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zendarix.yewuzhizhu.android.API;
import com.zendarix.yewuzhizhu.android.App;
import com.zendarix.yewuzhizhu.android.R;
import com.zendarix.yewuzhizhu.android.ui.BaseActivity;
import com.zendarix.yewuzhizhu.android.util.Loading;
import com.zendarix.yewuzhizhu.android.util.OnLineTask;
import com.zendarix.yewuzhizhu.android.util.Toast;

import org.json.JSONException;
import org.json.JSONObject;

import root.Broadcast;

import task.HttpTask;

import util.StringUtil;

public class SystemRedEnvelopeActivity extends BaseActivity {

    private ImageView imgvClose;
    private TextView textvRedPackets, textvContent;
    private RelativeLayout rlRedPackets;

    @Override
    public String getBaseAction() {
        return "SystemRedEnvelopeActivity";
    }

    @Override
    public void onCreate(Bundle savedInstanceState, String baseAction) {
        setContentView(R.layout.activity_system_red_envelope);
    }

    @Override
    public void onDestroy(String baseAction) {

    }

    /**
     * Empty so the back key cannot dismiss the popup; only the close icon or a claim that opens
     * the detail screen leaves it.
     */
    @Override
    public void onBackPressed() {

    }

    @Override
    public void onClick(View v, String baseAction) {
        if (v == imgvClose) finish();
        else if (v == textvRedPackets) signGiftTask();
    }

    @Override
    public void initView() {
        imgvClose = (ImageView) findViewById(R.id.imgv_close);
        imgvClose.setOnClickListener(this);
        textvRedPackets = (TextView) findViewById(R.id.textv_red_envelope);
        textvRedPackets.setOnClickListener(this);
        textvContent = (TextView) findViewById(R.id.textv_content);
        rlRedPackets = (RelativeLayout) findViewById(R.id.rl_red_envelope);

        // The loader is created here because signGiftTask shows and hides it.
        mLoading = new Loading(this);
    }

    @Override
    public void initData() {
        // Content is optional; without it the text defined in the layout stays.
        if(getIntent().hasExtra("Content"))
            textvContent.setText(getIntent().getExtras().getString("Content"));

        // The same pop-in as the sign-in popup: the envelope jumps to half size and the text is
        // hidden, then the envelope grows over 250 ms and the text fades in over the next 250 ms.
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
                    JSONObject json = new JSONObject(StringUtil.unicode2string((String) msg));
                    App.log("系统红包：".concat(json.toString()));

                    // The broadcast goes out for every reply that parses, before the code is
                    // checked, so receivers hear about the opening whatever the claim result.
                    if(getIntent().hasExtra("Id")){
                        new Broadcast(SystemRedEnvelopeActivity.this, "OpenHB").send(App.BroadcastKey, getIntent().getExtras().getString("Id"));
                    }

                    if (json.get("code").toString().trim().equals("200")) {
                        startActivity(new Intent(App.getContext(), SystemRedEnvelopeInfoActivity.class)
                                .putExtra("Money", json.get("result").toString()));
                        finish();
                    } else if (json.get("code").toString().trim().equals("1071")) {
                        startActivity(new Intent(App.getContext(), SystemRedEnvelopeInfoActivity.class));
                        finish();
                    } else Toast.show(App.getContext(), json.get("msg").toString());
                } catch (Exception e) {
                    // Parse failures or missing fields are only logged here; the loader was
                    // already hidden at the top of onSucceed.
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(int code) {
                mLoading.hide();
                SystemRedEnvelopeActivity.this.onError(code);
            }
        };
        // If neither Type nor Id is present the body stays empty, and onLine below sends no
        // request.
        final JSONObject info = new JSONObject();
        try {
            if(getIntent().hasExtra("Type")){
                info.put("type", getIntent().getExtras().getString("Type"));
            } else if(getIntent().hasExtra("Id")){
                info.put("id", getIntent().getExtras().getString("Id"));
            }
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
                // These checks repeat the ones used to build the body, keeping each endpoint
                // paired with the key it expects.
                if(getIntent().hasExtra("Type")){
                    task.toString(API.SignGift, App.parameterInfo(info), null, "POST", "UTF-8", 0);
                } else if(getIntent().hasExtra("Id")){
                    task.toString(API.GetSysHb, App.parameterInfo(info), null, "POST", "UTF-8", 0);
                }
            }

            @Override
            public void onOffline() {
                mLoading.hide();
            }

            @Override
            public void onError() {
                // Both the offline and the error path only hide the loader, so the popup stays
                // open for another tap.
                mLoading.hide();
            }
        }.start(SystemRedEnvelopeActivity.this);
    }
}
