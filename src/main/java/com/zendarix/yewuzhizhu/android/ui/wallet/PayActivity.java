/*
 * Runs the order-payment screen, where the user pays by account balance, Alipay or WeChat. The
 * static start method first fetches the balance from the server, then opens this activity for a
 * result with the order id, the API address, the amount and the balance as extras. payTask posts
 * the order id, a payway number and a password to that API. When the server answers code 200,
 * balance payment finishes at once. Alipay signs an order string and pays on a worker thread, then
 * reports back through AlipayHandler on the main looper. WeChat sends a PayReq, and onResume picks
 * up the result from the static WXPayEntryActivity.Code.
 */
package com.zendarix.yewuzhizhu.android.ui.wallet;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.zendarix.yewuzhizhu.android.API;
import com.zendarix.yewuzhizhu.android.App;
import com.zendarix.yewuzhizhu.android.R;
import com.zendarix.yewuzhizhu.android.ui.BaseActivity;
import com.zendarix.yewuzhizhu.android.util.AlipayUitl;
import com.zendarix.yewuzhizhu.android.util.DialogPwd;
import com.zendarix.yewuzhizhu.android.util.Loading;
import com.zendarix.yewuzhizhu.android.util.OnLineTask;
import com.zendarix.yewuzhizhu.android.util.PayResult;
import com.zendarix.yewuzhizhu.android.util.Toast;
import com.zendarix.yewuzhizhu.android.wxapi.WXPayEntryActivity;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

import root.Broadcast;
import root.task.HttpTask;

import util.StringUtil;

public class PayActivity extends BaseActivity {

	/**
	 * Result code given to setResult on each success path: balance payment, Alipay status 9000 and
	 * WeChat code 0.
	 */
	public static int Code = 444333;
	/**
	 * A static nested handler, so it holds no implicit outer reference. onCreate stores the
	 * activity in mPayActivity, and handleMessage needs that reference before any Alipay result
	 * arrives.
	 */
	private AlipayHandler mAlipayHandler = new AlipayHandler();
	/**
	 * The worker thread in payAlipay sets this as the message's what, and handleMessage acts only
	 * on this value.
	 */
	private static final int SDK_PAY_FLAG = 1;

	/** 数据参数 */
	/** 订单ID */
	private String mId = "";
	/** 支付接口地址 */
	private String mAPI = "";
	/** 支付方式 0:余额支付 1:支付宝 2:微信*/
	private int mMode = 0;

	/** 视图控件 */
	/** 返回 */
	private View v_Back;
	/** 余额支付 点击 */
	private View v_choice_0;
	/** 支付宝支付 点击 */
	private View v_choice_1;
	/** 微信支付 点击 */
	private View v_choice_2;
	/** 布局视图组 */
	private LinearLayout ll_mode_0, ll_mode_1, ll_mode_2;
	/** 提交 */
	private TextView textv_submit;
	/** 需支付的金额 */
	private TextView textv_pay_money;
	/** 余额 */
	private TextView textv_money;

