/*
 * Wraps one inflated business-type list row. The getters look up the name text, description text
 * and image by id on every call, so callers fill the row in after construction. The interval
 * setters show or hide the top, bottom and left-margin divider views and take View visibility
 * constants such as View.VISIBLE or View.GONE.
 */
package com.zendarix.yewuzhizhu.android.util;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.zendarix.yewuzhizhu.android.R;

import root.view.ImageView;

public class ItemBusinessType {

	private View vItemBusinessType;

	public ItemBusinessType(Context context) {
		vItemBusinessType = View.inflate(context, R.layout.item_business_type, null);
	}

	/**
	 * Callers add this root view to their own container; the wrapper keeps no parent.
	 */
	public  View getView(){
		return vItemBusinessType;
	}

	public  TextView getName(){
		return (TextView) vItemBusinessType.findViewById(R.id.textv_name);
	}

	public  TextView getDesc(){
		return (TextView) vItemBusinessType.findViewById(R.id.textv_desc);
	}
	
	public  ImageView getImg(){
		return (ImageView) vItemBusinessType.findViewById(R.id.imgv);
	}

	public  void setIntervalTop(int visibility){
		vItemBusinessType.findViewById(R.id.v_top).setVisibility(visibility);
	}
	
	public  void setIntervalBottom(int visibility){
		vItemBusinessType.findViewById(R.id.v_bottom).setVisibility(visibility);
	}
	
	public  void setIntervalMarginLeft15(int visibility){
		vItemBusinessType.findViewById(R.id.v_margin_left_15).setVisibility(visibility);
	}
	
	public  void setIntervalMarginLeft70(int visibility){
		vItemBusinessType.findViewById(R.id.v_margin_left_70).setVisibility(visibility);
	}
	
}
