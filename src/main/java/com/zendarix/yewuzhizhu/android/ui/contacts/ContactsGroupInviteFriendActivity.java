/*
 * Opens the contacts screen in select mode "1" only when the "Mode" extra equals "1"; a missing or
 * different value gives mode "0".
 */
package com.zendarix.yewuzhizhu.android.ui.contacts;

import android.os.Bundle;

public class ContactsGroupInviteFriendActivity extends ContactsActivity
{
	@Override
	public String getBaseAction()
	{
		return "ContactsGroupInviteFriendActivity";
	}

	@Override
	public void onCreate(Bundle savedInstanceState, String baseAction)
	{
		// The parent setup runs first so that startSelectMode works on an initialized screen.
		super.onCreate(savedInstanceState, baseAction);

		if (getIntent().hasExtra("Mode"))
		{
			if (getIntent().getExtras().getString("Mode").equals("1"))
			{
				startSelectMode("1");
			} else
			{
				startSelectMode("0");
			}
		} else
		{
			startSelectMode("0");
		}
	}
}
