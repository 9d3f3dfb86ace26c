/*
 * A form screen for adding a payout account of one of four types: types 1 and 2 take a bank card
 * number, types 3 and 4 take an account number typed into the alipay field. The holder's name, ID
 * card and the bank name list come from the launching Intent extras. Three pop-up menus (bank,
 * district, account type) write their choices into the m* fields, and each choice or text edit
 * calls initSubmit to decide whether the submit button is active. On submit, saveBankCardTask
 * posts the form to API.SaveBankcardInfo; on code "200" it hands the server's account list back to
 * the caller and finishes.
 */
package com.zendarix.yewuzhizhu.android.ui.wallet;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zendarix.yewuzhizhu.android.API;
import com.zendarix.yewuzhizhu.android.App;
import com.zendarix.yewuzhizhu.android.R;
import com.zendarix.yewuzhizhu.android.config.BankCardTypeInfo;
import com.zendarix.yewuzhizhu.android.config.UserInfo;
import com.zendarix.yewuzhizhu.android.ui.BaseActivity;
import com.zendarix.yewuzhizhu.android.ui.menu.SelectBankCardTypeMenu;
import com.zendarix.yewuzhizhu.android.ui.menu.SelectDistrictMenu;
import com.zendarix.yewuzhizhu.android.ui.menu.SelectMenu;
import com.zendarix.yewuzhizhu.android.util.Loading;
import com.zendarix.yewuzhizhu.android.util.Toast;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import task.HttpTask;

import util.StringUtil;
import util.TouchListenerUtil;

public class MerchantAddBankCardActivity extends BaseActivity {
	private View vBack, vBankCity, vBankName, vBankType;
	private EditText etName, etIdCard, etBankCard, etAlipayNum;//账号
	private LinearLayout ll_card, ll_id_card, ll_alipay_num;
	private TextView textvBankCity, textvBankName, textvNameOrCompany, textvType, textvSubmit;
	private SelectMenu mSelectBankMenu;
	private SelectBankCardTypeMenu mSelectBankTypeMenu;
	private SelectDistrictMenu mSelectDistrictMenu;
	/**
	 * Index in the "Bank" extras array, as a string, of the chosen bank; both bank fields stay
	 * empty until the bank menu reports a choice.
	 */
	private String mBankId = "";
	private String mBankName = "";
	/**
	 * The type id picks which input rows initTypeView shows and which checks initSubmit applies;
	 * it starts at "1" with its matching display name.
	 */
	private String mBankTypeId = "1";
	private String mBankTypeName = "法人银行账号";
	/**
	 * Sentinel defaults: "全国" in mProvince means no district was picked, which keeps submit
	 * disabled for types 1 and 2; "全省" in mCity means only a province was picked, and the province
	 * is then shown and sent as the city.
	 */
	private String mProvince = "全国";
	private String mCity = "全省";
	private String mDistrict = "全市";
	@Override
	public String getBaseAction() {
		return "MerchantAddBankCardActivity";
	}
	
	@Override
	public void onBackPressed() {
		// Back closes the first open menu in the order district, bank, type, and only leaves the
		// screen when none is showing.
		if (mSelectDistrictMenu != null && mSelectDistrictMenu.isShow()) {
			mSelectDistrictMenu.hide();
			return;
		}
		if (mSelectBankMenu != null && mSelectBankMenu.isShow()) {
			mSelectBankMenu.hide();
			return;
		}
		if (mSelectBankTypeMenu != null && mSelectBankTypeMenu.isShow()) {
			mSelectBankTypeMenu.hide();
			return;
		}
		super.onBackPressed();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState, String tag) {
		setContentView(R.layout.activity_merchant_add_card);
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Only the menu choices are stored; the keys must match the getString calls in initData,
		// which restores them.
		outState.putString("mBankId", mBankId);
		outState.putString("mBankName", mBankName);
		outState.putString("mBankTypeId", mBankTypeId);
		outState.putString("mBankTypeName", mBankTypeName);
		outState.putString("mProvince", mProvince);
		outState.putString("mCity", mCity);
		outState.putString("mDistrict", mDistrict);
		super.onSaveInstanceState(outState);
	}
	
	@Override
	public void onDestroy(String tag) {
		
	}
	
