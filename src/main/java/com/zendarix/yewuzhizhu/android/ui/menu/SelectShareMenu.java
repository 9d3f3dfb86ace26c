/*
 * Presents a share sheet from R.layout.menu_share_app inside a RootLayout and sends each row tap
 * to the matching static Share method with the stored ShareParams. Callers supply the params
 * through setShareParams before a tap. show(listener) attaches a result listener, and the plain
 * show() clears it again. Every click hides the menu first, so textvHide, which matches no branch,
 * only closes it.
 */
package com.zendarix.yewuzhizhu.android.ui.menu;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;

import com.zendarix.yewuzhizhu.android.R;
import com.zendarix.yewuzhizhu.android.util.Share;

import root.RootLayout;

import util.TouchListenerUtil;

/**
 * 选择分享菜单
 */
public class SelectShareMenu implements View.OnClickListener {
    /**
     * Null selects the Share overloads that take no listener; each show call replaces it.
     */
    private Share.OnShareListener mOnShareListener = null;
    /**
     * Passed unchanged to every Share call; it stays null until setShareParams runs and is kept
     * across showings.
     */
    private Platform.ShareParams mShareParams = null;
    private RootLayout mRootLayout;
    private Context mContext;

    public void onClick(View v) {
        // Hiding before the branch closes the sheet whichever view was tapped, before any share
        // call starts.
        hide();
        if (v == llWechat) {
            if (mOnShareListener != null) {
                Share.shareWechat(mContext, mShareParams, mOnShareListener);
            } else {
                Share.shareWechat(mContext, mShareParams);
            }
        } else if (v == llWechatMoments) {
            if (mOnShareListener != null) {
                Share.shareWechatMoments(mContext, mShareParams, mOnShareListener);
            } else {
                Share.shareWechatMoments(mContext, mShareParams);
            }
        } else if (v == llQQ) {
            if (mOnShareListener != null) {
                Share.shareQQ(mContext, mShareParams, mOnShareListener);
            } else {
                Share.shareQQ(mContext, mShareParams);
            }
        } else if (v == llQzone) {
            if (mOnShareListener != null) {
                Share.shareQZone(mContext, mShareParams, mOnShareListener);
            } else {
                Share.shareQZone(mContext, mShareParams);
            }
        } else if (v == llShortMessage) {
            // The SMS row always uses the listener-less call, so an attached listener is not
            // passed to it.
            Share.shareMessage(mContext, mShareParams);
        }
    }

    private LinearLayout llWechat; //微信
    private LinearLayout llWechatMoments; //朋友圈
    private LinearLayout llQQ; //QQ
    private LinearLayout llQzone; //空间
    private LinearLayout llShortMessage; //短信
    private TextView textvHide; //隐藏

    public void setShareParams(Platform.ShareParams shareParams) {
        this.mShareParams = shareParams;
    }

    public SelectShareMenu(Context context) {
        init(context);
    }

    private void init(Context context) {
        mContext = context;
        View view = View.inflate(context, R.layout.menu_share_app, null);
        // The dismiss area reads mRootLayout only when touched, and init has assigned it by then.
        view.findViewById(R.id.v_hide).setOnTouchListener(new TouchListenerUtil() {
            @Override
            public void onDown(View v, MotionEvent event) {
                mRootLayout.hide();
            }
        });
        textvHide = (TextView) view.findViewById(R.id.textv_hide);
        textvHide.setOnClickListener(this);
        llWechat = (LinearLayout) view.findViewById(R.id.ll_wechat);
        llWechat.setOnClickListener(this);
        llWechatMoments = (LinearLayout) view.findViewById(R.id.ll_wechat_moments);
        llWechatMoments.setOnClickListener(this);
        llQQ = (LinearLayout) view.findViewById(R.id.ll_qq);
        llQQ.setOnClickListener(this);
        llQzone = (LinearLayout) view.findViewById(R.id.ll_qzone);
        llQzone.setOnClickListener(this);
        llShortMessage = (LinearLayout) view.findViewById(R.id.ll_short_message);
        llShortMessage.setOnClickListener(this);
        mRootLayout = new RootLayout(context, view);
    }

    public final void show() {
        // Clearing here keeps a listener from an earlier show(listener) out of this showing.
        mOnShareListener = null;
        mRootLayout.show();
    }

    public final void show(Share.OnShareListener onShareListener) {
        mOnShareListener = onShareListener;
        mRootLayout.show();
    }

    public final void hide() {
        mRootLayout.hide();
    }

    public final boolean isShow() {
        return mRootLayout.isShow();
    }
}
