/*
 * Runs a report screen on which the user ticks one or more categories loaded by ReportInfo, types
 * an optional text and may attach one picture. The picture is uploaded to OSS under a Temp/ key as
 * soon as it is picked. initSubmit recomputes the submit button after every change and keeps it
 * dimmed while an upload runs or nothing is ticked. Submitting posts the ticked ids, the text and
 * the picture key to API.SubmitReport, and after code 200 the picture is copied from Temp/ to
 * Report/. initData reads views that initView assigns, so initView must run first.
 */
package com.zendarix.yewuzhizhu.android.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zendarix.yewuzhizhu.android.API;
import com.zendarix.yewuzhizhu.android.App;
import com.zendarix.yewuzhizhu.android.R;
import com.zendarix.yewuzhizhu.android.config.ReportInfo;
import com.zendarix.yewuzhizhu.android.ui.menu.PhotoMenu;
import com.zendarix.yewuzhizhu.android.util.Dialog;
import com.zendarix.yewuzhizhu.android.util.Loading;
import com.zendarix.yewuzhizhu.android.util.OSS;
import com.zendarix.yewuzhizhu.android.util.OnLineTask;
import com.zendarix.yewuzhizhu.android.util.Toast;

import org.json.JSONException;
import org.json.JSONObject;

import task.HttpTask;
import task.TimerTask;

import util.MD5;
import util.StringUtil;
import util.TouchListenerUtil;

import view.FrameView;

public class ReportActivity extends BaseActivity {
    private View vBack;
    private TextView textvTopSubmit;
    private LinearLayout llRoot, llReportList;
    private EditText et;
    private TextView textvUpImg, textvProgress;
    private ImageView imgvUpImgArrows;
    private FrameView fvLoading;

    private PhotoMenu mPhotoMenu;

    /**
     * mImgName is the hashed name shared by the Temp/ and Report/ OSS keys; an empty string means
     * no picture is attached, which reportTask checks before sending "img" and before copying.
     */
    private String mImgName = "", mImgPath = "", mReportId = "", mReportContent = "";
    /**
     * mUploadImg is true from picking a picture until the upload succeeds or the error dialog's
     * left button is pressed, and initSubmit keeps submit disabled while it is true. mUpImgError
     * marks a failed upload whose retry dialog is pending.
     */
    private boolean mUpImgError = false, mUploadImg = false;

    /**
     * One flag per entry of ReportInfo.mReport, in the same index order; initData creates it or
     * restores it from the bundle.
     */
    private boolean[] mReportChoice;

    @Override
    public String getBaseAction() {
        return "ReportActivity";
    }

