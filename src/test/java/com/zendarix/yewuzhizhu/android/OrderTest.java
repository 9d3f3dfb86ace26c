/*
 * Tests the order screens: the list in member, merchant and team modes, each action on the order
 * page by state, picking or creating a client file to confirm an order, and complaints and
 * refunds. Helpers log in, build the screen with Robolectric and settle. The text lookup waits for
 * lists and walks only visible views, and tap climbs to the nearest clickable parent. Assertions
 * compare the requests logged since AppTestRunner.logMark with the toasts, dialogs and finish
 * state. Started intents are cleared after setup, so getNextStartedActivity returns only intents
 * from the test's own taps.
 */
package com.zendarix.yewuzhizhu.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.zendarix.yewuzhizhu.android.ui.business.BusinessListMyBusinessActivity;
import com.zendarix.yewuzhizhu.android.ui.clientFile.SeeClientFileInfoActivity;
import com.zendarix.yewuzhizhu.android.ui.clientFile.SelectClientFileActicity;
import com.zendarix.yewuzhizhu.android.ui.main.MainActivity;
import com.zendarix.yewuzhizhu.android.ui.order.OrderComplainActivity;
import com.zendarix.yewuzhizhu.android.ui.order.OrderInfoActivity;

import host.Start;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * My orders in each mode, the order's actions by its state (cancel, agree to pay with the password, extend,
 * confirm with a client file), and complaints and refunds.
 */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "h1800dp")
public class OrderTest
{
	/**
	 * Gives each test a fresh temporary folder; the complaint test points the upload directory at
	 * it.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/** Logs in, then opens the screen with the intent's extras and lets its requests come back. */
	private static <T extends Activity> T open(String phone, Class<T> screen, Intent intent) throws Exception
	{
		LoginTest.login(phone, "123456");
		// Clears intents started during login, so a later getNextStartedActivity only sees this
		// screen's starts.
		Shadows.shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		// Sets the target class on the caller's intent, so callers pass an Intent holding only
		// extras.
		intent.setClass(RuntimeEnvironment.getApplication(), screen);
		T activity = Robolectric.buildActivity(screen, intent).setup().get();
		Start.settle(1500);
		return activity;
	}

	/** Logs in and starts the program on the tab at index (0 home, 3 messages, 4 me); it keeps the industries the lists read. */
	static MainActivity mainTab(String phone, int tab) throws Exception
	{
		LoginTest.login(phone, "123456");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Start.settle(2500);
		((ViewGroup) main.findViewById(R.id.ll_menu)).getChildAt(tab).performClick();
		Start.settle(500);
		// Intents started by the main screen and by the tab tap are dropped.
		Shadows.shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		return main;
	}

	/** My orders, opened from the me tab's row. */
	private static BusinessListMyBusinessActivity myOrders(String phone) throws Exception
	{
		tap(mainTab(phone, 4), "我的订单");
		// Tapping the row starts the orders screen; its intent, with the row's extras, is used to
		// build it.
		Intent intent = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		BusinessListMyBusinessActivity activity = Robolectric.buildActivity(BusinessListMyBusinessActivity.class, intent).setup().get();
		Start.settle(2500);
		return activity;
	}

	/** The first shown view with text, waiting a few seconds for a list to lay out its rows; null if none. */
	static View shown(Activity activity, String text) throws Exception
	{
		// Up to 20 tries with 250 ms settles in between, about five seconds in all, before giving
		// up with null.
		for (int i = 0; i < 20; i++)
		{
			View view = shown(activity.getWindow().getDecorView(), text);
			if (view != null)
			{
				return view;
			}
			Start.settle(250);
		}
		return null;
	}

