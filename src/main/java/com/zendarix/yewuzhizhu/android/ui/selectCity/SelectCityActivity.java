/*
 * Shows a city picker: a fixed top block with a search entry, the current location and a grid of
 * hot cities, followed by every city from DistrictDB grouped under section headers, with an
 * IndexView for jumping between groups. initData loads the cities on a background Task. initIndex
 * then sorts them, inserts header entries, fills the index strip and attaches both the adapter and
 * the index listener, so the list stays empty until the load finishes. A pick from the list, the
 * location row, a hot city or the search screen goes through the static selectCity, which stores
 * the choice in CityLocationInfo and broadcasts it.
 */
package com.zendarix.yewuzhizhu.android.ui.selectCity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zendarix.yewuzhizhu.android.App;
import com.zendarix.yewuzhizhu.android.R;
import com.zendarix.yewuzhizhu.android.config.CityLocationInfo;
import com.zendarix.yewuzhizhu.android.config.HotCityInfo;
import com.zendarix.yewuzhizhu.android.config.LocationInfo;
import com.zendarix.yewuzhizhu.android.database.DistrictDB;
import com.zendarix.yewuzhizhu.android.ui.BaseActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Locale;

import root.Broadcast;

import task.Task;

import util.BitmapUtil;
import util.CharUtil;
import util.RecyclerAdapter;
import util.RecyclerViewHolder;

import view.IndexView;
import view.RecyclerView;

public class SelectCityActivity extends BaseActivity {

	private RecyclerView rvSelectCity;
	private IndexView iv;
	private View vBack;
	
	/**
	 * Flat list the adapter shows below the top block. It holds city maps from DistrictDB mixed
	 * with header maps whose "id" is "-1" and whose "name" is the group key.
	 */
	private ArrayList<HashMap<String, String>> mCityList;
	/**
	 * One entry per IndexView child, in the same order: 0 for the search icon, then each header's
	 * index within mCityList.
	 */
	private ArrayList<Integer> mIndexList;
	
	@Override
	public String getBaseAction() {
		return "SelectCityActivity";
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState, String broadcastAction) {
		setContentView(R.layout.activity_select_city);
		
	}

	@Override
	public void onDestroy(String broadcastAction) {
		
	}

	@Override
	public void onClick(View v, String broadcastAction) {
		if (v == vBack) {
			finish();
		}
	}

	@Override
	protected void onStart() {
		// The search screen sets this flag when the user picks a city there. Clearing it before
		// finishing keeps a later start of this screen from closing at once.
		if (SelectCitySearchActivity.mSelect) {
			SelectCitySearchActivity.mSelect = false;
			finish();
		}
		super.onStart();
	}
	
	@Override
	public void initView() {
		rvSelectCity = (RecyclerView) findViewById(R.id.rv_select_city);
		rvSelectCity.setLayoutManager(new LinearLayoutManager(this));
		iv = (IndexView) findViewById(R.id.iv);
		vBack = getTopBackView();
		vBack.setOnClickListener(this);
		setTopTitle("选择城市");
	}

	@Override
	public void initData() {
		// The query runs off the main thread, and onTask then builds the list and the index.
		// Nothing reads mCityList or mIndexList before that point.
		new Task() {
			@Override
			public Object onBackgound(Object in) {
				return new DistrictDB().getAllCity();
			}
			@Override
			public void onTask(Object result) {
				initIndex((ArrayList<HashMap<String, String>>) result);
			}
		}.start();
	}
	
	private void initIndex(ArrayList<HashMap<String, String>> cityList) {
		mCityList = new ArrayList<HashMap<String,String>>();
		mIndexList = new ArrayList<Integer>();
		// Index slot 0 belongs to the search icon added below and points at adapter position 0,
		// the top block.
		mIndexList.add(0);
		
		android.widget.ImageView imgv = new android.widget.ImageView(this);
		android.widget.RelativeLayout.LayoutParams layoutParams = new android.widget.RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, App.DensityUtil.dip2px(18));
		imgv.setLayoutParams(layoutParams);
		imgv.setPadding(App.DensityUtil.dip2px(7), 0, App.DensityUtil.dip2px(11), App.DensityUtil.dip2px(1));
		imgv.setImageBitmap(BitmapUtil.drawable2bitmap(this, R.drawable.search));
		iv.addView(imgv);
		
