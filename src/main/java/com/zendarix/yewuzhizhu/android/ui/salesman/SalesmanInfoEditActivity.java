/*
 * Lets a salesman edit a profile form (name, mail, company, description, sex, industry, tags, work
 * years and portrait) and save it to the server. initView wires the inputs and builds the pop-up
 * menus after a 300 ms timer. initData then either restores the form from the saved Bundle or
 * loads it with getBasicInfoTask; that task sets mLoadData last, so only later user changes set
 * mEdit. A picked portrait is uploaded at once under a Temp/ key, and Save is refused while that
 * upload runs. saveBasicInfoTask posts the form and, on code "200", copies the portrait to
 * UserHeads/, updates UserInfo, sends refresh broadcasts and finishes.
 */
package com.zendarix.yewuzhizhu.android.ui.salesman;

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
import com.zendarix.yewuzhizhu.android.ui.TagActivity;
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

public class SalesmanInfoEditActivity extends BaseActivity {

    @Override
    public String getBaseAction() {
        return "SalesmanInfoEditActivity";
    }

    private View vBack;

    private View vTopSubmit;

    private RelativeLayout rlPortrait;

    private ImageView imgvPortrait;

    private EditText etName;

    /**
     * Mirror of etName's text, written by its text watcher, so onSaveInstanceState and
     * saveBasicInfoTask read the value without touching the view; mMail, mCompanyName and mExplain
     * work the same way for their inputs.
     */
    private String mName = "";

    private EditText etMail;

    private String mMail = "";

    private EditText etCompanyName;

    private String mCompanyName = "";

    private EditText etExplain;

    private String mExplain = "";

    private FrameView fvLoading;

    /**
     * Local file path of the portrait picked in this session; empty until a pick, and cleared
     * again when a failed upload is cancelled or discarded on restore.
     */
    private String mImgPath = "";

    /**
     * Image name sent to the server: the server's old_img after loading, or a fresh MD5 name after
     * a pick, used as the key tail for both "Temp/" and "UserHeads/".
     */
    private String mImgName = "";

    /**
     * True while the upload-failure dialog is set up; back then leaves the dialog open, and on
     * restore a true value discards the pending image.
     */
    private boolean mUpImgError = false;

    /**
     * Set when a portrait is picked here; it decides whether save sends "UserHeads/" plus mImgName
     * and whether the OSS copy runs after a successful save.
     */
    private boolean mUpImg = false;

    /**
     * True while an upload is running; Save and reopening the photo menu are refused until
     * onSuccess clears it. It is not written to the saved Bundle, so it is false after recreation.
     */
    private boolean mUploadImg = false;

    /**
     * Becomes true only at the end of a successful getBasicInfoTask; until then the setText calls
     * that fill the form fire the watchers without marking the form as edited.
     */
    private boolean mLoadData = false;

    /**
     * Unsaved-change flag; when true, back and the top back view open the initExit confirmation
     * instead of finishing.
     */
    private boolean mEdit = false;

    private PhotoMenu mPhotoMenu;

    private TextView textvSex;

    private SelectSexMenu mSelectSexMenu;

    /**
     * Holds the displayed sex label, not the server code; saveBasicInfoTask maps it to "1" or "2".
     */
    private String mSex = "";

    private TextView textvIndustryName;

    private SelectMenu mSelectIndustryMenu;

    private String mIndustryName = "";

    /**
     * Industry id sent as "hyid"; mIndustryName is only for display and for preselecting in the
     * menu.
     */
    private String mIndustryId = "";

    /**
     * Starts as an empty array, so the joining loops in initData and saveBasicInfoTask run zero
     * times when no tags exist.
     */
    private String[] mTag = new String[0];

    private TextView textvTag;

    private TextView textvWorkYears;

    private SelectMenu mSelectWorkYearsMenu;

    /**
     * Stores the chosen label text itself, which is both shown and sent as "wyear".
     */
    private String mWorkYears = "";

