/*
 * Shows the business list filtered by a tag from the launching intent, with the "Position" extra
 * choosing both the fragment's type id and the top tab. Because the tab indicator may not be
 * measured yet, a timer task polls until it is before animating. A later intent reapplies
 * position, type and tag, then reloads the data.
 */
package com.zendarix.yewuzhizhu.android.ui.business;

import android.content.Intent;

import root.task.TimerTask;

public class BusinessListTagActivity extends BusinessListActivity {

	private TimerTask mTimerTaskSetTab;

	@Override
	public String getBaseAction() {
		return "BusinessListTagActivity";
	}

	@Override
	public void onDestroy(String after) {
		super.onDestroy(after);

        // Stops polling if the indicator never got a size before the activity ended.
        if(mTimerTaskSetTab != null) {
            mTimerTaskSetTab.stop();
        }
	}

	@Override
	public void initView() {
		super.initView();

		int position = getIntent().getExtras().getInt("Position");
		// Positions other than 0 and 1 leave mTypeId unchanged.
		if(position == 0) {
			mBusinessListFragment.mTypeId = "1";
		} else if(position == 1) {
			mBusinessListFragment.mTypeId = "2";
		}

		// Wait until the tab indicator has been laid out before moving it
		mTimerTaskSetTab = new TimerTask(new TimerTask.OnTimerTaskListener() {
			@Override
			public void onTime() {
				if(imgv_top_tab.getWidth() != 0 && imgv_top_tab.getHeight() != 0) {
					animatorTab(position, 0);
					mPosition = position;
					mTimerTaskSetTab.stop();
				}
			}
		});
		mTimerTaskSetTab.start(10, 200);

		setTag(getIntent().getExtras().getString("Tag"));
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		
		int position = intent.getExtras().getInt("Position");
		animatorTab(position, 0);
		
		if(position == 0) {
			mBusinessListFragment.mTypeId = "1";
		} else if(position == 1) {
			mBusinessListFragment.mTypeId = "2";
		}

		setTag(intent.getExtras().getString("Tag"));
		mBusinessListFragment.initData();
	}

}
