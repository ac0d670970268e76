/*
 * Links the watch's calendar screens to the phone's calendar provider through the library's action
 * and data channels. The constructor registers, on one shared queue, executors for add, update and
 * delete actions and loaders for month events, account names, reminder methods and complications,
 * all backed by CalendarProviderHelper except the complications loader. Each write then calls
 * onEventsChanged so the affected month selectors are reloaded. The watch-side methods only build
 * selectors or actions from their arguments and send them, while signed-in accounts from the
 * inherited providers map are pushed to registered listeners whenever reload runs.
 */
package com.jalnetra.wearcalendar;

import android.app.Activity;
import android.accounts.Account;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.google.android.gms.auth.api.signin.GoogleSignIn;

import com.jalnetra.wearlibrary.phone.features.PhoneActions;
import com.jalnetra.wearlibrary.phone.features.PhoneData;
import com.jalnetra.wearlibrary.phone.util.ExecutionQueue;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Iterator;

public class CalendarApi extends CalendarApiBase {

	/**
	 * Set by the constructor, so getInstance returns null before init and the most recently built
	 * object after it.
	 */
	private static CalendarApi instance;

	private Context context;
	private ExecutionQueue queue;
	/**
	 * Starts empty and is replaced whole by each non-null result of queryAccounts();
	 * getAccountNames returns this same list, not a copy.
	 */
	private ArrayList<String> accountNames = new ArrayList<String>();
	/**
	 * Listeners added by queryAccounts(callback); reload drops those whose context PhoneData no
	 * longer reports alive.
	 */
	private ArrayList<com.jalnetra.wearlibrary.wear.features.PhoneData.PhoneDataCallback<ArrayList<String>>> accountsCallbacks = new ArrayList<>();

	/**
	 * Until this runs getInstance returns null; the constructor stores the new object as the
	 * instance.
	 */
	public static void init(final Context context) {
		new CalendarApi(context);
	}

	public static CalendarApi getInstance() {
		return instance;
	}

	public CalendarApi(final Context context) {
		super(context);
		instance = this;

		this.context = context;

		queue = new ExecutionQueue();

		// Phone side: the new event is written to the account's primary calendar, then the months
		// its start to end span are reloaded.
		PhoneActions.register(context, queue, AddAction.class, new PhoneActions.PhoneActionExecutor<AddAction>() {
			@Override
			public void execute(String sourceNodeId, AddAction addAction) throws Exception {
				CalendarProviderHelper.addEvent(context, addAction.accountName, addAction.text, addAction.start, addAction.end, addAction.allDay);
				onEventsChanged(addAction.start, addAction.end);
			}
		});

		// The reload range joins old and new times, so moving an event from a January day to a
		// February day refreshes both months, though the new times alone cover only February.
		PhoneActions.register(context, queue, UpdateAction.class, new PhoneActions.PhoneActionExecutor<UpdateAction>() {
			@Override
			public void execute(String sourceNodeId, UpdateAction updateAction) throws Exception {
				CalendarProviderHelper.updateEvent(context, updateAction.event, updateAction.accountName, updateAction.text, updateAction.start, updateAction.end, updateAction.allDay);
				onEventsChanged(Math.min(updateAction.start, updateAction.event.start), Math.max(updateAction.end, updateAction.event.end));
			}
		});

		// Deletion uses the account stored on the event itself, and the event's own start and end
		// choose the months to reload.
		PhoneActions.register(context, queue, DeleteAction.class, new PhoneActions.PhoneActionExecutor<DeleteAction>() {
			@Override
			public void execute(String sourceNodeId, DeleteAction deleteAction) throws Exception {
				CalendarProviderHelper.deleteEvent(context, deleteAction.event.accountName, deleteAction.event.id);
				onEventsChanged(deleteAction.event.start, deleteAction.event.end);
			}
		});

		// Answers a month request with loadEvents, which covers the month plus a day on each side
		// and does not filter by enabled calendars; queryEvents does that filtering.
		PhoneData.register(context, MonthEventsDataSelector.class, 0, 0, queue, new PhoneData.PhoneDataLoader<MonthEventsDataSelector, ArrayList<CalendarEvent>>() {
			@Override
			public ArrayList<CalendarEvent> loadData(MonthEventsDataSelector dataSelector, boolean isNewInstance) throws Exception {
				return CalendarProviderHelper.loadEvents(context, dataSelector.year, dataSelector.month);
			}
		});

		// Answers with the names of accounts that have a visible primary calendar; the selector's
		// fields are not read here.
		PhoneData.register(context, AccountsDataSelector.class, 0, 0, queue, new PhoneData.PhoneDataLoader<AccountsDataSelector, ArrayList<String>>() {
			@Override
			public ArrayList<String> loadData(AccountsDataSelector dataSelector, boolean isNewInstance) throws Exception {
				return CalendarProviderHelper.getAccountNames(context);
			}
		});

		// An account with no visible primary calendar makes this loader throw IOException.
		PhoneData.register(context, AllowedReminderMethodsSelector.class, 0, 0, queue, new PhoneData.PhoneDataLoader<AllowedReminderMethodsSelector, ArrayList<Integer>>() {
			@Override
			public ArrayList<Integer> loadData(AllowedReminderMethodsSelector dataSelector, boolean isNewInstance) throws Exception {
				return CalendarProviderHelper.getAllowedReminderMethods(context, dataSelector.accountName);
			}
		});

		// the complications' content (CalendarComplication, NextEventComplication, AgendaComplication)
		PhoneData.register(context, com.jalnetra.wearlibrary.wear.complications.ComplicationProviderServiceBase.ComplicationSelector.class, 0, 0, queue, new ComplicationLoader(context));

	}

