/*
 * Shows a paged list of nearby business entries, fetched by POST from API.NearSj, in a
 * pull-to-refresh recycler view. getBusinessListTask pre-increments a shared page counter and
 * sends the request. On success it parses each row into a map, adds it to an ordered set, and
 * copies the set into a static array that the adapter reads. Page one replaces the set and later
 * pages append to it. Reloads come from pull-to-refresh, the Loading retry, or the three
 * broadcasts registered in onCreate, and scrolling near the end fetches the next page. The row
 * data is static, so a new instance of this fragment reuses it in load instead of requesting
 * again.
 */
package com.zendarix.yewuzhizhu.android.ui.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zendarix.yewuzhizhu.android.API;
import com.zendarix.yewuzhizhu.android.App;
import com.zendarix.yewuzhizhu.android.R;
import com.zendarix.yewuzhizhu.android.ui.BaseActivity;
import com.zendarix.yewuzhizhu.android.ui.BaseFragment;
import com.zendarix.yewuzhizhu.android.ui.business.BusinessInfoActivity;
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

import util.BroadcastUtil;
import util.RecyclerAdapter;
import util.RecyclerViewHolder;
import util.StringUtil;

import view.FrameView;
import view.RecyclerView;

public class NearBusinessFragment extends BaseFragment{

