/*
 * Edits four fields of an existing enterprise verification and posts the changes to the server,
 * with the fields prefilled from the launching intent's extras. The original values are kept in
 * mAddress, mContactName, mPhone and mIntroduce and are saved across recreation. initSubmit and
 * exit compare the fields against them, so submit only brightens when every field has text and at
 * least one field differs, and leaving asks first only when something was edited. Submitting runs
 * an online check and then an HTTP POST, and a 200 code closes the screen.
 */
package com.zendarix.yewuzhizhu.android.ui.auth;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zendarix.yewuzhizhu.android.API;
import com.zendarix.yewuzhizhu.android.App;
import com.zendarix.yewuzhizhu.android.R;
import com.zendarix.yewuzhizhu.android.ui.BaseActivity;
import com.zendarix.yewuzhizhu.android.util.Dialog;
import com.zendarix.yewuzhizhu.android.util.Loading;
import com.zendarix.yewuzhizhu.android.util.OnLineTask;
import com.zendarix.yewuzhizhu.android.util.Toast;

import org.json.JSONException;
import org.json.JSONObject;

import task.HttpTask;

import util.StringUtil;
import util.TouchListenerUtil;

@SuppressWarnings("All")
public class GroupEnterpriseAuthEditActivity extends BaseActivity {

    @Override
    public String getBaseAction() {
        return "GroupEnterpriseAuthEditActivity";
    }

    @Override
    public void onCreate(Bundle savedInstanceState, final String ACTION) {
        setContentView(R.layout.activity_group_enterprise_auth_edit);
    }

    @Override
    public void onDestroy(final String ACTION) {

    }

    /**
     * Only the originals are saved here; the fields' current text is not part of this bundle.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putString("mAddress", mAddress);
        outState.putString("mContactName", mContactName);
        outState.putString("mPhone", mPhone);
        outState.putString("mIntroduce", mIntroduce);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onClick(final View v, final String ACTION) {
        // The submit button only reaches this branch once initSubmit has attached this activity as
        // its click listener.
        if (v == vBack)
            exit();
        else if (v == textvTopSubmit) {
            new OnLineTask() {
                @Override
                public void onStart() {
                    mLoading.showLock();
                }

                @Override
                public void onLine() {
                    updateAuthInfoTask();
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
    public void onBackPressed() {
        // Back is ignored while the loading is locked; otherwise it closes an open dialog before
        // falling through to exit.
        if (!mLoading.getLockState())
            if (mDialog.isShow())
                mDialog.hide();
            else
                exit();
    }

    private View vBack;
    private TextView textvTopSubmit;
    private EditText etAddress, etContactName, etPhone, etIntroduce;
    /**
     * The originals from the intent are the baseline for change detection in initSubmit and exit;
     * if an extra is missing its value is null, and equals against null never matches.
     */
    private String mAddress, mContactName, mPhone, mIntroduce;

