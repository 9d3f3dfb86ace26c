/*
 * Shows a paged list of friend requests, under a header row that opens the system contact picker.
 * getNewFriendListTask posts the next page number, parses the rows into mNewFriendSet and copies
 * them into the mNewFriendMap array, which NewFriendAdapter reads by position. Pull-to-refresh,
 * the Loading retry, the first load and scrolling near the end all go through that one method.
 * Accepting or deleting a request posts its id and then rebuilds both collections from the set.
 * Picking a contact posts its first phone number, and the reply code decides whether the list
 * reloads or an SMS invitation is offered. mNowPage, mTotalPage and mLoadData are shared by all
 * these callbacks and keep the paging in step.
 */
package com.zendarix.yewuzhizhu.android.ui.contacts;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.content.CursorLoader;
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
import com.zendarix.yewuzhizhu.android.ui.merchant.MerchantInfoActivity;
import com.zendarix.yewuzhizhu.android.ui.salesman.SalesmanInfoActivity;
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

public class NewFriendActivity extends BaseActivity {
	/**
	 * Array copy of mNewFriendSet, rebuilt after every change. The adapter reads row n from index
	 * n-1, and the field stays null until the first page parses.
	 */
	private HashMap<String, String>[] mNewFriendMap;
	/**
	 * Keeps rows in arrival order. HashMap equality is content-based, so two rows with identical
	 * fields would be stored once.
	 */
	private LinkedHashSet<HashMap<String,String>> mNewFriendSet;
	private SwipeRefreshView srv;
	private RecyclerView rv;
	private View vBack;
	/**
	 * Page count reported by the server. It starts at 1 so that scrolling can request more before
	 * any reply arrives.
	 */
	private int mTotalPage = 1;
	/**
	 * Page most recently requested or confirmed. getNewFriendListTask pre-increments it, so 0
	 * means the next request asks for page 1.
	 */
	private int mNowPage = 0;
	private HttpTask mLoadTask;
	private SwipeRefreshUtil mSwipeRefreshUtil;
	/**
	 * True while a list request is in flight. The scroll listener checks it so that overlapping
	 * page requests are not started.
	 */
	private boolean mLoadData = false;

	@Override
	public String getBaseAction() {return "NewFriendActivity";}
	
	@Override
	public void onCreate(Bundle savedInstanceState,String fromAty) {
		setContentView(R.layout.activity_new_friend);
	}

	@Override
	public void onDestroy(String fromAty) {}

	@Override
	public void onClick(View v,String fromAty) {
		if (v == vBack) {
			finish();
		}
	}

	@Override
	public void initView() {
		vBack = getTopBackView();
		vBack.setOnClickListener(this);
		setTopTitle("新的朋友");
		srv = (SwipeRefreshView) findViewById(R.id.srv);
		rv = (RecyclerView) findViewById(R.id.rv_new_friend);
		// A refresh stops any running list request and turns off the adapter's footer spinner
		// before reloading from page 1.
		mSwipeRefreshUtil = new SwipeRefreshUtil(this, srv, rv, true) {
			@Override
			public void onRefresh() {
				if (mLoadTask != null) {
					mLoadTask.stop();
					if (rv.getAdapter() != null) {
						((NewFriendAdapter) rv.getAdapter()).setLoading(false);
					}
				}
				mNowPage = 0;
				getNewFriendListTask();
			}
		};
		rv.setLayoutManager(new LinearLayoutManager(this));
		rv.setOnScrollStateListener(new RecyclerView.OnScrollStateListener() {
			@Override
			public void onScrollStateChanged(int state) {}

			@Override
			public void onScroll(int lastInScreen, int lastChild, int nChildCount) {
				// Loads the next page once the last visible index comes within 7 of the child
				// count. For example, with 20 children it fires when index 13 is on screen,
				// provided the server reported more pages and no load is running.
				if (lastInScreen >= nChildCount - 7 && mTotalPage > mNowPage && !mLoadData) {
					((NewFriendAdapter) rv.getAdapter()).setLoading(true);
					getNewFriendListTask();
				}
			}
		});
		// The overlay's retry action restarts paging from page 1.
		mLoading = new Loading(this) {
			@Override
			public void onLoad() {
				mNowPage = 0;
				getNewFriendListTask();
			}
		};
		mLoading.setPadding(App.DensityUtil.dip2px(48), 0);
	}

