/*
 * Hosts two child pages, PiazzaFragment and TaskFragment, in a pager under a two-title header with
 * a sliding indicator image. The indicator sits at x = 0 for page 0 and at x = its own width for
 * page 1. tabAnimator moves it there, animated after a title click and instantly after a swipe.
 * The chosen page is kept in the static mPosition, so a new instance reopens the last page, and a
 * timer places the indicator once it has been measured.
 */
package com.zendarix.yewuzhizhu.android.ui.main;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.zendarix.yewuzhizhu.android.R;
import com.zendarix.yewuzhizhu.android.ui.BaseFragment;

import java.util.ArrayList;

import task.TimerTask;

import view.ViewPager;

/**
 * 内容页面
 */
public class MainFragment extends BaseFragment {
    //页面滑动列表视图
    private ViewPager vp;
    //标题选择条视图
    private ImageView imgvTab;
    //页面列表
    private ArrayList<Fragment> mFragmentList = new ArrayList<>();
    //PiazzaFragment
    private PiazzaFragment mPiazzaFragment;
    //广场标题
    private TextView textvPiazza;
    //任务标题
    private TextView textvTask;
    //页面位置
    public static int mPosition = 0;
    //顶部空白视图
    private View vTop;
    //设置标题条定时器
    private TimerTask mSetTabTimerTask;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the measuring timer in case the indicator never got a size while the fragment
        // lived.
        if (mSetTabTimerTask != null)
            mSetTabTimerTask.stop();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public int getResource() {
        return R.layout.fragment_main;
    }

    @Override
    public void initView(View view) {
        //页面滑动列表视图
        vp = (ViewPager) view.findViewById(R.id.vp_main_fragment);
        //标题选择条视图
        imgvTab = (ImageView) view.findViewById(R.id.imgv_tab);
        //顶部空白视图
        vTop = view.findViewById(R.id.v_top);
        vTop.setOnClickListener(this);
        //标题布局
        ViewGroup vg = (ViewGroup) view.findViewById(R.id.ll_tab);
        //广场标题
        textvPiazza = (TextView) vg.getChildAt(0);
        textvPiazza.setOnClickListener(this);
        //任务标题
        textvTask = (TextView) vg.getChildAt(1);
        textvTask.setOnClickListener(this);
    }

    @Override
    public void initData() {
        mFragmentList.add(mPiazzaFragment = new PiazzaFragment());
        mFragmentList.add(new TaskFragment());
        // Both pages are built up front and kept in mFragmentList; the adapter returns them by
        // index.
        vp.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return mFragmentList.get(position);
            }

            @Override
            public int getCount() {
                return mFragmentList.size();
            }
        });
        vp.setOnPageSelected(new ViewPager.OnPageSelectedListener() {
            @Override
            public void onSelection(int visiblePosition, int position) {
                // mPosition is updated before tabAnimator, which reads it to pick the target;
                // repeat selections of the same page do nothing.
                if (mPosition != position) {
                    mPosition = position;
                    tabAnimator(MainFragment.mPosition, 0);
                }
            }
        });
        // Restores the last page without animation, using the static mPosition kept from an
        // earlier instance.
        vp.setCurrentItem(mPosition, false);
        //初始化：标题条测量完成后设置其位置
        mSetTabTimerTask = new TimerTask(10, 200) {
            @Override
            public void onTime() {
                // Width and height stay 0 until the indicator is laid out, and the offset math in
                // tabAnimator needs its width.
                if (imgvTab.getWidth() != 0 && imgvTab.getHeight() != 0) {
                    tabAnimator(mPosition, 0);
                    stop();
                }
            }
        };
    }

    @Override
    public void onClick(View view, String tag) {
        // Piazza only reacts when the indicator sits exactly at x = width (page 1). A click on the
        // current title, or during a slide, matches neither branch.
        if (view == textvPiazza && imgvTab.getX() == imgvTab.getWidth()) {
            tabAnimator(0, 500);
            mPosition = 0;
            vp.setCurrentItem(0, false);
        } else if (view == textvTask && imgvTab.getX() == 0) {
            tabAnimator(1, 500);
            mPosition = 1;
            vp.setCurrentItem(1, false);
        } else if (vTop == view) {
            // The blank top view scrolls the piazza list back to its first item, whichever page is
            // showing.
            mPiazzaFragment.rv.scrollToPosition(0);
        }
    }

    /**
     * 标题选择条滑动动画
     *
     * @param position 目标位置
     * @param millis   动画时长 （小于1时不开启）
     */
    private void tabAnimator(int position, int millis) {
        ViewPropertyAnimator animator = imgvTab.animate();
        switch (position) {
            case 0:
                // The expression reduces to -x, moving the indicator to x = 0. For example, with
                // width 200 and x 200 it moves by -200.
                animator.translationXBy(-imgvTab.getWidth() + (imgvTab.getWidth() - imgvTab.getX()));
                break;
            case 1:
                // Moves by width - x to land at x = width. For example, with width 200 and x 0 it
                // moves by +200. Any other position value leaves it in place.
                animator.translationXBy(imgvTab.getWidth() - imgvTab.getX());
                break;
        }
        if (millis >= 1) {
            animator.setDuration(millis);
            animator.setInterpolator(new DecelerateInterpolator());
        } else {
            // A zero duration places the indicator at once, as used after swipes and on first
            // layout.
            animator.setDuration(0);
        }
        animator.start();
    }
}
