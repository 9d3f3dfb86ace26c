/*
 * Shows the user's points total, taken from the starting intent, and a paged list of points
 * entries fetched from API.GetUserPointDetail. initView wires the back button, a scroll listener
 * and a Loading view, and initData then shows the loading state and requests page 1. Each
 * successful response adds rows to mIntegralSet, copies them into the mIntegralMap array that the
 * adapter reads, and stores the server's current and total page numbers. Scrolling near the end
 * requests the next page, with mLoadData blocking overlapping requests, while the adapter's
 * loading flag shows a spinner on the last row.
 */
package com.zendarix.yewuzhizhu.android.ui.integral;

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
import com.zendarix.yewuzhizhu.android.util.Loading;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;

import org.json.JSONArray;
import org.json.JSONObject;

import task.HttpTask;

import util.RecyclerAdapter;
import util.RecyclerViewHolder;
import util.StringUtil;

import view.FrameView;
import view.RecyclerView;

public class IntegralBillActivity extends BaseActivity {

	private View vBack;						//返回键

	private TextView textvIntegral;			//积分
	
	private RecyclerView rv;						//积分表单

	/**
	 * mNowPage is incremented just before each request and then replaced by the page the server
	 * reports, so between requests it names the last page loaded; failed later pages step it back
	 * by one.
	 */
	private int mTotalPage = 1;				//总页数
	private int mNowPage = 0;				//当前页
	private boolean mLoadData = false;		//正在加载数据
	
	/**
	 * A LinkedHashSet keeps arrival order and, because HashMap equality compares contents, stores
	 * a row that matches another in all four fields only once.
	 */
	private LinkedHashSet<HashMap<String,String>> mIntegralSet;		//积分
	/**
	 * An array copy of mIntegralSet, rebuilt after each successful page so the adapter gets
	 * indexed access; it stays null until the first page arrives.
	 */
	private HashMap<String,String>[] mIntegralMap;					//积分
	private HttpTask mLoadTask;


	@Override
	public void onCreate(Bundle savedInstanceState, String action) {
		setContentView(R.layout.activity_integral_bill);
	}

	@Override
	public void onDestroy(String action) {

	}


	@Override
	public void onClick(View v, String action) {
		if(v == vBack){
			finish();
		}
	}

	@Override
	public void initView() {
		vBack = getTopBackView();
		vBack.setOnClickListener(IntegralBillActivity.this);
		setTopTitle("积分明细");
		
		textvIntegral = (TextView)findViewById(R.id.textv_integral);
		
		rv = (RecyclerView) findViewById(R.id.rv_integral_bill);
		rv.setLayoutManager(new LinearLayoutManager(IntegralBillActivity.this));
		rv.setOnScrollStateListener(new RecyclerView.OnScrollStateListener() {
			public void onScrollStateChanged(int state) {
			}
			
			public void onScroll(int first, int last, int count) {
				// 接近底部时加载下一页
				if(last >= count - 7 && mTotalPage > mNowPage && !mLoadData) {
					IntegralAdapter adapter = (IntegralAdapter)rv.getAdapter();
					// Setting the flag first lets the last row show the spinner while the next
					// page loads.
					adapter.setLoading(true);
					getUserPointDetailTask();
				}
			}
		});
		
		mLoading = new Loading(this) {
			
			@Override
			public void onLoad() {
				// A retry from the Loading view resets the counter, so the request sends page 1
				// and the list is rebuilt from the start.
				mNowPage = 0;
				getUserPointDetailTask();
			}
		};
		
		mLoading.setPadding(App.DensityUtil.dip2px(48.0F),0);
	}

	@Override
	public void initData() {
		Bundle bundle = getIntent().getExtras();
		// The total arrives as a string extra under the key Integral, and the activity must be
		// started with extras because the bundle is used without a null check.
		String Integral = bundle.getString("Integral");
		textvIntegral.setText(Integral);
		
		mLoading.showLoad();
		getUserPointDetailTask();
	}
	
