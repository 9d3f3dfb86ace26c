package com.zendarix.yewuzhizhu.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.TextView;

import com.zendarix.yewuzhizhu.android.config.UserInfo;
import com.zendarix.yewuzhizhu.android.ui.login.LoginActivity;

import host.Start;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;

/** Logging in against the stand-in's account; the login is kept encrypted with libgetkey's key. */
@RunWith(AppTestRunner.class)
public class LoginTest
{
	static LoginActivity login(String phone, String password) throws Exception
	{
		// The login screen closes at once for a stored user: a person logs in from logged out.
		UserInfo.delete();
		ShadowChoreographer.setPaused(true);
		LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) activity.findViewById(R.id.et_phone)).setText(phone);
		((EditText) activity.findViewById(R.id.et_pwd)).setText(password);
		ShadowToast.reset();
		activity.findViewById(R.id.textv_submit).performClick();
		// Until the login is saved and the screen closes, or the server's refusal is shown.
		for (int i = 0; i < 40 && !activity.isFinishing() && ShadowToast.getLatestToast() == null; i++)
		{
			Start.settle(250);
		}
		return activity;
	}

	@Test
	public void wrongPasswordIsRefusedWithServersMessage() throws Exception
	{
		UserInfo.delete();
		LoginActivity activity = login("13800138000", "654321");
		assertFalse(activity.isFinishing());
		assertEquals("密码错误", ((TextView) ShadowToast.getLatestToast().getView()).getText().toString());
		assertFalse(UserInfo.read());
	}

	@Test
	public void loginIsSavedAndReadsBack() throws Exception
	{
		UserInfo.delete();
		LoginActivity activity = login("13800138000", "123456");
		assertTrue(activity.isFinishing());

		UserInfo.mId = "";
		UserInfo.mToken = "";
		assertTrue(UserInfo.read());
		assertEquals("10001", UserInfo.mId);
		assertEquals("token10001", UserInfo.mToken);
		assertEquals("13800138000", UserInfo.mPhone);
	}
}
