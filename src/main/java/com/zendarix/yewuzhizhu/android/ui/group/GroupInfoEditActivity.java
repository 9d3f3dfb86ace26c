/*
 * Lets a user edit a team's name, introduction, industry, highlight tags and logo, then saves them
 * to the server. initView wires the views, and initData fills them either from the saved instance
 * state or from the "Info" map in the Intent, so initView must run first. Every change calls
 * initSubmit, which enables the save button only when all fields are valid. A new logo is uploaded
 * to OSS under "Temp/" right away. A successful save copies that object to "UserHeads/", then
 * returns the updated map with result code 200. mLoadData keeps the programmatic filling in
 * initData from setting mEdit, and mEdit decides whether leaving needs a confirmation dialog.
 */
package com.zendarix.yewuzhizhu.android.ui.group;

import android.app.Activity;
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
import com.zendarix.yewuzhizhu.android.ui.BaseActivity;
import com.zendarix.yewuzhizhu.android.ui.TagActivity;
import com.zendarix.yewuzhizhu.android.ui.menu.PhotoMenu;
import com.zendarix.yewuzhizhu.android.ui.menu.SelectMenu;
import com.zendarix.yewuzhizhu.android.util.Dialog;
import com.zendarix.yewuzhizhu.android.util.Loading;
import com.zendarix.yewuzhizhu.android.util.OSS;
import com.zendarix.yewuzhizhu.android.util.OnLineTask;
import com.zendarix.yewuzhizhu.android.util.Toast;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import task.HttpTask;
import task.TimerTask;

import util.MD5;
import util.StringUtil;
import util.TouchListenerUtil;

import view.FrameView;
import view.ImageView;

/**
 * 团队信息修改
 */
public class GroupInfoEditActivity extends BaseActivity {

    @Override
    public String getBaseAction() {
        return "GroupInfoEditActivity";
    }

    private RelativeLayout rlLogo;
    private ImageView imgvLogo;
    private EditText etName, etGroupExplain;
    private FrameView fvLoading;
    private TextView textvIndustryName, textvTag, textvTopSubmit;
    private SelectMenu mSelectIndustryMenu;
    private PhotoMenu mPhotoMenu;

    /**
     * Start as empty strings so the length checks in initSubmit work before any data arrives. An
     * empty mImgName means no logo and blocks saving. mIndustryId can still become null if the
     * Info map or saved state lacks it.
     */
    private String mName = "", mGroupExplain = "", mImgPath = "", mImgName = "", mIndustryName = "", mIndustryId = "";
    private String[] mTag = new String[]{};
    private HashMap<String, String> mInfo;
    /**
     * mUpImgError is true while an upload-failure dialog is pending. mUpImg records that a new
     * logo was picked, which selects the "UserHeads/" key and the copy after saving. mUploadImg is
     * true while an upload is running. mLoadData stays false until initData ends. mEdit asks for
     * exit confirmation.
     */
    private boolean mUpImgError = false, mUpImg = false, mUploadImg = false, mLoadData = false, mEdit = false;

    @Override
    public void onCreate(Bundle savedInstanceState, String Action) {
        setContentView(R.layout.activity_group_info_edit);
    }

