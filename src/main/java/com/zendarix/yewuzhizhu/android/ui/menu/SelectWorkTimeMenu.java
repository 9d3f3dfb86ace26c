/*
 * Shows a popup with two scrolling columns of years, a start column and an end column, and reports
 * the chosen range when the submit label is tapped. The constructor inflates the layout and wires
 * touch and click handlers once. show() rebuilds both year lists and their adapters on every call,
 * so it must run before any row can be bound. One inner adapter type serves both columns and reads
 * and writes the shared selection fields mStartTime, mEndTime and mStartTimePosition. Submitting
 * calls onSelect with the selection and then hide(), which calls onHide; both hooks are empty
 * here.
 */
package com.zendarix.yewuzhizhu.android.ui.menu;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zendarix.yewuzhizhu.android.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import root.RootLayout;

import util.RecyclerAdapter;
import util.RecyclerViewHolder;
import util.TouchListenerUtil;

import view.RecyclerView;

public class SelectWorkTimeMenu implements View.OnClickListener
{
    private RootLayout mRootLayout;
    private TextView textvCancel, textvSubmit;

    private RecyclerView rvStartTime, rvEndTime;
    
    /**
     * Years as strings from 1949 to the current year; the end list has one extra entry, "至今",
     * after the current year, so for current year Y the start list holds Y − 1948 entries and the
     * end list Y − 1947.
     */
    private ArrayList<String> mStartTimeList, mEndTimeList;
    
    /**
     * Current selection; mEndTime is either a year string or "至今", which the range check treats as
     * later than every year.
     */
    private String mStartTime, mEndTime;
    
    /**
     * Index of mStartTime in mStartTimeList; the end column's range check reads the year at this
     * index instead of parsing mStartTime.
     */
    private int mStartTimePosition;
    
    /**
     * Empty in this class; it receives the start year and the end year or "至今" on submit, and
     * overriding it is the only way the shown code hands the result out.
     */
    public void onSelect( String startTime, String endTime )
    {
	
    }

    public void onHide()
    {
	
    }
    
    public SelectWorkTimeMenu( Context context )
    {
	View view = View.inflate( context, R.layout.menu_select_work_time, null );

	// A touch on the v_hide area closes the menu as soon as the finger goes down, without waiting
	// for release.
	view.findViewById( R.id.v_hide ).setOnTouchListener( new TouchListenerUtil()
	{

	    @Override
	    public void onDown(View view, MotionEvent e)
	    {
		SelectWorkTimeMenu.this.hide();
	    }
	} );

	rvStartTime = (RecyclerView) view.findViewById( R.id.rv_start_time );
	rvStartTime.setLayoutManager( new LinearLayoutManager( context ) );
	rvStartTime.setHasFixedSize(true);
	
	rvEndTime = (RecyclerView) view.findViewById( R.id.rv_end_time );
	rvEndTime.setLayoutManager( new LinearLayoutManager( context ) );
	rvEndTime.setHasFixedSize(true);
	
	textvCancel = (TextView) view.findViewById( R.id.textv_menu_cancel );
	textvCancel.setOnClickListener( this );
	
	textvSubmit = (TextView) view.findViewById( R.id.textv_menu_submit );
	textvSubmit.setOnClickListener( this );
	
	view.findViewById( R.id.ll_menu_top ).setOnTouchListener( new TouchListenerUtil() );
	
	mRootLayout = new RootLayout( context, view );
    }

    @Override
    public void onClick( View view )
    {
	if( view == textvCancel )
	{
	    hide();
	}
	else if( view == textvSubmit )
	{
	    // Sends whatever is selected now; if the user touched nothing, this is the current year
	    // and "至今" as set by show().
	    onSelect( mStartTime, mEndTime );
	    
	    hide();
	}
    }
    
