package com.jalnetra.wearcalendar;

import android.content.Context;

import com.jalnetra.wearlibrary.phone.features.PhoneData;
import com.jalnetra.wearlibrary.wear.complications.ComplicationProviderServiceBase.ComplicationContent;
import com.jalnetra.wearlibrary.wear.complications.ComplicationProviderServiceBase.ComplicationSelector;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Phone half of the complications: answers for the identifiers of CalendarComplication,
 * NextEventComplication and AgendaComplication from the phone's calendar.
 */
public class ComplicationLoader implements PhoneData.PhoneDataLoader<ComplicationSelector, ComplicationContent> {

	private final Context context;

	public ComplicationLoader(Context context) {
		this.context = context;
	}

	@Override
	public ComplicationContent loadData(ComplicationSelector selector, boolean isNewInstance) throws Exception {
		GregorianCalendar now = new GregorianCalendar();
		ComplicationContent content = new ComplicationContent();
		switch (selector.complication) {
			case "CALENDAR_COMPLICATION":
				// today's date: the day of the month under the month's short name
				content.text = String.valueOf(now.get(Calendar.DAY_OF_MONTH));
				content.title = now.getDisplayName(Calendar.MONTH, Calendar.SHORT, Locale.getDefault());
				return content;
			case "NEXT_EVENT_COMPLICATION":
				// the event that starts first after now, looked for in this month and the next
				ArrayList<CalendarApi.CalendarEvent> events = loadMonth(now, 0);
				events.addAll(loadMonth(now, 1));
				CalendarApi.CalendarEvent next = null;
				for (CalendarApi.CalendarEvent event : events) {
					if (event.start > now.getTimeInMillis() && (next == null || event.start < next.start)) {
						next = event;
					}
				}
				if (next == null) {
					content.text = context.getString(R.string.complication_no_events);
				} else {
					GregorianCalendar start = CalendarUtils.getStart(next);
					// the time when it starts today, else its date
					content.text = !next.allDay && CalendarUtils.isSingleDay(start, now)
							? CalendarUtils.getShortTimeString(start) : CalendarUtils.getShortDateString(start);
					content.title = next.title;
				}
				return content;
			case "AGENDA_COMPLICATION":
				// today's events in start order, as "time title" (all-day ones by title alone)
				StringBuilder agenda = new StringBuilder();
				// today in the local zone, and in UTC for all-day events, as DayActivity takes it
				long today = new GregorianCalendar(now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH)).getTimeInMillis();
				GregorianCalendar todayUTC = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
				todayUTC.clear();
				todayUTC.set(now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));
				for (CalendarApi.CalendarEvent event : loadMonth(now, 0)) {
					long dayStart = event.allDay ? todayUTC.getTimeInMillis() : today;
					if (event.end > dayStart && event.start < dayStart + 24 * 60 * 60 * 1000) {
						if (agenda.length() > 0) {
							agenda.append(", ");
						}
						if (!event.allDay && event.start >= dayStart) {
							agenda.append(CalendarUtils.getShortTimeString(CalendarUtils.getStart(event))).append(' ');
						}
						agenda.append(event.title);
					}
				}
				content.text = agenda.length() > 0 ? agenda.toString() : context.getString(R.string.complication_no_events);
				return content;
			default:
				throw new IllegalArgumentException("Unknown complication " + selector.complication);
		}
	}

	private ArrayList<CalendarApi.CalendarEvent> loadMonth(GregorianCalendar now, int monthsAhead) {
		GregorianCalendar month = new GregorianCalendar(now.get(Calendar.YEAR), now.get(Calendar.MONTH), 1);
		month.add(Calendar.MONTH, monthsAhead);
		return CalendarProviderHelper.loadEvents(context, month.get(Calendar.YEAR), month.get(Calendar.MONTH));
	}
}
