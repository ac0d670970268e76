/*
 * Shows a checkbox list of calendar account names received from an asynchronous query on the
 * calendar API singleton. When names arrive, each checkbox takes its checked state from the API,
 * that state is written to the preferences file, and the list is refreshed. A null or empty result
 * leaves the list unchanged.
 */
package com.jalnetra.wearcalendar;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;

import com.jalnetra.wearlibrary.wear.activities.WearPreferencesActivityBase;
import com.jalnetra.wearlibrary.wear.features.PhoneData;

import java.util.ArrayList;
import java.util.List;

public class SelectCalendarActivity extends WearPreferencesActivityBase {

	/** The calendar preferences list. */
	private List<Preference> calendarPreferences;

	/**
	 * Starts the SelectCalendarActivity.
	 */
    public static void show(Activity activity) {
		Intent intent = new Intent(activity, SelectCalendarActivity.class);
		activity.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		final Context context = this;
		// The list is built only inside this callback, so it stays empty until the query returns.
		CalendarApi.getInstance().queryAccountNames(null, false,
                new PhoneData.PhoneDataCallback<ArrayList<String>>() {
					
					@Override
					public Context getContext() {
						return context;
					}
					
					@Override
					public void onDataReceived(ArrayList<String> calendars) {
						if (calendars != null && calendars.size() != 0) {
							for (String calendarName : calendars) {
								CheckBoxPreference calendarPreference = new CheckBoxPreference(context);
								// The calendar name serves as both key and title, so the stored
								// flag is found by that name.
								calendarPreference.setKey(calendarName);
								calendarPreference.setChecked(CalendarApi.getInstance().isCalendarEnabled(calendarName));
								calendarPreference.setTitle(calendarName);
								calendarPreference.setIcon(R.drawable.action_calendar);
								// store the current state so the preference file matches the shown list
								getPrefs().edit().putBoolean(calendarPreference.getKey(),
										calendarPreference.isChecked()).commit();
								calendarPreferences.add(calendarPreference);
							}

							refreshList();
						}
					}
				});
	}

	@Override
	protected List<Preference> getPreferences() {
		// Created on first call, so every later call returns the same list that the callback
		// fills.
		if (calendarPreferences == null) {
			calendarPreferences = new ArrayList<Preference>();
		}

		return calendarPreferences;
	}

	@Override
	protected String getPreferencesFile() {
		// Names the preferences file holding one boolean per calendar name.
		return "Calendars";
	}

}
