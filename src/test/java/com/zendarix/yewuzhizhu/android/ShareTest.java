/*
 * Shares to WeChat as a logged-in user from a FeedbackActivity. The test checks that the completed
 * share is reported through extendApp with its channel.
 */
package com.zendarix.yewuzhizhu.android;

import static org.junit.Assert.assertTrue;

import com.zendarix.yewuzhizhu.android.config.UserInfo;
import com.zendarix.yewuzhizhu.android.ui.FeedbackActivity;
import com.zendarix.yewuzhizhu.android.util.Share;

import host.Start;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowChoreographer;

/** A completed share to WeChat is reported to the backend with its channel. */
@RunWith(AppTestRunner.class)
public class ShareTest
{
	@Test
	public void completedShareIsReportedWithItsChannel() throws Exception
	{
		UserInfo.mId = "10001";
		UserInfo.mToken = "token10001";
		UserInfo.save();
		long mark = AppTestRunner.logMark();
		ShadowChoreographer.setPaused(true);
		// The activity only serves as the context that shareWechat needs.
		FeedbackActivity activity = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
		Share.shareWechat(activity);
		Start.settle(1000);

		String log = AppTestRunner.logSince(mark);
		// The channel must appear on the same log line as extendApp.
		assertTrue(log, log.matches("(?s).*/User/extendApp \\{[^\\n]*channel=shareTypeWeChat.*"));
	}
}
