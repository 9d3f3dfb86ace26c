/*
 * Changes the account password. Three fields take the old, new and repeated new password, each
 * with an eye view that switches it between masked and visible text. initSubmit enables the submit
 * view once all three hold at least 6 characters; a submit tap then checks the fields locally, and
 * only if they pass runs an OnLineTask that locks the Loading and calls modifyPasswdTask. A 200
 * reply to API.ModifyPasswd shows a toast, sends a "Login" broadcast and finishes; any other code
 * shows the server's msg.
 */
package com.zendarix.yewuzhizhu.android.ui.privacy;

import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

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

import util.BitmapUtil;
import util.StringUtil;
import util.TouchListenerUtil;

public class UpPwdActivity extends BaseActivity {

    private View vBack, vTopSubmit;

    private ImageView imgvOldEve, imgvEve, imgvAuthEve;
    /**
     * Each flag is true after its eye view has switched the matching field to visible text, and it
     * picks which branch the next tap takes.
     */
    private boolean mOldEveState = false, mEveState = false, mAuthEveState = false;
    private EditText etOldPwd, etPwd, etAuthPwd;

    @Override
    public String getBaseAction() {
        return "UpPwdActivity";
    }

    @Override
    public void onCreate(Bundle savedInstanceState,String tag) {
        setContentView(R.layout.activity_up_pwd);
    }

    @Override
    public void onDestroy(String tag) {

    }

