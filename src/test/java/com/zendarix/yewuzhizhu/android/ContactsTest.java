package com.zendarix.yewuzhizhu.android;

import static org.junit.Assert.assertEquals;

import android.view.ViewGroup;
import android.widget.TextView;

import com.zendarix.yewuzhizhu.android.config.UserInfo;
import com.zendarix.yewuzhizhu.android.ui.contacts.ContactsActivity;

import host.Start;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowChoreographer;

/** The friend list from the backend, sectioned by the first letter of each name's pinyin. */
@RunWith(AppTestRunner.class)
public class ContactsTest
{
	@Test
	public void friendsAreSectionedByPinyinInitial() throws Exception
	{
		UserInfo.mId = "10001";
		UserInfo.mToken = "token10001";
		UserInfo.save();
		ShadowChoreographer.setPaused(true);
		ContactsActivity activity = Robolectric.buildActivity(ContactsActivity.class).setup().get();
		Start.settle(1500);

		// 李娜, 王强 and 张伟: child 0 of the index is the search icon.
		ViewGroup index = (ViewGroup) activity.findViewById(R.id.iv);
		List<String> sections = new ArrayList<String>();
		for (int i = 1; i < index.getChildCount(); i++)
		{
			sections.add(((TextView) index.getChildAt(i)).getText().toString());
		}
		assertEquals("[L, W, Z]", sections.toString());
	}
}
