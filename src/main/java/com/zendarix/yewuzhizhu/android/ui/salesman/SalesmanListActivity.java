/*
 * Shows a salesman list fragment under a bar of three drop-down filters (area, industry, sort
 * mode) and an optional keyword or tag banner. initView builds the header views, the three menus
 * and the fragment, and initData then places the fragment in its container. Each menu callback
 * writes its choice straight into the fragment's public filter fields and calls the fragment's
 * initData to reload the list. selectFiltrateMenu keeps the menus from stacking and highlights the
 * header of the menu being opened. onClick, setKey and setTag dereference views, menus and the
 * fragment, so they depend on initView having run first.
 */
package com.zendarix.yewuzhizhu.android.ui.salesman;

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
import com.zendarix.yewuzhizhu.android.config.UserInfo;
import com.zendarix.yewuzhizhu.android.ui.BaseActivity;
import com.zendarix.yewuzhizhu.android.ui.SearchActivity;
import com.zendarix.yewuzhizhu.android.ui.login.LoginActivity;
import com.zendarix.yewuzhizhu.android.ui.menu.SelectDistrictMenu;
import com.zendarix.yewuzhizhu.android.ui.menu.SelectMenu;
import com.zendarix.yewuzhizhu.android.util.Loading;

import java.util.ArrayList;
import java.util.HashMap;

public class SalesmanListActivity extends BaseActivity {

	/**
	 * Read only in initView; nothing in this file changes it, so the search button is shown.
	 */
	private boolean							isShowSearch	= true;
	
	private View							v_back;
	private View							v_release;
	private View							v_search;
	
	private LinearLayout					ll_key;
	private TextView						textv_key;
	private LinearLayout					ll_filtrate_root;
	private LinearLayout					ll_area;
	private TextView						textv_area;
	private ImageView						imgv_area;
	private LinearLayout					ll_industry;
	private TextView						textv_industry;
	private ImageView						imgv_industry;
	private LinearLayout					ll_filtrate;
	private TextView						textv_filtrate;
	private ImageView						imgv_filtrate;
	
	/**
	 * Package-private. Every menu callback and setKey/setTag read or write its filter fields, so
	 * it must exist before any of them runs.
	 */
	SalesmanListFragment					mSalesmanListFragment;
	
	private SelectDistrictMenu				mSelectDistrictMenu;
	private SelectMenu						mSelectIndustryMenu;
	private SelectMenu						mSelectFilterMenu;
	
	public String getBaseAction() {
		return "SalesmanListActivity";
	}

	public void onCreate(Bundle savedInstanceState, String extra) {
		setContentView(R.layout.activity_salesman_list);
	}

	public void onDestroy(String extra) {
		
	}

	/**
	 * Views are matched by identity against those stored in initView. Each filter header first
	 * closes all menus and highlights itself, then opens its own menu seeded with the fragment's
	 * current values.
	 */
	public void onClick(View v, String extra) {
		if(v == v_back) {
			finish();
		} else if(v == v_release) {
			businessTask("0");
		} else if(v == v_search) {
			// The "Mode" extra tells SearchActivity to search salesmen.
			startActivity(new Intent(App.getContext(),SearchActivity.class).putExtra("Mode", "Salesman"));
		} else if(v == ll_area) {
			selectFiltrateMenu(0);
			if(!mSelectDistrictMenu.isShow()) {
				mSelectDistrictMenu.show(mSalesmanListFragment.mProvince,mSalesmanListFragment.mCity,mSalesmanListFragment.mDistrict);
			}
		} else if(v == ll_industry) {
			selectFiltrateMenu(1);
			if(!mSelectIndustryMenu.isShow()) {
				mSelectIndustryMenu.show(mSalesmanListFragment.mIndustryId,mSalesmanListFragment.mIndustryName);
			}
		} else if(v == ll_filtrate) {
			selectFiltrateMenu(2);
			if(!mSelectFilterMenu.isShow()) {
				// An empty id is passed because all three filter entries share id "0"; the current
				// name identifies the choice.
				mSelectFilterMenu.show("",mSalesmanListFragment.mFiltrateName);
			}
		}
	}
	
