/*
 * Shows a paged list of red-envelope rows under a header with a person's name, avatar, amount, and
 * a count and remaining-money summary. getRedPacketsListTask posts the intent's "Id" extra with
 * the next page number. It parses the JSON reply into mInfo for the header and into mSet and mMap
 * for the rows, then creates or updates the Adapter. initData, pull-to-refresh and the Loading
 * retry each reset mNowPage to 0 before fetching, while scrolling near the end fetches the
 * following page. mLoadData marks a request in flight so that scrolling cannot start a second one.
 */
package com.zendarix.yewuzhizhu.android.ui.redEnvelope;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zendarix.yewuzhizhu.android.API;
import com.zendarix.yewuzhizhu.android.App;
import com.zendarix.yewuzhizhu.android.R;
import com.zendarix.yewuzhizhu.android.ui.BaseActivity;
import com.zendarix.yewuzhizhu.android.ui.merchant.MerchantInfoActivity;
import com.zendarix.yewuzhizhu.android.ui.salesman.SalesmanInfoActivity;
import com.zendarix.yewuzhizhu.android.util.Loading;
import com.zendarix.yewuzhizhu.android.util.SwipeRefreshUtil;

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

/** 
 *<p.>我推广的红包界面</p.>
 */

public class RedEnvelopeInfoActivity extends BaseActivity
{
	private SwipeRefreshView srv;
	private RecyclerView rv;

	private View vBack;
	/**
	 * Header values; every successful page overwrites them.
	 */
	private HashMap<String, String> mInfo = new HashMap<String, String>();
	/**
	 * Rows from all loaded pages in arrival order. HashMap equality compares contents, so a row
	 * whose six fields all match an earlier row is dropped. The set is recreated only when page 1
	 * arrives.
	 */
	private LinkedHashSet<HashMap<String, String>> mSet;
	/**
	 * Array copy of mSet, rebuilt after each page so the adapter can index rows by position.
	 */
	private HashMap<String, String>[] mMap;
	private int mTotalPage = 1;
	/**
	 * Incremented before each request and then replaced by the server's "p". It is decremented on
	 * failure so the same page is asked for again.
	 */
	private int mNowPage = 0;
	/**
	 * True from the start of a request until either callback finishes; the scroll listener checks
	 * it.
	 */
	private boolean mLoadData = false;
	private SwipeRefreshUtil mSwipeRefreshUtil;
	/**
	 * Kept so pull-to-refresh can stop a request that is still running.
	 */
	private HttpTask mLoadTask;

