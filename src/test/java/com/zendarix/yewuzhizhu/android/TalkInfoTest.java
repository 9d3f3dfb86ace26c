/*
 * Robolectric tests drive the talk detail screen through its views and check the requests it logs
 * and the screens it starts. Each test begins with open, which logs in, builds the activity for a
 * talk id, waits for the header row and then empties the queue of started activities. The send
 * helper fills the reply box and taps its send button. Request checks take a log mark before an
 * action and search only the log written after it, so each check must follow the order mark,
 * action, read.
 */
package com.zendarix.yewuzhizhu.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.zendarix.yewuzhizhu.android.ui.ReportActivity;
import com.zendarix.yewuzhizhu.android.ui.talk.TalkInfoActivity;
import com.zendarix.yewuzhizhu.android.ui.talk.TalkUpListActivity;

import host.Start;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

/** A talk's detail page: comments and replies, likes, deleting one's own talk, reporting it and who liked it. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class TalkInfoTest
{
	/** Logs in and opens the talk as a row of the square does. */
	private static TalkInfoActivity open(String id) throws Exception
	{
		LoginTest.login("13800138000", "123456");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), TalkInfoActivity.class).putExtra("Id", id);
		TalkInfoActivity activity = Robolectric.buildActivity(TalkInfoActivity.class, intent).setup().get();
		// The talk is shown once its header row is bound.
		for (int i = 0; i < 40 && activity.findViewById(R.id.rv).findViewById(R.id.textv_bottom) == null; i++)
		{
			Start.settle(250);
		}
		// This empties the queue of intents started during setup. Later getNextStartedActivity
		// calls then return only what the test's own clicks start.
		while (Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null)
		{
		}
		return activity;
	}

	private static void send(TalkInfoActivity activity, String text) throws Exception
	{
		((EditText) activity.findViewById(R.id.et_reply)).setText(text);
		// The send button is looked up inside the reply bar, so a view with the same id elsewhere
		// in the layout is not clicked.
		activity.findViewById(R.id.ll_reply).findViewById(R.id.textv_reply).performClick();
		Start.settle(1500);
	}

	@Test
	public void commentAndReplyToAFloorAreSent() throws Exception
	{
		TalkInfoActivity activity = open("1001");
		View rv = activity.findViewById(R.id.rv);
		// Tapping the talk's own reply icon makes the comment go to the talk itself, so the first
		// request carries no cm_id.
		rv.findViewById(R.id.imgv_reply).performClick();
		long mark = AppTestRunner.logMark();
		send(activity, "");
		// An empty reply must send nothing. Checking the log since the mark proves that no request
		// went out.
		assertFalse(AppTestRunner.logSince(mark).contains("/Talk/submitTalkComment"));
		send(activity, "说得好，期待合作");
		String log = AppTestRunner.logSince(mark);
		// The expected text ends in a comma because more parameters follow content in the logged
		// request.
		assertTrue(log, log.contains("/Talk/submitTalkComment {id=1001, content=说得好，期待合作,"));

		// Tapping the first floor replies to it.
		View floor = ReleaseBusinessTest.find(rv, "1楼");
		// This climbs from the label to its enclosing floor row, because the click handler sits on
		// the row and not on the label.
		while (floor.getId() != R.id.ll_item)
		{
			floor = (View) floor.getParent();
		}
		floor.performClick();
		assertEquals("回复 1楼：", ((EditText) activity.findViewById(R.id.et_reply)).getHint().toString());
		mark = AppTestRunner.logMark();
		send(activity, "好的");
		log = AppTestRunner.logSince(mark);
		assertTrue(log, log.contains("/Talk/submitTalkComment {id=1001, cm_id=1001, content=好的,"));
	}

	@Test
	public void likeIsCancelledThenGiven() throws Exception
	{
		TalkInfoActivity activity = open("1001");
		View rv = activity.findViewById(R.id.rv);
		// The talk starts out liked by the user. The first tap therefore cancels the like (3 to 2)
		// and the second gives it back (2 to 3).
		assertEquals("3评论  3赞", ((TextView) rv.findViewById(R.id.textv_bottom)).getText().toString());
		long mark = AppTestRunner.logMark();
		rv.findViewById(R.id.imgv_up).performClick();
		Start.settle(2500);
		assertTrue(AppTestRunner.logSince(mark).contains("/Talk/cancelTalkPraise {id=1001,"));
		assertEquals("3评论  2赞", ((TextView) rv.findViewById(R.id.textv_bottom)).getText().toString());

		mark = AppTestRunner.logMark();
		rv.findViewById(R.id.imgv_up).performClick();
		Start.settle(2500);
		assertTrue(AppTestRunner.logSince(mark).contains("/Talk/praiseTalkInfo {id=1001,"));
		assertEquals("3评论  3赞", ((TextView) rv.findViewById(R.id.textv_bottom)).getText().toString());
	}

	@Test
	public void ownTalkIsDeletedAfterItsDialog() throws Exception
	{
		TalkInfoActivity activity = open("2001");
		// The author gets the delete and no report menu.
		assertEquals(View.GONE, activity.getTopMoreView().getVisibility());
		View delete = activity.findViewById(R.id.rv).findViewById(R.id.textv_delete);
		assertEquals(View.VISIBLE, delete.getVisibility());
		delete.performClick();
		long mark = AppTestRunner.logMark();
		ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
		// The confirm dialog is the last child added to the content frame, so the search starts
		// there and not at the page behind it.
		ReleaseBusinessTest.find(content.getChildAt(content.getChildCount() - 1), "删除").performClick();
		Start.settle(1500);

		assertTrue(AppTestRunner.logSince(mark).contains("/Talk/deleteTalkById {id=2001,"));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void othersTalkIsReportedAndItsLikersListed() throws Exception
	{
		TalkInfoActivity activity = open("1001");
		assertEquals(View.GONE, activity.findViewById(R.id.rv).findViewById(R.id.textv_delete).getVisibility());
		activity.getTopMoreView().performClick();
		ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
		// The popup menu is also the last child of the content frame. Its report row starts the
		// report screen, with type "3" for a talk.
		content.getChildAt(content.getChildCount() - 1).findViewById(R.id.ll_report).performClick();
		Intent report = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(ReportActivity.class.getName(), report.getComponent().getClassName());
		assertEquals("1001", report.getStringExtra("Id"));
		assertEquals("3", report.getStringExtra("Type"));

		activity.findViewById(R.id.rv).findViewById(R.id.ll_up_img).performClick();
		Intent likers = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(TalkUpListActivity.class.getName(), likers.getComponent().getClassName());
		long mark = AppTestRunner.logMark();
		// The likers screen is built from the intent the click started, so it loads the likers
		// with the id that intent carries.
		TalkUpListActivity list = Robolectric.buildActivity(TalkUpListActivity.class, likers).setup().get();
		Start.settle(1500);
		assertTrue(AppTestRunner.logSince(mark), AppTestRunner.logSince(mark).contains("id=1001"));
		assertNotNull(ReleaseBusinessTest.find(list.getWindow().getDecorView(), "李娜"));
	}
}