	private SwipeRefreshView srvBusiness;
	private RecyclerView rvBusiness;
	private SwipeRefreshUtil mBusinessSwipeRefreshUtil;
	/**
	 * Rows in arrival order. HashMap equality compares every entry, so a row that comes back on a
	 * later page with identical fields is kept only once.
	 */
	public static LinkedHashSet<HashMap<String, String>> mBusinessSet;
	/**
	 * Array snapshot of mBusinessSet, rebuilt after each successful response and indexed by
	 * adapter position.
	 */
	public static HashMap<String, String>[] mBusinessMap;
	public static int mTotalPageBusiness = 1;
	/**
	 * Last page requested. Setting it to 0 restarts the list, because the request pre-increments
	 * it to 1.
	 */
	public static int mNowPageBusiness = 0;
	private HttpTask mBusinessTask;
	/**
	 * True from the start of a request until its callback finishes; the scroll handler checks it
	 * so a second page request is not started.
	 */
	private boolean mLoadData = false;
	private Loading mLoading;
	private BroadcastUtil mRefreshBroadcast;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Any of these three actions reloads the list from page one.
		mRefreshBroadcast = new BroadcastUtil(getActivity(),new String[]{"Login","AddBlackList","Out"});
		mRefreshBroadcast.setReceiverListener(App.BroadcastKey, new BroadcastUtil.ReceiverListener() {
			@Override
			public void onReceiver(Intent intent, Object msg) {
				mLoading.showLoad();
				mNowPageBusiness = 0;
				getBusinessListTask();
			}
		});
	}

	@Override
	public void onDestroy() {
		// Releases the broadcast listener registered in onCreate.
		if (mRefreshBroadcast != null) mRefreshBroadcast.close();
		super.onDestroy();
	}

	public void getBusinessListTask() {

		mLoadData = true;

		mBusinessTask = new HttpTask(getActivity()) {
			@Override
			public void onSucceed(Object result) {
				mLoading.hide();
				try {

					// Unicode escapes in the raw response are converted before the JSON is parsed.
					JSONObject json = new JSONObject(StringUtil.unicode2string((String) result));

					App.log("业务列表信息：" + json.toString());

					// The code is compared as trimmed text, so both a numeric 200 and a string
					// "200" match.
					if (json.get("code").toString().trim().equals("200")) {

						// At this point the counter still holds the page that was requested, so a
						// restart (0 pre-incremented to 1) discards the old rows.
						if (mNowPageBusiness == 1) mBusinessSet = new LinkedHashSet<HashMap<String, String>>();

						JSONArray jsonArray = json.getJSONObject("result").getJSONArray("data");
						for (int i = 0, lenth = jsonArray.length(); i < lenth; i++) {
							HashMap<String, String> businessMap = new HashMap<String, String>();
							businessMap.put("id", jsonArray.getJSONObject(i).getString("pro_id"));
							businessMap.put("uid", jsonArray.getJSONObject(i).getString("pro_member_id"));
							businessMap.put("name", jsonArray.getJSONObject(i).getString("pro_name"));
							businessMap.put("industryAndBusinessType", jsonArray.getJSONObject(i).getString("pro_class_name") + "  " + jsonArray.getJSONObject(i).getString("type_name"));
							businessMap.put("company", jsonArray.getJSONObject(i).getString("company_name"));
							String provinceName = jsonArray.getJSONObject(i).getString("pro_province_name");
							String cityName = jsonArray.getJSONObject(i).getString("pro_city_name");
							String areaName = jsonArray.getJSONObject(i).getString("pro_area_name");
							// Only the first string returned by getArea is stored as the display
							// location.
							businessMap.put("area", BaseActivity.getArea(provinceName, cityName, areaName)[0]);
							businessMap.put("credit", jsonArray.getJSONObject(i).getString("pay_state"));
							businessMap.put("recommend", jsonArray.getJSONObject(i).getString("pro_recommend"));
							businessMap.put("time", jsonArray.getJSONObject(i).getString("pro_addtime"));
							mBusinessSet.add(businessMap);
						}

						// A fresh array is allocated each time; the iterator fills it in the set's
						// insertion order.
						mBusinessMap = new HashMap[mBusinessSet.size()];

						int rim = 0;
						Iterator<HashMap<String, String>> businessMapIterator = mBusinessSet.iterator();
						while (businessMapIterator.hasNext()) mBusinessMap[rim++] = businessMapIterator.next();

						// The server's totalPage sets the upper bound for scroll paging, and its p
						// replaces the local counter.
						mTotalPageBusiness = json.getJSONObject("result").getInt("totalPage");
						mNowPageBusiness = json.getJSONObject("result").getInt("p");

						// The first successful load creates the adapter. Later loads either clear
						// the footer after an appended page (setLoading also redraws) or scroll to
						// the top and redraw for page one.
						if(rvBusiness.getAdapter() == null) {
							rvBusiness.setAdapter(new BusinessAdapter());
						}
						else {
							if(mNowPageBusiness != 1) ((BusinessAdapter) rvBusiness.getAdapter()).setLoading(false);
							else {
								rvBusiness.scrollToPosition(0);
								rvBusiness.getAdapter().notifyDataSetChanged();
							}
							mBusinessSwipeRefreshUtil.recycle();
						}
					} else {
						// A non-200 reply on page one shows the empty view. On later pages the
						// list stays as it is, and the counter keeps the number of the page just
						// requested.
						if (mNowPageBusiness == 1) {
							rvBusiness.setAdapter(null);
							mLoading.showEmpty(true);
						}
					}
				} catch (Exception e) {
					System.out.println("exception");
					rvBusiness.setAdapter(null);
					mLoading.showError();
					e.printStackTrace();
				}

				// Reached both on success and after a caught exception.
				mLoadData = false;
			}

			@Override
			public void onError(int Code) {
				// The counter was already incremented, so a failure on the first page reads 1 and
				// replaces the list with the error view. Failures on later pages keep the rows
				// already shown, step the counter back so the page is asked again, and clear the footer.
				if (mNowPageBusiness <= 1) {
					mLoading.showError();
				} else {
					mNowPageBusiness--;
					if (rvBusiness.getAdapter() instanceof BusinessAdapter) {
						((BusinessAdapter) rvBusiness.getAdapter()).setLoading(false);
					}
				}
				srvBusiness.recycle();
				((BaseActivity) getActivity()).onError(Code);
				mLoadData = false;
			}
		};

		// The body carries a fixed value under "page"; the page number itself is passed separately
		// to App.parameterInfo.
		JSONObject info = new JSONObject();
		try {
			info.put("page", 30);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// The counter is pre-incremented, so while the callbacks run it already names the page in
		// flight. For example, after page 2 has loaded, the next request asks for 3.
		mBusinessTask.toString(API.NearSj, App.parameterInfo(info, ++mNowPageBusiness), null, "POST", "UTF-8", 0);
	}

	@Override
	public int getResource() {
		return R.layout.fragment_near_business;
	}

	@Override
	public void initView(View v) {

		// Retry from the loading view restarts from page one.
		mLoading = new Loading(getActivity(), v.findViewById(R.id.fl_loading)) {
			@Override
			public void onLoad() {
				mLoading.showLoad();
				mNowPageBusiness = 0;
				getBusinessListTask();
			}
		};

		srvBusiness = (SwipeRefreshView) v.findViewById(R.id.srv_business);
		rvBusiness = (RecyclerView)v.findViewById(R.id.rv_business);

		mBusinessSwipeRefreshUtil = new SwipeRefreshUtil(getActivity(), srvBusiness, rvBusiness, false) {
			@Override
			public void onRefresh() {
				if (mBusinessTask != null) {
					mBusinessTask.stop();
					if (rvBusiness.getAdapter() instanceof BusinessAdapter) {
						((BusinessAdapter)rvBusiness.getAdapter()).setLoading(false);
					}
				}
				mNowPageBusiness = 0;
				getBusinessListTask();
			}
		};

		rvBusiness.setLayoutManager(new LinearLayoutManager(getActivity()));

		rvBusiness.setOnScrollStateListener(new RecyclerView.OnScrollStateListener() {
			@Override
			public void onScroll(int FirstItem, int LastItem, int TotalItem) {
				// Fires when LastItem comes within seven of TotalItem. For example, with 30 items,
				// LastItem of 23 or more triggers it.
				if(LastItem >= TotalItem - 7) {
					// Fetches only while pages remain and no request is running. The footer is
					// shown first so the spinner appears during the fetch.
					if (mTotalPageBusiness > mNowPageBusiness && !mLoadData) {
						((BusinessAdapter)rvBusiness.getAdapter()).setLoading(true);
						getBusinessListTask();
					}
				}
			}

			@Override
			public void onScrollStateChanged(int ScrollState) {

			}
		});
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void initData() {
		// Loads only when no adapter is attached yet, so returning to an already filled list does
		// not refetch.
		if(rvBusiness.getAdapter() == null) {
			load();
		}
	}

	@Override
	public void onClick(View v, String info) {

	}

	private void load() {
		// Rows left in the static array by an earlier instance are shown without a request.
		if(mBusinessMap != null) rvBusiness.setAdapter(new BusinessAdapter());
		else {
			mLoading.showLoad();
			mNowPageBusiness = 0;
			getBusinessListTask();
		}
	}

	class BusinessAdapter extends RecyclerAdapter {

		/**
		 * When true, the last row shows the loading footer.
		 */
		private boolean mLoading = false;
		/**
		 * 5 dp converted to pixels, used as row padding.
		 */
		private int m5Px = App.DensityUtil.dip2px(5);

		@Override
		public int getItemCount(String info) {
			// The count comes from the static array, which holds every loaded page.
			return mBusinessMap.length;
		}

		@Override
		public int getItemViewType(int position,String info) {
			return 0;
		}

		@Override
		public void onBindViewHolder(android.support.v7.widget.RecyclerView.ViewHolder viewHolder,final int position,String info) {
			if (viewHolder instanceof ItemViewHolder) {

				ItemViewHolder holder = (ItemViewHolder) viewHolder;

				holder.textvName.setText(mBusinessMap[position].get("name"));
				holder.textvIndustryAndBusinessType.setText(mBusinessMap[position].get("industryAndBusinessType"));
				holder.textvTime.setText(mBusinessMap[position].get("time"));
				holder.textvCompany.setText(mBusinessMap[position].get("company"));
				holder.textvLocation.setText(mBusinessMap[position].get("area"));

				// A uid of "0" shows the not-authenticated icon; any other value shows the
				// authenticated one.
				if(!mBusinessMap[position].get("uid").equals("0")) {
					holder.imgvAuth.setImageResource(R.drawable.business_auth);
				}
				else {
					holder.imgvAuth.setImageResource(R.drawable.business_auth_no);
				}

				// Credit and recommend badges show only when the field is exactly "1".
				if(mBusinessMap[position].get("credit").equals("1")) {
					holder.imgvCredit.setVisibility(View.VISIBLE);
				}
				else {
					holder.imgvCredit.setVisibility(View.GONE);
				}

				if(mBusinessMap[position].get("recommend").equals("1")) {
					holder.imgvRecommend.setVisibility(View.VISIBLE);
				}
				else {
					holder.imgvRecommend.setVisibility(View.GONE);
				}

				holder.rlItem.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Opens the detail screen, passing this row's id as the "Id" extra.
						startActivity(new Intent(App.getContext(), BusinessInfoActivity.class).putExtra("Id", mBusinessMap[position].get("id")));
					}
				});

				// The last row hosts the footer. It gets bottom padding only when no footer is
				// shown, and the other rows never get bottom padding.
				if (position + 1 == mBusinessMap.length) {
					if (mLoading) {
						holder.fvLoading.play(App.LoadingImgId,0);
						holder.rlLoading.setVisibility(View.VISIBLE);
						holder.rlRoot.setPadding(m5Px, m5Px, m5Px, 0);
					} else {
						holder.rlLoading.setVisibility(View.GONE);
						holder.rlRoot.setPadding(m5Px, m5Px, m5Px, m5Px);
					}
				} else {
					holder.rlLoading.setVisibility(View.GONE);
					holder.rlRoot.setPadding(m5Px, m5Px, m5Px, 0);
				}
			}
		}

		@Override
		public android.support.v7.widget.RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType,String info) {
			// Inflated without a parent, so the layout's own root layout parameters are not
			// applied.
			View view = View.inflate(parent.getContext(),R.layout.item_business, null);
			return new ItemViewHolder(view);
		}

		/**
		 * Redraws the whole list so the last row picks up the new footer state.
		 */
		public void setLoading(boolean state) {
			mLoading = state;
			notifyDataSetChanged();
		}

		public final class ItemViewHolder extends RecyclerViewHolder {
			public RelativeLayout rlLoading;
			public FrameView fvLoading;
			public RelativeLayout rlRoot;
			public RelativeLayout rlItem;
			public TextView textvName;
			public TextView textvIndustryAndBusinessType;
			public TextView textvTime;
			public TextView textvLocation;
			public TextView textvCompany;
			public ImageView imgvAuth;
			public ImageView imgvCredit;
			public ImageView imgvRecommend;

			public ItemViewHolder(View v) {
				super(v);
				rlLoading = (RelativeLayout) v.findViewById(R.id.rl_loading);
				fvLoading = (FrameView) v.findViewById(R.id.fv_loading);
				rlRoot = (RelativeLayout) v.findViewById(R.id.rl_root);
				rlItem = (RelativeLayout) v.findViewById(R.id.rl_item);
				textvName = (TextView) v.findViewById(R.id.textv_name);
				textvIndustryAndBusinessType = (TextView) v.findViewById(R.id.textv_industry_and_business_type);
				textvTime = (TextView) v.findViewById(R.id.textv_time);
				textvLocation = (TextView) v.findViewById(R.id.textv_location);
				textvCompany = (TextView) v.findViewById(R.id.textv_company);
				imgvAuth = (ImageView) v.findViewById(R.id.imgv_auth);
				imgvCredit = (ImageView) v.findViewById(R.id.imgv_credit);
				imgvRecommend = (ImageView) v.findViewById(R.id.imgv_recommend);
			}
		}
	}
}