    private TextView textvWorkExp;

    /**
     * Request code used to start TagActivity and to recognise its result in onActivityResult.
     */
    private int TagActivityCode = 1988;

    @Override
    public void onCreate(Bundle savedInstanceState, String statusBarColor) {
        setContentView(R.layout.activity_salesman_info_edit);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Writes the form values and flags so initData can rebuild the screen after recreation;
        // mUploadImg and mLoadData are not saved and so come back false.
        outState.putString("mName", mName);
        outState.putString("mSex", mSex);
        outState.putString("mMail", mMail);
        outState.putString("mCompanyName", mCompanyName);
        outState.putString("mExplain", mExplain);
        outState.putString("mWorkYears", mWorkYears);
        outState.putString("mImgPath", mImgPath);
        outState.putString("mImgName", mImgName);
        outState.putString("mIndustryName", mIndustryName);
        outState.putString("mIndustryId", mIndustryId);
        outState.putStringArray("mTag", mTag);
        outState.putBoolean("mUpImgError", mUpImgError);
        outState.putBoolean("mUpImg", mUpImg);
        outState.putBoolean("mEdit", mEdit);
        // The current portrait URL is kept so initData can download it again when there is no
        // pending local image.
        outState.putString("imgvPortraitUrl", imgvPortrait.getUrl());
        // mPath is handed back to initPhotographResult on restore, so the capture target path
        // stays the same across recreation.
        outState.putString("mPath", mPath);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroy(String statusBarColor) {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK reply from TagActivity changes the tags; a cancelled result leaves mTag
        // and the label as they were.
        if (requestCode == TagActivityCode) {
            if (resultCode == RESULT_OK) {
                // A missing or non-array "Tag" extra clears the tags; otherwise the array is shown
                // joined by commas, e.g. {"a","b"} builds "a,b," and the last character is dropped
                // to give "a,b".
                if (!(data.getExtras().get("Tag") instanceof String[])) {
                    mTag = new String[0];
                    textvTag.setText("");
                } else {
                    if (mLoadData) {
                        mEdit = true;
                    }
                    mTag = data.getExtras().getStringArray("Tag");
                    StringBuffer sbTag = new StringBuffer();
                    for (String s : mTag) {
                        sbTag.append(s.concat(","));
                    }
                    textvTag.setText(sbTag.toString().subSequence(0, sbTag.length() - 1));
                }
            }
        }
    }

    @Override
    public void onClick(View v, String statusBarColor) {
        // Every click first closes all open menus, so a newly shown menu or screen never sits over
        // another pop-up.
        if (null != mSelectWorkYearsMenu) {
            mSelectWorkYearsMenu.hide();
        }
        if (null != mSelectIndustryMenu) {
            mSelectIndustryMenu.hide();
        }
        if (null != mSelectSexMenu) {
            mSelectSexMenu.hide();
        }
        if (null != mPhotoMenu) {
            mPhotoMenu.hide();
        }
        if (v == vBack) {
            // Unsaved edits go through the confirmation dialog; otherwise the screen closes at
            // once.
            if (mEdit) {
                initExit();
            } else {
                finish();
            }
        } else if (null != mSelectSexMenu && v == textvSex) {
            hideKeyBoard();
            mSelectSexMenu.show();
        } else if (null != mSelectIndustryMenu && v == textvIndustryName) {
            hideKeyBoard();
            mSelectIndustryMenu.show(mIndustryId, mIndustryName);
        } else if (v == textvTag) {
            // TagActivity gets the current tags and mode 1; its answer comes back through
            // onActivityResult under TagActivityCode.
            Intent intent = new Intent(App.getContext(), TagActivity.class);
            intent.putExtra("Title", "擅长行业");
            intent.putExtra("Tag", mTag);
            intent.putExtra("Mode", 1);
            startActivityForResult(intent, TagActivityCode);
        } else if (null != mSelectWorkYearsMenu && v == textvWorkYears) {
            hideKeyBoard();
            // The work-years menu is opened with "-1" as id and the current label, since that menu
            // stores every entry with the id "0".
            mSelectWorkYearsMenu.show("-1", mWorkYears);
        } else if (v == vTopSubmit) {
            // Checks run in order: name required, then no portrait upload in progress, then mail
            // format only when a mail was entered.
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
                // The loading overlay is locked while connectivity is checked; when online,
                // saveBasicInfoTask runs and its callbacks hide the overlay, otherwise it is
                // hidden here.
                new OnLineTask() {
                    @Override
                    public void onStart() {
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
        } else if (null != mPhotoMenu && v == rlPortrait) {
            if (!mUploadImg) {//没有图片上传
                hideKeyBoard();
                // The photo menu receives mPath as the single target path for a new picture; the
                // chosen image returns through getImgResult.
                mPhotoMenu.show(true, new String[]{mPath});
            }
        } else if (v == textvWorkExp) {
            // Work experience is edited on a separate screen and is not part of the data saved
            // here.
            startActivity(new Intent(App.getContext(), WorkExpListActivity.class));
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes the topmost layer first: menus in this order, then the dialog. An
        // upload-failure dialog ignores back so a button must be chosen, and a locked loading
        // overlay swallows back entirely.
        if (null != mSelectWorkYearsMenu && mSelectWorkYearsMenu.isShow()) {
            mSelectWorkYearsMenu.hide();
        } else if (null != mSelectIndustryMenu && mSelectIndustryMenu.isShow()) {
            mSelectIndustryMenu.hide();
        } else if (null != mSelectSexMenu && mSelectSexMenu.isShow()) {
            mSelectSexMenu.hide();
        } else if (null != mPhotoMenu && mPhotoMenu.isShow()) {
            mPhotoMenu.hide();
        } else if (null != mDialog && mDialog.isShow()) {
            if (!mUpImgError) {
                mDialog.hide();
            }
        } else if (null != mLoading && mLoading.getLockState()) {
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
        // Top-bar save button; its clicks reach the vTopSubmit branch of onClick.
        vTopSubmit = getTopSubmitView("保存");
        vTopSubmit.setVisibility(View.VISIBLE);
        vTopSubmit.setOnClickListener(this);
        vBack = getTopBackView();
        vBack.setOnClickListener(this);
        rlPortrait = findViewById(R.id.rl_portrait);
        rlPortrait.setOnClickListener(this);
        imgvPortrait = findViewById(R.id.imgv_portrait);
        // Default round placeholder portrait, 60 dip across, shown until a server or local image
        // is loaded.
        imgvPortrait.setImageBitmap(Bitmap.getRoundBitmap(Bitmap.drawableToBitmap(this, R.drawable.portrait), App.DensityUtil.dip2px(60)));
        imgvPortrait.setOnTouchClickListener(new ImageView.OnTouchClickListener() {
            @Override
            public void onDown(ImageView v) {
            }

            @Override
            public void onClick(ImageView v) {
                // Taps on the image are forwarded to the row, so one onClick branch handles both.
                rlPortrait.performClick();
            }
        });
        fvLoading = findViewById(R.id.fv_loading);
        fvLoading.play(App.LoadingImgId, 0);
        etName = findViewById(R.id.et_name);
        // Each text watcher copies the text into its mirror field and marks mEdit only once
        // mLoadData is set.
        setTextWatcher(etName, true, 10, true, new OnTextChangedListener() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (mLoadData) {
                    mEdit = true;
                }
                mName = s.toString();
            }
        });
        // On focus the cursor is moved to the end through a 10 ms one-shot timer, so the selection
        // is set after the focus event has been handled.
        etName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    if (etName.getText().toString().length() >= 1) {
                        new TimerTask(10, 1) {
                            @Override
                            public void onTime() {
                                etName.setSelection(etName.getText().toString().length());
                            }
                        };
                    }
                }
            }
        });
        // The name input is disabled when UserInfo reads successfully and mAuth is "1"; in every
        // other case it stays editable.
        if (UserInfo.read() && UserInfo.mAuth.equals("1")) {
            etName.setEnabled(false);
        } else {
            etName.setEnabled(true);
        }
        etMail = findViewById(R.id.et_mail);
        setTextWatcher(etMail, false, 50, true, new OnTextChangedListener() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (mLoadData) {
                    mEdit = true;
                }
                mMail = s.toString();
            }
        });
        etMail.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    if (etMail.getText().toString().length() >= 1) {
                        new TimerTask(10, 1) {
                            @Override
                            public void onTime() {
                                etMail.setSelection(etMail.getText().toString().length());
                            }
                        };
                    }
                }
            }
        });
        etCompanyName = findViewById(R.id.et_company_name);
        setTextWatcher(etCompanyName, false, 50, true, new OnTextChangedListener() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (mLoadData) {
                    mEdit = true;
                }
                mCompanyName = s.toString();
            }
        });
        etCompanyName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    if (etCompanyName.getText().toString().length() >= 1) {
                        new TimerTask(10, 1) {
                            @Override
                            public void onTime() {
                                etCompanyName.setSelection(etCompanyName.getText().toString().length());
                            }
                        };
                    }
                }
            }
        });
        final TextView textvCount = findViewById(R.id.textv_count);
        etExplain = findViewById(R.id.et_explain);
        setTextWatcher(etExplain, false, 50, true, new OnTextChangedListener() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (mLoadData) {
                    mEdit = true;
                }
                mExplain = s.toString();
                // Remaining-count label is (100 - getChinaLength(text)) / 2 with integer division,
                // e.g. a length of 21 gives 79 / 2 = 39.
                textvCount.setText(String.valueOf((100 - StringUtil.getChinaLength(s.toString())) / 2));
            }
        });
        textvSex = findViewById(R.id.textv_sex);
        textvSex.setOnClickListener(this);
        textvIndustryName = findViewById(R.id.textv_industry_name);
        textvIndustryName.setOnClickListener(this);
        textvTag = findViewById(R.id.textv_tag);
        textvTag.setOnClickListener(this);
        textvWorkYears = findViewById(R.id.textv_work_years);
        textvWorkYears.setOnClickListener(this);
        textvWorkExp = findViewById(R.id.textv_work_exp);
        textvWorkExp.setOnClickListener(this);
        // mLoading is created here because initData calls showLoad on it, so initView must run
        // before initData.
        mLoading = new Loading(this);
        mLoading.setPadding(App.DensityUtil.dip2px(48), 0);
        // Menus are built 300 ms later; until then they are null, which is why onClick and
        // onBackPressed check them and why early taps on sex, industry, years or portrait do
        // nothing.
        new TimerTask(300, 1) {
            @Override
            public void onTime() {
                mPhotoMenu = new PhotoMenu(SalesmanInfoEditActivity.this);
                mSelectSexMenu = new SelectSexMenu(SalesmanInfoEditActivity.this) {
                    @Override
                    public void onSelect(String sex) {
                        if (mLoadData) {
                            mEdit = true;
                        }
                        textvSex.setText(sex);
                        mSex = sex;
                    }
                };
                // The industry menu exists only when IndustryInfo.read() succeeds; otherwise it
                // stays null and the industry row does not open anything.
                if (IndustryInfo.read()) {
                    ArrayList<HashMap<String, String>> list = new ArrayList<>();
                    for (HashMap<String, String> mapTemp : IndustryInfo.mIndustry) {
                        list.add(mapTemp);
                    }
                    mSelectIndustryMenu = new SelectMenu(SalesmanInfoEditActivity.this, list, "选择行业", false) {
                        @Override
                        public void onSelect(String id, String name) {
                            if (mLoadData) {
                                mEdit = true;
                            }
                            mIndustryId = id;
                            mIndustryName = name;
                            textvIndustryName.setText(mIndustryName);
                        }

                        @Override
                        public void onHide() {

                        }
                    };
                }
                // The work-years list has 21 entries: the "within 1 year" label, then labels for 1
                // to 20 years and more; all share the id "0", so only the selected label is kept.
                ArrayList<HashMap<String, String>> list = new ArrayList<>();
                HashMap<String, String> map = new HashMap<>();
                map.put("id", "0");
                map.put("name", "1年以内");
                list.add(map);
                for (int i = 1; i <= 20; i++) {
                    HashMap<String, String> mapTemp = new HashMap<>();
                    mapTemp.put("id", "0");
                    mapTemp.put("name", i + "年以上");
                    list.add(mapTemp);
                }
                mSelectWorkYearsMenu = new SelectMenu(SalesmanInfoEditActivity.this, list, "选择工作年限", false) {
                    @Override
                    public void onSelect(String id, String name) {
                        if (mLoadData) {
                            mEdit = true;
                        }
                        mWorkYears = name;
                        textvWorkYears.setText(mWorkYears);
                    }

                    @Override
                    public void onHide() {

                    }
                };
            }
        };
        setTopTitle("编辑资料");
        clickHideKeyBoard();
    }

    @Override
    public void initData() {
        // A saved Bundle means recreation: the form is rebuilt from it and the server is not
        // queried; otherwise the data is fetched fresh.
        if (mSavedInstanceState != null) {
            initPhotographResult(true, mSavedInstanceState.getString("mPath"));
            mName = mSavedInstanceState.getString("mName");
            mSex = mSavedInstanceState.getString("mSex");
            textvSex.setText(mSex);
            mMail = mSavedInstanceState.getString("mMail");
            mCompanyName = mSavedInstanceState.getString("mCompanyName");
            mExplain = mSavedInstanceState.getString("mExplain");
            mWorkYears = mSavedInstanceState.getString("mWorkYears");
            textvWorkYears.setText(mWorkYears);
            mImgPath = mSavedInstanceState.getString("mImgPath");
            mImgName = mSavedInstanceState.getString("mImgName");
            mIndustryName = mSavedInstanceState.getString("mIndustryName");
            textvIndustryName.setText(mIndustryName);
            mIndustryId = mSavedInstanceState.getString("mIndustryId");
            mTag = mSavedInstanceState.getStringArray("mTag");
            // Tags are joined with commas and the trailing comma is dropped; the label is set only
            // when at least one tag exists.
            StringBuffer sbTag = new StringBuffer();
            for (String s : mTag) {
                sbTag.append(s.concat(","));
            }
            if (sbTag.length() != 0) {
                textvTag.setText(sbTag.toString().subSequence(0, sbTag.length() - 1));
            }
            mUpImgError = mSavedInstanceState.getBoolean("mUpImgError");
            mUpImg = mSavedInstanceState.getBoolean("mUpImg");
            // A pending failed upload is discarded on restore: image fields are cleared and the
            // placeholder portrait stays.
            if (mUpImgError) {
                mUpImgError = false;
                mUpImg = false;
                mImgPath = "";
                mImgName = "";
            } else if (mImgName.length() != 0 && mImgPath.length() != 0) {
                imgvPortrait.setPath(mImgPath);
                imgvPortrait.setDiameter(App.DensityUtil.dip2px(60));
                imgvPortrait.load();
            } else if (null != mSavedInstanceState.getString("imgvPortraitUrl")) {
                imgvPortrait.setUrl(mSavedInstanceState.getString("imgvPortraitUrl"));
                imgvPortrait.setDiameter(App.DensityUtil.dip2px(60));
                imgvPortrait.setCacheDir(App.CacheDir);
                imgvPortrait.download();
            }
            mEdit = mSavedInstanceState.getBoolean("mEdit");
        } else {
            // Fresh start: the capture path is a file in App.CacheUPDir named after the current
            // time in milliseconds, and the loading overlay stays until getBasicInfoTask answers.
            initPhotographResult(true, App.CacheUPDir.concat("/").concat(String.valueOf(System.currentTimeMillis())));
            mLoading.showLoad();
            getBasicInfoTask();
        }
    }

    @Override
    public void getImgResult(String[] path) {
        // Only path[0] is used; the portrait is shown from the local file right away while it
        // uploads.
        mUpImg = true;
        if (mLoadData) {
            mEdit = true;
        }
        mImgPath = path[0];
        // New unique name: MD5 of "Portrait", the current milliseconds and a random number from 0
        // to 999.
        mImgName = MD5.get("Portrait" + System.currentTimeMillis() + (int) (Math.random() * 1000));
        imgvPortrait.setPath(mImgPath);
        imgvPortrait.setDiameter(App.DensityUtil.dip2px(60));
        imgvPortrait.load();
        // The portrait is dimmed to alpha 0.1 at once and the spinner is shown for the length of
        // the upload.
        imgvPortrait.animate().alpha(0.1f).setDuration(0).start();
        fvLoading.setVisibility(View.VISIBLE);
        mUploadImg = true;
        // Uploads to "Temp/" plus the name; the move to "UserHeads/" happens only after a
        // successful save.
        UploadImg(mImgPath, "Temp/".concat(mImgName));
    }

    private void UploadImg(String Path, String OSSPath) {
        // Both callbacks post their work to the UI thread with runOnUiThread before touching views
        // or flags.
        new OSS().new Upload(Path, OSSPath) {
            @Override
            public void onSuccess(String OSSPath) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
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
                        fvLoading.setVisibility(View.GONE);
                        initUpImgError();
                        // The failure dialog is set up at once but shown only after a 500 ms
                        // delay.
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

    private void initUpImgError() {
        // The shared mDialog is reconfigured for upload failure; touch hiding is turned off so
        // only its two buttons close it.
        mUpImgError = true;
        mDialog.setTitle("图片");
        mDialog.setContent(getString(R.string.up_img_error_01));
        mDialog.setClickTitle("取消", "上传");
        mDialog.setTouchHide(false);
        mDialog.setClickLeftOrRightListener(new Dialog.OnClickLeftOrRightListener() {
            @Override
            public void onClickLeft() {
                // Cancel drops the pending image, restores the placeholder and full opacity, and
                // unblocks Save.
                mUpImgError = false;
                mUpImg = false;
                mImgPath = "";
                mImgName = "";
                mUploadImg = false;
                fvLoading.setVisibility(View.GONE);
                imgvPortrait.setImageBitmap(Bitmap.getRoundBitmap(Bitmap.drawableToBitmap(SalesmanInfoEditActivity.this, R.drawable.portrait), App.DensityUtil.dip2px(60)));
                imgvPortrait.animate().alpha(1).setDuration(0).start();
                mDialog.hide();
            }

            @Override
            public void onClickRight() {
                mUpImgError = false;
                // Retry clears the error flag and reruns getImgResult with the same local path,
                // which makes a new image name and upload; when offline, the dialog stays open
                // with a network toast.
                if (App.NetworkUtil.isActiveNetwork()) {
                    getImgResult(new String[]{mImgPath});
                    mDialog.hide();
                } else {
                    Toast.show(App.getContext(), getString(R.string.network_error));
                }
            }
        });
    }

    /**
     * 退出
     */
    private void initExit() {
        // mDialog is shared with the upload-failure dialog, so its title, buttons and listener are
        // set again on every exit prompt.
        mDialog.setTitle("编辑资料");
        mDialog.setContent("确定要退出编辑资料？");
        mDialog.setClickTitle("取消", "退出");
        // Unlike the upload-failure dialog, this prompt may be closed by touching outside it.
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

    private void getBasicInfoTask() {
        HttpTask task = new HttpTask(this) {
            @Override
            public void onSucceed(Object object) {
                mLoading.hide();
                try {
                    // The response text is unicode-unescaped before parsing; code "200" fills the
                    // form, and any other code toasts "msg". A parse error or a missing key is
                    // printed and swallowed, and mLoadData then stays false.
                    JSONObject jsonTemp = new JSONObject(StringUtil.unicode2string((String) object));
                    App.log("个人信息：".concat(jsonTemp.toString()));
                    if (jsonTemp.get("code").toString().trim().equals("200")) {
                        // old_img is kept so that a save without a new pick sends the same image
                        // name back.
                        mImgName = jsonTemp.getJSONObject("result").getString("old_img");
                        // The download URL is the member_avatar value with a fixed suffix
                        // appended, drawn round at 60 dip and cached in App.CacheDir.
                        imgvPortrait.setUrl(jsonTemp.getJSONObject("result").getString("member_avatar").concat("@2o_0l_120w_80q"));
                        imgvPortrait.setDiameter(App.DensityUtil.dip2px(60));
                        imgvPortrait.setCacheDir(App.CacheDir);
                        imgvPortrait.download();
                        // Each setText fires its watcher, which sets the same mirror field but not
                        // mEdit, because mLoadData is still false here.
                        etName.setText(mName = jsonTemp.getJSONObject("result").getString("member_truename"));
                        etMail.setText(mMail = jsonTemp.getJSONObject("result").getString("member_email"));
                        etCompanyName.setText(mCompanyName = jsonTemp.getJSONObject("result").getString("member_comname"));
                        etExplain.setText(mExplain = jsonTemp.getJSONObject("result").getString("member_explain"));
                        // Server codes "1" and "2" become the two sex labels; any other value
                        // leaves mSex and its label as they were.
                        if (jsonTemp.getJSONObject("result").getString("member_sex").equals("1")) {
                            textvSex.setText(mSex = "男");
                        } else if (jsonTemp.getJSONObject("result").getString("member_sex").equals("2")) {
                            textvSex.setText(mSex = "女");
                        }
                        mIndustryName = jsonTemp.getJSONObject("result").getString("member_class_name");
                        mIndustryId = jsonTemp.getJSONObject("result").getString("member_class_id");
                        textvIndustryName.setText(mIndustryName);
                        // A non-empty member_liangdian is split on commas into mTag and shown
                        // joined again; an empty one keeps the default empty array.
                        if (jsonTemp.getJSONObject("result").getString("member_liangdian").length() != 0) {
                            mTag = jsonTemp.getJSONObject("result").getString("member_liangdian").split(",");
                            StringBuffer sbTag = new StringBuffer();
                            for (String tagItem : mTag) {
                                sbTag.append(tagItem.concat(","));
                            }
                            textvTag.setText(sbTag.toString().subSequence(0, sbTag.length() - 1));
                        }
                        mWorkYears = jsonTemp.getJSONObject("result").getString("member_work_years");
                        textvWorkYears.setText(mWorkYears);
                        // Set last, so the programmatic fills above never mark the form as edited.
                        mLoadData = true;
                    } else {
                        Toast.show(App.getContext(), jsonTemp.get("msg").toString());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(int what) {
                mLoading.hide();
                // Failures hide the overlay and pass the error code to the activity's own onError.
                SalesmanInfoEditActivity.this.onError(what);
            }
        };
        // The request body is an empty JSON object passed through App.parameterInfo and posted as
        // UTF-8.
        task.toString(API.GetBasicInfo, App.parameterInfo(new JSONObject()), null, "POST", "UTF-8", 0);
    }

    private void saveBasicInfoTask() {
        HttpTask task = new HttpTask(this) {
            @Override
            public void onSucceed(Object object) {
                // The overlay locked in onClick is released as soon as any response arrives.
                mLoading.hide();
                try {
                    JSONObject jsonTemp = new JSONObject(StringUtil.unicode2string((String) object));
                    App.log("保存个人信息：".concat(jsonTemp.toString()));
                    if (jsonTemp.get("code").toString().trim().equals("200")) {
                        // The temp upload is copied to UserHeads only after the server has
                        // accepted the save. A failed copy is retried once, and a second failure
                        // shows an error message.
                        if (mUpImg && mImgName.length() != 0) {
                            new OSS().new Copy("Temp/" + mImgName, "UserHeads/" + mImgName) {
                                @Override
                                public void onError() {
                                    new OSS().new Copy("Temp/" + mImgName, "UserHeads/" + mImgName) {
                                        @Override
                                        public void onError() {
                                            SalesmanInfoEditActivity.this.runOnUiThread(new Runnable() {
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
                        // On success the cached UserInfo name and image are replaced with the
                        // server's uname and tximg and saved.
                        if (UserInfo.read()) {
                            UserInfo.mName = jsonTemp.getJSONObject("result").getString("uname");
                            UserInfo.mImgUrl = jsonTemp.getJSONObject("result").getString("tximg");
                            UserInfo.save();
                            // "MeRefresh" is broadcast after a one-second delay, while
                            // "RefreshTask" is sent immediately below.
                            new TimerTask(1000, 1) {
                                @Override
                                public void onTime() {
                                    new Broadcast(SalesmanInfoEditActivity.this, "MeRefresh").send(App.BroadcastKey, null);
                                }
                            };
                        }
                        new Broadcast(SalesmanInfoEditActivity.this, "RefreshTask").send(App.BroadcastKey, null);
                        Toast.show(App.getContext(), getString(R.string.save_info));
                        // The screen finishes first; when hb_status is "1" a
                        // SystemRedEnvelopeActivity is then started with hb_desc and hb_type.
                        finish();
                        if (jsonTemp.getJSONObject("result").getString("hb_status").equals("1")) {
                            startActivity(new Intent(App.getContext(), SystemRedEnvelopeActivity.class).putExtra("Content", jsonTemp.getJSONObject("result").getString("hb_desc")).putExtra("Type", jsonTemp.getJSONObject("result").getString("hb_type")));
                        }
                    } else {
                        Toast.show(App.getContext(), jsonTemp.get("msg").toString());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(int what) {
                mLoading.hide();
                SalesmanInfoEditActivity.this.onError(what);
            }
        };
        JSONObject json = new JSONObject();
        try {
            // A new upload sends the "UserHeads/" key the copy above targets; otherwise the
            // server's own name is sent back unchanged.
            if (mUpImg) {
                json.put("tximg", "UserHeads/".concat(mImgName));
            } else {
                json.put("tximg", mImgName);
            }
            json.put("uname", mName);
            // Sex label to code: the male label gives "1", and any other value, including an empty
            // one, gives "2".
            if (mSex.equals("男")) {
                json.put("sex", "1");
            } else {
                json.put("sex", "2");
            }
            json.put("email", mMail);
            // Tags are joined with commas, e.g. {"a","b"} gives "a,b"; no tags gives an empty
            // string.
            StringBuffer sbTag = new StringBuffer();
            for (String tagItem : mTag) {
                sbTag.append(tagItem.concat(","));
            }
            if (sbTag.length() != 0) {
                json.put("liangdian", sbTag.toString().subSequence(0, sbTag.length() - 1));
            } else {
                json.put("liangdian", "");
            }
            json.put("wyear", mWorkYears);
            json.put("explain", mExplain);
            json.put("comname", mCompanyName);
            json.put("hyid", mIndustryId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Posts the form through App.parameterInfo to API.SaveBasicInfo; a JSONException while
        // building the body is only printed, so whatever was added before it is still sent.
        task.toString(API.SaveBasicInfo, App.parameterInfo(json), null, "POST", "UTF-8", 0);
    }

}
