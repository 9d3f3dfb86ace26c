/*
 * Browses the business list, its keyword and tag variants, and a business's detail and apply
 * screens. Each test checks the backend request and the screen each tap starts. open runs the main
 * screen first, and screen then builds the target, settles 1.5 s and drains the started-activity
 * queue, so nextStarted later sees only the test's own starts. Rows are found by text and climbed
 * to the view tagged with the list's row holder. Filter and text lookups reuse
 * ReleaseBusinessTest's helpers, and several helpers here are used by other tests.
 */
package com.zendarix.yewuzhizhu.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.zendarix.yewuzhizhu.android.config.UserInfo;
import com.zendarix.yewuzhizhu.android.ui.business.BusinessApplyActivity;
import com.zendarix.yewuzhizhu.android.ui.business.BusinessInfoActivity;
import com.zendarix.yewuzhizhu.android.ui.business.BusinessListActivity;
import com.zendarix.yewuzhizhu.android.ui.business.BusinessListFragment;
import com.zendarix.yewuzhizhu.android.ui.business.BusinessListKeyActivity;
import com.zendarix.yewuzhizhu.android.ui.business.BusinessListTagActivity;
import com.zendarix.yewuzhizhu.android.ui.login.LoginActivity;
import com.zendarix.yewuzhizhu.android.ui.main.MainActivity;
import com.zendarix.yewuzhizhu.android.ui.merchant.MerchantInfoActivity;

import host.Start;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;

/** Browsing businesses: the list's filters, keyword and tag lists, a business's page and applying to take it. */
@RunWith(AppTestRunner.class)
// A tall screen lays out every row of the lists and of the business's page.
@Config(qualifiers = "h2000dp")
public class BusinessBrowseTest
{
	/** Starts the app (it keeps the industries and types the filters offer), then opens the screen with the intent. */
	static <T extends Activity> T open(Class<T> screen, Intent intent) throws Exception
	{
		ShadowChoreographer.setPaused(true);
		Robolectric.buildActivity(MainActivity.class).setup();
		// The 2.5 s settle lets the main screen's startup requests and replies finish.
		Start.settle(2500);
		return screen(screen, intent);
	}

	/** Opens the screen with the intent and lets it load. */
	static <T extends Activity> T screen(Class<T> screen, Intent intent) throws Exception
	{
		ShadowChoreographer.setPaused(true);
		T activity = Robolectric.buildActivity(screen, intent).setup().get();
		Start.settle(1500);
		// Drops starts made while loading, so a later nextStarted returns only what the test's own
		// taps start.
		nextStarted();
		return activity;
	}

	static Intent intent(Class<?> screen)
	{
		// A plain explicit intent; callers add extras such as Id, Key, Tag and Position.
		return new Intent(RuntimeEnvironment.getApplication(), screen);
	}

