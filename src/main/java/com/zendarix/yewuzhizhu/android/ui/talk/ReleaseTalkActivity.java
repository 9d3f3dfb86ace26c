/*
 * Lets the user compose and publish a text post with optional images, a location and @-mentioned
 * contacts. Picked images are uploaded one at a time to OSS under "Temp/" and recorded in
 * mUpImgPath; the location and contact pickers return their results through the "SelectLocation"
 * and "ContactsSelect" broadcasts. initSubmit re-evaluates the upload button and the submit button
 * after each text change, upload step and deletion. On submit, publicTalkTask posts the text,
 * image names, mention ids and location to API.PublicTalk. On a "200" reply it broadcasts
 * "ReleaseTalk", copies this session's images from "Temp/" to "Square/" and closes the screen; the
 * draft state is saved in onSaveInstanceState and rebuilt in initData.
 */
package com.zendarix.yewuzhizhu.android.ui.talk;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zendarix.yewuzhizhu.android.API;
import com.zendarix.yewuzhizhu.android.App;
import com.zendarix.yewuzhizhu.android.R;
import com.zendarix.yewuzhizhu.android.ui.BaseActivity;
import com.zendarix.yewuzhizhu.android.ui.contacts.ContactsSelectActivity;
import com.zendarix.yewuzhizhu.android.ui.menu.PhotoMenu;
import com.zendarix.yewuzhizhu.android.ui.menu.SelectSmilies;
import com.zendarix.yewuzhizhu.android.ui.selectLocation.SelectLocationActivity;
import com.zendarix.yewuzhizhu.android.util.Dialog;
import com.zendarix.yewuzhizhu.android.util.Loading;
import com.zendarix.yewuzhizhu.android.util.OSS;
import com.zendarix.yewuzhizhu.android.util.OnLineTask;
import com.zendarix.yewuzhizhu.android.util.SmiliesUtil;
import com.zendarix.yewuzhizhu.android.util.Toast;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import root.Bitmap;
import root.Broadcast;

import task.HttpTask;
import task.TimerTask;

import util.MD5;
import util.StringUtil;
import util.TouchListenerUtil;

import view.FrameView;
import view.HorizontalScrollView;

public class ReleaseTalkActivity extends BaseActivity {

    /**
     * Selected location. It is keyed by "name", plus "address", "longitude" and "latitude" when a
     * real place was chosen; the default map holds only the "不显示位置" name.
     */
    private HashMap<String, String> mLocation;
    private ArrayList<HashMap<String, String>> mContacts;

    /**
     * Comma-joined ids of the mentioned contacts, sent as "uids"; an empty string means nobody is
     * mentioned.
     */
    private String mAtId = "";
    /**
     * Target file paths handed to the photo menu, one per free image slot; rebuilt by initPath.
     */
    private String[] mPath;
    /**
     * One map per image, with keys "name", "path" and "local". A "local" value of "1" marks an
     * image uploaded in this session to "Temp/"; "0" marks an image shown from its "url".
     */
    private ArrayList<HashMap<String, String>> mUpImgPath = new ArrayList<>();
    private int mMaxSize = 9;

    /**
     * True while an upload run is in progress or waiting on the retry dialog; it keeps submit
     * disabled.
     */
    private boolean mUploadImg = false;
    /**
     * Last keyboard visibility reported by the keyboard listener; the timer loops poll it before
     * showing panels or dialogs.
     */
    private boolean mKeyBoardState = false;

    private View vBack, vUpImg, vSmilies;
    private TextView textvTopSubmit;
    private ImageView imgvLocation, imgvAt;
    private TextView textvLocation;

    private LinearLayout llUser, llAt, llLocation, llRoot, llUpImg, llInput;
    private HorizontalScrollView hsvUp;
    private EditText et;

    private RelativeLayout rlUpState;

    private Broadcast mLocationBroadcast, mAtBroadcast;

    private SelectSmilies mSelectSmilies;
    private PhotoMenu mPhotoMenu;

