/*
 * Lists the payout accounts passed in as the "BankList" extra, using the id, bankCard and bankName
 * keys that MerchantAddBankCardActivity returns, and lets the user pick one. The pick goes back
 * with result code 200, the entry's "id" as "BankCardId" and its label as "Info", then the screen
 * closes. The list survives recreation through onSaveInstanceState, and onStart rebuilds all rows
 * each time the screen starts.
 */
package com.zendarix.yewuzhizhu.android.ui.wallet;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zendarix.yewuzhizhu.android.App;
import com.zendarix.yewuzhizhu.android.R;
import com.zendarix.yewuzhizhu.android.ui.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;

public class MerchantBankCardActivity extends BaseActivity {
	private View vBack;
	private LinearLayout llBankCard;
	private ArrayList<HashMap<String, String>> BankList;
	@Override
	public String getBaseAction() {
		return "MerchantBankCardActivity";
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState, String tag) {
		setContentView(R.layout.activity_merchant_bank_card);
	}

	@Override
	public void onDestroy(String tag) {
		
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putSerializable("BankList", BankList);
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onClick(View view, String tag) {
		if (view == vBack) {
			finish();
		}
	}
	
	@Override
	public void initView() {
		vBack = getTopBackView();
		vBack.setOnClickListener(this);
		llBankCard = (LinearLayout) findViewById(R.id.ll_bank_card);
	}

	@Override
	public void initData() {
		setTopTitle("选择交易方式");
		// The extra is read first, then replaced by the saved list when the activity is recreated.
		BankList = (ArrayList<HashMap<String, String>>) getIntent().getExtras().getSerializable("BankList");
		if (mSavedInstanceState != null) {
			BankList = (ArrayList<HashMap<String, String>>) mSavedInstanceState.getSerializable("BankList");
		}
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Clearing first keeps repeated onStart calls from stacking duplicate rows.
		llBankCard.removeAllViews();
		int size = BankList.size();
		for (int i = 0; i < size; i++) {
			final int startI = i;
			String info = null;
			// 展示前四位
			if (BankList.get(i).get("bankName").equals("支付宝")) {
				info = BankList.get(i).get("bankName").concat(" (开头")
						.concat(BankList.get(i).get("bankCard").substring(0, 4)).concat(")");
			}else {
				// 后四位
				info = BankList.get(i).get("bankName").concat(" (尾号")
						.concat(BankList.get(i).get("bankCard").substring(
								BankList.get(i).get("bankCard").length()-4, 
								BankList.get(i).get("bankCard").length()
								)).concat(")");
			}
			{
				// Each entry gets a thin divider above it with a 9dp top margin and one below it
				// without margin.
				View v = new View(this);
				llBankCard.addView(v);
				v.getLayoutParams().width = -1;
				v.getLayoutParams().height = (int) (App.DensityUtil.dip2px(1) * 0.5);
				((LinearLayout.LayoutParams) v.getLayoutParams()).setMargins(0, App.DensityUtil.dip2px(9), 0, 0);
				v.setBackgroundColor(0xffcccccc);
			}
			
			{
				final String s = info;
				// The TextView is added on the first layout pass only; the init flag stops later
				// layouts from adding it again.
				FrameLayout fl = new FrameLayout(this) {
					private boolean init = false;
					@Override
					protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
						super.onLayout(changed, left, top, right, bottom);
						if (!init) {
							init = true;
							TextView textv = new TextView(MerchantBankCardActivity.this);
							addView(textv);
							textv.getLayoutParams().width = -1;
							textv.getLayoutParams().height = App.DensityUtil.dip2px(40);
							textv.setBackgroundResource(R.drawable.selector_item_radio);
							textv.setGravity(Gravity.CENTER_VERTICAL);
							textv.setPadding(App.DensityUtil.dip2px(9), 0, 0, 0);
							textv.setTextSize(14);
							textv.setTextColor(0xff3e3e3e);
							textv.setText(s);
							textv.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									Intent intent = new Intent();
									// startI is a final copy of the loop index so the listener
									// returns the id of its own entry.
									setResult(200, intent.putExtra("BankCardId", BankList.get(startI).get("id")).putExtra("Info", s));
									finish();
								}
							});
						}
					}
				};
				llBankCard.addView(fl);
				fl.getLayoutParams().width = -1;
				fl.getLayoutParams().height = App.DensityUtil.dip2px(40);
			}
			
			{
				View v = new View(this);
				llBankCard.addView(v);
				v.getLayoutParams().width = -1;
				v.getLayoutParams().height = (int) (App.DensityUtil.dip2px(1) * 0.5);
				v.setBackgroundColor(0xffcccccc);
			}
		}
	}
}
