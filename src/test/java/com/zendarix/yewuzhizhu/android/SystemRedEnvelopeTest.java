/*
 * Opens a system red envelope given by Id and taps 拆. The test checks that the getSysHb request
 * carries that id, that the screen closes, and that the info screen it starts shows the amount
 * received.
 */
package com.zendarix.yewuzhizhu.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.zendarix.yewuzhizhu.android.config.UserInfo;
import com.zendarix.yewuzhizhu.android.ui.redEnvelope.SystemRedEnvelopeActivity;
import com.zendarix.yewuzhizhu.android.ui.redEnvelope.SystemRedEnvelopeInfoActivity;

import host.Start;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowChoreographer;

/** Opening a system red envelope (拆) claims it and shows the amount received. */
@RunWith(AppTestRunner.class)
public class SystemRedEnvelopeTest
{
	@Test
	public void openingShowsTheAmountReceived() throws Exception
	{
		UserInfo.mId = "10001";
		UserInfo.mToken = "token10001";
		UserInfo.save();
		long mark = AppTestRunner.logMark();
		ShadowChoreographer.setPaused(true);
		// The envelope id is passed as a string under "Id".
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SystemRedEnvelopeActivity.class).putExtra("Id", "7");
		SystemRedEnvelopeActivity activity = Robolectric.buildActivity(SystemRedEnvelopeActivity.class, intent).setup().get();
		activity.findViewById(R.id.textv_red_envelope).performClick();
		Start.settle(1500);

		String log = AppTestRunner.logSince(mark);
		// [,}] after 7 makes the id exactly 7, so an id such as 70 would not match.
		assertTrue(log, log.matches("(?s).*/User/getSysHb \\{id=7[,}].*"));
		assertTrue(activity.isFinishing());
		// The intent that the envelope screen started is handed to the info screen, so it shows
		// what was received.
		Intent next = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		SystemRedEnvelopeInfoActivity info = Robolectric.buildActivity(SystemRedEnvelopeInfoActivity.class, next).setup().get();
		assertEquals("5.20", ((TextView) info.findViewById(R.id.textv_money)).getText().toString());
	}
}
