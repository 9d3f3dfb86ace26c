/*
 * Robolectric tests of the client-file screens that drive them by tapping visible text and check
 * the customer requests in the runner's log. Each test starts from open(), which logs in, runs the
 * main screen, opens the list and empties the started-activity queue. After that, next() picks up
 * exactly the screen a tap started and builds it with that tap's intent. tap and tapOnTop climb
 * from the view holding the text to a clickable ancestor and then settle, and the edit's result is
 * handed back to the list by hand with receiveResult.
 */
package com.zendarix.yewuzhizhu.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.zendarix.yewuzhizhu.android.ui.clientFile.ClientFileActivity;
import com.zendarix.yewuzhizhu.android.ui.clientFile.ClientFileInfoActivity;
import com.zendarix.yewuzhizhu.android.ui.clientFile.ClientFileInfoBusinessRecordActivity;
import com.zendarix.yewuzhizhu.android.ui.main.MainActivity;

import host.Start;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** Client files from the Me tab: adding and editing through the client screen, deleting, filtering and follow-up records. */
@RunWith(AppTestRunner.class)
public class ClientFileTest
{
	/** Logs in, starts the app (it keeps the client states and types) and opens the client files as the Me tab does. */
	private static ClientFileActivity open() throws Exception
	{
		LoginTest.login("13800138000", "123456");
		Robolectric.buildActivity(MainActivity.class).setup();
		Start.settle(2500);
		ClientFileActivity activity = Robolectric.buildActivity(ClientFileActivity.class).setup().get();
		Start.settle(1500);
		// The welcome pages that a first start opens are left aside.
		while (Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null)
		{
		}
		// The empty loop pops each queued start until none is left, so the first next() sees only
		// what the test's own taps started.
		return activity;
	}

	/** Starts the activity that the last click started, with its intent. */
	private static <T extends Activity> T next(Class<T> type) throws Exception
	{
		Intent intent = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		// Building with the started intent passes its extras, such as Id, to the new screen; the
		// class check makes a tap that starts the wrong screen fail here.
		T activity = Robolectric.buildActivity(type, intent).setup().get();
		Start.settle(1500);
		return activity;
	}

	/** Taps the menu or dialog row showing text in the layer the screen shows on top. */
	private static void tapOnTop(Activity activity, String text) throws Exception
	{
		ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
		// The last child of the content view is drawn on top, so a menu or dialog added last is
		// searched, and rows beneath it with the same text are not.
		tap(content.getChildAt(content.getChildCount() - 1), text);
	}

	/** Taps the clickable view that holds the text. */
	private static void tap(View root, String text) throws Exception
	{
		View view = ReleaseBusinessTest.find(root, text);
		// The text often sits on a child of the clickable row, so parents are climbed until one
		// has a click listener.
		while (!view.hasOnClickListeners())
		{
			view = (View) view.getParent();
		}
		view.performClick();
		// Every tap is followed by a settle, so callers that read the log right after tapOnTop
		// need no settle of their own.
		Start.settle(1000);
	}

	@Test
	public void clientIsAddedThroughTheClientScreen() throws Exception
	{
		ClientFileActivity list = open();
		list.getTopAddView().performClick();
		ClientFileInfoActivity add = next(ClientFileInfoActivity.class);
		// With no Id extra the screen creates a new client, and the request then has an empty id
		// and sex and state 1.
		assertFalse(add.getIntent().hasExtra("Id"));
		((EditText) add.findViewById(R.id.et_company_name)).setText("广州恒达建材有限公司");
		((EditText) add.findViewById(R.id.et_name)).setText("王芳");
		((EditText) add.findViewById(R.id.et_phone)).setText("13912345678");
		long mark = AppTestRunner.logMark();
		add.getTopSubmitView("创建").performClick();
		Start.settle(1500);

		String log = AppTestRunner.logSince(mark);
		assertTrue(log, log.matches("(?s).*/Customer/addInfo \\{id=, cname=广州恒达建材有限公司, uname=王芳, sex=, phone=13912345678,.*state=1,.*"));
		assertTrue(add.isFinishing());
		ShadowActivity result = Shadows.shadowOf(add);
		assertEquals(Activity.RESULT_OK, result.getResultCode());
	}

	@Test
	public void clientIsEditedAndItsRowUpdated() throws Exception
	{
		ClientFileActivity list = open();
		tap(list.findViewById(R.id.rv), "上海华辰贸易有限公司");
		ClientFileInfoActivity edit = next(ClientFileInfoActivity.class);
		// The row passes its client id as the Id extra, and the screen fills its fields from that
		// client.
		assertEquals("1001", edit.getIntent().getStringExtra("Id"));
		EditText name = (EditText) edit.findViewById(R.id.et_name);
		assertEquals("张伟", name.getText().toString());
		assertEquals("上海华辰贸易有限公司", ((EditText) edit.findViewById(R.id.et_company_name)).getText().toString());
		name.setText("张卫");
		long mark = AppTestRunner.logMark();
		edit.getTopSubmitView("保存").performClick();
		Start.settle(1500);

		String log = AppTestRunner.logSince(mark);
		assertTrue(log, log.matches("(?s).*/Customer/saveCusInfo \\{id=1001, cname=上海华辰贸易有限公司, uname=张卫, sex=1,.*intent=1, state=1,.*"));
		ShadowActivity result = Shadows.shadowOf(edit);
		// The list started the edit for a result. Delivering the edit's result with that start's
		// intent makes the list update the row, so the new name shows and the old one is gone.
		Shadows.shadowOf(list).receiveResult(Shadows.shadowOf(list).getNextStartedActivityForResult().intent,
				result.getResultCode(), result.getResultIntent());
		Start.settle(500);
		assertNotNull(ReleaseBusinessTest.find(list.findViewById(R.id.rv), "张卫"));
		assertNull(ReleaseBusinessTest.find(list.findViewById(R.id.rv), "张伟"));
	}

