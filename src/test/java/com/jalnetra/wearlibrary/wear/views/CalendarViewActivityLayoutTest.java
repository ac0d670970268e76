/*
 * Builds CalendarViewActivityLayout views 280 pixels wide and drives them with taps, scrollTo
 * calls and drags. The layout helpers measure and lay out each view before use and register
 * listeners that record clicked dates into clicked and date changes into changes, which the tests
 * assert. One test checks which month numbers an EventsLoadCallback is asked for as weeks come
 * into view, and another checks which day indexes an all-day EventMarker spanning a month and year
 * change shows on.
 */
package com.jalnetra.wearlibrary.wear.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class CalendarViewActivityLayoutTest {
    private final List<GregorianCalendar> clicked = new ArrayList<GregorianCalendar>();
    /**
     * Each entry is the day of month and whether the change came from the user, as "10/false".
     */
    private final List<String> changes = new ArrayList<String>();

    private CalendarViewActivityLayout layout(int days, int weekStart) {
        return layout(days, weekStart, 300);
    }

    /**
     * The view is measured and laid out at exactly 280 by height pixels; the taps below assume
     * equal columns, 280 divided by the days per row.
     */
    private CalendarViewActivityLayout layout(int days, int weekStart, int height) {
        CalendarViewActivityLayout view = new CalendarViewActivityLayout(RuntimeEnvironment.getApplication());
        view.setZoom(days, 2, weekStart);
        view.measure(View.MeasureSpec.makeMeasureSpec(280, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 280, height);
        view.setOnDateClickListener(new CalendarViewActivityLayout.OnDateClickListener() {
            @Override
            public void onDateClick(GregorianCalendar date) {
                clicked.add(date);
            }

            @Override
            public void onDateLongClick(GregorianCalendar date) {
            }
        });
        view.setOnDateChangeListener(new CalendarViewActivityLayout.OnDateChangeListener() {
            @Override
            public void onDateChange(GregorianCalendar date, boolean fromUserAction) {
                changes.add(date.get(Calendar.DAY_OF_MONTH) + "/" + fromUserAction);
            }
        });
        return view;
    }

    /**
     * Sends one gesture at a fixed x: the first y is ACTION_DOWN, the last ACTION_UP and any
     * between ACTION_MOVE, 10 ms apart, so two equal ys make a tap in place.
     */
    private static void touch(View view, float x, float... ys) {
        long down = SystemClock.uptimeMillis();
        for (int i = 0; i < ys.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == ys.length - 1 ? MotionEvent.ACTION_UP
                    : MotionEvent.ACTION_MOVE;
            view.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 10, action, x, ys[i], 0));
        }
    }

    @Test
    public void tapGivesTheDateOfTheCellForEachWeekStart() {
        GregorianCalendar wednesday = new GregorianCalendar(2026, Calendar.DECEMBER, 16);
        CalendarViewActivityLayout sundayFirst = layout(7, Calendar.SUNDAY);
        sundayFirst.scrollTo(wednesday);
        // x is 220, the middle of the sixth 40-pixel column; with Sunday first that column is
        // Friday, two days after the Wednesday in view.
        touch(sundayFirst, 280 * 5.5f / 7, 5, 5);
        CalendarViewActivityLayout mondayFirst = layout(7, Calendar.MONDAY);
        mondayFirst.scrollTo(wednesday);
        // With Monday first the same column holds the Saturday.
        touch(mondayFirst, 280 * 5.5f / 7, 5, 5);
        // Rows of other lengths start at the date scrolled to.
        CalendarViewActivityLayout fourDays = layout(4, Calendar.MONDAY);
        fourDays.scrollTo(wednesday);
        // Four 70-pixel columns starting at Wednesday: x 175 is the middle of the third, the
        // Friday.
        touch(fourDays, 280 * 2.5f / 4, 5, 5);

        assertEquals(Arrays.asList(new GregorianCalendar(2026, Calendar.DECEMBER, 18),
                new GregorianCalendar(2026, Calendar.DECEMBER, 19),
                new GregorianCalendar(2026, Calendar.DECEMBER, 18)), clicked);
    }

    @Test
    public void eachMonthInViewIsAskedForOnceAndOnlyDraggingIsAUserChange() {
        final List<String> asked = new ArrayList<String>();
        // Lower than a row: one week is in view.
        CalendarViewActivityLayout view = layout(7, Calendar.MONDAY, 10);
        view.scrollTo(new GregorianCalendar(2026, Calendar.NOVEMBER, 10));
        view.setEventsLoadCallback(new CalendarViewActivityLayout.EventsLoadCallback() {
            @Override
            public void loadEventMarkers(int year, int month) {
                asked.add(year + "-" + month);
            }
        });
        // Setting the callback asks at once for the month in view; Calendar months count from 0,
        // so 10 is November.
        assertEquals(Arrays.asList("2026-10"), asked);

        view.scrollTo(new GregorianCalendar(2026, Calendar.NOVEMBER, 29));
        // The week ending on this Sunday lies wholly in the month already asked for, so nothing
        // new is asked.
        assertEquals(Arrays.asList("2026-10"), asked);
        view.scrollTo(new GregorianCalendar(2026, Calendar.NOVEMBER, 30));
        // The week starting on this Monday runs into the next month, which is asked for once.
        assertEquals(Arrays.asList("2026-10", "2026-11"), asked);

        // Dragging up by several rows shows the following weeks.
        touch(view, 100, 290, 200, 100, 0, 0);
        assertEquals(Arrays.asList("2026-10", "2026-11", "2027-0"), asked);
        view.scrollTo(new GregorianCalendar(2026, Calendar.NOVEMBER, 10));
        // A month already asked for is not asked for again.
        assertEquals(3, asked.size());

        // Each scrollTo reports a change not from the user, and the drag reports exactly one
        // change from the user.
        assertEquals(Arrays.asList("10/false", "29/false", "30/false"), changes.subList(0, 3));
        assertTrue(changes.get(3).endsWith("/true"));
        assertEquals(Arrays.asList("10/false"), changes.subList(4, changes.size()));
    }

    @Test
    public void allDayEventSpanningTwoDaysShowsOnBoth() {
        TimeZone original = TimeZone.getDefault();
        // A default zone behind UTC makes each UTC midnight fall on the previous local evening;
        // the finally block restores the old default for other tests.
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
        try {
            // Built as WearActivity does: the instants of UTC midnights, read in UTC.
            GregorianCalendar start = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
            start.clear();
            start.set(2026, Calendar.DECEMBER, 31);
            GregorianCalendar end = (GregorianCalendar) start.clone();
            // The end lies two days after the start, and the assertions show it is exclusive: only
            // the two days from the start are marked.
            end.add(Calendar.DAY_OF_MONTH, 2);
            CalendarViewActivityLayout view = layout(7, Calendar.SUNDAY);
            // Markers are set for the start's month only, yet the next year's first day still
            // counts one.
            view.setMonthEvents(2026, Calendar.DECEMBER, Arrays.asList(
                    new CalendarViewActivityLayout.EventMarker(1, start, end, true, 0xFFFF0000, "Trip")));

            assertEquals(Arrays.asList(0, 1, 1, 0), Arrays.asList(
                    markers(view, 2026, Calendar.DECEMBER, 30), markers(view, 2026, Calendar.DECEMBER, 31),
                    markers(view, 2027, Calendar.JANUARY, 1), markers(view, 2027, Calendar.JANUARY, 2)));
        } finally {
            TimeZone.setDefault(original);
        }
    }

    /**
     * Counts the markers on the day index of a local-midnight calendar for that date.
     */
    private static int markers(CalendarViewActivityLayout view, int year, int month, int day) {
        return view.markersOn(CalendarViewActivityLayout.dayIndex(new GregorianCalendar(year, month, day))).size();
    }
}
