/*
 * A RecyclerView subclass that supplies its own adapter, which asks a GetItemCount callback for
 * the size and a GetView callback to fill a FrameLayout for each item. On each scroll it records
 * the first and last visible positions and the item count, reports them to an OnScrollListener,
 * and uses them to keep optional top and bottom views aligned with the first and last items. The
 * top and bottom views live in this list's parent, not in the list, and are moved with
 * translationY; an item decoration reserves matching space around the first and last items. A
 * shared repeating timer retries that positioning until children exist, pausing on detach and
 * resuming on attach. Align-top mode snaps the first child fully in or fully out once scrolling
 * goes idle, and touches can be ignored outright or for the rest of one gesture.
 */
package com.zendarix.yewuzhizhu.android.view;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.SimpleItemAnimator;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;

import com.zendarix.yewuzhizhu.android.R;
import com.zendarix.yewuzhizhu.android.task.TimerTask;

import java.util.HashMap;

public class RecyclerView extends android.support.v7.widget.RecyclerView {

    /**
     * Refreshed in onScrolled and read by scrollTopOrBottom; with a staggered grid they hold only
     * the first span's positions.
     */
    public int mFirst = 0;
    public int mLast = 0;
    public int mCount = 0;
    private int mScrollState = SCROLL_STATE_IDLE;
    /**
     * Set by cancel(); while true, dispatchTouchEvent consumes every event until the gesture ends.
     */
    private boolean mCancel = false;
    /**
     * When false, dispatchTouchEvent returns true without calling super, so touches are consumed
     * and do nothing.
     */
    private boolean mTouch = true;
    private boolean mAlignTop = false;
    /**
     * Gate for addItemDecoration: one call gets through after setAdapter() sets it, and calls made
     * while it is false add nothing.
     */
    private boolean mAddItemDecoration = false;
    /**
     * Both views are children of this list's parent and are moved with translationY to track the
     * first and last items.
     */
    private View v_top;
    private View v_bottom;
    /**
     * The align-top snap; any touch or scroll state change cancels it, and its listener nulls the
     * field on end or cancel.
     */
    private ObjectAnimator mObjectAnimator;
    private TimerTask mTimerTaskAddTopOrBottom;
    private GetItemCount mGetItemCount;
    private GetView mGetView;
    private OnAlignTopListener mOnAlignTopListener;
    private OnScrollListener mOnScrollListener;

    public RecyclerView(Context context) {
        super(context);
        init();
    }

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * GridLayoutManager extends LinearLayoutManager, so both grid and linear managers take the
     * first branch; any other manager leaves the previous values in place.
     */
    @Override
    public void onScrolled(int dx, int dy) {
        LayoutManager layoutManager = this.getLayoutManager();
        if (layoutManager instanceof LinearLayoutManager) {
            if (layoutManager instanceof GridLayoutManager) {
                GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;
                mFirst = gridLayoutManager.findFirstVisibleItemPosition();
                mLast = gridLayoutManager.findLastVisibleItemPosition();
                mCount = gridLayoutManager.getItemCount();
            } else {
                LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
                mFirst = linearLayoutManager.findFirstVisibleItemPosition();
                mLast = linearLayoutManager.findLastVisibleItemPosition();
                mCount = linearLayoutManager.getItemCount();
            }
        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
            StaggeredGridLayoutManager staggeredGridLayoutManager = (StaggeredGridLayoutManager) layoutManager;
            mFirst = staggeredGridLayoutManager.findFirstVisibleItemPositions(null)[0];
            mLast = staggeredGridLayoutManager.findLastVisibleItemPositions(null)[0];
            mCount = staggeredGridLayoutManager.getItemCount();
        }
        // Top and bottom views are repositioned after the listener runs, so they follow the
        // content on every scroll step.
        if (mOnScrollListener != null)
            mOnScrollListener.onScroll(mFirst, mLast, mCount);
        scrollTopOrBottom();
    }

    @Override
    public void onScrollStateChanged(int state) {
        // Stored before calling super so getScrollState already returns the new state inside any
        // listeners that super notifies.
        mScrollState = state;
        super.onScrollStateChanged(state);
        if (mObjectAnimator != null)
            mObjectAnimator.cancel();
        if (mOnScrollListener != null)
            mOnScrollListener.onScrollStateChanged(state);
        if (mAlignTop && state == SCROLL_STATE_IDLE)
            alignTop();
    }

