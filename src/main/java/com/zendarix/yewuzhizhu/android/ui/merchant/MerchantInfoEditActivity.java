/*
 * Android screen for editing a merchant's profile: name, sex, email, industry, company URL and
 * description, and avatar, with company name and address shown read-only. On a fresh start it
 * loads the current values from the server. After recreation it restores them from the saved
 * Bundle instead. Text watchers and menu callbacks copy each widget's value into the matching m*
 * string, and mEdit is set only once mLoadData is true. A picked avatar is uploaded at once under
 * "Temp/". The save posts all m* strings, then copies the avatar to "UserHeads/", updates
 * UserInfo, sends refresh broadcasts and finishes.
 */
package com.zendarix.yewuzhizhu.android.ui.merchant;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zendarix.yewuzhizhu.android.API;
import com.zendarix.yewuzhizhu.android.App;
import com.zendarix.yewuzhizhu.android.R;
import com.zendarix.yewuzhizhu.android.config.IndustryInfo;
import com.zendarix.yewuzhizhu.android.config.UserInfo;
import com.zendarix.yewuzhizhu.android.ui.BaseActivity;
import com.zendarix.yewuzhizhu.android.ui.menu.PhotoMenu;
import com.zendarix.yewuzhizhu.android.ui.menu.SelectMenu;
import com.zendarix.yewuzhizhu.android.ui.menu.SelectSexMenu;
import com.zendarix.yewuzhizhu.android.ui.redEnvelope.SystemRedEnvelopeActivity;
import com.zendarix.yewuzhizhu.android.util.Dialog;
import com.zendarix.yewuzhizhu.android.util.Loading;
import com.zendarix.yewuzhizhu.android.util.OSS;
import com.zendarix.yewuzhizhu.android.util.OnLineTask;
import com.zendarix.yewuzhizhu.android.util.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

import root.Bitmap;
import root.Broadcast;
import root.view.ImageView;

import task.HttpTask;
import task.TimerTask;

import util.MD5;
import util.StringUtil;

import view.FrameView;

/**
 * 个人信息-编辑个人信息
 */
public class MerchantInfoEditActivity extends BaseActivity {
    private View vBack, vTopSubmit;
    private RelativeLayout rlPortrait;
    private ImageView imgvPortrait;
    private FrameView fvLoading;
    private PhotoMenu mPhotoMenu;
    private SelectMenu mSelectIndustryMenu;
    private SelectSexMenu mSelectSexMenu;
    private EditText etName, etMail, etCompanyUrl, etCompanyExplain;
    private TextView textvSex, textvIndustryName, textvCompanyName, textvCompanyAddress, textvCompanyImg;
    /**
     * Mirrors of the widget contents that the save request sends. mImgName holds either the
     * server's old_img or, after a new pick, a generated name used as both the Temp and UserHeads
     * key.
     */
    private String mName = "", mSex = "", mMail = "", mCompanyName = "", mCompanyAddress = "", mCompanyUrl = "", mCompanyExplain = "", mImgPath = "", mImgName = "";
    private String mIndustryName = "", mIndustryId = "";
    /**
     * mUpImg marks that a new avatar was picked and chooses the tximg prefix and the OSS copy.
     * mUploadImg is true while an upload runs and blocks saving. mLoadData turns true once server
     * data is applied, so the setText calls made while loading do not count as edits. mEdit
     * triggers the exit confirmation. mUpImgError is true while the upload-error dialog is
     * pending.
     */
    private boolean mUpImgError = false, mUpImg = false, mUploadImg = false, mLoadData = false, mEdit = false;

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        // mUploadImg is not saved, so an upload still in progress is not resumed after
        // recreation.
        savedInstanceState.putString("mName", mName);
        savedInstanceState.putString("mSex", mSex);
        savedInstanceState.putString("mMail", mMail);
        savedInstanceState.putString("mCompanyName", mCompanyName);
        savedInstanceState.putString("mCompanyAddress", mCompanyAddress);
        savedInstanceState.putString("mCompanyUrl", mCompanyUrl);
        savedInstanceState.putString("mCompanyExplain", mCompanyExplain);
        savedInstanceState.putString("mImgPath", mImgPath);
        savedInstanceState.putString("mImgName", mImgName);
        savedInstanceState.putString("mIndustryName", mIndustryName);
        savedInstanceState.putString("mIndustryId", mIndustryId);
        savedInstanceState.putBoolean("mUpImgError", mUpImgError);
        savedInstanceState.putBoolean("mEdit", mEdit);
        savedInstanceState.putBoolean("mUpImg", mUpImg);
        savedInstanceState.putBoolean("mLoadData", mLoadData);
        // The current avatar URL is stored so initData can download the server avatar again when
        // no local image was chosen.
        savedInstanceState.putString("imgvPortraitUrl", imgvPortrait.getUrl());
        savedInstanceState.putString("mPath", mPath);
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public String getBaseAction() {
        return "MerchantInfoEditActivity";
    }

