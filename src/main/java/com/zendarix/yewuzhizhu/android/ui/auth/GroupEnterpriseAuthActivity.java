/*
 * Collects a team's enterprise verification details, seven text fields plus one photo, and posts
 * them to the server. Picking a photo starts an upload to a Temp/ path under a generated name.
 * Every field's watcher and each upload callback call initSubmit, which keeps the submit button
 * dimmed until that upload has succeeded and every field holds text. Submitting runs an online
 * check and then an HTTP POST whose img value already names the Audit/ path; the photo is copied
 * from Temp/ to Audit/ only after the server answers code 200. The flags mUploadImg and
 * mUpImgError are shared by the upload callbacks, the dialogs and the saved state, and decide
 * whether the photo survives recreation and whether leaving asks first.
 */
package com.zendarix.yewuzhizhu.android.ui.auth;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zendarix.yewuzhizhu.android.API;
import com.zendarix.yewuzhizhu.android.App;
import com.zendarix.yewuzhizhu.android.R;
import com.zendarix.yewuzhizhu.android.ui.BaseActivity;
import com.zendarix.yewuzhizhu.android.ui.menu.PhotoMenu;
import com.zendarix.yewuzhizhu.android.util.Dialog;
import com.zendarix.yewuzhizhu.android.util.Loading;
import com.zendarix.yewuzhizhu.android.util.OSS;
import com.zendarix.yewuzhizhu.android.util.OnLineTask;
import com.zendarix.yewuzhizhu.android.util.Toast;

import org.json.JSONException;
import org.json.JSONObject;

import root.Broadcast;

import task.HttpTask;
import task.TimerTask;

import util.MD5;
import util.StringUtil;
import util.TouchListenerUtil;

import view.FrameView;
import view.ImageView;

@SuppressWarnings("All")
public class GroupEnterpriseAuthActivity extends BaseActivity {

    @Override
    public String getBaseAction() {
        return "GroupEnterpriseAuthActivity";
    }

