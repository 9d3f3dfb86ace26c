/*
 * Runs the cash-withdrawal screen. The launching Intent supplies the bank text, the available
 * balance and the bank card id. The amount field is capped at that balance, and the submit button
 * is enabled only while the amount is above zero. Pressing submit opens an overlay that shows the
 * amount and asks for the login password. Confirming posts the card id, amount and password to the
 * server. On a "200" code the screen returns result code 200 to its caller and closes; any other
 * outcome leaves it open with a toast.
 */
package com.zendarix.yewuzhizhu.android.ui.wallet;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zendarix.yewuzhizhu.android.API;
import com.zendarix.yewuzhizhu.android.App;
import com.zendarix.yewuzhizhu.android.R;
import com.zendarix.yewuzhizhu.android.ui.BaseActivity;
import com.zendarix.yewuzhizhu.android.util.Loading;
import com.zendarix.yewuzhizhu.android.util.OnLineTask;
import com.zendarix.yewuzhizhu.android.util.Toast;

import org.json.JSONException;
import org.json.JSONObject;

import task.HttpTask;

import util.StringUtil;
import util.TouchListenerUtil;

public class WalletWithdrawActivity extends BaseActivity {

	private View vBack;
	private TextView textvBankInfo;
	private TextView textvMoney;
	private TextView textvSubmit;
	private TextView textvWithdrawMoney;
	private TextView textvWithdrawSubmitLeft;
	private TextView textvWithdrawSubmitRight;
	private EditText etPwd;
	private EditText et;
	private RelativeLayout rlWithdraw;
	private LinearLayout llWithdraw;
	
	/** 可转出余额 */
	private double mMoney = 0.00;
	/** 提取金额 */
	private double mWithdrawMoney = 0.00;
	/** 提取金额 */
	private String mStrWithdrawMoney = "0.00";
	
	@Override
	public String getBaseAction() {
		return "WalletWithdrawActivity";
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState, String Tag) {
		setContentView(R.layout.activity_wallet_withdraw);
	}
	
	@Override
	public void onDestroy(String Tag) {
	}
	
	@Override
	public void onClick(View v, String Tag) {
		// Both the cancel button and a tap on the backdrop close the overlay and hide the
		// keyboard; the amount already typed is kept.
		if(v == vBack){
			finish();
		}else if(v == textvWithdrawSubmitLeft){
			rlWithdraw.setVisibility(View.GONE);
			hideKeyBoard();
		}else if(v == textvWithdrawSubmitRight){
			// An empty password does nothing, so the overlay stays open until something is typed.
			if(etPwd.getText().toString().length() != 0){
				submitTask();
			}
		}else if(v == rlWithdraw){
			rlWithdraw.setVisibility(View.GONE);
			hideKeyBoard();
		}else if(v == textvSubmit){
			// The password field is cleared each time so an earlier entry is never resent.
			// String.valueOf on a double prints 12.5 as "12.5元", not "12.50元".
			rlWithdraw.setVisibility(View.VISIBLE);
			textvWithdrawMoney.setText(String.valueOf(mWithdrawMoney) + "元");
			etPwd.setText("");
			etPwd.requestFocus();
		}
	}
	
	@Override
	public void initView() {
		vBack = getTopBackView();
		vBack.setOnClickListener(this);
		textvBankInfo = (TextView) findViewById(R.id.textv_bank_info);
		textvMoney = (TextView) findViewById(R.id.textv_money);
		textvSubmit = (TextView) findViewById(R.id.textv_submit);
		textvWithdrawMoney = (TextView) findViewById(R.id.textv_withdraw_money);
		textvWithdrawSubmitLeft = (TextView) findViewById(R.id.textv_withdraw_submit_left);
		textvWithdrawSubmitLeft.setOnClickListener(this);
		textvWithdrawSubmitRight = (TextView) findViewById(R.id.textv_withdraw_submit_right);
		textvWithdrawSubmitRight.setOnClickListener(this);
		rlWithdraw = (RelativeLayout) findViewById(R.id.rl_withdraw);
		rlWithdraw.setOnClickListener(this);
		llWithdraw = (LinearLayout) findViewById(R.id.ll_withdraw);
		llWithdraw.setOnTouchListener(new TouchListenerUtil());
		etPwd = (EditText) findViewById(R.id.et_pwd);
		setTextWatcher(etPwd, false, 16, false);
		et = (EditText) findViewById(R.id.et);
		// Parses the amount on every edit into mWithdrawMoney, keeps at most two decimals, clamps
		// to the balance, then refreshes the submit button's enabled look.
		setTextWatcher(et, false, 13, false, new OnTextChangedListener() {
			@Override
			public void onTextChanged(CharSequence s, int start, int lengthBefore, int lengthAfter) {
				String str = s.toString();
				int strLength = str.length();
				if(str.length() > 0){
					// A '.' four characters from the end means three decimals were typed. For
					// example, "12.345" (length 6, '.' at index 2) is cut to "12.34".
					if (strLength > 3 && str.charAt(strLength - 4) == '.') {
						mStrWithdrawMoney = str.substring(0, strLength - 1);
						et.setText(mStrWithdrawMoney);
						et.setSelection(start);
						mWithdrawMoney = Double.valueOf(mStrWithdrawMoney);
					}else{
						// A lone "." is treated as 0 rather than passed to Double.valueOf.
						mWithdrawMoney = str.equals(".") ? 0 : Double.valueOf(str);
					}
				}else{
					// Clearing the field resets the amount to zero, which disables the submit
					// button.
					mWithdrawMoney = 0;
					mStrWithdrawMoney = "0.00";
				}
				// Amounts over the balance are replaced by the balance itself. With 100.0
				// available, typing "150" rewrites the field to "100.0" with the cursor at the
				// end.
				if(mWithdrawMoney > mMoney){
					mWithdrawMoney = mMoney;
					mStrWithdrawMoney = String.valueOf(mWithdrawMoney);
					et.setText(mStrWithdrawMoney);
					et.setSelection(mStrWithdrawMoney.length());
				}
				initSubmit();
			}
		});
		clickHideKeyBoard();
		mLoading = new Loading(this);
	}

