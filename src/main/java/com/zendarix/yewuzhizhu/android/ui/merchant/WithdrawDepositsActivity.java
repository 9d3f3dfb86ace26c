/*
 * Collects a withdrawal account (entered twice), a name and an amount, checks them, then shows a
 * confirmation overlay where the user types the login password. Confirming first checks
 * connectivity through OnLineTask and then posts the form in submitCashTask. On a "200" reply it
 * broadcasts a refresh and finishes. mWalletMode, read from the intent in initData, picks the
 * minimum amount, the endpoint and which refresh broadcast is sent.
 */
package com.zendarix.yewuzhizhu.android.ui.merchant;

import android.os.Bundle;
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

import root.Broadcast;

import task.HttpTask;

import util.StringUtil;
import util.TouchListenerUtil;

public class WithdrawDepositsActivity extends BaseActivity {

  private View vBack;
  private EditText etId, etIdAuth, etName, etMoney, etPwd;
  private RelativeLayout rlWithdraw;
  private TextView textvSubmit, textvMoney, textvWithdrawMoney, textvWithdrawSubmitLeft, textvWithdrawSubmitRight;
  private LinearLayout llWithdraw;

  /**
   * Stays true unless the intent carries a "WalletMode" extra. True means a minimum of 10,
   * API.Withdrawal and "RefreshWallet"; false means a minimum of 100, API.SubmitCash and
   * "RefreshDeposit".
   */
  private Boolean mWalletMode = true;

  @Override
  public String getBaseAction() {
    return "WithdrawDepositsActivity";
  }

  @Override
  public void onCreate(Bundle savedInstanceState, String action) {
    setContentView(R.layout.activity_withdraw_deposits);
  }

  @Override
  public void onDestroy(String action) {
  }

  @Override
  public void onClick(View v, String action) {
    if (v == vBack) {
      finish();
    } else if (v == textvSubmit) {
      // Checks run in order and stop at the first failure, so only one toast shows: empty account,
      // confirmation not matching the account, empty name, then empty amount.
      if (etId.getText().toString().length() == 0) {
        Toast.show(App.getContext(), getString(R.string.withdraw_deposits_01));
      } else if (!etId.getText().toString().equals(etIdAuth.getText().toString())) {
        Toast.show(App.getContext(), getString(R.string.withdraw_deposits_02));
      } else if (etName.getText().toString().length() == 0) {
        Toast.show(App.getContext(), getString(R.string.withdraw_deposits_03));
      } else if (etMoney.getText().toString().length() == 0) {
        Toast.show(App.getContext(), getString(R.string.withdraw_deposits_04));
      } else {
    	// The typed amount is parsed as an integer and compared with the mode's minimum. For
    	// example, "50" passes in wallet mode (50 ≥ 10) but is rejected otherwise (50 < 100), and
    	// the toast shows the minimum cast to int.
    	float minMoney = 10;
    	if(!mWalletMode)
    		minMoney = 100;
    	if (Integer.valueOf(etMoney.getText().toString()) < minMoney) {
      		Toast.show(App.getContext(), "提现金额不能小于" + (int)minMoney);
      	} else {
          // Passing the checks only opens the overlay; nothing is sent yet. The password field is
          // cleared so an earlier entry is not reused, then focused.
          rlWithdraw.setVisibility(View.VISIBLE);
          textvWithdrawMoney.setText(etMoney.getText().toString() + "元");
          etPwd.setText("");
          etPwd.requestFocus();
      	}
      }
    } else if (v == rlWithdraw) {
      // Tapping the overlay background or its left button closes it without submitting.
      rlWithdraw.setVisibility(View.GONE);
    } else if (v == textvWithdrawSubmitLeft) {
      rlWithdraw.setVisibility(View.GONE);
    } else if (v == textvWithdrawSubmitRight) {
      // The loading lock is shown before the connectivity check, and the request is sent only when
      // online. The offline and error paths hide the lock here, while a sent request hides it in
      // the HttpTask callbacks.
      new OnLineTask() {
        @Override
        public void onStart() {
          mLoading.showLock();
        }

        @Override
        public void onLine() {
          submitCashTask();
        }

        @Override
        public void onOffline() {
          mLoading.hide();
        }

        @Override
        public void onError() {
          mLoading.hide();
        }
      }.start(this);

    }
  }

