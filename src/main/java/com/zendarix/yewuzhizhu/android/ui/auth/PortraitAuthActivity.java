/*
 * Drives a real-name verification screen where the user fills three photo slots and four text
 * fields, then sends them in one POST request. Each slot is filled by launching
 * PortraitAuthActionActivity, and the image it returns is uploaded to an OSS Temp/ folder while a
 * loading animation plays. mUploadImg and mMode track the single upload that may run at a time.
 * Every change to a slot or field calls initSubmit, which enables the top submit button only when
 * all inputs pass its checks. A failed upload opens a retry dialog that replays the stored result
 * intent; a successful submission copies the photos from Temp/ to Audit/, updates cached user
 * state, broadcasts refreshes and closes the screen.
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
import com.zendarix.yewuzhizhu.android.config.UserInfo;
import com.zendarix.yewuzhizhu.android.ui.BaseActivity;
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

import util.StringUtil;
import util.TouchListenerUtil;

import view.FrameView;
import view.ImageView;

public class PortraitAuthActivity extends BaseActivity {
    private  View vBack;
    private ImageView imgvActionAuth, imgvActionAuthBg, imgvIdCard0, imgvIdCard0Bg, imgvIdCard1, imgvIdCard1Bg;
    private EditText etName, etAddress, etIdCard, etPhone;
    private TextView textvTopSubmit;
    private FrameView fvActionAuth, fvIdCard0, fvIdCard1;

    /**
     * Id taken from the slot-1 result extras and sent as "dzid" on submit; it stays empty until
     * slot 1 has returned a result.
     */
    private String mId = "";
    /**
     * Slot arrays indexed 0 to 2 for modes 1 to 3: a local file path used to show the image, and
     * the uploaded object name. A non-null name means the slot is filled, which initSubmit, exit
     * and initData all test.
     */
    private String[] mImgPath = new String[3];
    private String[] mImgName = new String[3];
    /**
     * Slot of the most recent picker result. The upload callbacks, the error dialog and the
     * restore logic all read it to know which slot they act on.
     */
    private int mMode;
    /**
     * mUploadImg is true from a picker result until that upload succeeds or its error dialog is
     * cancelled. mUpImgError is true while the upload-error dialog is waiting for an answer.
     */
    private boolean mUploadImg = false, mUpImgError = false;
    /**
     * Last intent delivered to onActivityResult, kept so the retry button can replay the same
     * upload.
     */
    private Intent mResultData;

    /**
     * Tag string handed to BaseActivity, which passes it back to the lifecycle hooks as
     * BaseAction.
     */
    @Override
    public String getBaseAction() {
        return "PortraitAuthActivity";
    }

    @Override
    public void onCreate(Bundle savedInstanceState, String BaseAction) {
        setContentView(R.layout.activity_portrait_auth);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Stored before the result-code check, so every result, cancelled ones included, replaces
        // the intent the retry button replays.
        mResultData = data;
        super.onActivityResult(requestCode, resultCode, data);
        // 19228: result code returned with a picked image
        if(resultCode  == 19228){
            // The picker returns the slot as lowercase "mode", while onClick sends it as "Mode".
            // For example, mode 2 fills index 1 and uploads to "Temp/" plus that name.
            mMode = data.getExtras().getInt("mode");
            switch (mMode){
                case 1:
                    fvActionAuth.setVisibility(View.VISIBLE);
                    fvActionAuth.play(App.LoadingImgId, 0);
                    mImgPath[0] = data.getExtras().getString("path");
                    mImgName[0] = data.getExtras().getString("name");
                    mId = data.getExtras().getString("id");
                    // Set before the upload starts so onClick refuses new picks and initSubmit
                    // keeps the button disabled until a callback clears it.
                    mUploadImg = true;
                    imgvActionAuthBg.setVisibility(View.VISIBLE);
                    UploadImg(mImgPath[0], "Temp/".concat(mImgName[0]));
                    break; 
                case 2:
                    fvIdCard0.setVisibility(View.VISIBLE);
                    fvIdCard0.play(App.LoadingImgId, 0);
                    mImgPath[1] = data.getExtras().getString("path");
                    mImgName[1] = data.getExtras().getString("name");
                    mUploadImg = true;
                    imgvIdCard0Bg.setVisibility(View.VISIBLE);
                    UploadImg(mImgPath[1], "Temp/".concat(mImgName[1]));
                    break;
                case 3:
                    fvIdCard1.setVisibility(View.VISIBLE);
                    fvIdCard1.play(App.LoadingImgId, 0);
                    mImgPath[2] = data.getExtras().getString("path");
                    mImgName[2] = data.getExtras().getString("name");
                    mUploadImg = true;
                    imgvIdCard1Bg.setVisibility(View.VISIBLE);
                    UploadImg(mImgPath[2], "Temp/".concat(mImgName[2]));
                    break;
            }
            // Runs after the switch so the button is re-evaluated; with mUploadImg now true it is
            // always dimmed.
            initSubmit();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // mUploadImg is saved so that a slot whose upload was still running is dropped after
        // recreation; no upload then counts as running and photos can be picked again.
        outState.putBoolean("mUploadImg", mUploadImg);
        outState.putStringArray("mImgPath", mImgPath);
        outState.putStringArray("mImgName", mImgName);
        outState.putBoolean("mUpImgError", mUpImgError);
        outState.putString("mId", mId);
        outState.putInt("mMode", mMode);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroy(String BaseAction) {
    }


    @Override
    public void onClick(View v, String BaseAction) {
        if (v == vBack) {
            exit();
            return;
        }
        if (v == imgvActionAuth) {
            hideKeyBoard();
            // Only one upload may run at a time, because the callbacks pick their slot from the
            // shared mMode; a second pick would redirect them.
            if (mUploadImg) {
                Toast.show(App.getContext(), getString(R.string.up_img_error_03));
                return;
            }
            // All three slots use request code 1 and are told apart only by the Mode extra, which
            // comes back as "mode".
            startActivityForResult((new Intent(App.getContext(), PortraitAuthActionActivity.class)).putExtra("Mode", 1), 1);
            return;
        }
        if (v == imgvIdCard0) {
            hideKeyBoard();
            if (mUploadImg) {
                Toast.show(App.getContext(), getString(R.string.up_img_error_03));
                return;
            }
            startActivityForResult((new Intent(App.getContext(), PortraitAuthActionActivity.class)).putExtra("Mode", 2), 1);
            return;
        }
        if (v == imgvIdCard1) {
            hideKeyBoard();
            if (mUploadImg) {
                Toast.show(App.getContext(), getString(R.string.up_img_error_03));
                return;
            }
            startActivityForResult((new Intent(App.getContext(), PortraitAuthActionActivity.class)).putExtra("Mode", 3), 1);
            return;
        }
        if (v == textvTopSubmit) {
            // OnLineTask decides between onLine and onOffline. The locking loading overlay shown
            // in onStart also makes onBackPressed ignore the back key until a callback hides it.
            new OnLineTask() {
                @Override
                public void onStart() {
                    mLoading.showLock();
                }

                @Override
                public void onLine() {
                    submitPersonAuthTask();
                }

                @Override
                public void onOffline() {
                    mLoading.hide();
                }

                @Override
                public void onError() {
                    mLoading.hide();
                }
            }.start(PortraitAuthActivity.this);
        }
    }

    @Override
    public void onBackPressed() {
        // While the locked loading overlay is up, back does nothing. Otherwise an open dialog is
        // closed first, and only a second press reaches exit.
        if (!mLoading.getLockState()) {
            if (mDialog.isShow()) {
                mDialog.hide();
                return;
            }
            exit();
        }
    }

    @Override
    public void initView() {
        mLoading = new Loading(this);

        vBack = getTopBackView();
        vBack.setOnClickListener(this);

        imgvActionAuth = (ImageView) findViewById(R.id.imgv_action_auth);
        imgvActionAuth.setOnClickListener(this);
        imgvActionAuthBg = (ImageView) findViewById(R.id.imgv_action_auth_bg);
        fvActionAuth = (FrameView) findViewById(R.id.fv_action_auth);
        fvActionAuth.setImageResource(R.drawable.add_green);

        imgvIdCard0 = (ImageView) findViewById(R.id.imgv_id_card_0);
        imgvIdCard0.setOnClickListener(this);
        imgvIdCard0Bg = (ImageView) findViewById(R.id.imgv_id_card_0_bg);
        fvIdCard0 = (FrameView) findViewById(R.id.fv_id_card_0);
        fvIdCard0.setImageResource(R.drawable.add_green);

        imgvIdCard1 = (ImageView) findViewById(R.id.imgv_id_card_1);
        imgvIdCard1.setOnClickListener(this);
        imgvIdCard1Bg = (ImageView) findViewById(R.id.imgv_id_card_1_bg);
        fvIdCard1 = (FrameView) findViewById(R.id.fv_id_card_1);
        fvIdCard1.setImageResource(R.drawable.add_green);

        etName = (EditText) findViewById(R.id.et_name);
        // Each of the four fields re-runs initSubmit on every edit, so the button state always
        // matches the current text.
        setTextWatcher(etName, false, 10, true, new OnTextChangedListener() {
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
        etIdCard = (EditText) findViewById(R.id.et_id_card);
        setTextWatcher(etIdCard, false, 18, false, new OnTextChangedListener() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                initSubmit();
            }
        });
        etPhone = (EditText) findViewById(R.id.et_phone);
        // Prefills the phone from cached user info when it can be read. A prefilled phone also
        // counts as entered text in exit, so leaving then asks for confirmation.
        if (UserInfo.read()) {
            etPhone.setText(UserInfo.mPhone);
        }
        setTextWatcher(etPhone, false, 11, false, new OnTextChangedListener() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                initSubmit();
            }
        });

        textvTopSubmit = (TextView) getTopSubmitView("提交");
        textvTopSubmit.setVisibility(View.VISIBLE);
        // Starts at half opacity to look disabled until initSubmit enables it.
        textvTopSubmit.animate().alpha(0.5f).setDuration(0).start();

        setTopTitle("实名认证");
        clickHideKeyBoard();
    }

    @Override
    public void initData() {
        // Runs only when restoring. If the activity was recreated while an upload was running or
        // the upload-error dialog was pending, that slot is dropped, since the upload cannot be resumed.
        if(mSavedInstanceState != null){
            mImgPath = mSavedInstanceState.getStringArray("mImgPath");
            mImgName = mSavedInstanceState.getStringArray("mImgName");
            mUpImgError = mSavedInstanceState.getBoolean("mUpImgError");
            mId = mSavedInstanceState.getString("mId");
            mMode = mSavedInstanceState.getInt("mMode");
            if(mUpImgError || mSavedInstanceState.getBoolean("mUploadImg")){
                mUpImgError = false;
                // Example: mMode 3 with an upload running at save time clears index 2, while slots
                // 1 and 2 keep their images if their names were set.
                mImgPath[mMode - 1] = null;
                mImgName[mMode - 1] = null;
            }
            // A restored slot gets the same final look as a successful upload: animation frame and
            // background hidden, and the image shown from its local path.
            if(mImgName[0] != null){
                fvActionAuth.setVisibility(View.GONE);
                imgvActionAuth.setImageBitmap(mImgPath[0], false, true, false);
                imgvActionAuthBg.setVisibility(View.GONE);
            }
            if(mImgName[1] != null){
                fvIdCard0.setVisibility(View.GONE);
                imgvIdCard0.setImageBitmap(mImgPath[1], false, true, false);
                imgvIdCard0Bg.setVisibility(View.GONE);
            }
            if(mImgName[2] != null){
                fvIdCard1.setVisibility(View.GONE);
                imgvIdCard1.setImageBitmap(mImgPath[2], false, true, false);
                imgvIdCard1Bg.setVisibility(View.GONE);
            }
            initSubmit();
        }
    }

    private void UploadImg(String Path, String OSSPath){
        // Starts the upload of the local file to the OSS key. Both callbacks switch to the UI
        // thread with runOnUiThread because they change views and shared fields.
        new OSS().new Upload(Path, OSSPath) {
            @Override
            public void onSuccess(String Path) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Cleared before the switch, so initSubmit at the end can enable the
                        // button if everything else is ready.
                        mUploadImg = false;
                        switch (mMode){
                            default: break;
                            case 1:
                                fvActionAuth.stop();
                                // The frame gets its add icon back before being hidden, so it is
                                // ready to play again for a later pick.
                                fvActionAuth.setImageResource(R.drawable.add_green);
                                fvActionAuth.setVisibility(View.GONE);
                                imgvActionAuth.setImageBitmap(mImgPath[0], false, true, false);
                                imgvActionAuthBg.setVisibility(View.GONE);
                                break;
                            case 2:
                                fvIdCard0.stop();
                                fvIdCard0.setImageResource(R.drawable.add_green);
                                fvIdCard0.setVisibility(View.GONE);
                                imgvIdCard0.setImageBitmap(mImgPath[1], false, true, false);
                                imgvIdCard0Bg.setVisibility(View.GONE);
                                break;
                            case 3:
                                fvIdCard1.stop();
                                fvIdCard1.setImageResource(R.drawable.add_green);
                                fvIdCard1.setVisibility(View.GONE);
                                imgvIdCard1.setImageBitmap(mImgPath[2], false, true, false);
                                imgvIdCard1Bg.setVisibility(View.GONE);
                                break;
                        }
                        initSubmit();
                    }
                });
            }

            @Override
            public void onError() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        switch (mMode){
                            case 1:
                                fvActionAuth.stop();
                                fvActionAuth.setImageResource(R.drawable.add_green);
                                break;
                            case 2:
                                fvIdCard0.stop();
                                fvIdCard0.setImageResource(R.drawable.add_green);
                                break;
                            case 3:
                                fvIdCard1.stop();
                                fvIdCard1.setImageResource(R.drawable.add_green);
                                break;
                        }
                        initUpImgError();
                        // The dialog is shown from a TimerTask callback instead of being shown
                        // straight away.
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
     * Reconfigures the shared mDialog, which exit also uses, as the upload-error prompt.
     * Touch-to-hide is off, so the user must choose cancel or upload.
     */
    private void initUpImgError(){
        mUpImgError = true;
        mDialog.setTitle("图片");
        mDialog.setContent(getString(R.string.up_img_error_01));
        mDialog.setClickTitle("取消", "上传");
        mDialog.setTouchHide(false);
        mDialog.setClickLeftOrRightListener(new Dialog.OnClickLeftOrRightListener() {
            @Override
            public void onClickLeft() {
                // Cancel drops the failed slot: it clears its path and name and unblocks picking,
                // so the slot counts as empty again.
                mUpImgError = false;
                mUploadImg = false;
                switch (mMode){
                    case 1:
                        mImgPath[0] = null;
                        mImgName[0] = null;
                        fvActionAuth.stop();
                        fvActionAuth.setImageResource(R.drawable.add_green);
                        break;
                    case 2:
                        mImgPath[1] = null;
                        mImgName[1] = null;
                        fvIdCard0.stop();
                        fvIdCard0.setImageResource(R.drawable.add_green);
                        break;
                    case 3:
                        mImgPath[2] = null;
                        mImgName[2] = null;
                        fvIdCard1.stop();
                        fvIdCard1.setImageResource(R.drawable.add_green);
                        break;
                }
                initSubmit();
                mDialog.hide();
            }

            @Override
            public void onClickRight() {
                mUpImgError = false;
                // Retry replays onActivityResult with code 19228 and the stored intent, which
                // re-reads the extras, restarts the animation and uploads again. When offline,
                // only a toast appears and the dialog stays open.
                if(App.NetworkUtil.isActiveNetwork()){
                    onActivityResult(0, 19228, mResultData);
                    mDialog.hide();
                } else {
                    Toast.show(App.getContext(), getString(R.string.network_error));
                }
                initSubmit();
            }
        });
    }

    private void exit(){
        hideKeyBoard();
        // Asks for confirmation whenever an upload is running, any slot has a name, or any of the
        // four fields has text. Otherwise the screen closes at once.
        if(mUploadImg || (!mUploadImg && (mImgName[0] != null || mImgName[1] != null || mImgName[2] != null)) || etName.getText().length() != 0 || etAddress.getText().length() != 0 || etIdCard.getText().length() != 0 || etPhone.getText().length() != 0){
            initExit();
            mDialog.show();
        } else {
            finish();
        }
    }

    /**
     * Enables submit only when no upload runs, all three slots have names, name and address are
     * non-empty, the id number has 15 or 18 characters, and the phone has 11 characters starting
     * with "1". Example: "13800000000" passes, while a 17-character id keeps it dimmed.
     */
    private void initSubmit(){
        String phone = etPhone.getText().toString(), idcard = etIdCard.getText().toString();
        // The substring call is reached only after the length-11 check succeeds, so it never runs
        // on an empty phone string.
        if(!mUploadImg && mImgName[0] != null && mImgName[1] != null && mImgName[2] != null && etName.getText().length() != 0 && etAddress.getText().length() != 0 && (idcard.length() == 18 || idcard.length() == 15) && phone.length() == 11 && phone.substring(0, 1).equals("1")){
            // When enabled, clicks go to onClick and the touch listener from the disabled state is
            // removed.
            textvTopSubmit.setOnClickListener(this);
            textvTopSubmit.setOnTouchListener(null);
            textvTopSubmit.animate().alpha(1.0f).setDuration(0).start();
        } else {
            // When disabled, a TouchListenerUtil is installed and the button is dimmed to half
            // opacity.
            textvTopSubmit.setOnTouchListener(new TouchListenerUtil());
            textvTopSubmit.animate().alpha(0.5f).setDuration(0).start();
        }
    }

    /**
     * Reconfigures the shared mDialog as the exit confirmation and replaces any listeners left
     * from the upload-error prompt.
     */
    private void initExit(){
        mDialog.setTitle("实名认证");
        mDialog.setContent("确定要退出实名认证？");
        mDialog.setClickTitle("取消", "退出");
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
     * Sends the form as a POST to API.SubmitPersonAuth. The img parameter already names the Audit/
     * keys, while the copies into Audit/ start only after the server returns code 200.
     */
    private void submitPersonAuthTask(){
        new HttpTask(PortraitAuthActivity.this) {
            @Override
            public void onSucceed(Object result) {
                mLoading.hide();
                try {
                    // The response text goes through StringUtil.unicode2string before JSON
                    // parsing. Any parse or key error lands in the catch, with the overlay already
                    // hidden.
                    JSONObject obj = new JSONObject(StringUtil.unicode2string((String) result));
                    App.log("提交实名认证信息：" + obj.toString());
                    // The server's msg is shown for every code, success or not.
                    Toast.show(App.getContext(), obj.get("msg").toString());
                    // Compared as trimmed text, so a numeric 200 and the string "200" both match.
                    if(obj.get("code").toString().trim().equals("200")){
                        // move the uploaded images from Temp/ to Audit/, retrying once on failure
                        for(int i = 0; i < mImgName.length; i++){
                            // A copy of i is needed because the anonymous Copy subclass can only
                            // capture a final local, and i changes as the loop goes on.
                            final int start = i;
                            // Each copy is started without waiting, so finish() can run before the
                            // photos reach Audit/. A failed copy is retried once from onError, and
                            // a second failure shows an error message.
                            new OSS().new Copy("Temp/" + mImgName[i], "Audit/" + mImgName[i]) {
                                @Override
                                public void onError() {
                                    new OSS().new Copy("Temp/" + mImgName[start], "Audit/" + mImgName[start]) {
                                        @Override
                                        public void onError() {
                                            PortraitAuthActivity.this.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    Toast.show(App.getContext(), "图片保存失败");
                                                }
                                            });
                                        }
                                    };
                                }
                            };
                        }
                        // Marks the cached auth state as "4" and tells the listening screen to
                        // refresh, but only when user info can be read.
                        if(UserInfo.read()) {
                            UserInfo.mAuth = "4";
                            UserInfo.save();
                            new Broadcast(PortraitAuthActivity.this, "MeRefresh").send(App.BroadcastKey, null);
                        }
                        // Sent on every successful submission, whether or not user info was read.
                        new Broadcast(PortraitAuthActivity.this, "SystemMessageRefresh").send(App.BroadcastKey, null);
                        finish();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(int e) {
                mLoading.hide();
                PortraitAuthActivity.this.onError(e);
            }
        }.toString(API.SubmitPersonAuth, App.parameterInfo(new JSONObject(){{
            try {
                // Example: names a.jpg, b.jpg and c.jpg give
                // "Audit/a.jpg,Audit/b.jpg,Audit/c.jpg", in slot order 1 to 3.
                put("img", "Audit/".concat(mImgName[0]).concat(",Audit/".concat(mImgName[1])).concat(",Audit/".concat(mImgName[2])));
                put("addr", etAddress.getText().toString());
                put("uname", etName.getText().toString());
                put("idcard", etIdCard.getText().toString());
                put("uphone", etPhone.getText().toString());
                put("dzid", mId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }}), null, "POST", "UTF-8", 0);
    }
}
