/*
 * Shows the member's deposit amount fetched from the server, with rows that open the recharge and
 * withdrawal screens. initData shows the loading view and calls getMemberCashTask, which stores
 * the amount with 元 appended in mMoney and displays it. A RefreshDeposit broadcast re-runs
 * initData whenever it is received and is closed in onDestroy. The withdrawal screen receives
 * mMoney as the Money extra, with WalletMode false.
 */
package com.zendarix.yewuzhizhu.android.ui.merchant;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zendarix.yewuzhizhu.android.API;
import com.zendarix.yewuzhizhu.android.App;
import com.zendarix.yewuzhizhu.android.R;
import com.zendarix.yewuzhizhu.android.ui.BaseActivity;
import com.zendarix.yewuzhizhu.android.util.Loading;
import com.zendarix.yewuzhizhu.android.util.Toast;

import org.json.JSONObject;

import root.Broadcast;

import task.HttpTask;

import util.StringUtil;

public class DepositActivity extends BaseActivity {

	private View vBack;

	private RelativeLayout rlDeposit;
	private RelativeLayout rlDepositSize;

	private TextView textvDepositSize;

	/**
	 * The formatted amount, for example result 100 becomes 100元. It stays null until the first
	 * successful load, so a tap before then passes null.
	 */
	private String mMoney;

	private Broadcast mRefreshBroadcast;

	@Override
	public String getBaseAction() {
		return "MarginActivity";
	}

	@Override
	public void onCreate(Bundle savedInstanceState, String mPath) {
		setContentView(R.layout.activity_deposit);
		// Registered in onCreate so that a RefreshDeposit broadcast reloads the amount for as long
		// as this screen exists.
		mRefreshBroadcast = new Broadcast(this, "RefreshDeposit");
		mRefreshBroadcast.setReceiverListener(App.BroadcastKey, new Broadcast.ReceiverListener() {

			@Override
			public void onReceiver(Intent intent, Object message) {
				initData();
			}
		});
	}

	@Override
	public void onDestroy(String mPath) {
		if (mRefreshBroadcast != null) {
			mRefreshBroadcast.close();
		}
	}

	@Override
	public void onClick(View v, String mPath) {
		if (v == vBack) {
			finish();
		} else if (v == rlDeposit) {
			startActivity(new Intent(App.getContext(), DepositRechargeActivity.class));
		} else if (v == rlDepositSize) {
			startActivity(new Intent(App.getContext(), WithdrawDepositsActivity.class).putExtra("Money", mMoney).putExtra("WalletMode", false));
		}
	}

	@Override
	public void initView() {
		mLoading = new Loading(this) {

			@Override
			public void onLoad() {
				initData();
			}
		};
		mLoading.setPadding(App.DensityUtil.dip2px(48), 0);
		vBack = getTopBackView();
		vBack.setOnClickListener(this);
		textvDepositSize = (TextView) findViewById(R.id.textv_margin_size);
		rlDeposit = (RelativeLayout) findViewById(R.id.rl_deposit);
		rlDeposit.setOnClickListener(this);
		rlDepositSize = (RelativeLayout) findViewById(R.id.rl_deposit_size);
		rlDepositSize.setOnClickListener(this);
		setTopTitle("诚信保证服务");
	}

	@Override
	public void initData() {
		mLoading.showLoad();
		getMemberCashTask();
	}

	// 取得保证金
	public final void getMemberCashTask() {
		final JSONObject params = new JSONObject();
		HttpTask task = new HttpTask(this) {

			@Override
			public void onSucceed(Object result) {
				try {
					JSONObject json = new JSONObject(StringUtil.unicode2string((String) result));
					App.log("保证金信息：" + json.toString());
					if (json.get("code").toString().trim().equals("200")) {
						// The raw result string gets 元 appended, and that same text is both shown
						// and passed on to the withdrawal screen.
						mMoney = json.getString("result").concat("元");
						textvDepositSize.setText(mMoney);
						// The loading view clears only on a 200 code; any other code shows the
						// server msg and leaves the error state showing.
						mLoading.hide();
					} else {
						Toast.show(App.getContext(), json.get("msg").toString());
						mLoading.showError();
					}
				} catch (Exception e) {
					mLoading.showError();
					e.printStackTrace();
				}
			}

			@Override
			public void onError(int status) {
				mLoading.showError();
				DepositActivity.this.onError(status);
			}
		};
		task.toString(API.GetMemberCash, App.parameterInfo(params), null, "POST", "UTF-8", 0);
	}
}
