/*
 * Shows a list of string choices with an optional bullet icon and colour, and returns the chosen
 * value to the caller. The public show overloads fill in defaults and pass two parallel arrays
 * through the intent: labels to display and values to return. When no separate labels are given,
 * the values double as labels. onCreate lists the labels and preselects the one equal to the
 * current value. On a tap it maps the label back to its value by index, then finishes with
 * RESULT_OK.
 */
package com.jalnetra.wearlibrary.wear.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.jalnetra.wearlibrary.wear.util.WearListViewAdpater;
import com.jalnetra.wearlibrary.wear.views.ListActivityLayout;
import com.jalnetra.wearlibrary.wear.views.WearListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ValuePickerActivity extends WearActivityBase {

	private static final String EXTRA_VALUES = "EXTRA_VALUES";
	private static final String EXTRA_LABELS = "EXTRA_LABELS";
	public static final String EXTRA_VALUE = "EXTRA_VALUE";
	private static final String EXTRA_ICON = "EXTRA_ICON";
	private static final String EXTRA_COLOR = "EXTRA_COLOR";
	
	public static void show(Activity parent, int requestCode, String value, List<String> values, int icon) {
		show(parent, requestCode, value, values, icon, 0);
	}
	
	public static void show(Activity parent, int requestCode, String value, List<String> values, int icon, int color) {
		// Passes the values as their own labels, so the value returned is the same text that was
		// shown.
		show(parent, requestCode, value, values, values, icon, color);
	}

	/**
	 * values and labels are parallel: the picker shows labels[i] and returns values[i]; value is
	 * the label shown as current.
	 */
	public static void show(Activity parent, int requestCode, String value, List<String> values, List<String> labels, int icon) {
		show(parent, requestCode, value, values, labels, icon, 0);
	}

	private static void show(Activity parent, int requestCode, String value, List<String> values, List<String> labels, int icon, int color) {
		Intent intent = new Intent(parent, ValuePickerActivity.class);
		intent.putExtra(EXTRA_LABELS, labels.toArray(new String[labels.size()]));
		intent.putExtra(EXTRA_VALUE, value);
		intent.putExtra(EXTRA_ICON, icon);
		intent.putExtra(EXTRA_COLOR, color);
		intent.putExtra(EXTRA_VALUES, values.toArray(new String[values.size()]));
		parent.startActivityForResult(intent, requestCode);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		final String value = intent.getStringExtra(EXTRA_VALUE);
		// -1 and 0 are the defaults when the caller sent no icon or colour, and the adapter
		// returns them for every row.
		final int icon = intent.getIntExtra(EXTRA_ICON, -1);
		final int color = intent.getIntExtra(EXTRA_COLOR, 0);
		final String [] values = intent.getStringArrayExtra(EXTRA_VALUES);
		final String [] labels = intent.getStringArrayExtra(EXTRA_LABELS);
		
		ListActivityLayout layout = new ListActivityLayout(this);
		setContentView(layout);
		layout.setListAdapter(new WearListViewAdpater<String>() {
			
			@Override
			public CharSequence getText(String object) {
				return object;
			}
			
			@Override
			public int getBulletIcon(String object) {
				return icon;
			}
			
			@Override
			public int getBulletColor(String object) {
				return color;
			}
		});
		layout.setOnItemClickListener(new WearListView.OnItemClickListener<String>() {

			@Override
			public void onItemClick(String item) {
				Intent intent = new Intent();
				// Looks up the tapped label in the label array and returns the value at the same
				// index; if labels repeat, the value of the first match is returned.
				intent.putExtra(EXTRA_VALUE, values[Arrays.asList(labels).indexOf(item)]);
				setResult(RESULT_OK, intent);
				finish();
			}

			@Override
			public void onItemLongClick(String item) {
			}

			@Override
			public void onTopEmptyRegionLongClick() {
			}

			@Override
			public void onTopEmptyRegionClick() {
			}
		});
		List<String> items = new ArrayList<String>();
		int pos = -1;
		// Builds the displayed list and remembers the index of the label equal to the current
		// value; if several labels match, the last one wins, and if none does, pos stays -1.
		for (int i = 0; i < values.length; ++i) {
			if (labels[i].equals(value))
				pos = i;
			items.add(labels[i]);
		}
		layout.setListItems(items);
		layout.setItem(pos);
	}
	
}