	@Override
	public String getBaseAction() {
		return "PayActivity";
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public void onCreate(Bundle savedInstanceState, String mTag) {
		setContentView(R.layout.activity_pay);

		/** 支付宝支付 关联 */
		mAlipayHandler.mPayActivity = this;
		
		/** 注册微信支付 */
		WXAPIFactory.createWXAPI(this, null).registerApp(App.APPID);
		// payWx sends through this instance, so the WeChat path depends on onCreate having run.
		mWXAPI = WXAPIFactory.createWXAPI(this, App.APPID);
	}

	@Override
	protected void onResume() {
		// WXPayEntryActivity.Code is static state shared with the WeChat callback activity and
		// read each time this screen returns to the foreground. Any value other than 0 or -1 is
		// ignored.
		super.onResume();

		/** 微信支付结果 */
		switch (WXPayEntryActivity.Code) {

		/** 支付成功 */
		case 0:
			// Resetting the code afterwards stops an old result from finishing or toasting again
			// on the next resume.
			setResult(Code);
			finish();
			break;

		/** 错误 */
		case -1:
			Toast.show(App.getContext(), "支付失败");
			break;

		}
		/** 重置微信支付结果 */
		WXPayEntryActivity.Code = -3;
	}

	@Override
	public void onDestroy(String mTag) {

	}

	@Override
	public void onClick(View v, String mTag) {
		// For balance mode, submit only opens the password dialog, and payment starts from that
		// dialog's onPwd. Alipay and WeChat call payTask directly with an empty password.
		if (v == v_Back) {
			finish();
		} else if (v == textv_submit) {

			/** 提交支付 */
			if (mMode == 0) {
				mDialogPwd.show();
			} else {

				/** 支付宝，微信支付 */
				payTask("");
			}
		} else if (v == ll_mode_0) {

			/** 余额支付 */
			initMode(0);
		} else if (v == ll_mode_1) {

			/** 支付宝支付 */
			initMode(1);
		} else if (v == ll_mode_2) {

			/** 微信支付 */
			initMode(2);
		}
	}

	@Override
	public void initView() {

		/** 返回 */
		v_Back = getTopBackView();
		v_Back.setOnClickListener(this);

		/** 支付方式 点击 */
		v_choice_0 = findViewById(R.id.imgv_choice_0);
		v_choice_1 = findViewById(R.id.imgv_choice_1);
		v_choice_2 = findViewById(R.id.imgv_choice_2);

		/** 布局视图组 */
		ll_mode_0 = (LinearLayout) findViewById(R.id.ll_mode_0);
		ll_mode_1 = (LinearLayout) findViewById(R.id.ll_mode_1);
		ll_mode_2 = (LinearLayout) findViewById(R.id.ll_mode_2);

		/** 布局视图组 点击 */
		ll_mode_0.setOnClickListener(this);
		ll_mode_1.setOnClickListener(this);
		ll_mode_2.setOnClickListener(this);

		/** 提交支付 */
		textv_submit = (TextView) findViewById(R.id.textv_submit);
		textv_submit.setOnClickListener(this);

		/** 需支付的钱 */
		textv_pay_money = (TextView) findViewById(R.id.textv_pay_money);

		/** 余额 */
		textv_money = (TextView) findViewById(R.id.textv_money);

		/** 加载中提示 */
		mLoading = new Loading(this);

		/** 输入密码 */
		mDialogPwd = new DialogPwd(this);
		mDialogPwd.setSubmitTitle("支付");
		// The password typed here becomes the loginpwd field of the balance-payment request.
		mDialogPwd.setClickLeftOrRightListener(new DialogPwd.OnPwdListener() {

			@Override
			public void onPwd(String mPwd) {

				/** 余额支付 */
				payTask(mPwd);
			}
		});
	}

	@Override
	public void initData() {
		// The caller's intent must carry extras with payMoney and money set, or the concat calls
		// throw. start supplies all four keys.
		setTopTitle("选择支付方式");

		/** 获取从上一个页面传递过来的参数 订单ID */
		mId = getIntent().getExtras().getString("id");

		/** 获取从上一个页面传递过来的参数 支付API */
		mAPI = getIntent().getExtras().getString("api");

		/** 获取从上一个页面传递过来的参数 需要支付的总金额 */
		textv_pay_money.setText(getIntent().getExtras().getString("payMoney")
				.concat(" 元"));

		/** 获取从上一个页面传递过来的参数 余额 */
		textv_money.setText(getIntent().getExtras().getString("money")
				.concat(" 元"));

		/** 初始化支付方式 余额支付 */
		initMode(0);
	}

	/** 初始化支付方式 */
	private void initMode(int mode) {

		/** 重置 */
		v_choice_0.setBackgroundResource(0);
		// Every highlight is cleared before one is set, so only one mode appears selected. A mode
		// outside 0 to 2 is still stored but highlights nothing.
		v_choice_1.setBackgroundResource(0);
		v_choice_2.setBackgroundResource(0);

		/** 根据参数 选择 */
		mMode = mode;
		switch (mode) {
		case 0:
			v_choice_0.setBackgroundResource(R.drawable.choice_press);
			break;
		case 1:
			v_choice_1.setBackgroundResource(R.drawable.choice_press);
			break;
		case 2:
			v_choice_2.setBackgroundResource(R.drawable.choice_press);
			break;
		}
	}

	/** 支付方式 */
	private void payTask(final String pwd) {

		/** 网络请求 */
		final HttpTask task = new HttpTask(PayActivity.this,
				new HttpTask.OnHttpTaskListener() {

					@Override
					public void onSucceed(Object obj) {
						// The loading view is hidden first, so it is also gone when parsing fails
						// below.
						mLoading.hide();
						try {
							JSONObject json = new JSONObject(
									StringUtil.unicode2string((String) obj));
							App.log("支付信息：".concat(json.toString()));

							// The code is compared as trimmed text, so a numeric 200 and the
							// string "200" both count as success.
							if (json.get("code").toString().trim()
									.equals("200")) {

								switch (mMode) {

								/** 余额支付 */
								case 0:
									setResult(Code);
									finish();
									break;

								/** 支付宝支付 */
								case 1:

									// The order subject and the last getOrderInfo argument depend
									// on the API. TalkChoosePayMethod gives "1"; the two other
									// known APIs give "2". For any other API the Alipay step is
									// skipped. The amount is read again from the intent, and
									// order_sn comes from result.
									if (mAPI.equals(API.TalkChoosePayMethod)) {

										/** 支付宝接口 */
										payAlipay(AlipayUitl.getOrderInfo(
												"商家红包",
												"商家红包",
												getIntent().getExtras()
														.getString("payMoney"),
												json.getJSONObject("result")
														.getString("order_sn"),
												"1"));
									}

									else if (mAPI
											.equals(API.InfosnewChoosePayMethod)
											|| mAPI.equals(API.PayAddOrderByMethod)) {

										/** 支付宝接口 */
										payAlipay(AlipayUitl.getOrderInfo(
												"业务订单",
												"业务订单",
												getIntent().getExtras()
														.getString("payMoney"),
												json.getJSONObject("result")
														.getString("order_sn"),
												"2"));
									}
									break;

								/** 微信支付 */
								case 2:
									// All seven PayReq fields come from result.param in the server
									// response.
									JSONObject param = json
											.getJSONObject("result")
											.getJSONObject("param");
									payWx(param.getString("appid"),
											param.getString("partnerid"),
											param.getString("prepayid"),
											param.getString("noncestr"),
											param.getString("timestamp"),
											param.getString("package"),
											param.getString("sign"));
									break;
								}
								// finish() does not stop this method, so the dialog is hidden and
								// the Pay broadcast is sent in every success mode, including
								// balance payment.
								mDialogPwd.hide();
								/** 通知刷新 */
								new Broadcast(PayActivity.this, "Pay").send(
										App.BroadcastKey, null);
							} else {
								// On a non-200 code the server's msg is shown, and the activity
								// stays open for another attempt.
								Toast.show(App.getContext(), json.get("msg")
										.toString());
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onError(int code) {
						mLoading.hide();
						PayActivity.this.onError(code);
					}
				});

		/** 拼装参数 */
		final JSONObject info = new JSONObject();
		try {
			info.put("id", mId);
			// Maps the screen mode to the server's payway: 0→1, 1→2, 2→3. For example, choosing
			// WeChat (mode 2) sends payway 3.
			switch (mMode) {
			case 0:
				info.put("payway", 1);
				break;
			case 1:
				info.put("payway", 2);
				break;
			case 2:
				info.put("payway", 3);
				break;
			}
			// For Alipay and WeChat this is the empty string passed in from onClick.
			info.put("loginpwd", pwd);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		/** 判断网络情况执行的任务 */
		new OnLineTask() {

			@Override
			public void onStart() {
				// The locking loading view stays up until the response or network-failure callback
				// hides it.
				mLoading.showLock();
			}

			@Override
			public void onLine() {
				// The request is sent only when OnLineTask finds the device online. Offline or
				// error only hides the loading view.
				task.toString(mAPI, App.parameterInfo(info), "POST", "UTF-8");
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

	/** 支付宝异步处理 */
	private static class AlipayHandler extends Handler {

		/** 支付界面 */
		PayActivity mPayActivity;

		public AlipayHandler() {
			// The handler is bound to the main looper, so handleMessage runs on the UI thread even
			// though the Alipay worker thread sends the message.
			super(Looper.getMainLooper());
		}

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case SDK_PAY_FLAG:
				// PayResult parses the raw string from PayTask.pay, and only its status is used to
				// choose the outcome.
				PayResult payResult = new PayResult((String) msg.obj);
				String resultStatus = payResult.getResultStatus();

				/** resultStatus 为“9000”则代表支付成功 */
				if (TextUtils.equals(resultStatus, "9000")) {

					mPayActivity.setResult(Code);
					mPayActivity.finish();
				} else {

					/** "8000"代表支付结果确认中 */
					if (TextUtils.equals(resultStatus, "8000")) {
						Toast.show(App.getContext(), "支付结果确认中");

					} else {

						/** 其他值就判断为支付失败 */
						Toast.show(App.getContext(), "支付失败");
					}
				}
				break;
			}
		}
	};

	/** 调用支付 */
	public static void start(Context mContext, String api, final String id,
			final String payMoney) {
		/** 把上下文转为BaseActivity 上下文 */
		final BaseActivity baseActivity = ((BaseActivity) mContext);
		// mContext must be a BaseActivity, or the cast throws. Its loading view is created here if
		// it does not exist yet, because the callbacks below use it.
		if (baseActivity.mLoading == null) {
			baseActivity.mLoading = new Loading(baseActivity);
		}

		/** 根据参数选择对应的接口 */
		switch (api) {
		case "0":
			api = API.TalkChoosePayMethod;
			break;
		case "1":
			api = API.InfosnewChoosePayMethod;
			break;
		case "2":
			api = API.PayAddOrderByMethod;
			break;
		}
		final String startAPI = api;

		/** 网络请求 */
		final HttpTask task = new HttpTask(baseActivity,
				new HttpTask.OnHttpTaskListener() {

					@Override
					public void onSucceed(Object obj) {
						baseActivity.mLoading.hide();
						try {
							JSONObject json = new JSONObject(
									StringUtil.unicode2string((String) obj));
							App.log("用户余额：".concat(json.toString()));

							if (json.get("code").toString().trim()
									.equals("200")) {
								// The payment screen opens only after the balance request
								// succeeds, with the returned result.money as the displayed
								// balance and request code 1.
								baseActivity
										.startActivityForResult(
												new Intent(App.getContext(),
														PayActivity.class)
														.putExtra("payMoney",
																payMoney)
														.putExtra("api",
																startAPI)
														.putExtra(
																"money",
																json.getJSONObject(
																		"result")
																		.getString(
																				"money"))
														.putExtra("id", id),
												1);

							} else {
								Toast.show(App.getContext(), json.get("msg")
										.toString());
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onError(int code) {
						baseActivity.mLoading.hide();
						baseActivity.onError(code);
					}
				});

		/** 判断网络情况执行的任务 */
		new OnLineTask() {

			@Override
			public void onStart() {
				baseActivity.mLoading.showLock();
			}

			@Override
			public void onLine() {
				// The balance request sends no fields of its own, only what App.parameterInfo adds
				// to the empty object.
				task.toString(API.BalanceMoney,
						App.parameterInfo(new JSONObject()), null, "POST",
						"UTF-8", 0);
			}

			@Override
			public void onOffline() {
				baseActivity.mLoading.hide();
			}

			@Override
			public void onError() {
				baseActivity.mLoading.hide();
			}
		}.start(baseActivity);
	}

	/** 微信支付 */
	private IWXAPI mWXAPI;

	private void payWx(String appId, String partnerId, String prepayId,
			String nonceStr, String timeStamp, String packageValue, String sign) {
		PayReq request = new PayReq();
		request.appId = appId;
		request.partnerId = partnerId;
		request.prepayId = prepayId;
		request.nonceStr = nonceStr;
		request.timeStamp = timeStamp;
		request.packageValue = packageValue;
		request.sign = sign;
		// extData is a fixed string carried along with the request.
		request.extData = "app data";

		mWXAPI.sendReq(request);
	}

	/** 支付宝支付 */
	private void payAlipay(String order) {

		/** 签名 */
		String sign = AlipayUitl.sign(order, AlipayUitl.RSA_PRIVATE);
		try {

			/**
			 * 仅需对sign 做URL编码
			 */
			sign = URLEncoder.encode(sign, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		/** 完整的符合支付宝参数规范的订单信息 */
		final String payInfo = order + "&sign=\"" + sign
				+ "\"&sign_type=\"RSA\"";

		/** 独立线程 */
		Runnable payRunnable = new Runnable() {

			@Override
			public void run() {
				/** 构造PayTask 对象 */
				PayTask alipay = new PayTask(PayActivity.this);

				/** 调用支付接口 获取支付结果 */
				String result = alipay.pay(payInfo);

				/** 发送异步消息 */
				Message msg = new Message();
				msg.what = SDK_PAY_FLAG;
				msg.obj = result;
				mAlipayHandler.sendMessage(msg);
			}
		};

		/** 执行 */
		Thread payThread = new Thread(payRunnable);
		payThread.start();
	}

}
