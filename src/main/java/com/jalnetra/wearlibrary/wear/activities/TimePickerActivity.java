/*
 * Lets the user pick an hour and a five-minute step on a watch screen, then returns the chosen
 * time to the caller as a calendar extra. show starts the activity for a result. onCreate reads
 * the date and an optional colour, builds a TimePickerLayout and overrides its onTimePicked hook
 * to return the new date. The layout shares hour, minute, am and showHours across its methods, and
 * refresh redraws either a ring of twelve hour bullets or twelve minute bullets around a central
 * control. Picking an hour switches to minutes, and picking a minute shows a one-second
 * confirmation before onTimePicked runs.
 */
package com.jalnetra.wearlibrary.wear.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalnetra.wearlibrary.R;
import com.jalnetra.wearlibrary.wear.util.Vibration;
import com.jalnetra.wearlibrary.wear.views.AmbientView;
import com.jalnetra.wearlibrary.wear.views.WearLinearLayout;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class TimePickerActivity extends WearActivityBase {

	private static final String EXTRA_COLOR = "EXTRA_COLOR";
	public static final String EXTRA_DATE = "EXTRA_DATE";
	
	public static void show(Activity parent, int requestCode, GregorianCalendar date) {
		// A colour of 0 means no custom colour, so the layout keeps the colours it loads from
		// resources.
		show(parent, requestCode, date, 0);
	}
	
	public static void show(Activity parent, int requestCode, final GregorianCalendar date, int bulletColor) {
		Intent intent = new Intent(parent, TimePickerActivity.class);
		intent.putExtra(EXTRA_DATE, date);
		intent.putExtra(EXTRA_COLOR, bulletColor);
		parent.startActivityForResult(intent, requestCode);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The calendar is both the starting selection and the source of year, month and day in the
		// result.
		final GregorianCalendar calendar = (GregorianCalendar) getIntent().getSerializableExtra(EXTRA_DATE);
		final int bulletColor = getIntent().getIntExtra(EXTRA_COLOR, 0);
		
		TimePickerLayout layout = new TimePickerLayout(this) {
			@Override
			protected void onTimePicked(int hour, int minute) {
				Intent intent = new Intent();
				// Keeps the incoming day and replaces only hour and minute; this constructor
				// leaves seconds at zero, so a day passed in at 14:37:20 and picked as 9:15 comes
				// back as 9:15:00 on that day.
				GregorianCalendar newDate = new GregorianCalendar(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), hour, minute);
				intent.putExtra(EXTRA_DATE, newDate);
				setResult(RESULT_OK, intent);
				finish();
			}
		};
		setContentView(layout);
		// Marks the incoming hour and rounded minute in bold and picks the AM or PM half of the
		// ring.
		layout.setTime(calendar);
		if (bulletColor != 0)
			layout.setBulletColor(bulletColor);
	}

	/**
	 * Builds the picker by replacing all its children on every refresh; the absolute positions
	 * come from the watch screen sizes that the base layout reports.
	 */
	private static class TimePickerLayout extends WearLinearLayout implements AmbientView {

		private int bulletColor, bulletColorPressed;
		private Typeface typeFaceNormal;
		private Typeface typeFaceBold;
		private int hour, minute;
		private boolean am, showHours;
		
		public TimePickerLayout(Context context) {
			super(context);
			init();
		}

		public TimePickerLayout(Context context, AttributeSet attrs) {
			super(context, attrs);
			init();
		}

		public TimePickerLayout(Context context, AttributeSet attrs, int defStyle) {
			super(context, attrs, defStyle);
			init();
		}

		private void init() {
			setBackgroundColor(Color.WHITE);
			typeFaceNormal = Typeface.create("sans-serif-condensed-light", Typeface.NORMAL);
			typeFaceBold = Typeface.create("sans-serif-condensed-light", Typeface.BOLD);
			bulletColor = getResources().getColor(R.color.action);
			bulletColorPressed = getResources().getColor(R.color.action_pressed);
			// -1 matches no bullet, so nothing is drawn bold until setTime supplies a time.
			hour = -1;
			minute = -1;
			am = true;
			showHours = true;
			
			refresh();
		}
		
		public void setBulletColor(int bulletColor) {
			this.bulletColor = bulletColor;
			float [] hsv = new float[3];
			Color.colorToHSV(bulletColor, hsv);
			// Darkens only the HSV value channel by 20% for the pressed state, e.g. a value of 1.0
			// becomes 0.8 while hue and saturation stay the same.
			hsv[2] *= 0.8f;
			bulletColorPressed = Color.HSVToColor(hsv);
			refresh();
		}
		
		public void setTime(GregorianCalendar date) {
			hour = date.get(Calendar.HOUR_OF_DAY);
			// Rounds down to the five-minute grid that the minute ring offers, e.g. 37 becomes 35,
			// so the matching bullet can be drawn bold.
			minute = date.get(Calendar.MINUTE) / 5 * 5;
			am = hour < 12;
			refresh();
		}
		
		private void refresh() {
			if (showHours)
				showHours();
			else
				showMinutes();
		}

		private void showHours() {
			// Throws away the previous views and rebuilds every one, so any state change only
			// needs a refresh.
			AbsoluteLayout absoluteLayout = new AbsoluteLayout(getContext());
			removeAllViews();
			addView(absoluteLayout, new LinearLayout.LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
			
			float density = getResources().getDisplayMetrics().density;
			float width = getFullWatchScreenWidth();
			float height = getFullWatchScreenHeight();
			float centerX = width / 2;
			float centerY = height / 2;
			// Keeps bullet centres at least 21dp above the bottom of the visible area; the same
			// 21dp, one 20dp bullet radius plus 1dp, pulls the ring inside the screen edge.
			float maxY = getVisibleWatchScreenHeight() - 21 * density;
			float radius = Math.min(width, height) / 2 - 21 * density;
			float bulletRadius = 20 * density;
			float bulletRadiusPM = 35 * density;
			for (int i = 0; i < 12; ++i) {
				// The ring shows 0–11 while am is set and 12–23 otherwise, so each label is also
				// the hour of day that a tap stores.
				int h = am ? i : (12 + i);
				TextView tv = new TextView(getContext());
				
				tv.setTextColor(Color.WHITE);
				tv.setGravity(Gravity.CENTER);
				tv.setTypeface(h == hour ? typeFaceBold : typeFaceNormal);
				tv.setTextSize(16);
				tv.setText(String.format("%02d", h));
				final int tvHour = h; 
				tv.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Stores the full hour of day and then switches to the minute ring; am is
						// left unchanged.
						hour = tvHour;
						showHours = false;
						Vibration.playTouchFeedback(getContext());
						refresh();
					}
				});
				
				StateListDrawable tvBG = new StateListDrawable();
				// The pressed state is added first because StateListDrawable uses the first
				// matching entry, and the empty state set matches every state.
				tvBG.addState(new int[] { android.R.attr.state_pressed }, new BulletDrawable(getContext(), bulletRadius, bulletColorPressed, true));
				tvBG.addState(new int[] { }, new BulletDrawable(getContext(), bulletRadius, bulletColor, true));
				tv.setBackground(tvBG);

				float r = radius;
				// On a square screen the radius is stretched by 1 + 0.7·(1/cos w − 1). Here w is
				// the bullet's angle from the nearest axis, folded into 0–45 degrees, and
				// 57.295776 converts degrees to radians. For i = 1, w is 30 and the factor is
				// about 1.108; for i = 3, w is 0 and there is no stretch. Off-axis bullets are
				// therefore pushed toward the corners.
				if (!isRoundWatch()) {
					float w = i * 30 % 90;
					if (w > 45)
						w = 90 - w;
					double tan = Math.tan(w/57.295776f);
					float f = 1 + 0.7f * ((float)(Math.sqrt((1 + tan*tan))) - 1);
					f = Math.min(1.3f, f);
					r *= f;
				}
				// Position i sits i·30 degrees clockwise from the top, so i = 0 is straight up and
				// i = 3 is at the right; the y clamp flattens the bottom bullets against maxY.
				float x = centerX + (float) Math.sin(i * (Math.PI / 6)) * r;
				float y = Math.min(maxY, centerY - (float) Math.cos(i * (Math.PI / 6)) * r);
				// The params are width, height and the top-left x and y, so subtracting
				// bulletRadius centres the bullet on the computed point.
				absoluteLayout.addView(tv, new AbsoluteLayout.LayoutParams(
						(int)(2 * bulletRadius), (int)(2 * bulletRadius), (int)(x - bulletRadius), (int)(y - bulletRadius)));
			}

			TextView tvPM = new TextView(getContext());
			tvPM.setTextColor(getResources().getColor(R.color.text_dark));
			tvPM.setGravity(Gravity.CENTER);
			tvPM.setTypeface(typeFaceNormal);
			tvPM.setTextSize(36);
			// In 24-hour format the toggle reads <12 or >12 instead of AM or PM, but it flips the
			// same am flag.
			tvPM.setText(DateFormat.is24HourFormat(getContext()) ? (am ? "<12" : ">12") : (am ? "AM" : "PM"));
			tvPM.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Flipping am redraws the ring with the other twelve hours; the stored hour is
					// not changed.
					am = !am;
					refresh();
				}
			});
			absoluteLayout.addView(tvPM, new AbsoluteLayout.LayoutParams(
					(int)(2 * bulletRadiusPM), (int)(2 * bulletRadiusPM), (int)(centerX - bulletRadiusPM), (int)(centerY - bulletRadiusPM)));
		}
		
		private void showMinutes() {
			AbsoluteLayout absoluteLayout = new AbsoluteLayout(getContext());
			removeAllViews();
			addView(absoluteLayout, new LinearLayout.LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
			
			float density = getResources().getDisplayMetrics().density;
			float width = getFullWatchScreenWidth();
			float height = getFullWatchScreenHeight();
			float centerX = width / 2;
			float centerY = height / 2;
			float maxY = getVisibleWatchScreenHeight() - 21 * density;
			float radius = Math.min(width, height) / 2 - 21 * density;
			float bulletRadius = 20 * density;
			float bulletRadiusH = 35 * density;
			for (int i = 0; i < 12; ++i) {
				// Minute bullets run 0, 5, …, 55, and only the one equal to the stored minute is
				// drawn bold.
				final int m = i * 5;
				TextView tv = new TextView(getContext());
				tv.setText(String.format("%02d", m));
				tv.setTextColor(Color.WHITE);
				tv.setGravity(Gravity.CENTER);
				tv.setTypeface(m == minute ? typeFaceBold : typeFaceNormal);
				tv.setTextSize(16);
				tv.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Vibration.playTouchFeedback(getContext());
						showTimePicked(hour, m);
					}
				});

				StateListDrawable tvBG = new StateListDrawable();
				tvBG.addState(new int[] { android.R.attr.state_pressed }, new BulletDrawable(getContext(), bulletRadius, bulletColorPressed, true));
				tvBG.addState(new int[] { }, new BulletDrawable(getContext(), bulletRadius, bulletColor, true));
				tv.setBackground(tvBG);
				
				float r = radius;
				if (!isRoundWatch()) {
					float w = i * 30 % 90;
					if (w > 45)
						w = 90 - w;
					double tan = Math.tan(w/57.295776f);
					float f = 1 + 0.7f * ((float)(Math.sqrt((1 + tan*tan))) - 1);
					f = Math.min(1.3f, f);
					r *= f;
				}
				float x = centerX + (float) Math.sin(i * (Math.PI / 6)) * r;
				float y = Math.min(maxY, centerY - (float) Math.cos(i * (Math.PI / 6)) * r);
				absoluteLayout.addView(tv, new AbsoluteLayout.LayoutParams(
						(int)(2 * bulletRadius), (int)(2 * bulletRadius), (int)(x - bulletRadius), (int)(y - bulletRadius)));
			}

			TextView tvH = new TextView(getContext());
			tvH.setTextColor(getResources().getColor(R.color.text_dark));
			tvH.setGravity(Gravity.CENTER);
			tvH.setTypeface(typeFaceNormal);
			tvH.setTextSize(36);
			String textH;
			if (DateFormat.is24HourFormat(getContext()))
				textH = String.format("%02d", hour) + ":";
			else
				textH = String.format("%02d", (hour + 11) % 12 + 1) + ":";
			tvH.setText(textH);
			tvH.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Tapping the central hour returns to the hour ring, where the chosen hour is
					// now bold.
					showHours = true;
					refresh();
				}
			});
			absoluteLayout.addView(tvH, new AbsoluteLayout.LayoutParams(
					(int)(2 * bulletRadiusH), (int)(2 * bulletRadiusH), (int)(centerX - bulletRadiusH), (int)(centerY - bulletRadiusH)));
		}

		/**
		 * Replaces the ring with the formatted time and runs onTimePicked after 1000 ms through
		 * the view's message queue. The same runnable instance is kept so that a tap on the text
		 * can cancel it with removeCallbacks and go back to picking hours.
		 */
		private void showTimePicked(final int hour, final int minute) {
			final Runnable runnable = new Runnable() {
				
				@Override
				public void run() {
					onTimePicked(hour, minute);
				}
			};
			
			TextView tv = new TextView(getContext());
			tv.setTextColor(getResources().getColor(R.color.text_dark));
			tv.setGravity(Gravity.CENTER);
			tv.setTypeface(typeFaceNormal);
			tv.setTextSize(48);
			// For example, hour 13 with minute 5 reads "01:05 PM" in 12-hour format and "13:05" in
			// 24-hour format.
			String text = String.format("%02d", DateFormat.is24HourFormat(getContext()) ? hour : (hour + 11) % 12 + 1) + ":" + String.format("%02d", minute) + 
					(DateFormat.is24HourFormat(getContext()) ? "" : (hour < 12 ? " AM" : " PM"));
			tv.setText(text);
			tv.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					removeCallbacks(runnable);
					showHours = true;
					refresh();
				}
			});
			
			removeAllViews();
			addView(tv, new LinearLayout.LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
			postDelayed(runnable, 1000);
		}
		
		/**
		 * Hook that receives the final hour of day and minute; it does nothing here, and the
		 * activity overrides it to return the result.
		 */
		protected void onTimePicked(int hour, int minute) {
		}

		@Override
		protected void onApplyWatchLayout() {
			super.onApplyWatchLayout();
			// Rebuilds the hour ring once the base class has applied its watch layout, because the
			// ring's positions come from the screen sizes read in showHours.
			showHours();
		}

		@Override
		public void onEnterAmbient(Bundle ambientDetails) {
			// Ambient mode changes only the background; the bullets and texts are left as they
			// are.
			setBackgroundColor(Color.BLACK);
		}

		@Override
		public void onExitAmbient() {
			setBackgroundColor(Color.WHITE);
		}

		@Override
		public void onUpdateAmbient() {
		}
		
	}

	/**
	 * Paints a circle, filled or with a 1dp outline, as the background of a bullet.
	 */
	private static class BulletDrawable extends Drawable {
		
		private Paint bulletPaint;
		private float radius;
		private Context context;
		
		public BulletDrawable(Context context, float radius, int color, boolean fill) {
			this.context = context;
			// Shrinks the radius by 1dp so the antialiased edge stays inside the square of twice
			// the radius that each bullet view gets.
			this.radius = radius - 1 * context.getResources().getDisplayMetrics().density;
			bulletPaint = new Paint();
			bulletPaint.setStyle(fill ? Paint.Style.FILL : Paint.Style.STROKE);
			if (!fill)
				bulletPaint.setStrokeWidth(1 * context.getResources().getDisplayMetrics().density);
			bulletPaint.setColor(color);
			bulletPaint.setAntiAlias(true);
		}
		
		@Override
		public void draw(Canvas canvas) {
			// Uses the height for both centre coordinates, which centres the circle only in square
			// bounds, such as the square bullet views here.
			float size = getBounds().height();
			canvas.drawCircle(size / 2, size / 2, radius, bulletPaint);
		}

		@Override
		public void setAlpha(int alpha) {
			
		}

		@Override
		public void setColorFilter(ColorFilter cf) {
			
		}

		@Override
		public int getOpacity() {
			// Reported as translucent because pixels outside the circle stay transparent.
			return PixelFormat.TRANSLUCENT;
		}
		
	}
	
}
