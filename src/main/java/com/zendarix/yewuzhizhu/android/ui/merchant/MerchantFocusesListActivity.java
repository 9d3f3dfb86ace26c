/*
 * Lists the merchants the user follows, page by page, and lets a long press unfollow one after
 * confirmation. The "Mode" extra chooses the endpoint and which JSON fields become each row's id
 * and count. getFocusesSjListTask is the single loading path. onStart, pull-to-refresh and the
 * retry action reset mNowPage to 0 before calling it, while scrolling near the end calls it
 * without a reset to append the next page. Each response adds rows to mMerchantSet, copies the set
 * into the mMerchantMap array that the adapter reads and updates the page counters, and mLoadData
 * keeps a second page request from starting while one is running.
 */
package com.zendarix.yewuzhizhu.android.ui.merchant;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zendarix.yewuzhizhu.android.API;
import com.zendarix.yewuzhizhu.android.App;
import com.zendarix.yewuzhizhu.android.R;
import com.zendarix.yewuzhizhu.android.ui.BaseActivity;
import com.zendarix.yewuzhizhu.android.ui.business.BusinessListFocusesActivity;
import com.zendarix.yewuzhizhu.android.util.Dialog;
import com.zendarix.yewuzhizhu.android.util.Loading;
import com.zendarix.yewuzhizhu.android.util.OnLineTask;
import com.zendarix.yewuzhizhu.android.util.SwipeRefreshUtil;
import com.zendarix.yewuzhizhu.android.util.Toast;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import root.view.SwipeRefreshView;

import task.HttpTask;

import util.RecyclerAdapter;
import util.RecyclerViewHolder;
import util.StringUtil;

import view.FrameView;
import view.ImageView;
import view.RecyclerView;

public class MerchantFocusesListActivity extends BaseActivity
{
    /**
     * mTotalPage starts at 1 so the scroll check can pass before any response; mNowPage is the
     * last page received, 0 meaning none, and is incremented when a request is sent and
     * decremented again if it fails.
     */
    private int mTotalPage = 1, mNowPage = 0, mMode = 0;

    private SwipeRefreshView srv;
    private RecyclerView rv;
    private SwipeRefreshUtil mSwipeRefreshUtil;
    private View vBack;

    /**
     * True while a list request is in flight; the scroll listener starts no other page until a
     * response or error clears it.
     */
    private boolean mLoadData = false;

    /**
     * Rows in arrival order; a row whose field values equal an earlier one is not added twice,
     * because HashMap equality compares contents. mMerchantMap is an array copy of this set,
     * rebuilt after every page, which the adapter indexes by position.
     */
    private LinkedHashSet<HashMap<String, String>> mMerchantSet;
    private HashMap<String, String> mMerchantMap[];

    private HttpTask mLoadTask;

    @Override
    public String getBaseAction()
    {
	return "MerchantFocusesListActivity";
    }

    public void onCreate( Bundle savedInstanceState, String getBaseAction )
    {
	setContentView( R.layout.activity_merchant_list );
    }

    public void onDestroy( String getBaseAction )
    {
    }

    @Override
    public void onClick( View view, String getBaseAction )
    {
	if( view == vBack )
	{
	    finish();
	}
    }

