/*
 * Shows a paged list of points-exchange goods and lets the user order one by phone number.
 * getUserPointDetailTask requests the next page, parses each item into a string map, merges it
 * into an ordered set and copies that into an array the adapter reads by position. Scrolling near
 * the end starts the next page, and the mLoadData flag keeps only one page request in flight. Each
 * row can expand a phone form; a valid number goes through an online check and then
 * submitPointOrderTask, with a lock overlay shown until the order request answers.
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
import com.zendarix.yewuzhizhu.android.util.OnLineTask;
import com.zendarix.yewuzhizhu.android.util.Toast;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import task.HttpTask;

import util.RecyclerAdapter;
import util.RecyclerViewHolder;
import util.StringUtil;

import view.FrameView;
import view.ImageView;
import view.RecyclerView;

public class IntegralStoreActivity extends BaseActivity{
	
	private HttpTask mLoadTask;
	private RecyclerView rv;
	private IntegralStoreAdapter mIntegralStoreAdapter;
	/**
	 * mNowPage holds the last loaded page and is incremented before each request; mTotalPage
	 * starts at 1 so the first page is always allowed, and both are replaced by the server's "p"
	 * and "totalPage" on success.
	 */
	private int mTotalPage = 1, mNowPage = 0;
	/**
	 * True while a list request is in flight; the scroll listener checks it so that repeated
	 * scroll events cannot start a second request.
	 */
	private boolean mLoadData = false;
	/**
	 * Array snapshot of mIntegralStoreSet, rebuilt after every successful page so the adapter can
	 * index rows by position.
	 */
	private HashMap<String, String> mIntegralStoreMap[];
	/**
	 * HashMap equality compares contents, so an item whose six fields all match an earlier one is
	 * stored once, and insertion order keeps the rows in page order.
	 */
	private LinkedHashSet<HashMap<String, String>> mIntegralStoreSet;
	private View vBack;
	
	@Override
	public String getBaseAction()
	{
		return "IntegralStoreActivity";
	}

	@Override
	public void onCreate(Bundle savedInstanceState, String action)
	{
		setContentView(R.layout.activity_integral_store);
	}

	@Override
	public void onDestroy(String action)
	{
		
	}

	@Override
	public void onClick(View v, String action)
	{
		if(v == vBack)
			finish();
	}

	@Override
	public void initView()
	{
		vBack = getTopBackView();
		vBack.setOnClickListener(this);
		setTopTitle("积分商品");
		
		rv = (RecyclerView)findViewById(R.id.rv_integral_store);
		rv.setLayoutManager(new LinearLayoutManager(this));
		rv.setOnScrollStateListener(new RecyclerView.OnScrollStateListener(){

				@Override
				public void onScrollStateChanged(int state)
				{
					
				}

				@Override
				public void onScroll(int first, int last, int count)
				{
					// load the next page when nearing the end of the list
					if(last >= count - 7 && mTotalPage > mNowPage && !mLoadData){
						IntegralStoreAdapter adapter = (IntegralStoreAdapter)rv.getAdapter();
						adapter.setLoading(true);
						getUserPointDetailTask();
					}
				}
			});
		
		mLoading = new Loading(this){

			@Override
			public void onLoad()
			{
				// Resetting to 0 makes the next request ask for page 1, which also rebuilds the
				// set from scratch.
				mNowPage = 0;
				getUserPointDetailTask();
			}
		};
		mLoading.setPadding(App.DensityUtil.dip2px(48), 0);
	}

	@Override
	public void initData()
	{
		mLoading.showLoad();
		getUserPointDetailTask();
	}
	
	public void getUserPointDetailTask(){
		// Cleared again at the end of both onSucceed and onError.
		mLoadData = true;
		mLoadTask = new HttpTask(this){
			@Override
			public void onSucceed(Object msg){
				try
				{
					JSONObject json = new JSONObject(StringUtil.unicode2string((String)msg));
					App.log("积分商品列表信息："+json.toString());
					if(json.get("code").toString().trim().equals("200")){
						// mNowPage still holds the requested page here, so page 1 starts a fresh
						// set; later pages append to the existing one.
						if(mNowPage == 1)
							mIntegralStoreSet = new LinkedHashSet<HashMap<String, String>>();
						JSONArray jsonArray = json.getJSONObject("result").getJSONArray("data");
						for(int i = 0,numi=jsonArray.length();i<numi;i++){
							HashMap<String, String> map = new HashMap<>();
							map.put("id", jsonArray.getJSONObject(i).getString("id"));
							map.put("name", jsonArray.getJSONObject(i).getString("name"));
							map.put("img", jsonArray.getJSONObject(i).getString("img"));
							// Server fields "jifen", "nums" and "sale_count" are stored under the
							// keys the adapter reads.
							map.put("integral", jsonArray.getJSONObject(i).getString("jifen"));
							map.put("conut", jsonArray.getJSONObject(i).getString("nums"));
							map.put("saleCount", jsonArray.getJSONObject(i).getString("sale_count"));
							mIntegralStoreSet.add(map);
						}
						// The array is sized after merging, so it is shorter than the total of all
						// page sizes whenever duplicates were dropped.
						mIntegralStoreMap = new HashMap[mIntegralStoreSet.size()];
						Iterator it = mIntegralStoreSet.iterator();
						int index = 0;
						while (it.hasNext()) {
							mIntegralStoreMap[index++] = (HashMap<String, String>) it.next();
						}
						mTotalPage = json.getJSONObject("result").getInt("totalPage");
						mNowPage = json.getJSONObject("result").getInt("p");
						// The first successful page creates the adapter; later pages only clear
						// the footer spinner, and setLoading also redraws the list with the new
						// array.
						if(rv.getAdapter() == null)
							rv.setAdapter(mIntegralStoreAdapter = new IntegralStoreAdapter());
						else
							mIntegralStoreAdapter.setLoading(false);
						mLoading.hide();
					}else if(mNowPage == 1){
						rv.setAdapter(null);
						mLoading.showEmpty(false);
					}else{
						mNowPage--;
						mIntegralStoreAdapter.setLoading(false);
					}
				}
				catch (Exception e)
				{
					// Uses <= 1 so that a parse failure on the first page shows the error view
					// instead of touching an adapter that may not exist yet.
					if(mNowPage <= 1){
						rv.setAdapter(null);
						mLoading.showError();
					}else{
						mNowPage--;
						mIntegralStoreAdapter.setLoading(false);
					}
					e.printStackTrace();
				}
				mLoadData = false;
			}
			@Override
			public void onError(int error){
				if(mNowPage <= 1){
					mLoading.showError();
				}
				// Decremented for every page, including page 1, which brings the counter back to 0
				// so a retry asks for page 1 again.
				mNowPage--;
				IntegralStoreAdapter adapter = (IntegralStoreAdapter)rv.getAdapter();
				if(adapter != null)
					adapter.setLoading(false);
				IntegralStoreActivity.this.onError(error);
				mLoadData = false;
			}
		};
		JSONObject describe = new JSONObject();
		// Pre-increment: page 1 is requested first because mNowPage starts at 0, and the callbacks
		// above read this incremented value until the server's "p" replaces it.
		mLoadTask.toString(API.GetJfShopList, App.parameterInfo(describe, ++mNowPage), null, "POST", "UTF-8", 0);
	}
	
	public void submitPointOrderTask(String id, String phone){
		HttpTask pointOrderTask = new HttpTask(this){
			@Override
			public void onSucceed(Object msg){
				// Removes the lock overlay shown by the row's online check before the order was
				// sent.
				mLoading.hide();
				try
				{
					JSONObject json = new JSONObject(StringUtil.unicode2string((String)msg));
					App.log("兑换商品信息："+json.toString());
					if(json.get("code").toString().trim().equals("200")){
						Toast.show(App.getContext(), getString(R.string.integral_store_01));
					}else{
						Toast.show(App.getContext(), json.get("msg").toString());
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
			@Override
			public void onError(int error){
				mLoading.hide();
				IntegralStoreActivity.this.onError(error);
			}
		};
		JSONObject describe = new JSONObject();
		// A JSONException here is only printed, and the request is still sent with whatever fields
		// were added.
		try
		{
			describe.put("id", id);
			describe.put("phone", phone);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		} 
		pointOrderTask.toString(API.SubmitPointOrder, App.parameterInfo(describe), null, "POST", "UTF-8", 0);
	}
	
	class IntegralStoreAdapter extends RecyclerAdapter{
		/**
		 * This boolean shadows the activity's Loading object, so code inside the adapter must use
		 * IntegralStoreActivity.this.mLoading to reach the overlay.
		 */
		private boolean mLoading = false;
		@Override
		public int getItemCount(String action){
			// Safe to read only because the adapter is attached after the array is first filled.
			return mIntegralStoreMap.length;
		}

		@Override
		public int getItemViewType(int postion, String action){
			return 0;
		}
		
		@Override
		public android.support.v7.widget.RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType, String action){
			View view = View.inflate(parent.getContext(), R.layout.item_integral_store, null);
			ItemViewHolder itemViewHolder = new ItemViewHolder(view);
			return itemViewHolder;
		}
		
		@Override
		public void onBindViewHolder(final android.support.v7.widget.RecyclerView.ViewHolder holder, final int position, String action){
			if(holder instanceof ItemViewHolder){
				final ItemViewHolder itemHolder = (ItemViewHolder)holder;
				// Recycled holders may arrive with the form open, so each bind collapses it and
				// shows the submit button again.
				itemHolder.llConvert.setVisibility(View.GONE);
				itemHolder.textvName.setText(mIntegralStoreMap[position].get("name"));
				itemHolder.textvIntegral.setText(mIntegralStoreMap[position].get("integral") + " 积分");
				itemHolder.textvConut.setText("数量："+mIntegralStoreMap[position].get("conut"));
				itemHolder.textvSaleCount.setText("已兑："+mIntegralStoreMap[position].get("saleCount"));
				itemHolder.imgvStore.setImageBitmap(mIntegralStoreMap[position].get("img"), -1, App.CacheDir, false, true, true);
				itemHolder.textvSubmit.setVisibility(View.VISIBLE);
				itemHolder.textvSubmit.setOnClickListener(new View.OnClickListener(){
						@Override
						public void onClick(View v)
						{
							// Clears any number typed for another item that used this recycled
							// row.
							itemHolder.etPhone.setText("");
							itemHolder.textvSubmit.setVisibility(View.GONE);
							itemHolder.llConvert.setVisibility(View.VISIBLE);
							itemHolder.etPhone.requestFocus();
						}
					});
				itemHolder.textvCancel.setOnClickListener(new View.OnClickListener(){
						@Override
						public void onClick(View v)
						{
							hideKeyBoard();
							itemHolder.textvSubmit.setVisibility(View.VISIBLE);
							itemHolder.llConvert.setVisibility(View.GONE);
						}
					});
				itemHolder.textvConvert.setOnClickListener(new View.OnClickListener(){
						@Override
						public void onClick(View v)
						{
							final String phone = itemHolder.etPhone.getText().toString();
							// Accepts exactly 11 characters beginning with "1": a 10-character
							// entry, or one starting with "2", shows the phone error toast
							// instead.
							if(phone.length() == 11 && phone.substring(0, 1).equals("1"))
							{
								new OnLineTask(){
									@Override
									public void onStart()
									{
										// The lock stays up through the order request and is
										// hidden by submitPointOrderTask's callbacks, or here if
										// the online check fails.
										IntegralStoreActivity.this.mLoading.showLock();
									}
									@Override
									public void onLine()
									{
										hideKeyBoard();
										itemHolder.textvSubmit.setVisibility(View.VISIBLE);
										itemHolder.llConvert.setVisibility(View.GONE);
										// position is captured by this bind, so the id is taken
										// from whatever array is current when the check finishes.
										submitPointOrderTask(mIntegralStoreMap[position].get("id"), phone);
									}
									@Override
									public void onOffline()
									{
										IntegralStoreActivity.this.mLoading.hide();
									}
									@Override
									public void onError()
									{
										IntegralStoreActivity.this.mLoading.hide();
									}
								}.start(IntegralStoreActivity.this);
							}else{
								Toast.show(App.getContext(), getString(R.string.phone_error));
							}
						}
					});
				// The top spacer is hidden only on the first row.
				if(position==0){
					itemHolder.vTop.setVisibility(View.GONE);
				}else{
					itemHolder.vTop.setVisibility(View.VISIBLE);
				}
				// Only the last row hides its divider and may show the paging spinner, so the
				// spinner sits at the list's end.
				if((position + 1) == mIntegralStoreMap.length){
					((ItemViewHolder)holder).v.setVisibility(View.GONE);
					if(mLoading)
					{
						itemHolder.fvLoading.play(App.LoadingImgId, 0);
						itemHolder.rlLoading.setVisibility(View.VISIBLE);
					}
					else
						itemHolder.rlLoading.setVisibility(View.GONE);
				}else{
					((ItemViewHolder)holder).v.setVisibility(View.VISIBLE);
					itemHolder.rlLoading.setVisibility(View.GONE);
				}
			}
		}
		//加载中
		public void setLoading(boolean loading){
			mLoading = loading;
			// Redraws every row, because the spinner belongs to the last row's binding rather than
			// to a separate footer item.
			notifyDataSetChanged();
		}
		
		public final class ItemViewHolder extends RecyclerViewHolder
		{
			public RelativeLayout rlLoading;
			public FrameView fvLoading;
			public TextView textvName, textvIntegral, textvConut, textvSaleCount, textvSubmit, textvConvert, textvCancel;
			public View vTop, v;
			public ImageView imgvStore;
			public LinearLayout llConvert;
			public EditText etPhone;
			public ItemViewHolder(View v){
				super(v);
				rlLoading = (RelativeLayout)v.findViewById(R.id.rl_loading);
				fvLoading = (FrameView)v.findViewById(R.id.fv_loading);
				textvName = (TextView)v.findViewById(R.id.textv_name);
				textvIntegral = (TextView)v.findViewById(R.id.textv_integral);
				textvConut = (TextView)v.findViewById(R.id.textv_count);
				textvSaleCount = (TextView)v.findViewById(R.id.textv_sale_count);
				textvSubmit = (TextView)v.findViewById(R.id.textv_submit);
				vTop = v.findViewById(R.id.v_top);
				this.v = v.findViewById(R.id.v);
				llConvert = (LinearLayout)v.findViewById(R.id.ll_convert);
				etPhone = (EditText)llConvert.findViewById(R.id.et_phone);
				textvConvert = (TextView)llConvert.findViewById(R.id.textv_convert);
				textvCancel = (TextView)llConvert.findViewById(R.id.textv_cancel);
				imgvStore = (ImageView)v.findViewById(R.id.imgv_store);
			}
		}
	}	
}