	// reloads every month touched by the changed time range
	private void onEventsChanged(long startChanged, long endChanged) {
		GregorianCalendar rangeStart = new GregorianCalendar();
		// Each month's events reach one day into the months beside it (see
		// CalendarProviderHelper.loadEvents), so the range is widened by a day on each side.
		rangeStart.setTimeInMillis(startChanged - 24 * 60 * 60 * 1000);
		// Starts at the first of that month in the default time zone, so a partly
		// covered month is still reloaded. For example, start 15 Mar and end 2 Apr reloads March
		// (1 Mar <= end) and April (1 Apr <= end), then stops at 1 May.
		GregorianCalendar monthStart = new GregorianCalendar(rangeStart.get(Calendar.YEAR), rangeStart.get(Calendar.MONTH), 1);
		while (monthStart.getTimeInMillis() <= endChanged + 24 * 60 * 60 * 1000) {
			CalendarApi.MonthEventsDataSelector monthEventDataSelector = new CalendarApi.MonthEventsDataSelector();
			monthEventDataSelector.year = monthStart.get(Calendar.YEAR);
			monthEventDataSelector.month = monthStart.get(Calendar.MONTH);
			PhoneData.reload(context, monthEventDataSelector);
			monthStart.add(Calendar.MONTH, 1);
		}
	}

	// watch side: the month's events of the enabled accounts, again after each change on the phone
	public void queryEvents(int year, int month, final com.jalnetra.wearlibrary.wear.features.PhoneData.PhoneDataCallback<ArrayList<CalendarEvent>> callback) {
		// Month is 0-based as in Calendar.MONTH, matching the [0-11] range loadEvents expects.
		MonthEventsDataSelector selector = new MonthEventsDataSelector();
		selector.year = year;
		selector.month = month;
		com.jalnetra.wearlibrary.wear.features.PhoneData.query(context, selector, new com.jalnetra.wearlibrary.wear.features.PhoneData.PhoneDataCallback<ArrayList<CalendarEvent>>() {
			@Override
			public Context getContext() {
				return callback.getContext();
			}

			@Override
			public void onDataReceived(ArrayList<CalendarEvent> events) {
				ArrayList<CalendarEvent> enabled = new ArrayList<CalendarEvent>();
				// A null result reaches the caller as an empty list, never as null.
				if (events != null) {
					for (CalendarEvent event : events) {
						// isCalendarEnabled is inherited from CalendarApiBase; events of disabled
						// accounts are dropped here.
						if (isCalendarEnabled(event.accountName)) {
							enabled.add(event);
						}
					}
				}
				callback.onDataReceived(enabled);
			}
		});
	}

	public void addEvent(String accountName, String text, GregorianCalendar start, GregorianCalendar end, boolean allDay, com.jalnetra.wearlibrary.wear.features.PhoneActions.PhoneActionCallback callback) {
		AddAction action = new AddAction();
		action.accountName = accountName;
		action.text = text;
		// Times travel as epoch milliseconds; start and end must not be null.
		action.start = start.getTimeInMillis();
		action.end = end.getTimeInMillis();
		action.allDay = allDay;
		com.jalnetra.wearlibrary.wear.features.PhoneActions.execute(context, action, callback);
	}

