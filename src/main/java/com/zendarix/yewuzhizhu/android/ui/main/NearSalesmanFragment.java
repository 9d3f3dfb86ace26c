/*
 * Shows a paged list of nearby salesmen. getSalesmanListTask posts a request for the next page,
 * parses each entry into a string map, merges it into a static ordered set and republishes that
 * set as the static array SalesmanAdapter reads. The page counters and the list are static, so
 * they outlive this fragment and load() can rebuild the adapter from them without a request. A
 * fresh load resets mNowPageSalesman to 0 before calling getSalesmanListTask, which increments it,
 * so page 1 is asked for; the broadcasts, the retry view and pull-to-refresh go this way, while
 * scrolling near the end asks for later pages.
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
import com.zendarix.yewuzhizhu.android.ui.salesman.SalesmanInfoActivity;
import com.zendarix.yewuzhizhu.android.util.Loading;
import com.zendarix.yewuzhizhu.android.util.SwipeRefreshUtil;

import java.util.HashMap;
import java.util.LinkedHashSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import root.view.SwipeRefreshView;

import task.HttpTask;

import root.Broadcast;
import util.RecyclerAdapter;
import util.RecyclerViewHolder;
import util.StringUtil;

import view.FrameView;
import view.RecyclerView;

public class NearSalesmanFragment extends BaseFragment {
	private SwipeRefreshView srvSalesman;
	private RecyclerView rvSalesman;
	
	private HttpTask mSalesmanTask;
	
	private Loading mLoading;
	private SwipeRefreshUtil mSalesmanSwipeRefreshUtil;
	
	/**
	 * Rebuilt from mSalesmanSet after every successful response; the adapter indexes it by
	 * position and takes its length as the item count.
	 */
	public static HashMap<String, String>mSalesmanMap[];
	/**
	 * Overwritten with the server's totalPage after each success; scrolling stops asking for pages
	 * once mNowPageSalesman reaches it.
	 */
	public static int mTotalPageSalesman = 1;
	/**
	 * Incremented before each request, replaced by the server's "p" on success and decremented on
	 * error, so it names the last page that loaded.
	 */
	public static int mNowPageSalesman = 0;
	/**
	 * Keeps rows in arrival order and drops a map equal in content to one already held, so an
	 * identical record sent on two pages shows once; a new set is created only when page 1
	 * arrives.
	 */
	public static LinkedHashSet<HashMap<String, String>> mSalesmanSet;
	
	private Broadcast mRefreshBroadcast;
	/**
	 * True while a request is in flight; the scroll listener checks it so that one page is not
	 * requested twice.
	 */
	private boolean mLoadData = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Any of the three listed actions reloads the list from page 1 with the loading view
		// shown.
		mRefreshBroadcast = new Broadcast(getActivity(), new String[]{"Login", "AddBlackList", "Out"});
		mRefreshBroadcast.setReceiverListener(App.BroadcastKey, new Broadcast.ReceiverListener() {
			@Override
			public void onReceiver(Intent intent, Object info) {
				mLoading.showLoad();
				mNowPageSalesman = 0;
				getSalesmanListTask();
			}
		});
	}
	
	@Override
	public void onDestroy() {
		if (mRefreshBroadcast != null) {
			mRefreshBroadcast.close();
		}
		
		super.onDestroy();
	}
	
	
	public void getSalesmanListTask() {
		mLoadData = true;
		mSalesmanTask = new HttpTask(getActivity()) {
			@Override
			public void onSucceed(Object info) {
				mLoading.hide();
				
				try {
					// The raw response has its unicode escapes converted before it is parsed as
					// JSON.
					JSONObject jsonObject = new JSONObject(StringUtil.unicode2string((String)info));
					App.log("业务员列表信息：" + jsonObject.toString());
					// The code is compared as trimmed text, so both a numeric 200 and the string
					// "200" count as success.
					if (jsonObject.get("code").toString().trim().equals("200")) {
						// The server's "p" has not been read yet, so this still holds the
						// requested page: page 1 starts a new set and later pages append to the
						// existing one.
						if (mNowPageSalesman == 1) {
							mSalesmanSet = new LinkedHashSet<HashMap<String, String>>();
						}
						
						JSONArray jsonArray = jsonObject.getJSONObject("result").getJSONArray("data");
						for (int i = 0, len = jsonArray.length(); i < len; i ++) {
							HashMap<String, String> dataMap = new HashMap<String, String>();
							dataMap.put("id", jsonArray.getJSONObject(i).getString("member_id"));
							dataMap.put("name", jsonArray.getJSONObject(i).getString("member_truename"));
							dataMap.put("img", jsonArray.getJSONObject(i).getString("member_avatar"));
							dataMap.put("auth", jsonArray.getJSONObject(i).getString("member_auth"));
							dataMap.put("industryName", jsonArray.getJSONObject(i).getString("member_class_name"));

							String provinceName = jsonArray.getJSONObject(i).getString("member_province_name"),
									cityName = jsonArray.getJSONObject(i).getString("member_city_name"),
									areaName = jsonArray.getJSONObject(i).getString("member_area_name");
							// Only the first string of the array returned by getArea is stored as
							// the row's area.
							dataMap.put("area", BaseActivity.getArea(provinceName, cityName, areaName)[0]);
							
							dataMap.put("distance", jsonArray.getJSONObject(i).getString("juli"));
							
							dataMap.put("new_user", jsonArray.getJSONObject(i).getString("is_new"));
							
							dataMap.put("team", jsonArray.getJSONObject(i).getString("team_state"));
							
							dataMap.put("recommend", jsonArray.getJSONObject(i).getString("member_recommend"));
							
							dataMap.put("explain", jsonArray.getJSONObject(i).getString("member_explain"));
							dataMap.put("workYears", jsonArray.getJSONObject(i).getString("member_work_years"));
							
							mSalesmanSet.add(dataMap);
						}
						
						// The array is rebuilt in full each time because the adapter reads it by
						// index and length.
						mSalesmanMap = new HashMap[mSalesmanSet.size()];
						int h = 0;
						for (HashMap<String, String> salesmap : mSalesmanSet) {
							mSalesmanMap[h] = salesmap;
							h ++;
						}
						
						mTotalPageSalesman = jsonObject.getJSONObject("result").getInt("totalPage");
						mNowPageSalesman = jsonObject.getJSONObject("result").getInt("p");
						
						// The first success creates the adapter; after that, page 1 scrolls to the
						// top and redraws, while later pages clear the loading footer, which also
						// redraws the list.
						if (rvSalesman.getAdapter() == null) {
							rvSalesman.setAdapter(new SalesmanAdapter());
						} else {
							if (mNowPageSalesman != 1) {
								((SalesmanAdapter) rvSalesman.getAdapter()).setLoading(false);
							} else {
								rvSalesman.scrollToPosition(0);
								rvSalesman.getAdapter().notifyDataSetChanged();
							}
							
							mSalesmanSwipeRefreshUtil.recycle();
						}
					} else {
						// A non-success code empties the screen only for page 1; on later pages
						// the rows already shown stay.
						if (mNowPageSalesman == 1) {
							rvSalesman.setAdapter(null);
							mLoading.showEmpty(true);
						}
						mSalesmanSwipeRefreshUtil.recycle();
					}
				} catch (Exception e) {
					// Any parsing failure drops the adapter and shows the error view, whatever
					// page was being loaded.
					rvSalesman.setAdapter(null);
					mLoading.showError();
					mSalesmanSwipeRefreshUtil.recycle();
					e.printStackTrace();
				}
				
				mLoadData = false;
			}
			
			@Override
			public void onError(int errorCode) {
				// Only a failed first page replaces the list with the error view. The decrement
				// undoes the pre-increment, so a page 3 failure leaves the counter at 2 and the
				// next scroll asks for page 3 again.
				if (mNowPageSalesman <= 1) {
					mLoading.showError();
				}
				mNowPageSalesman--;
				if (rvSalesman.getAdapter() != null) {
					((SalesmanAdapter) rvSalesman.getAdapter()).setLoading(false);
				}
				srvSalesman.recycle();
				((BaseActivity)getActivity()).onError(errorCode);
				
				mLoadData = false;
			}
		};
		JSONObject object = new JSONObject();
		try {
			// The body always carries "page" set to 30; the page number itself is passed to
			// App.parameterInfo separately.
			object.put("page", 30);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The pre-increment turns the reset value 0 into a request for page 1.
		mSalesmanTask.toString(API.NearUser, App.parameterInfo(object, ++mNowPageSalesman), null, "POST", "UTF-8", 0);
	}
	
	@Override
	public int getResource() {
		return R.layout.fragment_near_salesman;
	}
	
	@Override
	public void initView(View view) {
		mLoading = new Loading(getActivity(), view.findViewById(R.id.fl_loading)) {
			@Override
			public void onLoad() {
				mLoading.showLoad();
				mNowPageSalesman = 0;
				getSalesmanListTask();
			}
		};
		srvSalesman = (SwipeRefreshView)view.findViewById(R.id.srv_salesman);
		rvSalesman = (RecyclerView)view.findViewById(R.id.rv_salesman);
		mSalesmanSwipeRefreshUtil = new SwipeRefreshUtil(getActivity(), srvSalesman, rvSalesman, false) {
			@Override
			public void onRefresh() {
				// The running request is stopped and the footer cleared before the list restarts
				// from page 1.
				if (mSalesmanTask != null) {
					mSalesmanTask.stop();
					if (rvSalesman.getAdapter() != null) {
						((SalesmanAdapter) rvSalesman.getAdapter()).setLoading(false);
					}
				}
				mNowPageSalesman = 0;
				getSalesmanListTask();
			}
		};
		rvSalesman.setLayoutManager(new LinearLayoutManager(getActivity()));
		rvSalesman.setOnScrollStateListener(new RecyclerView.OnScrollStateListener() {
			@Override
			public void onScrollStateChanged(int newState) {}
			@Override
			public void onScroll(int firstVisibleItem,
					int lastVisibleItem, int visibleItemCount) {
				// With visibleItemCount 30, this passes once lastVisibleItem reaches 23, so the
				// next page is requested before the end is reached.
				if (lastVisibleItem >= visibleItemCount - 7) {
					if (mTotalPageSalesman > mNowPageSalesman) {
						if (!mLoadData) {
							((SalesmanAdapter) rvSalesman.getAdapter()).setLoading(true);
							getSalesmanListTask();
						}
					}
				}
			}
		});
	}
	
	@Override
	public void initData() {
		// initData can run again on the same view, and it only loads when no adapter has been set
		// yet.
		if (rvSalesman.getAdapter() == null) {
			load();
		}
	}
	
	private void load() {
		// A list left in the static array by an earlier instance is shown at once, without a
		// request.
		if (mSalesmanMap != null) {
			rvSalesman.setAdapter(new SalesmanAdapter());
		} else{
			mLoading.showLoad();
			mNowPageSalesman = 0;
			getSalesmanListTask();
		}
	}
	
	@Override
	public void onClick(View view, String info) {}
	
	
	class SalesmanAdapter extends RecyclerAdapter {
		private boolean mLoading = false;
		private int m5Px = App.DensityUtil.dip2px(5.0F);
		
		@Override
		public int getItemViewType(int position, String info) {
			return 0;
		}
	
		@Override
		public int getItemCount(String info) {
			// The adapter is only set after mSalesmanMap has been built, so the array is not null
			// here.
			return mSalesmanMap.length;
		}
		
		@Override
		public android.support.v7.widget.RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
				int viewType, String info) {
			View view = View.inflate(parent.getContext(), R.layout.item_salesman, null);
			ItemViewHolder itemViewHolder = new ItemViewHolder(view);
			
			
			return itemViewHolder;
		}
		
		@Override
		public void onBindViewHolder(final android.support.v7.widget.RecyclerView.ViewHolder viewHolder,
				final int position, String info) {
			if (viewHolder instanceof ItemViewHolder) {
				ItemViewHolder itemViewHolder = (ItemViewHolder)viewHolder;
				
				itemViewHolder.textvName.setText(mSalesmanMap[position].get("name"));
				itemViewHolder.textvWorkYears.setText(mSalesmanMap[position].get("workYears"));
				itemViewHolder.textvIndustryName.setText(mSalesmanMap[position].get("industryName"));
				
				String salesmanAddress = mSalesmanMap[position].get("area");
				// An empty area or the fixed region label shows placeholder text in place of the
				// area and distance.
				if (salesmanAddress.equals("") || salesmanAddress.equals("全国")) {
					itemViewHolder.textvLocation.setText("这个家伙在火星");
				} else {
					itemViewHolder.textvLocation.setText(salesmanAddress + " " + mSalesmanMap[position].get("distance"));
				}
				
				itemViewHolder.textvExplain.setText(mSalesmanMap[position].get("explain"));
				
				// Each badge is hidden or cleared first because holders are reused, and a row
				// would otherwise keep the previous row's badges.
				itemViewHolder.imgvNewUser.setVisibility(View.GONE);
				if (mSalesmanMap[position].get("new_user").equals("1")) {
					itemViewHolder.imgvNewUser.setVisibility(View.VISIBLE);
				}
				
				itemViewHolder.imgvPersonalAuth.setImageBitmap(null);
				if (mSalesmanMap[position].get("auth").equals("1")) {
					itemViewHolder.imgvPersonalAuth.setImageResource(R.drawable.tag_personal);
				}
				
				itemViewHolder.imgvTeam.setVisibility(View.GONE);
				if (mSalesmanMap[position].get("team").equals("1")) {
					itemViewHolder.imgvTeam.setVisibility(View.VISIBLE);
				}
				
				itemViewHolder.imgvRecommend.setVisibility(View.GONE);
				if (mSalesmanMap[position].get("recommend").equals("1")) {
					itemViewHolder.imgvRecommend.setVisibility(View.VISIBLE);
				}

				itemViewHolder.imgvPortrait.setRound(true, App.DensityUtil.dip2px(60.0F));
				// A fixed suffix is added to the avatar URL, and R.drawable.portrait is the
				// fallback image, with App.CacheDir as the cache folder.
				itemViewHolder.imgvPortrait.setImageBitmap(mSalesmanMap[position].get("img").concat("@0o_0l_120w_80q"), R.drawable.portrait, App.CacheDir, true, true, true);
				
				itemViewHolder.rlItem.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// The final position is read when the row is clicked, and the row's id is
						// sent as the "Id" extra to SalesmanInfoActivity.
						startActivity(new Intent(App.getContext(), SalesmanInfoActivity.class).putExtra("Id", mSalesmanMap[position].get("id")));
					}
				});
				
				// Only the last row can show the loading footer; it keeps its bottom padding when
				// the footer is hidden, and the other rows drop it.
				if (position + 1 == mSalesmanMap.length) {
					if (mLoading) {
						itemViewHolder.fvLoading.play(App.LoadingImgId, 0);
						itemViewHolder.rlLoading.setVisibility(View.VISIBLE);
						itemViewHolder.rlRoot.setPadding(m5Px, m5Px, m5Px, 0);
					} else {
						itemViewHolder.rlLoading.setVisibility(View.GONE);
						itemViewHolder.rlRoot.setPadding(m5Px, m5Px, m5Px, m5Px);
					}
				} else {
					itemViewHolder.rlLoading.setVisibility(View.GONE);
					itemViewHolder.rlRoot.setPadding(m5Px, m5Px, m5Px, 0);
				}
			}
		}
		
		/**
		 * The whole list is redrawn so that the last row is bound again and shows or hides its
		 * footer.
		 */
		public void setLoading(boolean b) {
			mLoading = b;
			notifyDataSetChanged();
		}
		
		/**
		 * Looks up each child view of a row once, at creation, so binding a row only sets values.
		 */
		public final class ItemViewHolder extends RecyclerViewHolder {
			public RelativeLayout rlLoading;
			public FrameView fvLoading;
			
			public RelativeLayout rlRoot, rlItem;
			public TextView textvName, textvWorkYears, textvIndustryName, textvLocation, textvExplain;
			public ImageView imgvNewUser, imgvPersonalAuth, imgvTeam, imgvRecommend;
			public view.ImageView imgvPortrait;
			
			public ItemViewHolder(View view){
				super(view);

				rlLoading = (RelativeLayout)view.findViewById(R.id.rl_loading);
				fvLoading = (FrameView)view.findViewById(R.id.fv_loading);
				
				rlRoot = (RelativeLayout)view.findViewById(R.id.rl_root);
				
				rlItem = (RelativeLayout)view.findViewById(R.id.rl_item);
				textvName = (TextView)view.findViewById(R.id.textv_name);
				textvWorkYears = (TextView)view.findViewById(R.id.textv_work_years);
				textvIndustryName = (TextView)view.findViewById(R.id.textv_industry_name);
				textvLocation = (TextView)view.findViewById(R.id.textv_location);
				textvExplain = (TextView)view.findViewById(R.id.textv_explain);
				imgvNewUser = (ImageView)view.findViewById(R.id.imgv_new_user);
				imgvPersonalAuth = (ImageView)view.findViewById(R.id.imgv_personal_auth);
				imgvTeam = (ImageView)view.findViewById(R.id.imgv_team);
				imgvRecommend = (ImageView)view.findViewById(R.id.imgv_recommend);
				imgvPortrait = (view.ImageView)view.findViewById(R.id.imgv_portrait);
			}
		}
	}
}
