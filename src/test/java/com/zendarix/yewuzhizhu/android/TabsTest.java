/*
 * Tests MainActivity's five bottom tabs. start builds the main screen, tab taps one bottom entry,
 * texts collects the visible text, and row finds the list row that shows a given text. The tests
 * cover the message tab logged out and logged in, the near lists for a stored location, talks on
 * the square and its task page, and the middle tab for two accounts. Some tests set state before
 * start is called: a login, a stored location, or MainFragment.mPosition.
 */
package com.zendarix.yewuzhizhu.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zendarix.yewuzhizhu.android.config.LocationInfo;
import com.zendarix.yewuzhizhu.android.config.UserInfo;
import com.zendarix.yewuzhizhu.android.ui.integral.IntegralActivity;
import com.zendarix.yewuzhizhu.android.ui.login.LoginActivity;
import com.zendarix.yewuzhizhu.android.ui.main.MainActivity;
import com.zendarix.yewuzhizhu.android.ui.main.MainFragment;
import com.zendarix.yewuzhizhu.android.ui.redEnvelope.MerchantRedEnvelopeListActivity;
import com.zendarix.yewuzhizhu.android.ui.redEnvelope.MerchantReleaseRedEnvelopeActivity;
import com.zendarix.yewuzhizhu.android.ui.talk.ReleaseTalkActivity;
import com.zendarix.yewuzhizhu.android.ui.talk.TalkInfoActivity;

import host.Start;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;