	@Override
	public void initData() {
		// The full-screen loading state is shown only here. onSucceed hides it on any reply.
		mLoading.showLoad();
		getNewFriendListTask();
	}

	@Override
	public void onBackPressed() {
		// While the overlay is locked during an accept, delete or contact add, back is ignored.
		// Otherwise an open dialog is closed before the activity is left.
		if (!mLoading.getLockState()) {
			if (mDialog.isShow()) {
				mDialog.hide();
			} else {
				super.onBackPressed();
			}
		}
	}
	
	public void getNewFriendListTask() {
		mLoadData = true;
		mLoadTask = new HttpTask(this) {
			@Override
			public void onSucceed(Object result) {
				mLoading.hide();
				try {
					// The reply is unescaped from unicode before parsing. The code field is
					// compared as a trimmed string, so 200 works whether it arrives as a number or
					// as text.
					JSONObject jResult = new JSONObject(StringUtil.unicode2string((String) result));
					App.log("新的朋友列表信息："+jResult.toString());
					switch (jResult.get("code").toString().trim()) {
					case "200":
						// mNowPage still holds the pre-incremented request value here. A value of
						// 1 means the first page, which starts a new set; later pages append to
						// the existing one.
						if (mNowPage==1) {
							mNewFriendSet = new LinkedHashSet<HashMap<String,String>>();
						}
						// Each item's seven fields are copied into a string map. A missing field
						// makes getString throw, and the catch below then clears the list and
						// shows the error state.
						JSONArray items = jResult.getJSONObject("result").getJSONArray("data");
						int iLength = items.length();
						for (int i = 0; i < iLength; i++) {
							HashMap<String, String> info = new HashMap<String, String>();
							info.put("id", items.getJSONObject(i).getString("mn_id"));
							info.put("uId", items.getJSONObject(i).getString("member_id"));
							info.put("name", items.getJSONObject(i).getString("member_truename"));
							info.put("img", items.getJSONObject(i).getString("member_avatar"));
							info.put("explain", items.getJSONObject(i).getString("mn_explain"));
							info.put("state", items.getJSONObject(i).getString("mn_state"));
							info.put("auth", items.getJSONObject(i).getString("member_auth"));
							mNewFriendSet.add(info);
						}
						mNewFriendMap = new HashMap[mNewFriendSet.size()];
						int j = 0;
						for (Iterator<?> iter = mNewFriendSet.iterator(); iter.hasNext();) {
							HashMap<String, String> map=(HashMap<String, String>) iter.next();	 
							mNewFriendMap[j] = map;
							j++;
						}
						// The server's counters replace the local ones, so the scroll check
						// compares against the page the server says it returned.
						mTotalPage=jResult.getJSONObject("result").getInt("totalPage");
						mNowPage=jResult.getJSONObject("result").getInt("p");
						// The first success creates the adapter. Later pages only clear the footer
						// spinner and call recycle on the refresh helper.
						if (rv.getAdapter() == null) {
							rv.setAdapter(new NewFriendAdapter());
						} else {
							((NewFriendAdapter) rv.getAdapter()).setLoading(false);
							mSwipeRefreshUtil.recycle();
						}
						break;
					default:
						// For a non-200 code, a fresh adapter is attached over whatever rows
						// already exist, so the header still shows.
						mSwipeRefreshUtil.recycle();
						rv.setAdapter(new NewFriendAdapter());
						break;
					}
				} catch (Exception e) {
					// Any parse failure detaches the adapter and shows the overlay's error state.
					rv.setAdapter(null);
					mLoading.showError();
					e.printStackTrace();
				}
				// Cleared on both the success path and the caught-failure path, so scrolling can
				// trigger loads again.
				mLoadData = false;
			}

			@Override
			public void onError(int state) {
				// mNowPage was already incremented for this request. A value of 1 or less
				// therefore means the first page failed, and only then is the error overlay shown.
				if (mNowPage<=1) {
					mLoading.showError();
				}
				mSwipeRefreshUtil.recycle();
				// Undoes the pre-increment so the same page is requested again. For example, if
				// the page 3 request fails, mNowPage goes from 3 back to 2 and the next scroll
				// asks for page 3.
				mNowPage --;
				if (rv.getAdapter() != null) {
					((NewFriendAdapter) rv.getAdapter()).setLoading(false);
				}
				NewFriendActivity.this.onError(state);
				mLoadData = false;
			}
		};
		// The page sent is the incremented value. After a refresh, 0 becomes 1.
		mLoadTask.toString(API.NewFriendList, App.parameterInfo(new JSONObject(), ++mNowPage), null, "POST", "UTF-8", 0);
	}
	
