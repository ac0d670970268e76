/*
 * Shows the app's preference screen from app_preferences under the settings title, with no
 * subtitle, no preferences file name and empty save, click and change handlers. Outside the full
 * version every preference change is intercepted and opens the shop with a source tag of "pref_"
 * plus the key; show opens the screen from any activity.
 */
package com.jalnetra.wearcalendar;

import android.app.Activity;
import android.content.Intent;

import com.jalnetra.wearlibrary.phone.activities.SettingsActivityBase;

public class AppSettingsActivity extends SettingsActivityBase {

	public static void show(Activity from) {
		Intent intent = new Intent(from, AppSettingsActivity.class);
		from.startActivity(intent);
	}

	@Override
	protected String getSettingsTitle() {
		return getString(R.string.settings);
	}

	@Override
	protected String getSettingsSubTitle() {
		return null;
	}

	@Override
	protected String getPreferencesFileName() {
		return null;
	}

	@Override
	protected int getPreferencesXml() {
		return R.xml.app_preferences;
	}

	@Override
	protected void onSavePreferences() {
	}

	@Override
	protected void onClickPreference(String key) {
	}

	@Override
	protected void onChangePreference(String key) {
	}

	@Override
	public boolean onInterceptChangePreference(String key) {
		if (!isFullVersion()) {
			showShop("pref_" + key);
			return true;
		}
		return false;
	}

}
