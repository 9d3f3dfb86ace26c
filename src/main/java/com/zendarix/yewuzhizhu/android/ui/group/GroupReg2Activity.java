/*
 * Collects what a new team needs (name, introduction, logo, industry, region, tags and invited
 * friends) and enables the top "创建" button only once initSubmit finds every input filled in; each
 * change calls initSubmit again. Picking a logo uploads it at once to OSS under a Temp/ key, and
 * the submit stays disabled while that upload runs; a failed upload opens a retry dialog. Friend
 * choices arrive through the "ContactsSelect" broadcast, and tags come back from TagActivity as an
 * activity result. Submitting checks connectivity, POSTs to API.CreateTeams, and on code 200
 * copies the logo to UserHeads/ and finishes. Field state is saved in onSaveInstanceState and
 * restored in initData.
 */
package com.zendarix.yewuzhizhu.android.ui.group;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zendarix.yewuzhizhu.android.API;
import com.zendarix.yewuzhizhu.android.App;
import com.zendarix.yewuzhizhu.android.R;
import com.zendarix.yewuzhizhu.android.config.IndustryInfo;
import com.zendarix.yewuzhizhu.android.ui.BaseActivity;
import com.zendarix.yewuzhizhu.android.ui.TagActivity;
import com.zendarix.yewuzhizhu.android.ui.contacts.ContactsSelectActivity;
import com.zendarix.yewuzhizhu.android.ui.menu.PhotoMenu;
import com.zendarix.yewuzhizhu.android.ui.menu.SelectDistrictMenu;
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

import root.Broadcast;

import task.HttpTask;
import task.TimerTask;

import util.MD5;
import util.StringUtil;
import util.TouchListenerUtil;

import view.FrameView;
import view.ImageView;

public class GroupReg2Activity extends BaseActivity {

    private View vBack;

    private EditText etName, etIntroduce;

    private TextView textvDistrict, textvIndustryName, textvTag, textvInviteFriend, textvTopSubmit;

    private View vUp, vInviteFriend;
    private ImageView imgvLogo;
    private FrameView fvLoading;

    private SelectMenu mSelectIndustryMenu; // 行业菜单
    private SelectDistrictMenu mSelectDistrictMenu; // 地区选择菜单
    private PhotoMenu mPhotoMenu; // 选择照片菜单

    /**
     * Stays null until the first broadcast arrives, and is handed back as "SelectContacts" so the
     * selection screen opens with the current picks.
     */
    private ArrayList<HashMap<String, String>> mContacts; // 多选好友数据
    /**
     * Starts as an empty array rather than null, so initSubmit and the joining loops can read its
     * length before any tag is chosen.
     */
    private String[] mTag = new String[0];

    /**
     * "全国", "全省" and "全区" mean nothing chosen at that level. initSubmit needs a province other
     * than "全国", and createTeamsTask sends an empty string for a city or district that still holds
     * its placeholder.
     */
    private String mProvince = "全国", mCity = "全省", mDistrict = "全区"; //当前选择的地区
    /**
     * mImgName is the random object name used under both Temp/ and UserHeads/. An empty name means
     * no logo has been uploaded.
     */
    private String mImgPath = "", mImgName = ""; //上传图片的路径
    private String mIndustryId = "", mIndustryName = ""; //当前选择的行业
    private String mGroupInviteFriendId = ""; //当前选择邀请好友的Id
    /**
     * mUploadImg is true while an upload is in flight, and mUpImgError is true while its failure
     * dialog is pending.
     */
    private boolean mUploadImg = false, mUpImgError = false;

    /**
     * Request code that onActivityResult matches to recognise the TagActivity result.
     */
    private int TagActivityCode = 1988; //TagActivity回调

    private Broadcast mGroupInviteFriendBroadcast; //当前邀请好友广播

    @Override
    public String getBaseAction() {
        return "GroupReg2Activity";
    }