    @Override
    public String getBaseAction() {
        return "ReleasePiazzaActivity";
    }

    @Override
    public void onCreate(Bundle savedInstanceState, String loadFinishInset) {
        setContentView(R.layout.activity_release_piazza);

        // 获取位置信息
        mLocationBroadcast = new Broadcast(this, "SelectLocation");
        // Only a HashMap payload is accepted. Its "name" drives the label and icon through
        // setLocation.
        mLocationBroadcast.setReceiverListener(App.BroadcastKey, (intent, obj) -> {
            if (obj instanceof HashMap) {
                mLocation = (HashMap<String, String>) obj;
                setLocation(mLocation.get("name"));
            }
        });

        // @联系人
        mAtBroadcast = new Broadcast(this, "ContactsSelect");
        mAtBroadcast.setReceiverListener(App.BroadcastKey, (intent, obj) -> {
            // Ids are joined with a trailing comma that is then cut off. For example, ids 5 and 8
            // give "5,8," and then "5,8".
            mContacts = (ArrayList<HashMap<String, String>>) obj;
            int size = mContacts.size();
            StringBuffer sbId = new StringBuffer();
            for (HashMap<String, String> map : mContacts) {
                sbId.append(map.get("id").concat(","));
            }

            if (size > 0) {
                mAtId = sbId.toString().subSequence(0, sbId.length() - 1).toString();

                imgvAt.setImageResource(R.drawable.release_piazza_at_press);
                llUser.removeAllViews();
                root.view.ImageView imgv;
                // Shows at most four avatars (i = 0..3), each preceded by a 4dp spacer view. A
                // round placeholder portrait stays in place until the "img" download replaces it.
                for (int i = 0; i < size; i++) {
                    if (i == 4) {
                        break;
                    }
                    imgv = new root.view.ImageView(this);
                    View view = new View(this);
                    view.setLayoutParams(new ViewGroup.LayoutParams(App.DensityUtil.dip2px(4), App.DensityUtil.dip2px(4)));
                    imgv.setDiameter(App.DensityUtil.dip2px(35));
                    imgv.setLayoutParams(new ViewGroup.LayoutParams(App.DensityUtil.dip2px(35), App.DensityUtil.dip2px(35)));
                    llUser.addView(view);
                    llUser.addView(imgv);

                    imgv.setImageBitmap(Bitmap.getRoundBitmap(Bitmap.drawableToBitmap(this, R.drawable.portrait), App.DensityUtil.dip2px(35)));
                    imgv.setUrl((String) mContacts.get(i).get("img"))
                            .setCache(true)
                            .setCacheDir(App.CacheDir)
                            .download();
                }
            } else {
                // An empty selection clears the mention ids and avatars and restores the plain @
                // icon.
                mAtId = "";
                imgvAt.setImageResource(R.drawable.release_piazza_at);
                llUser.removeAllViews();
            }
        });
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        savedInstanceState.putString("mAtId", mAtId);
        savedInstanceState.putString("et", et.getText().toString());
        // mPath and the image list are saved with the text so that initData can rebuild the
        // thumbnails and the photo targets after recreation.
        savedInstanceState.putStringArray("mPath", mPath);
        savedInstanceState.putSerializable("mLocation", mLocation);
        savedInstanceState.putSerializable("mContacts", mContacts);
        savedInstanceState.putSerializable("mUpImgPath", mUpImgPath);
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void onDestroy(String loadFinishInset) {
        // Both receivers are null-checked because they are created in onCreate.
        if (mLocationBroadcast != null) {
            mLocationBroadcast.close();
        }

        if (mAtBroadcast != null) {
            mAtBroadcast.close();
        }
    }

    @Override
    public void initView() {
        mLoading = new Loading(this);

        // 返回
        vBack = getTopBackView();
        vBack.setOnClickListener(this);

        // 上传图片
        vUpImg = findViewById(R.id.rl_up_img);
        vUpImg.setOnClickListener(this);

        // 提交
        textvTopSubmit = (TextView) getTopSubmitView("发布");
        textvTopSubmit.setOnClickListener(this);
        textvTopSubmit.setVisibility(View.VISIBLE);

        llUser = (LinearLayout) findViewById(R.id.ll_at_user);

        // 位置
        llLocation = (LinearLayout) findViewById(R.id.ll_location);
        llLocation.setOnClickListener(this);

        llAt = (LinearLayout) findViewById(R.id.ll_at);
        llAt.setOnClickListener(this);

        hsvUp = (HorizontalScrollView) findViewById(R.id.hsv_up);
        llUpImg = (LinearLayout) findViewById(R.id.ll_up_img);

        // 上传状态遮罩层
        rlUpState = (RelativeLayout) findViewById(R.id.rl_up_state);
        // The same TouchListenerUtil type is attached to the submit button while it is disabled in
        // initSubmit.
        rlUpState.setOnTouchListener(new TouchListenerUtil());

        // 上传状态图片动画
        FrameView frameView = (FrameView) ((RelativeLayout) rlUpState.getChildAt(0)).getChildAt(0);
        frameView.play(App.LoadingImgId, 0);

        // The row icons are the first children of their rows; setLocation and the @ receiver swap
        // their images.
        imgvLocation = (ImageView) llLocation.getChildAt(0);
        imgvAt = (ImageView) llAt.getChildAt(0);

        vSmilies = findViewById(R.id.imgv_smilies);
        vSmilies.setOnClickListener(this);

        llRoot = (LinearLayout) findViewById(R.id.ll_root);
        llInput = (LinearLayout) findViewById(R.id.ll_input);

        textvLocation = (TextView) findViewById(R.id.textv_location);

        setTopTitle("发动态");

        et = (EditText) findViewById(R.id.et);
        // Every text change re-runs initSubmit, so submit becomes enabled or disabled as the field
        // fills or empties.
        setTextWatcher(et, false, 400, true, new BaseActivity.OnTextChangedListener() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                initSubmit();
            }
        });

