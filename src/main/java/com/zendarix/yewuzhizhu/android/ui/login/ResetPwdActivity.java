/*
 * Drives the password-reset screen: four text fields are copied into string fields as the user
 * types, and each change re-runs initSubmit, which enables the submit button only when no field is
 * empty. Tapping the code button checks the phone number and calls getAuthCodeTask, whose success
 * starts a countdown that keeps that button disabled. Tapping submit checks every input and calls
 * resetPwdTask, which posts the phone, password and code. The boolean flags block overlapping
 * requests and track the two password-visibility toggles, and onDestroy stops any running
 * countdown.
 */
package com.zendarix.yewuzhizhu.android.ui.login;

import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zendarix.yewuzhizhu.android.API;
import com.zendarix.yewuzhizhu.android.App;
import com.zendarix.yewuzhizhu.android.R;
import com.zendarix.yewuzhizhu.android.ui.BaseActivity;
import com.zendarix.yewuzhizhu.android.util.Loading;
import com.zendarix.yewuzhizhu.android.util.Toast;

import org.json.JSONException;
import org.json.JSONObject;

import task.HttpTask;
import task.TimerTask;

import util.BitmapUtil;
import util.StringUtil;

public class ResetPwdActivity extends BaseActivity
{
    private View vBack;
    private TextView textvSubmit;
    private TextView textvAuthCode;
    private EditText etPhone;
    private EditText etAuthCode;
    private EditText etPwd;
    private ImageView imgvEve;
    private EditText etAuthPwd;
    private ImageView imgvAuthEve;

    /**
     * Copies of the four text fields, kept in step by the watchers in initView; they start empty
     * so the checks in initSubmit and onClick never see null.
     */
    public String mPhone = "";
    public String mAuthCode = "";
    public String mPwd = "";
    public String mAuthPwd = "";

    /**
     * Created only after a successful code request and null until then, which is why onDestroy
     * checks it.
     */
    private TimerTask mAuthCodeTimerTask;
    /**
     * Seconds left in the countdown; shown on textvAuthCode and decremented once per tick.
     */
    public int mAuthCodeTime;
    /**
     * True while no reset request is in flight; resetPwdTask clears it and both of its callbacks
     * set it back, so repeated submit taps are ignored in between.
     */
    private boolean mResetPwdState = true;
    /**
     * True from the start of a code request until the request fails or the countdown ends; onClick
     * ignores the code button while it is set.
     */
    private boolean mAuthCodeState = false;
    /**
     * Visibility toggles for etPwd and etAuthPwd; false means the text is masked, which matches
     * the state at start.
     */
    private boolean mEveState = false;
    private boolean mAuthEveState = false;

    @Override
    public String getBaseAction()
    {
        return "ResetPwdActivity";
    }

    @Override
    public void onCreate(Bundle savedInstanceState, String action)
    {
        setContentView(R.layout.activity_reset_pwd);
    }

