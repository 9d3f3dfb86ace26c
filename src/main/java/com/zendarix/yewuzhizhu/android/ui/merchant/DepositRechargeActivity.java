/*
 * Takes a deposit amount, has the server create an order for it, then pays that order through the
 * Alipay SDK and reports the outcome. A submit click checks the agreement flag and the amount,
 * then runs an OnLineTask that locks the screen with mLoading and calls submitOrderTask. Its
 * success callback turns the returned order_id into order info for pay, which signs it and runs
 * PayTask on a worker thread. The result returns through mHandler, which shows a toast and, on
 * success, broadcasts a deposit refresh. mLoading is created in initView, so initView must run
 * before any click.
 */
package com.zendarix.yewuzhizhu.android.ui.merchant;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.zendarix.yewuzhizhu.android.API;
import com.zendarix.yewuzhizhu.android.App;
import com.zendarix.yewuzhizhu.android.R;
import com.zendarix.yewuzhizhu.android.ui.BaseActivity;
import com.zendarix.yewuzhizhu.android.util.AlipayUitl;
import com.zendarix.yewuzhizhu.android.util.Loading;
import com.zendarix.yewuzhizhu.android.util.OnLineTask;
import com.zendarix.yewuzhizhu.android.util.PayResult;
import com.zendarix.yewuzhizhu.android.util.Toast;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

import root.Broadcast;

import task.HttpTask;

import util.StringUtil;

public class DepositRechargeActivity extends BaseActivity
{
	/**
	 * Message codes for mHandler; pay's worker thread sends SDK_PAY_FLAG with the raw SDK result
	 * string as obj.
	 */
	private static final int SDK_PAY_FLAG = 1;
	private static final int SDK_CHECK_FLAG = 2;

	private View vBack;
	private EditText etMoney;
	private TextView textvSubmit;
	private TextView textvExplain;
	private TextView textvDepositAgreement;
	private ImageView imgvAgree;

	/**
	 * Whether the user accepts the deposit agreement. It starts true, is flipped by the checkbox
	 * image, is saved across recreation, and blocks submission while false.
	 */
	private boolean mAgree = true;

	@Override
	public String getBaseAction()
	{
		return "MarginRechargeActivity";
	}

	@Override
	public void onCreate(Bundle savedInstanceState, String from)
	{
		this.setContentView(R.layout.activity_deposit_recharge);
	}

	@Override
	public void onDestroy(String from)
	{
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		outState.putBoolean("mAgree", this.mAgree);

		super.onSaveInstanceState(outState);
	}

	@Override
	public void onClick(View v, String from)
	{
		if (v == this.vBack)
		{
			this.finish();
		} else if (v == this.textvSubmit)
		{
			if (!this.mAgree)
			{
				Toast.show(App.getContext(), this.getString(R.string.deposit_recharge_01));
				return;
			}

			final String money = this.etMoney.getText().toString();
			// The length test runs first and short-circuits, so only input of three or more
			// characters is parsed. For example, "80" fails on length, "499" parses below 500 and
			// fails, and "500" passes.
			if (money.length() < 3 || Integer.valueOf(money).intValue() < 500)
			{
				Toast.show(App.getContext(), this.getString(R.string.deposit_recharge_02));
				return;
			}

			new OnLineTask()
			{
				@Override
				public void onStart()
				{
					DepositRechargeActivity.this.mLoading.showLock();
				}

				@Override
				public void onLine()
				{
					// 提交订单信息
					DepositRechargeActivity.this.submitOrderTask(money);
				}

				@Override
				public void onOffline()
				{
					DepositRechargeActivity.this.mLoading.hide();
				}

				@Override
				public void onError()
				{
					DepositRechargeActivity.this.mLoading.hide();
				}
			}.start(this);
		} else if (v == this.textvExplain)
		{
			this.startActivity(new Intent(App.getContext(), DepositExplainActivity.class));
		} else if (v == this.textvDepositAgreement)
		{
			this.startActivity(new Intent(App.getContext(), DepositAgreementActivity.class));
		} else if (v == this.imgvAgree)
		{
			// The image follows the flag: agree_press when agreed and agree when not, the same
			// pairing initData uses when restoring.
			if (this.mAgree)
			{
				this.mAgree = false;
				this.imgvAgree.setImageResource(R.drawable.agree);
			} else
			{
				this.mAgree = true;
				this.imgvAgree.setImageResource(R.drawable.agree_press);
			}
		}
	}

