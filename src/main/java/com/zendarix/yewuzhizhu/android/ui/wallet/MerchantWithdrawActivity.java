/*
 * Screen for withdrawing the available balance to a bank card. initData reads the card list and
 * the balance ("Money") from the launching Intent, then shows either an empty-state view or the
 * withdrawal form. The amount field's watcher keeps input to two decimals and at most the balance,
 * and initSubmit enables the submit button only once an amount above zero and a card are chosen.
 * Tapping submit opens an overlay for the login password, and confirming posts card id, amount and
 * password through submitTask. Adding, managing and selecting cards happen in child activities
 * whose results are handled in onActivityResult.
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

import view.ScrollView;

/**
 * 提现金
 */
public class MerchantWithdrawActivity extends BaseActivity {

	@Override
	public String getBaseAction() {
		return "MerchantWithdrawActivity";
	}

	private View vBack;

	@Override
	public void onCreate(Bundle savedInstanceState, String action) {
		this.setContentView(R.layout.activity_merchant_withdraw);
	}

	@Override
	public void onDestroy(String action) {
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// The current list is saved because add and edit results replace BankList, and initData
		// prefers this saved copy over the launching Intent's list when the activity is recreated.
		outState.putSerializable("BankList", BankList);
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * 处理添加/管理银行卡及选择提现银行卡的返回结果
	 * 
	 * @param requestCode
	 * @param resultCode
	 * @param data
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Child screens report success with result code 200 rather than RESULT_OK. Both add and
		// edit return the whole updated list under "BankList".
		if ((requestCode == AddBankCardCode || requestCode == EditBankCardCode)
				&& resultCode == 200) {
			BankList = (ArrayList<HashMap<String, String>>) data.getExtras()
					.getSerializable("BankList");
			int size=BankList.size();
			if(size==0){
				vNull.setVisibility(View.VISIBLE);
				scrollView.setVisibility(View.GONE);
				vSubmitTop.setVisibility(View.GONE);
			}else{
				vSubmitTop.setVisibility(View.VISIBLE);
			vNull.setVisibility(View.GONE);
			scrollView.setVisibility(View.VISIBLE);
			// Resetting the label to the placeholder makes initSubmit disable submitting until a
			// card is chosen again, because initSubmit compares against this exact text.
			textvBankInfo.setText("请选择提现卡号");
			// The balance always comes from the launching Intent's "Money" string, parsed with
			// Double.valueOf.
			mMoney=Double.valueOf(this.getIntent()
					.getExtras().getString("Money"));
			textvMoney.setText(Html.fromHtml("可转出余额<font color='red'>"+String.valueOf(mMoney)+"</font>元"));
			initSubmit();
			}
		}
		if (requestCode == SelectBankCardCode && resultCode == 200) {

			// The selection screen returns display text "Info" and id "BankCardId". Replacing the
			// placeholder text is what lets initSubmit enable the button.
			textvBankInfo.setText(data.getExtras().getString("Info"));
			bankCardId = data.getExtras().getString("BankCardId");
		initSubmit();
		}
	}

	@Override
	public void onClick(View view, String action) {
		if (view == vBack) {
			finish();
		} else if (view == vAdd) {//添加银行卡
			addBankCardTask();
		} else if (view == textvWithdrawSubmitLeft) {//关闭提现金额输入
			rlWithdraw.setVisibility(View.GONE);
			hideKeyBoard();
		}else if (view == textvWithdrawSubmitRight) {//提交提现金额
			// An empty password leaves the overlay open and sends nothing.
			if (etPwd.getText().toString().length() != 0) {
				submitTask();
			}
		}else if (view == rlWithdraw) {//关闭提现金额输入
			rlWithdraw.setVisibility(View.GONE);
			hideKeyBoard();
		}else if (view == textvSubmit) {//开启提现金额输入
			rlWithdraw.setVisibility(View.VISIBLE);
			// The amount is shown as a double, so typing "12.5" shows "12.5元" and "12" shows
			// "12.0元".
			textvWithdrawMoney.setText(String.valueOf(mWithdrawMoney)+ "元");
			etPwd.setText("");
			etPwd.requestFocus();
		}else if (view == textvBankInfo) {//选择提现银行卡
			startActivityForResult(new Intent(this,
					MerchantBankCardActivity.class).putExtra("BankList", BankList),
					SelectBankCardCode);
		}else if (view == vSubmitTop) {//管理银行卡
			startActivityForResult(new Intent(this,
					BankCardEditActivity.class).putExtra("BankList", BankList),
					EditBankCardCode);
		}
	}