	public void initView() {
		setTopTitle("业务员");
		
		v_back = getTopBackView();
		v_back.setOnClickListener(this);
		
		v_release = getTopReleaseView();
		v_release.setOnClickListener(this);
		v_release.setVisibility(View.VISIBLE);
		
		v_search = getTopSearchView();
		v_search.setOnClickListener(this);
		if(isShowSearch) {
			v_search.setVisibility(View.VISIBLE);
		} else {
			v_search.setVisibility(View.GONE);
		}
		
		ll_key = (LinearLayout)findViewById(R.id.ll_key);
		textv_key = (TextView)findViewById(R.id.textv_key);
		
		ll_filtrate_root = (LinearLayout)findViewById(R.id.ll_filtrate_root);
		ll_area = (LinearLayout)findViewById(R.id.ll_area);
		ll_area.setOnClickListener(this);
		// Each header layout must hold a TextView at child 0 and an ImageView at child 1, or these
		// casts fail at runtime.
		textv_area = (TextView)ll_area.getChildAt(0);
		imgv_area = (ImageView)ll_area.getChildAt(1);
		
		ll_industry = (LinearLayout)findViewById(R.id.ll_industry);
		ll_industry.setOnClickListener(this);
		textv_industry = (TextView)ll_industry.getChildAt(0);
		imgv_industry = (ImageView)ll_industry.getChildAt(1);
		
		ll_filtrate = (LinearLayout)findViewById(R.id.ll_filtrate);
		ll_filtrate.setOnClickListener(this);
		textv_filtrate = (TextView)ll_filtrate.getChildAt(0);
		imgv_filtrate = (ImageView)ll_filtrate.getChildAt(1);
		
		// Default labels. The menu callbacks restore "行业" and "筛选" when the unrestricted entries
		// are chosen again.
		textv_area.setText("全国");
		textv_industry.setText("行业");
		textv_filtrate.setText("筛选");
		
		mSelectDistrictMenu = new SelectDistrictMenu(this,true) {
			
			@Override
			public void onSelect(String province, String city, String district) {
				mSalesmanListFragment.mProvince = province;
				mSalesmanListFragment.mCity = city;
				mSalesmanListFragment.mDistrict = district;
				// Picks the narrowest real level for the label. District "全区" with city "全省" shows
				// the province, district "全区" with a named city shows the city, and any other
				// district shows the district.
				if(mSalesmanListFragment.mDistrict.equals("全区")) {
					if(mSalesmanListFragment.mCity.equals("全省")) {
						textv_area.setText(mSalesmanListFragment.mProvince);
					} else {
						textv_area.setText(mSalesmanListFragment.mCity);
					}
				} else {
					textv_area.setText(mSalesmanListFragment.mDistrict);
				}
			}

			@Override
			public void onHide(boolean isselect) {
				selectFiltrateMenu(-1);
				if(isselect) {
					mSalesmanListFragment.initData();
				}
			}
		};
		
		// Loads IndustryInfo.mIndustry before it is copied. The menu lists an id "0" "不限行业" entry
		// first, followed by each loaded industry.
		IndustryInfo.read();
		ArrayList<HashMap<String,String>> datas1 = new ArrayList<HashMap<String,String>>();
		HashMap<String,String> data1 = new HashMap<String, String>();
		data1.put("id", "0");
		data1.put("name", "不限行业");
		datas1.add(data1);
		for(HashMap<String,String> data : IndustryInfo.mIndustry) {
			datas1.add(data);
		}
		mSelectIndustryMenu = new SelectMenu(this,datas1,null,true) {
			
			@Override
			public void onSelect(String id, String name) {
				// Choosing the already active id does nothing, which avoids a redundant reload.
				if(!mSalesmanListFragment.mIndustryId.equals(id)) {
					mSalesmanListFragment.mIndustryId = id;
					mSalesmanListFragment.mIndustryName = name;
					textv_industry.setText(name.equals("不限行业") ? "行业" : name);
					mSalesmanListFragment.initData();
				}
			}
			
			@Override
			public void onHide() {
				selectFiltrateMenu(-1);
			}
		};
		
		// Three fixed entries, all with id "0", so the filter callback tells them apart by name
		// only.
		ArrayList<HashMap<String,String>> datas2 = new ArrayList<HashMap<String,String>>();
		HashMap<String,String> data2 = new HashMap<String, String>();
		data2.put("id", "0");
		data2.put("name", "默认筛选");
		datas2.add(data2);
		HashMap<String,String> datas3 = new HashMap<String, String>();
		datas3.put("id", "0");
		datas3.put("name", "智能筛选");
		datas2.add(datas3);
		HashMap<String,String> datas4 = new HashMap<String, String>();
		datas4.put("id", "0");
		datas4.put("name", "距离优先");
		datas2.add(datas4);
		mSelectFilterMenu = new SelectMenu(this,datas2,null,true) {
			
			@Override
			public void onSelect(String id, String name) {
				// "智能筛选" needs a logged-in user. When UserInfo.read() returns false, LoginActivity
				// opens and the current filter stays as it was.
				if(name.equals("智能筛选") && !UserInfo.read()) {
					startActivity(new Intent(App.getContext(),LoginActivity.class));
				} else {
					if(!mSalesmanListFragment.mFiltrateName.equals(name)) {
						mSalesmanListFragment.mFiltrateName = name;
						textv_filtrate.setText(name.equals("默认筛选") ? "筛选" : name);
						mSalesmanListFragment.initData();
					}
				}
			}
			
			@Override
			public void onHide() {
				selectFiltrateMenu(-1);
			}
		};
		
		// Created after the menus, which only touch it from their callbacks once the user
		// interacts. mLoading is inherited from the base activity.
		mSalesmanListFragment = new SalesmanListFragment();
		mLoading = new Loading(this);
	}
	
