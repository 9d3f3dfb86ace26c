/*
 * Shows one team's profile screen and, on a second tab, a paged list of that team's business
 * items. getDataTask loads the team record into mInfo. initInfoMode then redraws the recycler,
 * which always starts with two header rows built from mInfo: a top card and a details card.
 * Switching to the list tab sets isBusiness, and getBusinessListTask fetches pages one at a time.
 * Members get team tasks and non-members get finished deals; each page is merged into the ordered
 * set mSet and copied into the array mMap. Login and logout broadcasts clear paging and reload,
 * and the my-business counters are refetched each time the screen starts.
 */
package com.zendarix.yewuzhizhu.android.ui.group;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zendarix.yewuzhizhu.android.API;
import com.zendarix.yewuzhizhu.android.App;
import com.zendarix.yewuzhizhu.android.R;
import com.zendarix.yewuzhizhu.android.config.RecordInfo;
import com.zendarix.yewuzhizhu.android.config.UserInfo;
import com.zendarix.yewuzhizhu.android.ui.BaseActivity;
import com.zendarix.yewuzhizhu.android.ui.auth.GroupEnterpriseAuthActivity;
import com.zendarix.yewuzhizhu.android.ui.auth.GroupEnterpriseAuthEditActivity;
import com.zendarix.yewuzhizhu.android.ui.auth.PortraitAuthActivity;
import com.zendarix.yewuzhizhu.android.ui.business.BusinessInfoActivity;
import com.zendarix.yewuzhizhu.android.ui.business.BusinessListFragment;
import com.zendarix.yewuzhizhu.android.ui.business.BusinessListMyBusinessActivity;
import com.zendarix.yewuzhizhu.android.ui.photo.ViewImgActivity;
import com.zendarix.yewuzhizhu.android.ui.salesman.SalesmanInfoActivity;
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

import root.Bitmap;
import root.Broadcast;
import root.Density;
import root.task.HttpTask;
import root.view.FrameView;
import root.view.ImageView;
import root.view.RecyclerView;
import root.view.RoundRectView;
import root.view.SwipeRefreshView;

import util.StringUtil;

/**
 * Every request reads the team id from the launching intent's "Id" extra through getExtras(), so
 * the screen has to be opened with that extra present.
 */
public class GroupInfoActivity extends BaseActivity {
	// 生命函数
	@Override
	public String getBaseAction() {
		return "GroupInfoActivity";
	}

	@Override
	public void onCreate(Bundle savedInstanceState, String action) {
		setContentView(R.layout.activity_group_inifo);

		// Only the "Login" and "Out" broadcasts, under App.BroadcastKey, reach this listener;
		// either one means the user's rights on this team may have changed.
		mBroadcast = new Broadcast(this, new String[] { "Login", "Out" });
		mBroadcast.setReceiverListener(App.BroadcastKey, new Broadcast.ReceiverListener() {

			@Override
			public void onReceiver(Intent intent, Object obj) {
				// Paging and cached rows are cleared before the reload, so the list tab refetches
				// from page 1 instead of showing rows loaded for the previous user;
				// initBusinessMode only fetches when mMap is null.
				mNowPage = 0;
				mMap = null;

				initData();
			}
		});
	}

