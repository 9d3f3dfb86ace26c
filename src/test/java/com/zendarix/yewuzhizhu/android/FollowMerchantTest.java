/*
 * Drives the follow row in merchant 1001's menu twice. The row's label is read before each tap,
 * and the request log is checked after each tap. The first tap must unfollow, and the second must
 * follow again.
 */
package com.zendarix.yewuzhizhu.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zendarix.yewuzhizhu.android.config.UserInfo;
import com.zendarix.yewuzhizhu.android.ui.merchant.MerchantInfoActivity;

import host.Start;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

/** Following a merchant from its page's menu toggles: a followed merchant is unfollowed, then followed again. */
@RunWith(AppTestRunner.class)
public class FollowMerchantTest
{
	/** Opens the page's menu and taps its follow row; returns the row's label before the tap. */
	private static String tapFollow(MerchantInfoActivity activity) throws Exception
	{
		// Opening the menu adds its view into the activity's content frame.
		activity.getTopMoreView().performClick();
		ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
		// The menu is taken as the last child of the content frame, the one just added.
		View menu = content.getChildAt(content.getChildCount() - 1);
		// The label is read before the tap, so it shows the state that the tap acts on.
		String label = ((TextView) menu.findViewById(R.id.textv_follow)).getText().toString();
		menu.findViewById(R.id.ll_follow).performClick();
		Start.settle(1000);
		return label;
	}

	@Test
	public void followTogglesBetweenUnfollowAndFollow() throws Exception
	{
		UserInfo.mId = "10001";
		UserInfo.mToken = "token10001";
		UserInfo.save();
		ShadowChoreographer.setPaused(true);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MerchantInfoActivity.class).putExtra("Id", "1001");
		MerchantInfoActivity activity = Robolectric.buildActivity(MerchantInfoActivity.class, intent).setup().get();
		Start.settle(1500);

		// The stand-in's merchant is followed already (follow_state "1").
		long mark = AppTestRunner.logMark();
		// 取消关注 on the row means the merchant is followed now, so this tap must send unfollow.
		assertEquals("取消关注", tapFollow(activity));
		String log = AppTestRunner.logSince(mark);
		// The trailing space keeps "/Member/follow " from matching "/Member/followXxx"-style
		// paths; "/Member/unfollow" does not contain "/Member/follow".
		assertTrue(log, log.contains("/Member/unfollow {id=1001") && !log.contains("/Member/follow "));

		mark = AppTestRunner.logMark();
		assertEquals("关注商家", tapFollow(activity));
		log = AppTestRunner.logSince(mark);
		assertTrue(log, log.contains("/Member/follow {id=1001"));
	}
}
