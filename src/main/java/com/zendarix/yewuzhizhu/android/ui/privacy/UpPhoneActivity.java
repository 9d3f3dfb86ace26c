/*
 * Changes the account phone number in two requests. Tapping the code button with an 11-character
 * number starting with "1" posts it to API.SendVerify and, on code 200, turns the button into a
 * countdown. The submit view is enabled by initSubmit only when the number is valid and the code
 * has 4 characters; it runs an OnLineTask that calls modifyPhoneTask under a locked Loading. A 200
 * reply to ModifyPhone updates the stored UserInfo phone, sends a "Login" broadcast and finishes.
 */
package com.zendarix.yewuzhizhu.android.ui.privacy;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zendarix.yewuzhizhu.android.API;
import com.zendarix.yewuzhizhu.android.App;
import com.zendarix.yewuzhizhu.android.R;
import com.zendarix.yewuzhizhu.android.config.UserInfo;
import com.zendarix.yewuzhizhu.android.ui.BaseActivity;
import com.zendarix.yewuzhizhu.android.util.Loading;
import com.zendarix.yewuzhizhu.android.util.OnLineTask;
import com.zendarix.yewuzhizhu.android.util.Toast;

import org.json.JSONException;
import org.json.JSONObject;

import root.Broadcast;

import task.HttpTask;
import task.TimerTask;

import util.StringUtil;
import util.TouchListenerUtil;

public class UpPhoneActivity extends BaseActivity {

    private View vBack, vTopSubmit;

    private TextView textvAuthCode;
    private EditText etPhone, etCode;

    /**
     * Countdown started after a code is sent; it is stopped in onDestroy so it does not keep
     * updating views after the screen is gone.
     */
    private TimerTask mAuthCodeTimerTask;
    /**
     * Seconds still to show on the code button, counting down from 60.
     */
    private int mAuthCodeTime;
    /**
     * True from the moment a code request is sent until it fails or the countdown ends; while
     * true, taps on the code button are ignored.
     */
    private boolean mAuthCodeState = false;

    @Override
    public String getBaseAction() {
        return "UpPhoneActivity";
    }

    @Override
    public void onCreate(Bundle savedInstanceState,String tag) {
        setContentView(R.layout.activity_up_phone);
    }

    @Override
    public void onDestroy(String tag) {
        if (mAuthCodeTimerTask != null) {
            mAuthCodeTimerTask.stop();
        }
    }

