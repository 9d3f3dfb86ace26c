/*
 * Shows the deposit explanation page: initView finds and titles the WebView from activity_web, and
 * initData loads margin_explain.html from the assets into it. initData needs the WebView that
 * initView sets, so initView has to run first. The back view closes the screen.
 */
package com.zendarix.yewuzhizhu.android.ui.merchant;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.zendarix.yewuzhizhu.android.R;
import com.zendarix.yewuzhizhu.android.ui.BaseActivity;

import util.StreamUtil;

public class DepositExplainActivity extends BaseActivity
{
	private WebView mWebView;
	private View vBack;

	@Override
	public String getBaseAction()
	{
		return "MarginExplainActivity";
	}

	@Override
	public void onCreate(Bundle paramBundle, String from)
	{
		this.setContentView(R.layout.activity_web);
	}

	@Override
	public void onDestroy(String from)
	{

	}

	@Override
	public void onClick(View v, String from)
	{
		if (v == this.vBack)
		{
			this.finish();
		}
	}

	@Override
	public void initView()
	{
		this.mWebView = (WebView) this.findViewById(R.id.webview);
		this.mWebView.getSettings().setJavaScriptEnabled(true);
		this.vBack = this.getTopBackView();
		this.vBack.setOnClickListener(this);
		this.setTopTitle("保证金说明");
	}

	@Override
	public void initData()
	{
		String html = "";
		try
		{
			// A failed read leaves html as the empty string, so the page loads blank and only a
			// stack trace is printed.
			html = StreamUtil.toString(this.getResources().getAssets().open("margin_explain.html"), "utf-8");
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		this.mWebView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
	}

}
