/*
 * Shows the members of one team in a pull-to-refresh list and lets leaders and vice leaders manage
 * them. getGroupUserListTask posts the team id, parses the reply into one map per member, sorts
 * the maps by role and marks where each section header goes, then hands them to GroupUserAdapter.
 * The adapter draws a search row at position 0 and one member row per map. A long press on a
 * member row opens either the leader's menu or the delete dialog, chosen by the current user's
 * role. Delete, vice-leader and transfer requests run only after an online check, and each success
 * reloads the list through initData.
 */
package com.zendarix.yewuzhizhu.android.ui.group;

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
import com.zendarix.yewuzhizhu.android.config.UserInfo;
import com.zendarix.yewuzhizhu.android.ui.BaseActivity;
import com.zendarix.yewuzhizhu.android.ui.contacts.ContactsSelectActivity;
import com.zendarix.yewuzhizhu.android.ui.menu.GroupUserListMenu;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import root.view.SwipeRefreshView;

import task.HttpTask;

import util.PinyinUtil;
import util.RecyclerAdapter;
import util.RecyclerViewHolder;
import util.StringUtil;

import view.ImageView;
import view.RecyclerView;

/**
 * 团队成员列表
 */
public class GroupUserListActivity extends BaseActivity {
	private View vBack;
	private SwipeRefreshView srv;
	private RecyclerView rv;
	// 下拉刷新工具类
	private SwipeRefreshUtil mSwipeRefreshUtil;
	/**
	 * Rebuilt on every successful load in the server's order. Because HashMap equality compares
	 * contents, two members with identical fields would collapse into one entry.
	 */
	private LinkedHashSet<HashMap<String, String>> mGroupUserSet;
	/**
	 * Sorted members the adapter reads. Adapter position p maps to index p - 1 because row 0 is
	 * the search header.
	 */
	private HashMap<String, String>[] mGroupUserMap;
	private TextView textvTopSubmit;
	/**
	 * Team id from the "Id" extra. Every request sends it as "tid".
	 */
	private String mId;
	// 团队成员加载
	private HttpTask mLoadTask;
	// 成员操作菜单
	private GroupUserListMenu mGroupUserListMenu;
	/**
	 * Current user's role in this team: "0" member, "1" vice leader, "2" leader. It is overwritten
	 * only when the logged-in user appears in a loaded list. It controls whether the invite button
	 * shows and what a long press allows.
	 */
	private String mType = "0";
	// 管理员数量
	private int mAdminConut = 0;
	// 成员数量
	private int mUserConut = 0;

	@Override
	public String getBaseAction() {
		// 界面标识
		return "GroupUserListActivity";
	}

	@Override
	public void onCreate(Bundle savedInstanceState, String baseAction) {
		// 界面初始化
		setContentView(R.layout.activity_group_user_list);

	}

	@Override
	public void onDestroy(String baseAction) {
	}

	@Override
	public void onClick(View v, String baseAction) {
		if (v == vBack) {
			finish();
		} else if (v == textvTopSubmit) {
			// Opens the contact picker with Mode "2" and this team's id, so picked friends are
			// invited to this team.
			startActivity(new Intent(App.getContext(), ContactsSelectActivity.class)
					.putExtra("Mode", "2").putExtra("TId", mId));
		}
	}