    @Override
    public void onClick(View v,String tag) {
        if (v == vBack) {
            finish();
        }else if (v == vTopSubmit) {
            // Only onLine starts the request; offline and error hide the Loading here, and
            // modifyPhoneTask hides it itself when its reply or error arrives.
            new OnLineTask() {
                @Override
                public void onStart() {
                    mLoading.showLock();
                }

                @Override
                public void onLine() {
                    modifyPhoneTask();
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
        }else if (v == textvAuthCode) {
            if (mAuthCodeState == false) {
                String phone = etPhone.getText().toString();
                // Length is checked first, so subSequence never runs on an empty string.
                // "13800000000" passes, while a 10-character number or one starting with "2" shows
                // phone_error.
                if (phone.length() == 11 && phone.subSequence(0, 1).equals("1")) {
                    getAuthCodeTask();
                } else {
                    Toast.show(App.getContext(), getString(R.string.phone_error));
                }
            }
        }
    }

    @Override
    public void initView() {
        vBack = getTopBackView();
        vBack.setOnClickListener(this);
        vTopSubmit = getTopSubmitView("提交");
        vTopSubmit.setVisibility(View.VISIBLE);
        textvAuthCode = (TextView) findViewById(R.id.textv_auth_code);
        textvAuthCode.setOnClickListener(this);
        // Starts dimmed; the initSubmit call in initData then sets the real state.
        vTopSubmit.animate().alpha(0.5f).setDuration(0).start();
        etPhone = (EditText) findViewById(R.id.et_phone);
        // The 11 here and the 4 for the code field match the lengths initSubmit requires; every
        // edit rechecks the submit view.
        setTextWatcher(etPhone, false, 11, false, new OnTextChangedListener() {
            @Override
            public void onTextChanged(CharSequence p1, int p2, int p3, int p4) {
                initSubmit();
            }
        });
        etCode = (EditText) findViewById(R.id.et_code);
        setTextWatcher(etCode, false, 4, false, new OnTextChangedListener() {
            @Override
            public void onTextChanged(CharSequence p1, int p2, int p3, int p4) {
                initSubmit();
            }
        });
        mLoading = new Loading(this);
        clickHideKeyBoard();
    }

    @Override
    public void initData() {
        setTopTitle("更改手机号码");
        initSubmit();
    }

    @Override
    public void onBackPressed() {
        // Back is ignored while showLock is in effect, that is, while a change request is running.
        if (mLoading.getLockState() == false) {
            super.onBackPressed();
        }
    }

    private void initSubmit() {
        String phone = etPhone.getText().toString();
        // Enabled only for an 11-character number starting with "1" and exactly 4 code characters.
        // The click listener is attached only in this branch, so the submit view has none until
        // the first valid input.
        if (phone.length() == 11 && phone.subSequence(0, 1).equals("1") && etCode.getText().length() == 4) {
            vTopSubmit.setOnTouchListener(null);
            vTopSubmit.setOnClickListener(this);
            vTopSubmit.animate().alpha(1f).setDuration(0).start();
        } else {
            vTopSubmit.setOnTouchListener(new TouchListenerUtil());
            vTopSubmit.animate().alpha(0.5f).setDuration(0).start();
        }
    }

    // 获取验证码
    public void getAuthCodeTask() {
        // Set before the request goes out, so repeated taps during it do nothing.
        mAuthCodeState = true;
        HttpTask mHttpTask = new HttpTask(this) {
            @Override
            public void onSucceed(Object result) {
                try {
                    JSONObject mJSONObject = new JSONObject(StringUtil.unicode2string((String) result));
                    if (mJSONObject.get("code").toString().trim().equals("200")) {
                        textvAuthCode.setOnClickListener(null);
                        textvAuthCode.setBackgroundResource(R.drawable.button_disable);
                        // 60 is shown at once and the counter moves to 59, so the ticks show 59
                        // down to 1, and the tick that finds 0 restores the button: 60 labels in
                        // all before resend.
                        mAuthCodeTime = 60;
                        textvAuthCode.setText(String.valueOf(mAuthCodeTime) + "秒后");
                        mAuthCodeTime--;
                        mAuthCodeTimerTask = new TimerTask(1000, -1) {
                            @Override
                            public void onTime() {
                                if (mAuthCodeTime > 0) {
                                    textvAuthCode.setText(String.valueOf(mAuthCodeTime) + "秒后");
                                    mAuthCodeTime--;
                                } else {
                                    // Restores the enabled background, the resend label and the
                                    // click listener, clears the guard and stops this timer so it
                                    // ticks no more.
                                    mAuthCodeTime = 0;
                                    textvAuthCode.setBackgroundResource(R.drawable.selector_button_44c617);
                                    textvAuthCode.setText("重新发送");
                                    mAuthCodeState = false;
                                    textvAuthCode.setOnClickListener(UpPhoneActivity.this);
                                    stop();
                                }
                            }
                        };
                    } else {
                        // A non-200 code shows the server's msg and clears the guard so the user
                        // can ask again; a parse failure below clears it without a message.
                        mAuthCodeState = false;
                        Toast.show(App.getContext(), mJSONObject.get("msg").toString());
                    }
                } catch (Exception e) {
                    mAuthCodeState = false;
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(int errorState) {
                // Clears the guard before handing the error state to the base activity's onError.
                mAuthCodeState = false;
                UpPhoneActivity.this.onError(errorState);
            }
        };
        JSONObject mJSONObject = new JSONObject();
        try {
            mJSONObject.put("phone", etPhone.getText().toString());
            // state 1 goes with the phone in the SendVerify body; App.parameterInfo wraps the JSON
            // before the POST.
            mJSONObject.put("state", 1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        mHttpTask.toString(API.SendVerify, App.parameterInfo(mJSONObject), null, "POST", "UTF-8", 0);
    }

    // 更改手机号码
    public void modifyPhoneTask() {
        HttpTask mHttpTask = new HttpTask(this) {
            @Override
            public void onSucceed(Object result) {
                // Hidden first so the lock, and with it the back-button block, is released
                // whatever the reply holds.
                mLoading.hide();
                try {
                    JSONObject mJSONObject = new JSONObject(StringUtil.unicode2string((String) result));
                    App.log("更改手机号码信息：".concat(mJSONObject.toString()));
                    if (mJSONObject.get("code").toString().trim().equals("200")) {
                        // The local phone is rewritten only when UserInfo.read() returns true,
                        // then saved.
                        if (UserInfo.read()) {
                            UserInfo.mPhone = etPhone.getText().toString();
                            UserInfo.save();
                        }
                        Toast.show(App.getContext(), getString(R.string.up_phone_01));
                        // The "Login" broadcast goes out with App.BroadcastKey and no payload
                        // before the screen closes.
                        new Broadcast(UpPhoneActivity.this,"Login").send(App.BroadcastKey, null);
                        finish();
                    } else {
                        Toast.show(App.getContext(), mJSONObject.get("msg").toString());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(int errorState) {
                mLoading.hide();
                UpPhoneActivity.this.onError(errorState);
            }
        };
        JSONObject mJSONObject = new JSONObject();
        try {
            mJSONObject.put("type", "1");
            // type "1", the new phone and the typed code form the ModifyPhone body.
            mJSONObject.put("phone", etPhone.getText().toString());
            mJSONObject.put("code", etCode.getText().toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        mHttpTask.toString(API.ModifyPhone, App.parameterInfo(mJSONObject), null, "POST", "UTF-8", 0);
    }

}