	private TextView textvSubmit,textvBankInfo,textvMoney,textvWithdrawMoney,textvWithdrawSubmitLeft,textvWithdrawSubmitRight;
	private EditText etPwd,et;
	/**
	 * mMoney is the balance and upper bound for the amount. mWithdrawMoney is the parsed amount
	 * later sent as "money".
	 */
	private double mMoney = 0.00,mWithdrawMoney=0.00;
	private String mStrWithdrawMoney="0.00";
	private RelativeLayout rlWithdraw;
	private LinearLayout llWithdraw;
	private ScrollView scrollView;
	private View vSubmitTop;
	private View vNull,vAdd;
	/**
	 * Cards as string maps, taken from the Intent, saved state or a child screen's result, and
	 * passed on to the select and manage screens.
	 */
	private ArrayList<HashMap<String, String>> BankList;
	/**
	 * 初始化View控件
	 * 
	 * findViewById（）、点击事件、赋值等
	 */
	@Override
	public void initView() {
		setTopTitle("提取现金");

		vBack = getTopBackView();
		vBack.setOnClickListener(this);
	
		vSubmitTop = getTopSubmitTextView("管理");
		vSubmitTop.setOnClickListener(this);
		vNull = findViewById(R.id.ll_null);
		vAdd=findViewById(R.id.textv_add);
		vAdd.setOnClickListener(this);
		scrollView = (ScrollView) findViewById(R.id.scrollView);
		textvBankInfo = (TextView) findViewById(R.id.textv_bank_info);
		textvBankInfo.setOnClickListener(this);//选择银行卡
		textvMoney = (TextView) findViewById(R.id.textv_money);
		textvSubmit = (TextView) findViewById(R.id.textv_submit);
		textvWithdrawMoney= (TextView) findViewById(R.id.textv_withdraw_money);
		
		textvWithdrawSubmitLeft= (TextView) findViewById(R.id.textv_withdraw_submit_left);
		textvWithdrawSubmitLeft.setOnClickListener(this);
		
		textvWithdrawSubmitRight= (TextView) findViewById(R.id.textv_withdraw_submit_right);
		textvWithdrawSubmitRight.setOnClickListener(this);
		
		rlWithdraw = (RelativeLayout) findViewById(R.id.rl_withdraw);
		rlWithdraw.setOnClickListener(this);
		llWithdraw = (LinearLayout) findViewById(R.id.ll_withdraw);
		llWithdraw.setOnTouchListener(new TouchListenerUtil());
		etPwd = (EditText) findViewById(R.id.et_pwd);
		this.setTextWatcher(etPwd, false, 16,false);
		et=(EditText) findViewById(R.id.et);
		this.setTextWatcher(et, false, 13,false,new OnTextChangedListener() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				String str=s.toString();
				int leng=str.length();
				if(str.length()>0){
				try {
				// 最多保留两位小数
				if(leng>3&&str.charAt(leng-4)=='.'){

					// The character four places from the end is a dot only when there are three
					// decimals, so the last digit is dropped: "12.345" becomes "12.34" and parses
					// to 12.34. setText runs this watcher again with "12.34", which then takes the
					// plain parse branch.
					mStrWithdrawMoney=str.substring(0, leng-1);
					et.setText(mStrWithdrawMoney);
					et.setSelection(start);
					mWithdrawMoney=Double.valueOf(mStrWithdrawMoney);
				}else{
					// Text that is not a number, such as ".", throws here and the catch sets the
					// amount to 0.
					mWithdrawMoney=Double.valueOf(str);
				}
				} catch (NumberFormatException e) {
					mWithdrawMoney=0;
				}
				}else{
					mWithdrawMoney=0;
					mStrWithdrawMoney="0.00";
				}
				// 提现金额不能超过可转出余额
				if(mWithdrawMoney>mMoney){
					// An amount above the balance is replaced by the balance: with mMoney 100.0,
					// typing "150" turns the field into "100.0". The re-entered watcher then finds
					// the amount equal to the balance, so it does not replace it again.
					mWithdrawMoney=mMoney;
					mStrWithdrawMoney=String.valueOf(mWithdrawMoney);
					et.setText(mStrWithdrawMoney);
					et.setSelection(mStrWithdrawMoney.length());
				}
				// Every edit re-checks whether submitting is allowed.
				initSubmit();
			}
		});
		
		clickHideKeyBoard();
		mLoading = new Loading(this);
	}

	/**
	 * 初始化方法，用于获取Intent传值
	 */
	@Override
	public void initData() {
		BankList = (ArrayList<HashMap<String, String>>) this.getIntent()
				.getExtras().getSerializable("BankList");
		if (null != mSavedInstanceState) {
			BankList = (ArrayList<HashMap<String, String>>) mSavedInstanceState
					.getSerializable("BankList");
		}
		// With no cards, only the empty-state view with its add button shows, and the manage
		// button is hidden.
		int size=BankList.size();
		if(size==0){
			vNull.setVisibility(View.VISIBLE);
			scrollView.setVisibility(View.GONE);
			vSubmitTop.setVisibility(View.GONE);
		}else{
			vSubmitTop.setVisibility(View.VISIBLE);
		vNull.setVisibility(View.GONE);
		scrollView.setVisibility(View.VISIBLE);
		textvBankInfo.setText("请选择提现卡号");
		mMoney=Double.valueOf(this.getIntent()
				.getExtras().getString("Money"));
		textvMoney.setText(Html.fromHtml("可转出余额<font color='red'>"+String.valueOf(mMoney)+"</font>元"));
		initSubmit();
		}
	}

	private String bankCardId;
	/**
	 * 已填写金额并已选择银行卡时才允许提交
	 */
	private void initSubmit() {
			// A card counts as chosen when the label no longer shows the placeholder. Enabling
			// restores full opacity and attaches the click handler, while disabling dims the
			// button to half opacity.
			if (mWithdrawMoney>0&&!textvBankInfo.getText().toString().equals("请选择提现卡号")) {
				textvSubmit.animate().alpha(1.0f).setDuration(0).start();
				textvSubmit.setOnClickListener(this);
				textvSubmit.setOnTouchListener(null);
			} else {
				textvSubmit.animate().alpha(0.5f).setDuration(0).start();
				textvSubmit.setOnTouchListener(new TouchListenerUtil());
			}
		
	}
	/**
	 * Request codes telling the three child screens apart in onActivityResult.
	 */
	private int AddBankCardCode=1800,EditBankCardCode=1801,SelectBankCardCode=1802;	
	/**
	 * 判断用户是否需要认证并添加银行卡
	 */
	private void addBankCardTask() {
		HttpTask task = new HttpTask(this) {

			@Override
			public void onSucceed(Object result) {
				mLoading.hide();
				try {
					// The body is passed through unicode2string before JSON parsing. Any parse or
					// missing-key failure lands in the catch and shows a generic failure toast.
					JSONObject rs = new JSONObject(
							StringUtil.unicode2string((String) result));
					App.log("添加银行卡信息："+rs.toString());
					String code = rs.get("code").toString().trim();
					if (code.equals("200")) {
						// The "banklist" entries are copied into a String array so they can be
						// passed as an extra to the add-card screen.
						int size=rs.getJSONObject("result").getJSONArray("banklist").length();
						String [] bank=new String[size];
						for(int i=0;i<size;i++){
							bank[i]=rs.getJSONObject("result").getJSONArray("banklist").getString(i);
						}
						// mAuth "2" opens the merchant add screen, which also receives the company
						// name. Any other value opens the personal screen without it.
						if(UserInfo.mAuth.equals("2")){//商户认证
							startActivityForResult(
									new Intent(App.getContext(),
											MerchantAddBankCardActivity.class)
											.putExtra("Name",rs.getJSONObject("result").getString("ma_uanme"))
											.putExtra("IdCard", rs.getJSONObject("result").getString("ma_idcard"))
											.putExtra("Bank", bank)
											.putExtra("CompanyName",rs.getJSONObject("result").getString("companyName")),
											AddBankCardCode);
						}else{//个人认证
							startActivityForResult(
									new Intent(App.getContext(),
											AddBankCardActivity.class)
									.putExtra("Name",rs.getJSONObject("result").getString("ma_uanme"))
									.putExtra("IdCard", rs.getJSONObject("result").getString("ma_idcard"))
									.putExtra("Bank", bank),AddBankCardCode);
						}
							
					} else {
						Toast.show(App.getContext(), rs.optString("msg", "获取银行卡信息失败"));
					}
				} catch (Exception e) {
					e.printStackTrace();
					Toast.show(App.getContext(), "获取银行卡信息失败");
				}
			}

			@Override
			public void onError(int error) {
				mLoading.hide();
				MerchantWithdrawActivity.this.onError(error);
			}

		};
		// The auth check runs first and shows a locking loader. The add-card request is sent only
		// when auth is "2". Otherwise, like the error and offline paths, it hides the loader, and
		// it also shows the auth_audit message.
		new AuthTask() {

			@Override
			public void onAuth(String auth, String up, String group,
					String groupAdmin) {
				if (auth.equals("2")) {// 商户认证
					task.toString(API.AddBankCard,
							App.parameterInfo(new JSONObject()), null, "POST",
							"UTF-8", 0);

				} else {
					mLoading.hide();
					Toast.show(App.getContext(), getString(R.string.auth_audit));
				}
			}

			@Override
			public void onStart() {
				mLoading.showLock();

			}

			public void onError() {
				mLoading.hide();
			}

			public void onOffline() {
				mLoading.hide();
			}
		}.start(this);

	}

	/**
	 * 提交
	 */
	private void submitTask() {
		HttpTask task = new HttpTask(this) {
			@Override
			public void onSucceed(Object result) {
				mLoading.hide();
				try {
					JSONObject rs = new JSONObject(
							StringUtil.unicode2string((String) result));
					App.log("提现信息："+rs.toString());
					String code = rs.get("code").toString().trim();
					// On code "200" the screen returns result 200 with an empty Intent and closes.
					// Otherwise the server's "msg" is shown and the overlay stays open.
					if (code.equals("200")) {

						Intent i = new Intent();
						setResult(200, i);
						finish();
					} else {
						Toast.show(App.getContext(), rs.getString("msg"));
					}

				} catch (Exception e) {
					e.printStackTrace();
					// The request may have gone through even though its reply could not be parsed,
					// so the message asks the user to check the balance instead of reporting
					// failure.
					Toast.show(App.getContext(), "提现结果未知，请查看余额后再试");
				}
			}

			@Override
			public void onError(int error) {
				mLoading.hide();
				MerchantWithdrawActivity.this.onError(error);
			}

		};
		// The body is built before the connectivity check. A JSONException is only printed, and
		// the request is still sent with whatever fields were added.
		JSONObject info = new JSONObject();
		try {
			info.put("bankid", bankCardId);
			info.put("money", mWithdrawMoney);
			info.put("loginpwd", etPwd.getText().toString());
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		// The request is sent only from onLine. Start shows the locking loader, and the offline
		// and error paths hide it.
		new OnLineTask() {

			@Override
			public void onLine() {
				task.toString(API.BankSubmitCash, App.parameterInfo(info), null,
						"POST", "utf-8", 0);
			}

			@Override
			public void onOffline() {
				mLoading.hide();
			}

			@Override
			public void onStart() {
				mLoading.showLock();
			}
			public void onError() {
				mLoading.hide();
			}
		}.start(this);
	}




}
