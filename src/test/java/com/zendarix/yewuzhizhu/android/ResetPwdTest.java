/*
 * Tests the password reset. reset clears the stored user, asks for a code for the phone number,
 * reads the code the backend issued and submits it, right or deliberately wrong, with the new
 * password typed twice. The success test then logs in through LoginTest.login with the new
 * password; the failure test expects the screen to stay open with a toast.
 */
package com.zendarix.yewuzhizhu.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.TextView;

import com.zendarix.yewuzhizhu.android.config.UserInfo;
import com.zendarix.yewuzhizhu.android.ui.login.LoginActivity;
import com.zendarix.yewuzhizhu.android.ui.login.ResetPwdActivity;

import host.Start;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;

/** Resetting the password with the code the backend sends; the new password then logs in. */
@RunWith(AppTestRunner.class)
public class ResetPwdTest
{
	private static ResetPwdActivity reset(boolean rightCode, String password) throws Exception
	{
		// No user is stored, so the reset runs logged out.
		UserInfo.delete();
		ShadowChoreographer.setPaused(true);
		ResetPwdActivity activity = Robolectric.buildActivity(ResetPwdActivity.class).setup().get();
		((EditText) activity.findViewById(R.id.et_phone)).setText("13800138000");
		activity.findViewById(R.id.textv_auth_code).performClick();
		Start.settle(1000);
		// Read after the 1000 ms settle so the code request has been made. For a wrong code the
		// test uses 1234, or 4321 when the real code is 1234, so the typed code always differs
		// from the real one.
		String code = AppTestRunner.backend.verifyCode("13800138000");
		((EditText) activity.findViewById(R.id.et_auth_code)).setText(rightCode ? code : code.equals("1234") ? "4321" : "1234");
		((EditText) activity.findViewById(R.id.et_pwd)).setText(password);
		((EditText) activity.findViewById(R.id.et_auth_pwd)).setText(password);
		activity.findViewById(R.id.textv_submit).performClick();
		Start.settle(2500);
		return activity;
	}

	@Test
	public void sentCodeResetsAndNewPasswordLogsIn() throws Exception
	{
		// The screen finishing means the backend accepted the code and the new password.
		assertTrue(reset(true, "abc789").isFinishing());

		LoginActivity login = LoginTest.login("13800138000", "abc789");
		assertTrue(login.isFinishing());
		// read returning true shows a user was stored by the login made with the new password.
		assertTrue(UserInfo.read());
		assertEquals("10001", UserInfo.mId);
	}

	@Test
	public void wrongCodeIsRefused() throws Exception
	{
		assertFalse(reset(false, "abc789").isFinishing());
		// The screen stays open, and the toast reports the wrong code.
		assertEquals("验证码错误", ((TextView) ShadowToast.getLatestToast().getView()).getText().toString());
	}
}