    @Override
    public void onClick(View v,String tag) {
        if (v == vBack) {
            finish();
        }else if (v == vTopSubmit) {
            // Mismatch is tested before reuse of the old password. New "abc123" with repeat
            // "abc124" shows pwd_error; new and repeat "abc123" with old "abc123" shows
            // new_pwd_error; only other cases reach the network.
            if (!etPwd.getText().toString().equals(etAuthPwd.getText().toString())) {
                Toast.show(App.getContext(), getString(R.string.pwd_error));
            }else {
                if (etPwd.getText().toString().equals(etOldPwd.getText().toString())) {
                    Toast.show(App.getContext(), getString(R.string.new_pwd_error));
                } else {
                    new OnLineTask() {
                        @Override
                        public void onStart() {
                            mLoading.showLock();
                        }

                        @Override
                        public void onLine() {
                            modifyPasswdTask();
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
        }else if (v == imgvOldEve) {
            // setInputType can move the cursor, so the selection start is saved first and restored
            // after the switch.
            int lIndex = etOldPwd.getSelectionStart();
            if (mOldEveState == true) {
                mOldEveState = false;
                imgvOldEve.setImageBitmap(BitmapUtil.drawable2bitmap(this, R.drawable.eye));
                // PASSWORD masks the text and VISIBLE_PASSWORD shows it; the icon is eye while
                // masked and eye_press while shown.
                etOldPwd.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
                etOldPwd.setSelection(lIndex);
            }else {
                mOldEveState = true;
                imgvOldEve.setImageBitmap(BitmapUtil.drawable2bitmap(this, R.drawable.eye_press));
                etOldPwd.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                etOldPwd.setSelection(lIndex);
            }
        }else if (v == imgvEve) {
            // Same toggle as for the old password, applied to the new password field and its own
            // flag.
            int lIndex = etPwd.getSelectionStart();
            if (mEveState) {
                mEveState = false;
                imgvEve.setImageBitmap(BitmapUtil.drawable2bitmap(this, R.drawable.eye));
                etPwd.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
                etPwd.setSelection(lIndex);
            }else {
                mEveState = true;
                imgvEve.setImageBitmap(BitmapUtil.drawable2bitmap(this, R.drawable.eye_press));
                etPwd.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                etPwd.setSelection(lIndex);
            }
        }else if (v == imgvAuthEve) {
            // Same toggle again, for the repeated password field.
            int lIndex = etAuthPwd.getSelectionStart();
            if (mAuthEveState) {
                mAuthEveState = false;
                imgvAuthEve.setImageBitmap(BitmapUtil.drawable2bitmap(this, R.drawable.eye));
                etAuthPwd.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
                etAuthPwd.setSelection(lIndex);
            }else {
                mAuthEveState = true;
                imgvAuthEve.setImageBitmap(BitmapUtil.drawable2bitmap(this, R.drawable.eye_press));
                etAuthPwd.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                etAuthPwd.setSelection(lIndex);
            }
        }
    }

    @Override
    public void initView() {
        vBack = getTopBackView();
        vBack.setOnClickListener(this);
        vTopSubmit = getTopSubmitView("提交");
        vTopSubmit.setVisibility(View.VISIBLE);
        imgvOldEve = (ImageView) findViewById(R.id.imgv_old_eve);
        imgvOldEve.setOnClickListener(this);
        imgvEve = (ImageView) findViewById(R.id.imgv_eve);
        imgvEve.setOnClickListener(this);
        imgvAuthEve = (ImageView) findViewById(R.id.imgv_auth_eve);
        imgvAuthEve.setOnClickListener(this);
        // Starts dimmed; the initSubmit call in initData then sets the real state.
        vTopSubmit.animate().alpha(0.5f).setDuration(0).start();
        etOldPwd = (EditText) findViewById(R.id.et_old_pwd);
        // Every edit in any of the three fields reruns initSubmit; 16 is passed alike for each
        // field.
        setTextWatcher(etOldPwd, false, 16, false, new OnTextChangedListener() {

            @Override
            public void onTextChanged(CharSequence p1, int p2, int p3, int p4) {
                initSubmit();
            }
        });
        etPwd = (EditText) findViewById(R.id.et_pwd);
        setTextWatcher(etPwd, false, 16, false, new OnTextChangedListener() {

            @Override
            public void onTextChanged(CharSequence p1, int p2, int p3, int p4) {
                initSubmit();
            }
        });
        etAuthPwd = (EditText) findViewById(R.id.et_auth_pwd);
        setTextWatcher(etAuthPwd, false, 16, false, new OnTextChangedListener() {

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
        setTopTitle("更改密码");
        initSubmit();
    }

    @Override
    public void onBackPressed() {
        // Back is ignored while the Loading lock from a submit is in effect.
        if (mLoading.getLockState() == false) {
            super.onBackPressed();
        }
    }

    private void initSubmit() {
        // length() on the EditText counts its text just as getText().length() does. Lengths 6, 6,
        // 5 keep the view dimmed, and 6, 6, 6 enable it. Equality of the new fields is checked in
        // onClick, not here.
        if (etOldPwd.length() >= 6 && etPwd.getText().length() >= 6 && etAuthPwd.getText().length() >= 6) {
            vTopSubmit.setOnTouchListener(null);
            // The click listener is attached only here, so the submit view has none until all
            // three fields first reach 6 characters.
            vTopSubmit.setOnClickListener(this);
            vTopSubmit.animate().alpha(1f).setDuration(0).start();
        } else {
            vTopSubmit.setOnTouchListener(new TouchListenerUtil());
            vTopSubmit.animate().alpha(0.5f).setDuration(0).start();
        }

    }

    // 更改密码
    public void modifyPasswdTask() {
        HttpTask mHttpTask = new HttpTask(this) {
            @Override
            public void onSucceed(Object result) {
                // Hidden before parsing, so the lock is released whatever the reply holds; a parse
                // failure is only printed.
                mLoading.hide();
                try {

                    JSONObject mJSONObject = new JSONObject(StringUtil.unicode2string((String) result));
                    App.log("更改用户密码 信息：".concat(mJSONObject.toString()));
                    if (mJSONObject.get("code").toString().trim().equals("200")) {
                        Toast.show(App.getContext(), getString(R.string.up_pwd_01));
                        // The "Login" broadcast goes out with App.BroadcastKey and no payload
                        // before the screen closes.
                        new Broadcast(UpPwdActivity.this,"Login").send(App.BroadcastKey, null);
                        finish();
                    }else {
                        Toast.show(App.getContext(), mJSONObject.get("msg").toString());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(int errorState) {
                mLoading.hide();
                // Network errors release the lock and go to the base activity's onError.
                UpPwdActivity.this.onError(errorState);
            }
        };
        JSONObject mJSONObject = new JSONObject();
        try {
            // Only the old and new password are sent; onClick has already checked that the repeat
            // field equals the new one.
            mJSONObject.put("type", "1");
            mJSONObject.put("oldpwd", etOldPwd.getText().toString());
            mJSONObject.put("newpwd", etPwd.getText().toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        mHttpTask.toString(API.ModifyPasswd, App.parameterInfo(mJSONObject), null, "POST", "UTF-8", 0);
    }

}
