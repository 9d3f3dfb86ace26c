/*
 * Shows the user's friends as a list grouped under pinyin initials, with a side letter index and
 * three fixed entries above them. onStart calls getFriendListTask, whose reply is turned into one
 * map per friend and stored in mContactsSet, then copied to mContactsList and passed to initIndex.
 * initIndex sorts the rows, inserts header rows, builds the side index and refreshes
 * ContactsSetAdapter, which renders adapter position 0 as the search header, positions 1 to 3 as
 * the fixed entries and position 4 onward as mContactsList. startSimpleMode or startSelectMode
 * switch flags that hide parts of this layout and turn rows into a picker or an invite list. The
 * select-mode title set in initData only applies if those mode methods have already run.
 */
package com.zendarix.yewuzhizhu.android.ui.contacts;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zendarix.yewuzhizhu.android.API;
import com.zendarix.yewuzhizhu.android.App;
import com.zendarix.yewuzhizhu.android.R;
import com.zendarix.yewuzhizhu.android.ui.BaseActivity;
import com.zendarix.yewuzhizhu.android.ui.merchant.MerchantInfoActivity;
import com.zendarix.yewuzhizhu.android.ui.merchant.MerchantListFollowActivity;
import com.zendarix.yewuzhizhu.android.ui.salesman.SalesmanInfoActivity;
import com.zendarix.yewuzhizhu.android.util.Dialog;
import com.zendarix.yewuzhizhu.android.util.Loading;
import com.zendarix.yewuzhizhu.android.util.OnLineTask;
import com.zendarix.yewuzhizhu.android.util.SwipeRefreshUtil;
import com.zendarix.yewuzhizhu.android.util.Toast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import root.Broadcast;
import root.view.SwipeRefreshView;

import task.HttpTask;

import util.BitmapUtil;
import util.CharUtil;
import util.PinyinUtil;
import util.RecyclerAdapter;
import util.RecyclerViewHolder;
import util.StringUtil;

import view.IndexView;
import view.RecyclerView;

/**
 * 功能：联系人页面
 */
public class ContactsActivity extends BaseActivity {

	private RecyclerView rv;
	private SwipeRefreshView srv;
	private IndexView iv;
	private View vBack;
	private HttpTask mLoadTask;
	private SwipeRefreshUtil mSwipeRefreshUtil;
	/**
	 * Holds the friend maps in arrival order; because HashMap equality compares contents, two
	 * entries with identical fields are kept once. delFriendTask rebuilds the list from this set,
	 * not from mContactsList, so header rows never come back in.
	 */
	private LinkedHashSet<HashMap<String, String>> mContactsSet;
	/**
	 * After initIndex this holds the rows the adapter shows: friend maps, plus header maps whose
	 * id is "-1" and whose name is the letter. Adapter position p shows row p - 4.
	 */
	private ArrayList<HashMap<String, String>> mContactsList;
	/**
	 * Friends picked in select mode, as maps with only id, name and img. It is seeded from the
	 * intent and replaced on every toggle.
	 */
	private ArrayList<HashMap<String, String>> mSelectContacts;
	/**
	 * Entry 0 is 0 and stands for the search icon; each later entry is the mContactsList index of
	 * a letter header, in the same order as the views added to iv.
	 */
	private ArrayList<Integer> mIndexList;
	private int m80dp;
	private int m30dp;
	private int mNewFriendCount;
	private TextView textvTopSubmit;
	/**
	 * "1" or "2" restricts the loaded friends to those not yet in team mTId, and "2" also shows an
	 * invite button on each row; the default "0" keeps every friend.
	 */
	private String mSelect = "0";
	private String mTId = "";
	/**
	 * One flag per mContactsList row, including header rows, so it must be rebuilt whenever
	 * mContactsList is; initIndex does this in select mode.
	 */
	private boolean[] mSelectChoice;
	private boolean mSimpleMode = false;
	private boolean mSelectMode = false;
	
	@Override
	public String getBaseAction() {
		return "ContactsActivity";
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState, String TAG) {
		setContentView(R.layout.activity_contacts);
	}

	@Override
	public void onDestroy(String TAG) {}

	@Override
	public void onClick(View view, String TAG) {
		if(view == vBack) {			
			finish();
		} else if(view == textvTopSubmit) {
			// Nobody picked is sent as an empty list: the callers cast what they receive to a list.
			new Broadcast(ContactsActivity.this, "ContactsSelect").send(App.BroadcastKey, mSelectContacts != null ? mSelectContacts : new ArrayList<HashMap<String, String>>());
			finish();
		}
	}

