/*
 * Search screen for picking a city by typing. initData loads every city from DistrictDB on a
 * background Task. Each text change then filters that list by the "name", "py" or "pinyin" field
 * and shows the matches in a new adapter. Picking a match calls SelectCityActivity.selectCity and
 * sets the static mSelect flag, which SelectCityActivity.onStart reads to close itself as well.
 */
package com.zendarix.yewuzhizhu.android.ui.selectCity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.zendarix.yewuzhizhu.android.App;
import com.zendarix.yewuzhizhu.android.R;
import com.zendarix.yewuzhizhu.android.database.DistrictDB;
import com.zendarix.yewuzhizhu.android.ui.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import task.Task;
import task.TimerTask;

import util.RecyclerAdapter;
import util.RecyclerViewHolder;

import view.RecyclerView;

public class SelectCitySearchActivity extends BaseActivity {

	private RecyclerView rvSelectCitySearch;
	private EditText etTopSearch;
	private View vBack;
	private View vTopSearchClear;
	
	private ArrayList<HashMap<String, String>> mCityList;
	private ArrayList<HashMap<String, String>> mShowCityList;
	private TimerTask mSearchTimerTask;
	/**
	 * Shared with SelectCityActivity. It becomes true after a pick here and is cleared by initData
	 * and by SelectCityActivity.onStart once it acts on it.
	 */
	public static boolean mSelect = false;
	
	@Override
	public String getBaseAction() {
		return "SelectCitySearchActivity";
	}

	@Override
	public void onCreate(Bundle savedInstanceState, String broadcastAction) {
		setContentView(R.layout.activity_select_city_search);
	}

	@Override
	public void onDestroy(String broadcastAction) {
		
	}

	@Override
	public void onClick(View v, String broadcastAction) {
		if (v == vBack) {
			finish();
		} else if (v == vTopSearchClear) {
			// setText fires the TextWatcher, so search("") then empties the results and hides this
			// button.
			etTopSearch.setText("");
		}
	}

	@Override
	public void initView() {
		vBack = getTopSearchBackView();
		vBack.setOnClickListener(this);
		rvSelectCitySearch = (RecyclerView) findViewById(R.id.rv_select_city_search);
		rvSelectCitySearch.setLayoutManager(new LinearLayoutManager(this));
		rvSelectCitySearch.setPadding(0, 0, 0, -(int)(App.DensityUtil.dip2px(1) * 0.5));
		vTopSearchClear = getTopSearchClearView();
		vTopSearchClear.setOnClickListener(this);
		etTopSearch = getTopSearchEditText();
		etTopSearch.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				search(s.toString());
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		etTopSearch.requestFocusFromTouch();
	}

	@Override
	public void initData() {
		mSelect = false;
		new Task() {
			@Override
			public Object onBackgound(Object in) {
				return new DistrictDB().getAllCity();
			}
			@Override
			public void onTask(Object result) {
				mCityList = (ArrayList<HashMap<String, String>>)result;
				// Text typed before the load finished was dropped by search, so the current text
				// is filtered once the data is in.
				search(etTopSearch.getText().toString());
			}
		}.start();
	}
	
	private void search(final String key) {
		// Until the city list has loaded, text changes are ignored; initData's onTask reruns the
		// search later.
		if (mCityList == null) {
			return;
		}
		
		// Stops the previously scheduled filter, so an older key cannot replace the results of a
		// newer one.
		if (mSearchTimerTask != null) {
			mSearchTimerTask.stop();
		}
		
		// Empty text shows no results at all rather than every city.
		if (key.length() == 0) {
			rvSelectCitySearch.setAdapter(null);
			vTopSearchClear.setVisibility(View.GONE);
			return;
		}
		
		mSearchTimerTask = new TimerTask(100, 1) {
			
			@Override
			public void onTime() {
				mShowCityList = new ArrayList<HashMap<String, String>>();
				int size = mCityList.size();
				
				for (int i = 0; i < size; i++) {
					// The name must contain the key as typed, while py and pinyin are matched
					// against the key upper-cased. For example, "bj" is compared as "BJ".
					if (mCityList.get(i).get("name").contains(key) 
							|| mCityList.get(i).get("py").contains(key.toUpperCase(Locale.getDefault())) 
							|| mCityList.get(i).get("pinyin").contains(key.toUpperCase(Locale.getDefault()))) {
						mShowCityList.add(mCityList.get(i));
					}
				}
				// A fresh adapter is set on each run, and it reads the mShowCityList just built.
				rvSelectCitySearch.setAdapter(new SelectCitySearchAdapter());
			}
		};
		vTopSearchClear.setVisibility(View.VISIBLE);
	}
	
	class SelectCitySearchAdapter extends RecyclerAdapter {

		@Override
		public int getItemCount(String broadcastAction) {
			return mShowCityList.size();
		}

		@Override
		public int getItemViewType(int position, String broadcastAction) {
			return 0;
		}

		@Override
		public void onBindViewHolder(android.support.v7.widget.RecyclerView.ViewHolder holder, final int position, String broadcastAction) {
			ItemViewHolder itemHolder = (ItemViewHolder)holder;
			itemHolder.textv.setText(mShowCityList.get(position).get("name"));
			itemHolder.textv.setVisibility(View.VISIBLE);
			itemHolder.v.setVisibility(View.VISIBLE);
			itemHolder.textvTitle.setVisibility(View.GONE);
			itemHolder.textv.setOnClickListener(new android.view.View.OnClickListener() {

				@Override
				public void onClick(View v) {
					SelectCityActivity.selectCity(mShowCityList.get(position).get("name"));
					// Set after selectCity, so SelectCityActivity finishes as well when it comes
					// back to the front.
					mSelect = true;
					finish();
				}
			});
		}

		@Override
		public android.support.v7.widget.RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType, String broadcastAction) {
			View view = View.inflate(parent.getContext(), R.layout.item_radio, null);
			return new ItemViewHolder(view);
		}
		
		public final class ItemViewHolder extends RecyclerViewHolder {
			
			public TextView textv;
			public TextView textvTitle;
			public View v;

			public ItemViewHolder(View itemView) {
				super(itemView);
				
				textv = (TextView) itemView.findViewById(R.id.textv);
				textvTitle = (TextView) itemView.findViewById(R.id.textv_title);
				v = itemView.findViewById(R.id.v);
			}
			
		}
		
		
	}
	
}
