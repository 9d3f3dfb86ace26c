/*
 * Shows a two-option popup. A tap on one of the options reports "0" or "1" through the overridable
 * onSelect hook and then closes the popup. A touch outside the menu closes it without reporting
 * anything.
 */
package com.zendarix.yewuzhizhu.android.ui.menu;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.zendarix.yewuzhizhu.android.R;

import root.RootLayout;

import util.TouchListenerUtil;

public class SelectReleasePacketsTaskModeMenu implements View.OnClickListener {
    private TextView textv0;
    private TextView textv1;

    private RootLayout mRootLayout;

    /**
     * onSelect runs before hide(), so the caller gets the choice while the popup is still showing.
     */
    public void onClick(View v) {
        if (v == textv0) {
            onSelect("0");
            hide();
        } else if (v == textv1) {
            onSelect("1");
            hide();
        }
    }

    public SelectReleasePacketsTaskModeMenu(Context context) {
        View mView = View.inflate(context, R.layout.menu_select_release_packets_task_mode, null);

        /* 关闭 */
        mView.findViewById(R.id.v_hide).setOnTouchListener(new TouchListenerUtil() {
            // An outside touch calls mRootLayout.hide() directly, so no onSelect call is made.
            public void onDown(View v, MotionEvent event) {
                mRootLayout.hide();
            };
        });

        /* 中部菜单，防穿透 */
        mView.findViewById(R.id.ll_menu).setOnTouchListener(new TouchListenerUtil());

        textv0 = (TextView) mView.findViewById(R.id.textv_0);
        textv0.setOnClickListener(this);

        textv1 = (TextView) mView.findViewById(R.id.textv_1);
        textv1.setOnClickListener(this);

        /* 完成 */
        mRootLayout = new RootLayout(context, mView);
    }

    public final void show() {
        mRootLayout.show();
    }

    public void onSelect(String mode) {};

    public final void hide() {
        mRootLayout.hide();
    }

    /* 是否已显示 */
    public final boolean isShow() {
        return mRootLayout.isShow();
    }
}