    @Override
    public void initView()
    {
        vBack = getTopBackView();
        vBack.setOnClickListener(this);
        textvSubmit = (TextView)findViewById(R.id.textv_submit);
        textvSubmit.setOnClickListener(this);
        textvAuthCode = (TextView)findViewById(R.id.textv_auth_code);
        textvAuthCode.setOnClickListener(this);
        etPhone = (EditText)findViewById(R.id.et_phone);
        // Each watcher copies the current text into its field and re-evaluates the submit button,
        // so the button's state follows every keystroke.
        setTextWatcher(etPhone, false, 11, false, new OnTextChangedListener()
        {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                mPhone = s.toString();
                initSubmit();
            }
        });
        etAuthCode = (EditText)findViewById(R.id.et_auth_code);
        setTextWatcher(etAuthCode, false, 4, false, new OnTextChangedListener()
        {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                mAuthCode = s.toString();
                initSubmit();
            }
        });
        etPwd = (EditText)findViewById(R.id.et_pwd);
        setTextWatcher(etPwd, false, 16, false, new OnTextChangedListener()
        {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                mPwd = s.toString();
                initSubmit();
            }
        });
        etAuthPwd = (EditText)findViewById(R.id.et_auth_pwd);
        setTextWatcher(etAuthPwd, false, 16, false, new OnTextChangedListener()
        {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                mAuthPwd = s.toString();
                initSubmit();
            }
        });
        imgvEve = (ImageView)findViewById(R.id.imgv_eve);
        imgvEve.setOnClickListener(this);
        imgvAuthEve = (ImageView)findViewById(R.id.imgv_auth_eve);
        imgvAuthEve.setOnClickListener(this);
        // 0x00000000 is ARGB with zero alpha, so the top bar becomes fully transparent.
        findViewById(R.id.rl_top).setBackgroundColor(0x00000000);

        // resetPwdTask locks this overlay during a request, and onBackPressed reads its lock
        // state.
        mLoading = new Loading(this);
        clickHideKeyBoard();
        // Runs once at start so the submit button begins disabled while all four fields are empty.
        initSubmit();
    }

    @Override
    public void initData()
    {

    }

    @Override
    public void onClick(View view, String action)
    {
        if(view == vBack)
        {
            finish();
        }
        else if(view == imgvEve)
        {
            // The caret position is saved before setInputType and restored afterwards so that it
            // does not jump when masking is toggled; a caret after the 5th character stays there.
            int index = etPwd.getSelectionStart();
            if(mEveState)
            {
                mEveState = false;
                imgvEve.setImageBitmap(BitmapUtil.drawable2bitmap(this, R.drawable.eye));
                etPwd.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
                etPwd.setSelection(index);
            }
            else
            {
                mEveState = true;
                imgvEve.setImageBitmap(BitmapUtil.drawable2bitmap(this, R.drawable.eye_press));
                etPwd.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                etPwd.setSelection(index);
            }
        }
        else if(view == imgvAuthEve)
        {
            // Same toggle as above, applied to the confirmation field with its own flag.
            int index = etAuthPwd.getSelectionStart();
            if(mAuthEveState)
            {
                mAuthEveState = false;
                imgvAuthEve.setImageBitmap(BitmapUtil.drawable2bitmap(this, R.drawable.eye));
                etAuthPwd.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
                etAuthPwd.setSelection(index);
            }
            else
            {
                mAuthEveState = true;
                imgvAuthEve.setImageBitmap(BitmapUtil.drawable2bitmap(this, R.drawable.eye_press));
                etAuthPwd.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                etAuthPwd.setSelection(index);
            }
        }
        else if((view == textvAuthCode) && !mAuthCodeState)
        {
            // A valid phone is exactly 11 characters starting with "1": "12345678901" passes,
            // while "1234567890" (10 characters) and "22345678901" fail.
            if((mPhone.length()==11)&&(mPhone.substring(0, 1).equals("1")))
            {
                getAuthCodeTask();
            }
            else
            {
                Toast.show(App.getContext(), getString(R.string.phone_error));
            }
        }
        else if((view == textvSubmit) && mResetPwdState)
        {
            if((mPhone.length()==11)&&(mPhone.substring(0, 1).equals("1")))
            {
                if(mAuthCode.length() != 4)
                {
                    Toast.show(App.getContext(), getString(R.string.auth_code_error));
                    return;
                }
                // The password must be at least 6 characters and equal to the confirmation:
                // "abc123" twice passes, "abc12" fails on length, and "abc123" with "abc124" fails
                // on mismatch.
                if((mPwd.length() < 6) || !mPwd.equals(mAuthPwd))
                {
                    Toast.show(App.getContext(), getString(R.string.pwd_error));
                    return;
                }
                resetPwdTask();
            }
            else
            {
                Toast.show(App.getContext(), getString(R.string.phone_error));
            }
        }
    }

    /**
     * Only checks for emptiness, not lengths, which onClick validates later; while any field is
     * empty the listener is removed and the button is shown at half opacity.
     */
    private void initSubmit()
    {
        if(mPhone.equals("") || mAuthCode.equals("") || mPwd.equals("") || mAuthPwd.equals(""))
        {
            textvSubmit.setBackgroundResource(R.drawable.button_44c617);
            textvSubmit.setOnClickListener(null);
            // A zero duration makes the alpha change apply at once instead of animating.
            textvSubmit.animate().alpha(0.5f).setDuration(0).start();
        }
        else
        {
            textvSubmit.setBackgroundResource(R.drawable.selector_button_44c617);
            textvSubmit.animate().alpha(1.0f).setDuration(0).start();
            textvSubmit.setOnClickListener(this);
        }
    }

    @Override
    public void onBackPressed()
    {
        // While resetPwdTask has the overlay locked, back presses are swallowed so the screen
        // cannot close during the request.
        if(!mLoading.getLockState())
        {
            super.onBackPressed();
        }
    }

    @Override
    public void onDestroy(String action)
    {
        // Stopping the countdown ends the ticks that would otherwise keep updating textvAuthCode.
        if(mAuthCodeTimerTask != null)
        {
            mAuthCodeTimerTask.stop();
        }
    }

    public void getAuthCodeTask()
    {
        // Set before sending so that further taps on the code button are ignored at once; every
        // failure path below clears it again.
        mAuthCodeState = true;
        HttpTask authCodeTask = new HttpTask(this)
        {
            @Override
            public void onSucceed(Object object)
            {
                try
                {
                    // The reply goes through StringUtil.unicode2string before parsing, and code is
                    // compared as trimmed text, so a numeric 200 and a string "200" both count as
                    // success.
                    final JSONObject json = new JSONObject(StringUtil.unicode2string((String)object));
                    if(json.get("code").toString().trim().equals("200"))
                    {
                        textvAuthCode.setOnClickListener(null);
                        textvAuthCode.setBackgroundResource(R.drawable.button_disable);

                        // Trace: the label shows 60 at once and the count drops to 59; ticks 1 to
                        // 59 show 59 down to 1, and tick 60 finds 0 and restores the button, about
                        // 60 seconds in all.
                        mAuthCodeTime = 60;
                        textvAuthCode.setText(String.valueOf(mAuthCodeTime) + "秒后");
                        mAuthCodeTime--;
                        // Ticks every 1000 ms; the countdown ends only when the else branch calls
                        // stop().
                        mAuthCodeTimerTask = new TimerTask(1000, -1)
                        {
                            @Override
                            public void onTime()
                            {
                                if(mAuthCodeTime > 0)
                                {
                                    textvAuthCode.setText(String.valueOf(mAuthCodeTime) + "秒后");
                                    mAuthCodeTime--;
                                }
                                else
                                {
                                    // On expiry the button gets its normal background, a resend
                                    // label and its listener back, and the flag is cleared so taps
                                    // are accepted again.
                                    mAuthCodeTime = 0;
                                    textvAuthCode.setBackgroundResource(R.drawable.selector_button_44c617);
                                    textvAuthCode.setText("重新发送");
                                    mAuthCodeState = false;
                                    textvAuthCode.setOnClickListener(ResetPwdActivity.this);
                                    stop();
                                }
                            }
                        };
                    }
                    else
                    {
                        // A non-200 reply shows the server's msg text and allows new requests
                        // without starting a countdown.
                        mAuthCodeState = false;
                        Toast.show(App.getContext(), json.get("msg").toString());
                    }
                }
                catch(Exception e)
                {
                    // A parse failure or a missing key also releases the flag so the user can try
                    // again.
                    mAuthCodeState = false;
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(int type)
            {
                mAuthCodeState = false;
                ResetPwdActivity.this.onError(type);
            }
        };
        JSONObject info = new JSONObject();
        try
        {
            info.put("phone", mPhone);
            // The body carries the phone and a state of 1, wrapped by App.parameterInfo and posted
            // to API.SendVerify.
            info.put("state", 1);
        }
        catch(JSONException e)
        {
            e.printStackTrace();
        }
        authCodeTask.toString(API.SendVerify, App.parameterInfo(info), null, "POST", "UTF-8", 0);
    }

    public void resetPwdTask()
    {
        // Blocks more submits and locks the overlay, which also makes onBackPressed ignore back
        // presses until a callback hides it.
        mResetPwdState = false;
        mLoading.showLock();
        final HttpTask task = new HttpTask(this)
        {
            @Override
            public void onSucceed(Object object)
            {
                // Both callbacks restore the flag and hide the overlay first, so the form is
                // usable again whatever the result.
                mResetPwdState = true;
                mLoading.hide();
                try
                {
                    JSONObject json = new JSONObject(StringUtil.unicode2string((String)object));
                    if(json.get("code").toString().trim().equals("200"))
                    {
                        // On success the screen closes and a confirmation toast appears; any other
                        // code shows the server's msg and leaves the form as it is.
                        finish();
                        Toast.show(App.getContext(), getString(R.string.reset_pwd_01));
                    }
                    else
                    {
                        Toast.show(App.getContext(), json.get("msg").toString());
                    }
                }
                catch(Exception e)
                {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(int type)
            {
                mResetPwdState = true;
                mLoading.hide();
                ResetPwdActivity.this.onError(type);
            }
        };
        // task and info are final so that the delayed TimerTask below can use them.
        final JSONObject info = new JSONObject();
        try
        {
            info.put("phone", mPhone);
            info.put("passwd", mPwd);
            info.put("code", mAuthCode);
        }
        catch(JSONException e)
        {
            e.printStackTrace();
        }
        // Sends the request once after a one-second delay
        new TimerTask(1000, 1)
        {
            @Override
            public void onTime()
            {
                task.toString(API.ForgetPwd, App.parameterInfo(info), null, "POST", "utf-8", 0);
            }
        };
    }
}
