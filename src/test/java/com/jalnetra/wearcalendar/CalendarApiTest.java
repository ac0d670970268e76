/*
 * Exercises CalendarApi and CalendarProviderHelper against a calendar content provider registered
 * under the CalendarContract authority, so rows inserted through the content resolver are exactly
 * what the code under test reads. Helper methods insert calendars and one-hour events and pull out
 * event titles. Answers arrive asynchronously through PhoneDataCallback. MonthAnswers records
 * every answer for a month, and waitUntil pumps the main looper until a condition holds or 5
 * seconds pass. Several tests count how often each month was answered, which shows which months a
 * change reloads.
 */
package com.jalnetra.wearcalendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.provider.CalendarContract;

import com.android.providers.calendar.CalendarStorage;
import com.jalnetra.wearlibrary.connection.LinkTest;
import com.jalnetra.wearlibrary.wear.features.PhoneData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.concurrent.Callable;

/** The calendar data jobs, watch to phone, with the calendar storage stand-in as the phone's calendar. */
@RunWith(RobolectricTestRunner.class)
public class CalendarApiTest {

	private Context context;
	private Activity activity;

	@Before
	public void setUp() {
		// Registering the provider under the standard authority makes the test's inserts and the
		// code under test use the same provider.
		Robolectric.setupContentProvider(CalendarStorage.class, CalendarContract.AUTHORITY);
		context = RuntimeEnvironment.getApplication();
		// An activity is needed because the callbacks return it from getContext and signIn takes
		// one.
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	private long insert(Uri uri, ContentValues values) {
		// The provider answers with the new row's URI. Its last segment is the row id, which
		// calendar returns and event then stores as the event's calendar id.
		return Long.parseLong(context.getContentResolver().insert(uri, values).getLastPathSegment());
	}

	private long calendar(String account, String owner, boolean visible, boolean primary) {
		ContentValues values = new ContentValues();
		values.put(CalendarContract.Calendars.ACCOUNT_NAME, account);
		values.put(CalendarContract.Calendars.OWNER_ACCOUNT, owner);
		values.put(CalendarContract.Calendars.VISIBLE, visible ? 1 : 0);
		values.put(CalendarContract.Calendars.IS_PRIMARY, primary ? 1 : 0);
		return insert(CalendarContract.Calendars.CONTENT_URI, values);
	}

	private void event(long calendarId, String title, GregorianCalendar start) {
		ContentValues values = new ContentValues();
		values.put(CalendarContract.Events.CALENDAR_ID, calendarId);
		values.put(CalendarContract.Events.TITLE, title);
		values.put(CalendarContract.Events.DTSTART, start.getTimeInMillis());
		// Every test event lasts exactly one hour from its start.
		values.put(CalendarContract.Events.DTEND, start.getTimeInMillis() + 60 * 60 * 1000);
		insert(CalendarContract.Events.CONTENT_URI, values);
	}

	private static List<String> titles(List<CalendarApiBase.CalendarEvent> events) {
		List<String> titles = new ArrayList<>();
		for (CalendarApiBase.CalendarEvent event : events) {
			titles.add(event.title);
		}
		return titles;
	}

	/**
	 * Polls because answers come back asynchronously, and idling the main looper on each round
	 * lets posted callbacks run. The assertion fails the test once 5000 ms pass without the
	 * condition holding.
	 */
	static void waitUntil(Callable<Boolean> condition) throws Exception {
		long deadline = System.currentTimeMillis() + 5000;
		while (!condition.call()) {
			assertTrue("timed out", System.currentTimeMillis() < deadline);
			ShadowLooper.idleMainLooper();
			Thread.sleep(5);
		}
	}

	/** Every answer for one month, in order. */
	private class MonthAnswers implements PhoneData.PhoneDataCallback<ArrayList<CalendarApi.CalendarEvent>> {
		final List<ArrayList<CalendarApi.CalendarEvent>> answers = new ArrayList<>();

		MonthAnswers(int year, int month) {
			// The query starts in the constructor, so answers can arrive as soon as the object
			// exists. The tests expect one more list for each later reload of that month.
			CalendarApi.getInstance().queryEvents(year, month, this);
		}

		@Override
		public Context getContext() {
			return activity;
		}

		@Override
		public void onDataReceived(ArrayList<CalendarApi.CalendarEvent> data) {
			answers.add(data);
		}

		ArrayList<CalendarApi.CalendarEvent> last() {
			// This throws if no answer has arrived yet, so callers wait first.
			return answers.get(answers.size() - 1);
		}
	}

	@Test
	public void monthLeavesOutHiddenAndWeekNumberCalendarsAndRepeatedHolidays() {
		long primary = calendar("a@example.com", "a@example.com", true, true);
		event(primary, "Meeting", new GregorianCalendar(2026, 2, 10, 9, 0));
		event(calendar("a@example.com", "a@example.com", false, true), "Hidden", new GregorianCalendar(2026, 2, 11, 9, 0));
		event(calendar("a@example.com", "a#weeknum@group.example.com", true, false), "Week 11", new GregorianCalendar(2026, 2, 9, 0, 0));
		event(calendar("a@example.com", null, true, false), "No owner", new GregorianCalendar(2026, 2, 12, 9, 0));
		event(calendar("a@example.com", "en#holiday@group.example.com", true, false), "Holiday", new GregorianCalendar(2026, 2, 17, 0, 0));
		event(calendar("b@example.com", "en#holiday@group.example.com", true, false), "Holiday", new GregorianCalendar(2026, 2, 17, 0, 0));
		event(primary, "April", new GregorianCalendar(2026, 3, 10, 9, 0));

		// GregorianCalendar counts months from 0, so index 2 is the third month. The event named
		// "April" falls in index 3 and must be excluded.
		ArrayList<CalendarApi.CalendarEvent> events = CalendarProviderHelper.loadEvents(context, 2026, 2);

		// Only the visible primary event and a single copy of the holiday, which two accounts
		// share, are expected. The hidden, week-number and owner-less calendars are left out.
		assertEquals(Arrays.asList("Meeting", "Holiday"), titles(events));
		// The primary calendar's event is expected to be editable and the holiday calendar's event
		// not.
		assertTrue(events.get(0).canEdit);
		assertFalse(events.get(1).canEdit);
	}

	@Test
	public void queryEventsLeavesOutADisabledAccount() throws Exception {
		event(calendar("a@example.com", "a@example.com", true, true), "Mine", new GregorianCalendar(2026, 2, 10, 9, 0));
		event(calendar("b@example.com", "b@example.com", true, true), "Work", new GregorianCalendar(2026, 2, 10, 10, 0));
		// Per-account switches live in the "Calendars" preferences file, keyed by account name.
		// Storing false turns the second account off.
		context.getSharedPreferences("Calendars", 0).edit().putBoolean("b@example.com", false).commit();

		final MonthAnswers march = new MonthAnswers(2026, 2);
		// One answer is awaited, and the disabled account's event must not appear in it.
		waitUntil(() -> march.answers.size() == 1);

		assertEquals(Arrays.asList("Mine"), titles(march.last()));
	}

	@Test
	public void updateReloadsEveryMonthBetweenOldAndNewDates() throws Exception {
		event(calendar("a@example.com", "a@example.com", true, true), "Meeting", new GregorianCalendar(2026, 2, 10, 9, 0));
		// Five neighbouring months are loaded first so the test can see which of them the update
		// reloads.
		final MonthAnswers february = new MonthAnswers(2026, 1), march = new MonthAnswers(2026, 2),
				april = new MonthAnswers(2026, 3), may = new MonthAnswers(2026, 4), june = new MonthAnswers(2026, 5);
		waitUntil(() -> february.answers.size() + march.answers.size() + april.answers.size() + may.answers.size() + june.answers.size() == 5);

		final LinkTest.Outcome result = new LinkTest.Outcome();
		// Moves the event from month index 2 to index 4. Each month from the old date to the new
		// one, indexes 2 to 4, should be answered once more, while indexes 1 and 5 stay untouched.
		CalendarApi.getInstance().updateEvent("a@example.com", march.last().get(0), "Moved",
				new GregorianCalendar(2026, 4, 5, 9, 0), new GregorianCalendar(2026, 4, 5, 10, 0), false, result);
		waitUntil(() -> result.result != null && march.answers.size() == 2 && april.answers.size() == 2 && may.answers.size() == 2);

		assertEquals("success", result.result);
		// The old month is now empty, and the new month holds the renamed event.
		assertEquals(0, march.last().size());
		assertEquals(Arrays.asList("Moved"), titles(may.last()));
		assertEquals(1, february.answers.size());
		assertEquals(1, june.answers.size());
	}

	@Test
	public void deleteOnTheFirstOfAMonthReloadsTheMonthBeforeThatAlsoHoldsIt() throws Exception {
		// The event sits on day 1 of month index 3, yet the test expects it in the answer for
		// index 2 as well.
		event(calendar("a@example.com", "a@example.com", true, true), "Meeting", new GregorianCalendar(2026, 3, 1, 9, 0));
		final MonthAnswers march = new MonthAnswers(2026, 2), april = new MonthAnswers(2026, 3);
		waitUntil(() -> march.answers.size() == 1 && april.answers.size() == 1);
		assertEquals(Arrays.asList("Meeting"), titles(march.last()));

		final LinkTest.Outcome result = new LinkTest.Outcome();
		// Deleting through the later month's copy must also reload the earlier month that showed
		// it.
		CalendarApi.getInstance().deleteEvent(april.last().get(0), result);
		waitUntil(() -> result.result != null && march.answers.size() == 2);

		assertEquals(0, march.last().size());
	}

	@Test
	public void unknownAccountFailsTheSaveWithItsMessage() throws Exception {
		calendar("a@example.com", "a@example.com", true, true);
		final LinkTest.Outcome result = new LinkTest.Outcome();

		// The account matches no calendar, so the save fails and the outcome carries the message
		// after "fail: ".
		CalendarApi.getInstance().addEvent("nobody@example.com", "Lunch", new GregorianCalendar(2026, 2, 10, 12, 0),
				new GregorianCalendar(2026, 2, 10, 13, 0), false, result);
		waitUntil(() -> result.result != null);

		assertEquals("fail: Unknown account", result.result);
	}

	@Test
	public void signInGrantsThenFailsWhenNoAccountIsLeft() throws Exception {
		// Adds one account to the shadow AccountManager. The account list queried before sign-in
		// is still expected to be empty.
		shadowOf(AccountManager.get(context)).addAccount(new Account("g@example.com", "com.google"));
		final List<ArrayList<String>> answers = new ArrayList<>();
		CalendarApi.getInstance().queryAccounts(new PhoneData.PhoneDataCallback<ArrayList<String>>() {
			@Override
			public Context getContext() {
				return activity;
			}

			@Override
			public void onDataReceived(ArrayList<String> data) {
				answers.add(data);
			}
		});
		waitUntil(() -> answers.size() == 1);
		assertEquals(0, answers.get(0).size());

		// The first sign-in grants the account, which is expected to produce a second answer
		// listing it.
		CalendarApi.getInstance().signIn(activity);
		waitUntil(() -> answers.size() == 2);
		assertEquals(Arrays.asList("g@example.com"), answers.get(1));

		// With the only account already granted, this sign-in sends no new answer and shows the
		// failure toast instead.
		CalendarApi.getInstance().signIn(activity);
		ShadowLooper.idleMainLooper();
		assertEquals(2, answers.size());
		assertEquals(context.getString(R.string.sign_in_failed), ShadowToast.getTextOfLatestToast());

		// signing out revokes the grant, so the account can sign in again
		CalendarApi.getInstance().signOut("g@example.com");
		// After sign-out the third answer is empty, and the renewed sign-in lists the account
		// again as the latest answer.
		CalendarApi.getInstance().signIn(activity);
		ShadowLooper.idleMainLooper();
		assertEquals(0, answers.get(2).size());
		assertEquals(Arrays.asList("g@example.com"), answers.get(answers.size() - 1));
	}
}
