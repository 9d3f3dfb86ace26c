package com.zendarix.yewuzhizhu.android.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.zendarix.yewuzhizhu.android.App;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 微信支付结果
 * <p>
 * WeChat opens this screen with the payment result. The code is kept in Code for the paying
 * screen to read in onResume: 0 paid, -1 error, -2 cancelled, -3 no result yet. The paying screen
 * sets it back to -3.
 * </p>
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

	public static int Code = -3;

	private IWXAPI mWXAPI;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mWXAPI = WXAPIFactory.createWXAPI(this, App.APPID);
		// An intent that carries no WeChat result closes the screen at once.
		if (!mWXAPI.handleIntent(getIntent(), this))
			finish();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		mWXAPI.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		Code = resp.errCode;
		finish();
	}
}
