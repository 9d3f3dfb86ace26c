/*
 * Lets the user filter a group's member list, received as a serialized list of string maps in the
 * launching Intent under "GroupUserList", and open a member's profile. Each text change stops any
 * pending search task and, for non-empty text, starts a new TimerTask whose onTime rebuilds
 * mShowGroupUserList from mGroupUserList and installs a fresh ContactsSetAdapter.
 * ContactsSetAdapter reads mShowGroupUserList through the field at count, bind and click time, so
 * it always reflects the latest filter result. Clearing the text drops the adapter and hides the
 * clear button, and nothing is filtered while mGroupUserList is still null.
 */
package com.zendarix.yewuzhizhu.android.ui.group;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zendarix.yewuzhizhu.android.App;
import com.zendarix.yewuzhizhu.android.R;
import com.zendarix.yewuzhizhu.android.ui.BaseActivity;
import com.zendarix.yewuzhizhu.android.ui.salesman.SalesmanInfoActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import task.TimerTask;

import util.RecyclerAdapter;
import util.RecyclerViewHolder;

import view.ImageView;
import view.RecyclerView;

public class GroupUserListSearchActivity extends BaseActivity {

	private View vBack;
	private EditText etTopSearch;
	private View vTopSearchClear;
	private RecyclerView rvGroupUserListSearch;
	
	/**
	 * Full member list from the Intent. Each map must hold "name", "pinyin", "industryName",
	 * "area", "type", "img" and "id", because filtering and binding call methods on these values
	 * directly.
	 */
	private ArrayList<HashMap<String, String>> mGroupUserList;
	
	/**
	 * Subset that matches the current search text. It is replaced, not cleared, on each search and
	 * stays null until the first search runs.
	 */
	private ArrayList<HashMap<String, String>> mShowGroupUserList;
	/**
	 * Pending delayed search, kept so the next keystroke can stop it before it fires.
	 */
	private TimerTask mSearchTimerTask;
	
	@Override
	public String getBaseAction()
	{
		return "ContactsSearchActivity";
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState, String action)
	{
		setContentView(R.layout.activity_group_user_list_search);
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
		else if (v == vTopSearchClear)
		{
			etTopSearch.setText("");
		}
	}

	@Override
	public void initView()
	{
		vBack = getTopSearchBackView();
		
		vBack.setOnClickListener(this);
		
		rvGroupUserListSearch = (RecyclerView)findViewById(R.id.rv_group_user_list_search);
		rvGroupUserListSearch.setLayoutManager(new LinearLayoutManager(this));
		// Sets a negative bottom padding of half a converted dip, truncated toward zero. For
		// example, if dip2px(1) gives 3, the padding is -(int)1.5 = -1.
		rvGroupUserListSearch.setPadding(0, 0, 0, -(int)(App.DensityUtil.dip2px(1) * 0.5));
		
		vTopSearchClear = getTopSearchClearView();
		vTopSearchClear.setOnClickListener(this);
		
		etTopSearch = getTopSearchEditText();
		etTopSearch.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				// Typing before initData has loaded the list does nothing, not even toggling the
				// clear button.
				if (mGroupUserList != null)
				{
					final String text = s.toString();
					if (mSearchTimerTask != null)
					{
						// Stopping the previous task first means only the last text typed within
						// the delay is searched. It also means clearing the field cancels a search
						// that would otherwise fill the list again.
						mSearchTimerTask.stop();
					}
					if (text.length() != 0)
					{
						// Delay the search slightly so fast typing restarts it
						mSearchTimerTask = new TimerTask(100, 1){
							@Override
							public void onTime()
							{
								mShowGroupUserList = new ArrayList<>();
								
								for (int i = 0, iLen = mGroupUserList.size(); i < iLen; i++)
								{
									// The name is matched case-sensitively as typed, while pinyin
									// is compared with both sides upper-cased in the default
									// locale. For example, typing "zh" matches a pinyin of
									// "ZhangSan" because "ZHANGSAN" contains "ZH". A member
									// matching either field is added once, in the original order.
									if (mGroupUserList.get(i).get("name").contains(text) || mGroupUserList.get(i).get("pinyin").toUpperCase(Locale.getDefault()).contains(text.toUpperCase(Locale.getDefault())))
									{
										mShowGroupUserList.add(mGroupUserList.get(i));
									}
								}
								
								// A new adapter is set instead of notifying the old one, and an
								// empty result leaves the list empty.
								rvGroupUserListSearch.setAdapter(new ContactsSetAdapter());
							}
						};
						
						vTopSearchClear.setVisibility(View.VISIBLE);
					}
					else
					{
						// Removing the adapter empties the list when the text is empty.
						rvGroupUserListSearch.setAdapter(null);
						
						vTopSearchClear.setVisibility(View.GONE);
					}
				}
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
				
			}
			