	public void initData() {
		// commitAllowingStateLoss lets the replace go through even after the activity's state has
		// been saved.
		getSupportFragmentManager().beginTransaction().replace(R.id.fl_fragment, mSalesmanListFragment).commitAllowingStateLoss();
	}
	
	/**
	 * Hides every open menu and resets all three headers to grey with the plain arrow. It then
	 * highlights header 0, 1 or 2. Any other index, such as the -1 passed from the onHide
	 * callbacks, leaves all headers reset.
	 */
	private void selectFiltrateMenu(int index) {
		if(mSelectDistrictMenu.isShow()) mSelectDistrictMenu.hide();
		if(mSelectIndustryMenu.isShow()) mSelectIndustryMenu.hide();
		if(mSelectFilterMenu.isShow()) mSelectFilterMenu.hide();
		
		textv_area.setTextColor(0xff3e3e3e);
		imgv_area.setImageResource(R.drawable.arrows_filtrate);
		textv_industry.setTextColor(0xff3e3e3e);
		imgv_industry.setImageResource(R.drawable.arrows_filtrate);
		textv_filtrate.setTextColor(0xff3e3e3e);
		imgv_filtrate.setImageResource(R.drawable.arrows_filtrate);
		
		switch (index) {
		case 0:
			textv_area.setTextColor(0xff44c617);
			imgv_area.setImageResource(R.drawable.arrows_filtrate_press);
			break;
		case 1:
			textv_industry.setTextColor(0xff44c617);
			imgv_industry.setImageResource(R.drawable.arrows_filtrate_press);
			break;
		case 2:
			textv_filtrate.setTextColor(0xff44c617);
			imgv_filtrate.setImageResource(R.drawable.arrows_filtrate_press);
			break;
		}
	}
	
	/**
	 * Shows or removes the whole filter bar, including all three headers.
	 */
	public void showFiltrateMenu(boolean v) {
		if(v) {
			ll_filtrate_root.setVisibility(View.VISIBLE);
		} else {
			ll_filtrate_root.setVisibility(View.GONE);
		}
	}
	
	/**
	 * The key is HTML-escaped before it is placed in the red font markup, so an input like a<b
	 * shows literally instead of breaking the tag. The key is stored on the fragment, but the
	 * fragment's initData is not called here.
	 */
	public void setKey(String key) {
		ll_key.setVisibility(View.VISIBLE);
		String strhtml = "与 \"<font color='#ef4040'>";
		strhtml = strhtml.concat(TextUtils.htmlEncode(key));
		strhtml = strhtml.concat("</font>\" 有关的信息");
		textv_key.setText(Html.fromHtml(strhtml));
		mSalesmanListFragment.mKey = key;
	}
	
	/**
	 * Same banner as setKey with a different suffix. The value goes to the fragment's mTag, and
	 * mKey is left untouched.
	 */
	public void setTag(String tag) {
		ll_key.setVisibility(View.VISIBLE);
		String strhtml = "与 \"<font color='#ef4040'>";
		strhtml = strhtml.concat(TextUtils.htmlEncode(tag));
		strhtml = strhtml.concat("</font>\" 擅长领域及资源有关的信息");
		textv_key.setText(Html.fromHtml(strhtml));
		mSalesmanListFragment.mTag = tag;
	}
}
