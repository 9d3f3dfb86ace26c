/*
 * Tests the member's own business lists: editing and managing the merchant's released businesses,
 * and removing favourites. Each test logs in through LoginTest, opens the list through
 * BusinessBrowseTest, taps a row's buttons, and checks the requests logged since
 * AppTestRunner.logMark together with toasts and dialog text. Patterns with (?s) let .* cross log
 * lines, so two requests must appear in the stated order. Deletes always go through a confirm
 * dialog that is found with BusinessBrowseTest.top.
 */
package com.zendarix.yewuzhizhu.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.zendarix.yewuzhizhu.android.ui.business.BusinessListFavoriteActivity;
import com.zendarix.yewuzhizhu.android.ui.business.BusinessListFragment;
import com.zendarix.yewuzhizhu.android.ui.business.BusinessListReleaseActivity;
import com.zendarix.yewuzhizhu.android.ui.business.ReleaseBusinessActivity;

import host.Start;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

/** The member's own businesses: editing and managing the merchant's released ones, and the favourites list. */
@RunWith(AppTestRunner.class)
// A tall screen lays out every row of the lists and of the business's page.
@Config(qualifiers = "h2000dp")
public class MyBusinessTest
{
	/** The merchant's 我发布的业务 list (opened from 我的业务 with no extras). */
	private static BusinessListReleaseActivity openReleased() throws Exception
	{
		// The list reads the logged-in member, so the merchant account is logged in before the
		// screen is opened.
		LoginTest.login("13900139000", "123456");
		return BusinessBrowseTest.open(BusinessListReleaseActivity.class, BusinessBrowseTest.intent(BusinessListReleaseActivity.class));
	}

	private static String text(TextView view)
	{
		return view.getText().toString();
	}

	@Test
	public void editingMyBusinessIsPrefilledAndSendsTheChanges() throws Exception
	{
		BusinessListReleaseActivity list = openReleased();
		// The row is located by its title text.
		BusinessListFragment.ItemBusiness row = BusinessBrowseTest.row(list, "写字楼装修客户推荐");
		assertEquals("审核未通过", text(row.textv_state));
		long mark = AppTestRunner.logMark();
		row.textv_edit.performClick();
		Start.settle(1000);
		Intent next = BusinessBrowseTest.nextStarted();
		assertEquals(ReleaseBusinessActivity.class.getName(), next.getComponent().getClassName());
		ReleaseBusinessActivity activity = BusinessBrowseTest.screen(ReleaseBusinessActivity.class, next);
		String log = AppTestRunner.logSince(mark);
		// The edit tap first asks checkIsEdit and then loads the business with viewMyInfo, both
		// for id 1004 and in that order.
		assertTrue(log, log.matches("(?s).*/Infosnew/checkIsEdit \\{id=1004,.*/Infosnew/viewMyInfo \\{id=1004,.*"));

		EditText name = (EditText) activity.findViewById(R.id.et_name);
		EditText money = (EditText) activity.findViewById(R.id.et_money);
		assertEquals("写字楼装修客户推荐", text(name));
		assertEquals("建材装饰", text((TextView) activity.findViewById(R.id.textv_industry_name)));
		assertEquals("项目合作", text((TextView) activity.findViewById(R.id.textv_business_name)));
		assertEquals("1200", text(money));
		assertEquals("30", text((TextView) activity.findViewById(R.id.et_max_time)));
		assertEquals("3", text((TextView) activity.findViewById(R.id.et_business_num)));

		// An emptied title is refused.
		name.setText("");
		mark = AppTestRunner.logMark();
		activity.getTopSubmitView("发布").performClick();
		Start.settle(1000);
		// Validation stops before editMyInfo is sent, and the refusal shows as a toast.
		assertFalse(AppTestRunner.logSince(mark).contains("/Infosnew/editMyInfo"));
		assertEquals("请输入业务名称", BusinessBrowseTest.toast());

		// The mark taken before the refused attempt is kept, so the next log read covers both
		// taps; the refused tap added no editMyInfo line.
		name.setText("商场装修客户推荐");
		money.setText("1500");
		activity.getTopSubmitView("发布").performClick();
		Start.settle(2000);
		log = AppTestRunner.logSince(mark);
		// The sent edit keeps the prefilled images, type ids, time and count, and changes only the
		// title and money typed in.
		assertTrue(log, log.matches("(?s).*/Infosnew/editMyInfo \\{id=1004, img=Publish/pro_img_more_1.png,Publish/pro_img_more_2.png,Publish/pro_img_more_3.png, "
				+ "title=商场装修客户推荐, typeid=1, hyid=2, money=1500, time=30, type=1, count=3,.*"));
		// A successful edit closes the form.
		assertTrue(activity.isFinishing());
	}

