/*
 * Screen that invites someone by phone number to use the app. Text typed into the phone field is
 * checked on each change, and only an 11-digit number starting with 1 brings the top "invite"
 * button to full opacity and gives it this activity as click listener. A click runs an OnLineTask
 * that raises a locking loading overlay and, when online, posts the number through shareAppTask,
 * whose HttpTask callbacks hide the overlay and show the server's "msg" as a toast. Back presses
 * are ignored while the overlay is locked.
 */
package com.zendarix.yewuzhizhu.android.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zendarix.yewuzhizhu.android.API;
import com.zendarix.yewuzhizhu.android.App;
import com.zendarix.yewuzhizhu.android.R;
import com.zendarix.yewuzhizhu.android.config.UserInfo;
import com.zendarix.yewuzhizhu.android.util.Loading;
import com.zendarix.yewuzhizhu.android.util.OnLineTask;
import com.zendarix.yewuzhizhu.android.util.Toast;

import org.json.JSONException;
import org.json.JSONObject;

import task.HttpTask;

import util.StringUtil;
import util.TouchListenerUtil;

public class InviteFriendActivity extends BaseActivity {

    private View vBack;
    private TextView textvTopSubmit;
    private TextView textvHint;
    private EditText etPhone;

    @Override
    public String getBaseAction() {
        return "InviteFriendActivity";
    }

    @Override
    public void onCreate(Bundle savedInstanceState, String baseAction) {
        setContentView(R.layout.activity_invite_friend);
    }

    @Override
    public void onDestroy(String baseAction) {
    }

    @Override
    public void onBackPressed() {
        // While mLoading reports its lock, which showLock sets during the invite request, the back
        // press is swallowed and the activity stays open.
        if (!mLoading.getLockState()) {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v, String baseAction) {
        if (v == vBack) {
            finish();
        } else if (v == textvTopSubmit) {
            // onStart shows the locking overlay before the connectivity check; the offline and
            // error paths hide it, while the online path leaves it up until shareAppTask's
            // HttpTask callbacks hide it.
            new OnLineTask() {
                @Override
                public void onStart() {
                    mLoading.showLock();
                }

                @Override
                public void onLine() {
                    shareAppTask();
                }

                @Override
                public void onOffline() {
                    mLoading.hide();
                }

                @Override
                public void onError() {
                    mLoading.hide();
                }
            }.start(this);
        }
    }

    @Override
    public void initView() {
        mLoading = new Loading(this);
        vBack = getTopBackView();
        vBack.setOnClickListener(this);
        textvTopSubmit = (TextView) getTopSubmitView("邀请");
        textvTopSubmit.setVisibility(View.VISIBLE);
        // The button starts at half alpha with no click listener from this class; initSubmit
        // attaches one once the number is valid.
        textvTopSubmit.animate().alpha(0.5f).setDuration(0).start();

        etPhone = (EditText) findViewById(R.id.et_phone);
        // Every edit of the phone field reruns initSubmit, so the button's state always follows
        // the current text.
        setTextWatcher(etPhone, false, 20, false, new OnTextChangedListener() {
            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                initSubmit();
            }
        });

        // The hint is filled only when UserInfo.read() succeeds, because it embeds the stored user
        // name.
        if (UserInfo.read()) {
            textvHint = (TextView) findViewById(R.id.textv_hint);
            textvHint.setText("信息提示:\n".concat(UserInfo.mName).concat("邀请你使用业务蜘蛛应用,体验业务信息交流互动平台。\n").concat("下载地址:www.download.example【业务蜘蛛】"));
        }

        setTopTitle("邀请好友");
        clickHideKeyBoard();
    }

    @Override
    public void initData() {
    }

    private void initSubmit() {
        String phone = etPhone.getText().toString();
        // 11-digit mobile numbers starting with 1 enable the submit button
        if (phone.length() == 11 && phone.substring(0, 1).equals("1")) {
            // Example: "13812345678" has length 11 and starts with "1", so it enables the button;
            // "1381234" or "23812345678" take the else branch and drop back to half alpha.
            textvTopSubmit.setOnClickListener(this);
            textvTopSubmit.setOnTouchListener(null);
            textvTopSubmit.animate().alpha(1f).setDuration(0).start();
        } else {
            textvTopSubmit.setOnTouchListener(new TouchListenerUtil());
            textvTopSubmit.animate().alpha(0.5f).setDuration(0).start();
        }
    }

    /**
     * Posts the phone number as {"mob": number}, wrapped by App.parameterInfo, to API.ShareApp as
     * a UTF-8 POST; the result comes back only through the two callbacks below.
     */
    public void shareAppTask() {

        HttpTask task = new HttpTask(this) {

            @Override
            public void onSucceed(Object obj) {
                // Hiding comes first so the overlay is cleared even when unescaping, parsing or
                // reading "msg" throws; such failures are only printed and no toast appears.
                mLoading.hide();
                try {
                    JSONObject jobj = new JSONObject(StringUtil.unicode2string((String) obj));
                    App.log("邀请好友：".concat(jobj.toString()));
                    Toast.show(App.getContext(), jobj.get("msg").toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(int errorCode) {
                mLoading.hide();
                // Passes the code on to the activity's own onError, after the overlay is gone.
                InviteFriendActivity.this.onError(errorCode);
            }
        };

        JSONObject jobj = new JSONObject();
        try {
            jobj.put("mob", etPhone.getText().toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        task.toString(API.ShareApp, App.parameterInfo(jobj), null, "POST", "UTF-8", 0);
    }
}
