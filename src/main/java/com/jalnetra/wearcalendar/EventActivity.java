/*
 * Shows one calendar event on the watch, either as a read-only summary or as an editable form, and
 * creates, updates or deletes it through CalendarApi. The static launchers pass either a day,
 * which opens the form for a new event, or an existing event, which opens the summary unless
 * EXTRA_EDIT is true. Both screens are rebuilt from scratch into one FormActivityLayout, and the
 * form reads its state from the start, end, allDay, title and accountName fields. Each form button
 * starts a picker with its own request code. onActivityResult writes the picked value back, keeps
 * start before end, and rebuilds the form through refreshEditEvent. Save and delete check
 * LicenseState, go to the phone through a PhoneActionCallback, and close the activity on success.
 */
package com.jalnetra.wearcalendar;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.jalnetra.wearlibrary.wear.activities.DatePickerActivity;
import com.jalnetra.wearlibrary.wear.activities.TimePickerActivity;
import com.jalnetra.wearlibrary.wear.activities.ValuePickerActivity;
import com.jalnetra.wearlibrary.wear.activities.WearActivityBase;
import com.jalnetra.wearlibrary.wear.features.InstallStatus;
import com.jalnetra.wearlibrary.wear.features.LicenseState;
import com.jalnetra.wearlibrary.wear.features.PhoneActions;
import com.jalnetra.wearlibrary.wear.features.PhoneIntents;
import com.jalnetra.wearlibrary.wear.util.ConfirmAnimation;
import com.jalnetra.wearlibrary.wear.util.IntentHelper;
import com.jalnetra.wearlibrary.wear.views.FormActivityLayout;
import com.jalnetra.wearlibrary.wear.views.FormButton;
import com.jalnetra.wearlibrary.wear.views.FormEditText;
import com.jalnetra.wearlibrary.wear.views.FormTextView;
import com.jalnetra.wearlibrary.wear.views.FormTitleView;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.TimeZone;

public class EventActivity extends WearActivityBase {

    /**
     * Request codes must differ from each other, because onActivityResult tells the pickers apart
     * only by these values.
     */
    private static final int REQUEST_ACCOUNT = 43555;
    private static final int REQUEST_START_DATE = 89854;
    private static final String EXTRA_DATE = "EXTRA_DATE";
    private static final String EXTRA_EVENT = "EXTRA_EVENT";
    /**
     * Read in onCreate to open an existing event straight into the form; neither launcher below
     * sets it.
     */
    private static final String EXTRA_EDIT = "EXTRA_EDIT";
    private static final int REQUEST_START_TIME = 543654;
    private static final int REQUEST_END_DATE = 12133;
    private static final int REQUEST_END_TIME = 76856;
    /**
     * Edited range. While allDay is true both dates are kept in the UTC zone; timed events use the
     * device default zone.
     */
    private GregorianCalendar start;
    private GregorianCalendar end;
    private boolean allDay;
    private String accountName;
    /**
     * Null for a new event. This decides whether save adds or updates, whether the account button
     * appears, and whether delete is offered.
     */
    private CalendarApi.CalendarEvent calendarEvent;
    private FormActivityLayout layout;
    /**
     * Holds the name across form rebuilds, because each rebuild replaces nameField with a fresh
     * view.
     */
    private String title;
    private FormEditText nameField;

    /**
     * Only the year, month and day of calendar are used; onCreate drops its time of day.
     */
    public static void showAddEvent(Activity parent, Calendar calendar)
    {
        Intent intent = new Intent(parent, EventActivity.class);
        IntentHelper.putExtra(intent, EXTRA_DATE, calendar);
        parent.startActivity(intent);
    }