	@Override
	public void initData() {
		setTopTitle("提取现金");
		// The Intent must carry string extras "Info" and "Money". "Money" must parse as a double,
		// otherwise Double.valueOf throws here.
		textvBankInfo.setText(getIntent().getExtras().getString("Info"));
		mMoney = Double.valueOf(getIntent().getExtras().getString("Money"));
		textvMoney.setText(Html.fromHtml("可转出余额<font color='red'>" + String.valueOf(mMoney) + "</font>元"));
		// mWithdrawMoney is still 0 at this point, so the submit button starts dimmed.
		initSubmit();
	}

	private void initSubmit(){
		// Enabled state is shown through alpha, not setEnabled. Full opacity plus this activity's
		// click handler means active, half opacity plus a TouchListenerUtil means inactive.
		if(mWithdrawMoney > 0){
			textvSubmit.animate().alpha(1).setDuration(0).start();
			textvSubmit.setOnClickListener(this);
			// Removes the TouchListenerUtil that the inactive branch attached.
			textvSubmit.setOnTouchListener(null);
		}else{
			textvSubmit.animate().alpha(0.5f).setDuration(0).start();
			textvSubmit.setOnTouchListener(new TouchListenerUtil());
		}
	}
	
	private void submitTask(){
		final HttpTask task = new HttpTask(this){
			@Override
			public void onSucceed(Object obj) {
				// The loading lock is released first, so it comes down whatever the response
				// holds.
				mLoading.hide();
				try {
					JSONObject jo;
					jo = new JSONObject(StringUtil.unicode2string((String) obj));
					App.log("提现信息：" + jo.toString());
					// The code is compared as trimmed text, so a numeric 200 and a string "200"
					// both count as success.
					if(jo.get("code").toString().trim().equals("200")){
						Intent intent = new Intent();
						WalletWithdrawActivity.this.setResult(200, intent);
						WalletWithdrawActivity.this.finish();
					}else{
						Toast.show(App.getContext(),jo.getString("msg"));
					}
				} catch (Exception e) {
					e.printStackTrace();
					Toast.show(App.getContext(), "提现结果未知，请稍后查看余额");
				}
			}

			@Override
			public void onError(int result) {
				mLoading.hide();
				// Transport failures go to the activity's shared onError with the result code from
				// HttpTask.
				WalletWithdrawActivity.this.onError(result);
			}
		};
		final JSONObject jo = new JSONObject();
		try {
			jo.put("bankid", getIntent().getExtras().getString("BankCardId"));
			// Sends the amount already clamped to the balance by the text watcher. The card id
			// comes from the "BankCardId" extra.
			jo.put("money", mWithdrawMoney);
			jo.put("loginpwd", etPwd.getText().toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// onStart locks the screen with the loading view before the request runs; the offline and
		// error paths both unlock it again.
		new OnLineTask(){// 开始联网任务
			@Override
			public void onLine() {
				task.toString(API.BankSubmitCash, App.parameterInfo(jo),null,"POST","utf-8", 0);
			}
			@Override
			public void onOffline() {
				mLoading.hide();
			}
			@Override
			public void onStart() {
				mLoading.showLock();
			}
			@Override
			public void onError() {
				mLoading.hide();
			}
		}.start(this);
	}

}
