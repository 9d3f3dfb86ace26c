/*
 * Search screen: each change to the top search box sends a POST to the keyword-tips API through a
 * timer. The response gives a match count per category, and each category with matches becomes a
 * row that opens the matching result screen. The same screen also shows hot tags, laid out in rows
 * and pages of a ViewPager with indicator dots, and the saved search history. Typing, tapping a
 * hot tag or a history entry, and the Loading retry all go through searchTask. searchTask keeps
 * the current keyword in mKey and owns the one active timer and HTTP task. initView must run
 * before initData or any search, because both use the views and the mLoading set up there.
 */
package com.zendarix.yewuzhizhu.android.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zendarix.yewuzhizhu.android.API;
import com.zendarix.yewuzhizhu.android.App;
import com.zendarix.yewuzhizhu.android.R;
import com.zendarix.yewuzhizhu.android.config.HotTagInfo;
import com.zendarix.yewuzhizhu.android.config.SearchRecordInfo;
import com.zendarix.yewuzhizhu.android.ui.business.BusinessListKeyActivity;
import com.zendarix.yewuzhizhu.android.ui.business.BusinessListTagActivity;
import com.zendarix.yewuzhizhu.android.ui.group.GroupSearchActivity;
import com.zendarix.yewuzhizhu.android.ui.merchant.MerchantListKeyActivity;
import com.zendarix.yewuzhizhu.android.ui.salesman.SalesmanListKeyActivity;
import com.zendarix.yewuzhizhu.android.ui.salesman.SalesmanListTagActivity;
import com.zendarix.yewuzhizhu.android.util.Loading;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import root.task.HttpTask;
import root.task.TimerTask;
import root.view.RoundRectView;

import util.StringUtil;

import view.ScrollView;
import view.ViewPager;

import static com.zendarix.yewuzhizhu.android.App.DensityUtil;

/**
 * 搜索页
 */
public class SearchActivity extends BaseActivity
{
	private View v_back, v_top_clear;
	private RelativeLayout rl_hide, rl_tag_page;
	// 搜索相关
	private ScrollView sv_searchList, sv_searchMain;
	private LinearLayout ll_searchList, ll_search_record;
	// 查询
	private EditText et_top;
	/**
	 * searchTask stops both tasks before it creates new ones, so at most one pending timer and one
	 * request are held here.
	 */
	private TimerTask mTimerTaskSearch;
	private HttpTask mHttpTaskSearch;
	/**
	 * mKey is the last keyword searched. mMode sets the order of result categories; it is Business
	 * unless the intent carries a Mode extra.
	 */
	private String mKey = "", mMode = "Business";
	private ViewPager vp_tag;


	@Override
	public String getBaseAction()
	{
		return "SearchActivity";
	}

	@Override
	public void onCreate(Bundle savedInstanceState, String action)
	{
		setContentView(R.layout.activity_search);

		// Only Salesman, Business, Group and Merchant give an ordering in searchTask; any other
		// mode leaves it empty, so every search ends in the empty state.
		if (getIntent().hasExtra("Mode"))
		{
			mMode = getIntent().getExtras().getString("Mode");
		}
	}

	@Override
	public void onDestroy(String action)
	{
	}

	@Override
	public void onClick(View v, String action)
	{
		if (v == v_back)
		{
			finish();
		}
		else if (v == v_top_clear)
		{
			// Clearing the text fires the watcher with an empty key, which cancels the search and
			// rebuilds the history.
			et_top.setText("");
		}
	}

