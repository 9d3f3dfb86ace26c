/*
 * A pop-up filter menu that lets the user tick any number of client-file states and types and then
 * reports the ticked ids. Both lists come from ClientFileInfo when the menu is built, and each has
 * a boolean flag array that matches it by index. One RecyclerView shows one list at a time: mMode
 * selects which list the item-count and row callbacks read, and the two header rows switch it.
 * show() takes a copy of the flags, so cancelling or tapping outside (hide) restores them, while
 * submit keeps them and passes the comma-joined ids to onSelect.
 */
package com.zendarix.yewuzhizhu.android.ui.menu;

import android.content.Context;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zendarix.yewuzhizhu.android.App;
import com.zendarix.yewuzhizhu.android.R;
import com.zendarix.yewuzhizhu.android.config.ClientFileInfo;

import java.util.ArrayList;
import java.util.HashMap;

import root.RootLayout;
import root.view.RecyclerView;

public class SelectClientFileFilterMenu implements View.OnClickListener{
	
	/**菜单根节点*/
	private RootLayout mRootLayout;

	private TextView textv_cancel, textv_submit;
	private RelativeLayout rl_state, rl_type;
	private RecyclerView rv;
	private ArrayList<HashMap<String, String>> mListState, mListType;
	/**
	 * Selection flags, one per list entry and matched by index to mListState and mListType; all
	 * start false, and their lengths are fixed when the menu is built.
	 */
	private boolean[] isArrayState, isArrayType;
	/**
	 * 0 shows the state list and 1 the type list; both adapter callbacks switch on it.
	 */
	private int mMode = 0;
	
	/**
	 * Copies of the flags taken in show(); hide() puts them back so that a cancelled edit is
	 * dropped.
	 */
	private boolean[] isOldArrayState, isOldArrayType;
	
