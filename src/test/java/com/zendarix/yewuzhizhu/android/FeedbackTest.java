/*
 * Fills in the feedback and phone fields and taps 提交. It then checks that the text was sent as
 * desc and that the screen is closing.
 */
package com.zendarix.yewuzhizhu.android;

import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.zendarix.yewuzhizhu.android.ui.FeedbackActivity;

import host.Start;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowChoreographer;

/** Feedback typed by the user reaches the backend, and the screen closes. */
@RunWith(AppTestRunner.class)
public class FeedbackTest
{
	@Test
	public void feedbackIsSentAndScreenCloses() throws Exception
	{
		// The mark is taken before the screen is built, so any request it sends on start is in the
		// log too.
		long mark = AppTestRunner.logMark();
		ShadowChoreographer.setPaused(true);
		FeedbackActivity activity = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
		((EditText) activity.findViewById(R.id.et_feedback)).setText("希望增加按行业筛选");
		((EditText) activity.findViewById(R.id.et_phone)).setText("13800138000");
		// Looks up the title bar's submit button by its label.
		activity.getTopSubmitView("提交").performClick();
		Start.settle(1500);

		String log = AppTestRunner.logSince(mark);
		assertTrue(log, log.contains("desc=希望增加按行业筛选"));
		assertTrue(activity.isFinishing());
	}
}
