/*
 * Shows a company introduction page by reading the asset company.html as UTF-8 and handing it to a
 * WebView with JavaScript turned on. initView finds the WebView and wires the back view, so it
 * must run before initData, which dereferences mWebView.
 */
package com.zendarix.yewuzhizhu.android.ui.setting;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.zendarix.yewuzhizhu.android.R;
import com.zendarix.yewuzhizhu.android.ui.BaseActivity;

import util.StreamUtil;

public class CompanyIntroductionActivity extends BaseActivity {

	private WebView mWebView;
	private View vBack;

	@Override
	public String getBaseAction() {
		return "CompanyIntroductionActivity";
	}

	@Override
	public void onCreate(Bundle savedInstanceState, String action) {
		setContentView(R.layout.activity_web);
	}

	@Override
	public void onDestroy(String action) {

	}

	@Override
	public void onClick(View v, String action) {
		if (v == vBack) {
			finish();
		}
	}

	@Override
	public void initView() {
		mWebView = (WebView) findViewById(R.id.webview);
		WebSettings settings = mWebView.getSettings();
		settings.setJavaScriptEnabled(true);

		vBack = getTopBackView();
		vBack.setOnClickListener(this);

		setTopTitle("公司介绍");
	}

	@Override
	public void initData() {

		String content = "";
		// If the asset cannot be opened or read, the stack trace is printed and the WebView is
		// still loaded, with content as it was initialized.
		try {
			content = StreamUtil.toString(getResources().getAssets()
					.open("company.html"), "utf-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		mWebView.loadDataWithBaseURL(null, content, "text/html", "utf-8", null);
	}

}
