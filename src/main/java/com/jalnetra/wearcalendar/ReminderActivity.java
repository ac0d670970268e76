/*
 * Shows the reminders of one calendar event on a watch screen, lets the user edit them, and
 * returns the edited list to the caller as an activity result. A caller starts it through
 * showRemindersActivity with the event, its reminders and an edit flag. onCreate reads those
 * extras, asks the phone which reminder methods the event's account allows, and draws the list. In
 * edit mode, tapping a reminder or the add action swaps the same layout and drawer to a form for
 * one reminder; its duration and method buttons open a value picker, whose pick comes back through
 * onActivityResult and redraws the form. selectedReminder and reminderToBeAdded carry state across
 * these steps, and the form's save puts the edited reminder into the list before the list is
 * redrawn.
 */
package com.jalnetra.wearcalendar;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.jalnetra.marketing.InAppShop;
import com.jalnetra.wearlibrary.wear.util.IntentHelper;
import com.jalnetra.wearlibrary.wear.activities.ValuePickerActivity;
import com.jalnetra.wearlibrary.wear.activities.WearActivityBase;
import com.jalnetra.wearlibrary.wear.features.InstallStatus;
import com.jalnetra.wearlibrary.wear.features.LicenseState;
import com.jalnetra.wearlibrary.wear.features.PhoneData;
import com.jalnetra.wearlibrary.wear.views.ActivityActionDrawerItem;
import com.jalnetra.wearlibrary.wear.views.FormActivityLayout;
import com.jalnetra.wearlibrary.wear.views.FormButton;
import com.jalnetra.wearlibrary.wear.views.FormTextView;
import com.jalnetra.wearlibrary.wear.views.FormTitleView;
import com.probelytics.runtime.ClassMetadata;
import com.probelytics.runtime.FieldMetadata;
import com.probelytics.runtime.MethodMetadata;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@ClassMetadata(container = -916368735151120828L, clazz = -916368735151120828L, user = true)
public class ReminderActivity extends WearActivityBase {
    /**
     * Starts empty and is replaced when the phone answers. Until then, the add action leaves the
     * method at the Reminder default and the method picker has no options.
     */
    @FieldMetadata(field = -3498523956779862080L)
    private ArrayList<Integer> allowedMethods = new ArrayList<>();
    @FieldMetadata(field = -2999435279337503079L)
    private static final String EXTRA_EVENT = "EXTRA_EVENT";
    /**
     * Loaded from resources in onCreate. The add action reads index 0, so the array needs at least
     * one entry.
     */
    @FieldMetadata(field = -6151662322374229731L)
    private int[] predefinedMinutes;
    /**
     * Request code for the method picker; onActivityResult uses it to tell that result from a
     * duration pick (REQUEST_REMINDER).
     */
    @FieldMetadata(field = 7929449469346682556L)
    private static final int REQUEST_REMINDER_METHOD = 6478;
    // reminders keyed by their display string
    @FieldMetadata(field = -2479320128841213107L)
    private Map<String, CalendarApiBase.Reminder> tempReminders = new HashMap<>();
    /**
     * The listed reminder the open form replaces. A list tap sets it and the form's save clears
     * it; that save removes it from reminders before adding reminderToBeAdded.
     */
    @FieldMetadata(field = 1728788434817554315L)
    private CalendarApiBase.Reminder selectedReminder;
    @FieldMetadata(field = -74671370915418792L)
    private FormActivityLayout layout;
    @FieldMetadata(field = -2985579783132253236L)
    private CalendarApiBase.CalendarEvent event;
    @FieldMetadata(field = -91527844468356663L)
    private static final String EXTRA_EDIT = "EXTRA_EDIT";
    @FieldMetadata(field = -5821494275120994008L)
    private static final int REQUEST_REMINDER = 5135;
    /**
     * The list that is shown and returned on save; onCreate makes sure it is never null.
     */
    @FieldMetadata(field = -608127665484062913L)
    private ArrayList<CalendarApiBase.Reminder> reminders;
    /**
     * The reminder the form edits and that picker results are written into. It is null after the
     * form's save.
     */
    @FieldMetadata(field = -4959478810826911512L)
    private CalendarApiBase.Reminder reminderToBeAdded;
    @FieldMetadata(field = 793784060240635200L)
    private static final String EXTRA_REMINDERS = "EXTRA_REMINDERS";

