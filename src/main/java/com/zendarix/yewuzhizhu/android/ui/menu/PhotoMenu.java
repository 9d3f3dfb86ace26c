/*
 * Bottom menu that starts either camera capture or PhotoActivity, displayed through a RootLayout.
 * show or set must run first: they store the target path array and a crop flag, which both launch
 * methods read. Each launch calls startActivityForResult on the stored Context, so that Context
 * must be an Activity. Each launch then hides the menu.
 */
package com.zendarix.yewuzhizhu.android.ui.menu;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.zendarix.yewuzhizhu.android.App;
import com.zendarix.yewuzhizhu.android.R;
import com.zendarix.yewuzhizhu.android.ui.BaseActivity;
import com.zendarix.yewuzhizhu.android.ui.photo.PhotoActivity;

import java.io.File;

import root.RootLayout;

import util.TouchListenerUtil;

/**
 * Lets the user choose camera or gallery. Results come back to the host Activity's
 * onActivityResult: request code BaseActivity.Photograph for the camera, BaseActivity.Photo for PhotoActivity.
 */
public class PhotoMenu implements View.OnClickListener{

    /**
     * Passed only to PhotoActivity; the camera intent does not use it.
     */
    private boolean mCrop = false;

    private TextView textvPhotograph;
    private TextView textvPhoto;

    private Context mContext;
    private RootLayout mRootLayout;
    //调用照相机返回图片文件
    private String[] mPath;

    public PhotoMenu(Context context){
        mContext = context;
        init();
    }

    @Override
    public void onClick(View v) {
        if (v == textvPhotograph){
            photograph();
        }else if(v == textvPhoto){
            photo();
        }
    }

    private void init(){
        View vMenu = View.inflate(mContext, R.layout.menu_photo, null);
        mRootLayout = new RootLayout(mContext, vMenu);

        vMenu.findViewById(R.id.v_hide).setOnTouchListener(new TouchListenerUtil() {
            @Override
            public void onDown(View v, MotionEvent event) {
                mRootLayout.hide();
            }
        });
        vMenu.findViewById(R.id.ll_menu).setOnTouchListener(new TouchListenerUtil());

        textvPhotograph = (TextView) vMenu.findViewById(R.id.textv_photograph);
        textvPhotograph.setOnClickListener(this);
        textvPhoto = (TextView) vMenu.findViewById(R.id.textv_photo);
        textvPhoto.setOnClickListener(this);
    }

    public final void show(boolean crop, String[] path){
        set(crop, path);
        mRootLayout.show();
    }

    /**
     * This overload goes through set(path), which clears the crop flag.
     */
    public final void show(String[] path){
        set(path);
        mRootLayout.show();
    }

    public final void set(boolean crop, String[] path){
        mCrop = crop;
        mPath = path;
    }

    /**
     * Resets crop to false so that a crop choice from an earlier show does not carry over.
     */
    public final void set(String[] path){
        mCrop = false;
        mPath = path;
    }

    public final void photograph(){
        Intent intentCamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Only the first path element is used. A null or empty array throws here before the camera
        // starts.
        intentCamera.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(mPath[0])));
        intentCamera.putExtra(MediaStore.EXTRA_SCREEN_ORIENTATION, false);
        ((Activity)mContext).startActivityForResult(intentCamera, BaseActivity.Photograph);
        // Reached only after the launch call returns, so a launch that throws leaves the menu
        // open.
        hide();
    }

    public final void photo(){
        // Unlike the camera path, this passes the whole path array and the crop flag to
        // PhotoActivity as the extras "path" and "crop".
        Intent intentPhoto = new Intent(App.getContext(), PhotoActivity.class);
        intentPhoto.putExtra("crop", mCrop);
        intentPhoto.putExtra("path", mPath);
        ((Activity)mContext).startActivityForResult(intentPhoto, BaseActivity.Photo);
        hide();
    }

    public final void hide(){
        mRootLayout.hide();
    }

    public final boolean isShow(){
        return mRootLayout.isShow();
    }
}