    @Override
    public void initView()
    {
	vBack = getTopBackView();
	vBack.setOnClickListener( this );

	setTopTitle( "关注的商家" );

	srv = (SwipeRefreshView) findViewById( R.id.srv );
	rv = (RecyclerView) findViewById( R.id.rv_merchant );

	mSwipeRefreshUtil = new SwipeRefreshUtil( this, srv, rv, true )
	{
	    @Override
	    public void onRefresh()
	    {
		// Stops any running page request and drops the loading footer before restarting; mNowPage
		// becomes 0 because the request pre-increments it, so page 1 is asked for.
		if( mLoadTask != null )
		{
		    mLoadTask.stop();
		    if( rv.getAdapter() != null )
		    {
			( (MerchantAdapter) rv.getAdapter() ).setLoading( false );
		    }
		}
		mNowPage = 0;
		getFocusesSjListTask();
	    }
	};

	rv.setLayoutManager( new LinearLayoutManager( this ) );
	rv.setOnScrollStateListener( new RecyclerView.OnScrollStateListener()
	{
	    @Override
	    public void onScroll( int firstPosition, int lastPosition, int allPosition )
	    {
		// Fires when the last visible position is within seven of allPosition, more pages remain
		// and nothing is loading; for example, with allPosition 30 it fires once lastPosition
		// reaches 23.
		if( lastPosition >= allPosition - 7 && mTotalPage > mNowPage && !mLoadData )
		{
		    ( (MerchantAdapter) rv.getAdapter() ).setLoading( true );
		    getFocusesSjListTask();
		}
	    }

	    @Override
	    public void onScrollStateChanged( int status )
	    {
	    }
	} );

	mLoading = new Loading( this )
	{
	    @Override
	    public void onLoad()
	    {
		// Retrying from the full-page loading view restarts at page 1.
		mNowPage = 0;
		getFocusesSjListTask();
	    }
	};
	mLoading.setPadding( App.DensityUtil.dip2px( 48 ), 0 );
    }

    @Override
    public void initData()
    {
    }

    @Override
    protected void onStart()
    {
	super.onStart();

	// Read on every start, so getIntent().getExtras() must be non-null; 0 selects the request that
	// also returns a per-merchant count, 1 the plain follow list, and any other value sends no
	// request.
	mMode = getIntent().getExtras().getInt( "Mode" );

	mLoading.showLoad();

	mNowPage = 0;
	// onStart always reloads from page 1, and a successful unfollow calls it again to refresh the
	// list.
	getFocusesSjListTask();
    }

    @Override
    public void onBackPressed()
    {
	// Back does nothing while the loading view is locked; otherwise an open dialog is closed
	// first, and only the next press leaves.
	if( !mLoading.getLockState() )
	{
	    if( mDialog.isShow() )
	    {
		mDialog.hide();
	    }
	    else
	    {
		super.onBackPressed();
	    }
	}
    }

    class MerchantAdapter extends RecyclerAdapter
    {
	/**
	 * Whether the last row shows the loading footer while the next page is fetched.
	 */
	private boolean mLoading = false;

	public final class ItemViewHolder extends RecyclerViewHolder
	{
	    public RelativeLayout rlLoading;
	    public FrameView fvLoading;
	    public LinearLayout llItem;
	    public TextView textvName, textvDesc, textvNewsRed, textvSubmit;
	    public ImageView imgvPortrait;
	    public View vTop, v;

	    public ItemViewHolder( View view )
	    {
		super( view );

		rlLoading = (RelativeLayout) view.findViewById( R.id.rl_loading );
		fvLoading = (FrameView) view.findViewById( R.id.fv_loading );
		llItem = (LinearLayout) view.findViewById( R.id.ll_item );
		textvName = (TextView) view.findViewById( R.id.textv_name );
		textvDesc = (TextView) view.findViewById( R.id.textv_desc );
		textvNewsRed = (TextView) view.findViewById( R.id.textv_news_red );
		textvSubmit = (TextView) view.findViewById( R.id.textv_submit );
		imgvPortrait = (ImageView) view.findViewById( R.id.imgv_portrait );
		vTop = view.findViewById( R.id.v_top );
		v = view.findViewById( R.id.v );
	    }
	}

	@Override
	public int getItemCount( String getBaseAction )
	{
	    // Requires mMerchantMap to be built; the adapter is attached only after a successful
	    // response has filled it.
	    return mMerchantMap.length;
	}

	@Override
	public int getItemViewType( int position, String getBaseAction )
	{
	    return 0;
	}

