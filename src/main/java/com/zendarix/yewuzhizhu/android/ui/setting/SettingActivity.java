/*
 * Runs a settings screen with two notification switches, a cache cleaner, logout and a link to
 * AboutActivity. The switch states live in SettingInfo.mSetting under the keys
 * conversation_notification and system_notification. initView reads them to pick each icon, and
 * onClick flips a value, redraws its icon and saves it back. The conversation switch is also
 * passed, inverted, to App.setNotification whenever UserInfo.read() succeeds. Cache cleaning goes
 * through a confirm dialog and a background Task, and mCleanCacheState blocks a second run until
 * the task reports back.
 */
package com.zendarix.yewuzhizhu.android.ui.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.zendarix.yewuzhizhu.android.App;
import com.zendarix.yewuzhizhu.android.R;
import com.zendarix.yewuzhizhu.android.config.SettingInfo;
import com.zendarix.yewuzhizhu.android.config.UserInfo;
import com.zendarix.yewuzhizhu.android.ui.BaseActivity;
import com.zendarix.yewuzhizhu.android.util.Dialog;
import com.zendarix.yewuzhizhu.android.util.Toast;

import root.Broadcast;
import root.task.Task;

public class SettingActivity extends BaseActivity {

	private View v_back, v_login_out, v_clean_cache, v_about;
	private ImageView imgv_conversation_notification, imgv_system_notification;

	@Override
	public String getBaseAction() {
		return "SettingActivity";
	}

	@Override
	public void onCreate(Bundle savedInstanceState, String action) {
		setContentView(R.layout.activity_setting);
	}

	@Override
	public void onDestroy(String action) {
	}

	@Override
	public void onClick(View v, String action) {
		if (v == v_back) {
			finish();
		} else if (v == v_clean_cache && !mCleanCacheState) {
			dialogCleanCache();
		} else if (v == v_login_out) {
			Broadcast broadcast = new Broadcast(SettingActivity.this, "Out");// 退出登录广播
			broadcast.send(App.BroadcastKey, null);
			finish();
		} else if (v == imgv_conversation_notification) {
			// Toggle: the stored flag is inverted, so a stored true becomes false, which shows
			// notification_close, calls App.setNotification(true) when user info reads, and saves
			// false. Nothing happens if SettingInfo.read() returns false.
			if (SettingInfo.read()) {
				boolean state = SettingInfo.mSetting.get("conversation_notification");
				if (state) {
					state = false;
				} else {
					state = true;
				}
				if (UserInfo.read()) {
					App.setNotification(!state);
				}
				if (state) {
					imgv_conversation_notification.setImageResource(R.drawable.notification_open);
				} else {
					imgv_conversation_notification.setImageResource(R.drawable.notification_close);
				}
				SettingInfo.mSetting.put("conversation_notification", state);
				SettingInfo.save();
			}
		} else if (v == imgv_system_notification) {
			if (SettingInfo.read()) {
				boolean state = SettingInfo.mSetting.get("system_notification");
				if (state) {
					state = false;
				} else {
					state = true;
				}
				if (state) {
					imgv_system_notification.setImageResource(R.drawable.notification_open);
				} else {
					imgv_system_notification.setImageResource(R.drawable.notification_close);
				}
				SettingInfo.mSetting.put("system_notification", state);
				SettingInfo.save();
			}
		} else if (v == v_about) {
			startActivity(new Intent(App.getContext(), AboutActivity.class));
		}
	}

	@Override
	public void initView() {
		v_back = getTopBackView();
		v_back.setOnClickListener(this);
		v_login_out = findViewById(R.id.textv_login_out);
		v_login_out.setOnClickListener(this);
		// Logout is hidden when no user info can be read.
		if(!UserInfo.read()){
			v_login_out.setVisibility(View.GONE);
		}
		v_clean_cache = findViewById(R.id.rl_clean_cache);
		v_clean_cache.setOnClickListener(this);
		v_about = findViewById(R.id.rl_about);
		v_about.setOnClickListener(this);
		imgv_conversation_notification = (ImageView) findViewById(R.id.imgv_conversation_notification);
		imgv_conversation_notification.setOnClickListener(this);
		if (SettingInfo.read()) {
			boolean state = SettingInfo.mSetting.get("conversation_notification");
			// Reapplies the saved conversation flag to App on every screen open, with the same
			// inversion as the click handler.
			if (UserInfo.read()) {
				App.setNotification(!state);
			}
			if (state) {
				imgv_conversation_notification.setImageResource(R.drawable.notification_open);
			} else {
				imgv_conversation_notification.setImageResource(R.drawable.notification_close);
			}
		}
		imgv_system_notification = (ImageView) findViewById(R.id.imgv_system_notification);
		imgv_system_notification.setOnClickListener(this);
		if (SettingInfo.read()) {
			boolean state = SettingInfo.mSetting.get("system_notification");
			if (state) {
				imgv_system_notification.setImageResource(R.drawable.notification_open);
			} else {
				imgv_system_notification.setImageResource(R.drawable.notification_close);
			}
		}
	}

	@Override
	public void initData() {
		setTopTitle("设置");
	}

	@Override
	public void onBackPressed() {
		// While the dialog is showing, the back press is consumed here and the activity stays
		// open.
		if (!mDialog.isShow()) {
			super.onBackPressed();
		}
	}

	/**
	 * True from the moment cleaning is confirmed until the Task's onTask runs; read by onClick.
	 */
	private boolean mCleanCacheState = false;

	private void dialogCleanCache() {
		mDialog.setTitle("设置");
		mDialog.setContent("确定要清理缓存？");
		mDialog.setClickTitle("取消", "清理");
		mDialog.setTouchHide(true);
		mDialog.setClickLeftOrRightListener(new Dialog.OnClickLeftOrRightListener() {

			@Override
			public void onClickLeft() {
				mDialog.hide();
			}

			@Override
			public void onClickRight() {
				// Set before the Task starts so a tap during the cleanup cannot open the dialog
				// again.
				mCleanCacheState = true;
				// 清理缓存
				new Task(new Task.OnTaskListener() {

					@Override
					public Object onBackgound(Object arg) {
						App.cleanCache(App.CacheDir);
						return arg;
					}

					@Override
					public void onTask(Object arg) {
						// Clears the guard and tells the user, once App.cleanCache has returned.
						mCleanCacheState = false;
						Toast.show(getApplicationContext(), "缓存已清理");
					}

				}).start();
				// The dialog is hidden right after starting the Task, without waiting for it to
				// finish.
				mDialog.hide();
			}

		});
		mDialog.show();
	}
}