	public SelectClientFileFilterMenu(Context context){
		View root_view = View.inflate(context, R.layout.menu_select_client_file_filter, null);
		// The first finger-down outside the panel closes the menu through hide(), which discards
		// unsaved ticks; returning true consumes the touch.
		root_view.findViewById(R.id.v_hide).setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View paramView, MotionEvent paramMotionEvent) {
				if (paramMotionEvent.getActionMasked() == MotionEvent.ACTION_DOWN) {
					hide();
				}
				return true;
			}
		});
		// Consuming every touch on the panel keeps it from reaching the area behind, which would
		// close the menu.
		root_view.findViewById(R.id.ll_main).setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View paramView, MotionEvent paramMotionEvent) {
				return true;
			}
		});

		textv_cancel = (TextView)root_view.findViewById(R.id.textv_menu_cancel);
		textv_cancel.setOnClickListener(this);
		textv_submit = (TextView)root_view.findViewById(R.id.textv_menu_submit);
		textv_submit.setOnClickListener(this);
		rl_state = (RelativeLayout)root_view.findViewById(R.id.rl_state);
		rl_state.setOnClickListener(this);
		rl_type = (RelativeLayout)root_view.findViewById(R.id.rl_type);
		rl_type.setOnClickListener(this);
		
		ClientFileInfo.readState();
		ClientFileInfo.readType();
		mListState = ClientFileInfo.mState;
		mListType = ClientFileInfo.mType;

		isArrayState = new boolean[mListState.size()];
		for(int i = 0, length = isArrayState.length; i < length; i++)
			isArrayState[i] = false;
		isArrayType = new boolean[mListType.size()];
		for(int i = 0, length = isArrayType.length; i < length; i++)
			isArrayType[i] = false;
		
		rv = (RecyclerView)root_view.findViewById(R.id.rv);
		rv.setLinearLayout();
		rv.setHasFixedSize(true);
		// The bottom padding is minus half a dip in pixels; at 3 px per dip this is -(int)1.5 =
		// -1.
		int padding = -(int)(App.DensityUtil.dip2px(1.0F) * 0.5);
		rv.setPadding(0, 0, 0, padding);

		mRootLayout = new RootLayout(context, root_view);
		
		rv.setGetItemCount(new RecyclerView.GetItemCount(){
			@Override
			public int getItemCount() {
				// Any mode other than 0 or 1 yields zero rows.
				int temp_int2 = 0;
				switch (mMode) {
				case 0:
					temp_int2 = mListState.size();
					break;
				case 1:
					temp_int2 = mListType.size();
					break;
				}
				return temp_int2;
			}
		});
		
		rv.setGetView(new RecyclerView.GetView(){
			@Override
			public void getView(Context context, FrameLayout fl_root, final int position) {
				// Each row inflates a new item view into the holder frame and stretches it to the
				// list's current width.
				View root_view = View.inflate(context, R.layout.item_radio, null);
				fl_root.addView(root_view);
				
				root_view.getLayoutParams().width = rv.getWidth();
				root_view.requestLayout();
				TextView textv = (TextView)root_view.findViewById(R.id.textv);
				ImageView imgv_choice_right = (ImageView)root_view.findViewById(R.id.imgv_choice_right);
				
				textv.setBackgroundColor(Color.TRANSPARENT);
				// Every row starts with the plain icon and switches to the pressed one only if its
				// flag is set, so reused rows never keep a stale tick.
				imgv_choice_right.setVisibility(View.VISIBLE);
				imgv_choice_right.setImageResource(R.drawable.choice);
				
				switch (mMode) {
				case 0:
					textv.setText(mListState.get(position).get("name"));
					if(isArrayState[position])
						imgv_choice_right.setImageResource(R.drawable.choice_press);
					textv.setOnClickListener(new View.OnClickListener(){
						@Override
						public void onClick(View v) {
							// Tapping the text flips this row's flag and redraws the whole list so
							// that its icon follows.
							if(isArrayState[position])
								isArrayState[position] = false;
							else
								isArrayState[position] = true;
							rv.getAdapter().notifyDataSetChanged();
						}
					});
					break;
				case 1:
					textv.setText(mListType.get(position).get("name"));
					if(isArrayType[position])
						imgv_choice_right.setImageResource(R.drawable.choice_press);
					textv.setOnClickListener(new View.OnClickListener(){
						@Override
						public void onClick(View v) {
							if(isArrayType[position])
								isArrayType[position] = false;
							else
								isArrayType[position] = true;
							rv.getAdapter().notifyDataSetChanged();
						}
					});
					break;
				}
			}
		});

		rv.setAdapter();
	}
	
	@Override
	public void onClick(View v) {
		if(v == textv_cancel){
			hide();
		} else if(v == textv_submit){
			// Collects the ids of ticked entries in list order, each followed by a comma; ticking
			// ids 3 and 7 gives "3,7,", which is trimmed to "3,7" below, and no ticks give "".
			int temp_int1 = 0;
			StringBuffer sb_state = new StringBuffer();
			StringBuffer sb_type = new StringBuffer();
			temp_int1 = 0;
			for(boolean temp_boolean: isArrayState){
				if(temp_boolean)
					sb_state.append(mListState.get(temp_int1).get("id").concat(","));
				temp_int1++;
			}
			temp_int1 = 0;
			for(boolean temp_boolean: isArrayType){
				if(temp_boolean)
					sb_type.append(mListType.get(temp_int1).get("id").concat(","));
				temp_int1++;
			}
			// Closes without hide(), so the new ticks are not replaced by the copy and are still
			// set at the next show().
			mRootLayout.hide();
			onHide();
			String temp_s_state = sb_state.length() == 0 ? "" : sb_state.toString().substring(0, sb_state.length() - 1);
			String temp_s_type = sb_type.length() == 0 ? "" : sb_type.toString().substring(0, sb_type.length() - 1);
			onSelect(temp_s_state, temp_s_type);
		}else if(v == rl_state){
			// Shades the chosen tab light grey, clears the other one and redraws with the selected
			// list.
			rl_state.setBackgroundColor(0xfff0f0f0);
			rl_type.setBackgroundColor(Color.TRANSPARENT);
			mMode = 0;
			rv.getAdapter().notifyDataSetChanged();
		}else if(v == rl_type){
			rl_state.setBackgroundColor(Color.TRANSPARENT);
			rl_type.setBackgroundColor(0xfff0f0f0);
			mMode = 1;
			rv.getAdapter().notifyDataSetChanged();
		}
	}

	/**显示*/
	public final void show(){
		int length = isArrayState.length;
		// The flags are copied one element at a time, so later toggles leave the copy unchanged.
		isOldArrayState = new boolean[isArrayState.length];
		for(int i = 0; i < length; i++)
			isOldArrayState[i] = isArrayState[i];
		
		length = isArrayType.length;
		isOldArrayType = new boolean[isArrayType.length];
		for(int i = 0; i < length; i++)
			isOldArrayType[i] = isArrayType[i];
		
		rv.getAdapter().notifyDataSetChanged();
		mRootLayout.show();
	}

	/**隐藏*/
	public final void hide(){
		// Restores the copy by reference, so the two arrays stay shared until the next show()
		// copies again; the copy exists only after show() has run.
		isArrayState = isOldArrayState;
		isArrayType = isOldArrayType;
		mRootLayout.hide();
		onHide();
	}
	
	public final boolean isShow(){
		return mRootLayout.isShow();
	}
	
	/**
	 * Empty hooks: onSelect gets the comma-joined ids, which may be empty, and onHide runs after
	 * every close, from either hide() or submit.
	 */
	public void onSelect(String state_id, String type_id){}
	public void onHide(){}
}
