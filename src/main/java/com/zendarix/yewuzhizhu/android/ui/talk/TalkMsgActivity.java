/*
 * Shows a paged list of talk notices and lets the user delete one notice or clear them all. Each
 * fetch posts the next page number to the notice-list API. Rows are parsed into string maps,
 * gathered in an insertion-ordered set, then copied into an array that the inner adapter reads by
 * position. Pull-to-refresh, the loading view's retry and initData restart at page 1, while
 * scrolling near the end asks for the following page. Deletes go through a confirmation dialog
 * before the request is sent.
 */
package com.zendarix.yewuzhizhu.android.ui.talk;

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
import com.zendarix.yewuzhizhu.android.util.Dialog;
import com.zendarix.yewuzhizhu.android.util.Loading;
import com.zendarix.yewuzhizhu.android.util.OnLineTask;
import com.zendarix.yewuzhizhu.android.util.SwipeRefreshUtil;
import com.zendarix.yewuzhizhu.android.util.Toast;

import java.util.HashMap;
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

public class TalkMsgActivity extends BaseActivity {
	private View vBack;
	private TextView textvTopSubmit;
	
	private SwipeRefreshView srv;
	private RecyclerView rv;
	private SwipeRefreshUtil mSwipeRefreshUtil;
	private HttpTask mLoadTask;
	/**
	 * Starts at 1 against mNowPage 0, so the scroll check can pass before any response has set the
	 * server's total.
	 */
	private int mTotalPage = 1;
	/**
	 * Holds the last page asked for. getTalkMsgListTask pre-increments it when sending, so during
	 * a response it is the requested page; error paths step it back so that page is asked for
	 * again.
	 */
	private int mNowPage = 0;
	/**
	 * HashMap equality compares contents, so a row identical in every field to one already held is
	 * dropped rather than added twice.
	 */
	private LinkedHashSet<HashMap<String, String>> mTalkMsgSet;
	/**
	 * Array snapshot of mTalkMsgSet in iteration order that the adapter indexes into; it must be
	 * rebuilt after every change to the set.
	 */
	private HashMap<String, String>[] mTalkMsgMap;
	/**
	 * Set while a page request is pending and cleared at the end of both callbacks; the scroll
	 * listener checks it so a second page load does not start meanwhile.
	 */
	private boolean mLoadData = false;
	
	@Override
	public String getBaseAction() {
		return "TalkMsgActivity";
	}

	@Override
	public void onCreate(Bundle savedInstanceState, String TAG) {
		setContentView(R.layout.activity_talk_msg);
	}

	@Override
	public void onDestroy(String TAG) {
		
	}

	@Override
	public void onClick(View v, String TAG) {
		if (v == vBack) {
			finish();
		} else if (v == textvTopSubmit) {
			// Id "0" with type "1" is the clear-all request; single deletions pass the row id with
			// an empty type.
			initDelNoticeInfo("0", "1");
		}
	}

	@Override
	public void initView() {
		vBack = getTopBackView();
		vBack.setOnClickListener(this);
		
		textvTopSubmit = (TextView) getTopSubmitView("清理通知");
		textvTopSubmit.setOnClickListener(this);
		setTopTitle("动态通知");
		
		srv = (SwipeRefreshView) findViewById(R.id.srv);
		rv = (RecyclerView) findViewById(R.id.rv);
		
		mSwipeRefreshUtil = new SwipeRefreshUtil(TalkMsgActivity.this, srv, rv, true) {
			@Override
			public void onRefresh() {
				// Stops any running fetch before the reset and drops the footer spinner it may
				// have shown.
				if (mLoadTask != null) {
					mLoadTask.stop();
					if (rv.getAdapter() != null) {
						((TalkMsgAdapter) rv.getAdapter()).setLoading(false);
					}
				}
				
				mNowPage = 0;
				getTalkMsgListTask();
			}
		};
		rv.setLayoutManager(new LinearLayoutManager(this));
		rv.setOnScrollStateListener(new RecyclerView.OnScrollStateListener() {
			@Override
			public void onScroll(int firstVisibleItem, int lastVisibleItem, int totalItemCount) {
				// near the end of the list: fetch the next page
				if (lastVisibleItem >= totalItemCount - 7 && mTotalPage > mNowPage && !mLoadData) {
					((TalkMsgAdapter) rv.getAdapter()).setLoading(true);
					// The threshold is seven rows: with 20 rows loaded, reaching last visible
					// index 13 triggers this, provided more pages remain and no load is pending.
					getTalkMsgListTask();
				}
			}

			@Override
			public void onScrollStateChanged(int newState) {
			}
		});
		mLoading = new Loading(TalkMsgActivity.this) {
			@Override
			public void onLoad() {
				mNowPage = 0;
				getTalkMsgListTask();
			}
		};
		mLoading.setPadding(App.DensityUtil.dip2px(48.0F), 0);
	}

