/*
 * Shows the user's saved bank cards (or payment methods) as a tappable list. One row can be
 * selected and deleted after a login password prompt; when no row is selected, the top button
 * opens an add-card screen. The card list comes from the launching intent or from saved state. It
 * is replaced by the add screen's result or by the server's reply after a delete, and is returned
 * with result code 200 on back or finish. initBankList redraws every row from BankList and
 * mPosition and sets mSubmitMode and the top button, which onClick then reads to choose between
 * the password panel and addBankCardTask.
 */
package com.zendarix.yewuzhizhu.android.ui.wallet;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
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
import com.zendarix.yewuzhizhu.android.util.AuthTask;
import com.zendarix.yewuzhizhu.android.util.Loading;
import com.zendarix.yewuzhizhu.android.util.OnLineTask;
import com.zendarix.yewuzhizhu.android.util.Toast;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import task.HttpTask;

import util.StringUtil;
import util.TouchListenerUtil;

public class BankCardEditActivity extends BaseActivity {
	private View vBack;
	private TextView textvSubmit;
	private LinearLayout llBankCard;
	
	/**
	 * Each map holds "id", "bankCard" and "bankName" string keys, as built in delBankCardTask;
	 * initBankList reads "bankName" and "bankCard" for every row.
	 */
	private ArrayList<HashMap<String, String>> BankList;

	/**
	 * Written only by initBankList from mPosition, so it follows the current selection rather than
	 * being set directly by clicks.
	 */
	private int mSubmitMode = 1;//编辑提交模式，0为删除，1为添加
	/**
	 * Toggled by tapping a row and reset to -1 after a successful delete; it is the index into
	 * BankList sent as the card id when deleting.
	 */
	private int mPosition = -1;//-1为添加银行卡，其他为删除已有银行卡
	private TextView textvPwdSubmitLeft,textvPwdSubmitRight;
	private RelativeLayout rlPwd;
	private LinearLayout llPwd;
	private EditText etPwd;
	
	/**
	 * Request code matched in onActivityResult so that only the add-card screen's reply replaces
	 * the list.
	 */
	private int AddBankCardCode = 1901;
	
	@Override
	public String getBaseAction() {
		return BankCardEditActivity.class.getSimpleName();
	}

	@Override
	public void onBackPressed() {
		// Returns the current list, so the caller sees adds and deletes even when the user leaves
		// with the system back button.
		setResult( 200 , new Intent().putExtra("BankList", BankList) );
		super.onBackPressed();
	}
	
	@Override
	public  void onCreate( Bundle savedInstanceState , String TAG_Save ) {
		setContentView(R.layout.activity_bank_card_edit);
	}

