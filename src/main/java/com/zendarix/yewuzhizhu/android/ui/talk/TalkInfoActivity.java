/*
 * Shows one talk post with its paged replies, its likes and an inline reply bar with a smilies
 * panel, and lets the user like, share, report, blacklist or delete. Every load goes through
 * getDetailTalkInfoTask: it requests page ++mNowPage, fills mInfo and mUpMap, adds replies to
 * mReplySet, copies that set into the mReplyMap array and refreshes the list. The list's item
 * count and getView read only these fields: item 0 is the post header and each later item is one
 * reply. While the reply bar is open, isReply adds one blank item at the end so the tapped floor
 * can scroll above the keyboard. Likes, deletions and counts are sent out as broadcasts so that
 * other screens stay in step.
 */
package com.zendarix.yewuzhizhu.android.ui.talk;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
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
import com.zendarix.yewuzhizhu.android.ui.ReportActivity;
import com.zendarix.yewuzhizhu.android.ui.menu.MoreMenu;
import com.zendarix.yewuzhizhu.android.ui.menu.SelectShareMenu;
import com.zendarix.yewuzhizhu.android.ui.menu.SelectSmilies;
import com.zendarix.yewuzhizhu.android.ui.merchant.MerchantInfoActivity;
import com.zendarix.yewuzhizhu.android.ui.photo.GalleryActivity;
import com.zendarix.yewuzhizhu.android.ui.photo.ViewImgActivity;
import com.zendarix.yewuzhizhu.android.ui.salesman.SalesmanInfoActivity;
import com.zendarix.yewuzhizhu.android.util.Dialog;
import com.zendarix.yewuzhizhu.android.util.Loading;
import com.zendarix.yewuzhizhu.android.util.OnLineTask;
import com.zendarix.yewuzhizhu.android.util.Share;
import com.zendarix.yewuzhizhu.android.util.SmiliesUtil;
import com.zendarix.yewuzhizhu.android.util.SwipeRefreshUtil;
import com.zendarix.yewuzhizhu.android.util.Toast;

import java.util.HashMap;
import java.util.LinkedHashSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import root.Bitmap;
import root.Broadcast;
import root.task.HttpTask;
import root.task.TimerTask;
import root.view.FrameView;
import root.view.RecyclerView;
import root.view.SwipeRefreshView;

import util.StringUtil;

public class TalkInfoActivity extends BaseActivity {

	private View v_back; // 返回按钮
	private View v_more; // 更多按钮
	private MoreMenu mMoreMenu; // 更多菜单
	private SelectShareMenu mSelectShareMenu; // 选择分享菜单
	/**
	 * Pull-to-refresh helper. Its onRefresh stops any detail request still running and reloads
	 * from the first page.
	 */
	private SwipeRefreshUtil mSwipeRefreshUtil;
	private SwipeRefreshView srv; // 刷新控件
	private RecyclerView rv; // 滚动控件

	/**
	 * The reply hint is built as mReplyHeadStart + floor + mReplyHeadEnd. For example, floor "3"
	 * gives "回复 3楼：".
	 */
	private String mReplyHeadStart = "回复 ";
	private String mReplyHeadEnd = "楼：";

	private TextView textv_reply; // 回复按钮
	private LinearLayout ll_reply; // 回复布局
	private EditText et_reply; // 输入框
	private View v_reply; // 隐藏按钮
	private ImageView imgv_smilies; // 显示表情
	private FrameLayout fl_smilies; // 表情布局
	private SelectSmilies mSelectSmilies; // 表情选择组件
	private Broadcast mRefreshBroadcast; // 刷新广播

	private String mId; // 说说Id
	/**
	 * Created on the first successful response and reused afterwards. The delete, share, like and
	 * menu handlers read their ids from it, so they need a completed load.
	 */
	private HashMap<String, String> mInfo; // 说说信息
	/**
	 * Keeps replies in insertion order across pages. It is reset only when page 1 arrives. HashMap
	 * equality compares content, so a reply that comes back again with identical fields is stored
	 * once.
	 */
	private LinkedHashSet<HashMap<String, String>> mReplySet; // 回复集合
	/**
	 * Array copy of mReplySet, rebuilt after every change. The adapter indexes it as position - 1.
	 */
	private HashMap<String, String>[] mReplyMap; // 回复映射
	/**
	 * An unlike sets the user's slot to null and keeps the array length. Every reader skips null
	 * slots.
	 */
	private HashMap<String, String>[] mUpMap; // 点赞映射
	/**
	 * The most recent detail request, kept so that pull-to-refresh can stop it.
	 */
	private HttpTask mHttpTask; // 说说详情

	/**
	 * Both counters are overwritten from the server's "totalPage" and "p" after each load. An
	 * mNowPage of 0 means the next request asks for page 1.
	 */
	private int mTotalPage = 1; // 总的页数
	private int mNowPage = 0; // 现在的页数
	/**
	 * Floor of the reply being answered, or null for a top-level reply. Once the keyboard is up it
	 * is used to find the list position to scroll to.
	 */
	private String mFloors = null; // 点击回复的楼层
	/**
	 * Id of the reply being answered. The next reply() call compares against it to decide whether
	 * to clear the draft.
	 */
	private String mReplyHeadId = null; // 点击楼回复的楼层Id
	private int mKeyBoardHeight = 0; // 键盘高度
	/**
	 * Height of the tapped reply row's parent. It decides which scroll offset formula is used.
	 */
	private int mFloorsHeight = 0; // 楼层的高度

	/**
	 * Set while a detail request is in flight so that scroll-triggered paging does not start a
	 * second one.
	 */
	private boolean isLoadData = false; // 是否正在加载数据
	private boolean isUpTask = false; // 是否正在点赞
	private boolean isKeyBoardState = false; // 是否显示键盘
	/**
	 * Set by reply(true) and cleared by the next keyboard-shown event. This makes smilies setup
	 * and scroll-to-floor run once for each opening of the reply bar.
	 */
	private boolean isReplyInit = false; // 是否初始化回复数据
	private boolean isReplyMode = false; // 回复模式
	/**
	 * When true, the last reply row shows the loading animation.
	 */
	private boolean isLoading = false; // 是否正在加载更多
	/**
	 * When true, the list has one extra blank row at the end.
	 */
	private boolean isReply = false; // 是否处于回复状态

	/**
	 * Repeating poll that waits for the keyboard to close before the smilies panel is shown. It
	 * stops itself.
	 */
	private TimerTask mTimerTaskSmiliesShow; // 延时显示表情计时器

	@Override
	public String getBaseAction() {
		return "TalkInfoActivity";
	}