    @Override
    public void onCreate(Bundle savedInstanceState, String action) {
        mGroupInviteFriendBroadcast = new Broadcast(this, "ContactsSelect"); // 实例化广播对象
        mGroupInviteFriendBroadcast.setReceiverListener(App.BroadcastKey, new Broadcast.ReceiverListener() {
            @Override
            public void onReceiver(Intent intent, Object obj) {
                // The payload is cast without a check, so the broadcaster has to send a list of
                // maps that each hold an "id" key.
                mContacts = (ArrayList<HashMap<String, String>>) obj; // 获取到多选列表的值

                int contactsSize = mContacts.size();
                StringBuffer contactsId = new StringBuffer();
                for (HashMap<String, String> mapTemp : mContacts) {
                    // Each id is followed by a comma, and the last comma is cut off below. For
                    // example, ids 5, 8 and 9 build "5,8,9," and then become "5,8,9".
                    contactsId.append(mapTemp.get("id").concat(","));
                }
                // Fewer than three friends leaves the id string empty, which keeps the submit
                // button disabled even though the label below still shows the count.
                if (contactsSize >= 3) {
                    mGroupInviteFriendId = contactsId.toString().subSequence(0, contactsId.length() - 1).toString();
                } else
                    mGroupInviteFriendId = "";

                if (contactsSize != 0)
                    textvInviteFriend.setText("已邀请".concat(String.valueOf(contactsSize)).concat("个好友"));
                else
                    textvInviteFriend.setText("");

                initSubmit();
            }
        });
        // 加载当前布局
        setContentView(R.layout.activity_group_reg_2);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == TagActivityCode && resultCode == RESULT_OK) {
            // A missing or non-array "Tag" extra clears the tags and the label instead of keeping
            // the earlier selection.
            if (!(data.getExtras().get("Tag") instanceof String[])) {
                mTag = new String[0];
                textvTag.setText("");
                initSubmit();
            } else {
                mTag = data.getExtras().getStringArray("Tag");
                StringBuffer str = new StringBuffer();
                for (String tagTemp : mTag) {
                    str.append(tagTemp.concat(","));
                }
                // Joins the tags with commas and drops the trailing one, so {"A","B"} shows as
                // "A,B" and an empty array shows as "".
                textvTag.setText(str.length() != 0 ? str.toString().subSequence(0, str.length() - 1) : "");
                initSubmit();
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Each key here is read back in initData through mSavedInstanceState. mPath is saved so
        // that the same photo path is passed to initPhotographResult after recreation.
        outState.putString("mProvince", mProvince);
        outState.putString("mCity", mCity);
        outState.putString("mDistrict", mDistrict);
        outState.putString("mIndustryId", mIndustryId);
        outState.putString("mIndustryName", mIndustryName);
        outState.putString("mImgPath", mImgPath);
        outState.putString("mImgName", mImgName);
        outState.putString("mGroupInviteFriendId", mGroupInviteFriendId);
        outState.putStringArray("mTag", mTag);
        outState.putBoolean("mUpImgError", mUpImgError);
        outState.putBoolean("mUploadImg", mUploadImg);
        // mContacts itself is not saved, so only the id string and this label text survive
        // recreation.
        outState.putString("textvInviteFriend", textvInviteFriend.getText().toString());
        outState.putString("mPath", mPath);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroy(String action) {
        if (mGroupInviteFriendBroadcast != null)
            mGroupInviteFriendBroadcast.close(); // 关闭广播
    }

    @Override
    public void onBackPressed() {
        // Back closes the topmost overlay first, in this order: dialog, district menu, industry
        // menu, photo menu. Only when none is open does it ask to exit.
        if (mDialog.isShow())
            mDialog.hide();
        else if (mSelectDistrictMenu != null && mSelectDistrictMenu.isShow())
            mSelectDistrictMenu.hide();
        else if (mSelectIndustryMenu != null && mSelectIndustryMenu.isShow())
            mSelectIndustryMenu.hide();
        else if (mPhotoMenu != null && mPhotoMenu.isShow())
            mPhotoMenu.hide();
        else {
            // While the locking loader from a submit is shown, back is ignored so the request
            // cannot be abandoned halfway.
            if (!mLoading.getLockState())
                initExit();
        }
    }

    @Override
    public void onClick(View v, String action) {

        // Every click first closes all menus, so at most the menu opened by this click stays
        // visible.
        if (mSelectDistrictMenu != null)
            mSelectDistrictMenu.hide();

        if (mSelectIndustryMenu != null)
            mSelectIndustryMenu.hide();

        if (mPhotoMenu != null)
            mPhotoMenu.hide();

        if (v == vBack) {
            initExit();
        } else if (v == textvTopSubmit) {
            // onStart shows the locking loader. The offline and error callbacks hide it, and after
            // a successful check the HttpTask callbacks in createTeamsTask hide it.
            new OnLineTask() {
                @Override
                public void onStart() {
                    mLoading.showLock();
                }

                @Override
                public void onLine() {
                    createTeamsTask();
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
        } else if (mPhotoMenu != null && v == imgvLogo && !mUploadImg) {
            hideKeyBoard();
            mPhotoMenu.show(true, new String[]{mPath});
        } else if (mSelectIndustryMenu != null && v == textvIndustryName) {
            hideKeyBoard();
            mSelectIndustryMenu.show(mIndustryId, mIndustryName); // 打开选择行业菜单
        } else if (v == textvTag) {
            Intent intent = new Intent(App.getContext(), TagActivity.class);
            intent.putExtra("Title", "团队亮点");
            intent.putExtra("Tag", mTag);
            // Mode 3 and the current tags are passed to TagActivity, and the result returns
            // through TagActivityCode.
            intent.putExtra("Mode", 3);
            startActivityForResult(intent, TagActivityCode);
        } else if (mSelectDistrictMenu != null && v == textvDistrict) {
            hideKeyBoard();
            mSelectDistrictMenu.show(mProvince, mCity, mDistrict);
        } else if (v == vInviteFriend) {
            // The result of this screen comes back through mGroupInviteFriendBroadcast, not
            // onActivityResult.
            Bundle bundle = new Bundle();
            bundle.putString("Mode", "1");
            bundle.putSerializable("SelectContacts", mContacts);
            startActivity(new Intent(this, ContactsSelectActivity.class).putExtras(bundle));
        }
    }

    @Override
    public void initView() {

        // 获取ID
        vBack = getTopBackView();
        vBack.setOnClickListener(this);

        etName = findViewById(R.id.et_name);
        // Every edit reruns initSubmit so the button follows the emptiness of the name.
        setTextWatcher(etName, false, 10, true, new OnTextChangedListener() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                initSubmit();
            }
        });

        TextView textvCount = findViewById(R.id.textv_count);
        etIntroduce = findViewById(R.id.et_introduce);
        setTextWatcher(etIntroduce, false, 200, true, new OnTextChangedListener() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                initSubmit();
                // Integer arithmetic: if getChinaLength returns 10, the label shows (400 - 10) / 2
                // = 195.
                textvCount.setText(String.valueOf((400 - StringUtil.getChinaLength(s.toString())) / 2)); // 动态计算剩余可输入字数
            }
        });

        textvTopSubmit = (TextView) getTopSubmitView("创建");
        textvTopSubmit.setVisibility(View.VISIBLE); // 提交按钮可见

        textvIndustryName = findViewById(R.id.textv_industry_name);
        textvIndustryName.setOnClickListener(this);

        textvTag = findViewById(R.id.textv_tag);
        textvTag.setOnClickListener(this);

        textvDistrict = findViewById(R.id.textv_district);
        textvDistrict.setOnClickListener(this);

        textvInviteFriend = findViewById(R.id.textv_invite_friend);

        // No click listener is attached here; initSubmit attaches one once every input is valid.
        textvTopSubmit.animate().alpha(0.5f).setDuration(0).start(); // 默认为禁用按钮

        vUp = findViewById(R.id.rl_up_img);

        vInviteFriend = findViewById(R.id.rl_invite_friend);
        vInviteFriend.setOnClickListener(this);

        imgvLogo = findViewById(R.id.imgv_logo);
        imgvLogo.setOnClickListener(this);

        fvLoading = findViewById(R.id.fv_loading);
        // This animation is visible only while fvLoading is shown during a logo upload.
        fvLoading.play(App.LoadingImgId, 0);

        // 设置标题
        setTopTitle("创建团队");

        // 设置除了编辑框之外的地方触摸隐藏输入法
        clickHideKeyBoard();

        // 获取进度对象
        mLoading = new Loading(this);

        // 打开选择照片菜单对象
        mPhotoMenu = new PhotoMenu(this);

        // 延迟加载
        new TimerTask(300, 1) {
            // Runs once after 300 ms. Until it runs, clicks on the district and industry fields do
            // nothing because their menus are still null.
            @Override
            public void onTime() {
                // 打开选择地区菜单对象
                mSelectDistrictMenu = new SelectDistrictMenu(GroupReg2Activity.this, false, true) {
                    @Override
                    public void onSelect(String province, String city, String district) {
                        mProvince = province;
                        mCity = city;
                        mDistrict = district;

                        // Choosing a province with "全省" and "全区" shows only the province and
                        // stores its name in mCity. For example, picking province X shows "X" and
                        // later sends c_name X rather than an empty string.
                        if (mDistrict.equals("全区")) {
                            if (mCity.equals("全省")) {
                                textvDistrict.setText(mProvince);
                                mCity = mProvince;
                            } else
                                textvDistrict.setText(mProvince.concat("  ").concat(mCity));
                        } else
                            textvDistrict.setText(mProvince.concat("  ").concat(mCity).concat("  ").concat(mDistrict));
                    }

                    @Override
                    public void onHide(boolean isForce) {
                    }
                };

                // The industry menu exists only when IndustryInfo.read() returns true; otherwise
                // no industry can be picked and the submit button never enables.
                if (IndustryInfo.read()) {

                    ArrayList<HashMap<String, String>> arrayListIndustry = new ArrayList<>();
                    // The maps are added to a new list, so the menu holds its own list while
                    // sharing the map objects with IndustryInfo.mIndustry.
                    for (HashMap<String, String> mapTemp : IndustryInfo.mIndustry) {
                        arrayListIndustry.add(mapTemp);
                    }

                    mSelectIndustryMenu = new SelectMenu(GroupReg2Activity.this, arrayListIndustry, "选择行业", false) {
                        @Override
                        public void onSelect(String id, String name) {
                            mIndustryId = id;
                            mIndustryName = name;
                            textvIndustryName.setText(mIndustryName);

                            initSubmit();
                        }

                        @Override
                        public void onHide() {
                        }
                    };
                }
            }
        };
    }

