/*
 * Publishes a text-only post from ReleaseTalkActivity as a logged-in user. The test checks that
 * the publicTalk request carries the typed content and that the screen then closes.
 */
package com.zendarix.yewuzhizhu.android;

import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.zendarix.yewuzhizhu.android.config.UserInfo;
import com.zendarix.yewuzhizhu.android.ui.talk.ReleaseTalkActivity;

import host.Start;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowChoreographer;

/** A post to the square (广场) without pictures or location is published and the screen closes. */
@RunWith(AppTestRunner.class)
public class ReleaseTalkTest
{
	@Test
	public void postIsPublished() throws Exception
	{
		UserInfo.mId = "10001";
		UserInfo.mToken = "token10001";
		UserInfo.save();
		// The mark is taken before the activity is built, so requests made during setup are also
		// searched.
		long mark = AppTestRunner.logMark();
		ShadowChoreographer.setPaused(true);
		ReleaseTalkActivity activity = Robolectric.buildActivity(ReleaseTalkActivity.class).setup().get();
		((EditText) activity.findViewById(R.id.et)).setText("承接广州地区装修业务");
		activity.getTopSubmitView("发布").performClick();
		Start.settle(2500);

		String log = AppTestRunner.logSince(mark);
		// [^\n]* keeps the content match on the same log line as the publicTalk request, not on
		// some later request.
		assertTrue(log, log.matches("(?s).*/Talk/publicTalk \\{[^\\n]*content=承接广州地区装修业务.*"));
		assertTrue(activity.isFinishing());
	}
}