        mSelectSmilies = new SelectSmilies(this, et) {
            @Override
            public void onHide() {
                // When the smilies panel hides, the keyboard is toggled via shiftKeyBoard.
                shiftKeyBoard();
            }
        };

        mPhotoMenu = new PhotoMenu(this);
    }

    @Override
    public void initData() {
        if (mSavedInstanceState != null) {
            mLocation = (HashMap<String, String>) mSavedInstanceState.getSerializable("mLocation");

            mAtId = mSavedInstanceState.getString("mAtId");
            et.setText(SmiliesUtil.getString(mSavedInstanceState.getString("et")));

            // Contacts are restored only when mention ids were saved, and the avatar row is
            // redrawn with the same four-avatar limit as the broadcast receiver.
            if (!mAtId.equals("")) {
                mContacts = (ArrayList<HashMap<String, String>>) mSavedInstanceState.getSerializable("mContacts");
                int size = mContacts.size();

                imgvAt.setImageResource(R.drawable.release_piazza_at_press);
                llUser.removeAllViews();
                root.view.ImageView imgv;
                for (int i = 0; i < size; i++) {
                    if (i == 4) {
                        break;
                    }
                    imgv = new root.view.ImageView(this);
                    View view = new View(this);
                    view.setLayoutParams(new ViewGroup.LayoutParams(App.DensityUtil.dip2px(4), App.DensityUtil.dip2px(4)));
                    imgv.setDiameter(App.DensityUtil.dip2px(35));
                    imgv.setLayoutParams(new ViewGroup.LayoutParams(App.DensityUtil.dip2px(35), App.DensityUtil.dip2px(35)));
                    llUser.addView(view);
                    llUser.addView(imgv);

                    imgv.setImageBitmap(Bitmap.getRoundBitmap(Bitmap.drawableToBitmap(this, R.drawable.portrait), App.DensityUtil.dip2px(35)));
                    imgv.setUrl(mContacts.get(i).get("img"))
                            .setCache(true)
                            .setCacheDir(App.CacheDir)
                            .download();
                }
            }

            mUpImgPath = (ArrayList<HashMap<String, String>>) mSavedInstanceState.getSerializable("mUpImgPath");
            mPath = (String[]) mSavedInstanceState.getSerializable("mPath");

            int size = mUpImgPath.size();
            for (int i = 0; i < size; i++) {
                View view = View.inflate(this, R.layout.item_up_img, null);
                root.view.ImageView imgv = (root.view.ImageView) view.findViewById(R.id.imgv);
                llUpImg.addView(view);

                imgv.setName(mUpImgPath.get(i).get("name"));

                // Images flagged "0" are downloaded from their url; images flagged "1" are loaded
                // from the local file path.
                if (mUpImgPath.get(i).get("local").equals("0")) {
                    imgv.setUrl(mUpImgPath.get(i).get("url"))
                            .setCache(true)
                            .setCacheDir(App.CacheDir)
                            .setCropCenter(true)
                            .download();
                } else if (mUpImgPath.get(i).get("local").equals("1")) {
                    imgv.setPath(mUpImgPath.get(i).get("path"))
                            .setCache(true)
                            .setCacheDir(App.CacheDir)
                            .setCropCenter(true)
                            .load();
                }

                // The listener captures this exact map, so a later delete removes this entry from
                // mUpImgPath.
                HashMap<String, String> finalMap = mUpImgPath.get(i);
                imgv.setOnTouchClickListener(new root.view.ImageView.OnTouchClickListener() {
                    @Override
                    public void onDown(root.view.ImageView iv) {
                    }

                    @Override
                    public void onClick(root.view.ImageView iv) {
                        initDeleteImg(finalMap);
                    }
                });
            }

            // initPath replaces the restored mPath with fresh paths for the remaining slots. With
            // all 9 images present the array is empty and the photo result setup is skipped.
            initPath();
            // 添加图片
            if (mPath.length > 0) {
                initPhotographResult(false, mPath[0]);
            }
        } else {
            // A fresh draft starts with the "不显示位置" sentinel. The map has no "address" key, so
            // publicTalkTask sends no location.
            mLocation = new HashMap<>();
            mLocation.put("name", "不显示位置");
        }
        setLocation(mLocation.get("name"));

        // 点击隐藏键盘
        clickHideKeyBoard();

        // 键盘改变
        setKeyBoardStateChange(new OnKeyBoardStateChangeListener() {
            @Override
            public void onKeyBoardStateChange(boolean isJianPan, int h) {
                mKeyBoardState = isJianPan;
                // With the keyboard up, the 49dp bottom padding makes room for the input bar and
                // the smilies panel is closed; with it down, the padding drops to 9dp.
                if (isJianPan) {
                    llRoot.setPadding(0, 0, 0, App.DensityUtil.dip2px(49));
                    llInput.setVisibility(View.VISIBLE);

                    mSelectSmilies.hide();
                } else {
                    llRoot.setPadding(0, 0, 0, App.DensityUtil.dip2px(9));
                    llInput.setVisibility(View.GONE);
                }
            }
        });

        // Sets the initial button states, for example submit disabled while the restored or empty
        // text is blank.
        initSubmit();
    }

    @Override
    public void onClick(View v, String onClickInset) {
        if (v == vBack) {
            finish();
        } else if (v == textvTopSubmit) {
            publicTalkTask();
        } else if (v == llLocation) {
            startActivity(new Intent(App.getContext(), SelectLocationActivity.class)
                    .putExtra("Location", mLocation));
        } else if (v == vSmilies) {
            hideKeyBoard();

            // Polls until the keyboard listener reports it closed, then stops and opens the
            // smilies panel. This keeps the panel from opening while the keyboard is still up.
            new TimerTask(20, 100) {
                @Override
                public void onTime() {
                    if (!mKeyBoardState) {
                        stop();
                        mSelectSmilies.show();
                    }
                }
            };
        } else if (v == llAt) {
            Bundle bundle = new Bundle();
            bundle.putString("Mode", "0");
            // Passes the current selection to the picker. This is null if nothing has been picked
            // or restored yet.
            bundle.putSerializable("SelectContacts", mContacts);
            startActivity(new Intent(this, ContactsSelectActivity.class).putExtras(bundle));
        } else if (mPhotoMenu != null) {
            if (v == vUpImg) {
                hideKeyBoard();
                // Free slots are 9 minus the images so far; for example, 3 images leave 6 target
                // paths for the photo menu. At 9 a toast is shown instead.
                int imgCount = mMaxSize - mUpImgPath.size();
                if (imgCount > 0) {
                    initPath();
                    initPhotographResult(false, mPath[0]);
                    mPhotoMenu.show(false, mPath);
                } else {
                    Toast.show(App.getContext(), "最多只能添加9张图片");
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back is ignored while the loading lock is held. Otherwise a first press closes an open
        // smilies panel before leaving the screen.
        if (!mLoading.getLockState()) {
            if (mSelectSmilies.isShow()) {
                mSelectSmilies.hide();
            } else {
                super.onBackPressed();
            }
        }
    }

    /**
     * 选择图片后的路径，开始上传
     */
    @Override
    public void getImgResult(String[] path) {
        rlUpState.setVisibility(View.VISIBLE);
        // Uploads start at index 0 and continue one by one through the returned paths.
        UploadImg(0, path);
    }

    private void setLocation(String name) {
        // The "不显示位置" sentinel shows the generic "所在地点" label with the inactive icon; any other
        // name is shown as is.
        if (name.equals("不显示位置")) {
            textvLocation.setText("所在地点");
            imgvLocation.setImageResource(R.drawable.release_piazza_location);
        } else {
            textvLocation.setText(name);
            imgvLocation.setImageResource(R.drawable.release_piazza_location_press);
        }
    }

    private void initPath() {
        int imgCount = mMaxSize - mUpImgPath.size();
        mPath = new String[imgCount];
        for (int i = 0; i < imgCount; i++) {
            // The index is added to the current milliseconds as a long before becoming a string.
            // For example, at time 1000 the names are "1000", "1001" and so on under
            // App.CacheUPDir.
            mPath[i] = App.CacheUPDir.concat("/").concat(String.valueOf(i + System.currentTimeMillis()));
        }
    }

    /**
     * 上传图片到OSS
     */
    private void UploadImg(int index, String[] path) {
        // Each step scrolls the thumbnail strip to the start, sets the upload flag and disables
        // submit.
        hsvUp.scrollTo(0, 0);

        mUploadImg = true;
        initSubmit();

        HashMap<String, String> map = new HashMap<>();
        // The stored name is an MD5 of a prefix, the current time and a random number 0..999. It
        // is also the OSS key under "Temp/" and the tag used to find the thumbnail when deleting.
        map.put("name", MD5.get("UpPiazza" + System.currentTimeMillis() + (int) (Math.random() * 1000)));
        map.put("path", path[index]);
        map.put("local", "1");

        new OSS().new Upload(map.get("path"), "Temp/".concat(map.get("name"))) {
            @Override
            public void onSuccess(String OSSPath) {
                // OSS callbacks are wrapped in runOnUiThread so that list and view changes run on
                // the UI thread.
                runOnUiThread(() -> {
                    // The map is added to mUpImgPath only after a successful upload, so failed
                    // files never reach the submitted image list.
                    mUpImgPath.add(map);
                    View view = View.inflate(ReleaseTalkActivity.this, R.layout.item_up_img, null);
                    root.view.ImageView imgv = (root.view.ImageView) view.findViewById(R.id.imgv);
                    llUpImg.addView(view);

                    imgv.setName(map.get("name"));
                    imgv.setPath(map.get("path"))
                            .setCache(true)
                            .setCropCenter(true)
                            .load();

                    imgv.setOnTouchClickListener(new root.view.ImageView.OnTouchClickListener() {
                        @Override
                        public void onDown(root.view.ImageView iv) {
                        }

                        @Override
                        public void onClick(root.view.ImageView iv) {
                            initDeleteImg(map);
                        }
                    });
                    // After the last path the flag is cleared, the overlay hidden and submit
                    // re-enabled. Otherwise the next index is uploaded, making the run strictly
                    // sequential.
                    if (index + 1 == path.length) {
                        mUploadImg = false;
                        rlUpState.setVisibility(View.GONE);
                        initSubmit();
                    } else {
                        UploadImg(index + 1, path);
                    }
                });
            }

            @Override
            public void onError() {
                runOnUiThread(() -> {
                    rlUpState.setVisibility(View.GONE);
                    // On failure the overlay is hidden and the user is asked about this index.
                    // Images uploaded earlier in the run stay in the list.
                    initUpImgError(index, path);
                });
            }
        };
    }

    private void initDeleteImg(HashMap<String, String> upImgPath) {
        mDialog.setTitle("图片");
        mDialog.setContent(getString(R.string.delete_img));
        mDialog.setClickTitle("取消", "删除");
        mDialog.setTouchHide(true);
        mDialog.setClickLeftOrRightListener(new Dialog.OnClickLeftOrRightListener() {
            @Override
            public void onClickLeft() {
                mDialog.hide();
            }

            @Override
            public void onClickRight() {
                // Removes the entry from the data list first, then searches the thumbnails by
                // name. The scan starts at child 1 and only checks RelativeLayout children whose
                // first child carries a matching name.
                mUpImgPath.remove(upImgPath);
                int count = llUpImg.getChildCount();
                RelativeLayout rl;
                root.view.ImageView imgv;
                for (int i = 1; i < count; i++) {
                    if (llUpImg.getChildAt(i) instanceof RelativeLayout) {
                        rl = (RelativeLayout) llUpImg.getChildAt(i);
                        imgv = (root.view.ImageView) rl.getChildAt(0);
                        if (imgv.getName().equals(upImgPath.get("name"))) {
                            llUpImg.removeView(rl);
                            break;
                        }
                    }
                }

                // initSubmit runs again so the upload button reappears when the count drops below
                // 9.
                initSubmit();
                mDialog.hide();
            }
        });
        hideKeyBoard();

        // The dialog is shown only after polling confirms that the keyboard has closed, as with
        // the smilies panel.
        new TimerTask(20, 100) {
            @Override
            public void onTime() {
                if (!mKeyBoardState) {
                    mDialog.show();
                    stop();
                }
            }
        };
    }

    private void initUpImgError(int index, String[] path) {
        mDialog.setTitle("图片");
        mDialog.setContent(getString(R.string.up_img_error_01));
        mDialog.setClickTitle("取消", "上传");
        // Touch-outside hiding is off, so the user must choose between cancelling and retrying.
        mDialog.setTouchHide(false);
        mDialog.setClickLeftOrRightListener(new Dialog.OnClickLeftOrRightListener() {
            @Override
            public void onClickLeft() {
                // Cancel ends the run: the flag is cleared and the remaining paths from this index
                // on are not uploaded.
                mUploadImg = false;
                initSubmit();
                mDialog.hide();
            }

            @Override
            public void onClickRight() {
                rlUpState.setVisibility(View.VISIBLE);
                // Retry restarts the sequential upload at the failed index with the same path
                // array.
                UploadImg(index, path);
                mDialog.hide();
            }
        });
        hideKeyBoard();
        mDialog.show();
    }

    private void initSubmit() {
        // The upload button is hidden only when no upload is running and all 9 slots are filled.
        if (!mUploadImg && mUpImgPath.size() == mMaxSize) {
            vUpImg.setVisibility(View.GONE);
        } else {
            vUpImg.setVisibility(View.VISIBLE);
        }

        // Submit is disabled while uploading or while the text is empty. It is then faded to 50%
        // and gets a touch listener; when enabled, the click listener is re-attached, the touch
        // listener removed and full opacity restored. Duration 0 makes the fade immediate.
        if (mUploadImg || et.getText().toString().length() == 0) {
            textvTopSubmit.setOnTouchListener(new TouchListenerUtil());
            textvTopSubmit.animate().alpha(0.5f).setDuration(0).start();
        } else {
            textvTopSubmit.setOnClickListener(this);
            textvTopSubmit.setOnTouchListener(null);
            textvTopSubmit.animate().alpha(1f).setDuration(0).start();
        }
    }

    private void publicTalkTask() {
        mLoading.showLock();

        HttpTask task = new HttpTask(this) {
            @Override
            public void onSucceed(Object obj) {
                mLoading.hide();
                JSONObject json;
                try {
                    // The reply is unicode-unescaped before JSON parsing, and "code" is compared
                    // as trimmed text against "200".
                    json = new JSONObject(StringUtil.unicode2string((String) obj));
                    App.log("发布说说信息：".concat(json.toString()));
                    if (json.get("code").toString().trim().equals("200")) {
                        new Broadcast(ReleaseTalkActivity.this, "ReleaseTalk").send(App.BroadcastKey, null);

                        // OSS保存图片
                        int size = mUpImgPath.size();
                        for (int i = 0; i < size; i++) {
                            String imgName = mUpImgPath.get(i).get("name");
                            // Only images uploaded in this session are copied from "Temp/" to
                            // "Square/". A failed copy is tried once more, and a second failure
                            // shows a toast on the UI thread.
                            if (mUpImgPath.get(i).get("local").equals("1")) {
                                new OSS().new Copy("Temp/" + imgName, "Square/" + imgName) {
                                    @Override
                                    public void onError() {
                                        new OSS().new Copy("Temp/" + imgName, "Square/" + imgName) {
                                            @Override
                                            public void onError() {
                                                ReleaseTalkActivity.this.runOnUiThread(new Runnable() {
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
                        }
                        // The screen closes right after starting the copies, without waiting for
                        // them to finish.
                        finish();
                    } else {
                        // Any other code shows the server's "msg". Parsing exceptions are only
                        // printed and leave the screen open.
                        Toast.show(App.getContext(), json.get("msg").toString());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(int code) {
                mLoading.hide();
                // HTTP failures hide the loading lock and go to the activity's shared onError
                // handler.
                ReleaseTalkActivity.this.onError(code);
            }
        };

        StringBuffer sbImg = new StringBuffer();
        int size = mUpImgPath.size();
        for (int i = 0; i < size; i++) {
            // Session images are listed with the "Square/" prefix they will get after the copy;
            // other images use their name as is. Two session images "a" and "b" give
            // "Square/a,Square/b" once the trailing comma is removed.
            if (mUpImgPath.get(i).get("local").equals("1")) {
                sbImg.append("Square/" + mUpImgPath.get(i).get("name") + ",");
            } else {
                sbImg.append(mUpImgPath.get(i).get("name") + ",");
            }
        }

        JSONObject info = new JSONObject();
        try {
            String content = et.getText().toString();
            // Collapses every run of three or more newlines to two. For example, "a\n\n\n\nb"
            // becomes "a\n\n\nb" and then "a\n\nb".
            while (content.contains("\n\n\n")) {
                content = content.replace("\n\n\n", "\n\n");
            }
            info.put("content", content);
            if (sbImg.length() > 0) {
                info.put("imgs", sbImg.toString().substring(0, sbImg.length() - 1));
            }
            info.put("uids", mAtId);
            // Location fields are sent only when the map has an "address" key; the "address" value
            // sent is the place name.
            if (mLocation.containsKey("address")) {
                info.put("address", mLocation.get("name"));
                info.put("longitude", mLocation.get("longitude"));
                info.put("latitude", mLocation.get("latitude"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The request runs only once OnLineTask reports the device online. Offline or error
        // outcomes release the loading lock taken at the start.
        new OnLineTask() {
            @Override
            public void onStart() {
                mLoading.showLock();
            }

            @Override
            public void onLine() {
                task.toString(API.PublicTalk, App.parameterInfo(info), null, "POST", "UTF-8", 0);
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
