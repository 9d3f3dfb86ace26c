/*
 * Shows the result of a merchant red-envelope claim: the money layout llMode1 when the intent
 * carries a Money extra, otherwise llMode2, plus the Name extra with a suffix and the Img
 * portrait. The share button opens a share menu that is prepared once in initView, and the wallet
 * text opens WalletActivity through an OnLineTask.
 */
package com.zendarix.yewuzhizhu.android.ui.redEnvelope;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zendarix.yewuzhizhu.android.App;
import com.zendarix.yewuzhizhu.android.R;
import com.zendarix.yewuzhizhu.android.ui.BaseActivity;
import com.zendarix.yewuzhizhu.android.ui.menu.SelectShareMenu;
import com.zendarix.yewuzhizhu.android.ui.wallet.WalletActivity;
import com.zendarix.yewuzhizhu.android.util.OnLineTask;
import com.zendarix.yewuzhizhu.android.util.Share;

import view.ImageView;

/*
 * 商家红包(信息)
 */
public class MerchantRedEnvelopeInfoActivity extends BaseActivity
{
	private view.ImageView imgvPortrait;
	private View vBack;
	private LinearLayout llMode1, llMode2;
	private TextView textvName, textvMoney;
	private TextView textvButton, textvWallet;
	private SelectShareMenu mSelectShareMenu;
	
	/**
	 * 获取基础动作
	 */
	@Override
	public String getBaseAction()
	{
		return "MerchantRedEnvelopeInfoActivity";
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState, String baseAction)
	{
		setContentView(R.layout.activity_merchant_red_envelope_info);
	}
	
	@Override
	public void onDestroy(String baseAction)
	{
		
	}
	
	@Override
	public void onClick(View v, String baseAction)
	{
		if(v == vBack)
			finish();
		else if(v == textvButton)
			mSelectShareMenu.show();
		else if(v == textvWallet)
		{
			// Only onLine is overridden, so the wallet opens only when the task reaches its online
			// callback.
			new OnLineTask()
			{
				@Override
				public void onLine()
				{
					startActivity(new Intent(App.getContext(), WalletActivity.class));
				}
			}.startLocal(this);
		}
	}
	
	/**
	 * When this instance gets a new intent, setIntent makes getIntent return it; both layouts'
	 * visibility is set explicitly because the earlier intent may have hidden either one.
	 */
	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
		setIntent(intent);
		if(getIntent().hasExtra("Money"))
		{
			textvMoney.setText(intent.getExtras().getString("Money"));
			llMode1.setVisibility(View.VISIBLE);
			llMode2.setVisibility(View.GONE);
		}
		else
		{
			llMode1.setVisibility(View.GONE);
			llMode2.setVisibility(View.VISIBLE);
		}
		textvName.setText(getIntent().getExtras().getString("Name").concat("的红包"));
		imgvPortrait.setRound(true, App.DensityUtil.dip2px(12F));
		imgvPortrait.setImageBitmap(getIntent().getExtras().getString("Img").concat("@2o_0l_120w_80q"), R.drawable.portrait, App.CacheDir, true, true, true);
	}
	
	@Override
	public void initView()
	{
		imgvPortrait = (ImageView)findViewById(R.id.imgv_portrait);
		vBack = getTopBackView();
		vBack.setOnClickListener(this);
		// The top bar's background is made transparent so the page background shows through it.
		findViewById(R.id.rl_top).setBackgroundColor(Color.TRANSPARENT);
		textvMoney = (TextView)findViewById(R.id.textv_money);
		textvName = (TextView)findViewById(R.id.textv_name);
		textvButton = (TextView)findViewById(R.id.textv_button);
		textvButton.setOnClickListener(this);
		textvWallet = (TextView)findViewById(R.id.textv_wallet);
		textvWallet.setOnClickListener(this);
		llMode1 = (LinearLayout)findViewById(R.id.ll_mode_1);
		llMode2 = (LinearLayout)findViewById(R.id.ll_mode_2);
		mSelectShareMenu = new SelectShareMenu(this);
		// Share params are fixed at creation, with the same link and promotional text for every
		// envelope.
		mSelectShareMenu.setShareParams(Share.getShareParams(this, "www.app.example", "下载“示例应用”，好礼送不停，还能领取红包哦！ www.app.example"));
	}
	
	@Override
	public void initData()
	{
		// Only hides the layout that does not apply, leaving the other at its layout-file
		// visibility; the Name and Img extras must be present, since concat is called on them.
		if(getIntent().hasExtra("Money"))
		{
			textvMoney.setText(getIntent().getExtras().getString("Money"));
			llMode2.setVisibility(View.GONE);
		}
		else
			llMode1.setVisibility(View.GONE);
		textvName.setText(getIntent().getExtras().getString("Name").concat("的红包"));
		imgvPortrait.setRound(true, App.DensityUtil.dip2px(12F));
		imgvPortrait.setImageBitmap(getIntent().getExtras().getString("Img").concat("@2o_0l_120w_80q"), R.drawable.portrait, App.CacheDir, true, true, true);
	}

}
