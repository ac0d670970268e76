package com.jalnetra.wearcalendar;

import android.content.Context;

import com.jalnetra.wearlibrary.phone.features.PhoneActions;
import com.jalnetra.wearlibrary.phone.features.PhoneData;
import com.jalnetra.wearlibrary.phone.util.ExecutionQueue;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * Registers the phone-side handlers for adding, updating and deleting events and for the
 * month-events and account-name data, all on one ExecutionQueue.
 */
public class CalendarApi {

	private static CalendarApi instance;

	private Context context;
	private ExecutionQueue queue;

	public static void init(final Context context) {
		new CalendarApi(context);
	}

	public static CalendarApi getInstance() {
		return instance;
	}

	/**
	 * Each construction replaces the static instance. getInstance returns the latest one, or null
	 * before init.
	 */
	public CalendarApi(final Context context) {
		instance = this;

		this.context = context;

		queue = new ExecutionQueue();

		PhoneActions.register(context, queue, AddAction.class, new PhoneActions.PhoneActionExecutor<AddAction>() {
			@Override
			public void execute(String sourceNodeId, AddAction addAction) throws Exception {
				// After each change, the months in the affected range are reloaded.
				CalendarProviderHelper.addEvent(context, addAction.accountName, addAction.text, addAction.start, addAction.end, addAction.allDay);
				onEventsChanged(addAction.start, addAction.end);
			}
		});

		PhoneActions.register(context, queue, UpdateAction.class, new PhoneActions.PhoneActionExecutor<UpdateAction>() {
			@Override
			public void execute(String sourceNodeId, UpdateAction updateAction) throws Exception {
				CalendarProviderHelper.updateEvent(context, updateAction.event, updateAction.accountName, updateAction.text, updateAction.start, updateAction.end, updateAction.allDay);
				// An update can move the event, so the union of the old and new ranges is
				// reloaded. For example, moving an event from March to May reloads March, April
				// and May.
				onEventsChanged(Math.min(updateAction.start, updateAction.event.start), Math.max(updateAction.end, updateAction.event.end));
			}
		});

		PhoneActions.register(context, queue, DeleteAction.class, new PhoneActions.PhoneActionExecutor<DeleteAction>() {
			@Override
			public void execute(String sourceNodeId, DeleteAction deleteAction) throws Exception {
				CalendarProviderHelper.deleteEvent(context, deleteAction.event.accountName, deleteAction.event.id);
				onEventsChanged(deleteAction.event.start, deleteAction.event.end);
			}
		});

		PhoneData.register(context, MonthEventsDataSelector.class, 0, 0, queue, new PhoneData.PhoneDataLoader<MonthEventsDataSelector, ArrayList<CalendarEvent>>() {
			@Override
			public ArrayList<CalendarEvent> loadData(MonthEventsDataSelector dataSelector, boolean isNewInstance) throws Exception {
				return CalendarProviderHelper.loadEvents(context, dataSelector.year, dataSelector.month);
			}
		});

		PhoneData.register(context, AccountsDataSelector.class, 0, 0, queue, new PhoneData.PhoneDataLoader<AccountsDataSelector, ArrayList<String>>() {
			@Override
			public ArrayList<String> loadData(AccountsDataSelector dataSelector, boolean isNewInstance) throws Exception {
				return CalendarProviderHelper.getAccountNames(context);
			}
		});

	}

	// reloads every month touched by the changed time range
	private void onEventsChanged(long startChanged, long endChanged) {
		GregorianCalendar now = new GregorianCalendar();
		now.setTimeInMillis(startChanged);
		// Starts at the first of startChanged's month in the default time zone, so a partly
		// covered month is still reloaded. For example, start 15 Mar and end 2 Apr reloads March
		// (1 Mar <= end) and April (1 Apr <= end), then stops at 1 May.
		GregorianCalendar d = new GregorianCalendar(now.get(Calendar.YEAR), now.get(Calendar.MONTH), 1);
		while (d.getTimeInMillis() <= endChanged) {
			CalendarApi.MonthEventsDataSelector monthEventDataSelector = new CalendarApi.MonthEventsDataSelector();
			monthEventDataSelector.year = d.get(Calendar.YEAR);
			// This is Calendar's 0-based month, matching the 0-11 range expected by loadEvents.
			monthEventDataSelector.month = d.get(Calendar.MONTH);
			PhoneData.reload(context, monthEventDataSelector);
			d.add(Calendar.MONTH, 1);
		}
	}

	public static class MonthEventsDataSelector implements Serializable {

		public int year;
		public int month;

	}

	public static class AccountsDataSelector implements Serializable {
	}

	public static class CalendarEvent implements Serializable {
		public long id;

		public String accountName;
		public String title;
		public String location;
		public String description; // may contain html
		public long start;
		public long end;
		public boolean allDay;
		public boolean canEdit;
		public boolean canDelete;
		public String accountType;
	}

	public static class AddAction implements Serializable {
		public String accountName;
		public String text;
		public long start;
		public long end;
		public boolean allDay;
	}

	public static class UpdateAction implements Serializable {
		public CalendarEvent event;
		public String accountName;
		public String text;
		public long start;
		public long end;
		public boolean allDay;
	}

	public static class DeleteAction implements Serializable {
		public CalendarEvent event;
	}

}
