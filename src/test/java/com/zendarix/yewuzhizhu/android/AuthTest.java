/*
 * Tests personal and merchant authentication against the backend. Pictures are stored in a
 * temporary folder named by the stub.oss.dir property, whose Temp and Audit subfolders the tests
 * count. Before each test a small picture file is written and the user logs in through LoginTest.
 * Pictures reach the screens through direct getImgResult calls; uploads appear under Temp and,
 * after submit, under Audit. Submit is pressed with real touch events, and its alpha shows whether
 * it is off.
 */
package com.zendarix.yewuzhizhu.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.zendarix.yewuzhizhu.android.config.UserInfo;
import com.zendarix.yewuzhizhu.android.ui.auth.MerchantAuthActivity;
import com.zendarix.yewuzhizhu.android.ui.auth.PortraitAuthActionActivity;
import com.zendarix.yewuzhizhu.android.ui.auth.PortraitAuthActivity;

import host.Start;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/** Personal and merchant authentication: an empty field keeps submit off; the submit carries the fields and the uploaded pictures. */
@RunWith(AppTestRunner.class)
public class AuthTest
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Folder the storage property points at; its Temp and Audit subfolders are counted by the
	 * tests.
	 */
	private File oss;
	/**
	 * The one picture file every picker result hands back.
	 */
	private File picture;

	@Before
	public void logIn() throws Exception
	{
		oss = folder.newFolder("oss");
		System.setProperty("stub.oss.dir", oss.getAbsolutePath());
		picture = folder.newFile("picture.png");
		// A seven-byte file that begins with PNG header bytes is enough picture for these flows.
		Files.write(picture.toPath(), new byte[] { (byte) 0x89, 'P', 'N', 'G', 1, 2, 3 });
		// The login fills UserInfo with the account the backend knows, which is why the personal
		// form's phone is prefilled.
		LoginTest.login("13800138000", "123456");
	}

	/** Taps a picture slot, takes the picture in the screen it opens and hands the result back. */
	private void take(PortraitAuthActivity auth, int slot, int mode) throws Exception
	{
		auth.findViewById(slot).performClick();
		// The slot's click must start the picture screen for a result, carrying the expected Mode
		// extra.
		ShadowActivity.IntentForResult pick = Shadows.shadowOf(auth).getNextStartedActivityForResult();
		assertEquals(mode, pick.intent.getIntExtra("Mode", 0));
		PortraitAuthActionActivity action = Robolectric.buildActivity(PortraitAuthActionActivity.class, pick.intent).setup().get();
		Start.settle(1000);
		// Handing the file straight to getImgResult stands for picking it, and the screen then
		// sets its result.
		action.getImgResult(new String[] { picture.getAbsolutePath() });
		ShadowActivity result = Shadows.shadowOf(action);
		// The result goes back to the auth screen under the original request intent; the 1.5 s
		// settle lets the upload finish.
		Shadows.shadowOf(auth).receiveResult(pick.intent, result.getResultCode(), result.getResultIntent());
		Start.settle(1500);
	}

	/** Taps a view with a finger, as a person does: the touch reaches the view's touch listener first. */
	static void touch(View view) throws Exception
	{
		long now = SystemClock.uptimeMillis();
		// A down and an up 50 ms apart at (1,1) reach the touch listener as a short tap, which
		// performClick would skip.
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 1, 1, 0));
		Start.settle(500);
	}

	@Test
	public void personalAuthSendsFieldsAndThreePictures() throws Exception
	{
		PortraitAuthActivity auth = Robolectric.buildActivity(PortraitAuthActivity.class).setup().get();
		// Modes 1, 2 and 3 belong to the action photo and the two ID card slots; each take adds
		// one file under Temp.
		take(auth, R.id.imgv_action_auth, 1);
		take(auth, R.id.imgv_id_card_0, 2);
		take(auth, R.id.imgv_id_card_1, 3);
		assertEquals(3, new File(oss, "Temp").list().length);
		((EditText) auth.findViewById(R.id.et_name)).setText("张伟");
		((EditText) auth.findViewById(R.id.et_id_card)).setText("440101199001011234");
		assertEquals("13800138000", ((EditText) auth.findViewById(R.id.et_phone)).getText().toString());

		// Without the address submit stays off.
		long mark = AppTestRunner.logMark();
		View submit = auth.getTopSubmitView("提交");
		touch(submit);
		assertFalse(AppTestRunner.logSince(mark).contains("/User/submitPersonAuth"));
		// Alpha 0.5 is the dimmed look the submit button keeps while a required field is empty.
		assertEquals(0.5f, submit.getAlpha(), 0.01f);

		((EditText) auth.findViewById(R.id.et_address)).setText("广州市天河区体育西路1号");
		touch(submit);
		Start.settle(1500);
		String log = AppTestRunner.logSince(mark);
		// The pictures are sent as three Audit/ paths joined by commas, followed by the form
		// fields in the order the backend logs them.
		assertTrue(log, log.matches("(?s).*/User/submitPersonAuth \\{img=Audit/\\w+,Audit/\\w+,Audit/\\w+, addr=广州市天河区体育西路1号, uname=张伟, "
				+ "idcard=440101199001011234, uphone=13800138000, dzid=1001,.*"));
		assertTrue(auth.isFinishing());
		// A personal submit leaves auth status "4"; the merchant test below expects "3".
		assertEquals("4", UserInfo.mAuth);
		assertEquals(3, new File(oss, "Audit").list().length);
	}

	@Test
	public void pictureTakenAfterThePictureScreenWasRecreatedIsUploaded() throws Exception
	{
		PortraitAuthActivity auth = Robolectric.buildActivity(PortraitAuthActivity.class).setup().get();
		auth.findViewById(R.id.imgv_id_card_0).performClick();
		ShadowActivity.IntentForResult pick = Shadows.shadowOf(auth).getNextStartedActivityForResult();
		ActivityController<PortraitAuthActionActivity> controller = Robolectric.buildActivity(PortraitAuthActionActivity.class, pick.intent).setup();
		Start.settle(1000);
		// The system drops the picture screen while the camera is in front and builds it again from its saved state.
		Bundle state = new Bundle();
		// The first instance saves its state and is destroyed, and a new one is set up from that
		// bundle with the same intent.
		controller.saveInstanceState(state).pause().stop().destroy();
		PortraitAuthActionActivity action = Robolectric.buildActivity(PortraitAuthActionActivity.class, pick.intent).setup(state).get();
		Start.settle(1000);
		action.getImgResult(new String[] { picture.getAbsolutePath() });
		ShadowActivity result = Shadows.shadowOf(action);
		// The slot's mode 2 must survive the recreation and come back in the result's lowercase
		// mode extra; the auth screen then uploads exactly one file.
		assertEquals(2, result.getResultIntent().getIntExtra("mode", 0));
		Shadows.shadowOf(auth).receiveResult(pick.intent, result.getResultCode(), result.getResultIntent());
		Start.settle(1500);
		assertEquals(1, new File(oss, "Temp").list().length);
	}

	@Test
	public void merchantAuthIsPrefilledAndSentWithANewPicture() throws Exception
	{
		MerchantAuthActivity auth = Robolectric.buildActivity(MerchantAuthActivity.class).setup().get();
		// The settle lets the saved merchant details load and prefill the form.
		Start.settle(1500);
		EditText introduce = (EditText) auth.findViewById(R.id.et_introduce);
		assertEquals("十年行业经验，服务过上百家企业客户，诚信合作。", introduce.getText().toString());
		// The picture goes straight to the screen's picker result, with no picture screen in
		// between.
		auth.getImgResult(new String[] { picture.getAbsolutePath() });
		Start.settle(1500);
		((EditText) auth.findViewById(R.id.et_name)).setText("广州恒达建材有限公司");

		// An empty introduction keeps submit off.
		introduce.setText("");
		long mark = AppTestRunner.logMark();
		View submit = auth.getTopSubmitView("提交");
		touch(submit);
		assertFalse(AppTestRunner.logSince(mark).contains("/Member/submitAuth"));

		introduce.setText("建材批发与装修材料供应");
		touch(submit);
		Start.settle(1500);
		// Only one file is under Temp, so its name is the one the request must carry after Audit/.
		String name = new File(oss, "Temp").list()[0];
		String log = AppTestRunner.logSince(mark);
		// Fields other than the typed name and introduction come from the prefilled merchant data.
		assertTrue(log, log.contains("/Member/submitAuth {img=Audit/" + name + ", cname=广州恒达建材有限公司, addr=上海市浦东新区商务大道100号, uname=张伟, ceoname=张伟, "
				+ "orgcode=6222021000001234, uphone=13800138001, desc=建材批发与装修材料供应,"));
		assertTrue(auth.isFinishing());
		assertEquals("3", UserInfo.mAuth);
		assertTrue(new File(oss, "Audit/" + name).isFile());
	}
}
