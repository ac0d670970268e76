/*
 * Lets the user pick a date from a week-zoomed calendar and sends it back to the caller. show
 * starts the activity for a result with the start date and optional colors. A tap shows the picked
 * date in large text for one second, then finishes with RESULT_OK and the date under EXTRA_DATE.
 * Tapping that text instead cancels the timer and rebuilds the calendar.
 */
package com.jalnetra.wearlibrary.wear.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.jalnetra.wearlibrary.R;
import com.jalnetra.wearlibrary.wear.util.Vibration;
import com.jalnetra.wearlibrary.wear.views.CalendarViewActivityLayout;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;

public class DatePickerActivity extends WearActivityBase {
	/**
	 * Public because the same key carries the start date in and the picked date back out in the
	 * result.
	 */
	public static final String EXTRA_DATE = "EXTRA_DATE";

	private static final String EXTRA_WEEK_START = "EXTRA_WEEK_START";
	private static final String EXTRA_SUNDAY_COLOR = "EXTRA_SUNDAY_COLOR";
	private static final String EXTRA_COLOR = "EXTRA_COLOR";

	public static void show(Activity parent, int requestCode, GregorianCalendar date) {
		// Colors of 0 mean "not set". Week start defaults to Sunday.
		show(parent, requestCode, date, 0, 0, Calendar.SUNDAY);
	}

	public static void show(Activity parent, int requestCode, GregorianCalendar date, int markColor, int sundayColor,
	                        int weekStart) {
		Intent intent = new Intent(parent, DatePickerActivity.class);
		intent.putExtra(EXTRA_DATE, date);
		intent.putExtra(EXTRA_WEEK_START, weekStart);
		// A zero color is left out, so the receiving side falls back to R.color.action for the
		// mark and keeps the layout's own Sunday color; for the same reason a color whose int
		// value is 0 cannot be passed.
		if (markColor != 0) intent.putExtra(EXTRA_COLOR, markColor);
		if (sundayColor != 0) intent.putExtra(EXTRA_SUNDAY_COLOR, sundayColor);
		parent.startActivityForResult(intent, requestCode);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The start date must be in the intent; it is used both for the mark and the initial
		// scroll.
		GregorianCalendar date = (GregorianCalendar) getIntent().getSerializableExtra(EXTRA_DATE);

		showCalendar(date);
	}

	/**
	 * Builds a fresh layout each time, which is also how the user gets back from the picked-date
	 * view.
	 */
	private void showCalendar(GregorianCalendar date) {
		CalendarViewActivityLayout layout = new CalendarViewActivityLayout(this);
		setContentView(layout);
		layout.setOnDateClickListener(new CalendarViewActivityLayout.OnDateClickListener() {
			@Override
			public void onDateClick(GregorianCalendar date) {
				Vibration.playTouchFeedback(DatePickerActivity.this);
				showPickedDate(date);
			}

			@Override
			public void onDateLongClick(GregorianCalendar date) {
			}
		});

		if (getIntent().hasExtra(EXTRA_SUNDAY_COLOR)) {
			layout.setSundayColor(getIntent().getIntExtra(EXTRA_SUNDAY_COLOR, 0));
		}

		// The fixed zoom shows 7 days with 2 events. Week start falls back to Sunday when the extra
		// is missing.
		layout.setZoom(7, 2, getIntent().getIntExtra(EXTRA_WEEK_START, Calendar.SUNDAY));

		layout.markDay(date, getIntent().getIntExtra(EXTRA_COLOR, getResources().getColor(R.color.action)));

		layout.scrollTo(date);
	}

	private void showPickedDate(final GregorianCalendar date) {
		final Runnable runnable = new Runnable() {
			@Override
			public void run() {
				Intent result = new Intent();
				result.putExtra(EXTRA_DATE, date);
				setResult(RESULT_OK, result);
				finish();
			}
		};
		// Created on the UI thread, so the delayed result runs there too.
		final Handler handler = new Handler();

		TextView tv = new TextView(this);
		tv.setTextColor(getResources().getColor(R.color.text_dark));
		tv.setGravity(Gravity.CENTER);
		tv.setTypeface(Typeface.create("sans-serif-condensed-light", Typeface.NORMAL));
		tv.setTextSize(48);
		// Uses the short date style of the default locale.
		String text = SimpleDateFormat.getDateInstance(SimpleDateFormat.SHORT).format(date.getTime());
		tv.setText(text);

		tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Removing the pending result first keeps the activity from finishing after the
				// user has gone back to the calendar.
				handler.removeCallbacks(runnable);
				showCalendar(date);
			}
		});

		setContentView(tv);

		handler.postDelayed(runnable, 1000);
	}
}
