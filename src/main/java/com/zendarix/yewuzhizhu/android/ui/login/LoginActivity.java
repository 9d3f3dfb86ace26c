/*
 * Runs the phone-and-password login screen. Text watchers copy both fields into mPhone and mPwd
 * and re-check the submit button on every edit. A submit tap checks the phone format and the
 * password length, then loginTask posts the credentials. A reply with code 200 fills and saves
 * UserInfo, remembers the phone in LoginInfo, broadcasts "Login" and closes the screen.
 * mLoginState and the loading lock keep a second request or a back press from starting while one
 * is pending.
 */
package com.zendarix.yewuzhizhu.android.ui.login;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zendarix.yewuzhizhu.android.API;
import com.zendarix.yewuzhizhu.android.App;
import com.zendarix.yewuzhizhu.android.R;
import com.zendarix.yewuzhizhu.android.config.LoginInfo;
import com.zendarix.yewuzhizhu.android.config.UserInfo;
import com.zendarix.yewuzhizhu.android.ui.BaseActivity;
import com.zendarix.yewuzhizhu.android.util.Loading;
import com.zendarix.yewuzhizhu.android.util.Toast;

import org.json.JSONException;
import org.json.JSONObject;

import root.Broadcast;

import task.HttpTask;
import task.TimerTask;

import util.BitmapUtil;
import util.StringUtil;

public class LoginActivity extends BaseActivity {

    @Override
    public String getBaseAction() {
        return "LoginActivity";
    }

    private EditText etPhone;
    private EditText etPwd;
    private TextView textvSubmit;
    private TextView textReg;
    private ImageView imgvEve;
    private TextView textResetPwd;

    private View vBack;

    private String mPhone = "";
    private String mPwd = "";
    private boolean mLoginState = true;
    private boolean mEveState = false;

    @Override
    public void onCreate(Bundle savedInstanceState, String action) {
        // If UserInfo.read() reports true, the screen is closed at once; setContentView still runs
        // because finish only schedules the close.
        if (UserInfo.read()) finish();
        setContentView(R.layout.activity_login);
    }

    @Override
    public void onDestroy(String action) {

    }

    @Override
    protected void onStart() {
        // Reg3Activity.mReg is reset here, while Reg1Activity only reads it, so the flag is
        // consumed when this screen comes back into view.
        if(Reg3Activity.mReg) {
            Reg3Activity.mReg = false;
            finish();
        }
        super.onStart();
    }