/** MainActivity's five tabs: messages, near, the square and its tasks, and the release overlay of the middle tab. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class TabsTest
{
	/**
	 * Shared with SearchTest, which starts from the home tab the same way.
	 */
	static MainActivity start() throws Exception
	{
		ShadowChoreographer.setPaused(true);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Start.settle(3000);
		return main;
	}

	/** Taps tab i of the bottom menu: 0 home, 1 near, 2 square, 3 messages, 4 me. */
	private static void tab(MainActivity main, int i) throws Exception
	{
		((ViewGroup) main.findViewById(R.id.ll_menu)).getChildAt(i).performClick();
		// 1500 ms lets the tab's page load its data before anything is asserted.
		Start.settle(1500);
	}

	/** The texts the user sees under view, one a line. */
	static String texts(View view)
	{
		// Collects text depth-first, parent before children, one line for each visible TextView. A
		// view that is not shown, including one whose ancestor is hidden, adds nothing and is not
		// entered. For example, a visible row with labels 3评论 and a hidden 删除 yields 3评论 followed
		// by a newline.
		StringBuilder texts = new StringBuilder();
		if (view.isShown() && view instanceof TextView)
		{
			texts.append(((TextView) view).getText()).append('\n');
		}
		for (int i = 0; view.isShown() && view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
		{
			texts.append(texts(((ViewGroup) view).getChildAt(i)));
		}
		return texts.toString();
	}

	/** The list row (ll_item) showing text. */
	private static View row(MainActivity main, String text)
	{
		// Walks up from the matched text to its ll_item ancestor; the text must sit inside such a
		// row.
		View view = ReleaseBusinessTest.find(main.findViewById(R.id.fl_main_fragment), text);
		while (view.getId() != R.id.ll_item)
		{
			view = (View) view.getParent();
		}
		return view;
	}

	/**
	 * Assumes id names a TextView under view.
	 */
	private static String text(View view, int id)
	{
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	@Test
	public void messageTabSendsLoggedOutUserToLogin() throws Exception
	{
		// Logged out before the screen starts.
		UserInfo.delete();
		MainActivity main = start();
		long mark = AppTestRunner.logMark();
		tab(main, 3);

		assertNotNull(StartTest.nextStarted(LoginActivity.class));
		// The message page was never shown, so its views do not exist.
		assertNull(main.findViewById(R.id.ll_message_system));
		// No messageCount request is made while logged out.
		assertFalse(AppTestRunner.logSince(mark).contains("/User/messageCount"));
	}

	@Test
	public void loginFillsMessageCountsAndHomeBadge() throws Exception
	{
		UserInfo.delete();
		MainActivity main = start();
		long mark = AppTestRunner.logMark();
		LoginTest.login("13800138000", "123456");
		Start.settle(1500);

		// User/messageCount answers 3 follow, 3 system, 3 talk and 3 order notices.
		String log = AppTestRunner.logSince(mark);
		assertTrue(log, log.contains("/User/messageCount {user_id=10001, token=token10001"));
		TextView badge = (TextView) main.findViewById(R.id.textv_message_red);
		assertEquals(View.VISIBLE, badge.getVisibility());
		// The badge shows the sum of the four counts: 3 + 3 + 3 + 3 = 12.
		assertEquals("12", badge.getText().toString());

		tab(main, 3);
		View page = main.findViewById(R.id.fl_main_fragment);
		assertEquals("3", text(page, R.id.textv_message_system_count));
		assertEquals("3", text(page, R.id.textv_message_order_count));
		assertEquals("3", text(page, R.id.textv_message_talk_count));
		assertEquals("3", text(page, R.id.textv_message_follow_count));
		// Opening the message tab hides the home badge.
		assertEquals(View.GONE, badge.getVisibility());
	}

	@Test
	public void nearTabListsMerchantsAndSalesmenAroundStoredLocation() throws Exception
	{
		LoginTest.login("13800138000", "123456");
		LocationInfo.mProvince = "上海";
		LocationInfo.mCity = "上海";
		LocationInfo.mDistrict = "浦东新区";
		LocationInfo.mAddress = "上海市浦东新区世纪大道100号";
		LocationInfo.mLatitude = "31.2304";
		LocationInfo.mLongitude = "121.4737";
		// The location is stored with the current time before MainActivity starts.
		LocationInfo.mTime = String.valueOf(System.currentTimeMillis());
		LocationInfo.save();
		// The mark comes before start, because both near requests are made while the screen
		// starts.
		long mark = AppTestRunner.logMark();
		// MainActivity fetches both near lists at start, with the stored location; the tab shows them.
		MainActivity main = start();
		tab(main, 1);

		View page = main.findViewById(R.id.fl_main_fragment);
		String shown = texts(page);
		assertTrue(shown, shown.contains("上海华辰贸易有限公司") && shown.contains("杭州云启科技有限公司"));
		// The 业务员 title switches the page to the salesmen list.
		ReleaseBusinessTest.find(page, "业务员").performClick();
		Start.settle(1500);
		shown = texts(page);
		assertTrue(shown, shown.contains("李娜") && shown.contains("王强"));

		String log = AppTestRunner.logSince(mark);
		// The stored coordinates go out with longitude before latitude.
		assertTrue(log, log.matches("(?s).*/Search/nearComp \\{[^\\n]*longitude=121.4737, latitude=31.2304.*"));
		assertTrue(log, log.matches("(?s).*/Search/nearUser \\{[^\\n]*longitude=121.4737, latitude=31.2304.*"));
	}

	@Test
	public void squareTalkIsLikedHiddenDeletedAndOpened() throws Exception
	{
		LoginTest.login("13800138000", "123456");
		// An administrator: the square offers the hide button on others' talks.
		UserInfo.mAdmin = "1";
		UserInfo.save();
		// The middle tab opens on the page it showed last (kept in a static): here the square.
		MainFragment.mPosition = 0;
		// MainFragment.mPosition is set to 0 before this, so the middle tab opens on the square.
		MainActivity main = start();
		tab(main, 2);
		assertEquals(0, ((ViewPager) main.findViewById(R.id.vp_main_fragment)).getCurrentItem());

		// 王强's talk, not liked yet: liked, then unliked.
		View other = row(main, "寻找深圳物流配送代理，长期合作。");
		// The delete button stays hidden on another user's talk.
		assertEquals(View.GONE, other.findViewById(R.id.textv_delete).getVisibility());
		long mark = AppTestRunner.logMark();
		other.findViewById(R.id.imgv_up).performClick();
		// Waits until the liked count shows. The row is looked up again each time, since the list
		// may rebuild its views.
		TeamTest.until(() -> "3评论  1赞".equals(text(row(main, "寻找深圳物流配送代理，长期合作。"), R.id.textv_bottom)));
		assertEquals("3评论  1赞", text(row(main, "寻找深圳物流配送代理，长期合作。"), R.id.textv_bottom));
		row(main, "寻找深圳物流配送代理，长期合作。").findViewById(R.id.imgv_up).performClick();
		// With no likes left, the 赞 part is dropped and only the comment count remains.
		TeamTest.until(() -> "3评论".equals(text(row(main, "寻找深圳物流配送代理，长期合作。"), R.id.textv_bottom)));
		assertEquals("3评论", text(row(main, "寻找深圳物流配送代理，长期合作。"), R.id.textv_bottom));
		String log = AppTestRunner.logSince(mark);
		// The like must be logged before the cancel, both for talk 2003.
		assertTrue(log, log.matches("(?s).*/Talk/praiseTalkInfo \\{id=2003,.*/Talk/cancelTalkPraise \\{id=2003,.*"));

		// 李娜's talk hidden.
		mark = AppTestRunner.logMark();
		row(main, "新店开业，办公家具批发八折，来电咨询。").findViewById(R.id.textv_show).performClick();
		// Hiding changes the button's text to 取消屏蔽.
		TeamTest.until(() -> "取消屏蔽".equals(text(row(main, "新店开业，办公家具批发八折，来电咨询。"), R.id.textv_show)));
		assertEquals("取消屏蔽", text(row(main, "新店开业，办公家具批发八折，来电咨询。"), R.id.textv_show));
		log = AppTestRunner.logSince(mark);
		assertTrue(log, log.matches("(?s).*/Talk/hideTalkInfo \\{id=2002, type=1,.*"));

		// The user's own talk deleted after the dialog's confirmation.
		String own = "天河区写字楼装修，本周还有两个档期，欢迎联系。";
		mark = AppTestRunner.logMark();
		// Delete only opens the dialog; nothing is sent until the right-hand button confirms.
		row(main, own).findViewById(R.id.textv_delete).performClick();
		assertTrue(main.mDialog.isShow());
		main.findViewById(R.id.textv_dialog_submit_right).performClick();
		// Waits until the deleted talk's text no longer shows anywhere on the page.
		TeamTest.until(() -> !texts(main.findViewById(R.id.fl_main_fragment)).contains(own));
		log = AppTestRunner.logSince(mark);
		assertTrue(log, log.matches("(?s).*/Talk/deleteTalkById \\{id=2001,.*"));
		assertFalse(texts(main.findViewById(R.id.fl_main_fragment)).contains(own));

		// A talk opens its page.
		row(main, "寻找深圳物流配送代理，长期合作。").performClick();
		// The talk screen opens with the same talk id that was liked above.
		Intent talk = StartTest.nextStarted(TalkInfoActivity.class);
		assertNotNull(talk);
		assertEquals("2003", talk.getStringExtra("Id"));
	}

	@Test
	public void taskRowsOpenPointsAndEnvelopesAndReportShare() throws Exception
	{
		LoginTest.login("13800138000", "123456");
		// Reset because mPosition is static and may keep a value another test left.
		MainFragment.mPosition = 0;
		MainActivity main = start();
		tab(main, 2);
		// The square's second title, 任务.
		((ViewGroup) main.findViewById(R.id.ll_tab)).getChildAt(1).performClick();
		// 3000 ms lets the task page load its rows.
		Start.settle(3000);
		assertEquals(1, ((ViewPager) main.findViewById(R.id.vp_main_fragment)).getCurrentItem());
		String shown = texts(main.findViewById(R.id.fl_main_fragment));
		for (String task : new String[] { "每日签到", "分享给微信好友", "抢商家红包", "完善个人资料", "推广业务蜘蛛" })
		{
			assertTrue(shown, shown.contains(task));
		}
		// The profile task shows how complete the profile is.
		assertTrue(shown, shown.contains("已完善60%"));

		row(main, "每日签到").performClick();
		assertNotNull(StartTest.nextStarted(IntegralActivity.class));
		row(main, "抢商家红包").performClick();
		assertNotNull(StartTest.nextStarted(MerchantRedEnvelopeListActivity.class));
		long mark = AppTestRunner.logMark();
		// The share row reports through extendApp, as ShareTest checks for a direct share.
		row(main, "分享给微信好友").performClick();
		Start.settle(1000);
		String log = AppTestRunner.logSince(mark);
		assertTrue(log, log.matches("(?s).*/User/extendApp \\{[^\\n]*channel=shareTypeWeChat.*"));
	}

	@Test
	public void personalUserReleasesTalkFromMiddleTab() throws Exception
	{
		LoginTest.login("13800138000", "123456");
		MainActivity main = start();
		// The middle tab shows its icon from the start.
		ImageView icon = (ImageView) main.findViewById(R.id.imgv_main);
		assertNotNull(icon.getDrawable());
		// The icon must come from the main_mian drawable.
		assertEquals(R.drawable.main_mian, Shadows.shadowOf(icon.getDrawable()).getCreatedFromResId());

		tab(main, 2);
		// The first tap brings the middle tab forward; the second, for this account, opens the
		// talk release screen and leaves the overlay hidden.
		tab(main, 2);
		assertNotNull(StartTest.nextStarted(ReleaseTalkActivity.class));
		assertEquals(View.GONE, main.findViewById(R.id.rl_release).getVisibility());
	}

	@Test
	public void merchantReleaseOverlayOpensEnvelopeRelease() throws Exception
	{
		// This account logs in as user 10002, as the checkPubHb line below shows.
		LoginTest.login("13900139000", "123456");
		MainActivity main = start();
		tab(main, 2);
		tab(main, 2);
		// For this account the second tap shows the release overlay instead of the talk release
		// screen.
		assertEquals(View.VISIBLE, main.findViewById(R.id.rl_release).getVisibility());
		assertNull(StartTest.nextStarted(ReleaseTalkActivity.class));

		long mark = AppTestRunner.logMark();
		main.findViewById(R.id.imgv_release_red_envelope).performClick();
		Start.settle(1500);
		String log = AppTestRunner.logSince(mark);
		// The envelope check is sent with this account's user id and token.
		assertTrue(log, log.contains("/Talk/checkPubHb {user_id=10002, token=token10002"));
		assertNotNull(StartTest.nextStarted(MerchantReleaseRedEnvelopeActivity.class));
		// Choosing the envelope hides the overlay again.
		assertEquals(View.GONE, main.findViewById(R.id.rl_release).getVisibility());
	}
}