    /**
     * The support library's single-argument addItemDecoration delegates here, so the gate covers
     * both forms.
     */
    @Override
    public void addItemDecoration(ItemDecoration decor, int index) {
        if (mAddItemDecoration) {
            super.addItemDecoration(decor, index);
            mAddItemDecoration = false;
        }
    }

    /**
     * Any touch stops a running snap. After cancel(), events are kept from super until ACTION_UP
     * or ACTION_CANCEL, which clears the flag and returns false.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (mObjectAnimator != null)
            mObjectAnimator.cancel();
        if (mCancel) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    mCancel = false;
                    return false;
                default:
                    return true;
            }
        }
        if (!mTouch || super.dispatchTouchEvent(ev))
            return true;
        return false;
    }

    /**
     * No overscroll glow; scrollbars are drawn outside the padding.
     */
    private void init() {
        setOverScrollMode(View.OVER_SCROLL_NEVER);
        setScrollBarStyle(View.SCROLLBARS_OUTSIDE_INSET);
    }

    private boolean ifAddTopOrBottom() {
        return v_top != null || v_bottom != null;
    }

    /**
     * Returns true only when every present view was positioned, which is what stops the polling
     * timer; it returns false with no children and no count callback, or when the needed child is
     * not attached yet.
     */
    private boolean scrollTopOrBottom() {
        if (getChildCount() > 0 || mGetItemCount != null) {
            if (v_top != null) {
                if (mFirst == 0) {
                    View view = getChildAt(0);
                    if (view == null)
                        return false;
                    // Places the top view's bottom edge on the first child's top: a child top of
                    // 120 and a view height of 80 give a translation of 40. Away from position 0
                    // it is moved up by the list height.
                    v_top.setTranslationY(view.getTop() - v_top.getMeasuredHeight());
                } else
                    v_top.setTranslationY(-getHeight());
            }
            if (v_bottom != null) {
                // Shown when the last item is visible (mLast 9 with mCount 10), when no scroll has
                // yet filled mCount but the callback has items, or when the data is empty and the
                // adapter is showing its placeholder item.
                if (mLast == mCount - 1 || (mCount == 0 && mGetItemCount.getItemCount() > 0) || (ifAddTopOrBottom() && mGetItemCount.getItemCount() == 0)) {
                    View view = getChildAt(getChildCount() - 1);
                    if (view == null)
                        return false;
                    // Puts the bottom view just under the last child: top 500 and height 100 give
                    // 600.
                    v_bottom.setTranslationY(view.getTop() + view.getHeight());
                } else
                    v_bottom.setTranslationY(-getHeight());
            }
            return true;
        }
        return false;
    }

    /**
     * A count of -1 means every item in the adapter.
     */
    public int getTotalHeight() {
        return getTotalHeight(-1);
    }