    @Override
    public void initView() {
        mLoading = new Loading(this);
        vBack = getTopBackView();
        vBack.setOnClickListener(this);
        etAddress = (EditText) findViewById(R.id.et_address);
        setTextWatcher(etAddress, false, 50, true, new OnTextChangedListener() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                initSubmit();
            }
        });
        etContactName = (EditText) findViewById(R.id.et_contact_name);
        setTextWatcher(etContactName, false, 15, true, new OnTextChangedListener() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                initSubmit();
            }
        });
        etPhone = (EditText) findViewById(R.id.et_phone);
        setTextWatcher(etPhone, false, 20, false, new OnTextChangedListener() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                initSubmit();
            }
        });
        etIntroduce = (EditText) findViewById(R.id.et_introduce);
        setTextWatcher(etIntroduce, false, -1, false, new OnTextChangedListener() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                initSubmit();
            }
        });

        textvTopSubmit = (TextView) getTopSubmitView("提交");
        textvTopSubmit.setVisibility(View.VISIBLE);
        textvTopSubmit.animate().alpha(0.5f).setDuration(0).start();
        setTopTitle("认证信息编辑");

        clickHideKeyBoard();
    }

    @Override
    public void initData() {
        // A fresh start reads the extras Address, ContactName, Phone and Introduce into the fields
        // and then calls initSubmit, which leaves submit dimmed because nothing differs yet.
        if (mSavedInstanceState == null) {
            mAddress = getIntent().getExtras().getString("Address");
            mContactName = getIntent().getExtras().getString("ContactName");
            mPhone = getIntent().getExtras().getString("Phone");
            mIntroduce = getIntent().getExtras().getString("Introduce");

            etAddress.setText(mAddress);
            etContactName.setText(mContactName);
            etPhone.setText(mPhone);
            etIntroduce.setText(mIntroduce);
            initSubmit();
        } else {
            mAddress = mSavedInstanceState.getString("mAddress");
            mContactName = mSavedInstanceState.getString("mContactName");
            mPhone = mSavedInstanceState.getString("mPhone");
            mIntroduce = mSavedInstanceState.getString("mIntroduce");
        }
    }

    private void exit() {
        hideKeyBoard();
        // Leaves without asking in two cases: every field still equals its original, or every
        // field is empty. For example, clearing all four fields and pressing back closes at once,
        // while changing only the phone shows the confirmation.
        if (etAddress.getText().toString().equals(mAddress) && etContactName.getText().toString().equals(mContactName) && etPhone.getText().toString().equals(mPhone) && etIntroduce.getText().toString().equals(mIntroduce)) {
            finish();
        } else if (etAddress.getText().length() == 0 && etContactName.getText().length() == 0 && etPhone.getText().length() == 0 && etIntroduce.getText().length() == 0) {
            finish();
        } else {
            initExit();
            mDialog.show();
        }
    }

    /**
     * Enables submit first when all four fields have text, and the check below then either keeps
     * it enabled or falls through to dim it again. For example, with all fields filled and equal
     * to the originals no comparison differs, so the method continues and submit ends at 0.5 alpha
     * with a TouchListenerUtil attached.
     */
    private void initSubmit() {
        if (etAddress.getText().length() != 0 && etContactName.getText().length() != 0 && etPhone.getText().length() != 0 && etIntroduce.getText().length() != 0) {
            textvTopSubmit.setOnClickListener(this);
            textvTopSubmit.setOnTouchListener(null);
            textvTopSubmit.animate().alpha(1f).setDuration(0).start();
            // stays enabled only when something differs from the original info
            if (!etAddress.getText().toString().equals(mAddress) || !etContactName.getText().toString().equals(mContactName) || !etPhone.getText().toString().equals(mPhone) || !etIntroduce.getText().toString().equals(mIntroduce)) {
                return;
            }
        }
        // Reached when a field is empty or when nothing differs from the originals.
        textvTopSubmit.setOnTouchListener(new TouchListenerUtil());
        textvTopSubmit.animate().alpha(0.5f).setDuration(0).start();
    }

    private void initExit() {
        mDialog.setTitle("企业认证");
        mDialog.setContent("确定要退出认证信息编辑？");
        mDialog.setClickTitle("取消", "退出");
        mDialog.setTouchHide(true);
        mDialog.setClickLeftOrRightListener(new Dialog.OnClickLeftOrRightListener() {
            @Override
            public void onClickLeft() {
                mDialog.hide();
            }

            @Override
            public void onClickRight() {
                mDialog.hide();
                finish();
            }
        });
    }

    /**
     * Expects a Tid extra on the launching intent; the body sends uname, addr, tel and brief and
     * is posted to API.TeamauthUpdateAuthInfo as POST in UTF-8.
     */
    private void updateAuthInfoTask() {
        HttpTask task = new HttpTask(this) {
            @Override
            public void onSucceed(Object response) {
                mLoading.hide();
                try {
                    // Code 200 closes the screen, any other code shows the server's msg, and a
                    // parse or cast failure shows a failure toast while the form stays open.
                    JSONObject object = new JSONObject(StringUtil.unicode2string((String) response));
                    App.log("提交企业认证编辑信息：" + object.toString());
                    if (object.get("code").toString().trim().equals("200")) {
                        finish();
                    } else {
                        Toast.show(App.getContext(), object.get("msg").toString());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.show(App.getContext(), "提交失败");
                }
            }

            @Override
            public void onError(int code) {
                // The loading is hidden before the code is handed to the activity's onError
                // handler.
                mLoading.hide();
                GroupEnterpriseAuthEditActivity.this.onError(code);
            }
        };
        JSONObject info = new JSONObject();
        try {
            info.put("tid", getIntent().getExtras().getString("Tid"));
            info.put("uname", etContactName.getText().toString());
            info.put("addr", etAddress.getText().toString());
            info.put("tel", etPhone.getText().toString());
            info.put("brief", etIntroduce.getText().toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        task.toString(API.TeamauthUpdateAuthInfo, App.parameterInfo(info), null, "POST", "UTF-8", 0);
    }
}