    /**
     * Passes the event, the reminders and the edit flag under the same keys onCreate reads. The
     * caller gets RESULT_OK with EXTRA_REMINDERS on requestCode only when save is pressed in edit
     * mode.
     */
    @MethodMetadata(method = -2783252083666734660L)
    public static void showRemindersActivity(Activity context, int requestCode, CalendarApiBase.CalendarEvent event, ArrayList reminders, boolean edit) {
        Intent intent = new Intent(context, ReminderActivity.class);
        IntentHelper.putExtra(intent, "EXTRA_EVENT", event);
        IntentHelper.putExtra(intent, "EXTRA_REMINDERS", reminders);
        IntentHelper.putExtra(intent, "EXTRA_EDIT", edit);
        context.startActivityForResult(intent, requestCode);
    }

    /**
     * A label depends on the minutes and the method, so changing minutes from 10 to 30 changes the
     * key. onActivityResult removes the old key, and this maps the reminder under its new label
     * and makes it the selected one.
     */
    @MethodMetadata(method = -719097882546324680L)
    private void updateMap() {
        selectedReminder = reminderToBeAdded;
        String label = ReminderUtils.buildReminderString(getApplicationContext(), selectedReminder);
        tempReminders.put(label, selectedReminder);
    }

    @MethodMetadata(method = -1244151862138881864L)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This and the event must be read before the query, which needs event.accountName; a
        // missing event extra fails here.
        predefinedMinutes = getResources().getIntArray(R.array.predefined_reminder_minutes);
        event = (CalendarApiBase.CalendarEvent) IntentHelper.getObject(getIntent(), "EXTRA_EVENT");
        // The callback replaces allowedMethods. The add action and the method picker read whatever
        // list is current when they are tapped.
        CalendarApi.getInstance().queryAllowedReminderMethods(event.accountName, new PhoneData.PhoneDataCallback<ArrayList<Integer>>() {
            @Override
            public void onDataReceived(ArrayList<Integer> tempAllowedMethods) {
                allowedMethods = tempAllowedMethods;
            }

            @Override
            public Context getContext() {
                return ReminderActivity.this;
            }
        });
        layout = new FormActivityLayout(this);
        setContentView(layout);
        final Intent intent = getIntent();
        // The cast and unboxing need EXTRA_EDIT to be present in the intent.
        boolean edit = (Boolean) IntentHelper.getObject(intent, "EXTRA_EDIT");
        reminders = (ArrayList<CalendarApiBase.Reminder>) IntentHelper.getObject(intent, "EXTRA_REMINDERS");
        // A missing list becomes empty, so the screen shows the no-reminders text and save returns
        // an empty list.
        if (reminders == null) {
            reminders = new ArrayList<>();
        }
        showReminders(edit);
        InstallStatus.showToast(this);
    }

    @MethodMetadata(method = 4688558630565277116L)
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // After the form's save cleared reminderToBeAdded, the selected reminder is used instead.
        // The old label key is removed on every result, canceled ones too; updateMap re-adds it
        // only on RESULT_OK.
        if (reminderToBeAdded == null) {
            reminderToBeAdded = selectedReminder;
        }
        if (selectedReminder != null) {
            tempReminders.remove(ReminderUtils.buildReminderString(getApplicationContext(), selectedReminder));
        }
        if (requestCode == REQUEST_REMINDER && resultCode == RESULT_OK) {
            // The picker returns the chosen entry of the values list built in editReminder as a
            // string. For example "15" is parsed back to 15 minutes.
            reminderToBeAdded.reminderMinutes = Integer.parseInt(data.getStringExtra("EXTRA_VALUE"));
            updateMap();
            // The form is redrawn with isNew false, so after any pick the delete action is
            // offered.
            editReminder(reminderToBeAdded, false);
        }
        // Same steps as the duration branch, but the parsed value sets the method.
        if (requestCode == REQUEST_REMINDER_METHOD && resultCode == RESULT_OK) {
            reminderToBeAdded.reminderMethod = Integer.parseInt(data.getStringExtra("EXTRA_VALUE"));
            updateMap();
            editReminder(reminderToBeAdded, false);
        }
    }

    @MethodMetadata(method = 681498710738548080L)
    private void showReminders(boolean edit) {
        // The list screen and the form share one drawer and one layout, so each screen clears both
        // and rebuilds them from scratch.
        getDrawer().clearActions();
        getDrawer().setDrawerColor(CalendarUtils.getEventColor(this, event));

        layout.clearViews();

        FormTitleView formTitleView = new FormTitleView(this);
        layout.appendView(formTitleView);
        formTitleView.setTitle(getApplicationContext().getString(R.string.reminders), CalendarUtils.getEventColor(this, event));

        if (!reminders.isEmpty()) {
            // Each label is mapped to its reminder. Two reminders with the same label share one
            // key, so the later one wins and both buttons open it.
            for (final CalendarApiBase.Reminder reminder : reminders) {
                FormButton formButton = new FormButton(this);
                layout.appendView(formButton);
                final String label = ReminderUtils.buildReminderString(getApplicationContext(), reminder);
                tempReminders.put(label, reminder);
                if (edit) {
                    formButton.setValueAction(R.drawable.action_reminder, label, new FormButton.OnActionListener() {
                        @Override
                        public boolean onInterceptDelay() {
                            return false;
                        }

                        @Override
                        public void onClick() {
                            // Looks up the label captured when the button was drawn. Selected and
                            // working reminder are the same object, so picks change the listed
                            // reminder in place.
                            selectedReminder = tempReminders.get(label);
                            reminderToBeAdded = selectedReminder;
                            editReminder(selectedReminder, false);
                        }
                    });
                }
                else {
                    // In read-only mode reminders show as disabled buttons that cannot be tapped.
                    formButton.setDisabledValueAction(R.drawable.action_reminder, label);
                }
            }
        }
        else {
            FormTextView formTextView = new FormTextView(this);
            formTextView.setText(getString(R.string.no_reminders));
            layout.appendView(formTextView);
        }

        // Save and add are offered only in edit mode.
        if (edit) {
            getDrawer().peekActionMenu();
            final ActivityActionDrawerItem save = getDrawer().addAction();
            save.setDelayedAction(R.drawable.action_check3, R.string.save, R.string.saving, new ActivityActionDrawerItem.OnActionListener() {
                @Override
                public boolean onInterceptDelay() {
                    return false;
                }

                @Override
                public void onClick() {
                    // Saving needs the full version; otherwise the shop opens with the
                    // "save_reminders" tag and the screen stays open.
                    if (!LicenseState.isFullVersion(ReminderActivity.this)) {
                        InAppShop.getInstance().showShop(ReminderActivity.this, "save_reminders");
                        return;
                    }
                    // The list goes back into the launching intent, which is returned as the
                    // result.
                    IntentHelper.putExtra(getIntent(), "EXTRA_REMINDERS", reminders);
                    setResult(RESULT_OK, getIntent());
                    finish();
                }
            });
            final ActivityActionDrawerItem add = getDrawer().addAction();
            add.setAction(R.drawable.action_add, R.string.add, new ActivityActionDrawerItem.OnActionListener() {
                @Override
                public boolean onInterceptDelay() {
                    return false;
                }

                @Override
                public void onClick() {
                    // A new reminder starts at the first predefined duration and the first allowed
                    // method (the default method until the phone has named them), and is mapped
                    // under its label before the edit screen opens.
                    reminderToBeAdded = new CalendarApiBase.Reminder();
                    reminderToBeAdded.reminderMinutes = predefinedMinutes[0];
                    if (!allowedMethods.isEmpty())
                        reminderToBeAdded.reminderMethod = allowedMethods.get(0);
                    String label = ReminderUtils.buildReminderString(ReminderActivity.this, reminderToBeAdded);
                    tempReminders.put(label, reminderToBeAdded);
                    // isNew is true here, so this form has no delete action.
                    editReminder(reminderToBeAdded, true);
                }

            });
        }
    }

    /**
     * isNew is true only when called from the add action; in that case no delete action is offered.
     */
    @MethodMetadata(method = -3266643514856486523L)
    private void editReminder(final CalendarApiBase.Reminder reminder, boolean isNew) {
        getDrawer().clearActions();
        getDrawer().setDrawerColor(CalendarUtils.getEventColor(this, event));

        layout.clearViews();

        FormTitleView formTitleView = new FormTitleView(this);
        layout.appendView(formTitleView);
        formTitleView.setTitle(getApplicationContext().getString(R.string.edit_reminders), CalendarUtils.getEventColor(this, event));
        FormButton formButton = new FormButton(this);
        layout.appendView(formButton);
        // The button shows the current duration; a tap opens the picker, and its answer arrives in
        // onActivityResult under REQUEST_REMINDER.
        formButton.setValueAction(R.drawable.action_reminder, ReminderUtils.getReminderDurationString(getApplicationContext(), reminder.reminderMinutes), new FormButton.OnActionListener() {
            @Override
            public boolean onInterceptDelay() {
                return false;
            }

            @Override
            public void onClick() {
                ArrayList<String> values = new ArrayList<>();
                ArrayList<String> labels = new ArrayList<>();
                // values and labels are parallel lists. For predefinedMinutes {10, 30}, values are
                // "10" and "30", each with its duration text as the label.
                for (int i = 0; i < predefinedMinutes.length; i++) {
                    values.add(predefinedMinutes[i] + "");
                    labels.add(ReminderUtils.getReminderDurationString(ReminderActivity.this, predefinedMinutes[i]));
                }
                ValuePickerActivity.show(ReminderActivity.this, REQUEST_REMINDER, ReminderUtils.getReminderDurationString(getApplicationContext(), reminder.reminderMinutes), values, labels, R.drawable.action_reminder);
            }
        });
        formButton = new FormButton(this);
        layout.appendView(formButton);
        formButton.setValueAction(R.drawable.action_reminder_method, ReminderUtils.getReminderMethodString(getApplicationContext(), reminder.reminderMethod), new FormButton.OnActionListener() {
            @Override
            public boolean onInterceptDelay() {
                return false;
            }

            @Override
            public void onClick() {
                List values = new ArrayList<>();
                List labels = new ArrayList<>();
                // Built from allowedMethods at tap time, so the list is empty if the phone has not
                // answered yet.
                for (int i = 0; i < allowedMethods.size(); i++) {
                    values.add(allowedMethods.get(i) + "");
                    labels.add(ReminderUtils.getReminderMethodString(ReminderActivity.this, allowedMethods.get(i)));
                }
                ValuePickerActivity.show(ReminderActivity.this, REQUEST_REMINDER_METHOD, ReminderUtils.getReminderMethodString(getApplicationContext(), reminder.reminderMethod), values, labels, R.drawable.action_reminder);
            }
        });
        final ActivityActionDrawerItem save = getDrawer().addAction();
        save.setAction(R.drawable.action_check3, R.string.save, new ActivityActionDrawerItem.OnActionListener() {
            @Override
            public boolean onInterceptDelay() {
                return false;
            }

            @Override
            public void onClick() {
                // ArrayList.remove drops the first entry equal to the selected reminder, and add
                // appends the edited one at the end. So editing the first of three reminders moves
                // it to the end.
                if (selectedReminder != null) {
                    reminders.remove(selectedReminder);
                    selectedReminder = null;
                }
                reminders.add(reminderToBeAdded);
                // Cleared so that the next edit works on the reminder it adds or opens.
                reminderToBeAdded = null;
                // Goes back to the list in edit mode; tempReminders gets the new labels as it is
                // redrawn.
                showReminders(true);
            }
        });
        // Delete is offered only when isNew is false.
        if (!isNew) {
            final ActivityActionDrawerItem delete = getDrawer().addAction();
            delete.setDelayedAction(R.drawable.action_delete, R.string.delete, R.string.deleting, new ActivityActionDrawerItem.OnActionListener() {
                @Override
                public boolean onInterceptDelay() {
                    return false;
                }

                @Override
                public void onClick() {
                    // Removes the reminder chosen from the list, then shows the list again in edit
                    // mode.
                    reminders.remove(selectedReminder);
                    showReminders(true);
                }
            });
        }
    }
}
