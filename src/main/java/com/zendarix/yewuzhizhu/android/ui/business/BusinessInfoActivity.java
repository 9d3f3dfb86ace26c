/*
 * Shows one business listing and the paged list of bids placed on it, using the "Id" passed in the
 * launching intent. initView wires the views and a single RecyclerView whose row 0 is a header
 * built from mInfo and whose later rows come from mMap. initData resets paging and calls
 * getDataTask, which posts the id with an incremented page number. Its reply rebuilds mInfo,
 * appends bid rows to mSet and copies them into mMap for the adapter. Follow and favorite toggles
 * each have a busy flag and their own HttpTask; they update mInfo and the header views in place,
 * and onDestroy stops all three tasks.
 */
package com.zendarix.yewuzhizhu.android.ui.business;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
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
import com.zendarix.yewuzhizhu.android.ui.group.GroupInfoActivity;
import com.zendarix.yewuzhizhu.android.ui.menu.SelectShareMenu;
import com.zendarix.yewuzhizhu.android.ui.merchant.MerchantInfoActivity;
import com.zendarix.yewuzhizhu.android.ui.merchant.MerchantInfoFollowListActivity;
import com.zendarix.yewuzhizhu.android.ui.photo.ViewImgActivity;
import com.zendarix.yewuzhizhu.android.ui.salesman.SalesmanInfoActivity;
import com.zendarix.yewuzhizhu.android.util.Dialog;
import com.zendarix.yewuzhizhu.android.util.Loading;
import com.zendarix.yewuzhizhu.android.util.OnLineTask;
import com.zendarix.yewuzhizhu.android.util.Share;
import com.zendarix.yewuzhizhu.android.util.SwipeRefreshUtil;
import com.zendarix.yewuzhizhu.android.util.Toast;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import root.Bitmap;
import root.task.HttpTask;
import root.task.TimerTask;
import root.view.FrameView;
import root.view.PagesView;
import root.view.RecyclerView;
import root.view.SwipeRefreshView;

import util.StringUtil;

public class BusinessInfoActivity extends BaseActivity {

	/**
	 * Array snapshot of mSet in insertion order; the adapter indexes it by row position minus one
	 * because row 0 is the header.
	 */
	private HashMap<String, String>[] mMap;
	/**
	 * Accumulates bid rows across pages; being a set of HashMaps, a row whose every field equals
	 * an earlier row is kept once.
	 */
	private LinkedHashSet<HashMap<String, String>> mSet;
	private SelectShareMenu mSelectShareMenu;

	private SwipeRefreshUtil mSwipeRefreshUtil;
	private RecyclerView rv;
	private SwipeRefreshView srv;
	/**
	 * mNowPage is the last page asked for or received, and it is incremented just before each
	 * request; mImgPosition keeps the header pager index so a rebind of row 0 returns to the same
	 * image.
	 */
	private int mTotalPage = 1, mNowPage = 0, mImgPosition = 0;

	private String mId = "";
	/**
	 * Header fields parsed from the latest successful reply; null until the first success, which
	 * keeps the header row out of the item count.
	 */
	private HashMap<String, String> mInfo;

	private HttpTask mHttpTaskDate, mHttpTaskFollow, mHttpTaskFavorite;
	/**
	 * isLoading drives the spinner on the last bid row; isLoadData blocks scroll-triggered
	 * requests while one is in flight.
	 */
	private boolean isLoading = false, isLoadData = false;
	/**
	 * Busy flags that ignore repeat taps on follow or favorite until the running request finishes
	 * or the device is found offline.
	 */
	private boolean isFollowTask = false, isFavoriteTask = false;
	private View v_back;
	private LinearLayout ll_menu;
	private TextView textv_call, textv_conversation, textv_apply;
	private ImageView imgv_favorite, imgv_top_share;
	/**
	 * Reassigned each time the header row is bound, so followTask updates the views that are
	 * currently on screen.
	 */
	private TextView textv_follow_count, textv_follow_submit;

	@Override
	public String getBaseAction() {
		return "BusinessInfoActivity";
	}

	@Override
	public void onCreate(Bundle savedInstanceState, String TAG) {
		setContentView(R.layout.activity_business_info);
		// The activity needs an "Id" extra; getExtras() is called without a null check.
		mId = getIntent().getExtras().getString("Id");
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// A new intent reuses this activity for another listing and reloads everything for the new
		// id.
		mId = intent.getExtras().getString("Id");
		initData();
	}

	@Override
	public void onBackPressed() {
		// Back first closes an open share menu and leaves the activity only when the menu is
		// hidden.
		if (mSelectShareMenu.isShow()) {
			mSelectShareMenu.hide();
		} else
			super.onBackPressed();
	}

