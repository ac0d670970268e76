/*
 * Reads and writes the phone's calendar through CalendarContract on the content resolver. Every
 * write first maps an account name to its visible primary calendar with getCalendarId and throws
 * IOException when none exists; update and delete also throw when no row changes. Reading a month
 * takes two queries: the Calendars table decides which calendars count and labels each one, then
 * the Instances table supplies the events in the time window, dropping those of skipped calendars
 * and repeats of the same holiday. Only events of primary calendars come back as editable and
 * deletable.
 */
package com.jalnetra.wearcalendar;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;

import com.jalnetra.wearlibrary.phone.util.TextToHyperText;

import java.io.IOException;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

public class CalendarProviderHelper {

	/**
	 * The event is used only for its id; the row is overwritten with the new calendar, times, time
	 * zone and title.
	 */
	public static void updateEvent(Context context, CalendarApi.CalendarEvent event, String accountName,
								   String text, long start, long end, boolean allDay) throws IOException {

		addOrUpdateEvent(context, event, accountName, text, start, end, allDay);
	}

	public static void addEvent(Context context, String accountName,
								String text, long start, long end, boolean allDay) throws IOException {

		addOrUpdateEvent(context, null, accountName, text, start, end, allDay);
	}

	/**
	 * A null event inserts a new row; otherwise the row with event.id is updated.
	 */
	private static void addOrUpdateEvent(Context context, CalendarApi.CalendarEvent event, String accountName,
										 String text, long start, long end, boolean allDay) throws IOException {

		// CALENDAR_ID is written on update too, taken from accountName rather than from the event.
		long calID = getCalendarId(context, accountName);
		if (calID < 0) {
			throw new IOException("Unknown account");
		}

		ContentValues values = new ContentValues();
		values.put(CalendarContract.Events.CALENDAR_ID, calID);
		// All-day events are stored in UTC with the end pushed one day later; with start and end
		// both at one midnight, DTEND becomes that midnight plus 86,400,000 ms.
		if (allDay) {
			values.put(CalendarContract.Events.ALL_DAY, 1);
			values.put(CalendarContract.Events.EVENT_TIMEZONE, "UTC");
			values.put(CalendarContract.Events.DTSTART, start);
			values.put(CalendarContract.Events.DTEND, end + 24 * 60 * 60 * 1000);

		} else {
			values.put(CalendarContract.Events.ALL_DAY, 0);
			// Timed events keep the phone's current default zone.
			values.put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());
			values.put(CalendarContract.Events.DTSTART, start);
			values.put(CalendarContract.Events.DTEND, end);
		}

		values.put(CalendarContract.Events.TITLE, text);

