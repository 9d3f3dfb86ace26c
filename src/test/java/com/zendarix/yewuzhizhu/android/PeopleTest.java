/*
 * Tests the salesman and merchant lists, their cards and card actions, followed merchants and the
 * browsing history. The finders measure and lay out the window, then search it with
 * findViewsWithText. shown polls for a view to appear, and tap climbs to the nearest clickable
 * parent and settles. Navigation is checked through the started intents that next returns, and
 * those intents are then used to build the following screen. Requests are checked in the log read
 * since AppTestRunner.logMark.
 */
package com.zendarix.yewuzhizhu.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.zendarix.yewuzhizhu.android.ui.AddFriendActivity;
import com.zendarix.yewuzhizhu.android.ui.CallPhoneActivity;
import com.zendarix.yewuzhizhu.android.ui.RecordListActivity;
import com.zendarix.yewuzhizhu.android.ui.main.MainActivity;
import com.zendarix.yewuzhizhu.android.ui.merchant.MerchantInfoActivity;
import com.zendarix.yewuzhizhu.android.ui.merchant.MerchantInfoFollowListActivity;
import com.zendarix.yewuzhizhu.android.ui.merchant.MerchantListActivity;
import com.zendarix.yewuzhizhu.android.ui.merchant.MerchantListFollowActivity;
import com.zendarix.yewuzhizhu.android.ui.merchant.MerchantListKeyActivity;
import com.zendarix.yewuzhizhu.android.ui.salesman.SalesmanInfoActivity;
import com.zendarix.yewuzhizhu.android.ui.salesman.SalesmanListActivity;
import com.zendarix.yewuzhizhu.android.ui.salesman.SalesmanListKeyActivity;
import com.zendarix.yewuzhizhu.android.ui.salesman.SalesmanListTagActivity;

import host.Start;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** Salesmen and merchants: their lists, cards, the card's actions, followed merchants and the browsing history. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "h2400dp")
public class PeopleTest
{
	/** The view showing text on the activity's window, or null. */
	static View find(Activity activity, String text)
	{
		return find(activity, text, true);
	}