	@Override
	public void initView()
	{
		this.mLoading = new Loading(this);

		this.vBack = this.getTopBackView();
		this.vBack.setOnClickListener(this);
		this.etMoney = (EditText) this.findViewById(R.id.et_money);
		this.textvSubmit = (TextView) this.findViewById(R.id.textv_submit);
		this.textvSubmit.setOnClickListener(this);
		this.textvExplain = (TextView) this.findViewById(R.id.textv_explain);
		this.textvExplain.setOnClickListener(this);
		this.textvDepositAgreement = (TextView) this.findViewById(R.id.textv_deposit_agreement);
		this.textvDepositAgreement.setOnClickListener(this);
		this.imgvAgree = (ImageView) this.findViewById(R.id.imgv_agree);
		this.imgvAgree.setOnClickListener(this);

		this.clickHideKeyBoard();

		this.setTopTitle("诚信保证金");
	}

	@Override
	public void initData()
	{
		// Saved state exists only when the activity is recreated. On a fresh start the flag keeps
		// its default of true and the image stays as the layout defines it.
		if (this.mSavedInstanceState != null)
		{
			this.mAgree = this.mSavedInstanceState.getBoolean("mAgree");
			if (this.mAgree)
			{
				this.imgvAgree.setImageResource(R.drawable.agree_press);
			} else
			{
				this.imgvAgree.setImageResource(R.drawable.agree);
			}
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			case SDK_PAY_FLAG:
			{
				// PayResult parses the SDK's result string, and only its status code drives the
				// branch below.
				PayResult payResult = new PayResult((String) msg.obj);

				String resultStatus = payResult.getResultStatus();
				// 判断resultStatus 为9000则代表支付成功
				if (TextUtils.equals(resultStatus, "9000"))
				{
					// 广播刷新保证金
					new Broadcast(DepositRechargeActivity.this, "RefreshDeposit").send(App.BroadcastKey, null);
					Toast.show(App.getContext(), "支付成功");
				} else
				{
					// "8000" 代表支付结果确认中
					if (TextUtils.equals(resultStatus, "8000"))
					{
						Toast.show(App.getContext(), "支付结果确认中");

					} else
					{
						// 其他值判断为支付失败
						Toast.show(App.getContext(), "支付失败");

					}
				}
				break;
			}
			case SDK_CHECK_FLAG:
			{
				Toast.show(App.getContext(), "检查结果为：" + msg.obj);
				break;
			}
			default:
				break;
			}
		}

	};

	private void pay(String orderInfo)
	{
		// The order string is signed first and the signature URL-encoded. Both are then appended
		// as quoted fields, giving orderInfo&sign="..."&sign_type="RSA".
		String sign = AlipayUitl.sign(orderInfo, AlipayUitl.RSA_PRIVATE);
		try
		{
			// 对sign 做URL编码
			sign = URLEncoder.encode(sign, "UTF-8");
		} catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}

		// 完整的订单信息
		final String payInfo = orderInfo + "&sign=\"" + sign + "\"&" + "sign_type=\"RSA\"";

		// PayTask.pay blocks until the payment flow finishes, so it runs on a new thread and its
		// result is handed back through mHandler rather than used here.
		Runnable payRunnable = new Runnable()
		{

			@Override
			public void run()
			{
				// 构造PayTask 对象
				PayTask alipay = new PayTask(DepositRechargeActivity.this);
				// 调用支付接口，获取支付结果
				String result = alipay.pay(payInfo);

				Message msg = new Message();
				msg.what = SDK_PAY_FLAG;
				msg.obj = result;
				mHandler.sendMessage(msg);
			}
		};

		Thread payThread = new Thread(payRunnable);
		payThread.start();
	}

	// 提交订单信息
	private void submitOrderTask(final String money)
	{
		HttpTask task = new HttpTask(this)
		{
			@Override
			public void onSucceed(Object resultObj)
			{
				// The loading view is hidden before parsing, so it also goes away when the
				// response is malformed and the exception is only printed.
				DepositRechargeActivity.this.mLoading.hide();

				try
				{
					// The body passes through StringUtil.unicode2string before JSON parsing. On
					// code "200", result.order_id and the entered amount are given to
					// AlipayUitl.getOrderInfo, and the resulting string starts payment; any other
					// code shows the server's msg.
					JSONObject obj = new JSONObject(StringUtil.unicode2string((String) resultObj));
					App.log("获取商家认证信息：" + obj.toString());
					if (obj.get("code").toString().trim().equals("200"))
					{
						DepositRechargeActivity.this.pay(AlipayUitl.getOrderInfo("保证押金", "保证押金", money, obj
								.getJSONObject("result").getString("order_id"), "1"));
					} else
					{
						Toast.show(App.getContext(), obj.getString("msg"));
					}
				} catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		};

		// The amount is sent as the exact string the user typed, under the key money, wrapped by
		// App.parameterInfo and POSTed to API.SubmitOrder.
		JSONObject paramInfo = new JSONObject();
		try
		{
			paramInfo.put("money", money);
		} catch (JSONException e)
		{
			e.printStackTrace();
		}
		String param = App.parameterInfo(paramInfo);
		task.toString(API.SubmitOrder, param, null, "POST", "utf-8", 0);
	}
}