    /**
     * Measures items off screen: for each position it creates and binds a new holder, gives it
     * wrap_content params and calls measure(0, 0), which is UNSPECIFIED on both axes. GetView
     * therefore runs once per measured item, and the cast requires the adapter installed by
     * setAdapter().
     */
    public int getTotalHeight(int count) {
        int totalHeight = 0;
        if (getAdapter() != null) {
            RecyclerAdapter recyclerAdapter = (RecyclerAdapter) getAdapter();
            int number = 1;
            if (getLayoutManager() instanceof GridLayoutManager)
                number = ((GridLayoutManager) getLayoutManager()).getSpanCount();
            else if (getLayoutManager() instanceof StaggeredGridLayoutManager)
                number = ((StaggeredGridLayoutManager) getLayoutManager()).getSpanCount();
            HashMap<Integer, Integer> heightMap = new HashMap<>();
            if (count < 0)
                count = recyclerAdapter.getItemCount();
            for (int i = 0; i < count; i++) {
                RecyclerAdapter.ViewHolder viewHolder = recyclerAdapter.onCreateViewHolder(this, recyclerAdapter.getItemViewType(i));
                recyclerAdapter.onBindViewHolder(viewHolder, i);
                View view = viewHolder.fl_root;
                ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                view.setLayoutParams(layoutParams);
                view.measure(0, 0);
                heightMap.put(i, view.getMeasuredHeight());
            }
            // One column: heights 100, 50 and 80 add up to 230, plus top and bottom padding.
            if (number == 1) {
                for (int i = 0; i < count; i++)
                    totalHeight += heightMap.get(i);
                totalHeight = getPaddingTop() + totalHeight + getPaddingBottom();
            } else {
                int[] totalHeightArray = new int[number];
                for (int i = 0; i < number; i++)
                    totalHeightArray[i] = 0;
                // In a staggered grid, items are dealt to columns round-robin, and the tallest
                // column wins. Heights 100, 50, 80 over 2 spans give 180 and 50, so 180 plus
                // padding. In a plain grid, each row takes the height of its tallest item.
                if (getLayoutManager() instanceof GridLayoutManager) {
                    // Grid rows of `number` items: 100, 50, 80 over 2 spans give rows of 100 and
                    // 80, stacked into the first slot as 180.
                    for (int i = 0; i < count; i += number) {
                        int rowHeight = 0;
                        for (int j = i; j < i + number && j < count; j++)
                            rowHeight = Math.max(rowHeight, heightMap.get(j));
                        totalHeightArray[0] += rowHeight;
                    }
                } else
                    for (int i = 0; i < count; i++)
                        totalHeightArray[i % number] += heightMap.get(i);
                // The tallest slot is taken; for a plain grid only the first slot is ever
                // non-zero.
                for (int i = 0; i < number; i++)
                    if (totalHeightArray[i] > totalHeight)
                        totalHeight = totalHeightArray[i];
                totalHeight = getPaddingTop() + totalHeight + getPaddingBottom();
            }
        }
        return totalHeight;
    }

    /**
     * Returns the value recorded in onScrollStateChanged.
     */
    @Override
    public int getScrollState() {
        return mScrollState;
    }

    /**
     * Zero without an adapter; with the built-in adapter this includes its placeholder item.
     */
    public int getItemCount() {
        if (getAdapter() != null)
            return getAdapter().getItemCount();
        return 0;
    }

    /**
     * Setters here return this so calls can be chained.
     */
    public RecyclerView setTouchMode(boolean touch) {
        mTouch = touch;
        return this;
    }

    public RecyclerView setLinearLayout() {
        setLayoutManager(new LinearLayoutManager(getContext()));
        return this;
    }

    /**
     * spanCount goes straight to GridLayoutManager, and getTotalHeight later reads it back as the
     * column count.
     */
    public RecyclerView setGridLayout(int spanCount) {
        setLayoutManager(new GridLayoutManager(getContext(), spanCount));
        return this;
    }

    public RecyclerView setStaggeredGridLayout(int spanCount, int orientation) {
        setLayoutManager(new StaggeredGridLayoutManager(spanCount, orientation));
        return this;
    }

    /**
     * Takes effect at the next switch to SCROLL_STATE_IDLE.
     */
    public RecyclerView setAlignTopMode(boolean alignTop) {
        mAlignTop = alignTop;
        return this;
    }

