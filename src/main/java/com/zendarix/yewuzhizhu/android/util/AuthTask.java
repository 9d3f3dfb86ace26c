/*
 * Asks the server for the signed-in user's verification state and reports the answer through hooks
 * a subclass overrides: onStart, onAuth, onOffline and onError. On success it copies the flags
 * into UserInfo, saves them and broadcasts a refresh. With no stored user it opens the login
 * screen instead of sending a request. A static flag lets only one request run at a time across
 * all instances.
 */
package com.zendarix.yewuzhizhu.android.util;

import android.content.Context;
import android.content.Intent;

import com.zendarix.yewuzhizhu.android.API;
import com.zendarix.yewuzhizhu.android.App;
import com.zendarix.yewuzhizhu.android.R;
import com.zendarix.yewuzhizhu.android.config.UserInfo;
import com.zendarix.yewuzhizhu.android.ui.login.LoginActivity;

import org.json.JSONObject;

import root.Broadcast;
import root.task.HttpTask;

import util.StringUtil;

/** 用户认证任务 */
public class AuthTask {

	/**
	 * Shared by every AuthTask. While it is false, a request is in flight and further start calls
	 * send nothing. Each finishing path sets it back to true.
	 */
	private static boolean Task = true;
	
	public final void start(final Context context){
		// onStart runs before the guard check, so it fires even when the call is then skipped
		// because another request is pending.
		onStart();
		final HttpTask task = new HttpTask(context, new HttpTask.OnHttpTaskListener() {
			@Override
			public void onSucceed(Object obj) {
				try {
					JSONObject jo = new JSONObject(StringUtil.unicode2string((String) obj));
					App.log("认证状态信息：" + jo.toString());
					if (jo.get("code").toString().trim().equals("200")) {
						// The returned flags are stored only if local user info can be read. The
						// broadcast and onAuth below run either way.
						if(UserInfo.read()){
							UserInfo.mAuth = jo.getJSONObject("result").getString("state");
							UserInfo.mAuthUp = jo.getJSONObject("result").getString("is_update");
							UserInfo.mPay = jo.getJSONObject("result").getString("is_pay");
							UserInfo.mGroup = jo.getJSONObject("result").getString("isTeam");
							UserInfo.mOrder = jo.getJSONObject("result").getString("is_bid");
							UserInfo.save();
						}
						new Broadcast(context, "MeRefresh").send(App.BroadcastKey ,null);
						AuthTask.this.onAuth(jo.getJSONObject("result").getString("state"), jo.getJSONObject("result").getString("is_update"), jo.getJSONObject("result").getString("isTeam"), jo.getJSONObject("result").getString("isTeamAdmin"));
					} else if (jo.get("code").toString().trim().equals("1010")) {
						AuthTask.this.onOffline();
						new Broadcast(context, "BaseActivity").send(App.BroadcastKey ,"OnLineError");
					} else {
						AuthTask.this.onError();
					}
				} catch (Exception e) {
					e.printStackTrace();
					AuthTask.this.onError();
				}
				Task = true;
			}

			@Override
			public void onError(int result) {
				AuthTask.this.onError();
				// 0 shows the network-error toast and 1 the server-error toast; other result codes
				// show nothing beyond onError.
				if (result == 0) {//网络是否连接
					Toast.show(App.getContext(),context.getString(R.string.network_error));
				}else if(result == 1){//服务器是否返回异常
					Toast.show(App.getContext(),context.getString(R.string.server_error));
				}
				Task = true;
			}
		});
		
		if(Task){
			Task = false;
			if(UserInfo.read()){
				task.toString(API.AuthType, App.parameterInfo(new JSONObject()), "POST", "utf-8");
			}else{
				onOffline();
				context.startActivity(new Intent(App.getContext(), LoginActivity.class));
				Task = true;
			}
		}
	}
	
	/** 开始 */
	public void onStart() {
	}

	/** 认证 */
	public void onAuth(String mAuth, String mAuthUp, String mGroup,String mIsTeamAdmin) {
	}

	/** 脱机 */
	public void onOffline() {
	}

	/** 错误 */
	public void onError() {
	}

}