    @Override
    public void onCreate(Bundle savedInstanceState, final String ACTION) {
        setContentView(R.layout.activity_group_enterprise_auth);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // An upload still running counts as failed, since its result reaches the old instance.
        // initData decides from mUpImgError and the two strings whether the photo is shown again.
        outState.putString("mImgPath", mImgPath);
        outState.putString("mImgName", mImgName);
        outState.putBoolean("mUpImgError", mUpImgError || mUploadImg);
        outState.putString("imgvAuthUrl", imgvAuth.getUrl());
        outState.putString("mPath", mPath);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroy(final String ACTION) {

    }

    @Override
    public void onClick(final View v, final String ACTION) {
        // The submit button only reaches this branch once initSubmit has attached this activity as
        // its click listener.
        if (v == vBack)
            exit();
        else if (v == vExplain)
            startActivity(new Intent(App.getContext(), GroupEnterpriseAuthExplainActivity.class));
        else if (v == imgvAuth && !mUploadImg) {
            hideKeyBoard();
            if (mPhotoMenu.isShow())
                mPhotoMenu.hide();
            else
                mPhotoMenu.show(false, new String[]{mPath});
        } else if (v == textvTopSubmit) {
            // The locked loading shown in onStart also blocks onBackPressed; it is hidden by the
            // offline and error callbacks here, or by the HTTP callbacks in submitAuthTask.
            new OnLineTask() {
                @Override
                public void onStart() {
                    mLoading.showLock();
                }

                @Override
                public void onLine() {
                    submitAuthTask();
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
        // While the loading is locked back does nothing; otherwise it dismisses an open dialog
        // first, and only with no dialog showing goes through exit's checks.
        if (!mLoading.getLockState())
            if (mDialog.isShow())
                mDialog.hide();
            else
                exit();
    }

    private View vBack;
    private View vExplain;
    private TextView textvTopSubmit;
    private View vUp;
    private ImageView imgvAuth;
    private FrameView fvLoading;
    private EditText etName, etAddress, etContactName, etLegalPersonName, etBusinessNum, etPhone, etIntroduce;
    private PhotoMenu mPhotoMenu;
    /**
     * mImgPath is the local file of the chosen photo and mImgName the generated remote name used
     * under Temp/ and later Audit/; an empty mImgName keeps submit disabled.
     */
    private String mImgPath = "", mImgName = "";
    /**
     * mUploadImg is true from getImgResult until an upload callback runs; mUpImgError is true
     * while the upload failure dialog waits for an answer.
     */
    private boolean mUploadImg = false, mUpImgError = false;

    @Override
    public void initView() {
        mLoading = new Loading(this);
        vBack = getTopBackView();
        vBack.setOnClickListener(this);
        vExplain = findViewById(R.id.textv_explain);
        vExplain.setOnClickListener(this);
        vUp = findViewById(R.id.rl_up_img);
        imgvAuth = (ImageView) findViewById(R.id.imgv_auth);
        imgvAuth.setOnClickListener(this);
        etName = (EditText) findViewById(R.id.et_name);
        // Each field's watcher calls initSubmit, so the submit button's state is rechecked on
        // every text change.
        setTextWatcher(etName, false, 50, true, new OnTextChangedListener() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                initSubmit();
            }
        });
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
        etLegalPersonName = (EditText) findViewById(R.id.et_legal_person_name);
        setTextWatcher(etLegalPersonName, false, 15, true, new OnTextChangedListener() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                initSubmit();
            }
        });
        etBusinessNum = (EditText) findViewById(R.id.et_business_num);
        setTextWatcher(etBusinessNum, false, 30, true, new OnTextChangedListener() {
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

        // The submit button starts dimmed and without a click listener; only initSubmit enables
        // it.
        textvTopSubmit = (TextView) getTopSubmitView("提交");
        textvTopSubmit.setVisibility(View.VISIBLE);
        textvTopSubmit.animate().alpha(0.5f).setDuration(0).start();
        setTopTitle("企业认证");

        mPhotoMenu = new PhotoMenu(this);
        fvLoading = (FrameView) findViewById(R.id.fv_loading);
        fvLoading.play(App.LoadingImgId, 0);

        clickHideKeyBoard();
    }

    @Override
    public void initData() {
        // On recreation the photo flow gets back the saved mPath; a fresh start builds a new path
        // in App.CacheUPDir named by the current millisecond time.
        if (mSavedInstanceState != null) {
            initPhotographResult(false, mSavedInstanceState.getString("mPath"));
            mImgPath = mSavedInstanceState.getString("mImgPath");
            mImgName = mSavedInstanceState.getString("mImgName");
            mUpImgError = mSavedInstanceState.getBoolean("mUpImgError");
            // When the flag is set the photo is discarded and the upload prompt stays visible;
            // otherwise a photo with both path and name is shown again without another upload.
            if (mUpImgError) {
                mUpImgError = false;
                mImgPath = "";
                mImgName = "";
            } else if (mImgName.length() != 0 && mImgPath.length() != 0) {
                vUp.setVisibility(View.GONE);
                imgvAuth.setImageBitmap(mImgPath, true, true, false);
            }
            // Runs after restoring so that submit reflects the restored photo name as well as the
            // fields.
            initSubmit();
        } else
            initPhotographResult(false, App.CacheUPDir + "/" + System.currentTimeMillis());
    }

    /**
     * Each pick, and each retry from the failure dialog, gets a fresh name: the MD5 of "Auth", the
     * current millisecond time and a random integer from 0 to 999, so a retry never reuses the
     * failed object key.
     */
    @Override
    public void getImgResult(final String[] PATH) {
        mImgPath = PATH[0];
        mImgName = MD5.get("Auth" + System.currentTimeMillis() + (int) (Math.random() * 1000));
        imgvAuth.setImageBitmap(mImgPath, true, true, false);
        // The preview is dimmed to 0.1 alpha and the loading frame is shown until an upload
        // callback restores them.
        imgvAuth.animate().alpha(0.1f).setDuration(0).start();
        fvLoading.setVisibility(View.VISIBLE);
        mUploadImg = true;
        vUp.setVisibility(View.GONE);
        UploadImg(mImgPath, "Temp/" + mImgName);
    }

    /**
     * Both callbacks go through runOnUiThread before touching views and the shared flags.
     */
    private void UploadImg(final String PATH, final String UP_PATH) {
        new OSS().new Upload(PATH, UP_PATH) {
            @Override
            public void onSuccess(String path) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        fvLoading.setVisibility(View.GONE);
                        imgvAuth.animate().alpha(1f).setDuration(0).start();
                        // Clearing the flag and then calling initSubmit is what lets submit become
                        // enabled after a successful upload.
                        mUploadImg = false;
                        initSubmit();
                    }
                });
            }

