/*
 * Taps the favourite star on business 1 twice and checks the requests each tap sends. The first
 * tap must only remove the favourite, and the second must add it back. A new log mark is set
 * before each tap, so each check sees only its own requests.
 */
package com.zendarix.yewuzhizhu.android;

import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.zendarix.yewuzhizhu.android.config.UserInfo;
import com.zendarix.yewuzhizhu.android.ui.business.BusinessInfoActivity;

import host.Start;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

/** The favourite star on a business toggles: a favourite is removed, then added again. */
@RunWith(AppTestRunner.class)
public class FavoriteBusinessTest
{
	@Test
	public void favoriteTogglesBetweenRemoveAndAdd() throws Exception
	{
		// Stores a logged-in user so the detail screen makes its calls as user 10001.
		UserInfo.mId = "10001";
		UserInfo.mToken = "token10001";
		UserInfo.save();
		// Frame callbacks are paused, so they run only when Start.settle advances the looper.
		ShadowChoreographer.setPaused(true);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), BusinessInfoActivity.class).putExtra("Id", "1");
		BusinessInfoActivity activity = Robolectric.buildActivity(BusinessInfoActivity.class, intent).setup().get();
		Start.settle(1500);

		// The stand-in's business is a favourite already (favorite_state "1").
		long mark = AppTestRunner.logMark();
		activity.getTopFavoriteView().performClick();
		Start.settle(1000);
		String log = AppTestRunner.logSince(mark);
		// The trailing space in "/Infosnew/favorites " stops the check from matching any longer
		// path that begins with favorites.
		assertTrue(log, log.contains("/Infosnew/delFavorites {id=1") && !log.contains("/Infosnew/favorites "));

		mark = AppTestRunner.logMark();
		activity.getTopFavoriteView().performClick();
		Start.settle(1000);
		log = AppTestRunner.logSince(mark);
		assertTrue(log, log.contains("/Infosnew/favorites {id=1"));
	}
}
