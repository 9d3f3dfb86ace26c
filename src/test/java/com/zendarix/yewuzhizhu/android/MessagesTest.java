/*
 * Drives the message tab and its system, order and talk notice screens under Robolectric, and
 * checks both what they show and the request lines the app logs. Each step takes
 * AppTestRunner.logMark before an action and reads only what was logged since then with logSince,
 * so traffic from earlier steps cannot satisfy an assertion. Waiting goes through settleUntil or
 * Start.settle, which give replies time to arrive before anything is checked. Login and row lookup
 * come from FriendsTest, except in the first test, which writes the merchant into UserInfo
 * directly.
 */
package com.zendarix.yewuzhizhu.android;

import static com.zendarix.yewuzhizhu.android.FriendsTest.confirm;
import static com.zendarix.yewuzhizhu.android.FriendsTest.login;
import static com.zendarix.yewuzhizhu.android.FriendsTest.nextStarted;
import static com.zendarix.yewuzhizhu.android.FriendsTest.row;
import static com.zendarix.yewuzhizhu.android.FriendsTest.settleUntil;
import static com.zendarix.yewuzhizhu.android.FriendsTest.text;
import static com.zendarix.yewuzhizhu.android.FriendsTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zendarix.yewuzhizhu.android.config.UserInfo;
import com.zendarix.yewuzhizhu.android.ui.business.BusinessListFollowActivity;
import com.zendarix.yewuzhizhu.android.ui.main.MainActivity;
import com.zendarix.yewuzhizhu.android.ui.message.OrderMessageListActivity;
import com.zendarix.yewuzhizhu.android.ui.message.SystemMessageListActivity;
import com.zendarix.yewuzhizhu.android.ui.talk.TalkMsgActivity;

import host.Start;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;

/** The message tab's four rows and counts, and the system, order and talk notice lists. */
@RunWith(AppTestRunner.class)
public class MessagesTest
{
	/**
	 * Returns the text only while the view is on screen. A missing or hidden view gives "", so a
	 * hidden count badge reads as empty rather than as stale text.
	 */
	private static String shown(Activity activity, int id)
	{
		TextView view = (TextView) activity.findViewById(id);
		return view != null && view.isShown() ? view.getText().toString() : "";
	}

	/** Taps the top clear button, confirms, and returns the requests sent meanwhile. */
	private static String clearAll(Activity activity, String button, String list) throws Exception
	{
		// The mark is taken before the tap, so requests from earlier steps stay out of the
		// returned log.
		final long mark = AppTestRunner.logMark();
		text(activity, button).performClick();
		// The clear button only opens a confirm dialog; the dialog's right-hand submit is what
		// sends the delete.
		activity.findViewById(R.id.textv_dialog_submit_right).performClick();
		// Waits for the list request that follows the delete (the reload), so the delete line is
		// already logged when the log is read.
		settleUntil(() -> AppTestRunner.logSince(mark).contains(list));
		return AppTestRunner.logSince(mark);
	}

	@Test
	public void messageTabShowsCountsAndOpensItsLists() throws Exception
	{
		// The merchant: its counts differ from row to row.
		UserInfo.mId = "10002";
		UserInfo.mToken = "token10002";
		UserInfo.save();
		ShadowChoreographer.setPaused(true);
		final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Start.settle(2500);
		long mark = AppTestRunner.logMark();
		((ViewGroup) main.findViewById(R.id.ll_menu)).getChildAt(3).performClick();
		// The system badge only becomes visible with text once the messageCount reply has been
		// applied, so this waits for all four counts.
		settleUntil(() -> !shown(main, R.id.textv_message_system_count).equals(""));

		// The request carries the user id written into UserInfo above.
		assertTrue(AppTestRunner.logSince(mark).contains("/User/messageCount {user_id=10002,"));
		assertEquals("5", shown(main, R.id.textv_message_system_count));
		assertEquals("4", shown(main, R.id.textv_message_order_count));
		assertEquals("2", shown(main, R.id.textv_message_talk_count));
		assertEquals("1", shown(main, R.id.textv_message_follow_count));

		// The rows and lists arrays are paired by index: tapping rows[i] must start lists[i].
		// Reordering one array without the other breaks the check.
		int[] rows = { R.id.ll_message_system, R.id.ll_message_order, R.id.ll_message_talk, R.id.ll_message_follow };
		Class<?>[] lists = { SystemMessageListActivity.class, OrderMessageListActivity.class, TalkMsgActivity.class, BusinessListFollowActivity.class };
		for (int i = 0; i < rows.length; i++)
		{
			main.findViewById(rows[i]).performClick();
			// Only the target class of the started intent is compared; the list screens themselves
			// are not built here.
			assertEquals(lists[i].getName(), nextStarted().getComponent().getClassName());
		}
	}