	/** 积分明细 */
	public void getUserPointDetailTask() {
		// This flag is cleared at the end of both callbacks, and the scroll listener checks it, so
		// scrolling does not start a second request while one is running.
		mLoadData = true;
		
		mLoadTask = new HttpTask(this) {

			@Override
			public void onSucceed(Object obj) {
				try {
					JSONObject jsonObject = new JSONObject(StringUtil.unicode2string((String)obj));
					App.log("积分列表信息：" + jsonObject.toString());
					if (jsonObject.get("code").toString().trim().equals("200")) {
						IntegralAdapter adapter = (IntegralAdapter)rv.getAdapter();
						// mNowPage was incremented before sending, so 1 here means the first page;
						// the set is replaced, which also drops old rows on a retry.
						if(mNowPage == 1) {
							mIntegralSet = new LinkedHashSet<HashMap<String,String>>();
						}
						JSONArray array = jsonObject.getJSONObject("result").getJSONArray("data");
						for(int i = 0,m = array.length(); i<m;i++){
							HashMap<String,String> map = new HashMap<String,String>();
							map.put("state",array.getJSONObject(i).getString("pl_sign"));
							map.put("time",array.getJSONObject(i).getString("pl_addtime"));
							map.put("desc",array.getJSONObject(i).getString("pl_desc"));
							map.put("integral",array.getJSONObject(i).getString("pl_point"));
								mIntegralSet.add(map);
						}
						
						// The array is created from the raw HashMap type, and its length becomes
						// the adapter's item count.
						mIntegralMap = new HashMap[mIntegralSet.size()];
						Iterator<HashMap<String, String>> it = mIntegralSet.iterator();
						int i = 0;
						while(it.hasNext()){
							mIntegralMap[i] = it.next();
							i++;
						}
						
						// Server values override the local counters. For example, totalPage 3 and
						// p 1 leave two more pages for the scroll listener to fetch.
						mTotalPage = jsonObject.getJSONObject("result").getInt("totalPage");
						mNowPage = jsonObject.getJSONObject("result").getInt("p");
						
						// The adapter is created only on the first successful page and is reused
						// later; setLoading(false) hides the spinner and also calls
						// notifyDataSetChanged, so the new rows appear.
						if(rv.getAdapter() == null) {
							rv.setAdapter(new IntegralAdapter());
						}else{
							adapter.setLoading(false);
						}
						
						mLoading.hide();
					} else if(mNowPage == 1){
						
						rv.setAdapter(null);
						mLoading.showEmpty(false);
					} else {
						// Stepping back means the next scroll-triggered request asks for this same
						// page again.
						mNowPage --;
						IntegralAdapter adapter = (IntegralAdapter)rv.getAdapter();
						if(adapter != null) adapter.setLoading(false);
					}
				} catch (Exception e) {
					// A parse failure on the first page clears the list and shows the error view;
					// on a later page the loaded rows stay and the page is asked for again.
					if(mNowPage <= 1) {
						rv.setAdapter(null);
						mLoading.showError();
					} else {
						mNowPage --;
						IntegralAdapter adapter = (IntegralAdapter)rv.getAdapter();
						if(adapter != null) adapter.setLoading(false);
					}
					e.printStackTrace();
					
				}
				mLoadData = false;
			}

			@Override
			public void onError(int code) {
				
				// A failure on the first page shows the error view, and the counter steps back in
				// every case, so the next call repeats the failed page. For example, page 1
				// failing leaves mNowPage at 0, and the next call sends 1 again.
				if(mNowPage <= 1) mLoading.showError();
				mNowPage --;
				IntegralAdapter adapter = (IntegralAdapter)rv.getAdapter();
				if(adapter != null) adapter.setLoading(false);
				IntegralBillActivity.this.onError(code);
				
				mLoadData = false;
			}
			
		};
		
		mLoadTask.toString(API.GetUserPointDetail, App.parameterInfo(new JSONObject(), ++mNowPage), null, "POST", "UTF-8", 0);
	}
	