	@Override
	public void initView()
	{
		v_back = getTopSearchBackView();
		v_back.setOnClickListener(this);
		v_top_clear = getTopSearchClearView();
		v_top_clear.setOnClickListener(this);
		rl_hide = (RelativeLayout) findViewById(R.id.rl_hide);
		// The handler only hides the keyboard and returns false, leaving the touch unconsumed.
		rl_hide.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent e)
			{
				hideKeyBoard();
				return false;
			}
		});

		// Half a dp in pixels, truncated to int, so it is zero whenever dip2px(1f) returns 1.
		int dp05 = (int) (0.5 * DensityUtil.dip2px(1f));
		ll_searchList = (LinearLayout) findViewById(R.id.ll_search_list);
		sv_searchList = (ScrollView) findViewById(R.id.sv_search_list);
		sv_searchMain = (ScrollView) findViewById(R.id.sv_search_main);
		sv_searchList.setPadding(0, dp05, 0, -dp05);
		sv_searchMain.setPadding(0, dp05, 0, -dp05);

		vp_tag = (ViewPager) findViewById(R.id.vp);
		rl_tag_page = (RelativeLayout) findViewById(R.id.rl_tag_page);
		ll_search_record = (LinearLayout) findViewById(R.id.ll_search_record);

		et_top = getTopSearchEditText();
		et_top.addTextChangedListener(new TextWatcher()
		{
			public void afterTextChanged(Editable s)
			{
			}

			public void beforeTextChanged(CharSequence s, int st, int c, int af)
			{
			}

			public void onTextChanged(CharSequence s, int st, int bf, int c)
			{
				// The key is trimmed and repeat is false, so appending only spaces to the same
				// word starts no new search.
				String key = s.toString().trim();
				searchTask(key, false);
				if (key.length() != 0)
				{
					v_top_clear.setVisibility(View.VISIBLE);
				}
				else
				{
					v_top_clear.setVisibility(View.GONE);
				}
			}
		});

		// Retry reruns the current keyword with repeat set, so the unchanged key is searched again
		// instead of being ignored.
		mLoading = new Loading(this)
		{
			@Override
			public void onLoad()
			{
				searchTask(mKey, true);
			}
		};
		mLoading.setPadding(DensityUtil.dip2px(48f), 0);
	}

	@Override
	public void initData()
	{
		String[] zTag = null;
		if (HotTagInfo.read())
		{
			// Index 0 holds the 热门搜索 heading, so even an empty hot-tag list gives one cell.
			int length = HotTagInfo.mHotTag.size() + 1;
			zTag = new String[length];
			for (int i = 0; i < length; i++)
			{
				if (i == 0)
				{
					zTag[i] = "热门搜索";
				}
				else
				{
					zTag[i] = HotTagInfo.mHotTag.get(i - 1).get("name");
				}
			}
		}

		int number = 0;
		if (zTag != null)
		{
			number = zTag.length;
		}
		if (number != 0)
		{
			List<LinearLayout> tagList = new ArrayList<LinearLayout>();

			int row = 0;// 已排行数，每3行一页
			int max = getScreenWidth() - DensityUtil.dip2px(18f);
			// Widths are counted in percent of maxP. A quarter cell (one) counts 25, a half cell
			// (two) counts 50, and a row is full at 100.
			int allWidth = 0, maxP = max, one = (int) (0.25 * maxP), two = (int) (0.5 * maxP), height = DensityUtil.dip2px(40f);
			int tag[] = new int[number];
			int dp05 = (int) (0.5 * DensityUtil.dip2px(1f));
			// 首先计算出每个标签的宽度
			for (int i = 0; i < number; i++)
			{
				// A label whose getChinaLength is over 8 gets a half cell; any other label gets a
				// quarter.
				if (StringUtil.getChinaLength(zTag[i]) > 8)
				{
					tag[i] = two;
					allWidth += 50;
				}
				else
				{
					tag[i] = one;
					allWidth += 25;
				}

				if (allWidth == 100)
				{
					allWidth = 0;
				}
				else if (allWidth > 100)
				{
					allWidth = 50;
					for (int ii = i - 1; ii >= 0; ii--)
					{
						if (tag[ii] == one)
						{
							tag[ii] = two;
							break;
						}
					}
				}
			}

			LinearLayout mLayoutR = null, mLayoutV = null;
			// The second pass builds views from the final widths, restarting the count.
			allWidth = 0;
			for (int i = 0; i < number; i++)
			{
				TextView textv_tag = new TextView(this);
				textv_tag.setText(zTag[i]);
				textv_tag.setTextSize(13);
				textv_tag.setGravity(Gravity.CENTER);
				textv_tag.setBackgroundResource(R.drawable.item_search_tag);
				textv_tag.setLayoutParams(new ViewGroup.LayoutParams(tag[i], height));
				if (i == 0)
				{
					textv_tag.setTextColor(0xfff6960d);
				}
				else
				{
					textv_tag.setTextColor(0xff3e3e3e);
				}

				// A new row starts each time the count is back at zero. Every third row (rows 0,
				// 3, 6…) also opens a new page, so a page holds up to three rows, each followed by
				// a thin grey divider.
				if (allWidth == 0)
				{
					if (row % 3 == 0)
					{
						mLayoutV = new LinearLayout(this);
						mLayoutV.setOrientation(LinearLayout.VERTICAL);
						mLayoutV.setGravity(Gravity.CENTER_HORIZONTAL);
						mLayoutV.setBackgroundColor(0xffffffff);
						tagList.add(mLayoutV);
					}

					row += 1;
					mLayoutR = new LinearLayout(this);
					mLayoutR.setOrientation(LinearLayout.HORIZONTAL);
					mLayoutV.addView(mLayoutR);

					View v = new View(this);
					v.setBackgroundColor(0xffeeeeee);
					v.setLayoutParams(new ViewGroup.LayoutParams(max - DensityUtil.dip2px(18f), dp05));
					mLayoutV.addView(v);
				}

				// The last tag stretches to fill the rest of its row. Example: a quarter then a
				// final quarter gives allWidth 50, so the width is 50% of maxP plus one, or 75% in
				// total.
				if (i + 1 == number)
				{
					if (tag[i] == one)
					{
						allWidth += 25;
					}
					else if (tag[i] == two)
					{
						allWidth += 50;
					}

					// 最后一个标签填满本行剩余宽度
					textv_tag.setLayoutParams(new ViewGroup.LayoutParams((int) ((100 - allWidth) * maxP * 0.01 + tag[i]), height));
				}

				// The heading cell at index 0 gets no click handler. Every other tag searches its
				// trimmed text with repeat set.
				if (i != 0)
				{
					final String key = zTag[i];
					textv_tag.setOnClickListener(new OnClickListener()
					{
						@Override
						public void onClick(View arg0)
						{
							searchTask(key.trim(), true);
						}
					});
				}

				mLayoutR.addView(textv_tag);

				if (tag[i] == one)
				{
					allWidth += 25;
				}
				else if (tag[i] == two)
				{
					allWidth += 50;
				}
				if (allWidth == 100)
				{
					allWidth = 0;
				}
			}

			// Each vertical layout from the second pass is one ViewPager page.
			final int page = tagList.size();
			View[] pageViews = new View[page];
			for (int i = 0; i < page; i++)
			{
				pageViews[i] = tagList.get(i);
			}
			vp_tag.start(pageViews, false);
			vp_tag.getLayoutParams().width = max - dp05 + DensityUtil.dip2px(6f);
			vp_tag.getLayoutParams().height = DensityUtil.dip2px(146f);

			// One 4dp dot per page, with id 94909990 + i and each placed right of the previous
			// with a 4dp gap. The first dot starts green to match page 0.
			for (int i = 0; i < page; i++)
			{
				RoundRectView rrv = new RoundRectView(this);
				rl_tag_page.addView(rrv);
				RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) rrv.getLayoutParams();
				layoutParams.width = DensityUtil.dip2px(4f);
				layoutParams.height = DensityUtil.dip2px(4f);
				rrv.setId(94909990 + i);

				if (i == 0)
				{
					rrv.setColor(0xff44c617);
				}
				else
				{
					rrv.setColor(0x35000000);
				}

				if (i != 0)
				{
					layoutParams.addRule(RelativeLayout.RIGHT_OF, 94909990 + i - 1);
					layoutParams.setMargins(DensityUtil.dip2px(4f), 0, 0, 0);
				}
			}

			// Dots are looked up by child index, so this relies on them being rl_tag_page's
			// children in page order from index 0.
			vp_tag.setOnPageSelected(new ViewPager.OnPageSelectedListener()
			{
				@Override
				public void onSelection(int position, int lastPosition)
				{
					for (int i = 0; i < page; i++)
					{
						RoundRectView rrv = (RoundRectView) rl_tag_page.getChildAt(i);
						if (i == position)
						{
							rrv.setColor(0xff44c617);
						}
						else
						{
							rrv.setColor(0x35000000);
						}
						rrv.invalidate();
					}
				}
			});
		}

		initSearchRecord();
	}

	// 初始化搜索记录
	private void initSearchRecord()
	{
		// Built from scratch each time, so it can be called again after records are added or
		// cleared.
		ll_search_record.removeAllViews();
		// If read fails, the area is set INVISIBLE and keeps its space. A read that succeeds with
		// zero records shows an empty area with no clear row.
		if (SearchRecordInfo.read())
		{
			int number = SearchRecordInfo.mSearchRecord.size();
			// The stored list is walked from its end, so the last stored record is shown first.
			for (int i = number; i > 0; i--)
			{
				final String key = SearchRecordInfo.mSearchRecord.get(i - 1);
				View v_root = View.inflate(this, R.layout.item_radio, null);
				TextView textv = (TextView) v_root.findViewById(R.id.textv);
				textv.setText(key);
				textv.setOnClickListener(new OnClickListener()
				{
					@Override
					public void onClick(View arg0)
					{
						searchTask(key, true);
					}
				});

				// The first row shown gets the top border. The last row hides its divider, shows
				// the bottom border, and is followed by a centred 清除搜索记录 row.
				if (i == number)
				{
					v_root.findViewById(R.id.v_top).setVisibility(View.VISIBLE);
				}
				if (i == 1)
				{
					v_root.findViewById(R.id.v).setVisibility(View.GONE);
					v_root.findViewById(R.id.v_bottom).setVisibility(View.VISIBLE);
				}
				ll_search_record.addView(v_root);

				if (i == 1)
				{
					v_root = View.inflate(this, R.layout.item_radio, null);
					TextView textv1 = (TextView) v_root.findViewById(R.id.textv);
					textv1.setPadding(0, 0, 0, 0);
					textv1.setTextColor(0xff666666);
					textv1.setText("清除搜索记录");
					textv1.setGravity(Gravity.CENTER);
					textv1.setOnClickListener(new OnClickListener()
					{
						@Override
						public void onClick(View arg0)
						{
							// The list is rebuilt only when clear reports success.
							if (SearchRecordInfo.clear())
							{
								initSearchRecord();
							}
						}
					});
					v_root.findViewById(R.id.v).setVisibility(View.GONE);
					v_root.findViewById(R.id.v_bottom).setVisibility(View.VISIBLE);
					ll_search_record.addView(v_root);
				}
			}
			ll_search_record.setVisibility(View.VISIBLE);
		}
		else
		{
			ll_search_record.setVisibility(View.INVISIBLE);
		}
	}

	// 停止查询
	private void stopSearchTask()
	{
		// Besides stopping both tasks, this rebuilds the history, so records added by tapping
		// results appear once the box is emptied. It also hides the result list and the loading
		// state.
		if (mHttpTaskSearch != null)
		{
			mHttpTaskSearch.stop();
		}
		if (mTimerTaskSearch != null)
		{
			mTimerTaskSearch.stop();
		}
		initSearchRecord();
		sv_searchList.setVisibility(View.INVISIBLE);
		mLoading.hide();
	}

	// 联想查询
	private void searchTask(final String key, boolean repeat)
	{
		// An empty key, whether typed or from the clear button, cancels pending work and shows the
		// history again. mKey is reset so the same word typed again starts a new search.
		if (key.length() == 0)
		{
			mKey = "";
			stopSearchTask();
		}
		else if (!key.equals(mKey) || repeat)
		{
			// mKey is set before setText because setText fires the watcher. The watcher calls
			// searchTask again with the same trimmed key and repeat false, and that call then
			// matches mKey and does nothing. setSelection moves the cursor to the end.
			mKey = key;
			et_top.setText(mKey);
			et_top.setSelection(mKey.length());

			mLoading.showLoad();
			JSONObject parameter = new JSONObject();
			try
			{
				// The request body is a JSON object whose only field, keys, holds the keyword.
				parameter.put("keys", key);
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}

			// The earlier timer and request are stopped, so fast typing replaces the pending work
			// instead of adding more.
			if (mTimerTaskSearch != null)
			{
				mTimerTaskSearch.stop();
			}
			if (mHttpTaskSearch != null)
			{
				mHttpTaskSearch.stop();
			}
			mHttpTaskSearch = new HttpTask(this, new HttpTask.OnHttpTaskListener()
			{
				@Override
				public void onSucceed(Object response)
				{
					try
					{
						// The response passes through StringUtil.unicode2string before parsing.
						// Any parse, cast or missing-field failure falls into the catch and shows
						// the empty state.
						JSONObject json = new JSONObject(StringUtil.unicode2string((String) response));
						App.log(("搜索信息：" + json.toString()));
						String returncode = json.get("code").toString().trim();
						// Only code 200 fills the list; any other code shows the empty state.
						if (returncode.equals("200"))
						{
							JSONArray jArray = json.getJSONArray("result");
							Map<String, String> map = new HashMap<String, String>();
							// Each entry's type, 1 to 9, picks a category name, and its count is
							// kept as a string. Unknown types are skipped, and a repeated type
							// keeps the later count.
							for (int i = 0, len = jArray.length(); i < len; i++)
							{
								switch (jArray.getJSONObject(i).getString("type"))
								{
									case "1":
										map.put("Salesman", jArray.getJSONObject(i).getString("count"));
										break;
									case "2":
										map.put("SalesmanTag", jArray.getJSONObject(i).getString("count"));
										break;
									case "3":
										map.put("BusinessSingle", jArray.getJSONObject(i).getString("count"));
										break;
									case "4":
										map.put("BusinessSingleTag", jArray.getJSONObject(i).getString("count"));
										break;
									case "5":
										map.put("Group", jArray.getJSONObject(i).getString("count"));
										break;
									case "6":
										map.put("GroupTag", jArray.getJSONObject(i).getString("count"));
										break;
									case "7":
										map.put("BusinessGroup", jArray.getJSONObject(i).getString("count"));
										break;
									case "8":
										map.put("BusinessGroupTag", jArray.getJSONObject(i).getString("count"));
										break;
									case "9":
										map.put("Merchant", jArray.getJSONObject(i).getString("count"));
										break;
								}
							}

							// front lists the current mode's own categories first. In Merchant
							// mode, for example, the Merchant row leads.
							String[] front = {};
							switch (mMode)
							{
								case "Salesman":
									front = new String[] { "Salesman", "SalesmanTag", "BusinessSingle", "BusinessSingleTag", "BusinessGroup", "BusinessGroupTag", "Merchant", "Group", "GroupTag" };
									break;
								case "Business":
									front = new String[] { "BusinessSingle", "BusinessSingleTag", "BusinessGroup", "BusinessGroupTag", "Group", "GroupTag", "Salesman", "SalesmanTag", "Merchant" };
									break;
								case "Group":
									front = new String[] { "Group", "GroupTag", "BusinessSingle", "BusinessSingleTag", "BusinessGroup", "BusinessGroupTag", "Salesman", "SalesmanTag", "Merchant" };
									break;
								case "Merchant":
									front = new String[] { "Merchant", "BusinessSingle", "BusinessSingleTag", "BusinessGroup", "BusinessGroupTag", "Group", "GroupTag", "Salesman", "SalesmanTag" };
									break;
							}
							ll_searchList.removeAllViews();
							for (int i = 0, len1 = front.length; i < len1; i++)
							{
								// A category gets a row only if the server returned it with a
								// count other than "0".
								if (map.containsKey(front[i]) && !map.get(front[i]).equals("0"))
								{
									View v_root = View.inflate(SearchActivity.this, R.layout.item_radio, null);
									TextView textv = (TextView) v_root.findViewById(R.id.textv);
									TextView textvCount = (TextView) v_root.findViewById(R.id.textv_right);
									v_root.findViewById(R.id.imgv_arrows_right).setVisibility(View.VISIBLE);
									switch (front[i])
									{
										case "Salesman":
											textv.setText(Html.fromHtml("与<font color='red'>业务员</font>相关的信息"));
											textv.setOnClickListener(new OnClickListener()
											{
												@Override
												public void onClick(View arg0)
												{
													// Each row saves the keyword to the history before
													// opening its list screen with that keyword.
													SearchRecordInfo.insert(key);
													startActivity(new Intent(App.getContext(), SalesmanListKeyActivity.class).putExtra("Key", key));
												}
											});
											break;
										case "SalesmanTag":
											textv.setText(Html.fromHtml("与<font color='red'>业务员擅长领域及资源</font>相关的信息"));
											textv.setOnClickListener(new OnClickListener()
											{
												@Override
												public void onClick(View arg0)
												{
													SearchRecordInfo.insert(key);
													startActivity(new Intent(App.getContext(), SalesmanListTagActivity.class).putExtra("Tag", key));
												}
											});
											break;
										case "BusinessSingle":
											textv.setText(Html.fromHtml("与<font color='red'>个人业务</font>相关的信息"));
											textv.setOnClickListener(new OnClickListener()
											{
												@Override
												public void onClick(View arg0)
												{
													SearchRecordInfo.insert(key);
													// Single and team business share
													// BusinessListKeyActivity, told apart by Position 0
													// and 1. The two highlight rows do the same with
													// BusinessListTagActivity.
													startActivity(new Intent(App.getContext(), BusinessListKeyActivity.class).putExtra("Key", key).putExtra("Position", 0));
												}
											});
											break;
										case "BusinessSingleTag":
											textv.setText(Html.fromHtml("与<font color='red'>个人业务亮点</font>相关的信息"));
											textv.setOnClickListener(new OnClickListener()
											{
												@Override
												public void onClick(View arg0)
												{
													SearchRecordInfo.insert(key);
													startActivity(new Intent(App.getContext(), BusinessListTagActivity.class).putExtra("Tag", key).putExtra("Position", 0));
												}
											});
											break;
										case "BusinessGroup":
											textv.setText(Html.fromHtml("与<font color='red'>团队业务</font>相关的信息"));
											textv.setOnClickListener(new OnClickListener()
											{
												@Override
												public void onClick(View arg0)
												{
													SearchRecordInfo.insert(key);
													startActivity(new Intent(App.getContext(), BusinessListKeyActivity.class).putExtra("Key", key).putExtra("Position", 1));
												}
											});
											break;
										case "BusinessGroupTag":
											textv.setText(Html.fromHtml("与<font color='red'>团队业务亮点</font>相关的信息"));
											textv.setOnClickListener(new OnClickListener()
											{
												@Override
												public void onClick(View arg0)
												{
													SearchRecordInfo.insert(key);
													startActivity(new Intent(App.getContext(), BusinessListTagActivity.class).putExtra("Tag", key).putExtra("Position", 1));
												}
											});
											break;
										case "Group":
											textv.setText(Html.fromHtml("与<font color='red'>团队</font>相关的信息"));
											textv.setOnClickListener(new OnClickListener()
											{
												@Override
												public void onClick(View arg0)
												{
													SearchRecordInfo.insert(key);
													// Team and team-highlight rows share
													// GroupSearchActivity, passing the keyword as Key or
													// as Tag with the other left empty.
													startActivity(new Intent(App.getContext(), GroupSearchActivity.class).putExtra("Key", key).putExtra("Tag", ""));
												}
											});
											break;
										case "GroupTag":
											textv.setText(Html.fromHtml("与<font color='red'>团队亮点</font>相关的信息"));
											textv.setOnClickListener(new OnClickListener()
											{
												@Override
												public void onClick(View arg0)
												{
													SearchRecordInfo.insert(key);
													startActivity(new Intent(App.getContext(), GroupSearchActivity.class).putExtra("Key", "").putExtra("Tag", key));
												}
											});
											break;
										case "Merchant":
											textv.setText(Html.fromHtml("与<font color='red'>商家</font>相关的信息"));
											textv.setOnClickListener(new OnClickListener()
											{
												@Override
												public void onClick(View arg0)
												{
													SearchRecordInfo.insert(key);
													startActivity(new Intent(App.getContext(), MerchantListKeyActivity.class).putExtra("Key", key));
												}
											});
											break;
									}
									// The count is shown as received, followed by 条.
									textvCount.setText(map.get(front[i]) + "条");
									textvCount.setVisibility(View.VISIBLE);

									ll_searchList.addView(v_root);
								}
							}
							sv_searchList.setVisibility(View.VISIBLE);
							// If no category had matches, the loading view switches to its empty
							// state instead of hiding.
							if (ll_searchList.getChildCount() != 0)
							{
								mLoading.hide();
							}
							else
							{
								mLoading.showEmpty(false);
							}
						}
						else
						{
							mLoading.showEmpty(false);
						}
					}
					catch (Exception e)
					{
						e.printStackTrace();
						mLoading.showEmpty(false);
					}
				}

				@Override
				public void onError(int size)
				{
					// The size value goes to the base activity's onError first; then the loading
					// view shows its error state.
					SearchActivity.this.onError(size);
					mLoading.showError();
				}
			});
			// The request is sent from the timer callback rather than directly, so the next call
			// to searchTask can stop this timer before the request goes out.
			mTimerTaskSearch = new TimerTask(new TimerTask.OnTimerTaskListener()
			{
				@Override
				public void onTime()
				{
					mHttpTaskSearch.toString(API.GetTipsKeyword, App.parameterInfo(parameter), "POST", "UTF-8");
				}
			});
			mTimerTaskSearch.start(250, 1);
		}
	}
}
