/*
 * Shows one day's events on a watch. The date arrives as an intent extra, the screen first draws
 * the title and a spinner, and then it asks CalendarApi for that month's events and keeps those
 * touching the day. refresh rebuilds the whole form from the calendar and events fields, where
 * null events means still loading. Once loaded, the form lists coloured, tappable event boxes (or
 * a no-events label) followed by an add button, and both open EventActivity.
 */
package com.jalnetra.wearcalendar;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalnetra.wearlibrary.wear.activities.WearActivityBase;
import com.jalnetra.wearlibrary.wear.features.Analytics;
import com.jalnetra.wearlibrary.wear.features.InstallStatus;
import com.jalnetra.wearlibrary.wear.features.PhoneData;
import com.jalnetra.wearlibrary.wear.util.AndroidHelper;
import com.jalnetra.wearlibrary.wear.util.IntentHelper;
import com.jalnetra.wearlibrary.wear.views.FormActivityLayout;
import com.jalnetra.wearlibrary.wear.views.FormButton;
import com.jalnetra.wearlibrary.wear.views.FormCustomView;
import com.jalnetra.wearlibrary.wear.views.FormTextView;
import com.jalnetra.wearlibrary.wear.views.FormTitleView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.TimeZone;

public class DayActivity extends WearActivityBase {

    private static final String EXTRA_DATE = "EXTRA_DATE";

    private FormActivityLayout layout;
    private GregorianCalendar calendar;
    private List<CalendarApi.CalendarEvent> events;

    /**
     * onCreate casts the stored extra back to GregorianCalendar, so the date passed here needs to
     * be one.
     */
    public static void show(Activity c, Calendar date) {
        Intent intent = new Intent(c, DayActivity.class);
        IntentHelper.putExtra(intent, EXTRA_DATE, date);
        c.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Analytics.logEvent(this, "Calendar", "Show calendar day");
        calendar = (GregorianCalendar) IntentHelper.getObject(getIntent(), EXTRA_DATE);
        // A null list marks the loading state, which makes refresh draw a progress bar instead of
        // events.
        events = null;

        setContentView(layout = new FormActivityLayout(this));
        InstallStatus.showToast(this);

        // Drawing before the query returns shows the title and spinner at once. The callback then
        // calls refresh again with the results.
        refresh();

        loadEvents();
    }

    private void loadEvents() {
        final int year = calendar.get(Calendar.YEAR);
        final int month = calendar.get(Calendar.MONTH);
        final int date = calendar.get(Calendar.DAY_OF_MONTH);
        // The query covers the whole month; the callback below narrows the result to the single
        // date.
        CalendarApi.getInstance().queryEvents(year, month, new PhoneData.PhoneDataCallback<ArrayList<CalendarApi.CalendarEvent>>() {

            @Override
            public Context getContext() {
                return DayActivity.this;
            }

            @Override
            public void onDataReceived(ArrayList<CalendarApi.CalendarEvent> phoneEvents) {
                ArrayList<CalendarApi.CalendarEvent> events = new ArrayList<CalendarApi.CalendarEvent>();
                // Timed events are matched against local midnight to the next local midnight (23 or
                // 25 h when the clocks change). All-day events are stored at UTC midnight, so they
                // use a window built from the same date at UTC.
                GregorianCalendar startCalendar = new GregorianCalendar(year, month, date);
                long dateTimeStart = startCalendar.getTimeInMillis();
                // GregorianCalendar is lenient, so date + 1 rolls over month and year ends. For
                // example, 31 January becomes 1 February.
                long dateTimeEnd = new GregorianCalendar(year, month, date + 1).getTimeInMillis();
                GregorianCalendar startCalendarUTC = new GregorianCalendar(year, month, date);
                startCalendarUTC.setTimeZone(TimeZone.getTimeZone("UTC"));
                long dateTimeStartUTC = startCalendarUTC.getTimeInMillis();
                // The UTC window is a fixed 24 hours because UTC has no clock changes.
                long dateTimeEndUTC = startCalendarUTC.getTimeInMillis() + 1000 * 60 * 60 * 24;
                for (CalendarApi.CalendarEvent event : phoneEvents) {
                    if (event.allDay) {
                        // The overlap test keeps events that end after the window opens and start
                        // before it closes. An all-day event ending exactly at this date's UTC
                        // midnight belongs to the previous day and is excluded.
                        if (event.end > dateTimeStartUTC
                                && event.start < dateTimeEndUTC) {
                            events.add(event);
                        }
                    } else {
                        if (event.end > dateTimeStart
                                && event.start < dateTimeEnd) {
                            events.add(event);
                        }
                    }
                }
                // The filtered list replaces the field before refresh, which then draws the loaded
                // state.
                DayActivity.this.events = events;
                DayActivity.this.refresh();
            }

        });
    }