	/**
	 * Reads rows from mIntegralMap, so it is attached only after that array has been filled; every
	 * row uses view type 0.
	 */
	class IntegralAdapter extends RecyclerAdapter {

		private boolean mLoading = false;
		
		@Override
		public int getItemCount(String action) {
			return mIntegralMap.length;
		}

		@Override
		public int getItemViewType(int position, String action) {
			return 0;
		}

		@Override
		public android.support.v7.widget.RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType, String action) {
			View view = View.inflate(parent.getContext(), R.layout.item_integral_bill, null);
			return new ItemViewHolder(view);
		}
		
		@Override
		public void onBindViewHolder(android.support.v7.widget.RecyclerView.ViewHolder holder, int position, String action) {
			if(holder instanceof ItemViewHolder) {
				ItemViewHolder vh = (ItemViewHolder)holder;
				vh.textvName.setText(mIntegralMap[position].get("desc"));
				vh.textvTime.setText(mIntegralMap[position].get("time"));
				// Only state "1" gets a plus sign, and any other value is shown as a deduction.
				// For example, state "0" with integral "20" displays "-20".
				if(mIntegralMap[position].get("state").equals("1")){
					vh.textvIntegral.setText("+" + mIntegralMap[position].get("integral"));
				}else{
					vh.textvIntegral.setText("-" + mIntegralMap[position].get("integral"));
				}
				// The first row never shows the spinner; when it is also the only row, it shows
				// vBottom in place of v.
				if(position == 0) {
					// 底部
					if(position + 1 == mIntegralMap.length) {
						vh.vBottom.setVisibility(View.VISIBLE);
						vh.v.setVisibility(View.GONE);

					}else{
						vh.vBottom.setVisibility(View.GONE);
						vh.v.setVisibility(View.VISIBLE);
					}
					vh.rlLoading.setVisibility(View.GONE);
				}else{
					// The last row of a longer list shows vBottom instead of v, and it plays the
					// loading animation while the flag is set.
					if(position + 1 == mIntegralMap.length) {
						vh.v.setVisibility(View.GONE);
						vh.vBottom.setVisibility(View.VISIBLE);
						// 加载中
						if(mLoading) {
							vh.fvLoading.play(App.LoadingImgId,0);
							vh.rlLoading.setVisibility(View.VISIBLE);
						}else{
							vh.rlLoading.setVisibility(View.GONE);
						}
					}else{
						vh.v.setVisibility(View.VISIBLE);
						vh.vBottom.setVisibility(View.GONE);
						vh.rlLoading.setVisibility(View.GONE);
					}
				}
			}
		}

		/**
		 * notifyDataSetChanged rebinds every row, so the last row picks up the new flag.
		 */
		public void setLoading(boolean isLoad) {
			mLoading = isLoad;
			notifyDataSetChanged();
		}

		public final class ItemViewHolder extends RecyclerViewHolder {
			
			public RelativeLayout rlLoading;
			public FrameView fvLoading;
			public LinearLayout llItem;
			public TextView textvName;
			public TextView textvIntegral;
			public TextView textvTime;
			public View v;
			public View vBottom;


			public ItemViewHolder(View itemView) {
				super(itemView);
				rlLoading =  (RelativeLayout) itemView.findViewById(R.id.rl_loading);
				fvLoading = (FrameView) itemView.findViewById(R.id.fv_loading);
				llItem = (LinearLayout) itemView.findViewById(R.id.ll_item);
				textvName = (TextView) itemView.findViewById(R.id.textv_name);
				textvIntegral = (TextView) itemView.findViewById(R.id.textv_integral);
				textvTime = (TextView) itemView.findViewById(R.id.textv_time);
				v = (View) itemView.findViewById(R.id.v);
				vBottom = itemView.findViewById(R.id.v_bottom);
			}
		}

	}

	@Override
	public String getBaseAction() {
		return "IntegralBillActivity";
	}
}
