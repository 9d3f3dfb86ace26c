/*
 * Shows a paged list of either order notices or system messages fetched from the server, and lets
 * the user open related screens, accept or reject requests, and delete messages. getListTask posts
 * the next page number, appends the parsed rows to the insertion-ordered set mSet, then copies
 * that set into the array mMap, which the recycler view reads by position. isOrder selects the
 * endpoints, the JSON field names and the row rendering branch; the two modes store different map
 * keys, so rows drawn in one mode expect maps built in that mode. Action requests update the
 * matching map locally through setMessage or a rebuild, so rows redraw without a reload.
 * Broadcasts, pull-to-refresh and the loading view's retry all restart from the first page.
 */
package com.zendarix.yewuzhizhu.android.ui.message;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zendarix.yewuzhizhu.android.API;
import com.zendarix.yewuzhizhu.android.App;
import com.zendarix.yewuzhizhu.android.R;
import com.zendarix.yewuzhizhu.android.config.UserInfo;
import com.zendarix.yewuzhizhu.android.ui.BaseActivity;
import com.zendarix.yewuzhizhu.android.ui.WebActivity;
import com.zendarix.yewuzhizhu.android.ui.auth.GroupEnterpriseAuthActivity;
import com.zendarix.yewuzhizhu.android.ui.auth.MerchantAuthActivity;
import com.zendarix.yewuzhizhu.android.ui.auth.PortraitAuthActivity;
import com.zendarix.yewuzhizhu.android.ui.business.BusinessInfoActivity;
import com.zendarix.yewuzhizhu.android.ui.contacts.NewFriendActivity;
import com.zendarix.yewuzhizhu.android.ui.order.OrderInfoActivity;
import com.zendarix.yewuzhizhu.android.util.AuthTask;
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

import root.Broadcast;
import root.app.Fragment;
import root.task.HttpTask;
import root.view.FrameView;
import root.view.RecyclerView;
import root.view.SwipeRefreshView;

import util.StringUtil;

/* 
 * 消息列表
 */

public class MessageListFargment extends Fragment
{
	private BaseActivity mBaseActivity;
	private Broadcast mBroadcastRefresh;
	private SwipeRefreshUtil mSwipeRefreshUtil;
	private Loading mLoadingList;
	private OnDeleteListener mOnDeleteListener;
	private OnLoadListener mOnLoadListener;
	private HttpTask mHttpTask;
	/**
	 * Drives the spinner in the last row; changing it through setLoading also redraws the list.
	 */
	private boolean isLoading = false;
	/**
	 * True while a list request is in flight, so scroll-triggered paging cannot start a second
	 * one.
	 */
	private boolean isLoadData = false;
	private SwipeRefreshView srv;
	public RecyclerView rv;
	private FrameLayout fl_loading;
	/**
	 * Keeps the server's order; HashMap equality is by content, so two rows with identical keys
	 * and values collapse into one entry.
	 */
	public LinkedHashSet<HashMap<String,String>> mSet;
	/**
	 * Array snapshot of mSet rebuilt after every change; its length is the item count and
	 * positions index into it.
	 */
	public HashMap<String,String>[] mMap;
	public int mTotalPage = 1;
	/**
	 * Incremented just before each list request, so 0 means no page requested yet; a successful
	 * response overwrites it with the server's page number.
	 */
	public int mNowPage = 0;
	public boolean isOrder = false;
	/**
	 * Carries the agree or reject code from agreeAddTime into setMessage, which writes it into an
	 * order row.
	 */
	private String isdeal = "";

	/* 设置资源 */
	@Override
	public int getResource()
	{
		return R.layout.fragment_message_list;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		mBaseActivity = (BaseActivity)getActivity();
		
		// Any of the three listed broadcasts reloads the list from the first page.
		mBroadcastRefresh = new Broadcast(mBaseActivity,new String[]{"Login","Out","SystemMessageRefresh"});
		mBroadcastRefresh.setReceiverListener(App.BroadcastKey, new Broadcast.ReceiverListener() {
			
			@Override
			public void onReceiver(Intent intent, Object key)
			{
				initData();
			}
		});
	}
	
	@Override
	public void onDestroy()
	{
		// Closing the receiver stops later broadcasts from calling initData on a destroyed
		// fragment.
		if(mBroadcastRefresh != null)
			mBroadcastRefresh.close();
		super.onDestroy();
	}

