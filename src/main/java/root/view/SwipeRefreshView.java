/*
 * Lets the first child be pulled down to trigger a refresh. A downward drag that begins while that
 * child is scrolled to its top is intercepted, damped into the offset mDistanceY within
 * 0..mSwipeHeight, and applied as the child's translation when isScrollMian is set. On release an
 * animator springs the offset either back to 0 or to mSwipeHeight * mRefreshPercent; reaching the
 * latter sets isRefresh and fires onRefresh, and the offset stays there until recycle() returns it
 * to 0. The listener gets onStart when a drag is taken over, onSwipe with the offset as a 0–1
 * fraction, and onStop whenever the offset lands on 0.
 */
package root.view;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import root.Density;

public final class SwipeRefreshView extends FrameLayout {
    //下拉视窗
    private View v_mian;
    //回弹时长
    private long mRecycleDuration = 0;
    //刷新百分比
    private float mRefreshPercent = 0;
    //滑动高度
    private int mSwipeHeight = 0;
    //y轴移动值
    private float mMoveY = 0, mDistanceY = 0;
    //是否可触摸
    private boolean isTouch = true;
    //是否开启滑动
    private boolean isScrollStart = false;
    //是否滑动主视窗
    private boolean isScrollMian = true;
    //是否手势抬起
    private boolean isUp = false;
    //是否处于刷新状态
    private boolean isRefresh = false;
    //是否取消事件
    private boolean isCancel = false;
    //触摸手势
    private GestureDetector mGestureDetector;
    //滚动动画
    private ObjectAnimator mObjectAnimator;
    //监听事件
    private OnSwipeRefreshListener mOnSwipeRefreshListener;

    public SwipeRefreshView(Context context) {
        super(context);
    }

    public SwipeRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    //初始化参数
    public void init() {
        // onTouchEvent calls mGestureDetector without a null check, and v_mian is taken from child
        // 0. So init must run after that child is attached and before any drag; repeat calls keep
        // the existing values.
        if (mGestureDetector == null) {
            //1.手势
            mGestureDetector = new GestureDetector(getContext(), new GestureListener());
        }
        if (v_mian == null) {
            //2.下拉视窗
            v_mian = getChildAt(0);
        }
    }

