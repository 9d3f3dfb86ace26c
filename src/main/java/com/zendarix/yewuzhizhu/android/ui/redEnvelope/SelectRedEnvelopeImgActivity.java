/*
 * Lets the user pick one red-envelope template image from a list fetched from the server and
 * returns the picked entry's name to the caller. initData reads the current name from the "Name"
 * extra and loads the list, and a row whose name matches becomes the preselected choice. Tapping
 * an image moves the check mark and updates mName; the submit button, half transparent until a
 * choice exists, then returns the name with result code 200. mChoice indexes mPacketsImgMap, so
 * the set and the array must stay in the same order.
 */
package com.zendarix.yewuzhizhu.android.ui.redEnvelope;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.view.ViewGroup;

import com.zendarix.yewuzhizhu.android.API;
import com.zendarix.yewuzhizhu.android.App;
import com.zendarix.yewuzhizhu.android.R;
import com.zendarix.yewuzhizhu.android.ui.BaseActivity;
import com.zendarix.yewuzhizhu.android.util.Loading;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;

import org.json.JSONArray;
import org.json.JSONObject;

import task.HttpTask;

import util.RecyclerAdapter;
import util.RecyclerViewHolder;
import util.StringUtil;

import view.ImageView;
import view.RecyclerView;

public class SelectRedEnvelopeImgActivity extends BaseActivity
{

	private HttpTask mLoadTask;

	/**
	 * Template rows in server order; a row identical to an earlier one in both fields is not added
	 * again.
	 */
	private LinkedHashSet<HashMap<String, String>> mPacketsImgSet;

	private HashMap<String, String>[] mPacketsImgMap;

	private View vBack, vSubmit;
	private RecyclerView rv;

	/**
	 * Name of the chosen template; starts as the caller's value and changes on each tap.
	 */
	private String mName = "";

	/**
	 * Index of the checked row in mPacketsImgMap, or -1 while nothing is chosen, in which case
	 * submit does nothing.
	 */
	private int mChoice = -1;

	@Override
	public String getBaseAction()
	{
		return "SelectEnvelopeImgActivity";
	}

	@Override
	public void onCreate(Bundle savedInstanceState, String action)
	{
		setContentView(R.layout.activity_select_packets_img);
	}

	@Override
	public void onDestroy(String action)
	{

	}

	@Override
	public void onClick(View view, String action)
	{
		if (view == vBack)
		{
			finish();
		} else if (view == vSubmit)
		{
			if (mChoice != -1)
			{
				Intent intent = new Intent();
				intent.putExtra("name", mName);
				// The caller receives result code 200 and the name in the "name" extra.
				setResult(200, intent);
				finish();
			}
		}
	}

	@Override
	public void initView()
	{
		vBack = getTopBackView();
		vBack.setOnClickListener(this);

		vSubmit = getTopSubmitView("确定");
		vSubmit.setOnClickListener(this);
		vSubmit.setVisibility(View.VISIBLE);
		// A zero-duration fade to half opacity marks submit as not yet usable; it goes back to
		// full opacity once a row is chosen.
		vSubmit.animate().alpha(0.5f).setDuration(0).start();

		setTopTitle("选择模块");

		rv = (RecyclerView) findViewById(R.id.rv);
		rv.setLayoutManager(new LinearLayoutManager(SelectRedEnvelopeImgActivity.this));

		mLoading = new Loading(SelectRedEnvelopeImgActivity.this)
		{
			@Override
			public void onLoad()
			{
				getPacketsImgTask();
			}
		};
		mLoading.setPadding(App.DensityUtil.dip2px(48), 0);
	}

	@Override
	public void initData()
	{
		// getExtras() is used without a null check, so the activity must be started with extras
		// holding "Name".
		mName = getIntent().getExtras().getString("Name");
		mLoading.showLoad();
		getPacketsImgTask();
	}