	@Test
	public void myReleasedBusinessIsRefreshedAndDeleted() throws Exception
	{
		BusinessListReleaseActivity list = openReleased();
		BusinessListFragment.ItemBusiness row = BusinessBrowseTest.row(list, "李娜");

		long mark = AppTestRunner.logMark();
		row.textv_refresh.performClick();
		Start.settle(1000);
		String log = AppTestRunner.logSince(mark);
		// Refresh sends the row's business id.
		assertTrue(log, log.contains("/Infosnew/freshMyInfo {id=1002,"));
		assertEquals("操作成功", BusinessBrowseTest.toast());

		mark = AppTestRunner.logMark();
		row.textv_delete.performClick();
		Start.settle(300);
		assertEquals(list.getString(R.string.business_list_01),
				text((TextView) BusinessBrowseTest.top(list).findViewById(R.id.textv_dialog_content)));
		// The delete tap only opens the confirm dialog; nothing is sent until it is confirmed.
		assertFalse(AppTestRunner.logSince(mark).contains("/Infosnew/delMyInfo"));
		BusinessBrowseTest.top(list).findViewById(R.id.textv_dialog_submit_right).performClick();
		Start.settle(1500);
		log = AppTestRunner.logSince(mark);
		// After the delete, the list reloads through myInfoList.
		assertTrue(log, log.matches("(?s).*/Infosnew/delMyInfo \\{id=1002,.*/Infosnew/myInfoList \\{.*"));
	}

	@Test
	public void favouriteIsRemovedInEditModeThenAllAreCleared() throws Exception
	{
		// The favourites belong to the other account, so that one is logged in here.
		LoginTest.login("13800138000", "123456");
		BusinessListFavoriteActivity list = BusinessBrowseTest.open(BusinessListFavoriteActivity.class,
				BusinessBrowseTest.intent(BusinessListFavoriteActivity.class));
		TextView edit = (TextView) list.findViewById(R.id.textv_top_submit);
		TextView delete = (TextView) list.findViewById(R.id.ll_menu_delete).findViewById(R.id.textv_delete);
		// Edit mode turns the top button's text into 取消.
		edit.performClick();
		assertEquals("取消", text(edit));

		// Nothing chosen yet: delete does nothing.
		long mark = AppTestRunner.logMark();
		delete.performClick();
		Start.settle(300);
		assertFalse(AppTestRunner.logSince(mark).contains("/Infosnew/delFavorites"));

		// In edit mode, tapping a row selects it instead of opening it.
		BusinessBrowseTest.row(list, "李娜").ll_item.performClick();
		Start.settle(500);
		delete.performClick();
		Start.settle(300);
		assertEquals(list.getString(R.string.business_list_02),
				text((TextView) BusinessBrowseTest.top(list).findViewById(R.id.textv_dialog_content)));
		BusinessBrowseTest.top(list).findViewById(R.id.textv_dialog_submit_right).performClick();
		Start.settle(1500);
		String log = AppTestRunner.logSince(mark);
		// Removing the selected favourite sends its id with type=0 and reloads the list. Edit mode
		// ends, so the button reads 编辑 again.
		assertTrue(log, log.matches("(?s).*/Infosnew/delFavorites \\{id=1002, type=0,.*/Infosnew/favoritesList \\{.*"));
		assertEquals("编辑", text(edit));

		mark = AppTestRunner.logMark();
		// Edit mode has to be entered again before the delete-all control is used.
		edit.performClick();
		list.findViewById(R.id.textv_delete_all).performClick();
		Start.settle(300);
		assertEquals(list.getString(R.string.business_list_03),
				text((TextView) BusinessBrowseTest.top(list).findViewById(R.id.textv_dialog_content)));
		BusinessBrowseTest.top(list).findViewById(R.id.textv_dialog_submit_right).performClick();
		Start.settle(1500);
		log = AppTestRunner.logSince(mark);
		// Clearing all favourites sends an empty id with type=1.
		assertTrue(log, log.matches("(?s).*/Infosnew/delFavorites \\{id=, type=1,.*/Infosnew/favoritesList \\{.*"));
	}
}
