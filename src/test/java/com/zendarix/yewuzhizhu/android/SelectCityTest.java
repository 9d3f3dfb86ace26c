/*
 * Tests the city picker against the district data that App puts in place. One test reads the
 * letter index and calls the static selectCity; the other starts MainActivity so the hot cities
 * are kept, then taps one in the picker. Both check the province and city that end up in
 * CityLocationInfo.
 */
package com.zendarix.yewuzhizhu.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zendarix.yewuzhizhu.android.config.CityLocationInfo;
import com.zendarix.yewuzhizhu.android.ui.main.MainActivity;
import com.zendarix.yewuzhizhu.android.ui.selectCity.SelectCityActivity;

import host.Start;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowChoreographer;

/** The city picker reads the district data that ships with the app and App puts in place. */
@RunWith(AppTestRunner.class)
public class SelectCityTest
{
	@Test
	public void citiesAreIndexedByPinyinAndAChoiceKeepsItsProvince() throws Exception
	{
		ShadowChoreographer.setPaused(true);
		SelectCityActivity activity = Robolectric.buildActivity(SelectCityActivity.class).setup().get();
		Start.settle(1000);

		ViewGroup index = (ViewGroup) activity.findViewById(R.id.iv);
		List<String> letters = new ArrayList<String>();
		// Child 0 is skipped; every later child is read as one index letter.
		for (int i = 1; i < index.getChildCount(); i++)
		{
			letters.add(((TextView) index.getChildAt(i)).getText().toString());
		}
		// B and G must both appear, with B before G: the letters are in alphabetical order.
		assertTrue(letters.toString(), letters.contains("G") && letters.contains("B") && letters.indexOf("B") < letters.indexOf("G"));

		// Called statically with only the city name; the province comes from the district data.
		SelectCityActivity.selectCity("广州");
		assertEquals("广东", CityLocationInfo.mProvince);
		assertEquals("广州", CityLocationInfo.mCity);
	}

	@Test
	public void tappingAHotCityChoosesIt() throws Exception
	{
		ShadowChoreographer.setPaused(true);
		// The app keeps the hot cities (Public/getHotCity) when it starts; the home tab's city row opens the picker.
		Robolectric.buildActivity(MainActivity.class).setup();
		Start.settle(2500);
		SelectCityActivity activity = Robolectric.buildActivity(SelectCityActivity.class).setup().get();
		Start.settle(1000);

		ArrayList<View> cities = new ArrayList<View>();
		// Only the hot city list is searched, so a city with the same name elsewhere on the screen
		// is not matched.
		activity.findViewById(R.id.rv_hot_city).findViewsWithText(cities, "杭州", View.FIND_VIEWS_WITH_TEXT);
		cities.get(0).performClick();
		assertEquals("浙江", CityLocationInfo.mProvince);
		assertEquals("杭州", CityLocationInfo.mCity);
		// Choosing a city closes the picker.
		assertTrue(activity.isFinishing());
	}
}
