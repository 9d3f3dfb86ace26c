/*
 * Lists the business types held by BusinessTypeInfo and, when one is tapped, opens
 * ReleaseBusinessActivity with that type's id and closes itself. initView reads the Success extra
 * to choose the title and whether the success banner shows. initData then builds one row per type
 * into llItem, so it depends on initView having found that layout first.
 */
package com.zendarix.yewuzhizhu.android.ui.business;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.zendarix.yewuzhizhu.android.App;
import com.zendarix.yewuzhizhu.android.R;
import com.zendarix.yewuzhizhu.android.config.BusinessTypeInfo;
import com.zendarix.yewuzhizhu.android.ui.BaseActivity;
import com.zendarix.yewuzhizhu.android.util.ItemBusinessType;

public class SelectBusinessTypeActivity extends BaseActivity{
	private View vBack;
	private LinearLayout llItem, llSuccess;

	@Override
	public String getBaseAction(){
		return "SelectBusinessTypeActivity";
	}

	@Override
	public void onCreate(Bundle savedInstanceState, String action){
		setContentView(R.layout.activity_select_business_type);
	}
	
	@Override
	public void onDestroy(String action){
	}
	
	@Override
	public void onClick(View view, String action){
		if(view == vBack)
			finish();
	}

	@Override
	public void initView(){
		vBack = getTopBackView();
		vBack.setOnClickListener(this);
		
		llItem = (LinearLayout)findViewById(R.id.ll_item);
		llSuccess = (LinearLayout)findViewById(R.id.ll_success);
		
		// getExtras() must be non-null; a missing Success key reads as false, giving the plain
		// selection title.
		if(getIntent().getExtras().getBoolean("Success")){
			setTopTitle("发布业务");
			llSuccess.setVisibility(View.VISIBLE);
		}else{
			setTopTitle("选择业务类型");
			llSuccess.setVisibility(View.GONE);
		}
	}

	@Override
	public void initData(){
		llItem.removeAllViews();
		// The container is hidden while rows are rebuilt and shown afterwards, also when read()
		// fails and it stays empty.
		llItem.setVisibility(View.INVISIBLE);
		if(BusinessTypeInfo.read()){
			ItemBusinessType itemBusinessType;
			int size = BusinessTypeInfo.mBusinessType.size();
			for(int i = 0; i < size; i++){
				itemBusinessType = new ItemBusinessType(this);

				itemBusinessType.getName().setText(BusinessTypeInfo.mBusinessType.get(i).get("name"));
				itemBusinessType.getDesc().setText(BusinessTypeInfo.mBusinessType.get(i).get("desc"));
				itemBusinessType.getImg().setUrl(BusinessTypeInfo.mBusinessType.get(i).get("img")).setCache(true).setCacheDir(App.CacheDir).download();
				
				// Dividers, with size 3: row 0 gets the top divider, rows 0 and 1 get the inset
				// divider, and row 2 alone gets the full bottom divider and no inset.
				if(i == 0)
					itemBusinessType.setIntervalTop(View.VISIBLE);
				else
					itemBusinessType.setIntervalTop(View.GONE);

				if((i + 1) != size){
					itemBusinessType.setIntervalBottom(View.GONE);
					itemBusinessType.setIntervalMarginLeft70(View.VISIBLE);
				}else{
					itemBusinessType.setIntervalBottom(View.VISIBLE);
					itemBusinessType.setIntervalMarginLeft70(View.GONE);
				}
				
				// A copy of the loop index, because the click listener can only capture an
				// effectively final local.
				final int startI = i;
				itemBusinessType.getView().setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v){
						// The id is looked up when the row is clicked, so it reads the list as it
						// is at that moment; finish() then takes this screen off the back stack.
						SelectBusinessTypeActivity.this.startActivity(new Intent(App.getContext(), ReleaseBusinessActivity.class).putExtra("BusinessTypeId", BusinessTypeInfo.mBusinessType.get(startI).get("id")));
						SelectBusinessTypeActivity.this.finish();
					}
				});
				
				llItem.addView(itemBusinessType.getView());
			}			
		}
		llItem.setVisibility(View.VISIBLE);
	}
}