	@Override
	public void onDestroy(String action) {
		// Closing the receiver stops broadcasts from calling initData on a destroyed screen.
		if (mBroadcast != null) {
			mBroadcast.close();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();

		// Counters are refreshed every time the screen becomes visible, for example after
		// returning from the my-business list, and getMyBusinessCountTask stops any counter
		// request still in flight first.
		getMyBusinessCountTask();
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// From the settings screen, result 3 is forwarded to this screen's caller and closes it,
		// result 200 reloads the team record, and every other result is ignored.
		if (requestCode == GroupInfoSettingCode) {
			if (resultCode == 3) {
				setResult(3);
				finish();
			} else if (resultCode == 200) {
				initData();
			}
		}
	}

	@Override
	public void onClick(final View v, final String action) {
		if (v == v_back) {
			finish();
		} else if (v == v_setting) {
			startActivityForResult(new Intent(App.getContext(), GroupInfoSettingActivity.class).putExtra("Info", mInfo), GroupInfoSettingCode);
		} else if (v == textv_apply) {
			// AuthTask decides what the apply button does: code "0" asks for real-name
			// authentication, "1" opens the application form for this team id, "4" shows the
			// under-review toast, and any other code reloads the team record. The lock loader is
			// hidden on every callback path, including offline and error, so back navigation is
			// unlocked again.
			new AuthTask() {

				@Override
				public void onStart() {
					mLoading.showLock();
				}

				@Override
				public void onAuth(final String code, final String up, final String group, final String groupAdmin) {
					if (code.equals("0")) {
						dialogAuth();
					} else if (code.equals("1")) {
						startActivity(new Intent(App.getContext(), ApplyGroupActivity.class).putExtra("Id", mInfo.get("id")));
					} else if (code.equals("4")) {
						Toast.show(App.getContext(), getString(R.string.auth_audit));
					} else {
						initData();
					}

					mLoading.hide();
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
		} else if (v == textv_conversationGroup) {
			new OnLineTask() {

				@Override
				public void onStart() {
					mLoading.showLock();
				}

				@Override
				public void onLine() {
					// The conversation URI targets the team admin's id, and the title is passed
					// through Uri.encode so that a name containing spaces or '&' does not break
					// the query string; "A&B" is sent as "A%26B".
					GroupInfoActivity.this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("rong://com.zendarix.yewuzhizhu.android/conversation/private?targetId=" + mInfo.get("adminId") + "&title=" + Uri.encode(mInfo.get("adminName")))));

					mLoading.hide();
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

		} else if (v == rl_auth) {
			// Only userType "2" reacts to the auth row: auth "0" opens the enterprise auth form,
			// "1" opens its edit form, "2" or "3" only shows the review toast, and other values do
			// nothing. rl_auth is assigned when header row 1 is bound, so this branch cannot match
			// before that row has been drawn.
			if (mInfo.get("userType").equals("2")) {
				if (mInfo.get("auth").equals("0")) {
					new OnLineTask() {

						@Override
						public void onStart() {
							mLoading.showLock();
						}

						@Override
						public void onLine() {
							startActivity(new Intent(App.getContext(), GroupEnterpriseAuthActivity.class).putExtra("Tid", mInfo.get("id")));

							mLoading.hide();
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

				} else if (mInfo.get("auth").equals("1")) {
					new OnLineTask() {

						@Override
						public void onStart() {
							mLoading.showLock();
						}

						@Override
						public void onLine() {
							startActivity(new Intent(App.getContext(), GroupEnterpriseAuthEditActivity.class).putExtra("Tid", mInfo.get("id")));

							mLoading.hide();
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

				} else if (mInfo.get("auth").equals("2") || mInfo.get("auth").equals("3")) {
					Toast.show(App.getContext(), getString(R.string.auth_audit));
				}
			}
		}
	}

	@Override
	public void initView() {
		v_back = getTopBackView();
		v_back.setOnClickListener(this);

		v_setting = getTopSettingView();
		v_setting.setOnClickListener(this);

		// This activity-level ll_top is the sticky tab bar that scrollTop shows or hides; getView
		// declares a local variable with the same name for the header row's own copy.
		ll_top = (LinearLayout) findViewById(R.id.ll_top);

		ll_contact = (LinearLayout) findViewById(R.id.ll_contact);

		// The activity's tab views and the header row's tab views are restyled and given listeners
		// together, so the sticky bar always matches the tabs inside the list.
		textv_tab_0 = (TextView) findViewById(R.id.textv_tab_0);
		textv_tab_1 = (TextView) findViewById(R.id.textv_tab_1);

		textv_apply = (TextView) findViewById(R.id.textv_apply);
		textv_apply.setOnClickListener(this);

		textv_conversationGroup = (TextView) findViewById(R.id.textv_conversation_group);
		textv_conversationGroup.setOnClickListener(this);

		setTopTitle("团队信息");

		// mLoading covers the whole page, and its retry action reloads the team record rather than
		// the list.
		mLoading = new Loading(this) {

			@Override
			public void onLoad() {
				initData();
			}
		};
		mLoading.setPadding(App.DensityUtil.dip2px(48), 0);

		srv = (SwipeRefreshView) findViewById(R.id.srv);
		rv = (RecyclerView) findViewById(R.id.rv);
		mSwipeRefreshUtil = new SwipeRefreshUtil(this, srv, rv, false) {

			@Override
			public void onRefresh() {
				// Resetting to 0 makes the next request ask for page 1, because
				// getBusinessListTask pre-increments mNowPage before sending.
				mNowPage = 0;

				getBusinessListTask();
			}
		};
		{
			rv.setLinearLayout();
			rv.setGetItemCount(new RecyclerView.GetItemCount() {

				@Override
				public int getItemCount() {
					// Before the team record arrives the list is empty. After that it has two
					// header rows, plus one row per mMap entry only on the list tab; for example,
					// 10 loaded rows give 12 items on the list tab and 2 on the info tab.
					int count = 0;
					if (mInfo != null) {
						if (mMap != null && isBusiness) {
							count = mMap.length;
						}
						count += 2;// 加多了两个view
					}

					return count;
				}
			});
			rv.setClearItem(new RecyclerView.ClearItem() {

				@Override
				public boolean clearItem(int position) {
					// The header branch of getView always inflates a fresh layout and adds it to
					// fl_root without removing old children, while list rows reuse the holder kept
					// in fl_root's tag; this callback returns true exactly for the two header
					// positions.
					return position <= 1;
				}
			});
			rv.setOnScrollListener(new RecyclerView.OnScrollListener() {

				@Override
				public void onScrollStateChanged(int newState) {
				}

				@Override
				public void onScroll(int first, int last, int totalCount) {
					// mFirst becomes the first row whose bottom edge is still below the 46dp bar.
					// For example, if child 0 has top -30 and height 60, its bottom is at 30,
					// which is at most 46, so mFirst = first + 1 when more than one item exists.
					// initInfoMode saves it for later restoring.
					if (rv.getChildCount() > 0) {
						View v = rv.getChildAt(0);
						if (v.getTop() + v.getHeight() <= mTopHeight && totalCount > 1) {
							mFirst = first + 1;
						} else {
							mFirst = first;
						}

						// While row 0 is first, the sticky bar appears only once the header's
						// bottom edge has moved under the 46dp band; once any later row is first,
						// the bar stays shown. Mode 1 lets scrollTop skip repeated calls with the
						// same state.
						if (first == 0) {
							if (v.getTop() + v.getHeight() <= mTopHeight) {
								scrollTop(false, 1);
							} else {
								scrollTop(true, 1);
							}
						} else {
							scrollTop(false, 1);
						}
					}

					// More rows are requested when the last visible position is within 7 of the
					// item count, more pages remain, and no request is running. For example, with
					// totalCount 22 and last 15, 15 >= 15 triggers a request. The footer spinner
					// flag is set and drawn before the request starts.
					if (last >= totalCount - 7 && mTotalPage > mNowPage && !isBusinessLoadData) {
						setLoading(true);
						rv.getAdapter().notifyDataSetChanged();

						getBusinessListTask();
					}
				}
			});

			rv.setGetView(new RecyclerView.GetView() {

				@Override
				public void getView(final Context context, final FrameLayout fl_root, final int position) {
					// Positions 0 and 1 both inflate modules_group_info: position 0 keeps only the
					// top card with its tabs, and position 1 hides that card and shows the
					// details.
					if (position <= 1) {
						View v_root = View.inflate(context, R.layout.modules_group_info, null);
						final RelativeLayout rl_admin = (RelativeLayout) v_root.findViewById(R.id.rl_admin);
						rl_auth = (RelativeLayout) v_root.findViewById(R.id.rl_auth);
						final RelativeLayout rl_user = (RelativeLayout) v_root.findViewById(R.id.rl_user);
						final RelativeLayout rl_group_level = (RelativeLayout) v_root.findViewById(R.id.rl_group_level);
						LinearLayout ll_group_user = (LinearLayout) v_root.findViewById(R.id.ll_group_user);
						LinearLayout ll_tag = (LinearLayout) v_root.findViewById(R.id.ll_tag);
						final LinearLayout ll_top = (LinearLayout) v_root.findViewById(R.id.ll_top);
						final LinearLayout ll_info = (LinearLayout) v_root.findViewById(R.id.ll_info);
						final LinearLayout ll_root_my_business = (LinearLayout) v_root.findViewById(R.id.ll_root_my_business);
						final LinearLayout ll_my_business = (LinearLayout) v_root.findViewById(R.id.ll_my_business);
						LinearLayout ll_my_business_tab = (LinearLayout) v_root.findViewById(R.id.ll_my_business_tab);
						FrameLayout fl_loading = (FrameLayout) v_root.findViewById(R.id.fl_loading);

						RoundRectView rrv_portrait = (RoundRectView) v_root.findViewById(R.id.rrv_portrait);
						final ImageView imgv_portrait = (ImageView) v_root.findViewById(R.id.imgv_portrait);
						ImageView imgv_group_admin = (ImageView) v_root.findViewById(R.id.imgv_group_admin);
						final android.widget.ImageView imgv_auth = (android.widget.ImageView) v_root.findViewById(R.id.imgv_auth);
						final android.widget.ImageView imgv_auth_arrows = (android.widget.ImageView) v_root.findViewById(R.id.imgv_auth_arrows);
						final android.widget.ImageView imgv_level_0 = (android.widget.ImageView) v_root.findViewById(R.id.imgv_level_0);
						final android.widget.ImageView imgv_level_1 = (android.widget.ImageView) v_root.findViewById(R.id.imgv_level_1);
						final android.widget.ImageView imgv_level_2 = (android.widget.ImageView) v_root.findViewById(R.id.imgv_level_2);

						TextView textv_tab_0 = (TextView) v_root.findViewById(R.id.textv_tab_0);
						TextView textv_tab_1 = (TextView) v_root.findViewById(R.id.textv_tab_1);
						TextView textv_name = (TextView) v_root.findViewById(R.id.textv_name);
						TextView textv_num = (TextView) v_root.findViewById(R.id.textv_num);
						TextView textv_industry_name = (TextView) v_root.findViewById(R.id.textv_industry_name);
						TextView textv_introduce = (TextView) v_root.findViewById(R.id.textv_introduce);
						TextView textv_location = (TextView) v_root.findViewById(R.id.textv_location);
						TextView textv_group_user = (TextView) v_root.findViewById(R.id.textv_group_user);
						TextView textv_level = (TextView) v_root.findViewById(R.id.textv_level);
						TextView textv_img = (TextView) v_root.findViewById(R.id.textv_img);
						TextView textv_img_right = (TextView) v_root.findViewById(R.id.textv_img_right);
						TextView textv_tag_empty = (TextView) v_root.findViewById(R.id.textv_tag_empty);

						fl_root.addView(v_root);

						if (position == 0) {

							rrv_portrait.setColor(0xffffffff);
							{
								imgv_portrait.setCache(true);
								imgv_portrait.setCacheDir(App.CacheDir);
								imgv_portrait.setDiameter(App.DensityUtil.dip2px(60));
								imgv_portrait.setImageBitmap(Bitmap.getRoundBitmap(Bitmap.drawableToBitmap(context, R.drawable.portrait), App.DensityUtil.dip2px(60)));
								// The same suffix is appended to every avatar URL on this screen
								// for the downloaded image, while the full-screen viewer opened
								// below gets the URL without it.
								imgv_portrait.setUrl(mInfo.get("img") + "@2o_0l_120w_80q");
								imgv_portrait.download();
								imgv_portrait.setOnTouchClickListener(new ImageView.OnTouchClickListener() {

									@Override
									public void onDown(ImageView imgv) {
									}

									@Override
									public void onClick(ImageView imgv) {
										startActivity(new Intent(App.getContext(), ViewImgActivity.class).putExtra("Url", mInfo.get("img")));
									}
								});
							}

							// The header's tab listeners are cleared here; only the tab that is
							// not selected gets a listener again further down, so tapping the
							// current tab does nothing.
							textv_tab_0.setOnClickListener(null);
							textv_tab_1.setOnClickListener(null);
							{
								// mTaskLoading is assigned only here, inside row 0's fl_loading,
								// so it refers to the loader of the row 0 bound most recently. The
								// list request and its callbacks call it directly. Its retry
								// action restarts the list from page 1.
								mTaskLoading = new Loading(context, fl_loading) {

									@Override
									public void onLoad() {
										mNowPage = 0;

										getBusinessListTask();

										mTaskLoading.showLoad();
									}
								};
							}

							ll_info.setVisibility(View.GONE);
							{
								textv_name.setText(mInfo.get("name"));
								textv_num.setText(mInfo.get("num"));

								// The my-business block appears only for userType "2". If its
								// counts have not arrived yet, they are requested, and the adapter
								// is redrawn when they come back.
								if (mInfo.get("userType").equals("2")) {
									if (mMyBusinessYabCount == null) {
										getMyBusinessCountTask();
									}

									ll_root_my_business.setVisibility(View.VISIBLE);
									{
										LinearLayout ll_my_business_tab_0 = (LinearLayout) ll_my_business_tab.getChildAt(0);
										LinearLayout ll_my_business_tab_1 = (LinearLayout) ll_my_business_tab.getChildAt(1);
										LinearLayout ll_my_business_tab_2 = (LinearLayout) ll_my_business_tab.getChildAt(2);
										// One listener serves the whole block and its three tabs,
										// mapping them to start positions 0 through 3 of the
										// my-business list.
										View.OnClickListener onClick = new View.OnClickListener() {

											@Override
											public void onClick(final View v) {
												if (v == ll_my_business) {
													startMyBusiness(0);
												} else if (v == ll_my_business_tab_0) {
													startMyBusiness(1);
												} else if (v == ll_my_business_tab_1) {
													startMyBusiness(2);
												} else if (v == ll_my_business_tab_2) {
													startMyBusiness(3);
												}
											}
										};

										ll_my_business.setOnClickListener(onClick);
										ll_my_business_tab_0.setOnClickListener(onClick);
										ll_my_business_tab_1.setOnClickListener(onClick);
										ll_my_business_tab_2.setOnClickListener(onClick);

										// These casts depend on each tab's layout: child 0 is a
										// RelativeLayout holding the icon at index 0 and the count
										// at index 1, and child 1 is the name text. Reordering the
										// layout makes them throw ClassCastException.
										TextView textv_my_business_tab_name_0 = (TextView) ll_my_business_tab_0.getChildAt(1);
										TextView textv_my_business_tab_name_1 = (TextView) ll_my_business_tab_1.getChildAt(1);
										TextView textv_my_business_tab_name_2 = (TextView) ll_my_business_tab_2.getChildAt(1);

										android.widget.ImageView imgv_my_business_tab_0 = (android.widget.ImageView) ((RelativeLayout) ll_my_business_tab_0.getChildAt(0)).getChildAt(0);
										android.widget.ImageView imgv_my_business_tab_1 = (android.widget.ImageView) ((RelativeLayout) ll_my_business_tab_1.getChildAt(0)).getChildAt(0);
										android.widget.ImageView imgv_my_business_tab_2 = (android.widget.ImageView) ((RelativeLayout) ll_my_business_tab_2.getChildAt(0)).getChildAt(0);

										TextView textv_my_business_tab_count_0 = (TextView) ((RelativeLayout) ll_my_business_tab_0.getChildAt(0)).getChildAt(1);
										TextView textv_my_business_tab_count_1 = (TextView) ((RelativeLayout) ll_my_business_tab_1.getChildAt(0)).getChildAt(1);
										TextView textv_my_business_tab_count_2 = (TextView) ((RelativeLayout) ll_my_business_tab_2.getChildAt(0)).getChildAt(1);

										imgv_my_business_tab_0.setImageResource(R.drawable.my_business_tab_no_signed);
										imgv_my_business_tab_1.setImageResource(R.drawable.my_business_tab_execution);
										imgv_my_business_tab_2.setImageResource(R.drawable.my_business_tab_no_confirm);

										textv_my_business_tab_name_0.setText("待确定");
										textv_my_business_tab_name_1.setText("待收款");
										textv_my_business_tab_name_2.setText("投诉");

										{
											// The counts are kept as strings and parsed here; a
											// badge appears only when its count is above zero. For
											// example, "0" hides the badge and "3" shows "3".
											// Without counts, all three badges are hidden.
											int count_0 = 0;
											int count_1 = 0;
											int count_2 = 0;
											if (mMyBusinessYabCount != null) {
												count_0 = Integer.valueOf(mMyBusinessYabCount.get("0"));
												count_1 = Integer.valueOf(mMyBusinessYabCount.get("1"));
												count_2 = Integer.valueOf(mMyBusinessYabCount.get("2"));
											}

											if (count_0 > 0) {
												textv_my_business_tab_count_0.setText(mMyBusinessYabCount.get("0"));
												textv_my_business_tab_count_0.setVisibility(View.VISIBLE);
											} else {
												textv_my_business_tab_count_0.setVisibility(View.GONE);
											}
											if (count_1 > 0) {
												textv_my_business_tab_count_1.setText(mMyBusinessYabCount.get("1"));
												textv_my_business_tab_count_1.setVisibility(View.VISIBLE);
											} else {
												textv_my_business_tab_count_1.setVisibility(View.GONE);
											}
											if (count_2 > 0) {
												textv_my_business_tab_count_2.setText(mMyBusinessYabCount.get("2"));
												textv_my_business_tab_count_2.setVisibility(View.VISIBLE);
											} else {
												textv_my_business_tab_count_2.setVisibility(View.GONE);
											}
										}
									}
								} else {
									ll_root_my_business.setVisibility(View.GONE);
								}
							}
							// The selected tab gets green text on bg_tab_10, and the other tab
							// gets grey text, no background and a listener that switches mode. The
							// header copies and the activity copies receive the same styling.
							if (isBusiness) {
								GroupInfoActivity.this.textv_tab_0.setTextColor(0xff3e3e3e);
								GroupInfoActivity.this.textv_tab_0.setBackgroundResource(0);
								GroupInfoActivity.this.textv_tab_0.setOnClickListener(new View.OnClickListener() {

									@Override
									public void onClick(final View v) {
										initInfoMode();
									}
								});
								textv_tab_0.setTextColor(0xff3e3e3e);
								textv_tab_0.setBackgroundResource(0);
								textv_tab_0.setOnClickListener(new View.OnClickListener() {

									@Override
									public void onClick(final View v) {
										initInfoMode();
									}
								});
								GroupInfoActivity.this.textv_tab_1.setTextColor(0xff44c617);
								GroupInfoActivity.this.textv_tab_1.setBackgroundResource(R.drawable.bg_tab_10);
								textv_tab_1.setTextColor(0xff44c617);
								textv_tab_1.setBackgroundResource(R.drawable.bg_tab_10);
							} else {
								GroupInfoActivity.this.textv_tab_0.setTextColor(0xff44c617);
								GroupInfoActivity.this.textv_tab_0.setBackgroundResource(R.drawable.bg_tab_10);
								textv_tab_0.setTextColor(0xff44c617);
								textv_tab_0.setBackgroundResource(R.drawable.bg_tab_10);
								GroupInfoActivity.this.textv_tab_1.setTextColor(0xff3e3e3e);
								GroupInfoActivity.this.textv_tab_1.setBackgroundResource(0);
								GroupInfoActivity.this.textv_tab_1.setOnClickListener(new View.OnClickListener() {

									@Override
									public void onClick(final View v) {
										initBusinessMode();
									}
								});
								textv_tab_1.setTextColor(0xff3e3e3e);
								textv_tab_1.setBackgroundResource(0);
								textv_tab_1.setOnClickListener(new View.OnClickListener() {

									@Override
									public void onClick(final View v) {
										initBusinessMode();
									}
								});
							}
							// isUser "0" means the viewer is not a member: the second tab is
							// labelled as completed deals and the settings button is hidden. "1"
							// shows settings and the team-tasks label, matching the API that
							// getBusinessListTask picks from the same field.
							if (mInfo.get("isUser").equals("0")) {
								textv_tab_1.setText("成交业务");
								GroupInfoActivity.this.textv_tab_1.setText("成交业务");

								v_setting.setVisibility(View.GONE);
							} else if (mInfo.get("isUser").equals("1")) {
								v_setting.setVisibility(View.VISIBLE);

								textv_tab_1.setText("团队任务");
								GroupInfoActivity.this.textv_tab_1.setText("团队任务");
							}
						} else {
							// Row 1 is the details card, which shows only on the info tab; on the
							// list tab it collapses so the list rows follow the tabs directly.
							ll_top.setVisibility(View.GONE);
							if (isBusiness) {
								ll_info.setVisibility(View.GONE);
							} else {
								ll_info.setVisibility(View.VISIBLE);
							}
							// Non-members see the admin row and members see the member row; other
							// isUser values leave both as inflated.
							if (mInfo.get("isUser").equals("0")) {
								rl_user.setVisibility(View.GONE);
								rl_admin.setVisibility(View.VISIBLE);
							} else if (mInfo.get("isUser").equals("1")) {
								rl_user.setVisibility(View.VISIBLE);
								rl_admin.setVisibility(View.GONE);
							}
							{
								imgv_group_admin.setCache(true);
								imgv_group_admin.setCacheDir(App.CacheDir);
								imgv_group_admin.setDiameter(App.DensityUtil.dip2px(35));
								imgv_group_admin.setImageBitmap(Bitmap.getRoundBitmap(Bitmap.drawableToBitmap(context, R.drawable.portrait), App.DensityUtil.dip2px(35)));
								imgv_group_admin.setUrl(mInfo.get("adminImg") + "@2o_0l_120w_80q");
								imgv_group_admin.download();
								imgv_group_admin.setOnTouchClickListener(new ImageView.OnTouchClickListener() {

									@Override
									public void onDown(ImageView imgv) {
									}

									@Override
									public void onClick(ImageView imgv) {
										// Tapping the admin avatar forwards to rl_admin, which
										// opens the admin's salesman profile.
										rl_admin.performClick();
									}
								});
							}
							// Every time row 1 is bound, the rl_auth field is overwritten, so
							// onClick compares against the view bound most recently.
							rl_auth.setOnClickListener(GroupInfoActivity.this);
							{
								textv_industry_name.setText(mInfo.get("industryName"));
								textv_introduce.setText(mInfo.get("introduce"));
								textv_location.setText(mInfo.get("area"));
								textv_group_user.setText("团队成员(" + mInfo.get("userCount") + ")");
								textv_level.setText("Lv" + mInfo.get("level"));
							}
							rl_admin.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(final View v) {
									startActivity(new Intent(App.getContext(), SalesmanInfoActivity.class).putExtra("Id", mInfo.get("adminId")));
								}
							});
							// Auth "3" shows group_auth_1 except for userType "2", which shows
							// group_auth_2; any value outside "0" to "3" leaves the inflated
							// image.
							if (mInfo.get("auth").equals("0")) {
								imgv_auth.setImageResource(R.drawable.group_auth_0);
							} else if (mInfo.get("auth").equals("1")) {
								imgv_auth.setImageResource(R.drawable.group_auth_1);
							} else if (mInfo.get("auth").equals("2")) {
								imgv_auth.setImageResource(R.drawable.group_auth_2);
							} else if (mInfo.get("auth").equals("3")) {
								imgv_auth.setImageResource(R.drawable.group_auth_1);
								if (mInfo.get("userType").equals("2")) {
									imgv_auth.setImageResource(R.drawable.group_auth_2);
								}
							}
							// The arrow appears only for userType "2", the only case in which
							// onClick acts on the auth row.
							if (mInfo.get("userType").equals("2")) {
								imgv_auth_arrows.setVisibility(View.VISIBLE);
							} else {
								imgv_auth_arrows.setVisibility(View.GONE);
							}
							{
								ll_group_user.removeAllViews();
								try {
									// userList is a JSON array string kept in mInfo; each avatar
									// shown is preceded by a 4dp spacer, and tapping one opens the
									// member list through rl_user.
									JSONArray jsonArray = new JSONArray(mInfo.get("userList"));
									int length = jsonArray.length();
									for (int i = 0; i < length; i++) {
										// at most four member avatars
										if (i == 4) {
											break;
										}

										final ImageView imgv = new ImageView(GroupInfoActivity.this);
										View v = new View(GroupInfoActivity.this);

										ll_group_user.addView(v);
										ll_group_user.addView(imgv);

										// Layout params are read only after addView, because
										// LinearLayout gives a child default params when it is
										// added, and getLayoutParams would return null before
										// that.
										v.getLayoutParams().width = App.DensityUtil.dip2px(4);
										v.getLayoutParams().height = App.DensityUtil.dip2px(4);
										imgv.getLayoutParams().width = App.DensityUtil.dip2px(35);
										imgv.getLayoutParams().height = App.DensityUtil.dip2px(35);

										imgv.setCache(true);
										imgv.setCacheDir(App.CacheDir);
										imgv.setDiameter(App.DensityUtil.dip2px(35));
										imgv.setImageBitmap(Bitmap.getRoundBitmap(Bitmap.drawableToBitmap(context, R.drawable.portrait), App.DensityUtil.dip2px(35)));
										imgv.setUrl(jsonArray.getJSONObject(i).getString("member_avatar") + "@2o_0l_120w_80q");
										imgv.download();
										imgv.setOnTouchClickListener(new ImageView.OnTouchClickListener() {

											@Override
											public void onDown(ImageView imgv) {
											}

											@Override
											public void onClick(ImageView imgv) {
												rl_user.performClick();
											}
										});
									}

									// img stays null when imgList is empty, which selects the "no
									// information" text and, for userType "0", a disabled photo
									// entry. For example, three photos show "3张".
									String[] img = null;
									JSONArray jsonArray1 = new JSONArray(mInfo.get("imgList"));
									final int length1 = jsonArray1.length();
									if (length1 > 0) {
										img = new String[length1];
									}
									for (int j = 0; j < length1; j++) {
										img[j] = jsonArray1.getString(j);
									}

									{
										textv_img.setEnabled(true);
										textv_img.setOnClickListener(new View.OnClickListener() {

											@Override
											public void onClick(final View v) {
												// userType "0" opens the photo screen with only the
												// team id; every other type also passes Mode "1".
												if (mInfo.get("userType").equals("0")) {
													startActivity(new Intent(App.getContext(), GroupPhotoActivity.class).putExtra("Id", mInfo.get("id")));
												} else {
													startActivity(new Intent(App.getContext(), GroupPhotoActivity.class).putExtra("Id", mInfo.get("id")).putExtra("Mode", "1"));
												}
											}
										});

										if (img != null) {
											textv_img_right.setTextColor(0xff44c617);
											textv_img_right.setText(img.length + "张");
										} else {
											if (mInfo.get("userType").equals("0")) {
												textv_img.setEnabled(false);
											}

											textv_img_right.setTextColor(0xff9a9a9a);
											textv_img_right.setText("暂无信息");
										}
									}
								} catch (final JSONException e) {
									// A malformed userList or imgList only skips the rest of this
									// block; the rows configured after it still get their
									// listeners and texts.
									e.printStackTrace();
								}
							}
							rl_user.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(final View v) {
									startActivity(new Intent(GroupInfoActivity.this, GroupUserListActivity.class).putExtra("Id", mInfo.get("id")));
								}
							});
							rl_group_level.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(final View v) {
									startActivity(new Intent(GroupInfoActivity.this, GroupLevelActivity.class).putExtra("Level", mInfo.get("level")));
								}
							});
							{
								// Levels "1" to "5" are drawn with one to three icons mixing
								// level_1 and level_0; for example, "4" shows level_1 followed by
								// level_0. Any other level leaves the icons as inflated.
								switch (mInfo.get("level")) {
								case "1":
									imgv_level_0.setVisibility(View.VISIBLE);
									imgv_level_1.setVisibility(View.GONE);
									imgv_level_2.setVisibility(View.GONE);

									imgv_level_0.setImageResource(R.drawable.level_0);
									break;
								case "2":
									imgv_level_0.setVisibility(View.VISIBLE);
									imgv_level_1.setVisibility(View.VISIBLE);
									imgv_level_2.setVisibility(View.GONE);

									imgv_level_0.setImageResource(R.drawable.level_0);
									imgv_level_1.setImageResource(R.drawable.level_0);
									break;
								case "3":
									imgv_level_0.setVisibility(View.VISIBLE);
									imgv_level_1.setVisibility(View.GONE);
									imgv_level_2.setVisibility(View.GONE);

									imgv_level_0.setImageResource(R.drawable.level_1);
									break;
								case "4":
									imgv_level_0.setVisibility(View.VISIBLE);
									imgv_level_1.setVisibility(View.VISIBLE);
									imgv_level_2.setVisibility(View.GONE);

									imgv_level_0.setImageResource(R.drawable.level_1);
									imgv_level_1.setImageResource(R.drawable.level_0);
									break;
								case "5":
									imgv_level_0.setVisibility(View.VISIBLE);
									imgv_level_1.setVisibility(View.VISIBLE);
									imgv_level_2.setVisibility(View.VISIBLE);

									imgv_level_0.setImageResource(R.drawable.level_1);
									imgv_level_1.setImageResource(R.drawable.level_0);
									imgv_level_2.setImageResource(R.drawable.level_0);
									break;
								}
							}
							ll_tag.removeAllViews();
							// Tags are stored as one comma-separated string; an empty string gives
							// no tags and shows the empty text, while "a,b" gives two tags.
							final String[] tag = mInfo.get("tag").isEmpty() ? new String[0] : mInfo.get("tag").split(",");
							final int length = tag.length;
							if (length > 0) {
								textv_tag_empty.setVisibility(View.GONE);

								// Tags wrap into rows. Each tag uses its measured width plus three
								// 9dp gaps, and a new row starts when the running width exceeds
								// the screen width minus 9dp. Example at density 3: dp9 = 27, so
								// on a 1080px screen maxWidth = 1053. Tags 300px wide add 381
								// each, so two fit (762), and the third (1143) starts a new row
								// that begins at 381.
								final int dp9 = App.DensityUtil.dip2px(9);
								final int maxWidth = Density.displayWidth(GroupInfoActivity.this) - dp9;
								int nowWidth = 0;
								LinearLayout ll = new LinearLayout(GroupInfoActivity.this);

								ll.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
								ll.setOrientation(LinearLayout.HORIZONTAL);
								ll_tag.addView(ll);
								for (int i = 0; i < length; i++) {
									final TextView textv = new TextView(GroupInfoActivity.this);
									View v = new View(GroupInfoActivity.this);

									textv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
									textv.setText(tag[i]);
									textv.setBackgroundResource(R.drawable.button_44c617);
									textv.setTextColor(0xffffffff);
									textv.setTextSize(13);
									textv.setGravity(Gravity.CENTER);
									
									// The tag text is copied into a final local so that each click
									// listener searches for its own tag rather than for the loop's
									// last value.
									final String startTag = tag[i];
									
									textv.setOnClickListener(new View.OnClickListener() {

										@Override
										public void onClick(View v) {
											startActivity(new Intent(App.getContext(), GroupSearchActivity.class).putExtra("Key","").putExtra("Tag",startTag));
										}
									});

									v.setLayoutParams(new ViewGroup.LayoutParams(dp9, dp9));

									// measure(0, 0) measures with UNSPECIFIED in both directions,
									// giving the natural text width; it runs before the padding
									// set at the end of the loop, so that padding is not part of
									// the measured width.
									textv.measure(0, 0);
									nowWidth += textv.getMeasuredWidth() + dp9 * 3;
									if (nowWidth > maxWidth) {
										nowWidth = 0;
									}

									// start a new row once the current one is full
									if (nowWidth == 0) {
										nowWidth += textv.getMeasuredWidth() + dp9 * 3;
										ll = new LinearLayout(GroupInfoActivity.this);
										ll.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
										ll.setOrientation(LinearLayout.HORIZONTAL);
										ll.addView(textv);
										ll.addView(v);

										View v1 = new View(GroupInfoActivity.this);
										v1.setLayoutParams(new ViewGroup.LayoutParams(dp9, dp9));
										ll_tag.addView(v1);

										ll_tag.addView(ll);
									} else {
										ll.addView(textv);
										ll.addView(v);
									}

									textv.setPadding(dp9, (int) (dp9 * 0.5f), dp9, (int) (dp9 * 0.5f));
								}

								// A final 9dp spacer after the last tag row.
								View v = new View(GroupInfoActivity.this);
								v.setLayoutParams(new ViewGroup.LayoutParams(dp9, dp9));
								ll_tag.addView(v);
							} else {
								textv_tag_empty.setVisibility(View.VISIBLE);
							}
						}
					} else {
						// List rows start after the two headers, so position 2 maps to mMap[0].
						final int newPosition = position - 2;
						RelativeLayout rl_root;
						RelativeLayout rl_loading;
						FrameView fv_loading;

						// Members see team-task rows and non-members see finished-deal rows. A
						// holder kept in fl_root's tag is reused only when it has the matching
						// type; otherwise the row view is inflated again and replaces the
						// container's children.
						if (mInfo.get("isUser").equals("1")) {
							ItemGroupTask itemGroupTask;
							if (fl_root.getTag() != null && fl_root.getTag() instanceof ItemGroupTask) {
								itemGroupTask = (ItemGroupTask) fl_root.getTag();
							} else {
								View v_root = View.inflate(context, R.layout.item_group_task, null);
								v_root.setOnClickListener(new View.OnClickListener() {

									@Override
									public void onClick(final View v) {
										startActivity(new Intent(App.getContext(), BusinessInfoActivity.class).putExtra("Id", mMap[newPosition].get("id")));
									}
								});

								// The holder is stored in fl_root's tag so that later binds of
								// this container skip inflation and findViewById.
								itemGroupTask = new ItemGroupTask(v_root);

								fl_root.removeAllViews();
								fl_root.addView(v_root);
								fl_root.setTag(itemGroupTask);
							}
							rl_root = itemGroupTask.rl_root;
							rl_loading = itemGroupTask.rl_loading;
							fv_loading = itemGroupTask.fv_loading;

							itemGroupTask.textv_name.setText(mMap[newPosition].get("name"));
							itemGroupTask.textv_introduce.setText(mMap[newPosition].get("introduce"));
						} else {
							BusinessListFragment.ItemBusiness itemBusiness;
							if (fl_root.getTag() != null && fl_root.getTag() instanceof BusinessListFragment.ItemBusiness) {
								itemBusiness = (BusinessListFragment.ItemBusiness) fl_root.getTag();
							} else {
								View v_root = View.inflate(context, R.layout.item_business, null);

								// ItemBusiness is an inner class of BusinessListFragment, so it
								// needs an enclosing instance; a new fragment object supplies it.
								itemBusiness = (new BusinessListFragment()).new ItemBusiness(v_root);

								fl_root.removeAllViews();
								fl_root.addView(v_root);
								fl_root.setTag(itemBusiness);
							}
							rl_root = itemBusiness.rl_root;
							rl_loading = itemBusiness.rl_loading;
							fv_loading = itemBusiness.fv_loading;

							itemBusiness.textv_deposit.setVisibility(TextView.GONE);

							if (mMap[newPosition].get("recommend").equals("1")) {
								itemBusiness.imgv_recommend.setVisibility(ImageView.VISIBLE);
							} else {
								itemBusiness.imgv_recommend.setVisibility(ImageView.GONE);
							}

							itemBusiness.textv_name.setText(mMap[newPosition].get("name"));
							itemBusiness.textv_introduce.setText(mMap[newPosition].get("introduce"));

							// showMoney "1" shows the per-order commission in red; any other value
							// shows grey text saying that only the team leader can see it.
							if (mMap[newPosition].get("showMoney").equals("1")) {
								itemBusiness.textv_money.setText("每单佣金：" + mMap[newPosition].get("money") + "元");
								itemBusiness.textv_money.setTextColor(0xffef4040);
							} else {
								itemBusiness.textv_money.setText("每单佣金：仅队长可见");
								itemBusiness.textv_money.setTextColor(0xff666666);
							}

							itemBusiness.textv_time.setText(mMap[newPosition].get("time"));
							itemBusiness.textv_area.setText(mMap[newPosition].get("area"));

							itemBusiness.textv_apply.setText("交易成功");

							itemBusiness.ll_item.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(final View v) {
									// The item is stored through RecordInfo.insertBusinessRecord
									// before its detail screen opens.
									RecordInfo.insertBusinessRecord(mMap[newPosition]);
									startActivity(new Intent(App.getContext(), BusinessInfoActivity.class).putExtra("Id", mMap[newPosition].get("id")));
								}
							});
						}

						// Only the last adapter item can show the footer spinner, and it does so
						// while isLoading is set, dropping its bottom padding. When not loading,
						// the last item gets 5dp bottom padding and other rows get none.
						// Non-member rows never have left padding.
						int dp5 = App.DensityUtil.dip2px(5);
						if (position + 1 == rv.getAdapter().getItemCount()) {
							if (isLoading) {
								fv_loading.play(App.LoadingImgId, -1);
								rl_loading.setVisibility(View.VISIBLE);

								if (mInfo.get("isUser").equals("1")) {
									rl_root.setPadding(dp5, dp5, dp5, 0);
								} else {
									rl_root.setPadding(0, dp5, dp5, 0);
								}
							} else {
								fv_loading.stop();
								rl_loading.setVisibility(View.GONE);

								if (mInfo.get("isUser").equals("1")) {
									rl_root.setPadding(dp5, dp5, dp5, dp5);
								} else {
									rl_root.setPadding(0, dp5, dp5, dp5);
								}
							}
						} else {
							fv_loading.stop();
							rl_loading.setVisibility(View.GONE);

							if (mInfo.get("isUser").equals("1")) {
								rl_root.setPadding(dp5, dp5, dp5, 0);
							} else {
								rl_root.setPadding(0, dp5, dp5, 0);
							}
						}
					}
				}
			});
			// The adapter is created only after all callbacks are registered, because item count
			// and binding rely on them.
			rv.setAdapter();
		}
	}

	@Override
	public void initData() {
		// Each reload shows the full-page loader first; getDataTask hides it on success and
		// switches it to the error state otherwise.
		mLoading.showLoad();

		getDataTask();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		initData();
	}

	@Override
	public void onBackPressed() {
		// Back presses are ignored while the loader is locked during a request; an open dialog is
		// closed before the screen can be left.
		if (!mLoading.getLockState()) {
			if (mDialog.isShow()) {
				mDialog.hide();
			} else {
				super.onBackPressed();
			}
		}
	}

	private void initInfoMode() {
		// The current first row is saved so that switching back to the list tab restores the same
		// scroll position.
		isBusiness = false;

		srv.setScrollMian(false);
		rv.getAdapter().notifyDataSetChanged();

		mBusinessFirst = mFirst;
	}

	private void initBusinessMode() {
		// Moving to the list tab lets srv.setScrollMian receive true and redraws so the list rows
		// appear.
		isBusiness = true;

		srv.setScrollMian(true);
		rv.getAdapter().notifyDataSetChanged();

		// The first page is fetched only when no rows are cached, so toggling tabs does not reload
		// the list.
		if (mMap == null) {
			mNowPage = 0;
			getBusinessListTask();
		}

		// Without a saved position, mode 0 forces the sticky bar hidden; otherwise the saved row
		// is scrolled to just below the 46dp bar.
		if (mBusinessFirst == 0) {
			scrollTop(true, 0);
		} else {
			((LinearLayoutManager) rv.getLayoutManager()).scrollToPositionWithOffset(mBusinessFirst, mTopHeight);
		}
	}

	private void dialogAuth() {
		// The dialog offers cancel or a jump to real-name authentication; touching outside is
		// allowed to dismiss it.
		mDialog.setTitle("实名认证");
		mDialog.setContent(getString(R.string.portrait_auth_dialog_01));
		mDialog.setClickTitle("取消", "认证");
		mDialog.setTouchHide(true);
		mDialog.setClickLeftOrRightListener(new Dialog.OnClickLeftOrRightListener() {

			@Override
			public void onClickLeft() {
				mDialog.hide();
			}

			@Override
			public void onClickRight() {
				mDialog.hide();

				startActivity(new Intent(App.getContext(), PortraitAuthActivity.class));
			}
		});

		mDialog.show();
	}

	private void getDataTask() {
		final HttpTask task = new HttpTask(this, new HttpTask.OnHttpTaskListener() {

			@Override
			public void onSucceed(Object obj) {
				try {
					// The reply text goes through StringUtil.unicode2string before JSON parsing.
					// Any missing field makes getString throw, so a partial record never reaches
					// mInfo and the catch shows the error state.
					final JSONObject json = new JSONObject(StringUtil.unicode2string((String) obj));

					App.log("团队信息：" + json.toString());

					// Success is the code compared as the trimmed string "200"; any other code
					// clears mInfo, which empties the list.
					if (json.get("code").toString().trim().equals("200")) {
						mInfo = new HashMap<String, String>();
						mInfo.put("id", json.getJSONObject("result").getString("team_id"));
						mInfo.put("name", json.getJSONObject("result").getString("team_name"));
						mInfo.put("img", json.getJSONObject("result").getString("team_logo"));
						mInfo.put("imgName", json.getJSONObject("result").getString("team_logo1"));
						mInfo.put("num", json.getJSONObject("result").getString("team_number"));
						mInfo.put("industryId", json.getJSONObject("result").getString("team_hyid"));
						mInfo.put("industryName", json.getJSONObject("result").getString("team_cname"));
						mInfo.put("introduce", json.getJSONObject("result").getString("team_brief"));
						mInfo.put("userCount", json.getJSONObject("result").getString("curr_team_member"));
						mInfo.put("level", json.getJSONObject("result").getString("team_level"));
						mInfo.put("adminId", json.getJSONObject("result").getString("team_member_id"));
						mInfo.put("adminImg", json.getJSONObject("result").getString("team_leaderavatar"));
						mInfo.put("adminName", json.getJSONObject("result").getString("leader_name"));
						mInfo.put("isUser", json.getJSONObject("result").getString("ismember"));
						mInfo.put("userType", json.getJSONObject("result").getString("member_type"));
						mInfo.put("isAdmin", json.getJSONObject("result").getString("isTeamAdmin"));
						mInfo.put("friend", json.getJSONObject("result").getString("friend_state"));
						mInfo.put("auth", json.getJSONObject("result").getString("authState"));

						String province = json.getJSONObject("result").getString("team_province_name");
						String city = json.getJSONObject("result").getString("team_city_name");
						String district = json.getJSONObject("result").getString("team_area_name");
						mInfo.put("province", province);
						mInfo.put("city", city);
						mInfo.put("district", district);
						// The team's location uses element 1 of getArea, while list rows use
						// element 0.
						mInfo.put("area", getArea(province, city, district)[1]);

						mInfo.put("tag", json.getJSONObject("result").getString("team_liangdian"));
						mInfo.put("userList", json.getJSONObject("result").getString("team_member"));
						mInfo.put("imgList", json.getJSONObject("result").getString("team_photos"));

						ll_contact.setVisibility(View.VISIBLE);

						textv_apply.setOnClickListener(GroupInfoActivity.this);

						// && binds tighter than ||. The apply button is hidden when the stored
						// user reads back with auth "2" or "3", or when the viewer is team admin
						// without userType "2"; in that case chat shows unless friend is "3",
						// which hides the bar. Otherwise members hide the bar, and non-admins see
						// only apply.
						if (UserInfo.read() && (UserInfo.mAuth.equals("2") || UserInfo.mAuth.equals("3")) || (mInfo.get("isAdmin").equals("1") && !mInfo.get("userType").equals("2"))) {
							textv_apply.setVisibility(View.GONE);
							if (!mInfo.get("friend").equals("3")) {
								textv_conversationGroup.setVisibility(View.VISIBLE);
							} else {
								ll_contact.setVisibility(View.GONE);
							}
						} else if (mInfo.get("isUser").equals("1")) {
							ll_contact.setVisibility(View.GONE);
						} else if (mInfo.get("isAdmin").equals("0")) {
							textv_apply.setVisibility(View.VISIBLE);
							textv_conversationGroup.setVisibility(View.GONE);
						}

						// Every successful load returns to the info tab, redraws both headers from
						// the new record and records the scroll position.
						initInfoMode();

						mLoading.hide();
					} else {
						mInfo = null;

						mLoading.showError();
					}
				} catch (final Exception e) {
					e.printStackTrace();

					mInfo = null;

					mLoading.showError();
				}
			}

			@Override
			public void onError(final int responseCode) {
				mInfo = null;

				mLoading.showError();

				// After showing its own error state, the screen passes the response code to the
				// shared error handling.
				GroupInfoActivity.this.onError(responseCode);
			}
		});
		final JSONObject info = new JSONObject();
		try {
			info.put("id", getIntent().getExtras().getString("Id"));
		} catch (final JSONException e) {
			e.printStackTrace();
		}
		task.toString(API.GetTeamInfo, App.parameterInfo(info), "POST", "UTF-8");
	}

	private void getBusinessListTask() {
		// The in-flight flag blocks onScroll from starting another page, and any earlier list
		// request is stopped, so only the newest response updates the rows.
		isBusinessLoadData = true;

		if (mHttpTaskBusinessListTask != null) {
			mHttpTaskBusinessListTask.stop();
		}

		JSONObject info = new JSONObject();
		try {
			info.put("tid", getIntent().getExtras().getString("Id"));
		} catch (final JSONException e) {
			e.printStackTrace();
		}

		// The full-area loader appears only when no rows exist and the list tab is showing; later
		// pages rely on the footer spinner.
		if (mMap == null) {
			if (isBusiness) {
				mTaskLoading.showLoad();
			}
		}
		mHttpTaskBusinessListTask = new HttpTask(this, new HttpTask.OnHttpTaskListener() {

			@Override
			public void onSucceed(Object obj) {
				// Both callbacks first clear the footer flag, the in-flight flag and the
				// pull-to-refresh state, whatever the outcome.
				mTaskLoading.hide();

				setLoading(false);

				isBusinessLoadData = false;

				mSwipeRefreshUtil.recycle();

				try {
					JSONObject json = new JSONObject(StringUtil.unicode2string((String) obj));

					App.log("团队任务列表：" + json.toString());

					if (json.get("code").toString().trim().equals("200")) {
						// Page 1 starts a new ordered set, and later pages append to it. Because
						// HashMap equality compares contents, a row identical to one already
						// loaded is dropped; an item returned on both page 1 and page 2 appears
						// once.
						if (mNowPage == 1) {
							mSet = new LinkedHashSet<HashMap<String, String>>();
						}

						JSONArray data = json.getJSONObject("result").getJSONArray("data");
						int lenght = data.length();
						for (int i = 0; i < lenght; i++) {
							HashMap<String, String> map = new HashMap<String, String>();
							if (mInfo.get("isUser").equals("1")) {
								map.put("id", data.getJSONObject(i).getString("pro_id"));
								map.put("name", data.getJSONObject(i).getString("pro_name"));
								map.put("introduce", data.getJSONObject(i).getString("pro_notes"));
							} else {
								String province = data.getJSONObject(i).getString("pro_province_name");
								String city = data.getJSONObject(i).getString("pro_city_name");
								String district = data.getJSONObject(i).getString("pro_area_name");

								map.put("id", data.getJSONObject(i).getString("pro_id"));
								map.put("name", data.getJSONObject(i).getString("pro_name"));
								map.put("uid", data.getJSONObject(i).getString("pro_member_id"));
								map.put("area", getArea(province, city, district)[0]);
								map.put("time", data.getJSONObject(i).getString("pro_addtime"));
								map.put("introduce", data.getJSONObject(i).getString("pro_notes"));
								map.put("recommend", data.getJSONObject(i).getString("pro_recommend"));
								map.put("type", data.getJSONObject(i).getString("pro_infotype"));
								map.put("money", data.getJSONObject(i).getString("pro_money"));
								map.put("showMoney", data.getJSONObject(i).getString("showMoney"));
							}
							mSet.add(map);
						}

						// The array is rebuilt from the whole set after each page, in insertion
						// order, so positions stay stable as pages are appended.
						mMap = new HashMap[mSet.size()];
						{
							Iterator<HashMap<String, String>> iterator = mSet.iterator();
							int i = 0;
							while (iterator.hasNext()) {
								mMap[i] = iterator.next();
								i++;
							}
						}

						// The page counters are replaced with the server's values, so the
						// load-more check uses the page the server actually returned.
						mTotalPage = json.getJSONObject("result").getInt("totalPage");
						mNowPage = json.getJSONObject("result").getInt("p");
						rv.getAdapter().notifyDataSetChanged();
					} else {
						// A non-200 reply on page 1 shows the empty state and drops the list. On
						// later pages, the rows already loaded are kept, the footer is redrawn
						// without its spinner and the counter steps back to ask for that page again.
						if (mNowPage == 1) {
							if (isBusiness) {
								mTaskLoading.showEmpty(true);
							}
							mMap = null;
						} else {
							mNowPage--;
							rv.getAdapter().notifyDataSetChanged();
						}
					}
				} catch (final Exception e) {
					e.printStackTrace();

					if (isBusiness) {
						mTaskLoading.showError();
					}
				}
			}

			@Override
			public void onError(final int responseCode) {
				// A failed request removes the footer spinner through the redraw below, unless
				// page 1 on the list tab failed, which shows the full-area error instead.
				mTaskLoading.hide();

				setLoading(false);

				isBusinessLoadData = false;
				mSwipeRefreshUtil.recycle();

				GroupInfoActivity.this.onError(responseCode);

				if (mNowPage == 1 && isBusiness) {
					mTaskLoading.showError();
				} else {
					rv.getAdapter().notifyDataSetChanged();
				}

				// The counter steps back so that the next request asks for the same page again;
				// for example, a failed page 3 leaves mNowPage at 2, and the next ++ sends 3
				// again.
				mNowPage--;
			}
		});
		if (mInfo.get("isUser").equals("1")) {
			// mNowPage is pre-incremented as the request is built, so after a reset to 0 the
			// request asks for page 1. Members query team tasks and everyone else queries finished
			// deals.
			mHttpTaskBusinessListTask.toString(API.TeamTaskInfosList, App.parameterInfo(info, ++mNowPage), "POST", "UTF-8");
		} else {
			mHttpTaskBusinessListTask.toString(API.FinishInfosList, App.parameterInfo(info, ++mNowPage), "POST", "UTF-8");
		}
	}

	private void setLoading(final boolean isLoading) {
		// Read by getView when it binds the last item, to decide whether the footer spinner plays.
		this.isLoading = isLoading;
	}

	private void scrollTop(boolean top, final int mode) {
		// With mode 1, ll_top changes only when the requested state differs from isTop; any other
		// mode always applies it. true hides the sticky bar and false shows it.
		if (isTop != top || mode != 1) {
			isTop = top;

			if (top) {
				ll_top.setVisibility(View.GONE);
			} else {
				ll_top.setVisibility(View.VISIBLE);
			}
		}
	}

	private void getMyBusinessCountTask() {
		// Any earlier counter request is stopped so that an older reply cannot overwrite newer
		// counts.
		if (mHttpTaskMyBusinessCountTask != null) {
			mHttpTaskMyBusinessCountTask.stop();
		}
		mHttpTaskMyBusinessCountTask = new HttpTask(GroupInfoActivity.this, new HttpTask.OnHttpTaskListener() {

			@Override
			public void onSucceed(Object obj) {
				try {
					JSONObject json = new JSONObject(StringUtil.unicode2string((String) obj));

					App.log("获取我的业务消息数：" + json.toString());

					if (json.get("code").toString().trim().equals("200")) {
						UserInfo.read();

						mMyBusinessYabCount = new HashMap<String, String>();

						// The first three result entries are stored under keys "0", "1" and "2",
						// which the header reads as the three tab badges.
						mMyBusinessYabCount.put("0", json.getJSONArray("result").getJSONObject(0).getString("count"));
						mMyBusinessYabCount.put("1", json.getJSONArray("result").getJSONObject(1).getString("count"));
						mMyBusinessYabCount.put("2", json.getJSONArray("result").getJSONObject(2).getString("count"));

						rv.getAdapter().notifyDataSetChanged();
					} else {
						// A non-200 reply clears the counts so the badges hide on the next redraw;
						// network errors leave the old counts in place.
						mMyBusinessYabCount = null;
					}
				} catch (final Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onError(final int responseCode) {
			}
		});
		JSONObject info = new JSONObject();
		try {
			info.put("tid", getIntent().getExtras().getString("Id"));
		} catch (final JSONException e) {
			e.printStackTrace();
		}
		mHttpTaskMyBusinessCountTask.toString(API.TeamManageOrderStatus, App.parameterInfo(info), "POST", "UTF-8");
	}

	private void startMyBusiness(final int position) {
		// startLocal is used, and the list opens at the chosen tab position with mode "2" and this
		// team's id.
		new OnLineTask() {

			@Override
			public void onLine() {
				startActivity(new Intent(App.getContext(), BusinessListMyBusinessActivity.class).putExtra("position", position).putExtra("mode", "2").putExtra("id", getIntent().getExtras().getString("Id")));
			}
		}.startLocal(this);
	}

	/**
	 * Holder for a team-task row: views are looked up once and the holder is stored in the row
	 * container's tag for reuse.
	 */
	public class ItemGroupTask {
		public RelativeLayout rl_root;
		public RelativeLayout rl_loading;
		public FrameView fv_loading;

		public TextView textv_name;
		public TextView textv_introduce;

		public ItemGroupTask(final View v) {
			rl_root = (RelativeLayout) v.findViewById(R.id.rl_root);
			rl_loading = (RelativeLayout) v.findViewById(R.id.rl_loading);
			fv_loading = (FrameView) v.findViewById(R.id.fv_loading);

			textv_name = (TextView) v.findViewById(R.id.textv_name);
			textv_introduce = (TextView) v.findViewById(R.id.textv_introduce);
		}
	}

	// 生命变量
	private Broadcast mBroadcast;

	// 布局变量
	private LinearLayout ll_top;
	private View v_back;
	private View v_setting;
	private TextView textv_apply;
	private TextView textv_conversationGroup;
	private TextView textv_tab_0;
	private TextView textv_tab_1;

	private SwipeRefreshView srv;
	private RecyclerView rv;

	private Loading mTaskLoading;

	private LinearLayout ll_contact;

	private RelativeLayout rl_auth;

	// 功能变量
	private SwipeRefreshUtil mSwipeRefreshUtil;
	/**
	 * mNowPage holds the last page requested or returned; with mTotalPage at 1 and mNowPage at 0
	 * the first page is still due.
	 */
	private int mTotalPage = 1;
	private int mNowPage = 0;
	/**
	 * Index of the first row fully below the sticky bar, updated on every scroll.
	 */
	private int mFirst = 0;
	/**
	 * Scroll position saved when leaving the list tab; 0 means scroll the header fully into view.
	 */
	private int mBusinessFirst = 0;
	/**
	 * Height of the sticky tab bar in pixels, used both for row visibility tests and as the
	 * restore offset.
	 */
	private int mTopHeight = App.DensityUtil.dip2px(46);

	/**
	 * Snapshot of mSet indexed by list position minus 2; null means nothing loaded or the first
	 * page failed.
	 */
	private HashMap<String, String>[] mMap;
	/**
	 * Ordered rows gathered across pages; LinkedHashSet drops identical rows and keeps insertion
	 * order.
	 */
	private LinkedHashSet<HashMap<String, String>> mSet;
	/**
	 * Team record keyed by the names set in getDataTask; null until a load succeeds and again
	 * after a failure.
	 */
	private HashMap<String, String> mInfo;

	private HttpTask mHttpTaskBusinessListTask;
	/**
	 * true while the list tab is selected; it controls the item count, row 1 visibility and which
	 * loaders are shown.
	 */
	private boolean isBusiness = false;
	/**
	 * true from the start of a list request until either callback runs.
	 */
	private boolean isBusinessLoadData = false;
	/**
	 * Footer spinner flag for the last row.
	 */
	private boolean isLoading = false;
	/**
	 * Last sticky-bar state applied by scrollTop, used to skip redundant updates.
	 */
	private boolean isTop = false;

	/**
	 * Badge counts as numeric strings under "0", "1" and "2"; null until the first successful
	 * reply.
	 */
	private HashMap<String, String> mMyBusinessYabCount;
	private HttpTask mHttpTaskMyBusinessCountTask;
	/**
	 * Request code matched in onActivityResult for the settings screen.
	 */
	private int GroupInfoSettingCode = 1900;
}
