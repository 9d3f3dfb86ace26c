/*
 * Lets the user send a request to join a team. The message box is prefilled with a greeting plus
 * the stored user name. Tapping the top submit view starts a connectivity check whose online
 * branch runs joinTeamTask, which posts tid and explain to API.JoinTeam. A reply code of 200 shows
 * a toast, sends an "ApplyGroup" broadcast and closes the screen. Any other code shows the
 * server's msg. While the loading overlay is locked, the back key does nothing.
 */
package com.zendarix.yewuzhizhu.android.ui.group;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.zendarix.yewuzhizhu.android.API;
import com.zendarix.yewuzhizhu.android.App;
import com.zendarix.yewuzhizhu.android.R;
import com.zendarix.yewuzhizhu.android.config.UserInfo;
import com.zendarix.yewuzhizhu.android.ui.BaseActivity;
import com.zendarix.yewuzhizhu.android.util.Loading;
import com.zendarix.yewuzhizhu.android.util.OnLineTask;
import com.zendarix.yewuzhizhu.android.util.Toast;

import org.json.JSONException;
import org.json.JSONObject;

import root.Broadcast;

import task.HttpTask;

import util.StringUtil;

public class ApplyGroupActivity extends BaseActivity {
	
	private View vBack;
	private View vTopSubmit;
	private EditText et;
	
	@Override
	public String getBaseAction() {
		return "ApplyGroupActivity";
	}

	@Override
	public void onCreate(Bundle savedInstanceState, String baseAction) {
		setContentView(R.layout.activity_apply_group);
	}

	@Override
	public void onDestroy(String baseAction) {
	}

	@Override
	public void onClick(View view, String baseAction) {
		if(view==vBack){
			finish();
		}else if(view==vTopSubmit){
			// onStart locks mLoading, and onOffline and onError hide it; in the online branch it
			// stays up until the HTTP task's own callbacks hide it.
			new OnLineTask(){
				@Override public void onStart(){
					mLoading.showLock();
				}
				@Override public void onLine(){
					joinTeamTask();
				}
				@Override public void onOffline(){
					mLoading.hide();
				}
				@Override public void onError(){
					mLoading.hide();
				}
			}.start(this);
		}
	}

	@Override
	public void initView() {
		mLoading = new Loading(this);
		vBack=getTopBackView();
		vBack.setOnClickListener(this);
		vTopSubmit=getTopSubmitView("发送");
		vTopSubmit.setOnClickListener(this);
		vTopSubmit.setVisibility(View.VISIBLE);
		et=(EditText)findViewById(R.id.et);
		
		// If UserInfo.read() returns false, the greeting is shown without a name.
		String insertContent="你好！我是";
		if(UserInfo.read()){
			insertContent=insertContent.concat(UserInfo.mName).concat("。");
		}
		et.setText(insertContent);
		et.setSelection(et.getText().length());
		
		setTextWatcher(et,false,50,true,new OnTextChangedListener(){
			@Override
			public void onTextChanged(CharSequence bf,
					int start, int before, int count){
				String s= bf.toString();
				// Newlines are stripped so the message stays on one line, and the cursor is put
				// back at the end after setText replaces the content.
				if(s.indexOf("\n")!=-1){
					et.setText(s.replaceAll("\n", ""));
					et.setSelection(et.getText().length());
				}
			}
		});
		
		setTopTitle("加入团队");
	}

	@Override
	public void initData() {
	}
	
	@Override
	public void onBackPressed() {
		if(!mLoading.getLockState()) super.onBackPressed();
	}
	
	public void joinTeamTask(){
		// When the team id in the "Id" extra equals the user's own id, the screen closes without
		// sending any request.
		if(UserInfo.read()){
			Bundle bundle=getIntent().getExtras();
			String tid=bundle.getString("Id");
			if(tid.equals(UserInfo.mId)){
				finish();
				return;
			}
		}
		
		HttpTask task = new HttpTask(this){
			@Override
			public void onSucceed(Object obj) {
				mLoading.hide();
				try{
					// The reply is unicode-unescaped before parsing; a malformed reply or a
					// missing code field is only printed.
					JSONObject json=new JSONObject(StringUtil.unicode2string((String)obj));
					App.log("加入团队信息：".concat(json.toString()));
					if(json.get("code").toString().trim().equals("200")){
						Toast.show(App.getContext(), ApplyGroupActivity.this.getString(R.string.apply_group_01));
						new Broadcast(ApplyGroupActivity.this,"ApplyGroup").send(App.BroadcastKey, null);
						ApplyGroupActivity.this.finish();
					}else{
						Toast.show(App.getContext(), json.get("msg").toString());
					}
					
				}catch(Exception e){
					e.printStackTrace();
				}
			}
			@Override
			public void onError(int error) {
				mLoading.hide();
				ApplyGroupActivity.this.onError(error);
			}
		};
		String url = API.JoinTeam;
		JSONObject parameterJson = new JSONObject();
		try {
			parameterJson.put("tid", getIntent().getExtras().getString("Id"));//团队id
			parameterJson.put("explain", et.getText().toString());//说明
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The JSON body is passed through App.parameterInfo and then posted as UTF-8.
		String pi = App.parameterInfo(parameterJson);
		task.toString(url, pi, null, "POST", "UTF-8", 0);
	}

}
