/*
 * Displays the team explanation page by reading the bundled asset group_explain.html as UTF-8 text
 * and loading it into the WebView with JavaScript enabled. initData uses the mWebView that
 * initView looks up.
 */
package com.zendarix.yewuzhizhu.android.ui.group;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.zendarix.yewuzhizhu.android.R;
import com.zendarix.yewuzhizhu.android.ui.BaseActivity;

import java.io.InputStream;

import util.StreamUtil;

public class GroupExplainActivity extends BaseActivity {
	
	private View vBack;
	private WebView mWebView;
	
	@Override
	public String getBaseAction() {
		return "GroupExplainActivity";
	}

	@Override
	public void onCreate(Bundle savedInstanceState, String baseAction) {
		setContentView(R.layout.activity_web);
	}

	@Override
	public void onDestroy(String baseAction) {
	}

	@Override
	public void onClick(View view, String baseAction) {
		if(view==vBack){
			finish();
		}
	}

	@Override
	public void initView() {
		mWebView=(WebView)findViewById(R.id.webview);
		mWebView.getSettings().setJavaScriptEnabled(true);
		vBack=getTopBackView();
		vBack.setOnClickListener(this);
		setTopTitle("团队说明");
	}

	@Override
	public void initData() {
		// If the asset cannot be opened or read, the exception is printed and the empty string is
		// loaded instead.
		String s="";
		try {
			InputStream is = getResources().getAssets().open("group_explain.html");
			s=StreamUtil.toString(is,"utf-8");//读出html文件的内容
		}catch(Exception e){
			e.printStackTrace();
		}
		// The HTML is passed as a string, so no base URL or history URL is given.
		mWebView.loadDataWithBaseURL(null, s, "text/html", "utf-8", null);
	}
	

}