	/** The view showing text (or, not exact, containing it) on the activity's window, or null. */
	static View find(Activity activity, String text, boolean exact)
	{
		View root = activity.getWindow().getDecorView();
		// Measuring and laying out the decor view at its current size first makes lists that add
		// rows on layout create them before the search.
		root.measure(View.MeasureSpec.makeMeasureSpec(root.getWidth(), View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(root.getHeight(), View.MeasureSpec.EXACTLY));
		root.layout(0, 0, root.getWidth(), root.getHeight());
		ArrayList<View> views = new ArrayList<View>();
		// FIND_VIEWS_WITH_TEXT matches any view whose text contains the string, ignoring case. The
		// exact flag then requires the whole text to be equal; each match is cast to TextView.
		root.findViewsWithText(views, text, View.FIND_VIEWS_WITH_TEXT);
		for (View view : views)
		{
			if ((!exact || ((TextView) view).getText().toString().equals(text)) && view.isShown())
			{
				return view;
			}
		}
		return null;
	}

	/** The view showing text, waiting up to 4 s for it to appear (replies come late on a cold start). */
	static View shown(Activity activity, String text) throws Exception
	{
		View view = find(activity, text);
		// Polls up to 40 times with 100 ms settles.
		for (int i = 0; i < 40 && view == null; i++)
		{
			Start.settle(100);
			view = find(activity, text);
		}
		return view;
	}

	/** Taps the view showing text (or the nearest parent that takes the tap). */
	static void tap(Activity activity, String text) throws Exception
	{
		View view = shown(activity, text);
		while (!view.hasOnClickListeners())
		{
			view = (View) view.getParent();
		}
		view.performClick();
		// Settles after every tap, so a screen the tap starts has its intent recorded and replies
		// applied.
		Start.settle(800);
	}

	static Intent next()
	{
		return Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	static <T extends Activity> T open(Class<T> type, Intent intent) throws Exception
	{
		T activity = Robolectric.buildActivity(type, intent).setup().get();
		Start.settle(1500);
		return activity;
	}

	/** Logged in as 张伟; the app started (it keeps the industries the filters offer). */
	private static MainActivity start() throws Exception
	{
		LoginTest.login("13800138000", "123456");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Start.settle(2500);
		// Drops one intent started during startup, so the next call returns one started by the
		// test.
		next();
		return main;
	}

	@Test
	public void salesmenAreFilteredAndFoundByKeyAndTag() throws Exception
	{
		MainActivity main = start();
		tap(main, "找业务员");
		Intent intent = next();
		assertEquals(SalesmanListActivity.class.getName(), intent.getComponent().getClassName());
		SalesmanListActivity list = open(SalesmanListActivity.class, intent);
		assertTrue(shown(list, "王强") != null);

		long mark = AppTestRunner.logMark();
		list.findViewById(R.id.ll_industry).performClick();
		tap(list, "金融保险");
		Start.settle(1000);
		list.findViewById(R.id.ll_filtrate).performClick();
		tap(list, "距离优先");
		Start.settle(1000);
		String log = AppTestRunner.logSince(mark);
		// The filter request is sent both after the industry is picked and after the sort is
		// picked, with the same cid each time.
		assertTrue(log, log.contains("/Member/getMemberList {cid=5, filter=默认筛选,"));
		assertTrue(log, log.contains("/Member/getMemberList {cid=5, filter=距离优先,"));
		// The industry row's first child shows the chosen industry.
		assertEquals("金融保险", ((TextView) ((ViewGroup) list.findViewById(R.id.ll_industry)).getChildAt(0)).getText().toString());

		tap(list, "李娜");
		intent = next();
		assertEquals(SalesmanInfoActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("1002", intent.getStringExtra("Id"));

		mark = AppTestRunner.logMark();
		SalesmanListKeyActivity byKey = open(SalesmanListKeyActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), SalesmanListKeyActivity.class).putExtra("Key", "装修"));
		assertEquals("与 \"装修\" 有关的信息", ((TextView) byKey.findViewById(R.id.textv_key)).getText().toString());
		log = AppTestRunner.logSince(mark);
		// tags= followed by a comma or a closing brace proves the tag is empty in a key search.
		assertTrue(log, log.matches("(?s).*/Member/getMemberList \\{[^\\n]*keys=装修, tags=[,}].*"));

		// A tag on a salesman's card lists the salesmen with that tag.
		SalesmanInfoActivity card = open(SalesmanInfoActivity.class, intent);
		// The data tab holds the tags that are tapped next.
		card.findViewById(R.id.textv_data).performClick();
		Start.settle(500);
		tap(card, "写字楼客户");
		intent = next();
		assertEquals(SalesmanListTagActivity.class.getName(), intent.getComponent().getClassName());
		mark = AppTestRunner.logMark();
		SalesmanListTagActivity byTag = open(SalesmanListTagActivity.class, intent);
		assertEquals("与 \"写字楼客户\" 擅长领域及资源有关的信息", ((TextView) byTag.findViewById(R.id.textv_key)).getText().toString());
		log = AppTestRunner.logSince(mark);
		assertTrue(log, log.matches("(?s).*/Member/getMemberList \\{[^\\n]*keys=, tags=写字楼客户[,}].*"));
	}

	@Test
	public void salesmanCardActions() throws Exception
	{
		start();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SalesmanInfoActivity.class).putExtra("Id", "1002");
		SalesmanInfoActivity card = open(SalesmanInfoActivity.class, intent);
		assertEquals("李娜", ((TextView) card.findViewById(R.id.textv_top_title)).getText().toString());

		// Like the first talk on the card.
		long mark = AppTestRunner.logMark();
		View talk = shown(card, "本周新接了两家写字楼装修客户，欢迎合作。");
		// Climbs from the talk's text to its ll_item. The like button is then looked for under
		// that item's parent.
		while (talk.getId() != R.id.ll_item)
		{
			talk = (View) talk.getParent();
		}
		((View) talk.getParent()).findViewById(R.id.imgv_up).performClick();
		Start.settle(1000);
		String log = AppTestRunner.logSince(mark);
		assertTrue(log, log.contains("/Talk/praiseTalkInfo {id=2001,"));
		// The counts shown update after the like.
		assertTrue(find(card, "3评论  4赞") != null);

		// Chat.
		mark = AppTestRunner.logMark();
		card.findViewById(R.id.textv_conversation).performClick();
		Start.settle(1000);
		assertTrue(AppTestRunner.logSince(mark).contains("/Member/chatInfoCount {id=1002,"));
		intent = next();
		// The chat intent carries a data URI holding the target id and the URL-encoded title.
		assertEquals("rong://com.zendarix.yewuzhizhu.android/conversation/private?targetId=1002&title=%E6%9D%8E%E5%A8%9C",
				intent.getDataString());

		// The free call, then its end.
		mark = AppTestRunner.logMark();
		card.findViewById(R.id.textv_call).performClick();
		Start.settle(1500);
		assertTrue(AppTestRunner.logSince(mark).contains("/Member/callPhone {uid=1002,"));
		intent = next();
		assertEquals(CallPhoneActivity.class.getName(), intent.getComponent().getClassName());
		CallPhoneActivity call = open(CallPhoneActivity.class, intent);
		// The call screen shows the reply's message in its hint.
		assertEquals("操作成功", ((TextView) call.findViewById(R.id.textv_hint)).getText().toString());
		mark = AppTestRunner.logMark();
		call.findViewById(R.id.textv_end).performClick();
		Start.settle(1000);
		assertTrue(AppTestRunner.logSince(mark).contains("/Member/cancelPhone {"));
		assertTrue(call.isFinishing());

		// Add as a friend with a note.
		card.findViewById(R.id.textv_add_friend).performClick();
		intent = next();
		assertEquals("1002", intent.getStringExtra("Id"));
		AddFriendActivity add = open(AddFriendActivity.class, intent);
		((EditText) add.findViewById(R.id.et)).setText("你好，想和你合作装修业务");
		mark = AppTestRunner.logMark();
		add.getTopSubmitView("发送").performClick();
		Start.settle(1000);
		log = AppTestRunner.logSince(mark);
		assertTrue(log, log.contains("/Member/addFriend {id=1002, explain=你好，想和你合作装修业务,"));
		// The toast is the add_friend_01 string, and the add screen closes.
		assertEquals(add.getString(R.string.add_friend_01), ((TextView) ShadowToast.getLatestToast().getView()).getText().toString());
		assertTrue(add.isFinishing());

		// Blacklist from the menu closes the card.
		mark = AppTestRunner.logMark();
		card.getTopMoreView().performClick();
		// Opens the menu from the top more button and then chooses the blacklist entry.
		card.findViewById(R.id.ll_add_blacklist).performClick();
		tap(card, "添加");
		Start.settle(1000);
		assertTrue(AppTestRunner.logSince(mark).contains("/Member/addBlacklist {mid=1002,"));
		assertTrue(card.isFinishing());
	}