	@Override
	public String getBaseAction()
	{
		return "RedEnvelopeInfoActivity";
	}

	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
	}

	@Override
	public void onCreate(Bundle savedInstanceState, String action)
	{
		setContentView(R.layout.activity_red_envelope_info);
	}

	@Override
	public void onDestroy(String action)
	{

	}

	@Override
	public void onClick(View v, String action)
	{
		if (v == vBack)
		{
			finish();
		}
	}

	@Override
	public void initView()
	{
		vBack = getTopBackView();
		vBack.setOnClickListener(this);

		srv = (SwipeRefreshView) findViewById(R.id.srv);
		rv = (RecyclerView) findViewById(R.id.rv);

		// Pull-to-refresh stops any running request and hides the footer spinner before restarting
		// from page 1.
		mSwipeRefreshUtil = new SwipeRefreshUtil(this, srv, rv, true)
		{
			@Override
			public void onRefresh()
			{
				if (mLoadTask != null)
				{
					mLoadTask.stop();
					if (rv.getAdapter() != null)
					{
						((Adapter) rv.getAdapter()).setLoading(false);
					}
				}
				// Set to 0 because getRedPacketsListTask pre-increments it, so the request asks
				// for page 1 and the success path starts a fresh mSet.
				mNowPage = 0;
				getRedPacketsListTask();
			}
		};

		rv.setLayoutManager(new LinearLayoutManager(this));

		rv.setOnScrollStateListener(new RecyclerView.OnScrollStateListener()
		{
			@Override
			public void onScrollStateChanged(int newState)
			{
			}

			@Override
			public void onScroll(int firstVisiblePosition, int lastVisiblePosition, int itemCount)
			{
				// Prefetch rule: with a header plus 20 rows itemCount is 21, so loading starts
				// once position 14 is visible. It only fires while pages remain and no request is
				// in flight.
				if (lastVisiblePosition >= itemCount - 7 && mTotalPage > mNowPage && !mLoadData)
				{
					((Adapter) rv.getAdapter()).setLoading(true);
					getRedPacketsListTask();
				}
			}
		});

		// Retry from the Loading overlay also restarts at page 1.
		mLoading = new Loading(this)
		{
			@Override
			public void onLoad()
			{
				mNowPage = 0;
				getRedPacketsListTask();
			}
		};
		mLoading.setPadding(App.DensityUtil.dip2px(48.0F), 0);
	}

	@Override
	public void initData()
	{
		setTopTitle("我推广的红包");
		mNowPage = 0;
		getRedPacketsListTask();
		// The full-screen loading view stays up until the success path calls hide().
		mLoading.showLoad();
	}

	// 我推广的红包列表获取
	public void getRedPacketsListTask()
	{
		// Set before the request is sent; it is cleared at the end of both onSucceed and onError.
		mLoadData = true;
		mLoadTask = new HttpTask(RedEnvelopeInfoActivity.this)
		{
			@Override
			public void onSucceed(Object rspnsStr)
			{

				try
				{
					JSONObject json = new JSONObject(StringUtil.unicode2string((String) rspnsStr));
					App.log("红包详情列表信息：".concat(json.toString()));
					// The code is compared as trimmed text, so both a numeric and a string 200
					// match.
					if (json.get("code").toString().trim().equals("200"))
					{
						// mNowPage still holds the requested page here, because it is replaced
						// from "p" only further down.
						if (mNowPage == 1)
						{
							mSet = new LinkedHashSet<HashMap<String, String>>();
						}
						JSONArray arr = json.getJSONObject("result").getJSONArray("hb_detail");
						mInfo.put("name", json.getJSONObject("result").getJSONObject("member_info").getString("member_truename"));
						mInfo.put("img", json.getJSONObject("result").getJSONObject("member_info").getString("member_avatar"));
						mInfo.put("money", json.getJSONObject("result").getJSONObject("member_info").getString("money").concat(" 元"));
						String personCount = json.getJSONObject("result").getJSONObject("member_info").getString("tg_count");
						String money = json.getJSONObject("result").getJSONObject("member_info").getString("remain_money");
						// HTML with the two numbers in red, later rendered with Html.fromHtml.
						// With tg_count "12" and remain_money "30" the text reads 已推广人数12人,剩余30元.
						mInfo.put("info", "已推广人数<font color='#ef4040'>".concat(personCount).concat("</font>人,剩余<font color='#ef4040'>").concat(money).concat("</font>元"));
						for (int i = 0, length = arr.length(); i < length; i++)
						{
							HashMap<String, String> map = new HashMap<String, String>();
							map.put("id", arr.getJSONObject(i).getString("member_id"));
							map.put("name", arr.getJSONObject(i).getString("member_truename"));
							map.put("img", arr.getJSONObject(i).getString("member_avatar"));
							map.put("auth", arr.getJSONObject(i).getString("member_auth"));
							map.put("money", arr.getJSONObject(i).getString("ti_money"));
							map.put("time", arr.getJSONObject(i).getString("ti_addtime"));
							mSet.add(map);
						}
						// Rebuilt in the set's insertion order, so list position j+1 shows
						// mMap[j].
						mMap = new HashMap[mSet.size()];
						Iterator<HashMap<String, String>> it = mSet.iterator();
						for (int j = 0; it.hasNext(); j++)
						{
							mMap[j] = it.next();
						}

						// The server's paging values replace the local counters.
						mTotalPage = json.getJSONObject("result").getInt("totalPage");
						mNowPage = json.getJSONObject("result").getInt("p");
						// The first success attaches the adapter. Later ones clear the footer
						// spinner, which also notifies a data change, and call recycle on the
						// refresh helper.
						if (rv.getAdapter() == null)
						{
							rv.setAdapter(new Adapter());
						}
						else
						{
							((Adapter) rv.getAdapter()).setLoading(false);
							mSwipeRefreshUtil.recycle();
						}
						
						mLoading.hide();
					}
					else
					{
						// A non-200 reply on page 1 shows the empty state. On later pages mNowPage
						// is rolled back so the next scroll asks for the same page again.
						if (mNowPage == 1)
						{
							rv.setAdapter(null);
							mLoading.showEmpty(false);
						}
						else
						{
							mNowPage--;
							if (rv.getAdapter() != null)
							{
								((Adapter) rv.getAdapter()).setLoading(false);
							}
						}
						mSwipeRefreshUtil.recycle();
					}
				}
				catch (Exception e)
				{
					// Any parse failure, such as a missing key or wrong type, drops the whole list
					// and shows the error view, whatever the page.
					rv.setAdapter(null);
					mLoading.showError();
					e.printStackTrace();
				}
				// Cleared here on the 200 path, the non-200 path and the exception path, so
				// scrolling can trigger again.
				mLoadData = false;
			}

			@Override
			public void onError(int statusCode)
			{
				// A network error shows the full-screen error only for the first page. Later pages
				// just roll back mNowPage and hide the footer spinner.
				if (mNowPage <= 1)
				{
					mLoading.showError();
				}
				mSwipeRefreshUtil.recycle();
				mNowPage--;
				if (rv.getAdapter() != null)
				{
					((Adapter) rv.getAdapter()).setLoading(false);
				}
				RedEnvelopeInfoActivity.this.onError(statusCode);
				mLoadData = false;
			}
		};
		JSONObject params = new JSONObject();
		try
		{
			// The activity must be started with extras; a missing "Id" only leaves talkid unset,
			// since the JSONException is just printed.
			params.put("talkid", getIntent().getExtras().getString("Id"));
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		// Sends the next page number: after page 2 has loaded, mNowPage is 2 and this request
		// carries 3.
		mLoadTask.toString(API.SjHbdetail, App.parameterInfo(params, ++mNowPage), null, "POST", "UTF-8", 0);
	}

	class Adapter extends RecyclerAdapter
	{
		/**
		 * Inside Adapter this boolean hides the activity's Loading field of the same name. It
		 * shows the spinner on the last row.
		 */
		private boolean mLoading = false;

		@Override
		public int getItemCount(String action)
		{
			// One header row plus the data rows. mMap is set before this runs because the adapter
			// is created only after the first successful parse.
			return mMap.length + 1;// 头部加一项
		}

		@Override
		public int getItemViewType(int position, String action)
		{
			// Type 0 is the header and type 1 is a data row; onCreateViewHolder inflates layouts
			// by these values.
			if (position == 0)
			{
				return 0;
			}
			else
			{
				return 1;
			}
		}

		@Override
		public void onBindViewHolder(android.support.v7.widget.RecyclerView.ViewHolder holder, int position, String action)
		{
			if (holder instanceof TopViewHolder)
			{
				TopViewHolder h = (TopViewHolder) holder;
				h.imgvPortrait.setRound(true, App.DensityUtil.dip2px(80.0F));
				h.imgvPortrait.setImageBitmap(mInfo.get("img"), R.drawable.portrait, App.CacheDir, true, true, true);
				h.textvName.setText(mInfo.get("name"));
				h.textvMoney.setText(mInfo.get("money"));
				h.textvInfo.setText(Html.fromHtml(mInfo.get("info")));
			}

			else if (holder instanceof ItemViewHolder)
			{
				// Shifts past the header so the first data row reads mMap[0].
				final int newPosition = position - 1;
				final ItemViewHolder h = (ItemViewHolder) holder;
				h.textvName.setText(mMap[newPosition].get("name"));
				h.textvMoney.setText(mMap[newPosition].get("money"));
				h.textvTime.setText(mMap[newPosition].get("time"));
				h.imgvPortrait.setRound(true, App.DensityUtil.dip2px(45.0F));
				h.imgvPortrait.setImageBitmap(mMap[newPosition].get("img"), R.drawable.portrait, App.CacheDir, true, true, true);
				h.imgvPortrait.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						// Members whose auth is "2" open the merchant page and all others the
						// salesman page, each receiving the row's id as the "Id" extra.
						if (mMap[newPosition].get("auth").equals("2"))
						{
							startActivity(new Intent(App.getContext(), MerchantInfoActivity.class).putExtra("Id", mMap[newPosition].get("id")));
						}
						else
						{
							startActivity(new Intent(App.getContext(), SalesmanInfoActivity.class).putExtra("Id", mMap[newPosition].get("id")));
						}
					}
				});

				// The last row hides the separator v, shows vBottom, and shows the spinner only
				// while a next page is loading.
				if (newPosition + 1 == mMap.length)
				{
					h.v.setVisibility(View.GONE);
					h.vBottom.setVisibility(View.VISIBLE);
					if (mLoading)
					{
						h.fvLoading.play(App.LoadingImgId, 0);
						h.rlLoading.setVisibility(View.VISIBLE);
					}
					else
					{
						h.rlLoading.setVisibility(View.GONE);
					}
				}
				else
				{
					// The first row shows vTop unless it is also the last row. Views are recycled,
					// so each branch sets every view it uses.
					if (newPosition == 0)
					{
						h.vTop.setVisibility(View.VISIBLE);
					}
					else
					{
						h.vTop.setVisibility(View.GONE);
					}
					h.v.setVisibility(View.VISIBLE);
					h.vBottom.setVisibility(View.GONE);
					h.rlLoading.setVisibility(View.GONE);
				}
			}
		}

		@Override
		public android.support.v7.widget.RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType, String action)
		{
			if (viewType == 0)
			{
				return new TopViewHolder(View.inflate(parent.getContext(), R.layout.modules_red_packets_info_top, null));
			}
			else
			{
				return new ItemViewHolder(View.inflate(parent.getContext(), R.layout.item_red_packets_info, null));
			}
		}

		/**
		 * notifyDataSetChanged rebinds every row so the last row picks up the new spinner state.
		 */
		public void setLoading(boolean loading)
		{
			mLoading = loading;
			notifyDataSetChanged();
		}

		/**
		 * Holds the views of one data row, including the footer spinner views that only the last
		 * row shows.
		 */
		public final class ItemViewHolder extends RecyclerViewHolder
		{
			public RelativeLayout rlLoading;
			public FrameView fvLoading;
			public LinearLayout llItem;
			public TextView textvName;
			public TextView textvMoney;
			public TextView textvTime;
			public View vTop;
			public View v;
			public View vBottom;
			public ImageView imgvPortrait;

			public ItemViewHolder(View parent)
			{
				super(parent);
				rlLoading = (RelativeLayout) parent.findViewById(R.id.rl_loading);
				fvLoading = (FrameView) parent.findViewById(R.id.fv_loading);
				llItem = (LinearLayout) parent.findViewById(R.id.ll_item);
				textvName = (TextView) parent.findViewById(R.id.textv_name);
				textvMoney = (TextView) parent.findViewById(R.id.textv_money);
				textvTime = (TextView) parent.findViewById(R.id.textv_time);
				vTop = parent.findViewById(R.id.v_top);
				v = parent.findViewById(R.id.v);
				vBottom = parent.findViewById(R.id.v_bottom);
				imgvPortrait = (ImageView) parent.findViewById(R.id.imgv_portrait);
			}

		}

		/**
		 * Holds the header views that onBindViewHolder fills from mInfo.
		 */
		public final class TopViewHolder extends RecyclerViewHolder
		{
			public TextView textvName;
			public TextView textvMoney;
			public TextView textvInfo;
			public ImageView imgvPortrait;

			public TopViewHolder(View parent)
			{
				super(parent);

				textvName = (TextView) parent.findViewById(R.id.textv_name);
				textvMoney = (TextView) parent.findViewById(R.id.textv_money);
				textvInfo = (TextView) parent.findViewById(R.id.textv_info);
				imgvPortrait = (ImageView) parent.findViewById(R.id.imgv_portrait);
			}

		}
	}

}
