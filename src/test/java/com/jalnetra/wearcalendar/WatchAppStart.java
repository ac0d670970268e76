/*
 * Fills a Robolectric calendar content provider with one primary calendar and four events around
 * today, then boots the watch app on a round 227 dp screen. It runs the main looper for about a
 * second and prints the window's texts. printCalendar redraws the calendar page onto a recording
 * Canvas that keeps text positions, the circle centre and the rectangles, and rebuilds the page as
 * rows of day numbers. The picture is written through PhoneAppStart's helper.
 */
package com.jalnetra.wearcalendar;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.net.Uri;
import android.provider.CalendarContract;
import android.view.View;
import android.view.ViewGroup;

import com.android.providers.calendar.CalendarStorage;
import com.jalnetra.wearlibrary.wear.views.CalendarViewActivityLayout;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.TimeZone;
import java.util.TreeMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/**
 * Starts the watch app (WearApplication, then WearActivity) with the calendar storage stand-in as the
 * phone's calendar, holding one account's calendar with a few events of this month; prints the texts
 * of the first screen and, in native graphics mode, writes target/watch-start.png:
 * mvn -q test -Dtest=WatchAppStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w227dp-h227dp-round-watch-xhdpi")
public class WatchAppStart {

	@Test
	public void start() throws Exception {
		// Registering the provider under the calendar authority makes resolver calls on
		// CalendarContract URIs within this Robolectric run reach it, both from this test and from
		// the started activity.
		Robolectric.setupContentProvider(CalendarStorage.class, CalendarContract.AUTHORITY);
		Context context = RuntimeEnvironment.getApplication();

		// what the host's calendar app holds: one account, its primary calendar and a few events
		ContentValues calendar = new ContentValues();
		calendar.put(CalendarContract.Calendars.ACCOUNT_NAME, "ann@example.com");
		calendar.put(CalendarContract.Calendars.ACCOUNT_TYPE, "com.google");
		calendar.put(CalendarContract.Calendars.OWNER_ACCOUNT, "ann@example.com");
		calendar.put(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME, "Ann");
		calendar.put(CalendarContract.Calendars.VISIBLE, 1);
		calendar.put(CalendarContract.Calendars.IS_PRIMARY, 1);
		calendar.put(CalendarContract.Calendars.ALLOWED_REMINDERS, "1,2");
		Uri calendarUri = context.getContentResolver().insert(CalendarContract.Calendars.CONTENT_URI, calendar);
		// The insert returns the new row's URI, whose last path segment is the calendar id that
		// each event row must carry.
		long calendarId = Long.parseLong(calendarUri.getLastPathSegment());
		// this week's events, so that the first screen shows them
		GregorianCalendar today = new GregorianCalendar();
		// Timed events start on the hour in the default zone; for example, the 90 minute meeting
		// tomorrow at 14:00 gets a DTEND 5,400,000 ms after its DTSTART.
		insertEvent(context, calendarId, "Dentist", at(today, 0, 9), 60, false);
		insertEvent(context, calendarId, "Team meeting", at(today, 1, 14), 90, false);
		insertEvent(context, calendarId, "Lunch with Bob", at(today, 1, 12), 60, false);
		// The all-day trip starts at UTC midnight: clear zeroes every time field, and the date is
		// today plus three days, which GregorianCalendar's lenient default rolls into the next
		// month when it passes the month's end.
		GregorianCalendar trip = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
		trip.clear();
		trip.set(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH) + 3);
		// 3 * 24 * 60 is 4320 minutes, so DTEND lands on UTC midnight three days after the start.
		insertEvent(context, calendarId, "Trip", trip, 3 * 24 * 60, true);

		WearActivity activity = Robolectric.buildActivity(WearActivity.class).setup().get();
		// Forty rounds of 25 ms give about one second of wall time for the app's background
		// loading to post its results.
		for (int i = 0; i < 40; i++) {
			Thread.sleep(25);
			ShadowLooper.idleMainLooper();
		}
		View root = activity.getWindow().getDecorView();
		PhoneAppStart.printTexts(root);
		printCalendar(root);
		PhoneAppStart.writePicture(root, "target/watch-start.png");
	}

	private static void insertEvent(Context context, long calendarId, String title, GregorianCalendar start, int minutes, boolean allDay) {
		ContentValues event = new ContentValues();
		event.put(CalendarContract.Events.CALENDAR_ID, calendarId);
		event.put(CalendarContract.Events.TITLE, title);
		event.put(CalendarContract.Events.DTSTART, start.getTimeInMillis());
		event.put(CalendarContract.Events.DTEND, start.getTimeInMillis() + minutes * 60 * 1000L);
		event.put(CalendarContract.Events.ALL_DAY, allDay ? 1 : 0);
		// All-day rows carry UTC to match their UTC-midnight start, while timed rows carry the
		// device zone their local hour was built in.
		event.put(CalendarContract.Events.EVENT_TIMEZONE, allDay ? "UTC" : TimeZone.getDefault().getID());
		context.getContentResolver().insert(CalendarContract.Events.CONTENT_URI, event);
	}

	private static GregorianCalendar at(GregorianCalendar day, int days, int hour) {
		// The day offset is added before construction, so day 31 plus 1 is normalised to the first
		// of the next month; minutes are always zero.
		return new GregorianCalendar(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH) + days, hour, 0);
	}

	/** The first calendar page as text: its rows of day numbers, today in brackets, a '*' for each event marker. */
	private static boolean printCalendar(View view) {
		if (view instanceof CalendarViewActivityLayout) {
			// Keyed by text baseline y, so iterating the TreeMap prints rows top to bottom; each
			// entry pairs a text with its x.
			final TreeMap<Float, List<Object[]>> rows = new TreeMap<>();
			final List<RectF> markers = new ArrayList<>();
			final float[] today = {-1, -1};
			// The overriding methods don't call the base class, so this draw only records: texts
			// go into rows, the last circle's centre is kept as today's, and every rectangle is
			// kept as a possible event marker.
			view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)) {
				@Override
				public void drawText(String text, float x, float y, Paint paint) {
					if (!rows.containsKey(y)) rows.put(y, new ArrayList<Object[]>());
					rows.get(y).add(new Object[]{text, x});
				}

				@Override
				public void drawCircle(float x, float y, float radius, Paint paint) {
					today[0] = x;
					today[1] = y;
				}

				@Override
				public void drawRect(float left, float top, float right, float bottom, Paint paint) {
					markers.add(new RectF(left, top, right, bottom));
				}
			});
			for (Float y : rows.keySet()) {
				StringBuilder line = new StringBuilder();
				Float next = rows.higherKey(y);
				for (Object[] text : rows.get(y)) {
					// A text is today's when its x equals the circle's centre x exactly and the
					// centre lies at or above this row's baseline but below the previous row's.
					// For rows at y 40 and 70 with the circle at y 65, only the 70 row matches. If
					// no circle is drawn, today stays at -1 and nothing is bracketed.
					boolean isToday = text[1].equals(today[0]) && today[1] <= y && (rows.lowerKey(y) == null || today[1] > rows.lowerKey(y));
					// %8s right-aligns each cell to eight characters, so columns line up until a
					// bracketed day with several stars grows past eight.
					line.append(String.format("%8s", (isToday ? "[" + text[0] + "]" : text[0]) + stars(markers, (Float) text[1], y, next)));
				}
				System.out.println(line);
			}
			return true;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				// The search is depth first and stops at the first calendar page, so only one page
				// is printed even if the tree holds more.
				if (printCalendar(((ViewGroup) view).getChildAt(i))) return true;
			}
		}
		return false;
	}

	private static String stars(List<RectF> markers, float x, float y, Float nextRow) {
		String stars = "";
		for (RectF marker : markers) {
			// A rectangle counts for a cell when its horizontal span covers the text's x and its
			// top lies below this row's baseline but above the next row's. A text at x 50 in row
			// 40, with the next row at 70, takes a rect spanning 45 to 55 whose top is 48. In the
			// last row any top below the baseline counts.
			if (marker.left <= x && x <= marker.right && marker.top > y && (nextRow == null || marker.top < nextRow)) stars += "*";
		}
		return stars;
	}
}
