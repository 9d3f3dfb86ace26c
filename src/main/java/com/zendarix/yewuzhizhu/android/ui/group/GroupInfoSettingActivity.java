/*
 * Shows team settings for a team whose info map arrives as the "Info" extra, and picks between
 * disbanding and leaving by the user's role. The submit button opens a confirmation dialog.
 * Confirming runs an OnLineTask that shows a locking loader and, once online, posts the team id
 * through an HttpTask. A response code of "200" broadcasts "RefreshGroupList", sets result 3 and
 * finishes; any other code toasts the server's "msg". Edits made in GroupInfoEditActivity replace
 * the map, and leaving the screen afterwards returns result 200 to the caller.
 */
package com.zendarix.yewuzhizhu.android.ui.group;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zendarix.yewuzhizhu.android.API;
import com.zendarix.yewuzhizhu.android.App;
import com.zendarix.yewuzhizhu.android.R;
import com.zendarix.yewuzhizhu.android.ui.BaseActivity;
import com.zendarix.yewuzhizhu.android.ui.ReportActivity;
import com.zendarix.yewuzhizhu.android.util.Dialog;
import com.zendarix.yewuzhizhu.android.util.Loading;
import com.zendarix.yewuzhizhu.android.util.OnLineTask;
import com.zendarix.yewuzhizhu.android.util.Toast;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import root.Broadcast;

import task.HttpTask;

import util.StringUtil;

public class GroupInfoSettingActivity extends BaseActivity {
	
	private LinearLayout llEdit;
	private LinearLayout llReport;
	private TextView textvSubmit;
	private View vBack;
	
	/**
	 * Set only when the edit screen returns 200; both back paths then report result 200.
	 */
	private boolean isEdit = false;
	/**
	 * True when userType is "2"; it decides whether submit disbands or leaves the team.
	 */
	private boolean isAdmin = false;
	
	/**
	 * Replaced by the map that a successful edit returns; its "id" is sent as "tid" and passed to
	 * the report screen.
	 */
	private HashMap<String, String> mInfo;
	/**
	 * Request code that onActivityResult matches to recognise returns from the edit screen.
	 */
	private int GroupInfoEditCode = 1900;
	
	@Override
	public String getBaseAction() {
		return "GroupInfoSettingActivity";
	}

	@Override
	public void onBackPressed() {
		// Mirrors the top back view handler, so hardware back also reports the edit.
		if (isEdit) {
			setResult(200);
		}
		super.onBackPressed();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState, String TAG) {
		setContentView(R.layout.activity_group_info_setting);
	}

	@Override
	public void onDestroy(String TAG) {

	}
	
	@Override
	public void onClick(View view, String TAG) {
		if (view == vBack) {
			if(isEdit){
				setResult(200);
			}
			finish();
		}else if(view == llEdit){
			// Sends the current map, so the edit screen starts from any earlier edits.
			startActivityForResult(new Intent(GroupInfoSettingActivity.this,GroupInfoEditActivity.class)
			.putExtra("Info",mInfo),GroupInfoEditCode);
		}else if(view == llReport){
			Intent intent = new Intent(App.getContext(),ReportActivity.class);
			// The report screen gets the team id with Type fixed to "4".
			intent.putExtra("Id",mInfo.get("id"));
			intent.putExtra("Type","4");
			startActivity(intent);
		}else if(view == textvSubmit){
			if(isAdmin){
				initDismiss();
			}else{
				initExitGroup();
			}
		}
	}
	
	@SuppressWarnings("unchecked")
	@Override
	protected void onActivityResult(int requestCode,int resultCode,Intent data){
		super.onActivityResult(requestCode, resultCode, data);
		// Any other request or result code leaves mInfo and isEdit unchanged.
		if(requestCode == GroupInfoEditCode&&resultCode == 200){
			mInfo = (HashMap<String,String>) data.getExtras().getSerializable("Info");
			isEdit = true;
		}
	}

	@Override
	public void initView() {
		vBack = getTopBackView();
		vBack.setOnClickListener(this);
 
		llEdit = (LinearLayout) findViewById(R.id.ll_edit);
		llEdit.setOnClickListener(this);
		llReport = (LinearLayout) findViewById(R.id.ll_report);
		llReport.setOnClickListener(this);
		textvSubmit = (TextView) findViewById(R.id.textv_submit);
		textvSubmit.setOnClickListener(this);
		
		mLoading = new Loading(GroupInfoSettingActivity.this);

	}
	
	@SuppressWarnings("unchecked")
	@Override
	public void initData() {
		setTopTitle("设置");
		
		// Without the info map nothing below can work, so the screen closes; the return keeps
		// mInfo from being read while null.
		if(getIntent().hasExtra("Info")){
			mInfo = (HashMap<String, String>) getIntent().getExtras().getSerializable("Info");
		}else{
			this.finish();
			return;
		}
	
		// For example, userType "2" shows "解散团队" and the edit row and hides report; any other
		// value shows "退出团队" and report.
		isAdmin = mInfo.get("userType").equals("2");
		if(isAdmin){
			textvSubmit.setText("解散团队");
			llEdit.setVisibility(View.VISIBLE);
			llReport.setVisibility(View.GONE);
		}else{
			textvSubmit.setText("退出团队");
			llEdit.setVisibility(View.GONE);
			llReport.setVisibility(View.VISIBLE);
		}
		// Runs after the admin branch: userType "1" also shows edit and hides report, but isAdmin
		// stays false, so submit still reads and acts as leave.
		if(mInfo.get("userType").equals("1")){
			llEdit.setVisibility(View.VISIBLE);
			llReport.setVisibility(View.GONE);
		}
	}
	
