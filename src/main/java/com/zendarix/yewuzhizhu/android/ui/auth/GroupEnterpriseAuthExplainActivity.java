/*
 * Shows the enterprise certification explanation page. initView sets up a JavaScript-enabled
 * WebView and the back button, and initData fills that WebView from a bundled HTML asset read as
 * UTF-8.
 */
package com.zendarix.yewuzhizhu.android.ui.auth;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.zendarix.yewuzhizhu.android.R;
import com.zendarix.yewuzhizhu.android.ui.BaseActivity;

import util.StreamUtil;

//企业认证说明
public class GroupEnterpriseAuthExplainActivity extends BaseActivity {

	private View vBack;
	private WebView mWebView;

	@Override
	public String getBaseAction() {
		return "GroupEnterpriseAuthExplainActivity";
	}

	@Override
	public void onCreate(Bundle state, String action) {
		setContentView(R.layout.activity_web);
	}

	@Override
	public void initView() {
		mWebView = (WebView) findViewById(R.id.webview);
		mWebView.getSettings().setJavaScriptEnabled(true);// 设置支持JS

		vBack = getTopBackView();
		vBack.setOnClickListener(this);
		setTopTitle("企业认证说明");

	}

	@Override
	public void onClick(View view, String action) {
		if (view == vBack) {
			finish();
		}
	}

	/**
	 * Needs initView to have run first, since it writes into mWebView.
	 */
	@Override
	public void initData() {
		String html = "";
		try {
			html = StreamUtil.toString(getResources().getAssets().open("group_enterprise_auth_explain.html"), "utf-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		mWebView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
	}

	@Override
	public void onDestroy(String action) {
	}

}
