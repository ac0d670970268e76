package com.jalnetra.wearcalendar;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;

import com.jalnetra.wearlibrary.wear.util.IntentHelper;
import com.jalnetra.wearlibrary.wear.activities.WearActivityBase;
import com.jalnetra.wearlibrary.wear.features.InstallStatus;
import com.jalnetra.wearlibrary.wear.views.FormActivityLayout;
import com.jalnetra.wearlibrary.wear.views.FormButton;
import com.jalnetra.wearlibrary.wear.views.FormTitleView;

/**
 * Lets the user pick a repeat frequency for an event and returns it to the caller as a new
 * Recurrence under EXTRA_RECURRENCE.
 */
public class RecurrenceActivity extends WearActivityBase {
	
    /** Constant holding name for CalendarEvent passed to this Activity. */
    private static final String EXTRA_EVENT = "EXTRA_EVENT";
    
    /** Constant holding name for Recurrence passed to this Activity. */
    private static final String EXTRA_RECURRENCE = "EXTRA_RECURRENCE";
	
	/** The form layout used to show activity elements. */
	private FormActivityLayout layout;

	/** The CalendarEvent associated with this Activity. */
	private CalendarApiBase.CalendarEvent event;
    
    /** The Recurrence associated with this activity. */
    private CalendarApiBase.Recurrence recurrence;

	@Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
        event = (CalendarApiBase.CalendarEvent) IntentHelper.getObject(getIntent(), EXTRA_EVENT);
        recurrence = (CalendarApiBase.Recurrence) IntentHelper.getObject(getIntent(), EXTRA_RECURRENCE);
        
        layout = new FormActivityLayout(this);
        setContentView(layout);

		showRecurrenceSettings();

		InstallStatus.showToast(this);
	}
	
	/**
	 * Sets the content of this Activity to the repeat settings for the CalendarEvent associated
	 * with this Activity.
	 */
	private void showRecurrenceSettings() {
		getDrawer().clearActions();

		int color = Color.GRAY;
		// The event is optional; without it the drawer and title use gray.
		if (event != null) {
			color = CalendarUtils.getEventColor(this, event);
		}
		getDrawer().setDrawerColor(color);

		layout.clearViews();

		String recurrenceNames[] = getResources().getStringArray(R.array.recurrence_options);
		String recurrenceValues[] = getResources().getStringArray(R.array.recurrence_options_values);
        // Stays empty if the frequency matches no value, so no option is shown as selected.
        String selectedRecurrenceName = "";
		if (recurrence != null) {
			// Names and values must be index-aligned arrays; if several values match, the last one
			// wins.
			for (int i = 0; i < recurrenceValues.length; i++) {
				if (recurrenceValues[i].equals(recurrence.frequency)) {
					selectedRecurrenceName = recurrenceNames[i];
				}
			}
		} else {
			// Without an incoming recurrence the first option is preselected.
			selectedRecurrenceName = recurrenceNames[0];
		}
		
		FormTitleView title = new FormTitleView(this);
		layout.appendView(title);
		title.setTitle(getApplicationContext().getString(R.string.repeat), color);
		
		for (final String recurrenceName : recurrenceNames) {
			FormButton button = new FormButton(this);
			layout.appendView(button);
			int imageRes = recurrenceName.equals(selectedRecurrenceName) ? R.drawable.action_filled_circle
					: R.drawable.action_blank_circle;
			button.setValueAction(imageRes, recurrenceName, new FormButton.OnActionListener() {
				@Override
				public boolean onInterceptDelay() {
					return false;
				}
				@Override
				public void onClick() {
                    String recurrenceString = "";
                    // Maps the tapped label back to its stored value by index; a duplicate label
                    // takes the last matching value.
                    for (int i = 0; i < recurrenceNames.length; i++) {
                        if (recurrenceNames[i].equals(recurrenceName)) {
                            recurrenceString = recurrenceValues[i];
                        }
                    }
					
					// create recurrence
                    CalendarApiBase.Recurrence recurrence = new CalendarApiBase.Recurrence();
                    recurrence.frequency = recurrenceString;
					
					// send data back to the caller
                    IntentHelper.putExtra(getIntent(), EXTRA_RECURRENCE, recurrence);
					setResult(Activity.RESULT_OK, getIntent());
					finish();
				}
			});
		}
	}
	
    /**
     * Starts <code>RecurrenceActivity</code>.
     * 
     * @param activity
     *            the Activity from which this Activity will be started
     * @param requestCode
     *            the code used to identify activity and determine its source
     * @param event
     *            the calendar event associated with this Activity
     * @param recurrence
     *            the accessorial information for the recurrence to be shown and
     *            updated
     */
	public static void showRecurrenceSettingsActivity(Activity activity, int requestCode, CalendarApiBase.CalendarEvent event, CalendarApiBase.Recurrence recurrence) {
		// The result comes back to the caller's onActivityResult under requestCode; event and
		// recurrence may be null.
		Intent intent = new Intent(activity, RecurrenceActivity.class);
        IntentHelper.putExtra(intent, EXTRA_EVENT, event);
        IntentHelper.putExtra(intent, EXTRA_RECURRENCE, recurrence);

		activity.startActivityForResult(intent, requestCode);
	}

}
