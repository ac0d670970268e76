/*
 * Builds the calendar's main screen: a pager of up to three calendar views at different zoom
 * levels, plus an add-event action. View 1 is always in the pager, and views 2 and 3 join it only
 * when their day-count setting is nonzero, though all three are created and set up. A user scroll
 * in any view is mirrored to the other shown views. A tap on a date either jumps to a later view
 * whose day setting is exactly 1 or opens the day screen. Only view 1 requests a month's events,
 * and the markers it builds go to every shown view.
 */
package com.jalnetra.wearcalendar;

import android.content.Context;
import android.os.Bundle;

import com.jalnetra.wearlibrary.wear.activities.WearActivityBase;
import com.jalnetra.wearlibrary.wear.features.Analytics;
import com.jalnetra.wearlibrary.wear.features.InstallStatus;
import com.jalnetra.wearlibrary.wear.features.PhoneData;
import com.jalnetra.wearlibrary.wear.views.ActionPagerActivityLayout;
import com.jalnetra.wearlibrary.wear.views.ActionView;
import com.jalnetra.wearlibrary.wear.views.CalendarViewActivityLayout;

import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.TimeZone;

public class WearActivity extends WearActivityBase {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Analytics.logEvent(this, "Calendar", "Show calendar");

		// These run before any view exists, so the first event query from view 1's load callback
		// reaches a CalendarApi that has already been asked to reload and query accounts.
		CalendarApi.getInstance().reload();
		CalendarApi.getInstance().queryAccounts();

		final ActionPagerActivityLayout layout = new ActionPagerActivityLayout(this);
		setContentView(layout);
		layout.setBackgroundImage(R.drawable.calendarbg);
		layout.getPager().setBackgroundAlpha(0.5f, 0.7f);

		// A day setting of 0 hides that view. These flags are read once and captured by the
		// listeners below, whereas the tap handlers re-read the settings at tap time.
		final boolean showCalendar2 = (AppSettings.calendar2Days(WearActivity.this) != 0);
		final boolean showCalendar3 = (AppSettings.calendar3Days(WearActivity.this) != 0);

		// All three views are built even when hidden, so the listeners can refer to them without
		// null checks; a hidden view is set up but never added to the pager.
		final CalendarViewActivityLayout calendarLayout1 = new CalendarViewActivityLayout(this);
		final CalendarViewActivityLayout calendarLayout2 = new CalendarViewActivityLayout(this);
		final CalendarViewActivityLayout calendarLayout3 = new CalendarViewActivityLayout(this);

		// Page order is view 1, 2, 3 with hidden views skipped, so with only view 3 enabled the
		// pager holds [view 1, view 3].
		List<CalendarViewActivityLayout> calendarLayouts = new ArrayList<CalendarViewActivityLayout>();
		calendarLayouts.add(calendarLayout1);
		if (showCalendar2) calendarLayouts.add(calendarLayout2);
		if (showCalendar3) calendarLayouts.add(calendarLayout3);

		layout.getPager().setContentViews(calendarLayouts);

		ActionView action = new ActionView(WearActivity.this);
		action.setAction(R.string.add_event, R.drawable.action_add, new Runnable() {
			@Override
			public void run() {
				// The last page in the pager is the one that taps scroll to; a hidden page is never scrolled.
				EventActivity.showAddEvent(WearActivity.this, calendarLayouts.get(calendarLayouts.size() - 1).getCurrentDate());
			}
		});
		layout.getPager().setActionViews(action);