	/* 初始化view */
	@Override
	public void initView(View v)
	{
		srv = (SwipeRefreshView) v.findViewById(R.id.srv);
		rv = (RecyclerView) v.findViewById(R.id.rv);
		fl_loading = (FrameLayout) v.findViewById(R.id.fl_loading);
		
		// Pull-to-refresh resets to 0 so getListTask requests page 1, and page 1 replaces mSet
		// instead of appending to it.
		mSwipeRefreshUtil = new SwipeRefreshUtil(getContext(), srv, rv, false) {
			
			@Override
			public void onRefresh() {
				mNowPage = 0;
				getListTask();
			}
		};
		rv.setLinearLayout();
		rv.setOnScrollListener(new RecyclerView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(int state) {}
			
			@Override
			public void onScroll(int firstVisibleItem, int lastVisibleItem, int totalItemCount) {
				// Prefetches when the last visible row is within seven of the end; with 20 rows
				// this fires once lastVisibleItem reaches 13, but only while pages remain and no
				// request is pending.
				if (lastVisibleItem >= totalItemCount -7) {
					if (mTotalPage > mNowPage && !isLoadData) {
						setLoading(true);
						getListTask();
					}
				}
			}
		});
		rv.setGetItemCount(new RecyclerView.GetItemCount() {
			
			@Override
			public int getItemCount() {
				return mMap != null ? mMap.length : 0;
			}
		});
		rv.setGetView(new RecyclerView.GetView() {
			
			@Override
			public void getView(final Context context, FrameLayout fl_root, final int position) {
				// Each bind inflates a fresh row, so visibility starts from the layout defaults
				// and the branches below change only what they need.
				View v_root = View.inflate(context, R.layout.item_message, null);
				fl_root.addView(v_root);
				
				RelativeLayout rl_root = (RelativeLayout) v_root.findViewById(R.id.rl_root);
				LinearLayout ll_item = (LinearLayout) v_root.findViewById(R.id.ll_item);
				LinearLayout ll_hint = (LinearLayout) v_root.findViewById(R.id.ll_hint);
				LinearLayout ll_dialog = (LinearLayout) v_root.findViewById(R.id.ll_dialog);
				
				ImageView imgv_arrows_right = (ImageView) v_root.findViewById(R.id.imgv_arrows_right);
				TextView textv_time = (TextView) v_root.findViewById(R.id.textv_time);
				TextView textv_desc = (TextView) v_root.findViewById(R.id.textv_desc);
				TextView textv_hint = (TextView) v_root.findViewById(R.id.textv_hint);
				TextView textv_left = (TextView) v_root.findViewById(R.id.textv_left);
				TextView textv_right = (TextView) v_root.findViewById(R.id.textv_right);
				RelativeLayout rl_loading = (RelativeLayout) v_root.findViewById(R.id.rl_loading);
				FrameView fv_loading = (FrameView) v_root.findViewById(R.id.fv_loading);
				
				textv_time.setText(mMap[position].get("time"));
				textv_desc.setText(mMap[position].get("text"));
				ll_item.setOnLongClickListener(new View.OnLongClickListener() {
				
					@Override
					public boolean onLongClick(View v) {
						// Long press asks to delete just this message; "0" is the single-message
						// type, while "1" clears the whole list.
						dialogDeleteMessage(mMap[position].get("id"), "0");
						return true;
					}
				});
				
				if(isOrder) {
					ll_hint.setVisibility(View.VISIBLE);
					textv_hint.setText("查看详情");
					textv_hint.setTextColor(0xFF1882DC);
					
					// Order rows choose a click target by notice type; type "1" opens the business
					// and most other listed types open the order.
					switch (mMap[position].get("type")) {
					case "1":
						ll_item.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								startActivity(new Intent(App.getContext(),BusinessInfoActivity.class).putExtra("Id", mMap[position].get("businessId")));
							}
						});
						break;

					case "2":
					case "3":
					case "4":
					case "5":
					case "6":
					case "10":
					case "11":
					case "12":
					case "13":
					case "14":
					case "15":
					case "16":
					case "17":
					case "19":
					case "20":
						// The user info is reloaded at bind time, so the click handler reads the
						// auth value as it was when the row was drawn.
						UserInfo.read();
						ll_item.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								// An auth value of "2" or "3" opens the order with "0", any other
								// value with "1".
								if (UserInfo.mAuth.equals("2") || UserInfo.mAuth.equals("3")) {
									OrderInfoActivity.start(context,mMap[position].get("orderId"),"0");
								} else {
									OrderInfoActivity.start(context,mMap[position].get("orderId"),"1");
								}
							}
						});
						break;
					
					case "7":
					case "8":
					case "9":
					case "18":
						// An isdeal of "0" swaps the hint for two buttons that call agreeAddTime
						// with "2" for reject and "1" for agree; any other value shows the
						// processed label without an arrow.
						if(mMap[position].get("isdeal").equals("0")) {
							ll_hint.setVisibility(View.GONE);
							ll_dialog.setVisibility(View.VISIBLE);
							textv_left.setText("拒绝");
							textv_left.setOnClickListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									agreeAddTime(mMap[position].get("id"), "2");
								}
							});
							textv_right.setText("同意");
							textv_right.setOnClickListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									agreeAddTime(mMap[position].get("id"), "1");
								}
							});
						} else {
							ll_hint.setVisibility(View.VISIBLE);
							imgv_arrows_right.setVisibility(View.GONE);
							textv_hint.setText("已处理");
							textv_hint.setTextColor(0xFF666666);
							ll_dialog.setVisibility(View.GONE);
						}
						break;

					default:
						break;
					}
				} else {
					// getViewMode decides which parts are visible; the switch after it fills in
					// the hint text and click handlers.
					switch (getViewMode(mMap[position].get("type"),mMap[position].get("finish"),mMap[position].get("state"))) {
					case 1:
						ll_hint.setVisibility(View.VISIBLE);
						break;
						
					case 2:
						ll_hint.setVisibility(View.VISIBLE);
						imgv_arrows_right.setVisibility(View.GONE);
						break;

					case 3:
						
						ll_dialog.setVisibility(View.VISIBLE);
						break;

					case 4:
						rl_root.setVisibility(View.GONE);
						break;

					default:
						break;
					}
					
					// Types with no case here keep the layout's default text and no click handler.
					switch (mMap[position].get("type")) {
					case "1":
					case "2": 
						// A finished message only shows the processed label; an unfinished one
						// with state "2" offers re-authentication through checkMessageTask.
						if(mMap[position].get("finish").equals("1"))
							textv_hint.setText("已处理");
						else {
							if (mMap[position].get("state").equals("2")) {
								textv_hint.setText("重新认证");
								textv_hint.setTextColor(0xFF1882DC);
								ll_item.setOnClickListener(new View.OnClickListener() {
									
									@Override
									public void onClick(View v) {
										checkMessageTask(mMap[position].get("id"),"",mMap[position].get("type"),"0");
									}
								});
							}
						}
						break;
						
					case "3":
						textv_hint.setText("查看我发布的业务");
						textv_hint.setTextColor(0xFF1882DC);
						ll_item.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								mBaseActivity.businessTask("1");
							}
						});
						break;
						
					case "5":
					case "7":
						if(mMap[position].get("finish").equals("1"))
							textv_hint.setText("已处理");
						else {
							// State "0" means still pending, so the buttons call joinTeamTask with
							// "2" to reject or "1" to agree; states "1" and "2" show the matching
							// result label.
							if (mMap[position].get("state").equals("0")) {
								textv_left.setText("拒绝");
								textv_left.setOnClickListener(new View.OnClickListener() {
									
									@Override
									public void onClick(View v) {
										joinTeamTask(mMap[position].get("id"),"2");
									}
								});
								textv_right.setText("同意");
								textv_right.setOnClickListener(new View.OnClickListener() {
									
									@Override
									public void onClick(View v) {
										joinTeamTask(mMap[position].get("id"),"1");
									}
								});
							} else if (mMap[position].get("state").equals("1")) {
								textv_hint.setText("已同意");
							} else if (mMap[position].get("state").equals("2")){
								textv_hint.setText("已拒绝");
							}
						}
						break;
						
					case "9":
						textv_hint.setText("查看详情");
						textv_hint.setTextColor(0xFF1882DC);
						ll_item.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								startActivity(new Intent(App.getContext(),WebActivity.class).putExtra("Url", mMap[position].get("url")));
							}
						});
						break;
						
					case "10":
						textv_hint.setText("查看新的朋友");
						textv_hint.setTextColor(0xFF1882DC);
						ll_item.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								startActivity(new Intent(App.getContext(),NewFriendActivity.class));
							}
						});
						break;
						
					case "11":
						if(mMap[position].get("finish").equals("1"))
							textv_hint.setText("已处理");
						else {
							if (mMap[position].get("state").equals("2")) {
								textv_hint.setText("重新认证");
								textv_hint.setTextColor(0xFF1882DC);
								ll_item.setOnClickListener(new View.OnClickListener() {
									
									@Override
									public void onClick(View v) {
										// Type 11 passes its groupId as tId, which
										// checkMessageTask forwards to the group enterprise
										// screen.
										checkMessageTask(mMap[position].get("id"),mMap[position].get("groupId"),mMap[position].get("type"),"0");
									}
								});
							}
						}
						break;
					}
				}
				
				// The last row gets bottom padding only when no further page is loading; while
				// loading it shows the spinner instead.
				int dp9 = App.DensityUtil.dip2px(9);
				if (position+1 == rv.getAdapter().getItemCount()) {
					if (isLoading) {
						ll_item.setPadding(dp9, 0, dp9, 0);
						fv_loading.play(App.LoadingImgId, -1);
						rl_loading.setVisibility(View.VISIBLE);
					} else {
						ll_item.setPadding(dp9, 0, dp9, dp9);
					}
				} else {
					ll_item.setPadding(dp9, 0, dp9, 0);
				}
			}

			// Returns 1 for hint with arrow, 2 for hint without arrow, 3 for the two-button bar, 4
			// to hide the row, 0 to keep defaults. For example type "5" with state "0" and finish
			// "0" gives 3, while state "1" gives 2; type "4" gives 0 and an unlisted type such as
			// "12" gives 4, hiding the row.
			private int getViewMode(String type,String finish,String state) {
				int mode = 0;
				
				switch (type) {
				case "1":
				case "2":
				case "11":
					if(finish.equals("1"))
						mode = 2;
					else {
						if(state.equals("2"))
							mode = 1;
					}
					break;
					
				case "3":
				case "9":
				case "10":
					mode = 1;
					break;

				case "5":
				case "7":
					if(state.equals("0")) {
						if (finish.equals("1"))
							mode = 2;
						else 
							mode = 3;
					} else {
						mode = 2;
					}
					break;
					
				case "0":
				case "4":
				case "6":
				case "8":
					mode = 0;
					break;
					
				default:
					mode = 4;
					break;
				}
				return mode;
			}
		});
		// The adapter is created only after the count and view callbacks are registered.
		rv.setAdapter();
		// The overlay's retry action reloads from the first page.
		mLoadingList = new Loading(getActivity(),fl_loading) {
			
			@Override
			public void onLoad() {
				initData();
			}
		};
	}

	/* 初始化数据*/
	@Override
	public void initData()
	{
		// Resetting to 0 makes getListTask request page 1, which clears mSet before the new rows
		// are added.
		mLoadingList.showLoad();
		mNowPage = 0;
		getListTask();
	}

	private void setLoading(boolean isLoading) {
		this.isLoading = isLoading;
		rv.getAdapter().notifyDataSetChanged();
	}
	
	/**
	 * Maps are mutated in place and then re-added to a new set, because changing a map's content
	 * changes its hash and would leave it misplaced in the old set. In order mode only isdeal is
	 * written and the finish and state arguments are ignored.
	 */
	private void setMessage(String nId,String finish,String state) {
		LinkedHashSet<HashMap<String,String>> set = new LinkedHashSet<HashMap<String,String>>();
		Iterator<HashMap<String,String>> iterator = mSet.iterator();
		while(iterator.hasNext()) {
			HashMap<String,String> map = iterator.next();
			if(map.get("id").equals(nId)) {
				if(isOrder)
					map.put("isdeal", isdeal);
				else {
					map.put("finish", finish);
					map.put("state", state);
				}
			}
			set.add(map);
		}
		mSet = set;
		// The array is rebuilt from the set in iteration order so positions follow the updated
		// rows.
		mMap = new HashMap[mSet.size()];
		iterator = mSet.iterator();
		int i = 0;
		while(iterator.hasNext()) {
			mMap[i] = iterator.next();
			i++;
		}
		rv.getAdapter().notifyDataSetChanged();
	}
	
	/**
	 * Type "1" asks to clear every message and any other type asks to delete one; the right button
	 * sends the request, and the dialog is hidden by the left button, a touch outside, or a
	 * successful delete.
	 */
	public void dialogDeleteMessage(final String nId,final String type) {
		if(isOrder)
			mBaseActivity.mDialog.setTitle("订单消息");
		else
			mBaseActivity.mDialog.setTitle("系统消息");
		
		if (type.equals("1")) {
			mBaseActivity.mDialog.setClickTitle("取消", "清理");
			if(isOrder)
				mBaseActivity.mDialog.setContent("确定要清理订单消息？");
			else
				mBaseActivity.mDialog.setContent("确定要清理系统消息？");
		} else {
			mBaseActivity.mDialog.setClickTitle("取消", "删除");
			if(isOrder)
				mBaseActivity.mDialog.setContent("确定要删除该条订单消息？");
			else
				mBaseActivity.mDialog.setContent("确定要删除该条系统消息？");
		}
		mBaseActivity.mDialog.setTouchHide(true);
		
		mBaseActivity.mDialog.setClickLeftOrRightListener(new Dialog.OnClickLeftOrRightListener() {
			
			@Override
			public void onClickRight() {
				deleteMessageTask(nId,type);
			}
			
			@Override
			public void onClickLeft() {
				mBaseActivity.mDialog.hide();
			}
		});
		mBaseActivity.mDialog.show();
	}
	
	/**
	 * Offers the portrait authentication screen when joinTeamTask finds the user's auth state
	 * unsuitable.
	 */
	private void dialogAuth() {
		mBaseActivity.mDialog.setTitle("实名认证");
		mBaseActivity.mDialog.setContent(getString(R.string.portrait_auth_dialog_01));
		mBaseActivity.mDialog.setClickTitle("取消", "认证");
		mBaseActivity.mDialog.setTouchHide(true);
		
		mBaseActivity.mDialog.setClickLeftOrRightListener(new Dialog.OnClickLeftOrRightListener(){

			@Override
			public void onClickRight() {
				startActivity(new Intent(App.getContext(), PortraitAuthActivity.class));
				mBaseActivity.mDialog.hide();
			}

			@Override
			public void onClickLeft() {
				mBaseActivity.mDialog.hide();
			}
			
		});
		mBaseActivity.mDialog.show();
	}
	
	/**
	 * Posts the message id to the check endpoint; on code 200 it opens the authentication screen
	 * that matches the type, otherwise it marks the row finished with state "1" and shows the
	 * server message.
	 */
	private void checkMessageTask(final String nId,final String tId,final String type,String state)
	{
		HttpTask mHttpTask = new HttpTask(mBaseActivity, new HttpTask.OnHttpTaskListener() {
			
			@Override
			public void onSucceed(Object json)
			{
				mBaseActivity.mLoading.hide();
				try
				{
					JSONObject jo = new JSONObject(StringUtil.unicode2string((String)json));
					App.log("系统消息检测信息：" + jo.toString());
					if(jo.get("code").toString().trim().equals("200"))
					{
						switch (type) {
						case "1":
							startActivity(new Intent(App.getContext(), PortraitAuthActivity.class));
							break;
						case "2":
							startActivity(new Intent(App.getContext(), MerchantAuthActivity.class).putExtra("SystemMsg", ""));
							break;
						case "11":
							startActivity(new Intent(App.getContext(), GroupEnterpriseAuthActivity.class).putExtra("Tid", tId));
							break;

						default:
							break;
						}
					}
					else
					{
						setMessage(nId,"1","1");
						Toast.show(App.getContext(), jo.get("msg").toString());
					}
						
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
			
			@Override
			public void onError(int code)
			{
				mBaseActivity.mLoading.hide();
				mBaseActivity.onError(code);
			}
		});
		
		final JSONObject data = new JSONObject();
		try {
			data.put("nid", nId);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// The lock overlay appears before the request and is hidden on offline or error here, or
		// by the HTTP callbacks once the request completes.
		new OnLineTask() {
			
			@Override
			public void onStart() {
				mBaseActivity.mLoading.showLock();
			}
			
			@Override
			public void onOffline() {
				mBaseActivity.mLoading.hide();
			}
			
			@Override
			public void onError() {
				mBaseActivity.mLoading.hide();
			}
			
			@Override
			public void onLine() {
				mHttpTask.toString(API.SubmitCheck, App.parameterInfo(data),"POST","UTF-8");
			}
		}.start(mBaseActivity);
	}
	
	/**
	 * Order mode sends the id as "id" to the order endpoint, system mode sends it as "nid" to the
	 * system endpoint; type distinguishes a single delete from clearing all.
	 */
	private void deleteMessageTask(final String nId,final String type)
	{
		HttpTask mHttpTask = new HttpTask(mBaseActivity, new HttpTask.OnHttpTaskListener() {
			
			@Override
			public void onSucceed(Object json)
			{
				mBaseActivity.mLoading.hide();
				try
				{
					JSONObject jo = new JSONObject(StringUtil.unicode2string((String)json));
					App.log("删除信息："+jo.toString());
					if(jo.get("code").toString().trim().equals("200"))
					{
						// Clearing everything reloads from the server instead of editing the local
						// set.
						if (type.equals("1")) {
							initData();
							mBaseActivity.mDialog.hide();
						} else {
							// Keeps every row except the deleted id and rebuilds the array from
							// what remains.
							LinkedHashSet<HashMap<String,String>> set = new LinkedHashSet<HashMap<String,String>>();
							Iterator<HashMap<String,String>> iterator = mSet.iterator();
							while(iterator.hasNext()) {
								HashMap<String,String> map = iterator.next();
								if(!map.get("id").equals(nId)) {
									set.add(map);
								}
							}
							mSet = set;
							mMap = new HashMap[mSet.size()];
							iterator = mSet.iterator();
							int i = 0;
							while(iterator.hasNext()) {
								mMap[i] = iterator.next();
								i++;
							}
							
							// With the page reset to 0, the next scroll-triggered load requests
							// page 1 and replaces the list; an emptied list reloads at once so the
							// empty or next rows appear.
							mNowPage = 0;
							if(i != 0)
								rv.getAdapter().notifyDataSetChanged();
							else
								initData();
							
							// Listeners hear only about single deletions, not about clearing all.
							if(mOnDeleteListener != null)
								mOnDeleteListener.OnDelete();
							
							mBaseActivity.mDialog.hide();
						}
					}
					else
					{
						Toast.show(App.getContext(), jo.get("msg").toString());
					}	
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
			
			@Override
			public void onError(int code)
			{
				mBaseActivity.mLoading.hide();
				mBaseActivity.onError(code);
			}
		});
		
		JSONObject data = new JSONObject();
		try {
			if (isOrder)
				data.put("id", nId);
			else 
				data.put("nid", nId);
			data.put("type", type);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		final JSONObject info = data;
		new OnLineTask() {
			
			@Override
			public void onStart() {
				mBaseActivity.mLoading.showLock();
			}
			
			@Override
			public void onOffline() {
				mBaseActivity.mLoading.hide();
			}
			
			@Override
			public void onError() {
				mBaseActivity.mLoading.hide();
			}
			
			@Override
			public void onLine() {
				if (isOrder)
					mHttpTask.toString(API.DelOrderInfos, App.parameterInfo(info),"POST","UTF-8");
				else
					mHttpTask.toString(API.DelSysInfo, App.parameterInfo(info),"POST","UTF-8");
			}
		}.start(mBaseActivity);
	}
	
	/** 同意或拒绝延长时间 */
	private void agreeAddTime(final String id,final String type)
	{
		// Posts the notice id and the agree or reject code; on code 200 the code is stored in
		// isdeal and setMessage writes it into the order row, which then draws as processed
		// because it is no longer "0".
		HttpTask mHttpTask = new HttpTask(mBaseActivity, new HttpTask.OnHttpTaskListener() {
			
			@Override
			public void onSucceed(Object json)
			{
				mBaseActivity.mLoading.hide();
				
				try
				{
					JSONObject jo = new JSONObject(StringUtil.unicode2string((String)json));
					App.log("延长时间："+jo.toString());
					if(jo.get("code").toString().trim().equals("200"))
					{
						isdeal = type;
						setMessage(id, "0", "0");
						Toast.show(App.getContext(), jo.get("msg").toString());
					}
					else
					{
						Toast.show(App.getContext(), jo.get("msg").toString());
					}	
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
			
			@Override
			public void onError(int code)
			{
				mBaseActivity.mLoading.hide();
				mBaseActivity.onError(code);
			}
		});
		
		JSONObject data = new JSONObject();
		try {
			data.put("id", id);
			data.put("type",type);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		final JSONObject info = data;
		new OnLineTask() {
			
			@Override
			public void onStart() {
				mBaseActivity.mLoading.showLock();
			}
			
			@Override
			public void onOffline() {
				mBaseActivity.mLoading.hide();
			}
			
			@Override
			public void onError() {
				mBaseActivity.mLoading.hide();
			}
			
			@Override
			public void onLine() {
				mHttpTask.toString(API.AgreeOvertime, App.parameterInfo(info),"POST","UTF-8");
			}
		}.start(mBaseActivity);
	}
	
	/**
	 * Posts the agree code for a team invitation. On code 200 the row's state becomes that code,
	 * so it redraws as agreed or rejected; code 1038 marks the row finished instead; other codes
	 * only show the server message.
	 */
	private void joinTeamTask(final String nId,final String agree)
	{
		HttpTask mHttpTask = new HttpTask(mBaseActivity, new HttpTask.OnHttpTaskListener() {
			
			@Override
			public void onSucceed(Object json)
			{
				mBaseActivity.mLoading.hide();
				
				try
				{
					JSONObject jo = new JSONObject(StringUtil.unicode2string((String)json));
					
					App.log("团队邀请信息："+jo.toString());
					if(jo.get("code").toString().trim().equals("200"))
					{
						setMessage(nId, "0", agree);
					}
					else
					{
						if(jo.get("code").toString().trim().equals("1038"))
							setMessage(nId, "1", "0");
						else 
							Toast.show(App.getContext(), jo.get("msg").toString());
					}	
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
			
			@Override
			public void onError(int code)
			{
				mBaseActivity.mLoading.hide();
				mBaseActivity.onError(code);
			}
		});
		
		JSONObject data = new JSONObject();
		try {
			data.put("nid", nId);
			data.put("agree", agree);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// The request is sent only when the auth state is "1"; "4", "2" or "3" show a toast, and
		// any other state opens the authentication prompt.
		new AuthTask() {
			
			@Override
			public void onStart() {
				mBaseActivity.mLoading.showLock();
			}
			
			@Override
			public void onOffline() {
				mBaseActivity.mLoading.hide();
			}
			
			@Override
			public void onError() {
				mBaseActivity.mLoading.hide();
			}
			
			@Override
			public void onAuth(String authState,String up,String merchantState,String teamState) {
				if (authState.equals("1")) {
					mHttpTask.toString(API.AgreeJoinTeam, App.parameterInfo(data),null,"POST","UTF-8",0);
				} else if (authState.equals("4")) {
					Toast.show(App.getContext(), getString(R.string.auth_audit));
					mBaseActivity.mLoading.hide();
				} else if (authState.equals("2") || authState.equals("3")) {
					Toast.show(App.getContext(), getString(R.string.merchant_error_03));
					mBaseActivity.mLoading.hide();
				} else {
					mBaseActivity.mLoading.hide();
					dialogAuth();
				}
			}
		}.start(mBaseActivity);
	}
	
	/**
	 * Stops any earlier list request so only the newest response updates the list, and sets
	 * isLoadData to block duplicate paging.
	 */
	private void getListTask()
	{
		isLoadData = true;
		if (mHttpTask != null) {
			mHttpTask.stop();
		}
		mHttpTask = new HttpTask(mBaseActivity, new HttpTask.OnHttpTaskListener() {
			
			@Override
			public void onSucceed(Object json)
			{
				mLoadingList.hide();
				isLoadData = false;
				mSwipeRefreshUtil.recycle();
				setLoading(false);
				
				try
				{
					JSONObject jo = new JSONObject(StringUtil.unicode2string((String)json));
					App.log("消息列表："+jo.toString());
					if(jo.get("code").toString().trim().equals("200"))
					{
						// mNowPage here is the page just requested, since it was incremented
						// before sending; a refresh goes 0 to 1 and so starts a new set.
						if (mNowPage == 1) {
							mSet = new LinkedHashSet<HashMap<String, String>>();
						}
					
						JSONArray array = jo.getJSONObject("result").getJSONArray("data");
						int length = array.length();
						for (int i = 0; i < length; i++) {
							HashMap<String,String> hm = new HashMap<>();
							
							if(isOrder) {
								hm.put("id", array.getJSONObject(i).getString("notice_id"));
								hm.put("orderId", array.getJSONObject(i).getString("order_id"));
								hm.put("businessId", array.getJSONObject(i).getString("pro_id"));
								hm.put("text", array.getJSONObject(i).getString("notice_body"));
								hm.put("type", array.getJSONObject(i).getString("notice_type"));
								hm.put("time", array.getJSONObject(i).getString("notice_time"));
								hm.put("isdeal", array.getJSONObject(i).getString("notice_isdeal"));
							} else {
								hm.put("id", array.getJSONObject(i).getString("n_id"));
								hm.put("groupId", array.getJSONObject(i).getString("n_team_id"));
								hm.put("read", array.getJSONObject(i).getString("n_isread"));
								hm.put("state", array.getJSONObject(i).getString("n_state"));
								hm.put("type", array.getJSONObject(i).getString("n_type"));
								hm.put("finish", array.getJSONObject(i).getString("n_isdeal"));
								hm.put("text", array.getJSONObject(i).getString("n_body"));
								hm.put("url", array.getJSONObject(i).getString("n_url"));
								hm.put("time", array.getJSONObject(i).getString("n_addtime"));
							}

							mSet.add(hm);
						}
					
						mMap = new HashMap[mSet.size()];
						Iterator<HashMap<String,String>> iterator = mSet.iterator();
						int i = 0;
						while(iterator.hasNext()) {
							mMap[i] = iterator.next();
							i++;
						}
					
						// The server's total and current page replace the local values that gate
						// further paging.
						mTotalPage = jo.getJSONObject("result").getInt("totalPage");
						mNowPage = jo.getJSONObject("result").getInt("p");
					
						rv.getAdapter().notifyDataSetChanged();
						
						if(mOnLoadListener != null)
							mOnLoadListener.OnLoad(true);
					}
					else if (mNowPage == 1)
					{
						mLoadingList.showEmpty(true);
						
						if(mOnLoadListener != null)
							mOnLoadListener.OnLoad(false);
					}
					else
					{
						mNowPage--;
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
					mLoadingList.showError();
					if(mOnLoadListener != null)
						mOnLoadListener.OnLoad(false);
				}
			}
			
			@Override
			public void onError(int code)
			{
				mLoadingList.hide();
				isLoadData = false;
				mSwipeRefreshUtil.recycle();
				setLoading(false);
				mBaseActivity.onError(code);
				
				// The error view appears only for page 1, but the counter always steps back; a
				// failed page 3 request returns it to 2, so the next scroll asks for page 3 again.
				if (mNowPage == 1) {
					mLoadingList.showError();
					if(mOnLoadListener != null)
						mOnLoadListener.OnLoad(false);
				}
				mNowPage--;
			}
		});
		
		// The page number is incremented inside the call, so the request carries the new value.
		if(isOrder)
			mHttpTask.toString(API.OrderNotices, App.parameterInfo(new JSONObject(), ++mNowPage),"POST","UTF-8");
		else
			mHttpTask.toString(API.SysInfosList, App.parameterInfo(new JSONObject(), ++mNowPage),"POST","UTF-8");
	}
	
	public void setOnLoadListener(OnLoadListener l) {
		mOnLoadListener = l;
	}
	public void setOnDeleteListener(OnDeleteListener l) {
		mOnDeleteListener = l;
	}
	
	/**
	 * OnLoad gets true after a page is parsed and false on an empty first page, a parse failure or
	 * a first-page error.
	 */
	public interface OnLoadListener {
		void OnLoad(boolean success);
	}
	public interface OnDeleteListener {
		void OnDelete();
	}
	
}