	@Override
	public void onBindViewHolder( android.support.v7.widget.RecyclerView.ViewHolder viewHolder, final int position, String getBaseAction )
	{
	    if( viewHolder instanceof ItemViewHolder )
	    {
		final ItemViewHolder itemViewHolder = (ItemViewHolder) viewHolder;

		// 事件点击
		itemViewHolder.llItem.setOnClickListener( new View.OnClickListener()
		{
		    @Override
		    public void onClick( View v )
		    {
			Intent intent = new Intent( App.getContext(), BusinessListFocusesActivity.class );
			// position is captured at bind time; setLoading and each new page call
			// notifyDataSetChanged, which rebinds the rows so the captured index refers to the
			// current array.
			intent.putExtra( "Id", mMerchantMap[ position ].get( "id" ) );
			intent.putExtra( "CompanyName", mMerchantMap[ position ].get( "name" ) );
			intent.putExtra( "Mode", mMode );
			startActivity( intent );
		    }
		} );

		itemViewHolder.llItem.setOnLongClickListener( new View.OnLongClickListener()
		{
		    @Override
		    public boolean onLongClick( View v )
		    {
			rv.cancel();
			srv.cancel();

			// Opens the unfollow confirmation for this row's id; returning true consumes the long
			// press so a normal click does not also fire.
			initUnFocuses( mMerchantMap[ position ].get( "id" ) );

			return true;
		    }
		} );

		itemViewHolder.textvName.setText( mMerchantMap[ position ].get( "name" ) );

		itemViewHolder.textvDesc.setText( mMerchantMap[ position ].get( "industryName" ) );

		if( mMode == 0 )
		{
		    // Only mode 0 rows carry "count"; the badge is hidden at 0 and capped as the text "99"
		    // above 99, so 150 shows "99".
		    int count = Integer.valueOf( mMerchantMap[ position ].get( "count" ) );

		    if( count == 0 )
		    {
			itemViewHolder.textvNewsRed.setVisibility( View.GONE );
		    }
		    else
		    {
			if( count > 99 )
			{
			    itemViewHolder.textvNewsRed.setText( "99" );
			}
			else
			{
			    itemViewHolder.textvNewsRed.setText( String.valueOf( count ) );
			}
			itemViewHolder.textvNewsRed.setVisibility( View.VISIBLE );
		    }
		}

		itemViewHolder.imgvPortrait.setRound( true, App.DensityUtil.dip2px( 40 ) );
		itemViewHolder.imgvPortrait.setImageBitmap( mMerchantMap[ position ].get( "img" ).concat( "@0o_0l_120w_80q" ), R.drawable.portrait, App.CacheDir, true, true, true );

		itemViewHolder.textvSubmit.setVisibility( View.GONE );

		// vTop shows only above the first row; the loading footer shows only on the last row and
		// only while setLoading(true) is in effect.
		if( position == 0 )
		{
		    itemViewHolder.vTop.setVisibility( View.VISIBLE );
		}
		else
		{
		    itemViewHolder.vTop.setVisibility( View.GONE );
		}
		if( position + 1 == mMerchantMap.length )
		{
		    if( mLoading )
		    {
			itemViewHolder.fvLoading.play( App.LoadingImgId, 0 );
			itemViewHolder.rlLoading.setVisibility( View.VISIBLE );
		    }
		    else
		    {
			itemViewHolder.rlLoading.setVisibility( View.GONE );
		    }
		}
		else
		{
		    itemViewHolder.rlLoading.setVisibility( View.GONE );
		}
	    }
	}

	@Override
	public android.support.v7.widget.RecyclerView.ViewHolder onCreateViewHolder( ViewGroup parent, int viewType, String getBaseAction )
	{
	    View view = View.inflate( parent.getContext(), R.layout.item_user, null );

	    return new ItemViewHolder( view );
	}