	@Override
	public void initData() {
		mLoading.showLoad();
		mNowPage = 0;
		getTalkMsgListTask();
	}
	
	private void getTalkMsgListTask() {
		mLoadData = true;
		
		mLoadTask = new HttpTask(TalkMsgActivity.this) {
			@Override
			public void onSucceed(Object result) {
				try {
					JSONObject o = new JSONObject(StringUtil.unicode2string((String) result));
					App.log("动态通知信息：" + o.toString());
					
					if (o.get("code").toString().trim().equals("200")) {
						// mNowPage is still the requested page here, so a page-1 response starts a
						// fresh set and discards rows kept from before a refresh.
						if (mNowPage == 1) {
							mTalkMsgSet = new LinkedHashSet<>();
						}
						JSONArray arr = o.getJSONObject("result").getJSONArray("data");
						final int LENGTH = arr.length();
						for (int i=0; i<LENGTH; i++) {
							HashMap<String, String> map = new HashMap<>();
							map.put("id", arr.getJSONObject(i).getString("tn_id"));
							map.put("uid", arr.getJSONObject(i).getString("tn_uid"));
							map.put("talkId", arr.getJSONObject(i).getString("tn_talk_id"));
							map.put("img", arr.getJSONObject(i).getString("member_avatar"));
							map.put("name", arr.getJSONObject(i).getString("member_truename"));
							map.put("time", arr.getJSONObject(i).getString("tn_addtime"));
							map.put("typeText", arr.getJSONObject(i).getString("tn_content"));
							map.put("type", arr.getJSONObject(i).getString("tn_type"));
							map.put("descImg", arr.getJSONObject(i).getString("talk_imgs"));
							map.put("desc", arr.getJSONObject(i).getString("talk_content"));
							
							mTalkMsgSet.add(map);
						}
						
						mTalkMsgMap = new HashMap[mTalkMsgSet.size()];
						int count = 0;
						for (final HashMap<String, String> MAP: mTalkMsgSet) {
							mTalkMsgMap[count] = MAP;
							count++;
						}

						// The server's total and current page replace the local values, so the
						// next scroll check uses what the server reported.
						mTotalPage = o.getJSONObject("result").getInt("totalPage");
						mNowPage = o.getJSONObject("result").getInt("p");

						// The first successful load installs the adapter; later loads clear the
						// footer spinner and call recycle on the refresh helper.
						if (rv.getAdapter() == null) {
							rv.setAdapter(new TalkMsgAdapter());
						} else {
							((TalkMsgAdapter) rv.getAdapter()).setLoading(false);
							mSwipeRefreshUtil.recycle();
						}
						// The clear button is shown only while there is at least one row.
						if (mTalkMsgSet.size() == 0) {
							textvTopSubmit.setVisibility(View.GONE);
						} else {
							textvTopSubmit.setVisibility(View.VISIBLE);
						}
						
						mLoading.hide();
					} else {
						// A non-200 code on the first page shows the empty state. On later pages
						// the rows already shown are kept and the counter steps back so that page
						// is asked for again.
						if (mNowPage == 1) {
							textvTopSubmit.setVisibility(View.GONE);
							rv.setAdapter(null);
							mLoading.showEmpty(true);
						} else {
							mNowPage--;
						}
						if (rv.getAdapter() != null) {
							((TalkMsgAdapter) rv.getAdapter()).setLoading(false);
						}
						mSwipeRefreshUtil.recycle();
					}
				} catch (Exception e) {
					textvTopSubmit.setVisibility(View.GONE);
					rv.setAdapter(null);
					mLoading.showError();
					e.printStackTrace();
				}
				
				mLoadData = false;
			}

			@Override
			public void onError(int error) {
				// Only a failed first page hides the clear button and shows the error view.
				// mNowPage steps back in every case, so a failed page 3 leaves it at 2 and the
				// next scroll asks for 3 again.
				if (mNowPage <= 1) {
					textvTopSubmit.setVisibility(View.GONE);
					mLoading.showError();
				}
				mSwipeRefreshUtil.recycle();
				mNowPage--;
				if (rv.getAdapter() != null) {
					((TalkMsgAdapter) rv.getAdapter()).setLoading(false);
				}
				TalkMsgActivity.this.onError(error);
				
				mLoadData = false;
			}
			
		};
		// The pre-increment both sends and records the new page, e.g. 0 becomes 1 on the first
		// load.
		mLoadTask.toString(API.TalkNoticeList, App.parameterInfo(new JSONObject(), ++mNowPage), null, "POST", "UTF-8", 0);
	}
	
