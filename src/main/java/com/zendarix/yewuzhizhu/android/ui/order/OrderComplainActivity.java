/*
 * Lets a user file a refund request or a merchant complaint for an order, with a text reason and
 * up to ten photos. Picked photos are uploaded one after another to an OSS temporary folder. Each
 * success is appended to mUpImgPath and shown as a thumbnail, while mUploadImg blocks submission
 * until the batch ends or is cancelled. initSubmit recomputes the add-photo tile and the submit
 * button after every change. On submit the reason, photo names and order id are posted; on a 200
 * code, locally uploaded photos are copied from Temp to Report and the activity returns result
 * 200.
 */
package com.zendarix.yewuzhizhu.android.ui.order;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import root.task.HttpTask;
import root.view.FrameView;
import root.view.HorizontalScrollView;
import root.view.ImageView;

import util.MD5;
import util.StringUtil;

/**
 * 订单投诉
 *
 */
public class OrderComplainActivity extends BaseActivity {

    private View v_back;
    private RelativeLayout rl_up_img;
    private LinearLayout ll_up_img;
    private RelativeLayout rl_up_state;
    private HorizontalScrollView hsv_up;
    private TextView textv_submit;
    private EditText et;

    private PhotoMenu mPhotoMenu;
    /**
     * Target file paths handed to the photo menu; initPath rebuilds it so its length equals the
     * number of photo slots still free.
     */
    private String[] mPath;  //拍摄照片存储路径
    /**
     * Each entry holds "name" (the OSS object name), "local" ("1" for photos uploaded here, "0"
     * for ones loaded by "url"), and "path" or "url"; the list is saved in onSaveInstanceState and
     * restored in initData.
     */
    private ArrayList<HashMap<String, String>> mUpImgPath = new ArrayList<>();//上传成功的图片
    private int mMaxSize = 10;//最大张数
    /**
     * True from the start of a batch upload until its last photo succeeds or the user cancels the
     * retry dialog; while true, submit stays disabled and the add tile stays visible.
     */
    private boolean mUploadImg = false;//是否上传图片

    /**
     * Casts the context to BaseActivity, so it must be called from one; opens with request code 1
     * and passes the order id plus type, where "0" selects the refund wording and endpoint.
     */
    public static void start(Context mContext, String orderId, String type) {
        BaseActivity activity = (BaseActivity) mContext;
        activity.startActivityForResult(new Intent(App.getContext(), OrderComplainActivity.class)
                .putExtra("id", orderId).putExtra("type", type), 1);
    }

    @Override
    public String getBaseAction() {
        return "OrderComplainActivity";
    }

    @Override
    public void onBackPressed() {
        // An open photo menu is closed first, so back only leaves the screen when no menu is
        // showing.
        if (mPhotoMenu != null && mPhotoMenu.isShow()) {
            mPhotoMenu.hide();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState, String mBaseAction) {
        setContentView(R.layout.activity_complain);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Both the uploaded list and the pending capture paths survive recreation, so thumbnails
        // and the photo menu can be rebuilt in initData.
        outState.putSerializable("mUpImgPath", mUpImgPath);
        outState.putStringArray("mPath", mPath);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void getImgResult(String[] path) {
        // Shows the upload progress indicator, then uploads the given paths one at a time starting
        // at index 0.
        rl_up_state.setVisibility(View.VISIBLE);
        UploadImg(0, path);
    }

    @Override
    public void onClick(View v, String mBaseAction) {
        if (v == v_back) {
            finish();
        } else if (v == rl_up_img) {
            hideKeyBoard();
            // Free slots left out of mMaxSize; with 10 images already uploaded, the menu is not
            // opened and a toast is shown instead.
            int size = mMaxSize - mUpImgPath.size();
            if (size > 0) {
                // Fresh paths are generated on every open, so each capture targets a new file
                // named after the current time.
                initPath();
                initPhotographResult(false, mPath[0]);
                mPhotoMenu.show(false, mPath);
            } else {
                Toast.show(App.getContext(), "最多只能添加10张图片");
            }
        } else if (v == textv_submit) {
            submitTask();
        }
    }

    @Override
    public void onDestroy(String mBaseAction) {

    }

    @Override
    public void initView() {
        v_back = getTopBackView();
        v_back.setOnClickListener(this);
        ll_up_img = (LinearLayout) findViewById(R.id.ll_up_img);
        rl_up_img = (RelativeLayout) findViewById(R.id.rl_up_img);
        rl_up_img.setOnClickListener(this);
        rl_up_state = (RelativeLayout) findViewById(R.id.rl_up_state);
        ((FrameView) ((RelativeLayout) rl_up_state.getChildAt(0)).getChildAt(0)).play(App.LoadingImgId, 0);
        hsv_up = (HorizontalScrollView) findViewById(R.id.hsv_up);
        textv_submit = (TextView) findViewById(R.id.textv_submit);
        et = (EditText) findViewById(R.id.et);
        // Any change to the reason text rechecks whether submit can be enabled.
        setTextWatcher(et, false, 200, true, new OnTextChangedListener() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                initSubmit();
            }
        });

        mLoading = new Loading(this);
        mPhotoMenu = new PhotoMenu(this);
        clickHideKeyBoard();
    }