    @Override
    public void initData() {

        // The saved mPath is reused so a photo taken before recreation can still be found. A fresh
        // start uses a new timestamped path under App.CacheUPDir.
        if (mSavedInstanceState != null) {
            initPhotographResult(true, mSavedInstanceState.getString("mPath"));

            mProvince = mSavedInstanceState.getString("mProvince");
            mCity = mSavedInstanceState.getString("mCity");
            mDistrict = mSavedInstanceState.getString("mDistrict");
            // Builds the region label with the same placeholder rules as the district menu's
            // onSelect.
            if (mDistrict.equals("全区")) {
                if (mCity.equals("全省"))
                    textvDistrict.setText(mProvince);
                else
                    textvDistrict.setText(mProvince.concat("  ").concat(mCity));
            } else
                textvDistrict.setText(mProvince.concat("  ").concat(mCity).concat("  ").concat(mDistrict));

            mIndustryId = mSavedInstanceState.getString("mIndustryId");
            mIndustryName = mSavedInstanceState.getString("mIndustryName");
            textvIndustryName.setText(mIndustryName);

            mImgPath = mSavedInstanceState.getString("mImgPath");
            mImgName = mSavedInstanceState.getString("mImgName");

            mGroupInviteFriendId = mSavedInstanceState.getString("mGroupInviteFriendId");

            mTag = mSavedInstanceState.getStringArray("mTag");
            textvInviteFriend.setText(mSavedInstanceState.getString("textvInviteFriend"));

            // Rebuilds the tag label with the same comma joining as onActivityResult.
            StringBuffer str = new StringBuffer();
            for (String tagTemp : mTag) {
                str.append(tagTemp.concat(","));
            }
            if (str.length() != 0)
                textvTag.setText(str.toString().subSequence(0, str.length() - 1));

            mUpImgError = mSavedInstanceState.getBoolean("mUpImgError");

            mImgPath = mSavedInstanceState.getString("mImgPath");
            mImgName = mSavedInstanceState.getString("mImgName");
            mUpImgError = mSavedInstanceState.getBoolean("mUpImgError");
            // An upload that had failed or not finished before recreation is discarded, so the
            // user has to pick the logo again. Otherwise the uploaded logo is shown again.
            if (mUpImgError || mSavedInstanceState.getBoolean("mUploadImg")) {
                mUpImgError = false;
                mImgPath = "";
                mImgName = "";

            } else if (mImgName.length() != 0 && mImgPath.length() != 0) {
                vUp.setVisibility(View.GONE);
                imgvLogo.setImageBitmap(mImgPath, true, true, false);
            }

            // Recomputes the button state from all the restored fields.
            initSubmit();

        } else
            initPhotographResult(true, App.CacheUPDir.concat("/").concat(String.valueOf(System.currentTimeMillis())));
    }

