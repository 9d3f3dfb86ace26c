/*
 * Shows the user's prizes as a paged list fetched from API.MyPrize, with each row showing a name,
 * a points cost, a redemption state and a picture. initView wires the back button, a near-bottom
 * scroll listener and a Loading view, and initData starts the loading state and requests page 1.
 * Each successful response adds rows to mIntegralPrizeSet, copies them into the mIntegralPrizeMap
 * array that the adapter reads, and stores the server's page numbers. mLoadData stops the scroll
 * listener from starting a second request, and the adapter's loading flag shows a spinner on the
 * last row while a page is pending.
 */
package com.zendarix.yewuzhizhu.android.ui.integral;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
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
import view.ImageView;
import view.RecyclerView;

public class IntegralPrizeActivity extends BaseActivity {

	private View vBack;

	private RecyclerView rv;                        //奖品表单

	/**
	 * mNowPage is incremented before each request and then set to the page the server reports;
	 * failed later pages step it back, so the same page is asked for again.
	 */
	private int mTotalPage = 1;                //总页数
	private int mNowPage = 0;                //当前页
	private boolean mLoadData = false;        //正在加载数据

	/**
	 * Held apart from rv.getAdapter() so that onSucceed can clear its loading flag; it stays null
	 * until the first successful page.
	 */
	private IntegralPrizeAdapter mIntegralPrizeAdapter;                        // 奖品表单适配器

	/**
	 * Insertion order is kept, and because HashMap equality compares contents, a prize row
	 * identical in all five fields is stored only once.
	 */
	private LinkedHashSet<HashMap<String,String>> mIntegralPrizeSet;        // 奖品
	/**
	 * An array copy of the set, rebuilt after each page for indexed access by the adapter; it
	 * stays null before the first successful page.
	 */
	private HashMap<String,String>[] mIntegralPrizeMap;                        // 奖品
	private HttpTask mLoadTask;


	@Override
	public void onCreate(Bundle savedInstanceState, String action) {
		setContentView(R.layout.activity_integral_prize);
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
		vBack.setOnClickListener(IntegralPrizeActivity.this);
		setTopTitle("我的奖品");

		rv = (RecyclerView) findViewById(R.id.rv_integral_prize);
		rv.setLayoutManager(new LinearLayoutManager(IntegralPrizeActivity.this));
		rv.setOnScrollStateListener(new RecyclerView.OnScrollStateListener() {
			public void onScrollStateChanged(int state) {
			}

			public void onScroll(int first, int last, int count) {
				// 接近底部时加载下一页
				if(last >= count - 7 && mTotalPage > mNowPage && !mLoadData) {
					IntegralPrizeAdapter adapter = (IntegralPrizeAdapter)rv.getAdapter();
					adapter.setLoading(true);
					getUserPointDetailTask();
				}
			}
		});

		mLoading = new Loading(this) {

			@Override
			public void onLoad() {
				// A retry resets the counter, so page 1 is sent and the set is rebuilt.
				mNowPage = 0;
				getUserPointDetailTask();
			}
		};

		mLoading.setPadding(App.DensityUtil.dip2px(48.0F),0);
	}

	@Override
	public void initData() {
		// No intent extras are read; the screen starts in the loading state and asks for page 1.
		mLoading.showLoad();
		getUserPointDetailTask();
	}

	/** 我的奖品 */
	public void getUserPointDetailTask() {
		// This flag is cleared at the end of both callbacks, and the scroll listener checks it
		// before starting another request.
		mLoadData = true;

		mLoadTask = new HttpTask(this) {

			@Override
			public void onSucceed(Object obj) {
				try {
					JSONObject jsonObject = new JSONObject(StringUtil.unicode2string((String)obj));
					App.log("奖品列表信息：" + jsonObject.toString());
					if (jsonObject.get("code").toString().trim().equals("200")) {
						// Because of the pre-increment, 1 here means the first page, so the set is
						// replaced rather than extended.
						if(mNowPage == 1) {
							mIntegralPrizeSet = new LinkedHashSet<HashMap<String,String>>();
						}
						JSONArray array = jsonObject.getJSONObject("result").getJSONArray("data");
						for(int i = 0,m = array.length(); i<m;i++){
							HashMap<String,String> map = new HashMap<String,String>();
							map.put("id",array.getJSONObject(i).getString("id"));
							map.put("name",array.getJSONObject(i).getString("name"));
							map.put("img",array.getJSONObject(i).getString("img"));
							map.put("integral",array.getJSONObject(i).getString("g_jf"));
							map.put("state",array.getJSONObject(i).getString("d_state"));
							mIntegralPrizeSet.add(map);
						}

						// The raw HashMap array's length becomes the adapter's item count.
						mIntegralPrizeMap = new HashMap[mIntegralPrizeSet.size()];
						Iterator<HashMap<String, String>> it = mIntegralPrizeSet.iterator();
						int i = 0;
						while(it.hasNext()){
							mIntegralPrizeMap[i] = it.next();
							i++;
						}

						// For example, totalPage 2 and p 1 leave one more page for the scroll
						// listener to fetch.
						mTotalPage = jsonObject.getJSONObject("result").getInt("totalPage");
						mNowPage = jsonObject.getJSONObject("result").getInt("p");

						// The adapter is created once and stored in the field; later pages only
						// clear its flag, and that call's notifyDataSetChanged shows the new rows.
						if(rv.getAdapter() == null) {
							rv.setAdapter(mIntegralPrizeAdapter = new IntegralPrizeAdapter());
						}else{
							mIntegralPrizeAdapter.setLoading(false);

						}
						mLoading.hide();
					} else if(mNowPage == 1){
						rv.setAdapter(null);
						mLoading.showEmpty(false);
					} else {
						// The counter steps back so that the next scroll repeats this page.
						mNowPage --;
						if(mIntegralPrizeAdapter != null) mIntegralPrizeAdapter.setLoading(false);
					}
				} catch (Exception e) {
					// A parse failure clears the list only on the first page; a later page keeps
					// the loaded rows and is asked for again.
					if(mNowPage <= 1) {
						rv.setAdapter(null);
						mLoading.showError();
					} else {
						mNowPage --;
						if(mIntegralPrizeAdapter != null) mIntegralPrizeAdapter.setLoading(false);
					}
					e.printStackTrace();

				}
				mLoadData = false;
			}

			@Override
			public void onError(int code) {

				// The first page shows the error view; the counter always steps back one, so page
				// 1 failing leaves 0 and the next call sends 1 again.
				if(mNowPage <= 1) mLoading.showError();
				mNowPage --;
				IntegralPrizeAdapter adapter = (IntegralPrizeAdapter)rv.getAdapter();
				if(adapter != null) adapter.setLoading(false);
				IntegralPrizeActivity.this.onError(code);

				mLoadData = false;
			}

		};

		mLoadTask.toString(API.MyPrize, App.parameterInfo(new JSONObject(), ++mNowPage), null, "POST", "UTF-8", 0);
	}