		// Each view takes its own day and event counts, but all share the same week start day.
		calendarLayout1.setZoom(AppSettings.calendar1Days(this), AppSettings.calendar1Events(this),
		                        AppSettings.weekStartDay(this));
		calendarLayout1.setOnDateClickListener(new CalendarViewActivityLayout.OnDateClickListener() {
			@Override
			public void onDateClick(GregorianCalendar date) {
				// Taps go to the first later view whose day setting is exactly 1, not merely
				// nonzero. For example, with calendar2Days 7 and calendar3Days 1, a tap skips view
				// 2 and scrolls view 3 to the date; with neither at 1 the day screen opens.
				if (AppSettings.calendar2Days(WearActivity.this) == 1) {
					layout.getPager().showContentView(calendarLayout2);
					calendarLayout2.scrollTo(date);
				} else if (AppSettings.calendar3Days(WearActivity.this) == 1) {
					layout.getPager().showContentView(calendarLayout3);
					calendarLayout3.scrollTo(date);
				} else {
					DayActivity.show(WearActivity.this, date);
				}
			}

			@Override
			public void onDateLongClick(GregorianCalendar date) {
			}
		});
		calendarLayout1.setOnDateChangeListener(new CalendarViewActivityLayout.OnDateChangeListener() {
			@Override
			public void onDateChange(GregorianCalendar date, boolean fromUserAction) {
				// Only changes flagged as user actions are mirrored, and only to the views that
				// are in the pager.
				if (fromUserAction) {
					if (showCalendar2) calendarLayout2.scrollTo(date);
					if (showCalendar3) calendarLayout3.scrollTo(date);
				}
			}
		});
		// Views 2 and 3 get no callback of their own and receive markers only through this one, so
		// their months load as view 1 asks for them.
		calendarLayout1.setEventsLoadCallback(new CalendarViewActivityLayout.EventsLoadCallback() {
			@Override
			public void loadEventMarkers(final int year, final int month) {
				CalendarApi.getInstance().queryEvents(year, month,
				                                      new PhoneData.PhoneDataCallback<ArrayList<CalendarApi.CalendarEvent>>() {
					                                      @Override
					                                      public Context getContext() {
						                                      return WearActivity.this;
					                                      }

					                                      @Override
					                                      public void onDataReceived(ArrayList<CalendarApi.CalendarEvent> events) {

						                                      List<CalendarViewActivityLayout.EventMarker> eventMarkers = new ArrayList<CalendarViewActivityLayout.EventMarker>();

						                                      // For all-day events the zone is switched to UTC
						                                      // after setting the instant, so the day fields are
						                                      // computed in UTC. For example, an instant of 00:00
						                                      // UTC reads as 19:00 on the previous day in a UTC-5
						                                      // zone, but as 00:00 on its own day here. Timed
						                                      // events keep the device's default zone.
						                                      TimeZone tzUtc = TimeZone.getTimeZone("UTC");
						                                      for (CalendarApi.CalendarEvent event : events) {
							                                      GregorianCalendar start;
							                                      GregorianCalendar end;
							                                      if (event.allDay) {
								                                      start = new GregorianCalendar();
								                                      start.setTimeInMillis(event.start);
								                                      start.setTimeZone(tzUtc);
								                                      end = new GregorianCalendar();
								                                      end.setTimeInMillis(event.end);
								                                      end.setTimeZone(tzUtc);
							                                      } else {
								                                      start = new GregorianCalendar();
								                                      start.setTimeInMillis(event.start);
								                                      end = new GregorianCalendar();
								                                      end.setTimeInMillis(event.end);
							                                      }
							                                      int eventColor = CalendarUtils.getEventColor(
								                                      WearActivity.this, event);
							                                      eventMarkers.add(
								                                      new CalendarViewActivityLayout.EventMarker(
									                                      event.id, start, end, event.allDay, eventColor,
									                                      event.title));
						                                      }
						                                      // The same marker list is handed to every shown view
						                                      // for this year and month.
						                                      calendarLayout1.setMonthEvents(year, month, eventMarkers);
						                                      if (showCalendar2)
							                                      calendarLayout2.setMonthEvents(year, month,
							                                                                     eventMarkers);
						                                      if (showCalendar3)
							                                      calendarLayout3.setMonthEvents(year, month,
							                                                                     eventMarkers);
					                                      }
				                                      });
			}
		});
		calendarLayout1.setSundayColor(CalendarUtils.getSundayColor(WearActivity.this));

		calendarLayout2.setZoom(AppSettings.calendar2Days(this), AppSettings.calendar2Events(this),
		                        AppSettings.weekStartDay(this));
		calendarLayout2.setOnDateClickListener(new CalendarViewActivityLayout.OnDateClickListener() {
			@Override
			public void onDateClick(GregorianCalendar date) {
				// View 2 can only hand a tap on to view 3, again only when its day setting is
				// exactly 1.
				if (AppSettings.calendar3Days(WearActivity.this) == 1) {
					layout.getPager().showContentView(calendarLayout3);
					calendarLayout3.scrollTo(date);
				} else {
					DayActivity.show(WearActivity.this, date);
				}
			}

			@Override
			public void onDateLongClick(GregorianCalendar date) {
			}
		});
		calendarLayout2.setOnDateChangeListener(new CalendarViewActivityLayout.OnDateChangeListener() {
			@Override
			public void onDateChange(GregorianCalendar date, boolean fromUserAction) {
				if (fromUserAction) {
					// View 1 is followed without a check because it is always in the pager.
					calendarLayout1.scrollTo(date);
					if (showCalendar3) calendarLayout3.scrollTo(date);
				}
			}
		});
		calendarLayout2.setSundayColor(CalendarUtils.getSundayColor(WearActivity.this));

		calendarLayout3.setZoom(AppSettings.calendar3Days(this), AppSettings.calendar3Events(this),
		                        AppSettings.weekStartDay(this));
		// View 3 is the last zoom level, so a tap on it always opens the day screen.
		calendarLayout3.setOnDateClickListener(new CalendarViewActivityLayout.OnDateClickListener() {
			@Override
			public void onDateClick(GregorianCalendar date) {
				DayActivity.show(WearActivity.this, date);
			}

			@Override
			public void onDateLongClick(GregorianCalendar date) {
			}
		});
		calendarLayout3.setOnDateChangeListener(new CalendarViewActivityLayout.OnDateChangeListener() {
			@Override
			public void onDateChange(GregorianCalendar date, boolean fromUserAction) {
				if (fromUserAction) {
					calendarLayout1.scrollTo(date);
					if (showCalendar2) calendarLayout2.scrollTo(date);
				}
			}
		});
		calendarLayout3.setSundayColor(CalendarUtils.getSundayColor(WearActivity.this));

		// One calendar taken at creation marks today in all three views, including hidden ones, so
		// the mark does not move past midnight while the activity stays open.
		GregorianCalendar today = new GregorianCalendar();
		calendarLayout1.markDay(today, CalendarUtils.getTodayColor(WearActivity.this));
		calendarLayout2.markDay(today, CalendarUtils.getTodayColor(WearActivity.this));
		calendarLayout3.markDay(today, CalendarUtils.getTodayColor(WearActivity.this));

		InstallStatus.showToast(this);
	}
}
