/*
 * Tests the app's start. start builds MainActivity with frame callbacks paused and settles 3000 ms
 * for the start-up requests. nextStarted reads the started intents in order to find one for a
 * given screen. The tests cover the home tab filled from the backend, a start with receiver export
 * flags checked, welcome pages shown once, and the update screen. System properties set by a test
 * are cleared in noUpdate.
 */
package com.zendarix.yewuzhizhu.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zendarix.yewuzhizhu.android.ui.UpActivity;
import com.zendarix.yewuzhizhu.android.ui.WelcomeActivity;
import com.zendarix.yewuzhizhu.android.ui.main.MainActivity;

import host.Start;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** The program's start: MainActivity, launched through App, against the backend stand-in. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class StartTest
{
	/**
	 * Clears both properties after every test, so a test that sets one does not change how later
	 * tests start.
	 */
	@After
	public void noUpdate()
	{
		System.clearProperty("backend.update");
		System.clearProperty("robolectric.validateReceiverExportFlags");
	}

	private static MainActivity start() throws Exception
	{
		org.robolectric.shadows.ShadowChoreographer.setPaused(true);
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		Start.settle(3000);
		return controller.get();
	}

	/**
	 * Takes started intents one by one until one names the class. Every intent it passes over is
	 * consumed, so a later call never sees them. Returns null if none matches.
	 */
	static Intent nextStarted(Class<?> activity)
	{
		Intent intent;
		while ((intent = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null)
		{
			if (intent.getComponent() != null && intent.getComponent().getClassName().equals(activity.getName()))
			{
				return intent;
			}
		}
		return null;
	}

	@Test
	public void cleanStartShowsHomeTabFilledFromBackend() throws Exception
	{
		long mark = AppTestRunner.logMark();
		MainActivity main = start();

		// Banners from Public/getHomeInfo: one page dot per banner.
		assertEquals(3, ((RelativeLayout) main.findViewById(R.id.rl_banner_page)).getChildCount());
		// City from the location stand-in's fix.
		assertEquals("广州", ((TextView) main.findViewById(R.id.textv_city)).getText().toString());
		// The five start-up requests below must all be logged after the mark.
		String log = AppTestRunner.logSince(mark);
		for (String call : new String[] { "Public/getHomeInfo", "Public/getCate", "Public/getType", "Public/getHotCity", "Publicsec/memberMenu" })
		{
			assertTrue(call, log.contains("/" + call));
		}
	}

	@Test
	public void startsWhereAndroid14AsksWhoMayReachTheReceivers() throws Exception
	{
		// Android 14 refuses, to an app that targets it, a receiver registered without saying whether other apps may reach it.
		System.setProperty("robolectric.validateReceiverExportFlags", "true");
		// With the check on, MainActivity must still start and show its city, so each receiver it
		// registers states whether other apps may reach it.
		MainActivity main = start();
		assertEquals("广州", ((TextView) main.findViewById(R.id.textv_city)).getText().toString());
	}

	@Test
	public void firstStartShowsWelcomePagesOnceForThisVersion() throws Exception
	{
		start();
		// The first start opens the welcome pages.
		assertNotNull(nextStarted(WelcomeActivity.class));

		// Leaving the welcome pages records the version, so the next start skips them.
		Robolectric.buildActivity(WelcomeActivity.class).setup().pause().stop().destroy();
		// The welcome screen was taken through to destroy before this start, so the version has
		// been recorded.
		start();
		// Null here means no welcome intent was started on the second start.
		assertNull(nextStarted(WelcomeActivity.class));
	}

	@Test
	public void newVersionOnServerOpensUpdateScreen() throws Exception
	{
		// Makes the backend report a newer version on this start; noUpdate clears it afterwards.
		System.setProperty("backend.update", "true");
		start();
		Intent up = nextStarted(UpActivity.class);
		assertNotNull(up);
		// The update screen receives the server's version.
		assertEquals("2.0.0", up.getStringExtra("Version"));
	}
}