	@Override
	public void onBackPressed() {
		// 隐藏弹出窗口
		if (mGroupUserListMenu.isShow()) {
			mGroupUserListMenu.hide();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void initView() {
		// 顶部按钮
		textvTopSubmit = (TextView) getTopSubmitTextView("邀请好友");
		textvTopSubmit.setOnClickListener(this);
		vBack = getTopBackView();
		vBack.setOnClickListener(this);
		setTopTitle("团队成员");

		// 主页内容
		srv = (SwipeRefreshView) findViewById(R.id.srv);
		rv = (RecyclerView) findViewById(R.id.rv_group_user_list);

		// 下拉刷新
		mSwipeRefreshUtil = new SwipeRefreshUtil(this, srv, rv, true) {
			@Override
			public void onRefresh() {
				// 停止上一次加载项目
				if (mLoadTask != null) {
					mLoadTask.stop();
				}

				// 获取列表信息
				getGroupUserListTask();
			}
		};

		rv.setLayoutManager(new LinearLayoutManager(this));

		// 加载标识
		mLoading = new Loading(this) {
			@Override
			public void onLoad() {
				// 获取数据
				getGroupUserListTask();
			}
		};
		mLoading.setPadding(App.DensityUtil.dip2px(48f), 0);
		
		// 成员操作菜单
		mGroupUserListMenu = new GroupUserListMenu(this){
			@Override
			public void onSelect(String id,int type) {
				switch(type)
				{
				case 1:
					// 设置为副队长
					setViceLeaderTask(id);
					break;
				case 2:
					// 取消副队长
					setViceLeaderTask(id);
					break;
				case 3:
					// 移除成员列表
					initdelTeamMember(id);
					break;
				case 4:
					// 转让小组
					inittransferTeam(id);
					break;
				}
			}
		};
	}

	@Override
	public void initData() {
		// Requires the launching intent to carry extras with "Id"; without them getExtras()
		// returns null and this line throws.
		mId = getIntent().getExtras().getString("Id");
		mLoading.showLoad();
		getGroupUserListTask();
	}

	@Override
	protected void onNewIntent(final Intent intent) {
		// Reusing the activity for another team replaces the intent (BaseActivity) and team id, and
		// reloads the list.
		super.onNewIntent(intent);
		mId = intent.getExtras().getString("Id");
		mLoading.showLoad();
		getGroupUserListTask();
	}

	/**
	 * 团队成员列表
	 */
	private void getGroupUserListTask() {
		mLoadTask = new HttpTask(this) {
			@Override
			public void onSucceed(Object result) {
				try {
					// Unicode escapes in the raw reply are turned back into text before the JSON
					// is parsed.
					JSONObject jsonObject = new JSONObject(
							StringUtil.unicode2string((String) result));
					App.log("团队成员列表信息：" + jsonObject.toString());
					String msg = jsonObject.get("code").toString().trim();
					// "code" is read as trimmed text, so a numeric 200 and a string "200" both
					// count as success.
					if (msg.equals("200")) {
						mGroupUserSet = new LinkedHashSet<HashMap<String, String>>();
						JSONArray jsonArray = jsonObject.getJSONArray("result");
						// When UserInfo.read() is false, the id stays "-1", no member matches it,
						// and mType keeps its previous value.
						String userId="-1";
						if (UserInfo.read()) {
							userId=UserInfo.mId;
						}
						// Both counters are reset here so a reload does not add to the totals from
						// the last load.
						mAdminConut=0;
						mUserConut=0;
						int length=jsonArray.length();
						for (int i = 0; i < length; i++) {
							HashMap<String, String> map = new HashMap<String, String>();
							map.put("id", jsonArray.getJSONObject(i)
									.getString("tm_member_id"));
							map.put("name", jsonArray.getJSONObject(i)
									.getString("member_truename"));
							// The name's pinyin is kept in the map and travels with the list
							// passed to the search screen.
							map.put("pinyin", PinyinUtil.getPinyin(map.get("name")));
							map.put("img", jsonArray.getJSONObject(i).getString("member_avatar"));
							map.put("industryName", jsonArray.getJSONObject(i).getString("member_class_name"));
							map.put("type", jsonArray.getJSONObject(i).getString("tm_type"));
							if (userId.equals(map.get("id"))) {
								// 获取自己
								mType=map.get("type");
							}
							// Starts empty. The pass after sorting sets "1" or "2" on the rows
							// that open a section.
							map.put("show", "");
							String id_1 = jsonArray.getJSONObject(i).getString("member_province_name");
							String id_2 = jsonArray.getJSONObject(i).getString("member_city_name");
							String id_3 = jsonArray.getJSONObject(i).getString("member_area_name");
							// Only the first element of the returned area array is shown.
							String []area=getArea(id_1, id_2, id_3);
							map.put("area", area[0]);
							// 判断是否为成员(2、队长，1、副队长，0、成员)
							if (map.get("type").equals("0")) {
								// 获取成员数量
								mUserConut++;
							}
							mGroupUserSet.add(map);
						}	
						// Only a vice leader or a leader can invite, so the top button is hidden
						// for plain members.
						if (mType.equals("1")||mType.equals("2")) {
							// 判断是否可以邀请好友
							textvTopSubmit.setVisibility(View.VISIBLE);
						}
						else {
							textvTopSubmit.setVisibility(View.GONE);
						}
						// 获取队长数量
						mAdminConut=length-mUserConut;
						// 对其进行排序
						mGroupUserMap = new HashMap[mGroupUserSet.size()];
						Iterator<HashMap<String, String>> it = mGroupUserSet.iterator();
						ArrayList<HashMap<String, String>> sortList = new ArrayList<HashMap<String, String>>();
						while (it.hasNext()) {
							sortList.add(it.next());
						}
						// Sorts by type in descending order. Types are single characters, so text
						// order matches number order: "2", then "1", then "0". Collections.sort is
						// stable, so members with the same role keep the server's order.
						Collections.sort(sortList, new Comparator<Object>() {
							@Override
							public int compare(Object o1, Object o2) {
								return ((HashMap<String, String>) o2).get("type").compareTo(((HashMap<String, String>) o1).get("type"));
							}
						});

						// The first row is marked "1" to open the admin section. The first
						// type-"0" row is marked "2" to open the member section. If the list has
						// no admins, the first row is type "0" and its "1" is overwritten with
						// "2".
						int k = 0;
						boolean temp=true;
						for (HashMap<String, String> headImage : sortList) {
							if (k==0) {
								// 第一位置为队长
								headImage.put("show", "1");
							}
							if (temp&&headImage.get("type").equals("0")) {
								// 获取第一个成员
								headImage.put("show", "2");
								temp=false;
							}
							mGroupUserMap[k] = headImage;
							k++;
						}
						// Each load creates a fresh adapter over the new array rather than
						// updating the old one.
						rv.setAdapter(new GroupUserAdapter());
						mSwipeRefreshUtil.recycle();
						mLoading.hide();
					} else {
						// Any non-200 code empties the list and shows the empty state.
						rv.setAdapter(null);
						mLoading.showEmpty(false);

					}
				} catch (Exception e) {
					// A malformed reply lands here, for example a missing field that makes
					// getString throw. The list is cleared and the error state shown.
					rv.setAdapter(null);
					mLoading.showError();
					e.printStackTrace();
				}
			}

			@Override
			public void onError(int error) {
				mLoading.showError();
				mSwipeRefreshUtil.recycle();
				GroupUserListActivity.this.onError(error);
			}
		};
		JSONObject json = new JSONObject();
		try {
			json.put("tid", mId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Posts the team id, wrapped by App.parameterInfo, to the member-list endpoint.
		mLoadTask.toString(API.TeamMemberList,App.parameterInfo(json), null, "POST", "UTF-8", 0);
	}

	/**
	 * 删除成员
	 */
	private void delTeamMemberTask(final String id) {
		// On success it reloads the list through initData and closes the confirmation dialog. On a
		// non-200 code it shows the server's msg and leaves the dialog open.
		final HttpTask task = new HttpTask(this) {
			@Override
			public void onSucceed(Object result) {
				mLoading.hide();
				try {
					JSONObject jsonObject = new JSONObject(StringUtil.unicode2string((String) result));
					App.log("删除成员信息：" + jsonObject.toString());
					String msg = jsonObject.get("code").toString().trim();
					if (msg.equals("200")) {
						initData();
						mDialog.hide();
					} else {
						Toast.show(App.getContext(),jsonObject.get("msg").toString());
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onError(int error) {
				mLoading.hide();
				GroupUserListActivity.this.onError(error);
			}
		};
		final JSONObject json = new JSONObject();
		try {
			json.put("mid", id);
			json.put("tid", mId);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// 等待在线检测
		new OnLineTask() {
			@Override
			public void onStart() {
				mLoading.showLock();
			}

			@Override
			public void onLine() {
				// 在线
				task.toString(API.DelTeamMember, App.parameterInfo(json),null, "POST", "UTF-8",0);
			}

			@Override
			public void onOffline() {
				// 离线
				mLoading.hide();
			}

			@Override
			public void onError() {
				// 错误
				mLoading.hide();
			}
		}.start(this);
	}

	/**
	 * 设置副队长
	 */
	private void setViceLeaderTask(final String id) {
		// On success it closes the member menu and reloads the list, so the role badges and
		// section counts refresh.
		final HttpTask task = new HttpTask(this) {
			@Override
			public void onSucceed(Object result) {
				mLoading.hide();
				try {
					JSONObject jsonObject = new JSONObject(StringUtil.unicode2string((String) result));
					App.log("设置或取消副队长信息：" + jsonObject.toString());
					String msg = jsonObject.get("code").toString().trim();
					if (msg.equals("200")) {
						mGroupUserListMenu.hide();
						initData();
					} else {
						Toast.show(App.getContext(),jsonObject.get("msg").toString());
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onError(int error) {
				mLoading.hide();
				GroupUserListActivity.this.onError(error);
			}
		};
		final JSONObject json = new JSONObject();
		try {
			json.put("uid", id);
			json.put("tid", mId);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// 等待在线检测
		new OnLineTask() {
			@Override
			public void onStart() {
				mLoading.showLock();
			}

			@Override
			public void onLine() {
				// 在线
				task.toString(API.SetViceLeader, App.parameterInfo(json), null,"POST", "UTF-8",0);
			}

			@Override
			public void onOffline() {
				// 离线
				mLoading.hide();
			}

			@Override
			public void onError() {
				// 错误
				mLoading.hide();
			}
		}.start(this);
	}

	/**
	 * 转让小组
	 */
	private void transferTeamTask(final String id) {
		// Same flow as the delete task. Once transfer succeeds the current user's role changes,
		// and the reload picks up the new mType.
		final HttpTask task = new HttpTask(this) {
			@Override
			public void onSucceed(Object result) {
				mLoading.hide();
				try {
					JSONObject jsonObject = new JSONObject(StringUtil.unicode2string((String) result));
					App.log("转让团队信息：" + jsonObject.toString());
					String msg = jsonObject.get("code").toString().trim();
					if (msg.equals("200")) {
						mDialog.hide();
						initData();
					} else {
						Toast.show(App.getContext(),jsonObject.get("msg").toString());
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onError(int error) {
				mLoading.hide();
				GroupUserListActivity.this.onError(error);
			}
		};
		final JSONObject json = new JSONObject();
		try {
			json.put("uid", id);
			json.put("tid", mId);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// 等待在线检测
		new OnLineTask() {
			@Override
			public void onStart() {
				mLoading.showLock();
			}

			@Override
			public void onLine() {
				// 在线
				task.toString(API.TransferTeam, App.parameterInfo(json), null,"POST","UTF-8",0);
			}

			@Override
			public void onOffline() {
				// 离线
				mLoading.hide();
			}

			@Override
			public void onError() {
				// 错误
				mLoading.hide();
			}
		}.start(this);
	}
	
	/**
	 * 转让小组
	 */
	private void inittransferTeam(final String id) {
		// All confirmations share mDialog. Each call replaces its text and listener, so the button
		// acts on the id from the most recent call.
		mDialog.setTitle("团队");
		mDialog.setContent(getString(R.string.group_user_list_02));
		mDialog.setClickTitle("取消", "转让");
		mDialog.setTouchHide(true);
		mDialog.setClickLeftOrRightListener(new Dialog.OnClickLeftOrRightListener() {
			@Override
			public void onClickLeft() {
				mDialog.hide();
			}

			@Override
			public void onClickRight() {
				// The transfer dialog closes at once. The delete dialog instead stays open until
				// its request succeeds.
				transferTeamTask(id);
				mDialog.hide();
			}
		});
		mDialog.show();
	}

	/**
	 * 删除弹窗
	 */
	private void initdelTeamMember(final String id) {
		mDialog.setTitle("团队成员");
		mDialog.setContent(getString(R.string.group_user_list_01));
		mDialog.setClickTitle("取消", "删除");
		mDialog.setTouchHide(true);
		mDialog.setClickLeftOrRightListener(new Dialog.OnClickLeftOrRightListener() {
			@Override
			public void onClickLeft() {
				mDialog.hide();
			}

			@Override
			public void onClickRight() {
				delTeamMemberTask(id);
			}
		});
		mDialog.show();
	}

	/**
	 * 团队成员适配器 - 内部类
	 */
	class GroupUserAdapter extends RecyclerAdapter {
		@Override
		public int getItemCount(String baseAction) {
			// One extra row for the search header. Before any data loads, only the header is
			// counted.
			return mGroupUserMap == null ? 1 : mGroupUserMap.length + 1;
		}

		@Override
		public int getItemViewType(int position, String baseAction) {
			return position == 0 ? 0 : 1;
		}

		@Override
		public void onBindViewHolder(android.support.v7.widget.RecyclerView.ViewHolder viewHolder, final int position, String baseAction) {
			if (viewHolder instanceof TopViewHolder) {
				View v = ((TopViewHolder) viewHolder).v;

				// 隐藏第一条横线
				v.setVisibility(View.VISIBLE);
				// 搜索
				RelativeLayout rlSearch = ((TopViewHolder) viewHolder).rlSearch;
				// The divider ends hidden, because this GONE overrides the VISIBLE set above.
				v.setVisibility(View.GONE);

				rlSearch.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// 搜索
						Intent intent = new Intent(App.getContext(), GroupUserListSearchActivity.class);
						// Copies the array into an ArrayList of HashMaps; both types are
						// Serializable, so the list can travel as an Intent extra. The search
						// screen gets the list as it stands at tap time.
						ArrayList<HashMap<String, String>> list=new ArrayList<HashMap<String, String>>();
						for (HashMap<String, String> hashMap : mGroupUserMap) {
							list.add(hashMap);
						}
						intent.putExtra("GroupUserList", list);
						startActivity(intent);
					}
				});
			} else if (viewHolder instanceof ItemViewHolder) {
				// Subtracts the header row to get the array index.
				final int newPosition = position - 1;
				ItemViewHolder itemHolder = (ItemViewHolder) viewHolder;
				// Holders are recycled, so every view's visibility is reset before this row's
				// state is applied. Otherwise a header or badge from an earlier row could remain.
				itemHolder.textvTitle.setVisibility(View.VISIBLE);
				itemHolder.vTop.setVisibility(View.GONE);
				itemHolder.v.setVisibility(View.VISIBLE);
				itemHolder.vBottom.setVisibility(View.GONE);
				// A section-opening row shows its header with the matching count. Example: 2
				// admins gives "队长(2人)".
				if ((mGroupUserMap[newPosition].get("show")).equals("1")) {
					// 队长
					itemHolder.textvTitle.setText("队长(".concat(String.valueOf(mAdminConut).concat("人)")));
					itemHolder.vTop.setVisibility(View.VISIBLE);
				} else if((mGroupUserMap[newPosition].get("show")).equals("2")){
					// 成员
					itemHolder.textvTitle.setText("成员(".concat(String.valueOf(mUserConut).concat("人)")));
					itemHolder.vTop.setVisibility(View.VISIBLE);
				}
				else {
					itemHolder.textvTitle.setVisibility(View.GONE);
				}
				itemHolder.textvName.setText(mGroupUserMap[newPosition].get("name"));
				itemHolder.textvDesc.setText(mGroupUserMap[newPosition].get("industryName"));
				itemHolder.textvLocation.setText(mGroupUserMap[newPosition].get("area"));
				itemHolder.imgvAdmin.setVisibility(View.GONE);
				itemHolder.imgvSubAdmin.setVisibility(View.GONE);

				// 队长或副队长
				if (mGroupUserMap[newPosition].get("type").equals("1")) {
					// 副队长
					itemHolder.imgvSubAdmin.setVisibility(View.VISIBLE);
				} else if (mGroupUserMap[newPosition].get("type").equals("2")) {
					// 队长
					itemHolder.imgvAdmin.setVisibility(View.VISIBLE);
				}

				itemHolder.imgvPortrait.setRound(true, App.DensityUtil.dip2px(40f));
				// A fixed suffix is appended to the avatar URL. R.drawable.portrait is the
				// placeholder passed to the loader.
				itemHolder.imgvPortrait.setImageBitmap(mGroupUserMap[newPosition].get("img").concat("@2o_0l_120w_80q"),R.drawable.portrait, App.CacheDir, true, true, true);
				// The last row has no next row, so this check is skipped there and the index stays
				// in range. When the next row opens the member section, this row swaps its normal
				// divider for the bottom section divider.
				if (newPosition + 1 != mGroupUserMap.length) {
					// 第一条的顶部为2
					if ((mGroupUserMap[newPosition + 1].get("show")).equals("2")) {
						// 判断如果是最后一条，则显示为底部的分组
						itemHolder.v.setVisibility(View.GONE);
						itemHolder.vBottom.setVisibility(View.VISIBLE);
					}
				}
				itemHolder.llItem.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						startActivity(new Intent(App.getContext(),SalesmanInfoActivity.class).putExtra("Id",mGroupUserMap[newPosition].get("id")));
					}
				});

				// Permissions: a member can do nothing; a vice leader cannot act on another vice
				// leader; nobody can act on the leader or on themselves. Returning false leaves
				// the long press unhandled.
				itemHolder.llItem.setOnLongClickListener(new View.OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {
						// 普通成员无权限 
						if (mType.equals("0")) {
							// 无权限
							return false;
						}
						// 管理员无权限，直接退出
						else if (mType.equals("1")&&mGroupUserMap[newPosition].get("type").equals("1")) {
							return false;
						}
						// 判断是否为队长
						if (mGroupUserMap[newPosition].get("type").equals("2")) {
							return false;
						}
						// 判断是否点击本人
						if (UserInfo.read() && UserInfo.mId.equals(mGroupUserMap[newPosition].get("id"))) {
							return false;
						}

						// 下拉禁用
						rv.cancel();
						srv.cancel();
						// 显示弹窗
						if (mType.equals("1")) {
							initdelTeamMember(mGroupUserMap[newPosition].get("id"));
						} else if (mType.equals("2")) {
							// 队长
							mGroupUserListMenu.show(mGroupUserMap[newPosition].get("id"), Integer.valueOf(mGroupUserMap[newPosition].get("type")));
						}
						return true;
					}
				});
			}
		}

		@Override
		public android.support.v7.widget.RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType, String baseAction) {
			// View type 0 is only ever position 0, the search header. Every other position gets a
			// member row.
			if (viewType == 0) {
				// 顶部
				View view = View.inflate(viewGroup.getContext(), R.layout.modules_group_user_list_top, null);
				TopViewHolder topViewHolder = new TopViewHolder(view);
				return topViewHolder;
			} else {
				// 子元素
				View view = View.inflate(viewGroup.getContext(), R.layout.item_group_user, null);
				ItemViewHolder itemViewHolder = new ItemViewHolder(view);
				return itemViewHolder;
			}
		}

		/**
		 * 顶部布局
		 */
		public final class TopViewHolder extends RecyclerViewHolder {
			/**
			 * Divider at the top of the header. onBindViewHolder always hides it.
			 */
			public View v;
			public RelativeLayout rlSearch;

			public TopViewHolder(View root) {
				super(root);
				v = root.findViewById(R.id.v);
				rlSearch = (RelativeLayout) root.findViewById(R.id.rl_search);
			}
		}

		/**
		 * Item布局
		 */
		public final class ItemViewHolder extends RecyclerViewHolder {
			public LinearLayout llItem;
			public TextView textvTitle, textvName, textvDesc, textvLocation;
			public ImageView imgvPortrait;
			public android.widget.ImageView imgvAdmin, imgvSubAdmin;
			/**
			 * v is the normal divider, vTop sits above a section header, and vBottom replaces v on
			 * the last admin row before the member section.
			 */
			public View v, vTop, vBottom;

			public ItemViewHolder(View root) {
				super(root);

				llItem = (LinearLayout) root.findViewById(R.id.ll_item);
				textvTitle = (TextView) root.findViewById(R.id.textv_title);
				textvName = (TextView) root.findViewById(R.id.textv_name);
				textvDesc = (TextView) root.findViewById(R.id.textv_desc);
				textvLocation = (TextView) root.findViewById(R.id.textv_location);
				imgvPortrait = (ImageView) root.findViewById(R.id.imgv_portrait);
				imgvAdmin = (android.widget.ImageView) root.findViewById(R.id.imgv_group_admin);
				imgvSubAdmin = (android.widget.ImageView) root.findViewById(R.id.imgv_group_sub_admin);
				vTop = root.findViewById(R.id.v_top);
				v = root.findViewById(R.id.v);
				vBottom = root.findViewById(R.id.v_bottom);
			}
		}
	}
}
