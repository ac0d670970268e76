/*
 * Checks how AppSettings reads its day counts from the default shared preferences: a stored
 * numeric string is parsed, and text that is not a number yields 7.
 */
package com.jalnetra.wearcalendar;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppSettingsTest {

	@Test
	public void readsStoredDayCountAndFallsBackOnText() {
		Context context = RuntimeEnvironment.getApplication();
		PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putString("calendar2_days", "3").putString("calendar1_days", "week").commit();
		assertEquals(3, AppSettings.calendar2Days(context));
		// "week" does not parse as a number, so the fallback of 7 is expected.
		assertEquals(7, AppSettings.calendar1Days(context));
	}
}