    @Override
    public void initData() {
        // Type "0" means refund; any other value is treated as a merchant complaint.
        if (getIntent().getExtras().getString("type").equals("0")) {
            setTopTitle("申请退款");
            et.setHint("简单说明您的退款理由。");
        } else {
            setTopTitle("投诉商家");
            et.setHint("简单说明您的投诉理由。");
        }

        // After recreation, rebuilds one thumbnail per saved entry, in saved order.
        if (mSavedInstanceState != null) {
            mUpImgPath = (ArrayList<HashMap<String, String>>) mSavedInstanceState.getSerializable("mUpImgPath");
            mPath = (String[]) mSavedInstanceState.getSerializable("mPath");
            int num = mUpImgPath.size();
            for (int i = 0; i < num; i++) {
                View view = View.inflate(this, R.layout.item_up_img, null);
                ImageView imgv = (ImageView) view.findViewById(R.id.imgv);
                ll_up_img.addView(view);
                imgv.setName(mUpImgPath.get(i).get("name"));
                // Entries flagged "0" are downloaded from their URL, and entries flagged "1" are
                // loaded from the local file path.
                if (mUpImgPath.get(i).get("local").equals("0")) {
                    imgv.setUrl(mUpImgPath.get(i).get("url")).setCache(true).setCacheDir(App.CacheDir).setCropCenter(true).download();
                } else if (mUpImgPath.get(i).get("local").equals("1")) {
                    imgv.setPath(mUpImgPath.get(i).get("path")).setCache(true).setCacheDir(App.CacheDir).setCropCenter(true).load();
                }
                // Captured per iteration so each thumbnail's tap deletes its own entry.
                HashMap<String, String> startMap = mUpImgPath.get(i);
                imgv.setOnTouchClickListener(new ImageView.OnTouchClickListener() {
                    @Override
                    public void onDown(ImageView v) {
                    }

                    @Override
                    public void onClick(ImageView v) {
                        dialogDeleteImg(startMap);
                    }
                });
            }
            // Recomputes capture paths for the remaining slots; when all ten slots are used, the
            // array is empty and no capture target is set.
            initPath();
            if (mPath.length > 0) {
                initPhotographResult(false, mPath[0]);
            }
        }
        initSubmit();
    }

    /**
     * Builds one path per free slot under App.CacheUPDir, naming each by the current time plus its
     * index; with 7 images uploaded and a clock of 1000, the three paths end in 1000, 1001 and
     * 1002.
     */
    private void initPath() {
        int length = mMaxSize - mUpImgPath.size();
        mPath = new String[length];
        for (int i = 0; i < length; i++) {
            mPath[i] = App.CacheUPDir.concat("/").concat(String.valueOf(i + System.currentTimeMillis()));
        }
    }

