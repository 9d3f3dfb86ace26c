/*
 * Shows the user's promoted red envelopes as a paged list under a header card, loading one page
 * per POST request. getRedPacketsListTask sends the next page number, merges the returned rows
 * into mSet, copies them into the mMap array that the adapter reads, and stores the server's
 * current and total page counts. Pull-to-refresh, the Loading retry and initData all reset
 * mNowPage to 0 before loading, and scrolling near the end loads the following page. mLoadData
 * keeps a scroll load from starting while a request is running, and the adapter's footer spinner
 * is turned off again when a load finishes or fails.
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
import com.zendarix.yewuzhizhu.android.util.Loading;
import com.zendarix.yewuzhizhu.android.util.SwipeRefreshUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;

import org.json.JSONArray;
import org.json.JSONObject;

import root.view.SwipeRefreshView;

import task.HttpTask;

import util.RecyclerAdapter;
import util.RecyclerViewHolder;
import util.StringUtil;

import view.FrameView;
import view.ImageView;
import view.RecyclerView;

public class RedEnvelopeListActivity extends BaseActivity
{
	/**
	 * Rows of every page loaded since the last first-page response, in arrival order; HashMap
	 * equality compares contents, so a row whose six fields all match an earlier row is dropped.
	 */
	private LinkedHashSet<HashMap<String, String>> mSet;

	/**
	 * Header values (name, balance with unit, HTML summary, avatar URL), overwritten by each
	 * successful response.
	 */
	private HashMap<String, String> mInfo = new HashMap<String, String>();
	/**
	 * Array copy of mSet so the adapter can index rows by position; rebuilt after every successful
	 * page.
	 */
	private HashMap<String, String>[] mMap;

	private SwipeRefreshUtil mSwipeRefreshUtil;

	// 页数
	private int mTotalPage = 1, mNowPage = 0;
	/**
	 * True while a list request is in flight; the scroll listener starts no other load until a
	 * response or error sets it back to false.
	 */
	private boolean mLoadData = false;
	/**
	 * Kept so pull-to-refresh can stop the running request before starting over.
	 */
	private HttpTask mLoadTask;

	private View vBack;
	private SwipeRefreshView srv;
	private RecyclerView rv;

	@Override
	public String getBaseAction()
	{
		return "RedEnvelopeListActivity";
	}

	@Override
	public void onCreate(Bundle savedInstanceState, String action)
	{
		setContentView(R.layout.activity_red_envelope_list);
	}

	@Override
	public void onDestroy(String action)
	{

	}

	@Override
	public void onClick(View view, String action)
	{
		if (view == vBack)
		{
			finish();
		}
	}

	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
	}

	@Override
	public void initView()
	{
		vBack = getTopBackView();
		vBack.setOnClickListener(this);
		srv = (SwipeRefreshView) findViewById(R.id.srv);
		rv = (RecyclerView) findViewById(R.id.rv);
		// Pull-to-refresh stops any running request, hides the footer spinner and reloads from
		// page 1.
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
				// Reset to 0 because getRedPacketsListTask pre-increments it, so the request asks
				// for page 1.
				mNowPage = 0;
				getRedPacketsListTask();
			}
		};
		rv.setLayoutManager(new LinearLayoutManager(RedEnvelopeListActivity.this));
		rv.setOnScrollStateListener(new RecyclerView.OnScrollStateListener()
		{
			@Override
			public void onScrollStateChanged(int state)
			{

			}

			@Override
			public void onScroll(int first, int last, int count)
			{
				// Loads ahead once the last visible position is within 7 of the item count, for
				// example from position 14 onward when count is 21, but only while pages remain
				// and no request is running.
				if (last >= count - 7 && mTotalPage > mNowPage && !mLoadData)
				{
					((Adapter) rv.getAdapter()).setLoading(true);
					getRedPacketsListTask();
				}
			}
		});

		mLoading = new Loading(RedEnvelopeListActivity.this)
		{
			@Override
			public void onLoad()
			{
				// The retry button of the loading view restarts at page 1 the same way refresh
				// does.
				mNowPage = 0;
				getRedPacketsListTask();
			}
		};
		mLoading.setPadding(App.DensityUtil.dip2px(48), 0);
	}

	@Override
	public void initData()
	{
		setTopTitle("我推广的红包");
		mNowPage = 0;
		getRedPacketsListTask();
		mLoading.showLoad();
	}

	public void getRedPacketsListTask()
	{
		// Set before the request so scroll events during the request cannot trigger a second load.
		mLoadData = true;
		mLoadTask = new HttpTask(RedEnvelopeListActivity.this)
		{
			@Override
			public void onSucceed(Object obj)
			{
				try
				{
					JSONObject json = new JSONObject(StringUtil.unicode2string((String) obj));

					App.log("红包列表信息：" + json.toString());
					if (json.get("code").toString().trim().equals("200"))
					{
						// mNowPage was already incremented when sending, so 1 here means the first
						// page was requested and earlier rows are discarded.
						if (mNowPage == 1)
						{
							mSet = new LinkedHashSet<HashMap<String, String>>();
						}
						JSONArray jsonArray = json.getJSONObject("result").getJSONArray("hb_info");

						// Header fields are read from result.member_info on every page, so later
						// pages refresh the header too.
						mInfo.put("name", json.getJSONObject("result").getJSONObject("member_info").getString("member_truename"));
						mInfo.put("money", json.getJSONObject("result").getJSONObject("member_info").getString("use_money") + " 元");
						String count = json.getJSONObject("result").getJSONObject("member_info").getString("hb_count");
						String count1 = json.getJSONObject("result").getJSONObject("member_info").getString("renshu");

						// The counts are wrapped in font tags so the header renders them in red
						// through Html.fromHtml.
						mInfo.put("info", "推广红包<font color='#ef4040'>" + count + "</font>个,已推广人数<font color='#ef4040'>" + count1
								+ "</font>人");
						mInfo.put("img", json.getJSONObject("result").getJSONObject("member_info").getString("member_avatar"));
						for (int i = 0, j = jsonArray.length(); i < j; i++)
						{
							HashMap<String, String> map = new HashMap<String, String>();
							map.put("id", jsonArray.getJSONObject(i).getString("th_talk_id"));
							map.put("name", jsonArray.getJSONObject(i).getString("th_type"));
							map.put("count", jsonArray.getJSONObject(i).getString("th_count"));
							map.put("useCount", jsonArray.getJSONObject(i).getString("use_count"));
							map.put("time", jsonArray.getJSONObject(i).getString("th_addtime"));
							map.put("money", jsonArray.getJSONObject(i).getString("th_money"));
							mSet.add(map);
						}
						// A LinkedHashSet iterates in insertion order, so rows from earlier pages
						// stay above rows from later ones.
						mMap = new HashMap[mSet.size()];
						int key = 0;
						Iterator<HashMap<String, String>> iterator = mSet.iterator();
						while (iterator.hasNext())
						{
							mMap[key] = iterator.next();
							key = key + 1;
						}
						// The server's own page number replaces the local counter, so the next
						// scroll load asks for p + 1.
						mTotalPage = json.getJSONObject("result").getInt("totalPage");
						mNowPage = json.getJSONObject("result").getInt("p");

						// The first successful response creates the adapter; later ones clear the
						// footer spinner, whose notifyDataSetChanged also shows the new rows.
						if (rv.getAdapter() == null)
						{
							rv.setAdapter(new Adapter());
						} else
						{
							((Adapter) rv.getAdapter()).setLoading(false);
							mSwipeRefreshUtil.recycle();
						}

						mLoading.hide();
					} else
					{
						// A non-200 code on the first page shows the empty view; on a later page
						// the counter steps back so the next scroll retries the same page.
						if (mNowPage == 1)
						{
							rv.setAdapter(null);
							mLoading.showEmpty(false);
						} else
						{
							mNowPage--;
							if (rv.getAdapter() != null)
							{
								((Adapter) rv.getAdapter()).setLoading(false);
							}
						}
					}
				} catch (Exception e)
				{
					// Any parse failure, including a missing field, drops the whole list and shows
					// the error view, even when earlier pages had loaded.
					rv.setAdapter(null);
					mLoading.showError();
					e.printStackTrace();
				}
				// Reset after every outcome of onSucceed so scrolling can load again.
				mLoadData = false;
			}

			@Override
			public void onError(int code)
			{
				// Only a failed first page replaces the screen with the error view; a failed later
				// page keeps the rows already shown.
				if (mNowPage <= 1)
				{
					mLoading.showError();
				}
				mSwipeRefreshUtil.recycle();
				// Undoes the pre-increment so the failed page is requested again next time.
				mNowPage--;
				if (rv.getAdapter() != null)
				{
					((Adapter) rv.getAdapter()).setLoading(false);
				}
				RedEnvelopeListActivity.this.onError(code);
				mLoadData = false;
			}
		};
		// ++mNowPage increments before sending, so a counter of 0 requests page 1 and a counter of
		// 3 requests page 4.
		mLoadTask.toString(API.SendHblist, App.parameterInfo(new JSONObject(), ++mNowPage), null, "POST", "UTF-8", 0);
	}

	/**
	 * One header row at position 0, followed by one row per entry in mMap.
	 */
	class Adapter extends RecyclerAdapter
	{
		/**
		 * Controls the spinner on the last row; inside this class it hides the activity's Loading
		 * field of the same name.
		 */
		private boolean mLoading = false;

		@Override
		public int getItemCount(String action)
		{
			// The extra 1 is the header row; mMap is never null here because the adapter is only
			// created after mMap is assigned.
			return mMap.length + 1;
		}

		@Override
		public int getItemViewType(int position, String action)
		{
			return position == 0 ? 0 : 1;
		}

		@Override
		public void onBindViewHolder(android.support.v7.widget.RecyclerView.ViewHolder vh, final int position, String action)
		{
			if (vh instanceof TopViewHolder)
			{
				TopViewHolder holder = (TopViewHolder) vh;

				holder.imgvPortrait.setRound(true, App.DensityUtil.dip2px(80));
				holder.imgvPortrait.setImageBitmap(mInfo.get("img"), R.drawable.portrait, App.CacheDir, true, true, true);
				holder.textvName.setText(mInfo.get("name"));
				holder.textvMoney.setText(mInfo.get("money"));
				holder.textvInfo.setText(Html.fromHtml(mInfo.get("info")));

			} else if (vh instanceof ItemViewHolder)
			{
				// Shift by one to skip the header when indexing mMap.
				final int newPosition = position - 1;
				ItemViewHolder holder = (ItemViewHolder) vh;

				holder.textvName.setText(mMap[newPosition].get("name"));
				holder.textvMoney.setText(mMap[newPosition].get("money"));
				holder.textvCount.setText("已领" + mMap[newPosition].get("useCount") + "/" + mMap[newPosition].get("count"));
				holder.textvTime.setText(mMap[newPosition].get("time"));

				holder.llItem.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						// Opens the detail screen with the row's th_talk_id value as the "Id"
						// extra.
						startActivity(new Intent(App.getContext(), RedEnvelopeInfoActivity.class).putExtra("Id", mMap[newPosition].get("id")));

					}
				});

				// The last row hides its divider, shows the bottom view and, while the next page
				// is loading, the spinner.
				if (newPosition + 1 == mMap.length)
				{
					holder.v.setVisibility(View.GONE);
					holder.vBottom.setVisibility(View.VISIBLE);
					if (mLoading)
					{
						holder.fvLoading.play(App.LoadingImgId, 0);
						holder.rlLoading.setVisibility(View.VISIBLE);
					} else
					{
						holder.rlLoading.setVisibility(View.GONE);
					}
				} else
				{
					// Only the first item row shows the top view.
					if (newPosition == 0)
					{
						holder.vTop.setVisibility(View.VISIBLE);
					} else
					{
						holder.vTop.setVisibility(View.GONE);
					}
					holder.v.setVisibility(View.VISIBLE);
					holder.vBottom.setVisibility(View.GONE);
					holder.rlLoading.setVisibility(View.GONE);
				}
			}
		}

		@Override
		public android.support.v7.widget.RecyclerView.ViewHolder onCreateViewHolder(ViewGroup vg, int type, String action)
		{
			if (type == 0)
			{
				return new TopViewHolder(View.inflate(vg.getContext(), R.layout.modules_red_packets_list_top, null));
			} else
			{
				return new ItemViewHolder(View.inflate(vg.getContext(), R.layout.item_red_packets_list, null));
			}
		}

		/**
		 * Redraws all rows so the last row picks up the new spinner state.
		 */
		public void setLoading(boolean loading)
		{
			this.mLoading = loading;
			notifyDataSetChanged();
		}

		public final class TopViewHolder extends RecyclerViewHolder
		{
			public ImageView imgvPortrait;
			public TextView textvName, textvMoney, textvInfo;

			public TopViewHolder(View v)
			{
				super(v);
				textvName = (TextView) v.findViewById(R.id.textv_name);
				textvMoney = (TextView) v.findViewById(R.id.textv_money);
				textvInfo = (TextView) v.findViewById(R.id.textv_info);
				imgvPortrait = (ImageView) v.findViewById(R.id.imgv_portrait);
			}
		}

		public final class ItemViewHolder extends RecyclerViewHolder
		{
			public RelativeLayout rlLoading;
			public FrameView fvLoading;
			public LinearLayout llItem;
			public TextView textvName, textvMoney, textvCount, textvTime;
			public View vTop, v, vBottom;

			public ItemViewHolder(View v)
			{
				super(v);
				rlLoading = (RelativeLayout) v.findViewById(R.id.rl_loading);
				fvLoading = (FrameView) v.findViewById(R.id.fv_loading);
				llItem = (LinearLayout) v.findViewById(R.id.ll_item);
				textvName = (TextView) v.findViewById(R.id.textv_name);
				textvMoney = (TextView) v.findViewById(R.id.textv_money);
				textvCount = (TextView) v.findViewById(R.id.textv_count);
				textvTime = (TextView) v.findViewById(R.id.textv_time);
				vTop = v.findViewById(R.id.v_top);
				this.v = v.findViewById(R.id.v);
				vBottom = v.findViewById(R.id.v_bottom);
			}
		}
	}

}
