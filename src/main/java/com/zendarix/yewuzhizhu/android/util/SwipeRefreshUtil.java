/*
 * Puts a loading header above a SwipeRefreshView and drives it from the view's swipe callbacks.
 * The constructor sets a 90dp pull height with refresh at 75%, inserts a header holding a
 * FrameView and registers a listener. The listener fades in the icon while pulling, starts its
 * animation on refresh and calls the overridable onRefresh hook. recycle fades the icon out and
 * then returns the swipe view to rest.
 */
package com.zendarix.yewuzhizhu.android.util;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.zendarix.yewuzhizhu.android.App;
import com.zendarix.yewuzhizhu.android.R;

import root.view.SwipeRefreshView;

import view.FrameView;

/**
 * 封装下拉刷新控件加载动画
 */
public class SwipeRefreshUtil {
    private final SwipeRefreshView srv;
    private final RelativeLayout rl_root;
    private final FrameView fv;

    public SwipeRefreshUtil(Context context, SwipeRefreshView swipeRefreshView, View recyclerView, boolean padding) {

        this.srv = swipeRefreshView;
        if (padding) {
            // Moves the swipe view up and the list down by half of dip2px(1), cast to int, so the
            // shift is 0 when that returns 1.
            srv.setPadding(0, -(int) (App.DensityUtil.dip2px(1) * 0.5), 0, 0);
            recyclerView.setPadding(0, 0, 0, -(int) (App.DensityUtil.dip2px(1) * 0.5));
        }

        srv.init();
        srv.setSwipeHeight(App.DensityUtil.dip2px(90));
        srv.setRecycleDuration(300);
        srv.setRefreshPercent(0.75f);
        srv.setScrollMian(false);

        rl_root = new RelativeLayout(context);
        fv = new FrameView(context);
        // mColor already holds its default here, because field initializers run before the
        // constructor body even though the field is declared later.
        rl_root.setBackgroundColor(mColor);
        // The header is as tall as the swipe height, with a 35dp icon centered 17dp above its
        // bottom.
        FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, srv.getSwipeHeight());
        rl_root.setLayoutParams(flp);
        RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(App.DensityUtil.dip2px(35), App.DensityUtil.dip2px(35));
        rlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        rlp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        rlp.setMargins(0, 0, 0, App.DensityUtil.dip2px(17));
        fv.setLayoutParams(rlp);
        fv.init(App.LoadingImgId, Gravity.CENTER);
        rl_root.addView(fv);

        // Index 0 puts the header first among the children, and the translation lifts it one full
        // 90dp swipe height so it stays hidden until pulled.
        srv.addView(rl_root, 0);
        rl_root.setTranslationY(-App.DensityUtil.dip2px(90));
        srv.setOnSwipeRefreshListener(new SwipeRefreshView.OnSwipeRefreshListener() {
            @Override
            public void onStart() {
                fv.setVisibility(View.VISIBLE);
            }

            @Override
            public void onStop() {
                fv.stop();
            }

            @Override
            public void onSwipe(float percent) {
                // Scrolls up by the pulled share of the height plus one dp. For example, percent
                // 0.5 with a 90dp height scrolls by 45dp + 1dp.
                srv.scrollTo(0, -(int) (srv.getSwipeHeight() * percent + App.DensityUtil.dip2px(1)));
                if (percent >= 0.45) {
                    fv.setImageResource(R.drawable.loading_01);
                } else {
                    fv.setImageBitmap(null);
                }
                // Fades in until full at 0.75, the ratio given to setRefreshPercent; the icon only
                // appears from 0.45, so below that there is no image to fade.
                if (percent < 0.75f) {
                    fv.setAlpha(percent);
                } else {
                    fv.setAlpha(1f);
                }
            }

            @Override
            public void onRefresh() {
                fv.init(App.LoadingImgId, Gravity.CENTER);
                fv.start();
                SwipeRefreshUtil.this.onRefresh();
            }
        });
    }

    private int mColor = 0xfff5f5f5;

    /**
     * 设置下拉动画背景颜色
     */
    public void setColor(int color) {
        mColor = color;
        rl_root.setBackgroundColor(mColor);
    }

    /**
     * Called on each refresh; subclasses override it to load data and then call recycle.
     */
    public void onRefresh() {
    }

    /**
     * 回收下拉动画
     */
    public final void recycle() {
        // Does nothing unless a refresh is running.
        if (srv.isRefresh()) {
            ObjectAnimator oa = new ObjectAnimator();
            oa = ObjectAnimator.ofFloat(fv, "", 1f, 0f);
            oa.setDuration(1000);
            oa.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float f = (float) animation.getAnimatedValue();
                    fv.setAlpha(f);
                    // The animation's last frame is exactly 0, so the icon hides and the swipe
                    // view resets only when the one-second fade ends.
                    if (f == 0) {
                        fv.setVisibility(View.INVISIBLE);
                        srv.recycle();
                    }
                }
            });
            oa.start();
        }
    }
}
