/*
 * Builds a two-option picker from R.layout.menu_select_sex and hosts it in a RootLayout, which
 * show, hide and isShow delegate to. Tapping either option passes the fixed string "男" or "女" to
 * the onSelect hook and then hides the menu. A touch-down on the v_hide area hides it with no
 * choice made.
 */
package com.zendarix.yewuzhizhu.android.ui.menu;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.zendarix.yewuzhizhu.android.R;

import root.RootLayout;

import util.TouchListenerUtil;

/**
 * 选择性别菜单
 */
public class SelectSexMenu implements View.OnClickListener {
    private RootLayout mRootLayout;

    public void onClick(View v) {
        if (v == textvMan) {
            onSelect("男");
            hide();
        } else if (v == textvWoman) {
            onSelect("女");
            hide();
        }
    }

    private TextView textvMan; //男
    private TextView textvWoman; //女

    public SelectSexMenu(Context context) {
        View view = View.inflate(context, R.layout.menu_select_sex, null);
        view.findViewById(R.id.v_hide).setOnTouchListener(new TouchListenerUtil() {
            @Override
            public void onDown(View v, MotionEvent event) {
                mRootLayout.hide();
            }
        });
        view.findViewById(R.id.ll_menu).setOnTouchListener(new TouchListenerUtil());
        textvMan = (TextView) view.findViewById(R.id.textv_man);
        textvMan.setOnClickListener(this);
        textvWoman = (TextView) view.findViewById(R.id.textv_woman);
        textvWoman.setOnClickListener(this);
        mRootLayout = new RootLayout(context, view);
    }

    public final void show() {
        mRootLayout.show();
    }

    public final void hide() {
        mRootLayout.hide();
    }

    public final boolean isShow() {
        return mRootLayout.isShow();
    }

    /**
     * Empty by default; override it to receive the choice, which arrives before the menu is
     * hidden.
     */
    public void onSelect(String sex) {
    }
}
