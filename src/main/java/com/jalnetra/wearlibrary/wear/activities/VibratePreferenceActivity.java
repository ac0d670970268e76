/*
 * Lets the user choose a vibration pattern for a preference key and returns the key together with
 * the chosen pattern. Patterns come from two resource arrays paired by index: the values that are
 * returned and the texts that are shown. The current pattern is preselected and played as a
 * preview. Choosing the record entry starts VibrateRecordActivity and waits for its result in
 * onActivityResult. Any other choice is returned directly when LicenseState reports the full
 * version; otherwise the user is sent to the companion app shop on the phone and the list stays
 * open.
 */
package com.jalnetra.wearlibrary.wear.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.jalnetra.wearlibrary.R;
import com.jalnetra.wearlibrary.wear.features.LicenseState;
import com.jalnetra.wearlibrary.wear.features.PhoneIntents;
import com.jalnetra.wearlibrary.wear.util.ConfirmAnimation;
import com.jalnetra.wearlibrary.wear.util.Vibration;
import com.jalnetra.wearlibrary.wear.util.WearListViewAdpater;
import com.jalnetra.wearlibrary.wear.views.ListActivityLayout;
import com.jalnetra.wearlibrary.wear.views.WearListView;

import java.util.ArrayList;
import java.util.List;

public class VibratePreferenceActivity extends WearActivityBase {

	/**
	 * Request code for the recording activity, checked in onActivityResult to pick out its result.
	 */
	private static final int REQUEST_RECORDING = 0xFFC4;
	public static final String EXTRA_KEY = "EXTRA_KEY";
	public static final String EXTRA_PATTERN = "EXTRA_PATTERN";
	
	public static void show(Activity parent, int requestCode, String key, String pattern) {
		Intent intent = new Intent(parent, VibratePreferenceActivity.class);
		intent.putExtra(EXTRA_KEY, key);
		intent.putExtra(EXTRA_PATTERN, pattern);
		parent.startActivityForResult(intent, requestCode);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final String pattern = getIntent().getStringExtra(EXTRA_PATTERN);
		String [] values = getResources().getStringArray(R.array.pref_vibrate_values);
		String [] texts = getResources().getStringArray(R.array.pref_vibrate_entries);

		// Plays the current pattern as a preview after one second, unless it is "default" or the
		// picker has already been left.
		if (!"default".equals(pattern))
			(new Handler()).postDelayed(new Runnable() {
				
				@Override
				public void run() {
					if (!isFinishing())
						Vibration.playPattern(VibratePreferenceActivity.this, pattern);
				}
			}, 1000);
		
		// The overrides give the list the preference background colour and ignore changes to the
		// speech recognizer state.
		ListActivityLayout layout = new ListActivityLayout(this) {
			@Override
			public void onSpeechRecognizerEnabledChange(boolean enabled) {
			}
			
			@Override
			protected int getActivityBackgroundColor() {
				return getResources().getColor(R.color.prefs_background);
			}
		};
		setContentView(layout);
		layout.setListAdapter(new WearListViewAdpater<ListItem>() {
			
			@Override
			public CharSequence getText(ListItem item) {
				return makePreferencesLabel(item.text);
			}
			
			@Override
			public int getBulletColor(ListItem item) {
				return getResources().getColor(R.color.prefs_foreground);
			}
			
			@Override
			public boolean isBulletFilled(ListItem item) {
				return false;
			}
			
			@Override
			public int getBulletIcon(ListItem item) {
				// "off" gets no icon (0), "record" gets the recording icon, and every other
				// pattern gets the vibrate icon.
				return "off".equals(item.value) ? 0 :
					("record".equals(item.value) ? R.drawable.pref_record_vibrate : R.drawable.pref_vibrate);
			}
		});
		layout.setOnItemClickListener(new WearListView.OnItemClickListener<ListItem>() {

			@Override
			public void onItemClick(ListItem item) {
				// Record is checked before the licence, so recording can be reached without the
				// full version.
				if ("record".equals(item.value)) {
					VibrateRecordActivity.show(VibratePreferenceActivity.this, REQUEST_RECORDING);
				} else if (!LicenseState.isFullVersion(VibratePreferenceActivity.this)) {
					// Leaves the activity open with no result set.
					ConfirmAnimation.showOpenOnPhone(VibratePreferenceActivity.this, R.string.unlock_full_version);
					PhoneIntents.openCompanionAppShop(VibratePreferenceActivity.this, "vibrate_setting");
				} else {
					Intent intent = new Intent();
					// Echoes back the key the caller sent, so a caller with several vibration
					// preferences knows which one to update.
					intent.putExtra(EXTRA_KEY, getIntent().getStringExtra(EXTRA_KEY));
					intent.putExtra(EXTRA_PATTERN, item.value);
					setResult(RESULT_OK, intent);
					finish();
					// Plays the selected pattern as confirmation after finishing; "default" is
					// skipped, as it is for the preview.
					if (!"default".equals(item.value))
						Vibration.playPattern(VibratePreferenceActivity.this, item.value);
				}
			}

			@Override
			public void onItemLongClick(ListItem item) {
			}

			@Override
			public void onTopEmptyRegionClick() {
			}

			@Override
			public void onTopEmptyRegionLongClick() {
			}
		});
		List<ListItem> items = new ArrayList<ListItem>();
		int pos = -1;
		// pos ends at the last value equal to the current pattern.
		for (int i = 0; i < values.length; ++i) {
			if (values[i].equals(pattern))
				pos = i;
			items.add(new ListItem(values[i], texts[i]));
		}
		if (pos == -1) {	// try to set the recording mode
			// A pattern that matches no preset is treated as a recorded one, so the record entry
			// is preselected; if there is no such entry, pos stays -1.
			for (int i = 0; i < values.length; ++i) {
				if (values[i].equals("record"))
					pos = i;
			}
		}
		layout.setListItems(items);
		layout.setItem(pos);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful recording closes this picker, forwarding the original key and the
		// recorded pattern; a cancelled recording leaves the list showing.
		if (requestCode == REQUEST_RECORDING && resultCode == RESULT_OK) {
			Intent intent = new Intent();
			intent.putExtra(EXTRA_KEY, getIntent().getStringExtra(EXTRA_KEY));
			intent.putExtra(EXTRA_PATTERN, data.getStringExtra(EXTRA_PATTERN));
			setResult(RESULT_OK, intent);
			finish();
		}
	}
	
	/**
	 * value is the pattern string that is returned, and text is the label shown for it.
	 */
	private static class ListItem {
		public String value;
		public String text;
		
		public ListItem(String value, String text) {
			this.value = value;
			this.text = text;
		}
	}
}