    @Override
    public void getImgResult(String[] path) {

        // Only the first picked path is used.
        mImgPath = path[0];
        // Each call makes a new name from the current time and a random number from 0 to 999, so a
        // retry uploads to a new Temp/ key as well.
        mImgName = MD5.get("Logo" + System.currentTimeMillis() + (int) (Math.random() * 1000));
        imgvLogo.setImageBitmap(mImgPath, true, true, false);
        // The logo is dimmed to 0.1 while the spinner shows, and onSuccess restores it to full
        // opacity.
        imgvLogo.animate().alpha(0.1f).setDuration(0).start();
        fvLoading.setVisibility(View.VISIBLE);

        // Set before the upload starts, so logo clicks and initSubmit stay blocked until a
        // callback clears it.
        mUploadImg = true;
        vUp.setVisibility(View.GONE);

        UploadImg(mImgPath, "Temp/".concat(mImgName));
    }

    // 弹出退出dialog
    private void initExit() {
        // mDialog is shared with initUpImgError, so its title, buttons and listeners are set again
        // every time it is shown.
        mDialog.setTitle("创建团队");
        mDialog.setContent("确定要退出创建团队？");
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

    // 上传到OSS上
    private void UploadImg(String Path, String OSSPath) {
        // The upload callbacks move onto the UI thread with runOnUiThread before they touch any
        // view.
        new OSS().new Upload(Path, OSSPath) {
            @Override
            public void onSuccess(final String OSSPath) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        fvLoading.setVisibility(View.GONE);
                        imgvLogo.animate().alpha(1f).setDuration(0).start();
                        // Clearing the flag and rerunning initSubmit lets the button enable once
                        // the rest of the form is complete.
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
                        // The dialog is configured at once but shown only after 500 ms.
                        initUpImgError();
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
     * setTouchHide(false) makes the user choose. "取消" resets to the no-logo state, and "上传"
     * retries the same local file only when a network is active; otherwise it shows a toast and
     * leaves the dialog open.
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
                // Alpha 0 hides the previous logo image while the upload prompt comes back.
                imgvLogo.animate().alpha(0f).setDuration(0).start();
                vUp.setVisibility(View.VISIBLE);
                mDialog.hide();
            }

            @Override
            public void onClickRight() {
                mUpImgError = false;
                if (App.NetworkUtil.isActiveNetwork()) {
                    getImgResult(new String[]{mImgPath});
                    mDialog.hide();
                } else
                    Toast.show(App.getContext(), getString(R.string.network_error));
            }
        });
    }

    // 判断按钮是否可用
    private void initSubmit() {
        // Every condition must hold: no upload running, a logo uploaded, a province chosen, an
        // industry id, at least one tag, a non-empty name and introduction, and at least three
        // invited friends (non-empty id string). If any fails, the button is dimmed and given the
        // TouchListenerUtil touch listener.
        if (!mUploadImg && mImgName.length() != 0 && !mProvince.equals("全国") && mIndustryId != null && mIndustryId.length() != 0 && mTag.length != 0 && etName.getText().length() != 0 && etIntroduce.getText().length() != 0 && mGroupInviteFriendId.length() != 0) {
            textvTopSubmit.setOnClickListener(this);
            textvTopSubmit.setOnTouchListener(null);
            textvTopSubmit.animate().alpha(1f).setDuration(0).start();
        } else {
            textvTopSubmit.setOnTouchListener(new TouchListenerUtil());
            textvTopSubmit.animate().alpha(0.5f).setDuration(0).start();
        }
    }

    // 提交
    private void createTeamsTask() {
        // Both callbacks hide the locking loader shown when the submit was clicked.
        HttpTask task = new HttpTask(this) {
            @Override
            public void onSucceed(Object obj) {
                mLoading.hide();
                try {
                    // The body is decoded from unicode escapes before JSON parsing. "code" is
                    // compared as the trimmed string "200"; any other code shows "msg". A parse
                    // exception is only printed.
                    JSONObject json = new JSONObject(StringUtil.unicode2string((String) obj));
                    App.log("创建团队信息：".concat(json.toString()));
                    if (json.get("code").toString().trim().equals("200")) {
                        // Moves the logo to the UserHeads/ path already sent as "img". The copy is
                        // retried once on error, and a second failure shows an error message. The
                        // activity finishes without waiting for the copy.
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
                        // The success toast and finish() run right after the copy is started,
                        // without waiting for it.
                        Toast.show(App.getContext(), getString(R.string.group_reg_01));
                        finish();

                    } else
                        Toast.show(App.getContext(), json.get("msg").toString());

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(int errorId) {
                mLoading.hide();
                GroupReg2Activity.this.onError(errorId);
            }
        };

        // With tags {"A","B"} this builds "A,B,", and the trailing comma is cut off when ldian is
        // filled below.
        StringBuffer str = new StringBuffer();
        for (String tagTemp : mTag) {
            str.append(tagTemp.concat(","));
        }

        // 拼接参数
        JSONObject paramsMap = new JSONObject();
        try {
            // "img" names the UserHeads/ key, but the file stays under Temp/ until the copy after
            // a successful response.
            paramsMap.put("img", "UserHeads/".concat(mImgName));
            paramsMap.put("title", etName.getText().toString());
            paramsMap.put("ldian", str.toString().subSequence(0, str.length() - 1));
            paramsMap.put("hyid", mIndustryId);
            paramsMap.put("p_name", mProvince);
            // Placeholders are sent as empty strings, so "全省" becomes "" for c_name and "全区"
            // becomes "" for a_name.
            paramsMap.put("c_name", mCity.equals("全省") ? "" : mCity);
            paramsMap.put("a_name", mDistrict.equals("全区") ? "" : mDistrict);
            paramsMap.put("brief", etIntroduce.getText().toString());
            paramsMap.put("allUserID", mGroupInviteFriendId);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        // The parameters are wrapped by App.parameterInfo and sent as a UTF-8 POST to
        // API.CreateTeams.
        task.toString(API.CreateTeams, App.parameterInfo(paramsMap), null, "POST", "UTF-8", 0);

    }
}
