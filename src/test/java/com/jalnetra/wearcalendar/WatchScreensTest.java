/*
 * Drives the watch screens end to end against a Robolectric calendar provider. Each test inserts
 * calendars and events through the content resolver and starts each screen from the intent that a
 * host or the previous screen passed to startActivity. It taps views found by their text, then
 * polls the provider or the view tree until the app's asynchronous work shows. waitUntil is the
 * shared clock: it advances the main looper in 10 ms steps for up to ten seconds of wall time. The
 * license comes from the shop helper, and the billing store is cleared after each test so
 * ownership doesn't carry over.
 */
package com.jalnetra.wearcalendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.CalendarContract;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.billingclient.api.TestBillingStore;
import com.android.providers.calendar.CalendarStorage;
import com.jalnetra.wearlibrary.phone.marketing.InAppShop;
import com.jalnetra.wearlibrary.wear.activities.ConfirmActivity;
import com.jalnetra.wearlibrary.wear.activities.ValuePickerActivity;
import com.jalnetra.wearlibrary.wear.features.LicenseState;
import com.jalnetra.wearlibrary.wear.features.PhoneData;
import com.jalnetra.wearlibrary.wear.util.IntentHelper;
import com.jalnetra.wearlibrary.wear.views.CalendarViewActivityLayout;
import com.jalnetra.wearlibrary.wear.views.FormEditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.Callable;

/** The watch app's screens, started as the host starts them, with the calendar storage stand-in as the phone's calendar. */
@RunWith(RobolectricTestRunner.class)
public class WatchScreensTest {

	private static final String ANN = "ann@example.com";
	private Context ctx;
	private long annCalendar;
	/**
	 * A fixed date lets stored times and the expected all-day start be computed exactly; at builds
	 * hours on it in the default zone.
	 */
	private final GregorianCalendar day = new GregorianCalendar(2026, Calendar.MARCH, 10);

	@Before
	public void setUp() {
		// Each test gets a new provider, so the calendar inserted here is the only one unless a
		// test adds another; its id is kept for event rows.
		Robolectric.setupContentProvider(CalendarStorage.class, CalendarContract.AUTHORITY);
		ctx = RuntimeEnvironment.getApplication();
		annCalendar = calendar(ANN);
	}

	@After
	public void tearDown() {
		// Owned products are held by the billing store outside the test instance, so they are
		// cleared here or a paid test would leave the next one paid.
		TestBillingStore.clear();
	}

	// --- the host's side: the phone's calendar, its shop, starting screens ---

	private long calendar(String account) {
		ContentValues values = new ContentValues();
		values.put(CalendarContract.Calendars.ACCOUNT_NAME, account);
		values.put(CalendarContract.Calendars.OWNER_ACCOUNT, account);
		values.put(CalendarContract.Calendars.VISIBLE, 1);
		values.put(CalendarContract.Calendars.IS_PRIMARY, 1);
		values.put(CalendarContract.Calendars.ALLOWED_REMINDERS, "1,2");
		// The id comes from the last path segment of the returned row URI.
		return Long.parseLong(ctx.getContentResolver().insert(CalendarContract.Calendars.CONTENT_URI, values).getLastPathSegment());
	}