	/**
	 * The launching intent must carry extras with "Id". getExtras() returns null when there are
	 * none.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState, String mViewAction) {
		setContentView(R.layout.activity_talk_info);

		// 获取传递的参数
		mId = getIntent().getExtras().getString("Id");

		// Any Login, AddBlackList or Out broadcast reloads from page 1. The delete button, the
		// more button and the like state all depend on the current user, so they get rebuilt.
		mRefreshBroadcast = new Broadcast(TalkInfoActivity.this, new String[] { "Login", "AddBlackList", "Out" });
		mRefreshBroadcast.setReceiverListener(App.BroadcastKey, new Broadcast.ReceiverListener() {

			@Override
			public void onReceiver(Intent intent, Object action) {
				initData();
			}
		});
	}

	@Override
	public void onDestroy(String mViewAction) {
		if (mRefreshBroadcast != null) {
			mRefreshBroadcast.close();
		}
	}

	/**
	 * Back is ignored while the locking loader is up. Otherwise it closes, in order, the dialog,
	 * then the reply bar, then the screen. The reply bar is hidden with INVISIBLE, so that is the
	 * state compared against.
	 */
	@Override
	public void onBackPressed() {
		if (!mLoading.getLockState()) {
			if (mDialog.isShow()) {
				mDialog.hide();
			} else {
				if (ll_reply.getVisibility() != View.INVISIBLE) {
					reply(false);
				} else {
					super.onBackPressed();
				}
			}
		}
	}

	@Override
	public void onClick(View view, String mViewAction) {

		if (view == v_back) {
			this.finish();
		} else if (view == v_more) {
			if (!mMoreMenu.isShow()) {
				mMoreMenu.show();
			} else {
				mMoreMenu.hide();
			}
		} else if (view == imgv_smilies) {

			// Panel open: hide it, then bring the keyboard back on a short timer. Panel closed:
			// hide the keyboard and keep polling until isKeyBoardState reports it gone, then show
			// the panel so the two never take the space at the same time.
			if (mSelectSmilies.isShow()) {
				smilies(false);
				new TimerTask(new TimerTask.OnTimerTaskListener() {

					@Override
					public void onTime() {
						shiftKeyBoard();
					}
				}).start(250, 1);
			} else {
				hideKeyBoard();
				mTimerTaskSmiliesShow = new TimerTask(new TimerTask.OnTimerTaskListener() {

					@Override
					public void onTime() {
						if (!isKeyBoardState) {
							mTimerTaskSmiliesShow.stop();
							smilies(true);
						}
					}
				});
				mTimerTaskSmiliesShow.start(250, -1);
			}
		} else if (view == v_reply) {
			reply(false);
		}
	}

