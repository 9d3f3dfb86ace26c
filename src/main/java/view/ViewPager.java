/*
 * Extends the support ViewPager with a fixed array of page views, optional endless looping and a
 * switch that disables swiping. start() installs an inner adapter that serves the given views
 * directly, then uses a repeating TimerTask to step through every page once before settling on the
 * first page shown. In loop mode the first and last array entries act as wrap pages:
 * onPageScrolled reports indices shifted down by one and jumps from a wrap page to its matching
 * inner page. mNowPage changes only once a scroll settles, and getPosition() returns it.
 */
package view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import task.TimerTask;

public class ViewPager extends android.support.v4.view.ViewPager
{
	private boolean mLoop;
	private boolean mScroll;
	private View[] mView;
	private int mNowPage;
	
	private OnPageSelectedListener mOnPageSelectedListener;

	public ViewPager(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		
		mLoop = false;
		mScroll = true;
		mNowPage = 0;
		
		setOverScrollMode(OVER_SCROLL_NEVER);
	}
	public ViewPager(Context context)
	{
		super(context);
		
		mLoop = false;
		mScroll = true;
		mNowPage = 0;
		
		setOverScrollMode(OVER_SCROLL_NEVER);
	}

	public void start(View[] view, boolean loop)
	{
		mView = view;
		mLoop = loop;
		
		// With three or fewer views looping is turned off, so four views is the smallest array
		// that loops.
		if(view.length <= 3)
		{
			mLoop = false;
		}
		
		Adapter adapter = new Adapter();
		setAdapter(adapter);
		
		new TimerTask(10, -1)
		{
			int i = 0;
	
			@Override
			public void onTime()
			{
				// Visits index 0, 1, … in turn. After the last index the task stops, the pager
				// lands on page 1 when looping or page 0 otherwise, and the view is made visible.
				setCurrentItem(i, false);
				
				i++;
				
				if(i > mView.length -1)
				{
					stop();
					
					if(mLoop)
					{
						setCurrentItem(1, false);
					}
					else
					{
						setCurrentItem(0, false);
					}
					
					setVisibility(View.VISIBLE);
				}
			}
		};
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev)
	{
		// With scrolling off, touches are neither intercepted nor handled, so swipes can't change
		// the page, while setCurrentItem still works.
		if(!mScroll)
		{
			return false;
		}
		
		return super.onInterceptTouchEvent(ev);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent ev)
	{
		if(!mScroll)
		{
			return false;
		}
		
		return super.onTouchEvent(ev);
	}
	
	@Override
	protected void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
	{
		super.onPageScrolled(position, positionOffset, positionOffsetPixels);
		
		if(mNowPage != position)
		{
			// Only a settled scroll (zero pixel offset) on a new position counts as a selection.
			if(positionOffsetPixels == 0)
			{
				mNowPage = position;
				
				if(mView != null && mLoop)
				{
					if(mOnPageSelectedListener != null)
					{
						// Example with 5 views and looping: position 0 reports 2 and jumps to page
						// 3, position 4 reports 0 and jumps to page 1, and position 2 reports 1.
						if(position == 0)
						{
							mOnPageSelectedListener.onSelection(mView.length - 3, position);	
							setCurrentItem(mView.length - 2, false);
						}
						else if(position == mView.length -1)
						{
							mOnPageSelectedListener.onSelection(0, position);	
							setCurrentItem(1, false);
						}
						else
						{
							mOnPageSelectedListener.onSelection((position - 1), position);
						}
					}
				}
				else
				{
					if(mOnPageSelectedListener != null)
					{
						mOnPageSelectedListener.onSelection(position, position);
					}
				}
			}
		}
	}
	
	public final void setOnPageSelected(OnPageSelectedListener l)
	{
		mOnPageSelectedListener = l;
	}
	
	public final void setScroll(boolean scroll)
	{
		mScroll = scroll;
	}
	
	public final int getPosition()
	{
		return mNowPage;
	}

	class Adapter extends PagerAdapter
	{

		@Override
		public boolean isViewFromObject(View view, Object object)
		{
			// instantiateItem returns the page view itself as the key, so an identity check is
			// enough.
			return (view == object);
		}

		@Override
		public int getCount()
		{
			return mView.length;
		}
		
		public void destroyItem(View container, int position, Object object)
		{
			((ViewPager) container).removeView(mView[position]);
		}
		
	    /**
	     * Pages are the views from the array rather than new ones, and a View can have only one
	     * parent, so each instance may appear at only one position.
	     */
	    public Object instantiateItem(View container, int position)
	    {
	    	((ViewPager) container).addView(mView[position], 0);
	        return mView[position];
	    }
	}
	
	public interface OnPageSelectedListener
	{
		public void onSelection(int thisPosition, int originalPosition);
	}
}