	/**
	 * Reads mIntegralPrizeMap, so it is attached only after that array is filled; every row uses
	 * view type 0.
	 */
	class IntegralPrizeAdapter extends RecyclerAdapter {

		private boolean mLoading = false;

		@Override
		public int getItemCount(String action) {
			return mIntegralPrizeMap.length;
		}

		@Override
		public int getItemViewType(int position, String action) {
			return 0;
		}


		@Override
		public android.support.v7.widget.RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType, String action) {
			View view = View.inflate(parent.getContext(), R.layout.item_integral_store, null);
			return new ItemViewHolder(view);
		}

		@Override
		public void onBindViewHolder(android.support.v7.widget.RecyclerView.ViewHolder holder, int position, String action) {
			if(holder instanceof ItemViewHolder) {
				ItemViewHolder vh = (ItemViewHolder)holder;
				vh.textvName.setText(mIntegralPrizeMap[position].get("name"));
				vh.textvIntegral.setText(mIntegralPrizeMap[position].get("integral") + " 积分");
				// Only states "0" and "1" have labels; any other value leaves textvConut with
				// whatever text it already held.
				if(mIntegralPrizeMap[position].get("state").equals("0")){
					vh.textvConut.setText("待处理");
				}else if(mIntegralPrizeMap[position].get("state").equals("1")){
					vh.textvConut.setText("已兑");
				}
				// The picture comes from the img field, with App.CacheDir passed to
				// view.ImageView.
				vh.imgvStore.setImageBitmap(mIntegralPrizeMap[position].get("img"),-1,App.CacheDir,false,true,true);
				// This list hides the submit view of the item_integral_store layout on every row.
				vh.textvSubmit.setVisibility(View.GONE);
				// vTop is hidden on the first row and shown on every row after it.
				if(position == 0) {
					vh.vTop.setVisibility(View.GONE);
				}else{
					vh.vTop.setVisibility(View.VISIBLE);
				}
				// The last row hides v and plays the spinner while loading; unlike the points
				// list, this also applies when it is the only row.
				if(position + 1 == mIntegralPrizeMap.length) {
					vh.v.setVisibility(View.GONE);
					// 加载中
					if(mLoading) {
						vh.fvLoading.play(App.LoadingImgId,0);
						vh.rlLoading.setVisibility(View.VISIBLE);
					} else {
						vh.rlLoading.setVisibility(View.GONE);
					}
				}else{
					vh.v.setVisibility(View.VISIBLE);
					vh.rlLoading.setVisibility(View.GONE);
				}
			}

		}

		/**
		 * notifyDataSetChanged rebinds all rows, so the last row reflects the new flag.
		 */
		public void setLoading(boolean isLoad) {
			mLoading = isLoad;
			notifyDataSetChanged();
		}

		public final class ItemViewHolder extends RecyclerViewHolder {

			public RelativeLayout rlLoading;
			public FrameView fvLoading;
			public ImageView imgvStore;
			public TextView textvName;
			public TextView textvIntegral;
			public TextView textvConut;
			public TextView textvSaleCount;
			public TextView textvSubmit;

			public View vTop;
			public View v;
			public LinearLayout llConvert;
			public EditText etPhone;


			public ItemViewHolder(View itemView) {
				super(itemView);

				rlLoading =  (RelativeLayout) itemView.findViewById(R.id.rl_loading);
				fvLoading = (FrameView) itemView.findViewById(R.id.fv_loading);
				textvName = (TextView) itemView.findViewById(R.id.textv_name);
				textvIntegral = (TextView) itemView.findViewById(R.id.textv_integral);
				textvConut = (TextView) itemView.findViewById(R.id.textv_count);
				textvSaleCount = (TextView) itemView.findViewById(R.id.textv_sale_count);
				textvSubmit = (TextView) itemView.findViewById(R.id.textv_submit);
				vTop = itemView.findViewById(R.id.v_top);
				v = (View) itemView.findViewById(R.id.v);
				llConvert = (LinearLayout) itemView.findViewById(R.id.ll_convert);
				// etPhone is looked up inside llConvert, so item_integral_store must contain
				// ll_convert, or this line throws.
				etPhone = (EditText)llConvert.findViewById(R.id.et_phone);
				imgvStore = (ImageView) itemView.findViewById(R.id.imgv_store);
			}
		}

	}

	@Override
	public String getBaseAction() {
		return "IntegralPrizeActivity";
	}
}
