/*
 * Lists merchants in a MerchantListFargment and drives its filters from a bar with an area menu
 * and an industry menu. Each menu writes its choice straight into the fragment's fields and asks
 * it to reload through initData. selectFiltrateMenu closes any open menu and highlights the
 * matching bar entry. Search opens SearchActivity in merchant mode, and the public methods let
 * other code hide the bar or search icon and show a keyword banner. The fragment is created at the
 * end of initView, and both menu callbacks depend on it.
 */
package com.zendarix.yewuzhizhu.android.ui.merchant;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zendarix.yewuzhizhu.android.App;
import com.zendarix.yewuzhizhu.android.R;
import com.zendarix.yewuzhizhu.android.config.IndustryInfo;
import com.zendarix.yewuzhizhu.android.ui.BaseActivity;
import com.zendarix.yewuzhizhu.android.ui.SearchActivity;
import com.zendarix.yewuzhizhu.android.ui.menu.SelectDistrictMenu;
import com.zendarix.yewuzhizhu.android.ui.menu.SelectMenu;
import com.zendarix.yewuzhizhu.android.util.Loading;

import java.util.ArrayList;
import java.util.HashMap;

public class MerchantListActivity extends BaseActivity
{
	private View v_back;
	private View v_search;

	private LinearLayout ll_key;
	private TextView textv_key;
	private LinearLayout ll_filtrate_root;
	private LinearLayout ll_area;
	private TextView textv_area;
	private ImageView imgv_area;
	private LinearLayout ll_industry;
	private TextView textv_industry;
	private ImageView imgv_industry;

	MerchantListFargment mMerchantListFargment;

	private SelectDistrictMenu mSelectDistrictMenu;
	private SelectMenu mSelectIndustryMenu;

	@Override
	public String getBaseAction()
	{
		return "MerchantListActivity";
	}

	@Override
	public void onCreate(Bundle paramBundle, String from)
	{
		this.setContentView(R.layout.activity_merchant_list);
	}

	@Override
	public void onDestroy(String from)
	{

	}

	@Override
	public void onClick(View v, String from)
	{
		if (v == this.v_back)
		{
			this.finish();
		} else if (v == this.v_search)
		{
			this.startActivity(new Intent(App.getContext(), SearchActivity.class).putExtra("Mode", "Merchant"));
		} else if (v == this.ll_area)
		{
			// Any open menu is closed and the area entry highlighted first. The district menu then
			// opens seeded with the fragment's current area, so it shows the choice already in
			// effect.
			this.selectFiltrateMenu(0);
			if (!this.mSelectDistrictMenu.isShow())
			{
				this.mSelectDistrictMenu.show(this.mMerchantListFargment.mProvince, this.mMerchantListFargment.mCity,
						this.mMerchantListFargment.mDistrict);
			}
		} else if (v == this.ll_industry)
		{
			this.selectFiltrateMenu(1);
			if (!this.mSelectIndustryMenu.isShow())
			{
				this.mSelectIndustryMenu.show(this.mMerchantListFargment.mIndustryId,
						this.mMerchantListFargment.mIndustryName);
			}
		}
	}

