/*
 * Builds the keyboard settings screen: a language list and three checkboxes, each stored under a
 * fixed key. WearPreferencesActivityBase obtains them through getPreferences, and the caller
 * decides through show whether the predictions option appears.
 */
package com.jalnetra.wearlibrary.wear.activities;

import android.app.Activity;
import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;

import com.jalnetra.wearlibrary.R;
import com.jalnetra.wearlibrary.wear.views.Keyboard;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class KeyboardSettingsActivity extends WearPreferencesActivityBase {
	private static final String EXTRA_PREDICTIONS = "EXTRA_PREDICTIONS";

	/**
	 * Passing false hides the predictions checkbox; a missing extra counts as true.
	 */
	public static void show(Activity parent, int requestCode, boolean showPredictions) {
		Intent intent = new Intent(parent, KeyboardSettingsActivity.class);
		intent.putExtra(EXTRA_PREDICTIONS, showPredictions);
		parent.startActivityForResult(intent, requestCode);
	}

	@Override
	protected List<Preference> getPreferences() {
		ListPreference keyboardLanguage = new ListPreference(this);
		keyboardLanguage.setKey("keyboard_language");
		keyboardLanguage.setTitle(R.string.keyboard_pref_language);

		List<String> keyboardNames = new ArrayList<String>();
		// Names are built in the order of KEYBOARDS, so entry i labels value i.
		for (String keyboardCode : Keyboard.KEYBOARDS)
			keyboardNames.add(Keyboard.getKeyboardName(this, keyboardCode));

		keyboardLanguage.setEntries(keyboardNames.toArray(new String[keyboardNames.size()]));
		keyboardLanguage.setEntryValues(Keyboard.KEYBOARDS);
		// With no saved choice the list selects the system keyboard.
		keyboardLanguage.setDefaultValue(Keyboard.getSystemKeyboard());
		keyboardLanguage.setIcon(R.drawable.pref_keyboard);

		CheckBoxPreference smallKeys = new CheckBoxPreference(this);
		smallKeys.setKey("keyboard_small_keys");
		smallKeys.setTitle(R.string.keyboard_pref_small_keys);
		// Small keys default to off, while predictions and touch feedback default to on.
		smallKeys.setDefaultValue(false);
		smallKeys.setIcon(R.drawable.pref_small);

		CheckBoxPreference likelyWords = new CheckBoxPreference(this);
		likelyWords.setKey("keyboard_predictions");
		likelyWords.setTitle(R.string.keyboard_pref_predictions);
		likelyWords.setDefaultValue(true);
		likelyWords.setIcon(R.drawable.pref_abc);

		CheckBoxPreference touchFeedback = new CheckBoxPreference(this);
		touchFeedback.setKey("keyboard_touch_feedback");
		touchFeedback.setTitle(R.string.keyboard_pref_vibrate);
		touchFeedback.setDefaultValue(true);
		touchFeedback.setIcon(R.drawable.pref_vibrate);

		// This list sets the display order, which puts predictions before small keys even though
		// they are created in the other order. Predictions are listed only if the caller shows them.
		if (!getIntent().getBooleanExtra(EXTRA_PREDICTIONS, true))
			return Arrays.asList(new Preference[]{keyboardLanguage, smallKeys, touchFeedback});
		return Arrays.asList(new Preference[]{keyboardLanguage, likelyWords, smallKeys, touchFeedback});
	}
}
