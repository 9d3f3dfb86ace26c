/*
 * With a stored user, opens the main screen, taps the check-in row and checks the label and points
 * shown after the reply.
 */
package com.zendarix.yewuzhizhu.android;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.zendarix.yewuzhizhu.android.config.UserInfo;
import com.zendarix.yewuzhizhu.android.ui.main.MainActivity;

import host.Start;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowChoreographer;

/** The daily check-in on the home tab, once the user is online. */
@RunWith(AppTestRunner.class)
public class HomeSignInTest
{
	@Test
	public void checkInShowsTheGainedPoints() throws Exception
	{
		UserInfo.mId = "10001";
		UserInfo.mToken = "token10001";
		UserInfo.save();
		ShadowChoreographer.setPaused(true);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Gives the home tab time to load before the check-in row is tapped.
		Start.settle(3000);

		main.findViewById(R.id.rl_sign_in).performClick();
		Start.settle(1500);
		assertEquals("已签到", ((TextView) main.findViewById(R.id.textv_sign_in)).getText().toString());
		// The points gained are shown with a leading plus sign.
		assertEquals("+3", ((TextView) main.findViewById(R.id.textv_add_integral)).getText().toString());
	}
}