		// Sorting by "key" puts equal keys next to each other, so each run of equal keys gets one
		// header in the loop below.
		Collections.sort(cityList, new Comparator<Object>() {
			@Override
			public int compare(Object o1, Object o2) {
				return ((HashMap<String, String>)o1).get("key").toString().compareTo(((HashMap<String, String>)o2).get("key").toString());
			}
		});
		
		String newKey = "";
		int size = cityList.size();
		for (int i = 0; i < size; i++) {
			
			String key;
			
			// Keys that do not start with a letter share the heading "#". Other keys use the whole
			// key upper-cased as their heading, so "a" and "A" fall into one group.
			if (!CharUtil.isLetter(cityList.get(i).get("key").toString().charAt(0))) {
				key = "#";
			} else {
				key = cityList.get(i).get("key").toString().toUpperCase(Locale.getDefault());
			}
			
			// A change of key starts a new group. It adds a header map, the city itself, a
			// matching label in the IndexView and the header's position in mIndexList.
			if (!newKey.equals(key)) {
				newKey = key;
				
				// section header entry, marked by id "-1"
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("name", newKey);
				map.put("id", "-1");
				mCityList.add(map);
				mCityList.add(cityList.get(i));
				
				TextView textv = new TextView(this);
				textv.setText(newKey);
				textv.setTextSize(14);
				textv.setTextColor(Color.rgb(154, 154, 154));
				android.widget.RelativeLayout.LayoutParams layoutParams1 = new android.widget.RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, App.DensityUtil.dip2px(18));
				layoutParams1.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
				textv.setLayoutParams(layoutParams1);
				iv.addView(textv);
				
				// The header and its first city were just appended, so the header sits at size -
				// 2. For the very first group that is 0.
				mIndexList.add(mCityList.size() - 2);
			} else {
				mCityList.add(cityList.get(i));
			}
		}
		
		rvSelectCity.setAdapter(new SelectCityAdapter());
		iv.setOnSelection(new IndexView.OnSelectionListener() {
			@Override
			public void onSelection(final int currentFocus) {
				int y;
				
				// mIndexList stores mCityList indexes, which lag adapter positions by one because
				// of the top block, so section slots get +1. Slot 0 already holds adapter position
				// 0. Example: the first header is at mCityList index 0, stored as 0, and scrolls
				// to adapter position 1.
				if (currentFocus == 0) {
					y = mIndexList.get(currentFocus);
				} else {
					y = mIndexList.get(currentFocus) + 1;
				}
				
				((LinearLayoutManager)rvSelectCity.getLayoutManager()).scrollToPositionWithOffset(y, 0);
			}
		});
	}
	
	/**
	 * Adapter for the main list: position 0 is the top block, and every later position p shows
	 * mCityList entry p - 1.
	 */
	class SelectCityAdapter extends RecyclerAdapter {

		@Override
		public int getItemCount(String broadcastAction) {
			// The extra row is the top block, so the search and hot-city block shows even when
			// there are no cities.
			return mCityList.size() + 1;
		}

		@Override
		public int getItemViewType(int position, String broadcastAction) {
			if (position == 0) {
				return 0;
			}
			return 1;
		}

		@Override
		public void onBindViewHolder(android.support.v7.widget.RecyclerView.ViewHolder holder, final int position, String broadcastAction) {
			if (holder instanceof ItemViewHolder) {
				final int newPosition = position - 1;
				
				ItemViewHolder itemHolder = (ItemViewHolder)holder;
				
				// City rows show their name and the inner divider v. Header rows show only the
				// title and vBottom.
				if (!mCityList.get(newPosition).get("id").equals("-1")) {
					itemHolder.textv.setText(mCityList.get(newPosition).get("name"));
					itemHolder.textv.setVisibility(View.VISIBLE);
					itemHolder.v.setVisibility(View.VISIBLE);
					itemHolder.vBottom.setVisibility(View.GONE);
					itemHolder.textvTitle.setVisibility(View.GONE);
					itemHolder.textv.setOnClickListener(new android.view.View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							selectCity(mCityList.get(newPosition).get("name"));
							finish();
						}
					});
					
					// The last city before a header swaps its inner divider v for vBottom. The
					// final city of the whole list shows neither line.
					if (newPosition != mCityList.size() - 1 && mCityList.get(newPosition + 1).get("id").equals("-1")) {
						itemHolder.v.setVisibility(View.GONE);
						itemHolder.vBottom.setVisibility(View.VISIBLE);
					} else if (newPosition != -1 && newPosition == mCityList.size() - 1) {
						itemHolder.v.setVisibility(View.GONE);
					} 
				} else {
					itemHolder.textvTitle.setText(mCityList.get(newPosition).get("name"));
					itemHolder.textv.setVisibility(View.GONE);
					itemHolder.v.setVisibility(View.GONE);
					itemHolder.vBottom.setVisibility(View.VISIBLE);
					itemHolder.textvTitle.setVisibility(View.VISIBLE);
				}
				
			} else if (holder instanceof TopViewHolder) {
				final TopViewHolder topHolder = (TopViewHolder)holder;
				
				topHolder.rlSearch.setOnClickListener(new android.view.View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						startActivity(new Intent(App.getContext(), SelectCitySearchActivity.class));
					}
				});
				topHolder.rvHotCity.setLayoutManager(new GridLayoutManager(SelectCityActivity.this, 3));
				
				// For the six listed province names the province itself is shown. Otherwise the
				// city is shown, with the province-wide value "全省" shown as "全国".
				if (LocationInfo.mProvince.equals("北京") || LocationInfo.mProvince.equals("上海") 
						|| LocationInfo.mProvince.equals("天津") || LocationInfo.mProvince.equals("重庆") 
						|| LocationInfo.mProvince.equals("香港") || LocationInfo.mProvince.equals("澳门")) {
					topHolder.textvLocationCity.setText(LocationInfo.mProvince);
				} else {
					if (LocationInfo.mCity.equals("全省")) {
						topHolder.textvLocationCity.setText("全国");
					} else {
						topHolder.textvLocationCity.setText(LocationInfo.mCity);
					}
				}
				// Captures the displayed text, so a tap selects exactly what the row shows,
				// including the "全国" substitution.
				final String city = topHolder.textvLocationCity.getText().toString();
				topHolder.llLocationCity.setOnClickListener(new android.view.View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						selectCity(city);
						finish();
					}
				});
				
				topHolder.rvHotCity.setAdapter(new HotCityAdapter());
				// The grid is sized by hand: its width follows the main list minus 9dp, and its
				// height comes from getTotalHeight() read after the adapter is attached.
				topHolder.rvHotCity.getLayoutParams().width = rvSelectCity.getWidth() - App.DensityUtil.dip2px(9);
				topHolder.rvHotCity.getLayoutParams().height = topHolder.rvHotCity.getTotalHeight();
			}
		}

		@Override
		public android.support.v7.widget.RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType, String broadcastAction) {
			RecyclerViewHolder holder = null;
			
			// View type 0 only occurs at position 0, giving the single top block. All other
			// positions use the item_radio row.
			if (viewType == 0) {
				View view = View.inflate(parent.getContext(), R.layout.modules_select_city_top, null);
				holder = new TopViewHolder(view);
			} else {
				View view = View.inflate(parent.getContext(), R.layout.item_radio, null);
				holder = new ItemViewHolder(view);
			}
			
			return holder;
		}
		
		public final class ItemViewHolder extends RecyclerViewHolder {
			
			public TextView textv;
			public TextView textvTitle;
			public View v;
			public View vBottom;

			public ItemViewHolder(View itemView) {
				super(itemView);
				
				textv = (TextView) itemView.findViewById(R.id.textv);
				textvTitle = (TextView) itemView.findViewById(R.id.textv_title);
				v = itemView.findViewById(R.id.v);
				vBottom = itemView.findViewById(R.id.v_bottom);
			}
			
		}
		
		public final class TopViewHolder extends RecyclerViewHolder {

			public RelativeLayout rlSearch;
			public RecyclerView rvHotCity;
			public LinearLayout llLocationCity;
			public TextView textvLocationCity;
			
			public TopViewHolder(View itemView) {
				super(itemView);
				
				rlSearch = (RelativeLayout) itemView.findViewById(R.id.rl_search);
				rvHotCity = (RecyclerView) itemView.findViewById(R.id.rv_hot_city);
				textvLocationCity = (TextView) itemView.findViewById(R.id.textv_location_city);
				llLocationCity = (LinearLayout) itemView.findViewById(R.id.ll_location_city);
			}
		}
	}
	
	/**
	 * Grid of hot cities from HotCityInfo, shown in three columns by the GridLayoutManager set in
	 * the top block. Each cell has a fixed width of one third of the main list and a height of
	 * 33dp.
	 */
	class HotCityAdapter extends RecyclerAdapter {

		/**
		 * Evaluated once when the adapter is constructed, so the list width at that moment decides
		 * the cell width. Example: a 1080px-wide list gives 360px cells.
		 */
		private int mMaxWidth = rvSelectCity.getWidth() / 3;
		private int m33Px = App.DensityUtil.dip2px(33);
		
		
		@Override
		public int getItemCount(String broadcastAction) {
			// When read() returns false the grid shows no cells and mHotCity is not read.
			if (HotCityInfo.read()) {
				return HotCityInfo.mHotCity.size();
			} else {
				return 0;
			}
		}

		@Override
		public int getItemViewType(int position, String broadcastAction) {
			return 0;
		}

		@Override
		public void onBindViewHolder(android.support.v7.widget.RecyclerView.ViewHolder holder, final int position, String broadcastAction) {
			if (holder instanceof ItemViewHolder) {
				TextView textv = ((ItemViewHolder)holder).textv;
				textv.setText(HotCityInfo.mHotCity.get(position).get("name"));
				textv.setTextSize(13);
				textv.getLayoutParams().width = mMaxWidth;
				textv.getLayoutParams().height = m33Px;
				RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)textv.getLayoutParams();
				int px7 = App.DensityUtil.dip2px(7);
				// Margins of 7dp on the top, right and bottom, and none on the left.
				layoutParams.setMargins(0, px7, px7, px7);
				textv.setLayoutParams(layoutParams);
				textv.setOnClickListener(new android.view.View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						selectCity(HotCityInfo.mHotCity.get(position).get("name"));
						finish();
					}
				});
			}
		}

		@Override
		public android.support.v7.widget.RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType, String broadcastAction) {
			View view = View.inflate(parent.getContext(), R.layout.item_grid, null);
			return new ItemViewHolder(view);
		}
		
		public final class ItemViewHolder extends RecyclerViewHolder {
			
			public TextView textv;

			public ItemViewHolder(View itemView) {
				super(itemView);
				
				textv = (TextView) itemView.findViewById(R.id.textv);
			}
		}
	}

	/**
	 * Static so the search screen can use it too. For "全国" and the seven listed region names, the
	 * name becomes the province and the city is "全省". Any other name is looked up in DistrictDB,
	 * on the calling thread, to find its province. The district is always "全区", and the chosen
	 * values are saved to CityLocationInfo before the "SelectCity" broadcast carries the picked
	 * name.
	 */
	public static void selectCity(String cityName) {
		String province;
		String city;
		String district;
		
		if (cityName.equals("全国") 
				|| cityName.equals("北京") 
				|| cityName.equals("上海") 
				|| cityName.equals("天津") 
				|| cityName.equals("重庆") 
				|| cityName.equals("台湾") 
				|| cityName.equals("香港") 
				|| cityName.equals("澳门")) {
			province = cityName;
			city = "全省";
			district = "全区";
		} else {
			HashMap<String, String> map = new DistrictDB().CityToProvince(cityName);
			province = map.get("name");
			city = cityName;
			district = "全区";
		}
		
		CityLocationInfo.mProvince = province;
		CityLocationInfo.mCity = city;
		CityLocationInfo.mDistrict = district;
		CityLocationInfo.save();
		
		new Broadcast(App.getContext(), "SelectCity").send(App.BroadcastKey, cityName);
	}
}
