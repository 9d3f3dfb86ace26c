/*
 * Robolectric tests for the card-editing screens. Each test logs in, opens a screen either
 * directly or with the intent a tap produced, fills fields and presses the top button. It then
 * checks the requests written to the runner's log, the toast text and whether the screen finishes.
 * The save helper brackets one click with a log mark and a settle, so each assertion sees only
 * what that click logged. Results between separately built activities are handed back by hand with
 * receiveResult, and system properties steer the stub storage and the stub location.
 */
package com.zendarix.yewuzhizhu.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.zendarix.yewuzhizhu.android.ui.ConversationActivity;
import com.zendarix.yewuzhizhu.android.ui.LocationActivity;
import com.zendarix.yewuzhizhu.android.ui.TagActivity;
import com.zendarix.yewuzhizhu.android.ui.selectLocation.SelectLocationActivity;
import com.zendarix.yewuzhizhu.android.ui.selectLocation.SelectLocationSearchActivity;
import com.zendarix.yewuzhizhu.android.ui.talk.ReleaseTalkActivity;
import com.zendarix.yewuzhizhu.android.ui.merchant.CompanyPhotoActivity;
import com.zendarix.yewuzhizhu.android.ui.merchant.MerchantInfoEditActivity;
import com.zendarix.yewuzhizhu.android.ui.salesman.SalesmanInfoEditActivity;
import com.zendarix.yewuzhizhu.android.ui.salesman.WorkExpAddActivity;
import com.zendarix.yewuzhizhu.android.ui.salesman.WorkExpListActivity;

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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** Editing the salesman's and the merchant's own cards, the company album, work experience, and places. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "h2400dp")
public class CardEditTest
{
	/**
	 * JUnit creates this folder for each test and removes it afterwards; the album test puts both
	 * the stub storage directory and the picked picture file in it.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private static Intent next()
	{
		// Returns whatever PeopleTest.next yields; each test calls it right after the tap that
		// starts a screen and passes the result to open.
		return PeopleTest.next();
	}

	private static <T extends Activity> T open(Class<T> type, Intent intent) throws Exception
	{
		return PeopleTest.open(type, intent);
	}

	private static <T extends Activity> T open(Class<T> type) throws Exception
	{
		// Builds a plain explicit intent for the type, for screens opened directly rather than
		// from a tap.
		return open(type, new Intent(RuntimeEnvironment.getApplication(), type));
	}

	private static String toast()
	{
		// Assumes a toast has been shown and that its view is a TextView; it reads the latest
		// toast, so if the tapped code showed none, an older toast from the same test comes back.
		return ((TextView) ShadowToast.getLatestToast().getView()).getText().toString();
	}

	/** Taps the button and returns the requests it made. */
	private static String save(Activity activity, View submit) throws Exception
	{
		// The mark is taken before the click and the log is read after Start.settle, so the
		// returned text holds only lines logged after the mark; this lets one test save twice and
		// check each save on its own.
		long mark = AppTestRunner.logMark();
		submit.performClick();
		Start.settle(1000);
		return AppTestRunner.logSince(mark);
	}

	@Test
	public void salesmanCardIsSavedWithItsTagsAndABadEmailIsRefused() throws Exception
	{
		LoginTest.login("13800138000", "123456");
		SalesmanInfoEditActivity edit = open(SalesmanInfoEditActivity.class);
		View submit = edit.getTopSubmitView("保存");

		((EditText) edit.findViewById(R.id.et_mail)).setText("zhangwei#example.com");
		// An address with no @ stops the save before any request is made: the log has no
		// saveBasicInfo line and the toast is info_edit_02.
		String log = save(edit, submit);
		assertFalse(log, log.contains("/User/saveBasicInfo"));
		assertEquals(edit.getString(R.string.info_edit_02), toast());

		((EditText) edit.findViewById(R.id.et_mail)).setText("zhangwei@example.com");
		edit.findViewById(R.id.textv_tag).performClick();
		// The intent is kept so that the same one both builds the tag screen and is passed back
		// with its result.
		Intent intent = next();
		TagActivity tags = open(TagActivity.class, intent);
		((EditText) tags.findViewById(R.id.et_add)).setText("写字楼装修");
		tags.findViewById(R.id.textv_add).performClick();
		tags.finish();
		// Separately built activities are not linked, so the tag screen's result code and intent
		// are delivered to the edit screen by hand.
		Shadows.shadowOf(edit).receiveResult(intent, Shadows.shadowOf(tags).getResultCode(), Shadows.shadowOf(tags).getResultIntent());
		// The new tag is appended after the three already on the card, joined by commas with no
		// spaces.
		assertEquals("诚信经营,响应迅速,资源丰富,写字楼装修", ((TextView) edit.findViewById(R.id.textv_tag)).getText().toString());

		log = save(edit, submit);
		// (?s) lets .* cross line breaks in the log, while [^\n]* keeps the match within the
		// request's single line, so uname, sex, email and liangdian must appear there in this
		// order and next to each other.
		assertTrue(log, log.matches("(?s).*/User/saveBasicInfo \\{[^\\n]*uname=张伟, sex=1, email=zhangwei@example.com, "
				+ "liangdian=诚信经营,响应迅速,资源丰富,写字楼装修, .*"));
		assertEquals(edit.getString(R.string.save_info), toast());
		assertTrue(edit.isFinishing());
	}

