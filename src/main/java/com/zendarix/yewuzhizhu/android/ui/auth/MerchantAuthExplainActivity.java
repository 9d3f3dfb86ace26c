/*
 * Shows the merchant verification explanation by reading the merchant_auth_explain.html asset and
 * rendering it in a WebView with JavaScript enabled; the back view finishes the screen.
 */
package com.zendarix.yewuzhizhu.android.ui.auth;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.zendarix.yewuzhizhu.android.R;
import com.zendarix.yewuzhizhu.android.ui.BaseActivity;

import util.StreamUtil;

public class MerchantAuthExplainActivity extends BaseActivity
{
	/******************************************************************************************************************************************/

	// 按钮
	private View vBack;

	// 页面
	private WebView mWebView;

	/******************************************************************************************************************************************/

	@Override
	public String getBaseAction()
	{
		return "MerchantAuthExplainActivity";
	}

	@Override
	public void onCreate(Bundle _mSavedInstanceState, String _mBaseBundle)
	{
		setContentView(R.layout.activity_web);
	}

	@Override
	public void onDestroy(String _mBaseBundle)
	{
	}

	/******************************************************************************************************************************************/

	@Override
	public void onClick(View _vView, String _mBaseBundle)
	{
		if (_vView == vBack)
		{
			finish();
		}
	}

	/******************************************************************************************************************************************/

	@Override
	public void initView()
	{
		mWebView = (WebView) findViewById(R.id.webview);
		mWebView.getSettings().setJavaScriptEnabled(true);

		vBack = getTopBackView();
		vBack.setOnClickListener(this);
		setTopTitle("商家认证说明");
	}

	@Override
	public void initData()
	{
		String html = "";
		try
		{
			// If the asset cannot be opened or read, the exception is only logged and the initial
			// value of html is loaded instead.
			html = StreamUtil.toString(getResources().getAssets().open("merchant_auth_explain.html"), "utf-8");
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		// With a null base URL, the HTML is rendered as inline data, not fetched from any address.
		mWebView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
	}

	/******************************************************************************************************************************************/

}
