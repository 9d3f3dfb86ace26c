/*
 * Tests the business release screen. fillIn logs a user in, starts MainActivity so the industry
 * and type menus have their entries, picks one of each with pick and types every text field. The
 * two tests differ only in whether a picture path reaches getImgResult before 发布 is tapped. Each
 * then checks the requests logged after logMark, the next started activity and whether the screen
 * finishes. find is reused by SearchTest and TabsTest.
 */
package com.zendarix.yewuzhizhu.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.zendarix.yewuzhizhu.android.config.UserInfo;
import com.zendarix.yewuzhizhu.android.ui.business.ReleaseBusinessActivity;
import com.zendarix.yewuzhizhu.android.ui.main.MainActivity;
import com.zendarix.yewuzhizhu.android.ui.wallet.PayActivity;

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
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;

/** Releasing a business sends its fields and picture, then opens the payment for its order; without a picture it is refused. */
@RunWith(AppTestRunner.class)
public class ReleaseBusinessTest
{
	/**
	 * JUnit creates a fresh directory for each test and deletes it afterwards; it holds the upload
	 * folder and the picture file.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/** Taps the row showing text in the menu the screen shows on top. */
	static void pick(Activity activity, View row, String text) throws Exception
	{
		// Tapping the row opens the menu; the 300 ms settle gives it time to be added before the
		// view tree is searched.
		row.performClick();
		Start.settle(300);
		ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
		// The menu is taken to be the last child of the content frame, because views added later
		// are drawn on top of earlier ones.
		View view = find(content.getChildAt(content.getChildCount() - 1), text);
		// The matched label may not itself take clicks, so the walk goes up to the first ancestor
		// that has a listener. If no row shows text, find returns null and this line throws, which
		// fails the test.
		while (!view.hasOnClickListeners())
		{
			view = (View) view.getParent();
		}
		view.performClick();
	}

	/**
	 * Searches depth-first, parent before children, for the first TextView whose whole text equals
	 * text exactly; returns null when none does. The loop condition re-checks instanceof, so a
	 * plain View has no children to visit.
	 */
	static View find(View view, String text)
	{
		if (view instanceof TextView && ((TextView) view).getText().toString().equals(text))
		{
			return view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
		{
			View found = find(((ViewGroup) view).getChildAt(i), text);
			if (found != null)
			{
				return found;
			}
		}
		return null;
	}

	/** Fills in every field but the picture. */
	private static ReleaseBusinessActivity fillIn() throws Exception
	{
		UserInfo.mId = "10001";
		UserInfo.mToken = "token10001";
		UserInfo.save();
		// Frame callbacks are paused before any activity is built; Start.settle then moves time
		// forward, as in the other tests.
		ShadowChoreographer.setPaused(true);
		// The app is started first: it keeps the industries and business types the screen offers.
		Robolectric.buildActivity(MainActivity.class).setup();
		// 2500 ms gives the start-up requests time to answer before the release screen reads the
		// kept lists.
		Start.settle(2500);
		ReleaseBusinessActivity activity = Robolectric.buildActivity(ReleaseBusinessActivity.class).setup().get();
		pick(activity, activity.findViewById(R.id.textv_industry_name), "建材装饰");
		pick(activity, activity.findViewById(R.id.textv_business_name), "客户推荐");
		((EditText) activity.findViewById(R.id.et_name)).setText("写字楼装修客户推荐");
		((EditText) activity.findViewById(R.id.et_business_introduce)).setText("推荐有装修需求的写字楼客户");
		((EditText) activity.findViewById(R.id.et_money)).setText("5000");
		((EditText) activity.findViewById(R.id.et_max_time)).setText("30");
		((EditText) activity.findViewById(R.id.et_business_num)).setText("3");
		return activity;
	}

	@Test
	public void businessIsReleasedAndItsDepositPaid() throws Exception
	{
		// Set before the release, so it applies to the upload this test makes.
		System.setProperty("stub.oss.dir", folder.newFolder("oss").getAbsolutePath());
		File picture = folder.newFile("picture.png");
		// Any small file will do here; only its path is handed on.
		Files.write(picture.toPath(), new byte[] { (byte) 0x89, 'P', 'N', 'G', 1, 2, 3 });
		ReleaseBusinessActivity activity = fillIn();
		// Called directly with the path, in place of a result from the picture picker.
		activity.getImgResult(new String[] { picture.getAbsolutePath() });
		Start.settle(1500);
		// Only requests made after this mark are checked, so the start-up calls made by fillIn do
		// not count.
		long mark = AppTestRunner.logMark();
		activity.getTopSubmitView("发布").performClick();
		Start.settle(2500);

		String log = AppTestRunner.logSince(mark);
		// (?s) lets .* span lines. img must be Publish/ followed by word characters, and the
		// fields must come in exactly this order; the two menu choices arrive as typeid=2 and
		// hyid=2.
		assertTrue(log, log.matches("(?s).*/Infosnew/pubInfos \\{img=Publish/\\w+, title=写字楼装修客户推荐, typeid=2, hyid=2, money=5000, time=30, "
				+ "type=1, count=3, desc=推荐有装修需求的写字楼客户,.*"));
		// The first unread started intent must be the payment screen, with the order id and amount
		// that the backend returned for the release.
		Intent pay = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(PayActivity.class.getName(), pay.getComponent().getClassName());
		assertEquals("1001", pay.getStringExtra("id"));
		assertEquals("1200.00", pay.getStringExtra("payMoney"));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void businessWithoutPictureIsRefused() throws Exception
	{
		// getImgResult is never called, so the form has no picture.
		ReleaseBusinessActivity activity = fillIn();
		long mark = AppTestRunner.logMark();
		activity.getTopSubmitView("发布").performClick();
		Start.settle(1000);

		// No pubInfos request is logged at all: the screen refuses before anything is sent.
		assertFalse(AppTestRunner.logSince(mark).contains("/Infosnew/pubInfos"));
		assertEquals("请上传业务图片", ((TextView) ShadowToast.getLatestToast().getView()).getText().toString());
		assertFalse(activity.isFinishing());
	}
}