	/** The screen started last since the previous call (earlier ones are dropped). */
	static Intent nextStarted()
	{
		Intent last = null;
		for (Intent next; (next = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null;)
		{
			last = next;
		}
		// A null result means nothing was started, and callers then fail on getComponent.
		return last;
	}

	/** The views of the list row showing text (waiting up to 3 s for the list to load). */
	static BusinessListFragment.ItemBusiness row(Activity activity, String text) throws Exception
	{
		View view;
		// Polls in 100 ms steps, up to 30 times; if the text never shows, view stays null and the
		// climb below throws.
		for (int i = 0; (view = ReleaseBusinessTest.find(activity.getWindow().getDecorView(), text)) == null && i < 30; i++)
		{
			Start.settle(100);
		}
		// The tagged ancestor holds the row's named child views, such as its state text and
		// clickable item.
		while (!(view.getTag() instanceof BusinessListFragment.ItemBusiness))
		{
			view = (View) view.getParent();
		}
		return (BusinessListFragment.ItemBusiness) view.getTag();
	}

	/** The dialog or menu the screen shows on top. */
	static View top(Activity activity)
	{
		ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
		return content.getChildAt(content.getChildCount() - 1);
	}

	/** The bottom bar of a business's page (its rows have call buttons of their own). */
	private static ViewGroup bar(BusinessInfoActivity activity)
	{
		// Takes the last child of the scroll view's parent as the bar, so its call button is
		// reached without meeting a row's button first.
		ViewGroup page = (ViewGroup) activity.findViewById(R.id.srv).getParent();
		return (ViewGroup) page.getChildAt(page.getChildCount() - 1);
	}

	static String toast()
	{
		return ((TextView) ShadowToast.getLatestToast().getView()).getText().toString();
	}

	@Test
	public void filtersReloadTheListAndARowOpensTheBusiness() throws Exception
	{
		// Deleting the saved user makes the list load as a guest.
		UserInfo.delete();
		BusinessListActivity activity = open(BusinessListActivity.class, intent(BusinessListActivity.class));

		long mark = AppTestRunner.logMark();
		// Each pick changes one filter, and every later request must still carry the earlier
		// choices: 建材装饰 gives cid=2, 客户推荐 gives type=2, then the sort filter changes.
		ReleaseBusinessTest.pick(activity, activity.findViewById(R.id.ll_industry), "建材装饰");
		Start.settle(1000);
		String log = AppTestRunner.logSince(mark);
		// The first request shows the defaults for the other filters: filter 最新发布, type 0,
		// infotype 1 and empty area fields.
		assertTrue(log, log.matches("(?s).*/Infosnew/businessList \\{[^\\n]*cid=2, filter=最新发布, type=0, infotype=1, sheng=, region=, area=,.*"));

		mark = AppTestRunner.logMark();
		ReleaseBusinessTest.pick(activity, activity.findViewById(R.id.ll_business_type), "客户推荐");
		Start.settle(1000);
		log = AppTestRunner.logSince(mark);
		assertTrue(log, log.matches("(?s).*/Infosnew/businessList \\{[^\\n]*cid=2, filter=最新发布, type=2,.*"));

		mark = AppTestRunner.logMark();
		ReleaseBusinessTest.pick(activity, activity.findViewById(R.id.ll_filtrate), "佣金高");
		Start.settle(1000);
		log = AppTestRunner.logSince(mark);
		assertTrue(log, log.matches("(?s).*/Infosnew/businessList \\{[^\\n]*cid=2, filter=佣金高, type=2,.*"));

		mark = AppTestRunner.logMark();
		// The area needs three picks, province from the bar and then city and district from the
		// menu shown on top, before one request carries all three.
		ReleaseBusinessTest.pick(activity, activity.findViewById(R.id.ll_area), "河北");
		Start.settle(300);
		ReleaseBusinessTest.find(top(activity), "石家庄").performClick();
		Start.settle(300);
		ReleaseBusinessTest.find(top(activity), "长安").performClick();
		Start.settle(1000);
		log = AppTestRunner.logSince(mark);
		assertTrue(log, log.matches("(?s).*/Infosnew/businessList \\{[^\\n]*cid=2, filter=佣金高, type=2, infotype=1, sheng=河北, region=石家庄, area=长安,.*"));

		// Each filter bar's first child label shows its last choice, and the area bar shows the
		// district.
		assertEquals("建材装饰", ((TextView) ((ViewGroup) activity.findViewById(R.id.ll_industry)).getChildAt(0)).getText().toString());
		assertEquals("客户推荐", ((TextView) ((ViewGroup) activity.findViewById(R.id.ll_business_type)).getChildAt(0)).getText().toString());
		assertEquals("佣金高", ((TextView) ((ViewGroup) activity.findViewById(R.id.ll_filtrate)).getChildAt(0)).getText().toString());
		assertEquals("长安", ((TextView) ((ViewGroup) activity.findViewById(R.id.ll_area)).getChildAt(0)).getText().toString());

		BusinessListFragment.ItemBusiness row = row(activity, "李娜");
		assertEquals("还剩12单", row.textv_state.getText().toString());
		// Tapping the row starts the detail screen with the business id in the Id extra.
		row.ll_item.performClick();
		Intent next = nextStarted();
		assertEquals(BusinessInfoActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("1002", next.getStringExtra("Id"));
	}

	@Test
	public void smartSortWithoutLoginOpensLoginInstead() throws Exception
	{
		UserInfo.delete();
		BusinessListActivity activity = open(BusinessListActivity.class, intent(BusinessListActivity.class));

		long mark = AppTestRunner.logMark();
		// Picking smart sort as a guest sends no list request, starts login, and leaves the label
		// on the default sort.
		ReleaseBusinessTest.pick(activity, activity.findViewById(R.id.ll_filtrate), "智能筛选");
		Start.settle(1000);

		assertFalse(AppTestRunner.logSince(mark).contains("/Infosnew/businessList"));
		assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
		assertEquals("最新发布", ((TextView) ((ViewGroup) activity.findViewById(R.id.ll_filtrate)).getChildAt(0)).getText().toString());
	}

	@Test
	public void keywordAndTagListsAskForTheirWord() throws Exception
	{
		// The mark comes before open because the keyword list requests as it loads.
		long mark = AppTestRunner.logMark();
		Activity activity = open(BusinessListKeyActivity.class,
				intent(BusinessListKeyActivity.class).putExtra("Key", "装修").putExtra("Position", 0));
		String log = AppTestRunner.logSince(mark);
		// The keyword screen, opened with Position 0, asks with infotype=1, the key set and tags
		// empty; the tag screen below, with Position 1, asks with infotype=2 and the reverse.
		assertTrue(log, log.matches("(?s).*/Infosnew/businessList \\{[^\\n]*infotype=1, [^\\n]*keys=装修, tags=[,}].*"));
		assertEquals("与 \"装修\" 有关的信息", ((TextView) activity.findViewById(R.id.textv_key)).getText().toString());
		assertNotNull(row(activity, "王强"));

		mark = AppTestRunner.logMark();
		// screen rather than open, since the main screen already ran earlier in this test.
		activity = screen(BusinessListTagActivity.class,
				intent(BusinessListTagActivity.class).putExtra("Tag", "诚信经营").putExtra("Position", 1));
		log = AppTestRunner.logSince(mark);
		assertTrue(log, log.matches("(?s).*/Infosnew/businessList \\{[^\\n]*infotype=2, [^\\n]*keys=, tags=诚信经营[,}].*"));
		assertEquals("与 \"诚信经营\" 亮点有关的信息", ((TextView) activity.findViewById(R.id.textv_key)).getText().toString());
		assertNotNull(row(activity, "王强"));
	}

	@Test
	public void businessPageShowsParticipantsDialsAndOpensTheMerchant() throws Exception
	{
		LoginTest.login("13800138000", "123456");
		long mark = AppTestRunner.logMark();
		BusinessInfoActivity activity = screen(BusinessInfoActivity.class, intent(BusinessInfoActivity.class).putExtra("Id", "1001"));
		String log = AppTestRunner.logSince(mark);
		// The detail is requested for page 1, and its participants fill the list checked below.
		assertTrue(log, log.contains("/Infosnew/getInfoDetail {id=1001, p=1"));

		assertEquals("参与的业务员(3)", ((TextView) activity.findViewById(R.id.textv_join_count)).getText().toString());
		ArrayList<String> names = new ArrayList<String>();
		ViewGroup rows = (ViewGroup) activity.findViewById(R.id.rv);
		for (int i = 0; i < rows.getChildCount(); i++)
		{
			// Only rows with a desc view count as participant rows; other rows in the same list
			// are skipped.
			if (rows.getChildAt(i).findViewById(R.id.textv_desc) != null)
			{
				names.add(((TextView) rows.getChildAt(i).findViewById(R.id.textv_name)).getText().toString());
			}
		}
		assertEquals(Arrays.asList("张伟", "李娜", "王强"), names);

		// The bar's call button dials the business's contact number.
		bar(activity).findViewById(R.id.textv_call).performClick();
		Intent dial = nextStarted();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:13800138001", dial.getDataString());

		// The company row opens the merchant page, passing the merchant id in Id.
		activity.findViewById(R.id.rl_company).performClick();
		Intent merchant = nextStarted();
		assertEquals(MerchantInfoActivity.class.getName(), merchant.getComponent().getClassName());
		assertEquals("1001", merchant.getStringExtra("Id"));
	}

	@Test
	public void applyNeedsTheAgreementAndSendsTheText() throws Exception
	{
		LoginTest.login("13800138000", "123456");
		BusinessInfoActivity info = screen(BusinessInfoActivity.class, intent(BusinessInfoActivity.class).putExtra("Id", "1001"));
		View apply = bar(info).findViewById(R.id.textv_apply);
		assertEquals(View.VISIBLE, apply.getVisibility());
		// Apply starts the apply screen, which is then built from that started intent.
		apply.performClick();
		Start.settle(1000);
		Intent next = nextStarted();
		assertEquals(BusinessApplyActivity.class.getName(), next.getComponent().getClassName());
		BusinessApplyActivity activity = Robolectric.buildActivity(BusinessApplyActivity.class, next).setup().get();
		((EditText) activity.findViewById(R.id.et)).setText("做过三年建材销售，有现成客户");

		long mark = AppTestRunner.logMark();
		// The first tap turns the agreement off, so submit is refused with the agreement toast and
		// no request; the second tap below turns it back on.
		activity.findViewById(R.id.ll_agree_contract).performClick();
		activity.findViewById(R.id.textv_submit).performClick();
		Start.settle(1000);
		assertFalse(AppTestRunner.logSince(mark).contains("/Infosnew/addinfoBid"));
		assertEquals(activity.getString(R.string.agree_ht), toast());
		assertFalse(activity.isFinishing());

		activity.findViewById(R.id.ll_agree_contract).performClick();
		activity.findViewById(R.id.textv_submit).performClick();
		Start.settle(1500);
		String log = AppTestRunner.logSince(mark);
		// agree=1 shows the agreement was on when the application was sent.
		assertTrue(log, log.contains("/Infosnew/addinfoBid {id=1001, content=做过三年建材销售，有现成客户, agree=1,"));
		assertTrue(activity.isFinishing());
		assertEquals(200, Shadows.shadowOf(activity).getResultCode());
	}
}