            @Override
            public void onError() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        fvLoading.setVisibility(View.GONE);
                        mUploadImg = false;
                        // The name is cleared so that initSubmit and exit stop treating the photo
                        // as uploaded; mImgPath is kept so the dialog's retry can upload the same
                        // file.
                        mImgName = "";
                        initUpImgError();
                        // The failure dialog is shown through a TimerTask(500, 1) rather than at
                        // once.
                        new TimerTask(500, 1) {
                            @Override
                            public void onTime() {
                                mDialog.show();
                            }
                        };
                    }
                });
            }
        };
    }

    /**
     * Prepares the failure dialog without showing it; outside taps cannot close it, so the user
     * must choose cancel or upload.
     */
    private void initUpImgError() {
        mUpImgError = true;
        mDialog.setTitle("图片");
        mDialog.setContent(getString(R.string.up_img_error_01));
        mDialog.setClickTitle("取消", "上传");
        mDialog.setTouchHide(false);
        mDialog.setClickLeftOrRightListener(new Dialog.OnClickLeftOrRightListener() {
            @Override
            public void onClickLeft() {
                // Cancel discards the photo completely and brings back the upload prompt, leaving
                // the form as if no photo had been chosen.
                mUpImgError = false;
                mImgPath = "";
                mImgName = "";
                mUploadImg = false;
                fvLoading.setVisibility(View.GONE);
                imgvAuth.animate().alpha(0f).setDuration(0).start();
                vUp.setVisibility(View.VISIBLE);
                mDialog.hide();
            }

            @Override
            public void onClickRight() {
                // Retry passes the kept mImgPath to getImgResult, which starts a new upload under
                // a new name; when offline only a toast appears and the dialog stays open, with
                // the error flag already cleared.
                mUpImgError = false;
                if (App.NetworkUtil.isActiveNetwork()) {
                    getImgResult(new String[]{mImgPath});
                    mDialog.hide();
                } else
                    Toast.show(App.getContext(), getString(R.string.network_error));
            }
        });
    }

    /**
     * Shared by the top back view and the back key; the keyboard is hidden before either closing
     * or asking.
     */
    private void exit() {
        hideKeyBoard();
        // The screen closes without asking only when no upload is running, no photo name is set,
        // and these seven fields are empty. Anything else shows the exit confirmation.
        if (!mUploadImg && (mUploadImg || mImgName.length() == 0) && etName.getText().length() == 0 && etAddress.getText().length() == 0 && etContactName.getText().length() == 0 && etLegalPersonName.getText().length() == 0 && etBusinessNum.getText().length() == 0 && etPhone.getText().length() == 0 && etIntroduce.getText().length() == 0) {
            finish();
        } else {
            initExit();
            mDialog.show();
        }
    }

    /**
     * Submit is enabled only when no upload is running, a photo name is set and all seven fields
     * hold text; for example, with every field filled but an upload still running it stays dimmed
     * until the upload's onSuccess calls this again. The disabled state uses a TouchListenerUtil
     * and 0.5 alpha, and the enabled state attaches this activity as the click listener and sets
     * full alpha.
     */
    private void initSubmit() {
        if (mUploadImg || mImgName.length() == 0 || etLegalPersonName.getText().length() == 0 || etBusinessNum.getText().length() == 0 || etName.getText().length() == 0 || etAddress.getText().length() == 0 || etContactName.getText().length() == 0 || etPhone.getText().length() == 0 || etIntroduce.getText().length() == 0) {
            textvTopSubmit.setOnTouchListener(new TouchListenerUtil());
            textvTopSubmit.animate().alpha(0.5f).setDuration(0).start();
        } else {
            textvTopSubmit.setOnClickListener(this);
            textvTopSubmit.setOnTouchListener(null);
            textvTopSubmit.animate().alpha(1f).setDuration(0).start();
        }
    }

    private void initExit() {
        mDialog.setTitle("企业认证");
        mDialog.setContent("确定要退出企业认证？");
        mDialog.setClickTitle("取消", "退出");
        // This confirmation can be closed by an outside tap, unlike the upload failure dialog.
        mDialog.setTouchHide(true);
        mDialog.setClickLeftOrRightListener(new Dialog.OnClickLeftOrRightListener() {
            @Override
            public void onClickLeft() {
                mDialog.hide();
            }

            @Override
            public void onClickRight() {
                finish();
                mDialog.hide();
            }
        });
    }

    /**
     * Expects the launching intent to carry extras with a Tid string, which is read while the
     * request body is built.
     */
    private void submitAuthTask() {
        HttpTask task = new HttpTask(this) {
            @Override
            public void onSucceed(Object response) {
                mLoading.hide();
                try {
                    // The response text passes through StringUtil.unicode2string before JSON
                    // parsing; a parse or cast failure is only printed, and since the loading is
                    // already hidden the form stays usable.
                    JSONObject object = new JSONObject(StringUtil.unicode2string((String) response));

                    App.log("提交团队企业认证信息：" + object.toString());

                    // The screen finishes right after the copy is started and does not wait for
                    // either copy attempt to report back.
                    if (object.get("code").toString().trim().equals("200")) {

                        // move the uploaded image from Temp to Audit, retrying once on failure
                        new OSS().new Copy("Temp/" + mImgName, "Audit/" + mImgName) {
                            @Override
                            public void onError() {
                                // A second failed copy shows an error message.
                                new OSS().new Copy("Temp/" + mImgName, "Audit/" + mImgName) {
                                    @Override
                                    public void onError() {
                                        GroupEnterpriseAuthActivity.this.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                Toast.show(App.getContext(), "图片保存失败");
                                            }
                                        });
                                    }
                                };
                            }
                        };

                        // Sends a SystemMessageRefresh broadcast with App.BroadcastKey before
                        // closing.
                        new Broadcast(GroupEnterpriseAuthActivity.this, "SystemMessageRefresh").send(App.BroadcastKey, null);
                        finish();
                    } else {
                        // Any other code shows the server's msg and leaves the form as it is for
                        // another try.
                        Toast.show(App.getContext(), object.get("msg").toString());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(int code) {
                mLoading.hide();
                GroupEnterpriseAuthActivity.this.onError(code);
            }
        };

        JSONObject info = new JSONObject();
        try {
            info.put("tid", getIntent().getExtras().getString("Tid"));
            // img names the Audit/ path, where the photo only lands after the server accepts this
            // request and a copy succeeds.
            info.put("img", "Audit/" + mImgName);
            info.put("cname", etName.getText().toString());
            info.put("addr", etAddress.getText().toString());
            info.put("uname", etContactName.getText().toString());
            info.put("ceoname", etLegalPersonName.getText().toString());
            info.put("orgcode", etBusinessNum.getText().toString());
            info.put("uphone", etPhone.getText().toString());
            info.put("desc", etIntroduce.getText().toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // App.parameterInfo wraps the body, which is posted to API.TeamauthSubmitAuth as POST in
        // UTF-8.
        task.toString(API.TeamauthSubmitAuth, App.parameterInfo(info), null, "POST", "UTF-8", 0);
    }
}