	/**
	 * Sends the delete for one notice (empty TYPE) or all notices (TYPE "1") and updates the list
	 * on success; the parameters are final so the anonymous callbacks can read them.
	 */
	private void delTalkMsglistTask(final String ID, final String TYPE) {
		final HttpTask TASK = new HttpTask(TalkMsgActivity.this) {
			@Override
			public void onSucceed(Object result) {
				mLoading.hide();
				try {
					JSONObject o = new JSONObject(StringUtil.unicode2string((String) result));
					App.log("删除动态通知信息：" + o.toString());
					
					if (o.get("code").toString().trim().equals("200")) {
						// Clearing everything simply reloads from page 1.
						if (TYPE.equals("1")) {
							initData();
							mDialog.hide();
						} else {
							// A single deletion filters out the row with the matching id locally
							// instead of refetching, then rebuilds the array the adapter reads.
							LinkedHashSet<HashMap<String, String>> talkSet = new LinkedHashSet<>();
							for (final HashMap<String, String> MAP: mTalkMsgSet) {
								if (!MAP.get("id").equals(ID)) {
									talkSet.add(MAP);
								}
							}
							mTalkMsgSet = talkSet;
							
							mTalkMsgMap = new HashMap[mTalkMsgSet.size()];
							int count = 0;
							for (final HashMap<String, String> MAP: mTalkMsgSet) {
								mTalkMsgMap[count] = MAP;
								count++;
							}
							
							// With the counter at 0, the next fetch asks for page 1, whose
							// response rebuilds the set. If no rows remain, initData reloads with
							// the loading view.
							mNowPage = 0;
							if (count != 0) {
								rv.getAdapter().notifyDataSetChanged();
							} else {
								initData();
							}
							mDialog.hide();
						}
					} else {
						// On a non-200 code the dialog stays open and the server's msg is shown as
						// a toast.
						Toast.show(App.getContext(), o.get("msg").toString());
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onError(int error) {
				mLoading.hide();
				TalkMsgActivity.this.onError(error);
			}
		};
		final JSONObject INFO = new JSONObject();
		try {
			INFO.put("id", ID);
			INFO.put("type", TYPE);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The request is sent only from onLine; onStart shows the locking loader and each other
		// outcome hides it.
		new OnLineTask() {
			@Override
			public void onStart() {
				mLoading.showLock();
			}
			
			@Override
			public void onLine() {
				TASK.toString(API.DelNoticeInfo, App.parameterInfo(INFO), null, "POST", "UTF-8", 0);
			}
			
			@Override
			public void onOffline() {
				mLoading.hide();
			}
			
			@Override
			public void onError() {
				mLoading.hide();
			}
		}.start(this);
	}
	
	/**
	 * Fills and shows the shared confirmation dialog, using clear-all wording for TYPE "1" and
	 * single-delete wording otherwise. Only the right button runs the delete, with the ID and TYPE
	 * captured here.
	 */
	private void initDelNoticeInfo(final String ID, final String TYPE) {
		mDialog.setTitle("动态通知");
		if (TYPE.equals("1")) {
			mDialog.setContent("确定要清理动态通知？");
			mDialog.setClickTitle("取消", "清理");
		} else {
			mDialog.setContent("确定要删除该条动态通知？");
			mDialog.setClickTitle("取消", "删除");
		}
		mDialog.setTouchHide(true);
		mDialog.setClickLeftOrRightListener(new Dialog.OnClickLeftOrRightListener() {
			@Override
			public void onClickLeft() {
				mDialog.hide();
			}
			
			@Override
			public void onClickRight() {
				delTalkMsglistTask(ID, TYPE);
			}
		});
		mDialog.show();
	}

	/**
	 * Reads rows straight from mTalkMsgMap, so it is attached only after that array has been
	 * built.
	 */
	class TalkMsgAdapter extends RecyclerAdapter {
		/**
		 * Shown only on the last row, as a footer spinner while the next page loads.
		 */
		private boolean mLoading = false;
		
		@Override
		public android.support.v7.widget.RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType, String TAG) {
			View v = View.inflate(parent.getContext(), R.layout.item_talk_msg, null);
			return new ItemViewHolder(v);
		}

		@Override
		public void onBindViewHolder(android.support.v7.widget.RecyclerView.ViewHolder holder, final int position, String TAG) {
			if (holder instanceof ItemViewHolder) {
				ItemViewHolder ivh = (ItemViewHolder) holder;
				ivh.textvName.setText(mTalkMsgMap[position].get("name"));
				ivh.textvType.setText(mTalkMsgMap[position].get("typeText"));
				ivh.textvTime.setText(mTalkMsgMap[position].get("time"));
				
				ivh.imgvPortrait.setRound(true, App.DensityUtil.dip2px(40.0F));
				// A fixed suffix is appended to the avatar URL before the image is loaded.
				ivh.imgvPortrait.setImageBitmap(mTalkMsgMap[position].get("img").concat("@2o_0l_120w_80q"), R.drawable.portrait, App.CacheDir, true, true, true);
				// Notices without a talk image show the talk text instead; each branch makes
				// exactly one of the two views visible.
				if (mTalkMsgMap[position].get("descImg").equals("")) {
					ivh.textvDesc.setText(mTalkMsgMap[position].get("desc"));
					ivh.textvDesc.setVisibility(View.VISIBLE);
					
					ivh.imgvDesc.setVisibility(View.GONE);
				} else {
					ivh.imgvDesc.setImageBitmap(mTalkMsgMap[position].get("descImg"), R.drawable.portrait, App.CacheDir, true, true, true);
					
					ivh.textvDesc.setVisibility(View.GONE);
					
					ivh.imgvDesc.setVisibility(View.VISIBLE);
				}
				
				// Returning true consumes the long press, so the row's click listener does not
				// also open the detail screen.
				ivh.llItem.setOnLongClickListener(new View.OnLongClickListener() {
					@Override
					public boolean onLongClick(View p1) {
						rv.cancel();
						srv.cancel();
						initDelNoticeInfo(mTalkMsgMap[position].get("id"), "");
						return true;
					}
				});
				ivh.llItem.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View p1) {
						startActivity(new Intent(App.getContext(), TalkInfoActivity.class).putExtra("Id", mTalkMsgMap[position].get("talkId")));
					}
				});
				
				// Only the first row shows the vTop view.
				if (position == 0) {
					ivh.vTop.setVisibility(View.VISIBLE);
				} else {
					ivh.vTop.setVisibility(View.GONE);
				}
				
				// Only the last row can show the footer spinner, e.g. position 9 when there are 10
				// rows.
				if (position + 1 == mTalkMsgMap.length) {
					if (mLoading) {
						ivh.fvLoading.play(App.LoadingImgId, 0);
						ivh.rlLoading.setVisibility(View.VISIBLE);
					} else {
						ivh.rlLoading.setVisibility(View.GONE);
					}
				} else {
					ivh.rlLoading.setVisibility(View.GONE);
				}
			}
		}

		@Override
		public int getItemCount(String TAG) {
			return mTalkMsgMap.length;
		}
		
		@Override
		public int getItemViewType(int i, String TAG) {
			return 0;
		}
		
		public final class ItemViewHolder extends RecyclerViewHolder {
			public RelativeLayout rlLoading;
			public FrameView fvLoading;
			public LinearLayout llItem;
			public TextView textvName;
			public TextView textvDesc;
			public TextView textvType;
			public TextView textvTime;
			public ImageView imgvDesc;
			public ImageView imgvPortrait;
			public View vTop;
			public View v;

			public ItemViewHolder(View view) {
				super(view);

				rlLoading = (RelativeLayout) view.findViewById(R.id.rl_loading);
				fvLoading = (FrameView) view.findViewById(R.id.fv_loading);
				llItem = (LinearLayout) view.findViewById(R.id.ll_item);
				textvName = (TextView) view.findViewById(R.id.textv_name);
				textvDesc = (TextView) view.findViewById(R.id.textv_desc);
				textvType = (TextView) view.findViewById(R.id.textv_type);
				textvTime = (TextView) view.findViewById(R.id.textv_time);
				imgvDesc = (ImageView) view.findViewById(R.id.imgv_desc);
				imgvPortrait = (ImageView) view.findViewById(R.id.imgv_portrait);
				vTop = view.findViewById(R.id.v_top);
				v = view.findViewById(R.id.v);
			}
		}
		
		/**
		 * Rebinds every row so the last one picks up the new spinner state.
		 */
		public void setLoading(boolean isloading) {
			mLoading = isloading;
			notifyDataSetChanged();
		}
	}
}
