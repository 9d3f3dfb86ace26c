/*
 * Extends the support RecyclerView with three additions: tracking whether the first and last items
 * are on screen during a scroll, swallowing the rest of a touch gesture after cancel(), and
 * capping its own height. onScrolled updates mFirst and mLast from a linear layout manager and
 * passes the positions to an OnScrollStateListener, while onScrollStateChanged passes state
 * changes on. onMeasure and onLayout both call setMaxHeight(), which sums item heights through
 * getTotalHeight() and resizes the view to the smaller of that sum and the limit given to
 * setMaxHeight(int). A limit of zero, the default, turns the capping off.
 */
package view;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.HashMap;

import util.RecyclerAdapter;
import util.RecyclerViewHolder;
import util.ViewUtil;

public class RecyclerView extends android.support.v7.widget.RecyclerView
{
	private boolean mFirst;
	private boolean mLast;
	/**
	 * Set by cancel(); while true, dispatchTouchEvent consumes events until the current gesture
	 * ends.
	 */
	private boolean mCancel;
	/**
	 * Height cap in pixels; zero means no cap, so setMaxHeight() does nothing.
	 */
	private int mMaxHeight;
	/**
	 * Last content height computed by getTotalHeight(), stored on each setMaxHeight() pass.
	 */
	private int mTotalHeight;
	private OnScrollStateListener mOnScrollStateListener;
	
	public RecyclerView(Context context)
	{
		super(context);
		mFirst = false;
		mLast = false;
		mCancel = false;
		mMaxHeight = 0;
		mTotalHeight = 0;
	}
	
