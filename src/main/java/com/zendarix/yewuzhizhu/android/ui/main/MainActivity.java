/*
 * Runs the app's main screen: a five-tab bottom bar swaps fragments into one container, a badge on
 * the message tab shows the unread total, and startup fetches lookup lists, home banners, nearby
 * merchants and salesmen, and the device location. Broadcast receivers registered in onCreate
 * respond to login, logout, unread-count and task events by resetting the session and asking other
 * screens to refresh; onDestroy closes them. onCreate sets mFinish when the activity is finishing
 * at once, and initView and initData then skip their setup. mPosition records the selected tab (0
 * home, 1 near, 2 main, 3 message, 4 me), and each tab method checks it so the current tab is not
 * reloaded. Fetched data goes into static fields of config classes and is saved through their save
 * methods, where other screens read it.
 */
package com.zendarix.yewuzhizhu.android.ui.main;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zendarix.yewuzhizhu.android.API;
import com.zendarix.yewuzhizhu.android.App;
import com.zendarix.yewuzhizhu.android.R;
import com.zendarix.yewuzhizhu.android.config.BankCardTypeInfo;
import com.zendarix.yewuzhizhu.android.config.BusinessTagInfo;
import com.zendarix.yewuzhizhu.android.config.BusinessTypeInfo;
import com.zendarix.yewuzhizhu.android.config.CityLocationInfo;
import com.zendarix.yewuzhizhu.android.config.ClientFileInfo;
import com.zendarix.yewuzhizhu.android.config.GroupTagInfo;
import com.zendarix.yewuzhizhu.android.config.HomeBannerInfo;
import com.zendarix.yewuzhizhu.android.config.HotCityInfo;
import com.zendarix.yewuzhizhu.android.config.HotTagInfo;
import com.zendarix.yewuzhizhu.android.config.IndustryInfo;
import com.zendarix.yewuzhizhu.android.config.LocationInfo;
import com.zendarix.yewuzhizhu.android.config.MeMenuInfo;
import com.zendarix.yewuzhizhu.android.config.ReportInfo;
import com.zendarix.yewuzhizhu.android.config.SalesmanTagInfo;
import com.zendarix.yewuzhizhu.android.config.SettingInfo;
import com.zendarix.yewuzhizhu.android.config.UserInfo;
import com.zendarix.yewuzhizhu.android.database.DistrictDB;
import com.zendarix.yewuzhizhu.android.ui.BaseActivity;
import com.zendarix.yewuzhizhu.android.ui.InviteFriendActivity;
import com.zendarix.yewuzhizhu.android.ui.UpLastActivity;
import com.zendarix.yewuzhizhu.android.ui.WelcomeActivity;
import com.zendarix.yewuzhizhu.android.ui.business.ReleaseBusinessActivity;
import com.zendarix.yewuzhizhu.android.ui.menu.SelectShareMenu;
import com.zendarix.yewuzhizhu.android.ui.menu.ShareMenu;
import com.zendarix.yewuzhizhu.android.ui.merchant.MerchantListFargment;
import com.zendarix.yewuzhizhu.android.ui.redEnvelope.MerchantReleaseRedEnvelopeActivity;
import com.zendarix.yewuzhizhu.android.ui.redEnvelope.SignInRedEnvelopeActivity;
import com.zendarix.yewuzhizhu.android.ui.salesman.SalesmanListFragment;
import com.zendarix.yewuzhizhu.android.ui.talk.ReleaseTalkActivity;
import com.zendarix.yewuzhizhu.android.util.Dialog;
import com.zendarix.yewuzhizhu.android.util.Loading;
import com.zendarix.yewuzhizhu.android.util.OnLineTask;
import com.zendarix.yewuzhizhu.android.util.Toast;
import com.zendarix.yewuzhizhu.android.util.Up;
import com.tencent.map.geolocation.TencentLocation;
import com.tencent.map.geolocation.TencentLocationListener;
import com.tencent.map.geolocation.TencentLocationManager;
import com.tencent.map.geolocation.TencentLocationRequest;

import io.rong.imkit.RongIM;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import root.Broadcast;
import root.Http;
import root.task.HttpTask;
import root.task.TimerTask;

import util.BitmapUtil;
import util.MD5;
import util.NotificationUtil;
import util.StreamUtil;
import util.StringUtil;

//主框架
public class MainActivity extends BaseActivity {


	/**
	 * The five tab containers are bound in initView by child index of ll_menu, in the order home,
	 * near, main, message, me.
	 */
	private LinearLayout llHome;
	private LinearLayout llNear;
	private RelativeLayout rlMain;
	private LinearLayout llMessage;
	private LinearLayout llMe;
	private ImageView imgvHome;
	private ImageView imgvNear;
	private ImageView imgvMessage;
	private ImageView imgvMe;
	private ImageView imgvMain;
	private ImageView imgvReleaseTalk;
	private ImageView imgvReleaseRedPackets;
	private TextView textvHome;
	private TextView textvNear;
	private TextView textvMessage;
	/**
	 * Message badge holding the combined unread count. Any value above 99 is shown as "99".
	 */
	private TextView textvMessageRed;
	private TextView textvMe;
	/**
	 * Badge on the me tab. initData shows it when no user is stored or the stored auth is "0", and
	 * initMe hides it on every tap.
	 */
	private TextView textvMeRed;
	private TextView textvMain;

	private RelativeLayout rlRoot;
	private RelativeLayout rlRelease;
	/**
	 * initMenu and initMain pass these bitmaps to mainAnimator: the release bitmap when the main
	 * tab is entered and the main bitmap when it is left.
	 */
	private Bitmap mBitmapMain;
	private Bitmap mBitmapRelease;

	/**
	 * These fragments are created on first use and reused on later switches. The main tab builds a
	 * new MainFragment each time it is entered.
	 */
	private HomeFragment mHomeFragment;
	private NearFragment mNearFragment;
	private MessageFragment mMessageFragment;
	private MeFragment mMeFragment;

	/**
	 * -1 means no tab is selected yet, so the first initHome call always runs its switching
	 * branch.
	 */
	private int mPosition = -1;

	/**
	 * Time of the last accepted click. onClick ignores any click that comes within 250 ms of it.
	 */
	private long mTabTime = 0;

	/**
	 * Time of the first back press. A second press within 2500 ms exits the screen.
	 */
	private long mBackTime = 0;

	private Broadcast mLoginBroadcast;

	private Broadcast mOutBroadcast;

	private Broadcast mMessageRedBroadcast;

	private Broadcast mShowTaskBroadcast;

	/**
	 * Time getTask last ran. initHome runs getTask again once more than 30 minutes have passed.
	 */
	private long mUpData = 0;

	/**
	 * Set when onCreate finishes this instance at once, so initView and initData do nothing.
	 */
	private boolean mFinish = false;

	public SelectShareMenu mSelectShareMenu;

	public ShareMenu mShareMenu;

	@Override
	public String getBaseAction() {

		return "MainActivity";
	}