	@Test
	public void merchantsListedFoundFollowedAndTheirCardTabs() throws Exception
	{
		MainActivity main = start();
		tap(main, "商家信息");
		Intent intent = next();
		assertEquals(MerchantListActivity.class.getName(), intent.getComponent().getClassName());
		MerchantListActivity list = open(MerchantListActivity.class, intent);
		tap(list, "上海华辰贸易有限公司");
		intent = next();
		assertEquals(MerchantInfoActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("1001", intent.getStringExtra("Id"));

		long mark = AppTestRunner.logMark();
		MerchantListKeyActivity byKey = open(MerchantListKeyActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), MerchantListKeyActivity.class).putExtra("Key", "贸易"));
		assertEquals("与 \"贸易\" 有关的信息", ((TextView) byKey.findViewById(R.id.textv_key)).getText().toString());
		String log = AppTestRunner.logSince(mark);
		assertTrue(log, log.matches("(?s).*/Member/compList \\{[^\\n]*keys=贸易[,}].*"));

		// Followed merchants: a long press on one, confirmed, unfollows it.
		MerchantListFollowActivity followed = open(MerchantListFollowActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), MerchantListFollowActivity.class));
		assertEquals("关注的商家", ((TextView) followed.findViewById(R.id.textv_top_title)).getText().toString());
		View row = shown(followed, "杭州云启科技有限公司");
		// Climbs to the nearest long-clickable ancestor, which is the row itself.
		while (!row.isLongClickable())
		{
			row = (View) row.getParent();
		}
		row.performLongClick();
		mark = AppTestRunner.logMark();
		tap(followed, "确定");
		Start.settle(1000);
		log = AppTestRunner.logSince(mark);
		assertTrue(log, log.contains("/Member/unfollow {id=1002,"));

		// The merchant's card: its businesses tab, its details tab, its followers.
		MerchantInfoActivity card = open(MerchantInfoActivity.class, intent);
		mark = AppTestRunner.logMark();
		card.findViewById(R.id.textv_business).performClick();
		Start.settle(1000);
		log = AppTestRunner.logSince(mark);
		// The businesses tab asks for type=2, page 1 of the merchant's details.
		assertTrue(log, log.contains("/Member/compInfoDetail {id=1001, type=2, p=1,"));
		assertTrue(shown(card, "商铺保洁长期合作") != null);
		card.findViewById(R.id.textv_data).performClick();
		Start.settle(500);
		// The details line holds more than the phone, so a containing match is used.
		assertTrue(find(card, "联系方式：13800138001", false) != null);
		card.findViewById(R.id.ll_follow).performClick();
		intent = next();
		assertEquals(MerchantInfoFollowListActivity.class.getName(), intent.getComponent().getClassName());
		mark = AppTestRunner.logMark();
		MerchantInfoFollowListActivity followers = open(MerchantInfoFollowListActivity.class, intent);
		log = AppTestRunner.logSince(mark);
		assertTrue(log, log.contains("/Member/compFollow {id=1001,"));
		tap(followers, "王强");
		// Tapping a follower starts that person's card with their id.
		assertEquals("1003", next().getStringExtra("Id"));
	}

	@Test
	public void visitedCardAndBusinessAreInTheBrowsingHistory() throws Exception
	{
		MainActivity main = start();
		open(SalesmanInfoActivity.class, new Intent(RuntimeEnvironment.getApplication(), SalesmanInfoActivity.class).putExtra("Id", "1002"));
		MerchantInfoActivity merchant = open(MerchantInfoActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), MerchantInfoActivity.class).putExtra("Id", "1001"));
		merchant.findViewById(R.id.textv_business).performClick();
		Start.settle(1000);
		tap(merchant, "写字楼装修客户推荐");
		// Opening the business from the merchant's card records it in the history.
		assertEquals("3001", next().getStringExtra("Id"));

		((View) main.findViewById(R.id.textv_me).getParent()).performClick();
		Start.settle(1000);
		tap(main, "浏览记录");
		Intent intent = next();
		assertEquals(RecordListActivity.class.getName(), intent.getComponent().getClassName());
		RecordListActivity record = open(RecordListActivity.class, intent);
		assertTrue(shown(record, "写字楼装修客户推荐") != null);
		record.findViewById(R.id.textv_salesman).performClick();
		Start.settle(500);
		assertTrue(shown(record, "李娜") != null);
		// The history's empty placeholder must not be shown.
		assertTrue(find(record, "暂无数据") == null);
	}
}
