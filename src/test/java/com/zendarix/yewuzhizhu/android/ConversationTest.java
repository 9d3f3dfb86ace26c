package com.zendarix.yewuzhizhu.android;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.zendarix.yewuzhizhu.android.config.UserInfo;
import com.zendarix.yewuzhizhu.android.ui.ConversationActivity;
import com.zendarix.yewuzhizhu.android.ui.FeedbackActivity;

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
		assertEquals(ConversationActivity.class.getName(), app.getPackageManager().resolveActivity(link, 0).activityInfo.name);
		ConversationActivity conversation = Robolectric.buildActivity(ConversationActivity.class, link).setup().get();
		Start.settle(1000);
		assertEquals("业务蜘蛛官方客服", ((TextView) conversation.findViewById(R.id.textv_top_title)).getText().toString());
	}
}