	@Override
	public void onCreate(Bundle savedInstanceState, String action) {

		// When the intent carries FLAG_ACTIVITY_BROUGHT_TO_FRONT, the activity finishes without
		// registering receivers or setting a layout. The four broadcast fields stay null in that
		// case, which is why onDestroy checks each one.
		if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
			finish();
			mFinish = true;
		} else {
			// After login the receiver reconnects the IM client, applies the negated
			// conversation_notification setting when settings can be read, registers push again,
			// asks the message and me screens to refresh, and reloads the home info.
			mLoginBroadcast = new Broadcast(this, new String[]{"Login"});
			mLoginBroadcast.setReceiverListener(App.BroadcastKey, new Broadcast.ReceiverListener() {
				@Override
				public void onReceiver(Intent intent, Object obj) {
					App.connectIm();
					if (SettingInfo.read()) {
						App.setNotification(
								!SettingInfo.mSetting.get("conversation_notification").booleanValue());
					}
					App.regXG();
					new Broadcast(App.getContext(), new String[]{"RefreshMessage"})
							.send(App.BroadcastKey, true);
					new Broadcast(App.getContext(), "MeRefresh").send(App.BroadcastKey, null);
					getHomeInfoTask();
					PiazzaFragment.mReceiverData = true;
				}
			});
			// The logout path first deletes the stored user and logs out of RongIM when an
			// instance exists. It then repeats the login steps for notification, push, refresh and
			// home info, and also hides the notification with id 19227.
			mOutBroadcast = new Broadcast(this, new String[]{"Out"});
			mOutBroadcast.setReceiverListener(App.BroadcastKey, new Broadcast.ReceiverListener() {
				@Override
				public void onReceiver(Intent intent, Object obj) {
					UserInfo.delete();
					if (RongIM.getInstance() != null) {
						RongIM.getInstance().logout();
					}
					if (SettingInfo.read()) {
						App.setNotification(
								!SettingInfo.mSetting.get("conversation_notification").booleanValue());
					}
					App.regXG();
					new Broadcast(App.getContext(), new String[]{"RefreshMessage"})
							.send(App.BroadcastKey, true);
					new Broadcast(App.getContext(), "MeRefresh").send(App.BroadcastKey, null);
					getHomeInfoTask();
					NotificationUtil.hide(19227);
					PiazzaFragment.mReceiverData = true;
				}
			});
			// One receiver handles two actions. The "RefreshMessage" branch returns early, so only
			// "MessageRed" reaches the badge update.
			mMessageRedBroadcast = new Broadcast(this, new String[]{"MessageRed", "RefreshMessage"});
			mMessageRedBroadcast
					.setReceiverListener(App.BroadcastKey, new Broadcast.ReceiverListener() {
						@Override
						public void onReceiver(Intent intent, Object obj) {
							// "RefreshMessage" asks for new counts, which come back as "MessageRed".
							if ("RefreshMessage".equals(intent.getAction())) {
								MessageFragment.refreshMessage(App.getContext());
								return;
							}
							// The badge number is the four MessageFragment counters plus RongIM's
							// unread total when the client exists. For example, 3 follow + 0
							// system + 2 talk + 1 order + 5 chat gives 11.
							int redCount = Integer.valueOf(MessageFragment.mFollowCount)
									+ Integer.valueOf(MessageFragment.mSystemCount)
									+ Integer.valueOf(MessageFragment.mTalkCount)
									+ Integer.valueOf(MessageFragment.mOrderCount);
							if (RongIM.getInstance().getRongIMClient() != null) {
								redCount += RongIM.getInstance().getRongIMClient().getTotalUnreadCount();
							}
							textvMessageRed.setText(String.valueOf(redCount));
							// The badge is hidden at zero and whenever the message tab (position
							// 3) is showing. Otherwise it is shown, and a count such as 130 is
							// replaced with "99".
							if (redCount == 0 || mPosition == 3) {
								textvMessageRed.setVisibility(View.GONE);
							} else {
								textvMessageRed.setVisibility(View.VISIBLE);
								if (redCount > 99) {
									textvMessageRed.setText("99");
								}
							}
						}
					});
			// Sets MainFragment's static position to 1 and then calls initMain. initMain creates a
			// new MainFragment unless the main tab is already selected, in which case it opens the
			// release flow instead.
			mShowTaskBroadcast = new Broadcast(this, new String[]{"ShowTask"});
			mShowTaskBroadcast.setReceiverListener(App.BroadcastKey, new Broadcast.ReceiverListener() {
				@Override
				public void onReceiver(Intent intent, Object obj) {
					MainFragment.mPosition = 1;
					initMain();
				}
			});
			// The layout must be in place before initView looks up its views by id.
			setContentView(R.layout.activity_main);

			// The version file sits under FilesDir/data and is named by the MD5 of "Version".
			// WelcomeActivity starts when that file is missing or its UTF-8 text differs from
			// App.Version.
			String versionPath = App.FilesDir + "/data/" + MD5.get("Version");
			if (!new File(versionPath).exists() || new File(versionPath).exists() && !App.Version
					.equals(StreamUtil.toString(versionPath, "utf-8"))) {
				startActivity(new Intent(App.getContext(), WelcomeActivity.class));
			}
			new Up(this, 1);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	public void onDestroy(String action) {

		// Each receiver is closed only if it was created. All four are null when onCreate finished
		// the activity at once.
		if (mLoginBroadcast != null) {
			mLoginBroadcast.close();
		}
		if (mOutBroadcast != null) {
			mOutBroadcast.close();
		}
		if (mMessageRedBroadcast != null) {
			mMessageRedBroadcast.close();
		}
		if (mShowTaskBroadcast != null) {
			mShowTaskBroadcast.close();
		}
	}

	@Override
	public void onClick(View view, String action) {
		// Debounce: a click within 250 ms of the last accepted one is dropped completely,
		// including the badge refresh below.
		long time = System.currentTimeMillis();
		if (time - mTabTime > 250) {
			mTabTime = time;
			if (llHome == view) {
				initHome();
			} else if (llNear == view) {
				initNear();
			} else if (rlMain == view) {
				initMain();
			} else if (llMessage == view) {
				initMessage();
			} else if (llMe == view) {
				initMe();
			} else if (imgvReleaseTalk == view) {
				// ReleaseTalkActivity opens only inside OnLineTask's onLine callback, which also
				// hides the release overlay.
				new OnLineTask() {
					@Override
					public void onLine() {
						startActivity(new Intent(App.getContext(), ReleaseTalkActivity.class));
						rlRelease.setVisibility(View.GONE);
					}
				}.startLocal(this);
			} else if (rlRelease == view) {
				// Tapping the overlay itself, outside its two buttons, closes it.
				rlRelease.setVisibility(View.GONE);
			} else if (imgvReleaseRedPackets == view) {
				startMerchantRedPacketsTask();
			}
			// Repeats the badge calculation from the MessageRed receiver after every accepted
			// click. After leaving the message tab, mPosition is no longer 3, so a non-zero count
			// shows again.
			if (textvMessageRed != null) {
				int redCount = Integer.valueOf(MessageFragment.mFollowCount) + Integer
						.valueOf(MessageFragment.mSystemCount) + Integer
						.valueOf(MessageFragment.mTalkCount) + Integer
						.valueOf(MessageFragment.mOrderCount);
				if (RongIM.getInstance().getRongIMClient() != null) {
					redCount += RongIM.getInstance().getRongIMClient().getTotalUnreadCount();
				}

				textvMessageRed.setText(String.valueOf(redCount));
				if (redCount == 0 || mPosition == 3) {
					textvMessageRed.setVisibility(View.GONE);
				} else {
					textvMessageRed.setVisibility(View.VISIBLE);
					if (redCount > 99) {
						textvMessageRed.setText("99");
					}
				}
			}
		}
	}

	//首页
	private void initHome() {

		if (mHomeFragment == null) {
			mHomeFragment = new HomeFragment();
		}
		// Tapping home again does nothing. Otherwise initMenu resets every tab before the home
		// icon and label are highlighted.
		if (mPosition != 0) {
			initMenu();
			// commitAllowingStateLoss lets the replace run even after the activity's state has
			// been saved. The trade-off is that this change can be lost when the state is
			// restored.
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.fl_main_fragment, mHomeFragment).commitAllowingStateLoss();
			imgvHome.setImageResource(R.drawable.home_press);
			textvHome.setTextColor(-12270057);
			// Home info is fetched again on every entry to the tab, separately from the 30-minute
			// getTask cycle.
			getHomeInfoTask();

			long time = System.currentTimeMillis();
			// The threshold is 1000 × 60 × 30 = 1,800,000 ms. For example, entering home 31
			// minutes after the last getTask runs it again and resets mUpData.
			if (time - mUpData > (1000 * 60) * 30) {
				mUpData = time;
				getTask();
			}
			// mPosition is updated last so that initMenu above still sees the previous tab and can
			// undo the main tab's label and icon.
			mPosition = 0;
		}
	}