    @Override
    public void onClick(final View view, String action) {
        if (view == vBack) {
            finish();
        } else if (view == textvSubmit) {
            // mLoginState is false from loginTask until either callback runs, so taps during a
            // pending request do nothing.
            if (mLoginState) {
                // Only the length and the first character are checked: "13800000000" passes, while
                // "23800000000" and the 10-character "1380000000" both get the phone error.
                if (mPhone.length() == 11 && mPhone.substring(0, 1).equals("1")) {
                    if (mPwd.length() < 6) {
                        Toast.show(App.getContext(), getString(R.string.login_01));
                    } else {
                        loginTask();
                    }
                } else {
                    Toast.show(App.getContext(), getString(R.string.phone_error));
                }
            }
        } else if (view == textReg) {
            startActivity(new Intent(App.getContext(), Reg1Activity.class));
        } else if (view == textResetPwd) {
            startActivity(new Intent(App.getContext(), ResetPwdActivity.class));
        } else if (view == imgvEve) {
            // The caret position is saved first so it can be put back after setInputType changes
            // the field.
            int eveIndex = etPwd.getSelectionStart();
            // mEveState true means the eye_press icon is shown with the password visible. false means
            // the eye icon with the password hidden.
            if (mEveState) {
                mEveState = false;
                imgvEve.setImageBitmap(BitmapUtil.drawable2bitmap(this, R.drawable.eye));
                etPwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                etPwd.setSelection(eveIndex);
            } else {
                mEveState = true;
                imgvEve.setImageBitmap(BitmapUtil.drawable2bitmap(this, R.drawable.eye_press));
                etPwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                etPwd.setSelection(eveIndex);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // While showLock's lock is held during login, back presses are ignored.
        if (!mLoading.getLockState()) {
            super.onBackPressed();
        }
    }

    @Override
    public void initView() {
        vBack = getTopBackView();
        vBack.setOnClickListener(this);

        textvSubmit = (TextView) findViewById(R.id.textv_submit);
        textvSubmit.setOnClickListener(this);

        textReg = (TextView) findViewById(R.id.textv_reg);
        textReg.setOnClickListener(this);

        textResetPwd = (TextView) findViewById(R.id.textv_reset_pwd);
        textResetPwd.setOnClickListener(this);

        etPhone = (EditText) findViewById(R.id.et_phone);
        // Each edit stores the text in mPhone and re-evaluates the submit button.
        setTextWatcher(etPhone, false, 11, false,
                new OnTextChangedListener() {
                    @Override
                    public void onTextChanged(CharSequence s, int start, int before,
                                              int count) {
                        mPhone = s.toString();
                        initSubmit();
                    }
                });

        etPwd = (EditText) findViewById(R.id.et_pwd);
        // Same pattern as the phone field, feeding mPwd.
        setTextWatcher(etPwd, false, 16, false,
                new OnTextChangedListener() {
                    @Override
                    public void onTextChanged(CharSequence s, int start, int before,
                                              int count) {
                        mPwd = s.toString();
                        initSubmit();
                    }
                });

        imgvEve = (ImageView) findViewById(R.id.imgv_eve);
        imgvEve.setOnClickListener(this);

        findViewById(R.id.rl_top).setBackgroundColor(Color.TRANSPARENT);
        mLoading = new Loading(this);
        clickHideKeyBoard();
        // Called once here so the button starts disabled while both fields are empty.
        initSubmit();
    }

    @Override
    public void initData() {
        if (LoginInfo.read()) {
            // setText fires the phone watcher, so mPhone and the submit button update as if the
            // user had typed the saved number.
            etPhone.setText(LoginInfo.mID);
        }
    }

    // 初始化提交按钮
    private void initSubmit() {
        // The disabled look removes the click listener, so the validation in onClick cannot run
        // until both fields have text; duration 0 makes the alpha change immediate.
        if (mPhone.equals("") || mPwd.equals("")) {
            textvSubmit
                    .setBackgroundResource(R.drawable.button_44c617);
            textvSubmit.setOnClickListener(null);
            textvSubmit.animate().alpha(0.5F).setDuration(0).start();
        } else {
            textvSubmit
                    .setBackgroundResource(R.drawable.selector_button_44c617);
            textvSubmit.animate().alpha(1.0F).setDuration(0).start();
            textvSubmit.setOnClickListener(this);
        }
    }

    // 登录
    private void loginTask() {
        // The flag is cleared and the lock shown before the request is scheduled, so no second
        // submit can be queued.
        mLoginState = false;
        mLoading.showLock();
        final HttpTask task = new HttpTask(this) {
            @Override
            public void onSucceed(Object result) {
                // Both callbacks restore mLoginState and hide the loading view before handling the
                // result.
                mLoginState = true;
                mLoading.hide();
                Object obj = result;
                try {
                    // Unicode escapes are decoded before parsing. Any exception, including a
                    // missing key or a non-200 reply without "msg", is printed and the server
                    // error message is shown to the user.
                    final JSONObject jsonObject = new JSONObject(StringUtil.unicode2string((String) obj));
                    App.log("登录信息"+jsonObject.optString("code"));
                    // The code is compared as trimmed text, so both the number 200 and the string
                    // "200" are accepted.
                    if(jsonObject.get("code").toString().trim().equals("200")) {
                        // Converting "result" to text and parsing it again accepts either a nested
                        // object or a JSON string holding one.
                        final JSONObject jsonObjectInfo = new JSONObject(jsonObject.get("result").toString().trim());
                        UserInfo.mId = jsonObjectInfo.getString("uid");
                        UserInfo.mName = jsonObjectInfo.getString("uname");
                        UserInfo.mImgUrl = jsonObjectInfo.getString("tximg");
                        // The phone comes from the entered field, not from the reply.
                        UserInfo.mPhone = mPhone;
                        UserInfo.mAuth = jsonObjectInfo.getString("auth");
                        UserInfo.mAdmin = jsonObjectInfo.getString("is_admin");
                        UserInfo.mAuthUp = jsonObjectInfo.getString("is_update");
                        UserInfo.mPay= jsonObjectInfo.getString("is_pay");
                        UserInfo.mToken = jsonObjectInfo.getString("token");
                        UserInfo.mImToken = jsonObjectInfo.getString("rong");
                        UserInfo.save();

                        // Saving the phone here is what lets initData prefill it on the next
                        // visit.
                        LoginInfo.mID = mPhone;
                        LoginInfo.save();

                        new Broadcast(LoginActivity.this, "Login").send(App.BroadcastKey,null);
                        LoginActivity.this.finish();
                    }else {
                        Toast.show(App.getContext(), jsonObject.get("msg").toString());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.show(App.getContext(), getString(R.string.server_error));
                }
            }

            @Override
            public void onError(final int status) {
                mLoginState = true;
                mLoading.hide();
                // Hands the HTTP status to the activity's own onError after the state is restored.
                LoginActivity.this.onError(status);
            }
        };

        // If a put fails, the exception is only printed and the request is still sent.
        final JSONObject info = new JSONObject();
        try {
            info.put("phone", mPhone);
            info.put("passwd", mPwd);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The request is sent from the TimerTask's onTime callback, not directly from loginTask.
        new TimerTask(1000, 1) {
            @Override
            public void onTime() {
                // The body is built by App.parameterInfo from the phone and password object and
                // posted to API.DoLogin as UTF-8.
                task.toString(API.DoLogin, App.parameterInfo(info), null, "POST", "utf-8", 0);
            }
        };
    }
}
