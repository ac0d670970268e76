/*
 * Shows the choices for one preference as a list and returns the tapped one. show passes the
 * preference name, its current value, parallel value and text arrays, and a row icon. onCreate
 * pairs each value with its text and highlights the current one. A tap finishes with RESULT_OK,
 * the preference name and the chosen value.
 */
package com.jalnetra.wearlibrary.wear.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.jalnetra.wearlibrary.R;
import com.jalnetra.wearlibrary.wear.util.WearListViewAdpater;
import com.jalnetra.wearlibrary.wear.views.ListActivityLayout;
import com.jalnetra.wearlibrary.wear.views.WearListView;

import java.util.ArrayList;
import java.util.List;

public class ListPreferenceActivity extends WearActivityBase {
	/**
	 * Both public keys are used in the start intent and again in the result.
	 */
	public static final String EXTRA_PREF_VALUE = "EXTRA_PREF_VALUE";
	public static final String EXTRA_PREF_NAME = "EXTRA_PREF_NAME";

	private static final String EXTRA_VALUES = "EXTRA_VALUES";
	private static final String EXTRA_TEXTS = "EXTRA_TEXTS";
	private static final String EXTRA_ICON = "EXTRA_ICON";

	public static void show(Activity parent, int requestCode, String prefName, String prefValue, String[] values,
	                        String[] texts, int iconResId) {
		Intent intent = new Intent(parent, ListPreferenceActivity.class);
		intent.putExtra(EXTRA_PREF_VALUE, prefValue);
		intent.putExtra(EXTRA_PREF_NAME, prefName);
		intent.putExtra(EXTRA_ICON, iconResId);
		intent.putExtra(EXTRA_TEXTS, texts);
		intent.putExtra(EXTRA_VALUES, values);
		parent.startActivityForResult(intent, requestCode);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		final String value = intent.getStringExtra(EXTRA_PREF_VALUE);
		final String prefName = intent.getStringExtra(EXTRA_PREF_NAME);
		// A missing icon falls back to -1, and whatever arrives is used as the bullet icon of
		// every row.
		final int icon = intent.getIntExtra(EXTRA_ICON, -1);
		final String[] values = intent.getStringArrayExtra(EXTRA_VALUES);
		final String[] texts = intent.getStringArrayExtra(EXTRA_TEXTS);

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
				return ListPreferenceActivity.this.getResources().getColor(R.color.prefs_foreground);
			}

			@Override
			public boolean isBulletFilled(ListItem item) {
				return false;
			}

			@Override
			public int getBulletIcon(ListItem item) {
				return icon;
			}
		});
		layout.setOnItemClickListener(new WearListView.OnItemClickListener<ListItem>() {
			@Override
			public void onItemClick(ListItem entry) {
				Intent result = new Intent();
				// The name is echoed back so the caller can tell which preference the chosen value
				// belongs to.
				result.putExtra(EXTRA_PREF_NAME, prefName);
				result.putExtra(EXTRA_PREF_VALUE, entry.value);
				setResult(RESULT_OK, result);
				finish();
			}

			@Override
			public void onTopEmptyRegionClick() {
			}

			@Override
			public void onItemLongClick(ListItem entry) {
			}

			@Override
			public void onTopEmptyRegionLongClick() {
			}
		});

		List<ListItem> items = new ArrayList<ListItem>();
		// pos stays -1 when no value matches, such as when the current value is null. If values
		// repeat, the last match wins. For example, values {"a","b","c"} with current value "b"
		// give pos 1.
		int pos = -1;
		// Both arrays must be present, and texts needs at least as many entries as values, because
		// they are indexed together.
		for (int i = 0; i < values.length; ++i) {
			if (values[i].equals(value)) pos = i;
			items.add(new ListItem(values[i], texts[i]));
		}
		layout.setListItems(items);
		layout.setItem(pos);
	}

	private static class ListItem {
		public String value;
		public String text;

		public ListItem(String value, String text) {
			this.value = value;
			this.text = text;
		}
	}
}