    /**
     * Request code sent with the TagActivity intent and matched in onActivityResult.
     */
    private int TagActivityCode = 1988;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == TagActivityCode && resultCode == Activity.RESULT_OK) {
            // If the "Tag" extra is not a String array, including when it is absent, all tags are
            // cleared.
            if (!(data.getExtras().get("Tag") instanceof String[])) {
                mTag = new String[]{};
                textvTag.setText("");
                initSubmit();
            } else {
                mTag = data.getExtras().getStringArray("Tag");
                StringBuffer sbTag = new StringBuffer();
                for (String s : mTag) {
                    sbTag.append(s.concat(","));
                }
                // Joins the tags with commas and drops the trailing comma; for example ["a","b"]
                // builds "a,b," and shows "a,b".
                textvTag.setText(sbTag.toString().subSequence(0, sbTag.length() - 1));
                initSubmit();
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Each value written here is read back by the restore branch of initData under the same
        // key.
        outState.putString("mName", mName);
        outState.putString("mGroupExplain", mGroupExplain);

        outState.putString("mIndustryId", mIndustryId);
        outState.putString("mIndustryName", mIndustryName);

        outState.putString("mImgPath", mImgPath);
        outState.putString("mImgName", mImgName);
        outState.putStringArray("mTag", mTag);

        outState.putBoolean("mUpImgError", mUpImgError);
        outState.putBoolean("mUpImg", mUpImg);
        outState.putBoolean("mEdit", mEdit);

        // The logo's remote URL is kept so the existing logo can be reloaded when no new local
        // image was picked.
        outState.putString("imgvLogoUrl", imgvLogo.getUrl());

        // mPath is restored through initPhotographResult at the start of initData.
        outState.putString("mPath", mPath);
        outState.putSerializable("mInfo", mInfo);

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroy(String Action) {
    }

    @Override
    public void onClick(View v, String Action) {
        // Any click first closes whichever menus are open.
        if (mSelectIndustryMenu != null) {
            mSelectIndustryMenu.hide();
        }
        if (mPhotoMenu != null) {
            mPhotoMenu.hide();
        }
        if (v == vBack) {
            // Back arrow asks for confirmation only when the user changed something.
            if (mEdit) {
                initExit();
            } else {
                finish();
            }
        } else if (v == textvTag) {
            Intent intent = new Intent(App.getContext(), TagActivity.class);
            intent.putExtra("Title", "团队亮点");
            intent.putExtra("Tag", mTag);
            intent.putExtra("Mode", 3);
            startActivityForResult(intent, TagActivityCode);
        } else if (mSelectIndustryMenu != null && v == textvIndustryName) {
            hideKeyBoard();
            mSelectIndustryMenu.show(mIndustryId, mIndustryName);
        } else if (v == textvTopSubmit) {
            new OnLineTask() {
                @Override
                public void onStart() {
                    mLoading.showLock();
                }

                @Override
                public void onLine() {
                    saveGroupInfoTask();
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
        // A separate if, not part of the chain above: tapping the logo opens the photo menu unless
        // an upload is still running.
        if (mPhotoMenu != null && v == rlLogo && !mUploadImg) {
            hideKeyBoard();
            mPhotoMenu.show(true, new String[]{mPath});
        }
    }

    @Override
    public void onBackPressed() {
        // Back is handled in priority order: the industry menu, the photo menu, the dialog, then a
        // locked loading overlay, which swallows the key. Only after these does it exit or
        // confirm.
        if (mSelectIndustryMenu != null && mSelectIndustryMenu.isShow()) {
            mSelectIndustryMenu.hide();
        } else if (mPhotoMenu != null && mPhotoMenu.isShow()) {
            mPhotoMenu.hide();
        } else if (mDialog.isShow()) {
            // While an upload failure is pending, back cannot close the dialog; the user must
            // choose Cancel or Upload.
            if (!mUpImgError) {
                mDialog.hide();
            }
        } else if (mLoading.getLockState()) {

        } else {
            if (mEdit) {
                initExit();
            } else {
                super.onBackPressed();
            }
        }
    }

    private View vBack;

    @Override
    public void initView() {
        mLoading = new Loading(this);
        mPhotoMenu = new PhotoMenu(this);
        mLoading.setPadding(App.DensityUtil.dip2px(48), 0);

        // The save button starts dimmed and has no click listener until initSubmit finds every
        // field valid.
        textvTopSubmit = (TextView) getTopSubmitView("保存");
        textvTopSubmit.setVisibility(View.VISIBLE);
        textvTopSubmit.animate().alpha(0.5f).setDuration(0).start();

        vBack = getTopBackView();
        vBack.setOnClickListener(this);

        rlLogo = findViewById(R.id.rl_logo);
        rlLogo.setOnClickListener(this);
        imgvLogo = findViewById(R.id.imgv_logo);
        imgvLogo.setRound(true, App.DensityUtil.dip2px(60));
        fvLoading = findViewById(R.id.fv_loading);
        fvLoading.play(App.LoadingImgId, 0);
        etName = findViewById(R.id.et_name);
        // setText calls in initData also fire this watcher, so mEdit is set only once mLoadData is
        // true.
        setTextWatcher(etName, true, 10, true, new OnTextChangedListener() {
            @Override
            public void onTextChanged(CharSequence text, int start, int before, int count) {
                if (mLoadData) {
                    mEdit = true;
                }
                mName = text.toString();
                initSubmit();
            }
        });
        etName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // On focus with existing text, a short TimerTask moves the cursor to the end of
                // the name.
                if (hasFocus && etName.getText().toString().length() >= 1) {
                    TimerTask Timer = new TimerTask(10, 1) {
                        @Override
                        public void onTime() {
                            etName.setSelection(etName.getText().toString().length());
                        }
                    };
                }
            }
        });
        final TextView textvCount = findViewById(R.id.textv_count);
        etGroupExplain = findViewById(R.id.et_explain);
        setTextWatcher(etGroupExplain, false, 400, true, new OnTextChangedListener() {
            @Override
            public void onTextChanged(CharSequence text, int start, int before, int count) {
                if (mLoadData) {
                    mEdit = true;
                }
                mGroupExplain = text.toString();
                initSubmit();
                // Shows the remaining count as (800 - getChinaLength(text)) / 2 with integer
                // division; for example a length of 100 shows 350, and 99 also shows 350.
                textvCount.setText(String.valueOf((800 - StringUtil.getChinaLength(text.toString())) / 2));
            }
        });

        textvTag = findViewById(R.id.textv_tag);
        textvTag.setOnClickListener(this);
        textvIndustryName = findViewById(R.id.textv_industry_name);
        textvIndustryName.setOnClickListener(this);

        // The industry menu is built in a 300 ms TimerTask only if IndustryInfo.read() returns
        // true. Until then mSelectIndustryMenu stays null, and onClick ignores taps on the
        // industry field.
        TimerTask Timer = new TimerTask(300, 1) {
            @Override
            public void onTime() {
                if (IndustryInfo.read()) {
                    ArrayList<HashMap<String, String>> Industry = new ArrayList<>();
                    for (HashMap<String, String> mapTemp : IndustryInfo.mIndustry) {
                        Industry.add(mapTemp);
                    }
                    mSelectIndustryMenu = new SelectMenu(GroupInfoEditActivity.this, Industry, "选择行业", false) {
                        // Choosing an industry does not call initSubmit, because only a null
                        // mIndustryId affects the save button.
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
            }
        };
        setTopTitle("团队设置");
        clickHideKeyBoard();
    }

    @SuppressWarnings("unchecked")
    @Override
    public void initData() {
        // Restore branch after recreation; the else branch does the first load from the Intent.
        if (mSavedInstanceState != null) {
            initPhotographResult(true, mSavedInstanceState.getString("mPath"));
            mName = mSavedInstanceState.getString("mName");
            etName.setText(mName);
            mGroupExplain = mSavedInstanceState.getString("mGroupExplain");
            mIndustryId = mSavedInstanceState.getString("mIndustryId");
            mIndustryName = mSavedInstanceState.getString("mIndustryName");
            textvIndustryName.setText(mIndustryName);

            mImgPath = mSavedInstanceState.getString("mImgPath");
            mImgName = mSavedInstanceState.getString("mImgName");
            mTag = mSavedInstanceState.getStringArray("mTag");
            mInfo = (HashMap<String, String>) mSavedInstanceState.getSerializable("mInfo");
            StringBuffer sbTag = new StringBuffer();
            // Rebuilds the tag text, trimming the last comma only when at least one tag exists, so
            // an empty array leaves the field unchanged.
            for (String s : mTag) {
                sbTag.append(s.concat(","));
            }
            if (sbTag.length() != 0) {
                textvTag.setText(sbTag.toString().subSequence(0, sbTag.length() - 1));
            }

            mUpImgError = mSavedInstanceState.getBoolean("mUpImgError");
            mUpImg = mSavedInstanceState.getBoolean("mUpImg");
            // A failure that was pending at recreation is dropped, and the picked image is
            // cleared, so the user must pick again. Otherwise the local image is shown if one was
            // picked, or else the remote logo is reloaded.
            if (mUpImgError) {
                mUpImgError = false;
                mImgPath = "";
                mImgName = "";
            } else {
                if (mImgName.length() != 0 && mImgPath.length() != 0) {
                    imgvLogo.setImageBitmap(mImgPath, true, true, false);
                } else if (mSavedInstanceState.getString("imgvLogoUrl") != null) {
                    imgvLogo.setImageBitmap(mSavedInstanceState.getString("imgvLogoUrl").concat("@2o_0l_120w_80q"), R.drawable.group, App.CacheDir, true, true, true);
                }
            }
            // Restored last because the setText calls above ran with mLoadData false and could not
            // set it anyway.
            mEdit = mSavedInstanceState.getBoolean("mEdit");
        } else {
            // The caller passes a map with keys name, introduce, tag, industryName, img, imgName,
            // industryId and id.
            mInfo = (HashMap<String, String>) getIntent().getExtras().getSerializable("Info");
            etName.setText(mInfo.get("name"));
            etGroupExplain.setText(mInfo.get("introduce"));
            textvTag.setText(mInfo.get("tag"));
            // The tag string is comma-separated: "a,b" gives ["a","b"], and an empty string gives
            // no tags.
            mTag = mInfo.get("tag").isEmpty() ? new String[0] : (mInfo.get("tag")).split(",");
            textvIndustryName.setText(mInfo.get("industryName"));
            imgvLogo.setImageBitmap(mInfo.get("img").concat("@2o_0l_120w_80q"), R.drawable.group, App.CacheDir, true, true, true);
            mImgName = mInfo.get("imgName");
            mIndustryId = mInfo.get("industryId");
            mIndustryName = mInfo.get("industryName");
            // Points the photo result at a new timestamped path under App.CacheUPDir.
            initPhotographResult(true, App.CacheUPDir.concat("/").concat(String.valueOf(System.currentTimeMillis())));
        }
        // initSubmit runs before mLoadData turns true, so the watcher calls made while filling the
        // fields leave mEdit false.
        initSubmit();
        mLoadData = true;
    }

    /**
     * Receives the picked images and uses only the first. It names the object with an MD5 of
     * "Logo", the current milliseconds and a random number from 0 to 999. It dims the logo, shows
     * the spinner and starts the upload to "Temp/<name>". A retry from the failure dialog comes
     * through here again and gets a new name.
     */
    @Override
    public void getImgResult(String[] imgPath) {
        mUpImg = true;
        if (mLoadData) {
            mEdit = true;
        }
        mImgPath = imgPath[0];
        mImgName = MD5.get("Logo" + System.currentTimeMillis() + ((int) (Math.random() * 1000)));
        imgvLogo.setImageBitmap(mImgPath, true, true, false);
        imgvLogo.animate().alpha(0.1f).setDuration(0).start();
        fvLoading.setVisibility(View.VISIBLE);
        mUploadImg = true;
        UploadImg(mImgPath, "Temp/".concat(mImgName));
    }

    private void UploadImg(String Path, String OSSPath) {
        // Runs while mUploadImg is already true, so the save button is disabled for the whole
        // upload.
        initSubmit();
        new OSS().new Upload(Path, OSSPath) {
            @Override
            public void onSuccess(String object) {
                // Upload callbacks switch to the UI thread before touching views or flags.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mUploadImg = false;
                        fvLoading.setVisibility(View.GONE);
                        imgvLogo.animate().alpha(1f).setDuration(0).start();
                        initSubmit();
                    }
                });
            }

            @Override
            public void onError() {
                // On failure mUploadImg stays true, so saving stays disabled until the user
                // cancels or a retry succeeds. The dialog is shown after a 500 ms TimerTask.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        fvLoading.setVisibility(View.GONE);
                        initUpImgError();
                        TimerTask Timer = new TimerTask(500, 1) {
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
     * Sets up a dialog that a touch outside cannot close. Cancel drops the picked image and
     * restores the default portrait. The empty mImgName then keeps saving blocked. Upload retries
     * with the same local file only when a network is active; otherwise a toast is shown and the
     * dialog stays open.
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
                mUploadImg = false;
                fvLoading.setVisibility(View.GONE);
                imgvLogo.setImageResource(R.drawable.portrait);
                imgvLogo.animate().alpha(1f).setDuration(0).start();
                mDialog.hide();
            }

            @Override
            public void onClickRight() {
                mUpImgError = false;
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
     * Confirmation before leaving with unsaved edits; Cancel only hides the dialog, Exit hides it
     * and finishes.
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
        mDialog.show();
    }

    private void initSubmit() {
        // Saving is blocked while an upload runs, or when the industry id is null, or when the
        // logo name, tags, name or introduction is empty. An empty industry id string passes this
        // check.
        if (mUploadImg || mIndustryId == null || mImgName.length() == 0 || mTag.length == 0 || etName.getText().length() == 0 || etGroupExplain.getText().length() == 0) {
            // In the disabled state the touch listener is replaced and the button dimmed. A click
            // listener set by an earlier enabled pass is not removed here.
            textvTopSubmit.setOnTouchListener(new TouchListenerUtil());
            textvTopSubmit.animate().alpha(0.5f).setDuration(0).start();
        } else {
            textvTopSubmit.setOnClickListener(this);
            textvTopSubmit.setOnTouchListener(null);
            textvTopSubmit.animate().alpha(1.0f).setDuration(0).start();
        }
    }

    /**
     * Builds the request from the current fields and posts it. mTag is non-empty whenever the
     * button is enabled, so trimming the trailing comma from the joined tags is done on a
     * non-empty string.
     */
    public final void saveGroupInfoTask() {
        StringBuffer sbTag = new StringBuffer();
        for (String s : mTag) {
            sbTag.append(s.concat(","));
        }
        HttpTask Task = new HttpTask(this) {
            @Override
            public void onSucceed(Object object) {
                mLoading.hide();
                try {
                    // The response text is passed through unicode2string before parsing, and
                    // success means the "code" field equals "200" after trimming.
                    JSONObject json = new JSONObject(StringUtil.unicode2string((String) object));
                    App.log("保存团队信息：".concat(json.toString()));
                    if (json.get("code").toString().trim().equals("200")) {
                        // The copy from "Temp/" to "UserHeads/" runs only after the server accepts
                        // the save. It is retried once, a toast is shown if the retry also fails,
                        // and the activity finishes without waiting for it.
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
                        mInfo.put("name", mName);
                        // The logo URL is taken from the server's result.team_logo, while the
                        // other entries store the values that were just sent.
                        mInfo.put("img", json.getJSONObject("result").getString("team_logo"));
                        mInfo.put("industryId", mIndustryId);
                        mInfo.put("industryName", mIndustryName);
                        mInfo.put("introduce", mGroupExplain);
                        mInfo.put("tag", sbTag.toString().subSequence(0, sbTag.length() - 1).toString());
                        Toast.show(App.getContext(), getString(R.string.save_info));
                        // The caller receives result code 200 with the updated map under "Info".
                        setResult(200, new Intent().putExtra("Info", mInfo));
                        finish();
                    } else {
                        Toast.show(App.getContext(), json.get("msg").toString());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(int Code) {
                mLoading.hide();
                GroupInfoEditActivity.this.onError(Code);
            }
        };
        JSONObject jsonPara = new JSONObject();
        try {
            // A new logo is sent under the "UserHeads/" key it will have after the copy. Without a
            // new logo, the stored imgName is sent as it is.
            if (mUpImg) {
                jsonPara.put("img", "UserHeads/".concat(mImgName));
            } else {
                jsonPara.put("img", mImgName);
            }
            jsonPara.put("title", mName);
            jsonPara.put("ldian", sbTag.toString().subSequence(0, sbTag.length() - 1));
            jsonPara.put("hyid", mIndustryId);
            jsonPara.put("brief", mGroupExplain);
            // The team is identified by the "id" entry of the map passed in or restored.
            jsonPara.put("tid", mInfo.get("id"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Sends the parameters wrapped by App.parameterInfo to API.EditTeamsInfo as a UTF-8 POST.
        Task.toString(API.EditTeamsInfo, App.parameterInfo(jsonPara), null, "POST", "UTF-8", 0);
    }
}
