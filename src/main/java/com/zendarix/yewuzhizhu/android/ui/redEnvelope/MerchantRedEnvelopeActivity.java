/*
 * Shows an animated merchant red-envelope card built from the launching intent's Name, CName and
 * Img extras, and claims it when the red-envelope text is tapped. The claim posts the Id extra to
 * API.GetsjHb through an OnLineTask that shows a locking loading overlay, and the HttpTask
 * callbacks hide it again. A 200 or 1071 reply opens MerchantRedEnvelopeInfoActivity and closes
 * this screen, and only 200 passes the money along; any other code shows the reply's msg.
 */
package com.zendarix.yewuzhizhu.android.ui.redEnvelope;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zendarix.yewuzhizhu.android.API;
import com.zendarix.yewuzhizhu.android.App;
import com.zendarix.yewuzhizhu.android.R;
import com.zendarix.yewuzhizhu.android.ui.BaseActivity;
import com.zendarix.yewuzhizhu.android.util.Loading;
import com.zendarix.yewuzhizhu.android.util.OnLineTask;
import com.zendarix.yewuzhizhu.android.util.Toast;

import org.json.JSONException;
import org.json.JSONObject;

import task.HttpTask;

import util.StringUtil;

/*
 * 商家红包
 */
public class MerchantRedEnvelopeActivity extends BaseActivity
{
	private ImageView imgvClose;
	private view.ImageView imgvPortrait;
	private RelativeLayout rlRedPackets;
	private TextView textvRedPackets;
	private TextView textvName, textvContent;
	
	/**
	 * 获取基础动作
	 */
	@Override
	public String getBaseAction()
	{
		return "MerchantRedEnvelopeActivity";
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState, String baseAction)
	{
		setContentView(R.layout.activity_merchant_red_envelope);
	}
	
	@Override
	public void onDestroy(String baseAction)
	{
		
	}
	
	/**
	 * Left empty, so the back key does not close this screen; it closes through the close image or
	 * after a claim reply opens the info screen.
	 */
	@Override
	public void onBackPressed()
	{
		
	}
	
	@Override
	public void onClick(View v, String baseAction)
	{
		if(v == imgvClose)
			finish();
		else if(v == textvRedPackets)
			getsjHbTask();
	}
	
	@Override
	public void initView()
	{
		imgvPortrait = (view.ImageView)findViewById(R.id.imgv_portrait);
		imgvClose = (ImageView)findViewById(R.id.imgv_close);
		imgvClose.setOnClickListener(this);
		textvRedPackets = (TextView)findViewById(R.id.textv_red_envelope);
		textvRedPackets.setOnClickListener(this);
		textvName = (TextView)findViewById(R.id.textv_name);
		textvContent = (TextView)findViewById(R.id.textv_content);
		rlRedPackets = (RelativeLayout)findViewById(R.id.rl_red_envelope);
		mLoading = new Loading(this);
	}
	
	@Override
	public void initData()
	{
		// Sets the card to half size and the button to transparent at once, then asks the card to
		// grow back to full size over 250 ms and the button to fade in after a 250 ms delay, so
		// the button appears once the card has grown.
		rlRedPackets.animate().scaleX(0.5F).scaleY(0.5F).setDuration(0).start();
		textvRedPackets.animate().alpha(0).setDuration(0).start();
		rlRedPackets.animate().scaleX(1F).scaleY(1F).setDuration(250).start();
		textvRedPackets.animate().alpha(1F).setDuration(250).setStartDelay(250).start();
		// Uses views bound in initView, so initView must run first; the Name, CName and Img extras
		// must be present, since concat is called on them.
		textvName.setText(getIntent().getExtras().getString("Name"));
		textvContent.setText(getIntent().getExtras().getString("CName").concat("发福利啦！"));
		imgvPortrait.setRound(true, App.DensityUtil.dip2px(12F));
		imgvPortrait.setImageBitmap(getIntent().getExtras().getString("Img").concat("@2o_0l_120w_80q"), R.drawable.portrait, App.CacheDir, true, true, true);
	}
	
	//领取商家红包
	private void getsjHbTask()
	{
		HttpTask task = new HttpTask(App.getContext())
		{
			@Override
			public void onSucceed(Object result)
			{
				mLoading.hide();
				try
				{
					// The body goes through StringUtil.unicode2string before parsing, and code is
					// compared as trimmed text, so a numeric or a string code both match.
					JSONObject mJSONObject = new JSONObject(StringUtil.unicode2string((String)result));
					App.log("商家红包：".concat(mJSONObject.toString()));
					if(mJSONObject.get("code").toString().trim().equals("200"))
					{
						startActivity(new Intent(App.getContext(), MerchantRedEnvelopeInfoActivity.class).putExtra("Money", mJSONObject.getJSONObject("result").getString("money")).putExtra("Name", getIntent().getExtras().getString("Name")).putExtra("Img", getIntent().getExtras().getString("Img")));
						finish();
					}
					else if(mJSONObject.get("code").toString().trim().equals("1071"))
					{
						// For 1071 no Money extra is sent, so the info screen shows its no-money
						// layout.
						startActivity(new Intent(App.getContext(), MerchantRedEnvelopeInfoActivity.class).putExtra("Name", getIntent().getExtras().getString("Name")).putExtra("Img", getIntent().getExtras().getString("Img")));
						finish();
					}
					else
						Toast.show(App.getContext(), mJSONObject.get("msg").toString());
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
			}
			
			@Override
			public void onError(int status)
			{
				mLoading.hide();
				MerchantRedEnvelopeActivity.this.onError(status);
			}
		};
		// Built before the OnLineTask so that onLine can send it; a null Id extra leaves id out of
		// the body.
		final JSONObject info = new JSONObject();
		try
		{
			info.put("id", getIntent().getExtras().getString("Id"));
		}
		catch(JSONException e)
		{
			e.printStackTrace();
		}
		// onStart locks the screen with the loading overlay; the offline and error hooks, and the
		// HttpTask callbacks after a request, each hide it again.
		new OnLineTask()
		{
			@Override
			public void onStart()
			{
				mLoading.showLock();
			}
			
			@Override
			public void onLine()
			{
				task.toString(API.GetsjHb, App.parameterInfo(info), null, "POST", "UTF-8", 0);
			}
			
			@Override
			public void onOffline()
			{
				mLoading.hide();
			}
			
			@Override
			public void onError()
			{
				mLoading.hide();
			}
		}.start(this);
	}

}