    @Override
    public void onCreate(Bundle savedInstanceState, String tag) {
        setContentView(R.layout.activity_merchant_info_edit);
    }

    @Override
    public void onDestroy(String tag) {

    }

    @Override
    public void onClick(View view, String tag) {
        // Every click first closes all three menus, so at most one menu is open afterwards. The
        // null checks are needed because the menus are built 300 ms after initView.
        if (mSelectIndustryMenu != null) mSelectIndustryMenu.hide();
        if (mSelectSexMenu != null) mSelectSexMenu.hide();
        if (mPhotoMenu != null) mPhotoMenu.hide();
        if (view == vBack) {
            // Leaves at once if nothing was edited; otherwise asks for confirmation.
            if (mEdit) {
                initExit();
            } else {
                finish();
            }
        } else if (mSelectSexMenu != null && view == textvSex) {
            hideKeyBoard();
            mSelectSexMenu.show();
        } else if (mSelectIndustryMenu != null && view == textvIndustryName) {
            hideKeyBoard();
            mSelectIndustryMenu.show(mIndustryId, mIndustryName);
        } else if (view == vTopSubmit) {
            // A name is required. mName is kept in step with etName by its text watcher.
            if (mName.length() == 0) {
                Toast.show(App.getContext(), getString(R.string.info_edit_01));
            } else if (mUploadImg) {
                Toast.show(App.getContext(), getString(R.string.up_img_error_02));
            } else {
                if (mMail.length() != 0) {
                    Pattern pattern = Pattern.compile("^([a-zA-Z0-9_.+-])+@([a-zA-Z0-9_-])+(\\.([a-zA-Z0-9_-])+)+$");
                    Matcher matcher = pattern.matcher(mMail);
                    if (!matcher.matches()) {
                        Toast.show(App.getContext(), getString(R.string.info_edit_02));
                        return;
                    }
                }
                new OnLineTask() {
                    @Override
                    public void onStart() {
                        // showLock makes onBackPressed ignore back until saveBasicInfoTask's
                        // callbacks call hide().
                        mLoading.showLock();
                    }

                    @Override
                    public void onLine() {
                        saveBasicInfoTask();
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
        } else if (mPhotoMenu != null && view == rlPortrait && !mUploadImg) {
            hideKeyBoard();
            // mPath is the value initData passed to initPhotographResult, and it is kept across
            // recreation.
            mPhotoMenu.show(true, new String[]{mPath});
        } else if (view == textvCompanyImg) {
            startActivity(new Intent(App.getContext(), CompanyPhotoActivity.class));
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes the topmost layer first, in this order: menus, then the dialog, then the
        // locked loading state. Only after that does it leave or confirm leaving.
        if (mSelectIndustryMenu != null && mSelectIndustryMenu.isShow()) {
            mSelectIndustryMenu.hide();
        } else if (mSelectSexMenu != null && mSelectSexMenu.isShow()) {
            mSelectSexMenu.hide();
        } else if (mPhotoMenu != null && mPhotoMenu.isShow()) {
            mPhotoMenu.hide();
        } else if (mDialog != null && mDialog.isShow()) {
            // While the upload-error dialog is pending, back does nothing, so the user must choose
            // cancel or retry.
            if (!mUpImgError) mDialog.hide();
        } else if (mLoading != null && mLoading.getLockState()) {
            // loading is locked: ignore back
        } else {
            if (mEdit) {
                initExit();
            } else {
                super.onBackPressed();
            }
        }
    }

    @Override
    public void initView() {
        vTopSubmit = getTopSubmitView("保存");
        vTopSubmit.setVisibility(View.VISIBLE);
        vTopSubmit.setOnClickListener(this);
        vBack = getTopBackView();
        vBack.setOnClickListener(this);
        rlPortrait = (RelativeLayout) findViewById(R.id.rl_portrait);
        rlPortrait.setOnClickListener(this);
        imgvPortrait = (ImageView) findViewById(R.id.imgv_portrait);
        // Shows the default avatar as a 60 dp round bitmap until a real one loads.
        imgvPortrait.setImageBitmap(Bitmap.getRoundBitmap(Bitmap.drawableToBitmap(this, R.drawable.portrait), App.DensityUtil.dip2px(60)));
        imgvPortrait.setOnTouchClickListener(new ImageView.OnTouchClickListener() {
            @Override
            public void onDown(ImageView imageView) {

            }

            @Override
            public void onClick(ImageView imageView) {
                // Tapping the image goes through rlPortrait, so the same upload guard in onClick
                // applies.
                rlPortrait.performClick();
            }
        });
        fvLoading = (FrameView) findViewById(R.id.fv_loading);
        fvLoading.play(App.LoadingImgId, 0);
        etName = (EditText) findViewById(R.id.et_name);
        setTextWatcher(etName, true, 10, true, new OnTextChangedListener() {
            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // Text set during getBasicInfoTask arrives before mLoadData is true, so only later
                // typing marks the form edited.
                if (mLoadData) mEdit = true;
                mName = charSequence.toString();
            }
        });
        etName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                // On gaining focus with text present, the cursor is moved to the end by a one-shot
                // TimerTask with a 10 ms delay instead of within the focus callback.
                if (b && etName.getText().toString().length() >= 1) {
                    new TimerTask(10, 1) {
                        @Override
                        public void onTime() {
                            etName.setSelection(etName.getText().toString().length());
                        }
                    };
                }
            }
        });
        etMail = (EditText) findViewById(R.id.et_mail);
        setTextWatcher(etMail, false, 50, true, new OnTextChangedListener() {
            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                if (mLoadData) mEdit = true;
                mMail = charSequence.toString();
            }
        });
        etMail.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b && etMail.getText().toString().length() >= 1) {
                    new TimerTask(10, 1) {
                        @Override
                        public void onTime() {
                            etMail.setSelection(etMail.getText().toString().length());
                        }
                    };
                }
            }
        });
        textvCompanyName = (TextView) findViewById(R.id.textv_company_name);
        textvCompanyAddress = (TextView) findViewById(R.id.textv_company_address);
        textvCompanyImg = (TextView) findViewById(R.id.textv_company_img);
        textvCompanyImg.setOnClickListener(this);
        etCompanyUrl = (EditText) findViewById(R.id.et_company_url);
        setTextWatcher(etCompanyUrl, false, 50, true, new OnTextChangedListener() {
            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                if (mLoadData) mEdit = true;
                mCompanyUrl = charSequence.toString();
            }
        });
        etCompanyUrl.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b && etCompanyUrl.getText().toString().length() >= 1) {
                    new TimerTask(10, 1) {
                        @Override
                        public void onTime() {
                            etCompanyUrl.setSelection(etCompanyUrl.getText().toString().length());
                        }
                    };
                }
            }
        });
        final TextView textvCount = (TextView) findViewById(R.id.textv_count);
        etCompanyExplain = (EditText) findViewById(R.id.et_company_explain);
        setTextWatcher(etCompanyExplain, false, 400, true, new OnTextChangedListener() {
            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                if (mLoadData) mEdit = true;
                mCompanyExplain = charSequence.toString();
                // The counter shows (800 minus StringUtil.getChinaLength of the text) / 2 with
                // integer division. A reported length of 20 shows 390, and 21 shows 389.
                textvCount.setText(String.valueOf((800 - StringUtil.getChinaLength(charSequence.toString())) / 2));
            }
        });
        textvSex = (TextView) findViewById(R.id.textv_sex);
        textvSex.setOnClickListener(this);
        textvIndustryName = (TextView) findViewById(R.id.textv_industry_name);
        textvIndustryName.setOnClickListener(this);
        mLoading = new Loading(this);
        mLoading.setPadding(App.DensityUtil.dip2px(48), 0);
        // All three menus are created in this one-shot timer 300 ms after initView. Until then,
        // taps on sex, industry or the avatar are ignored by the null checks.
        new TimerTask(300, 1) {
            @Override
            public void onTime() {
                mPhotoMenu = new PhotoMenu(MerchantInfoEditActivity.this);
                mSelectSexMenu = new SelectSexMenu(MerchantInfoEditActivity.this) {
                    @Override
                    public void onSelect(String sex) {
                        if (mLoadData) mEdit = true;
                        textvSex.setText(sex);
                        mSex = sex;
                    }
                };
                // The industry menu exists only if IndustryInfo.read() succeeds; otherwise tapping
                // the industry field never opens anything.
                if (IndustryInfo.read()) {
                    // The new list holds the same maps as IndustryInfo.mIndustry, but in a
                    // separate list container.
                    ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
                    for (HashMap<String, String> mapTemp : IndustryInfo.mIndustry) {
                        list.add(mapTemp);
                    }
                    mSelectIndustryMenu = new SelectMenu(MerchantInfoEditActivity.this, list, "选择行业", false) {
                        @Override
                        public void onSelect(String id, String name) {
                            // Besides the stored id and name, the label is refreshed. hyid in the
                            // save request comes from mIndustryId.
                            if (mLoadData) mEdit = true;
                            mIndustryId = id;
                            mIndustryName = name;
                            textvIndustryName.setText(mIndustryName);
                        }

                        @Override
                        public void onHide() {

                        }
                    };
                }
            }
        };
        setTopTitle("编辑资料");
        clickHideKeyBoard();
    }

    @Override
    public void initData() {
        // A non-null saved state means recreation: values come from the Bundle and no server
        // request is made.
        if (mSavedInstanceState != null) {
            // The saved mPath is reused so a photo result still arrives at the same path after
            // recreation.
            initPhotographResult(true, mSavedInstanceState.getString("mPath"));
            mName = mSavedInstanceState.getString("mName");
            mSex = mSavedInstanceState.getString("mSex");
            textvSex.setText(mSex);
            mMail = mSavedInstanceState.getString("mMail");
            mCompanyUrl = mSavedInstanceState.getString("mCompanyUrl");
            mCompanyExplain = mSavedInstanceState.getString("mCompanyExplain");
            mImgPath = mSavedInstanceState.getString("mImgPath");
            mImgName = mSavedInstanceState.getString("mImgName");
            mIndustryName = mSavedInstanceState.getString("mIndustryName");
            textvIndustryName.setText(mIndustryName);
            // Company name and address are read-only TextViews, so they are restored here
            // directly.
            mCompanyName = mSavedInstanceState.getString("mCompanyName");
            textvCompanyName.setText(mCompanyName);
            mCompanyAddress = mSavedInstanceState.getString("mCompanyAddress");
            textvCompanyAddress.setText(mCompanyAddress);
            mIndustryId = mSavedInstanceState.getString("mIndustryId");
            mUpImgError = mSavedInstanceState.getBoolean("mUpImgError");
            mUpImg = mSavedInstanceState.getBoolean("mUpImg");
            mLoadData = mSavedInstanceState.getBoolean("mLoadData");
            // If an upload had failed, the picked image is dropped and the avatar is left as
            // initView set it.
            if (mUpImgError) {
                mUpImgError = false;
                mUpImg = false;
                mImgPath = "";
                mImgName = "";
            } else if (mImgName.length() == 0 || mImgPath.length() == 0) {
                if (mSavedInstanceState.getString("imgvPortraitUrl") != null) {
                    imgvPortrait.setUrl(mSavedInstanceState.getString("imgvPortraitUrl"));
                    imgvPortrait.setDiameter(App.DensityUtil.dip2px(60));
                    imgvPortrait.setCacheDir(App.CacheDir);
                    imgvPortrait.download();
                }
            } else {
                imgvPortrait.setPath(mImgPath);
                imgvPortrait.setDiameter(App.DensityUtil.dip2px(60));
                imgvPortrait.load();
            }
            // mEdit is restored last, after the restoring setText calls above.
            mEdit = mSavedInstanceState.getBoolean("mEdit");
        } else {
            // On a fresh start, mPath is a new timestamped file under App.CacheUPDir. The loading
            // view stays up until getBasicInfoTask's callbacks hide it.
            initPhotographResult(true, App.CacheUPDir + "/" + System.currentTimeMillis());
            mLoading.showLoad();
            getBasicInfoTask();
        }
    }

    /**
     * Receives picked image paths and uses only the first. The retry button in initUpImgError
     * calls it as well.
     */
    @Override
    public void getImgResult(String[] pathArray) {
        mUpImg = true;
        if (mLoadData) mEdit = true;
        mImgPath = pathArray[0];
        // A fresh name each time: MD5 of "Portrait" plus the current millis plus a random 0–999. A
        // retry therefore uploads under a new key.
        mImgName = MD5.get("Portrait" + System.currentTimeMillis() + (int) (Math.random() * 1000));
        imgvPortrait.setPath(mImgPath);
        imgvPortrait.setDiameter(App.DensityUtil.dip2px(60));
        imgvPortrait.load();
        // The avatar is dimmed to 0.1 alpha with the spinner shown until the upload reports back.
        imgvPortrait.animate().alpha(0.1f).setDuration(0).start();
        fvLoading.setVisibility(View.VISIBLE);
        mUploadImg = true;
        // The upload goes only to the Temp area. saveBasicInfoTask copies it to UserHeads after a
        // successful save.
        UploadImg(mImgPath, "Temp/" + mImgName);
    }

    /**
     * Both callbacks do their view changes through runOnUiThread.
     */
    private void UploadImg(String Path, String OSSPath) {
        new OSS().new Upload(Path, OSSPath) {
            @Override
            public void onSuccess(String path) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // On success the save button is unblocked and the avatar returns to full
                        // opacity.
                        mUploadImg = false;
                        fvLoading.setVisibility(View.GONE);
                        imgvPortrait.animate().alpha(1).setDuration(0).start();
                    }
                });
            }

            @Override
            public void onError() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // mUploadImg stays true here, so saving remains blocked until the dialog's
                        // cancel or a successful retry.
                        fvLoading.setVisibility(View.GONE);
                        initUpImgError();
                        // The error dialog appears 500 ms after the spinner is hidden.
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
     * Sets up the shared mDialog for an upload failure, and touching outside does not close it.
     * Cancel discards the picked image and restores the default avatar. Upload retries with the
     * same local file.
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
                mUpImgError = false;
                mImgPath = "";
                mImgName = "";
                mUpImg = false;
                mUploadImg = false;
                // Cancel clears every upload flag, so the next save sends an empty tximg path base
                // and no copy runs.
                fvLoading.setVisibility(View.GONE);
                imgvPortrait.setImageBitmap(Bitmap.getRoundBitmap(Bitmap.drawableToBitmap(MerchantInfoEditActivity.this, R.drawable.portrait), App.DensityUtil.dip2px(60)));
                imgvPortrait.animate().alpha(1).setDuration(0).start();
                mDialog.hide();
            }

            @Override
            public void onClickRight() {
                // mUpImgError is cleared before the network check. When offline the dialog stays
                // open, but back can now close it.
                mUpImgError = false;
                if (App.NetworkUtil.isActiveNetwork()) {
                    // Retrying calls getImgResult, which sets a new mImgName and mUploadImg again
                    // before hiding the dialog.
                    getImgResult(new String[]{mImgPath});
                    mDialog.hide();
                } else {
                    Toast.show(App.getContext(), getString(R.string.network_error));
                }
            }
        });
    }

    /**
     * Reconfigures the shared mDialog as an exit confirmation that touching outside may dismiss.
     * Only the right button finishes the activity.
     */
    private void initExit() {
        mDialog.setTitle("编辑资料");
        mDialog.setContent("确定要退出编辑资料？");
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
        hideKeyBoard();
        mDialog.show();
    }

    // 个人信息-获取
    public final void getBasicInfoTask() {
        new HttpTask(this) {
            @Override
            public void onSucceed(Object object) {
                mLoading.hide();
                try {
                    JSONObject mJSONObject = new JSONObject(StringUtil.unicode2string((String) object));
                    App.log("个人信息：" + mJSONObject.toString());
                    if (mJSONObject.get("code").toString().trim().equals("200")) {
                        // old_img is kept as mImgName, so a save without a new avatar sends it
                        // back unchanged as tximg.
                        mImgName = mJSONObject.getJSONObject("result").getString("old_img");
                        // The fixed suffix is appended to the server's avatar URL before download.
                        imgvPortrait.setUrl(mJSONObject.getJSONObject("result").getString("member_avatar") + "@2o_0l_120w_80q");
                        imgvPortrait.setDiameter(App.DensityUtil.dip2px(60));
                        imgvPortrait.setCacheDir(App.CacheDir);
                        imgvPortrait.download();
                        etName.setText(mName = mJSONObject.getJSONObject("result").getString("member_truename"));
                        etMail.setText(mMail = mJSONObject.getJSONObject("result").getString("member_email"));
                        textvCompanyName.setText(mCompanyName = mJSONObject.getJSONObject("result").getString("member_comname"));
                        textvCompanyAddress.setText(mCompanyAddress = mJSONObject.getJSONObject("result").getString("member_comaddr"));
                        etCompanyUrl.setText(mCompanyUrl = mJSONObject.getJSONObject("result").getString("member_comurl"));
                        etCompanyExplain.setText(mCompanyExplain = mJSONObject.getJSONObject("result").getString("member_brief"));
                        // "1" maps to 男 and "2" to 女. Any other value leaves mSex and the label as
                        // they were.
                        if (mJSONObject.getJSONObject("result").getString("member_sex").equals("1")) {
                            textvSex.setText(mSex = "男");
                        } else if (mJSONObject.getJSONObject("result").getString("member_sex").equals("2")) {
                            textvSex.setText(mSex = "女");
                        }
                        mIndustryName = mJSONObject.getJSONObject("result").getString("member_class_name");
                        mIndustryId = mJSONObject.getJSONObject("result").getString("member_class_id");
                        textvIndustryName.setText(mIndustryName);
                        // Set after all setText calls, so the watchers fired by them did not set
                        // mEdit.
                        mLoadData = true;
                    } else {
                        Toast.show(App.getContext(), mJSONObject.get("msg").toString());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(int i) {
                mLoading.hide();
                // Network errors go to the activity's own onError(int) after the loading lock is
                // released.
                MerchantInfoEditActivity.this.onError(i);
            }
        }.toString(API.GetBasicInfo, App.parameterInfo(new JSONObject()), null, "POST", "UTF-8", 0);
    }

    // 个人信息-保存
    public final void saveBasicInfoTask() {
        new HttpTask(this) {
            @Override
            public void onSucceed(Object object) {
                mLoading.hide();
                try {
                    JSONObject mJSONObject = new JSONObject(StringUtil.unicode2string((String) object));
                    App.log("保存个人信息：" + mJSONObject.toString());
                    if (mJSONObject.get("code").toString().trim().equals("200")) {
                        // The upload only went to "Temp/". The copy to "UserHeads/" runs only
                        // after the server accepted the save. A failed copy is attempted once
                        // more, and a second failure shows an error message.
                        if (mUpImg && mImgName.length() != 0) {
                            new OSS().new Copy("Temp/" + mImgName, "UserHeads/" + mImgName) {
                                @Override
                                public void onError() {
                                    new OSS().new Copy("Temp/" + mImgName, "UserHeads/" + mImgName) {
                                        @Override
                                        public void onError() {
                                            runOnUiThread(new Runnable() {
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
                        // Cached user name and avatar are updated only if UserInfo.read()
                        // succeeds. MeRefresh is then broadcast after a one-shot 1 s delay.
                        if (UserInfo.read()) {
                            UserInfo.mName = mJSONObject.getJSONObject("result").getString("uname");
                            UserInfo.mImgUrl = mJSONObject.getJSONObject("result").getString("tximg");
                            UserInfo.save();
                            new TimerTask(1000, 1) {
                                @Override
                                public void onTime() {
                                    new Broadcast(MerchantInfoEditActivity.this, "MeRefresh").send(App.BroadcastKey, null);
                                }
                            };
                        }
                        // RefreshTask is broadcast on every successful save, whether or not
                        // UserInfo was read.
                        new Broadcast(MerchantInfoEditActivity.this, "RefreshTask").send(App.BroadcastKey, null);
                        Toast.show(App.getContext(), getString(R.string.save_info));
                        finish();
                        // When hb_status is "1", SystemRedEnvelopeActivity starts with hb_desc as
                        // "Content" and hb_type as "Type".
                        if (mJSONObject.getJSONObject("result").getString("hb_status").equals("1")) {
                            startActivity(new Intent(App.getContext(), SystemRedEnvelopeActivity.class).putExtra("Content", mJSONObject.getJSONObject("result").getString("hb_desc")).putExtra("Type", mJSONObject.getJSONObject("result").getString("hb_type")));
                        }
                    } else {
                        Toast.show(App.getContext(), mJSONObject.get("msg").toString());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(int i) {
                mLoading.hide();
                MerchantInfoEditActivity.this.onError(i);
            }
        }.toString(API.SaveBasicInfo, App.parameterInfo(new JSONObject() {
            {
                try {
                    // With a new avatar, tximg is the UserHeads key the copy will create;
                    // otherwise it is old_img as received.
                    if (mUpImg) {
                        put("tximg", "UserHeads/" + mImgName);
                    } else {
                        put("tximg", mImgName);
                    }
                    put("uname", mName);
                    // Only 男 sends "1". Any other value, including an empty mSex, sends "2".
                    if (mSex.equals("男")) {
                        put("sex", "1");
                    } else {
                        put("sex", "2");
                    }
                    put("email", mMail);
                    put("hyid", mIndustryId);
                    put("brief", mCompanyExplain);
                    put("weburl", mCompanyUrl);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }), null, "POST", "UTF-8", 0);
    }
}