	@Override
	public void initView() {

		// The ReplyMode extra opens the reply bar automatically after the first successful load.
		if (getIntent().hasExtra("ReplyMode")) {
			isReplyMode = getIntent().getExtras().getBoolean("ReplyMode");
		}

		v_back = getTopBackView();
		v_back.setOnClickListener(this);

		v_more = getTopMoreView();
		v_more.setOnClickListener(this);

		// The loader's retry resets the page so that the post is fetched again from page 1.
		mLoading = new Loading(this) {

			@Override
			public void onLoad() {
				mNowPage = 0;
				getDetailTalkInfoTask();
			}
		};

		// 初始化分享菜单
		mSelectShareMenu = new SelectShareMenu(TalkInfoActivity.this);

		// 初始化更多菜单
		mMoreMenu = new MoreMenu(TalkInfoActivity.this) {

			@Override
			public void onSelect(int id) {
				// Menu id 0 opens the report screen for this post with type "3". Id 1 asks to
				// blacklist the poster.
				switch (id) {
				case 0:
					// 举报
					startActivity(new Intent(App.getContext(), ReportActivity.class).putExtra("Id", mInfo.get("id")).putExtra("Type", "3"));
					break;
				case 1:
					// 加入黑名单
					dialogAddBlackList();
					break;
				}
			}
		};

		srv = (SwipeRefreshView) findViewById(R.id.srv);
		rv = (RecyclerView) findViewById(R.id.rv);
		mSwipeRefreshUtil = new SwipeRefreshUtil(TalkInfoActivity.this, srv, rv, true) {

			@Override
			public void onRefresh() {
				if (mHttpTask != null) {
					mHttpTask.stop();
					setLoading(false);
				}
				initData();
			}
		};

		setTopTitle("动态详情");

		textv_reply = (TextView) findViewById(R.id.textv_reply);
		ll_reply = (LinearLayout) findViewById(R.id.ll_reply);
		et_reply = (EditText) findViewById(R.id.et_reply);
		// Touching the input hides the smilies panel. Returning false lets the EditText still take
		// focus and place the cursor.
		et_reply.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				smilies(false);
				return false;
			}
		});

		// Switches the send button between its idle look (empty input) and its active look (any
		// text).
		setTextWatcher(et_reply, false, 200, true, new OnTextChangedListener() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String text = s.toString();

				if (text.length() == 0) {
					textv_reply.setTextColor(0xff3e3e3e);
					textv_reply.setBackgroundResource(R.drawable.selector_button_ffffff);
				} else {
					textv_reply.setTextColor(0xffffffff);
					textv_reply.setBackgroundResource(R.drawable.selector_button_44c617);
				}
			}
		});

		v_reply = findViewById(R.id.v_reply);
		v_reply.setOnClickListener(this);
		imgv_smilies = (ImageView) findViewById(R.id.imgv_smilies);
		fl_smilies = (FrameLayout) findViewById(R.id.fl_smilies);

		// Records the keyboard's visibility and height, and the smilies poll reads these. On a
		// show that follows reply(true), the smilies panel is created once with the keyboard's
		// height so the two are the same size. Only then is the smilies button wired, so it does
		// nothing before the keyboard has shown once.
		setKeyBoardStateChange(new OnKeyBoardStateChangeListener() {

			@Override
			public void onKeyBoardStateChange(boolean isShow, int keyBoardHeight) {
				isKeyBoardState = isShow;
				mKeyBoardHeight = keyBoardHeight;
				if (isShow) {
					smilies(false);
					if (isReplyInit) {
						isReplyInit = false;
						
						if (mSelectSmilies == null) {
							mSelectSmilies = new SelectSmilies(TalkInfoActivity.this, et_reply, fl_smilies, mKeyBoardHeight) {

								@Override
								public void onHide() {
									smilies(false);
									new TimerTask(new TimerTask.OnTimerTaskListener() {

										@Override
										public void onTime() {
											shiftKeyBoard();
										}
									}).start(250, 1);
								}
							};
							imgv_smilies.setOnClickListener(TalkInfoActivity.this);
						}

						// 滚动到点击的楼层
						if (mFloors != null) {
							// position ends as the 1-based index of the matching reply, which is
							// its adapter position because item 0 is the header. For example,
							// floors ["1","2","3"] with mFloors "2" give position 2, which is
							// mReplyMap[1]. With no match it ends at mReplyMap.length.
							int position = 0;
							for (HashMap<String, String> reply : mReplyMap) {
								position++;
								if (reply.get("floors").equals(mFloors)) {
									break;
								}
							}
							
							LinearLayoutManager manager = (LinearLayoutManager) rv.getLayoutManager();
							// Only the tall-row branch uses topHeight: keyboard height plus reply
							// bar height, minus the hide button's height, plus 1dp.
							int topHeight = mKeyBoardHeight + ll_reply.getHeight() - v_reply.getHeight() + App.DensityUtil.dip2px(1);
							// If the row fits in the list, its bottom is placed 1dp below
							// v_reply's bottom, measured from the refresh view's top. For example,
							// v_reply bottom 900, srv top 100 and a 150px row with 1dp = 3px give
							// offset 653, so the row spans 653 to 803. A taller row is placed
							// using the list height and topHeight instead.
							if (mFloorsHeight <= rv.getHeight()) {
								manager.scrollToPositionWithOffset(position, v_reply.getBottom() - srv.getTop() - mFloorsHeight + App.DensityUtil.dip2px(1));
							} else {
								manager.scrollToPositionWithOffset(position, rv.getHeight() + App.DensityUtil.dip2px(2) - topHeight - mFloorsHeight);
							}
						}
					}
				}
			}
		});
		// Starts with the reply bar hidden and no blank trailing row.
		reply(false);

		rv.setLinearLayout();
		rv.setOnScrollListener(new RecyclerView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(int state) {

			}

			@Override
			public void onScroll(int first, int last, int size) {
				// Starts the next page when the last visible item is within 7 of the end, more
				// pages remain and nothing is loading. With 20 items this happens once last
				// reaches 13.
				if (last >= size - 7) {
					if (mTotalPage > mNowPage && !isLoadData) {
						setLoading(true);
						getDetailTalkInfoTask();
					}
				}
			}
		});
		rv.setGetItemCount(new RecyclerView.GetItemCount() {

			@Override
			public int getItemCount() {
				// 0 until both the post and its replies have loaded. After that it is header plus
				// replies, plus one blank row while replying, so 10 replies while replying give
				// 12.
				if (mInfo != null && mReplyMap != null) {
					return isReply ? mReplyMap.length + 2 : mReplyMap.length + 1;
				} else {
					return 0;
				}
			}
		});
		rv.setGetView(new RecyclerView.GetView() {

			@Override
			public void getView(final Context context, FrameLayout fl_root, final int position) {
				// Position 0 builds the post header from mInfo and mUpMap. Every other position
				// builds one reply row.
				if (position == 0) {
					View v_root = View.inflate(context, R.layout.modules_talk_info, null);
					fl_root.addView(v_root);

					final LinearLayout ll_img = (LinearLayout) v_root.findViewById(R.id.ll_img);
					LinearLayout ll_up_img = (LinearLayout) v_root.findViewById(R.id.ll_up_img);
					final root.view.ImageView imgv_portrait = (root.view.ImageView) v_root.findViewById(R.id.imgv_portrait);
					ImageView imgv_personal_auth = (ImageView) v_root.findViewById(R.id.imgv_personal_auth);
					ImageView imgv_share = (ImageView) v_root.findViewById(R.id.imgv_share);
					final ImageView imgv_up = (ImageView) v_root.findViewById(R.id.imgv_up);
					ImageView imgv_reply = (ImageView) v_root.findViewById(R.id.imgv_reply);
					TextView textv_name = (TextView) v_root.findViewById(R.id.textv_name);
					TextView textv_location = (TextView) v_root.findViewById(R.id.textv_location);
					TextView textv_time = (TextView) v_root.findViewById(R.id.textv_time);
					TextView textv_talk = (TextView) v_root.findViewById(R.id.textv_talk);
					TextView textv_bottom = (TextView) v_root.findViewById(R.id.textv_bottom);
					TextView textv_delete = (TextView) v_root.findViewById(R.id.textv_delete);

					imgv_portrait.setUrl(mInfo.get("uImg").concat("@2o_0l_120w_80q"));
					// A round placeholder avatar is shown until the download replaces it.
					imgv_portrait.setImageBitmap(Bitmap.getRoundBitmap(Bitmap.drawableToBitmap(context, R.drawable.portrait), App.DensityUtil.dip2px(80)));
					imgv_portrait.setDiameter(App.DensityUtil.dip2px(80));
					imgv_portrait.setCache(true);
					imgv_portrait.setCacheDir(App.CacheDir);
					imgv_portrait.setOnTouchClickListener(new root.view.ImageView.OnTouchClickListener() {

						@Override
						public void onDown(root.view.ImageView imgv) {

						}

						@Override
						public void onClick(root.view.ImageView imgv) {
							// Opens a profile only when uId is neither empty nor "0". Auth "2"
							// goes to the merchant page and any other value goes to the salesman
							// page.
							if (!mInfo.get("uId").equals("") && !mInfo.get("uId").equals("0")) {
								if (mInfo.get("auth").equals("2")) {
									startActivity(new Intent(App.getContext(), MerchantInfoActivity.class).putExtra("Id", mInfo.get("uId")));
								} else {
									startActivity(new Intent(App.getContext(), SalesmanInfoActivity.class).putExtra("Id", mInfo.get("uId")));
								}
							}
						}
					});
					imgv_portrait.download();

					// Auth "1" and "2" get their own tags. Any other value leaves the image as
					// inflated.
					if (mInfo.get("auth").equals("1")) {
						imgv_personal_auth.setImageResource(R.drawable.tag_personal);
					} else if (mInfo.get("auth").equals("2")) {
						imgv_personal_auth.setImageResource(R.drawable.tag_merchant);
					}
					textv_name.setText(mInfo.get("name"));
					textv_location.setText(mInfo.get("location"));
					textv_time.setText(mInfo.get("time"));
					textv_talk.setText(SmiliesUtil.getString(mInfo.get("text")));

					// Joins the non-zero counts. For example, replyCount "5" and upCount "3" give
					// "5评论  3赞", one non-zero count gives no separator, and both "0" hide the
					// line.
					String bottome = "";
					if (!mInfo.get("replyCount").equals("0")) {
						bottome = bottome.concat(mInfo.get("replyCount")).concat("评论");
					}
					if (!mInfo.get("upCount").equals("0")) {
						if (!bottome.equals("")) {
							bottome = bottome.concat("  ");
						}
						bottome = bottome.concat(mInfo.get("upCount")).concat("赞");
					}
					textv_bottom.setText(bottome);
					if (bottome.equals("")) {
						textv_bottom.setVisibility(View.GONE);
					} else {
						textv_bottom.setVisibility(View.VISIBLE);
					}

					// The delete action is shown only when UserInfo.read() returns true and the
					// logged-in id equals the poster's uId.
					if (UserInfo.read() && UserInfo.mId.equals(mInfo.get("uId"))) {
						textv_delete.setVisibility(View.VISIBLE);
						textv_delete.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								dialogDeleteTalk(mInfo.get("id"));
							}
						});
					} else {
						textv_delete.setVisibility(View.GONE);
					}

					if (mInfo.get("upState").equals("1")) {
						imgv_up.setImageResource(R.drawable.talk_up_press);
					} else {
						imgv_up.setImageResource(R.drawable.talk_up);
					}
					imgv_up.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// isUpTask blocks a second like request while one is pending. The
							// current upState tells upTask whether to like or unlike.
							if (!isUpTask) {
								new OnLineTask() {

									@Override
									public void onLine() {
										upTask(mInfo.get("id"), mInfo.get("upState"));
									}
								}.start(TalkInfoActivity.this);
							}
						}
					});

					imgv_share.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// Text longer than 20 characters is cut to 20 with "..." added, and
							// the post URL is appended. The local path of the poster's avatar is
							// used as the share image.
							String title = mInfo.get("text");
							if (title.length() > 20) {
								title = title.substring(0, 20).concat("...");
							}

							mSelectShareMenu.setShareParams(Share.getShareParams(TalkInfoActivity.this, mInfo.get("url"), title.concat(mInfo.get("url")), imgv_portrait.getPath()));
							mSelectShareMenu.show();
						}
					});

					imgv_reply.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							reply(true);
						}
					});

					// Cleared first because the header is rebuilt on every notifyDataSetChanged.
					ll_img.removeAllViews();
					try {
						// "img" holds a JSON array string. If parsing fails the image area stays
						// empty.
						final JSONArray imgList = new JSONArray(mInfo.get("img"));
						final int length = imgList.length();
						final int maxWidth = rv.getWidth() - App.DensityUtil.dip2px(18);

						// A single image keeps its own size within the list width and a 16:9 box
						// (0.5625), at least 80dp square. A tap opens the viewer with the URL as
						// stored, without the appended suffix.
						if (length == 1) {
							root.view.ImageView imgv = new root.view.ImageView(TalkInfoActivity.this);
							ll_img.addView(imgv);
							imgv.getLayoutParams().width = LinearLayout.LayoutParams.WRAP_CONTENT;
							imgv.getLayoutParams().height = LinearLayout.LayoutParams.WRAP_CONTENT;

							final String imgStr = imgList.getString(0);
							imgv.setScaleType(ImageView.ScaleType.FIT_XY);
							imgv.setUrl(imgStr.concat("@2o_0l_65q"));
							imgv.setMaxWidthOrHeight(maxWidth);
							imgv.setMaxWidthAndHeight(maxWidth, (int) (maxWidth * 0.5625f));
							imgv.setMinWidthAndHeight(App.DensityUtil.dip2px(80), App.DensityUtil.dip2px(80));
							imgv.setLongBitmapCropCenter(true);
							imgv.setCache(true);
							imgv.setCacheDir(App.CacheDir);
							imgv.setImageBitmap(Bitmap.compress(Bitmap.drawableToBitmap(context, R.drawable.loading_bg_400), App.DensityUtil.dip2px(80), App.DensityUtil.dip2px(80)));
							imgv.setOnTouchClickListener(new root.view.ImageView.OnTouchClickListener() {

								@Override
								public void onDown(root.view.ImageView view) {

								}

								@Override
								public void onClick(root.view.ImageView view) {
									startActivity(new Intent(App.getContext(), ViewImgActivity.class).putExtra("Url", imgStr));
								}
							});
							imgv.download();
						} else if (length > 1) {
							LinearLayout ll = null;
							int number = length;

							// 计算每一行放几个图片
							for (int i = 1; i <= length; i++) {
								if (App.DensityUtil.dip2px(89) * i > maxWidth) {
									if (i > 3) {
										number = 3;
									} else {
										number = Math.max(1, i - 1);
									}
									break;
								}
							}

							// Full URL list so the gallery can page through every image of the
							// post.
							final String[] url = new String[length];
							for (int i = 0; i < length; i++) {
								url[i] = imgList.getString(i);
							}

							for (int i = 0; i < length; i++) {
								// A new row starts every `number` images. Rows after the first get
								// 5dp of top spacing.
								if (i % number == 0) {
									ll = new LinearLayout(TalkInfoActivity.this);
									ll_img.addView(ll);
									ll.getLayoutParams().width = LinearLayout.LayoutParams.MATCH_PARENT;
									ll.getLayoutParams().height = LinearLayout.LayoutParams.WRAP_CONTENT;
									ll.setOrientation(LinearLayout.HORIZONTAL);
									if (i != 0) {
										ll.setPadding(0, App.DensityUtil.dip2px(5), 0, 0);
									}
								}

								final int startPosition = i;
								root.view.ImageView imgv = new root.view.ImageView(TalkInfoActivity.this);
								final String imgStr = imgList.getString(i);
								ll.addView(imgv);
								imgv.getLayoutParams().width = App.DensityUtil.dip2px(80);
								imgv.getLayoutParams().height = App.DensityUtil.dip2px(80);
								imgv.setMaxWidthOrHeight(App.DensityUtil.dip2px(80));
								imgv.setScaleType(ImageView.ScaleType.FIT_XY);
								imgv.setImageResource(R.drawable.loading_bg_400);
								imgv.setCacheDir(App.CacheDir);
								imgv.setCache(true);
								imgv.setCropCenter(true);
								imgv.setUrl(imgStr.concat("@2o_0l_65q"));
								imgv.setOnTouchClickListener(new root.view.ImageView.OnTouchClickListener() {

									@Override
									public void onDown(root.view.ImageView view) {

									}

									@Override
									public void onClick(root.view.ImageView view) {
										// Passes the full URL list and the index of the tapped
										// image.
										startActivity(new Intent(App.getContext(), GalleryActivity.class).putExtra("Url", url).putExtra("Positio", startPosition));
									}
								});
								imgv.download();

								// A 5dp spacer follows every image, the last one in a row
								// included.
								View v = new View(TalkInfoActivity.this);
								ll.addView(v);
								v.getLayoutParams().width = App.DensityUtil.dip2px(5);
								v.getLayoutParams().height = App.DensityUtil.dip2px(5);
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

					// 点赞列表
					ll_up_img.removeAllViews();
					// Shows at most 6 non-null liked avatars: the count is checked before it is
					// incremented, so it breaks at the seventh. Each avatar is preceded by a 4dp
					// spacer.
					if (mUpMap == null || mUpMap.length < 1) {
						ll_up_img.setVisibility(View.GONE);
					} else {
						int length = mUpMap.length;
						int number = 0;

						for (int i = 0; i < length; i++) {
							if (mUpMap[i] != null) {
								if (number > 5) { // 最多显示6个
									break;
								}
								number++;

								root.view.ImageView imgv = new root.view.ImageView(TalkInfoActivity.this);
								View v = new View(TalkInfoActivity.this);
								v.setLayoutParams(new ViewGroup.LayoutParams(App.DensityUtil.dip2px(4), App.DensityUtil.dip2px(4)));
								imgv.setLayoutParams(new ViewGroup.LayoutParams(App.DensityUtil.dip2px(35), App.DensityUtil.dip2px(35)));

								ll_up_img.addView(v);
								ll_up_img.addView(imgv);

								imgv.setUrl(mUpMap[i].get("img").concat("@2o_0l_120w_80q"));
								imgv.setImageBitmap(Bitmap.getRoundBitmap(Bitmap.drawableToBitmap(context, R.drawable.portrait), App.DensityUtil.dip2px(35)));
								imgv.setDiameter(App.DensityUtil.dip2px(35));
								imgv.setCache(true);
								imgv.setCacheDir(App.CacheDir);
								imgv.download();

								imgv.setOnTouchClickListener(new root.view.ImageView.OnTouchClickListener() {

									@Override
									public void onDown(root.view.ImageView imgv) {

									}

									@Override
									public void onClick(root.view.ImageView imgv) {
										// Tapping a liked avatar forwards to the row's click,
										// which opens the full like list.
										ll_up_img.performClick();
									}
								});
							}
						}

						ll_up_img.setVisibility(View.VISIBLE);
						ll_up_img.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								startActivity(new Intent(App.getContext(), TalkUpListActivity.class).putExtra("Id", mInfo.get("id")));
							}
						});
					}
				} else {
					int newPosition = position - 1;

					View v_root = View.inflate(context, R.layout.item_reply, null);
					fl_root.addView(v_root);

					RelativeLayout rl_loading = (RelativeLayout) v_root.findViewById(R.id.rl_loading);
					FrameView fv_loading = (FrameView) v_root.findViewById(R.id.fv_loading);
					LinearLayout ll_item = (LinearLayout) v_root.findViewById(R.id.ll_item);
					root.view.ImageView imgv_portrait = (root.view.ImageView) v_root.findViewById(R.id.imgv_portrait);
					ImageView imgv_delete = (ImageView) v_root.findViewById(R.id.imgv_delete);
					ImageView imgv_personal_auth = (ImageView) v_root.findViewById(R.id.imgv_personal_auth);
					TextView textv_name = (TextView) v_root.findViewById(R.id.textv_name);
					TextView textv_floors = (TextView) v_root.findViewById(R.id.textv_floors);
					TextView textv_time = (TextView) v_root.findViewById(R.id.textv_time);
					TextView textv_reply = (TextView) v_root.findViewById(R.id.textv_reply);

					// The blank trailing row gets a top padding equal to the list height. This
					// leaves room to scroll the last floors up above the keyboard.
					if (isReply && newPosition == mReplyMap.length) {
						ll_item.setPadding(0, rv.getHeight(), 0, 0);
					} else {
						ll_item.setPadding(0, 0, 0, 0);

						textv_name.setText(mReplyMap[newPosition].get("name"));
						textv_time.setText(mReplyMap[newPosition].get("time"));
						textv_floors.setText(mReplyMap[newPosition].get("floors").concat("楼"));

						// The reply target's name ("toName") is prefixed to the text, and the
						// first replyText.length() characters of the result are coloured red.
						SpannableString htmlContent2 = SmiliesUtil.getString(mReplyMap[newPosition].get("replyText").concat(mReplyMap[newPosition].get("text")));
						if (!mReplyMap[newPosition].get("replyText").equals("")) {
							htmlContent2.setSpan(new ForegroundColorSpan(0xffef4040), 0, (mReplyMap[newPosition].get("replyText").length()), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
						}
						textv_reply.setText(htmlContent2);

						imgv_portrait.setUrl(mReplyMap[newPosition].get("img").concat("@2o_0l_120w_80q"));
						imgv_portrait.setImageBitmap(Bitmap.getRoundBitmap(Bitmap.drawableToBitmap(context, R.drawable.portrait), App.DensityUtil.dip2px(35)));
						imgv_portrait.setDiameter(App.DensityUtil.dip2px(35));
						imgv_portrait.setCache(true);
						imgv_portrait.setCacheDir(App.CacheDir);
						imgv_portrait.setOnTouchClickListener(new root.view.ImageView.OnTouchClickListener() {

							@Override
							public void onDown(root.view.ImageView imgv) {

							}

							@Override
							public void onClick(root.view.ImageView imgv) {
								if (!mReplyMap[newPosition].get("uId").equals("") && !mReplyMap[newPosition].get("uId").equals("0")) {
									if (mReplyMap[newPosition].get("auth").equals("2")) {
										startActivity(new Intent(App.getContext(), MerchantInfoActivity.class).putExtra("Id", mReplyMap[newPosition].get("uId")));
									} else {
										startActivity(new Intent(App.getContext(), SalesmanInfoActivity.class).putExtra("Id", mReplyMap[newPosition].get("uId")));
									}
								}
							}
						});
						imgv_portrait.download();

						if (mReplyMap[newPosition].get("auth").equals("1")) {
							imgv_personal_auth.setImageResource(R.drawable.tag_personal);
						} else if (mReplyMap[newPosition].get("auth").equals("2")) {
							imgv_personal_auth.setImageResource(R.drawable.tag_merchant);
						}

						// Tapping a row starts a reply to that floor. The row's parent is passed
						// so that its height can be measured.
						ll_item.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								reply(mReplyMap[newPosition].get("id"), mReplyMap[newPosition].get("floors"), (ViewGroup) ll_item.getParent());
							}
						});

						imgv_delete.setVisibility(View.GONE);
						// The delete icon shows for the post owner on every reply and for a
						// reply's own author.
						if (UserInfo.read() && (mInfo.get("uId").equals(UserInfo.mId) || mReplyMap[newPosition].get("uId").equals(UserInfo.mId))) {
							imgv_delete.setVisibility(View.VISIBLE);
							imgv_delete.setImageBitmap(null);
						}
						imgv_delete.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								dialogDeleteReply(mReplyMap[newPosition].get("id"));
							}
						});

						// The loading animation is attached to the last real reply row while the
						// next page loads.
						if (newPosition + 1 == mReplyMap.length) {
							if (isLoading) {
								fv_loading.play(App.LoadingImgId, 0);
								rl_loading.setVisibility(View.VISIBLE);
							}
						}
					}
				}
			}
		});
		rv.setAdapter();
	}

	@Override
	public void initData() {
		// Hides the menu and reloads from page 1. getDetailTalkInfoTask increments mNowPage from 0
		// to 1 before sending.
		mMoreMenu.hide();

		// 从头开始加载数据
		mNowPage = 0;

		getDetailTalkInfoTask();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		// 获取传递的参数
		mId = intent.getExtras().getString("Id");

		initData();
	}

	/**
	 * Opens the reply bar aimed at one floor.
	 */
	private void reply(String id, String floors, ViewGroup vg) {
		reply(id, floors, vg, true);
	}

	/**
	 * true opens a top-level reply and false closes the bar.
	 */
	private void reply(boolean mode) {
		reply(null, null, null, mode);
	}

	/**
	 * Opening adds the blank row and arms isReplyInit so that the next keyboard show scrolls. A
	 * top-level reply keeps the draft unless the last target was a floor. For a floor, the draft
	 * is cleared and the hint set when the target changes, or when a draft at least as long as the
	 * head does not start with it. With head "回复 3楼：" (6 chars), re-tapping floor 3 keeps "ok" but
	 * clears "hello world".
	 */
	private void reply(final String id, final String floors, final ViewGroup vg, boolean mode) {
		if (mode) {
			setReply(true);

			isReplyInit = true;

			if (id == null) {
				if (mReplyHeadId != null) {
					et_reply.setText("");
				}
				et_reply.setHint("");
			} else {
				String replyHead = mReplyHeadStart.concat(floors).concat(mReplyHeadEnd);
				if (!id.equals(mReplyHeadId) || (et_reply.getText().length() >= replyHead.length() && !et_reply.getText().toString().substring(0, replyHead.length()).equals(replyHead))) {
					et_reply.setText("");
					et_reply.setHint(replyHead);
				}
			}
			mReplyHeadId = id;

			ll_reply.setVisibility(View.VISIBLE);

			String text = et_reply.getText().toString();
			et_reply.requestFocus();
			et_reply.setSelection(text.length());

			// Shows the keyboard. Its show event then finishes setup in the keyboard listener.
			shiftKeyBoard();

			// 保存回复楼层
			mFloors = floors;

			// A top-level reply passes no view, so mFloorsHeight keeps its old value. It is read
			// only when mFloors is non-null.
			if (vg != null) {
				mFloorsHeight = vg.getHeight();
			}

			// Rebound on every opening so that the send action captures the current target id,
			// which is null for a top-level reply. Empty input sends nothing.
			textv_reply.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					String text = et_reply.getText().toString();
					if (text.length() != 0) {
						submitTalkCommentTask(mInfo.get("id"), id, text);
					}
				}
			});
		} else {
			// Closing removes the blank row, hides smilies and keyboard, and hides the bar with
			// INVISIBLE, which onBackPressed checks.
			setReply(false);

			smilies(false);
			hideKeyBoard();
			ll_reply.setVisibility(View.INVISIBLE);
		}
	}

	private void smilies(boolean mode) {
		// Does nothing until the panel has been created on the first keyboard show after
		// reply(true).
		if (mSelectSmilies != null) {
			if (mode) {
				mSelectSmilies.show();
				imgv_smilies.setImageResource(R.drawable.smilies_press);
			} else {
				mSelectSmilies.hide();
				imgv_smilies.setImageResource(R.drawable.smilies);
			}
		}
	}

	private void dialogAddBlackList() {
		mDialog.setTitle("黑名单");
		mDialog.setContent(getString(R.string.add_blacklist_dialog));
		mDialog.setClickTitle("取消", "添加");
		mDialog.setTouchHide(true);
		mDialog.setClickLeftOrRightListener(new Dialog.OnClickLeftOrRightListener() {

			@Override
			public void onClickLeft() {
				mDialog.hide();
			}

			@Override
			public void onClickRight() {
				// Shows the locking loader and sends the request only if the device is online.
				// Offline or error just drop the loader.
				new OnLineTask() {

					@Override
					public void onStart() {
						mLoading.showLock();
					}

					@Override
					public void onLine() {
						addBlacklistTask();
					}

					@Override
					public void onOffline() {
						mLoading.hide();
					}

					@Override
					public void onError() {
						mLoading.hide();
					}
				}.start(TalkInfoActivity.this);
			}
		});
		mDialog.show();
	}

	/**
	 * 添加黑名单
	 */
	public void addBlacklistTask() {

		HttpTask addBlacklist = new HttpTask(TalkInfoActivity.this, new HttpTask.OnHttpTaskListener() {

			@Override
			public void onSucceed(Object httpResult) {
				mLoading.hide();
				try {
					JSONObject data = new JSONObject(StringUtil.unicode2string((String) httpResult));
					App.log("添加黑名单信息：".concat(data.toString()));
					if (data.get("code").toString().trim().equals("200")) {
						new Broadcast(TalkInfoActivity.this, "AddBlackList").send(App.BroadcastKey, mId);
						finish();
					} else {
						Toast.show(App.getContext(), data.get("msg").toString());
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onError(int error) {
				mLoading.hide();
				TalkInfoActivity.this.onError(error);
			}
		});

		JSONObject data = new JSONObject();
		try {
			data.put("mid", mInfo.get("uId"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		addBlacklist.toString(API.AddBlacklist, App.parameterInfo(data), "POST", "UTF-8");
	}

	/**
	 * 发表回复
	 * 
	 * @param id
	 *            说说Id
	 * @param replyId
	 *            点击楼层Id
	 * @param content
	 *            回复内容
	 */
	public void submitTalkCommentTask(String id, String replyId, String content) {

		final HttpTask submitTalkComment = new HttpTask(TalkInfoActivity.this, new HttpTask.OnHttpTaskListener() {

			@Override
			public void onSucceed(Object httpResult) {
				mLoading.hide();
				try {
					JSONObject data = new JSONObject(StringUtil.unicode2string((String) httpResult));
					App.log("回复信息：".concat(data.toString()));
					if (data.get("code").toString().trim().equals("200")) {
						mNowPage--;
						getDetailTalkInfoTask();
						reply(false);

						mReplyHeadId = null;
						et_reply.setText("");
					} else {
						Toast.show(App.getContext(), data.get("msg").toString());
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onError(int error) {
				mLoading.hide();
				TalkInfoActivity.this.onError(error);
			}
		});

		JSONObject data = new JSONObject();
		try {
			data.put("id", id);
			// cm_id is sent only when answering a specific reply.
			if (replyId != null) {
				data.put("cm_id", replyId);
			}
			String text = content;
			// 合并多余的空行
			while (text.contains("\n\n\n")) {
				text = text.replace("\n\n\n", "\n\n");
			}
			data.put("content", text);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		new OnLineTask() {

			@Override
			public void onStart() {
				mLoading.showLock();
			}

			@Override
			public void onLine() {
				submitTalkComment.toString(API.SubmitTalkComment, App.parameterInfo(data), "POST", "UTF-8");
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
	 * 获取动态详细信息
	 */
	public void getDetailTalkInfoTask() {

		// isLoadData is cleared in both callbacks. The full-page loader is used only when the list
		// has no adapter yet.
		isLoadData = true;
		if (rv.getAdapter() == null) {
			v_more.setVisibility(View.GONE);
			mLoading.setPadding(App.DensityUtil.dip2px(48), 0);
			mLoading.showLoad();
		}

		// 请求动态详情数据
		mHttpTask = new HttpTask(TalkInfoActivity.this, new HttpTask.OnHttpTaskListener() {

			@Override
			public void onSucceed(Object httpResult) {
				isLoadData = false;
				try {
					JSONObject data = new JSONObject(StringUtil.unicode2string((String) httpResult));
					App.log("说说信息：".concat(data.toString()));
					if (data.get("code").toString().trim().equals("200")) {
						// Reused between loads, and every field is overwritten from the new
						// response.
						if (mInfo == null) {
							mInfo = new HashMap<String, String>();
						}
						JSONObject result = data.getJSONObject("result").getJSONObject("data");
						mInfo.put("id", result.getString("talk_id"));
						mInfo.put("uId", result.getString("talk_member_id"));
						mInfo.put("uImg", result.getString("member_avatar"));
						mInfo.put("name", result.getString("member_truename"));
						mInfo.put("auth", result.getString("member_auth"));
						mInfo.put("location", result.getString("talk_address"));
						mInfo.put("time", result.getString("talk_addtime"));
						mInfo.put("upState", result.getString("praise_state"));
						mInfo.put("upCount", result.getString("talk_praise_count"));
						mInfo.put("replyCount", result.getString("talk_comment_count"));

						// The like list is replaced on every page, not appended.
						JSONArray upList = result.getJSONArray("userinfo");
						mUpMap = new HashMap[upList.length()];
						for (int i = 0, length = upList.length(); i < length; i++) {
							HashMap<String, String> info = new HashMap<String, String>();
							info.put("id", upList.getJSONObject(i).getString("member_id"));
							info.put("img", upList.getJSONObject(i).getString("member_avatar"));
							mUpMap[i] = info;
						}

						mInfo.put("url", result.getString("talk_wapurl"));
						// mNowPage here still holds the page that was requested, because it is
						// overwritten only further down. Page 1 resets the post text, the images
						// and the reply set, while later pages append.
						if (mNowPage == 1) {
							mInfo.put("text", result.getString("talk_content"));
							mInfo.put("img", result.getString("talk_imgs"));
							mReplySet = new LinkedHashSet<HashMap<String, String>>();
						}

						JSONArray commentList = data.getJSONObject("result").getJSONArray("comment");
						for (int i = 0, length = commentList.length(); i < length; i++) {
							HashMap<String, String> info = new HashMap<String, String>();
							info.put("uId", commentList.getJSONObject(i).getString("uid"));
							info.put("talkId", commentList.getJSONObject(i).getString("talk_id"));
							info.put("img", commentList.getJSONObject(i).getString("member_avatar"));
							info.put("name", commentList.getJSONObject(i).getString("member_truename"));
							info.put("auth", commentList.getJSONObject(i).getString("member_auth"));
							info.put("time", commentList.getJSONObject(i).getString("addtime"));
							info.put("id", commentList.getJSONObject(i).getString("comment_id"));
							info.put("floors", commentList.getJSONObject(i).getString("floors"));
							info.put("replyId", commentList.getJSONObject(i).getString("to_comment_id"));
							info.put("replyFloors", commentList.getJSONObject(i).getString("to_floors"));
							info.put("replyText", commentList.getJSONObject(i).getString("toName"));
							info.put("text", commentList.getJSONObject(i).getString("content"));

							mReplySet.add(info);
						}

						// Rebuilt in set order, so replies keep the order in which pages and
						// entries arrived.
						mReplyMap = new HashMap[mReplySet.size()];
						int n = 0;
						for (HashMap<String, String> object : mReplySet) {
							mReplyMap[n] = object;
							n++;
						}

						mTotalPage = data.getJSONObject("result").getInt("totalPage");
						mNowPage = data.getJSONObject("result").getInt("p");

						// Sends the like state and counts to other screens: UpTalk as [id,
						// upState, upCount] and ReplyTalk as [id, replyCount].
						new Broadcast(TalkInfoActivity.this, "UpTalk").send(App.BroadcastKey, new String[] { mInfo.get("id"), mInfo.get("upState"), mInfo.get("upCount") });
						new Broadcast(TalkInfoActivity.this, "ReplyTalk").send(App.BroadcastKey, new String[] { mInfo.get("id"), mInfo.get("replyCount") });

						rv.getAdapter().notifyDataSetChanged();

						setLoading(false);
						mSwipeRefreshUtil.recycle();
						mLoading.hide();
						// The more menu (report and blacklist) is hidden on the user's own post.
						if (UserInfo.read() && mInfo.get("uId").equals(UserInfo.mId)) {
							v_more.setVisibility(View.GONE);
						} else {
							v_more.setVisibility(View.VISIBLE);
						}

						// 启动评论
						if (isReplyMode) {
							isReplyMode = false;
							reply(true);
						}
					} else if (data.get("code").toString().trim().equals("1015")) {
						v_more.setVisibility(View.GONE);
						mLoading.show404();
					}
				} catch (Exception e) {
					mLoading.showError();
					e.printStackTrace();
				}
			}

			@Override
			public void onError(int error) {
				isLoadData = false;
				mLoading.showError();
				TalkInfoActivity.this.onError(error);
			}
		});

		JSONObject data = new JSONObject();
		try {
			data.put("id", mId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		mHttpTask.toString(API.DetailTalkInfo, App.parameterInfo(data, ++mNowPage), "POST", "UTF-8");
	}

	/**
	 * upType "0" calls the like endpoint and "1" calls the unlike endpoint.
	 */
	private void upTask(String id, String upType) {

		isUpTask = true;

		final String tId = id;
		final String uType = upType;

		final HttpTask upTask = new HttpTask(TalkInfoActivity.this, new HttpTask.OnHttpTaskListener() {

			@Override
			public void onSucceed(Object httpResult) {
				isUpTask = false;
				try {
					JSONObject data = new JSONObject(StringUtil.unicode2string((String) httpResult));
					App.log("点赞信息：".concat(data.toString()));
					if (data.get("code").toString().trim().equals("200")) {
						// The change is applied only if the screen still shows the post the
						// request was for.
						if (mInfo.get("id").equals(tId)) {

							if (uType.equals("0")) {

								mInfo.put("upState", "1");
								mInfo.put("upCount", String.valueOf(Integer.valueOf(mInfo.get("upCount")) + 1));
								// The user is put at the front only while the array holds fewer
								// than 5 slots, null slots included. For example, length 3 becomes
								// 4 with the user first.
								if (mUpMap.length < 5) {
									HashMap<String, String>[] map = new HashMap[mUpMap.length + 1];
									HashMap<String, String> info = new HashMap<String, String>();
									info.put("id", UserInfo.mId);
									info.put("img", UserInfo.mImgUrl);
									map[0] = info;
									for (int i = 1, length = mUpMap.length + 1; i < length; i++) {
										map[i] = mUpMap[i - 1];
									}

									mUpMap = map;
								}
								new Broadcast(TalkInfoActivity.this, "UpTalk").send(App.BroadcastKey, new String[] { tId, mInfo.get("upState"), mInfo.get("upCount") });
							} else if (uType.equals("1")) {
								mInfo.put("upState", "0");
								mInfo.put("upCount", String.valueOf(Integer.valueOf(mInfo.get("upCount")) - 1));

								// Nulls the first slot whose id matches the user and keeps the
								// array length. The header skips null slots.
								if (mUpMap.length >= 1) {
									int length = mUpMap.length;
									for (int i = 0; i < length; i++) {
										if (mUpMap[i] != null && mUpMap[i].get("id").equals(UserInfo.mId)) {
											mUpMap[i] = null;
											break;
										}
									}
								}
								new Broadcast(TalkInfoActivity.this, "UpTalk").send(App.BroadcastKey, new String[] { tId, mInfo.get("upState"), mInfo.get("upCount") });
							}
						}

						rv.getAdapter().notifyDataSetChanged();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onError(int error) {
				isUpTask = false;
				TalkInfoActivity.this.onError(error);
			}
		});

		JSONObject data = new JSONObject();
		try {
			data.put("id", tId);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		if (uType.equals("0")) {
			// 点赞
			upTask.toString(API.PraiseTalkInfo, App.parameterInfo(data), "POST", "UTF-8");
		} else if (uType.equals("1")) {
			// 取消点赞
			upTask.toString(API.CancelTalkPraise, App.parameterInfo(data), "POST", "UTF-8");
		}
	}

	/**
	 * 删除说说
	 * 
	 * @param id
	 *            说说Id
	 */
	private void deleteTalkTask(String id) {

		// On code 200 it broadcasts DeleteTalk with no payload and closes the screen.
		final String tId = id;

		final HttpTask deleteTalk = new HttpTask(TalkInfoActivity.this, new HttpTask.OnHttpTaskListener() {

			@Override
			public void onSucceed(Object httpResult) {
				mLoading.hide();
				try {
					JSONObject data = new JSONObject(StringUtil.unicode2string((String) httpResult));
					App.log("删除说说信息：".concat(data.toString()));
					if (data.get("code").toString().trim().equals("200")) {
						new Broadcast(TalkInfoActivity.this, "DeleteTalk").send(App.BroadcastKey, null);
						finish();
					} else {
						Toast.show(App.getContext(), data.get("msg").toString());
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onError(int error) {
				mLoading.hide();
				TalkInfoActivity.this.onError(error);
			}
		});

		JSONObject data = new JSONObject();
		try {
			data.put("id", tId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		new OnLineTask() {

			@Override
			public void onStart() {
				mLoading.showLock();
			}

			@Override
			public void onLine() {
				deleteTalk.toString(API.DeleteTalkById, App.parameterInfo(data), "POST", "UTF-8");
			}

			@Override
			public void onOffline() {
				mLoading.hide();
			}

			@Override
			public void onError() {
				mLoading.hide();
			}

		}.start(TalkInfoActivity.this);
	}

	private void dialogDeleteTalk(final String id) {
		mDialog.setTitle("动态");
		mDialog.setContent(getString(R.string.talk_delete));
		mDialog.setClickTitle("取消", "删除");
		mDialog.setTouchHide(true);
		mDialog.setClickLeftOrRightListener(new Dialog.OnClickLeftOrRightListener() {

			@Override
			public void onClickLeft() {
				mDialog.hide();
			}

			@Override
			public void onClickRight() {
				// The request runs behind the locking loader while the dialog closes.
				deleteTalkTask(id);
				mDialog.hide();
			}
		});
		mDialog.show();
	}

	/**
	 * On success the reply is removed locally without a reload. The set is rebuilt without the
	 * matching id, replyCount drops by one, and the array is rebuilt in the same order. The paging
	 * counters stay as they are.
	 */
	private void deleteReplyTask(String id) {

		final String tId = id;

		final HttpTask deleteReply = new HttpTask(TalkInfoActivity.this, new HttpTask.OnHttpTaskListener() {

			@Override
			public void onSucceed(Object httpResult) {
				mLoading.hide();
				try {
					JSONObject data = new JSONObject(StringUtil.unicode2string((String) httpResult));
					App.log("删除回复信息：".concat(data.toString()));
					if (data.get("code").toString().trim().equals("200")) {
						int n = 0;
						LinkedHashSet<HashMap<String, String>> replySet = new LinkedHashSet<HashMap<String, String>>();
						for (HashMap<String, String> object : mReplySet) {
							if (!object.get("id").equals(tId)) {
								replySet.add(object);
							}
							n++;
						}

						mInfo.put("replyCount", String.valueOf(Integer.valueOf(mInfo.get("replyCount")) - 1));
						new Broadcast(TalkInfoActivity.this, "ReplyTalk").send(App.BroadcastKey, new String[] { mInfo.get("id"), mInfo.get("replyCount") });

						mReplySet = replySet;

						mReplyMap = new HashMap[mReplySet.size()];
						n = 0;
						for (HashMap<String, String> object : mReplySet) {
							mReplyMap[n] = object;
							n++;
						}

						rv.getAdapter().notifyDataSetChanged();
					} else {
						Toast.show(App.getContext(), data.get("msg").toString());
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onError(int error) {
				mLoading.hide();
				TalkInfoActivity.this.onError(error);
			}
		});

		JSONObject data = new JSONObject();
		try {
			data.put("id", tId);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		new OnLineTask() {

			@Override
			public void onStart() {
				mLoading.showLock();
			}

			@Override
			public void onLine() {
				deleteReply.toString(API.DelComment, App.parameterInfo(data), "POST", "UTF-8");
			}

			@Override
			public void onOffline() {
				mLoading.hide();
			}

			@Override
			public void onError() {
				mLoading.hide();
			}
		}.start(TalkInfoActivity.this);
	}

	private void dialogDeleteReply(final String id) {
		mDialog.setTitle("回复");
		mDialog.setContent(getString(R.string.reply_delete));
		mDialog.setClickTitle("取消", "删除");
		mDialog.setTouchHide(true);
		mDialog.setClickLeftOrRightListener(new Dialog.OnClickLeftOrRightListener() {

			@Override
			public void onClickLeft() {
				mDialog.hide();
			}

			@Override
			public void onClickRight() {
				deleteReplyTask(id);
				mDialog.hide();
			}
		});
		mDialog.show();
	}

	/**
	 * Refreshes the list so that the last reply row shows or hides its loading animation.
	 */
	public void setLoading(boolean isLoading) {
		this.isLoading = isLoading;
		if (rv.getAdapter() != null) {
			rv.getAdapter().notifyDataSetChanged();
		}
	}

	/**
	 * Refreshes the list so that the item count adds or drops the blank trailing row.
	 */
	public void setReply(boolean isReply) {
		this.isReply = isReply;
		if (rv.getAdapter() != null) {
			rv.getAdapter().notifyDataSetChanged();
		}
	}
}
