/*
 * Robolectric tests for the team list, team search, team creation, a team's page and its settings
 * menu. They share a set of static helpers that the team-manage test class imports. open builds an
 * activity from an intent and next checks and opens the screen the last click started. texts and
 * view read and search only views that are shown, and click combines view with until to wait for a
 * label and tap it. tap sends real touch events for buttons guarded by touch listeners, and toast
 * reads the latest toast. Request checks take a log mark first and read only the log written after
 * it.
 */
package com.zendarix.yewuzhizhu.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.zendarix.yewuzhizhu.android.ui.ConversationActivity;
import com.zendarix.yewuzhizhu.android.ui.ReportActivity;
import com.zendarix.yewuzhizhu.android.ui.SearchActivity;
import com.zendarix.yewuzhizhu.android.ui.contacts.ContactsSelectActivity;
import com.zendarix.yewuzhizhu.android.ui.group.GroupActivity;
import com.zendarix.yewuzhizhu.android.ui.group.GroupInfoActivity;
import com.zendarix.yewuzhizhu.android.ui.group.GroupInfoSettingActivity;
import com.zendarix.yewuzhizhu.android.ui.group.GroupReg1Activity;
import com.zendarix.yewuzhizhu.android.ui.group.GroupReg2Activity;
import com.zendarix.yewuzhizhu.android.ui.group.GroupSearchActivity;
import com.zendarix.yewuzhizhu.android.ui.main.MainActivity;

import host.Start;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import root.view.SwipeRefreshView;

/**
 * Teams: browsing by region, searching, creating a team, viewing a team's deals and tasks, and a team's
 * menu (report, leave, dissolve). The user 张伟 leads team 1001 and is a member of team 1002; 1003 is
 * another team. A tall screen shows whole lists (every province of the region menu) without scrolling.
 */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h2000dp")