	private void initExitGroup(){
		mDialog.setTitle("团队");
		mDialog.setContent(getString(R.string.group_info_01));
		mDialog.setClickTitle("取消","退出");
		mDialog.setTouchHide(true);
		// The right button confirms and sends the request; the left button and touching outside
		// only hide the dialog.
		mDialog.setClickLeftOrRightListener(new Dialog.OnClickLeftOrRightListener() {
			@Override
			public void onClickRight() {
				exitGroupTask();
			}
			
			@Override
			public void onClickLeft() {
				mDialog.hide();
			}
		});
		mDialog.show();
	}
	
	private void exitGroupTask(){
		// The request is built first but only sent from OnLineTask.onLine, after onStart has shown
		// the locking loader; each callback hides the loader again.
		final HttpTask task = new HttpTask(GroupInfoSettingActivity.this) {
			@Override
			public void onSucceed(Object obj) {
				mLoading.hide();
				try {
					// The body is unicode-unescaped before parsing; a parse failure or a missing
					// "code" goes to the catch block and the failure toast.
					JSONObject json = new JSONObject(StringUtil.unicode2string((String) obj));
					App.log("退出团队信息："+json.toString());
					// The code is compared as trimmed text, so both a numeric 200 and the string
					// "200" match.
					if(json.get("code").toString().trim().equals("200")){
						mDialog.hide();
						new Broadcast(GroupInfoSettingActivity.this,"RefreshGroupList").send(App.BroadcastKey,null);
						// Result 3 lets the caller tell leaving or disbanding apart from the edit
						// result 200.
						GroupInfoSettingActivity.this.setResult(3);
						GroupInfoSettingActivity.this.finish();
					}else{
						Toast.show(App.getContext(), json.get("msg").toString());
					}
				} catch (Exception e) {
					e.printStackTrace();
					Toast.show(App.getContext(), "退出团队失败");
				}
			}
			@Override
			public void onError(int state) {
				mLoading.hide();
				GroupInfoSettingActivity.this.onError(state);
			}
		};
		
		final JSONObject info = new JSONObject();
		try {
			// If put throws, the exception is only logged and an empty object is sent.
			info.put("tid",mInfo.get("id"));
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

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
				// Posts tid to API.LogoutTeam with UTF-8 encoding.
				task.toString(API.LogoutTeam, App.parameterInfo(info), null,"POST", "UTF-8",0);					
			}
			@Override
			public void onError() {
				mLoading.hide();
			}
		}.start(this);
	}
	
	/**
	 * Same dialog flow as initExitGroup, with disband text and dismissTask on confirm.
	 */
	private void initDismiss(){
		mDialog.setTitle("团队");
		mDialog.setContent(getString(R.string.group_setting_01));
		mDialog.setClickTitle("取消","解散");
		mDialog.setTouchHide(true);
		mDialog.setClickLeftOrRightListener(new Dialog.OnClickLeftOrRightListener() {
			@Override
			public void onClickRight() {
				dismissTask();
			}
			
			@Override
			public void onClickLeft() {
				mDialog.hide();
			}
		});
		mDialog.show();
	}
	
	/**
	 * Same sequence as exitGroupTask; only the endpoint, the log label and the failure toast
	 * differ.
	 */
	private void dismissTask(){
		final HttpTask task = new HttpTask(GroupInfoSettingActivity.this) {
			@Override
			public void onSucceed(Object obj) {
				mLoading.hide();
				try {
					JSONObject json = new JSONObject(StringUtil.unicode2string((String) obj));
					App.log("解散团队信息："+json.toString());
					if(json.get("code").toString().trim().equals("200")){
						mDialog.hide();
						new Broadcast(GroupInfoSettingActivity.this,"RefreshGroupList").send(App.BroadcastKey,null);
						GroupInfoSettingActivity.this.setResult(3);
						GroupInfoSettingActivity.this.finish();
					}else{
						Toast.show(App.getContext(), json.get("msg").toString());
					}
				} catch (Exception e) {
					e.printStackTrace();
					Toast.show(App.getContext(), "解散团队失败");
				}
			}
			@Override
			public void onError(int state) {
				mLoading.hide();
				GroupInfoSettingActivity.this.onError(state);
			}
		};
		
		final JSONObject info = new JSONObject();
		try {
			info.put("tid",mInfo.get("id"));
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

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
				// Posts tid to API.ExitTeam.
				task.toString(API.ExitTeam, App.parameterInfo(info), null,"POST", "UTF-8",0);					
			}
			@Override
			public void onError() {
				mLoading.hide();
			}
		}.start(this);
	}
	
}
