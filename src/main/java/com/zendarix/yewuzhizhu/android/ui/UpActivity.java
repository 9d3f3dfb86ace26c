/*
 * Shows an update dialog built from the Url, Type, Version and Desc extras, downloads the package
 * to temp.apk in the app cache and hands it to the system installer. The text of textvSubmit
 * doubles as the state: onClick compares it to choose start, cancel or install, and initUp,
 * cancelUp and install each set it. The download runs on a background thread, and its progress
 * callbacks post back to the UI thread; a progress of 100 switches to install. A cached package
 * whose version name already matches skips the download.
 */
package com.zendarix.yewuzhizhu.android.ui;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zendarix.yewuzhizhu.android.App;
import com.zendarix.yewuzhizhu.android.R;

import util.HttpUtil;

import view.FrameView;

public class UpActivity extends BaseActivity {

    private String mUrl, mType, mVersion, mDesc;

    private LinearLayout llSubmitLeftRight, llProgress;
    private TextView textvTitle, textvContent,
            textvSubmitLeft, textvSubmitRight, textvSubmit, textvProgress;
    private FrameView fvProgress;

    /**
     * Created on the download thread inside initUp; the left button checks it for null before
     * stopping it.
     */
    private HttpUtil.DownloadTask mDownload;

    @Override
    public String getBaseAction() {
        return "UpActivity";
    }

    @Override
    public void onCreate(Bundle savedInstanceState, String fromClassName) {
        setContentView(R.layout.activity_up);
    }

    @Override
    public void onDestroy(String fromClassName) {
    }

    @Override
    public void onClick(View v, String fromClassName) {
        // The left button is the only way out, since onBackPressed is empty; it stops any running
        // download first.
        if (v == textvSubmitLeft) {
            if (mDownload != null) {
                mDownload.stop();
            }
            finish();
        } else if (v == textvSubmitRight && textvSubmitRight.getText().toString().equals("更新")) {
            initUp();
        } else if (v == textvSubmit && textvSubmit.getText().toString().equals("更新")) {
            initUp();
        } else if (v == textvSubmit && textvSubmit.getText().toString().equals("取消更新")) {
            cancelUp();
        } else if (v == textvSubmit && textvSubmit.getText().toString().equals("安装更新")) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Opens the installer again for the downloaded file, using the same cache path the
            // download writes to.
            intent.setDataAndType(Uri.parse("file://" + App.CacheDir + "/" + "temp.apk"), "application/vnd.android.package-archive");
            startActivity(intent);
        }
    }

    /**
     * Left empty so the back key cannot dismiss the dialog.
     */
    @Override
    public void onBackPressed() {

    }

    @Override
    public void initView() {
        llSubmitLeftRight = (LinearLayout) findViewById(R.id.ll_submit_left_right);

        textvTitle = (TextView) findViewById(R.id.textv_title);
        textvContent = (TextView) findViewById(R.id.textv_content);

        textvSubmitLeft = (TextView) findViewById(R.id.textv_submit_left);
        textvSubmitLeft.setOnClickListener(this);
        textvSubmitRight = (TextView) findViewById(R.id.textv_submit_right);
        textvSubmitRight.setOnClickListener(this);

        textvSubmit = (TextView) findViewById(R.id.textv_submit);
        textvSubmit.setOnClickListener(this);

        llProgress = (LinearLayout) findViewById(R.id.ll_progress);

        textvProgress = (TextView) findViewById(R.id.textv_progress);

        fvProgress = (FrameView) findViewById(R.id.fv_progress);
        fvProgress.play(App.LoadingImgId, 0);
    }

    @Override
    public void initData() {
        mUrl = getIntent().getExtras().getString("Url");
        mType = getIntent().getExtras().getString("Type");
        mVersion = getIntent().getExtras().getString("Version");
        textvTitle.setText("更新  ".concat(mVersion));
        mDesc = getIntent().getExtras().getString("Desc");
        textvContent.setText(mDesc);
        // Type 2 replaces the left/right button pair with the single submit button, so that case
        // has no close button.
        if (mType.equals("2")) {
            llSubmitLeftRight.setVisibility(View.GONE);
            textvSubmit.setVisibility(View.VISIBLE);
        }
        //已下载的安装包版本一致时直接安装
        try {
            PackageManager pm = getPackageManager();
            // getPackageArchiveInfo returns null when temp.apk is missing or cannot be parsed; the
            // resulting exception is swallowed, so the dialog stays in its initial state.
            PackageInfo info = pm.getPackageArchiveInfo(App.CacheDir + "/temp.apk", PackageManager.GET_ACTIVITIES);
            if (mVersion.equals(info.versionName)) {
                install();
            }
        } catch (Exception e) {

        }
    }

    private void initUp() {
        textvContent.setVisibility(View.GONE);
        llSubmitLeftRight.setVisibility(View.GONE);
        llProgress.setVisibility(View.VISIBLE);
        textvSubmit.setText("取消更新");
        textvSubmit.setVisibility(View.VISIBLE);
        textvProgress.setText("");

        // The download runs off the UI thread, and each progress value is posted back with
        // runOnUiThread because it updates views.
        new Thread(new Runnable() {
            @Override
            public void run() {
                mDownload = new HttpUtil().new DownloadTask() {

                    @Override
                    public void onProgress(final int pro) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // At 100 no progress text is written; install replaces the
                                // progress area and launches the installer.
                                if (pro == 100) {
                                    install();
                                } else {
                                    textvProgress.setText("正在下载中：".concat(String.valueOf(pro)).concat("%"));
                                }
                            }
                        });
                    }
                };
                mDownload.download(mUrl, null, null, null, App.CacheDir + "/temp.apk", 10000);
            }
        }).start();
    }

    /**
     * Restores the layout that initData chose for this mType, with the description shown and the
     * submit label back to update.
     */
    private void cancelUp() {
        mDownload.stop();

        textvContent.setText(mDesc);
        textvContent.setVisibility(View.VISIBLE);
        llProgress.setVisibility(View.GONE);

        textvSubmit.setText("更新");

        if (mType.equals("2")) {
            llSubmitLeftRight.setVisibility(View.GONE);
            textvSubmit.setVisibility(View.VISIBLE);
        } else {
            llSubmitLeftRight.setVisibility(View.VISIBLE);
            textvSubmit.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the description with only the install button and opens the system installer for
     * temp.apk at once; the button lets the user reopen the installer later.
     */
    private void install() {
        textvContent.setVisibility(View.VISIBLE);
        llSubmitLeftRight.setVisibility(View.GONE);
        llProgress.setVisibility(View.GONE);

        textvSubmit.setText("安装更新");
        textvSubmit.setVisibility(View.VISIBLE);

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(Uri.parse("file://" + App.CacheDir + "/" + "temp.apk"), "application/vnd.android.package-archive");
        startActivity(intent);
    }

}