	public RecyclerView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		mFirst = false;
		mLast = false;
		mCancel = false;
		mMaxHeight = 0;
		mTotalHeight = 0;
	}
	
	@SuppressWarnings("deprecation")
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Re-applied on every measure pass, so values set on this view elsewhere are overridden.
		setOverScrollMode(OVER_SCROLL_NEVER);
		setScrollBarStyle(SCROLLBARS_OUTSIDE_OVERLAY);
		// Runs after the superclass measure, so getWidth() and getHeight() still hold the size
		// from the previous layout when the resize is decided.
		setMaxHeight();
	}
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b)
	{
		super.onLayout(changed, l, t, r, b);
		setMaxHeight();
	}
	
	@Override
	public void onScrolled(int dx, int dy)
	{
		super.onScrolled(dx, dy);
		
		int mFirstItem = 0;
		int mLastItem = 0;
		int mTotalItem = 0;
		
		if(getLayoutManager() != null)
		{
			if(getLayoutManager() instanceof LinearLayoutManager)
			{
				LinearLayoutManager mLayoutManager = (LinearLayoutManager)getLayoutManager();
				mFirstItem = mLayoutManager.findFirstVisibleItemPosition();
				mLastItem = mLayoutManager.findLastVisibleItemPosition();
				mTotalItem = mLayoutManager.getItemCount();
			}
			else if(getLayoutManager() instanceof GridLayoutManager)
			{
				GridLayoutManager mLayoutManager = (GridLayoutManager)getLayoutManager();
				mFirstItem = mLayoutManager.findFirstVisibleItemPosition();
				mLastItem = mLayoutManager.findLastVisibleItemPosition();
				mTotalItem = mLayoutManager.getItemCount();
			}
			else
			{
				// A StaggeredGridLayoutManager or custom manager ends here, so mFirst, mLast and
				// the listener are not updated.
				return;
			}
			
			if(mFirstItem == 0)
			{
				mFirst = true;
			}
			else
			{
				mFirst = false;
			}
			
			// With an empty adapter the last visible position is NO_POSITION (-1) and the count is
			// 0, so mLast becomes true. With 20 items, mLast is true once position 19 is visible.
			if(mLastItem == mTotalItem -1)
			{
				mLast = true;
			}
			else
			{
				mLast = false;
			}
			
			if(mOnScrollStateListener != null)
			{
				mOnScrollStateListener.onScroll(mFirstItem, mLastItem, mTotalItem);
			}
		}
	}

	@Override
	public void onScrollStateChanged(int state)
	{
		super.onScrollStateChanged(state);
		
		if(mOnScrollStateListener != null)
		{
			mOnScrollStateListener.onScrollStateChanged(state);
		}
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev)
	{
		// After cancel(), every event of the current gesture is consumed without reaching the
		// children or the scroller. The closing ACTION_UP or ACTION_CANCEL clears the flag and
		// returns false, so the next gesture is handled normally.
		if(mCancel)
		{
			if(ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL)
			{
				mCancel = false;
				return false;
			}
			
			return true;
		}
		
		return super.dispatchTouchEvent(ev);
	}
	
	public final void cancel()
	{
		mCancel = true;
	}
	
	public void setMaxHeight()
	{
		// A zero cap skips all work, including the per-item measuring in getTotalHeight().
		if(mMaxHeight != 0)
		{
			mTotalHeight = getTotalHeight();
			
			// Nothing happens until the view has a nonzero size. A resize is only requested when
			// the target height differs from the current one, so repeated layout passes don't ask
			// for the same size again.
			if(getWidth() > 0 || getHeight() > 0)
			{
				// Example: content 800, cap 500 and current height 500 give min 500, so nothing
				// changes. Content 300 with the same cap shrinks the view to 300.
				if(Math.min(mTotalHeight, mMaxHeight) != getHeight())
				{
					if(mTotalHeight > mMaxHeight)
					{
						ViewUtil.setSize(this, getWidth(), mMaxHeight);
					}
					else
					{
						ViewUtil.setSize(this, getWidth(), mTotalHeight);
					}
				}
			}
		}
	}
	
	public final void setMaxHeight(int max)
	{
		mMaxHeight = max;
	}
	
	public final void setOnScrollStateListener(OnScrollStateListener l)
	{
		mOnScrollStateListener = l;
	}
	
	public final boolean getFirst()
	{
		return mFirst;
	}
	public final boolean getLast()
	{
		return mLast;
	}
	
	/**
	 * Builds and measures a fresh holder for every adapter position, so the cost grows with the
	 * item count. Returns 0 when there is no adapter or the adapter is not a RecyclerAdapter.
	 */
	public final int getTotalHeight()
	{
		int totalHeight = 0;
		
		if(getAdapter() != null)
		{
			if(getAdapter() instanceof RecyclerAdapter)
			{
				RecyclerAdapter adapter = (RecyclerAdapter)getAdapter();
				
				int spanCount = 1;
				 
				if(getLayoutManager() instanceof GridLayoutManager) 
				{
					spanCount = ((GridLayoutManager)getLayoutManager()).getSpanCount();
				}
				else if(getLayoutManager() instanceof StaggeredGridLayoutManager) 
				{
					spanCount = ((StaggeredGridLayoutManager)getLayoutManager()).getSpanCount();
				}
				
				HashMap<Integer, Integer>map = new HashMap<>();
				int count = adapter.getItemCount();
				int width = ViewGroup.LayoutParams.WRAP_CONTENT;
				
                for(int i = 0; i < count; i++)
                {
                        // Holders are created and bound through the RecyclerAdapter overloads that
                        // take an extra string, and are used here only for measuring.
                        RecyclerViewHolder holder = (RecyclerViewHolder)adapter.onCreateViewHolder(this, adapter.getItemViewType(i), "Override");
                        adapter.onBindViewHolder(holder, i, "Override");
                        View view = holder.getView();
                        view.setLayoutParams(new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));
                        // measure(0, 0) passes MeasureSpec.UNSPECIFIED on both axes, so the result
                        // is the item's natural height, independent of this view's width.
                        view.measure(0, 0);
                        map.put(i, view.getMeasuredHeight());
                }
                
                if(spanCount == 1)
				{	
					for(int i = 0, k = adapter.getItemCount(); i < k; i++)
					{
						totalHeight += map.get(i);
					}
                    
                    // Padding is added once, after the items are summed.
                    totalHeight += getPaddingTop();
                    totalHeight += getPaddingBottom();
				}
				else
				{
					int[] columnHeight = new int[spanCount];
	
					for(int i = 0; i < spanCount; i++)
					{
						columnHeight[i] = 0;
					}
	
					// A grid's rows are as tall as their tallest item; a staggered grid's columns
					// are stacked and the tallest column wins.
					if(getLayoutManager() instanceof GridLayoutManager)
					{
						// Example with spanCount 2 and heights 10, 30, 20: the rows are max(10,
						// 30) = 30 and 20, so columnHeight[0] ends at 50. Only column 0 is used in
						// this branch.
						for(int i = 0, k = adapter.getItemCount(); i < k; i += spanCount)
						{
							int rowHeight = 0;
							for(int j = i; j < i + spanCount && j < k; j++)
							{
								rowHeight = Math.max(rowHeight, map.get(j));
							}
							columnHeight[0] += rowHeight;
						}
					}
					else
					{
						// Item i is placed in column i % spanCount. With spanCount 2 and heights
						// 10, 30, 20, the columns end at 30 and 30.
						for(int i = 0, k = adapter.getItemCount(); i < k; i++)
						{
							int index = i%spanCount;
							int height = columnHeight[index];
							columnHeight[index] = height + map.get(i);
						}
					}
					
					// The tallest column becomes the content height before padding.
					for(int i = 0; i < spanCount; i++)
					{
						if(columnHeight[i] > totalHeight)
						{
							totalHeight = columnHeight[i];
						}
					}
					
					totalHeight += getPaddingTop();
                    totalHeight += getPaddingBottom();
				}
			}
		}
		
		return totalHeight;
	}

	/**
	 * onScroll gets the first and last visible positions and the item count on each scroll.
	 * onScrollStateChanged gets the raw RecyclerView scroll state.
	 */
	public interface OnScrollStateListener
	{
		public void onScroll(int firstItem, int lastItem, int totalItem);
		public void onScrollStateChanged(int state);
	}
}