    /**
     * Uploads path[index] to "Temp/<name>" and only on success chains to index + 1, so uploads run
     * strictly in sequence.
     */
    private void UploadImg(final int index, final String[] path) {
        // Scrolls the thumbnail strip back to its start.
        hsv_up.scrollTo(0, 0);
        mUploadImg = true;
        initSubmit();
        final HashMap<String, String> map = new HashMap<>();
        // The object name is an MD5 of a prefix, the current time and a random number below 1000,
        // so repeated picks of the same file get distinct names.
        map.put("name", MD5.get("UpComplain" + System.currentTimeMillis() + (int) (Math.random() * 1000)));
        map.put("path", path[index]);
        map.put("local", "1");
        new OSS().new Upload(map.get("path"), "Temp/".concat(map.get("name"))) {
            @Override
            public void onSuccess(String OSSPath) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mUpImgPath.add(map);
                        View view = View.inflate(OrderComplainActivity.this, R.layout.item_up_img, null);
                        ImageView imgv = (ImageView) view.findViewById(R.id.imgv);
                        ll_up_img.addView(view);
                        imgv.setName(map.get("name"));
                        imgv.setPath(map.get("path")).setCache(true).setCropCenter(true).load();
                        imgv.setOnTouchClickListener(new ImageView.OnTouchClickListener() {
                            @Override
                            public void onDown(ImageView v) {
                            }

                            @Override
                            public void onClick(ImageView v) {
                                dialogDeleteImg(map);
                            }
                        });
                        // Ends the batch after the last path: with three paths, the call for index
                        // 2 sees 3 == path.length, clears mUploadImg and hides the indicator.
                        if (index + 1 == path.length) {
                            mUploadImg = false;
                            rl_up_state.setVisibility(View.GONE);
                            initSubmit();
                        } else {
                            UploadImg(index + 1, path);
                        }
                    }
                });
            }

            @Override
            public void onError() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        rl_up_state.setVisibility(View.GONE);
                        // The failed index is kept so the retry dialog can resume from that photo;
                        // photos before it are already in mUpImgPath.
                        dialogUpImgError(index, path);
                    }
                });
            }
        };
    }

    /**
     * 删除照片弹框
     *
     * @param upImgPath 点击时对应的map
     */
    private void dialogDeleteImg(final HashMap<String, String> upImgPath) {
        hideKeyBoard();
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
                // Removes the entry from the list by its map, then finds the matching thumbnail by
                // name.
                mUpImgPath.remove(upImgPath);
                int count = ll_up_img.getChildCount();
                // The loop starts at child 1, so the strip's first child is never checked or
                // removed; only RelativeLayout children are compared.
                for (int i = 1; i < count; i++) {
                    if (ll_up_img.getChildAt(i) instanceof RelativeLayout) {
                        RelativeLayout rl = (RelativeLayout) ll_up_img.getChildAt(i);
                        ImageView imgv = (ImageView) rl.getChildAt(0);
                        if (imgv.getName().equals(upImgPath.get("name"))) {
                            ll_up_img.removeView(rl);
                            break;
                        }
                    }
                }
                initSubmit();
                mDialog.hide();
            }
        });
        mDialog.show();
    }

    /**
     * 图片上传失败弹框
     *
     * @param index 当前图片上传的Index
     * @param path  当前图片上传的Path数组
     */
    private void dialogUpImgError(final int index, final String[] path) {
        hideKeyBoard();
        mDialog.setTitle("图片");
        mDialog.setContent(getString(R.string.up_img_error_01));
        mDialog.setClickTitle("取消", "上传");
        mDialog.setTouchHide(false);
        mDialog.setClickLeftOrRightListener(new Dialog.OnClickLeftOrRightListener() {
            @Override
            public void onClickLeft() {
                // Cancelling abandons the rest of the batch; the indicator was already hidden in
                // onError, so only the flag and buttons need resetting.
                mUploadImg = false;
                initSubmit();
                mDialog.hide();
            }

            @Override
            public void onClickRight() {
                rl_up_state.setVisibility(View.VISIBLE);
                UploadImg(index, path);
                mDialog.hide();
            }
        });
        mDialog.show();
    }

    /**
     * Hides the add tile only when all ten slots are filled and no upload is running.
     */
    private void initSubmit() {
        if (!mUploadImg && mUpImgPath.size() == mMaxSize) {
            rl_up_img.setVisibility(View.GONE);
        } else {
            rl_up_img.setVisibility(View.VISIBLE);
        }
        // Submit is clickable only when the reason is non-empty and no upload is in progress;
        // otherwise its listener is removed and it is drawn at half opacity.
        if (!mUploadImg && et.getText().toString().length() != 0) {
            textv_submit.setOnClickListener(this);
            textv_submit.setBackgroundResource(R.drawable.selector_button_ff8400);
            textv_submit.animate().alpha(1).setDuration(0).start();
        } else {
            textv_submit.setOnClickListener(null);
            textv_submit.setBackgroundResource(R.drawable.button_ff8400);
            textv_submit.animate().alpha(0.5f).setDuration(0).start();
        }
    }

    private void submitTask() {
        final HttpTask task = new HttpTask(this, new HttpTask.OnHttpTaskListener() {
            @Override
            public void onSucceed(Object obj) {
                mLoading.hide();
                try {
                    JSONObject json = new JSONObject(StringUtil.unicode2string((String) obj));
                    App.log("订单投诉：".concat(json.toString()));
                    // A "200" code counts as success; any other code shows the server's "msg".
                    if (json.get("code").toString().trim().equals("200")) {
                        int count = mUpImgPath.size();
                        for (int i = 0; i < count; i++) {
                            final String imgName = mUpImgPath.get(i).get("name");
                            // Only photos uploaded from this screen sit under Temp and need
                            // copying to Report; each copy is retried once, and a second failure
                            // only shows a toast.
                            if (mUpImgPath.get(i).get("local").equals("1")) {
                                new OSS().new Copy("Temp/" + imgName, "Report/" + imgName) {
                                    @Override
                                    public void onError() {
                                        new OSS().new Copy("Temp/" + imgName, "Report/" + imgName) {
                                            @Override
                                            public void onError() {
                                                OrderComplainActivity.this.runOnUiThread(new Runnable() {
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
                        // The activity finishes right away without waiting for the copies to
                        // complete.
                        setResult(200);
                        finish();
                    } else {
                        Toast.show(App.getContext(), json.get("msg").toString());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(int mError) {
                mLoading.hide();
                OrderComplainActivity.this.onError(mError);
            }
        });

        final JSONObject info = new JSONObject();
        final StringBuilder sbImg = new StringBuilder();
        int num = mUpImgPath.size();
        for (int i = 0; i < num; i++) {
            // Local photos are referenced by their Report path and others by name alone, each
            // followed by a comma.
            if (mUpImgPath.get(i).get("local").equals("1")) {
                sbImg.append("Report/" + mUpImgPath.get(i).get("name") + ",");
            } else {
                sbImg.append(mUpImgPath.get(i).get("name") + ",");
            }
        }

        try {
            info.put("desc", et.getText().toString());
            // Drops the trailing comma, so "Report/a,Report/b," becomes "Report/a,Report/b"; with
            // no photos, "0" is sent.
            info.put("imgs", sbImg.toString().length() > 0 ? sbImg.toString().substring(0, sbImg.length() - 1) : "0");
            info.put("id", getIntent().getExtras().getString("id"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        new OnLineTask() {
            @Override
            public void onStart() {
                // The locked loading overlay stays up until one of the connectivity callbacks
                // fires.
                mLoading.showLock();
            }

            @Override
            public void onOffline() {
                mLoading.hide();
            }

            @Override
            public void onError() {
                mLoading.hide();
            }

            @Override
            public void onLine() {
                mLoading.hide();
                // Refunds post to API.SjComplain and complaints to API.Complain.
                if (getIntent().getExtras().getString("type").equals("0")) {
                    task.toString(API.SjComplain, App.parameterInfo(info), "POST", "UTF-8");
                } else {
                    task.toString(API.Complain, App.parameterInfo(info), "POST", "UTF-8");
                }

            }
        }.start(this);
    }
}
