/*
 * Extends the support RecyclerView into a list driven by callbacks rather than a caller-written
 * adapter. setAdapter installs an inner adapter that asks GetItemCount for the size, GetView to
 * fill a reused FrameLayout per position, and ClearItem whether to empty that frame first. Header
 * and footer views are moved into this view's parent and kept lined up with the first and last
 * items by translation, from onScrolled and from a retrying timer, while an item decoration
 * reserves their height inside the list. Optional features cap the layout height at the measured
 * content height, snap the first visible item to the top once scrolling stops, and swallow the
 * rest of a touch gesture after cancel().
 */
package root.view;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.HashMap;

import library.breeze.R;

import root.Density;
import root.task.TimerTask;

public final class RecyclerView extends android.support.v7.widget.RecyclerView
{
	private OnScrollListener mOnScrollListener;
	private OnItemAlignTopListener mOnItemAlignTopListener;

	private GetItemCount mGetItemCount;
	private GetView mGetView;
	private ClearItem mClearItem;
	/**
	 * Steps the first child toward alignment after scrolling settles; any touch or scroll-state
	 * change stops it.
	 */
	private TimerTask mItemAlignTopTimerTask;
	/**
	 * Shared by addTop and addBottom, so starting one replaces the other's pending retries; each
	 * tick positions both views anyway.
	 */
	private TimerTask mAddTopOrBottomTimerTask;

	/**
	 * Zero disables the height cap applied in setMaxHeight().
	 */
	private int mMaxHeight = 0;
	/**
	 * Visible range and item count from the last onScrolled; they stay 0 until the first scroll
	 * callback, a case scrollTopOrBottom handles for the footer.
	 */
	private int mFirst = 0, mLast = 0, mCount = 0;

	/**
	 * Set by cancel(); while true, touch events are consumed without reaching the list until the
	 * gesture ends.
	 */
	private boolean isCancel = false;
	private boolean isItemAlignTop = false;
	/**
	 * One-shot gate that lets addItemDecoration admit only the decoration setAdapter() installs.
	 */
	private boolean isAddItemDecoration = false;

	private View vTop, vBottom;

	public interface GetItemCount
	{
		int getItemCount();
	}

	public interface GetView
	{
		void getView(Context context, FrameLayout item, int position);
	}

	public interface ClearItem
	{
		boolean clearItem(int position);
	}

	public interface OnItemAlignTopListener
	{
		void onItemAlignTop();
	}

	public interface OnScrollListener
	{
		void onScroll(int first, int last, int count);

		void onScrollStateChanged(int state);
	}

	public RecyclerView(Context context)
	{
		super(context);
		init();
	}