	@Test
	public void merchantCardIsSavedAndAnEmptyNameIsRefused() throws Exception
	{
		LoginTest.login("13900139000", "123456");
		MerchantInfoEditActivity edit = open(MerchantInfoEditActivity.class);
		View submit = edit.getTopSubmitView("保存");

		((EditText) edit.findViewById(R.id.et_name)).setText("");
		// An empty name is refused before any request, with info_edit_01 as the toast.
		String log = save(edit, submit);
		assertFalse(log, log.contains("/User/saveBasicInfo"));
		assertEquals(edit.getString(R.string.info_edit_01), toast());

		((EditText) edit.findViewById(R.id.et_name)).setText("李娜");
		((EditText) edit.findViewById(R.id.et_company_explain)).setText("承接写字楼与商铺装修");
		log = save(edit, submit);
		// Whatever fields lie between uname and brief are skipped by [^\n]*, so only these two
		// values and their order are checked.
		assertTrue(log, log.matches("(?s).*/User/saveBasicInfo \\{[^\\n]*uname=李娜, [^\\n]*brief=承接写字楼与商铺装修, .*"));
		assertEquals(edit.getString(R.string.save_info), toast());
		assertTrue(edit.isFinishing());
	}

	@Test
	public void merchantCardIsSavedWithADottedEmail() throws Exception
	{
		LoginTest.login("13900139000", "123456");
		MerchantInfoEditActivity edit = open(MerchantInfoEditActivity.class);
		((EditText) edit.findViewById(R.id.et_mail)).setText("li.na@example.com");
		// A dot before the @ must not be refused: the request carries the address unchanged and
		// the screen closes.
		String log = save(edit, edit.getTopSubmitView("保存"));
		assertTrue(log, log.matches("(?s).*/User/saveBasicInfo \\{[^\\n]*email=li.na@example.com, .*"));
		assertTrue(edit.isFinishing());
	}