	@Override
	public void onClick(View view, String tag) {
		// Every click first hides all menus, so at most one menu is open after a click that opens
		// one.
		if (mSelectDistrictMenu != null) {
			mSelectDistrictMenu.hide();
		}
		if (mSelectBankMenu != null) {
			mSelectBankMenu.hide();
		}
		if (mSelectBankTypeMenu != null) {
			mSelectBankTypeMenu.hide();
		}
		if (view == vBack) {
			finish();
		}else if (mSelectBankMenu != null && view == vBankName) {
			hideKeyBoard();
			mSelectBankMenu.show(mBankId, mBankName);
		}else if (mSelectDistrictMenu != null && view == vBankCity) {
			hideKeyBoard();
			mSelectDistrictMenu.show(mProvince, mCity, mDistrict);
		}else if (mSelectBankTypeMenu != null && view == vBankType) {
			hideKeyBoard();
			mSelectBankTypeMenu.show(mBankTypeId, mBankTypeName);
		}else if (view == textvSubmit) {
			saveBankCardTask();
		}
	}
	
	@Override
	public void initView() {
		vBack = getTopBackView();
		vBack.setOnClickListener(this);
		vBankCity = findViewById(R.id.ll_bank_city);
		vBankCity.setOnClickListener(this);
		vBankName = findViewById(R.id.ll_bank_name);
		vBankName.setOnClickListener(this);
		vBankType = findViewById(R.id.ll_bank_type);
		vBankType.setOnClickListener(this);
		ll_card = (LinearLayout) findViewById(R.id.ll_card);
		ll_id_card = (LinearLayout) findViewById(R.id.ll_id_card);
		ll_alipay_num = (LinearLayout) findViewById(R.id.ll_alipay_num);
		etName = (EditText) findViewById(R.id.et_name);
		etIdCard = (EditText) findViewById(R.id.et_id_card);
		// Each edit in the ID card, bank card and account fields re-runs initSubmit so the button
		// state follows the text.
		setTextWatcher(etIdCard, false, 18, false, new OnTextChangedListener() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				initSubmit();
			}
		});
		etBankCard = (EditText) findViewById(R.id.et_bank_card);
		setTextWatcher(etBankCard, false, 19, false, new OnTextChangedListener() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				initSubmit();
			}
		});
		etAlipayNum = (EditText) findViewById(R.id.et_alipay_num);
		setTextWatcher(etAlipayNum, false, 30, false, new OnTextChangedListener() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				initSubmit();
			}
		});
		textvNameOrCompany = (TextView) findViewById(R.id.textv_name_or_company);
		textvBankCity = (TextView) findViewById(R.id.textv_bank_city);
		textvBankName = (TextView) findViewById(R.id.textv_bank_name);
		textvSubmit = (TextView) findViewById(R.id.textv_submit);
		textvType = (TextView) findViewById(R.id.textv_type);
		textvType.setText(mBankTypeName);
		// On a district choice the label shows the province alone when the city is "全省", otherwise
		// "province - city"; the district is stored but not displayed.
		mSelectDistrictMenu = new SelectDistrictMenu(this, false, true) {
			@Override
			public void onSelect(String province, String city, String district) {
				mProvince = province;
				mCity = city;
				mDistrict = district;
				if (mCity.equals("全省")) {
					textvBankCity.setText(mProvince);
				}else {
					textvBankCity.setText(mProvince.concat(" - ").concat(mCity));
				}
				initSubmit();
			}
			@Override
			public void onHide(boolean refresh) {
				
			}
		};
		// The type menu gets a new list holding the same maps as BankCardTypeInfo.mBankCardType;
		// if read() fails the menu is never created and the type stays at its default.
		if (BankCardTypeInfo.read()) {
			ArrayList<HashMap<String, String>> arrayList = new ArrayList<>();
			for (HashMap<String, String> mapTemp : BankCardTypeInfo.mBankCardType) {
				arrayList.add(mapTemp);
			}
			mSelectBankTypeMenu = new SelectBankCardTypeMenu(MerchantAddBankCardActivity.this, arrayList, "选择交易类型") {
				@Override
				public void onSelect(String id, String name) {
					mBankTypeId = id;
					mBankTypeName = name;
					textvType.setText(mBankTypeName);
					// Changing the type swaps the visible rows and refills the name before the
					// submit check runs with the new rules.
					initTypeView(mBankTypeId);
					initSubmit();
				}
				@Override
				public void onHide() {
					
				}
			};
		}
		mLoading = new Loading(this);
		clickHideKeyBoard();
	}
	// 根据类型判断视图隐藏展示
	private void initTypeView(String type) {
		switch (type) {
		case "1":// 法人
			etName.setText(getIntent().getExtras().getString("Name"));
			textvNameOrCompany.setText("法人姓名");
			ll_card.setVisibility(View.VISIBLE);
			ll_id_card.setVisibility(View.VISIBLE);
			ll_alipay_num.setVisibility(View.GONE);
			break;
		case "2":// 对公
			etName.setText(getIntent().getExtras().getString("CompanyName"));
			textvNameOrCompany.setText("公司名称");
			ll_card.setVisibility(View.VISIBLE);
			ll_id_card.setVisibility(View.GONE);
			ll_alipay_num.setVisibility(View.GONE);
			break;
		case "3": // 支付宝
			etName.setText(getIntent().getExtras().getString("CompanyName"));
			textvNameOrCompany.setText("公司名称");
			ll_card.setVisibility(View.GONE);
			ll_id_card.setVisibility(View.GONE);
			ll_alipay_num.setVisibility(View.VISIBLE);
			break;
		case "4":
			etName.setText(getIntent().getExtras().getString("Name"));
			textvNameOrCompany.setText("法人姓名");
			ll_card.setVisibility(View.GONE);
			ll_id_card.setVisibility(View.VISIBLE);
			ll_alipay_num.setVisibility(View.VISIBLE);
			break;

		default:
			break;
		}
	}
	
	@Override
	public void initData() {
		setTopTitle("添加银行卡");
		// The "IdCard" and "Bank" extras must be present, since length() on the missing string or
		// array would throw.
		String idCard = getIntent().getExtras().getString("IdCard");
		// Runs once with the default type so the rows and name match before any restore, and again
		// below if a saved type is restored.
		initTypeView(mBankTypeId);
		etIdCard.setText(idCard);
		if (idCard.length() > 0) {
			// 此时身份证为不可更改
			etIdCard.setEnabled(false);
		}else {
			etIdCard.setEnabled(true);	
		}
		// The name is always read-only, as it only ever comes from the extras.
		etName.setEnabled(false);
		UserInfo.read();
		// Unless UserInfo.mAuth is "2" the ID card stays locked even when empty, so it is editable
		// only when mAuth is "2" and no ID card was passed in.
		if (!UserInfo.mAuth.equals("2")) {
			etIdCard.setEnabled(false);
		}
		// Bank names become menu entries whose id is their array index, e.g. {"A","B"} gives ids
		// "0" and "1"; the request later sends the name, not the id.
		String[] bank = getIntent().getExtras().getStringArray("Bank");
		ArrayList<HashMap<String, String>> list = new ArrayList<>();
		int length = bank.length;
		for (int i = 0; i < length; i++) {
			HashMap<String, String> map = new HashMap<>();
			map.put("id", String.valueOf(i));
			map.put("name", bank[i]);
			list.add(map);
		}
		mSelectBankMenu = new SelectMenu(this, list, "选择银行", false) {
			@Override
			public void onSelect(String id, String name) {
				mBankId = id;
				mBankName = name;
				textvBankName.setText(mBankName);
				initSubmit();
			}
		};
		// Restored choices replace the defaults; the bank and district labels are only set when a
		// real choice was saved.
		if (mSavedInstanceState != null) {
			mBankId = mSavedInstanceState.getString("mBankId");
			mBankName = mSavedInstanceState.getString("mBankName");
			mBankTypeId = mSavedInstanceState.getString("mBankTypeId");
			mBankTypeName = mSavedInstanceState.getString("mBankTypeName");
			mProvince = mSavedInstanceState.getString("mProvince");
			mCity = mSavedInstanceState.getString("mCity");
			mDistrict = mSavedInstanceState.getString("mDistrict");
			textvType.setText(mBankTypeName);
			initTypeView(mBankTypeId);
			if (mBankName.length() > 0) {
				textvBankName.setText(mBankName);
			}
			if (!mProvince.equals("全国")) {
				textvBankCity.setText(mCity.equals("全省") ? mProvince : mProvince.concat(" - ").concat(mCity));
			}
		}
		// Runs last so the button state reflects the restored choices as well as the prefilled
		// text.
		initSubmit();
	}
	
	/**
	 * Enabled means full alpha, this activity as click listener and no touch listener; disabled
	 * means half alpha and a TouchListenerUtil. Type 1 needs name, ID, card of at least 16 chars,
	 * a province and a bank; type 2 the same without ID; type 3 name and account; type 4 name,
	 * account and ID. A type 2 form with a 15-digit card stays dimmed; an unknown type leaves the
	 * button as it is.
	 */
	private void initSubmit() {
		switch (mBankTypeId) {
		case "1":
			if (etName.getText().length() > 0 &&
					etIdCard.getText().length() > 0 &&
					etBankCard.getText().length() >= 16 &&
					!mProvince.equals("全国") &&
					mBankName.length() > 0) {
				textvSubmit.animate().alpha(1f).setDuration(0).start();
				textvSubmit.setOnClickListener(this);
				textvSubmit.setOnTouchListener(null);
			}else {
				textvSubmit.animate().alpha(0.5f).setDuration(0).start();
				textvSubmit.setOnTouchListener(new TouchListenerUtil());
			}
			break;
		case "2":
			if (etName.getText().length() > 0 &&
					etBankCard.getText().length() >= 16 &&
					!mProvince.equals("全国") &&
					mBankName.length() > 0) {
				textvSubmit.animate().alpha(1f).setDuration(0).start();
				textvSubmit.setOnClickListener(this);
				textvSubmit.setOnTouchListener(null);
			}else {
				textvSubmit.animate().alpha(0.5f).setDuration(0).start();
				textvSubmit.setOnTouchListener(new TouchListenerUtil());
			}
			break;
		case "3": // 支付宝
			if (etName.getText().length() > 0 &&
					etAlipayNum.getText().length() > 0) {
				textvSubmit.animate().alpha(1f).setDuration(0).start();
				textvSubmit.setOnClickListener(this);
				textvSubmit.setOnTouchListener(null);
			}else {
				textvSubmit.animate().alpha(0.5f).setDuration(0).start();
				textvSubmit.setOnTouchListener(new TouchListenerUtil());
			}
			break;
		case "4":
			if (etName.getText().length() > 0 &&
					etAlipayNum.getText().length() > 0 &&
					etIdCard.getText().length() > 0) {
				textvSubmit.animate().alpha(1f).setDuration(0).start();
				textvSubmit.setOnClickListener(this);
				textvSubmit.setOnTouchListener(null);
			}else {
				textvSubmit.animate().alpha(0.5f).setDuration(0).start();
				textvSubmit.setOnTouchListener(new TouchListenerUtil());
			}
			break;

		default:
			break;
		}
	}
	
	private void saveBankCardTask() {
		// The lock is shown before the request starts, and each callback hides it first.
		mLoading.showLock();
		HttpTask task = new HttpTask(this) {
			@Override
			public void onSucceed(Object obj) {
				mLoading.hide();
				try {
					// The reply is passed through unicode2string before parsing; any parse or
					// field error is only printed, leaving the screen open with the lock hidden.
					JSONObject json = new JSONObject(StringUtil.unicode2string((String) obj));
					App.log("保存银行卡信息：".concat(json.toString()));
					// The code is compared as trimmed text, so both a numeric 200 and the string
					// "200" count as success.
					if (json.get("code").toString().trim().equals("200")) {
						// 保存成功
						ArrayList<HashMap<String, String>> bankList = new ArrayList<>();
						// Server fields mb_id, mb_bankcard and mb_bankname are renamed to id,
						// bankCard and bankName, the keys MerchantBankCardActivity reads.
						for (int i = 0; i < json.getJSONArray("result").length(); i++) {
							HashMap<String, String> map = new HashMap<>(); 
							map.put("id", json.getJSONArray("result").getJSONObject(i).getString("mb_id"));
							map.put("bankCard", json.getJSONArray("result").getJSONObject(i).getString("mb_bankcard"));
							map.put("bankName", json.getJSONArray("result").getJSONObject(i).getString("mb_bankname"));
							bankList.add(map);
						}
						// The caller receives result code 200 with the new list under "BankList";
						// any other code shows the server's "msg" and keeps the form.
						setResult(200, new Intent().putExtra("BankList", bankList));
						finish();
					}else {
						// 失败
						Toast.show(App.getContext(), json.get("msg").toString());
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onError(int code) {
				mLoading.hide();
				MerchantAddBankCardActivity.this.onError(code);
			}
		};
		// type, uname and idcard are always sent, even when the ID row is hidden; bandcard carries
		// the card number for types 1 and 2 and the account for 3 and 4.
		JSONObject json = new JSONObject();
		try {
			json.put("type", mBankTypeId);
			json.put("uname", etName.getText().toString());
			json.put("idcard", etIdCard.getText().toString());
			if (mBankTypeId.equals("1") || mBankTypeId.equals("2")) {
				json.put("bandcard", etBankCard.getText().toString());
			}else if(mBankTypeId.equals("3") || mBankTypeId.equals("4")){
				json.put("bandcard", etAlipayNum.getText().toString());
			}
			// For types 3 and 4 no bank is required, so name and province may go out empty and
			// "全国"; the district is never sent.
			json.put("name", mBankName);
			json.put("province", mProvince);
			// With province "P" and city "全省", "P" is sent as the city.
			if (mCity.equals("全省")) {
				json.put("city", mProvince);
			}else {
				json.put("city", mCity);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		App.log(json.toString());
		task.toString(API.SaveBankcardInfo, App.parameterInfo(json), null, "POST", "UTF-8", 0);
	}
}