	/**
	 * Deletes a request on the server. On code 200 it drops the row with a matching id and
	 * rebuilds the array, then reloads or redraws; on other codes it shows the server message.
	 */
	public void delRequestTask(final String id) {
		HttpTask mDelRequestTask = new HttpTask(this) {
			@Override
			public void onSucceed(Object result) {
				mLoading.hide();
				try {
					JSONObject jResult = new JSONObject(StringUtil.unicode2string((String) result));
					App.log("删除好友通知信息："+jResult.toString());
					if (jResult.get("code").toString().trim().equals("200")) {
						LinkedHashSet<HashMap<String, String>> tMap = new LinkedHashSet<HashMap<String, String>>();
						for (Iterator<HashMap<String, String>> iterI = mNewFriendSet.iterator(); iterI.hasNext();) {
							HashMap<String, String> map = iterI.next();
							if (!map.get("id").equals(id)) {
								tMap.add(map);
							}
						}
						mNewFriendSet = tMap;
						mNewFriendMap = new HashMap[mNewFriendSet.size()];
						int i = 0;
						for (Iterator<HashMap<String, String>> iterJ = mNewFriendSet.iterator(); iterJ.hasNext();) {
							mNewFriendMap[i] = iterJ.next();
							i++;
						}
						// Resets paging so that the next list request asks for page 1, which
						// rebuilds the set from scratch.
						mNowPage = 0;
						// i is the number of rows left. Zero means the last visible request was
						// deleted, so the whole list is reloaded behind the loading overlay.
						if (i == 0) {
							initData();
						}else {
							rv.getAdapter().notifyDataSetChanged();
						}
						// The confirmation dialog closes only when the delete succeeded.
						mDialog.hide();
					} else {
						Toast.show(App.getContext(), jResult.get("msg").toString());
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onError(int state) {
				mLoading.hide();
				NewFriendActivity.this.onError(state);
			}
		};
		JSONObject jData = new JSONObject();
		try {
			jData.put("id", id);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		mDelRequestTask.toString(API.DelRequest, App.parameterInfo(jData), null, "POST", "UTF-8", 0);
	}
	
	/**
	 * Asks for confirmation, and the dialog can be dismissed by touching outside it. Confirming
	 * checks connectivity through OnLineTask, locks the overlay and then calls delRequestTask.
	 * Going offline or an error only unlocks the overlay.
	 */
	private void initDelRequest(final String id) {
		mDialog.setTitle("新的朋友");
		mDialog.setContent(getString(R.string.new_friend_03));
		mDialog.setClickTitle("取消", "删除");
		mDialog.setTouchHide(true);
		mDialog.setClickLeftOrRightListener(new Dialog.OnClickLeftOrRightListener() {
			
			@Override
			public void onClickRight() {
				new OnLineTask() {
					
					@Override
					public void onStart() {
						mLoading.showLock();
					}
					
					@Override
					public void onOffline() {
						mLoading.hide();
					}
					
					@Override
					public void onLine() {
						delRequestTask(id);
					}
					
					@Override
					public void onError() {
						mLoading.hide();
					}
				}.start(NewFriendActivity.this);
			}
			
			@Override
			public void onClickLeft() {
				mDialog.hide();
			}
		});
		mDialog.show();
	}
	
	/**
	 * Accepts a request on the server. On code 200 the matching row's state becomes 3, which the
	 * adapter renders as added with its button hidden.
	 */
	public void agreeRequestTask(final String id) {
		HttpTask mAgreeRequestTask = new HttpTask(this) {
			@Override
			public void onSucceed(Object result) {
				mLoading.hide();
				try {
					JSONObject jResult = new JSONObject(StringUtil.unicode2string((String) result));
					App.log("同意好友信息："+jResult.toString());
					if (jResult.get("code").toString().trim().equals("200")) {
						LinkedHashSet<HashMap<String, String>> tMap = new LinkedHashSet<HashMap<String, String>>();
						for(Iterator<HashMap<String, String>> iter=mNewFriendSet.iterator();iter.hasNext();){
							HashMap<String, String> map = iter.next();
							// Calling equals on id rather than on the map value avoids an
							// exception for rows whose id is null.
							if (id.equals(map.get("id"))) {
								map.put("state", "3");
							}
							// Rows are mutated in place and re-added to a new set. The old set is
							// dropped, so its hashing is never relied on after the state change.
							tMap.add(map);
						}
						mNewFriendSet = tMap;
						mNewFriendMap = new HashMap[mNewFriendSet.size()];
						int i = 0;
						for (Iterator<HashMap<String, String>> iterJ=mNewFriendSet.iterator();iterJ.hasNext();) {
							mNewFriendMap[i] = iterJ.next();
							i++;
						}
						rv.getAdapter().notifyDataSetChanged();
					} else {
						Toast.show(App.getContext(), jResult.get("msg").toString());
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onError(int state) {
				mLoading.hide();
				NewFriendActivity.this.onError(state);
			}
		};
		JSONObject jData = new JSONObject();
		try {
			jData.put("id", id);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		mAgreeRequestTask.toString(API.AgreeRequest, App.parameterInfo(jData), null, "POST", "UTF-8", 0);
	}
	
	/**
	 * Adds a phone-book contact as a friend while the overlay is locked. Code 200 reloads the list
	 * from page 1, codes 202 and 1005 open the invite dialog, and any other code shows the server
	 * message.
	 */
	private void addBookFriend(final String phone) {
		mLoading.showLock();
		HttpTask mTest = new HttpTask(this) {
			@Override
			public void onSucceed(Object result) {
				NewFriendActivity.this.mLoading.hide();
				try {
					JSONObject jResult = new JSONObject(StringUtil.unicode2string((String) result));
					App.log("通讯录添加好友："+jResult.toString());
					if (jResult.get("code").toString().trim().equals("200")) {
						mNowPage=0;
						initData();
					} else if (jResult.get("code").toString().trim().equals("202")
							||jResult.get("code").toString().trim().equals("1005")) {
						initAddBookFriend(phone);
					}else {
						Toast.show(App.getContext(), jResult.get("msg").toString());
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onError(int state) {
				NewFriendActivity.this.mLoading.hide();
				NewFriendActivity.this.onError(state);
			}
		};
		JSONObject jData = new JSONObject();
		try {
			jData.put("phone", phone);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		mTest.toString(API.AddBookFriend, App.parameterInfo(jData), null, "POST", "utf-8", 0);
	}
	
	/**
	 * Offers to text the number an app recommendation. The dialog ignores outside touches, so only
	 * its two buttons close it.
	 */
	private void initAddBookFriend(final String phone) {
		mDialog.setTitle("新的朋友");
		mDialog.setContent(getString(R.string.new_friend_01));
		mDialog.setClickTitle("取消", "邀请");
		mDialog.setTouchHide(false);
		mDialog.setClickLeftOrRightListener(new Dialog.OnClickLeftOrRightListener() {
			
			@Override
			public void onClickRight() {
				mDialog.hide();
				Uri smsToUri = Uri.parse("smsto:" + phone);//携带联系人电话号码
                Intent mIntent = new  Intent(Intent.ACTION_VIEW, smsToUri);
                mIntent.putExtra("sms_body", "推荐应用【业务蜘蛛】给你我正在用“业务蜘蛛”APP，这是一个业务信息交流互动平台，商家、业务员的必备应用，快来下载吧~"
                		+ " http://www.app.example/");
                startActivity(mIntent);
			}
			
			@Override
			public void onClickLeft() {
				mDialog.hide();
			}
		});
		mDialog.show();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 19226 is the request code used by the header row's contact picker.
		if (requestCode == 19226 && resultCode == Activity.RESULT_OK) {
			Uri contactData = data.getData();
			CursorLoader loader = new CursorLoader(this, contactData, null, null, null, null);
			// loadInBackground runs the query synchronously on the calling thread.
			Cursor cursor = loader.loadInBackground();
			if (cursor.moveToFirst()) {
				String id = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));// 获取联系人ID
				String phoneNumber = "";
				// Looks up phone numbers by contact id and keeps only the first one returned.
				Cursor phone = this.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
						ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=" + id, null, null);
				if (phone.moveToFirst()) {
					phoneNumber = phone.getString(phone.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
				}
				phone.close();
				// An empty number means the contact has none. The toast reuses the invite dialog's
				// text resource.
				if (!phoneNumber.equals("")) {
					addBookFriend(phoneNumber);
				}else {
					Toast.show(App.getContext(),getString(R.string.new_friend_01));
				}
			}
			cursor.close();
		}
	}
	
	/**
	 * Position 0 is always the header, and positions 1 to n map to mNewFriendMap[position - 1].
	 * The count is the array length plus one, so a null array shows only the header.
	 */
	class NewFriendAdapter extends RecyclerAdapter {
		/**
		 * Footer-spinner flag. It shadows the activity's Loading field, which is why code in this
		 * class reaches the overlay through NewFriendActivity.this.
		 */
		private boolean mLoading = false;
		
		@Override
		public int getItemCount(String fromAty) {
			return mNewFriendMap == null ? 1:mNewFriendMap.length + 1;
		}
		
		@Override
		public int getItemViewType(int position,String fromAty) {
			return position == 0 ? 0:1;
		}
		
		@Override
		public void onBindViewHolder(android.support.v7.widget.RecyclerView.ViewHolder holder, final int position,String fromAty) {
			// The header's click opens the system contact picker. Its result arrives in
			// onActivityResult under request code 19226.
			if (holder instanceof TopViewHolder) {
				LinearLayout llAddContacts = ((TopViewHolder) holder).llAddContacts;
				llAddContacts.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent mIntent = new Intent();
						mIntent.setAction(Intent.ACTION_PICK);
						mIntent.setData(ContactsContract.Contacts.CONTENT_URI);
						startActivityForResult(mIntent, 19226);
					}
				});
				return;
			}
			else if (holder instanceof ItemViewHolder) {
				ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
				final int pos = position - 1;
				itemViewHolder.textvName.setText(mNewFriendMap[pos].get("name"));
				itemViewHolder.textvDesc.setSingleLine(false);
				itemViewHolder.llItem.setOnLongClickListener(new View.OnLongClickListener() {
					
					@Override
					public boolean onLongClick(View v) {
						// A long press calls cancel on both the list and the refresh view, then
						// asks whether to delete this request.
						rv.cancel();
						srv.cancel();
						initDelRequest(mNewFriendMap[pos].get("id"));
						return true;
					}
				});
				// State 2 shows the request text and an accept button, state 1 marks a request
				// already sent, and state 3 marks an accepted friend.
				if (mNewFriendMap[pos].get("state").equals("2")) {
					itemViewHolder.textvDesc.setText(mNewFriendMap[pos].get("explain"));
					itemViewHolder.textvSubmit.setVisibility(View.VISIBLE);
					itemViewHolder.textvSubmit.setText("接受");
					itemViewHolder.textvSubmit.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							new OnLineTask() {
								@Override
								public void onStart() {
									NewFriendActivity.this.mLoading.showLock();
								}
								
								@Override
								public void onOffline() {
									NewFriendActivity.this.mLoading.hide();
								}
								
								@Override
								public void onLine() {
									agreeRequestTask(mNewFriendMap[pos].get("id"));
								}
								
								@Override
								public void onError() {
									NewFriendActivity.this.mLoading.hide();
								}
							}.start(NewFriendActivity.this);;
						}
					});
				}else if (mNewFriendMap[pos].get("state").equals("1")) {
					itemViewHolder.textvDesc.setText("已发送好友请求");
					itemViewHolder.textvSubmit.setVisibility(View.GONE);
				}else if (mNewFriendMap[pos].get("state").equals("3")) {
					itemViewHolder.textvDesc.setText("已添加");
					itemViewHolder.textvSubmit.setVisibility(View.GONE);
				}
				itemViewHolder.imgvPortrait.setRound(true, App.DensityUtil.dip2px(40));
				itemViewHolder.imgvPortrait.setImageBitmap(mNewFriendMap[pos].get("img").concat("@2o_0l_120w_80q"),R.drawable.portrait, App.CacheDir, true, true, true);
				itemViewHolder.imgvPortrait.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// An auth value of 2 opens the merchant profile and any other value opens
						// the salesman profile. Both receive the member id.
						if (mNewFriendMap[pos].get("auth").equals("2")) {
							startActivity(new Intent(App.getContext(),MerchantInfoActivity.class)
							.putExtra("Id", mNewFriendMap[pos].get("uId")));
						}else {
							startActivity(new Intent(App.getContext(),SalesmanInfoActivity.class)
							.putExtra("Id", mNewFriendMap[pos].get("uId")));
						}
					}
				});

				// Only the last row carries the footer spinner, for example index 4 when there are
				// 5 rows. It shows only while the loading flag is on.
				if (pos + 1 == mNewFriendMap.length) {
					if (mLoading) {
						itemViewHolder.fvLoading.play(App.LoadingImgId, 0);
						itemViewHolder.rlLoading.setVisibility(View.VISIBLE);
					} else {
						itemViewHolder.rlLoading.setVisibility(View.GONE);
					}
				}else {
					itemViewHolder.rlLoading.setVisibility(View.GONE);
				}
			}
		}

		@Override
		public android.support.v7.widget.RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType,String fromAty) {
			RecyclerViewHolder holder = null;
			// View type 0 is the contact-picker header and every other type uses the request row
			// layout.
			if (viewType == 0) {
				View view = View.inflate(parent.getContext(), R.layout.modules_new_friend_top, null);
				holder = new TopViewHolder(view);
			}else {
				View view = View.inflate(parent.getContext(), R.layout.item_user_old, null);
				holder = new ItemViewHolder(view);
			}
			return holder;
		}
		
		/**
		 * Redraws the whole list so the last row picks up the new footer state.
		 */
		public void setLoading(boolean state) {
			this.mLoading = state;
			notifyDataSetChanged();
		}

		public final class ItemViewHolder extends RecyclerViewHolder {
			public RelativeLayout rlLoading;
			public FrameView fvLoading;
			public LinearLayout llItem;
			public ImageView imgvPortrait;
			public TextView textvName, textvDesc, textvTime, textvSubmit;
			public View v;

			public ItemViewHolder(View v) {
				super(v);
				this.rlLoading = (RelativeLayout) v.findViewById(R.id.rl_loading);
				this.fvLoading = (FrameView) v.findViewById(R.id.fv_loading);
				this.llItem = (LinearLayout) v.findViewById(R.id.ll_item);
				this.textvName = (TextView) v.findViewById(R.id.textv_name);
				this.textvDesc = (TextView) v.findViewById(R.id.textv_desc);
				this.textvTime = (TextView) v.findViewById(R.id.textv_time);
				this.textvSubmit = (TextView) v.findViewById(R.id.textv_submit);
				this.imgvPortrait = (ImageView) v.findViewById(R.id.imgv_portrait);
				this.v = (View) v.findViewById(R.id.v);
			}
		}
		
		public final class TopViewHolder extends RecyclerViewHolder {
			public LinearLayout llAddContacts;

			public TopViewHolder(View v) {
				super(v);
				llAddContacts = (LinearLayout) v.findViewById(R.id.ll_add_contacts);
			}
		}
	}
}
