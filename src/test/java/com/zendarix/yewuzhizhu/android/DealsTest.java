/*
 * Robolectric tests for three business-list screens: news from followed merchants, a merchant's
 * closed deals, and the business picked for a red envelope. Each test starts from
 * OrderTest.mainTab with a phone number and a tab index. Robolectric does not launch started
 * activities by itself, so each intent is taken from the application shadow and built by hand.
 * Each test then marks the request log, acts, waits with Start.settle, and checks the requests
 * logged since the mark, the texts shown and any result handed back.
 */
package com.zendarix.yewuzhizhu.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.zendarix.yewuzhizhu.android.ui.business.BusinessListFollowActivity;
import com.zendarix.yewuzhizhu.android.ui.business.BusinessListReleaseRedActivity;
import com.zendarix.yewuzhizhu.android.ui.business.BusinessListSucceedActivity;
import com.zendarix.yewuzhizhu.android.ui.main.MainActivity;
import com.zendarix.yewuzhizhu.android.ui.merchant.MerchantInfoActivity;
import com.zendarix.yewuzhizhu.android.ui.redEnvelope.MerchantReleaseRedEnvelopeActivity;

import host.Start;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowApplication;

/** Followed merchants' news, a merchant's closed deals, and the business a merchant's red envelope is for. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "h1800dp")
public class DealsTest
{
	/**
	 * Shadow of the running application; its getNextStartedActivity hands back the intents the
	 * screens started, oldest first.
	 */
	private static ShadowApplication app()
	{
		return Shadows.shadowOf(RuntimeEnvironment.getApplication());
	}

	@Test
	public void followedMerchantsNewsAreShownAndALongPressDeletesOne() throws Exception
	{
		MainActivity main = OrderTest.mainTab("13800138000", 3);
		// The mark comes before the list screen is built, so the log includes the list's first
		// followSjInfo load as well as the delete and the reload.
		long mark = AppTestRunner.logMark();
		main.findViewById(R.id.ll_message_follow).performClick();
		Intent intent = app().getNextStartedActivity();
		BusinessListFollowActivity activity = Robolectric.buildActivity(BusinessListFollowActivity.class, intent).setup().get();
		Start.settle(2500);
		assertTrue(OrderTest.shows(activity, "商家动态"));
		assertTrue(OrderTest.shows(activity, "张伟") && OrderTest.shows(activity, "李娜") && OrderTest.shows(activity, "王强"));

		View row = OrderTest.shown(activity, "李娜");
		// Climbs from the name's text view to the first ancestor that takes a long press, which is
		// the row the list listens on.
		while (!row.isLongClickable())
		{
			row = (View) row.getParent();
		}
		row.performLongClick();
		assertTrue(OrderTest.shows(activity, "确定删除该商家动态吗？"));
		activity.findViewById(R.id.textv_dialog_submit_right).performClick();
		Start.settle(2500);

		// The row goes at the backend; the list then asks the backend for its rows again.
		String log = AppTestRunner.logSince(mark);
		// (?s) lets . cross log lines, so this checks order: a load, then the delete of fw_id 1002
		// (李娜's row), then a second load.
		assertTrue(log, log.matches("(?s).*/Infosnew/followSjInfo \\{.*/Infosnew/delFollowSjInfo \\{fw_id=1002,.*/Infosnew/followSjInfo \\{.*"));
		// The confirm dialog must be closed once the delete has been confirmed.
		assertFalse(activity.mDialog.isShow());
	}

	@Test
	public void merchantsClosedDealsAreShown() throws Exception
	{
		OrderTest.mainTab("13800138000", 0);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MerchantInfoActivity.class).putExtra("Id", "1001");
		MerchantInfoActivity merchant = Robolectric.buildActivity(MerchantInfoActivity.class, intent).setup().get();
		Start.settle(2500);
		// Intents the merchant page started while loading are dropped, so the next one taken is
		// the one the 成交 row starts.
		app().clearNextStartedActivities();
		merchant.findViewById(R.id.ll_succeed).performClick();

		// The mark is set after the click but before the list is built, because building the
		// screen is what sends achieveList.
		long mark = AppTestRunner.logMark();
		BusinessListSucceedActivity activity = Robolectric.buildActivity(BusinessListSucceedActivity.class, app().getNextStartedActivity()).setup().get();
		Start.settle(2500);
		String log = AppTestRunner.logSince(mark);
		// Both id and tid in the request carry the merchant 1001 that the page was opened with.
		assertTrue(log, log.contains("/Infosnew/achieveList {id=1001, tid=1001,"));
		assertTrue(OrderTest.shows(activity, "成交业务"));
		assertTrue(OrderTest.shows(activity, "张伟") && OrderTest.shows(activity, "王强") && OrderTest.shows(activity, "交易成功"));
	}

	@Test
	public void businessPickedForARedEnvelopeHandsBackItsId() throws Exception
	{
		// A different phone from the other tests; the list request below is expected to carry
		// user_id 10002.
		OrderTest.mainTab("13900139000", 0);
		MerchantReleaseRedEnvelopeActivity release = Robolectric.buildActivity(MerchantReleaseRedEnvelopeActivity.class).setup().get();
		release.findViewById(R.id.rl_select_business).performClick();
		// Kept so the result can be returned to the release screen as the answer to this exact
		// request.
		Intent pick = app().getNextStartedActivity();

		long mark = AppTestRunner.logMark();
		BusinessListReleaseRedActivity activity = Robolectric.buildActivity(BusinessListReleaseRedActivity.class, pick).setup().get();
		Start.settle(2500);
		// The select bar stays hidden until a row has been tapped.
		assertFalse(activity.findViewById(R.id.ll_menu_select).isShown());
		OrderTest.tap(activity, "李娜");
		assertTrue(activity.findViewById(R.id.ll_menu_select).isShown());
		activity.findViewById(R.id.textv_select).performClick();

		String log = AppTestRunner.logSince(mark);
		// [^\n]* keeps user_id=10002 on the same log line as the sjInfoList request.
		assertTrue(log, log.matches("(?s).*/Infosnew/sjInfoList \\{[^\\n]*user_id=10002,.*"));
		assertTrue(activity.isFinishing());
		Intent result = Shadows.shadowOf(activity).getResultIntent();
		// The screen answers with code 200 rather than RESULT_OK, and the same code is passed back
		// at the next step.
		assertEquals(200, Shadows.shadowOf(activity).getResultCode());
		assertEquals("1002", result.getStringExtra("id"));
		// Hands the picker's result back to the release screen, which is expected to put the
		// picked business's name into the title field.
		Shadows.shadowOf(release).receiveResult(pick, 200, result);
		assertEquals("李娜", ((EditText) release.findViewById(R.id.et_title)).getText().toString());
	}
}
