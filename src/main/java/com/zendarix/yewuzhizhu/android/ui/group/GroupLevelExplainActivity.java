/*
 * Reads the bundled asset "group_level_explain.html" into a string and renders it in a WebView
 * with JavaScript enabled. The top back view finishes the screen.
 */
package com.zendarix.yewuzhizhu.android.ui.group;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.zendarix.yewuzhizhu.android.R;
import com.zendarix.yewuzhizhu.android.ui.BaseActivity;

import util.StreamUtil;

public class GroupLevelExplainActivity extends BaseActivity {
	private WebView mWebView;
	private View vBack;
	
	@Override
	public String getBaseAction() {
		return "GroupLevelExplainActivity";
	}

	@Override
	public void onCreate(Bundle savedInstanceState, String TAG) {
		setContentView(R.layout.activity_web);
	}

	@Override
	public void onDestroy(String TAG) {
		
	}
	
	@Override
	public void onClick(View view, String TAG) {
		if (vBack == view) {
			finish();
		}
	}

	@Override
	public void initView() {
		mWebView = (WebView) findViewById(R.id.webview);
		// Scripts inside the bundled asset page run only because this setting is on.
		mWebView.getSettings().setJavaScriptEnabled(true);
		vBack = getTopBackView();
		vBack.setOnClickListener(this);
		setTopTitle("如何提升团队等级");
	}

	@Override
	public void initData() {
		// If reading the asset throws, the exception is only logged and the WebView loads this
		// initial value.
		String html = "";
		try {
			html = StreamUtil.toString(getResources().getAssets().open("group_level_explain.html"), "utf-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Content is loaded from the string, not from a file URL, with null passed for both the
		// base URL and the history URL.
		mWebView.loadDataWithBaseURL(null,html, "text/html", "utf-8", null);	
	}
}