	@Override
	public void initView() {
		m30dp = App.DensityUtil.dip2px(30);
		m80dp = App.DensityUtil.dip2px(80);
		vBack = getTopBackView();
		vBack.setOnClickListener(this);
		
		setTopTitle("人脉管理");
		iv = (IndexView)findViewById(R.id.iv);
		srv = (SwipeRefreshView)findViewById(R.id.srv);	
		rv = (RecyclerView)findViewById(R.id.rv_contacts);
		// A pull to refresh stops any list request still in flight before starting another, so an
		// older reply cannot arrive after the newer one.
		mSwipeRefreshUtil = new SwipeRefreshUtil(this, srv, rv, true) {			
			@Override
			public void onRefresh() {
				if(mLoadTask != null) {
					mLoadTask.stop();					
				}
				getFriendListTask();
			}
		};
		rv.setLayoutManager(new LinearLayoutManager(this));
		
		// The retry action of the loading view reloads the same friend list.
		mLoading = new Loading(this) {
			@Override
			public void onLoad() {
				getFriendListTask();					
			}
		};
		mLoading.setPadding(App.DensityUtil.dip2px(48), 0);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void initData() {
		// Contacts passed in are only marked as chosen once the list has loaded, when initIndex
		// compares ids.
		if(getIntent().hasExtra("SelectContacts")) {
			mSelectContacts = (ArrayList<HashMap<String, String>>)getIntent().getExtras().getSerializable("SelectContacts");
		}
		if(getIntent().hasExtra("TId")) {
			mTId = getIntent().getExtras().getString("TId");
		}
		if(mSelectMode) {
			setTopTitle("选择好友");
		}
	}

	@Override
    protected void onStart() {
        // Reloads on every start, not only the first, so coming back from another screen refreshes
        // the new-friend badge and the list.
        super.onStart();
        mLoading.showLoad();
        getFriendListTask();
    }
	
    @Override
    public void onBackPressed() {
    	// While the lock overlay from a delete or invite request is showing, back presses are
    	// ignored; otherwise an open dialog is closed before the screen is left.
    	if(!mLoading.getLockState()) {
    		if(mDialog.isShow()) {
        		mDialog.hide();
        	} else {
        		super.onBackPressed();
        	}
    	}
    }
    
	/**
	 * Rebuilds mContactsList from contactsList by inserting one header row before each run of
	 * equal keys, and rebuilds the letter views in iv to match. The list passed in is sorted in
	 * place, and mContactsList is replaced, not appended to.
	 */
	private void initIndex(ArrayList<HashMap<String, String>> contactsList) {
		iv.removeAllViews();
		mContactsList = new ArrayList<HashMap<String, String>>();
		mIndexList = new ArrayList<Integer>();
		mIndexList.add(0);
		
		ImageView imgv = new ImageView(this);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, App.DensityUtil.dip2px(18));
		imgv.setLayoutParams(lp);
		imgv.setPadding(App.DensityUtil.dip2px(7), 0, App.DensityUtil.dip2px(11), App.DensityUtil.dip2px(1));
		imgv.setImageBitmap(BitmapUtil.drawable2bitmap(this, R.drawable.search));
		if(mSelectMode) {
			imgv.setVisibility(View.GONE);
		}
		iv.addView(imgv);
		
		// Sorts only by key, the uppercase initial or "#". "#" sorts before every letter, and
		// Collections.sort is stable, so friends with the same initial keep the order they had in
		// the set.
		Collections.sort(contactsList, new Comparator<Object>() {
			@SuppressWarnings("unchecked")
			@Override
			public int compare(Object o1, Object o2) {
				HashMap<String, String> map1 = (HashMap<String, String>)o1;		
				HashMap<String, String> map2 = (HashMap<String, String>)o2;	
				return map1.get("key").compareTo(map2.get("key"));
			}
		});
		
		String key = "";
		String currentKey = "";
		// Example: with keys A, A, B this produces header A, friend, friend, header B, friend, and
		// mIndexList becomes [0, 0, 3].
		for(int i = 0, size = contactsList.size(); i < size; i++) {
			currentKey = key;
			// Keys are already a letter or "#" when built by getFriendListTask; this check maps
			// any other first character to "#" as well.
			if(!CharUtil.isLetter(contactsList.get(i).get("key").toString().charAt(0))) {
				key = "#";				
			} else {
				key = contactsList.get(i).get("key").toString();		
			}
			
			if(!currentKey.equals(key)) {	
				currentKey = key;
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("name", currentKey);
				map.put("id", "-1");
				mContactsList.add(map);
				mContactsList.add(contactsList.get(i));
				
				TextView textv = new TextView(this);
				textv.setText(currentKey);			
				textv.setTextSize(14);
				textv.setTextColor(Color.rgb(154, 154, 154));
				RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, App.DensityUtil.dip2px(18));
				rlp.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
				textv.setLayoutParams(rlp);
				iv.addView(textv);
				
				// The header and its first friend have just been added, so the header sits at size
				// - 2.
				mIndexList.add(mContactsList.size() - 2);
			} else {
				mContactsList.add(contactsList.get(i));
			}
		}
		