	@Test
	public void systemNoticesTeamInvitationAgreedOneDeletedAllCleared() throws Exception
	{
		login();
		final SystemMessageListActivity activity = Robolectric.buildActivity(SystemMessageListActivity.class).setup().get();
		final View list = activity.findViewById(R.id.rv);
		// Three description views means the whole list has loaded.
		settleUntil(() -> texts(list, R.id.textv_desc).size() == 3);
		// An auth to resubmit, a team invitation to answer, a link.
		assertEquals("[重新认证, 查看详情]", texts(list, R.id.textv_hint).toString());

		long mark = AppTestRunner.logMark();
		text(activity, "同意").performClick();
		settleUntil(() -> text(activity, "已同意") != null);
		// Agreeing sends agree=1 for the invitation's nid. Afterwards the row shows 已同意 and its 拒绝
		// button is gone.
		assertTrue(AppTestRunner.logSince(mark).contains("/Teamsec/agreeJoinTeam {nid=1002, agree=1,"));
		assertEquals(null, text(activity, "拒绝"));

		// One is deleted (the stand-in lists it again when the list reloads).
		mark = AppTestRunner.logMark();
		// The long press on the row holding that text opens the delete confirmation.
		row(activity, "业务咨询", true).performLongClick();
		assertEquals("确定要删除该条系统消息？", shown(activity, R.id.textv_dialog_content));
		confirm(activity);
		// A single delete sends the row's nid with type=0.
		assertTrue(AppTestRunner.logSince(mark).contains("/User/delSysInfo {nid=1003, type=0,"));

		String log = clearAll(activity, "清理消息", "/User/sysInfosList ");
		// Clearing everything sends delSysInfo with an empty nid and type=1.
		assertTrue(log, log.contains("/User/delSysInfo {nid=, type=1,"));
	}

	@Test
	public void orderNoticeExtensionIsAgreed() throws Exception
	{
		login();
		final OrderMessageListActivity activity = Robolectric.buildActivity(OrderMessageListActivity.class).setup().get();
		final View list = activity.findViewById(R.id.rv);
		// The 同意 button appears only once the list has loaded.
		settleUntil(() -> text(activity, "同意") != null);
		assertEquals("[查看详情, 查看详情]", texts(list, R.id.textv_hint).toString());

		long mark = AppTestRunner.logMark();
		text(activity, "同意").performClick();
		settleUntil(() -> text(activity, "已处理") != null);
		// The extension is agreed with the notice's id and type=1.
		assertTrue(AppTestRunner.logSince(mark).contains("/Infosnew/agreeOvertime {id=1003, type=1,"));
		// The agreed row's button is replaced by the 已处理 hint, so the list now shows three hints.
		assertEquals("[查看详情, 查看详情, 已处理]", texts(list, R.id.textv_hint).toString());
		assertEquals("操作成功", ((TextView) ShadowToast.getLatestToast().getView()).getText().toString());
	}

	@Test
	public void talkNoticeDeletedAndAllCleared() throws Exception
	{
		login();
		final TalkMsgActivity activity = Robolectric.buildActivity(TalkMsgActivity.class).setup().get();
		final View list = activity.findViewById(R.id.rv);
		settleUntil(() -> texts(list, R.id.textv_name).size() == 3);
		assertEquals("[张伟, 李娜, 王强]", texts(list, R.id.textv_name).toString());

		// One is deleted (the stand-in lists it again when the list reloads).
		long mark = AppTestRunner.logMark();
		row(activity, "李娜", true).performLongClick();
		assertEquals("确定要删除该条动态通知？", shown(activity, R.id.textv_dialog_content));
		confirm(activity);
		// A single talk-notice delete sends the notice id with an empty type.
		assertTrue(AppTestRunner.logSince(mark).contains("/Talk/delNoticeInfo {id=1002, type=,"));

		String log = clearAll(activity, "清理通知", "/Talk/talkNoticeList ");
		// Unlike the system notices' empty nid, clearing talk notices sends id=0 with type=1.
		assertTrue(log, log.contains("/Talk/delNoticeInfo {id=0, type=1,"));
	}
}
