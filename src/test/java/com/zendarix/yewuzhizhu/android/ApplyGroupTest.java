/*
 * Saves a logged-in user, opens the join-team screen with team id 3 in the Id extra, types a note
 * and presses the top send button. It then checks the backend log for the join request and that
 * the screen closed.
 */
package com.zendarix.yewuzhizhu.android;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import com.zendarix.yewuzhizhu.android.config.UserInfo;
import com.zendarix.yewuzhizhu.android.ui.group.ApplyGroupActivity;

import host.Start;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

/** Applying to join a team sends the team id and the note, then the screen closes. */
@RunWith(AppTestRunner.class)
public class ApplyGroupTest
{
	@Test
	public void applicationIsSentWithTeamAndNote() throws Exception
	{
		UserInfo.mId = "10001";
		UserInfo.mToken = "token10001";
		UserInfo.save();
		// The mark is taken before the screen is built, so anything sent while it opens is also in
		// the checked slice.
		long mark = AppTestRunner.logMark();
		ShadowChoreographer.setPaused(true);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ApplyGroupActivity.class).putExtra("Id", "3");
		ApplyGroupActivity activity = Robolectric.buildActivity(ApplyGroupActivity.class, intent).setup().get();
		((EditText) activity.findViewById(R.id.et)).setText("我是做建材的，想加入团队");
		activity.getTopSubmitView("发送").performClick();
		Start.settle(1500);

		String log = AppTestRunner.logSince(mark);
		// tid=3 must be followed by a comma or brace, so an id such as 30 does not match; the note
		// is checked on its own because the pattern does not fix its place.
		assertTrue(log, log.matches("(?s).*/Teamsec/joinTeam \\{[^\\n]*tid=3[,}].*") && log.contains("我是做建材的，想加入团队"));
		assertTrue(activity.isFinishing());
	}
}