			@Override
			public void afterTextChanged(Editable s)
			{
				
			}
		});
		etTopSearch.requestFocusFromTouch();
	}

	@Override
	public void initData()
	{
		// The launching Intent must carry extras. If the "GroupUserList" key is absent, the list
		// stays null and text changes are ignored.
		mGroupUserList = (ArrayList<HashMap<String, String>>)getIntent().getExtras().getSerializable("GroupUserList");
	}
	
	/**
	 * Binds mShowGroupUserList using one row layout. It holds no state of its own, so creating a
	 * new instance per search costs only the object.
	 */
	class ContactsSetAdapter extends RecyclerAdapter
	{

		ContactsSetAdapter()
		{
			
		}
		
		@Override
		public int getItemCount(String action)
		{
			return mShowGroupUserList.size();
		}

		@Override
		public int getItemViewType(int position, String action)
	    {
	        return 0;
	    }
		
		@Override
		public android.support.v7.widget.RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int pos, String action)
		{
			View viewItem = View.inflate(viewGroup.getContext(), R.layout.item_group_user, null);
			ItemViewHolder itemViewHolder = new ItemViewHolder(viewItem);
	        return itemViewHolder;
		}

		@Override
		public void onBindViewHolder(android.support.v7.widget.RecyclerView.ViewHolder viewHolder, final int pos, String action)
		{
			if (viewHolder instanceof ItemViewHolder)
			{
				ItemViewHolder itemViewHolder = (ItemViewHolder)viewHolder;
				
				// The title, top and bottom views are hidden and v is shown on every bind, so
				// recycled rows look the same whatever their earlier state.
				itemViewHolder.textvTitle.setVisibility(View.GONE);
				
				itemViewHolder.vTop.setVisibility(View.GONE);
				
				itemViewHolder.v.setVisibility(View.VISIBLE);
				
				itemViewHolder.vBottom.setVisibility(View.GONE);
				
				itemViewHolder.textvName.setText(mShowGroupUserList.get(pos).get("name"));
				itemViewHolder.textvDesc.setText(mShowGroupUserList.get(pos).get("industryName"));
				itemViewHolder.textvLocation.setText(mShowGroupUserList.get(pos).get("area"));
				
				// Both badges are reset before the type check because holders are reused. A type
				// of "1" shows the sub-admin badge, "2" shows the admin badge, and any other value
				// shows neither.
				itemViewHolder.imgvAdmin.setVisibility(View.GONE);
				itemViewHolder.imgvSubAdmin.setVisibility(View.GONE);
				
				if (mShowGroupUserList.get(pos).get("type").equals("1"))
				{
					itemViewHolder.imgvSubAdmin.setVisibility(View.VISIBLE);
				}
				else if (mShowGroupUserList.get(pos).get("type").equals("2"))
				{
					itemViewHolder.imgvAdmin.setVisibility(View.VISIBLE);
				}
				
				itemViewHolder.imgvPortrait.setRound(true, App.DensityUtil.dip2px(40));
				// A fixed suffix is appended to the "img" value before it is handed to the image
				// view together with R.drawable.portrait and App.CacheDir.
				itemViewHolder.imgvPortrait.setImageBitmap(mShowGroupUserList.get(pos).get("img").concat("@2o_0l_120w_80q"), R.drawable.portrait, App.CacheDir, true, true, true);
				
				itemViewHolder.llItem.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						// pos is captured at bind time, and the map is read from the current
						// mShowGroupUserList when the row is tapped. The member's "id" goes to
						// SalesmanInfoActivity as "Id".
						startActivity(new Intent(App.getContext(), SalesmanInfoActivity.class).putExtra("Id", mShowGroupUserList.get(pos).get("id")));
					}
				});
			}
		}

		public final class ItemViewHolder extends RecyclerViewHolder
		{
			public LinearLayout llItem;
			public TextView textvTitle;
			public TextView textvName;
			public TextView textvDesc;
			public TextView textvLocation;
			public ImageView imgvPortrait;
			public android.widget.ImageView imgvAdmin;
			public android.widget.ImageView imgvSubAdmin;
			public View vTop;
			public View v;
			public View vBottom;
			
			/**
			 * Looks up each child view once per inflated row, so binding only sets values.
			 */
			public ItemViewHolder(View view)
			{
	            super(view);
	            
	            llItem = (LinearLayout)view.findViewById(R.id.ll_item);
	            
	            textvTitle = (TextView)view.findViewById(R.id.textv_title);
	    		
	            textvName = (TextView)view.findViewById(R.id.textv_name);
	    		textvDesc = (TextView)view.findViewById(R.id.textv_desc);
	    		textvLocation = (TextView)view.findViewById(R.id.textv_location);
	    		
	            imgvPortrait = (ImageView)view.findViewById(R.id.imgv_portrait);
	    		imgvAdmin = (android.widget.ImageView)view.findViewById(R.id.imgv_group_admin);
	    		imgvSubAdmin = (android.widget.ImageView)view.findViewById(R.id.imgv_group_sub_admin);
	            
	            vTop = (View)view.findViewById(R.id.v_top);
				v = (View)view.findViewById(R.id.v);
	    		vBottom = (View)view.findViewById(R.id.v_bottom);
	        }

		}
		
	}

}