public class TeamTest
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/** Starts a screen with the intent its caller built and lets its requests come back. */
	static <T extends Activity> T open(Class<T> type, Intent intent) throws Exception
	{
		// setup() runs the activity through create, start and resume, so its first requests are
		// already sent before the settle.
		T activity = Robolectric.buildActivity(type, intent).setup().get();
		Start.settle(1500);
		return activity;
	}

	/** The screen the last click started: checks which one it is and opens it with its intent. */
	static <T extends Activity> T next(Class<T> type) throws Exception
	{
		// This consumes the next started intent. The assertion fails on the wrong screen before it
		// is opened with that same intent, extras included.
		Intent intent = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return open(type, intent);
	}

	/** The team page the team list opens for a team id. */
	static GroupInfoActivity team(String id) throws Exception
	{
		return open(GroupInfoActivity.class, new Intent(RuntimeEnvironment.getApplication(), GroupInfoActivity.class).putExtra("Id", id));
	}

	/** The texts of the shown views under view, one a line. */
	static String texts(View view)
	{
		StringBuilder texts = new StringBuilder();
		// Only shown text views count, so hidden rows and views behind a closed menu add nothing.
		// EditText and Button extend TextView, so their texts are included too.
		if (view.isShown() && view instanceof TextView)
		{
			texts.append(((TextView) view).getText()).append('\n');
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
		{
			texts.append(texts(((ViewGroup) view).getChildAt(i)));
		}
		return texts.toString();
	}

	/** The clickable view holding the last shown text under view (menus and dialogs come last). */
	static View view(View view, String text)
	{
		View found = null;
		// The whole text must match exactly. A label such as "团队成员(4)" is found only with its
		// count.
		if (view.isShown() && view instanceof TextView && ((TextView) view).getText().toString().equals(text))
		{
			found = view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
		{
			View inner = view(((ViewGroup) view).getChildAt(i), text);
			// Later matches in depth-first order replace earlier ones. The last shown match is
			// kept, which is why a dialog's button wins over a page label with the same text.
			found = inner != null ? inner : found;
		}
		// The loop climbs from the text to its nearest clickable ancestor, because row listeners
		// usually sit on a container and not on the label.
		while (found != null && !found.isClickable())
		{
			found = (View) found.getParent();
		}
		return found;
	}

	static void click(Activity activity, String text) throws Exception
	{
		// Waiting first lets lists that load after a request show the label before the search. If
		// it never shows, the assertNotNull below fails with the label as its message.
		until(() -> view(activity.getWindow().getDecorView(), text) != null);
		View view = view(activity.getWindow().getDecorView(), text);
		assertNotNull(text, view);
		view.performClick();
		Start.settle(500);
	}

	/** A finger's tap: a button switched off by a touch listener ignores it. */
	static void tap(View view) throws Exception
	{
		long now = SystemClock.uptimeMillis();
		// The events go to the view's centre, so the touch is inside its bounds; the up event
		// follows the down by 50 ms.
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, view.getWidth() / 2f, view.getHeight() / 2f, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, view.getWidth() / 2f, view.getHeight() / 2f, 0));
		Start.settle(1500);
	}

	/** Lets the app run until done holds (requests and replies take their time), for at most ten seconds. */
	static void until(BooleanSupplier done) throws Exception
	{
		// The loop ends silently after 100 rounds of 100 ms. Callers assert after it, so a timeout
		// shows up as a failed assertion and not here.
		for (int i = 0; i < 100 && !done.getAsBoolean(); i++)
		{
			Start.settle(100);
		}
	}

	static String toast()
	{
		// This assumes the latest toast's view is a TextView. A toast with any other view would
		// throw a ClassCastException here.
		return ((TextView) ShadowToast.getLatestToast().getView()).getText().toString();
	}

	@Test
	public void regionPickReloadsTeamsAndRowsOpenTeamOrGroupChat() throws Exception
	{
		LoginTest.login("13800138000", "123456");
		// The chat connection is started so the group chat opened later in this test can show its
		// title.
		App.connectIm();
		GroupActivity list = open(GroupActivity.class, new Intent(RuntimeEnvironment.getApplication(), GroupActivity.class));
		until(() -> texts(list.findViewById(R.id.rv_group)).contains("精英合伙人团队"));
		assertTrue(texts(list.findViewById(R.id.rv_group)).contains("精英合伙人团队"));

		long mark = AppTestRunner.logMark();
		click(list, "选择区域");
		click(list, "上海");
		until(() -> texts(list.findViewById(R.id.rv_group)).contains("浦江商务团队"));
		String log = AppTestRunner.logSince(mark);
		// Picking a province sends both sheng and region with the same name and resets paging to
		// p=1.
		assertTrue(log, log.contains("/Teamsec/newteamsList {sheng=上海, region=上海, area=, keys=, tags=, p=1, user_id=10001"));
		assertEquals("上海", ((TextView) list.findViewById(R.id.textv_top_submit_text)).getText().toString());
		String shown = texts(list.findViewById(R.id.rv_group));
		assertTrue(shown, shown.contains("浦江商务团队") && !shown.contains("精英合伙人团队"));

		// A team of the list opens its page; the user's own team (listed first under 我的团队) its group chat.
		click(list, "浦江商务团队");
		Intent info = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(GroupInfoActivity.class.getName(), info.getComponent().getClassName());
		assertEquals("1004", info.getStringExtra("Id"));
		ViewGroup myTeams = (ViewGroup) list.findViewById(R.id.ll_my_group);
		// The first row under the user's own teams opens the group chat instead of the team page.
		myTeams.getChildAt(0).findViewById(R.id.ll_item).performClick();
		Application app = RuntimeEnvironment.getApplication();
		Intent chat = Shadows.shadowOf(app).getNextStartedActivity();
		// The chat is started through a rong scheme URI carrying the group id and title. The next
		// line checks that the package manager resolves it to the conversation screen.
		assertEquals("rong://com.zendarix.yewuzhizhu.android/conversation/group?targetId=1001&title=%E5%90%AF%E8%88%AA%E4%B8%9A%E5%8A%A1%E5%9B%A2%E9%98%9F", chat.getData().toString());
		assertEquals(ConversationActivity.class.getName(), app.getPackageManager().resolveActivity(chat, 0).activityInfo.name);
		ConversationActivity conversation = open(ConversationActivity.class, chat);
		assertEquals("启航业务团队", ((TextView) conversation.findViewById(R.id.textv_top_title)).getText().toString());
	}

	@Test
	public void pullingToRefreshAfterTheFirstPageFailedShowsTheTeams() throws Exception
	{
		LoginTest.login("13800138000", "123456");
		// The list opens without a network, so its first page fails; the network comes back and the list is pulled down.
		ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = network.getActiveNetworkInfo();
		Shadows.shadowOf(network).setActiveNetworkInfo(null);
		GroupActivity list = open(GroupActivity.class, new Intent(RuntimeEnvironment.getApplication(), GroupActivity.class));
		// The first page failed with no network, so the list has no adapter yet. That is the state
		// the later refresh must recover from.
		assertEquals(null, ((android.support.v7.widget.RecyclerView) list.findViewById(R.id.rv_group)).getAdapter());
		Shadows.shadowOf(network).setActiveNetworkInfo(online);
		// The swipe listener field is private, so reflection calls onRefresh as a pull-down
		// gesture would.
		Field pull = SwipeRefreshView.class.getDeclaredField("mOnSwipeRefreshListener");
		pull.setAccessible(true);
		((SwipeRefreshView.OnSwipeRefreshListener) pull.get(list.findViewById(R.id.srv))).onRefresh();
		until(() -> texts(list.findViewById(R.id.rv_group)).contains("精英合伙人团队"));
		assertTrue(texts(list.findViewById(R.id.rv_group)).contains("精英合伙人团队"));
	}

	@Test
	public void teamsAreSearchedByKeyAndByTag() throws Exception
	{
		LoginTest.login("13800138000", "123456");
		GroupActivity list = open(GroupActivity.class, new Intent(RuntimeEnvironment.getApplication(), GroupActivity.class));
		click(list, "搜索团队");
		SearchActivity search = next(SearchActivity.class);
		((EditText) search.findViewById(R.id.et_top_search)).setText("启航");
		Start.settle(1500);

		click(search, "与团队相关的信息");
		long mark = AppTestRunner.logMark();
		GroupSearchActivity byKey = next(GroupSearchActivity.class);
		String log = AppTestRunner.logSince(mark);
		// The first search choice sends the typed text as keys with tags empty. The second choice
		// sends it as tags with keys empty.
		assertTrue(log, log.contains("/Teamsec/newteamsList {sheng=, region=, area=, keys=启航, tags=, p=1"));
		assertEquals("启航", ((EditText) byKey.findViewById(R.id.et_top_search)).getText().toString());
		assertTrue(texts(byKey.findViewById(R.id.rv_group)).contains("启航业务团队"));

		click(search, "与团队亮点相关的信息");
		mark = AppTestRunner.logMark();
		GroupSearchActivity byTag = next(GroupSearchActivity.class);
		log = AppTestRunner.logSince(mark);
		assertTrue(log, log.contains("/Teamsec/newteamsList {sheng=, region=, area=, keys=, tags=启航, p=1"));
		assertTrue(texts(byTag.findViewById(R.id.rv_group)).contains("东方联盟团队"));
	}

	/** Picks friends on the friend picker the create screen opens; returns the label it shows after. */
	private static String inviteFriends(GroupReg2Activity create, String... names) throws Exception
	{
		create.findViewById(R.id.rl_invite_friend).performClick();
		ContactsSelectActivity friends = next(ContactsSelectActivity.class);
		for (String name : names)
		{
			click(friends, name);
		}
		friends.findViewById(R.id.textv_top_submit_text).performClick();
		Start.settle(500);
		return ((TextView) create.findViewById(R.id.textv_invite_friend)).getText().toString();
	}

	@Test
	public void teamIsCreatedOnlyWithThreeFriendsAndSendsEveryField() throws Exception
	{
		System.setProperty("stub.oss.dir", folder.newFolder("oss").getAbsolutePath());
		File logo = folder.newFile("logo.png");
		Files.write(logo.toPath(), new byte[] { (byte) 0x89, 'P', 'N', 'G', 1, 2, 3 });
		LoginTest.login("13800138000", "123456");
		// The app is started first: it keeps the industries the screen offers.
		Robolectric.buildActivity(MainActivity.class).setup();
		Start.settle(2500);
		GroupReg1Activity explain = open(GroupReg1Activity.class, new Intent(RuntimeEnvironment.getApplication(), GroupReg1Activity.class));
		explain.findViewById(R.id.textv_submit).performClick();
		GroupReg2Activity create = next(GroupReg2Activity.class);

		create.getImgResult(new String[] { logo.getAbsolutePath() });
		Start.settle(1500);
		((EditText) create.findViewById(R.id.et_name)).setText("燕赵拓展团队");
		((EditText) create.findViewById(R.id.et_introduce)).setText("石家庄建材渠道拓展");
		create.findViewById(R.id.textv_industry_name).performClick();
		Start.settle(300);
		click(create, "建材装饰");
		create.findViewById(R.id.textv_tag).performClick();
		Intent tags = Shadows.shadowOf(create).getNextStartedActivity();
		// The tag screen is not run. Its result is handed back directly with two tags, which the
		// request joins with commas as ldian.
		Shadows.shadowOf(create).receiveResult(tags, Activity.RESULT_OK, new Intent().putExtra("Tag", new String[] { "诚信经营", "资源丰富" }));
		create.findViewById(R.id.textv_district).performClick();
		Start.settle(300);
		click(create, "河北");
		click(create, "石家庄");

		// Two friends are not enough: the create button stays off.
		assertEquals("已邀请2个好友", inviteFriends(create, "李娜", "王强"));
		View submit = create.findViewById(R.id.textv_top_submit);
		long mark = AppTestRunner.logMark();
		tap(submit);
		assertFalse(AppTestRunner.logSince(mark).contains("/Teamsec/createTeams"));
		assertEquals(0.5f, submit.getAlpha(), 0.01f);

		// A third friend is added to the two already picked, which switches the button on, as its
		// full opacity shows.
		assertEquals("已邀请3个好友", inviteFriends(create, "张伟"));
		assertEquals(1f, submit.getAlpha(), 0.01f);
		tap(submit);
		String log = AppTestRunner.logSince(mark);
		// allUserID lists the friends' ids in the order they were picked. a_name is empty because
		// only a province and a city were chosen.
		assertTrue(log, log.matches("(?s).*/Teamsec/createTeams \\{img=UserHeads/\\w+, title=燕赵拓展团队, ldian=诚信经营,资源丰富, hyid=2, p_name=河北, "
				+ "c_name=石家庄, a_name=, brief=石家庄建材渠道拓展, allUserID=1002,1003,1001, user_id=10001.*"));
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.group_reg_01), toast());
		assertTrue(create.isFinishing());
	}

	@Test
	public void teamShowsItsDealsAndToMembersItsTasks() throws Exception
	{
		LoginTest.login("13800138000", "123456");
		long mark = AppTestRunner.logMark();
		GroupInfoActivity other = team("1003");
		assertTrue(texts(other.findViewById(R.id.rv)).contains("启航业务团队"));
		click(other, "成交业务");
		Start.settle(1000);
		String log = AppTestRunner.logSince(mark);
		// The deals tab of another team loads its first page. The same page object is then read
		// for the list rows it shows.
		assertTrue(log, log.contains("/Teamsec/finishInfosList {tid=1003, p=1"));
		String shown = texts(other.findViewById(R.id.rv));
		assertTrue(shown, shown.contains("写字楼装修客户推荐") && shown.contains("交易成功") && shown.contains("每单佣金：1200.00元"));

		mark = AppTestRunner.logMark();
		GroupInfoActivity own = team("1001");
		click(own, "团队任务");
		Start.settle(1000);
		log = AppTestRunner.logSince(mark);
		assertTrue(log, log.contains("/Teamsec/teamTaskInfosList {tid=1001, p=1"));
		shown = texts(own.findViewById(R.id.rv));
		assertTrue(shown, shown.contains("门店客户回访") && shown.contains("展会客户邀约"));
	}

	@Test
	public void memberReportsAndLeavesTeamAndTheListIsRefreshed() throws Exception
	{
		LoginTest.login("13800138000", "123456");
		GroupInfoActivity info = team("1002");
		// The team list is opened so that leaving can refresh it, which the newteamsList entry in
		// the log proves.
		open(GroupActivity.class, new Intent(RuntimeEnvironment.getApplication(), GroupActivity.class));
		info.getTopSettingView().performClick();
		// Peeking keeps the intent in the queue for next() below and saves it to deliver the
		// settings result back to the team page.
		Intent settingIntent = Shadows.shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
		GroupInfoSettingActivity setting = next(GroupInfoSettingActivity.class);

		click(setting, "举报");
		Intent report = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(ReportActivity.class.getName(), report.getComponent().getClassName());
		assertEquals("1002", report.getStringExtra("Id"));
		// The report screen gets type "4" for a team, where a talk uses "3".
		assertEquals("4", report.getStringExtra("Type"));

		long mark = AppTestRunner.logMark();
		click(setting, "退出团队");
		click(setting, "退出");
		Start.settle(1000);
		String log = AppTestRunner.logSince(mark);
		assertTrue(log, log.contains("/Teamsec/logoutTeam {tid=1002, user_id=10001"));
		assertTrue(log, log.contains("/Teamsec/newteamsList {"));
		assertTrue(setting.isFinishing());
		// The settings screen's result code is delivered to the team page as its activity result,
		// and that result makes the team page finish.
		Shadows.shadowOf(info).receiveResult(settingIntent, Shadows.shadowOf(setting).getResultCode(), null);
		assertTrue(info.isFinishing());
	}

	@Test
	public void leaderDissolvesTeamAndTheListIsRefreshed() throws Exception
	{
		LoginTest.login("13800138000", "123456");
		GroupInfoActivity info = team("1001");
		open(GroupActivity.class, new Intent(RuntimeEnvironment.getApplication(), GroupActivity.class));
		info.getTopSettingView().performClick();
		GroupInfoSettingActivity setting = next(GroupInfoSettingActivity.class);

		long mark = AppTestRunner.logMark();
		click(setting, "解散团队");
		click(setting, "解散");
		Start.settle(1000);
		String log = AppTestRunner.logSince(mark);
		assertTrue(log, log.contains("/Teamsec/exitTeam {tid=1001, user_id=10001"));
		assertTrue(log, log.contains("/Teamsec/newteamsList {"));
		assertTrue(setting.isFinishing());
		// Dissolving finishes the settings screen with result code 3 for the screen that started
		// it.
		assertEquals(3, Shadows.shadowOf(setting).getResultCode());
	}
}
