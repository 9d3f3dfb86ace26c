/*
 * Shows one image full screen: the custom ImageView is given a placeholder, the cache directory
 * and the "Url" extra, then asked to download it. A tap schedules finish() through a TimerTask,
 * and a new touch before that task fires stops it, so only a lone tap closes the screen. A long
 * press opens a dialog whose right button copies the image file at imgv.getPath() into the public
 * Pictures directory on a background Task.
 */
package com.zendarix.yewuzhizhu.android.ui.photo;

import android.os.Bundle;
import android.os.Environment;
import android.view.View;

import com.zendarix.yewuzhizhu.android.App;
import com.zendarix.yewuzhizhu.android.R;
import com.zendarix.yewuzhizhu.android.ui.BaseActivity;
import com.zendarix.yewuzhizhu.android.util.Dialog;
import com.zendarix.yewuzhizhu.android.util.Toast;

import java.io.File;

import root.Density;
import root.task.TimerTask;
import root.view.ImageView;

import task.Task;

import util.BitmapUtil;
import util.MD5;
import util.StreamUtil;

public class ViewImgActivity extends BaseActivity {

    /**
     * Assigned in initView and used by initData, the long-press save and onDestroy, so initView
     * has to run before either of the other two hooks.
     */
    private ImageView imgv;

    @Override
    public String getBaseAction() {
        return "ViewImgActivity";
    }

    @Override
    public void onCreate(Bundle savedInstanceState,String tag) {
        setContentView(R.layout.activity_view_img);
    }

    @Override
    public void onDestroy(String tag) {
        imgv.destroy();
    }

    @Override
    public void onClick(View v,String tag) {

    }

    @Override
    public void initView() {
        imgv = (ImageView) findViewById(R.id.imgv);
    }

    @Override
    public void initData() {
        imgv.setImageResource(R.drawable.loading_black);
        imgv.setCacheDir(App.CacheDir);
        // The starting Intent must carry extras with a "Url" string, since getExtras() returns
        // null when the Intent has none. download() is called only after the URL, cache directory
        // and size are all set.
        imgv.setUrl(getIntent().getExtras().getString("Url"));
        imgv.setTouch(true);
        imgv.setOnTouchLongClickListener(new ImageView.OnTouchLongClickListener() {
            @Override
            public boolean onLongClick(ImageView imgv) {
                initSave();
                return true;
            }
        });
        imgv.setOnTouchClickListener(new ImageView.OnTouchClickListener() {
            // Per-listener handle on the pending close; onDown stops it, so a second touch cancels
            // the close that the first tap scheduled.
            private TimerTask mFinishTask;
            @Override
            public void onDown(ImageView imgv) {
                if (mFinishTask != null) {
                    mFinishTask.stop();
                }
            }

            @Override
            public void onClick(ImageView imgv) {
                mFinishTask = new TimerTask(new TimerTask.OnTimerTaskListener() {
                    @Override
                    public void onTime() {
                        finish();
                    }
                });
                mFinishTask.start(700,1);
            }
        });
        int Width = Density.displayWidth(this);
        int Height = Density.displayHeight(this);
        // Both branches pass the shorter screen side: 1080x1920 in portrait and 1920x1080 in
        // landscape both give 1080.
        if (Width > Height) {
            imgv.setMinWidthOrHeight(Height);
        }else {
            imgv.setMinWidthOrHeight(Width);
        }
        imgv.download();
    }

    private void initSave() {
        // The inherited dialog is created once and reused; its title, buttons and listener are set
        // again on every long press.
        if (mDialog == null) {
            mDialog = new Dialog(this);
        }
        mDialog.setTitle("图片");
        mDialog.setContent(getString(R.string.phone_save));
        mDialog.setClickTitle("取消", "保存");
        mDialog.setTouchHide(true);
        mDialog.setClickLeftOrRightListener(new Dialog.OnClickLeftOrRightListener() {
            @Override
            public void onClickLeft() {
                mDialog.hide();
            }

            @Override
            public void onClickRight() {
                File mFile = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
                if (!mFile.exists()) {
                    mFile.mkdirs();
                }
                // PNG and JPEG map to "png" and "jpg"; any other type string from getType is used
                // as the extension unchanged.
                String lType = BitmapUtil.getType(imgv.getPath());
                if (lType.equals(BitmapUtil.PNG)) {
                    lType = "png";
                }else if (lType.equals(BitmapUtil.JPEG)) {
                    lType = "jpg";
                }
                // The name is "ywzz" plus the MD5 of the cached file path, so saving the same
                // cached image twice targets the same file.
                String mPath = mFile.toString().concat("/").concat("ywzz").concat(MD5.get(imgv.getPath())).concat(".").concat(lType);
                Task mTask = new Task() {
                    @Override
                    public void onTask(Object resultObject) {
                        Toast.show(ViewImgActivity.this, "图片已保存手机");
                    }

                    @Override
                    public Object onBackgound(Object resultObject) {
                        // The target path given to start() arrives here as resultObject; the
                        // cached file's bytes are read and written there, and the path is passed
                        // on to onTask.
                        StreamUtil.output((String) resultObject, StreamUtil.toByte(imgv.getPath()));
                        return resultObject;
                    }
                };
                mTask.start(mPath);
                // The dialog is hidden right away, without waiting for the background copy; the
                // toast in onTask reports the save.
                mDialog.hide();
            }
        });
        mDialog.show();
    }

}
