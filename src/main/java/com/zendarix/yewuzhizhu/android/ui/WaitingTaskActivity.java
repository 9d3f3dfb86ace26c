/*
 * Shows a screen of pending events whose list is re-requested from the server every time the
 * activity starts. Share results arrive through a broadcast receiver that is registered on create
 * and released on destroy. Row clicks open related screens or run the pending-event action.
 */
package com.zendarix.yewuzhizhu.android.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zendarix.yewuzhizhu.android.API;
import com.zendarix.yewuzhizhu.android.App;
import com.zendarix.yewuzhizhu.android.R;
import com.zendarix.yewuzhizhu.android.ui.integral.IntegralActivity;
import com.zendarix.yewuzhizhu.android.ui.menu.SelectShareMenu;

import org.json.JSONObject;

import task.HttpTask;

public class WaitingTaskActivity extends BaseActivity
{
	TextView pendingCountView, pendingTitleView, pendingTextView,
			pendingTimeView, pendingStateView;
	LinearLayout inviteRow, integralRow, inviteFriendRow, shareRow, pendingRow;
	private View backView;
	private util.BroadcastHelper shareReceiver;
	private SelectShareMenu shareMenu;

	@Override
	public String getBaseAction()
	{
		return "WaitingTaskActivity";
	}

	@Override
	public void onCreate(Bundle savedInstanceState, String baseAction)
	{
		setContentView(R.layout.activity_wairing_task);
		// 分享处理
		shareReceiver = new util.BroadcastHelper(this, new String[]
		{ "ShareTask" });
		// Listens on App.BroadcastKey for the "ShareTask" action; onDestroy unregisters it.
		shareReceiver.register(App.BroadcastKey, new ShareResultListener(this));

	}

	@Override
	public void onDestroy(String baseAction)
	{
		// 分享处理
		if (shareReceiver != null)
		{
			shareReceiver.unregister();
		}
	}

	@Override
	public void onClick(View v, String baseAction)
	{
		// The invite row and the pending row trigger the same PendingEventClickAction.
		if (v == backView)
		{
			finish();
		} else if (v == inviteRow || v == pendingRow)
		{
			new PendingEventClickAction(this).execute(
					this);
		} else if (v == inviteFriendRow)
		{
			startActivity(new Intent(App.getContext(),
					InviteFriendActivity.class));
		} else if (v == integralRow)
		{
			startActivity(new Intent(App.getContext(), IntegralActivity.class));
		} else if (v == shareRow)
		{
			// shareMenu is created in initView, so a share click assumes initView has already run.
			shareMenu.mRootL.show();
		}
	}

	@Override
	public void initView()
	{
		// mLoading must exist before onStart calls show on it.
		mLoading = new WaitingTaskLoading(this, this);
		mLoading.setMarginTop(App.DensityUtil.dp2px(48.0f));
		backView = getTopBackView();
		backView.setOnClickListener(this);

		pendingCountView = (TextView) findViewById(R.id.textView1);
		pendingTitleView = (TextView) findViewById(R.id.textView2);
		pendingTextView = (TextView) findViewById(R.id.textView3);
		pendingTimeView = (TextView) findViewById(R.id.textView7);
		pendingStateView = (TextView) findViewById(R.id.textView5);

		inviteRow = (LinearLayout) findViewById(R.id.linearLayout1);
		inviteRow.setOnClickListener(this);
		integralRow = (LinearLayout) findViewById(R.id.linearLayout2);
		integralRow.setOnClickListener(this);
		inviteFriendRow = (LinearLayout) findViewById(R.id.linearLayout3);
		inviteFriendRow.setOnClickListener(this);
		shareRow = (LinearLayout) findViewById(R.id.linearLayout4);
		shareRow.setOnClickListener(this);
		pendingRow = (LinearLayout) findViewById(R.id.linearLayout5);
		pendingRow.setOnClickListener(this);

		setTopTitle("待处理事件");

		shareMenu = new SelectShareMenu(this);
	}

	@Override
	public void onBackPressed()
	{
		// Back first closes an open share menu; only when the menu is hidden does it leave the
		// screen.
		if (shareMenu.mRootL.mState)
		{
			shareMenu.mRootL.hide();
		} else
		{
			super.onBackPressed();
		}
	}

	@Override
	public void initData()
	{
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		// The list reloads on every start, not just the first, so returning to the screen
		// refreshes it.
		mLoading.show();
		loadPendingEvents();
	}

	public final void loadPendingEvents()
	{
		HttpTask task = new PendingEventTask(this, this);
		// Sends an empty JSON body wrapped by App.parameterInfo as a UTF-8 POST, and
		// PendingEventTask handles the reply.
		task.startRequest(API.PendingEvent,
				App.parameterInfo(new JSONObject()), null,
				"POST", "UTF-8", 0);
	}
}
