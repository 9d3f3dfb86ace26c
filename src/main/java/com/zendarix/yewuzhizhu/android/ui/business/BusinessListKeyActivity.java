/*
 * Shows the business list filtered by a key from the launching intent. The "Position" extra picks
 * the fragment's type id and, once the top tab indicator has a size, the tab it points at. A later
 * intent reapplies position, type and key, then reloads the data.
 */
package com.zendarix.yewuzhizhu.android.ui.business;

import android.content.Intent;

import root.task.TimerTask;

public class BusinessListKeyActivity extends BusinessListActivity {

	private TimerTask mTimerTaskSetTab;

	@Override
	public String getBaseAction() {
		return "BusinessListKeyActivity";
	}

	@Override
	public void onDestroy(String after) {
		super.onDestroy(after);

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
				// A zero width or height means layout has not happened yet. Once both are non-zero
				// the tab moves, mPosition is recorded and the task stops itself, so the animation
				// runs once.
				if(imgv_top_tab.getWidth() != 0 && imgv_top_tab.getHeight() != 0) {
					animatorTab(position, 0);
					mPosition = position;
					mTimerTaskSetTab.stop();
				}
			}
		});
		mTimerTaskSetTab.start(10, 200);

		setKey(getIntent().getExtras().getString("Key"));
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

		setKey(intent.getExtras().getString("Key"));
		mBusinessListFragment.initData();
	}

}
