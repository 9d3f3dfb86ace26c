/*
 * Shows the member's name, point balance and sign-in streak, and lets them sign in for the day.
 * Each onStart shows the loading view and calls getUserPointTask, whose success fills the header,
 * stores the balance in mIntegral and sets the sign-in button from the "issign" flag. checkInTask
 * detaches the button's listener and posts the check-in; on success it reloads the points,
 * broadcasts "RefreshTask" and may open the red-envelope screen, and every failure path reattaches
 * the listener. Other taps open the explain, prize, store and bill screens, or broadcast
 * "ShowTask" and close.
 */
package com.zendarix.yewuzhizhu.android.ui.integral;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zendarix.yewuzhizhu.android.API;
import com.zendarix.yewuzhizhu.android.App;
import com.zendarix.yewuzhizhu.android.R;
import com.zendarix.yewuzhizhu.android.ui.BaseActivity;
import com.zendarix.yewuzhizhu.android.ui.redEnvelope.SignInRedEnvelopeActivity;
import com.zendarix.yewuzhizhu.android.util.Loading;
import com.zendarix.yewuzhizhu.android.util.Toast;

import org.json.JSONObject;

import root.Broadcast;

import task.HttpTask;

import util.StringUtil;

public class IntegralActivity extends BaseActivity {

	private View vBack;
	private TextView textvName;
	private TextView textvExplain;
	private TextView textvSignIn;
	private LinearLayout llTask;
	private LinearLayout llMyPrize;
	private RelativeLayout rlIntegralStore;
	private RelativeLayout rlIntegralBill;
	
	/**
	 * Balance as returned by the server. It stays "0" until the first successful load and is the
	 * value the bill screen receives.
	 */
	private String mIntegral = "0";
	
	@Override
	public String getBaseAction()
	{
		return "IntegralActivity";
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState, String action)
	{
		setContentView(R.layout.activity_integral);
	}

	@Override
	public void onDestroy(String action)
	{

	}

	@Override
	public void onClick(View v, String action)
	{
		if (v == vBack)
		{
			finish();
		}
		else if (v == textvExplain)
		{
			startActivity(new Intent(App.getContext(), IntegralExplainActivity.class));
		}
		else if (v == textvSignIn)
		{
			checkInTask();
		}
		else if (v == llTask)
		{
			// Sends "ShowTask" under App.BroadcastKey and closes this screen instead of opening a
			// new one.
			new Broadcast(this, "ShowTask").send(App.BroadcastKey, null);
			
			finish();
		}
		else if (v == llMyPrize)
		{
			startActivity(new Intent(App.getContext(), IntegralPrizeActivity.class));
		}
		else if (v == rlIntegralStore)
		{
			startActivity(new Intent(App.getContext(), IntegralStoreActivity.class));
		}
		else if (v == rlIntegralBill)
		{
			startActivity(new Intent(App.getContext(), IntegralBillActivity.class).putExtra("Integral", mIntegral));
		}
	}

	@Override
	public void initView()
	{
		// Loading view whose onLoad calls initData. It is shown before each points request and
		// then hidden or switched to its error state by the result.
		mLoading = new Loading(this){
			@Override
			public void onLoad()
			{
				IntegralActivity.this.initData();
			}
		};
		mLoading.setPadding(App.DensityUtil.dip2px(48), 0);
		
		vBack = getTopBackView();
		
		vBack.setOnClickListener(this);
		
		textvName = (TextView)findViewById(R.id.textv_name);
		
		textvExplain = (TextView)findViewById(R.id.textv_explain);
		textvExplain.setOnClickListener(this);
		
		textvSignIn = (TextView)findViewById(R.id.textv_sign_in);
		textvSignIn.setOnClickListener(this);
		
		llTask = (LinearLayout)findViewById(R.id.ll_task);
		llTask.setOnClickListener(this);
		
		llMyPrize = (LinearLayout)findViewById(R.id.ll_my_prize);
		llMyPrize.setOnClickListener(this);
		
		rlIntegralStore = (RelativeLayout)findViewById(R.id.rl_integral_store);
		rlIntegralStore.setOnClickListener(this);
		
		rlIntegralBill = (RelativeLayout)findViewById(R.id.rl_integral_bill);
		rlIntegralBill.setOnClickListener(this);
		
		setTopTitle("积分中心");
	}

	@Override
	public void initData()
	{
		
	}
	
	@Override
	protected void onStart()
	{
		super.onStart();
		
		mLoading.showLoad();
		getUserPointTask();
	}
	
