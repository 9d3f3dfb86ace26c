/*
 * Swipeable pager that shows one page of mListView at a time inside a horizontal strip three
 * view-widths wide, with the previous, current and next pages in three equal slots. The strip's
 * offset is kept as a fraction mDistanceX of its width (0, 1/3 or 2/3 for the left, middle or
 * right slot) and applied as a negative translationX. Touch moves go through a GestureDetector
 * whose scroll callback shifts that fraction, and on release an animator feeds move() until it
 * reaches a target. Reaching the left or right end calls setPosition, which refills the slots and
 * snaps the strip back to the middle. Callers fill getListView() and call setPosition before any
 * page is shown.
 */
package root.view;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.util.ArrayList;

import root.Density;

public final class PagesView extends FrameLayout {
    private ArrayList<View> mListView = new ArrayList<>();
    private int mPosition = 0;// 当前窗口位置

    private LinearLayout ll_main;// LinearLayout要存放3个页面
    private FrameLayout fl_left;
    private FrameLayout fl_middle;
    private FrameLayout fl_right;

    private int mMainWidth = 0;// LinearLayout总宽度=当前显示窗口宽度*3
    private GestureDetector mGestureDetector;// 手势监听器对象
    private int mScrollStartDistanceX = 0;// 开始滑动翻页前忽略的X轴距离
    private float mLeftX = 0;// 0
    private float mMiddleX = 0.33333334F;// 1/3
    private float mRightX = 0.6666667F;// 2/3
    /**
     * Every translation set in this class is -(mDistanceX * mMainWidth), so 1/3 shows the middle
     * slot, 0 the left slot and 2/3 the right slot.
     */
    private float mDistanceX = mMiddleX;// 计算距离X轴翻页比例
    private boolean isScrollStart = false;// 滑动是否开始，限制滑动距离（第一次滑动可能会有较大的顿挫感，忽略前几次手势的移动距离，第一次手势事件以后，启动程序滑动移动）
    private boolean isTouch = true;// 有些视图需要有滑动翻页功能，而有些视图则需要禁止滑动

    private ObjectAnimator mObjectAnimator;// 线性动画处理器
    private OnPositionListener mOnPositionListener;// 翻页变更事件监听器
    private OnTouchListener mOnTouchListener;// 触摸事件监听器
    /**
     * Set by the first scroll step that really moves the strip and cleared on ACTION_DOWN; read on
     * release to decide whether children get a CANCEL.
     */
    private boolean isMove = false;// 当前是否已移动

    public interface OnTouchListener {
        void onTouch(MotionEvent event);
    }

    public interface OnPositionListener {
        void onPosition(int position);
    }

    class GestureListener extends GestureDetector.SimpleOnGestureListener {
        /**
         * Shadows the outer field of the same name: this one sums distanceX inside the dead zone,
         * while the outer one is the dead-zone width in pixels.
         */
        private int mScrollStartDistanceX = 0;

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            if (!isTouch) {
                return super.onScroll(e1, e2, distanceX, distanceY);
            }
            if (!isScrollStart) {// 忽略第一次手势的移动偏移量
                isScrollStart = true;
                mScrollStartDistanceX = 0;
                return super.onScroll(e1, e2, distanceX, distanceY);
            } else if (PagesView.this.mScrollStartDistanceX > 0 && mScrollStartDistanceX < PagesView.this.mScrollStartDistanceX && mScrollStartDistanceX > -PagesView.this.mScrollStartDistanceX) {
                mScrollStartDistanceX += distanceX;
                return super.onScroll(e1, e2, distanceX, distanceY);
            }
            // Keeps ancestors from taking the gesture once paging has started; the
            // dispatchTouchEvent release handler gives it back.
            getParent().requestDisallowInterceptTouchEvent(true);// 关闭父容器事件拦截
            isMove = true;

            // Converts the pixel step into a fraction: with mMainWidth 3000 and mDistanceX 1/3, a
            // step of 50 gives (1000 + 50) / 3000 = 0.35, shifting the strip 50 px left.
            mDistanceX = (float) ((mDistanceX * mMainWidth) + distanceX) / (float) mMainWidth;
            // 限制在左右页面范围内
            move(mDistanceX = mDistanceX > mRightX ? mRightX : mDistanceX < mLeftX ? mLeftX : mDistanceX);