  @Override
  public void initView() {
    mLoading = new Loading(this);
    vBack = getTopBackView();
    vBack.setOnClickListener(this);
    etId = (EditText) findViewById(R.id.et_id);
    etIdAuth = (EditText) findViewById(R.id.et_id_auth);
    etName = (EditText) findViewById(R.id.et_name);
    etMoney = (EditText) findViewById(R.id.et_money);
    textvSubmit = (TextView) findViewById(R.id.textv_submit);
    textvSubmit.setOnClickListener(this);
    textvMoney = (TextView) findViewById(R.id.textv_money);
    etPwd = (EditText) findViewById(R.id.et_pwd);
    setTextWatcher(etPwd, false, 16, false);

    textvWithdrawMoney = (TextView) findViewById(R.id.textv_withdraw_money);
    textvWithdrawSubmitLeft = (TextView) findViewById(R.id.textv_withdraw_submit_left);
    textvWithdrawSubmitLeft.setOnClickListener(this);
    textvWithdrawSubmitRight = (TextView) findViewById(R.id.textv_withdraw_submit_right);
    textvWithdrawSubmitRight.setOnClickListener(this);

    rlWithdraw = (RelativeLayout) findViewById(R.id.rl_withdraw);
    rlWithdraw.setOnClickListener(this);
    llWithdraw = (LinearLayout) findViewById(R.id.ll_withdraw);
    llWithdraw.setOnTouchListener(new TouchListenerUtil());
    clickHideKeyBoard();
    setTopTitle("提现");
  }

  @Override
  public void initData() {
	// Only "WalletMode" is guarded by hasExtra. "Money" is read unconditionally and shown as the
	// available amount.
	if(getIntent().hasExtra("WalletMode"))
		mWalletMode = getIntent().getExtras().getBoolean("WalletMode");
    textvMoney.setText("可提现金额  " + getIntent().getExtras().getString("Money"));
  }

  /**
   * Builds the response handler first, then a JSON body from the four input fields. The body is
   * wrapped by App.parameterInfo and sent as a UTF-8 POST to the endpoint chosen by mWalletMode.
   */
  private void submitCashTask() {
    HttpTask task = new HttpTask(this) {
      @Override
      public void onSucceed(Object content) {
        mLoading.hide();
        try {
          // The reply is unicode-unescaped before parsing. Success requires the trimmed "code" to
          // equal "200"; any other code shows the server's "msg" and keeps the screen open.
          JSONObject json = new JSONObject(StringUtil.unicode2string((String) content));
          App.log("提现信息：" + json.toString());
          if (json.get("code").toString().trim().equals("200")) {
        	if(mWalletMode){
        		Broadcast broadcast = new Broadcast(WithdrawDepositsActivity.this, "RefreshWallet");
        		broadcast.send(App.BroadcastKey, null);
        	} else {
  			  	Broadcast broadcastRefreshDeposit = new Broadcast(WithdrawDepositsActivity.this, "RefreshDeposit");
    		  	broadcastRefreshDeposit.send(App.BroadcastKey, null);
        	}
        	Toast.show(App.getContext(), getString(R.string.withdraw_deposits_05));
            finish();
          } else {
            Toast.show(App.getContext(), json.getString("msg"));
          }
        } catch (Exception e) {
          // The server did answer, but its reply could not be read. For that reason the toast says
          // the outcome is unknown rather than reporting a failure.
          e.printStackTrace();
          Toast.show(App.getContext(), "提现结果未知，请稍后查看余额");
        }
      }

      @Override
      public void onError(int statusCode) {
        // On an HTTP failure the lock is hidden and the status code goes to BaseActivity's
        // onError.
        mLoading.hide();
        WithdrawDepositsActivity.this.onError(statusCode);
      }
    };
    JSONObject info = new JSONObject();
    try {
      info.put("account", etId.getText().toString());
      info.put("uname", etName.getText().toString());
      info.put("money", etMoney.getText().toString());
      info.put("loginpwd", etPwd.getText().toString());
    } catch (JSONException e1) {
      e1.printStackTrace();
    }
    if(mWalletMode)
    	task.toString(API.Withdrawal, App.parameterInfo(info), null, "POST", "utf-8", 0);
    else
	    task.toString(API.SubmitCash, App.parameterInfo(info), null, "POST", "utf-8", 0);
  }
}
