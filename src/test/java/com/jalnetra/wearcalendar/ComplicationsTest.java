/*
 * Runs the three complication provider services as a watch face host would. Each test starts a
 * service, requests one update for complication id 7 with a chosen data type, and captures what
 * the service sends back. setUp registers the calendar provider under the CalendarContract
 * authority and inserts one visible primary calendar. Tests add events timed relative to the
 * current moment, so the assertions hold whenever they run.
 */
package com.jalnetra.wearcalendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.provider.CalendarContract;
import android.support.wearable.complications.ComplicationData;
import android.support.wearable.complications.ComplicationManager;
import android.support.wearable.complications.ComplicationText;

import com.android.providers.calendar.CalendarStorage;
import com.jalnetra.wearlibrary.wear.complications.ComplicationProviderServiceBase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;
import java.util.GregorianCalendar;

/** The three complications, as the host starts them and asks for an update, over the calendar storage stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ComplicationsTest {

	private static final long HOUR = 60 * 60 * 1000;

	private Context context;
	private long calendarId;

	@Before
	public void setUp() {
		Robolectric.setupContentProvider(CalendarStorage.class, CalendarContract.AUTHORITY);
		context = RuntimeEnvironment.getApplication();
		ContentValues values = new ContentValues();
		values.put(CalendarContract.Calendars.ACCOUNT_NAME, "ann@example.com");
		values.put(CalendarContract.Calendars.OWNER_ACCOUNT, "ann@example.com");
		values.put(CalendarContract.Calendars.VISIBLE, 1);
		values.put(CalendarContract.Calendars.IS_PRIMARY, 1);
		// The id is kept so that every event helper call lands in this calendar.
		calendarId = Long.parseLong(context.getContentResolver().insert(CalendarContract.Calendars.CONTENT_URI, values).getLastPathSegment());
	}

	private void event(String title, long start, long end) {
		ContentValues values = new ContentValues();
		values.put(CalendarContract.Events.CALENDAR_ID, calendarId);
		values.put(CalendarContract.Events.TITLE, title);
		values.put(CalendarContract.Events.DTSTART, start);
		values.put(CalendarContract.Events.DTEND, end);
		context.getContentResolver().insert(CalendarContract.Events.CONTENT_URI, values);
	}

	/** Starts the service as the host does, asks for an update of the given type and waits for the data. */
	private ComplicationData update(Class<? extends ComplicationProviderServiceBase> service, int type) throws Exception {
		final ComplicationData[] data = new ComplicationData[1];
		// The manager receives the service's result. It checks that id 7 comes back unchanged and
		// stores the data for the wait below.
		Robolectric.setupService(service).onComplicationUpdate(7, type, new ComplicationManager() {
			@Override
			public void updateComplicationData(int complicationId, ComplicationData complicationData) {
				assertEquals(7, complicationId);
				data[0] = complicationData;
			}
		});
		// The service may answer later, so the shared waitUntil keeps pumping the main looper.
		CalendarApiTest.waitUntil(() -> data[0] != null);
		// The service must reply with the type that was asked for.
		assertEquals(type, data[0].getType());
		return data[0];
	}

	private String text(ComplicationText text) {
		// Resolves the text as of the current moment, because complication text can depend on the
		// time it is shown.
		return text == null ? null : text.getText(context, System.currentTimeMillis()).toString();
	}

	private static long todayAt(int hour) {
		GregorianCalendar now = new GregorianCalendar();
		// Today's date at the given hour and minute 0, in the default time zone.
		return new GregorianCalendar(now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH), hour, 0).getTimeInMillis();
	}

	@Test
	public void calendarComplicationShowsTodayAndOpensTheApp() throws Exception {
		ComplicationData data = update(CalendarComplication.class, ComplicationData.TYPE_SHORT_TEXT);
		// The short text is today's day of the month, and the tap action's saved intent targets
		// WearActivity.
		assertEquals(String.valueOf(new GregorianCalendar().get(Calendar.DAY_OF_MONTH)), text(data.getShortText()));
		assertEquals(WearActivity.class.getName(),
				shadowOf(data.getTapAction()).getSavedIntent().getComponent().getClassName());
	}

	@Test
	public void agendaListsTodaysEventsOnly() throws Exception {
		event("Lunch", todayAt(12), todayAt(13));
		event("Breakfast", todayAt(8), todayAt(9));
		// The same hours one day later, so this event must stay out of today's agenda.
		event("Tomorrow", todayAt(10) + 24 * HOUR, todayAt(11) + 24 * HOUR);
		String agenda = text(update(AgendaComplication.class, ComplicationData.TYPE_LONG_TEXT).getLongText());
		// Breakfast is inserted after Lunch yet must come before it, so the agenda is expected to
		// be ordered by start time.
		assertTrue(agenda, agenda.indexOf("Breakfast") >= 0 && agenda.indexOf("Breakfast") < agenda.indexOf("Lunch"));
		assertTrue(agenda, !agenda.contains("Tomorrow"));
	}

	@Test
	public void nextEventSkipsEndedAndLaterEvents() throws Exception {
		long now = System.currentTimeMillis();
		event("Later", now + 3 * HOUR, now + 4 * HOUR);
		// The events are inserted out of order. Both the ended event and the later one must lose
		// to the nearest upcoming one.
		event("Ended", now - 2 * HOUR, now - HOUR);
		event("Next", now + HOUR, now + 2 * HOUR);
		ComplicationData data = update(NextEventComplication.class, ComplicationData.TYPE_SHORT_TEXT);
		assertEquals("Next", text(data.getShortTitle()));
		// The short and long forms must both name the same event in their titles.
		assertEquals("Next", text(update(NextEventComplication.class, ComplicationData.TYPE_LONG_TEXT).getLongTitle()));
	}

	@Test
	public void emptyCalendarGivesNoEvents() throws Exception {
		String noEvents = context.getString(R.string.complication_no_events);
		// With no events at all, both complications show the no-events string.
		assertEquals(noEvents, text(update(NextEventComplication.class, ComplicationData.TYPE_SHORT_TEXT).getShortText()));
		assertEquals(noEvents, text(update(AgendaComplication.class, ComplicationData.TYPE_LONG_TEXT).getLongText()));
	}
}
