/*
 * A custom View that draws a grid of day cells keyed by integer day indexes, the days since 1 Jan
 * 1970 of a calendar's field date, worked out on a UTC calendar so that time zones and daylight
 * saving never shift a day. topRowStart and scrollPx fix what is on screen: a drag moves scrollPx,
 * and on release the view snaps to whole rows by moving topRowStart and reports the new date.
 * Whenever the visible range changes, loadVisibleMonths asks the callback for months not yet
 * asked; setMonthEvents stores the answers, and onDraw takes each cell's markers from all stored
 * months.
 */
package com.jalnetra.wearlibrary.wear.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.jalnetra.wearlibrary.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

/**
 * Vertically scrolling calendar: rows of {@code days} days, each day with its number and up to
 * {@code events} event markers. Rows of 7 days start on the week start day; other rows start at the
 * date scrolled to. The months that come into view are asked for once each from the
 * EventsLoadCallback, which answers with setMonthEvents.
 */
public class CalendarViewActivityLayout extends View {
    /**
     * A fixed day length is exact here only because every day computation runs on UTC
     * milliseconds.
     */
    private static final long DAY_MS = 24L * 60 * 60 * 1000;
    private static final TimeZone UTC = TimeZone.getTimeZone("UTC");

    public interface OnDateClickListener {
        void onDateClick(GregorianCalendar date);

        void onDateLongClick(GregorianCalendar date);
    }

    public interface OnDateChangeListener {
        void onDateChange(GregorianCalendar date, boolean fromUserAction);
    }

    public interface EventsLoadCallback {
        /**
         * @param month 0-based, as Calendar.MONTH
         */
        void loadEventMarkers(int year, int month);
    }

    /**
     * An event shown on every day from start to end. All-day events take their days from the
     * fields of start and end in their own time zones, end being the exclusive day after.
     */
    public static class EventMarker {
        public final long id;
        public final GregorianCalendar start;
        public final GregorianCalendar end;
        public final boolean allDay;
        public final int color;
        public final String title;
        final long firstDay;
        final long lastDay;

        public EventMarker(long id, GregorianCalendar start, GregorianCalendar end, boolean allDay, int color,
                           String title) {
            this.id = id;
            this.start = start;
            this.end = end;
            this.allDay = allDay;
            this.color = color;
            this.title = title;
            firstDay = dayIndex(start);
            if (allDay) {
                // end is exclusive for all-day events, so one day is taken off; e.g. an end one
                // day after the start gives lastDay = firstDay, and Math.max keeps an end on or
                // before the start from making an empty range.
                lastDay = Math.max(firstDay, dayIndex(end) - 1);
            } else if (end.getTimeInMillis() > start.getTimeInMillis()) {
                // A timed event ending at midnight does not cover the day it ends on.
                GregorianCalendar last = (GregorianCalendar) end.clone();
                // e.g. an event from 22:00 to the next midnight: end minus 1 ms is 23:59:59.999 on
                // the first day, so lastDay equals firstDay.
                last.add(Calendar.MILLISECOND, -1);
                lastDay = dayIndex(last);
            } else {
                // Zero-length or reversed timed events cover only their start day.
                lastDay = firstDay;
            }
        }
    }

    /**
     * Days per row, at least 1; events is the number of marker slots per cell and also sets the
     * row height.
     */
    private int days = 7;
    private int events = 2;
    /**
     * Only used when days is 7.
     */
    private int weekStart = Calendar.SUNDAY;
    private GregorianCalendar currentDate;
    /** Day index of the first day of the top row. */
    private long topRowStart;
    /** Pixels the rows are dragged up from topRowStart. */
    private float scrollPx;
    private boolean dragging;
    /**
     * Long.MIN_VALUE matches no day that is shown, so nothing is marked until markDay.
     */
    private long markedDay = Long.MIN_VALUE;
    private int markColor;
    private int sundayColor;

    private OnDateClickListener onDateClickListener;
    private OnDateChangeListener onDateChangeListener;
    private EventsLoadCallback eventsLoadCallback;
    /**
     * Month keys are year*12 + month, so each year and 0-based month pair gets its own int;
     * askedMonths is never cleared, so each month is requested at most once per view even if no
     * answer arrives.
     */
    private final Set<Integer> askedMonths = new HashSet<Integer>();
    /**
     * Each setMonthEvents replaces the month's whole list.
     */
    private final Map<Integer, List<EventMarker>> monthEvents = new HashMap<Integer, List<EventMarker>>();