    public final void show()
    {
	// Lists are recreated on each show, so an earlier selection is discarded and the defaults
	// below apply again.
	mStartTimeList = new ArrayList<String>();
	mEndTimeList = new ArrayList<String>();
	
	// The year is formatted in the device's default time zone and parsed back to an int to bound
	// the loop.
	int yyyy = Integer.valueOf( new SimpleDateFormat( "yyyy" ).format( new Date( System.currentTimeMillis() ) ) );
	
	mStartTime = String.valueOf( yyyy );
	mEndTime = "至今";
	
	for( int i = 1949; i <= yyyy; i++ )
	{
	    mStartTimeList.add( String.valueOf( i ) );
	    mEndTimeList.add( String.valueOf( i ) );
	    
	    if( i == yyyy )
	    {
		mEndTimeList.add( "至今" );
	    }
	}
	
	rvStartTime.setAdapter( new TimeAdapter( true ) );
	rvEndTime.setAdapter( new TimeAdapter( false ) );
	
	// The last start index is the current year, matching the default mStartTime; the end column
	// scrolls to its last row, "至今", matching the default mEndTime.
	mStartTimePosition = mStartTimeList.size() - 1;
	
	rvStartTime.scrollToPosition( mStartTimePosition );
	rvEndTime.scrollToPosition( mEndTimeList.size() - 1 );
	
	mRootLayout.show();
    }
    
    public final void hide()
    {
        mRootLayout.hide();
        
        onHide();
    }

    public final boolean isShow()
    {
	return mRootLayout.isShow();
    }
    
    /**
     * mStart chooses which list and which selection field this adapter uses; show() creates one
     * instance with true and one with false.
     */
    class TimeAdapter extends RecyclerAdapter
    {
	private boolean mStart = true;
        
	public TimeAdapter( boolean start )
	{
	    mStart = start;
	}

        public final class ItemViewHolder extends RecyclerViewHolder
        {
            public TextView textv;
            
            public ItemViewHolder( View view ) 
	    {
		super(view);
		
		textv = (TextView) view.findViewById( R.id.textv );
	    }
        }
	
        @Override
        public int getItemCount( String tag )
        {
            return mStart ? mStartTimeList.size() : mEndTimeList.size();
        }

	@Override
	public int getItemViewType( int position, String tag )
	{
	    return 0;
	}

	@Override
	public void onBindViewHolder( android.support.v7.widget.RecyclerView.ViewHolder viewHolder, final int position, String tag )
	{
	    if( viewHolder instanceof ItemViewHolder )
            {
		final ItemViewHolder itemViewHolder = (ItemViewHolder) viewHolder;

		TextView textv = itemViewHolder.textv;

                if( mStart )
                {
                    textv.setText( mStartTimeList.get( position ) );
                }
                else
                {
                    textv.setText( mEndTimeList.get( position ) );
                }
		
		textv.setOnClickListener( new View.OnClickListener()
		{

		    @Override
		    public void onClick(View v)
		    {
			// A start-column click is accepted only when the end is "至今" or the year is no later than
			// the selected end year. An end-column click is accepted only for
			// "至今" or a year no earlier than the selected start year. Any other click leaves
			// the selection unchanged.
			if( mStart ? ( mEndTime.equals( "至今" ) || Integer.valueOf( mStartTimeList.get( position ) ) <= Integer.valueOf( mEndTime ) )
				: ( mEndTimeList.get( position ).equals( "至今" ) || Integer.valueOf( mStartTimeList.get( mStartTimePosition ) ) <= Integer.valueOf( mEndTimeList.get( position ) ) ) )
			{
			    if( mStart )
			    {
				mStartTimePosition = position;
				
				mStartTime = mStartTimeList.get( mStartTimePosition );
			    }
			    else
			    {
				mEndTime = mEndTimeList.get( position );
			    }
			    
			    // Rebinds only this column so its highlight moves; the other column's colors
			    // depend only on its own selection and need no refresh.
			    notifyDataSetChanged();
			}
		    }
		} );
		
		if( mStart )
		{
		    // Highlighting is by string equality with the selected value; the years in a list are
		    // distinct, so exactly one row per column gets the highlight color and every other row
		    // gets the second color.
		    if( mStartTimeList.get( position ).equals( mStartTime ) )
		    {
			textv.setTextColor( 0xff44c617 );
		    }
		    else
		    {
			textv.setTextColor( 0xff666666 );
		    }
		}
		else
		{
		    if( mEndTimeList.get( position ).equals( mEndTime ) )
		    {
			textv.setTextColor( 0xff44c617 );
		    }
		    else
		    {
			textv.setTextColor( 0xff666666 );
		    }
		}
	    }
	}

	@Override
	public android.support.v7.widget.RecyclerView.ViewHolder onCreateViewHolder( ViewGroup parent, int viewType, String tag )
	{
	    View view = View.inflate( parent.getContext(), R.layout.item_time, null );

	    return new ItemViewHolder( view );
	}
        
    }
}
