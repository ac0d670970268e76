// Stand-in for the system calendar storage (the provider behind CalendarContract, authority
// com.android.calendar): Calendars and Events tables in SQLite, Instances as the events that overlap
// the begin/end millis in the path, one row per event (no recurrence expansion). The host registers
// it (Robolectric.setupContentProvider), never the app's manifest.
package com.android.providers.calendar;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.CalendarContract;
import android.provider.CalendarContract.Calendars;
import android.provider.CalendarContract.Events;
import android.provider.CalendarContract.Instances;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CalendarStorage extends ContentProvider {

	private static final int CALENDARS = 1, CALENDAR_ID = 2, EVENTS = 3, EVENT_ID = 4, INSTANCES = 5;
	private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

	static {
		MATCHER.addURI(CalendarContract.AUTHORITY, "calendars", CALENDARS);
		MATCHER.addURI(CalendarContract.AUTHORITY, "calendars/#", CALENDAR_ID);
		MATCHER.addURI(CalendarContract.AUTHORITY, "events", EVENTS);
		MATCHER.addURI(CalendarContract.AUTHORITY, "events/#", EVENT_ID);
		MATCHER.addURI(CalendarContract.AUTHORITY, "instances/when/#/#", INSTANCES);
	}

	// each instance as a row of its own, with the event's and its calendar's columns
	private static final String INSTANCES_VIEW = "SELECT e." + Events.CALENDAR_ID + " AS " + Instances.CALENDAR_ID
			+ ", e._id AS " + Instances.EVENT_ID + ", e." + Events.TITLE + " AS " + Instances.TITLE + ", e." + Events.EVENT_LOCATION + " AS " + Instances.EVENT_LOCATION
			+ ", e." + Events.DESCRIPTION + " AS " + Instances.DESCRIPTION + ", e." + Events.ALL_DAY + " AS " + Instances.ALL_DAY + ", e." + Events.DTSTART + " AS " + Instances.BEGIN
			+ ", e." + Events.DTEND + " AS " + Instances.END
			+ ", COALESCE(e." + Events.EVENT_COLOR + ", c." + Calendars.CALENDAR_COLOR + ") AS " + Instances.DISPLAY_COLOR
			+ " FROM Events e JOIN Calendars c ON e." + Events.CALENDAR_ID + " = c._id";

	private SQLiteDatabase db;

	@Override
	public boolean onCreate() {
		// The tables live in an in-memory SQLite database, so all calendars and events are lost
		// when the provider is created again; the system calendar provider keeps them in a file.
		db = SQLiteDatabase.create(null);
		db.execSQL("CREATE TABLE Calendars (_id INTEGER PRIMARY KEY AUTOINCREMENT, " + Calendars.ACCOUNT_NAME + " TEXT, "
				+ Calendars.ACCOUNT_TYPE + " TEXT, " + Calendars.CALENDAR_DISPLAY_NAME + " TEXT, " + Calendars.OWNER_ACCOUNT + " TEXT, "
				+ Calendars.VISIBLE + " INTEGER DEFAULT 1, " + Calendars.CALENDAR_COLOR + " INTEGER DEFAULT 0, "
				+ Calendars.IS_PRIMARY + " INTEGER DEFAULT 0, " + Calendars.ALLOWED_REMINDERS + " TEXT)");
		db.execSQL("CREATE TABLE Events (_id INTEGER PRIMARY KEY AUTOINCREMENT, " + Events.CALENDAR_ID + " INTEGER, "
				+ Events.TITLE + " TEXT, " + Events.EVENT_LOCATION + " TEXT, " + Events.DESCRIPTION + " TEXT, "
				+ Events.DTSTART + " INTEGER, " + Events.DTEND + " INTEGER, " + Events.ALL_DAY + " INTEGER DEFAULT 0, "
				+ Events.EVENT_TIMEZONE + " TEXT, " + Events.EVENT_COLOR + " INTEGER)");
		return true;
	}

	private static String table(Uri uri) {
		switch (MATCHER.match(uri)) {
			case CALENDARS:
			case CALENDAR_ID:
				return "Calendars";
			case EVENTS:
			case EVENT_ID:
				return "Events";
			default:
				throw new IllegalArgumentException("Unknown URI " + uri);
		}
	}

	// the selection, narrowed to the row of an id URI
	private static String where(Uri uri, String selection, List<String> args) {
		int match = MATCHER.match(uri);
		if (match != CALENDAR_ID && match != EVENT_ID) {
			return selection;
		}
		args.add(0, uri.getLastPathSegment());
		return TextUtils.isEmpty(selection) ? "_id = ?" : "_id = ? AND (" + selection + ")";
	}

	private static List<String> args(String[] selectionArgs) {
		return selectionArgs == null ? new ArrayList<String>() : new ArrayList<String>(Arrays.asList(selectionArgs));
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		List<String> args = args(selectionArgs);
		String columns = projection == null ? "*" : TextUtils.join(", ", projection);
		String sql;
		if (MATCHER.match(uri) == INSTANCES) {
			List<String> segments = uri.getPathSegments();
			// overlap with [begin, end]
			args.add(0, segments.get(2));
			args.add(0, segments.get(3));
			sql = "SELECT " + columns + " FROM (" + INSTANCES_VIEW + ") WHERE " + Instances.BEGIN + " <= ? AND " + Instances.END + " >= ?"
					+ (TextUtils.isEmpty(selection) ? "" : " AND (" + selection + ")");
		} else {
			String where = where(uri, selection, args);
			sql = "SELECT " + columns + " FROM " + table(uri) + (TextUtils.isEmpty(where) ? "" : " WHERE " + where);
		}
		if (!TextUtils.isEmpty(sortOrder)) {
			sql += " ORDER BY " + sortOrder;
		}
		return db.rawQuery(sql, args.toArray(new String[0]));
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		// Any columns are taken as given, unlike the system provider, which rejects an event
		// lacking a calendar id, a start time or a time zone with IllegalArgumentException.
		long id = db.insert(table(uri), null, values);
		return id < 0 ? null : ContentUris.withAppendedId(uri, id);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		List<String> args = args(selectionArgs);
		String where = where(uri, selection, args);
		return db.update(table(uri), values, where, args.toArray(new String[0]));
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		List<String> args = args(selectionArgs);
		String where = where(uri, selection, args);
		return db.delete(table(uri), where, args.toArray(new String[0]));
	}

	@Override
	public String getType(Uri uri) {
		// Always null here, whereas the system calendar provider answers with the MIME type of the
		// URI's rows.
		return null;
	}
}