	/**
	 * Depth-first search in child order that returns the first match. A view that is not shown is
	 * pruned together with its whole subtree.
	 */
	private static View shown(View view, String text)
	{
		if (!view.isShown())
		{
			return null;
		}
		if (view instanceof TextView && ((TextView) view).getText().toString().equals(text))
		{
			return view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
		{
			View found = shown(((ViewGroup) view).getChildAt(i), text);
			if (found != null)
			{
				return found;
			}
		}
		return null;
	}

	static boolean shows(Activity activity, String text) throws Exception
	{
		return shown(activity, text) != null;
	}

	/** Taps the row or button showing text. */
	static void tap(Activity activity, String text) throws Exception
	{
		View view = shown(activity, text);
		// Climbs to the nearest ancestor with a click listener. The text must be shown and some
		// ancestor must take clicks; otherwise this throws.
		while (!view.hasOnClickListeners())
		{
			view = (View) view.getParent();
		}
		view.performClick();
	}

	private static String toast()
	{
		return ((TextView) ShadowToast.getLatestToast().getView()).getText().toString();
	}

	private static Intent order(String id, String mode)
	{
		// The tests pass mode "1" with the member account and mode "0" with the merchant account.
		return new Intent().putExtra("id", id).putExtra("mode", mode);
	}

	@Test
	public void userOrdersShowTheirStatesAndATabReloads() throws Exception
	{
		long mark = AppTestRunner.logMark();
		BusinessListMyBusinessActivity activity = myOrders("13800138000");

		String log = AppTestRunner.logSince(mark);
		// [^\n]* keeps the match inside one log line, so type=0 and user_id=10001 must belong to
		// the same request.
		assertTrue(log, log.matches("(?s).*/Infosnew/order \\{[^\\n]*, type=0, [^\\n]*user_id=10001.*"));
		assertTrue(shows(activity, "等待对方签订") && shows(activity, "进行中") && shows(activity, "等待商家打款"));
		assertTrue(shows(activity, "确认完成"));

		mark = AppTestRunner.logMark();
		// Tapping the 待确定 tab reloads the list with type=1.
		tap(activity, "待确定");
		Start.settle(1000);
		log = AppTestRunner.logSince(mark);
		assertTrue(log, log.matches("(?s).*/Infosnew/order \\{[^\\n]*, type=1, .*"));
	}

	@Test
	public void merchantOrdersShowPaymentsToMake() throws Exception
	{
		long mark = AppTestRunner.logMark();
		BusinessListMyBusinessActivity activity = myOrders("13900139000");

		String log = AppTestRunner.logSince(mark);
		// The merchant's list comes from sjOrder rather than order.
		assertTrue(log, log.matches("(?s).*/Infosnew/sjOrder \\{[^\\n]*, type=0, [^\\n]*user_id=10002.*"));
		assertTrue(shows(activity, "缴纳业务提成") && shows(activity, "同意付款"));
		assertTrue(shows(activity, "待打款") && shows(activity, "投诉"));
	}

	@Test
	public void teamOrdersAreAskedForByTheTeam() throws Exception
	{
		mainTab("13800138000", 0);
		long mark = AppTestRunner.logMark();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), BusinessListMyBusinessActivity.class)
				.putExtra("position", 0).putExtra("mode", "2").putExtra("id", "1001");
		BusinessListMyBusinessActivity activity = Robolectric.buildActivity(BusinessListMyBusinessActivity.class, intent).setup().get();
		Start.settle(2500);

