/*
 * Hosts a WebView that loads the Url extra with os=android and a sid query parameter added. Links
 * whose address contains a yewuzhizhu/ marker become native actions: login, share, toast, dialing,
 * adding a friend, opening a conversation or checking a red envelope. shouldOverrideUrlLoading
 * claims every link, so any unmatched link is reloaded by hand with the same parameters, and the
 * token is added only when the link's host equals the start Url's host. getParameter splits query
 * strings for the conversation and red envelope handlers, and lookSjHbTask posts an id and picks a
 * red envelope screen from the reply. A login broadcast reloads the start page with the new token.
 */
package com.zendarix.yewuzhizhu.android.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zendarix.yewuzhizhu.android.API;
import com.zendarix.yewuzhizhu.android.App;
import com.zendarix.yewuzhizhu.android.R;
import com.zendarix.yewuzhizhu.android.config.UserInfo;
import com.zendarix.yewuzhizhu.android.ui.login.LoginActivity;
import com.zendarix.yewuzhizhu.android.ui.menu.SelectShareMenu;
import com.zendarix.yewuzhizhu.android.ui.redEnvelope.MerchantRedEnvelopeActivity;
import com.zendarix.yewuzhizhu.android.ui.redEnvelope.MerchantRedEnvelopeInfoActivity;
import com.zendarix.yewuzhizhu.android.util.Loading;
import com.zendarix.yewuzhizhu.android.util.OnLineTask;
import com.zendarix.yewuzhizhu.android.util.Share;
import com.zendarix.yewuzhizhu.android.util.Toast;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import root.Broadcast;
import root.task.HttpTask;

import util.StringUtil;