	/** A tap as the finger gives it (the album's pictures take touches, not clicks). */
	private static void touch(View view)
	{
		// Both events share one down time and go straight to onTouchEvent at point (1, 1) with no
		// meta state; the up comes 50 ms after the down in event time.
		long now = SystemClock.uptimeMillis();
		view.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
		view.onTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 1, 1, 0));
	}

	@Test
	public void companyAlbumUploadsAndDeletesPictures() throws Exception
	{
		// Pointing the stub storage at an empty temporary folder means the later file count under
		// Temp reflects only this test's upload.
		System.setProperty("stub.oss.dir", folder.newFolder("oss").getAbsolutePath());
		File picture = folder.newFile("picture.png");
		Files.write(picture.toPath(), new byte[] { (byte) 0x89, 'P', 'N', 'G', 1, 2, 3 });
		LoginTest.login("13900139000", "123456");
		MerchantInfoEditActivity edit = open(MerchantInfoEditActivity.class);
		edit.findViewById(R.id.textv_company_img).performClick();
		CompanyPhotoActivity album = open(CompanyPhotoActivity.class, next());

		// Delete with no picture chosen is refused.
		TextView top = (TextView) album.getTopSubmitView("编辑");
		top.performClick();
		// The mark is not reset before the real delete below, so that later log also spans this
		// refused attempt, which must have sent no delete request.
		long mark = AppTestRunner.logMark();
		album.findViewById(R.id.textv_delete).performClick();
		Start.settle(500);
		assertEquals(album.getString(R.string.photo_02), toast());
		assertFalse(AppTestRunner.logSince(mark).contains("/User/delCompanyPhoto"));

		// The second picture chosen and deleted.
		View second = ((ViewGroup) album.findViewById(R.id.rv_photo)).getChildAt(1).findViewById(R.id.imgv);
		touch(second);
		album.findViewById(R.id.textv_delete).performClick();
		// The delete request is sent only once the dialog's right-hand button confirms it.
		album.findViewById(R.id.textv_dialog_submit_right).performClick();
		Start.settle(1000);
		String log = AppTestRunner.logSince(mark);
		assertTrue(log, log.contains("/User/delCompanyPhoto {id=1002, type=1,"));

		// A picked picture is uploaded and saved to the album.
		mark = AppTestRunner.logMark();
		// Calls the picker's result method directly with one local path, skipping the picker
		// screen.
		album.getImgResult(new String[] { picture.getAbsolutePath() });
		Start.settle(1500);
		// A single name under Temp shows a single upload. The save request must then name that
		// same file under Company, and the file must exist there: a Temp file n is expected as
		// pics=Company/n in the log and as Company/n on disk.
		String[] uploaded = new File(System.getProperty("stub.oss.dir"), "Temp").list();
		assertEquals(1, uploaded.length);
		log = AppTestRunner.logSince(mark);
		assertTrue(log, log.contains("/User/saveCompanyPhoto {pics=Company/" + uploaded[0] + ","));
		assertTrue(new File(System.getProperty("stub.oss.dir"), "Company/" + uploaded[0]).exists());
	}

	@Test
	public void workExperienceIsAddedEditedAndDeleted() throws Exception
	{
		LoginTest.login("13800138000", "123456");
		SalesmanInfoEditActivity edit = open(SalesmanInfoEditActivity.class);
		edit.findViewById(R.id.textv_work_exp).performClick();
		WorkExpListActivity list = open(WorkExpListActivity.class, next());

		// Add.
		list.getTopSubmitView("添加").performClick();
		WorkExpAddActivity add = open(WorkExpAddActivity.class, next());
		((EditText) add.findViewById(R.id.et_company_name)).setText("广州天河装饰有限公司");
		((EditText) add.findViewById(R.id.et_position)).setText("客户经理");
		((EditText) add.findViewById(R.id.et_desc)).setText("负责写字楼装修客户");
		add.findViewById(R.id.textv_time).performClick();
		Start.settle(500);
		add.findViewById(R.id.textv_menu_submit).performClick();
		// The picker's confirm button fills the time row, and the text is read back from that row
		// so the assertion does not depend on the current clock.
		String time = ((TextView) add.findViewById(R.id.textv_time)).getText().toString();
		// The add screen's top button is labelled 添加 both for a new entry and for an edit.
		String log = save(add, add.getTopSubmitView("添加"));
		assertTrue(log, log.contains("/User/addWorks {cname=广州天河装饰有限公司, position=客户经理, wtime=" + time + ", desc=负责写字楼装修客户,"));
		assertTrue(add.isFinishing());

		// Edit the second entry.
		PeopleTest.tap(list, "建材装饰");
		// Tapping an existing entry opens the same add screen, now holding that entry. The request
		// then leads with its id 1002 and keeps the stored name and time, changing only the
		// position.
		add = open(WorkExpAddActivity.class, next());
		((EditText) add.findViewById(R.id.et_position)).setText("销售总监");
		log = save(add, add.getTopSubmitView("添加"));
		assertTrue(log, log.contains("/User/addWorks {id=1002, cname=建材装饰, position=销售总监, wtime=2024-05-11 10:31, "));

		// Delete the third.
		View row = PeopleTest.shown(list, "广告传媒");
		// Climbs from the text to the first long-clickable ancestor, which is the view that takes
		// the long press.
		while (!row.isLongClickable())
		{
			row = (View) row.getParent();
		}
		row.performLongClick();
		// Here save presses the dialog's confirm button, so the delete request is logged after
		// that press; the row for id 1003 must then be gone from the list.
		log = save(list, list.findViewById(R.id.textv_dialog_submit_right));
		assertTrue(log, log.contains("/User/delWorks {id=1003,"));
		assertTrue(PeopleTest.find(list, "广告传媒") == null);
	}

	@Test
	public void salesmanCardIsSavedWithADottedEmail() throws Exception
	{
		LoginTest.login("13800138000", "123456");
		SalesmanInfoEditActivity edit = open(SalesmanInfoEditActivity.class);
		((EditText) edit.findViewById(R.id.et_mail)).setText("zhang.wei@example.com");
		String log = save(edit, edit.getTopSubmitView("保存"));
		assertTrue(log, log.matches("(?s).*/User/saveBasicInfo \\{[^\\n]*email=zhang.wei@example.com, .*"));
	}

	@Test
	public void workExperienceEditedAfterARestartIsUpdated() throws Exception
	{
		LoginTest.login("13800138000", "123456");
		SalesmanInfoEditActivity edit = open(SalesmanInfoEditActivity.class);
		edit.findViewById(R.id.textv_work_exp).performClick();
		WorkExpListActivity list = open(WorkExpListActivity.class, next());
		PeopleTest.tap(list, "建材装饰");
		Intent intent = next();
		// The edit screen is built, its state is saved, and it is paused, stopped and destroyed in
		// that order. A second instance is then built from the same intent and that bundle, so the
		// entry must survive the recreation.
		ActivityController<WorkExpAddActivity> controller = Robolectric.buildActivity(WorkExpAddActivity.class, intent).setup();
		Bundle state = new Bundle();
		controller.saveInstanceState(state).pause().stop().destroy();
		WorkExpAddActivity add = Robolectric.buildActivity(WorkExpAddActivity.class, intent).setup(state).get();
		((EditText) add.findViewById(R.id.et_position)).setText("销售总监");
		String log = save(add, add.getTopSubmitView("添加"));
		// The request must still lead with id 1002 and the entry's name, which shows the edited
		// entry was kept across the rebuild.
		assertTrue(log, log.contains("/User/addWorks {id=1002, cname=建材装饰, position=销售总监, "));
	}

	/** Opens the place list from the post's 所在地点 row. */
	private static SelectLocationActivity places(ReleaseTalkActivity post) throws Exception
	{
		post.findViewById(R.id.ll_location).performClick();
		Intent intent = next();
		// Checking the target class first makes a tap that starts the wrong screen fail here,
		// rather than inside open.
		assertEquals(SelectLocationActivity.class.getName(), intent.getComponent().getClassName());
		return open(SelectLocationActivity.class, intent);
	}

	@Test
	public void placeOfAPostIsPickedHiddenOrSearched() throws Exception
	{
		LoginTest.login("13800138000", "123456");
		ReleaseTalkActivity post = open(ReleaseTalkActivity.class);
		TextView place = (TextView) post.findViewById(R.id.textv_location);
		// The place label shows 所在地点 until a place is picked.
		assertEquals("所在地点", place.getText().toString());

		SelectLocationActivity list = places(post);
		PeopleTest.tap(list, "正佳广场");
		// Picking a place closes the list and writes the name into the post's label; the test
		// hands no result back.
		assertTrue(list.isFinishing());
		assertEquals("正佳广场", place.getText().toString());

		list = places(post);
		PeopleTest.tap(list, "不显示位置");
		// The 不显示位置 row clears the pick, so the label shows 所在地点 again.
		assertEquals("所在地点", place.getText().toString());

		list = places(post);
		list.findViewById(R.id.rl_search).performClick();
		SelectLocationSearchActivity search = open(SelectLocationSearchActivity.class, next());
		search.getTopSearchEditText().setText("购书");
		// The settle after typing lets the search results appear before the 广州购书中心 row is tapped.
		Start.settle(1500);
		PeopleTest.tap(search, "广州购书中心");
		assertTrue(search.isFinishing());
		assertEquals("广州购书中心", place.getText().toString());

		((EditText) post.findViewById(R.id.et)).setText("天河区写字楼装修，欢迎咨询");
		String log = save(post, post.getTopSubmitView("发布"));
		// The regex allows a comma or a closing brace after latitude, so it also passes when
		// latitude is the last field. The address and coordinates must be those of the searched
		// place, not of the first pick.
		assertTrue(log, log.matches("(?s).*/Talk/publicTalk \\{[^\\n]*address=广州购书中心, longitude=113.3187, latitude=23.1345[,}].*"));
	}

	@Test
	public void locationIsSentInAChat() throws Exception
	{
		// The device's fix: the map centres on it and the address found for it is sent.
		System.setProperty("stub.location.address", "广东省广州市天河区体育西路191号");
		// The finally block clears the property, so later tests do not get this address.
		try
		{
			LoginTest.login("13800138000", "123456");
			// MainActivity connects to the IM server on login.
			App.connectIm();
			// The conversation is opened by a rong deep link with target 1002; the title is passed
			// through Uri.encode because it is not ASCII.
			Intent link = new Intent(Intent.ACTION_VIEW,
					Uri.parse("rong://com.zendarix.yewuzhizhu.android/conversation/private?targetId=1002&title=" + Uri.encode("李娜")));
			ConversationActivity chat = open(ConversationActivity.class, link);
			PeopleTest.tap(chat, "位置");
			Intent intent = next();
			assertEquals(LocationActivity.class.getName(), intent.getComponent().getClassName());
			LocationActivity map = open(LocationActivity.class, intent);
			// Pressing 定位 sends the found address: the map screen closes and the chat shows a
			// message tagged [位置] with that address.
			map.getTopSubmitView("定位").performClick();
			Start.settle(1000);
			assertTrue(map.isFinishing());
			assertTrue(PeopleTest.find(chat, "[位置] 广东省广州市天河区体育西路191号") != null);
		}
		finally
		{
			System.clearProperty("stub.location.address");
		}
	}
}