            return true;
        }
    }

    /**
     * Each drag step and each animation frame ends here, so this is where a page change is
     * committed.
     */
    private void move(float val) {
        mDistanceX = val;
        int size = mListView.size() - 1;
        // Example: on page 0, any value below 1/3 is reset to 1/3, so the empty left slot is never
        // revealed.
        if ((mPosition == 0 && mDistanceX < mMiddleX) || (mPosition == size && mDistanceX > mMiddleX)) {// 如果手势移动超出页面范围则返回屏幕中央
            mDistanceX = mMiddleX;
        }
        // Exact float compares work because onScroll clamps to exactly mLeftX or mRightX, and
        // every animator ends on one of those values.
        if (mDistanceX == mLeftX && mPosition > 0) {// 移动到左边页面时切换到上一页
            setPosition(mPosition - 1);
        } else if (mDistanceX == mRightX && mPosition < size) {
            setPosition(mPosition + 1);
        } else
            ll_main.animate().translationX(-(mDistanceX * mMainWidth)).setDuration(0).start();
    }

    public PagesView(Context context) {
        super(context);
        init();
    }

    public PagesView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        init();
    }

    /**
     * The slots stay empty until setPosition is called; the dead zone defaults to the pixel value
     * Density.dip2px gives for 7.0F.
     */
    private void init() {
        mScrollStartDistanceX = Density.dip2px(7.0F, getContext());

        // 创建手势检测器
        mGestureDetector = new GestureDetector(getContext(), new GestureListener());

        ll_main = new LinearLayout(getContext());
        fl_left = new FrameLayout(getContext());
        fl_middle = new FrameLayout(getContext());
        fl_right = new FrameLayout(getContext());

        ll_main.setOrientation(LinearLayout.HORIZONTAL);
        this.addView(ll_main);
        ll_main.addView(fl_left);
        ll_main.addView(fl_middle);
        ll_main.addView(fl_right);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Example: a 1000 px wide view gives a 3000 px strip with three 1000 px slots.
        mMainWidth = this.getWidth() * 3;// 翻页界面默认大小设置为当前容器的3倍，定义在这里可以适应外部动态修改该翻页组件的大小
        ll_main.getLayoutParams().width = mMainWidth;
        ll_main.getLayoutParams().height = this.getHeight();
        // Reapplied on each layout so the same fraction maps to the right pixel offset after the
        // view's size changes.
        ll_main.animate().translationX(-(mDistanceX * mMainWidth)).setDuration(0).start();

        fl_left.getLayoutParams().width = this.getWidth();
        fl_left.getLayoutParams().height = this.getHeight();

        fl_middle.getLayoutParams().width = this.getWidth();
        fl_middle.getLayoutParams().height = this.getHeight();

        fl_right.getLayoutParams().width = this.getWidth();
        fl_right.getLayoutParams().height = this.getHeight();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (mOnTouchListener != null) {
            mOnTouchListener.onTouch(event);
        }
        if (event.getActionMasked() != MotionEvent.ACTION_POINTER_DOWN && event.getActionMasked() != MotionEvent.ACTION_POINTER_UP) {// 主要当多指触摸时，禁止移动到某一个页面
            // A new touch stops any running slide; mDistanceX keeps its partial value, so the next
            // drag continues from where the strip stopped.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                isMove = false;
                if (mObjectAnimator != null) {
                    mObjectAnimator.cancel();
                }
            } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                // ACTION_MOVE is the only action passed to the detector.
                mGestureDetector.onTouchEvent(event);
            } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                getParent().requestDisallowInterceptTouchEvent(false);// 重新打开父容器事件拦截

                isScrollStart = false;// 重新启动移动页面计算
                if (mDistanceX != mMiddleX) {
                    float c;// 判断当前手势的距离
                    // c is how far the strip sits from the middle. The threshold is a tenth of a
                    // slot: with a 3000 px strip that is 100 px, or 10% of the view width. A
                    // negative c means the left slot, which holds the previous page, is showing.
                    if ((c = mDistanceX - mMiddleX) < -(mMiddleX * 0.1)) {// 向左滑动
                        // The update listener calls move() on every frame, and the final frame, at
                        // exactly mLeftX, triggers setPosition(mPosition - 1).
                        mObjectAnimator = ObjectAnimator.ofFloat(ll_main, "Up", mDistanceX, mLeftX).setDuration(450);
                        mObjectAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                            @Override
                            public void onAnimationUpdate(ValueAnimator animation) {
                                float val = (float) animation.getAnimatedValue();
                                move(val);
                            }
                        });
                        mObjectAnimator.start();
                    } else if (c > mMiddleX * 0.1) {// 向右滑动
                        mObjectAnimator = ObjectAnimator.ofFloat(ll_main, "Up", mDistanceX, mRightX).setDuration(450);
                        mObjectAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                            @Override
                            public void onAnimationUpdate(ValueAnimator animation) {
                                float val = (float) animation.getAnimatedValue();
                                move(val);
                            }
                        });
                        mObjectAnimator.start();
                    } else {// 回到当前位置
                        // A release within the threshold springs back to the middle, with a
                        // shorter duration than a page turn.
                        mObjectAnimator = ObjectAnimator.ofFloat(ll_main, "Up", mDistanceX, mMiddleX).setDuration(250);
                        mObjectAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                            @Override
                            public void onAnimationUpdate(ValueAnimator animation) {
                                float val = (float) animation.getAnimatedValue();
                                move(val);
                            }
                        });
                        mObjectAnimator.start();
                    }
                }

                // After a drag the UP event is passed to children as a CANCEL, so they are released
                // and a drag cannot fire a click.
                if (isMove) {// 当isMove为true是，表示已滑动
                    MotionEvent cancelEvent = MotionEvent.obtain(event);
                    cancelEvent.setAction(MotionEvent.ACTION_CANCEL);
                    super.dispatchTouchEvent(cancelEvent);
                    cancelEvent.recycle();
                    return true;
                }
            }
        } else {
            // A finger added or lifted restarts the first-step skip, so the next scroll step is
            // dropped like the first step of a gesture.
            isScrollStart = false;// 重新启动移动页面计算
        }
        // Children still get every event not consumed above, so taps on pages keep working.
        return super.dispatchTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Claiming ACTION_DOWN keeps later events of the gesture coming to this view even when no
        // child takes the touch; other actions return false.
        super.onTouchEvent(event);
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            return true;
        }
        return false;
    }

    /**
     * Slides from the middle to the left slot, showing the previous page; it always starts from
     * the middle, whatever the current offset. On page 0, move() holds the strip at the middle, so
     * nothing changes.
     */
    public void moveLeft()//向左翻页
    {
        if (mObjectAnimator != null) {
            mObjectAnimator.cancel();
        }
        mObjectAnimator = ObjectAnimator.ofFloat(ll_main, "move", mMiddleX, mLeftX).setDuration(400);
        mObjectAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float val = (float) animation.getAnimatedValue();
                move(val);
            }
        });
        mObjectAnimator.start();
    }

    /**
     * Mirror of moveLeft: ending on mRightX advances to the next page, and on the last page move()
     * holds the strip at the middle.
     */
    public void moveRight()//向右翻页
    {
        if (mObjectAnimator != null) {
            mObjectAnimator.cancel();
        }
        mObjectAnimator = ObjectAnimator.ofFloat(ll_main, "move", mMiddleX, mRightX).setDuration(400);
        mObjectAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float val = (float) animation.getAnimatedValue();
                move(val);
            }
        });
        mObjectAnimator.start();
    }

    public int getPosition() {
        return mPosition;
    }

    /**
     * Returns the live list; edits show up only at the next setPosition.
     */
    public ArrayList<View> getListView() {
        return mListView;
    }

    /**
     * Out-of-range positions are clamped. The list must hold at least one page: if it is empty,
     * size is -1, the position clamps to -1 and the get call fails.
     */
    public PagesView setPosition(int position) {
        int size = mListView.size() - 1;
        position = position < 0 ? 0 : position > size ? size : position;
        mPosition = position;
        mDistanceX = mMiddleX;
        // Each slot is emptied first because a page view moves between slots across calls, and it
        // must be detached before it is added again.
        fl_left.removeAllViews();
        fl_middle.removeAllViews();
        fl_right.removeAllViews();
        fl_middle.addView(mListView.get(mPosition));
        if (mPosition > 0) {
            fl_left.addView(mListView.get(mPosition - 1));
        }
        if (mPosition < size) {
            fl_right.addView(mListView.get(mPosition + 1));
        }
        ll_main.animate().translationX(-(mDistanceX * mMainWidth)).setDuration(0).start();

        // Fires on every call, including one that keeps the same position.
        if (mOnPositionListener != null) {
            mOnPositionListener.onPosition(mPosition);
        }
        return this;
    }

    public PagesView setScrollStartDistanceX(int distanceX) {
        int dx = Density.dip2px(7.0F, getContext());
        // Values below the 7.0F default are raised to it.
        mScrollStartDistanceX = distanceX < dx ? dx : distanceX;
        return this;
    }

    public PagesView setTouch(boolean b) {
        // With false, onScroll no longer moves the strip, but moveLeft and moveRight still turn
        // pages.
        isTouch = b;
        return this;
    }

    public void setOnPositionListener(OnPositionListener onPositionListener) {
        mOnPositionListener = onPositionListener;
    }

    public void setOnTouchListener(OnTouchListener onTouchListener) {
        mOnTouchListener = onTouchListener;
    }
}