	@Override
	public void initView()
	{
		this.setTopTitle("商家信息");

		this.v_back = this.getTopBackView();
		this.v_back.setOnClickListener(this);
		this.v_search = this.getTopSearchView();
		this.v_search.setOnClickListener(this);
		this.v_search.setVisibility(View.VISIBLE);

		this.ll_key = (LinearLayout) this.findViewById(R.id.ll_key);
		this.textv_key = (TextView) this.findViewById(R.id.textv_key);
		this.ll_filtrate_root = (LinearLayout) this.findViewById(R.id.ll_filtrate_root);
		this.ll_area = (LinearLayout) this.findViewById(R.id.ll_area);
		this.ll_area.setOnClickListener(this);
		// Each filter entry is a LinearLayout whose first child is the label and whose second is
		// the arrow icon; these casts depend on that child order in the layout.
		this.textv_area = (TextView) this.ll_area.getChildAt(0);
		this.imgv_area = (ImageView) this.ll_area.getChildAt(1);
		this.ll_industry = (LinearLayout) this.findViewById(R.id.ll_industry);
		this.ll_industry.setOnClickListener(this);
		this.textv_industry = (TextView) this.ll_industry.getChildAt(0);
		this.imgv_industry = (ImageView) this.ll_industry.getChildAt(1);

		this.textv_area.setText("全国");
		this.textv_industry.setText("行业");

		this.mSelectDistrictMenu = new SelectDistrictMenu(this, true)
		{
			@Override
			public void onSelect(String province, String city, String district)
			{
				MerchantListActivity.this.mMerchantListFargment.mProvince = province;
				MerchantListActivity.this.mMerchantListFargment.mCity = city;
				MerchantListActivity.this.mMerchantListFargment.mDistrict = district;
				// The label shows the narrowest real choice. With district "全区" and city "全省" it
				// shows the province; with district "全区" alone it shows the city; otherwise it
				// shows the district. The fields are written here, but the reload happens only in
				// onHide.
				if (MerchantListActivity.this.mMerchantListFargment.mDistrict.equals("全区"))
				{
					if (MerchantListActivity.this.mMerchantListFargment.mCity.equals("全省"))
					{
						MerchantListActivity.this.textv_area
								.setText(MerchantListActivity.this.mMerchantListFargment.mProvince);
					} else
					{
						MerchantListActivity.this.textv_area.setText(MerchantListActivity.this.mMerchantListFargment.mCity);
					}
				} else
				{
					MerchantListActivity.this.textv_area.setText(MerchantListActivity.this.mMerchantListFargment.mDistrict);
				}
			}

			@Override
			public void onHide(boolean select)
			{
				MerchantListActivity.this.selectFiltrateMenu(-1);
				// select tells whether a choice was made, so closing without choosing resets the
				// bar without reloading the list.
				if (select)
				{
					MerchantListActivity.this.mMerchantListFargment.initData();
				}
			}
		};

		IndustryInfo.read();
		ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
		// A fixed first entry with id "0" stands for no industry filter, placed ahead of the
		// industries that IndustryInfo.read() loads into mIndustry.
		HashMap<String, String> temp = new HashMap<String, String>();
		temp.put("id", "0");
		temp.put("name", "不限行业");
		list.add(temp);
		for (HashMap<String, String> map : IndustryInfo.mIndustry)
		{
			list.add(map);
		}
		this.mSelectIndustryMenu = new SelectMenu(this, list, null, true)
		{
			@Override
			public void onSelect(String id, String name)
			{
				// Picking the industry already in effect does nothing, which avoids a needless
				// reload; the fragment's mIndustryId must be non-null for this comparison.
				// Choosing the unrestricted entry restores the generic "行业" bar label.
				if (!MerchantListActivity.this.mMerchantListFargment.mIndustryId.equals(id))
				{
					MerchantListActivity.this.mMerchantListFargment.mIndustryId = id;
					MerchantListActivity.this.mMerchantListFargment.mIndustryName = name;
					MerchantListActivity.this.textv_industry.setText(name.equals("不限行业") ? "行业" : name);
					MerchantListActivity.this.mMerchantListFargment.initData();
				}
			}

			@Override
			public void onHide()
			{
				MerchantListActivity.this.selectFiltrateMenu(-1);
			}
		};

		this.mLoading = new Loading(this);

		// Created after both menus, and both menu callbacks read and write this fragment's fields.
		this.mMerchantListFargment = new MerchantListFargment();
		this.getSupportFragmentManager().beginTransaction().replace(R.id.fl_fragment, this.mMerchantListFargment)
				.commitAllowingStateLoss();
	}

	@Override
	public void initData()
	{
	}

	private void selectFiltrateMenu(int index)
	{
		// Every call closes both menus and resets both entries to the plain color and arrow, then
		// highlights the one given: 0 for area, 1 for industry. Any other value, such as the -1
		// from the hide callbacks, leaves both plain.
		if (this.mSelectDistrictMenu.isShow())
		{
			this.mSelectDistrictMenu.hide();
		}
		if (this.mSelectIndustryMenu.isShow())
		{
			this.mSelectIndustryMenu.hide();
		}
		this.textv_area.setTextColor(0xFF3E3E3E);
		this.imgv_area.setImageResource(R.drawable.arrows_filtrate);
		this.textv_industry.setTextColor(0xFF3E3E3E);
		this.imgv_industry.setImageResource(R.drawable.arrows_filtrate);
		switch (index)
		{
		case 0:
			this.textv_area.setTextColor(0xFF44C617);
			this.imgv_area.setImageResource(R.drawable.arrows_filtrate_press);
			break;
		case 1:
			this.textv_industry.setTextColor(0xFF44C617);
			this.imgv_industry.setImageResource(R.drawable.arrows_filtrate_press);
			break;
		}
	}

	public void showFiltrateMenu(boolean isShow)
	{
		if (isShow)
		{
			this.ll_filtrate_root.setVisibility(View.VISIBLE);
		} else
		{
			this.ll_filtrate_root.setVisibility(View.GONE);
		}
	}

	public void showTopSearch(boolean isShow)
	{
		if (isShow)
		{
			this.v_search.setVisibility(View.VISIBLE);
		} else
		{
			this.v_search.setVisibility(View.GONE);
		}
	}

	public void setKey(String key)
	{
		// Because the key is escaped before Html.fromHtml, a key such as <b>x</b> appears as
		// literal text inside the red font span rather than as bold markup.
		this.ll_key.setVisibility(View.VISIBLE);
		// 关键词做HTML转义后再拼入
		this.textv_key.setText(Html.fromHtml("与 \"<font color='#ef4040'>".concat(TextUtils.htmlEncode(key))
				.concat("</font>\" 有关的信息")));
		// Only the fragment's keyword field is set; this method does not reload the list itself.
		this.mMerchantListFargment.mKey = key;
	}
}
