package com.jalnetra.wearcalendar;

import android.content.Context;

import com.jalnetra.wearlibrary.phone.features.PhoneData;
import com.jalnetra.wearlibrary.wear.complications.ComplicationProviderServiceBase.ComplicationContent;
import com.jalnetra.wearlibrary.wear.complications.ComplicationProviderServiceBase.ComplicationSelector;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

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
				for (CalendarApi.CalendarEvent event : loadMonth(now, 0)) {
					GregorianCalendar start = CalendarUtils.getStart(event);
					// the day of the event's own zone (UTC for all-day events), as DayActivity takes it
					GregorianCalendar dayStart = new GregorianCalendar(start.getTimeZone());
					dayStart.set(now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
					dayStart.set(Calendar.MILLISECOND, 0);
					long dayEnd = dayStart.getTimeInMillis() + 24 * 60 * 60 * 1000;
					if (event.end > dayStart.getTimeInMillis() && event.start < dayEnd) {
						if (agenda.length() > 0) {
							agenda.append(", ");
						}
						if (!event.allDay && event.start >= dayStart.getTimeInMillis()) {
							agenda.append(CalendarUtils.getShortTimeString(start)).append(' ');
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