    /**
     * Snaps the first child to whichever edge is nearer: with height 200, a top of -120 is past
     * -100 and animates to -200, fully hidden, while a top of -80 animates back to 0.
     */
    private void alignTop() {
        // Snapping only happens when no top view is attached and a first child exists.
        if (v_top == null && getChildCount() > 0) {
            int height = getChildAt(0).getHeight();
            int top = getChildAt(0).getTop();
            if (mObjectAnimator != null)
                mObjectAnimator.cancel();
            if ((-0.500 * height) > top)
                mObjectAnimator = ObjectAnimator.ofInt(this, "AlignTop", top, -height).setDuration(250);
            else
                mObjectAnimator = ObjectAnimator.ofInt(this, "AlignTop", top, 0).setDuration(250);
            mObjectAnimator.setInterpolator(new DecelerateInterpolator());
            mObjectAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    // Moves all children by the gap between the animated value and the first
                    // child's current top: value -150 with top -120 shifts them by -30.
                    if (getChildAt(0) != null)
                        offsetChildrenVertical((int) animation.getAnimatedValue() - getChildAt(0).getTop());
                }
            });
            mObjectAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // Animator.cancel also ends the animation, so this runs after
                    // onAnimationCancel as well.
                    if (mOnAlignTopListener != null)
                        mOnAlignTopListener.onAlignTop();
                    mObjectAnimator = null;
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    mObjectAnimator = null;
                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            mObjectAnimator.start();
        }
    }

    /**
     * Detaches the view from any current parent and adds it to this list's parent, so the list
     * must already sit inside a ViewGroup.
     */
    public void addTop(View v_top) {
        this.v_top = v_top;
        if (this.v_top.getParent() != null)
            ((ViewGroup) this.v_top.getParent()).removeView(this.v_top);
        ((ViewGroup) getParent()).addView(this.v_top);
        // addTop and addBottom share one timer. A later call replaces the earlier poll, which is
        // enough because each run positions both views.
        // Repeats until scrollTopOrBottom succeeds, then the callback stops and clears the timer.
        startAddTopOrBottomTimer();
    }

    /**
     * The timer is stopped only when neither the top nor the bottom view remains.
     */
    public void removeTop() {
        if (v_top != null) {
            ((ViewGroup) v_top.getParent()).removeView(v_top);
            v_top = null;
        }
        if (!ifAddTopOrBottom())
            stopAddTopOrBottomTimer();
    }

    /**
     * Same reparenting as addTop; the shared poll then positions both views.
     */
    public void addBottom(View v_bottom) {
        this.v_bottom = v_bottom;
        if (this.v_bottom.getParent() != null)
            ((ViewGroup) this.v_bottom.getParent()).removeView(this.v_bottom);
        ((ViewGroup) getParent()).addView(this.v_bottom);
        startAddTopOrBottomTimer();
    }

    public void removeBottom() {
        if (v_bottom != null) {
            ((ViewGroup) v_bottom.getParent()).removeView(v_bottom);
            v_bottom = null;
        }
        if (!ifAddTopOrBottom())
            stopAddTopOrBottomTimer();
    }

    /**
     * Set on detach only if a poll was still running, so that attaching again restarts it.
     */
    private boolean mAddTopOrBottomPaused = false;

    private void stopAddTopOrBottomTimer() {
        if (mTimerTaskAddTopOrBottom != null) {
            mTimerTaskAddTopOrBottom.stop();
            mTimerTaskAddTopOrBottom = null;
        }
    }

    /**
     * Any running poll is replaced. The callback stops the timer after the first successful
     * positioning, and checks for null because removeTop or removeBottom may already have cleared
     * it.
     */
    private void startAddTopOrBottomTimer() {
        stopAddTopOrBottomTimer();
        mTimerTaskAddTopOrBottom = TimerTask.create();
        mTimerTaskAddTopOrBottom.setOnTime(new TimerTask.OnTimeListener() {
            @Override
            public void onTime(Object object) {
                if (scrollTopOrBottom() && mTimerTaskAddTopOrBottom != null) {
                    mTimerTaskAddTopOrBottom.stop();
                    mTimerTaskAddTopOrBottom = null;
                }
            }
        });
        mTimerTaskAddTopOrBottom.start(10, 100);
    }

    /**
     * Resumes a poll paused by onDetachedFromWindow, if a top or bottom view is still set.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mAddTopOrBottomPaused) {
            mAddTopOrBottomPaused = false;
            if (ifAddTopOrBottom())
                startAddTopOrBottomTimer();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // The poll stops before super detaches the view, and the paused flag records that it must
        // restart.
        if (mTimerTaskAddTopOrBottom != null) {
            stopAddTopOrBottomTimer();
            mAddTopOrBottomPaused = true;
        }
        super.onDetachedFromWindow();
    }

    /**
     * Requires the default item animator to be a SimpleItemAnimator. It turns off change
     * animations, installs the internal adapter, then opens the decoration gate for exactly this
     * one decoration.
     */
    public void setAdapter() {
        ((SimpleItemAnimator) getItemAnimator()).setSupportsChangeAnimations(false);
        setAdapter(new RecyclerAdapter());
        mAddItemDecoration = true;
        addItemDecoration(new ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, android.support.v7.widget.RecyclerView parent, State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // Reserves room above position 0 for the top view: a top view 80 high pushes the
                // first item down by 80. The bottom case reads mGetItemCount, so that callback
                // must be set while a bottom view exists.
                if (v_top != null && parent.getChildAdapterPosition(view) == 0)
                    outRect.top = v_top.getMeasuredHeight();
                if (v_bottom != null && parent.getChildAdapterPosition(view) == mGetItemCount.getItemCount() - 1)
                    outRect.bottom = v_bottom.getMeasuredHeight();
            }
        });
    }

    public void notifyDataSetChanged() {
        if (getAdapter() != null)
            getAdapter().notifyDataSetChanged();
    }

    /**
     * Only the rest of the current gesture is ignored; the next ACTION_UP or ACTION_CANCEL clears
     * the flag.
     */
    public void cancel() {
        mCancel = true;
    }

    /**
     * Linear and grid managers bring the item to the very top with offset 0; staggered grids use
     * the default scroll.
     */
    @Override
    public void scrollToPosition(int position) {
        if (getLayoutManager() instanceof LinearLayoutManager)
            ((LinearLayoutManager) getLayoutManager()).scrollToPositionWithOffset(position, 0);
        else
            super.scrollToPosition(position);
    }

    /**
     * Calls super directly, so it skips the offset alignment above.
     */
    public void scrollToTop() {
        super.scrollToPosition(0);
    }

    /**
     * Needs an adapter; it scrolls to the last position the adapter reports.
     */
    public void scrollToBottom() {
        super.scrollToPosition(getAdapter().getItemCount() - 1);
    }

    public void setGetItemCount(GetItemCount getItemCount) {
        mGetItemCount = getItemCount;
    }

    public void setGetView(GetView getView) {
        mGetView = getView;
    }

    public void setOnAlignTopListener(OnAlignTopListener onAlignTopListener) {
        mOnAlignTopListener = onAlignTopListener;
    }

    public void setOnScrollListener(OnScrollListener onScrollListener) {
        mOnScrollListener = onScrollListener;
    }

    /**
     * Supplies the real data size; the adapter adds one placeholder item when this is zero and a
     * top or bottom view is set.
     */
    public interface GetItemCount {
        int getItemCount();
    }

    /**
     * Called on every bind with the item's FrameLayout root and its position.
     */
    public interface GetView {
        void getView(Context context, FrameLayout fl_root, int i);
    }

    public interface OnAlignTopListener {
        void onAlignTop();
    }

    public interface OnScrollListener {
        void onScrollStateChanged(int state);

        void onScroll(int first, int last, int count);
    }

    /**
     * Every item uses the same layout and the default view type, and its content comes entirely
     * from GetView.
     */
    class RecyclerAdapter extends android.support.v7.widget.RecyclerView.Adapter<android.support.v7.widget.RecyclerView.ViewHolder> {
        @Override
        public int getItemCount() {
            int itemCount = 0;
            if (mGetItemCount != null) {
                itemCount = mGetItemCount.getItemCount();
                // With no data but a top or bottom view set, one item is reported so a child
                // exists to position them: 0 becomes 1, 3 stays 3. GetView is then bound at
                // position 0.
                if (mGetItemCount.getItemCount() == 0 && ifAddTopOrBottom())
                    itemCount++;
            }
            return itemCount;
        }

        @Override
        public void onBindViewHolder(android.support.v7.widget.RecyclerView.ViewHolder viewHolder, int i) {
            if (mGetView != null)
                mGetView.getView(getContext(), ((ViewHolder) viewHolder).fl_root, i);
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            // Inflated with no parent; ViewHolder casts the root to FrameLayout, so item_root's
            // root must be one.
            return new ViewHolder(View.inflate(getContext(), R.layout.item_root, null));
        }

        public class ViewHolder extends android.support.v7.widget.RecyclerView.ViewHolder {
            public FrameLayout fl_root;

            public ViewHolder(View itemView) {
                super(itemView);
                fl_root = (FrameLayout) itemView;
            }
        }
    }
}