	//附近
	private void initNear() {

		if (mNearFragment == null) {
			mNearFragment = new NearFragment();
		}
		if (mPosition != 1) {
			initMenu();
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.fl_main_fragment, mNearFragment).commitAllowingStateLoss();
			imgvNear.setImageResource(R.drawable.near_press);
			textvNear.setTextColor(-12270057);
			// Location is requested on every entry to the tab. getLocationTask itself skips a new
			// fix when the saved one is under three minutes old.
			getLocationTask();
			mPosition = 1;
		}
	}

	//业务
	private void initMain() {

		// A second tap on the already-selected main tab starts a release. Users whose auth is "2"
		// get the overlay with talk and red-envelope choices; everyone else goes straight to
		// ReleaseTalkActivity.
		if (mPosition == 2) {
			new OnLineTask() {
				@Override
				public void onLine() {
					if (UserInfo.mAuth.equals("2")) {
						rlRelease.setVisibility(View.VISIBLE);
					} else {
						startActivity(new Intent(App.getContext(), ReleaseTalkActivity.class));
					}
				}
			}.startLocal(this);
		} else {
			// On first entry the tab gets a new MainFragment, switches its label to "发布" and
			// animates the icon to the release bitmap.
			initMenu();
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.fl_main_fragment, new MainFragment()).commitAllowingStateLoss();
			textvMain.setTextColor(-23808);
			textvMain.setText("发布");
			mainAnimator(true);
		}
		// Set in both branches, so every later tap on this tab takes the release path until
		// another tab is chosen.
		mPosition = 2;
	}

	//消息
	private void initMessage() {
		if (mMessageFragment == null) {
			mMessageFragment = new MessageFragment();
		}
		// The switch happens only inside onLine. If OnLineTask never calls it, the current tab and
		// mPosition stay as they are.
		if (mPosition != 3) {
			new OnLineTask() {
				@Override
				public void onLine() {
					initMenu();
					getSupportFragmentManager().beginTransaction()
							.replace(R.id.fl_main_fragment, mMessageFragment)
							.commitAllowingStateLoss();
					// The badge is hidden on entry. The receiver and onClick keep it hidden while
					// mPosition is 3.
					textvMessageRed.setVisibility(View.GONE);
					imgvMessage.setImageResource(R.drawable.message_press);
					textvMessage.setTextColor(-12270057);
					mPosition = 3;
				}
			}.startLocal(this);
		}
	}

	//我
	private void initMe() {

		textvMeRed.setVisibility(View.GONE);
		if (mMeFragment == null) {
			mMeFragment = new MeFragment();
		}
		if (mPosition != 4) {
			initMenu();
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.fl_main_fragment, mMeFragment).commitAllowingStateLoss();
			imgvMe.setImageResource(R.drawable.me_press);
			textvMe.setTextColor(-12270057);
			mPosition = 4;
		}
	}

	@Override
	public void initView() {
		if (!mFinish) {
			// Tabs are read by child index, so the layout must keep the order home, near, main,
			// message, me. The home and near containers must also keep their icon at child 0 and
			// their label at child 1.
			ViewGroup menu = findViewById(R.id.ll_menu);
			llHome = (LinearLayout) menu.getChildAt(0);
			llHome.setOnClickListener(this);
			llNear = (LinearLayout) menu.getChildAt(1);
			llNear.setOnClickListener(this);
			rlMain = (RelativeLayout) menu.getChildAt(2);
			rlMain.setOnClickListener(this);
			llMessage = (LinearLayout) menu.getChildAt(3);
			llMessage.setOnClickListener(this);
			llMe = (LinearLayout) menu.getChildAt(4);
			llMe.setOnClickListener(this);
			imgvHome = (ImageView) llHome.getChildAt(0);
			imgvNear = (ImageView) llNear.getChildAt(0);
			imgvMessage = findViewById(R.id.imgv_message);
			imgvMe = findViewById(R.id.imgv_me);
			imgvMain = findViewById(R.id.imgv_main);
			imgvReleaseTalk = findViewById(R.id.imgv_release_talk);
			imgvReleaseTalk.setOnClickListener(this);
			imgvReleaseRedPackets = findViewById(R.id.imgv_release_red_envelope);
			imgvReleaseRedPackets.setOnClickListener(this);
			mBitmapMain = BitmapUtil.drawable2bitmap(this, R.drawable.main_mian);
			mBitmapRelease = BitmapUtil.drawable2bitmap(this, R.drawable.main_release);
			textvHome = (TextView) llHome.getChildAt(1);
			textvNear = (TextView) llNear.getChildAt(1);
			textvMessage = findViewById(R.id.textv_message);
			textvMessageRed = findViewById(R.id.textv_message_red);
			textvMe = findViewById(R.id.textv_me);
			textvMeRed = findViewById(R.id.textv_me_red);
			// The main tab's label is child 1 of rlMain's child 1, so this lookup depends on that
			// nesting in the layout.
			textvMain = (TextView) ((ViewGroup) rlMain.getChildAt(1)).getChildAt(1);

			rlRoot = (RelativeLayout) findViewById(R.id.rl_root);
			rlRelease = findViewById(R.id.rl_release);
			rlRelease.setOnClickListener(this);

			// mLoading and mDialog are not declared here, so they come from BaseActivity. This
			// assignment must happen before any click that uses the loading view.
			mLoading = new Loading(this);

			mSelectShareMenu = new SelectShareMenu(this);

			// Menu position 0 opens the invite-friend screen and position 1 opens the share-target
			// menu. Any other position is ignored.
			mShareMenu = new ShareMenu(this) {
				@Override
				public void onSelect(int pos) {
					switch (pos) {
						case 0: {
							startActivity(new Intent(App.getContext(), InviteFriendActivity.class));
						}
						break;
						case 1: {
							mSelectShareMenu.show();
						}
						break;
					}
				}
			};
		}
	}

	@Override
	public void initData() {
		if (!mFinish) {
			// mUpData is stamped before getTask so that the initHome call just after sees no
			// 30-minute gap and does not fetch everything a second time.
			mUpData = System.currentTimeMillis();
			getTask();

			//默认显示首页
			initHome();
			// When the timer fires, the root view becomes visible. The upload cache is cleaned
			// only on a fresh start with no saved state. The me badge is set from the stored user,
			// and a visitor with no stored user is sent to the sign-in red-envelope screen with
			// isReg true.
			new TimerTask(new TimerTask.OnTimerTaskListener() {
				@Override
				public void onTime() {
					rlRoot.setVisibility(View.VISIBLE);
					if (mSavedInstanceState == null) {
						App.cleanCache(App.CacheUPDir);
					}
					if (UserInfo.read() && !UserInfo.mAuth.equals("0")) {
						textvMeRed.setVisibility(View.GONE);
					} else {
						textvMeRed.setVisibility(View.VISIBLE);
					}
					if (!UserInfo.read()) {
						startActivity(
								new Intent(App.getContext(), SignInRedEnvelopeActivity.class)
										.putExtra("isReg", true));
					}
				}
			}).start(2000, 1);

		}
	}

	@Override
	public void onBackPressed() {

		// Back presses are handled in priority order: the open dialog first, then, unless loading
		// is locked, the share menu, the share-target menu and the release overlay. Only after
		// those does the double-press exit apply. A locked loading view swallows the press.
		if (mDialog != null && mDialog.isShow()) {
			mDialog.hide();
		} else {
			if (mLoading == null || !mLoading.getLockState()) {
				if (mShareMenu.isShow()) {
					mShareMenu.hide();
				} else if (mSelectShareMenu.isShow()) {
					mSelectShareMenu.hide();
				} else if (rlRelease.getVisibility() == View.VISIBLE) {
					rlRelease.setVisibility(View.GONE);
				} else {
					long time = System.currentTimeMillis();
					// Example: a press at 0 s shows the toast and stores 0. A press at 2.0 s
					// exits. A press at 3.0 s would show the toast again and start a new window.
					if (time - mBackTime <= 2500) {
						super.onBackPressed();
					} else {
						mBackTime = time;
						Toast.show(App.getContext(), "再按一次退出业务蜘蛛");
					}
				}
			}
		}
	}

	public void initMenu() {
		// initMenu runs before mPosition changes, so leaving the main tab still sees position 2
		// here. That lets it restore the "广场" label and play the reverse icon animation.
		if (mPosition == 2) {
			textvMain.setText("广场");
			mainAnimator(false);
		}
		imgvHome.setImageResource(R.drawable.home);
		imgvNear.setImageResource(R.drawable.near);
		imgvMessage.setImageResource(R.drawable.message);
		imgvMe.setImageResource(R.drawable.me);
		// Every tab goes back to its plain icon and the shared unselected text color. The caller
		// then highlights only the chosen tab.
		textvHome.setTextColor(-5329234);
		textvNear.setTextColor(-5329234);
		textvMessage.setTextColor(-5329234);
		textvMe.setTextColor(-5329234);
		textvMain.setTextColor(-5329234);
	}

	private void mainAnimator(boolean select) {

		// The bitmap is swapped first, so both directions play the same grow-in animation on the
		// new image.
		if (!select) {
			imgvMain.setImageBitmap(mBitmapMain);
		} else {
			imgvMain.setImageBitmap(mBitmapRelease);
		}

		ViewPropertyAnimator viewPropertyAnimator = imgvMain.animate();
		// The first start, with duration 0, sets rotation and scale to zero. The second schedules
		// a 360-degree spin, with the positive direction for leaving and the negative for
		// entering, while scaling up by 1 over 800 ms, so the icon grows from nothing to full
		// size.
		viewPropertyAnimator.rotation(0);
		viewPropertyAnimator.scaleX(0);
		viewPropertyAnimator.scaleY(0);
		viewPropertyAnimator.setDuration(0);
		viewPropertyAnimator.start();

		if (!select) {
			viewPropertyAnimator.rotationBy(360);

		} else {
			viewPropertyAnimator.rotationBy(-360);
		}

		viewPropertyAnimator.scaleXBy(1);
		viewPropertyAnimator.scaleYBy(1);
		viewPropertyAnimator.setDuration(800);

		viewPropertyAnimator.start();
	}

	/**
	 * Starts the info, home-banner and location loads together. With no stored user, the nearby
	 * lists load after a TimerTask instead of at once.
	 */
	private void getTask() {

		getInfoTask();//行业信息
		getHomeInfoTask();//首页广告图
		getLocationTask();//定位
		if (UserInfo.read()) {
			cacheNearTask();//附近业务员、商家
		} else {
			new TimerTask(new TimerTask.OnTimerTaskListener() {
				@Override
				public void onTime() {
					cacheNearTask();//附近业务员、商家
				}
			}).start(3000, 1);
		}
	}

	/**
	 * Posts to GetHomeInfo and decodes the unicode escapes in the reply. Everything below runs
	 * only when the code is "200".
	 */
	private void getHomeInfoTask() {
		HttpTask task;
		task = new HttpTask(this, new HttpTask.OnHttpTaskListener() {
			@Override
			public void onSucceed(Object obj) {
				JSONObject jsonObject;
				try {
					jsonObject = new JSONObject(StringUtil.unicode2string((String) obj));
					App.log("首页横幅广告信息：" + jsonObject.toString());
					if (jsonObject.get("code").toString().trim().equals("200")) {

						//签到
						if (jsonObject.getJSONObject("result").getString("issign").equals("1")) {
							new Broadcast(App.getContext(), "SetIntegral")
									.send(App.BroadcastKey, false);
						} else {
							new Broadcast(App.getContext(), "SetIntegral")
									.send(App.BroadcastKey, true);
						}

						String id;
						String name;
						String url;
						String imgUrl;
						// Each banner object becomes a map with keys id, name, url and imgUrl. The
						// server's "img" field is stored under imgUrl.
						JSONArray jsonArray = jsonObject.getJSONObject("result")
								.getJSONArray("banner");
						ArrayList<HashMap<String, String>>
								homeBanner = new ArrayList<HashMap<String, String>>();
						int len = jsonArray.length();
						for (int i = 0; i < len; i++) {
							HashMap<String, String> hashMap = new HashMap<String, String>();
							id = jsonArray.getJSONObject(i).getString("id");
							name = jsonArray.getJSONObject(i).getString("name");
							url = jsonArray.getJSONObject(i).getString("url");
							imgUrl = jsonArray.getJSONObject(i).getString("img");
							hashMap.put("id", id);
							hashMap.put("name", name);
							hashMap.put("url", url);
							hashMap.put("imgUrl", imgUrl);
							homeBanner.add(hashMap);
						}
						// InitBanner is sent when nothing was stored yet or the stored list differs
						// in size from the one just fetched, which then replaces it.
						boolean initBanner = !HomeBannerInfo.read() || HomeBannerInfo.mHomeBanner.size() != homeBanner.size();
						// Example: the stored list has 3 banners and the fetched list has 3 with
						// new URLs. The new list is saved, but InitBanner is not sent because the
						// sizes match.
						HomeBannerInfo.mHomeBanner = homeBanner;
						App.log("缓存数据 首页横幅广告信息：" + HomeBannerInfo.save());
						if (initBanner) {
							new Broadcast(App.getContext(), "InitBanner")
									.send(App.BroadcastKey, null);
						}

						// When isUpdate is "1", UpLastActivity opens with the update description
						// plus a URL and a package name for each of the two variants.
						if (jsonObject.getJSONObject("result").getString("isUpdate").equals("1")) {
							Intent intent = new Intent(App.getContext(), UpLastActivity.class);
							intent.putExtra("upDesc",
									jsonObject.getJSONObject("result").getString("updateDesc"));
							intent.putExtra("urlSalesman",
									jsonObject.getJSONObject("result").getString("urlSalesman"));
							intent.putExtra("urlMerchant",
									jsonObject.getJSONObject("result").getString("urlMerchant"));
							intent.putExtra("packageNameSalesman", jsonObject
									.getJSONObject("result")
									.getString("packageNameSalesman"));
							intent.putExtra("packageNameMerchant", jsonObject
									.getJSONObject("result")
									.getString("packageNameMerchant"));
							startActivity(intent);
						}
					}
				} catch (Exception e) {
					// A missing key or bad JSON lands here and skips every later step. For
					// example, a reply without "banner" also skips the update check.
					e.printStackTrace();
				}
			}

			@Override
			public void onError(int state) {

			}
		});
		task.toString(API.GetHomeInfo, App.parameterInfo(new JSONObject()), "POST", "UTF-8");
	}

	private void getInfoTask() {

		// A background thread runs blocking Http.toString calls in sequence. Each block has its
		// own try, so one failed endpoint does not stop the rest. Results are written to static
		// config fields and saved from this thread.
		new Thread(new Runnable() {
			@Override
			public void run() {

				/*行业分类信息*/
				try {
					JSONObject jsonObject = new JSONObject(StringUtil
							.unicode2string(Http
									.toString(API.GetCate, null, null, "POST", "UTF-8",
											0)));
					App.log("行业分类信息：" + jsonObject.toString());
					if (jsonObject.get("code").toString().trim().equals("200")) {
						JSONArray jsonArray = jsonObject.getJSONArray("result");
						String id;
						String name;
						ArrayList<HashMap<String, String>>
								industry = new ArrayList<HashMap<String, String>>();
						for (int i = 0; i < jsonArray.length(); i++) {
							HashMap<String, String> hashMap = new HashMap<String, String>();
							id = jsonArray.getJSONObject(i).getString("id").trim();
							name = jsonArray.getJSONObject(i).getString("name").trim();
							hashMap.put("id", id);
							hashMap.put("name", name);
							industry.add(hashMap);
						}
						// The list is replaced only on code "200". On any other code or an
						// exception, the previously stored list remains.
						IndustryInfo.mIndustry = industry;
						App.log("缓存数据 行业分类信息：" + IndustryInfo.save());
					}
				} catch (Exception e) {
					e.printStackTrace();
				}


				/*业务类型信息*/
				try {
					JSONObject jsonObject = new JSONObject(StringUtil
							.unicode2string(Http
									.toString(API.GetType, null, null, "POST",
											"UTF-8", 0)));
					App.log("业务类型信息：" + jsonObject.toString());
					if (jsonObject.get("code").toString().trim().equals("200")) {
						JSONArray jsonArray = jsonObject.getJSONArray("result");
						// The server's type_* fields are renamed to the keys id, name, margin,
						// desc and img, with each value trimmed.
						ArrayList<HashMap<String, String>> businessType = new ArrayList<HashMap<String, String>>();
						for (int i = 0; i < jsonArray.length(); i++) {
							HashMap<String, String> hashMap = new HashMap<String, String>();
							hashMap.put("id", jsonArray.getJSONObject(i)
									.getString("type_id").trim());
							hashMap.put("name", jsonArray.getJSONObject(i)
									.getString("type_name").trim());
							hashMap.put("margin",
									jsonArray.getJSONObject(i).getString("type_margin")
											.trim());
							hashMap.put("desc", jsonArray.getJSONObject(i)
									.getString("type_desc").trim());
							hashMap.put("img", jsonArray.getJSONObject(i)
									.getString("type_img").trim());
							businessType.add(hashMap);
						}
						BusinessTypeInfo.mBusinessType = businessType;
						App.log("缓存数据 业务类型信息：" + BusinessTypeInfo.save());
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				/*交易类型信息*/
				try {
					JSONObject jsonObject = new JSONObject(StringUtil
							.unicode2string(Http
									.toString(API.TradeType, null, null, "POST",
											"UTF-8", 0)));
					App.log("交易类型信息：" + jsonObject.toString());
					if (jsonObject.get("code").toString().trim().equals("200")) {
						JSONArray jsonArray = jsonObject.getJSONArray("result");
						ArrayList<HashMap<String, String>> mBankCardType = new ArrayList<HashMap<String, String>>();
						for (int i = 0; i < jsonArray.length(); i++) {
							HashMap<String, String> hashMap = new HashMap<String, String>();
							hashMap.put("id", jsonArray.getJSONObject(i)
									.getString("id").trim());
							hashMap.put("name", jsonArray.getJSONObject(i)
									.getString("name").trim());
							mBankCardType.add(hashMap);
						}
						BankCardTypeInfo.mBankCardType = mBankCardType;
						App.log("缓存数据 交易类型信息：" + BankCardTypeInfo.save());
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				/*举报信息*/
				try {
					JSONObject jsonObject = new JSONObject(StringUtil
							.unicode2string(Http
									.toString(API.GetReportClass, null, null, "POST",
											"UTF-8", 0)));
					App.log("举报分类信息：" + jsonObject.toString());
					if (jsonObject.get("code").toString().trim().equals("200")) {
						JSONArray jsonArray = jsonObject.getJSONArray("result");
						ArrayList<HashMap<String, String>> report = new ArrayList<HashMap<String, String>>();
						for (int i = 0; i < jsonArray.length(); i++) {
							HashMap<String, String> hashMap = new HashMap<String, String>();
							hashMap.put("id", jsonArray.getJSONObject(i)
									.getString("rc_id").trim());
							hashMap.put("name", jsonArray.getJSONObject(i)
									.getString("rc_title").trim());
							report.add(hashMap);
						}
						ReportInfo.mReport = report;
						App.log("缓存数据 举报分类信息：" + ReportInfo.save());
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				/*热门城市信息*/
				try {
					JSONObject jsonObject = new JSONObject(StringUtil
							.unicode2string(Http
									.toString(API.GetHotCity, null, null, "POST",
											"UTF-8", 0)));
					App.log("热门城市信息：" + jsonObject.toString());
					if (jsonObject.get("code").toString().trim().equals("200")) {
						JSONArray jsonArray = jsonObject.getJSONArray("result");
						ArrayList<HashMap<String, String>>
								hotCity = new ArrayList<HashMap<String, String>>();
						// The list always starts with an entry of id "0" named "全国", ahead of the
						// server's cities. With an empty result, that entry is the only one.
						HashMap<String, String> hashMap = new HashMap<String, String>();
						hashMap.put("id", "0");
						hashMap.put("name", "全国");
						hotCity.add(hashMap);
						for (int i = 0; i < jsonArray.length(); i++) {
							HashMap<String, String> map = new HashMap<String, String>();
							map.put("id", jsonArray.getJSONObject(i)
									.getString("region_id").trim());
							map.put("name", jsonArray.getJSONObject(i).getString("region_name")
									.trim());
							hotCity.add(map);
						}
						HotCityInfo.mHotCity = hotCity;
						App.log("缓存数据 热门城市信息：" + HotCityInfo.save());
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				/*热门标签信息*/
				try {
					JSONObject jsonObject = new JSONObject(StringUtil
							.unicode2string(Http
									.toString(API.GetHotTag, null, null, "POST",
											"UTF-8", 0)));
					App.log("热门标签信息：" + jsonObject.toString());
					if (jsonObject.get("code").toString().trim().equals("200")) {
						JSONArray jsonArray = jsonObject.getJSONArray("result");
						ArrayList<HashMap<String, String>> hotTag = new ArrayList<HashMap<String, String>>();
						for (int i = 0; i < jsonArray.length(); i++) {
							HashMap<String, String> hashMap = new HashMap<String, String>();
							hashMap.put("id", jsonArray.getJSONObject(i)
									.getString("id").trim());
							hashMap.put("name", jsonArray.getJSONObject(i).getString("name")
									.trim());
							hotTag.add(hashMap);
						}
						HotTagInfo.mHotTag = hotTag;
						App.log("缓存数据 热门标签信息：" + HotTagInfo.save());
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				/*个人中心菜单信息*/
				try {
					// This is the only lookup request in this block that sends App.parameterInfo.
					// After storing the menu it broadcasts MeRefresh, even before the save result
					// is logged.
					JSONObject jsonObject = new JSONObject(StringUtil
							.unicode2string(Http
									.toString(API.MemberMenu,
											App.parameterInfo(new JSONObject()), null,
											"POST", "UTF-8", 0)));
					App.log("个人中心菜单信息：" + jsonObject.toString());
					if (jsonObject.get("code").toString().trim().equals("200")) {
						JSONArray jsonArray = jsonObject.getJSONArray("result");
						ArrayList<HashMap<String, String>> meMenu = new ArrayList<HashMap<String, String>>();
						for (int i = 0; i < jsonArray.length(); i++) {
							HashMap<String, String> map = new HashMap<String, String>();
							map.put("name", jsonArray.getJSONObject(i)
									.getString("name").trim());
							map.put("url", jsonArray.getJSONObject(i).getString("url")
									.trim());
							map.put("img", jsonArray.getJSONObject(i).getString("img")
									.trim());
							meMenu.add(map);
						}
						MeMenuInfo.mMeMenu = meMenu;
						new Broadcast(App.getContext(), "MeRefresh").send(App.BroadcastKey, null);
						App.log("缓存数据 个人中心菜单信息：" + MeMenuInfo.save());
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				//团队亮点信息
				JSONObject jsonObject = new JSONObject();
				try {
					//1,个人 2,业务 3,团队
					jsonObject.put("type", "3");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				try {
					JSONObject result;
					JSONArray jsonArray;
					// The same GetLiangdianInfo endpoint is called three times with type 3, 2 and
					// 1. Each reply is passed through unicode2string twice before parsing.
					result = new JSONObject(
							StringUtil.unicode2string(StringUtil.unicode2string(
									Http.toString(API.GetLiangdianInfo, App.parameterInfo(jsonObject), null,
											"POST", "UTF-8", 0))));
					App.log("团队亮点信息：" + result.toString());
					if (result.get("code").toString().trim().equals("200")) {
						jsonArray = result.getJSONArray("result");
						ArrayList<HashMap<String, String>> groupTag = new ArrayList<HashMap<String, String>>();
						for (int i = 0; i < jsonArray.length(); i++) {
							HashMap<String, String> hashMap = new HashMap<String, String>();
							// Only tag_name is read, so every tag gets the fixed id "-1".
							hashMap.put("id", "-1");
							hashMap.put("name", jsonArray.getJSONObject(i).getString("tag_name").trim());
							groupTag.add(hashMap);
						}
						GroupTagInfo.mGroupTag = groupTag;
						App.log("缓存数据 团队亮点信息：" + GroupTagInfo.save());
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				//业务亮点信息
				jsonObject = new JSONObject();
				try {
					//1,个人 2,业务 3,团队
					jsonObject.put("type", "2");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				try {
					JSONObject result;
					JSONArray jsonArray;
					result = new JSONObject(
							StringUtil.unicode2string(StringUtil.unicode2string(
									Http.toString(API.GetLiangdianInfo, App.parameterInfo(jsonObject), null,
											"POST",
											"UTF-8", 0))));
					App.log("业务亮点信息：" + result.toString());
					if (result.get("code").toString().trim().equals("200")) {
						jsonArray = result.getJSONArray("result");
						ArrayList<HashMap<String, String>> businessTag = new ArrayList<HashMap<String, String>>();
						for (int i = 0; i < jsonArray.length(); i++) {
							HashMap<String, String> hashMap = new HashMap<String, String>();
							hashMap.put("id", "-1");
							hashMap.put("name", jsonArray.getJSONObject(i).getString("tag_name").trim());
							businessTag.add(hashMap);
						}
						BusinessTagInfo.mBusinessTag = businessTag;
						App.log("缓存数据 业务亮点信息：" + BusinessTagInfo.save());
					}
				} catch (Exception e) {
					e.printStackTrace();
				}


				//个人亮点信息
				jsonObject = new JSONObject();
				try {
					//1,个人 2,业务 3,团队
					jsonObject.put("type", "1");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				try {
					JSONObject result;
					JSONArray jsonArray;
					result = new JSONObject(
							StringUtil.unicode2string(StringUtil.unicode2string(
									Http.toString(API.GetLiangdianInfo, App.parameterInfo(jsonObject), null,
											"POST",
											"UTF-8", 0))));
					App.log("个人亮点信息：" + result.toString());
					if (result.get("code").toString().trim().equals("200")) {
						jsonArray = result.getJSONArray("result");
						ArrayList<HashMap<String, String>> salesmanTag = new ArrayList<HashMap<String, String>>();
						for (int i = 0; i < jsonArray.length(); i++) {
							HashMap<String, String> hashMap = new HashMap<String, String>();
							hashMap.put("id", "-1");
							hashMap.put("name", jsonArray.getJSONObject(i).getString("tag_name").trim());
							salesmanTag.add(hashMap);
						}
						SalesmanTagInfo.mSalesmanTag = salesmanTag;
						App.log("缓存数据 个人亮点信息：" + SalesmanTagInfo.save());
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				//客户归档信息
				try {
					JSONObject result;
					JSONArray jsonArray;
					result = new JSONObject(
							StringUtil.unicode2string(StringUtil.unicode2string(
									Http.toString(API.GetCusCate, null, null,
											"POST",
											"UTF-8", 0))));
					App.log("客户归档意向分类信息：" + result.toString());
					if (result.get("code").toString().trim().equals("200")) {
						ArrayList<HashMap<String, String>> typeData = new ArrayList<HashMap<String, String>>();
						ArrayList<HashMap<String, String>> stateData = new ArrayList<HashMap<String, String>>();
						// The reply's "intent" array fills ClientFileInfo.mType and its "state"
						// array fills mState. The two lists are saved through separate calls.
						jsonArray = result.getJSONObject("result").getJSONArray("intent");
						for (int i = 0; i < jsonArray.length(); i++) {
							HashMap<String, String> hashMap = new HashMap<String, String>();
							hashMap.put("id", jsonArray.getJSONObject(i).getString("id").trim());
							hashMap.put("name", jsonArray.getJSONObject(i).getString("name").trim());
							typeData.add(hashMap);
						}
						jsonArray = result.getJSONObject("result").getJSONArray("state");
						for (int i = 0; i < jsonArray.length(); i++) {
							HashMap<String, String> hashMap = new HashMap<String, String>();
							hashMap.put("id", jsonArray.getJSONObject(i).getString("id").trim());
							hashMap.put("name", jsonArray.getJSONObject(i).getString("name").trim());
							stateData.add(hashMap);
						}
						ClientFileInfo.mType = typeData;
						ClientFileInfo.mState = stateData;
						App.log("缓存数据 客户归档意向信息：" + ClientFileInfo.saveType());
						App.log("缓存数据 客户归档分类信息：" + ClientFileInfo.saveState());
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();

	}

	/**
	 * OnLineTask's onStart shows a locked loading view, and onLine posts CheckPubHb. The offline
	 * and error callbacks only hide the loading view. On a reply, code 200 opens the merchant
	 * red-envelope screen, 300 shows the explanation dialog, and any other code toasts the
	 * server's msg.
	 */
	private void startMerchantRedPacketsTask() {
		HttpTask task = new HttpTask(this, new HttpTask.OnHttpTaskListener() {
			@Override
			public void onSucceed(Object obj) {
				// The loading view is hidden first on every reply, before parsing, so a bad
				// response cannot leave it locked.
				mLoading.hide();
				try {
					JSONObject result = new JSONObject(StringUtil.unicode2string((String) obj));
					App.log("商家发布红包信息：" + result.toString());
					if (result.get("code").toString().trim().equals("200")) {
						startActivity(new Intent(App.getContext(), MerchantReleaseRedEnvelopeActivity.class));
						rlRelease.setVisibility(View.GONE);
					} else if (result.get("code").toString().trim().equals("300")) {
						initMerchantRedPacketsError();
						rlRelease.setVisibility(View.GONE);
					} else {
						Toast.show(App.getContext(), result.getString("msg"));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onError(int state) {
				mLoading.hide();
			}
		});

		new OnLineTask() {
			@Override
			public void onStart() {
				mLoading.showLock();
			}

			@Override
			public void onLine() {
				// The anonymous OnLineTask captures the task built above. That works because the
				// local variable is never reassigned.
				task.toString(API.CheckPubHb, App.parameterInfo(new JSONObject()), "POST",
						"UTF-8");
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
	 * Reconfigures the shared mDialog each time it is called. The left button only closes the
	 * dialog; the right button opens ReleaseBusinessActivity and then closes it.
	 */
	private void initMerchantRedPacketsError() {
		mDialog.setTitle("发布红包");
		mDialog.setContent(getString(R.string.merchant_red_envelope_error));
		mDialog.setClickTitle("取消", "立即发布");
		mDialog.setTouchHide(true);
		mDialog.setClickLeftOrRightListener(new Dialog.OnClickLeftOrRightListener() {
			@Override
			public void onClickLeft() {
				mDialog.hide();
			}

			@Override
			public void onClickRight() {
				startActivity(new Intent(App.getContext(), ReleaseBusinessActivity.class));
				mDialog.hide();
			}
		});
		mDialog.show();
	}

	/**
	 * Preloads the first nearby merchant and salesman lists into static fields of the two list
	 * fragments. The two requests are independent, and each stores its data only on code "200".
	 */
	private void cacheNearTask() {

		HttpTask task;

		//附近商家信息获取
		task = new HttpTask(this, new HttpTask.OnHttpTaskListener() {
			@Override
			public void onSucceed(Object obj) {
				// Data is stored only while the static set is still null, so a list already loaded
				// by the fragment, or by an earlier call, is left untouched.
				if (MerchantListFargment.mNearSet == null) {
					try {
						JSONObject jsonObject = new JSONObject(StringUtil.unicode2string((String) obj));
						App.log("商家列表：" + jsonObject.toString());
						if (jsonObject.get("code").toString().trim().equals("200")) {
							// A LinkedHashSet keeps the server's order. The set is then copied
							// into mNearMap in the same order, along with the total page count and
							// the current page p.
							MerchantListFargment.mNearSet = new LinkedHashSet<HashMap<String, String>>();
							JSONArray jsonArray = jsonObject.getJSONObject("result").getJSONArray("data");
							for (int i = 0, len = jsonArray.length(); i < len; i++) {
								HashMap<String, String> hashMap = new HashMap<String, String>();
								hashMap.put("id", jsonArray.getJSONObject(i).getString("member_id"));
								hashMap.put("img", jsonArray.getJSONObject(i).getString("member_avatar"));
								hashMap.put("auth", jsonArray.getJSONObject(i).getString("member_auth"));
								hashMap.put("cName", jsonArray.getJSONObject(i).getString("ma_c_name"));
								hashMap.put("desc", jsonArray.getJSONObject(i).getString("ma_desc"));
								hashMap.put("industryName", jsonArray.getJSONObject(i).getString("member_class_name"));
								MerchantListFargment.mNearSet.add(hashMap);
							}
							// Example: three merchants give an array of length 3, filled at
							// indexes 0 to 2 as the iterator walks the set.
							MerchantListFargment.mNearMap =
									new HashMap[MerchantListFargment.mNearSet.size()];
							int index = 0;
							Iterator<HashMap<String, String>> iterator =
									MerchantListFargment.mNearSet.iterator();
							while (iterator.hasNext()) {
								MerchantListFargment.mNearMap[index] = iterator.next();
								index++;
							}
							MerchantListFargment.mNearTotalPage = jsonObject
									.getJSONObject("result").getInt("totalPage");
							MerchantListFargment.mNearNowPage = jsonObject
									.getJSONObject("result").getInt("p");
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onError(int state) {

			}
		});
		task.toString(API.NearComp, App.parameterInfo(new JSONObject(), 1), "POST", "UTF-8");

		//附近业务员信息获取
		task = new HttpTask(this, new HttpTask.OnHttpTaskListener() {
			@Override
			public void onSucceed(Object obj) {
				if (SalesmanListFragment.mNearSet == null) {
					try {
						JSONObject jsonObject = new JSONObject(StringUtil.unicode2string((String) obj));
						App.log("业务员列表：" + jsonObject.toString());
						if (jsonObject.get("code").toString().trim().equals("200")) {
							SalesmanListFragment.mNearSet = new LinkedHashSet<HashMap<String, String>>();
							JSONArray jsonArray = jsonObject.getJSONObject("result").getJSONArray("data");
							for (int i = 0, len = jsonArray.length(); i < len; i++) {

								String province = jsonArray.getJSONObject(i).getString("member_province_name");
								String city = jsonArray.getJSONObject(i).getString("member_city_name");
								String district = jsonArray.getJSONObject(i).getString("member_area_name");

								HashMap<String, String> hashMap = new HashMap<String, String>();
								hashMap.put("id", jsonArray.getJSONObject(i).getString("member_id"));
								hashMap.put("name", jsonArray.getJSONObject(i).getString("member_truename"));
								hashMap.put("img", jsonArray.getJSONObject(i).getString("member_avatar"));
								hashMap.put("auth", jsonArray.getJSONObject(i).getString("member_auth"));
								hashMap.put("industryName", jsonArray.getJSONObject(i).getString("member_class_name"));
								// The area text is element 0 of BaseActivity.getArea for the
								// province, city and district names.
								hashMap.put("area", BaseActivity.getArea(province, city, district)[0]);
								hashMap.put("distance", jsonArray.getJSONObject(i).getString("juli"));
								hashMap.put("new_user", jsonArray.getJSONObject(i).getString("is_new"));
								hashMap.put("team", jsonArray.getJSONObject(i).getString("team_state"));

								hashMap.put("recommend", jsonArray.getJSONObject(i).getString("member_recommend"));
								hashMap.put("explain", jsonArray.getJSONObject(i).getString("member_explain"));
								hashMap.put("workYears", jsonArray.getJSONObject(i).getString("member_work_years"));
								SalesmanListFragment.mNearSet.add(hashMap);
							}
							SalesmanListFragment.mNearMap =
									new HashMap[SalesmanListFragment.mNearSet.size()];
							int index = 0;
							Iterator<HashMap<String, String>> iterator =
									SalesmanListFragment.mNearSet.iterator();
							while (iterator.hasNext()) {
								SalesmanListFragment.mNearMap[index] = iterator.next();
								index++;
							}
							SalesmanListFragment.mNearTotalPage = jsonObject
									.getJSONObject("result").getInt("totalPage");
							SalesmanListFragment.mNearNowPage = jsonObject
									.getJSONObject("result").getInt("p");
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onError(int state) {

			}
		});
		task.toString(API.NearUser, App.parameterInfo(new JSONObject(), 1), "POST", "UTF-8");
	}

	private void getLocationTask() {

		// When a city has been saved, SelectCity is broadcast with the province for the six
		// directly governed names, "全国" when the city is "全省", and the city name otherwise.
		if (CityLocationInfo.read()) {

			//直辖市、特别行政区按省份名称选择城市
			if (CityLocationInfo.mProvince.equals("北京") || CityLocationInfo.mProvince.equals("上海")
					|| CityLocationInfo.mProvince.equals("天津") || CityLocationInfo.mProvince
					.equals("重庆") || CityLocationInfo.mProvince.equals("香港")
					|| CityLocationInfo.mProvince
					.equals("澳门")) {
				new Broadcast(App.getContext(), "SelectCity").send(App.BroadcastKey,
						CityLocationInfo.mProvince);
			} else {
				if (CityLocationInfo.mCity.equals("全省")) {
					new Broadcast(App.getContext(), "SelectCity").send(App.BroadcastKey, "全国");
				} else {
					new Broadcast(App.getContext(), "SelectCity")
							.send(App.BroadcastKey, CityLocationInfo.mCity);
				}
			}
		}

		// With no saved city, the in-memory CityLocationInfo fields are filled from the last saved
		// location when one exists.
		if (!CityLocationInfo.read()) {
			if (LocationInfo.read()) {
				CityLocationInfo.mProvince = LocationInfo.mProvince;
				CityLocationInfo.mCity = LocationInfo.mCity;
				CityLocationInfo.mDistrict = LocationInfo.mDistrict;
			}
		}

		// A new fix is requested only when no location is saved or the saved one is at least 1000
		// × 60 × 3 = 180,000 ms old. For example, a fix from two minutes ago skips the request.
		if (!LocationInfo.read() || (
				LocationInfo.read() && System.currentTimeMillis() - Long
						.valueOf(LocationInfo.mTime) >= 1000 * 60 * 3)) {
			TencentLocationListener mTencentLocationListener;
			TencentLocationManager mTencentLocationManager =
					TencentLocationManager.getInstance(this);
			TencentLocationRequest mTencentLocationRequest = TencentLocationRequest.create();
			mTencentLocationRequest.setRequestLevel(4);
			mTencentLocationRequest.setInterval(5000);
			mTencentLocationRequest.setAllowCache(true);

			mTencentLocationListener = new TencentLocationListener() {
				@Override
				public void onLocationChanged(TencentLocation location, int error,
						String reason) {
					if (error == TencentLocation.ERROR_OK) {

						HashMap<String, String> city;

						LocationInfo.mTime = String.valueOf(System.currentTimeMillis());
						LocationInfo.mLatitude = String.valueOf(location.getLatitude());
						LocationInfo.mLongitude = String.valueOf(location.getLongitude());
						LocationInfo.mAddress = location.getAddress();
						// Administrative suffixes are stripped before the district lookup, so
						// "广东省" becomes "广东" and "深圳市" becomes "深圳". replaceAll removes every
						// occurrence of the character, not just a trailing one.
						String cityProvince = location.getProvince()
								.replaceAll("省", "").replaceAll("市", "").replaceAll("特别行政区", "");
						String cityCity = location.getCity().replaceAll("市", "");
						String cityDistrict = location.getDistrict()
								.replaceAll("区", "").replaceAll("市", "").replaceAll("县", "");

						// The lookup result supplies the stored names. When the lookup returns
						// null, the placeholders "全国", "全省" and "全区" are stored instead.
						city = new DistrictDB().getCity(cityProvince, cityCity, cityDistrict);
						if (city != null) {
							LocationInfo.mProvince = city.get("province");
							LocationInfo.mCity = city.get("city");
							LocationInfo.mDistrict = city.get("district");
						} else {
							LocationInfo.mProvince = "全国";
							LocationInfo.mCity = "全省";
							LocationInfo.mDistrict = "全区";
						}

						App.log("缓存数据 定位信息：" + LocationInfo.save());

						// The same SelectCity rule as at the top of this method applies, but only
						// when the user has no saved city, so a chosen city is never overridden.
						if (!CityLocationInfo.read()) {

							if (LocationInfo.mProvince.equals("北京") || LocationInfo.mProvince
									.equals("上海") || LocationInfo.mProvince.equals("天津") ||
									LocationInfo.mProvince.equals("重庆") || LocationInfo.mProvince
									.equals("香港")
									|| LocationInfo.mProvince.equals("澳门")) {
								new Broadcast(App.getContext(), "SelectCity").send(App.BroadcastKey,
										LocationInfo.mProvince);
							} else {
								if (LocationInfo.mCity.equals("全省")) {
									new Broadcast(App.getContext(), "SelectCity")
											.send(App.BroadcastKey, "全国");
								} else {
									new Broadcast(App.getContext(), "SelectCity")
											.send(App.BroadcastKey, LocationInfo.mCity);
								}
							}
						}
						if (!CityLocationInfo.read()) {
							if (LocationInfo.read()) {
								CityLocationInfo.mProvince = LocationInfo.mProvince;
								CityLocationInfo.mCity = LocationInfo.mCity;
								CityLocationInfo.mDistrict = LocationInfo.mDistrict;
							}
						}


					}
					// Updates are removed after the first callback, whether or not it succeeded,
					// so each request produces at most one fix.
					mTencentLocationManager.removeUpdates(this);
				}

				@Override
				public void onStatusUpdate(String name, int status, String desc) {
				}
			};

			mTencentLocationManager
					.requestLocationUpdates(mTencentLocationRequest, mTencentLocationListener);
		}
	}
}
