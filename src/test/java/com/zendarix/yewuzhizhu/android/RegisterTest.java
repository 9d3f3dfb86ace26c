/*
 * Tests the last registration step against the test backend. lastStep clears the saved user, runs
 * the first step, sets the static fields that the second step fills, then opens the third step,
 * enters a phone and asks for a code. submit enters a code and submits it, and the tests then read
 * the saved user or the latest toast. verifyCode returns the code the backend issued for a phone,
 * and each test uses its own phone number.
 */
package com.zendarix.yewuzhizhu.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.TextView;

import com.zendarix.yewuzhizhu.android.config.UserInfo;
import com.zendarix.yewuzhizhu.android.ui.login.Reg1Activity;
import com.zendarix.yewuzhizhu.android.ui.login.Reg3Activity;

import host.Start;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;

/** Registration's last step: the verification code the backend sends, then the new account is logged in. */
@RunWith(AppTestRunner.class)
public class RegisterTest
{
	private static Reg3Activity lastStep(String phone) throws Exception
	{
		// Clears any saved user, so UserInfo.read afterwards reflects only this registration.
		UserInfo.delete();
		// Pauses Robolectric's choreographer, so frame callbacks do not run while the steps are
		// driven.
		ShadowChoreographer.setPaused(true);
		// The first step starts a registration; the second keeps name, sex and industry.
		Robolectric.buildActivity(Reg1Activity.class).setup();
		// Static fields stand in for what the second step would have collected.
		Reg3Activity.mName = "李雷";
		Reg3Activity.mSex = "男";
		Reg3Activity.mIndustryID = "1";
		Reg3Activity.mIndustryName = "互联网";
		Reg3Activity activity = Robolectric.buildActivity(Reg3Activity.class).setup().get();
		((EditText) activity.findViewById(R.id.et_phone)).setText(phone);
		// Requesting the code makes the backend issue one for this phone, which verifyCode reads
		// back.
		activity.findViewById(R.id.textv_auth_code).performClick();
		Start.settle(1000);
		((EditText) activity.findViewById(R.id.et_pwd)).setText("abc123");
		((EditText) activity.findViewById(R.id.et_auth_pwd)).setText("abc123");
		return activity;
	}

	private static void submit(Reg3Activity activity, String code) throws Exception
	{
		((EditText) activity.findViewById(R.id.et_auth_code)).setText(code);
		activity.findViewById(R.id.textv_submit).performClick();
		Start.settle(2500);
	}

	@Test
	public void sentCodeRegistersAndLogsIn() throws Exception
	{
		Reg3Activity activity = lastStep("13900139001");
		// Submits exactly the code the backend issued for this phone.
		submit(activity, AppTestRunner.backend.verifyCode("13900139001"));
		assertTrue(UserInfo.read());
		assertEquals("13900139001", UserInfo.mPhone);
		assertEquals("李雷", UserInfo.mName);
	}

	@Test
	public void wrongCodeIsRefused() throws Exception
	{
		Reg3Activity activity = lastStep("13900139002");
		String code = AppTestRunner.backend.verifyCode("13900139002");
		// Picks a code that can never be the real one: 4321 if the issued code is 1234, otherwise
		// 1234.
		submit(activity, code.equals("1234") ? "4321" : "1234");
		assertFalse(UserInfo.read());
		assertEquals("验证码错误", ((TextView) ShadowToast.getLatestToast().getView()).getText().toString());
	}
}
