/*
 * Tests the report screen. start logs in and runs MainActivity once so the report reasons are
 * kept. open then builds ReportActivity with the Id and Type extras its callers pass, tick taps a
 * reason by its text, and toast reads the last message shown. One test sends the same report for
 * each caller type; the other unticks its only reason and expects a refusal with no request sent.
 */
package com.zendarix.yewuzhizhu.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zendarix.yewuzhizhu.android.config.UserInfo;
import com.zendarix.yewuzhizhu.android.ui.ReportActivity;
import com.zendarix.yewuzhizhu.android.ui.main.MainActivity;

import host.Start;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;

/** Reporting a user's card, a talk or a team: the ticked reasons and the text reach the backend with the caller's type. */
@RunWith(AppTestRunner.class)
public class ReportTest
{
	/** The report screen as its caller opens it, once the app has kept the report reasons. */
	private static ReportActivity open(String id, String type) throws Exception
	{
		// The extra keys are case-sensitive and must match the ones ReportActivity reads: "Id" and
		// "Type".
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReportActivity.class).putExtra("Id", id).putExtra("Type", type);
		return Robolectric.buildActivity(ReportActivity.class, intent).setup().get();
	}

	/**
	 * Run once per test; the reasons it keeps serve every screen that open builds afterwards.
	 */
	private static void start() throws Exception
	{
		UserInfo.mId = "10001";
		UserInfo.mToken = "token10001";
		UserInfo.save();
		ShadowChoreographer.setPaused(true);
		Robolectric.buildActivity(MainActivity.class).setup();
		Start.settle(2500);
	}

	private static void tick(ReportActivity activity, String reason)
	{
		ArrayList<View> views = new ArrayList<View>();
		// FIND_VIEWS_WITH_TEXT matches any view whose text contains reason, ignoring case; the
		// first match is clicked. With no match, get(0) throws IndexOutOfBoundsException.
		activity.getWindow().getDecorView().findViewsWithText(views, reason, View.FIND_VIEWS_WITH_TEXT);
		views.get(0).performClick();
	}

	private static String toast()
	{
		return ((TextView) ShadowToast.getLatestToast().getView()).getText().toString();
	}

	@Test
	public void reasonsAndTextAreSentWithTheCallersType() throws Exception
	{
		start();
		// MerchantInfoActivity and SalesmanInfoActivity (a card) pass Type 1, TalkInfoActivity 3, GroupInfoSettingActivity 4.
		for (String type : new String[] { "1", "3", "4" })
		{
			// A new screen for each type, so no ticks carry over; the same reasons and text go out
			// each time.
			ReportActivity activity = open("1001", type);
			tick(activity, "虚假信息");
			tick(activity, "欺诈行为");
			((EditText) activity.findViewById(R.id.et)).setText("冒充官方收取费用");
			long mark = AppTestRunner.logMark();
			activity.getTopSubmitView("提交").performClick();
			Start.settle(1500);

			String log = AppTestRunner.logSince(mark);
			// The two ticked reasons go out as cid=1,3, joined by a comma in that order; type must
			// echo the extra exactly.
			assertTrue(log, log.matches("(?s).*/Member/submitReport \\{id=1001, cid=1,3, type=" + type + ", content=冒充官方收取费用, user_id=10001,.*"));
			assertEquals("举报成功，我们会尽快处理", toast());
			assertTrue(activity.isFinishing());
		}
	}

	@Test
	public void reportWithoutReasonIsRefused() throws Exception
	{
		start();
		ReportActivity activity = open("1001", "1");
		tick(activity, "虚假信息");
		// A second tap on the same reason unticks it, which leaves no reason selected.
		tick(activity, "虚假信息");
		((EditText) activity.findViewById(R.id.et)).setText("冒充官方收取费用");
		long mark = AppTestRunner.logMark();
		activity.getTopSubmitView("提交").performClick();
		Start.settle(1000);

		// Refused before sending: no submitReport request appears in the log.
		assertFalse(AppTestRunner.logSince(mark).contains("/Member/submitReport"));
		assertEquals("请选择举报原因", toast());
		assertFalse(activity.isFinishing());
	}
}