	@Override
	public void onDestroy(String TAG_Save) {}

	
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a 200 result from the add-card request replaces BankList; other results keep the
		// existing list.
		if(requestCode == AddBankCardCode && resultCode == 200){
			BankList = (ArrayList<HashMap<String, String>>) data.getExtras().getSerializable("BankList");
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Keeps the list across recreation; initData prefers this saved copy over the intent's.
		outState.putSerializable("BankList", BankList);
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onClick(View v, String TAG_Save) {
		if (v == vBack) {
			setResult( 200 , new Intent().putExtra("BankList", BankList) );
			finish();
		}else if (v == textvSubmit){
			// Mode 0 means a row is selected, so the top button acts as delete and first shows the
			// password overlay with an emptied field.
			if(mSubmitMode == 0){
				rlPwd.setVisibility( View.VISIBLE );
				etPwd.setText("");
				etPwd.requestFocus();
				shiftKeyBoard();
			}else{
				addBankCardTask();
			}
		}else if ( v == textvPwdSubmitLeft ) {
			hideKeyBoard();
			rlPwd.setVisibility( View.GONE );
		}else if ( v == textvPwdSubmitRight ) {
			// An empty password does nothing; any other text is sent as "loginpwd".
			if(etPwd.getText().toString().length() != 0){
				delBankCardTask();
			}
		}else if ( v == rlPwd ) {
			hideKeyBoard();
			rlPwd.setVisibility( View.GONE );
		}
	}
	
	@Override
	public void initView() {
		vBack = getTopBackView();
		vBack.setOnClickListener( this);

		textvSubmit = (TextView) getTopSubmitView("添加");
		textvSubmit.setOnClickListener(this);

		llBankCard = (LinearLayout) findViewById(R.id.ll_bank_card);
		
		textvPwdSubmitLeft = (TextView) findViewById(R.id.textv_pwd_submit_left);
		textvPwdSubmitLeft.setOnClickListener(this);
		textvPwdSubmitRight = (TextView) findViewById(R.id.textv_pwd_submit_right);
		textvPwdSubmitRight.setOnClickListener(this);
		
		rlPwd = (RelativeLayout) findViewById(R.id.rl_pwd);
		rlPwd.setOnClickListener(this);
		
		llPwd = (LinearLayout) findViewById(R.id.ll_pwd);
		llPwd.setOnTouchListener( new TouchListenerUtil() );

		etPwd = (EditText) findViewById(R.id.et_pwd);
		setTextWatcher( etPwd , false , 16 , false );
		
		mLoading = new Loading(this);
	}

	@Override
	public void initData() {
		// When UserInfo.mAuth is "2" the title speaks of transaction methods, and initBankList
		// raises the add limit from three entries to four.
		if(UserInfo.mAuth.equals("2")){
			setTopTitle("管理交易方式");
		}else{
			setTopTitle("管理银行卡");
		}
		
		BankList = (ArrayList<HashMap<String, String>>) getIntent().getExtras().getSerializable("BankList");
		
		// After recreation the saved list overrides the intent's, so changes made before
		// recreation are kept.
		if(mSavedInstanceState != null){
			BankList = (ArrayList<HashMap<String, String>>) mSavedInstanceState.getSerializable("BankList");
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Rebuilding here redraws the list each time the screen becomes visible again, for example
		// after returning from the add-card screen.
		initBankList();
	}
	
	/**
	 * 创建银行卡列表布局
	 */
	private void initBankList(){
		// The whole list is rebuilt from scratch each call, so selection changes simply call this
		// again instead of updating single views.
		int size = BankList.size();
		
		//清空原有银行卡列表
		llBankCard.removeAllViews();

		for(int i = 0 ; i < size ; i++ ){
			String info;
			// A "支付宝" entry shows the first four characters of its account; other entries show the
			// last four.
			if(BankList.get(i).get("bankName").equals("支付宝")){
				//支付宝支付不显示银行卡
				info = BankList.get(i).get("bankName").concat(" (开头").concat(BankList.get(i).get("bankCard").substring(0, 4)).concat(")");
			}else{
				// For example, bankCard "6222021234567890" with bankName "X" gives "X (尾号7890)".
				info = BankList.get(i).get("bankName").concat(" (尾号").concat(BankList.get(i).get("bankCard").substring(BankList.get(i).get("bankCard").length() - 4, BankList.get(i).get("bankCard").length())).concat(")");
			}

			// A final copy of i, needed because the anonymous click listener cannot capture the
			// changing loop variable.
			final int index = i;
			{//分割线1
				View v = new View(this);
				llBankCard.addView(v);
				v.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
				// Half the pixel size of 1 dp, cast to int, for a hairline divider; the top
				// divider also gets a 9 dp top margin to space rows apart.
				v.getLayoutParams().height = (int)( App.DensityUtil.dip2px(1f) * 0.5 );
				((LinearLayout.LayoutParams) v.getLayoutParams()).setMargins(0, App.DensityUtil.dip2px(9f), 0, 0);
				v.setBackgroundColor( 0xFFcccccc );
			}
			
			// Each row is a FrameLayout so the check mark can be layered over the full-width text.
			FrameLayout fl = new FrameLayout(this);
			llBankCard.addView( fl );
			fl.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
			fl.getLayoutParams().height = App.DensityUtil.dip2px(40f);

			{//银行卡名称
				TextView v = new TextView(this);
				fl.addView(v);
				v.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
				v.getLayoutParams().height = App.DensityUtil.dip2px(40f);
				v.setBackgroundResource(R.drawable.selector_item_radio);
				v.setGravity( Gravity.CENTER_VERTICAL );
				v.setPadding( App.DensityUtil.dip2px(9f) , 0 , 0 , 0 );
				v.setTextSize( 14f );
				v.setTextColor( 0xFF3E3E3E );
				v.setText(info);
				v.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Tapping the selected row clears the selection, and tapping any other row
						// selects it; the redraw then moves the check mark and switches the top
						// button.
						if(mPosition == index){
							mPosition = -1;
						}else{
							mPosition = index;
						}
						initBankList();
					}
				});
			}
			
			if( mPosition == i ){
				ImageView imgv = new ImageView(this);
				fl.addView(imgv);
				imgv.getLayoutParams().width = App.DensityUtil.dip2px(15f);
				imgv.getLayoutParams().height = App.DensityUtil.dip2px(15f);
				// A zero-duration animation positions the 15 dp mark 30 dp in from the list's
				// current width and 12.5 dp down, centring it in the 40 dp row.
				imgv.animate().translationX(llBankCard.getWidth() - App.DensityUtil.dip2px(30f)).translationY( (float)( App.DensityUtil.dip2px( 25f) * 0.5 ) ).setDuration(0).start();
				imgv.setBackgroundResource( R.drawable.choice_press );
			}

			// Runs once per row but depends only on mPosition and size, so every pass sets the
			// same state; with an empty list the loop never runs and the button keeps its previous
			// label and visibility.
			if( mPosition == -1 ){
				mSubmitMode = 1;
				textvSubmit.setText( "添加" );
				textvSubmit.setVisibility(View.GONE);
				
				if(UserInfo.mAuth.equals("2")){
					// Add is shown only below the limit; for example three cards with mAuth "1"
					// hide it, while three cards with mAuth "2" show it.
					if( size < 4 ){
						textvSubmit.setVisibility(View.VISIBLE);
					}
				}else{
					if( size < 3 ){
						textvSubmit.setVisibility(View.VISIBLE);
					}
				}
			}else{
				mSubmitMode = 0;
				textvSubmit.setText( "删除" );
				textvSubmit.setVisibility(View.VISIBLE);
			}
			
			{//分割线2
				View v = new View(this);
				llBankCard.addView(v);
				v.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
				v.getLayoutParams().height = (int)( App.DensityUtil.dip2px(1f) * 0.5 );
				v.setBackgroundColor( 0xFFcccccc );
			}
		}
	}
	
	/*--------------------
	 * 任务处理
	 ---------------------*/
	
	/**
	 * 删除银行卡
	 **/
	private void delBankCardTask( ) {
		final HttpTask task = new HttpTask(this) {
			@Override
			public void onSucceed(Object result) {
				mLoading.hide();
				try {
					// The reply is passed through StringUtil.unicode2string before JSON parsing.
					JSONObject jsonObject = new JSONObject(StringUtil.unicode2string((String) result));
					App.log("删除银行卡信息：" + jsonObject.toString());

					// On code "200" the server's full remaining card list replaces BankList
					// instead of the row being removed locally.
					if (jsonObject.get("code").toString().trim().equals("200")) {
						rlPwd.setVisibility( View.GONE );
					
						ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
						
						for(int i = 0 ; i < jsonObject.getJSONObject("result").getJSONArray("bankInfo").length() ; i++ ){
							HashMap<String, String> map = new HashMap<String, String>();
							map.put("id", jsonObject.getJSONObject("result").getJSONArray("bankInfo").getJSONObject(i).getString("mb_id"));
							map.put("bankCard", jsonObject.getJSONObject("result").getJSONArray("bankInfo").getJSONObject(i).getString("mb_bankcard"));
							map.put("bankName", jsonObject.getJSONObject("result").getJSONArray("bankInfo").getJSONObject(i).getString("mb_bankname"));
							
							list.add(map);
						}
					
						BankList = list;
						// Cleared because indexes change after a delete, and so the top button
						// returns to add mode.
						mPosition = -1;
						initBankList();

						// Deleting the last card closes the screen and returns the empty list.
						if( BankList.size() == 0 ){
							setResult( 200 , new Intent().putExtra("BankList", BankList) );
							finish();
						}
					} else {
						Toast.show(App.getContext(), jsonObject.getString("msg"));
					}
				} catch ( Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onError(int what) {
				mLoading.hide();
				 BankCardEditActivity.this.onError(what);
			}
		};

		JSONObject jsonObject = new JSONObject();
		try {
			// Only reached in mode 0, which initBankList sets only when mPosition is not -1, so
			// the index refers to the selected row.
			jsonObject.put("id", BankList.get(mPosition).get("id"));
			jsonObject.put("loginpwd", etPwd.getText().toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		final JSONObject info = jsonObject;

		// The request is sent from onLine; the other callbacks show the locking loader and hide
		// the keyboard, or hide the loader again.
		new OnLineTask() {
			@Override
			public void onLine() {
				task.toString( API.DelBankcard, App.parameterInfo(info) , null , "POST", "UTF-8" , 0 );
			}

			@Override
			public void onStart() {
				mLoading.showLock();
				hideKeyBoard();
			}

			@Override
			public void onError() {
				mLoading.hide();
			}
			@Override
			public void onOffline() {
				mLoading.hide();
			}
		}.start( this );

	}
	/**
	 * 新增银行卡
	 **/
	private void addBankCardTask( ) {
		// Fetches the user's name, ID card number and the allowed bank names, then opens the
		// add-card screen with them.
		final HttpTask task = new HttpTask(this) {
			@Override
			public void onSucceed(Object result) {
				mLoading.hide();
				try {
					JSONObject jsonObject = new JSONObject(StringUtil.unicode2string((String) result));
					App.log("添加银行卡信息：" + jsonObject.toString());

					if (jsonObject.get("code").toString().trim().equals("200")) {
						// The "banklist" array of strings is copied into a String[] passed as the
						// "Bank" extra.
						int length = jsonObject.getJSONObject("result").getJSONArray("banklist").length();
						String[] Bank = new String[length];
						for( int i = 0 ; i < length ; i++ ){
							Bank[i] = jsonObject.getJSONObject("result").getJSONArray("banklist").getString(i);
						}

						// When mAuth is "2" the merchant add screen is opened and also receives
						// "CompanyName".
						if(UserInfo.mAuth.equals("2")){
							BankCardEditActivity.this.startActivityForResult(new Intent( App.getContext() , MerchantAddBankCardActivity.class)
							.putExtra("Name", jsonObject.getJSONObject("result").getString("ma_uanme"))
							.putExtra("IdCard", jsonObject.getJSONObject("result").getString("ma_idcard"))
							.putExtra("Bank", Bank)
							.putExtra("CompanyName", jsonObject.getJSONObject("result").getString("companyName")), AddBankCardCode );
						}else{
							BankCardEditActivity.this.startActivityForResult(new Intent( App.getContext() , AddBankCardActivity.class)
							.putExtra("Name", jsonObject.getJSONObject("result").getString("ma_uanme"))
							.putExtra("IdCard", jsonObject.getJSONObject("result").getString("ma_idcard"))
							.putExtra("Bank", Bank), AddBankCardCode );
						}
					} else {
						Toast.show(App.getContext(), jsonObject.optString("msg", "获取银行卡信息失败"));
					}
				} catch ( Exception e) {
					e.printStackTrace();
					// Any failure, including a missing key in the reply, ends in the same generic
					// toast.
					Toast.show(App.getContext(), "获取银行卡信息失败");
				}
			}

			@Override
			public void onError(int what) {
				mLoading.hide();
				 BankCardEditActivity.this.onError(what);
			}
		};

		new AuthTask() {
			@Override
			public void onAuth(String Auth,String FrontId,String ContractUrl,String CompanyName) {
				// The request is sent only when Auth is "1" or "2"; any other value hides the
				// loader and shows the auth_audit message.
				if ( Auth.equals( "1" ) || Auth.equals( "2" ) ) {
					// The request body is an empty JSON object passed through App.parameterInfo.
					task.toString( API.AddBankCard, App.parameterInfo(new JSONObject()) , null , "POST", "UTF-8" , 0 );
				}else{
					mLoading.hide();
					Toast.show( App.getContext() ,  BankCardEditActivity.this.getString(R.string.auth_audit) );
				}
			}
			
			@Override
			public void onStart() {
				mLoading.showLock();
			}
			
			@Override
			public void onError() {
				mLoading.hide();
			}
			
			@Override
			public void onOffline() {
				mLoading.hide();
			}
		}.start(this);
	}
}