    //事件流转
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // With touch off, every event is refused and the children never see it.
        if (!isTouch) return false;
        if (event.getY() < getPaddingTop()) return false;
        // After a release or recycle(), new gestures are refused until the animation brings
        // mDistanceY to exactly 0; a view held at its refresh position stays blocked until
        // recycle() finishes.
        if (isUp) {
            if (mDistanceY != 0) return false;
            isUp = false;
        }
        return super.dispatchTouchEvent(event);
    }

    //拦截事件
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // ACTION_DOWN only records the start Y and clears a previous cancel(); it is never
        // intercepted, so the child still receives it.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            //是否取消事件
            isCancel = false;
            mMoveY = event.getY();
        } else if (isMoveDown(mMoveY, event.getY(), Density.dip2px(5, getContext()))) {
            //是否有滚动空间，是否在顶部位置
            if (getScrollTop(v_mian)) {
                //拦截事件
                isScrollStart = false;
                // Reached once the finger is past the 5 dp threshold below the down point and the
                // child cannot scroll further up. From here on the gesture's events go to
                // onTouchEvent, starting from a zero offset, and the first onScroll only re-arms
                // dragging.
                mDistanceY = 0;
                if (isScrollMian) v_mian.setTranslationY(mDistanceY);
                if (mOnSwipeRefreshListener != null) mOnSwipeRefreshListener.onStart();
                return true;
            }
        }
        return super.onInterceptTouchEvent(event);
    }

    //手势事件
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        //手势抬起，回弹到刷新位置或原始位置
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            isUp = true;
            // p is the pull as a fraction of mSwipeHeight. Beyond mRefreshPercent the target is
            // the refresh offset, otherwise 0, and the duration scales with p. For example, with
            // height 400, percent 0.5 and duration 600, an offset of 300 gives p 0.75, target 200
            // and 450 ms; an offset of 100 gives target 0 in 150 ms.
            float p = mDistanceY / mSwipeHeight, endY = 0;
            long duration = (long) (mRecycleDuration * p);
            if (p > mRefreshPercent) endY = mSwipeHeight * mRefreshPercent;
            // -1 marks a release that only springs back.
            float refreshY = endY == 0 ? -1 : endY;
            mObjectAnimator = ObjectAnimator.ofFloat(v_mian, "", mDistanceY, endY);
            mObjectAnimator.setDuration(duration);
            mObjectAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    // Each frame reports progress clamped to 0–1; onStop fires whenever a frame's
                    // offset is exactly 0, as on the last frame of a spring-back to 0.
                    mDistanceY = (float) animation.getAnimatedValue();
                    float p = mDistanceY / mSwipeHeight;
                    p = p < 0 ? 0 : (p > 1 ? 1 : p);
                    if (mOnSwipeRefreshListener != null) {
                        mOnSwipeRefreshListener.onSwipe(p);
                        if (mDistanceY == 0) mOnSwipeRefreshListener.onStop();
                    }
                    //开始刷新处理
                    if (refreshY != -1 && animation.getAnimatedFraction() == 1f && mOnSwipeRefreshListener != null) {
                        // Only on the final frame of a release past the threshold, and only with a
                        // listener set, does the view enter the refresh state and call onRefresh.
                        isRefresh = true;
                        mOnSwipeRefreshListener.onRefresh();
                    }
                    if (isScrollMian) v_mian.setTranslationY(mDistanceY);
                }
            });
            mObjectAnimator.start();
        }
        return mGestureDetector.onTouchEvent(event);
    }

    //-----------------------------------------外调处理事件-----------------------------------------
    //刷新结束，回归原始位置
    public void recycle() {
        recycle(false);
    }

    public void recycle(boolean flag) {
        // flag forces the spring-back even when isRefresh is false; otherwise nothing happens
        // outside a refresh.
        if (flag || isRefresh) {
            isRefresh = false;
            isUp = true;
            // Duration scales with the offset: 200 of a 400 height with a 600 ms duration takes
            // 300 ms. The new animator always ends at 0 and never fires onRefresh.
            float p = mDistanceY / mSwipeHeight;
            long duration = (long) (mRecycleDuration * p);
            if (mObjectAnimator != null) mObjectAnimator.cancel();
            mObjectAnimator = ObjectAnimator.ofFloat(v_mian, "", mDistanceY, 0);
            mObjectAnimator.setDuration(duration);
            mObjectAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    mDistanceY = (float) animation.getAnimatedValue();
                    float p = mDistanceY / mSwipeHeight;
                    p = p < 0 ? 0 : (p > 1 ? 1 : p);
                    if (mOnSwipeRefreshListener != null) {
                        mOnSwipeRefreshListener.onSwipe(p);
                        if (mDistanceY == 0) mOnSwipeRefreshListener.onStop();
                    }
                    if (isScrollMian) v_mian.setTranslationY(mDistanceY);
                }
            });
            mObjectAnimator.start();
        }
    }

    //---------------------------------------内调处理事件---------------------------------------
    //是否滚到顶部
    public boolean getScrollTop(View v_scroll) {
        // canScrollVertically with -1 asks about scrolling toward the top, so true means the
        // content is already at its top.
        return !ViewCompat.canScrollVertically(v_scroll, -1);
    }

    //是否滚到底部
    public boolean getScrollBottom(View v_scroll) {
        return !ViewCompat.canScrollVertically(v_scroll, 1);
    }

    //是否上移
    public boolean isMoveUp(float mMoveY, float y, int offsetY) {
        return (y < (mMoveY + offsetY));
    }

    //是否下移
    public boolean isMoveDown(float mMoveY, float y, int offsetY) {
        return (y > (mMoveY + offsetY));
    }

    //手动取消事件
    public void cancel() {
        // isCancel makes onScroll stop moving the child for the rest of this gesture, until the
        // next ACTION_DOWN. The synthetic ACTION_CANCEL at 0,0 then goes through the same dispatch
        // checks as a real event.
        isCancel = true;
        dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 0, 0, 0));
    }

    //---------------------------------------触摸手势---------------------------------------
    class GestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // The first scroll after an intercept only arms dragging, dropping its delta; after
            // cancel(), scrolls pass through without moving the child.
            if (!isScrollStart || isCancel) {
                if (!isScrollStart) isScrollStart = true;
                return super.onScroll(e1, e2, distanceX, distanceY);
            }
            // distanceY is the previous Y minus the current Y, so a positive value means the
            // finger moved up. Upward moves shrink the offset by 0.4 of the delta; downward moves
            // grow it by a factor that falls as the offset nears mSwipeHeight. With height 400, a
            // 20 px pull adds 7 at offset 100 but only 1 at offset 380.
            if (distanceY > 0) {
                //手指向上滑动，移动距离0.4倍
                mDistanceY -= distanceY * 0.4;
            } else if (mDistanceY < mSwipeHeight * 0.5) {
                //手指向下滑动，移动距离0.35倍
                mDistanceY -= distanceY * 0.35;
            } else if (mDistanceY < mSwipeHeight * 0.7) {
                //手指向下滑动，移动距离0.25倍
                mDistanceY -= distanceY * 0.25;
            } else if (mDistanceY < mSwipeHeight * 0.9) {
                //手指向下滑动，移动距离0.15倍
                mDistanceY -= distanceY * 0.15;
            } else {
                //手指向下滑动，移动距离0.05倍
                mDistanceY -= distanceY * 0.05;
            }
            mDistanceY = mDistanceY < 0 ? 0 : (mDistanceY > mSwipeHeight ? mSwipeHeight : mDistanceY);
            float p = mDistanceY / mSwipeHeight;
            p = p < 0 ? 0 : (p > 1 ? 1 : p);
            if (mOnSwipeRefreshListener != null) mOnSwipeRefreshListener.onSwipe(p);
            if (isScrollMian) v_mian.setTranslationY(mDistanceY);
            return super.onScroll(e1, e2, distanceX, distanceY);
        }
    }

    //---------------------------------------属性设置---------------------------------------
    //获取滑动高度
    public int getSwipeHeight() {
        return this.mSwipeHeight;
    }

    //获取刷新百分比
    public float getRefreshPercent() {
        return this.mRefreshPercent;
    }

    //是否允许触摸事件
    public SwipeRefreshView setTouch(boolean isTouch) {
        this.isTouch = isTouch;
        return this;
    }

    //是否允许移动主视窗
    public SwipeRefreshView setScrollMian(boolean isScrollMian) {
        this.isScrollMian = isScrollMian;
        return this;
    }

    //设置回弹时间
    public SwipeRefreshView setRecycleDuration(long mRecycleDuration) {
        this.mRecycleDuration = mRecycleDuration;
        return this;
    }

    //设置滑动高度
    public SwipeRefreshView setSwipeHeight(int mSwipeHeight) {
        // Full-pull offset in pixels; onSwipe reports mDistanceY divided by this, and the drag is
        // capped at it.
        this.mSwipeHeight = mSwipeHeight;
        return this;
    }

    //设置刷新百分比
    public SwipeRefreshView setRefreshPercent(float mRefreshPercent) {
        // Fraction of mSwipeHeight that a release must exceed to refresh; the refresh offset is
        // mSwipeHeight times this value.
        this.mRefreshPercent = mRefreshPercent;
        return this;
    }

    //监听事件
    public void setOnSwipeRefreshListener(OnSwipeRefreshListener onSwipeRefreshListener) {
        mOnSwipeRefreshListener = onSwipeRefreshListener;
    }

    //是否处于刷新状态
    public boolean isRefresh() {
        return this.isRefresh;
    }

    //---------------------------------------接口---------------------------------------
    public interface OnSwipeRefreshListener {
        //开始处理
        void onStart();

        //滑动处理
        void onSwipe(float p);

        //结束处理
        void onStop();

        //刷新处理
        void onRefresh();
    }
}