	public void updateEvent(String accountName, CalendarEvent event, String text, GregorianCalendar start, GregorianCalendar end, boolean allDay, com.jalnetra.wearlibrary.wear.features.PhoneActions.PhoneActionCallback callback) {
		UpdateAction action = new UpdateAction();
		// The original event goes along so the phone side can use its id and widen the reload to
		// its old times.
		action.event = event;
		action.accountName = accountName;
		action.text = text;
		action.start = start.getTimeInMillis();
		action.end = end.getTimeInMillis();
		action.allDay = allDay;
		com.jalnetra.wearlibrary.wear.features.PhoneActions.execute(context, action, callback);
	}

	public void deleteEvent(CalendarEvent event, com.jalnetra.wearlibrary.wear.features.PhoneActions.PhoneActionCallback callback) {
		DeleteAction action = new DeleteAction();
		action.event = event;
		com.jalnetra.wearlibrary.wear.features.PhoneActions.execute(context, action, callback);
	}

	// the phone's calendar accounts, kept for getAccountNames; one callback however often it is asked
	private final com.jalnetra.wearlibrary.wear.features.PhoneData.PhoneDataCallback<ArrayList<String>> accountNamesCallback = new com.jalnetra.wearlibrary.wear.features.PhoneData.PhoneDataCallback<ArrayList<String>>() {
		@Override
		public Context getContext() {
			return context;
		}

		@Override
		public void onDataReceived(ArrayList<String> names) {
			// A null reply keeps the previous names instead of clearing them.
			if (names != null) {
				accountNames = names;
			}
		}
	};

	public void queryAccounts() {
		// Null account and false for isSelectCalendar: the phone-side loader ignores both fields
		// anyway.
		queryAccountNames(null, false, accountNamesCallback);
	}

	public ArrayList<String> getAccountNames() {
		return accountNames;
	}

	public void queryAccountNames(String accountName, boolean isSelectCalendar, com.jalnetra.wearlibrary.wear.features.PhoneData.PhoneDataCallback<ArrayList<String>> callback) {
		AccountsDataSelector selector = new AccountsDataSelector();
		selector.accountName = accountName;
		selector.isSelectCalendar = isSelectCalendar;
		com.jalnetra.wearlibrary.wear.features.PhoneData.query(context, selector, callback);
	}

	public void queryAllowedReminderMethods(String accountName, com.jalnetra.wearlibrary.wear.features.PhoneData.PhoneDataCallback<ArrayList<Integer>> callback) {
		AllowedReminderMethodsSelector selector = new AllowedReminderMethodsSelector();
		selector.accountName = accountName;
		com.jalnetra.wearlibrary.wear.features.PhoneData.query(context, selector, callback);
	}

	// the accounts signed in on the watch, delivered now and after each reload
	public void queryAccounts(com.jalnetra.wearlibrary.wear.features.PhoneData.PhoneDataCallback<ArrayList<String>> callback) {
		// Nothing but reload's liveness check ever removes a callback from this list.
		accountsCallbacks.add(callback);
		reload();
	}

	@Override
	protected void reload() {
		// The keys are copied first, so the posted runnables see the accounts as they were at this
		// call.
		final ArrayList<String> accounts = new ArrayList<String>(providers.keySet());
		// Posting to the main looper runs every callback on the UI thread, after reload returns,
		// even when reload is called from another thread.
		Handler handler = new Handler(Looper.getMainLooper());
		Iterator<com.jalnetra.wearlibrary.wear.features.PhoneData.PhoneDataCallback<ArrayList<String>>> iter = accountsCallbacks.iterator();
		while (iter.hasNext()) {
			final com.jalnetra.wearlibrary.wear.features.PhoneData.PhoneDataCallback<ArrayList<String>> callback = iter.next();
			// Removing through the iterator avoids ConcurrentModificationException while the list
			// is walked.
			if (!com.jalnetra.wearlibrary.wear.features.PhoneData.isAlive(callback.getContext())) {
				iter.remove();
				continue;
			}
			handler.post(new Runnable() {
				@Override
				public void run() {
					// Each callback gets its own copy, so one changing its list cannot affect
					// another.
					callback.onDataReceived(new ArrayList<String>(accounts));
				}
			});
		}
	}

	public void signIn(Activity activity) {
		Account account = GoogleSignIn.signIn(activity);
		// A failed sign-in shows a short toast and adds no provider.
		if (account == null) {
			Toast.makeText(activity, R.string.sign_in_failed, Toast.LENGTH_SHORT).show();
			return;
		}
		// The application context is passed rather than the activity; reload then pushes the
		// updated account list to the listeners.
		onAuthorizedAccount(new GoogleCalendarProvider(activity.getApplicationContext(), this, account.name));
		reload();
	}

}