	public void setLoading( boolean loading )
	{
	    mLoading = loading;
	    // Rebinds every row so the footer on the last row appears or disappears.
	    notifyDataSetChanged();
	}
    }

    public void getFocusesSjListTask()
    {
	// Set before the request so the scroll listener cannot queue another page in the meantime.
	mLoadData = true;
	mLoadTask = new HttpTask( this )
	{
	    @Override
	    public void onSucceed( Object objResult )
	    {
		try
		{
		    // Unicode escapes in the response text are turned back into characters before JSON
		    // parsing.
		    JSONObject json = new JSONObject( StringUtil.unicode2string( (String) objResult ) );
		    App.log( "关注商家列表信息：" + json.toString() );

		    if( json.get( "code" ).toString().trim().equals( "200" ) )
		    {
			// Here mNowPage still holds the requested page; for page 1 the old rows are discarded,
			// so a refresh replaces the list instead of appending to it.
			if( mNowPage == 1 )
			{
			    mMerchantSet = new LinkedHashSet<HashMap<String, String>>();
			}

			JSONArray json1 = json.getJSONObject( "result" ).getJSONArray( "data" );

			for( int i = 0, j = json1.length(); i < j; i++ )
			{
			    HashMap<String, String> MerchantMap = new HashMap<String, String>();

			    if( mMode == 0 )
			    {
				MerchantMap.put( "id", json1.getJSONObject( i ).getString( "pro_member_id" ) );
				MerchantMap.put( "count", json1.getJSONObject( i ).getString( "infocount" ) );
			    }
			    else if( mMode == 1 )
			    {
				MerchantMap.put( "id", json1.getJSONObject( i ).getString( "follow_who" ) );
			    }
			    MerchantMap.put( "name", json1.getJSONObject( i ).getString( "company_name" ) );
			    MerchantMap.put( "img", json1.getJSONObject( i ).getString( "member_avatar" ) );
			    MerchantMap.put( "industryName", json1.getJSONObject( i ).getString( "cname" ) );

			    mMerchantSet.add( MerchantMap );
			}

			// Rebuilt from the whole set each time, so the array holds every page received so far,
			// in order.
			mMerchantMap = new HashMap[ mMerchantSet.size() ];

			Iterator mIter = mMerchantSet.iterator();

			for( int i = 0, j = mMerchantSet.size(); i < j; i++ )
			{
			    mMerchantMap[ i ] = (HashMap<String, String>) mIter.next();
			}

			// The server's "p" overwrites the locally incremented counter, and the scroll check
			// compares it with "totalPage".
			mTotalPage = json.getJSONObject( "result" ).getInt( "totalPage" );
			mNowPage = json.getJSONObject( "result" ).getInt( "p" );

			// The first successful load attaches the adapter; later loads reuse it, and
			// setLoading(false) triggers the rebind that shows the new array.
			if( rv.getAdapter() == null )
			{
			    rv.setAdapter( new MerchantAdapter() );
			}
			else
			{
			    ( (MerchantAdapter) rv.getAdapter() ).setLoading( false );
			    mSwipeRefreshUtil.recycle();
			}

			mLoading.hide();
		    }
		    else
		    {
			// A non-200 code on the first page shows the empty view; on later pages the current
			// rows stay.
			if( mNowPage == 1 )
			{
			    rv.setAdapter( null );
			    mLoading.showEmpty( false );
			}
		    }
		}
		catch( Exception e )
		{
		    // Any parse failure, such as a missing field, drops the whole list and shows the error
		    // view, even if earlier pages had loaded.
		    rv.setAdapter( null );
		    mLoading.showError();

		    e.printStackTrace();
		}
		mLoadData = false;
	    }

	    @Override
	    public void onError( int statusCode )
	    {
		// Only a failed first page replaces the list with the error view; a failed later page
		// keeps the rows.
		if( mNowPage <= 1 )
		{
		    mLoading.showError();
		}

		mSwipeRefreshUtil.recycle();
		// Undoes the increment made when sending, so the next scroll asks for the same page again;
		// a failed request for page 3 leaves mNowPage at 2.
		mNowPage--;

		if( rv.getAdapter() != null )
		{
		    ( (MerchantAdapter) rv.getAdapter() ).setLoading( false );
		}
		MerchantFocusesListActivity.this.onError( statusCode );
		mLoadData = false;
	    }
	};

	JSONObject jsonObj = new JSONObject();
	try
	{
	    // Sent with every list request; the page number itself reaches App.parameterInfo as the
	    // incremented mNowPage.
	    jsonObj.put( "page", 30 );
	}
	catch( JSONException e1 )
	{
	    e1.printStackTrace();
	}

	if( mMode == 0 )
	{
	    // Pre-increment: mNowPage 0 requests page 1, and once page 1 arrives, the next scroll
	    // requests page 2.
	    mLoadTask.toString( API.FollowSjInfo, App.parameterInfo( jsonObj, ++mNowPage ), null, "POST", "UTF-8", 0 );
	}
	else if( mMode == 1 )
	{
	    mLoadTask.toString( API.FollowSj, App.parameterInfo( jsonObj, ++mNowPage ), null, "POST", "UTF-8", 0 );
	}
    }

