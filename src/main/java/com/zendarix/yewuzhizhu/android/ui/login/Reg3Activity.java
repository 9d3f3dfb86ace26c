/*
 * Runs the last registration screen: it collects phone, SMS code, password and its confirmation,
 * then combines them with name, sex, industry and avatar values kept in public static fields and
 * posts them to the registration endpoint. Text watchers copy each input into its static field and
 * call initSubmit, which enables the submit button only when all four inputs are non-empty.
 * onClick checks the formats before it calls regTask. Asking for a code starts a one-second
 * countdown that keeps the code button disabled. After a successful registration the avatar is
 * copied to its final storage path, user and login info are saved, the statics are cleared, a
 * "Login" broadcast is sent and the screen closes.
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
import com.zendarix.yewuzhizhu.android.ui.redEnvelope.SignInRedEnvelopeInfoActivity;
import com.zendarix.yewuzhizhu.android.util.Loading;
import com.zendarix.yewuzhizhu.android.util.OSS;
import com.zendarix.yewuzhizhu.android.util.Toast;

import org.json.JSONException;
import org.json.JSONObject;

import root.Broadcast;

import task.HttpTask;
import task.TimerTask;

import util.BitmapUtil;
import util.StringUtil;

public class Reg3Activity extends BaseActivity {
    private String mAuthPhone = "";
    private boolean mAuthPhoneState = false;
    /**
     * True while no registration request is pending. regTask clears it and both of its callbacks
     * set it back, so a second tap on submit during a request does nothing.
     */
    private boolean mRegState = true;
    /**
     * True from the moment a code is requested until that request fails or the countdown reaches
     * zero, so taps on the code button are ignored in that span.
     */
    private boolean mAuthCodeState = false;
    /**
     * Whether the password field shows plain text. It is toggled by imgvEve; mAuthEveState does
     * the same for the confirmation field.
     */
    private boolean mEveState = false;
    private boolean mAuthEveState = false;

    /**
     * These values outlive any single instance. mName, mSex, mIndustryName and mIndustryID are
     * only read and cleared in this class. initData and initSubmit call equals on mPhone,
     * mAuthCode, mPwd and mAuthPwd, so those four must be non-null when the screen opens.
     */
    public static String mName, mSex, mPhone, mAuthCode, mPwd, mAuthPwd, mIndustryName, mIndustryID;
    /**
     * An empty mImgName means no avatar was chosen. regTask calls length() on it, so it must not
     * be null.
     */
    public static String mImgName, mImgPath;
    /**
     * Seconds left in the code countdown. -1 means no code has been requested, 0 means the
     * countdown finished, and it is set back to -1 after a successful registration.
     */
    public static int mAuthCodeTime;
    /**
     * mReg is cleared each time initData runs and set to true only just before finish() after a
     * successful registration.
     */
    public static boolean mUploadImg = false, mReg = false;

    private View vBack;
    private TextView textvSubmit, textvAuthCode, textvServiceAgreement;
    private EditText etPhone, etAuthCode, etPwd, etAuthPwd;
    private ImageView imgvEve, imgvAuthEve;

    /**
     * Repeating countdown timer. It is null until the first code request succeeds.
     */
    private TimerTask mAuthCodeTimerTask;

    @Override
    public String getBaseAction() {
        return "Reg3Activity";
    }


    @Override
    public void onCreate(Bundle savedInstanceState, String intentAction) {
        setContentView(R.layout.activity_reg_3);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The statics are written to the bundle too, so that initData can rebuild them if the
        // process was restarted and they fell back to their defaults.
        outState.putString("mName", mName);
        outState.putString("mSex", mSex);
        outState.putString("mPhone", mPhone);
        outState.putString("mAuthCode", mAuthCode);
        outState.putString("mPwd", mPwd);
        outState.putString("mAuthPwd", mAuthPwd);
        outState.putString("mIndustryName", mIndustryName);
        outState.putString("mIndustryID", mIndustryID);
        outState.putString("mImgPath", mImgPath);
        outState.putString("mImgName", mImgName);
        outState.putInt("mAuthCodeTime", mAuthCodeTime);
        outState.putBoolean("mUploadImg", mUploadImg);
        outState.putString("mAuthPhone", mAuthPhone);
        outState.putBoolean("mAuthPhoneState", mAuthPhoneState);
        outState.putBoolean("mRegState", mRegState);

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroy(String key) {
        // Stops the countdown so it does not keep updating the views of a destroyed screen.
        if (mAuthCodeTimerTask != null) mAuthCodeTimerTask.stop();
    }

    @Override
    public void onClick(View view, String key) {
        if (view == vBack) {
            finish();
        } else if (view == imgvEve) {
            // The cursor position is read before setInputType and put back afterwards, so
            // switching visibility leaves the cursor where the user had it.
            int index = etPwd.getSelectionStart();
            if (mEveState) {
                mEveState = false;
                imgvEve.setImageBitmap(BitmapUtil.drawable2bitmap(this, R.drawable.eye));
                etPwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                etPwd.setSelection(index);
            } else {
                mEveState = true;
                imgvEve.setImageBitmap(BitmapUtil.drawable2bitmap(this, R.drawable.eye_press));
                etPwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                etPwd.setSelection(index);
            }
        } else if (view == imgvAuthEve) {
            int index = etAuthPwd.getSelectionStart();
            if (mAuthEveState) {
                mAuthEveState = false;
                imgvAuthEve.setImageBitmap(BitmapUtil.drawable2bitmap(this, R.drawable.eye));
                etAuthPwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                etAuthPwd.setSelection(index);
            } else {
                mAuthEveState = true;
                imgvAuthEve.setImageBitmap(BitmapUtil.drawable2bitmap(this, R.drawable.eye_press));
                etAuthPwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                etAuthPwd.setSelection(index);
            }
        } else if (view == textvAuthCode) {
            // The phone check only requires 11 characters with a leading "1". For example
            // "13800000000" passes, while "23800000000" or a 10-character entry shows phone_error.
            if (!mAuthCodeState)
                if (mPhone.length() == 11 && mPhone.substring(0, 1).equals("1"))
                    getAuthCodeTask();
                else Toast.show(App.getContext(), getString(R.string.phone_error));
        } else if (view == textvSubmit) {
            // Checks run in this order: phone, then a 4-character code, then a password of at
            // least 6 characters that equals the confirmation. Only the first failing check shows
            // its toast. For example, "abc12" gives pwd_error even when both fields match.
            if (mRegState) {
                if (mPhone.length() == 11 && mPhone.substring(0, 1).equals("1")) {
                    if (mAuthCode.length() == 4) {
                        if (mPwd.length() >= 6 && mPwd.equals(mAuthPwd))
                            regTask();
                        else Toast.show(App.getContext(), getString(R.string.pwd_error));
                    } else Toast.show(App.getContext(), getString(R.string.auth_code_error));
                } else Toast.show(App.getContext(), getString(R.string.phone_error));
            }
        } else if (view == textvServiceAgreement) {
            startActivity(new Intent(App.getContext(), ServiceAgreementActivity.class));
        }
    }

    @Override
    public void onBackPressed() {
        // Back is ignored while the loading lock from regTask is shown.
        if (!mLoading.getLockState()) super.onBackPressed();
    }

    @Override
    public void initView() {
        vBack = getTopBackView();
        vBack.setOnClickListener(this);

        textvSubmit = (TextView) findViewById(R.id.textv_submit);
        textvSubmit.setOnClickListener(this);

        textvAuthCode = (TextView) findViewById(R.id.textv_auth_code);
        textvAuthCode.setOnClickListener(this);

        textvServiceAgreement = (TextView) findViewById(R.id.textv_service_agreement);
        textvServiceAgreement.setOnClickListener(this);

        etPhone = (EditText) findViewById(R.id.et_phone);
        // Each watcher stores the current text in its static field and re-evaluates the submit
        // button. The numeric arguments 11, 4 and 16 line up with the lengths checked in onClick.
        setTextWatcher(etPhone, false, 11, false, new OnTextChangedListener() {
            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                mPhone = charSequence.toString();
                initSubmit();
            }
        });

        etAuthCode = (EditText) findViewById(R.id.et_auth_code);
        setTextWatcher(etAuthCode, false, 4, false, new OnTextChangedListener() {
            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                mAuthCode = charSequence.toString();
                initSubmit();
            }
        });

        etPwd = (EditText) findViewById(R.id.et_pwd);
        setTextWatcher(etPwd, false, 16, false, new OnTextChangedListener() {
            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                mPwd = charSequence.toString();
                initSubmit();
            }
        });

        etAuthPwd = (EditText) findViewById(R.id.et_auth_pwd);
        setTextWatcher(etAuthPwd, false, 16, false, new OnTextChangedListener() {
            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                mAuthPwd = charSequence.toString();
                initSubmit();
            }
        });

        imgvEve = (ImageView) findViewById(R.id.imgv_eve);
        imgvEve.setOnClickListener(this);

        imgvAuthEve = (ImageView) findViewById(R.id.imgv_auth_eve);
        imgvAuthEve.setOnClickListener(this);

        findViewById(R.id.rl_top).setBackgroundColor(Color.TRANSPARENT);
        // mLoading must exist before regTask or onBackPressed use it.
        mLoading = new Loading(this);

        clickHideKeyBoard();
    }

    @Override
    public void initData() {
        // Reset on every open, so mReg only reports a registration completed by this instance.
        mReg = false;
        if (mSavedInstanceState != null) {
            // If mIndustryID is still set, the statics survived in memory and are kept as they
            // are. Otherwise they are reloaded from the bundle.
            if (mIndustryID == null) {
                mName = mSavedInstanceState.getString("mName");
                mSex = mSavedInstanceState.getString("mSex");
                mPhone = mSavedInstanceState.getString("mPhone");
                mAuthCode = mSavedInstanceState.getString("mAuthCode");
                mPwd = mSavedInstanceState.getString("mPwd");
                mAuthPwd = mSavedInstanceState.getString("mAuthPwd");
                mIndustryName = mSavedInstanceState.getString("mIndustryName");
                mIndustryID = mSavedInstanceState.getString("mIndustryID");
                mImgPath = mSavedInstanceState.getString("mImgPath");
                mImgName = mSavedInstanceState.getString("mImgName");
                mAuthCodeTime = mSavedInstanceState.getInt("mAuthCodeTime");
                mUploadImg = mSavedInstanceState.getBoolean("mUploadImg");
            }
            // These instance fields are always restored, unlike the statics above. mRegState
            // starts as true, because no request of this new instance can be in flight yet.
            mAuthPhone = mSavedInstanceState.getString("mAuthPhone");
            mAuthPhoneState = mSavedInstanceState.getBoolean("mAuthPhoneState");
            mRegState = true;
        }

        // Writing the saved text back into the inputs fires their watchers, which store the same
        // value again. The phone cursor is moved to the end of the text.
        if (!mPhone.equals("")) {
            etPhone.setText(mPhone);
            etPhone.setSelection(etPhone.length());
        }

        if (!mAuthCode.equals("")) etAuthCode.setText(mAuthCode);

        if (!mPwd.equals("")) etPwd.setText(mPwd);

        if (!mAuthPwd.equals("")) etAuthPwd.setText(mAuthPwd);

        // Any earlier request, including a finished countdown (0), switches the label to the
        // resend text. The countdown itself is not resumed.
        if (mAuthCodeTime != -1) textvAuthCode.setText("重新发送");

        // Called directly because no watcher fires when all fields are empty, and the button still
        // needs its disabled state.
        initSubmit();
    }

    /**
     * Only emptiness is checked here. A disabled button loses its click listener and is drawn at
     * half opacity; formats are validated later in onClick.
     */
    private void initSubmit() {
        boolean init = false;
        if (mPhone.equals("") || mAuthCode.equals("") || mPwd.equals("") || mAuthPwd.equals("")) {
            init = true;
        }

        if (init) {
            textvSubmit.setBackgroundResource(R.drawable.button_44c617);
            textvSubmit.setOnClickListener(null);
            textvSubmit.animate().alpha(0.5F).setDuration(0).start();
        } else {
            textvSubmit.setBackgroundResource(R.drawable.selector_button_44c617);
            textvSubmit.animate().alpha(1F).setDuration(0).start();
            textvSubmit.setOnClickListener(this);
        }
    }

    public void getAuthCodeTask() {
        // Set before the request goes out, so repeated taps while it is in flight start no second
        // request.
        mAuthCodeState = true;
        HttpTask task = new HttpTask(this) {
            @Override
            public void onSucceed(Object result) {
                try {
                    // The response is unicode-decoded before JSON parsing, and "code" is compared
                    // as a trimmed string against "200".
                    JSONObject resultJson = new JSONObject(StringUtil.unicode2string((String) result));
                    if (resultJson.get("code").toString().trim().equals("200")) {
                        textvAuthCode.setOnClickListener(null);
                        textvAuthCode.setBackgroundResource(R.drawable.button_disable);

                        // The label shows 60 at once and the counter drops to 59. Each one-second
                        // tick then shows 59, 58, down to 1. The tick after 1 finds 0, restores
                        // the button and stops the timer, about 60 seconds after the start.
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
                                    // Left at 0 rather than -1, so a recreated screen still shows
                                    // the resend label.
                                    mAuthCodeTime = 0;
                                    textvAuthCode.setBackgroundResource(R.drawable.selector_button_44c617);
                                    textvAuthCode.setText("重新发送");
                                    mAuthCodeState = false;
                                    textvAuthCode.setOnClickListener(Reg3Activity.this);
                                    stop();
                                }
                            }
                        };
                    } else {
                        // A non-200 reply clears the flag so the user can try again, and the
                        // server's msg is shown.
                        mAuthCodeState = false;
                        Toast.show(App.getContext(), resultJson.get("msg").toString());
                    }
                } catch (Exception e) {
                    // A parse failure also clears the flag, so the button works again.
                    mAuthCodeState = false;
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(int resultCode) {
                // A transport error clears the flag as well, then hands the result code to the
                // activity's own onError.
                mAuthCodeState = false;
                Reg3Activity.this.onError(resultCode);
            }
        };

        JSONObject info = new JSONObject();
        try {
            info.put("phone", mPhone);
            //获取验证码；0.注册
            info.put("state", 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        task.toString(API.SendVerify, App.parameterInfo(info), null, "POST", "UTF-8", 0);
    }

    public void regTask() {
        // The flag is cleared and a blocking loading view is shown. Both callbacks undo these
        // before anything else.
        mRegState = false;
        mLoading.showLock();
        final HttpTask task = new HttpTask(this) {
            @Override
            public void onSucceed(Object result) {
                mRegState = true;
                mLoading.hide();
                try {
                    JSONObject resultJson = new JSONObject(StringUtil.unicode2string((String) result));
                    App.log("注册信息：" + resultJson.optString("code"));
                    if (resultJson.get("code").toString().trim().equals("200")) {
                        // The avatar is copied from Temp to UserHeads only after the server
                        // accepts the registration. That is the path already sent as tximg, and
                        // the copy runs on its own without holding up the rest of this method.
                        if (mImgName.length() != 0)
                            new OSS().new Copy("Temp/" + mImgName, "UserHeads/" + mImgName) {
                                @Override
                                public void onError() {
                                    // A failed copy is retried exactly once, and a second failure
                                    // shows an error message.
                                    new OSS().new Copy("Temp/" + mImgName, "UserHeads/" + mImgName) {
                                        @Override
                                        public void onError() {
                                            // The failure toast is posted with runOnUiThread, so
                                            // it runs on the main thread whichever thread calls
                                            // onError.
                                            Reg3Activity.this.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    Toast.show(App.getContext(), "图片保存失败");
                                                }
                                            });
                                        }
                                    };
                                }
                            };

                        // The "result" field is itself JSON text and is parsed a second time. From
                        // here resultJson points to that inner object.
                        resultJson = new JSONObject(resultJson.get("result").toString().trim());

                        // getString throws when a key is missing, and the catch below then skips
                        // saving, clearing and finish. A new account gets fixed "0" values for
                        // admin, auth-up and pay.
                        UserInfo.mId = resultJson.getString("uid");
                        UserInfo.mName = resultJson.getString("uname");
                        UserInfo.mImgUrl = resultJson.getString("tximg");
                        UserInfo.mPhone = mPhone;
                        UserInfo.mAdmin = "0";
                        UserInfo.mAuth = resultJson.getString("auth");
                        UserInfo.mAuthUp = "0";
                        UserInfo.mPay = "0";
                        UserInfo.mToken = resultJson.getString("token");
                        UserInfo.mImToken = resultJson.getString("rong");
                        UserInfo.save();

                        // The phone number becomes the stored login ID.
                        LoginInfo.mID = mPhone;
                        LoginInfo.save();

                        // The shared statics are cleared only after user info is saved, and
                        // mAuthCodeTime goes back to -1.
                        mName = null;
                        mSex = null;
                        mPhone = null;
                        mAuthCode = null;
                        mPwd = null;
                        mAuthPwd = null;
                        mIndustryName = null;
                        mIndustryID = null;
                        mImgPath = null;
                        mImgName = null;
                        mAuthCodeTime = -1;
                        mUploadImg = false;

                        new Broadcast(Reg3Activity.this, "Login").send(App.BroadcastKey, null);
                        mReg = true;
                        // A "reg_hb" of "1" opens the red envelope screen, passing "money" as a
                        // string extra. The current screen still finishes.
                        if (resultJson.getString("reg_hb").equals("1")) {
                            startActivity(new Intent(App.getContext(), SignInRedEnvelopeInfoActivity.class)
                                    .putExtra("Money", resultJson.getString("money"))
                            );
                        }

                        finish();
                    } else Toast.show(App.getContext(), resultJson.get("msg").toString());
                } catch (Exception e) {
                    // The loading view was already hidden and mRegState restored, so after a parse
                    // failure the user can submit again.
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(int resultCode) {
                // On error the flag and loading view are restored before the shared error handling
                // runs.
                mRegState = true;
                mLoading.hide();
                Reg3Activity.this.onError(resultCode);
            }
        };

        final JSONObject info = new JSONObject();
        try {
            // Industry, name and avatar come from the statics; phone, password and code come from
            // this screen's inputs.
            info.put("cids", mIndustryID);
            info.put("cnames", mIndustryName);
            info.put("name", mName);
            info.put("passwd", mPwd);
            if (mImgName.length() != 0) info.put("tximg", "UserHeads/" + mImgName);
            info.put("phone", mPhone);
            // The sex value is sent as 1 for 男 and 2 for 女. Any other value leaves the "sex" field
            // out.
            if (mSex.equals("男"))
                info.put("sex", 1);
            else if (mSex.equals("女"))
                info.put("sex", 2);
            info.put("code", mAuthCode);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The request is sent from the onTime of a TimerTask built with 1000 and 1, unlike the
        // countdown's -1. task and info are final so the anonymous class can use them, and the
        // loading lock stays up until a callback runs.
        new TimerTask(1000, 1) {
            @Override
            public void onTime() {
                task.toString(API.SaveDescUsersRegInfos, App.parameterInfo(info), null, "POST", "utf-8", 0);
            }
        };
    }
}
