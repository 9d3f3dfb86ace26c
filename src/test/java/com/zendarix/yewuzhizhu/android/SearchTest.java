/*
 * Tests the search reached from the home tab's search row. The SearchActivity intent that
 * MainActivity started is used to build the screen, and words are typed into its top field. The
 * test checks the tips request, the category list with its counts, the intents each category
 * opens, and the history shown after clearing. The second test checks that the same words typed
 * again after a clear are requested again.
 */
package com.zendarix.yewuzhizhu.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.zendarix.yewuzhizhu.android.config.SearchRecordInfo;
import com.zendarix.yewuzhizhu.android.ui.SearchActivity;
import com.zendarix.yewuzhizhu.android.ui.business.BusinessListKeyActivity;
import com.zendarix.yewuzhizhu.android.ui.group.GroupSearchActivity;
import com.zendarix.yewuzhizhu.android.ui.main.MainActivity;

import host.Start;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

/** The search from the home tab: typed words ask for tips, each category opens its list, and the words are kept. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class SearchTest
{
	@Test
	public void typedWordsListCategoriesThatOpenTheirListsAndAreKept() throws Exception
	{
		// History starts empty, so the last assertion can expect exactly one kept entry.
		SearchRecordInfo.clear();
		MainActivity main = TabsTest.start();
		main.findViewById(R.id.rl_search).performClick();
		// nextStarted consumes the intent MainActivity started for the search, so the screen is
		// built with the extras its caller gave.
		SearchActivity search = Robolectric.buildActivity(SearchActivity.class, StartTest.nextStarted(SearchActivity.class)).setup().get();

		// Blank words ask nothing.
		long mark = AppTestRunner.logMark();
		// Three spaces count as blank.
		search.getTopSearchEditText().setText("   ");
		Start.settle(1000);
		assertFalse(AppTestRunner.logSince(mark).contains("/Public/getTipsKeyword"));

		mark = AppTestRunner.logMark();
		search.getTopSearchEditText().setText("装修");
		Start.settle(1500);
		String log = AppTestRunner.logSince(mark);
		assertTrue(log, log.contains("/Public/getTipsKeyword {keys=装修,"));
		// Business first (the search's default order); a category counted 0 is left out.
		String shown = TabsTest.texts(search.findViewById(R.id.ll_search_list));
		// Each category's title is followed by its count. Eight categories appear, in the order
		// shown here.
		assertEquals("与个人业务相关的信息\n12条\n与个人业务亮点相关的信息\n6条\n与团队业务相关的信息\n7条\n与团队相关的信息\n2条\n"
				+ "与团队亮点相关的信息\n4条\n与业务员相关的信息\n3条\n与业务员擅长领域及资源相关的信息\n8条\n与商家相关的信息\n5条\n", shown);

		// The team business row opens the business list with the words as Key and Position 1.
		ReleaseBusinessTest.find(search.findViewById(R.id.ll_search_list), "与团队业务相关的信息").performClick();
		Intent list = StartTest.nextStarted(BusinessListKeyActivity.class);
		assertEquals("装修", list.getStringExtra("Key"));
		assertEquals(1, list.getIntExtra("Position", -1));
		ReleaseBusinessTest.find(search.findViewById(R.id.ll_search_list), "与团队亮点相关的信息").performClick();
		Intent groups = StartTest.nextStarted(GroupSearchActivity.class);
		// The team highlights row instead opens the group search, with an empty Key and the words
		// passed as Tag.
		assertEquals("", groups.getStringExtra("Key"));
		assertEquals("装修", groups.getStringExtra("Tag"));

		// Cleared, the search shows its history.
		search.getTopSearchClearView().performClick();
		Start.settle(500);
		// After clearing, the history shows the words just searched once, followed by the row that
		// clears the history.
		assertEquals("装修\n清除搜索记录\n", TabsTest.texts(search.findViewById(R.id.ll_search_record)));
	}

	@Test
	public void theSameWordsTypedAgainAfterClearingAreSearchedAgain() throws Exception
	{
		SearchRecordInfo.clear();
		MainActivity main = TabsTest.start();
		main.findViewById(R.id.rl_search).performClick();
		SearchActivity search = Robolectric.buildActivity(SearchActivity.class, StartTest.nextStarted(SearchActivity.class)).setup().get();
		search.getTopSearchEditText().setText("装修");
		// Waits for the result list to appear instead of settling for a fixed time.
		TeamTest.until(() -> search.findViewById(R.id.sv_search_list).getVisibility() == View.VISIBLE);
		search.getTopSearchClearView().performClick();
		Start.settle(500);
		// Clearing hides the result list, which is left INVISIBLE rather than GONE.
		assertEquals(View.INVISIBLE, search.findViewById(R.id.sv_search_list).getVisibility());

		long mark = AppTestRunner.logMark();
		// The same words as before must still cause a new tips request; the mark taken just before
		// isolates it.
		search.getTopSearchEditText().setText("装修");
		TeamTest.until(() -> search.findViewById(R.id.sv_search_list).getVisibility() == View.VISIBLE);
		String log = AppTestRunner.logSince(mark);
		assertTrue(log, log.contains("/Public/getTipsKeyword {keys=装修,"));
		assertEquals(View.VISIBLE, search.findViewById(R.id.sv_search_list).getVisibility());
	}
}