    private final Paint numberPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint markerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint titlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint gridPaint = new Paint();
    private final SimpleDateFormat monthFormat = new SimpleDateFormat("MMM");
    private GestureDetector gestureDetector;

    public CalendarViewActivityLayout(Context context) {
        super(context);
        init();
    }

    public CalendarViewActivityLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        numberPaint.setTextAlign(Paint.Align.CENTER);
        numberPaint.setTextSize(getResources().getDimension(R.dimen.calview_number_text_size));
        titlePaint.setTextSize(getResources().getDimension(R.dimen.calview_marker_text_size));
        titlePaint.setColor(getResources().getColor(R.color.calview_marker_text));
        gridPaint.setColor(getResources().getColor(R.color.calview_grid));
        sundayColor = getResources().getColor(R.color.calview_text);
        // setCurrentDate keeps only the date, at local midnight.
        setCurrentDate(new GregorianCalendar());
        topRowStart = rowStart(dayIndex(currentDate));
        gestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Returning true here lets the detector go on to report the later scroll, tap and
                // long-press events of the gesture.
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                if (onDateClickListener != null) onDateClickListener.onDateClick(dateAt(e.getX(), e.getY()));
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                if (onDateClickListener != null) onDateClickListener.onDateLongClick(dateAt(e.getX(), e.getY()));
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                // A drag starts only when the movement is mostly vertical; once started,
                // horizontal movement no longer stops it, and the parent is kept from taking over
                // the gesture.
                if (!dragging && Math.abs(dy) < Math.abs(dx)) return false;
                dragging = true;
                if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
                // dy is the distance since the last scroll event, positive when the finger moves
                // up, so the rows follow the finger.
                scrollPx += dy;
                loadVisibleMonths();
                invalidate();
                return true;
            }
        });
    }

    public void setZoom(int days, int events, int weekStart) {
        // A hidden page may get 0 days; it still needs a whole row.
        this.days = Math.max(1, days);
        this.events = Math.max(0, events);
        this.weekStart = weekStart;
        // A new row length or week start changes where rows begin, so the view jumps back to the
        // row holding the current date.
        topRowStart = rowStart(dayIndex(currentDate));
        scrollPx = 0;
        loadVisibleMonths();
        invalidate();
    }

    public void setSundayColor(int color) {
        sundayColor = color;
        invalidate();
    }

    public void markDay(GregorianCalendar date, int color) {
        markedDay = dayIndex(date);
        markColor = color;
        invalidate();
    }

    public void scrollTo(GregorianCalendar date) {
        setCurrentDate(date);
        topRowStart = rowStart(dayIndex(date));
        scrollPx = 0;
        loadVisibleMonths();
        invalidate();
        if (onDateChangeListener != null) onDateChangeListener.onDateChange(getCurrentDate(), false);
    }

    public GregorianCalendar getCurrentDate() {
        // A clone, so callers cannot change the stored date.
        return (GregorianCalendar) currentDate.clone();
    }

    public void setOnDateClickListener(OnDateClickListener listener) {
        onDateClickListener = listener;
    }

    public void setOnDateChangeListener(OnDateChangeListener listener) {
        onDateChangeListener = listener;
    }

    public void setEventsLoadCallback(EventsLoadCallback callback) {
        eventsLoadCallback = callback;
        // Asks at once for the months already on screen.
        loadVisibleMonths();
    }

    /**
     * @param month 0-based, as Calendar.MONTH
     */
    public void setMonthEvents(int year, int month, List<EventMarker> markers) {
        // Copied, so later changes to the caller's list do not show.
        monthEvents.put(year * 12 + month, new ArrayList<EventMarker>(markers));
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = gestureDetector.onTouchEvent(event);
        int action = event.getActionMasked();
        if (dragging && (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)) {
            dragging = false;
            // Snaps to the nearest whole row; e.g. rowHeight 60 and scrollPx 100 round to 2 rows,
            // moving topRowStart 2*days days ahead (14 for 7-day rows), and the new top-left day
            // becomes the current date.
            int rows = Math.round(scrollPx / rowHeight());
            scrollPx = 0;
            if (rows != 0) {
                topRowStart += (long) rows * days;
                setCurrentDate(dateOf(topRowStart));
                if (onDateChangeListener != null) onDateChangeListener.onDateChange(getCurrentDate(), true);
            }
            loadVisibleMonths();
            invalidate();
        }
        return handled || super.onTouchEvent(event);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Loading has to wait for a height, because loadVisibleMonths does nothing while the
        // height is 0.
        loadVisibleMonths();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float rowHeight = rowHeight();
        float cellWidth = getWidth() / (float) days;
        float numberHeight = getResources().getDimension(R.dimen.calview_number_height);
        float markerHeight = getResources().getDimension(R.dimen.calview_marker_height);
        boolean titles = cellWidth >= getResources().getDimension(R.dimen.calview_marker_title_min_width);
        int textColor = getResources().getColor(R.color.calview_text);
        GregorianCalendar utc = new GregorianCalendar(UTC);
        for (int row = firstVisibleRow(); row <= lastVisibleRow(); row++) {
            // Row 0 is the row starting at topRowStart; during a downward drag scrollPx is
            // negative and rows with negative numbers come into view above it.
            float top = row * rowHeight - scrollPx;
            canvas.drawLine(0, top, getWidth(), top, gridPaint);
            for (int col = 0; col < days; col++) {
                long day = topRowStart + (long) row * days + col;
                float left = col * cellWidth;
                float centerX = left + cellWidth / 2;
                // Reading the fields from UTC milliseconds gives the day index's calendar date
                // with no time-zone shift.
                utc.setTimeInMillis(day * DAY_MS);
                int dayOfMonth = utc.get(Calendar.DAY_OF_MONTH);
                if (day == markedDay) {
                    markerPaint.setColor(markColor);
                    canvas.drawCircle(centerX, top + numberHeight / 2, numberHeight / 2, markerPaint);
                }
                // Sundays use sundayColor, which starts as the normal text colour.
                numberPaint.setColor(utc.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY ? sundayColor : textColor);
                // The first of each month also shows the month's short name, formatted from local
                // midnight of that day.
                String number = dayOfMonth == 1 ? "1 " + monthFormat.format(dateOf(day).getTime())
                        : String.valueOf(dayOfMonth);
                canvas.drawText(number, centerX,
                        top + (numberHeight - numberPaint.ascent() - numberPaint.descent()) / 2, numberPaint);
                List<EventMarker> markers = markersOn(day);
                // Only the first events markers are drawn; a cell with more shows no sign of the
                // rest.
                for (int i = 0; i < markers.size() && i < events; i++) {
                    EventMarker marker = markers.get(i);
                    float markerTop = top + numberHeight + i * markerHeight;
                    markerPaint.setColor(marker.color);
                    canvas.drawRect(left + 1, markerTop + 1, left + cellWidth - 1, markerTop + markerHeight - 1,
                            markerPaint);
                    if (titles && marker.title != null) {
                        canvas.save();
                        // The clip keeps long titles inside their marker.
                        canvas.clipRect(left + 1, markerTop, left + cellWidth - 1, markerTop + markerHeight);
                        canvas.drawText(marker.title, left + 3, markerTop + markerHeight - titlePaint.descent() - 1,
                                titlePaint);
                        canvas.restore();
                    }
                }
            }
        }
    }

    /**
     * The markers covering the day, in the order they were given, each event once even when
     * several months hold it.
     */
    List<EventMarker> markersOn(long day) {
        // Keyed by id and start millis, so an event listed by more than one month appears once,
        // while instances sharing an id but starting at different times stay separate; every
        // stored month is scanned for each cell drawn.
        Map<String, EventMarker> found = new LinkedHashMap<String, EventMarker>();
        for (List<EventMarker> markers : monthEvents.values()) {
            for (EventMarker marker : markers) {
                if (marker.firstDay <= day && day <= marker.lastDay) {
                    found.put(marker.id + "/" + marker.start.getTimeInMillis(), marker);
                }
            }
        }
        return new ArrayList<EventMarker>(found.values());
    }

    private GregorianCalendar dateAt(float x, float y) {
        // scrollPx is added back because the rows are drawn shifted up by it; floor keeps taps
        // above row 0 at negative rows.
        int row = (int) Math.floor((y + scrollPx) / rowHeight());
        // The column is clamped to 0..days-1, and Math.max avoids dividing by a zero width; e.g.
        // width 300, days 7 and x 299 give 2093/300, truncated to 6.
        int col = Math.min(days - 1, Math.max(0, (int) (x * days / Math.max(1, getWidth()))));
        return dateOf(topRowStart + (long) row * days + col);
    }

    private void loadVisibleMonths() {
        if (eventsLoadCallback == null || getHeight() == 0) return;
        GregorianCalendar utc = new GregorianCalendar(UTC);
        // last is the final day of the last visible row, so partly shown rows are checked in full.
        long last = topRowStart + (long) (lastVisibleRow() + 1) * days - 1;
        for (long day = topRowStart + (long) firstVisibleRow() * days; day <= last; day++) {
            utc.setTimeInMillis(day * DAY_MS);
            int year = utc.get(Calendar.YEAR);
            int month = utc.get(Calendar.MONTH);
            // askedMonths.add returns false for a month already asked, so each month triggers at
            // most one callback however many of its days are visible.
            if (askedMonths.add(year * 12 + month)) eventsLoadCallback.loadEventMarkers(year, month);
        }
    }

    private float rowHeight() {
        // With events 0 a row is just the number height plus padding.
        return getResources().getDimension(R.dimen.calview_number_height)
                + events * getResources().getDimension(R.dimen.calview_marker_height)
                + getResources().getDimension(R.dimen.calview_row_padding);
    }

    private int firstVisibleRow() {
        return (int) Math.floor(scrollPx / rowHeight());
    }

    private int lastVisibleRow() {
        // Subtracting one keeps a row that starts exactly at the bottom edge out; e.g. height 300,
        // rowHeight 60 and scrollPx 0 give floor(299/60) = 4, so rows 0 to 4.
        return (int) Math.floor((scrollPx + Math.max(0, getHeight() - 1)) / rowHeight());
    }

    /** The first day of the row holding the day: 7-day rows start on the week start day. */
    private long rowStart(long day) {
        // Rows of any other length start on the day given, so they line up with the date scrolled
        // to.
        if (days != 7) return day;
        // Steps back to the week start; e.g. weekStart SUNDAY (1) and a WEDNESDAY (4) give (4 - 1
        // + 7) % 7 = 3 days back.
        return day - ((dayOfWeek(day) - weekStart + 7) % 7);
    }

    private void setCurrentDate(Calendar date) {
        // Going through dayIndex drops the time of day and returns local midnight of the same
        // field date.
        currentDate = dateOf(dayIndex(date));
    }

    /** Calendar.DAY_OF_WEEK of a day index; day 0, 1 Jan 1970, was a Thursday. */
    private static int dayOfWeek(long day) {
        // The inner (day % 7 + 7) % 7 keeps days before 1970 in 0..6; e.g. day -1 gives 6, then (6
        // + 4) % 7 + 1 = 4, Calendar.WEDNESDAY.
        return (int) (((day % 7 + 7) % 7 + 4) % 7) + 1;
    }

    /** Days since 1 Jan 1970 of the date the calendar's fields show in its own time zone. */
    static long dayIndex(Calendar date) {
        GregorianCalendar utc = new GregorianCalendar(UTC);
        // clear zeroes the time fields, so the result is an exact UTC midnight and a whole
        // multiple of DAY_MS.
        utc.clear();
        utc.set(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
        return Math.floorDiv(utc.getTimeInMillis(), DAY_MS);
    }

    /** Local midnight of a day index. */
    static GregorianCalendar dateOf(long day) {
        GregorianCalendar utc = new GregorianCalendar(UTC);
        utc.setTimeInMillis(day * DAY_MS);
        // The three-field constructor uses the default time zone, so the result is local midnight
        // of that date.
        return new GregorianCalendar(utc.get(Calendar.YEAR), utc.get(Calendar.MONTH), utc.get(Calendar.DAY_OF_MONTH));
    }
}
