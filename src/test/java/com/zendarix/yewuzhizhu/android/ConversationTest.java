/*
 * Robolectric tests of the IM conversation opened from the feedback screen. Each test sets a
 * logged-in user directly through UserInfo, connects IM, calls the feedback screen's
 * customer-service method and takes the started intent. The package manager must resolve that rong
 * link to ConversationActivity through the manifest's filter. The second test then opens the place
 * screen from the chat and checks that two fast presses of 定位 leave a single [位置] message.
 */
package com.zendarix.yewuzhizhu.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.zendarix.yewuzhizhu.android.config.UserInfo;
import com.zendarix.yewuzhizhu.android.ui.ConversationActivity;
import com.zendarix.yewuzhizhu.android.ui.FeedbackActivity;
import com.zendarix.yewuzhizhu.android.ui.LocationActivity;

import host.Start;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowChoreographer;

/** Chatting with customer service: the IM link opens the app's conversation screen through its intent filter. */
@RunWith(AppTestRunner.class)
public class ConversationTest
{
	@Test
	public void customerServiceConversationOpensThroughTheImLink() throws Exception
	{
		// The user is set on UserInfo and saved directly, with no login request.
		UserInfo.mId = "10001";
		UserInfo.mToken = "token10001";
		UserInfo.save();
		App.connectIm();
		ShadowChoreographer.setPaused(true);
		FeedbackActivity activity = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
		activity.ConversationCustomerService();
		Start.settle(1000);

		Application app = RuntimeEnvironment.getApplication();
		Intent link = Shadows.shadowOf(app).getNextStartedActivity();
		assertEquals("rong", link.getData().getScheme());
		// Resolving through the package manager checks the manifest's intent filter, not just the
		// text of the link.
		assertEquals(ConversationActivity.class.getName(), app.getPackageManager().resolveActivity(link, 0).activityInfo.name);
		ConversationActivity conversation = Robolectric.buildActivity(ConversationActivity.class, link).setup().get();
		Start.settle(1000);
		assertEquals("业务蜘蛛官方客服", ((TextView) conversation.findViewById(R.id.textv_top_title)).getText().toString());
	}

	@Test
	public void aPlacePickedWithTwoTapsIsSentOnce() throws Exception
	{
		UserInfo.mId = "10001";
		UserInfo.mToken = "token10001";
		UserInfo.save();
		App.connectIm();
		ShadowChoreographer.setPaused(true);
		FeedbackActivity activity = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
		activity.ConversationCustomerService();
		Start.settle(1000);
		Intent link = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		ConversationActivity conversation = Robolectric.buildActivity(ConversationActivity.class, link).setup().get();
		Start.settle(1000);

		TeamTest.view(conversation.getWindow().getDecorView(), "位置").performClick();
		LocationActivity location = Robolectric.buildActivity(LocationActivity.class, StartTest.nextStarted(LocationActivity.class)).setup().get();
		Start.settle(1000);
		// Tapped twice before the address comes back.
		View submit = TeamTest.view(location.getWindow().getDecorView(), "定位");
		submit.performClick();
		submit.performClick();
		Start.settle(1000);

		assertTrue(location.isFinishing());
		String shown = TeamTest.texts(conversation.getWindow().getDecorView());
		// split with limit -1 keeps trailing empty strings, so the piece count minus one equals
		// the number of matches even when the text ends with one: a[位置]b[位置] gives three pieces,
		// hence 2.
		assertEquals(shown, 1, shown.split("\\[位置\\]", -1).length - 1);
	}
}