	public final void getUserPointTask()
	{
		HttpTask taskGetUserPoint = new HttpTask(this)
		{
			@Override
			public void onSucceed(Object result)
			{
				try
				{
					// The response text goes through unicode2string before JSON parsing. Any parse
					// error or missing key falls to the catch, which shows the error state.
					JSONObject jObj = new JSONObject(StringUtil.unicode2string((String)result));
					App.log("积分信息：".concat(jObj.toString()));
					// Only a "code" of "200", after trimming, counts as success; any other code
					// shows the server's "msg".
					if (jObj.get("code").toString().trim().equals("200"))
					{
						mIntegral = jObj.getJSONObject("result").getString("member_points");
						// The name is followed by the balance in red through Html. For example,
						// name "Li" and points "35" render "Li  35积分", with "35积分" coloured.
						textvName.setText(Html.fromHtml(jObj.getJSONObject("result").getString("member_truename").concat("  <font color='#ef4040'>").concat(mIntegral).concat("积分</font>")));
						
						textvExplain.setText("已经连续签到".concat(jObj.getJSONObject("result").getString("qd_num")).concat("天"));
						
						// The button is enabled on each successful load and disabled below only
						// when "issign" is "1".
						textvSignIn.setEnabled(true);
						
						// Already signed in today
						if (jObj.getJSONObject("result").getString("issign").equals("1"))
						{
							textvSignIn.setEnabled(false);
							textvSignIn.setBackgroundResource(R.drawable.button_disable);
							textvSignIn.setText("明日签到");
						}
						
						mLoading.hide();
					}
					else
					{
						// The server's own message is shown alongside the error state.
						mLoading.showError();
						
						Toast.show(App.getContext(), jObj.get("msg").toString());
					}
				}
				catch (Exception e)
				{
					mLoading.showError();
					e.printStackTrace();
				}
			}
			
			@Override
			public void onError(int code)
			{
				mLoading.showError();
				
				// After showing the error state, passes the code on to the activity's own onError.
				IntegralActivity.this.onError(code);
			}
		};
		// Posts an empty parameter object, wrapped by App.parameterInfo, to API.GetUserPointInfo
		// with "POST" and "UTF-8" as arguments. The reply comes back in onSucceed or onError
		// above.
		taskGetUserPoint.toString(API.GetUserPointInfo, App.parameterInfo(new JSONObject()), null, "POST", "UTF-8", 0);
	}
	
	private void checkInTask()
	{
		// Block repeated taps until the request finishes
		textvSignIn.setOnClickListener(null);
		
		HttpTask taskCheckIn = new HttpTask(this)
		{
			@Override
			public void onSucceed(Object result)
			{
				try
				{
					JSONObject jObj = new JSONObject(StringUtil.unicode2string((String)result));
					App.log("签到信息：".concat(jObj.toString()));
					if (jObj.get("code").toString().trim().equals("200"))
					{
						// Reloads the balance and streak so the button picks up the signed-in
						// state from the server.
						mLoading.showLoad();
						getUserPointTask();
						
						// Tells listeners under App.BroadcastKey to refresh their task data.
						new Broadcast(IntegralActivity.this, "RefreshTask").send(App.BroadcastKey, null);
						
						// When "hb_status" is "1", opens the red-envelope screen with the earned
						// "jf" value as "Integral" and "hb_type" as "Type".
						if (jObj.getJSONObject("result").getString("hb_status").equals("1"))
						{
							startActivity(new Intent(App.getContext(), SignInRedEnvelopeActivity.class).putExtra("Integral", jObj.getJSONObject("result").getString("jf")).putExtra("Type", jObj.getJSONObject("result").getString("hb_type")));
						}
					}
					else
					{
						// Reattaching the listener here, in the catch and in onError lets the user
						// retry after any failed check-in.
						textvSignIn.setOnClickListener(IntegralActivity.this);
						
						Toast.show(App.getContext(), jObj.getString("msg"));
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
					textvSignIn.setOnClickListener(IntegralActivity.this);
				}
			}
			@Override
			public void onError(int code)
			{
				// The listener is restored before the inherited error handling runs.
				textvSignIn.setOnClickListener(IntegralActivity.this);
				super.onError(code);
			}
		};
		// Uses the same request pattern as getUserPointTask, sent to API.Check_in.
		taskCheckIn.toString(API.Check_in, App.parameterInfo(new JSONObject()), null, "POST", "UTF-8", 0);
	}

}