	private void getPacketsImgTask()
	{
		mLoadTask = new HttpTask(SelectRedEnvelopeImgActivity.this)
		{

			@Override
			public void onSucceed(Object obj)
			{
				try
				{
					JSONObject json = new JSONObject(StringUtil.unicode2string((String) obj));
					App.log("红包模块列表信息：" + json.toString());
					if (json.get("code").toString().trim().equals("200"))
					{
						mPacketsImgSet = new LinkedHashSet<HashMap<String, String>>();
						JSONArray jsonArray = json.getJSONArray("result");
						for (int i = 0, j = jsonArray.length(); i < j; i++)
						{
							HashMap<String, String> map = new HashMap<String, String>();
							map.put("name", jsonArray.getJSONObject(i).getString("old_img"));
							map.put("img", jsonArray.getJSONObject(i).getString("img"));
							// Only a newly added row can be preselected; it was just appended, so
							// its index is size - 1, the same index it gets in the array built
							// below, and if several rows share the name the last one wins.
							boolean added = mPacketsImgSet.add(map);
							if (added && mName.equals(map.get("name")))
							{
								mChoice = mPacketsImgSet.size() - 1;
								vSubmit.animate().alpha(1.0f);
							}
						}
						mPacketsImgMap = new HashMap[mPacketsImgSet.size()];
						int k = 0;
						Iterator<HashMap<String, String>> iterator = mPacketsImgSet.iterator();
						while (iterator.hasNext())
						{
							mPacketsImgMap[k] = iterator.next();
							k = k + 1;
						}
						// A new adapter is set on every successful load, so a retry rebuilds the
						// whole list.
						rv.setAdapter(new Adapter());
						mLoading.hide();
					} else
					{
						rv.setAdapter(null);
						mLoading.showEmpty(false);
					}
				} catch (Exception e)
				{
					// Malformed JSON or a missing field clears the list and shows the error view.
					rv.setAdapter(null);
					mLoading.showError();
					e.printStackTrace();
				}
			}

			@Override
			public void onError(int code)
			{
				mLoading.showError();
				SelectRedEnvelopeImgActivity.this.onError(code);
			}
		};
		mLoadTask.toString(API.HbImgs, App.parameterInfo(new JSONObject()), null, "POST", "UTF-8", 0);
	}

	class Adapter extends RecyclerAdapter
	{

		@Override
		public int getItemCount(String action)
		{
			return mPacketsImgMap.length;
		}

		@Override
		public int getItemViewType(int position, String action)
		{
			return 0;
		}

		@Override
		public void onBindViewHolder(android.support.v7.widget.RecyclerView.ViewHolder vh, final int position, String action)
		{
			if (vh instanceof ItemViewHolder)
			{
				ItemViewHolder holder = (ItemViewHolder) vh;
				holder.imgv.setImageBitmap(mPacketsImgMap[position].get("img"), R.drawable.loading_bg_1080, App.CacheDir, false, false, false);
				holder.imgv.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						// Records the tapped row and its name, makes submit fully opaque and
						// redraws every row so only the new choice shows its check mark.
						mChoice = position;
						vSubmit.animate().alpha(1.0f);
						mName = mPacketsImgMap[position].get("name");
						notifyDataSetChanged();
					}
				});
				// The check mark is set or cleared on every bind because holders are reused for
				// other positions.
				if (mChoice == position)
				{
					holder.imgvChoice.setVisibility(View.VISIBLE);
				} else
				{
					holder.imgvChoice.setVisibility(View.GONE);
				}
			}
		}

		@Override
		public android.support.v7.widget.RecyclerView.ViewHolder onCreateViewHolder(ViewGroup vg, int type, String action)
		{
			View view = View.inflate(vg.getContext(), R.layout.item_select_pakets_img, null);
			return new ItemViewHolder(view);
		}

		public final class ItemViewHolder extends RecyclerViewHolder
		{
			public ImageView imgv;
			public android.widget.ImageView imgvChoice;

			public ItemViewHolder(View v)
			{
				super(v);
				imgv = (ImageView) v.findViewById(R.id.imgv);
				imgvChoice = (android.widget.ImageView) v.findViewById(R.id.imgv_choice);
			}
		}
	}

}
