/*
 * Shows a two-option popup and reports the chosen option as an index to the overridable onSelect
 * hook: 0 for inviting a friend and 1 for sharing. Either choice closes the menu after it is
 * reported, and a touch-down on v_hide closes the menu with no selection.
 */
package com.zendarix.yewuzhizhu.android.ui.menu;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.zendarix.yewuzhizhu.android.R;

import root.RootLayout;

import util.TouchListenerUtil;

public class ShareMenu implements View.OnClickListener {
    private RootLayout mRootLayout;

    private TextView textvInviteFriend;
    private TextView textvShare;

    /**
     * onSelect runs before hide, so the hook still sees the menu open.
     */
    @Override
    public void onClick(View v) {
        if (v == textvInviteFriend) {
            onSelect(0);
            hide();
        } else if (v == textvShare) {
            onSelect(1);
            hide();
        }
    }

    public ShareMenu(Context context) {
        View view = View.inflate(context, R.layout.menu_share, null);

        view.findViewById(R.id.v_hide).setOnTouchListener(new TouchListenerUtil() {
            @Override
            public void onDown(View v, MotionEvent event) {
                mRootLayout.hide();
            }
        });

        // This listener has no override, so only v_hide's listener closes the menu on touch.
        view.findViewById(R.id.ll_menu).setOnTouchListener(new TouchListenerUtil());

        textvInviteFriend = (TextView) view.findViewById(R.id.textv_invite_friend);
        textvInviteFriend.setOnClickListener(this);

        textvShare = (TextView) view.findViewById(R.id.textv_share);
        textvShare.setOnClickListener(this);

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
     * Empty hook receiving 0 or 1 from onClick; a subclass can override it.
     */
    public void onSelect(int index) {

    }
}