public class WebActivity extends BaseActivity{
	/**
	 * Listens for login so the start page can be reloaded with a token; it is closed in onDestroy.
	 */
	private Broadcast mBroadcast;
	private WebView webview;
	private View v_back;
	/**
	 * Created in initView, and onBackPressed reads it, so initView must have run before back is
	 * handled.
	 */
	private SelectShareMenu mSelectShareMenu;
	@Override
	public String getBaseAction() {
		return "WebActivity";
	}
	@Override
	public void onBackPressed() {
		if(mSelectShareMenu.isShow()){
			mSelectShareMenu.hide();
		}else if(webview.canGoBack()){
			webview.goBack();
		}else{super.onBackPressed();}
	}
	@Override
	public void onCreate(Bundle savedInstanceState, String Action) {
		setContentView(R.layout.activity_web);
		mBroadcast = new Broadcast(this,"Login");
		mBroadcast.setReceiverListener(App.BroadcastKey, new Broadcast.ReceiverListener() {
			@Override
			public void onReceiver(Intent intent, Object key) {
				// Reloads only when UserInfo.read() reports a user, using the fresh
				// UserInfo.mToken; the parameters are joined with & if the Url already has a query
				// and with ? otherwise.
				if(UserInfo.read()){
					String url = getIntent().getExtras().getString("Url");
					if(url != null && url.contains("?")){url = url+"&os=android&sid="+UserInfo.mToken;}
					else{url = url+"?os=android&sid="+UserInfo.mToken;}
					webview.loadUrl(url);
				}
			}
		});
	}
	@Override
	public void onDestroy(String Action) {
		if(mBroadcast != null){mBroadcast.close();}
	}
	@Override
	public void onClick(View v, String Action) {
		if(v == v_back){finish();}
	}
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void initView() {
		webview = (WebView) findViewById(R.id.webview);
		webview.getSettings().setJavaScriptEnabled(true);
		webview.getSettings().setSupportZoom(true);
		
		v_back = getTopBackView();
		v_back.setOnClickListener(this);
		
		mSelectShareMenu = new SelectShareMenu(WebActivity.this);
		mLoading = new Loading(WebActivity.this);
	}
	@Override
	public void initData() {
		// Every branch returns true, so the WebView never follows a link itself; each link is
		// either handled natively or reloaded below with os and sid added.
		webview.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, final String url) {
				// Matching uses contains, so a marker may appear anywhere in the address, and
				// branches are tried in order, so the first matching marker wins.
				if(url.contains("yewuzhizhu/login")){
					startActivity(new Intent(App.getContext(), LoginActivity.class));
				}else if(url.contains("yewuzhizhu/share")){
					try {
						// The fixed share prefix is stripped and the rest is URL-decoded as UTF-8
						// to become the share text.
						mSelectShareMenu.setShareParams(Share.getShareParams(WebActivity.this, "www.YeWuZhiZhu.com", URLDecoder.decode(url.replace("http://yewuzhizhu/share?text=", ""),"utf-8")));
						mSelectShareMenu.show();
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}else if(url.contains("yewuzhizhu/toast")){
					try {
						Toast.show(App.getContext(), URLDecoder.decode(url.replace("http://yewuzhizhu/toast?text=", ""),"utf-8"));
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}else if(url.contains("yewuzhizhu/call")){
					// Dialing runs only through OnLineTask.startLocal; the decoded phone value is
					// put in a tel: URI for ACTION_DIAL, which opens the dialer without placing
					// the call.
					new OnLineTask() {
						@Override
						public void onLine() {
							try {startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+URLDecoder.decode(url.replace("http://yewuzhizhu/call?phone=", ""),"utf-8"))));}
							catch (UnsupportedEncodingException e) {e.printStackTrace();}
						}
					}.startLocal(WebActivity.this);
				}else if(url.contains("yewuzhizhu/addfriend")){
					new OnLineTask() {
						@Override
						public void onLine() {
							try {startActivity(new Intent(App.getContext(), AddFriendActivity.class).putExtra("Id",URLDecoder.decode(url.replace("http://yewuzhizhu/addfriend?id=", ""),"utf-8")));}
							catch (UnsupportedEncodingException e) {e.printStackTrace();}
						}
					}.startLocal(WebActivity.this);
				}else if(url.contains("yewuzhizhu/conversation")){
					// The loading lock shown in onStart is hidden on offline or error; when
					// online, onIm runs only if both id and name are present, and it gets their
					// decoded values.
					new OnLineTask() {
						@Override
						public void onStart() {mLoading.showLock();}
						@Override
						public void onLine() {
							try {
								HashMap<String, String> mHashMap = getParameter(url);
								if(mHashMap.containsKey("id") && mHashMap.containsKey("name")){onIm(URLDecoder.decode(mHashMap.get("id"),"utf-8"),URLDecoder.decode(mHashMap.get("name"),"utf-8"));}
							} catch (UnsupportedEncodingException e) {e.printStackTrace();}
						}
						@Override
						public void onOffline() {mLoading.hide();}
						@Override
						public void onError() {mLoading.hide();}
					}.start(WebActivity.this);
				}else if(url.contains("yewuzhizhu/redenvelope")){//红包
					try {
						HashMap<String, String> mHashMap = getParameter(url);
						if(mHashMap.containsKey("id") && mHashMap.containsKey("share") && mHashMap.containsKey("text")){
							if(URLDecoder.decode(mHashMap.get("share"),"utf-8").equals("1")){
								mSelectShareMenu.setShareParams(Share.getShareParams(WebActivity.this, getIntent().getExtras().getString("Url"), URLDecoder.decode(mHashMap.get("text"),"utf-8")));
								final String startId = URLDecoder.decode(mHashMap.get("id"),"utf-8");
								mSelectShareMenu.show(new Share.OnShareListener() {
									@Override
									public void onSucceed() {lookSjHbTask(startId);}
								});
							}else{lookSjHbTask(URLDecoder.decode(mHashMap.get("id"),"utf-8"));}
						}
					} catch (UnsupportedEncodingException e) {e.printStackTrace();}
				}else if(!urlLoading(webview, url)){
					String token = "";
					// The token goes only to the start page's host: with a start Url on host A and
					// a link to host B with query p=1, the link loads with ?p=1&os=android&sid=
					// and an empty sid.
					if(isStartHost(url) && UserInfo.read()){token = UserInfo.mToken;}
					String Url = "";
					if(url.contains("?")){Url = url+"&os=android&sid="+token;}
					else{Url = url+"?os=android&sid="+token;}
					webview.loadUrl(Url);
				}
				return true;
			}
		});
		webview.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onReceivedTitle(WebView view, String title) {
				// The page title becomes the top bar title.
				setTopTitle(title);
			}
		});
		// The first load mirrors the login reload, but it sends an empty sid when no user is read.
		String token = "";
		if(UserInfo.read()){token = UserInfo.mToken;}
		String url = getIntent().getExtras().getString("Url");
		if(url.contains("?")){url = url+"&os=android&sid="+token;}
		else{url = url+"?os=android&sid="+token;}
		webview.loadUrl(url);
	}
	/**
	 * Splits the query after the first ? into name/value pairs without decoding them. For example,
	 * ?id=7&name=Bo gives {id=7, name=Bo}, and a pair like a= maps a to "". An empty name such as
	 * ?=x or &=x stops parsing and returns the pairs collected so far.
	 */
	public HashMap<String, String> getParameter(String url){
		HashMap<String, String> mHashMap = new HashMap<String, String>();
		int start = url.indexOf("?");
		int equaltor = url.indexOf("=");
		// state tells whether another & follows the current =, and length is the value's span up
		// to that & or to the end of the string.
		boolean state = (url.indexOf("&",equaltor) == -1)?false:true;
		int length = (state)?(url.indexOf("&",equaltor)-equaltor-1):(url.length()-equaltor-1);
		if(start==-1 || equaltor==-1){return mHashMap;}
		else if(start+1 == equaltor){return mHashMap;}
		else if(equaltor+1 == equaltor+1+length){mHashMap.put(url.substring(start+1, equaltor), "");}
		else{mHashMap.put(url.substring(start+1, equaltor), url.substring(equaltor+1, equaltor+1+length));}
		// Each pass moves start to the next & after the last =, and equaltor to the = after that;
		// a pair without = ends parsing.
		while(state){
			start = url.indexOf("&", equaltor);
			equaltor = url.indexOf("=", start);
			if(equaltor == -1){return mHashMap;}
			state = (url.indexOf("&",equaltor) == -1)?false:true;
			length = (state)?(url.indexOf("&",equaltor)-equaltor-1):(url.length()-equaltor-1);
			if(start+1 == equaltor){return mHashMap;}
			else if(equaltor+1 == equaltor+1+length){mHashMap.put(url.substring(start+1, equaltor), "");}
			else{mHashMap.put(url.substring(start+1, equaltor), url.substring(equaltor+1, equaltor+1+length));}
		}
		return mHashMap;
	}
	public boolean urlLoading(WebView WebView,String Url){return false;}
	/**
	 * True only when both addresses parse to a host and the hosts match ignoring case; a missing
	 * start Url or link gives false.
	 */
	private boolean isStartHost(String url){
		String start = getIntent().getExtras().getString("Url");
		if(start == null || url == null){return false;}
		String host = Uri.parse(url).getHost();
		String startHost = Uri.parse(start).getHost();
		return host != null && startHost != null && host.equalsIgnoreCase(startHost);
	}
	/**
	 * Posts {"id": id} to API.LookSjHb while a loading lock is shown, then opens a screen by
	 * result.state. "1" opens MerchantRedEnvelopeActivity with the id and owner details, "0" opens
	 * MerchantRedEnvelopeInfoActivity with the money, and "2" opens it without money.
	 */
	private void lookSjHbTask(final String id){
		final HttpTask mHttpTask = new HttpTask(App.getContext(),new HttpTask.OnHttpTaskListener() {
			@Override
			public void onSucceed(Object data) {
				mLoading.hide();
				try {
					// The reply goes through StringUtil.unicode2string before JSON parsing; any
					// parse or missing-key failure is printed and no screen opens.
					JSONObject mJSONObject = new JSONObject(StringUtil.unicode2string((String)data));
					App.log("商家红包："+mJSONObject.toString());
					// Any code other than "200" shows the reply's msg as a toast.
					if(mJSONObject.get("code").toString().trim().equals("200")){
						if(mJSONObject.getJSONObject("result").getString("state").equals("1")){
							startActivity(new Intent(App.getContext(), MerchantRedEnvelopeActivity.class).putExtra("Id", id).putExtra("Name", mJSONObject.getJSONObject("result").getString("member_truename")).putExtra("CName", mJSONObject.getJSONObject("result").getString("companyName")).putExtra("Img", mJSONObject.getJSONObject("result").getString("member_avatar")));
						}else if(mJSONObject.getJSONObject("result").getString("state").equals("0")){
							startActivity(new Intent(App.getContext(), MerchantRedEnvelopeInfoActivity.class).putExtra("Money", mJSONObject.getJSONObject("result").getString("money")).putExtra("Name", mJSONObject.getJSONObject("result").getString("member_truename")).putExtra("CName", mJSONObject.getJSONObject("result").getString("companyName")).putExtra("Img", mJSONObject.getJSONObject("result").getString("member_avatar")));
						}else if(mJSONObject.getJSONObject("result").getString("state").equals("2")){
							startActivity(new Intent(App.getContext(), MerchantRedEnvelopeInfoActivity.class).putExtra("Name", mJSONObject.getJSONObject("result").getString("member_truename")).putExtra("CName", mJSONObject.getJSONObject("result").getString("companyName")).putExtra("Img", mJSONObject.getJSONObject("result").getString("member_avatar")));
						}
					}else{Toast.show(App.getContext(),mJSONObject.get("msg").toString());}
				} catch (Exception e) {e.printStackTrace();}
			}
			@Override
			public void onError(int code) {mLoading.hide();WebActivity.this.onError(code);}
		});
		// A failed put only prints the trace, and the request is still sent.
		JSONObject mJSONObject = new JSONObject();
		try {
			mJSONObject.put("id", id);
		} catch (JSONException e) {e.printStackTrace();}
		final JSONObject mObject = mJSONObject;
		new OnLineTask() {
			@Override
			public void onStart() {mLoading.showLock();}
			@Override
			public void onLine() {mHttpTask.toString(API.LookSjHb, App.parameterInfo(mObject), "POST", "UTF-8");}
			@Override
			public void onOffline() {mLoading.hide();}
			@Override
			public void onError() {mLoading.hide();}
		}.start(this);
	}
}
