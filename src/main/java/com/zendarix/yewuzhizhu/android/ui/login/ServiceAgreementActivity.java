/*
 * Shows the service agreement by reading an HTML file bundled in the app's assets and loading it
 * into a WebView with JavaScript enabled; the back control closes the screen.
 */
package com.zendarix.yewuzhizhu.android.ui.login;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.zendarix.yewuzhizhu.android.R;
import com.zendarix.yewuzhizhu.android.ui.BaseActivity;

import util.StreamUtil;

public class ServiceAgreementActivity extends BaseActivity
{
    private View vBack;
    private WebView mWebView;

    @Override
    public String getBaseAction()
    {
        return "ServiceAgreementActivity";
    }

    @Override
    public void onCreate(Bundle savedInstanceState, String action)
    {
        setContentView(R.layout.activity_web);
    }

    @Override
    public void initView()
    {
        mWebView = (WebView)findViewById(R.id.webview);
        mWebView.getSettings().setJavaScriptEnabled(true);
        vBack = getTopBackView();
        vBack.setOnClickListener(this);
        setTopTitle("业务蜘蛛服务协议");
    }

    @Override
    public void initData()
    {
        String string = "";
        try
        {
            // If the asset cannot be opened or read, the exception is printed and string stays
            // empty, so the WebView shows a blank page instead of the screen failing.
            string = StreamUtil.toString(getResources().getAssets().open("service_agreement.html"), "utf-8");
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        // With a null base URL the content loads as about:blank, so relative links in the HTML
        // have no site to resolve against.
        mWebView.loadDataWithBaseURL(null, string, "text/html", "utf-8", null);
    }

    @Override
    public void onClick(View view, String action)
    {
        if(view == vBack)
        {
            finish();
        }
    }

    @Override
    public void onDestroy(String action)
    {

    }
}
