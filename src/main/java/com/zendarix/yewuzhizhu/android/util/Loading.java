/*
 * Builds an overlay from modules_loading with five panels: lock, loading, empty, error and 404. A
 * RootLayout wraps it, either on its own or attached to a given FrameLayout. Each show method
 * first calls init() to hide every panel and clear mShow, then reveals one panel and calls
 * mRootLayout.show(), so only one panel is visible at a time. showLoad reveals the spinner only
 * when a TimerTask fires, and mShow lets that callback do nothing if another panel or hide() came
 * first. Tapping either retry view calls onLoad(), which does nothing unless a subclass overrides
 * it.
 */
package com.zendarix.yewuzhizhu.android.util;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zendarix.yewuzhizhu.android.App;
import com.zendarix.yewuzhizhu.android.R;
import com.zendarix.yewuzhizhu.android.ui.BaseActivity;

import root.RootLayout;

import task.TimerTask;

import util.TouchListenerUtil;

import view.FrameView;

public class Loading {

    private Context mContext;
    private RootLayout mRootLayout;
    private RelativeLayout rl;
    private RelativeLayout rlLock;
    private RelativeLayout rlLoad;
    private LinearLayout llEmpty;
    private LinearLayout llError;
    private LinearLayout ll404;
    private FrameView fvLoading;
    private View vError;
    private View vEmpty;
    private TextView textvEmpty;
    /**
     * Timer from the latest showLoad. It is kept so that the next showLoad can stop it before
     * creating a new one.
     */
    private TimerTask mShowTimerTask;
    /**
     * True only from showLoad until the next init() or hide(). The timer callback checks it before
     * showing the spinner.
     */
    private boolean mShow = false;

    public Loading(Context context) {
        init(context, null);
    }

    public Loading(Context context, View mainView) {
        init(context, mainView);
    }


    /**
     * Recolors the load, empty, error and 404 backgrounds and the empty text only. The lock panel
     * keeps its colors.
     */
    public final void setBlackMode() {
        textvEmpty.setTextColor(Color.WHITE);
        rlLoad.setBackgroundColor(Color.BLACK);
        llEmpty.setBackgroundColor(Color.BLACK);
        llError.setBackgroundColor(Color.BLACK);
        ll404.setBackgroundColor(Color.BLACK);
    }


    private void init(Context context, View mainView) {
        mContext = context;
        View v = View.inflate(mContext, R.layout.modules_loading, null);
        // Without mainView, the overlay gets its own RootLayout. With one, mainView must be a
        // FrameLayout, or the cast throws ClassCastException.
        if(mainView == null) {
            mRootLayout = new RootLayout(mContext, v);
        } else {
            mRootLayout = new RootLayout(mContext, (FrameLayout) mainView, v);
        }
        rl = (RelativeLayout) v.findViewById(R.id.rl_loading_root);
        rlLock = (RelativeLayout) v.findViewById(R.id.rl_loading_lock);
        rlLock.setOnTouchListener(new TouchListenerUtil());
        rlLoad = (RelativeLayout) v.findViewById(R.id.rl_loading);
        rlLoad.setOnTouchListener(new TouchListenerUtil());
        llEmpty = (LinearLayout) v.findViewById(R.id.ll_loading_empty);
        llEmpty.setOnTouchListener(new TouchListenerUtil());
        llError = (LinearLayout) v.findViewById(R.id.ll_loading_error);
        llError.setOnTouchListener(new TouchListenerUtil());
        ll404 = (LinearLayout) v.findViewById(R.id.ll_loading_404);
        ll404.setOnTouchListener(new TouchListenerUtil());
        textvEmpty = (TextView) v.findViewById(R.id.textv_load_empty);
        vError = v.findViewById(R.id.textv_loading_error);
        // The error and empty retry views both send taps to the same onLoad() hook.
        vError.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onLoad();
            }
        });
        vEmpty = v.findViewById(R.id.textv_loading_empty);
        vEmpty.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onLoad();
            }
        });
        // Hides every panel, so a new Loading starts with no state shown.
        init();
        FrameView fvLock = (FrameView) v.findViewById(R.id.fv_loading_lock);
        // Both frame views start playing App.LoadingImgId at construction. After that, only their
        // visibility changes.
        fvLock.play(App.LoadingImgId, 0);
        fvLoading = (FrameView) v.findViewById(R.id.fv_loading);
        fvLoading.play(App.LoadingImgId, 0);
    }

    /**
     * Resets to no visible panel. It does not stop mShowTimerTask; clearing mShow is what keeps a
     * pending callback from showing the spinner.
     */
    private void init() {
        mShow = false;
        rlLock.setVisibility(View.GONE);
        rlLoad.setVisibility(View.GONE);
        llEmpty.setVisibility(View.GONE);
        llError.setVisibility(View.GONE);
        ll404.setVisibility(View.GONE);
    }

    /**
     * When the context is a BaseActivity, its keyboard is hidden before the lock panel covers the
     * screen.
     */
    public final void showLock() {
        if(mContext instanceof BaseActivity) {
            ((BaseActivity) mContext).hideKeyBoard();
        }
        init();
        rlLock.setVisibility(View.VISIBLE);
        mRootLayout.show();
    }

    public final void showLoad() {
        init();
        mShow = true;
        // Stopping the previous timer means repeated showLoad calls leave only one pending spinner
        // callback.
        if(mShowTimerTask != null) {
            mShowTimerTask.stop();
        }
        rlLoad.setVisibility(View.VISIBLE);
        // The panel appears at once, but the spinner stays hidden until the timer built with 750
        // fires. If hide() or another show method runs before then, mShow is false and the spinner
        // never appears.
        fvLoading.setVisibility(View.GONE);
        mRootLayout.show();
        mShowTimerTask = new TimerTask(750, 1) {
            @Override
            public void onTime() {
                if(mShow) {
                    fvLoading.setVisibility(View.VISIBLE);
                }
            }
        };
    }

    /**
     * clickLoad decides whether the empty panel offers its retry view.
     */
    public final void showEmpty(boolean clickLoad) {
        init();
        llEmpty.setVisibility(View.VISIBLE);
        if(clickLoad) {
            vEmpty.setVisibility(View.VISIBLE);
        } else {
            vEmpty.setVisibility(View.GONE);
        }
        mRootLayout.show();
    }

    public final void showError() {
        init();
        llError.setVisibility(View.VISIBLE);
        mRootLayout.show();
    }

    public final void show404() {
        init();
        ll404.setVisibility(View.VISIBLE);
        mRootLayout.show();
    }

    /**
     * Clears mShow so a pending spinner callback does nothing. Panel visibilities are left as they
     * were until the next show call resets them.
     */
    public final void hide() {
        mShow = false;
        mRootLayout.hide();
    }

    /**
     * Pads only the overlay root vertically; left and right padding stay 0.
     */
    public final void setPadding(int top, int bottom) {
        rl.setPadding(0, top, 0, bottom);
    }

    /**
     * True only while the overlay is showing and the lock panel is the visible one.
     */
    public final boolean getLockState() {
        if(mRootLayout.isShow() && rlLock.getVisibility() == View.VISIBLE) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Retry hook for both tap targets. It is empty here, so a subclass must override it to reload.
     */
    public void onLoad() {

    }

}
