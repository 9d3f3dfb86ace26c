/*
 * Shows the rules for creating a team. initData reads group_reg_explain.html from the app assets
 * into a string and loads it into a WebView that initView set up with JavaScript enabled; the back
 * view finishes the activity.
 */
package com.zendarix.yewuzhizhu.android.ui.group;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.zendarix.yewuzhizhu.android.R;
import com.zendarix.yewuzhizhu.android.ui.BaseActivity;

import util.StreamUtil;

public class GroupRegExplainActivity extends BaseActivity {

    private View vBack;

    private WebView mWebView;

    @Override
    public String getBaseAction() {
        return "GroupRegExplainActivity";
    }

    @Override
    public void onCreate(Bundle savedInstanceState, String action) {
        setContentView(R.layout.activity_web); // 加载当前布局
    }

    @Override
    public void onDestroy(String action) {
    }

    @Override
    public void onClick(View v, String action) {
        if (v == vBack)
            finish();
    }

    @Override
    public void initView() {
        // 获取ID
        mWebView = findViewById(R.id.webview);
        mWebView.getSettings().setJavaScriptEnabled(true);

        vBack = getTopBackView();
        vBack.setOnClickListener(this);

        // 设置标题
        setTopTitle("创建团队规则");
    }

    @Override
    public void initData() {
        String html = "";
        try {
            // If reading the asset fails, the exception is printed and html stays empty, so the
            // WebView loads empty content.
            html = StreamUtil.toString(getResources().getAssets().open("group_reg_explain.html"), "utf-8"); // html文件
        } catch (Exception e) {
            e.printStackTrace();
        }
        mWebView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null); // 加载html内容
    }
}