		// A row counts as chosen when its id matches any passed-in contact, so duplicate ids in
		// mSelectContacts have no extra effect.
		if(mSelectMode) {
			mSelectChoice = new boolean[mContactsList.size()];
			for(int i = 0, size = mContactsList.size(); i < size; i++) {
				mSelectChoice[i] = false;	
				if(mSelectContacts != null) {
					for(int j = 0, length = mSelectContacts.size(); j < length; j++) {
						if(mContactsList.get(i).get("id").equals(mSelectContacts.get(j).get("id"))) {
							mSelectChoice[i] = true;
						}
					}
				}
		    }
			if(mSelectContacts != null && mSelectContacts.size() > 0) {
				textvTopSubmit.setText("确定(".concat(String.valueOf(mSelectContacts.size())).concat(")"));
			}
		}
		
        // The adapter object is reused when it already exists and is only told that the data
        // changed.
        if(rv.getAdapter() == null) {
        	rv.setAdapter(new ContactsSetAdapter());
        } else {
        	mSwipeRefreshUtil.recycle();
        	rv.getAdapter().notifyDataSetChanged();
        }
        
        iv.setOnSelection(new IndexView.OnSelectionListener() {
			@Override
			public void onSelection(int position) {
				// Tapping the search icon scrolls to the very top. A letter converts its list
				// index to an adapter position by adding the four leading rows: a header at list
				// index 3 scrolls to adapter position 7 and is aligned to the top edge.
				int index;
				if(position == 0) {
					index = mIndexList.get(position);					
				} else {
					index = mIndexList.get(position) + 4;
				}
				rv.scrollToPosition(index);
	            LinearLayoutManager mLayoutManager = (LinearLayoutManager)rv.getLayoutManager();
	            mLayoutManager.scrollToPositionWithOffset(index, 0);
			}
		});
	}
	
	/**
	 * Uses view type 0 for the search header at position 0 and type 1 for every other row.
	 * Positions 1 to 3 are the fixed entries, and from position 4 each row maps to
	 * mContactsList.get(position - 4), either a letter header or a friend.
	 */
	class ContactsSetAdapter extends RecyclerAdapter {

		public final class TopViewHolder extends RecyclerViewHolder {
			public View v;
			public RelativeLayout rlSearch;
			
			public TopViewHolder(View view) {
				super(view);
				v = (View)view.findViewById(R.id.v);
				rlSearch = (RelativeLayout)view.findViewById(R.id.rl_search);
			}
		}
		
		public final class ItemViewHolder extends RecyclerViewHolder {
			public LinearLayout llItem, llUser;
			public TextView textvTitle, textvName, textvNewsRed, textvTime, textvSubmit;
			public ImageView imgvPersonalAuth, imgvChoice;
			public view.ImageView imgvPortrait;
			public View v, vBottom, vChoice;
			
			public ItemViewHolder(View itemView) {
				super(itemView);
				llItem = (LinearLayout)itemView.findViewById(R.id.ll_item);
				llUser = (LinearLayout)itemView.findViewById(R.id.ll_user);
				textvTitle = (TextView)itemView.findViewById(R.id.textv_title);
				textvName = (TextView)itemView.findViewById(R.id.textv_name_contacts);
				textvNewsRed = (TextView)itemView.findViewById(R.id.textv_news_red);
				textvTime = (TextView)itemView.findViewById(R.id.textv_time);
				textvSubmit = (TextView)itemView.findViewById(R.id.textv_submit);
				imgvPersonalAuth = (ImageView)itemView.findViewById(R.id.imgv_personal_auth);
				imgvChoice = (ImageView)itemView.findViewById(R.id.imgv_choice);
				imgvPortrait = (view.ImageView)itemView.findViewById(R.id.imgv_portrait);
				v = (View)itemView.findViewById(R.id.v);			
				vBottom = (View)itemView.findViewById(R.id.v_bottom);
				vChoice = (View)itemView.findViewById(R.id.v_choice);
			}
		}
		
		@Override
		public int getItemCount(String TAG) {
			// With no list the adapter still reports four rows, so the search header and fixed
			// entries stay visible when there are no friends or the load failed.
			return mContactsList == null ? 4 : mContactsList.size() + 4;
		}
		
		@Override
		public int getItemViewType(int position, String TAG) {
			return position == 0 ? 0 : 1;
		}
		
		@Override
		public android.support.v7.widget.RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType, String TAG) {
			View view;
			RecyclerViewHolder holder;
			if(viewType == 0) {
				view = View.inflate(viewGroup.getContext(), R.layout.modules_contacts_top, null);
				holder = new TopViewHolder(view);
			} else {
				view = View.inflate(viewGroup.getContext(), R.layout.item_user_old, null);
				holder = new ItemViewHolder(view);			
			}			
			return holder;
		}

		@Override
		public void onBindViewHolder(android.support.v7.widget.RecyclerView.ViewHolder viewHolder, int position, String TAG) {
			// The search header hides the search box in select mode and the divider in simple
			// mode. Tapping the search box opens the search screen with the current rows, header
			// rows included.
			if(viewHolder instanceof TopViewHolder) {
				View v = ((TopViewHolder)viewHolder).v;
				v.setVisibility(View.VISIBLE);
				RelativeLayout rlSearch = ((TopViewHolder)viewHolder).rlSearch;
				if(mSelectMode) {
					rlSearch.setVisibility(View.GONE);
					v.setVisibility(View.INVISIBLE);
				} else if(mSimpleMode) {
					v.setVisibility(View.GONE);
				}
				rlSearch.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(App.getContext(), ContactsSearchActivity.class);
						intent.putExtra("ContactsList", mContactsList);
						startActivity(intent);
					}
				});
			} else if(viewHolder instanceof ItemViewHolder) {
				View v = ((ItemViewHolder)viewHolder).v;			
				View vBottom = ((ItemViewHolder)viewHolder).vBottom;
				TextView textvName = ((ItemViewHolder)viewHolder).textvName;
				TextView textvTitle = ((ItemViewHolder)viewHolder).textvTitle;
				// Holders are recycled, so every view a previous bind may have changed is reset
				// first: title, badge, tag image, submit button, long-click listener and user
				// block.
				textvTitle.setVisibility(View.GONE);
				TextView textvNewsRed = ((ItemViewHolder)viewHolder).textvNewsRed;
				textvNewsRed.setVisibility(View.GONE);
				ImageView imgvPersonalAuth = ((ItemViewHolder)viewHolder).imgvPersonalAuth;
				imgvPersonalAuth.setImageBitmap(null);
				view.ImageView imgvPortrait = ((ItemViewHolder)viewHolder).imgvPortrait;
				imgvPortrait.setRound(true, App.DensityUtil.dip2px(40));
				TextView textvSubmit = ((ItemViewHolder)viewHolder).textvSubmit;
				LinearLayout llItem = ((ItemViewHolder)viewHolder).llItem;
				LinearLayout llUser = ((ItemViewHolder)viewHolder).llUser;
				final ImageView imgvChoice = ((ItemViewHolder)viewHolder).imgvChoice;
				View vChoice = ((ItemViewHolder)viewHolder).vChoice;
				llUser.setVisibility(View.VISIBLE);
				llItem.setOnLongClickListener(null);
				textvSubmit.setVisibility(View.GONE);
				
				// Position 3 is the last fixed entry, so it gets the bottom divider instead of the
				// inner one.
				if(position == 3) {
					v.setVisibility(View.GONE);
					vBottom.setVisibility(View.VISIBLE);
				} else {
					v.setVisibility(View.VISIBLE);				
					vBottom.setVisibility(View.GONE);
				}
				if(position < 4) {		
					// Simple and select modes hide the fixed entries but keep their positions, so
					// the offset of 4 still holds.
					if(mSimpleMode || mSelectMode) {
						llItem.setVisibility(View.GONE);
					} else {
						llItem.setVisibility(View.VISIBLE);
					}
					switch(position) {
						case 1:
							textvName.setText("新的朋友");
							imgvPortrait.setImageResource(R.drawable.new_friend);
							llItem.setOnClickListener(new View.OnClickListener() {	
								@Override
								public void onClick(View v) {
									new OnLineTask() {
										@Override
										public void onLine() {		
											startActivity(new Intent(App.getContext(), NewFriendActivity.class));
										}									
									}.startLocal(ContactsActivity.this);
								}
							});
							// The badge is hidden at zero and shows at most "99" for larger
							// counts.
							int msgCount = mNewFriendCount;
							if(msgCount == 0) {
								textvNewsRed.setVisibility(View.GONE);
							} else {
								if(msgCount > 99) {
									textvNewsRed.setText("99");
								} else {
									textvNewsRed.setText(String.valueOf(msgCount));
								}
								textvNewsRed.setVisibility(View.VISIBLE);
							}
							break;
						case 2:
							textvName.setText("关注的商家");
							imgvPortrait.setImageResource(R.drawable.follow_merchant);
							llItem.setOnClickListener(new View.OnClickListener() {	
								@Override
								public void onClick(View v) {
									new OnLineTask() {
										@Override
										public void onLine() {		
											startActivity(new Intent(ContactsActivity.this, MerchantListFollowActivity.class));
										}									
									}.startLocal(ContactsActivity.this);
								}
							});
							break;
						case 3:
							textvName.setText("业务蜘蛛官方客服");
							imgvPortrait.setImageResource(R.drawable.customer_service);
							llItem.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									ConversationCustomerService();
								}								
							});
							break;
						default: 
							break;
					}
				} else {
					final int newPosition = position - 4;		
					llItem.setVisibility(View.VISIBLE);
					if(mSelectMode) {
						// Invite mode, selected with "2", gives each row its own button that sends
						// an invite for that row's id straight away; other select modes turn the
						// whole row into a checkbox.
						if(mSelect.equals("2")) {
							textvSubmit.getLayoutParams().width = m80dp;
							textvSubmit.getLayoutParams().height = m30dp;
							textvSubmit.setPadding(0, 0, 0, 0);
							textvSubmit.setVisibility(View.VISIBLE);
							textvSubmit.setText("邀请");
							textvSubmit.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									teamsInviteFriendTask(mContactsList.get(newPosition).get("id"));
								}									
							});
						} else {
							v.setVisibility(View.GONE);
							vChoice.setVisibility(View.VISIBLE);
							imgvChoice.setVisibility(View.VISIBLE);
							if(mSelectChoice[newPosition]) {
								imgvChoice.setImageResource(R.drawable.choice_press);
							} else {
								imgvChoice.setImageResource(R.drawable.choice);
							}
							llItem.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									if(mSelectChoice[newPosition]) {
										mSelectChoice[newPosition] = false;
										imgvChoice.setImageResource(R.drawable.choice);
									} else {
										mSelectChoice[newPosition] = true;
										imgvChoice.setImageResource(R.drawable.choice_press);
									}
									
									// The chosen list is rebuilt from all flags on every toggle
									// instead of being edited, so it always follows mContactsList
									// order and carries only id, name and img.
									ArrayList<HashMap<String, String>> selectContacts = new ArrayList<HashMap<String, String>>();
									if(mSelectChoice != null) {
										for(int i = 0, length = mContactsList.size(); i < length; i++) {
											if(mSelectChoice[i]) {
												HashMap<String, String> map = new HashMap<String, String>();
												map.put("id", mContactsList.get(i).get("id"));
												map.put("name", mContactsList.get(i).get("name"));
												map.put("img", mContactsList.get(i).get("img"));
												selectContacts.add(map);
											}
									    }
									}
									mSelectContacts = selectContacts;
									if(mSelectContacts != null && mSelectContacts.size() > 0) {
										textvTopSubmit.setText("确定(".concat(String.valueOf(mSelectContacts.size())).concat(")"));
									} else {
										textvTopSubmit.setText("确定");
									}
								}
							});
						}
					}
					// Header rows are detected by id "-1". They drop any listeners or checkbox set
					// above and show only the letter title, which is why this check runs after the
					// select-mode setup.
					if(mContactsList.get(newPosition).get("id").equals("-1")) {
						llItem.setOnClickListener(null);
						llUser.setVisibility(View.GONE);
						v.setVisibility(View.GONE);
						vBottom.setVisibility(View.VISIBLE);
						textvTitle.setVisibility(View.VISIBLE);
						vChoice.setVisibility(View.GONE);
						imgvChoice.setVisibility(View.GONE);
						textvTitle.setText(mContactsList.get(newPosition).get("name"));
					} else {
						if(!mSelectMode) {
							llItem.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									if(!mDialog.isShow()) {
										// Ignored while a dialog is open. An auth of "2" opens the
										// merchant profile and any other value opens the salesman
										// profile, each receiving the friend's id.
										if(mContactsList.get(newPosition).get("auth").equals("2")) {
											startActivity(new Intent(App.getContext(), MerchantInfoActivity.class).putExtra("Id", mContactsList.get(newPosition).get("id")));
										} else {
											startActivity(new Intent(App.getContext(), SalesmanInfoActivity.class).putExtra("Id", mContactsList.get(newPosition).get("id")));
										}
									}				
								}
							});				
						}
						if(!mSelectMode) {
							// A long press opens the delete confirmation for this friend; select
							// mode has no delete.
							llItem.setOnLongClickListener(new View.OnLongClickListener() {
								@Override
								public boolean onLongClick(View v) {
							    	rv.cancel();
				    				srv.cancel();
				    				initdelFriend(mContactsList.get(newPosition).get("id"));
									return true;
								}
							});							
						}
						
						// Only auth "2" and "1" get a tag; other values keep the tag cleared at
						// the start of the bind.
						if(mContactsList.get(newPosition).get("auth").equals("2")) {
							imgvPersonalAuth.setImageResource(R.drawable.tag_merchant);
						} else if(mContactsList.get(newPosition).get("auth").equals("1")) {
							imgvPersonalAuth.setImageResource(R.drawable.tag_personal);
						}
						textvName.setText(mContactsList.get(newPosition).get("name"));
						// A fixed processing suffix is appended to the avatar address, with the
						// default portrait used until the image loads.
						imgvPortrait.setImageBitmap(mContactsList.get(newPosition).get("img").concat("@2o_0l_120w_80q"), R.drawable.portrait, App.CacheDir, true, true, true);
						// The last friend before the next letter header gets the bottom divider so
						// each group looks closed off.
						if((newPosition < mContactsList.size() - 1) && mContactsList.get(newPosition + 1).get("id").equals("-1")) {	
							v.setVisibility(View.GONE);
							vChoice.setVisibility(View.GONE);
							vBottom.setVisibility(View.VISIBLE);
						}
					}
				}
			}			
		}	
	}

	/**
	 * Requests the friend list and rebuilds all rows from the reply. The request is kept in
	 * mLoadTask so a refresh can stop it. On any failure the adapter is replaced, so only the four
	 * fixed rows remain, and simple or select mode also shows the error view.
	 */
	public void getFriendListTask() {
		mLoadTask = new HttpTask(this) {
			@Override
			public void onSucceed(Object obj) { 
				mLoading.hide();
				try {
					// The reply is unescaped from unicode before parsing; only a code of "200"
					// counts as success.
					JSONObject json = new JSONObject(StringUtil.unicode2string((String)obj));
					App.log("联系人列表信息：" + json.toString());
					if(json.get("code").toString().trim().equals("200")) {	
						mContactsSet =  new LinkedHashSet<HashMap<String, String>>();
						mNewFriendCount = json.getJSONObject("result").getJSONObject("friend_count").getInt("friendCount");
						// The server sends friend as an empty string when there are none, and as
						// an object of arrays otherwise; the empty case clears the list and
						// returns early.
						if(json.getJSONObject("result").getString("friend").equals("")) {	
							if(mSelectMode || mSimpleMode) {
								mLoading.showEmpty(true);
							}
							mContactsList = null;
							rv.setAdapter(new ContactsSetAdapter());
							mSwipeRefreshUtil.recycle();
							return;
						}
						Iterator<String> iterator = json.getJSONObject("result").getJSONObject("friend").keys();
						while(iterator.hasNext()) { 
							String key = iterator.next();
							// The array is read before the loop, because the loop below reuses key
							// for each friend's initial.
							JSONArray jsonArray = json.getJSONObject("result").getJSONObject("friend").getJSONArray(key);
							HashMap<String, String> map;
							for(int i = 0, size = jsonArray.length(); i < size; i++) {
								map = new HashMap<String, String>();
								map.put("id", jsonArray.getJSONObject(i).getString("member_id"));
								map.put("name", jsonArray.getJSONObject(i).getString("member_truename"));
								map.put("img", jsonArray.getJSONObject(i).getString("member_avatar"));
								map.put("auth", jsonArray.getJSONObject(i).getString("member_auth"));
						    	String pinyin = PinyinUtil.getPinyin(map.get("name"));
						    	map.put("pinyin", pinyin);
						    	
						    	// The initial comes from the first pinyin character; an empty name
						    	// gets "#". Example: a name whose pinyin starts with "z" gets key
						    	// "Z", while a pinyin starting with a digit gets "#".
						    	if(map.get("name").length() != 0) {
						    		key = pinyin.substring(0, 1);
						    	} else {
						    		key = "#";
						    	}
						    	if(CharUtil.isLetter(key.charAt(0))) {
						    		map.put("key", key.toUpperCase(Locale.getDefault()));
						    	} else {
						    		map.put("key", "#");
						    	}
						    	
						    	// team_id is a comma-separated list of team ids; an empty string
						    	// means the friend is in no team.
						    	String tId = jsonArray.getJSONObject(i).getString("team_id");
						    	String[] tIdArray;
						    	if(tId.equals("")) {
						    		tIdArray = null;
						    	} else {
						    		tIdArray = tId.split(",");
						    	}
						    	
						    	// In select modes "1" and "2", only auth values "0", "1" and "4"
						    	// are kept, and only when mTId is not among the friend's teams.
						    	// Example: team_id "3,7" with mTId "7" drops the friend.
						    	if(mSelectMode && (mSelect.equals("1") || mSelect.equals("2"))) {
							    	if(map.get("auth").equals("0") || map.get("auth").equals("1") || map.get("auth").equals("4")) {
							    		boolean flag = true;
							    		if(tIdArray != null) {
							    			for(String temp : tIdArray) {
								    			if(temp.equals(mTId)) {
								    				flag = false;
								    				break;
								    			}
								    		}
							    		}
							    		if(flag) {
							    			mContactsSet.add(map);					
							    		}
							    	}
						    	} else {
					    			mContactsSet.add(map);			
						    	}
							}
					    }
						mContactsList = new ArrayList<HashMap<String, String>>();
						Iterator<HashMap<String, String>> mSetIterator = mContactsSet.iterator();
						while(mSetIterator.hasNext()) {
							mContactsList.add(mSetIterator.next());
						}

						initIndex(mContactsList);
						// Select mode sends an empty "GroupInviteFriend" broadcast after every
						// successful reload.
						if(mSelectMode) {
							new Broadcast(ContactsActivity.this, "GroupInviteFriend").send(App.BroadcastKey, new ArrayList<HashMap<String, String>>());
						}
					} else {
						mContactsList = null;
						rv.setAdapter(new ContactsSetAdapter());
		            	mSwipeRefreshUtil.recycle();
					}
					// Also covers a successful reply whose friends were all filtered out.
					if((mSelectMode || mSimpleMode) && (mContactsList == null || mContactsList.size() == 0)) {
						mLoading.showEmpty(true);
					}
				} catch(Exception e) {
					if(mSelectMode || mSimpleMode) {
						mLoading.showError();
					}
					rv.setAdapter(new ContactsSetAdapter());
	            	mSwipeRefreshUtil.recycle();
					e.printStackTrace();  
				}
			}
			@Override
			public void onError(int code) {
				mLoading.hide();
				if(mSelectMode || mSimpleMode) {
					mLoading.showError();
				}
				rv.setAdapter(new ContactsSetAdapter());
            	mSwipeRefreshUtil.recycle();
				ContactsActivity.this.onError(code);			
			}
		};	
		// The request body is an empty JSON object passed through App.parameterInfo and posted as
		// UTF-8.
		mLoadTask.toString(API.GetFriendList, App.parameterInfo(new JSONObject()), null, "POST", "UTF-8", 0);
	}
	
	/**
	 * Asks the server to remove friend id. On success that id is removed from mContactsSet and the
	 * rows and index are rebuilt through initIndex; otherwise the server's msg is shown and the
	 * dialog stays open.
	 */
	private void delFriendTask(final String id) {
		final HttpTask task = new HttpTask(this) {
			@Override
			public void onSucceed(Object obj) { 
				mLoading.hide();
				try {
					JSONObject json = new JSONObject(StringUtil.unicode2string((String)obj));
					App.log("删除好友信息：" + json.toString());
					if(json.get("code").toString().trim().equals("200")) {		
						LinkedHashSet<HashMap<String, String>> mSet = new LinkedHashSet<HashMap<String, String>>();
						Iterator<HashMap<String, String>> iterator = mContactsSet.iterator();
						while(iterator.hasNext()) {
							HashMap<String, String> map = iterator.next();
							if(!map.get("id").equals(id)) {
								mSet.add(map);
							}
						}
						mContactsSet = mSet;
						mContactsList = new ArrayList<HashMap<String, String>>();
						Iterator<HashMap<String, String>> mSetIterator = mContactsSet.iterator();
						while(mSetIterator.hasNext()) {
							mContactsList.add(mSetIterator.next());
						}
						initIndex(mContactsList);
						mDialog.hide();
					} else {
						Toast.show(App.getContext(), json.get("msg").toString());					
					}
				} catch(Exception e) {
					e.printStackTrace();  
				}
			}
			@Override
			public void onError(int code) {		
				mLoading.hide();
				ContactsActivity.this.onError(code);	
			}
		};
		
		final JSONObject info = new JSONObject();
		try {
			info.put("id", id);
		} catch(JSONException e) {
			e.printStackTrace();
		}
		
		// The lock overlay shows before the request and is hidden on every outcome: reply, HTTP
		// error, offline or failure.
		new OnLineTask() {
			@Override
			public void onStart() {
				mLoading.showLock();
			}
			@Override
			public void onLine() {
				task.toString(API.DelFriend, App.parameterInfo(info), null, "POST", "UTF-8", 0);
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
	 * Sends team mTId an invite for user id; the server's msg is shown whether or not the code is
	 * "200". The lock overlay is handled the same way as in delFriendTask.
	 */
	private void teamsInviteFriendTask(final String id) {
		final HttpTask task = new HttpTask(this) {
			@Override
			public void onSucceed(Object obj) { 
				mLoading.hide();
				try {
					JSONObject json = new JSONObject(StringUtil.unicode2string((String)obj));
					App.log("团队邀请好友信息：" + json.toString());
					if(json.get("code").toString().trim().equals("200")) {		
						Toast.show(App.getContext(), json.get("msg").toString());		
					} else {
						Toast.show(App.getContext(), json.get("msg").toString());					
					}
				} catch(Exception e) {
					e.printStackTrace();  
				}
			}
			@Override
			public void onError(int code) {		
				mLoading.hide();
				ContactsActivity.this.onError(code);	
			}
		};
		
		final JSONObject info = new JSONObject();
		try {
			info.put("uid", id);
			info.put("tid", mTId);
		} catch(JSONException e) {
			e.printStackTrace();
		}
		
		new OnLineTask() {
			@Override
			public void onStart() {
				mLoading.showLock();
			}
			@Override
			public void onLine() {
				task.toString(API.TeamsInviteFriend, App.parameterInfo(info), null, "POST", "UTF-8", 0);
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
	 * Sets up the shared dialog as a cancel/delete confirmation for friend id; touching outside
	 * closes it, and delete starts delFriendTask without closing it until the delete succeeds.
	 */
	private void initdelFriend(final String id) {
		mDialog.setTitle("好友");
		mDialog.setContent(getString(R.string.contacts_01));
		mDialog.setClickTitle("取消", "删除");
		mDialog.setTouchHide(true);
		mDialog.setClickLeftOrRightListener(new Dialog.OnClickLeftOrRightListener() {		
			@Override
			public void onClickLeft() {
				mDialog.hide();
			}			
			@Override
			public void onClickRight() {
				delFriendTask(id);
			}			
		});
		mDialog.show();
	}	
	
	/**
	 * Only sets the flag; it affects the next load and bind, not rows already shown.
	 */
	public final void startSimpleMode() {
		mSimpleMode = true;
	}
	
	/**
	 * Creates the confirm button that onClick and initIndex use, so it has to run before a list
	 * loads in select mode.
	 */
	public final void startSelectMode(String select) {
		mSelect = select;		
		textvTopSubmit = (TextView)getTopSubmitTextView("确定");
		textvTopSubmit.setVisibility(View.VISIBLE);
		textvTopSubmit.setOnClickListener(this);
		mSelectMode = true;
	}
}