	/**
	 * Stops any in-flight requests so their callbacks do not touch views after destroy.
	 */
	@Override
	public void onDestroy(String TAG) {
		if (mHttpTaskDate != null)
			mHttpTaskDate.stop();
		if (mHttpTaskFollow != null)
			mHttpTaskFollow.stop();
		if (mHttpTaskFavorite != null)
			mHttpTaskFavorite.stop();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any child result of 200, whatever the request code, triggers a full reload so apply or
		// follow changes show up.
		if (resultCode == 200)
			initData();
	}

	@Override
	public void onClick(View v, String TAG) {
		if (v == v_back) {
			finish();
		} else if (v == textv_call) {
			// startLocal runs onLine only when the device reports a connection; dialing needs no
			// lock screen.
			new OnLineTask() {

				@Override
				public void onLine() {
					startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + mInfo.get("phone"))));
				}

			}.startLocal(this);
		} else if (v == textv_conversation) {
			// The chat path uses start with a locking loader, so the loader has to be hidden on
			// both offline and error.
			new OnLineTask() {

				@Override
				public void onStart() {
					mLoading.showLock();
				}

				@Override
				public void onLine() {
					onIm(mInfo.get("uId"), mInfo.get("cName"));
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
		} else if (v == textv_apply) {
			new OnLineTask() {

				@Override
				public void onLine() {
					// When isTips is "1" the user confirms a prompt first; otherwise the apply
					// screen opens directly with the listing id and type.
					if (mInfo.get("isTips").equals("1")) {
						dialogPrompt();
					}else
					BusinessApplyActivity.start(BusinessInfoActivity.this, mInfo.get("id"), mInfo.get("type"), mLoading);
				}

			}.startLocal(this);

		} else if (v == textv_follow_submit) {
			followTask();
		} else if (v == imgv_favorite) {
			favoriteTask();
		} else if (v == imgv_top_share) {
			mSelectShareMenu.show();
		}
	}

	@Override
	public void initView() {
		setTopTitle("业务详情");

		v_back = getTopBackView();
		v_back.setOnClickListener(this);

		ll_menu = (LinearLayout) findViewById(R.id.ll_menu);

		textv_call = (TextView) findViewById(R.id.textv_call);
		textv_call.setOnClickListener(this);

		textv_conversation = (TextView) findViewById(R.id.textv_conversation);
		textv_conversation.setOnClickListener(this);

		textv_apply = (TextView) findViewById(R.id.textv_apply);
		textv_apply.setOnClickListener(this);

		imgv_favorite = (ImageView) getTopFavoriteView();
		imgv_favorite.setOnClickListener(this);

		imgv_top_share = (ImageView) getTopShareView();
		imgv_top_share.setOnClickListener(this);

		srv = (SwipeRefreshView) findViewById(R.id.srv);
		rv = (RecyclerView) findViewById(R.id.rv);

		// 分享
		mSelectShareMenu = new SelectShareMenu(this);

		// 刷新模组
		mSwipeRefreshUtil = new SwipeRefreshUtil(this, srv, rv, false) {

			@Override
			public void onRefresh() {
				// Pull-to-refresh restarts from page 1, because getDataTask increments the counter
				// before sending.
				mNowPage = 0;
				getDataTask();
			}

		};

		// 列表模组
		rv.setLinearLayout();
		rv.setOnScrollListener(new RecyclerView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(int RV_SCROLL_STATE) {
			}

			@Override
			public void onScroll(int first, int last, int totalCount) {
				// Starts the next page once the last visible row is within seven of the end, e.g.
				// totalCount 20 and last 13, as long as pages remain and no load is running.
				if (last >= (totalCount - 7) && mTotalPage > mNowPage && !isLoadData) {
					setLoading(true);
					getDataTask();
				}
			}

		});
		rv.setGetItemCount(new RecyclerView.GetItemCount() {

			@Override
			public int getItemCount() {
				// One header row when mInfo exists plus one row per bid; before the first reply
				// the count is zero.
				return (mInfo != null ? 1 : 0) + (mMap != null ? mMap.length : 0);
			}

		});
		rv.setGetView(new RecyclerView.GetView() {

			// A pending pager-restore timer from the previous bind of row 0; it is stopped before
			// the header is rebuilt so only one restore is scheduled.
			TimerTask mTimerTaskInitView;

			@Override
			public void getView(Context context, FrameLayout fl_root, int position) {
				// Position 0 is the listing header; every other position is a bid row.
				if (position == 0) {
					if (mTimerTaskInitView != null)
						mTimerTaskInitView.stop();
					View v_root = View.inflate(context, R.layout.modules_business_info, null);
					fl_root.addView(v_root);

					final PagesView pv = (PagesView) v_root.findViewById(R.id.pv);
					final RelativeLayout rl_company = (RelativeLayout) v_root.findViewById(R.id.rl_company);
					LinearLayout ll_explain = (LinearLayout) v_root.findViewById(R.id.ll_business_explain);
					LinearLayout ll_stars = (LinearLayout) v_root.findViewById(R.id.ll_stars);
					LinearLayout ll_succeed = (LinearLayout) v_root.findViewById(R.id.ll_succeed);
					LinearLayout ll_follow = (LinearLayout) v_root.findViewById(R.id.ll_follow);
					LinearLayout ll_join_count = (LinearLayout) v_root.findViewById(R.id.ll_join_count);
					root.view.ImageView imgv_company = (root.view.ImageView) v_root.findViewById(R.id.imgv_company);

					TextView textv_name = (TextView) v_root.findViewById(R.id.textv_name);
					TextView textv_money = (TextView) v_root.findViewById(R.id.textv_money);
					TextView textv_time = (TextView) v_root.findViewById(R.id.textv_time);
					TextView textv_max_time = (TextView) v_root.findViewById(R.id.textv_max_time);
					TextView textv_introduce = (TextView) v_root.findViewById(R.id.textv_introduce);
					TextView textv_explain = (TextView) v_root.findViewById(R.id.textv_explain);
					TextView textv_company_name = (TextView) v_root.findViewById(R.id.textv_company_name);
					TextView textv_succeed_count = (TextView) v_root.findViewById(R.id.textv_succeed_count);
					textv_follow_count = (TextView) v_root.findViewById(R.id.textv_follow_count);
					textv_follow_submit = (TextView) v_root.findViewById(R.id.textv_follow_submit);
					TextView textv_join_count = (TextView) v_root.findViewById(R.id.textv_join_count);
					final TextView textv_page = (TextView) v_root.findViewById(R.id.textv_page);

					textv_name.setText(mInfo.get("name"));

					// showMoney "1" shows the per-order commission in red with a yuan suffix;
					// otherwise a grey text says only the team leader can see it.
					if (mInfo.get("showMoney").equals("1")) {
						textv_money.setText("每单佣金：".concat(mInfo.get("money").concat("元")));
						textv_money.setTextColor(0xffef4040);
					} else {
						textv_money.setText("每单佣金：仅队长可见");
						textv_money.setTextColor(0xff666666);
					}

					textv_time.setText(mInfo.get("time"));
					textv_max_time.setText(mInfo.get("maxTime"));
					textv_introduce.setText(mInfo.get("introduce"));

					// An empty explanation hides its whole block instead of showing an empty
					// label.
					if (mInfo.get("explain").equals("")) {
						ll_explain.setVisibility(View.GONE);
					} else {
						ll_explain.setVisibility(View.VISIBLE);
						textv_explain.setText(mInfo.get("explain"));
					}

					textv_company_name.setText(mInfo.get("cName"));
					textv_succeed_count.setText(mInfo.get("succeedCount"));
					textv_follow_count.setText(mInfo.get("followCount"));

					// The button text reflects followState: "1" offers to unfollow, anything else
					// offers to follow.
					if (mInfo.get("followState").equals("1")) {
						textv_follow_submit.setText("取消关注");
					} else {
						textv_follow_submit.setText("关注商家");
					}

					// Type "2" is labelled as a team order, every other type as a personal order.
					if (mInfo.get("type").equals("2")) {
						textv_apply.setText("团队接单");
					} else {
						textv_apply.setText("个人接单");
					}

					// The owner of the listing (stored user id equals the listing's uId) gets no
					// contact menu, follow button or favorite icon.
					if (UserInfo.read() && UserInfo.mId.equals(mInfo.get("uId"))) {
						ll_menu.setVisibility(View.GONE);
						textv_follow_submit.setVisibility(View.GONE);
						imgv_favorite.setVisibility(View.GONE);
					} else {
						ll_menu.setVisibility(View.VISIBLE);
						textv_follow_submit.setVisibility(View.VISIBLE);
						imgv_favorite.setVisibility(View.VISIBLE);

						// Auth levels "2" and "3" never see the apply button; for others it is
						// hidden when the listing's order count is "0".
						if (UserInfo.mAuth.equals("2") || UserInfo.mAuth.equals("3")) {
							textv_apply.setVisibility(View.GONE);
						} else {
							if (mInfo.get("pro_ordercout").equals("0")) {
								textv_apply.setVisibility(View.GONE);
							} else {
								textv_apply.setVisibility(View.VISIBLE);
							}
						}

						// Once applied ("1") the button is greyed and its listener removed; the
						// other branch restores the listener because this view is reused on the
						// next bind.
						if (mInfo.get("isApply").equals("1")) {
							textv_apply.setBackgroundResource(R.drawable.button_disable);
							textv_apply.setOnClickListener(null);
						} else {
							textv_apply.setBackgroundResource(R.drawable.selector_button_44c617);
							textv_apply.setOnClickListener(BusinessInfoActivity.this);
						}
					}

					if (mInfo.get("favoriteState").equals("1")) {
						imgv_favorite.setImageResource(R.drawable.favorite_white_press);
					} else {
						imgv_favorite.setImageResource(R.drawable.favorite_white);
					}

					textv_follow_submit.setOnClickListener(BusinessInfoActivity.this);

					// A join count of "0" hides the row; types "1" and "2" label it as salesmen or
					// teams with the count in brackets, and any other type leaves the text unset.
					if (!mInfo.get("joinCount").equals("0")) {
						if (mInfo.get("type").equals("1")) {
							textv_join_count.setText("参与的业务员(".concat(mInfo.get("joinCount")).concat(")"));
						} else if (mInfo.get("type").equals("2")) {
							textv_join_count.setText("参与的团队(".concat(mInfo.get("joinCount")).concat(")"));
						}
					} else {
						ll_join_count.setVisibility(View.GONE);
					}

					// A round placeholder portrait shows until the avatar downloads; the URL
					// suffix asks the image service for a resized version.
					imgv_company.setImageBitmap(Bitmap.getRoundBitmap(Bitmap.drawableToBitmap(App.getContext(), R.drawable.portrait), App.DensityUtil.dip2px(50)));
					imgv_company.setUrl(mInfo.get("img").concat("@2o_0l_120w_80q"));
					imgv_company.setCache(true);
					imgv_company.setCacheDir(App.CacheDir);
					imgv_company.setDiameter(App.DensityUtil.dip2px(50));
					imgv_company.setOnTouchClickListener(new root.view.ImageView.OnTouchClickListener() {

						@Override
						public void onDown(root.view.ImageView v) {

						}

						@Override
						public void onClick(root.view.ImageView v) {
							// Taps on the avatar are forwarded to the company row so both open the
							// merchant page.
							rl_company.performClick();
						}

					});
					imgv_company.download();

					// Clears old stars first because the header may be rebound; the stars field
					// must parse as an integer and sets how many icons are added.
					ll_stars.removeAllViews();
					int count = Integer.valueOf(mInfo.get("stars"));
					for (int i = 0; i < count; i++) {
						root.view.ImageView rimgv = new root.view.ImageView(context);
						rimgv.setLayoutParams(new ViewGroup.LayoutParams(App.DensityUtil.dip2px(18), App.DensityUtil.dip2px(15)));
						rimgv.setImageResource(R.drawable.stars_red);
						rimgv.setPadding(0, 0, App.DensityUtil.dip2px(3), 0);
						ll_stars.addView(rimgv);
					}

					rl_company.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							startActivity(new Intent(App.getContext(), MerchantInfoActivity.class).putExtra("Id", mInfo.get("uId")));
						}

					});

					ll_succeed.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							startActivity(new Intent(App.getContext(), BusinessListSucceedActivity.class).putExtra("Id", mInfo.get("uId")));
						}

					});

					ll_follow.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							startActivity(new Intent(App.getContext(), MerchantInfoFollowListActivity.class).putExtra("Id", mInfo.get("uId")));
						}

					});

					try {
						// pImg holds a JSON array of image URLs; each becomes a page in the pager
						// and a tap opens the full image by its URL without the size suffix.
						JSONArray array = new JSONArray(mInfo.get("pImg"));
						int size = array.length();
						for (int i = 0; i < size; i++) {
							final String url = array.getString(i);
							root.view.ImageView iv = new root.view.ImageView(context);
							iv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
							iv.setCache(true);
							iv.setCacheDir(App.CacheDir);
							iv.setUrl(url.concat("@2o_0l_65q"));
							iv.download();
							iv.setOnTouchClickListener(new root.view.ImageView.OnTouchClickListener() {

								@Override
								public void onDown(root.view.ImageView v) {

								}

								@Override
								public void onClick(root.view.ImageView v) {
									startActivity(new Intent(App.getContext(), ViewImgActivity.class).putExtra("Url", url));
								}

							});
							pv.getListView().add(iv);
						}

						pv.setOnPositionListener(new PagesView.OnPositionListener() {

							@Override
							public void onPosition(int position) {
								mImgPosition = position;
								// Page indicator is one-based, e.g. position 0 of 3 images shows
								// "1/3".
								textv_page.setText(String.valueOf(position + 1).concat("/").concat(String.valueOf(size)));
							}

						});
					} catch (JSONException e) {
						e.printStackTrace();
					}

					mTimerTaskInitView = new TimerTask(new TimerTask.OnTimerTaskListener() {

						@Override
						public void onTime() {
							pv.setPosition(mImgPosition);
						}

					});
					// After the pager is built, the timer puts it back on mImgPosition so a redraw
					// does not jump to the first image.
					mTimerTaskInitView.start(100, 1);
				} else {
					// Bid rows are offset by one because the header takes position 0.
					final int newPosition = position - 1;

					View v_root = View.inflate(context, R.layout.item_business_join, null);
					fl_root.addView(v_root);

					final LinearLayout ll_item = (LinearLayout) v_root.findViewById(R.id.ll_item);
					final LinearLayout ll_menu = (LinearLayout) v_root.findViewById(R.id.ll_menu);
					root.view.ImageView imgv_portrait = (root.view.ImageView) v_root.findViewById(R.id.imgv_portrait);
					ImageView imgv_personal_auth = (ImageView) v_root.findViewById(R.id.imgv_personal_auth);
					ImageView imgv_auth = (ImageView) v_root.findViewById(R.id.imgv_auth);
					ImageView imgv_succeed = (ImageView) v_root.findViewById(R.id.imgv_succeed);
					TextView textv_name = (TextView) v_root.findViewById(R.id.textv_name);
					TextView textv_desc = (TextView) v_root.findViewById(R.id.textv_desc);
					TextView textv_time = (TextView) v_root.findViewById(R.id.textv_time);
					final TextView textv_call = (TextView) v_root.findViewById(R.id.textv_call);
					final TextView textv_conversation = (TextView) v_root.findViewById(R.id.textv_conversation);
					RelativeLayout rl_loading = (RelativeLayout) v_root.findViewById(R.id.rl_loading);
					FrameView fv_loading = (FrameView) v_root.findViewById(R.id.fv_loading);

					textv_name.setText(mMap[newPosition].get("name"));
					textv_desc.setText(mMap[newPosition].get("desc"));
					textv_time.setText(mMap[newPosition].get("time"));

					imgv_portrait.setImageBitmap(Bitmap.getRoundBitmap(Bitmap.drawableToBitmap(App.getContext(), R.drawable.portrait), App.DensityUtil.dip2px(50)));
					imgv_portrait.setUrl(mMap[newPosition].get("img").concat("@2o_0l_120w_80q"));
					imgv_portrait.setCache(true);
					imgv_portrait.setCacheDir(App.CacheDir);
					imgv_portrait.setDiameter(App.DensityUtil.dip2px(50));
					imgv_portrait.setOnTouchClickListener(new root.view.ImageView.OnTouchClickListener() {

						@Override
						public void onDown(root.view.ImageView v) {

						}

						@Override
						public void onClick(root.view.ImageView v) {
							ll_item.performClick();
						}

					});
					imgv_portrait.download();

					// isGroup "1" marks a team bid with a team tag and auth badge chosen by its
					// auth value; other bids get the personal tag and badge.
					if (mMap[newPosition].get("isGroup").equals("1")) {
						imgv_personal_auth.setImageResource(R.drawable.tag_group);
						if (mMap[newPosition].get("auth").equals("1")) {
							imgv_auth.setImageResource(R.drawable.group_auth_3);
						} else {
							imgv_auth.setImageResource(R.drawable.group_auth_4);
						}
					} else {
						imgv_auth.setImageResource(R.drawable.personal_auth_0);
						imgv_personal_auth.setImageResource(R.drawable.tag_personal);
					}

					// State "1" shows the success badge on the bid.
					if (mMap[newPosition].get("state").equals("1")) {
						imgv_succeed.setVisibility(View.VISIBLE);
					} else {
						imgv_succeed.setVisibility(View.GONE);
					}

					// Only the listing owner sees call and chat shortcuts on each bid.
					if (UserInfo.read() && UserInfo.mId.equals(mInfo.get("uId"))) {
						ll_menu.setVisibility(View.VISIBLE);

						textv_call.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								try {
									// Dial failures, such as a missing dialer, are caught and
									// logged so the tap does nothing instead of crashing.
									startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:".concat(mMap[newPosition].get("phone")))));
								} catch (Exception e) {
									e.printStackTrace();
								}
							}

						});

						textv_conversation.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								// Opens a private chat through a URI carrying the bidder's uId as
								// target and their URL-encoded name as title.
								startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("rong://" + "com.zendarix.yewuzhizhu.android" + "/conversation/private?targetId=".concat(mMap[newPosition].get("uId")).concat("&title=").concat(Uri.encode(mMap[newPosition].get("uName"))))));
							}

						});
					} else {
						ll_menu.setVisibility(View.GONE);
					}

					// The spinner appears only on the final bid row while setLoading(true) is in
					// effect, e.g. with 10 rows only newPosition 9 shows it.
					int last = newPosition + 1;
					if (last == mMap.length && isLoading == true) {
						fv_loading.play(App.LoadingImgId, -1);
						rl_loading.setVisibility(View.VISIBLE);
					}

					ll_item.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// Team bids open the team page by tId; personal bids open the salesman
							// page by uId.
							if (mMap[newPosition].get("isGroup").equals("1")) {
								startActivity(new Intent(App.getContext(), GroupInfoActivity.class).putExtra("Id", mMap[newPosition].get("tId")));
							} else {
								startActivity(new Intent(App.getContext(), SalesmanInfoActivity.class).putExtra("Id", mMap[newPosition].get("uId")));
							}
						}

					});
				}
			}

		});
		rv.setAdapter();

		// 载入模组
		mLoading = new Loading(this) {

			@Override
			public void onLoad() {
				BusinessInfoActivity.this.initData();
			}

		};
		mLoading.setPadding(App.DensityUtil.dip2px(48), 0);
	}

	@Override
	public void initData() {
		// Covers the screen with the loader; it is hidden in both HttpTask callbacks.
		mLoading.showLoad();

		mNowPage = 0;
		getDataTask();
	}

	/**
	 * Redraws the list so the last bid row shows or hides its spinner.
	 */
	private void setLoading(boolean state) {
		isLoading = state;
		rv.getAdapter().notifyDataSetChanged();
	}

	/**
	 * Loads one page of listing data; the favorite and share icons stay hidden until a reply with
	 * code 200 arrives.
	 */
	private void getDataTask() {
		isLoadData = true;
		imgv_favorite.setVisibility(View.GONE);
		imgv_top_share.setVisibility(View.GONE);

		// Cancels an earlier page request so only one reply updates the list.
		if (mHttpTaskDate != null)
			mHttpTaskDate.stop();
		JSONObject info = new JSONObject();
		try {
			info.put("id", mId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		mHttpTaskDate = new HttpTask(this, new HttpTask.OnHttpTaskListener() {

			@Override
			public void onSucceed(Object result) {
				mLoading.hide();
				isLoadData = false;
				// Ends the pull-to-refresh state before the reply is parsed.
				mSwipeRefreshUtil.recycle();
				setLoading(false);

				try {
					// The body is passed through StringUtil.unicode2string before parsing; a parse
					// or missing-key error falls to the catch and shows the error view.
					JSONObject json = new JSONObject(StringUtil.unicode2string((String) result));
					App.log("业务数据：".concat(json.toString()));
					String code = json.get("code").toString().trim();
					if (code.equals("200")) {
						imgv_favorite.setVisibility(View.VISIBLE);
						imgv_top_share.setVisibility(View.VISIBLE);

						// The header is rebuilt on every page, but the bid set is reset only for
						// page 1, so later pages append.
						if (mNowPage == 1) // 第一页时重置列表
							mSet = new LinkedHashSet<HashMap<String, String>>();

						mInfo = new HashMap<String, String>();
						mInfo.put("id", json.getJSONObject("result").getJSONObject("data").getString("pro_id"));
						mInfo.put("name", json.getJSONObject("result").getJSONObject("data").getString("pro_name"));
						mInfo.put("uId", json.getJSONObject("result").getJSONObject("data").getString("pro_member_id"));
						mInfo.put("uName", json.getJSONObject("result").getJSONObject("data").getString("truename"));
						mInfo.put("url", json.getJSONObject("result").getJSONObject("data").getString("url"));
						mInfo.put("tag", json.getJSONObject("result").getJSONObject("data").getString("pro_liangdian"));
						mInfo.put("pImg", json.getJSONObject("result").getJSONObject("data").getString("pro_img_more"));
						mInfo.put("maxTime", json.getJSONObject("result").getJSONObject("data").getString("pro_finishtime"));
						mInfo.put("introduce", json.getJSONObject("result").getJSONObject("data").getString("pro_notes"));
						mInfo.put("money", json.getJSONObject("result").getJSONObject("data").getString("pro_money"));
						mInfo.put("time", json.getJSONObject("result").getJSONObject("data").getString("pro_addtime"));
						mInfo.put("img", json.getJSONObject("result").getJSONObject("data").getString("member_avatar"));
						mInfo.put("phone", json.getJSONObject("result").getJSONObject("data").getString("member_phone"));
						mInfo.put("cName", json.getJSONObject("result").getJSONObject("data").getString("companyName"));
						mInfo.put("stars", json.getJSONObject("result").getJSONObject("data").getString("stars"));
						mInfo.put("type", json.getJSONObject("result").getJSONObject("data").getString("pro_infotype"));
						mInfo.put("followState", json.getJSONObject("result").getJSONObject("data").getString("follow_state"));
						mInfo.put("favoriteState", json.getJSONObject("result").getJSONObject("data").getString("favorite_state"));
						mInfo.put("followCount", json.getJSONObject("result").getJSONObject("data").getString("follow_count"));
						mInfo.put("joinCount", json.getJSONObject("result").getJSONObject("data").getString("join_count"));
						mInfo.put("succeedCount", json.getJSONObject("result").getJSONObject("data").getString("achieve"));
						mInfo.put("isApply", json.getJSONObject("result").getJSONObject("data").getString("is_add"));
						mInfo.put("showMoney", json.getJSONObject("result").getJSONObject("data").getString("showMoney"));
						mInfo.put("pro_ordercout", json.getJSONObject("result").getJSONObject("data").getString("pro_ordercout"));
						mInfo.put("explain", json.getJSONObject("result").getJSONObject("data").getString("pro_explain"));
						mInfo.put("isTips", json.getJSONObject("result").getJSONObject("data").getString("isTips"));

						// Share parameters are set from the listing URL and name each time data
						// arrives.
						mSelectShareMenu.setShareParams(Share.getShareParams(BusinessInfoActivity.this, mInfo.get("url"), mInfo.get("name")));

						// bid
						JSONArray data = json.getJSONObject("result").getJSONArray("bid");
						int i = 0, lenght = data.length();
						for (; i < lenght; i++) {
							HashMap<String, String> map = new HashMap<String, String>();
							map.put("uId", data.getJSONObject(i).getString("buyer_id"));
							map.put("tId", data.getJSONObject(i).getString("tid"));
							map.put("desc", data.getJSONObject(i).getString("order_desc"));
							map.put("state", data.getJSONObject(i).getString("pb_state"));
							map.put("time", data.getJSONObject(i).getString("add_time"));
							map.put("img", data.getJSONObject(i).getString("member_avatar"));
							map.put("name", data.getJSONObject(i).getString("name"));
							map.put("uName", data.getJSONObject(i).getString("uname"));
							map.put("isGroup", data.getJSONObject(i).getString("isTeam"));
							map.put("auth", data.getJSONObject(i).getString("authState"));
							map.put("orderState", data.getJSONObject(i).getString("order_state"));
							map.put("phone", data.getJSONObject(i).getString("member_phone"));
							mSet.add(map);
						}

						// Copies the set into an array in insertion order, giving the adapter
						// indexed access.
						mMap = new HashMap[mSet.size()];
						Iterator<HashMap<String, String>> iterator = mSet.iterator();
						i = 0;
						while (iterator.hasNext()) {
							mMap[i] = iterator.next();
							i++;
						}

						// Paging state is taken from the server reply, so the scroll check
						// compares against the page number the server reports.
						mTotalPage = json.getJSONObject("result").getInt("totalPage");
						mNowPage = json.getJSONObject("result").getInt("p");
						rv.getAdapter().notifyDataSetChanged();
					} else {
						// A code other than 200 shows the empty view only for the first page;
						// later pages keep the rows already shown and step the counter back so
						// the same page is asked for again.
						if (mNowPage == 1)
							mLoading.showEmpty(true);
						else
							mNowPage--;
					}
				} catch (Exception e) {
					// Any failure while reading the reply shows the error view, even when earlier
					// pages are on screen.
					e.printStackTrace();
					mLoading.showError();
				}
			}

			@Override
			public void onError(int responseCode) {
				mLoading.hide();
				isLoadData = false;
				mSwipeRefreshUtil.recycle();
				setLoading(false);

				BusinessInfoActivity.this.onError(responseCode);

				// A network error on page 1 shows the error view; in every case the counter steps
				// back so the next attempt requests the same page.
				if (mNowPage == 1)
					mLoading.showError();
				mNowPage--;
			}

		});
		// Pre-increment means the first request after initData sends page 1.
		mHttpTaskDate.toString(API.GetInfoDetail, App.parameterInfo(info, ++mNowPage), "POST", "UTF-8");
	}

	/**
	 * Follows or unfollows the listing's owner (mInfo uId, not the listing id); repeated taps are
	 * ignored while isFollowTask is set.
	 */
	private void followTask() {
		if (!isFollowTask) {
			isFollowTask = true;

			final JSONObject info = new JSONObject();
			try {
				info.put("id", mInfo.get("uId"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			mHttpTaskFollow = new HttpTask(this, new HttpTask.OnHttpTaskListener() {

				@Override
				public void onSucceed(Object result) {
					isFollowTask = false;

					try {
						JSONObject json = new JSONObject(StringUtil.unicode2string((String) result));
						App.log("关注商家：".concat(json.toString()));
						String code = json.get("code").toString().trim();
						if (code.equals("200")) {
							// On success the state flips and the count moves by one, e.g. "12"
							// becomes "13" after following or "11" after unfollowing.
							if (mInfo.get("followState").equals("0")) {
								mInfo.put("followState", "1");
								mInfo.put("followCount", String.valueOf(Integer.valueOf(mInfo.get("followCount")) + 1));

								textv_follow_submit.setText("取消关注");
								textv_follow_count.setText(mInfo.get("followCount"));
							} else {
								mInfo.put("followState", "0");
								mInfo.put("followCount", String.valueOf(Integer.valueOf(mInfo.get("followCount")) - 1));

								textv_follow_submit.setText("关注商家");
								textv_follow_count.setText(mInfo.get("followCount"));
							}
						} else {
							// A non-200 reply shows the server message and leaves state and count
							// unchanged.
							Toast.show(App.getContext(), json.getString("msg"));
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onError(int responseCode) {
					isFollowTask = false;
					BusinessInfoActivity.this.onError(responseCode);
				}

			});

			new OnLineTask() {

				@Override
				public void onLine() {
					// The endpoint is chosen from the current followState: "0" follows, anything
					// else unfollows.
					if (mInfo.get("followState").equals("0")) {
						mHttpTaskFollow.toString(API.Follow, App.parameterInfo(info), "POST", "UTF-8");
					} else {
						mHttpTaskFollow.toString(API.Unfollow, App.parameterInfo(info), "POST", "UTF-8");
					}
				}

				@Override
				public void onOffline() {
					// Offline clears the busy flag because no request was sent and no callback
					// will clear it.
					isFollowTask = false;
				}

			}.startLocal(this);
		}
	}

	/**
	 * Adds or removes the listing itself (mId) from favorites, guarded by isFavoriteTask the same
	 * way as followTask.
	 */
	private void favoriteTask() {
		if (!isFavoriteTask) {
			isFavoriteTask = true;

			final JSONObject info = new JSONObject();
			try {
				info.put("id", mId);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			mHttpTaskFavorite = new HttpTask(this, new HttpTask.OnHttpTaskListener() {

				@Override
				public void onSucceed(Object result) {
					isFavoriteTask = false;

					try {
						JSONObject json = new JSONObject(StringUtil.unicode2string((String) result));
						App.log("收藏业务：".concat(json.toString()));
						String code = json.get("code").toString().trim();
						if (code.equals("200")) {
							// On success only the stored state and the top icon flip; there is no
							// counter for favorites.
							if (mInfo.get("favoriteState").equals("0")) {
								mInfo.put("favoriteState", "1");
								imgv_favorite.setImageResource(R.drawable.favorite_white_press);
							} else {
								mInfo.put("favoriteState", "0");
								imgv_favorite.setImageResource(R.drawable.favorite_white);
							}
						} else {
							Toast.show(App.getContext(), json.getString("msg"));
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onError(int responseCode) {
					isFavoriteTask = false;
					BusinessInfoActivity.this.onError(responseCode);
				}

			});

			new OnLineTask() {

				@Override
				public void onLine() {
					// "0" adds the favorite, anything else removes it.
					if (mInfo.get("favoriteState").equals("0")) {
						mHttpTaskFavorite.toString(API.Favorites, App.parameterInfo(info), "POST", "UTF-8");
					} else {
						mHttpTaskFavorite.toString(API.DelFavorites, App.parameterInfo(info), "POST", "UTF-8");
					}
				}

				@Override
				public void onOffline() {
					isFavoriteTask = false;
				}

			}.startLocal(this);
		}
	}

	/**
	 * Confirmation shown before applying when isTips is "1"; tapping outside hides it the same as
	 * the cancel button.
	 */
	private void dialogPrompt(){
		mDialog.setTitle("提示");
		mDialog.setContent(getString(R.string.order_prompt));
		mDialog.setClickTitle("取消", "确定");
		mDialog.setTouchHide(true);
		mDialog.setClickLeftOrRightListener(new Dialog.OnClickLeftOrRightListener() {

			@Override
			public void onClickLeft() {
				mDialog.hide();
			}

			@Override
			public void onClickRight() {
				mDialog.hide();
				// Confirming hides the dialog and opens the apply screen with the same id and type
				// as the direct path.
				BusinessApplyActivity.start(BusinessInfoActivity.this, mInfo.get("id"), mInfo.get("type"), mLoading);
			}
		});
		mDialog.show();
	}
	
}
