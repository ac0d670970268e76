package com.jalnetra.wearcalendar;

import android.content.Context;
import android.provider.CalendarContract;

/**
 * Display texts of reminders: how long before the event, and how it reminds.
 */
public class ReminderUtils {

	public static String buildReminderString(Context context, CalendarApiBase.Reminder reminder) {
		return context.getString(R.string.reminder_label, getReminderDurationString(context, reminder.reminderMinutes),
				getReminderMethodString(context, reminder.reminderMethod));
	}

	// whole days or hours are shown as such, e.g. 120 gives "2 hours before"
	public static String getReminderDurationString(Context context, int minutes) {
		if (minutes == 0) {
			return context.getString(R.string.reminder_at_start);
		} else if (minutes % (24 * 60) == 0) {
			return context.getResources().getQuantityString(R.plurals.reminder_days_before, minutes / (24 * 60), minutes / (24 * 60));
		} else if (minutes % 60 == 0) {
			return context.getResources().getQuantityString(R.plurals.reminder_hours_before, minutes / 60, minutes / 60);
		}
		return context.getResources().getQuantityString(R.plurals.reminder_minutes_before, minutes, minutes);
	}

	public static String getReminderMethodString(Context context, int method) {
		switch (method) {
			case CalendarContract.Reminders.METHOD_ALERT:
				return context.getString(R.string.reminder_method_alert);
			case CalendarContract.Reminders.METHOD_EMAIL:
				return context.getString(R.string.reminder_method_email);
			case CalendarContract.Reminders.METHOD_SMS:
				return context.getString(R.string.reminder_method_sms);
			case CalendarContract.Reminders.METHOD_ALARM:
				return context.getString(R.string.reminder_method_alarm);
			default:
				return context.getString(R.string.reminder_method_default);
		}
	}
}