    private void refresh() {
        // The views are cleared first so that the second refresh, after loading, replaces the
        // spinner instead of adding below it.
        layout.clearViews();

        FormTitleView titleView = new FormTitleView(this);
        layout.appendView(titleView);
        String dateString = CalendarUtils.getMediumDateString(calendar);
        String daysFromNow = CalendarUtils.getDistanceString(this, calendar);
        titleView.setTitle(dateString, Gravity.NO_GRAVITY, daysFromNow);

        if (events == null) {
            FormCustomView progressBarView = new FormCustomView(this);
            layout.appendView(progressBarView);

            ProgressBar progressBar = new ProgressBar(this);
            AndroidHelper.setPaddingTopDp(progressBar, 10);
            AndroidHelper.setPaddingBottomDp(progressBar, 10);

            progressBarView.setContentView(progressBar);
        } else {
            if (events.size() == 0) {
                FormTextView noEventLabel = new FormTextView(this);
                layout.appendView(noEventLabel);
                noEventLabel.setLabel(getString(R.string.no_events));
            } else {
                for (final CalendarApi.CalendarEvent calendarEvent : events) {
                    FormCustomView eventView = new FormCustomView(this);
                    layout.appendView(eventView);
                    View contentView = LayoutInflater.from(this).inflate(R.layout.event_box, null);
                    eventView.setContentView(contentView);
                    View boxView = contentView.findViewById(R.id.eventBox);
                    TextView titleTextView = (TextView) contentView.findViewById(R.id.eventBoxTitle);
                    TextView timeTextView = (TextView) contentView.findViewById(R.id.eventBoxTime);

                    // The pressed state is added first because StateListDrawable uses the first
                    // matching entry. The empty state set that follows matches any state and acts
                    // as the normal look.
                    StateListDrawable drawable = new StateListDrawable();
                    drawable.addState(new int[]{android.R.attr.state_pressed}, new EventBoxShape(CalendarUtils.getEventColor(this, calendarEvent), true));
                    drawable.addState(new int[]{}, new EventBoxShape(CalendarUtils.getEventColor(this, calendarEvent), false));

                    boxView.setBackground(drawable);

                    titleTextView.setText(calendarEvent.title);

                    String eventTimeString = CalendarUtils.getWhenString(this, calendarEvent);
                    timeTextView.setText(eventTimeString);

                    boxView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            EventActivity.showViewEvent(DayActivity.this, calendarEvent);
                        }
                    });
                }
            }

            // The add button appears only after loading, below the event list or the no-events
            // label.
            FormButton addButton = new FormButton(this);
            layout.appendView(addButton);
            addButton.setAction(R.drawable.action_add, R.string.add_event, new FormButton.OnActionListener() {
                @Override
                public boolean onInterceptDelay() {
                    return false;
                }

                @Override
                public void onClick() {
                    // The new event is given this screen's date.
                    EventActivity.showAddEvent(DayActivity.this, DayActivity.this.calendar);
                }
            });
        }
    }

    /**
     * Fills an event box as a rounded rectangle with a 3 dp corner radius. The pressed variant
     * lowers the HSV brightness by 20%, so a value of 0.9 becomes 0.72.
     */
    private class EventBoxShape extends ShapeDrawable {
        public EventBoxShape(int color, boolean pressed) {
            float density = DayActivity.this.getResources().getDisplayMetrics().density;
            float radius = 3 * density;
            // The array gives an x and y radius for each of the four corners. The null inset
            // arguments make the shape a solid fill rather than a ring.
            RoundRectShape shape = new RoundRectShape(new float[]{
                    radius, radius,
                    radius, radius,
                    radius, radius,
                    radius, radius,

            }, null, null);

            setShape(shape);
            int paintColor = color;
            if (pressed) {
                float[] hsv = new float[3];
                Color.colorToHSV(color, hsv);
                hsv[2] *= 0.8f;
                paintColor = Color.HSVToColor(hsv);
            }
            getPaint().setColor(paintColor);
        }
    }
}