    @Override
    public void onCreate(Bundle savedInstanceState, String baseAction) {
        setContentView(R.layout.activity_report);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putString("mImgName", mImgName);
        outState.putString("mImgPath", mImgPath);
        outState.putString("mReportId", mReportId);
        outState.putString("mReportContent", mReportContent);
        outState.putBoolean("mUpImgError", mUpImgError);
        outState.putBooleanArray("mReportChoice", mReportChoice);

        // The progress label is saved as text so that a restored screen still shows the last
        // upload status.
        outState.putString("textvProgress", textvProgress.getText().toString());
        outState.putString("mPath", mPath);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroy(String baseAction) {

    }

    @Override
    public void onBackPressed() {
        // Back first closes the photo menu; while the dialog shows or the loading lock is on, as
        // during a submit, back is ignored.
        if (mPhotoMenu.isShow()) {
            mPhotoMenu.hide();
        } else if (!mDialog.isShow() && !mLoading.getLockState()) {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v, String baseAction) {
        if (v == vBack) {
            finish();
        } else if (v == textvTopSubmit) {
            // Joins the ids of the ticked categories with commas, the same loop that initSubmit
            // uses.
            StringBuffer sb = new StringBuffer();
            int size = ReportInfo.mReport.size();
            for (int i = 0; i < size; i++) {
                if (mReportChoice[i])
                    sb.append(ReportInfo.mReport.get(i).get("id").concat(","));
            }
            if (sb.length() == 0) {
                Toast.show(App.getContext(), getString(R.string.report_01));
            } else {
                // Drops the trailing comma: ticking ids 3 and 7 builds "3,7," and sends "3,7".
                mReportId = sb.toString().substring(0, sb.length() - 1);
                mReportContent = et.getText().toString();
                // The loading lock shown in onStart is released here only when offline or on
                // error; when online, reportTask's callbacks hide it.
                new OnLineTask() {
                    @Override
                    public void onStart() {
                        mLoading.showLock();
                    }

                    @Override
                    public void onLine() {
                        reportTask();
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
        } else if (v == textvUpImg) {
            hideKeyBoard();
            if (mPhotoMenu.isShow()) {
                mPhotoMenu.hide();
            } else {
                // mPath is the capture path that initData sets through initPhotographResult, and
                // the menu gets it as a one-element array.
                mPhotoMenu.show(new String[]{mPath});
            }
        }
    }

    @Override
    public void initView() {
        mLoading = new Loading(this);
        vBack = getTopBackView();
        vBack.setOnClickListener(this);

        textvTopSubmit = (TextView) getTopSubmitView("提交");
        textvTopSubmit.setVisibility(View.VISIBLE);
        // The zero-duration animation sets the dimmed alpha at once; initData's final initSubmit
        // then sets the real state.
        textvTopSubmit.animate().alpha(0.5f).setDuration(0).start();

        llReportList = (LinearLayout) findViewById(R.id.ll_report_list);
        llRoot = (LinearLayout) llReportList.getParent();
        TextView textvCount = (TextView) findViewById(R.id.textv_count);
        et = (EditText) findViewById(R.id.et);
        setTextWatcher(et, false, 60, true, new OnTextChangedListener() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The counter shows (120 minus getChinaLength) divided by 2 with integer division:
                // a length of 20 shows 50 and a length of 21 shows 49.
                textvCount.setText(String.valueOf((120 - StringUtil.getChinaLength(s.toString())) / 2));
            }
        });

        setTopTitle("用户举报");
        //图片上传选项
        View v = View.inflate(this, R.layout.item_radio, null);
        textvUpImg = (TextView) v.findViewById(R.id.textv);
        textvUpImg.setPadding(App.DensityUtil.dip2px(9), 0, 0, 0);
        textvUpImg.setText("选择图片上传");
        v.findViewById(R.id.v_top).setVisibility(View.VISIBLE);
        v.findViewById(R.id.v).setVisibility(View.GONE);
        v.findViewById(R.id.v_bottom).setVisibility(View.VISIBLE);
        imgvUpImgArrows = (ImageView) v.findViewById(R.id.imgv_arrows_right);
        imgvUpImgArrows.setVisibility(View.VISIBLE);
        fvLoading = (FrameView) v.findViewById(R.id.fv_loading);
        fvLoading.play(App.LoadingImgId, 0);
        textvUpImg.setOnClickListener(ReportActivity.this);
        textvProgress = (TextView) v.findViewById(R.id.textv_right);
        textvProgress.setVisibility(View.VISIBLE);
        llRoot.addView(v);

        mPhotoMenu = new PhotoMenu(this);
        clickHideKeyBoard();
    }

    @Override
    public void initData() {
        llReportList.removeAllViews();
        // On restore, the saved mPath is reused and the fields come back from the bundle. If an
        // upload had failed, the pending picture is dropped instead of showing the retry dialog
        // again.
        if (mSavedInstanceState != null) {
            initPhotographResult(false, mSavedInstanceState.getString("mPath"));
            this.mImgName = mSavedInstanceState.getString("mImgName");
            this.mImgPath = mSavedInstanceState.getString("mImgPath");
            this.mReportId = mSavedInstanceState.getString("mReportId");
            this.mReportContent = mSavedInstanceState.getString("mReportContent");
            this.mUpImgError = mSavedInstanceState.getBoolean("mUpImgError");
            mReportChoice = mSavedInstanceState.getBooleanArray("mReportChoice");

            textvProgress.setText(mSavedInstanceState.getString("textvProgress"));

            if (mUpImgError) {
                mUpImgError = false;
                mImgPath = "";
                mImgName = "";
            }
        } else {
            // On a fresh start the capture path is the cache upload directory plus the current
            // milliseconds.
            initPhotographResult(false, App.CacheUPDir.concat("/").concat(String.valueOf(System.currentTimeMillis())));
        }
        if (ReportInfo.read()) {
            final int size = ReportInfo.mReport.size();
            // A restored array keeps its flags and only a new array is filled with false. The
            // restored array is indexed up to the current list size, so it must have been saved
            // for the same list.
            boolean bChoice = mReportChoice != null;
            if (!bChoice) {
                mReportChoice = new boolean[size];
            }
            int px = App.DensityUtil.dip2px(45);
            for (int i = 0; i < size; i++) {
                if (!bChoice) {
                    mReportChoice[i] = false;
                }
                View v = View.inflate(this, R.layout.item_radio, null);
                v.findViewById(R.id.v).setVisibility(View.GONE);
                v.findViewById(R.id.v_choice).setVisibility(View.VISIBLE);
                // The last row hides the v_choice separator and shows the bottom border instead.
                if (i + 1 == size) {
                    v.findViewById(R.id.v_choice).setVisibility(View.GONE);
                    v.findViewById(R.id.v_bottom).setVisibility(View.VISIBLE);
                }
                final ImageView imgvChoice = (ImageView) v.findViewById(R.id.imgv_choice);
                imgvChoice.setVisibility(View.VISIBLE);
                final TextView textv = (TextView) v.findViewById(R.id.textv);
                textv.setBackgroundColor(Color.WHITE);
                textv.setText(ReportInfo.mReport.get(i).get("name"));
                textv.setPadding(px, 0, 0, 0);

                // position fixes i for the listener, so each tap flips that row's flag and icon
                // and then calls initSubmit again.
                final int position = i;
                if (mReportChoice[position]) {
                    imgvChoice.setImageResource(R.drawable.choice_press);
                } else {
                    imgvChoice.setImageResource(R.drawable.choice);
                }
                textv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mReportChoice[position]) {
                            mReportChoice[position] = false;
                            imgvChoice.setImageResource(R.drawable.choice);
                        } else {
                            mReportChoice[position] = true;
                            imgvChoice.setImageResource(R.drawable.choice_press);
                        }
                        initSubmit();
                    }
                });
                llReportList.addView(v);
            }
        }
        // Sets the submit button's enabled or dimmed look for the fresh or restored choices.
        initSubmit();
    }

    @Override
    public void getImgResult(String[] imgPath) {
        // Only the first path is used. The name is the MD5 of "Report", the milliseconds and a
        // random 0 to 999, so every pick or retry uploads a new Temp/ object.
        mImgPath = imgPath[0];
        mImgName = MD5.get("Report" + System.currentTimeMillis() + (int) (Math.random() * 1000));
        fvLoading.setVisibility(View.VISIBLE);
        imgvUpImgArrows.setVisibility(View.GONE);
        // The row's click listener is removed during the upload so that a second pick cannot
        // start, and both upload callbacks set it again.
        textvUpImg.setOnClickListener(null);
        textvProgress.setText("");
        mUploadImg = true;
        UploadImg(mImgPath, "Temp/".concat(mImgName));
    }

    private void UploadImg(String Path, String OSSPath) {
        // mUploadImg is already true here, so this call dims submit before the upload starts.
        initSubmit();
        //上传本地图片
        new OSS().new Upload(Path, OSSPath) {
            @Override
            public void onSuccess(String OSSPath) {
                // The view changes run through runOnUiThread because Android only lets the main
                // thread change views.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mUploadImg = false;
                        fvLoading.setVisibility(View.GONE);
                        imgvUpImgArrows.setVisibility(View.VISIBLE);
                        textvUpImg.setOnClickListener(ReportActivity.this);
                        textvProgress.setText("已上传");
                        initSubmit();
                    }
                });
            }

            @Override
            public void onError() {
                // mUploadImg stays true after a failure, so submit stays disabled until a dialog
                // button resolves it. The dialog is shown from a TimerTask, not at once.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        fvLoading.setVisibility(View.GONE);
                        imgvUpImgArrows.setVisibility(View.VISIBLE);
                        textvUpImg.setOnClickListener(ReportActivity.this);
                        textvProgress.setText("上传失败");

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
     * Sets up the shared mDialog. The left button discards the picture and re-enables submit. The
     * right button retries with the same local path only when a network is active; otherwise the
     * dialog stays open and a toast appears.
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
                mDialog.hide();
                initSubmit();
            }

            @Override
            public void onClickRight() {
                mUpImgError = false;
                if (App.NetworkUtil.isActiveNetwork()) {
                    // Retrying through getImgResult makes a new name, so the failed Temp/ key is
                    // not reused.
                    getImgResult(new String[]{mImgPath});
                    mDialog.hide();
                } else {
                    Toast.show(App.getContext(), getString(R.string.network_error));
                }
            }
        });
    }

    /**
     * Submit is enabled only when no upload runs and at least one category is ticked. The disabled
     * state sets a TouchListenerUtil and alpha 0.5, and the enabled state clears that listener,
     * sets this activity as the click handler and sets alpha 1.
     */
    private void initSubmit() {
        StringBuffer sb = new StringBuffer();
        int size = ReportInfo.mReport.size();
        for (int i = 0; i < size; i++) {
            if (mReportChoice[i])
                sb.append(ReportInfo.mReport.get(i).get("id").concat(","));
        }

        if (mUploadImg || sb.length() == 0) {
            textvTopSubmit.setOnTouchListener(new TouchListenerUtil());
            textvTopSubmit.animate().alpha(0.5f).setDuration(0).start();
        } else {
            textvTopSubmit.setOnClickListener(this);
            textvTopSubmit.setOnTouchListener(null);
            textvTopSubmit.animate().alpha(1f).setDuration(0).start();
        }
    }

    public void reportTask() {
        HttpTask task = new HttpTask(this) {
            @Override
            public void onSucceed(Object Return) {
                mLoading.hide();
                try {
                    // The response is unicode-unescaped before parsing. The code is compared as
                    // trimmed text, so both a numeric 200 and the string "200" match.
                    final JSONObject json = new JSONObject(StringUtil.unicode2string((String) Return));
                    App.log("举报信息：".concat(json.toString()));
                    if (json.get("code").toString().trim().equals("200")) {
                        // The copy starts only after the server accepts the report. A first copy
                        // error starts one more copy, and a second failure shows a toast on the UI
                        // thread. The success toast and finish do not wait for the copy.
                        if (mImgName.length() != 0) {
                            new OSS().new Copy("Temp/" + mImgName, "Report/" + mImgName) {
                                @Override
                                public void onError() {
                                    new OSS().new Copy("Temp/" + mImgName, "Report/" + mImgName) {
                                        @Override
                                        public void onError() {
                                            ReportActivity.this.runOnUiThread(new Runnable() {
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
                        Toast.show(App.getContext(), getString(R.string.report_02));
                        finish();
                    } else {
                        // For any code other than 200, the server's msg is shown and the screen
                        // stays open so the user can submit again.
                        Toast.show(App.getContext(), json.get("msg").toString());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.show(App.getContext(), "举报失败");
                }
            }

            @Override
            public void onError(int errorCode) {
                mLoading.hide();
                // Hides the loading lock, then passes the error code to the activity's own
                // onError.
                ReportActivity.this.onError(errorCode);
            }
        };
        JSONObject json = new JSONObject();
        {
            try {
                // Id and Type come from the extras of the starting intent. The img value is the
                // Report/ key, the place the picture is copied to only after the server answers
                // 200.
                json.put("id", getIntent().getExtras().getString("Id"));
                json.put("cid", mReportId);
                if (mImgName.length() != 0) {
                    json.put("img", "Report/".concat(mImgName));
                }
                json.put("type", getIntent().getExtras().getString("Type"));
                json.put("content", mReportContent);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Sends the JSON as a UTF-8 POST after App.parameterInfo transforms it, and the result
        // comes back through the callbacks above.
        task.toString(API.SubmitReport, App.parameterInfo(json), null, "POST", "UTF-8",0);
    }
}
