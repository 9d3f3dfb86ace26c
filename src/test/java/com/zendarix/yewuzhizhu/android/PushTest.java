/*
 * Checks that a pushed text message reaches the app's receiver declared in the manifest. The test
 * saves a logged-in user and broadcasts a push text action whose content is JSON with mode, title,
 * msg and show. It then reads the posted notification from the shadow notification manager and the
 * system message count kept in MessageFragment.
 */
package com.zendarix.yewuzhizhu.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.tencent.android.tpush.XGPushBaseReceiver;
import com.zendarix.yewuzhizhu.android.config.UserInfo;
import com.zendarix.yewuzhizhu.android.ui.main.MessageFragment;

import host.Start;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/** A pushed system notice reaches XgReceiver (declared in the manifest): notification and message counts. */
@RunWith(AppTestRunner.class)
public class PushTest
{
	@Test
	public void pushedNoticeIsShownAndRefreshesMessageCounts() throws Exception
	{
		// Saves an id and token first, so the receiver handles the push as it would for a
		// logged-in user.
		UserInfo.mId = "10001";
		UserInfo.mToken = "token10001";
		UserInfo.save();
		Context app = RuntimeEnvironment.getApplication();
		// setPackage makes the broadcast explicit for this app, so the manifest-declared receiver
		// gets it.
		app.sendBroadcast(new Intent(XGPushBaseReceiver.ACTION_TEXT_MESSAGE).setPackage(app.getPackageName())
				.putExtra(XGPushBaseReceiver.EXTRA_CONTENT, "{\"mode\":\"0\",\"title\":\"系统通知\",\"msg\":\"您的业务已通过审核\",\"show\":\"1\"}"));
		Start.settle(1500);

		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = Shadows.shadowOf(manager).getNotification(19227);
		assertEquals("系统通知", Shadows.shadowOf(notification).getContentTitle().toString());
		assertEquals("您的业务已通过审核", Shadows.shadowOf(notification).getContentText().toString());
		// The count is held as a string, so it is parsed before the comparison.
		assertTrue(Integer.parseInt(MessageFragment.mSystemCount) > 0);
	}
}