	@Test
	public void clientIsDeletedAfterItsDialog() throws Exception
	{
		ClientFileActivity list = open();
		View row = ReleaseBusinessTest.find(list.findViewById(R.id.rv), "杭州云启科技有限公司");
		// Climbs from the company name to the long-clickable row.
		while (!row.isLongClickable())
		{
			row = (View) row.getParent();
		}
		row.performLongClick();
		long mark = AppTestRunner.logMark();
		tapOnTop(list, "删除");

		// The row is dropped and the list is then rebuilt from the server's first page.
		String log = AppTestRunner.logSince(mark);
		assertTrue(log, log.matches("(?s).*/Customer/delCusById \\{id=1002,.*/Customer/cusList \\{.*p=1.*"));
	}

	@Test
	public void filtersAndTimeOrderReloadTheList() throws Exception
	{
		ClientFileActivity list = open();
		long mark = AppTestRunner.logMark();
		list.findViewById(R.id.ll_filtrate).performClick();
		Start.settle(500);
		// In the filter panel, 洽谈中 gives state 2, the 客户类型 tab then 高意向 gives type 1, and 确定
		// reloads with time 2. Choosing 创建时间 afterwards reloads with time 1 while type and state
		// stay, and the order button's label becomes the chosen order.
		tapOnTop(list, "洽谈中");
		tapOnTop(list, "客户类型");
		tapOnTop(list, "高意向");
		tapOnTop(list, "确定");
		list.findViewById(R.id.ll_time).performClick();
		Start.settle(500);
		tapOnTop(list, "创建时间");

		String log = AppTestRunner.logSince(mark);
		assertTrue(log, log.contains("/Customer/cusList {time=2, keys=, type=1, state=2,"));
		assertTrue(log, log.contains("/Customer/cusList {time=1, keys=, type=1, state=2,"));
		assertEquals("创建时间", ((TextView) ((ViewGroup) list.findViewById(R.id.ll_time)).getChildAt(0)).getText().toString());
	}

	@Test
	public void followUpRecordIsAddedDeletedAndCleared() throws Exception
	{
		ClientFileActivity list = open();
		tap(list.findViewById(R.id.rv), "上海华辰贸易有限公司");
		ClientFileInfoActivity edit = next(ClientFileInfoActivity.class);
		edit.findViewById(R.id.ll_business_record).performClick();
		ClientFileInfoBusinessRecordActivity records = next(ClientFileInfoBusinessRecordActivity.class);
		View rv = records.findViewById(R.id.rv);
		// The client comes with three records, numbered 1 to 3 in their titles.
		assertNotNull(ReleaseBusinessTest.find(rv, "3.业务跟进进度"));

		records.findViewById(R.id.ll_submit).performClick();
		Start.settle(300);
		// The second press, with nothing typed yet, is refused with the toast.
		records.findViewById(R.id.ll_submit).performClick();
		assertEquals("请输入业务跟进进度", ((TextView) ShadowToast.getLatestToast().getView()).getText().toString());
		// The first EditText found depth-first in the records list is the new record's input.
		EditText record = findEditText(rv);
		record.setText("已约下周三面谈");
		long mark = AppTestRunner.logMark();
		records.findViewById(R.id.ll_submit).performClick();
		Start.settle(1500);
		String log = AppTestRunner.logSince(mark);
		// The record is added for client 1001 with a time in year-month-day hour:minute form, and
		// then shows up numbered 4.
		assertTrue(log, log.matches("(?s).*/Customer/addJindu \\{id=1001, time=\\d{4}-\\d+-\\d+ \\d\\d:\\d\\d, desc=已约下周三面谈,.*"));
		assertNotNull(ReleaseBusinessTest.find(rv, "4.业务跟进进度"));

		// The new record (numbered 4, on top) is deleted; the three listed ones stay.
		View title = ReleaseBusinessTest.find(rv, "4.业务跟进进度");
		mark = AppTestRunner.logMark();
		((View) title.getParent()).findViewById(R.id.textv_delete).performClick();
		Start.settle(1500);
		log = AppTestRunner.logSince(mark);
		// Deleting one record sends that record's own id with an empty type, not the client's id
		// 1001; the clear below instead sends the client's id with type 1.
		assertTrue(log, log.matches("(?s).*/Customer/delJinduInfo \\{id=(\\d+), type=,.*") && !log.contains("id=1001, type="));
		assertNull(ReleaseBusinessTest.find(rv, "已约下周三面谈"));
		assertNotNull(ReleaseBusinessTest.find(rv, "3.业务跟进进度"));

		mark = AppTestRunner.logMark();
		records.getTopSubmitView("清理进度").performClick();
		// The clear is confirmed in the dialog's 清理 row, after which no record is left, not even
		// number 1.
		tapOnTop(records, "清理");
		log = AppTestRunner.logSince(mark);
		assertTrue(log, log.contains("/Customer/delJinduInfo {id=1001, type=1,"));
		assertNull(ReleaseBusinessTest.find(rv, "1.业务跟进进度"));
	}

	private static EditText findEditText(View view)
	{
		// Searches depth-first in child order and returns the first EditText it meets, or null
		// when the tree has none; a view that is neither an EditText nor a ViewGroup skips the
		// loop at once.
		if (view instanceof EditText)
		{
			return (EditText) view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
		{
			EditText found = findEditText(((ViewGroup) view).getChildAt(i));
			if (found != null)
			{
				return found;
			}
		}
		return null;
	}
}