	private void event(long calendarId, String title, GregorianCalendar start, String location) {
		ContentValues values = new ContentValues();
		values.put(CalendarContract.Events.CALENDAR_ID, calendarId);
		values.put(CalendarContract.Events.TITLE, title);
		values.put(CalendarContract.Events.EVENT_LOCATION, location);
		// The description is set only when a location is given, so the details test can look for
		// both texts while other events stay plain.
		values.put(CalendarContract.Events.DESCRIPTION, location == null ? null : "Bring the card");
		values.put(CalendarContract.Events.DTSTART, start.getTimeInMillis());
		// Every event lasts exactly one hour: 60 * 60 * 1000 is 3,600,000 ms, which fits in an
		// int.
		values.put(CalendarContract.Events.DTEND, start.getTimeInMillis() + 60 * 60 * 1000);
		values.put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());
		ctx.getContentResolver().insert(CalendarContract.Events.CONTENT_URI, values);
	}

	private GregorianCalendar at(GregorianCalendar date, int hour) {
		return new GregorianCalendar(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH), hour, 0);
	}

	/** The titles (and all-day flags) of the phone calendar's events. */
	private List<String> stored() {
		List<String> titles = new ArrayList<>();
		Cursor cursor = ctx.getContentResolver().query(CalendarContract.Events.CONTENT_URI,
				new String[]{CalendarContract.Events.TITLE, CalendarContract.Events.ALL_DAY, CalendarContract.Events.DTSTART}, null, null, null);
		while (cursor.moveToNext()) {
			// With no selection every event row is read in provider order. All-day rows get their
			// DTSTART appended so a test can match an exact UTC midnight, such as "Lunch all day "
			// plus its millis; timed rows give the bare title.
			titles.add(cursor.getString(0) + (cursor.getInt(1) != 0 ? " all day " + cursor.getLong(2) : ""));
		}
		cursor.close();
		return titles;
	}

	/** Starts the phone app's shop as PhoneApplication does; paid only by the test store. */
	private void shop(boolean paid) throws Exception {
		// Ownership is recorded before the shop starts. The wait holds until LicenseState agrees
		// with paid, which can take several looper turns.
		if (paid) TestBillingStore.own(InAppShop.FULL_VERSION);
		InAppShop.init(ctx, R.mipmap.ic_launcher_wear, R.string.app_name, PhoneActivity.getShowShopPendingIntent(ctx, "notification"));
		waitUntil(() -> LicenseState.isFullVersion(ctx) == paid);
	}

	private boolean shopOpenedOnPhone() {
		NotificationManager manager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
		// Exactly one notification counts as the shop having been opened, so a test expecting a
		// second opening cancels the first beforehand.
		return shadowOf(manager).getAllNotifications().size() == 1;
	}

	private static void waitUntil(Callable<Boolean> condition) throws Exception {
		// The ten-second deadline is wall time, while each round advances Robolectric's clock by
		// 10 ms so delayed posts fire, then sleeps 5 ms so worker threads can progress.
		long deadline = System.currentTimeMillis() + 10000;
		while (!condition.call()) {
			assertTrue("timed out", System.currentTimeMillis() < deadline);
			idle(10);
			Thread.sleep(5);
		}
		// One more idle runs whatever the satisfied condition left queued before the test goes on.
		ShadowLooper.idleMainLooper();
	}

	private static void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	private static <T extends Activity> T start(Class<T> type, Intent intent) {
		// setup drives the activity through create, start, resume and becoming visible, so its
		// views are laid out when it returns.
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** The intent a launcher of the screens starts, from a plain host activity. */
	private static Activity host() {
		return Robolectric.buildActivity(Activity.class).setup().get();
	}

	private static Intent next(Activity from) {
		// Each call takes the oldest recorded start off the shadow's queue, so successive calls
		// walk through the intents in launch order; none at all fails the test.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull(intent);
		return intent;
	}

	/** The day screen that the host starts for the date. */
	private static DayActivity dayScreen(Activity host, GregorianCalendar date) {
		DayActivity.show(host, date);
		// The day screen is built from the exact intent DayActivity.show produced, as the host
		// would launch it.
		return start(DayActivity.class, next(host));
	}

	private static List<String> texts(Activity activity) {
		List<String> texts = new ArrayList<>();
		collect(activity.getWindow().getDecorView(), texts, null);
		return texts;
	}

	private static <T extends View> List<T> collect(View view, List<String> texts, Class<T> type) {
		List<T> found = new ArrayList<>();
		// Collects the views of the given type depth first and, when texts is given, the text of
		// each TextView whose own visibility is VISIBLE; unlike isShown, hidden ancestors are not
		// checked.
		if (type != null && type.isInstance(view)) found.add(type.cast(view));
		if (texts != null && view instanceof TextView && view.getVisibility() == View.VISIBLE) texts.add(((TextView) view).getText().toString());
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				found.addAll(collect(((ViewGroup) view).getChildAt(i), texts, type));
			}
		}
		return found;
	}

	private static boolean shows(Activity activity, String text) {
		for (String shown : texts(activity)) {
			// Prefix matching lets "Dentist" also match a row such as "Dentist moved" and lets a
			// title match a row with a time after it.
			if (shown.startsWith(text)) return true;
		}
		return false;
	}

	/** Taps the row or button that shows the text, as a finger would. */
	private static void click(Activity activity, String text) {
		for (TextView view : collect(activity.getWindow().getDecorView(), null, TextView.class)) {
			if (view.getText().toString().startsWith(text)) {
				View target = view;
				while (!target.hasOnClickListeners() && target.getParent() instanceof View) target = (View) target.getParent();
				assertTrue(target.performClick());
				ShadowLooper.idleMainLooper();
				return;
			}
		}
		throw new AssertionError("no " + text + " in " + texts(activity));
	}

	// --- the jobs ---

	@Test
	public void homeShowsTheMonthsEventsAsMarkersAndATappedDayListsThem() throws Exception {
		PreferenceManager.getDefaultSharedPreferences(ctx).edit().putString("calendar2_days", "0").putString("calendar3_days", "0").commit();
		GregorianCalendar today = new GregorianCalendar();
		event(annCalendar, "Dentist", at(today, 10), null);
		event(annCalendar, "Lunch", at(today, 12), null);
		WearActivity home = start(WearActivity.class, null);
		final CalendarViewActivityLayout page = collect(home.getWindow().getDecorView(), null, CalendarViewActivityLayout.class).get(0);
		// Each poll redraws the page and counts only rectangles in the events colour, starting
		// again from zero, until two markers appear for the two events inserted today.
		final int color = CalendarUtils.getEventsColor(ctx);
		final int[] markers = new int[1];
		waitUntil(() -> {
			markers[0] = 0;
			page.draw(new Canvas(Bitmap.createBitmap(page.getWidth(), page.getHeight(), Bitmap.Config.ARGB_8888)) {
				@Override
				public void drawRect(float left, float top, float right, float bottom, Paint paint) {
					if (paint.getColor() == color) markers[0]++;
				}
			});
			return markers[0] == 2;
		});

		// today's cell is in the top row, in the column of its weekday (weeks start on Sunday)
		float x = (today.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY + 0.5f) * page.getWidth() / 7;
		long now = SystemClock.uptimeMillis();
		page.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 5, 0));
		// A down and an up at the same point 10 ms apart form a tap, which should start the day
		// screen from the home activity.
		page.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, x, 5, 0));
		Intent dayIntent = next(home);
		assertEquals(DayActivity.class.getName(), dayIntent.getComponent().getClassName());
		final DayActivity dayScreen = start(DayActivity.class, dayIntent);
		waitUntil(() -> shows(dayScreen, "Lunch"));
		assertTrue(shows(dayScreen, "Dentist"));
	}

	@Test
	public void aDayListsItsEventsOrNoneAndAnEventShowsItsDetails() throws Exception {
		event(annCalendar, "Dentist", at(day, 9), "Main Street 5");
		Activity host = host();
		final DayActivity dayScreen = dayScreen(host, day);
		waitUntil(() -> shows(dayScreen, "Dentist"));

		click(dayScreen, "Dentist");
		EventActivity eventScreen = start(EventActivity.class, next(dayScreen));
		assertTrue(shows(eventScreen, "Dentist"));
		assertTrue(shows(eventScreen, "Main Street 5"));
		assertTrue(shows(eventScreen, "Bring the card"));
		// The expected time uses the app's own formatter, so the check holds in any locale.
		assertTrue(shows(eventScreen, CalendarUtils.getShortTimeString(at(day, 9))));

		// The following day has no events, so its list must show the empty message and not the
		// other day's event.
		final DayActivity emptyDay = dayScreen(host, new GregorianCalendar(2026, Calendar.MARCH, 11));
		waitUntil(() -> shows(emptyDay, "No events"));
		assertFalse(shows(emptyDay, "Dentist"));
	}

	@Test
	public void theFormAddsAndEditsAndDeleteRemovesOnThePhonesCalendar() throws Exception {
		shop(true);
		event(annCalendar, "Dentist", at(day, 9), null);
		Activity host = host();
		final DayActivity dayScreen = dayScreen(host, day);
		waitUntil(() -> shows(dayScreen, "Dentist"));

		click(dayScreen, "Add event");
		final EventActivity form = start(EventActivity.class, next(dayScreen));
		// The first FormEditText in tree order receives the title; the rest of the form keeps its
		// defaults.
		collect(form.getWindow().getDecorView(), null, FormEditText.class).get(0).setText("Lunch");
		click(form, "Save");
		// A new event added from a day screen is expected to be stored all day at UTC midnight of
		// that date, so the expected row is built from a cleared UTC calendar rather than the
		// local day.
		GregorianCalendar utcDay = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
		utcDay.clear();
		utcDay.set(2026, Calendar.MARCH, 10);
		final String added = "Lunch all day " + utcDay.getTimeInMillis();
		// Both the stored row and the form finishing are required, so the test also checks that
		// the form closes after its save.
		waitUntil(() -> stored().contains(added) && form.isFinishing());
		waitUntil(() -> shows(dayScreen, "Lunch"));

		click(dayScreen, "Dentist");
		Intent dentist = next(dayScreen);
		// The dentist intent is kept so a fresh event screen can be opened on the same event for
		// the delete step.
		final EventActivity view = start(EventActivity.class, dentist);
		click(view, "Edit");
		collect(view.getWindow().getDecorView(), null, FormEditText.class).get(0).setText("Dentist moved");
		click(view, "Save");
		waitUntil(() -> stored().contains("Dentist moved") && view.isFinishing());

		final EventActivity deleting = start(EventActivity.class, dentist);
		click(deleting, "Delete");
		// Five simulated seconds let delayed work after the delete tap run before the provider is
		// polled.
		idle(5000);
		// equals demands the added event as the only row left, so both the renamed event's removal
		// and the added event's survival are checked.
		waitUntil(() -> stored().equals(Arrays.asList(added)) && deleting.isFinishing());
		// With the full version owned, no step may have opened the shop.
		assertFalse(shopOpenedOnPhone());
	}

	@Test
	public void aTimedEventMovedToAnotherDayKeepsItsTimeOfDay() throws Exception {
		TimeZone zone = TimeZone.getDefault();
		// A zone away from UTC makes a 9:00 local start differ from UTC midnight arithmetic; the
		// finally block restores the default for later tests.
		TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
		try {
			shop(true);
			event(annCalendar, "Dentist", at(day, 9), null);
			Activity host = host();
			final DayActivity dayScreen = dayScreen(host, day);
			waitUntil(() -> shows(dayScreen, "Dentist"));
			click(dayScreen, "Dentist");
			final EventActivity form = start(EventActivity.class, next(dayScreen));
			click(form, "Edit");
			// The row showing the event's date opens a date picker for a result, which the next
			// line answers directly with a date two days later.
			click(form, CalendarUtils.getMediumDateString(at(day, 9)));
			GregorianCalendar moved = new GregorianCalendar(2026, Calendar.MARCH, 12);
			shadowOf(form).receiveResult(shadowOf(form).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().putExtra("EXTRA_DATE", moved));
			click(form, "Save");
			waitUntil(form::isFinishing);
			Cursor cursor = ctx.getContentResolver().query(CalendarContract.Events.CONTENT_URI, new String[]{CalendarContract.Events.DTSTART}, null, null, null);
			assertTrue(cursor.moveToNext());
			// DTSTART must be 9:00 local on the new day, so only the date part changed.
			assertEquals(at(moved, 9).getTimeInMillis(), cursor.getLong(0));
			cursor.close();
		} finally {
			TimeZone.setDefault(zone);
		}
	}

	@Test
	public void withoutTheFullVersionSaveAndDeleteOpenTheShopOnThePhone() throws Exception {
		// Unpaid, so saving and deleting should open the shop instead of writing.
		shop(false);
		event(annCalendar, "Dentist", at(day, 9), null);
		Activity host = host();
		EventActivity.showAddEvent(host, day);
		EventActivity form = start(EventActivity.class, next(host));
		click(form, "Save");
		waitUntil(this::shopOpenedOnPhone);

		final DayActivity dayScreen = dayScreen(host, day);
		waitUntil(() -> shows(dayScreen, "Dentist"));
		click(dayScreen, "Dentist");
		EventActivity view = start(EventActivity.class, next(dayScreen));
		((NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
		click(view, "Delete");
		waitUntil(this::shopOpenedOnPhone);
		idle(5000);
		// Five simulated seconds later the event is still stored, so the unpaid delete wrote
		// nothing.
		assertEquals(Arrays.asList("Dentist"), stored());
		assertFalse(form.isFinishing() || view.isFinishing());
		// Both screens stay open and the form offers Save again rather than a lingering "Saving"
		// state.
		assertTrue(texts(form).contains("Save") && !shows(form, "Saving"));

		// After the license turns paid, the same untouched form saves; with no title typed, the
		// stored row is expected to start with "New event" and to come after the existing one.
		shop(true);
		click(form, "Save");
		waitUntil(() -> stored().size() == 2);
		assertTrue(stored().get(1).startsWith("New event"));
	}

	@Test
	public void anUntickedAccountsEventsLeaveTheScreens() throws Exception {
		event(annCalendar, "Dentist", at(day, 9), null);
		event(calendar("bob@example.com"), "Football", at(day, 18), null);
		final SelectCalendarActivity select = start(SelectCalendarActivity.class, null);
		waitUntil(() -> shows(select, "bob@example.com"));
		// Tapping the second account's row unticks it, which CalendarApi must report as disabled
		// before the day screen is built.
		click(select, "bob@example.com");
		assertFalse(CalendarApi.getInstance().isCalendarEnabled("bob@example.com"));

		Activity host = host();
		final DayActivity dayScreen = dayScreen(host, day);
		waitUntil(() -> shows(dayScreen, "Dentist"));
		assertFalse(shows(dayScreen, "Football"));
	}

	@Test
	public void accountsAreAddedBySignInAndRemovedAfterTheConfirmation() throws Exception {
		// The shadow account manager holds the account, so "Add account" can find and list it
		// without a real sign-in.
		shadowOf(AccountManager.get(ctx)).addAccount(new Account(ANN, "com.google"));
		final AccountsActivity accounts = start(AccountsActivity.class, null);
		click(accounts, "Add account");
		waitUntil(() -> shows(accounts, ANN));

		click(accounts, ANN);
		// Tapping the account asks for confirmation through ConfirmActivity for a result;
		// answering OK must remove the row and leave the add button.
		Intent confirm = shadowOf(accounts).getNextStartedActivityForResult().intent;
		assertEquals(ConfirmActivity.class.getName(), confirm.getComponent().getClassName());
		shadowOf(accounts).receiveResult(confirm, Activity.RESULT_OK, null);
		waitUntil(() -> !shows(accounts, ANN));
		assertTrue(shows(accounts, "Add account"));
	}

	private static Intent picked(Activity activity, String value) {
		Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(ValuePickerActivity.class.getName(), picker.getComponent().getClassName());
		// Answers the screen's pending picker with the value and returns the picker's intent so
		// the caller can check what it offered.
		shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra(ValuePickerActivity.EXTRA_VALUE, value));
		return picker;
	}

	@Test
	public void remindersAreAddedEditedDeletedAndReturned() throws Exception {
		shop(true);
		CalendarApiBase.CalendarEvent event = new CalendarApiBase.CalendarEvent();
		event.accountName = ANN;
		event.accountType = "primary1";
		CalendarApiBase.Reminder reminder = new CalendarApiBase.Reminder();
		reminder.reminderMinutes = 10;
		reminder.reminderMethod = 1;
		Activity host = host();
		ReminderActivity.showRemindersActivity(host, 1, event, new ArrayList<>(Arrays.asList(reminder)), true);
		final ReminderActivity screen = start(ReminderActivity.class, shadowOf(host).getNextStartedActivityForResult().intent);
		final boolean[] answered = new boolean[1];
		// The test's own query on the account is awaited before the rows are read; only the
		// arrival of an answer is checked, not its content.
		CalendarApi.getInstance().queryAllowedReminderMethods(ANN, new PhoneData.PhoneDataCallback<ArrayList<Integer>>() {
			@Override
			public Context getContext() {
				return screen;
			}

			@Override
			public void onDataReceived(ArrayList<Integer> methods) {
				answered[0] = true;
			}
		});
		waitUntil(() -> answered[0]);
		assertTrue(shows(screen, "10 minutes before, Notification"));

		click(screen, "Add");
		click(screen, "5 minutes before");
		// Adding opens a reminder at the default of 5 minutes; its minutes picker is answered with
		// 30.
		picked(screen, "30");
		click(screen, "Notification");
		Intent methods = picked(screen, "2");
		// The method picker offers exactly the values "1" and "2" from the calendar's
		// ALLOWED_REMINDERS of "1,2", and picking "2" shows as Email.
		assertEquals(Arrays.asList("1", "2"), Arrays.asList(methods.getStringArrayExtra("EXTRA_VALUES")));
		click(screen, "Save");
		assertTrue(shows(screen, "30 minutes before, Email"));

		click(screen, "10 minutes before");
		// The first tap opens the existing reminder for editing, and the second taps its minutes
		// row to open the picker, answered with 60.
		click(screen, "10 minutes before");
		picked(screen, "60");
		click(screen, "Save");
		// 60 minutes is shown as "1 hour before", and the old 10-minute row is gone rather than
		// duplicated.
		assertTrue(shows(screen, "1 hour before, Notification"));
		assertFalse(shows(screen, "10 minutes before"));

		click(screen, "30 minutes before");
		click(screen, "Delete");
		// Five simulated seconds let the deletion finish before the list is checked.
		idle(5000);
		assertFalse(shows(screen, "30 minutes before"));
		click(screen, "1 hour before");
		// Opening and saving the remaining reminder unchanged keeps it exactly as it was.
		click(screen, "Save");
		assertTrue(shows(screen, "1 hour before, Notification"));

		click(screen, "Save");
		idle(5000);
		// The final Save closes the list with RESULT_OK and returns the single 60-minute reminder
		// through IntentHelper's extra.
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		@SuppressWarnings("unchecked")
		List<CalendarApiBase.Reminder> returned = (List<CalendarApiBase.Reminder>) IntentHelper.getObject(shadowOf(screen).getResultIntent(), "EXTRA_REMINDERS");
		assertEquals(1, returned.size());
		assertEquals(60, returned.get(0).reminderMinutes);

		// The phone names no methods for an account it doesn't have; a new reminder still opens.
		event.accountName = "nobody@example.com";
		ReminderActivity.showRemindersActivity(host, 1, event, new ArrayList<>(), true);
		ReminderActivity unanswered = start(ReminderActivity.class, shadowOf(host).getNextStartedActivityForResult().intent);
		click(unanswered, "Add");
		// With no method list from the phone, a new reminder still opens at its 5-minute default.
		assertTrue(shows(unanswered, "5 minutes before"));
	}

	@Test
	public void recurrenceReturnsTheChosenFrequency() {
		Activity host = host();
		RecurrenceActivity.showRecurrenceSettingsActivity(host, 7, null, null);
		RecurrenceActivity screen = start(RecurrenceActivity.class, shadowOf(host).getNextStartedActivityForResult().intent);
		// Tapping a frequency returns at once with RESULT_OK, without a separate Save, and the
		// returned recurrence carries "WEEKLY".
		click(screen, "Weekly");
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		CalendarApiBase.Recurrence recurrence = (CalendarApiBase.Recurrence) IntentHelper.getObject(shadowOf(screen).getResultIntent(), "EXTRA_RECURRENCE");
		assertEquals("WEEKLY", recurrence.frequency);
	}
}