	public RecyclerView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init();
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b)
	{
		super.onLayout(changed, l, t, r, b);

		// Runs after every layout, so a changed item count or max height reaches the layout params
		// on the next pass.
		setMaxHeight();
	}

	@Override
	public void onScrolled(int dx, int dy)
	{
		LayoutManager layoutManager = getLayoutManager();
		// GridLayoutManager is a subclass of LinearLayoutManager, so it must be tested inside this
		// branch; both cases read the same three values.
		if (layoutManager instanceof LinearLayoutManager)
		{
			if (layoutManager instanceof GridLayoutManager)
			{
				GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;
				mFirst = gridLayoutManager.findFirstVisibleItemPosition();
				mLast = gridLayoutManager.findLastVisibleItemPosition();
				mCount = gridLayoutManager.getItemCount();
			} else
			{
				LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
				mFirst = linearLayoutManager.findFirstVisibleItemPosition();
				mLast = linearLayoutManager.findLastVisibleItemPosition();
				mCount = linearLayoutManager.getItemCount();
			}
		} else if (layoutManager instanceof StaggeredGridLayoutManager)
		{
			StaggeredGridLayoutManager staggeredGridLayoutManager = ((StaggeredGridLayoutManager) layoutManager);
			// Only index 0 of each per-span position array is kept.
			mFirst = staggeredGridLayoutManager.findFirstVisibleItemPositions(null)[0];
			mLast = staggeredGridLayoutManager.findLastVisibleItemPositions(null)[0];
			mCount = staggeredGridLayoutManager.getItemCount();
		}

		if (mOnScrollListener != null)
			mOnScrollListener.onScroll(mFirst, mLast, mCount);

		// Keeps header and footer following the items on every scroll step, using the positions
		// just stored.
		scrollTopOrBottom();
	}

	@Override
	public void onScrollStateChanged(int state)
	{
		super.onScrollStateChanged(state);

		// Any scroll-state change interrupts a running alignment; a new one starts only when the
		// list settles to idle.
		if (mItemAlignTopTimerTask != null)
			mItemAlignTopTimerTask.stop();

		if (mOnScrollListener != null)
			mOnScrollListener.onScrollStateChanged(state);

		if (isItemAlignTop)
			if (state == SCROLL_STATE_IDLE)
				itemAlignTop();
	}

	@Override
	public void addItemDecoration(ItemDecoration decor, int index)
	{
		// Calls from outside are dropped unless setAdapter() has just raised the flag, and the
		// flag is lowered after one addition.
		if (isAddItemDecoration)
		{
			super.addItemDecoration(decor, index);

			isAddItemDecoration = false;
		}
	}

	private void itemAlignTop()
	{
		// Chooses a direction by how much of the first child is hidden: with height 200, top -120
		// is past the halfway -100, so the list moves on until the child is fully hidden; top -80
		// moves back until it shows at 0.
		if (-(getChildAt(0).getHeight() * 0.5) > getChildAt(0).getTop())
		{
			// Each tick moves the children by the step Density.dip2px gives for 1.0F until the
			// bound is reached.
			mItemAlignTopTimerTask = new TimerTask(new TimerTask.OnTimerTaskListener()
			{
				@Override
				public void onTime()
				{
					if (getChildAt(0).getTop() <= -getChildAt(0).getHeight())
					{
						// Snaps the overshoot: top -205 with height 200 gives an offset of 5,
						// leaving the top exactly at -200.
						offsetChildrenVertical(-getChildAt(0).getTop() - getChildAt(0).getHeight());

						mItemAlignTopTimerTask.stop();

						if (mOnItemAlignTopListener != null)
							mOnItemAlignTopListener.onItemAlignTop();
					} else
						offsetChildrenVertical(-Density.dip2px(1.0F, getContext()));
				}
			});
			mItemAlignTopTimerTask.start(15, getChildAt(0).getHeight());
		} else
		{
			mItemAlignTopTimerTask = new TimerTask(new TimerTask.OnTimerTaskListener()
			{
				@Override
				public void onTime()
				{
					if (getChildAt(0).getTop() >= 0)
					{
						// Removes any overshoot so the first child's top lands exactly at 0.
						offsetChildrenVertical(-getChildAt(0).getTop());

						mItemAlignTopTimerTask.stop();

						if (mOnItemAlignTopListener != null)
							mOnItemAlignTopListener.onItemAlignTop();
					} else
						offsetChildrenVertical(Density.dip2px(1.0F, getContext()));
				}
			});
			mItemAlignTopTimerTask.start(15, getChildAt(0).getHeight());
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event)
	{
		boolean dispatchTouchEvent = false;

		// A finger on the list stops an alignment animation in progress.
		if (mItemAlignTopTimerTask != null)
			mItemAlignTopTimerTask.stop();

		if (isCancel)
			switch (event.getAction())
			{
				// UP and CANCEL end the swallowed gesture and return false; every other action is
				// reported as handled without reaching the list.
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					isCancel = false;
					break;
				default:
					dispatchTouchEvent = true;
					break;
			}
		else
			dispatchTouchEvent = super.dispatchTouchEvent(event);

		return dispatchTouchEvent;
	}

	private void init()
	{
		setOverScrollMode(OVER_SCROLL_NEVER);
		setScrollBarStyle(SCROLLBARS_OUTSIDE_OVERLAY);
	}

	public void cancel()
	{
		isCancel = true;
	}

	public int getTotalHeight()
	{
		return getTotalHeight(-1);
	}

	/**
	 * Estimates the content height of the first count items by inflating, binding and measuring a
	 * fresh holder for each, apart from the on-screen children; a negative count means every
	 * adapter item. Binding calls GetView, so the caller's code also runs once per item here.
	 */
	public int getTotalHeight(int count)
	{
		int height = 0;

		if (getAdapter() != null)
		{
			// The cast requires the adapter to be the inner RecyclerAdapter, as set by
			// setAdapter().
			RecyclerAdapter adapter = (RecyclerAdapter) getAdapter();


			int spanCount = 1;
			if (getLayoutManager() instanceof GridLayoutManager)
				spanCount = ((GridLayoutManager) getLayoutManager()).getSpanCount();
			else if (getLayoutManager() instanceof StaggeredGridLayoutManager)
				spanCount = ((StaggeredGridLayoutManager) getLayoutManager()).getSpanCount();

			HashMap<Integer, Integer> items = new HashMap<>();
			if (count < 0)
				count = adapter.getItemCount();
			for (int i = 0; i < count; i++)
			{
				RecyclerAdapter.ViewHolder ViewHolder = adapter.onCreateViewHolder(this, adapter.getItemViewType(i));

				adapter.onBindViewHolder(ViewHolder, i);

				View item = ViewHolder.fl_root;

				item.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

				// A spec of 0 is MeasureSpec.UNSPECIFIED with size 0, so each item reports its
				// natural height.
				item.measure(0, 0);
				items.put(i, item.getMeasuredHeight());
			}

			if (spanCount == 1)
			{
				for (int i = 0; i < count; i++)
					height += items.get(i);

				height += getPaddingTop() + getPaddingBottom();
			} else
			{
				int[] heightArray = new int[spanCount];
				for (int i = 0; i < spanCount; i++)
					heightArray[i] = 0;

				// A grid stacks rows as tall as their tallest item: with 2 spans and heights 100, 50,
				// 80, the rows are 100 and 80, giving 180 plus padding. Otherwise items go round-robin
				// into columns and the tallest column wins: the columns are 180 and 50, giving 180.
				if (getLayoutManager() instanceof GridLayoutManager)
				{
					int rowHeight = 0;
					for (int i = 0; i < count; i++)
					{
						rowHeight = Math.max(rowHeight, items.get(i));
						if (i % spanCount == spanCount - 1 || i == count - 1)
						{
							height += rowHeight;
							rowHeight = 0;
						}
					}
				} else
					for (int i = 0; i < count; i++)
					{
						int pos = i % spanCount;
						heightArray[pos] += items.get(i);
					}

				// In the grid case heightArray stays zero, so this loop leaves the summed row
				// height unchanged.
				for (int i = 0; i < spanCount; i++)
					if (heightArray[i] > height)
						height = heightArray[i];

				height += getPaddingTop() + getPaddingBottom();
			}
		}

		return height;
	}

	private void setMaxHeight()
	{
		if (mMaxHeight != 0)
		{
			int totalHeight = getTotalHeight();
			// Skipped until the view has been laid out with a nonzero size.
			if (getWidth() > 0 && getHeight() > 0)
			{
				// Writes min(total, max) only when it differs: with max 600, content 900 gives 600
				// and content 400 gives 400.
				if (Math.min(totalHeight, mMaxHeight) != getLayoutParams().height)
				{
					if (totalHeight > mMaxHeight)
						getLayoutParams().height = mMaxHeight;
					else
						getLayoutParams().height = totalHeight;
				}
			}
		}
	}

	public void setLinearLayout()
	{
		setLayoutManager(new LinearLayoutManager(getContext()));
	}

	public void setGridLayout(int spanCount)
	{
		setLayoutManager(new GridLayoutManager(getContext(), spanCount));
	}

	public void setStaggeredGridLayout(int spanCount, int orientation)
	{
		setLayoutManager(new StaggeredGridLayoutManager(spanCount, orientation));
	}

	public void setAdapter()
	{
		setAdapter(new RecyclerAdapter());

		// Raised just before the call so the overriding addItemDecoration accepts this one
		// decoration.
		isAddItemDecoration = true;
		addItemDecoration(new ItemDecoration()
		{
			@Override
			public void getItemOffsets(Rect outRect, View view, android.support.v7.widget.RecyclerView parent, State state)
			{
				super.getItemOffsets(outRect, view, parent, state);

				// These offsets reserve space inside the list for the floating header above
				// adapter position 0 and the footer below the last position, sized by their
				// measured heights.
				if (vTop != null)
					if (parent.getChildAdapterPosition(view) == 0)
						outRect.top = vTop.getMeasuredHeight();

				if (vBottom != null)
					if (parent.getChildAdapterPosition(view) == mGetItemCount.getItemCount() - 1)
						outRect.bottom = vBottom.getMeasuredHeight();
			}
		});
	}

	/**
	 * Takes effect at the next layout, through onLayout.
	 */
	public void setMaxHeight(int maxHeight)
	{
		this.mMaxHeight = maxHeight;
	}

	public void setItemAlignTop(boolean itemAlignTop)
	{
		isItemAlignTop = itemAlignTop;
	}

	public void addTop(View vTop)
	{
		this.vTop = vTop;

		// A view can have only one parent, so it is detached first; it then becomes a sibling of
		// this list, which requires this list's parent to be a ViewGroup.
		if (this.vTop.getParent() != null)
			((ViewGroup) vTop.getParent()).removeView(this.vTop);
		((ViewGroup) getParent()).addView(this.vTop);

		if (mAddTopOrBottomTimerTask != null)
			mAddTopOrBottomTimerTask.stop();
		// Retries positioning on a timer because children may not be laid out yet; the task stops
		// once scrollTopOrBottom returns 1.
		mAddTopOrBottomTimerTask = new TimerTask(new TimerTask.OnTimerTaskListener()
		{
			@Override
			public void onTime()
			{
				if (scrollTopOrBottom() == 1)
					mAddTopOrBottomTimerTask.stop();
			}
		});
		mAddTopOrBottomTimerTask.start(10, 100);
	}

	/**
	 * Expects a header added by addTop that is still attached; clearing vTop also drops the
	 * decoration's top offset.
	 */
	public void removeTop()
	{
		((ViewGroup) vTop.getParent()).removeView(vTop);
		vTop = null;
	}

	public void addBottom(View vBottom)
	{
		this.vBottom = vBottom;

		if (this.vBottom.getParent() != null)
			((ViewGroup) vBottom.getParent()).removeView(this.vBottom);
		((ViewGroup) getParent()).addView(this.vBottom);

		if (mAddTopOrBottomTimerTask != null)
			mAddTopOrBottomTimerTask.stop();
		mAddTopOrBottomTimerTask = new TimerTask(new TimerTask.OnTimerTaskListener()
		{
			@Override
			public void onTime()
			{
				if (scrollTopOrBottom() == 1)
					mAddTopOrBottomTimerTask.stop();
			}
		});
		mAddTopOrBottomTimerTask.start(10, 100);
	}

	public void removeBottom()
	{
		((ViewGroup) vBottom.getParent()).removeView(vBottom);
		vBottom = null;
	}

	private boolean isAddTopOrBottom()
	{
		return vTop != null || vBottom != null;
	}

	// Moves the header and footer views along with the list; returns 1 once they could be positioned.
	private int scrollTopOrBottom()
	{
		// There is nothing to line up with unless there are children or a count callback;
		// returning 0 lets the retry timer try again.
		if (getChildCount() > 0 || mGetItemCount != null)
		{
			if (vTop != null)
				if (mFirst == 0)
				{
					View vFirst = getChildAt(0);

					if (vFirst != null)
						vTop.setTranslationY(vFirst.getTop() - vTop.getMeasuredHeight());
					else
						return 0;
				} else
					vTop.setTranslationY(-getHeight());

			if (vBottom != null)
				if (mLast == mCount - 1 || (mCount == 0 && mGetItemCount.getItemCount() > 0) || (isAddTopOrBottom() && mGetItemCount.getItemCount() == 0))
				{
					View vLast = getChildAt(getChildCount() - 1);

					if (vLast != null)
						vBottom.setTranslationY(vLast.getTop() + vLast.getHeight());
					else
						return 0;
				} else
					vBottom.setTranslationY(-getHeight());
		} else
			return 0;

		return 1;
	}

	public void setGetItemCount(GetItemCount getItemCount)
	{
		mGetItemCount = getItemCount;
	}

	public void setClearItem(ClearItem clearItem)
	{
		mClearItem = clearItem;
	}

	public void setGetView(GetView getView)
	{
		mGetView = getView;
	}

	public void setOnItemAlignTopListener(OnItemAlignTopListener onItemAlignTopListener)
	{
		mOnItemAlignTopListener = onItemAlignTopListener;
	}

	public void setOnScrollListener(OnScrollListener onScrollListener)
	{
		mOnScrollListener = onScrollListener;
	}

	class RecyclerAdapter extends android.support.v7.widget.RecyclerView.Adapter<android.support.v7.widget.RecyclerView.ViewHolder>
	{
		@Override
		public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
		{
			// ViewHolder casts the inflated root to FrameLayout, so the item_root layout's root
			// must be one.
			return new ViewHolder(View.inflate(getContext(), R.layout.item_root, null));
		}

		@Override
		public void onBindViewHolder(android.support.v7.widget.RecyclerView.ViewHolder viewHolder, int position)
		{
			FrameLayout fl_root = ((ViewHolder) viewHolder).fl_root;

			// Reused frames are emptied by default; ClearItem returning false keeps the old
			// children so GetView can update them.
			if (mClearItem != null)
			{
				if (mClearItem.clearItem(position))
					fl_root.removeAllViews();
			} else
				fl_root.removeAllViews();

			// The placeholder item of an empty list is left blank.
			if (mGetView != null && mGetItemCount.getItemCount() > 0)
				mGetView.getView(getContext(), fl_root, position);
		}

		@Override
		public int getItemCount()
		{
			int itemCount = 0;

			if (mGetItemCount != null)
			{
				itemCount = mGetItemCount.getItemCount();

				// An empty list still gets one item so that the header and footer stay visible
				if (mGetItemCount.getItemCount() == 0 && isAddTopOrBottom())
					itemCount++;
			}

			return itemCount;
		}

		public class ViewHolder extends android.support.v7.widget.RecyclerView.ViewHolder
		{
			public FrameLayout fl_root;

			public ViewHolder(View view)
			{
				super(view);

				fl_root = (FrameLayout) view;
			}
		}
	}
}