		if (event == null) {
			Uri uri = context.getContentResolver().insert(CalendarContract.Events.CONTENT_URI, values);
			Long.parseLong(uri.getLastPathSegment());
		} else {
			Uri updateUri = ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, event.id);
			int rows = context.getContentResolver().update(updateUri, values, null, null);
			// Zero rows means no event with that id was changed, which the caller sees as an
			// IOException.
			if (rows == 0) {
				throw new IOException("Not updated");
			}
		}

	}

	/**
	 * The account is checked first, but the delete itself goes by eventID alone and is not limited
	 * to that calendar.
	 */
	public static void deleteEvent(Context context, String accountName, long eventID) throws IOException {
		long calID = getCalendarId(context, accountName);
		if (calID < 0) {
			throw new IOException("Unknown account");
		}

		Uri deleteUri = ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, eventID);
		int rows = context.getContentResolver().delete(deleteUri, null, null);
		if (rows == 0) {
			throw new IOException("Not updated");
		}
	}

	// from an account name get calendar id to use to add new events
	private static long getCalendarId(Context context, String accountName) {
		// -1 means no match; callers test for a negative id.
		long calendarID = -1;

		String[] calProj = {
				CalendarContract.Calendars._ID,
				CalendarContract.Calendars.ACCOUNT_NAME,
				CalendarContract.Calendars.VISIBLE,
				CalendarContract.Calendars.IS_PRIMARY,
		};

		Cursor calCur = context.getContentResolver().query(CalendarContract.Calendars.CONTENT_URI, calProj, null, null, null);
		try {
			while (calCur.moveToNext()) {
				long calId = calCur.getLong(0);
				String acctName = calCur.getString(1);
				boolean isVisible = calCur.getInt(2) != 0;
				boolean isPrimary = calCur.getInt(3) != 0;

				// The first visible primary calendar in cursor order whose account matches wins;
				// an empty accountName matches the first one of any account.
				if (isVisible && isPrimary) {
					if (accountName.equals(acctName) || accountName.equals("")) {
						return calId;
					}
				}
			}
		} finally {
			// Closed in finally so the early return inside the loop still releases the cursor.
			calCur.close();
		}
		return calendarID;
	}


	// reminder methods the account's calendar allows, e.g. "1,2" gives [1, 2]
	public static ArrayList<Integer> getAllowedReminderMethods(Context context, String accountName) throws IOException {
		long calID = getCalendarId(context, accountName);
		if (calID < 0) {
			throw new IOException("Unknown account");
		}

		ArrayList<Integer> methods = new ArrayList<Integer>();
		Uri uri = ContentUris.withAppendedId(CalendarContract.Calendars.CONTENT_URI, calID);
		Cursor calCur = context.getContentResolver().query(uri, new String[]{CalendarContract.Calendars.ALLOWED_REMINDERS}, null, null, null);
		try {
			// A missing row or a null column gives an empty list; blank pieces such as the middle
			// of "1,,2" are skipped, and a piece that is not a number throws
			// NumberFormatException.
			if (calCur.moveToNext() && calCur.getString(0) != null) {
				for (String method : calCur.getString(0).split(",")) {
					if (method.trim().length() > 0) {
						methods.add(Integer.parseInt(method.trim()));
					}
				}
			}
		} finally {
			calCur.close();
		}
		return methods;
	}

	// returns names of accounts that have a visible primary calendar
	public static ArrayList<String> getAccountNames(Context context) {

		ArrayList<String> accountNames = new ArrayList<String>();

		String[] calProj = {
				CalendarContract.Calendars._ID,
				CalendarContract.Calendars.ACCOUNT_NAME,
				CalendarContract.Calendars.VISIBLE,
				CalendarContract.Calendars.IS_PRIMARY,
		};

		Cursor calCur = context.getContentResolver().query(CalendarContract.Calendars.CONTENT_URI, calProj, null, null, null);
		try {
			while (calCur.moveToNext()) {
				long calID = calCur.getLong(0);
				String accountName = calCur.getString(1);
				boolean isVisible = calCur.getInt(2) != 0;
				boolean isPrimary = calCur.getInt(3) != 0;

				if (isVisible && isPrimary) {
					// Names keep the cursor's order of first appearance; an account with several
					// visible primary calendars is listed once.
					if (!accountNames.contains(accountName)) {
						accountNames.add(accountName);
					}
				}
			}
		} finally {
			calCur.close();
		}
		return accountNames;
	}


	/**
	 * Get events that are visible in month specified.
	 * Month must be in range [0-11].
	 */
	public static ArrayList<CalendarApi.CalendarEvent> loadEvents(Context context, int year, int month) {
		// read the requested month with one extra day on each side
		GregorianCalendar calendar = new GregorianCalendar(year, month, 1);
		long begin = calendar.getTimeInMillis() - 24 * 60 * 60 * 1000; // - 1 day
		// Adding one month to month 11 rolls over to January of year + 1, so December's window
		// ends a day into the next year.
		calendar.add(GregorianCalendar.MONTH, 1);
		long end = calendar.getTimeInMillis() + 24 * 60 * 60 * 1000; // + 1 day

		return loadEvents(context, begin, end);
	}

	private static ArrayList<CalendarApi.CalendarEvent> loadEvents(Context context, long begin, long end) {
		ArrayList<CalendarApi.CalendarEvent> monthEvents = new ArrayList<CalendarApi.CalendarEvent>();

		// Load accounts
		Set<Long> calIdsCanEditDelete = new HashSet<Long>();
		// Only calendars kept by the loop below get an entry; the events loop skips any event
		// whose calendar has none.
		Map<Long, String> calIdToAccount = new HashMap<Long, String>();
		// Labels per calendar id: "primary1", "primary2" and so on in cursor order, or "birthday",
		// "holiday" or "other".
		Map<Long, String> accountTypes = new HashMap<Long, String>();
		// Holds only holiday calendars; its keys turn on duplicate checking in the events loop.
		Map<Long, Boolean> accountHolidays = new HashMap<Long, Boolean>();

		final String[] calProj = {
				CalendarContract.Calendars._ID,
				CalendarContract.Calendars.ACCOUNT_NAME,
				CalendarContract.Calendars.CALENDAR_DISPLAY_NAME,
				CalendarContract.Calendars.OWNER_ACCOUNT,
				CalendarContract.Calendars.VISIBLE,
				CalendarContract.Calendars.CALENDAR_COLOR,
				CalendarContract.Calendars.IS_PRIMARY,
		};

		int primaryCount = 0;

		Cursor calCur = context.getContentResolver().query(CalendarContract.Calendars.CONTENT_URI, calProj, null, null, null);
		while (calCur.moveToNext()) {
			final long calID = calCur.getLong(0);
			final String accountName = calCur.getString(1);
			final String displayName = calCur.getString(2);
			final String ownerAccount = calCur.getString(3);
			final boolean visible = calCur.getInt(4) != 0;
			final int orgColor = calCur.getInt(5);
			final boolean isPrimary = calCur.getInt(6) != 0;


			if (!visible) {
				continue;
			}

			// The null check runs before the contains calls below, which would throw on a null
			// owner.
			if (ownerAccount == null || ownerAccount.contains("#weeknum@")) {
				continue; // disable week number
			}

			calIdToAccount.put(calID, accountName);

			// Primary is tested first, so a primary calendar is never labelled birthday or
			// holiday.
			if (isPrimary) {
				primaryCount++;
				accountTypes.put(calID, "primary" + primaryCount);
				calIdsCanEditDelete.add(calID);
			} else if (ownerAccount.contains("#contacts@")) {
				accountTypes.put(calID, "birthday");
			} else if (ownerAccount.contains("#holiday@")) {
				accountTypes.put(calID, "holiday");
				accountHolidays.put(calID, true);
			} else {
				accountTypes.put(calID, "other");
			}
		}
		calCur.close();

		Set<String> holidaysAdded = new HashSet<String>();

		Uri.Builder builder = CalendarContract.Instances.CONTENT_URI.buildUpon();
		// Instances takes begin and end as path segments in milliseconds, and a recurring event
		// appears once per occurrence in the window.
		ContentUris.appendId(builder, begin);
		ContentUris.appendId(builder, end);
		Uri eventsUri = builder.build();

		String[] eventProj = new String[]{
				CalendarContract.Instances.CALENDAR_ID,
				CalendarContract.Instances.EVENT_ID,
				CalendarContract.Instances.TITLE,
				CalendarContract.Instances.EVENT_LOCATION,
				CalendarContract.Instances.BEGIN,
				CalendarContract.Instances.END,
				CalendarContract.Instances.ALL_DAY,
				CalendarContract.Instances.DISPLAY_COLOR,
				CalendarContract.Instances.DESCRIPTION,
		};

		// Sorted by BEGIN, so the result and the first holiday kept for each key follow start
		// time.
		Cursor eventCursor = context.getContentResolver().query(eventsUri, eventProj, null, null, CalendarContract.Instances.BEGIN + " ASC");
		while (eventCursor.moveToNext()) {
			final long calID = eventCursor.getLong(0);
			final String accountName = calIdToAccount.get(calID);
			if (accountName != null) {
				final long id = eventCursor.getLong(1);
				final String title = eventCursor.getString(2);
				final String location = eventCursor.getString(3);
				final long startDate = eventCursor.getLong(4);
				final long endDate = eventCursor.getLong(5);
				final boolean eventOnAllDay = eventCursor.getInt(6) != 0;
				final String description = eventCursor.getString(8);

				long endDateAllDay;
				// An all-day instance whose end equals its start is given one day, so it still
				// covers that day.
				if (startDate == endDate && eventOnAllDay) {
					endDateAllDay = startDate + 24 * 60 * 60 * 1000;
				} else {
					endDateAllDay = endDate;
				}

				String titleOrEmpty;
				if (title != null) {
					titleOrEmpty = title;
				} else {
					titleOrEmpty = "";
				}

				boolean toAdd = true;
				// see if this holiday is already added
				if (accountHolidays.containsKey(calID)) {
					// The key joins title and start millis, e.g. "Holiday" at 1000 gives
					// "Holiday1000", so the same holiday from a second holiday calendar is
					// skipped.
					String key = titleOrEmpty + startDate;
					toAdd = !holidaysAdded.contains(key);
					holidaysAdded.add(key);
				}

				if (toAdd) {
					// Editing and deleting go together and are allowed only for primary calendars,
					// the same kind getCalendarId resolves for writes.
					boolean canEdit = calIdsCanEditDelete.contains(calID);
					boolean canDelete = canEdit;

					CalendarApi.CalendarEvent calendarEvent = new CalendarApi.CalendarEvent();
					monthEvents.add(calendarEvent);

					calendarEvent.id = id;
					calendarEvent.canEdit = canEdit;
					calendarEvent.canDelete = canDelete;
					calendarEvent.accountName = accountName;
					calendarEvent.title = titleOrEmpty;
					calendarEvent.location = location;
					calendarEvent.start = startDate;
					calendarEvent.end = endDateAllDay;
					calendarEvent.allDay = eventOnAllDay;
					calendarEvent.accountType = accountTypes.get(calID);
					calendarEvent.description = new TextToHyperText(description).getHyperText();
				}

			}
		}
		eventCursor.close();

		return monthEvents;
	}

}