    private void initUnFocuses( final String id )
    {
	mDialog.setTitle( "商家" );
	mDialog.setContent( getString( R.string.un_focuses ) );
	mDialog.setClickTitle( "取消", "确定" );
	mDialog.setTouchHide( true );
	// The right button confirms: OnLineTask locks the loading view and sends the unfollow request
	// only when online, while offline or error just unlocks it. The left button only closes the
	// dialog.
	mDialog.setClickLeftOrRightListener( new Dialog.OnClickLeftOrRightListener()
	{
	    @Override
	    public void onClickRight()
	    {
		new OnLineTask()
		{
		    @Override
		    public void onStart()
		    {
			mLoading.showLock();
		    }

		    @Override
		    public void onLine()
		    {
			unFocusesTask( id );
		    }

		    @Override
		    public void onOffline()
		    {
			mLoading.hide();
		    }

		    @Override
		    public void onError()
		    {
			mLoading.hide();
		    }
		}.start( MerchantFocusesListActivity.this );

	    }

	    @Override
	    public void onClickLeft()
	    {
		mDialog.hide();
	    }
	} );
	mDialog.show();
    }

    private void unFocusesTask( String id )
    {
	HttpTask httpTask = new HttpTask( this )
	{
	    @Override
	    public void onSucceed( Object objResult )
	    {
		// Unlocks the loading view locked in initUnFocuses, whatever the outcome.
		mLoading.hide();
		try
		{
		    JSONObject json = new JSONObject( StringUtil.unicode2string( (String) objResult ) );
		    App.log( "取消关注信息：" + json.toString() );

		    if( json.get( "code" ).toString().trim().equals( "200" ) )
		    {
			// On success the whole list reloads from page 1, so the unfollowed merchant
			// disappears, and the dialog closes; on failure the dialog stays open and the server's
			// "msg" is shown.
			MerchantFocusesListActivity.this.onStart();

			mDialog.hide();
		    }
		    else
		    {
			Toast.show( App.getContext(), json.getString( "msg" ) );
		    }
		}
		catch( Exception e )
		{
		    e.printStackTrace();
		}
	    }

	    @Override
	    public void onError( int statusCode )
	    {
		mLoading.hide();
		MerchantFocusesListActivity.this.onError( statusCode );
	    }
	};

	JSONObject jsonObj = new JSONObject();
	try
	{
	    jsonObj.put( "id", id );
	}
	catch( JSONException e )
	{
	    e.printStackTrace();
	}
	httpTask.toString( API.UnFollow, App.parameterInfo( jsonObj ), null, "POST", "UTF-8", 0 );
    }
}
