/*
 * Robolectric tests for the friends screens: searching and deleting contacts, new-friend requests,
 * adding from the phone book, picking friends for a post, and inviting by number. The static
 * helpers find views by their shown text, climb to the row that handles a tap, and poll the looper
 * until a condition holds. These tests wait on settleUntil instead of fixed delays. PhoneBook
 * stands in for the contacts provider and answers only the two query shapes the new-friend screen
 * uses.
 */
package com.zendarix.yewuzhizhu.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.zendarix.yewuzhizhu.android.config.UserInfo;
import com.zendarix.yewuzhizhu.android.ui.InviteFriendActivity;
import com.zendarix.yewuzhizhu.android.ui.contacts.ContactsActivity;
import com.zendarix.yewuzhizhu.android.ui.contacts.ContactsSearchActivity;
import com.zendarix.yewuzhizhu.android.ui.contacts.ContactsSelectActivity;
import com.zendarix.yewuzhizhu.android.ui.contacts.NewFriendActivity;
import com.zendarix.yewuzhizhu.android.ui.talk.ReleaseTalkActivity;

import host.Start;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;

import root.view.SwipeRefreshView;

/** Friends: searching and deleting them, new friend requests and the phone book, picking friends, inviting by number. */
@RunWith(AppTestRunner.class)
public class FriendsTest
{
	/** The phone book: contact 7 (王芳) has a number, contact 8 (陈静) has none. */
	public static class PhoneBook extends ContentProvider
	{
		/**
		 * Returning true reports the provider as started.
		 */
		@Override
		public boolean onCreate()
		{
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
		{
			// A contact lookup by URI returns one row whose id is the last path segment; id 7 gets
			// 王芳 and any other id gets 陈静.
			if (uri.getPath().startsWith("/contacts/"))
			{
				MatrixCursor contact = new MatrixCursor(new String[] { ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME });
				contact.addRow(new Object[] { uri.getLastPathSegment(), uri.getLastPathSegment().equals("7") ? "王芳" : "陈静" });
				return contact;
			}
			MatrixCursor phones = new MatrixCursor(new String[] { ContactsContract.CommonDataKinds.Phone.NUMBER });
			// A phone lookup returns a number only when the selection names contact 7; for contact
			// 8 the cursor is empty.
			if (selection.equals(ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=7"))
			{
				phones.addRow(new Object[] { "13700137000" });
			}
			return phones;
		}

		@Override
		public String getType(Uri uri)
		{
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values)
		{
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] selectionArgs)
		{
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs)
		{
			return 0;
		}
	}

	/**
	 * Stores user 10001 as logged in and pauses frame callbacks, so frames run only when the
	 * looper is advanced.
	 */
	static void login()
	{
		UserInfo.mId = "10001";
		UserInfo.mToken = "token10001";
		UserInfo.save();
		ShadowChoreographer.setPaused(true);
	}

	/** Runs the looper until done holds, for at most 15 s (the machine may be busy). */
	static void settleUntil(Callable<Boolean> done) throws Exception
	{
		// Checks done before each wait, so at most 75 waits of 200 ms, 15 s in all; it returns
		// quietly on timeout and leaves the failure to the assertion that follows.
		for (int i = 0; i < 75 && !done.call(); i++)
		{
			Start.settle(200);
		}
	}

	/** The shown view with exactly this text, or null. */
	static View text(Activity activity, String text)
	{
		ArrayList<View> views = new ArrayList<View>();
		// findViewsWithText matches case-insensitive substrings, so the loop below keeps only a
		// shown TextView whose text is equal.
		activity.getWindow().getDecorView().findViewsWithText(views, text, View.FIND_VIEWS_WITH_TEXT);
		for (View view : views)
		{
			if (view instanceof TextView && view.isShown() && ((TextView) view).getText().toString().equals(text))
			{
				return view;
			}
		}
		return null;
	}

	/** The row around the view showing text that answers a tap (or a long press). */
	static View row(Activity activity, String text, boolean longPress)
	{
		View view = text(activity, text);
		// Climbs until it reaches a view that has a click listener or, for a long press, is
		// long-clickable.
		while (longPress ? !view.isLongClickable() : !view.hasOnClickListeners())
		{
			view = (View) view.getParent();
		}
		return view;
	}

	/** Taps the right-hand button of the confirm dialog on top and waits until it closes. */
	static void confirm(final Activity activity) throws Exception
	{
		activity.findViewById(R.id.textv_dialog_submit_right).performClick();
		// The dialog counts as closed once neither the 删除 nor the 清理 label is shown.
		settleUntil(() -> text(activity, "删除") == null && text(activity, "清理") == null);
	}

	static Intent nextStarted()
	{
		return Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** The texts of the shown views with the id inside list. */
	static List<String> texts(View list, int id)
	{
		List<String> texts = new ArrayList<String>();
		// Walks the tree depth-first, so texts come in on-screen child order; a view that is not a
		// ViewGroup yields an empty list.
		for (int i = 0; list instanceof ViewGroup && i < ((ViewGroup) list).getChildCount(); i++)
		{
			View child = ((ViewGroup) list).getChildAt(i);
			if (child.getId() == id && child.isShown())
			{
				texts.add(((TextView) child).getText().toString());
			}
			texts.addAll(texts(child, id));
		}
		return texts;
	}

	private static String sections(ContactsActivity activity)
	{
		// Child 0 of the index view is skipped and the rest are read as section letters, for
		// example "[L, W, Z]".
		ViewGroup index = (ViewGroup) activity.findViewById(R.id.iv);
		List<String> sections = new ArrayList<String>();
		for (int i = 1; i < index.getChildCount(); i++)
		{
			sections.add(((TextView) index.getChildAt(i)).getText().toString());
		}
		return sections.toString();
	}

	private static List<String> found(ContactsSearchActivity search, String key) throws Exception
	{
		final View list = search.findViewById(R.id.rv_contacts_search);
		final List<String> before = texts(list, R.id.textv_name_contacts);
		search.getTopSearchEditText().setText(key);
		// Waits until the result list differs from the one before the key was typed, so a search
		// that matches the same names as before would wait the full 15 s.
		settleUntil(() -> !texts(list, R.id.textv_name_contacts).equals(before));
		return texts(list, R.id.textv_name_contacts);
	}

	@Test
	public void friendsAreFoundByNameAndPinyinAndOneIsDeleted() throws Exception
	{
		login();
		final ContactsActivity contacts = Robolectric.buildActivity(ContactsActivity.class).setup().get();
		// Waits for both the section index and the search row, because the list loads
		// asynchronously.
		settleUntil(() -> sections(contacts).equals("[L, W, Z]") && contacts.findViewById(R.id.rl_search) != null);

		contacts.findViewById(R.id.rl_search).performClick();
		ContactsSearchActivity search = Robolectric.buildActivity(ContactsSearchActivity.class, nextStarted()).setup().get();
		assertEquals("[李娜]", found(search, "李").toString());
		// Search is expected to match by pinyin as well as by Chinese characters: WangQ finds 王强.
		assertEquals("[王强]", found(search, "WangQ").toString());

		// Back on the list, 李娜 is deleted with a long press.
		final android.support.v7.widget.RecyclerView list = (android.support.v7.widget.RecyclerView) contacts.findViewById(R.id.rv_contacts);
		// Scrolls to the end so that 李娜's row is bound and shown before it is looked up.
		list.scrollToPosition(list.getAdapter().getItemCount() - 1);
		settleUntil(() -> text(contacts, "李娜") != null);
		long mark = AppTestRunner.logMark();
		row(contacts, "李娜", true).performLongClick();
		confirm(contacts);
		String log = AppTestRunner.logSince(mark);
		assertTrue(log, log.contains("/User/delFriend {id=1002,"));
		// With 李娜 gone, section L disappears from the index.
		assertEquals("[W, Z]", sections(contacts));
		assertEquals(null, text(contacts, "李娜"));
	}

	@Test
	public void newFriendIsAcceptedAnotherDeletedAndPhoneBookContactAdded() throws Exception
	{
		login();
		// Registers PhoneBook under the contacts authority, so the screen's contact lookups reach
		// it.
		Robolectric.setupContentProvider(PhoneBook.class, ContactsContract.AUTHORITY);
		final NewFriendActivity activity = Robolectric.buildActivity(NewFriendActivity.class).setup().get();
		final View list = activity.findViewById(R.id.rv_new_friend);
		// Waits for all three requests to be bound before their texts are compared.
		settleUntil(() -> texts(list, R.id.textv_name).size() == 3);
		assertEquals("[张伟, 李娜, 王强]", texts(list, R.id.textv_name).toString());
		// Each row's desc shows its state or the requester's message; 李娜's pending request shows
		// her message.
		assertEquals("[已发送好友请求, 专注中小企业数字化服务，响应快，售后有保障。, 已添加]", texts(list, R.id.textv_desc).toString());

		// 李娜 asks to be friends: 接受 adds her.
		long mark = AppTestRunner.logMark();
		text(activity, "接受").performClick();
		// The 接受 button disappears once the request is accepted.
		settleUntil(() -> text(activity, "接受") == null);
		assertTrue(AppTestRunner.logSince(mark).contains("/User/agreeRequest {id=1002,"));
		assertEquals("[已发送好友请求, 已添加, 已添加]", texts(list, R.id.textv_desc).toString());

		// 王强's request is deleted (the stand-in lists it again when the list reloads).
		mark = AppTestRunner.logMark();
		row(activity, "王强", true).performLongClick();
		// The long press must open the delete-request confirmation before confirm taps its right
		// button.
		assertEquals(activity.getString(R.string.new_friend_03), ((TextView) activity.findViewById(R.id.textv_dialog_content)).getText().toString());
		confirm(activity);
		assertTrue(AppTestRunner.logSince(mark).contains("/User/delRequest {id=1003,"));

		// A contact picked from the phone book is added by number; one without a number is refused.
		mark = AppTestRunner.logMark();
		activity.findViewById(R.id.ll_add_contacts).performClick();
		Intent pick = nextStarted();
		// Adding from contacts goes through the system contact picker.
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		Uri contacts = ContactsContract.Contacts.CONTENT_URI;
		// Contact 8 has no number, so the screen must show the new_friend_01 toast and send
		// nothing.
		Shadows.shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.withAppendedPath(contacts, "8")));
		Start.settle(500);
		assertEquals(activity.getString(R.string.new_friend_01), ((TextView) ShadowToast.getLatestToast().getView()).getText().toString());
		assertFalse(AppTestRunner.logSince(mark).contains("/User/addBookFriend"));

		final long added = AppTestRunner.logMark();
		Shadows.shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.withAppendedPath(contacts, "7")));
		// Waits for the list to reload, which follows a successful addBookFriend.
		settleUntil(() -> AppTestRunner.logSince(added).contains("/User/newFriendList "));
		String log = AppTestRunner.logSince(added);
		// The order matters: addBookFriend with 13700137000, the number PhoneBook gives contact 7,
		// comes before newFriendList.
		assertTrue(log, log.matches("(?s).*/User/addBookFriend \\{phone=13700137000,.*/User/newFriendList .*"));
	}

	@Test
	public void pullingToRefreshAfterTheFirstPageFailedShowsTheRequests() throws Exception
	{
		login();
		// The screen opens without a network, so the first page fails; the network comes back and the list is pulled down.
		ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = network.getActiveNetworkInfo();
		// Setting no active network makes the first page load fail; the original info is kept so
		// the network can be restored.
		Shadows.shadowOf(network).setActiveNetworkInfo(null);
		final NewFriendActivity activity = Robolectric.buildActivity(NewFriendActivity.class).setup().get();
		Start.settle(1500);
		final android.support.v7.widget.RecyclerView list = (android.support.v7.widget.RecyclerView) activity.findViewById(R.id.rv_new_friend);
		// No adapter means no rows were ever bound.
		assertEquals(null, list.getAdapter());
		Shadows.shadowOf(network).setActiveNetworkInfo(online);
		// The refresh listener is read from SwipeRefreshView's private field by reflection and
		// called directly, in place of a pull gesture.
		Field pull = SwipeRefreshView.class.getDeclaredField("mOnSwipeRefreshListener");
		pull.setAccessible(true);
		((SwipeRefreshView.OnSwipeRefreshListener) pull.get(activity.findViewById(R.id.srv))).onRefresh();
		settleUntil(() -> texts(list, R.id.textv_name).size() == 3);
		assertEquals("[张伟, 李娜, 王强]", texts(list, R.id.textv_name).toString());
	}

	/** Opens the friend picker from a new post's @ row, as the post screen does. */
	private static ContactsSelectActivity openPicker(ReleaseTalkActivity talk) throws Exception
	{
		talk.findViewById(R.id.ll_at).performClick();
		final ContactsSelectActivity select = Robolectric.buildActivity(ContactsSelectActivity.class, nextStarted()).setup().get();
		// The picker's list loads asynchronously; 王强 being shown means the rows are ready to tap.
		settleUntil(() -> text(select, "王强") != null);
		return select;
	}

	private static String publish(ReleaseTalkActivity talk) throws Exception
	{
		final long mark = AppTestRunner.logMark();
		((EditText) talk.findViewById(R.id.et)).setText("周末一起去看展会");
		talk.getTopSubmitView("发布").performClick();
		settleUntil(() -> AppTestRunner.logSince(mark).contains("/Talk/publicTalk "));
		return AppTestRunner.logSince(mark);
	}

	@Test
	public void pickedFriendsReachThePost() throws Exception
	{
		login();
		ReleaseTalkActivity talk = Robolectric.buildActivity(ReleaseTalkActivity.class).setup().get();
		ContactsSelectActivity select = openPicker(talk);
		row(select, "李娜", false).performClick();
		row(select, "王强", false).performClick();
		TextView submit = (TextView) select.findViewById(R.id.textv_top_submit_text);
		// The confirm label counts the picks: two are picked, so 确定(2).
		assertEquals("确定(2)", submit.getText().toString());
		submit.performClick();
		final ViewGroup atUsers = (ViewGroup) talk.findViewById(R.id.ll_at_user);
		// The post screen fills its @ row only after the picker's result arrives.
		settleUntil(() -> atUsers.getChildCount() > 0);

		assertTrue(select.isFinishing());
		// Two avatars, each after a spacer.
		assertEquals(4, atUsers.getChildCount());
		String log = publish(talk);
		// uids lists the picked ids joined by commas; [,}] ends the match so that 1003 is the last
		// id.
		assertTrue(log, log.matches("(?s).*/Talk/publicTalk \\{[^\\n]*uids=1002,1003[,}].*"));
	}

	@Test
	public void confirmingWithNobodyPickedPostsWithoutAnyone() throws Exception
	{
		login();
		ReleaseTalkActivity talk = Robolectric.buildActivity(ReleaseTalkActivity.class).setup().get();
		ContactsSelectActivity select = openPicker(talk);
		select.findViewById(R.id.textv_top_submit_text).performClick();
		Start.settle(500);

		assertTrue(select.isFinishing());
		assertEquals(0, ((ViewGroup) talk.findViewById(R.id.ll_at_user)).getChildCount());
		String log = publish(talk);
		// With nobody picked, uids is still sent but empty.
		assertTrue(log, log.matches("(?s).*/Talk/publicTalk \\{[^\\n]*uids=[,}].*"));
	}

	@Test
	public void inviteIsSentOnlyToAMobileNumber() throws Exception
	{
		login();
		InviteFriendActivity activity = Robolectric.buildActivity(InviteFriendActivity.class).setup().get();
		EditText phone = (EditText) activity.findViewById(R.id.et_phone);
		TextView submit = (TextView) activity.findViewById(R.id.textv_top_submit);
		final long mark = AppTestRunner.logMark();
		// Ten digits, and eleven digits that start with 2: neither is accepted as a mobile number.
		for (String bad : new String[] { "1370013700", "23700137000" })
		{
			phone.setText(bad);
			submit.performClick();
			Start.settle(500);
			// Half alpha marks the submit button as disabled.
			assertEquals(0.5f, submit.getAlpha(), 0.01f);
		}
		assertFalse(AppTestRunner.logSince(mark).contains("/User/shareApp"));

		phone.setText("13700137000");
		Start.settle(200);
		// A valid 11-digit number starting with 1 enables the button at full alpha.
		assertEquals(1f, submit.getAlpha(), 0.01f);
		submit.performClick();
		// The toast is shown once the shareApp reply has been handled.
		settleUntil(() -> ShadowToast.getLatestToast() != null);
		String log = AppTestRunner.logSince(mark);
		assertTrue(log, log.contains("/User/shareApp {mob=13700137000,"));
		assertEquals("操作成功", ((TextView) ShadowToast.getLatestToast().getView()).getText().toString());
	}
}