    /**
     * Sets no EXTRA_EDIT, so the event opens as the read-only summary.
     */
    public static void showViewEvent(Activity parent, CalendarApi.CalendarEvent calendarEvent)
    {
        Intent intent = new Intent(parent, EventActivity.class);
        IntentHelper.putExtra(intent, EXTRA_EVENT, calendarEvent);
        parent.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        layout = new FormActivityLayout(this);
        setContentView(layout);
        Intent intent = getIntent();
        calendarEvent = (CalendarApi.CalendarEvent)IntentHelper.getObject(intent, EXTRA_EVENT);
        if (calendarEvent != null)
        {
            start = CalendarUtils.getStart(calendarEvent);
            end = CalendarUtils.getEnd(calendarEvent);
            // All-day ends are held one day earlier than CalendarUtils.getEnd returns. A new
            // all-day event likewise starts with end equal to start, which is the case editEvent
            // labels single_day.
            if (calendarEvent.allDay) end.add(Calendar.DAY_OF_MONTH, -1);
            allDay = calendarEvent.allDay;
            accountName = calendarEvent.accountName;
            title = calendarEvent.title;
            if (intent.getBooleanExtra(EXTRA_EDIT, false))
                editEvent(false);
            else
                viewEvent();
        }
        else
        {
            // New event: builds midnight dates for both ends from the passed day and marks them as
            // all-day in UTC, so the form opens on an all-day event for that one day.
            GregorianCalendar calendar = (GregorianCalendar)IntentHelper.getObject(intent, EXTRA_DATE);
            start = new GregorianCalendar(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
            start.setTimeZone(TimeZone.getTimeZone("UTC"));
            end = new GregorianCalendar(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
            end.setTimeZone(TimeZone.getTimeZone("UTC"));
            allDay = true;
            title = "";
            List<String> accounts = CalendarApi.getInstance().getAccountNames();
            // With more than one account the first is preselected. Otherwise accountName stays
            // empty, and editEvent then leaves out the account button.
            if (accounts.size() > 1)
                accountName = accounts.get(0);
            else
                accountName = "";
            // true makes the name field show for input at once, since a new event starts with no
            // title.
            editEvent(true);
        }
        InstallStatus.showToast(this);
    }

    /**
     * Copies the typed text into title before rebuilding. Without this, a rebuild after any picker
     * or toggle would reset the name field to the old title.
     */
    private void refreshEditEvent()
    {
        title = nameField.getText();
        editEvent(false);
    }

    /**
     * Clears the layout and rebuilds the whole form from the current fields. The order of
     * appendView calls is the on-screen order: name, start date, start time, end date, end time,
     * all-day, account, save, delete. Time rows appear only for timed events.
     */
    private void editEvent(boolean autoShowText) {
        layout.clearViews();
        nameField = new FormEditText(this);
        layout.appendView(nameField);
        nameField.setText(title);
        nameField.setHint(R.string.new_event);
        nameField.setChoices(AppSettings.getEventTextChoices(this));
        if (autoShowText) nameField.show();
        FormButton startDate = new FormButton(this);
        layout.appendView(startDate);
        String startDateText = CalendarUtils.getMediumDateString(start);
        startDate.setValueAction(R.drawable.value_calendar, startDateText, new FormButton.OnActionListener() {
            @Override
            public boolean onInterceptDelay() {
                return false;
            }

            @Override
            public void onClick() {
                // The picker result comes back in onActivityResult under REQUEST_START_DATE.
                DatePickerActivity.show(EventActivity.this, REQUEST_START_DATE, start, 0, CalendarUtils.getSundayColor(EventActivity.this), AppSettings.weekStartDay(EventActivity.this));
            }
        });

        if (!allDay) {
            FormButton startTime = new FormButton(this);
            layout.appendView(startTime);
            String startTimeText = CalendarUtils.getShortTimeString(start);
            startTime.setValueAction(R.drawable.value_time, startTimeText, new FormButton.OnActionListener() {
                @Override
                public boolean onInterceptDelay() {
                    return false;
                }

                @Override
                public void onClick() {
                    TimePickerActivity.show(EventActivity.this, REQUEST_START_TIME, start);
                }
            });
        }

        FormButton endDate = new FormButton(this);
        layout.appendView(endDate);
        String endDateText;
        // For all-day events, matching dates mean a one-day event, for example start and end both
        // on the same Monday show single_day. Otherwise the end date is shown after a dash.
        if (allDay) {
            if (start.equals(end))
                endDateText = getResources().getString(R.string.single_day);
            else
                endDateText = "- " + CalendarUtils.getMediumDateString(end);
        }
        else
        {
            // Timed events on one date show the same_day text instead of repeating the date.
            if (CalendarUtils.isSingleDay(start, end))
                endDateText = "- " + getResources().getString(R.string.same_day);
            else
                endDateText = "- " + CalendarUtils.getMediumDateString(end);
        }
        endDate.setValueAction(R.drawable.value_calendar, endDateText, new FormButton.OnActionListener() {
            @Override
            public boolean onInterceptDelay() {
                return false;
            }

            @Override
            public void onClick() {
                DatePickerActivity.show(EventActivity.this, REQUEST_END_DATE, end, 0, CalendarUtils.getSundayColor(EventActivity.this), AppSettings.weekStartDay(EventActivity.this));
            }
        });

        if (!allDay) {
            FormButton endTime = new FormButton(this);
            layout.appendView(endTime);
            String endTimeText = CalendarUtils.getShortTimeString(end);
            endTime.setValueAction(R.drawable.value_time, endTimeText, new FormButton.OnActionListener() {
                @Override
                public boolean onInterceptDelay() {
                    return false;
                }

                @Override
                public void onClick() {
                    TimePickerActivity.show(EventActivity.this, REQUEST_END_TIME, end);
                }
            });
        }

        // The check icon marks the event as all-day. Tapping it asks for a start time, and the
        // REQUEST_START_TIME result sets allDay to false.
        if (allDay)
        {
            FormButton allDayButton = new FormButton(this);
            layout.appendView(allDayButton);
            // picking a start time turns the event into a timed one
            allDayButton.setValueAction(R.drawable.value_check, getString(R.string.all_day), new FormButton.OnActionListener() {
                @Override
                public boolean onInterceptDelay() {
                    return false;
                }

                @Override
                public void onClick() {
                    TimePickerActivity.show(EventActivity.this, REQUEST_START_TIME, start);
                }
            });
        }
        else
        {
            FormButton allDayButton = new FormButton(this);
            layout.appendView(allDayButton);
            allDayButton.setValueAction(R.drawable.value_none, getString(R.string.all_day), new FormButton.OnActionListener() {
                @Override
                public boolean onInterceptDelay() {
                    return false;
                }

                @Override
                public void onClick() {
                    // Turning a timed event into an all-day one keeps only each date. For example,
                    // 10:30 to 11:30 on one date becomes start equal to end at midnight, which the
                    // form then shows as single_day.
                    start = new GregorianCalendar(start.get(Calendar.YEAR), start.get(Calendar.MONTH), start.get(Calendar.DAY_OF_MONTH), 0, 0);
                    start.setTimeZone(TimeZone.getTimeZone("UTC"));
                    end = new GregorianCalendar(end.get(Calendar.YEAR), end.get(Calendar.MONTH), end.get(Calendar.DAY_OF_MONTH), 0, 0);
                    end.setTimeZone(TimeZone.getTimeZone("UTC"));
                    allDay = true;
                    refreshEditEvent();
                }
            });
        }

        // The account can be chosen only for new events and only when an account name was
        // preselected in onCreate.
        if (accountName.length() > 0 && calendarEvent == null)
        {
            FormButton account = new FormButton(this);
            layout.appendView(account);
            account.setValueAction(R.drawable.value_account, accountName, new FormButton.OnActionListener() {
                @Override
                public boolean onInterceptDelay() {
                    return false;
                }

                @Override
                public void onClick() {
                    // Offers every account name from CalendarApi with the current one selected;
                    // the choice returns as REQUEST_ACCOUNT.
                    ValuePickerActivity.show(EventActivity.this, REQUEST_ACCOUNT, accountName, CalendarApi.getInstance().getAccountNames(), R.drawable.action_account, CalendarUtils.getEventsColor(EventActivity.this));
                }
            });
        }

        FormButton save = new FormButton(this);
        layout.appendView(save);
        save.setConfirmPhoneAction(R.drawable.action_check, R.string.save, R.string.saving, new FormButton.OnPhoneActionListener() {
            @Override
            public boolean onInterceptDelay() {
                return false;
            }

            @Override
            public void onExecute(PhoneActions.PhoneActionCallback callback) {
                // Without the full version nothing is sent. The store page opens on the phone
                // instead, and the button is given back.
                if (!LicenseState.isFullVersion(EventActivity.this)) {
                    PhoneIntents.openCompanionAppShop(EventActivity.this, "save_event");
                    ConfirmAnimation.showOpenOnPhone(EventActivity.this, R.string.unlock_full_version);
                    callback.onFail(getString(R.string.unlock_full_version));
                }
                else {
                    // A blank or whitespace-only name is saved under the new_event string rather
                    // than as an empty title.
                    String title = nameField.getText().trim();
                    if (title.length() == 0) title = getString(R.string.new_event);
                    // The callback is handed to CalendarApi, whose outcome reaches onSuccess,
                    // onFail or onTimeout below.
                    if (calendarEvent == null)
                        CalendarApi.getInstance().addEvent(accountName, title, start, end, allDay, callback);
                    else
                        CalendarApi.getInstance().updateEvent(accountName, calendarEvent, title, start, end, allDay, callback);
                }
            }

            @Override
            public void onSuccess() {
                // The activity closes only after the phone reports success.
                finish();
            }

            // Failure and timeout leave the activity open with the form as it was.
            @Override
            public void onFail(String error) {
            }

            @Override
            public void onTimeout() {
            }
        });

        // Delete is shown only for an existing event that permits it. It behaves the same as the
        // delete button on the summary screen.
        if (calendarEvent != null && calendarEvent.canDelete)
        {
            FormButton delete = new FormButton(this);
            layout.appendView(delete);
            delete.setDelayedPhoneAction(R.drawable.action_delete, R.string.delete, R.string.deleting, new FormButton.OnPhoneActionListener() {
                @Override
                public boolean onInterceptDelay() {
                    // Returns true only without the full version, after opening the store page on
                    // the phone and showing the open-on-phone animation. With the full version it
                    // returns false.
                    if (!LicenseState.isFullVersion(EventActivity.this)) {
                        PhoneIntents.openCompanionAppShop(EventActivity.this, "delete_event");
                        ConfirmAnimation.showOpenOnPhone(EventActivity.this, R.string.unlock_full_version);
                        return true;
                    }
                    else
                        return false;
                }

                @Override
                public void onExecute(PhoneActions.PhoneActionCallback callback) {
                    CalendarApi.getInstance().deleteEvent(calendarEvent, callback);
                }

                @Override
                public void onSuccess() {
                    finish();
                }

                @Override
                public void onFail(String error) {
                }

                @Override
                public void onTimeout() {
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_ACCOUNT && resultCode == Activity.RESULT_OK) {
            // The value picker returns the chosen account under "EXTRA_VALUE".
            accountName = data.getStringExtra("EXTRA_VALUE");
            refreshEditEvent();
        }
        if (requestCode == REQUEST_START_DATE && resultCode == Activity.RESULT_OK) {
            GregorianCalendar d = (GregorianCalendar)data.getSerializableExtra("EXTRA_DATE");
            // Replaces only the date part of start and keeps its time of day.
            start.set(d.get(Calendar.YEAR), d.get(Calendar.MONTH), d.get(Calendar.DAY_OF_MONTH));
            if (allDay) start.setTimeZone(TimeZone.getTimeZone("UTC"));
            // If the new start is not before end, end is rebuilt from start. All-day events get
            // end equal to start; timed events get one hour later, for example start 10:00 on the
            // 5th gives end 11:00 on the 5th.
            if (start.compareTo(end) >= 0)
            {
                end = new GregorianCalendar(start.get(Calendar.YEAR), start.get(Calendar.MONTH), start.get(Calendar.DAY_OF_MONTH), start.get(Calendar.HOUR_OF_DAY), start.get(Calendar.MINUTE));
                if (allDay)
                    end.setTimeZone(TimeZone.getTimeZone("UTC"));
                else
                    end.add(Calendar.HOUR_OF_DAY, 1);
            }
            refreshEditEvent();
        }
        if (requestCode == REQUEST_START_TIME && resultCode == Activity.RESULT_OK) {
            // Any picked start time makes the event timed. Both ends move to the default zone
            // first so they compare in the same zone. The all-day button's picker also arrives
            // here.
            GregorianCalendar d = (GregorianCalendar)data.getSerializableExtra("EXTRA_DATE");
            start.setTimeZone(TimeZone.getDefault());
            end.setTimeZone(TimeZone.getDefault());
            start.set(Calendar.HOUR_OF_DAY, d.get(Calendar.HOUR_OF_DAY));
            start.set(Calendar.MINUTE, d.get(Calendar.MINUTE));
            allDay = false;
            // For example, start set to 14:30 while end sits at 00:00 the same day gives end
            // 15:30.
            if (start.compareTo(end) >= 0)
            {
                end = new GregorianCalendar(start.get(Calendar.YEAR), start.get(Calendar.MONTH), start.get(Calendar.DAY_OF_MONTH), start.get(Calendar.HOUR_OF_DAY), start.get(Calendar.MINUTE));
                end.add(Calendar.HOUR_OF_DAY, 1);
            }
            refreshEditEvent();
        }
        if (requestCode == REQUEST_END_DATE && resultCode == Activity.RESULT_OK) {
            GregorianCalendar d = (GregorianCalendar)data.getSerializableExtra("EXTRA_DATE");
            // Mirrors the start-date case: only end's date changes, and its time is kept.
            end.set(d.get(Calendar.YEAR), d.get(Calendar.MONTH), d.get(Calendar.DAY_OF_MONTH));
            if (allDay) end.setTimeZone(TimeZone.getTimeZone("UTC"));
            // If end is now at or before start, start is rebuilt from end, either equal for
            // all-day or one hour earlier for timed. For example, end 09:00 on the 3rd gives start
            // 08:00 on the 3rd.
            if (start.compareTo(end) >= 0)
            {
                start = new GregorianCalendar(end.get(Calendar.YEAR), end.get(Calendar.MONTH), end.get(Calendar.DAY_OF_MONTH), end.get(Calendar.HOUR_OF_DAY), end.get(Calendar.MINUTE));
                if (allDay)
                    start.setTimeZone(TimeZone.getTimeZone("UTC"));
                else
                    start.add(Calendar.HOUR_OF_DAY, -1);
            }
            refreshEditEvent();
        }
        if (requestCode == REQUEST_END_TIME && resultCode == Activity.RESULT_OK) {
            // The end-time button exists only for timed events, so allDay is not changed here.
            GregorianCalendar d = (GregorianCalendar)data.getSerializableExtra("EXTRA_DATE");
            start.setTimeZone(TimeZone.getDefault());
            end.setTimeZone(TimeZone.getDefault());
            end.set(Calendar.HOUR_OF_DAY, d.get(Calendar.HOUR_OF_DAY));
            end.set(Calendar.MINUTE, d.get(Calendar.MINUTE));
            // For example, end set to 07:00 with start at 08:00 the same day moves start to 06:00.
            if (start.compareTo(end) >= 0)
            {
                start = new GregorianCalendar(end.get(Calendar.YEAR), end.get(Calendar.MONTH), end.get(Calendar.DAY_OF_MONTH), end.get(Calendar.HOUR_OF_DAY), end.get(Calendar.MINUTE));
                start.add(Calendar.HOUR_OF_DAY, -1);
            }
            refreshEditEvent();
        }
    }

    /**
     * Read-only summary built from calendarEvent itself, not from the editable fields. Every value
     * row is disabled, and only edit and delete act.
     */
    private void viewEvent()
    {
        layout.clearViews();

        FormTitleView header = new FormTitleView(this);
        layout.appendView(header);
        header.setTitle(calendarEvent.title, CalendarUtils.getEventColor(this, calendarEvent));

        // A one-day event shows its date, plus a time row unless CalendarUtils.isAlwaysSingleDay
        // holds. A multi-day event shows one getWhenString row, with a calendar icon for all-day
        // and a clock icon for timed events.
        if (CalendarUtils.isSingleDay(calendarEvent))
        {
            FormButton date = new FormButton(this);
            layout.appendView(date);
            String dateText = CalendarUtils.getMediumDateString(CalendarUtils.getStart(calendarEvent));
            date.setDisabledValueAction(R.drawable.value_calendar, dateText);
            if (!CalendarUtils.isAlwaysSingleDay(calendarEvent))
            {
                FormButton time = new FormButton(this);
                layout.appendView(time);
                String timeText = CalendarUtils.getWhenString(this, calendarEvent);
                time.setDisabledValueAction(R.drawable.value_time, timeText);
            }
        }
        else
        {
            if (calendarEvent.allDay) {
                FormButton dates = new FormButton(this);
                layout.appendView(dates);
                String timeText = CalendarUtils.getWhenString(this, calendarEvent);
                dates.setDisabledValueAction(R.drawable.value_calendar, timeText);
            }
            else
            {
                FormButton time = new FormButton(this);
                layout.appendView(time);
                String timeText = CalendarUtils.getWhenString(this, calendarEvent);
                time.setDisabledValueAction(R.drawable.value_time, timeText);
            }
        }

        // Location and description rows appear only when their text is non-null and non-empty.
        if (calendarEvent.location != null && calendarEvent.location.length() > 0)
        {
            FormButton location = new FormButton(this);
            layout.appendView(location);
            location.setDisabledValueAction(R.drawable.value_location, calendarEvent.location);
        }

        if (calendarEvent.description != null && calendarEvent.description.length() > 0) {
            FormTextView dscr = new FormTextView(this);
            layout.appendView(dscr);
            dscr.setHyperText(calendarEvent.description, new FormTextView.LinkHandler() {
                @Override
                public boolean onInterceptLink(String link) {
                    return false;
                }
            });
        }

        if (calendarEvent.canEdit) {
            FormButton edit = new FormButton(this);
            layout.appendView(edit);
            edit.setAction(R.drawable.action_write, R.string.edit, new FormButton.OnActionListener() {
                @Override
                public boolean onInterceptDelay() {
                    return false;
                }

                @Override
                public void onClick() {
                    // Switches to the form using start, end, title and accountName as loaded in
                    // onCreate, with the name field shown for input.
                    editEvent(true);
                }
            });
        }

        // Same delete action as in the form: the license check comes before the delayed delete,
        // and the activity closes when the phone confirms.
        if (calendarEvent.canDelete)
        {
            FormButton delete = new FormButton(this);
            layout.appendView(delete);
            delete.setDelayedPhoneAction(R.drawable.action_delete, R.string.delete, R.string.deleting, new FormButton.OnPhoneActionListener() {
                @Override
                public boolean onInterceptDelay() {
                    if (!LicenseState.isFullVersion(EventActivity.this)) {
                        PhoneIntents.openCompanionAppShop(EventActivity.this, "delete_event");
                        ConfirmAnimation.showOpenOnPhone(EventActivity.this, R.string.unlock_full_version);
                        return true;
                    }
                    else
                        return false;
                }

                @Override
                public void onExecute(PhoneActions.PhoneActionCallback callback) {
                    CalendarApi.getInstance().deleteEvent(calendarEvent, callback);
                }

                @Override
                public void onSuccess() {
                    finish();
                }

                @Override
                public void onFail(String error) {
                }

                @Override
                public void onTimeout() {
                }
            });
        }
    }
}