		String log = AppTestRunner.logSince(mark);
		assertTrue(log, log.matches("(?s).*/TeamnewManage/order \\{id=1001, tid=1001, [^\\n]*, type=0, .*"));
		assertTrue(shows(activity, "进行中") && shows(activity, "交易成功"));
	}

	@Test
	public void orderWaitingForTheMerchantIsCancelled() throws Exception
	{
		OrderInfoActivity activity = open("13800138000", OrderInfoActivity.class, order("1003", "1"));
		assertEquals("业务状态：等待商家打款", ((TextView) activity.findViewById(R.id.textv_state)).getText().toString());

		long mark = AppTestRunner.logMark();
		activity.findViewById(R.id.textv_submit).performClick();
		// The submit opens a confirm dialog, and its right button sends the cancel.
		activity.findViewById(R.id.textv_dialog_submit_right).performClick();
		Start.settle(1500);

		String log = AppTestRunner.logSince(mark);
		assertTrue(log, log.contains("/Infosnew/cancelOrder {id=1003,"));
		assertEquals("操作成功", toast());
	}

	@Test
	public void merchantAgreesToPayWithThePasswordAndAnEmptyOneIsRefused() throws Exception
	{
		OrderInfoActivity activity = open("13900139000", OrderInfoActivity.class, order("1003", "0"));
		assertEquals("业务状态：待付款", ((TextView) activity.findViewById(R.id.textv_state)).getText().toString());
		// Opens the password dialog.
		activity.findViewById(R.id.textv_menu_submit).performClick();

		long mark = AppTestRunner.logMark();
		// An empty password is refused: no sellerChangeState is sent and the dialog stays open.
		activity.findViewById(R.id.textv_dialog_pwd_submit_right).performClick();
		Start.settle(800);
		assertFalse(AppTestRunner.logSince(mark).contains("/Infosnew/sellerChangeState"));
		assertTrue(activity.mDialogPwd.isShow());

		activity.mDialogPwd.et_dialog_pwd.setText("123456");
		activity.findViewById(R.id.textv_dialog_pwd_submit_right).performClick();
		Start.settle(1500);
		String log = AppTestRunner.logSince(mark);
		assertTrue(log, log.contains("/Infosnew/sellerChangeState {id=1003, loginpwd=123456,"));
		// The dialog closes once the payment has been agreed.
		assertFalse(activity.mDialogPwd.isShow());
	}

	@Test
	public void orderInProgressIsExtendedByTheDaysEntered() throws Exception
	{
		OrderInfoActivity activity = open("13800138000", OrderInfoActivity.class, order("1002", "1"));
		assertEquals("业务状态：进行中", ((TextView) activity.findViewById(R.id.textv_state)).getText().toString());
		tap(activity, "申请延长时间");
		// The same input dialog takes the number of days here, and it is sent as time=7.
		activity.mDialogPwd.et_dialog_pwd.setText("7");

		long mark = AppTestRunner.logMark();
		activity.findViewById(R.id.textv_dialog_pwd_submit_right).performClick();
		Start.settle(1500);
		String log = AppTestRunner.logSince(mark);
		assertTrue(log, log.contains("/Infosnew/addServiceTime {id=1002, time=7,"));
		assertEquals("操作成功", toast());
		assertFalse(activity.mDialogPwd.isShow());
	}

	@Test
	public void confirmingAnOrderPicksItsClientFile() throws Exception
	{
		OrderInfoActivity activity = open("13800138000", OrderInfoActivity.class, order("1002", "1"));
		tap(activity, "确认完成");
		// Confirming offers 提交客户, which starts the client file picker with the order id.
		tap(activity, "提交客户");
		Intent pick = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(SelectClientFileActicity.class.getName(), pick.getComponent().getClassName());
		assertEquals("1002", pick.getStringExtra("OrderID"));

		long mark = AppTestRunner.logMark();
		SelectClientFileActicity select = Robolectric.buildActivity(SelectClientFileActicity.class, pick).setup().get();
		Start.settle(1500);
		tap(select, "李娜");
		Start.settle(1500);

		String log = AppTestRunner.logSince(mark);
		// The picker loads cusList, and tapping a client sends changeState with the order id and
		// the client's id.
		assertTrue(log, log.contains("/Customer/cusList {") && log.contains("/Infosnew/changeState {id=1002, ids=1002,"));
		assertEquals("操作成功", toast());
		assertTrue(select.isFinishing());
	}

	@Test
	public void newClientOnConfirmIsSentWithItsFieldsAndNotWithoutAPhone() throws Exception
	{
		SelectClientFileActicity select = open("13800138000", SelectClientFileActicity.class, new Intent().putExtra("OrderID", "1002"));
		tap(select, "新建客户");
		Intent next = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals("1002", next.getStringExtra("OrderID"));
		SeeClientFileInfoActivity activity = Robolectric.buildActivity(SeeClientFileInfoActivity.class, next).setup().get();
		((EditText) activity.findViewById(R.id.et_company_name)).setText("广州恒达建材有限公司");
		((EditText) activity.findViewById(R.id.et_name)).setText("王芳");

		long mark = AppTestRunner.logMark();
		activity.findViewById(R.id.textv_submit_client).performClick();
		Start.settle(800);
		// Without a phone nothing is sent.
		assertFalse(AppTestRunner.logSince(mark).contains("/Infosnew/addInfoChangeState"));

		((EditText) activity.findViewById(R.id.et_phone)).setText("13912345678");
		activity.findViewById(R.id.textv_submit_client).performClick();
		Start.settle(1500);
		String log = AppTestRunner.logSince(mark);
		// Sex was never chosen, so it goes out empty.
		assertTrue(log, log.contains("/Infosnew/addInfoChangeState {id=1002, cname=广州恒达建材有限公司, uname=王芳, sex=, phone=13912345678,"));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void complaintIsSentWithItsTextAndPicture() throws Exception
	{
		File oss = folder.newFolder("oss");
		// Uploads are written under this temporary folder through the system property. The last
		// check counts the files in its Report folder.
		System.setProperty("stub.oss.dir", oss.getAbsolutePath());
		File picture = folder.newFile("picture.png");
		// A small file is written to serve as the chosen picture.
		Files.write(picture.toPath(), new byte[] { (byte) 0x89, 'P', 'N', 'G', 1, 2, 3 });
		OrderComplainActivity activity = open("13800138000", OrderComplainActivity.class,
				new Intent().putExtra("id", "1011").putExtra("type", "1"));
		((EditText) activity.findViewById(R.id.et)).setText("商家逾期未付款");
		// The picture's path is handed to the screen as if it had been picked, and the settle lets
		// the upload finish.
		activity.getImgResult(new String[] { picture.getAbsolutePath() });
		Start.settle(1500);

		long mark = AppTestRunner.logMark();
		activity.findViewById(R.id.textv_submit).performClick();
		Start.settle(2000);
		String log = AppTestRunner.logSince(mark);
		// imgs carries the uploaded name under Report/.
		assertTrue(log, log.matches("(?s).*/Infosnew/complain \\{desc=商家逾期未付款, imgs=Report/\\w+, id=1011,.*"));
		assertTrue(activity.isFinishing());
		// A sent complaint finishes the screen with result code 200.
		assertEquals(200, Shadows.shadowOf(activity).getResultCode());
		assertEquals(1, new File(oss, "Report").list().length);
	}

	@Test
	public void emptyRefundIsRefused() throws Exception
	{
		OrderComplainActivity activity = open("13800138000", OrderComplainActivity.class,
				new Intent().putExtra("id", "1002").putExtra("type", "0"));
		long mark = AppTestRunner.logMark();
		activity.findViewById(R.id.textv_submit).performClick();
		Start.settle(800);

		// An empty refund keeps the form open and sends nothing.
		assertTrue(shows(activity, "申请退款"));
		assertFalse(AppTestRunner.logSince(mark).contains("/Infosnew/sjComplain"));
		assertFalse(activity.isFinishing());
	}

	@Test
	public void refundMeetingANetworkErrorSaysSo() throws Exception
	{
		OrderComplainActivity activity = open("13800138000", OrderComplainActivity.class,
				new Intent().putExtra("id", "1002").putExtra("type", "0"));
		((EditText) activity.findViewById(R.id.et)).setText("业务员未按期完成");
		long mark = AppTestRunner.logMark();
		activity.findViewById(R.id.textv_submit).performClick();
		// The login check answers first (its reply waits on the main looper); the network then drops before the refund is sent.
		for (int i = 0; i < 50 && !AppTestRunner.logSince(mark).contains("/Member/authType"); i++)
		{
			Thread.sleep(100);
		}
		// Gives the login check's reply time to reach the main looper before the network is
		// dropped.
		Thread.sleep(500);
		ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network reported, the refund request is not sent.
		Shadows.shadowOf(network).setActiveNetworkInfo(null);
		Start.settle(1500);

		String log = AppTestRunner.logSince(mark);
		assertTrue(log, log.contains("/Member/authType {") && !log.contains("/Infosnew/sjComplain"));
		// The failure shows the network_error string as a toast, and the screen stays open.
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.network_error), toast());
		assertFalse(activity.isFinishing());
	}
}
